package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * Summary of an NF-e issued against the company (table docs_resumo), filled from the SEFAZ
 * distribution service (resNFe / procNFe) and read and written by DocResumoController.
 */
@Getter
@Setter
public class DocResumo {

	private String serie;
	private int numero;
	private LocalDateTime dataEmissao;
	private LocalDateTime dataRecebimento;
	private String razaoSocial;
	private String cnpjCpf;
	private String ie;
	private BigDecimal valor;
	/**
	 * 44-digit access key.
	 */
	private String chave;
	private int situacao;
	private int operacao;
	/**
	 * True once the full XML (procNFe) was received, false while only the summary is known.
	 */
	private boolean xmlCompleto;
	private boolean importada;
	/**
	 * XML received with the document; not stored in docs_resumo.
	 */
	private String xml;
}
