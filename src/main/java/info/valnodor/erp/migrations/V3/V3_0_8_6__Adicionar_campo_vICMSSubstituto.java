/*
 * Adds a nullable DECIMAL(10,2) column vICMSSubstituto, placed after vICMSSTRet, to both produtos
 * and movdocs. Each table is altered only when information_schema reports the column missing from
 * the configured schema. The same check-then-alter sequence runs once per table, so a database
 * that already has either column skips that ALTER. The two defaults differ: NULL on produtos, 0.00
 * on movdocs.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_6__Adicionar_campo_vICMSSubstituto extends BaseJavaMigration {
    static final Logger log = Logger.getLogger("Migrate");

    public String getDescription() {
        return "Adicionando campos pis/cofins para ncms";
    }

    public void migrate(Context context) throws Exception {

        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'vICMSSubstituto'")) {
            // The schema name comes from the host.database property, falling back to "sistema", so
            // the column is looked up in that schema and not necessarily in the connection's
            // current one.
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");

                    // COUNT(*) always yields one row, so rs.next() is true and a total of 0 means
                    // the column is absent.
                    if (total == 0) {
                        try (PreparedStatement stmtSub = context.getConnection().prepareStatement("ALTER TABLE `produtos` \n" +
                                                                                                               "ADD COLUMN `vICMSSubstituto` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vICMSSTRet`;")) {
                            stmtSub.execute();
                        }
                    }
                }
            }
        }

        try (PreparedStatement stmt = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vICMSSubstituto'")) {
            stmt.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");

                    if (total == 0) {
                        // Because of DEFAULT '0.00', existing movdocs rows receive 0.00 when the
                        // column is added, unlike produtos, where they receive NULL.
                        try (PreparedStatement stmtSub = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n" +
                                                                                                               "ADD COLUMN `vICMSSubstituto` DECIMAL(10,2) NULL DEFAULT '0.00' AFTER `vICMSSTRet`;")) {
                            stmtSub.execute();
                        }
                    }
                }
            }
        }
    }
}
