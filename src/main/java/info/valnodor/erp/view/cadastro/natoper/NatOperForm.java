/*
 * Lets the user create or edit a NatOper record in a Swing internal frame with two tabs. The
 * Cadastro tab holds the description, the two CFOP fields, the Funrural rate and eight flags. The
 * Tributação tab holds the SitTrib list and the CST codes and rates for IPI, PIS and COFINS. The
 * constructor builds the widgets, binds Enter, F12 and Escape on every component, and then loads a
 * given record through setNatOper or just fills the SitTrib list. Per-field key and focus handlers
 * limit what can be typed and normalise the text when focus leaves. salvar runs validarCampos,
 * builds a new NatOper from the widgets, inserts or updates it depending on jtfCodigo, reloads
 * NatOperConsulta and closes the frame.
 */
package info.valnodor.erp.view.cadastro.natoper;

import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no record object between calls: the widgets themselves are the form state, and salvar
 * builds a fresh NatOper from them on every save. Whether that NatOper is inserted or updated
 * depends only on whether jtfCodigo holds text, and within this class only setNatOper writes that
 * field.
 */
public final class NatOperForm extends javax.swing.JInternalFrame {
    private static final Logger log = LoggerFactory.getLogger("FrmCadNatOper");
    /**
     * Both controllers are created once per form instance. natOperController receives the record
     * built in salvar, and sitTribController supplies every SitTrib listed in jcbCST each time
     * comboboxSitTrib runs.
     */
    private final NatOperController natOperController = new NatOperController();
    private final SitTribController sitTribController = new SitTribController();

    /**
     * Opens the form for a new record by delegating with null. jtfCodigo then stays blank, so a
     * later save goes through natOperController.save rather than update.
     */
    public NatOperForm() {
        this(null);
    }

