/*
 * A Swing internal-frame lookup screen for employees. getInstance lazily builds one shared window
 * and gives it a search function. That function turns a (criterion, text) pair into a
 * PessoaQueryDTO limited to FUNCIONARIO and asks PessoaController for the matches. The window
 * fills its table when opened and clears the shared reference when closed. The include, edit and
 * delete actions first check the user's permission entry for "Cadastros-Funcionarios", then open
 * FuncionarioForm or delete through the same controller.
 */
package info.valnodor.erp.view.cadastro.funcionario;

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

public class FuncionarioConsulta extends AbstractEntityConsulta<Pessoa> {
    private static final Logger log = LoggerFactory.getLogger(FuncionarioConsulta.class);
    /**
     * Shared window, null until getInstance first runs and reset to null whenever the frame is
     * closed.
     */
    private static FuncionarioConsulta instance;
    private final PessoaController pessoaController;
    private final Permissao permissao;

    private FuncionarioConsulta(final PessoaController pessoaController, final Function<Map.Entry<String, String>, List<Pessoa>> pesquisarFuncionarios) {
        super("Consulta de Funcionários", Pessoa.class,
                Arrays.asList("id:Código", "nome:Nome", "cpfCnpj", "telefone1:Telefone", "nomeCidade:Cidade", "uf:UF")
                , new String[]{"Nome", "Código"}
                , pesquisarFuncionarios, "Cadastros-Funcionarios");
        this.pessoaController = pessoaController;
        // Takes the first of the current user's permissions whose screen key matches this screen.
        // If none matches, a freshly constructed Permissao is used, and its flags decide the
        // actions below.
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Cadastros-Funcionarios"))
                .findFirst().orElse(new Permissao());

        super.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // Without this reset, getInstance would keep returning the closed frame instead of
                // building a new one.
                FuncionarioConsulta.instance = null;
            }

            @Override
            public void internalFrameOpened(InternalFrameEvent e) {
                // The first search runs only once the frame is actually shown, not at
                // construction.
                carregarTabela();
            }
        });

        StripedCellRenderer renderer = new StripedCellRenderer();
        super.getTable().setDefaultRenderer(Object.class, renderer);
        // A renderer set on a column overrides class-based defaults, so assigning it to every
        // column as well keeps all of them striped whatever their column class.
        IntStream.range(0, super.getTable().getColumnCount()).forEach(index -> super.getTable().getColumnModel().getColumn(index).setCellRenderer(renderer));

        final TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(super.getTable(), 6);
        tableColumnAdjuster.setDynamicAdjustment(true);

        // Columns are looked up by their header titles, so these strings must match the headers
        // the table shows.
        tableColumnAdjuster.adjustColumn("Código", 30);
        tableColumnAdjuster.adjustColumn("Nome", 200);
        tableColumnAdjuster.adjustColumn("CPF/CNPJ", 100);
        tableColumnAdjuster.adjustColumn("Telefone", 100);
        tableColumnAdjuster.adjustColumn("Cidade", 120);
        tableColumnAdjuster.adjustColumn("UF", 45);
    }

    public static FuncionarioConsulta getInstance() {
        if (FuncionarioConsulta.instance == null) {
            final PessoaController pessoaController = new PessoaController();
            final Function<Map.Entry<String, String>, List<Pessoa>> pesquisar = criteria -> {
                final PessoaQueryDTO query = new PessoaQueryDTO();
                query.setTipoPessoa(Pessoa.TipoPessoa.FUNCIONARIO);
                // Any other key adds no filter, so the query returns every employee.
                switch (criteria.getKey()) {
                    case "Código":
                        try {
                            // Non-digits are stripped first: "12-3a" becomes "123" and searches id
                            // 123. "abc" becomes empty and throws, as does a digit string too long
                            // for a long, and both leave the id unset.
                            query.setId(Long.parseLong(criteria.getValue().replaceAll("\\D", "")));
                        } catch (NumberFormatException e) {
                            // no digits in the input: search without filtering by id
                        }
                        break;
                    case "Nome":
                        query.setNome(criteria.getValue());
                        break;
                }
                return pessoaController.findAll(query);
            };
            FuncionarioConsulta.instance = new FuncionarioConsulta(pessoaController, pesquisar);
        }
        return FuncionarioConsulta.instance;
    }

    @Override
    protected void incluir() {
        // Denied users get a notification and nothing opens.
        if (!permissao.isIncluir()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        FrmPrincipal.carregarTela(false, true, new FuncionarioForm());
    }

    @Override
    protected void editar() {
        if (!permissao.isAlterar()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        // A result of -1 means no row is selected.
        final int linha = super.getTable().getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
        } else {
            final Pessoa entity = super.getTableModel().getValue(linha);
            FrmPrincipal.carregarTela(false, true, new FuncionarioForm(entity));
        }
    }

    @Override
    protected void excluir() {
        if (!permissao.isAlterar()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        final int linha = super.getTable().getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            final Pessoa entity = super.getTableModel().getValue(linha);
            final int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
            // Only an explicit Yes deletes. After deleting, the table is reloaded so the removed
            // employee disappears from the list.
            if (result == JOptionPane.YES_OPTION) {
                this.pessoaController.delete(entity);
                this.carregarTabela();
            }
        }
    }

}
