/*
 * Holds a nullable enabled flag and event names for SQS, shaped like the RabbitMQ settings; nulls
 * are dropped from JSON output.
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
 * SQS DTO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
class SqsDTO {
    private Boolean enabled;
    private List<String> events;
}
