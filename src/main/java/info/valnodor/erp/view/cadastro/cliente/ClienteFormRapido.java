/*
 * Shows a modal quick-registration dialog for one client and hands the saved Pessoa back to
 * whoever opened it. A caller uses one of the static getCliente methods, which build the dialog
 * when none exists, show it, wait while it is modal, and return clienteCadastrado wrapped in an
 * Optional. While the dialog is open, key and focus handlers keep the CPF/CNPJ, phone and CEP
 * fields to digits, reformat them and cap text lengths, and the Física/Jurídica radio buttons
 * switch labels and defaults; in Jurídica mode a click on the CPF/CNPJ label fills the form from
 * FrmConsultaCNPJ. Enter or F12 runs salvar, which calls validarCampos, builds a Pessoa and saves
 * it through PessoaController, and only a save with no error reported stores the result and
 * disposes the dialog. Disposing the window clears both static fields, so the next call starts
 * from a new dialog.
 */
package info.valnodor.erp.view.cadastro.cliente;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.service.SefazConsultaService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quick client form whose instance is reached through the static getCliente methods, which keep at
 * most one live instance in the static field FrmCadClienteRapido.
 */
public final class ClienteFormRapido extends JDialog {

    /**
     * Logger registered under a fixed string name instead of this class, so any output it writes
     * appears under that name.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadClienteRapido");

    /**
     * Used by salvar to persist the new client and by validarCampos to look for an existing client
     * with the same CPF/CNPJ and IE; each dialog creates its own in the constructor.
     */
    private final PessoaController pessoaController;
    private SefazConsultaService consultaSefazService;

    /**
     * City chosen for the address. It starts as the company's city when that is set, and is
     * replaced by a CNPJ lookup or the city search. It can still be null when saving, and salvar
     * then stores an empty Optional.
     */
    private Cidade cidade;

    /**
     * Shared instance reused by both getCliente methods while the dialog is alive;
     * formWindowClosed sets it back to null, so a disposed dialog is never shown again and the
     * next call builds a new one.
     */
    private static ClienteFormRapido FrmCadClienteRapido;
    /**
     * Value returned by getCliente. salvar sets it only after a save with no error reported, and
     * formWindowClosed resets it to null.
     */
    private static Pessoa clienteCadastrado = null;

    /**
     * Opens the form over the main window and waits until it closes, because the dialog is built
     * application-modal; the Optional is empty when nothing was saved. When an instance already
     * exists it is shown again as it stands, without registering it with DialogLayerUtil a second
     * time.
     */
    public static Optional<Pessoa> getCliente() {

        if (FrmCadClienteRapido == null) {
            // The main window becomes the owner, so the constructor's setLocationRelativeTo call
            // centers the form over it.
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            FrmCadClienteRapido = new ClienteFormRapido(parent, true);
            // Registration happens once, right after construction, pairing the new dialog with its
            // owner.
            DialogLayerUtil.registrar(parent, FrmCadClienteRapido);
        }

        // For a modal dialog this call does not return until the dialog is hidden or disposed,
        // which is what lets the next line read the outcome of the session.
        FrmCadClienteRapido.setVisible(true);

        return Optional.ofNullable(clienteCadastrado);
    }

    /**
     * Same flow as the no-argument version, but the dialog is owned by the calling dialog, so the
     * form can be opened on top of another modal window. When an instance already exists, the
     * parent passed here is ignored and the existing owner is kept.
     */
    public static Optional<Pessoa> getCliente(JDialog parent) {

        if (FrmCadClienteRapido == null) {
            FrmCadClienteRapido = new ClienteFormRapido(parent, true);
            DialogLayerUtil.registrar(parent, FrmCadClienteRapido);
        }

        FrmCadClienteRapido.setVisible(true);

        return Optional.ofNullable(clienteCadastrado);
    }

