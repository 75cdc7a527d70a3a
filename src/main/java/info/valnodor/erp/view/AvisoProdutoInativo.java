/*
 * Shows a modal, always-on-top warning that the product picked is inactive. get builds the dialog
 * over the main window and blocks in setVisible until Ok disposes it. The constructor calls
 * initComponents first and only then writes the product's code, barcode and name into the
 * read-only text area.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.entity.Produto;

/**
 * Modal notice shown when an inactive product is picked, with its code, barcode and name, in the
 * layout of AvisoBuscaServico.
 */
public class AvisoProdutoInativo extends javax.swing.JDialog {

    private javax.swing.JButton jbOk;
    private javax.swing.JTextArea jtaProduto;

    /**
     * Blocks until the dialog is closed, because the dialog is modal.
     */
    public static void get(Produto produto) {
        // The parent is FrmPrincipal's instance; when that is null, the dialog has no owner and is
        // centred on the screen.
        new AvisoProdutoInativo(FrmPrincipal.getInstancia(), produto).setVisible(true);
    }

    private AvisoProdutoInativo(java.awt.Frame parent, Produto produto) {
        super(parent, true);
        // The header text is fixed for products, unlike the person notice, whose header depends on
        // the person's type.
        initComponents("Produto inativo!");
        StringBuilder msg = new StringBuilder();
        // A null barcode prints as empty text; the run of spaces keeps the two values apart on the
        // first line.
        msg.append("Código: ").append(produto.getId()).append("         Barras: ")
                .append(produto.getCodBarras() == null ? "" : produto.getCodBarras()).append("\n");
        // The name goes on its own line after "Nome:"; line wrapping breaks long names at word
        // boundaries.
        msg.append("Nome: ").append("\n").append(produto.getNome());
        jtaProduto.setText(msg.toString());
        setLocationRelativeTo(parent);
        jbOk.requestFocus();
    }

    private void initComponents(String titulo) {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The window title is fixed; the header label carries titulo.
        setTitle("Produto Inativo!");
        setAlwaysOnTop(true);
        setMinimumSize(new java.awt.Dimension(493, 260));

        javax.swing.JPanel jPanel2 = new javax.swing.JPanel(new java.awt.BorderLayout());
        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jtaProduto = new javax.swing.JTextArea(2, 20);
        jtaProduto.setEditable(false);
        jtaProduto.setLineWrap(true);
        jtaProduto.setWrapStyleWord(true);
        jtaProduto.setFocusable(false);
        javax.swing.JScrollPane jScrollPane = new javax.swing.JScrollPane(jtaProduto);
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

        // pack sizes the dialog from its preferred sizes, and it never goes below the 493 by 260
        // minimum set above.
        pack();
    }
}
