/*
 * A single list window of units of measure. The base consulta class builds the table and the
 * search from the settings passed to its constructor, and this class adds only the include, edit
 * and delete actions, each behind its own permission check.
 */
package info.valnodor.erp.view.cadastro.unidademedida;

import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.Map;

/**
 * List of units of measure ("Cadastros-UnMed"); new and edit open FrmCadUnMed.
 */
public final class FrmUnMed extends AbstractEntityConsulta<UnidadeMedida> {

    /**
     * Holds the one open list. getInstancia creates it, and the callback registered in the
     * constructor clears it.
     */
    private static FrmUnMed instance;
    private final UnMedController unMedController;

    private FrmUnMed(UnMedController unMedController) {
        // Columns are given as property:header pairs. The filter calls getAll again on every
        // search, and each Map.entry ties a search option to the getter it matches.
        super("Consulta de Unidades de Medida", UnidadeMedida.class,
                Arrays.asList("id:Código", "unMed:Unidade", "nome:Descrição"),
                new String[]{"Descrição", "Unidade", "Código"},
                criterio -> filtrar(unMedController.getAll(), criterio, UnidadeMedida::getId,
                        Map.entry("Descrição", UnidadeMedida::getNome),
                        Map.entry("Unidade", UnidadeMedida::getUnMed)),
                "Cadastros-UnMed");
        this.unMedController = unMedController;
        // Gives the base class a callback that empties the static field, so the next getInstancia
        // builds a new window.
        registrarInstancia(() -> instance = null);
    }

    public static FrmUnMed getInstancia() {
        if (instance == null) {
            instance = new FrmUnMed(new UnMedController());
        }
        return instance;
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            FrmPrincipal.carregarTela(false, true, new FrmCadUnMed());
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            UnidadeMedida unMed = getSelecionado("Editar");
            if (unMed != null) {
                FrmPrincipal.carregarTela(false, true, new FrmCadUnMed(unMed));
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            UnidadeMedida unMed = getSelecionado("Excluir");
            // Deleting needs both a selected unit and the user's confirmation. The table is
            // reloaded afterwards so the removed row disappears.
            if (unMed != null && confirmarExclusao()) {
                unMedController.deleteById(unMed.getId());
                carregarTabela();
            }
        }
    }
}
