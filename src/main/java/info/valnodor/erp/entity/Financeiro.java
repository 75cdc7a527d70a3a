/*
 * Holds one financial record as a mutable bean and turns it into a barcode image and two report
 * objects. The record covers number, series, instalment, dates, amounts, the linked party, bank
 * and boleto settings, and payments. Many getters replace a null field with a default when read,
 * and most of them store that default in the field. toString, toGerencial and most of
 * toRelatorioDTO read the fields directly, while the copy constructor goes through the getters. So
 * whether a value shows as null or as its default depends on which path reads it and on which
 * getters ran before. getCodigoDeBarras rebuilds digitableBarcodeLine into 44 digits and draws
 * them as a Code 128C image.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.dto.financeiro.RelatorioFinanceiroDTO;
import info.valnodor.erp.dto.relatorio.Gerencial;
import info.valnodor.erp.entity.formatter.BancoOptionalFormatter;
import info.valnodor.erp.entity.formatter.CodigoId2Formatter;
import info.valnodor.erp.entity.formatter.CodigoId8Formatter;
import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil.TipoDoc;
import info.valnodor.erp.util.enums.FinanceiroUtil.Situacao;
import info.valnodor.erp.util.enums.FinanceiroUtil.Tipo;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.ImageIcon;

import net.sourceforge.barbecue.Barcode;
import net.sourceforge.barbecue.BarcodeFactory;
import net.sourceforge.barbecue.BarcodeImageHandler;

import org.apache.commons.lang3.StringUtils;

/**
 * Several links are kept twice, as an Optional to the related object and as a bare id, sometimes
 * with a name too (cliForn with idCliForn and nomeCliForn, banco with idBanco, vendedor with idVen
 * and nomeVen). No setter keeps the two sides in step, so callers must set each side they rely on.
 */
public class Financeiro {

    /**
     * Selection flag kept apart from the record data. The copy constructor does not copy it, so a
     * copy always starts unselected, but toString still prints it.
     */
    private boolean selecionar;
    private Long id;
    private Long idEmpresa;
    /**
     * Null until set. getTipoDoc fills it with TipoDoc.AE on first read, while toString and
     * toRelatorioDTO read the field as it stands.
     */
    private TipoDoc tipoDoc;
    @Resolvable(colName = "Número", formatter = CodigoId8Formatter.class)
    private int numero;
    @Resolvable(colName = "Série")
    private String serie;
    @Resolvable(colName = "Parcela", formatter = CodigoId2Formatter.class)
    private int parcela;
    private Usuario usuario;
    private LocalDate dtCadastro;
    private LocalDate dtAtualizacao;
    @Resolvable(colName = "Emissão", formatter = LocalDateFormatter.class)
    private LocalDate dataEmissao;
    @Resolvable(colName = "Vencimento", formatter = LocalDateFormatter.class)
    private LocalDate dataVencimento;
    @Resolvable(colName = "Pagamento", formatter = LocalDateFormatter.class)
    private LocalDate dataPagamento;
    private Tipo tipo;
    private Situacao situacao;
    /**
     * Left null until set. getCliForn turns null into an empty Optional on every call without
     * storing it, so this field can stay null indefinitely.
     */
    private Optional<Pessoa> cliForn;
    /**
     * Formatter given without a column title, unlike the other annotated fields.
     */
    @Resolvable(formatter = CodigoIdFormatter.class)
    private Long idCliForn;
    private String nomeCliForn;
    @Resolvable(colName = "Valor Título", formatter = MoedaFormatter.class)
    private BigDecimal vlrTitulo;
    /**
     * These amounts are stored values only. No method here derives vlrSaldo or vlrTotal from the
     * title, surcharge, discount, paid, interest or fine amounts, so callers must keep them
     * consistent.
     */
    private BigDecimal vlrAcrescimo;
    private BigDecimal vlrDesconto;
    private BigDecimal vlrPago;
    @Resolvable(colName = "Valor Saldo", formatter = MoedaFormatter.class)
    private BigDecimal vlrSaldo;
    private BigDecimal vlrTotal;
    private BigDecimal juros;
    private BigDecimal multa;
    /**
     * The annotated value is the Optional itself, so BancoOptionalFormatter receives an
     * Optional<Banco>, not a Banco.
     */
    @Resolvable(colName = "Banco", formatter = BancoOptionalFormatter.class)
    private Optional<Banco> banco;
    private Long idBanco;
    /**
     * Rates are kept apart from the juros and multa amounts, and no method in this class applies
     * them.
     */
    private BigDecimal perJuros;
    private BigDecimal perMulta;
    private int remessaNumero;
    private LocalDate remessaGerada;
    private String observacaoBoleto;
    private boolean protestar;
    private int protestarDias; // Número de dias para o protesto
    private boolean negativacaoAutomatica; // Indica se a negativação será feita automaticamente
    private String locaisDePagamento;
    private String linhaDigitavel;
    private String codigoBarras;
    private String especieTitulo;
    private Optional<PlanoConta> planoConta;
    private Long idPlanoConta;
    private Optional<CentroCusto> centroCusto;
    private Long idCentroCusto;
    private Optional<FormaPagamento> formaPagamento;
    private Long idFormaPag;
    private String nomeFormaPag;
    private Optional<Pessoa> vendedor;
    private Long idVen;
    private String nomeVen;
    private String barras;
    private String nossoNumero;
    /**
     * The only source read by getCodigoDeBarras. linhaDigitavel, codigoBarras and barras are
     * stored and returned as given and never feed the image.
     */
    private String digitableBarcodeLine;
    private String observacao;
    /**
     * pagFin holds a single payment and pagamentos a list. Nothing in this class links the two or
     * keeps them in step.
     */
    private PagFin pagFin;
    private List<PagFin> pagamentos;

