/*
 * Holds one return record as display-ready fields: the occurrence label, code and description, two
 * dates, document identifiers, five amounts and the payer name, plus the RemessaRetornoModel it
 * came from. Every field except the model carries a @Resolvable column name. Dates are paired with
 * LocalDateFormatter and amounts with MoedaFormatter. RetornoDTO fills an instance through the
 * no-arg constructor and setters, while the all-args constructor sets every field at once. It is a
 * plain mutable bean with no validation.
 */
package info.valnodor.erp.dto.financeiro;

import br.com.java_brasil.boleto.model.RemessaRetornoModel;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;

import java.math.BigDecimal;
import java.time.LocalDate;

public class RetornoSicoob {

    /**
     * Short label such as Rejeitado, Confirmado or Recebido, or the raw code when RetornoDTO has
     * no group for it.
     */
    @Resolvable(colName = "Ocorrência")
    private String ocorrencia;

    /**
     * Raw occurrence code as read from the model, e.g. 03, kept beside the grouped label.
     */
    @Resolvable(colName = "Ocorrência Codigo")
    private String ocorrenciaCodigo;

    /**
     * Description from SicoobUtil's occurrence map, or the not-found text when the code has no
     * entry there.
     */
    @Resolvable(colName = "Motivo")
    private String motivo;

    @Resolvable(colName = "Data Ocorrência", formatter = LocalDateFormatter.class)
    private LocalDate dataOcorrencia;

    /**
     * Copied from the boleto's getDataVencimento() and formatted with LocalDateFormatter like the
     * occurrence date.
     */
    @Resolvable(colName = "Vencimento", formatter = LocalDateFormatter.class)
    private LocalDate vencimento;

    @Resolvable(colName = "Número Documento")
    private String numeroDocumento;

    @Resolvable(colName = "Nosso Número")
    private String nossoNumero;

    /**
     * RetornoDTO never sets this field, so on rows it builds it stays null unless set later.
     */
    @Resolvable(colName = "Remessa")
    private String remessa;

    /**
     * The ZERO defaults only hold for a bean built with the no-arg constructor whose amount
     * setters are never called. RetornoDTO's setters and the all-args constructor overwrite them
     * with whatever is passed, null included.
     */
    @Resolvable(colName = "Valor Boleto", formatter = MoedaFormatter.class)
    private BigDecimal valorBoleto = BigDecimal.ZERO;

    @Resolvable(colName = "Valor Desconto", formatter = MoedaFormatter.class)
    private BigDecimal valorDesconto = BigDecimal.ZERO;

    /**
     * Filled from the model's getJuroDeMora(), as the two fields below are from getMulta() and
     * getValorEfetivamentePago().
     */
    @Resolvable(colName = "Juros", formatter = MoedaFormatter.class)
    private BigDecimal valorJuros = BigDecimal.ZERO;

    @Resolvable(colName = "Multa", formatter = MoedaFormatter.class)
    private BigDecimal valorMulta = BigDecimal.ZERO;

    @Resolvable(colName = "Valor Pago", formatter = MoedaFormatter.class)
    private BigDecimal valorPago = BigDecimal.ZERO;

    /**
     * Payer name only, taken from the boleto's pagador; the rest of the payer is reachable through
     * remessaRetornoModel.
     */
    @Resolvable(colName = "Pagador")
    private String pagador;

    private RemessaRetornoModel remessaRetornoModel;

    /**
     * RetornoDTO uses this constructor, then fills every field except remessa through setters.
     */
    public RetornoSicoob() {}

    /**
     * Arguments follow the field declaration order and are assigned directly, so a null amount
     * replaces the ZERO default.
     */
    public RetornoSicoob(final String ocorrencia, final String ocorrenciaCodigo, final String motivo,
            final LocalDate dataOcorrencia, final LocalDate vencimento,
            final String numeroDocumento, final String nossoNumero, final String remessa,
            final BigDecimal valorBoleto, final BigDecimal valorDesconto, final BigDecimal valorJuros,
            final BigDecimal valorMulta, final BigDecimal valorPago, final String pagador,
            final RemessaRetornoModel remessaRetornoModel) {
        this.ocorrencia = ocorrencia;
        this.ocorrenciaCodigo = ocorrenciaCodigo;
        this.motivo = motivo;
        this.dataOcorrencia = dataOcorrencia;
        this.vencimento = vencimento;
        this.numeroDocumento = numeroDocumento;
        this.nossoNumero = nossoNumero;
        this.remessa = remessa;
        this.valorBoleto = valorBoleto;
        this.valorDesconto = valorDesconto;
        this.valorJuros = valorJuros;
        this.valorMulta = valorMulta;
        this.valorPago = valorPago;
        this.pagador = pagador;
        this.remessaRetornoModel = remessaRetornoModel;
    }

    public String getOcorrencia() {
        return this.ocorrencia;
    }

    public String getOcorrenciaCodigo() {
        return this.ocorrenciaCodigo;
    }

    public String getMotivo() {
        return this.motivo;
    }

    public LocalDate getDataOcorrencia() {
        return this.dataOcorrencia;
    }

    public LocalDate getVencimento() {
        return this.vencimento;
    }

    public String getNumeroDocumento() {
        return this.numeroDocumento;
    }

    public String getNossoNumero() {
        return this.nossoNumero;
    }

    public String getRemessa() {
        return this.remessa;
    }

    public BigDecimal getValorBoleto() {
        return this.valorBoleto;
    }

    public BigDecimal getValorDesconto() {
        return this.valorDesconto;
    }

    public BigDecimal getValorJuros() {
        return this.valorJuros;
    }

    public BigDecimal getValorMulta() {
        return this.valorMulta;
    }

    public BigDecimal getValorPago() {
        return this.valorPago;
    }

    public String getPagador() {
        return this.pagador;
    }

    /**
     * Returns the same model instance that was stored, not a copy.
     */
    public RemessaRetornoModel getRemessaRetornoModel() {
        return this.remessaRetornoModel;
    }

    public void setOcorrencia(final String ocorrencia) {
        this.ocorrencia = ocorrencia;
    }

    public void setOcorrenciaCodigo(final String ocorrenciaCodigo) {
        this.ocorrenciaCodigo = ocorrenciaCodigo;
    }

    public void setMotivo(final String motivo) {
        this.motivo = motivo;
    }

    public void setDataOcorrencia(final LocalDate dataOcorrencia) {
        this.dataOcorrencia = dataOcorrencia;
    }

    public void setVencimento(final LocalDate vencimento) {
        this.vencimento = vencimento;
    }

    public void setNumeroDocumento(final String numeroDocumento) {
        this.numeroDocumento = numeroDocumento;
    }

    public void setNossoNumero(final String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public void setRemessa(final String remessa) {
        this.remessa = remessa;
    }

    /**
     * No scale or sign check; the value is stored exactly as given, and the other amount setters
     * behave the same.
     */
    public void setValorBoleto(final BigDecimal valorBoleto) {
        this.valorBoleto = valorBoleto;
    }

    public void setValorDesconto(final BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public void setValorJuros(final BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    public void setValorMulta(final BigDecimal valorMulta) {
        this.valorMulta = valorMulta;
    }

    public void setValorPago(final BigDecimal valorPago) {
        this.valorPago = valorPago;
    }

    public void setPagador(final String pagador) {
        this.pagador = pagador;
    }

    /**
     * Replaces the attached model reference without touching the flat fields copied from it
     * earlier.
     */
    public void setRemessaRetornoModel(final RemessaRetornoModel remessaRetornoModel) {
        this.remessaRetornoModel = remessaRetornoModel;
    }
}
