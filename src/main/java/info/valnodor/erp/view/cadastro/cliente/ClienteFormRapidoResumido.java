/*
 * Shows a small modal dialog for quickly registering a client with a name, phone, contact and
 * notes, and hands the saved record back to the caller. The static getCliente methods keep one
 * shared dialog instance, which is created and registered on first use. They block on setVisible
 * while the modal dialog is open, then return whatever clienteCadastrado holds. Saving validates
 * the fields, builds a Pessoa from the inputs plus the current company's city, passes it to
 * PessoaController and, on success, stores it in clienteCadastrado and disposes the dialog.
 * Closing the window runs formWindowClosed, which clears both statics so the next call starts with
 * a fresh dialog and no leftover result.
 */
package info.valnodor.erp.view.cadastro.cliente;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.service.SefazConsultaService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClienteFormRapidoResumido extends JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadClienteRapido");

    /**
     * Persists the new Pessoa in salvar; the boolean it returns decides whether the dialog closes.
     */
    private final PessoaController pessoaController = new PessoaController();
    private SefazConsultaService consultaSefazService = new SefazConsultaService();
    /**
     * City stamped on every new client. The constructor copies it from the current company and
     * leaves it null when the company has none, in which case salvar passes an empty Optional.
     */
    private Cidade cidade;

    /**
     * Shared dialog reused across getCliente calls; created lazily and reset to null by
     * formWindowClosed.
     */
    private static ClienteFormRapidoResumido FrmCadClienteRapido;
    /**
     * Result slot read by getCliente after the modal dialog returns; only a successful salvar sets
     * it, and formWindowClosed clears it.
     */
    private static Pessoa clienteCadastrado = null;

    /**
     * Uses the main frame as owner. Because the dialog is built APPLICATION_MODAL, setVisible
     * blocks here until the dialog is hidden or disposed, and only then is clienteCadastrado read.
     * Registration with DialogLayerUtil happens only when a new instance is built.
     */
    public static Optional<Pessoa> getCliente() {
        if (FrmCadClienteRapido == null) {
            FrmPrincipal parent = FrmPrincipal.getInstancia();
            FrmCadClienteRapido = new ClienteFormRapidoResumido(parent, true);
            DialogLayerUtil.registrar(parent, FrmCadClienteRapido);
        }
        FrmCadClienteRapido.setVisible(true);
        return Optional.ofNullable(clienteCadastrado);
    }

    /**
     * Same flow as the no-argument version, but owned by the given dialog so it can be opened from
     * another modal window. If an instance already exists, it is reused with its original owner
     * and the parent passed here is ignored.
     */
    public static Optional<Pessoa> getCliente(JDialog parent) {
        if (FrmCadClienteRapido == null) {
            FrmCadClienteRapido = new ClienteFormRapidoResumido(parent, true);
            DialogLayerUtil.registrar(parent, FrmCadClienteRapido);
        }
        FrmCadClienteRapido.setVisible(true);
        return Optional.ofNullable(clienteCadastrado);
    }

    /**
     * The modal flag chooses between APPLICATION_MODAL and MODELESS. Only the modal case makes the
     * getCliente methods wait for the user before reading the result. Components must exist before
     * the listeners below are attached, so initComponents runs first.
     */
    public ClienteFormRapidoResumido(Window parent, boolean modal) {
        super(parent);
        super.setModalityType(modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        initComponents();
        // Runs after initComponents, whose own setLocationRelativeTo(null) centred the dialog on
        // screen, so this call wins and centres it over the owner.
        super.setLocationRelativeTo(parent);
        jPanel6.putClientProperty("FlatLaf.styleClass", "surface-ground");
        // Every JComponent in the content pane gets the same shortcut listener, so the keys work
        // whichever field has focus. Enter and F12 trigger save, except in a JTextArea, where only
        // F12 does, leaving Enter free to add lines to the notes. Escape disposes without saving,
        // which also fires formWindowClosed.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (c instanceof JTextArea) {
                        if (e.getKeyCode() == KeyEvent.VK_F12) {
                            jbSalvar.doClick();
                        }
                    } else {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
                            jbSalvar.doClick();
                        }
                    }                    
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });
        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
        if (empresaAtual.getCidade() != null) {
            this.cidade = empresaAtual.getCidade();
        }
        jtfNome.requestFocus();
    }

    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jpPrimeiro = new javax.swing.JPanel();
        jtfNome = new javax.swing.JTextField();
        jLabelTelefone = new javax.swing.JLabel();
        jLabelContato = new javax.swing.JLabel();
        jtfContato = new javax.swing.JTextField();
        jftfTelefone1 = new javax.swing.JFormattedTextField();
        eLabel1 = new ELabel();
        jLabelObservacao = new javax.swing.JLabel();
        jScrollPane3 = new javax.swing.JScrollPane();
        jtaObservacao = new javax.swing.JTextArea();
        jPanel6 = new javax.swing.JPanel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();

        // Disposing rather than hiding is what fires windowClosed, and through it
        // formWindowClosed, whether the dialog is closed by the title bar, Escape or the close
        // button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cadastro Rápido de Cliente");
        setMinimumSize(new java.awt.Dimension(355, 368));
        setPreferredSize(new java.awt.Dimension(355, 368));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jpPrimeiro.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jtfNome.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfNome.setPreferredSize(new java.awt.Dimension(64, 35));

        jLabelTelefone.setText("Telefone:");

        jLabelContato.setText("Contato:");

        jtfContato.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfContato.setMinimumSize(new java.awt.Dimension(68, 35));
        jtfContato.setPreferredSize(new java.awt.Dimension(64, 35));

        jftfTelefone1.setMinimumSize(new java.awt.Dimension(68, 35));
        jftfTelefone1.setPreferredSize(new java.awt.Dimension(110, 35));
        // Focus loss clears incomplete numbers, key release reformats the text, and key typed
        // filters characters; the three work together to keep the field to a formatted digit
        // string.
        jftfTelefone1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                jftfTelefone1FocusLost(evt);
            }
        });
        jftfTelefone1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jftfTelefone1KeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jftfTelefone1KeyTyped(evt);
            }
        });

        eLabel1.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        eLabel1.setText("Nome:");
        eLabel1.setRequiredShow(true);

        jLabelObservacao.setText("Observações:");

        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(5);
        jtaObservacao.setMinimumSize(new java.awt.Dimension(13, 35));
        jScrollPane3.setViewportView(jtaObservacao);

        javax.swing.GroupLayout jpPrimeiroLayout = new javax.swing.GroupLayout(jpPrimeiro);
        jpPrimeiro.setLayout(jpPrimeiroLayout);
        jpPrimeiroLayout.setHorizontalGroup(
            jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                                .addComponent(jLabelContato, javax.swing.GroupLayout.PREFERRED_SIZE, 53, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfContato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelTelefone)
                            .addComponent(jftfTelefone1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jtfNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 134, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelObservacao))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpPrimeiroLayout.setVerticalGroup(
            jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPrimeiroLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 17, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpPrimeiroLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addComponent(jLabelTelefone)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfTelefone1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPrimeiroLayout.createSequentialGroup()
                        .addComponent(jLabelContato)
                        .addGap(6, 6, 6)
                        .addComponent(jtfContato, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelObservacao)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 118, Short.MAX_VALUE)
                .addContainerGap())
        );

        getContentPane().add(jpPrimeiro, java.awt.BorderLayout.CENTER);

        jPanel6.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 8, 4, 8));
        jPanel6.setPreferredSize(new java.awt.Dimension(877, 65));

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
                .addContainerGap(42, Short.MAX_VALUE)
                .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSalvar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbCancelar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel6, java.awt.BorderLayout.SOUTH);

        // pack sizes the dialog to the 355 by 368 preferred size set above; the centring that
        // follows is later overridden by the constructor.
        pack();
        setLocationRelativeTo(null);
    }

    private void jftfTelefone1FocusLost(java.awt.event.FocusEvent evt) {                                        
        try {
            // Counts digits only, so mask characters do not matter. A field holding 9 digits, such
            // as 11 2345 678, is wiped, while 10 or more digits are kept as shown. An empty field
            // has 0 digits and is simply set empty again.
            String tel = jftfTelefone1.getText().replaceAll("\\D", "");
            if (tel.length() < 10) {
                jftfTelefone1.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }                                       

    private void jftfTelefone1KeyReleased(java.awt.event.KeyEvent evt) {                                          
        // Strips everything but digits and rewrites the whole text through
        // FormatterUtil.formatarTel on every key release. The displayed mask is therefore rebuilt
        // from the digits each time rather than edited in place.
        String valor = jftfTelefone1.getText().replaceAll("\\D", "");
        jftfTelefone1.setText(FormatterUtil.formatarTel(valor));
    }                                         

    private void jftfTelefone1KeyTyped(java.awt.event.KeyEvent evt) {                                       
        // Once the text is longer than 13 characters, the typed char is swapped for a form feed.
        // That char is not a digit, so the check below consumes it, and a 14-character field takes
        // no more input.
        if (jftfTelefone1.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        // Consumes any typed character outside the ten digits, so letters and punctuation never
        // reach the field; any separators come only from the key-release reformat.
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }                                      

    private void formWindowClosed(java.awt.event.WindowEvent evt) {                                  
        // Clearing the instance makes the next getCliente build a new dialog. Clearing the result
        // stops a client saved in an earlier session from being returned by a later call.
        FrmCadClienteRapido = null;
        clienteCadastrado = null;
    }                                 

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {                                         
        salvar();
    }                                        

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {                                           
        dispose();
    }                                          

    private void salvar() {
        // Nothing is built or saved unless validation passes; a failed check leaves the dialog
        // open with focus on the offending field.
        if (validarCampos()) {
            Pessoa pessoa = new Pessoa();
            pessoa.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
            pessoa.setNome(StringUtils.trimToEmpty(jtfNome.getText()));
            // Every record created here gets the same fixed tipo and the ATIVO situation; only the
            // text fields vary.
            pessoa.setTipo("F");
            pessoa.setSituacao(PessoaUtil.Situacao.ATIVO);
            // Stores the phone text as displayed, formatting included, not the bare digits; an
            // empty field is stored as empty.
            pessoa.setTelefone1(jftfTelefone1.getText());
            pessoa.setContato(jtfContato.getText().trim());
            // Wrapped in Optional so a company without a city yields an empty value instead of
            // null.
            pessoa.setCidade(Optional.ofNullable(this.cidade));
            pessoa.setObservacao(StringUtils.trimToEmpty(jtaObservacao.getText()));
            // The flag is read as an error indicator. Only a false result stores the client for
            // getCliente and closes the dialog; on true the dialog stays open with the entered
            // values intact.
            boolean isErro = pessoaController.save(pessoa);
            if (!isErro) {
                clienteCadastrado = pessoa;
                dispose();
            }
        }
    }  

    private boolean validarCampos() {
        // The name only has to be non-blank after trimming. On failure the alert is shown, focus
        // returns to the name and save is aborted before the phone is checked.
        if (jtfNome.getText().trim().equals("")) {
            ENotificacao.monta(
                    ENotificacao.Tipo.ALERTA,
                    "Validação",
                    "Obrigatório informar o nome do cliente!"
            ).get();
            jtfNome.grabFocus();
            return false;
        }
        // Phone is optional: an empty field passes, but a non-empty one needs at least 10 digits.
        // This catches a short number when save is triggered by Enter or F12 while focus is still
        // in the phone field, before focus loss would clear it. For example, 11 9876 has 6 digits
        // and is rejected.
        if (!jftfTelefone1.getText().equals("") && jftfTelefone1.getText().replaceAll("\\D", "").length() < 10) {
            ENotificacao.monta(
                    ENotificacao.Tipo.ALERTA,
                    "Validação",
                    "Número do Telefone incorreto!"
            ).get();
            jftfTelefone1.grabFocus();
            return false;
        }

        return true;
    }            

    // Variables declaration - do not modify                     
    private javax.swing.ButtonGroup buttonGroup1;
    private ELabel eLabel1;
    private javax.swing.JLabel jLabelContato;
    private javax.swing.JLabel jLabelObservacao;
    private javax.swing.JLabel jLabelTelefone;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JScrollPane jScrollPane3;
    private ButtonFechar jbCancelar;
    /**
     * Also clicked programmatically by the shortcut listener, so keyboard and mouse saves share
     * one path through salvar.
     */
    private ButtonSalvar jbSalvar;
    private javax.swing.JFormattedTextField jftfTelefone1;
    private javax.swing.JPanel jpPrimeiro;
    /**
     * The one component where Enter does not save, since the shortcut listener checks for
     * JTextArea.
     */
    private javax.swing.JTextArea jtaObservacao;
    private javax.swing.JTextField jtfContato;
    private javax.swing.JTextField jtfNome;
    // End of variables declaration      

}
