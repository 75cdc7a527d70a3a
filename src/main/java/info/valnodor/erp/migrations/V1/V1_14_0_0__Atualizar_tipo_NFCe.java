/*
 * Sets tipo to 'S' on every docs row whose tipoDoc is 4 and whose tipo is the string "1", with no
 * existence check. Running it again matches no rows, since those rows now hold 'S'.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_14_0_0__Atualizar_tipo_NFCe extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {

		try (PreparedStatement pst = context.getConnection().prepareStatement("UPDATE docs \n" + 
				  "SET tipo = 'S' \n" + 
				  "where tipoDoc = ? \n" + 
				  "and tipo = ? \n")) {
			// E = Entrada ; S = Saída
			pst.setInt(1, 4);
			pst.setString(2, "1");
			pst.execute();
		}
	}

}
