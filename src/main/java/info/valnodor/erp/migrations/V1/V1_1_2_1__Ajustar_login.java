/*
 * Strips leading and trailing spaces from every login in usuarios with a single UPDATE.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_2_1__Ajustar_login extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        // MySQL's default TRIM removes spaces only, so tabs or line breaks around a login stay.
        try (PreparedStatement preparedStatement4 = context.getConnection().prepareStatement("UPDATE usuarios SET login = TRIM(login);");) {
            preparedStatement4.execute();
        }
    }
}
