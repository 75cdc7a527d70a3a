/*
 * Runs the pairing flow for one Evolution API instance as a modal dialog, kept in a static field
 * so that at most one is open at a time. Opening the window calls conectar, which fetches the
 * codes on a SwingWorker and, once they are drawn, starts a Swing Timer. Each timer tick calls
 * consultarEstado, which polls the state on a second worker kept in workerEstado. Closing the
 * window stops the timer, cancels that worker and clears the static field, so no poll outlives the
 * dialog.
 */
package info.valnodor.erp.view.evolutionapi;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.integracao.evolution.api.dto.instance.ConnectionStateDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceConnectDTO;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pairs an Evolution API instance with a phone: asks the API to connect the instance, shows the
 * QR code to scan (drawn from the code text the API returns) and the pairing code to type on the
 * phone instead, then polls the connection state every few seconds until it is "open", when the
 * list is reloaded and the dialog closes.
 */
public final class FrmEvolutionApiConectarInstancia extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(FrmEvolutionApiConectarInstancia.class);
    /**
     * Pixel size used both as the width and height of the encoded QR matrix and as the fixed
     * height of its label.
     */
    private static final int TAMANHO_QRCODE = 280;
    /**
     * A Swing Timer repeats by default, so the state is polled every 3000 ms until stop is called.
     */
    private static final int INTERVALO_CONSULTA_MS = 3000;

    /**
     * When getInstancia replaces the dialog, it nulls this field at once, and windowClosed clears
     * it only if it still points to the dialog being closed.
     */
    private static FrmEvolutionApiConectarInstancia dialog;

    private final transient EvolutionApiService evolutionApiService = SpringContext.getBean(EvolutionApiService.class);
    private final Frame parent;
    private final String instanceName;

    private final JLabel jlQrCode = new JLabel();
    private final JLabel jlCodigoPareamento = new JLabel();
    private final JLabel jlStatus = new JLabel();
    private final ButtonPrimary jbNovoCodigo = new ButtonPrimary();
    /**
     * Created without a listener. initComponents adds consultarEstado as the listener, and the
     * timer first starts only after conectar has shown a code.
     */
    private final Timer timerEstado = new Timer(INTERVALO_CONSULTA_MS, null);
    /**
     * Holds the latest poll so that consultarEstado can skip a tick while it is still running and
     * windowClosed can cancel it.
     */
    private transient SwingWorker<String, Void> workerEstado;

    /**
     * A dialog already open for another instance is closed and replaced.
     */
    public static FrmEvolutionApiConectarInstancia getInstancia(Frame parent, String instanceName) {
        if (dialog != null && !dialog.instanceName.equals(instanceName)) {
            dialog.dispose();
            dialog = null;
        }
        if (dialog == null) {
            dialog = new FrmEvolutionApiConectarInstancia(parent, instanceName);
            DialogLayerUtil.registrar(parent, dialog);
        }
        return dialog;
    }

    private FrmEvolutionApiConectarInstancia(Frame parent, String instanceName) {
        // Modal, so a caller's setVisible(true) returns only after the dialog is disposed.
        super(parent, true);
        this.parent = parent;
        this.instanceName = instanceName;
        initComponents();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        setTitle("Conectar Instância WhatsApp");
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // windowOpened fires on the first show only, so the first code is requested as
                // soon as the dialog appears.
                conectar();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // Without this, the timer would keep firing and calling the API for a dialog that
                // is already gone. cancel(true) also interrupts a poll still waiting on the
                // network.
                timerEstado.stop();
                if (workerEstado != null) {
                    workerEstado.cancel(true);
                }
                // getInstancia may already have stored a new dialog for another instance before
                // this event arrives. Clearing the field only when it is still this dialog keeps
                // that new one reachable.
                if (dialog == FrmEvolutionApiConectarInstancia.this) {
                    dialog = null;
                }
            }
        });
        // Escape disposes just like the close button, so it also goes through windowClosed.
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        JLabel jlInstancia = new JLabel(instanceName, SwingConstants.CENTER);
        jlInstancia.putClientProperty("FlatLaf.styleClass", "h3");
        JLabel jlInfo = new JLabel("<html><center>No WhatsApp do celular, abra Aparelhos conectados &gt; Conectar um aparelho"
                + " e leia o QR Code, ou use o código de pareamento.</center></html>", SwingConstants.CENTER);
        jlQrCode.setHorizontalAlignment(SwingConstants.CENTER);
        jlQrCode.setPreferredSize(new Dimension(TAMANHO_QRCODE, TAMANHO_QRCODE));
        jlCodigoPareamento.setHorizontalAlignment(SwingConstants.CENTER);
        jlCodigoPareamento.setFont(jlCodigoPareamento.getFont().deriveFont(Font.BOLD, 22f));
        jlStatus.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel jp = new JPanel(new MigLayout("insets 12, fillx, wrap 1", "[grow,fill]", ""));
        jp.putClientProperty("FlatLaf.styleClass", "surface-overlay");
        jp.add(jlInstancia);
        jp.add(jlInfo, "wmax 420");
        // The "!" fixes the row height, so the layout does not shift when the icon is cleared or
        // set.
        jp.add(jlQrCode, "h " + TAMANHO_QRCODE + "!");
        jp.add(jlCodigoPareamento);
        jp.add(jlStatus);

        jbNovoCodigo.setText("Gerar novo código");
        jbNovoCodigo.addActionListener(e -> conectar());
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbNovoCodigo, "cell 1 0");
        botoes.add(jbFechar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(440, 520));

        timerEstado.addActionListener(e -> consultarEstado());
        pack();
    }

    /**
     * Asks the API for a new QR code / pairing code and starts polling the connection state. An
     * instance that is already open answers with neither, and the first poll closes the dialog.
     */
    private void conectar() {
        // No poll is started while a fresh code is being requested. A "close" answer to the old
        // code would otherwise stop polling for the new one.
        timerEstado.stop();
        // Prevents a second request from starting while one is in flight. done re-enables the
        // button on success and on failure.
        jbNovoCodigo.setEnabled(false);
        jlStatus.setText("Gerando QR Code, aguarde...");
        new SwingWorker<InstanceConnectDTO, Void>() {
            @Override
            protected InstanceConnectDTO doInBackground() {
                // Runs off the event thread, so the network call does not freeze the dialog.
                return evolutionApiService.connectInstance(instanceName);
            }

            @Override
            protected void done() {
                jbNovoCodigo.setEnabled(true);
                try {
                    // get rethrows a failure of connectInstance, and the same catch also takes
                    // encoding errors from mostrarCodigo. Either way the error stays in the
                    // status, the timer stays stopped, and the user can retry with the button.
                    mostrarCodigo(get());
                } catch (Exception ex) {
                    String msg = String.format("Erro ao conectar instância %s!", instanceName);
                    log.error(msg, ex);
                    jlStatus.setText(msg);
                    return;
                }
                // The dialog may have been closed while the request ran. windowClosed has already
                // stopped the timer then, so starting it here would poll for a window that is
                // gone.
                if (isDisplayable()) {
                    timerEstado.start();
                }
            }
        }.execute();
    }

    private void mostrarCodigo(InstanceConnectDTO connect) throws Exception {
        // Clears the previous code first, so an answer without a code does not leave an old,
        // unusable QR on screen.
        jlQrCode.setIcon(null);
        jlCodigoPareamento.setText("");
        if (connect != null && StringUtils.isNotBlank(connect.getCode())) {
            QRCodeWriter writer = new QRCodeWriter();
            // Encodes a 280×280 matrix. The margin hint narrows the quiet zone to 1 module instead
            // of ZXing's default 4, which leaves more room for the code itself.
            BitMatrix bitMatrix = writer.encode(connect.getCode(), BarcodeFormat.QR_CODE, TAMANHO_QRCODE, TAMANHO_QRCODE,
                    Map.of(EncodeHintType.MARGIN, 1));
            jlQrCode.setIcon(new ImageIcon(MatrixToImageWriter.toBufferedImage(bitMatrix)));
        }
        if (connect != null && StringUtils.isNotBlank(connect.getPairingCode())) {
            jlCodigoPareamento.setText("Código de pareamento: " + connect.getPairingCode());
        }
        // Set even when the answer has no code at all; the next poll then decides what follows.
        jlStatus.setText("Aguardando leitura do QR Code...");
    }

    /**
     * One poll of the connection state, skipped while the previous one is still running.
     */
    private void consultarEstado() {
        // The timer fires every 3 s however long a request takes, so a tick that finds the
        // previous poll still running is dropped instead of stacking requests.
        if (workerEstado != null && !workerEstado.isDone()) {
            return;
        }
        workerEstado = new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() {
                ConnectionStateDTO estado = evolutionApiService.getConnectionState(instanceName);
                // A null response or a missing instance part yields null, which matches neither
                // branch in done, so polling just continues.
                return estado != null && estado.getInstance() != null ? estado.getInstance().getState() : null;
            }

            @Override
            protected void done() {
                // After windowClosed has cancelled the worker, get would throw
                // CancellationException and the labels belong to a disposed dialog, so nothing is
                // updated.
                if (isCancelled() || !isDisplayable()) {
                    return;
                }
                try {
                    String estado = get();
                    // Any other state, such as a null one or a still-connecting one, leaves the
                    // timer running and waits for the next tick.
                    if ("open".equalsIgnoreCase(estado)) {
                        timerEstado.stop();
                        // dispose fires windowClosed, which also clears the static dialog field.
                        dispose();
                        FrmEvolutionApiConsulta.getInstancia().carregarTabela();
                        Toast.show(parent, Toast.Type.SUCCESS, String.format("Instância %s conectada com sucesso!", instanceName), ToastLocation.TOP_CENTER);
                    } else if ("close".equalsIgnoreCase(estado)) {
                        // The code expired or the pairing was refused: a new code is needed.
                        timerEstado.stop();
                        jlStatus.setText("QR Code expirado, clique em Gerar novo código.");
                    }
                } catch (Exception ex) {
                    // A failed poll is only logged; the timer keeps running, so the next tick
                    // retries.
                    log.error(String.format("Erro ao consultar estado da instância %s", instanceName), ex);
                }
            }
        };
        workerEstado.execute();
    }
}
