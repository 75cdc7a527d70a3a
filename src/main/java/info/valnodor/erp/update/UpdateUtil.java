package info.valnodor.erp.update;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.ftp.SystemFileInfo;
import info.valnodor.erp.util.ErpUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilitário para gerenciamento de atualizações do sistema.
 * 
 * Responsabilidades:
 * - Comparar arquivos locais com versões do servidor (por tamanho e data de modificação)
 * - Baixar atualizador quando necessário
 * - Baixar atualização da aplicação quando disponível
 * - Fornecer status das atualizações
 */
public class UpdateUtil {
	
	private static final Logger log = LoggerFactory.getLogger("UpdateUtil");
	
	/**
	 * Verifica se um arquivo local precisa ser atualizado comparando com informações do servidor.
	 * 
	 * @param serverInfo Informações do arquivo no servidor
	 * @param localFile Caminho do arquivo local
	 * @return true se o arquivo precisa ser baixado (não existe ou está desatualizado)
	 */
	public static boolean precisaBaixarArquivo(SystemFileInfo serverInfo, Path localFile) {
		if (serverInfo == null) {
			return false;
		}
		
		if (!Files.exists(localFile)) {
			return true;
		}
		
		try {
			BasicFileAttributes attrs = Files.readAttributes(localFile, BasicFileAttributes.class);
			long localSize = attrs.size();

	        // compare lastModified via converter (detecta s vs ms)
	        Instant localTime = attrs.lastModifiedTime().toInstant();
	        Instant serverTime = epochToInstant(serverInfo.getLastModified());
			if (serverTime == null) {
				return true;
			}

			return localSize != serverInfo.getSize() || !localTime.equals(serverTime);
		} catch (Exception e) {
			log.warn("Erro ao comparar arquivo local com servidor: {}", e.getMessage());
			return true;
		}
	}
	
