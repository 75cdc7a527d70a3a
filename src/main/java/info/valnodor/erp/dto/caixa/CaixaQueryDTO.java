/*
 * Query criteria (a history id, a date range and a description) with Lombok accessors, builder and
 * constructors; null fields are left out of JSON.
 */
package info.valnodor.erp.dto.caixa;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.time.LocalDate;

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
@Schema(name = "Caixa Query")
public class CaixaQueryDTO implements Serializable {

    /**
     * As a primitive int this defaults to 0 and is always serialized, because NON_NULL never drops
     * it.
     */
    private int caixaHistoricoId;

    private LocalDate dataInicial;

    private LocalDate dataFinal;

    private String descricao;

}
