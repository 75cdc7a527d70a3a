/*
 * Checked exception that carries the group names involved, with a fixed message; the constructor
 * overwrites the empty default list with the caller's list, so a null argument leaves the field
 * null.
 */
package info.valnodor.erp.service.poscontrole.exceptions;

import java.util.ArrayList;
import java.util.List;

public class PosControleGrupoExcecao extends Exception {

    public PosControleGrupoExcecao(List<String> nomeGrupoList) {
        super("PosControleGrupoExcecao");
        this.nomeGrupoList = nomeGrupoList;
    }

    private List<String> nomeGrupoList = new ArrayList<>();

    public List<String> getNomeGrupoList() { return nomeGrupoList; }
    public void setNomeGrupoList(List<String> nomeGrupoList) { this.nomeGrupoList = nomeGrupoList; }
}
