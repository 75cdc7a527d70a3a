/*
 * Adds a nullable DECIMAL column vlrTroco to pagamentos, placed after valor, only when
 * information_schema shows it is not there yet.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_29__Adicionar_campo_vlrTroco_pagamentos extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campo 'vlrTroco' em pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'vlrTroco'""")) {
            // The schema name is read from host.database, with "sistema" passed as the default
            // argument.
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // DECIMAL(10,2) keeps two of its ten digits after the point, so the
                        // largest value is 99999999.99. Existing rows receive the 0.00 default
                        // when the column is created, as do inserts that omit it.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `pagamentos`\s
                                ADD COLUMN `vlrTroco` DECIMAL(10,2) NULL DEFAULT 0.00 AFTER `valor`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
