package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * CREATE INSTANCE REQUEST DTO: body of POST /instance/create.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class CreateInstanceRequestDTO {

    private String instanceName;
    /**
     * WhatsApp number of the instance, with country code.
     */
    private String number;
    /**
     * True asks the API to generate the QR code for the connection.
     */
    private boolean qrcode;
    /**
     * Connection kind, e.g. "WHATSAPP-BAILEYS".
     */
    private String integration;
}
