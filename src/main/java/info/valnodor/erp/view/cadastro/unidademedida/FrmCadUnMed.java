/*
 * A form that creates or edits one unit of measure, made of a name and a short code. The no-arg
 * constructor opens it blank for a new record; the other fills the fields from an existing record
 * through setUnMed, which also keeps the loaded code in unMedOriginal. A key listener on each
 * component maps Enter and F12 to the save button and Esc to closing. Saving runs validarCampos,
 * then calls save or update depending on whether the Código field holds an id, refreshes the
 * FrmUnMed list and closes the form.
 */
package info.valnodor.erp.view.cadastro.unidademedida;

import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.util.ErpUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCadUnMed extends javax.swing.JInternalFrame {
    private static final Logger log = LoggerFactory.getLogger(FrmCadUnMed.class);
    private UnMedController unMedController = new UnMedController();
    /**
     * Code the record had when loaded, or null for a new record; validarCampos compares against it
     * to decide whether the duplicate check runs.
     */
    private String unMedOriginal;

    private javax.swing.JLabel jLabelCodigo;
    private javax.swing.JLabel jLabelNome;
    private javax.swing.JLabel jLabelNome1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JButton jbCancelar;
    private javax.swing.JButton jbSalvar;
    private javax.swing.JTextField jtfCodigo;
    private javax.swing.JTextField jtfNome;
    private javax.swing.JTextField jtfUnMed;

    /**
     * Cria o formulário de cadastro de unidade de medida
     */
    public FrmCadUnMed() {
        initComponents();
        // Each JComponent returned by ErpUtil.findComponents gets its own Eventos listener, so the
        // shortcuts work whichever field has focus.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new Eventos()));
       // Installs the UpperCase document on the Un Med field, so any code typed afterwards is
       // stored in upper case.
       jtfUnMed.setDocument(new UpperCase());
    }
    
    public FrmCadUnMed(UnidadeMedida unMed) {
        initComponents();
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new Eventos()));
        // setUnMed has to run after initComponents, because it writes into fields created there.
        setUnMed(unMed);
    }
    
    /**
     * Enter or F12 calls doClick on the save button, so the shortcut takes the same path as a
     * click, validation included; Esc closes without saving.
     */
    class Eventos extends KeyAdapter{
        @Override
        public void keyReleased(KeyEvent e) {
            if( e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12){
                jbSalvar.doClick();       
            }
            // This is a separate check rather than an else, but the two sets of keys never
            // overlap.
            if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
                dispose();
            } 
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabelCodigo = new javax.swing.JLabel();
        jLabelNome = new javax.swing.JLabel();
        jtfCodigo = new javax.swing.JTextField();
        jtfNome = new javax.swing.JTextField();
        jtfUnMed = new javax.swing.JTextField();
        jLabelNome1 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jbSalvar = new javax.swing.JButton();
        jbCancelar = new javax.swing.JButton();

        setClosable(true);
        setIconifiable(true);
        setTitle("Cadastro de Un Medida");
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum, maximum and preferred size are all 355x242, which keeps pack and the layout
        // from resizing the frame.
        setMaximumSize(new java.awt.Dimension(355, 242));
        setMinimumSize(new java.awt.Dimension(355, 242));
        setNormalBounds(new java.awt.Rectangle(0, 0, 0, 0));
        setPreferredSize(new java.awt.Dimension(355, 242));

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jLabelCodigo.setText("Código:");

        jLabelNome.setText("Nome:");

        jtfCodigo.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        // The field is disabled, so the user can't type in it; only setUnMed fills it, and salvar
        // reads an empty value here as a new record.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new java.awt.Dimension(80, 30));

        jtfNome.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtfNome.setPreferredSize(new java.awt.Dimension(64, 30));

        jtfUnMed.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtfUnMed.setPreferredSize(new java.awt.Dimension(135, 30));

        jLabelNome1.setText("Unidade Medida:");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Código and Un Med sit side by side, separated by a gap that starts at 92 and can grow;
        // Nome stretches across the full width below them.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelNome)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCodigo)
                            .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 92, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jtfUnMed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelNome1)))
                    .addComponent(jtfNome, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The Código and Un Med pairs form the top row, followed by the Nome label and field, with
        // any spare height pushed to the bottom.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelCodigo)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelNome1, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfUnMed, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelNome, javax.swing.GroupLayout.PREFERRED_SIZE, 14, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfNome, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(javax.swing.UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(8, 12, 8, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(408, 50));
        // A 1x2 grid gives both buttons the same width, with 6 pixels between them.
        jPanel2.setLayout(new java.awt.GridLayout(1, 2, 6, 0));

        jbSalvar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbSalvar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_save_20px.png"))); // NOI18N
        jbSalvar.setText("Salvar (F12)");
        jbSalvar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbSalvar.setPreferredSize(new java.awt.Dimension(114, 30));
        jbSalvar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });
        jPanel2.add(jbSalvar);

        jbCancelar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbCancelar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbCancelar.setPreferredSize(new java.awt.Dimension(128, 30));
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelar);

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {
       salvar();
    }

    /**
     * The record must already carry an id, since getId().toString() would throw on a null id, as
     * on a null unMed.
     */
    public void setUnMed(UnidadeMedida unMed){
        jtfNome.setText(unMed.getNome());
        jtfUnMed.setText(unMed.getUnMed());
        unMedOriginal = unMed.getUnMed();
        jtfCodigo.setText(unMed.getId().toString());
    }

    /**
     * Checks run in order and stop at the first failure, which shows a message: Nome must be
     * non-blank and at most 20 chars, Un Med non-blank and at most 6, then not a duplicate. For
     * example, a record loaded as KG and saved as kg skips the lookup, because equalsIgnoreCase
     * matches, while changing it to CX calls isExiste("CX").
     */
    private boolean validarCampos() {
        String nome = jtfNome.getText();
        if (StringUtils.isBlank(nome)) {
            JOptionPane.showMessageDialog(this, "Digite a descrição!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            // Focus goes back to the frame itself rather than to the failing field.
            requestFocus();
            return false;
        }
        // Length counts the raw text, spaces included, because nothing is trimmed: "  KG  " counts
        // as 6.
        if (nome.length() > 20) {
            JOptionPane.showMessageDialog(this, "Nome possui limite de 20 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            requestFocus();
            return false;
        }
        
        String unMed = jtfUnMed.getText();
        if (StringUtils.isBlank(unMed)) {
            JOptionPane.showMessageDialog(this, "Digite a unidade de medida", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            requestFocus();
            return false;
        }
        if (unMed.length() > 6) {
            JOptionPane.showMessageDialog(this, "Un Med possui limite de 6 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            requestFocus();
            return false;
        }

        // The duplicate check runs for new records, and for edits whose Un Med differs from the
        // value the record was loaded with.
        if ((StringUtils.isBlank(jtfCodigo.getText()) || !unMed.equalsIgnoreCase(unMedOriginal))
                && unMedController.isExiste(unMed)) {
            JOptionPane.showMessageDialog(this, "Já existe um cadastro utilizando esta Un Med!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            requestFocus();
            return false;
        }
        return true;

    }
    
    /**
     * JTextComponent sends typing, pasting and setText through replace on an AbstractDocument, so
     * "kg" is stored as "KG".
     */
    class UpperCase extends PlainDocument {
        @Override
        public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
            // Text is null when a replace only deletes, and it is passed through unchanged.
            if(text != null) text = text.toUpperCase();
            super.replace(offset, length, text, attrs);
        }
    }

    //salvar alterações
    private void salvar() {

        if (validarCampos()) {
             
                // A new object is built from the fields, and only nome, unMed and id are set on
                // what goes to save or update.
                UnidadeMedida un = new UnidadeMedida();
                un.setNome(jtfNome.getText());
                un.setUnMed(jtfUnMed.getText());
                // An empty Código means a new record and goes to save; otherwise the id is parsed
                // and the record updated. setUnMed fills the field from a Long, so parseLong gets
                // plain digits.
                if (StringUtils.isBlank(jtfCodigo.getText())) {
                    unMedController.save(un);
                } else {
                    un.setId(Long.parseLong(jtfCodigo.getText()));
                    unMedController.update(un);
                }
                // The FrmUnMed list is reloaded before closing so that the saved record shows in
                // it.
                FrmUnMed.getInstancia().carregarTabela();
              // The form closes only after a save passes validation; on failure it stays open with
              // the user's input intact.
              dispose();
        }
    }
}
