/*
 * Adds a nullable ordemExibicao column to formapagamento after cnpjAdquirente and seeds it from
 * each row's id, so existing payment forms start out in id order. Both steps run only when
 * information_schema shows the column missing in the host.database schema, default "sistema".
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_01__Adicionar_campo_ordemExibicao_formaPagamento  extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionando campo 'ordemExibicao' em forma pagamento";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = 'ordemExibicao'")) {
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // Exactly one row comes back from COUNT(*). A total of 0 means neither the
                    // column nor its seeded values exist yet.
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // INT(2) only sets a MySQL display width, so ids above 99 are still copied
                        // whole by the update below.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `formapagamento` \n" +
                                        "ADD COLUMN `ordemExibicao` INT(2) NULL AFTER `cnpjAdquirente`;"
                        )) {
                            alterStatement.execute();
                        }
                        // The copy happens only on the run that adds the column, so later edits to
                        // ordemExibicao are never overwritten. For example, rows with ids 1, 2 and
                        // 5 get ordemExibicao 1, 2 and 5. It must follow the ALTER, because the
                        // column does not exist before it.
                        try (PreparedStatement updateStatement = context.getConnection().prepareStatement(
                                "UPDATE `formapagamento` SET\n" +
                                        "`ordemExibicao` = id;"
                        )) {
                            updateStatement.execute();
                        }
                    }
                }
            }
        }
    }
}
