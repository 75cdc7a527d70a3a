/*
 * Creates four tables one after another through the connection Flyway supplies: equivalencia,
 * financeiro, formapagamento and gridequivalencia. Each CREATE TABLE IF NOT EXISTS is built in its
 * own StringBuilder, prepared, executed and closed by a try-with-resources block before the next
 * starts. If one statement throws, the exception leaves migrate and the later tables are not
 * created. financeiro and formapagamento reference usuarios, and financeiro also references
 * empresas, so those tables must already exist. equivalencia and gridequivalencia have no keys or
 * constraints.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_3__Base_equivalencia_e_financeiro extends BaseJavaMigration {
	
	@Override
	public void migrate(Context context) throws Exception {
		
		StringBuilder queryCreate = new StringBuilder();
		StringBuilder queryCreateFinanceiro = new StringBuilder();
		
		/* tabela para equivalencia de produtos */
		queryCreate.append("CREATE TABLE IF NOT EXISTS equivalencia (")
			.append("produto1 int(11) DEFAULT NULL,")
			.append("produto2 int(11) DEFAULT NULL")
			.append(");");
		
		// equivalencia has only two nullable product columns and no key, so the same pair, or its
		// reverse, can be stored more than once.
		PreparedStatement pstEquivalencia = context.getConnection().prepareStatement(queryCreate.toString());
		try (pstEquivalencia) {
			pstEquivalencia.execute();
		}
		
		/* tabela para controle financeiro */		
		queryCreateFinanceiro.append("CREATE TABLE IF NOT EXISTS financeiro (")
			.append("idEmpresa int(11) NOT NULL,")
			.append("tipoDoc int(11) NOT NULL,")
			.append("numero int(11) NOT NULL,")
			.append("serie varchar(3) NOT NULL,")
			.append("parcela int(11) NOT NULL,")
			.append("usuario int(11) DEFAULT NULL,")
			.append("dtCadastro datetime DEFAULT NULL,")
			.append("dtAtualizacao datetime DEFAULT NULL,")
			.append("dataEmissao date DEFAULT NULL,")
			.append("dataVencimento date DEFAULT NULL,")
			.append("dataPagamento date DEFAULT NULL,")
			.append("tipo char(1) NOT NULL,")
			.append("situacao char(1) DEFAULT NULL,")
			.append("idCliForn int(11) DEFAULT NULL,")
			.append("nomeCliForn varchar(60) DEFAULT NULL,")
			.append("vlrTitulo decimal(10,2) DEFAULT NULL,")
			.append("vlrAcrescimo decimal(10,2) DEFAULT NULL,")
			.append("vlrDesconto decimal(10,2) DEFAULT NULL,")
			.append("vlrTotal decimal(10,2) DEFAULT NULL,")
			.append("vlrPago decimal(10,2) DEFAULT NULL,")
			.append("vlrSaldo decimal(10,2) DEFAULT NULL,")
			.append("juros decimal(10,2) DEFAULT NULL,")
			.append("multa decimal(10,2) DEFAULT NULL,")
			.append("planoConta int(11) DEFAULT NULL,")
			.append("centroCusto int(11) DEFAULT NULL,")
			.append("idFormaPag int(11) DEFAULT NULL,")
			.append("nomeFormaPag varchar(20) DEFAULT NULL,")
			.append("idVen int(11) DEFAULT NULL,")
			.append("nomeVen varchar(60) DEFAULT NULL,")
			.append("barras varchar(21) DEFAULT NULL,")
			.append("nossoNumero varchar(20) DEFAULT NULL,")
			.append("PRIMARY KEY (idEmpresa,tipoDoc,numero,serie,parcela,tipo),")
			.append("KEY usuario (usuario),")
			.append("CONSTRAINT financeiro_ibfk_2 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,")
			.append("CONSTRAINT financeiro_ibfk_3 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
			.append(");");
		
		// financeiro's primary key adds parcela and tipo to the four columns that also key docs.
		// One document number and series can therefore hold one row per installment and per tipo,
		// e.g. installments 1, 2 and 3 with the same tipo. No foreign key links these rows to
		// docs, so the database does not check that the document exists.
		PreparedStatement pstFinanceiro = context.getConnection().prepareStatement(queryCreateFinanceiro.toString());
		try (pstFinanceiro) {
			pstFinanceiro.execute();
		}
		
        /* tabela formapagamento */
		StringBuilder queryCreateFormaPagamento = new StringBuilder();		
		// In formapagamento, tpLanc defaults to an empty string and intervalo to 0, so a row
		// inserted with only a nome still has non-NULL values in both.
		queryCreateFormaPagamento.append("CREATE TABLE IF NOT EXISTS formapagamento (")
			.append("id int(11) NOT NULL AUTO_INCREMENT,")
			.append("nome varchar(20) DEFAULT NULL,")
			.append("tpLanc varchar(15) DEFAULT '',")
			.append("tpPag varchar(2) DEFAULT NULL,")
			.append("intervalo int(11) DEFAULT '0',")
			.append("usuario int(11) DEFAULT NULL,")
			.append("dtCadastro datetime DEFAULT NULL,")
			.append("dtAtualizacao datetime DEFAULT NULL,")
			.append("PRIMARY KEY (id),")
			.append("KEY usuario (usuario),")
			.append("CONSTRAINT formapagamento_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
			.append(");");
		
		PreparedStatement pstFormaPagamento = context.getConnection().prepareStatement(queryCreateFormaPagamento.toString());
		try (pstFormaPagamento) {
			pstFormaPagamento.execute();
		}
        
        /* tabela gridequivalencia */
		StringBuilder queryCreateGridEquivalencia = new StringBuilder();		
		// Every gridequivalencia column, descricao and marca included, is a nullable int, and
		// there is no primary key, so rows are distinguished only by their values.
		queryCreateGridEquivalencia.append("CREATE TABLE IF NOT EXISTS gridequivalencia (")
			.append("codigo int(11) DEFAULT NULL,")
			.append("referencia int(11) DEFAULT NULL,")
			.append("descricao int(11) DEFAULT NULL,")
			.append("marca int(11) DEFAULT NULL,")
			.append("un int(11) DEFAULT NULL,")
			.append("estoque int(11) DEFAULT NULL,")
			.append("vlrCusto int(11) DEFAULT NULL,")
			.append("vlrVenda int(11) DEFAULT NULL")
			.append(");");
		
		// Each statement is closed by its own try block right after execute, so no prepared
		// statement stays open once migrate returns normally.
		PreparedStatement pstGridEquivalencia = context.getConnection().prepareStatement(queryCreateGridEquivalencia.toString());
		try (pstGridEquivalencia) {
			pstGridEquivalencia.execute();
		}
        
	}
}
