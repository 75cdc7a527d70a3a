/*
 * Maps a credit balance from JSON into two counts, one carried over and one for the current month.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class SaldoResponseDTO {

    @JsonProperty("perpetual")
    private Integer acumuladoMesesAnteriores;
    @JsonProperty("transient")
    private Integer creditosMesAtual;

}
