/*
 * Runs a payment terminal transaction through the CliSiTef interactive protocol from a Swing
 * window. iniciaConfiguracao reads per-user properties and configures the library once, guarded by
 * the static INICIALIZADO flag. inicializaTef opens a TefComunicacao dialog and runs the first
 * blocking call on a worker thread with a timeout. It then loops over the returned steps, showing
 * messages, menus, prompts and QR codes and writing answers back through the shared library
 * instance, while storing receipts and identifiers on the Pagamento. finalizaTransacaoTef confirms
 * or undoes the transaction against a fiscal document number built from the payment's emission
 * date and time.
 */
package info.valnodor.erp.service.dfe;

import br.com.softwareexpress.sitef.JCliSiTefI;
import br.com.swconsultoria.clisitef.dom.RetornoSitef;
import br.com.swconsultoria.clisitef.enums.Funcoes;
import br.com.swconsultoria.clisitef.enums.TipoRetorno;
import br.com.swconsultoria.clisitef.exception.TefException;
import br.com.swconsultoria.clisitef.tef.ConfiguracoesTef;
import br.com.swconsultoria.clisitef.tef.TransacaoTef;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.Mensagem;
import info.valnodor.erp.components.PegarInformacao;
import info.valnodor.erp.components.SelecionarInformacao;
import info.valnodor.erp.components.TefComunicacao;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TefService {

	private static final Logger log = LoggerFactory.getLogger("TefService");
	/**
	 * Static and never reset once a configuration succeeds. Configuration then runs once per
	 * JVM, so a later user or changed properties are not applied until restart.
	 */
	private static boolean INICIALIZADO = false;

	// Configura o TEF com os parâmetros do usuário atual (apenas uma vez)
	public static void iniciaConfiguracao() throws TefException {
		// Every setting is keyed by the current user's id. For example, user id 7 reads
		// "valnodor.usuario.7.codigoLoja", and with no property the terminal defaults to
		// "SE000007" through the %06d padding.
		Usuario usuario = FrmPrincipal.getUsuarioAtual();
		String codigoLoja = ErpApplication.EProp.prop().getString("valnodor.usuario." + usuario.getId() + ".codigoLoja", "00000000");
		String enderecoSiTef = ErpApplication.EProp.prop().getString("valnodor.usuario." + usuario.getId() + ".enderecoSitef", "localhost");
		String numeroTerminal = ErpApplication.EProp.prop().getString("valnodor.usuario." + usuario.getId() + ".numeroTerminal", "SE" + String.format("%06d", usuario.getId()));
		String pinpad = ErpApplication.EProp.prop().getString("valnodor.usuario." + usuario.getId() + ".pinpad", "AUTO_USB");

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("PortaPinPad", pinpad);
		// The company's CPF/CNPJ is reduced to digits only, so "12.345.678/0001-90" becomes
		// "12345678000190".
		mapParams.put("ParmsClient", "1=" + FrmPrincipal.getEmpresaAtual().getCpfCnpj().replaceAll("\\D", "") + ";2=11574840000184");

		// Each entry becomes "[key=value]" and the entries are joined by ";". HashMap does not fix
		// iteration order, so the two bracketed parts may come out in either order.
		String params = mapParams.entrySet().stream().map(entry -> "[" + entry.getKey() + "=" + entry.getValue() + "]").collect(Collectors.joining(";"));

		// INICIALIZA TEF
		if (!INICIALIZADO) {
			log.info("# ----- Configuração TEF ----------------------");
			log.info("# Codigo Loja    : " + codigoLoja);
			log.info("# Endereco SiTef : " + enderecoSiTef);
			log.info("# Terminal       : " + numeroTerminal);
			log.info("# PinPad         : " + pinpad);
			log.info("# Params         : " + params);
			log.info("# ---------------------------------------------");

			// The values above are read on every call but only used on the first one.
			ConfiguracoesTef.configuraTef(codigoLoja, enderecoSiTef, numeroTerminal, params);
			// The flag is set only after configuraTef returns. If it throws TefException the flag
			// stays false, so the next call tries again.
			INICIALIZADO = true;
		}
	}

	/**
	 * Without a worker, closing the dialog asks nothing and the loop never checks for cancellation
	 * by the worker.
	 */
	public static void inicializaTef(Window tela, Pagamento pagamento, final Funcoes modalidade) {
		inicializaTef(tela, pagamento, modalidade, null);
	}

	/**
	 * Blocks the calling thread until the whole interactive transaction ends. Every outcome
	 * (success, timeout, interruption or error) disposes the dialog, and the finally block undoes
	 * the transaction whenever the payment is not marked as a TEF transaction.
	 */
	public static void inicializaTef(Window tela, Pagamento pagamento, final Funcoes modalidade, SwingWorker<?, ?> worker) {
		// Tela exebição TEF
		TefComunicacao tefComunicacao = TefComunicacao.monta(tela);
		// The dialog is shown before any work starts, so it can display the steps and offer cancel
		// and close actions throughout.
		tefComunicacao.setVisible(true);

		// The random id only ties together the log lines of one operation.
		String opId = UUID.randomUUID().toString();

		String titulo = "";
		String resposta = "";
		// A one-element array lets the lambdas and the loop share a mutable flag. The flag is only
		// acted on at MSG_RODAPE and AGUARDAR steps, which send navigation -1 and then clear it.
		boolean[] cancela = { false };

		tefComunicacao.setCancelar(() -> cancela[0] = true);
		// Closing only asks for confirmation while the worker is still running. After
		// worker.cancel(true), the next loop iteration sees the cancellation and throws "Operação
		// cancelada pelo operador.".
		tefComunicacao.setEncerrar(() -> {
			if (worker != null && !worker.isCancelled() && !worker.isDone()) {
				ENotificacao.TipoRetorno retorno = ENotificacao.monta(tefComunicacao, ENotificacao.Tipo.PERGUNTAR_ALERTA, "TEF - Encerrar", "Deseja realmente encerrar o processo?").get();
				if (ENotificacao.TipoRetorno.SIM.equals(retorno)) {
					worker.cancel(true);
				}
			}
		});

		log.info("Inicializa TEF interativo - inicio | opId={} | pagamentoHash={} | thread={} | modalidade={} | valor={}", opId, (pagamento != null ? pagamento.hashCode() : null), Thread.currentThread().getName(), modalidade, (pagamento != null ? pagamento.getValor() : null));

		// Executor para a chamada bloqueante
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// Only the configuration and the first interactive call run on the executor thread, so
		// they can be bounded by the timeout. Every later continuaTefInterativo call runs on the
		// calling thread with no time limit. The fiscal document is the 8-digit date followed by
		// the 6-digit time, which is the same 14 characters that finalizaTransacaoTef builds.
		Future<RetornoSitef> futureRetornoSitef = executor.submit(() -> {
			iniciaConfiguracao();
			String paramAdic = ErpApplication.EProp.prop().getString("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".paramAdic", "");
			return TransacaoTef.inicializaTefInterativo(modalidade, // Exemplo: Funcoes.PAGAMENTO_GENERICO
					FormatterUtil.currency(pagamento.getValor()), // Valor da Operação
					DataUtil.asDate(pagamento.getDataEmissao(), "yyyyMMdd") + DataUtil.asLocalTime(pagamento.getHoraEmissao(), "HHmmss"), // Documento Fiscal
					DataUtil.asDate(pagamento.getDataEmissao(), "yyyyMMdd"), // Data Fiscal
					DataUtil.asLocalTime(pagamento.getHoraEmissao(), "HHmmss"), // Hora Fiscal
					FrmPrincipal.getUsuarioAtual().getNome(), // Operador
					paramAdic, null); // Parametros adicionais
		});

		long startMillis = System.currentTimeMillis();
		try {
			// The timeout is in seconds and defaults to 200. An exception thrown inside the task
			// arrives wrapped in an ExecutionException and is handled by the general Exception
			// handler.
			int timeout = ErpApplication.EProp.prop().getInt("valnodor.tef.tempoDeEspera", 200);
			log.info("inicializaTef - aguardando retorno do TransacaoTef.inicializaTefInterativo | opId={} timeoutSeconds={}", opId, timeout);
			RetornoSitef retornoSitef = futureRetornoSitef.get(timeout, TimeUnit.SECONDS);

			long elapsed = System.currentTimeMillis() - startMillis;
			log.info("inicializaTef - inicializaTefInterativo retornou | opId={} elapsedMs={}", opId, elapsed);

			// Se dentro do PDV, não imprime os comprovantes nem confirma a transação aqui
			boolean isFuncaoDentroPdv = (modalidade == Funcoes.DEBITTO || modalidade == Funcoes.CREDITO || modalidade == Funcoes.PAGAMENTO_GENERICO || modalidade == Funcoes.VENDA_CARTEIRA_DIGITAL);
			int loopCount = 0;
			// Each iteration handles one step from the library, then fetches the next step. The
			// loop ends when isContinua is false.
			while (retornoSitef.isContinua()) {
				loopCount++;
				if (worker != null && worker.isCancelled()) {
					pagamento.setTransacaoTef(false);
					log.info("inicializaTef - worker cancelado pelo usuário | opId={} loopCount={}", opId, loopCount);
					throw new Exception("Operação cancelada pelo operador.");
				}

				// Habilita o cancelar apenas enquanto aguarda
				tefComunicacao.setCancelarEnabled(retornoSitef.getTipoRetorno().equals(TipoRetorno.AGUARDAR));

				log.debug("inicializaTef - opId={} loop={} tipoRetorno={} bufferLen={}", opId, loopCount, retornoSitef.getTipoRetorno(), (retornoSitef.getBuffer() != null ? retornoSitef.getBuffer().length() : 0));

				switch (retornoSitef.getTipoRetorno()) {
				case TITULO_MENU:
					// The title is kept and reused on later message, menu and yes/no dialogs until
					// another title arrives.
					titulo = retornoSitef.getBuffer();
					// Exibe o título
					if (StringUtils.isNotBlank(retornoSitef.getBuffer())) {
						tefComunicacao.setTitulo(retornoSitef.getBuffer());
					}
					break;
				case MSG_OK:
					log.debug("inicializaTef - MSG_OK | opId={} buffer={}", opId, retornoSitef.getBuffer());
					Mensagem.monta(tefComunicacao).ok().setTitulo(titulo).setMensagem(retornoSitef.getBuffer()).get();
					break;
				case MENU_OPCOES:
					log.debug("inicializaTef - MENU_OPCOES | opId={} opcoes={}", opId, retornoSitef.getOpcoes());
					// Seleção de opção no Menu
					SelecionarInformacao sInfo = SelecionarInformacao.monta(tefComunicacao, retornoSitef.getOpcoes()).setTitulo(titulo);
					// A value of 0 means an option was chosen, and the answer is its first
					// character, so "1:Credito" sends "1". Any other value leaves resposta holding
					// whatever earlier step last set it.
					int navegacao = sInfo.get();
					if (navegacao == 0) {
						resposta = sInfo.getSelecionado().substring(0, 1);
					}

					// Answers are written to the shared library instance so that the following
					// continuaTefInterativo call reads them.
					JCliSiTefI cliSiTefI = ConfiguracoesTef.getInstancia();
					cliSiTefI.setBuffer(resposta);
					cliSiTefI.setContinuaNavegacao(navegacao);
					break;
				case MENU_SIM_NAO:
					log.debug("inicializaTef - MENU_SIM_NAO | opId={} buffer={}", opId, retornoSitef.getBuffer());
					// Resposta Sim/Não
					int resp = Mensagem.monta(tefComunicacao).simNao().setTitulo(titulo).setMensagem(retornoSitef.getBuffer()).get();
					cliSiTefI = ConfiguracoesTef.getInstancia();
					cliSiTefI.setBuffer(resp == Mensagem.SIM ? "0" : "1"); // 0 - Sim | 1 - Não
					break;
				case EXIBIR_QRCODE:
				case MSG:
					// Exibir qrCode:
					if (TipoRetorno.EXIBIR_QRCODE.equals(retornoSitef.getTipoRetorno())) {
						// The step's buffer is encoded as a 270 by 270 pixel QR code and shown in
						// place of text.
						int qrCodeTamanho = 270;
						BitMatrix bitMatrix = new MultiFormatWriter().encode(retornoSitef.getBuffer(), BarcodeFormat.QR_CODE, qrCodeTamanho, qrCodeTamanho);
						BufferedImage qrImage = MatrixToImageWriter.toBufferedImage(bitMatrix);
						ImageIcon qrIcon = new ImageIcon(qrImage);
						tefComunicacao.setMensagemImage(qrIcon);
					} else {
						tefComunicacao.setMensagem(retornoSitef.getBuffer());
					}

					break;
				case REMOVER_QRCODE:
					// Remove qrCode:
					tefComunicacao.removerMensagemImage();
					break;
				case PEGAR_INFORMACAO:
					log.debug("inicializaTef - PEGAR_INFORMACAO | opId={} buffer={}", opId, retornoSitef.getBuffer());
					// Prompts containing "TAXA" or "VISA ELECTRON" are answered with "0,00" and
					// navigation 0, without opening a dialog.
					navegacao = 0;
					while (true) {
						if (retornoSitef.getBuffer().toUpperCase().contains("TAXA") || retornoSitef.getBuffer().toUpperCase().contains("VISA ELECTRON")) {
							resposta = "0,00";
							break;
						}

						String pegaInfoTitulo = retornoSitef.getBuffer();
						// The match on "supervisor" is case-sensitive. When it matches, the prompt
						// asks for a password.
						boolean solicitaSenha = pegaInfoTitulo != null && pegaInfoTitulo.contains("supervisor");

						// Solicita a informação (como senha, quando de supervisor) a ser enviada ao SiTef
						PegarInformacao pInfo = PegarInformacao.monta(tefComunicacao, solicitaSenha).setTamanhoMinimo(retornoSitef.getTamanhoMinimo()).setTamanhoMaximo(retornoSitef.getTamanhoMaximo()).setTitulo(pegaInfoTitulo);
						navegacao = pInfo.get();
						// Confirm exits the inner switch, and the break below then leaves the
						// loop. Continue reopens the dialog, and cancel sets the shared flag and
						// leaves the loop.
						switch (navegacao) {
						case PegarInformacao.CANCELAR:
							cancela[0] = true;
							break;
						case PegarInformacao.CONFIRMAR:
							resposta = pInfo.getInfo();
							// The length must lie within the step's limits. With a minimum of 4
							// and a maximum of 6, entering "123" reopens the dialog.
							if (resposta.length() >= retornoSitef.getTamanhoMinimo() && resposta.length() <= retornoSitef.getTamanhoMaximo()) {
								break;
							}
							// Tamanho inválido, solicita novamente
							continue;
						}
						break;
					}

					// Navigation and buffer are both set before the next step is requested.
					cliSiTefI = ConfiguracoesTef.getInstancia();
					cliSiTefI.setContinuaNavegacao(navegacao);
					cliSiTefI.setBuffer(resposta);
					break;
				case PEGAR_INFORMACAO_MONETARIA:
					// Para pegar o Valor Monetário a ser enviado para o SiTef
					PegarInformacao pInfo = PegarInformacao.monta(tefComunicacao).setMoeda().setTitulo(retornoSitef.getBuffer());
					navegacao = pInfo.get();
					// A blank confirmed value is sent as navigation value 1 instead of as a
					// confirmation.
					if (navegacao == PegarInformacao.CONFIRMAR) {
						resposta = pInfo.getInfo();
						if (StringUtils.isBlank(resposta)) {
							navegacao = 1;
						}
					} else if (navegacao == PegarInformacao.CANCELAR) {
						cancela[0] = true;
					}

					cliSiTefI = ConfiguracoesTef.getInstancia();
					cliSiTefI.setContinuaNavegacao(navegacao);
					cliSiTefI.setBuffer(resposta);
					break;
				case SALVAR_INFORMACAO:
					log.debug("inicializaTef - SALVAR_INFORMACAO | opId={} tipoCampo={}", opId, retornoSitef.getTipoCampo());
					// Salva as informações da transação no pagamento
					switch (retornoSitef.getTipoCampo()) {
					case PRIMEIRA_VIA:
						// Receiving either receipt marks the payment as a TEF transaction. This
						// mark decides between confirming at the end and undoing in the finally
						// block.
						pagamento.setTransacaoTef(true);
						// Recupera a PrimeiraViadaTransação
						String primeiraVia = retornoSitef.getBuffer();
						pagamento.setPrimeiraVia(primeiraVia);

						// Imprime primeiraVia
						log.info("# Comprovante - Primeira Via | opId={}", opId);
						log.info(primeiraVia);

						// A printing failure is shown to the operator, but the transaction loop
						// goes on.
						if (!isFuncaoDentroPdv) {
							try {
								JasperPrint jpPrintTef = JasperUtil.getTefComprovante("Comprovante SiTef - 1°", primeiraVia);
								PrinterService.impressaoDireta(jpPrintTef);
							} catch (Exception ex) {
								// Printing failures are logged and shown without changing the
								// payment's TEF mark.
								log.error("Erro ao imprimir comprovante (Primeira Via) | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(ex));
								DialogException.open("Problemas ao imprimir comprovantes!", ex).get();
							}
						}
						break;
					case SEGUNDA_VIA:
						pagamento.setTransacaoTef(true);
						// Recupera a SegundaVia da Transação
						String segundaVia = retornoSitef.getBuffer();
						pagamento.setSegundaVia(segundaVia);

						// Imprime segundaVia
						log.info("# Comprovante - Segunda Via | opId={}", opId);
						log.info(segundaVia);
						if (!isFuncaoDentroPdv) {
							try {
								JasperPrint jpPrintTef = JasperUtil.getTefComprovante("Comprovante SiTef - 2°", segundaVia);
								PrinterService.impressaoDireta(jpPrintTef);
							} catch (Exception ex) {
								// Same handling as the first receipt: the error is logged and
								// shown, and the loop continues.
								log.error("Erro ao imprimir comprovante (Segunda Via) | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(ex));
								DialogException.open("Problemas ao imprimir comprovantes!", ex).get();
							}
						}
						break;
					case NSU_HOST:
						pagamento.setNsuHost(retornoSitef.getBuffer());
						break;
					case NSU_SITEF:
						pagamento.setNsuSitef(retornoSitef.getBuffer());
						break;
					case CODIGO_AUTORIZACAO_NFCE:
						String cAut = retornoSitef.getBuffer();
						// Blank values are ignored, so an earlier value on the payment is kept.
						if (StringUtils.isNotBlank(cAut)) {
							pagamento.setCAut(cAut);
						}
						break;
					case BANDEIRA:
						String bandeira = retornoSitef.getBuffer();
						if (StringUtils.isNotBlank(bandeira)) {
							// The card brand is stored both as the parsed BandeiraCartao and as
							// the raw text.
							pagamento.setBandeira(BandeiraCartao.from(bandeira));
							pagamento.setTBand(bandeira);
						}
						break;
					case CNPJ_CREDENCIADORA:
						String cnpjCredenciadora = retornoSitef.getBuffer();
						if (StringUtils.isNotBlank(cnpjCredenciadora)) {
							pagamento.setCnpj(cnpjCredenciadora);
						}
						break;
					default:
						// Field types not handled above are only logged with their code and
						// description.
						log.info("{}-{}: {}", retornoSitef.getTipoCampo().getCodigo(), retornoSitef.getTipoCampo().getDescricao(), retornoSitef.getBuffer());
						break;
					}
					break;
				case MSG_RODAPE:
					tefComunicacao.setMensagem(retornoSitef.getBuffer());

					// A pending cancel request is delivered here as navigation -1, then cleared so
					// it is sent only once.
					if (cancela[0]) {
						cliSiTefI = ConfiguracoesTef.getInstancia();
						cliSiTefI.setContinuaNavegacao(-1);
						cancela[0] = false;
					}
					break;
				case APAGAR_TEXTO:
					tefComunicacao.setMensagem("Aguardando operacoes...");
					break;
				case APAGAR_TITULO:
					tefComunicacao.setTitulo(":::");
					break;
				case AGUARDAR:
					if (cancela[0]) {
						cliSiTefI = ConfiguracoesTef.getInstancia();
						cliSiTefI.setContinuaNavegacao(-1);
						cancela[0] = false;
					}
					log.info("Aguardando operações... | opId={} loopCount={}", opId, loopCount);
					break;
				default:
					// An unhandled step type ends the loop. The general handler then reports it,
					// and the finally block undoes the transaction.
					throw new TefException("Comando não Configurado:" + retornoSitef.getTipoRetorno());
				}

				// Próximo Passo
				retornoSitef = TransacaoTef.continuaTefInterativo();
			}

			log.info("Finaliza TEF interativo - sucesso | opId={}", opId);

			// Finaliza TEF interativo
			if (!isFuncaoDentroPdv && pagamento.isTransacaoTef()) {
				finalizaTransacaoTef(true, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
			}

			// Exibe mensagem
			tefComunicacao.setTitulo("Transação Finalizada.");
			tefComunicacao.dispose();
		} catch (TimeoutException e) {
			long waited = System.currentTimeMillis() - startMillis;
			log.error("Tempo de espera excedido! | opId={} waitedMs={} timeoutSeconds={}", opId, waited, ErpApplication.EProp.prop().getInt("valnodor.tef.tempoDeEspera", 200));
			// Clearing the mark makes the finally block undo the transaction.
			pagamento.setTransacaoTef(false);

			// Logar snapshots de threads no timeout
			Map<Thread, StackTraceElement[]> stacks = Thread.getAllStackTraces();
			StringBuilder sb = new StringBuilder();
			stacks.forEach((t, st) -> {
				sb.append("Thread: ").append(t.getName()).append(" state=").append(t.getState()).append("\n");
				for (StackTraceElement s : st) {
					sb.append("\t").append(s.toString()).append("\n");
				}
			});
			log.warn("Stacks snapshot on TEF Timeout (opId={}):\n{}", opId, sb.toString());

			Notificacao.monta(tela, false).setTipo(Notificacao.Tipo.FECHAR_OPCAO).setIcon("icons8_high_risk_110px.png").setMensagem("Tempo de espera excedido, verifique se seu serviço TEF esteja funcionando corretamente!").get();
			if (tefComunicacao.isVisible()) {
				tefComunicacao.dispose();
			}
		} catch (InterruptedException e) {
			log.info("Processo interrompido! | opId={} | cause={}", opId, ExceptionUtils.getRootCauseMessage(e));
			pagamento.setTransacaoTef(false);
			if (tefComunicacao.isVisible()) {
				tefComunicacao.dispose();
			}
			// The interrupt status is restored so callers up the stack can still see it.
			Thread.currentThread().interrupt();
		} catch (Exception ex) {
			log.error("Erro em inicializaTef | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(ex));
			log.error(ExceptionUtils.getStackTrace(ex));
			pagamento.setTransacaoTef(false);
			if (tefComunicacao.isVisible()) {
				tefComunicacao.dispose();
			}

			// When the exception came from the executor task, its message is the cause's toString,
			// which includes the class name, so the substring check below still matches.
			if (StringUtils.isNotBlank(ex.getMessage())) {
				if (ex.getMessage().contains("processo iterativo anterior não foi finalizado até o final")) {
					Notificacao.monta(tela, true).setTipo(Notificacao.Tipo.FECHAR_OPCAO).setIcon("icons8_high_risk_110px.png").setMensagem("Processo anterior não finalizado, reinicie o sistema!").setDescricao(ExceptionUtils.getStackTrace(ex)).get();
				} else if ("Operação cancelada pelo operador.".equalsIgnoreCase(ex.getMessage())) {
					Notificacao.monta(tela, false).setTipo(Notificacao.Tipo.FECHAR_OPCAO).setIcon("icons8_high_risk_110px.png").setMensagem(StringUtils.capitalize(ex.getMessage())).get();
				} else {
					Notificacao.monta(tela).setTipo(Notificacao.Tipo.FECHAR_OPCAO).setIcon("icons8_high_risk_110px.png").setMensagem(StringUtils.capitalize(ex.getMessage())).setDescricao(ExceptionUtils.getStackTrace(ex)).get();
				}
			} else {
				// Exceptions with no message get the generic exception dialog instead of a
				// notification.
				DialogException.open(tela, "Problemas na transação via TEF", ex).get();
			}
		} finally {
			try {
				// Undo runs whenever the payment is not marked as a TEF transaction. That includes
				// every error path, and a normal end where no receipt arrived.
				if (pagamento != null && !pagamento.isTransacaoTef()) {
					finalizaTransacaoTef(false, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
				}
			} catch (Exception e) {
				log.warn("Erro ao finalizar transação TEF no finally", e);
			}
			try {
				// shutdownNow interrupts the executor thread if the first call is still running,
				// as after a timeout. The wait is then capped at 2 seconds.
				executor.shutdownNow();
				if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
					log.debug("Executor não finalizou imediatamente | opId={}", opId);
				}
			} catch (InterruptedException ie) {
				log.warn("Interrupted while shutting executor | opId={}", opId);
				Thread.currentThread().interrupt();
			}
		}
	}

	// Finaliza Transação TEF, informando ao TEF o documento fiscal emitido
	// confirma - true confirma a transação sobre o cupom; false a desfaz
	public static void finalizaTransacaoTef(boolean confirma, LocalDate dataEmissao, LocalTime horaEmissao) throws TefException {
		// The document number is 14 characters (yyyyMMdd followed by HHmmss). It has to match the
		// fiscal document given when the transaction started.
		String cupomFiscal = DataUtil.asDate(dataEmissao, "yyyyMMdd") + DataUtil.asLocalTime(horaEmissao, "HHmmss");
		log.info("finaliza transação TEF | confirma - {} | CupomFiscal - {}", confirma, cupomFiscal); // yyyyMMddHHmmss
		// The last argument is always passed as an empty string.
		TransacaoTef.finalizaTefInterativo(confirma, cupomFiscal, DataUtil.asDate(dataEmissao, "yyyyMMdd"), DataUtil.asLocalTime(horaEmissao, "HHmmss"), "");
	}

}
