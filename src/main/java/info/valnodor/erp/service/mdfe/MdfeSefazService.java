/*
 * Builds, sends and records MDF-e cargo manifests with SEFAZ through the swconsultoria
 * MdfeController, and stores the results through MdfeService. enviarMdfe and previaMdfe share
 * getMontaXmlPrevia. That method creates the access key when the manifest has no cMDF yet, builds
 * the TMDFe from the preenche* helpers and stores an unsigned procMDFe XML as the pending XML.
 * consultar, encerrar and cancelar each load the MDF-e configuration, send the manifest's
 * digit-only key to SEFAZ and map the returned cStat onto the entity's state before saving.
 * encerrar and cancelar need a protocol number in the recibo, which enviarMdfe or consultar fill
 * in.
 */
package info.valnodor.erp.service.mdfe;

import br.com.swconsultoria.mdfe.MdfeController;
import br.com.swconsultoria.mdfe.dom.ConfiguracoesMDFe;
import br.com.swconsultoria.mdfe.dom.enuns.StatusMdfeEnum;
import br.com.swconsultoria.mdfe.exception.MdfeException;
import br.com.swconsultoria.mdfe.schema_300.evCancMDFe.EvCancMDFe;
import br.com.swconsultoria.mdfe.schema_300.evEncMDFe.EvEncMDFe;
import br.com.swconsultoria.mdfe.schema_300.mdfe.TMDFe;
import br.com.swconsultoria.mdfe.schema_300.mdfe.TRetMDFe;
import br.com.swconsultoria.mdfe.schema_300.mdfeModalRodoviario.Rodo;
import br.com.swconsultoria.mdfe.schema_300.procMDFe.MdfeProc;
import br.com.swconsultoria.mdfe.util.ChaveMdfeUtil;
import br.com.swconsultoria.mdfe.util.ObjetoMdfeUtil;
import br.com.swconsultoria.mdfe.util.XmlMdfeUtil;

import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.entity.mdfe.MdfeCidadeDescarregamento;
import info.valnodor.erp.entity.mdfe.MdfeDoc;
import info.valnodor.erp.entity.mdfe.MdfeEventoEncerramento;
import info.valnodor.erp.enums.EstadosEnum;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.enums.MdfeTipoDocEnum;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.exception.MdfeNaoEncerradoException;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.documento.DocumentoUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Keeps no mutable state of its own. Each call reads the configuration through ConfigController
 * and the company through FrmPrincipal, so results depend on whichever company and configuration
 * are active at call time.
 */
@Service
public class MdfeSefazService {

    private static final Logger log = LoggerFactory.getLogger(MdfeSefazService.class);
    /**
     * Supplies the application version written into ide verProc.
     */
    private final AppService appService;
    /**
     * Persists the Mdfe after each SEFAZ exchange. enviarMdfe uses update, and the other flows use
     * save.
     */
    private final MdfeService mdfeService;

