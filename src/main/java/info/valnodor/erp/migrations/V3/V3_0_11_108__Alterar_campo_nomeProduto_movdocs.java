/*
 * Changes movdocs.nomeProduto to a nullable TEXT column, but only after information_schema
 * confirms that the column exists in the configured schema; otherwise the migration does nothing.
 */
package info.valnodor.erp.migrations.V3;

import info.valnodor.erp.ErpApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_108__Alterar_campo_nomeProduto_movdocs extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Alterando tamanho 'nomeProduto' de movdocs";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try(PreparedStatement pst = context.getConnection().prepareStatement("SELECT COUNT(*) AS TOTAL FROM information_schema.columns WHERE table_schema = ? AND table_name = 'movdocs' AND column_name = 'nomeProduto'")) {
			// The schema name comes from the host.database property and falls back to sistema when
			// the property is unset.
			pst.setString(1, ErpApplication.EProp.prop().getString("host.database","sistema"));
			try(ResultSet rs = pst.executeQuery()) {
				if(rs.next()) {
					int total = rs.getInt("TOTAL");
					// COUNT(*) always returns one row, so a total of 1 means the column is
					// present; CHANGE COLUMN keeps its name and its place after idProduto.
					if(total == 1) {
						try (PreparedStatement pst2 = context.getConnection().prepareStatement("ALTER TABLE `movdocs`\n"
								+ "    CHANGE COLUMN `nomeProduto` `nomeProduto` TEXT NULL AFTER `idProduto`;")) {
							pst2.execute();
						} 
					} 
				} 
			}
		}
	}

}
