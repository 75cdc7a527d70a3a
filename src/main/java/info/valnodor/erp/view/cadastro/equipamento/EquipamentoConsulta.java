/*
 * Lists equipment and opens one of two edit forms, chosen by the company's configured line of
 * business. The screen is a lazily created singleton that the base class can reset through a
 * registered callback. Each search reloads all equipment from the controller and matches by brand
 * and model together, by serial number or by id. The line of business is read from the parameters
 * on every new or edit action, so a changed setting takes effect without reopening the list.
 */
package info.valnodor.erp.view.cadastro.equipamento;

import info.valnodor.erp.controller.EquipamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;

/**
 * List of equipment ("Cadastros-Equipamentos"). New and edit open EquipamentoFormAssitenciaTec
 * when the company's line of business is "Assistência Técnica Celulares" (as FrmOrdens chooses
 * its service-order screen), EquipamentoForm otherwise.
 */
public final class EquipamentoConsulta extends AbstractEntityConsulta<Equipamento> {

    private static EquipamentoConsulta instance;
    private final EquipamentoController equipamentoController;

    private EquipamentoConsulta(EquipamentoController equipamentoController) {
        super("Consulta de Equipamentos", Equipamento.class,
                Arrays.asList("id:Código", "marca:Marca", "modelo:Modelo", "serie:Série", "patrimonio:Patrimônio", "inmetro:Inmetro"),
                new String[]{"Marca/Modelo", "Série", "Código"},
                criterio -> filtrar(equipamentoController.getAll(), criterio, Equipamento::getId,
                        Map.entry("Marca/Modelo", e -> e.getMarca() + " " + e.getModelo()),
                        Map.entry("Série", Equipamento::getSerie)),
                "Cadastros-Equipamentos");
        this.equipamentoController = equipamentoController;
        // Clears the singleton through the base class callback, so getInstancia later builds a new
        // screen.
        registrarInstancia(() -> instance = null);
    }

    public static EquipamentoConsulta getInstancia() {
        if (instance == null) {
            instance = new EquipamentoConsulta(new EquipamentoController());
        }
        return instance;
    }

    /**
     * Loads only the line-of-business parameter and compares it ignoring case; a null value
     * compares unequal, which selects the general form.
     */
    private boolean isAssistenciaTecnica() {
        String ramo = new ParametroController().getAll(List.of("FOPCSISTEMA-GERAL-RAMOATIVIDADE")).getGeralRamoAtividade();
        return "Assistência Técnica Celulares".equalsIgnoreCase(ramo);
    }

    @Override
    protected void incluir() {
        if (isPermitido(getPermissao().isIncluir())) {
            // The same check picks the form for new and for edited records, so both actions open
            // the same variant.
            JInternalFrame form = isAssistenciaTecnica() ? new EquipamentoFormAssitenciaTec() : new EquipamentoForm();
            FrmPrincipal.carregarTela(false, true, form);
        }
    }

    @Override
    protected void editar() {
        if (isPermitido(getPermissao().isAlterar())) {
            Equipamento equipamento = getSelecionado("Editar");
            if (equipamento != null) {
                JInternalFrame form = isAssistenciaTecnica() ? new EquipamentoFormAssitenciaTec(equipamento) : new EquipamentoForm(equipamento);
                FrmPrincipal.carregarTela(false, true, form);
            }
        }
    }

    @Override
    protected void excluir() {
        if (isPermitido(getPermissao().isExcluir())) {
            Equipamento equipamento = getSelecionado("Excluir");
            // Deletes only after a row is selected and the prompt is confirmed, then reloads the
            // list.
            if (equipamento != null && confirmarExclusao()) {
                equipamentoController.deleteById(equipamento.getId());
                carregarTabela();
            }
        }
    }
}
