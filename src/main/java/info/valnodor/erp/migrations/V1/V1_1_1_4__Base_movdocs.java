/*
 * Creates the movdocs table, which stores per-product lines belonging to documents, in one Flyway
 * Java migration. The SQL is built in a StringBuilder, prepared on the Flyway connection, executed
 * once and closed. Foreign keys to empresas and usuarios mean both tables must exist before this
 * runs.
 */
package info.valnodor.erp.migrations.V1;

import java.sql.PreparedStatement;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_1_4__Base_movdocs extends BaseJavaMigration {
	
	@Override
	public void migrate(Context context) throws Exception {
	
		StringBuilder queryCreate = new StringBuilder();		
		// The key extends the document columns idEmpresa, tipoDoc, numero and serie with sequencia
		// and idProduto. A document can therefore list the same product on several lines, provided
		// each line has its own sequence number. Quantity and stock columns keep three decimals,
		// e.g. 1.250, while money columns keep two. servico defaults to 'N'. The separate
		// idProduto index supports lookups by product without the leading document columns. The
		// embedded newlines only lay out the SQL text.
		queryCreate.append("CREATE TABLE IF NOT EXISTS movdocs (\n")
			.append("idEmpresa int(11) NOT NULL,\n")
			.append("tipoDoc int(11) NOT NULL,\n")
			.append("numero int(11) NOT NULL,\n")
			.append("serie varchar(3) NOT NULL,\n")
			.append("unMed varchar(6) DEFAULT NULL,\n")
			.append("sequencia int(11) NOT NULL,\n")
			.append("idProduto int(11) NOT NULL,\n")
			.append("nomeProduto varchar(255) DEFAULT NULL,\n")
			.append("tipo char(1) DEFAULT NULL,\n")
			.append("quantidade decimal(10,3) DEFAULT NULL,\n")
			.append("estAnterior decimal(10,3) DEFAULT NULL,\n")
			.append("estAtual decimal(10,3) DEFAULT NULL,\n")
			.append("vlrUnitario decimal(10,2) DEFAULT NULL,\n")
			.append("vlrTrib decimal(10,2) DEFAULT NULL,\n")
			.append("vlrDesc decimal(10,2) DEFAULT NULL,\n")
			.append("vlrAcr decimal(10,2) DEFAULT NULL,\n")
			.append("vlrFrete decimal(10,2) DEFAULT '0.00',\n")
			.append("usuario int(11) DEFAULT NULL,\n")
			.append("dataMov date DEFAULT NULL,\n")
			.append("horaMov time DEFAULT NULL,\n")
			.append("movEstoque char(1) DEFAULT NULL,\n")
			.append("situacao tinyint(1) DEFAULT NULL,\n")
			.append("natOper int(11) DEFAULT NULL,\n")
			.append("sitTrib int(11) DEFAULT NULL,\n")
			.append("classFiscal int(11) DEFAULT NULL,\n")
			.append("servico char(1) DEFAULT 'N',\n")
			.append("idCliForn int(11) DEFAULT NULL,\n")
			.append("nomeCliForn varchar(60) DEFAULT NULL,\n")
			.append("idVendedor int(11) DEFAULT NULL,\n")
			.append("nomeVendedor varchar(50) DEFAULT NULL,\n")
			.append("idFuncionario int(11) DEFAULT NULL,\n")
			.append("nomeFuncionario varchar(50) DEFAULT NULL,\n")
			.append("PRIMARY KEY (idEmpresa,tipoDoc,numero,serie,sequencia,idProduto),\n")
			.append("KEY idProduto (idProduto),\n")
			.append("KEY usuario (usuario),\n")
			.append("CONSTRAINT movdocs_ibfk_1 FOREIGN KEY (idEmpresa) REFERENCES empresas (id) ON UPDATE CASCADE,\n")
			.append("CONSTRAINT movdocs_ibfk_3 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE\n")
			.append(");");
		
		// try-with-resources closes the statement once execute returns or throws.
		PreparedStatement pstMovDocs = context.getConnection().prepareStatement(queryCreate.toString());
		try (pstMovDocs) {
			pstMovDocs.execute();
		}
	}
}
