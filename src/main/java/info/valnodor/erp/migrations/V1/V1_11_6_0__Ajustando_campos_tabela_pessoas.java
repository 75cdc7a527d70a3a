/*
 * Redefines dtNasc, dtCad and dtAtualizacao in pessoas as nullable with NULL defaults, and moves
 * them to sit in that order right after observacao. It runs without a column check, so all four
 * columns must already exist.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_6_0__Ajustando_campos_tabela_pessoas extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        //----- clientes
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("ALTER TABLE `pessoas` \n" +
                "CHANGE COLUMN `dtNasc` `dtNasc` DATE NULL DEFAULT NULL AFTER `observacao`,\n" +
                "CHANGE COLUMN `dtCad` `dtCad` DATETIME NULL DEFAULT NULL AFTER `dtNasc`,\n" +
                "CHANGE COLUMN `dtAtualizacao` `dtAtualizacao` DATETIME NULL DEFAULT NULL AFTER `dtCad`;")) {
            preparedStatement.execute();
        }
    }
}
