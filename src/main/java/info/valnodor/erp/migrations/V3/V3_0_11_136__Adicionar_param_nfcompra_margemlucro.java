/*
 * Adds the parameter FOPCSISTEMA-NFCOMPRA-ATUALIZAMARGEMLUCRO with value 'N' for each company in
 * empresas. It runs one insert for each company id read from the cursor.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_136__Adicionar_param_nfcompra_margemlucro extends BaseJavaMigration {

    /**
     * Flyway records this text as the description, replacing the one it would derive from the
     * class name.
     */
    @Override
    public String getDescription() {
        return "Adicionar parametro NF Compra margem lucro";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                while (rs.next()) {
                    long idEmpresa = rs.getLong("id");
                    // Unlike the 'false' defaults of the other parameters, this one is stored as
                    // 'N'. A row clashing on a unique key is skipped, so an existing setting is
                    // not changed.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-NFCOMPRA-ATUALIZAMARGEMLUCRO', 'N');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                }
            }
        }
    }

}
