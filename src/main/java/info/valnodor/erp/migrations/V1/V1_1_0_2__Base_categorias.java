/*
 * Creates the categorias table and seeds three categories with ids 1 to 3, all owned by user 1,
 * which must already exist in usuarios. id has no AUTO_INCREMENT, so any insert must supply it.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_2__Base_categorias extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder queryCreate = new StringBuilder();
		queryCreate.append("CREATE TABLE IF NOT EXISTS categorias (")
		.append("id int(11) NOT NULL,")
		.append("nome varchar(50) NOT NULL,")
		.append("usuario int(11) DEFAULT NULL,")
		.append("dtCadastro datetime DEFAULT NULL,")
		.append("dtAtualizacao datetime DEFAULT NULL,")
		.append("PRIMARY KEY (id),")
		.append("KEY usuario (usuario),")
		.append("CONSTRAINT categorias_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
		.append(");");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryCreate.toString())){
			 statement.execute();
		}
		StringBuilder queryInsert = new StringBuilder();
		// The rows have no column list, so they rely on the five-column order of the CREATE above.
		// INSERT IGNORE skips ids that already exist, so a rerun keeps edited names instead of
		// restoring these.
		queryInsert.append("INSERT IGNORE INTO categorias VALUES (1,'GRUPO A',1,'2018-01-16 12:10:55','2018-01-16 12:10:55'),")
		.append("(2,'GRUPO B',1,'2018-01-16 12:11:00','2018-01-16 12:11:00'),")
		.append("(3,'CATEGORIA C',1,'2018-01-16 12:11:09','2018-01-16 12:11:09');");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryInsert.toString())){
			 statement.execute();
		}
	}
}
