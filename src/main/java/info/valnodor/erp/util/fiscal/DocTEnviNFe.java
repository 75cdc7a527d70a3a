/*
 * Builds the java-nfe sending envelope (TEnviNFe) for an NF-e or NFC-e from an ERP Doc, and can
 * rebuild its access key for another emission type. from(Doc) draws a random cNF, gets the key and
 * check digit from ChaveUtil, stores the key digits in the Doc, then fills identification,
 * parties, items, totals, transport, billing, payments and extra groups in that order. One
 * IbsCbsUtil serves both the item step and the IBS/CBS totals, so items come first. regerarChave
 * swaps the key fields, drops the signature, re-signs through Nfe.montaNfe and adds a QR code read
 * from the signed result. Company, user and tax-class data come from static FrmPrincipal
 * accessors.
 */
package info.valnodor.erp.util.fiscal;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;
import br.com.swconsultoria.nfe.dom.enuns.ServicosEnum;
import br.com.swconsultoria.nfe.dto.ClassificacaoTributariaDTO;
import br.com.swconsultoria.nfe.dto.CstDTO;
import br.com.swconsultoria.nfe.util.IbsCbsUtil;
import br.com.swconsultoria.nfe.exception.NfeException;
import br.com.swconsultoria.nfe.schema_4.enviNFe.ObjectFactory;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TCIBS;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnderEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEndereco;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TIBSCBSMonoTot;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TInfRespTec;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TIpi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TLocal;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRed;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TTribNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TTribRegular;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUf;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TUfEmi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TVeiculo;
import br.com.swconsultoria.nfe.util.ChaveUtil;
import br.com.swconsultoria.nfe.util.NFCeUtil;
import br.com.swconsultoria.nfe.util.ObjetoUtil;
import br.com.swconsultoria.nfe.util.WebServiceUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Entrega;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.GTINUtil;
import info.valnodor.erp.util.UfUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the constructor is private; the public entry points are from(Doc) and
 * regerarChave, and no state is kept between calls apart from the two constants.
 */
public class DocTEnviNFe {

    /**
     * Named by a fixed string; from() logs each filling stage at info level, and criarGTribRegular
     * logs at error level just before it throws.
     */
    private static final Logger log = LoggerFactory.getLogger("DocTEnviNFe");
    /**
     * ISO date pattern (four-digit year, month, day joined by dashes) applied to the publication
     * and validity dates of tax classes; a null date skips formatting and leaves the DTO field
     * unset.
     */
    private static final DateTimeFormatter DATE_FORMATTER =
        DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Gera uma nova chave para a NF-e com o tipo de emissão informado,
     * remonta/assina o XML e preenche o QR Code da NFC-e.
     * @param doc
     * @param enviNFe
     * @param tipoEmissao
     * @return 
     */
    public static TEnviNFe regerarChave(Doc doc, TEnviNFe enviNFe, String tipoEmissao) throws Exception {

        // The key inputs (serie, número, emission date and time, company CPF/CNPJ) are read from
        // the Doc again, while the ide fields that from() wrote for them stay untouched, so the
        // Doc must still hold the same values for the new key to agree with the XML.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        // Only digits reach ChaveUtil; the dots, slash and dash of a formatted CPF or CNPJ are
        // removed.
        String cpfCnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        LocalDateTime dataEmissao = LocalDateTime.of(doc.getDataEmissao(), doc.getHoraEmissao());

        // nextInt(99999999) yields 0 to 99999998, padded to eight digits: 4321 becomes "00004321".
        // A new cNF is drawn on every call, so the key changes even when tipoEmissao is the same
        // as before.
        String cnf = String.format("%08d", new Random().nextInt(99999999));
        // Only TipoDoc.NFE maps to the NF-e model; every other document type is treated as NFC-e.
        String modelo = (doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? DocumentoEnum.NFE : DocumentoEnum.NFCE).getModelo();

        // The UF falls back to "RS" when the company has no cidade; EstadosEnum.valueOf below
        // throws IllegalArgumentException for UF text that is not one of its constants.
        AtomicReference<String> empresaUf = new AtomicReference<>("RS");
        Optional.ofNullable(empresa.getCidade()).ifPresent(c -> {
            empresaUf.set(c.getUf());
        });

        // Integer.valueOf throws NumberFormatException when the Doc's serie holds non-digits,
        // which happens before any field of enviNFe is changed.
        ChaveUtil chaveUtil = new ChaveUtil(
            EstadosEnum.valueOf(empresaUf.get()),
            cpfCnpj,
            modelo,
            Integer.valueOf(doc.getSerie()),
            doc.getNumero(),
            tipoEmissao,
            cnf,
            dataEmissao
        );

        // Salva a chave gerada no documento
        doc.setChave(chaveUtil.getChaveNF().replaceAll("\\D", ""));

        // Atualiza o ID e dados de identificação na NFe
        enviNFe.getNFe().get(0).getInfNFe().setId(chaveUtil.getChaveNF());
        // The check digit belongs to the new key, so it is replaced together with the Id; an old
        // cDV would leave ide disagreeing with the key.
        enviNFe.getNFe().get(0).getInfNFe().getIde().setCDV(chaveUtil.getDigitoVerificador());
        // ide.cNF must equal the random code that went into the key above.
        enviNFe.getNFe().get(0).getInfNFe().getIde().setCNF(cnf);
        enviNFe.getNFe().get(0).getInfNFe().getIde().setTpEmis(tipoEmissao);

        // Emission type "9" records dhCont at the emission time with a fixed reason; any other
        // type nulls both, so moving an envelope back out of "9" removes the contingency fields
        // instead of carrying them over.
        if ("9".equals(tipoEmissao)) {
            enviNFe.getNFe().get(0).getInfNFe().getIde().setDhCont(XmlNfeUtil.dataNfe(dataEmissao, doc.getParams().getGeralTimeZoneId()));
            enviNFe.getNFe().get(0).getInfNFe().getIde().setXJust("Sem conexão com internet");
        } else {
            enviNFe.getNFe().get(0).getInfNFe().getIde().setDhCont(null);
            enviNFe.getNFe().get(0).getInfNFe().getIde().setXJust(null);
        }

        // Limpa assinatura existente para nova assinatura com nova chave
        enviNFe.getNFe().get(0).setSignature(null);

        // Inicializa configurações
        ConfiguracoesNfe certificado = ConfigController.iniciaConfiguracoes();

        // The flag is a per-user property keyed by the current user's id, read with the Doc's
        // NFC-e contingency parameter as its default value.
        boolean isContingenciaOffline = ErpApplication.EProp.prop().getBoolean(
            "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".habilitaContingenciaOffline",
            doc.getParams().isNFCeContingenciaOffline()
        );

        boolean validaXml = ErpApplication.EProp.prop().getBoolean("valnodor.nfce.valida.xml", false);
        // Offline contingency always turns XML validation on, whatever the
        // "valnodor.nfce.valida.xml" property says. The property is only consulted when contingency
        // is off.
        if (isContingenciaOffline) {
            validaXml = true;
        }

        // Montar e assinar NF-e atualizada
        TEnviNFe novoEnviNFe = Nfe.montaNfe(certificado, enviNFe, validaXml);

        // Gerar QR Code para NFCe
        String qrCode = preencheQRCode(
            novoEnviNFe,
            certificado,
            String.valueOf(empresa.getTokenId()),
            empresa.getTokenCsc()
        );

        // Preencher infNFeSupl com QR Code e URL Chave
        TNFe.InfNFeSupl infNFeSupl = new TNFe.InfNFeSupl();
        // The QR code is read from novoEnviNFe, the signed result, because the contingency form in
        // preencheQRCode needs the signature digest that montaNfe just produced.
        infNFeSupl.setQrCode(qrCode);
        // urlChave is the NFC-e consultation URL that WebServiceUtil resolves for the current
        // configuration.
        infNFeSupl.setUrlChave(WebServiceUtil.getUrl(certificado, DocumentoEnum.NFCE, ServicosEnum.URL_CONSULTANFCE));
        // Any infNFeSupl already on the envelope is replaced, so a regenerated QR code never sits
        // beside a stale one.
        novoEnviNFe.getNFe().get(0).setInfNFeSupl(infNFeSupl);

        // Returns the envelope built by montaNfe, not the enviNFe passed in; the Doc's chave was
        // already changed above, so the Doc and this returned object belong together.
        return novoEnviNFe;
    }

    /**
     * Emission type "1" gets the online QR code from key, environment, CSC id and CSC; any other
     * type gets the contingency form, which also needs dhEmi, vNF and the Base64 digest of the
     * signature, so this must run on a signed envelope. substring(3) passes the Id without its
     * first three characters.
     */
    private static String preencheQRCode(TEnviNFe enviNFe, ConfiguracoesNfe config, String idToken, String csc) throws Exception {
        if ("1".equals(enviNFe.getNFe().get(0).getInfNFe().getIde().getTpEmis())) {
            return NFCeUtil.getCodeQRCode(
                enviNFe.getNFe().get(0).getInfNFe().getId().substring(3),
                config.getAmbiente().getCodigo(),
                idToken,
                csc,
                WebServiceUtil.getUrl(config, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE)
            );
        }
        // getDigestValue() holds raw bytes, which are Base64-encoded here before going into the QR
        // text.
        return NFCeUtil.getCodeQRCodeContingencia(
            enviNFe.getNFe().get(0).getInfNFe().getId().substring(3),
            config.getAmbiente().getCodigo(),
            enviNFe.getNFe().get(0).getInfNFe().getIde().getDhEmi(),
            enviNFe.getNFe().get(0).getInfNFe().getTotal().getICMSTot().getVNF(),
            Base64.getEncoder().encodeToString(enviNFe.getNFe().get(0).getSignature().getSignedInfo().getReference().getDigestValue()),
            idToken,
            csc,
            WebServiceUtil.getUrl(config, DocumentoEnum.NFCE, ServicosEnum.URL_QRCODE)
        );
    }

    /**
     * Builds a fresh envelope and, as a side effect, sets the Doc's chave; every call draws a new
     * cNF, so calling it twice for one Doc yields two different keys.
     */
    public static TEnviNFe from(Doc doc) throws Exception {

        // Read once here; preencheIde, preencheDestinatario, preencheDet, preencheProduto,
        // preencheImposto and preencheTotal each fetch the current company again on their own.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        // Used only to obtain the version string that preencheIde writes to verProc.
        AppService appService = SpringContext.getBean(AppService.class);

        String cpfCnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        LocalDateTime dataEmissao = LocalDateTime.of(doc.getDataEmissao(), doc.getHoraEmissao());

        String cnf = String.format("%08d", new Random().nextInt(99999999));
        String modelo = (doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? DocumentoEnum.NFE : DocumentoEnum.NFCE).getModelo();
        // Stays "1" for NF-e even when offline contingency is enabled; only NFC-e can switch to
        // "9" below.
        String tipoEmissao = "1"; //1 - Normal

        // Verifica se o usuário habilitou a Contingência Offline para gerar tipo de emissão 9
        boolean isContingenciaOffline = ErpApplication.EProp.prop().getBoolean(
            "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".habilitaContingenciaOffline",
            doc.getParams().isNFCeContingenciaOffline()
        );
        // Both conditions are required: the user or Doc contingency setting and the NFC-e type.
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFCE && isContingenciaOffline) {
            tipoEmissao = "9"; // Offline
        }

        // Same "RS" fallback as in regerarChave and preencheIde, so the key and cUF agree when the
        // company has no cidade.
        AtomicReference<String> empresaUf = new AtomicReference<>("RS");
        Optional.ofNullable(empresa.getCidade()).ifPresent(c -> {
            empresaUf.set(c.getUf());
        });

        ChaveUtil chaveUtil = new ChaveUtil(
            EstadosEnum.valueOf(empresaUf.get()),
            cpfCnpj,
            modelo,
            Integer.valueOf(doc.getSerie()),
            doc.getNumero(),
            tipoEmissao,
            cnf,
            dataEmissao
        );     
        
        // The full key text becomes infNFe's Id; only its digits are stored in the Doc.
        String chave = chaveUtil.getChaveNF();
        
        // Salva a chave gerada no documento
        doc.setChave(chaveUtil.getChaveNF().replaceAll("\\D", ""));
        
        // The check digit is handed to preencheIde so ide.cDV matches the key just built.
        String cdv = chaveUtil.getDigitoVerificador();

        TNFe.InfNFe infNFe = new TNFe.InfNFe();
        
        infNFe.setId(chave);
        infNFe.setVersao("4.00");

        // When the accountant flag is on, one autXML entry is added carrying whichever of CNPJ and
        // CPF are filled; if both are filled, both land on that same entry.
        if (empresa.isContadorAutXml()) {
            TNFe.InfNFe.AutXML autXML = new TNFe.InfNFe.AutXML();
            if (StringUtils.isNotBlank(empresa.getContadorCnpj())) {
                autXML.setCNPJ(empresa.getContadorCnpj().replaceAll("\\D", ""));
            }
            if (StringUtils.isNotBlank(empresa.getContadorCpf())) {
                autXML.setCPF(empresa.getContadorCpf().replaceAll("\\D", ""));
            }
            infNFe.getAutXML().add(autXML);
        }
        
        // IDE - Identificacao NF-e
        log.info("Preenche IDE");
        infNFe.setIde(preencheIde(cnf, modelo, cdv, dataEmissao, tipoEmissao, doc, appService.getVersao()));
        
        // Emitente
        log.info("Preenche Emitente");
        infNFe.setEmit(preencheEmitente(empresa));
        
        // Destinatário - Quando informado CPF ou CNPJ
        if (StringUtils.isNotBlank(doc.getCpfCnpjCliForn().replaceAll("\\D", ""))) {
            // The recipient group is added only when the Doc's CPF/CNPJ text contains at least one
            // digit; a Doc with nothing or only punctuation there goes out with no dest.
            log.info("Preenche Destinatario");
            infNFe.setDest(preencheDestinatario(doc));
        }
        
        // Endereço de Entrega
        if (doc.getEntrega().isPresent() && !validarEnderecoDestinatario(doc)) {
            // The delivery place is sent only when the Doc has one and validarEnderecoDestinatario
            // finds it differs from the client's address; an identical address is left to the dest
            // group alone.
            infNFe.setEntrega(preencheEntrega(doc, empresa));
        }
                
        // The class list is converted once per document into the CST groups that IbsCbsUtil works
        // from; preencheDet reads the same FrmPrincipal list again for its per-item lookups.
        List<ClasseTributaria> classeTributaria = FrmPrincipal.getClasseTributaria();
        // Conversão dos dados para a biblioteca de NFe
        List<CstDTO> listaCst = converterParaCstDTO(classeTributaria);
        // One instance per document, shared by preencheDet and the totals block further down.
        IbsCbsUtil ibsCbsUtil = new IbsCbsUtil(listaCst, DocumentoEnum.NFE);
                
        // DET - Detalhamento Produtos
        log.info("Preenche Det");
        // Items must be built before the reform totals below, because the same ibsCbsUtil
        // instance that builds each item's IBSCBS group is then asked for vNFTot and the IBSCBS
        // totals.
        infNFe.getDet().addAll(preencheDet(doc, ibsCbsUtil));
        
        // Totais        
        log.info("Preenche Total");
        // preencheTotal reads the Doc's stored totals and sums of MovDoc fields, not the det
        // elements built above.
        infNFe.setTotal(preencheTotal(doc));
        
