/*
 * Sends one NF-e document for authorization from a modal Swing dialog that shows five progress
 * steps and the elapsed time. Callers get the dialog through monta and then call get, which blocks
 * on setVisible until the dialog is disposed and then returns a Retorno holding the outcome.
 * Opening the window starts a background thread running iniciaEnvio, which submits three tasks in
 * order to a shared single-thread executor: check the service status with the loaded
 * configuration, build and sign the message from the Doc, and send it. The reply is then read
 * directly or by polling a receipt, the Doc is updated and saved, XML files are written, and the
 * dialog disposes itself. Closing the window interrupts the thread, stops the timer and clears the
 * cached instance.
 */
package info.valnodor.erp.view.venda.nfe;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema_4.consReciNFe.TRetConsReciNFe;
import br.com.swconsultoria.nfe.schema_4.consStatServ.TRetConsStatServ;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TRetEnviNFe;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import com.google.common.base.Stopwatch;

import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.fiscal.DocTEnviNFe;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog whose state belongs to one send: iniciaEnvio fills in certificado and retorno for the doc
 * given at construction, and get hands retorno back to the caller.
 */
public class FrmCadNFeAprova extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFeAprova");
    /**
     * Cached instance returned by monta; formWindowClosed sets it back to null, so one dialog is
     * reused until it is closed.
     */
    private static FrmCadNFeAprova FrmCadNFeAprova;
    /**
     * Outcome codes stored in Retorno. NAO_APROVADO is 0, the default of an int field, so a
     * Retorno that no branch sets reads as not approved.
     */
    public static final int APROVADO = 1, NAO_APROVADO = 0, DENEGADA = 2;
    /**
     * The stopwatch and timer are created when iniciaEnvio starts. The timer reads the stopwatch
     * on each tick, and formWindowClosed stops the timer only if it was created.
     */
    private Stopwatch stopwatch;
    private Timer timer;
    /**
     * Configuration returned by the first task. The build and send tasks read it, which works
     * because they are submitted only after get has returned it.
     */
    private ConfiguracoesNfe certificado;
    /**
     * Static, so every dialog shares one worker thread and tasks run one at a time in submission
     * order. A timed Future.get does not cancel its task, so a task that outlives its timeout
     * keeps the worker busy for later submissions.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private Doc doc;
    private DocController docController = new DocController();
    /**
     * Result object handed back by get; iniciaEnvio sets its code, and after sending also its
     * document, before each dispose.
     */
    private Retorno retorno;
    /**
     * Thread that runs the whole send. It is created in the constructor but started only by
     * formWindowOpened, so the work begins once the dialog is shown.
     */
    private Thread thread;

    /**
     * initComponents must run first because it builds every label that setPasso and hora later
     * update. The thread is created here but not started.
     */
    public FrmCadNFeAprova(java.awt.Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        initComponents();
        super.setLocationRelativeTo(parent);

        this.doc = doc;
        this.retorno = new Retorno();
        // Running iniciaEnvio on its own thread keeps its blocking Future.get calls and sleeps off
        // the event dispatch thread, which is itself blocked in the modal setVisible.
        this.thread = new Thread(() -> {
            this.iniciaEnvio();
        });
    }

    /**
     * Returns the cached dialog, or builds one owned by the main frame that is always modal. While
     * an instance exists, it keeps its original doc and the argument of a later call is not used.
     */
    public static FrmCadNFeAprova monta(Doc doc) {
        if (FrmCadNFeAprova == null) {
            FrmCadNFeAprova = new FrmCadNFeAprova(FrmPrincipal.getInstancia(), true, doc);
        }

        return FrmCadNFeAprova;
    }

    /**
     * Splits a duration into whole days, hours, minutes and seconds, subtracting each part before
     * taking the next; days are removed but not printed. Example: 3725 s gives 1 h, the 125 s left
     * give 2 min, then 5 s remain, so the text is 01:02:05.
     */
    private String formatDuration(Duration d) {

        long days = d.toDays();
        d = d.minusDays(days);
        long hours = d.toHours();
        d = d.minusHours(hours);
        long minutes = d.toMinutes();
        d = d.minusMinutes(minutes);
        long seconds = d.getSeconds();

        // %02d pads each part to two digits; hours stay below 24 once days are removed.
        return String.format("%02d", hours) + ":"
                + String.format("%02d", minutes) + ":"
                + String.format("%02d", seconds);
    }

    /**
     * Timer listener that refreshes the elapsed-time label from the stopwatch. Swing timers fire
     * on the event dispatch thread, so the label is updated there every 10 ms.
     */
    public class hora implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Duration duration = stopwatch.elapsed();
            jlTempoDecorrido.setText("Tempo decorrido - " + formatDuration(duration));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jlTempoDecorrido = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jlIconConsultaStatus = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jlIconValidarXML = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jlIconAssinarDocumento = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jlIconEnvioSefaz = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jlIconDANFE = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("NFe - Aprovação");
        setMinimumSize(new java.awt.Dimension(330, 300));
        // Opening starts the send thread and closing tears it down, so these two handlers bracket
        // the whole process.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBackground(new java.awt.Color(40, 44, 52));
        jPanel3.setPreferredSize(new java.awt.Dimension(400, 30));
        jPanel3.setLayout(new java.awt.BorderLayout());

        jlTempoDecorrido.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTempoDecorrido.setText("Tempo decorrido - 00:00:00");
        jlTempoDecorrido.setFont(new java.awt.Font("Calibri", 1, 14)); // NOI18N
        jlTempoDecorrido.setForeground(new java.awt.Color(248, 248, 248));
        jlTempoDecorrido.setToolTipText("Tempo médio de envio é de 13s");
        jPanel3.add(jlTempoDecorrido, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        // Absolute layout: each step has an icon at x 0 and a caption at x 70, with rows 30 px
        // apart from y 20 to y 140, in the same order as Passos.
        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jlIconConsultaStatus.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jlIconConsultaStatus.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_circled_thin_20px.png"))); // NOI18N
        jlIconConsultaStatus.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jlIconConsultaStatus.setMaximumSize(new java.awt.Dimension(70, 20));
        jlIconConsultaStatus.setMinimumSize(new java.awt.Dimension(70, 20));
        jlIconConsultaStatus.setPreferredSize(new java.awt.Dimension(70, 20));
        jPanel2.add(jlIconConsultaStatus, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 20, 70, -1));

        jLabel2.setText("Consulta status certificado digital");
        jPanel2.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 20, 200, 20));

        jlIconValidarXML.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jlIconValidarXML.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_circled_thin_20px.png"))); // NOI18N
        jlIconValidarXML.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jlIconValidarXML.setMaximumSize(new java.awt.Dimension(70, 20));
        jlIconValidarXML.setMinimumSize(new java.awt.Dimension(70, 20));
        jlIconValidarXML.setPreferredSize(new java.awt.Dimension(70, 20));
        jPanel2.add(jlIconValidarXML, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 50, -1, -1));

        jLabel4.setText("Validação das informações no XML");
        jPanel2.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 50, 210, 20));

        jlIconAssinarDocumento.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jlIconAssinarDocumento.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_circled_thin_20px.png"))); // NOI18N
        jlIconAssinarDocumento.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jlIconAssinarDocumento.setMaximumSize(new java.awt.Dimension(70, 20));
        jlIconAssinarDocumento.setMinimumSize(new java.awt.Dimension(70, 20));
        jlIconAssinarDocumento.setPreferredSize(new java.awt.Dimension(70, 20));
        jPanel2.add(jlIconAssinarDocumento, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 80, -1, -1));

        jLabel6.setText("Assinando documento para envio ao Sefaz");
        jPanel2.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 80, -1, 20));

        jlIconEnvioSefaz.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jlIconEnvioSefaz.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_circled_thin_20px.png"))); // NOI18N
        jlIconEnvioSefaz.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jlIconEnvioSefaz.setMaximumSize(new java.awt.Dimension(70, 20));
        jlIconEnvioSefaz.setMinimumSize(new java.awt.Dimension(70, 20));
        jlIconEnvioSefaz.setPreferredSize(new java.awt.Dimension(70, 20));
        jPanel2.add(jlIconEnvioSefaz, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 110, -1, -1));

        jLabel9.setText("Enviando ao Sefaz");
        jLabel9.setToolTipText("");
        jPanel2.add(jLabel9, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 110, 230, 20));

        jLabel10.setText("Preparando documento (DANFE)");
        jLabel10.setToolTipText("");
        jPanel2.add(jLabel10, new org.netbeans.lib.awtextra.AbsoluteConstraints(70, 140, 230, 20));

        jlIconDANFE.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jlIconDANFE.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_circled_thin_20px.png"))); // NOI18N
        jlIconDANFE.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 5));
        jlIconDANFE.setMaximumSize(new java.awt.Dimension(70, 20));
        jlIconDANFE.setMinimumSize(new java.awt.Dimension(70, 20));
        jlIconDANFE.setPreferredSize(new java.awt.Dimension(70, 20));
        jPanel2.add(jlIconDANFE, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 140, -1, -1));

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel4.setBackground(new java.awt.Color(40, 44, 52));
        jPanel4.setPreferredSize(new java.awt.Dimension(400, 25));

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 330, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 25, Short.MAX_VALUE)
        );

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Starts the send once the window is shown. A Thread can be started only once, so each send
     * needs a new dialog and thread, which formWindowClosed allows by clearing the cached
     * instance.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowOpened
        thread.start();
    }//GEN-LAST:event_formWindowOpened

    /**
     * Runs after dispose. Interrupting wakes the send thread if it is blocked in a Future.get or
     * Thread.sleep. Stopping the timer ends the label updates, and clearing the static field lets
     * the next monta build a fresh dialog for a new doc.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        if (!thread.isInterrupted()) {
            thread.interrupt();
        }
        if (timer != null) {
            timer.stop();
        }
        FrmCadNFeAprova = null;
    }//GEN-LAST:event_formWindowClosed

    /**
     * Redraws all five step icons from the step number: steps before the given one show success,
     * the given one shows loading and later ones show waiting. Example: PASSO3 marks status and
     * validation as done, signing as loading, and sending and DANFE as waiting.
     */
    private void setPasso(Passos passo) {
        System.out.println("# Passos: "+passo.getPasso());
        // The icons are loaded through ResourceUtil on every call.
        final ImageIcon ICON_SUCESSO = ResourceUtil.getIcons("icons8_good_quality_20px.png");
        final ImageIcon ICON_AGUARDAR = ResourceUtil.getIcons("icons8_circled_thin_20px.png");
        final Icon ICON_LOADING = ResourceUtil.getIcons("DualRing-20px.gif");

        if (passo.getPasso() == Passos.PASSO1.getPasso()) {
            jlIconConsultaStatus.setIcon(ICON_LOADING);
            jlIconValidarXML.setIcon(ICON_AGUARDAR);
            jlIconAssinarDocumento.setIcon(ICON_AGUARDAR);
            jlIconEnvioSefaz.setIcon(ICON_AGUARDAR);
            jlIconDANFE.setIcon(ICON_AGUARDAR);
        } else if (passo.getPasso() == Passos.PASSO2.getPasso()) {
            jlIconConsultaStatus.setIcon(ICON_SUCESSO);
            jlIconValidarXML.setIcon(ICON_LOADING);
            jlIconAssinarDocumento.setIcon(ICON_AGUARDAR);
            jlIconEnvioSefaz.setIcon(ICON_AGUARDAR);
            jlIconDANFE.setIcon(ICON_AGUARDAR);
        } else if (passo.getPasso() == Passos.PASSO3.getPasso()) {
            jlIconConsultaStatus.setIcon(ICON_SUCESSO);
            jlIconValidarXML.setIcon(ICON_SUCESSO);
            jlIconAssinarDocumento.setIcon(ICON_LOADING);
            jlIconEnvioSefaz.setIcon(ICON_AGUARDAR);
            jlIconDANFE.setIcon(ICON_AGUARDAR);
        } else if (passo.getPasso() == Passos.PASSO4.getPasso()) {
            jlIconConsultaStatus.setIcon(ICON_SUCESSO);
            jlIconValidarXML.setIcon(ICON_SUCESSO);
            jlIconAssinarDocumento.setIcon(ICON_SUCESSO);
            jlIconEnvioSefaz.setIcon(ICON_LOADING);
            jlIconDANFE.setIcon(ICON_AGUARDAR);
        } else if (passo.getPasso() == Passos.PASSO5.getPasso()) {
            jlIconConsultaStatus.setIcon(ICON_SUCESSO);
            jlIconValidarXML.setIcon(ICON_SUCESSO);
            jlIconAssinarDocumento.setIcon(ICON_SUCESSO);
            jlIconEnvioSefaz.setIcon(ICON_SUCESSO);
            jlIconDANFE.setIcon(ICON_LOADING);
        }
    }

    /**
     * Step numbers 1 to 5, matching the five rows of the dialog; setPasso compares steps by these
     * numbers.
     */
    private static enum Passos {
        PASSO1(1), PASSO2(2), PASSO3(3), PASSO4(4), PASSO5(5);
        int passo;

        private Passos(final int passo) {
            this.passo = passo;
        }

        public int getPasso() {
            return this.passo;
        }
    }

    /**
     * Result holder returned by get. retorno is one of APROVADO, NAO_APROVADO or DENEGADA. nfe is
     * set to the sent Doc once a reply has been received, and stays null when the process stops
     * earlier with a failure.
     */
    public static class Retorno {

        private int retorno;
        private Doc nfe;

        public Retorno() {
        }

        /**
         * @return the retorno
         */
        public int getRetorno() {
            return retorno;
        }

        /**
         * @param retorno the retorno to set
         */
        public void setRetorno(int retorno) {
            this.retorno = retorno;
        }

        /**
         * @return the nfe
         */
        public Doc getNfe() {
            return nfe;
        }

        /**
         * @param nfe the nfe to set
         */
        public void setNfe(Doc nfe) {
            this.nfe = nfe;
        }
    }

    /**
     * Shows the dialog and returns the result. Because the dialog is modal, setVisible blocks the
     * caller until dispose, so retorno is read only after iniciaEnvio has finished or the window
     * was closed.
     */
    public Retorno get() {
        setVisible(true);
        return this.retorno;
    }

    /**
     * Runs on the send thread. Each stage submits a task and waits within its own limit. Any
     * failure sets NAO_APROVADO, shows an error, disposes and returns, so a later stage runs only
     * after the earlier ones succeed.
     */
    private void iniciaEnvio() {
        stopwatch = Stopwatch.createStarted();
        // A 10 ms tick keeps the hh:mm:ss label current; the timer is kept in a field so
        // formWindowClosed can stop it.
        timer = new Timer(10, new hora());
        timer.start();
        setPasso(Passos.PASSO1);

        // First stage: load the configuration, then query the NF-e service status and accept it
        // only when cStat is 107, logging the environment and the reply details.
        Future<ConfiguracoesNfe> validaCertificado = executorService.submit(() -> {
            ConfiguracoesNfe cert = null;
            try {
                cert = ConfigController.iniciaConfiguracoes();
            } catch (Exception ex) {
                // Throwing a checked exception is allowed because this lambda is a Callable.
                // Future.get wraps it once more, so the cause seen by the catch below is this
                // exception.
                throw new ExecutionException(new Exception(ex));
            }
            try {
                String xMsg = "";
                TRetConsStatServ retorno = Nfe.statusServico(cert, DocumentoEnum.NFE);
                boolean invativo = false;
                if (retorno.getCStat().equals("107")) {
                    // tpAmb 1 is logged as the production environment and any other value as
                    // homologation.
                    if (retorno.getTpAmb().equals("1")) {
                        xMsg = "Ambiente de Produção\n";
                    } else {
                        xMsg = "Ambiente de Homologação\n";
                    }
                    xMsg += retorno.getXMotivo()
                            + "\nCódigo IBGE da UF: " + retorno.getCUF()
                            + "\nData/Hora: " + retorno.getDhRecbto()
                            + "\nTempo Médio de Resposta(segundos): " + retorno.getTMed();
                    log.info(xMsg);
                } else {

                    invativo = true;
                }
                if (invativo) {
                    cert = null;

                    // Any other cStat counts as the service being unavailable. The catch just
                    // below catches this exception and wraps it again, so get receives it nested
                    // two levels deep.
                    throw new ExecutionException(new Exception("Serviço inativo/inoperante!"));
                }
                return cert;
            } catch (Exception e) {
                //Houve uma falha na leitura do Certificado
                log.error("erro ao obter certificado digital, motivo:");
                log.error(e.getMessage());
                throw new ExecutionException(e);
            }
        });

        try {
            // Waits up to 3 minutes. A timeout gets its own message, which points to the
            // certificate reader or the USB connection.
            certificado = validaCertificado.get(3, TimeUnit.MINUTES);
        } catch (InterruptedException | ExecutionException ex) {
            // Problemas no acesso ao certificado digital
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            // The error dialog is opened from this background thread. The dispose that follows
            // ends the modal setVisible in get, so the caller receives NAO_APROVADO.
            DialogException.open("Problemas com certificado digital antes do envio!\n"
                    + "Verifique se ele está funcionando corretamente,\n"
                    + "utilizando o site do Sefaz eCac", ex).get();
            dispose();
            return;
        } catch (TimeoutException ex) {
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            DialogException.open("Tempo de espera excedido!\n"
                    + "Seu certificado pode estar com problemas,\n"
                    + "ou a conexão com a leitora/USB do computador", ex).get();
            dispose();
            return;
        }

        // setPasso(PASSO2) is followed at once by PASSO3 inside the task, so the validation row
        // shows loading only briefly before signing is marked as loading.
        setPasso(Passos.PASSO2);
        Future<TEnviNFe> validaAssinaturaXML = executorService.submit(() -> {

            setPasso(Passos.PASSO3);
            TEnviNFe enviNFe = null;

            try {
                // The Doc is converted by DocTEnviNFe, then passed to Nfe.montaNfe together with
                // the configuration from the first stage.
                enviNFe = DocTEnviNFe.from(this.doc);

                //Monta Nfe e valida
                log.info("Monta Nfe e valida");
                enviNFe = Nfe.montaNfe(certificado, enviNFe, true);
            } catch (Exception ex) {
                // Errors here are shown from inside the task, and the task still returns normally,
                // so they do not reach get below as an ExecutionException.
                DialogException.open("Problemas na validação do documento", ex).get();
            }
            return enviNFe;
        });

        TEnviNFe enviNFe = null;

        try {
            // Waits up to 60 seconds; an ExecutionException and any other exception fall to the
            // general catch.
            enviNFe = validaAssinaturaXML.get(60, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            DialogException.open("Problemas com a validação/assinatura do XML", ex).get();
            dispose();
            return;
        } catch (TimeoutException ex) {
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            DialogException.open("Tempo de espera excedido!", ex).get();
            dispose();
            return;
        } catch (Exception ex) {
            retorno.setRetorno(NAO_APROVADO);
            DialogException.open("Problemas no envio do documento", ex).get();
            dispose();
            return;
        }

        setPasso(Passos.PASSO4);
        // An effectively final copy, so the lambda below can capture the built message.
        TEnviNFe enviNFeFinal = enviNFe;
        // Third stage: send the message and wait up to 5 minutes. On timeout only a plain message
        // is shown, asking the user to contact support to check whether the document was created.
        Future<TRetEnviNFe> validaEnvioSefaz = executorService.submit(() -> {
            //Envia a Nfe para a Sefaz autorizar
            return Nfe.enviarNfe(certificado, enviNFeFinal, DocumentoEnum.NFE);
        });

        TRetEnviNFe retEnviNFe = null;

        try {
            retEnviNFe = validaEnvioSefaz.get(5, TimeUnit.MINUTES);
        } catch (TimeoutException ex) {
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            JOptionPane.showMessageDialog(this, "Tempo de espera excedido!\n"
                    + "Contate o suporte para verificar a criação do documento.");
            dispose();
            return;
        } catch (Exception ex) {
            retorno.setRetorno(NAO_APROVADO);
            log.error(ExceptionUtils.getStackTrace(ex));
            DialogException.open("Problemas no envio do documento", ex).get();
            dispose();
            return;
        }

        // Paths for the outcome files. env-lot keeps the sent message and pro-lot the rejected
        // reply, both named from the document number. xml_final receives the authorized or denied
        // document together with its protocol.
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        File env_lot_xml = doc.getArquivoXml(this.doc.getNumero() + "-env-lot.xml");
        File pro_lot_xml = doc.getArquivoXml(this.doc.getNumero() + "-pro-lot.xml");
        File xml_final = this.doc.getArquivoXml();

        try {
            // The reply carries either a receipt number to poll (asynchronous) or the protocol
            // itself (synchronous). Both branches then handle the same four outcomes: authorized,
            // denied, duplicate or anything else.
            if (RetornoUtil.isRetornoAssincrono(retEnviNFe)) {
                //Valida retorno Assincrono

                String recibo = retEnviNFe.getInfRec().getNRec();

                // Efetua consulta do recibio
                TRetConsReciNFe retornoNfe = null;
                // Polls the receipt up to 15 times, sleeping 1 s after each reply that is still in
                // processing, which adds at most about 15 s of waiting. After the loop, retornoNfe
                // holds the last reply whether or not processing finished.
                for (int tentativa = 0; tentativa < 15; tentativa++) {

                    //Consulta o Retorno / tenta até 15 vezes
                    retornoNfe = Nfe.consultaRecibo(certificado, recibo, DocumentoEnum.NFE);

                    if (!retornoNfe.getCStat().equals(StatusEnum.LOTE_EM_PROCESSAMENTO.getCodigo())) {
                        break;
                    }
                    log.info("INFO: Lote Em Processamento, vai tentar novamente apos 1 Segundo.");
                    // An interrupt from formWindowClosed during this sleep raises
                    // InterruptedException, which the outer catch turns into NAO_APROVADO.
                    Thread.sleep(1000);
                }

                //Valida retorno Assincrono
                RetornoUtil.validaAssincrono(retornoNfe);

                log.info("# validaAssincrono");
                // Only the first protocol in the list is read, here and in every branch below.
                log.info("# Status: " + retornoNfe.getProtNFe().get(0).getInfProt().getCStat() + " - " + retornoNfe.getProtNFe().get(0).getInfProt().getXMotivo());
                log.info("# Protocolo: " + retornoNfe.getProtNFe().get(0).getInfProt().getNProt());

                // Authorized: mark step 5 and record APROVADO. Set the situation, protocol and
                // receipt time on the Doc and save it. Then write the document with its protocol
                // to xml_final and remove the temporary files for this number.
                if (retornoNfe.getProtNFe().get(0).getInfProt().getCStat().equals(StatusEnum.AUTORIZADO.getCodigo())) {
                    setPasso(Passos.PASSO5);
                    retorno.setRetorno(APROVADO);
                    retorno.setNfe(doc);

                    log.info("Status Retorno:" + retornoNfe.getCStat());
                    log.info("Status:" + retornoNfe.getProtNFe().get(0).getInfProt().getCStat());
                    log.info("Motivo:" + retornoNfe.getProtNFe().get(0).getInfProt().getXMotivo());
                    log.info("Data:" + retornoNfe.getProtNFe().get(0).getInfProt().getDhRecbto());
                    log.info("Protocolo:" + retornoNfe.getProtNFe().get(0).getInfProt().getNProt());

                    this.doc.setSituacao(DocUtil.Situacao.NFE_APROVADA);
                    this.doc.setProtocolo(retornoNfe.getProtNFe().get(0).getInfProt().getNProt());
                    // The receipt date and time string is parsed with DataUtil.DTFZ into a
                    // LocalDateTime.
                    this.doc.setRegistro(DataUtil.asLocalDateTime(retornoNfe.getProtNFe().get(0).getInfProt().getDhRecbto(), DataUtil.DTFZ));

                    // The second argument is true when the Doc is in the ALTERAR state, read from
                    // getEstado at save time.
                    this.docController.save(this.doc, this.doc.getEstado() == DocUtil.Estado.ALTERAR);
                    this.criarArquivoXML(XmlNfeUtil.criaNfeProc(enviNFe, retornoNfe.getProtNFe().get(0)), xml_final);
                    // Temporary files are removed only on this asynchronous authorized path; the
                    // synchronous authorized path keeps them.
                    this.excluirArquivosTemp(empresaAtual.getNfeCaminhoXml(), this.doc.getNumero());
                    dispose();
                } else if (retornoNfe.getProtNFe().get(0).getInfProt().getCStat().equals(StatusEnum.DENEGADA_IE_EMITENTE.getCodigo())
                        || retornoNfe.getProtNFe().get(0).getInfProt().getCStat().equals(StatusEnum.DENEGADA_IE_DESTINATARIO.getCodigo())
                        || retornoNfe.getProtNFe().get(0).getInfProt().getCStat().equals(StatusEnum.DENEGADA_DESTINATARIO_NAO_HABILITADO.getCodigo())) {
                    // Denied, for any of the three denial statuses. The user is shown the status,
                    // reason, date and protocol. The Doc is then saved as NFE_DENEGADA, and the
                    // document with its protocol is written the same way as an authorized one.
                    retorno.setRetorno(DENEGADA);
                    retorno.setNfe(doc);

                    Notificacao.monta(this, true).setIcon("icons8_high_risk_110px.png")
                            .setMensagem("Oops!\nNota Fiscal Denegada, motivo:")
                            .setDescricao("Status:" + retornoNfe.getProtNFe().get(0).getInfProt().getCStat()
                                    + "\nMotivo:" + retornoNfe.getProtNFe().get(0).getInfProt().getXMotivo()
                                    + "\nData:" + retornoNfe.getProtNFe().get(0).getInfProt().getDhRecbto()
                                    + "\nProtocolo:" + retornoNfe.getProtNFe().get(0).getInfProt().getNProt())
                            .get();

                    this.doc.setSituacao(DocUtil.Situacao.NFE_DENEGADA);
                    this.doc.setProtocolo(retornoNfe.getProtNFe().get(0).getInfProt().getNProt());
                    this.doc.setRegistro(DataUtil.asLocalDateTime(retornoNfe.getProtNFe().get(0).getInfProt().getDhRecbto(), DataUtil.DTFZ));

                    this.docController.save(this.doc, this.doc.getEstado() == DocUtil.Estado.ALTERAR);
                    this.criarArquivoXML(XmlNfeUtil.criaNfeProc(enviNFe, retornoNfe.getProtNFe().get(0)), xml_final);
                    dispose();
                } else if (retornoNfe.getProtNFe().get(0).getInfProt().getCStat().equals(StatusEnum.DUPLICIDADE.getCodigo())) {
                    retorno.setRetorno(NAO_APROVADO);
                    retorno.setNfe(doc);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(enviNFe), env_lot_xml);
                    String msg = String.format("Status %s\n%s", retornoNfe.getProtNFe().get(0).getInfProt().getCStat(), retornoNfe.getProtNFe().get(0).getInfProt().getXMotivo());
                    DialogException.open("Duplicidade no envio do documento", new Exception(msg)).get();
                    dispose();
                } else {
                    // Any other status: both the sent message and the full reply are kept for
                    // inspection, and the user sees the status code and reason.
                    retorno.setRetorno(NAO_APROVADO);
                    retorno.setNfe(doc);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(enviNFe), env_lot_xml);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(retornoNfe), pro_lot_xml);
                    String msg = String.format("Status %s\n%s", retornoNfe.getProtNFe().get(0).getInfProt().getCStat(), retornoNfe.getProtNFe().get(0).getInfProt().getXMotivo());
                    DialogException.open("Problemas ao aprovar documento", new Exception(msg)).get();
                    dispose();
                }
            } else {
                //Valida retorno Sincrono
                RetornoUtil.validaSincrono(retEnviNFe);
                log.info("# validaSincrono");

                log.info("# Status: " + retEnviNFe.getProtNFe().getInfProt().getCStat() + " - " + retEnviNFe.getProtNFe().getInfProt().getXMotivo());
                log.info("# Protocolo: " + retEnviNFe.getProtNFe().getInfProt().getNProt());

                // The same authorized handling as the asynchronous path, except that
                // excluirArquivosTemp is not called.
                if (retEnviNFe.getProtNFe().getInfProt().getCStat().equals(StatusEnum.AUTORIZADO.getCodigo())) {
                    setPasso(Passos.PASSO5);
                    retorno.setRetorno(APROVADO);
                    retorno.setNfe(doc);

                    log.info("Status Retorno:" + retEnviNFe.getCStat());
                    log.info("Status:" + retEnviNFe.getProtNFe().getInfProt().getCStat());
                    log.info("Motivo:" + retEnviNFe.getProtNFe().getInfProt().getXMotivo());
                    log.info("Data:" + retEnviNFe.getProtNFe().getInfProt().getDhRecbto());
                    log.info("Protocolo:" + retEnviNFe.getProtNFe().getInfProt().getNProt());

                    this.doc.setSituacao(DocUtil.Situacao.NFE_APROVADA);
                    this.doc.setProtocolo(retEnviNFe.getProtNFe().getInfProt().getNProt());
                    this.doc.setRegistro(DataUtil.asLocalDateTime(retEnviNFe.getProtNFe().getInfProt().getDhRecbto(), DataUtil.DTFZ));

                    this.docController.save(this.doc, this.doc.getEstado() == DocUtil.Estado.ALTERAR);
                    this.criarArquivoXML(XmlNfeUtil.criaNfeProc(enviNFe, retEnviNFe.getProtNFe()), xml_final);
                    dispose();
                } else if (retEnviNFe.getProtNFe().getInfProt().getCStat().equals(StatusEnum.DENEGADA_IE_EMITENTE.getCodigo())
                        || retEnviNFe.getProtNFe().getInfProt().getCStat().equals(StatusEnum.DENEGADA_IE_DESTINATARIO.getCodigo())
                        || retEnviNFe.getProtNFe().getInfProt().getCStat().equals(StatusEnum.DENEGADA_DESTINATARIO_NAO_HABILITADO.getCodigo())) {
                    retorno.setRetorno(DENEGADA);
                    retorno.setNfe(doc);

                    Notificacao.monta(this, true).setIcon("icons8_high_risk_110px.png")
                            .setMensagem("Oops!\nNota Fiscal Denegada, motivo:")
                            .setDescricao("Status:" + retEnviNFe.getProtNFe().getInfProt().getCStat()
                                    + "\nMotivo:" + retEnviNFe.getProtNFe().getInfProt().getXMotivo()
                                    + "\nData:" + retEnviNFe.getProtNFe().getInfProt().getDhRecbto()
                                    + "\nProtocolo:" + retEnviNFe.getProtNFe().getInfProt().getNProt())
                            .get();

                    this.doc.setSituacao(DocUtil.Situacao.NFE_DENEGADA);
                    this.doc.setProtocolo(retEnviNFe.getProtNFe().getInfProt().getNProt());
                    this.doc.setRegistro(DataUtil.asLocalDateTime(retEnviNFe.getProtNFe().getInfProt().getDhRecbto(), DataUtil.DTFZ));

                    this.docController.save(this.doc, this.doc.getEstado() == DocUtil.Estado.ALTERAR);
                    this.criarArquivoXML(XmlNfeUtil.criaNfeProc(enviNFe, retEnviNFe.getProtNFe()), xml_final);
                    dispose();
                } else if (retEnviNFe.getProtNFe().getInfProt().getCStat().equals(StatusEnum.DUPLICIDADE.getCodigo())) {
                    retorno.setRetorno(NAO_APROVADO);
                    retorno.setNfe(doc);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(enviNFe), env_lot_xml);
                    String msg = String.format("Status %s\n%s", retEnviNFe.getProtNFe().getInfProt().getCStat(), retEnviNFe.getProtNFe().getInfProt().getXMotivo());
                    DialogException.open("Duplicidade no envio do documento", new Exception(msg)).get();
                    dispose();
                } else {
                    retorno.setRetorno(NAO_APROVADO);
                    retorno.setNfe(doc);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(enviNFe), env_lot_xml);
                    this.criarArquivoXML(XmlNfeUtil.objectToXml(retEnviNFe), pro_lot_xml);
                    String msg = String.format("Status %s\n%s", retEnviNFe.getProtNFe().getInfProt().getCStat(), retEnviNFe.getProtNFe().getInfProt().getXMotivo());
                    DialogException.open("Problemas ao aprovar documento", new Exception(msg)).get();
                    dispose();
                }
            }
        } catch (Exception ex) {
            retorno.setRetorno(NAO_APROVADO);
            retorno.setNfe(doc);
            DialogException.open("Problemas ao gerar arquivo XML", ex).get();
            dispose();
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    /**
     * The five step icons are static, so they hold the labels of the most recently built dialog,
     * and setPasso updates those.
     */
    private static javax.swing.JLabel jlIconAssinarDocumento;
    private static javax.swing.JLabel jlIconConsultaStatus;
    private static javax.swing.JLabel jlIconDANFE;
    private static javax.swing.JLabel jlIconEnvioSefaz;
    private static javax.swing.JLabel jlIconValidarXML;
    private javax.swing.JLabel jlTempoDecorrido;
    // End of variables declaration//GEN-END:variables

    public void criarArquivoXML(String xmlString, File caminhoArquivo) throws Exception {

        File diretorio = new File(caminhoArquivo.getParent());
        if (!diretorio.exists()) {
            diretorio.mkdirs();
        }

        try (Writer file = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(caminhoArquivo), "UTF-8"))) {
            file.write(xmlString);
        }
    }

    /**
     * Deletes up to six files derived from the document number, each only if it exists, and does
     * nothing when the directory is absent. Names are built by plain string concatenation: for
     * directory "xml/" and number 123, the first name is xml/123-env-lot.xml.
     */
    public void excluirArquivosTemp(String diretorio, int numeroNFe) {
        File dir = new File(diretorio);
        if (dir.isDirectory()) {

            File envLot = new File(diretorio + numeroNFe + "-env-lot.xml");
            if (envLot.exists()) {
                envLot.delete();
            }
            File proLot = new File(diretorio + numeroNFe + "-pro-lot.xml");
            if (proLot.exists()) {
                proLot.delete();
            }
            File envEvento = new File(diretorio + numeroNFe + "-ped-eve.xml");
            if (envEvento.exists()) {
                envEvento.delete();
            }
            File retEnvEvento = new File(diretorio + numeroNFe + "-eve.xml");
            if (retEnvEvento.exists()) {
                retEnvEvento.delete();
            }
            File retConsSitNFe = new File(diretorio + numeroNFe + "-retConsSit.xml");
            if (retConsSitNFe.exists()) {
                retConsSitNFe.delete();
            }
            File tit = new File(diretorio + numeroNFe + "-lanc.xml");
            if (tit.exists()) {
                tit.delete();
            }
        }
    }
}
