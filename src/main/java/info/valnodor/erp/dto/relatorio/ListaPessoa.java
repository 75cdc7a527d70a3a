/*
 * Plain bean that the people report reads through its getters. Every value is prepared beforehand,
 * so the report does no formatting of its own. Only vlrCredito and vlrUltCompra are numbers; dates
 * arrive as ready-made text.
 */
package info.valnodor.erp.dto.relatorio;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

/**
 * Row of the people listing report (REP14), built by Pessoa.toListaPessoa. Dates are already
 * formatted as text.
 */
@Getter
@Setter
public class ListaPessoa {

	private Long id;
	private String nome;
	private String fantasia;
	private int situacao;
	private String tipo;
	private String cpfCnpj;
	private String ie;
	private String rgIm;
	private String dtNasc;
	private String telefone1;
	private String telefone2;
	private String contato;
	private String email;
	private int idCidade;
	private String nomeCidade;
	private String uf;
	private String cep;
	private String endereco;
	private String numero;
	private String bairro;
	private String complemento;
	private BigDecimal vlrCredito;
	private String dtCadastro;
	private String dtAtualizacao;
	private String observacao;
	private long usuario;
	private String dtUltCompra;
	private BigDecimal vlrUltCompra;
}
