/*
 * Adds a nullable DECIMAL(10,2) column vIPIDevol to docs, right after vIPI, but only when
 * information_schema shows that the column is absent. The schema searched comes from the
 * host.database property. The ALTER runs on the connection's current schema, so both act on the
 * same database only when that property names it.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_138__Adicionar_coluna_docs_vipidevol extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionar coluna vIPIDevol em docs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // COUNT(*) always returns one row. TOTAL is 0 when docs lacks vIPIDevol in that schema,
        // and only then is the column added.
        try (PreparedStatement qTables = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'vIPIDevol'")) {
            // 'sistema' is passed as the default schema name for when host.database is unset.
            qTables.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = qTables.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // AFTER `vIPI` requires vIPI to exist in docs; otherwise MySQL rejects the
                        // ALTER and the migration fails.
                        try (PreparedStatement ps = context.getConnection().prepareStatement("ALTER TABLE `docs` \n"
                                + "ADD COLUMN `vIPIDevol` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vIPI`;")) {
                            ps.execute();
                        }
                    }
                }
            }
        }
    }

}
