/*
 * Edits and saves a service order on the order editor it extends. The situation combo sets the
 * document's situation and each item's situation code, and the series is fixed to "OS". Stock
 * moves follow the OS parameter, and the chart account and cost centre come from the OS
 * parameters. Saving needs at least one item and goes through the parent's gravar, after which
 * FrmOrdens is refreshed. One instance is kept in a static field and replaced when a document is
 * passed.
 */
package info.valnodor.erp.view.venda.os;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;

import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ordem de serviço in an A4 page ("FrmOs_A4" / "FrmOrdem1"): the FrmCadPedido2 editor saving an
 * OS with its situation. It is listed, printed and turned into orders or notes in FrmOrdens.
 */
public class FrmCadOrdemServico1 extends FrmCadPedido2 {

    private static FrmCadOrdemServico1 instancia;

    /**
     * The first entry, OS_AGENDADA, matches getSituacaoPadrao and is what reinicializaVenda
     * restores.
     */
    protected final JComboBox<DocUtil.Situacao> jcbSituacao = new JComboBox<>(new DocUtil.Situacao[]{
        DocUtil.Situacao.OS_AGENDADA, DocUtil.Situacao.OS_MANUTENCAO, DocUtil.Situacao.OS_REALIZADA, DocUtil.Situacao.ORCAMENTO});

    public static FrmCadOrdemServico1 getInstancia(Doc doc) {
        // A document opened from the list replaces the one on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadOrdemServico1(doc);
        }
        return instancia;
    }

    public FrmCadOrdemServico1(Doc doc) {
        super(doc);
        setTitle(getTitle().replace("Pedido de Venda", "Ordem de Serviço"));
        JPanel jpSituacao = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpSituacao.add(new JLabel("Situação:"));
        jpSituacao.add(jcbSituacao);
        jpCabecalho.add(jpSituacao);
        // Only a loaded OS that has a situation sets the combo. Any other loaded document, such as
        // an order, keeps the first entry.
        if (docCarregado != null && docCarregado.getTipoDoc() == DocUtil.TipoDoc.OS && docCarregado.getSituacao() != null) {
            jcbSituacao.setSelectedItem(docCarregado.getSituacao());
        }
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    @Override
    protected void adicionarBotoes() {
        adicionarBotao("Salvar (F12)", KeyEvent.VK_F12, this::salvar);
    }

    @Override
    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.OS;
    }

    @Override
    protected String getSerie() {
        return "OS";
    }

    @Override
    protected DocUtil.Situacao getSituacaoPadrao() {
        return DocUtil.Situacao.OS_AGENDADA;
    }

    @Override
    protected boolean isMovEstoque() {
        // Stock moves only when the OS parameter says so.
        return params.isOSBaixaEstoque();
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        DocUtil.Situacao situacao = (DocUtil.Situacao) jcbSituacao.getSelectedItem();
        doc.setSituacao(situacao);
        // Each item takes the numeric code of the chosen situation, overriding what the parent
        // set.
        doc.getMovdocs().forEach(m -> m.setSituacao(situacao.getSituacao()));
        // The chart account and cost centre always come from the OS parameters, not from the
        // editor.
        doc.setPlanoConta(params.getOSIdPlanoConta());
        doc.setCentroCusto(params.getOSIdCentroCusto());
        return doc;
    }

    protected void salvar() {
        pararEdicao();
        if (tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Você não pode gravar a Ordem de Serviço sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Saving goes through the parent's gravar with the label used in its messages.
        gravar(getDocumento(), "Ordem de Serviço");
    }

    @Override
    public void reinicializaVenda() {
        super.reinicializaVenda();
        // Resets the situation after the parent has cleared the editor.
        jcbSituacao.setSelectedIndex(0);
    }

    @Override
    protected void atualizarLista() {
        // Passes the runtime class's simple name to the list's carregarTabela.
        FrmOrdens.getInstancia().carregarTabela(getClass().getSimpleName());
    }
}
