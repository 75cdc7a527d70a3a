/*
 * Mutable value holding one rate, aliquota, for a pair of UF codes going from ufOrigem to
 * ufDestino. Either constructor may be used, and nothing checks the codes or the rate. Only the
 * rate carries a column annotation; toString prints all three fields.
 */
package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.MoedaDF2Formatter;

import java.math.BigDecimal;

public class AliquotaInterestadual {
	private String ufOrigem;
	private String ufDestino;
	/**
	 * Exposes this field as the column "Aliquota (%)", rendered through MoedaDF2Formatter. The two
	 * UF fields carry no such annotation.
	 */
	@Resolvable(colName="Aliquota (%)", formatter= MoedaDF2Formatter.class)
	private BigDecimal aliquota;
	
	public AliquotaInterestadual(String ufOrigem, String ufDestino, BigDecimal aliquota) {
		this.ufOrigem = ufOrigem;
		this.ufDestino = ufDestino;
		this.aliquota = aliquota;
	}
	public AliquotaInterestadual() {	}
	public String getUfOrigem() { return ufOrigem; }
	public String getUfDestino() { return ufDestino; }
	public BigDecimal getAliquota() { return aliquota; }
	public void setUfOrigem(String ufOrigem) { this.ufOrigem = ufOrigem; }
	public void setUfDestino(String ufDestino) { this.ufDestino = ufDestino; }
	public void setAliquota(BigDecimal aliquota) { this.aliquota = aliquota; }
	
	@Override
	public String toString() {
		return "AliquotaInterestadual(ufOrigem=" + this.getUfOrigem() + ", ufDestino=" + this.getUfDestino() + ", aliquota=" + this.getAliquota() + ")";
	}
}
