/*
 * Adds a TEXT column observacao to financeiro, placed after digitableBarcodeLine, unless
 * information_schema already reports that column in the configured database.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_10_4_0__Adicionar_colunas_de_observacao_financeiro extends BaseJavaMigration {
	
	
	
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'financeiro' AND column_name = 'observacao'");
		try(java.sql.PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())){
			// Nome do database
			pst.setString(1, info.valnodor.erp.ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(java.sql.ResultSet rs = pst.executeQuery()){
				if(rs.next()) {
					// COUNT(*) returns exactly one row; 0 means the column is missing and the
					// ALTER must run.
					int total = rs.getInt("TOTAL");
					// Coluna não encontradas
					if(total == 0) {
						sql = new StringBuilder();
						// Adiciona as colunas
						sql.append("ALTER TABLE financeiro ADD COLUMN `observacao` TEXT AFTER `digitableBarcodeLine`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
	}
}
