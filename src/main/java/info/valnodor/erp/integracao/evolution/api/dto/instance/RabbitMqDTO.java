/*
 * Holds a nullable enabled flag and event names for RabbitMQ; nulls are left out of JSON, and the
 * class is visible only inside this package.
 */
package info.valnodor.erp.integracao.evolution.api.dto.instance;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.List;

/**
 * RABBIT MQ DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
class RabbitMqDTO {
    private Boolean enabled;
    private List<String> events;
}
