/*
 * Redefines the placa column of pessoas as a nullable VARCHAR(10) with an empty-string default,
 * keeping its name; it runs unconditionally, so placa must already exist.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_7_0__Alterar_tamanho_do_campo_placa extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement preparedStatement2 = context.getConnection().prepareStatement("ALTER TABLE `pessoas` \n" +
                "CHANGE COLUMN `placa` `placa` VARCHAR(10) NULL DEFAULT '' ;")) {
            preparedStatement2.execute();
        }
    }
}
