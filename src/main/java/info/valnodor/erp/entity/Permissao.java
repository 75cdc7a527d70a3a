/*
 * Access flags for one user on one screen within a company: whether the screen opens at all, and
 * whether the user may include, alter or delete.
 */
package info.valnodor.erp.entity;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Permissao implements Serializable {
    private Long   empresa;
    private Long   usuario;
    private String tela;
    private boolean acesso;
    private boolean incluir;
    private boolean alterar;
    private boolean excluir;
}
