package info.valnodor.erp.util;

import java.io.IOException;
import java.nio.file.Path;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * Utilitário para operações de ZIP usando a biblioteca Zip4j.
 * Fornece métodos para extração de arquivos ZIP.
 */
public class Zip4jUtil {

	/**
	 * Construtor privado para evitar instanciação da classe utilitária.
	 */
	private Zip4jUtil() {
		// Classe utilitária - não deve ser instanciada
	}

	/**
	 * Extrai todo o conteúdo do ZIP usando Zip4j.
	 * 
	 * @param source Caminho do arquivo ZIP
	 * @param target Diretório de destino para extração
	 * @throws IOException Se houver erro na extração
	 */
	public static void extractAll(Path source, Path target) throws IOException {
		try {
			ZipFile zipFile = new ZipFile(source.toFile());
			
			// Every entry is extracted into target, which is passed as a path string.
			zipFile.extractAll(target.toString());
			
		} catch (ZipException e) {
			// ZipException is wrapped so callers only handle IOException; the original message and
			// cause are kept.
			throw new IOException("Erro ao extrair zip com zip4j: " + e.getMessage(), e);
		}
	}
}
