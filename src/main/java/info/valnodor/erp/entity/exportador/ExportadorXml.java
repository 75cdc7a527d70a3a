/*
 * Collects a summary of exported documents: the issuing company's details, counts and totals of
 * cancelled and authorized documents, and a grand total. It also holds the start, end and breaks
 * of the numbering sequence as text, and the list of ExportadorXmlDoc entries. It is a plain
 * holder with getters and setters. No method computes the counts, totals or sequence values from
 * docs, so whoever fills it must keep them in step.
 */
package info.valnodor.erp.entity.exportador;

import java.math.BigDecimal;
import java.util.List;

public class ExportadorXml {
    private String empresaNome;
    private String empresaCpfCnpj;
    private String empresaEndereco;
    private String empresaEmail;
    private String empresaTelefone;
    /**
     * The two counts are primitive longs and start at 0, while the BigDecimal totals start as
     * null. A summary that was never filled therefore shows zero counts but null amounts.
     */
    private long quantidadeCanceladas;
    private long quantidadeAutorizadas;
    private BigDecimal valorTotalCanceladas;
    private BigDecimal valorTotalAutorizadas;
    /**
     * Not derived here from the two partial totals; it holds whatever a caller sets.
     */
    private BigDecimal valorTotal;
    private String inicioDaSequencia;
    private String finalDaSequencia;
    /**
     * Kept as a single String, so any list of breaks must already be formatted by the caller.
     */
    private String quebrasDaSequencia;
    /**
     * Null until setDocs is called.
     */
    private List<ExportadorXmlDoc> docs;

    public String getEmpresaNome() {
        return empresaNome;
    }

    public String getEmpresaCpfCnpj() {
        return empresaCpfCnpj;
    }

    public String getEmpresaEndereco() {
        return empresaEndereco;
    }

    public String getEmpresaEmail() {
        return empresaEmail;
    }

    public String getEmpresaTelefone() {
        return empresaTelefone;
    }

    public long getQuantidadeCanceladas() {
        return quantidadeCanceladas;
    }

    public long getQuantidadeAutorizadas() {
        return quantidadeAutorizadas;
    }

    public BigDecimal getValorTotalCanceladas() {
        return valorTotalCanceladas;
    }

    public BigDecimal getValorTotalAutorizadas() {
        return valorTotalAutorizadas;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public String getInicioDaSequencia() {
        return inicioDaSequencia;
    }

    public String getFinalDaSequencia() {
        return finalDaSequencia;
    }

    public String getQuebrasDaSequencia() {
        return quebrasDaSequencia;
    }

    /**
     * Returns the same list reference stored by setDocs, so changes made through either side show
     * up in this summary.
     */
    public List<ExportadorXmlDoc> getDocs() {
        return docs;
    }

    public void setEmpresaNome(final String empresaNome) {
        this.empresaNome = empresaNome;
    }

    public void setEmpresaCpfCnpj(final String empresaCpfCnpj) {
        this.empresaCpfCnpj = empresaCpfCnpj;
    }

    public void setEmpresaEndereco(final String empresaEndereco) {
        this.empresaEndereco = empresaEndereco;
    }

    public void setEmpresaEmail(final String empresaEmail) {
        this.empresaEmail = empresaEmail;
    }

    public void setEmpresaTelefone(final String empresaTelefone) {
        this.empresaTelefone = empresaTelefone;
    }

    public void setQuantidadeCanceladas(final long quantidadeCanceladas) {
        this.quantidadeCanceladas = quantidadeCanceladas;
    }

    public void setQuantidadeAutorizadas(final long quantidadeAutorizadas) {
        this.quantidadeAutorizadas = quantidadeAutorizadas;
    }

    public void setValorTotalCanceladas(final BigDecimal valorTotalCanceladas) {
        this.valorTotalCanceladas = valorTotalCanceladas;
    }

    public void setValorTotalAutorizadas(final BigDecimal valorTotalAutorizadas) {
        this.valorTotalAutorizadas = valorTotalAutorizadas;
    }

    public void setValorTotal(final BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }

    public void setInicioDaSequencia(final String inicioDaSequencia) {
        this.inicioDaSequencia = inicioDaSequencia;
    }

    public void setFinalDaSequencia(final String finalDaSequencia) {
        this.finalDaSequencia = finalDaSequencia;
    }

    public void setQuebrasDaSequencia(final String quebrasDaSequencia) {
        this.quebrasDaSequencia = quebrasDaSequencia;
    }

    public void setDocs(final List<ExportadorXmlDoc> docs) {
        this.docs = docs;
    }
}
