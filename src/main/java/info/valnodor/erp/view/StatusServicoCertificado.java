/*
 * A modal Swing dialog that asks the fiscal document status service whether it is running for the
 * current company and shows the answer as one of three cards: loading, success or error. The
 * constructor fills the environment banner and company labels, then builds a task that is only
 * stored. Opening the window hands that task to a single-thread executor. When the window closes,
 * the executor is shut down, which interrupts a task that is still running. The task passes
 * results back to the Swing thread through invokeLater, and the volatile mensagemErro carries
 * error text from the worker thread to the Detalhes label.
 */
package info.valnodor.erp.view;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.DocumentoEnum;
import br.com.swconsultoria.nfe.schema_4.consStatServ.TRetConsStatServ;

import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.util.ErpColors;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StatusServicoCertificado extends JDialog {

    private final static Logger log = LoggerFactory.getLogger("StatusServicoCertificado");
    /**
     * A new executor is made for each dialog and runs the stored task at most once;
     * formWindowOpened shuts it down right after submitting, so it accepts no further work.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Assigned in the constructor and read only by formWindowOpened, which cannot fire before
     * construction ends.
     */
    private Runnable backgroundTask = null;
    /**
     * Volatile because the worker thread writes it and the Swing thread reads it when Detalhes is
     * clicked. It stays null while nothing has failed, and the task also reads it to decide
     * whether to close itself.
     */
    private volatile String mensagemErro = null;

    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JPanel jPanel;
    /**
     * These labels are static, so every new dialog's initComponents replaces them, and they refer
     * to the most recently built dialog.
     */
    public static JLabel jlAmbiente;
    public static JLabel jlCpfCnpj;
    private JLabel jlDetalhesErro;
    public static JLabel jlInfo;
    public static JLabel jlInfo1;
    public static JLabel jlInfo2;
    public static JLabel jlInfo3;
    public static JLabel jlInfo6;
    public static JLabel jlInfo7;
    public static JLabel jlInfo9;
    public static JLabel jlNomeEmpresa;
    private JPanel jpAmbiente;
    private JPanel jpCarregrando;
    private JPanel jpErro;
    private JPanel jpSucesso;

    /**
     * The dialog is modal, so setVisible blocks the caller until the dialog is disposed, either by
     * the user or by the two-second auto-close on success.
     */
    public static void get(DocumentoEnum docEnum) {
        StatusServicoCertificado dialog = new StatusServicoCertificado(FrmPrincipal.getInstancia(), true, docEnum);
        dialog.setVisible(true);
    }

    /**
     * initComponents must run first because it creates every label and panel used below. Centering
     * on the parent here overrides the screen centering done at the end of initComponents. An
     * ambiente of "1" gives the blue production banner; any other value, null included, gives the
     * red homologation banner.
     */
    public StatusServicoCertificado(Frame parent, boolean modal, DocumentoEnum docEnum) {
        super(parent, modal);
        initComponents();
        super.setLocationRelativeTo(parent);

        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        if("1".equals(empresa.getAmbiente())) {
            jpAmbiente.setBackground(ErpColors.BLUE);
            jlAmbiente.setText("AMBIENTE DE PRODUÇÃO");
        } else {
            jpAmbiente.setBackground(ErpColors.RED);
            jlAmbiente.setText("AMBIENTE DE HOMOLOGAÇÃO");
        }
        jlNomeEmpresa.setText(empresa.getNome());
        jlCpfCnpj.setText(empresa.getCpfCnpj());

        // This cast holds because initComponents gives jPanel a CardLayout. The lambda below
        // captures this reference to switch cards.
        CardLayout cl = (CardLayout) jPanel.getLayout();

        // The task is only built here; formWindowOpened runs it on the executor thread, so the
        // network call below never blocks the Swing thread.
        backgroundTask = () -> {
            try {

                log.info("Buscando certificado digital");
                ConfiguracoesNfe config = ConfigController.iniciaConfiguracoes();

                log.info("Consultando serviço");
                TRetConsStatServ retorno = Nfe.statusServico(config, docEnum);
                StringBuilder xMsg = new StringBuilder();

                log.info(retorno.toString());
                // Only a cStat of "107" counts as success. In that case the message lists the
                // environment, the reason text, the UF code, the receive time and the average
                // response time, and it is only logged.
                if (retorno.getCStat().equals("107")) {
                    if (retorno.getTpAmb().equals("1")) {
                        xMsg.append("Ambiente de Produção\n");
                    } else {
                        xMsg.append("Ambiente de Homologação\n");
                    }
                    xMsg.append(retorno.getXMotivo())
                        .append("\nCódigo IBGE da UF: ").append(retorno.getCUF())
                        .append("\nData/Hora: ").append(retorno.getDhRecbto())
                        .append("\nTempo Médio de Resposta(segundos): ").append(retorno.getTMed());

                    // Every card switch goes through invokeLater because Swing components must be
                    // changed on the event dispatch thread.
                    SwingUtilities.invokeLater(() -> cl.show(jPanel, "sucesso"));
                } else {
                    // For any other cStat, the service's own reason text is dropped, and Detalhes
                    // will show only this fixed sentence.
                    xMsg.append("Serviço inativo/inoperante");

                    // mensagemErro is set before the card switch is queued, so the text is already
                    // there by the time the Detalhes label can be seen.
                    mensagemErro = xMsg.toString();
                    SwingUtilities.invokeLater(() -> cl.show(jPanel, "erro"));
                }
                
                log.info(xMsg.toString());
                
                // On this path mensagemErro is null only after the success branch. Success
                // therefore closes the dialog after two seconds, while an inactive service leaves
                // it open so the user can read the details.
                if(mensagemErro == null) {
                    // If the user closes the window during this pause, shutdownNow interrupts the
                    // sleep and control jumps to the InterruptedException handler, skipping the
                    // dispose.
                    TimeUnit.SECONDS.sleep(2);
                    SwingUtilities.invokeLater(this::dispose);
                }

            } catch (InterruptedException ex) {
                log.warn("Serviço de Status Certificado: Processo interrompido pelo usuário.");
            } catch (Exception ex) {
                // Any other failure, such as loading the certificate configuration or calling the
                // service, stores the full stack trace so Detalhes shows it, and the error card is
                // shown.
                mensagemErro = ExceptionUtils.getStackTrace(ex);
                SwingUtilities.invokeLater(() -> cl.show(jPanel, "erro"));
                
                // This runs on the worker thread, not on the Swing thread.
                DialogException.open("Problemas ao consultar status de serviço", ex).get();
            }
        };

    }

    /**
     * Builds three cards keyed "carregrando", "sucesso" and "erro"; the constructor's cl.show
     * calls must use exactly these keys. The first card added is the one shown at first.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel = new JPanel();
        jpCarregrando = new JPanel();
        jLabel5 = new JLabel();
        jlInfo = new JLabel();
        jlInfo1 = new JLabel();
        jlInfo2 = new JLabel();
        jlInfo3 = new JLabel();
        jlNomeEmpresa = new JLabel();
        jlCpfCnpj = new JLabel();
        jlInfo6 = new JLabel();
        jpAmbiente = new JPanel();
        jlAmbiente = new JLabel();
        jpSucesso = new JPanel();
        jLabel6 = new JLabel();
        jlInfo7 = new JLabel();
        jpErro = new JPanel();
        jLabel8 = new JLabel();
        jlInfo9 = new JLabel();
        jlDetalhesErro = new JLabel();

        // DISPOSE_ON_CLOSE makes closing fire windowClosed, which is how formWindowClosed gets to
        // stop the worker.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta Status do Serviço");
        setMinimumSize(new java.awt.Dimension(380, 215));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            @Override
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        jPanel.setLayout(new CardLayout());

        jpCarregrando.setBackground(new Color(34, 38, 47));
        jpCarregrando.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        // With a null layout, every child below is placed by absolute setBounds coordinates, which
        // assume the fixed, non-resizable dialog size.
        jpCarregrando.setLayout(null);

        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setIcon(new ImageIcon(getClass().getResource("/images/Dual Ring-0.9s-44px.gif")));
        jpCarregrando.add(jLabel5);
        jLabel5.setBounds(33, 134, 53, 60);

        jlInfo.setForeground(new Color(139, 149, 167));
        jlInfo.setText("Consultando status do serviço, aguarde...");
        jpCarregrando.add(jlInfo);
        jlInfo.setBounds(92, 134, 242, 60);

        jlInfo1.setFont(new Font("Segoe UI", 1, 12));
        jlInfo1.setForeground(new Color(139, 149, 167));
        jlInfo1.setText("Empresa:");
        jpCarregrando.add(jlInfo1);
        jlInfo1.setBounds(21, 50, 50, 16);

        jlInfo2.setFont(new Font("Segoe UI", 1, 12));
        jlInfo2.setForeground(new Color(139, 149, 167));
        jlInfo2.setText("CPF/CNPJ:");
        jpCarregrando.add(jlInfo2);
        jlInfo2.setBounds(21, 78, 56, 16);

        jlInfo3.setFont(new Font("Segoe UI", 1, 12));
        jlInfo3.setForeground(new Color(139, 149, 167));
        jlInfo3.setText("Documento:");
        jpCarregrando.add(jlInfo3);
        jlInfo3.setBounds(21, 106, 69, 16);

        jlNomeEmpresa.setForeground(new Color(139, 149, 167));
        // Placeholder texts; the constructor replaces the company name and CPF/CNPJ before the
        // dialog is shown.
        jlNomeEmpresa.setText("NOME DA EMPRESA EM QUESTÃO");
        jpCarregrando.add(jlNomeEmpresa);
        jlNomeEmpresa.setBounds(77, 50, 282, 16);

        jlCpfCnpj.setForeground(new Color(139, 149, 167));
        jlCpfCnpj.setText("00.000.000/0000-00");
        jpCarregrando.add(jlCpfCnpj);
        jlCpfCnpj.setBounds(83, 78, 276, 16);

        jlInfo6.setForeground(new Color(139, 149, 167));
        jlInfo6.setText("NFE/NFCE");
        jpCarregrando.add(jlInfo6);
        jlInfo6.setBounds(96, 106, 263, 16);

        // Defaults to the red homologation look; the constructor recolors it and sets its text
        // from the company's ambiente.
        jpAmbiente.setBackground(new Color(255, 102, 102));
        jpAmbiente.setLayout(new BorderLayout());

        jlAmbiente.setFont(new Font("Segoe UI", 1, 14));
        jlAmbiente.setForeground(new Color(255, 255, 255));
        jlAmbiente.setHorizontalAlignment(SwingConstants.CENTER);
        jlAmbiente.setText("AMBIENTE DE HOMOLOGAÇÃO");
        jpAmbiente.add(jlAmbiente, BorderLayout.CENTER);

        jpCarregrando.add(jpAmbiente);
        jpAmbiente.setBounds(20, 10, 340, 20);

        // Added first, so the loading card is visible while the task runs.
        jPanel.add(jpCarregrando, "carregrando");

        jpSucesso.setBackground(new Color(34, 38, 47));
        jpSucesso.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_ok_hand_80px.png")));

        jlInfo7.setFont(new Font("Segoe UI", 1, 18));
        jlInfo7.setForeground(new Color(139, 149, 167));
        jlInfo7.setHorizontalAlignment(SwingConstants.CENTER);
        jlInfo7.setText("Serviço funcionando!");

        GroupLayout jpSucessoLayout = new GroupLayout(jpSucesso);
        jpSucesso.setLayout(jpSucessoLayout);
        jpSucessoLayout.setHorizontalGroup(
            jpSucessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpSucessoLayout.createSequentialGroup()
            .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addContainerGap())
            .addComponent(jlInfo7, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
        );
        jpSucessoLayout.setVerticalGroup(
            jpSucessoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpSucessoLayout.createSequentialGroup()
            .addGap(32, 32, 32)
            .addComponent(jLabel6)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jlInfo7)
            .addContainerGap(36, Short.MAX_VALUE))
        );

        jPanel.add(jpSucesso, "sucesso");

        jpErro.setBackground(new Color(34, 38, 47));
        jpErro.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_unavailable_80px.png")));

        jlInfo9.setFont(new Font("Segoe UI", 1, 18));
        jlInfo9.setForeground(new Color(139, 149, 167));
        jlInfo9.setHorizontalAlignment(SwingConstants.CENTER);
        jlInfo9.setText("Serviço inoperante!");

        jlDetalhesErro.setForeground(new Color(139, 149, 167));
        jlDetalhesErro.setText("Detalhes");
        jlDetalhesErro.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // This label sits only on the error card, and a press opens a message box with
        // mensagemErro.
        jlDetalhesErro.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jlDetalhesErroMousePressed(evt);
            }
        });

        GroupLayout jpErroLayout = new GroupLayout(jpErro);
        jpErro.setLayout(jpErroLayout);
        jpErroLayout.setHorizontalGroup(
            jpErroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jlInfo9, GroupLayout.DEFAULT_SIZE, 350, Short.MAX_VALUE)
            .addGroup(jpErroLayout.createSequentialGroup()
            .addGroup(jpErroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(GroupLayout.Alignment.TRAILING, jpErroLayout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addComponent(jlDetalhesErro)))
            .addContainerGap())
        );
        jpErroLayout.setVerticalGroup(
            jpErroLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpErroLayout.createSequentialGroup()
            .addGap(32, 32, 32)
            .addComponent(jLabel8)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(jlInfo9)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
            .addComponent(jlDetalhesErro))
        );

        jPanel.add(jpErro, "erro");

        getContentPane().add(jPanel, BorderLayout.CENTER);

        // pack sizes the dialog from the cards' preferred sizes, no smaller than the minimum size
        // set above, before it is centered.
        pack();
        setLocationRelativeTo(null);
    }
    private void jlDetalhesErroMousePressed(java.awt.event.MouseEvent evt) {
        javax.swing.JOptionPane.showMessageDialog(this, mensagemErro);
    }
    /**
     * Fires once when the dialog first appears. shutdown lets the submitted task finish but
     * refuses new ones, so isTerminated turns true once the task returns.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        executor.execute(backgroundTask);
        executor.shutdown();
    }
    /**
     * If the task is still running, shutdownNow interrupts the worker thread, for example waking
     * the two-second sleep. If the task has already returned, the executor is terminated and
     * nothing is done.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        if(!executor.isTerminated()) {
            executor.shutdownNow();
        }
    }
}
