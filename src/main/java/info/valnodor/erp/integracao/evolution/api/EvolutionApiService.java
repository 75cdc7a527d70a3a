/*
 * Puts the two Evolution API Feign clients behind one service, normalizing phone numbers before
 * they leave the application and recording which instance is in use. Number handling strips every
 * non-digit, then prefixes the country code only when 11 digits remain. Choosing or unlinking an
 * instance changes only the shared EPrefs state, never the remote side. The remaining methods pass
 * their calls straight through to the clients.
 */
package info.valnodor.erp.integracao.evolution.api;

import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.integracao.evolution.api.dto.instance.ConnectionStateDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.CreateInstanceRequestDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceConnectDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendMediaUrlDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendTextDTO;

import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EvolutionApiService {

    /**
     * These are Feign proxies injected through the Lombok-generated constructor. Instance
     * lifecycle calls go to the first, message sends to the second.
     */
    private final EvolutionApiInstance evolutionApiInstance;
    private final EvolutionApiMessage evolutionApiMessage;

    public List<InstanceDTO> fetchInstances() {
        return evolutionApiInstance.fetchInstances();
    }

    public void criarInstancia(String nomeInstancia, String number) {

        // Removes every non-digit, so "(11) 98765-4321" becomes "11987654321". A null or blank
        // number skips this step and is passed on as it is.
        if (StringUtils.isNotBlank(number)) number = number.replaceAll("\\D", "");

        // "55" is prepended only when 11 digits remain (DDD + number), so "11987654321" becomes
        // "5511987654321". A number that already carries it, a 10-digit or blank one is sent unchanged.
        if (StringUtils.isNotBlank(number) && number.length() == 11) number = "55" + number;

        // Sends qrcode as true and a fixed integration type for every instance created here, so
        // callers control only the name and the number.
        CreateInstanceRequestDTO request = CreateInstanceRequestDTO.builder()
                .instanceName(nomeInstancia)
                .number(number)
                .qrcode(true)
                .integration("WHATSAPP-BAILEYS")
                .build();

        evolutionApiInstance.createInstance(request);
    }

    public void utilizarInstancia(InstanceDTO instanceDTO) {
        // Stores only the instance name in the shared EPrefs state and leaves the API key entry as
        // it is.
        EPrefs.getState().put(EPrefs.EAPI_INSTANCE_NAME, instanceDTO.getName());
    }

    /**
     * Clears both the instance name and the API key from EPrefs without calling the remote API, so
     * the instance itself still exists there.
     */
    public void desvincularInstancia() {
        EPrefs.getState().remove(EPrefs.EAPI_INSTANCE_NAME);
        EPrefs.getState().remove(EPrefs.EAPI_APIKEY);
    }

    public InstanceConnectDTO connectInstance(String instance) {
        return evolutionApiInstance.connectInstance(instance);
    }

    public ConnectionStateDTO getConnectionState(String instance) {
        return evolutionApiInstance.connectionState(instance);
    }

    /**
     * The ResponseEntity returned by the client is dropped, so callers learn of a failure only
     * through an exception.
     */
    public void restartInstance(String instance) {
        evolutionApiInstance.restartInstance(instance);
    }

    public void logoutInstance(String instance) {
        evolutionApiInstance.logoutInstance(instance);
    }

    public void deleteInstance(String instance) {
        evolutionApiInstance.deleteInstance(instance);
    }

    public void enviarTexto(String instance, SendTextDTO sendTextDTO) {

        // Same digit stripping as criarInstancia; "55" only before 11 digits (DDD + number), so a
        // number that already carries it (screens add it) is sent as it is. The caller's DTO is
        // changed in place.
        if (StringUtils.isNotBlank(sendTextDTO.getNumber())) sendTextDTO.setNumber(sendTextDTO.getNumber().replaceAll("\\D", ""));

        if (sendTextDTO.getNumber().length() == 11) sendTextDTO.setNumber("55" + sendTextDTO.getNumber());

        evolutionApiMessage.sendText(instance, sendTextDTO);
    }

    /**
     * Applies the same normalization as enviarTexto and also changes the caller's DTO in place
     * before it is posted.
     */
    public void enviarMidia(String instance, SendMediaUrlDTO sendMediaUrlDTO) {

        if (StringUtils.isNotBlank(sendMediaUrlDTO.getNumber())) sendMediaUrlDTO.setNumber(sendMediaUrlDTO.getNumber().replaceAll("\\D", ""));

        if (sendMediaUrlDTO.getNumber().length() == 11) sendMediaUrlDTO.setNumber("55" + sendMediaUrlDTO.getNumber());

        evolutionApiMessage.sendMedia(instance, sendMediaUrlDTO);
    }

}
