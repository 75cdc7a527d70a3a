/*
 * Adds vBCICMS and vICMS to docs after especie, and moves vIPI, volumes and especie, all in one
 * ALTER. It runs only when vBCICMS is missing from the schema named by host.database, which
 * defaults to sistema.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_0__Alterar_docs_add_campos_impostos extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// CHANGE COLUMN with the same old and new name only redefines the column and, through
		// AFTER, moves it; existing values are kept under the restated type.
		sql.append("ALTER TABLE `docs` \n" + 
				"ADD COLUMN `vBCICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `especie`,\n" + 
				"ADD COLUMN `vICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vBCICMS`,\n" + 
				"CHANGE COLUMN `vIPI` `vIPI` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vICMSST`,\n" + 
				"CHANGE COLUMN `volumes` `volumes` INT(11) NOT NULL DEFAULT '0' AFTER `observacao2`,\n" + 
				"CHANGE COLUMN `especie` `especie` CHAR(50) NOT NULL DEFAULT '' AFTER `volumes`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'vBCICMS'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
					// A zero count means vBCICMS is not yet present.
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
