/*
 * Holds the same user fields for a login listing, serialized to JSON without null members and
 * built through Lombok's builder or constructors.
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
@Schema(name = "Usuario Login Listagem")
public class UsuarioLoginListagemDTO {

  private Long id;

  private String nome;

  private String login;

  private String senha;

  private BigDecimal descontoPerMax;
  
  /**
   * As primitives, these booleans start false and are always written to the JSON, unlike the
   * object fields.
   */
  private boolean administrador;

  private boolean gerente;

  private boolean inativo;

  @Override
  public String toString() {
    // Overrides Lombok's toString: id 3 and nome "Rui" print as "3 - Rui".
    return String.format("%s - %s", id, nome);
  }

}
