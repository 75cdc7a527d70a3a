/*
 * Converts NF-e and NFC-e XML files into the ERP's own document model. lerNfeXML reads a file into
 * a JAXB TNfeProc, which holds both the invoice and its authorization protocol. getTNfeProc turns
 * that object into a Doc that carries one MovDoc per item, Financeiro titles from the billing
 * group and Caixa entries from the payment group. Parameters, clients, operation natures, tax
 * situations, fiscal classifications and the cash register id are loaded into static fields on the
 * first conversion. Later calls reuse them, so records added to those tables afterwards are not
 * seen while the class stays loaded.
 */
package info.valnodor.erp.util.fiscal;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TIpi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TProtNFe;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBElement;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static utility; it has only static members, and every call shares the controllers and the lazily
 * filled caches below.
 */
public class XmlUtil {

    /**
     * Used for progress messages and for the reasons a file is rejected; most rejections log and
     * return null instead of throwing.
     */
    private static final Logger log = LoggerFactory.getLogger(XmlUtil.class);
    /**
     * The controllers are created once when the class loads and are reused by every conversion.
     */
    private static final CaixaController caixaController = new CaixaController();
    private static final PessoaController pessoaController = new PessoaController();
    private static final NatOperController natOperController = new NatOperController();
    private static final SitTribController sitTribController = new SitTribController();
    private static final ClassfiscalController classfiscalController = new ClassfiscalController();
    private static final ParametroController parametroController = new ParametroController();
    
    /**
     * A null value means the parameters have not been fetched yet; getTNfeProc fills it once from
     * twelve keys, six for NFC-e and six for NF-e.
     */
    private static Parametros params = null;
    /**
     * This cache holds only people of type CLIENTE; a destination that matches no entry here
     * becomes "Consumidor não identificado".
     */
    private static List<Pessoa> clientes = null;
    /**
     * Searched by CFOP for each item; loaded once on the first conversion.
     */
    private static List<NatOper> natOpers = null;
    /**
     * Searched by CST or CSOSN for each item; loaded once on the first conversion.
     */
    private static List<SitTrib> sitTribs = null;
    /**
     * Searched by exact NCM text for each item; loaded once on the first conversion.
     */
    private static List<Classfiscal> classfiscals = null;
    /**
     * The value -1 means the register id has not been fetched. It is fetched only when the
     * parameters enable cash generation, so otherwise every Caixa built below carries -1.
     */
    private static int idCaixa = -1;

    /**
     * Returns the parsed TNfeProc, or null if any step throws: the BOM removal, the read or the
     * unmarshal. The exception itself is not logged, only the path.
     */
    @SuppressWarnings("null")
    public static TNfeProc lerNfeXML(String fileXML) {
        TNfeProc nfe = null;
        try {
            // ErpUtil.removeBom runs on the same path before the read, so XmlNfeUtil.leXml reads
            // the file as left by that call.
            ErpUtil.removeBom(Paths.get(fileXML));
            String xml = XmlNfeUtil.leXml(fileXML);
            // The text is unmarshalled as the TNfeProc envelope. A file that holds only an NFe,
            // without the protocol wrapper, binds to this type with getNFe() or getProtNFe()
            // possibly null, and getTNfeProc checks both.
            nfe = JAXB.unmarshal(new StreamSource(new StringReader(xml)), TNfeProc.class);

        } catch (Exception ex) {

            // Both messages go out at info level, and the caller gets null; callers must test for
            // null before passing the result to getTNfeProc, which dereferences it at once.
            log.info("# Arquivo invalido como um documento XML:");
            log.info("# Caminho - " + fileXML);
        }

        // The result is still null here if unmarshalling failed.
        return nfe;
    }

