/*
 * Adds the indIntermed, infIntermedCNPJ and infIntermedIdCadIntTran columns to docs, after
 * presenca, as a Flyway Java migration. It first counts the information_schema rows for
 * indIntermed and runs the ALTER only when that count is 0, so a schema that already has the
 * column is left as it is.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_1_8__Adicionar_indIntermed_docs extends BaseJavaMigration {

	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando indIntermed na docs";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		int total = 0;
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'docs' AND column_name = 'indIntermed'")){
			// The schema name is read from the host.database property, falling back to "sistema";
			// the count only sees columns in that schema.
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					total = rs.getInt("TOTAL");
					if (total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `docs` \nADD COLUMN `indIntermed` INT(11) NULL DEFAULT '0' AFTER `presenca`,\nADD COLUMN `infIntermedCNPJ` VARCHAR(20) NULL AFTER `indIntermed`,\nADD COLUMN `infIntermedIdCadIntTran` VARCHAR(200) NULL AFTER `infIntermedCNPJ`;")) {
							pst2.execute();
						}
					}
				}
			}
		}

	}

}
