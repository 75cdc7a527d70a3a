/*
 * Request body for a plain text message, exposing number, text and delay through getters that
 * Jackson reads.
 */
package info.valnodor.erp.integracao.evolution.api.dto.sendmessage;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor()
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SendTextDTO {
    private String number;
    private String text;
    /**
     * The builder uses 2200 unless delay is set; as a primitive it is always written, even as
     * zero.
     */
    @Builder.Default
    private int delay = 2200;

    public SendTextDTO(String number, String text, int delay) {
        this.number = number;
        this.text = text;
        this.delay = delay;
    }

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    public int getDelay() {
        return delay;
    }
}
