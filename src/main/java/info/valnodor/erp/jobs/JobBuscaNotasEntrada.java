/*
 * Runs as a scheduled Quartz job that pulls the NF-e documents issued against the current company
 * from the distribution service (distribuicaoDfe), stores them, manifests them and then fetches
 * their full XML. execute checks the host and loads the certificate configuration into a field
 * that the later service calls read. verificar pages through the service by NSU and hands each
 * page to populaLista, which sends each decompressed document by schema to a handler that adds a
 * DocResumo or stores a cancellation event. After paging, the summaries are saved, summary-only
 * notes get a confirmation-of-operation event, and a per-key query replaces them with full notes.
 * The last NSU read is kept both in the Parametros object and through ParametroController, so the
 * next page and the next run continue from it.
 */
package info.valnodor.erp.jobs;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.ConsultaDFeEnum;
import br.com.swconsultoria.nfe.dom.enuns.ManifestacaoEnum;
import br.com.swconsultoria.nfe.dom.enuns.PessoaEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema.envConfRecebto.TEnvEvento;
import br.com.swconsultoria.nfe.schema.envConfRecebto.TRetEnvEvento;
import br.com.swconsultoria.nfe.schema.resevento.ResEvento;
import br.com.swconsultoria.nfe.schema.resnfe.ResNFe;
import br.com.swconsultoria.nfe.schema.retdistdfeint.RetDistDFeInt;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocEventoController;
import info.valnodor.erp.controller.DocResumoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.entity.DocResumo;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.compra.FrmNFeEmitidasContra;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps per-instance state: the controllers used for persistence and the certificate configuration
 * loaded at the start of each execute.
 */
public class JobBuscaNotasEntrada implements Job {

    private final static Logger log = LoggerFactory.getLogger(JobBuscaNotasEntrada.class);
    private final ParametroController parametroController = new ParametroController();
    private final DocEventoController docEventoController = new DocEventoController();
    private final DocResumoController docResumoController = new DocResumoController();
    /**
     * Set by execute before verificar runs and read by every service call below; when
     * ConfigController returns null, nothing else in the job runs.
     */
    private ConfiguracoesNfe certificado;

    /**
     * Entry point called by the scheduler; exceptions from the search are shown as a toast and
     * logged rather than rethrown as JobExecutionException.
     */
    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {

        // Only these three parameters are loaded; the folder and the NSU are read later through
        // params.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA");
        filtro.add("FOPCSISTEMA-NFCOMPRA-NSU");
        filtro.add("FOPCSISTEMA-GERAL-TIMEZONE");

        Parametros params = parametroController.getAll(filtro);

        var hostName = ErpApplication.EProp.prop().getString("host.name", "localhost").toLowerCase();
        if (hostName.equals("localhost") || hostName.equals("127.0.0.1")) {
            try {
                Notifications.getInstance()
                        .show(Notifications.Type.INFO,
                                "Iniciando busca de notas emitidas contra o CNPJ!");
                log.info("Iniciando busca de notas emitidas contra o CNPJ!");
                certificado = ConfigController.iniciaConfiguracoes();
                if (certificado != null) {
                    verificar(params);
                }
            } catch (Exception ex) {
                Notifications.getInstance()
                        .show(Notifications.Type.ERROR, "Problemas ao realizar consulta: " + ex.getMessage());
                log.error("# PROBLEMAS NA CONSULTA ", ex);
            }
        }
    }

