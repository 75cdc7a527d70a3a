/*
 * Drops pICMSST from docs and restates vBCICMS and vICMS after especie, in one ALTER. Unlike the
 * add-column steps, it runs only when information_schema reports pICMSST present, so once that
 * column is gone a rerun does nothing.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_4_2__Alterar_docs_ajustando_campos extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE `docs` \n" + 
				"DROP COLUMN `pICMSST`,\n" + 
				"CHANGE COLUMN `vBCICMS` `vBCICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `especie`,\n" + 
				"CHANGE COLUMN `vICMS` `vICMS` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vBCICMS`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'pICMSST'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
					// Schema, table and column name together match at most one column, so a count
					// of 1 means pICMSST still exists.
					if (total == 1) {
						try(PreparedStatement stmt = context.getConnection().prepareStatement(sql.toString())) {
							stmt.execute();
						}
					}
				}
			}
		}
	}

}
