/*
 * Creates the centrocusto table and seeds three cost centres with ids 1 to 3, each tied to company
 * 1 and user 1. Its foreign keys reference empresas and usuarios, so the two earlier base
 * migrations that create those tables must have run first.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_3__Base_centrocusto extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder queryCreate = new StringBuilder();
		StringBuilder queryInsert = new StringBuilder();
		// Unlike categorias, id here is AUTO_INCREMENT, so later inserts may omit it; once the
		// explicit ids 1 to 3 are stored, the next generated id is 4.
		queryCreate.append("CREATE TABLE IF NOT EXISTS centrocusto (")
		.append("id int(11) NOT NULL AUTO_INCREMENT,")
		.append("idEmpresa int(11) DEFAULT NULL,")
		.append("descricao varchar(50) DEFAULT NULL,")
		.append("usuario int(11) DEFAULT NULL,")
		.append("dtCadastro datetime DEFAULT NULL,")
		.append("dtAtualizacao datetime DEFAULT NULL,")
		.append("PRIMARY KEY (id),")
		.append("KEY idEmpresa (idEmpresa),")
		.append("KEY usuario (usuario),")
		.append("CONSTRAINT centrocusto_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,")
		.append("CONSTRAINT centrocusto_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
		.append(");");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryCreate.toString())){
			 statement.execute();
		}
		// The VALUES are positional and follow the column order above; INSERT IGNORE leaves
		// existing rows with these ids untouched.
		queryInsert.append("INSERT IGNORE INTO centrocusto ")
		.append("VALUES (1,1,'CAIXA GERAL',1,'2018-01-16 12:21:06','2018-01-16 12:21:06'),")
		.append("(2,1,'BANCO',1,'2018-01-16 12:21:13','2018-01-16 12:21:13'),")
		.append("(3,1,'COFRE',1,'2018-01-16 12:21:17','2018-01-16 12:21:17');");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryInsert.toString())){
			statement.execute();
		}
	}
}
