package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Frente de caixa ("FrenteDeCaixa" / "FrmPedido2_80mm"): the FrmCadPedido1 counter window whose
 * F12 finishes the order in FrmCadPedidoVenda (one button per payment form, installments and
 * credit limit) instead of the quick sale. When alternating is enabled, F9 hands the items typed
 * so far to the NFC-e counter window.
 */
public class FrmCadPedido3 extends FrmCadPedido1 {

    private static FrmCadPedido3 instancia;

    private boolean habilitarAlternarNFCe = true;

    public static FrmCadPedido3 getInstancia(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCadPedido3(FrmPrincipal.getInstancia(), true, doc);
        }
        return instancia;
    }

    public FrmCadPedido3(Frame parent, boolean modal, Doc doc) {
        super(parent, modal, doc);
        setTitle("Frente de Caixa");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                instancia = null;
            }
        });
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0), "alternarNFCe");
        getRootPane().getActionMap().put("alternarNFCe", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                alternarNFCe();
            }
        });
    }

    /**
     * Orders opened from the lists carry their own number and cannot become an NFC-e from here.
     */
    public void setHabilitarAlternarNFCe(boolean habilitarAlternarNFCe) {
        this.habilitarAlternarNFCe = habilitarAlternarNFCe;
    }

    @Override
    public void finalizaPDVF12() {
        if (jTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(rootPane, "Você não pode finalizar o Pedido de Venda sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        // the same activation notice as the counter's quick sale (FrmCadPedido1.finalizaPDVF12)
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        if (!SpringContext.getBean(CrmService.class).verificarSituacaoChaveDeAcesso(empresa)) {
            AcessoChaveAtivacao.open(this, empresa);
        }
        jtfProdutoDescricao.setText("");
        jtfVlrVenda.setText("");

        Doc doc = getPDV(numeroPDV);
        doc.setCondPag(DocUtil.CondPag.A_VISTA);
        FrmCadPedidoVenda.get(this, this, doc);
    }

    private void alternarNFCe() {
        if (!habilitarAlternarNFCe || jTable.getRowCount() == 0) {
            return;
        }
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
        Doc doc = getPDV(0);
        // The items leave the order window and start a new NFC-e, numbered when it is saved.
        doc.setEstado(DocUtil.Estado.NOVO);
        dispose();
        FrmCadNFCe.getInstancia(doc).setVisible(true);
    }
}