    /**
     * Encerra MDFe
     * <p>
     * #Mdfe precisa estar com o recibo e protocolo preenchido #Cidade de
     * encerramento #Número Protocolo #Data Encerramento
     *
     * @param mdfe - Mdfe a ser encerrado
     * @throws MdfeNaoEncerradoException - Se o MDFe não foi encerrado corretamente
     * @throws MdfeException             - Se estiver faltando dados para encerramento
     * @throws JAXBException             - Se ocorrer erro ao gerar o XML
     */
    @Transactional
    @SuppressWarnings("Duplicates")
    public void encerrar(Mdfe mdfe) throws MdfeNaoEncerradoException, MdfeException, JAXBException {
        // getRecibo() must be non-null. Key, protocol and closing place are gathered first, then
        // the event is sent, and only on acceptance is the entity closed and saved.
        log.info("Encerrando MDFe: " + mdfe.getChave());

        // Inicia as configuracoes
        ConfiguracoesMDFe config = ConfigController.iniciaConfiguracoesMdfe();
        // A null configuration aborts with MainException before any entity field is read.
        if (config == null) {
            throw new MainException("Configurações de MDF-e não encontradas");
        }

        // The closing event quotes the authorisation protocol in nProt, so a blank protocol stops
        // the call here.
        if (StringUtils.isBlank(mdfe.getRecibo().getProtocolo())) {
            throw new MdfeException("MDF-e está sem protocolo!");
        }

        // Chave do MDFe
        String chave = mdfe.getChave().replaceAll("\\D", "");
        String protocolo = mdfe.getRecibo().getProtocolo();
        // Like the key above, the current company's CNPJ is reduced to digits so that masks with
        // punctuation never reach the event Id, CNPJ or chMDFe.
        String cnpj = FrmPrincipal.getEmpresaAtual().getCpfCnpj().replaceAll("\\D", "");
        // The sequence is fixed, so every call builds the same Id for a given key: "ID110112"
        // followed by the key and "01". nSeqEvento below gets Integer.valueOf("01").toString(),
        // which is "1".
        String numeroSeqEncerramento = "01";

        // Identificador
        String id = "ID110112" + chave + numeroSeqEncerramento;

        br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento enviEvento = new br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento();
        enviEvento.setVersao("3.00");
        br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento.InfEvento infoEvento = new br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento.InfEvento();
        infoEvento.setId(id);
        infoEvento.setCOrgao(config.getEstado().getCodigoUF());
        infoEvento.setTpAmb(config.getAmbiente().getCodigo());
        infoEvento.setCNPJ(cnpj);
        infoEvento.setChMDFe(chave);
        // The event timestamp uses the JVM's default zone, while cancelar uses Brazil/East.
        infoEvento.setDhEvento(XmlMdfeUtil.dataMDFe(LocalDateTime.now(ZoneId.systemDefault())));
        infoEvento.setTpEvento("110112");
        infoEvento.setNSeqEvento(Integer.valueOf(numeroSeqEncerramento).toString());
        EvEncMDFe eventoEncerramento = new EvEncMDFe();
        eventoEncerramento.setDescEvento("Encerramento");
        eventoEncerramento.setNProt(protocolo);
        // LocalDate.toString gives the ISO form yyyy-MM-dd of today's local date.
        eventoEncerramento.setDtEnc(LocalDate.now().toString());

        // The closing municipality is the descarregamento entry with the highest id. With an empty
        // list it falls back to the current company's city, built as an unsaved entity only to
        // supply UF, name and IBGE code.
        MdfeCidadeDescarregamento cidadeEncerramento = mdfe.getCidadesDescarregamento().stream()
                .max(Comparator.comparing(MdfeCidadeDescarregamento::getId)).orElseGet(() -> {
                    MdfeCidadeDescarregamento cidadeDescarregamento = new MdfeCidadeDescarregamento();
                    Cidade cidade = FrmPrincipal.getEmpresaAtual().getCidade();
                    cidadeDescarregamento.setMunicipioDescarregamentoUf(cidade.getUf());
                    cidadeDescarregamento.setMunicipioDescarregamentoDescricao(cidade.getNome());
                    cidadeDescarregamento.setMunicipioDescarregamentoCodigo(cidade.getCodIbge());
                    return cidadeDescarregamento;
                });

        // cUF is the state code EstadosEnum resolves from the municipality's UF. cMun is the
        // stored municipality code, unchanged.
        eventoEncerramento.setCUF(EstadosEnum.getByCodigo(cidadeEncerramento.getMunicipioDescarregamentoUf()).getCodigo());
        eventoEncerramento.setCMun(cidadeEncerramento.getMunicipioDescarregamentoCodigo());


        br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento.InfEvento.DetEvento detEvento = new br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TEvento.InfEvento.DetEvento();
        detEvento.setVersaoEvento("3.00");
        // The closing payload is marshalled into a DOM element named evEncMDFe and placed in
        // detEvento's any slot, so every field of eventoEncerramento must be set before this call.
        detEvento.setAny(ObjetoMdfeUtil.objectToElement(eventoEncerramento, EvEncMDFe.class, "evEncMDFe"));
        infoEvento.setDetEvento(detEvento);
        enviEvento.setInfEvento(infoEvento);

        // This serialisation is only logged. The object actually sent below is enviEvento itself.
        String xmlEncerramentoTemp = XmlMdfeUtil.objectMdfeToXml(enviEvento);
        log.info("Xml Encerramento Temp: " + xmlEncerramentoTemp);

        // Enviando o evento para sefaz
        log.info("Enviando evento de encerramento");
        // Nothing on the entity has changed yet, so a failure from this call leaves the Mdfe
        // untouched.
        br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TRetEvento retorno = MdfeController.encerrar(config, enviEvento, true);
        String xmlEncerramentoRetornoTemp = XmlMdfeUtil.objectMdfeToXml(retorno);
        log.info("Xml Encerramento Retorno Temp: " + xmlEncerramentoRetornoTemp);


        // Any cStat other than the library's EVENTO_VINCULADO code counts as a rejection. It is
        // reported with status and motive, and the entity is still unchanged.
        if (!retorno.getInfEvento().getCStat().equals(StatusMdfeEnum.EVENTO_VINCULADO.getCode())) {
            log.info("Erro Status:" + retorno.getInfEvento().getCStat());
            log.info("Erro Motivo:" + retorno.getInfEvento().getXMotivo());
            throw new MdfeNaoEncerradoException("Status...: " + retorno.getInfEvento().getCStat() + "\nMotivo: " + retorno.getInfEvento().getXMotivo());
        }

        log.info("Status:" + retorno.getInfEvento().getCStat());
        log.info("Motivo:" + retorno.getInfEvento().getXMotivo());
        log.info("Data:" + retorno.getInfEvento().getDhRegEvento());

        // procEvento pairs the sent event with SEFAZ's reply. It is the record handed to
        // MdfeEventoEncerramento.popular and logged as XML.
        br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TProcEvento procEvento = new br.com.swconsultoria.mdfe.schema_300.evEncMDFe.TProcEvento();
        procEvento.setVersao("3.00");
        procEvento.setEventoMDFe(enviEvento);
        procEvento.setRetEventoMDFe(retorno);

        String xmlEncerramento = XmlMdfeUtil.objectMdfeToXml(procEvento);
        log.info("Xml Final Encerramento Proc: " + xmlEncerramento);

        // The state changes only after acceptance, and the save below within the same transaction
        // persists it.
        mdfe.resetarSituacao(MdfeEstadoEnum.ENCERRADO);

        MdfeEventoEncerramento mdfeEventoEncerramento = new MdfeEventoEncerramento();
        // Receives the state code derived from the UF, the same value sent as cUF, together with
        // the municipality name.
        mdfeEventoEncerramento.setCodigoCidadeEncerramento(EstadosEnum.getByCodigo(cidadeEncerramento.getMunicipioDescarregamentoUf()).getCodigo());
        mdfeEventoEncerramento.setMunicipioEncerramento(cidadeEncerramento.getMunicipioDescarregamentoDescricao());
        mdfeEventoEncerramento.popular(procEvento);
        mdfe.setEventoEncerramento(mdfeEventoEncerramento);
        mdfeService.save(mdfe);
    }

    /**
     * Consulta a chave do MDFe na Sefaz
     *
     * @param mdfe - MDFe a ser consultado
     * @throws MdfeException - Se estiver faltando dados para consulta
     * @throws JAXBException - Se ocorrer erro ao gerar o XML
     */
    @Transactional
    public void consultar(Mdfe mdfe) throws MdfeException, JAXBException {
        // Inicia as configuracoes
        ConfiguracoesMDFe config = ConfigController.iniciaConfiguracoesMdfe();
        // A null configuration aborts with MainException before the key is read.
        if (config == null) {
            throw new MainException("Configurações de MDF-e não encontradas");
        }

        // Only digits are kept. A key that is empty or made only of separators becomes blank and
        // is refused with MainException.
        String chave = mdfe.getChave().replaceAll("\\D", "");
        if (StringUtils.isBlank(chave)) {
            throw new MainException("Chave do MDF-e não encontrada");
        }

        // Consultando MDFe na sefaz
        br.com.swconsultoria.mdfe.schema_300.retConsSitMDFe.TRetConsSitMDFe retorno = MdfeController.consultarXml(config, chave);
        // The reply is serialised so the protocol can be read from its nProt tag and the whole
        // reply logged.
        String xmlEvento = XmlMdfeUtil.objectMdfeToXml(retorno);

        log.info("XML: " + xmlEvento);
        log.info("Status:" + retorno.getCStat());
        log.info("Motivo:" + retorno.getXMotivo());

        // cStat "216" aborts with SEFAZ's motive before the entity is changed.
        if ("216".equals(retorno.getCStat())) {
            throw new MdfeException(retorno.getXMotivo());
        }

        // For every other status, overwrites the recibo protocol with the nProt content read from
        // the reply XML. encerrar and cancelar later quote that protocol.
        mdfe.getRecibo().setProtocolo(ErpUtil.getConteudoTagXml(xmlEvento, "nProt"));
        // Maps 100 to AUTORIZADO, 101 to CANCELADO, 132 to ENCERRADO and 104 to PROCESSADO. Any
        // other code falls back to PENDENTE.
        switch (retorno.getCStat()) {
            case "100":
                mdfe.resetarSituacao(MdfeEstadoEnum.AUTORIZADO);
                break;
            case "101":
                mdfe.resetarSituacao(MdfeEstadoEnum.CANCELADO);
                break;
            case "132":
                mdfe.resetarSituacao(MdfeEstadoEnum.ENCERRADO);
                break;
            case "104":
                mdfe.resetarSituacao(MdfeEstadoEnum.PROCESSADO);
                break;
            default:
                mdfe.resetarSituacao(MdfeEstadoEnum.PENDENTE);
                break;
        }
        mdfeService.save(mdfe);
    }

