/*
 * Holds one row of pricing data for an item: identifier, description, cost, original and new sale
 * price, net and gross profit, and operating cost, plus a percentage for each of the last three.
 * Every value is stored exactly as passed to the constructor or a setter. Nothing here computes
 * profit or percentages from cost and price, so callers must keep them consistent. The @Resolvable
 * annotations give each field a column title and a formatter class: money amounts use
 * MoedaFormatter and the three percentages use MoedaDF2Formatter.
 */
package info.valnodor.erp.entity.compra;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoIdFormatter;
import info.valnodor.erp.entity.formatter.MoedaDF2Formatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;

import java.math.BigDecimal;

public class Markup {

    /**
     * The identifier is a nullable Long and uses CodigoIdFormatter rather than a money formatter.
     */
    @Resolvable(colName = "Código", formatter = CodigoIdFormatter.class)
    private Long codigo;

    @Resolvable(colName = "Descrição")
    private String descricao;

    @Resolvable(colName = "Custo", formatter = MoedaFormatter.class)
    private java.math.BigDecimal vlrCusto;

    @Resolvable(colName = "Venda Orig.", formatter = MoedaFormatter.class)
    private java.math.BigDecimal vlrVendaOriginal;

    @Resolvable(colName = "Venda Novo", formatter = MoedaFormatter.class)
    private java.math.BigDecimal vlrVendaNovo;

    @Resolvable(colName = "Lucro Liquido", formatter = MoedaFormatter.class)
    private java.math.BigDecimal lucroLiquido;

    /**
     * No code here checks that this percentage agrees with lucroLiquido and a sale price; it holds
     * whatever the caller supplies.
     */
    @Resolvable(colName = "% Lucro Liquido", formatter = MoedaDF2Formatter.class)
    private java.math.BigDecimal perLucroLiquido;

    @Resolvable(colName = "Lucro Bruto", formatter = MoedaFormatter.class)
    private java.math.BigDecimal lucroBruto;

    @Resolvable(colName = "% Lucro Bruto", formatter = MoedaDF2Formatter.class)
    private java.math.BigDecimal perLucroBruto;

    @Resolvable(colName = "Custo Oper.", formatter = MoedaFormatter.class)
    private java.math.BigDecimal custoOper;

    @Resolvable(colName = "% Custo Oper.", formatter = MoedaDF2Formatter.class)
    private java.math.BigDecimal perCustoOper;

    /**
     * Returns null when no code was set, since the field has no default.
     */
    public java.lang.Long getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public java.math.BigDecimal getVlrCusto() {
        return vlrCusto;
    }

    public java.math.BigDecimal getVlrVendaOriginal() {
        return vlrVendaOriginal;
    }

    public java.math.BigDecimal getVlrVendaNovo() {
        return vlrVendaNovo;
    }

    public java.math.BigDecimal getLucroLiquido() {
        return lucroLiquido;
    }

    public java.math.BigDecimal getPerLucroLiquido() {
        return perLucroLiquido;
    }

    public java.math.BigDecimal getLucroBruto() {
        return lucroBruto;
    }

    public java.math.BigDecimal getPerLucroBruto() {
        return perLucroBruto;
    }

    public java.math.BigDecimal getCustoOper() {
        return custoOper;
    }

    public java.math.BigDecimal getPerCustoOper() {
        return perCustoOper;
    }

    public void setCodigo(final java.lang.Long codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(final java.lang.String descricao) {
        this.descricao = descricao;
    }

    public void setVlrCusto(final java.math.BigDecimal vlrCusto) {
        this.vlrCusto = vlrCusto;
    }

    public void setVlrVendaOriginal(final java.math.BigDecimal vlrVendaOriginal) {
        this.vlrVendaOriginal = vlrVendaOriginal;
    }

    public void setVlrVendaNovo(final java.math.BigDecimal vlrVendaNovo) {
        this.vlrVendaNovo = vlrVendaNovo;
    }

    public void setLucroLiquido(final java.math.BigDecimal lucroLiquido) {
        this.lucroLiquido = lucroLiquido;
    }

    public void setPerLucroLiquido(final java.math.BigDecimal perLucroLiquido) {
        this.perLucroLiquido = perLucroLiquido;
    }

    public void setLucroBruto(final java.math.BigDecimal lucroBruto) {
        this.lucroBruto = lucroBruto;
    }

    public void setPerLucroBruto(final java.math.BigDecimal perLucroBruto) {
        this.perLucroBruto = perLucroBruto;
    }

    public void setCustoOper(final java.math.BigDecimal custoOper) {
        this.custoOper = custoOper;
    }

    public void setPerCustoOper(final java.math.BigDecimal perCustoOper) {
        this.perCustoOper = perCustoOper;
    }

    /**
     * Arguments follow field order, and nine of them are BigDecimal. Swapping two of them, for
     * example lucroBruto and perLucroBruto, still compiles and silently puts a value in the wrong
     * column. Null is accepted for every argument.
     */
    public Markup(final java.lang.Long codigo,
            final String descricao,
            final java.math.BigDecimal vlrCusto,
            final java.math.BigDecimal vlrVendaOriginal,
            final java.math.BigDecimal vlrVendaNovo,
            final java.math.BigDecimal lucroLiquido,
            final java.math.BigDecimal perLucroLiquido,
            final java.math.BigDecimal lucroBruto,
            final java.math.BigDecimal perLucroBruto,
            final java.math.BigDecimal custoOper,
            final java.math.BigDecimal perCustoOper) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.vlrCusto = vlrCusto;
        this.vlrVendaOriginal = vlrVendaOriginal;
        this.vlrVendaNovo = vlrVendaNovo;
        this.lucroLiquido = lucroLiquido;
        this.perLucroLiquido = perLucroLiquido;
        this.lucroBruto = lucroBruto;
        this.perLucroBruto = perLucroBruto;
        this.custoOper = custoOper;
        this.perCustoOper = perCustoOper;
    }

    /**
     * Leaves every field null, so each value must be filled through the setters before the object
     * is displayed.
     */
    public Markup() { // NOPMD
    }

}
