/*
 * Adds the ignoraProduto flag to natoper, after usuario, behind an information_schema check so the
 * step does nothing when the column is already present.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_7_1__Adicionando_coluna_ignoraProduto_na_natOper extends BaseJavaMigration {

    @Override
    public void migrate(Context context) throws Exception {

        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns" +
                " WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'ignoraProduto'")) {
            preparedStatement.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));

            try (ResultSet rs = preparedStatement.executeQuery()) {
                // A count row always comes back; only a TOTAL of 0 leads to the ALTER.
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // MySQL maps boolean to TINYINT(1); NOT NULL DEFAULT false sets every
                        // existing row to 0, so the non-null column can be added to a populated
                        // table.
                        try (PreparedStatement preparedStatement1 = context.getConnection().prepareStatement("ALTER TABLE `natoper` \n" +
                                "ADD COLUMN `ignoraProduto` boolean NOT NULL DEFAULT false AFTER `usuario`;")) {
                            preparedStatement1.execute();
                        }
                    }
                }
            }
        }
    }
}
