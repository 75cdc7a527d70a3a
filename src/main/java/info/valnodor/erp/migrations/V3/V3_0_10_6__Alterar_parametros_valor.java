/*
 * Redefines parametros.valor as a nullable VARCHAR(300) defaulting to NULL, with no
 * information_schema probe. The statement keeps the column name and only restates its definition,
 * so running it again on a table already in that shape gives the same result.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_10_6__Alterar_parametros_valor extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Alterar parametros valor";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // valor must already exist, since CHANGE COLUMN renames it to itself rather than adding
        // it.
        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                "ALTER TABLE `parametros` \n" +
                        "CHANGE COLUMN `valor` `valor` VARCHAR(300) NULL DEFAULT NULL ;"
        )) {
            alterStatement.execute();
        }
    }
}
