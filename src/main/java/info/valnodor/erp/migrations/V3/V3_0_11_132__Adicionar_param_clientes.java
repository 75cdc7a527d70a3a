/*
 * Seeds two parameters for every company in empresas: FOPCSISTEMA-CLIENTE-OBRIGARINFORMARNOPDV
 * with Nenhum and FOPCSISTEMA-CLIENTE-CADASTRORAPIDO with Padrão. The company cursor stays open
 * while each id gets its two inserts. Each insert uses its own statement, which is closed before
 * the next one is prepared.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_132__Adicionar_param_clientes extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionar parametro OS ocultar valores";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                // If empresas has no rows, the loop never runs and nothing is inserted.
                while (rs.next()) {
                    long idEmpresa = rs.getLong("id");
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-CLIENTE-OBRIGARINFORMARNOPDV', 'Nenhum');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                    // This uses the same INSERT IGNORE pattern, so a row clashing on a unique key
                    // is skipped and an existing value is not overwritten with Padrão.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-CLIENTE-CADASTRORAPIDO', 'Padrão');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                }
            }
        }
    }

}
