/*
 * Request body for posting a status update; font and allContacts are wrapper types, so, like
 * statusJidList, they are omitted from the JSON when left null.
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
class SendStatusDTO {
    private String type;
    private String content;
    private String caption;
    private String backgroundColor;
    private Integer font;
    private Boolean allContacts;
    private List<String> statusJidList;
}
