/*
 * For each row in usuarios, inserts a permissoes row for tela 'Parametros-AtivarSistema' with
 * leading value 1, the user's id and all four flags false.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_7_4_1__Adicionar_parametro_ativar_sistema extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT * FROM usuarios")) {
            try (ResultSet rs = pst.executeQuery()) {
                while (rs.next()) {
                    int id = rs.getInt("id");
                    StringBuilder query = new StringBuilder();

                    query.append("INSERT IGNORE INTO `permissoes` VALUES (1, ?, 'Parametros-AtivarSistema', false, false, false, false);");

                    try(PreparedStatement pst2 = context.getConnection().prepareStatement(query.toString())) {
                        pst2.setInt(1, id);
                        pst2.execute();
                    }
                }
            }
        }
    }
}
