/*
 * Carries one row of an MDF-e listing: series, number, emission and trip-start timestamps, key,
 * state, CT-e and NF-e counts, cargo quantity, unit and value, and driver name. Lombok generates
 * getters, setters, equals and hashCode over all fields, a builder and both constructors. Jackson
 * omits null fields when serializing.
 */
package info.valnodor.erp.dto.mdfe;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.towel.el.annotation.Resolvable;

import info.valnodor.erp.entity.formatter.LocalDateTimeFormatter;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.enums.MdfeTipoUnidadeCargaEnum;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.math.BigDecimal;
import java.time.LocalDateTime;

@Getter
@Setter
@EqualsAndHashCode
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "MDF-e Listagem")
public class MdfeListagemDTO {

    private Long id;

    @Resolvable(colName = "Série")
    private String serie;

    /**
     * Primitive int, so it is always written to JSON, as 0 when unset, unlike the nullable fields.
     */
    @Resolvable(colName = "Número")
    private int numero;

    @Resolvable(colName = "Data Emissão", formatter = LocalDateTimeFormatter.class)
    private LocalDateTime dataEmissao;

    @Resolvable(colName = "Data Inicio Viagem", formatter = LocalDateTimeFormatter.class)
    private LocalDateTime dataInicioViagem;

    @Resolvable(colName = "Chave")
    private String chave;
    
    @Resolvable(colName = "Situação")
    private MdfeEstadoEnum estado;
    
    @Resolvable(colName = "Qtd. CT-e")
    private Long qCte;
    
    @Resolvable(colName = "Qtd. NF-e")
    private Long qNfe;

    @Resolvable(colName = "Peso Carga")
    private BigDecimal qCarga;

    @Resolvable(colName = "Unid. Carga")
    private MdfeTipoUnidadeCargaEnum cUnid;

    @Resolvable(colName = "Total Carga")
    private BigDecimal vCarga;

    @Resolvable(colName = "Motorista")
    private String motoristaNome;

}
