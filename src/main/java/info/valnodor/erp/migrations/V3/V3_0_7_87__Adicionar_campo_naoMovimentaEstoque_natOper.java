/*
 * Flyway Java migration that adds the nullable naoMovimentaEstoque flag to natoper, with a default
 * of 0. The ALTER runs only when information_schema shows the column missing, so a database that
 * already has it passes this version without error.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_87__Adicionar_campo_naoMovimentaEstoque_natOper extends BaseJavaMigration {
	
	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando campo 'naoMovimentaEstoque' (natOper)";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'naoMovimentaEstoque'")) {
			
			// The schema name comes from the host.database property, or sistema when it is unset;
			// if that is not the schema holding natoper, the count is 0 and the ALTER is attempted
			// anyway.
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `natoper` \n"
								+ "ADD COLUMN `naoMovimentaEstoque` TINYINT(1) NULL DEFAULT '0' AFTER `ignoraProduto`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
	}

}
