/*
 * Adds an idEmpresa column to produto_fornecedor, but only when information_schema reports no such
 * column in the schema named by host.database. The column goes first, accepts NULL and defaults to
 * 1. Unlike the neighbouring versions, it changes no key and adds no foreign key.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_0_8__Adicionar_PK_produto_fornecedor_idEmpresa extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando idEmpresa em produto_fornecedor";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'produto_fornecedor' AND column_name = 'idEmpresa'")) {
            // The schema name must be the database this connection uses. Otherwise the count is 0
            // and the ALTER is attempted on a table that may already have the column.
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // Rows already present get idEmpresa = 1 from the default. New rows that
                        // leave the column out also get 1, while an explicit NULL is still
                        // allowed.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produto_fornecedor` \n" +
                                        "ADD COLUMN `idEmpresa` INT(11) NULL DEFAULT '1' FIRST;"
                        )) {
                            alterStatement.execute();
                        }
                    }
                }
            }
        }
    }
}
