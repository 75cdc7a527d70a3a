/*
 * Carries a liberado flag, a nome and a dataLiberacao timestamp for JSON exchange, with Lombok
 * accessors, builder, constructors and equality over all three fields.
 */
package info.valnodor.erp.dto.recebimentopay;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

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
@Schema(name = "Recebimento Pay Gerente Liberado")
public class RecebimentoLiberadoGerenteDTO {
    /**
     * A primitive boolean is never null, so NON_NULL never drops it, and it serializes as false
     * when unset.
     */
    private boolean liberado;
    private String nome;
    /**
     * A null nome or dataLiberacao is left out of the JSON.
     */
    private LocalDateTime dataLiberacao;
}