    /**
     * Accepts null for a new record or an existing NatOper to edit. On both paths jcbCST is filled
     * exactly once: either by the else branch below or inside setNatOper, which calls
     * comboboxSitTrib itself.
     */
    public NatOperForm(NatOper natOper) {

        // Must run first, because every widget field is null until initComponents assigns it. The
        // listener loop and the calls below all reach into those widgets.
        initComponents();

        // Adds the same shortcut listener to each component that ErpUtil.findComponents returns
        // for the content pane, so the keys work whichever field has focus. Components made
        // non-focusable in initComponents cannot hold keyboard focus and so never deliver these
        // key events. These include jTabbedPane1, jcbCST and the first four checkboxes.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    // Reacts on key release, not press. Enter and F12 both go through salvar, so
                    // they get the same validation as jbSalvar. The form closes only when
                    // validation passes and the save or update returns without throwing.
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_F12) {
                        salvar();
                    }
                    // Escape disposes the frame without saving or asking, so anything typed is
                    // lost. This is the same effect as jbCancelar.
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });

        // Called only after initComponents has created jtfAliqFunrural. Unlike jftfAliqIPI,
        // jftfAliqPIS and jftfAliqCOFINS, this rate field gets no key or focus handler in this
        // class.
        jtfAliqFunrural.somenteMoeda();

        // With a record, its values are copied into the widgets. Without one, only the SitTrib
        // list is loaded with its placeholder selected, and every other widget keeps its
        // initComponents default: CST IPI 99, CST PIS and COFINS 99, rates 0,00 and jftfCodEnq
        // 999.
        if (natOper != null) {
            setNatOper(natOper);
        } else {
            comboboxSitTrib(0L);
        }

    }

    /**
     * Builds the whole widget tree and packs the frame. jTabbedPane1 sits in the center with the
     * jpCadastro and jpTributacao tabs, and jPanel3 with the two buttons sits at the south. Every
     * listener registered here only forwards to a private handler further down, so behaviour
     * changes belong in those handlers rather than in this layout code.
     */
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jpCadastro = new javax.swing.JPanel();
        jLabelCodigo = new javax.swing.JLabel();
        jtfCodigo = new javax.swing.JTextField();
        jLabelNome = new javax.swing.JLabel();
        jtfDescricao = new javax.swing.JTextField();
        jLabelNome1 = new javax.swing.JLabel();
        jftfCFOPDentro = new javax.swing.JFormattedTextField();
        jLabelNome2 = new javax.swing.JLabel();
        jftfCFOPFora = new javax.swing.JFormattedTextField();
        jLabelNome7 = new javax.swing.JLabel();
        jtfAliqFunrural = new info.valnodor.erp.components.ETextField();
        jcbDevolucao = new javax.swing.JCheckBox();
        jcbConsignado = new javax.swing.JCheckBox();
        jcbRetorno = new javax.swing.JCheckBox();
        jcbEstorno = new javax.swing.JCheckBox();
        jcbIgnorarNaturezaProduto = new javax.swing.JCheckBox();
        jcbNaoMovimentaEstoque = new javax.swing.JCheckBox();
        jcbNaoCalculaIPI = new javax.swing.JCheckBox();
        jcbNaoSomarNoTotal = new javax.swing.JCheckBox();
        jpTributacao = new javax.swing.JPanel();
        jLabelNome5 = new javax.swing.JLabel();
        // Typed as SitTrib rather than String, so salvar can cast the selected entry and read its
        // id.
        jcbCST = new javax.swing.JComboBox<info.valnodor.erp.entity.SitTrib>();
        jLabel9 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jcbIPICST = new javax.swing.JComboBox<String>();
        jftfAliqIPI = new javax.swing.JFormattedTextField();
        jLabel7 = new javax.swing.JLabel();
        jcbPISCST = new javax.swing.JComboBox<String>();
        jLabel8 = new javax.swing.JLabel();
        jcbCOFINSCST = new javax.swing.JComboBox<String>();
        jLabelNome6 = new javax.swing.JLabel();
        jftfCodEnq = new javax.swing.JFormattedTextField();
        jftfAliqCOFINS = new javax.swing.JFormattedTextField();
        jLabelNome4 = new javax.swing.JLabel();
        jftfAliqPIS = new javax.swing.JFormattedTextField();
        jLabelNome3 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jbSalvar = new info.valnodor.erp.components.button.ButtonSalvar();
        jbCancelar = new info.valnodor.erp.components.button.ButtonFechar();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Cadastro de Natureza de Opração");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // The minimum and preferred sizes are equal. pack therefore opens the frame at 592 by 426,
        // and resizing cannot make it smaller than that.
        setMinimumSize(new java.awt.Dimension(592, 426));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(592, 426));

        jTabbedPane1.setFocusable(false);

        jpCadastro.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabelCodigo.setText("Código:");

        jtfCodigo.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // Disabled so the user cannot type an id. setNatOper writes it, and salvar reads it to
        // choose between save and update and to parse the id with Long.parseLong.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new java.awt.Dimension(80, 30));

        jLabelNome.setText("Descrição:");

        jtfDescricao.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfDescricao.setPreferredSize(new java.awt.Dimension(64, 30));
        // The keyTyped handler keeps typed input within the 60-character limit that validarCampos
        // enforces.
        jtfDescricao.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfDescricaoKeyTyped(evt);
            }
        });

        jLabelNome1.setText("CFOP do Estado:");

        jftfCFOPDentro.setPreferredSize(new java.awt.Dimension(90, 30));
        // Focus gain selects the text. Focus loss formats it to the dotted form and may fill
        // jftfCFOPFora. keyTyped limits the field to four digits.
        jftfCFOPDentro.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfCFOPDentroFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfCFOPDentroFocusLost(evt);
            }
        });
        jftfCFOPDentro.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfCFOPDentroKeyTyped(evt);
            }
        });

        jLabelNome2.setText("CFOP fora do Estado:");

        jftfCFOPFora.setPreferredSize(new java.awt.Dimension(90, 30));
        // Uses the same kinds of handlers as jftfCFOPDentro, except that its focus loss only
        // formats its own text and never writes the other CFOP field.
        jftfCFOPFora.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfCFOPForaFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfCFOPForaFocusLost(evt);
            }
        });
        jftfCFOPFora.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfCFOPForaKeyTyped(evt);
            }
        });

        jLabelNome7.setText("Funrural (%):");

        jtfAliqFunrural.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jtfAliqFunrural.setPlaceholder("0,00");
        jtfAliqFunrural.setPreferredSize(new java.awt.Dimension(90, 30));

        jcbDevolucao.setText("Devolução");
        jcbDevolucao.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        // The first four checkboxes are taken out of keyboard focus, while the last four stay
        // focusable and only hide the focus outline. Only the focusable ones can pass Enter, F12
        // or Escape to the shortcut listener.
        jcbDevolucao.setFocusable(false);

        jcbConsignado.setText("Consignado");
        jcbConsignado.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbConsignado.setFocusable(false);

        jcbRetorno.setText("Retorno");
        jcbRetorno.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbRetorno.setFocusable(false);

        jcbEstorno.setText("Estorno");
        jcbEstorno.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbEstorno.setFocusable(false);

        jcbIgnorarNaturezaProduto.setText("Ignorar natureza do produto");
        jcbIgnorarNaturezaProduto.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbIgnorarNaturezaProduto.setFocusPainted(false);

        jcbNaoMovimentaEstoque.setText("Não movimentar estoque");
        jcbNaoMovimentaEstoque.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbNaoMovimentaEstoque.setFocusPainted(false);

        jcbNaoCalculaIPI.setText("Não calcula IPI");
        jcbNaoCalculaIPI.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbNaoCalculaIPI.setFocusPainted(false);

        jcbNaoSomarNoTotal.setText("Não somar no total da NF-e");
        jcbNaoSomarNoTotal.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbNaoSomarNoTotal.setFocusPainted(false);

        javax.swing.GroupLayout jpCadastroLayout = new javax.swing.GroupLayout(jpCadastro);
        jpCadastro.setLayout(jpCadastroLayout);
        // Horizontal layout of jpCadastro, in three parts. The top row holds jtfCodigo,
        // jftfCFOPDentro, jftfCFOPFora and jtfAliqFunrural, with a growable gap of at least 96
        // after the código column. jtfDescricao stretches to the full width. Below come three
        // columns of checkboxes, then a final row with jcbNaoCalculaIPI and jcbNaoSomarNoTotal.
        jpCadastroLayout.setHorizontalGroup(
            jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpCadastroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtfDescricao, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpCadastroLayout.createSequentialGroup()
                        .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCodigo)
                            .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 96, Short.MAX_VALUE)
                        .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfCFOPDentro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelNome1))
                        .addGap(33, 33, 33)
                        .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfCFOPFora, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelNome2))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jtfAliqFunrural, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabelNome7, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpCadastroLayout.createSequentialGroup()
                        .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelNome)
                            .addGroup(jpCadastroLayout.createSequentialGroup()
                                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jcbDevolucao)
                                    .addComponent(jcbConsignado))
                                .addGap(18, 18, 18)
                                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jcbEstorno, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jcbRetorno, javax.swing.GroupLayout.PREFERRED_SIZE, 77, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jcbNaoMovimentaEstoque)
                                    .addComponent(jcbIgnorarNaturezaProduto)))
                            .addGroup(jpCadastroLayout.createSequentialGroup()
                                .addComponent(jcbNaoCalculaIPI)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbNaoSomarNoTotal)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical layout of jpCadastro. Labels sit above their fields in the top row, then the
        // description follows after an 18-pixel gap. The three checkbox rows are aligned on their
        // baselines, and a trailing gap of at least 54 absorbs extra height.
        jpCadastroLayout.setVerticalGroup(
            jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpCadastroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addGroup(jpCadastroLayout.createSequentialGroup()
                            .addComponent(jLabelCodigo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpCadastroLayout.createSequentialGroup()
                            .addComponent(jLabelNome7)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfAliqFunrural, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addGroup(jpCadastroLayout.createSequentialGroup()
                            .addComponent(jLabelNome1)
                            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jftfCFOPDentro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jftfCFOPFora, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jLabelNome2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jLabelNome, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfDescricao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(21, 21, 21)
                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbDevolucao, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbRetorno)
                    .addComponent(jcbIgnorarNaturezaProduto))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbConsignado)
                    .addComponent(jcbEstorno)
                    .addComponent(jcbNaoMovimentaEstoque))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpCadastroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbNaoCalculaIPI)
                    .addComponent(jcbNaoSomarNoTotal))
                .addContainerGap(54, Short.MAX_VALUE))
        );

        // Cadastro is added first, so it is the tab the frame opens on.
        jTabbedPane1.addTab("Cadastro", jpCadastro);

        jpTributacao.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabelNome5.setText("Alíquota (%):");

        jcbCST.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // jcbCST cannot take keyboard focus, so the key listener below receives no key events from
        // it. The mouse is the way to change its selection.
        jcbCST.setFocusable(false);
        jcbCST.setPreferredSize(new java.awt.Dimension(49, 30));
        jcbCST.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbCSTItemStateChanged(evt);
            }
        });
        jcbCST.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jcbCSTKeyPressed(evt);
            }
        });

        jLabel9.setText("CST ICMS:");

        jLabel6.setText("CST IPI:");

        // The list mixes two header rows with selectable entries. Each entry starts with its
        // two-digit code, which salvar cuts out with substring(0, 2). validarCampos rejects the
        // two header rows by their exact text.
        jcbIPICST.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "--ENTRADAS--", "00 – Entrada com Recuperação de Crédito", "01 – Entrada Tributada com Alíquota Zero", "02 – Entrada Isenta", "03 – Entrada Não Tributada", "04 – Entrada Imune", "05 – Entrada com Suspensão", "49 – Outras Entradas", "--SAÍDAS--", "50 – Saída Tributada", "51 – Saída Tributável com Alíquota Zero", "52 – Saída Isenta", "53 – Saída Não Tributada", "54 – Saída Imune", "55 – Saída com Suspensão", "99 – Outras Saídas" }));
        // Index 15 is the last entry, 99 – Outras Saídas. Counting from 0: the first header is at
        // 0, the codes 00 to 49 fill 1 to 7, the second header is at 8, and 50 to 99 fill 9 to 15.
        jcbIPICST.setSelectedIndex(15);
        jcbIPICST.setPreferredSize(new java.awt.Dimension(256, 30));

        jftfAliqIPI.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        // Starts at 0,00, so salvar can parse the field through FormatterUtil.currency even if the
        // user never touches it.
        jftfAliqIPI.setText("0,00");
        jftfAliqIPI.setPreferredSize(new java.awt.Dimension(75, 30));
        // Select-all on focus gain and reformatting on focus loss, the same pair of handlers used
        // by jftfAliqPIS and jftfAliqCOFINS.
        jftfAliqIPI.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfAliqIPIFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfAliqIPIFocusLost(evt);
            }
        });
        jftfAliqIPI.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfAliqIPIKeyTyped(evt);
            }
        });

        jLabel7.setText("CST PIS:");

        // Three header rows split this list. Entries must keep the two-digit code at the start,
        // both for the substring in salvar and for the contains lookup in setNatOper.
        jcbPISCST.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Index 35 is the final entry, 99 – Outras Operações, right after the --OUTROS-- header at
        // 34. jcbCOFINSCST uses the same index on an identical list, so both lists must keep the
        // same length for these defaults to stay on 99.
        jcbPISCST.setSelectedIndex(35);
        jcbPISCST.setPreferredSize(new java.awt.Dimension(256, 30));

        jLabel8.setText("CST COFINS:");

        jcbCOFINSCST.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        jcbCOFINSCST.setSelectedIndex(35);
        jcbCOFINSCST.setPreferredSize(new java.awt.Dimension(256, 30));

        jLabelNome6.setText("Código de Enquadramento:");

        jftfCodEnq.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The default 999 already has the three characters validarCampos requires, so a new record
        // can be saved without editing this field.
        jftfCodEnq.setText("999");
        jftfCodEnq.setPreferredSize(new java.awt.Dimension(50, 30));
        // Only a focus-gained listener is attached here. With no focus-lost handler, this field's
        // text is never reformatted.
        jftfCodEnq.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfCodEnqFocusGained(evt);
            }
        });
        jftfCodEnq.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfCodEnqKeyTyped(evt);
            }
        });

        jftfAliqCOFINS.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jftfAliqCOFINS.setText("0,00");
        jftfAliqCOFINS.setPreferredSize(new java.awt.Dimension(75, 30));
        jftfAliqCOFINS.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfAliqCOFINSFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfAliqCOFINSFocusLost(evt);
            }
        });
        jftfAliqCOFINS.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfAliqCOFINSKeyTyped(evt);
            }
        });

        jLabelNome4.setText("Alíquota (%):");

        jftfAliqPIS.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        jftfAliqPIS.setText("0,00");
        jftfAliqPIS.setPreferredSize(new java.awt.Dimension(75, 30));
        jftfAliqPIS.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jftfAliqPISFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfAliqPISFocusLost(evt);
            }
        });
        jftfAliqPIS.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfAliqPISKeyTyped(evt);
            }
        });

        jLabelNome3.setText("Alíquota (%):");

        // Horizontal layout of jpTributacao. jcbCST spans the full width. The IPI, PIS and COFINS
        // CST combos share one stretching column, with a narrow column of rate fields to their
        // right. jftfCodEnq follows its label on the last row.
        javax.swing.GroupLayout jpTributacaoLayout = new javax.swing.GroupLayout(jpTributacao);
        jpTributacao.setLayout(jpTributacaoLayout);
        jpTributacaoLayout.setHorizontalGroup(
            jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpTributacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jcbCOFINSCST, javax.swing.GroupLayout.Alignment.TRAILING, 0, 435, Short.MAX_VALUE)
                            .addComponent(jcbIPICST, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jcbPISCST, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jpTributacaoLayout.createSequentialGroup()
                                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel8)
                                    .addComponent(jLabel6)
                                    .addComponent(jLabel7))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jftfAliqCOFINS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNome4)
                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(jftfAliqPIS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabelNome3)))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(jftfAliqIPI, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNome5))))
                    .addComponent(jcbCST, javax.swing.GroupLayout.Alignment.TRAILING, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel9)
                            .addGroup(jpTributacaoLayout.createSequentialGroup()
                                .addComponent(jLabelNome6)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfCodEnq, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertical layout of jpTributacao. The CST ICMS label and combo come first, then the IPI,
        // PIS and COFINS rows, each pairing a combo with its rate label and field. The jftfCodEnq
        // row comes last, and a growable container gap fills the rest.
        jpTributacaoLayout.setVerticalGroup(
            jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpTributacaoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCST, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addComponent(jLabelNome5, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfAliqIPI, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 16, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbIPICST, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(7, 7, 7)
                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelNome3, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfAliqPIS, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jcbPISCST, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpTributacaoLayout.createSequentialGroup()
                        .addGap(28, 28, 28)
                        .addComponent(jcbCOFINSCST, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpTributacaoLayout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpTributacaoLayout.createSequentialGroup()
                                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelNome4, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jLabel8))
                                .addGap(35, 35, 35))
                            .addComponent(jftfAliqCOFINS, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpTributacaoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jftfCodEnq, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabelNome6, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Tributação", jpTributacao);

        // Under the frame's BorderLayout, the tabs in the center take any extra space. jPanel3 at
        // the south keeps its preferred 50-pixel height.
        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        // The background is read from the UIManager defaults under the key Panel.bottom, so it
        // follows whatever value the application stores there.
        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 12, 5, 12));
        jPanel3.setPreferredSize(new java.awt.Dimension(529, 50));

        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Both buttons are pushed to the right edge by the leading container gap. That gap is at
        // least 228 pixels and grows with the frame width.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(228, Short.MAX_VALUE)
                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 5, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel3, java.awt.BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes set above, which gives 592 by 426.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Selects all text on focus gain, so a newly typed rate replaces the old one. For a
     * JFormattedTextField, selectAll is deferred with invokeLater so it runs after the focus event
     * now being handled. The JFormattedTextField test must come before the JTextField one, because
     * a JFormattedTextField is also a JTextField.
     */
    private void jftfAliqPISFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqPISFocusGained

    /**
     * Round-trips the text through FormatterUtil.currency: it is parsed into a BigDecimal and
     * written back in the formatter's own text form. salvar later parses the field with that same
     * method. If parsing or formatting throws, the field is reset to 0,00, focus is pulled back
     * and the exception text is shown. The reset happens before the dialog, so a bad value never
     * stays in the field.
     */
    private void jftfAliqPISFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqPIS.getText());
            jftfAliqPIS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqPIS.setText("0,00");
            jftfAliqPIS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq pis!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqPISFocusLost

    /**
     * Accepts only the digits 0 to 9 and the comma. Any other typed character, such as a dot or a
     * minus sign, is consumed and never reaches the field. The comma matches the decimal separator
     * in the 0,00 default.
     */
    private void jftfAliqPISKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqPISKeyTyped
        String caracteres = "0987654321,";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqPISKeyTyped

    /**
     * Same deferred select-all as jftfAliqPISFocusGained, applied to jftfAliqCOFINS.
     */
    private void jftfAliqCOFINSFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqCOFINSFocusGained

    /**
     * Normalises jftfAliqCOFINS on focus loss with the same parse-and-format round trip as the PIS
     * field. Any failure resets the field to 0,00, returns focus to it and reports the exception
     * message.
     */
    private void jftfAliqCOFINSFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqCOFINS.getText());
            jftfAliqCOFINS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqCOFINS.setText("0,00");
            jftfAliqCOFINS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq cofins!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_jftfAliqCOFINSFocusLost

    /**
     * Same typed-character rule as the PIS rate: digits and the comma pass, and every other
     * character is consumed.
     */
    private void jftfAliqCOFINSKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSKeyTyped
        String caracteres = "0987654321,";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqCOFINSKeyTyped

    /**
     * Deferred select-all for jftfAliqIPI, the same logic as the other rate fields.
     */
    private void jftfAliqIPIFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqIPIFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqIPIFocusGained

    /**
     * Reformats jftfAliqIPI through FormatterUtil.currency when it loses focus. On any exception
     * it falls back to 0,00, refocuses the field and shows the error.
     */
    private void jftfAliqIPIFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqIPIFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqIPI.getText());
            jftfAliqIPI.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqIPI.setText("0,00");
            jftfAliqIPI.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq ipi!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqIPIFocusLost

    /**
     * Limits typed characters in jftfAliqIPI to digits and the comma.
     */
    private void jftfAliqIPIKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqIPIKeyTyped
        String caracteres = "0987654321,";

        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqIPIKeyTyped

    /**
     * Select-all on focus for jftfCodEnq, so typing starts over the current code.
     */
    private void jftfCodEnqFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCodEnqFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfCodEnqFocusGained

    /**
     * The length is checked before the typed character is inserted. With 0, 1 or 2 characters
     * present only a digit passes, so typing 1, 2, 3 into an empty field gives 123. From three
     * characters on, the key is not consumed but replaced by the form-feed character.
     */
    private void jftfCodEnqKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCodEnqKeyTyped
        if (jftfCodEnq.getText().length() <= 2) {
            String caracteres = "0987654321";

            if (!caracteres.contains(evt.getKeyChar() + "")) {
                evt.consume();
            }
        } else {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jftfCodEnqKeyTyped

    private void jcbCSTItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbCSTItemStateChanged
    }//GEN-LAST:event_jcbCSTItemStateChanged

    private void jcbCSTKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbCSTKeyPressed
    }//GEN-LAST:event_jcbCSTKeyPressed

    /**
     * Counts every character of the current text, dot included. Up to three characters only digits
     * pass, and from four on the typed key is replaced by the form-feed character. An empty field
     * takes 6102, while one already formatted as 6.102 (five characters) takes no further digits.
     */
    private void jftfCFOPForaKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCFOPForaKeyTyped
        if (jftfCFOPFora.getText().length() <= 3) {
            String caracteres = "0987654321";

            if (!caracteres.contains(evt.getKeyChar() + "")) {
                evt.consume();
            }
        } else {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jftfCFOPForaKeyTyped

    /**
     * Normalises the out-of-state CFOP to one digit, a dot and three digits. With at least four
     * characters and no dot, the first four are split, so 6102 becomes 6.102. Text that already
     * holds a dot, such as a value loaded by setNatOper, is left alone. Fewer than four characters
     * clears the field, so 610 becomes empty and validarCampos will then ask for it.
     */
    private void jftfCFOPForaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCFOPForaFocusLost
        String cfop = jftfCFOPFora.getText();

        if (cfop.length() >= 4) {
            if (!cfop.equals("") & !cfop.contains(".")) {
                String maskA = "" + cfop.charAt(0);
                String maskB = cfop.charAt(1) + "" + cfop.charAt(2) + "" + cfop.charAt(3);
                jftfCFOPFora.setText(maskA + "." + maskB);
            }
        } else {
            jftfCFOPFora.setText("");
        }
    }//GEN-LAST:event_jftfCFOPForaFocusLost

    /**
     * Deferred select-all for jftfCFOPFora, matching the other formatted fields.
     */
    private void jftfCFOPForaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCFOPForaFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfCFOPForaFocusGained

    /**
     * Unlike the out-of-state field, this length test strips non-digits first, so a formatted
     * 5.102 counts as four digits. Up to three digits only digit keys pass. From the fourth digit
     * on, the typed key is replaced by the form-feed character.
     */
    private void jftfCFOPDentroKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCFOPDentroKeyTyped
        if (jftfCFOPDentro.getText().replaceAll("\\D", "").length() <= 3) {
            String caracteres = "0987654321";

            if (!caracteres.contains(evt.getKeyChar() + "")) {
                evt.consume();
            }
        } else {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jftfCFOPDentroKeyTyped

    /**
     * Formats jftfCFOPDentro by the same rule as jftfCFOPForaFocusLost: 5102 becomes 5.102, a
     * dotted value is kept, and anything under four characters is cleared. The variable cfop keeps
     * the text read before this formatting, and the derivation below reuses it.
     */
    private void jftfCFOPDentroFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCFOPDentroFocusLost
        String cfop = jftfCFOPDentro.getText();

        if (cfop.length() >= 4) {
            if (!cfop.equals("") & !cfop.contains(".")) {
                String maskA = "" + cfop.charAt(0);
                String maskB = cfop.charAt(1) + "" + cfop.charAt(2) + "" + cfop.charAt(3);
                jftfCFOPDentro.setText(maskA + "." + maskB);
            }
        } else {
            jftfCFOPDentro.setText("");
        }

        // When the out-of-state CFOP is still blank, it is derived from the in-state one by adding
        // 1 to the first digit and keeping the next three digits. It reads only the digits of
        // cfop, so a dot already present is skipped. So for a typed "5102" or a loaded "5.102"
        // the in-state field is "5.102" and the out-of-state field "6.102". An out-of-state value
        // that is already present is never overwritten.
        String digitos = cfop.replaceAll("\\D", "");
        if (StringUtils.isBlank(jftfCFOPFora.getText()) && StringUtils.isNotBlank(jftfCFOPDentro.getText()) && digitos.length() >= 4) {
            String maskA = "" + digitos.charAt(0);
            String maskB = digitos.charAt(1) + "" + digitos.charAt(2) + "" + digitos.charAt(3);

            // maskA is a single digit, so the sum is plain integer addition on that digit. A first
            // digit of 1 gives 2, so 1.202 fills the out-of-state field with 2.202.
            jftfCFOPFora.setText((Integer.valueOf(maskA) + 1) + "." + maskB);
        }

    }//GEN-LAST:event_jftfCFOPDentroFocusLost

    /**
     * Deferred select-all for jftfCFOPDentro, matching the other formatted fields.
     */
    private void jftfCFOPDentroFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCFOPDentroFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = ((JFormattedTextField) evt.getSource());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = ((JTextField) evt.getSource());
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfCFOPDentroFocusGained

    /**
     * The test sees the length before insertion. With 60 or more characters already present, the
     * key is replaced by the form-feed character instead of being added. This keeps typed
     * descriptions within the 60 characters validarCampos allows.
     */
    private void jtfDescricaoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfDescricaoKeyTyped
        if (jtfDescricao.getText().length() > 59) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfDescricaoKeyTyped

    /**
     * Same path as Enter and F12 from the shortcut listener: validation, save or update, list
     * refresh, then close.
     */
    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    /**
     * Closes without saving or confirmation, like Escape.
     */
    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    /**
     * Copies a stored record into the widgets and so switches the form to edit mode: jtfCodigo
     * becomes non-blank, and salvar will then call update. natOper.getId() must not be null, since
     * toString is called on it. The CFOP texts are written directly, so no focus-lost formatting
     * runs and they appear exactly as stored.
     */
    public void setNatOper(NatOper natOper) {

        jtfCodigo.setText(natOper.getId().toString());
        jtfDescricao.setText(natOper.getDescricao());
        jftfCFOPDentro.setText(natOper.getCfopDentro());
        jftfCFOPFora.setText(natOper.getCfopFora());
        jcbNaoSomarNoTotal.setSelected(natOper.isNaoSomarTotal());
        jcbDevolucao.setSelected(natOper.isDevolucao());
        jcbRetorno.setSelected(natOper.isRetorno());
        jcbConsignado.setSelected(natOper.isConsignado());
        jcbEstorno.setSelected(natOper.isEstorno());
        jcbIgnorarNaturezaProduto.setSelected(natOper.isIgnoraNaturezaProduto());
        jcbNaoMovimentaEstoque.setSelected(natOper.isNaoMovimentaEstoque());
        jcbNaoCalculaIPI.setSelected(natOper.isNaoCalculaIPI());

        // Selects the entry whose text contains the stored code. The loop does not stop at the
        // first hit, so when several entries contain the code the last one wins. When none does,
        // the initComponents default stays selected.
        for (int i = 0; i < jcbIPICST.getItemCount(); i++) if (jcbIPICST.getItemAt(i).contains(natOper.getCstIPI())) {
            jcbIPICST.setSelectedItem(jcbIPICST.getItemAt(i));
        }

        // Rates are written in the formatter's text form, so FormatterUtil.currency(String) in
        // salvar can parse them back.
        jftfAliqIPI.setText(FormatterUtil.currency(natOper.getAliqIPI()));

        for (int i = 0; i < jcbPISCST.getItemCount(); i++) if (jcbPISCST.getItemAt(i).contains(natOper.getCstPIS())) {
            jcbPISCST.setSelectedItem(jcbPISCST.getItemAt(i));
        }

        jftfAliqPIS.setText(FormatterUtil.currency(natOper.getAliqPIS()));
        // jtfAliqFunrural gets the same formatted text as the other rates, even though no focus
        // handler reformats it later.
        jtfAliqFunrural.setText(FormatterUtil.currency(natOper.getAliqFunrural()));

        for (int i = 0; i < jcbCOFINSCST.getItemCount(); i++) if (jcbCOFINSCST.getItemAt(i).contains(natOper.getCstCOFINS())) {
            jcbCOFINSCST.setSelectedItem(jcbCOFINSCST.getItemAt(i));
        }

        jftfAliqCOFINS.setText(FormatterUtil.currency(natOper.getAliqCOFINS()));
        jftfCodEnq.setText(natOper.getCodEnq());

        // An empty Optional maps to id 0. That leaves the <selecione> placeholder selected, and
        // salvar turns it back into an empty Optional.
        if (natOper.getSitTrib().isPresent()) {
            comboboxSitTrib(natOper.getSitTrib().get());
        } else {
            comboboxSitTrib(0L);
        }

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one message and
     * returning false; it returns true only when every check passes. The description is trimmed
     * for its blank and length tests. The CFOP fields are compared with the empty string
     * untrimmed, and that empty string is what focus-lost formatting leaves for short entries.
     */
    private boolean validarCampos() {
        if (jtfDescricao.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Digite a descrição!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jtfDescricao.getText().trim().length() > 60) {
            JOptionPane.showMessageDialog(this, "Descrição deve conter no máximo 60 caracteres!\n" + jtfDescricao.getText().trim().length() + " caracteres", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jftfCFOPDentro.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe o CFOP para dentro do estado!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jftfCFOPFora.getText().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe o CFOP para fora do estado!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jcbIPICST.getSelectedItem().equals("--ENTRADAS--") | jcbIPICST.getSelectedItem().equals("--SAÍDAS--")) {
            JOptionPane.showMessageDialog(this, "Selecione uma CST IPI válida!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jcbPISCST.getSelectedItem().equals("--ENTRADAS--") | jcbPISCST.getSelectedItem().equals("--SAÍDAS--") | jcbPISCST.getSelectedItem().equals("--OUTROS--")) {
            JOptionPane.showMessageDialog(this, "Selecione uma CST PIS válida!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jcbCOFINSCST.getSelectedItem().equals("--ENTRADAS--") | jcbCOFINSCST.getSelectedItem().equals("--SAÍDAS--") | jcbCOFINSCST.getSelectedItem().equals("--OUTROS--")) {
            JOptionPane.showMessageDialog(this, "Selecione uma CST COFINS válida!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (jftfCodEnq.getText().length() != 3) {
            JOptionPane.showMessageDialog(this, "Informe um Código de Enquadramento válido!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Overload that selects by the given SitTrib's id and rebuilds the list the same way.
     */
    public void comboboxSitTrib(SitTrib sitTrib) {
        comboboxSitTrib(sitTrib.getId());
    }

    /**
     * Rebuilds jcbCST from scratch on every call. It clears the list, adds a placeholder SitTrib
     * with id 0, appends every SitTrib from sitTribController.getAll, and selects any whose id
     * equals the argument. The placeholder is added to an empty list, so it becomes the selection
     * and stays selected when no stored id matches, as with id 0.
     */
    public void comboboxSitTrib(Long id) {

        jcbCST.removeAllItems();
        List<SitTrib> sittrib = sitTribController.getAll();

        SitTrib selecione = new SitTrib();
        selecione.setId(0L);
        selecione.setDescricao("<selecione>");
        jcbCST.addItem(selecione);

        // The stream is lazy, and forEach pulls each element through map and then filter in turn.
        // Every SitTrib is therefore added, and a match is selected right after it is added. If
        // several share the id, the last one stays selected.
        sittrib.stream().map((s) -> {
            jcbCST.addItem(s);
            return s;
        }).filter((s) -> (s.getId().longValue() == id.longValue())).forEach((s) -> {
            jcbCST.setSelectedItem(s);
        });
    }

    /**
     * Does nothing unless validarCampos passes. It builds a fresh NatOper from the widgets, then
     * inserts it when jtfCodigo is blank, or sets its id from jtfCodigo and updates. Afterwards it
     * reloads the NatOperConsulta table and closes the frame. dispose is reached only after
     * parsing, saving and the reload return normally, so an exception leaves the frame open.
     */
    private void salvar() {
        if (validarCampos()) {

            SitTrib sitTrib = (SitTrib) jcbCST.getSelectedItem();

            // The id-0 placeholder means no SitTrib is chosen. It becomes null here, and
            // Optional.ofNullable later stores that as an empty Optional.
            if (sitTrib.getId() == 0L) {
                sitTrib = null;
            }

            NatOper natOper = new NatOper();
            natOper.setDescricao(jtfDescricao.getText());
            natOper.setCfopDentro(jftfCFOPDentro.getText());
            natOper.setCfopFora(jftfCFOPFora.getText());
            natOper.setDevolucao(jcbDevolucao.isSelected());
            natOper.setNaoSomarTotal(jcbNaoSomarNoTotal.isSelected());
            natOper.setRetorno(jcbRetorno.isSelected());
            natOper.setConsignado(jcbConsignado.isSelected());
            natOper.setIgnoraNaturezaProduto(jcbIgnorarNaturezaProduto.isSelected());
            natOper.setNaoMovimentaEstoque(jcbNaoMovimentaEstoque.isSelected());
            natOper.setNaoCalculaIPI(jcbNaoCalculaIPI.isSelected());
            natOper.setEstorno(jcbEstorno.isSelected());
            // Keeps only the two-digit code at the start of the entry text, so 99 – Outras Saídas
            // is stored as 99. validarCampos has already ruled out the header rows.
            natOper.setCstIPI(String.valueOf(jcbIPICST.getSelectedItem()).substring(0, 2));
            // Parsed by the same FormatterUtil.currency that normalised the field on focus loss.
            natOper.setAliqIPI(FormatterUtil.currency(jftfAliqIPI.getText()));
            natOper.setCstPIS(String.valueOf(jcbPISCST.getSelectedItem()).substring(0, 2));
            natOper.setAliqPIS(FormatterUtil.currency(jftfAliqPIS.getText()));
            natOper.setAliqFunrural(FormatterUtil.currency(jtfAliqFunrural.getText()));
            natOper.setCstCOFINS(String.valueOf(jcbCOFINSCST.getSelectedItem()).substring(0, 2));
            natOper.setAliqCOFINS(FormatterUtil.currency(jftfAliqCOFINS.getText()));
            natOper.setCodEnq(jftfCodEnq.getText());
            natOper.setSitTrib(Optional.ofNullable(sitTrib));

            // jtfCodigo is blank on a new form and holds the record's id after setNatOper, so it
            // alone decides between insert and update. Long.parseLong needs it to hold only
            // digits, which is what setNatOper writes from the id.
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                natOperController.save(natOper);
            } else {

                natOper.setId(Long.parseLong(jtfCodigo.getText()));
                natOperController.update(natOper);
            }

            // Reloads the list through the NatOperConsulta instance, so the change is visible
            // there once this frame closes.
            NatOperConsulta.getInstancia().carregarTabela();

            dispose();
        }

    }

    // <editor-fold desc="VARIABLES">
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabelCodigo;
    private javax.swing.JLabel jLabelNome;
    private javax.swing.JLabel jLabelNome1;
    private javax.swing.JLabel jLabelNome2;
    private javax.swing.JLabel jLabelNome3;
    private javax.swing.JLabel jLabelNome4;
    private javax.swing.JLabel jLabelNome5;
    private javax.swing.JLabel jLabelNome6;
    private javax.swing.JLabel jLabelNome7;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JTabbedPane jTabbedPane1;
    private info.valnodor.erp.components.button.ButtonFechar jbCancelar;
    private info.valnodor.erp.components.button.ButtonSalvar jbSalvar;
    private javax.swing.JComboBox<String> jcbCOFINSCST;
    /**
     * Holds SitTrib objects, not strings. After comboboxSitTrib runs, its first entry is the id-0
     * placeholder.
     */
    private javax.swing.JComboBox<info.valnodor.erp.entity.SitTrib> jcbCST;
    private javax.swing.JCheckBox jcbConsignado;
    private javax.swing.JCheckBox jcbDevolucao;
    private javax.swing.JCheckBox jcbEstorno;
    /**
     * Entries of jcbIPICST, jcbPISCST and jcbCOFINSCST are stored and looked up by the two-digit
     * prefix of their text.
     */
    private javax.swing.JComboBox<String> jcbIPICST;
    private javax.swing.JCheckBox jcbIgnorarNaturezaProduto;
    private javax.swing.JCheckBox jcbNaoCalculaIPI;
    private javax.swing.JCheckBox jcbNaoMovimentaEstoque;
    private javax.swing.JCheckBox jcbNaoSomarNoTotal;
    private javax.swing.JComboBox<String> jcbPISCST;
    private javax.swing.JCheckBox jcbRetorno;
    private javax.swing.JFormattedTextField jftfAliqCOFINS;
    private javax.swing.JFormattedTextField jftfAliqIPI;
    private javax.swing.JFormattedTextField jftfAliqPIS;
    private javax.swing.JFormattedTextField jftfCFOPDentro;
    private javax.swing.JFormattedTextField jftfCFOPFora;
    /**
     * Three-character code, defaulting to 999. Its length is limited by keyTyped and checked again
     * by validarCampos.
     */
    private javax.swing.JFormattedTextField jftfCodEnq;
    private javax.swing.JPanel jpCadastro;
    private javax.swing.JPanel jpTributacao;
    private info.valnodor.erp.components.ETextField jtfAliqFunrural;
    /**
     * Blank means a new record and text means an existing id. salvar branches on this alone.
     */
    private javax.swing.JTextField jtfCodigo;
    /**
     * Capped at 60 characters while typing and checked again, trimmed, in validarCampos.
     */
    private javax.swing.JTextField jtfDescricao;
    // End of variables declaration//GEN-END:variables
}
