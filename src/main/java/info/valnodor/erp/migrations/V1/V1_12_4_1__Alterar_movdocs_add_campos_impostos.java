/*
 * Adds vBCICMS, pICMS and vICMS to movdocs in one ALTER. It runs only when information_schema
 * shows no vBCICMS column in the schema named by host.database, which defaults to sistema, so a
 * second run adds nothing.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_1__Alterar_movdocs_add_campos_impostos extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Each AFTER names the column added just before it, so the three new columns follow vBCIPI
		// in the order vBCICMS, pICMS, vICMS.
		sql.append("ALTER TABLE `movdocs` \n" + 
				"ADD COLUMN `vBCICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vBCIPI`,\n" + 
				"ADD COLUMN `pICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vBCICMS`,\n" + 
				"ADD COLUMN `vICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `pICMS`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vBCICMS'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only vBCICMS is checked, and its presence stands for all three columns.
					if (total == 0) {
						try(PreparedStatement stmt = context.getConnection().prepareStatement(sql.toString())) {
							stmt.execute();
						}
					}
				}
			}
		}
	}

}
