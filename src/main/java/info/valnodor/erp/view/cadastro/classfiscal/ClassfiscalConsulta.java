/*
 * Lists NCM tax classifications in the shared AbstractEntityConsulta screen and opens
 * ClassfiscalForm for new or edited rows. A single instance is kept in a static field, created on
 * the first getInstancia call and cleared by the callback registered with the base class. Every
 * search reloads all rows from the controller and filters them by the chosen option. Each action
 * first checks the matching permission flag.
 */
package info.valnodor.erp.view.cadastro.classfiscal;

import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.Map;

/**
 * List of NCM tax classifications ("Cadastros-Tributacao"); new and edit open ClassfiscalForm.
 */
public final class ClassfiscalConsulta extends AbstractEntityConsulta<Classfiscal> {

    private static ClassfiscalConsulta instance;
    private final ClassfiscalController classfiscalController;

    private ClassfiscalConsulta(ClassfiscalController classfiscalController) {
        // Column entries pair an entity property with its heading, such as "ncm:NCM". The search
        // options named in the Map entries select their getter, while "Código" has no entry and
        // relies on the id getter passed separately.
        super("Consulta de Classificação Fiscal (NCM)", Classfiscal.class,
                Arrays.asList("id:Código", "ncm:NCM", "descricao:Descrição"),
                new String[]{"NCM", "Descrição", "Código"},
                criterio -> filtrar(classfiscalController.getAll(), criterio, Classfiscal::getId,
                        Map.entry("NCM", Classfiscal::getNcm),
                        Map.entry("Descrição", Classfiscal::getDescricao)),
                "Cadastros-Tributacao");
        this.classfiscalController = classfiscalController;
        // Registers a reset that sets the static instance to null, so the next getInstancia call
        // builds a fresh screen.
        registrarInstancia(() -> instance = null);
    }

    /**
     * Created on first use and reused until the registered reset clears it.
     */
    public static ClassfiscalConsulta getInstancia() {
        if (instance == null) {
            instance = new ClassfiscalConsulta(new ClassfiscalController());
        }
        return instance;
    }

    /**
     * Reloads the list; with manterBusca false the search text is cleared first.
     */
    public void carregarTabelaClassfiscal(boolean manterBusca) {
        // With manterBusca true, the current search text stays in place for the reload.
        if (!manterBusca) {
            limparBusca();
        }
        carregarTabela();
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            FrmPrincipal.carregarTela(false, true, new ClassfiscalForm());
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            Classfiscal classfiscal = getSelecionado("Editar");
            if (classfiscal != null) {
                FrmPrincipal.carregarTela(false, true, new ClassfiscalForm(classfiscal));
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            Classfiscal classfiscal = getSelecionado("Excluir");
            // Confirmation is asked only once a row is selected; the list reloads after the delete
            // so the removed row disappears.
            if (classfiscal != null && confirmarExclusao()) {
                classfiscalController.deleteById(classfiscal.getId());
                carregarTabela();
            }
        }
    }
}
