/*
 * Holds one listing row as a mutable Lombok bean, built by builder or setters, compared field by
 * field, and written by Jackson with null fields left out.
 */
package info.valnodor.erp.dto.recebimentopay;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.util.enums.DocUtil;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Recebimento Pay Listagem")
public class RecebimentoListagemDTO {
    private Long id;
    private String empresaCpfCnpj;
    private StatusRecebimentoPayEnum status;
    private DocUtil.TipoDoc tipoDoc;
    /**
     * A primitive int is never null, so NON_NULL never hides it; a no-args instance reports 0.
     */
    private int numero;
    private String serie;
    private String clienteNome;
    private String clienteCpfCnpj;
    private String formaPagamentoDescricao;
    private TipoPagamentoEnum tipoPagamento;
    private TipoPagamentoValnodorPayEnum tipoPagamentoValnodorPay;
    /**
     * Same as numero: always serialized, defaulting to 0.
     */
    private int parcelas;
    private String tBand;
    private String cAut;
    private String nsuHost;
    private BigDecimal totalVenda;
    /**
     * Lombok equality uses BigDecimal.equals, which checks scale, so 10.0 and 10.00 make otherwise
     * equal rows unequal.
     */
    private BigDecimal valor;
}
