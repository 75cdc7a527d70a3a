/*
 * Flyway migration that changes nothing in the database; applying it just marks this version as
 * done in the history.
 */
package info.valnodor.erp.migrations.V2;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_9_0__Ajustar_pagamentos_NFCe_VendaRapida extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        // Migração sem alterações no banco.
    }
}
