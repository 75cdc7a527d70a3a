/*
 * Carries one user's fields for a listing response. It is built through Lombok's builder or
 * constructors and serialized to JSON with null fields left out.
 */
package info.valnodor.erp.dto.usuario;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Usuario Listagem")
public class UsuarioListagemDTO {

  private Long id;

  private String nome;

  private String login;

  private String senha;

  private BigDecimal descontoPerMax;
  
  /**
   * These primitive flags default to false and can never be null, so they always appear in the
   * JSON.
   */
  private boolean administrador;

  private boolean gerente;

  private boolean inativo;

  @Override
  public String toString() {
    // Replaces Lombok's generated toString: id 7 and nome "Ana" give "7 - Ana", and a null id
    // prints as "null".
    return String.format("%s - %s", id, nome);
  }

}
