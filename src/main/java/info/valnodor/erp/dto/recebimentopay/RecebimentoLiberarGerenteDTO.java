/*
 * Wraps a single senha string as a JSON body, with Lombok accessors, builder, constructors and
 * field-based equality.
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

@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Schema(name = "Recebimento Pay Liberar Gerente")
public class RecebimentoLiberarGerenteDTO {
    /**
     * Instances with equal senha values compare equal, and a null senha is omitted from serialized
     * JSON.
     */
    private String senha;
}
