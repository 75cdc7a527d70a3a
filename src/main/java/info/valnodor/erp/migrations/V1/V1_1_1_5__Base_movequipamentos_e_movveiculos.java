/*
 * Creates movequipamentos and movveiculos and seeds each with a few fixed rows. Four statements
 * run in order: create, insert, create, insert. Each create has to precede its insert, and each
 * statement is closed by its own try block before the next is prepared. Neither table has a
 * primary or foreign key, and every column accepts NULL.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_5__Base_movequipamentos_e_movveiculos extends BaseJavaMigration {
	
	@Override
	public void migrate(Context context) throws Exception {
		
		/* tabela movequipamentos */
		PreparedStatement pstMovEquipamentos = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS movequipamentos (\n"
				+ "  idEmpresa int(11) DEFAULT NULL,\n" + "  tipoDoc int(11) DEFAULT NULL,\n" + "  numero int(11) DEFAULT NULL,\n"
				+ "  equipamento int(11) DEFAULT NULL,\n" + "  mva varchar(20) DEFAULT NULL,\n" + "  selo varchar(20) DEFAULT NULL,\n"
				+ "  lacreRetirado varchar(30) DEFAULT NULL,\n" + "  lacreColocado varchar(30) DEFAULT NULL,\n"
				+ "  defeitoInformado varchar(255) DEFAULT NULL,\n" + "  defeitoConstatado varchar(255) DEFAULT NULL,\n"
				+ "  atendenteNome varchar(20) DEFAULT NULL,\n" + "  atendenteMatricula varchar(20) DEFAULT NULL,\n"
				+ "  usuario int(11) DEFAULT NULL,\n" + "  dtCadastro datetime DEFAULT NULL\n" + ");");
		try (pstMovEquipamentos) {
			pstMovEquipamentos.execute();
		}
		
		// The VALUES list names no columns, so each tuple must supply all fourteen values in table
		// order. In the second tuple, numero 3 and equipamento 1 come before the two defect
		// fields, which are the only filled ones. Every row uses idEmpresa 1, tipoDoc 2 and
		// usuario 1.
		PreparedStatement pstInsertMovEquipamentos = context.getConnection().prepareStatement("INSERT IGNORE INTO movequipamentos "
				+ "VALUES (1,2,2,0,'','','','','','','','',1,'2019-06-06 18:55:17')," + "(1,2,3,1,'','','','','NAO LIGA','LIGADO','','',1,'2019-06-06 19:04:23'),"
				+ "(1,2,4,2,'','','','','','','','',1,'2019-06-06 19:07:31'),"
				+ "(1,2,5,0,'','','','','','','','',1,'2019-06-06 19:30:13');");
		try (pstInsertMovEquipamentos) {
			pstInsertMovEquipamentos.execute();
		}
		
		/* tabela movveiculos */
		PreparedStatement pstMovVeiculos = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS movveiculos (\n" + "  idEmpresa int(11) DEFAULT NULL,\n"
				+ "  tipoDoc int(11) DEFAULT NULL,\n" + "  numero int(11) DEFAULT NULL,\n" + "  veiculo int(11) DEFAULT NULL,\n"
				+ "  km varchar(8) DEFAULT NULL,\n" + "  usuario int(11) DEFAULT NULL,\n" + "  dtCadastro datetime DEFAULT NULL\n" + ");");
		try (pstMovVeiculos) {
			pstMovVeiculos.execute();
		}
		
		// Each movveiculos tuple gives the table's seven columns in order, with km stored as text,
		// e.g. '1258' for numero 6 and veiculo 2.
		PreparedStatement pstInsertMovVeiculos = context.getConnection().prepareStatement("INSERT IGNORE INTO movveiculos "
				+ "VALUES (1,2,6,2,'1258',1,'2019-06-10 14:25:58')," + "(1,2,7,1,'2598',1,'2019-06-10 14:28:27');");
		try (pstInsertMovVeiculos) {
			pstInsertMovVeiculos.execute();
		}
	}
}
