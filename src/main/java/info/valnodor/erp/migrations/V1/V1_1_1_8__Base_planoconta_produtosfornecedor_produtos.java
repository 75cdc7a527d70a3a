/*
 * Creates the planoconta, produto_fornecedor and produtos tables in that order and seeds no rows.
 * planoconta references empresas and usuarios, and produto_fornecedor references usuarios, so
 * those tables must already exist. No constraint links produto_fornecedor to produtos, so produtos
 * can be created last.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_8__Base_planoconta_produtosfornecedor_produtos extends BaseJavaMigration {
	/**
	 * As in V1_1_1_7, each statement is closed by try-with-resources, a failure stops the later
	 * creates, and IF NOT EXISTS leaves an existing table unchanged.
	 */
	public void migrate(Context context) throws Exception {
		// --------------------------------------------------
		// Base planoconta
		// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS planoconta (\n" + 
    			"  id int(11) NOT NULL AUTO_INCREMENT,\n" + 
    			"  idEmpresa int(11) DEFAULT NULL,\n" + 
    			"  tipo char(1) DEFAULT NULL,\n" + 
    			"  descricao varchar(50) DEFAULT NULL,\n" + 
    			"  usuario int(11) DEFAULT NULL,\n" + 
    			"  dtCadastro datetime DEFAULT NULL,\n" + 
    			"  dtAtualizacao datetime DEFAULT NULL,\n" + 
    			"  PRIMARY KEY (id),\n" + 
    			"  KEY idEmpresa (idEmpresa),\n" + 
    			"  KEY usuario (usuario),\n" + 
    			"  CONSTRAINT planoconta_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,\n" + 
    			"  CONSTRAINT planoconta_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" + 
    			");")) {
    		// planoconta ids come from AUTO_INCREMENT. Both keys cascade id changes into idEmpresa
    		// and usuario. idEmpresa is nullable, so a row may belong to no company.
    		stmt.execute();
    	}
    	// --------------------------------------------------
		// Base produtos fornecedor
		// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS produto_fornecedor (\n" + 
    			"  idProduto int(11) DEFAULT NULL,\n" + 
    			"  idFornecedor int(11) DEFAULT NULL,\n" + 
    			"  nomeFornecedor varchar(60) DEFAULT NULL,\n" + 
    			"  referencia varchar(20) DEFAULT NULL,\n" + 
    			"  barras varchar(14) DEFAULT NULL,\n" + 
    			"  valor decimal(10,2) DEFAULT NULL,\n" + 
    			"  dtultcomp date DEFAULT NULL,\n" + 
    			"  usuario int(11) DEFAULT NULL,\n" + 
    			"  dtCadastro datetime DEFAULT NULL,\n" + 
    			"  dtAtualizacao datetime DEFAULT NULL,\n" + 
    			"  KEY usuario (usuario),\n" + 
    			"  CONSTRAINT produto_fornecedor_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" +
    			");")) {
    		// produto_fornecedor has no primary or unique key, so the same product and supplier
    		// pair can be stored more than once. idProduto and idFornecedor are nullable and carry
    		// no foreign key.
    		stmt.execute();
    	}
    	// --------------------------------------------------
		// Base produtos
		// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS produtos (\n" + 
    			"  id int(11) NOT NULL AUTO_INCREMENT,\n" + 
    			"  codBarras varchar(14) DEFAULT NULL,\n" + 
    			"  referencia varchar(50) DEFAULT NULL,\n" + 
    			"  marca varchar(50) DEFAULT NULL,\n" + 
    			"  nome varchar(255) DEFAULT NULL,\n" + 
    			"  usuario int(11) DEFAULT NULL,\n" + 
    			"  dtCadastro datetime DEFAULT NULL,\n" + 
    			"  dtAtualizacao datetime DEFAULT NULL,\n" + 
    			"  estoqueAtual decimal(10,3) DEFAULT NULL,\n" + 
    			"  estoqueMin decimal(10,3) DEFAULT NULL,\n" + 
    			"  vlrCusto decimal(10,2) DEFAULT NULL,\n" + 
    			"  vlrCustoAdc decimal(10,2) DEFAULT NULL,\n" + 
    			"  vlrMargem decimal(10,2) DEFAULT NULL,\n" + 
    			"  vlrVenda decimal(10,2) DEFAULT NULL,\n" + 
    			"  idCategoria int(11) DEFAULT NULL,\n" + 
    			"  unMed varchar(6) DEFAULT NULL,\n" + 
    			"  local varchar(20) DEFAULT NULL,\n" + 
    			"  natOper int(11) DEFAULT NULL,\n" + 
    			"  sitTrib int(11) DEFAULT NULL,\n" + 
    			"  classFiscal int(11) DEFAULT NULL,\n" + 
    			"  inativo char(1) DEFAULT 'N',\n" + 
    			"  servico char(1) DEFAULT 'N',\n" + 
    			"  promocaoini date DEFAULT NULL,\n" + 
    			"  promocaofim date DEFAULT NULL,\n" + 
    			"  promocaovlr decimal(10,2) DEFAULT '0.00',\n" + 
    			"  diasValidade int(11) DEFAULT '0',\n" + 
    			"  observacao text,\n" + 
    			"  PRIMARY KEY (id),\n" + 
    			"  KEY usuario (usuario)\n" +
    			");")) {
	    		// produtos indexes usuario but, unlike the other two tables, has no foreign key on
	    		// it. decimal(10,3) stock holds up to 9999999.999 and decimal(10,2) money up to
	    		// 99999999.99. inativo and servico default to 'N'.
	    		stmt.execute();
    	}
    }
}
