/*
 * Supplier variant of the shared person form: it passes the supplier person type and labels to
 * AbstractPessoaForm and, when the base form asks, reloads the supplier list.
 */
package info.valnodor.erp.view.cadastro.fornecedor;

import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.view.cadastro.AbstractPessoaForm;

/**
 * Supplier register form ("Cadastros-Fornecedores"), opened by FrmFornecedores.
 */
public final class FrmCadFornecedor extends AbstractPessoaForm {

    public FrmCadFornecedor() {
        this(null);
    }

    public FrmCadFornecedor(Pessoa fornecedor) {
        super("Cadastro de Fornecedor", Pessoa.TipoPessoa.FORNECEDOR, "Fornecedor", fornecedor);
    }

    @Override
    protected void atualizarConsulta() {
        // Refreshes the supplier list through its singleton, passing true to its reload method.
        FrmFornecedores.getInstancia().carregarTabelaFornecedores(true);
    }
}