    /**
     * Leaves object fields null, numbers zero and flags false. The defaulting getters fill some of
     * them in on first read.
     */
    public Financeiro() {
    }

    /**
     * Copies through the getters, so defaults appear in the copy: a null tipoDoc arrives as
     * TipoDoc.AE, null amounts and rates as BigDecimal.ZERO, and null Optionals as empty.
     * References are shared, not cloned. getPagamentos hands over the source's own list, creating
     * and storing it in the source first if it was null, so adding a payment through one object
     * also shows in the other.
     */
    public Financeiro(Financeiro copyFinanceiro) {
        this.id = copyFinanceiro.getId();
        this.idEmpresa = copyFinanceiro.getIdEmpresa();
        this.tipoDoc = copyFinanceiro.getTipoDoc();
        this.numero = copyFinanceiro.getNumero();
        this.serie = copyFinanceiro.getSerie();
        this.parcela = copyFinanceiro.getParcela();
        this.usuario = copyFinanceiro.getUsuario();
        this.dtCadastro = copyFinanceiro.getDtCadastro();
        this.dtAtualizacao = copyFinanceiro.getDtAtualizacao();
        this.dataEmissao = copyFinanceiro.getDataEmissao();
        this.dataVencimento = copyFinanceiro.getDataVencimento();
        this.dataPagamento = copyFinanceiro.getDataPagamento();
        this.tipo = copyFinanceiro.getTipo();
        this.situacao = copyFinanceiro.getSituacao();
        this.cliForn = copyFinanceiro.getCliForn();
        this.idCliForn = copyFinanceiro.getIdCliForn();
        this.nomeCliForn = copyFinanceiro.getNomeCliForn();
        this.vlrTitulo = copyFinanceiro.getVlrTitulo();
        this.vlrAcrescimo = copyFinanceiro.getVlrAcrescimo();
        this.vlrDesconto = copyFinanceiro.getVlrDesconto();
        this.vlrPago = copyFinanceiro.getVlrPago();
        this.vlrSaldo = copyFinanceiro.getVlrSaldo();
        this.vlrTotal = copyFinanceiro.getVlrTotal();
        this.juros = copyFinanceiro.getJuros();
        this.multa = copyFinanceiro.getMulta();
        this.planoConta = copyFinanceiro.getPlanoConta();
        this.idPlanoConta = copyFinanceiro.getIdPlanoConta();
        this.centroCusto = copyFinanceiro.getCentroCusto();
        this.idCentroCusto = copyFinanceiro.getIdCentroCusto();
        this.formaPagamento = copyFinanceiro.getFormaPagamento();
        this.idFormaPag = copyFinanceiro.getIdFormaPag();
        this.nomeFormaPag = copyFinanceiro.getNomeFormaPag();
        this.vendedor = copyFinanceiro.getVendedor();
        this.idVen = copyFinanceiro.getIdVen();
        this.nomeVen = copyFinanceiro.getNomeVen();
        this.barras = copyFinanceiro.getBarras();
        this.nossoNumero = copyFinanceiro.getNossoNumero();
        this.digitableBarcodeLine = copyFinanceiro.getDigitableBarcodeLine();
        this.observacao = copyFinanceiro.getObservacao();
        this.pagFin = copyFinanceiro.getPagFin();
        this.pagamentos = copyFinanceiro.getPagamentos();
        this.banco = copyFinanceiro.getBanco();
        this.idBanco = copyFinanceiro.getIdBanco();
        this.perJuros = copyFinanceiro.getPerJuros();
        this.perMulta = copyFinanceiro.getPerMulta();
        this.remessaNumero = copyFinanceiro.getRemessaNumero();
        this.remessaGerada = copyFinanceiro.getRemessaGerada();
        this.observacaoBoleto = copyFinanceiro.getObservacaoBoleto();
        this.protestar = copyFinanceiro.isProtestar();
        this.protestarDias = copyFinanceiro.getProtestarDias();
        this.negativacaoAutomatica = copyFinanceiro.isNegativacaoAutomatica();
        this.locaisDePagamento = copyFinanceiro.getLocaisDePagamento();
        this.codigoBarras = copyFinanceiro.getCodigoBarras();
        this.linhaDigitavel = copyFinanceiro.getLinhaDigitavel();
        this.especieTitulo = copyFinanceiro.getEspecieTitulo();
    }

