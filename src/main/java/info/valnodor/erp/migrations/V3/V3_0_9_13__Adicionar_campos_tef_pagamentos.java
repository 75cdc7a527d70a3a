/*
 * Adds payment columns (cnpj, tBand, cAut) to pagamentos and redefines serie, but only when a
 * query against information_schema finds that tBand is missing from the configured schema. That
 * check makes the migration harmless to run against a database that already has the columns. All
 * four changes are issued as a single ALTER.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_13__Adicionar_campos_tef_pagamentos extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campos tef para pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // Only tBand is probed, so cnpj, cAut and the serie change are applied only on a run that
        // also adds tBand.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'tBand'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                // COUNT(*) without GROUP BY always yields one row; a TOTAL of zero means the
                // column is absent.
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // CHANGE COLUMN keeps the name serie but redefines it as VARCHAR(3) NOT
                        // NULL and moves it after parcela.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `pagamentos`\s
                                ADD COLUMN `cnpj` CHAR(14) NULL AFTER `idCliForn`,
                                ADD COLUMN `tBand` CHAR(2) NULL AFTER `cnpj`,
                                ADD COLUMN `cAut` VARCHAR(20) NULL AFTER `tBand`,
                                CHANGE COLUMN `serie` `serie` VARCHAR(3) NOT NULL AFTER `parcela`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
