/*
 * Holds one entry attached to a Retorno, linked by idRetorno rather than an object reference, with
 * its numero, parcela, nossoNumero, ocorrencia fields and four amounts. The amounts start at
 * BigDecimal.ZERO and the other fields at null or 0, and every value is stored as given with no
 * validation.
 */
package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

public class RetornoTitulo {
    /**
     * Only the id of a Retorno is stored; this object holds no reference to the Retorno itself.
     */
    private Long idRetorno;
    /**
     * numero and parcela are primitives, so unset values read as 0.
     */
    private int numero;
    private int parcela;
    /**
     * The transient modifier marks these two to be skipped by Java serialization and by
     * serializers that honor it; they are filled only through their setters.
     */
    private transient int numeroRetorno;
    private transient LocalDate dataImportacao;
    /**
     * Held as text, so leading zeros and non-digit characters are kept exactly as given.
     */
    private String nossoNumero;
    private LocalDate dataOcorrencia;
    /**
     * The text and its code are separate fields; nothing here derives one from the other.
     */
    private String ocorrencia;
    private String ocorrenciaCodigo;
    private String motivo;
    private BigDecimal vlrJuros;
    {
        // Each amount starts at zero in its own initializer block, so sums over a new instance
        // work without null checks; the setters still accept null and can undo that.
        this.vlrJuros = BigDecimal.ZERO;
    }

    private BigDecimal vlrMulta;
    {
        this.vlrMulta = BigDecimal.ZERO;
    }

    private BigDecimal vlrDesconto;
    {
        this.vlrDesconto = BigDecimal.ZERO;
    }

    private BigDecimal vlrPago;
    {
        this.vlrPago = BigDecimal.ZERO;
    }


    public Long getIdRetorno() {
        return this.idRetorno;
    }

    public int getNumero() {
        return this.numero;
    }

    public int getParcela() {
        return this.parcela;
    }

    public int getNumeroRetorno() {
        return this.numeroRetorno;
    }

    public LocalDate getDataImportacao() {
        return this.dataImportacao;
    }

    public String getNossoNumero() {
        return this.nossoNumero;
    }

    public LocalDate getDataOcorrencia() {
        return this.dataOcorrencia;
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

    public BigDecimal getVlrJuros() {
        return this.vlrJuros;
    }

    public BigDecimal getVlrMulta() {
        return this.vlrMulta;
    }

    public BigDecimal getVlrDesconto() {
        return this.vlrDesconto;
    }

    public BigDecimal getVlrPago() {
        return this.vlrPago;
    }

    public void setIdRetorno(final Long idRetorno) {
        this.idRetorno = idRetorno;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public void setParcela(final int parcela) {
        this.parcela = parcela;
    }

    public void setNumeroRetorno(final int numeroRetorno) {
        this.numeroRetorno = numeroRetorno;
    }

    public void setDataImportacao(final LocalDate dataImportacao) {
        this.dataImportacao = dataImportacao;
    }

    public void setNossoNumero(final String nossoNumero) {
        this.nossoNumero = nossoNumero;
    }

    public void setDataOcorrencia(final LocalDate dataOcorrencia) {
        this.dataOcorrencia = dataOcorrencia;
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

    public void setVlrJuros(final BigDecimal vlrJuros) {
        this.vlrJuros = vlrJuros;
    }

    public void setVlrMulta(final BigDecimal vlrMulta) {
        this.vlrMulta = vlrMulta;
    }

    public void setVlrDesconto(final BigDecimal vlrDesconto) {
        this.vlrDesconto = vlrDesconto;
    }

    public void setVlrPago(final BigDecimal vlrPago) {
        this.vlrPago = vlrPago;
    }

    @Override
    public String toString() {
        // BigDecimal values print through their own toString, which keeps the scale, so an amount
        // set as 0.00 prints differently from BigDecimal.ZERO.
        return "RetornoTitulo(idRetorno=" + this.getIdRetorno() + ", numero=" + this.getNumero() + ", parcela=" + this.getParcela() + ", numeroRetorno=" + this.getNumeroRetorno() + ", dataImportacao=" + this.getDataImportacao() + ", nossoNumero=" + this.getNossoNumero() + ", dataOcorrencia=" + this.getDataOcorrencia() + ", ocorrencia=" + this.getOcorrencia() + ", ocorrenciaCodigo=" + this.getOcorrenciaCodigo() + ", motivo=" + this.getMotivo() + ", vlrJuros=" + this.getVlrJuros() + ", vlrMulta=" + this.getVlrMulta() + ", vlrDesconto=" + this.getVlrDesconto() + ", vlrPago=" + this.getVlrPago() + ")";
    }
}
