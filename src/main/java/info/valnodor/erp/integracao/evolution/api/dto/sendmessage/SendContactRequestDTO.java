/*
 * Request body pairing a destination number with ContactDTO cards; Jackson writes contact as a
 * JSON array and drops null fields.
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
class SendContactRequestDTO {
    private String number;
    private List<ContactDTO> contact;
}
