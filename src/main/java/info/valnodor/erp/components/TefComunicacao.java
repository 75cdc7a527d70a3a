/*
 * Shows a modeless, undecorated status window for a TEF exchange, with a header, a title, an HTML
 * message and an optional image, plus a Cancelar button and an optional Encerrar button. One
 * shared instance lives in the static field tef: monta creates it on the first call, getInstancia
 * returns it, and closing the window clears it so the next monta builds a new one. The buttons do
 * no work themselves; they call ComandoCancelar callbacks that callers install with setCancelar
 * and setEncerrar. Esc on any content component clicks Cancelar.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TefComunicacao extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(TefComunicacao.class);
    
    /**
     * Callbacks run by the Cancelar and Encerrar buttons. Each must be set before its button is
     * pressed, since the handlers call exec() on it directly.
     */
    private ComandoCancelar cancelar;
    private ComandoCancelar encerrar;
    
    /**
     * The one shared instance; null before the first monta and again after the window closes.
     */
    private static TefComunicacao tef;

    /**
     * May return null, so callers that have not just called monta should check the result.
     */
    public static TefComunicacao getInstancia() {
        return tef;
    }

    /**
     * Only the first call since the last close creates and registers a window, and it is always
     * modeless; later calls return the same object and ignore a different parent.
     */
    public static TefComunicacao monta(Window parent) {
        if (tef == null) {
            tef = new TefComunicacao(parent, false);
            DialogLayerUtil.registrar(parent, tef);
        }
        return tef;
    }

    /**
     * Only the button's enabled state changes; the cancelar callback stays installed.
     */
    public void setCancelarEnabled(boolean enabled) {
        jbCancelar.setEnabled(enabled);
    }
    
    /**
     * Installing a callback is what reveals the Encerrar button, which the constructor hides.
     */
    public void setEncerrar(ComandoCancelar encerrar) {
        this.encerrar = encerrar;
        jbEncerrar.setVisible(true);
    }
    
    public void setCabecalho(String titulo) {
        jlIntegracaoViaTef.setText(titulo);
    }

    public void setTitulo(String titulo) {
        jlTitulo.setText(titulo);
    }

    /**
     * The <html> prefix makes the JLabel render the text as HTML, so long messages wrap and tags
     * such as <br> take effect.
     */
    public void setMensagem(String mensagem) {
        jlMensagem.setText("<html>" + mensagem);
    }
    
    /**
     * A null image is ignored and leaves any current image in place; removerMensagemImage is the
     * way to clear it.
     */
    public void setMensagemImage(ImageIcon image) { 
        if (image != null) {
            jlImagem.setIcon(image);
            jlImagem.setVisible(true);
        }
    }
    
    public void removerMensagemImage() {
        jlImagem.setIcon(null);
        jlImagem.setVisible(false);
    }

    /**
     * super(parent) alone gives a modeless dialog, so the modality is set right after.
     * APPLICATION_MODAL blocks input to the application's other windows, and MODELESS does not.
     */
    public TefComunicacao(Window parent, boolean modal) {
        super(parent);
        super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        this.initComponents();
        jpPrincipal.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay p-8");
        jpRetornaCancelar.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground p-6");
        jpTopo.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        jlIntegracaoViaTef.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-text");
        // The image label starts hidden so the message uses the full width until setMensagemImage
        // shows the image.
        jlImagem.setVisible(false);
        // centraliza na tela da janela pai
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        // Centres on the parent's screen: for a 1920 by 1080 screen at the origin and a 700 by 440
        // dialog, x = 960 - 350 = 610 and y = 540 - 220 = 320.
        Rectangle bounds = gc.getBounds();
        super.setLocation(bounds.x + ((bounds.width / 2) - (super.getWidth() / 2)),
                bounds.y + ((bounds.height / 2) - (super.getHeight() / 2)));
        // Esc aciona o botao cancelar
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    // Esc goes through jbCancelar.doClick(), so it fires the same action listener,
                    // and therefore the same cancelar callback, as a mouse click.
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            jbCancelar.doClick();
                        }
                    }
                }));
        // Encerrar stays hidden until setEncerrar installs its callback.
        jbEncerrar.setVisible(false);
    } // end contruct

    private void initComponents() {

        jMenuItem1 = new javax.swing.JMenuItem();
        jpPrincipal = new javax.swing.JPanel();
        jpTopo = new javax.swing.JPanel();
        spinnerProgress1 = new info.valnodor.erp.components.spinner.SpinnerProgress();
        jlIntegracaoViaTef = new javax.swing.JLabel();
        jpConteudo = new javax.swing.JPanel();
        jpInformeMensagem = new info.valnodor.erp.components.D2Panel();
        jlTitulo = new javax.swing.JLabel();
        jlMensagem = new javax.swing.JLabel();
        jlImagem = new javax.swing.JLabel();
        jpRetornaCancelar = new javax.swing.JPanel();
        jbCancelar = new info.valnodor.erp.components.button.ButtonDanger();
        jbEncerrar = new info.valnodor.erp.components.button.ButtonDanger();

        jMenuItem1.setText("jMenuItem1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Integração TEF");
        setMinimumSize(new java.awt.Dimension(700, 440));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(700, 440));
        // DISPOSE_ON_CLOSE means disposing fires windowClosed, which runs formWindowClosed.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jpPrincipal.setMaximumSize(new java.awt.Dimension(873, 530));
        jpPrincipal.setPreferredSize(new java.awt.Dimension(873, 530));
        jpPrincipal.setLayout(new java.awt.BorderLayout(5, 8));

        jpTopo.setBackground(new java.awt.Color(74, 105, 189));
        jpTopo.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 12, 0, 0));
        jpTopo.setMaximumSize(new java.awt.Dimension(7, 7));
        jpTopo.setPreferredSize(new java.awt.Dimension(45, 45));
        jpTopo.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 6, 4));

        spinnerProgress1.setIndeterminate(true);
        spinnerProgress1.setPreferredSize(new java.awt.Dimension(30, 30));
        jpTopo.add(spinnerProgress1);

        jlIntegracaoViaTef.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlIntegracaoViaTef.setForeground(new java.awt.Color(255, 255, 255));
        jlIntegracaoViaTef.setText("INTERAÇÃO VIA TEF");
        jlIntegracaoViaTef.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
        jlIntegracaoViaTef.setPreferredSize(new java.awt.Dimension(500, 30));
        jpTopo.add(jlIntegracaoViaTef);

        jpPrincipal.add(jpTopo, java.awt.BorderLayout.NORTH);

        jpConteudo.setOpaque(false);
        jpConteudo.setLayout(new javax.swing.BoxLayout(jpConteudo, javax.swing.BoxLayout.Y_AXIS));

        jpInformeMensagem.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 15, 15, 15));
        jpInformeMensagem.setArcSize(0);
        jpInformeMensagem.setMinimumSize(new java.awt.Dimension(440, 80));
        jpInformeMensagem.setPreferredSize(new java.awt.Dimension(440, 80));
        jpInformeMensagem.setShadowOpacity(0.2F);
        jpInformeMensagem.setShadowSize(3);
        jpInformeMensagem.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 22)); // NOI18N
        jlTitulo.setForeground(new java.awt.Color(74, 105, 189));
        jlTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTitulo.setText(":::");
        jlTitulo.setPreferredSize(new java.awt.Dimension(12, 30));
        jpInformeMensagem.add(jlTitulo, java.awt.BorderLayout.NORTH);

        jlMensagem.setFont(new java.awt.Font("Segoe UI", 0, 24)); // NOI18N
        jlMensagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlMensagem.setText("<html>Aguardando operações...");
        jlMensagem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jlMensagem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jpInformeMensagem.add(jlMensagem, java.awt.BorderLayout.CENTER);

        jlImagem.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlImagem.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jlImagem.setPreferredSize(new java.awt.Dimension(270, 270));
        jlImagem.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // The WEST slot holds the image at 270 by 270 beside the message in CENTER.
        jpInformeMensagem.add(jlImagem, java.awt.BorderLayout.WEST);

        jpConteudo.add(jpInformeMensagem);

        jpPrincipal.add(jpConteudo, java.awt.BorderLayout.CENTER);

        jpRetornaCancelar.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 4, 6, 4));
        jpRetornaCancelar.setMaximumSize(new java.awt.Dimension(32767, 50));
        jpRetornaCancelar.setMinimumSize(new java.awt.Dimension(362, 50));
        jpRetornaCancelar.setOpaque(false);
        jpRetornaCancelar.setPreferredSize(new java.awt.Dimension(476, 55));
        jpRetornaCancelar.setLayout(new java.awt.BorderLayout());

        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setFocusPainted(false);
        // The buttons cannot take keyboard focus, so they are triggered by the mouse or, for
        // Cancelar, by Esc.
        jbCancelar.setFocusable(false);
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jpRetornaCancelar.add(jbCancelar, java.awt.BorderLayout.CENTER);

        jbEncerrar.setText("Encerrar");
        jbEncerrar.setFocusPainted(false);
        jbEncerrar.setFocusable(false);
        jbEncerrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbEncerrarActionPerformed(evt);
            }
        });
        jpRetornaCancelar.add(jbEncerrar, java.awt.BorderLayout.EAST);

        jpPrincipal.add(jpRetornaCancelar, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Clearing the static field on close lets the next monta create a fresh window instead of
     * returning a disposed one.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        tef = null;
    }

    private void jbCancelarActionPerformed(ActionEvent evt) {
        cancelar.exec();
    }

    private void jbEncerrarActionPerformed(ActionEvent evt) {
        encerrar.exec();
    }

    public void setCancelar(final ComandoCancelar cancelar) {
        this.cancelar = cancelar;
    }

    /**
     * Callback with no arguments or result; it is run on the event dispatch thread when its button
     * fires.
     */
    public interface ComandoCancelar {

        void exec();
    }
    
    private javax.swing.JMenuItem jMenuItem1;
    private info.valnodor.erp.components.button.ButtonDanger jbCancelar;
    private info.valnodor.erp.components.button.ButtonDanger jbEncerrar;
    private javax.swing.JLabel jlImagem;
    private javax.swing.JLabel jlIntegracaoViaTef;
    private javax.swing.JLabel jlMensagem;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpConteudo;
    private info.valnodor.erp.components.D2Panel jpInformeMensagem;
    private javax.swing.JPanel jpPrincipal;
    private javax.swing.JPanel jpRetornaCancelar;
    private javax.swing.JPanel jpTopo;
    private info.valnodor.erp.components.spinner.SpinnerProgress spinnerProgress1;
    
}
