/*
 * Holds the data for one product label: company, code, barcode, unit, name, quantity and price.
 * Only id and valor carry Resolvable column annotations, and valor is shown through
 * MoedaFormatter.
 */
package info.valnodor.erp.dto.relatorio;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.MoedaFormatter;

import java.math.BigDecimal;

public class ModelEtqProd {

    private String empresa;
    @Resolvable(colName = "Código")
    private Integer id;
    private String codBarras;
    private String un;
    private String nome;
    /**
     * Defaults to 1 only for the no-argument constructor; the full constructor overwrites it, even
     * with null.
     */
    private Integer quantidade = 1;
    @Resolvable(colName = "Valor", formatter = MoedaFormatter.class)
    private BigDecimal valor;

    /**
     * Assigns all seven fields as given, without checks or defaults.
     */
    public ModelEtqProd(String empresa, Integer id, String codBarras, String un, String nome, Integer quantidade, BigDecimal valor) {
        this.empresa = empresa;
        this.id = id;
        this.codBarras = codBarras;
        this.un = un;
        this.nome = nome;
        this.quantidade = quantidade;
        this.valor = valor;
    }

    public ModelEtqProd() {
    }

    public String getEmpresa() {
        return empresa;
    }

    public Integer getId() {
        return id;
    }

    public String getCodBarras() {
        return codBarras;
    }

    public String getUn() {
        return un;
    }

    public String getNome() {
        return nome;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setCodBarras(String codBarras) {
        this.codBarras = codBarras;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Accepts null, which drops the default quantity of 1.
     */
    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

}
