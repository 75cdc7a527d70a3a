/*
 * Adds the rntrc column to empresas, after CTeCaminhoXML, as a Flyway Java migration. It checks
 * information_schema first and alters the table only when the column is missing from the
 * configured schema, so a column that already exists keeps its data.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_5_0__Adicionar_coluna_rntrc_empresa extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar coluna RNTRC em empresas";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		int total = 0;
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'empresas' AND column_name = 'rntrc'")){
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					total = rs.getInt("TOTAL");
					if (total == 0) {
						// The new column is a nullable VARCHAR(10), and rows already in the table
						// take the default '00000000'.
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `empresas` \n"
								+ "ADD COLUMN `rntrc` VARCHAR(10) NULL DEFAULT '00000000' AFTER `CTeCaminhoXML`;")) {
							pst2.execute();
						}
					}
				}
			}
		}

	}

}
