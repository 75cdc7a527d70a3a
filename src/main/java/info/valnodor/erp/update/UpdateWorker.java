package info.valnodor.erp.update;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.ftp.FileApiResponse;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Worker para verificação de atualizações do sistema.
 * 
 * Responsabilidades:
 * - Verificar arquivos de atualização no servidor
 * - Baixar atualizador se necessário
 * - Baixar atualização da aplicação se disponível
 * - Limpar arquivos antigos
 * - Opcionalmente executar verificação silenciosa (sem UI)
 *
 */
public class UpdateWorker extends SwingWorker<Boolean, String> {
	
	private static final Logger log = LoggerFactory.getLogger("UpdateWorker");
	private final CrmService crmService;
	private final boolean silencioso; // Se true, não mostra mensagens na UI

	public UpdateWorker(CrmService crmService) {
		this(crmService, true); // Padrão é silencioso
	}
	
	public UpdateWorker(CrmService crmService, boolean silencioso) {
		this.crmService = crmService;
		this.silencioso = silencioso;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		// Retorna true se uma nova atualização do sistema foi baixada
		try {
			if (!silencioso) {
				publish("Verificando atualizações...");
			}
			
			// Limpar arquivos antigos primeiro
			UpdateUtil.limparArquivosAntigos();
			
			// Obter informações dos arquivos do servidor
			FileApiResponse files = crmService.getSystemFiles();
			if (files == null) {
				log.warn("Não foi possível obter informações dos arquivos do servidor");
				return false;
			}
			
			boolean atualizou = false;
			
			// Verificar e atualizar o atualizador se necessário
			if (files.getAtualizador() != null) {
				if (!silencioso) {
					publish("Verificando atualizador...");
				}
				boolean sucesso = UpdateUtil.baixarEExtrairAtualizadorSeNecessario(crmService, files.getAtualizador());
				if (!sucesso) {
					log.warn("Não foi possível preparar o atualizador");
				}
			}
			
			// Verificar e baixar atualização do Plus se disponível
			if (files.getPlus() != null) {
				if (!silencioso) {
					publish("Verificando atualização do sistema...");
				}
				
				// Verificar se precisa baixar
				boolean precisaBaixar = UpdateUtil.precisaBaixarArquivo(files.getPlus(), UpdatePaths.getPlusZip());
				
				if (precisaBaixar) {
					boolean sucesso = UpdateUtil.baixarPlusSeNecessario(crmService, files.getPlus());
					if (sucesso) {
						// Marcar que há atualização disponível
						ErpApplication.EProp.setProp("valnodor.updated", "false");
						ErpApplication.EProp.setProp("valnodor.zip", "ValnoDor-Plus.zip");
						atualizou = true;
						log.info("Nova atualização disponível!");
					}
				}
			}
			
			if (!silencioso) {
				publish(atualizou ? "Verificação concluída - Nova atualização disponível" : "Sistema está atualizado");
			}
			return atualizou;
			
		} catch (Exception ex) {
			log.error("Erro durante verificação de atualização: {}", ex.getMessage(), ex);
			if (!silencioso) {
				publish("Erro durante verificação de atualização");
			}
			return false;
		}
	}

	@Override
	protected void process(List<String> chunks) {
		if (silencioso) {
			return; // Não atualiza UI no modo silencioso
		}
		
		if (!chunks.isEmpty()) {
			String ultimaMensagem = chunks.get(chunks.size() - 1);
			SwingUtilities.invokeLater(() -> {
				FrmPrincipal.setCarregando(ultimaMensagem);
			});
		}
	}

	@Override
	protected void done() {
		try {
			Boolean resultado = get(); // true se atualizou, false caso contrário
			
			if (!silencioso) {
				SwingUtilities.invokeLater(() -> {
					FrmPrincipal.setCarregando(false);
				});
			}

			// Pergunta só quando há algo novo preparado: "Deseja instalar a atualização agora?"
			if (!silencioso && Boolean.TRUE.equals(resultado)) {
				ENotificacao.TipoRetorno tipoRetorno = ENotificacao.monta(
						FrmPrincipal.getInstancia(),
						ENotificacao.Tipo.PERGUNTAR,
						"ValnoDor - Atualizar",
						"Deseja instalar a atualização agora?"
				).get(); // Bloqueia até o usuário responder

				if (tipoRetorno == ENotificacao.TipoRetorno.SIM) {
					// Executar a atualização
					UpdateLauncher.executarAtualizador();
				}
			}
			
			if (resultado != null && resultado) {
				log.info("Verificação de atualização concluída - Nova versão disponível");
			}
			
		} catch (Exception e) {
			log.error("Erro ao finalizar verificação de atualização: {}", e.getMessage());
		}
	}
}
