/*
 * Creates the recibos, servicos, sittrib, unidademedida and veiculos tables if they are absent,
 * and seeds sittrib and unidademedida with fixed rows. It runs as a Flyway Java migration whose
 * version comes from the class name. Each statement runs in its own try-with-resources block on
 * the connection Flyway supplies, so only the statement is closed, never the connection. Order
 * matters: a table must exist before its seed insert, and usuarios and empresas must exist before
 * the foreign keys that name them can be created. IF NOT EXISTS leaves existing tables as they
 * are, and INSERT IGNORE skips ids already present, so a repeat run passes over earlier work.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_9__Base_recibos_e_servicos_e_sittrib extends BaseJavaMigration {
    /**
     * Flyway calls migrate when this version is pending, and an exception thrown here marks the
     * migration as failed. MySQL commits each CREATE TABLE implicitly, so tables made before a
     * failure remain; the IF NOT EXISTS clauses let a retry pass over them.
     */
    @Override
    public void migrate(Context context) throws Exception {
        // recibos keeps idCliente and nomeCliente as plain columns with no foreign key. Only
        // usuario is constrained, and ON UPDATE CASCADE rewrites usuario here when the referenced
        // usuarios id changes. valor decimal(10,2) holds at most 99999999.99.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS recibos (\n" +
                "  id int(11) NOT NULL AUTO_INCREMENT,\n" +
                "  dtEmissao date DEFAULT NULL,\n" +
                "  valor decimal(10,2) DEFAULT NULL,\n" +
                "  idCliente int(11) DEFAULT NULL,\n" +
                "  nomeCliente varchar(60) DEFAULT NULL,\n" +
                "  referencia text,\n" +
                "  usuario int(11) DEFAULT NULL,\n" +
                "  dtCadastro datetime DEFAULT NULL,\n" +
                "  dtAtualizacao datetime DEFAULT NULL,\n" +
                "  PRIMARY KEY (id),\n" +
                "  KEY usuario (usuario),\n" +
                "  CONSTRAINT recibos_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" +
                ");");) {

            preparedStatement.execute();
        }
        // servicos is the only table here that references empresas as well as usuarios. nome is
        // NOT NULL, while every other data column may be null.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS servicos (\n" +
                "  idEmpresa int(11) DEFAULT NULL,\n" +
                "  id int(11) NOT NULL AUTO_INCREMENT,\n" +
                "  nome varchar(100) NOT NULL,\n" +
                "  valor decimal(10,2) DEFAULT NULL,\n" +
                "  tempo time DEFAULT NULL,\n" +
                "  observacao text,\n" +
                "  usuario int(11) DEFAULT NULL,\n" +
                "  dtCadastro datetime DEFAULT NULL,\n" +
                "  dtAtualizacao datetime DEFAULT NULL,\n" +
                "  PRIMARY KEY (id),\n" +
                "  KEY usuario (usuario),\n" +
                "  KEY idEmpresa (idEmpresa),\n" +
                "  CONSTRAINT servicos_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE,\n" +
                "  CONSTRAINT servicos_ibfk_2 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE\n" +
                ");");) {

            preparedStatement.execute();
        }
        // aliqReducao and aliqMVA keep four decimal places, against two for aliqICMS and aliqST,
        // e.g. 33.3333 versus 18.00. cst becomes an empty string rather than NULL when an insert
        // omits it.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS sittrib (\n" +
                "  id int(11) NOT NULL AUTO_INCREMENT,\n" +
                "  descricao varchar(60) DEFAULT NULL,\n" +
                "  aliqICMS decimal(10,2) DEFAULT NULL,\n" +
                "  aliqReducao decimal(10,4) DEFAULT NULL,\n" +
                "  aliqMVA decimal(10,4) DEFAULT NULL,\n" +
                "  aliqST decimal(10,2) DEFAULT NULL,\n" +
                "  csosn varchar(3) DEFAULT NULL,\n" +
                "  cst varchar(2) DEFAULT '',\n" +
                "  observacao text,\n" +
                "  usuario int(11) DEFAULT NULL,\n" +
                "  dtCadastro datetime DEFAULT NULL,\n" +
                "  dtAtualizacao datetime DEFAULT NULL,\n" +
                "  PRIMARY KEY (id),\n" +
                "  KEY usuario (usuario),\n" +
                "  CONSTRAINT sittrib_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" +
                ");");) {

            preparedStatement.execute();
        }
        // Inserts ids 1 to 8 explicitly instead of using AUTO_INCREMENT, so on a fresh table the
        // next generated id is 9. Every row names usuario 1, which the foreign key needs in
        // usuarios.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("INSERT IGNORE INTO sittrib (id, descricao, aliqICMS, aliqReducao, aliqMVA, aliqST, csosn, cst, observacao, usuario, dtCadastro, dtAtualizacao) VALUES (1,'TRIBUTADO PELO SIMPLES NACIONAL',0.00,0.0000,0.0000,0.00,'102','00','',1,'2018-01-16 12:07:28','2019-06-10 18:27:54'),(2,'ISENTA',0.00,0.0000,0.0000,0.00,'102','41','',1,'2018-01-16 12:07:28','2019-06-10 18:29:38'),(3,'ISENÇÃO ICMS SIMPLES NACIONAL PARA FAIXA DE RECEITA BRUTA',0.00,0.0000,0.0000,0.00,'103','00','',1,'2018-01-16 12:07:28','2019-06-10 18:28:05'),(4,'TRIBUTADA PELO SIMPLES NACIONAL COM PERMISSÃO DE CRÉDITO ST',0.00,0.0000,0.0000,0.00,'201','60','',1,'2018-01-16 12:07:28','2019-06-10 18:28:12'),(5,'TRIBUTADA PELO SIMPLES NACIONAL SEM PERMISSÃO DE CRÉDITO ST',0.00,0.0000,0.0000,0.00,'202','60','',1,'2018-01-16 12:07:28','2019-06-10 18:28:19'),(6,'ISENÇÃO DO ICMS NO SIMPLES NACIONAL COM RECEITA BRUTA E ST',0.00,0.0000,0.0000,0.00,'203','00','',1,'2018-01-16 12:07:28','2019-06-10 18:28:24'),(7,'IMUNE',0.00,0.0000,0.0000,0.00,'300','30','',1,'2018-01-16 12:07:28','2019-06-10 18:28:58'),(8,'ICMS COBRADO ANTERIORMENTE POR ST OU ANTECIPAÇÃO',0.00,0.0000,0.0000,0.00,'500','60','',1,'2018-01-16 12:07:28','2019-06-10 18:28:36');");) {

            preparedStatement.execute();
        }
        // nome is required, and unMed allows up to six characters, e.g. 'UN' or 'KG' from the seed
        // below.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS unidademedida (\n" +
                "  id int(11) NOT NULL AUTO_INCREMENT,\n" +
                "  nome varchar(20) NOT NULL,\n" +
                "  unMed varchar(6) DEFAULT NULL,\n" +
                "  usuario int(11) DEFAULT NULL,\n" +
                "  dtCadastro datetime DEFAULT NULL,\n" +
                "  dtAtualizacao datetime DEFAULT NULL,\n" +
                "  PRIMARY KEY (id),\n" +
                "  KEY usuario (usuario),\n" +
                "  CONSTRAINT unidademedida_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" +
                ");");) {

            preparedStatement.execute();
        }
        // Seeds five units with ids 1 to 5 and usuario 1. As with sittrib, ids that already exist
        // are skipped, not overwritten.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("INSERT IGNORE INTO unidademedida (id, nome, unMed, usuario, dtCadastro, dtAtualizacao) VALUES (1,'UNIDADE','UN',1,'2018-01-16 12:07:28','2018-01-16 12:07:28'),(2,'PECA','PC',1,'2018-01-16 12:19:02','2018-01-16 12:19:02'),(3,'KILO','KG',1,'2018-01-16 12:19:09','2018-01-16 12:19:09'),(4,'LITRO','LT',1,'2018-01-16 12:19:18','2018-01-16 12:19:18'),(5,'METRO','MT',1,'2018-01-16 12:19:27','2018-01-16 12:19:27');");) {

            preparedStatement.execute();
        }

        // veiculos has no foreign keys and no index besides the primary key, so it needs no other
        // table to exist. Its sitTrib, natOper, classFiscal and cliente columns are unchecked
        // integers, and cliente defaults to 0 rather than NULL.
        try (PreparedStatement preparedStatement = context.getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS veiculos (\n" +
                "  id int(11) NOT NULL AUTO_INCREMENT,\n" +
                "  marca varchar(60) DEFAULT NULL,\n" +
                "  modelo varchar(60) DEFAULT NULL,\n" +
                "  placa varchar(8) DEFAULT NULL,\n" +
                "  anoFab year(4) DEFAULT NULL,\n" +
                "  anoMod year(4) DEFAULT NULL,\n" +
                "  cor varchar(20) DEFAULT NULL,\n" +
                "  chassi varchar(60) DEFAULT NULL,\n" +
                "  renavan varchar(60) DEFAULT NULL,\n" +
                "  km varchar(60) DEFAULT NULL,\n" +
                "  opcionais varchar(100) DEFAULT NULL,\n" +
                "  situacao varchar(10) DEFAULT NULL,\n" +
                "  vlrCusto decimal(10,2) DEFAULT NULL,\n" +
                "  vlrCotacao decimal(10,2) DEFAULT NULL,\n" +
                "  vlrMargem decimal(10,2) DEFAULT NULL,\n" +
                "  vlrVenda decimal(10,2) DEFAULT NULL,\n" +
                "  natOper int(11) DEFAULT NULL,\n" +
                "  sitTrib int(11) DEFAULT NULL,\n" +
                "  classFiscal int(11) DEFAULT NULL,\n" +
                "  observacao text,\n" +
                "  cliente int(11) DEFAULT '0',\n" +
                "  usuarioC int(11) DEFAULT NULL,\n" +
                "  dataC datetime DEFAULT NULL,\n" +
                "  usuarioA int(11) DEFAULT NULL,\n" +
                "  dataA datetime DEFAULT NULL,\n" +
                "  PRIMARY KEY (id)\n" +
                ");");) {

            preparedStatement.execute();
        }
    }
}
