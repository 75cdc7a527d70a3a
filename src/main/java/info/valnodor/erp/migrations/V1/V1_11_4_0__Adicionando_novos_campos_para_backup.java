/*
 * Seeds three backup parameters for company 1: destination e-mail, whether to send, and days
 * before deletion, with defaults '', 'false' and '5'.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_11_4_0__Adicionando_novos_campos_para_backup extends BaseJavaMigration{

	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder query = new StringBuilder();
		// Values are positional (company, parameter id, value); IGNORE skips rows that collide
		// with an existing unique key, so values already set are kept.
		query.append("INSERT IGNORE INTO `parametros` VALUES (1, 'FOPCSISTEMA-BACKUP-EMAIL', ''),");
		query.append("(1, 'FOPCSISTEMA-BACKUP-EMAIL-ENVIAR', 'false'),");
		query.append("(1, 'FOPCSISTEMA-BACKUP-DIAS-EXCLUIR', '5');");
		// Abre uma PreparedStatement para executa a consulta
		try(PreparedStatement statement = context.getConnection().prepareStatement(query.toString())){
			// Executa a query
			statement.execute();
		}
	}
}
