/*
 * Checked exception that carries a list of group names; its message is always the class name, so
 * callers read the names through the getter.
 */
package info.valnodor.erp.integracao.poscontrole.exceptions;

import java.util.ArrayList;
import java.util.List;

public class PosControleGrupoExcecao extends Exception {
    public PosControleGrupoExcecao(List<String> nomeGrupoList) {
        super("PosControleGrupoExcecao");
        this.nomeGrupoList = nomeGrupoList;
    }

    /**
     * Field initializers run before the constructor body, so the constructor's argument, even
     * null, replaces this empty list.
     */
    private List<String> nomeGrupoList = new ArrayList<>();

    public List<String> getNomeGrupoList() {
        return nomeGrupoList;
    }

    public void setNomeGrupoList(List<String> nomeGrupoList) {
        this.nomeGrupoList = nomeGrupoList;
    }
}
