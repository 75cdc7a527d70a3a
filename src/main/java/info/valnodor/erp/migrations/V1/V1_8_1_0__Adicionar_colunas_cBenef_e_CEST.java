/*
 * Adds two columns to produtos, cest as VARCHAR(10) after classFiscal and codBeneficioFiscal as
 * VARCHAR(20) after sitTrib, each in its own guarded step. Each step first counts the column in
 * information_schema for the configured schema and runs its ALTER only when the count is 0, so a
 * schema that already has one of the columns still gets the other.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_8_1_0__Adicionar_colunas_cBenef_e_CEST extends BaseJavaMigration {
    @Override
    public void migrate(Context context) throws Exception {
        // COUNT(*) always returns exactly one row, so rs.next() succeeds and TOTAL is either 0 or
        // 1 for a given schema, table and column.
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'cest'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE produtos ADD COLUMN `cest` VARCHAR(10) AFTER `classFiscal`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
        // This check is independent of the cest check: if only codBeneficioFiscal is missing, only
        // this ALTER runs.
        try (PreparedStatement pst = context.getConnection().prepareStatement(
                "SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'codBeneficioFiscal'")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if(total == 0){
                        try(PreparedStatement pst2 = context.getConnection().prepareStatement(
                                "ALTER TABLE produtos ADD COLUMN `codBeneficioFiscal` VARCHAR(20) AFTER `sitTrib`;")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