    /**
     * Cancela MDFe
     *
     * @param mdfe          - Mdfe a ser cancelado
     * @param justificativa - Justicativa do cancelamento
     * @param callback      - Callback para atualizar o status do cancelamento
     * @throws MdfeException - Se estiver faltando dados para cancelamento
     */
    @Transactional
    public void cancelar(Mdfe mdfe, String justificativa, ToastPromise.PromiseCallback callback) throws MdfeException {
        // A blank justification only shows an alert and returns. No exception reaches the caller
        // and nothing is saved.
        if (StringUtils.isBlank(justificativa)) {
            ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Validação!", "Informe a justificativa para cancelamento do MDFe.");
            return;
        }

        // This check sits outside the try block, so its MainException reaches the caller instead
        // of the error dialog.
        ConfiguracoesMDFe config = ConfigController.iniciaConfiguracoesMdfe();
        if (config == null) {
            throw new MainException("Configurações de MDF-e não encontradas");
        }

        // callback receives a progress message for the toast at each stage of the cancellation.
        callback.update("Montando evento, aguarde...");
        // Every exception from here on is caught and shown through DialogException, including the
        // MdfeException for a rejected event. Callers therefore get no exception on failure.
        try {
            String chave = mdfe.getChave().replaceAll("\\D", "");
            String protocolo = mdfe.getRecibo().getProtocolo();
            // The protocol is filled by enviarMdfe or consultar. Without it the event would have
            // no nProt to reference.
            if (StringUtils.isBlank(protocolo)) {
                throw new MainException("MDF-e não consultado, está sem protocolo!");
            }

            String cnpj = FrmPrincipal.getEmpresaAtual().getCpfCnpj().replaceAll("\\D", "");
            // Uses the same fixed-sequence scheme as encerrar: Id "ID110111" followed by the key
            // and "01", with nSeqEvento "1".
            String numeroSeqCancelamento = "01";

            String id = "ID110111" + chave + numeroSeqCancelamento;

            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento enviEvento = new br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento();
            enviEvento.setVersao("3.00");
            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento.InfEvento infoEvento = new br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento.InfEvento();
            infoEvento.setId(id);
            infoEvento.setCOrgao(config.getEstado().getCodigoUF());
            infoEvento.setTpAmb(config.getAmbiente().getCodigo());
            infoEvento.setCNPJ(cnpj);
            infoEvento.setChMDFe(chave);
            // The event timestamp is taken in the Brazil/East zone id, unlike encerrar.
            infoEvento.setDhEvento(XmlMdfeUtil.dataMDFe(LocalDateTime.now(ZoneId.of("Brazil/East"))));
            infoEvento.setTpEvento("110111");
            infoEvento.setNSeqEvento(Integer.valueOf(numeroSeqCancelamento).toString());
            EvCancMDFe eventoCancela = new EvCancMDFe();
            eventoCancela.setDescEvento("Cancelamento");
            eventoCancela.setNProt(protocolo);
            // The justification goes into xJust as given. It is checked only for blankness at the
            // top.
            eventoCancela.setXJust(justificativa);

            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento.InfEvento.DetEvento detEvento = new br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TEvento.InfEvento.DetEvento();
            detEvento.setVersaoEvento("3.00");
            detEvento.setAny(ObjetoMdfeUtil.objectToElement(eventoCancela, br.com.swconsultoria.mdfe.schema_300.evCancMDFe.EvCancMDFe.class, "evCancMDFe"));
            infoEvento.setDetEvento(detEvento);
            enviEvento.setInfEvento(infoEvento);

            callback.update("Enviando evento de cancelamento, aguarde...");

            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TRetEvento retorno = MdfeController.cancelar(config, enviEvento, true);

            log.info("Status:" + retorno.getInfEvento().getCStat());
            log.info("Motivo:" + retorno.getInfEvento().getXMotivo());
            log.info("Data:" + retorno.getInfEvento().getDhRegEvento());

            // The reply is copied into the cancellation event before the status check, so a
            // rejected reply is also recorded on the entity in memory. It reaches the database
            // only if the flow gets to save.
            mdfe.getEventoCancelamento().fromTRetEvento(retorno);

            // Only the library's EVENTO_VINCULADO code counts as acceptance. Any other code
            // throws, the catch below shows it in a dialog, and the entity is not saved.
            if (!StatusMdfeEnum.EVENTO_VINCULADO.getCode().equals(retorno.getInfEvento().getCStat())) {
                String msg = String.format("Status...: %s%nErro Motivo: %s", retorno.getInfEvento().getCStat(), retorno.getInfEvento().getXMotivo());
                throw new MdfeException(msg);
            }

            br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TProcEvento procEvento = new br.com.swconsultoria.mdfe.schema_300.evCancMDFe.TProcEvento();
            procEvento.setVersao("3.00");
            procEvento.setEventoMDFe(enviEvento);
            procEvento.setRetEventoMDFe(retorno);
            // The cancellation event is refreshed again with the full procEvento, so it holds both
            // the sent event and the reply.
            mdfe.getEventoCancelamento().fromTProcEvento(procEvento);

            String xmlCancelamento = XmlMdfeUtil.objectMdfeToXml(procEvento);

            mdfe.setXmlCancelamento(xmlCancelamento);
            // Both estado and the cancelado flag are set before the single save that follows.
            mdfe.setEstado(MdfeEstadoEnum.CANCELADO);
            mdfe.setCancelado(true);
            mdfeService.save(mdfe);

        } catch (Exception e) {
            DialogException.open("Problemas ao cancelar MDF-e", e).get();
        }
    }

