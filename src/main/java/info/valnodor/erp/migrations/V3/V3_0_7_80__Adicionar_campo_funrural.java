/*
 * Adds aliqFunrural, a DECIMAL(10,2) column defaulting to 0.00, to natoper right after cstICMS,
 * but only when information_schema shows the column is missing from the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_80__Adicionar_campo_funrural extends BaseJavaMigration {

	static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger("Migrate");
	
	@Override
    public String getDescription() {
        return "Adicionando diferimento (NFe)";
    }
	
	@Override
    public void migrate(final Context context) throws Exception {
		// Checar se existe a coluna 'aliqFunrural' na tabela 'natoper'
		try (final PreparedStatement pstCheck = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'natoper' AND column_name = 'aliqFunrural'")) {
			// The schema name comes from host.database, or 'sistema' when that property is absent.
			pstCheck.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
            try (ResultSet rs = pstCheck.executeQuery()) {
		        if (rs.next()) {
					int total = rs.getInt("TOTAL");
			            // A total of 0 means the column is absent. Any other count skips the
			            // ALTER, so the migration can run again without failing on a duplicate
			            // column.
			            if (total == 0) {
			            	try (final PreparedStatement pstAlter = context.getConnection().prepareStatement("ALTER TABLE `natoper` \n" + 
			            																											"ADD COLUMN `aliqFunrural` DECIMAL(10,2) NULL DEFAULT '0.00' AFTER `cstICMS`;")) {
			            		pstAlter.execute();
			            	}
			            }
				}
            }
		}
	}
}
