/*
 * Adds a nullable deletedAt DATETIME column to the caixa table when it is not already there.
 * Flyway runs migrate once, in the version order taken from the class name. The information_schema
 * lookup lets the step pass over databases that already have the column.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_4_2__Adicionando_campo_deletedAt_no_caixa extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns" +
                " WHERE table_schema = ? AND table_name = 'caixa' AND column_name = 'deletedAt'")) {
            // The schema name comes from the host.database setting, with sistema as the fallback;
            // if it names another schema, the count is 0.
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = preparedStatement.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement preparedStatement1 = context.getConnection().prepareStatement("ALTER TABLE caixa ADD COLUMN `deletedAt` DATETIME DEFAULT NULL;")){
                            preparedStatement1.execute();
                        }
                    }
                }
            }
        }
    }
}
