/*
 * Seeds the parameter FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO with the text value 0 for the
 * first column's value 1.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_9__Adicionar_parametro_campo_custo_margem_lucro extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // The three values fill the table's columns in order, and IGNORE skips the row without
        // error if its key already exists.
        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO', '0')");
        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
        try(ps) {
            ps.execute();
        }
    }
}
