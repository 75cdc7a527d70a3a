/*
 * Extends the inherited order-of-service editor with a vehicle row: a vehicle code with a lookup
 * button, and plate, brand, model, year, colour and km fields. A lookup by code, run from the
 * button or by Enter in the code field, fills those fields from the vehicle record. The fields
 * stay editable, and getDocumento always writes their trimmed text onto the document. A MovVeiculo
 * with the typed km is attached only when a vehicle was found or loaded. When a saved document is
 * opened, the fields come from the document's own columns and the vehicle from its movement.
 */
package info.valnodor.erp.view.venda.os;

import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.MovVeiculo;
import info.valnodor.erp.entity.Veiculo;

import java.awt.FlowLayout;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ordem de serviço of a garage ("FrmOs_Oficinas" / "FrmOrdem3"): FrmCadOrdemServico1 with the
 * vehicle (looked up by its code) and its km, kept on the document and in movVeiculos.
 */
public class FrmCadOrdemServico3 extends FrmCadOrdemServico1 {

    /**
     * The one open window of this editor; getInstancia reuses or replaces it and liberarInstancia
     * clears it.
     */
    private static FrmCadOrdemServico3 instancia;

    private final VeiculoController veiculoController = new VeiculoController();
    /**
     * Set only by a successful lookup or by the loaded movement; while null, getDocumento attaches
     * no vehicle movement.
     */
    private Veiculo veiculo;
    private final JTextField jtfVeiculoCodigo = new JTextField(6);
    private final JTextField jtfPlaca = new JTextField(8);
    private final JTextField jtfMarca = new JTextField(10);
    private final JTextField jtfModelo = new JTextField(12);
    private final JTextField jtfAno = new JTextField(5);
    private final JTextField jtfCor = new JTextField(8);
    private final JTextField jtfKm = new JTextField(8);

    /**
     * With a null doc it returns the open window or builds one; with a doc it always disposes the
     * open window and opens a new one for that doc.
     */
    public static FrmCadOrdemServico3 getInstancia(Doc doc) {
        // A document opened from the list replaces the one on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadOrdemServico3(doc);
        }
        return instancia;
    }

    public FrmCadOrdemServico3(Doc doc) {
        super(doc);
        JButton jbVeiculo = new JButton("Buscar");
        jbVeiculo.addActionListener(e -> buscarVeiculo());
        // Enter in the code field runs the same lookup as the button.
        jtfVeiculoCodigo.addActionListener(e -> buscarVeiculo());
        JPanel jpVeiculo = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpVeiculo.add(new JLabel("Veículo (código):"));
        jpVeiculo.add(jtfVeiculoCodigo);
        jpVeiculo.add(jbVeiculo);
        jpVeiculo.add(new JLabel("Placa:"));
        jpVeiculo.add(jtfPlaca);
        jpVeiculo.add(new JLabel("Marca:"));
        jpVeiculo.add(jtfMarca);
        jpVeiculo.add(new JLabel("Modelo:"));
        jpVeiculo.add(jtfModelo);
        jpVeiculo.add(new JLabel("Ano:"));
        jpVeiculo.add(jtfAno);
        jpVeiculo.add(new JLabel("Cor:"));
        jpVeiculo.add(jtfCor);
        jpVeiculo.add(new JLabel("Km:"));
        jpVeiculo.add(jtfKm);
        // Appended as a new row below the header rows super(doc) already built.
        jpCabecalho.add(jpVeiculo);

        // docCarregado is already set here because super(doc) loaded the document before this code
        // runs.
        if (docCarregado != null) {
            // The code field is filled only when the movement holds a vehicle; the other fields
            // are read anyway.
            if (docCarregado.getMovVeiculo() != null && docCarregado.getMovVeiculo().getVeiculo().isPresent()) {
                veiculo = docCarregado.getMovVeiculo().getVeiculo().get();
                jtfVeiculoCodigo.setText(String.valueOf(veiculo.getId()));
            }
            // These come from the document's own columns, not the vehicle record, so values typed
            // by hand are shown again when the order is reopened.
            jtfPlaca.setText(docCarregado.getVeiculoPlaca());
            jtfMarca.setText(docCarregado.getVeiculoMarca());
            jtfModelo.setText(docCarregado.getVeiculoModelo());
            jtfAno.setText(docCarregado.getVeiculoAno());
            jtfCor.setText(docCarregado.getVeiculoCor());
            jtfKm.setText(docCarregado.getVeiculoKm());
        }
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    /** The next order starts without the saved one's vehicle. */
    @Override
    public void reinicializaVenda() {
        super.reinicializaVenda();
        // Clearing the vehicle stops the next order from getting the previous order's movement.
        veiculo = null;
        for (JTextField campo : new JTextField[]{jtfVeiculoCodigo, jtfPlaca, jtfMarca, jtfModelo, jtfAno, jtfCor, jtfKm}) {
            campo.setText("");
        }
    }

    /**
     * An empty code does nothing. An unknown code shows a notice and keeps the vehicle and fields
     * already on screen. A found vehicle overwrites all six detail fields.
     */
    private void buscarVeiculo() {
        String codigo = jtfVeiculoCodigo.getText().trim();
        if (codigo.isEmpty()) {
            return;
        }
        // The code text is passed to the controller as typed, after trimming.
        Optional<Veiculo> encontrado = veiculoController.findById(codigo);
        if (!encontrado.isPresent()) {
            JOptionPane.showMessageDialog(this, "Veículo não encontrado!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        veiculo = encontrado.get();
        jtfPlaca.setText(veiculo.getPlaca());
        jtfMarca.setText(veiculo.getMarca());
        jtfModelo.setText(veiculo.getModelo());
        // The year field takes the vehicle's model year.
        jtfAno.setText(veiculo.getAnoMod());
        jtfCor.setText(veiculo.getCor());
        jtfKm.setText(veiculo.getKm());
    }

    @Override
    public Doc getDocumento() {
        Doc doc = super.getDocumento();
        // The fields are written even without a looked-up vehicle, so a vehicle typed in by hand
        // is still kept on the order.
        doc.setVeiculoPlaca(jtfPlaca.getText().trim());
        doc.setVeiculoMarca(jtfMarca.getText().trim());
        doc.setVeiculoModelo(jtfModelo.getText().trim());
        doc.setVeiculoAno(jtfAno.getText().trim());
        doc.setVeiculoCor(jtfCor.getText().trim());
        doc.setVeiculoKm(jtfKm.getText().trim());
        // No movement is attached when no vehicle was found or loaded.
        if (veiculo != null) {
            MovVeiculo mov = new MovVeiculo();
            mov.setTipoDoc(doc.getTipoDoc());
            mov.setNumero(doc.getNumero());
            mov.setVeiculo(Optional.of(veiculo));
            // The movement's km is the km typed on screen, not the km stored on the vehicle
            // record.
            mov.setKm(doc.getVeiculoKm());
            doc.setMovVeiculo(mov);
        }
        return doc;
    }
}
