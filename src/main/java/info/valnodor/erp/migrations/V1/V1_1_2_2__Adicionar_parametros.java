/*
 * Adds five PDV and NFCe option rows to parametros, each with 1 in its first column, through a
 * single multi-row INSERT IGNORE.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_2_2__Adicionar_parametros extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {

        StringBuilder script = new StringBuilder();

        // The VALUES list gives no column names, so it fits parametros only while that table has
        // exactly three columns in this order. A row that hits an existing key is skipped and
        // keeps its stored value.
        script
                .append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-PDV-CONDITIONALTRACKS', '2'),")
                .append("(1, 'FOPCSISTEMA-PDV-FORCEBARCODE', 'false'),")
                .append("(1, 'FOPCSISTEMA-PDV-NOTDUPLICATEPRODUCTS', 'false'),")
                .append("(1, 'FOPCSISTEMA-NFCe-FORCEBARCODE', 'false'),")
                .append("(1, 'FOPCSISTEMA-NFCe-NOTDUPLICATEPRODUCTS', 'true');");

        try (PreparedStatement preparedStatement4 = context.getConnection().prepareStatement(script.toString());) {
            preparedStatement4.execute();
        }
    }
}
