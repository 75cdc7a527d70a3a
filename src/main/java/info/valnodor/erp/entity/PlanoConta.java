package info.valnodor.erp.entity;

import info.valnodor.erp.util.enums.CaixaUtil;

import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Chart-of-accounts entry of one company (table planoconta, key id + idEmpresa), read and written
 * by PlanoContaController through JDBC. tipo is stored as its name (R = receita, D = despesa).
 */
@Getter
@Setter
public class PlanoConta {

	private Long id;
	private CaixaUtil.Tipo tipo;
	private String descricao;
	/**
	 * User that last saved the record (column usuario); only id and nome are filled.
	 */
	private Usuario usuario;
	private LocalDate dtCadastro;
	private LocalDate dtAtualizacao;

	/**
	 * Placeholder entry with id 0 and the label "<selecione>"; the screens read id 0 as "none".
	 * tipo stays null.
	 */
	public static PlanoConta empty() {
		PlanoConta planoConta = new PlanoConta();
		planoConta.setId(0L);
		planoConta.setDescricao("<selecione>");
		return planoConta;
	}

	/**
	 * "id - descricao", or only descricao for the placeholder (id null or 0).
	 */
	@Override
	public String toString() {
		if (id != null && id != 0L) {
			return id + " - " + descricao;
		}
		return descricao;
	}
}
