/*
 * Collects the payments for an NFC-e sale in a modal, undecorated dialog, then hands the sale on
 * to be recorded and sent. The user picks a payment form and an amount: "Caixa" and "Não Controla"
 * forms add one row at once, while "Financeiro" forms switch a CardLayout to an instalment card
 * whose confirmation splits the amount into dated rows. The Recebido, Restante and Troco labels
 * hold the running totals, and every handler reads them back as text and rewrites them. Sending is
 * allowed only once Restante is not positive; geraXmlNFCe then rebuilds the Doc's payment,
 * receivable and cash lists from the table and runs FrmCadNFCeVenda.gravarEnviarNFCe on a
 * SwingWorker. A single open dialog is kept in a static field and cleared when its window closes.
 */
package info.valnodor.erp.view.venda.nfce;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCadNFCeFatura extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFCeFatura");
    /**
     * The one open dialog. get builds it and formWindowClosed resets it to null, so the next get
     * builds a fresh dialog for a new Doc.
     */
    private static FrmCadNFCeFatura instancia;
    private final DocController docController = new DocController();
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    /**
     * The sale being paid. Before the send starts, geraXmlNFCe rewrites its situation, payment
     * condition, change and consumer CPF/CNPJ, along with its payment, receivable and cash lists.
     */
    private Doc doc;
    /**
     * The latest send worker, kept so jbFinalizarActionPerformed can refuse a new send while this
     * one runs. It stays null until the first send.
     */
    private SwingWorker<Boolean, Void> workerEnviar;

    /**
     * Returns the open dialog, or null when none is open or the last one has closed.
     */
    public static FrmCadNFCeFatura getInstancia() {
        return instancia;
    }

    /**
     * Shows the dialog for doc and builds it only when none is open. While a dialog exists, the
     * doc argument is ignored and that dialog, with its own Doc and table, is shown again. The
     * dialog is modal, so setVisible returns only after it is hidden or disposed.
     */
    public static void get(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCadNFCeFatura(FrmPrincipal.getInstancia(), true, doc);
        }
        instancia.setVisible(true);
    }

    /**
     * Builds the widgets first because every later step reads them. formatoData needs the table's
     * date column, comboxFormaPag preselects the default form named in the Doc's parameters, and
     * Restante starts at the Doc's total, which formWindowOpened then copies into the amount
     * field.
     */
    public FrmCadNFCeFatura(java.awt.Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        initComponents();
        this.doc = doc;
        formatoData();
        comboxFormaPag(doc.getParams().getNFCeNomeFormaPag());
        // The decorator completes typed text against the combo's items.
        AutoCompleteDecorator.decorate(jcbFormaPag);
        // The shortcuts sit on the editor component because keystrokes typed into the combo's text
        // land there. F12 sends, Escape cancels and Enter moves to the amount field.
        jcbFormaPag.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
            }

            @Override
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_F12) {
                    jbFinalizar.doClick();
                }
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    jbCancelar.doClick();
                }
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    jtfVlrParcela.requestFocus();
                }
            }
        });

        // The table's parent is the scroll pane's viewport (set by setViewportView in
        // initComponents), so this paints the empty space below the last row white.
        jtCobranca.getParent().setBackground(Color.WHITE);
        // Restante starts at the Doc's whole total, while Recebido and Troco keep their initial R$
        // 0,00.
        jlVlrRestante.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
        // Starts on the payment-form card; the instalment card is shown only for Financeiro forms.
        CardLayout cl = (CardLayout) (jpPagamento.getLayout());
        cl.show(jpPagamento, "formaPag");
        // The Validar checkbox mirrors a stored boolean property, falling back to false when it is
        // absent. jcbValidarXMLActionPerformed writes it back on each toggle.
        jcbValidarXML.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.nfce.valida.xml", false));
    }

    /**
     * Builds and lays out the widgets and wires each listener to a handler method below. It must
     * run before any code that touches a widget field.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jpPrincipal = new javax.swing.JPanel();
        jpCabecalho = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jcbValidarXML = new javax.swing.JCheckBox();
        jPanel1 = new javax.swing.JPanel();
        jpPagamento = new javax.swing.JPanel();
        jpFormaPag = new javax.swing.JPanel();
        jtfVlrParcela = new javax.swing.JTextField();
        jLabel45 = new javax.swing.JLabel();
        jLabel46 = new javax.swing.JLabel();
        jbCalcular_Caixa = new javax.swing.JButton();
        jcbFormaPag = new javax.swing.JComboBox<FormaPagamento>();
        jpNParcela = new javax.swing.JPanel();
        jtfNParcela = new javax.swing.JTextField();
        jLabel52 = new javax.swing.JLabel();
        jLabel55 = new javax.swing.JLabel();
        jbCalcular_Financeiro = new javax.swing.JButton();
        jdcVencimento = new info.valnodor.erp.components.EDatePicker();
        jScrollPane9 = new javax.swing.JScrollPane();
        jtCobranca = new javax.swing.JTable();
        // The field ends up holding this subclass. Its changeSelection starts editing the newly
        // selected cell and selects the editor's text, so typing overwrites a date at once.
        // editCellAt returns false for non-editable columns, so only the Data column enters the
        // branch.
        jtCobranca = new javax.swing.JTable(){
            @Override
            public void  changeSelection(final int row, final int column, final boolean toggle, final boolean extend){
                super.changeSelection(row, column, toggle, extend);

                if (editCellAt(row, column)){
                    Component editor = getEditorComponent();
                    editor.requestFocusInWindow();
                    if (editor instanceof JTextComponent)
                    {
                      ((JTextComponent)editor).selectAll();
                    }
                }
            }

        };
        ePanelRound1 = new info.valnodor.erp.components.EPanelRound();
        jlRecebido = new javax.swing.JLabel();
        jlVlrRecebido = new javax.swing.JLabel();
        jlRestante1 = new javax.swing.JLabel();
        jlVlrRestante = new javax.swing.JLabel();
        jlTroco1 = new javax.swing.JLabel();
        jlVlrTroco = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jbFinalizar = new javax.swing.JButton();
        jbCancelar = new javax.swing.JButton();

        // Disposing on close fires windowClosed, which clears the static instance. Being
        // undecorated, the dialog has no title bar and is closed through its buttons or keys.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(612, 433));
        setModal(true);
        setUndecorated(true);
        setResizable(false);
        // windowOpened prefills the amount field; windowClosed refocuses the product search and
        // clears the instance.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });

        jpPrincipal.setBackground(new java.awt.Color(220, 224, 224));
        jpPrincipal.setBorder(javax.swing.BorderFactory.createCompoundBorder(
            new javax.swing.border.LineBorder(new java.awt.Color(196, 196, 196), 1, true),
            javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6)
        ));
        jpPrincipal.setLayout(new java.awt.BorderLayout());

        jpCabecalho.setBackground(new java.awt.Color(71, 71, 135));
        jpCabecalho.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 0, 10));
        jpCabecalho.setPreferredSize(new java.awt.Dimension(189, 40));
        jpCabecalho.setLayout(new java.awt.BorderLayout());

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel1.setText("NFC-e Fatura");
        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setFont(new java.awt.Font("Segoe UI Semibold", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jpCabecalho.add(jLabel1, java.awt.BorderLayout.CENTER);

        jcbValidarXML.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
        jcbValidarXML.setForeground(new java.awt.Color(255, 255, 255));
        jcbValidarXML.setText("Validar");
        jcbValidarXML.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbValidarXML.setFocusPainted(false);
        jcbValidarXML.setFocusable(false);
        jcbValidarXML.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbValidarXMLActionPerformed(evt);
            }
        });
        jpCabecalho.add(jcbValidarXML, java.awt.BorderLayout.EAST);

        jpPrincipal.add(jpCabecalho, java.awt.BorderLayout.NORTH);

        jPanel1.setBackground(new java.awt.Color(250, 252, 252));
        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setMaximumSize(null);

        jpPagamento.setPreferredSize(new java.awt.Dimension(110, 26));
        jpPagamento.setOpaque(false);
        // Two cards share this slot: "formaPag" for choosing a form and amount, and "parcela" for
        // the instalment count and first due date. The names given to add must match the strings
        // passed to CardLayout.show elsewhere.
        jpPagamento.setLayout(new java.awt.CardLayout());

        jpFormaPag.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jpFormaPag.setOpaque(false);

        jtfVlrParcela.setFont(new java.awt.Font("Segoe UI Symbol", 1, 14)); // NOI18N
        jtfVlrParcela.setMinimumSize(new java.awt.Dimension(6, 25));
        jtfVlrParcela.setPreferredSize(new java.awt.Dimension(120, 30));
        jtfVlrParcela.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfVlrParcelaFocusGained(evt);
            }
        });
        jtfVlrParcela.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfVlrParcelaKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfVlrParcelaKeyTyped(evt);
            }
        });

        jLabel45.setText("Forma de Pagamento:");
        jLabel45.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel45.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel45.setForeground(new java.awt.Color(111, 116, 121));

        jLabel46.setText("Valor:");
        jLabel46.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel46.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel46.setForeground(new java.awt.Color(111, 116, 121));

        jbCalcular_Caixa.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_ok_20px.png"))); // NOI18N
        jbCalcular_Caixa.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbCalcular_Caixa.setFocusable(false);
        jbCalcular_Caixa.setPreferredSize(new java.awt.Dimension(40, 30));
        jbCalcular_Caixa.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCalcular_CaixaActionPerformed(evt);
            }
        });

        jcbFormaPag.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jcbFormaPag.setMinimumSize(new java.awt.Dimension(33, 25));
        jcbFormaPag.setPreferredSize(new java.awt.Dimension(250, 30));
        jcbFormaPag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbFormaPagActionPerformed(evt);
            }
        });
        jcbFormaPag.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jcbFormaPagKeyPressed(evt);
            }
        });

        javax.swing.GroupLayout jpFormaPagLayout = new javax.swing.GroupLayout(jpFormaPag);
        jpFormaPag.setLayout(jpFormaPagLayout);
        jpFormaPagLayout.setHorizontalGroup(
            jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFormaPagLayout.createSequentialGroup()
                .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel45)
                    .addComponent(jcbFormaPag, -2, -1, -2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel46)
                    .addGroup(jpFormaPagLayout.createSequentialGroup()
                        .addComponent(jtfVlrParcela, -2, -1, -2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jbCalcular_Caixa, -2, -1, -2)))
                .addContainerGap(134, Short.MAX_VALUE))
        );
        jpFormaPagLayout.setVerticalGroup(
            jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFormaPagLayout.createSequentialGroup()
                .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel45, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel46, javax.swing.GroupLayout.PREFERRED_SIZE, 21, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfVlrParcela, -2, -1, -2)
                        .addComponent(jcbFormaPag, -2, -1, -2))
                    .addComponent(jbCalcular_Caixa, -2, -1, -2))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        jpPagamento.add(jpFormaPag, "formaPag");

        jpNParcela.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jpNParcela.setPreferredSize(new java.awt.Dimension(110, 26));
        jpNParcela.setOpaque(false);

        jtfNParcela.setFont(new java.awt.Font("Segoe UI Symbol", 1, 14)); // NOI18N
        jtfNParcela.setPreferredSize(new java.awt.Dimension(250, 30));
        jtfNParcela.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfNParcelaFocusGained(evt);
            }
        });
        jtfNParcela.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfNParcelaKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfNParcelaKeyTyped(evt);
            }
        });

        jLabel52.setText("N° de Parcelas:");
        jLabel52.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel52.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel52.setForeground(new java.awt.Color(111, 116, 121));

        jLabel55.setText("Data 1° Pagamento:");
        jLabel55.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel55.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel55.setForeground(new java.awt.Color(111, 116, 121));

        jbCalcular_Financeiro.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_ok_20px.png"))); // NOI18N
        jbCalcular_Financeiro.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbCalcular_Financeiro.setFocusable(false);
        jbCalcular_Financeiro.setMaximumSize(null);
        jbCalcular_Financeiro.setMinimumSize(null);
        jbCalcular_Financeiro.setPreferredSize(new java.awt.Dimension(40, 30));
        jbCalcular_Financeiro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCalcular_FinanceiroActionPerformed(evt);
            }
        });

        jdcVencimento.setPreferredSize(new java.awt.Dimension(120, 30));

        javax.swing.GroupLayout jpNParcelaLayout = new javax.swing.GroupLayout(jpNParcela);
        jpNParcela.setLayout(jpNParcelaLayout);
        jpNParcelaLayout.setHorizontalGroup(
            jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpNParcelaLayout.createSequentialGroup()
                .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel52)
                    .addComponent(jtfNParcela, -2, -1, -2))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpNParcelaLayout.createSequentialGroup()
                        .addComponent(jdcVencimento, -2, -1, -2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jbCalcular_Financeiro, -2, -1, -2))
                    .addComponent(jLabel55))
                .addGap(0, 134, Short.MAX_VALUE))
        );
        jpNParcelaLayout.setVerticalGroup(
            jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpNParcelaLayout.createSequentialGroup()
                .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel52, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel55, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jbCalcular_Financeiro, javax.swing.GroupLayout.Alignment.TRAILING, -2, -1, -2)
                        .addComponent(jtfNParcela, -2, -1, -2))
                    .addComponent(jdcVencimento, -2, -1, -2))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        jpPagamento.add(jpNParcela, "parcela");

        // Columns are 0 form id, 1 the FormaPagamento object itself (read back by geraXmlNFCe), 2
        // launch type, 3 value as formatted currency text, 4 date as dd/MM/yyyy text and 5 tpPag.
        // Rows keep no typed numbers, so every total is recomputed by parsing column 3.
        jtCobranca.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Cod", "Descrição", "Tipo", "Valor", "Data", "tpPag"
            }
        ) {
            // Only the Data column (index 4) can be edited; its editor is the masked field from
            // formatoData.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, true, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jtCobranca.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        jtCobranca.setGridColor(new java.awt.Color(204, 204, 204));
        jtCobranca.setSelectionBackground(new java.awt.Color(240, 240, 240));
        jtCobranca.setSelectionForeground(new java.awt.Color(102, 102, 102));
        jtCobranca.getTableHeader().setReorderingAllowed(false);
        jtCobranca.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jtCobrancaFocusLost(evt);
            }
        });
        jtCobranca.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtCobrancaKeyPressed(evt);
            }
        });
        jScrollPane9.setViewportView(jtCobranca);
        // Fixed widths keep the narrow columns narrow. Column 5 gets zero width, so it stays in
        // the model without being seen.
        if (jtCobranca.getColumnModel().getColumnCount() > 0) {
            jtCobranca.getColumnModel().getColumn(0).setMinWidth(30);
            jtCobranca.getColumnModel().getColumn(0).setPreferredWidth(30);
            jtCobranca.getColumnModel().getColumn(0).setMaxWidth(30);
            jtCobranca.getColumnModel().getColumn(2).setMinWidth(75);
            jtCobranca.getColumnModel().getColumn(2).setPreferredWidth(75);
            jtCobranca.getColumnModel().getColumn(2).setMaxWidth(75);
            jtCobranca.getColumnModel().getColumn(3).setMinWidth(100);
            jtCobranca.getColumnModel().getColumn(3).setPreferredWidth(100);
            jtCobranca.getColumnModel().getColumn(3).setMaxWidth(100);
            jtCobranca.getColumnModel().getColumn(4).setMinWidth(80);
            jtCobranca.getColumnModel().getColumn(4).setPreferredWidth(80);
            jtCobranca.getColumnModel().getColumn(4).setMaxWidth(80);
            jtCobranca.getColumnModel().getColumn(5).setMinWidth(0);
            jtCobranca.getColumnModel().getColumn(5).setPreferredWidth(0);
            jtCobranca.getColumnModel().getColumn(5).setMaxWidth(0);
        }

        ePanelRound1.setBackground(new java.awt.Color(255, 255, 255));
        ePanelRound1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        ePanelRound1.setBorderLineArc(12);
        ePanelRound1.setBorderLineColor(new java.awt.Color(196, 196, 196));
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);

        jlRecebido.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlRecebido.setText("Recebido:");
        jlRecebido.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N

        jlVlrRecebido.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlVlrRecebido.setText("R$ 0,00");
        jlVlrRecebido.setFont(new java.awt.Font("Segoe UI Historic", 0, 18)); // NOI18N
        jlVlrRecebido.setForeground(new java.awt.Color(105, 143, 221));

        jlRestante1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlRestante1.setText("Restante:");
        jlRestante1.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N

        jlVlrRestante.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlVlrRestante.setText("R$ 0,00");
        jlVlrRestante.setFont(new java.awt.Font("Segoe UI Historic", 0, 18)); // NOI18N

        jlTroco1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlTroco1.setText("Troco:");
        jlTroco1.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N

        jlVlrTroco.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlVlrTroco.setText("R$ 0,00");
        jlVlrTroco.setFont(new java.awt.Font("Segoe UI Historic", 0, 18)); // NOI18N
        jlVlrTroco.setForeground(new java.awt.Color(204, 0, 0));

        javax.swing.GroupLayout ePanelRound1Layout = new javax.swing.GroupLayout(ePanelRound1);
        ePanelRound1.setLayout(ePanelRound1Layout);
        ePanelRound1Layout.setHorizontalGroup(
            ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ePanelRound1Layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(ePanelRound1Layout.createSequentialGroup()
                        .addComponent(jlRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 92, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 74, Short.MAX_VALUE))
                    .addComponent(jlVlrRecebido, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jlRestante1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlVlrRestante, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(60, 60, 60)
                .addGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jlVlrTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 153, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlTroco1))
            )
        );
        ePanelRound1Layout.setVerticalGroup(
            ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(ePanelRound1Layout.createSequentialGroup()
                .addGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jlRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlRestante1, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlTroco1, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ePanelRound1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(ePanelRound1Layout.createSequentialGroup()
                        .addComponent(jlVlrTroco, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addComponent(jlVlrRestante, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlVlrRecebido))
            )
        );

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 578, Short.MAX_VALUE)
            .addComponent(jpPagamento, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(ePanelRound1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(ePanelRound1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpPagamento, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE))
        );

        jpPrincipal.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel2.setMaximumSize(null);
        jPanel2.setPreferredSize(new java.awt.Dimension(610, 70));
        jPanel2.setLayout(new java.awt.GridLayout(1, 2, 12, 12));

        jbFinalizar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_ok_20px.png"))); // NOI18N
        jbFinalizar.setText("Enviar (F12)");
        jbFinalizar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbFinalizar.setFocusable(false);
        jbFinalizar.setPreferredSize(new java.awt.Dimension(230, 40));
        jbFinalizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbFinalizar);

        jbCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbCancelar.setFocusable(false);
        jbCancelar.setPreferredSize(new java.awt.Dimension(230, 40));
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelar);

        jpPrincipal.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog to its layout's preferred size, and a null argument to
        // setLocationRelativeTo centres it on screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Sends only when Restante is zero or less. An overpayment leaves Restante at zero because the
     * excess moves to Troco.
     */
    private void jbFinalizarActionPerformed(java.awt.event.ActionEvent evt) {
        // A send still running blocks a second one, as FrmCadNFCeVenda.finalizarNFCe does.
        if (workerEnviar != null && !workerEnviar.isDone()) {
            return;
        }
        // compareTo returns 1 only when the remaining amount is above zero. For example, R$ 0,01
        // left blocks the send and shows a notice.
        BigDecimal valor = FormatterUtil.currency(jlVlrRestante.getText());
        if (valor.compareTo(BigDecimal.ZERO) == 1) {
            JOptionPane.showMessageDialog(this.rootPane, "Pagamento pendente... Verifique!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            geraXmlNFCe();
        }
    }

    /**
     * Disposing fires windowClosed, which returns focus to the product search and clears the
     * instance.
     */
    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    /**
     * This JTable client property makes the table stop a cell edit when focus leaves, so a typed
     * date is not left in an open editor. Once set, it stays in force for later focus losses.
     */
    private void jtCobrancaFocusLost(java.awt.event.FocusEvent evt) {
        jtCobranca.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    /**
     * Delete removes the selected payment row and recomputes the totals. Escape matches both
     * checks below: the first moves focus to the combo and the second disposes the dialog, so
     * Escape here closes it.
     */
    private void jtCobrancaKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            excluirTitulo();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            jcbFormaPag.requestFocus();
        }
        // F12
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbFinalizar.doClick();
        }
        // esc
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Selecting all lets a typed count replace the prefilled 1.
     */
    private void jtfNParcelaFocusGained(java.awt.event.FocusEvent evt) {
        jtfNParcela.selectAll();
    }

    private void jtfNParcelaKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // Enter confirms through the button, so keyboard and mouse run the same instalment
            // code.
            jbCalcular_Financeiro.doClick();
        }
        // Escape abandons the instalment entry: it returns to the form card, moves focus to the
        // combo and clears the count.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            CardLayout cl = (CardLayout) (jpPagamento.getLayout());
            cl.show(jpPagamento, "formaPag");
            jcbFormaPag.requestFocus();
            jtfNParcela.setText("");
        }
    }

    /**
     * Consumes any typed character that is not a digit, so the count holds digits only. Enter and
     * Escape are handled in keyPressed and are not affected.
     */
    private void jtfNParcelaKeyTyped(java.awt.event.KeyEvent evt) {
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Adds the instalment rows for the selected Financeiro form. The amount in jtfVlrParcela is
     * split over the count in jtfNParcela, and each row is dated from the first due date in the
     * picker. The labels are updated before the rows are added.
     */
    private void jbCalcular_FinanceiroActionPerformed(java.awt.event.ActionEvent evt) {
        if (validaVlrPagamento() == false) {
            return;
        }
        BigDecimal valorResta = FormatterUtil.currency(jlVlrRestante.getText());
        BigDecimal entradaParcela = FormatterUtil.currency(jtfVlrParcela.getText());
        BigDecimal vlrRec = FormatterUtil.currency(jlVlrRecebido.getText());
        // An empty count reads as zero and returns here, before any label is changed.
        int parcela = jtfNParcela.getText().isEmpty() ? 0 : Integer.parseInt(jtfNParcela.getText());
        if (parcela == 0) {
            return;
        }
        // On overpayment the excess becomes Troco and only the remaining amount is split, while
        // Recebido still shows what was handed over. With R$ 50,00 remaining, R$ 20,00 already
        // received and R$ 70,00 entered, Troco is 20,00, the split amount 50,00, Recebido 90,00
        // and Restante 0,00.
        if (entradaParcela.compareTo(valorResta) == 1) {
            BigDecimal troco = entradaParcela.subtract(valorResta);
            jlVlrTroco.setText(FormatterUtil.currency(troco));
            entradaParcela = valorResta;
            jlVlrRecebido.setText(FormatterUtil.currency(entradaParcela.add(vlrRec).add(troco)));
            jlVlrRestante.setText(FormatterUtil.currency(valorResta.subtract(entradaParcela)));
        } else {
            jlVlrRecebido.setText(FormatterUtil.currency(entradaParcela.add(vlrRec)));
            jlVlrRestante.setText(FormatterUtil.currency(valorResta.subtract(entradaParcela)));
        }

        FormaPagamento formaPgto = (FormaPagamento) jcbFormaPag.getSelectedItem();

        BigDecimal valorTotal = entradaParcela; // NOSSA FATURA
        BigDecimal qtdeParcelas = new BigDecimal(parcela); // NUMERO DE PARCELAS INFORMADO

        // valor parcela
        BigDecimal valorParcela = valorTotal.divide(qtdeParcelas, 2, RoundingMode.DOWN);
        // The line above rounds each instalment down to cents. This line and the next give the
        // last instalment the remainder, so the rows add up to the total. R$ 100,00 in 3 gives
        // 33,33 and 33,33, then 100,00 minus 66,66, which is 33,34.
        BigDecimal valorParcial = valorParcela.multiply(qtdeParcelas.subtract(BigDecimal.ONE));
        BigDecimal ultimaParcela = valorTotal.subtract(valorParcial);

        // A non-zero diaVencimento moves only this first date to that day of its month. Later
        // dates step from it, monthly or by the interval.
        LocalDate dataVencimento = jdcVencimento.getDate();
        if (formaPgto.getDiaVencimento() != 0) {
            dataVencimento = DataUtil.setDiaMes(jdcVencimento.getDate(), formaPgto.getDiaVencimento());
        }
        LocalDate dataParcelaVencimento = dataVencimento;
        DefaultTableModel tabela = (DefaultTableModel) jtCobranca.getModel();
        // An interval of zero means monthly instalments. Otherwise each due date is the previous
        // one plus the interval in days.
        if (formaPgto.getIntervalo() == 0) {
            for (int i = 1; i <= parcela; i++) {
                if (formaPgto.isForcaDiaUtil()) {
                    dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                }
                // The last row carries ultimaParcela with the remainder; the others carry the
                // rounded-down share. Each row gives five values, so DefaultTableModel fills the
                // sixth column, tpPag, with null.
                if (i == parcela) {
                    tabela.addRow(new Object[]{
                        formaPgto.getId(),
                        formaPgto,
                        "Financeiro",
                        FormatterUtil.currency(ultimaParcela),
                        DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
                    });
                    jcbFormaPag.requestFocus();
                } else {
                    tabela.addRow(new Object[]{
                        formaPgto.getId(),
                        formaPgto,
                        "Financeiro",
                        FormatterUtil.currency(valorParcela),
                        DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
                    });
                    jcbFormaPag.requestFocus();
                }
                // The next date is stepped from dataVencimento, which never gets the working-day
                // shift, so one shift does not carry into later parcels. plusMonths clamps to the
                // month's last day, but each parcel counts from dataVencimento itself. A start on
                // the 31st of January gives the 28th (or 29th) of February, then the 31st of March.
                dataParcelaVencimento = dataVencimento.plusMonths(i);
            }
        } else {
            // Here dataVencimento itself advances by the interval each turn, so with a 30-day
            // interval and three instalments the dates fall 0, 30 and 60 days after the first one.
            // A working-day shift on one date does not carry into the next.
            for (int i = 1; i <= parcela; i++) {
                if (formaPgto.isForcaDiaUtil()) {
                    dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                }
                if (i == parcela) {
                    tabela.addRow(new Object[]{
                        formaPgto.getId(),
                        formaPgto,
                        "Financeiro",
                        FormatterUtil.currency(ultimaParcela),
                        DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
                    });
                    jcbFormaPag.requestFocus();
                } else {
                    tabela.addRow(new Object[]{
                        formaPgto.getId(),
                        formaPgto,
                        "Financeiro",
                        FormatterUtil.currency(valorParcela),
                        DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
                    });
                    jcbFormaPag.requestFocus();
                }
                dataParcelaVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
                dataVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
            }
        }

        // Selecting the last row scrolls to it; column 0 is not editable, so the changeSelection
        // override opens no editor. The inputs are then reset for the next payment and the form
        // card is shown again.
        jtCobranca.changeSelection(jtCobranca.getRowCount() - 1, 0, false, false);
        jcbFormaPag.setSelectedIndex(0);
        jtfVlrParcela.setText("");
        jtfNParcela.setText("");
        CardLayout cl = (CardLayout) (jpPagamento.getLayout());
        cl.show(jpPagamento, "formaPag");
        jcbFormaPag.requestFocus();
    }

    private void jcbFormaPagActionPerformed(java.awt.event.ActionEvent evt) {
    }

    /**
     * Handles the same shortcuts as the combo's editor, for keys that reach the combo itself.
     * Enter moves to the amount field, F12 sends and Escape closes the dialog.
     */
    private void jcbFormaPagKeyPressed(java.awt.event.KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jtfVlrParcela.requestFocus();
        }
        // F12
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Saves the checkbox state as "true" or "false" under the key read in the constructor, so the
     * choice carries over to the next dialog.
     */
    private void jcbValidarXMLActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.nfce.valida.xml", String.valueOf(jcbValidarXML.isSelected()));
    }

    /**
     * Prefills the amount with the whole remaining total when it is positive. The parse expects
     * text such as "R$ 1.234,56", which becomes 1234.56. Text in any other shape makes parseDouble
     * throw NumberFormatException.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {
        if (Double.parseDouble(jlVlrRestante.getText().replace("R$ ", "")
                .replace(".", "")
                .replace(",", ".")) > 0.0) {
            jtfVlrParcela.setText(jlVlrRestante.getText().replace("R$ ", ""));
        }
    }

    /**
     * Acts on the selected form's launch type. "Caixa" and "Não Controla" record the amount at
     * once as a single row dated today. "Financeiro" only opens the instalment card and proposes a
     * first due date; its rows and label updates wait for jbCalcular_FinanceiroActionPerformed.
     * Any other type does nothing.
     */
    private void jbCalcular_CaixaActionPerformed(ActionEvent evt) {
        if (validaVlrPagamento() == false) {
            return;
        }
        FormaPagamento formaPgto = (FormaPagamento) jcbFormaPag.getSelectedItem();
        // The non-short-circuit | evaluates both equals calls, but the result matches ||.
        if (formaPgto.getTpLanc().equals("Caixa") | formaPgto.getTpLanc().equals("Não Controla")) {
            BigDecimal valorResta = FormatterUtil.currency(jlVlrRestante.getText());
            BigDecimal entradaParcela = FormatterUtil.currency(jtfVlrParcela.getText());
            BigDecimal vlrRec = FormatterUtil.currency(jlVlrRecebido.getText());
            // Applies the same overpayment rule as the instalment handler. The excess goes to
            // Troco, the row is capped at the remaining amount and Recebido includes the change.
            if (entradaParcela.compareTo(valorResta) == 1) {
                BigDecimal troco = entradaParcela.subtract(valorResta);
                jlVlrTroco.setText(FormatterUtil.currency(troco));
                entradaParcela = valorResta;
                jlVlrRecebido.setText(FormatterUtil.currency(entradaParcela.add(vlrRec).add(troco)));
                jlVlrRestante.setText(FormatterUtil.currency(valorResta.subtract(entradaParcela)));
            } else {
                jlVlrRecebido.setText(FormatterUtil.currency(entradaParcela.add(vlrRec)));
                jlVlrRestante.setText(FormatterUtil.currency(valorResta.subtract(entradaParcela)));
            }

            DefaultTableModel tabela = (DefaultTableModel) jtCobranca.getModel();
            tabela.addRow(new Object[]{
                formaPgto.getId(),
                formaPgto,
                formaPgto.getTpLanc(),
                FormatterUtil.currency(entradaParcela),
                DataUtil.asDate(LocalDate.now(), "dd/MM/yyyy")
            });
            jcbFormaPag.requestFocus();
            jtCobranca.changeSelection(jtCobranca.getRowCount() - 1, 0, false, false);
            // The combo returns to its first item and the amount is cleared. The next focus gain
            // of the amount field refills it with what is still owed.
            jcbFormaPag.setSelectedIndex(0);
            jcbFormaPag.requestFocus();
            jtfVlrParcela.setText("");
        } else if (formaPgto.getTpLanc().equals("Financeiro")) {
            CardLayout cl = (CardLayout) (jpPagamento.getLayout());
            cl.show(jpPagamento, "parcela");
            // The count defaults to one instalment.
            jtfNParcela.setText("1");
            jtfNParcela.requestFocus();
            // Monthly forms propose today plus one month, moved to diaVencimento when it is
            // non-zero and then to a working day when the form forces one. Interval forms propose
            // today plus the interval. The user can still change the date before confirming.
            if (formaPgto.getIntervalo() == 0) {
                LocalDate dataAtual = LocalDate.now();
                dataAtual = dataAtual.plusMonths(1);
                if (formaPgto.getDiaVencimento() != 0) {
                    dataAtual = DataUtil.setDiaMes(dataAtual, formaPgto.getDiaVencimento());
                }
                if (formaPgto.isForcaDiaUtil()) {
                    dataAtual = DataUtil.isDiaUtil(dataAtual);
                }
                jdcVencimento.setDate(dataAtual);
            } else {
                LocalDate dataAtual = LocalDate.now();
                dataAtual = dataAtual.plusDays(formaPgto.getIntervalo());
                if (formaPgto.isForcaDiaUtil()) {
                    dataAtual = DataUtil.isDiaUtil(dataAtual);
                }
                jdcVencimento.setDate(dataAtual);
            }
        }
    }

    /**
     * Only digits and a comma can be typed, never a dot. validaVlrPagamento's removal of dots
     * therefore matters only for text set by code rather than typed.
     */
    private void jtfVlrParcelaKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }

    /**
     * Enter confirms through jbCalcular_Caixa, which either records the amount or opens the
     * instalment card. Escape matches both checks below, clearing the amount and moving focus to
     * the combo.
     */
    private void jtfVlrParcelaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jbCalcular_Caixa.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            jtfVlrParcela.setText("");
            jcbFormaPag.requestFocus();
        }
        // F12
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            jcbFormaPag.requestFocus();
        }
    }

    /**
     * Each time the field gains focus with something left to pay, it is refilled with the current
     * remaining amount, replacing any partial entry. The text is then selected so typing
     * overwrites it.
     */
    private void jtfVlrParcelaFocusGained(FocusEvent evt) {
        BigDecimal vlrRestante = FormatterUtil.currency(jlVlrRestante.getText());
        if (vlrRestante.compareTo(BigDecimal.ZERO) == 1) {
            jtfVlrParcela.setText(FormatterUtil.currency(vlrRestante));
        }
        // JFormattedTextField is tested first because it is a subclass of JTextField. Its
        // selection is deferred with invokeLater because the formatted field can rewrite its text
        // after focus listeners run. A plain JTextField, as jtfVlrParcela is, selects at once.
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Runs on dispose: it returns focus to the NFC-e screen's product search and clears the
     * instance, so get builds a new dialog next time.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        FrmCadNFCe.getInstancia().focoPesquisaProduto();
        instancia = null;
    }


    /**
     * Turns the table into the Doc's payment data and starts the send. The three lists are cleared
     * first, so a second attempt made while the dialog stays open rebuilds them instead of adding
     * duplicates. Exceptions thrown while building the lists or starting the worker open an error
     * dialog.
     */
    public void geraXmlNFCe() {
        try {
            doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);
            // Any Financeiro row makes the sale A_PRAZO; an all-cash table, or an empty one, gives
            // A_VISTA.
            doc.setCondPag("A".equals(tipoPgto()) ? DocUtil.CondPag.A_PRAZO : DocUtil.CondPag.A_VISTA);
            doc.getFinanceiro().clear();
            doc.getCaixa().clear();
            doc.getPagamentos().clear();
            for (int linha = 0; linha < jtCobranca.getRowCount(); linha++) {
                // Column 1 holds the FormaPagamento object, not its name, so this cast works for
                // rows added by either handler.
                FormaPagamento formaPgto = (FormaPagamento) jtCobranca.getValueAt(linha, 1);
                String tipo = String.valueOf(jtCobranca.getValueAt(linha, 2));
                BigDecimal valor = FormatterUtil.currency(String.valueOf(jtCobranca.getValueAt(linha, 3)));
                String dataVencimento = String.valueOf(jtCobranca.getValueAt(linha, 4));
                String barras = "";
                if (tipo.equals("Financeiro")) {

                    // Financeiro rows get a digit code; all other rows keep an empty string. The
                    // code is "4", the Doc number padded to 5 digits, the series padded to 3, the
                    // row number padded to 3 and the due date's eight digits. For number 123,
                    // series "1" and the second row, that gives 4, 00123, 001, 002 and then
                    // ddMMyyyy. leftPad never cuts longer values.
                    barras = "4" + StringUtils.leftPad(String.valueOf(doc.getNumero()), 5, "0")
                            + StringUtils.leftPad(doc.getSerie(), 3, "0")
                            + StringUtils.leftPad(String.valueOf(linha + 1), 3, "0")
                            + String.valueOf(dataVencimento).replaceAll("\\D", "");
                }

                // One Pagamento is built per table row. Its parcel number is the row's position
                // across all forms, not within its own form.
                Pagamento pag = new Pagamento();
                pag.setTipoDoc(doc.getTipoDoc());
                pag.setNumero(doc.getNumero());
                pag.setSerie(doc.getSerie());
                pag.setIdFormaPag(formaPgto.getId());
                pag.setTpPag(formaPgto.getTpPag());
                pag.setParcela(linha + 1);
                pag.setNomeFormaPag(formaPgto.getNome());
                pag.setTipo(tipo);
                pag.setTpPag(formaPgto.getTpPag());
                pag.setValor(valor);
                pag.setBarras(barras);
                pag.setDataEmissao(LocalDate.now());
                pag.setHoraEmissao(LocalTime.now());
                // dataLanc is the row's Data column: today for cash rows, the due date for
                // instalments, or whatever the user typed in the masked editor.
                pag.setDataLanc(DataUtil.asLocalDate(dataVencimento, "dd/MM/yyyy"));
                doc.getPagamentos().add(pag);
                // Receivable titles and cash entries are built only when the Doc's parameters
                // enable it. "Não Controla" rows never produce either and appear only as a
                // Pagamento.
                if (doc.getParams().isNFCeGeraCaixa()) {
                    if ("Financeiro".equals(formaPgto.getTpLanc())) {
                        Financeiro titulo = new Financeiro();
                        titulo.setIdEmpresa(doc.getIdEmpresa());
                        titulo.setTipoDoc(doc.getTipoDoc());
                        titulo.setNumero(doc.getNumero());
                        titulo.setSerie(doc.getSerie());
                        titulo.setParcela(linha + 1);
                        titulo.setDataEmissao(doc.getDataEmissao());
                        titulo.setDataVencimento(DataUtil.asLocalDate(dataVencimento, "dd/MM/yyyy"));
                        // An S document yields a receivable (R) and anything else a payable (P).
                        // The title starts open, with its whole value as balance and no interest,
                        // fine or discount.
                        titulo.setTipo(doc.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R : FinanceiroUtil.Tipo.P);
                        titulo.setSituacao(FinanceiroUtil.Situacao.A);
                        titulo.setIdCliForn(doc.getIdCliForn());
                        titulo.setNomeCliForn(doc.getNomeCliForn());
                        titulo.setVlrTitulo(valor);
                        titulo.setVlrAcrescimo(BigDecimal.ZERO);
                        titulo.setVlrDesconto(BigDecimal.ZERO);
                        titulo.setVlrTotal(valor);
                        titulo.setVlrPago(BigDecimal.ZERO);
                        titulo.setVlrSaldo(valor);
                        titulo.setIdPlanoConta(doc.getParams().getNFCeIdPlanoConta());
                        titulo.setIdCentroCusto(doc.getParams().getNFCeIdCentroCusto());
                        titulo.setFormaPagamento(Optional.ofNullable(formaPgto));
                        titulo.setIdFormaPag(formaPgto.getId());
                        titulo.setNomeFormaPag(formaPgto.getNome());
                        // The bank id is copied only when the form has a bank; the Optional itself
                        // is stored either way.
                        if (formaPgto.getBanco().isPresent()) {
                            titulo.setIdBanco(formaPgto.getBanco().get().getId());
                        }
                        titulo.setBanco(formaPgto.getBanco());
                        titulo.setIdVen(doc.getIdVendedor());
                        titulo.setNomeVen(doc.getNomeVendedor());
                        titulo.setJuros(BigDecimal.ZERO);
                        titulo.setMulta(BigDecimal.ZERO);
                        titulo.setBarras(barras);
                        doc.getFinanceiro().add(titulo);
                    }
                    // Cash rows become a Caixa entry dated now. For an S document the value is an
                    // inflow of type R; otherwise it is an outflow of type D.
                    if (formaPgto.getTpLanc().equals("Caixa")) {
                        Caixa lanc = new Caixa();
                        lanc.setTipoDoc(doc.getTipoDoc());
                        lanc.setNumero(doc.getNumero());
                        lanc.setSerie(doc.getSerie());
                        lanc.setIdEmpresa(doc.getIdEmpresa());
                        lanc.setDataLanc(LocalDate.now());
                        lanc.setHoraLanc(LocalTime.now());
                        // The description names the form, the NFC-e number and the client's id and
                        // name.
                        String descricao = "Recebimento em " + formaPgto.getNome() + ", NFC-e n° " + doc.getNumero() + ", Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
                        lanc.setDescricao(descricao);
                        lanc.setTipo(doc.getTipo() == DocUtil.Tipo.S ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D);
                        lanc.setVlrSaida(doc.getTipo() == DocUtil.Tipo.S ? BigDecimal.ZERO : valor);
                        lanc.setVlrEntrada(doc.getTipo() == DocUtil.Tipo.S ? valor : BigDecimal.ZERO);
                        lanc.setIdPlanoConta(doc.getParams().getNFCeIdPlanoConta());
                        lanc.setIdCentroCusto(doc.getParams().getNFCeIdCentroCusto());
                        lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
                        lanc.setIdFormaPag(formaPgto.getId());
                        if (formaPgto.getBanco().isPresent()) {
                            lanc.setIdBanco(formaPgto.getBanco().get().getId());
                        }
                        lanc.setBanco(formaPgto.getBanco());
                        doc.getCaixa().add(lanc);
                    }
                }
            }

            // The change shown in the Troco label is stored on the Doc as a number.
            doc.setVlrTroco(FormatterUtil.currency(jlVlrTroco.getText()));
            // The consumer's CPF/CNPJ is the counter client's, as FrmCadNFCeVenda shows it, or none.
            doc.setCpfCnpjCliForn(doc.getCliForn().map(c -> c.getCpfCnpj()).orElse(""));

            // The send runs off the event thread so the dialog stays responsive, and the Doc is
            // fully prepared above before the worker starts. done never reads the Boolean result;
            // it decides only by the Doc's situation.
            workerEnviar = new SwingWorker<>() {
                @Override
                protected Boolean doInBackground() {
                    return FrmCadNFCeVenda.gravarEnviarNFCe(FrmCadNFCeFatura.this, doc);
                }

                // NfeService resets the sale once the NFC-e is authorised or kept in contingency; otherwise this
                // dialog stays open to send again, as the counter's payment dialog does.
                @Override
                protected void done() {
                    if (doc.getSituacao() != DocUtil.Situacao.NFCE_AGUARDANDO) {
                        dispose();
                    }
                }
            };
            workerEnviar.execute();
        } catch (Exception ex) {
            DialogException.open("Problemas ao gravar NFCe", ex).get();
        }
    }

    /**
     * Parses dd/MM/yyyy and formats it back, throwing DateTimeParseException on text that does not
     * parse. The default SMART resolver clamps a day past the month's end, so a date of "31/02"
     * comes back as the last day of February, while day 32 fails.
     */
    public String isDateValid(String strDate) {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate dataLanc = LocalDate.parse(strDate, formato);
        return dataLanc.format(formato);
    }

    /**
     * Recomputes Recebido from the table: the sum of column 3 plus the current Troco, since a
     * capped row holds only what was owed. Rows of R$ 30,00 and R$ 20,00 with R$ 5,00 change give
     * R$ 55,00.
     */
    public void atualizaVlrRecebido() {
        BigDecimal vlrTroco = FormatterUtil.currency(jlVlrTroco.getText());
        BigDecimal soma = BigDecimal.ZERO;
        for (int i = 0; i < jtCobranca.getRowCount(); i++) {
            BigDecimal valor = FormatterUtil.currency(String.valueOf(jtCobranca.getValueAt(i, 3)));
            soma = soma.add(valor);
        }
        jlVlrRecebido.setText(FormatterUtil.currency(soma.add(vlrTroco)));
    }

    /**
     * Gives the Data column a masked editor that takes two digits, two digits and four digits,
     * showing '_' in unfilled places. The row height of 20 leaves room for that editor.
     */
    public void formatoData() {
        MaskFormatter mascara = null;
        try {
            mascara = new MaskFormatter("##/##/####");
            mascara.setPlaceholderCharacter('_');
        } catch (ParseException e) {
            e.printStackTrace();
        }
        JFormattedTextField jftf = new JFormattedTextField(mascara);
        TableColumn col = jtCobranca.getColumnModel().getColumn(4);
        col.setCellEditor(new DefaultCellEditor(jftf));
        jtCobranca.setRowHeight(20);
    }

    /**
     * Removes the selected row and rebuilds the labels from the rows that remain. Recebido becomes
     * their sum, Restante the Doc total minus that sum, and Troco is reset to zero. With a total
     * of R$ 100,00 and rows of 60,00 and 40,00, deleting the second leaves Recebido 60,00 and
     * Restante 40,00. With no rows nothing happens.
     */
    public void excluirTitulo() {
        if (jtCobranca.getRowCount() > 0) {
            int linha = jtCobranca.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this.rootPane, "Selecione o pagamento que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jcbFormaPag.requestFocus();
            } else {
                DefaultTableModel tabela = (DefaultTableModel) jtCobranca.getModel();
                // No row sorter is installed, so the selected view row is also the model row
                // removed here.
                tabela.removeRow(jtCobranca.getSelectedRow());
                jcbFormaPag.requestFocus();

                BigDecimal soma = BigDecimal.ZERO;
                for (int i = 0; i < jtCobranca.getRowCount(); i++) {
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtCobranca.getValueAt(i, 3)));
                    soma = soma.add(valor);
                }
                jlVlrTroco.setText("R$ 0,00");
                jlVlrRecebido.setText(FormatterUtil.currency(soma, FormatterUtil.DFD));
                jlVlrRestante.setText(FormatterUtil.currency(doc.getVlrTotal().subtract(soma), FormatterUtil.DFD));
            }
        }
    }

    // validar o tipo pagamento NFC-e se é a vista ou a prazo
    public static String tipoPgto() {
        // Returns "A" when any row's column 2 is "Financeiro" and "F" otherwise. It reads the
        // static table field, which lets it be static, so it reflects the table of the most
        // recently built dialog.
        String tipo = "F";
        for (int i = 0; i < jtCobranca.getRowCount(); i++) {
            if (jtCobranca.getValueAt(i, 2).equals("Financeiro")) {
                tipo = "A";
            }
        }
        return tipo;
    }

    /**
     * Gate for both calculate handlers. It shows a notice and returns false when nothing is left
     * to pay, when the amount is empty, or when the amount is zero or negative. The paid-off check
     * compares the label text with "R$ 0,00" exactly.
     */
    public boolean validaVlrPagamento() {

        try {
            if (jlVlrRestante.getText().equals("R$ 0,00")) {
                JOptionPane.showMessageDialog(this.rootPane, "Pagamento concluído!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jtfVlrParcela.setText("");
                jcbFormaPag.requestFocus();
                return false;
            }
            if (jtfVlrParcela.getText().equals("")) {
                JOptionPane.showMessageDialog(this.rootPane, "Pagamento pendente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }

            // Turns Brazilian notation into a Java number, so "1.234,50" loses its dots and
            // becomes "1234.50". Text that still fails to parse, such as "1,2,3", lands in the
            // catch, which shows the exception's message.
            String rec = jtfVlrParcela.getText().replace(".", "");
            rec = rec.replace(",", ".");
            if (Double.parseDouble(rec) <= 0) {
                JOptionPane.showMessageDialog(this.rootPane, "Pagamento pendente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jtfVlrParcela.setText("");
                jtfVlrParcela.requestFocus();
                return false;
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this.rootPane, e.getMessage(), "ERRO", JOptionPane.ERROR_MESSAGE);
            jtfVlrParcela.setText("");
            jtfVlrParcela.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Reloads the combo with every form from the controller. It selects the form whose name
     * matches formaPgto, ignoring case, or "DINHEIRO" when formaPgto is blank.
     */
    public void comboxFormaPag(String formaPgto) {
        jcbFormaPag.removeAllItems();
        List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();
        if (StringUtils.isBlank(formaPgto)) {
            formaPgto = "DINHEIRO";
        }
        String buscaFormaPgto = formaPgto;
        // The stream is lazy and takes each element through all stages before the next, so map
        // adds every form to the combo in order and forEach selects the matches as they pass. With
        // several matches the last one stays selected. With none, the combo keeps its first item,
        // which the default model selects when an item is added to an empty combo.
        formasPagamento.stream()
                .map((f) -> {
                    jcbFormaPag.addItem(f);
                    return f;
                })
                .filter((f) -> (f.getNome().toLowerCase().equals(buscaFormaPgto.toLowerCase())))
                .forEach((f) -> {
                    jcbFormaPag.setSelectedItem(f);
                });
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private info.valnodor.erp.components.EPanelRound ePanelRound1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel45;
    private javax.swing.JLabel jLabel46;
    private javax.swing.JLabel jLabel52;
    private javax.swing.JLabel jLabel55;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane9;
    /**
     * Several widget fields are static, so they are shared by every instance and point to the
     * widgets of the most recently built dialog.
     */
    private static javax.swing.JButton jbCalcular_Caixa;
    private static javax.swing.JButton jbCalcular_Financeiro;
    private javax.swing.JButton jbCancelar;
    private javax.swing.JButton jbFinalizar;
    private static javax.swing.JComboBox<FormaPagamento> jcbFormaPag;
    private javax.swing.JCheckBox jcbValidarXML;
    private info.valnodor.erp.components.EDatePicker jdcVencimento;
    private javax.swing.JLabel jlRecebido;
    private javax.swing.JLabel jlRestante1;
    private javax.swing.JLabel jlTroco1;
    /**
     * Public and static, so they can be reached without an instance. Within this class they hold
     * the running received and change totals.
     */
    public static javax.swing.JLabel jlVlrRecebido;
    private javax.swing.JLabel jlVlrRestante;
    public static javax.swing.JLabel jlVlrTroco;
    private javax.swing.JPanel jpCabecalho;
    private javax.swing.JPanel jpFormaPag;
    private javax.swing.JPanel jpNParcela;
    private javax.swing.JPanel jpPagamento;
    private javax.swing.JPanel jpPrincipal;
    /**
     * Static so the static tipoPgto can read the rows; the note on static fields above applies
     * here too.
     */
    public static javax.swing.JTable jtCobranca;
    private javax.swing.JTextField jtfNParcela;
    private static javax.swing.JTextField jtfVlrParcela;
}
