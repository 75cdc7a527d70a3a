/*
 * Adds three DECIMAL(10,2) ICMS ST columns (vICMSST, pICMSST, vBCICMSST) to the tables movdocs and
 * docs. Each table is handled on its own: an information_schema lookup checks for its vBCICMSST
 * column, and the ALTER runs only when that column is missing. Because of this check, the
 * migration can run against a database where the columns already exist without failing.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_10_0_0__Adicionar_colunas_de_ICMS_ST extends BaseJavaMigration {
	
	
	
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vBCICMSST'");
		// information_schema lists columns of every database on the server, so the schema filter,
		// taken from property host.database with default "sistema", keeps a same-named table
		// elsewhere from counting.
		try(java.sql.PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())){
			// Nome do database
			pst.setString(1, info.valnodor.erp.ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(java.sql.ResultSet rs = pst.executeQuery()){
				// COUNT(*) always yields one row, so total is 0 (absent) or 1 (present).
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					// Coluna não encontradas
					if(total == 0) {
						sql = new StringBuilder();
						// Adiciona as colunas
						sql.append("ALTER TABLE movdocs ADD COLUMN `vICMSST` DECIMAL(10,2) AFTER `nomeFuncionario`, ");
						sql.append("ADD COLUMN `pICMSST` DECIMAL(10,2) AFTER `nomeFuncionario`, ");
						sql.append("ADD COLUMN `vBCICMSST` DECIMAL(10,2) AFTER `nomeFuncionario`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
		// Same check for docs, independent of movdocs, so either table is altered even if the
		// other already had the columns.
		sql = new StringBuilder();
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'vBCICMSST'");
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
						sql.append("ALTER TABLE docs ADD COLUMN `vICMSST` DECIMAL(10,2) AFTER `observacao2`, ");
						sql.append("ADD COLUMN `pICMSST` DECIMAL(10,2) AFTER `observacao2`, ");
						sql.append("ADD COLUMN `vBCICMSST` DECIMAL(10,2) AFTER `observacao2`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
	}
}
