/*
 * Seeds two parameters with value 'false' for each row of empresas. While walking the company
 * result set, it builds and runs one two-row INSERT per company.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_5__Adicionar_parametros_geral_e_junta_produtos_nfe extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionar parametros 'geral' e 'juntar-produtos-nfe'";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // id-empresas
        try (
                PreparedStatement select = context.getConnection().prepareStatement("SELECT id FROM empresas");
                ResultSet rs = select.executeQuery()
        ) {
            while (rs.next()) {
                // The id is concatenated into the SQL text below. rs.getLong returns 0 for a NULL
                // id, which would seed parameters for company 0.
                Long idEmpresa = rs.getLong("id");

                // insere o paramtetro
                StringBuilder query = new StringBuilder();
                // INSERT IGNORE skips rows that would duplicate an existing unique key, so a
                // company that already has either parameter keeps its stored value. The unnamed
                // tuples assume parametros has exactly three columns in this order.
                query.append("INSERT IGNORE INTO `parametros` VALUES ");
                query.append("(").append(idEmpresa).append(", 'FOPCSISTEMA-GERAL-TERMOSDEUSOLIDO', 'false'), ");
                query.append("(").append(idEmpresa).append(", 'FOPCSISTEMA-NFe-JUNTARPRODUTOAOGRAVAR', 'false')");
                try (PreparedStatement insert = context.getConnection().prepareStatement(query.toString())) {
                    insert.execute();
                }
            }
        }
    }
}
