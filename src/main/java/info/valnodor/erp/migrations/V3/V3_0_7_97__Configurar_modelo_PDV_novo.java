/*
 * Switches the PDV layout parameter from FrmPedido_80mm to FrmPedido2_80mm in every parametros row
 * that still holds the old value, with no filter by company.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_97__Configurar_modelo_PDV_novo extends BaseJavaMigration {
	
	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Configurar modelo novo para PDV";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst2 = context.getConnection().
				prepareStatement("UPDATE parametros SET valor = \"FrmPedido2_80mm\"\n"
						+ "WHERE idParametro = \"FOPCSISTEMA-PDV-LAYOUT\"\n"
						+ "AND valor = \"FrmPedido_80mm\"")) {
			pst2.execute();
		}
	}

}
