/*
 * Adds the nullable TINYINT column estorno, default 0, to natoper right after ignoraProduto. It
 * does so only when information_schema shows the column is missing, so running it against a schema
 * that already has the column does nothing.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_5_0__Adicionar_coluna_estorno_natOper extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando coluna 'estorno' em natOpers";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'estorno'")) {
            // The schema name comes from the host.database property, falling back to "sistema";
            // the existence check looks only inside that schema.
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // AFTER needs ignoraProduto to exist already in natoper, or the ALTER
                        // fails and the migration with it.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `natoper` \n" +
                                "ADD COLUMN `estorno` TINYINT NULL DEFAULT '0' AFTER `ignoraProduto`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
