package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.Produto;

import java.util.List;
import java.util.Optional;

/**
 * Product picker. Active products are read through ProdutoController.getAllBasic() each time it
 * opens and filtered here by code, barcode, reference, name and brand; F5 reads them again. The picked row
 * is reloaded with findById, which also refuses services when buscaPermiteServico is false.
 */
public final class FrmPesquisaProdutos extends PesquisaDialog<Produto> {

    private static FrmPesquisaProdutos instance;
    private final ProdutoController produtoController = new ProdutoController();
    private List<Produto> produtos;
    private boolean buscaPermiteServico = true;

    private FrmPesquisaProdutos() {
        super("Consulta de Produtos", Produto.class,
                "id:Código,codBarras:Barras,referencia:Referência,nome:Descrição,marca:Marca,estoqueAtual:Estoque,vlrVenda:Valor");
        setMinimumSize(new java.awt.Dimension(900, 460));
    }

    private static FrmPesquisaProdutos instancia(boolean buscaPermiteServico) {
        if (instance == null) {
            instance = new FrmPesquisaProdutos();
        }
        instance.buscaPermiteServico = buscaPermiteServico;
        instance.produtos = null;
        return instance;
    }

    /**
     * Blocks until the dialog closes; empty when nothing was picked.
     */
    public static Optional<Produto> getProduto(boolean buscaPermiteServico) {
        return instancia(buscaPermiteServico).abrir(false).stream().findFirst();
    }

    /**
     * With multiplaSelecao several rows may be picked at once; the list is empty when nothing was.
     */
    public static List<Produto> getProduto(boolean buscaPermiteServico, boolean multiplaSelecao) {
        return instancia(buscaPermiteServico).abrir(multiplaSelecao);
    }

    @Override
    protected List<Produto> buscar(String texto) {
        if (produtos == null) {
            produtos = produtoController.getAllBasic();
        }
        return produtos.stream()
                .filter(p -> buscaPermiteServico || !p.isServico())
                .filter(p -> String.valueOf(p.getId()).equals(texto)
                        || texto.equals(p.getCodBarras())
                        || contem(texto, p.getNome(), p.getReferencia(), p.getMarca(), p.getCodBarras()))
                .toList();
    }

    @Override
    protected void recarregar() {
        produtos = null;
    }

    @Override
    protected Produto aceitar(Produto linha) {
        return produtoController.findById(String.valueOf(linha.getId()), buscaPermiteServico).orElse(null);
    }
}
