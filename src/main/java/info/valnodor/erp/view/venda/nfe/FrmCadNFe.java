package info.valnodor.erp.view.venda.nfe;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

/**
 * NF-e editor: the FrmCadPedido2 editor building an NF-e (customer, items with the product's
 * operation nature, tax situation and NCM, discount, surcharge, notes) that is numbered and sent
 * through FrmCadNFeEnvio and FrmCadNFeAprova. Orders and service orders open it with their items.
 */
public class FrmCadNFe extends FrmCadPedido2 {

    private static FrmCadNFe instancia;

    public static FrmCadNFe getInstancia() {
        return getInstancia(null);
    }

    public static FrmCadNFe getInstancia(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCadNFe(doc);
        }
        return instancia;
    }

    public FrmCadNFe(Doc doc) {
        super(doc);
        setTitle(getTitle().replace("Pedido de Venda", "NF-e - Nota Fiscal Eletrônica"));
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    @Override
    protected void adicionarBotoes() {
        adicionarBotao("Enviar NF-e (F12)", KeyEvent.VK_F12, this::enviar);
    }

    @Override
    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.NFE;
    }

    @Override
    protected String getSerie() {
        return docController.getSerie(DocUtil.TipoDoc.NFE);
    }

    @Override
    protected DocUtil.Situacao getSituacaoPadrao() {
        return DocUtil.Situacao.NFE_AGUARDANDO;
    }

    @Override
    protected boolean isMovEstoque() {
        return params.isNFeBaixaEstoque();
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        doc.setSituacao(DocUtil.Situacao.NFE_AGUARDANDO);
        doc.setCondPag(DocUtil.CondPag.A_VISTA);
        doc.setPresenca(1);
        doc.getMovdocs().forEach(mov -> {
            mov.setSituacao(doc.getSituacao().getSituacao());
            Produto produto = mov.getProduto() != null ? mov.getProduto() : produtoController.findById(String.valueOf(mov.getIdProduto())).orElse(null);
            if (produto != null) {
                mov.setProduto(produto);
                mov.setNatOper(produto.getNatOper());
                mov.setSitTrib(produto.getSitTrib());
                mov.setClassfiscal(produto.getClassfiscal());
            }
        });
        return doc;
    }

    private void enviar() {
        pararEdicao();
        if (tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Você não pode emitir a NF-e sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (cliente == null) {
            JOptionPane.showMessageDialog(this, "Informe o destinatário (cliente) da NF-e!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            pesquisarCliente();
            if (cliente == null) {
                return;
            }
        }
        Doc doc = getDocumento();
        if (doc.getNumero() == 0) {
            doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFE));
            doc.getMovdocs().forEach(m -> m.setNumero(doc.getNumero()));
        }
        doc.setLote(docController.getProxLote(DocUtil.TipoDoc.NFE));
        FrmCadNFeEnvio.monta(doc).get();
    }

    /**
     * Clears the editor after an NF-e was sent (or closes it when it came from another document).
     */
    public void reinicializarNFe() {
        reinicializaVenda();
    }

    @Override
    protected void atualizarLista() {
        FrmNFe.getInstancia().carregarTabela();
    }
}
