/*
 * Shows a modal warning that services cannot be used on the current screen, with the offending
 * product's code, barcode and name in a read-only text area. The static get builds the dialog on
 * the main frame, shows it and blocks until Ok disposes it.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.entity.Produto;

public class AvisoBuscaServico extends javax.swing.JDialog {

	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JButton jbOk;
	private javax.swing.JTextArea jtaProduto;

	/**
	 * Returns only after the user dismisses the dialog, since it is modal and shown here.
	 */
	public static void get(Produto produto) {
		AvisoBuscaServico avisoBuscaServico = new AvisoBuscaServico(FrmPrincipal.getInstancia(),
				true, produto);
		avisoBuscaServico.setVisible(true);
	}

	public AvisoBuscaServico(java.awt.Frame parent, boolean modal, Produto produto) {
		super(parent, modal);
		initComponents();
		
		// The parent must be non-null; this centers the dialog on the screen the parent is on.
		java.awt.GraphicsConfiguration gc = parent.getGraphicsConfiguration();
		java.awt.Rectangle bounds = gc.getBounds();
		super.setLocation(
				bounds.x + (bounds.width / 2) - (super.getWidth() / 2),
				bounds.y + (bounds.height / 2) - (super.getHeight() / 2));

		// Client property read by FlatLaf to draw the button with rounded corners.
		jbOk.putClientProperty("JButton.buttonType", "roundRect");

		// With a null product the text area stays empty and only the header warning is shown.
		if (produto != null) {
			StringBuilder msg = new StringBuilder();
			// Builds a line with the id and barcode separated by spaces, then "Nome:" on its own
			// line with the name on the next, where long names wrap by word.
			msg.append("Código: ").append(produto.getId()).append("         Barras: ").append(
					produto.getCodBarras()).append("\n");
			msg.append("Nome: ").append("\n").append(produto.getNome());
			jtaProduto.setText(msg.toString());
		}

		// Puts focus on Ok so that the default button key dismisses the dialog; the text area is
		// made non-focusable, so it cannot take focus away.
		jbOk.requestFocus();
	}

	private void initComponents() {

		jPanel2 = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		jtaProduto = new javax.swing.JTextArea();
		jPanel1 = new javax.swing.JPanel();
		jbOk = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Aviso!");
		setAlwaysOnTop(true);
		setMinimumSize(new java.awt.Dimension(493, 260));
		setModal(true);
		setPreferredSize(new java.awt.Dimension(493, 260));

		jPanel2.setBackground(new java.awt.Color(255, 255, 255));
		jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanel2.setLayout(new java.awt.BorderLayout());

		jScrollPane2.setBorder(null);

		jtaProduto.setEditable(false);
		jtaProduto.setColumns(20);
		jtaProduto.setLineWrap(true);
		jtaProduto.setRows(2);
		jtaProduto.setTabSize(4);
		jtaProduto.setWrapStyleWord(true);
		jtaProduto.setBorder(null);
		jtaProduto.setFocusable(false);
		jScrollPane2.setViewportView(jtaProduto);

		jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

		getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

		jPanel1.setPreferredSize(new java.awt.Dimension(334, 50));
		jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 10));

		jbOk.setBackground(new java.awt.Color(13, 134, 202));
		jbOk.setFont(new java.awt.Font("Segoe UI", 1, 12)); // NOI18N
		jbOk.setForeground(new java.awt.Color(255, 255, 255));
		jbOk.setText("Ok");
		jbOk.setPreferredSize(new java.awt.Dimension(120, 30));
		jbOk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbOkActionPerformed(evt);
			}
		});
		jPanel1.add(jbOk);

		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

		jPanel3.setBackground(new java.awt.Color(243, 156, 18));
		jPanel3.setPreferredSize(new java.awt.Dimension(395, 70));
		jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 25));

		jLabel1.setFont(new java.awt.Font("Segoe UI", 1, 20)); // NOI18N
		jLabel1.setForeground(new java.awt.Color(255, 255, 255));
		jLabel1.setText("Você não pode utilizar serviços nessa tela!");
		jPanel3.add(jLabel1);

		getContentPane().add(jPanel3, java.awt.BorderLayout.NORTH);

		pack();
	}

	/**
	 * Ok only disposes the dialog, which releases the blocked get call.
	 */
	private void jbOkActionPerformed(java.awt.event.ActionEvent evt) {
		dispose();
	}
}
