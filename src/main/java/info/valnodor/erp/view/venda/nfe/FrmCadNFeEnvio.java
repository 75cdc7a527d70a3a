/*
 * Shows a small undecorated dialog for one Doc's NF-e, with its number and series, and offers
 * three actions: send, preview and close. Send hands the Doc to FrmCadNFeAprova and, from the
 * Retorno it gets back, prints the DANFe and an optional duplicata, refreshes FrmCadNFe and
 * FrmNFe, and disposes the dialog. Preview runs on a SwingWorker: it checks the NF-e status
 * service within a 15-second limit, builds the NF-e from the Doc and opens a preview report. One
 * shared instance is kept in a static field, filled by monta and cleared when the window closes.
 * F12, F4 and Esc trigger the three buttons from any focused component.
 */
package info.valnodor.erp.view.venda.nfe;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.schema_4.consStatServ.TRetConsStatServ;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.spinner.SpinnerProgress;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.fiscal.DocTEnviNFe;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.EnviosUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmCadNFeEnvio extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFeEnvio");
    /**
     * Single shared dialog; set by monta and reset to null in formWindowClosed, so the next monta
     * builds a fresh dialog for its Doc.
     */
    private static FrmCadNFeEnvio frmCadNFeEnvio;
    /**
     * Offset of the mouse press inside jPanel1, kept so dragging moves the window without it
     * jumping to the cursor.
     */
    int xx, xy;
    private Doc doc;

    /**
     * While a dialog already exists, the doc argument is ignored and the existing dialog, with its
     * earlier Doc, is returned.
     */
    public static FrmCadNFeEnvio monta(Doc doc) {
        if (frmCadNFeEnvio == null) {
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            frmCadNFeEnvio = new FrmCadNFeEnvio(parent, false, doc);
            DialogLayerUtil.registrar(parent, frmCadNFeEnvio);
        }
        return frmCadNFeEnvio;
    }

    public static FrmCadNFeEnvio getInstancia() {
        return frmCadNFeEnvio;
    }

    public void get() {
        this.setVisible(true);
    }

    /**
     * modal is passed straight to JDialog; monta always passes false.
     */
    public FrmCadNFeEnvio(java.awt.Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        initComponents();
        super.setLocationRelativeTo(parent);

        // The listener goes on every JComponent in the content pane, so a shortcut works whatever
        // has focus; it fires on key release.
        ErpUtil.findComponents(getRootPane().getContentPane(), javax.swing.JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        switch (evt.getKeyCode()) {
                            case KeyEvent.VK_F12:
                                jbEnviar.doClick();
                                break;
                            case KeyEvent.VK_ESCAPE:
                                jbFechar.doClick();
                                break;
                            case KeyEvent.VK_F4:
                                jbPVisualizar.doClick();
                                break;
                        }
                    }
                }));

        // Zero-pads both values, e.g. numero 1234 and serie "1" give "NF-e n° 00001234 - série
        // 001"; a serie that is not an integer makes parseInt throw and the constructor fails.
        jlInfoNfe.setText("NF-e n° " + String.format("%08d", doc.getNumero()) + " - série " + String.format("%03d", Integer.parseInt(doc.getSerie())));
        this.doc = doc;

        jPanel1.putClientProperty("FlatLaf.styleClass", "secondary-300 rounded p-4");
        jPanel4.putClientProperty("FlatLaf.styleClass", "rounded");
    }

    /**
     * Re-enables the buttons before dispose; dispose then fires windowClosed, which clears the
     * shared instance.
     */
    private void cancelar() {
        jbEnviar.setEnabled(true);
        jbPVisualizar.setEnabled(true);
        dispose();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jpbProgress = new SpinnerProgress();
        jlInfoNfe = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jbEnviar = new ButtonSuccess();
        jbPVisualizar = new ButtonPrimary();
        jbFechar = new ButtonDanger();

        // DISPOSE_ON_CLOSE makes a close fire windowClosed, which is what frees the singleton
        // slot.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nota Fiscal Eletrônica (NFe)");
        // Minimum, maximum and preferred sizes are all 549x138, so pack keeps the dialog at that
        // fixed size.
        setMaximumSize(new java.awt.Dimension(549, 138));
        setMinimumSize(new java.awt.Dimension(549, 138));
        // Undecorated means there is no title bar, so moving the window relies on the jPanel1 drag
        // handlers below.
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(549, 138));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseDragged(MouseEvent evt){
                jPanel1MouseDragged(evt);
            }
        });
        jPanel1.addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent evt){
                jPanel1MousePressed(evt);
            }
        });
        jPanel1.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent evt){
                jPanel1KeyPressed(evt);
            }
        });
        jPanel1.setLayout(new BorderLayout());

        jPanel4.setBackground(new java.awt.Color(40, 44, 52));
        jPanel4.setPreferredSize(new java.awt.Dimension(547, 60));
        jPanel4.setLayout(new java.awt.FlowLayout(1, 5, 25));

        jpbProgress.setPreferredSize(new java.awt.Dimension(30, 30));
        jPanel4.add(jpbProgress);

        jlInfoNfe.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlInfoNfe.setForeground(new java.awt.Color(255, 255, 255));
        jlInfoNfe.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder text only; the constructor replaces it with the real number and series.
        jlInfoNfe.setText("NF-e n° 00001234 - série 001");
        jlInfoNfe.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jlInfoNfe.setMaximumSize(new java.awt.Dimension(296, 25));
        jlInfoNfe.setMinimumSize(new java.awt.Dimension(296, 25));
        jlInfoNfe.setPreferredSize(new java.awt.Dimension(320, 25));
        jPanel4.add(jlInfoNfe);

        jPanel1.add(jPanel4, BorderLayout.CENTER);

        jPanel3.setPreferredSize(new java.awt.Dimension(522, 60));
        jPanel3.setLayout(new java.awt.FlowLayout(1, 10, 10));

        jbEnviar.setText("Enviar");
        jbEnviar.setAtalho("F12");
        jbEnviar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbEnviarActionPerformed(evt);
            }
        });
        jPanel3.add(jbEnviar);

        jbPVisualizar.setText("Pré-visualizar");
        jbPVisualizar.setAtalho("F4");
        jbPVisualizar.setPreferredSize(new java.awt.Dimension(180, 35));
        jbPVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPVisualizarActionPerformed(evt);
            }
        });
        jPanel3.add(jbPVisualizar);

        jbFechar.setText("Fechar");
        jbFechar.setAtalho("Esc");
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel3.add(jbFechar);

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }

    private void jPanel1MousePressed(java.awt.event.MouseEvent evt) {
        xx = evt.getX();
        xy = evt.getY();
    }

    /**
     * New location is the screen point minus the press offset, e.g. a press at (10,5) dragged to
     * screen (300,200) puts the window at (290,195).
     */
    private void jPanel1MouseDragged(java.awt.event.MouseEvent evt) {
        int x = evt.getXOnScreen();
        int y = evt.getYOnScreen();
        this.setLocation(x - xx, y - xy);
    }

    private void jPanel1KeyPressed(java.awt.event.KeyEvent evt) {

    }

    private void formKeyPressed(java.awt.event.KeyEvent evt) {

    }

    /**
     * Runs only on a close request, not on dispose, so a dispose leaves the label text alone.
     */
    private void formWindowClosing(WindowEvent evt) {
        jlInfoNfe.setText("");
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        frmCadNFeEnvio = null;
    }

    /**
     * Disabling all three buttons first keeps a second send, a preview or a close from starting
     * while the approval step runs.
     */
    private void jbEnviarActionPerformed(ActionEvent evt) {
        jbEnviar.setEnabled(false);
        jbPVisualizar.setEnabled(false);
        jbFechar.setEnabled(false);

        FrmCadNFeAprova.Retorno retorno = FrmCadNFeAprova.monta(this.doc).get();
        // APROVADO prints and refreshes the list, DENEGADA only resets the NF-e form, and any other
        // value re-enables the buttons and leaves this dialog open for another try.
        switch (retorno.getRetorno()) {
            case FrmCadNFeAprova.APROVADO:
                // The approved NF-e goes to the DANFe report and the print dialog before any
                // duplicata prompt.
                JasperPrint jpPrint = JasperUtil.getNFE(retorno.getNfe());
                PrinterService.dialog(jpPrint, "Nota Fiscal Eletrônica");
                // The duplicata prompt needs both the params flag and at least one financeiro
                // entry with a payment form whose tpPag is "05"; entries without a payment form
                // are skipped.
                if (retorno.getNfe().getParams().isNFeImpressaoDuplicata()) {
                    boolean isCredito = retorno.getNfe().getFinanceiro()
                            .stream()
                            .anyMatch(f -> f.getFormaPagamento().isPresent() &&
                                    f.getFormaPagamento().get().getTpPag().equals("05"));
                    if (isCredito) {
                        int result = Notificacao.monta(false)
                                .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                                .setMensagem("Operação de crédito utilizada na emissão, deseja imprimir uma Duplicata?")
                                .get();
                        // Only a result of 1 from the SIM_NAO_OPCAO notification prints the
                        // duplicata.
                        if (result == 1) {
                            JasperPrint jPrint2 = JasperUtil.getNFEDuplicata(retorno.getNfe());
                            PrinterService.dialog(jPrint2, "Duplicata - Nota Fiscal Eletrônica");
                        }
                    }
                }
                // After printing, EnviosUtil gets the NF-e, then the NF-e form is reset and the
                // NF-e list reloaded before this dialog is disposed.
                EnviosUtil.monta(this, retorno.getNfe());
                FrmCadNFe.getInstancia().reinicializarNFe();
                FrmNFe.getInstancia().carregarTabela();
                jbEnviar.setEnabled(true);
                jbPVisualizar.setEnabled(true);
                jbFechar.setEnabled(true);
                this.dispose();
                break;
            case FrmCadNFeAprova.DENEGADA:
                FrmCadNFe.getInstancia().reinicializarNFe();
                jbEnviar.setEnabled(true);
                jbPVisualizar.setEnabled(true);
                jbFechar.setEnabled(true);
                this.dispose();
                break;
            default:
                jbEnviar.setEnabled(true);
                jbPVisualizar.setEnabled(true);
                jbFechar.setEnabled(true);
                break;
        }
    }

    private void jbPVisualizarActionPerformed(ActionEvent evt) {
        // doInBackground runs off the Event Dispatch Thread. done runs on it after every return
        // path, including the early null returns, so the spinner stops and the preview button
        // comes back.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                setStatusProgress(true);
                jbPVisualizar.setEnabled(false);
                try {
                    // Only one task is submitted. The shutdown right after lets that task finish
                    // but accepts no more.
                    ExecutorService executorService = Executors.newFixedThreadPool(2);
                    Future<ConfiguracoesNfe> validaCertificado = executorService.submit(() -> {
                        // Reads the configuration and certificate, then queries the NF-e status
                        // service with it. The configuration is returned only when cStat is "107";
                        // tpAmb "1" is logged as production, anything else as homologation.
                        ConfiguracoesNfe cert = ConfigController.iniciaConfiguracoes();
                        try {
                            TRetConsStatServ retorno = Nfe.statusServico(cert, DocumentoEnum.NFE);
                            boolean invativo = false;
                            if (retorno.getCStat().equals("107")) {
                                String xMsg;
                                if (retorno.getTpAmb().equals("1")) {
                                    xMsg = "Ambiente de Produção\n";
                                } else {
                                    xMsg = "Ambiente de Homologação\n";
                                }
                                xMsg += retorno.getXMotivo() + "\n" +
                                        "Código IBGE da UF: " + retorno.getCUF() + "\n" +
                                        "Data/Hora: " + retorno.getDhRecbto() + "\n" +
                                        "Tempo Médio de Resposta(segundos): " + retorno.getTMed();
                                log.info(xMsg);
                            } else {
                                invativo = true;
                            }
                            if (invativo) {
                                cert = null;
                                // This ExecutionException is caught by the catch just below, which
                                // logs it and wraps it again, so get sees an ExecutionException
                                // around it.
                                throw new ExecutionException(new Exception("Serviço inativo/inoperante!"));
                            }

                            return cert;
                        } catch (Exception e) {
                            log.error("erro ao obter certificado digital, motivo:");
                            log.error(e.getMessage());
                            throw new ExecutionException(e);
                        }
                    });
                    executorService.shutdown();

                    ConfiguracoesNfe certificado;

                    try {
                        // Waits at most 15 seconds. On timeout the task is not cancelled and keeps
                        // running on the pool thread, while the user is told it took too long.
                        certificado = validaCertificado.get(15, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException ex) {
                        log.error(ExceptionUtils.getStackTrace(ex));
                        // invokeAndWait runs the button reset, the spinner stop and the message on
                        // the Event Dispatch Thread and waits until the message is dismissed
                        // before the worker returns.
                        SwingUtilities.invokeAndWait(() -> {
                            jbPVisualizar.setEnabled(true);
                            setStatusProgress(false);
                            JOptionPane.showMessageDialog(rootPane, "Problemas com certificado digital antes do envio!\nVerifique se ele está funcionando corretamente,\nutilizando o site do Sefaz eCac");
                        });
                        return null;
                    } catch (TimeoutException ex) {
                        log.error(ExceptionUtils.getStackTrace(ex));
                        SwingUtilities.invokeAndWait(() -> {
                            jbPVisualizar.setEnabled(true);
                            setStatusProgress(false);
                            JOptionPane.showMessageDialog(rootPane, "Tempo de espera excedido!\nSeu certificado pode estar com problemas,\nou a conexão com a leitora/USB do computador");
                        });
                        return null;
                    }

                    // Builds the sending structure from the Doc, lets Nfe.montaNfe complete it
                    // with the validated configuration, then turns it into XML for the preview
                    // report.
                    TEnviNFe enviNFe = DocTEnviNFe.from(doc);
                    enviNFe = Nfe.montaNfe(certificado, enviNFe, false);
                    JasperPrint jp = JasperUtil.getPreviaNFE(doc, XmlNfeUtil.objectToXml(enviNFe));
                    PrinterService.dialog(jp,"Prévia - Nota Fiscal Eletrônica");
                } catch (Exception ex) {
                    // Any other failure while building or showing the preview ends in this error
                    // dialog instead of escaping the worker.
                    DialogException.open("Problemas ao visualizar prévia da DANFe", ex).get();
                }

                return null;
            }

            @Override
            protected void done() {
                setStatusProgress(false);
                jbPVisualizar.setEnabled(true);
            }
        };
        worker.execute();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        cancelar();
    }

    /**
     * Called both from the worker thread and from the Event Dispatch Thread; true starts the
     * indeterminate spinner and false stops it.
     */
    public synchronized void setStatusProgress(boolean progress) {
        this.jpbProgress.setIndeterminate(progress);
    }

    /**
     * Returns true unless something throws. A failed mkdirs is not checked, so it shows up as an
     * exception from FileOutputStream and the result is false.
     */
    public boolean criarArquivoXML(String xmlString, File caminhoArquivo) {
        // Grava o XML em UTF-8 no caminho informado, criando os diretórios que faltarem
        boolean arquivoCriado = true;
        try {
            File diretorio = new File(caminhoArquivo.getParent());
            if (!diretorio.exists()) {
                diretorio.mkdirs();
            }
            // try-with-resources closes the writer, which flushes the buffer; without the close,
            // part of the XML could stay unwritten.
            try (Writer file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(caminhoArquivo), "UTF-8")) ) {
                file.write(xmlString);
            }
        } catch (Exception ex) {
            log.error(ExceptionUtils.getStackTrace(ex));
            arquivoCriado = false;
        }

        return arquivoCriado;
    }

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private info.valnodor.erp.components.button.ButtonSuccess jbEnviar;
    private info.valnodor.erp.components.button.ButtonDanger jbFechar;
    private info.valnodor.erp.components.button.ButtonPrimary jbPVisualizar;
    /**
     * Static, so each new dialog's initComponents replaces the label held here.
     */
    public static javax.swing.JLabel jlInfoNfe;
    private info.valnodor.erp.components.spinner.SpinnerProgress jpbProgress;

}
