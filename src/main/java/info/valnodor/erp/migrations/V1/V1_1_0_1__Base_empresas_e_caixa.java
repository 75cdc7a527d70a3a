package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_1__Base_empresas_e_caixa extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		StringBuilder queryEmpresasCreate = new StringBuilder();
		StringBuilder queryEmpresasInsert = new StringBuilder();
		StringBuilder queryCaixaCreate = new StringBuilder();
		StringBuilder queryCaixaInsert = new StringBuilder();
		StringBuilder queryCaixaHistoricoCreate = new StringBuilder();
		StringBuilder queryCaixaHistoricoInsert = new StringBuilder();
		// AUTO_INCREMENT=2 makes the first generated id 2, after the seed company that is inserted
		// below with the explicit id 1; the document counters default to 0.
		queryEmpresasCreate.append("CREATE TABLE IF NOT EXISTS `empresas` (\n")
		.append("  `id` int(11) NOT NULL AUTO_INCREMENT,\n")
		.append("  `nome` varchar(60) NOT NULL,\n")
		.append("  `fantasia` varchar(60) DEFAULT NULL,\n")
		.append("  `tipo` char(1) DEFAULT NULL,\n")
		.append("  `cpfCnpj` char(18) DEFAULT NULL,\n")
		.append("  `ie` char(11) DEFAULT NULL,\n")
		.append("  `rgIm` char(11) DEFAULT NULL,\n")
		.append("  `crt` char(1) DEFAULT NULL,\n")
		.append("  `usuario` int(11) DEFAULT NULL,\n")
		.append("  `dtCad` datetime DEFAULT NULL,\n")
		.append("  `dtAtualizacao` datetime DEFAULT NULL,\n")
		.append("  `dtInclusao` date DEFAULT NULL,\n")
		.append("  `telefone1` varchar(14) DEFAULT NULL,\n")
		.append("  `telefone2` varchar(14) DEFAULT NULL,\n")
		.append("  `contato` varchar(50) DEFAULT NULL,\n")
		.append("  `email` varchar(50) DEFAULT NULL,\n")
		.append("  `idCidade` int(11) DEFAULT NULL,\n")
		.append("  `nomeCidade` varchar(50) DEFAULT NULL,\n")
		.append("  `uf` char(2) DEFAULT NULL,\n")
		.append("  `cep` char(9) DEFAULT NULL,\n")
		.append("  `endereco` varchar(50) DEFAULT NULL,\n")
		.append("  `numero` varchar(10) DEFAULT NULL,\n")
		.append("  `bairro` varchar(50) DEFAULT NULL,\n")
		.append("  `complemento` varchar(50) DEFAULT NULL,\n")
		.append("  `NFeLote` int(11) DEFAULT '0',\n")
		.append("  `NFeSerie` int(11) DEFAULT '0',\n")
		.append("  `NFeNumero` int(11) DEFAULT '0',\n")
		.append("  `NFeCaminhoXML` varchar(100) DEFAULT NULL,\n")
		.append("  `NFCeLote` int(11) DEFAULT '0',\n")
		.append("  `NFCeSerie` int(11) DEFAULT '0',\n")
		.append("  `NFCeNumero` int(11) DEFAULT '0',\n")
		.append("  `NFCeCaminhoXML` varchar(100) DEFAULT NULL,\n")
		.append("  `CTeLote` int(11) DEFAULT '0',\n")
		.append("  `CTeSerie` int(11) DEFAULT '0',\n")
		.append("  `CTeNumero` int(11) DEFAULT '0',\n")
		.append("  `CTeCaminhoXML` varchar(100) DEFAULT NULL,\n")
		.append("  `ambiente` char(1) DEFAULT '2',\n")
		.append("  `certificado` varchar(60) DEFAULT '',\n")
		.append("  `senhaCertDig` varchar(20) DEFAULT NULL,\n")
		.append("  `idToken` int(11) DEFAULT '0',\n")
		.append("  `tokenCSC` varchar(37) DEFAULT NULL,\n")
		.append("  `contabil_email` varchar(50) DEFAULT NULL,\n")
		.append("  `observacao` text,\n")
		.append("  PRIMARY KEY (`id`),\n")
		.append("  KEY `usuario` (`usuario`)\n")
		.append(") ENGINE=InnoDB AUTO_INCREMENT=2 DEFAULT CHARSET=utf8;");
		// IF NOT EXISTS leaves an existing empresas table as it is, so none of the column
		// definitions above are applied to it.
		try(final PreparedStatement pst = context.getConnection().prepareStatement(queryEmpresasCreate.toString())){
			pst.execute();
		}
		// Seeding depends on a row count and not only on INSERT IGNORE, so an empresas table that
		// already holds any company, whatever its id, gets no seed row.
		try(final PreparedStatement pst = context.getConnection().prepareStatement("select count(*) as total from empresas")){
			try (ResultSet rs = pst.executeQuery()) {
				// count(*) returns exactly one row, so this loop body runs once.
				while (rs != null && rs.next()){
					int total = rs.getInt("total");
					if(total == 0) {
						// The VALUES list has no column list and is positional, following the
						// column order of the CREATE above, so adding or reordering empresas
						// columns would shift values into the wrong columns. Each "\\\\" in the
						// Java source becomes "\\" in the SQL text, which MySQL stores as a single
						// backslash in the path.
						queryEmpresasInsert.append("INSERT IGNORE INTO `empresas` ")
						.append("VALUES (1,'NOME EMPRESA','NOME EMPRESA','J','00.000.000/0000-00','ISENTO','','1',1,")
						.append("'2018-01-16 12:07:21','2019-06-10 18:26:24',NULL,'','','','',202,'IJUI','RS','98700-000','RUA','1','CENTRO','',")
						.append("0,1,0,'C:\\\\EVOLUTI\\\\xml\\\\NF-e',")
						.append("0,1,0,'C:\\\\EVOLUTI\\\\xml\\\\NFC-e',")
						.append("0,0,0,NULL,'2', NULL,'1234',1,'','contabilidade@exemplo.example','');");
						try(final PreparedStatement insert = context.getConnection().prepareStatement(queryEmpresasInsert.toString())){
							insert.execute();
						}
					}
				}
			}
		}
		// caixa has no AUTO_INCREMENT; rows are keyed by the composite (id, idEmpresa, tipoDoc,
		// numero), so the same id may repeat for another company, document type or number. Both
		// foreign keys cascade id updates but declare no ON DELETE action, so a company or user
		// that caixa rows still point to can't be deleted.
		queryCaixaCreate.append("CREATE TABLE IF NOT EXISTS caixa (")
		.append("id int(11) NOT NULL,")
		.append("idEmpresa int(11) NOT NULL,")
		.append("tipoDoc int(11) NOT NULL,")
		.append("numero int(11) NOT NULL,")
		.append("serie varchar(3) DEFAULT NULL,")
		.append("idCaixa int(11) DEFAULT NULL,")
		.append("usuario int(11) DEFAULT NULL,")
		.append("dtCadastro datetime DEFAULT NULL,")
		.append("dtAtualizacao datetime DEFAULT NULL,")
		.append("dataLanc date DEFAULT NULL,")
		.append("horaLanc time DEFAULT NULL,")
		.append("descricao varchar(255) DEFAULT NULL,")
		.append("tipo char(1) DEFAULT NULL,")
		.append("planoConta int(11) DEFAULT NULL,")
		.append("centroCusto int(11) DEFAULT NULL,")
		.append("vlrEntrada decimal(10,2) DEFAULT NULL,")
		.append("vlrSaida decimal(10,2) DEFAULT NULL,")
		.append("PRIMARY KEY (id,idEmpresa,tipoDoc,numero),")
		.append("KEY idEmpresa (idEmpresa),")
		.append("KEY usuario (usuario),")
		.append("CONSTRAINT caixa_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,")
		.append("CONSTRAINT caixa_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
		.append(");");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryCaixaCreate.toString())){
			statement.execute();
		}
		// caixahistorico gets its own generated ids and references usuarios only, so it doesn't
		// depend on empresas.
		queryCaixaHistoricoCreate.append("CREATE TABLE IF NOT EXISTS caixahistorico (")
        .append("id int(11) NOT NULL AUTO_INCREMENT,")
        .append("dtAbertura date DEFAULT NULL,")
        .append("hrAbertura time DEFAULT NULL,")
        .append("dtFechamento date DEFAULT NULL,")
        .append("hrFechamento time DEFAULT NULL,")
        .append("vlrInicial decimal(10,2) DEFAULT NULL,")
        .append("vlrFinal decimal(10,2) DEFAULT NULL,")
        .append("usuario int(11) DEFAULT NULL,")
        .append("status char(1) DEFAULT NULL,")
        .append("PRIMARY KEY (id),")
        .append("KEY usuario (usuario),")
        .append("CONSTRAINT caixahistorico_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
        .append(");");
		try(final PreparedStatement statement = context.getConnection().prepareStatement(queryCaixaHistoricoCreate.toString())){
			statement.execute();
		}
	}

}
