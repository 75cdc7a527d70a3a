/*
 * Category listing that builds its own table, search bar and buttons on a plain JInternalFrame.
 * One instance is kept while it is open. The constructor reads the user's permission for
 * "Cadastros-Categorias", builds the components, and enables the buttons from that permission. It
 * then configures the table and layout, attaches shortcut keys to the text fields and loads data
 * at once. carregarTabelaCategorias turns the combo choice and search text into a
 * CategoriaQueryDTO, replaces the model rows with the results of CategoriaService.findAll and
 * selects the first row. Edit and delete convert the selected view row to a model row, because the
 * table can be sorted.
 */
package info.valnodor.erp.view.cadastro.categoria;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.components.ui.button.ButtonConsulta;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoriaTesteConsulta extends JInternalFrame {
	
	private static final Logger log = LoggerFactory.getLogger(CategoriaTesteConsulta.class);

	/**
	 * Cleared when the frame closes, so getInstance then builds a new frame.
	 */
	private static CategoriaTesteConsulta instance;
    private final CategoriaService categoriaService;
    private final Permissao permissao;
    private final AnnotationResolver resolverCategorias = new AnnotationResolver(CategoriaListagemDTO.class);
    /**
     * The spec maps DTO properties to column headers; "Código" and "Nome" are also the names
     * configureTable passes to adjustColumn.
     */
    private final ObjectTableModel<CategoriaListagemDTO> tableModelCategorias = new ObjectTableModel<>(resolverCategorias, "id:Código,nome:Nome");
    private JTable jTable;
    private ButtonConsulta jbNovo,jbAlterar,jbExcluir,jbFechar,jbBuscar;
    private JScrollPane jScrollPane1;
    private JComboBox<String> jcbPesquisar;
    private JTextField jtfPesquisar;
	
    
	public CategoriaTesteConsulta() {
		super.setTitle("Consulta de Categorias");
		super.setClosable(true);
		super.setIconifiable(true);
		super.setMaximizable(true);
		super.setResizable(true);
		super.setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
		
		Dimension minimumSize = new Dimension(794,445);
		super.setMinimumSize(minimumSize);
		super.setPreferredSize(minimumSize);
		
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				instance =null;
			};
		});
		
		categoriaService = SpringContext.getBean(CategoriaService.class);
		// Uses the first permission whose screen name matches, or a new Permissao when none does;
		// it is read once per frame.
		permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
            .filter(p -> p.getTela().equals("Cadastros-Categorias"))
            .findFirst()
            .orElse(new Permissao());
		
		
        // The order matters: configurePermissions and configureTable use the buttons and table
        // created by initComponents, and configureLayout places them.
        initComponents();
        configurePermissions();
        configureTable();
        configureLayout();
        
        // Only JTextFields get the Eventos listener, which is why Eventos can cast the event
        // source to JTextField on Delete.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JTextField.class).forEach(c -> c.addKeyListener(new CategoriaTesteConsulta.Eventos()));
        // Data is loaded during construction, so the query runs before the frame is shown.
        carregarTabelaCategorias();
		
	}
	
	/**
	 * Returns the open frame, or builds a new one after the previous one was closed.
	 */
	public static CategoriaTesteConsulta getInstance() {
		if(instance == null) {
			instance = new CategoriaTesteConsulta();
		}
		return instance;
	}
	
	private void initComponents() {
		
		jTable = new JTable();
		jScrollPane1 = new JScrollPane(jTable);
		
		jbNovo = new ButtonConsulta("Novo (F1)");
        jbNovo.setIcon(ResourceUtil.getIcons("icons8_add_20px_1.png"));

        jbAlterar = new ButtonConsulta("Alterar (F2)");
        jbAlterar.setIcon(ResourceUtil.getIcons("icons8_edit_property_20px.png"));

        jbExcluir = new ButtonConsulta("Excluir (Del)");
        jbExcluir.setIcon(ResourceUtil.getIcons("icons8_minus_20px.png"));

        jbFechar = new ButtonConsulta("Fechar (Esc)");
        jbFechar.setIcon(ResourceUtil.getIcons("icons8_cancel_20px.png"));

        jbBuscar = new ButtonConsulta("Buscar (F5)", "primary");
        jcbPesquisar = new JComboBox<>(new String[]{"Nome","Código"});
        jtfPesquisar = new JTextField();
        jtfPesquisar.setMinimumSize(new Dimension(50, 35));
        jtfPesquisar.setPreferredSize(new Dimension(200, 35));
        
        // Eventos
        jbNovo.addActionListener(e -> incluir());
        jbAlterar.addActionListener(e -> editar());
        jbExcluir.addActionListener(e -> excluir());
        jbFechar.addActionListener(e -> dispose());
        jbBuscar.addActionListener(e -> carregarTabelaCategorias());

        // Eventos de mouse
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double-click opens the edit form, subject to the same permission and selection
                // checks as the Alterar button.
                if (evt.getClickCount() == 2) {
                	editar();
                }
            }
        });
		
	}
	
	private void configurePermissions() {
        // Buttons are disabled for missing permissions. The action methods still check the
        // permission themselves, because the keyboard shortcuts call them whatever the button
        // state.
        jbNovo.setEnabled(permissao.isIncluir());
        jbAlterar.setEnabled(permissao.isAlterar());
        jbExcluir.setEnabled(permissao.isExcluir());
    }

	private void configureTable() {
	       
		jTable.setModel(tableModelCategorias);
        // With a row sorter, view and model indexes can differ, so editar and excluir convert the
        // selection before reading the model.
        jTable.setAutoCreateRowSorter(true);
        // AUTO_RESIZE_OFF keeps the widths set by the adjuster below instead of stretching the
        // columns to fill the viewport.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        //Configuracoes do layout tabela
        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // A column renderer takes precedence over the class default in JTable, so the striped
        // renderer is also set on each existing column.
        IntStream.range(0, jTable.getColumnCount())
            .forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));

        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable, 6);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Código", 30);
        tableColumnAdjuster.adjustColumn("Nome", 220);
    }
	
	private void configureLayout() {
        // One growing column. The table row grows, and the button bar row is fixed at 50 pixels.
        setLayout(new MigLayout("", "[grow]", "[grow][50]"));
        add(jScrollPane1, "grow, wrap");
        add(createButtonPanel(), "growx");
    }

    private JPanel createButtonPanel() {
        // Column 0 (the combo) does not grow and column 1 (the search field) takes the extra
        // width. The remaining five columns hold the search and action buttons at their natural
        // size.
        JPanel panel = new JPanel(new MigLayout("insets 6 12 6 12", "[grow 0]0[grow 100][][][][][]", "[]"));
        panel.setBackground(UIManager.getColor("Panel.bottom"));

        panel.add(jcbPesquisar, "cell 0 0, align left");
        panel.add(jtfPesquisar, "cell 1 0, growx");
        panel.add(jbBuscar, "cell 2 0, align right");
        panel.add(jbNovo, "cell 3 0, align right");
        panel.add(jbAlterar, "cell 4 0, align right");
        panel.add(jbExcluir, "cell 5 0, align right");
        panel.add(jbFechar, "cell 6 0, align right");

        return panel;
    }
    
    class Eventos extends KeyAdapter{
    	
    	@Override
    	public void keyReleased(KeyEvent evt) {
    		// The shortcuts match the button labels: F1 new, F2 edit, F5 search, Delete remove,
    		// Esc close.
    		switch (evt.getKeyCode()) {
                case KeyEvent.VK_F1 -> incluir();
                case KeyEvent.VK_F2 -> editar();
                case KeyEvent.VK_F5 -> carregarTabelaCategorias();
                case KeyEvent.VK_DELETE -> {
                    // Delete removes the category only when the field is empty or Ctrl is held,
                    // so deleting characters does not ask.
                    if (((JTextField) evt.getComponent()).getText().isEmpty() || evt.isControlDown()) {
                        excluir();
                    }
                }
                case KeyEvent.VK_ESCAPE -> dispose();
            }
    	}
    }
    
    /**
     * Opens an empty form only with the include permission; otherwise it shows a notification.
     */
    private void incluir() {
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(false, true, new CategoriaForm());
        } else {
            ENotificacao.monta(
                    ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
        }
    }
	 
    public void editar() {
		 // Without the edit permission, a notification is shown and the method returns before
		 // reading the selection.
		 if (!permissao.isAlterar()) {
	            ENotificacao.monta(
	                    ENotificacao.Tipo.INFO,
	                    "Ação negada",
	                    "Seu usuário não tem permissão para esta ação!").get();
	            return;
	        }
		 
		 int linha = jTable.getSelectedRow();
		 if(linha < 0) {
			 JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
		 }else {
			 // convertRowIndexToModel maps the sorted view row to its model row, so the DTO is the
			 // one for the row the user sees.
			 CategoriaListagemDTO categoria = tableModelCategorias.getValue(jTable.convertRowIndexToModel(linha));
			 FrmPrincipal.carregarTela(false, true, new CategoriaForm(categoria));
		 }
    }
	 
    private void excluir() {
        if (!permissao.isExcluir()) {
            // A denied delete shows a warning dialog, not the notification used by incluir and
            // editar.
            JOptionPane.showMessageDialog(
                    this,
                    "Sem permissão para realizar exclusões!",
                    "Controle de permissões",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        int linha = jTable.getSelectedRow();
		if(linha < 0) {
			 JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		}else {
			 CategoriaListagemDTO categoria = tableModelCategorias.getValue(jTable.convertRowIndexToModel(linha));
			 
			    // Only YES deletes; afterwards the table is reloaded with the current search text
			    // and field.
			    int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
	            if (result == JOptionPane.YES_OPTION) {
	            	categoriaService.deleteCategoria(categoria.getId());
	                carregarTabelaCategorias();
	            }
		}
    }
    
    public void carregarTabelaCategorias() {
        try {
            CategoriaQueryDTO query = new CategoriaQueryDTO();
            // Surrounding spaces are trimmed, so " 12 " is searched as "12".
            String buscar = jtfPesquisar.getText().trim();
            
            // Index 0 is "Nome" and index 1 is "Código" in the combo. Blank text sets no filter,
            // so findAll runs with an empty query.
            if (StringUtils.isNotBlank(buscar) && jcbPesquisar.getSelectedIndex() == 0){
                query.setNome(buscar);
            }else if (StringUtils.isNotBlank(buscar) && jcbPesquisar.getSelectedIndex() == 1){
                // The text is parsed as it is: "12" works, but "#12" throws NumberFormatException.
                // The catch then shows an error dialog and the table keeps its current rows.
                query.setId(Long.parseLong(buscar));
            }

            final List<CategoriaListagemDTO> categorias = categoriaService.findAll(query);

            // The rows are replaced only after findAll returns, so a failed search never empties
            // the table.
            tableModelCategorias.clear();
            tableModelCategorias.addAll(categorias);

            if(jTable.getRowCount() > 0){
                // Selecting the first row lets F2 or Delete act without a click; an empty result
                // leaves nothing selected.
                jTable.setRowSelectionInterval(0,0);
            }

        } catch (Exception ex) {
            DialogException.open("Não foi possível buscar categorias", ex).get();
        }
    }

}
