/*
 * Adds the parameter FOPCSISTEMA-NFe-ATIVARTEFRECEBIMENTO with value 'false' for each company in
 * empresas. It runs one insert for each company id read from the cursor.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_133__Adicionar_param_nfe_tef extends BaseJavaMigration {

    /**
     * The returned text becomes the description recorded in Flyway's history for this version.
     */
    @Override
    public String getDescription() {
        return "Adicionar parametro NF-e Ativar TEF";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                while (rs.next()) {
                    long idEmpresa = rs.getLong("id");
                    // valor gets the text 'false', not a SQL boolean. INSERT IGNORE skips a row
                    // that clashes with a unique key, so an existing setting stays as it is.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-NFe-ATIVARTEFRECEBIMENTO', 'false');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                }
            }
        }
    }

}
