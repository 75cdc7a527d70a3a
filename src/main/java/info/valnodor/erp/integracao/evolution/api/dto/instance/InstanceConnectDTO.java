package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * INSTANCE CONNECT DTO: answer of GET /instance/connect/{instance}. code is the text to render as
 * the QR code, pairingCode the code to type on the phone instead, count the number of QR codes
 * generated so far.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class InstanceConnectDTO {

    private String pairingCode;
    private String code;
    private Integer count;
}
