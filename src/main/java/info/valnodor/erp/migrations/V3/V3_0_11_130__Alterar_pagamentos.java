/*
 * Adds transacao_pos_controle to pagamentos as a nullable TINYINT placed after segundaVia. A
 * column count from information_schema for the configured schema guards the change, so it is
 * applied only once.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_130__Alterar_pagamentos extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Alterar pagamentos SmartPos";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'pagamentos' AND column_name = 'transacao_pos_controle'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
								ALTER TABLE `pagamentos`
								ADD COLUMN `transacao_pos_controle` TINYINT NULL DEFAULT FALSE AFTER `segundaVia`;""");) {
							pst2.execute();
						} 
					} 
				}
			}
		}

	}

}
