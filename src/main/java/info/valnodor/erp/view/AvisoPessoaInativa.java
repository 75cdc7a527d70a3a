/*
 * Shows a modal, always-on-top warning that the person picked is inactive. get builds the dialog
 * over the main window and blocks in setVisible until Ok disposes it. The constructor calls
 * initComponents first, with a header text taken from the person's type, and then fills the
 * read-only text area with the code, CPF/CNPJ and name.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.entity.Pessoa;

/**
 * Modal notice shown when an inactive person is picked, with its code, document and name, in the
 * layout of AvisoBuscaServico.
 */
public class AvisoPessoaInativa extends javax.swing.JDialog {

    private javax.swing.JButton jbOk;
    private javax.swing.JTextArea jtaPessoa;

    /**
     * Blocks until the dialog is closed, because the dialog is modal.
     */
    public static void get(Pessoa pessoa) {
        // The parent is FrmPrincipal's instance; when that is still null, the dialog has no owner
        // and setLocationRelativeTo centres it on the screen.
        new AvisoPessoaInativa(FrmPrincipal.getInstancia(), pessoa).setVisible(true);
    }

    private AvisoPessoaInativa(java.awt.Frame parent, Pessoa pessoa) {
        super(parent, true);
        // The type's constant name, in lower case, goes into the orange header; a person with no
        // type gets the generic text.
        initComponents(pessoa.getTipoPessoa() != null
                ? "Cadastro de " + pessoa.getTipoPessoa().name().toLowerCase() + " inativo!"
                : "Cadastro inativo!");
        // initComponents must have run by now, because it creates jtaPessoa.
        StringBuilder msg = new StringBuilder();
        // A null CPF/CNPJ prints as empty text; the run of spaces separates the two values on the
        // first line.
        msg.append("Código: ").append(pessoa.getId()).append("         CPF/CNPJ: ")
                .append(pessoa.getCpfCnpj() == null ? "" : pessoa.getCpfCnpj()).append("\n");
        msg.append("Nome: ").append("\n").append(pessoa.getNome());
        jtaPessoa.setText(msg.toString());
        setLocationRelativeTo(parent);
        jbOk.requestFocus();
    }

    private void initComponents(String titulo) {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The window title is fixed; only the header label varies, through titulo.
        setTitle("Cadastro Inativo!");
        setAlwaysOnTop(true);
        setMinimumSize(new java.awt.Dimension(493, 260));

        javax.swing.JPanel jPanel2 = new javax.swing.JPanel(new java.awt.BorderLayout());
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jtaPessoa = new javax.swing.JTextArea(2, 20);
        jtaPessoa.setEditable(false);
        jtaPessoa.setLineWrap(true);
        jtaPessoa.setWrapStyleWord(true);
        jtaPessoa.setFocusable(false);
        javax.swing.JScrollPane jScrollPane = new javax.swing.JScrollPane(jtaPessoa);
        jScrollPane.setBorder(null);
        jPanel2.add(jScrollPane, java.awt.BorderLayout.CENTER);
        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        javax.swing.JPanel jPanel1 = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 10));
        jPanel1.setPreferredSize(new java.awt.Dimension(334, 50));
        jbOk = new javax.swing.JButton("Ok");
        jbOk.putClientProperty("JButton.buttonType", "roundRect");
        jbOk.setPreferredSize(new java.awt.Dimension(120, 30));
        // Disposing ends the modal wait, so get returns to its caller.
        jbOk.addActionListener(evt -> dispose());
        jPanel1.add(jbOk);
        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        javax.swing.JPanel jPanel3 = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 25));
        jPanel3.setBackground(new java.awt.Color(243, 156, 18));
        jPanel3.setPreferredSize(new java.awt.Dimension(395, 70));
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel(titulo);
        jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 20));
        jLabel1.setForeground(java.awt.Color.WHITE);
        jPanel3.add(jLabel1);
        getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);

        // pack sizes the dialog from its preferred sizes but not below the 493 by 260 minimum set
        // above.
        pack();
    }
}
