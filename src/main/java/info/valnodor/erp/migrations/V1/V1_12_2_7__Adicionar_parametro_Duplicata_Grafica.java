/*
 * Inserts the FOPCSISTEMA-NFe-IMPRESSAODUPLICATA parameter into parametros with leading value 1
 * and value false. INSERT IGNORE keeps any existing row that has the same key.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_2_7__Adicionar_parametro_Duplicata_Grafica extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFe-IMPRESSAODUPLICATA', 'false')");
		
		try(PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())) {
			pst.execute();
		}
	}

}
