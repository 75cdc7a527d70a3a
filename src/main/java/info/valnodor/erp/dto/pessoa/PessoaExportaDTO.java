/*
 * Flat carrier for exporting a person's registration data. Each field carries a ResolvableExport
 * annotation that supplies its column header. Some fields also name a format type or a formatter
 * class that controls how the value is rendered. The class implements GenericExportar, which is
 * what lets the export code accept it. It also overrides that interface's getColunaVazia so the
 * column always comes out blank.
 */
package info.valnodor.erp.dto.pessoa;

import info.valnodor.erp.annotations.GenericExportar;
import info.valnodor.erp.annotations.ResolvableExport;
import info.valnodor.erp.annotations.ResolvableExportFormatTypeEnum;
import info.valnodor.erp.annotations.formatter.BooleanFormatter;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PessoaExportaDTO implements GenericExportar {

	/**
	 * Fields without a formatType or formatter use whatever default ResolvableExport declares for
	 * plain values.
	 */
	@ResolvableExport(colName = "Código")
	private Long id;
	
	@ResolvableExport(colName = "Tipo")
	private String tipo;
	
	@ResolvableExport(colName = "Razão Social")
	private String nome;
	
	@ResolvableExport(colName = "Fantasia")
	private String fantasia;
	
	@ResolvableExport(colName = "CPF/CNPJ")
	private String cpfCnpj;
	
	@ResolvableExport(colName = "I.E.")
	private String ie;
	
	@ResolvableExport(colName = "Telefone")
	private String telefone1;
	
	@ResolvableExport(colName = "Telefone 2")
	private String telefone2;
	
	@ResolvableExport(colName = "Endereço")
	private String endereco;
	
	@ResolvableExport(colName = "Número")
	private String numero;
	
	@ResolvableExport(colName = "Bairro")
	private String bairro;
	
	@ResolvableExport(colName = "Cidade")
	private String cidade;
		
	@ResolvableExport(colName = "UF")
	private String uf;
	
	@ResolvableExport(colName = "CEP")
	private String cep;
	
	@ResolvableExport(colName = "E-mail")
	private String email;
	
	/**
	 * LOCALDATE is the format type given to every LocalDate field here: last purchase, birth and
	 * registration dates.
	 */
	@ResolvableExport(colName = "Data Ultima Compra", formatType = ResolvableExportFormatTypeEnum.LOCALDATE)
	private LocalDate dataUltimaCompra;
	
	/**
	 * REAIS is the format type used for each monetary BigDecimal field, including all three credit
	 * amounts below.
	 */
	@ResolvableExport(colName = "Vlr. Ultima Compra", formatType = ResolvableExportFormatTypeEnum.REAIS)
	private BigDecimal vlrUltimaCompra;

	@ResolvableExport(colName = "Data Nascimento", formatType = ResolvableExportFormatTypeEnum.LOCALDATE)
	private LocalDate dataNascimento;
	
	@ResolvableExport(colName = "Data Cadastro", formatType = ResolvableExportFormatTypeEnum.LOCALDATE)
	private LocalDate dataCadastro;
	
	/**
	 * This is the only field rendered through a formatter class instead of a format type, and it
	 * is the only primitive field, so it defaults to false.
	 */
	@ResolvableExport(colName = "Inativo", formatter = BooleanFormatter.class)
	private boolean inativo;
	
	@ResolvableExport(colName = "Vlr. Crédito", formatType = ResolvableExportFormatTypeEnum.REAIS)
	private BigDecimal vlrCredito;

	@ResolvableExport(colName = "Vlr. Crédito Disponivel", formatType = ResolvableExportFormatTypeEnum.REAIS)
	private BigDecimal vlrCreditoDisponivel;

	@ResolvableExport(colName = "Vlr. Crédito Utilizado", formatType = ResolvableExportFormatTypeEnum.REAIS)
	private BigDecimal vlrCreditoUtilizado;

	/**
	 * The value stored here is never exposed, because the getter below replaces the one Lombok
	 * would generate.
	 */
	@ResolvableExport(colName ="Coluna Vazia")
	private String colunaVazia;

	@Override
	public String getColunaVazia(){
		return "";
	}

}
