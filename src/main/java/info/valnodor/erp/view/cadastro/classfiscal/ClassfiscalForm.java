/*
 * Swing internal frame that captures one fiscal classification record: NCM code, description, four
 * percentage rates and IPI on the main tab, plus PIS and COFINS CST choices and rates for outgoing
 * and incoming operations on a nested tab. Both constructors build the widgets through
 * initComponents, and the editing constructor then fills them from an existing record through
 * setarCampos. While the user edits, keyTyped handlers filter characters, focus-lost handlers
 * normalize rate text through FormatterUtil, and keyPressed handlers map Tab, F12 and Escape.
 * Saving runs validarCampos and copies every field into a fresh Classfiscal. It then inserts or
 * updates that record through the controller, depending on whether the code field is blank,
 * reloads the listing and closes the frame.
 */
package info.valnodor.erp.view.cadastro.classfiscal;

import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each form instance holds its own component fields and controller; the logger is the only static
 * member.
 */
public final class ClassfiscalForm extends JInternalFrame {

    /**
     * The logger is looked up by a fixed name string rather than by this class, so its output is
     * filed under that name.
     */
    private static final Logger log = LoggerFactory.getLogger( "FrmCadClassFiscal" );

    /**
     * One controller per form, used only by salvar to insert or update the record built from the
     * widgets.
     */
    private final ClassfiscalController classfiscalController = new ClassfiscalController();

    /**
     * Creates new form
     */
    public ClassfiscalForm() {
        // This constructor is for a new record: the code field stays blank, which later makes
        // salvar choose insert over update.
        initComponents();
        // The listener is attached to the NCM field as an AncestorListener, which Swing notifies
        // when the field's ancestor hierarchy is added, moved or removed. Unlike the editing
        // constructor, this one makes no direct requestFocus call.
        jtfNCM.addAncestorListener(new RequestFocusListener() );
    }

    public ClassfiscalForm(Classfiscal classfiscal) {
        // This constructor edits an existing record. The widgets must be built first because
        // setarCampos writes straight into the component fields, which are null until
        // initComponents runs.
        initComponents();
        //Formatações Cadastro
        jftfAliqIPI.somenteMoeda();

        setarCampos(classfiscal);
        // Focus goes to the NCM field only after every value has been written.
        jtfNCM.requestFocus();
    }


    /**
     * Labels only carry static text set in initComponents; none of them is read back.
     */
    private JLabel jLabel10;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelCodigo;
    private JLabel jLabelNome;
    private JLabel jLabelNome1;
    private JLabel jLabelNome10;
    private JLabel jLabelNome11;
    private JLabel jLabelNome3;
    private JLabel jLabelNome4;
    private JLabel jLabelNome5;
    private JLabel jLabelNome6;
    private JLabel jLabelNome7;
    private JLabel jLabelNome8;
    private JLabel jLabelNome9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JTabbedPane jTabbedPane1;
    private JTabbedPane jTabbedPane2;
    private JButton jbCancelar;
    private JButton jbSalvar;
    /**
     * The four CST combos hold strings whose first two characters are the code, plus header rows.
     * getCstPisCofins and setCstPisCofins translate between those strings and the stored code.
     */
    private JComboBox<String> jcbCOFINSCST;
    private JComboBox<String> jcbCOFINSCSTEntrada;
    private JComboBox<String> jcbPISCST;
    private JComboBox<String> jcbPISCSTEntrada;
    /**
     * Rate fields are JFormattedTextField instances used as plain text holders. initComponents
     * installs no formatter, so values travel as comma-decimal text such as "0,00" and are
     * converted with FormatterUtil.
     */
    private JFormattedTextField jftfAliqCOFINS;
    private JFormattedTextField jftfAliqCOFINSEntrada;
    private JFormattedTextField jftfAliqEstadual;
    /**
     * IPI uses the project's ETextField, which salvar reads directly as a BigDecimal instead of
     * parsing its text.
     */
    private ETextField jftfAliqIPI;
    private JFormattedTextField jftfAliqImportada;
    private JFormattedTextField jftfAliqMunicipal;
    private JFormattedTextField jftfAliqNacional;
    private JFormattedTextField jftfAliqPIS;
    private JFormattedTextField jftfAliqPISEntrada;
    /**
     * Disabled field that holds the record id. When it is blank the record is new; when it has
     * text salvar parses it with Long.parseLong and updates.
     */
    private JTextField jtfCodigo;
    private JTextField jtfDescricao;
    private JTextField jtfNCM;

