/*
 * Adds a nullable deletedAt DATETIME column after importada in docs_resumo, but only when
 * information_schema shows it absent. The count query runs first in the configured schema. The
 * ALTER runs only on a count of 0, so a database that already has the column is left unchanged.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_5_0__Adicionar_softDeletes_docs_resumo extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("ALTER TABLE `docs_resumo` \n" +
                "ADD COLUMN `deletedAt` DATETIME NULL AFTER `importada`;");
        // The query counts deletedAt columns of docs_resumo; COUNT(*) returns one row, even when
        // no column matches.
        PreparedStatement shouldExecutePS = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs_resumo' AND column_name = 'deletedAt'");
        try(shouldExecutePS){
            // The schema name comes from host.database, with sistema as the fallback.
            shouldExecutePS.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            ResultSet resultSet = shouldExecutePS.executeQuery();
            try(resultSet) {
                if (resultSet != null && resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    // A count of 1 means the column exists, and the ALTER is skipped.
                    if (total == 0) {
                        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
                        try (ps) {
                            ps.execute();
                        }
                    }
                }
            }
        }
    }
}
