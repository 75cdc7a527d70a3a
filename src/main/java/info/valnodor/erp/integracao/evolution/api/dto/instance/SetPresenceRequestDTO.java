/*
 * Request body carrying a single presence string; when presence is null the NON_NULL rule leaves
 * an empty JSON object.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * SET PRESENCE REQUEST DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
class SetPresenceRequestDTO {
    private String presence;
}
