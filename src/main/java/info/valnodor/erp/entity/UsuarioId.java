package info.valnodor.erp.entity;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Composite key of Usuario (see @IdClass on Usuario): the id together with idEmpresa.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class UsuarioId implements Serializable {
    private Long id;
    private Long idEmpresa;
}