    /**
     * Builds a Doc from an authorized invoice. It returns null when the NFe element is missing,
     * when infNFe or protNFe is missing or tpAmb is not "1", and when the emitter differs from the
     * current company. Number and date parsing errors, and errors from the controllers, are thrown
     * to the caller, and no partial Doc is returned.
     */
    public static Doc getTNfeProc(TNfeProc nfe) throws Exception {

        // The current company is read from the main frame and used only for the emitter check
        // below.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        Doc doc = new Doc();

        // This return happens before any cache is loaded, so a file without an NFe element causes
        // no database access.
        if (nfe.getNFe() == null) {
            return null;
        }

        TNFe.InfNFe infNfe = nfe.getNFe().getInfNFe();
        TProtNFe tProtNfe = nfe.getProtNFe();
        
        // These keys select the options that the Parametros getters below expose per document
        // type: whether to generate cash entries, whether to move stock, the chart account, the
        // cost center, and the payment form id and name.
        if (params == null) {
            List<String> filtro;
            filtro = new ArrayList<>();
            filtro.add("FOPCSISTEMA-NFCe-GERACAIXA");
            filtro.add("FOPCSISTEMA-NFCe-BAIXAESTOQUE");
            filtro.add("FOPCSISTEMA-NFCe-IDPLANOCONTA");
            filtro.add("FOPCSISTEMA-NFCe-IDCENTROCUSTO");
            filtro.add("FOPCSISTEMA-NFCe-IDFORMAPAG");
            filtro.add("FOPCSISTEMA-NFCe-NOMEFORMAPAG");
            filtro.add("FOPCSISTEMA-NFe-GERACAIXA");
            filtro.add("FOPCSISTEMA-NFe-BAIXAESTOQUE");
            filtro.add("FOPCSISTEMA-NFe-IDPLANOCONTA");
            filtro.add("FOPCSISTEMA-NFe-IDCENTROCUSTO");
            filtro.add("FOPCSISTEMA-NFe-IDFORMAPAG");
            filtro.add("FOPCSISTEMA-NFe-NOMEFORMAPAG");
            params = parametroController.getAll(filtro);
        }
        
        // Clients are fetched once; the stream below searches this list in memory for every
        // invoice.
        if (clientes == null) {
            log.info("");
            log.info("### RECUPERANDO CADASTROS DE CLIENTES ###");
            // Only people of type CLIENTE are requested, so a destination registered under another
            // type is not matched.
            clientes = pessoaController.getAll(new Pessoa.TipoPessoa[]{Pessoa.TipoPessoa.CLIENTE});
            log.info("### CADASTROS DE CLIENTES CARREGADO ###");
        }
        
        if (natOpers == null) {
            log.info("");
            log.info("### RECUPERANDO CADASTROS DE NAT. OPER. ###");
            // The full list of operation natures is kept; the items pick one by CFOP.
            natOpers = natOperController.getAll();
            log.info("### CADASTROS DE NAT. OPER. CARREGADO ###");
        }
        
        if (sitTribs == null) {
            log.info("");
            log.info("### RECUPERANDO CADASTROS DE CLIENTES ###");
            // The full list of tax situations is kept; the items pick one by CST or CSOSN.
            sitTribs = sitTribController.getAll();
            log.info("### CADASTROS DE CLIENTES CARREGADO ###");
        }
        
        if (classfiscals == null) {
            log.info("");
            log.info("### RECUPERANDO CADASTROS DE NCMS ###");
            // The full list of fiscal classifications is kept; the items pick one by NCM.
            classfiscals = classfiscalController.getAll();
            log.info("### CADASTROS DE NCMS CARREGADO ###");
        }
        
        // params must be non-null here, because the block above has just run. The register history
        // is queried only while idCaixa is still -1, so the first id found is reused for every
        // later invoice.
        if ((idCaixa == -1) && params.isGeraCaixa()) {
            idCaixa = caixaController.getCaixaHistorico().getId();
        }
        
        // Conversion goes ahead only when the info and protocol groups are both present and tpAmb
        // equals "1"; in any other case the else branch discards doc and returns null.
        if (infNfe != null && tProtNfe != null && infNfe.getIde().getTpAmb().equals("1")) {

            TNFe.InfNFe.Emit emit = infNfe.getEmit();
            // The company's CNPJ and IE are reduced to digits before the comparison, and the XML
            // values are compared as they stand. The file is rejected only when both differ, so a
            // matching CNPJ with a different IE still passes.
            if (!emit.getCNPJ().equals(empresa.getCpfCnpj().replaceAll("\\D", ""))
                    && !emit.getIE().equals(empresa.getIe().replaceAll("\\D", ""))) {
                log.info("# Emitente do XML não contém o CNPJ ou IE igual ao cadastro da empresa");
                log.info("");
                return null;
            }

            TProtNFe.InfProt infProt = tProtNfe.getInfProt();
            // The access key and protocol number come from the authorization protocol, not from
            // the invoice body.
            doc.setChave(infProt.getChNFe());
            doc.setProtocolo(infProt.getNProt());
            // A cStat of "100" gives NFE_APROVADA, and any other status gives NFE_AGUARDANDO; the
            // document is imported in both cases.
            if (infProt.getCStat().equals("100")) {
                doc.setSituacao(DocUtil.Situacao.NFE_APROVADA);
            } else {
                doc.setSituacao(DocUtil.Situacao.NFE_AGUARDANDO);
            }

            TNFe.InfNFe.Ide ide = infNfe.getIde();
            // Model "65" is stored as NFCE and any other model as NFE. That choice later picks the
            // parameter set for stock, titles and cash. Both branches leave the header nature
            // empty, because the nature is resolved per item.
            if ("65".equals(ide.getMod())) {
                doc.setNatOper(Optional.empty());
                doc.setTipoDoc(DocUtil.TipoDoc.NFCE);
            } else {
                doc.setTipoDoc(DocUtil.TipoDoc.NFE);
                doc.setNatOper(Optional.empty());
            }

            // A tpNF of "1" is stored as S and anything else as E. That direction later decides
            // receivable or payable titles, and cash income or expense.
            if(ide.getTpNF().equals("1")) {
                doc.setTipo(DocUtil.Tipo.S);
            }else {
                doc.setTipo(DocUtil.Tipo.E);
            }
            // The Doc holds the shared cached Parametros object, not a per-document copy.
            doc.setParams(params);
            // Integer.valueOf throws NumberFormatException on a non-numeric value. The exception
            // leaves the method, and the file is not imported.
            doc.setNumero(Integer.valueOf(ide.getNNF()));
            doc.setSerie(ide.getSerie());
            doc.setFinalidade(Integer.valueOf(ide.getFinNFe()));
            doc.setPresenca(Integer.valueOf(ide.getIndPres()));
            doc.setDestino(Integer.valueOf(ide.getIdDest()));
            doc.setConsumidor(Integer.valueOf(ide.getIndFinal()));
            // Only the date and the time are kept. The pattern passed has no offset part, so how a
            // timezone suffix in dhEmi is treated depends on DataUtil.asLocalDateTime.
            LocalDateTime dtHrEmissao = DataUtil.asLocalDateTime(ide.getDhEmi(), "yyyy-MM-dd'T'HH:mm:ss");
            doc.setDataEmissao(dtHrEmissao.toLocalDate());
            doc.setHoraEmissao(dtHrEmissao.toLocalTime());
            // The exit or entry date and time are optional in the XML; when they are absent, the
            // Doc's exit date and time are left as they were.
            if (ide.getDhSaiEnt() != null) {
                LocalDateTime dtHrSaida = DataUtil.asLocalDateTime(ide.getDhSaiEnt(), "yyyy-MM-dd'T'HH:mm:ss");
                doc.setDataSaida(dtHrSaida.toLocalDate());
                doc.setHoraSaida(dtHrSaida.toLocalTime());
            }

            TNFe.InfNFe.Dest dest = infNfe.getDest();
            // Without a destination, consumidor is forced to 0, which overrides the indFinal value
            // set a few lines above.
            if (dest == null) {
                doc.setConsumidor(0);
                doc.setIdCliForn(0L);
                doc.setNomeCliForn("Consumidor não identificado");
                doc.setCliForn(Optional.empty());
            } else {
                // A CNPJ is preferred over a CPF, and a missing IE becomes "ISENTO". The
                // registered IE goes through the same digit filter, so a stored "ISENTO" turns
                // into "" and then back into "ISENTO", which lets it match. A stored "12.345"
                // becomes "12345", and that must equal the XML IE exactly.
                String cpfCnpj = dest.getCNPJ() == null ? dest.getCPF() : dest.getCNPJ();
                String ie = dest.getIE() == null ? "ISENTO" : dest.getIE();
                Optional<Pessoa> optCliente = clientes.stream()
                        .filter(c -> {
                            String cadCpfCnpj = c.getCpfCnpj().replaceAll("\\D", "");
                            String cadIe = c.getIe().replaceAll("\\D", "");
                            if (cadIe.equals("")) {
                                cadIe = "ISENTO";
                            }
                            return cadCpfCnpj.equals(cpfCnpj) && cadIe.equals(ie);
                        }).findFirst();
                // A match stores the Pessoa, its id and its name in upper case. With no match, the
                // id and name are the same as for a missing destination, but consumidor keeps the
                // indFinal value from the XML.
                if (optCliente.isPresent()) {
                    doc.setCliForn(optCliente);
                    doc.setIdCliForn(optCliente.get().getId());
                    doc.setNomeCliForn(optCliente.get().getNome().toUpperCase());
                } else {
                    doc.setIdCliForn(0L);
                    doc.setNomeCliForn("Consumidor não identificado");
                    doc.setCliForn(Optional.empty());
                }
            }

            // The totals are copied from the XML strings, so each BigDecimal keeps the scale of
            // the text; for example, "10.50" has scale 2 and "10.5" has scale 1.
            TNFe.InfNFe.Total.ICMSTot icmsTot = infNfe.getTotal().getICMSTot();
            doc.setVBCICMS(new BigDecimal(icmsTot.getVBC()));
            doc.setVICMS(new BigDecimal(icmsTot.getVICMS()));
            doc.setVBCICMSST(new BigDecimal(icmsTot.getVBCST()));
            doc.setVICMSST(new BigDecimal(icmsTot.getVST()));
            doc.setVIPI(new BigDecimal(icmsTot.getVIPI()));
            doc.setVlrProdutos(new BigDecimal(icmsTot.getVProd()));
            doc.setVlrFrete(new BigDecimal(icmsTot.getVFrete()));
            doc.setVlrTotal(new BigDecimal(icmsTot.getVNF()));
            doc.setVlrAcrescimos(new BigDecimal(icmsTot.getVOutro()));
            doc.setVlrDescontos(new BigDecimal(icmsTot.getVDesc()));

            TNFe.InfNFe.Transp transp = infNfe.getTransp();
            // The freight mode code is stored as an integer; a non-numeric value throws.
            doc.setFrete(Integer.valueOf(transp.getModFrete()));
            
            List<TNFe.InfNFe.Det> det = infNfe.getDet();

            // One MovDoc is built for each det, in XML order, and each one is appended to the
            // Doc's item list.
            for (TNFe.InfNFe.Det produto : det) {
                MovDoc mov = new MovDoc();

                int sequencia = Integer.valueOf(produto.getNItem());
                String nome = produto.getProd().getXProd();
                // The product code must be numeric because it becomes the product id. A code with
                // letters throws NumberFormatException, and the whole document is rejected.
                Long codigo = Long.parseLong(produto.getProd().getCProd());
                StringUtils.trimToEmpty(produto.getProd().getCEAN()).replace("SEM GTIN", "");
                String UN = produto.getProd().getUCom();
                BigDecimal quantidade = new BigDecimal(produto.getProd().getQCom());
                BigDecimal vlrUnitario = new BigDecimal(produto.getProd().getVUnCom());
                BigDecimal valor = new BigDecimal(produto.getProd().getVProd());
                
                // Discount, other charges and freight are optional per item, so a missing value
                // defaults to zero.
                BigDecimal vlrDesc = BigDecimal.ZERO;
                BigDecimal vlrAcr = BigDecimal.ZERO;
                BigDecimal vlrFrete = BigDecimal.ZERO;
                
                if (produto.getProd().getVDesc() != null) {
                    vlrDesc = new BigDecimal(produto.getProd().getVDesc());
                }
                
                if (produto.getProd().getVOutro() != null) {
                    vlrAcr = new BigDecimal(produto.getProd().getVOutro());
                }
                
                if (produto.getProd().getVFrete() != null) {
                    vlrFrete = new BigDecimal(produto.getProd().getVFrete());
                }
                
                // The item copies document type, number, series, direction, date and client from
                // doc, so the header must be fully filled before this loop. For example, a Doc
                // with a client id of 0 gives items with a client id of 0.
                mov.setTipoDoc(doc.getTipoDoc());
                mov.setNumero(doc.getNumero());
                mov.setSerie(doc.getSerie());
                mov.setUnMed(UN);
                mov.setSequencia(sequencia);
                mov.setIdProduto(codigo);
                mov.setNomeProduto(nome);
                mov.setTipo(doc.getTipo());
                mov.setQuantidade(quantidade);
                mov.setVlrUnitario(vlrUnitario);
                mov.setVlrDesc(vlrDesc);
                mov.setVlrAcr(vlrAcr);
                mov.setVlrFrete(vlrFrete);
                mov.setDataMov(doc.getDataEmissao());
                mov.setHoraMov(doc.getHoraEmissao());
                // Every imported item gets situation 1 and is marked as not a service.
                mov.setSituacao(1);
                mov.setServico(false);
                mov.setIdCliForn(doc.getIdCliForn());
                mov.setNomeCliForn(doc.getNomeCliForn());

                // Whether the item moves stock comes from the parameter for the document type;
                // only NFCE and NFE are handled.
                switch (doc.getTipoDoc()) {
                    case NFCE:
                            mov.setMovEstoque(params.isNFCeBaixaEstoque());
                        break;
                    case NFE:
                        mov.setMovEstoque(params.isNFeBaixaEstoque());
                        break;
                }

                // A nature matches when the item's CFOP equals either its in-state or its
                // out-of-state CFOP after the non-digits are removed, so "5.102" in the register
                // matches "5102" in the XML. The first match is taken, and with no match the
                // Optional is empty.
                Optional<NatOper> optNatOper = natOpers.stream()
                        .filter(n -> n.getCfopDentro().replaceAll("\\D", "").equals(produto.getProd().getCFOP())
                        || n.getCfopFora().replaceAll("\\D", "").equals(produto.getProd().getCFOP()))
                        .findFirst();
                
                mov.setNatOper(optNatOper);
                
                // Index 0 collects the CST and index 1 the CSOSN. They live in an array so that
                // the lambda below can read values set inside the loop; an empty entry means that
                // code was not found.
                String[] CSTCSOSN = {"",""};

                // The tax content mixes several JAXB element types; only the IPI and ICMS groups
                // are read here, and the rest are skipped.
                for (JAXBElement<?> e : produto.getImposto().getContent()) {

                    // IPI values are copied only from the taxed group; an item with a non-taxed
                    // IPI group leaves the IPI fields of the MovDoc unset.
                    if (e.getValue() instanceof TIpi) {
                        TIpi ipi = (TIpi) e.getValue();
                        if (ipi.getIPITrib() != null) {
                            if (ipi.getIPITrib().getVBC() != null) {
                                mov.setvBCIPI(new BigDecimal(ipi.getIPITrib().getVBC()));
                            }
                            if (ipi.getIPITrib().getPIPI() != null) {
                                mov.setpIPI(new BigDecimal(ipi.getIPITrib().getPIPI()));
                            }
                            if (ipi.getIPITrib().getVIPI() != null) {
                                mov.setvIPI(new BigDecimal(ipi.getIPITrib().getVIPI()));
                            }
                        }
                    }

                    if (e.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS) {
                        TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) e.getValue();

                        // Each Simples Nacional group sets the CSOSN; if more than one group were
                        // present, the last one checked would win.
                        if (icms.getICMSSN101() != null) {
                            CSTCSOSN[1] = icms.getICMSSN101().getCSOSN();
                        }
                        if (icms.getICMSSN102() != null) {
                            CSTCSOSN[1] = icms.getICMSSN102().getCSOSN();
                        }
                        if (icms.getICMSSN201() != null) {
                            CSTCSOSN[1] = icms.getICMSSN201().getCSOSN();
                        }
                        if (icms.getICMSSN202() != null) {
                            CSTCSOSN[1] = icms.getICMSSN202().getCSOSN();
                        }
                        if (icms.getICMSSN500() != null) {
                            CSTCSOSN[1] = icms.getICMSSN500().getCSOSN();
                        }
                        if (icms.getICMSSN900() != null) {
                            CSTCSOSN[1] = icms.getICMSSN900().getCSOSN();
                        }

                        // The regular ICMS groups set the CST and copy each base, rate and value
                        // that is present; absent fields leave the MovDoc default.
                        if (icms.getICMS00() != null) {
                            CSTCSOSN[0] = icms.getICMS00().getCST();
                            if (icms.getICMS00().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS00().getVBC()));
                            }
                            if (icms.getICMS00().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS00().getPICMS()));
                            }
                            if (icms.getICMS00().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS00().getVICMS()));
                            }
                        }

                        // This group also carries the substitution fields: the MVA, the reduction
                        // of the substitution base, and the substitution base, rate and value.
                        if (icms.getICMS10() != null) {
                            CSTCSOSN[0] = icms.getICMS10().getCST();
                            if (icms.getICMS10().getPRedBCST() != null) {
                                mov.setpRedBCICMSST(new BigDecimal(icms.getICMS10().getPRedBCST()));
                            }
                            if (icms.getICMS10().getPMVAST() != null) {
                                mov.setpMVAST(new BigDecimal(icms.getICMS10().getPMVAST()));
                            }
                            if (icms.getICMS10().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS10().getVBC()));
                            }
                            if (icms.getICMS10().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS10().getPICMS()));
                            }
                            if (icms.getICMS10().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS10().getVICMS()));
                            }
                            if (icms.getICMS10().getVBCST() != null) {
                                mov.setvBCICMSST(new BigDecimal(icms.getICMS10().getVBCST()));
                            }
                            if (icms.getICMS10().getPICMSST() != null) {
                                mov.setpICMSST(new BigDecimal(icms.getICMS10().getPICMSST()));
                            }
                            if (icms.getICMS10().getVICMSST() != null) {
                                mov.setvICMSST(new BigDecimal(icms.getICMS10().getVICMSST()));
                            }
                            if (icms.getICMS10().getPRedBCST()!= null) {
                                mov.setpRedBCICMSST(new BigDecimal(icms.getICMS10().getPRedBCST()));
                            }
                        }

                        // This group adds the reduction percentage of the own ICMS base.
                        if (icms.getICMS20() != null) {
                            CSTCSOSN[0] = icms.getICMS20().getCST();
                            if (icms.getICMS20().getPRedBC() != null ) {
                                mov.setpRedBCICMS(new BigDecimal(icms.getICMS20().getPRedBC()));
                            }
                            if (icms.getICMS20().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS20().getVBC()));
                            }
                            if (icms.getICMS20().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS20().getPICMS()));
                            }
                            if (icms.getICMS20().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS20().getVICMS()));
                            }
                        }

                        // Groups 30, 40 and 60 contribute only the CST; none of their values are
                        // copied.
                        if (icms.getICMS30() != null) {
                            CSTCSOSN[0] = icms.getICMS30().getCST();
                        }

                        if (icms.getICMS40() != null) {
                            CSTCSOSN[0] = icms.getICMS40().getCST();
                        }

                        // Besides the base, rate and value, this group copies the operation ICMS
                        // and the deferred ICMS.
                        if (icms.getICMS51() != null) {
                            CSTCSOSN[0] = icms.getICMS51().getCST();
                            if (icms.getICMS51().getPRedBC() != null) {
                                mov.setpRedBCICMS(new BigDecimal(icms.getICMS51().getPRedBC()));
                            }
                            if (icms.getICMS51().getVICMSOp() != null) {
                                mov.setvICMSOp(new BigDecimal(icms.getICMS51().getVICMSOp()));
                            }
                            if (icms.getICMS51().getVICMSDif() != null) {
                                mov.setvICMSDif(new BigDecimal(icms.getICMS51().getVICMSDif()));
                            }
                            if (icms.getICMS51().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS51().getVBC()));
                            }
                            if (icms.getICMS51().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS51().getPICMS()));
                            }
                            if (icms.getICMS51().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS51().getVICMS()));
                            }
                        }
                        
                        if (icms.getICMS60() != null) {
                            CSTCSOSN[0] = icms.getICMS60().getCST();
                        }

                        // Groups 70 and 90 copy both the own ICMS fields and the substitution
                        // fields.
                        if (icms.getICMS70() != null) {
                            CSTCSOSN[0] = icms.getICMS70().getCST();
                            if (icms.getICMS70().getPRedBC() != null) {
                                mov.setpRedBCICMS(new BigDecimal(icms.getICMS70().getPRedBC()));
                            }
                            if (icms.getICMS70().getPMVAST() != null) {
                                mov.setpMVAST(new BigDecimal(icms.getICMS70().getPMVAST()));
                            }
                            if (icms.getICMS70().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS70().getVBC()));
                            }
                            if (icms.getICMS70().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS70().getPICMS()));
                            }
                            if (icms.getICMS70().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS70().getVICMS()));
                            }
                            if (icms.getICMS70().getVBCST() != null) {
                                mov.setvBCICMSST(new BigDecimal(icms.getICMS70().getVBCST()));
                            }
                            if (icms.getICMS70().getPICMSST() != null) {
                                mov.setpICMSST(new BigDecimal(icms.getICMS70().getPICMSST()));
                            }
                            if (icms.getICMS70().getVICMSST() != null) {
                                mov.setvICMSST(new BigDecimal(icms.getICMS70().getVICMSST()));
                            }
                            if (icms.getICMS70().getPRedBCST()!= null) {
                                mov.setpRedBCICMSST(new BigDecimal(icms.getICMS70().getPRedBCST()));
                            }
                        }

                        if (icms.getICMS90() != null) {
                            CSTCSOSN[0] = icms.getICMS90().getCST();
                            if (icms.getICMS90().getPRedBC() != null) {
                                mov.setpRedBCICMS(new BigDecimal(icms.getICMS90().getPRedBC()));
                            }
                            if (icms.getICMS90().getPMVAST() != null) {
                                mov.setpMVAST(new BigDecimal(icms.getICMS90().getPMVAST()));
                            }
                            if (icms.getICMS90().getVBC() != null) {
                                mov.setvBCICMS(new BigDecimal(icms.getICMS90().getVBC()));
                            }
                            if (icms.getICMS90().getPICMS() != null) {
                                mov.setpICMS(new BigDecimal(icms.getICMS90().getPICMS()));
                            }
                            if (icms.getICMS90().getVICMS() != null) {
                                mov.setvICMS(new BigDecimal(icms.getICMS90().getVICMS()));
                            }
                            if (icms.getICMS90().getVBCST() != null) {
                                mov.setvBCICMSST(new BigDecimal(icms.getICMS90().getVBCST()));
                            }
                            if (icms.getICMS90().getPICMSST() != null) {
                                mov.setpICMSST(new BigDecimal(icms.getICMS90().getPICMSST()));
                            }
                            if (icms.getICMS90().getVICMSST() != null) {
                                mov.setvICMSST(new BigDecimal(icms.getICMS90().getVICMSST()));
                            }
                            if (icms.getICMS90().getPRedBCST()!= null) {
                                mov.setpRedBCICMSST(new BigDecimal(icms.getICMS90().getPRedBCST()));
                            }
                        }
                    }
                }
                
                // A tax situation matches on the CSOSN or on the CST, and an empty code is
                // skipped. For example, an item with CSOSN "102" and no CST matches only registers
                // whose csosn is "102". The first matching register in the cached list is used.
                Optional<SitTrib> sitTrib = sitTribs.stream()
                        .filter(s -> (!CSTCSOSN[1].isEmpty() && s.getCsosn().equals(CSTCSOSN[1]))||
                                (!CSTCSOSN[0].isEmpty() && s.getCst().equals(CSTCSOSN[0])))
                        .findFirst();
                mov.setSitTrib(sitTrib);
                
                // The NCM is compared as exact text with no digit filtering, unlike the CFOP match
                // above; with no match the Optional is empty.
                Optional<Classfiscal> classfiscal = classfiscals.stream()
                        .filter(c -> c.getNcm().equals(produto.getProd().getNCM()))
                        .findFirst();
                mov.setClassfiscal(classfiscal);
                
                // The item is added to the list that doc.getMovdocs() returns, so Doc must provide
                // a non-null list.
                doc.getMovdocs().add(mov);
            }

            // The billing group is optional; each installment in it becomes one open title.
            TNFe.InfNFe.Cobr cobr = infNfe.getCobr();
            if (cobr != null) {
                for (TNFe.InfNFe.Cobr.Dup dup : cobr.getDup()) {
                    Financeiro titulo = new Financeiro();
                    
                    // The company id and, further down, the user are copied from doc, and this
                    // method never sets either of them.
                    titulo.setIdEmpresa(doc.getIdEmpresa());
                    titulo.setNumero(doc.getNumero());
                    titulo.setSerie(doc.getSerie());
                    // An S document produces a receivable (R) title, and an E document produces a
                    // payable (P) one.
                    if (doc.getTipo() == DocUtil.Tipo.S) {
                        titulo.setTipo(FinanceiroUtil.Tipo.R);
                    } else {
                        titulo.setTipo(FinanceiroUtil.Tipo.P);
                    }
                    // A new title is open, and its balance equals its value, because nothing has
                    // been paid yet.
                    titulo.setSituacao(FinanceiroUtil.Situacao.A);
                    titulo.setDataEmissao(doc.getDataEmissao());
                    titulo.setIdCliForn(doc.getIdCliForn());
                    titulo.setNomeCliForn(doc.getNomeCliForn());

                    // The payment form id and name come from the parameters for the document type.
                    switch (doc.getTipoDoc()) {
                        case NFCE:
                                titulo.setIdFormaPag(params.getNFCeIdFormaPag());
                                titulo.setNomeFormaPag(params.getNFCeNomeFormaPag());
                            break;
                        case NFE:
                                titulo.setIdFormaPag(params.getNFeIdFormaPag());
                                titulo.setNomeFormaPag(params.getNFeNomeFormaPag());
                            break;
                    }

                    // The installment number must be numeric; the due date is parsed with the
                    // "yyyy-MM-dd" pattern.
                    titulo.setParcela(Integer.valueOf(dup.getNDup()));
                    titulo.setVlrTitulo(new BigDecimal(dup.getVDup()));
                    titulo.setVlrSaldo(new BigDecimal(dup.getVDup()));
                    titulo.setDataVencimento(DataUtil.asLocalDate(dup.getDVenc(), "yyyy-MM-dd"));

                    doc.getFinanceiro().add(titulo);

                }
            }


            // Each payment detail becomes a Caixa entry. Each entry is built in full, but it is
            // kept only when the parameter for the document type enables cash generation.
            TNFe.InfNFe.Pag pag = infNfe.getPag();
            if (pag != null) {
                for (TNFe.InfNFe.Pag.DetPag p : pag.getDetPag()) {
                    Caixa caixa = new Caixa();
                    caixa.setIdEmpresa(doc.getIdEmpresa());
                    caixa.setDataLanc(doc.getDataEmissao());
                    caixa.setHoraLanc(doc.getHoraEmissao());
                    caixa.setTipoDoc(doc.getTipoDoc());
                    caixa.setNumero(doc.getNumero());
                    caixa.setSerie(doc.getSerie());
                    caixa.setUsuario(doc.getUsuario());
                    // The cached register id is used, and it is -1 when it was never fetched.
                    caixa.setIdCaixa(idCaixa);

                    // An S document records income as the entry value with a description; an E
                    // document records expense as the exit value and gets no description.
                    if (doc.getTipo() == DocUtil.Tipo.S) {
                        caixa.setTipo(CaixaUtil.Tipo.R);
                        caixa.setDescricao("Recebimento em DINHEIRO, NFC-e n° "
                                + doc.getNumero() + ", Cliente "
                                + doc.getIdCliForn() + " - "
                                + doc.getNomeCliForn());
                        caixa.setVlrEntrada(new BigDecimal(p.getVPag()));
                    } else {
                        caixa.setTipo(CaixaUtil.Tipo.D);
                        caixa.setVlrSaida(new BigDecimal(p.getVPag()));
                    }
                    switch (doc.getTipoDoc()) {
                        case NFCE:
                            caixa.setIdPlanoConta(params.getNFCeIdPlanoConta());
                            caixa.setIdCentroCusto(params.getNFCeIdCentroCusto());
                            // When the flag is off, the Caixa built above is dropped.
                            if (params.isNFCeGeraCaixa()) {
                                doc.getCaixa().add(caixa);
                            }
                            break;
                        case NFE:
                            caixa.setIdPlanoConta(params.getNFeIdPlanoConta());
                            caixa.setIdCentroCusto(params.getNFeIdCentroCusto());
                            if (params.isNFeGeraCaixa()) {
                                doc.getCaixa().add(caixa);
                            }
                            break;
                    }

      
                }
            }

            // Only the complementary information text is kept, stored as observation 1.
            TNFe.InfNFe.InfAdic infAdic = infNfe.getInfAdic();
            if (infAdic != null) {
                doc.setObservacao1(infAdic.getInfCpl());
            }
            
            log.info("Adicionando na lista: " + doc.getTipoDoc().name() + " - Serie: " + doc.getSerie() + " - Numero: " + doc.getNumero());
        } else {
            // This branch covers a missing info or protocol group, or a tpAmb other than "1".
            doc = null;
        }

        // The result is null for every rejected file and the filled Doc otherwise; nothing is
        // saved here.
        return doc;
    }

}
