package info.valnodor.erp.entity;

import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.CodigoId2Formatter;
import info.valnodor.erp.entity.formatter.CodigoId8Formatter;
import info.valnodor.erp.entity.formatter.LocalDateFormatter;
import info.valnodor.erp.entity.formatter.MoedaFormatter;
import info.valnodor.erp.util.enums.FinanceiroUtil;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * One payment (settlement) of a financial title (table pagfin, key idEmpresa, pgt, tipo, numero,
 * serie, parcela, idFormaPag), read and written by FinanceiroController through JDBC and listed in
 * FinanceiroForm's payments table.
 */
@Getter
@Setter
public class PagFin {

	private long idEmpresa;
	/**
	 * Sequential payment number within the title.
	 */
	@Resolvable(colName = "#")
	private Long pgt;
	@Resolvable(colName = "Número", formatter = CodigoId8Formatter.class)
	private int numero;
	@Resolvable(colName = "Parcela", formatter = CodigoId2Formatter.class)
	private int parcela;
	private long idFormaPag;
	@Resolvable(colName = "Forma Pag.")
	private String nomeFormaPag;
	@Resolvable(colName = "Série")
	private String serie;
	private FinanceiroUtil.Tipo tipo;
	@Resolvable(colName = "Valor", formatter = MoedaFormatter.class)
	private BigDecimal valor;
	@Resolvable(colName = "Data Pag.", formatter = LocalDateFormatter.class)
	private LocalDate dataLanc;
	private LocalDate dtCadastro;
	private LocalDate dtAtualizacao;
}
