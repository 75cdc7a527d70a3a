/*
 * Finds stored NF-e or NFC-e documents for an issue period, filtered by situation, recipient and,
 * for NF-e, operation nature, and lists them in a table with a count and value total. Each search
 * runs on a SwingWorker that builds a filter fragment from the form fields and passes it with the
 * dates to RelatorioController. Its done() fills the shared table model, and shows the export
 * controls only when rows came back and no other search is still running. Export copies each
 * listed XML, any cancellation event XML and an optional DANFe PDF into year-month folders, then
 * zips them to the desktop. It also builds a report and can email a download link, made through
 * CrmService and EmailApiService, to the accounting office. getInstancia keeps one cached form,
 * which is cleared on close; some Swing fields are static and so hold the latest built form's
 * components.
 */
package info.valnodor.erp.view.preferencia;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.renderer.ExportarXmlCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.email.ButtonDTO;
import info.valnodor.erp.entity.email.ExportaXML;
import info.valnodor.erp.entity.exportador.ExportadorXmlDoc;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkArquivoProcessarDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.service.email.EmailApiService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame whose table model, filter fields and search counter are shared by the search
 * worker, the export worker and the event handlers below.
 */
public class FrmExportadorNFeNFCe extends javax.swing.JInternalFrame {
    private static final Logger log = LoggerFactory.getLogger("FrmExportadorNFeNFCe");
    /**
     * Cached instance for getInstancia; formInternalFrameClosed sets it back to null so the next
     * call builds a fresh form instead of returning a closed one.
     */
    private static FrmExportadorNFeNFCe FrmExportadorNFeNFCe;
    /**
     * Taken from the Spring context in the constructor, unlike the controllers below, which are
     * built with new; only enviaEmail uses it, to turn the attachments into one download link.
     */
    private final CrmService crmService;
    private final RelatorioController relatorioController = new RelatorioController();
    private final NatOperController natOperController = new NatOperController();
    private final EmailApiService emailApiService = new EmailApiService();
    /**
     * Recipient picked through the search dialog. While set, carregarTabela filters by its id
     * alone and ignores the typed code and name; jbRemoverDestinatarioActionPerformed sets it back
     * to null.
     */
    private Pessoa cliente;
    /**
     * Number of searches started by carregarTabela whose done() has not run yet. It is changed
     * only on the event thread and can exceed one when keystrokes start searches quickly; Buscar
     * and the table card come back only when it returns to zero.
     */
    private int buscasEmAndamento;
    AnnotationResolver exportadorXmlDoc = new AnnotationResolver(ExportadorXmlDoc.class);
    /**
     * Each comma-separated entry pairs an ExportadorXmlDoc property with its column header, in
     * column order; the constructor's column widths refer to these headers.
     */
    final ObjectTableModel<ExportadorXmlDoc> tableModelDocs = new ObjectTableModel<>(exportadorXmlDoc, "tipoNfe:Tipo,numero:Número,serie:Série,data:Data,destinatario:Destinatário,chave:Chave,situacao:Situação,valor:Valor Total");

