package info.valnodor.erp.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Composite key of Categoria (see @IdClass on Categoria): the id together with idEmpresa.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class CategoriaId implements Serializable {
    private Long id;
    private Long idEmpresa;
}
