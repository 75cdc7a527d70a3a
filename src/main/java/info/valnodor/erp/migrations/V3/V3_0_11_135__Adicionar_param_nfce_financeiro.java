/*
 * Adds the parameter FOPCSISTEMA-NFCe-GERAFINANCEIROAOCONSUMIDOR with value 'false' for each
 * company in empresas. It runs one insert for each company id read from the cursor.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_135__Adicionar_param_nfce_financeiro extends BaseJavaMigration {

    /**
     * Flyway records this text as the description, replacing the one it would derive from the
     * class name.
     */
    @Override
    public String getDescription() {
        return "Adicionar parametro NFC-e financeiro ao consumidor";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                while (rs.next()) {
                    long idEmpresa = rs.getLong("id");
                    // The value is stored as the string 'false'. INSERT IGNORE skips a row that
                    // clashes with a unique key, so a company's existing setting survives.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-NFCe-GERAFINANCEIROAOCONSUMIDOR', 'false');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                }
            }
        }
    }

}
