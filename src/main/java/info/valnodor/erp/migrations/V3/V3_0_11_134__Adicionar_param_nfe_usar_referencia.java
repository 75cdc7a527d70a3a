/*
 * Adds the parameter FOPCSISTEMA-NFe-IMPRIMIRPRODUTOREFERENCIA with value 'false' for each company
 * in empresas. It runs one insert for each company id read from the cursor.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_134__Adicionar_param_nfe_usar_referencia extends BaseJavaMigration {

    /**
     * Flyway records this text as the description, replacing the one it would derive from the
     * class name.
     */
    @Override
    public String getDescription() {
        return "Adicionar parametro NF-e utilizar referencia";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement qEmpresa = context.getConnection().prepareStatement("SELECT id FROM empresas ")) {
            try (ResultSet rs = qEmpresa.executeQuery()) {
                while (rs.next()) {
                    long idEmpresa = rs.getLong("id");
                    // The value is stored as the string 'false'. A row that would clash with a
                    // unique key is skipped, not overwritten, so the migration does not fail when
                    // the parameter already exists.
                    try (PreparedStatement ps = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
                            + "VALUES (?, 'FOPCSISTEMA-NFe-IMPRIMIRPRODUTOREFERENCIA', 'false');")) {
                        ps.setLong(1, idEmpresa);
                        ps.execute();
                    }
                }
            }
        }
    }

}
