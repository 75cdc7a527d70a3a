/*
 * Creates the parametros, permissoes and pessoas tables through Flyway's Java migration API and
 * seeds default settings and screen rights for company 1. A single migrate call runs six SQL
 * statements in a fixed order on the connection Flyway supplies. Each table is created before its
 * seed rows are inserted. parametros and permissoes reference empresas and pessoas references
 * usuarios, so those two tables must already exist for the foreign keys to be accepted.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_7__Base_parametros_e_permissoes_e_pessoas extends BaseJavaMigration {
    /**
     * Each step opens its own PreparedStatement in try-with-resources, so the statement is closed
     * after it runs while the connection from the context stays open for the next step. Any
     * SQLException ends the method and leaves the later steps unrun. The SQL has no placeholders,
     * so nothing is bound before execute.
     */
    public void migrate(Context context) throws Exception {
    	// --------------------------------------------------
    	// Base parametros
    	// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS parametros (\n" + 
    			"  idEmpresa int(11) NOT NULL,\n" + 
    			"  idParametro varchar(100) NOT NULL,\n" + 
    			"  valor varchar(100) DEFAULT NULL,\n" + 
    			"  PRIMARY KEY (idEmpresa,idParametro),\n" + 
    			"  CONSTRAINT parametros_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id)\n" + 
    			");")) {
    		// IF NOT EXISTS makes this a no-op when parametros is already present, so an existing
    		// table keeps its old columns and is not reshaped to this definition. The composite
    		// key allows one value per parameter name per company.
    		stmt.execute();
    	}
    	// INSERT IGNORE skips rows whose (idEmpresa, idParametro) key already exists, so a rerun
    	// keeps values that were changed instead of failing on duplicates. Every value is text,
    	// even numbers and flags such as '5.00' or 'S'/'N'. Four backslashes in the Java source
    	// become two in the SQL literal, which MySQL reads as one, so 'C:\\\\SISTEMA' is stored as
    	// C:\SISTEMA. Settings come in id/name pairs, such as IDCENTROCUSTO '1' with
    	// NOMECENTROCUSTO 'CAIXA GERAL', and nothing in the schema keeps them consistent.
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"INSERT IGNORE INTO parametros VALUES (1,'FOPCSISTEMA-BACKUP-DIRETORIO','C:\\\\SISTEMA\\\\Backup'),(1,'FOPCSISTEMA-BACKUP-INSTANCIA','C:\\\\Program Files\\\\MySQL\\\\MySQL Server 5.7\\\\bin'),(1,'FOPCSISTEMA-BACKUP-NOME','Backup_Data')," + 
    			"(1,'FOPCSISTEMA-EMAIL-HOST','smtp.hostinger.com.br'),(1,'FOPCSISTEMA-EMAIL-PORTA','587'),(1,'FOPCSISTEMA-EMAIL-SENHA','SENHA_PLACEHOLDER'),(1,'FOPCSISTEMA-EMAIL-USUARIO','usuario@empresa.example'),(1,'FOPCSISTEMA-FINPAGAR-IDCENTROCUSTO','1'),(1,'FOPCSISTEMA-FINPAGAR-IDPLANOCONTA','4')," + 
    			"(1,'FOPCSISTEMA-FINPAGAR-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-FINPAGAR-NOMEPLANOCONTA','COMPRA MERCADORIA'),(1,'FOPCSISTEMA-FINRECEBER-ATUALIZAR','S'),(1,'FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA','1'),(1,'FOPCSISTEMA-FINRECEBER-DATA','2019-12-05'),(1,'FOPCSISTEMA-FINRECEBER-DIASMULTA','0'),(1,'FOPCSISTEMA-FINRECEBER-IDCENTROCUSTO','1')," + 
    			"(1,'FOPCSISTEMA-FINRECEBER-IDPLANOCONTA','1'),(1,'FOPCSISTEMA-FINRECEBER-JUROS','5.00'),(1,'FOPCSISTEMA-FINRECEBER-MULTA','2.00'),(1,'FOPCSISTEMA-FINRECEBER-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-FINRECEBER-NOMEPLANOCONTA','VENDA MERCADORIA')," + 
    			"(1,'FOPCSISTEMA-GERAL-BACKGROUND','Utilitarios\\wallpaper.jpg'),(1,'FOPCSISTEMA-GERAL-LOGO',''),(1,'FOPCSISTEMA-GERAL-RAMOATIVIDADE','Comércio'),(1,'FOPCSISTEMA-NFCe-BAIXAESTOQUE','N'),(1,'FOPCSISTEMA-NFCe-GERACAIXA','S')," + 
    			"(1,'FOPCSISTEMA-NFCe-IDCENTROCUSTO','1'),(1,'FOPCSISTEMA-NFCe-IDFORMAPAG','1'),(1,'FOPCSISTEMA-NFCe-IDPLANOCONTA','1'),(1,'FOPCSISTEMA-NFCe-IDVENDEDOR','1')," + 
    			"(1,'FOPCSISTEMA-NFCe-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-NFCe-NOMEFORMAPAG','DINHEIRO'),(1,'FOPCSISTEMA-NFCe-NOMEPLANOCONTA','VENDA MERCADORIA')," + 
    			"(1,'FOPCSISTEMA-NFCe-NOMEVENDEDOR','VENDEDOR PADRAO'),(1,'FOPCSISTEMA-NFCOMPRA-ATUALIZACUSTO','S'),(1,'FOPCSISTEMA-NFCOMPRA-BAIXAESTOQUE','S')," + 
    			"(1,'FOPCSISTEMA-NFCOMPRA-GERACAIXA','S'),(1,'FOPCSISTEMA-NFCOMPRA-VALIDACEAN','N'),(1,'FOPCSISTEMA-NFe-BAIXAESTOQUE','N'),(1,'FOPCSISTEMA-NFe-GERACAIXA','S')," + 
    			"(1,'FOPCSISTEMA-NFe-IDCENTROCUSTO','1'),(1,'FOPCSISTEMA-NFe-IDFORMAPAG','1'),(1,'FOPCSISTEMA-NFe-IDPLANOCONTA','1')," + 
    			"(1,'FOPCSISTEMA-NFe-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-NFe-NOMEFORMAPAG','DINHEIRO'),(1,'FOPCSISTEMA-NFe-NOMEPLANOCONTA','VENDA MERCADORIA')," +
    			"(1,'FOPCSISTEMA-OS-BAIXAESTOQUE','N'),(1,'FOPCSISTEMA-OS-GERACAIXA','S')," +
    			"(1,'FOPCSISTEMA-OS-IDCENTROCUSTO','1'),(1,'FOPCSISTEMA-OS-IDFORMAPAG','1'),(1,'FOPCSISTEMA-OS-IDFUNCIONARIO','1'),(1,'FOPCSISTEMA-OS-IDPLANOCONTA','1')," +
    			"(1,'FOPCSISTEMA-OS-LAYOUT','FrmOrdem3'),(1,'FOPCSISTEMA-OS-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-OS-NOMEFORMAPAG','DINHEIRO'),(1,'FOPCSISTEMA-OS-NOMEFUNCIONARIO','MECANICO X'),(1,'FOPCSISTEMA-OS-NOMEPLANOCONTA','VENDA MERCADORIA')," +
    			"(1,'FOPCSISTEMA-PDV-BAIXAESTOQUE','S'),(1,'FOPCSISTEMA-PDV-GERACAIXA','S')," +
    			"(1,'FOPCSISTEMA-PDV-IDCENTROCUSTO','1'),(1,'FOPCSISTEMA-PDV-IDFORMAPAG','1'),(1,'FOPCSISTEMA-PDV-IDPLANOCONTA','1'),(1,'FOPCSISTEMA-PDV-IDVENDEDOR','1')," +
    			"(1,'FOPCSISTEMA-PDV-LAYOUT','FrmPedido1'),(1,'FOPCSISTEMA-PDV-NOMECENTROCUSTO','CAIXA GERAL'),(1,'FOPCSISTEMA-PDV-NOMEFORMAPAG','DINHEIRO')," + 
    			"(1,'FOPCSISTEMA-PDV-NOMEPLANOCONTA','VENDA MERCADORIA'),(1,'FOPCSISTEMA-PDV-NOMEVENDEDOR','VENDEDOR PADRAO')," + 
    			"(1,'HARDWARE-ADDRESS',''),(1,'STATUS-EMPRESA','Ativo'),(1,'VERSAO-ATUAL','1.1.1');")) {
    		// The VALUES list names no columns, so it depends on the column order in the CREATE
    		// above. Every row is for company 1, so other companies get no defaults from this
    		// step.
    		stmt.execute();
    	}    	
    	// --------------------------------------------------
    	// Base permissoes
    	// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS permissoes (\n" + 
    			"  idEmpresa int(11) NOT NULL,\n" + 
    			"  idUsuario int(11) NOT NULL,\n" + 
    			"  tela varchar(100) NOT NULL,\n" + 
    			"  acesso tinyint(4) DEFAULT NULL,\n" + 
    			"  incluir tinyint(4) DEFAULT NULL,\n" + 
    			"  alterar tinyint(4) DEFAULT NULL,\n" + 
    			"  excluir tinyint(4) DEFAULT NULL,\n" + 
    			"  PRIMARY KEY (idEmpresa,idUsuario,tela),\n" + 
    			"  CONSTRAINT permissoes_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id)\n" + 
    			");")) {
    		// Each row holds four tinyint flags for one user on one screen. Only idEmpresa is tied
    		// to another table, so idUsuario is not checked against usuarios here.
    		stmt.execute();		
		}
    	// Both users get a row for the same set of screen names, with parent menus such as
    	// 'Cadastros' listed next to their 'Cadastros-...' children. User 1 has every flag set to
    	// 1. User 2 has mixed rights: (1,2,'Cadastros-Clientes',1,1,1,0) gives acesso, incluir and
    	// alterar but not excluir, and 'Cadastros-Categorias' is all zeros. As with parametros,
    	// IGNORE leaves existing rows with the same key untouched.
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"INSERT IGNORE INTO permissoes VALUES (1,1,'Cadastros',1,1,1,1),(1,1,'Cadastros-AjusteEstoque',1,1,1,1),(1,1,'Cadastros-Categorias',1,1,1,1)," + 
    			"(1,1,'Cadastros-Cidades',1,1,1,1),(1,1,'Cadastros-Clientes',1,1,1,1),(1,1,'Cadastros-Equipamentos',1,1,1,1),(1,1,'Cadastros-Equivalencia',1,1,1,1)," +
    			"(1,1,'Cadastros-FormasPag',1,1,1,1),(1,1,'Cadastros-Fornecedores',1,1,1,1),(1,1,'Cadastros-Funcionarios',1,1,1,1),(1,1,'Cadastros-Produtos',1,1,1,1)," + 
    			"(1,1,'Cadastros-Transportadoras',1,1,1,1),(1,1,'Cadastros-Tributacao',1,1,1,1),(1,1,'Cadastros-UnMed',1,1,1,1),(1,1,'Cadastros-Veiculos',1,1,1,1)," + 
    			"(1,1,'Cadastros-Vendedores',1,1,1,1),(1,1,'Caixa',1,1,1,1),(1,1,'Caixa-CentroCusto',1,1,1,1),(1,1,'Caixa-Historico',1,1,1,1),(1,1,'Caixa-Lancamentos',1,1,1,1)," + 
    			"(1,1,'Caixa-PlanoConta',1,1,1,1),(1,1,'Compras',1,1,1,1),(1,1,'Compras-Consulta',1,1,1,1),(1,1,'Compras-Emissao',1,1,1,1),(1,1,'Compras-GerarNFe',1,1,1,1)," +
    			"(1,1,'Financeiro',1,1,1,1),(1,1,'Financeiro-ContasPagar',1,1,1,1),(1,1,'Financeiro-ContasReceber',1,1,1,1)," + 
    			"(1,1,'Parametros',1,1,1,1),(1,1,'Parametros-AtualizarSistema',1,1,1,1),(1,1,'Parametros-Backup',1,1,1,1)," + 
    			"(1,1,'Parametros-BancoDeDados',1,1,1,1),(1,1,'Parametros-EditorSQL',1,1,1,1),(1,1,'Parametros-Empresas',1,1,1,1)," +
    			"(1,1,'Parametros-Etiquetas',1,1,1,1),(1,1,'Parametros-Exportador',1,1,1,1),(1,1,'Parametros-Opcoes',1,1,1,1),(1,1,'Parametros-Permissoes',1,1,1,1),(1,1,'Parametros-Usuarios',1,1,1,1)," + 
    			"(1,1,'Relatorios',1,1,1,1),(1,1,'Relatorios-Caixa',1,1,1,1),(1,1,'Relatorios-Compras',1,1,1,1),(1,1,'Relatorios-Financeiro',1,1,1,1),(1,1,'Relatorios-Gerencial',1,1,1,1)," + 
    			"(1,1,'Relatorios-Pessoas',1,1,1,1),(1,1,'Relatorios-Produtos',1,1,1,1),(1,1,'Relatorios-Vendas',1,1,1,1)," + 
    			"(1,1,'Vendas',1,1,1,1),(1,1,'Vendas-CTE',1,1,1,1),(1,1,'Vendas-NFCE',1,1,1,1),(1,1,'Vendas-NFE',1,1,1,1),(1,1,'Vendas-OrdemDeServico',1,1,1,1),(1,1,'Vendas-PedidoDeVenda',1,1,1,1)," + 
    			"(1,2,'Cadastros',1,0,0,0),(1,2,'Cadastros-AjusteEstoque',1,0,0,0),(1,2,'Cadastros-Categorias',0,0,0,0),(1,2,'Cadastros-Cidades',0,0,0,0)," + 
    			"(1,2,'Cadastros-Clientes',1,1,1,0),(1,2,'Cadastros-Equipamentos',0,0,0,0),(1,2,'Cadastros-Equivalencia',0,0,0,0),(1,2,'Cadastros-FormasPag',1,0,1,0)," + 
    			"(1,2,'Cadastros-Fornecedores',0,1,1,0),(1,2,'Cadastros-Funcionarios',0,1,1,0),(1,2,'Cadastros-Produtos',1,1,1,0),(1,2,'Cadastros-Transportadoras',1,1,1,1)," + 
    			"(1,2,'Cadastros-Tributacao',0,0,0,0),(1,2,'Cadastros-UnMed',0,0,0,0),(1,2,'Cadastros-Veiculos',1,1,1,1),(1,2,'Cadastros-Vendedores',0,1,1,0)," + 
    			"(1,2,'Caixa',0,0,0,0),(1,2,'Caixa-CentroCusto',0,0,0,0),(1,2,'Caixa-Historico',1,1,1,1),(1,2,'Caixa-Lancamentos',0,1,1,0),(1,2,'Caixa-PlanoConta',0,0,0,0)," + 
    			"(1,2,'Compras',0,0,0,0),(1,2,'Compras-Consulta',0,1,1,0),(1,2,'Compras-Emissao',1,1,1,1),(1,2,'Compras-GerarNFe',0,1,1,0),(1,2,'Financeiro',0,0,0,0)," + 
    			"(1,2,'Financeiro-ContasPagar',0,0,0,0),(1,2,'Financeiro-ContasReceber',0,0,0,0),(1,2,'Parametros',1,0,0,0),(1,2,'Parametros-AtualizarSistema',0,0,0,0)," + 
    			"(1,2,'Parametros-Backup',1,0,0,0),(1,2,'Parametros-BancoDeDados',0,0,0,0),(1,2,'Parametros-EditorSQL',1,0,0,0),(1,2,'Parametros-Empresas',1,0,1,0)," +
    			"(1,2,'Parametros-Etiquetas',0,0,0,0),(1,2,'Parametros-Exportador',1,0,0,0),(1,2,'Parametros-Opcoes',0,0,0,0),(1,2,'Parametros-Permissoes',0,0,0,0),(1,2,'Parametros-Usuarios',1,0,1,0)," + 
    			"(1,2,'Relatorios',1,0,0,0),(1,2,'Relatorios-Caixa',0,0,0,0),(1,2,'Relatorios-Compras',0,0,0,0),(1,2,'Relatorios-Financeiro',0,0,0,0),(1,2,'Relatorios-Gerencial',0,0,0,0)," + 
    			"(1,2,'Relatorios-Pessoas',1,0,0,0),(1,2,'Relatorios-Produtos',1,0,0,0),(1,2,'Relatorios-Vendas',1,0,0,0)," + 
    			"(1,2,'Vendas',1,0,0,0),(1,2,'Vendas-CTE',1,1,1,1),(1,2,'Vendas-NFCE',1,0,0,0),(1,2,'Vendas-NFE',0,0,0,0),(1,2,'Vendas-OrdemDeServico',0,0,0,0),(1,2,'Vendas-PedidoDeVenda',1,0,0,0);")) {
    		stmt.execute();
    	}    	
    	// --------------------------------------------------
    	// Base pessoas
    	// --------------------------------------------------
    	try (PreparedStatement stmt = context.getConnection().prepareStatement(
    			"CREATE TABLE IF NOT EXISTS pessoas (\n" + 
    			"  idEmpresa int(11) NOT NULL,\n" + 
    			"  tipoPessoa int(11) NOT NULL,\n" + 
    			"  id int(11) NOT NULL,\n" + 
    			"  nome varchar(60) NOT NULL,\n" + 
    			"  fantasia varchar(60) DEFAULT NULL,\n" + 
    			"  tipo char(1) DEFAULT NULL,\n" + 
    			"  cpfCnpj char(18) DEFAULT NULL,\n" + 
    			"  ie char(20) DEFAULT NULL,\n" + 
    			"  rgIm char(20) DEFAULT NULL,\n" + 
    			"  usuario int(11) DEFAULT NULL,\n" + 
    			"  dtCad datetime DEFAULT NULL,\n" + 
    			"  dtAtualizacao datetime DEFAULT NULL,\n" + 
    			"  dtNasc date DEFAULT NULL,\n" + 
    			"  telefone1 varchar(14) DEFAULT NULL,\n" + 
    			"  telefone2 varchar(14) DEFAULT NULL,\n" + 
    			"  contato varchar(50) DEFAULT NULL,\n" + 
    			"  email varchar(100) DEFAULT NULL,\n" + 
    			"  idCidade int(11) DEFAULT NULL,\n" + 
    			"  nomeCidade varchar(50) DEFAULT NULL,\n" + 
    			"  uf char(2) DEFAULT NULL,\n" + 
    			"  cep char(9) DEFAULT NULL,\n" + 
    			"  endereco varchar(50) DEFAULT NULL,\n" + 
    			"  numero varchar(10) DEFAULT NULL,\n" + 
    			"  bairro varchar(50) DEFAULT NULL,\n" + 
    			"  complemento varchar(50) DEFAULT NULL,\n" + 
    			"  vlrCredito decimal(10,2) DEFAULT '0.00',\n" +
    			"  placa varchar(7) DEFAULT '',\n" +
    			"  rntc varchar(20) DEFAULT '',\n" +
    			"  observacao text,\n" + 
    			"  PRIMARY KEY (idEmpresa,tipoPessoa,id),\n" + 
    			"  KEY usuario (usuario),\n" + 
    			"  CONSTRAINT pessoas_ibfk_2 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n" + 
    			");")) {
    		// pessoas has no AUTO_INCREMENT, so callers must supply id. The key (idEmpresa,
    		// tipoPessoa, id) allows the same id under a different tipoPessoa. cpfCnpj char(18)
    		// fits a formatted CNPJ such as 00.000.000/0000-00 (2+1+3+1+3+1+4+1+2), and cep
    		// char(9) fits 00000-000. The usuario key cascades id changes from usuarios. With no
    		// ON DELETE clause, a referenced user cannot be deleted.
    		stmt.execute();
    	}
    }
}
