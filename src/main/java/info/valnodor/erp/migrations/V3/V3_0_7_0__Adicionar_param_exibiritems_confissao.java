/*
 * Inserts the parameter FOPCSISTEMA-NFCe-EXIBIRITENSCONFISSAO with the value 'false' for each
 * company in empresas. The ids come from a full scan, and one INSERT runs per id.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_0__Adicionar_param_exibiritems_confissao extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar parametro para exibir itens na confissão (NFCe)";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT id FROM empresas ")){
			try (ResultSet rs = pst.executeQuery()) {
				// one parameter row per company
				while (rs.next()) {
					Long idEmpresa = rs.getLong("id");
					// INSERT IGNORE turns duplicate-key errors into warnings, so an existing row
					// with the same key is left unchanged and the loop goes on.
					try (PreparedStatement pst2 = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
																							+ "VALUES (?, 'FOPCSISTEMA-NFCe-EXIBIRITENSCONFISSAO', 'false');")) {
						pst2.setLong(1, idEmpresa);
						pst2.execute();
					}
				}
			}
		}
	}
}
