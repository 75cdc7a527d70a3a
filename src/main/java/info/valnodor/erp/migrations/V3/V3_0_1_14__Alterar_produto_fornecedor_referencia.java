/*
 * Resizes produto_fornecedor.referencia to a nullable VARCHAR(50) with a single unconditional
 * ALTER TABLE, run once as Flyway migration 3.0.1.14.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_14__Alterar_produto_fornecedor_referencia extends BaseJavaMigration {
    final static Logger log = Logger.getLogger("Migrate");

    @Override
    public String getDescription() {
        return "Alterar produto_fornecedor referencia varchar 50 ";
    }

    @Override
    public void migrate(Context context) throws Exception {
        StringBuilder strQuery = new StringBuilder();
        strQuery.append("ALTER TABLE `produto_fornecedor` ");
        // CHANGE COLUMN repeats the name because it can also rename; here only type, nullability
        // and default are restated.
        strQuery.append("\nCHANGE COLUMN `referencia` `referencia` VARCHAR(50) NULL DEFAULT NULL ;");
        try (PreparedStatement select = context.getConnection().prepareStatement(strQuery.toString())) {
            select.execute();
        }
    }
}
