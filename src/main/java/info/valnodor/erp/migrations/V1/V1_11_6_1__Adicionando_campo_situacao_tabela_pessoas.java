/*
 * Adds an integer situacao column to pessoas, placed after tipo, only when information_schema
 * shows it is missing, so the migration also passes on databases that already have it.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_6_1__Adicionando_campo_situacao_tabela_pessoas extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        //----- clientes
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns" +
                " WHERE table_schema = ? AND table_name = 'pessoas' AND column_name = 'situacao'")) {
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            // COUNT(*) yields exactly one row, so next() is true and TOTAL is 0 or 1 for one
            // schema, table and column.
            try (ResultSet rs = preparedStatement.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // NOT NULL DEFAULT 1 gives every existing row situacao 1, so the column
                        // can be added to a table that already holds data.
                        try (PreparedStatement preparedStatement1 = context.getConnection().prepareStatement("ALTER TABLE `pessoas` \n" +
                                "ADD COLUMN `situacao` INT NOT NULL DEFAULT 1 AFTER `tipo`;")) {
                            preparedStatement1.execute();
                        }
                    }
                }
            }
        }
    }
}
