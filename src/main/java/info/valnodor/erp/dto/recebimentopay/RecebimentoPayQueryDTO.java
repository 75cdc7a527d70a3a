/*
 * Query criteria for RecebimentoPay records. It adds a status and a company CPF/CNPJ to the fields
 * inherited from AbstractQueryDTO, and its equality and toString include those inherited fields.
 */
package info.valnodor.erp.dto.recebimentopay;

import info.valnodor.erp.dto.AbstractQueryDTO;
import info.valnodor.erp.entity.RecebimentoPay;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Schema(name = "Recebimento Query")
public class RecebimentoPayQueryDTO extends AbstractQueryDTO<RecebimentoPay> {
	private StatusRecebimentoPayEnum status;
	/**
	 * Stored as a plain String, so no CPF or CNPJ format is checked here.
	 */
	private String empresaCpfCnpj;
}
