/*
 * Holds one ERP document: header numbers, the customer or supplier, dates, monetary and tax
 * totals, vehicle and equipment data, and the linked item, payment, cash and financial lists. Most
 * reference, numeric and list getters write a default into the field on first read (zero,
 * Optional.empty(), a new ArrayList, a fixed text or an enum constant), so callers rarely meet
 * null. toString and toExportadorXmlDoc read raw fields and so show whatever is stored at that
 * moment, which can depend on which getters ran before. getArquivoXml combines the document type,
 * access key and issue date into a path under the current company's XML folder and creates the
 * year-month folder on the way. Small converters copy selected fields into an export row, a client
 * DTO or a trimmed copy.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.movdocs.CliFornDTO;
import info.valnodor.erp.entity.exportador.ExportadorXmlDoc;
import info.valnodor.erp.entity.formatter.CondPagFormatter;
import info.valnodor.erp.entity.formatter.DocSituacaoFormatter;
import info.valnodor.erp.entity.formatter.HoraFormatter;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.entity.formatter.TipoDocFormatter;
import info.valnodor.erp.util.ErpTempFileUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Doc {

    /**
     * Shared by all instances; getArquivoXml uses it to report folder and lookup problems as
     * warnings rather than throwing them to the caller.
     */
    private static final Logger log = LoggerFactory.getLogger(Doc.class);

    /**
     * Wrapper Long, so an unsaved document can carry null here; getId returns it as stored, with
     * no default applied.
     */
    private Long id;
    private Long idEmpresa;
    @Resolvable(colName = "Tipo Doc.", formatter = TipoDocFormatter.class)
    private DocUtil.TipoDoc tipoDoc;
    /**
     * Primitive, so an unset number reads 0; toExportadorXmlDoc copies it and serie into the
     * export row unchanged.
     */
    @Resolvable(colName = "Número")
    private int numero;
    @Resolvable(colName = "Série")
    private String serie;
    private int lote;

    // Cliente/fornecedor
    private Optional<Pessoa> cliForn;
    /**
     * These three fields sit beside cliForn and are filled separately; no method here keeps them
     * in step with the Pessoa inside cliForn, so a maintainer setting one must set the others.
     */
    private Long idCliForn;
    private String nomeCliForn;
    private String cpfCnpjCliForn;

    // Dados do documento
    @Resolvable(colName = "Situação", formatter = DocSituacaoFormatter.class)
    private DocUtil.Situacao situacao;

    @Resolvable(colName = "Valor Produtos", formatter = MoedaFormatter.class)
    private BigDecimal vlrProdutos; // vProd
    @Resolvable(colName = "Valor Serviços", formatter = MoedaFormatter.class)
    private BigDecimal vlrServicos; // vServ
    private BigDecimal vlrFrete; // vFrete
    /**
     * Read raw by toExportadorXmlDoc, so the export row gets null here when nothing was set, while
     * getVlrTotal would give ZERO.
     */
    @Resolvable(colName = "Valor Total", formatter = MoedaFormatter.class)
    private BigDecimal vlrTotal; // vNF
    private BigDecimal vlrAcrescimos; // vOutros
    private BigDecimal vlrDescontos; // vDesc
    private BigDecimal vlrRecebido; // vReceb
    private BigDecimal vlrTroco; // vTroco
    private BigDecimal vlrTotalTrib; // vTotTrib
    private Usuario usuario;
    private LocalDateTime registro;
    @Resolvable(colName = "Data Contingência", formatter = LocalDateFormatter.class)
    private LocalDate dataContingencia;
    /**
     * Also chooses the year-month folder in getArquivoXml, which writes today's date into this
     * field when it is null and a key is present.
     */
    @Resolvable(colName = "Data Emissão", formatter = LocalDateFormatter.class)
    private LocalDate dataEmissao;
    /**
     * Source for the two chart helpers, which round it to the hour or half hour; both return null
     * while it is unset.
     */
    @Resolvable(colName = "Hora Emissão", formatter = HoraFormatter.class)
    private LocalTime horaEmissao;
    @Resolvable(formatter = LocalDateFormatter.class)
    private LocalDate dataSaida;
    @Resolvable(formatter = HoraFormatter.class)
    private LocalTime horaSaida;
    private LocalDate dataEntrada;
    private int status; // 0=aberto / 1=fechado
    private Optional<Pessoa> vendedor;
    private Long idVendedor;
    private String nomeVendedor;
    /**
     * Unlike vendedor, this Optional has no lazy default: getFuncionario returns null until
     * setFuncionario is called with a value.
     */
    private Optional<Pessoa> funcionario;
    private Long idFuncionario;
    private String nomeFuncionario;
    private Long idTransportadora;
    private Optional<NatOper> natOper;
    @Resolvable(colName = "Cond. Pag.", formatter = CondPagFormatter.class)
    private DocUtil.CondPag condPag;
    private DocUtil.Tipo tipo; // 0=entrada / 1=saida
    private int destino; // 1=interno / 2=externo
    private int frete; // 0=emitente/ 1=dest/ 2=terceiros/ 9=nenhum
    private int consumidor; // 0=normal/ 1=consumidor final
    private Long planoConta;
    private Long centroCusto;
    /**
     * isPreencheIndIntermed reads this code and answers true for 2, 3, 4 and 9, so any new code
     * value must be checked against that list.
     */
    private int presenca;  // 0=nao / 1=presencial / 2=internet / 9=outros
    private int indIntermed;
    private String InfIntermedCNPJ; // CNPJ do Tercerio Intermediador (nfe)
    private String InfIntermedIdCadIntTran;  // identificador cadastrado no Intermediador (nfe)
    private int finalidade;                  // 0.Normal; 1.Complementar; 2.de Ajuste; 3.Devolução/Retorno
    private String finalidadeNfe;
    /**
     * Access key of the document; when blank, getArquivoXml returns the base XML folder instead of
     * a file, and when set it also forms the default file name.
     */
    private String chave;
    private String protocolo;
    private String protCan;
    private LocalDateTime dataCan;
    /**
     * Number, type code and series of a source document, stored as plain values; nothing in this
     * class looks them up or validates them.
     */
    private int docOrigemNumero;
    private int docOrigemTipo;
    private String docOrigemSerie;
    private String veiculoKm;
    private String veiculoCombustivel;
    private String veiculoCor;
    private String veiculoAnoMod;
    private String veiculoAnoFab;
    private String veiculoAno;
    private String veiculoModelo;
    private String veiculoMarca;
    private String veiculoPlaca;
    private String veiculoCilindrada;
    private String equipamentoMarca;
    private String equipamentoModelo;
    private String equipamentoDefeitoInformado;
    private String equipamentoDefeitoConstatado;
    private String observacao1;
    private String observacao2;

    // Valores do documento
    private BigDecimal vBCICMS;    // base de cálculo
    /**
     * Tax totals follow the same zero-on-read rule as the monetary totals; their setters start
     * with a capital letter (setVICMS) while the getters start lowercase (getvICMS).
     */
    private BigDecimal vICMS;      // icms
    private BigDecimal vIPI;       // ipi
    private BigDecimal vIPIDevol;  // ipi devolvido (nfe)
    private BigDecimal vPIS;       // pis
    private BigDecimal vCOFINS;    // cofins
    private BigDecimal vBCICMSST;  // st
    private BigDecimal pICMSST;    // st
    private BigDecimal vICMSST;    // st

  // Manualmente preenchido
    private int volumes;
    /**
     * volumes is a primitive and stays 0 until set; especie falls back to UN through its getter.
     */
    private String especie;

    // Manualmente preenchido
    private BigDecimal vlrItens;
    /**
     * These hand-filled values are kept apart from vlrDescontos and vlrTroco above; no method here
     * derives one from the other, so callers must keep them consistent.
     */
    private BigDecimal vlrLiquido;
    private BigDecimal desconto;
    private BigDecimal troco;
    private BigDecimal pesoLiquido;
    private BigDecimal pesoBruto;

    // Documentos ---------------------------------------------------------------------------------
    private boolean geradoPorDocs;
    /**
     * getEstado reports NOVO until a state is set, and stores that value in this field.
     */
    private DocUtil.Estado estado;
    private Optional<Pessoa> transportadora;
    private MovVeiculo movVeiculo;
    private MovEquipamento movEquipamento;
    /**
     * The list fields here are created empty on first get and handed out live, so adding to a
     * returned list changes this Doc directly.
     */
    private List<MovDoc> movdocs;
    private List<DocReferenciado> docsReferenciados; // Doc referenciados na nfe
    /**
     * Primitive flag, false unless set; this class only stores and returns it.
     */
    private boolean naoAtualizarFinanceiro;
    private List<Financeiro> financeiro;
    private List<Pagamento> pagamentos;
    private List<Caixa> caixa;
    private String xmlEnvio;            // xml enviado a receita na emissao
    private DocEvento docEvento;
    private Parametros params;
    private String indIEDest;
    /**
     * Same lazy Optional.empty() default as the party fields, applied by getEntrega.
     */
    private Optional<Entrega> entrega;
    /**
     * Kept as File references only; nothing here opens, reads or checks these files.
     */
    private List<File> anexosAdicionais;
    private String tipoOperacao; // saida presencial / saida internet / entrada externa

    // Getters ------------------------------------------------------------------------------------
    public Optional<Pessoa> getCliForn() {
        // Replaces a null field with Optional.empty() and keeps it, so callers can use isPresent
        // directly; passing null to the setter later brings back the same reset on the next read.
        if (cliForn == null) {
            cliForn = Optional.empty();
        }
        return cliForn;
    }

    public Long getIdCliForn() {
        // Returns 0 for an unset id and stores that 0, which toString then prints instead of null.
        if (idCliForn == null) {
            idCliForn = 0L;
        }
        return idCliForn;
    }

    public String getNomeCliForn() {
        // isBlank also catches empty and whitespace-only names, so a name of three spaces is shown
        // as the fixed label and the field is overwritten with it.
        if (StringUtils.isBlank(nomeCliForn)) {
            nomeCliForn = "Consumidor não identificado";
        }
        return nomeCliForn;
    }

    public BigDecimal getVlrProdutos() {
        // Every BigDecimal getter of this shape writes BigDecimal.ZERO back into the field, so
        // sums over a fresh Doc add zeros instead of failing on null.
        if (vlrProdutos == null) {
            vlrProdutos = BigDecimal.ZERO;
        }
        return vlrProdutos;
    }

    public BigDecimal getVlrServicos() {
        if (vlrServicos == null) {
            vlrServicos = BigDecimal.ZERO;
        }
        return vlrServicos;
    }

    public BigDecimal getVlrFrete() {
        if (vlrFrete == null) {
            vlrFrete = BigDecimal.ZERO;
        }
        return vlrFrete;
    }

    public BigDecimal getVlrTotal() {
        if (vlrTotal == null) {
            vlrTotal = BigDecimal.ZERO;
        }
        return vlrTotal;
    }

    public BigDecimal getVlrAcrescimos() {
        if (vlrAcrescimos == null) {
            vlrAcrescimos = BigDecimal.ZERO;
        }
        return vlrAcrescimos;
    }

    public BigDecimal getVlrDescontos() {
        if (vlrDescontos == null) {
            vlrDescontos = BigDecimal.ZERO;
        }
        return vlrDescontos;
    }

    public BigDecimal getVlrRecebido() {
        if (vlrRecebido == null) {
            vlrRecebido = BigDecimal.ZERO;
        }
        return vlrRecebido;
    }

    public BigDecimal getVlrTroco() {
        if (vlrTroco == null) {
            vlrTroco = BigDecimal.ZERO;
        }
        return vlrTroco;
    }

    public BigDecimal getVlrTotalTrib() {
        if (vlrTotalTrib == null) {
            vlrTotalTrib = BigDecimal.ZERO;
        }
        return vlrTotalTrib;
    }

    /**
     * Builds the chart point on today's date, not on dataEmissao, so documents from different days
     * land on the same axis position when their times round alike.
     */
    public LocalDateTime getChartHoraEmissao() {
        if (horaEmissao != null) {
            int hour = horaEmissao.getHour();
            int minute = horaEmissao.getMinute();

            // Arredonda para a hora cheia; exatamente 30 minutos é mantido
            if (minute > 30) {
                // Examples: 14:45 gives 15:00, 14:10 gives 14:00 and 14:30 stays 14:30; at hour 23
                // the hour is kept, so 23:50 gives 23:00, because advancing would ask LocalTime.of
                // for hour 24, which it rejects.
                hour = hour < 23 ? hour + 1 : hour;
                minute = 0;
            } else if (minute < 30) {
                minute = 0;
            }
            // Seconds are passed as 0, so 14:30:59 also yields 14:30.
            return LocalDate.now().atTime(LocalTime.of(hour, minute, 0));
        }
        return null;
    }

    /**
     * Same rounding as getChartHoraEmissao, returned as a bare time without any date attached.
     */
    public LocalTime getChartHoraEmissaoLocalTime() {
        if (horaEmissao != null) {
            int hour = horaEmissao.getHour();
            int minute = horaEmissao.getMinute();

            // Arredonda para a hora cheia; exatamente 30 minutos é mantido
            if (minute > 30) {
                hour = hour < 23 ? hour + 1 : hour;
                minute = 0;
            } else if (minute < 30) {
                minute = 0;
            }
            return LocalTime.of(hour, minute, 0);
        }
        return null;
    }

    public Optional<Pessoa> getVendedor() {
        if (vendedor == null) {
            vendedor = Optional.empty();
        }
        return vendedor;
    }

    public Long getIdVendedor() {
        if (idVendedor == null) {
            idVendedor = 0L;
        }
        return idVendedor;
    }

    public Long getIdFuncionario() {
        if (idFuncionario == null) {
            idFuncionario = 0L;
        }
        return idFuncionario;
    }

    public Long getIdTransportadora() {
        if (idTransportadora == null) {
            idTransportadora = 0L;
        }
        return idTransportadora;
    }

    public Optional<NatOper> getNatOper() {
        if (natOper == null) {
            natOper = Optional.empty();
        }
        return natOper;
    }

    public DocUtil.CondPag getCondPag() {
        // A missing payment condition reads as A_VISTA, and that value is stored, so later raw
        // reads and toString see it too.
        if (condPag == null) {
            condPag = DocUtil.CondPag.A_VISTA;
        }
        return condPag;
    }

    public Long getPlanoConta() {
        if (planoConta == null) {
            planoConta = 0L;
        }
        return planoConta;
    }

    public Long getCentroCusto() {
        if (centroCusto == null) {
            centroCusto = 0L;
        }
        return centroCusto;
    }

    public BigDecimal getvBCICMS() {
        if (vBCICMS == null) {
            vBCICMS = BigDecimal.ZERO;
        }
        return vBCICMS;
    }

    public BigDecimal getvICMS() {
        if (vICMS == null) {
            vICMS = BigDecimal.ZERO;
        }
        return vICMS;
    }

    public BigDecimal getvIPI() {
        if (vIPI == null) {
            vIPI = BigDecimal.ZERO;
        }
        return vIPI;
    }

    public BigDecimal getvIPIDevol() {
        if (vIPIDevol == null) {
            vIPIDevol = BigDecimal.ZERO;
        }
        return vIPIDevol;
    }

    public BigDecimal getvPIS() {
        if (vPIS == null) {
            vPIS = BigDecimal.ZERO;
        }
        return vPIS;
    }

    public BigDecimal getvCOFINS() {
        if (vCOFINS == null) {
            vCOFINS = BigDecimal.ZERO;
        }
        return vCOFINS;
    }

    public BigDecimal getvBCICMSST() {
        if (vBCICMSST == null) {
            vBCICMSST = BigDecimal.ZERO;
        }
        return vBCICMSST;
    }

    public BigDecimal getpICMSST() {
        if (pICMSST == null) {
            pICMSST = BigDecimal.ZERO;
        }
        return pICMSST;
    }

    public BigDecimal getvICMSST() {
        if (vICMSST == null) {
            vICMSST = BigDecimal.ZERO;
        }
        return vICMSST;
    }

    public String getEspecie() {
        // Any null, empty or whitespace value is replaced by the unit text UN and kept in the
        // field.
        if (especie == null || StringUtils.isBlank((especie))) {
            especie = "UN";
        }
        return especie;
    }

    public BigDecimal getVlrItens() {
        if (vlrItens == null) {
            vlrItens = BigDecimal.ZERO;
        }
        return vlrItens;
    }

    public BigDecimal getVlrLiquido() {
        if (vlrLiquido == null) {
            vlrLiquido = BigDecimal.ZERO;
        }
        return vlrLiquido;
    }

    public BigDecimal getDesconto() {
        if (desconto == null) {
            desconto = BigDecimal.ZERO;
        }
        return desconto;
    }

    public BigDecimal getTroco() {
        if (troco == null) {
            troco = BigDecimal.ZERO;
        }
        return troco;
    }

    public BigDecimal getPesoLiquido() {
        if (pesoLiquido == null) {
            pesoLiquido = BigDecimal.ZERO;
        }
        return pesoLiquido;
    }

    public BigDecimal getPesoBruto() {
        if (pesoBruto == null) {
            pesoBruto = BigDecimal.ZERO;
        }
        return pesoBruto;
    }

    public DocUtil.Estado getEstado() {
        // A Doc that was never given a state reads as NOVO.
        if (estado == null) {
            estado = DocUtil.Estado.NOVO;
        }
        return estado;
    }

    public Optional<Pessoa> getTransportadora() {
        if (transportadora == null) {
            transportadora = Optional.empty();
        }
        return transportadora;
    }

    public List<MovDoc> getMovdocs() {
        // The empty list is kept in the field, so items the caller adds to the returned list stay
        // with this Doc and appear in toString.
        if (movdocs == null) {
            movdocs = new ArrayList<>();
        }
        return movdocs;
    }

    public List<DocReferenciado> getDocsReferenciados() {
        if (docsReferenciados == null) {
            docsReferenciados = new ArrayList<>();
        }
        return docsReferenciados;
    }

    public List<Financeiro> getFinanceiro() {
        if (financeiro == null) {
            financeiro = new ArrayList<>();
        }
        return financeiro;
    }

    public List<Pagamento> getPagamentos() {
        if (pagamentos == null) {
            pagamentos = new ArrayList<>();
        }
        return pagamentos;
    }

    public List<Caixa> getCaixa() {
        if (caixa == null) {
            caixa = new ArrayList<>();
        }
        return caixa;
    }

    public List<File> getAnexosAdicionais() {
        if (anexosAdicionais == null) {
            anexosAdicionais = new ArrayList<>();
        }
        return anexosAdicionais;
    }

    public Optional<Entrega> getEntrega() {
        if (entrega == null) {
            entrega = Optional.empty();
        }
        return entrega;
    }

    public static Doc aggregate(final Doc inicial, final Doc entrada) {
        return inicial;
    }

    /**
     * Shortcut for getArquivoXml with the default file name built from the key.
     */
    public File getArquivoXml() {
        return getArquivoXml(null);
    }

    /**
     * Resolves where this document's XML lives: base folder from the current company, a year-month
     * subfolder from dataEmissao, then the file name. For an NFE with key K issued in month 7 of
     * year Y the result is base/Y-07/K-nfe.xml; any other tipoDoc uses the NFC-e base and
     * K-nfce.xml. A non-null nomeArquivo replaces only the last part.
     */
    public File getArquivoXml(String nomeArquivo) {
        // Any tipoDoc other than NFE, null included, selects the NFC-e folder of the company
        // returned by FrmPrincipal.getEmpresaAtual().
        File xmlBase = new File(
            (tipoDoc == DocUtil.TipoDoc.NFE)
                ? FrmPrincipal.getEmpresaAtual().getNfeCaminhoXml()
                : FrmPrincipal.getEmpresaAtual().getNfceCaminhoXml());

        // Without a key there is no file name to build, so folder creation is skipped and the base
        // folder itself is returned.
        if (StringUtils.isNotBlank(chave)) {
            // Side effect: a missing issue date is filled with today and kept in the Doc, so later
            // calls keep pointing to the same folder even after midnight.
            if (dataEmissao == null) {
                dataEmissao = LocalDate.now();
            }
            if (nomeArquivo == null) {
                nomeArquivo = chave + ((tipoDoc == DocUtil.TipoDoc.NFE) ? "-nfe.xml" : "-nfce.xml");
            }
            // %02d pads the month to two digits so folder names sort in calendar order, for
            // example month 3 gives 03.
            File pastaAnoMes = new File(xmlBase.getPath() + File.separator + dataEmissao.getYear() + "-" + String.format("%02d", dataEmissao.getMonthValue()));
            try {
                // Cria o diretório ano-mês caso ainda não exista
                if (!pastaAnoMes.exists()) {
                    // mkdirs can return false when the folder was created by someone else in the
                    // meantime, so existence is checked again before warning; the method continues
                    // and returns a path in every case.
                    boolean created = pastaAnoMes.mkdirs();
                    if (!created && !pastaAnoMes.exists()) {
                        if (log != null) {
                            log.warn("Não foi possível criar diretório {} (retorno mkdirs=false). Talvez caminho remoto inacessível.", pastaAnoMes.getAbsolutePath());
                        } else {
                            System.err.println("Não foi possível criar diretório " + pastaAnoMes.getAbsolutePath());
                        }
                    }
                }
            } catch (SecurityException se) {
                // A SecurityException from the folder checks is logged and swallowed, so
                // getArquivoXml does not fail at this step.
                if (log != null) {
                    log.warn("Permissão negada ao tentar criar diretório {}: {}", pastaAnoMes.getAbsolutePath(), se.getMessage());
                } else {
                    System.err.println("Permissão negada ao tentar criar diretório " + pastaAnoMes.getAbsolutePath() + ": " + se.getMessage());
                }
            }
            // The expected path is built whether or not the year-month folder exists at this
            // point.
            File xml = new File(pastaAnoMes.getPath() + File.separator + nomeArquivo);

            // Verifica se há um XML pendente a restaurar para o caminho esperado antes de retornar.
            try {
                // A non-null Path from ErpTempFileUtil.resolveExistingOrPending replaces the
                // expected file; a null result falls back to the expected path so callers can
                // still use getName or write there.
                Path resolved = ErpTempFileUtil.resolveExistingOrPending(xml);
                if (resolved == null) {
                    // não retornar null — retornar o caminho esperado (xml) para chamadas que esperam File.getName(), etc.
                    return xml;
                }
                return resolved.toFile();
            } catch (Exception e) {
                // Any exception from that lookup is logged and the expected path returned, so
                // every route through the key branch ends with a non-null File.
                if (log != null) {
                    log.warn("Erro ao verificar/restaurar arquivo pendente para {}: {}", xml.getAbsolutePath(), e.getMessage());
                } else {
                    System.err.println("Erro ao verificar/restaurar arquivo pendente para " + xml.getAbsolutePath() + " : " + e.getMessage());
                }
                // Retorna o caminho esperado mesmo em caso de erro
                return xml;
            }
        }

        // A new File built from the base path, returned whenever chave is blank.
        return new File(xmlBase.getPath());
    }
    

    /**
     * True for presenca codes 2, 3, 4 and 9 and false for all others, for example 1 gives false
     * and 9 gives true.
     */
    public boolean isPreencheIndIntermed() {
        return (presenca == 2 || presenca == 3 || presenca == 4 || presenca == 9);
    }

    /**
     * Copies the list-view fields into an ExportadorXmlDoc. tipoDoc and situacao must be set,
     * since tipoDoc.name() and situacao.getDescricao() are called on them; nomeCliForn and
     * vlrTotal are read raw, so an unset name stays null here instead of the getter's fallback
     * label.
     */
    public ExportadorXmlDoc toExportadorXmlDoc() {
        final ExportadorXmlDoc ex = new ExportadorXmlDoc();
        ex.setTipoDoc(tipoDoc);
        ex.setTipoNfe(tipoDoc.name());
        ex.setNumero(numero);
        ex.setSerie(serie);
        ex.setData(dataEmissao);
        ex.setDestinatario(nomeCliForn);
        ex.setChave(chave);
        ex.setSituacao(situacao.getDescricao());
        ex.setProtCan(protCan);
        ex.setValor(vlrTotal);
        return ex;
    }

    /**
     * Builds a new Doc with only client id, client name and total copied. The source's getters
     * run, so the copy gets 0, the fallback name or ZERO when the source lacked them, and the
     * source is filled with those defaults as well. All other fields of the copy start unset.
     */
    public static Doc clone(Doc original) {
        Doc clone = new Doc();
        clone.setIdCliForn(original.getIdCliForn());
        clone.setNomeCliForn(original.getNomeCliForn());
        clone.setVlrTotal(original.getVlrTotal());
        return clone;
    }

    /**
     * Goes through the getters, so an unset party becomes id 0 with the fallback name in the DTO.
     */
    public CliFornDTO toCliFornDTO() {
        return new CliFornDTO(this.getIdCliForn(), this.getNomeCliForn());
    }

    @Override
    public String toString() {
        // Reads fields directly, so output depends on call history: an idCliForn never read prints
        // null, while one read through getIdCliForn prints 0. Lists print through their own
        // toString, so documents with many items give long text.
        return "Doc{"
                + "id=" + id
                + ", idEmpresa=" + idEmpresa
                + ", tipoDoc=" + tipoDoc
                + ", numero=" + numero
                + ", serie=" + serie
                + ", lote=" + lote
                + ", cliForn=" + cliForn
                + ", idCliForn=" + idCliForn
                + ", nomeCliForn=" + nomeCliForn
                + ", cpfCnpjCliForn=" + cpfCnpjCliForn
                + ", situacao=" + situacao
                + ", vlrProdutos=" + vlrProdutos
                + ", vlrServicos=" + vlrServicos
                + ", vlrFrete=" + vlrFrete
                + ", vlrTotal=" + vlrTotal
                + ", vlrAcrescimos=" + vlrAcrescimos
                + ", vlrDescontos=" + vlrDescontos
                + ", vlrRecebido=" + vlrRecebido
                + ", vlrTroco=" + vlrTroco
                + ", vlrTotalTrib=" + vlrTotalTrib
                + ", usuario=" + usuario
                + ", registro=" + registro
                + ", dataEmissao=" + dataEmissao
                + ", horaEmissao=" + horaEmissao
                + ", dataSaida=" + dataSaida
                + ", horaSaida=" + horaSaida
                + ", dataEntrada=" + dataEntrada
                + ", status=" + status
                + ", vendedor=" + vendedor
                + ", idVendedor=" + idVendedor
                + ", nomeVendedor=" + nomeVendedor
                + ", funcionario=" + funcionario
                + ", idFuncionario=" + idFuncionario
                + ", nomeFuncionario=" + nomeFuncionario
                + ", idTransportadora=" + idTransportadora
                + ", natOper=" + natOper
                + ", condPag=" + condPag
                + ", tipo=" + tipo
                + ", destino=" + destino
                + ", frete=" + frete
                + ", consumidor=" + consumidor
                + ", planoConta=" + planoConta
                + ", centroCusto=" + centroCusto
                + ", presenca=" + presenca
                + ", indIntermed=" + indIntermed
                + ", InfIntermedCNPJ=" + InfIntermedCNPJ
                + ", InfIntermedIdCadIntTran=" + InfIntermedIdCadIntTran
                + ", finalidade=" + finalidade
                + ", finalidadeNfe=" + finalidadeNfe
                + ", chave=" + chave
                + ", protocolo=" + protocolo
                + ", protCan=" + protCan
                + ", dataCan=" + dataCan
                + ", docOrigemNumero=" + docOrigemNumero
                + ", docOrigemTipo=" + docOrigemTipo
                + ", docOrigemSerie=" + docOrigemSerie
                + ", veiculoKm=" + veiculoKm
                + ", veiculoCombustivel=" + veiculoCombustivel
                + ", veiculoCor=" + veiculoCor
                + ", veiculoAnoMod=" + veiculoAnoMod
                + ", veiculoAnoFab=" + veiculoAnoFab
                + ", veiculoAno=" + veiculoAno
                + ", veiculoModelo=" + veiculoModelo
                + ", veiculoMarca=" + veiculoMarca
                + ", veiculoPlaca=" + veiculoPlaca
                + ", observacao1=" + observacao1
                + ", observacao2=" + observacao2
                + ", vBCICMS=" + vBCICMS
                + ", vICMS=" + vICMS
                + ", vIPI=" + vIPI
                + ", vPIS=" + vPIS
                + ", vCOFINS=" + vCOFINS
                + ", vBCICMSST=" + vBCICMSST
                + ", pICMSST=" + pICMSST
                + ", vICMSST=" + vICMSST
                + ", volumes=" + volumes
                + ", especie=" + especie
                + ", vlrItens=" + vlrItens
                + ", vlrLiquido=" + vlrLiquido
                + ", desconto=" + desconto
                + ", troco=" + troco
                + ", pesoLiquido=" + pesoLiquido
                + ", pesoBruto=" + pesoBruto
                + ", geradoPorDocs=" + geradoPorDocs
                + ", estado=" + estado
                + ", transportadora=" + transportadora
                + ", movVeiculo=" + movVeiculo
                + ", movEquipamento=" + movEquipamento
                + ", movdocs=" + movdocs
                + ", docsReferenciados=" + docsReferenciados
                + ", financeiro=" + financeiro
                + ", pagamentos=" + pagamentos
                + ", caixa=" + caixa
                + ", docEvento=" + docEvento
                + ", params=" + params
                + ", indIEDest=" + indIEDest
                + ", anexosAdicionais=" + anexosAdicionais
                + '}';
    }

    // Setters ------------------------------------------------------------------------------------
    public void setId(final Long id) {
        this.id = id;
    }

    public void setIdEmpresa(final Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    /**
     * Drives the XML folder and file suffix in getArquivoXml and must be non-null before
     * toExportadorXmlDoc is called.
     */
    public void setTipoDoc(final DocUtil.TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setSerie(final String serie) {
        this.serie = serie;
    }

    public void setLote(final int lote) {
        this.lote = lote;
    }

    /**
     * Storing null here is allowed; getCliForn turns it back into Optional.empty() on the next
     * read.
     */
    public void setCliForn(final Optional<Pessoa> cliForn) {
        this.cliForn = cliForn;
    }

    public void setIdCliForn(final Long idCliForn) {
        this.idCliForn = idCliForn;
    }

    /**
     * A blank name is kept as given until getNomeCliForn replaces it with the fallback label.
     */
    public void setNomeCliForn(final String nomeCliForn) {
        this.nomeCliForn = nomeCliForn;
    }

    public void setCpfCnpjCliForn(final String cpfCnpjCliForn) {
        this.cpfCnpjCliForn = cpfCnpjCliForn;
    }

    /**
     * Needed before toExportadorXmlDoc, which reads the description of this value.
     */
    public void setSituacao(final DocUtil.Situacao situacao) {
        this.situacao = situacao;
    }

    public void setVlrProdutos(final BigDecimal vlrProdutos) {
        this.vlrProdutos = vlrProdutos;
    }

    public void setVlrServicos(final BigDecimal vlrServicos) {
        this.vlrServicos = vlrServicos;
    }

    public void setVlrFrete(final BigDecimal vlrFrete) {
        this.vlrFrete = vlrFrete;
    }

    public void setVlrTotal(final BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public void setVlrAcrescimos(final BigDecimal vlrAcrescimos) {
        this.vlrAcrescimos = vlrAcrescimos;
    }

    public void setVlrDescontos(final BigDecimal vlrDescontos) {
        this.vlrDescontos = vlrDescontos;
    }

    public void setVlrRecebido(final BigDecimal vlrRecebido) {
        this.vlrRecebido = vlrRecebido;
    }

    public void setVlrTroco(final BigDecimal vlrTroco) {
        this.vlrTroco = vlrTroco;
    }

    public void setVlrTotalTrib(final BigDecimal vlrTotalTrib) {
        this.vlrTotalTrib = vlrTotalTrib;
    }

    public void setUsuario(final Usuario usuario) {
        this.usuario = usuario;
    }

    public void setRegistro(final LocalDateTime registro) {
        this.registro = registro;
    }

    public void setDataContingencia(final LocalDate dataContingencia) {
        this.dataContingencia = dataContingencia;
    }

    /**
     * Changing the date after a path was built moves later getArquivoXml results into another
     * year-month folder.
     */
    public void setDataEmissao(final LocalDate dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    /**
     * Minutes beyond the rounding step and all seconds stored here are dropped by the chart
     * helpers.
     */
    public void setHoraEmissao(final LocalTime horaEmissao) {
        this.horaEmissao = horaEmissao;
    }

    public void setDataSaida(final LocalDate dataSaida) {
        this.dataSaida = dataSaida;
    }

    public void setHoraSaida(final LocalTime horaSaida) {
        this.horaSaida = horaSaida;
    }

    public void setDataEntrada(final LocalDate dataEntrada) {
        this.dataEntrada = dataEntrada;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setVendedor(final Optional<Pessoa> vendedor) {
        this.vendedor = vendedor;
    }

    public void setIdVendedor(final Long idVendedor) {
        this.idVendedor = idVendedor;
    }

    public void setNomeVendedor(final String nomeVendedor) {
        this.nomeVendedor = nomeVendedor;
    }

    /**
     * getFuncionario gives back exactly what is stored here, null included.
     */
    public void setFuncionario(final Optional<Pessoa> funcionario) {
        this.funcionario = funcionario;
    }

    public void setIdFuncionario(final Long idFuncionario) {
        this.idFuncionario = idFuncionario;
    }

    public void setNomeFuncionario(final String nomeFuncionario) {
        this.nomeFuncionario = nomeFuncionario;
    }

    public void setIdTransportadora(final Long idTransportadora) {
        this.idTransportadora = idTransportadora;
    }

    public void setNatOper(final Optional<NatOper> natOper) {
        this.natOper = natOper;
    }

    public void setCondPag(final DocUtil.CondPag condPag) {
        this.condPag = condPag;
    }

    public void setTipo(final DocUtil.Tipo tipo) {
        this.tipo = tipo;
    }

    public void setDestino(final int destino) {
        this.destino = destino;
    }

    public void setFrete(final int frete) {
        this.frete = frete;
    }

    public void setConsumidor(final int consumidor) {
        this.consumidor = consumidor;
    }

    public void setPlanoConta(final Long planoConta) {
        this.planoConta = planoConta;
    }

    public void setCentroCusto(final Long centroCusto) {
        this.centroCusto = centroCusto;
    }

    /**
     * Codes 2, 3, 4 and 9 make isPreencheIndIntermed return true.
     */
    public void setPresenca(final int presenca) {
        this.presenca = presenca;
    }

    public void setIndIntermed(final int indIntermed) {
        this.indIntermed = indIntermed;
    }

    public void setInfIntermedCNPJ(final String InfIntermedCNPJ) {
        this.InfIntermedCNPJ = InfIntermedCNPJ;
    }

    public void setInfIntermedIdCadIntTran(final String InfIntermedIdCadIntTran) {
        this.InfIntermedIdCadIntTran = InfIntermedIdCadIntTran;
    }

    public void setFinalidade(final int finalidade) {
        this.finalidade = finalidade;
    }

    public void setFinalidadeNfe(final String finalidadeNfe) {
        this.finalidadeNfe = finalidadeNfe;
    }

    /**
     * Null, empty and whitespace-only keys all count as blank in getArquivoXml.
     */
    public void setChave(final String chave) {
        this.chave = chave;
    }

    public void setProtocolo(final String protocolo) {
        this.protocolo = protocolo;
    }

    public void setProtCan(final String protCan) {
        this.protCan = protCan;
    }

    public void setDataCan(final LocalDateTime dataCan) {
        this.dataCan = dataCan;
    }

    public void setDocOrigemNumero(final int docOrigemNumero) {
        this.docOrigemNumero = docOrigemNumero;
    }

    public void setDocOrigemTipo(final int docOrigemTipo) {
        this.docOrigemTipo = docOrigemTipo;
    }

    public void setDocOrigemSerie(final String docOrigemSerie) {
        this.docOrigemSerie = docOrigemSerie;
    }

    public void setVeiculoKm(final String veiculoKm) {
        this.veiculoKm = veiculoKm;
    }

    public void setVeiculoCombustivel(final String veiculoCombustivel) {
        this.veiculoCombustivel = veiculoCombustivel;
    }

    public void setVeiculoCor(final String veiculoCor) {
        this.veiculoCor = veiculoCor;
    }

    public void setVeiculoAnoMod(final String veiculoAnoMod) {
        this.veiculoAnoMod = veiculoAnoMod;
    }

    public void setVeiculoAnoFab(final String veiculoAnoFab) {
        this.veiculoAnoFab = veiculoAnoFab;
    }

    public void setVeiculoAno(final String veiculoAno) {
        this.veiculoAno = veiculoAno;
    }

    public void setVeiculoModelo(final String veiculoModelo) {
        this.veiculoModelo = veiculoModelo;
    }

    public void setVeiculoMarca(final String veiculoMarca) {
        this.veiculoMarca = veiculoMarca;
    }

    public void setVeiculoPlaca(final String veiculoPlaca) {
        this.veiculoPlaca = veiculoPlaca;
    }

    public void setVeiculoCilindrada(final String veiculoCilindrada) {
        this.veiculoCilindrada = veiculoCilindrada;
    }

    public void setEquipamentoMarca(final String equipamentoMarca) {
        this.equipamentoMarca = equipamentoMarca;
    }

    public void setEquipamentoModelo(final String equipamentoModelo) {
        this.equipamentoModelo = equipamentoModelo;
    }

    public void setEquipamentoDefeitoInformado(final String equipamentoDefeitoInformado) {
        this.equipamentoDefeitoInformado = equipamentoDefeitoInformado;
    }

    public void setEquipamentoDefeitoConstatado(final String equipamentoDefeitoConstatado) {
        this.equipamentoDefeitoConstatado = equipamentoDefeitoConstatado;
    }

    public void setObservacao1(final String observacao1) {
        this.observacao1 = observacao1;
    }

    public void setObservacao2(final String observacao2) {
        this.observacao2 = observacao2;
    }

    public void setVBCICMS(final BigDecimal vBCICMS) {
        this.vBCICMS = vBCICMS;
    }

    public void setVICMS(final BigDecimal vICMS) {
        this.vICMS = vICMS;
    }

    public void setVIPI(final BigDecimal vIPI) {
        this.vIPI = vIPI;
    }

    public void setVIPIDevol(final BigDecimal vIPIDevol) {
        this.vIPIDevol = vIPIDevol;
    }

    public void setVPIS(final BigDecimal vPIS) {
        this.vPIS = vPIS;
    }

    public void setVCOFINS(final BigDecimal vCOFINS) {
        this.vCOFINS = vCOFINS;
    }

    public void setVBCICMSST(final BigDecimal vBCICMSST) {
        this.vBCICMSST = vBCICMSST;
    }

    public void setPICMSST(final BigDecimal pICMSST) {
        this.pICMSST = pICMSST;
    }

    public void setVICMSST(final BigDecimal vICMSST) {
        this.vICMSST = vICMSST;
    }

    public void setVolumes(final int volumes) {
        this.volumes = volumes;
    }

    /**
     * A blank value is stored as given and becomes UN on the next getEspecie call.
     */
    public void setEspecie(final String especie) {
        this.especie = especie;
    }

    public void setVlrItens(final BigDecimal vlrItens) {
        this.vlrItens = vlrItens;
    }

    public void setVlrLiquido(final BigDecimal vlrLiquido) {
        this.vlrLiquido = vlrLiquido;
    }

    public void setDesconto(final BigDecimal desconto) {
        this.desconto = desconto;
    }

    public void setTroco(final BigDecimal troco) {
        this.troco = troco;
    }

    public void setPesoLiquido(final BigDecimal pesoLiquido) {
        this.pesoLiquido = pesoLiquido;
    }

    public void setPesoBruto(final BigDecimal pesoBruto) {
        this.pesoBruto = pesoBruto;
    }

    public void setGeradoPorDocs(final boolean geradoPorDocs) {
        this.geradoPorDocs = geradoPorDocs;
    }

    public void setEstado(final DocUtil.Estado estado) {
        this.estado = estado;
    }

    public void setTransportadora(final Optional<Pessoa> transportadora) {
        this.transportadora = transportadora;
    }

    public void setMovVeiculo(final MovVeiculo movVeiculo) {
        this.movVeiculo = movVeiculo;
    }

    public void setMovEquipamento(final MovEquipamento movEquipamento) {
        this.movEquipamento = movEquipamento;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes made through the caller's
     * reference show up in this Doc.
     */
    public void setMovdocs(final List<MovDoc> movdocs) {
        this.movdocs = movdocs;
    }

    public void setDocsReferenciados(final List<DocReferenciado> docsReferenciados) {
        this.docsReferenciados = docsReferenciados;
    }

    public void setNaoAtualizarFinanceiro(final boolean naoAtualizarFinanceiro) {
        this.naoAtualizarFinanceiro = naoAtualizarFinanceiro;
    }

    public void setFinanceiro(final List<Financeiro> financeiro) {
        this.financeiro = financeiro;
    }

    public void setPagamentos(final List<Pagamento> pagamentos) {
        this.pagamentos = pagamentos;
    }

    public void setCaixa(final List<Caixa> caixa) {
        this.caixa = caixa;
    }

    public void setXmlEnvio(final String xmlEnvio) {
        this.xmlEnvio = xmlEnvio;
    }

    public void setDocEvento(final DocEvento docEvento) {
        this.docEvento = docEvento;
    }

    public void setParams(final Parametros params) {
        this.params = params;
    }

    public void setIndIEDest(final String indIEDest) {
        this.indIEDest = indIEDest;
    }

    public void setEntrega(final Optional<Entrega> entrega) {
        this.entrega = entrega;
    }

    public void setAnexosAdicionais(final List<File> anexosAdicionais) {
        this.anexosAdicionais = anexosAdicionais;
    }

    public void setTipoOperacao(final String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public Long getId() {
        return id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public DocUtil.TipoDoc getTipoDoc() {
        return tipoDoc;
    }

    public int getNumero() {
        return numero;
    }

    public String getSerie() {
        return serie;
    }

    public int getLote() {
        return lote;
    }

    public String getCpfCnpjCliForn() {
        return cpfCnpjCliForn;
    }

    public DocUtil.Situacao getSituacao() {
        return situacao;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public LocalDateTime getRegistro() {
        return registro;
    }

    public LocalDate getDataContingencia() {
        return dataContingencia;
    }

    /**
     * May hold a date written by getArquivoXml rather than by a caller.
     */
    public LocalDate getDataEmissao() {
        return dataEmissao;
    }

    public LocalTime getHoraEmissao() {
        return horaEmissao;
    }

    public LocalDate getDataSaida() {
        return dataSaida;
    }

    public LocalTime getHoraSaida() {
        return horaSaida;
    }

    public LocalDate getDataEntrada() {
        return dataEntrada;
    }

    public int getStatus() {
        return status;
    }

    public String getNomeVendedor() {
        return nomeVendedor;
    }

    /**
     * No default is applied here, unlike getVendedor; check for null before calling Optional
     * methods on the result.
     */
    public Optional<Pessoa> getFuncionario() {
        return funcionario;
    }

    public String getNomeFuncionario() {
        return nomeFuncionario;
    }

    public DocUtil.Tipo getTipo() {
        return tipo;
    }

    public int getDestino() {
        return destino;
    }

    public int getFrete() {
        return frete;
    }

    public int getConsumidor() {
        return consumidor;
    }

    public int getPresenca() {
        return presenca;
    }

    public int getIndIntermed() {
        return indIntermed;
    }

    public String getInfIntermedCNPJ() {
        return InfIntermedCNPJ;
    }

    public String getInfIntermedIdCadIntTran() {
        return InfIntermedIdCadIntTran;
    }

    public int getFinalidade() {
        return finalidade;
    }

    public String getFinalidadeNfe() {
        return finalidadeNfe;
    }

    /**
     * Returned as stored; getArquivoXml treats null, empty and whitespace-only keys the same way.
     */
    public String getChave() {
        return chave;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public String getProtCan() {
        return protCan;
    }

    public LocalDateTime getDataCan() {
        return dataCan;
    }

    public int getDocOrigemNumero() {
        return docOrigemNumero;
    }

    public int getDocOrigemTipo() {
        return docOrigemTipo;
    }

    public String getDocOrigemSerie() {
        return docOrigemSerie;
    }

    public String getVeiculoKm() {
        return veiculoKm;
    }

    public String getVeiculoCombustivel() {
        return veiculoCombustivel;
    }

    public String getVeiculoCor() {
        return veiculoCor;
    }

    public String getVeiculoAnoMod() {
        return veiculoAnoMod;
    }

    public String getVeiculoAnoFab() {
        return veiculoAnoFab;
    }

    public String getVeiculoAno() {
        return veiculoAno;
    }

    public String getVeiculoModelo() {
        return veiculoModelo;
    }

    public String getVeiculoMarca() {
        return veiculoMarca;
    }

    public String getVeiculoPlaca() {
        return veiculoPlaca;
    }

    public String getVeiculoCilindrada() {
        return veiculoCilindrada;
    }

    public String getEquipamentoMarca() {
        return equipamentoMarca;
    }

    public String getEquipamentoModelo() {
        return equipamentoModelo;
    }

    public String getEquipamentoDefeitoInformado() {
        return equipamentoDefeitoInformado;
    }

    public String getEquipamentoDefeitoConstatado() {
        return equipamentoDefeitoConstatado;
    }

    public String getObservacao1() {
        return observacao1;
    }

    public String getObservacao2() {
        return observacao2;
    }

    public int getVolumes() {
        return volumes;
    }

    public boolean isGeradoPorDocs() {
        return geradoPorDocs;
    }

    public MovVeiculo getMovVeiculo() {
        return movVeiculo;
    }

    public MovEquipamento getMovEquipamento() {
        return movEquipamento;
    }

    public boolean isNaoAtualizarFinanceiro() {
        return naoAtualizarFinanceiro;
    }

    public String getXmlEnvio() {
        return xmlEnvio;
    }

    public DocEvento getDocEvento() {
        return docEvento;
    }

    public Parametros getParams() {
        return params;
    }

    public String getIndIEDest() {
        return indIEDest;
    }

    public String getTipoOperacao() {
        return tipoOperacao;
    }

}
