/*
 * Modal picker that lets the user find an equipment item by brand, model or serial number and
 * returns the chosen entity to the caller. getEquipamento clears the static result, opens a new
 * dialog over the main frame and, once the modal dialog closes, returns what inserir stored there.
 * The constructor loads every item from EquipamentoController into a cached list. Typing in the
 * search field restarts a debounce timer that refilters that list, while F5 reloads it from the
 * controller. Each row carries its entity in a hidden column, and Enter or a double-click copies
 * the selected row's entity into the static result and disposes the dialog.
 */
package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.controller.EquipamentoController;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

public final class FrmPesquisaEquipamentos extends javax.swing.JDialog {

    private final EquipamentoController equipamentoController = new EquipamentoController();

    /**
     * Holds the entity picked by inserir. It is static so getEquipamento can read it after the
     * dialog is gone, and getEquipamento clears it before opening, so closing with Escape or the
     * window button yields null.
     */
    private static Equipamento equipamentoSelecionado = null;
    /**
     * Cached result of the last controller load. The search timer filters this list without
     * querying again; only construction and F5 reload it.
     */
    List<Equipamento> equipamentos = new ArrayList<>();
    
    /**
     * setVisible blocks here until the modal dialog is disposed, so the return reads whatever
     * inserir stored, or null.
     */
    public static Equipamento getEquipamento() {
        equipamentoSelecionado = null;
        FrmPesquisaEquipamentos frmPesquisa = new FrmPesquisaEquipamentos(FrmPrincipal.getInstancia(), true);
        frmPesquisa.setLocationRelativeTo(FrmPrincipal.getInstancia());
        frmPesquisa.setVisible(true);
		return equipamentoSelecionado;
    }

