/*
 * Employee variant of the shared person form: it passes the employee person type and labels to
 * AbstractPessoaForm and reloads the employee list when the base form asks.
 */
package info.valnodor.erp.view.cadastro.funcionario;

import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.view.cadastro.AbstractPessoaForm;

/**
 * Employee register form ("Cadastros-Funcionarios"), opened by FuncionarioConsulta.
 */
public final class FuncionarioForm extends AbstractPessoaForm {

    public FuncionarioForm() {
        this(null);
    }

    public FuncionarioForm(Pessoa funcionario) {
        super("Cadastro de Funcionário", Pessoa.TipoPessoa.FUNCIONARIO, "Funcionário", funcionario);
    }

    @Override
    protected void atualizarConsulta() {
        // Refreshes the open employee list through its singleton accessor.
        FuncionarioConsulta.getInstance().carregarTabela();
    }
}
