/*
 * Adds the descontoPerMax column to usuarios, after administrador. An information_schema count
 * guards the change, so the ALTER runs only when the count is 0 in the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_30__Adicionar_campo_descontoPerMax extends BaseJavaMigration {

	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando 'descontoPerMax' em usuarios";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		int total = 0;
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'usuarios' AND column_name = 'descontoPerMax'")){
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					total = rs.getInt("TOTAL");
					if (total == 0) {
						// DECIMAL(12,2) holds up to ten integer digits and two decimals, such as
						// 15.50, and existing users get 0.
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `usuarios` \n"
																								+ "ADD COLUMN `descontoPerMax` DECIMAL(12,2) NULL DEFAULT 0 AFTER `administrador`;")) {
							pst2.execute();
						}
					}
				}
			}
		}

	}

}