    /**
     * Runs the same build as enviarMdfe without sending. Its effects on mdfe are a new chave, cMDF
     * and check digit when cMDF was blank, plus a fresh pending XML, and none of them is saved
     * here. Any failure is rethrown as MainException with the cause attached.
     */
    public void previaMdfe(Mdfe mdfe) {
        try {
            getMontaXmlPrevia(mdfe);
        } catch (Exception e) {
            throw new MainException("Erro ao gerar prévia do MDFe", e);
        }
    }

    /**
     * Runs as one transaction covering both updates of the entity.
     */
    @Transactional
    public void enviarMdfe(Mdfe mdfeEnviar) throws MdfeException, JAXBException, MdfeNaoEncerradoException {
        // Builds the manifest and pending XML, then hands them to mdfeService.update before
        // contacting SEFAZ, so the generated key and pending XML are written ahead of the send.
        MontaXmlPrevia montaXmlPrevia = getMontaXmlPrevia(mdfeEnviar);
        mdfeService.update(mdfeEnviar.getId(), mdfeEnviar);

        // montaMDFe prepares the TMDFe for sending with the configuration built in the preview.
        // The QR code is then attached as infMDFeSupl.
        TMDFe mdfe = MdfeController.montaMDFe(montaXmlPrevia.config, montaXmlPrevia.mdfe, true);
        TMDFe.InfMDFeSupl infMDFeSupl = new TMDFe.InfMDFeSupl();
        // Drops the first four characters of the infMDFe Id and passes the rest, with the
        // configuration, to the QR code builder.
        infMDFeSupl.setQrCodMDFe(ObjetoMdfeUtil.criaQRCode(mdfe.getInfMDFe().getId().substring(4), montaXmlPrevia.config));
        mdfe.setInfMDFeSupl(infMDFeSupl);
        TRetMDFe retorno = MdfeController.enviarSincrono(montaXmlPrevia.config, mdfe);
        // Only the library's AUTORIZADO code counts as success. Every other code throws before any
        // authorisation field below is set.
        if (!retorno.getCStat().equals(StatusMdfeEnum.AUTORIZADO.getCode())) {
            // For this code SEFAZ's motive names a manifest that is still open. It is reported as
            // MdfeNaoEncerradoException carrying that key and protocol, not as MdfeException.
            if (retorno.getCStat().equals("611")) {
                // Extrai a chave e o protocolo do MDF-e não encerrado a partir do motivo
                String motivo = retorno.getXMotivo();
                // Example: the motive "x [chMDFe Não Encerrada:123][NroProtocolo:456]" gives chave
                // "123", read from after the first marker up to the first ']'. It gives protocolo
                // "456", read from after the second marker up to one character before the end. A
                // motive lacking these markers makes indexOf return -1, and substring can throw.
                String chave = motivo.substring(motivo.indexOf("[chMDFe Não Encerrada:") + "[chMDFe Não Encerrada:".length(), motivo.indexOf("]"));
                String protocolo = motivo.substring(motivo.indexOf("[NroProtocolo:") + "[NroProtocolo:".length(), motivo.length() - 1);

                String msg = String.format("Status: %s%nChave: %s%nProtocolo: %s", retorno.getCStat(), chave, protocolo);
                throw new MdfeNaoEncerradoException(msg);
            }
            throw new MdfeException("Status: " + retorno.getCStat() + "\n" + retorno.getXMotivo());
        }

        // On authorisation the recibo, protocol, state and flags are updated, the pending XML is
        // cleared and the authorised procMDFe XML is stored. The second update then persists all
        // of it.
        mdfeEnviar.getRecibo().fromTRetMDFe(retorno);
        mdfeEnviar.getRecibo().setProtocolo(retorno.getProtMDFe().getInfProt().getNProt());
        mdfeEnviar.setEstado(MdfeEstadoEnum.AUTORIZADO);
        mdfeEnviar.setPendente(false);
        mdfeEnviar.setAutorizado(true);
        mdfeEnviar.setXmlPendente(null);
        // criaMdfeProc joins the sent TMDFe with the protocol SEFAZ returned.
        mdfeEnviar.setXmlAutorizado(XmlMdfeUtil.criaMdfeProc(mdfe, retorno.getProtMDFe()));
        mdfeService.update(mdfeEnviar.getId(), mdfeEnviar);


        log.info("Status: " + retorno.getCStat() + " - " + retorno.getXMotivo());
        log.info("Protocolo: " + retorno.getProtMDFe().getInfProt().getNProt());
        // Builds the procMDFe XML a second time, only for the log.
        log.info("XML Final: " + XmlMdfeUtil.criaMdfeProc(mdfe, retorno.getProtMDFe()));
    }

