/*
 * Adds the inativo column to veiculos, after situacao, only when information_schema shows no such
 * column in the configured schema. The migration can therefore run on databases that already have
 * the column.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_26__Adicionar_campo_inativo_veiculos extends BaseJavaMigration {

	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando 'inativo' em veiculos";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		int total = 0;
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'veiculos' AND column_name = 'inativo'")){
			// The schema is taken from host.database, defaulting to "sistema".
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					total = rs.getInt("TOTAL");
					if (total == 0) {
						// The column is a TINYINT defaulting to 0, so existing vehicles come out
						// with inativo = 0 rather than NULL.
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `veiculos` \n"
																								+ "ADD COLUMN `inativo` TINYINT NULL DEFAULT 0 AFTER `situacao`;")) {
							pst2.execute();
						}
					}
				}
			}
		}

	}

}
