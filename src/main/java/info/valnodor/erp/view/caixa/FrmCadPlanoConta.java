/*
 * Internal frame for creating or editing one PlanoConta, with a description and a Receita/Despesa
 * type. Passing an entity to the constructor fills the fields through setPlanoConta. The read-only
 * code field then decides how salvar persists: a blank code calls the controller's save, and a
 * filled code is parsed as the id and passed to update. After a successful save the FrmPlanoConta
 * listing is reloaded and the frame disposes. Enter, F12 and Escape are handled both by a
 * key-release listener on every component and by key-press listeners on the description and type
 * fields.
 */
package info.valnodor.erp.view.caixa;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.CaixaUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmCadPlanoConta extends JInternalFrame {

	private static final Logger log = LoggerFactory.getLogger(FrmCadPlanoConta.class);

	/**
	 * Each frame gets its own controller; salvar is the only code that uses it.
	 */
	private PlanoContaController planoContaController = new PlanoContaController();

	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabelCodigo;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private ButtonFechar jbCancelar;
	private ButtonSalvar jbSalvar;
	private JComboBox jcbTipo;
	private JTextField jtfCodigo;
	private JTextField jtfDescricao;

	/**
	 * Opens the form in create mode: the code field stays blank, so salvar takes the save branch.
	 */
	public FrmCadPlanoConta() {
		this(null);
	}

	public FrmCadPlanoConta(PlanoConta planoConta) {
		// initComponents must run before findComponents walks the content pane, otherwise there
		// would be no components to attach Eventos to.
		initComponents();
		ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
				.forEach(c -> c.addKeyListener(new Eventos()));
		// A null entity means a new record; setPlanoConta is skipped because it dereferences the
		// entity and its id.
		if (planoConta != null)
			setPlanoConta(planoConta);
	}

	/**
	 * Attached to every JComponent in the content pane, so the shortcuts work whichever field has
	 * focus; it reacts on key release.
	 */
	class Eventos extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			// F12 ou Enter
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12)
				jbSalvar.doClick();

			// Escape closes the frame without saving.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				dispose();
		}
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		this.jPanel1 = new JPanel();
		this.jLabel3 = new JLabel();
		this.jtfDescricao = new JTextField();
		this.jLabel4 = new JLabel();
		this.jcbTipo = new JComboBox();
		this.jtfCodigo = new JTextField();
		this.jLabelCodigo = new JLabel();
		this.jPanel2 = new JPanel();
		this.jbSalvar = new ButtonSalvar();
		this.jbCancelar = new ButtonFechar();

		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		setTitle("Cadastro de Plano de Conta");
		setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
		setMinimumSize(new Dimension(384, 232));
		setNormalBounds(new Rectangle(0, 0, 0, 0));
		setPreferredSize(new Dimension(384, 232));

		this.jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		this.jLabel3.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
		this.jLabel3.setText("Descrição:");

		this.jtfDescricao.setPreferredSize(new Dimension(60, 30));
		this.jtfDescricao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jtfDescricaoKeyPressed(evt);
			}
		});

		this.jLabel4.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
		this.jLabel4.setText("Tipo:");

		// The item order is the type mapping: index 0 becomes Tipo.R and index 1 becomes Tipo.D in
		// salvar, and setPlanoConta uses the same order, so reordering these strings swaps the
		// types.
		this.jcbTipo.setModel(new DefaultComboBoxModel(new String[] { "Receita", "Despesa" }));
		this.jcbTipo.setPreferredSize(new Dimension(85, 30));
		this.jcbTipo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				jcbTipoKeyPressed(evt);
			}
		});

		this.jtfCodigo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
		// The code field is disabled, so the user cannot type an id; only setPlanoConta fills it,
		// and its content switches salvar between insert and update.
		this.jtfCodigo.setEnabled(false);
		this.jtfCodigo.setPreferredSize(new Dimension(80, 30));

		this.jLabelCodigo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
		this.jLabelCodigo.setText("Código:");

		GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
								.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
										.addGroup(jPanel1Layout.createSequentialGroup()
												.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
														.addComponent(this.jLabelCodigo)
														.addComponent(this.jtfCodigo, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(ComponentPlacement.RELATED, 207, Short.MAX_VALUE)
												.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
														.addComponent(this.jcbTipo, GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(this.jLabel4)))
										.addGroup(jPanel1Layout.createSequentialGroup().addComponent(this.jLabel3)
												.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addComponent(this.jtfDescricao, GroupLayout.DEFAULT_SIZE,
												GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING).addGroup(jPanel1Layout
				.createSequentialGroup().addContainerGap()
				.addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
						.addGroup(jPanel1Layout.createSequentialGroup().addComponent(this.jLabelCodigo)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(this.jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addGroup(jPanel1Layout.createSequentialGroup().addComponent(this.jLabel4)
								.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(this.jcbTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)))
				.addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.jLabel3)
				.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(this.jtfDescricao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		getContentPane().add(this.jPanel1, BorderLayout.CENTER);

		this.jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		this.jPanel2.setPreferredSize(new Dimension(385, 50));

		this.jbSalvar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jbSalvarActionPerformed(evt);
			}
		});

		this.jbCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				jbCancelarActionPerformed(evt);
			}
		});

		GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
		this.jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
										.addGap(0, 87, Short.MAX_VALUE).addComponent(this.jbSalvar,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jbCancelar,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(this.jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(this.jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addGap(0, 3, Short.MAX_VALUE)));

		getContentPane().add(this.jPanel2, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Does nothing when validation fails, leaving the frame open for correction; otherwise it
	 * builds a new PlanoConta from the fields instead of modifying the one passed in.
	 */
	private void salvar() {
		if (validarCampos()) {
			PlanoConta planoConta = new PlanoConta();
			// Example: choosing "Despesa" gives selected index 1, so the type is Tipo.D; any index
			// other than 0 maps to D.
			planoConta.setTipo(jcbTipo.getSelectedIndex() == 0 ? CaixaUtil.Tipo.R : CaixaUtil.Tipo.D);
			planoConta.setDescricao(jtfDescricao.getText());
			// isBlank treats empty or whitespace-only text as blank, and this is the create path.
			if (StringUtils.isBlank(jtfCodigo.getText()))
				planoContaController.save(planoConta);
			else {
				// The text came from getId().toString() in setPlanoConta, so it parses back to the
				// same Long, for example "17" becomes 17L.
				planoConta.setId(Long.parseLong(jtfCodigo.getText()));
				planoContaController.update(planoConta);
			}
			// Refreshes the listing through its singleton before this frame closes, so the new or
			// edited row shows up.
			FrmPlanoConta.getInstancia().carregarTabelaPlanoConta(true);
			dispose();
		}
	}

	/**
	 * Handled on key press, while Eventos handles the same keys on release.
	 */
	private void jtfDescricaoKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			salvar();
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			dispose();
	}

	private void jcbTipoKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			salvar();
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			dispose();
	}

	private void jbSalvarActionPerformed(ActionEvent evt) {
		salvar();
	}

	private void jbCancelarActionPerformed(ActionEvent evt) {
		dispose();
	}

	/**
	 * Expects an entity with a non-null id. Any type other than Tipo.R selects index 1 (Despesa).
	 */
	public void setPlanoConta(PlanoConta planoConta) {
		this.jtfCodigo.setText(planoConta.getId().toString());
		this.jtfDescricao.setText(planoConta.getDescricao());
		this.jcbTipo.setSelectedIndex(planoConta.getTipo() == CaixaUtil.Tipo.R ? 0 : 1);
	}

	/**
	 * Only the exact empty string is rejected. A description made of spaces is not equal to "" and
	 * passes.
	 */
	private boolean validarCampos() {
		if (jtfDescricao.getText().equals("")) {
			JOptionPane.showMessageDialog(this, "Informe a descrição!");
			return false;
		}
		return true;
	}

}
