/*
 * Holds one selectable row of a list message; SectionDTO groups these under its rows, and Jackson
 * omits any field left null.
 */
package info.valnodor.erp.integracao.evolution.api.dto.sendmessage;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
class ListRowDTO {
    private String title;
    private String description;
    private String rowId;
}
