/*
 * Seeds two per-company settings in the parametros table: for each id read from empresas, it
 * inserts a FOPCSISTEMA-FINRECEBER-IDFORMAPAG row with value '0' and a
 * FOPCSISTEMA-FINRECEBER-NOMEFORMAPAG row with an empty value.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_04__Adicionar_param_finreceber_formapag extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar parametro financeiro receber forma pag";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT id FROM empresas ");
				ResultSet rs = pst.executeQuery();) {

			while(rs.next()) {
				Long idEmpresa = rs.getLong("id");

				// INSERT IGNORE makes MySQL skip a row that would break a unique key instead of
				// failing, so a company that already has this setting keeps its current value.
				try(PreparedStatement pst2 = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
						+ "VALUES (?, 'FOPCSISTEMA-FINRECEBER-IDFORMAPAG', '0');")) {
					pst2.setLong(1, idEmpresa);
					pst2.execute();
				}

				try (PreparedStatement pstNomeFormaPag = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
						+ "VALUES (?, 'FOPCSISTEMA-FINRECEBER-NOMEFORMAPAG', '');")) {
					pstNomeFormaPag.setLong(1, idEmpresa);
					pstNomeFormaPag.execute();
				}
			}
		}
	}

}
