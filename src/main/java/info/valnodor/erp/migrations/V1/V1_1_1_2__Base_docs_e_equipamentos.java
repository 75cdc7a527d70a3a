/*
 * Creates two independent tables in one Flyway Java migration. docs holds document headers keyed
 * by company, document type, number and series, and equipamentos registers devices under an
 * auto-increment id. Each CREATE statement is assembled in a StringBuilder, prepared on the
 * connection Flyway supplies, executed and closed before the next one is built. docs declares
 * foreign keys to empresas and usuarios, so those tables must exist first. equipamentos has no
 * foreign keys, so it does not depend on docs.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_2__Base_docs_e_equipamentos extends BaseJavaMigration {
	
	@Override
	public void migrate(Context context) throws Exception {
		
		StringBuilder queryCreate = new StringBuilder();		
		StringBuilder queryInsert = new StringBuilder();
		StringBuilder queryCreateEquipamentos = new StringBuilder();
		
		// The fragments are joined without line breaks, so each column definition has to end with
		// its own comma; only the last constraint has none because it closes the list. The primary
		// key (idEmpresa, tipoDoc, numero, serie) lets a number repeat across series or companies,
		// e.g. number 10 in series 1 and again in series 2. vlrServicos, vlrFrete, tipoDocOrigem
		// and idDocOrigem default to zero rather than NULL when an insert omits them. IF NOT
		// EXISTS leaves an existing docs table, columns included, as it is.
		queryCreate.append("CREATE TABLE IF NOT EXISTS docs (")
			.append("idEmpresa int(11) NOT NULL,")
			.append("tipoDoc int(11) NOT NULL,")
			.append("numero int(11) NOT NULL,")
			.append("idCliForn int(11) DEFAULT NULL,")
			.append("nomeCliForn varchar(60) DEFAULT NULL,")
			.append("serie varchar(3) NOT NULL,")
			.append("lote int(11) DEFAULT NULL,")
			.append("situacao tinyint(1) DEFAULT NULL,")
			.append("vlrProdutos decimal(10,2) DEFAULT NULL,")
			.append("vlrServicos decimal(10,2) DEFAULT '0.00',")
			.append("vlrFrete decimal(10,2) DEFAULT '0.00',")
			.append("vlrTotal decimal(10,2) DEFAULT NULL,")
			.append("vlracrescimo decimal(10,2) DEFAULT NULL,")
			.append("vlrdesconto decimal(10,2) DEFAULT NULL,")
			.append("vlrRecebido decimal(10,2) DEFAULT NULL,")
			.append("vlrtroco decimal(10,2) DEFAULT NULL,")
			.append("usuario int(11) DEFAULT NULL,")
			.append("registro datetime DEFAULT NULL,")
			.append("dataEmissao date DEFAULT NULL,")
			.append("horaEmissao time DEFAULT NULL,")
			.append("dataSaida date DEFAULT NULL,")
			.append("horaSaida time DEFAULT NULL,")
			.append("dataEntrada date DEFAULT NULL,")
			.append("status tinyint(1) DEFAULT NULL,")
			.append("idVendedor int(11) DEFAULT NULL,")
			.append("nomeVendedor varchar(50) DEFAULT NULL,")
			.append("idFuncionario int(11) DEFAULT NULL,")
			.append("nomeFuncionario varchar(50) DEFAULT NULL,")
			.append("idTransportadora int(11) DEFAULT NULL,")
			.append("natOper varchar(68) DEFAULT NULL,")
			.append("condPag int(11) DEFAULT NULL,")
			.append("presenca int(11) DEFAULT NULL,")
			.append("finalidade int(11) DEFAULT NULL,")
			.append("tipo char(1) DEFAULT NULL,")
			.append("destino int(11) DEFAULT NULL,")
			.append("frete int(11) DEFAULT NULL,")
			.append("consumidor int(11) DEFAULT NULL,")
			.append("planoConta int(11) DEFAULT NULL,")
			.append("centroCusto int(11) DEFAULT NULL,")
			.append("chave char(44) DEFAULT NULL,")
			.append("protocolo char(15) DEFAULT NULL,")
			.append("protCan char(15) DEFAULT NULL,")
			.append("dataCan datetime DEFAULT NULL,")
			.append("tipoDocOrigem int(11) DEFAULT '0',")
			.append("idDocOrigem int(11) DEFAULT '0',")
			.append("observacao1 text,")
			.append("observacao2 text,")
			.append("PRIMARY KEY (idEmpresa,tipoDoc,numero,serie),")
			.append("KEY usuario (usuario),")
			.append("CONSTRAINT docs_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,")
			.append("CONSTRAINT docs_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
			.append(");");
	
	// The try block closes the statement as soon as execute returns or throws, before the
	// equipamentos SQL is built.
	PreparedStatement pstDocs = context.getConnection().prepareStatement(queryCreate.toString());
	try (pstDocs) {
		pstDocs.execute();
	}
	
	/* tabela para controle de equipamentos */	
	queryCreateEquipamentos.append("CREATE TABLE IF NOT EXISTS equipamentos (")
		.append("id int(11) NOT NULL AUTO_INCREMENT,")
		.append("marca varchar(60) DEFAULT NULL,")
		.append("modelo varchar(60) DEFAULT NULL,")
		.append("serie varchar(60) DEFAULT NULL,")
		.append("capMax varchar(20) DEFAULT NULL,")
		.append("divisao varchar(20) DEFAULT NULL,")
		.append("classe varchar(20) DEFAULT NULL,")
		.append("portaria varchar(20) DEFAULT NULL,")
		.append("inmetro varchar(20) DEFAULT NULL,")
		.append("patrimonio varchar(20) DEFAULT NULL,")
		.append("dtGarantia date DEFAULT NULL,")
		.append("usuarioC int(11) DEFAULT NULL,")
		.append("dataC datetime DEFAULT NULL,")
		.append("usuarioA int(11) DEFAULT NULL,")
		.append("dataA datetime DEFAULT NULL,")
		.append("PRIMARY KEY (id)")
		.append(");");
	
	// equipamentos records creator and last editor in usuarioC/dataC and usuarioA/dataA without
	// foreign keys, so those ids are not checked against usuarios. Capacity, division, class and
	// certification fields are free text of up to 20 characters, and the single-column key comes
	// from AUTO_INCREMENT.
	PreparedStatement pstequipamentos = context.getConnection().prepareStatement(queryCreateEquipamentos.toString());
	try (pstequipamentos) {
		pstequipamentos.execute();
	}

	}
}
