/*
 * Modal dialog that sends one sales document (Doc) to its customer by e-mail, by WhatsApp or as a
 * short download link. Each send button starts a SwingWorker that builds the attachments, then
 * hands them to a service. obterAnexos exports the report PDF for the document type, and for
 * invoices adds its XML. obterAnexosAdicionais adds the files the user listed in the extra
 * attachments table. A CardLayout in jPanel3 switches between the actions, message, extra
 * attachments and loading cards, and every handler moves between cards through setCarregando or
 * CardLayout.show. The dialog keeps the document, the extra attachments table and the running
 * workers, and closing the window cancels any worker that has not finished.
 */
package info.valnodor.erp.view.venda;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendMediaUrlDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendTextDTO;
import info.valnodor.erp.integracao.evolution.api.util.MediaConverterUtil;
import info.valnodor.erp.service.EmailService;
import info.valnodor.erp.service.WhatsappService;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkArquivoProcessarDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog window, opened through one of the monta factories. All of its work runs on SwingWorker
 * threads started by the button handlers.
 */
public class EnviosUtil extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("EnviosUtil");
    /**
     * Read only by the constructor, where false makes setCarregando open the dialog on the "acoes"
     * card.
     */
    private boolean preloader = false;

    /**
     * The document being sent. Every worker reads it. The e-mail worker and the WhatsApp fallback
     * also store the extra attachment list on it before calling their service.
     */
    private Doc doc;


    /**
     * Each of these fields holds the latest worker of its kind, so formWindowClosed can cancel it.
     * A new click on the same button replaces the reference.
     */
    private SwingWorker<Void, Void> workerWhatsapp;
    private SwingWorker<Void, Void> workerGerarLink;
    private SwingWorker<Void, Void> workerEmail;

    /**
     * Both services are taken from the Spring context in the constructor, and the workers use
     * them.
     */
    private final EvolutionApiService evolutionApiService;
    private final CrmService crmService;

    /**
     * Opens the dialog over the main frame. The dialog is application-modal, so setVisible blocks
     * until the dialog is disposed.
     */
    public static void monta(Doc doc) {
        EnviosUtil enviosUtil = new EnviosUtil(FrmPrincipal.getInstancia(), true, doc);
        enviosUtil.setVisible(true);
    }

    /**
     * Same as monta(Doc) but with a caller-chosen owner. The owner must not be null, because the
     * constructor reads its GraphicsConfiguration to centre the dialog.
     */
    public static void monta(Window parent, Doc doc) {
        EnviosUtil enviosUtil = new EnviosUtil(parent, true, doc);
        enviosUtil.setVisible(true);
    }

    /**
     * Creates new form EnviosUtil
     */
    public EnviosUtil(Window parent, boolean modal, Doc doc) {
        // The owner window is passed on, so the dialog stays above it.
        super(parent);
        super.setModalityType(
                modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        // Must run first: it creates every component the later lines use, and its pack() sets the
        // width and height that the centring reads.
        initComponents();

        this.evolutionApiService = SpringContext.getBean(EvolutionApiService.class);
        this.crmService = SpringContext.getBean(CrmService.class);

        //Pega a configuração atual podendo ter mais de um monitor
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        // Centring example: a monitor at x=1920 with width 1920 and the 677-wide dialog gives x =
        // 1920 + 960 - 338 = 2542. A height of 1080 and the 364-tall dialog give y = 0 + 540 - 182
        // = 358.
        Rectangle bounds = gc.getBounds();

        //posiciona o nosso Dialog exatamente no centro do Monitor atual
        super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2,
                bounds.y + bounds.height / 2 - super.getHeight() / 2);

        // Assigned after initComponents, which does not read the document.
        this.doc = doc;

        // Applies a FlatLaf style class to the bottom bar that holds the attachments and close
        // buttons.
        jPanel5.putClientProperty("FlatLaf.styleClass", "surface-ground");

        // Registers an Escape handler on each component that ErpUtil.findComponents returns, so
        // Escape closes the dialog whichever of them has focus. The handler fires on key release,
        // and the dispose triggers formWindowClosed.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new java.awt.event.KeyAdapter() {
                    public void keyReleased(java.awt.event.KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));


        // Starts on the "acoes" card. The null text leaves the loading panel's text as it was.
        setCarregando(preloader);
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
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jpActions = new javax.swing.JPanel();
        jbEmail = new info.valnodor.erp.components.button.ButtonSecondary();
        jbWhatsappWeb = new info.valnodor.erp.components.button.ButtonSuccess();
        jbGerarLink = new info.valnodor.erp.components.button.ButtonSecondary();
        jpMensagem = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtaWhatsappMensagem = new javax.swing.JTextArea();
        jLabel2 = new javax.swing.JLabel();
        jbCopiar = new info.valnodor.erp.components.button.ButtonPrimary();
        jbVoltar = new info.valnodor.erp.components.button.ButtonPrimary();
        jpDocumentos = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jtAnexosAdicionais = new javax.swing.JTable();
        jbVoltar2 = new info.valnodor.erp.components.button.ButtonPrimary();
        jPanel4 = new javax.swing.JPanel();
        jbNovoAnexo = new info.valnodor.erp.components.button.ButtonNovo();
        jbRemoverAnexo = new info.valnodor.erp.components.button.ButtonRemover();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();
        jPanel5 = new javax.swing.JPanel();
        jbAdicionarAnexos = new info.valnodor.erp.components.button.ButtonPrimary();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();

        // DISPOSE_ON_CLOSE makes the windowClosed event fire, and formWindowClosed uses that event
        // to cancel unfinished workers.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Envios de documentos");
        setMinimumSize(new java.awt.Dimension(677, 364));
        setPreferredSize(new java.awt.Dimension(677, 364));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setPreferredSize(new java.awt.Dimension(250, 188));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 15, 5, 15));
        jPanel2.setPreferredSize(new java.awt.Dimension(250, 70));
        jPanel2.setRequestFocusEnabled(false);
        jPanel2.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 24)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("Escolha qual modo de envio deseja utilizar");
        jPanel2.add(jLabel1, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel2, java.awt.BorderLayout.NORTH);

        jPanel3.setName(""); // NOI18N
        jPanel3.setOpaque(false);
        jPanel3.setPreferredSize(new java.awt.Dimension(120, 270));
        // Card container. Its card names "acoes", "mensagem", "anexos" and "carregando" must match
        // the strings used in setCarregando and in the CardLayout.show calls. The first card added
        // is the one shown first.
        jPanel3.setLayout(new java.awt.CardLayout());

        jpActions.setMinimumSize(new java.awt.Dimension(250, 270));
        jpActions.setName(""); // NOI18N
        jpActions.setOpaque(false);
        jpActions.setPreferredSize(new java.awt.Dimension(250, 270));
        jpActions.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 58));

        jbEmail.setText("Enviar por e-mail");
        jbEmail.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbEmail.setPreferredSize(new java.awt.Dimension(155, 90));
        jbEmail.setSvgIconPath("icons/svg/mail.svg");
        jbEmail.setSvgIconScale("lg");
        jbEmail.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbEmailActionPerformed(evt);
            }
        });
        jpActions.add(jbEmail);

        jbWhatsappWeb.setText("Via Whatsapp Web");
        jbWhatsappWeb.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbWhatsappWeb.setPreferredSize(new java.awt.Dimension(155, 90));
        jbWhatsappWeb.setSvgIconPath("icons/svg/whatsapp.svg");
        jbWhatsappWeb.setSvgIconScale("lg");
        jbWhatsappWeb.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbWhatsappWeb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbWhatsappWebActionPerformed(evt);
            }
        });
        jpActions.add(jbWhatsappWeb);

        jbGerarLink.setText("Gerar Link");
        jbGerarLink.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jbGerarLink.setPreferredSize(new java.awt.Dimension(155, 90));
        jbGerarLink.setSvgIconPath("icons/svg/mail.svg");
        jbGerarLink.setSvgIconScale("lg");
        jbGerarLink.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jbGerarLink.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbGerarLinkActionPerformed(evt);
            }
        });
        jpActions.add(jbGerarLink);

        // The card holding the three send buttons. setCarregando(false, ...) returns here.
        jPanel3.add(jpActions, "acoes");

        jpMensagem.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jpMensagem.setOpaque(false);

        jtaWhatsappMensagem.setColumns(2);
        jtaWhatsappMensagem.setLineWrap(true);
        jtaWhatsappMensagem.setRows(1);
        jtaWhatsappMensagem.setWrapStyleWord(true);
        // Text area filled by the WhatsApp fallback and by link generation. The user can edit it
        // before copying.
        jScrollPane1.setViewportView(jtaWhatsappMensagem);

        jLabel2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel2.setText("Sua mensagem para envio:");

        jbCopiar.setText("Copiar");
        jbCopiar.setPreferredSize(new java.awt.Dimension(90, 30));
        jbCopiar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCopiarActionPerformed(evt);
            }
        });

        jbVoltar.setText("Voltar");
        jbVoltar.setPreferredSize(new java.awt.Dimension(120, 30));
        jbVoltar.setSvgIconPath("icons/svg/arrow_left.svg");
        jbVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVoltarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpMensagemLayout = new javax.swing.GroupLayout(jpMensagem);
        jpMensagem.setLayout(jpMensagemLayout);
        jpMensagemLayout.setHorizontalGroup(
            jpMensagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpMensagemLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpMensagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpMensagemLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCopiar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 245, Short.MAX_VALUE)
                        .addComponent(jbVoltar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpMensagemLayout.setVerticalGroup(
            jpMensagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpMensagemLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpMensagemLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jbCopiar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbVoltar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Shown after a WhatsApp fallback send or after a link is generated. Its two buttons copy
        // the text or return to the actions card.
        jPanel3.add(jpMensagem, "mensagem");

        jpDocumentos.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jpDocumentos.setOpaque(false);

        jLabel3.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel3.setText("Lista de anexos adicionais:");

        // Three columns: display name, full path and the File object itself. obterAnexosAdicionais
        // reads only the File column.
        jtAnexosAdicionais.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Nome", "Caminho", "Arquivo"
            }
        ){
            // Every cell is read-only, so rows change only through the Adicionar and Remover
            // buttons.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane2.setViewportView(jtAnexosAdicionais);
        // The model always has three columns here, so the widths are always applied. Column 2 gets
        // minimum, preferred and maximum width 0, which hides the File column from view while
        // keeping it in the model.
        if (jtAnexosAdicionais.getColumnModel().getColumnCount() > 0) {
            jtAnexosAdicionais.getColumnModel().getColumn(0).setMinWidth(120);
            jtAnexosAdicionais.getColumnModel().getColumn(0).setPreferredWidth(120);
            jtAnexosAdicionais.getColumnModel().getColumn(0).setMaxWidth(250);
            jtAnexosAdicionais.getColumnModel().getColumn(2).setMinWidth(0);
            jtAnexosAdicionais.getColumnModel().getColumn(2).setPreferredWidth(0);
            jtAnexosAdicionais.getColumnModel().getColumn(2).setMaxWidth(0);
        }

        jbVoltar2.setText("Voltar");
        jbVoltar2.setPreferredSize(new java.awt.Dimension(120, 30));
        jbVoltar2.setSvgIconPath("icons/svg/arrow_left.svg");
        jbVoltar2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVoltar2ActionPerformed(evt);
            }
        });

        jbNovoAnexo.setText("Adicionar");
        jbNovoAnexo.setPreferredSize(new java.awt.Dimension(140, 30));
        jbNovoAnexo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNovoAnexoActionPerformed(evt);
            }
        });
        jPanel4.add(jbNovoAnexo);

        jbRemoverAnexo.setText("Remover");
        jbRemoverAnexo.setPreferredSize(new java.awt.Dimension(125, 30));
        jbRemoverAnexo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverAnexoActionPerformed(evt);
            }
        });
        jPanel4.add(jbRemoverAnexo);

        javax.swing.GroupLayout jpDocumentosLayout = new javax.swing.GroupLayout(jpDocumentos);
        jpDocumentos.setLayout(jpDocumentosLayout);
        jpDocumentosLayout.setHorizontalGroup(
            jpDocumentosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpDocumentosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDocumentosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 625, Short.MAX_VALUE)
                    .addGroup(jpDocumentosLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jbVoltar2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpDocumentosLayout.setVerticalGroup(
            jpDocumentosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpDocumentosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpDocumentosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jbVoltar2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // Extra attachments card, reached only through the "Adicionar anexos" button.
        jPanel3.add(jpDocumentos, "anexos");
        // Loading card. setCarregando(true, ...) shows it and sets its message.
        jPanel3.add(panelCarregando1, "carregando");

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel5.setPreferredSize(new java.awt.Dimension(518, 50));

        jbAdicionarAnexos.setText("Adicionar anexos");
        jbAdicionarAnexos.setPreferredSize(new java.awt.Dimension(175, 35));
        jbAdicionarAnexos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAdicionarAnexosActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbAdicionarAnexos, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 316, Short.MAX_VALUE)
                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbAdicionarAnexos, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel5, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to the preferred 677x364 set above, before the constructor computes the
        // centred location.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Disposing fires windowClosed, so any running worker is cancelled as well.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Switches to the extra attachments card. The files listed there are added to every later send
     * until they are removed.
     */
    private void jbAdicionarAnexosActionPerformed(ActionEvent evt) {
        CardLayout cl = (java.awt.CardLayout) this.jPanel3.getLayout();
        cl.show(this.jPanel3, "anexos");
    }

    /**
     * WhatsApp send. When the EAPI_INSTANCE_NAME preference is set, it sends a text summary and
     * then each attachment as media through the Evolution API. When it is not set, it calls
     * WhatsappService.enviar and shows the resulting message card. Any exception brings back the
     * actions card and opens an error dialog.
     */
    private void jbWhatsappWebActionPerformed(java.awt.event.ActionEvent evt) {

        workerWhatsapp = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // Every later screen change in this worker is also made from the background
                    // thread.
                    setCarregando(true, "Separando documentos para envio, aguarde...");

                    // Attachments are produced before the route is chosen, so the report PDF is
                    // written even if the send is later abandoned for lack of a phone. On failure
                    // obterAnexos returns an empty list after its own error dialog.
                    List<File> anexos = obterAnexos();

                    List<File> anexosAdicionais = obterAnexosAdicionais();

                    // The empty-string default means an unset preference takes the WhatsappService
                    // route below.
                    String instanceName = EPrefs.getState().get(EPrefs.EAPI_INSTANCE_NAME, "");
                    if (StringUtils.isNotBlank(instanceName)) {
                        String telefone = null;

                        if (doc.getCliForn().isPresent()) {
                            String telefone1 = doc.getCliForn().get().getTelefone1();
                            String telefone2 = doc.getCliForn().get().getTelefone2();
                            // With two phones the user picks one in a confirm dialog. Cancelling
                            // leaves telefone null, which falls through to the manual input
                            // prompt.
                            if (StringUtils.isNotBlank(telefone1) && StringUtils.isNotBlank(telefone2)) {
                                JLabel jLabel = new JLabel("Selecione o numero para envio!     ");

                                JComboBox<String> combo = new JComboBox<>();
                                combo.addItem(telefone1);
                                combo.addItem(telefone2);
                                combo.addAncestorListener(new RequestFocusListener());
                                Object ob[] = {jLabel, combo};
                                int confirma = JOptionPane.showConfirmDialog(null, ob, "Atenção", JOptionPane.OK_CANCEL_OPTION);
                                if (confirma == JOptionPane.OK_OPTION) {
                                    telefone = combo.getSelectedItem().toString();

                                }
                            } else if (StringUtils.isNotBlank(doc.getCliForn().get().getTelefone1())) {
                                // With only one phone filled in, that phone is used without
                                // asking.
                                telefone = doc.getCliForn().get().getTelefone1();
                            } else if (StringUtils.isNotBlank(doc.getCliForn().get().getTelefone2())) {
                                telefone = doc.getCliForn().get().getTelefone2();
                            }
                        }
                        // Also reached when the document has no customer or supplier, since
                        // telefone is still null then.
                        if (StringUtils.isBlank(telefone)) {
                            ENotificacao notificacao = ENotificacao.monta(
                                    rootPane,
                                    ENotificacao.Tipo.PEGAR_TELEFONE,
                                    "Informe o número de telefone para envio no formato (DD) 9XXXX-XXXX:",
                                    ""
                            );

                            // The input may come back null or blank, which the next check handles.
                            telefone = notificacao.getInput();
                        }

                        // Stops the worker without sending anything. The loading card stays up,
                        // showing the toast over it.
                        if (telefone == null || telefone.trim().isEmpty()) {
                            Toast.show(rootPane, Toast.Type.WARNING, "Número de telefone inválido.", ToastLocation.TOP_CENTER);
                            return null;
                        }

                        setCarregando(true, "Enviando mensagem, aguarde...");

                        // Drops every non-digit, so "(32) 99123-4567" becomes "32991234567" (11
                        // digits) and keeps no prefix.
                        telefone = telefone.replaceAll("\\D", "");
                        // The "55" prefix is added when there are fewer than 11 digits, area code 55
                        // included: "5532221234" (10 digits) becomes "555532221234". An 11-digit
                        // string is left unchanged, as enviarTexto and enviarMidia prefix it.
                        if (telefone.length() < 11) {
                            telefone = "55" + telefone;
                        }

                        // The same digit string addresses both the text message and every media
                        // message.
                        String formatted = telefone;

                        // Asterisks wrap the bold parts of the WhatsApp text. Lines are joined
                        // with CRLF.
                        StringBuilder template = new StringBuilder();
                        template.append("Segue um resumo ");
                        // PDV, OS, NFCE and NFE each get their own wording, and any other type
                        // falls back to "Compra".
                        switch (doc.getTipoDoc()) {
                            case PDV -> {
                                template.append("do seu *Pedido de Venda*");
                            }
                            case OS -> {
                                template.append("da sua *Ordem de Serviço*");
                            }
                            case NFCE ->
                                template.append("da sua *Nota Fiscal Consumidor Eletrônica*");
                            case NFE ->
                                template.append("da sua *Nota Fiscal Eletrônica*");
                            default ->
                                template.append("da sua *Compra*");
                        }
                        template.append(".").append("\r\n");
                        // Number and series share one line. With number 123 and series 1 it reads
                        // "*Numero:* 123     *Série:* 1", because the four trailing spaces and the
                        // leading space add up to five.
                        template.append("*Numero:* ").append(doc.getNumero()).append("    ");
                        template.append(" *Série:* ").append(doc.getSerie()).append("\r\n");
                        template.append("*Valor Total:* ").append(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD)).append("\r\n");
                        // The access key is added only when present, and only its digits are kept.
                        if (StringUtils.isNotBlank(doc.getChave())) {
                            template.append("*Chave de acesso:* ").append(doc.getChave().replaceAll("\\D", ""));
                        }

                        SendTextDTO sendTextDTO = SendTextDTO.builder()
                                .number(formatted)
                                .text(template.toString())
                                .build();

                        // The text goes before any media. If this call throws, the catch runs and
                        // no attachment is sent.
                        evolutionApiService.enviarTexto(instanceName, sendTextDTO);

                        setCarregando(true, "Enviando anexos, aguarde...");
                        // Extra files are appended after the generated ones, so the report PDF and
                        // XML are sent first.
                        anexos.addAll(anexosAdicionais);

                        List<SendMediaUrlDTO> sendMediaUrlDTOS = MediaConverterUtil.converterArquivosParaDTO(anexos, formatted);

                        // Sent one at a time in list order. An exception stops the loop, leaving
                        // the earlier media already sent and the rest unsent.
                        for (SendMediaUrlDTO sendMediaUrlDTO : sendMediaUrlDTOS) {
                            evolutionApiService.enviarMidia(instanceName, sendMediaUrlDTO);
                        }

                        Toast.show(rootPane, Toast.Type.SUCCESS, "Documento enviado com sucesso!", ToastLocation.TOP_CENTER);
                    } else {
                        // This route gives the extras to WhatsappService through the document, and
                        // the generated files as the second argument.
                        doc.setAnexosAdicionais(anexosAdicionais);
                        boolean isEnviou = WhatsappService.enviar(doc, anexos, crmService);
                        if (isEnviou) {
                            // Changes the loading text, then the message card replaces the loading
                            // card at once.
                            setCarregando("Documento enviado com sucesso!");
                            // The text shown comes from WhatsappService.MENSAGEM, not from the
                            // summary built above.
                            jtaWhatsappMensagem.setText(WhatsappService.MENSAGEM);

                            CardLayout cl = (java.awt.CardLayout) jPanel3.getLayout();
                            cl.show(jPanel3, "mensagem");
                            // Keeps the width and sets the height to 360 for the message card.
                            EnviosUtil.this.setSize(EnviosUtil.this.getSize().width, 360);
                        } else {
                            // On failure the message stays for two seconds, then the actions card
                            // returns.
                            setCarregando("Problemas ao realizar envio!");
                            TimeUnit.SECONDS.sleep(2);
                            setCarregando(false, "");
                        }
                    }

                } catch (Exception ex) {
                    // Returns to the actions card before the error dialog opens.
                    setCarregando(false);
                    DialogException.open("Problemas ao realizar envio de whatsapp web", ex).get();
                }

                return null;
            }
        };

        workerWhatsapp.execute();
    }

    /**
     * E-mail send. Generates the attachments, puts the extra files on the document, and calls
     * EmailService.enviar. Both the success and the failure text stay for two seconds before the
     * actions card returns.
     */
    private void jbEmailActionPerformed(java.awt.event.ActionEvent evt) {

        workerEmail = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
                    setCarregando(true, "Enviando documento via e-mail, aguarde...");

                    // The returned list is not kept, but the call still writes the report PDF
                    // files to disk before EmailService.enviar runs.
                    obterAnexos();

                    List<File> anexosAdicionais = obterAnexosAdicionais();

                    // Replaces the document's extra attachment list with the current table
                    // contents.
                    doc.setAnexosAdicionais(anexosAdicionais);

                    boolean isEnviou = EmailService.enviar(doc, false);
                    if (isEnviou) {
                        setCarregando("Documento enviado com sucesso!");
                        TimeUnit.SECONDS.sleep(2);
                        setCarregando(false, "");
                    } else {
                        setCarregando("Envio não realizado!");
                        TimeUnit.SECONDS.sleep(2);
                        setCarregando(false, "");
                    }

                } catch (Exception ex) {
                    // Any exception, including a failed send that throws, returns to the actions
                    // card and opens the error dialog.
                    setCarregando(false);
                    DialogException.open("Problemas ao realizar envio de email", ex).get();
                }

                return null;
            }
        };

        workerEmail.execute();
    }

    /**
     * Copies the message text to the system clipboard. The button reads "Copiado!" for 1.5 seconds
     * and then "Copiar" again. The pause runs on a worker thread, so the window stays responsive
     * during it.
     */
    private void jbCopiarActionPerformed(java.awt.event.ActionEvent evt) {
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
                // The text is read at click time, so edits made in the text area are included.
                Transferable selection = new StringSelection(jtaWhatsappMensagem.getText());

                // StringSelection implements ClipboardOwner, so the cast always succeeds.
                board.setContents(selection, (ClipboardOwner) selection);
                jbCopiar.setText("Copiado!");

                TimeUnit.MILLISECONDS.sleep(1500);

                jbCopiar.setText("Copiar");

                return null;
            }
        };

        worker.execute();
    }

    /**
     * Back from the message card to the actions card. A blank text leaves the loading panel's
     * message unchanged.
     */
    private void jbVoltarActionPerformed(java.awt.event.ActionEvent evt) {
        setCarregando(false, "");
    }

    /**
     * Back from the extra attachments card to the actions card. The listed files stay in the
     * table.
     */
    private void jbVoltar2ActionPerformed(java.awt.event.ActionEvent evt) {
        setCarregando(false, "");
    }

    /**
     * Removes only the row returned by getSelectedRow, and does nothing when no row is selected
     * (-1). The view row index is passed to removeRow, which takes a model index; the two match
     * because no sorter is set on this table.
     */
    private void jbRemoverAnexoActionPerformed(java.awt.event.ActionEvent evt) {
        int linha = jtAnexosAdicionais.getSelectedRow();
        if (linha != -1) {
            DefaultTableModel table = (DefaultTableModel) jtAnexosAdicionais.getModel();

            table.removeRow(linha);
        }
    }

    /**
     * Adds one chosen file per click, starting in the home directory and filtered to PDF, ZIP,
     * JPG, JPEG and PNG. The same file can be added more than once, and then it is sent once for
     * each row.
     */
    private void jbNovoAnexoActionPerformed(java.awt.event.ActionEvent evt) {
        JnaFileChooser fileChooser = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
        fileChooser.addFilter("Anexos para envio", "pdf", "zip", "jpg", "jpeg", "png");

        if (fileChooser.showOpenDialog(this)) {
            File arquivo = fileChooser.getSelectedFile();
            DefaultTableModel table = (DefaultTableModel) jtAnexosAdicionais.getModel();

            // The row values follow the column order Nome, Caminho, Arquivo. The File object in
            // the hidden column is what gets sent.
            table.addRow(new Object[]{arquivo.getName(), arquivo.getPath(), arquivo});
        }
    }

    /**
     * Runs after dispose. cancel(true) interrupts a worker that has not finished, so a worker
     * blocked in one of the TimeUnit sleeps ends with InterruptedException, which its own catch
     * block handles.
     */
    private void formWindowClosed(WindowEvent evt) {
        if (workerWhatsapp != null && !workerWhatsapp.isDone()) {
            workerWhatsapp.cancel(true);
        }

        if (workerGerarLink != null && !workerGerarLink.isDone()) {
            workerGerarLink.cancel(true);
        }

        if (workerEmail != null && !workerEmail.isDone()) {
            workerEmail.cancel(true);
        }
    }

    /**
     * Link generation. It reads every generated and extra file fully into memory and sends them to
     * crmService.shortLinkProcessar. It then writes a summary with the returned link on the
     * message card, for the user to copy.
     */
    private void jbGerarLinkActionPerformed(java.awt.event.ActionEvent evt) {

        workerGerarLink = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                try {
                    setCarregando(true, "Gerando link para envio, aguarde...");

                    List<File> anexos = obterAnexos();

                    List<File> anexosAdicionais = obterAnexosAdicionais();
                    // Extra files follow the generated ones, as in the WhatsApp route.
                    anexos.addAll(anexosAdicionais);

                    List<ShortLinkArquivoProcessarDTO> arquivos = new ArrayList<>();
                    try {
                        for (File anexo : anexos) {
                            arquivos.add(
                                    ShortLinkArquivoProcessarDTO.builder()
                                            .nomeArquivo(anexo.getName())
                                            .arquivo(FileUtils.readFileToByteArray(anexo))
                                            .build()
                            );
                        }
                    } catch (IOException e) {
                        // Wrapping the IOException sends an unreadable file to the outer catch, so
                        // one bad file aborts the whole link.
                        throw new RuntimeException(e);
                    }


                    // A blank or null result counts as failure in the check below.
                    String link = crmService.shortLinkProcessar(
                            ShortLinkDTO.builder()
                                    .arquivos(arquivos)
                                    .build()
                    );


                    if (StringUtils.isNotBlank(link)) {
                        setCarregando("Link gerado com sucesso!");

                        // Example with number 123: "Segue um resumo do documento n° 123 - valor
                        // total <formatted total>." followed by a platform line separator and the
                        // link line.
                        String msg = String.format("Segue um resumo do documento n\u00b0 %s - valor total %s.%nLink para download dos arquivos: %s",
                                doc.getNumero(), FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD), link);

                        jtaWhatsappMensagem.setText(msg);
                        CardLayout cl = (java.awt.CardLayout) jPanel3.getLayout();
                        cl.show(jPanel3, "mensagem");
                        // Keeps the width and sets the height to 360 for the message card.
                        EnviosUtil.this.setSize(EnviosUtil.this.getSize().width, 360);
                    } else {
                        // Shows the failure text for two seconds before the actions card returns.
                        setCarregando("Problemas ao gerar link!");
                        TimeUnit.SECONDS.sleep(2);
                        setCarregando(false, "");
                    }

                } catch (Exception ex) {
                    setCarregando(false);
                    DialogException.open("Problemas ao gerar link", ex).get();
                }

                return null;
            }
        };

        workerGerarLink.execute();
    }

    /**
     * Builds the list of files for the document type. PDV and OS give one freshly exported PDF.
     * NFCE and NFE give the XML followed by a freshly exported PDF. Any other type gives an empty
     * list. Each call re-exports the PDF and overwrites the previous file. Any exception opens an
     * error dialog and returns a new empty list, so callers always get a mutable list.
     */
    public List<File> obterAnexos() {
        try {
            List<File> anexos = new ArrayList<>();

            switch (doc.getTipoDoc()) {
                case PDV -> {
                    // Relative path, so the folder sits in the process working directory. mkdirs
                    // creates it and any missing parents.
                    File pastaPdfs = new File("PDFs");
                    if (!pastaPdfs.exists()) {
                        pastaPdfs.mkdirs();
                    }
                    // Series and number are joined with no separator: series "1" and number 250
                    // give "PDFs/1250.pdf".
                    String caminhoPdf = pastaPdfs.getPath() + File.separator + doc.getSerie() + doc.getNumero() + ".pdf";
                    JasperPrint jpPrint = JasperUtil.getPDV(doc);
                    JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                    anexos.add(new File(caminhoPdf));
                }
                case OS -> {
                    File pastaPdfs = new File("PDFs");
                    if (!pastaPdfs.exists()) {
                        pastaPdfs.mkdirs();
                    }
                    // Same naming as PDV, so PDV and OS documents with the same series and number
                    // use the same file name.
                    String caminhoPdf = pastaPdfs.getPath() + File.separator + doc.getSerie() + doc.getNumero() + ".pdf";
                    JasperPrint jpPrint = JasperUtil.getOS(doc);
                    JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                    anexos.add(new File(caminhoPdf));
                }
                case NFCE -> {
                    // The PDF path comes from doc.getArquivoXml, given the access key plus
                    // "-nfce.pdf".
                    String caminhoPdf = doc.getArquivoXml(doc.getChave() + "-nfce.pdf").getPath();
                    JasperPrint jpPrint = JasperUtil.getNFCE(doc);
                    JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                    // The XML comes before the PDF in the returned list.
                    anexos.add(doc.getArquivoXml());
                    anexos.add(new File(caminhoPdf));
                }
                case NFE -> {
                    // Same as NFCE, with the "-nfe.pdf" suffix and the NFe report.
                    String caminhoPdf = doc.getArquivoXml(doc.getChave() + "-nfe.pdf").getPath();
                    JasperPrint jpPrint = JasperUtil.getNFE(doc);
                    JasperExportManager.exportReportToPdfFile(jpPrint, caminhoPdf);
                    anexos.add(doc.getArquivoXml());
                    anexos.add(new File(caminhoPdf));
                }
            }
            return anexos;
        } catch (Exception e) {
            // The exception stops here, so the send goes on with whatever the caller adds to the
            // empty list.
            DialogException.open("Problemas ao obter anexos", e).get();
        }
        return new ArrayList<>();
    }

    private List<File> obterAnexosAdicionais() {
        // A new list of the table rows, in table order, so a second send does not add them again
        // to the list an earlier send left on the doc. With an empty table, the list is empty.
        List<File> anexosAdicionais = new ArrayList<>();

        int linhas = jtAnexosAdicionais.getRowCount();
        for (int linha = 0; linha < linhas; linha++) {
            // The column is looked up by its "Arquivo" name in the column model. That lookup
            // returns a view index, which getValueAt expects, so it still works if the user drags
            // the columns into another order.
            File anexo = (File) jtAnexosAdicionais.getValueAt(linha,
                    jtAnexosAdicionais.getColumnModel().getColumnIndex("Arquivo"));

            anexosAdicionais.add(anexo);
        }
        return anexosAdicionais;
    }

    /**
     * Shows or hides the loading card without changing its text.
     */
    private void setCarregando(boolean active) {
        setCarregando(active, null);
    }

    /**
     * Always shows the loading card, with the given text.
     */
    private void setCarregando(String texto) {
        setCarregando(true, texto);
    }

    /**
     * true shows the "carregando" card and false shows "acoes". The text is applied only when not
     * blank, so null or "" keep the previous message. Workers call this from background threads.
     */
    private void setCarregando(boolean active, String texto) {
        CardLayout cl = (java.awt.CardLayout) jPanel3.getLayout();

        if (active) {
            cl.show(jPanel3, "carregando");
        } else {
            cl.show(jPanel3, "acoes");
        }

        if (StringUtils.isNotBlank(texto)) {
            panelCarregando1.setText(texto);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * The CardLayout container whose cards every handler switches between.
     */
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private info.valnodor.erp.components.button.ButtonPrimary jbAdicionarAnexos;
    private info.valnodor.erp.components.button.ButtonPrimary jbCopiar;
    private info.valnodor.erp.components.button.ButtonSecondary jbEmail;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonSecondary jbGerarLink;
    private info.valnodor.erp.components.button.ButtonNovo jbNovoAnexo;
    private info.valnodor.erp.components.button.ButtonRemover jbRemoverAnexo;
    private info.valnodor.erp.components.button.ButtonPrimary jbVoltar;
    private info.valnodor.erp.components.button.ButtonPrimary jbVoltar2;
    private info.valnodor.erp.components.button.ButtonSuccess jbWhatsappWeb;
    private javax.swing.JPanel jpActions;
    private javax.swing.JPanel jpDocumentos;
    private javax.swing.JPanel jpMensagem;
    /**
     * Extra attachments table. Its hidden third column holds the File objects that every send
     * reads.
     */
    private javax.swing.JTable jtAnexosAdicionais;
    /**
     * Message text that the Copiar button places on the clipboard.
     */
    private javax.swing.JTextArea jtaWhatsappMensagem;
    private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
    // End of variables declaration//GEN-END:variables
}
