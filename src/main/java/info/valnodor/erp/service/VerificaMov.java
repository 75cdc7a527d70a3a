/*
 * Holds the figures of one movement item (number, quantity, unit value, surcharge, discount and
 * total), and aggregate folds items together by summing only their totals.
 */
package info.valnodor.erp.service;

import java.math.BigDecimal;

/**
 * Only valorTotal takes part in aggregate; the other fields are just carried along.
 */
public class VerificaMov { //model para verificar os itens do Mov
    private int numero;
    private BigDecimal quantidade;
    private BigDecimal valorUnitario;
    private BigDecimal valorAcr;
    private BigDecimal valorDesc;
    private BigDecimal valorTotal;

    /**
     * Soma o valorTotal da entrada no valorTotal inicial.
     *
     * @param inicial Dados iniciais
     * @param entrada Dados para somar
     * @return o próprio inicial, com o valorTotal somado
     */
    public static VerificaMov aggregate(VerificaMov inicial, VerificaMov entrada) {
        // The first argument is changed in place; with totals 10.00 and 2.5 it ends with 12.50,
        // since BigDecimal.add keeps the larger scale, and a null total on either side throws
        // NullPointerException.
        inicial.setValorTotal(inicial.getValorTotal().add(entrada.getValorTotal()));
        return inicial;
    }

    public int getNumero() {
        return numero;
    }

    public void setNumero(final int numero) {
        this.numero = numero;
    }

    public BigDecimal getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(final BigDecimal quantidade) {
        this.quantidade = quantidade;
    }

    public BigDecimal getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(final BigDecimal valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public BigDecimal getValorAcr() {
        return valorAcr;
    }

    public void setValorAcr(final BigDecimal valorAcr) {
        this.valorAcr = valorAcr;
    }

    public BigDecimal getValorDesc() {
        return valorDesc;
    }

    public void setValorDesc(final BigDecimal valorDesc) {
        this.valorDesc = valorDesc;
    }

    public BigDecimal getValorTotal() {
        return valorTotal;
    }

    public void setValorTotal(final BigDecimal valorTotal) {
        this.valorTotal = valorTotal;
    }
}
