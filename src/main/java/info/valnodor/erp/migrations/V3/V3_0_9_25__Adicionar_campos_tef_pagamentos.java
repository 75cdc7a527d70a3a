/*
 * Adds horaEmissao plus two TINYINT columns to pagamentos, guarded by a check that horaEmissao is
 * not yet present in the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_9_25__Adicionar_campos_tef_pagamentos extends BaseJavaMigration {

    @Override
    public String getDescription() {
        return "Adicionando campos tef pagamentos";
    }

    @Override
    public void migrate(Context context) throws Exception {
        // The probe covers only horaEmissao; transacaoTef and transacaoTefCancelada are added only
        // when horaEmissao is absent.
        try (PreparedStatement pst = context.getConnection().prepareStatement("""
                SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'horaEmissao'""")) {
            pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
            try (ResultSet rs = pst.executeQuery()) {
                if (rs.next()) {
                    int total = rs.getInt("TOTAL");
                    if (total == 0) {
                        // transacaoTef goes after segundaVia, which V3_0_9_18 adds, and
                        // transacaoTefCancelada after transacaoTef in the same statement; MySQL
                        // rejects the ALTER if segundaVia does not exist.
                        try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
                                ALTER TABLE `pagamentos`\s
                                ADD COLUMN `horaEmissao` TIME NULL DEFAULT NULL AFTER `dataEmissao`,
                                ADD COLUMN `transacaoTef` TINYINT NULL AFTER `segundaVia`,
                                ADD COLUMN `transacaoTefCancelada` TINYINT NULL AFTER `transacaoTef`;""")) {
                            pst2.execute();
                        }
                    }
                }
            }
        }
    }
}
