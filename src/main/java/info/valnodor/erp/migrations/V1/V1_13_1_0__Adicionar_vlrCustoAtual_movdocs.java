/*
 * Adds a nullable DECIMAL(10,2) vlrCustoAtual column after vlrUnitario in table movdocs. It runs
 * only when information_schema.columns shows no such column in the schema named by host.database
 * (default "sistema").
 */
package info.valnodor.erp.migrations.V1;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_13_1_0__Adicionar_vlrCustoAtual_movdocs extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'vlrCustoAtual'")) {
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database", "sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if (rs.next()) {
					int total = rs.getInt("TOTAL");
					// The column defaults to NULL rather than zero, so existing rows hold NULL
					// until a value is written.
					if (total == 0) {
						// Alterar tabela movdocs adicionando o campo vlrCustoAtual
						try(PreparedStatement pstAlterar = context.getConnection().prepareStatement("ALTER TABLE `movdocs` \n"
																										+ "ADD COLUMN `vlrCustoAtual` DECIMAL(10,2) NULL DEFAULT NULL AFTER `vlrUnitario`;")) {
							pstAlterar.execute();
						}
					}
					
				}
			}
		}
	}

}
