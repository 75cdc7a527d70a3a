package info.valnodor.erp.dto.empresa;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Company entry of the login and user-switch combo boxes, filled from Empresa.toLoginListagemDTO.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Empresa Login Listagem")
public class EmpresaLoginListagemDTO {

  private Long id;

  private String nome;

  private String fantasia;

  /**
   * Text shown by the combo box: id and nome.
   */
  @Override
  public String toString() {
    return String.format("%s - %s", id, nome);
  }

}
