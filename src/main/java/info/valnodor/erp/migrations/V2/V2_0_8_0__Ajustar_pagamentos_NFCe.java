/*
 * Flyway migration with an empty body; running it only records this version as applied in Flyway's
 * schema history.
 */
package info.valnodor.erp.migrations.V2;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_8_0__Ajustar_pagamentos_NFCe extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        // Migração sem alterações no banco.
    }
}
