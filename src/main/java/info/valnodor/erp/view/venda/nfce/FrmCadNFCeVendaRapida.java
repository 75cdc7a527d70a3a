/*
 * Runs a quick-sale payment dialog for an NFC-e Doc, kept as a single instance through get and
 * cleared when the window closes. The constructor fills the consumer, payment combo and amount
 * fields from the Doc and its Parametros. Key and focus handlers then keep the received amount,
 * the change or pending label and the CPF/CNPJ mask in step as the user types. From there enviar
 * validates the form, and geraXmlNFCe writes consumer, payment and cash entries into the Doc
 * before a SwingWorker saves and sends it. gravarNFCe instead numbers the Doc and saves it through
 * DocController directly. Both paths first check that no send is still running and that the cash
 * register is open when the parameters ask for a cash entry.
 */
package info.valnodor.erp.view.venda.nfce;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Undecorated modal dialog for a quick NFC-e sale. It collects the payment method, received amount
 * and consumer, then either sends the Doc or saves it.
 */
public final class FrmCadNFCeVendaRapida extends JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFCeVendaRapida");
    /**
     * Single open dialog handed out by get; formWindowClosed sets it back to null, so the next get
     * builds a fresh dialog for the next Doc.
     */
    private static FrmCadNFCeVendaRapida instancia;
    private final DocController docController = new DocController();
    private final CaixaController caixaController = new CaixaController();
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    /**
     * Customer taken from the Doc in the constructor or picked by search; it stays null for an
     * unidentified consumer, and geraXmlNFCe wraps it in an Optional for the Doc.
     */
    private Pessoa cliente;
    private Parametros params;
    /**
     * The Doc being paid; every handler mutates this same object, so a second send or save
     * rebuilds its payment and cash lists from scratch.
     */
    private Doc doc;
    /**
     * Last send started by geraXmlNFCe; while it is not done, enviar and gravarNFCe return at
     * once, so the same Doc is not saved or sent twice in parallel.
     */
    private SwingWorker<Boolean, Void> workerEnviar;

    /**
     * Null whenever no quick-sale dialog is open.
     */
    public static FrmCadNFCeVendaRapida getInstancia() {
        return instancia;
    }

    /**
     * Builds the dialog only when none is open; if one already exists, the doc argument is ignored
     * and the existing Doc is kept. Because the dialog is modal, setVisible(true) blocks the
     * caller until the dialog is hidden or disposed.
     */
    public static void get(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCadNFCeVendaRapida(FrmPrincipal.getInstancia(), true, doc);
        }
        instancia.setVisible(true);
    }

    public FrmCadNFCeVendaRapida(Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        // initComponents runs before anything else because every line below writes into components
        // it creates.
        initComponents();

        this.params = doc.getParams();
        this.doc = doc;

        // The consumer fields are filled from the Doc only when it has a CliForn whose CPF/CNPJ
        // keeps at least one digit after non-digits are stripped. A customer with a blank or
        // punctuation-only document falls back to the placeholders, and cliente stays null.
        if (doc.getCliForn().isPresent() && (!doc.getCliForn().isPresent() || !StringUtils.isBlank(doc.getCliForn().get().getCpfCnpj().replaceAll("\\D", "")))) {
            cliente = doc.getCliForn().get();
            jtfCNPJCPF.setText(doc.getCliForn().get().getCpfCnpj());
            jtfNomeConsumidor.setText(doc.getCliForn().get().getNome());

        } else {
            // These placeholder texts double as markers: the focus handlers clear and restore
            // them, and enviar compares the name field against the same string.
            jtfCNPJCPF.setText("CPF ou CNPJ");
            jtfNomeConsumidor.setText("Consumidor não identificado");

        }

        // An empty or blank configured name makes comboxFormaPag fall back to DINHEIRO.
        comboxFormaPag(params.getNFCeNomeFormaPag());

        jtfVlrVendaNFCe.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
        // The received field starts equal to the total, so the change is zero and jLabel7 keeps
        // its Valor Troco text, which is what enviar requires before it proceeds.
        jtfVlrRecebido.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

        jtfVlrRecebido.addAncestorListener(new RequestFocusListener());
        // Restores the Validar checkbox from the application property, false when unset;
        // jcbValidarXMLActionPerformed writes it back on each toggle.
        jcbValidarXML.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.nfce.valida.xml", false));

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        // Builds the layout: a title band with the Validar box on top, the form panel in the
        // centre and three equal buttons below. The dialog is undecorated, so it has no title-bar
        // close button; the Cancel button and the Esc handlers close it through dispose, which
        // fires the windowClosed event handled by formWindowClosed.
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jcbValidarXML = new JCheckBox();
        jLabel1 = new JLabel();
        jPanel7 = new JPanel();
        jtfVlrTroco = new JTextField();
        jLabel7 = new JLabel();
        jtfVlrRecebido = new JTextField();
        jLabel4 = new JLabel();
        jcbFormaPag = new JComboBox<>();
        jLabel2 = new JLabel();
        jtfVlrVendaNFCe = new JLabel();
        jLabel3 = new JLabel();
        jtfCNPJCPF = new JTextField();
        jButton1 = new JButton();
        jtfNomeConsumidor = new JTextField();
        jPanel2 = new JPanel();
        jbFinalizar = new JButton();
        jbGravar = new JButton();
        jbCancelar = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Venda Rapida");
        setMinimumSize(new Dimension(499, 329 ));
        setUndecorated(true);
        // Runs on every dispose, whatever closed the dialog, so the singleton reset and the focus
        // return in formWindowClosed happen on cancel, save and send alike.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setBackground(new Color(220, 220, 220));
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(153, 153, 153), 1, true), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        jPanel1.setLayout(new BorderLayout());

        jPanel3.setBackground(new Color(71, 71, 135));
        jPanel3.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        jPanel3.setLayout(new BorderLayout());

        jcbValidarXML.setText("Validar");
        jcbValidarXML.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbValidarXML.setFocusPainted(false);
        jcbValidarXML.setFocusable(false);
        jcbValidarXML.setFont(new Font("Segoe UI", 1, 12));
        jcbValidarXML.setForeground(new Color(255, 255, 255));
        jcbValidarXML.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbValidarXMLActionPerformed(evt);
            }
        });
        jPanel3.add(jcbValidarXML, BorderLayout.EAST);

        jLabel1.setFont(new Font("Segoe UI Semibold", 1, 18)); // NOI18N
        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText("Venda rápida");
        jPanel3.add(jLabel1, BorderLayout.CENTER);

        jPanel1.add(jPanel3, BorderLayout.NORTH);

        jPanel7.setBackground(new Color(250, 252, 252));
        jPanel7.setBorder(BorderFactory.createEmptyBorder(15, 20, 5, 20));
        jPanel7.setMaximumSize(null);

        // Read-only: its text is computed by jtfVlrRecebidoKeyReleased and later parsed back into
        // the Doc's change amount.
        jtfVlrTroco.setEditable(false);
        jtfVlrTroco.setFont(new Font("Segoe UI Historic", 0, 18)); // NOI18N
        jtfVlrTroco.setForeground(new Color(204, 0, 0));
        jtfVlrTroco.setHorizontalAlignment(SwingConstants.CENTER);
        jtfVlrTroco.setText("R$ 0,00");
        jtfVlrTroco.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(204, 0, 0)));

        jLabel7.setFont(new Font("Segoe UI", 0, 14));
        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("Valor Troco");

        jtfVlrRecebido.setFont(new Font("Segoe UI Historic", 0, 18)); // NOI18N
        jtfVlrRecebido.setHorizontalAlignment(JTextField.CENTER);
        jtfVlrRecebido.setText("R$ 0,00");
        jtfVlrRecebido.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0, 153, 255)));
        jtfVlrRecebido.setNextFocusableComponent(jtfCNPJCPF);
        jtfVlrRecebido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfVlrRecebidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfVlrRecebidoFocusLost(evt);
            }
        });
        // Typed keys filter the input, released keys recompute the change, and pressed keys handle
        // navigation and shortcuts.
        jtfVlrRecebido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfVlrRecebidoKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfVlrRecebidoKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfVlrRecebidoKeyTyped(evt);
            }
        });

        jLabel4.setFont(new Font("Segoe UI", 0, 14));
        jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel4.setText("Valor Recebido");

        jcbFormaPag.setFont(new Font("Segoe UI Symbol", 0, 14));
        jcbFormaPag.setBorder(null);
        jcbFormaPag.setPreferredSize(new Dimension(52, 30));
        jcbFormaPag.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbFormaPagKeyPressed(evt);
            }
        });

        jLabel2.setFont(new Font("Segoe UI", 0, 14));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Forma de Pagamento (F1)");

        // A JLabel holding the formatted sale total; the change calculation and geraXmlNFCe parse
        // its text back into a number.
        jtfVlrVendaNFCe.setFont(new Font("Segoe UI Historic", 0, 18)); // NOI18N
        jtfVlrVendaNFCe.setHorizontalAlignment(JTextField.CENTER);
        jtfVlrVendaNFCe.setText("R$ 0,00");
        jtfVlrVendaNFCe.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        jtfVlrVendaNFCe.setPreferredSize(new Dimension(62, 30));

        jLabel3.setFont(new Font("Segoe UI", 0, 14));
        jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel3.setText("Total Venda");

        jtfCNPJCPF.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        jtfCNPJCPF.setText("CPF ou CNPJ");
        jtfCNPJCPF.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        jtfCNPJCPF.setPreferredSize(new Dimension(104, 30));
        jtfCNPJCPF.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfCNPJCPFFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfCNPJCPFFocusLost(evt);
            }
        });
        jtfCNPJCPF.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfCNPJCPFKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfCNPJCPFKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfCNPJCPFKeyTyped(evt);
            }
        });

        jButton1.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jButton1.setText("Buscar (F4)");
        jButton1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jButton1.setToolTipText("Pesquisar cadastro de clientes");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jtfNomeConsumidor.setFont(new Font("Tahoma", 0, 18)); // NOI18N
        jtfNomeConsumidor.setText("Consumidor não identificado");
        jtfNomeConsumidor.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(153, 153, 153)));
        jtfNomeConsumidor.setPreferredSize(new Dimension(226, 30));
        jtfNomeConsumidor.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfNomeConsumidorFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfNomeConsumidorFocusLost(evt);
            }
        });
        jtfNomeConsumidor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jtfNomeConsumidorActionPerformed(evt);
            }
        });
        jtfNomeConsumidor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNomeConsumidorKeyPressed(evt);
            }
        });

        // Rows from top: payment and total labels, the combo and total, received and change
        // labels, the two amount fields, CPF/CNPJ with its search button, then the consumer name.
        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, 208, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jtfVlrVendaNFCe, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jtfVlrRecebido, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jtfVlrTroco))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel7Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addGap(61, 61, 61)
                                .addComponent(jLabel3))
                            .addGroup(jPanel7Layout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addGap(129, 129, 129)
                                .addComponent(jLabel7)))
                        .addGap(0, 146, Short.MAX_VALUE))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jtfCNPJCPF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jtfNomeConsumidor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3))
                .addGap(5, 5, 5)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfVlrVendaNFCe, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel4)
                    .addComponent(jLabel7))
                .addGap(5, 5, 5)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfVlrRecebido, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfVlrTroco, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfCNPJCPF, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jtfNomeConsumidor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel1.add(jPanel7, BorderLayout.CENTER);

        jPanel2.setBackground(new Color(240, 243, 243));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel2.setMaximumSize(null);
        jPanel2.setPreferredSize(new Dimension(424, 55));
        // One row of three columns, so Enviar, Gravar and Cancelar get equal widths with 12-pixel
        // gaps.
        jPanel2.setLayout(new GridLayout(1, 3, 12, 12));

        jbFinalizar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_ok_20px.png"))); // NOI18N
        jbFinalizar.setText("Enviar (F12)");
        jbFinalizar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbFinalizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jbFinalizar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jbFinalizarKeyPressed(evt);
            }
        });
        jPanel2.add(jbFinalizar);

        jbGravar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_save_20px.png"))); // NOI18N
        jbGravar.setText("Gravar (F2)");
        jbGravar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Gravar cannot take focus, so tabbing moves from Enviar straight to Cancelar; it is
        // reached by a click or by F2 from a field.
        jbGravar.setFocusable(false);
        jbGravar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbGravarActionPerformed(evt);
            }
        });
        jPanel2.add(jbGravar);

        jbCancelar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbCancelar.setPreferredSize(new Dimension(135, 30));
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelar);

        jPanel1.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>                        

    /**
     * Closes without touching the Doc; formWindowClosed still runs.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {                                           
        dispose();
    }                                          

    private void jtfVlrRecebidoFocusGained(FocusEvent evt) {                                           
        // The received field is a plain JTextField, so the second branch is the one taken here.
        // The formatted-field branch defers selectAll with invokeLater so that it runs after the
        // focus change has finished.
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }                                          

    /**
     * Every focusable field repeats the same key set because the dialog registers no key bindings
     * of its own: Enter moves on, F1 goes to the payment combo, F4 searches a customer, F12 sends,
     * F2 saves and Esc closes.
     */
    private void jtfVlrRecebidoKeyPressed(KeyEvent evt) {                                          
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jtfCNPJCPF.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            jcbFormaPag.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            enviar();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            gravarNFCe();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }                                         

    private void jbFinalizarActionPerformed(ActionEvent evt) {                                            
        enviar();
    }                                           

    /**
     * Lets only digits and the comma through as typed characters; dots, letters and the R$ prefix
     * are dropped, so the parse in keyReleased sees a comma-decimal amount.
     */
    private void jtfVlrRecebidoKeyTyped(KeyEvent evt) {                                        
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }                                       

    /**
     * Parses both amounts by removing R$ and thousands dots and turning the comma into a decimal
     * point: a total of R$ 1.234,50 becomes 1234.5. A received 1300 then shows a change of 65.50,
     * while 1000 shows 234.50 pending, both formatted with the default locale's symbols.
     */
    private void jtfVlrRecebidoKeyReleased(KeyEvent evt) {                                           
        DecimalFormat dfd = new DecimalFormat("R$ #,##0.00");
        double vlrTotal = Double.parseDouble(jtfVlrVendaNFCe.getText().replace("R$", "").replace(".", "").replace(",", ".").trim());
        double vlrRecebido = 0;

        if (!jtfVlrRecebido.getText().equals("")) {
            vlrRecebido = Double.parseDouble(jtfVlrRecebido.getText().replace("R$", "").replace(".", "").replace(",", ".").trim());
        }

        // jLabel7's text is the state that enviar reads. Valor Pendente blocks sending until the
        // received amount covers the total, and an empty or zero amount resets to Valor Troco with
        // R$ 0,00.
        if (vlrRecebido > 0) {
            if (vlrRecebido >= vlrTotal) {
                jLabel7.setText("Valor Troco");
                jtfVlrTroco.setText(dfd.format((vlrRecebido - vlrTotal)));
            } else {
                jLabel7.setText("Valor Pendente");
                jtfVlrTroco.setText(dfd.format((vlrTotal - vlrRecebido)));
            }
        } else {
            jLabel7.setText("Valor Troco");
            jtfVlrTroco.setText("R$ 0,00");
        }
    }                                          

    private void jtfCNPJCPFKeyReleased(KeyEvent evt) {                                       
        // Reformats from the digits alone on each key release: up to 11 digits go through the CPF
        // formatter and 12 or more through the CNPJ one, so the mask switches as the 12th digit is
        // typed.
        String valor = jtfCNPJCPF.getText().replaceAll("\\D", "");

        if (valor.length() <= 11) {
            jtfCNPJCPF.setText(FormatterUtil.formatarCPF(valor));
        } else {
            jtfCNPJCPF.setText(FormatterUtil.formatarCNPJ(valor));
        }
    }                                      

    private void jtfCNPJCPFKeyTyped(KeyEvent evt) {                                    

        // Once 14 digits are present, the typed character is replaced with a form feed, which is
        // not in the digit set below and so gets consumed; this caps input at the 14 digits of a
        // CNPJ.
        if (jtfCNPJCPF.getText().replaceAll("\\D", "").length() > 13) {
            evt.setKeyChar('\f');
        }

        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }                                   

    private void jtfNomeConsumidorFocusLost(FocusEvent evt) {                                            
        // Restores the placeholder when the field is left empty, so the unidentified-consumer
        // marker is back for enviar and geraXmlNFCe.
        if (jtfNomeConsumidor.getText().equals("")) {
            jtfNomeConsumidor.setText("Consumidor não identificado");
        }
    }                                           

    private void jtfNomeConsumidorFocusGained(FocusEvent evt) {                                              
        // Clears the placeholder on entry but selects a real name, so typing replaces it.
        if (jtfNomeConsumidor.getText().equals("Consumidor não identificado")) {
            jtfNomeConsumidor.setText("");
        } else {
            jtfNomeConsumidor.selectAll();
        }
    }                                             

    private void jtfCNPJCPFFocusGained(FocusEvent evt) {                                       
        // Same placeholder handling as the name field: the hint text is cleared on entry, and any
        // real value is selected.
        if (jtfCNPJCPF.getText().equals("CPF ou CNPJ")) {
            jtfCNPJCPF.setText("");
        } else {
            jtfCNPJCPF.selectAll();
        }
    }                                      

    private void jtfCNPJCPFFocusLost(FocusEvent evt) {                                     
        if (jtfCNPJCPF.getText().equals("")) {
            jtfCNPJCPF.setText("CPF ou CNPJ");
        }
    }                                    

    private void jtfCNPJCPFKeyPressed(KeyEvent evt) {                                      
        // Enter moves on to the consumer name; the other keys match the received field's
        // shortcuts.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jtfNomeConsumidor.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            jcbFormaPag.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            enviar();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            gravarNFCe();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }                                     

    private void jtfNomeConsumidorKeyPressed(KeyEvent evt) {                                             
        // Enter here clicks Enviar, which ends the keyboard flow from received amount to CPF/CNPJ
        // to name to send.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            jcbFormaPag.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            enviar();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            gravarNFCe();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }                                            

    private void jcbFormaPagKeyPressed(KeyEvent evt) {                                       
        // Enter returns to the received amount. F12 goes through jbFinalizar.doClick, which
        // reaches enviar through the button's action listener, and this combo has no F4 shortcut.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jtfVlrRecebido.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            gravarNFCe();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }                                      

    private void jbGravarActionPerformed(ActionEvent evt) {                                         
        gravarNFCe();
    }                                        

    private void jbFinalizarKeyPressed(KeyEvent evt) {                                       
        // Enter or F12 on the focused Enviar button clicks it again through doClick.
        if (evt.getKeyCode() == KeyEvent.VK_F12 || evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jbFinalizar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            gravarNFCe();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }                                      

    private void jtfVlrRecebidoFocusLost(FocusEvent evt) {                                         
        // Normalises the typed amount through FormatterUtil's currency parse and format when the
        // field loses focus. jtfVlrRecebidoKeyReleased strips the R$ prefix and dots before
        // parsing, so the formatted text stays readable to it.
        BigDecimal vlrRecebido = FormatterUtil.currency(jtfVlrRecebido.getText());
        jtfVlrRecebido.setText(FormatterUtil.currency(vlrRecebido));
    }                                        

    private void jtfNomeConsumidorActionPerformed(ActionEvent evt) {                                                  
    }                                                 

    private void jButton1ActionPerformed(ActionEvent evt) {                                         
        pesquisarCliente();
    }                                        

    private void pesquisarCliente() {
        // A null result means no customer was picked, and the fields and Doc stay as they were. A
        // pick stores the id on the Doc at once, while the Pessoa itself reaches the Doc only when
        // geraXmlNFCe runs.
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (clienteSelecionado != null) {
            this.cliente = clienteSelecionado;
            doc.setIdCliForn(clienteSelecionado.getId());
            jtfNomeConsumidor.setText(clienteSelecionado.getNome());
            jtfCNPJCPF.setText(clienteSelecionado.getCpfCnpj());
        }
    }

    private void jcbValidarXMLActionPerformed(ActionEvent evt) {                                              
        // Stores the checkbox as the text true or false in the application properties, so the
        // constructor restores it next time.
        ErpApplication.EProp.setProp("valnodor.nfce.valida.xml", String.valueOf(jcbValidarXML.isSelected()));
    }                                             

    private void formWindowClosed(WindowEvent evt) {                                  
        // Hands focus back to the product search on the main NFC-e form and clears the singleton,
        // so get builds a new dialog next time.
        FrmCadNFCe.getInstancia().focoPesquisaProduto();
        instancia = null;
    }                                 
    
    /**
     * Entry point for F12, Enter on the name field and the Enviar button.
     */
    public void enviar() {
        // A send still running blocks a second one, as FrmCadNFCeVenda.finalizarNFCe does.
        if (workerEnviar != null && !workerEnviar.isDone()) {
            return;
        }
        // A typed name with no CPF/CNPJ digit is refused. An unidentified consumer or a blank name
        // passes with or without a document.
        if (!jtfNomeConsumidor.getText().equals("Consumidor não identificado") && 
                !jtfNomeConsumidor.getText().trim().equals("") && jtfCNPJCPF.getText().replaceAll("\\D", "").equals("")) {
            JOptionPane.showMessageDialog(null, "Ao informar nome do cliente é necessário do seu CPF/CNPJ!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfCNPJCPF.requestFocus();
        } else {
            // Sending needs the change label, meaning the received amount covers the total or is
            // zero. When the register is closed, the call stops here after opening it.
            if (jLabel7.getText().equals("Valor Troco")) {
                if (!isCaixaFechado(jbFinalizar)) {
                    geraXmlNFCe();
                }
            } else {
                JOptionPane.showMessageDialog(null, "Verificar valor pendente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Writes consumer, payment and change into the Doc, then saves and sends it as the counter's payment dialog does
     * (FrmCadNFCeVenda.finalizarNFCe).
     */
    public void geraXmlNFCe() {
        try {
            // Marked as waiting before the worker starts; done() treats a situation still equal to
            // NFCE_AGUARDANDO as a send that did not finish and keeps the dialog open.
            doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);
            
            // The name is written before the cash description below reads getNomeCliForn, so this
            // order matters.
            if (jtfNomeConsumidor.getText().trim().equals("")) {
                doc.setNomeCliForn("Consumidor não identificado");
            } else {
                doc.setNomeCliForn(jtfNomeConsumidor.getText().trim());
            }
            
            doc.setCpfCnpjCliForn(jtfCNPJCPF.getText());
            doc.setCliForn(Optional.ofNullable(cliente));

            // With an empty combo this is null, the getTpLanc call below throws, and the catch
            // reports the error.
            FormaPagamento formaPagamento = (FormaPagamento) jcbFormaPag.getSelectedItem();
            // Both lists are cleared, so sending again after a failure replaces the single payment
            // and cash entry instead of adding more.
            doc.getPagamentos().clear();
            doc.getCaixa().clear();

            // The payment takes the sale total from the total label, not the received amount; the
            // difference goes into vlrTroco below.
            BigDecimal valor = FormatterUtil.currency(jtfVlrVendaNFCe.getText());
            String barras = "";
            
            if ("Financeiro".equals(formaPagamento.getTpLanc())) {
                // Barcode layout: 4, the number padded to 5 digits, the series padded to 3, parcel
                // 001, then today's ISO date with its dashes removed. For number 42 and series 1
                // it starts 400042001001. leftPad does not cut longer values, so a number above
                // 99999 makes the code longer.
                barras = "4" + StringUtils.leftPad(String.valueOf(doc.getNumero()), 5, "0")
                        + StringUtils.leftPad(doc.getSerie(), 3, "0")
                        + StringUtils.leftPad(String.valueOf(1), 3, "0")
                        + String.valueOf(LocalDate.now()).replaceAll("\\D", "");
            }
            
            // A cash entry is added only when the parameters ask for it and the method is
            // cash-type. Its direction follows the Doc type: S gives a receipt R with the total as
            // entrada, and any other type gives a D with the total as saida.
            if (params.isNFCeGeraCaixa() && "Caixa".equals(formaPagamento.getTpLanc())) {
                Caixa lanc = new Caixa();
                lanc.setTipoDoc(doc.getTipoDoc());
                lanc.setNumero(doc.getNumero());
                lanc.setSerie(doc.getSerie());
                lanc.setIdEmpresa(doc.getIdEmpresa());
                lanc.setDataLanc(LocalDate.now());
                lanc.setHoraLanc(LocalTime.now());
                String descricao = "Recebimento em " + formaPagamento.getNome() + ", NFC-e n° " + doc.getNumero() + ", Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
                lanc.setDescricao(descricao);
                lanc.setTipo(((doc.getTipo() == DocUtil.Tipo.S) ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D));
                lanc.setVlrSaida(((doc.getTipo() == DocUtil.Tipo.S) ? BigDecimal.ZERO : doc.getVlrTotal()));
                lanc.setVlrEntrada(((doc.getTipo() == DocUtil.Tipo.S) ? doc.getVlrTotal() : BigDecimal.ZERO));
                lanc.setIdPlanoConta(params.getNFCeIdPlanoConta());
                lanc.setIdCentroCusto(params.getNFCeIdCentroCusto());
                doc.getCaixa().add(lanc);
            }

            // A single payment in parcel 1 carries the whole amount.
            Pagamento pag = new Pagamento();
            pag.setIdEmpresa(doc.getIdEmpresa());
            pag.setTipoDoc(doc.getTipoDoc());
            pag.setNumero(doc.getNumero());
            pag.setSerie(doc.getSerie());
            pag.setIdFormaPag(formaPagamento.getId());
            pag.setParcela(1);
            pag.setNomeFormaPag(formaPagamento.getNome());
            pag.setTipo(formaPagamento.getTpLanc());
            pag.setTpPag(formaPagamento.getTpPag());
            pag.setValor(valor);
            pag.setBarras(barras);
            pag.setDataEmissao(LocalDate.now());
            pag.setHoraEmissao(LocalTime.now());
            pag.setDataLanc(LocalDate.now());
            doc.getPagamentos().add(pag);
            
            // valor em troco
            doc.setVlrTroco(FormatterUtil.currency(jtfVlrTroco.getText()));

            // The save-and-send runs off the event thread in doInBackground, and done() runs back
            // on it. The Boolean result is not read, and the catch below covers only the setup
            // above, not failures inside the worker.
            workerEnviar = new SwingWorker<>() {
                @Override
                protected Boolean doInBackground() {
                    return FrmCadNFCeVenda.gravarEnviarNFCe(FrmCadNFCeVendaRapida.this, doc);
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
            DialogException.open("Problemas ao enviar documento", ex).get();
        }

    }

    /**
     * Reached by F2 from any field and by the Gravar button.
     */
    public void gravarNFCe() {
        // Saving is refused while a send is still running, and a closed register is opened first,
        // as in enviar.
        if ((workerEnviar != null && !workerEnviar.isDone()) || isCaixaFechado(jbGravar)) {
            return;
        }

        try {
            doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);

            // gerenciamento da numeração e série
            if (doc.getEstado() != DocUtil.Estado.ALTERAR && doc.getNumero() == 0) {
                // A new Doc with number 0 gets its number, lot and series here, while an edited or
                // already numbered Doc keeps its number and series and only takes a new lot. This
                // runs before the cash and payment entries are built because they copy the number
                // and series.
                doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFCE));
                doc.setLote(docController.getProxLote(DocUtil.TipoDoc.NFCE));
                doc.setSerie(docController.getSerie(DocUtil.TipoDoc.NFCE));
            } else {
                doc.setLote(docController.getProxLote(DocUtil.TipoDoc.NFCE));
            }
            
            // valor em troco
            doc.setVlrTroco(FormatterUtil.currency(jtfVlrTroco.getText()));

            // The name is set before the cash description below reads it.
            if (jtfNomeConsumidor.getText().trim().equals("")) {
                doc.setNomeCliForn("Consumidor não identificado");
            } else {
                doc.setNomeCliForn(jtfNomeConsumidor.getText().trim());
            }

            doc.getCaixa().clear();
            doc.getPagamentos().clear();
            // Financeiro is cleared too, so any earlier instalments are dropped before the single
            // payment is added.
            doc.getFinanceiro().clear();

            // gera lancamento no caixa somente se for "A vista"
            FormaPagamento formaPgto = (FormaPagamento) jcbFormaPag.getSelectedItem();
            if (params.isNFCeGeraCaixa() && formaPgto.getTpLanc().equals("Caixa")) {
                Caixa lanc = new Caixa();
                lanc.setTipoDoc(doc.getTipoDoc());
                lanc.setNumero(doc.getNumero());
                lanc.setSerie(doc.getSerie());
                lanc.setIdEmpresa(doc.getIdEmpresa());
                lanc.setDataLanc(LocalDate.now());
                lanc.setHoraLanc(LocalTime.now());
                String descricao = "Recebimento em " + formaPgto.getNome() + ", NFCe n° " + doc.getNumero() + ", Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
                lanc.setDescricao(descricao);
                // Unlike geraXmlNFCe, this entry is a receipt with the total as entrada whatever
                // the Doc type. It also records the payment method, and the bank when the method
                // has one.
                lanc.setTipo(CaixaUtil.Tipo.R);
                lanc.setVlrSaida(BigDecimal.ZERO);
                lanc.setVlrEntrada(doc.getVlrTotal());

                lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
                lanc.setIdFormaPag(formaPgto.getId());
                if (formaPgto.getBanco().isPresent()) {
                    lanc.setIdBanco(formaPgto.getBanco().get().getId());
                }

                lanc.setBanco(formaPgto.getBanco());
                doc.getCaixa().add(lanc);
            }

            Pagamento pag = new Pagamento();
            pag.setTipoDoc(doc.getTipoDoc());
            pag.setNumero(doc.getNumero());
            pag.setSerie(doc.getSerie());
            pag.setTipo(formaPgto.getTpLanc());
            pag.setTpPag(formaPgto.getTpPag());
            pag.setParcela(1);
            pag.setIdFormaPag(formaPgto.getId());
            pag.setNomeFormaPag(formaPgto.getNome());
            // The payment carries the Doc total; the change is stored separately in vlrTroco
            // above.
            pag.setValor(doc.getVlrTotal());
            pag.setDataEmissao(LocalDate.now());
            pag.setHoraEmissao(LocalTime.now());
            pag.setDataLanc(LocalDate.now());
            pag.setBarras("");
            pag.setNossoNumero("");
            doc.getPagamentos().add(pag);

            // salvando no banco de dados
            boolean isErro = docController.save(doc, (doc.getEstado() == DocUtil.Estado.ALTERAR));

            // save returns true on error, so only a clean save resets the sale on the main form
            // and closes. On error the dialog stays open with the Doc as built.
            if (!isErro) {
                FrmCadNFCe.getInstancia().reinicializaVenda();
                dispose();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao gravar documento", ex).get();
        }

    }

    /**
     * The cash entry needs an open register: when none is, it is opened first and then botao is pressed again.
     */
    private boolean isCaixaFechado(JButton botao) {
        // The check matters only when the parameters generate cash entries; otherwise this returns
        // false, and sending and saving never wait for the register.
        if (params.isNFCeGeraCaixa() && !caixaController.isCaixaAberto()) {
            FrmCaixaAbertura.get(botao);
            return true;
        }
        return false;
    }

    public static String quebraLinha(String texto) {
        // Joins the lines of texto with a pipe after turning tabs into spaces, and the final
        // substring drops the trailing pipe. For a then tab then b, newline, c, the result is a
        // b|c; an empty string gives an empty string.
        String[] linhas = texto.split("\n");
        StringBuilder resultado = new StringBuilder();

        for (String linha : linhas) {
            resultado.append(linha.replaceAll("\t", " ")).append("|");
        }

        return resultado.toString().substring(0, resultado.toString().length() - 1);
    }

    // <editor-fold defaultstate="collapsed" desc="forma de pagamento">
    public void comboxFormaPag(String formaPgto) {
        // Clears first, so calling again does not duplicate entries.
        jcbFormaPag.removeAllItems();

        // Fills the combo from every payment method except Financeiro ones.
        List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();
        
        if (StringUtils.isBlank(formaPgto)) {
            formaPgto = "DINHEIRO";
        }
        
        final String buscaFormaPgto = formaPgto;
        // The map step adds each item as a side effect, and forEach pulls every element through
        // it, so all of them reach the combo even when only one matches. Matching ignores case;
        // with several matches the last one wins, and with none the combo keeps its first added
        // item selected.
        formasPagamento
                .stream()
                .filter(f -> !"Financeiro".equals(f.getTpLanc()))
                .map((f) -> {
                    jcbFormaPag.addItem(f);
                    return f;
                })
                .filter((f) -> (f.getNome().toLowerCase().equals(buscaFormaPgto.toLowerCase())))
                .forEach((f) -> {
                    jcbFormaPag.setSelectedItem(f);
                });
    }
    // </editor-fold>

    // Variables declaration - do not modify                     
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel7;
    private JButton jbCancelar;
    private JButton jbFinalizar;
    private JButton jbGravar;
    /**
     * Static, so the combo is shared across instances and each new dialog's initComponents
     * replaces it.
     */
    public static JComboBox<FormaPagamento> jcbFormaPag;
    private JCheckBox jcbValidarXML;
    private JTextField jtfCNPJCPF;
    private JTextField jtfNomeConsumidor;
    private JTextField jtfVlrRecebido;
    private JTextField jtfVlrTroco;
    /**
     * Static like the combo; it holds the total text that the change calculation and geraXmlNFCe
     * parse.
     */
    public static JLabel jtfVlrVendaNFCe;
    // End of variables declaration                   
}
