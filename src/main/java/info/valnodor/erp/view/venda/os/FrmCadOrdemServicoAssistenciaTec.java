package info.valnodor.erp.view.venda.os;

import info.valnodor.erp.entity.Doc;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ordem de serviço of a phone repair shop (layout "FrmOrdem2" with ramo "Assistência Técnica
 * Celulares"): FrmCadOrdemServico2 plus the brand and model of the device brought in, which is
 * often not a registered equipment.
 */
public class FrmCadOrdemServicoAssistenciaTec extends FrmCadOrdemServico2 {

    private static FrmCadOrdemServicoAssistenciaTec instancia;

    private final JTextField jtfMarca = new JTextField(15);
    private final JTextField jtfModelo = new JTextField(15);

    public static FrmCadOrdemServicoAssistenciaTec getInstancia(Doc doc) {
        // A document opened from the list replaces the one on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadOrdemServicoAssistenciaTec(doc);
        }
        return instancia;
    }

    public FrmCadOrdemServicoAssistenciaTec(Doc doc) {
        super(doc);
        setTitle(getTitle().replace("Ordem de Serviço", "Ordem de Serviço - Assistência Técnica"));
        JPanel jpAparelho = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpAparelho.add(new JLabel("Aparelho - Marca:"));
        jpAparelho.add(jtfMarca);
        jpAparelho.add(new JLabel("Modelo:"));
        jpAparelho.add(jtfModelo);
        jpCabecalho.add(jpAparelho);
        if (docCarregado != null) {
            jtfMarca.setText(docCarregado.getEquipamentoMarca());
            jtfModelo.setText(docCarregado.getEquipamentoModelo());
            if (jtfDefeitoInformado.getText().isEmpty()) {
                jtfDefeitoInformado.setText(docCarregado.getEquipamentoDefeitoInformado());
            }
            if (jtfDefeitoConstatado.getText().isEmpty()) {
                jtfDefeitoConstatado.setText(docCarregado.getEquipamentoDefeitoConstatado());
            }
        }
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    @Override
    public void reinicializaVenda() {
        super.reinicializaVenda();
        jtfMarca.setText("");
        jtfModelo.setText("");
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        doc.setEquipamentoMarca(jtfMarca.getText().trim());
        doc.setEquipamentoModelo(jtfModelo.getText().trim());
        return doc;
    }
}
