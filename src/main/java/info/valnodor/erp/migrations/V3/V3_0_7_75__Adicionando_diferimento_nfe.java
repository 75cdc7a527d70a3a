/*
 * Adds ICMS deferral columns to two tables, each only when a probe of information_schema shows it
 * is missing, so running it against a database that already has them changes nothing. sittrib gets
 * aliqDiferimento, and movdocs gets vICMSOp, pDif and vICMSDif in a single statement.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_75__Adicionando_diferimento_nfe extends BaseJavaMigration {

	static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("Migrate");
	
	@Override
    public String getDescription() {
        return "Adicionando diferimento (NFe)";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		// Checar se existe a coluna 'aliqDiferimento' na tabela 'sittrib'
		try (final PreparedStatement pstCheckSittrib = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'sittrib' AND column_name = 'aliqDiferimento'")) {
			// The schema to inspect comes from the host.database property, or 'sistema' when that
			// property is not set, so the count reflects only that schema.
			pstCheckSittrib.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet rs = pstCheckSittrib.executeQuery()) {
			if (rs.next()) {
				int total = rs.getInt("TOTAL");
		            // COUNT(*) always returns exactly one row, so a total of 0 means the column is
		            // absent and the ALTER runs.
		            if (total == 0) {
		            	try (final PreparedStatement pstAlterSittrib = context.getConnection().prepareStatement("ALTER TABLE `sittrib` \n" + 
		            																							"ADD COLUMN `aliqDiferimento` DECIMAL(10,2) NULL DEFAULT '0' AFTER `aliqICMSSN`;")) {
		            		pstAlterSittrib.execute();
		            	}
		            }
				}
            }
		}
		
		// Checar se existe a coluna 'vICMSOp' na tabela 'movdocs'
		try (final PreparedStatement pstCheckMovdocs = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vICMSOp'")) {
			pstCheckMovdocs.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try (ResultSet rs = pstCheckMovdocs.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// Only vICMSOp is probed. If it exists, none of the three columns are added;
					// if it is missing, all three are added together, each placed after the one
					// before it.
					if (total == 0) {
						try (final PreparedStatement pstAlterMovdocs = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n" + 
																												"ADD COLUMN `vICMSOp` DECIMAL(10,2) NULL DEFAULT '0' AFTER `vICMS`,\n" + 
																												"ADD COLUMN `pDif` DECIMAL(10,2) NULL DEFAULT '0' AFTER `vICMSOp`,\n" + 
																												"ADD COLUMN `vICMSDif` DECIMAL(10,2) NULL DEFAULT '0' AFTER `pDif`;")) {
							pstAlterMovdocs.execute();
						}																											
					}
				}
			}
		}
	}
}
