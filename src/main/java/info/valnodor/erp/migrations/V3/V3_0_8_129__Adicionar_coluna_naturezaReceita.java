/*
 * Adds the nullable CHAR(3) naturezaReceita column to produtos after habilitaExportacao. The ALTER
 * is skipped when information_schema already lists the column in the configured schema.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V3_0_8_129__Adicionar_coluna_naturezaReceita extends BaseJavaMigration {
	
	private final static Logger log = LoggerFactory.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Adicionando colunas 'gerente' e 'senhaLiberacaoAcesso' em usuarios";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().
				prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns"
						+ " WHERE table_schema = ? AND table_name = 'produtos' AND column_name = 'naturezaReceita'")) {
			
			// host.database picks the schema, and sistema is used when the property is absent.
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// COUNT(*) returns one row even when nothing matches, so a missing column
					// shows up as total 0. The ALTER throws if habilitaExportacao is not in
					// produtos.
					if(total == 0) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `produtos` \n"
								+ "ADD COLUMN `naturezaReceita` CHAR(3) NULL AFTER `habilitaExportacao`;")) {
							pst2.execute();
						}
					}
				}
			}
		}
	}

}
