/*
 * Holds instance settings nested in InstanceDTO under the Setting key, visible only inside this
 * package.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.ZonedDateTime;

/**
 * SETTING DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
class SettingsDTO {

    private String id;
    /**
     * Primitive flags default to false when absent from the input and, never being null, are
     * always written despite NON_NULL.
     */
    private boolean rejectCall;
    private String msgCall;
    private boolean groupsIgnore;
    private boolean alwaysOnline;
    private boolean readMessages;
    private boolean readStatus;
    private boolean syncFullHistory;
    private String wavoipToken;
    private ZonedDateTime createdAt;
    private ZonedDateTime updatedAt;
    private String instanceId;
}
