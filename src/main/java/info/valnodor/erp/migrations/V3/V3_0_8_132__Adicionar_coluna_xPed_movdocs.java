/*
 * Adds the nullable VARCHAR(11) columns xPed and nItemPed to movdocs, placed after vICMSDif,
 * unless xPed is already present in the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_132__Adicionar_coluna_xPed_movdocs extends BaseJavaMigration {
	
	private final static Logger log = LoggerFactory.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando colunas 'xPed' e 'nItemPed' na movdocs";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'xPed'")) {
			
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// nItemPed is not checked on its own: it is added only together with xPed, and
					// its AFTER xPed clause relies on the first clause of the same ALTER. Any SQL
					// error leaves migrate as an exception, and Flyway records the version as
					// failed.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n"
								+ "ADD COLUMN `xPed` VARCHAR(11) NULL AFTER `vICMSDif`,\n"
								+ "ADD COLUMN `nItemPed` VARCHAR(11) NULL AFTER `xPed`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
	}

}