    /**
     * Builds the form, wires keyboard shortcuts on every component, and sets the Física defaults
     * and the company's city. The modal flag chooses between APPLICATION_MODAL, which blocks input
     * to the rest of the application, and MODELESS; both getCliente methods pass true.
     */
    public ClienteFormRapido(Window parent, boolean modal) {
        super(parent);

        // A new controller and lookup service for each dialog, so nothing is carried over between
        // openings.
        this.pessoaController = new PessoaController();
        this.consultaSefazService = new SefazConsultaService();

        // Modality is set before the dialog is ever shown, which is what makes the
        // setVisible(true) call in getCliente wait for the dialog to close.
        super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        initComponents();
        // Runs after initComponents, whose last step centers the dialog on the screen, so this
        // call replaces that position and centers the dialog over its owner instead.
        super.setLocationRelativeTo(parent);
        // FlatLaf style class for the bottom button bar; it is applied after initComponents
        // because jPanel6 only exists once the layout has been built.
        this.jPanel6.putClientProperty("FlatLaf.styleClass", "surface-ground");

        // Configurar todos os KeyListeners usando a classe ErpUtil
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> {
                    // Adiciona um ouvinte a cada componente encontrado
                    c.addKeyListener(new KeyAdapter() {

                        // Runs on key release for every component found in the content pane, in
                        // addition to the per-field key listeners attached in initComponents, so a
                        // field's own handler and this shortcut handler both see the same key.
                        @Override
                        public void keyReleased(KeyEvent e) {

                            // A text area keeps Enter for new lines, so only F12 saves there;
                            // every other component saves on either Enter or F12.
                            if (c instanceof JTextArea) {
                                if (e.getKeyCode() == KeyEvent.VK_F12) {
                                    jbSalvar.doClick();
                                }
                            } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
                                // doClick goes through jbSalvar's action listener, so the
                                // shortcuts and the button share one path into salvar, including
                                // validation.
                                jbSalvar.doClick();
                            }

                            // Escape is checked separately from the save keys; dispose fires
                            // windowClosed, which clears the static instance and the stored
                            // result.
                            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                dispose();
                            }
                        }
                    });
                });

        // Personalizar a cor de campos obrigatórios
        jlCamposObg.setForeground(FlatUIUtils.getUIColor("Danger", Color.RED));

        // Configurar a cidade padrão
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        // Without a company city the address city stays empty and cidade stays null until a CNPJ
        // lookup or the city search sets it.
        if (empresaAtual.getCidade() != null) {
            this.cidade = empresaAtual.getCidade();
            // Only the name and UF are displayed; the Cidade object kept in cidade is what salvar
            // stores.
            this.jtfNomeCidade.setText( empresaAtual.getCidade().getNome() );
            this.jtfUF.setText( empresaAtual.getCidade().getUf() );
        }

        // Configurar o tipo de pessoa física como padrão
        this.jrbFisica.setSelected(true);
        // Mirrors jrbFisicaActionPerformed, because selecting a radio button from code does not
        // fire its action listener; these lines give the form its Física starting state.
        this.jlCpfCnpj.setText("CPF:");
        this.jtfFantasia.setEnabled(false);
        // IE starts as ISENTO for an individual; switching to Jurídica later leaves this text in
        // place.
        this.jftfIE.setText("ISENTO");
        // Replaces the layout's label text, which is the Jurídica wording.
        this.jLabelRGIM.setText("RG:");

        // Configura o foco inicial
        this.jtfNome.requestFocus();
    }

    /**
     * Layout code for the Principal, Endereço and Adicionais tabs and the bottom button bar, plus
     * the wiring that routes each component's key, focus, mouse and action events to the handler
     * methods further down.
     */
    @SuppressWarnings ("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Groups the two type radio buttons so that only one of Física and Jurídica is selected at
        // a time.
        buttonGroup1 = new javax.swing.ButtonGroup();
        // The date picker is not placed in any layout; it works through jftfDataNascimento, which
        // is set as its editor below.
        dpNascimento = new info.valnodor.erp.components.datetime.DatePicker();
        jPanel2 = new javax.swing.JPanel();
        ePanelRound1 = new info.valnodor.erp.components.EPanelRound();
        jTabbedPane = new javax.swing.JTabbedPane();
        jpPrimeiro = new javax.swing.JPanel();
        jLabelCodigo = new javax.swing.JLabel();
        jtfCodigo = new javax.swing.JTextField();
        jtfNome = new javax.swing.JTextField();
        jtfEmail = new javax.swing.JTextField();
        jLabelCelular = new javax.swing.JLabel();
        jLabelTelefone = new javax.swing.JLabel();
        jtfFantasia = new javax.swing.JTextField();
        jLabelFantasia = new javax.swing.JLabel();
        jLabelContato = new javax.swing.JLabel();
        jLabelRGIM = new javax.swing.JLabel();
        jLabelDataNasc = new javax.swing.JLabel();
        jftfIE = new javax.swing.JFormattedTextField();
        jftfRGIM = new javax.swing.JFormattedTextField();
        jLabelEmail = new javax.swing.JLabel();
        jtfContato = new javax.swing.JTextField();
        jftfTelefone1 = new javax.swing.JFormattedTextField();
        jftfTelefone2 = new javax.swing.JFormattedTextField();
        jftfCpfCnpj = new javax.swing.JFormattedTextField();
        eLabel1 = new info.valnodor.erp.components.ELabel();
        jlCpfCnpj = new info.valnodor.erp.components.ELabel();
        jlCpfCnpj1 = new info.valnodor.erp.components.ELabel();
        jLabelRGIM1 = new javax.swing.JLabel();
        jrbFisica = new javax.swing.JRadioButton();
        jrbJuridica = new javax.swing.JRadioButton();
        jftfDataNascimento = new javax.swing.JFormattedTextField();
        jpEndereco = new javax.swing.JPanel();
        jPanelEndereco = new javax.swing.JPanel();
        jtfEndereco = new javax.swing.JTextField();
        jtfNumero = new javax.swing.JTextField();
        jtfBairro = new javax.swing.JTextField();
        jLabelComplemento = new javax.swing.JLabel();
        jtfComplemento = new javax.swing.JTextField();
        jftfCEP = new javax.swing.JFormattedTextField();
        jtfNomeCidade = new javax.swing.JTextField();
        jtfUF = new javax.swing.JTextField();
        eLabel2 = new info.valnodor.erp.components.ELabel();
        eLabel3 = new info.valnodor.erp.components.ELabel();
        eLabel4 = new info.valnodor.erp.components.ELabel();
        eLabel5 = new info.valnodor.erp.components.ELabel();
        eLabel6 = new info.valnodor.erp.components.ELabel();
        jbPesquisaCidades = new info.valnodor.erp.components.button.ButtonPesquisar();
        jpAdicionais = new javax.swing.JPanel();
        jLabelObservacao = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jtaObservacao = new javax.swing.JTextArea();
        jLabel1 = new javax.swing.JLabel();
        jtfVlrCredito = new javax.swing.JFormattedTextField();
        jLabel2 = new javax.swing.JLabel();
        jtfVlrCreditoUtilizado = new javax.swing.JFormattedTextField();
        jLabel3 = new javax.swing.JLabel();
        jtfVlrCreditoDisponivel = new javax.swing.JFormattedTextField();
        jPanel6 = new javax.swing.JPanel();
        jlCamposObg = new javax.swing.JLabel();
        jbSalvar = new info.valnodor.erp.components.button.ButtonSalvar();
        jbCancelar = new info.valnodor.erp.components.button.ButtonFechar();

        // Attaches the picker to the visible date field; salvar reads the birth date from the
        // picker, not from the field's text.
        dpNascimento.setEditor(jftfDataNascimento);

        // Closing with the window's close button disposes the dialog, which fires windowClosed and
        // runs formWindowClosed, the same end as Cancel and Escape.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro de Cliente");
        setMinimumSize(new java.awt.Dimension(881, 364));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 16, 8, 16));
        jPanel2.setLayout(new java.awt.BorderLayout());

        ePanelRound1.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);
        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new java.awt.BorderLayout());

        // The tab strip cannot take focus, which keeps the tab headers out of the keyboard focus
        // order.
        jTabbedPane.setFocusable(false);

        jpPrimeiro.setBorder(javax.swing.BorderFactory.createEmptyBorder(15, 15, 15, 15));

        jLabelCodigo.setText("Código:");

        jtfCodigo.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // Display-only field; nothing in this file reads it or sets its text.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new java.awt.Dimension(90, 35));

        jtfNome.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfNome.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfNome.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfNomeKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfNomeKeyTyped(evt);
            }
        });

        jtfEmail.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfEmail.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfEmail.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfEmailKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfEmailKeyTyped(evt);
            }
        });

        jLabelCelular.setText("Telefone2:");

        jLabelTelefone.setText("Telefone1:");

        jtfFantasia.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfFantasia.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfFantasia.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfFantasiaKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfFantasiaKeyTyped(evt);
            }
        });

        jLabelFantasia.setText("Fantasia:");

        jLabelContato.setText("Contato:");

        jLabelRGIM.setText("Inscrição Municipal:");

        jLabelDataNasc.setText("Data Nascimento:");

        // Same value the constructor and jrbFisicaActionPerformed set for an individual.
        jftfIE.setText("ISENTO");
        jftfIE.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfIE.setPreferredSize(new java.awt.Dimension(64, 35));
        jftfIE.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfIEKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfIEKeyTyped(evt);
            }
        });

        jftfRGIM.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfRGIM.setPreferredSize(new java.awt.Dimension(135, 35));
        jftfRGIM.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfRGIMKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfRGIMKeyTyped(evt);
            }
        });

        jLabelEmail.setText("E-mail:");

        jtfContato.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfContato.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfContato.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfContatoKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfContatoKeyTyped(evt);
            }
        });

        jftfTelefone1.setPreferredSize(new java.awt.Dimension(110, 35));
        // Each phone field pairs a focus-lost check that clears a number that is too short with
        // key handlers that filter digits, cap length and reformat on each release.
        jftfTelefone1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfTelefone1FocusLost(evt);
            }
        });
        jftfTelefone1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfTelefone1KeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jftfTelefone1KeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfTelefone1KeyTyped(evt);
            }
        });

        jftfTelefone2.setPreferredSize(new java.awt.Dimension(110, 35));
        jftfTelefone2.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfTelefone2FocusLost(evt);
            }
        });
        jftfTelefone2.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfTelefone2KeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jftfTelefone2KeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfTelefone2KeyTyped(evt);
            }
        });

        jftfCpfCnpj.setPreferredSize(new java.awt.Dimension(64, 35));
        // These handlers read jrbFisica to choose between CPF and CNPJ rules for length,
        // formatting and clearing.
        jftfCpfCnpj.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfCpfCnpjFocusLost(evt);
            }
        });
        jftfCpfCnpj.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfCpfCnpjKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jftfCpfCnpjKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfCpfCnpjKeyTyped(evt);
            }
        });

        eLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel1.setText("Nome / Razão Social:");
        eLabel1.setRequiredShow(true);

        jlCpfCnpj.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlCpfCnpj.setText("CPF:");
        jlCpfCnpj.setRequiredShow(true);
        // Pressing the mouse on this label is the only trigger for the CNPJ lookup; consultaCnpj
        // then checks the label text before doing anything.
        jlCpfCnpj.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jlCpfCnpjMousePressed(evt);
            }
        });

        jlCpfCnpj1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlCpfCnpj1.setText("Inscrição Estadual:");
        jlCpfCnpj1.setRequiredShow(true);
        jlCpfCnpj1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jlCpfCnpj1MousePressed(evt);
            }
        });

        jLabelRGIM1.setText("Tipo:");

        buttonGroup1.add(jrbFisica);
        jrbFisica.setSelected(true);
        jrbFisica.setText("Física");
        jrbFisica.setFocusPainted(false);
        jrbFisica.setFocusable(false);
        jrbFisica.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jrbFisica.setPreferredSize(new java.awt.Dimension(54, 35));
        // Runs on a user click; selecting a button from code does not call it, which is why the
        // constructor repeats the Física setup.
        jrbFisica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbFisicaActionPerformed(evt);
            }
        });

        buttonGroup1.add(jrbJuridica);
        jrbJuridica.setText("Jurídica");
        jrbJuridica.setFocusPainted(false);
        jrbJuridica.setFocusable(false);
        jrbJuridica.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jrbJuridica.setPreferredSize(new java.awt.Dimension(65, 35));
        jrbJuridica.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbJuridicaActionPerformed(evt);
            }
        });

        jftfDataNascimento.setPreferredSize(new java.awt.Dimension(117, 35));

        javax.swing.GroupLayout jpPrimeiroLayout = new javax.swing.GroupLayout(jpPrimeiro);
        jpPrimeiro.setLayout(jpPrimeiroLayout);
        jpPrimeiroLayout.setHorizontalGroup(
            jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelFantasia, javax.swing.GroupLayout.PREFERRED_SIZE, 47, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfFantasia, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(12, 12, 12)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfCpfCnpj, javax.swing.GroupLayout.PREFERRED_SIZE, 148, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlCpfCnpj, javax.swing.GroupLayout.PREFERRED_SIZE, 136, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jlCpfCnpj1, javax.swing.GroupLayout.PREFERRED_SIZE, 119, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfIE, javax.swing.GroupLayout.PREFERRED_SIZE, 129, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfRGIM, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelRGIM))
                        .addContainerGap())
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelDataNasc)
                            .addComponent(jftfDataNascimento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTelefone)
                            .addComponent(jftfTelefone1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfTelefone2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelCelular))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfContato, javax.swing.GroupLayout.PREFERRED_SIZE, 135, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelContato, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelEmail)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jtfEmail, javax.swing.GroupLayout.DEFAULT_SIZE, 282, Short.MAX_VALUE)
                                .addContainerGap())))
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelCodigo))
                        .addGap(17, 17, 17)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelRGIM1)
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jrbFisica, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jrbJuridica, javax.swing.GroupLayout.PREFERRED_SIZE, 71, javax.swing.GroupLayout.PREFERRED_SIZE))))))
        );
        jpPrimeiroLayout.setVerticalGroup(
            jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addComponent(jLabelFantasia)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfFantasia, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelCodigo)
                                .addGap(6, 6, 6)
                                .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addComponent(jLabelRGIM1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jrbFisica, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jrbJuridica, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelRGIM)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfRGIM, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jlCpfCnpj1, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jlCpfCnpj, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jftfIE, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfCpfCnpj, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                            .addComponent(jLabelEmail)
                            .addGap(6, 6, 6)
                            .addComponent(jtfEmail, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfTelefone2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelContato)
                                .addGap(6, 6, 6)
                                .addComponent(jtfContato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                    .addComponent(jLabelTelefone)
                                    .addComponent(jLabelCelular))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfTelefone1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addComponent(jLabelDataNasc)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfDataNascimento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 29, Short.MAX_VALUE))
        );

        jTabbedPane.addTab("Principal", jpPrimeiro);

        jpEndereco.setLayout(new java.awt.BorderLayout());

        jPanelEndereco.setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 15, 15, 15));

        jtfEndereco.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfEndereco.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfEndereco.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfEnderecoKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfEnderecoKeyTyped(evt);
            }
        });

        jtfNumero.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfNumero.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfNumero.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfNumeroKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfNumeroKeyTyped(evt);
            }
        });

        jtfBairro.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfBairro.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfBairro.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfBairroKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfBairroKeyTyped(evt);
            }
        });

        jLabelComplemento.setText("Complemento:");

        jtfComplemento.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfComplemento.setPreferredSize(new java.awt.Dimension(64, 35));
        jtfComplemento.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfComplementoKeyPressed(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfComplementoKeyTyped(evt);
            }
        });

        jftfCEP.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfCEP.setPreferredSize(new java.awt.Dimension(64, 35));
        jftfCEP.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfCEPFocusLost(evt);
            }
        });
        jftfCEP.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jftfCEPKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jftfCEPKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfCEPKeyTyped(evt);
            }
        });

        // City and UF are read-only and cannot take focus, so they only change together with the
        // cidade field through the city search, a CNPJ lookup or the company default.
        jtfNomeCidade.setEditable(false);
        jtfNomeCidade.setEnabled(false);
        jtfNomeCidade.setFocusable(false);
        jtfNomeCidade.setPreferredSize(new java.awt.Dimension(64, 35));

        jtfUF.setEditable(false);
        jtfUF.setEnabled(false);
        jtfUF.setFocusable(false);
        jtfUF.setPreferredSize(new java.awt.Dimension(64, 35));

        eLabel2.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel2.setText("Cidade:");
        eLabel2.setRequiredShow(true);

        eLabel3.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel3.setText("Endereço / Logradouro:");
        eLabel3.setRequiredShow(true);

        eLabel4.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel4.setText("Bairro:");
        eLabel4.setRequiredShow(true);

        eLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel5.setText("CEP:");
        eLabel5.setRequiredShow(true);

        eLabel6.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel6.setText("Número:");
        eLabel6.setRequiredShow(true);

        jbPesquisaCidades.setText("");
        jbPesquisaCidades.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jbPesquisaCidades.setMaximumSize(new java.awt.Dimension(40, 35));
        jbPesquisaCidades.setMinimumSize(new java.awt.Dimension(40, 35));
        jbPesquisaCidades.setPreferredSize(new java.awt.Dimension(40, 35));
        // Opens the city search; the chosen city is handled in jbPesquisaCidadesActionPerformed.
        jbPesquisaCidades.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPesquisaCidadesActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelEnderecoLayout = new javax.swing.GroupLayout(jPanelEndereco);
        jPanelEndereco.setLayout(jPanelEnderecoLayout);
        jPanelEnderecoLayout.setHorizontalGroup(
            jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfBairro, javax.swing.GroupLayout.PREFERRED_SIZE, 217, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfComplemento, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                                .addComponent(jLabelComplemento)
                                .addGap(0, 264, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jtfNumero, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jftfCEP, javax.swing.GroupLayout.PREFERRED_SIZE, 131, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(eLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                                .addComponent(jbPesquisaCidades, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNomeCidade, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfUF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                                .addComponent(eLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 161, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfEndereco, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                .addContainerGap())
        );
        jPanelEnderecoLayout.setVerticalGroup(
            jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(eLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(eLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfUF, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfEndereco, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jtfNomeCidade, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbPesquisaCidades, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelComplemento)
                            .addComponent(eLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfComplemento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfBairro, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanelEnderecoLayout.createSequentialGroup()
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(eLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanelEnderecoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jtfNumero, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfCEP, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(91, Short.MAX_VALUE))
        );

        jpEndereco.add(jPanelEndereco, java.awt.BorderLayout.CENTER);

        jTabbedPane.addTab("Endereço", jpEndereco);

        jpAdicionais.setBorder(javax.swing.BorderFactory.createEmptyBorder(15, 15, 15, 15));

        jLabelObservacao.setText("Observações:");

        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(5);
        jScrollPane3.setViewportView(jtaObservacao);

        jLabel1.setText("Limite de crédito:");

        // All three credit fields use a #,##0.00 formatter and start at 0,00; only the limit is
        // editable, and its focus-lost handler rewrites the other two from it.
        jtfVlrCredito.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        jtfVlrCredito.setHorizontalAlignment(javax.swing.JFormattedTextField.RIGHT);
        jtfVlrCredito.setText("0,00");
        jtfVlrCredito.setPreferredSize(new java.awt.Dimension(110, 35));
        jtfVlrCredito.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfVlrCreditoFocusGained(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt) {
                jtfVlrCreditoFocusLost(evt);
            }
        });
        jtfVlrCredito.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jtfVlrCreditoKeyPressed(evt);
            }
        });

        jLabel2.setText("Limite de crédito utilizado:");

        // Used credit is display-only and nothing in this file gives it another value, so it stays
        // at 0,00 and the available credit shown equals the limit.
        jtfVlrCreditoUtilizado.setEditable(false);
        jtfVlrCreditoUtilizado.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        jtfVlrCreditoUtilizado.setHorizontalAlignment(javax.swing.JFormattedTextField.RIGHT);
        jtfVlrCreditoUtilizado.setText("0,00");
        jtfVlrCreditoUtilizado.setPreferredSize(new java.awt.Dimension(110, 35));

        jLabel3.setText("Limite de crédito disponível:");

        jtfVlrCreditoDisponivel.setEditable(false);
        jtfVlrCreditoDisponivel.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#,##0.00"))));
        jtfVlrCreditoDisponivel.setHorizontalAlignment(javax.swing.JFormattedTextField.RIGHT);
        jtfVlrCreditoDisponivel.setText("0,00");
        jtfVlrCreditoDisponivel.setPreferredSize(new java.awt.Dimension(110, 35));

        javax.swing.GroupLayout jpAdicionaisLayout = new javax.swing.GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        jpAdicionaisLayout.setHorizontalGroup(
            jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jtfVlrCreditoUtilizado, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(jtfVlrCredito, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(jtfVlrCreditoDisponivel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabelObservacao)
                        .addGap(0, 571, Short.MAX_VALUE))
                    .addComponent(jScrollPane3))
                .addContainerGap())
        );
        jpAdicionaisLayout.setVerticalGroup(
            jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabelObservacao))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpAdicionaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jtfVlrCredito, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfVlrCreditoUtilizado, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfVlrCreditoDisponivel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane3))
                .addGap(6, 6, 6))
        );

        jTabbedPane.addTab("Adicionais", jpAdicionais);

        ePanelRound1.add(jTabbedPane, java.awt.BorderLayout.CENTER);

        jPanel2.add(ePanelRound1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 4, 8));
        jPanel6.setPreferredSize(new java.awt.Dimension(877, 65));

        jlCamposObg.setText("* Campos obrigatórios para a emissão de documentos fiscais.");
        jlCamposObg.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        jlCamposObg.setFont(new java.awt.Font("Segoe UI Semilight", 0, 12)); // NOI18N

        // Save button; Enter and F12 reach salvar through doClick on this same button.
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

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlCamposObg)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 255, Short.MAX_VALUE)
                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jlCamposObg))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel6, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog from the preferred sizes set above; the screen centering that
        // follows is replaced by the constructor's setLocationRelativeTo(parent).
        pack();
        setLocationRelativeTo(null);
    }
    // </editor-fold>                        

    private void jtfNomeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNomeKeyPressed
        // Navega do nome para o nome fantasia ao pressionar TAB
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Part of the Principal tab's Tab chain for when a Tab key press reaches this
            // listener: name, fantasia, CPF/CNPJ, IE, RG/IM, then birth date.
            jtfFantasia.requestFocus();
        }
    }//GEN-LAST:event_jtfNomeKeyPressed

    private void jtfNomeKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNomeKeyTyped
        // Limita a entrada de texto a 60 caracteres
        if (jtfNome.getText().length() > 59) {
            // The check runs before the typed character is inserted, so with 60 characters already
            // present the next key is turned into a form-feed control character, which the text
            // field's default typing action does not insert. Text placed by code, as in
            // consultaCnpj, is not limited by this handler.
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfNomeKeyTyped

    private void jtfEmailKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfEmailKeyPressed
        // Navega do email para o botão de pesquisa de cidades
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Tab from e-mail continues to the city search button, the first stop of the address
            // fields' Tab chain.
            jbPesquisaCidades.requestFocus();
        }
    }//GEN-LAST:event_jtfEmailKeyPressed

    private void jtfEmailKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfEmailKeyTyped
        // Limita a entrada de texto a 50 caracteres
        if (jtfEmail.getText().length() > 49) {
            // Same typed-length cap as the name, at 50 characters: with 50 present, the 51st key
            // becomes a form feed and is not inserted.
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfEmailKeyTyped

    private void jrbFisicaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbFisicaActionPerformed
        // Configura o formulário para pessoa física
        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("CPF:"); // Atualiza o label para CPF
        jtfFantasia.setEnabled(false); // Desabilita o campo de nome fantasia
        // Overwrites any IE typed while Jurídica was selected.
        jftfIE.setText("ISENTO"); // Define IE como isento
        jLabelRGIM.setText("RG:"); // Altera o label para RG
    }//GEN-LAST:event_jrbFisicaActionPerformed

    private void jrbJuridicaActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jrbJuridicaActionPerformed
    // Configura o formulário para pessoa jurídica
    jftfCpfCnpj.setText("");
    // Unlike the Física handler, the IE is left as it is, so an ISENTO from the Física default
    // stays until the user or a CNPJ lookup replaces it.
    jtfFantasia.setText("");
    jftfCpfCnpj.requestFocus();
    // consultaCnpj compares the label against this exact text to decide whether to run the lookup,
    // so both strings must stay identical.
    jlCpfCnpj.setText("Consultar CNPJ:"); // Atualiza o label para CNPJ
    jtfFantasia.setEnabled(true); // Habilita o campo de nome fantasia
    jLabelRGIM.setText("Inscrição Municipal:"); // Altera o label para IM
    }//GEN-LAST:event_jrbJuridicaActionPerformed

    private void jtfFantasiaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfFantasiaKeyPressed
    // Navega do campo fantasia para o CPF/CNPJ ao pressionar TAB
    if (evt.getKeyCode() == KeyEvent.VK_TAB) {
        jftfCpfCnpj.requestFocus();
    }
    }//GEN-LAST:event_jtfFantasiaKeyPressed

    private void jtfFantasiaKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfFantasiaKeyTyped
    // Limita a entrada de texto a 60 caracteres
    if (jtfFantasia.getText().length() > 59) {
        // Same 60-character typed cap as the name, matching the 60-character truncation
        // consultaCnpj applies to a looked-up fantasia name.
        evt.setKeyChar('\f');
    }
    }//GEN-LAST:event_jtfFantasiaKeyTyped

    private void jftfIEKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfIEKeyPressed
    // Navega do campo de IE para o RGIM ao pressionar TAB
    if (evt.getKeyCode() == KeyEvent.VK_TAB) {
        // Continues the Tab chain from IE to the RG/IM field.
        jftfRGIM.requestFocus();
    }
    }//GEN-LAST:event_jftfIEKeyPressed

    private void jftfIEKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfIEKeyTyped
    // Limita a entrada de texto a 20 caracteres
    if (jftfIE.getText().length() > 19) {
        // IE holds at most 20 typed characters; with 20 present, the 21st key becomes a form feed
        // and is not inserted.
        evt.setKeyChar('\f');
    }
    }//GEN-LAST:event_jftfIEKeyTyped

    private void jftfRGIMKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfRGIMKeyPressed
    // Navega do RGIM para a data de nascimento ao pressionar TAB
    if (evt.getKeyCode() == KeyEvent.VK_TAB) {
        // Continues the Tab chain from RG/IM to the birth date field.
        jftfDataNascimento.requestFocus();
    }
    }//GEN-LAST:event_jftfRGIMKeyPressed

    private void jftfRGIMKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfRGIMKeyTyped
    // Limita a entrada de texto a 20 caracteres
    if (jftfRGIM.getText().length() > 19) {
        // RG/IM holds at most 20 typed characters, by the same form-feed swap as the other text
        // fields.
        evt.setKeyChar('\f');
    }
    }//GEN-LAST:event_jftfRGIMKeyTyped

    private void jtfContatoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfContatoKeyPressed
    // Navega do campo de contato para o e-mail ao pressionar TAB
    if (evt.getKeyCode() == KeyEvent.VK_TAB) {
        // Continues the Tab chain from contact to e-mail.
        jtfEmail.requestFocus();
    }
    }//GEN-LAST:event_jtfContatoKeyPressed

    private void jtfContatoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfContatoKeyTyped
    // Limita a entrada de texto a 50 caracteres
    if (jtfContato.getText().length() > 49) {
        // Contact holds at most 50 typed characters; with 50 present, the 51st key is not
        // inserted.
        evt.setKeyChar('\f');
    }
    }//GEN-LAST:event_jtfContatoKeyTyped

    private void jftfTelefone1FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfTelefone1FocusLost
    // Limpa o telefone1 se não estiver no formato válido ao perder o foco
    try {
        // Only digits are counted, so characters added by the formatter do not count: 9 digits are
        // cleared, while 10 or more are kept. An empty field stays empty, which validarCampos
        // accepts as no phone.
        String tel = jftfTelefone1.getText().replaceAll("\\D", ""); // Remove não dígitos
        if (tel.length() < 10) {
            this.jftfTelefone1.setText(""); // Limpa o campo se o formato está incorreto
        }
    } catch (Exception ex) {
        ex.printStackTrace(); // Trata e imprime a exceção
    }
    }//GEN-LAST:event_jftfTelefone1FocusLost

    private void jftfTelefone1KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyPressed
    // Navega do telefone1 para o telefone2 ao pressionar TAB
    if (evt.getKeyCode() == KeyEvent.VK_TAB) {
        // Continues the Tab chain from Telefone1 to Telefone2.
        jftfTelefone2.requestFocus();
    }
    }//GEN-LAST:event_jftfTelefone1KeyPressed

    private void jftfTelefone1KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyReleased
    // Formata o telefone1 conforme é digitado
    String valor = jftfTelefone1.getText().replaceAll("\\D", ""); // Remove não dígitos
    // Runs after the character has been inserted: the digits are pulled out and passed through
    // FormatterUtil.formatarTel, so the field shows the formatted value while typing.
    jftfTelefone1.setText(FormatterUtil.formatarTel(valor)); // Formata o número
    }//GEN-LAST:event_jftfTelefone1KeyReleased

    private void jftfTelefone1KeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyTyped
    // Limita a entrada de texto a 14 caracteres
    if (jftfTelefone1.getText().length() > 13) {
        // With 14 characters already shown, digits plus formatting characters, the key becomes a
        // form feed, which the digit test below then consumes.
        evt.setKeyChar('\f');
    }
    // A key whose character is not one of the ten digits is consumed and not inserted, including
    // the form feed from the cap above, so only digits below the cap get through.
    String caracteres = "0987654321";
    if (!caracteres.contains(evt.getKeyChar() + "")) { // Aceita apenas números
        evt.consume();
    }
    }//GEN-LAST:event_jftfTelefone1KeyTyped

    private void jftfTelefone2FocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfTelefone2FocusLost
    try {
        // Same rule as Telefone1: fewer than 10 digits clears the field when focus leaves it.
        String tel = jftfTelefone2.getText().replaceAll("\\D", "");
        if (tel.length() < 10) {
            this.jftfTelefone2.setText("");
        }
    } catch (Exception ex) {
        ex.printStackTrace();
    }
    }//GEN-LAST:event_jftfTelefone2FocusLost

    private void jftfTelefone2KeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Tab from Telefone2 goes to contact, then on to e-mail and the city search.
            jtfContato.requestFocus();
        }
    }//GEN-LAST:event_jftfTelefone2KeyPressed

    private void jftfTelefone2KeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyReleased
        String valor = jftfTelefone2.getText().replaceAll("\\D", "");
        // Reformats after every key release, the same as Telefone1.
        jftfTelefone2.setText(FormatterUtil.formatarTel(valor));
    }//GEN-LAST:event_jftfTelefone2KeyReleased

    private void jftfTelefone2KeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyTyped
        // Same 14-character cap and digit filter as Telefone1.
        if (jftfTelefone2.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfTelefone2KeyTyped

    private void jftfCpfCnpjFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCpfCnpjFocusLost
    // The minimum digit count follows the selected type: 11 for a CPF and 14 for a CNPJ. Anything
    // shorter is cleared when focus leaves, e.g. a CNPJ with 12 digits becomes an empty field; an
    // empty field stays empty.
    if (jrbFisica.isSelected()) {
        try {
            String cpf = jftfCpfCnpj.getText().replaceAll("\\D", "");
            if (cpf.length() < 11) {
                this.jftfCpfCnpj.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    } else {
        try {
            String cnpj = jftfCpfCnpj.getText().replaceAll("\\D", "");
            if (cnpj.length() < 14) {
                this.jftfCpfCnpj.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    }//GEN-LAST:event_jftfCpfCnpjFocusLost

    private void jftfCpfCnpjKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Continues the Tab chain from CPF/CNPJ to IE.
            jftfIE.requestFocus();
        }
    }//GEN-LAST:event_jftfCpfCnpjKeyPressed

    private void jftfCpfCnpjKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyReleased

        // Digits are taken from the current text, including any formatting characters the previous
        // release added, and the whole value is reformatted with the CPF or CNPJ formatter that
        // matches the selected radio button.
        String valor = jftfCpfCnpj.getText().replaceAll("\\D", "");

        if (jrbFisica.isSelected()) {
            this.jftfCpfCnpj.setText(FormatterUtil.formatarCPF(valor));
        } else {
            this.jftfCpfCnpj.setText(FormatterUtil.formatarCNPJ(valor));
        }
    }//GEN-LAST:event_jftfCpfCnpjKeyReleased

    private void jftfCpfCnpjKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyTyped
        // The cap depends on the type: 14 shown characters for a CPF and 18 for a CNPJ, both
        // counting the formatter's characters; at the cap the key becomes a form feed.
        if (jrbFisica.isSelected()) {
            if (jftfCpfCnpj.getText().length() > 13) {
                evt.setKeyChar('\f');
            }
        } else {
            if (jftfCpfCnpj.getText().length() > 17) {
                evt.setKeyChar('\f');
            }
        }
        
        // As in the phone fields, only digit characters get through, which also drops the form
        // feed from the cap above.
        String caracteres = "0987654321";  
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfCpfCnpjKeyTyped

    private void jtfVlrCreditoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfVlrCreditoFocusGained
        // Selects the whole value on focus so that typing replaces it. For a formatted field the
        // selection is deferred with invokeLater, so it is applied after the field's own focus
        // handling has run; a plain text field is selected at once.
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
    }//GEN-LAST:event_jtfVlrCreditoFocusGained

    private void jtfVlrCreditoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfVlrCreditoFocusLost

        try {
            // All three values are read again from their fields on each focus loss, and available
            // credit is derived as limit minus used: a limit of 500,00 with 120,00 used shows
            // 380,00 available.
            BigDecimal vlrDisponiel, vlrUtilizado, vlrCredito;

            // Converte o valor do campo jtfVlrCreditoDisponivel
            vlrDisponiel = FormatterUtil.currency(this.jtfVlrCreditoDisponivel.getText());

            // Converte o valor do campo jtfVlrCreditoUtilizado
            vlrUtilizado = FormatterUtil.currency(this.jtfVlrCreditoUtilizado.getText());

            // Converte o valor do campo jtfVlrCredito
            vlrCredito = FormatterUtil.currency(this.jtfVlrCredito.getText());

            // The limit is written back from the parsed value in FormatterUtil's currency format.
            this.jtfVlrCredito.setText(FormatterUtil.currency(vlrCredito));

            this.jtfVlrCreditoUtilizado.setText(FormatterUtil.currency(vlrUtilizado));

            this.jtfVlrCreditoDisponivel.setText(FormatterUtil.currency(vlrCredito.subtract(vlrUtilizado)));
        } catch (Exception ex) {
            // A parse or format failure is reported through DialogException, and the fields keep
            // whatever text they held when it happened.
            DialogException.open("Problemas ao formater valor de crédito", ex).get();
        }
    }//GEN-LAST:event_jtfVlrCreditoFocusLost

    private void jtfVlrCreditoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfVlrCreditoKeyPressed
    }//GEN-LAST:event_jtfVlrCreditoKeyPressed

    /**
     * Fills the form from a CNPJ lookup. It acts only in Jurídica mode, recognised by the label
     * text jrbJuridicaActionPerformed sets, and only when the field holds at least one digit; a
     * null result from FrmConsultaCNPJ leaves every field untouched.
     */
    private void consultaCnpj() {
        if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {

            String cnpj = this.jftfCpfCnpj.getText().replaceAll("\\D", "");

            if (!cnpj.equals("")) {
                // The lookup receives the number as bare digits, with formatting characters
                // removed.
                Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);

                if (consulta != null) {
                    this.jftfIE.setText(consulta.getIe());
                    // Name and fantasia are cut to 60 characters, the same size the typing
                    // handlers allow, because setText goes around those handlers.
                    this.jtfNome.setText(ErpUtil.limitaString(consulta.getNome(), 60));

                    // A blank fantasia from the lookup keeps whatever the field already holds.
                    if (StringUtils.isNotBlank(consulta.getFantasia())) {
                        this.jtfFantasia.setText(ErpUtil.limitaString(consulta.getFantasia(), 60));
                    }

                    // The remaining values are copied as returned, without the length caps or
                    // digit filtering that typing applies; the phone and CEP fields are
                    // reformatted on their next key release and cleared on focus loss if too
                    // short.
                    this.jtfEmail.setText(consulta.getEmail());
                    this.jftfTelefone1.setText(consulta.getTelefone1());
                    this.jftfTelefone2.setText(consulta.getTelefone2());
                    this.jtfEndereco.setText(consulta.getEndereco());
                    this.jtfNumero.setText(consulta.getNumero());
                    this.jtfComplemento.setText(consulta.getComplemento());
                    this.jtfBairro.setText(consulta.getBairro());
                    this.jftfCEP.setText(consulta.getCep());

                    // When the lookup has no city, cidade and its display fields stay as they
                    // were.
                    if (consulta.getCidade().isPresent()) {
                        this.cidade = consulta.getCidade().get();
                        this.jtfNomeCidade.setText(consulta.getCidade().get().getNome());
                        this.jtfUF.setText(consulta.getCidade().get().getUf());

                        // The city's CEP is a fallback only, used when the lookup left the address
                        // CEP blank.
                        if (StringUtils.isBlank(this.jftfCEP.getText()) && StringUtils.isNotBlank(consulta.getCidade().get().getCep())) {
                            this.jftfCEP.setText(consulta.getCidade().get().getCep());
                        }
                    }
                }
            }
        }
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // Runs once the window is disposed, whether by Cancel, Escape, the close button or a
        // successful save. Clearing both statics makes the next getCliente call build a new dialog
        // and start with no result.
        FrmCadClienteRapido = null;
        clienteCadastrado = null;
    }//GEN-LAST:event_formWindowClosed

    private void jlCpfCnpjMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlCpfCnpjMousePressed
        // Clicking the CPF/CNPJ label asks for a lookup; in Física mode consultaCnpj returns
        // without doing anything.
        consultaCnpj();
    }//GEN-LAST:event_jlCpfCnpjMousePressed

    private void jlCpfCnpj1MousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlCpfCnpj1MousePressed
    }//GEN-LAST:event_jlCpfCnpj1MousePressed

    private void jftfCEPKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyTyped
        // CEP holds at most 9 shown characters including formatting; with 9 present, the next key
        // becomes a form feed and the digit filter below drops it.
        if (jftfCEP.getText().length() > 8) {
            evt.setKeyChar('\f');
        }

        String caracteres = "0987654321";
        // Only digits are accepted, the same filter as the phone and CPF/CNPJ fields.
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfCEPKeyTyped

    private void jftfCEPKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyReleased
        String valor = jftfCEP.getText().replaceAll("\\D", "");
        // Reformats the CEP from its digits through FormatterUtil.formatarCEP on every key
        // release.
        this.jftfCEP.setText(FormatterUtil.formatarCEP(valor));
    }//GEN-LAST:event_jftfCEPKeyReleased

    private void jftfCEPKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Tab from CEP goes to the street field; the address chain runs city search, street,
            // number, neighbourhood, complement, then back to the name field.
            jtfEndereco.requestFocus();
        }
    }//GEN-LAST:event_jftfCEPKeyPressed

    private void jftfCEPFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfCEPFocusLost
        try {
            String cep = jftfCEP.getText().replaceAll("\\D", "");
            // A CEP needs 8 digits; fewer are cleared on focus loss, while an empty field is
            // allowed by validarCampos.
            if (cep.length() < 8) {
                this.jftfCEP.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jftfCEPFocusLost

    private void jtfComplementoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfComplementoKeyTyped
        // Complement holds at most 50 typed characters.
        if (jtfComplemento.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfComplementoKeyTyped

    private void jtfComplementoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfComplementoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Complement closes the Tab chain by returning to the name field.
            jtfNome.requestFocus();
        }
    }//GEN-LAST:event_jtfComplementoKeyPressed

    private void jtfBairroKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfBairroKeyTyped
        // Neighbourhood holds at most 50 typed characters.
        if (jtfBairro.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfBairroKeyTyped

    private void jtfBairroKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfBairroKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Continues the address chain from neighbourhood to complement.
            jtfComplemento.requestFocus();
        }
    }//GEN-LAST:event_jtfBairroKeyPressed

    private void jtfNumeroKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNumeroKeyTyped
        // Number holds at most 10 typed characters; it is free text, with no digit filter.
        if (jtfNumero.getText().length() > 9) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfNumeroKeyTyped

    private void jtfNumeroKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNumeroKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Continues the address chain from number to neighbourhood.
            jtfBairro.requestFocus();
        }
    }//GEN-LAST:event_jtfNumeroKeyPressed

    private void jtfEnderecoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfEnderecoKeyTyped
        // Street holds at most 50 typed characters.
        if (jtfEndereco.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfEnderecoKeyTyped

    private void jtfEnderecoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfEnderecoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            // Continues the address chain from street to number.
            jtfNumero.requestFocus();
        }
    }//GEN-LAST:event_jtfEnderecoKeyPressed

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        // Single entry point for saving; the button, Enter and F12 all arrive here.
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        // Cancel only disposes; nothing sets clienteCadastrado on this path, so getCliente returns
        // an empty Optional.
        this.dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jbPesquisaCidadesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPesquisaCidadesActionPerformed

        // The search returns null when no city is chosen, in which case the current city and its
        // display fields stay.
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();

        if (cidadePesquisa != null) {
            this.cidade = cidadePesquisa;
            this.jtfNomeCidade.setText(cidadePesquisa.getNome());
            this.jtfUF.setText(cidadePesquisa.getUf());
            // Focus moves on to the street field, the next step of the address.
            this.jtfEndereco.requestFocus();
        }

    }//GEN-LAST:event_jbPesquisaCidadesActionPerformed

    /**
     * Builds a new client Pessoa from the fields and saves it. Nothing happens when validarCampos
     * rejects the input, and the dialog stays open when the controller's result is true.
     */
    private void salvar() {
        if (validarCampos()) {

            Pessoa pessoa = new Pessoa();
            pessoa.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
            pessoa.setNome(StringUtils.trimToEmpty(jtfNome.getText()));
            pessoa.setFantasia(StringUtils.trimToEmpty(jtfFantasia.getText()));
            // Type code F for Física and J for Jurídica, chosen from the selected radio button.
            pessoa.setTipo(jrbFisica.isSelected() ? "F" : "J");
            pessoa.setSituacao(PessoaUtil.Situacao.ATIVO);
            // CPF/CNPJ is stored as shown, with formatting characters, not as bare digits; it is
            // the same text validarCampos used for the duplicate check.
            pessoa.setCpfCnpj(jftfCpfCnpj.getText());
            pessoa.setIe(StringUtils.trimToEmpty(jftfIE.getText()));
            pessoa.setRgIm(jftfRGIM.getText().trim());
            // The birth date comes from the picker attached to jftfDataNascimento, not from the
            // field's text.
            pessoa.setDtNasc(this.dpNascimento.getSelectedDate());
            // Telefones
            pessoa.setTelefone1(this.jftfTelefone1.getText());
            pessoa.setTelefone2(this.jftfTelefone2.getText());
            pessoa.setContato(this.jtfContato.getText().trim());
            pessoa.setEmail(this.jtfEmail.getText().trim());
            // Endereço
            pessoa.setCidade(Optional.ofNullable(this.cidade));
            pessoa.setCep(this.jftfCEP.getText());
            pessoa.setEndereco(this.jtfEndereco.getText().trim());
            pessoa.setNumero(this.jtfNumero.getText().trim());
            pessoa.setBairro(this.jtfBairro.getText().trim());
            pessoa.setComplemento(this.jtfComplemento.getText().trim());
            // Outras informações
            pessoa.setVlrCredito(FormatterUtil.currency(this.jtfVlrCredito.getText()));
            pessoa.setObservacao(StringUtils.trimToEmpty(this.jtaObservacao.getText()));

            // Salva o registro
            boolean isErro = this.pessoaController.save(pessoa);

            if (!isErro) {
                // This saved Pessoa becomes the value getCliente returns.
                clienteCadastrado = pessoa;
                dispose();
            }
        }
    }

    /**
     * Checks the fields in a fixed order and stops at the first problem, showing a message and,
     * except for the name and duplicate checks, moving focus to the bad field. Only the name is
     * required; phones, CEP and CPF/CNPJ are checked only when filled, and a filled CPF/CNPJ is
     * then checked for an existing client with the same number and IE.
     */
    private boolean validarCampos() {

        // Whitespace-only names count as empty.
        if (this.jtfNome.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Digite o nome do cliente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // An empty phone passes; a filled one needs at least 10 digits, so 9 digits is rejected.
        if (!this.jftfTelefone1.getText().equals("")) {
            if (this.jftfTelefone1.getText().replaceAll("\\D", "").length() < 10) {
                JOptionPane.showMessageDialog(this, "Número do Telefone1 incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jftfTelefone1.requestFocus();
                return false;
            }
        }

        // Same rule for Telefone2: empty passes, fewer than 10 digits is rejected.
        if (!this.jftfTelefone2.getText().equals("")) {
            if (this.jftfTelefone2.getText().replaceAll("\\D", "").length() < 10) {
                JOptionPane.showMessageDialog(this, "Número do Telefone2 incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jftfTelefone2.requestFocus();
                return false;
            }
        }

        // A filled CEP needs 8 digits; 7 is rejected.
        if (!this.jftfCEP.getText().equals("")) {
            if (this.jftfCEP.getText().replaceAll("\\D", "").length() < 8) {
                JOptionPane.showMessageDialog(this, "Número do CEP incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jftfCEP.requestFocus();
                return false;
            }
        }

        // The required length follows the radio button: 11 digits for a CPF, 14 for a CNPJ; an
        // empty number is allowed in both modes.
        if (this.jrbFisica.isSelected()) {
            if (!this.jftfCpfCnpj.getText().equals("")) {
                if (this.jftfCpfCnpj.getText().replaceAll("\\D", "").length() < 11) {
                    JOptionPane.showMessageDialog(this, "Número do CPF incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    this.jftfCpfCnpj.requestFocus();
                    return false;
                }
            }
        } else if (!this.jftfCpfCnpj.getText().equals("")) {
            if (this.jftfCpfCnpj.getText().replaceAll("\\D", "").length() < 14) {
                JOptionPane.showMessageDialog(this, "Número do CNPJ incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jftfCpfCnpj.requestFocus();
                return false;
            }
        }

        // The duplicate check runs only when the field has digits, so a blank CPF/CNPJ never
        // reaches the controller.
        if (StringUtils.isNotBlank(this.jftfCpfCnpj.getText().replaceAll("\\D", ""))) {

            // Verifica se existe cadastrado com este cnpj/cpf e IE
            boolean cliente = this.pessoaController.isExisteCadastro(Pessoa.TipoPessoa.CLIENTE, this.jftfCpfCnpj.getText(), this.jftfIE.getText());

            if (cliente) {
                // A match blocks the save and leaves focus where it is.
                JOptionPane.showMessageDialog(this, "Já existe um cadastro com este CNPJ/CPF e IE, verifique!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        // Reached only when every check above passed.
        return true;
    }

    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroup1;
    private info.valnodor.erp.components.datetime.DatePicker dpNascimento;
    private info.valnodor.erp.components.ELabel eLabel1;
    private info.valnodor.erp.components.ELabel eLabel2;
    private info.valnodor.erp.components.ELabel eLabel3;
    private info.valnodor.erp.components.ELabel eLabel4;
    private info.valnodor.erp.components.ELabel eLabel5;
    private info.valnodor.erp.components.ELabel eLabel6;
    private info.valnodor.erp.components.EPanelRound ePanelRound1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabelCelular;
    private javax.swing.JLabel jLabelCodigo;
    private javax.swing.JLabel jLabelComplemento;
    private javax.swing.JLabel jLabelContato;
    private javax.swing.JLabel jLabelDataNasc;
    private javax.swing.JLabel jLabelEmail;
    private javax.swing.JLabel jLabelFantasia;
    private javax.swing.JLabel jLabelObservacao;
    private javax.swing.JLabel jLabelRGIM;
    private javax.swing.JLabel jLabelRGIM1;
    private javax.swing.JLabel jLabelTelefone;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanelEndereco;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JTabbedPane jTabbedPane;
    private info.valnodor.erp.components.button.ButtonFechar jbCancelar;
    private info.valnodor.erp.components.button.ButtonPesquisar jbPesquisaCidades;
    private info.valnodor.erp.components.button.ButtonSalvar jbSalvar;
    private javax.swing.JFormattedTextField jftfCEP;
    private javax.swing.JFormattedTextField jftfCpfCnpj;
    /**
     * Editor of dpNascimento; its text is not read directly when saving.
     */
    private javax.swing.JFormattedTextField jftfDataNascimento;
    private javax.swing.JFormattedTextField jftfIE;
    private javax.swing.JFormattedTextField jftfRGIM;
    private javax.swing.JFormattedTextField jftfTelefone1;
    private javax.swing.JFormattedTextField jftfTelefone2;
    /**
     * Shown in the look and feel's Danger color, or red when no such color is defined, as set in
     * the constructor.
     */
    private javax.swing.JLabel jlCamposObg;
    /**
     * Besides labelling the field, its text serves as the mode flag that consultaCnpj reads.
     */
    private info.valnodor.erp.components.ELabel jlCpfCnpj;
    private info.valnodor.erp.components.ELabel jlCpfCnpj1;
    private javax.swing.JPanel jpAdicionais;
    private javax.swing.JPanel jpEndereco;
    private javax.swing.JPanel jpPrimeiro;
    /**
     * Its selected state drives the CPF versus CNPJ rules in the key, focus and validation
     * handlers and the F/J type code in salvar.
     */
    private javax.swing.JRadioButton jrbFisica;
    private javax.swing.JRadioButton jrbJuridica;
    private javax.swing.JTextArea jtaObservacao;
    private javax.swing.JTextField jtfBairro;
    public static javax.swing.JTextField jtfCodigo;
    private javax.swing.JTextField jtfComplemento;
    private javax.swing.JTextField jtfContato;
    private javax.swing.JTextField jtfEmail;
    private javax.swing.JTextField jtfEndereco;
    private javax.swing.JTextField jtfFantasia;
    private javax.swing.JTextField jtfNome;
    /**
     * Shows the name of the city held in cidade; it is never edited directly.
     */
    private javax.swing.JTextField jtfNomeCidade;
    private javax.swing.JTextField jtfNumero;
    private javax.swing.JTextField jtfUF;
    /**
     * The only editable credit field; salvar parses its text into the Pessoa's credit limit.
     */
    private javax.swing.JFormattedTextField jtfVlrCredito;
    private javax.swing.JFormattedTextField jtfVlrCreditoDisponivel;
    private javax.swing.JFormattedTextField jtfVlrCreditoUtilizado;
    // End of variables declaration                   
}
