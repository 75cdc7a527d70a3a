/*
 * Flyway migration that seeds the parametros row keyed FOPCSISTEMA-PDV-MSGCONFISSAO with an empty
 * value, in one INSERT.
 */
package info.valnodor.erp.migrations.V2;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V2_1_4_1__Adicionar_parametro_PDV_Confissao_Msg extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        // INSERT IGNORE keeps any existing row that collides on a key, along with its value,
        // instead of failing. The tuple follows the table's column order, since no column list is
        // given.
        query.append(
            "INSERT IGNORE INTO `parametros` VALUES " +
                "(1, 'FOPCSISTEMA-PDV-MSGCONFISSAO', ''" +
                ");"
        );
        try (PreparedStatement pst = context.getConnection().prepareStatement(query.toString())) {
            pst.execute();
        }
    }
}