    /**
     * Builds the components first, because every later step touches them, then looks up
     * CrmService, wires Escape to close, sets the default period, the table rendering, the hidden
     * controls and the nature list.
     */
    public FrmExportadorNFeNFCe() {
        initComponents();
        crmService = SpringContext.getBean(CrmService.class);
        // Every JComponent in the content pane gets this listener, so releasing Escape closes the
        // frame whichever field has focus.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> {
                    c.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyReleased(KeyEvent evt) {
                            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                dispose();
                            }
                        }
                    });
                });
        // The default period is the whole previous calendar month: on any day of March it runs
        // from the first to the last day of February, and in January it reaches back to December
        // of the previous year. lastDayOfMonth picks 28, 29, 30 or 31 as needed.
        LocalDate dtInicial = LocalDate.now().minusMonths(1L).withDayOfMonth(1);
        LocalDate dtFinal = LocalDate.now().minusMonths(1L).with(TemporalAdjusters.lastDayOfMonth());
        dpPeriodoEmissao.setSelectedDateRange(dtInicial, dtFinal);

        // The model is set before the renderer so the column model already holds its columns when
        // each one is given the renderer below.
        jTable.setModel(tableModelDocs);
        ExportarXmlCellRenderer renderer = new ExportarXmlCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Setting the renderer on each column as well as the Object default makes every column use
        // it, even one whose model class is not Object.
        IntStream.range(0, jTable.getColumnCount())
                .forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));
        // Each call names a column by its header text from tableModelDocs and gives it a width.
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Tipo", 80);
        tableColumnAdjuster.adjustColumn("Número", 65);
        tableColumnAdjuster.adjustColumn("Série", 40);
        tableColumnAdjuster.adjustColumn("Data", 80);
        tableColumnAdjuster.adjustColumn("Destinatário", 200);
        tableColumnAdjuster.adjustColumn("Chave", 260);
        tableColumnAdjuster.adjustColumn("Situação", 100);
        tableColumnAdjuster.adjustColumn("Valor", 100);

        // Save, DANFe and remove-recipient start hidden. Save and DANFe appear only after a search
        // returns rows, and remove-recipient appears only once a recipient has been picked.
        jbRemoverDestinatario.setVisible(false);
        jcbGerarDanfe.setVisible(false);
        jbSalvar.setVisible(false);

        // The DANFe choice is restored from the application properties and defaults to off;
        // jcbGerarDanfeActionPerformed writes it back on every click.
        jcbGerarDanfe.setSelected(ErpApplication.EProp.prop().getBoolean("FrmExportadorNFeNFCe.gerarDanfe", false));
        // Tab 2 is the operation-nature tab. It starts disabled because the document combo opens
        // on NFC-e, and carregarTabela applies the nature filter only to NF-e.
        jTabbedPane.setEnabledAt(2, false);
        // With id 0 the combo is filled, and only an entry whose id equals 0 would be selected;
        // otherwise the empty placeholder added first stays selected.
        comboboxNatOper(0L);
    }

    /**
     * Returns the cached form, building it on first use or after the previous one was closed.
     */
    public static FrmExportadorNFeNFCe getInstancia() {
        if (FrmExportadorNFeNFCe == null) {
            FrmExportadorNFeNFCe = new FrmExportadorNFeNFCe();
        }
        return FrmExportadorNFeNFCe;
    }

    /**
     * Reloads the operation natures for the type chosen in jcbTpOperacao and selects the one whose
     * id equals the argument. Index 0 is always the empty placeholder, which carregarTabela and
     * jbRemoverNatOperActionPerformed both rely on.
     */
    public void comboboxNatOper(final Long id) {
        jcbNatOper.removeAllItems();
        // Index 0 of jcbTpOperacao is Entrada and maps to Tipo.E; Saída, index 1, maps to Tipo.S.
        List<NatOper> natOpers = natOperController.getAll(jcbTpOperacao.getSelectedIndex() == 0 ? DocUtil.Tipo.E : DocUtil.Tipo.S);
        // Added first into the just-emptied combo, so it sits at index 0 and the default combo
        // model makes it the selected item.
        jcbNatOper.addItem(NatOper.empty());
        // The map step adds each nature in id order as a side effect. forEach pulls every element
        // through it, so all are added even though only matching ones reach setSelectedItem. For
        // ids 3, 1 and 7 with 7 requested, the combo holds the placeholder, then 1, 3 and 7, and 7
        // is selected. longValue is called on every id.
        natOpers.stream()
                .sorted(Comparator.comparing(NatOper::getId))
                .map(n -> {
                    jcbNatOper.addItem(n);
                    return n;
                })
                .filter(n -> n.getId().longValue() == id.longValue())
                .forEach(n -> jcbNatOper.setSelectedItem(n));
    }

    /**
     * Creates and lays out every component, wires each listener to its handler method and packs
     * the frame; the constructor calls it before touching any of the fields below.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        popMenu = new javax.swing.JPopupMenu();
        jmiVerificarSeq = new javax.swing.JMenuItem();
        dpPeriodoEmissao = new DatePicker();
        jPanel3 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanel5 = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        jcbDocumento = new javax.swing.JComboBox<>();
        jLabel2 = new javax.swing.JLabel();
        jcbSituacao = new javax.swing.JComboBox<>();
        jftfPeriodoEmissao = new javax.swing.JFormattedTextField();
        jLabel8 = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jtfClienteCod = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        jtfClienteNome = new javax.swing.JTextField();
        jbBuscarDestinatario = new info.valnodor.erp.components.button.ButtonPesquisar();
        jbRemoverDestinatario = new info.valnodor.erp.components.button.ButtonRemover();
        jPanel7 = new javax.swing.JPanel();
        jcbNatOper = new javax.swing.JComboBox<>();
        jLabel10 = new javax.swing.JLabel();
        jcbTpOperacao = new javax.swing.JComboBox<>();
        jLabel11 = new javax.swing.JLabel();
        jbRemoverNatOper = new info.valnodor.erp.components.button.ButtonRemover();
        jPanel2 = new javax.swing.JPanel();
        jlVlrTotal = new javax.swing.JLabel();
        jcbGerarDanfe = new javax.swing.JCheckBox();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
        jbBuscar = new info.valnodor.erp.components.button.ButtonPesquisar();
        jbSalvar = new info.valnodor.erp.components.button.ButtonSalvar();

        // The table's right-click menu has one entry, which lists the gaps in the numbers of the
        // rows shown.
        jmiVerificarSeq.setText("Verificar quebra de sequência");
        jmiVerificarSeq.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jmiVerificarSeq.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jmiVerificarSeqActionPerformed(evt);
            }
        });
        popMenu.add(jmiVerificarSeq);

        // The picker takes a start and an end date and shows them in jftfPeriodoEmissao;
        // carregarTabela, the export and enviaEmail all read the range back from it.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Exportador de NF-e/NFC-e");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png")));
        setMaximumSize(null);
        setMinimumSize(new java.awt.Dimension(1000, 535));
        setPreferredSize(new java.awt.Dimension(1000, 535));
        // Only the closed event does anything: it clears the cached instance.
        addInternalFrameListener(new InternalFrameListener() {
        public void internalFrameActivated(InternalFrameEvent e) {}
        public void internalFrameClosed(InternalFrameEvent e) {
            formInternalFrameClosed(e);
        }
        public void internalFrameClosing(InternalFrameEvent e) {}
        public void internalFrameDeactivated(InternalFrameEvent e) {}
        public void internalFrameDeiconified(InternalFrameEvent e) {}
        public void internalFrameIconified(InternalFrameEvent e) {}
        public void internalFrameOpened(InternalFrameEvent e) {}
        });

        jPanel3.setLayout(new BorderLayout());

        // The centre area is a card layout holding the table and a loading panel under the names
        // tabela and carregando, which setCarregando switches between.
        jPanel4.setLayout(new CardLayout());

        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);

        jPanel4.add(jScrollPane1, "tabela");
        jPanel4.add(panelCarregando1, "carregando");

        jPanel3.add(jPanel4, BorderLayout.CENTER);

        jTabbedPane.setPreferredSize(new java.awt.Dimension(1022, 110));

        jPanel5.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));

        jLabel5.setText("Tipo:");

        jcbDocumento.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "NF-e", "NFC-e" }));
        // NFC-e is selected before the item listener is attached, so no change event fires for
        // this first choice; that is why the constructor disables tab 2 itself.
        jcbDocumento.setSelectedIndex(1);
        jcbDocumento.setPreferredSize(new java.awt.Dimension(70, 30));
        jcbDocumento.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbDocumentoItemStateChanged(evt);
            }
        });

        jLabel2.setText("Situação:");

        jcbSituacao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Todas", "Autorizadas", "Canceladas" }));
        jcbSituacao.setPreferredSize(new java.awt.Dimension(98, 30));

        jftfPeriodoEmissao.setPreferredSize(new java.awt.Dimension(200, 30));

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel8.setText("Periodo Data de Emissão:");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jcbDocumento, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jcbSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, 128, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addGap(79, 79, 79)
                        .addComponent(jLabel2)))
                .addContainerGap(579, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel8)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbDocumento, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfPeriodoEmissao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbSituacao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 11, Short.MAX_VALUE))
        );

        jTabbedPane.addTab("Documentos", jPanel5);

        jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));

        jLabel6.setText("Código:");
        jLabel6.setPreferredSize(new java.awt.Dimension(50, 30));

        jtfClienteCod.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfClienteCod.setMinimumSize(new java.awt.Dimension(6, 27));
        jtfClienteCod.setPreferredSize(new java.awt.Dimension(90, 30));
        jtfClienteCod.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfClienteCodKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jtfClienteCodKeyReleased(evt);
            }
        });

        jLabel7.setText("Razão Social/Nome:");
        jLabel7.setPreferredSize(new java.awt.Dimension(50, 30));

        jtfClienteNome.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfClienteNome.setMinimumSize(new java.awt.Dimension(6, 27));
        jtfClienteNome.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfClienteNomeKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jtfClienteNomeKeyReleased(evt);
            }
        });

        jbBuscarDestinatario.setText("");
        jbBuscarDestinatario.setMinimumSize(new java.awt.Dimension(130, 30));
        jbBuscarDestinatario.setPreferredSize(new java.awt.Dimension(40, 30));
        jbBuscarDestinatario.setSvgIconScale("sm");
        jbBuscarDestinatario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarDestinatarioActionPerformed(evt);
            }
        });

        jbRemoverDestinatario.setMinimumSize(new java.awt.Dimension(130, 30));
        jbRemoverDestinatario.setPreferredSize(new java.awt.Dimension(40, 30));
        jbRemoverDestinatario.setSvgIconScale("sm");
        jbRemoverDestinatario.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverDestinatarioActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbBuscarDestinatario, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtfClienteCod, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 706, Short.MAX_VALUE))
                    .addComponent(jtfClienteNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbRemoverDestinatario, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(1, 1, 1))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbRemoverDestinatario, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jtfClienteCod, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfClienteNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                            .addGroup(jPanel6Layout.createSequentialGroup()
                                .addComponent(jbBuscarDestinatario, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );

        jTabbedPane.addTab("Destinatário", jPanel6);

        jPanel7.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));

        jcbNatOper.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jcbNatOper.setPreferredSize(new java.awt.Dimension(355, 30));

        jLabel10.setText("Tipo da Operação:");
        jLabel10.setPreferredSize(new java.awt.Dimension(96, 30));

        jcbTpOperacao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Entrada", "Saída" }));
        // Saída is selected before the listener is attached, so the constructor's comboboxNatOper
        // call loads the exit natures without an event.
        jcbTpOperacao.setSelectedIndex(1);
        jcbTpOperacao.setPreferredSize(new java.awt.Dimension(95, 30));
        jcbTpOperacao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbTpOperacaoItemStateChanged(evt);
            }
        });

        jLabel11.setText("Natureza:");
        jLabel11.setPreferredSize(new java.awt.Dimension(96, 30));

        jbRemoverNatOper.setMinimumSize(new java.awt.Dimension(130, 30));
        jbRemoverNatOper.setPreferredSize(new java.awt.Dimension(40, 30));
        jbRemoverNatOper.setSvgIconScale("sm");
        jbRemoverNatOper.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverNatOperActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbTpOperacao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jcbNatOper, 0, 851, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbRemoverNatOper, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jbRemoverNatOper, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, 19, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbTpOperacao, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbNatOper, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addGap(0, 5, Short.MAX_VALUE))
        );

        jTabbedPane.addTab("Natureza de Operação", jPanel7);

        jPanel3.add(jTabbedPane, BorderLayout.SOUTH);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(908, 50));

        jlVlrTotal.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        // Placeholder text, shown until calculaTotais writes the real count and sum after a
        // search.
        jlVlrTotal.setText("-Total de NF-e: 00000   -Valor Total: R$ 00,00");

        jcbGerarDanfe.setText("Gerar DANFe");
        jcbGerarDanfe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbGerarDanfeActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbBuscar.setText("Buscar");
        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbSalvar.setText("Salvar");
        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlVlrTotal)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 195, Short.MAX_VALUE)
                .addComponent(jcbGerarDanfe)
                .addGap(18, 18, 18)
                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlVlrTotal)
                .addContainerGap(17, Short.MAX_VALUE))
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbGerarDanfe))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }                          

    /**
     * Clearing the cached instance lets getInstancia build a new form after this one has been
     * closed.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {                                         
        FrmExportadorNFeNFCe = null;
    }                                        

    /**
     * Each change sends a DESELECTED and a SELECTED event, and acting only on SELECTED runs this
     * once. Save and DANFe are hidden because the rows on screen were found for the other document
     * type. The nature tab is usable only for NF-e, index 0.
     */
    private void jcbDocumentoItemStateChanged(ItemEvent evt) {                                              
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jbSalvar.setVisible(false);
            jcbGerarDanfe.setVisible(false);
            if (jcbDocumento.getSelectedIndex() == 0) {
                jTabbedPane.setEnabledAt(2, true);
            } else {
                jTabbedPane.setEnabledAt(2, false);
            }
        }
    }                                             

    /**
     * Sorts the listed documents by number and reports the numbers missing between the lowest and
     * the highest. For 5, 6, 9 and 10 the range is 5 to 10 and the gaps are 7 and 8. Repeated
     * numbers collapse in the set and are not reported.
     */
    private void jmiVerificarSeqActionPerformed(ActionEvent evt) {                                                
        List<ExportadorXmlDoc> docs = tableModelDocs.getData().stream().sorted(Comparator.comparing(ExportadorXmlDoc::getNumero))
                .collect(Collectors.toList());
        // With two or fewer rows nothing is shown, not even a message.
        if (docs.size() > 2) {
            // Cria uma mensagem para os números faltantes ou um aviso se não houver quebras
            StringBuilder msg = new StringBuilder();
            msg.append("Listando quebras da sequência:\n");
            // Definindo o intervalo da sequência
            int inicio = docs.get(0).getNumero();
            int fim = docs.get(docs.size()-1).getNumero();

            // Coletando todos os números da sequência esperada e verificando quais estão faltando
            Set<Integer> numerosExistentes = docs.stream()
                    .map(ExportadorXmlDoc::getNumero)
                    .collect(Collectors.toSet());
            // Every number from inicio to fim inclusive is tested against the set, so the work
            // grows with the span of numbers, not with the row count.
            List<Integer> numerosFaltantes = IntStream.rangeClosed(inicio, fim)
                    .filter(numero -> !numerosExistentes.contains(numero))  // Filtra apenas os números que não estão na sequência
                    .boxed() // Converte para Integer
                    .collect(Collectors.toList());
            msg.append("INÍCIO: ").append(inicio).append("\n");
            msg.append("FINAL: ").append(fim).append("\n");
            // Gaps are joined with commas; when the list is empty a fixed sentence is written
            // instead.
            msg.append("QUEBRAS: ").append(numerosFaltantes.isEmpty() ? "Nenhuma quebra encontrada." : numerosFaltantes.stream().map(String::valueOf).collect(Collectors.joining(", ")));
            log.info(msg.toString());
            JOptionPane.showMessageDialog(this, msg.toString());
        }
    }                                               

    /**
     * A single right-click first selects the cell under the pointer, so the row the user clicked
     * becomes the selection before the menu opens.
     */
    private void jTableMouseClicked(MouseEvent evt) {                                    
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            // The menu opens even when the click falls below the last row, where nothing gets
            // selected.
            popMenu.show(jTable, evt.getX(), evt.getY());
        }
    }                                   

    private void jtfClienteCodKeyPressed(KeyEvent evt) {                                         
    }                                        

    /**
     * Each key release in the code field starts a new search, so typing several characters
     * launches several overlapping workers, which buscasEmAndamento counts.
     */
    private void jtfClienteCodKeyReleased(KeyEvent evt) {                                          
        carregarTabela();
    }                                         

    private void jtfClienteNomeKeyPressed(KeyEvent evt) {                                          
    }                                         

    /**
     * As with the code field, each key release starts a search using the name typed so far.
     */
    private void jtfClienteNomeKeyReleased(KeyEvent evt) {                                           
        carregarTabela();
    }                                          

    private void jcbGerarDanfeActionPerformed(ActionEvent evt) {                                              
        // Stores the checkbox state under the same key the constructor reads, so the choice lasts
        // when the form is reopened.
        ErpApplication.EProp.setProp("FrmExportadorNFeNFCe.gerarDanfe", String.valueOf(jcbGerarDanfe.isSelected()));
    }                                             

    /**
     * Only the SELECTED half of the event pair reloads the natures, and passing 0 drops any nature
     * picked for the other operation type.
     */
    private void jcbTpOperacaoItemStateChanged(ItemEvent evt) {                                               
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            comboboxNatOper(0L);
        }
    }                                              

    private void jbFecharActionPerformed(ActionEvent evt) {                                         
        dispose();
    }                                        

    /**
     * Runs the same search as the recipient fields do, reading every filter from the form when the
     * worker runs.
     */
    private void jbBuscarActionPerformed(ActionEvent evt) {                                         
        carregarTabela();
    }                                        

    /**
     * Opens the person search limited to clients; a null result leaves the form and its filters
     * unchanged.
     */
    private void jbBuscarDestinatarioActionPerformed(ActionEvent evt) {                                                     
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (clienteSelecionado != null) {
            jbRemoverDestinatario.setVisible(true);
            cliente = clienteSelecionado;
            jtfClienteCod.setText(clienteSelecionado.getId().toString());
            jtfClienteNome.setText(clienteSelecionado.getNome());
            // The typed fields are locked while a picked recipient is in use, because
            // carregarTabela then filters by its id and ignores their text.
            jtfClienteCod.setEditable(false);
            jtfClienteNome.setEditable(false);
            carregarTabela();
        }
    }                                                    

    /**
     * Undoes the recipient pick: the fields are emptied and made editable again, and a new search
     * runs without the recipient filter.
     */
    private void jbRemoverDestinatarioActionPerformed(ActionEvent evt) {                                                      
        jbRemoverDestinatario.setVisible(false);
        cliente = null;
        jtfClienteCod.setText("");
        jtfClienteNome.setText("");
        jtfClienteCod.setEditable(true);
        jtfClienteNome.setEditable(true);
        carregarTabela();
    }                                                     

    /**
     * Index 0 is the empty placeholder, which carregarTabela treats as no nature filter.
     */
    private void jbRemoverNatOperActionPerformed(ActionEvent evt) {                                                 
        jcbNatOper.setSelectedIndex(0);
    }                                                

    /**
     * Exports the rows now in the table on a SwingWorker. The XMLs go into a temporary folder per
     * company, split by year and month; the folder is zipped to the desktop and deleted, and a
     * report is made. The user may then send both files to the accounting office by email.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {                                         
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // The same progress window is updated through every step and is closed in finally
                // whatever happens.
                FrmStatusProgress progress = FrmStatusProgress.get();
                try {
                    progress.setMensagem("Criando pasta temporária, aguarde...");
                    progress.setVisible(true);
                    List<File> anexos = new ArrayList<>();
                    // The type shown in the combo, NF-e or NFC-e, names the zip and titles the
                    // email-address prompt.
                    String nomeDoc = jcbDocumento.getSelectedItem().toString();
                    // Base name shared by the zip and the report; trimToEmpty turns a null company
                    // name into an empty string.
                    String arqNome = StringUtils.trimToEmpty(FrmPrincipal.getEmpresaAtual().getNome()) + " - " + nomeDoc;
                    // The archive goes to the desktop as '<company name> - <type>.zip' and becomes
                    // the first attachment; it is listed here before the file exists.
                    File xmlsZip = new File(ErpUtil.getDesktop() + File.separator + arqNome + ".zip");
                    anexos.add(xmlsZip);
                    // The temporary folder is named after the company, under the working
                    // directory; mkdir creates only that last level.
                    File temp = new File(System.getProperty("user.dir") + File.separator + StringUtils.trimToEmpty(FrmPrincipal.getEmpresaAtual().getNome()));
                    if (!temp.exists()) {
                        temp.mkdir();
                    }
                    progress.setMensagem("Separando XML's por 'ano-mês', aguarde...");
                    // Reads the table model's rows directly, so the export covers exactly what the
                    // last search put on screen.
                    List<ExportadorXmlDoc> docs = tableModelDocs.getData();
                    int total = docs.size();
                    int i = 0;
                    for (ExportadorXmlDoc xml : docs) {
                        // The first placeholder gets the share already handled as a whole percent
                        // and the second gets the row count. With 4 rows the messages read 0/4,
                        // 25/4, 50/4 and 75/4. An empty table never enters the loop, so the
                        // division never runs with total at zero.
                        progress.setMensagem(String.format("Separando XML's por 'ano-mês' (%s/%s), aguarde...", ((i++ * 100) / total), total));
                        LocalDate dhEmi = xml.getData();
                        // The month is zero-padded, so a document issued in month 3 goes to
                        // '<year>-03' and the folders sort in calendar order.
                        File anoMesPasta = new File(temp.getPath() + File.separator + dhEmi.getYear() + "-" + String.format("%02d", dhEmi.getMonthValue()));
                        if (!anoMesPasta.exists()) {
                            anoMesPasta.mkdirs();
                        }
                        File arquivoXml = xml.getArquivoXml();
                        // A main XML missing on disk is skipped without error, and its DANFe with
                        // it; the copy keeps the file's modification date.
                        if (arquivoXml.exists()) {
                            FileUtils.copyFileToDirectory(arquivoXml, anoMesPasta, true);
                            if (jcbGerarDanfe.isSelected()) {
                                // NF-e, index 0, uses the NF-e layout and any other choice uses
                                // the NFC-e one. The PDF is written beside the XML with the same
                                // base name, so 'abc.xml' gives 'abc.pdf'.
                                JasperPrint jp = jcbDocumento.getSelectedIndex() == 0 ? JasperUtil.getNFE(xml.toDoc()) : JasperUtil.getNFCE(xml.toDoc());
                                JasperExportManager.exportReportToPdfFile(jp, anoMesPasta + File.separator + arquivoXml.getName().replace(".xml", "") + ".pdf");
                            }
                        }
                        // A cancellation event file, when the document has one on disk, goes into
                        // the same month folder, even if the main XML was missing.
                        File eventoCanceladoXml = xml.getArquivoXmlEventoCancelado();
                        if (eventoCanceladoXml != null && eventoCanceladoXml.exists()) {
                            FileUtils.copyFileToDirectory(eventoCanceladoXml, anoMesPasta, true);
                        }

                    }
                    progress.setMensagem("Criando arquivo Zip, aguarde...");
                    // Deflate at the highest level, with a fixed comment stored in the archive.
                    ZipParameters parameters = new ZipParameters();
                    parameters.setCompressionMethod(CompressionMethod.DEFLATE);
                    parameters.setCompressionLevel(CompressionLevel.MAXIMUM);
                    parameters.setFileComment("Arquivo gerado via GestorPlus - Sistema de Gestão\nwww.gestorplus.example");
                    // An archive left by an earlier export is removed first, because zip4j opens
                    // an existing file and adds entries to it.
                    if (xmlsZip.exists()) {
                        FileUtils.forceDelete(xmlsZip);
                    }
                    ZipFile zipFile = new ZipFile(xmlsZip);
                    // The whole temporary folder is added, keeping the year-month subfolders.
                    zipFile.addFolder(temp, parameters);
                    progress.setMensagem("Arquivo gerado com sucesso, aguarde...");
                    progress.setMensagem("Excluindo pasta temporária, aguarde...");
                    // The temporary folder is deleted only after the zip has been written.
                    FileUtils.deleteDirectory(temp);
                    progress.setMensagem("Gerando relatório, aguarde...");
                    // The report gets the period as text from the picker, together with the same
                    // rows and the same base name as the zip.
                    String dataInicial = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                    String dataFinal = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                    File exportaXmlRelatorio = relatorioController.getExportaXmlRelatorio(dataInicial, dataFinal, tableModelDocs.getData(), arqNome);
                    // The report is attached only when the controller returned a file that exists.
                    if (exportaXmlRelatorio != null && exportaXmlRelatorio.exists()) {
                        anexos.add(exportaXmlRelatorio);
                    }
                    // Only a SIM answer leads to an email; any other answer ends the export with
                    // the files already made.
                    ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR, "Enviar e-mail ao Escritório Contábil", "Deseja enviar o arquivo gerado ao Escritório Contábil?").get();
                    if (retorno == ENotificacao.TipoRetorno.SIM) {
                        // With no stored accounting address the user is prompted for one.
                        // Cancelling the prompt sends nothing, and the typed text is passed on as
                        // given.
                        if (StringUtils.isBlank(FrmPrincipal.getEmpresaAtual().getContabilEmail())) {
                            JLabel jLabel = new JLabel("Informe o e-mail do Escritório Contábil!     ");
                            JTextField jtfValor = new JTextField();
                            jtfValor.addAncestorListener(new RequestFocusListener());
                            Object[] ob = {jLabel, jtfValor};
                            int confirma = JOptionPane.showConfirmDialog(null, ob, nomeDoc, JOptionPane.OK_CANCEL_OPTION);
                            if (confirma == JOptionPane.OK_OPTION) {
                                enviaEmail(anexos, jtfValor.getText(), progress);
                            }
                        } else {
                            // A stored accounting address is used without prompting.
                            enviaEmail(anexos, FrmPrincipal.getEmpresaAtual().getContabilEmail(), progress);
                        }
                    }
                } catch (Exception ex) {
                    // The catch closes the progress window before showing the error dialog, so the
                    // dialog is not hidden behind it; finally closes it again on every path.
                    progress.dispose();
                    DialogException.open("Problemas ao exportar arquivos", ex).get();
                } finally {
                    progress.dispose();
                }
                return null;
            }
        };
        worker.execute();
    }                                        

    /**
     * Switches the centre card: the loading panel while a search runs, the table otherwise.
     */
    private void setCarregando(final boolean carregando) {
        CardLayout cl = (CardLayout) jPanel4.getLayout();
        if (carregando) {
            cl.show(jPanel4, "carregando");
        } else {
            cl.show(jPanel4, "tabela");
        }
    }

    /**
     * Starts a search with the current filters. With no period set it shows an alert and starts
     * nothing. Otherwise the loading card shows, the export controls hide and Buscar stays
     * disabled until every running search has finished.
     */
    public void carregarTabela() {
        if (!dpPeriodoEmissao.isDateSelected()) {
            ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Validação", "Informe o período de emissão!").get();
            return;
        }
        setCarregando(true);
        jcbGerarDanfe.setVisible(false);
        jbSalvar.setVisible(false);
        jbBuscar.setEnabled(false);
        // Counted before the worker starts, so done() of this or any earlier search sees it and
        // keeps the controls hidden until the last search ends.
        buscasEmAndamento++;
        final SwingWorker<List<ExportadorXmlDoc>, Void> worker = new SwingWorker<List<ExportadorXmlDoc>, Void>() {
            @Override
            protected List<ExportadorXmlDoc> doInBackground() throws Exception {
                // Index 0 of jcbDocumento is NF-e; any other choice searches NFC-e.
                DocUtil.TipoDoc tipoDoc = jcbDocumento.getSelectedIndex() == 0 ? DocUtil.TipoDoc.NFE : DocUtil.TipoDoc.NFCE;
                StringBuilder where = new StringBuilder();
                // The fragment is added to the controller's query, and each piece starts with AND.
                // Todas keeps situations 1 and 2, Autorizadas keeps only 1 and Canceladas only 2.
                switch (jcbSituacao.getSelectedIndex()) {
                    case 0:
                        where.append("and d.situacao IN(1,2) ");
                        break;
                    case 1:
                        where.append("and d.situacao = '1' ");
                        break;
                    case 2:
                        where.append("and d.situacao = '2' ");
                        break;
                }
                // A nature filter applies only when a nature other than the placeholder is chosen
                // and the search is for NF-e, the same condition under which the nature tab is
                // enabled.
                if (jcbNatOper.getSelectedIndex() != 0 && tipoDoc == DocUtil.TipoDoc.NFE) {
                    NatOper natOper = (NatOper) jcbNatOper.getSelectedItem();
                    where.append("and d.natOper = ").append(natOper.getId()).append(" ");
                }
                // A picked recipient overrides anything typed; without one, the typed code and
                // name filters can both apply.
                if (cliente == null) {
                    // Valores digitados entram no filtro: o código só se for numérico e o nome com aspas escapadas
                    if (StringUtils.isNotBlank(jtfClienteCod.getText()) && StringUtils.isNumeric(jtfClienteCod.getText().trim())) {
                        where.append("AND d.idCliForn = ").append(jtfClienteCod.getText().trim()).append(" ");
                    }
                    if (StringUtils.isNotBlank(jtfClienteNome.getText())) {
                        where.append("AND d.nomeCliForn LIKE '%").append(jtfClienteNome.getText().replace("'", "''")).append("%' ");
                    }
                } else if (cliente != null) {
                    where.append("AND d.idCliForn = ").append(cliente.getId()).append(" ");
                }
                // The controller gets the type, both ends of the picked period and the fragment;
                // its result becomes the worker's value, read by get() in done().
                return relatorioController.getExportaXml(tipoDoc, dpPeriodoEmissao.getSelectedDateStart(), dpPeriodoEmissao.getSelectedDateFinal(), where.toString());
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows a failure from doInBackground wrapped in an
                    // ExecutionException, which the generic catch below reports in a dialog.
                    List<ExportadorXmlDoc> listaDocs = get();
                    // Runs on the event thread. Rows are replaced, not merged, and Save and DANFe
                    // appear only when the search returned rows and no other search is running.
                    tableModelDocs.clear();
                    tableModelDocs.addAll(listaDocs);
                    calculaTotais(listaDocs);
                    if (jTable.getRowCount() != 0 && buscasEmAndamento == 1) {
                        jcbGerarDanfe.setVisible(true);
                        jbSalvar.setVisible(true);
                    }
                } catch (InterruptedException ex) {
                    // An interrupted wait leaves the table as it was and only prints a message to
                    // standard output.
                    System.out.println("Consulta interrompida pelo usuario!");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao carregar arquivos xml", ex).get();
                } finally {
                    // Runs after errors too. When the last running search ends, Buscar is
                    // re-enabled and the table card comes back.
                    if (--buscasEmAndamento == 0) {
                        jbBuscar.setEnabled(true);
                        setCarregando(false);
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Sums the value of every document and writes the count and the sum to the footer label. For
     * three documents worth 10.00, 20.50 and 5.00 the label reads '-Registros: 00003' and a total
     * of 35.50 in the currency format; an empty list gives 00000 and zero.
     */
    private void calculaTotais(List<ExportadorXmlDoc> docs) throws ParseException {
        BigDecimal vlr = docs.stream().map(ExportadorXmlDoc::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
        // %05d pads the count to five digits; counts above 99999 are printed in full.
        jlVlrTotal.setText("-Registros: " + String.format("%05d", docs.size()) + "   -Valor Total: " + FormatterUtil.currency(vlr, FormatterUtil.DFD));
    }


    /**
     * Sends the export to an accounting address. It fills the email template with the period, the
     * type and the company data, then uploads every attachment as bytes to get one download link.
     * The template goes out with a button pointing to that link. Success, failure and exceptions
     * each close the progress window and show a message box.
     */
    public void enviaEmail(List<File> anexos, String contabil_email, FrmStatusProgress progress) {
        progress.setMensagem("Enviando XMLs para " + contabil_email + ", aguarde...");

        try {
            // Preenche o modelo de e-mail (ExportaXML)
            ExportaXML modeloEmail = new ExportaXML();
            // Here the period is written as dd/MM/yyyy for the email body, while the report in the
            // export receives the picker's default text.
            modeloEmail.setDataInicial(dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty("dd/MM/yyyy"));
            modeloEmail.setDataFinal(dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty("dd/MM/yyyy"));
            modeloEmail.setTipoDoc(jcbDocumento.getSelectedItem().toString());
            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            modeloEmail.setEmpresaNome(empresa.getNome());
            modeloEmail.setEmpresaFantasia(empresa.getFantasia());
            modeloEmail.setEmpresaFone(empresa.getTelefone1());
            modeloEmail.setEmpresaCnpj(empresa.getCpfCnpj());
            // The address parts are joined as '<street>, <number> - <district> / <city>'; string
            // concatenation writes a null part as the text null.
            modeloEmail.setEmpresaEndereco(empresa.getEndereco() + ", " + empresa.getNumero() + " - " + empresa.getBairro() + " / " + empresa.getNomeCidade());

            // Cria link de download via ShortLink
            List<ShortLinkArquivoProcessarDTO> arquivos = new ArrayList<>();
            // Each file is read fully into memory. An unreadable file is wrapped in a
            // RuntimeException, which the outer catch reports like any other error.
            try {
                for (File anexo : anexos) {
                    arquivos.add(ShortLinkArquivoProcessarDTO.builder()
                            .nomeArquivo(anexo.getName())
                            .arquivo(FileUtils.readFileToByteArray(anexo))
                            .build());
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // One call uploads all the files together and returns a single link, which the email
            // button points to.
            String link = crmService.shortLinkProcessar(ShortLinkDTO.builder().arquivos(arquivos).build());

            // Adiciona botão de download
            List<ButtonDTO> botoes = new ArrayList<>();
            botoes.add(new ButtonDTO("Baixar Arquivos", link));

            // Envia e-mail
            String assunto = empresa.getNome() + " - XMLs " + jcbDocumento.getSelectedItem().toString();
            String mensagemHtml = modeloEmail.getHTML();
            // The company name goes first and the accounting address is the recipient; the boolean
            // result chooses the message shown below.
            boolean emailSendingRes = emailApiService.enviarEmail(
                empresa.getNome(),
                contabil_email,
                assunto,
                mensagemHtml,
                botoes
            );

            // The progress window is closed before the message box so the box is not left behind
            // it.
            progress.dispose();
            if (emailSendingRes) {
                JOptionPane.showMessageDialog(null, "E-mail para " + contabil_email + " enviado com sucesso!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                log.info("XMLs enviados com sucesso para: {}", contabil_email);
            } else {
                JOptionPane.showMessageDialog(null, "Não foi possível enviar E-mail!", "Erro", JOptionPane.ERROR_MESSAGE);
                log.error("Falha ao enviar XMLs para: {}", contabil_email);
            }
        } catch (Exception e) {
            // Any exception, including a failed upload, is logged with its stack trace and its
            // message is shown to the user.
            progress.dispose();
            log.error("Erro ao enviar email com XMLs: {}", e.getMessage(), e);
            JOptionPane.showMessageDialog(null, "Erro técnico no envio do e-mail: " + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Runs on every path and closes whatever progress window FrmStatusProgress.get()
            // returns.
            FrmStatusProgress.get().dispose();
        }
    }

    // Variables declaration - do not modify
    private javax.swing.JPopupMenu popMenu;
    private javax.swing.JMenuItem jmiVerificarSeq;
    private DatePicker dpPeriodoEmissao;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTabbedPane jTabbedPane;
    /**
     * Static, so it refers to the table of the most recently built form; each initComponents call
     * reassigns it.
     */
    public static javax.swing.JTable jTable;
    private info.valnodor.erp.components.button.ButtonPesquisar jbBuscar;
    private info.valnodor.erp.components.button.ButtonPesquisar jbBuscarDestinatario;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonRemover jbRemoverDestinatario;
    private info.valnodor.erp.components.button.ButtonRemover jbRemoverNatOper;
    private info.valnodor.erp.components.button.ButtonSalvar jbSalvar;
    private javax.swing.JComboBox<String> jcbDocumento;
    private javax.swing.JCheckBox jcbGerarDanfe;
    /**
     * Static like jTable and jcbTpOperacao, so comboboxNatOper fills the combo of the most
     * recently built form.
     */
    private static javax.swing.JComboBox<NatOper> jcbNatOper;
    private javax.swing.JComboBox<String> jcbSituacao;
    private static javax.swing.JComboBox<String> jcbTpOperacao;
    private javax.swing.JFormattedTextField jftfPeriodoEmissao;
    private javax.swing.JLabel jlVlrTotal;
    private javax.swing.JTextField jtfClienteCod;
    private javax.swing.JTextField jtfClienteNome;
    private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
    // End of variables declaration                   

}
