/*
 * Shows a modal, undecorated dialog where the user enters a surcharge or discount either as a
 * fixed amount or as a percentage, and hands the result back in a Retorno. A caller obtains an
 * instance with open(), may set the kind with setTipo and the base amount with setValorBase, and
 * then calls get(), which shows the dialog and blocks until it is disposed. The Apply and Close
 * handlers fill the shared Retorno before disposing. The amount/percent choice is saved through
 * EPrefs whenever it changes and restored by the constructor. Percent input is capped at 100 both
 * on focus loss and on Enter.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.button.ButtonFecharToolbarPrimary;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class AcrescimoDescontoUtil extends javax.swing.JDialog {

	/**
	 * Press offset for dragging the undecorated window, so the window moves by the pointer's
	 * travel; it is static, so every instance shares it.
	 */
	private static final java.awt.Point pointMove = new java.awt.Point();

	/**
	 * Written to Retorno.retorno: FECHAR when the dialog is closed and APLICAR when a value is
	 * applied; a new Retorno holds 0, so it reads as FECHAR until Apply runs.
	 */
	public static final int FECHAR = 0;
	public static final int APLICAR = 1;

	/**
	 * Kinds accepted by setTipo; get() only changes the header text for these two values.
	 */
	public static final int ACRESCIMO = 5;
	public static final int DESCONTO = 6;

	/**
	 * Defaults to FECHAR (0), which matches neither case in get(), so the header keeps its initial
	 * "Informe um acréscimo" text.
	 */
	private int tipo = FECHAR;
	/**
	 * Base for percent mode; if it is left at zero, any percentage applies as 0.
	 */
	private BigDecimal valorBase = BigDecimal.ZERO;

	/**
	 * One result object per dialog, filled by the Apply or Close handler and returned by get().
	 */
	private final Retorno acresDesc;

	private ButtonGroup buttonGroup1;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private ButtonPrimary jbAplly;
	private ButtonFecharToolbarPrimary jbFechar;
	private javax.swing.JLabel jlMensagem;
	private javax.swing.JPanel jpMain;
	private javax.swing.JPanel jpPrincipal;
	private javax.swing.JRadioButton jrbPercent;
	private javax.swing.JRadioButton jrbReais;
	private javax.swing.JTextField jtfValor;

	public static AcrescimoDescontoUtil open() {
		return new AcrescimoDescontoUtil(FrmPrincipal.getInstancia(), true);
	}

	public static AcrescimoDescontoUtil open(java.awt.Frame parent) {
		return new AcrescimoDescontoUtil(parent, true);
	}

	public AcrescimoDescontoUtil(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// Requires a non-null parent; this centers the dialog on the parent's screen and replaces
		// the setLocationRelativeTo(null) placement made in initComponents.
		java.awt.GraphicsConfiguration gc = parent.getGraphicsConfiguration();
		java.awt.Rectangle bounds = gc.getBounds();
		super.setLocation(
				bounds.x + (bounds.width / 2) - (super.getWidth() / 2),
				bounds.y + (bounds.height / 2) - (super.getHeight() / 2));

		jpPrincipal.putClientProperty("FlatLaf.styleClass", "surface-overlay p-4");
		jPanel4.putClientProperty("FlatLaf.styleClass", "primary rounded");
		jlMensagem.putClientProperty("FlatLaf.styleClass", "primary-text");
		jPanel3.putClientProperty("FlatLaf.styleClass", "surface-ground");

		// The dialog has no title bar, so these two listeners let the user drag it by its body.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				pointMove.x = e.getX();
				pointMove.y = e.getY();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				java.awt.Point p = getLocation();
				setLocation(p.x + e.getX() - pointMove.x, p.y + e.getY() - pointMove.y);
			}
		});

		// A key listener is attached to every component in the content pane, so F7, Enter and
		// Escape work whichever one has focus.
		ErpUtil.findComponents(getRootPane().getContentPane(),
			javax.swing.JComponent.class).forEach(c -> c.addKeyListener(
				new java.awt.event.KeyAdapter() {
					@Override
					public void keyReleased(java.awt.event.KeyEvent evt) {
						// F7 toggles between amount and percent, moving focus to the value field
						// and saving the new choice, just as clicking the radio buttons does.
						if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_F7) {
							if (!jrbReais.isSelected()) {
								jrbReais.setSelected(true);
								jtfValor.requestFocus();
								jtfValor.selectAll();
								EPrefs.getState().put(EPrefs.ACRESCIMO_DESCONTO_CAMPO, "valor");
							} else {
								jrbPercent.setSelected(true);
								jtfValor.requestFocus();
								jtfValor.selectAll();
								EPrefs.getState().put(EPrefs.ACRESCIMO_DESCONTO_CAMPO, "percentual");
							}
						}
						if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
							// Enter reformats the text and, in percent mode, applies the 100% cap
							// before applying.
							BigDecimal vlrDesc = FormatterUtil.currency(jtfValor.getText());
							if (jrbPercent.isSelected() && (vlrDesc.compareTo(new BigDecimal("100")) > 0)) {
								vlrDesc = new BigDecimal("100");
							}
							jtfValor.setText(FormatterUtil.currency(vlrDesc));
							// doClick runs jbApllyActionPerformed, which parses the reformatted
							// text again.
							jbAplly.doClick();
						}
						if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
							jbFechar.doClick();
						}
					}
				}));

		// Without a saved preference the dialog starts in amount mode; any value other than
		// "valor" selects percent.
		String campo = EPrefs.getState().get(
				EPrefs.ACRESCIMO_DESCONTO_CAMPO, 
				"valor");

		if ("valor".equals(campo)) {
			jrbReais.setSelected(true);
		} else {
			jrbPercent.setSelected(true);
		}

		acresDesc = new Retorno();

		jtfValor.addAncestorListener(new RequestFocusListener());
		// Selects the initial "0,00" so the first keystroke replaces it.
		jtfValor.selectAll();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		jpPrincipal = new javax.swing.JPanel();
		jPanel4 = new javax.swing.JPanel();
		jlMensagem = new javax.swing.JLabel();
		jbFechar = new ButtonFecharToolbarPrimary();
		jpMain = new javax.swing.JPanel();
		jtfValor = new javax.swing.JTextField();
		jLabel1 = new javax.swing.JLabel();
		jrbReais = new javax.swing.JRadioButton();
		jrbPercent = new javax.swing.JRadioButton();
		jPanel3 = new javax.swing.JPanel();
		jbAplly = new ButtonPrimary();

		// setModal(true) below makes the dialog modal whatever the constructor's modal argument
		// is; setUndecorated removes the title bar.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Formulário de Acresicimos e Descontos");
		setAlwaysOnTop(true);
		setMinimumSize(new Dimension(346, 256));
		setModal(true);
		setName("Notify"); // NOI18N
		setUndecorated(true);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		jpPrincipal.setLayout(new BorderLayout());

		jPanel4.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		jPanel4.setPreferredSize(new Dimension(55, 55));
		jPanel4.setLayout(new BorderLayout());

		jlMensagem.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 24)); // NOI18N
		jlMensagem.setHorizontalAlignment(SwingConstants.CENTER);
		jlMensagem.setText("Informe um acréscimo");
		jPanel4.add(jlMensagem, BorderLayout.CENTER);

		jbFechar.setPreferredSize(new Dimension(45, 40));
		jbFechar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbFecharActionPerformed(evt);
			}
		});
		jPanel4.add(jbFechar, BorderLayout.LINE_END);

		jpPrincipal.add(jPanel4, BorderLayout.NORTH);

		jpMain.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		jtfValor.setFont(new Font("Segoe UI", Font.BOLD, 46)); // NOI18N
		jtfValor.setHorizontalAlignment(SwingConstants.CENTER);
		jtfValor.setText("0,00");
		jtfValor.setSelectedTextColor(new Color(245, 245, 245));
		jtfValor.setSelectionColor(new Color(62, 143, 224));
		jtfValor.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				jtfValorFocusGained(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				jtfValorFocusLost(evt);
			}
		});

		jLabel1.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 14)); // NOI18N
		jLabel1.setText("Tipo (F7):");

		buttonGroup1.add(jrbReais);
		jrbReais.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
		jrbReais.setSelected(true);
		jrbReais.setText("Valor (R$)");
		jrbReais.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jrbReais.setFocusPainted(false);
		jrbReais.setIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_money_20px_grayscale.png"))); // NOI18N
		jrbReais.setPressedIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_money_20px.png"))); // NOI18N
		jrbReais.setSelectedIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_money_20px.png"))); // NOI18N
		jrbReais.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jrbReaisActionPerformed(evt);
			}
		});

		buttonGroup1.add(jrbPercent);
		jrbPercent.setFont(new Font("Tahoma", Font.BOLD, 12)); // NOI18N
		jrbPercent.setText("Porcentagem");
		jrbPercent.setCursor(new Cursor(Cursor.HAND_CURSOR));
		jrbPercent.setFocusPainted(false);
		jrbPercent.setIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_discount_20px_grayscale.png"))); // NOI18N
		jrbPercent.setPressedIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_discount_20px.png"))); // NOI18N
		jrbPercent.setSelectedIcon(new ImageIcon(
			getClass().getResource("/icons/icons8_discount_20px.png"))); // NOI18N
		jrbPercent.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jrbPercentActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout jpMainLayout = new javax.swing.GroupLayout(jpMain);
		jpMain.setLayout(jpMainLayout);
		jpMainLayout.setHorizontalGroup(jpMainLayout.createParallelGroup(
			javax.swing.GroupLayout.Alignment.LEADING).addGroup(jpMainLayout.createSequentialGroup()
				.addComponent(jtfValor).addContainerGap()).addGroup(jpMainLayout.createSequentialGroup()
					.addContainerGap().addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 70,
						javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(
						jrbReais, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jrbPercent,
						javax.swing.GroupLayout.PREFERRED_SIZE, 115, javax.swing.GroupLayout.PREFERRED_SIZE)
					.addContainerGap(25, Short.MAX_VALUE)));
		jpMainLayout.setVerticalGroup(jpMainLayout.createParallelGroup(
			javax.swing.GroupLayout.Alignment.LEADING).addGroup(jpMainLayout.createSequentialGroup().addGroup(
				jpMainLayout.createParallelGroup(
					javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 24,
						javax.swing.GroupLayout.PREFERRED_SIZE).addGroup(
							jpMainLayout.createParallelGroup(
								javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jrbPercent).addComponent(
									jrbReais)))
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jtfValor, javax.swing.GroupLayout.PREFERRED_SIZE, 82,
					javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(0, 4, Short.MAX_VALUE)));

		jpPrincipal.add(jpMain, BorderLayout.CENTER);

		jPanel3.setPreferredSize(new Dimension(60, 60));
		jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 8, 12));

		jbAplly.setText("Aplicar (Enter)");
		jbAplly.setPreferredSize(new Dimension(140, 35));
		jbAplly.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbApllyActionPerformed(evt);
			}
		});
		jPanel3.add(jbAplly);

		jpPrincipal.add(jPanel3, BorderLayout.SOUTH);

		getContentPane().add(jpPrincipal, BorderLayout.CENTER);

		pack();
		setLocationRelativeTo(null);
	}// </editor-fold>//GEN-END:initComponents

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
	}

	private void jtfValorFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorFocusGained
		// A JFormattedTextField handles focus itself and can reset the selection, so selectAll is
		// deferred until after that; jtfValor is a plain JTextField and takes the else branch.
		if (evt.getSource() instanceof javax.swing.JFormattedTextField) {
			javax.swing.JFormattedTextField jftf = (javax.swing.JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof javax.swing.JTextField) {
			javax.swing.JTextField jtf = (javax.swing.JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfValorFocusGained

	/**
	 * Normalizes the typed text on focus loss. For example, "150,00" in percent mode becomes 100,
	 * and in amount mode it is kept and only reformatted.
	 */
	private void jtfValorFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorFocusLost
		BigDecimal CEM = new BigDecimal("100");
		BigDecimal vlrDesc = FormatterUtil.currency(jtfValor.getText());

		// BigDecimal.compareTo returns only -1, 0 or 1, so == 1 means strictly greater than 100.
		if (jrbPercent.isSelected() && (vlrDesc.compareTo(CEM) == 1)) {
			vlrDesc = CEM;
		}

		jtfValor.setText(FormatterUtil.currency(vlrDesc));
	}// GEN-LAST:event_jtfValorFocusLost

	private void jrbPercentActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jrbPercentActionPerformed
		// Deferred so that focus moves to the value field after the click has been processed; the
		// choice is then saved for the next time the dialog opens.
		SwingUtilities.invokeLater(() -> {
			jtfValor.requestFocus();
			jtfValor.selectAll();
			EPrefs.getState().put(EPrefs.ACRESCIMO_DESCONTO_CAMPO, "percentual");
		});
	}// GEN-LAST:event_jrbPercentActionPerformed

	private void jrbReaisActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jrbReaisActionPerformed
		SwingUtilities.invokeLater(() -> {
			jtfValor.requestFocus();
			jtfValor.selectAll();
			EPrefs.getState().put(EPrefs.ACRESCIMO_DESCONTO_CAMPO, "valor");
		});
	}// GEN-LAST:event_jrbReaisActionPerformed

	private void jbApllyActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbApllyActionPerformed
		// Percent mode turns the percentage into an amount: valorBase × valor / 100. DECIMAL128
		// keeps 34 significant digits, so cents are kept for any realistic base.
		BigDecimal valor = FormatterUtil.currency(jtfValor.getText());

		// tipo is copied from whatever setTipo received, so the caller can tell a surcharge from a
		// discount.
		acresDesc.setTipo(tipo);
		acresDesc.setRetorno(APLICAR);

		// The ButtonGroup keeps one button selected. For example, with base 250 and 10 in percent
		// mode, 250 × 10 / 100 gives 25. A null valorBase would throw here.
		if (jrbPercent.isSelected()) {
			BigDecimal vlrPercent = valorBase.multiply(valor).divide(new BigDecimal("100"),
					MathContext.DECIMAL128);
			acresDesc.setValor(vlrPercent);
		} else if (jrbReais.isSelected()) {
			acresDesc.setValor(valor);
		}

		// dispose() ends the modal setVisible call in get(), which then returns acresDesc.
		dispose();
	}// GEN-LAST:event_jbApllyActionPerformed

	/**
	 * Only retorno is set, so on a fresh Retorno tipo stays 0 and valor stays null.
	 */
	private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_jbFecharActionPerformed
		acresDesc.setRetorno(FECHAR);
		dispose();
	}// GEN-LAST:event_jbFecharActionPerformed

	/**
	 * Fluent setters; call them before get(), because get() reads tipo for the header and Apply
	 * reads both values.
	 */
	public AcrescimoDescontoUtil setTipo(int tipo) {
		this.tipo = tipo;
		return this;
	}

	public AcrescimoDescontoUtil setValorBase(BigDecimal valorBase) {
		this.valorBase = valorBase;
		return this;
	}

	/**
	 * Blocks while the modal dialog is open and returns the same Retorno filled by Apply or Close.
	 */
	public Retorno get() {
		switch (tipo) {
			case ACRESCIMO:
				jlMensagem.setText("Informe um acréscimo");
				break;
			case DESCONTO:
				jlMensagem.setText("Informe um desconto");
				break;
		}

		setVisible(true);
		return acresDesc;
	}

	/**
	 * Result holder. retorno holds FECHAR or APLICAR, tipo is copied from the dialog on Apply, and
	 * valor is the final amount, already converted when percent mode was used.
	 */
	public static class Retorno {
		int tipo;
		int retorno;
		BigDecimal valor;

		public int getTipo() {
			return tipo;
		}

		public void setTipo(int tipo) {
			this.tipo = tipo;
		}

		public int getRetorno() {
			return retorno;
		}

		public void setRetorno(int retorno) {
			this.retorno = retorno;
		}

		public BigDecimal getValor() {
			return valor;
		}

		public void setValor(BigDecimal valor) {
			this.valor = valor;
		}
	}
}