    /**
     * Shared builder for previaMdfe and enviarMdfe. It mutates mdfeEnviar (key fields and
     * xmlPendente) and returns the configuration together with the unsent TMDFe.
     */
    private MontaXmlPrevia getMontaXmlPrevia(Mdfe mdfeEnviar) throws MdfeException, JAXBException {
        // Inicia as configuracoes
        ConfiguracoesMDFe config = ConfigController.iniciaConfiguracoesMdfe();
        if (config == null) {
            throw new MainException("Configurações de MDF-e não encontradas");
        }

        // Number and CNPJ feed the access key. The emitter's CNPJ is used as stored, without
        // stripping.
        int numero = mdfeEnviar.getIde().getNumero();
        String cnpj = mdfeEnviar.getEmitente().getCpfCnpj();

        // A key is generated only while cMDF is blank, so later calls reuse the same cMDF, key and
        // check digit.
        if (StringUtils.isBlank(mdfeEnviar.getIde().getCMdfe())) {
            // nextInt(99999999) yields 0 to 99999998, zero-padded to eight digits. For example,
            // 4521 becomes "00004521".
            String cmdfe = String.format("%08d", (new Random()).nextInt(99999999));
            mdfeEnviar.getIde().setCMdfe(cmdfe);
            // The serie text must be numeric, or Integer.parseInt throws NumberFormatException.
            int serie = Integer.parseInt(mdfeEnviar.getIde().getSerie());
            String tipoEmissao = mdfeEnviar.getIde().getTipoEmissao().getCodigo();
            LocalDateTime dataEmissao = mdfeEnviar.getIde().getDataEmissao();

            // ChaveMdfeUtil derives the key and its check digit from state, CNPJ, series, number,
            // emission type, cMDF and emission date. Both are written back to the entity.
            ChaveMdfeUtil chaveUtil = new ChaveMdfeUtil(config.getEstado(), cnpj, serie, numero, tipoEmissao, cmdfe, dataEmissao);
            String chave = chaveUtil.getChaveMDFe();
            String cdv = chaveUtil.getDigitoVerificador();
            mdfeEnviar.setChave(chave);
            mdfeEnviar.getIde().setDigitoVerificador(cdv);
        }

        TMDFe mdfe = new TMDFe();
        TMDFe.InfMDFe infMdfe = new TMDFe.InfMDFe();

        infMdfe.setVersao("3.00");
        // The infMDFe Id is the stored key, used exactly as stored.
        infMdfe.setId(mdfeEnviar.getChave());

        //IDE
        infMdfe.setIde(preencheIde(config, mdfeEnviar));

        // Emitente
        infMdfe.setEmit(preenchenEmit(mdfeEnviar));

        //Modal
        infMdfe.setInfModal(preencheInfModal(mdfeEnviar));

        // Documentos
        infMdfe.setInfDoc(preencheInfDoc(mdfeEnviar));

        // Produto predominante
        if (mdfeEnviar.isProdutoPredominanteInformar()) {
            // prodPred is added only when the entity's produtoPredominanteInformar flag is set.
            infMdfe.setProdPred(preencheProdPred(mdfeEnviar));
        }

        // Seguradoras
        infMdfe.getSeg().addAll(preencheSeg(mdfeEnviar));

        // Totalizadores
        infMdfe.setTot(preencheTot(mdfeEnviar));

        TMDFe.InfMDFe.InfAdic info = new TMDFe.InfMDFe.InfAdic();
        // trimToNull turns blank texts into null, so these fields are left out rather than sent
        // empty.
        info.setInfAdFisco(StringUtils.trimToNull(mdfeEnviar.getInformacoesFiscais()));
        info.setInfCpl(StringUtils.trimToNull(mdfeEnviar.getInformacoesContribuinte()));
        infMdfe.setInfAdic(info);
        mdfe.setInfMDFe(infMdfe);

        // Salvar o XML do MDFE
        MdfeProc mdfeProc = new MdfeProc();
        mdfeProc.setVersao("3.00");
        // Round-trips the TMDFe through XML into the procMDFe schema's own TMDFe class, the type
        // MdfeProc.setMDFe takes. Only data present in the serialised XML carries over.
        mdfeProc.setMDFe(XmlMdfeUtil.xmlToObject(XmlMdfeUtil.objectMdfeToXml(mdfe), br.com.swconsultoria.mdfe.schema_300.procMDFe.TMDFe.class));
        // The pending XML is a procMDFe wrapper with no protocol. It is set on the entity but not
        // saved by this method.
        mdfeEnviar.setXmlPendente(XmlMdfeUtil.objectMdfeToXml(mdfeProc));

        return new MontaXmlPrevia(config, mdfe);
    }


    /**
     * Counts become plain decimal strings. qCarga goes through FormatterUtil.currency with 4 as
     * the scale argument and vCarga with 2.
     */
    private TMDFe.InfMDFe.Tot preencheTot(Mdfe mdfe) {
        TMDFe.InfMDFe.Tot tot = new TMDFe.InfMDFe.Tot();
        tot.setQNFe(String.valueOf(mdfe.getTotal().getQNfe()));
        tot.setQCTe(String.valueOf(mdfe.getTotal().getQCte()));
        tot.setQCarga(FormatterUtil.currency(mdfe.getTotal().getQCarga(), 4));
        tot.setCUnid(mdfe.getTotal().getCUnid().getCodigo());
        tot.setVCarga(FormatterUtil.currency(mdfe.getTotal().getVCarga(), 2));
        return tot;
    }

    /**
     * Produces one Seg per seguradora, in list order. An empty list yields no Seg.
     */
    private List<TMDFe.InfMDFe.Seg> preencheSeg(Mdfe mdfe) {

        return mdfe.getSeguradoras().stream()
                .map(seguradora -> {
                    TMDFe.InfMDFe.Seg seg = new TMDFe.InfMDFe.Seg();
                    TMDFe.InfMDFe.Seg.InfResp infResp = new TMDFe.InfMDFe.Seg.InfResp();
                    infResp.setRespSeg(seguradora.getRespSeg().getCodigo());
                    // The responsible party's document goes to CPF when it validates as a CPF,
                    // otherwise to CNPJ when it validates as a CNPJ. A value valid as neither
                    // leaves both unset.
                    if (DocumentoUtil.isValidCPF(seguradora.getCpfCnpj())) {
                        infResp.setCPF(seguradora.getCpfCnpj());
                    } else if (DocumentoUtil.isValidCNPJ(seguradora.getCpfCnpj())) {
                        infResp.setCNPJ(seguradora.getCpfCnpj());
                    }
                    seg.setInfResp(infResp);

                    TMDFe.InfMDFe.Seg.InfSeg infSeg = new TMDFe.InfMDFe.Seg.InfSeg();
                    infSeg.setXSeg(seguradora.getInfxSeg());
                    infSeg.setCNPJ(seguradora.getInfCnpj());
                    seg.setInfSeg(infSeg);
                    // A blank policy number is sent as null. The averbação list gets at most one
                    // entry, and only when it is non-blank.
                    seg.setNApol(StringUtils.trimToNull(seguradora.getApolice()));
                    if (StringUtils.isNotBlank(seguradora.getAver())) {
                        seg.getNAver().add(seguradora.getAver());
                    }
                    return seg;
                })
                .collect(Collectors.toList());

    }

