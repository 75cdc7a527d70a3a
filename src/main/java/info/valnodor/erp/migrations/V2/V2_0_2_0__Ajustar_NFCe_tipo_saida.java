/*
 * Flyway migration that changes tipo from '1' to 'S' on existing docs rows whose tipoDoc is 4, in
 * a single UPDATE.
 */
package info.valnodor.erp.migrations.V2;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_0_2_0__Ajustar_NFCe_tipo_saida extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // Rows already set to 'S', or with any other tipoDoc, do not match, so a rerun changes
        // nothing. Zero matching rows is not an error.
        query.append("update docs set tipo = 'S' where tipoDoc = 4 and tipo = '1' ");
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
