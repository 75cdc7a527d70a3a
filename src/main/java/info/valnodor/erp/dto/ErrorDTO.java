package info.valnodor.erp.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Error body returned by GlobalExceptionHandler: HTTP status, message, time and request URI.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Erro")
public class ErrorDTO {

  private int status;

  private String message;

  private LocalDateTime timestamp;

  private String uriRequest;

}
