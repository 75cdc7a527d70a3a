/*
 * Adds an empty FOPCSISTEMA-PDV-OBSERVACAO setting to parametros for every company id read from
 * empresas, running one insert per company while the select is still open.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_11_125__Adicionar_param_pdv_observacao extends BaseJavaMigration {

	@Override
	public String getDescription() {
		return "Adicionar parametro PDV observação";
	}

	@Override
	public void migrate(Context context) throws Exception {
		try (PreparedStatement pst = context.getConnection().prepareStatement("SELECT id FROM empresas ");
				ResultSet rs = pst.executeQuery();) {

			while(rs.next()) {
				Long idEmpresa = rs.getLong("id");

				// INSERT IGNORE skips a company whose row would clash with a unique key, so an
				// existing setting keeps its value.
				try(PreparedStatement pst2 = context.getConnection().prepareStatement("INSERT IGNORE INTO `parametros` (`idEmpresa`, `idParametro`, `valor`) \n"
						+ "VALUES (?, 'FOPCSISTEMA-PDV-OBSERVACAO', '');")) {
					pst2.setLong(1, idEmpresa);
					pst2.execute();
				}
			}

		}
	}

}
