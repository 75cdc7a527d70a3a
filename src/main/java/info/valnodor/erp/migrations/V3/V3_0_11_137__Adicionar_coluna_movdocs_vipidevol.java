/*
 * Adds a nullable DECIMAL(10,2) column vIPIDevol to movdocs, right after vIPI, but only when
 * information_schema shows that the column is absent. The schema searched comes from the
 * host.database property. The ALTER itself runs on the connection's current schema, so both act on
 * the same database only when that property names it.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_137__Adicionar_coluna_movdocs_vipidevol extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionar coluna vIPIDevol em movdocs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // COUNT(*) always returns exactly one row. TOTAL is 0 when movdocs has no vIPIDevol column
        // in that schema.
        try (PreparedStatement qTables = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vIPIDevol'")) {
            // 'sistema' is passed as the default schema name for when host.database is unset.
            qTables.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = qTables.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // AFTER `vIPI` needs vIPI to already exist in movdocs; otherwise MySQL
                        // rejects the ALTER and the migration fails.
                        try (PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n"
                                + "ADD COLUMN `vIPIDevol` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vIPI`;")) {
                            ps.execute();
                        }
                    }
                }
            }
        }
    }

}
