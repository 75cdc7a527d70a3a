/*
 * Adds a DATE column vencimentoCertDig to empresas after senhaCertDig, but only when
 * information_schema shows no such column in the configured database, so the migration can be
 * re-applied without error.
 */
package info.valnodor.erp.migrations.V1;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_10_4_1__Adicionar_coluna_vencimentoCertDig extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		
		// Verifica se á coluna ja existe
		sql.append("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'vencimentoCertDig'");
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
						sql.append("ALTER TABLE empresas ADD COLUMN `vencimentoCertDig` DATE AFTER `senhaCertDig`;");
						try(java.sql.PreparedStatement pst2 = context.getConnection().prepareStatement(sql.toString())){
							pst2.execute();
						}
					}
				}
			}
		}
	}
}
