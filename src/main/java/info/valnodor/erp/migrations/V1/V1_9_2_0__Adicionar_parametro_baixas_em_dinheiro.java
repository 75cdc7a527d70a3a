/*
 * Flyway Java migration that seeds the parametros row with key
 * FOPCSISTEMA-FINRECEBER-FORCABAIXASDINHEIRO and value 'true', using one INSERT run on the
 * migration's own connection.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_9_2_0__Adicionar_parametro_baixas_em_dinheiro extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // INSERT IGNORE skips a row that collides with an existing primary or unique key instead
        // of failing, so a rerun leaves the table unchanged. The VALUES tuple has no column list,
        // so it must match the table's column count and order.
        query.append("INSERT IGNORE INTO `parametros` VALUES " +
            "(1, 'FOPCSISTEMA-FINRECEBER-FORCABAIXASDINHEIRO', 'true'" +
            ");");
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
