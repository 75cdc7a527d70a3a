/*
 * Flyway migration that adds two nullable columns to formapagamento: forcaDiaUtil as TINYINT, and
 * diaVencimento as INT defaulting to 0. It does so only when information_schema shows no
 * diaVencimento column in the schema named by the host.database property.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_2__Adicionar_coluna_diaVencimento extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                    "WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = 'diaVencimento'");
        ) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    // Only diaVencimento is checked, and both columns are added together. Both use
                    // AFTER intervalo, and MySQL applies the clauses left to right, so the final
                    // layout is intervalo, diaVencimento, forcaDiaUtil. INT(2) is only a display
                    // width and does not limit the stored range.
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "ALTER TABLE `formapagamento` \n" +
                                "ADD COLUMN `forcaDiaUtil` TINYINT NULL AFTER `intervalo`, ADD COLUMN `diaVencimento` INT(2) NULL DEFAULT '0' AFTER `intervalo`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
