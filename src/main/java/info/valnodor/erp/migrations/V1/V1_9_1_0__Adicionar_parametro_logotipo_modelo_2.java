/*
 * Inserts the parameter FOPCSISTEMA-GERAL-LOGO-MODELO2 into parametros with leading value 1 and an
 * empty value; INSERT IGNORE leaves an existing entry in place instead of raising a duplicate-key
 * error.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_9_1_0__Adicionar_parametro_logotipo_modelo_2 extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();

        query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-GERAL-LOGO-MODELO2', '');");

        try(PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
