/*
 * Gives every row of empresas a parametros entry keyed FOPCSISTEMA-OS-OBSERVACAO with an empty
 * value, in one INSERT ... SELECT.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_144__Adicionar_parametro_OS_Observacao extends BaseJavaMigration {
    public String getDescription() {
        return "Adicionando parametro observação para OS";
    }

    public void migrate(Context context) throws Exception {
        StringBuilder query = new StringBuilder();
        query.append("INSERT IGNORE INTO `parametros`\n");
        // With no column list, each selected row must match the three columns of parametros in
        // order, and INSERT IGNORE skips rows that hit an existing key.
        query.append("SELECT id, 'FOPCSISTEMA-OS-OBSERVACAO', '' FROM `empresas`");
        try (PreparedStatement statement = context.getConnection().prepareStatement(query.toString())) {
            statement.execute();
        }
    }
}
