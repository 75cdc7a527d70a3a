/*
 * Adds a nullable TEXT column xmlEnvio to docs after geradoPorDocs, skipping the ALTER when
 * information_schema already lists the column for the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_51__Adicionar_campo_xmlEnvio_docs extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'xmlEnvio' em docs";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'xmlEnvio'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                // The aggregate query returns exactly one row, so this branch runs whenever the
                // query succeeds; a TOTAL of 1 means the column was already added.
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // A MySQL TEXT column holds up to 65,535 bytes, which bounds any XML
                        // stored here.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `docs`\s
                                ADD COLUMN `xmlEnvio` TEXT NULL AFTER `geradoPorDocs`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
