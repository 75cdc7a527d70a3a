/*
 * Runs the electronic invoice lifecycle against the tax web services through the Nfe library. It
 * covers querying a document's approval, voiding numbers, cancelling by event, sending a new NFC-e
 * online or in offline contingency, and resending a stored contingency note. Each operation loads
 * the certificate configuration from ConfigController, builds or parses the library's XML objects,
 * and branches on the returned status codes. It then persists the outcome through the shared
 * controllers and writes XML files for the document. Results go to Swing dialogs and
 * notifications, or to the log when a caller turns windows off. Emission paths end in
 * imprimirNFCe, which confirms card transactions, prints the receipt and then prints the card
 * slips.
 */
package info.valnodor.erp.service.dfe;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TEnvEvento;
import br.com.swconsultoria.nfe.schema.eventoCancNFe.TProcEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.envEventoCancNFe.TRetEvento;
import br.com.swconsultoria.nfe.schema_4.consSitNFe.TProtNFe;
import br.com.swconsultoria.nfe.schema_4.consSitNFe.TRetConsSitNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TInutNFe;
import br.com.swconsultoria.nfe.schema_4.inutNFe.TRetInutNFe;
import br.com.swconsultoria.nfe.util.CancelamentoUtil;
import br.com.swconsultoria.nfe.util.InutilizacaoUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NfceController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.ImprimirComprovanteTefEnum;
import info.valnodor.erp.util.fiscal.DocTEnviNFe;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeEnvio;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeVenda;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;

import java.io.File;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXB;
import javax.xml.transform.stream.StreamSource;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; every method reads the current company and user from FrmPrincipal at
 * call time.
 */
public class NfeService {

    private static final Logger log = LoggerFactory.getLogger("NfeService");
    /**
     * The controllers are static, so every instance of this class shares the same three objects.
     */
    private static final DocController docController = new DocController();
    private static final NfceController nfceController = new NfceController();
    private static final PagamentoController pagamentoController = new PagamentoController();

