package info.valnodor.erp.view;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.util.FontUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Small modeless "please wait" window shared by the whole application. get() always hands back
 * the same instance, so one task may show it and another test isVisible() or dispose() it. It is
 * modeless because the tasks show it from worker threads and keep running afterwards. The bar is
 * indeterminate unless the caller sets a maximum and values on jpbProgress.
 */
public final class FrmStatusProgress extends JDialog {

    private static FrmStatusProgress instance;

    public static JProgressBar jpbProgress;
    private final JLabel jlMensagem = new JLabel("Processando, aguarde...");

    public static synchronized FrmStatusProgress get() {
        if (instance == null) {
            instance = new FrmStatusProgress();
        }
        // A new task starts from an indeterminate bar; a window already showing is left as it is.
        if (!instance.isVisible()) {
            jpbProgress.setIndeterminate(true);
            jpbProgress.setValue(0);
        }
        instance.setLocationRelativeTo(FrmPrincipal.getInstancia());
        return instance;
    }

    private FrmStatusProgress() {
        super(FrmPrincipal.getInstancia(), ModalityType.MODELESS);
        setUndecorated(true);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);

        JPanel panel = new JPanel(new BorderLayout(8, 12));
        panel.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(javax.swing.UIManager.getColor("Component.borderColor")),
                BorderFactory.createEmptyBorder(16, 20, 16, 20)));

        jlMensagem.setFont(FontUtil.getFontLabel(14));
        jlMensagem.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(jlMensagem, BorderLayout.CENTER);

        jpbProgress = new JProgressBar();
        jpbProgress.setIndeterminate(true);
        jpbProgress.setPreferredSize(new Dimension(360, 10));
        panel.add(jpbProgress, BorderLayout.SOUTH);

        setContentPane(panel);
        setMinimumSize(new Dimension(420, 90));
        pack();
    }

    public void setMensagem(String mensagem) {
        jlMensagem.setText(mensagem);
    }
}
