/*
 * Inserts the parameter FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO with value 'false' into parametros;
 * INSERT IGNORE turns a duplicate-key clash into a skipped row instead of an error, so an existing
 * entry is left unchanged.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_7_1_0__Adicionar_parametro_pdv_enviar_email extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();

        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO', 'false');");

        try(PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
