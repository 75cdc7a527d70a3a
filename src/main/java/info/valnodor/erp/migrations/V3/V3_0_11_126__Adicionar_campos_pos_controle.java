/*
 * Adds three nullable VARCHAR(255) columns to empresas, chained after contadorUf, in a single
 * ALTER TABLE. It first counts matching columns in information_schema for the schema named by
 * host.database (default sistema) and runs the ALTER only when the count is zero, so a rerun on an
 * upgraded database does nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_126__Adicionar_campos_pos_controle extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionando campos POS CONTROLE";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'pos_controle_api_subscription_key'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only the first column is checked; the single ALTER adds all three, so they
					// are expected to be present or missing together.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("""
								ALTER TABLE `empresas`
								ADD COLUMN `pos_controle_api_subscription_key` VARCHAR(255) NULL AFTER `contadorUf`,
								ADD COLUMN `pos_controle_api_username` VARCHAR(255) NULL AFTER `pos_controle_api_subscription_key`,
								ADD COLUMN `pos_controle_api_password` VARCHAR(255) NULL AFTER `pos_controle_api_username`;
								""");) {
							pst2.execute();
						} 
					} 
				}
			}
		}

	}

}
