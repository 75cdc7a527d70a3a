/*
 * Adds IPI tax columns in the same check-then-alter way: movdocs gets vBCIPI, pIPI and vIPI, while
 * docs gets only vBCIPI and vIPI. Each table is altered only when its vBCIPI column is absent from
 * information_schema for the configured database.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_10_0_1__Adicionar_colunas_de_IPI extends BaseJavaMigration {
	
	
	
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vBCIPI'");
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
						sql.append("ALTER TABLE movdocs ADD COLUMN `vBCIPI` DECIMAL(10,2) AFTER `vICMSSTRet`, ");
						sql.append("ADD COLUMN `pIPI` DECIMAL(10,2) AFTER `vICMSSTRet`, ");
						sql.append("ADD COLUMN `vIPI` DECIMAL(10,2) AFTER `vICMSSTRet`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
		sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'vBCIPI'");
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
						sql.append("ALTER TABLE docs ADD COLUMN `vBCIPI` DECIMAL(10,2) AFTER `vICMSST`, ");
						sql.append("ADD COLUMN `vIPI` DECIMAL(10,2) AFTER `vICMSST`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
	}
}