    public boolean isSelecionar() {
        return selecionar;
    }

    public void setSelecionar(boolean selecionar) {
        this.selecionar = selecionar;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Long idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    /**
     * Stores TipoDoc.AE when the field is null, so after one call toString and the copy
     * constructor see AE. toRelatorioDTO reads the field directly and passes null if this getter
     * never ran.
     */
    public TipoDoc getTipoDoc() {
        if (tipoDoc == null) {
            tipoDoc = TipoDoc.AE;
        }
        return tipoDoc;
    }

    public void setTipoDoc(TipoDoc tipoDoc) {
        this.tipoDoc = tipoDoc;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(int numero) {
        this.numero = numero;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public int getParcela() {
        return parcela;
    }

    public void setParcela(int parcela) {
        this.parcela = parcela;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public LocalDate getDtCadastro() {
        return dtCadastro;
    }

    public void setDtCadastro(LocalDate dtCadastro) {
        this.dtCadastro = dtCadastro;
    }

    public LocalDate getDtAtualizacao() {
        return dtAtualizacao;
    }

    public void setDtAtualizacao(LocalDate dtAtualizacao) {
        this.dtAtualizacao = dtAtualizacao;
    }

    public LocalDate getDataEmissao() {
        return dataEmissao;
    }

    public void setDataEmissao(LocalDate dataEmissao) {
        this.dataEmissao = dataEmissao;
    }

    public LocalDate getDataVencimento() {
        return dataVencimento;
    }

    public void setDataVencimento(LocalDate dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public LocalDate getDataPagamento() {
        return dataPagamento;
    }

    public void setDataPagamento(LocalDate dataPagamento) {
        this.dataPagamento = dataPagamento;
    }

    public Tipo getTipo() {
        return tipo;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
    }

    public Situacao getSituacao() {
        return situacao;
    }

    public void setSituacao(Situacao situacao) {
        this.situacao = situacao;
    }

    /**
     * Returns an empty Optional for a null field without storing it, so toString keeps printing
     * null. Optional.ofNullable(null) is the same as Optional.empty().
     */
    public Optional<Pessoa> getVendedor() {
        if (vendedor == null) {
           return Optional.ofNullable(null);
        }
        return vendedor;
    }

    public void setVendedor(Optional<Pessoa> vendedor) {
        this.vendedor = vendedor;
    }

    /**
     * Same as getVendedor: null becomes an empty Optional on each call and the field itself stays
     * null. toRelatorioDTO depends on this to read the phones without a null check.
     */
    public Optional<Pessoa> getCliForn() {
        if (cliForn == null) {
            return Optional.ofNullable(null);
        }
        return cliForn;
    }

    public void setCliForn(Optional<Pessoa> cliForn) {
        this.cliForn = cliForn;
    }

    public Long getIdCliForn() {
        return idCliForn;
    }

    public void setIdCliForn(Long idCliForn) {
        this.idCliForn = idCliForn;
    }

    public String getNomeCliForn() {
        return nomeCliForn;
    }

    public void setNomeCliForn(String nomeCliForn) {
        this.nomeCliForn = nomeCliForn;
    }

    /**
     * Like every amount and rate getter here, this stores BigDecimal.ZERO into a null field. After
     * one call, toString, toGerencial and toRelatorioDTO, which read fields directly, see 0
     * instead of null.
     */
    public BigDecimal getVlrTitulo() {
        if (vlrTitulo == null) {
            vlrTitulo = BigDecimal.ZERO;
        }
        return vlrTitulo;
    }

    /**
     * Accepts null. The next call to getVlrTitulo then turns it back into zero and stores it.
     */
    public void setVlrTitulo(BigDecimal vlrTitulo) {
        this.vlrTitulo = vlrTitulo;
    }

    public BigDecimal getVlrAcrescimo() {
        if (vlrAcrescimo == null) {
            vlrAcrescimo = BigDecimal.ZERO;
        }
        return vlrAcrescimo;
    }

    public void setVlrAcrescimo(BigDecimal vlrAcrescimo) {
        this.vlrAcrescimo = vlrAcrescimo;
    }

    public BigDecimal getVlrDesconto() {
        if (vlrDesconto == null) {
            vlrDesconto = BigDecimal.ZERO;
        }
        return vlrDesconto;
    }

    public void setVlrDesconto(BigDecimal vlrDesconto) {
        this.vlrDesconto = vlrDesconto;
    }

    public BigDecimal getVlrPago() {
        if (vlrPago == null) {
            vlrPago = BigDecimal.ZERO;
        }
        return vlrPago;
    }

    public void setVlrPago(BigDecimal vlrPago) {
        this.vlrPago = vlrPago;
    }

    public BigDecimal getVlrSaldo() {
        if (vlrSaldo == null) {
            vlrSaldo = BigDecimal.ZERO;
        }
        return vlrSaldo;
    }

    public void setVlrSaldo(BigDecimal vlrSaldo) {
        this.vlrSaldo = vlrSaldo;
    }

    public BigDecimal getVlrTotal() {
        if (vlrTotal == null) {
            vlrTotal = BigDecimal.ZERO;
        }
        return vlrTotal;
    }

    public void setVlrTotal(BigDecimal vlrTotal) {
        this.vlrTotal = vlrTotal;
    }

    public BigDecimal getJuros() {
        if (juros == null) {
            juros = BigDecimal.ZERO;
        }
        return juros;
    }

    public void setJuros(BigDecimal juros) {
        this.juros = juros;
    }

    public BigDecimal getMulta() {
        if (multa == null) {
            multa = BigDecimal.ZERO;
        }
        return multa;
    }

    public void setMulta(BigDecimal multa) {
        this.multa = multa;
    }

    /**
     * Unlike getCliForn and getVendedor, this getter and the planoConta, centroCusto and
     * formaPagamento getters store the empty Optional they return. A later toString therefore
     * prints Optional.empty rather than null.
     */
    public Optional<Banco> getBanco() {
        if (banco == null) {
            banco = Optional.empty();
        }
        return banco;
    }

    public void setBanco(Optional<Banco> banco) {
        this.banco = banco;
    }

    /**
     * Not derived from banco. setBanco leaves this id untouched, and the reverse is also true.
     */
    public Long getIdBanco() {
        return idBanco;
    }

    public void setIdBanco(Long idBanco) {
        this.idBanco = idBanco;
    }

    public BigDecimal getPerJuros() {
        if (perJuros == null) {
            perJuros = BigDecimal.ZERO;
        }
        return perJuros;
    }

    public void setPerJuros(BigDecimal perJuros) {
        this.perJuros = perJuros;
    }

    public BigDecimal getPerMulta() {
        if (perMulta == null) {
            perMulta = BigDecimal.ZERO;
        }
        return perMulta;
    }

    public void setPerMulta(BigDecimal perMulta) {
        this.perMulta = perMulta;
    }
    
    public int getRemessaNumero() {
        return remessaNumero;
    }

    public void setRemessaNumero(int remessaNumero) {
        this.remessaNumero = remessaNumero;
    }

    public LocalDate getRemessaGerada() {
        return remessaGerada;
    }

    public void setRemessaGerada(LocalDate remessaGerada) {
        this.remessaGerada = remessaGerada;
    }

    public String getObservacaoBoleto() {
        return observacaoBoleto;
    }

    public void setObservacaoBoleto(String observacaoBoleto) {
        this.observacaoBoleto = observacaoBoleto;
    }

    public boolean isProtestar() {
        return protestar;
    }

    public void setProtestar(boolean protestar) {
        this.protestar = protestar;
    }

    /**
     * An int, so zero when never set. No method here checks it against protestar.
     */
    public int getProtestarDias() {
        return protestarDias;
    }

    public void setProtestarDias(int protestarDias) {
        this.protestarDias = protestarDias;
    }
    
    public boolean isNegativacaoAutomatica() {
        return negativacaoAutomatica;
    }

    public void setNegativacaoAutomatica(boolean negativacaoAutomatica) {
        this.negativacaoAutomatica = negativacaoAutomatica;
    }

    public String getLocaisDePagamento() {
        return locaisDePagamento;
    }

    public void setLocaisDePagamento(String locaisDePagamento) {
        this.locaisDePagamento = locaisDePagamento;
    }
    
    public String getLinhaDigitavel() {
        return linhaDigitavel;
    }

    public void setLinhaDigitavel(String linhaDigitavel) {
        this.linhaDigitavel = linhaDigitavel;
    }
    
    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }
    
    public String getEspecieTitulo() {
        return especieTitulo;
    }

    public void setEspecieTitulo(String especieTitulo) {
        this.especieTitulo = especieTitulo;
    }

    public Optional<PlanoConta> getPlanoConta() {
        if (planoConta == null) {
            planoConta = Optional.empty();
        }
        return planoConta;
    }

    public void setPlanoConta(Optional<PlanoConta> planoConta) {
        this.planoConta = planoConta;
    }

    public Long getIdPlanoConta() {
        return idPlanoConta;
    }

    public void setIdPlanoConta(Long idPlanoConta) {
        this.idPlanoConta = idPlanoConta;
    }
    
    public Long getIdCentroCusto() {
        return idCentroCusto;
    }

    public void setIdCentroCusto(Long idCentroCusto) {
        this.idCentroCusto = idCentroCusto;
    }

    public Optional<CentroCusto> getCentroCusto() {
        if (centroCusto == null) {
            centroCusto = Optional.empty();
        }
        return centroCusto;
    }

    public void setCentroCusto(Optional<CentroCusto> centroCusto) {
        this.centroCusto = centroCusto;
    }

    public Optional<FormaPagamento> getFormaPagamento() {
        if (formaPagamento == null) {
            formaPagamento = Optional.empty();
        }
        return formaPagamento;
    }

    public void setFormaPagamento(Optional<FormaPagamento> formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public Long getIdFormaPag() {
        return idFormaPag;
    }

    public void setIdFormaPag(Long idFormaPag) {
        this.idFormaPag = idFormaPag;
    }

    public String getNomeFormaPag() {
        return nomeFormaPag;
    }

    public void setNomeFormaPag(String nomeFormaPag) {
        this.nomeFormaPag = nomeFormaPag;
    }

    public Long getIdVen() {
        return idVen;
    }

    public void setIdVen(Long idVen) {
        this.idVen = idVen;
    }

    public String getNomeVen() {
        return nomeVen;
    }

    public void setNomeVen(String nomeVen) {
        this.nomeVen = nomeVen;
    }

    public String getBarras() {
        return barras;
    }

    public void setBarras(String barras) {
        this.barras = barras;
    }

    public String getNossoNumero() {
        return nossoNumero;
    }

    public void setNossoNumero(String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public String getDigitableBarcodeLine() {
        return digitableBarcodeLine;
    }

    public void setDigitableBarcodeLine(String digitableBarcodeLine) {
        this.digitableBarcodeLine = digitableBarcodeLine;
    }

    /**
     * Builds an image only from digitableBarcodeLine. A blank line gives null straight away. Any
     * exception thrown while rebuilding, encoding or drawing is caught and also gives null, so
     * callers must handle a null icon.
     */
    public ImageIcon getCodigoDeBarras() {
        ImageIcon imageIcon = null;
        try {
            // StringUtils.isNotBlank is false for null, empty and whitespace-only text, so none of
            // these reach the substring calls.
            if (StringUtils.isNotBlank(this.digitableBarcodeLine)) {
                StringBuilder linhaDigitavel = new StringBuilder();
                // Linha digitável de 47 posições é remontada na ordem do código de barras de 44 posições
                if (this.digitableBarcodeLine.length() == 47) {
                    // The slices are appended in this order: 0-3 (4 chars), 32 (1), 33-46 (14),
                    // 4-8 (5), 10-19 (10) and 21-30 (10). That totals 4+1+14+5+10+10 = 44, and
                    // positions 9, 20 and 31 of the 47 are dropped.
                    String banco = digitableBarcodeLine.substring(0, 4);
                    String digitoGeral = digitableBarcodeLine.substring(32, 33);
                    // substring(33, 47) takes everything from index 33 to the end, which is
                    // fourteen characters, not a single field.
                    String fatorVencimento = digitableBarcodeLine.substring(33, 47); 
                    String campo1 = digitableBarcodeLine.substring(4, 9);
                    String campo2 = digitableBarcodeLine.substring(10, 20);
                    String campo3 = digitableBarcodeLine.substring(21, 31);
                    linhaDigitavel.append(banco).append(digitoGeral).append(fatorVencimento).append(campo1).append(campo2).append(campo3); 
                } else if (this.digitableBarcodeLine.length() == 44) {
                    linhaDigitavel.append(digitableBarcodeLine); 
                } 
                // For any length other than 47 or 44, the builder is still empty at this point,
                // and that is what gets printed and encoded. Both lines write to standard output
                // on every call that reaches here.
                System.out.println("# BARRAS");
                System.out.println(linhaDigitavel.toString());
                // Code 128 subset C packs digits in pairs, so the input should be all digits with
                // an even count, which 44 meets. Other input can make the factory throw, and the
                // catch turns that into a null icon.
                Barcode barcode = BarcodeFactory.createCode128C(linhaDigitavel.toString());
                barcode.setFont(new Font("SansSerif", Font.PLAIN, 16));
                // Text drawing is switched off, so the digits do not appear under the bars even
                // though a font was set on the line above.
                barcode.setDrawingText(false);
                // Light grey background of red, green and blue 240 each, rather than white.
                barcode.setBackground(new Color(240, 240, 240));
                BufferedImage image = BarcodeImageHandler.getImage(barcode);
                imageIcon = new ImageIcon(image);
            }
        } catch (Exception ex) {
            imageIcon = null;
        }
        return imageIcon;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public PagFin getPagFin() {
        return pagFin;
    }

    public void setPagFin(PagFin pagFin) {
        this.pagFin = pagFin;
    }

    /**
     * Creates and stores an empty ArrayList when the field is null, so additions made to the
     * returned list stay in this object. setPagamentos stores the given reference rather than a
     * copy.
     */
    public List<PagFin> getPagamentos() {
        if (pagamentos == null) {
            pagamentos = new ArrayList<>();
        }
        return pagamentos;
    }

    public void setPagamentos(List<PagFin> pagamentos) {
        this.pagamentos = pagamentos;
    }
    

    /**
     * Reads fields directly, so any field whose getter would default still shows null until that
     * getter has run. Related objects and the payment list are printed through their own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Financeiro{");
        sb.append("selecionar=").append(selecionar);
        sb.append(", id=").append(id);
        sb.append(", idEmpresa=").append(idEmpresa);
        sb.append(", tipoDoc=").append(tipoDoc);
        sb.append(", numero=").append(numero);
        sb.append(", serie=").append(serie);
        sb.append(", parcela=").append(parcela);
        sb.append(", usuario=").append(usuario);
        sb.append(", dtCadastro=").append(dtCadastro);
        sb.append(", dtAtualizacao=").append(dtAtualizacao);
        sb.append(", dataEmissao=").append(dataEmissao);
        sb.append(", dataVencimento=").append(dataVencimento);
        sb.append(", dataPagamento=").append(dataPagamento);
        sb.append(", tipo=").append(tipo);
        sb.append(", situacao=").append(situacao);
        sb.append(", cliForn=").append(cliForn);
        sb.append(", idCliForn=").append(idCliForn);
        sb.append(", nomeCliForn=").append(nomeCliForn);
        sb.append(", vlrTitulo=").append(vlrTitulo);
        sb.append(", vlrAcrescimo=").append(vlrAcrescimo);
        sb.append(", vlrDesconto=").append(vlrDesconto);
        sb.append(", vlrPago=").append(vlrPago);
        sb.append(", vlrSaldo=").append(vlrSaldo);
        sb.append(", vlrTotal=").append(vlrTotal);
        sb.append(", juros=").append(juros);
        sb.append(", multa=").append(multa);
        sb.append(", banco=").append(banco);
        sb.append(", idBanco=").append(idBanco);
        sb.append(", perJuros=").append(perJuros);
        sb.append(", perMulta=").append(perMulta);
        sb.append(", remessaNumero=").append(remessaNumero);
        sb.append(", observacaoBoleto=").append(observacaoBoleto);
        sb.append(", protestar=").append(protestar);
        sb.append(", protestarDias=").append(protestarDias);
        sb.append(", negativacaoAutomatica=").append(negativacaoAutomatica);
        sb.append(", locaisDePagamento=").append(locaisDePagamento);
        sb.append(", planoConta=").append(planoConta);
        sb.append(", idPlanoConta=").append(idPlanoConta);
        sb.append(", centroCusto=").append(centroCusto);
        sb.append(", idCentroCusto=").append(idCentroCusto);
        sb.append(", formaPagamento=").append(formaPagamento);
        sb.append(", idFormaPag=").append(idFormaPag);
        sb.append(", nomeFormaPag=").append(nomeFormaPag);
        sb.append(", vendedor=").append(vendedor);
        sb.append(", idVen=").append(idVen);
        sb.append(", nomeVen=").append(nomeVen);
        sb.append(", barras=").append(barras);
        sb.append(", nossoNumero=").append(nossoNumero);
        sb.append(", digitableBarcodeLine=").append(digitableBarcodeLine);
        sb.append(", observacao=").append(observacao);
        sb.append(", pagFin=").append(pagFin);
        sb.append(", pagamentos=").append(pagamentos);
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Reads fields directly. tipo and situacao must be non-null, or name() throws
     * NullPointerException. Amounts whose getters never ran pass through as null, not zero.
     * vlrPago, vlrTotal, the rates and the vendor fields are not carried over.
     */
    public Gerencial toGerencial() {
        Gerencial gerencial = new Gerencial();
        gerencial.setNumero(numero);
        gerencial.setSerie(serie);
        gerencial.setParcela(parcela);
        gerencial.setDataEmissao(dataEmissao);
        gerencial.setDataVencimento(dataVencimento);
        gerencial.setDataPagamento(dataPagamento);
        // name() gives the enum constant's declared name as text, so the target holds strings
        // rather than the enum types.
        gerencial.setTipo(tipo.name());
        gerencial.setSituacao(situacao.name());
        gerencial.setIdCliForn(idCliForn);
        gerencial.setNomeCliForn(nomeCliForn);
        gerencial.setVlrAcrescimo(vlrAcrescimo);
        gerencial.setVlrDesconto(vlrDesconto);
        gerencial.setJuros(juros);
        gerencial.setMulta(multa);
        gerencial.setVlrTitulo(vlrTitulo);
        gerencial.setVlrSaldo(vlrSaldo);
        gerencial.setIdFormaPag(idFormaPag);
        gerencial.setNomeFormaPag(nomeFormaPag);
        return gerencial;
    }
    
    /**
     * Builds the report DTO from this record. Like toGerencial it reads most fields directly, so
     * tipo and situacao must be set first. The party is the only value read through a getter, so a
     * null cliForn just leaves both phones null instead of failing.
     */
    public RelatorioFinanceiroDTO toRelatorioDTO() {
        // Each phone line calls getCliForn twice. With no party present,
        // FormatterUtil.formatarMaskTel is not called and the phone value is null.
        String telefone1 = getCliForn().isPresent() ? FormatterUtil.formatarMaskTel(getCliForn().get().getTelefone1()) : null;
        String telefone2 = getCliForn().isPresent() ? FormatterUtil.formatarMaskTel(getCliForn().get().getTelefone2()) : null;
        
        // tipoDoc goes in as the raw field, so it stays null unless it was set or getTipoDoc ran
        // earlier. The three dates pass through DataUtil.asLocalDate, and tipo and situacao become
        // their constant names.
        return RelatorioFinanceiroDTO.builder()
                .idEmpresa(idEmpresa)
                .tipoDoc(tipoDoc)
                .numero(numero)
                .serie(serie)
                .parcela(parcela)
                .dataEmissao(DataUtil.asLocalDate(dataEmissao))
                .dataVencimento(DataUtil.asLocalDate(dataVencimento))
                .dataPagamento(DataUtil.asLocalDate(dataPagamento))
                .tipo(tipo.name())
                .situacao(situacao.name())
                .telefone1(telefone1)
                .telefone2(telefone2)
                .idCliForn(idCliForn)
                .nomeCliForn(nomeCliForn)
                .vlrTitulo(vlrTitulo)
                .vlrAcrescimo(vlrAcrescimo)
                .vlrDesconto(vlrDesconto)
                .vlrPago(vlrPago)
                .vlrSaldo(vlrSaldo)
                .vlrTotal(vlrTotal)
                .juros(juros)
                .multa(multa)
                .perJuros(perJuros)
                .perMulta(perMulta)
                .idFormaPag(idFormaPag)
                .nomeFormaPag(nomeFormaPag)
                .build();
    }
}
