/*
 * Request body for a list message: header texts plus SectionDTO entries, each holding ListRowDTO
 * rows, so the JSON nests sections and then rows; null fields are omitted.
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
class SendListDTO {
    private String number;
    private String title;
    private String description;
    private String buttonText;
    private String footerText;
    private List<SectionDTO> sections;
}