    /**
     * Queries the document's situation by access key, picking the NFC-e or NF-e service from the
     * document type, then copies the returned key, protocol and receipt time into doc before
     * saving it. The progress window is disposed on every path, including the exception path,
     * before any dialog appears.
     */
    public void consultaAprovacao(Doc doc, String chaveAcesso) {
        FrmStatusProgress progress = FrmStatusProgress.get();
        try {
            progress.setMensagem("Obtendo certificado digital, aguarde...");
            ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();

            progress.setMensagem("Consultando documento, aguarde...");
            TRetConsSitNFe retorno = Nfe.consultaXml(config, chaveAcesso, doc.getTipoDoc() == DocUtil.TipoDoc.NFCE ? DocumentoEnum.NFCE : DocumentoEnum.NFE);
            // For status 100 the document is only saved through consultaAprovacao. Status 110 runs
            // the same copy-and-save and then applies denegar to the same doc. Any other status is
            // only reported.
            if ("100".equals(retorno.getCStat())) {
                mensagemStatus(retorno);
                TProtNFe protNFe = retorno.getProtNFe();
                // Without a protocol in the reply, the protocol becomes null (trimToNull of an
                // empty string) and the emission date and time fall back to the current local
                // time.
                String protocolo = protNFe == null ? "" : protNFe.getInfProt().getNProt();
                LocalDateTime dhRecbto = protNFe == null ? LocalDateTime.now() : DataUtil.asLocalDateTime(protNFe.getInfProt().getDhRecbto().toString(), "yyyy-MM-dd'T'HH:mm:ss");
                doc.setDataEmissao(dhRecbto.toLocalDate());
                doc.setHoraEmissao(dhRecbto.toLocalTime());
                doc.setChave(retorno.getChNFe());
                doc.setProtocolo(StringUtils.trimToNull(protocolo));
                docController.consultaAprovacao(doc);
                progress.dispose();
            } else if ("110".equals(retorno.getCStat())) {
                mensagemStatus(retorno);
                TProtNFe protNFe = retorno.getProtNFe();
                String protocolo = protNFe == null ? "" : protNFe.getInfProt().getNProt();
                LocalDateTime dhRecbto = protNFe == null ? LocalDateTime.now() : DataUtil.asLocalDateTime(protNFe.getInfProt().getDhRecbto().toString(), "yyyy-MM-dd'T'HH:mm:ss");
                doc.setDataEmissao(dhRecbto.toLocalDate());
                doc.setHoraEmissao(dhRecbto.toLocalTime());
                doc.setChave(retorno.getChNFe());
                doc.setProtocolo(StringUtils.trimToNull(protocolo));
                docController.consultaAprovacao(doc);
                docController.denegar(doc);
                progress.dispose();
            } else {
                progress.dispose();
                // The reply time is reformatted for display. SimpleDateFormat.parse only needs a
                // matching prefix, so any offset after the seconds is ignored. A time that does
                // not match throws ParseException, which lands in the catch and its error dialog.
                JOptionPane.showMessageDialog(null, "Status: " + retorno.getCStat() + "\n" + retorno.getXMotivo() + "\nData: " + new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(retorno.getDhRecbto())), "Atenção", JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            progress.dispose();
            DialogException.open("Problemas ao enviar consulta aprovação de documento", ex).get();
        }
    }

    /**
     * Shows status, reason and protocol in a modal dialog. When the reply carries no protocol, the
     * fixed placeholder text is shown instead.
     */
    private void mensagemStatus(TRetConsSitNFe retorno) {
        TProtNFe protNFe = retorno.getProtNFe();
        String protocolo = protNFe == null ? "Não recebido" : protNFe.getInfProt().getNProt();
        String mensagem = String.format("Status: %s\n%s\nProtocolo: %s", retorno.getCStat(), retorno.getXMotivo(), protocolo);
        JOptionPane.showMessageDialog(null, mensagem, "Atenção", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Asks docController.findDocInutilizar which numbers between numeroInicial and numeroFinal to
     * void for the series. It then sends one request per returned number, with equal start and
     * end, so each number gets its own status line in the final summary. Numbers the controller
     * does not return are never sent.
     */
    public void inutilizar(final Doc doc, final DocUtil.TipoDoc tipoDoc, final String serie, final int numeroInicial, final int numeroFinal, final String motivo) {
        FrmStatusProgress progress = FrmStatusProgress.get();
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try {
            List<Integer> docsInutilizar = docController.findDocInutilizar(doc.getTipoDoc(), serie, numeroInicial, numeroFinal);

            progress.setMensagem("Obtendo certificado digital, aguarde...");
            ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();

            StringBuilder mensagemInutilizados = new StringBuilder();
            for (Integer numeroInutilizar : docsInutilizar) {
                String msg = String.format("Inutilizando %s %s/%s, aguarde...", tipoDoc.getDescricao(), numeroInutilizar, serie);
                progress.setMensagem(msg);

                // The company's CPF/CNPJ is reduced to its digits, and serie must parse as an int.
                // A non-numeric series throws NumberFormatException, which ends the whole loop in
                // the catch dialog.
                TInutNFe inutNFe = InutilizacaoUtil.montaInutilizacao(tipoDoc == DocUtil.TipoDoc.NFCE ? DocumentoEnum.NFCE : DocumentoEnum.NFE,
                        empresaAtual.getCpfCnpj().replaceAll("\\D", ""), Integer.parseInt(serie), numeroInutilizar, numeroInutilizar, motivo, LocalDateTime.now(), config);

                progress.setMensagem("Obtendo retorno da inutilização, aguarde...");
                // The service variant follows doc's type; once a number has been accepted, the
                // setter below has made that type equal tipoDoc.
                TRetInutNFe infRetorno = Nfe.inutilizacao(config, inutNFe, doc.getTipoDoc() == DocUtil.TipoDoc.NFCE ? DocumentoEnum.NFCE : DocumentoEnum.NFE, true);
                // Only statuses 102 and 563 record the number as voided in the system, but every
                // status is listed in the summary. The same doc object is reused, with type,
                // series and number overwritten before each docController.inutilizar call.
                if ("102".equals(infRetorno.getInfInut().getCStat()) || "563".equals(infRetorno.getInfInut().getCStat())) {
                    doc.setTipoDoc(tipoDoc);
                    doc.setSerie(serie);
                    doc.setNumero(numeroInutilizar);
                    docController.inutilizar(doc);
                }
                // If any request throws, the loop stops and the summary is never shown. Numbers
                // already recorded stay recorded.
                mensagemInutilizados.append(String.format("%s %s/%s - Status: %s - %s\n", tipoDoc.getDescricao(), numeroInutilizar, serie, infRetorno.getInfInut().getCStat(), infRetorno.getInfInut().getXMotivo()));
            }
            JOptionPane.showMessageDialog(FrmPrincipal.getInstancia(), mensagemInutilizados, "Retorno", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception ex) {
            DialogException.open("Problemas ao enviar inutilização de documento", ex).get();
        }
    }

    /**
     * Cancels an authorised document by sending a cancellation event signed with the current
     * certificate, reporting each step through callback. Returns true whenever the cancellation is
     * not completed: a rejected batch, a rejected event or any exception. Otherwise it returns
     * whatever docController.cancelar returns.
     */
    public boolean cancelar(Doc doc, String motivo, ToastPromise.PromiseCallback callback) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        try {
            // The event XML path is derived from the access key: a fixed prefix, the key, and a
            // suffix chosen by document type.
            File arquivoXml = doc.getArquivoXml("110111" + doc.getChave() + (doc.getTipoDoc() == DocUtil.TipoDoc.NFCE ? "01-nfce.xml" : "01-nfe.xml"));

            ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();

            DocEvento evento = new DocEvento();
            // One timestamp is taken and reused as the event date in the request, so the stored
            // DocEvento and the signed event carry the same time.
            evento.setDhEvento(LocalDateTime.now());

            Evento cancela = new Evento();
            cancela.setChave(doc.getChave().replaceAll("\\D", ""));
            cancela.setProtocolo(doc.getProtocolo());
            String cpfCnpj = empresaAtual.getCpfCnpj().replaceAll("\\D", "");
            // The length of the digit-only document picks the field. Exactly 11 digits go to
            // setCpf; any other length, such as a 14-digit company number, goes to setCnpj.
            if (cpfCnpj.length() == 11) {
                cancela.setCpf(cpfCnpj);
            } else {
                cancela.setCnpj(cpfCnpj);
            }
            cancela.setMotivo(motivo);
            cancela.setDataEvento(evento.getDhEvento());

            callback.update("Montando evento para cancelamento, aguarde...");
            TEnvEvento enviEvento = CancelamentoUtil.montaCancelamento(cancela, config);

            callback.update("Validando e enviando evento, aguarde...");
            TRetEnvEvento retorno = Nfe.cancelarNfe(config, enviEvento, false, doc.getTipoDoc() == DocUtil.TipoDoc.NFCE ? DocumentoEnum.NFCE : DocumentoEnum.NFE);
            callback.update("Obtendo retorno do envio, aguarde...");

            // After the library's validaCancelamento check, two checks follow: the batch status
            // must match LOTE_EVENTO_PROCESSADO, and the first event's status must match
            // EVENTO_VINCULADO. Failing either shows an error notification and returns true
            // without saving anything.
            RetornoUtil.validaCancelamento(retorno);
            if (!StatusEnum.LOTE_EVENTO_PROCESSADO.getCodigo().equals(retorno.getCStat())) {
                ENotificacao.monta(ENotificacao.Tipo.ERRO, "Problemas no processamento", String.format("Status: %s%nMotivo: %s", retorno.getCStat(), retorno.getXMotivo())).get();
                return true;
            }

            if (!StatusEnum.EVENTO_VINCULADO.getCodigo().equals(retorno.getRetEvento().get(0).getInfEvento().getCStat())) {
                // The error text reformats the event registration time. A time that does not parse
                // throws into the catch instead of showing this notification.
                ENotificacao.monta(ENotificacao.Tipo.ERRO, "Problemas no processamento", String.format("Status: %s%nMotivo: %s%nData: %s", retorno.getRetEvento().get(0).getInfEvento().getCStat(), retorno.getRetEvento().get(0).getInfEvento().getXMotivo(), new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(retorno.getRetEvento().get(0).getInfEvento().getDhRegEvento())))).get();
                return true;
            }

            callback.update("Gravando informações do evento, aguarde...");
            // Only the first returned event is read, matching the single Evento the request was
            // built from.
            TRetEvento.InfEvento infEvento = retorno.getRetEvento().get(0).getInfEvento();
            evento.setChNFe(infEvento.getChNFe());
            evento.setcOrgao(infEvento.getCOrgao());
            evento.setTpAmb(Integer.valueOf(infEvento.getTpAmb()));
            // The recipient document falls back to the sender's digits when the reply leaves that
            // field blank.
            if (StringUtils.isNotBlank(infEvento.getCNPJDest())) {
                evento.setCnpjDest(infEvento.getCNPJDest());
            } else {
                // The company document is stored with only its digits, as sent above.
                evento.setCnpjDest(cpfCnpj);
            }
            evento.setTpEvento(infEvento.getTpEvento());
            evento.setnSeqEvento(Integer.valueOf(infEvento.getNSeqEvento()));
            evento.setProtocolo(infEvento.getNProt());

            // The proc XML combines the signed request with the returned event. It is written to
            // arquivoXml and also parsed back below.
            String proc = CancelamentoUtil.criaProcEventoCancelamento(config, enviEvento, retorno.getRetEvento().get(0));
            evento.setProcEvento(proc);

            // The success notification comes before the XML file and the database update. An
            // exception in those later steps still reaches the catch and returns true.
            ENotificacao.monta(ENotificacao.Tipo.SUCESSO, "Evento registrado", String.format("%s %s/%s cancelada com sucesso%n%nMotivo: %s%nProtocolo: %s", doc.getTipoDoc().getDescricao(), doc.getNumero(), doc.getSerie(), motivo, infEvento.getNProt())).get();

            ErpUtil.criarArquivo(proc, arquivoXml);

            // Parsing the proc back supplies the event Id and the justification text as they were
            // sent; both are stored on the event.
            TProcEvento procEvento = JAXB.unmarshal(new StreamSource(new StringReader(proc)), TProcEvento.class);

            evento.setIdEvento(procEvento.getEvento().getInfEvento().getId());
            evento.setxEvento("Cancelamento");
            evento.setxMotivo(procEvento.getEvento().getInfEvento().getDetEvento().getXJust());
            doc.setDocEvento(evento);

            callback.update("Cancelando documento no sistema, aguarde...");
            // The event is attached with setDocEvento before docController.cancelar receives doc,
            // and the controller's result becomes the return value.
            return docController.cancelar(doc);

        } catch (Exception ex) {
            DialogException.open("Problemas ao enviar cancelamento de documento", ex).get();
            return true;
        }
    }

    /**
     * Builds the NFC-e QR code text from the first note of the batch. The property
     * valnodor.nfce.qrcodev3 (default false) picks the generator family, and tpEmis picks between
     * the normal and contingency variants, giving four cases.
     */
    private String preencheQRCode(TEnviNFe enviNFe, ConfiguracoesNfe config, String idToken, String csc, String tpDestinatario, String identDest) throws Exception {
        // Drops the first three characters of the infNFe Id to get the access key; a 47-character
        // Id yields a 44-character key.
        String chave = enviNFe.getNFe().get(0).getInfNFe().getId().substring(3);
        String ambiente = config.getAmbiente().getCodigo();
        String urlConsulta = WebServiceUtil.getUrl(config, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE);
        String dhEmi = enviNFe.getNFe().get(0).getInfNFe().getIde().getDhEmi();
        String valorNF = enviNFe.getNFe().get(0).getInfNFe().getTotal().getICMSTot().getVNF();
        String tpEmis = enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis();
        // Only a tpEmis of exactly "1" takes the non-contingency generators. Any other value,
        // including null, uses the contingency ones.
        boolean isNormalEmis = "1".equals(tpEmis);
        boolean isQrCodev3 = ErpApplication.EProp.prop().getBoolean("valnodor.nfce.qrcodev3", false);
        if (isQrCodev3) {
            if (isNormalEmis) {
                return NFCeUtil.getCodeQRCodeV3(chave, ambiente, urlConsulta);
            } else {
                // The newer contingency variant uses emission time, total, recipient type,
                // recipient identifier and the certificate, but not the token or CSC.
                return NFCeUtil.getCodeQRCodeContingenciaV3(chave, ambiente, dhEmi, valorNF, tpDestinatario, identDest, urlConsulta, config.getCertificado());
            }
        } else if (isNormalEmis) {
            // The older format needs the company's token id and CSC. The newer normal variant
            // above takes only the key, environment and lookup URL.
            return NFCeUtil.getCodeQRCode(chave, ambiente, idToken, csc, urlConsulta);
        } else {
            // The older contingency variant also needs the signature's digest value,
            // Base64-encoded, so the note must already be signed. Both callers run montaNfe before
            // calling this method.
            return NFCeUtil.getCodeQRCodeContingencia(chave, ambiente, dhEmi, valorNF, Base64.getEncoder().encodeToString(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue()), idToken, csc, urlConsulta);
        }
    }

    /**
     * Shortcut that validates the XML and reports every problem in windows.
     */
    public boolean aprovarContingencia(Doc doc) {
        return aprovarContingencia(doc, true, true);
    }

    /**
     * Sends a note previously stored on doc (getXmlEnvio) and returns false only when it ends
     * approved. Every failure returns true, including a blank stored XML, a missing certificate or
     * an exception. validar is passed to montaNfe, and exibirJanelas switches every message
     * between notifications and the log.
     */
    public boolean aprovarContingencia(Doc doc, boolean validar, boolean exibirJanelas) {
        String xmlEnvio = doc.getXmlEnvio();
        if (StringUtils.isBlank(xmlEnvio)) {
            if (exibirJanelas) {
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Erro ao enviar NFC-e", String.format("NFC-e %s XML para envio não encontrado!", doc.getNumero())).get();
            } else {
                log.error("NFC-e {} XML para envio não encontrado!", doc.getNumero());
            }
            return true;
        }
        try {
            Empresa empresa = FrmPrincipal.getEmpresaAtual();

            ConfiguracoesNfe certificado = ConfigController.iniciaConfiguracoes();
            if (certificado == null) {
                if (exibirJanelas) {
                    ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Erro ao enviar NFC-e", "Certificado digital não encontrado!").get();
                    return true;
                } else {
                    log.error("Certificado digital não encontrado!");
                    return true;
                }
            }

            TEnviNFe enviNFe = XmlNfeUtil.xmlToObject(xmlEnvio, TEnviNFe.class);

            // XML ainda não assinado: monta, assina e gera o QR Code
            if (!xmlEnvio.contains("</Signature>")) {
                enviNFe = Nfe.montaNfe(certificado, enviNFe, validar);

                int idToken = empresa.getTokenId();
                String csc = empresa.getTokenCsc();
                // Recipient type is "1" when the recipient has a CNPJ and "2" when it has only a
                // CPF. It is empty when there is no recipient or neither number is filled.
                // identDest takes the matching number or stays empty.
                String tpDest = enviNFe.getNFe().get(0).getInfNFe().getDest() == null ? "" : (StringUtils.isNotBlank(enviNFe.getNFe().get(0).getInfNFe().getDest().getCNPJ()) ? "1" : (StringUtils.isNotBlank(enviNFe.getNFe().get(0).getInfNFe().getDest().getCPF()) ? "2" : ""));
                String identDest = tpDest.equals("1") ? enviNFe.getNFe().get(0).getInfNFe().getDest().getCNPJ() : (tpDest.equals("2") ? enviNFe.getNFe().get(0).getInfNFe().getDest().getCPF() : "");

                String qrCode = preencheQRCode(enviNFe, certificado, String.valueOf(idToken), csc, tpDest, identDest);

                TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
                infNFeSupl.setQrCode(qrCode);
                infNFeSupl.setUrlChave(WebServiceUtil.getUrl(certificado, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));

                enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);
            }

            // These batch files are written only on failure, holding the sent batch and the reply.
            // The notification points the user to empresa.getNfceCaminhoXml().
            File proLotXml = doc.getArquivoXml(doc.getNumero() + "-pro-lot.xml");
            File envLotXml = doc.getArquivoXml(doc.getNumero() + "-env-lot.xml");

            TRetEnviNFe retorno = Nfe.enviarNfe(certificado, enviNFe, DocumentoEnum.NFCE);
            // A send counts as a success only when the batch status equals LOTE_PROCESSADO and the
            // protocol status is AUTORIZADO or AUTORIZADO_FORA_PRAZO. A null batch status is
            // tested first, so equals is never called on null.
            if (retorno.getCStat() == null || !retorno.getCStat().equals(StatusEnum.LOTE_PROCESSADO.getCodigo()) ||
                    (!StatusEnum.AUTORIZADO.getCodigo().equals(retorno.getProtNFe().getInfProt().getCStat()) &&
                            !StatusEnum.AUTORIZADO_FORA_PRAZO.getCodigo().equals(retorno.getProtNFe().getInfProt().getCStat()))) {

                // On a duplicity reply the stored key is queried. An authorised result marks the
                // note approved through updateContingencia, removes its residual files and returns
                // success without another send.
                if (retorno.getProtNFe() != null && StatusEnum.DUPLICIDADE.getCodigo().equals(retorno.getProtNFe().getInfProt().getCStat())) {
                    TRetConsSitNFe retornoSituacao = Nfe.consultaXml(certificado, doc.getChave(), DocumentoEnum.NFCE);
                    if (retornoSituacao.getCStat().equals(StatusEnum.AUTORIZADO.getCodigo())) {
                        doc.setSituacao(DocUtil.Situacao.NFCE_APROVADA);
                        docController.updateContingencia(doc);
                        docController.excluirArquivosResiduais(doc);
                        return false;
                    }
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                    if (exibirJanelas) {
                        Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                                .setMensagem("[" + retorno.getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                                .setDiretorio(empresa.getNfceCaminhoXml())
                                .setDescricao(retorno.getProtNFe().getInfProt().getXMotivo())
                                .get();
                        return true;
                    } else {
                        log.error("Erro ao enviar NFC-e {} | Motivo - {}", doc.getNumero(), retorno.getProtNFe().getInfProt().getXMotivo());
                        return true;
                    }
                } else if (retorno.getProtNFe() != null && "539".equals(retorno.getProtNFe().getInfProt().getCStat())) {
                    if (exibirJanelas) {
                        Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                                .setMensagem("[" + retorno.getProtNFe().getInfProt().getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                                .setDiretorio(empresa.getNfceCaminhoXml())
                                .setDescricao(retorno.getProtNFe().getInfProt().getXMotivo())
                                .get();
                        return true;
                    } else {
                        log.error("Erro ao enviar NFC-e {} | Motivo - {}", doc.getNumero(), retorno.getProtNFe().getInfProt().getXMotivo());
                        return true;
                    }
                }

                // Any other failure writes both files. The reason shown comes from the protocol
                // when one is present, otherwise from the batch reply.
                ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);
                ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                String xMotivo = retorno.getProtNFe() != null ? retorno.getProtNFe().getInfProt().getXMotivo() : retorno.getXMotivo();
                if (exibirJanelas) {
                    Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                            .setMensagem("[" + retorno.getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                            .setDiretorio(empresa.getNfceCaminhoXml())
                            .setDescricao(xMotivo)
                            .get();
                } else {
                    log.error("Erro ao enviar NFC-e {} | Motivo - {}", doc.getNumero(), xMotivo);
                }
                return true;
            }

            // On success the protocol and situation are saved, and the processed XML combining
            // note and protocol is written to the document's main file. Residual files are removed
            // only after both steps.
            log.info("NFC-e {} aprovada com sucesso!", doc.getNumero());
            doc.setProtocolo(retorno.getProtNFe().getInfProt().getNProt());
            doc.setSituacao(DocUtil.Situacao.NFCE_APROVADA);
            docController.updateContingencia(doc);
            File arquivoXml = doc.getArquivoXml();
            ErpUtil.criarArquivo(XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()), arquivoXml);
            docController.excluirArquivosResiduais(doc);
            return false;
        } catch (Exception ex) {
            // The exception message must equal one of these strings exactly, case included. A null
            // message matches none and gets the generic dialog. Only the dialog title differs; the
            // method still returns true.
            List<String> erroServidor = Arrays.asList("Transport error: 403 Error: Forbidden", "No route to host: connect", "Connection reset", "timed out", "Connection or outbound has closed", "Connection has been shutdown", "Forbidden", "nfce.svrs.rs.gov.br", "nfe.svrs.rs.gov.br", "nfce-homologacao.svrs.rs.gov.br", "nfe-homologacao.svrs.rs.gov.br", "hom.nfe.fazenda.gov.br", "www1.nfe.fazenda.gov.br");
            if (exibirJanelas) {
                if (erroServidor.contains(ex.getMessage())) {
                    DialogException.open("Problemas de conexão com o servidor", ex).get();
                } else {
                    DialogException.open("Problemas ao enviar documento", ex).get();
                }
            } else {
                log.error("Erro ao enviar NFC-e {} | Motivo - {}", doc.getNumero(), ex.getMessage());
            }
            return true;
        }
    }

    /**
     * Builds, signs and sends a new NFC-e from doc, driving the FrmCadNFCeEnvio status window; on
     * authorisation it saves, prints and resets the sale screen. In offline contingency, or when
     * sending fails with a recognised connection error, the note is saved and printed as
     * contingency instead, leaving it for aprovarContingencia.
     */
    public void enviarNFCe(Doc doc) {
        // Declared outside the try so the catch can rebuild the key from the note already built.
        // It stays null if DocTEnviNFe.from fails.
        TEnviNFe enviNFe = null;
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        try {
            FrmCadNFCeEnvio.getInstancia().setStatus("Obtendo certificado digital, aguarde...");
            ConfiguracoesNfe certificado = ConfigController.iniciaConfiguracoes();

            enviNFe = DocTEnviNFe.from(doc);
            // A per-user property overrides the contingency flag; the document's parameters supply
            // its default.
            boolean isContingenciaOffline = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".habilitaContingenciaOffline", doc.getParams().isNFCeContingenciaOffline());

            FrmCadNFCeEnvio.getInstancia().setStatus("Validando xml, aguarde...");
            boolean validaXml = ErpApplication.EProp.prop().getBoolean("valnodor.nfce.valida.xml", false);
            // Contingency forces validation on, whatever valnodor.nfce.valida.xml says.
            if (isContingenciaOffline) {
                validaXml = true;
            }
            enviNFe = Nfe.montaNfe(certificado, enviNFe, validaXml);

            int idToken = empresa.getTokenId();
            String csc = empresa.getTokenCsc();
            String tpDest = enviNFe.getNFe().get(0).getInfNFe().getDest() == null ? "" : (StringUtils.isNotBlank(enviNFe.getNFe().get(0).getInfNFe().getDest().getCNPJ()) ? "1" : (StringUtils.isNotBlank(enviNFe.getNFe().get(0).getInfNFe().getDest().getCPF()) ? "2" : ""));
            String identDest = tpDest.equals("1") ? enviNFe.getNFe().get(0).getInfNFe().getDest().getCNPJ() : (tpDest.equals("2") ? enviNFe.getNFe().get(0).getInfNFe().getDest().getCPF() : "");

            String qrCode = preencheQRCode(enviNFe, certificado, String.valueOf(idToken), csc, tpDest, identDest);

            TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
            infNFeSupl.setQrCode(qrCode);
            infNFeSupl.setUrlChave(WebServiceUtil.getUrl(certificado, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));

            enviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);

            // The signed XML with its QR code is stored on doc before sending. Contingency saving
            // and a later aprovarContingencia, which reads getXmlEnvio, therefore work from this
            // exact content.
            doc.setXmlEnvio(XmlNfeUtil.objectToXml(enviNFe));

            File proLotXml = doc.getArquivoXml(doc.getNumero() + "-pro-lot.xml");
            File envLotXml = doc.getArquivoXml(doc.getNumero() + "-env-lot.xml");

            // The sent batch is always written to the env-lot file before the outcome is known.
            // Some error branches write it again.
            ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);

            log.warn("# Contingencia ativa: " + isContingenciaOffline);

            if (isContingenciaOffline) {
                finalizaContingencia(doc);
                FrmNFCe.getInstancia().carregarTabela();
                // The counter's payment dialog, none when the quick sale (F10) sent it.
                Optional.ofNullable(FrmCadNFCeVenda.getInstancia()).ifPresent(FrmCadNFCeVenda::dispose);
                FrmCadNFCe.getInstancia().reinicializaVenda();
                FrmCadNFCeEnvio.getInstancia().dispose();
            } else {
                FrmCadNFCeEnvio.getInstancia().setStatus("Recebendo dados da NFC-e");
                TRetEnviNFe retorno = Nfe.enviarNfe(certificado, enviNFe, DocumentoEnum.NFCE);

                // Branches are tried in this order: unprocessed batch, duplicity, 539, any
                // non-authorised status, then authorised.
                boolean isLoteProcessado = StatusEnum.LOTE_PROCESSADO.getCodigo().equals(retorno.getCStat());
                if (!isLoteProcessado) {
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                    Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                            .setMensagem("[" + retorno.getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                            .setDiretorio(empresa.getNfceCaminhoXml())
                            .setDescricao(retorno.getXMotivo())
                            .get();
                    FrmCadNFCeEnvio.getInstancia().dispose();
                } else if (StatusEnum.DUPLICIDADE.getCodigo().equals(retorno.getProtNFe().getInfProt().getCStat())) {
                    // The access key is taken from the duplicity reason text, but the situation
                    // query still uses the stored key. The extracted key replaces the stored one
                    // only after the query reports authorisation, and the protocol saved is the
                    // one on this duplicity reply.
                    String chaveAcesso = getChaveAcessoRetorno(doc.getChave(), retorno.getProtNFe().getInfProt().getXMotivo());
                    TRetConsSitNFe retornoSituacao = Nfe.consultaXml(certificado, doc.getChave(), DocumentoEnum.NFCE);
                    if (retornoSituacao.getCStat().equals(StatusEnum.AUTORIZADO.getCodigo())) {
                        doc.setProtocolo(retorno.getProtNFe().getInfProt().getNProt());
                        doc.setChave(chaveAcesso);
                        doc.setSituacao(DocUtil.Situacao.NFCE_APROVADA);
                        nfceController.saveAutorizado(doc);
                        imprimirNFCe(doc);
                        FrmCadNFCe.getInstancia().reinicializaVenda();
                        docController.excluirArquivosResiduais(doc);
                        FrmCadNFCeEnvio.getInstancia().dispose();
                    } else {
                        ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);
                        ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                        Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                                .setMensagem("[" + retorno.getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                                .setDiretorio(empresa.getNfceCaminhoXml())
                                .setDescricao(retorno.getXMotivo())
                                .get();
                        FrmCadNFCeEnvio.getInstancia().dispose();
                    }
                } else if ("539".equals(retorno.getProtNFe().getInfProt().getCStat())) {
                    Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                            .setMensagem("[" + retorno.getProtNFe().getInfProt().getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                            .setDiretorio(empresa.getNfceCaminhoXml())
                            .setDescricao(retorno.getProtNFe().getInfProt().getXMotivo())
                            .get();
                    FrmCadNFCeEnvio.getInstancia().dispose();
                } else if (!retorno.getProtNFe().getInfProt().getCStat().equals(StatusEnum.AUTORIZADO.getCodigo())) {
                    // Only the reply is written here, because the sent batch was already saved
                    // above.
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                    Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                            .setMensagem("[" + retorno.getProtNFe().getInfProt().getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                            .setDiretorio(empresa.getNfceCaminhoXml())
                            .setDescricao(retorno.getProtNFe().getInfProt().getXMotivo())
                            .get();
                    FrmCadNFCeEnvio.getInstancia().dispose();
                } else if (StatusEnum.AUTORIZADO.getCodigo().equals(retorno.getProtNFe().getInfProt().getCStat())) {
                    FrmCadNFCeEnvio.getInstancia().setStatus("Lote processado: Autorizado o uso da NFC-e");
                    doc.setProtocolo(retorno.getProtNFe().getInfProt().getNProt());
                    doc.setSituacao(DocUtil.Situacao.NFCE_APROVADA);

                    // The processed XML is written before saveAutorizado, and the receipt is
                    // printed after both.
                    File arquivoXml = doc.getArquivoXml();
                    ErpUtil.criarArquivo(XmlNfeUtil.criaNfeProc(enviNFe, retorno.getProtNFe()), arquivoXml);

                    nfceController.saveAutorizado(doc);

                    FrmCadNFCeEnvio.getInstancia().setStatus("Imprimindo NFC-e");
                    imprimirNFCe(doc);

                    // The cash drawer opens when any payment has tipo "Caixa"; the comparison is
                    // exact and case-sensitive.
                    boolean abrirGaveta = doc.getPagamentos().stream().anyMatch(p -> p.getTipo().equals("Caixa"));
                    if (abrirGaveta) {
                        PrinterService.abreGavetaCaixa();
                    }

                    boolean imprimirFinanceiroVias = doc.getPagamentos().stream().anyMatch(p -> p.getTipo().equals("Financeiro"));
                    // Debt confession copies print only when some payment has tipo "Financeiro"
                    // and the configured copy count is non-zero. The per-user prompt setting
                    // defaults to the older avisoImprimir setting. When the user is prompted, only
                    // an answer of 1 prints.
                    if (imprimirFinanceiroVias && (doc.getParams().getNFCeCondicionalVias() != 0)) {
                        boolean avisoImprimirAntigo = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
                        boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimirNFCeConfissaoDivida", avisoImprimirAntigo);
                        if (isAviso) {
                            int resp = Notificacao.monta().setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realizar a impressão da confissão de divida?").get();
                            if (resp == 1) {
                                imprimirConfissaoNFCe(doc);
                            }
                        } else {
                            imprimirConfissaoNFCe(doc);
                        }
                    }

                    // The list is reloaded and the windows closed only after printing, so every
                    // print happens while the send window is still open.
                    FrmNFCe.getInstancia().carregarTabela();
                    FrmCadNFCeEnvio.getInstancia().dispose();
                    Optional.ofNullable(FrmCadNFCeVenda.getInstancia()).ifPresent(FrmCadNFCeVenda::dispose);
                    FrmCadNFCe.getInstancia().reinicializaVenda();
                    docController.excluirArquivosResiduais(doc);
                } else {
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(enviNFe), envLotXml);
                    ErpUtil.criarArquivo(XmlNfeUtil.objectToXml(retorno), proLotXml);

                    Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setTipo(Notificacao.Tipo.DIRETORIO_OPCAO)
                            .setMensagem("[" + retorno.getCStat() + "] Erro ao enviar!\nVerifique abaixo os problemas encontrados:")
                            .setDiretorio(empresa.getNfceCaminhoXml())
                            .setDescricao(retorno.getXMotivo())
                            .get();
                    FrmCadNFCeEnvio.getInstancia().dispose();
                }
            }
        } catch (Exception ex) {
            // Unlike aprovarContingencia, the message is lower-cased before the lookup, so these
            // entries are kept in lower case. The message must still equal an entry exactly, and a
            // null message skips the lookup.
            List<String> erroServidor = Arrays.asList("transport error: 403 error: forbidden",
                    "no route to host: connect",
                    "connection reset",
                    "timed out",
                    "connection timed out: connect",
                    "connection or outbound has closed",
                    "connection has been shutdown",
                    "forbidden",
                    "nfce.svrs.rs.gov.br",
                    "nfe.svrs.rs.gov.br",
                    "nfce-homologacao.svrs.rs.gov.br",
                    "nfe-homologacao.svrs.rs.gov.br",
                    "hom.nfe.fazenda.gov.br",
                    "www1.nfe.fazenda.gov.br",
                    "nfce-homologacao.sefazrs.rs.gov.br",
                    "nfce.sefazrs.rs.gov.br",
                    "nfce.sefaz.am.gov.br",
                    "homnfce.sefaz.am.gov.br",
                    "nfce.sefaz.ce.gov.br",
                    "nfceh.sefaz.ce.gov.br");
            // Falha de comunicação com a SEFAZ: regera a chave e emite em contingência
            if (ex.getMessage() != null && erroServidor.contains(ex.getMessage().toLowerCase())) {
                try {
                    // The note gets a new key through regerarChave with the value "9", is stored
                    // as the send XML and is finalised as contingency. If that fails, only the log
                    // records it, yet the sale screens are still reset below.
                    TEnviNFe tEnviNFe = DocTEnviNFe.regerarChave(doc, enviNFe, "9");
                    doc.setXmlEnvio(XmlNfeUtil.objectToXml(tEnviNFe));
                    finalizaContingencia(doc);
                } catch (Exception e) {
                    log.error("Erro ao recriar xml para contingencia", e);
                }
                Optional.ofNullable(FrmCadNFCeVenda.getInstancia()).ifPresent(FrmCadNFCeVenda::dispose);
                FrmCadNFCe.getInstancia().reinicializaVenda();
                FrmNFCe.getInstancia().carregarTabela();
            } else {
                DialogException.open("Problemas ao enviar documento", ex).get();
            }
            // The send window is closed on both branches of the catch.
            FrmCadNFCeEnvio.getInstancia().dispose();
        }
    }

    /**
     * Sets the situation to NFCE_CONTINGENCIA, saves through saveContingencia and prints the
     * receipt. Callers store the send XML on doc before calling it.
     */
    private void finalizaContingencia(Doc doc) {
        FrmCadNFCeEnvio.getInstancia().setStatus("Emissão em Contingência");
        doc.setSituacao(DocUtil.Situacao.NFCE_CONTINGENCIA);
        nfceController.saveContingencia(doc);
        imprimirNFCe(doc);
    }

    /**
     * Confirms every TEF payment before printing. Each one is finalised through TefService with
     * its own date and time, then the document's transactions are confirmed in the system by
     * number and series. A confirmation failure only shows a dialog, and printing continues.
     */
    public void imprimirNFCe(Doc doc) {
        boolean isTransacaoTef = doc.getPagamentos().stream().anyMatch(Pagamento::isTransacaoTef);
        if (isTransacaoTef) {
            try {
                log.info("encontrado transações TEF");
                TefService.iniciaConfiguracao();
                List<Pagamento> transacoesTef = doc.getPagamentos().stream().filter(Pagamento::isTransacaoTef).collect(Collectors.toList());
                for (Pagamento p : transacoesTef) {
                    log.info("confirmando transação TEF (SkyTef) | Número - {} | Série - {} | Data - {} | Hora - {}", doc.getNumero(), doc.getSerie(), p.getDataEmissao(), p.getHoraEmissao());
                    TefService.finalizaTransacaoTef(true, p.getDataEmissao(), p.getHoraEmissao());
                }
                log.info("confirmando transações TEF (sistema) | Número - {} | Série - {}", doc.getNumero(), doc.getSerie());
                pagamentoController.confirmarTransacoesTef(doc.getNumero(), doc.getSerie());
            } catch (Exception ex) {
                DialogException.open("Problemas ao confirmar transações!", ex).get();
            }
        }

        boolean imprimir = true;
        // The per-user NFC-e prompt setting defaults to the older avisoImprimir setting. Only an
        // answer of 2 skips the receipt; card slips are handled afterwards whatever the answer.
        boolean avisoImprimirAntigo = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
        boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimirNFCe", avisoImprimirAntigo);
        if (isAviso) {
            int resp = Notificacao.monta().setTitulo("Impressão de documento").setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realizar a impressão do cupom?").get();
            if (resp == 2) {
                imprimir = false;
            }
        }
        if (imprimir) {
            try {
                // A printing error is shown and does not stop the slip printing that follows.
                JasperPrint jpPrint = JasperUtil.getNFCE(doc);
                PrinterService.impressaoDireta(jpPrint);
            } catch (Exception ex) {
                DialogException.open("Problemas ao imprimir documento", ex).get();
            }
        }

        imprimirComprovantesTef(doc);
    }

    /**
     * The per-user setting names an ImprimirComprovanteTefEnum constant and defaults to
     * IMPRIMIR_SOMENTE_1VIA. A stored value that names no constant makes valueOf throw
     * IllegalArgumentException, which leaves this method and imprimirNFCe.
     */
    private void imprimirComprovantesTef(Doc doc) {
        String imprimirComprovanteTef = ErpApplication.EProp.prop().getString("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".imprimirComprovanteTef", ImprimirComprovanteTefEnum.IMPRIMIR_SOMENTE_1VIA.name());
        ImprimirComprovanteTefEnum imprimirComprovanteEnum = ImprimirComprovanteTefEnum.valueOf(imprimirComprovanteTef);

        // AtomicBoolean lets the lambda below read a flag set outside it. The question is asked
        // once for all slips, and only in the asking mode when some TEF or POS-controlled payment
        // exists.
        AtomicBoolean imprimirComprovante = new AtomicBoolean(true);
        boolean isExisteTransacaoTef = doc.getPagamentos().stream().anyMatch(p -> p.isTransacaoTef() || p.isTransacaoPosControle());
        if (isExisteTransacaoTef && ImprimirComprovanteTefEnum.PERGUNTAR_IMPRIMIR_1VIA_APOS_IMPRIMIR_CUPOM.equals(imprimirComprovanteEnum)) {
            int resp = Notificacao.monta().setTitulo("Impressão de comprovantes").setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realizar a impressão do comprovante?").get();
            if (resp == 2) {
                imprimirComprovante.set(false);
            }
        }

        // Slips cover both TEF and POS-controlled payments. Each payment has its own try, so one
        // failed print does not skip the rest.
        doc.getPagamentos().stream().filter(p -> p.isTransacaoTef() || p.isTransacaoPosControle()).forEach(p -> {
            try {
                switch (imprimirComprovanteEnum) {
                    case IMPRIMIR_SOMENTE_1VIA -> {
                        JasperPrint jpPrintTef = JasperUtil.getTefComprovante("Comprovante SiTef - 1°", p.getPrimeiraVia());
                        PrinterService.impressaoDireta(jpPrintTef);
                    }
                    // Prints the first copy of each payment's slip, then the second.
                    case IMPRIMIR_1E2VIA_COM_CUPOM -> {
                        JasperPrint jpPrintTef = JasperUtil.getTefComprovante("Comprovante SiTef - 1°", p.getPrimeiraVia());
                        PrinterService.impressaoDireta(jpPrintTef);
                        JasperPrint jpPrintTef2 = JasperUtil.getTefComprovante("Comprovante SiTef - 2°", p.getSegundaVia());
                        PrinterService.impressaoDireta(jpPrintTef2);
                    }
                    case PERGUNTAR_IMPRIMIR_1VIA_APOS_IMPRIMIR_CUPOM -> {
                        if (imprimirComprovante.get()) {
                            JasperPrint jpPrintTef = JasperUtil.getTefComprovante("Comprovante SiTef - 1°", p.getPrimeiraVia());
                            PrinterService.impressaoDireta(jpPrintTef);
                        }
                    }
                    // Modes other than these three print no slips.
                    default -> {
                    }
                }
            } catch (Exception ex) {
                DialogException.open("Problemas ao imprimir comprovantes!", ex).get();
            }
        });
    }

    /**
     * Prints getNFCeCondicionalVias copies and generates the report again for each one. A count of
     * zero or less prints nothing, and a failed copy shows a dialog while the loop goes on.
     */
    public void imprimirConfissaoNFCe(Doc doc) {
        for (int i = 1; i <= doc.getParams().getNFCeCondicionalVias(); i++) {
            try {
                JasperPrint jpPrint = JasperUtil.getNFCEConfissaoDeDivida(doc);
                PrinterService.impressaoDireta(jpPrint);
            } catch (Exception ex) {
                DialogException.open("Problemas ao imprimir confissão de divida", ex).get();
            }
        }
    }

    /**
     * Takes the text between "chNFe:" and the last "]" of the reason; a reason ending in
     * "[chNFe:ABC]" yields "ABC". If substring throws or the result is blank, the stored key is
     * returned instead.
     */
    private String getChaveAcessoRetorno(String docChave, String xMotivo) {
        String chaveRetorno = "";
        try {
            chaveRetorno = xMotivo.substring(xMotivo.indexOf("chNFe:") + 6, xMotivo.lastIndexOf("]"));
        } catch (Exception ex) {
            chaveRetorno = docChave;
        }
        if(StringUtils.isBlank(chaveRetorno)) {
            chaveRetorno = docChave;
        }
        return chaveRetorno;
    }
}
