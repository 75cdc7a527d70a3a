/*
 * Repositions and retypes three IPI columns of movdocs, but only after a metadata check against
 * information_schema. The count query runs first, in the schema named by the host.database
 * property. The ALTER is prepared and executed only when that count is exactly 1; otherwise
 * migrate returns without changes.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_3__Alterar_movdocs_ajustando_campos extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // CHANGE COLUMN keeps each column's name and makes it a nullable DECIMAL(10,2), leaving
        // the order vICMS, vBCIPI, pIPI, vIPI.
        query.append("ALTER TABLE `movdocs` \n" +
                "CHANGE COLUMN `vBCIPI` `vBCIPI` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vICMS`,\n" +
                "CHANGE COLUMN `pIPI` `pIPI` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vBCIPI`,\n" +
                "CHANGE COLUMN `vIPI` `vIPI` DECIMAL(10,2) NULL DEFAULT NULL AFTER `pIPI`;");
        PreparedStatement shouldExecutePS = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'vBCIPI'");
        try(shouldExecutePS){
            // Uses the schema name sistema when host.database is not set.
            shouldExecutePS.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            ResultSet resultSet = shouldExecutePS.executeQuery();
            try(resultSet) {
                if (resultSet != null && resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    // A count of 0 skips the ALTER without raising an error.
                    if (total == 1) {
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
