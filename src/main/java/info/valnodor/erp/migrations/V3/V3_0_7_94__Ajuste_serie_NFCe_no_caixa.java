/*
 * Fills the empty serie of caixa rows with tipoDoc 4 from their company's NFCeSerie, in one
 * UPDATE.
 */
package info.valnodor.erp.migrations.V3;

import java.sql.PreparedStatement;

import org.apache.log4j.Logger;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V3_0_7_94__Ajuste_serie_NFCe_no_caixa extends BaseJavaMigration {
	
	final static Logger log = Logger.getLogger("Migrate");

	@Override
	public String getDescription() {
		return "Ajustes na 'serie' de NFCe para o caixa";
	}

	@Override
	public void migrate(Context context) throws Exception {
		
		try (PreparedStatement pst2 = context.getConnection().prepareStatement("UPDATE caixa c \n"
				+ "LEFT JOIN empresas e ON c.idEmpresa = e.id\n"
				+ "SET c.serie = e.NFCeSerie\n"
				+ "WHERE c.serie IS NULL\n"
				+ "AND c.tipoDoc = 4")) {
			pst2.execute();
		}
	}

}
