/*
 * Maps a company record read from JSON, with Jackson filling the fields and Lombok generating
 * accessors, equality and toString. Nested types carry legal nature, size, tax-regime status and
 * members.
 */
package info.valnodor.erp.service.ativacao.cnpja;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class EmpresaDTO {

    private Long id;
    /**
     * Key names differ from field names, so each mapping rests on its annotation; renaming a field
     * does not change the JSON key.
     */
    @JsonProperty("name")
    private String razaoSocial;
    @JsonProperty("equity")
    private BigDecimal capitalSocial;
    @JsonProperty("nature")
    private NaturezaJuridicaDTO naturezaJuridica;
    @JsonProperty("size")
    private PorteDTO porte;
    private SimplesDTO simples;
    private SimeiDTO simei;

    /**
     * Starts as an empty list, so a response without "members" gives an empty list, not null.
     */
    @JsonProperty("members")
    private List<SocioDTO> socios = new ArrayList<>();

}
