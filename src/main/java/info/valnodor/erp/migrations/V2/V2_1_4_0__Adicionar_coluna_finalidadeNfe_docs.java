/*
 * Flyway migration that adds a nullable finalidadeNfe column of up to 100 characters to docs,
 * right after finalidade. The change is guarded by a count of that column in information_schema.
 * The count is taken for the schema named by the host.database property, defaulting to 'sistema'.
 */
package info.valnodor.erp.migrations.V2;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_0__Adicionar_coluna_finalidadeNfe_docs extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (
            PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                    "WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'finalidadeNfe'");
        ) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if(rs.next()) {
                    int total = rs.getInt("TOTAL");
                    // A count of zero means the column is absent and the ALTER runs. A rerun finds
                    // 1 and skips it, avoiding the duplicate-column error MySQL would raise.
                    if (total == 0) {
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement(
                            "ALTER TABLE  `docs` \n" +
                                "ADD COLUMN `finalidadeNfe` VARCHAR(100) NULL AFTER `finalidade`;")){
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
