/*
 * Inserts the FOPCSISTEMA-NFCOMPRA-VALIDARDESCRICAO parameter into parametros with leading value 1
 * and value false. INSERT IGNORE keeps any existing row that has the same key.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_12_3_0__Adicionar_parametro_NFCompra_Validar_Descricao extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-NFCOMPRA-VALIDARDESCRICAO', 'false')");
		
		try(PreparedStatement pst = context.getConnection().prepareStatement(sql.toString())) {
			pst.execute();
		}
	}

}
