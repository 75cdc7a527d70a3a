/*
 * A search screen for carriers: one internal frame built on AbstractEntityConsulta that lists
 * Pessoa records of type TRANSPORTADORA and lets the user include, edit or delete them.
 * getInstance builds the search function and the frame only while no instance exists, and the
 * close listener clears that shared instance so the next call builds a fresh frame. The search
 * function maps the chosen criterion onto a PessoaQueryDTO and passes it to
 * PessoaController.findAll. Each action first checks the Permissao matched to the
 * "Cadastros-Transportadoras" screen key, then opens TransportadoraForm or deletes through the
 * controller and reloads the table.
 */
package info.valnodor.erp.view.cadastro.transportadora;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.dto.pessoa.PessoaQueryDTO;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransportadoraConsulta extends AbstractEntityConsulta<Pessoa> {
    private static final Logger log = LoggerFactory.getLogger(TransportadoraConsulta.class);

    /**
     * Shared frame, set by getInstance and reset to null by the close listener.
     */
    private static TransportadoraConsulta instance;

    private final PessoaController pessoaController;
    private final Permissao permissao;

    private TransportadoraConsulta(PessoaController pessoaController,
                                   Function<Map.Entry<String, String>, List<Pessoa>> pesquisar) {

        // The search labels in the array must match the case labels in getInstance's switch
        // exactly; an unmatched label falls through, and only the type filter applies.
        super("Consulta de Transportadoras", Pessoa.class,
                Arrays.asList("id:Código", "nome:Nome", "cpfCnpj", "telefone1:Telefone", "nomeCidade:Cidade", "uf:UF"),
                new String[]{"Nome", "Código", "Cpf/Cnpj",},
                pesquisar, "Cadastros-Transportadoras");
        this.pessoaController = pessoaController;
        // Takes the first permission whose tela equals the screen key; with no match, a new empty
        // Permissao is used, so the checks in incluir, editar and excluir rely on its defaults.
        this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Cadastros-Transportadoras")).findFirst()
                .orElse(new Permissao());

        super.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // Clearing the field here lets getInstance create a new frame once the user has
                // closed this one.
                instance = null;
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                // Data is loaded when the frame opens, not in the constructor.
                carregarTabela();
            }
        });

        StripedCellRenderer renderer = new StripedCellRenderer();
        super.getTable().setDefaultRenderer(Object.class, renderer);
        // The renderer is also set on each column, besides being the default for Object, so
        // columns that pick a renderer by their own class are striped too.
        IntStream.range(0, super.getTable().getColumnCount()).forEach(index ->
                super.getTable().getColumnModel().getColumn(index).setCellRenderer(renderer));

        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(super.getTable(), 6);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Código", 30);
        tableColumnAdjuster.adjustColumn("Nome", 200);
        tableColumnAdjuster.adjustColumn("CPF/CNPJ", 100);
        tableColumnAdjuster.adjustColumn("Telefone", 100);
        tableColumnAdjuster.adjustColumn("Cidade", 120);
        tableColumnAdjuster.adjustColumn("UF", 45);


    }

    public static TransportadoraConsulta getInstance() {
        if (instance == null) {
            PessoaController pessoaController = new PessoaController();
            // Every query sets the TRANSPORTADORA type, and the criterion key decides which one
            // field is added to it; an unknown key leaves only the type filter.
            Function<Map.Entry<String, String>, List<Pessoa>> pesquisar = criteria -> {

                PessoaQueryDTO query = new PessoaQueryDTO();
                query.setTipoPessoa(Pessoa.TipoPessoa.TRANSPORTADORA);
                switch (criteria.getKey()) {
                    case "Cpf/Cnpj":
                        query.setCpfCnpj(criteria.getValue());
                        break;
                    case "Nome":
                        query.setNome(criteria.getValue());
                        break;
                    case "Código":
                        try {
                            // Non-digits are stripped first, so "#0042" becomes 42; input with no
                            // digits, or too long for a long, throws, and the id stays unset.
                            query.setId(Long.parseLong(criteria.getValue().replaceAll("\\D", "")));
                        } catch (NumberFormatException e) {
                            // código inválido é ignorado
                        }
                        break;

                }
                return pessoaController.findAll(query);
            };
            instance = new TransportadoraConsulta(pessoaController, pesquisar);
        }
        return instance;
    }

    @Override
    protected void incluir() {
        // Without the incluir flag the user gets a notification and no form opens.
        if (!this.permissao.isIncluir()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        FrmPrincipal.carregarTela(false, true, new TransportadoraForm());
    }

    @Override
    protected void editar() {
        if (!this.permissao.isAlterar()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        // getSelectedRow gives -1 when no row is selected, which takes the message branch.
        int linha = getTable().getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");

        } else {
            Pessoa entity = getTableModel().getValue(linha);
            FrmPrincipal.carregarTela(false, true, new TransportadoraForm(entity));
        }
    }

    @Override
    protected void excluir() {
        // Deleting is gated on the same isAlterar flag that editar checks.
        if (!this.permissao.isAlterar()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        int linha = getTable().getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            Pessoa entity = getTableModel().getValue(linha);
            int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                // The table is reloaded only after a YES answer, so the removed row disappears; NO
                // or closing the dialog leaves data untouched.
                pessoaController.delete(entity);
                carregarTabela();
            }

        }
    }


}
