/*
 * Adds an encomenda TINYINT column, defaulting to 0, after servico in produtos. It does so only
 * when information_schema reports no such column in the schema named by host.database, which
 * defaults to sistema.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_9__Alterar_produtos_encomenda extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE `produtos` \n" + 
				"ADD COLUMN `encomenda` TINYINT NULL DEFAULT 0 AFTER `servico`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'encomenda'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
					// A zero count means the column is missing. Any other count, or no row, leaves
					// produtos untouched.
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
