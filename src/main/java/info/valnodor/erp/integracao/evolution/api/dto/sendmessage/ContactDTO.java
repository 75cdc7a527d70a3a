/*
 * Carries one contact card's details; with NON_NULL inclusion, Jackson leaves any unset field out
 * of the JSON, so callers set only what they have.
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
class ContactDTO {
    private String fullName;
    private String wuid;
    private String phoneNumber;
    private String organization;
    private String email;
    private String url;
}