        // Reform totals are added when at least one item's product carries a class code for this
        // document type (classeTributaria for NF-e, classeTributariaNFCe otherwise); items with no
        // product are skipped by the test.
        boolean isReformaTrib = doc.getMovdocs().stream().anyMatch(m -> m.getProduto() != null && StringUtils.isNotBlank(doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? m.getProduto().getClasseTributaria() : m.getProduto().getClasseTributariaNFCe()));
        if (isReformaTrib) {
            // vNFTot is derived from the vNF already set by preencheTotal above, so that call
            // must come first. The result is stored with two decimal places.
            BigDecimal vNfTot = ibsCbsUtil.calculaVnfTot(infNFe.getTotal().getICMSTot().getVNF());
            infNFe.getTotal().setVNFTot(ObjetoUtil.getValor2Casas(vNfTot));
            
            TIBSCBSMonoTot totaisIbsCsb = ibsCbsUtil.preencheTotaisIbsCsb();
            infNFe.getTotal().setIBSCBSTot(totaisIbsCsb);
        }
        
        // Transportadora
        log.info("Preenche Transporte");
        // Transport is always sent; preencheTransporte decides internally which subgroups appear.
        infNFe.setTransp(preencheTransporte(doc));
        
        // Pagamento
        log.info("Preenche Pagamento");
        // Billing (cobr) appears only for credit-term NF-e whose finalidade is not 3; NFC-e and
        // cash sales never carry it.
        if (doc.getCondPag() == DocUtil.CondPag.A_PRAZO && doc.getTipoDoc() == DocUtil.TipoDoc.NFE && doc.getFinalidade() != 3) {
            infNFe.setCobr(preencheCobr(doc));
        }
        // The payment group is always set; for finalidade 2, 3 or 4 preenchePag puts a single
        // no-payment entry into it.
        infNFe.setPag(preenchePag(doc));
        
        // Informações Adicionais
        if (StringUtils.isNotBlank(doc.getObservacao1())) {
            log.info("Preenche observações");
            // Additional information is sent only when observacao1 is not blank; no other
            // observation field is read here.
            infNFe.setInfAdic(preencheInfAdic(doc));
        }

        // Informações de Intermediador
        if(doc.getIndIntermed() == 1 && doc.isPreencheIndIntermed()) {                    
            // The intermediary group needs both indIntermed 1 and the same flag that makes
            // preencheIde write indIntermed.
            infNFe.setInfIntermed(preencheInfIntermed(doc));
        }
        
        log.info("Preenche responsavel técnico");
        // The technical contact group is the same for every document.
        infNFe.setInfRespTec(preencheInfRespTec());
        
        // TNFe - Definicao Final da NFe
        TNFe nfe = new TNFe();
        nfe.setInfNFe(infNFe);
        
        TEnviNFe enviNFe = new TEnviNFe();
        enviNFe.setVersao("4.00");
        // idLote is the Doc's lote value converted to text.
        enviNFe.setIdLote(String.valueOf(doc.getLote()));
        enviNFe.setIndSinc("1"); //0-Modo Assíncrono; 1-Modo Síncrono
        enviNFe.getNFe().add(nfe);
        
