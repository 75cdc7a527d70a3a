/*
 * Changes tipo to 'D' on every caixa row whose tipoDoc is 3 and tipo is 'S'. Both filter values
 * are bound as parameters, and a row matching only one of the two conditions stays unchanged.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_14_0_1__Atualizar_tipo_Caixa extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		String queryAlterarTipo = "UPDATE caixa \n" + 
				"SET tipo = 'D' \n" + 
				"where tipoDoc = ? \n" + 
				"and tipo = ? \n";
		try(final PreparedStatement pst = context.getConnection().prepareStatement(queryAlterarTipo)){
			pst.setInt(1, 3);
			pst.setString(2, "S");
			pst.execute();
		}
	}
}
