package info.valnodor.erp.dto.categoria;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Filter of CategoriaService.findAll: id (equals), nome (like) and idEmpresa; null fields are not
 * filtered on.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Categoria Query")
public class CategoriaQueryDTO implements Serializable {

  private Long id;

  private Long idEmpresa;

  private String nome;

}
