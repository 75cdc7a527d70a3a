/*
 * Holds one opening-and-closing session of a cash register: the opening and closing dates and
 * times, starting and ending amounts, the operator and the session status. The two date-time
 * getters and toString build display text from these fields, falling back to a dashed placeholder
 * while a date or time is missing and to zero for a missing amount.
 */
package info.valnodor.erp.entity;

import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.CaixaUtil;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;

public class CaixaHistorico {
	private Long idEmpresa;
	private int id;
	private LocalDate dtAbertura;
	private LocalTime hrAbertura;
	private LocalDate dtFechamento;
	private LocalTime hrFechamento;
	/**
	 * Both amounts start at zero; the getters also restore zero if a setter later stores null.
	 */
	private BigDecimal vlrInicial = BigDecimal.ZERO;
	private BigDecimal vlrFinal = BigDecimal.ZERO;
	private Usuario usuario;
	private CaixaUtil.Status status;
					
	public CaixaHistorico() {		
	}	

	public Long getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Long idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public LocalDate getDtAbertura() {
		return dtAbertura;
	}

	public void setDtAbertura(LocalDate dtAbertura) {
		this.dtAbertura = dtAbertura;
	}

	public LocalTime getHrAbertura() {
		return hrAbertura;
	}

	public void setHrAbertura(LocalTime hrAbertura) {
		this.hrAbertura = hrAbertura;
	}

	public String getDtHrAbertura() {
        // Both parts must be present; if either the date or the time is null the placeholder is
        // returned, so a session that is not yet closed shows dashes for its closing value.
        if ((this.dtAbertura == null) || (this.hrAbertura == null)) {
            return " --/--/---- --:--:--";
        }					
        // Joins the DataUtil forms of the date and the time with a single space.
        return (DataUtil.asLocalDate(dtAbertura) + " " + DataUtil.asLocalTime(hrAbertura)); 
    }

	public LocalDate getDtFechamento() {
		return dtFechamento;
	}

	public void setDtFechamento(LocalDate dtFechamento) {
		this.dtFechamento = dtFechamento;
	}

	public LocalTime getHrFechamento() {
		return hrFechamento;
	}

	public void setHrFechamento(LocalTime hrFechamento) {
		this.hrFechamento = hrFechamento;
	}

	public String getDtHrFechamento() {
        if ((this.dtFechamento == null) || (this.hrFechamento == null)) {
            return " --/--/---- --:--:--";
        }				
        return (DataUtil.asLocalDate(dtFechamento) + " " + DataUtil.asLocalTime(hrFechamento)); 
    }

	public BigDecimal getVlrInicial() {
		// The null is replaced with zero and stored, so toString and callers can format or add the
		// value without a null check.
		if (this.vlrInicial == null) {
			this.vlrInicial = BigDecimal.ZERO;
		}
		return vlrInicial;
	}

	public void setVlrInicial(BigDecimal vlrInicial) {
		this.vlrInicial = vlrInicial;
	}

	public BigDecimal getVlrFinal() {
		if (this.vlrFinal == null) {
			this.vlrFinal = BigDecimal.ZERO;
		}
		return vlrFinal;
	}

	public void setVlrFinal(BigDecimal vlrFinal) {
		this.vlrFinal = vlrFinal;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public CaixaUtil.Status getStatus() {
		return status;
	}

	public void setStatus(CaixaUtil.Status status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Goes through the getters rather than the fields, so missing dates print as the dashed
		// placeholder and null amounts print as zero currency.
		StringBuilder sb = new StringBuilder();
		sb.append(id);
		sb.append(" - Abertura: ").append(getDtHrAbertura());
		sb.append(" (").append(FormatterUtil.currency(getVlrInicial(), FormatterUtil.DFD)).append(") ");
		sb.append(" / Fechamento: ").append(getDtHrFechamento());
		sb.append(" (").append(FormatterUtil.currency(getVlrFinal(), FormatterUtil.DFD)).append(") ");
		return sb.toString();
	}	
}
