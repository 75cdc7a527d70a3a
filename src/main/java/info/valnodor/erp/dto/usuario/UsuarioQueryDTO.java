/*
 * Holds user lookup values (id, idEmpresa, nome, login) as a Serializable object whose null fields
 * are dropped from JSON.
 */
package info.valnodor.erp.dto.usuario;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Usuario Query")
public class UsuarioQueryDTO implements Serializable {

  /**
   * Every field is a Long or String, so any one can be null and is then omitted from the JSON.
   */
  private Long id;

  private Long idEmpresa;

  private String nome;

  private String login;


}