    /**
     * Text fields are trimmed to null so that blank values are omitted.
     */
    private TMDFe.InfMDFe.ProdPred preencheProdPred(Mdfe mdfe) {
        TMDFe.InfMDFe.ProdPred prodPred = new TMDFe.InfMDFe.ProdPred();
        prodPred.setTpCarga(mdfe.getProdutoPredominanteTpCarga().getCodigo());
        prodPred.setXProd(StringUtils.trimToNull(mdfe.getProdutoPredominantexProd()));
        prodPred.setCEAN(StringUtils.trimToNull(mdfe.getProdutoPredominanteCean()));
        prodPred.setNCM(StringUtils.trimToNull(mdfe.getProdutoPredominanteNcm()));

        String produtoPredominanteCepCarregamento = mdfe.getProdutoPredominanteCepCarregamento();
        String produtoPredominanteCepDescarregamento = mdfe.getProdutoPredominanteCepDescarregamento();

        // infLotacao is built when either CEP is present, and each CEP is reduced to digits, e.g.
        // "12345-678" becomes "12345678".
        if (StringUtils.isNotBlank(produtoPredominanteCepCarregamento) || StringUtils.isNotBlank(produtoPredominanteCepDescarregamento)) {
            TMDFe.InfMDFe.ProdPred.InfLotacao infLotacao = new TMDFe.InfMDFe.ProdPred.InfLotacao();
            if (StringUtils.isNotBlank(produtoPredominanteCepCarregamento)) {
                TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega infLocalCarrega = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalCarrega();
                infLocalCarrega.setCEP(produtoPredominanteCepCarregamento.replaceAll("\\D", ""));
                infLotacao.setInfLocalCarrega(infLocalCarrega);
            }
            if (StringUtils.isNotBlank(produtoPredominanteCepDescarregamento)) {
                TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega infLocalDescarrega = new TMDFe.InfMDFe.ProdPred.InfLotacao.InfLocalDescarrega();
                infLocalDescarrega.setCEP(produtoPredominanteCepDescarregamento.replaceAll("\\D", ""));
                infLotacao.setInfLocalDescarrega(infLocalDescarrega);
                // prodPred receives infLotacao only inside this branch, so it is attached only
                // when the descarregamento CEP is non-blank.
                prodPred.setInfLotacao(infLotacao);
            }
        }
        return prodPred;
    }

    /**
     * Distributes NFe and CTe documents among the unloading municipalities, walking the cities in
     * list order. A document goes to a city when its destination municipality code matches that
     * city's code.
     */
    private TMDFe.InfMDFe.InfDoc preencheInfDoc(Mdfe mdfe) {
        TMDFe.InfMDFe.InfDoc infDoc = new TMDFe.InfMDFe.InfDoc();
        List<TMDFe.InfMDFe.InfDoc.InfMunDescarga> infMunDescarga = infDoc.getInfMunDescarga();

        List<MdfeDoc> nfeDocs = new ArrayList<>();
        List<MdfeDoc> cteDocs = new ArrayList<>();
        // Documents of any other type land in neither list and are not sent.
        mdfe.getDocs().stream().filter(d -> MdfeTipoDocEnum.NFE.equals(d.getTipo())).forEach(nfeDocs::add);
        mdfe.getDocs().stream().filter(d -> MdfeTipoDocEnum.CTE.equals(d.getTipo())).forEach(cteDocs::add);

        for (MdfeCidadeDescarregamento mdfeCidadeDescarregamento : mdfe.getCidadesDescarregamento()) {
            TMDFe.InfMDFe.InfDoc.InfMunDescarga munDesc = new TMDFe.InfMDFe.InfDoc.InfMunDescarga();
            munDesc.setCMunDescarga(mdfeCidadeDescarregamento.getMunicipioDescarregamentoCodigo());
            munDesc.setXMunDescarga(mdfeCidadeDescarregamento.getMunicipioDescarregamentoDescricao());
            infMunDescarga.add(munDesc);
            // iterator.remove places each document in the first matching city only, so a repeated
            // city receives none.
            Iterator<MdfeDoc> iterator = nfeDocs.iterator();
            while (iterator.hasNext()) {
                MdfeDoc doc = iterator.next();
                // getDestinatarioMunicipioCodigo() must be non-null for every document, since
                // equals is called on it.
                if (doc.getDestinatarioMunicipioCodigo().equals(mdfeCidadeDescarregamento.getMunicipioDescarregamentoCodigo())) {
                    munDesc.getInfNFe().add(addDocNfe(doc.getChave()));
                    iterator.remove();
                }
            }
            Iterator<MdfeDoc> iterator2 = cteDocs.iterator();
            while (iterator2.hasNext()) {
                MdfeDoc doc = iterator2.next();
                if (doc.getDestinatarioMunicipioCodigo().equals(mdfeCidadeDescarregamento.getMunicipioDescarregamentoCodigo())) {
                    munDesc.getInfCTe().add(addDocCte(doc.getChave()));
                    iterator2.remove();
                }
            }
        }
        // Documents that matched no city go to the last city. Example: with cities A then B and
        // NFe destined to A and to C, A gets the first and B receives the one for C. With no
        // cities, get(-1) throws IndexOutOfBoundsException.
        if (!nfeDocs.isEmpty()) {
            TMDFe.InfMDFe.InfDoc.InfMunDescarga lastMunDesc = infMunDescarga.get(infMunDescarga.size() - 1);
            nfeDocs.forEach(d -> lastMunDesc.getInfNFe().add(addDocNfe(d.getChave())));
        }
        if (!cteDocs.isEmpty()) {
            TMDFe.InfMDFe.InfDoc.InfMunDescarga lastMunDesc = infMunDescarga.get(infMunDescarga.size() - 1);
            cteDocs.forEach(d -> lastMunDesc.getInfCTe().add(addDocCte(d.getChave())));
        }
        return infDoc;
    }

    /**
     * This helper and addDocCte keep only the digits of the key before setting it.
     */
    private TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe addDocNfe(String chave) {
        TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe infNFe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe();
        infNFe.setChNFe(chave.replaceAll("\\D", ""));
        return infNFe;
    }

    private TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe addDocCte(String chave) {
        TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe infCte = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfCTe();
        infCte.setChCTe(chave.replaceAll("\\D", ""));
        return infCte;
    }

