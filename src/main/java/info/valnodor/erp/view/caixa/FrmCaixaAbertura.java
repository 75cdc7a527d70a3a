/*
 * Undecorated modal dialog that asks the current user for an opening balance before the cash
 * register can be used. get keeps a single instance in a static field: it builds the dialog
 * against the main window, registers it with DialogLayerUtil and shows it, and windowClosed clears
 * the field so the next call builds a fresh dialog. The static botaoDeAcao holds a button to click
 * once the dialog closes. abrirCaixa disposes and leaves that button set, so the pending action
 * runs. fechar clears it first, so closing cancels the action. The value field accepts only digits
 * and commas, is reformatted as currency when it loses focus, and is parsed again by FormatterUtil
 * when the register is opened.
 */
package info.valnodor.erp.view.caixa;

import info.valnodor.erp.components.button.ButtonAbrirCaixa;
import info.valnodor.erp.components.button.ButtonFecharToolbar;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCaixaAbertura extends JDialog {
	
	private static final Logger log = LoggerFactory.getLogger("FrmCaixaAbertura");
	/**
	 * Mouse position inside the dialog at the moment of the press; it is the anchor for dragging
	 * the undecorated window.
	 */
	private static final Point point = new Point();
	private final CaixaController caixaController = new CaixaController();
	
	private static FrmCaixaAbertura frmCaixaAbertura;
	/**
	 * Set by the constructor and read by windowClosed; a null value means nothing runs after
	 * closing.
	 */
	public static AbstractButton botaoDeAcao = null;

	/**
	 * Reuses the open instance if one exists. The botaoDeAcao argument is only used when a new
	 * dialog is built.
	 */
	public static FrmCaixaAbertura get(AbstractButton botaoDeAcao) {
		if (frmCaixaAbertura == null) {
			FrmPrincipal parent = FrmPrincipal.getInstancia();
			frmCaixaAbertura = new FrmCaixaAbertura(parent, true, botaoDeAcao);
			DialogLayerUtil.registrar(parent, frmCaixaAbertura);
		}
		// The dialog is modal, so this call blocks until the dialog is hidden or disposed.
		frmCaixaAbertura.setVisible(true);
		return frmCaixaAbertura;
	}

	private ButtonAbrirCaixa buttonAbrirCaixa1;
	private ButtonFecharToolbar buttonFecharToolbar1;
	private JLabel jLabel5;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JLabel jlInfo;
	private JTextField jtfValor;
	
	public FrmCaixaAbertura(Frame parent, boolean modal, AbstractButton botaoDeAcao) {
		super(parent, modal);
		initComponents();
		// Centres the dialog over the parent; pack has already run inside initComponents, so the
		// size is known.
		super.setLocationRelativeTo(parent);

		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				point.x = e.getX();
				point.y = e.getY();
			}
		});

		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				Point p = getLocation();
				// The dialog moves by how far the pointer moved from the press point. Example:
				// pressed at (10,5) and dragged to (30,12) moves the window by (20,7), keeping the
				// pointer at the same spot on the dialog.
				setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
			}
		});
		// FlatLaf style classes set the look of the outer panel and of the form area.
		jPanel1.putClientProperty("FlatLaf.styleClass", "surface-overlay p-6");
		jPanel3.putClientProperty("FlatLaf.styleClass", "surface-ground rounded");
		
		FrmCaixaAbertura.botaoDeAcao = botaoDeAcao;
		var msg = new StringBuilder();
		msg.append("<html>Olá,\n");
		// Lowercases the user's name, then uppercases its first letter: "MARIA" becomes "Maria".
		// This assumes the name is not empty, because substring(0, 1) needs one character.
		String nome = FrmPrincipal.getUsuarioAtual().getNome().toLowerCase();
		msg.append(nome.substring(0, 1).toUpperCase()).append(nome.substring(1));
		msg.append(" para utilizar o caixa precisamos abri-lo primeiro!");
		jlInfo.setText(msg.toString());
		// Deferred to the event queue so focus and selection are applied once the dialog is
		// showing, not while it is still being built.
		SwingUtilities.invokeLater(() -> {
			jtfValor.requestFocus();
			jtfValor.selectAll();
		});
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jlInfo = new JLabel();
		jPanel3 = new JPanel();
		jtfValor = new JTextField();
		jLabel5 = new JLabel();
		buttonFecharToolbar1 = new ButtonFecharToolbar();
		buttonAbrirCaixa1 = new ButtonAbrirCaixa();

		// With DISPOSE_ON_CLOSE, windowClosed fires after dispose, which is where the pending
		// button is clicked.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Meu Caixa");
		setMaximumSize(new Dimension(483, 235));
		setMinimumSize(new Dimension(483, 235));
		// No native title bar, which is why the mouse listeners handle dragging and a toolbar
		// button handles closing.
		setUndecorated(true);
		setPreferredSize(new Dimension(483, 235));
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent evt) {
				formWindowClosed(evt);
			}
		});

		jPanel1.setBorder(new LineBorder(new Color(34, 38, 47), 1, true));
		jPanel1.setLayout(new BorderLayout());

		jPanel2.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 5));
		jPanel2.setOpaque(false);
		jPanel2.setPreferredSize(new Dimension(250, 252));

		jlInfo.setFont(new Font("Segoe UI Semibold", 0, 28)); // NOI18N
		jlInfo.setText("<html>Olá, Fulano para utilizar o caixa precisamos abri-lo primeiro!");

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(Alignment.LEADING)
				.addComponent(jlInfo, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
		);
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
					.addComponent(jlInfo, GroupLayout.DEFAULT_SIZE, 216, Short.MAX_VALUE)
					.addContainerGap())
		);

		jPanel1.add(jPanel2, BorderLayout.WEST);

		jtfValor.setFont(new Font("Segoe UI", 0, 18)); // NOI18N
		jtfValor.setHorizontalAlignment(JTextField.CENTER);
		// Default balance in comma-decimal format, the same form that the key filter and the error
		// fallback use.
		jtfValor.setText("0,00");
		jtfValor.setFocusCycleRoot(true);
		jtfValor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				jtfValorFocusGained(evt);
			}

			@Override
			public void focusLost(FocusEvent evt) {
				jtfValorFocusLost(evt);
			}
		});
		jtfValor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jtfValorKeyPressed(evt);
			}

			@Override
			public void keyTyped(KeyEvent evt) {
				jtfValorKeyTyped(evt);
			}
		});

		jLabel5.setFont(new Font("Segoe UI", 0, 18)); // NOI18N
		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setText("Saldo inicial (R$):");

		buttonFecharToolbar1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonFecharToolbar1ActionPerformed(evt);
			}
		});

		buttonAbrirCaixa1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				buttonAbrirCaixa1ActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
			jPanel3Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup()
					.addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
						.addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(buttonFecharToolbar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel3Layout.createSequentialGroup()
							.addGap(22, 22, 22)
							.addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
								.addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(jtfValor)
								.addComponent(buttonAbrirCaixa1, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE))
							.addGap(0, 17, Short.MAX_VALUE)))
					.addContainerGap())
		);
		jPanel3Layout.setVerticalGroup(
			jPanel3Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(buttonFecharToolbar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(9, 9, 9)
					.addComponent(jLabel5)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(jtfValor, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(buttonAbrirCaixa1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(73, Short.MAX_VALUE))
		);

		jPanel1.add(jPanel3, BorderLayout.CENTER);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		pack();
	}
	
	/**
	 * botaoDeAcao is cleared before dispose because windowClosed reads it; clearing it keeps the
	 * pending action from running on cancel.
	 */
	private void fechar() {
		FrmCaixaAbertura.botaoDeAcao = null;
		dispose();
	}
	
	/**
	 * For a JFormattedTextField the selection is deferred so it runs after the field's own focus
	 * handling. jtfValor is a plain JTextField, so the second branch is the one taken.
	 */
	private void jtfValorFocusGained(FocusEvent evt) {
		if (evt.getSource() instanceof JFormattedTextField) {
			JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> jftf.selectAll());
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}
	
	/**
	 * Round-trips the text through FormatterUtil to normalise it. If parsing or formatting throws,
	 * the field resets to "0,00", takes focus back and an error dialog shows the exception
	 * message.
	 */
	private void jtfValorFocusLost(FocusEvent evt) {
		try {
			BigDecimal vlrInicial = FormatterUtil.currency(jtfValor.getText());
			jtfValor.setText(FormatterUtil.currency(vlrInicial));
		} catch (Exception ex) {
			jtfValor.setText("0,00");
			jtfValor.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Enter or F12 opens the register straight from the current text, without waiting for the
	 * focus-lost reformat; Escape cancels through fechar.
	 */
	private void jtfValorKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_F12 || evt.getKeyCode() == KeyEvent.VK_ENTER)
			abrirCaixa();
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			fechar();
	}

	/**
	 * Consuming the key-typed event drops the character, so only digits and the comma reach the
	 * field; a '.' or a letter is discarded.
	 */
	private void jtfValorKeyTyped(KeyEvent evt) {
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + ""))
			evt.consume();
	}

	/**
	 * Clearing the static instance lets the next get call build a new dialog; then the stored
	 * button is clicked so the action that needed an open register continues.
	 */
	private void formWindowClosed(WindowEvent evt) {
		frmCaixaAbertura = null;
		if (FrmCaixaAbertura.botaoDeAcao != null)
			FrmCaixaAbertura.botaoDeAcao.doClick();
	}
	
	private void buttonFecharToolbar1ActionPerformed(ActionEvent evt) {
		fechar();
	}

	private void buttonAbrirCaixa1ActionPerformed(ActionEvent evt) {
		abrirCaixa();
	}
	
	/**
	 * Opens the register with the typed balance and disposes without clearing botaoDeAcao, so
	 * windowClosed clicks the pending button.
	 */
	private void abrirCaixa() {
		BigDecimal vlrInicial = FormatterUtil.currency(jtfValor.getText());
		caixaController.abrirCaixaHistorico(vlrInicial);
		dispose();
	}
	

}
