package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Flag of a payment received through ValnoDor Pay, written and read with the other integration
 * flags of pagamentos (NfceController.savePagamentos, DocController, NfeController, PafController,
 * RelatorioController) and created by no earlier migration.
 */
public class V3_0_11_171__Adicionar_coluna_pagamentos_valnodor_pay extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar coluna transacao_valnodor_pay em pagamentos";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'transacao_valnodor_pay'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getInt("TOTAL") == 0) {
					try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
							ALTER TABLE `pagamentos`
							ADD COLUMN `transacao_valnodor_pay` TINYINT NULL DEFAULT FALSE AFTER `transacao_pos_controle`;""")) {
						pst2.execute();
					}
				}
			}
		}
	}

}
