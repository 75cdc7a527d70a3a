/*
 * Reloads the cidades table from the arquivos/BASE_CIDADES.csv resource. The table is created if
 * it is missing and then emptied. Each data line is then split on ';' and trimmed, and its first
 * five fields become id, nome, cep, codIbge and uf, with usuario set to 1 and both timestamps set
 * to now().
 */
package info.valnodor.erp.migrations.V1;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V1_1_0_4__Base_cidades extends BaseJavaMigration {
	@Override
	public void migrate(Context context) throws Exception {
		String queryCreate = "CREATE TABLE IF NOT EXISTS cidades (\n" + 
				"  `id` int(11) NOT NULL AUTO_INCREMENT,\n" + 
				"  `nome` varchar(50) NOT NULL,\n" + 
				"  `cep` char(9) DEFAULT NULL,\n" + 
				"  `codIbge` char(7) DEFAULT NULL,\n" + 
				"  `uf` char(2) DEFAULT NULL,\n" + 
				"  `usuario` int(11) DEFAULT NULL,\n" + 
				"  `dtCadastro` datetime DEFAULT NULL,\n" + 
				"  `dtAtualizacao` datetime DEFAULT NULL,\n" + 
				"  PRIMARY KEY (`id`),\n" + 
				"  UNIQUE KEY `codIbge` (`codIbge`),\n" + 
				"  KEY `usuario` (`usuario`),\n" + 
				"  CONSTRAINT `cidades_ibfk_1` FOREIGN KEY (`usuario`) REFERENCES `usuarios` (`id`) ON UPDATE CASCADE\n" + 
				") ENGINE=InnoDB AUTO_INCREMENT=11226 DEFAULT CHARSET=utf8;";
		try (final PreparedStatement statement = context.getConnection().prepareStatement(queryCreate);) {
			statement.execute();
		}
		// Removing every row first makes the table match the CSV exactly, so cities added before
		// this migration are dropped, not merged.
		String queryDelete = "DELETE FROM cidades;";
		try (final PreparedStatement statement = context.getConnection().prepareStatement(queryDelete);) {
			statement.execute();
		}
		// Lê o CSV de cidades do classpath, ignorando a linha de cabeçalho
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		List<String> linhasArquivo;
		// ISO-8859-1 decoding requires the file to be saved in that encoding for accented names to
		// load correctly. getResourceAsStream returns null for a missing resource, so
		// InputStreamReader throws and the migration fails.
		try (BufferedReader leitor = new BufferedReader(new InputStreamReader(loader.getResourceAsStream("arquivos/BASE_CIDADES.csv"), Charset.forName("ISO-8859-1")))) {
			linhasArquivo = leitor.lines()
				   .skip(1).collect(Collectors.toList());
		}
		for (String linha : linhasArquivo) {
			// split drops trailing empty strings, so a line such as "5;X;;;" yields only two
			// columns and colunas.get(4) throws IndexOutOfBoundsException. A blank line yields
			// [""], which Integer.valueOf rejects.
			final List<String> colunas = Stream.of(linha.split(";")).map(StringUtils::trimToEmpty).collect(Collectors.toList());
			StringBuilder queryInsert = new StringBuilder();
			// Empty fields are stored as '' rather than NULL, so under the UNIQUE codIbge key only
			// the first line with an empty codIbge is kept. INSERT IGNORE skips later ones, and
			// also a repeated id.
			queryInsert.append("INSERT IGNORE INTO cidades (id, nome, cep, codIbge, uf, usuario, dtCadastro, dtAtualizacao) ")
					   .append("VALUES (?,?,?,?,?,1,now(),now());");
			try (final PreparedStatement pst = context.getConnection().prepareStatement(queryInsert.toString())) {
				pst.setInt(1, Integer.valueOf(colunas.get(0)));
				pst.setString(2, colunas.get(1));
				pst.setString(3, colunas.get(2));
				pst.setString(4, colunas.get(3));
				pst.setString(5, colunas.get(4));
				pst.execute();
			}
		}
	}
}
