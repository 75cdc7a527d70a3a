/*
 * Holds one line item as a mutable bean: text for item, referencia, descricao, operacao and two
 * quantity/unit pairs (qtdXML/unXML and qtdFinal/unFinal), plus BigDecimal amounts, a fator and a
 * fatorado flag. Every BigDecimal getter turns a null field into BigDecimal.ZERO and stores it, so
 * callers can do arithmetic on the result without null checks. The String getters return whatever
 * was set, null included. FatorarRetorno carries either one of these items or a list of them back
 * to its caller.
 */
package info.valnodor.erp.entity.importador;

import java.math.BigDecimal;

public class FatorarItem {

    /**
     * These fields have no access modifier, so classes in this package can read them directly and
     * see null where the getters would give zero.
     */
    String item;
    String referencia;
    String descricao;
    /**
     * Quantities are kept as text, not numbers; nothing in this class parses or checks them.
     */
    String qtdXML;
    String unXML;
    String qtdFinal;
    String unFinal;
    BigDecimal valor;
    BigDecimal valorImposto;
    BigDecimal total;
    BigDecimal vlrAcrescimo;
    BigDecimal vlrDesconto;
    BigDecimal vICMSST;
    BigDecimal vIPI;
    /**
     * An unset fator reads as zero through getFator, so any amount multiplied by it before
     * setFator is called comes out as 0.
     */
    BigDecimal fator;

    String operacao;
    boolean fatorado;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }


    public String getQtdFinal() {
        return qtdFinal;
    }

    public void setQtdFinal(String qtdFinal) {
        this.qtdFinal = qtdFinal;
    }

    public String getQtdXML() {
        return qtdXML;
    }

    public void setQtdXML(String qtdXML) {
        this.qtdXML = qtdXML;
    }

    public String getUnXML() {
        return unXML;
    }

    public void setUnXML(String unXML) {
        this.unXML = unXML;
    }

    public String getUnFinal() {
        return unFinal;
    }

    public void setUnFinal(String unFinal) {
        this.unFinal = unFinal;
    }

    public BigDecimal getValor() {
        // The first read of a null valor stores BigDecimal.ZERO (scale 0) in the field, and later
        // reads return that same instance. setValor(null) puts the field back to null, and the
        // next read defaults it again; the other amount getters below work the same way.
        if (valor == null) {
            valor = BigDecimal.ZERO;
        }
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValorImposto() {
        if (valorImposto == null) {
            valorImposto = BigDecimal.ZERO;
        }
        return valorImposto;
    }

    public void setValorImposto(BigDecimal valorImposto) {
        this.valorImposto = valorImposto;
    }

    public BigDecimal getTotal() {
        if (total == null) {
            total = BigDecimal.ZERO;
        }
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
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

    public BigDecimal getvICMSST() {
        if (vICMSST == null) {
            vICMSST = BigDecimal.ZERO;
        }
        return vICMSST;
    }

    public void setvICMSST(BigDecimal vICMSST) {
        this.vICMSST = vICMSST;
    }

    public BigDecimal getvIPI() {
        if (vIPI == null) {
            vIPI = BigDecimal.ZERO;
        }
        return vIPI;
    }

    public void setvIPI(BigDecimal vIPI) {
        this.vIPI = vIPI;
    }

    public String getOperacao() {
        return operacao;
    }

    public void setOperacao(String operacao) {
        this.operacao = operacao;
    }

    public BigDecimal getFator() {
        if (fator == null) {
            fator = BigDecimal.ZERO;
        }
        return fator;
    }

    public void setFator(BigDecimal fator) {
        this.fator = fator;
    }

    public boolean isFatorado() {
        return fatorado;
    }

    public void setFatorado(boolean fatorado) {
        this.fatorado = fatorado;
    }

    @Override
    public String toString() {
        // Prints only the String fields, valor, operacao and fatorado; the other amounts and fator
        // are left out. Fields are read directly, so a valor that was never fetched through
        // getValor prints as null, not 0.
        return "ModelItem{"
                + "item="
                + item
                + ", referencia="
                + referencia
                + ", descricao="
                + descricao
                + ", qtdXML="
                + qtdXML
                + ", unXML="
                + unXML
                + ", qtdFinal="
                + qtdFinal
                + ", unFinal="
                + unFinal
                + ", valor="
                + valor
                + ", operacao="
                + operacao
                + ", fatorado="
                + fatorado
                + '}';
    }
}
