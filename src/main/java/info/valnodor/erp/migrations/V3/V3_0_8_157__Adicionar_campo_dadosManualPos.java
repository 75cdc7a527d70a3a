/*
 * Adds the nullable TINYINT column dadosManualPos to formapagamento, after idBanco, only when
 * information_schema shows the column is not there yet.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_8_157__Adicionar_campo_dadosManualPos extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionando campo dadosManualPos";
    }

    public void migrate(Context context) throws Exception {
        String nomeCampo1 = "dadosManualPos";

        try (PreparedStatement statement1 = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'formapagamento' AND column_name = '" + nomeCampo1 + "'")) {
            // The schema name comes from ErpApplication.EProp under host.database, with "sistema"
            // passed as the fallback. If that name differs from the real schema, the count is 0
            // and the ALTER is attempted.
            statement1.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet result = statement1.executeQuery()) {
                // COUNT(*) always yields one row. A TOTAL of 1 means the column exists and nothing
                // is altered, while 0 runs the ALTER, so a rerun does not fail on a duplicate
                // column.
                if (result.next()) {
                    int total = result.getInt("TOTAL");
                    if (total == 0) {
                        try (PreparedStatement statement = context.getConnection().prepareStatement("ALTER TABLE `formapagamento` \n" +
                                "ADD COLUMN `dadosManualPos` TINYINT NULL AFTER `idBanco`;")) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