    /**
     * Pages until the last NSU read equals the maximum NSU, then saves, manifests and completes
     * the gathered summaries; every exception ends in the outer catch as an error toast and a log,
     * so none reaches execute.
     */
    private void verificar(Parametros params) {
        try {
            log.info("Iniciando consulta NFe | CNPJ={}", FrmPrincipal.getEmpresaAtual().getCpfCnpj());
            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            // Collects the keys of notes cancelled in the pages read; here only their count is
            // logged at the end.
            List<String> chavesCanceladas = new ArrayList<>();
            List<DocResumo> docs = new ArrayList<>();
            boolean existeMais = true;
            // Counts consecutive failed calls for the current page, not pages read.
            int tentativa = 1;

            try {
            while (existeMais) {
                // Created fresh for each page so the log line reports only this page's count.
                AtomicInteger listaNfeContar = new AtomicInteger(0);
                RetDistDFeInt retorno;

                try {
                    retorno = consultaDestinatarioNsu(empresa, params);
                } catch (Exception e) {
                    // tentativa starts at 1 and grows after each failed call, so the sixth
                    // consecutive failure (tentativa 6) is rethrown after five one-second pauses;
                    // a successful call resets it to 1.
                    if (tentativa > 5) {
                        throw e;
                    }
                    log.error("Erro ao consultar NF-e (tentativa {}): {}", tentativa, e.getMessage());
                    tentativa++;
                    Thread.sleep(1000);
                    continue;
                }

                // True means stop quietly (excess consumption or no documents) and the NSU of that
                // response is not saved; other error statuses throw from validaRetorno, which goes
                // to the catch below and bypasses the retry.
                if (validaRetorno(retorno)) {
                    log.info("Finalizando busca - sem mais documentos ou erro tratado");
                    break;
                }

                docs = populaLista(docs, retorno, empresa, chavesCanceladas, listaNfeContar);
                // The service reports the last NSU in this page and the highest one it holds;
                // equal values mean nothing is left, e.g. both 000000000001234 ends the loop after
                // this page.
                existeMais = !retorno.getUltNSU().equals(retorno.getMaxNSU());
                // Saving also updates params in memory, so the next consultaDestinatarioNsu
                // continues after this page; it comes after populaLista so a page is recorded only
                // once its documents are in docs.
                salvaUltNSuEmpresa(retorno.getUltNSU(), empresa, params);
                // Reseta contador de tentativas após sucesso
                tentativa = 1;
                log.info("Processados {} documentos nesta iteração", listaNfeContar.get());
            }
            } catch (Exception e) {
                // The NSU of the pages already read is persisted, so their summaries are kept too.
                docResumoController.saveAll(docs);
                throw e;
            }

            // Summaries are saved before manifestation and before the full-XML search, which later
            // updates these same rows through updateAll.
            docResumoController.saveAll(docs);
            manifestaNfe(docs, params);
            // Only notes received as summaries are queried again by key; notes that arrived as
            // procNFe already carry their XML.
            buscaPorXmlCompleto(docs.stream().filter(doc -> !doc.isXmlCompleto()).collect(Collectors.toList()), empresa, params);
            if (!chavesCanceladas.isEmpty()) {
                log.info("Processando {} cancelamentos", chavesCanceladas.size());
            }
        } catch (Exception ex) {
            Notifications.getInstance()
                    .show(Notifications.Type.ERROR, "Problemas ao realizar consulta: " + ex.getMessage());
            log.error("Erro ao consultar notas empresa");
            log.error(ExceptionUtils.getStackTrace(ex));
        }
    }

    /**
     * Returns false only for the document-found status, so the page gets processed; returns true
     * for the two statuses that end paging quietly; throws with cStat and xMotivo for any other
     * status.
     */
    private boolean validaRetorno(RetDistDFeInt retorno) throws Exception {
        if (!retorno.getCStat().equals(StatusEnum.DOC_LOCALIZADO_PARA_DESTINATARIO.getCodigo())) {
            if (retorno.getCStat().equals(StatusEnum.CONSUMO_INDEVIDO.getCodigo())) {
                log.warn("CONSUMO INDEVIDO DETECTADO!");
                log.warn("Finalizando execução. Próxima tentativa será na próxima execução do schedule.");
                Notifications.getInstance().show(Notifications.Type.WARNING,
                        "Consumo indevido detectado! Aguardando próxima execução do agendamento...");
                // Não salva NSU aqui, usa o último válido
                return true;
            }
            if (retorno.getCStat().equals(StatusEnum.NENHUM_DOC_LOCALIZADO_PARA_DESTINATARIO.getCodigo())) {
                log.info("Nenhum documento localizado para o destinatário");
                return true;
            }
            throw new Exception("Erro ao pesquisar notas: " + retorno.getCStat() + " - " + retorno.getXMotivo());
        }
        return false;
    }

