package info.valnodor.erp.update;

import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.util.ErpUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gerenciador de atualizações do sistema.
 * 
 * Responsabilidades:
 * - Executar o Atualizador.exe com parâmetros adequados
 * - Gerenciar o ciclo de vida do processo de atualização
 * - Encerrar a aplicação principal durante o update
 */
public class UpdateLauncher {

	private static final Logger log = LoggerFactory.getLogger("UpdateLauncher");

	/**
	 * Executa o atualizador com os parâmetros necessários.
	 * 
	 * @param appPath Caminho da aplicação principal (onde está o .exe)
	 * @throws IOException Se o atualizador não for encontrado
	 */
	public static void executarAtualizador(String appPath) throws IOException {
		Path exeAtualizador = UpdatePaths.getAtualizadorExe();

		// Verifica se o atualizador existe
		if (!Files.exists(exeAtualizador)) {
			throw new IOException("Atualizador não encontrado: " + exeAtualizador);
		}

		// Monta o comando com os parâmetros
		String command = String.format("\"%s\" --path=\"%s\" --restart=true",
				exeAtualizador.toAbsolutePath(), appPath);

		log.info("Executando atualizador: {}", command);

		try {
			// Executa o atualizador
			Runtime.getRuntime().exec(command);

			log.info("Atualizador iniciado com sucesso. Encerrando aplicação...");

			// Encerra a aplicação principal
			System.exit(0);

		} catch (Exception e) {
			log.error("Erro ao executar atualizador: {}", e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * Executa o atualizador usando o diretório atual como path da aplicação.
	 * 
	 * @throws IOException Se o atualizador não for encontrado
	 */
	public static void executarAtualizador() throws IOException {
		String appPath = System.getProperty("user.dir");
		executarAtualizador(appPath);
	}

	/**
	 * Verifica se o atualizador está disponível.
	 * 
	 * @return true se o atualizador existe
	 */
	public static boolean atualizadorDisponivel() {
		return Files.exists(UpdatePaths.getAtualizadorExe());
	}

	/**
	 * Verifica todas as condições para permitir atualização:
	 * - Existe arquivo ValnoDor-Plus.zip para atualizar
	 * - Atualizador está disponível
	 * 
	 * @return true se pode atualizar
	 */
	public static boolean podeAtualizar() {
		return UpdateUtil.existeAtualizacaoPendente() && atualizadorDisponivel();
	}

	public static boolean prepararAtualizador(CrmService crmService) {
		try {
			if (atualizadorDisponivel()) {
				return true;
			}

			UpdatePaths.criarDiretorios();
			boolean sucesso = crmService.downloadAtualizador(true, UpdatePaths.getAtualizadorDir().toString());
			if (!sucesso) {
				return false;
			}

			Path zipPath = UpdatePaths.getAtualizadorZip();
			if (!Files.exists(zipPath)) {
				return false;
			}

			ErpUtil.unZipFolder(zipPath, UpdatePaths.getAtualizadorDir());
			Files.deleteIfExists(zipPath);

			return Files.exists(UpdatePaths.getAtualizadorExe());

		} catch (Exception e) {
			log.error("Erro ao preparar atualizador: {}", e.getMessage(), e);
			return false;
		}
	}
}
