/*
 * A modal, undecorated dialog that collects payment for a PDV sale document. The user picks a
 * payment form and an amount, and each payment becomes a row in a table while the Recebido,
 * Restante and Troco labels track the running totals. Forms of type "Caixa" or "Não Controla" add
 * one row dated today. "Financeiro" switches to an installment card that splits the amount into
 * dated rows. Finalizar turns the rows into Pagamento, Financeiro and Caixa records on the Doc,
 * then saves it on a SwingWorker while Swing reads run on the event thread through naEdt. It then
 * opens the drawer, prints and resets the sale. The label texts are the running state: every
 * calculation parses the currency text back out of them.
 */
package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.service.EmailService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.stream.IntStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCadPedidoFatura extends JDialog {
 private static final Logger log = LoggerFactory.getLogger(FrmCadPedidoFatura.class.getSimpleName());
 /**
  * Backs finalizar: its save call persists the Doc together with the payment, receivable and cash
  * lists built from the table.
  */
 private final DocController docController = new DocController();
 /**
  * Consulted only by finalizar, to require an open cash register before saving when the parameters
  * ask for cash entries.
  */
 private final CaixaController caixaController = new CaixaController();
 /**
  * Source of every payment form offered in the combo box, loaded once by comboboxFormaPgto.
  */
 private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
 /**
  * Sale screen that opened this dialog; after a successful save its reinicializaVenda is called
  * before the dialog disposes itself.
  */
 private Venda vendaPDV;
 /**
  * Document being paid: its total seeds Restante, its params drive dates, printing and cash
  * entries, and finalizar rewrites its payment lists before saving.
  */
 private Doc doc;

 /**
  * Because the dialog is modal, setVisible blocks the caller until the dialog is disposed, either
  * by closing or by a successful save.
  */
 public static void get(Venda vendaPDV, Doc doc) {
  // The main frame must exist here, because the constructor reads its graphics configuration to
  // center the dialog.
  FrmCadPedidoFatura FrmPedidosCondicional = new FrmCadPedidoFatura(FrmPrincipal.getInstancia(), true, vendaPDV, doc);
  FrmPedidosCondicional.setVisible(true);
 }

 /**
  * Initialises the components first, because the key wiring, styling and formatoData all walk or
  * read widgets that initComponents creates.
  */
 public FrmCadPedidoFatura(java.awt.Frame parent, boolean modal, Venda vendaPDV, Doc doc) {
  super(parent, modal);
  initComponents();
  // Walks every component in the content pane and attaches keyboard shortcuts, choosing the
  // handler by component type and by the name set in initComponents.
  ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach((c) -> {

   // For a combo box the listener goes on its editor component, so only Enter-to-move applies
   // there; the F12 and Escape shortcuts of the other branch are not attached to combo boxes.
   if (c instanceof JComboBox) {
    Component component = ((JComboBox) c).getEditor().getEditorComponent();
    if ("formaPagamento".equals(c.getName())) {
     component.addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent evt) {
       // Shortcuts fire only when no Alt, Ctrl, Shift or Meta modifier is held, so chorded keys
       // pass through untouched.
       boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ENTER) {
        jtfVlrParcela.requestFocus();
       }
      }
     });
    }
   } else {
    c.addKeyListener(new KeyAdapter() {
     @Override
     public void keyReleased(KeyEvent evt) {
      boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
      // F12 is honoured only while Finalizar is enabled; finalizar disables it during a save, so
      // repeated F12 presses cannot start a second save.
      if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F12 && jbFinalizar.isEnabled()) {
       finalizar();
      }
      // In the installment-count field, Enter confirms through the Financeiro button and Escape
      // abandons the installment card, returning to the form choice with the count cleared.
      if ("quantidadeParcela".equals(c.getName())) {
       if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
        jbCalcular_Financeiro.doClick();
       }
       if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
        exibirCobrancaParcela(false);
        jcbFormaPag.requestFocus();
        jtfNParcela.setText("");
       }
      } else if ("valorParcela".equals(c.getName())) {
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ENTER) {
        jbCalcular_Caixa.doClick();
       }
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
        jtfVlrParcela.setText("");
        jcbFormaPag.requestFocus();
       }
      } else if ("tablePagamentos".equals(c.getName())) {
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_DELETE) {
        excluirTitulo();
       }
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
        jcbFormaPag.requestFocus();
       }
      } else {
       // Any other component closes the dialog on Escape. This includes the first-due-date field,
       // because its name is empty and matches none of the named cases above.
       if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
        dispose();
       }
      }
     }
    });
   }
  });

  // FlatLaf style classes for the outer panel, the blue header, its title and the button bar.
  jPanel1.putClientProperty("FlatLaf.styleClass", "surface-overlay rounded p-6");
  ePanelRound2.putClientProperty("FlatLaf.styleClass", "blue rounded");
  jLabel1.putClientProperty("FlatLaf.styleClass", "white");
  jPanel3.putClientProperty("FlatLaf.styleClass", "surface-ground");
  // Centers the dialog on the parent's screen, replacing the screen-centered position set at the
  // end of initComponents; parent must therefore be non-null.
  GraphicsConfiguration gc = parent.getGraphicsConfiguration();
  Rectangle bounds = gc.getBounds();
  super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2, bounds.y + bounds.height / 2 - super.getHeight() / 2);
  this.vendaPDV = vendaPDV;
  this.doc = doc;
  // Must run after initComponents, because it installs an editor on column 4 of the freshly built
  // table.
  formatoData();
  // Preselects the payment form named in the PDV parameters; a blank name falls back to "DINHEIRO"
  // inside comboboxFormaPgto.
  comboboxFormaPgto(doc.getParams().getPDVNomeFormaPag());
  // The whole document total starts as remaining; Recebido and Troco keep the "R$ 0,00" text set
  // in initComponents.
  jlVlrRestante.setText(FormatterUtil.currency(doc.getVlrTotal()));
  // The installment card starts hidden; CardLayout.show makes it visible again whenever the
  // "parcela" card is chosen.
  jpNParcela.setVisible(false);

 }

 /**
  * Switches the payment area between its two cards; the strings must match the names used when the
  * cards were added in initComponents.
  */
 private void exibirCobrancaParcela(boolean exibir) {
  CardLayout cl;
  cl = (CardLayout) jpPagamento.getLayout();
  cl.show(jpPagamento, (exibir ? "parcela" : "formaPag"));
 }

 /**
  * Builds the widget tree: a rounded panel with a header, a CardLayout area holding the "info"
  * card (totals, payment entry, table) and the "carregando" loading card, and a bottom bar with
  * Fechar and Finalizar. The card names and component names set here are the keys that show calls
  * and the key listeners rely on.
  */
 @SuppressWarnings("unchecked")
 // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
 private void initComponents() {

  dpPagamento = new DatePicker();
  jPanel1 = new javax.swing.JPanel();
  ePanelRound1 = new info.valnodor.erp.components.EPanelRound();
  ePanelRound2 = new info.valnodor.erp.components.EPanelRound();
  jLabel1 = new javax.swing.JLabel();
  jPanel2 = new javax.swing.JPanel();
  jPanel8 = new javax.swing.JPanel();
  jPanel4 = new javax.swing.JPanel();
  jlVlrRecebido = new javax.swing.JLabel();
  jlRecebido = new javax.swing.JLabel();
  jSeparator4 = new javax.swing.JSeparator();
  jlRestante = new javax.swing.JLabel();
  jlVlrRestante = new javax.swing.JLabel();
  jlTroco = new javax.swing.JLabel();
  jlVlrTroco = new javax.swing.JLabel();
  jpCenter = new javax.swing.JPanel();
  jpPagamento = new javax.swing.JPanel();
  jpFormaPag = new javax.swing.JPanel();
  jcbFormaPag = new javax.swing.JComboBox<>();
  jtfVlrParcela = new javax.swing.JTextField();
  jLabel45 = new javax.swing.JLabel();
  jLabel46 = new javax.swing.JLabel();
  jbCalcular_Caixa = new info.valnodor.erp.components.button.ButtonSuccess();
  jpNParcela = new javax.swing.JPanel();
  jLabel52 = new javax.swing.JLabel();
  jLabel55 = new javax.swing.JLabel();
  jtfNParcela = new javax.swing.JTextField();
  jftfPagamento = new javax.swing.JFormattedTextField();
  jbCalcular_Financeiro = new info.valnodor.erp.components.button.ButtonSuccess();
  jScrollPane9 = new javax.swing.JScrollPane();
  jtCobranca = new javax.swing.JTable();
  // Replaces the table with a subclass in which every selection change also starts editing the
  // target cell and selects its text. Only the Data column is editable, so for other columns
  // editCellAt returns false and only the selection moves.
  jtCobranca = new JTable() {
   public void changeSelection(final int row, final int column, final boolean toggle,
           final boolean extend) {
    super.changeSelection(row, column, toggle, extend);

    if (editCellAt(row, column)) {
     final Component editor = getEditorComponent();
     editor.requestFocusInWindow();

     if (editor instanceof JTextComponent) {
      ((JTextComponent) editor).selectAll();
     }
    }
   }

  };
  panelCarregando1 = new info.valnodor.erp.components.panel.PanelCarregando();
  jPanel3 = new javax.swing.JPanel();
  jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
  jbFinalizar = new info.valnodor.erp.components.button.ButtonPrimary();

  // Binds the date picker to the formatted field in the installment card, so dates set on the
  // picker appear there as the first due date.
  dpPagamento.setEditor(jftfPagamento);

  setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
  setTitle("Venda Fatura");
  setMinimumSize(new java.awt.Dimension(597, 397));
  // With no window decorations there is no title bar, so the dialog closes only through Fechar,
  // Escape or a successful save.
  setUndecorated(true);
  setPreferredSize(new java.awt.Dimension(597, 397));

  jPanel1.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(198, 204, 211)), javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6)));
  jPanel1.setLayout(new java.awt.BorderLayout());

  ePanelRound1.setRoundBottomLeft(25);
  ePanelRound1.setRoundBottomRight(25);
  ePanelRound1.setRoundTopLeft(25);
  ePanelRound1.setRoundTopRight(25);
  ePanelRound1.setLayout(new java.awt.BorderLayout());

  ePanelRound2.setBackground(new java.awt.Color(74, 105, 189));
  ePanelRound2.setPreferredSize(new java.awt.Dimension(100, 40));
  ePanelRound2.setRoundTopLeft(25);
  ePanelRound2.setRoundTopRight(25);
  ePanelRound2.setLayout(new java.awt.BorderLayout());

  jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
  jLabel1.setText("PDV Fatura");
  jLabel1.setFont(new java.awt.Font("Segoe UI Symbol", 1, 18)); // NOI18N
  jLabel1.setForeground(new java.awt.Color(255, 255, 255));
  ePanelRound2.add(jLabel1, java.awt.BorderLayout.CENTER);

  ePanelRound1.add(ePanelRound2, java.awt.BorderLayout.NORTH);

  jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));
  jPanel2.setOpaque(false);
  jPanel2.setLayout(new java.awt.CardLayout());

  jPanel8.setName(""); // NOI18N
  jPanel8.setOpaque(false);
  jPanel8.setLayout(new java.awt.BorderLayout());

  jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
  jPanel4.setMaximumSize(null);
  jPanel4.setOpaque(false);

  jlVlrRecebido.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
  jlVlrRecebido.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlVlrRecebido.setText("R$ 0,00");

  jlRecebido.setFont(new java.awt.Font("Segoe UI Symbol", 0, 15)); // NOI18N
  jlRecebido.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlRecebido.setText("Recebido:");

  jlRestante.setFont(new java.awt.Font("Segoe UI Symbol", 0, 15)); // NOI18N
  jlRestante.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlRestante.setText("Restante:");

  jlVlrRestante.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
  jlVlrRestante.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlVlrRestante.setText("R$ 0,00");

  jlTroco.setFont(new java.awt.Font("Segoe UI Symbol", 0, 15)); // NOI18N
  jlTroco.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlTroco.setText("Troco:");

  jlVlrTroco.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
  jlVlrTroco.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
  jlVlrTroco.setText("R$ 0,00");

  javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
  jPanel4.setLayout(jPanel4Layout);
  jPanel4Layout.setHorizontalGroup(
   jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
   .addGroup(jPanel4Layout.createSequentialGroup()
    .addContainerGap()
    .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jSeparator4)
     .addGroup(jPanel4Layout.createSequentialGroup()
      .addComponent(jlRecebido)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jlVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jlRestante)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jlVlrRestante, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jlTroco)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jlVlrTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addGap(0, 121, Short.MAX_VALUE)))
    .addContainerGap())
  );
  jPanel4Layout.setVerticalGroup(
   jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
   .addGroup(jPanel4Layout.createSequentialGroup()
    .addGap(9, 9, 9)
    .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jlRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
     .addGroup(jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
      .addComponent(jlVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addComponent(jlRestante, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addComponent(jlVlrRestante, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addComponent(jlTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addComponent(jlVlrTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)))
    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    .addComponent(jSeparator4, javax.swing.GroupLayout.PREFERRED_SIZE, 9, javax.swing.GroupLayout.PREFERRED_SIZE)
    .addGap(0, 0, Short.MAX_VALUE))
  );

  jPanel8.add(jPanel4, java.awt.BorderLayout.NORTH);

  jpCenter.setPreferredSize(new java.awt.Dimension(110, 26));
  jpCenter.setOpaque(false);
  jpCenter.setLayout(new java.awt.BorderLayout());

  jpPagamento.setMaximumSize(new java.awt.Dimension(500, 63));
  jpPagamento.setMinimumSize(new java.awt.Dimension(500, 63));
  jpPagamento.setPreferredSize(new java.awt.Dimension(557, 70));
  jpPagamento.setOpaque(false);
  // CardLayout shows the first card added, "formaPag", until a show call switches it.
  jpPagamento.setLayout(new CardLayout());

  jpFormaPag.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 10));
  jpFormaPag.setMaximumSize(new java.awt.Dimension(537, 58));
  jpFormaPag.setMinimumSize(new java.awt.Dimension(537, 58));
  jpFormaPag.setOpaque(false);
  jpFormaPag.setPreferredSize(new java.awt.Dimension(537, 58));

  jcbFormaPag.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
  // The key listeners in the constructor look components up by names like this one, so renaming
  // them silently disables their shortcuts.
  jcbFormaPag.setName("formaPagamento"); // NOI18N
  jcbFormaPag.setPreferredSize(new java.awt.Dimension(240, 35));
  jcbFormaPag.addFocusListener(new java.awt.event.FocusAdapter() {
   public void focusGained(java.awt.event.FocusEvent evt) {
    jcbFormaPagFocusGained(evt);
   }
  });

  jtfVlrParcela.setFont(new java.awt.Font("Segoe UI Symbol", 1, 14)); // NOI18N
  jtfVlrParcela.setName("valorParcela");
  jtfVlrParcela.setPreferredSize(new java.awt.Dimension(64, 35));
  jtfVlrParcela.addFocusListener(new java.awt.event.FocusAdapter() {
   public void focusGained(java.awt.event.FocusEvent evt) {
    jtfVlrParcelaFocusGained(evt);
   }
  });
  jtfVlrParcela.addKeyListener(new java.awt.event.KeyAdapter() {
   public void keyTyped(java.awt.event.KeyEvent evt) {
    jtfVlrParcelaKeyTyped(evt);
   }
  });

  jLabel45.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
  jLabel45.setText("Forma de Pagamento:");
  jLabel45.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

  jLabel46.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
  jLabel46.setText("Valor:");
  jLabel46.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

  jbCalcular_Caixa.setText("");
  jbCalcular_Caixa.setSvgIconPath("icons/svg/add_circle.svg");
  jbCalcular_Caixa.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent evt) {
    jbCalcular_CaixaActionPerformed(evt);
   }
  });

  javax.swing.GroupLayout jpFormaPagLayout = new javax.swing.GroupLayout(jpFormaPag);
  jpFormaPag.setLayout(jpFormaPagLayout);
  jpFormaPagLayout.setHorizontalGroup(
   jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
   .addGroup(jpFormaPagLayout.createSequentialGroup()
    .addContainerGap()
    .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jcbFormaPag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
     .addComponent(jLabel45))
    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jLabel46)
     .addGroup(jpFormaPagLayout.createSequentialGroup()
      .addComponent(jtfVlrParcela, javax.swing.GroupLayout.PREFERRED_SIZE, 118, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jbCalcular_Caixa, javax.swing.GroupLayout.PREFERRED_SIZE, 45, javax.swing.GroupLayout.PREFERRED_SIZE)))
    .addContainerGap(239, Short.MAX_VALUE))
  );
  jpFormaPagLayout.setVerticalGroup(
   jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
   .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpFormaPagLayout.createSequentialGroup()
    .addContainerGap()
    .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
     .addComponent(jbCalcular_Caixa, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
     .addGroup(jpFormaPagLayout.createSequentialGroup()
      .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
       .addComponent(jLabel46, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE)
       .addComponent(jLabel45, javax.swing.GroupLayout.PREFERRED_SIZE, 15, javax.swing.GroupLayout.PREFERRED_SIZE))
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addGroup(jpFormaPagLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
       .addComponent(jtfVlrParcela, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
       .addComponent(jcbFormaPag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
  );

  jpPagamento.add(jpFormaPag, "formaPag");

  jpNParcela.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 10));
  jpNParcela.setMaximumSize(new java.awt.Dimension(537, 56));
  jpNParcela.setMinimumSize(new java.awt.Dimension(537, 56));
  jpNParcela.setOpaque(false);
  jpNParcela.setPreferredSize(new java.awt.Dimension(537, 56));

  jLabel52.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
  jLabel52.setText("N° de Parcelas:");
  jLabel52.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

  jLabel55.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
  jLabel55.setText("Data 1° Pgmto:");
  jLabel55.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);

  jtfNParcela.setFont(new java.awt.Font("Segoe UI Symbol", 1, 14)); // NOI18N
  jtfNParcela.setMaximumSize(null);
  jtfNParcela.setMinimumSize(new java.awt.Dimension(2, 25));
  jtfNParcela.setName("quantidadeParcela"); // NOI18N
  jtfNParcela.setPreferredSize(new java.awt.Dimension(240, 35));
  jtfNParcela.addFocusListener(new java.awt.event.FocusAdapter() {
   public void focusGained(java.awt.event.FocusEvent evt) {
    jtfNParcelaFocusGained(evt);
   }
  });
  jtfNParcela.addKeyListener(new java.awt.event.KeyAdapter() {
   public void keyTyped(java.awt.event.KeyEvent evt) {
    jtfNParcelaKeyTyped(evt);
   }
  });

  jftfPagamento.setName(""); // NOI18N
  jftfPagamento.setPreferredSize(new java.awt.Dimension(117, 35));

  jbCalcular_Financeiro.setText("");
  jbCalcular_Financeiro.setPreferredSize(new java.awt.Dimension(45, 35));
  jbCalcular_Financeiro.setSvgIconPath("icons/svg/check.svg");
  jbCalcular_Financeiro.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent evt) {
    jbCalcular_FinanceiroActionPerformed(evt);
   }
  });

  javax.swing.GroupLayout jpNParcelaLayout = new javax.swing.GroupLayout(jpNParcela);
  jpNParcela.setLayout(jpNParcelaLayout);
  jpNParcelaLayout.setHorizontalGroup(
   jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
   .addGroup(jpNParcelaLayout.createSequentialGroup()
    .addContainerGap()
    .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jLabel52)
     .addComponent(jtfNParcela, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
    .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
     .addComponent(jLabel55)
     .addGroup(jpNParcelaLayout.createSequentialGroup()
      .addComponent(jftfPagamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jbCalcular_Financeiro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
    .addContainerGap(240, Short.MAX_VALUE))
  );
  jpNParcelaLayout.setVerticalGroup(
   jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
   .addGroup(jpNParcelaLayout.createSequentialGroup()
    .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
     .addComponent(jLabel52)
     .addComponent(jLabel55))
    .addGap(8, 8, 8)
    .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
     .addComponent(jtfNParcela, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
     .addGroup(jpNParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addComponent(jftfPagamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
      .addComponent(jbCalcular_Financeiro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
    .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
  );

  jpPagamento.add(jpNParcela, "parcela");

  jpCenter.add(jpPagamento, java.awt.BorderLayout.NORTH);

  // Column layout relied on elsewhere: 0 holds the form id, 1 the FormaPagamento object itself
  // (finalizar casts it back), 2 the tpLanc string, 3 the formatted currency value and 4 a
  // dd/MM/yyyy date string. Only the date column is editable.
  jtCobranca.setModel(new javax.swing.table.DefaultTableModel(
   new Object [][] {

   },
   new String [] {
    "Cod", "Descrição", "Tipo", "Valor", "Data"
   }
  ) {
   boolean[] canEdit = new boolean [] {
    false, false, false, false, true
   };

   public boolean isCellEditable(int rowIndex, int columnIndex) {
    return canEdit [columnIndex];
   }
  });
  jtCobranca.setName("tablePagamentos"); // NOI18N
  jtCobranca.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
  jtCobranca.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
  jtCobranca.getTableHeader().setReorderingAllowed(false);
  jScrollPane9.setViewportView(jtCobranca);
  // Fixes the widths of the id, type, value and date columns, leaving the description column to
  // absorb any extra width.
  if ( jtCobranca.getColumnModel().getColumnCount() > 0 ) {
   jtCobranca.getColumnModel().getColumn(0).setMinWidth(30);
   jtCobranca.getColumnModel().getColumn(0).setPreferredWidth(30);
   jtCobranca.getColumnModel().getColumn(0).setMaxWidth(30);
   jtCobranca.getColumnModel().getColumn(2).setMinWidth(90);
   jtCobranca.getColumnModel().getColumn(2).setPreferredWidth(90);
   jtCobranca.getColumnModel().getColumn(2).setMaxWidth(90);
   jtCobranca.getColumnModel().getColumn(3).setMinWidth(100);
   jtCobranca.getColumnModel().getColumn(3).setPreferredWidth(100);
   jtCobranca.getColumnModel().getColumn(3).setMaxWidth(100);
   jtCobranca.getColumnModel().getColumn(4).setMinWidth(80);
   jtCobranca.getColumnModel().getColumn(4).setPreferredWidth(80);
   jtCobranca.getColumnModel().getColumn(4).setMaxWidth(80);
  }

  jpCenter.add(jScrollPane9, java.awt.BorderLayout.CENTER);

  jPanel8.add(jpCenter, java.awt.BorderLayout.CENTER);

  // The "info" card holds the totals, entry cards and table; the "carregando" card added next
  // replaces it while finalizar saves.
  jPanel2.add(jPanel8, "info");

  panelCarregando1.setText("Gravando documento, aguarde...");
  jPanel2.add(panelCarregando1, "carregando");

  ePanelRound1.add(jPanel2, java.awt.BorderLayout.CENTER);

  jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
  jPanel3.setMaximumSize(null);
  jPanel3.setPreferredSize(new java.awt.Dimension(551, 50));
  jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 6, 0));

  jbFechar.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent evt) {
    jbFecharActionPerformed(evt);
   }
  });
  jPanel3.add(jbFechar);

  jbFinalizar.setText("Finalizar (F12)");
  jbFinalizar.setPreferredSize(new java.awt.Dimension(155, 35));
  jbFinalizar.setSvgIconPath("icons/svg/save.svg");
  jbFinalizar.addActionListener(new java.awt.event.ActionListener() {
   public void actionPerformed(java.awt.event.ActionEvent evt) {
    jbFinalizarActionPerformed(evt);
   }
  });
  jPanel3.add(jbFinalizar);

  ePanelRound1.add(jPanel3, java.awt.BorderLayout.SOUTH);

  jPanel1.add(ePanelRound1, java.awt.BorderLayout.CENTER);

  getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

  pack();
  // Centers on the whole screen; the constructor then moves the dialog over the parent's screen.
  setLocationRelativeTo(null);
 }// </editor-fold>//GEN-END:initComponents

 private void jtfNParcelaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfNParcelaFocusGained
  jtfNParcela.selectAll();
 }//GEN-LAST:event_jtfNParcelaFocusGained

 private void jtfNParcelaKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNParcelaKeyTyped
  String caracteres = "0987654321";
  // Typing admits digits only, so the installment count is blank or numeric when
  // jbCalcular_Financeiro parses it.
  if (!caracteres.contains(evt.getKeyChar() + "")) {
   evt.consume();
  }
 }//GEN-LAST:event_jtfNParcelaKeyTyped

 private void jtfVlrParcelaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfVlrParcelaFocusGained
  // Converts the Restante label back to a number by stripping "R$ " and the grouping dots and
  // turning the comma into a point. For example, "R$ 1.234,56" becomes 1234.56, and because it is
  // above zero the value field is prefilled with "1.234,56".
  if (Double.parseDouble(jlVlrRestante.getText().replace("R$ ", "").replace(".", "").replace(",", ".")) > 0) {
   jtfVlrParcela.setText(jlVlrRestante.getText().replace("R$ ", ""));
  }

  // This handler is attached only to jtfVlrParcela, a plain JTextField, so the second branch runs
  // and selects the text at once. The formatted-field branch defers the selection to a later event
  // instead.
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
 }//GEN-LAST:event_jtfVlrParcelaFocusGained

 private void jtfVlrParcelaKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfVlrParcelaKeyTyped
  String caracteres = "0987654321,";
  // Typing admits digits and the decimal comma; a grouping dot can appear only through the
  // prefill, and validaVlrPagamento strips dots before parsing.
  if (!caracteres.contains(evt.getKeyChar() + "")) {
   evt.consume();
  }
 }//GEN-LAST:event_jtfVlrParcelaKeyTyped

 private void jcbFormaPagFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jcbFormaPagFocusGained
  // Same prefill as the value field's focus handler; because each added payment returns focus to
  // the combo box, the value field then offers whatever is still owed.
  if (Double.parseDouble(jlVlrRestante.getText().replace("R$ ", "").replace(".", "").replace(",", ".")) > 0) {
   jtfVlrParcela.setText(jlVlrRestante.getText().replace("R$ ", ""));
  }
 }//GEN-LAST:event_jcbFormaPagFocusGained

 private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
  dispose();
 }//GEN-LAST:event_jbFecharActionPerformed

 private void jbFinalizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFinalizarActionPerformed
  finalizar();
 }//GEN-LAST:event_jbFinalizarActionPerformed

 private void jbCalcular_CaixaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCalcular_CaixaActionPerformed
  // Nothing happens unless validaVlrPagamento accepts the current amount and state.
  if (validaVlrPagamento()) {
   FormaPagamento formaPgto = (FormaPagamento) jcbFormaPag.getSelectedItem();
   // Immediate forms record one payment dated today. "Financeiro" instead opens the installment
   // card. comboboxFormaPgto loads no other type, so no other branch is needed.
   if (formaPgto.getTpLanc().equals("Caixa") | formaPgto.getTpLanc().equals("Não Controla")) {
    BigDecimal valorResta = FormatterUtil.currency(jlVlrRestante.getText());
    BigDecimal entradaParcela = FormatterUtil.currency(jtfVlrParcela.getText());
    BigDecimal vlrRec = FormatterUtil.currency(jlVlrRecebido.getText());
    // When more is tendered than is owed, the excess becomes change. Example: Restante 50,00 and
    // input 70,00 give Troco 20,00, a row value of 50,00, Recebido raised by 70,00 (the amount
    // tendered) and Restante 0,00.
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
    // Row values follow the table's column layout; the value is the capped amount, not the amount
    // tendered.
    tabela.addRow(new Object[]{formaPgto.getId(), formaPgto, formaPgto.getTpLanc(),
     FormatterUtil.currency(entradaParcela), DataUtil.asDate(LocalDate.now(), "dd/MM/yyyy")});
    jcbFormaPag.requestFocus();
    // Selecting column 0, which is not editable, only selects the new row and scrolls it into
    // view; no edit starts.
    jtCobranca.changeSelection(jtCobranca.getRowCount() - 1, 0, false, false);
    // Resets the form choice to the first item and clears the amount, ready for the next payment.
    jcbFormaPag.setSelectedIndex(0);
    jcbFormaPag.requestFocus();
    jtfVlrParcela.setText("");
   } else if (formaPgto.getTpLanc().equals("Financeiro")) {
    // Opens the installment card with a default of one installment and focuses the count, so Enter
    // there confirms at once.
    CardLayout cl = (CardLayout) jpPagamento.getLayout();
    cl.show(jpPagamento, "parcela");
    jtfNParcela.setText("1");
    jtfNParcela.requestFocus();
    // With no day interval, the suggested first due date is one month from today. It is moved to
    // the form's fixed day of the month when one is set, then passed through DataUtil.isDiaUtil
    // when the form forces a business day.
    if (formaPgto.getIntervalo() == 0) {
     LocalDate dataAtual = LocalDate.now();
     dataAtual = dataAtual.plusMonths(1L);
     if (!(formaPgto.getDiaVencimento() == 0)) {
      dataAtual = DataUtil.setDiaMes(dataAtual, formaPgto.getDiaVencimento());
     }
     if (formaPgto.isForcaDiaUtil()) {
      dataAtual = DataUtil.isDiaUtil(dataAtual);
     }
     dpPagamento.setSelectedDate(dataAtual);
    } else {
     // With an interval, the first due date is today plus that many days, with the same optional
     // business-day adjustment.
     LocalDate dataAtual = LocalDate.now();
     dataAtual = dataAtual.plusDays(formaPgto.getIntervalo());
     if (formaPgto.isForcaDiaUtil()) {
      dataAtual = DataUtil.isDiaUtil(dataAtual);
     }
     dpPagamento.setSelectedDate(dataAtual);
    }
   }
  }
 }//GEN-LAST:event_jbCalcular_CaixaActionPerformed

 private void jbCalcular_FinanceiroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCalcular_FinanceiroActionPerformed
  if (validaVlrPagamento()) {
   BigDecimal valorResta = FormatterUtil.currency(jlVlrRestante.getText());
   BigDecimal entradaParcela = FormatterUtil.currency(jtfVlrParcela.getText());
   BigDecimal vlrRec = FormatterUtil.currency(jlVlrRecebido.getText());
   // A blank count counts as zero, and zero skips the whole branch, leaving the card open with
   // nothing recorded.
   int parcela = StringUtils.isBlank(jtfNParcela.getText()) ? 0 : Integer.parseInt(jtfNParcela.getText());
   if (parcela != 0) {
    // Same change handling as for immediate payments; the capped amount is what gets split into
    // installments.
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
    BigDecimal valorTotal = entradaParcela;
    BigDecimal qtdeParcelas = new BigDecimal(parcela);
    // Splits the amount by rounding down to cents and giving the leftover cents to the last
    // installment. Example: 100,00 in 3 gives 33,33 and 33,33, then 100,00 minus 66,66, which is
    // 33,34.
    BigDecimal valorParcela = valorTotal.divide(qtdeParcelas, 2, java.math.RoundingMode.DOWN);
    BigDecimal valorParcial = (valorParcela.multiply((qtdeParcelas.subtract(BigDecimal.ONE))));
    BigDecimal ultimaParcela = valorTotal.subtract(valorParcial);
    LocalDate dataVencimento = dpPagamento.getSelectedDate();
    // A fixed due day on the form overrides the day of the month the user picked, keeping the
    // picked month.
    if (!(formaPgto.getDiaVencimento() == 0)) {
     dataVencimento = DataUtil.setDiaMes(dpPagamento.getSelectedDate(), formaPgto.getDiaVencimento());
    }
    LocalDate dataParcelaVencimento = dataVencimento;
    DefaultTableModel tabela = (DefaultTableModel) jtCobranca.getModel();
    if (formaPgto.getIntervalo() == 0) {
     LocalDate primeiroVencimento = dataVencimento;
     for (int i = 1; i <= parcela; i++) {
      if (formaPgto.isForcaDiaUtil()) {
       dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
      }
      if (i == parcela) {
       tabela.addRow(new Object[]{formaPgto.getId(), formaPgto, "Financeiro",
        FormatterUtil.currency(ultimaParcela), DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")});
       jcbFormaPag.requestFocus();
      } else {
       tabela.addRow(new Object[]{formaPgto.getId(), formaPgto, "Financeiro",
        FormatterUtil.currency(valorParcela), DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
       });
       jcbFormaPag.requestFocus();
      }
      // The next date is derived from the unadjusted first due date, so a business-day shift on
      // one installment does not carry into the next. Example: first due on the 10th, so the 10th
      // of each following month, each shifted on its own.
      dataParcelaVencimento = primeiroVencimento.plusMonths(i);
      dataVencimento = primeiroVencimento.plusMonths(i);
     }
    } else {
     // Interval-based schedules step from the unadjusted previous due date, so business-day shifts
     // never accumulate. Example: with an interval of 30 days, installments fall 0, 30 and 60 days
     // after the first due date, and each date is shifted on its own.
     for (int i = 1; i <= parcela; i++) {
      if (formaPgto.isForcaDiaUtil()) {
       dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
      }
      if (i == parcela) {
       tabela.addRow(new Object[]{formaPgto.getId(), formaPgto, "Financeiro",
        FormatterUtil.currency(ultimaParcela), DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")});
       jcbFormaPag.requestFocus();
      } else {
       tabela.addRow(new Object[]{formaPgto.getId(), formaPgto, "Financeiro",
        FormatterUtil.currency(valorParcela), DataUtil.asDate(dataParcelaVencimento, "dd/MM/yyyy")
       });
       jcbFormaPag.requestFocus();
      }
      dataParcelaVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
      dataVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
     }
    }
    // Once all installments are in, selects the last row, clears the inputs and returns to the
    // form-choice card.
    jtCobranca.changeSelection(jtCobranca.getRowCount() - 1, 0, false, false);
    jcbFormaPag.setSelectedIndex(0);
    jtfVlrParcela.setText("");
    jtfNParcela.setText("");
    CardLayout cl = (CardLayout) jpPagamento.getLayout();
    cl.show(jpPagamento, "formaPag");
    jcbFormaPag.requestFocus();
   }
  }
 }//GEN-LAST:event_jbCalcular_FinanceiroActionPerformed

 public void imprimirConfissaoPDV() {
  SpinnerModel value;
  // SpinnerNumberModel requires the default to lie between its minimum and maximum, so the
  // configured copy count must be from 1 to 5.
  value = new SpinnerNumberModel(doc.getParams().getFinReceberConfissaoDivida(), // Valor padrão das cópias
          1, // Mínimo de cópias
          5, // Máximo de cópias
          1); // Intervalo de incremento

  JPanel panel = new JPanel(new GridLayout(0, 1));
  JSpinner spinner = new JSpinner(value);
  panel.add(new JLabel("Imprimir confissão de dívida, n° de vias:"));
  panel.add(spinner);
  int result = JOptionPane.showConfirmDialog(null, panel, "Atenção", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

  if (result == JOptionPane.OK_OPTION) {

   // Each copy rebuilds the report from the document and sends it straight to the printer. A
   // failing copy shows an error and the loop continues with the next one.
   int nVias = Integer.parseInt(spinner.getValue().toString());
   for (int i = 1; i <= nVias; i++) {
    try {
     JasperPrint jpPrint = JasperUtil.getPDVConfissaoDeDivida(doc);
     PrinterService.impressaoDireta(jpPrint);
    } catch (Exception ex) {
     log.error("Erro ao imprimir confissão de divida, motivo:");
     log.error(ExceptionUtils.getStackTrace(ex));
     JOptionPane.showMessageDialog(null, "Ocorreu uma falha durante a impressão confissão de dívida!\n" + ex, "Erro", JOptionPane.ERROR_MESSAGE);
    }
   }
  }
 }

 public boolean validaVenda() {
  BigDecimal restante = FormatterUtil.currency(jlVlrRestante.getText());
  // Only a positive remaining amount blocks the sale; zero passes.
  if (restante.compareTo(BigDecimal.ZERO) == 1) {
   JOptionPane.showMessageDialog(getRootPane(),
    "Pagamento do Pedido de Venda diferente do valor total... Verifique!",
    "Atenção", JOptionPane.INFORMATION_MESSAGE);
   return false;
  }
  return true;
 }

 /**
  * Returns "F" when any table row has type "Caixa", otherwise "Não Controla". It reads the static
  * table, so it needs no dialog instance.
  */
 public static String pagCaixa() {
  String tipo = "Não Controla";
  for (int i = 0; i < jtCobranca.getRowCount(); i++) {
   if (jtCobranca.getValueAt(i, 2).equals("Caixa")) {
    tipo = "F";
   }
  }
  return tipo;
 }

 /**
  * Returns "A" when any row has type "Financeiro", otherwise "Não Controla".
  */
 public static String pagFinanceiro() {
  String tipo = "Não Controla";
  for (int i = 0; i < jtCobranca.getRowCount(); i++) {
   if (jtCobranca.getValueAt(i, 2).equals("Financeiro")) {
    tipo = "A";
   }
  }
  return tipo;
 }

 /**
  * Round-trips a dd/MM/yyyy string through LocalDate. Text that does not parse raises
  * DateTimeParseException instead of returning a value.
  */
 public String isDateValid(String strDate) {
  DateTimeFormatter formato = DateTimeFormatter.ofPattern("dd/MM/yyyy");
  LocalDate dataLanc = LocalDate.parse(strDate, formato);
  return dataLanc.format(formato);
 }

 /**
  * Rebuilds Recebido as the sum of the Valor column plus the current change, which matches how
  * adding a payment counts the full amount tendered.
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

 public void excluirTitulo() {
  // With an empty table this does nothing; with rows but no selection it asks the user to select
  // one.
  if (jtCobranca.getRowCount() > 0) {
   int linha = jtCobranca.getSelectedRow();
   if (linha < 0) {
    JOptionPane.showMessageDialog(getRootPane(), "Selecione o pagamento que deseja Excluir!",
     "Atenção", JOptionPane.INFORMATION_MESSAGE);
    jcbFormaPag.requestFocus();
   } else {
    ((DefaultTableModel) jtCobranca.getModel()).removeRow(jtCobranca.getSelectedRow());
    jcbFormaPag.requestFocus();
    // After removal, the totals are rebuilt from the rows that remain rather than adjusted. Change
    // is reset to zero, because it is no longer counted. Example: total 100,00 with rows 60,00 and
    // 40,00; removing the 40,00 row gives Recebido 60,00 and Restante 40,00.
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

 public boolean validaVlrPagamento() {
  try {

   // Checks run in order: payment complete, amount empty, then amount not positive. The first
   // check compares the exact label text, so it depends on the currency format producing "R$
   // 0,00".
   if (jlVlrRestante.getText().equals("R$ 0,00")) {
    JOptionPane.showMessageDialog(getRootPane(), "Pagamento concluído!",
     "Atenção", JOptionPane.INFORMATION_MESSAGE);
    jtfVlrParcela.setText("");
    jcbFormaPag.requestFocus();
    return false;
   }

   if (jtfVlrParcela.getText().equals("")) {
    JOptionPane.showMessageDialog(getRootPane(), "Pagamento pendente!",
     "Atenção", JOptionPane.INFORMATION_MESSAGE);
    return false;
   }
   // Converts the Brazilian-format input to a Java decimal; for example "1.234,56" becomes
   // "1234.56". Unparseable text falls into the catch below.
   String rec = jtfVlrParcela.getText().replace(".", "");
   rec = rec.replace(",", ".");
   if (Double.parseDouble(rec) <= 0) {
    JOptionPane.showMessageDialog(getRootPane(), "Pagamento pendente!",
     "Atenção", JOptionPane.INFORMATION_MESSAGE);
    jtfVlrParcela.setText("");
    jtfVlrParcela.requestFocus();
    return false;
   }
   return true;
  } catch (Exception e) {
   log.error(ExceptionUtils.getStackTrace(e));
   JOptionPane.showMessageDialog(getRootPane(), e.getMessage(), "ERRO", JOptionPane.ERROR_MESSAGE);
   jtfVlrParcela.setText("");
   jtfVlrParcela.requestFocus();
   return false;
  }
 }

 public void comboboxFormaPgto(String formaPgto) {
  jcbFormaPag.removeAllItems();
  List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();
  // A blank configured name falls back to "DINHEIRO".
  if (StringUtils.isBlank(formaPgto)) {
   formaPgto = "DINHEIRO";
  }
  final String buscaFormaPgto = formaPgto;

  // Keeps only forms of the three handled types, adding each to the combo box as the stream
  // reaches it, and selects those whose name matches without regard to case. If several match, the
  // last one stays selected. If none matches, the combo box keeps its first added item selected.
  formasPagamento.stream()
   .filter((f) -> f.getTpLanc().equals("Não Controla") || f.getTpLanc().equals("Caixa") ||
   f.getTpLanc().equals("Financeiro"))
   .map((f) -> {
    jcbFormaPag.addItem(f);
    return f;
   }).filter((f) -> f.getNome().toLowerCase().equals(buscaFormaPgto.toLowerCase()))
   .forEach((f) -> {
    jcbFormaPag.setSelectedItem(f);
   });
 }

 public void formatoData() { // Formatar Data
  MaskFormatter mascara = null;
  try {
   // The mask admits eight digits shown as dd/MM/yyyy, with underscores standing in for empty
   // positions while typing.
   mascara = new MaskFormatter("##/##/####");
   mascara.setPlaceholderCharacter('_');

  } catch (ParseException e) {
   log.error("Erro ao formatar data, motivo:");
   log.error(e.getMessage());
  }
  // The masked field becomes the editor of the date column only; the other columns stay read-only
  // through the model.
  JFormattedTextField jftf = new JFormattedTextField(mascara);
  TableColumn col = jtCobranca.getColumnModel().getColumn(4);
  col.setCellEditor(new DefaultCellEditor(jftf));
  jtCobranca.setRowHeight(20);
 }

 /**
  * Rewrites the selected row's value in the DFD currency format; with no selection it does
  * nothing.
  */
 public void formatoVlrTitulo() {
  if (jtCobranca.getSelectedRow() >= 0) {
   int linha = jtCobranca.getSelectedRow();
   BigDecimal valor = FormatterUtil.currency(String.valueOf(jtCobranca.getValueAt(linha,
    3)));
   jtCobranca.setValueAt(FormatterUtil.currency(valor, FormatterUtil.DFD), linha, 3);
  }
 }

 public void imprimirPDV() {
  // A per-user setting decides whether to ask before printing; when asked, a response of 2 skips
  // printing and email entirely.
  boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
  if (isAviso) {
   int resp = Notificacao.monta().setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realizar a impressão do pedido?").get();
   if (resp == 2) {
    return;
   }
  }
  try {
   // Prints the PDV report straight to the printer, then emails the document when quick-send is
   // enabled. Any failure in either step opens one error dialog.
   JasperPrint jpPrint = JasperUtil.getPDV(doc);
   PrinterService.impressaoDireta(jpPrint);
   if (doc.getParams().isPDVEnviarEmailRapido()) {
    EmailService.enviar(doc, false);
   }
  } catch (Exception ex) {
   DialogException.open("Problemas com impressão e/ou envio de documento", ex).get();
  }
 }

 /**
  * Validates, then builds and saves the payment records on a background worker, keeping the UI
  * locked behind the loading card until the save finishes or fails.
  */
 private void finalizar() {
  // The cash entries need an open register: it is opened first, then Finalizar is pressed again.
  if (doc.getParams().isPDVGeraCaixa() && !caixaController.isCaixaAberto()) {
   FrmCaixaAbertura.get(jbFinalizar);
   return;
  }
  // Saving stops here while any amount remains unpaid.
  if (validaVenda()) {

   // Shows the loading card and disables both buttons; the F12 shortcut checks the button's
   // enabled state, so it is blocked too.
   CardLayout cl = (CardLayout) jPanel2.getLayout();
   cl.show(jPanel2, "carregando");
   jbFinalizar.setEnabled(false);
   jbFechar.setEnabled(false);
   SwingWorker worker = new SwingWorker<Void, Void>() {

    @Override
    protected Void doInBackground() throws Exception {
     try {
      // Reading labels and the table and mutating doc run on the event thread through naEdt, while
      // the worker thread waits for the result.
      naEdt(() -> {

      // The condition is always set to A_PRAZO here, whatever mix of payment forms the table
      // holds.
      doc.setCondPag(DocUtil.CondPag.A_PRAZO);
      doc.setVlrRecebido(FormatterUtil.currency(jlVlrRecebido.getText()));
      doc.setVlrTroco(FormatterUtil.currency(jlVlrTroco.getText()));

      // The lists are cleared and rebuilt from the table on every attempt, so retrying after a
      // failed save does not duplicate entries.
      doc.getFinanceiro().clear();
      doc.getCaixa().clear();
      doc.getPagamentos().clear();
      IntStream.range(0, jtCobranca.getRowCount()).forEach(i -> {

       FormaPagamento formaPgto = (FormaPagamento) jtCobranca.getValueAt(i, 1);
       BigDecimal valor = FormatterUtil.currency(String.valueOf(jtCobranca.getValueAt(i, 3)));
       // The due date comes from the table text, which the user may have edited through the masked
       // date editor.
       LocalDate pagDataLanc = DataUtil.asLocalDate(String.valueOf(jtCobranca.getValueAt(i, 4)), "dd/MM/yyyy");

       // Gerando código de barras
       String barras = "";
       if (formaPgto.getTpLanc().equals("Financeiro")) {
        // Only Financeiro rows get a barcode: "2", the document number left-padded to 5 digits,
        // the series, the row number padded to 3 digits, and the due date as eight digits
        // yyyyMMdd. leftPad never truncates, so longer numbers lengthen the code.
        barras = "2"
         + StringUtils.leftPad(String.valueOf(doc.getNumero()), 5, "0")
         + doc.getSerie()
         + StringUtils.leftPad(String.valueOf(i + 1), 3, "0")
         + String.valueOf(DataUtil.asDate(pagDataLanc, "yyyy-MM-dd")).replace("-", "");
       }

       // Tabela de pagamentos
       Pagamento pag = new Pagamento();
       pag.setIdEmpresa(doc.getIdEmpresa());
       pag.setTipoDoc(doc.getTipoDoc());
       pag.setNumero(doc.getNumero());
       pag.setSerie(doc.getSerie());
       pag.setTipo(formaPgto.getTpLanc());
       pag.setTpPag(formaPgto.getTpPag());
       // The installment number is the row position across the whole table, not within its form. A
       // cash row first followed by two Financeiro rows gives parcelas 2 and 3.
       pag.setParcela(i + 1);
       pag.setIdFormaPag(formaPgto.getId());
       pag.setNomeFormaPag(formaPgto.getNome());
       pag.setValor(valor);
       pag.setDataEmissao(doc.getDataEmissao());
       pag.setHoraEmissao(LocalTime.now());
       pag.setDataLanc(pagDataLanc);
       pag.setBarras(barras);
       pag.setNossoNumero(null);
       doc.getPagamentos().add(pag);

       // Receivable and cash records are built only when the PDV parameters ask for them; "Não
       // Controla" rows never produce either, only a Pagamento.
       if (doc.getParams().isPDVGeraCaixa()) {

        // Financeiro
        if (formaPgto.getTpLanc().equals("Financeiro")) {

         // An open receivable for the customer: nothing paid yet, so the balance equals the row
         // value, with no interest, fine, discount or surcharge.
         Financeiro titulo = new Financeiro();
         titulo.setTipoDoc(DocUtil.TipoDoc.PDV);
         titulo.setNumero(doc.getNumero());
         titulo.setSerie(doc.getSerie());
         titulo.setParcela((i + 1));
         titulo.setDataEmissao(doc.getDataEmissao());
         titulo.setDataVencimento(pagDataLanc);
         titulo.setTipo(FinanceiroUtil.Tipo.R);
         titulo.setSituacao(FinanceiroUtil.Situacao.A);
         titulo.setIdCliForn(doc.getIdCliForn());
         titulo.setNomeCliForn(doc.getNomeCliForn());
         titulo.setVlrTitulo(valor);
         titulo.setVlrAcrescimo(BigDecimal.ZERO);
         titulo.setVlrDesconto(BigDecimal.ZERO);
         titulo.setVlrTotal(valor);
         titulo.setVlrPago(BigDecimal.ZERO);
         titulo.setVlrSaldo(valor);
         titulo.setIdPlanoConta(doc.getParams().getPDVIdPlanoConta());
         titulo.setIdCentroCusto(doc.getParams().getPDVIdCentroCusto());
         titulo.setIdFormaPag(formaPgto.getId());
         titulo.setNomeFormaPag(formaPgto.getNome());
         titulo.setFormaPagamento(Optional.ofNullable(formaPgto));
         // The bank id is copied only when the form has a bank; the Optional itself is stored
         // either way.
         if (formaPgto.getBanco().isPresent()) {
          titulo.setIdBanco(formaPgto.getBanco().get().getId());
         }
         titulo.setBanco(formaPgto.getBanco());
         titulo.setIdVen(doc.getIdVendedor());
         titulo.setNomeVen(doc.getNomeVendedor());
         titulo.setNossoNumero(null);
         titulo.setJuros(BigDecimal.ZERO);
         titulo.setMulta(BigDecimal.ZERO);
         titulo.setBarras(barras);
         doc.getFinanceiro().add(titulo);
        }

        // Caixa
        if (formaPgto.getTpLanc().equals("Caixa")) {
         // A cash inflow dated and timed now, whatever date the row shows, with a description
         // naming the form, the document number and the customer.
         Caixa lanc = new Caixa();
         lanc.setTipoDoc(DocUtil.TipoDoc.PDV);
         lanc.setNumero(doc.getNumero());
         lanc.setSerie(doc.getSerie());
         lanc.setDataLanc(LocalDate.now());
         lanc.setHoraLanc(LocalTime.now());
         String descricao = "Recebimento em " + formaPgto.getNome() + ", PDV n° " + doc.getNumero() + ", Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
         lanc.setDescricao(descricao);
         lanc.setTipo(CaixaUtil.Tipo.R);
         lanc.setVlrSaida(BigDecimal.ZERO);
         lanc.setVlrEntrada(valor);
         lanc.setIdPlanoConta(doc.getParams().getPDVIdPlanoConta());
         lanc.setIdCentroCusto(doc.getParams().getPDVIdCentroCusto());
         lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
         lanc.setIdFormaPag(formaPgto.getId());
         if (formaPgto.getBanco().isPresent()) {
          lanc.setIdBanco(formaPgto.getBanco().get().getId());
         }
         lanc.setBanco(formaPgto.getBanco());
         doc.getCaixa().add(lanc);
        }
       }

      });
      return null;
      });
      // The save runs on the worker thread. The second argument is true when the document is being
      // edited rather than created. A false result is treated as success.
      boolean isErro = docController.save(doc, doc.getEstado() == DocUtil.Estado.ALTERAR);
      if (!isErro) {

       // ==[ Gaveta ]===
       boolean abrirGaveta = doc.getPagamentos().stream().filter(p -> p.getTipo().equals("Caixa")).findFirst().isPresent();
       if (abrirGaveta) {
        PrinterService.abreGavetaCaixa();
       }
       // ==[ Imprimir ]====
       naEdt(() -> {
       imprimirPDV();

       // ==[ Confissão Divida ]==
       // Testa se o pagamento será realizado por financeiro
       boolean existeFinanceiro = doc.getPagamentos().stream().filter(p -> p.getTipo().equals("Financeiro")).findFirst().isPresent();
       if (existeFinanceiro) {
        // The debt-confession prompt applies only when a Financeiro payment exists and the
        // configured copy count is non-zero. With the per-user ask setting, only a response of 1
        // prints it.
        if (!(doc.getParams().getFinReceberConfissaoDivida() == 0)) {
         boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
         if (isAviso) {
          int resp = Notificacao.monta().setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja realizar a impressão da confissão de divida?").get();
          if (resp == 1) {
           imprimirConfissaoPDV();
          }
         } else {
          imprimirConfissaoPDV();
         }
        }
       }
       // ==[ Limpa venda ]==
       cl.show(jPanel2, "info");
       jbFinalizar.setEnabled(true);
       jbFechar.setEnabled(true);
       vendaPDV.reinicializaVenda();
       dispose();
       return null;
       });
      } else {
       // When the save reports an error, the form is only unlocked so the user can adjust and
       // retry; the lists are rebuilt on the next attempt.
       naEdt(() -> {
       cl.show(jPanel2, "info");
       jbFinalizar.setEnabled(true);
       jbFechar.setEnabled(true);
       return null;
       });
      }
     } catch (Exception ex) {
      // Exceptions from the save or rethrown by naEdt land here. invokeLater is used because the
      // worker has nothing more to wait for.
      SwingUtilities.invokeLater(() -> {
      cl.show(jPanel2, "info");
      jbFinalizar.setEnabled(true);
      jbFechar.setEnabled(true);
      DialogException.open("Problemas com a gravação do pedido", ex).get();
      });
     }
     return null;
    }
   };

   worker.execute();
  }
 }

 /**
  * Runs the task on the event thread, waits for it, and rethrows its exception.
  */
 private static void naEdt(Callable<Void> tarefa) throws Exception {
  // invokeAndWait throws an Error when called from the event thread itself, so this must be called
  // from a background thread such as the worker.
  FutureTask<Void> futuro = new FutureTask<>(tarefa);
  SwingUtilities.invokeAndWait(futuro);
  try {
   futuro.get();
  } catch (ExecutionException e) {
   // An Exception thrown by the task is rethrown as itself; an Error is rethrown still wrapped in
   // the ExecutionException.
   throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
  }
 }

 // Variables declaration - do not modify//GEN-BEGIN:variables
 private DatePicker dpPagamento;
 private EPanelRound ePanelRound1;
 private EPanelRound ePanelRound2;
 private javax.swing.JLabel jLabel1;
 private javax.swing.JLabel jLabel45;
 private javax.swing.JLabel jLabel46;
 private javax.swing.JLabel jLabel52;
 private javax.swing.JLabel jLabel55;
 private javax.swing.JPanel jPanel1;
 private javax.swing.JPanel jPanel2;
 private javax.swing.JPanel jPanel3;
 private javax.swing.JPanel jPanel4;
 private javax.swing.JPanel jPanel8;
 private javax.swing.JScrollPane jScrollPane9;
 private javax.swing.JSeparator jSeparator4;
 private info.valnodor.erp.components.button.ButtonSuccess jbCalcular_Caixa;
 private info.valnodor.erp.components.button.ButtonSuccess jbCalcular_Financeiro;
 private info.valnodor.erp.components.button.ButtonFechar jbFechar;
 private info.valnodor.erp.components.button.ButtonPrimary jbFinalizar;
 /**
  * Static, so it is shared across instances; each new dialog's initComponents replaces it.
  */
 private static javax.swing.JComboBox<FormaPagamento> jcbFormaPag;
 private javax.swing.JFormattedTextField jftfPagamento;
 private javax.swing.JLabel jlRecebido;
 private javax.swing.JLabel jlRestante;
 private javax.swing.JLabel jlTroco;
 private javax.swing.JLabel jlVlrRecebido;
 private javax.swing.JLabel jlVlrRestante;
 private javax.swing.JLabel jlVlrTroco;
 private javax.swing.JPanel jpCenter;
 private javax.swing.JPanel jpFormaPag;
 private javax.swing.JPanel jpNParcela;
 private javax.swing.JPanel jpPagamento;
 /**
  * Public and static so pagCaixa and pagFinanceiro can read it without an instance; each new
  * dialog's initComponents assigns it again.
  */
 public static javax.swing.JTable jtCobranca;
 private javax.swing.JTextField jtfNParcela;
 /**
  * Static like the combo box, and reassigned by each dialog's initComponents.
  */
 private static javax.swing.JTextField jtfVlrParcela;
 private info.valnodor.erp.components.panel.PanelCarregando panelCarregando1;
 // End of variables declaration//GEN-END:variables
}
