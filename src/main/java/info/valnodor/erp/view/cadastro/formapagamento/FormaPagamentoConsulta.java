/*
 * Lists payment methods in the shared AbstractEntityConsulta screen and opens FormaPagamentoForm
 * to add or change one. The screen is a static singleton built on the first getInstancia call and
 * reset by a callback given to the base class. Every search reloads all methods from the
 * controller, then filters by name or by id. New, edit and delete each check their own permission
 * flag first.
 */
package info.valnodor.erp.view.cadastro.formapagamento;

import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.Map;

/**
 * List of payment methods of the current company ("Cadastros-FormasPag"); new and edit open
 * FormaPagamentoForm.
 */
public final class FormaPagamentoConsulta extends AbstractEntityConsulta<FormaPagamento> {

    private static FormaPagamentoConsulta instance;
    private final FormaPagamentoController formaPagamentoController;

    private FormaPagamentoConsulta(FormaPagamentoController formaPagamentoController) {
        super("Consulta de Formas de Pagamento", FormaPagamento.class,
                Arrays.asList("id:Código", "nome:Descrição", "tpLanc:Lançamento", "tpPag:Tipo Pag.", "ordemExibicao:Ordem"),
                new String[]{"Descrição", "Código"},
                criterio -> filtrar(formaPagamentoController.getAll(), criterio, FormaPagamento::getId,
                        Map.entry("Descrição", FormaPagamento::getNome)),
                "Cadastros-FormasPag");
        this.formaPagamentoController = formaPagamentoController;
        // Lets the base class clear the singleton so the next getInstancia call creates a new
        // screen.
        registrarInstancia(() -> instance = null);
    }

    public static FormaPagamentoConsulta getInstancia() {
        if (instance == null) {
            instance = new FormaPagamentoConsulta(new FormaPagamentoController());
        }
        return instance;
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            FrmPrincipal.carregarTela(false, true, new FormaPagamentoForm());
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            // A null result means there is no row to act on, so no form opens.
            FormaPagamento formaPagamento = getSelecionado("Editar");
            if (formaPagamento != null) {
                FrmPrincipal.carregarTela(false, true, new FormaPagamentoForm(formaPagamento));
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            FormaPagamento formaPagamento = getSelecionado("Excluir");
            // Deletes by id only after confirmation, then reloads the list.
            if (formaPagamento != null && confirmarExclusao()) {
                formaPagamentoController.deleteById(formaPagamento.getId());
                carregarTabela();
            }
        }
    }
}
