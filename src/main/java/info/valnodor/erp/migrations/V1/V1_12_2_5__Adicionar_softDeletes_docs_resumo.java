/*
 * Adds a nullable deletedAt column after importada in docs_resumo, but only when
 * information_schema shows the column is missing. A rerun on a database that already has it
 * therefore does not fail on a duplicate column. The schema name comes from the host.database
 * property and falls back to sistema.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_5__Adicionar_softDeletes_docs_resumo extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE `docs_resumo` \n" + 
				"ADD COLUMN `deletedAt` DATETIME NULL AFTER `importada`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs_resumo' AND column_name = 'deletedAt'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				// With no result row, or a count other than zero, the ALTER is skipped.
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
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
