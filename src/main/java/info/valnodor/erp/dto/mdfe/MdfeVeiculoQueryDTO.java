/*
 * Holds optional vehicle filter values for MDF-e queries. Null fields are left out of Jackson
 * output, and Lombok supplies accessors, a builder, constructors and equality.
 */
package info.valnodor.erp.dto.mdfe;

import com.fasterxml.jackson.annotation.JsonInclude;

import info.valnodor.erp.enums.MdfeTipoCarroceriaEnum;
import info.valnodor.erp.enums.MdfeTipoRodadoEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Schema(name = "MDF-e Veiculo Query")
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MdfeVeiculoQueryDTO implements Serializable {

    /**
     * Unlike numero in the query DTO, codigo is a boxed Long, so an unset value stays null and is
     * omitted.
     */
    private Long codigo;
    private String placa;
    private MdfeTipoRodadoEnum tipoRod;
    private MdfeTipoCarroceriaEnum tipoCar;

}