        // from() sets neither Signature nor infNFeSupl; regerarChave shows how a built envelope
        // gets both, through montaNfe and preencheQRCode.
        return enviNFe;
    }

    /**
     * Groups the flat class list by CST code and builds one CstDTO per distinct code, with each
     * class becoming one classification inside its CST. Example: classes with CST "000", "000" and
     * "200" give two CstDTOs, the "000" one holding two classifications. The order of the returned
     * list follows the grouping map, not the input order.
     */
    private static List<CstDTO> converterParaCstDTO(List<ClasseTributaria> classeTributariaList) {
        // Agrupar por codigoCst e criar CstDTO para cada grupo
        return classeTributariaList.stream()
            .collect(Collectors.groupingBy(ClasseTributaria::getCodigoCst))
            .entrySet().stream()
            .map(entry -> {
                // CST-level fields (description, indicators, dates) are copied from the first
                // class of the group; groupingBy keeps encounter order inside a group, so that is
                // the first class with this CST in the input. Differing values on later classes of
                // the same CST are not used.
                ClasseTributaria primeiro = entry.getValue().get(0);
                CstDTO cstDTO = new CstDTO();

                // Mapear campos usando o primeiro item do grupo
                cstDTO.setCst(entry.getKey());
                cstDTO.setDescricaoCST(primeiro.getDescricaoCst());
                cstDTO.setIndIBSCBS(primeiro.isIndIBSCBS());
                cstDTO.setIndRedBC(primeiro.isIndRedBC());
                cstDTO.setIndRedAliq(primeiro.isIndRedAliq());
                cstDTO.setIndTransfCred(primeiro.isIndTransfCred());
                cstDTO.setIndDif(primeiro.isIndDif());
                cstDTO.setIndAjusteCompet(primeiro.isIndAjusteCompet());
                cstDTO.setIndIBSCBSMono(primeiro.isIndIBSCBSMono());
                cstDTO.setIndCredPresIBSZFM(primeiro.isIndCredPresIBSZFM());
                if (primeiro.getDataAtualizacao() != null) {
                    cstDTO.setPublicacao(primeiro.getDataAtualizacao().format(DATE_FORMATTER));
                }
                if (primeiro.getVigenciaInicio() != null) {
                    cstDTO.setInicioVigencia(primeiro.getVigenciaInicio().format(DATE_FORMATTER));
                }
                if (primeiro.getVigenciaFim() != null) {
                    cstDTO.setFimVigencia(primeiro.getVigenciaFim().format(DATE_FORMATTER));
                }

                // Mapear todas as classificacoes tributarias do grupo
                List<ClassificacaoTributariaDTO> classificacoes = entry.getValue().stream()
                    .map(DocTEnviNFe::converterParaClassificacao)
                    .collect(Collectors.toList());
                // Every class of the group is kept, including repeats of the same classification
                // code.
                cstDTO.setClassificacoesTributarias(classificacoes);

                return cstDTO;
            })
            .collect(Collectors.toList());
    }

    /**
     * Copies one class into a ClassificacaoTributariaDTO field by field; dates become ISO text and
     * the rate type becomes its enum constant name.
     */
    private static ClassificacaoTributariaDTO converterParaClassificacao(ClasseTributaria entity) {
        ClassificacaoTributariaDTO dto = new ClassificacaoTributariaDTO();
        dto.setCClassTrib(entity.getCodigoClassTrib());
        dto.setDescricaoClassTrib(entity.getDescricaoClassTrib());
        dto.setPRedIBS(entity.getPercentualReducaoIBS());
        dto.setPRedCBS(entity.getPercentualReducaoCBS());
        // indRedutorBC has no field in java-nfe 4.00.48's ClassificacaoTributariaDTO, so it is not carried.
        dto.setIndTribRegular(entity.isIndTribRegular());
        dto.setIndCredPresOper(entity.isIndCredPresOper());
        dto.setIndEstornoCred(entity.isIndEstornoCred());
        // The four monophasic flags are always false, whatever the class holds.
        dto.setMonofasiaSujeitaRetencao(false);
        dto.setMonofasiaRetidaAnt(false);
        dto.setMonofasiaDiferimento(false);
        dto.setMonofasiaPadrao(false);
        if (entity.getDataAtualizacao() != null) {
            dto.setPublicacao(entity.getDataAtualizacao().format(DATE_FORMATTER));
        }
        if (entity.getVigenciaInicio() != null) {
            dto.setInicioVigencia(entity.getVigenciaInicio().format(DATE_FORMATTER));
        }
        if (entity.getVigenciaFim() != null) {
            dto.setFimVigencia(entity.getVigenciaFim().format(DATE_FORMATTER));
        }
        if (entity.getTipoAliquota() != null) {
            // name() gives the Java constant name, so renaming a constant of the rate-type enum
            // changes the text the DTO receives.
            dto.setTipoAliquota(entity.getTipoAliquota().name());
        }
        dto.setIndNFe(entity.isIndNFe());
        dto.setIndNFCe(entity.isIndNFCe());
        dto.setIndCTe(entity.isIndCTe());
        dto.setIndCTeOS(entity.isIndCTeOS());
        dto.setIndBPe(entity.isIndBPe());
        dto.setIndNF3e(entity.isIndNF3e());
        dto.setIndNFCom(entity.isIndNFCom());
        dto.setIndNFSE(entity.isIndNFSE());
        dto.setIndBPeTM(entity.isIndBPeTM());
        dto.setIndBPeTA(entity.isIndBPeTA());
        dto.setIndNFAg(entity.isIndNFAg());
        dto.setIndNFSVIA(entity.isIndNFSVIA());
        dto.setIndNFABI(entity.isIndNFABI());
        dto.setIndNFGas(entity.isIndNFGas());
        dto.setIndDERE(entity.isIndDERE());
        dto.setAnexo(entity.getAnexo());
        dto.setLink(entity.getLink());
        return dto;
    }

    /**
     * Verifica se o endereço da entrega é o mesmo do destinatario
     * @param doc
     * @return 
     */
    private static boolean validarEnderecoDestinatario(Doc doc) {
        
        // All four of endereco, numero, UF and city name must match exactly for the addresses to
        // count as the same; one differing field, including a difference only in letter case or
        // spacing, makes the delivery group be sent.
        if (doc.getCliForn().isPresent() && doc.getEntrega().isPresent()) {
            return doc.getCliForn().get().getEndereco().equals(doc.getEntrega().get().getEndereco()) && 
                   doc.getCliForn().get().getNumero().equals(doc.getEntrega().get().getNumero()) && 
                   doc.getCliForn().get().getUf().equals(doc.getEntrega().get().getUf()) && 
                   doc.getCliForn().get().getNomeCidade().equals(doc.getEntrega().get().getNomeCidade());
        }
        
        // Without both a client and a delivery place the answer is false, which for from() means
        // the delivery group is sent whenever a delivery exists.
        return false;
    }
    
    /**
     * Fills ide from the codes computed by the caller (cNF, model, check digit, emission type)
     * plus Doc data such as serie, número, dates, purpose and presence, and adds referenced
     * documents for NF-e according to the purpose text.
     */
    private static TNFe.InfNFe.Ide preencheIde(String cnf, String modelo, String cDv, LocalDateTime dataEmissao, String tpEmis, Doc nfe, String versao) throws NfeException {
        
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        
        TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();
        
        AtomicReference<String> empresaUf = new AtomicReference<>("RS");
        Optional.ofNullable(empresa.getCidade()).ifPresent(c -> {
            empresaUf.set(c.getUf());
        });
        
        // UfUtil maps the UF text to its IBGE code, with the same "RS" fallback when the company
        // has no cidade.
        UfUtil cUf = UfUtil.valueOf(empresaUf.get());
        ide.setCUF(cUf.getIbge());        
        ide.setCNF(cnf);
        if(nfe.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // NF-e takes the natureza de operação description, or a fixed text when the Doc has
            // none; NFC-e always uses its own fixed text.
            ide.setNatOp(nfe.getNatOper().isPresent() ? nfe.getNatOper().get().getDescricao() : "NOTA FISCAL ELETRONICA");//VERIFICAR TEXTO VINDO DO BANCO DE DADOS
        } else {
            ide.setNatOp("NOTA FISCAL CONSUMIDOR ELETRONICA");
        }
        ide.setMod(modelo);
        ide.setSerie(nfe.getSerie());
        ide.setNNF(String.valueOf(nfe.getNumero()));
        // Emission date and time in the zone configured in the Doc's parameters, formatted by
        // XmlNfeUtil.dataNfe.
        ide.setDhEmi(XmlNfeUtil.dataNfe(dataEmissao, nfe.getParams().getGeralTimeZoneId()));
        // dhSaiEnt is written only for NF-e with a departure date; horaSaida must then be non-null
        // for LocalDateTime.of.
        if(nfe.getDataSaida() != null && nfe.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            ide.setDhSaiEnt(XmlNfeUtil.dataNfe(LocalDateTime.of(nfe.getDataSaida(), nfe.getHoraSaida()), nfe.getParams().getGeralTimeZoneId()));
        }
        ide.setTpNF(String.valueOf(nfe.getTipo().getCodigo())); //VERIFICAR SE ENTRADA/SAIDA É COM 0 OU 1
        ide.setIdDest(String.valueOf(nfe.getDestino())); //1=Operação interna; /2=Operação interestadual; /3=Operação com exterior.
        
        // Without a cidade the municipality of occurrence stays unset.
        if (empresa.getCidade() != null) {
            ide.setCMunFG(empresa.getCidade().getCodIbge());
        }
        
        // NF-e uses DANFE type "1" and NFC-e type "4".
        ide.setTpImp(nfe.getTipoDoc() == DocUtil.TipoDoc.NFE ? "1" : "4"); //1=DANFE normal; 2=DANFE simplificado; 3 - DANFE NFC-e; 4- DANFE NFC-e em mensagem eletrônica
        
        ide.setTpEmis(tpEmis);
        
        ide.setCDV(cDv);
        
        // tpAmb comes from the company, the same field preencheEmitente, preencheEntrega and
        // preencheDestinatario test against "2".
        ide.setTpAmb(empresa.getAmbiente());
        ide.setFinNFe(String.valueOf(nfe.getFinalidade())); /* 1- Normal; 2-Complementar; 3-Ajuste; 4-Devolução/Retorno */
        
        ide.setIndFinal(String.valueOf(nfe.getConsumidor()));
        
        /* 0- Não se aplica(Ex: emissão normal; 1-Operação presencial; */
        /* 2- Operação não presencial; 3- Operação via eCommerce; 4- Operação a distância(Delivery); */
        ide.setIndPres(String.valueOf(nfe.getPresenca())); 
        
        ide.setProcEmi("0"); //0- Emissão de NF-e com aplicativo do contribuinte com certificado digital;
        
        // Same contingency rule as in regerarChave: tpEmis "9" sets dhCont to the emission time
        // with a fixed reason, other types clear both.
        if ("9".equals(tpEmis)) {
            ide.setDhCont(XmlNfeUtil.dataNfe(dataEmissao, nfe.getParams().getGeralTimeZoneId()));
            ide.setXJust("Sem conexão com internet");
        } else {
            ide.setDhCont(null);
            ide.setXJust(null);
        }

        // Informação de Intermediador
        if(nfe.isPreencheIndIntermed()) {
            // indIntermed is written only when the Doc says to fill it, as the Doc's code
            // converted to text.
            ide.setIndIntermed(String.valueOf(nfe.getIndIntermed()));
        }
                
        if(versao == null) {
          versao = "0.0.0.0";
        }
        ide.setVerProc(versao); //Versao do sistema
        

        // NFs Referenciadas - Finalidade
        if(nfe.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // References depend on the purpose text: "Complementar", "Ajuste", "Estorno de NF-e",
            // "Devolução" and "Retorno" reference NF-e keys, "NF-e de Produtor" references
            // producer notes, and any other text adds none. The match is exact, accents and case
            // included.
            if(nfe.getFinalidadeNfe().equals("Complementar") || nfe.getFinalidadeNfe().equals("Ajuste") || 
                nfe.getFinalidadeNfe().equals("Estorno de NF-e") || nfe.getFinalidadeNfe().equals("Devolução") || 
                nfe.getFinalidadeNfe().equals("Retorno")) {
                if(!nfe.getDocsReferenciados().isEmpty()) {

                    // Each referenced document becomes one NFref holding its key, added in the
                    // Doc's order.
                    nfe.getDocsReferenciados().stream()
                        .map(docRef -> {

                            // Cria o item
                            TNFe.InfNFe.Ide.NFref nfRef = new TNFe.InfNFe.Ide.NFref();

                            // Chave do documento referenciado
                            nfRef.setRefNFe(docRef.getDocRefChave());

                            return nfRef;
                        })
                        .forEachOrdered(item -> {
                            ide.getNFref().add(item);  // Adiciona o item à lista "NFref"
                        });
                }
            } else if(nfe.getFinalidadeNfe().equals("NF-e de Produtor")) {
                if(!nfe.getDocsReferenciados().isEmpty()) {   
                    // Each referenced producer note becomes a RefNFP built from the Doc's client
                    // (UF, CPF/CNPJ, IE) and the reference's date, serie and number; the client
                    // must be present or get() throws.
                    nfe.getDocsReferenciados()
                        .stream().map(docRef -> {
                            // Dados da nota de produtor referenciada
                            String prod_uf = EstadosEnum.valueOf(nfe.getCliForn().get().getUf()).getCodigoUF();                            
                            // The reference date is reduced to a two-digit year followed by a
                            // two-digit month.
                            String prod_data = DataUtil.asDate(docRef.getDocRefData(), "yyMM");
                            // Digits only; exactly 11 digits go to CPF below, any other length to
                            // CNPJ.
                            String prod_cnpjcpf = nfe.getCliForn().get().getCpfCnpj().replaceAll("\\D", "");
                            String prod_ie = nfe.getCliForn().get().getIe().replaceAll("\\D", "");
                            String prod_serie = docRef.getDocRefSerie();
                            String prod_numero = String.valueOf(docRef.getDocRefNumero());

                            // Criar RefNFP
                            TNFe.InfNFe.Ide.NFref.RefNFP produtor = new TNFe.InfNFe.Ide.NFref.RefNFP();

                            // Configurar campos comuns
                            produtor.setCUF(prod_uf);         // Código do estado
                            produtor.setAAMM(prod_data);      // Ano/Mês de emissão (Ano com 2 dígitos + Mês com 2 dígitos)

                            // Definir se é CPF ou CNPJ e configurar apropriadamente
                            if (prod_cnpjcpf.length() == 11) {
                                produtor.setCPF(prod_cnpjcpf); // Quando for Pessoa Física
                            } else {
                                produtor.setCNPJ(prod_cnpjcpf); // Quando for Pessoa Jurídica
                            }

                            produtor.setIE(prod_ie);            // Inscrição Estadual (somente números)
                            // The producer note model is fixed at "04" for every reference.
                            produtor.setMod("04");             // Modelo do Documento Fiscal
                            produtor.setSerie(prod_serie);     // Série do Documento Fiscal
                            produtor.setNNF(prod_numero);       // Número do Documento Fiscal

                            return produtor;
                        })
                        .map(produtor -> {
                            // Each RefNFP gets its own NFref wrapper, so N references give N NFref
                            // entries.
                            TNFe.InfNFe.Ide.NFref item = new TNFe.InfNFe.Ide.NFref();
                            item.setRefNFP(produtor);

                            return item;
                        })
                        .forEachOrdered(item -> ide.getNFref().add(item));
                }
            }
        }
        
        return ide;
    }

    /**
     * Builds emit from the company: document number, names, address, phone, IE and CRT.
     */
    private static TNFe.InfNFe.Emit preencheEmitente(Empresa empresa) {
        
        TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
        
        String cpfCnpj = empresa.getCpfCnpj().replaceAll("\\D", "");
        // Exactly 11 digits go to CPF; any other length, 14 included, goes to CNPJ.
        if (cpfCnpj.length() == 11) {
            emit.setCPF(cpfCnpj);
        } else {
            emit.setCNPJ(cpfCnpj);
        }
        
        // In environment "2" both names are replaced by a fixed homologation text; the company's
        // names are used otherwise.
        if(empresa.getAmbiente().equals("2")) {
            emit.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
            emit.setXFant("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        } else {
            emit.setXNome(tx(empresa.getNome()));
            emit.setXFant(tx(empresa.getFantasia()));
        }
        
        TEnderEmi enderEmit = new TEnderEmi();
        enderEmit.setXLgr(tx(empresa.getEndereco()));
        
        // A blank or missing number becomes "S/N".
        enderEmit.setNro(StringUtils.defaultIfBlank(StringUtils.trimToEmpty(empresa.getNumero()), "S/N"));
        
        if (!StringUtils.isBlank(empresa.getComplemento())) {
            enderEmit.setXCpl(tx(empresa.getComplemento()));
        }
        enderEmit.setXBairro(tx(empresa.getBairro()));
        // Municipality code, name and UF are set only when the company has a cidade;
        // TUfEmi.valueOf throws IllegalArgumentException for UF text outside its constants.
        Optional.ofNullable(empresa.getCidade()).ifPresent(c -> {
            enderEmit.setCMun(String.valueOf(c.getCodIbge()));
            enderEmit.setXMun(c.getNome());
            enderEmit.setUF(TUfEmi.valueOf(c.getUf()));
        });
              
        // trimToEmpty turns a null CEP into an empty string before punctuation is removed:
        // "90000-000" becomes "90000000".
        enderEmit.setCEP(StringUtils.trimToEmpty(empresa.getCep()).replaceAll("\\D", ""));
        // The country code and name are a fixed pair, repeated identically for the delivery and
        // recipient addresses.
        enderEmit.setCPais("1058");
        enderEmit.setXPais("Brasil");
        
        // The phone is sent only when some digit remains after removing punctuation.
        String telefone = StringUtils.trimToEmpty(empresa.getTelefone1()).replaceAll("\\D", "");
        if (StringUtils.isNotBlank(telefone)) {
            enderEmit.setFone(telefone);
        }
        
        emit.setEnderEmit(enderEmit);
                
        // IE is digits only; a null IE becomes an empty string.
        emit.setIE(StringUtils.trimToEmpty(empresa.getIe()).replaceAll("\\D", ""));
        // CRT takes the code of the company's regime enum.
        emit.setCRT(empresa.getCrt().getCodigo());
                
        return emit;
    }

    /**
     * Builds the delivery place from the Doc's Entrega; from() calls it only after checking the
     * delivery exists and differs from the client's address.
     */
    private static TLocal preencheEntrega(Doc doc, Empresa empresa) {
        
        TLocal local = new TLocal();
        Entrega entrega = doc.getEntrega().get();
        
        // Exactly 11 digits go to CPF, anything else to CNPJ; getCpfCnpj() must be non-null.
        String cpfCnpj = entrega.getCpfCnpj().replaceAll("\\D", "");
        if(cpfCnpj.length() == 11) {
            local.setCPF(StringUtils.defaultString(cpfCnpj, null));
        } else {
            local.setCNPJ(StringUtils.defaultString(cpfCnpj, null));
        }
                
        // In environment "2" the name becomes the homologation text; otherwise it is sent only
        // when not blank.
        if(empresa.getAmbiente().equals("2")) {
            local.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        } else if (StringUtils.isNotBlank(entrega.getNome())) {
            local.setXNome(entrega.getNome());
        }
        
        local.setXLgr(entrega.getEndereco());
        // A blank number becomes "S/N", as for the emitter.
        local.setNro(StringUtils.defaultIfBlank(StringUtils.trimToEmpty(entrega.getNumero()), "S/N"));
        
        if (StringUtils.isNotBlank(entrega.getComplemento())) {
            local.setXCpl(entrega.getComplemento());
        }
        local.setXBairro(entrega.getBairro());
                
        // The delivery city must be present; Optional.get() throws NoSuchElementException
        // otherwise.
        local.setCMun(String.valueOf(entrega.getCidade().get().getCodIbge()));
        local.setXMun(String.valueOf(entrega.getCidade().get().getNome()));
        local.setUF(TUf.valueOf(entrega.getCidade().get().getUf()));
        
        // CEP is digits only; null becomes an empty string.
        local.setCEP(StringUtils.trimToEmpty(entrega.getCep()).replaceAll("\\D", ""));
        local.setCPais("1058");
        local.setXPais("Brasil");
        
        // E-mail, phone and IE are optional and added only when non-blank after cleaning.
        if (StringUtils.isNotBlank(entrega.getEmail())) {
            local.setEmail(entrega.getEmail());
        }
        
        String telefone = StringUtils.trimToEmpty(entrega.getTelefone1()).replaceAll("\\D", "");
        if (StringUtils.isNotBlank(telefone)) {
            local.setFone(telefone);
        }
        
        String ie = StringUtils.trimToEmpty(entrega.getIe()).replaceAll("\\D", "");
        if (StringUtils.isNotBlank(ie)) {
            local.setIE(ie);
        }
        
        return local;
    }

    /**
     * Builds dest from the Doc: for NF-e from the registered client, for NFC-e from the name and
     * CPF/CNPJ typed on the Doc, plus the client's address and e-mail whenever a client is linked.
     */
    private static TNFe.InfNFe.Dest preencheDestinatario(Doc doc) {
        
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        
        TNFe.InfNFe.Dest dest = new TNFe.InfNFe.Dest();
        
        String nomeCliForn = "";
        String cpfCnpj = "";
        String ie = "";

        // NF-e needs a linked client, since get() throws otherwise; NFC-e reads only the Doc
        // fields and leaves IE empty.
        if(doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            nomeCliForn = doc.getCliForn().get().getNome();
            cpfCnpj = doc.getCliForn().get().getCpfCnpj().replaceAll("\\D", "");
            ie = doc.getCliForn().get().getIe().replaceAll("\\D", "");
        }
        else {
            nomeCliForn = doc.getNomeCliForn();
            cpfCnpj = doc.getCpfCnpjCliForn().replaceAll("\\D", "");
        }
        // A blank IE becomes "ISENTO". With indIEDest "1" that value is what reaches the IE check
        // below.
        if (StringUtils.isBlank(ie)) {
            ie = "ISENTO";
        }
        
        // 11 digits set CPF and 14 set CNPJ; any other length sets neither, leaving dest without a
        // document number.
        if (StringUtils.isNotBlank(cpfCnpj) && cpfCnpj.length() == 11) {
            dest.setCPF(cpfCnpj);
        } else if (StringUtils.isNotBlank(cpfCnpj) && cpfCnpj.length() == 14) {
            dest.setCNPJ(cpfCnpj);
        }
        
        // Environment "2" replaces the name with the homologation text.
        if(empresa.getAmbiente().equals("2")) {
            dest.setXNome("NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        } else {
            dest.setXNome(tx(nomeCliForn));
        }
        
        // IE is written only for indIEDest "1"; other indicators send no IE even when the client
        // has one.
        if (doc.getIndIEDest().equals("1") && StringUtils.isNotBlank(ie)) {
            dest.setIE(ie);
        }        
        
        // SE CLIENTE PARA NFE OU CPF/CNPJ INFORMADO - NFCE
        if(doc.getIdCliForn() != 0 && doc.getCliForn().isPresent()) {
        
            // This block runs for NF-e and NFC-e alike whenever the Doc has a client id and the
            // client is loaded.
            Pessoa cliForn = doc.getCliForn().get();
            System.out.println("# INFORMAÇÕES DE CLIENTE - NFCE");
            System.out.println(cliForn);
                
            // The address group needs street, district and city; missing any of them leaves
            // enderDest out completely.
            if (StringUtils.isNotBlank(cliForn.getEndereco()) &&
                StringUtils.isNotBlank(cliForn.getBairro()) &&
                cliForn.getCidade().isPresent()) {

                TEndereco enderDest = new TEndereco();
                enderDest.setXLgr(tx(cliForn.getEndereco()));
                enderDest.setNro(StringUtils.defaultIfBlank(StringUtils.trimToEmpty(cliForn.getNumero()), "S/N"));
                enderDest.setXBairro(tx(cliForn.getBairro()));

                if (StringUtils.isNotBlank(cliForn.getComplemento())) {
                    enderDest.setXCpl(cliForn.getComplemento());
                }

                enderDest.setCMun(String.valueOf(cliForn.getCidade().get().getCodIbge()));
                enderDest.setXMun(tx(cliForn.getCidade().get().getNome()));
                enderDest.setUF(TUf.valueOf(cliForn.getCidade().get().getUf()));

                // Inicializar o CEP
                if (StringUtils.isNotBlank(cliForn.getCep())) {
                    // The client's CEP is preferred and the city's CEP is the fallback; with
                    // neither, the CEP stays unset.
                    enderDest.setCEP(cliForn.getCep().replaceAll("\\D", ""));
                } else if (StringUtils.isNotBlank(cliForn.getCidade().get().getCep())) {
                    enderDest.setCEP(cliForn.getCidade().get().getCep().replaceAll("\\D", ""));
                }

                enderDest.setCPais("1058");
                enderDest.setXPais("Brasil");

                // getTelefone1() must be non-null. Numbers with fewer than 8 digits are dropped;
                // nine or more digits are sent unchanged.
                String telefone1 = cliForn.getTelefone1().replaceAll("\\D", "");
                if (StringUtils.isNotBlank(telefone1) && telefone1.length() >= 8) {
                    telefone1 = telefone1.replaceAll("\\D", ""); // Remove caracteres não numéricos

                    // Se o número tiver 8 dígitos, adiciona o DDI
                    if (telefone1.length() == 8) {
                        // Se for um número de celular, adiciona o '9'
                        if (telefone1.startsWith("9") || telefone1.startsWith("8")) { 
                            // Example: "98765432" starts with 9, becomes "998765432" here and
                            // "55998765432" below; "32123456" only gets the prefix and becomes
                            // "5532123456".
                            telefone1 = "9" + telefone1; // Adiciona '9' antes dos 8 dígitos se for celular
                        }
                        telefone1 = "55" + telefone1; // Adiciona o DDI (55 para o Brasil)                    
                    }

                    // Atribui o telefone ao objeto
                    enderDest.setFone(telefone1);
                }

                dest.setEnderDest(enderDest);
            }
        
            if(StringUtils.isNotBlank(cliForn.getEmail())) {
                String email = "";
                if(cliForn.getEmail().contains(";")) {
                    // With several addresses separated by ";" only the text before the first ";"
                    // is sent, as written.
                    email = cliForn.getEmail().split(";")[0];  // Dividir e pegar o valor antes do ponto e vírgula
                } else {
                    email = cliForn.getEmail();
                }

                dest.setEmail(email);
            }
                                
        }
                        
        // indIEDest is always copied from the Doc, whether or not IE was written above.
        dest.setIndIEDest(doc.getIndIEDest()); //1- Contribuinte do ICMS e informar a InscrE 2- Contribuinte isento da Inscrição 9- Não contribuinte
        
        return dest;        
    }
    
    /**
     * Preenche os itens (det) da NF-e a partir das movimentações do documento,
     * incluindo produto, impostos, IBS/CBS e informações adicionais.
     *
     * @param doc Documento com as movimentações (itens) a processar
     * @param ibsCbsUtil Utilitário para montagem dos impostos IBS/CBS
     * @return Lista de itens da NF-e
     * @throws NfeException Se ocorrer erro ao montar os impostos
     */
    private static List<TNFe.InfNFe.Det> preencheDet(final Doc doc, IbsCbsUtil ibsCbsUtil) throws NfeException {
        
        // Read once for the whole item loop; only its Simples Nacional flag is used here.
        final Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<TNFe.InfNFe.Det> produtos = new ArrayList<>();
        
        // One det per MovDoc, in the order of getMovdocs().
        for (MovDoc m : doc.getMovdocs()) {
            
            TNFe.InfNFe.Det det = new TNFe.InfNFe.Det();
            // nItem is the item's stored sequence number, not its position in the loop.
            det.setNItem(String.valueOf(m.getSequencia()));
            det.setProd(preencheProduto(m, doc));
            // preencheImposto fills vTotTrib, ICMS, IPI (NF-e only), PIS and COFINS; the IBSCBS
            // element is appended after them below.
            det.setImposto(preencheImposto(m, doc, det, ibsCbsUtil));
            Produto produto = m.getProduto();
            List<ClasseTributaria> listaClasseTrib = FrmPrincipal.getClasseTributaria();
            // The product's class code is matched case-insensitively, classeTributaria for NF-e
            // and classeTributariaNFCe for NFC-e; the first match wins and no match means the item
            // gets no IBSCBS group. The product must be non-null.
            Optional<ClasseTributaria> optClasseTrib = listaClasseTrib.stream()
                .filter(c -> doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributaria()) : c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributariaNFCe()))
                .findFirst();

            if (optClasseTrib.isPresent()) {
                ClasseTributaria classeTributaria = optClasseTrib.get();

                TTribNFe ibsCbs;
                // A class without the regular-taxation flag is built from its own code; a flagged
                // class also needs the product's regular class, looked up the same way by document
                // type.
                if (!classeTributaria.isIndTribRegular()) {
                    ibsCbs = ibsCbsUtil.montaImpostosDet(classeTributaria.getCodigoClassTrib(), det);
                } else {
                    // A missing regular class aborts the whole document with MainException naming
                    // the product id.
                    ClasseTributaria classeTribRegular = listaClasseTrib.stream()
                        .filter(c -> doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributariaRegular()) : c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributariaRegularNFCe()))
                        .findFirst()
                        .orElseThrow(() -> new MainException("Classe Tributária Regular não encontrada para o produto: " + produto.getId()));

                    ibsCbs = ibsCbsUtil.montaImpostosDet(classeTributaria.getCodigoClassTrib(), det, classeTribRegular.getCodigoClassTrib());
                }

                // Wrap ibsCbs in a JAXBElement for the "IBSCBS" tag
                JAXBElement<TTribNFe> ibsCbsElement = new JAXBElement<>(
                    new QName("IBSCBS"),
                    TTribNFe.class,
                    ibsCbs
                );

                // The wrapped element is named IBSCBS and lands at the end of the content list,
                // after the groups preencheImposto added.
                det.getImposto().getContent().add(ibsCbsElement);
            }
            
            // DET - IMPOSTO DEVOL - Informação de Impostos devolvidos
            if(empresaAtual.isSimplesNacional()) {
                // impostoDevol is built only for Simples Nacional companies; preencheImpostoDevol
                // may still return null, which leaves the group out.
                det.setImpostoDevol(preencheImpostoDevol(m, doc));
            }
            
            // For the ramo "Veículos" no infAdProd is ever sent; for any other ramo the product
            // observation is sent unless the product opts out or the text is blank.
            if(!"Veículos".equals(doc.getParams().getGeralRamoAtividade())) {
                // Informações Adicionais do Produto/Serviço
                if(!m.getProduto().isNaoInformarObservacaoEmNfe() && StringUtils.isNotBlank(m.getProduto().getObservacao())) {
                    det.setInfAdProd(tx(StringUtils.trimToEmpty(m.getProduto().getObservacao())));
                }
            }
            
            produtos.add(det);
        }
                
        return produtos;
    }

    /**
     * Invalid means blank, or fewer than 7 digits once punctuation is removed: "1234" is invalid
     * while "28.038.00" has 7 digits and passes. A passing value is sent as stored by
     * preencheProduto.
     */
    private static boolean isCestInvalido(String cest) {
        if (StringUtils.isBlank(cest)) {
            return true;
        }
        String cestNumerico = cest.replaceAll("\\D", "");
        return cestNumerico.length() < 7;
    }

    private static String tx(String s) {
        return XmlSanitizer.safe(s);
    }

    /**
     * Builds prod for one item: codes, description, NCM, CEST, CFOP, quantities and values, an
     * optional fuel group and order references.
     */
    private static TNFe.InfNFe.Det.Prod preencheProduto(MovDoc mov, Doc doc) {
        
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        
        TNFe.InfNFe.Det.Prod prod = new TNFe.InfNFe.Det.Prod();
        
        // With the reference parameter on, cProd is the product's reference text; otherwise the
        // product id.
        String codigoProduto = doc.getParams().isNFeImprimirProdutoReferencia() ? mov.getProduto().getReferencia() : String.valueOf(mov.getIdProduto());
        prod.setCProd(codigoProduto);
        // The same validated GTIN goes to both cEAN and cEANTrib.
        String codBarras = GTINUtil.validar(mov.getProduto().getCodBarras());
        prod.setCEAN(codBarras);
        prod.setCEANTrib(codBarras);
        prod.setUCom(mov.getUnMed());
        
        // Only environment "1" sends the real description, cut to 100 characters with tabs and
        // line breaks turned into spaces; every other environment gets a fixed homologation text.
        if ("1".equals(empresa.getAmbiente())) {
            String xProd = ErpUtil.limitaString(mov.getNomeProduto(), 100);
            xProd = xProd.replace("\t", " ");
            xProd = xProd.replace("\n", " ");
            prod.setXProd(tx(xProd));
        } else {
            prod.setXProd("NOTA FISCAL EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL");
        }
        // Every item needs a fiscal classification; get() throws otherwise.
        prod.setNCM(mov.getClassfiscal().get().getNcm());
        // Verifica o CEST considerando diferentes tamanhos e valores nulos
        if (isCestInvalido(mov.getProduto().getCest())) {
            // Invalid CEST values are sent as seven zeros.
            prod.setCEST("0000000");
        } else {
            prod.setCEST(mov.getProduto().getCest());
        }

        // CFOP
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {

            // The company's UF, with the usual "RS" fallback, is compared with the client's city
            // UF; for NF-e the client and its city must be present.
            AtomicReference<String> empresaUf = new AtomicReference<>("RS");
            Optional.ofNullable(empresa.getCidade()).ifPresent(c -> {
                empresaUf.set(c.getUf());
            });
            //VERIFICAR SE É INTERESTADUAL OU NAO
            if(empresaUf.get().equals(doc.getCliForn().get().getCidade().get().getUf())) {
                // Same UF picks cfopDentro and a different UF cfopFora; punctuation is removed, so
                // "5.102" becomes "5102". The item's natureza de operação must be present.
                prod.setCFOP(mov.getNatOper().get().getCfopDentro().replaceAll("\\D", ""));
            } else {
                prod.setCFOP(mov.getNatOper().get().getCfopFora().replaceAll("\\D", ""));
            }
        } else {
            // NFCE SEMPRE CFOP DENTRO DO ESTADO
            prod.setCFOP(mov.getNatOper().get().getCfopDentro().replaceAll("\\D", ""));
        }        
        // FormatterUtil.currency gets 4 for quantities, 10 for unit values and 2 for the item
        // total; qTrib and vUnTrib repeat the commercial values, matching uTrib set to the same
        // unit.
        prod.setQCom(FormatterUtil.currency(mov.getQuantidade(), 4));
        prod.setVUnCom(FormatterUtil.currency(mov.getVlrUnitario(), 10));
        prod.setVProd(FormatterUtil.currency(mov.getVlrTotal(), 2));
        
        // A blank benefit code becomes null and is left out.
        prod.setCBenef(StringUtils.trimToNull(mov.getProduto().getBeneficioFiscal())); //código de benefício fiscal
        prod.setUTrib(mov.getUnMed());
        prod.setQTrib(FormatterUtil.currency(mov.getQuantidade(), 4));

        prod.setVUnTrib(FormatterUtil.currency(mov.getVlrUnitario(), 10));
        // "0" when the natureza is flagged not to add to the total, otherwise "1".
        prod.setIndTot(mov.getNatOper().get().isNaoSomarTotal() ? "0" : "1"); //1=Compõe; 0= Não compõe
        
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // Item freight is sent only for NF-e and only when above zero; BigDecimal.compareTo
            // returns 1 exactly when greater.
            if (mov.getVlrFrete().compareTo(BigDecimal.ZERO) == 1) {
                prod.setVFrete(FormatterUtil.currency(mov.getVlrFrete(), 2));
            }
        }
        // Discount and surcharge are sent only when above zero; the surcharge goes to vOutro.
        if (mov.getVlrDesc().compareTo(BigDecimal.ZERO) == 1) {
            prod.setVDesc(FormatterUtil.currency(mov.getVlrDesc(), 2));
        }
        if (mov.getVlrAcr().compareTo(BigDecimal.ZERO) == 1) {
            prod.setVOutro(FormatterUtil.currency(mov.getVlrAcr(), 2));
        }
        
        // The fuel group is added only when the product has an ANP code.
        if (StringUtils.isNotBlank(mov.getProduto().getAnpCodigo())) {
            
            TNFe.InfNFe.Det.Prod.Comb comb = new TNFe.InfNFe.Det.Prod.Comb();
            comb.setCProdANP(mov.getProduto().getAnpCodigo());

            // Descrição do produto ANP
            comb.setDescANP(mov.getProduto().getAnpDescricao());

            // UFCons takes empresa.getUf(); TUf.valueOf throws IllegalArgumentException for text
            // outside its constants.
            comb.setUFCons(TUf.valueOf(empresa.getUf()));

            // Percentuais fixos de GLP/GN e valor de partida para o código ANP 210203001
            if ("210203001".equalsIgnoreCase(mov.getProduto().getAnpCodigo())) {
                comb.setPGLP("70.5945");
                comb.setPGNn("25.8214");
                comb.setPGNi("3.5841");
                comb.setVPart("5.76");
            }

            prod.setComb(comb);
        }

        // Customer order number and order item are copied only when filled.
        if(StringUtils.isNotBlank(mov.getxPed())) {
            prod.setXPed(mov.getxPed());
        }

        if(StringUtils.isNotBlank(mov.getnItemPed())) {
            prod.setNItemPed(mov.getnItemPed());
        }

        return prod;
    }
    
    /**
     * Preenche informações de Impostos para o documento.
     * Este método cria e configura o elemento de impostos para uma nota fiscal eletrônica,
     * incluindo ICMS, IPI, PIS e COFINS, considerando o tipo de documento (NFE ou NFCe).
     * 
     * @param mov Movimentação do documento que contém os valores para cálculo dos impostos
     * @param doc Documento principal que contém informações como tipo do documento e Simples Nacional
     * @param det Elemento de detalhamento do item da nota fiscal
     * @param ibsCbsUtil Utilitário de IBS/CBS
     * @return Objeto Imposto configurado com todos os impostos aplicáveis
     */
    private static TNFe.InfNFe.Det.Imposto preencheImposto(MovDoc mov, Doc doc, TNFe.InfNFe.Det det, IbsCbsUtil ibsCbsUtil) throws NfeException {
       // Builds one item's imposto: an ICMS group chosen by document type, regime and CSOSN or
       // CST, IPI for NF-e, then PIS and COFINS, all added to the content list after vTotTrib.
       final Empresa empresa = FrmPrincipal.getEmpresaAtual();

       // Obtém o produto associado à movimentação
       Produto produto = mov.getProduto();

       // Cria o objeto principal de impostos
       TNFe.InfNFe.Det.Imposto imposto = new TNFe.InfNFe.Det.Imposto();

       // Configuração do ICMS (diferentes tratamentos para NFE e NFCe)
       TNFe.InfNFe.Det.Imposto.ICMS icms = new TNFe.InfNFe.Det.Imposto.ICMS();
       // A blank origin becomes "0".
       String orig = StringUtils.isBlank(produto.getOrig()) ? "0" : produto.getOrig();

       // Tratamento específico por tipo de documento
       if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
           String CSOSNCST = "";
           // Every item needs a SitTrib; get() throws if absent.
           SitTrib sitTrib = mov.getSitTrib().get();

           // Tratamento para Simples Nacional (Regime Tributário)
           if (empresa.isSimplesNacional()) {
               // Simples Nacional companies branch on the item's CSOSN; other regimes branch on
               // its CST.
               CSOSNCST = sitTrib.getCsosn();

               // Lógica de CSOSN (Código de Situação da Operação no Simples Nacional)
               if (CSOSNCST.equals("101")) {
                   // Configuração para CSOSN 101
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101 icmssn101 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN101();
                   icmssn101.setOrig(orig);
                   icmssn101.setCSOSN(CSOSNCST);
                   // Values come straight from the item's stored amounts; nothing is recomputed
                   // here.
                   icmssn101.setPCredSN(FormatterUtil.currency(mov.getpCredSN(), 2));
                   icmssn101.setVCredICMSSN(FormatterUtil.currency(mov.getvCredICMSSN(), 2));
                   icms.setICMSSN101(icmssn101);
               } else if (CSOSNCST.equals("102")) {
                   // Configuração para CSOSN 102
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                   icmssn102.setOrig(orig);
                   icmssn102.setCSOSN(CSOSNCST);
                   icms.setICMSSN102(icmssn102);
               } else if (CSOSNCST.equals("201")) {
                   // Configuração para CSOSN 201
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201 icmssn201 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN201();
                   icmssn201.setOrig(orig);
                   icmssn201.setCSOSN(CSOSNCST);
                   // The ST base mode is fixed at "3" in every group here that has one.
                   icmssn201.setModBCST("3");
                   icmssn201.setPRedBCST(FormatterUtil.currency(mov.getpRedBCICMSST(), 2));
                   icmssn201.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                   icmssn201.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                   icmssn201.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                   icmssn201.setPCredSN(FormatterUtil.currency(mov.getpCredSN(), 2));
                   icmssn201.setVCredICMSSN(FormatterUtil.currency(mov.getvCredICMSSN(), 2));
                   icms.setICMSSN201(icmssn201);
               } else if (CSOSNCST.equals("202") | CSOSNCST.equals("203")) {
                   // Configuração para CSOSN 202 e 203 (similar)
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202 icmssn202 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN202();
                   // "202" and "203" share the ICMSSN202 group, and its CSOSN field keeps the
                   // actual code.
                   icmssn202.setOrig(orig);
                   icmssn202.setCSOSN(CSOSNCST);
                   icmssn202.setModBCST("3");
                   icmssn202.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                   icmssn202.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                   icmssn202.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                   icms.setICMSSN202(icmssn202);
               } else if (CSOSNCST.equals("61")) {
                   // Configuração para CST 61 (monofásico retido anteriormente)
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
                   // Code "61" in the Simples branch uses the ICMS61 group with a CST field and
                   // all monophasic amounts set to zero.
                   icms61.setOrig(orig);
                   icms61.setCST(CSOSNCST);
                   icms61.setAdRemICMSRet("0.00");
                   icms61.setQBCMonoRet("0.00");
                   icms61.setVICMSMonoRet("0.00");
                   icms.setICMS61(icms61);
               } else if (CSOSNCST.equals("500")) {
                   // Configuração para CSOSN 500 (ICMS cobrado anteriormente por ST ou antecipação)
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icmssn500 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500();
                   // ICMSSN500 carries the retained ST base, rate and value stored on the item.
                   icmssn500.setOrig(orig);
                   icmssn500.setCSOSN(CSOSNCST);
                   icmssn500.setVBCSTRet(FormatterUtil.currency(mov.getvBCICMSSTRet(), 2));
                   icmssn500.setPST(FormatterUtil.currency(mov.getpSTRet(), 2));
                   icmssn500.setVICMSSTRet(FormatterUtil.currency(mov.getvICMSSTRet(), 2));
                   icms.setICMSSN500(icmssn500);
               } else if (CSOSNCST.equals("900")) {
                   // Configuração para CSOSN 900 (outros)
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900 icmssn900 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN900();
                   icmssn900.setOrig(orig);
                   icmssn900.setCSOSN(CSOSNCST);

                   // Configuração específica para devolução/retorno
                   if (mov.getNatOper().get().isDevolucao() || mov.getNatOper().get().isRetorno() || mov.getNatOper().get().isNaoSomarTotal()) {
                       // ICMSSN900 gets own and ST values only for devolução, retorno or
                       // not-summed naturezas; otherwise only origin and CSOSN are sent. The
                       // item's natureza must be present.
                       icmssn900.setModBC("3");
                       icmssn900.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                       icmssn900.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                       icmssn900.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));

                       icmssn900.setModBCST("3");
                       icmssn900.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                       icmssn900.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                       icmssn900.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                   }

                   icms.setICMSSN900(icmssn900);
               } else {
                   // Configuração padrão para outros CSOSN
                   TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                   // Any other CSOSN, for example "103", is sent in an ICMSSN102 group carrying
                   // that code.
                   icmssn102.setOrig(orig);
                   icmssn102.setCSOSN(CSOSNCST);
                   icms.setICMSSN102(icmssn102);
               }
           } else {
                // Tratamento para Regime Normal (não Simples Nacional)
                CSOSNCST = sitTrib.getCst();

                // Lógica de CST (Código de Situação Tributária)
                if (CSOSNCST.equals("00")) {
                    // Configuração padrão para CST 00
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
                    // For regime normal each CST gets its matching group, filled from the item's
                    // stored ICMS and ST values.
                    icms00.setOrig(orig);
                    icms00.setCST(CSOSNCST);
                    icms00.setModBC("3");
                    icms00.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms00.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms00.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS00(icms00);
                } else if (CSOSNCST.equals("10")) {
                    // Configuração para CST 10 (com ST)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
                    // CST 10 sends own ICMS and the ST block.
                    icms10.setOrig(orig);
                    icms10.setCST(CSOSNCST);
                    icms10.setModBC("3");
                    icms10.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms10.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms10.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms10.setModBCST("3");
                    icms10.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms10.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms10.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS10(icms10);
                } else if (CSOSNCST.equals("20")) {
                    // Configuração para CST 20 (com redução de base de cálculo)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms20 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();
                    // CST 20 adds the base reduction percent to the own-ICMS fields.
                    icms20.setOrig(orig);
                    icms20.setCST(CSOSNCST);
                    icms20.setModBC("3");
                    icms20.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms20.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms20.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms20.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS20(icms20);
                } else if (CSOSNCST.equals("30")) {
                    // Configuração para CST 30 (isento/não-tributado com ST)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms30 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();
                    // CST 30 sends no own-ICMS values, only the ST block with MVA and ST base
                    // reduction.
                    icms30.setOrig(orig);
                    icms30.setCST(CSOSNCST);
                    icms30.setModBCST("3");
                    icms30.setPMVAST(FormatterUtil.currency(mov.getpMVAST(), 2));
                    icms30.setPRedBCST(FormatterUtil.currency(mov.getpRedBCICMSST(), 2));
                    icms30.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms30.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms30.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS30(icms30);
                } else if (CSOSNCST.equals("40") || CSOSNCST.equals("41") || CSOSNCST.equals("50")) {
                    // Configuração para CSTs de isenção/não-incidência
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
                    // "40", "41" and "50" share ICMS40, carrying only origin and CST.
                    icms40.setOrig(orig);
                    icms40.setCST(CSOSNCST);
                    icms.setICMS40(icms40);
                } else if (CSOSNCST.equals("51")) {
                    // Configuração para CST 51 (diferido)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
                    // CST 51 adds operation value, deferral percent and deferred value, all read
                    // from the item.
                    icms51.setOrig(orig);
                    icms51.setCST(CSOSNCST);
                    icms51.setModBC("3");
                    icms51.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms51.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms51.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms51.setVICMSOp(FormatterUtil.currency(mov.getvICMSOp(), 2));
                    icms51.setPDif(FormatterUtil.currency(mov.getpDif(), 2));
                    icms51.setVICMSDif(FormatterUtil.currency(mov.getvICMSDif(), 2));
                    icms.setICMS51(icms51);
                } else if (CSOSNCST.equals("60")) {
                    // Configuração para CST 60 (ICMS cobrado anteriormente por ST ou antecipação)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
                    // CST 60 sends the retained ST values and the substitute's ICMS.
                    icms60.setOrig(orig);
                    icms60.setCST(CSOSNCST);
                    icms60.setVBCSTRet(FormatterUtil.currency(mov.getvBCICMSSTRet(), 2));
                    icms60.setPST(FormatterUtil.currency(mov.getpSTRet(), 2));
                    icms60.setVICMSSTRet(FormatterUtil.currency(mov.getvICMSSTRet(), 2));
                    icms60.setVICMSSubstituto(FormatterUtil.currency(mov.getvICMSSubstituto(), 2));
                    icms.setICMS60(icms60);
                } else if (CSOSNCST.equals("61")) {
                    // Configuração para CST 61 (monofásico retido anteriormente)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
                    // CST 61 sends zero monophasic amounts, as in the Simples branch.
                    icms61.setOrig(orig);
                    icms61.setCST(CSOSNCST);
                    icms61.setAdRemICMSRet("0.00");
                    icms61.setQBCMonoRet("0.00");
                    icms61.setVICMSMonoRet("0.00");
                    icms.setICMS61(icms61);
                } else if (CSOSNCST.equals("70")) {
                    // Configuração para CST 70 (redução de base de cálculo com ST)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms70 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();
                    // CST 70 combines own base reduction with the full ST block.
                    icms70.setOrig(orig);
                    icms70.setCST(CSOSNCST);
                    icms70.setModBC("3");
                    icms70.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms70.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms70.setModBCST("3");
                    icms70.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms70.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms70.setPMVAST(FormatterUtil.currency(mov.getpMVAST(), 2));
                    icms70.setPRedBCST(FormatterUtil.currency(mov.getpRedBCICMSST(), 2));
                    icms70.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms70.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms70.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS70(icms70);
                } else if (CSOSNCST.equals("90")) {
                    // Configuração para CST 90 (outros)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms90 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
                    // CST 90 sends own ICMS with base reduction and no ST fields.
                    icms90.setOrig(orig);
                    icms90.setCST(CSOSNCST);
                    icms90.setModBC("3");
                    icms90.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms90.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms90.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms90.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS90(icms90);
                }
            }
        } else {
            // Tratamento para NFCe (Nota Fiscal de Consumidor Eletrônica)
            // Lógica similar à NFE, mas com valores padrão para consumidor final
            String CSOSNCST = "";
            // NFC-e keeps the same regime split, with fewer CSOSN variants.
            SitTrib sitTrib = mov.getSitTrib().get();

            if (empresa.isSimplesNacional()) {
                CSOSNCST = sitTrib.getCsosn();

                // Lógica de CSOSN para Simples Nacional
                if (CSOSNCST.equals("500")) {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500 icmssn500 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN500();
                    icmssn500.setOrig(orig);
                    // Same code as CSOSNCST, read again from the SitTrib.
                    icmssn500.setCSOSN(mov.getSitTrib().get().getCsosn());
                    icms.setICMSSN500(icmssn500);
                } else if (CSOSNCST.equals("61")) {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
                    icms61.setOrig(orig);
                    icms61.setCST(CSOSNCST);
                    icms61.setAdRemICMSRet("0.00");
                    icms61.setQBCMonoRet("0.00");
                    icms61.setVICMSMonoRet("0.00");
                    icms.setICMS61(icms61);
                } else {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102 icmssn102 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMSSN102();
                    icmssn102.setOrig(orig);
                    // Any CSOSN other than "500" or "61" is sent as "102" on NFC-e, so a stored
                    // "101" or "900" becomes "102".
                    icmssn102.setCSOSN("102");
                    icms.setICMSSN102(icmssn102);
                }
            } else {
                // Tratamento para Regime Normal
                CSOSNCST = sitTrib.getCst();

                // Lógica de CST para consumidor final
                if (CSOSNCST.equals("00")) {
                    // Regime normal NFC-e mirrors the NF-e CST groups, except CST 60 below.
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS00();
                    icms00.setOrig(orig);
                    icms00.setCST(CSOSNCST);
                    icms00.setModBC("3");
                    icms00.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms00.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms00.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS00(icms00);
                } else if (CSOSNCST.equals("10")) {
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS10 icms10 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS10();
                    icms10.setOrig(orig);
                    icms10.setCST(CSOSNCST);
                    icms10.setModBC("3");
                    icms10.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms10.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms10.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms10.setModBCST("3");
                    icms10.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms10.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms10.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS10(icms10);
                } else if (CSOSNCST.equals("20")) {
                    // Configuração para CST 20 (com redução de base de cálculo)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS20 icms20 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS20();
                    icms20.setOrig(orig);
                    icms20.setCST(CSOSNCST);
                    icms20.setModBC("3");
                    icms20.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms20.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms20.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms20.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS20(icms20);
                } else if (CSOSNCST.equals("30")) {
                    // Configuração para CST 30 (isento/não-tributado com ST)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS30 icms30 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS30();
                    icms30.setOrig(orig);
                    icms30.setCST(CSOSNCST);
                    icms30.setModBCST("3");
                    icms30.setPMVAST(FormatterUtil.currency(mov.getpMVAST(), 2));
                    icms30.setPRedBCST(FormatterUtil.currency(mov.getpRedBCICMSST(), 2));
                    icms30.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms30.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms30.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS30(icms30);
                } else if (CSOSNCST.equals("40") || CSOSNCST.equals("41") || CSOSNCST.equals("50")) {
                    // Configuração para CSTs de isenção/não-incidência
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS40 icms40 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS40();
                    icms40.setOrig(orig);
                    icms40.setCST(CSOSNCST);
                    icms.setICMS40(icms40);
                } else if (CSOSNCST.equals("51")) {
                    // Configuração para CST 51 (diferido)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS51 icms51 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS51();
                    icms51.setOrig(orig);
                    icms51.setCST(CSOSNCST);
                    icms51.setModBC("3");
                    icms51.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms51.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms51.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms51.setVICMSOp(FormatterUtil.currency(mov.getvICMSOp(), 2));
                    icms51.setPDif(FormatterUtil.currency(mov.getpDif(), 2));
                    icms51.setVICMSDif(FormatterUtil.currency(mov.getvICMSDif(), 2));
                    icms.setICMS51(icms51);
                } else if (CSOSNCST.equals("60")) {
                    // Configuração para CST 60 (ICMS cobrado anteriormente por ST ou antecipação)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS60 icms60 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS60();
                    icms60.setOrig(orig);
                    icms60.setCST(CSOSNCST);
                    icms60.setVBCSTRet(FormatterUtil.currency(mov.getvBCICMSSTRet(), 2));
                    icms60.setPST(FormatterUtil.currency(mov.getpSTRet(), 2));
                    icms60.setVICMSSTRet(FormatterUtil.currency(mov.getvICMSSTRet(), 2));
                    icms60.setVICMSSubstituto(FormatterUtil.currency(mov.getvICMSSubstituto(), 2));
                    // NFC-e CST 60 also sends the effective base and rate fields, all as zero.
                    icms60.setPRedBCEfet("0.0000");
                    icms60.setVBCEfet("0.00");
                    icms60.setPICMSEfet("0.0000");
                    icms60.setVICMSEfet("0.00");
                    icms.setICMS60(icms60);
                } else if (CSOSNCST.equals("61")) {
                    // Configuração para CST 61 (monofásico retido anteriormente)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS61 icms61 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS61();
                    icms61.setOrig(orig);
                    icms61.setCST(CSOSNCST);
                    icms61.setAdRemICMSRet("0.00");
                    icms61.setQBCMonoRet("0.00");
                    icms61.setVICMSMonoRet("0.00");
                    icms.setICMS61(icms61);
                } else if (CSOSNCST.equals("70")) {
                    // Configuração para CST 70 (redução de base de cálculo com ST)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS70 icms70 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS70();
                    icms70.setOrig(orig);
                    icms70.setCST(CSOSNCST);
                    icms70.setModBC("3");
                    icms70.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms70.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms70.setModBCST("3");
                    icms70.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms70.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms70.setPMVAST(FormatterUtil.currency(mov.getpMVAST(), 2));
                    icms70.setPRedBCST(FormatterUtil.currency(mov.getpRedBCICMSST(), 2));
                    icms70.setVBCST(FormatterUtil.currency(mov.getvBCICMSST(), 2));
                    icms70.setPICMSST(FormatterUtil.currency(mov.getpICMSST(), 2));
                    icms70.setVICMSST(FormatterUtil.currency(mov.getvICMSST(), 2));
                    icms.setICMS70(icms70);
                } else if (CSOSNCST.equals("90")) {
                    // Configuração para CST 90 (outros)
                    TNFe.InfNFe.Det.Imposto.ICMS.ICMS90 icms90 = new TNFe.InfNFe.Det.Imposto.ICMS.ICMS90();
                    icms90.setOrig(orig);
                    icms90.setCST(CSOSNCST);
                    icms90.setModBC("3");
                    icms90.setPRedBC(FormatterUtil.currency(mov.getpRedBCICMS(), 2));
                    icms90.setVBC(FormatterUtil.currency(mov.getvBCICMS(), 2));
                    icms90.setPICMS(FormatterUtil.currency(mov.getpICMS(), 2));
                    icms90.setVICMS(FormatterUtil.currency(mov.getvICMS(), 2));
                    icms.setICMS90(icms90);
                }
            }
        }

        // Configuração do IPI (Imposto sobre Produtos Industrializados)
        TIpi ipi = new TIpi();
        // IPI is filled only for NF-e; cEnq is set before the CST picks the subgroup.
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            ipi.setCEnq(mov.getCEnq());

            // Tratamento específico por CST de IPI
            if (!mov.getCSTIPI().equals("00") && !mov.getCSTIPI().equals("49") &&
                !mov.getCSTIPI().equals("50") && !mov.getCSTIPI().equals("99")) {
                // Configuração para CSTs de IPI não-tributado
                TIpi.IPINT ipint = new TIpi.IPINT();
                // CSTs other than "00", "49", "50" and "99" go to IPINT with only the CST.
                ipint.setCST(mov.getCSTIPI());
                ipi.setIPINT(ipint);
            } else {
                // Configuração para CSTs de IPI tributado
                TIpi.IPITrib ipiTrib = new TIpi.IPITrib();
                // Those four CSTs send base, rate and value from the item.
                ipiTrib.setCST(mov.getCSTIPI());
                ipiTrib.setVBC(FormatterUtil.currency(mov.getvBCIPI(), 2));
                ipiTrib.setPIPI(FormatterUtil.currency(mov.getpIPI(), 2));
                ipiTrib.setVIPI(FormatterUtil.currency(mov.getvIPI(), 2));
                ipi.setIPITrib(ipiTrib);
            }
        }

        // Configuração do PIS (Programa de Integração Social)
        TNFe.InfNFe.Det.Imposto.PIS pis = new TNFe.InfNFe.Det.Imposto.PIS();
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // PIS group by CST: "01"/"02" rate-based, "03" quantity-based, "04" to "09" not taxed,
            // anything else PISOutr. A switch on a null String throws NullPointerException, so
            // getCSTPIS() must be non-null.
            switch (mov.getCSTPIS()) {
                case "01":
                case "02":
                    // Configuração para PIS Aliquota
                    TNFe.InfNFe.Det.Imposto.PIS.PISAliq pisaliq = new TNFe.InfNFe.Det.Imposto.PIS.PISAliq();
                    pisaliq.setCST(mov.getCSTPIS());
                    pisaliq.setVBC(FormatterUtil.currency(mov.getvBCPIS(), 2));
                    pisaliq.setPPIS(FormatterUtil.currency(mov.getpPIS(), 2));
                    pisaliq.setVPIS(FormatterUtil.currency(mov.getvPIS(), 2));
                    pis.setPISAliq(pisaliq);
                    break;
                case "03":
                    // Configuração para PIS Quantidade
                    TNFe.InfNFe.Det.Imposto.PIS.PISQtde pisqtde = new TNFe.InfNFe.Det.Imposto.PIS.PISQtde();
                    pisqtde.setCST(mov.getCSTPIS());
                    // The quantity group reuses the item's base and rate fields: vBCPIS goes to
                    // qBCProd and pPIS to vAliqProd.
                    pisqtde.setQBCProd(FormatterUtil.currency(mov.getvBCPIS(), 2));
                    pisqtde.setVAliqProd(FormatterUtil.currency(mov.getpPIS(), 2));
                    pisqtde.setVPIS(FormatterUtil.currency(mov.getvPIS(), 2));
                    pis.setPISQtde(pisqtde);
                    break;
                case "04":
                case "05":
                case "06":
                case "07":
                case "08":
                case "09":
                    // Configuração para PIS Não Tributado
                    TNFe.InfNFe.Det.Imposto.PIS.PISNT pisnt = new TNFe.InfNFe.Det.Imposto.PIS.PISNT();
                    pisnt.setCST(mov.getCSTPIS());
                    pis.setPISNT(pisnt);
                    break;
                default:
                    // Configuração para PIS Outros
                    TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisoutr = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
                    pisoutr.setCST(mov.getCSTPIS());
                    pisoutr.setVBC(FormatterUtil.currency(mov.getvBCPIS(), 2));
                    pisoutr.setPPIS(FormatterUtil.currency(mov.getpPIS(), 2));
                    pisoutr.setVPIS(FormatterUtil.currency(mov.getvPIS(), 2));
                    pis.setPISOutr(pisoutr);
            }
        } else {
            // Configuração padrão para NFCe - PIS Outros
            TNFe.InfNFe.Det.Imposto.PIS.PISOutr pisoutr = new TNFe.InfNFe.Det.Imposto.PIS.PISOutr();
            // NFC-e always sends PIS as CST "99" with zero base, rate and value, whatever the item
            // holds.
            pisoutr.setCST("99"); // CST específico para PIS/Outros
            pisoutr.setVBC("0.00");
            pisoutr.setPPIS("0.0000");
            pisoutr.setVPIS("0.00");
            pis.setPISOutr(pisoutr);
        }

        // Configuração do COFINS (Contribuição para o Financiamento da Seguridade Social)
        TNFe.InfNFe.Det.Imposto.COFINS cofins = new TNFe.InfNFe.Det.Imposto.COFINS();
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // COFINS follows the same CST split as PIS and has the same non-null requirement.
            switch (mov.getCSTCOFINS()) {
                case "01":
                case "02":
                    // Configuração para COFINS Aliquota
                    TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq cofinsaliq = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSAliq();
                    cofinsaliq.setCST(mov.getCSTCOFINS());
                    cofinsaliq.setVBC(FormatterUtil.currency(mov.getvBCCOFINS(), 2));
                    cofinsaliq.setPCOFINS(FormatterUtil.currency(mov.getpCOFINS(), 2));
                    cofinsaliq.setVCOFINS(FormatterUtil.currency(mov.getvCOFINS(), 2));
                    cofins.setCOFINSAliq(cofinsaliq);
                    break;
                case "03":
                    // Configuração para COFINS Quantidade
                    TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde cofinsqtde = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSQtde();
                    cofinsqtde.setCST(mov.getCSTCOFINS());
                    cofinsqtde.setQBCProd(FormatterUtil.currency(mov.getvBCCOFINS(), 2));
                    cofinsqtde.setVAliqProd(FormatterUtil.currency(mov.getpCOFINS(), 2));
                    cofinsqtde.setVCOFINS(FormatterUtil.currency(mov.getvCOFINS(), 2));
                    cofins.setCOFINSQtde(cofinsqtde);
                    break;
                case "04":
                case "05":
                case "06":
                case "07":
                case "08":
                case "09":
                    // Configuração para COFINS Não Tributado
                    TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT cofinsnt = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSNT();
                    cofinsnt.setCST(mov.getCSTCOFINS());
                    cofins.setCOFINSNT(cofinsnt);
                    break;
                default:
                    // Configuração para COFINS Outros
                    TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsoutr = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
                    cofinsoutr.setCST(mov.getCSTCOFINS());
                    cofinsoutr.setVBC(FormatterUtil.currency(mov.getvBCCOFINS(), 2));
                    cofinsoutr.setPCOFINS(FormatterUtil.currency(mov.getpCOFINS(), 2));
                    cofinsoutr.setVCOFINS(FormatterUtil.currency(mov.getvCOFINS(), 2));
                    cofins.setCOFINSOutr(cofinsoutr);
            }
        } else {
            // Configuração padrão para NFCe - COFINS Outros
            TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr cofinsoutr = new TNFe.InfNFe.Det.Imposto.COFINS.COFINSOutr();
            // NFC-e sends COFINS in the same fixed way as PIS.
            cofinsoutr.setCST("99"); // CST específico para COFINS/Outros
            cofinsoutr.setVBC("0.00");
            cofinsoutr.setPCOFINS("0.0000");
            cofinsoutr.setVCOFINS("0.00");
            cofins.setCOFINSOutr(cofinsoutr);
        }

        // Adiciona Valor Total de Tributos
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoVTotTrib(FormatterUtil.currency(mov.getVlrTrib(), 2)));

        // Adiciona ICMS
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoICMS(icms));

        // Adiciona IPI somente para NFe
        if (doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
            // IPI is appended only for NF-e, so NFC-e items have no IPI element although ipi was
            // created.
            imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoIPI(ipi));
        }

        // Adiciona PIS e COFINS
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoPIS(pis));
        // The content order is vTotTrib, ICMS, IPI, PIS, COFINS; preencheDet appends IBSCBS after
        // these.
        imposto.getContent().add(new ObjectFactory().createTNFeInfNFeDetImpostoCOFINS(cofins));

       return imposto;
    }

    /**
     * Preenche informações de IBS/CBS do item, incluindo tributação regular
     */
    private static TTribNFe preencheIBSCBS(MovDoc mov, Doc doc, Produto produto) {
        // Calcula base de cálculo
        BigDecimal baseCalculo = calcularBaseCalculoIBSCBS(mov);

        // IBS/CBS
        TTribNFe ibsCbs = new TTribNFe();

        // Looks the class up the way preencheDet does and builds the IBSCBS content itself with
        // fixed rates; with no match the returned TTribNFe carries neither CST nor groups.
        List<ClasseTributaria> listaClasseTrib = FrmPrincipal.getClasseTributaria();
        Optional<ClasseTributaria> optClasseTrib = listaClasseTrib.stream()
                .filter(c -> doc.getTipoDoc() == DocUtil.TipoDoc.NFE ? c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributaria()) : c.getCodigoClassTrib().equalsIgnoreCase(produto.getClasseTributariaNFCe()))
                .findFirst();

        if(optClasseTrib.isPresent()) {
            ClasseTributaria classeTributaria = optClasseTrib.get();
            // CST and cClassTrib are set whenever a class matches, even when no group follows.
            ibsCbs.setCST(classeTributaria.getCodigoCst());
            ibsCbs.setCClassTrib(classeTributaria.getCodigoClassTrib());

            // Somente CST e cClassTrib quando nenhum indicador estiver ativo
            boolean somenteCstClass = false;
            if (classeTributaria != null) {
                // somenteCstClass is true when none of the five indicators is set; then only CST
                // and cClassTrib are sent.
                somenteCstClass = (!classeTributaria.isIndIBSCBS() &&
                                   !classeTributaria.isIndIBSCBSMono() &&
                                   !classeTributaria.isIndRedutorBC() &&
                                   !classeTributaria.isIndDif() &&
                                   !classeTributaria.isIndTransfCred());
            }

            // The gIBSCBS group is built only when the class has the IBS/CBS indicator.
            if(!somenteCstClass && classeTributaria != null && classeTributaria.isIndIBSCBS()) {
                // Preenche TCIBS
                TCIBS gIBSCBS = new TCIBS();

                // 1. BASE DE CÁLCULO (obrigatório)
                gIBSCBS.setVBC(ErpUtil.getValor2Casas(baseCalculo));

                // With regular taxation the UF and CBS rates become zero inside the helpers and
                // gTribRegular carries the rates instead.
                boolean isTribRegular   = classeTributaria.isIndTribRegular();

                // 2. IBS UF (TGIBSUF - obrigatório)
                TCIBS.GIBSUF gIBSUF = criarGIBSUF(classeTributaria, baseCalculo, classeTributaria.isIndRedutorBC(), isTribRegular);
                // The reducer flag passed to all three helpers is the class's indRedutorBC.
                gIBSCBS.setGIBSUF(gIBSUF);

                // 3. IBS MUNICIPAL (TGIBSMun -  obrigatório)
                TCIBS.GIBSMun gIBSMun = criarGIBSMun(classeTributaria, baseCalculo, classeTributaria.isIndRedutorBC(), isTribRegular);
                // vIBS adds the UF and municipal values: 1.00 plus 0.00 gives 1.00.
                gIBSCBS.setGIBSMun(gIBSMun);

                // 5. TOTAL IBS (soma de IBS UF + IBS Municipal)
                gIBSCBS.setVIBS(ErpUtil.getValor2Casas(
                    new BigDecimal(gIBSUF.getVIBSUF())
                        .add(new BigDecimal(gIBSMun.getVIBSMun()))
                ));

                // 6. CBS (TGCBS - totalmente obrigatório)
                TCIBS.GCBS gCBS = criarGCBS(classeTributaria, baseCalculo, classeTributaria.isIndRedutorBC(), isTribRegular);
                // CBS uses the same base and flags as the IBS groups.
                gIBSCBS.setGCBS(gCBS);

                // 7. TRIBUTAÇÃO REGULAR (condicional)
                if (isTribRegular) {
                    TTribRegular gTribRegular = criarGTribRegular(classeTributaria, baseCalculo);
                    gIBSCBS.setGTribRegular(gTribRegular);
                }

                // The group is attached only on this path; a class without the IBS/CBS indicator
                // leaves ibsCbs with CST and cClassTrib only.
                ibsCbs.setGIBSCBS(gIBSCBS);
            }
        }
        return ibsCbs;
    }

    /**
     * Preenche os dados do grupo IBS UF (TGIBSUF)
     *
     * @param classeTributaria Classe tributária com configurações de alíquotas
     * @param baseCalculo Base de cálculo do imposto
     * @param exigeRedutor Se exige informação de redutor (conforme regras de negócio)
     * @param isTribRegular Se é tributação regular do IBS
     * @return TGIBSUF preenchido
     */
    private static TCIBS.GIBSUF criarGIBSUF(ClasseTributaria classeTributaria, BigDecimal baseCalculo, boolean exigeRedutor, boolean isTribRegular) {

        // Rate 0.10 normally and 0 with regular taxation, optionally reduced by the class's IBS
        // reduction percent.
        TCIBS.GIBSUF gIBSUF = new TCIBS.GIBSUF();

        // 1. ALÍQUOTA IBS UF (obrigatório): 0,10%
        BigDecimal aliq = (isTribRegular) ? BigDecimal.ZERO : new BigDecimal("0.10");
        gIBSUF.setPIBSUF(ErpUtil.getValor4Casas(aliq));

        // 2. REDUTOR IBS UF (condicional)
        BigDecimal percentRed = ErpUtil.getBigDecimalOrZero(classeTributaria != null ? classeTributaria.getPercentualReducaoIBS() : null);
        BigDecimal aliqEfet = aliq;
        // The reducer applies only when requested, the class percent is above zero and taxation is
        // not regular; then the effective rate replaces the nominal one.
        if(exigeRedutor && percentRed.compareTo(BigDecimal.ZERO) > 0 && !isTribRegular) {
            TRed gRed = criarRedutor(percentRed, aliq);
            gIBSUF.setGRed(gRed);
            // The effective rate is read back from the reducer group just built, so the value
            // below uses what gRed holds.
            aliqEfet = new BigDecimal(gRed.getPAliqEfet());
        }

        // 3. VALOR IBS UF (obrigatório - calculado)
        // Fórmula: vBC × (pIBSUF/100) ou vBC × (pAliqEfet/100) quando há redução
        BigDecimal valor = baseCalculo.multiply(aliqEfet.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        // The rate is divided by 100 at 5 decimals, then multiplied: base 1000.00 × 0.00100 gives
        // 1, passed to getValor2Casas. With a 60 percent reduction the effective rate is 0.04 and
        // the value 0.40.
        gIBSUF.setVIBSUF(ErpUtil.getValor2Casas(valor));

        return gIBSUF;
    }

    /**
     * Preenche os dados do grupo IBS Municipal (TGIBSMun)
     *
     * @param classeTributaria Classe tributária com configurações de alíquotas
     * @param baseCalculo Base de cálculo do imposto
     * @param exigeRedutor Se exige informação de redutor (conforme regras de negócio)
     * @param isTribRegular Se é tributação regular do IBS
     * @return TCIBS.GIBSMun preenchido
     */
    static TCIBS.GIBSMun criarGIBSMun(ClasseTributaria classeTributaria, BigDecimal baseCalculo, boolean exigeRedutor, boolean isTribRegular) {
        TCIBS.GIBSMun gIBSMun = new TCIBS.GIBSMun();

        // 1. ALÍQUOTA IBS MUNICIPAL e REDUTOR (condicional)
        BigDecimal aliq = (isTribRegular) ? BigDecimal.ZERO : BigDecimal.ZERO;
        // The municipal rate is zero on both branches, so vIBSMun is zero for any base; a reducer
        // applied to a zero rate also yields zero.
        gIBSMun.setPIBSMun(ErpUtil.getValor4Casas(aliq));

        // The municipal reducer reads percentualReducaoIBS, the same percent the UF group uses.
        BigDecimal percentRed = ErpUtil.getBigDecimalOrZero(classeTributaria != null ? classeTributaria.getPercentualReducaoIBS() : null);
        BigDecimal aliqEfet = aliq;
        if(exigeRedutor && percentRed.compareTo(BigDecimal.ZERO) > 0 && !isTribRegular) {
            TRed gRed = criarRedutor(percentRed, aliq);
            gIBSMun.setGRed(gRed);
            aliqEfet = new BigDecimal(gRed.getPAliqEfet());
        }

        // 2. VALOR IBS MUNICIPAL (obrigatório - calculado)
        // Fórmula: vBC × (pIBSMun/100) ou vBC × (pAliqEfet/100) quando há redução
        BigDecimal valor = baseCalculo.multiply(aliqEfet.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        gIBSMun.setVIBSMun(ErpUtil.getValor2Casas(valor));

        return gIBSMun;
    }

    /**
     * Preenche os dados do grupo CBS (TGCBS)
     *
     * @param classeTributaria Classe tributária com configurações de alíquotas
     * @param baseCalculo Base de cálculo do imposto
     * @param exigeRedutor Se exige informação de redutor (conforme regras de negócio)
     * @param isTribRegular Se é tributação regular
     * @return TCIBS.GCBS preenchido
     */
    static TCIBS.GCBS criarGCBS(ClasseTributaria classeTributaria, BigDecimal baseCalculo, boolean exigeRedutor, boolean isTribRegular) {

        // Rate 0.90 normally and 0 with regular taxation; the reduction percent comes from
        // percentualReducaoCBS.
        TCIBS.GCBS gCBS = new TCIBS.GCBS();

        // 1. ALÍQUOTA CBS (obrigatório): 0,90%
        BigDecimal aliq = (isTribRegular) ? BigDecimal.ZERO : new BigDecimal("0.90");
        gCBS.setPCBS(ErpUtil.getValor4Casas(aliq));

        // 2. REDUTOR CBS (opcional)
        BigDecimal percentRed = ErpUtil.getBigDecimalOrZero(classeTributaria != null ? classeTributaria.getPercentualReducaoCBS() : null);
        BigDecimal aliqEfet = aliq;
        if(exigeRedutor && percentRed.compareTo(BigDecimal.ZERO) > 0 && !isTribRegular) {
            TRed gRed = criarRedutor(percentRed, aliq);
            gCBS.setGRed(gRed);
            aliqEfet = new BigDecimal(gRed.getPAliqEfet());
        }

        // 3. VALOR CBS (obrigatório - calculado)
        BigDecimal valor = baseCalculo.multiply(aliqEfet.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        // Example: base 1000.00 × (0.90 / 100 = 0.00900) gives 9; with a 60 percent reduction the
        // effective rate 0.36 gives 3.60.
        gCBS.setVCBS(ErpUtil.getValor2Casas(valor));

        return gCBS;
    }

    /**
     * Preenche o GRUPO DE TRIBUTAÇÃO REGULAR (gTribRegular) - TTribRegular
     * Obrigatório quando indTribRegular = true
     *
     * @param classeTribRegular  Classe Regular
     * @param baseIBSCBS  Base de cálculo (vBC)
     * @return TTribRegular preenchido
     * @throws MainException Se a classe tributaria regular não foi informada.
     */
    static TTribRegular criarGTribRegular(ClasseTributaria classeTribRegular, BigDecimal baseIBSCBS) throws MainException {

        // A null regular class, or one whose code is blank after trimming, is logged and aborts
        // with MainException.
        if(classeTribRegular == null || classeTribRegular.getCodigoClassTrib().trim().isEmpty()) {
            String mensagemErro = String.format("Tributação Regular obrigatória mas não informado. Classe Trib. %s",
                classeTribRegular != null ? classeTribRegular.getCodigoClassTrib() : null);
            log.error(mensagemErro);
            throw new MainException(mensagemErro);
        }

        // gTribRegular takes CST and class code from the regular class passed in and fixed rates
        // of 0.10 (UF), 0 (municipal) and 0.90 (CBS).
        TTribRegular gTribRegular = new TTribRegular();

        // 1. CST (obrigatório)
        gTribRegular.setCSTReg(classeTribRegular.getCodigoCst());

        // 2. Classificação Tributária (obrigatório)
        gTribRegular.setCClassTribReg(classeTribRegular.getCodigoClassTrib());

        // === IBS ESTADUAL ===

        // 3.1 Alíquota Efetiva IBS UF: 0,10%
        BigDecimal pAliqEfetRegIBSUF = new BigDecimal("0.10");
        gTribRegular.setPAliqEfetRegIBSUF(ErpUtil.getValor4Casas(pAliqEfetRegIBSUF));

        // 3.2 Valor Tributo Regular IBS UF (calculado)
        // Fórmula: vBC × (pAliqEfetRegIBSUF/100)
        BigDecimal vTribRegIBSUF = baseIBSCBS.multiply(pAliqEfetRegIBSUF.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        // Example: base 1000.00 gives vTribRegIBSUF 1, vTribRegIBSMun 0 and vTribRegCBS 9, each
        // passed through getValor2Casas.
        gTribRegular.setVTribRegIBSUF(ErpUtil.getValor2Casas(vTribRegIBSUF));

        // === IBS MUNICIPAL ===

        // 3.3 Alíquota Efetiva IBS Municipal: sempre zero
        BigDecimal pAliqEfetRegIBSMun = BigDecimal.ZERO;
        gTribRegular.setPAliqEfetRegIBSMun(ErpUtil.getValor4Casas(pAliqEfetRegIBSMun));

        // 3.4 Valor Tributo Regular IBS Municipal (calculado)
        BigDecimal vTribRegIBSMun = baseIBSCBS.multiply(pAliqEfetRegIBSMun.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        gTribRegular.setVTribRegIBSMun(ErpUtil.getValor2Casas(vTribRegIBSMun));

        // === CBS ===

        // 3.6 Alíquota Efetiva CBS: 0,90%
        BigDecimal pAliqEfetRegCBS = new BigDecimal("0.90");
        gTribRegular.setPAliqEfetRegCBS(ErpUtil.getValor4Casas(pAliqEfetRegCBS));

        // 3.7 Valor Tributo Regular CBS (calculado)
        BigDecimal vTribRegCBS = baseIBSCBS.multiply(pAliqEfetRegCBS.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP));
        gTribRegular.setVTribRegCBS(ErpUtil.getValor2Casas(vTribRegCBS));

        return gTribRegular;
    }

    /**
     * Método auxiliar para criar objeto TRed (redutor)
     */
    private static TRed criarRedutor(BigDecimal percentualReducao, BigDecimal aliqOriginal) {
        // Builds the reducer group from a reduction percent and the nominal rate.
        TRed gRed = new TRed();

        gRed.setPRedAliq(ErpUtil.getValor4Casas(percentualReducao));

        // Cálculo automático da alíquota efetiva
        // Alíquota efetiva = alíquota original × (1 - (% redução / 100))
        BigDecimal aliqEfet = aliqOriginal.multiply(BigDecimal.ONE.subtract(percentualReducao.divide(BigDecimal.valueOf(100), 5, RoundingMode.HALF_UP)));
        // Effective = nominal × (1 − percent / 100), the percent divided at 5 decimals: 0.90 with
        // 60 gives 0.90 × 0.40000 = 0.36. A percent of 100 gives 0, and one above 100 gives a
        // negative rate.
        gRed.setPAliqEfet(ErpUtil.getValor4Casas(aliqEfet));

        return gRed;
    }

    /**
     * Calcula Base de Cálculo IBS/CBS
     * vProd + vFrete + vOutro - vDesc - vPIS - vCOFINS - vICMS - vFCP
     *
     * @param mov Movimentação do item
     * @return Base de cálculo calculada
     */
    private static BigDecimal calcularBaseCalculoIBSCBS(MovDoc mov) {

        // Null amounts count as zero. Example: vProd 100.00, freight 10.00, discount 5.00, ICMS
        // 17.00, PIS 1.65, COFINS 7.60 and no surcharge or FCP give 100 + 10 − 5 − 1.65 − 7.60 −
        // 17 = 78.75. No floor is applied, so deductions larger than the additions give a negative
        // base.
        BigDecimal vProd = ErpUtil.getBigDecimalOrZero(mov.getVlrTotal());
        BigDecimal vFrete = ErpUtil.getBigDecimalOrZero(mov.getVlrFrete());
        BigDecimal vOutro = ErpUtil.getBigDecimalOrZero(mov.getVlrAcr());
        BigDecimal vDesc = ErpUtil.getBigDecimalOrZero(mov.getVlrDesc());
        BigDecimal vICMS = ErpUtil.getBigDecimalOrZero(mov.getvICMS());
        BigDecimal vPIS = ErpUtil.getBigDecimalOrZero(mov.getvPIS());
        BigDecimal vCOFINS = ErpUtil.getBigDecimalOrZero(mov.getvCOFINS());
        BigDecimal vFCP = ErpUtil.getBigDecimalOrZero(mov.getvFCP());

        // Base IBS/CBS = vProd + vFrete + vOutro - vDesc - vPIS - vCOFINS - vICMS - vFCP
        return vProd
           .add(vFrete)
           .add(vOutro)
           .subtract(vDesc)
           .subtract(vPIS)
           .subtract(vCOFINS)
           .subtract(vICMS)
           .subtract(vFCP);
    }

    private static TNFe.InfNFe.Det.ImpostoDevol preencheImpostoDevol(MovDoc mov, Doc doc) {
        
        // Returns null unless the document is NF-e, the item's natureza is devolução and its
        // returned IPI is above zero; null keeps impostoDevol out of det. The item's natureza must
        // be present.
        TNFe.InfNFe.Det.ImpostoDevol impDevol = null;
        
        // Devolução com IPI devolvido
        if(doc.getTipoDoc() == DocUtil.TipoDoc.NFE && (mov.getNatOper().get().isDevolucao() ) &&
            ErpUtil.isMaiorQueZero(mov.getvIPIDevol())) {
            impDevol = new TNFe.InfNFe.Det.ImpostoDevol();
            // The returned percentage is fixed at 100.00; only the IPI value comes from the item.
            impDevol.setPDevol("100.00");

            TNFe.InfNFe.Det.ImpostoDevol.IPI ipiDevol = new TNFe.InfNFe.Det.ImpostoDevol.IPI();
            ipiDevol.setVIPIDevol(FormatterUtil.currency(mov.getvIPIDevol(), 2));
            impDevol.setIPI(ipiDevol);
        }
        
        return impDevol;
    }
    
    /**
     * Preenche as informações totais da Nota Fiscal 
     * @param doc
     * @return 
     */
    private static TNFe.InfNFe.Total preencheTotal(Doc doc) {
        
        // Builds ICMSTot mostly from the Doc's stored totals; vTotTrib, the Simples Nacional BC
        // and ICMS for CSOSN 900 returns, and vIPIDevol are summed from the items.
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        
        TNFe.InfNFe.Total total = new TNFe.InfNFe.Total();
        
        // ICMSTOT
        TNFe.InfNFe.Total.ICMSTot icmstot = new TNFe.InfNFe.Total.ICMSTot();
        
        // vTotTrib sums each item's vlrTrib; an empty item list gives zero.
        BigDecimal vTotTrib = doc.getMovdocs().stream()
            .map(MovDoc::getVlrTrib)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        icmstot.setVTotTrib(FormatterUtil.currency(vTotTrib, 2));
        
        // Verificar os valores para BASE CALCULO 90
        boolean icms90Present = doc.getMovdocs().stream()
            .anyMatch(m -> m.getSitTrib().get().getCsosn().equals("900"));

        // The CSOSN test above runs for every document and needs each item's SitTrib and CSOSN up
        // to the first "900". Simples Nacional outside finalidade 2 takes BC and ICMS either as
        // sums over the CSOSN 900 items of a devolução or retorno document, or as zero.
        if (empresa.isSimplesNacional() && doc.getFinalidade() != 2) {
            // Verificando se é devolução
            if(doc.getNatOper().isPresent() && (doc.getNatOper().get().isDevolucao() || doc.getNatOper().get().isRetorno()) 
                && icms90Present) {

                // Example: two 900 items with bases 100.00 and 50.00 and ICMS 12.00 and 6.00 give
                // vBC 150.00 and vICMS 18.00; items with other CSOSN are left out.
                List<MovDoc> items900 = doc.getMovdocs().stream().filter(m -> m.getSitTrib().get().getCsosn().equals("900")).collect(Collectors.toList());
                BigDecimal vBCICMS90 = items900.stream()
                    .map(MovDoc::getvBCICMS)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal vICMS90 = items900.stream()
                    .map(MovDoc::getvICMS)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

                icmstot.setVBC(FormatterUtil.currency(vBCICMS90, 2));
                icmstot.setVICMS(FormatterUtil.currency(vICMS90, 2));
            } else {
                // SIMPLES NACIONAL - BC E ICMS ZERADOS
                icmstot.setVBC("0.00");
                icmstot.setVICMS("0.00");
            }
        } else {
            // SE DOCUMENTO COMPLEMENTAR OU NAO É SIMPLES NACIONAL TERA O VALOR PREENCHIDO
            // SE FOR COMPLEMENTAR, DOCUMENTO JÁ POSSUI CÁLCULO PRONTO
            // NAO E SIMPLES NACIONAL O CÁLCULO SERÁ CALCULADO NORMALMENTE
            icmstot.setVBC(FormatterUtil.currency(doc.getvBCICMS(), 2));
            // Regime normal, or finalidade 2 under any regime, uses the Doc's own BC and ICMS
            // totals.
            icmstot.setVICMS(FormatterUtil.currency(doc.getvICMS(), 2));
        }

        // The remaining ICMSTot values copy the Doc's totals as they are stored.
        icmstot.setVBCST(FormatterUtil.currency(doc.getvBCICMSST(), 2));
        icmstot.setVST(FormatterUtil.currency(doc.getvICMSST(), 2));
        icmstot.setVIPI(FormatterUtil.currency(doc.getvIPI(), 2));
        icmstot.setVPIS(FormatterUtil.currency(doc.getvPIS(), 2));
        icmstot.setVCOFINS(FormatterUtil.currency(doc.getvCOFINS(), 2));
        icmstot.setVProd(FormatterUtil.currency(doc.getVlrProdutos(), 2));
        icmstot.setVFrete(FormatterUtil.currency(doc.getVlrFrete(), 2));
        icmstot.setVDesc(FormatterUtil.currency(doc.getVlrDescontos(), 2));
        icmstot.setVOutro(FormatterUtil.currency(doc.getVlrAcrescimos(), 2));
        // This vNF is the value from() passes to calculaVnfTot and that the contingency QR code
        // reads in regerarChave.
        icmstot.setVNF(FormatterUtil.currency(doc.getVlrTotal(), 2));
        // Sem cálculo de monofásico: tags informadas zeradas
        icmstot.setQBCMono("0.00"); 
        icmstot.setVICMSMono("0.00");
        icmstot.setQBCMonoReten("0.00");
        icmstot.setVICMSMonoReten("0.00");
        icmstot.setQBCMonoRet("0.00");
        icmstot.setVICMSMonoRet("0.00");
        // vIPIDevol is summed over the items of devolução or retorno documents that carry
        // impostoDevol. Every other case sends zero.
        if (doc.getNatOper().isPresent() && (doc.getNatOper().get().isDevolucao() || doc.getNatOper().get().isRetorno())) {
            // An item counts only when the company is Simples Nacional and preencheImpostoDevol
            // builds a group for it. Example: items returning 30.00 and 0.00 of IPI give 30.00.
            BigDecimal vIPIDevol90 = doc.getMovdocs().stream()
                    .filter(m -> empresa.isSimplesNacional() && preencheImpostoDevol(m, doc) != null)
                    .map(MovDoc::getvIPIDevol)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            icmstot.setVIPIDevol(FormatterUtil.currency(vIPIDevol90, 2));
        } else {
            icmstot.setVIPIDevol("0.00");
        }
        
        // These totals are always zero; no item-level value is summed for them.
        icmstot.setVII("0.00");
        icmstot.setVICMSDeson("0.00");
        icmstot.setVFCPUFDest("0.00");
        icmstot.setVFCP("0.00");
        icmstot.setVFCPST("0.00");
        icmstot.setVFCPSTRet("0.00");
        icmstot.setVSeg("0.00");
                                
        total.setICMSTot(icmstot);
                    
        return total;
    }
    
    /**
     * Preenche dados da Transportadora
     * @param doc
     * @return 
     */
    private static TNFe.InfNFe.Transp preencheTransporte(Doc doc) {
        
        TNFe.InfNFe.Transp transp = new TNFe.InfNFe.Transp();
        // modFrete is the Doc's freight code converted to text.
        transp.setModFrete(String.valueOf(doc.getFrete()));
        
        // SE FRETE DIFERENTE DE 9 E EXISTIR UMA TRANSPORTADORA CADASTRADA
        if (doc.getFrete() != 9 && doc.getTransportadora().isPresent()) {
            
            // With freight code 9 no carrier or vehicle is sent even when one is linked; volumes
            // below are handled independently.
            final Pessoa transportadora = doc.getTransportadora().get();
            
            TNFe.InfNFe.Transp.Transporta transporta = new TNFe.InfNFe.Transp.Transporta();
            if (StringUtils.isNotBlank(transportadora.getNome())) {
                transporta.setXNome(transportadora.getNome());
            }
            
            if (StringUtils.isNotBlank(transportadora.getCpfCnpj())) {
                // CPF versus CNPJ is decided on the digits-only length of the stored value.
                String cpfCnpjTransp = transportadora.getCpfCnpj().replaceAll("\\D", "");
                if (cpfCnpjTransp.length() == 11) {
                    transporta.setCPF(cpfCnpjTransp);
                } else {
                    transporta.setCNPJ(cpfCnpjTransp);
                }
            }

            if (StringUtils.isNotBlank(transportadora.getIe())) {
                String ieTransp = transportadora.getIe();
                // "ISENTO" is kept as written; any other IE is reduced to its digits, which for
                // "ISENTO" would leave nothing.
                transporta.setIE("ISENTO".equals(ieTransp) ? ieTransp : ieTransp.replaceAll("\\D", ""));
            }

            if (StringUtils.isNotBlank(transportadora.getEndereco())) {
                transporta.setXEnder(transportadora.getEndereco());
            }

            if (StringUtils.isNotBlank(transportadora.getNomeCidade())) {
                transporta.setXMun(transportadora.getNomeCidade());
            }

            if (StringUtils.isNotBlank(transportadora.getUf())) {
                // TUf.valueOf throws IllegalArgumentException for UF text outside its constants.
                transporta.setUF(TUf.valueOf(transportadora.getUf()));
            }
            
            transp.setTransporta(transporta);

            // The vehicle is built when any of RNTC, plate or the rgIm field is filled.
            if (StringUtils.isNotBlank(transportadora.getRntc()) ||
                StringUtils.isNotBlank(transportadora.getPlaca()) ||
                StringUtils.isNotBlank(transportadora.getRgIm())) {

                TVeiculo veiculo = new TVeiculo();
                if (StringUtils.isNotBlank(transportadora.getRntc())) {
                    veiculo.setRNTC(transportadora.getRntc());
                }

                if (StringUtils.isNotBlank(transportadora.getPlaca())) {
                    veiculo.setPlaca(transportadora.getPlaca());

                    if (StringUtils.isNotBlank(transportadora.getRgIm())) {
                        // The vehicle UF is taken from the rgIm field, and only when a plate
                        // exists.
                        veiculo.setUF(TUf.valueOf(transportadora.getRgIm()));
                    }
                }

                // The vehicle is attached only when the Doc's destino is 1; for other destinations
                // the built vehicle is dropped.
                if (doc.getDestino() == 1) {
                    transp.setVeicTransp(veiculo);
                }
            }
        }
        
        // One vol entry is added when any of count, species, net weight or gross weight is
        // present; inside it each field is set only when it qualifies.
        if (doc.getVolumes() > 0 || StringUtils.isNotBlank(doc.getEspecie()) ||
            doc.getPesoLiquido().compareTo(BigDecimal.ZERO) == 1 || doc.getPesoBruto().compareTo(BigDecimal.ZERO) == 1) {
            
            TNFe.InfNFe.Transp.Vol vol = new TNFe.InfNFe.Transp.Vol();
            if(doc.getVolumes() > 0) {
                vol.setQVol(String.valueOf(doc.getVolumes()));
            }
            
            if (StringUtils.isNotBlank(doc.getEspecie())) {
                vol.setEsp(doc.getEspecie());
            }
            
            if(doc.getPesoLiquido().compareTo(BigDecimal.ZERO) == 1) {
                // Weights are formatted with precision argument 3.
                vol.setPesoL(FormatterUtil.currency(doc.getPesoLiquido(), 3));
            }
            
            if(doc.getPesoBruto().compareTo(BigDecimal.ZERO) == 1) {
                vol.setPesoB(FormatterUtil.currency(doc.getPesoBruto(), 3));
            }
            
            transp.getVol().add(vol);
        }
        
        return transp;
    }
    
    /**
     * Preenchimento dos dados de Financeiro / Parcela
     * @param doc
     * @return 
     */
    private static TNFe.InfNFe.Cobr preencheCobr(Doc doc) {
                
        // Builds the invoice and one duplicate per payment of type "Financeiro".
        TNFe.InfNFe.Cobr cobr = new TNFe.InfNFe.Cobr();
        TNFe.InfNFe.Cobr.Fat fat = new TNFe.InfNFe.Cobr.Fat();
        
        // Only payments whose type is exactly "Financeiro" count as installments.
        BigDecimal vlrParcelas = doc.getPagamentos().stream()
            .filter(p -> p.getTipo().equals("Financeiro"))
            .map(f -> f.getValor())
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        
        fat.setNFat(String.valueOf(doc.getNumero()));
        // vOrig adds the Doc's discount back to the installments: installments 100.00 + 100.00
        // with a discount of 10.00 give vOrig 210.00, vDesc 10.00 and vLiq 200.00.
        fat.setVOrig(FormatterUtil.currency(vlrParcelas.add(doc.getVlrDescontos()), 2));
        fat.setVDesc(FormatterUtil.currency(doc.getVlrDescontos(), 2));
        fat.setVLiq(FormatterUtil.currency(vlrParcelas, 2));
        
        cobr.setFat(fat);
        
        // Duplicates are numbered from 1 in payment order and zero-padded to three digits: "001",
        // "002".
        AtomicInteger nDup = new AtomicInteger(1);
        doc.getPagamentos().stream()
            .filter(p -> p.getTipo().equals("Financeiro"))
            .forEach(titulo -> {

                TNFe.InfNFe.Cobr.Dup dup = new TNFe.InfNFe.Cobr.Dup();
                dup.setNDup(StringUtils.leftPad(String.valueOf(nDup.getAndIncrement()), 3, "0"));
                // The due date is the payment's dataLanc in yyyy-MM-dd.
                dup.setDVenc(DataUtil.asDate(titulo.getDataLanc(), "yyyy-MM-dd"));
                dup.setVDup(FormatterUtil.currency(titulo.getValor(), 2));
                
                cobr.getDup().add(dup);
            });
        
        return cobr;
    }
    
    /**
     * Preenchimento do DETALHE dos Pagamentos
     * @param doc
     * @return 
     */
    private static TNFe.InfNFe.Pag preenchePag(Doc doc) {
        
        // Builds pag with one detPag per payment or a single no-payment entry; vTroco is added
        // when payments exceed the Doc total.
        TNFe.InfNFe.Pag pag = new TNFe.InfNFe.Pag();
        
        // Finalidade 2, 3 and 4 skip all payments and get a single tPag "90" of 0.00.
        if(doc.getFinalidade() != 3 && doc.getFinalidade() != 4 && doc.getFinalidade() != 2) {
            //               indPag  tPag
            // Outros          0       90  90 – Sem Pagamento (0.00)
            // A Prazo         1       14  
            // A Vista         0       01  
            if(doc.getTipoDoc() == DocUtil.TipoDoc.NFE) {
                if (doc.getCondPag() == DocUtil.CondPag.A_PRAZO) {
                    // Credit-term NF-e: all "Financeiro" installments collapse into one detPag
                    // with indPag "1" and tPag "14" when their sum is above zero, followed by one
                    // detPag per other payment.
                    BigDecimal vlrParcelas = doc.getPagamentos().stream()
                        .filter(p -> p.getTipo().equals("Financeiro"))
                        .map(f -> f.getValor())
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                    if(vlrParcelas.compareTo(BigDecimal.ZERO) == 1) {
                        // DETALHE PAGAMENTO DE PRAZO.
                        TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
                        detPag.setIndPag("1");
                        detPag.setTPag("14");
                        detPag.setVPag(FormatterUtil.currency(vlrParcelas, 2));
                        // Adiciona o pagamento
                        pag.getDetPag().add(detPag);
                    }

                    // Demais pagamentos (não financeiros)
                    doc.getPagamentos().stream().filter(p -> !p.getTipo().equals("Financeiro"))
                            .forEach(pagamento -> {

                                TNFe.InfNFe.Pag.DetPag detPag1 = new TNFe.InfNFe.Pag.DetPag();
                                detPag1.setIndPag("0");
                                detPag1.setTPag(pagamento.getTpPag());
                                // Payment code "99" also sends the payment method's name in xPag.
                                if("99".equals(pagamento.getTpPag())) {
                                    detPag1.setXPag(pagamento.getNomeFormaPag());
                                }
                                detPag1.setVPag(FormatterUtil.currency(pagamento.getValor(), 2));

                                // Adiciona o pagamento
                                pag.getDetPag().add(detPag1);
                    });

                } else if (doc.getCondPag() == DocUtil.CondPag.A_VISTA) {
                    // Demais pagamentos (não financeiros)
                    doc.getPagamentos().stream().filter(p -> !p.getTipo().equals("Financeiro"))
                        .forEach(pagamento -> {
                            // Cash NF-e lists only the non-"Financeiro" payments, each with indPag
                            // "0".
                            TNFe.InfNFe.Pag.DetPag detPag1 = new TNFe.InfNFe.Pag.DetPag();
                            detPag1.setIndPag("0");
                            detPag1.setTPag(pagamento.getTpPag());
                            if("99".equals(pagamento.getTpPag())) {
                                detPag1.setXPag(pagamento.getNomeFormaPag());
                            }
                            detPag1.setVPag(FormatterUtil.currency(pagamento.getValor(), 2));

                            // Adiciona o pagamento
                            pag.getDetPag().add(detPag1);
                        });

                } else {
                    // Any other payment condition sends a single tPag "90" of 0.00.
                    TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
                    detPag.setTPag("90");
                    detPag.setVPag("0.00");
                    // Adiciona o pagamento
                    pag.getDetPag().add(detPag);
                }

            } else {
                // DETALHE DE PAGAMENTOS DA NFCE
                doc.getPagamentos().stream().forEach((pagamento) -> {

                    // NFC-e lists every payment, "Financeiro" included, with indPag from
                    // getVerificaTipoPag.
                    TNFe.InfNFe.Pag.DetPag detPag1 = new TNFe.InfNFe.Pag.DetPag();
                    detPag1.setTPag(pagamento.getTpPag());
                    if(pagamento.getTpPag().equals("99")) {
                        detPag1.setXPag(pagamento.getNomeFormaPag());
                    }
                    detPag1.setVPag(FormatterUtil.currency(pagamento.getValor(), 2));
                    detPag1.setIndPag(getVerificaTipoPag(pagamento.getTpPag()));

                    // Dados do cartão
                    if("03".equals(pagamento.getTpPag()) || "04".equals(pagamento.getTpPag()) || "17".equals(pagamento.getTpPag())) {

                        // Card data is added for payment codes "03", "04" and "17".
                        TNFe.InfNFe.Pag.DetPag.Card card = new TNFe.InfNFe.Pag.DetPag.Card();
                        // tpIntegra defaults to "1" when null or empty.
                        card.setTpIntegra(StringUtils.defaultIfEmpty(pagamento.getTpIntegra(), "1"));
                        // The authorization code is cut to 20 characters and trimmed; blank
                        // becomes null so the tag is left out.
                        card.setCAut(StringUtils.trimToNull(ErpUtil.limitaString(pagamento.getCAut(), 20)));
                        // The card CNPJ keeps only digits and is left out when none remain.
                        card.setCNPJ(StringUtils.trimToNull(StringUtils.trimToEmpty(pagamento.getCnpj()).replaceAll("\\D", "")));
                        card.setTBand(pagamento.getTBand());

                        detPag1.setCard(card);
                    }

                    // Adiciona o pagamento
                    pag.getDetPag().add(detPag1);
                });
            }
                                                           
        } else {
            // Sem pagamento
            TNFe.InfNFe.Pag.DetPag detPag = new TNFe.InfNFe.Pag.DetPag();
            detPag.setTPag("90");
            detPag.setVPag("0.00");
            // Adiciona o pagamento
            pag.getDetPag().add(detPag);
        }
        
        // Verifica se foi incluido um TROCO
        BigDecimal vlrPagamentos = doc.getPagamentos().stream()
            .map(f -> f.getValor())
            .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Change is the sum of every payment, installments included, minus the Doc total: 50.00 +
        // 20.00 against 65.30 gives 4.70. A zero or negative difference sends no vTroco.
        BigDecimal vlrTroco = vlrPagamentos.subtract(doc.getVlrTotal());
        
        if (vlrTroco.compareTo(BigDecimal.ZERO) == 1) {
            pag.setVTroco(FormatterUtil.currency(vlrTroco, 2));
        }
                
        return pag;
    }
    
    /**
     * Verifica se a forma de pagamento é á vista ou a prazo
     * 0=À vista; 1=À prazo
     * @param valor
     * @return 
     */
    private static String getVerificaTipoPag(String valor) {
        // Codes in this list map to "0" and all others to "1": "04" gives "0", "03" gives "1", and
        // a null code gives "1".
        List<String> aVista = Arrays.asList("01", "04", "10", "11", "12", "13", "16", "17", "18");
        return aVista.contains(valor) ? "0" : "1";
    }

    /**
     * Informações Adicionais de Interesse do Contribuinte
     * @param doc
     * @return 
     */
    private static TNFe.InfNFe.InfAdic preencheInfAdic(Doc doc) {
        
        TNFe.InfNFe.InfAdic infAdic = new TNFe.InfNFe.InfAdic();
        // The observation passes through tx, like the names and descriptions elsewhere in this
        // class.
        infAdic.setInfCpl(tx(doc.getObservacao1()));
        
        return infAdic;
    }

    /**
     * Informações do Intermediador
     * @param doc
     * @return
     */
    private static TNFe.InfNFe.InfIntermed preencheInfIntermed(Doc doc) {

        TNFe.InfNFe.InfIntermed infIntermed = new TNFe.InfNFe.InfIntermed();
        // CNPJ and registration id are copied as stored, with no digit filtering.
        infIntermed.setCNPJ(doc.getInfIntermedCNPJ());
        infIntermed.setIdCadIntTran(doc.getInfIntermedIdCadIntTran());

        return infIntermed;
    }

    private static TInfRespTec preencheInfRespTec() {
        
        // Every document gets the same constant values here; nothing is read from the company or
        // the Doc.
        TInfRespTec infRespTec = new TInfRespTec();
        
        infRespTec.setCNPJ("00000000000000");
        infRespTec.setEmail("contato@responsavel.example");
        infRespTec.setXContato("Carlos Pereira");
        infRespTec.setFone("55900000000");
        
        return infRespTec;
    }
    
    /**
     * Private constructor; the class has only static members.
     */
    private DocTEnviNFe() { }
    
}
