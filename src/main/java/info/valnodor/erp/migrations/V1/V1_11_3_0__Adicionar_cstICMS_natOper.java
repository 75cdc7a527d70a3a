/*
 * Adds an INT column cstICMS with default 0 to natoper after codEnq, running the ALTER only when
 * information_schema does not already report that column in the configured database.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_3_0__Adicionar_cstICMS_natOper extends BaseJavaMigration {
	
	
	
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'cstICMS'");
		try(java.sql.PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())){
			// Nome do database
			pst.setString(1, info.valnodor.erp.ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(java.sql.ResultSet rs = pst.executeQuery()){
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					// Coluna não encontradas
					if(total == 0) {
						sql = new StringBuilder();
						// Adiciona as colunas
						sql.append("ALTER TABLE natoper ADD COLUMN `cstICMS` INT DEFAULT 0 AFTER `codEnq`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
	}
}
