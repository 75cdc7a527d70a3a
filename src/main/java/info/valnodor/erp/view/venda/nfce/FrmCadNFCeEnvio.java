package info.valnodor.erp.view.venda.nfce;

import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Borderless progress window shown while an NFC-e is saved, signed and sent. NfeService writes each
 * step with setStatus and closes it with dispose; one shared instance, cleared on dispose.
 */
public final class FrmCadNFCeEnvio extends JDialog {

    private static FrmCadNFCeEnvio instancia;

    private final JLabel jlNumeroNFCe = new JLabel(" ", SwingConstants.CENTER);
    private final JLabel jlStatusNFCe = new JLabel(" ", SwingConstants.CENTER);

    /**
     * The open window, or a new one over the main window when none is open.
     */
    public static FrmCadNFCeEnvio getInstancia() {
        return getInstancia(FrmPrincipal.getInstancia());
    }

    public static FrmCadNFCeEnvio getInstancia(Window parent) {
        if (instancia == null) {
            instancia = new FrmCadNFCeEnvio(parent);
            DialogLayerUtil.registrar(parent, instancia);
        }
        return instancia;
    }

    private FrmCadNFCeEnvio(Window parent) {
        super(parent);
        setModalityType(Dialog.ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("NFC-e Envio");
        setUndecorated(true);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.putClientProperty("FlatLaf.styleClass", "primary");
        panel.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
        jlNumeroNFCe.setFont(jlNumeroNFCe.getFont().deriveFont(Font.BOLD, 18f));
        JProgressBar jpbEnvioNFCe = new JProgressBar();
        jpbEnvioNFCe.setIndeterminate(true);
        panel.add(jlNumeroNFCe, BorderLayout.NORTH);
        panel.add(jlStatusNFCe, BorderLayout.CENTER);
        panel.add(jpbEnvioNFCe, BorderLayout.SOUTH);
        getContentPane().add(panel);
        setSize(420, 130);
        setLocationRelativeTo(parent);
    }

    /**
     * Shows the number padded to eight digits, e.g. "NFC-e 00000123".
     */
    public void setNumero(int numero) {
        SwingUtilities.invokeLater(() -> jlNumeroNFCe.setText("NFC-e " + String.format("%08d", numero)));
    }

    public void setStatus(String texto) {
        SwingUtilities.invokeLater(() -> jlStatusNFCe.setText(texto));
    }

    @Override
    public void dispose() {
        if (instancia == this) {
            instancia = null;
        }
        super.dispose();
    }
}
