/*
 * Swing internal window that lists NFe documents addressed to the current company's CNPJ. It
 * fetches them from the Sefaz distribution service and lets the user download full XMLs, send
 * manifestation events, remove rows and open a row for import. A manual search walks the service
 * by NSU and turns each compressed document into a DocResumo through populaLista. It then writes
 * full XMLs to disk with salvarXMLDistDfe, stores the batch and saves the last NSU as a parameter.
 * carregarTabela rebuilds the table from stored rows using the filter fields, and most actions
 * read the hidden key column of the selected rows. Network work runs on a SwingWorker or plain
 * threads, and one instance is kept in a static field that is cleared when the frame closes.
 */
package info.valnodor.erp.view.compra;

import br.com.swconsultoria.nfe.Nfe;
import br.com.swconsultoria.nfe.dom.Evento;
import br.com.swconsultoria.nfe.dom.enuns.ConsultaDFeEnum;
import br.com.swconsultoria.nfe.dom.enuns.ManifestacaoEnum;
import br.com.swconsultoria.nfe.dom.enuns.PessoaEnum;
import br.com.swconsultoria.nfe.dom.enuns.StatusEnum;
import br.com.swconsultoria.nfe.schema.envConfRecebto.TProcEvento;
import br.com.swconsultoria.nfe.schema.resnfe.ResNFe;
import br.com.swconsultoria.nfe.schema.retdistdfeint.RetDistDFeInt;
import br.com.swconsultoria.nfe.schema.retdistdfeint.RetDistDFeInt.LoteDistDFeInt.DocZip;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;
import br.com.swconsultoria.nfe.util.ManifestacaoUtil;
import br.com.swconsultoria.nfe.util.RetornoUtil;
import br.com.swconsultoria.nfe.util.XmlNfeUtil;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.renderer.DocsResumoCellRenderer;
import info.valnodor.erp.controller.ConfigController;
import info.valnodor.erp.controller.DocEventoController;
import info.valnodor.erp.controller.DocResumoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.DocEvento;
import info.valnodor.erp.entity.DocResumo;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmNFeEmitidasContra extends JInternalFrame {

    /**
     * Logger named by the class's simple name rather than its full name; log() sends every message
     * here as well as to the text area.
     */
    private static final Logger log = LoggerFactory.getLogger(FrmNFeEmitidasContra.class.getSimpleName());
    /**
     * Single shared instance handed out by getInstancia; formInternalFrameClosed sets it back to
     * null, so the next call builds a new frame with freshly loaded parameters and table contents.
     */
    private static FrmNFeEmitidasContra FrmNFeEmitidasContra = null;

    /**
     * Reads, saves, updates and deletes the stored DocResumo rows behind the table;
     * carregarTabela, the search, the download and the removal all go through it.
     */
    private final DocResumoController docResumoController;
    /**
     * Stores the DocEvento records built from accepted manifestation replies in manifestaNFe and
     * manifestarOperacao.
     */
    private final DocEventoController docEventoController;
    private final ParametroController parametroController;

    /**
     * Loaded once in the constructor for the keys listed there; the search loop updates its NSU on
     * every pass and saves it to the database only after the loop ends.
     */
    private Parametros params;

    /**
     * Creates new form FrmNFeEmitidasContra
     */
    public FrmNFeEmitidasContra() {
        docResumoController = new DocResumoController();
        docEventoController = new DocEventoController();
        parametroController = new ParametroController();
        // Controllers must exist before carregarTabela runs at the end of the constructor, and the
        // renderer, Escape handling, dates and NSU text all need the components that
        // initComponents creates.
        initComponents();
        // Every cell, whatever its class, goes through DocsResumoCellRenderer; the row's DocResumo
        // object sits in the hidden Doc column next to the visible values.
        jTable.setDefaultRenderer(Object.class, new DocsResumoCellRenderer());
        // Adds a key listener to each component found under the content pane, so releasing Escape
        // anywhere in the form disposes it; disposing fires internalFrameClosed, which clears the
        // singleton field.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        super.keyReleased(e);
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            FrmNFeEmitidasContra.this.dispose();
                        }
                    }
                }));
        // Default date filter runs from the first day of the previous month to today; on the 15th
        // of a month, for example, it covers the whole previous month plus fifteen days.
        LocalDate diaAtual = LocalDate.now();
        LocalDate dtInicial = LocalDate.now().minusMonths(1);
        jdcFiltroDataInicial.setDate(dtInicial.withDayOfMonth(1));
        jdcFiltroDataFinal.setDate(diaAtual);
        // Parameter keys requested from the controller: search folder, automatic-search flag, last
        // NSU and time zone; the getters used later on params read these.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA");
        filtro.add("FOPCSISTEMA-NFCOMPRA-BUSCARNOTAS");
        filtro.add("FOPCSISTEMA-NFCOMPRA-NSU");
        filtro.add("FOPCSISTEMA-GERAL-TIMEZONE");
        this.params = parametroController.getAll(filtro);
        // With automatic search on, the manual search button starts disabled and
        // jbBuscarNotasActionPerformed refuses as well; baixarXmls still re-enables the button
        // when it finishes.
        if (params.isNFCompraBuscarNotas()) {
            jbBuscarNotas.setEnabled(false);
        }
        // The stored NSU is shown zero-padded to 15 digits, so 123 becomes 000000000000123; the
        // search parses it back with Integer.valueOf and pads it again.
        this.jtfNSU.setText(String.format("%015d", params.getNFCompraNSU()));
        // The checkbox state lives in an application property with default false;
        // jcbManifestarAoBuscarXmlsActionPerformed writes it back on every toggle.
        jcbManifestarAoBuscarXmls.setSelected(ErpApplication.EProp.prop().getBoolean("FrmNFeEmitidasContra.manifestar.busca.xmls", false));
        // First load uses the default filters, so the frame opens showing non-imported,
        // non-removed documents of the default date range.
        carregarTabela();
    }

    /**
     * Returns the shared frame, building it on first use or after the previous one was closed,
     * when formInternalFrameClosed has set the field back to null.
     */
    public static FrmNFeEmitidasContra getInstancia() {
        if (FrmNFeEmitidasContra == null) {
            FrmNFeEmitidasContra = new FrmNFeEmitidasContra();
        }
        return FrmNFeEmitidasContra;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Popup menu opened by jTableMouseClicked on a right click; each item only forwards to its
        // handler method further down.
        jpmOptions = new JPopupMenu();
        jmiImportar = new JMenuItem();
        jmiCopiarChave = new JMenuItem();
        jmiCopiarCNPJ = new JMenuItem();
        jmiBaixarXML = new JMenuItem();
        jmiManifestarOperacao = new JMenuItem();
        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jbFiltrar = new JButton();
        jtfFiltroGeral = new JTextField();
        jcbFiltroGeral = new JComboBox<>();
        jtfFiltroNumero = new JTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jtfFiltroSerie = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jbLimpar = new JButton();
        jbBuscarNotas = new JButton();
        jdcFiltroDataInicial = new EDatePicker();
        jdcFiltroDataFinal = new EDatePicker();
        jPanel10 = new JPanel();
        jLabel8 = new JLabel();
        jcbManifestarAoBuscarXmls = new JCheckBox();
        jcbManifestar = new JComboBox<>();
        jbManifestarOperacao = new JButton();
        jbBaixarXMLs = new JButton();
        jLabel9 = new JLabel();
        jtfNSU = new JTextField();
        jbRemoverSelecionados = new JButton();
        jPanel3 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel12 = new JPanel();
        jcbExibirImportadas = new JCheckBox();
        jcbExibirRemovidos = new JCheckBox();
        jPanel6 = new JPanel();
        jLabel5 = new JLabel();
        jPanel7 = new JPanel();
        jLabel6 = new JLabel();
        jPanel8 = new JPanel();
        jLabel7 = new JLabel();
        jPanel5 = new JPanel();
        jpbInfo = new JProgressBar();
        jPanel9 = new JPanel();
        jScrollPane2 = new JScrollPane();
        jtaLogs = new JTextArea();
        jPanel11 = new JPanel();
        jbFechar = new ButtonFechar();

        jmiImportar.setText("Importar");
        jmiImportar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jmiImportar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiImportarActionPerformed(evt);
            }
        });
        jpmOptions.add(jmiImportar);

        jmiCopiarChave.setText("Copiar Chave de Acesso");
        jmiCopiarChave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiCopiarChaveActionPerformed(evt);
            }
        });
        jpmOptions.add(jmiCopiarChave);

        jmiCopiarCNPJ.setText("Copiar CNPJ/CPF");
        jmiCopiarCNPJ.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jmiCopiarCNPJ.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiCopiarCNPJActionPerformed(evt);
            }
        });
        jpmOptions.add(jmiCopiarCNPJ);

        jmiBaixarXML.setText("Baixar XML");
        jmiBaixarXML.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jmiBaixarXML.setToolTipText("Opção valida somente para XMLs Completo liberado");
        jmiBaixarXML.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiBaixarXMLActionPerformed(evt);
            }
        });
        jpmOptions.add(jmiBaixarXML);

        jmiManifestarOperacao.setText("Manifestar Operação");
        jmiManifestarOperacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jmiManifestarOperacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiManifestarOperacaoActionPerformed(evt);
            }
        });
        jpmOptions.add(jmiManifestarOperacao);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("NFe's Emitidas Contra o CNPJ");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(null);
        setPreferredSize(new Dimension(1338, 639));
        // Of the seven frame events, only opened and closed reach a handler; the opened handler is
        // empty and the closed one clears the static instance.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
                formInternalFrameOpened(evt);
            }
        });

        jPanel1.setPreferredSize(new Dimension(1033, 450));
        jPanel1.setLayout(new BorderLayout());

        jPanel2.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel2.setPreferredSize(new Dimension(0, 80));

        jbFiltrar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jbFiltrar.setText("Filtrar");
        jbFiltrar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbFiltrar.setPreferredSize(new Dimension(120, 30));
        jbFiltrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFiltrarActionPerformed(evt);
            }
        });

        jtfFiltroGeral.setMaximumSize(null);
        jtfFiltroGeral.setPreferredSize(new Dimension(4, 30));

        // The selected index picks the column for the free-text filter in carregarTabela: 0
        // searches the company name, 1 the CNPJ/CPF digits and 2 the access key digits, so
        // reordering these items changes which column is searched.
        jcbFiltroGeral.setModel(new DefaultComboBoxModel<>(new String[]{"Razão Social", "CNPJ/CPF", "Chave de Acesso"}));
        jcbFiltroGeral.setPreferredSize(new Dimension(135, 30));

        jtfFiltroNumero.setMaximumSize(null);
        jtfFiltroNumero.setPreferredSize(new Dimension(80, 30));
        // Typed characters are filtered by jtfFiltroNumeroKeyTyped before they reach the field.
        jtfFiltroNumero.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfFiltroNumeroKeyTyped(evt);
            }
        });

        jLabel1.setText("Numero:");

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("até");
        jLabel2.setMaximumSize(new Dimension(16, 20));
        jLabel2.setMinimumSize(new Dimension(16, 20));
        jLabel2.setPreferredSize(new Dimension(16, 20));

        jtfFiltroSerie.setMaximumSize(null);
        jtfFiltroSerie.setPreferredSize(new Dimension(60, 30));

        jLabel3.setText("Série:");

        jLabel4.setText("Data Emissão:");

        jbLimpar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_broom_20px_1.png"))); // NOI18N
        jbLimpar.setText("Limpar");
        jbLimpar.setToolTipText("Limpar todos os filtros");
        jbLimpar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbLimpar.setPreferredSize(new Dimension(120, 30));
        jbLimpar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbLimparActionPerformed(evt);
            }
        });

        jbBuscarNotas.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_network_drive_15px_1.png"))); // NOI18N
        jbBuscarNotas.setText("Procurar no Sefaz");
        jbBuscarNotas.setToolTipText("Procurar notas emitidas contra o CNPJ");
        jbBuscarNotas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbBuscarNotas.setPreferredSize(new Dimension(120, 30));
        jbBuscarNotas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarNotasActionPerformed(evt);
            }
        });

        jdcFiltroDataInicial.setPreferredSize(new Dimension(110, 30));

        jdcFiltroDataFinal.setPreferredSize(new Dimension(110, 30));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfFiltroGeral, GroupLayout.PREFERRED_SIZE, 248, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbFiltroGeral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfFiltroNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel3)
                    .addComponent(jtfFiltroSerie, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jdcFiltroDataInicial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jdcFiltroDataFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 85, Short.MAX_VALUE)
                        .addComponent(jbFiltrar, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbBuscarNotas, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(16, 16, 16)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addGap(8, 8, 8))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jcbFiltroGeral, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfFiltroSerie, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfFiltroNumero, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfFiltroGeral, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jbFiltrar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbBuscarNotas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jdcFiltroDataFinal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jdcFiltroDataInicial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Filtros", jPanel2);

        jPanel10.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabel8.setText("Manifestar Operação Padrão:");
        jLabel8.setFocusable(false);

        jcbManifestarAoBuscarXmls.setText("Habilitar manifestação na busca de XMLs");
        jcbManifestarAoBuscarXmls.setPreferredSize(new Dimension(240, 30));
        jcbManifestarAoBuscarXmls.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbManifestarAoBuscarXmlsActionPerformed(evt);
            }
        });

        // Index 0 maps to confirmation and index 1 to ciência in manifestarOperacao; the automatic
        // manifestation in manifestaNFe does not read this combo and always sends confirmation.
        jcbManifestar.setModel(new DefaultComboBoxModel<>(new String[]{"Confirmação da Operação", "Ciência da Operação"}));
        jcbManifestar.setPreferredSize(new Dimension(175, 30));

        jbManifestarOperacao.setText("Manifestar Operação");
        jbManifestarOperacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbManifestarOperacao.setPreferredSize(new Dimension(140, 30));
        jbManifestarOperacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbManifestarOperacaoActionPerformed(evt);
            }
        });

        jbBaixarXMLs.setText("Baixar XMLs");
        jbBaixarXMLs.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbBaixarXMLs.setPreferredSize(new Dimension(94, 30));
        jbBaixarXMLs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBaixarXMLsActionPerformed(evt);
            }
        });

        jLabel9.setText("NSU:");

        jtfNSU.setPreferredSize(new Dimension(64, 30));
        // Focus selects the whole NSU text and typing accepts digits only, so a new starting NSU
        // can be typed straight over the old one.
        jtfNSU.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfNSUFocusGained(evt);
            }
        });
        jtfNSU.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfNSUKeyTyped(evt);
            }
        });

        jbRemoverSelecionados.setText("Remover Selecionado");
        jbRemoverSelecionados.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbRemoverSelecionados.setPreferredSize(new Dimension(144, 30));
        jbRemoverSelecionados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverSelecionadosActionPerformed(evt);
            }
        });

        GroupLayout jPanel10Layout = new GroupLayout(jPanel10);
        jPanel10.setLayout(jPanel10Layout);
        jPanel10Layout.setHorizontalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addGroup(jPanel10Layout.createSequentialGroup()
                        .addComponent(jcbManifestar, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbManifestarAoBuscarXmls, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jbManifestarOperacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbBaixarXMLs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbRemoverSelecionados, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 200, Short.MAX_VALUE)
                .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfNSU, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9))
                .addContainerGap())
        );
        jPanel10Layout.setVerticalGroup(
            jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel10Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel10Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jtfNSU, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(jPanel10Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel10Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbManifestar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbManifestarAoBuscarXmls, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jbManifestarOperacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbBaixarXMLs, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbRemoverSelecionados, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(10, Short.MAX_VALUE))))
        );

        jTabbedPane1.addTab("Opções", jPanel10);

        jPanel1.add(jTabbedPane1, BorderLayout.NORTH);

        jPanel3.setLayout(new BorderLayout());

        jScrollPane1.setFocusable(false);

        // With the automatic row sorter, selected row numbers are view indices; jTable.getValueAt
        // also takes view indices, so the handlers read the row the user sees even after sorting.
        jTable.setAutoCreateRowSorter(true);
        // Eight-column model whose cells are never editable; carregarTabela fills rows in this
        // column order, and getColumn finds Chave and CNPJ/CPF by these header texts, so renaming
        // a header breaks those lookups.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Data Emissão", "Numero/Série", "Razão Social", "CNPJ/CPF", "Valor (R$)", "Situação", "Doc", "Chave"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new Color(245, 245, 245));
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Column reordering is off, so the view keeps the column order the model defines.
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Widths are fixed for the date, number, CNPJ, value and situation columns; columns 6
        // (Doc) and 7 (Chave) get width zero, so they carry the entity and its key without being
        // seen.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(120);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(120);
            jTable.getColumnModel().getColumn(0).setMaxWidth(120);
            jTable.getColumnModel().getColumn(1).setMinWidth(100);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(1).setMaxWidth(100);
            jTable.getColumnModel().getColumn(3).setMinWidth(108);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(108);
            jTable.getColumnModel().getColumn(3).setMaxWidth(108);
            jTable.getColumnModel().getColumn(4).setMinWidth(80);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(4).setMaxWidth(80);
            jTable.getColumnModel().getColumn(5).setMinWidth(304);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(304);
            jTable.getColumnModel().getColumn(5).setMaxWidth(304);
            jTable.getColumnModel().getColumn(6).setMinWidth(0);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(6).setMaxWidth(0);
            jTable.getColumnModel().getColumn(7).setMinWidth(0);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(7).setMaxWidth(0);
        }

        jPanel3.add(jScrollPane1, BorderLayout.CENTER);

        jPanel12.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jPanel12.setPreferredSize(new Dimension(1270, 40));

        // The two boxes switch carregarTabela between exclusive views: ticked shows only imported
        // (or only removed) rows, unticked only the others; they take effect on the next reload,
        // not when clicked.
        jcbExibirImportadas.setText("Exibir já importadas");
        jcbExibirImportadas.setPreferredSize(new Dimension(127, 30));

        jcbExibirRemovidos.setText("Exibir removidos");
        jcbExibirRemovidos.setPreferredSize(new Dimension(111, 30));

        // Three small colour swatches with labels form a legend under the table: white beside NFe
        // Resumo, light blue beside NFe Completa and peach beside NFe Já Importada.
        jPanel6.setBackground(new Color(255, 255, 255));
        jPanel6.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        jPanel6.setMaximumSize(new Dimension(15, 10));
        jPanel6.setMinimumSize(new Dimension(15, 10));
        jPanel6.setPreferredSize(new Dimension(15, 10));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 13, Short.MAX_VALUE)
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );

        jLabel5.setText("NFe Resumo");

        jPanel7.setBackground(new Color(212, 226, 252));
        jPanel7.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        jPanel7.setMaximumSize(new Dimension(15, 10));
        jPanel7.setMinimumSize(new Dimension(15, 10));
        jPanel7.setPreferredSize(new Dimension(15, 10));

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 13, Short.MAX_VALUE)
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );

        jLabel6.setText("NFe Completa");

        jPanel8.setBackground(new Color(248, 220, 192));
        jPanel8.setBorder(BorderFactory.createLineBorder(new Color(153, 153, 153)));
        jPanel8.setMaximumSize(new Dimension(15, 10));
        jPanel8.setMinimumSize(new Dimension(15, 10));
        jPanel8.setPreferredSize(new Dimension(15, 10));

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 13, Short.MAX_VALUE)
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 8, Short.MAX_VALUE)
        );

        jLabel7.setText("NFe Já Importada");

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jLabel5)
                .addGap(18, 18, 18)
                .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jLabel6)
                .addGap(18, 18, 18)
                .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jLabel7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 540, Short.MAX_VALUE)
                .addComponent(jcbExibirImportadas, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbExibirRemovidos, GroupLayout.PREFERRED_SIZE, 133, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5)
                    .addComponent(jLabel6)
                    .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jcbExibirImportadas, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jcbExibirRemovidos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel12Layout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel7))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.add(jPanel12, BorderLayout.SOUTH);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        jPanel5.setPreferredSize(new Dimension(1033, 20));
        jPanel5.setLayout(new BorderLayout());

        // Set to indeterminate while a search, download, manifestation or removal runs, and reset
        // when it ends.
        jpbInfo.setString("");
        jPanel5.add(jpbInfo, BorderLayout.CENTER);

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        jPanel9.setPreferredSize(new Dimension(200, 250));
        jPanel9.setLayout(new BorderLayout());

        jScrollPane2.setBorder(null);

        // Read-only log area; log() puts each new line at the top, so the newest message is always
        // first.
        jtaLogs.setColumns(20);
        jtaLogs.setEditable(false);
        jtaLogs.setLineWrap(true);
        jtaLogs.setRows(4);
        jtaLogs.setTabSize(5);
        jtaLogs.setWrapStyleWord(true);
        jtaLogs.setBorder(null);
        jtaLogs.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jtaLogs.setFont(new Font("Calibri", 0, 12)); // NOI18N
        jScrollPane2.setViewportView(jtaLogs);

        jPanel9.add(jScrollPane2, BorderLayout.CENTER);

        getContentPane().add(jPanel9, BorderLayout.CENTER);

        jPanel11.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel11.setPreferredSize(new Dimension(1192, 50));

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel11Layout.createSequentialGroup()
                .addContainerGap(1022, Short.MAX_VALUE)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 3, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel11, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents
    /**
     * On a single right click, selects the cell under the pointer, replacing any multi-row
     * selection, then opens the popup at the click point. A click outside any row leaves the
     * selection as it was and still opens the popup, so its actions apply to the earlier
     * selection.
     */
    private void jTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            // Obtém o índice da coluna em que o clique direito ocorreu
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                // Define a coluna como selecionada
                jTable.setColumnSelectionInterval(col, col);
                // Define a linha como selecionada
                jTable.setRowSelectionInterval(row, row);
            }
            jpmOptions.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jTableMouseClicked

    /**
     * Consumes every typed character other than the ten digits and the comma, so typing a letter
     * leaves the field unchanged; text pasted into the field does not pass through this listener.
     */
    private void jtfFiltroNumeroKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfFiltroNumeroKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfFiltroNumeroKeyTyped

    /**
     * Manual search is refused while automatic search is on; otherwise the button is disabled and
     * the progress bar spins until the worker's done() restores both.
     */
    private void jbBuscarNotasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarNotasActionPerformed
        if (params.isNFCompraBuscarNotas()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Procura na Sefaz", "Busca automática está ativada, não possível buscar manualmente por documentos!").get();
        } else {
            jpbInfo.setIndeterminate(true);
            jbBuscarNotas.setEnabled(false);
            SwingWorker<Void, Void> workerProcura = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    // Runs off the event thread; the company's CNPJ is reduced to digits, so a
                    // formatted 11.111.111/0001-11 is sent as 11111111000111.
                    Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                    try {
                        // Certificate configuration is loaded once and reused for every pass of
                        // the loop.
                        var certificado = ConfigController.iniciaConfiguracoes();
                        List<DocResumo> docs = new ArrayList<>();
                        String cnpj = empresaAtual.getCpfCnpj().replaceAll("\\D", "");
                        boolean existeMais = true;
                        // The starting NSU is read from the text field and padded to 15 digits
                        // again; an empty field or a value above Integer.MAX_VALUE makes
                        // Integer.valueOf throw, and the outer catch logs and reports it.
                        String nsu = String.format("%015d", Integer.valueOf(jtfNSU.getText()));
                        // Each pass asks for the documents after nsu, then moves nsu to the
                        // returned last NSU; the loop ends when the last NSU equals the maximum.
                        // Starting at 0 with a reply of ultNSU 50 and maxNSU 120, it calls again
                        // from 50 and stops after a reply with ultNSU 120 and maxNSU 120.
                        while (existeMais) {
                            log("# Iniciando busca de documentos, aguarde...");
                            var retorno = Nfe.distribuicaoDfe(certificado, PessoaEnum.JURIDICA, cnpj, ConsultaDFeEnum.NSU, nsu);
                            if (!retorno.getCStat().equals(StatusEnum.DOC_LOCALIZADO_PARA_DESTINATARIO.getCodigo())) {
                                // A consumption-limit reply ends the loop at once, before this
                                // pass's NSU is taken; the steps after the loop still run and save
                                // the NSU reached by earlier passes. Any other non-success status
                                // shows a notification and the pass goes on with the reply's data.
                                if (retorno.getCStat().equals(StatusEnum.CONSUMO_INDEVIDO.getCodigo())) {
                                    log("# AVISO! ");
                                    log("# CONUMO INDEVIDO, VOCÊ DEVE AGUARDAR AO MENOS 1 HORA APÓS REALIZAR UMA NOVA CONSULTA");
                                    break;
                                } else {
                                    Notificacao.monta(true).setMensagem("Oops!\nNão foi possível buscar a notas devido há um erro no servidor!").setDescricao("Erro: [" + retorno.getCStat() + "]\n" + retorno.getXMotivo()).get();
                                }
                            }
                            log("# NSU BUSCA: " + nsu);
                            log("# NSU Ult: " + retorno.getUltNSU());
                            log("# NSU Max: " + retorno.getMaxNSU());
                            // populaLista appends to the list it is given and returns it, so docs
                            // gathers the documents of every pass.
                            docs = populaLista(docs, retorno);
                            nsu = retorno.getUltNSU();
                            existeMais = !retorno.getUltNSU().equals(retorno.getMaxNSU());
                            // Only the in-memory parameter changes here; the database copy is
                            // written once, after the loop.
                            params.setNFCompraNSU(Integer.valueOf(retorno.getUltNSU()));
                        }
                        // The field is refilled without padding, 123 rather than 000000000000123;
                        // the next search pads it again before use.
                        jtfNSU.setText(String.valueOf(params.getNFCompraNSU()));
                        parametroController.save("FOPCSISTEMA-NFCOMPRA-NSU", String.valueOf(params.getNFCompraNSU()));
                        log("# Gerando arquivos XMLs de notas completas encontradas, aguarde...");
                        // Only documents built from a full XML carry xml text, so only those are
                        // written to disk, each named by its access key.
                        docs.stream().filter(d -> StringUtils.isNotBlank(d.getXml())).forEach(d -> salvarXMLDistDfe(d.getXml(), d.getChave()));
                        // The whole batch is stored after the files are written; manifestaNFe runs
                        // after that, and only when the checkbox is ticked.
                        docResumoController.saveAll(docs);
                        if (jcbManifestarAoBuscarXmls.isSelected()) {
                            log("# Manifestando documentos, aguarde...");
                            manifestaNFe(docs);
                        }
                        log("# CONSULTA FINALIZADA! #");
                        carregarTabela();
                    } catch (Exception e) {
                        log("##### PROBLEMAS COM A BUSCA DE DOCUMENTOS #####");
                        log("");
                        log("# Erro: " + e.getMessage());
                        Notificacao.monta(true).setMensagem("Oops!\nNão foi possível realizar consulta, motivo:").setDescricao(e.getMessage()).get();
                    }
                    return null;
                }

                @Override
                protected void done() {
                    jpbInfo.setIndeterminate(false);
                    jbBuscarNotas.setEnabled(true);
                }
            };
            workerProcura.execute();
        }
    }//GEN-LAST:event_jbBuscarNotasActionPerformed

    /**
     * Clears the text filters and both dates, which drops the date clause in carregarTabela, and
     * unticks the imported view; the removed-view checkbox keeps its state.
     */
    private void jbLimparActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbLimparActionPerformed
        jtfFiltroGeral.setText("");
        jtfFiltroNumero.setText("");
        jtfFiltroSerie.setText("");
        jdcFiltroDataInicial.setDate(null);
        jdcFiltroDataFinal.setDate(null);
        jcbExibirImportadas.setSelected(false);
        carregarTabela();
    }//GEN-LAST:event_jbLimparActionPerformed

    /**
     * Filters are applied only here and on other reloads, never while the user types.
     */
    private void jbFiltrarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFiltrarActionPerformed
        carregarTabela();
    }//GEN-LAST:event_jbFiltrarActionPerformed

    /**
     * Acts on the first selected row only, and opens the import screen for its key only when the
     * downloaded XML file for that key exists on disk; otherwise it asks the user to download
     * again.
     */
    private void jmiImportarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiImportarActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            String chave = String.valueOf(jTable.getValueAt(linha, getColumn("Chave")));
            // The import looks for "<key>-nfe.xml" in the folder salvarXMLDistDfe writes to.
            String pasta = new File(params.getNFCompraBuscarNotasPasta()).isDirectory() ? params.getNFCompraBuscarNotasPasta()
                    : System.getProperty("user.dir") + File.separator + "XMLs_DistDfe";
            File caminhoXML = new File(pasta + File.separator + chave + "-nfe.xml");
            if (caminhoXML.exists()) {
                FrmPrincipal.carregarTela(false, true, FrmCadNFFornecedorXML.getInstancia(chave));
            } else {
                Notificacao.monta().setMensagem("XML não encontrado, realize a baixa novamente!").get();
            }
        }
    }//GEN-LAST:event_jmiImportarActionPerformed

    /**
     * Copies the hidden key of the first selected row to the system clipboard; with no selection
     * nothing happens.
     */
    private void jmiCopiarChaveActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiCopiarChaveActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            String chave = String.valueOf(jTable.getValueAt(linha, getColumn("Chave")));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(chave), null);
        }
    }//GEN-LAST:event_jmiCopiarChaveActionPerformed

    /**
     * Copies the CNPJ/CPF value of the first selected row exactly as stored in the table cell.
     */
    private void jmiCopiarCNPJActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiCopiarCNPJActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            String cpfCnpj = String.valueOf(jTable.getValueAt(linha, getColumn("CNPJ/CPF")));
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(cpfCnpj), null);
        }
    }//GEN-LAST:event_jmiCopiarCNPJActionPerformed

    /**
     * Downloads full XMLs for every selected row, the same action as the Baixar XMLs button.
     */
    private void jmiBaixarXMLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiBaixarXMLActionPerformed
        baixarXmls();
    }//GEN-LAST:event_jmiBaixarXMLActionPerformed

    /**
     * Persists the checkbox state on each click, so the next frame built by the constructor starts
     * with the same choice.
     */
    private void jcbManifestarAoBuscarXmlsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbManifestarAoBuscarXmlsActionPerformed
        ErpApplication.EProp.setProp("FrmNFeEmitidasContra.manifestar.busca.xmls", String.valueOf(jcbManifestarAoBuscarXmls.isSelected()));
    }//GEN-LAST:event_jcbManifestarAoBuscarXmlsActionPerformed

    /**
     * Same action as the Manifestar Operação button, applied to all selected rows, not only the
     * right-clicked one.
     */
    private void jmiManifestarOperacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jmiManifestarOperacaoActionPerformed
        manifestarOperacao();
    }//GEN-LAST:event_jmiManifestarOperacaoActionPerformed

    /**
     * Registered on the table but does nothing with the key.
     */
    private void jTableKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTableKeyPressed
        
    }//GEN-LAST:event_jTableKeyPressed

    private void jbManifestarOperacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbManifestarOperacaoActionPerformed
        manifestarOperacao();
    }//GEN-LAST:event_jbManifestarOperacaoActionPerformed

    private void jbBaixarXMLsActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBaixarXMLsActionPerformed
        baixarXmls();
    }//GEN-LAST:event_jbBaixarXMLsActionPerformed

    /**
     * Lets only digits into the NSU field, so the search's Integer.valueOf sees only digits unless
     * the field is empty or too large.
     */
    private void jtfNSUKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfNSUKeyTyped
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfNSUKeyTyped

    /**
     * Selects all the NSU text on focus so typing replaces it. For a JFormattedTextField the
     * selection is deferred with invokeLater until the focus event has been handled, because the
     * field may reset its text on focus; a plain JTextField such as jtfNSU is selected at once.
     */
    private void jtfNSUFocusGained(FocusEvent evt) {//GEN-FIRST:event_jtfNSUFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfNSUFocusGained

    /**
     * Removes the stored documents of every selected row.
     */
    private void jbRemoverSelecionadosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverSelecionadosActionPerformed
        removerSelecionados();
    }//GEN-LAST:event_jbRemoverSelecionadosActionPerformed

    /**
     * Registered for the opened event but empty.
     */
    private void formInternalFrameOpened(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened

    }//GEN-LAST:event_formInternalFrameOpened

    /**
     * Clearing the static field lets getInstancia build a new frame after this one is closed by
     * the close box, Escape or the Fechar button.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmNFeEmitidasContra = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * dispose() fires internalFrameClosed, which runs formInternalFrameClosed and clears the
     * shared instance.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Writes one XML to <folder>/<key>-nfe.xml. The folder is the configured search folder when it
     * is an existing directory, otherwise XMLs_DistDfe under the working directory, created on
     * demand. An existing file for the key is never overwritten, so a second download of the same
     * key keeps the first file. Errors open a dialog and are not rethrown to the caller.
     */
    public void salvarXMLDistDfe(String xmlSource, String key) {
        try {
            String pathXML = "";
            // A configured path that is not an existing directory falls back to the
            // working-directory folder; jmiImportarActionPerformed resolves the folder the same
            // way when it looks for the file.
            if (!new File(params.getNFCompraBuscarNotasPasta()).isDirectory()) {
                pathXML = System.getProperty("user.dir") + File.separator + "XMLs_DistDfe";
            } else {
                pathXML = params.getNFCompraBuscarNotasPasta();
            }
            if (!new File(pathXML).exists()) {
                new File(pathXML).mkdirs();
            }
            if (!new File(pathXML + File.separator + key + "-nfe.xml").exists()) {
                // FileWriter uses the platform default charset, and try-with-resources closes the
                // file even when the write throws.
                try ( FileWriter fw = new FileWriter(pathXML + File.separator + key + "-nfe.xml")) {
                    fw.write(xmlSource);
                }
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao salvar arquivo XML", ex).get();
        }
    }
    
    /**
     * Parses a summary XML into ResNFe with a new JAXB context on each call. On any failure it
     * logs the message and returns null, which populaLista treats as a document to skip.
     */
    public ResNFe getResNFe(String xml) {
        ResNFe resNFe = null;
        try {
            JAXBContext context = JAXBContext.newInstance(ResNFe.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // Leitor sem DTD nem entidades externas
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Unmarshalling with a declared type binds the root element to ResNFe whatever its
            // name, and getValue unwraps the returned JAXBElement.
            resNFe = unmarshaller.unmarshal(factory.createXMLStreamReader(new StringReader(xml)), ResNFe.class).getValue();
        } catch (Exception ex) {
            this.log("Erro ao converter NFe Resumida para objeto, motivo:");
            this.log(ex.getMessage());
        }
        return resNFe;
    }

    /**
     * Same steps as getResNFe for a full processed NFe; a null return makes populaLista and
     * baixarXmls skip the document.
     */
    public TNfeProc getNFe(String xml) {
        TNfeProc nfe = null;
        try {
            JAXBContext context = JAXBContext.newInstance(TNfeProc.class);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            // Leitor sem DTD nem entidades externas
            XMLInputFactory factory = XMLInputFactory.newFactory();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            nfe = unmarshaller.unmarshal(factory.createXMLStreamReader(new StringReader(xml)), TNfeProc.class).getValue();
        } catch (Exception ex) {
            this.log("Erro ao converter NFe Completa para objeto, motivo:");
            this.log(ex.getMessage());
        }
        return nfe;
    }

    /**
     * Builds a where-clause text from the filter widgets, passes it to docResumoController.getAll,
     * and replaces the table contents with the matching rows, newest emission first.
     */
    public void carregarTabela() {
        StringBuilder query = new StringBuilder();
        // The free-text clause always comes first, with no leading and; an empty field gives like
        // '%%', which matches every non-null value. Quotes in a name are doubled, so BAR'S becomes
        // BAR''S, while CNPJ and key text keep only digits, so 12.345 searches for 12345.
        switch (jcbFiltroGeral.getSelectedIndex()) {
            case 0 ->
                query.append("razaoSocial like '%").append(jtfFiltroGeral.getText().replace("'", "''")).append("%' ");
            case 1 ->
                query.append("cnpjCpf like '%").append(jtfFiltroGeral.getText().replaceAll("\\D", "")).append("%' ");
            case 2 ->
                query.append("chave like '%").append(jtfFiltroGeral.getText().replaceAll("\\D", "")).append("%' ");
        }
        // Number and series match exactly after trimming, with quotes doubled the same way.
        if (!jtfFiltroNumero.getText().trim().equals("")) {
            query.append("and numero = '").append(jtfFiltroNumero.getText().trim().replace("'", "''")).append("' ");
        }
        if (!jtfFiltroSerie.getText().trim().equals("")) {
            query.append("and serie = '").append(jtfFiltroSerie.getText().trim().replace("'", "''")).append("' ");
        }
        // The date range applies only when both pickers hold a date; with either one empty no date
        // clause is added. DATE() compares by day alone, so both end days are included.
        String filtroDataInicial = jdcFiltroDataInicial.getDateStringOrEmptyString();
        String filtroDataFinal = jdcFiltroDataFinal.getDateStringOrEmptyString();
        if (StringUtils.isNotBlank(filtroDataInicial) && StringUtils.isNotBlank(filtroDataFinal)) {
            query.append("and DATE(dataEmissao) between '").append(filtroDataInicial).append("' and '").append(filtroDataFinal).append("' ");
        }
        // Only imported rows or only non-imported rows are shown, never both at once.
        if (!jcbExibirImportadas.isSelected()) {
            query.append("and importada = false ");
        } else {
            query.append("and importada = true ");
        }
        // In the same way, rows with deletedAt set appear only when Exibir removidos is ticked,
        // and then only those rows.
        if (jcbExibirRemovidos.isSelected()) {
            query.append("and deletedAt is not null ");
        } else {
            query.append("and deletedAt is null ");
        }
        query.append(" ORDER BY dataEmissao desc ");
        List<DocResumo> docsResumo = docResumoController.getAll(query);
        DefaultTableModel table = (DefaultTableModel) jTable.getModel();
        // Clearing the rows before adding keeps repeated loads from stacking duplicates.
        table.setRowCount(0);
        docsResumo.stream().forEach(doc -> {
            // Row layout: emission time, number with three-digit series (4521 and series 1 give
            // 4521 / 001), name, CNPJ/CPF, formatted value, an empty situation cell, the entity
            // itself and its key. Integer.valueOf throws if a stored series is not numeric.
            table.addRow(new Object[]{DataUtil.asLocalDateTime(doc.getDataEmissao()), doc.getNumero() + " / " + String.format("%03d", Integer.valueOf(doc.getSerie())), doc.getRazaoSocial(), doc.getCnpjCpf(), FormatterUtil.currency(doc.getValor()), "", doc, doc.getChave()});
        });
        // Selects the first row after each load, so popup and button actions have a target even
        // before the user clicks.
        if (jTable.getRowCount() > 0) {
            jTable.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Sends a confirmation-of-operation event for each document in docs whose key is not among the
     * keys stored when the call starts, and records each accepted event as a DocEvento. The
     * certificate is reloaded for every document. A failure for one document is logged and the
     * loop goes on to the next; nothing is returned or thrown.
     */
    public void manifestaNFe(List<DocResumo> docs) {
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        List<DocResumo> docsExistentes = docResumoController.getAll();
        // Keys of all stored documents are fetched once; contains on this list is a linear scan
        // for each incoming document.
        var chaves = docsExistentes.stream().map(d -> d.getChave()).collect(Collectors.toList());
        docs.stream().filter(doc -> !chaves.contains(doc.getChave())).forEach(doc -> {
            try {
                var certificado = ConfigController.iniciaConfiguracoes();
                // A null certificate skips the document without any log line.
                if (certificado != null) {
                    var manifesta = new Evento();
                    manifesta.setChave(doc.getChave());
                    manifesta.setCnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
                    manifesta.setDataEvento(LocalDateTime.now());
                    // The type here is always confirmation, unlike manifestarOperacao, which
                    // follows the combo box.
                    manifesta.setTipoManifestacao(ManifestacaoEnum.CONFIRMACAO_DA_OPERACAO);
                    var enviEvento = ManifestacaoUtil.montaManifestacao(manifesta, certificado);
                    var retorno = Nfe.manifestacao(certificado, enviEvento, false);
                    // Any exception from this validation or the steps after it falls into the
                    // per-document catch, so no DocEvento is stored for that key.
                    RetornoUtil.validaManifestacao(retorno);
                    DocEvento evento = new DocEvento();
                    // Only the first entry of the reply's event list is read, and its fields are
                    // copied one by one into the DocEvento.
                    evento.setChNFe(retorno.getRetEvento().get(0).getInfEvento().getChNFe());
                    evento.setcOrgao(retorno.getRetEvento().get(0).getInfEvento().getCOrgao());
                    evento.setTpAmb(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getTpAmb()));
                    evento.setCnpjDest(retorno.getRetEvento().get(0).getInfEvento().getCNPJDest());
                    // The event time stored here is the registration time from the reply;
                    // manifestarOperacao stores the local clock instead.
                    evento.setDhEvento(DataUtil.asLocalDateTime(retorno.getRetEvento().get(0).getInfEvento().getDhRegEvento()));
                    evento.setTpEvento(retorno.getRetEvento().get(0).getInfEvento().getTpEvento());
                    evento.setnSeqEvento(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getNSeqEvento()));
                    evento.setProtocolo(retorno.getRetEvento().get(0).getInfEvento().getNProt());
                    // The signed request and the reply entry are combined into the processed-event
                    // XML, which is stored and then parsed again to read the event id.
                    var proc = ManifestacaoUtil.criaProcEventoManifestacao(certificado, enviEvento, retorno.getRetEvento().get(0));
                    evento.setProcEvento(proc);
                    var procEvento = JAXB.unmarshal(new StreamSource(new StringReader(proc)), TProcEvento.class);
                    evento.setIdEvento(procEvento.getEvento().getInfEvento().getId());
                    evento.setxEvento("Ciencia da Operação/Confirmação da Operação");
                    evento.setxMotivo("");
                    docEventoController.saveOrUpdate(evento);
                    log("");
                    log("# ProcEvento : " + proc);
                }
            } catch (Exception e) {
                log("");
                log("# Erro: " + e.getMessage());
            }
        });
    }

    /**
     * Runs on a new thread and sends the event chosen in the combo box for each selected row,
     * storing a DocEvento per accepted reply. The button, menu item and progress bar are locked
     * while it runs and released on success and on failure. The first exception stops the
     * remaining rows and shows a notification; rows already sent keep their stored events.
     */
    private void manifestarOperacao() {
        new Thread(() -> {
            try {
                jpbInfo.setIndeterminate(true);
                jbManifestarOperacao.setEnabled(false);
                jmiManifestarOperacao.setEnabled(false);
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                var certificado = ConfigController.iniciaConfiguracoes();
                // Selected rows are read once at the start, so changing the selection during the
                // run does not change which keys are sent.
                int linhas[] = jTable.getSelectedRows();
                for (int linha : linhas) {
                    String chave = String.valueOf(jTable.getValueAt(linha, getColumn("Chave")));
                    // With a null certificate every row is skipped without a message, and the
                    // controls are still released at the end.
                    if (certificado != null) {
                        var manifesta = new Evento();
                        manifesta.setChave(chave);
                        manifesta.setCnpj(empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
                        manifesta.setDataEvento(LocalDateTime.now());
                        // Index 0 confirms and index 1 sends ciência; any other index leaves the
                        // type unset.
                        switch (jcbManifestar.getSelectedIndex()) {
                            case 0 ->
                                manifesta.setTipoManifestacao(ManifestacaoEnum.CONFIRMACAO_DA_OPERACAO);
                            case 1 ->
                                manifesta.setTipoManifestacao(ManifestacaoEnum.CIENCIA_DA_OPERACAO);
                        }
                        var enviEvento = ManifestacaoUtil.montaManifestacao(manifesta, certificado);
                        var retorno = Nfe.manifestacao(certificado, enviEvento, false);
                        RetornoUtil.validaManifestacao(retorno);
                        DocEvento evento = new DocEvento();
                        evento.setChNFe(retorno.getRetEvento().get(0).getInfEvento().getChNFe());
                        evento.setcOrgao(retorno.getRetEvento().get(0).getInfEvento().getCOrgao());
                        evento.setTpAmb(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getTpAmb()));
                        evento.setCnpjDest(retorno.getRetEvento().get(0).getInfEvento().getCNPJDest());
                        // The event time is the local clock here, not the registration time
                        // returned in the reply.
                        evento.setDhEvento(LocalDateTime.now());
                        evento.setTpEvento(retorno.getRetEvento().get(0).getInfEvento().getTpEvento());
                        evento.setnSeqEvento(Integer.valueOf(retorno.getRetEvento().get(0).getInfEvento().getNSeqEvento()));
                        evento.setProtocolo(retorno.getRetEvento().get(0).getInfEvento().getNProt());
                        var proc = ManifestacaoUtil.criaProcEventoManifestacao(certificado, enviEvento, retorno.getRetEvento().get(0));
                        evento.setProcEvento(proc);
                        var procEvento = JAXB.unmarshal(new StreamSource(new StringReader(proc)), TProcEvento.class);
                        evento.setIdEvento(procEvento.getEvento().getInfEvento().getId());
                        evento.setxEvento("Ciencia da Operação/Confirmação da Operação");
                        evento.setxMotivo("");
                        docEventoController.saveOrUpdate(evento);
                        log("");
                        log("# ProcEvento : " + proc);
                    }
                }
                jpbInfo.setIndeterminate(false);
                jbManifestarOperacao.setEnabled(true);
                jmiManifestarOperacao.setEnabled(true);
            } catch (Exception e) {
                jpbInfo.setIndeterminate(false);
                jbManifestarOperacao.setEnabled(true);
                jmiManifestarOperacao.setEnabled(true);
                log("");
                log("# Erro: " + e.getMessage());
                Notificacao.monta(true).setIcon("icons8_high_risk_110px.png").setMensagem("Erro ao realizar manifestação de documento!").setDescricao(e.getMessage()).get();
            }
        }).start();
    }

    /**
     * Writes text to the logger and to the top of the text area, so the newest line comes first;
     * caret position 0 keeps the view scrolled to that line. Each call rebuilds the whole area
     * text from the old text plus the new line.
     */
    public void log(String text) {
        log.info(text);
        jtaLogs.setText(text + "\n" + jtaLogs.getText());
        jtaLogs.setCaretPosition(0);
    }

    /**
     * Runs on a new thread and asks the service for each selected row's key. On success, it turns
     * every full processed NFe in the reply into a DocResumo marked complete, writes its XML file,
     * updates the stored rows and reloads the table. A non-success status for a key is logged and
     * notified, and the loop goes on with the next row. Any exception ends the whole run and is
     * reported.
     */
    private void baixarXmls() {
        new Thread(() -> {
            try {
                Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
                jpbInfo.setIndeterminate(true);
                jbBuscarNotas.setEnabled(false);
                var certificado = ConfigController.iniciaConfiguracoes();
                int linhas[] = jTable.getSelectedRows();
                // A null certificate skips every row without a message, and the controls are reset
                // below.
                if (certificado != null) {
                    for (int linha : linhas) {
                        // A fresh list for each row, so updateAll receives only that key's
                        // documents.
                        List<DocResumo> docs = new ArrayList<>();
                        String cnpj = empresaAtual.getCpfCnpj().replaceAll("\\D", "");
                        String chave = String.valueOf(jTable.getValueAt(linha, getColumn("Chave")));
                        var retorno = Nfe.distribuicaoDfe(certificado, PessoaEnum.JURIDICA, cnpj, ConsultaDFeEnum.CHAVE, chave);
                        if (StatusEnum.DOC_LOCALIZADO_PARA_DESTINATARIO.getCodigo().equals(retorno.getCStat())) {
                            log("");
                            log("# Status: " + retorno.getCStat() + " - " + retorno.getXMotivo());
                            log("# NSU Atual: " + retorno.getUltNSU());
                            log("# Max NSU: " + retorno.getMaxNSU());
                            log("# Max NSU: " + retorno.getMaxNSU());
                            List<DocZip> listaDoc = retorno.getLoteDistDFeInt().getDocZip();
                            for (DocZip docZip : listaDoc) {
                                // Only the full-NFe schema is handled here; summaries and
                                // documents of any other schema in the reply are ignored.
                                switch (docZip.getSchema()) {
                                    case "procNFe_v4.00.xsd":
                                        log("");
                                        log("# Schema: " + docZip.getSchema());
                                        String xml = XmlNfeUtil.gZipToXml(docZip.getValue());
                                        log("# XML Completo.");
                                        log("# XML: " + xml);
                                        // A parse failure returns null, and the document is
                                        // skipped without being stored or written.
                                        TNfeProc nfe = this.getNFe(xml);
                                        if(nfe != null){
                                            DocResumo doc = new DocResumo();
                                            // RECUPERA INFORMACOES DA NOTA
                                            ZonedDateTime DhEmi = ZonedDateTime.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
                                            ZonedDateTime DhRecbto = ZonedDateTime.parse(nfe.getProtNFe().getInfProt().getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);
                                            doc.setSerie(nfe.getNFe().getInfNFe().getIde().getSerie());
                                            doc.setNumero(Integer.valueOf(nfe.getNFe().getInfNFe().getIde().getNNF()));
                                            doc.setRazaoSocial(nfe.getNFe().getInfNFe().getEmit().getXNome().toUpperCase());
                                            doc.setDataEmissao(DhEmi.toLocalDateTime());
                                            doc.setDataRecebimento(DhRecbto.toLocalDateTime());
                                            if(nfe.getNFe().getInfNFe().getEmit().getCNPJ() != null && !nfe.getNFe().getInfNFe().getEmit().getCNPJ().equals("")){
                                                doc.setCnpjCpf(nfe.getNFe().getInfNFe().getEmit().getCNPJ());
                                            } else {
                                                doc.setCnpjCpf(nfe.getNFe().getInfNFe().getEmit().getCPF());
                                            }
                                            doc.setIe(nfe.getNFe().getInfNFe().getEmit().getIE());
                                            doc.setChave(nfe.getProtNFe().getInfProt().getChNFe());
                                            // The total is parsed from its decimal text, so
                                            // 1234.56 becomes a BigDecimal of 1234.56 with its
                                            // scale kept.
                                            doc.setValor(new BigDecimal(nfe.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));
                                            doc.setSituacao(1);
                                            // XML COMPLETO
                                            doc.setXmlCompleto(true);
                                            // the full XML comes after the manifestation: the row stays manifested (operacao 1)
                                            doc.setOperacao(1);
                                            docs.add(doc);
                                            // The XML goes to disk here instead of onto the
                                            // entity, unlike populaLista; salvarXMLDistDfe skips
                                            // the write when the key's file already exists.
                                            salvarXMLDistDfe(xml, nfe.getProtNFe().getInfProt().getChNFe());
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // updateAll receives this row's list, and the table reloads after
                            // every selected row that succeeds.
                            docResumoController.updateAll(docs);
                            carregarTabela();
                            jpbInfo.setIndeterminate(false);
                            jbBuscarNotas.setEnabled(true);
                            log("###########################################");
                            log("##### FINALIZADA BUSCA DE DOCUMENTOS #####");
                        } else {
                            jpbInfo.setIndeterminate(false);
                            jbBuscarNotas.setEnabled(true);
                            log("###############################################");
                            log("##### PROBLEMAS COM A BUSCA DE DOCUMENTOS #####");
                            // The notification shows the status code and reason for this key, then
                            // the loop moves on to the next selected row.
                            Notificacao.monta().setMensagem("Oops!" + "\n" + "Status:" + retorno.getCStat() + "\n" + retorno.getXMotivo()).get();
                            log("");
                            log("# Status: " + retorno.getCStat() + " - " + retorno.getXMotivo());
                        }
                    }
                }
                // Controls are reset once more after all rows, which also covers the
                // null-certificate and empty-selection paths.
                jpbInfo.setIndeterminate(false);
                jbBaixarXMLs.setEnabled(true);
                jbBuscarNotas.setEnabled(true);
            } catch (Exception e) {
                // An exception from any row ends the whole run, so later selected rows are not
                // requested.
                log("###############################################");
                log("##### PROBLEMAS COM A BUSCA DE DOCUMENTOS #####");
                jbBaixarXMLs.setEnabled(true);
                jbBuscarNotas.setEnabled(true);
                jpbInfo.setIndeterminate(false);
                log("");
                log("# Erro: " + e.getMessage());
                Notificacao.monta(true).setMensagem("Oops!\nNão foi possível realizar consulta, motivo:").setDescricao(e.getMessage()).get();
            }
        }).start();
    }

    /**
     * On a new thread, collects the keys of all selected rows and passes them to deleteAll in one
     * call, then reloads the table; the button and progress bar stay locked meanwhile.
     */
    private void removerSelecionados() {
        new Thread(() -> {
            jbRemoverSelecionados.setEnabled(false);
            jpbInfo.setIndeterminate(true);
            List<String> chaves = new ArrayList<>();
            int linhas[] = jTable.getSelectedRows();
            for (int linha : linhas) {
                String chave = String.valueOf(jTable.getValueAt(linha, getColumn("Chave")));
                chaves.add(chave);
            }
            // With nothing selected, deleteAll receives an empty list.
            docResumoController.deleteAll(chaves);
            // The reload applies the deletedAt filter, so which rows stay visible depends on how
            // deleteAll marks them and on the Exibir removidos box.
            carregarTabela();
            jbRemoverSelecionados.setEnabled(true);
            jpbInfo.setIndeterminate(false);
        }).start();
    }

    // MISCELANEA
    private List<DocResumo> populaLista(List<DocResumo> docs, RetDistDFeInt retorno) {
        // Decodes each compressed document of one reply, appends a DocResumo for each summary or
        // full NFe to docs, and returns that same list. A reply without a lot adds nothing. An
        // exception in any document stops the rest of that reply and opens a dialog, and the
        // documents already appended are kept.
        try {
            if (retorno.getLoteDistDFeInt() != null) {
                List<DocZip> listaDoc = retorno.getLoteDistDFeInt().getDocZip();
                for (DocZip docZip : listaDoc) {
                    switch (docZip.getSchema()) {
                        // RECUPERA XML RESUMIDO
                        case "resNFe_v1.01.xsd" -> {
                            // Summary documents keep xmlCompleto false and no xml text, so the
                            // search writes no file for them.
                            String xml = XmlNfeUtil.gZipToXml(docZip.getValue());
                            ResNFe resNFe = this.getResNFe(xml);
                            if (resNFe != null) {
                                this.log("# Encontrado resumo de documento:");
                                this.log("# " + resNFe.getChNFe());
                                this.log("");

                                DocResumo doc = new DocResumo();
                                doc.setXmlCompleto(false);

                                // RECUPERA INFORMACOES DA NOTA
                                ZonedDateTime DhEmi = ZonedDateTime.parse(resNFe.getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
                                ZonedDateTime DhRecbto = ZonedDateTime.parse(resNFe.getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);

                                // Series and number come from fixed positions of the access key:
                                // characters 22 to 24 and 25 to 33, with the end index exclusive.
                                // A key holding 001 at 22 to 24 and 000004521 at 25 to 33 gives
                                // series 001 and number 4521.
                                doc.setSerie(resNFe.getChNFe().substring(22, 25));
                                doc.setNumero(Integer.valueOf(resNFe.getChNFe().substring(25, 34)));
                                doc.setRazaoSocial(resNFe.getXNome().toUpperCase());
                                doc.setDataEmissao(DhEmi.toLocalDateTime());
                                doc.setDataRecebimento(DhRecbto.toLocalDateTime());
                                // The CNPJ is used when it is present and not blank; otherwise the
                                // CPF is stored.
                                if (StringUtils.isNotBlank(resNFe.getCNPJ())) {
                                    doc.setCnpjCpf(resNFe.getCNPJ());
                                } else {
                                    doc.setCnpjCpf(resNFe.getCPF());
                                }
                                doc.setIe(resNFe.getIE());
                                doc.setChave(resNFe.getChNFe());
                                doc.setValor(new BigDecimal(resNFe.getVNF()));
                                // The situation comes from the summary's status field as an
                                // integer, while full documents are always stored with 1.
                                doc.setSituacao(Integer.valueOf(resNFe.getCSitNFe()));
                                docs.add(doc);
                            }
                        }

                        // RECUPERA XML COMPLETO
                        case "procNFe_v4.00.xsd" -> {
                            // Full documents take their fields from the NFe and its protocol, the
                            // key comes from the protocol, and the XML text is kept on the record
                            // so the search can write it to disk.
                            String xml = XmlNfeUtil.gZipToXml(docZip.getValue());
                            TNfeProc nfe = this.getNFe(xml);
                            if(nfe != null){
                                DocResumo doc = new DocResumo();
                                
                                // RECUPERA INFORMACOES DA NOTA
                                ZonedDateTime DhEmi = ZonedDateTime.parse(nfe.getNFe().getInfNFe().getIde().getDhEmi(), DateTimeFormatter.ISO_DATE_TIME);
                                ZonedDateTime DhRecbto = ZonedDateTime.parse(nfe.getProtNFe().getInfProt().getDhRecbto(), DateTimeFormatter.ISO_DATE_TIME);

                                doc.setSerie(nfe.getNFe().getInfNFe().getIde().getSerie());
                                doc.setNumero(Integer.valueOf(nfe.getNFe().getInfNFe().getIde().getNNF()));
                                doc.setRazaoSocial(nfe.getNFe().getInfNFe().getEmit().getXNome().toUpperCase());
                                doc.setDataEmissao(DhEmi.toLocalDateTime());
                                doc.setDataRecebimento(DhRecbto.toLocalDateTime());
                                // Same CNPJ-or-CPF choice as for summaries, with an explicit
                                // null-or-empty test in place of isNotBlank.
                                if (nfe.getNFe().getInfNFe().getEmit().getCNPJ() != null && !nfe.getNFe().getInfNFe().getEmit().getCNPJ().equals("")) {
                                    doc.setCnpjCpf(nfe.getNFe().getInfNFe().getEmit().getCNPJ());
                                } else {
                                    doc.setCnpjCpf(nfe.getNFe().getInfNFe().getEmit().getCPF());
                                }
                                doc.setIe(nfe.getNFe().getInfNFe().getEmit().getIE());
                                doc.setChave(nfe.getProtNFe().getInfProt().getChNFe());
                                doc.setValor(new BigDecimal(nfe.getNFe().getInfNFe().getTotal().getICMSTot().getVNF()));                                
                                doc.setSituacao(1);
                                // XML COMPLETO
                                doc.setXmlCompleto(true);
                                doc.setXml(xml);                                
                                docs.add(doc);
                            }

                        }
                        // Documents of any other schema are skipped without a log line.
                        default -> {
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // After the dialog, the caller continues with whatever documents were appended before
            // the failure.
            DialogException.open("Problemas ao obter lista de resumo de documentos", ex).get();
        }
        return docs;
    }

    /**
     * Finds a column's model position by its header text; getColumnIndex throws
     * IllegalArgumentException when no column has that header.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    /**
     * Static, so it is shared by all instances and reassigned by each new frame's initComponents.
     */
    public static JTable jTable;
    private JButton jbBaixarXMLs;
    private JButton jbBuscarNotas;
    private ButtonFechar jbFechar;
    /**
     * Static like jTable, so each new frame's initComponents replaces it.
     */
    public static JButton jbFiltrar;
    private JButton jbLimpar;
    private JButton jbManifestarOperacao;
    private JButton jbRemoverSelecionados;
    private JCheckBox jcbExibirImportadas;
    private JCheckBox jcbExibirRemovidos;
    private JComboBox jcbFiltroGeral;
    private JComboBox jcbManifestar;
    private JCheckBox jcbManifestarAoBuscarXmls;
    private EDatePicker jdcFiltroDataFinal;
    private EDatePicker jdcFiltroDataInicial;
    private JMenuItem jmiBaixarXML;
    private JMenuItem jmiCopiarCNPJ;
    private JMenuItem jmiCopiarChave;
    private JMenuItem jmiImportar;
    private JMenuItem jmiManifestarOperacao;
    private JProgressBar jpbInfo;
    private JPopupMenu jpmOptions;
    private JTextArea jtaLogs;
    private JTextField jtfFiltroGeral;
    private JTextField jtfFiltroNumero;
    private JTextField jtfFiltroSerie;
    private JTextField jtfNSU;
    // End of variables declaration//GEN-END:variables
}
