/*
 * Does nothing; Flyway only records this version as applied.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_5_1__Adicionando_Quartz extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

    }
}
