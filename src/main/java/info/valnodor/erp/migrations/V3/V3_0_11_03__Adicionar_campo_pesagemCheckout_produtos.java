/*
 * Adds a nullable TINYINT pesagemCheckout column to produtos after habilitaExportacao. It does so
 * only when information_schema, checked in the schema named by host.database with "sistema" as
 * default, lacks the column. Existing products get NULL, since no default or update is given.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_03__Adicionar_campo_pesagemCheckout_produtos extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'pesagemCheckout' em produtos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement statement = context
                .getConnection()
                .prepareStatement(
                        "SELECT COUNT(*) AS TOTAL FROM information_schema.columns " +
                                "WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'pesagemCheckout'")) {
            statement.setString(1,ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet resultSet = statement.executeQuery()) {
                if (resultSet.next()) {
                    // total is 1 once the column exists, so re-running this on an up-to-date
                    // schema issues no ALTER.
                    int total = resultSet.getInt("TOTAL");
                    if (total == 0) {
                        // habilitaExportacao must already exist in produtos for the AFTER position
                        // to resolve.
                        try (PreparedStatement alterStatement = context.getConnection().prepareStatement(
                                "ALTER TABLE `produtos` \n" +
                                        "ADD COLUMN `pesagemCheckout` TINYINT NULL AFTER `habilitaExportacao`;"
                        )) {
                            alterStatement.execute();
                        }
                    }
                }
            }
        }
    }
}
