/*
 * Does nothing; Flyway only records this version as applied.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_5__Ajustar_movdocs_NFCe_vlrUnitario extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

    }
}
