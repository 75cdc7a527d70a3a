/*
 * Adds a bool column demo to empresas, defaulting to false, only when the information_schema
 * lookup finds no such column in the configured schema.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_7_1_1__Adicionar_coluna_demo_empresas extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'demo'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    // COUNT(*) always yields exactly one row, so TOTAL is 0 when the column is
                    // absent and 1 when it exists.
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE empresas ADD COLUMN `demo` bool DEFAULT false;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
