/*
 * Carries one payment made against a receipt: the receipt id, the payment type, card transaction
 * data, two receipt texts and the amount. Lombok generates accessors, a builder, both constructors
 * and equality, and JSON output drops null fields.
 */
package info.valnodor.erp.dto.recebimentopay;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.enums.TipoPagamentoEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Recebimento Pay Pagar")
public class RecebimentoPagarDTO {

	/**
	 * Id of the receipt this payment settles.
	 */
	private Long recebimentoId;
	private TipoPagamentoEnum tipoPagamento;
	private String tBand;// bandeira
	private String cAut;// autorização
	private String nsuHost;// id da transação
	private String comprovante;// comprovante COM VIA ESTABECIMENTO
	private String comprovanteCliente;// comprovante SEM VIA ESTABECIMENTO
	/**
	 * BigDecimal keeps the amount as an exact decimal, without binary floating-point rounding.
	 */
	private BigDecimal valor;
}
