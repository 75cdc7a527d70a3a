/*
 * Creates the classfiscal table and loads it from a semicolon-separated CSV resource, as a Flyway
 * Java migration that uses the connection Flyway passes in. The table is created first because
 * every insert targets it. The whole file is then read into memory and its header is dropped. Each
 * remaining line is split, trimmed and inserted as one row. The foreign key on usuario refers to
 * usuarios, so that table has to exist before this runs.
 */
package info.valnodor.erp.migrations.V1;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_6__Base_classfiscal_part_1 extends BaseJavaMigration {
	
	@Override
	public void migrate(Context context) throws Exception {
		
		StringBuilder queryCreate = new StringBuilder();
		
		queryCreate.append("CREATE TABLE IF NOT EXISTS classfiscal (\n")
			.append("id int(11) NOT NULL AUTO_INCREMENT,\n")
			.append("ncm varchar(8) DEFAULT NULL,\n")
			.append("descricao varchar(255) DEFAULT NULL,\n")
			.append("aliqNacional decimal(10,2) DEFAULT NULL,\n")
			.append("aliqImportada decimal(10,2) DEFAULT NULL,\n")
			.append("aliqEstadual decimal(10,2) DEFAULT NULL,\n")
			.append("aliqMunicipal decimal(10,2) DEFAULT NULL,\n")
			.append("usuario int(11) DEFAULT NULL,\n")
			.append("dtCadastro datetime DEFAULT NULL,\n")
			.append("dtAtualizacao datetime DEFAULT NULL,\n")
			.append("PRIMARY KEY (id),\n")
			.append("KEY usuario (usuario),\n")
			.append("CONSTRAINT classfiscal_ibfk_1 FOREIGN KEY (usuario) REFERENCES usuarios (id) ON UPDATE CASCADE")
			.append(");");
		
		/* criando a tabela classfiscal */
		PreparedStatement pstCreate = context.getConnection().prepareStatement(queryCreate.toString());
		try (pstCreate) {
			pstCreate.execute();
		}
		
		/* lendo o arquivo do classfiscal */
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The path is resolved from the classpath root by the thread's context class loader, so
		// the CSV has to be packaged under arquivos.
		InputStream resource = classLoader.getResourceAsStream("arquivos/BASE_CLASSFISCAL.csv");
		
		/* importando o arquivo para variavel */
		List<String> linhasArquivo;
		// ISO-8859-1 maps each byte to one character, so the file must be saved in that encoding
		// for accented descriptions to decode correctly.
		try (BufferedReader leitor = new BufferedReader(new InputStreamReader(resource, Charset.forName("ISO-8859-1")))) {
			// skip(1) drops the header row, and every later line becomes one insert attempt.
			linhasArquivo = leitor.lines().skip(1).collect(Collectors.toList());
		}
		
		/* inserindo no banco */
		for (String linha: linhasArquivo) {
			
			// Fields are split on semicolons and trimmed, so ' 7 ;12345678;ABC; 1.5 ;0;0;0' yields
			// id 7, ncm 12345678 and aliqNacional 1.5. A line needs at least seven fields or get()
			// throws.
			List<String> colunas = Stream.of(linha.split(";"))
				.map(StringUtils::trimToEmpty).collect(Collectors.toList());
			
			StringBuilder queryInsert = new StringBuilder();
			// INSERT IGNORE skips a row whose id already exists instead of failing. usuario is
			// fixed to 1, and both timestamps take the database's now().
			queryInsert.append("INSERT IGNORE INTO classfiscal (id, ncm, descricao, aliqNacional, aliqImportada, aliqEstadual, aliqMunicipal, usuario, dtCadastro, dtAtualizacao) ")
				.append("VALUES (?,?,?,?,?,?,?,1,now(),now());");
						
			/* inserindo os dados */
			PreparedStatement pstInsert = context.getConnection().prepareStatement(queryInsert.toString());
			try(pstInsert) {
				
				// Integer.valueOf on the id and Double.parseDouble on the four rates throw on
				// empty or non-numeric text, which aborts the migration. Rates must use a dot, as
				// in 1.5 rather than 1,5.
				pstInsert.setInt(1, Integer.valueOf(colunas.get(0)));
				pstInsert.setString(2, colunas.get(1));
				pstInsert.setString(3, colunas.get(2));
				
				pstInsert.setDouble(4, Double.parseDouble(colunas.get(3)));
				pstInsert.setDouble(5, Double.parseDouble(colunas.get(4)));
				pstInsert.setDouble(6, Double.parseDouble(colunas.get(5)));
				pstInsert.setDouble(7, Double.parseDouble(colunas.get(6)));	
				pstInsert.execute();
			}
		}
	}

}
