/*
 * Holds optional filter values for querying MDF-e records. Jackson leaves null fields out of the
 * JSON, and Lombok generates the accessors, a builder, both constructors and field-based equality.
 */
package info.valnodor.erp.dto.mdfe;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.enums.MdfeEstadoEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Schema(name = "MDF-e Query")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MdfeQueryDTO implements Serializable {

    private Long empresaId;
    private String serie;
    /**
     * Because it is a primitive int, numero defaults to 0 rather than null, so NON_NULL never
     * omits it from serialized JSON.
     */
    private int numero;
    private MdfeEstadoEnum estado;
    private LocalDate dataEmissaoInicial;
    private LocalDate dataEmissaoFinal;
    private LocalDate dataInicioViagemInicial;
    private LocalDate dataInicioViagemFinal;

}