	/**
	 * Baixa e extrai o atualizador do servidor.
	 * 
	 * @param crmService Serviço para download
	 * @param atualizadorInfo Informações do atualizador no servidor
	 * @return true se o atualizador foi baixado e extraído com sucesso
	 */
	public static boolean baixarEExtrairAtualizadorSeNecessario(CrmService crmService,SystemFileInfo atualizadorInfo) {
		try {
			// Criar diretórios necessários
			UpdatePaths.criarDiretorios();

			Path zipLocal = UpdatePaths.getAtualizadorZip();
			Path exeLocal = UpdatePaths.getAtualizadorExe();
			
			// decide se precisa baixar o ZIP (compara pelo servidor)
			boolean precisaBaixarZip = precisaBaixarArquivo(atualizadorInfo, zipLocal);

			if (precisaBaixarZip) {
				log.info("ZIP do atualizador desatualizado ou ausente. Baixando Atualizador.zip...");
				boolean sucesso = crmService.downloadAtualizador(true, UpdatePaths.getAtualizadorDir().toString());
				if (!sucesso) {
					log.error("Falha ao baixar Atualizador.zip");
					return false;
				}
				// baixou: ajustar lastModified do ZIP para o lastModified do servidor (em ms)
				if (Files.exists(zipLocal) && atualizadorInfo.getLastModified() > 0) {
					try {
						Files.setLastModifiedTime(zipLocal, FileTime.from(Instant.ofEpochMilli(atualizadorInfo.getLastModified())));
					} catch (Exception e) {
						log.warn("Não foi possível definir LastModified no ZIP: {}", e.getMessage());
					}
				}
			} else {
				log.debug("Atualizador.zip já está atualizado localmente");
			}

			// verificar se precisa extrair/(criar) o EXE a partir do ZIP
			if (Files.exists(zipLocal)) {

				// Decisão: extrair quando EXE não existe ou ZIP é mais recente que o EXE
				boolean precisaExtrair = false;
				if (!Files.exists(exeLocal)) {
					log.info("EXE do atualizador não existe. Será extraído do ZIP.");
					precisaExtrair = true;
				} else {
					try {
						BasicFileAttributes zipAttrs = Files.readAttributes(zipLocal, BasicFileAttributes.class);
						Instant zipTime = zipAttrs.lastModifiedTime().toInstant();
						BasicFileAttributes exeAttrs = Files.readAttributes(exeLocal, BasicFileAttributes.class);
						Instant exeTime = exeAttrs.lastModifiedTime().toInstant();
						if (zipTime.isAfter(exeTime)) {
							log.info("ZIP do atualizador tem timestamp mais recente que o EXE. Será re-extraído.");
							precisaExtrair = true;
						}
					} catch (Exception e) {
						log.warn("Não foi possível comparar timestamps para decidir extração do EXE: {}", e.getMessage());
						precisaExtrair = true; // em caso de dúvida, extrai para garantir integridade
					}
				}
				
				if (precisaExtrair) {
					try {
						// Limpar pasta Atualizador/ antes de extrair
						try {
							UpdatePaths.limparConteudoAtualizadorDir();
						} catch (Exception e) {
							log.warn("Falha ao limpar pasta do atualizador. Continuando com a extração. Erro: {}", e.getMessage());
						}
						
						ErpUtil.unZipFolder(zipLocal, UpdatePaths.getAtualizadorDir());
						log.info("Atualizador extraído com sucesso a partir de {}", zipLocal);

						// Ajusta LastModified do EXE para refletir o ZIP baixado (se disponível)
						if (Files.exists(exeLocal) && atualizadorInfo.getLastModified() > 0) {
							try {
								Files.setLastModifiedTime(exeLocal, FileTime.from(Instant.ofEpochMilli(atualizadorInfo.getLastModified())));
							} catch (Exception e) {
								log.warn("Não foi possível definir LastModified do EXE: {}", e.getMessage());
							}
						}
						return true;
					} catch (Exception e) {
						log.error("Erro ao extrair Atualizador.zip: {}", e.getMessage(), e);
						return false;
					}
				} else {
					log.debug("EXE do atualizador já está presente e atualizado em relação ao ZIP.");
					return true;
				}
			} else {
				log.error("Após tentativa de download, Atualizador.zip não foi encontrado em: {}", zipLocal);
				return false;
			}
		} catch (Exception ex) {
			log.error("Erro ao baixar/extrair atualizador: {}", ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
	 * Baixa o ValnoDor-Plus.zip se houver atualização disponível no servidor.
	 * 
	 * @param crmService Serviço para download
	 * @param plusInfo Informações do arquivo no servidor
	 * @return true se o download foi realizado
	 */
	public static boolean baixarPlusSeNecessario(CrmService crmService, SystemFileInfo plusInfo) {
		try {
			// Criar diretórios necessários
			UpdatePaths.criarDiretorios();
			
			Path zipLocal = UpdatePaths.getPlusZip();
			boolean precisaBaixar = precisaBaixarArquivo(plusInfo, zipLocal);
			
			if (precisaBaixar) {
				log.info("Baixando ValnoDor-Plus.zip...");
				boolean sucesso = crmService.downloadPlus(UpdatePaths.getAppRootDir().toString());
				
				if (sucesso) {
					// Ajustar lastModified do arquivo baixado para refletir a data do servidor
					if (Files.exists(zipLocal) && plusInfo.getLastModified() > 0) {
						Instant inst = epochToInstant(plusInfo.getLastModified());
						if (inst != null) {
							try {
								Files.setLastModifiedTime(zipLocal, FileTime.from(inst));
								log.debug("Arquivo {} lastModified set para {}", zipLocal, Files.getLastModifiedTime(zipLocal));
							} catch (Exception e) {
								log.warn("Falha ao aplicar lastModified em {}: {}", zipLocal, e.getMessage());
							}
						}
					}
					log.info("ValnoDor-Plus.zip baixado com sucesso");
					return true;
				} else {
					log.error("Falha ao baixar ValnoDor-Plus.zip");
					return false;
				}
			} else {
				log.debug("ValnoDor-Plus.zip já está atualizado");
				return false; // Já está atualizado, não houve download
			}
		} catch (Exception ex) {
			log.error("Erro ao baixar ValnoDor-Plus.zip: {}", ex.getMessage(), ex);
			return false;
		}
	}
	
	/**
	 * Remove arquivos antigos do atualizador do diretório da aplicação.
	 */
	public static void limparArquivosAntigos() {
		try {
			// Limpar arquivos .exe e .zip antigos
			Path appDir = Paths.get(System.getProperty("user.dir"));
			Files.deleteIfExists(appDir.resolve("Atualizador.exe"));
			Files.deleteIfExists(appDir.resolve("Atualizador.zip"));
			Files.deleteIfExists(appDir.resolve("Atualizador-2.0.exe"));
			Files.deleteIfExists(appDir.resolve("Atualizador-2.0.zip"));
		} catch (Exception ex) {
			log.warn("Erro ao limpar arquivos antigos: {}", ex.getMessage());
		}
	}

	/**
	 * Verifica se existe um arquivo de atualização ValnoDor-Plus.zip pendente de instalação.
	 * 
	 * @return true se existe atualização pendente
	 */
	public static boolean existeAtualizacaoPendente() {
		boolean isAtualizado = ErpApplication.EProp.prop().getBoolean("valnodor.updated", true);
		return !isAtualizado && Files.exists(UpdatePaths.getPlusZip());
	}

    private static Instant epochToInstant(long epoch) {
        if (epoch <= 0) return null;
        if (epoch < 1_000_000_000_000L) { // likely seconds
            return Instant.ofEpochSecond(epoch);
        } else { // likely milliseconds
            return Instant.ofEpochMilli(epoch);
        }
    }
}
