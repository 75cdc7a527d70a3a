/*
 * Seeds two NF-e parameters in one statement, a token value and an automatic-mode flag set to
 * false.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_5_2__Adicionar_parametros_uTalk_API extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // IGNORE acts on each row separately, so an existing row for one key does not stop the
        // other row from being inserted.
        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFe-UTALKTOKEN', ''),"+
                "(1, 'FOPCSISTEMA-NFe-UTALKAUTOMATICO', 'false')");
        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
        try(ps) {
            ps.execute();
        }
    }
}