    /**
     * Builds the road modal (Rodo) and marshals it into infModal's any element under the name
     * rodo.
     */
    private TMDFe.InfMDFe.InfModal preencheInfModal(Mdfe mdfe) throws MdfeException {
        TMDFe.InfMDFe.InfModal modal = new TMDFe.InfMDFe.InfModal();

        modal.setVersaoModal("3.00");

        Rodo rodo = new Rodo();
        Rodo.InfANTT infANTT = new Rodo.InfANTT();
        // An RNTRC consisting of the literal "00000000" is not copied into infANTT, although the
        // check at attachment time below only tests for blank.
        if (StringUtils.isNotBlank(mdfe.getRodo().getInfoAntt().getRntrc()) && !mdfe.getRodo().getInfoAntt().getRntrc().equalsIgnoreCase("00000000")) {
            infANTT.setRNTRC(mdfe.getRodo().getInfoAntt().getRntrc());
        }

        if (StringUtils.isNotBlank(mdfe.getRodo().getInfoAntt().getContratanteCpfCnpj())) {
            Rodo.InfANTT.InfContratante infContratante = new Rodo.InfANTT.InfContratante();
            // A contracting-party value shorter than 14 characters goes to CPF, and 14 or more to
            // CNPJ. The value is used as stored.
            if (mdfe.getRodo().getInfoAntt().getContratanteCpfCnpj().length() < 14) {
                infContratante.setCPF(mdfe.getRodo().getInfoAntt().getContratanteCpfCnpj());
            } else {
                infContratante.setCNPJ(mdfe.getRodo().getInfoAntt().getContratanteCpfCnpj());
            }
            infANTT.getInfContratante().add(infContratante);
        }

        // Each pedágio becomes one Disp inside a single valePed.
        if (!mdfe.getPedagios().isEmpty()) {
            Rodo.InfANTT.ValePed valePed = new Rodo.InfANTT.ValePed();
            mdfe.getPedagios().forEach(p -> {
                Rodo.InfANTT.ValePed.Disp disp = new Rodo.InfANTT.ValePed.Disp();
                disp.setCNPJForn(p.getCnpjFornecedor());
                // The payer goes to CPFPg when cpfPagador has at least 11 characters, otherwise to
                // CNPJPg with cnpjPagador.
                if (StringUtils.isNotBlank(p.getCpfPagador()) && p.getCpfPagador().length() >= 11) {
                    disp.setCPFPg(p.getCpfPagador());
                } else {
                    disp.setCNPJPg(p.getCnpjPagador());
                }
                disp.setNCompra(p.getNumeroCompra());
                // Scales the value to two decimals with HALF_DOWN: 12.345 gives "12.34" and 12.346
                // gives "12.35".
                disp.setVValePed(p.getValor().setScale(2, RoundingMode.HALF_DOWN).toString());
                valePed.getDisp().add(disp);
            });
            infANTT.setValePed(valePed);
        }

        // infANTT, including the contratante and valePed built above, is attached only when RNTRC
        // is non-blank. Otherwise all of it is left out of the modal.
        if (StringUtils.isNotBlank(mdfe.getRodo().getInfoAntt().getRntrc())) {
            rodo.setInfANTT(infANTT);
        }

        rodo.setCodAgPorto("0000000000000000");

        Rodo.VeicTracao veicTracao = new Rodo.VeicTracao();
        veicTracao.setPlaca(mdfe.getRodo().getVeicTracao().getPlaca());
        // RENAVAM and capKG are set only when non-blank, and tara is trimmed to null.
        if (StringUtils.isNotBlank(mdfe.getRodo().getVeicTracao().getRenavan())) {
            veicTracao.setRENAVAM(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getRenavan()));
        }
        if (StringUtils.isNotBlank(mdfe.getRodo().getVeicTracao().getCapKg())) {
            veicTracao.setCapKG(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getCapKg()));
        }
        veicTracao.setTara(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getTara()));

        Rodo.VeicTracao.Condutor condutor = new Rodo.VeicTracao.Condutor();
        // Exactly one condutor is sent, taken from the entity's single cond.
        condutor.setCPF(mdfe.getRodo().getVeicTracao().getCond().getCpf());
        condutor.setXNome(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getCond().getNome()));
        veicTracao.getCondutor().add(condutor);
        veicTracao.setTpRod(mdfe.getRodo().getVeicTracao().getTipoRod().getCodigo());
        veicTracao.setTpCar(mdfe.getRodo().getVeicTracao().getTipoCar().getCodigo());
        // TUf.valueOf needs the UF text to match a constant name exactly, or it throws
        // IllegalArgumentException.
        veicTracao.setUF(br.com.swconsultoria.mdfe.schema_300.mdfeModalRodoviario.TUf.valueOf(mdfe.getRodo().getVeicTracao().getUf()));

        String propCpfCnpj = mdfe.getRodo().getVeicTracao().getProp().getCnpj();
        if (StringUtils.isNotBlank(propCpfCnpj)) {
            Rodo.VeicTracao.Prop prop = new Rodo.VeicTracao.Prop();
            prop.setTpProp(mdfe.getRodo().getVeicTracao().getProp().getTpProp().getCodigo());
            // Here only a length of exactly 14 means CNPJ. Any other length is taken as CPF.
            if (propCpfCnpj.length() == 14) {
                prop.setCNPJ(propCpfCnpj);
            } else {
                prop.setCPF(propCpfCnpj);
            }
            prop.setXNome(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getProp().getNome()));
            // IE is reduced to digits, and a blank result is sent as null. getIe() must be
            // non-null.
            prop.setIE(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getProp().getIe().replaceAll("\\D", "")));
            if (StringUtils.isNotBlank(mdfe.getRodo().getVeicTracao().getProp().getUf())) {
                prop.setUF(br.com.swconsultoria.mdfe.schema_300.mdfeModalRodoviario.TUf.valueOf(mdfe.getRodo().getVeicTracao().getProp().getUf()));
            }
            prop.setRNTRC(StringUtils.trimToNull(mdfe.getRodo().getVeicTracao().getProp().getRntrc()));
            veicTracao.setProp(prop);
        }

        rodo.setVeicTracao(veicTracao);

        mdfe.getReboques().forEach(reboque -> {
            Rodo.VeicReboque reboqueAdd = new Rodo.VeicReboque();
            reboqueAdd.setPlaca(reboque.getPlaca());
            if (StringUtils.isNotBlank(reboque.getRenavan())) {
                // RENAVAM is left-padded with zeros to at least nine characters, so "1234567"
                // becomes "001234567".
                reboqueAdd.setRENAVAM(StringUtils.leftPad(reboque.getRenavan(), 9, "0"));
            }
            if (StringUtils.isNotBlank(reboque.getCap_kg())) {
                // capKG is cut to its first six characters ("1234567" becomes "123456") and capM3
                // below to its first three.
                reboqueAdd.setCapKG(StringUtils.left(reboque.getCap_kg(), Math.min(reboque.getCap_kg().length(), 6)));
            }
            reboqueAdd.setTara(reboque.getTara());
            if (StringUtils.isNotBlank(reboque.getCap_m3())) {
                reboqueAdd.setCapM3(StringUtils.left(reboque.getCap_m3(), Math.min(reboque.getCap_m3().length(), 3)));
            }
            reboqueAdd.setTpCar(reboque.getTipo_car());
            reboqueAdd.setUF(br.com.swconsultoria.mdfe.schema_300.mdfeModalRodoviario.TUf.valueOf(reboque.getUf()));
            rodo.getVeicReboque().add(reboqueAdd);
        });

        modal.setAny(ObjetoMdfeUtil.objectToElement(rodo, Rodo.class, "rodo"));
        modal.setVersaoModal("3.00");
        return modal;
    }

    /**
     * Copies the emitter and address. IE is reduced to digits and a null telephone becomes "" via
     * trimToEmpty. The other fields are sent as stored.
     */
    private TMDFe.InfMDFe.Emit preenchenEmit(Mdfe mdfe) {
        TMDFe.InfMDFe.Emit emit = new TMDFe.InfMDFe.Emit();
        emit.setCNPJ(mdfe.getEmitente().getCpfCnpj());
        emit.setIE(mdfe.getEmitente().getIe().replaceAll("\\D", ""));
        emit.setXFant(mdfe.getEmitente().getFantasia());
        emit.setXNome(mdfe.getEmitente().getNome());
        br.com.swconsultoria.mdfe.schema_300.mdfe.TEndeEmi enderEmit = new br.com.swconsultoria.mdfe.schema_300.mdfe.TEndeEmi();
        enderEmit.setXLgr(mdfe.getEmitente().getLogradouro());
        enderEmit.setNro(mdfe.getEmitente().getNumero());
        enderEmit.setXCpl(mdfe.getEmitente().getComplemento());
        enderEmit.setXBairro(mdfe.getEmitente().getBairro());
        enderEmit.setCMun(mdfe.getEmitente().getMunicipioCodigo());
        enderEmit.setXMun(mdfe.getEmitente().getMunicipioDescricao());
        enderEmit.setCEP(mdfe.getEmitente().getCep());
        // The emitter's UF must match a TUf constant name, or valueOf throws.
        enderEmit.setUF(br.com.swconsultoria.mdfe.schema_300.mdfe.TUf.valueOf(mdfe.getEmitente().getUf()));
        enderEmit.setFone(StringUtils.trimToEmpty(mdfe.getEmitente().getTelefone()));
        emit.setEnderEmit(enderEmit);
        return emit;
    }

    /**
     * Fills the identification block from the entity's ide, using the configuration only for
     * tpAmb.
     */
    private TMDFe.InfMDFe.Ide preencheIde(ConfiguracoesMDFe config, Mdfe mdfe) throws MdfeException {
        TMDFe.InfMDFe.Ide ide = new TMDFe.InfMDFe.Ide();
        ide.setCUF(mdfe.getIde().getCUf().getCodigo());
        ide.setTpAmb(config.getAmbiente().getCodigo());
        ide.setTpEmit(mdfe.getIde().getTipoEmitente().getCodigo());
        // tpTransp is set only when the vehicle owner has a CPF/CNPJ, the same field
        // preencheInfModal checks before adding prop.
        String propCpfCnpj = mdfe.getRodo().getVeicTracao().getProp().getCnpj();
        if (StringUtils.isNotBlank(propCpfCnpj)) {
            ide.setTpTransp(mdfe.getIde().getTipoTransportador().getCodigo());
        }
        // mod and procEmi are fixed literals, and verProc comes from AppService.
        ide.setMod("58");
        ide.setSerie(mdfe.getIde().getSerie());
        // nMDF is the number written in plain decimal, without padding.
        ide.setNMDF(String.valueOf(mdfe.getIde().getNumero()));
        ide.setCMDF(mdfe.getIde().getCMdfe());
        ide.setCDV(mdfe.getIde().getDigitoVerificador());
        ide.setModal(mdfe.getIde().getModal().getCodigo());
        ide.setDhEmi(XmlMdfeUtil.dataMDFe(mdfe.getIde().getDataEmissao()));
        ide.setTpEmis(mdfe.getIde().getTipoEmissao().getCodigo());
        ide.setProcEmi("0");
        ide.setVerProc(appService.getVersao());
        ide.setUFIni(mdfe.getIde().getUfInicio().toMdfeTUfEnum());
        ide.setUFFim(mdfe.getIde().getUfFim().toMdfeTUfEnum());
        // Adds one infMunCarrega per loading city, in list order.
        mdfe.getCidadesCarregamento().forEach(c -> {
            TMDFe.InfMDFe.Ide.InfMunCarrega munCarrega = new TMDFe.InfMDFe.Ide.InfMunCarrega();
            munCarrega.setCMunCarrega(c.getMunicipioCarregamentoCodigo());
            munCarrega.setXMunCarrega(c.getMunicipioCarregamentoDescricao());
            ide.getInfMunCarrega().add(munCarrega);
        });

        // The percurso may be null, and both null and empty leave infPercurso empty.
        if (mdfe.getPercurso() != null && !mdfe.getPercurso().isEmpty()) {
            List<TMDFe.InfMDFe.Ide.InfPercurso> ufsPercurso = mdfe.getPercurso().stream().map(percurso -> {
                TMDFe.InfMDFe.Ide.InfPercurso infPercurso = new TMDFe.InfMDFe.Ide.InfPercurso();
                infPercurso.setUFPer(percurso.getUfPer().toMdfeTUfEnum());
                return infPercurso;
            }).collect(Collectors.toList());
            ide.getInfPercurso().addAll(ufsPercurso);
        }
        return ide;
    }

    /**
     * Immutable pair returned by getMontaXmlPrevia, so enviarMdfe sends with the same
     * configuration the XML was built with.
     */
    @SuppressWarnings("unused")
    private static class MontaXmlPrevia {
        public final ConfiguracoesMDFe config;
        public final TMDFe mdfe;

        public MontaXmlPrevia(ConfiguracoesMDFe config, TMDFe mdfe) {
            this.config = config;
            this.mdfe = mdfe;
        }
    }

    /**
     * Both collaborators are injected through this constructor and kept in final fields.
     */
    public MdfeSefazService(final AppService appService, final MdfeService mdfeService) {
        this.appService = appService;
        this.mdfeService = mdfeService;
    }
}
