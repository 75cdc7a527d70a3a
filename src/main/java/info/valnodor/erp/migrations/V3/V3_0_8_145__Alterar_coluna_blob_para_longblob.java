/*
 * Widens the arquivo column of retornos from BLOB to LONGBLOB, keeping it nullable with a NULL
 * default.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_145__Alterar_coluna_blob_para_longblob extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Alterar coluna 'arquivo' para longblob";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // CHANGE COLUMN repeats the same name so only the type changes; in MySQL, LONGBLOB holds
        // up to 4 GB where BLOB stops at 64 KB.
        try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `retornos` \n" +
                "CHANGE COLUMN `arquivo` `arquivo` LONGBLOB NULL DEFAULT NULL ;")) {
            statement.execute();
        }
    }
}
