/*
 * Redefines formapagamento.nome as a nullable VARCHAR(45) whose default is NULL.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_91__Alterar_coluna_descricao_formapagamento extends BaseJavaMigration {

    public String getDescription() {
        return "Alterar coluna 'descricao' formapagamento...";
    }

    public void migrate(Context context) throws Exception {
        StringBuilder queryAlter = new StringBuilder();
        queryAlter.append("ALTER TABLE `formapagamento` \n");
        // CHANGE COLUMN with identical old and new names keeps the name and replaces only the
        // column's type, nullability and default.
        queryAlter.append("CHANGE COLUMN `nome` `nome` VARCHAR(45) NULL DEFAULT NULL ;");

        try (PreparedStatement stmt = context.getConnection().prepareStatement(queryAlter.toString())) {
            stmt.execute();
        }
    }
}
