/*
 * Builds an internal window that edits per-screen access flags for one user of the current company
 * and stores them through PermissaoController. A fixed table model lists group rows and screen
 * rows, each with a hidden screen code and four flags: visible, insert, update and delete.
 * modeloPermissoes copies the selected user's stored records into those flags, and the save button
 * turns every row back into a Permissao and hands the list to a SwingWorker. Both load and save
 * read the user combo's selected item, so listaUsuarios must fill it first. The flag cells are
 * drawn and edited with icon-based check boxes, and the static instancia keeps a single window,
 * cleared when the frame closes.
 */
package info.valnodor.erp.view.preferencia;

import info.valnodor.erp.controller.PermissaoController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public final class FrmPermissoes extends JInternalFrame {

	private static final Logger log = LoggerFactory.getLogger("FrmPermissoes");
	
	/**
	 * Holds the shared window handed out by getInstancia. formInternalFrameClosed sets it back to
	 * null, so a closed window is never returned again.
	 */
	private static FrmPermissoes instancia;
	/**
	 * Each frame has its own controllers. This one supplies the users of the current company for
	 * the combo.
	 */
	private final UsuarioController usuarioController = new UsuarioController();
	/**
	 * Loads a user's stored permissions in modeloPermissoes and writes the whole table in one
	 * saveAll call when saving.
	 */
	private final PermissaoController permissaoController = new PermissaoController();

	public FrmPermissoes() {
		// initComponents must run first, because the steps after it use the fields it assigns.
		initComponents();
		// Each component the helper returns gets the same shortcuts: F12 clicks Salvar, which runs
		// the full save path, and Escape disposes the frame. They act on key release, so holding a
		// key does not repeat them.
		ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(
				c ->  c.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_F12)
							jbSalvar.doClick();
						if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
							dispose();
					}
				}));
		// A wheel or arrow step scrolls 20 pixels. Rows are 22 pixels high, so one step moves
		// about one row.
		jScrollPane1.getVerticalScrollBar().setUnitIncrement(20);	
		// The combo is filled before the flags are loaded, because modeloPermissoes reads the
		// selected user.
		listaUsuarios();
		modeloPermissoes();
	}

	public static FrmPermissoes getInstancia() {
		// Creates the window lazily on first use. After the window closes the field is null again,
		// so the next call builds a fresh window with a new user list and freshly loaded flags.
		if (instancia == null)
			instancia = new FrmPermissoes();
		return instancia;
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		jPanel1 = new JPanel();
		jPanel2 = new JPanel();
		jLabel1 = new JLabel();
		jcbUsuarios = new JComboBox<>();
		jbBuscar = new JButton();
		jbBuscar2 = new JButton();
		jbBuscar3 = new JButton();
		jtfBuscarPermissao = new JTextField();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();
		jTable = new JTable();
		jPanel3 = new JPanel();
		jbSalvar = new JButton();
		jbFechar = new JButton();

		setClosable(true);
		setIconifiable(true);
		setResizable(true);
		setTitle("Permissões de usuários");
		setToolTipText("");
		// The icon path is resolved on the classpath.
		setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
		setMinimumSize(new Dimension(732, 539));
		setNormalBounds(new Rectangle(0, 0, 0, 0));
		setPreferredSize(new Dimension(732, 539));
		// Only the closing and closed events are forwarded. The closed handler is the one that
		// resets the singleton.
		addInternalFrameListener(new InternalFrameListener() {
			public void internalFrameActivated(InternalFrameEvent evt) {
			}

			public void internalFrameClosed(InternalFrameEvent evt) {
				formInternalFrameClosed(evt);
			}

			public void internalFrameClosing(InternalFrameEvent evt) {
				formInternalFrameClosing(evt);
			}

			public void internalFrameDeactivated(InternalFrameEvent evt) {
			}

			public void internalFrameDeiconified(InternalFrameEvent evt) {
			}

			public void internalFrameIconified(InternalFrameEvent evt) {
			}

			public void internalFrameOpened(InternalFrameEvent evt) {
			}
		});

		jPanel1.setLayout(new BorderLayout());

		jPanel2.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		jPanel2.setPreferredSize(new Dimension(572, 145));

		jLabel1.setText("Usuário:");

		jcbUsuarios.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jcbUsuarios.setPreferredSize(new Dimension(49, 30));

		jbBuscar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_restart_15px_2.png")));
		jbBuscar.setText("Buscar");
		jbBuscar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbBuscar.setFocusPainted(false);
		jbBuscar.setPreferredSize(new Dimension(84, 30));
		// The Buscar button reloads the flags from storage for the user now in the combo. The
		// combo has no listener of its own, so picking another user changes nothing in the table
		// until Buscar is pressed.
		jbBuscar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbBuscarActionPerformed(evt);
			}
		});

		jbBuscar2.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png")));
		jbBuscar2.setText("Remover seleção");
		jbBuscar2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbBuscar2.setFocusPainted(false);
		jbBuscar2.setPreferredSize(new Dimension(138, 30));
		// Remover seleção clears all four flags on every row.
		jbBuscar2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbBuscar2ActionPerformed(evt);
			}
		});

		jbBuscar3.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_ok_15px_1.png")));
		jbBuscar3.setText("Selecionar todos");
		jbBuscar3.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbBuscar3.setFocusPainted(false);
		jbBuscar3.setPreferredSize(new Dimension(136, 30));
		jbBuscar3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbBuscar3ActionPerformed(evt);
			}
		});

		jtfBuscarPermissao.setPreferredSize(new Dimension(64, 30));
		// Searching runs on key release, so the field already holds the typed character when
		// filtrarPermissao reads it.
		jtfBuscarPermissao.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				jtfBuscarPermissaoKeyPressed(evt);
			}
		});

		jLabel3.setText("Buscar por permissão:");

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// Horizontally, the search field spans the full width. The combo and Buscar sit at the
		// left, and the flexible gap of at least 89 pixels pushes the two selection buttons to the
		// right edge.
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jtfBuscarPermissao, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
						.addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout
								.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel3))
								.addGap(0, 0, Short.MAX_VALUE))
						.addGroup(jPanel2Layout.createSequentialGroup()
								.addComponent(jcbUsuarios, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED, 89, Short.MAX_VALUE)
								.addComponent(jbBuscar3,GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(jbBuscar2, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE)))
								.addGap(9, 9, 9)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup().addComponent(jLabel1)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jcbUsuarios, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(jbBuscar2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(jbBuscar3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addGap(18, 18, 18).addComponent(jLabel3).addPreferredGap(ComponentPlacement.RELATED)
						.addComponent(jtfBuscarPermissao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(-1, Short.MAX_VALUE)));

		jPanel1.add(jPanel2, BorderLayout.NORTH);

		jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		jTable.setFont(new Font("Segoe UI", 0, 14));
		// Each row holds the group label (#), the screen label (Tela), the screen code (Codigo)
		// that is saved as the record's tela, and four flags. The flag values written here are
		// replaced by modeloPermissoes before the table is shown, and the row order is the one the
		// boolean renderer's row indices depend on.
		jTable.setModel(new DefaultTableModel(
				new Object[][] {
					{"Cadastros", "", "Cadastros", true, null, null, null},
					{null, "Clientes", "Cadastros-Clientes", null, null, null, null},
					{null, "Funcionários", "Cadastros-Funcionarios", null, null, null, null},
					{null, "Vendedores", "Cadastros-Vendedores", null, null, null, null},
					{null, "Fornecedores", "Cadastros-Fornecedores", null, null, null, null},
					{null, "Transportadora", "Cadastros-Transportadoras", null, null, null, null},
					{null, "Bancos", "Cadastros-Bancos", null, null, null, null},
					{null, "Produtos", "Cadastros-Produtos", null, null, null, null},
					{null, "Produtos com Equivalência", "Cadastros-Equivalencia", null, null, null, null},
					{null, "Ajuste de Estoque", "Cadastros-AjusteEstoque", null, null, null, null},
					{null, "Reajuste de Valores", "Cadastros-ReajusteDeValores", false, null, null, null},
					{null, "Categorias", "Cadastros-Categorias", null, null, null, null},
					{null, "Equipamentos", "Cadastros-Equipamentos", null, null, null, null},
					{null, "Tributação", "Cadastros-Tributacao", null, null, null, null},
					{null, "UN Medida", "Cadastros-UnMed", null, null, null, null},
					{null, "Formas de Pagamento", "Cadastros-FormasPag", null, null, null, null},
					{null, "Cidades", "Cadastros-Cidades", null, null, null, null},
					{null, "Veículos", "Cadastros-Veiculos", null, null, null, null},
					{"Financeiro", null, "Financeiro", true, null, null, null},
					{null, "Contas a Receber - FIN01", "Financeiro-ContasReceber", null, null, null, null},
					{null, "Contas a Pagar - FIN02", "Financeiro-ContasPagar", null, null, null, null},
					{null, "Importação/Exportação Bancos", "Financeiro-Importacao-Exportacao-Bancos", null, null, null, null},
					{"Caixa", null, "Caixa", true, null, null, null},
					{null, "Meu Caixa - CX01", "Caixa-Lancamentos", null, null, null, null},
					{null, "Histórico de Caixa - CX02", "Caixa-Historico", null, null, null, null},
					{null, "Plano de Conta - CX03", "Caixa-PlanoConta", null, null, null, null},
					{null, "Centro de Custo - CX04", "Caixa-CentroCusto", null, null, null, null},
					{"Compras", null, "Compras", true, null, null, null},
					{null, "Emissão - COM01", "Compras-Emissao", null, null, null, null},
					{null, "Importar NF-e via XML - COM02", "Compras-GerarNFe", null, null, null, null},
					{null, "Consulta - COM03", "Compras-Consulta", null, null, null, null},
					{null, "Devoluções - COM04", "Compras-Devolucao", null, null, null, null},
					{null, "NFe's Emitidas Contra o CNPJ - COM05", "Compras-NFeEmitidasContraEmpresa", null, null, null, null},
					{"Vendas", null, "Vendas", true, null, null, null},
					{null, "Pedido de Venda ", "Vendas-PedidoDeVenda", null, null, null, null},
					{null, "Ordem de Serviço", "Vendas-OrdemDeServico", null, null, null, null},
					{null, "Nota Fiscal de Consumidor Eletrônica", "Vendas-NFCE", null, null, null, null},
					{null, "Nota Fiscal Eletrônica", "Vendas-NFE", null, null, null, null},
					{null, "Conhecimento de Transporte Eletrônico", "Vendas-CTE", null, null, null, null},
					{"Relatórios", null, "Relatorios", null, null, null, null},
					{null, "Caixa", "Relatorios-Caixa", null, null, null, null},
					{null, "Financeiro", "Relatorios-Financeiro", null, null, null, null},
					{null, "Vendas", "Relatorios-Vendas", null, null, null, null},
					{null, "Compras", "Relatorios-Compras", null, null, null, null},
					{null, "Produtos", "Relatorios-Produtos", null, null, null, null},
					{null, "Pessoas", "Relatorios-Pessoas", null, null, null, null},
					{null, "Gerencial", "Relatorios-Gerencial", null, null, null, null},
					{null, "Dashboard", "Relatorios-Dashboard", null, null, null, null},
					{"Preferências", null, "Parametros", null, null, null, null},
					{null, "Empresas - CFG01", "Parametros-Empresas", null, null, null, null},
					{null, "Usuários - CFG02", "Parametros-Usuarios", null, null, null, null},
					{null, "Editor SQL - CFG03", "Parametros-EditorSQL", null, null, null, null},
					{null, "Opções do Sistema - CFG04", "Parametros-Opcoes", null, null, null, null},
					{null, "Permissões de Usuários - CFG05", "Parametros-Permissoes", null, null, null, null},
					{null, "Exportar Produtos Para Balança - CFG11", "Parametros-ExportadorBalanca", null, null, null, null},
					{null, "Exportador NF-e/NFC-e - CFG06", "Parametros-Exportador", null, null, null, null},
					{null, "Exportar Sped Fiscal - CFG12", "Parametros-ExportadorSped", null, null, null, null},
					{null, "Etiquetas", "Parametros-Etiquetas", null, null, null, null},
					{null, "Ferramentas", "Parametros-Ferramentas", null, null, null, null},
					{null, "Backup - CFG12", "Parametros-Backup", null, null, null, null},
					{null, "Atualizar Sistema", "Parametros-AtualizarSistema", null, null, null, null},
					{null, "Ativar Sistema", "Parametros-AtivarSistema", null, false, null, null},
					{null, "Balança Checkout", "Parametros-Balanca-Checkout", null, null, null, null},
					{null, "TEF Admin.", "Parametros-TEF-Admin", null, null, null, null},
					{"MDF-e", "", "MDFE", null, null, null, null},
					{"", "MDF-e Config.", "MDFE-CONFIG", null, null, null, null},
					{null, "MDF-e Doc.", "MDFE-DOC", null, null, null, null}
				},
				new String[] {"#", "Tela", "Codigo", "Visivel", "Incluir", "Alterar", "Excluir"}) {
			// Declaring the flag columns as Boolean would give JTable its default check box
			// renderer and editor. modeloPermissoes replaces both with the custom ones.
			Class[] types = new Class[] {Object.class, Object.class, Object.class, Boolean.class, Boolean.class, Boolean.class, Boolean.class};
			// Only the four flag columns are editable. The labels and the code can't be changed
			// from the table.
			boolean[] canEdit = new boolean[] {false, false, false, true, true, true, true};
			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		// The table takes no keyboard focus, so clicks toggle the flag boxes without moving a
		// focus border across the cells.
		jTable.setFocusable(false);
		jTable.setRowHeight(22);
		// These selection colours match the ones CustomBooleanCellRenderer paints on selected
		// rows, so a selected row shows one colour across every column.
		jTable.setSelectionBackground(new Color(52, 142, 213));
		jTable.setSelectionForeground(new Color(248, 248, 248));
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The mouse moves only change the cursor, and mouse releases commit the edit.
		jTable.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				jTableMouseMoved(evt);
			}
		});
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				jTableMouseEntered(evt);
			}
			
			public void mousePressed(MouseEvent evt) {
				jTableMousePressed(evt);
			}
			
			public void mouseReleased(MouseEvent evt) {
				jTableMouseReleased(evt);
			}
		});
		jScrollPane1.setViewportView(jTable);
		
		// Column 0 is fixed at 85 pixels. Column 2, the code, gets min, preferred and max width 0,
		// so it is present in the model but invisible. The flag columns are fixed at 40 or 45
		// pixels, so Tela takes all the remaining width.
		if (jTable.getColumnModel().getColumnCount() > 0) {
			jTable.getColumnModel().getColumn(0).setMinWidth(85);
			jTable.getColumnModel().getColumn(0).setPreferredWidth(85);
			jTable.getColumnModel().getColumn(0).setMaxWidth(85);
			jTable.getColumnModel().getColumn(2).setMinWidth(0);
			jTable.getColumnModel().getColumn(2).setPreferredWidth(0);
			jTable.getColumnModel().getColumn(2).setMaxWidth(0);
			jTable.getColumnModel().getColumn(3).setMinWidth(40);
			jTable.getColumnModel().getColumn(3).setPreferredWidth(40);
			jTable.getColumnModel().getColumn(3).setMaxWidth(40);
			jTable.getColumnModel().getColumn(4).setMinWidth(45);
			jTable.getColumnModel().getColumn(4).setPreferredWidth(45);
			jTable.getColumnModel().getColumn(4).setMaxWidth(45);
			jTable.getColumnModel().getColumn(5).setMinWidth(45);
			jTable.getColumnModel().getColumn(5).setPreferredWidth(45);
			jTable.getColumnModel().getColumn(5).setMaxWidth(45);
			jTable.getColumnModel().getColumn(6).setMinWidth(45);
			jTable.getColumnModel().getColumn(6).setPreferredWidth(45);
			jTable.getColumnModel().getColumn(6).setMaxWidth(45);
		}

		jPanel1.add(jScrollPane1, BorderLayout.CENTER);

		jPanel3.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
		jPanel3.setPreferredSize(new Dimension(572, 50));

		jbSalvar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_save_20px.png")));
		jbSalvar.setText("Salvar (F12)");
		jbSalvar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbSalvar.setFocusPainted(false);
		jbSalvar.setPreferredSize(new Dimension(114, 30));
		jbSalvar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbSalvarActionPerformed(evt);
			}
		});

		jbFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png")));
		jbFechar.setText("Fechar (Esc)");
		jbFechar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		jbFechar.setFocusPainted(false);
		jbFechar.setPreferredSize(new Dimension(117, 30));
		jbFechar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jbFecharActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		// A flexible leading gap of at least 373 pixels keeps Salvar and Fechar pinned to the
		// right edge when the frame is resized.
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap(373, Short.MAX_VALUE)
						.addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap()
						.addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
								.addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
						.addContainerGap(-1, Short.MAX_VALUE)));

		jPanel1.add(jPanel3, BorderLayout.SOUTH);

		getContentPane().add(jPanel1, BorderLayout.CENTER);

		pack();
	}

	private void jTableMouseEntered(MouseEvent evt) {}
	
	private void jTableMouseMoved(MouseEvent evt) {
		// Obtenha a coluna atual que o mouse está passando
		JTable table = (JTable)evt.getSource();
		// columnAtPoint gives -1 when the pointer is beyond the last column, and -1 matches no
		// flag column, so the cursor goes back to the default.
		int col = table.columnAtPoint(new Point(evt.getX(), evt.getY()));
		// Verifique se é a coluna
		if(col == getColumn("Visivel") || col == getColumn("Incluir") || col == getColumn("Alterar") || col == getColumn("Excluir")) {
			// Muda o cursor para cursor diferente do padrão
			table.setCursor(new Cursor(Cursor.HAND_CURSOR));
		}else {
			// Muda o cursor para o padrão
			table.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		
		
	}

	private void jTableMousePressed(MouseEvent evt) {}
	
	/**
	 * When the mouse is released, any open flag editor is committed at once. This writes the box's
	 * new state into the model right away, instead of waiting for another cell to be clicked, so a
	 * save straight after a click reads the updated value.
	 */
	private void jTableMouseReleased(MouseEvent evt) {
		// Verifique se há uma célula em edição
		if (jTable.isEditing()) {
		    // Termine a edição
		    jTable.getCellEditor().stopCellEditing();
		}
		
	}

	private void jtfBuscarPermissaoKeyPressed(KeyEvent evt) { filtrarPermissao(); }
	private void jbBuscarActionPerformed(ActionEvent evt) { modeloPermissoes(); }
	
	private void jbBuscar3ActionPerformed(ActionEvent evt) {
		// The loop covers every row, group headers included, and writes through JTable.setValueAt.
		// The custom editor is not involved.
		for (int row = 0; row < jTable.getRowCount(); row++) {				
			jTable.setValueAt(true, row, getColumn("Visivel"));
			jTable.setValueAt(true, row, getColumn("Incluir"));
			jTable.setValueAt(true, row, getColumn("Alterar"));
			jTable.setValueAt(true, row, getColumn("Excluir"));
		}
	}
	
	private void jbBuscar2ActionPerformed(ActionEvent evt) {
		for (int row = 0; row < jTable.getRowCount(); row++) {				
			jTable.setValueAt(false, row, getColumn("Visivel"));
			jTable.setValueAt(false, row, getColumn("Incluir"));
			jTable.setValueAt(false, row, getColumn("Alterar"));
			jTable.setValueAt(false, row, getColumn("Excluir"));
		}
	}

	/**
	 * The save path disables Salvar so it can't run twice, shows the progress window, builds one
	 * Permissao per table row and stores them in a background worker.
	 */
	private void jbSalvarActionPerformed(ActionEvent evt) {
		
		// The button, the progress window and the table are used here, on the event thread; the
		// worker only stores the list, and done() closes up on the event thread again.
		jbSalvar.setEnabled(false);
		FrmStatusProgress progress = FrmStatusProgress.get();
		progress.setMensagem("Gravando permissões, aguarde...");
		progress.setVisible(true);
		
		List<Permissao> permissoes = new ArrayList<>();
		for (int row = 0; row < jTable.getRowCount(); row++) {						
			// The hidden Codigo column supplies the key that modeloPermissoes later matches
			// against each record's tela.
			String codigo = String.valueOf(jTable.getValueAt(row, getColumn("Codigo")));
			// A null flag cell reads as the text null and so counts as false.
			// Boolean.valueOf yields true only for the text "true", ignoring case.
			boolean visivel = Boolean.valueOf(String.valueOf(jTable.getValueAt(row, getColumn("Visivel"))));
			boolean incluir = Boolean.valueOf(String.valueOf(jTable.getValueAt(row, getColumn("Incluir"))));
			boolean alterar = Boolean.valueOf(String.valueOf(jTable.getValueAt(row, getColumn("Alterar"))));
			boolean excluir = Boolean.valueOf(String.valueOf(jTable.getValueAt(row, getColumn("Excluir"))));
			// The selected user is read on every row, but the combo does not change during the
			// loop, so all records carry the same user id.
			Usuario usuario = (Usuario)jcbUsuarios.getSelectedItem();
			
			// Cria objeto permissão
			Permissao p = new Permissao();
			p.setUsuario(usuario.getId());
			p.setTela(codigo);
			p.setAcesso(visivel);
			p.setIncluir(incluir);
			p.setAlterar(alterar);
			p.setExcluir(excluir);
			// Header rows are saved as records too, with their own codes such as Cadastros or
			// Financeiro.
			permissoes.add(p);
		}
		
		// The list is complete before the worker starts. doInBackground only reads it and never
		// touches Swing components.
		SwingWorker<Void,Void> worker = new SwingWorker<Void,Void>() {
			
			
			@Override
			protected Void doInBackground() {
				
				// This call runs off the event thread, so the UI stays responsive while the
				// records are written.
				permissaoController.saveAll(permissoes);
				return null;
			}
			
			@Override
			protected void done() {
				try {
					get();
					progress.dispose();
					jbSalvar.setEnabled(true);
					// On success the frame is disposed. JInternalFrame.dispose fires the closed
					// event, so formInternalFrameClosed also clears the singleton.
					dispose();
				} catch (Exception ex) {
					// On failure, the progress window is closed and Salvar is enabled again, but
					// the frame stays open with the user's edits so the save can be retried.
					progress.dispose();
					jbSalvar.setEnabled(true);
					DialogException.open("Problemas ao salvar permissões", ex).get();
				}
			}
		};
		
		worker.execute();
		
	}
	
	private void formInternalFrameClosing(InternalFrameEvent evt) {}
	
	private void jbFecharActionPerformed(ActionEvent evt) { dispose(); }
	/**
	 * Clearing the field makes the next getInstancia build a new window instead of returning this
	 * disposed one.
	 */
	private void formInternalFrameClosed(InternalFrameEvent evt) { instancia = null; }

	/**
	 * Copies the selected user's stored flags into the table, taking the first record whose tela
	 * equals the row's Codigo. Rows with no record have all four flags set to false. Renderers
	 * and the shared editor are installed again on every call.
	 */
	private void modeloPermissoes() {
		
		// The model itself is updated here, not the view, so this works on the model rows.
		DefaultTableModel table = (DefaultTableModel) jTable.getModel();
		Usuario usuario = (Usuario)jcbUsuarios.getSelectedItem();
		// This needs a selected user. listaUsuarios provides one, because adding the first item to
		// an empty combo model selects it.
		List<Permissao> permissoes = permissaoController.getAll(usuario.getId());
				
		for(int row = 0; row < jTable.getRowCount(); row++) {
			String tela = String.valueOf(jTable.getValueAt(row, getColumn("Codigo")));
			// A linear search per row. For example, the row coded Cadastros-Clientes takes the
			// first record whose tela is Cadastros-Clientes, and any later record with the same
			// tela is ignored.
			Optional<Permissao> optPermissao = permissoes.stream().filter(p -> p.getTela().equals(tela)).findFirst();
			
			if (optPermissao.isPresent()) {
				Permissao permissao = optPermissao.get();			
				table.setValueAt(permissao.isAcesso(), row, getColumn("Visivel"));
				table.setValueAt(permissao.isIncluir(), row, getColumn("Incluir"));
				table.setValueAt(permissao.isAlterar(), row, getColumn("Alterar"));
				table.setValueAt(permissao.isExcluir(), row, getColumn("Excluir"));
			} else {
				table.setValueAt(false, row, getColumn("Visivel"));
				table.setValueAt(false, row, getColumn("Incluir"));
				table.setValueAt(false, row, getColumn("Alterar"));
				table.setValueAt(false, row, getColumn("Excluir"));
			}
		}
		
		// Each call builds new renderer and editor instances. One editor instance serves all four
		// flag columns, which works because JTable edits only one cell at a time.
		PermissoesCellRenderer cellRenderer = new PermissoesCellRenderer();
		CustomBooleanCellRenderer cellRendererBoolean = new CustomBooleanCellRenderer();
		CustomBooleanCellEditor cellEditorBoolean = new CustomBooleanCellEditor();
		jTable.getColumnModel().getColumn(getColumn("#")).setCellRenderer(cellRenderer);
		jTable.getColumnModel().getColumn(getColumn("Tela")).setCellRenderer(cellRenderer);
		jTable.getColumnModel().getColumn(getColumn("Visivel")).setCellRenderer(cellRendererBoolean);
		jTable.getColumnModel().getColumn(getColumn("Visivel")).setCellEditor(cellEditorBoolean);
		jTable.getColumnModel().getColumn(getColumn("Incluir")).setCellRenderer(cellRendererBoolean);
		jTable.getColumnModel().getColumn(getColumn("Incluir")).setCellEditor(cellEditorBoolean);
		jTable.getColumnModel().getColumn(getColumn("Alterar")).setCellRenderer(cellRendererBoolean);
		jTable.getColumnModel().getColumn(getColumn("Alterar")).setCellEditor(cellEditorBoolean);
		jTable.getColumnModel().getColumn(getColumn("Excluir")).setCellRenderer(cellRendererBoolean);
		jTable.getColumnModel().getColumn(getColumn("Excluir")).setCellEditor(cellEditorBoolean);
		
	}

	private void filtrarPermissao() {
		// rowIndex starts at 0 and is changed only by a match. So when nothing matches, the test
		// below still passes and row 0 is scrolled to and selected.
		int rowIndex = 0;
        int columnGrupo = 0;
        int columnTela = 1;
        boolean includeSpacing = true;
        
        for (int row = 0; row < jTable.getRowCount(); row++) {
            // The # and Tela texts are lowercased and passed through ErpUtil.normalizer, and a
            // null cell becomes an empty string, so header rows with no Tela text still compare
            // safely.
            String grupo = StringUtils.trimToEmpty(ErpUtil.normalizer(Objects.toString(jTable.getValueAt(row, columnGrupo), "").toLowerCase()));
            String tela = StringUtils.trimToEmpty(ErpUtil.normalizer(Objects.toString(jTable.getValueAt(row, columnTela), "").toLowerCase()));
            // The search text gets the same lowercase and normalizer treatment, so both sides
            // compare in one form. Empty text is contained in any string, so it matches row 0.
            String buscar = ErpUtil.normalizer(jtfBuscarPermissao.getText().trim().toLowerCase());
            // The first row whose group or screen text contains the search wins. For example,
            // typing caixa passes rows 0 to 21 and stops at row 22, whose group label is Caixa.
            if ((grupo != null && (grupo.startsWith(buscar) || grupo.contains(buscar))) || (tela != null && (tela.startsWith(buscar) || tela.contains(buscar)))) {
                rowIndex = row;
                break;
            }
        }
        
        // Use rowIndex to scroll to the appropriate row
        if (rowIndex >= 0) {
            // getCellRect with spacing included gives the Tela cell's bounds, and
            // scrollRectToVisible moves the scroll pane so that row is shown.
            Rectangle cellRect = jTable.getCellRect(rowIndex, columnTela, includeSpacing);
            jTable.scrollRectToVisible(cellRect);
            jTable.setRowSelectionInterval(rowIndex, rowIndex); // Highlight the row
        }
	}
	
	/**
	 * Draws the # and Tela columns with alternating row stripes in light or dark colours.
	 */
	public class PermissoesCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			Color foreground = null;
			Color background = null;
			
			// Columns 1 and 2 are left-aligned and every other column is centred. Only columns 0
			// and 1 use this renderer, so in practice # is centred and Tela is left-aligned.
			switch (column) {
			case 1:
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			case 2:
				setHorizontalAlignment(SwingConstants.LEFT);
				break;
			default:
				setHorizontalAlignment(SwingConstants.CENTER);
				break;
			}

			// Dark mode is detected from the look-and-feel name containing dark. The boolean
			// renderer asks ErpUtil.isModoEscuro instead.
			String lookAndFeel = UIManager.getLookAndFeel().getName().toLowerCase();
						
			if (lookAndFeel.contains("dark")) {
				if ((row % 2) == 0) {
					foreground = new Color(247, 247, 247);
					background = new Color(40, 44, 52);
				} else {
					foreground = new Color(247, 247, 247);
					background = new Color(33, 37, 43);
				}
			} else {
				if ((row % 2) == 0) {
					foreground = new Color(56, 56, 56);
					background = new Color(247, 247, 247);
				} else {
					foreground = new Color(56, 56, 56);
					background = new Color(237, 237, 237);
				}
			}
			
			// DefaultTableCellRenderer stores these colours as its unselected colours. The super
			// call then applies them to unselected rows and uses the table's selection colours on
			// the selected row.
			setForeground(foreground);
			setBackground(background);
			
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
    }

	/**
	 * One check box draws every flag cell and is returned as is, so each call must set the
	 * selected state, enabled state and colours again, or one cell's state would show in the next.
	 */
	public class CustomBooleanCellRenderer extends CustomCheckBox implements TableCellRenderer {
		public CustomBooleanCellRenderer() {
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// A null cell is drawn unchecked. A value of any other type leaves the component
			// exactly as the previous cell left it.
			if (value == null || value instanceof Boolean) {
				Color foreground = null;
				Color background = null;
				
				boolean selected = Boolean.TRUE.equals(value);
				setSelected(selected);
				
				setHorizontalAlignment(SwingConstants.CENTER);
				
				// Rows 0, 18, 22, 27 and 33 are the Cadastros, Financeiro, Caixa, Compras and
				// Vendas headers. Rows 39 to 48 cover Relatórios, its reports and the Preferências
				// header. Rows 51 to 64 run from Editor SQL to the MDF-e header. On those rows the
				// Incluir, Alterar and Excluir boxes are painted disabled. The indices follow the
				// row order of the model built in initComponents, so adding or moving a row there
				// shifts which screens are greyed.
				if ((row == 0 || row == 18 || row == 22 || row == 27|| row == 33 || (row >= 39 && row <= 47) || row == 48 || (row >= 51 && row <= 64)) && (column == 4 || column == 5 || column == 6)){
					// A disabled box is only painted greyed. Editing goes through
					// CustomBooleanCellEditor, which does not look at this state.
					setEnabled(false);
				}else {
					setEnabled(true);
				}

				boolean isModoEscuro = ErpUtil.isModoEscuro();
						
				if (isModoEscuro) {
					if ((row % 2) == 0) {
						foreground = new Color(247, 247, 247);
						background = new Color(40, 44, 52);
					} else {
						foreground = new Color(247, 247, 247);
						background = new Color(33, 37, 43);
					}
				} else {
					if ((row % 2) == 0) {
						foreground = new Color(56, 56, 56);
						background = new Color(247, 247, 247);
					} else {
						foreground = new Color(56, 56, 56);
						background = new Color(237, 237, 237);
					}
				}
								
				// The selected row takes the same colours that were set as the table's selection
				// colours, so the highlight runs on across the flag columns.
				if (isSelected) {
					foreground = new Color(248, 248, 248);
					background = new Color(52, 142, 213);
				}
				
				setForeground(foreground);
				setBackground(background);
			}
			return this;
		}
	}
	
	/**
	 * Edits a flag cell with its own CustomCheckBox. A click toggles the box, and
	 * jTableMouseReleased then stops editing, which stores getCellEditorValue into the model.
	 */
	public class CustomBooleanCellEditor extends AbstractCellEditor implements TableCellEditor {

	    private CustomCheckBox editor;
       
		public CustomBooleanCellEditor() {
	        editor = new CustomCheckBox();
	    }

	    @Override
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	        // As in the renderer, null is treated as unchecked. Other types leave the box as it
	        // was.
	        if (value == null || value instanceof Boolean) {
	        	Color foreground = null;
				Color background = null;
				
				boolean selected = Boolean.TRUE.equals(value);
				editor.setSelected(selected);
				
				editor.setHorizontalAlignment(SwingConstants.CENTER);
	        	
	        	// The editor always uses light stripes, whatever the theme. So in dark mode the
	        	// cell being edited shows light colours until editing stops.
	        	if ((row % 2) == 0) {
					foreground = new Color(56, 56, 56);
					background = new Color(247, 247, 247);
				} else {
					foreground = new Color(56, 56, 56);
					background = new Color(235, 235, 235);
				}
				
	        	if (isSelected) {
					foreground = new Color(255, 255, 255);
					background = new Color(0, 120, 215);
				}
				
				editor.setForeground(foreground);
				editor.setBackground(background);
	        }
	        return editor;
	    }

	    @Override
	    public Object getCellEditorValue() {
	        // Autoboxed to Boolean, which matches the column class declared in the model.
	        return editor.isSelected();
	    }
	}
	
    /**
     * A check box that shows a checkmark image when selected and a delete image when cleared, in
     * place of the look-and-feel box.
     */
    public class CustomCheckBox extends JCheckBox {
        private ImageIcon unchecked;
        private ImageIcon checked;

        public CustomCheckBox() {
            // The images come from the classpath. If reading fails, the stack trace is printed and
            // the icon fields stay null.
            try {
                checked = new ImageIcon(ImageIO.read(getClass().getResource("/icons/icons8_checkmark_15px_1.png")));
                unchecked = new ImageIcon(ImageIO.read(getClass().getResource("/icons/icons8_delete_15px.png")));
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A new box starts unselected, so the checkmark becomes the pressed icon shown while
            // the mouse button is held.
            if(!super.isSelected()){
				super.setPressedIcon(checked);
			}else{
				super.setPressedIcon(unchecked);
			}
        }

        @Override
        public void setSelected(boolean selected) {
            // Every selection change made through this method also swaps the icon. The renderer
            // and editor always call it before returning the box, so the icon matches the value.
            super.setSelected(selected);
            if (selected) {
                setIcon(checked);
            } else {
                setIcon(unchecked);
            }
        }
    }
    
	/**
	 * JTable.getColumn looks the column up by its header identifier and throws
	 * IllegalArgumentException for an unknown name. The result is that column's model index.
	 */
	private int getColumn(String name) {
		return jTable.getColumn(name).getModelIndex();
	}

	private void listaUsuarios() {
		Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
		// Clearing the combo first means a repeated call never duplicates users.
		jcbUsuarios.removeAllItems();

		// Only users of the company now open in the main window are listed.
		List<Usuario> usuarios = usuarioController.getAll(FrmPrincipal.getEmpresaAtual().getId());

		// The map step adds every user to the combo, and the terminal forEach pulls each element
		// through it. Only the user whose id equals the logged-in user's id is then selected. The
		// ids are compared as long values, so equal boxed ids match even when they are different
		// objects. If no id matches, the first user added stays selected.
		usuarios.stream().map(u ->{ jcbUsuarios.addItem(u); return u; })
				.filter(u -> u.getId().longValue() == usuarioAtual.getId().longValue())
				.forEach(u -> jcbUsuarios.setSelectedItem(u));
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JLabel jLabel1;
	private JLabel jLabel3;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JTable jTable;
	private JButton jbBuscar;
	private JButton jbBuscar2;
	private JButton jbBuscar3;
	private JButton jbFechar;
	private JButton jbSalvar;
	private JComboBox<Usuario> jcbUsuarios;
	private JTextField jtfBuscarPermissao;
	// End of variables declaration//GEN-END:variables
	
}
