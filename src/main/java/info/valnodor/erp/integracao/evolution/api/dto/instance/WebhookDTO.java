package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;
import java.util.Map;

/**
 * Null fields are left out of the JSON, so an unset byEvents or base64 sends no value at all,
 * which differs from false. An empty events list is still sent.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
class WebhookDTO {
    private String url;

    /**
     * Se verdadeiro, cria caminhos específicos de eventos no URL e envia eventos para estes caminhos.
     * Se falso, coloca todo o conteúdo no URL.
     */
    private Boolean byEvents;

    /**
     * Se verdadeiro, inclui todos os dados de arquivo ou mídia em binário.
     * Se falso, nenhum dado binário será enviado.
     */
    private Boolean base64;

    private Map<String, String> headers;

    private List<String> events;
}
