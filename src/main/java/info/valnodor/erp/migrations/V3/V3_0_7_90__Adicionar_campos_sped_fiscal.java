/*
 * Adds three nullable DECIMAL(10,2) columns with a default of 0 to movdocs, using one
 * information_schema lookup to skip the ALTER when pMVAST already exists in the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_90__Adicionar_campos_sped_fiscal extends BaseJavaMigration {
	
	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando campos para sped fiscal (movdocs)";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'pMVAST'")) {
			
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only pMVAST is checked, so if it exists, pRedBCST and pRedBC are not added
					// here either. The single ALTER adds all three together, and pRedBCST is
					// placed after pMVAST, so its AFTER clause depends on the first clause of the
					// same statement.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n"
								+ "ADD COLUMN `pMVAST` DECIMAL(10,2) NULL DEFAULT '0' AFTER `vICMSST`,\n"
								+ "ADD COLUMN `pRedBCST` DECIMAL(10,2) NULL DEFAULT '0' AFTER `pMVAST`,\n"
								+ "ADD COLUMN `pRedBC` DECIMAL(10,2) NULL DEFAULT '0' AFTER `vICMS`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
	}

}
