/*
 * Modal, undecorated dialog that closes a quick point-of-sale sale. It shows the document total,
 * lets the user pick a payment method and type the amount received, and works out the change or
 * the amount still owed. The caption of jLabel7 holds that result as state, and finalizar reads it
 * before saving. Finalizar rebuilds the document's payment and cash-entry lists and saves in a
 * SwingWorker. After that it can open the cash drawer, print, reset the sale through Venda and
 * close. The constructor must run initComponents before wiring key listeners or loading payment
 * methods, because both use the created fields.
 */
package info.valnodor.erp.view.venda.pdv;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.service.EmailService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog bound to one Doc and one Venda. The Doc is changed in place and saved, and the Venda is
 * asked to reset after a successful save.
 */
public final class FrmCadPedidoVendaRapida extends javax.swing.JDialog {

  /**
   * Logger is registered under a fixed string name rather than the class object.
   */
  private static final Logger log = LoggerFactory.getLogger("FrmCadPedidoVendaRapida");

  /**
   * Controllers belong to this dialog instance; docController saves in finalizar's background
   * task.
   */
  private final DocController docController = new DocController();
  /**
   * Asked by finalizar whether a cash register is open before any save is attempted.
   */
  private final CaixaController caixaController = new CaixaController();
  /**
   * Supplies every payment method; comboxFormaPag filters them into the combo.
   */
  private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();

  /**
   * Taken from doc.getParams() in the constructor. It decides whether a cash entry is required,
   * which method is preselected and whether the sale is emailed after printing.
   */
  private Parametros params;
  /**
   * Callback target whose reinicializaVenda is run only after a save takes the success path.
   */
  private Venda vendaPDV;
  /**
   * Document being finalized; finalizar overwrites its received and change values and refills its
   * cash, payment and financial lists.
   */
  private Doc doc;

  /**
   * Entry point that parents the dialog on the main window; because modal is true, setVisible
   * blocks until the dialog is disposed.
   */
  public static void get(Venda vendaPDV, Doc doc) {
    var frm = new FrmCadPedidoVendaRapida(FrmPrincipal.getInstancia(), true, vendaPDV, doc);
    frm.setVisible(true);
  }

