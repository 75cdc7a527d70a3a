/*
 * Adds a nullable digitableBarcodeLine column of up to 47 characters to financeiro. An
 * information_schema lookup guards it, so the ALTER runs only when the column is missing.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_2_4__Adicionar_coluna_digitableBarcodeLine extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'digitableBarcodeLine'");) {

            // Looks in the schema named by the host.database property, with "sistema" as the
            // default, rather than the connection's schema.
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet resultSet = preparedStatement.executeQuery();) {
                if (resultSet.next()) {

                    int result = resultSet.getInt("TOTAL");

                    // Existing financeiro rows get NULL in the new column. A count of 1 skips the
                    // ALTER and leaves the column's current definition as it is.
                    if (result == 0) {
                        try (PreparedStatement preparedStatement2 = context.getConnection().prepareStatement("ALTER TABLE financeiro ADD COLUMN digitableBarcodeLine VARCHAR(47) DEFAULT NULL;");) {
                            preparedStatement2.execute();
                        }
                    }
                }
            }
        }
    }
}
