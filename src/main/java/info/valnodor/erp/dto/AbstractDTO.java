/*
 * Base for serializable DTOs that hide the numeric id from JSON and expose a UUID derived from it
 * instead.
 */
package info.valnodor.erp.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import info.valnodor.erp.util.UUIDUtils;

import java.io.Serializable;
import java.util.UUID;

public abstract class AbstractDTO implements Serializable {
    @JsonIgnore
    private Long id;

    private UUID uuid;

    public UUID getUuid() {
        // The UUID is derived once and cached, so a later setId does not change it; it stays null
        // while both fields are null.
        if (uuid == null && id != null) {
            uuid = UUIDUtils.asUuid(id);
        }
        return uuid;
    }

    public Long getId() {
        return this.id;
    }

    @JsonIgnore
    public void setId(final Long id) {
        this.id = id;
    }

    public void setUuid(final UUID uuid) {
        this.uuid = uuid;
    }
}