    /**
     * Values starting with TENTATIVA are stored as text without touching params; others go through
     * Integer.valueOf, which drops the padding (000000000001234 becomes 1234), then are set on
     * params and stored. Failures are only logged, so the paging loop carries on.
     */
    private void salvaUltNSuEmpresa(String nsu, Empresa empresa, Parametros params) {
        try {
            // Só salva se NSU foi processado com sucesso ou é mensagem de tentativa
            if (nsu.startsWith("TENTATIVA")) {
                parametroController.save("FOPCSISTEMA-NFCOMPRA-NSU", nsu);
            } else {
                params.setNFCompraNSU(Integer.valueOf(nsu));
                parametroController.save("FOPCSISTEMA-NFCOMPRA-NSU", nsu);
            }
        } catch (Exception e) {
            log.error("Erro ao salvar NSU: {}", nsu, e);
        }
    }

    /**
     * Adds to and returns the same docs list; a null batch or an empty list leaves it unchanged.
     * An exception outside the handlers, such as from decompressing one entry, ends the loop for
     * the rest of the page and is logged, and the documents gathered so far are still returned.
     */
    private List<DocResumo> populaLista(List<DocResumo> docs, RetDistDFeInt retorno, Empresa empresa, List<String> chavesCanceladas, AtomicInteger listaNfeContar) {
        try {
            if (retorno.getLoteDistDFeInt() == null) {
                log.info("LoteDistDFeInt é null - nenhum documento encontrado");
                return docs;
            }

            List<RetDistDFeInt.LoteDistDFeInt.DocZip> listaDoc = retorno.getLoteDistDFeInt().getDocZip();
            if (listaDoc == null || listaDoc.isEmpty()) {
                log.info("Lista de documentos é null ou vazia");
                return docs;
            }

            Notifications.getInstance().show(Notifications.Type.INFO, "Encontrados " + listaDoc.size() + " documentos, processando...");

            for (RetDistDFeInt.LoteDistDFeInt.DocZip docZip : listaDoc) {
                String xml = XmlNfeUtil.gZipToXml(docZip.getValue());
                // Each handler catches its own errors, so one bad document does not stop the
                // others; unknown schemas are logged with at most the first 200 characters of
                // their XML.
                switch (docZip.getSchema()) {
                    case "resNFe_v1.01.xsd" -> trataSchemaResumoNota(docs, xml, listaNfeContar);
                    case "procNFe_v4.00.xsd" -> trataSchemaNotaCompleta(docs, xml, listaNfeContar);
                    case "procEventoNFe_v1.00.xsd" -> trataSchemaCancelamento(chavesCanceladas, xml, empresa);
                    case "resEvento_v1.01.xsd" -> trataSchemaEventoResumo(xml);
                    default ->
                            log.warn("Schema NF-e não mapeado: {} | XML={}", docZip.getSchema(), xml.substring(0, Math.min(200, xml.length())));
                }
            }
        } catch (Exception ex) {
            log.error("Problemas ao obter lista de resumo de documentos", ex);
        }
        return docs;
    }

