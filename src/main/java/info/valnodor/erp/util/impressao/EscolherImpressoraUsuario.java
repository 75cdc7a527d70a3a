/*
 * Shows a modal dialog where the current user sends an already filled Jasper report to one of
 * their configured printers: A4, BOBINA or ETIQUETA. A single static instance is built by
 * getInstancia and cleared when the window closes, so the next call creates a fresh dialog with
 * the new report. Each button prints on a SwingWorker, switches a CardLayout from the buttons to a
 * loading panel while it runs, and disposes the dialog once printing ends or fails. The ETIQUETA
 * button is dropped when the user's label-printer setting is unset or holds the prompt text, and
 * Escape closes the dialog.
 */
package info.valnodor.erp.util.impressao;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.print.PrintService;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The dialog is modal when built through getInstancia, which always passes true.
 */
public class EscolherImpressoraUsuario extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger(EscolherImpressoraUsuario.class);
    /**
     * Holds the dialog that is currently open. It is null before the first getInstancia call and
     * again after windowClosed fires.
     */
    private static EscolherImpressoraUsuario escolherImpressoraUsuario;

    /**
     * The report handed to every print button. It is set once in the constructor and released on
     * close.
     */
    private JasperPrint jpPrint;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private info.valnodor.erp.components.button.ButtonPrimary jbImprimirA4;
    private info.valnodor.erp.components.button.ButtonPrimary jbImprimirBobina;
    private info.valnodor.erp.components.button.ButtonPrimary jbImprimirEtiqueta;
    private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;

    /**
     * While an instance is still open, later calls return it unchanged, so the dialog and jpPrint
     * passed by those calls are not used. Registration with the parent layer happens only when the
     * instance is first created.
     */
    public static EscolherImpressoraUsuario getInstancia(JDialog dialog, JasperPrint jpPrint) {
        if (escolherImpressoraUsuario == null) {
            escolherImpressoraUsuario = new EscolherImpressoraUsuario(dialog, true, jpPrint);
            // registra o dialog junto ao dialog pai
            DialogLayerUtil.registrar(dialog, escolherImpressoraUsuario);
        }
        return escolherImpressoraUsuario;
    }

    /**
     * initComponents must run first, because pack() gives the size that the centering math below
     * reads.
     */
    public EscolherImpressoraUsuario(Dialog parent, boolean modal, JasperPrint jpPrint) {
        super(parent, modal);
        initComponents();
        // centraliza na tela do dialog pai
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        // Centers on the screen holding the parent, not on the parent itself. For example, with
        // screen bounds 0,0,1920x1080 and the packed 459x217 size, x = 960 - 229 = 731 and y = 540
        // - 108 = 432 under integer division.
        super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2,
                bounds.y + bounds.height / 2 - super.getHeight() / 2);

        this.jpPrint = jpPrint;
        // Style class names read by the FlatLaf look and feel to theme the panel and buttons.
        this.jPanel1.putClientProperty("FlatLaf.styleClass", "surface-overlay");
        jbImprimirBobina.putClientProperty("FlatLaf.styleClass", "primary");
        jbImprimirA4.putClientProperty("FlatLaf.styleClass", "primary");
        jbImprimirEtiqueta.putClientProperty("FlatLaf.styleClass", "primary");
        Usuario usuario = FrmPrincipal.getUsuarioAtual();
        // The key is per user, e.g. "valnodor.usuario.7.impressoraEtiqueta". If it is unset, it
        // falls back to the same text tested below, so the button is also removed then.
        String impressoraUsuario = ErpApplication.EProp.prop().getString("valnodor.usuario." + usuario.getId() + ".impressoraEtiqueta", "Solicitar na impressão");
        if (impressoraUsuario.equals("Solicitar na impressão")) {
            // With GridLayout(1, 0) each remaining button takes one column, so the two buttons
            // left share the row between them.
            jPanel1.remove(jbImprimirEtiqueta);
            setPreferredSize(new Dimension(500, 228));
            jPanel1.revalidate();
            jPanel1.repaint();
            this.revalidate();
            this.repaint();
        }

        // add listener ESC
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                 .forEach(c -> {
                                // Key events reach only the focused component, so a listener goes
                                // on every JComponent in the content pane to catch Escape wherever
                                // focus is. Only components that exist at construction time get
                                // one. dispose() then triggers windowClosed, which resets the
                                // singleton.
                                c.addKeyListener(new KeyAdapter() {
                                    @Override
                                    public void keyReleased(KeyEvent evt) {
                                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                            dispose();
                                        }
                                    }
                                });
                });
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jbImprimirA4 = new info.valnodor.erp.components.button.ButtonPrimary();
        jbImprimirBobina = new info.valnodor.erp.components.button.ButtonPrimary();
        jbImprimirEtiqueta = new info.valnodor.erp.components.button.ButtonPrimary();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();

        // DISPOSE_ON_CLOSE makes windowClosed fire, which formWindowClosed needs to clear the
        // static instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Escolher impressora");
        // Minimum, maximum and preferred sizes are all equal and resizing is off, so pack() fixes
        // the window at 459x217.
        setMaximumSize(new java.awt.Dimension(459, 217));
        setMinimumSize(new java.awt.Dimension(459, 217));
        setPreferredSize(new java.awt.Dimension(459, 217));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        // Two cards, "acoes" and "carregando". setCarregando switches between them by these exact
        // names.
        jPanel2.setLayout(new java.awt.CardLayout());

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 20, 20, 20));
        // One row with as many columns as buttons added.
        jPanel1.setLayout(new java.awt.GridLayout(1, 0));

        jbImprimirA4.setText("A4");
        jbImprimirA4.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbImprimirA4.setSvgIconPath("icons/svg/print.svg");
        jbImprimirA4.setSvgIconScale("lg");
        jbImprimirA4.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbImprimirA4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirA4ActionPerformed(evt);
            }
        });
        jPanel1.add(jbImprimirA4);

        jbImprimirBobina.setText("BOBINA");
        jbImprimirBobina.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbImprimirBobina.setSvgIconPath("icons/svg/print.svg");
        jbImprimirBobina.setSvgIconScale("lg");
        jbImprimirBobina.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbImprimirBobina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirBobinaActionPerformed(evt);
            }
        });
        jPanel1.add(jbImprimirBobina);

        jbImprimirEtiqueta.setText("ETIQUETA");
        jbImprimirEtiqueta.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbImprimirEtiqueta.setSvgIconPath("icons/svg/print.svg");
        jbImprimirEtiqueta.setSvgIconScale("lg");
        jbImprimirEtiqueta.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbImprimirEtiqueta.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbImprimirEtiquetaActionPerformed(evt);
            }
        });
        jPanel1.add(jbImprimirEtiqueta);

        // The first card added is the one shown at first, so the buttons appear before any loading
        // state.
        jPanel2.add(jPanel1, "acoes");
        jPanel2.add(panelCarregando1, "carregando");

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    /**
     * Clearing the static field lets the next getInstancia build a new dialog instead of returning
     * this disposed one.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        jpPrint = null;
        escolherImpressoraUsuario = null;
    }

    /**
     * Printing runs off the event thread so the UI can show the loading card meanwhile. Any Swing
     * change is queued with invokeLater because doInBackground runs on a worker thread.
     */
    private void jbImprimirA4ActionPerformed(java.awt.event.ActionEvent evt) {
        SwingWorker worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                try {
                    SwingUtilities.invokeLater(() -> setCarregando(true));
                    // The printer is chosen from the user's A4 setting inside PrinterService.
                    PrintService ps = PrinterService.getImpressoraA4Usuario();
                    PrinterService.impressaoDireta(jpPrint, ps);
                } catch (Exception ex) {
                    // Any exception is reported to the user, and finally still runs.
                    DialogException.open("Problemas ao realizar impressão", ex).get();
                    return null;
                } finally {
                    // This runs on success and also after the catch's return, so the dialog always
                    // leaves the loading state and closes.
                    SwingUtilities.invokeLater(() -> {
                        setCarregando(false);
                        dispose();
                    });
                }
                return null;
            }
        };

        // execute() returns at once, and the click handler ends while the worker prints in the
        // background.
        worker.execute();

    }                                               

    /**
     * Same flow as the A4 button, except the printer comes from getImpressoraUsuario.
     */
    private void jbImprimirBobinaActionPerformed(java.awt.event.ActionEvent evt) {                                                 

        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    SwingUtilities.invokeLater(() -> setCarregando(true));
                    PrintService ps = PrinterService.getImpressoraUsuario();
                    PrinterService.impressaoDireta(jpPrint, ps);
                } catch (Exception ex) {
                    // As with A4, the finally block still disposes the dialog after this call
                    // returns.
                    DialogException.open("Problemas ao realizar impressão", ex).get();
                    return null;
                } finally {
                    SwingUtilities.invokeLater(() -> {
                        setCarregando(false);
                        dispose();
                    });
                }
                return null;
            }
        };

        worker.execute();

    }                                                

    /**
     * Same flow, using the user's label printer. This is reachable only when the constructor kept
     * the ETIQUETA button.
     */
    private void jbImprimirEtiquetaActionPerformed(java.awt.event.ActionEvent evt) {

        SwingWorker worker = new SwingWorker<Void, Void>() {
            protected Void doInBackground() throws Exception {
                try {
                    SwingUtilities.invokeLater(() -> setCarregando(true));
                    PrintService ps = PrinterService.getImpressoraEtiquetaUsuario();
                    PrinterService.impressaoDireta(jpPrint, ps);
                } catch (Exception ex) {
                    DialogException.open("Problemas ao realizar impressão", ex).get();
                    return null;
                } finally {
                    SwingUtilities.invokeLater(() -> {
                        setCarregando(false);
                        dispose();
                    });
                }
                return null;
            }
        };

        // As with the other buttons, the dialog closes in finally whether the print worked or not.
        worker.execute();
    }              
    
    /**
     * Must run on the event thread. The workers call it only through invokeLater. true shows the
     * loading panel and false shows the buttons again.
     */
    private void setCarregando(boolean carregando) {
        CardLayout cl = (CardLayout) jPanel2.getLayout();
        if (carregando) {
            cl.show(jPanel2, "carregando");
        } else {
            cl.show(jPanel2, "acoes");
        }
    }

}
