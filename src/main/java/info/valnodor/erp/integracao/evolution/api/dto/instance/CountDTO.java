package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * COUNT DTO: the "_count" object of an instance, with the number of stored messages, contacts and
 * chats. The JSON keys are capitalised.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class CountDTO {

    @JsonProperty("Message")
    private Integer message;

    @JsonProperty("Contact")
    private Integer contact;

    @JsonProperty("Chat")
    private Integer chat;
}