    /**
     * Accepts only summaries with situation 1 whose key is not yet stored, then counts them and
     * adds a DocResumo marked as not complete.
     */
    private void trataSchemaResumoNota(List<DocResumo> docs, String xml, AtomicInteger listaNfeContar) {
        try {
            ResNFe resNFe = getResNFe(xml);
            if (resNFe == null) {
                log.warn("Não foi possível converter XML para ResNFe");
                return;
            }

            if (!"1".equals(resNFe.getCSitNFe())) {
                log.warn("Nota não autorizada: {} | CStat={}", resNFe.getChNFe(), resNFe.getCSitNFe());
                return;
            }

            if (docResumoController.existsByChave(resNFe.getChNFe())) {
                log.info("Nota já existe no sistema: {}", resNFe.getChNFe());
                return;
            }

            log.info("Encontrado resumo de documento: {}", resNFe.getChNFe());

            DocResumo doc = new DocResumo();
            doc.setXmlCompleto(false);

            ZonedDateTime DhEmi = ZonedDateTime.parse(resNFe.getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
            ZonedDateTime DhRecbto = ZonedDateTime.parse(resNFe.getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);

            // Series and number are cut from the access key: characters 22 to 24 give the series
            // and 25 to 33 the number, so a number segment of 000001234 becomes 1234 after
            // Integer.valueOf.
            doc.setSerie(resNFe.getChNFe().substring(22, 25));
            doc.setNumero(Integer.valueOf(resNFe.getChNFe().substring(25, 34)));
            doc.setRazaoSocial(resNFe.getXNome().toUpperCase());
            doc.setDataEmissao(DhEmi.toLocalDateTime());
            doc.setDataRecebimento(DhRecbto.toLocalDateTime());
            // The CNPJ is preferred; the CPF is used only when the summary carries no CNPJ.
            doc.setCnpjCpf(Optional.ofNullable(resNFe.getCNPJ()).orElse(resNFe.getCPF()));
            doc.setIe(resNFe.getIE());
            doc.setChave(resNFe.getChNFe());
            // vNF arrives as a decimal string and goes into BigDecimal unchanged, keeping its
            // scale.
            doc.setValor(new BigDecimal(resNFe.getVNF()));
            doc.setSituacao(Integer.valueOf(resNFe.getCSitNFe()));
            doc.setXmlCompleto(false);

            listaNfeContar.incrementAndGet();
            docs.add(doc);
        } catch (Exception e) {
            log.error("Erro ao processar resumo de nota", e);
        }
    }

    /**
     * Takes the key from the authorization protocol and the series and number from ide instead of
     * cutting the key, and stores the XML with situation 1 and xmlCompleto true.
     */
    private void trataSchemaNotaCompleta(List<DocResumo> docs, String xml, AtomicInteger listaNfeContar) {
        try {
            TNfeProc nfe = getNFe(xml);
            if (nfe == null) {
                log.warn("Não foi possível converter XML para TNfeProc");
                return;
            }

            DocResumo doc = new DocResumo();

            // Emission time comes from the note and receipt time from the protocol;
            // toLocalDateTime drops both offsets.
            ZonedDateTime DhEmi = ZonedDateTime.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
            ZonedDateTime DhRecbto = ZonedDateTime.parse(nfe.getProtNFe().getInfProt().getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);

            doc.setSerie(nfe.getNFe().getInfNFe().getIde().getSerie());
            doc.setNumero(Integer.valueOf(nfe.getNFe().getInfNFe().getIde().getNNF()));
            doc.setRazaoSocial(nfe.getNFe().getInfNFe().getEmit().getXNome().toUpperCase());
            doc.setDataEmissao(DhEmi.toLocalDateTime());
            doc.setDataRecebimento(DhRecbto.toLocalDateTime());
            doc.setCnpjCpf(Optional.ofNullable(nfe.getNFe().getInfNFe().getEmit().getCNPJ()).orElse(nfe.getNFe().getInfNFe().getEmit().getCPF()));
            doc.setIe(nfe.getNFe().getInfNFe().getEmit().getIE());
            doc.setChave(nfe.getProtNFe().getInfProt().getChNFe());
            doc.setValor(new BigDecimal(nfe.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
            doc.setSituacao(1);
            doc.setXmlCompleto(true);
            doc.setXml(xml);

            listaNfeContar.incrementAndGet();
            docs.add(doc);
        } catch (Exception e) {
            log.error("Erro ao processar nota completa", e);
        }
    }

    /**
     * Works on the raw text instead of JAXB: it handles only tpEvento 110111, skips events whose
     * Id is already stored, and records a non-blank chNFe in chavesCanceladas while also saving it
     * as a DocEvento.
     */
    private void trataSchemaCancelamento(List<String> chavesCanceladas, String xml, Empresa empresa) {
        try {
            // Extrair tpEvento sem JAXB
            String tpEvento = extrairConteudoTag(xml, "tpEvento");
            if (!"110111".equals(tpEvento)) {
                return;
            }

            // An Id missing from the XML yields an empty string, which is then looked up like any
            // other Id.
            String eventoId = extrairAtributoTag(xml, "infEvento", "Id");
            if (docEventoController.existsByEventoId(eventoId)) {
                return;
            }

            String chaveNfeCancelada = extrairConteudoTag(xml, "chNFe");
            if (StringUtils.isNotBlank(chaveNfeCancelada)) {
                chavesCanceladas.add(chaveNfeCancelada);
                DocEvento evento = processarEventoCancelamento(xml, empresa, eventoId, chaveNfeCancelada);
                if (evento != null) {
                    docEventoController.saveOrUpdate(evento);
                }
            }
        } catch (Exception e) {
            log.error("Erro ao processar evento de cancelamento", e);
        }
    }

    private void trataSchemaEventoResumo(String xml) {
        try {
            // Schema resEvento - evento resumido que relaciona chave de acesso + evento
            ResEvento resEvento = XmlNfeUtil.xmlToObject(xml, ResEvento.class);

            log.info("Schema resEvento processado: DATA_EVENTO={} | CHAVE_NFE={} | TP_EVENTO={} | DESC_EVENTO={}",
                    resEvento.getDhRecbto(),
                    resEvento.getChNFe(),
                    resEvento.getTpEvento(),
                    resEvento.getXEvento());

        } catch (Exception e) {
            log.error("Erro ao processar resumo de evento", e);
        }
    }

    /**
     * Builds an unsaved DocEvento for a cancellation; any exception returns null, and the caller
     * then saves nothing.
     */
    private DocEvento processarEventoCancelamento(String xml, Empresa empresa, String eventoId, String chaveNfeCancelada) {
        try {
            // Processar evento específico de cancelamento (110111)
            DocEvento nfeEvento = new DocEvento();

            String dataEventoCancelada = extrairConteudoTag(xml, "dhEvento");
            if (StringUtils.isNotBlank(dataEventoCancelada)) {
                // Keeps the first 19 characters, date and time to the second, dropping any offset
                // so LocalDateTime.parse accepts them; a shorter value throws, the method returns
                // null and no event is saved.
                nfeEvento.setDhEvento(LocalDateTime.parse(dataEventoCancelada.substring(0, 19)));
            }

            nfeEvento.setIdEvento(eventoId);
            nfeEvento.setChNFe(chaveNfeCancelada);
            nfeEvento.setTpEvento("110111");

            // Extrair protocolo do XML
            String nProt = extrairConteudoTag(xml, "nProt");
            // A missing nProt leaves an empty protocol, since extrairConteudoTag returns an empty
            // string.
            nfeEvento.setProtocolo(nProt);
            nfeEvento.setxEvento("Cancelamento");

            return nfeEvento;
        } catch (Exception e) {
            log.error("Erro ao processar evento de cancelamento", e);
            return null;
        }
    }

    /**
     * Returns the text between the first opening tag and the first closing tag, or an empty string
     * when either is missing. The opening tag must have no attributes, so <tag attr="x"> is not
     * found. If the closing tag comes first, substring throws and the catch returns an empty
     * string.
     */
    private String extrairConteudoTag(String xml, String tag) {
        try {
            String inicio = "<" + tag + ">";
            String fim = "</" + tag + ">";
            int posInicio = xml.indexOf(inicio);
            int posFim = xml.indexOf(fim);
            if (posInicio == -1 || posFim == -1) return "";
            return xml.substring(posInicio + inicio.length(), posFim);
        } catch (Exception e) {
            log.warn("Erro ao extrair tag {}: {}", tag, e.getMessage());
            return "";
        }
    }

    /**
     * Finds the first '<tag ' and searches for the attribute only up to the next '>'. For
     * <infEvento Id="ID1" versao="1.00"> and Id it returns ID1. A missing tag or attribute returns
     * an empty string, and a missing '>' makes substring throw, which also ends as an empty
     * string.
     */
    private String extrairAtributoTag(String xml, String tag, String atributo) {
        try {
            String tagCompleta = "<" + tag + " ";
            int posInicio = xml.indexOf(tagCompleta);
            if (posInicio == -1) return "";
            int posFechamento = xml.indexOf(">", posInicio);
            String conteudoTag = xml.substring(posInicio, posFechamento);
            String atributoCompleto = atributo + "=\"";
            int posAtributo = conteudoTag.indexOf(atributoCompleto);
            if (posAtributo == -1) return "";
            int inicioValor = posAtributo + atributoCompleto.length();
            int fimValor = conteudoTag.indexOf("\"", inicioValor);
            return conteudoTag.substring(inicioValor, fimValor);
        } catch (Exception e) {
            log.warn("Erro ao extrair atributo {} da tag {}: {}", atributo, tag, e.getMessage());
            return "";
        }
    }

    /**
     * Uses the same zero default as obterNSU, but returns a TENTATIVA value as it is instead of
     * restarting from zero.
     */
    private String obterNSUAtual(Parametros params) {
        String nsuStr = String.valueOf(params.getNFCompraNSU());
        // String.valueOf turns a null value into the text null, hence that check; blank, 0 and
        // null all mean start from fifteen zeros.
        if (StringUtils.isBlank(nsuStr) || nsuStr.equals("0") || nsuStr.equals("null")) {
            return "000000000000000";
        }
        // Valor marcado como TENTATIVA é devolvido sem formatação
        if (nsuStr.startsWith("TENTATIVA")) {
            return nsuStr;
        }
        // Pads to 15 digits, e.g. 1234 becomes 000000000001234.
        return String.format("%015d", params.getNFCompraNSU());
    }

    /**
     * Reads the NSU from params on each call, which is how the loop in verificar advances.
     * Non-digits are stripped and more than 11 digits selects a legal entity, so a 14-digit CNPJ
     * queries as JURIDICA and an 11-digit CPF as FISICA.
     */
    private RetDistDFeInt consultaDestinatarioNsu(Empresa empresa, Parametros params) throws Exception {
        String nsu = obterNSU(params);
        String cnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        log.info("Consultando NSU: {} para CNPJ: {}", nsu, cnpj);
        return Nfe.distribuicaoDfe(certificado, (cnpj.length() > 11 ? PessoaEnum.JURIDICA : PessoaEnum.FISICA), cnpj, ConsultaDFeEnum.NSU, nsu);
    }

    private String obterNSU(Parametros params) {
        String nsuStr = String.valueOf(params.getNFCompraNSU());
        if (StringUtils.isBlank(nsuStr) || nsuStr.equals("0") || nsuStr.equals("null")) {
            return "000000000000000";
        }
        // Valor marcado como TENTATIVA não é um NSU válido; consulta a partir do início
        if (nsuStr.startsWith("TENTATIVA")) {
            return "000000000000000";
        }
        // Same padding as obterNSUAtual, e.g. 1234 becomes 000000000001234.
        return String.format("%015d", params.getNFCompraNSU());
    }

    /**
     * Writes to the configured folder when it is an existing directory, otherwise to XMLs_DistDfe
     * under the working directory, creating it if needed. An existing <chave>-nfe.xml is left
     * unchanged, and errors are only logged.
     */
    public static void salvarXMLDistDfe(String xmlConteudo, String chave, Parametros params) {
        try {
            String pathXML = "";
            if (!new File(params.getNFCompraBuscarNotasPasta()).isDirectory()) {
                pathXML = System.getProperty("user.dir") + File.separator + "XMLs_DistDfe";
            } else {
                pathXML = params.getNFCompraBuscarNotasPasta();
            }

            if (!new File(pathXML).exists()) {
                new File(pathXML).mkdirs();
            }

            if (!new File(pathXML + File.separator + chave + "-nfe.xml").exists()) {
                try (FileWriter fw = new FileWriter(pathXML + File.separator + chave + "-nfe.xml")) {
                    fw.write(xmlConteudo);
                }
            }
        } catch (Exception ex) {
            log.error("Problemas ao salvar arquivo xml (XMLs_DistDfe)", ex);
        }
    }

    /**
     * Builds a new JAXBContext on each call and returns null when unmarshalling fails, which
     * callers treat as a skipped document.
     */
    private ResNFe getResNFe(String xml) {
        ResNFe resNFe = null;
        try {
            JAXBContext context = JAXBContext.newInstance(ResNFe.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            resNFe = unmarshaller.unmarshal(new StreamSource(new StringReader(xml)), ResNFe.class).getValue();
        } catch (Exception ex) {
            log.error("Erro ao converter NFe Resumida para objeto: {}", ex.getMessage());
        }
        return resNFe;
    }

    private TNfeProc getNFe(String xml) {
        TNfeProc nfe = null;
        try {
            JAXBContext context = JAXBContext.newInstance(TNfeProc.class);
            javax.xml.bind.Unmarshaller unmarshaller = context.createUnmarshaller();
            nfe = unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new java.io.StringReader(xml)), TNfeProc.class).getValue();
        } catch (Exception ex) {
            log.error("Erro ao converter NFe Completa para objeto: {}", ex.getMessage());
        }
        return nfe;
    }

    /**
     * Sends a confirmation-of-operation event for each summary-only note whose key has no stored
     * DocEvento. The event list is read once here, so it includes cancellation events saved
     * earlier in this run, and those keys are skipped as well. Each failure is logged for its note
     * and the rest continue.
     */
    private void manifestaNfe(List<DocResumo> docs, Parametros params) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<DocEvento> eventos = docEventoController.getAll();
        List<String> chaves = eventos.stream().map(e -> e.getChNFe()).collect(Collectors.toList());

        docs.stream()
                .filter(doc -> !doc.isXmlCompleto())
                // Evita manifestar novamente documentos que já tenham evento registrado
                .filter(doc -> !chaves.contains(doc.getChave()))
                .forEach(doc -> {
                    try {
                        if (this.certificado != null) {
                            br.com.swconsultoria.nfe.dom.Evento manifesta = new br.com.swconsultoria.nfe.dom.Evento();
                            manifesta.setChave(doc.getChave());
                            manifesta.setCnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
                            manifesta.setDataEvento(LocalDateTime.now());
                            manifesta.setTipoManifestacao(ManifestacaoEnum.CONFIRMACAO_DA_OPERACAO);

                            // Any exception from building, sending or validating the event skips
                            // saving for this note.
                            TEnvEvento enviEvento = br.com.swconsultoria.nfe.util.ManifestacaoUtil.montaManifestacao(manifesta, this.certificado);
                            TRetEnvEvento retorno = br.com.swconsultoria.nfe.Nfe.manifestacao(this.certificado, enviEvento, false);
                            br.com.swconsultoria.nfe.util.RetornoUtil.validaManifestacao(retorno);

                            DocEvento evento = new DocEvento();
                            // Every detail is read from the first retEvento; one event is built
                            // per request.
                            evento.setChNFe(retorno.getRetEvento().get(0).getInfEvento().getChNFe());
                            evento.setcOrgao(retorno.getRetEvento().get(0).getInfEvento().getCOrgao());
                            evento.setTpAmb(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getTpAmb()));
                            evento.setCnpjDest(retorno.getRetEvento().get(0).getInfEvento().getCNPJDest());
                            evento.setDhEvento(manifesta.getDataEvento());
                            evento.setTpEvento(retorno.getRetEvento().get(0).getInfEvento().getTpEvento());
                            evento.setnSeqEvento(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getNSeqEvento()));
                            evento.setProtocolo(retorno.getRetEvento().get(0).getInfEvento().getNProt());

                            String proc = br.com.swconsultoria.nfe.util.ManifestacaoUtil.criaProcEventoManifestacao(this.certificado, enviEvento, retorno.getRetEvento().get(0));
                            evento.setProcEvento(proc);

                            // The event Id is read back by unmarshalling the proc XML built just
                            // above, since it is not taken from the response fields.
                            br.com.swconsultoria.nfe.schema.envConfRecebto.TProcEvento procEvento = JAXB.unmarshal(new StreamSource(new StringReader(proc)), br.com.swconsultoria.nfe.schema.envConfRecebto.TProcEvento.class);
                            evento.setIdEvento(procEvento.getEvento().getInfEvento().getId());
                            evento.setxEvento("Ciencia da Operação/Confirmação da Operação");
                            evento.setxMotivo("");

                            docEventoController.saveOrUpdate(evento);
                        }
                    } catch (Exception ex) {
                        log.error("Problemas ao manifestar documento: {}", doc.getChave(), ex);
                    }
                });
    }

    /**
     * Queries the service by key for each summary-only note and keeps only procNFe entries. Each
     * parsed note is written to disk, and when at least one was found, all are updated in one call
     * and the purchase-invoice screen reloads its table. A failing key is logged and the loop
     * moves on.
     */
    private void buscaPorXmlCompleto(List<DocResumo> docsBusca, Empresa empresa, Parametros params) {
        try {
            List<DocResumo> docs = new ArrayList<>();
            String cnpj = empresa.getCpfCnpj().replaceAll("\\D", "");

            for (DocResumo resumo : docsBusca) {
                try {
                    // Uses the same CPF/CNPJ rule as consultaDestinatarioNsu; any status other
                    // than document found leaves the note as a summary.
                    RetDistDFeInt retorno = Nfe.distribuicaoDfe(this.certificado, (cnpj.length() > 11 ? PessoaEnum.JURIDICA : PessoaEnum.FISICA), cnpj, ConsultaDFeEnum.CHAVE, resumo.getChave());

                    if (StatusEnum.DOC_LOCALIZADO_PARA_DESTINATARIO.getCodigo().equals(retorno.getCStat())) {
                        if (retorno.getLoteDistDFeInt() != null && retorno.getLoteDistDFeInt().getDocZip() != null) {
                            List<RetDistDFeInt.LoteDistDFeInt.DocZip> listaDoc = retorno.getLoteDistDFeInt().getDocZip();
                            for (RetDistDFeInt.LoteDistDFeInt.DocZip docZip : listaDoc) {
                                if ("procNFe_v4.00.xsd".equals(docZip.getSchema())) {
                                    String xml = XmlNfeUtil.gZipToXml(docZip.getValue());
                                    TNfeProc nfe = getNFe(xml);

                                    if (nfe != null) {
                                        DocResumo doc = new DocResumo();
                                        ZonedDateTime DhEmi = ZonedDateTime.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
                                        ZonedDateTime DhRecbto = ZonedDateTime.parse(nfe.getProtNFe().getInfProt().getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);

                                        doc.setSerie(nfe.getNFe().getInfNFe().getIde().getSerie());
                                        doc.setNumero(Integer.valueOf(nfe.getNFe().getInfNFe().getIde().getNNF()));
                                        doc.setRazaoSocial(nfe.getNFe().getInfNFe().getEmit().getXNome().toUpperCase());
                                        doc.setDataEmissao(DhEmi.toLocalDateTime());
                                        doc.setDataRecebimento(DhRecbto.toLocalDateTime());
                                        doc.setCnpjCpf(Optional.ofNullable(nfe.getNFe().getInfNFe().getEmit().getCNPJ()).orElse(nfe.getNFe().getInfNFe().getEmit().getCPF()));
                                        doc.setIe(nfe.getNFe().getInfNFe().getEmit().getIE());
                                        doc.setChave(nfe.getProtNFe().getInfProt().getChNFe());
                                        doc.setValor(new BigDecimal(nfe.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
                                        doc.setSituacao(1);
                                        doc.setXmlCompleto(true);
                                        doc.setXml(xml);
                                        // the full XML comes after the manifestation: the row stays manifested (operacao 1)
                                        doc.setOperacao(1);

                                        docs.add(doc);
                                        // The file name uses the key from the protocol, the same
                                        // value set on doc.
                                        salvarXMLDistDfe(xml, nfe.getProtNFe().getInfProt().getChNFe(), params);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    log.error("Erro ao buscar XML completo para chave: {}", resumo.getChave(), ex);
                }
            }

            // The table is reloaded only when at least one full note was found.
            if (!docs.isEmpty()) {
                docResumoController.updateAll(docs);
                FrmNFeEmitidasContra.getInstancia().carregarTabela();
            }
        } catch (Exception ex) {
            log.error("Problemas ao obter xmls completos", ex);
        }
    }

}