  /**
   * Parent must be non-null, because its graphics configuration is used for centering. Doc and its
   * params must be non-null, because params are read without checks.
   */
  public FrmCadPedidoVendaRapida(java.awt.Frame parent, boolean modal, Venda vendaPDV, Doc doc) {
    super(parent, modal);

    initComponents();

    // Combos get their keys on both the combo and its editor component, because either one may
    // receive the keystrokes, depending on whether the combo is editable. Only a combo named
    // "formaPagamento" is wired here.
    ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
      // Any other component type falls to the else branch, so it gets the general shortcut
      // listener described there.
      if (c instanceof JComboBox) {
        Component editorComponent = ((JComboBox) c).getEditor().getEditorComponent();
        if ("formaPagamento".equals(c.getName())) {
          KeyAdapter teclasFormaPag = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
              // Shortcuts fire only for bare keys, so Shift+Enter or Ctrl+Esc do nothing here.
              var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
              if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter in the payment combo moves on to the received field instead of finalizing,
                // so choosing a method does not save by accident.
                jtfVlrRecebido.requestFocus();
              }
              if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F12) {//f12 Salvar Pedido
                jbFinalizar.doClick();
              }
              if (isNaoTemModificador && (evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {
                dispose();
              }
            }
          };
          editorComponent.addKeyListener(teclasFormaPag);
          c.addKeyListener(teclasFormaPag);
        }
      } else {
        // Every non-combo component gets this listener. The change calculation runs only for the
        // component named "vlrRecebido", while the F1, F12, Enter and Esc shortcuts work from any
        // of them.
        c.addKeyListener(new KeyAdapter() {
          @Override
          public void keyReleased(KeyEvent evt) {
            var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
            // Recomputed on each key release so the lower-right box follows typing. Example: total
            // 50,00 and received 60,00 gives "Valor Troco" R$ 10,00. Received 40,00 gives "Valor
            // Pendente" R$ 10,00.
            if (("vlrRecebido".equalsIgnoreCase(c.getName())) && isNaoTemModificador) {
              var vlrTotal = FormatterUtil.currency(jtfVlrVendaPDV.getText());
              var vlrRecebido = FormatterUtil.currency(jtfVlrRecebido.getText());
              // BigDecimal.compareTo returns -1, 0 or 1, so this tests for a received amount
              // strictly above zero.
              if (vlrRecebido.compareTo(BigDecimal.ZERO) == 1) {
                if (vlrRecebido.compareTo(vlrTotal) >= 0) {
                  // This caption is the flag finalizar checks: "Valor Troco" lets the sale be
                  // saved, "Valor Pendente" blocks it.
                  jLabel7.setText("Valor Troco");
                  jtfVlrTroco.setText(FormatterUtil.currency(vlrRecebido.subtract(vlrTotal), FormatterUtil.DFD));
                } else {
                  jLabel7.setText("Valor Pendente");
                  jtfVlrTroco.setText(FormatterUtil.currency(vlrTotal.subtract(vlrRecebido), FormatterUtil.DFD));
                }
              } else {
                // A zero or unparsable-to-positive amount resets to "Valor Troco" with zero
                // change, which also passes finalizar's check.
                jLabel7.setText("Valor Troco");
                jtfVlrTroco.setText("R$ 0,00");
              }
            }

            // F1 matches the "Forma de Pagamento (F1)" caption and jumps back to the payment
            // combo.
            if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F1) {
              jcbFormaPag.requestFocus();
            }
            if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F12) {//f12 Salvar Pedido
              jbFinalizar.doClick();
            }

            // Enter finalizes from any non-combo component, including the received field, so
            // typing an amount and pressing Enter completes the sale.
            if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ENTER) {
              jbFinalizar.doClick();
            }

            if (isNaoTemModificador && (evt.getKeyCode() == KeyEvent.VK_ESCAPE)) {
              dispose();
            }
          }
        });
      }
    });

    // FlatLaf style classes; the look they produce depends on the theme's definitions for these
    // class names.
    jPanel2.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay rounded p-6");
    ePanelRound2.putClientProperty(FlatClientProperties.STYLE_CLASS, "blue rounded");
    jLabel1.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");
    jPanel3.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");
    
    // Centers on the parent's screen rather than the primary screen. Example: a screen at x 0 and
    // width 1920, with a dialog 444 wide, gives x = 0 + 960 - 222 = 738. This replaces the
    // setLocationRelativeTo(null) done in initComponents, and relies on pack there having set the
    // size.
    GraphicsConfiguration gc = parent.getGraphicsConfiguration();
    Rectangle bounds = gc.getBounds();
    super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2,
    bounds.y + bounds.height / 2 - super.getHeight() / 2);

    this.vendaPDV = vendaPDV;

    // Read before comboxFormaPag, which needs the configured default method name.
    params = doc.getParams();

    this.doc = doc;

    // Preselects the parameter's method name, falling back to "DINHEIRO" when blank.
    comboxFormaPag(params.getPDVNomeFormaPag());

    jtfVlrVendaPDV.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
    // Received starts equal to the total, so change is zero and Finalizar can be pressed at once
    // without typing.
    jtfVlrRecebido.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

    // Ancestor events fire when the field's parent chain is shown, which lets the listener act
    // once the dialog is actually visible.
    jtfVlrRecebido.addAncestorListener(new RequestFocusListener());
  }

  /**
   * Builds and lays out all widgets. The names "vlrRecebido" and "formaPagamento" set here are
   * what the constructor's listeners match on, so renaming them silently disables the change
   * calculation or the combo shortcuts.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        ePanelRound1 = new info.valnodor.erp.components.EPanelRound();
        ePanelRound2 = new info.valnodor.erp.components.EPanelRound();
        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jtfVlrVendaPDV = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        jLabel4 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jtfVlrRecebido = new javax.swing.JTextField();
        jtfVlrTroco = new javax.swing.JTextField();
        jcbFormaPag = new javax.swing.JComboBox<>();
        jPanel3 = new javax.swing.JPanel();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
        jbFinalizar = new info.valnodor.erp.components.button.ButtonPrimary();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Venda Rápida");
        setMinimumSize(new java.awt.Dimension(444, 299));
        // Without window decorations there is no title-bar close button, so Fechar and Esc are the
        // ways out.
        setUndecorated(true);

        jPanel2.setBackground(new java.awt.Color(230, 232, 232));
        jPanel2.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(198, 204, 211)), javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        jPanel2.setLayout(new java.awt.BorderLayout());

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

        jLabel1.setBackground(new java.awt.Color(255, 255, 255));
        jLabel1.setFont(new java.awt.Font("Segoe UI Symbol", 1, 18)); // NOI18N
        jLabel1.setForeground(new java.awt.Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("PDV Venda Rápida");
        ePanelRound2.add(jLabel1, java.awt.BorderLayout.CENTER);

        ePanelRound1.add(ePanelRound2, java.awt.BorderLayout.NORTH);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setOpaque(false);

        jLabel2.setBackground(new java.awt.Color(255, 255, 255));
        jLabel2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText("Forma de Pagamento (F1)");

        jtfVlrVendaPDV.setBackground(new java.awt.Color(255, 255, 255));
        jtfVlrVendaPDV.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jtfVlrVendaPDV.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtfVlrVendaPDV.setText("R$ 0,00");

        jLabel3.setBackground(new java.awt.Color(255, 255, 255));
        jLabel3.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText("Total Venda");

        jLabel4.setBackground(new java.awt.Color(255, 255, 255));
        jLabel4.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel4.setText("Valor Recebido");

        jLabel7.setBackground(new java.awt.Color(255, 255, 255));
        jLabel7.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel7.setText("Valor Troco");

        jtfVlrRecebido.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jtfVlrRecebido.setForeground(FlatUIUtils.getUIColor("Primary", java.awt.Color.BLUE));
        jtfVlrRecebido.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfVlrRecebido.setText("R$ 0,00");
        // Must match the name tested in the constructor's key listener.
        jtfVlrRecebido.setName("vlrRecebido"); // NOI18N
        // Selecting all on focus means the first digit typed replaces the prefilled total.
        jtfVlrRecebido.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfVlrRecebidoFocusGained(evt);
            }
        });
        // keyTyped is the event where a consumed character is kept from being inserted, so
        // filtering happens here and not on key release.
        jtfVlrRecebido.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfVlrRecebidoKeyTyped(evt);
            }
        });

        // Read-only: it is written by the key listener and read back by finalizar as the change
        // value.
        jtfVlrTroco.setEditable(false);
        jtfVlrTroco.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jtfVlrTroco.setForeground(FlatUIUtils.getUIColor("Danger", java.awt.Color.RED));
        jtfVlrTroco.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfVlrTroco.setText("R$ 0,00");

        jcbFormaPag.setFont(new java.awt.Font("Segoe UI Symbol", 0, 14)); // NOI18N
        // Name checked by the constructor to give this combo its own Enter, F12 and Esc handling.
        jcbFormaPag.setName("formaPagamento"); // NOI18N

        // Two rows split by a separator: payment method beside the total, then received amount
        // beside change or pending.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator1)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbFormaPag, javax.swing.GroupLayout.PREFERRED_SIZE, 187, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jtfVlrVendaPDV, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 187, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 181, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(6, 6, 6)
                                .addComponent(jtfVlrTroco, javax.swing.GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE))
                            .addComponent(jLabel7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jtfVlrVendaPDV, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jcbFormaPag))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 9, Short.MAX_VALUE)
                .addComponent(jSeparator1, javax.swing.GroupLayout.PREFERRED_SIZE, 10, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfVlrTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(20, 20, 20))
        );

        ePanelRound1.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel3.setPreferredSize(new java.awt.Dimension(401, 50));
        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 6, 0));

        // Fechar only disposes; nothing on the document is saved.
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel3.add(jbFechar);

        jbFinalizar.setText("Finalizar (F12)");
        jbFinalizar.setPreferredSize(new java.awt.Dimension(155, 35));
        jbFinalizar.setSvgIconPath("icons/svg/save.svg");
        // The same button is clicked programmatically by the F12 and Enter shortcuts, so all
        // finalize paths go through this listener.
        jbFinalizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jPanel3.add(jbFinalizar);

        ePanelRound1.add(jPanel3, java.awt.BorderLayout.SOUTH);

        jPanel2.add(ePanelRound1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        // Packs to preferred sizes so the constructor's centering uses real width and height.
        pack();
        setLocationRelativeTo(null);
  }

  /**
   * A JFormattedTextField can reset its text or caret while handling focus. Deferring selectAll
   * with invokeLater keeps the selection. The received field is a plain JTextField, so it takes
   * the direct branch.
   */
  private void jtfVlrRecebidoFocusGained(java.awt.event.FocusEvent evt) {
    if (evt.getSource() instanceof JFormattedTextField) {
      var jftf = (JFormattedTextField) evt.getSource();
      SwingUtilities.invokeLater(() -> jftf.selectAll());
    } else if (evt.getSource() instanceof JTextField) {
      var jtf = (JTextField) evt.getSource();
      jtf.selectAll();
    }
  }

  /**
   * Only digits and one comma get through. Example: with "12,5" in the field, a typed "," is
   * consumed, and a typed "a" is always consumed. The comma test looks at the whole current text,
   * including any selected part.
   */
  private void jtfVlrRecebidoKeyTyped(java.awt.event.KeyEvent evt) {
    var caracteres = "0987654321,";
    if (",".equals(evt.getKeyChar() + "")) {
      if (jtfVlrRecebido.getText().contains(",")) {
        evt.consume();
      }
    } else if (!caracteres.contains(evt.getKeyChar() + "")) {
      evt.consume();
    }
  }

  private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
    dispose();
  }

  private void jbFinalizarActionPerformed(java.awt.event.ActionEvent evt) {
    finalizar();
  }

  /**
   * Validates, fills the document's payment data on the event thread, then saves off the event
   * thread and finishes on the event thread in done.
   */
  public void finalizar() {
    // The cash entry needs an open register: it is opened first, then Finalizar is pressed again.
    if (params.isPDVGeraCaixa() && !caixaController.isCaixaAberto()) {
      FrmCaixaAbertura.get(jbFinalizar);
      return;
    }
    // Controls are disabled to stop a second submit while saving; every exit below, including
    // failures, enables them again.
    jcbFormaPag.setEnabled(false);
    jtfVlrRecebido.setEnabled(false);
    jbFinalizar.setEnabled(false);
    jbFechar.setEnabled(false);

    // Only a "Valor Troco" caption lets the sale proceed; "Valor Pendente" means the received
    // amount is below the total.
    if (jLabel7.getText().equals("Valor Troco")) {
      try {

        // The formatted field texts are parsed back into BigDecimal values, so they must stay in a
        // form FormatterUtil.currency accepts.
        doc.setVlrRecebido(FormatterUtil.currency(jtfVlrRecebido.getText()));
        doc.setVlrTroco(FormatterUtil.currency(jtfVlrTroco.getText()));

        // Clearing first keeps a retry after a failed save from adding a second cash entry or
        // payment.
        doc.getCaixa().clear();
        doc.getPagamentos().clear();
        doc.getFinanceiro().clear();

        // With an empty combo this is null, and the next dereference throws into the outer catch,
        // which enables the controls again and shows the error.
        FormaPagamento formaPgto = (FormaPagamento) jcbFormaPag.getSelectedItem();

        // Cash entry is made only when the parameter asks for it and the method's launch type is
        // "Caixa". Its amount is the sale total, not the received amount: received 60 on a total
        // of 50 records 50.
        if (params.isPDVGeraCaixa() && formaPgto.getTpLanc().equals("Caixa")) {
          Caixa lanc = new Caixa();
          lanc.setTipoDoc(doc.getTipoDoc());
          lanc.setNumero(doc.getNumero());
          lanc.setSerie(doc.getSerie());
          lanc.setIdEmpresa(doc.getIdEmpresa());
          lanc.setDataLanc(LocalDate.now());
          lanc.setHoraLanc(LocalTime.now());
          // Example: "Recebimento em DINHEIRO, PDV n° 15, Cliente 3 - " followed by the client
          // name.
          String descricao = "Recebimento em " + formaPgto.getNome() + ", PDV n° " + doc.getNumero() + ", Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
          lanc.setDescricao(descricao);
          lanc.setTipo(CaixaUtil.Tipo.R);
          lanc.setVlrSaida(BigDecimal.ZERO);
          lanc.setVlrEntrada(doc.getVlrTotal());
          lanc.setIdPlanoConta(params.getPDVIdPlanoConta());
          lanc.setIdCentroCusto(params.getPDVIdCentroCusto());
          lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
          lanc.setIdFormaPag(formaPgto.getId());
          // Bank id is set only when the method carries a bank; the Optional itself is stored
          // either way.
          if (formaPgto.getBanco().isPresent()) {
            lanc.setIdBanco(formaPgto.getBanco().get().getId());
          }
          lanc.setBanco(formaPgto.getBanco());
          doc.getCaixa().add(lanc);
        }

        // One payment as installment 1 for the full total; barcode and bank reference are set to
        // empty.
        Pagamento pag = new Pagamento();
        pag.setTipoDoc(doc.getTipoDoc());
        pag.setNumero(doc.getNumero());
        pag.setSerie(doc.getSerie());
        pag.setTipo(formaPgto.getTpLanc());
        pag.setTpPag(formaPgto.getTpPag());
        pag.setParcela(1);
        pag.setIdFormaPag(formaPgto.getId());
        pag.setNomeFormaPag(formaPgto.getNome());
        pag.setValor(doc.getVlrTotal());
        pag.setDataEmissao(LocalDate.now());
        pag.setHoraEmissao(LocalTime.now());
        pag.setDataLanc(LocalDate.now());
        pag.setBarras("");
        pag.setNossoNumero("");

        doc.getPagamentos().add(pag);

        // Saving runs in doInBackground off the event thread, and done runs back on the event
        // thread, where the Swing updates are made.
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {

          @Override
          protected Boolean doInBackground() throws Exception {
            // The second argument is true when the document is in ALTERAR state, meaning an
            // existing document is being edited.
            return docController.save(doc, doc.getEstado() == DocUtil.Estado.ALTERAR);
          }

          @Override
          protected void done() {
            try {
              // get returns the save result, or rethrows a background exception wrapped in
              // ExecutionException, which the catch below handles. A false result takes the
              // drawer, print and reset path, and a true result only enables the controls again.
              var isErro = get();

              if (!isErro) {

                // The drawer opens for "Caixa" methods whether or not a cash entry was generated.
                if (formaPgto.getTpLanc().equals("Caixa")) {
                  PrinterService.abreGavetaCaixa();
                }

                // Printing comes before the sale is reset.
                imprimirPDV();

                vendaPDV.reinicializaVenda();

                jcbFormaPag.setEnabled(true);
                jtfVlrRecebido.setEnabled(true);
                jbFinalizar.setEnabled(true);
                jbFechar.setEnabled(true);

                // Disposing ends the modal setVisible call in get.
                dispose();

              } else {
                jbFinalizar.setEnabled(true);
                jbFechar.setEnabled(true);
                jcbFormaPag.setEnabled(true);
                jtfVlrRecebido.setEnabled(true);
              }

            } catch (Exception ex) {
              jcbFormaPag.setEnabled(true);
              jtfVlrRecebido.setEnabled(true);
              jbFinalizar.setEnabled(true);
              jbFechar.setEnabled(true);
              DialogException.open("Problemas ao gravar pedido", ex).get();
            }
          }

        };

        worker.execute();

      } catch (Exception ex) {
        jcbFormaPag.setEnabled(true);
        jtfVlrRecebido.setEnabled(true);
        jbFinalizar.setEnabled(true);
        jbFechar.setEnabled(true);
        DialogException.open("Problemas ao gravar pedido", ex).get();
      }
    } else {
      jbFinalizar.setEnabled(true);
      jbFechar.setEnabled(true);
      jcbFormaPag.setEnabled(true);
      jtfVlrRecebido.setEnabled(true);
      JOptionPane.showMessageDialog(null, "Verificar valor pendente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Reloads the combo from all methods, leaving out those whose launch type is "Financeiro". It
   * selects the one whose name matches, ignoring case; if several match, the last one wins.
   */
  public void comboxFormaPag(String formaPgto) {
    jcbFormaPag.removeAllItems();

    var formasPagamento = formaPagamentoController.getAll();

    // A blank or null name falls back to "DINHEIRO".
    if (StringUtils.isBlank(formaPgto)) {
      formaPgto = "DINHEIRO";
    }

    // Copy made so the lambda below can capture an effectively final variable.
    var buscaFormaPgto = formaPgto;

    // The map step adds each remaining method to the combo as a side effect. The terminal forEach
    // drives the stream, so every item is added in order. If nothing matches, the default combo
    // model keeps the first item added as the selection.
    formasPagamento.stream()
        .filter(f -> !("Financeiro".equals(f.getTpLanc())))
        .map(f -> {
          jcbFormaPag.addItem(f);
          return f;
        })
        .filter(f -> f.getNome().toLowerCase().equals(buscaFormaPgto.toLowerCase()))
        .forEach(f -> jcbFormaPag.setSelectedItem(f));
  }

  /**
   * Prints the sale receipt for this dialog's document, optionally after asking, and may email it.
   */
  public void imprimirPDV() {

    // This is a per-user switch. For user id 7 the key is "valnodor.usuario.7.avisoImprimir", and a
    // missing key means no prompt.
    var isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
    if (isAviso) {
      var resp = Notificacao
          .monta()
          .setIcon("icons8_ask_question_110px.png")
          .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
          .setMensagem("Deseja realizar a impressão do pedido?")
          .get();

      // A reply of 2 from the question dialog skips printing and emailing.
      if (resp == 2) {
        return;
      }
    }

    try {

      // Builds the report from the current document and sends it straight to the printer.
      JasperPrint jpPrint = JasperUtil.getPDV(doc);

      PrinterService.impressaoDireta(jpPrint);

      // Email is sent on its own thread so the event thread is not held up. It is reached only
      // when printing did not throw.
      if (params.isPDVEnviarEmailRapido()) {
        new Thread(() -> EmailService.enviar(doc)).start();
      }

    } catch (Exception ex) {
      // Only the exception message is logged, not the stack trace.
      log.error("Erro ao imprimir PDV, motivo:");
      log.error(ex.getMessage());
      JOptionPane.showMessageDialog(null, "Ocorreu uma falha durante a impressão!\n" + ex, "Erro", JOptionPane.ERROR_MESSAGE);
    }

  }

// Variables declaration - do not modify
  private info.valnodor.erp.components.EPanelRound ePanelRound1;
  /**
   * Header band with rounded top corners, holding the title label.
   */
  private info.valnodor.erp.components.EPanelRound ePanelRound2;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  /**
   * Its caption holds the change-or-pending state that finalizar reads, so the texts "Valor Troco"
   * and "Valor Pendente" must stay exact.
   */
  private javax.swing.JLabel jLabel7;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  private javax.swing.JPanel jPanel3;
  private javax.swing.JSeparator jSeparator1;
  private info.valnodor.erp.components.button.ButtonFechar jbFechar;
  private info.valnodor.erp.components.button.ButtonPrimary jbFinalizar;
  /**
   * Static, so it is shared by all instances; each new dialog's initComponents replaces it with
   * its own combo.
   */
  private static javax.swing.JComboBox<info.valnodor.erp.entity.FormaPagamento> jcbFormaPag;
  /**
   * Holds the typed received amount, filtered to digits and one comma by keyTyped.
   */
  private javax.swing.JTextField jtfVlrRecebido;
  /**
   * Shows change or pending amount, and is parsed back as the change value when saving.
   */
  private javax.swing.JTextField jtfVlrTroco;
  /**
   * A public static JLabel despite the jtf prefix. Each new dialog replaces it, and its text is
   * the total the change calculation reads.
   */
  public static javax.swing.JLabel jtfVlrVendaPDV;
// End of variables declaration//GEN-END:variables
}