    /**
     * Builds every widget in a fixed order. It creates all components, configures each with its
     * listeners, lays out the main panel, the outgoing and incoming PIS/COFINS panels and the
     * button bar with GroupLayout, assembles the tabs into the content pane and finally packs. The
     * listeners only forward to the named handler methods below, so behaviour changes belong in
     * those handlers.
     */
    private void initComponents() {
        jTabbedPane1 = new JTabbedPane();
        jPanel1 = new JPanel();
        jLabelCodigo = new JLabel();
        jLabelNome = new JLabel();
        jtfCodigo = new JTextField();
        jtfNCM = new JTextField();
        jLabelNome1 = new JLabel();
        jtfDescricao = new JTextField();
        jftfAliqNacional = new JFormattedTextField();
        jLabelNome3 = new JLabel();
        jftfAliqImportada = new JFormattedTextField();
        jLabelNome4 = new JLabel();
        jftfAliqEstadual = new JFormattedTextField();
        jLabelNome5 = new JLabel();
        jLabelNome6 = new JLabel();
        jftfAliqMunicipal = new JFormattedTextField();
        jLabelNome11 = new JLabel();
        jftfAliqIPI = new ETextField();
        jTabbedPane2 = new JTabbedPane();
        jPanel3 = new JPanel();
        jftfAliqCOFINS = new JFormattedTextField();
        jcbCOFINSCST = new JComboBox<>();
        jLabel8 = new JLabel();
        jLabelNome7 = new JLabel();
        jftfAliqPIS = new JFormattedTextField();
        jLabelNome8 = new JLabel();
        jcbPISCST = new JComboBox<>();
        jLabel7 = new JLabel();
        jPanel4 = new JPanel();
        jftfAliqCOFINSEntrada = new JFormattedTextField();
        jcbCOFINSCSTEntrada = new JComboBox<>();
        jLabel9 = new JLabel();
        jLabelNome9 = new JLabel();
        jftfAliqPISEntrada = new JFormattedTextField();
        jLabelNome10 = new JLabel();
        jcbPISCSTEntrada = new JComboBox<>();
        jLabel10 = new JLabel();
        jPanel2 = new JPanel();
        jbSalvar = new JButton();
        jbCancelar = new JButton();

        // Minimum and maximum size are both 560 by 261, which pins the frame to that size.
        setClosable(true);
        setIconifiable(true);
        setTitle("Cadastro de Classificação Fiscal");
        // Icons are loaded as classpath resources from the root, and getResource returns null when
        // a file is absent.
        setFrameIcon(new ImageIcon(ClassfiscalForm.class.getResource("/icons/icon.png")));
        setMaximumSize(new Dimension(560, 261));
        setMinimumSize(new Dimension(560, 261));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabelCodigo.setText("Código:");

        jLabelNome.setText("NCM:");

        jtfCodigo.setFont(new Font("Segoe UI Symbol", 0, 12));
        // Disabled so the id cannot be typed; only setarCampos fills it.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(70, 30));

        jtfNCM.setFont(new Font("Segoe UI Symbol", 0, 12));
        jtfNCM.setPreferredSize(new Dimension(140, 30));
        // keyPressed handles navigation and shortcut keys, while keyTyped decides which characters
        // reach the text.
        jtfNCM.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNCMKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfNCMKeyTyped(evt);
            }
        });

        jLabelNome1.setText("Descrição:");

        jtfDescricao.setFont(new Font("Segoe UI Symbol", 0, 12));
        jtfDescricao.setPreferredSize(new Dimension(64, 30));
        jtfDescricao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfDescricaoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfDescricaoKeyTyped(evt);
            }
        });

        jftfAliqNacional.setHorizontalAlignment(SwingConstants.RIGHT);
        // Starts at "0,00" with a comma decimal separator, which matches the keyTyped filter that
        // accepts a comma but not a dot.
        jftfAliqNacional.setText("0,00");
        jftfAliqNacional.setPreferredSize(new Dimension(80, 30));
        // Focus gained selects the whole text so typing replaces it; focus lost parses and
        // reformats it.
        jftfAliqNacional.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqNacionalFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqNacionalFocusLost(evt);
            }
        });
        jftfAliqNacional.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAliqNacionalKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfAliqNacionalKeyTyped(evt);
            }
        });

        jLabelNome3.setText("% Nacional:");

        jftfAliqImportada.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqImportada.setText("0,00");
        jftfAliqImportada.setPreferredSize(new Dimension(80, 30));
        jftfAliqImportada.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqImportadaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqImportadaFocusLost(evt);
            }
        });
        jftfAliqImportada.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAliqImportadaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfAliqImportadaKeyTyped(evt);
            }
        });

        jLabelNome4.setText("% Importada:");

        jftfAliqEstadual.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqEstadual.setText("0,00");
        jftfAliqEstadual.setPreferredSize(new Dimension(80, 30));
        jftfAliqEstadual.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqEstadualFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqEstadualFocusLost(evt);
            }
        });
        jftfAliqEstadual.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAliqEstadualKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfAliqEstadualKeyTyped(evt);
            }
        });

        jLabelNome5.setText("% Estadual:");

        jLabelNome6.setText("% Municipal:");

        jftfAliqMunicipal.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqMunicipal.setText("0,00");
        jftfAliqMunicipal.setPreferredSize(new Dimension(80, 30));
        jftfAliqMunicipal.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqMunicipalFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqMunicipalFocusLost(evt);
            }
        });
        jftfAliqMunicipal.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfAliqMunicipalKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfAliqMunicipalKeyTyped(evt);
            }
        });

        jLabelNome11.setText("% IPI:");

        // The IPI field gets no focus or key listeners here, so the character filtering and
        // reformatting of the other rate fields does not apply to it.
        jftfAliqIPI.setText("0,00");
        jftfAliqIPI.setPreferredSize(new Dimension(45, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The horizontal layout has two rows. The first holds code, a description column that
        // absorbs extra width, then NCM. The second holds five rate columns separated by 18 pixel
        // gaps, with a flexible trailing gap taking the leftover width.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelCodigo)
                        .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelNome1)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jtfDescricao, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jtfNCM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelNome)
                            .addGap(109, 109, 109)))
                )
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelNome3)
                        .addComponent(jftfAliqNacional, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelNome4)
                        .addComponent(jftfAliqImportada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelNome5)
                        .addComponent(jftfAliqEstadual, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelNome6)
                        .addComponent(jftfAliqMunicipal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(jLabelNome11)
                        .addComponent(jftfAliqIPI, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 65, Short.MAX_VALUE)
                )
        );
        // The first row vertically aligns the labels and fields for code, description and NCM. The
        // rate row follows after an unrelated gap, and a container gap of at least 101 pixels
        // below fills the remaining height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jLabelCodigo)
                                .addComponent(jLabelNome1, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jtfDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelNome, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addGap(36, 36, 36))
                        .addComponent(jtfNCM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabelNome3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jftfAliqNacional, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabelNome4, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNome5, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabelNome6, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                .addGroup(Alignment.TRAILING, jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(jftfAliqMunicipal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfAliqIPI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(jftfAliqImportada, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jftfAliqEstadual, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addComponent(jLabelNome11, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(101, Short.MAX_VALUE)
                )
        );

        // The main panel becomes the first outer tab; the nested PIS/COFINS tab set is added as
        // the second tab further down.
        jTabbedPane1.addTab("Principal", jPanel1);

        // The nested tab set shows its tabs at the bottom, which separates them visually from the
        // outer tabs at the top.
        jTabbedPane2.setTabPlacement(SwingConstants.BOTTOM);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jftfAliqCOFINS.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqCOFINS.setText("0,00");
        jftfAliqCOFINS.setPreferredSize(new Dimension(70, 30));
        jftfAliqCOFINS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqCOFINSFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqCOFINSFocusLost(evt);
            }
        });
        jftfAliqCOFINS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqCOFINSKeyTyped(evt);
            }
        });

        // Thirteen entries, index 0 to 12: a "--SAÍDAS--" header, the outgoing codes 01 to 09 and
        // 49, an "--OUTROS--" header and "99". The headers are ordinary selectable items, and
        // getCstPisCofins turns them into null because their first two characters contain no
        // digits.
        jcbCOFINSCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--OUTROS--", "99 – Outras Operações" }));
        // Index 12 is "99 – Outras Operações". It stays selected when a record has no CST or when
        // setCstPisCofins finds no match.
        jcbCOFINSCST.setSelectedIndex(12);
        jcbCOFINSCST.setPreferredSize(new Dimension(430, 30));

        jLabel8.setText("CST COFINS (Saida):");

        jLabelNome7.setText("Alíquota (%):");

        jftfAliqPIS.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqPIS.setText("0,00");
        jftfAliqPIS.setPreferredSize(new Dimension(70, 30));
        jftfAliqPIS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqPISFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqPISFocusLost(evt);
            }
        });
        jftfAliqPIS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqPISKeyTyped(evt);
            }
        });

        jLabelNome8.setText("Alíquota (%):");

        // Same list and default index as the outgoing COFINS combo, so index 12 again selects
        // "99".
        jcbPISCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--OUTROS--", "99 – Outras Operações" }));
        jcbPISCST.setSelectedIndex(12);
        jcbPISCST.setPreferredSize(new Dimension(430, 30));

        jLabel7.setText("CST PIS (Saida):");

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The PIS combo and its rate sit on the first row and COFINS on the second. The two combos
        // share one column, and its width is whatever remains beside the rate column.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jcbPISCST, 0, 0, Short.MAX_VALUE)
                                .addComponent(jcbCOFINSCST, 0, 1, Short.MAX_VALUE)
                                .addGroup(jPanel3Layout.createSequentialGroup()
                                    .addComponent(jLabel7)
                                    .addGap(0, 0, Short.MAX_VALUE)))
                            .addGap(12, 12, 12))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabel8)
                            .addPreferredGap(ComponentPlacement.RELATED, 348, Short.MAX_VALUE)))
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabelNome7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jftfAliqCOFINS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabelNome8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jftfAliqPIS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap()
                )
        );
        // Vertical order is the PIS label, then the PIS combo and rate, then the COFINS labels,
        // then the COFINS combo and rate aligned on their baseline. A flexible gap of at least 56
        // pixels closes the panel.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabel7)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jcbPISCST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabelNome8)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jftfAliqPIS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)
                        .addComponent(jLabelNome7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jftfAliqCOFINS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jcbCOFINSCST, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(56, Short.MAX_VALUE)
                )
        );

        // Outgoing operations are the first nested tab.
        jTabbedPane2.addTab("Saidas", jPanel3);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jftfAliqCOFINSEntrada.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqCOFINSEntrada.setText("0,00");
        jftfAliqCOFINSEntrada.setPreferredSize(new Dimension(70, 30));
        jftfAliqCOFINSEntrada.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqCOFINSEntradaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqCOFINSEntradaFocusLost(evt);
            }
        });
        jftfAliqCOFINSEntrada.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqCOFINSEntradaKeyTyped(evt);
            }
        });

        // Twenty-five entries, index 0 to 24. Index 0 is the "--ENTRADAS--" header, followed by
        // the incoming codes 50 to 56, 60 to 67, 70 to 75 and 98. The "--OUTROS--" header sits at
        // 23 and "99" at 24.
        jcbCOFINSCSTEntrada.setModel(new DefaultComboBoxModel<>(new String[] { "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Index 24 is "99", the default for incoming COFINS.
        jcbCOFINSCSTEntrada.setSelectedIndex(24);
        jcbCOFINSCSTEntrada.setMinimumSize(new Dimension(200, 22));
        // The 614 pixel preferred width exceeds the frame's fixed 560. The layout below adds this
        // combo with a preferred width of 1 and no maximum, so its actual width comes from the
        // space left beside the rate column.
        jcbCOFINSCSTEntrada.setPreferredSize(new Dimension(614, 30));

        jLabel9.setText("CST COFINS (Entrada):");

        jLabelNome9.setText("Alíquota (%):");

        jftfAliqPISEntrada.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqPISEntrada.setText("0,00");
        jftfAliqPISEntrada.setPreferredSize(new Dimension(70, 30));
        jftfAliqPISEntrada.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqPISEntradaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqPISEntradaFocusLost(evt);
            }
        });
        jftfAliqPISEntrada.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqPISEntradaKeyTyped(evt);
            }
        });

        jLabelNome10.setText("Alíquota (%):");

        jcbPISCSTEntrada.setModel(new DefaultComboBoxModel<>(new String[] { "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Index 24 is "99", the default for incoming PIS, matching the incoming COFINS combo.
        jcbPISCSTEntrada.setSelectedIndex(24);
        jcbPISCSTEntrada.setPreferredSize(new Dimension(614, 30));

        jLabel10.setText("CST PIS (Entrada):");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // Mirrors the outgoing panel with the incoming combos. The combos are added with minimum
        // and preferred widths of 0 or 1 and an unlimited maximum, so they stretch to fill the
        // available width.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jcbPISCSTEntrada, 0, 0, Short.MAX_VALUE)
                                .addComponent(jcbCOFINSCSTEntrada, 0, 1, Short.MAX_VALUE)
                                .addGroup(jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabel10)
                                    .addGap(0, 0, Short.MAX_VALUE)))
                            .addGap(12, 12, 12))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel9)
                            .addPreferredGap(ComponentPlacement.RELATED, 336, Short.MAX_VALUE)))
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabelNome9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jftfAliqCOFINSEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING, false)
                            .addComponent(jLabelNome10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jftfAliqPISEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap()
                )
        );
        // Same vertical arrangement as the outgoing panel: the PIS row first, then the COFINS
        // labels and the baseline-aligned COFINS row, then a flexible gap of at least 56 pixels.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel10)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jcbPISCSTEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabelNome10)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jftfAliqPISEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(jLabel9, GroupLayout.DEFAULT_SIZE, 18, Short.MAX_VALUE)
                        .addComponent(jLabelNome9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jftfAliqCOFINSEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jcbCOFINSCSTEntrada, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(56, Short.MAX_VALUE)
                )
        );

        // Incoming operations are the second nested tab.
        jTabbedPane2.addTab("Entradas", jPanel4);

        // The whole nested tab set becomes the outer "PIS/COFINS" tab.
        jTabbedPane1.addTab("PIS/COFINS", jTabbedPane2);

        // The content pane uses BorderLayout here: the tabs fill the center and the button bar is
        // added to the south further down.
        getContentPane().add(jTabbedPane1, BorderLayout.CENTER);

        // "Panel.bottom" is read from the UIManager defaults. When the look and feel defines no
        // such key the colour is null, and the panel then inherits its parent's background.
        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel2.setPreferredSize(new Dimension(544, 50));

        jbSalvar.setFont(new Font("Segoe UI Symbol", 0, 12));
        jbSalvar.setIcon(new ImageIcon(ClassfiscalForm.class.getResource("/icons/icons8_save_20px.png")));
        jbSalvar.setText("Salvar (F12)");
        jbSalvar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Both buttons refuse focus, so clicking them does not take focus away from a field. The
        // fields' F12 handlers still reach the save button through doClick, which fires the action
        // whether or not the button is focusable.
        jbSalvar.setFocusable(false);
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.setFont(new Font("Segoe UI Symbol", 0, 12));
        jbCancelar.setIcon(new ImageIcon(ClassfiscalForm.class.getResource("/icons/icons8_cancel_20px.png")));
        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbCancelar.setFocusable(false);
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // A flexible leading gap pushes both 130 pixel buttons against the right edge.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                    .addGap(0, 272, Short.MAX_VALUE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                    .addGap(0, 4, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        // pack must come last, after every panel is in the content pane, because it sizes the
        // frame from their preferred sizes.
        pack();
    }

    /**
     * Reached both from a click and from F12, because the key handlers call doClick on this
     * button.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {
        salvar();
    }

    /**
     * Closes without saving and without asking for confirmation, so nothing entered is kept.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * JFormattedTextField extends JTextField, so the formatted check must come first. If the
     * branches were reversed, formatted fields would fall into the immediate selectAll path.
     */
    private void jftfAliqNacionalFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            // Selection is deferred to a later event so it runs after the formatted field finishes
            // its own focus handling, which can replace the text and clear a selection made
            // straight away.
            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Same deferred select-all as the national-rate handler, applied to the imported-rate field.
     */
    private void jftfAliqImportadaFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Same deferred select-all, applied to the state-rate field.
     */
    private void jftfAliqEstadualFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Same deferred select-all, applied to the municipal-rate field.
     */
    private void jftfAliqMunicipalFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Round-trips the text through FormatterUtil. The String overload parses it into a BigDecimal,
     * and the BigDecimal overload writes back formatted text, so the field shows the normalized
     * form whenever it loses focus.
     */
    private void jftfAliqMunicipalFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqMunicipal.getText());
            jftfAliqMunicipal.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqMunicipal.setText("0,00");
            jftfAliqMunicipal.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq municipal!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same parse-and-reformat round trip and "0,00" fallback as the municipal handler, for the
     * state rate.
     */
    private void jftfAliqEstadualFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqEstadual.getText());
            jftfAliqEstadual.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqEstadual.setText("0,00");
            jftfAliqEstadual.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq estadual!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same round trip and fallback, for the imported rate.
     */
    private void jftfAliqImportadaFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqImportada.getText());
            jftfAliqImportada.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqImportada.setText("0,00");
            jftfAliqImportada.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq importada!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same round trip and fallback, for the national rate.
     */
    private void jftfAliqNacionalFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqNacional.getText());
            jftfAliqNacional.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqNacional.setText("0,00");
            jftfAliqNacional.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq nacional!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Whitelist of the ten digits and the comma. Any other typed character, such as '.', '-' or a
     * letter, is consumed before insertion. Only key-typed input is checked, so text written with
     * setText is not filtered here.
     */
    private void jftfAliqNacionalKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    /**
     * Same digit-and-comma whitelist, for the imported rate.
     */
    private void jftfAliqImportadaKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    /**
     * Same digit-and-comma whitelist, for the state rate.
     */
    private void jftfAliqEstadualKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    /**
     * Same digit-and-comma whitelist, for the municipal rate.
     */
    private void jftfAliqMunicipalKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    /**
     * While the text holds at most 7 characters, only digits pass, so the eighth digit is still
     * accepted. Once the field holds 8 characters, every typed character is rewritten. Example:
     * "1234567" plus '8' gives "12345678", and a following '9' is not inserted.
     */
    private void jtfNCMKeyTyped(KeyEvent evt) {
        if (jtfNCM.getText().length() <= 7) {
            String caracteres = "0987654321";
            if (!caracteres.contains(evt.getKeyChar() + "")) {
                evt.consume();
            }
        } else {
            // The key char is replaced with a form feed, a control character that the text field's
            // default key-typed action does not insert. Unlike consume, this leaves the event
            // alive but with no printable content.
            evt.setKeyChar('\f');
        }
    }

    /**
     * With 50 characters already present, length > 49 holds, so the next typed character becomes a
     * form feed and is not inserted. Typing therefore stops the description at 50 characters.
     */
    private void jtfDescricaoKeyTyped(KeyEvent evt) {
        if (jtfDescricao.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }

    /**
     * Tab moves focus to the description explicitly, F12 triggers save through the button and
     * Escape closes the frame. A key event carries a single key code, so at most one of these
     * independent checks fires.
     */
    private void jtfNCMKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfDescricao.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * The description has no Tab redirect, only the save and close shortcuts.
     */
    private void jtfDescricaoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * The Tab handlers chain the main tab's rate fields in this order: national, imported, state,
     * municipal, then back to NCM.
     */
    private void jftfAliqNacionalKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfAliqImportada.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Tab continues the chain from imported to state; F12 and Escape behave as in the other
     * fields.
     */
    private void jftfAliqImportadaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfAliqEstadual.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Tab continues the chain from state to municipal.
     */
    private void jftfAliqEstadualKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfAliqMunicipal.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Tab from the last rate field wraps around to NCM, closing the loop.
     */
    private void jftfAliqMunicipalKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfNCM.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            jbSalvar.doClick();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.dispose();
        }
    }

    /**
     * Same deferred select-all as the main-tab rate fields, for the outgoing COFINS rate.
     */
    private void jftfAliqCOFINSFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Same parse-and-reformat round trip and "0,00" fallback, for the outgoing COFINS rate.
     */
    private void jftfAliqCOFINSFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqCOFINS.getText());
            jftfAliqCOFINS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqCOFINS.setText("0,00");
            jftfAliqCOFINS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq cofins!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same digit-and-comma whitelist, for the outgoing COFINS rate.
     */
    private void jftfAliqCOFINSKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    /**
     * Same deferred select-all, for the outgoing PIS rate.
     */
    private void jftfAliqPISFocusGained(FocusEvent evt) {
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }

    /**
     * Same round trip and fallback, for the outgoing PIS rate.
     */
    private void jftfAliqPISFocusLost(FocusEvent evt) {
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqPIS.getText());
            jftfAliqPIS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqPIS.setText("0,00");
            jftfAliqPIS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq pis!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same digit-and-comma whitelist, for the outgoing PIS rate.
     */
    private void jftfAliqPISKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar()+"")) evt.consume();
    }

    private void jftfAliqCOFINSEntradaFocusGained(FocusEvent evt) {
    }

    private void jftfAliqCOFINSEntradaFocusLost(FocusEvent evt) {
    }

    private void jftfAliqCOFINSEntradaKeyTyped(KeyEvent evt) {
    }

    private void jftfAliqPISEntradaFocusGained(FocusEvent evt) {
    }

    private void jftfAliqPISEntradaFocusLost(FocusEvent evt) {
    }

    private void jftfAliqPISEntradaKeyTyped(KeyEvent evt) {
    }

    /**
     * Takes the first two characters of the selected item and strips every non-digit, and
     * trimToNull turns an empty result into null. "01 – Operação..." gives "01" and "99 – Outras
     * Operações" gives "99". A header such as "--SAÍDAS--" gives "--", then "", then null. Every
     * item in these models has at least two characters, which substring(0, 2) requires.
     */
    private String getCstPisCofins(JComboBox combo) {
        String selecionado = combo.getSelectedItem().toString();
        selecionado = selecionado.substring(0, 2).replaceAll("\\D", "");

        return StringUtils.trimToNull(selecionado);
    }

    /**
     * A null code leaves the current selection alone, so the "99" default from initComponents
     * stays. Otherwise every item whose text starts with the code is selected in turn, and the
     * last match wins. With two-digit codes such as "50", exactly one item in these lists matches;
     * with no match the selection is unchanged.
     */
    private void setCstPisCofins(JComboBox<String> combo, final String cst) {
        if (cst != null) {
            IntStream.range(0, combo.getItemCount())
                    .mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(cst))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    /**
     * Public, so it can also load a record into an already built form. It needs a non-null id
     * because of toString, and it writes the NCM and description as they are. Rates go through
     * FormatterUtil's BigDecimal overload, the same call the focus-lost handlers use, so loaded
     * and edited values display alike.
     */
    public void setarCampos(Classfiscal classfiscal) {
        jtfCodigo.setText(classfiscal.getId().toString());
        jtfNCM.setText(classfiscal.getNcm());
        jtfDescricao.setText(classfiscal.getDescricao());
        jftfAliqNacional.setText(FormatterUtil.currency(classfiscal.getAliqNacional()));
        jftfAliqImportada.setText(FormatterUtil.currency(classfiscal.getAliqImportada()));
        jftfAliqEstadual.setText(FormatterUtil.currency(classfiscal.getAliqEstadual()));
        jftfAliqMunicipal.setText(FormatterUtil.currency(classfiscal.getAliqMunicipal()));

        // No listener here reacts to setText or to combo selection, so the order of these writes
        // has no side effects.
        setCstPisCofins(jcbPISCST, classfiscal.getCstPIS());
        jftfAliqPIS.setText(FormatterUtil.currency(classfiscal.getAliqPIS()));

        setCstPisCofins(jcbCOFINSCST, classfiscal.getCstCOFINS());
        jftfAliqCOFINS.setText(FormatterUtil.currency(classfiscal.getAliqCOFINS()));

        setCstPisCofins(jcbPISCSTEntrada, classfiscal.getCstPISEntrada());
        jftfAliqPISEntrada.setText(FormatterUtil.currency(classfiscal.getAliqPISEntrada()));

        jftfAliqIPI.setText(FormatterUtil.currency(classfiscal.getAliqIPI()));

        setCstPisCofins(jcbCOFINSCSTEntrada, classfiscal.getCstCOFINSEntrada());
        jftfAliqCOFINSEntrada.setText(FormatterUtil.currency(classfiscal.getAliqCOFINSEntrada()));
    }

    /**
     * Checks run in screen order and stop at the first failure. A blank NCM is reported before a
     * blank description, and only the failing field receives focus. Whitespace-only text counts as
     * blank because of isBlank.
     */
    private boolean validarCampos() {
        // Validar NCM
        if (StringUtils.isBlank(jtfNCM.getText())) {
            JOptionPane.showMessageDialog(this, "Informe o NCM!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNCM.requestFocus();
            return false;
        }
        // Validar Descrição
        if (StringUtils.isBlank(jtfDescricao.getText())) {
            JOptionPane.showMessageDialog(this, "Informe a descrição!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfDescricao.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Builds a fresh Classfiscal on every save, so only the properties set below travel to the
     * controller; the record given to the editing constructor is never reused. Rates are parsed
     * from the displayed text with FormatterUtil's String overload. An exception from parsing or
     * from the controller propagates out of this method, which skips the listing refresh and the
     * dispose.
     */
    private void salvar() {
        if (this.validarCampos()) {
            Classfiscal classfiscal = new Classfiscal();
            classfiscal.setDescricao(jtfDescricao.getText());
            classfiscal.setNcm(jtfNCM.getText());
            classfiscal.setAliqNacional(FormatterUtil.currency(jftfAliqNacional.getText()));
            classfiscal.setAliqImportada(FormatterUtil.currency(jftfAliqImportada.getText()));
            classfiscal.setAliqEstadual(FormatterUtil.currency(jftfAliqEstadual.getText()));
            classfiscal.setAliqMunicipal(FormatterUtil.currency(jftfAliqMunicipal.getText()));
            // A header row selected in a CST combo is stored as null through getCstPisCofins.
            classfiscal.setCstPIS(getCstPisCofins(jcbPISCST));
            classfiscal.setAliqPIS(FormatterUtil.currency(jftfAliqPIS.getText()));
            classfiscal.setCstCOFINS(getCstPisCofins(jcbCOFINSCST));
            classfiscal.setAliqCOFINS(FormatterUtil.currency(jftfAliqCOFINS.getText()));
            classfiscal.setCstPISEntrada(getCstPisCofins(jcbPISCSTEntrada));
            classfiscal.setAliqPISEntrada(FormatterUtil.currency(jftfAliqPISEntrada.getText()));

            classfiscal.setCstCOFINSEntrada(getCstPisCofins(jcbCOFINSCSTEntrada));
            classfiscal.setAliqCOFINSEntrada(FormatterUtil.currency(jftfAliqCOFINSEntrada.getText()));

            // The IPI value comes from the ETextField's own getBigDecimal instead of
            // FormatterUtil.
            classfiscal.setAliqIPI(jftfAliqIPI.getBigDecimal());

            // A blank code means the form was opened for a new record, so it is inserted.
            // Otherwise the id is parsed from the disabled code field and the record is updated.
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                classfiscalController.save(classfiscal);
            } else {
                classfiscal.setId(Long.parseLong(jtfCodigo.getText()));
                classfiscalController.update(classfiscal);
            }

            // Reloads the listing's table through its shared instance so the saved change shows
            // up, then closes this frame. Both steps run only after save or update returns
            // normally.
            ClassfiscalConsulta.getInstancia().carregarTabelaClassfiscal(true);
            dispose();
        }
    }
}
