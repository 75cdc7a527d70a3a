/*
 * Groups ListRowDTO entries under a title; a null rows list is left out of the JSON, but an empty
 * list is still written.
 */
package info.valnodor.erp.integracao.evolution.api.dto.sendmessage;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
class SectionDTO {
    private String title;
    private List<ListRowDTO> rows;
}
