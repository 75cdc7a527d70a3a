/*
 * Adds the boolean column useRepository to empresas, placed after ambiente and defaulting to
 * false, but only when information_schema shows the column is not there yet, so the migration also
 * succeeds on a schema that already has it.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_5_0_0__Adicionar_coluna_useRepository extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'useRepository'")) {
            // The schema to search is read from the host.database setting, with "sistema" as the
            // fallback; COUNT(*) always yields one row, so TOTAL of 0 means the column is missing.
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE empresas ADD COLUMN useRepository boolean default false AFTER ambiente;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
