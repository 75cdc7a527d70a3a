/*
 * Adds the parcela and idPgt columns to caixa, skipping the ALTER when information_schema already
 * lists idPgt for the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_4__Adicionar_colunas_caixa extends BaseJavaMigration {
    @Override
    public String getDescription() {
        return "Adicionar colunas no caixa";
    }

    @Override
    public void migrate(Context context) throws Exception {
        String strq;
        // Only idPgt is checked. parcela is added in the same statement, so a schema that has
        // idPgt is assumed to have parcela too.
        strq = "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'caixa' AND column_name = 'idPgt'";

        try (PreparedStatement select = context.getConnection().prepareStatement(strq)) {
            select.setString(1,  ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = select.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        String cx;
                        // Both columns are nullable INT defaulting to 0, so existing rows read 0
                        // rather than NULL. parcela goes after serie and idPgt after parcela, so
                        // serie must exist.
                        cx = "ALTER TABLE `caixa` \nADD COLUMN `parcela` INT(11) NULL DEFAULT 0 AFTER `serie`,\nADD COLUMN `idPgt` INT(11) NULL DEFAULT 0 AFTER `parcela`;";
                        try (PreparedStatement statement = context.getConnection().prepareStatement(cx)) {
                            statement.execute();
                        }
                    }
                }
            }
        }
    }
}
