/*
 * Registers this version in Flyway's history without touching the database: migrate runs no
 * statements, so only getDescription's text is recorded.
 */
package info.valnodor.erp.migrations.V2;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_2_0_0__Ajustar_lancamentos_caixa extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Ajustando lançamentos do caixa";
    }

    @Override
    public void migrate(Context context) throws Exception {
    }
}
