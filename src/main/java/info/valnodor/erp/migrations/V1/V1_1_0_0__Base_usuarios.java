package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_0__Base_usuarios extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder queryCreate = new StringBuilder();
		StringBuilder queryInsert = new StringBuilder();
		queryCreate.append("CREATE TABLE IF NOT EXISTS usuarios( ")
		.append("id integer auto_increment primary key, ")
		.append("nome varchar(50) not null, login varchar(20) not null, ")
		.append("senha varchar(10), ")
		.append("impressora varchar(50), ")
		.append("usuario int, ")
		.append("dtCadastro datetime, ")
		.append("dtAtualizacao datetime")
		.append(");");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryCreate.toString())){
			 statement.execute();
		}
		// INSERT IGNORE skips any row whose id already exists, so an existing user 1 or 2 keeps
		// its current values on a database that already has them.
		queryInsert.append("INSERT IGNORE INTO usuarios (`id`, `nome`, `login`, `senha`, `impressora`, `usuario`, `dtCadastro`, `dtAtualizacao`) ")
		.append("VALUES(1,'ADMINSTRADOR','ADMIN','cskg',' ',1, now(), now()),")
		.append("(2,'USUARIO PADRAO','USUARIO','',' ',1, now(), now());");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryInsert.toString())){
			 statement.execute();
		}
	}
}
