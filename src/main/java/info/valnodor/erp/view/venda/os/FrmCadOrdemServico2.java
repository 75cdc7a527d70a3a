/*
 * Extends the inherited order-of-service editor with an equipment row: a picked equipment, the
 * reported defect and the found defect. The constructor adds the row to the header and, when a
 * saved document was loaded, fills it from that document's equipment movement. The equipment can
 * also be picked through the search window. getDocumento builds a fresh MovEquipamento from these
 * fields on every call and copies the defects onto the document. reinicializaVenda clears them for
 * the next order.
 */
package info.valnodor.erp.view.venda.os;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.MovEquipamento;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.pesquisa.FrmPesquisaEquipamentos;

import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ordem de serviço for equipment ("Frm_Equipamentos" / "FrmOrdem2"): FrmCadOrdemServico1 with the
 * registered equipment and the reported and found defects, kept in movEquipamentos.
 */
public class FrmCadOrdemServico2 extends FrmCadOrdemServico1 {

    /**
     * The one open window of this editor, kept separate from the static instance of each parent
     * and child class.
     */
    private static FrmCadOrdemServico2 instancia;

    protected Equipamento equipamento;
    protected final JLabel jlEquipamento = new JLabel("Nenhum equipamento");
    protected final JTextField jtfDefeitoInformado = new JTextField(30);
    protected final JTextField jtfDefeitoConstatado = new JTextField(30);
    protected final JPanel jpEquipamento = new JPanel(new FlowLayout(FlowLayout.LEFT));

    /**
     * With a null doc it returns the open window or builds one; with a doc it always disposes the
     * open window and builds a new one for that doc.
     */
    public static FrmCadOrdemServico2 getInstancia(Doc doc) {
        // A document opened from the list replaces the one on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadOrdemServico2(doc);
        }
        return instancia;
    }

    public FrmCadOrdemServico2(Doc doc) {
        super(doc);
        JButton jbEquipamento = new JButton("Equipamento");
        // A null result means the search was closed without a choice, so the current equipment and
        // label stay.
        jbEquipamento.addActionListener(e -> {
            Equipamento selecionado = FrmPesquisaEquipamentos.getEquipamento();
            if (selecionado != null) {
                setEquipamento(selecionado);
            }
        });
        jpEquipamento.add(jbEquipamento);
        jpEquipamento.add(jlEquipamento);
        jpEquipamento.add(new JLabel("Defeito informado:"));
        jpEquipamento.add(jtfDefeitoInformado);
        jpEquipamento.add(new JLabel("Defeito constatado:"));
        jpEquipamento.add(jtfDefeitoConstatado);
        // Appended as a new row after the inherited header rows that super(doc) already built.
        jpCabecalho.add(jpEquipamento);

        // docCarregado is available here because super(doc) has already run the document load.
        if (docCarregado != null && docCarregado.getMovEquipamento() != null) {
            MovEquipamento mov = docCarregado.getMovEquipamento();
            // getEquipamento is an Optional that may itself be null, so both checks are needed
            // before get().
            if (mov.getEquipamento() != null && mov.getEquipamento().isPresent()) {
                setEquipamento(mov.getEquipamento().get());
            }
            // The defects are restored even when the movement has no equipment.
            jtfDefeitoInformado.setText(mov.getDefeitoInformado());
            jtfDefeitoConstatado.setText(mov.getDefeitoConstatado());
        }
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    /** The next order starts without the saved one's equipment and defects. */
    @Override
    public void reinicializaVenda() {
        super.reinicializaVenda();
        // Without this the next getDocumento would attach the previous order's equipment.
        equipamento = null;
        jlEquipamento.setText("Nenhum equipamento");
        jtfDefeitoInformado.setText("");
        jtfDefeitoConstatado.setText("");
    }

    private void setEquipamento(Equipamento equipamento) {
        this.equipamento = equipamento;
        // The label shows id, brand, model and serial separated as "id - marca modelo serie", for
        // example "7 - X Y 123".
        jlEquipamento.setText(equipamento.getId() + " - " + equipamento.getMarca() + " " + equipamento.getModelo() + " " + equipamento.getSerie());
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        // A new movement is built on every call, so the document never holds one left over from an
        // earlier call.
        MovEquipamento mov = new MovEquipamento();
        mov.setIdEmpresa(FrmPrincipal.getEmpresaAtual().getId());
        // Type and number are copied from the document super just built, so the movement follows
        // whatever number that document carries.
        mov.setTipoDoc(doc.getTipoDoc());
        mov.setNumero(doc.getNumero());
        // A null equipment becomes an empty Optional instead of being left unset.
        mov.setEquipamento(Optional.ofNullable(equipamento));
        mov.setDefeitoInformado(jtfDefeitoInformado.getText().trim());
        mov.setDefeitoConstatado(jtfDefeitoConstatado.getText().trim());
        mov.setUsuario(FrmPrincipal.getUsuarioAtual());
        doc.setMovEquipamento(mov);
        // The defects are written both to the movement and to the document's own fields.
        doc.setEquipamentoDefeitoInformado(mov.getDefeitoInformado());
        doc.setEquipamentoDefeitoConstatado(mov.getDefeitoConstatado());
        return doc;
    }
}
