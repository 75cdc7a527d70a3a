/*
 * Adds aliqICMSSN and permiteCredICMSSN to sittrib in one ALTER. The ALTER is guarded by an
 * information_schema count of aliqICMSSN in the schema named by host.database, which defaults to
 * sistema. Only aliqICMSSN is looked up, so its presence alone decides whether both columns are
 * added.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_6__Alterar_SitTrib_Credito_ICMS_SN extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("ALTER TABLE `sittrib` \n" + 
				"ADD COLUMN `aliqICMSSN` DECIMAL(10,2) NULL DEFAULT NULL AFTER `aliqST`,\n" + 
				"ADD COLUMN `permiteCredICMSSN` TINYINT NULL DEFAULT 0 AFTER `aliqICMSSN`;");
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'sittrib' AND column_name = 'aliqICMSSN'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs != null && rs.next()) {
					int total = rs.getInt("TOTAL");
					// A zero count means aliqICMSSN is absent, and then both columns are added
					// together in a single statement.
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
