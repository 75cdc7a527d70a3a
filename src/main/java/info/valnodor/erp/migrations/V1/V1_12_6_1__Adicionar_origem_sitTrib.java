/*
 * Adds a nullable CHAR(1) origem column after cst in table sittrib. A lookup in
 * information_schema.columns guards the change, so the ALTER runs only while the column is missing
 * from the schema named by the host.database value, with "sistema" passed as the default.
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_6_1__Adicionar_origem_sitTrib extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'sittrib' AND column_name = 'origem'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				// COUNT(*) always yields exactly one row, so this branch is always entered.
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					if (total == 0) {
						// Alterar tabela sittrib adicionando o campo origem
						try(PreparedStatement pstAlterar = context.getConnection().prepareStatement("ALTER TABLE `sittrib` \n"
																										+ "ADD COLUMN `origem` CHAR(1) NULL DEFAULT 0 AFTER `cst`;")) {
							pstAlterar.execute();
						}
					}
					
				}
			}
		}
	}

}
