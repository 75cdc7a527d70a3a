/*
 * Shows a frameless dialog for one Mdfe, with buttons and keyboard shortcuts to send it, preview
 * its printable report, or close. Sending shows the cached MdfeFormAprova progress dialog and
 * calls MdfeSefazService on a SwingWorker thread. When the result is authorized, it prints the
 * report, closes both dialogs, clears MdfeForm and reloads MdfeConsulta. Preview builds the Jasper
 * report on another worker and opens it through PrinterService. One instance is cached in a static
 * field, created by monta and cleared when the window closes. The spinner and the matching button
 * are switched before each worker starts and restored in its done().
 */
package info.valnodor.erp.view.mdfe;

import br.com.swconsultoria.mdfe.exception.MdfeException;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.spinner.SpinnerProgress;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.exception.MdfeNaoEncerradoException;
import info.valnodor.erp.service.mdfe.MdfeSefazService;
import info.valnodor.erp.service.mdfe.MdfeService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.bind.JAXBException;

import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MdfeFormEnvio extends JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFeEnvio");

    /**
     * Resolved from SpringContext in the constructor rather than passed in, like mdfeSefazService
     * below.
     */
    private final MdfeService mdfeService;

    private final MdfeSefazService mdfeSefazService;

    /**
     * Cached instance, set in monta and cleared in formWindowClosed.
     */
    private static MdfeFormEnvio mdfeFormEnvio;

    /**
     * Offset of the mouse press inside jPanel1, used by the drag handler to keep that point under
     * the pointer.
     */
    int xx, xy;

    /**
     * The manifest shown and sent; assigned in the constructor and read by both worker threads.
     */
    private Mdfe mdfe;

    public static MdfeFormEnvio monta( Mdfe mdfe) {
        // When an instance is already cached, the given mdfe is ignored and the existing dialog,
        // still bound to its own Mdfe, is returned; nothing here makes it visible.
        if (mdfeFormEnvio == null) {
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            mdfeFormEnvio = new MdfeFormEnvio(parent, false, mdfe);
            DialogLayerUtil.registrar(parent, mdfeFormEnvio);
        }
        return mdfeFormEnvio;
    }

    public static MdfeFormEnvio getInstancia() {
        return mdfeFormEnvio;
    }

    public void get() {
        // Being modeless, as monta builds it, this returns immediately after showing the dialog.
        this.setVisible(true);
    }

    public MdfeFormEnvio(final java.awt.Frame parent, boolean modal, Mdfe mdfe) {
        super(parent, modal);
        // Runs before the key-listener walk below, which only finds components already added to
        // the content pane.
        initComponents();
        super.setLocationRelativeTo(parent);
        mdfeService = SpringContext.getBean(MdfeService.class);
        mdfeSefazService = SpringContext.getBean(MdfeSefazService.class);
        // Every JComponent in the content pane gets this listener, so Esc, F12 and F4 work
        // whichever child has focus; doClick runs the same action listeners as a mouse click.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    public void keyReleased(final KeyEvent evt) {
                        switch (evt.getKeyCode()) {
                            case KeyEvent.VK_ESCAPE:
                                jbFechar.doClick();
                                break;
                            case KeyEvent.VK_F12:
                                jbEnviar.doClick();
                                break;
                            case KeyEvent.VK_F4:
                                jbPVisualizar.doClick();
                                break;
                            default:
                        }
                    }
                }));
        // The number is padded to eight digits and the series, a String, is parsed and padded to
        // three: numero 42 and serie "1" give "MDF-e n° 00000042 - série 001"; a non-numeric
        // series makes parseInt throw from the constructor.
        jlInfoNfe.setText("MDF-e n° "+String.format("%08d", mdfe.getIde().getNumero()) + " - série " + String.format("%03d", Integer.parseInt(mdfe.getIde().getSerie())));
        this.mdfe = mdfe;

        jPanel1.putClientProperty("FlatLaf.styleClass", "secondary-300 rounded p-4");
        jPanel4.putClientProperty("FlatLaf.styleClass", "primary rounded");
        jlInfoNfe.putClientProperty("FlatLaf.styleClass", "primary-text");

    }

    private void cancelar() {
        // Buttons are re-enabled before dispose, and the resulting windowClosed clears the cached
        // instance.
        jbEnviar.setEnabled(true);
        jbPVisualizar.setEnabled(true);
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jpbProgress = new SpinnerProgress();
        jlInfoNfe = new JLabel();
        jPanel3 = new JPanel();
        jbEnviar = new ButtonSuccess();
        jbPVisualizar = new ButtonPrimary();
        jbFechar = new ButtonDanger();

        // Disposing on close fires windowClosed, which clears the cached instance.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Nota Fiscal Eletrônica (NFe)");
        setMinimumSize(new Dimension(549, 138));
        setUndecorated(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent evt) {
                jPanel1MouseDragged(evt);
            }
        });
        jPanel1.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jPanel1MousePressed(evt);
            }
        });
        jPanel1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jPanel1KeyPressed(evt);
            }
        });
        jPanel1.setLayout(new BorderLayout());

        jPanel4.setPreferredSize(new Dimension(547, 60));
        jPanel4.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 25));

        jpbProgress.setPreferredSize(new Dimension(30, 30));
        jPanel4.add(jpbProgress);

        jlInfoNfe.setFont(new Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlInfoNfe.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text only; the constructor replaces it with the real number and series.
        jlInfoNfe.setText("MDF-e n° 00001234 - série 001");
        jlInfoNfe.setHorizontalTextPosition(SwingConstants.CENTER);
        jlInfoNfe.setMaximumSize(new Dimension(296, 25));
        jlInfoNfe.setMinimumSize(new Dimension(296, 25));
        jlInfoNfe.setPreferredSize(new Dimension(380, 25));
        jPanel4.add(jlInfoNfe);

        jPanel1.add(jPanel4, BorderLayout.CENTER);

        jPanel3.setPreferredSize(new Dimension(522, 60));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        jbEnviar.setText("Enviar");
        jbEnviar.setAtalho("F12");
        jbEnviar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbEnviarActionPerformed(evt);
            }
        });
        jPanel3.add(jbEnviar);

        jbPVisualizar.setText("Pré-visualizar");
        jbPVisualizar.setAtalho("F4");
        jbPVisualizar.setPreferredSize(new Dimension(180, 35));
        jbPVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPVisualizarActionPerformed(evt);
            }
        });
        jPanel3.add(jbPVisualizar);

        jbFechar.setText("Fechar");
        jbFechar.setAtalho("Esc");
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel3.add(jbFechar);

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jPanel1MousePressed(MouseEvent evt) {//GEN-FIRST:event_jPanel1MousePressed
        xx = evt.getX();
        xy = evt.getY();
    }//GEN-LAST:event_jPanel1MousePressed

    private void jPanel1MouseDragged(MouseEvent evt) {//GEN-FIRST:event_jPanel1MouseDragged
        int x = evt.getXOnScreen();
        int y = evt.getYOnScreen();
        // Keeps the pressed point under the pointer: a press at (20,10) and the pointer at screen
        // (500,300) place the window at (480,290).
        this.setLocation(x - xx, y - xy);
    }//GEN-LAST:event_jPanel1MouseDragged

    private void jPanel1KeyPressed(KeyEvent evt) {//GEN-FIRST:event_jPanel1KeyPressed
    }//GEN-LAST:event_jPanel1KeyPressed

    private void formKeyPressed(KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
    }//GEN-LAST:event_formKeyPressed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Runs only for a window-close request, not when dispose() is called directly.
        jlInfoNfe.setText("");
    }//GEN-LAST:event_formWindowClosing

    private void formWindowClosed(WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        mdfeFormEnvio = null;
    }//GEN-LAST:event_formWindowClosed

    private void jbEnviarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbEnviarActionPerformed
        enviar();
    }//GEN-LAST:event_jbEnviarActionPerformed

    private void jbPVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbPVisualizarActionPerformed
        previsualizar();
    }//GEN-LAST:event_jbPVisualizarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        cancelar();
    }//GEN-LAST:event_jbFecharActionPerformed

    private void previsualizar() {
        // Spinner on and preview button off before the worker starts; done() undoes both on the
        // event thread whatever happened.
        setStatusProgress(true);
        jbPVisualizar.setEnabled(false);
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // Report building and PrinterService.dialog both run on the worker thread, not
                    // the event thread.
                    JasperPrint jp = JasperUtil.getMDFE(mdfe);
                    PrinterService.dialog(jp, "Prévia - Manifesto Eletrônico de Documentos Fiscais");
                } catch (Exception ex) {
                    // The error dialog opens on the event thread; invokeAndWait holds this worker
                    // until that runnable has finished, so done() runs after it.
                    SwingUtilities.invokeAndWait(() -> DialogException.open( "Problemas ao visualizar prévia DAMDFE", ex).get());
                }
                return null;
            }

            @Override
            protected void done() {
                MdfeFormEnvio.this.setStatusProgress(false);
                jbPVisualizar.setEnabled(true);
            }
        };
        worker.execute();
    }

    private void enviar() {
        // getInstancia() returns this cached dialog, used as the progress dialog's parent; since
        // that dialog is cached too, its parent is set only when it is first created.
        MdfeFormAprova envio = MdfeFormAprova.getInstancia(this.getInstancia());
        envio.setStatus("Enviando MDF-e, aguarde...");
        envio.setNumero(mdfe.getIde().getNumero());
        // Modeless, so setVisible returns and the worker below starts while the progress dialog is
        // showing.
        envio.setVisible(true);
        setStatusProgress(true);
        jbEnviar.setEnabled(false);
        SwingWorker<Mdfe, Void> worker = new SwingWorker<Mdfe, Void>() {
            @Override
            protected Mdfe doInBackground() throws MdfeNaoEncerradoException, MainException, MdfeException, JAXBException  {
                try {
                	// Any exception other than MdfeNaoEncerradoException leaves doInBackground and
                	// comes back from get() in done(), wrapped in an ExecutionException.
                	mdfeSefazService.enviarMdfe(mdfe);
                } catch (MdfeNaoEncerradoException ex) {
                  // This case is reported here on the event thread and the same mdfe is still
                  // returned, so done() sees no exception and goes on to the authorized check.
                  SwingUtilities.invokeLater(() -> {
                      envio.dispose();
                      DialogException.open("Motorista vinculado há um MDF-e não encerrado!", ex.getMessage() ).get();
                  });
                }
                return mdfe;
            }

            @Override
            protected void done() {
                try {
                    // get() does not block here because done() runs only after doInBackground has
                    // finished.
                    Mdfe mdfeRetorno = get();
                    
                    // When the result is not authorized and nothing was thrown, only the finally
                    // block runs.
                    if (mdfeRetorno.isAutorizado()) {
                        envio.setStatus("Imprimindo MDF-e, aguarde...");
                        
                        JasperPrint jp = JasperUtil.getMDFE(mdfeRetorno);
                        // The progress dialog is closed before PrinterService.dialog opens the
                        // printable report.
                        envio.dispose();
                        PrinterService.dialog(jp, "DAMDFE - Manifesto Eletrônico de Documentos Fiscais");
                        MdfeFormEnvio.this.dispose();
                        MdfeForm.getInstancia().limpar();
                        MdfeConsulta.getInstancia().carregarTabela();
                    }
                } catch (Exception ex) {
                    // Catches failures from the send (unwrapped by get()), from building the
                    // report and from printing.
                    envio.dispose();
                    DialogException.open("Problemas ao enviar MDF-e", ex).get();
                } finally {
        	        
                    // Runs on every path, so the spinner stops and Enviar can be pressed again.
                    MdfeFormEnvio.this.setStatusProgress(false);
                    jbEnviar.setEnabled(true);
                }
            }
        };
        worker.execute();
    }

    /**
     * Called on the event thread only (before a worker starts and from its done()); true sets the
     * spinner running, false stops it.
     */
    public void setStatusProgress(boolean progress) {
        this.jpbProgress.setIndeterminate(progress);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private ButtonSuccess jbEnviar;
    private ButtonDanger jbFechar;
    private ButtonPrimary jbPVisualizar;
    /**
     * Public and static, so each construction replaces it; formWindowClosing blanks its text.
     */
    public static JLabel jlInfoNfe;
    private SpinnerProgress jpbProgress;
    // End of variables declaration//GEN-END:variables
}
