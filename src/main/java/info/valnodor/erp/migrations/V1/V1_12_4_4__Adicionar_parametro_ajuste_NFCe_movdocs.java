/*
 * Seeds the parameter FOPCSISTEMA-NFCE-AJUSTEMOVDOCS with the text value false for the first
 * column's value 1.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_4__Adicionar_parametro_ajuste_NFCe_movdocs extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // INSERT IGNORE skips a row whose key already exists, so rerunning this insert raises no
        // error.
        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFCE-AJUSTEMOVDOCS', 'false')");
        PreparedStatement ps = context.getConnection().prepareStatement(query.toString());
        try(ps) {
            ps.execute();
        }
    }
}
