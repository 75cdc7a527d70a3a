/*
 * Adds a nullable VARCHAR(255) accessKey column to empresas only when information_schema shows it
 * missing. A database that already has the column therefore does not fail on a duplicate column.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_2_3__Adicionar_coluna_accessKey extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'accessKey'");) {

            // The schema searched is the one named by the host.database property, with "sistema"
            // as the default; it is not taken from the connection.
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet resultSet = preparedStatement.executeQuery();) {
                if (resultSet.next()) {

                    int result = resultSet.getInt("TOTAL");

                    // A count of 1 means the column already exists and the ALTER is skipped; only
                    // a count of 0 adds it.
                    if (result == 0) {
                        try (PreparedStatement preparedStatement2 = context.getConnection().prepareStatement("ALTER TABLE empresas ADD COLUMN `accessKey` VARCHAR(255) DEFAULT NULL;");) {
                            preparedStatement2.execute();
                        }
                    }
                }
            }
        }
    }
}
