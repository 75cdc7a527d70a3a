package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_6__Base_natoper_e_pagamentos_e_pagfin extends BaseJavaMigration {
  @Override
  public void migrate(Context context) throws Exception {
    // IF NOT EXISTS turns this into a no-op when natoper is already there, and an existing table
    // is left in its current shape. The int(11) and AUTO_INCREMENT syntax needs MySQL or MariaDB.
    // Each try-with-resources closes only its statement, because the connection belongs to Flyway.
    try (PreparedStatement statement = context.getConnection().prepareStatement(
        "CREATE TABLE IF NOT EXISTS natoper (\n" + "  id int(11) NOT NULL AUTO_INCREMENT,\n" + "  descricao varchar(60) DEFAULT NULL,\n" + "  cfopDentro varchar(5) DEFAULT NULL,\n" + "  cfopFora varchar(5) DEFAULT NULL,\n" + "  devolucao char(1) DEFAULT NULL,\n" + "  retorno char(1) DEFAULT NULL,\n" + "  consignado char(1) DEFAULT NULL,\n" + "  cstIPI char(2) DEFAULT '99',\n" + "  aliqIPI decimal(10,2) DEFAULT '0.00',\n" + "  cstPIS char(2) DEFAULT '99',\n" + "  aliqPIS decimal(10,2) DEFAULT '0.00',\n" + "  cstCOFINS char(2) DEFAULT '99',\n" + "  aliqCOFINS decimal(10,2) DEFAULT '0.00',\n" + "  codEnq char(3) DEFAULT '999',\n" + "  usuario int(11) DEFAULT NULL,\n" + "  dtCadastro datetime DEFAULT NULL,\n" + "  dtAtualizacao datetime DEFAULT NULL,\n" + "  PRIMARY KEY (id),\n" + "  KEY usuario (usuario),\n"
            + "  CONSTRAINT natoper_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" + ");");) {
      statement.execute();
    }

    // The seed rows set id explicitly, so INSERT IGNORE skips any row whose id is already present
    // instead of failing on a duplicate key. Every row sets usuario to 1, so that value must
    // satisfy the usuarios foreign key.
    try (PreparedStatement statement = context.getConnection().prepareStatement(
        "INSERT IGNORE INTO natoper (id, descricao, cfopDentro, cfopFora, devolucao, retorno, consignado, cstIPI, aliqIPI, cstPIS, aliqPIS, cstCOFINS, aliqCOFINS, codEnq, usuario, dtCadastro, dtAtualizacao) VALUES (1,'VENDA DE MERCADORIA','5.102','6.102','N','N','S','99',0.00,'99',0.00,'99',0.00,'999',1,'2018-01-16 12:07:28','2018-01-16 12:07:28'),(2,'VENDA DE MERCADORIA COM ST','5.405','6.403','N','N','S','99',0.00,'99',0.00,'99',0.00,'999',1,'2018-01-16 12:07:28','2018-01-16 12:07:28'),(3,'COMPRA PARA COMERCIALIZAÇÃO','1.102','2.102','N','N','S','99',0.00,'99',0.00,'99',0.00,'999',1,'2018-01-16 12:07:28','2018-01-16 12:07:28'),(4,'COMPRA SUBSTITUICAO','1.405','2.403','N','N','N','99',0.00,'99',0.00,'99',0.00,'999',1,'2019-06-26 18:19:19','2019-06-26 18:19:19');");) {
      statement.execute();
    }

    // The key (idEmpresa, tipoDoc, numero, parcela, serie) leaves out idFormaPag, so each
    // instalment of a document allows only one row here.
    try (PreparedStatement statement = context.getConnection().prepareStatement(
        "CREATE TABLE IF NOT EXISTS pagamentos (\n" + "  idEmpresa int(11) NOT NULL,\n" + "  tipoDoc int(11) NOT NULL,\n" + "  numero int(11) NOT NULL,\n" + "  parcela int(11) NOT NULL,\n" + "  idFormaPag int(11) NOT NULL,\n" + "  nomeFormaPag varchar(20) DEFAULT NULL,\n" + "  serie varchar(3) NOT NULL,\n" + "  tipo varchar(15) DEFAULT NULL,\n" + "  valor decimal(10,2) DEFAULT NULL,\n" + "  dataEmissao date DEFAULT NULL,\n" + "  dataLanc date DEFAULT NULL,\n" + "  barras varchar(21) DEFAULT NULL,\n" + "  nossoNumero varchar(20) DEFAULT NULL,\n" + "  usuario int(11) DEFAULT NULL,\n" + "  dtCadastro datetime DEFAULT NULL,\n" + "  dtAtualizacao datetime DEFAULT NULL,\n" + "  PRIMARY KEY (idEmpresa,tipoDoc,numero,parcela,serie),\n" + "  KEY usuario (usuario),\n"
            + "  CONSTRAINT pagamentos_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,\n" + "  CONSTRAINT pagamentos_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" + ");");) {
      statement.execute();
    }

    // The pagfin key does include idFormaPag and tipo. For example, instalment 1 of document 10
    // paid with two payment forms gives two pagfin rows, where pagamentos would hold one. Its
    // first foreign key needs formapagamento to exist.
    try (PreparedStatement statement = context.getConnection().prepareStatement(
        "CREATE TABLE IF NOT EXISTS pagfin (\n" + "  idEmpresa int(11) NOT NULL,\n" + "  pgt int(11) NOT NULL,\n" + "  numero int(11) NOT NULL,\n" + "  parcela int(11) NOT NULL,\n" + "  idFormaPag int(11) NOT NULL,\n" + "  nomeFormaPag varchar(20) DEFAULT NULL,\n" + "  serie varchar(3) NOT NULL,\n" + "  tipo char(1) NOT NULL,\n" + "  valor decimal(10,2) DEFAULT NULL,\n" + "  dataLanc date DEFAULT NULL,\n" + "  usuario int(11) DEFAULT NULL,\n" + "  dtCadastro datetime DEFAULT NULL,\n" + "  dtAtualizacao datetime DEFAULT NULL,\n" + "  PRIMARY KEY (idEmpresa,pgt,tipo,numero,serie,parcela,idFormaPag),\n" + "  KEY idFormaPag (idFormaPag),\n" + "  KEY usuario (usuario),\n" + "  CONSTRAINT pagfin_ibfk_1 FOREIGN KEY (idFormaPag) REFERENCES formapagamento (id) ON UPDATE CASCADE,\n"
            + "  CONSTRAINT pagfin_ibfk_2 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,\n" + "  CONSTRAINT pagfin_ibfk_3 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" + ");");) {
      statement.execute();
    }
  }
}
