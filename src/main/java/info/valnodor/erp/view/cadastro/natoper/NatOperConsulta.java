/*
 * Lists natures of operation with their CFOP codes for inside and outside the state, and opens
 * NatOperForm to add or change one. Like the other lists it is a static singleton, reset through a
 * callback handed to the base class. Searches reload every row from the controller and filter by
 * description, by CFOP or by id. Each action first checks its permission flag.
 */
package info.valnodor.erp.view.cadastro.natoper;

import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.Map;

/**
 * List of natures of operation (CFOP, "Cadastros-Tributacao"); new and edit open NatOperForm.
 */
public final class NatOperConsulta extends AbstractEntityConsulta<NatOper> {

    private static NatOperConsulta instance;
    private final NatOperController natOperController;

    private NatOperConsulta(NatOperController natOperController) {
        super("Consulta de Natureza de Operação", NatOper.class,
                Arrays.asList("id:Código", "descricao:Descrição", "cfopDentro:CFOP Dentro UF", "cfopFora:CFOP Fora UF"),
                new String[]{"Descrição", "CFOP", "Código"},
                criterio -> filtrar(natOperController.getAll(), criterio, NatOper::getId,
                        Map.entry("Descrição", NatOper::getDescricao),
                        Map.entry("CFOP", n -> n.getCfopDentro() + " " + n.getCfopFora())),
                "Cadastros-Tributacao");
        this.natOperController = natOperController;
        // Lets the base class clear the singleton so getInstancia builds a fresh screen next time.
        registrarInstancia(() -> instance = null);
    }

    public static NatOperConsulta getInstancia() {
        if (instance == null) {
            instance = new NatOperConsulta(new NatOperController());
        }
        return instance;
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            FrmPrincipal.carregarTela(false, true, new NatOperForm());
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            NatOper natOper = getSelecionado("Editar");
            if (natOper != null) {
                FrmPrincipal.carregarTela(false, true, new NatOperForm(natOper));
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            NatOper natOper = getSelecionado("Excluir");
            // Confirmation is asked only after a row is selected; the list reloads once the row is
            // deleted.
            if (natOper != null && confirmarExclusao()) {
                natOperController.deleteById(natOper.getId());
                carregarTabela();
            }
        }
    }
}
