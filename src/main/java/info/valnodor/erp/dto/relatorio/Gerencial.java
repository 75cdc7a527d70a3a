package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Row of the management report (RelatorioGerencial): one financial title, built by
 * Financeiro.toGerencial. tipo and situacao hold the enum names.
 */
@Getter
@Setter
public class Gerencial {

	private int numero;
	private String serie;
	private int parcela;
	private LocalDate dataEmissao;
	private LocalDate dataVencimento;
	private LocalDate dataPagamento;
	private String tipo;
	private String situacao;
	private Long idCliForn;
	private String nomeCliForn;
	private BigDecimal vlrAcrescimo;
	private BigDecimal vlrDesconto;
	private BigDecimal juros;
	private BigDecimal multa;
	private BigDecimal vlrTitulo;
	private BigDecimal vlrSaldo;
	private Long idFormaPag;
	private String nomeFormaPag;
}
