/*
 * Mutable record of a benefício identified by codigo. It has one boolean flag for each of eleven
 * CST codes, from CST00 to CST90, plus an optional date range and two texts. No constructor is
 * declared, so a new instance starts with every flag false and every reference null, and the
 * setters fill it in.
 */
package info.valnodor.erp.entity;

import java.time.LocalDate;

public class BeneficioFiscal {
	private Long id;
    private String codigo;
    /**
     * Field names keep the uppercase CST prefix. Each setter takes a parameter with a lowercase c,
     * such as cST00, so the unqualified assignment in the setter still reaches the field.
     */
    private boolean CST00;
    private boolean CST10;
    private boolean CST20;
    private boolean CST30;
    private boolean CST40;
    private boolean CST41;
    private boolean CST50;
    private boolean CST51;
    private boolean CST60;
    private boolean CST70;
    private boolean CST90;
    /**
     * dataInicio and dataFim are set independently. Nothing here checks for null or for their
     * order, so a range with only one end, or with dataFim before dataInicio, is kept as given.
     */
    private LocalDate dataInicio;
    private LocalDate dataFim;
    private String descricao;
    private String observacao;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public boolean isCST00() {
		return CST00;
	}
	public void setCST00(boolean cST00) {
		CST00 = cST00;
	}
	public boolean isCST10() {
		return CST10;
	}
	public void setCST10(boolean cST10) {
		CST10 = cST10;
	}
	public boolean isCST20() {
		return CST20;
	}
	public void setCST20(boolean cST20) {
		CST20 = cST20;
	}
	public boolean isCST30() {
		return CST30;
	}
	public void setCST30(boolean cST30) {
		CST30 = cST30;
	}
	public boolean isCST40() {
		return CST40;
	}
	public void setCST40(boolean cST40) {
		CST40 = cST40;
	}
	public boolean isCST41() {
		return CST41;
	}
	public void setCST41(boolean cST41) {
		CST41 = cST41;
	}
	public boolean isCST50() {
		return CST50;
	}
	public void setCST50(boolean cST50) {
		CST50 = cST50;
	}
	public boolean isCST51() {
		return CST51;
	}
	public void setCST51(boolean cST51) {
		CST51 = cST51;
	}
	public boolean isCST60() {
		return CST60;
	}
	public void setCST60(boolean cST60) {
		CST60 = cST60;
	}
	public boolean isCST70() {
		return CST70;
	}
	public void setCST70(boolean cST70) {
		CST70 = cST70;
	}
	public boolean isCST90() {
		return CST90;
	}
	public void setCST90(boolean cST90) {
		CST90 = cST90;
	}
	public LocalDate getDataInicio() {
		return dataInicio;
	}
	public void setDataInicio(LocalDate dataInicio) {
		this.dataInicio = dataInicio;
	}
	public LocalDate getDataFim() {
		return dataFim;
	}
	public void setDataFim(LocalDate dataFim) {
		this.dataFim = dataFim;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
}
