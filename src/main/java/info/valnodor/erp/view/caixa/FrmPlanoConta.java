/*
 * A single list window for the chart of accounts. The base consulta class builds the table and the
 * search from the constructor's settings, and this class adds the include, edit and delete actions
 * behind their permission checks, plus a public reload that can first clear the search text.
 */
package info.valnodor.erp.view.caixa;

import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.Map;

/**
 * Chart of accounts ("Caixa-PlanoConta"); new and edit open FrmCadPlanoConta.
 */
public final class FrmPlanoConta extends AbstractEntityConsulta<PlanoConta> {

    /**
     * Holds the one open list; getInstancia creates it and the registered callback clears it.
     */
    private static FrmPlanoConta instance;
    private final PlanoContaController planoContaController;

    private FrmPlanoConta(PlanoContaController planoContaController) {
        // Columns are property:header pairs. The filter rereads getAll on every search, and its
        // single Map.entry ties the Descrição option to getDescricao.
        super("Plano de Contas", PlanoConta.class,
                Arrays.asList("id:Código", "tipo:Tipo", "descricao:Descrição"),
                new String[]{"Descrição", "Código"},
                criterio -> filtrar(planoContaController.getAll(), criterio, PlanoConta::getId,
                        Map.entry("Descrição", PlanoConta::getDescricao)),
                "Caixa-PlanoConta");
        this.planoContaController = planoContaController;
        // The base class receives a callback that empties the static field, so the next
        // getInstancia builds a fresh window.
        registrarInstancia(() -> instance = null);
    }

    public static FrmPlanoConta getInstancia() {
        if (instance == null) {
            instance = new FrmPlanoConta(new PlanoContaController());
        }
        return instance;
    }

    /**
     * Reloads the list; with manterBusca false the search text is cleared first.
     */
    public void carregarTabelaPlanoConta(boolean manterBusca) {
        // Passing true reloads with the current search still applied.
        if (!manterBusca) {
            limparBusca();
        }
        carregarTabela();
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            FrmPrincipal.carregarTela(false, true, new FrmCadPlanoConta());
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            PlanoConta planoConta = getSelecionado("Editar");
            if (planoConta != null) {
                FrmPrincipal.carregarTela(false, true, new FrmCadPlanoConta(planoConta));
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            PlanoConta planoConta = getSelecionado("Excluir");
            // A selected account and the user's confirmation are both required. The table is
            // reloaded after the delete so the removed account disappears.
            if (planoConta != null && confirmarExclusao()) {
                planoContaController.deleteById(planoConta.getId());
                carregarTabela();
            }
        }
    }
}
