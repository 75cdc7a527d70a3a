/*
 * Widens pagamentos.cnpj from the CHAR(14) set by V3_0_9_13 to CHAR(18), nullable with a NULL
 * default.
 */
package info.valnodor.erp.migrations.V3;

import org.flywaydb.core.api.migration.BaseJavaMigration;

public class V3_0_9_19__Alterar_coluna_cnpj_pagamentos extends BaseJavaMigration {
    
    @Override
    public String getDescription() {
        return "Alterar coluna 'cnpj' pagamentos...";
    }
    
    @Override
    public void migrate(final org.flywaydb.core.api.migration.Context context) throws Exception {
        final StringBuilder query = new StringBuilder();
        // There is no information_schema guard, so the ALTER always runs and needs cnpj to exist;
        // going from 14 to 18 characters keeps every stored value.
        query.append("ALTER TABLE `pagamentos` \n");
        query.append("CHANGE COLUMN `cnpj` `cnpj` CHAR(18) NULL DEFAULT NULL ;");
        try (final java.sql.PreparedStatement statement = context.getConnection().prepareStatement(query.toString())) {
            statement.execute();
        }
    }
    
}
