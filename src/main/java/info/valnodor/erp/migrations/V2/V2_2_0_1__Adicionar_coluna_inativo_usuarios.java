/*
 * Adds the nullable TINYINT column inativo, default 0, to usuarios after administrador. It does so
 * only when information_schema reports no such column in the configured schema, following the same
 * count-then-ALTER pattern as the other column migrations here.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_2_0_1__Adicionar_coluna_inativo_usuarios extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'inativo' em usuarios";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'usuarios' AND column_name = 'inativo'")) {
            // The schema name comes from host.database, or "sistema" when the property is unset. A
            // count of zero is the only case that alters the table.
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `usuarios` \n" +
                                "ADD COLUMN `inativo` TINYINT NULL DEFAULT '0' AFTER `administrador`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