    public FrmPesquisaEquipamentos(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
    
        initComponents();
    

        //HOTKEYS
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            atualizarTabela(true);
                        }

                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }

                        // Only plain keystrokes move focus: a chord such as Shift+A or Ctrl+C
                        // leaves focus where it is.
                        final boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown()
                                && !evt.isShiftDown() && !evt.isMetaDown();

                        // A letter or digit released in the table sends focus to the search field,
                        // so filtering can start straight from the grid.
                        if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar())
                                && isNaoTemModificador) {
                            jtfBusca.grabFocus();
                        }

                        // Up or Down pressed in the search field hands focus to the table, so the
                        // arrows then move through the rows.
                        if (c instanceof JTextField
                                && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN)
                                && isNaoTemModificador) {
                            jTable.grabFocus();
                        }
                    }

                    @Override
                    public void keyPressed(KeyEvent evt) {
                        // Enter confirms the selected row.
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            inserir();
                        }
                    }
                }));

        //RENDERER
        TextAreaCellRenderer renderer = new TextAreaCellRenderer();
        // One shared renderer serves every column. Because it resets colours and text on each
        // call, reusing it across cells carries no state from one cell to the next.
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach(index -> {
            jTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
        });

        //TEMPORIZADOR DE BUSCA
        Timer timer = new javax.swing.Timer(500, null);
        // The timer does not repeat and is restarted on every document change, so the filter runs
        // once, 500 ms after the last edit. Typing "hp" quickly gives one refresh, not two. It
        // passes false, so it refilters the cached list without calling the controller.
        timer.setRepeats(false);
        timer.addActionListener(e -> atualizarTabela(false));

        jtfBusca.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        });

        // Loads from the controller and replaces the four placeholder null rows that
        // initComponents puts in the model.
        atualizarTabela(true);
        jtfBusca.requestFocus();
    	
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel1 = new JPanel();
        jtfBusca = new JTextField();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta de Equipamentos\n");
        setBackground(new java.awt.Color(250, 252, 252));
        setResizable(false);

        jTable.setAutoCreateRowSorter(true);
        // atualizarTabela adds rows in this same four-value order. inserir finds the entity by the
        // header text "Equipamento", so renaming that header breaks selection.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Código", "Marca/Modelo/Série", "Garantia", "Equipamento"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        jTable.setSelectionBackground(new java.awt.Color(64, 149, 216));
        jTable.setSelectionForeground(new java.awt.Color(245, 245, 245));
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Columns 0 and 2 have a fixed width, and column 1 takes the slack between 200 and 2500
        // px. Column 3 is pinned to zero width, so the entity object it holds stays invisible.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(65);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(65);
            jTable.getColumnModel().getColumn(0).setMaxWidth(65);
            jTable.getColumnModel().getColumn(1).setMinWidth(200);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(350);
            jTable.getColumnModel().getColumn(1).setMaxWidth(2500);
            jTable.getColumnModel().getColumn(2).setMinWidth(110);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(2).setMaxWidth(110);
            jTable.getColumnModel().getColumn(3).setMinWidth(0);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(3).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setLayout(new java.awt.BorderLayout());
        jPanel1.add(jtfBusca, java.awt.BorderLayout.PAGE_START);

        getContentPane().add(jPanel1, java.awt.BorderLayout.PAGE_END);

        pack();
        setLocationRelativeTo(null);
    }

	private void jTableMouseClicked(java.awt.event.MouseEvent evt) {
		// Only a double-click chooses; a single click just selects the row.
		if (evt.getClickCount() == 2) {
			inserir();
		}
	}
	
	private void inserir() {
		// getSelectedRow returns a view index and getValueAt takes view indices, so the right
		// entity is read even after the user sorts by a header.
		int linha = jTable.getSelectedRow();
		// With no selection nothing happens and the dialog stays open.
		if (linha != -1) {
            equipamentoSelecionado = (Equipamento) jTable.getValueAt(linha, getColumn("Equipamento"));
            this.dispose();
		}
	}

	/**
	 * Looks the column up by its header identifier; getColumnIndex throws IllegalArgumentException
	 * if no column matches.
	 */
	private int getColumn(String nome) {
		return jTable.getColumnModel().getColumnIndex(nome);
	}
	
    //RENDERER TABELA
    public final class TextAreaCellRenderer extends JTextArea implements TableCellRenderer {

        public TextAreaCellRenderer() {
            this.setLineWrap(true);
            this.setWrapStyleWord(true);
            this.setFont(new Font("Tahoma", Font.PLAIN, 11));
            this.setMargin(new Insets(5, 5, 5, 5));
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isSelected) {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }

            setText((value == null) ? "" : value.toString());
            // The width is fixed to the column first, so the following getPreferredSize reports
            // the wrapped height for that width.
            setSize(table.getColumnModel().getColumn(column).getWidth(), getPreferredSize().height);

            // Rows only ever grow. A cell that needs three lines raises its row to that height,
            // and a later shorter value never shrinks it back.
            if (table.getRowHeight(row) < getPreferredSize().height) {
                table.setRowHeight(row, getPreferredSize().height);
            }

            return this;
        }
    }

    //MÉTODOS
    public void atualizarTabela(boolean buscarNoBanco) {
        
    	// True reloads the cached list from the controller; false reuses it as it is.
    	if (buscarNoBanco) {
            equipamentos = equipamentoController.getAll();
        }
      
        DefaultTableModel table = (DefaultTableModel) jTable.getModel();
        // Clearing first means each call rebuilds the visible rows from scratch.
        table.setRowCount(0);

        String buscar = jtfBusca.getText().trim();

        equipamentos.stream().filter((e) -> {
            // A blank or whitespace-only search shows every item. Otherwise an item stays if its
            // marca, modelo or série contains the text, ignoring case; for example, "dell" matches
            // marca "Dell".
            if (StringUtils.isNotBlank(buscar)) {
                return e.getMarca().toLowerCase().contains(buscar.toLowerCase()) ||
                	 e.getModelo().toLowerCase().contains(buscar.toLowerCase())||
                	 e.getSerie().toLowerCase().contains(buscar.toLowerCase());
            }
            return true;
        }).forEach(e -> {
            // Column 1 joins the three fields with single spaces. The last value is the entity
            // itself, which inserir reads back from the hidden column.
            table.addRow(new Object[]{
            		              e.getId(),
            		              e.getMarca()+" "+e.getModelo()+" "+e.getSerie(),
            		              DataUtil.asLocalDate(e.getDtGarantia()),
                                  e});
        });
        
        // Preselecting the first row lets Enter choose the top match right after typing.
        if (jTable.getRowCount() > 0) {
            jTable.setRowSelectionInterval(0, 0);
        }

        // Focus returns to the search field after every refresh, including one started with F5
        // from the table.
        jtfBusca.requestFocus();
    }

    // Variables declaration - do not modify
    public static JLabel jLabel1;
    /**
     * These are static and reassigned by initComponents on each construction, so they refer to the
     * widgets of the most recently built dialog.
     */
    public static JPanel jPanel1;
    public static JScrollPane jScrollPane1;
    public static JTable jTable;
    public static JTextField jtfBusca;
    // End of variables declaration
	
}
