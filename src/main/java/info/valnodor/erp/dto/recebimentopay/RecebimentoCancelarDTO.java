/*
 * Holds a single recebimentoId for JSON exchange, with Lombok-generated getters, setters, builder,
 * both constructors and field-based equality, documented under an OpenAPI schema name.
 */
package info.valnodor.erp.dto.recebimentopay;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Under NON_NULL, Jackson omits recebimentoId from serialized JSON when it is null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Schema(name = "Recebimento Pay Cancelar")
public class RecebimentoCancelarDTO {
    private Long recebimentoId;
}
