/*
 * Modal picker for a payment method that filters by name and returns the chosen entity to the
 * caller. getFormaPagamento keeps one cached instance, so the list from FormaPagamentoController
 * is loaded once in the constructor, and every later search or F5 only refilters it. The typed
 * filter is applied after a 500 ms pause. Rows are sorted by id with a zero-padded code, and the
 * entity rides in a hidden last column. Enter or a double-click stores that entity in a static
 * field and disposes the dialog; Escape or closing the window stores null instead.
 */
package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

public final class FrmPesquisaFormaPagamento extends javax.swing.JDialog {

	private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();

    /**
     * A single dialog is reused by every getFormaPagamento call. It is built only once, so its
     * data load also happens only once.
     */
    private static FrmPesquisaFormaPagamento instancia;
    /**
     * Value returned by getFormaPagamento. inserir sets it to the chosen row, and Escape and the
     * window close button reset it to null.
     */
    private static FormaPagamento formaPagamentoSelecionada = null;
    /**
     * Filled once in the constructor; searching and F5 only filter this list.
     */
    private List<FormaPagamento> formasPagamento = new ArrayList<>();

    public FrmPesquisaFormaPagamento(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        
        initComponents();

        //HOTKEYS
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            // F5 refilters the cached list and does not call the controller again.
                            carregarTabela();
                        }

                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            // Cleared before disposing, so the caller gets null instead of an
                            // earlier choice.
                            formaPagamentoSelecionada = null;
                            dispose();
                        }

                        final boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown()
                                && !evt.isShiftDown() && !evt.isMetaDown();

                        // A plain letter or digit typed in the table moves focus to the search
                        // field.
                        if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                            jtfBusca.grabFocus();
                        }

                        // Up or Down pressed in the search field moves focus to the table.
                        if (c instanceof JTextField
                                && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN)
                                && isNaoTemModificador) {
                            jTable.grabFocus();
                        }
                    }

                    @Override
                    public void keyPressed(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                            inserir();
                        }
                    }
                }));

        //RENDERER TABELA
        StripedCellRenderer renderer = new StripedCellRenderer();
        // The same StripedCellRenderer is set as the Object default and on each existing column.
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach(index -> {
            jTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
        });

        //TEMPORIZADOR DE BUSCA
        Timer timer = new javax.swing.Timer(500, null);
        // The timer does not repeat and is restarted on each text change, so it fires once, 500 ms
        // after the last edit.
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabela());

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

        // This must run before carregarTabela, which only reads the list.
        formasPagamento = formaPagamentoController.getAll();
        carregarTabela();
        jtfBusca.requestFocus();
    }
	  
    //INSTÂNCIAS
    public static FormaPagamento getFormaPagamento() {
        // The dialog is built on first use and kept. Later calls show the same dialog again, with
        // its last search text and rows still in place.
        if (instancia == null) {
            instancia = new FrmPesquisaFormaPagamento(FrmPrincipal.getInstancia(), true);
        }

        instancia.setLocationRelativeTo(FrmPrincipal.getInstancia());
        // The dialog is modal, so this blocks until inserir, Escape or the close button ends it.
        instancia.setVisible(true);
		return formaPagamentoSelecionada;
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
        setTitle("Consulta de Forma Pagamento");
        setMinimumSize(new java.awt.Dimension(347, 236));
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jTable.setAutoCreateRowSorter(true);
        // carregarTabela fills rows in this column order, and inserir locates the entity by the
        // header "FormaPagamento".
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Nome", "Tipo Lançamento", "FormaPagamento"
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
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Código is fixed at 50 px, Tipo Lançamento ranges from 60 to 150 px, and Nome takes the
        // rest. The last column has zero width, which hides the entity it holds.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(2).setMinWidth(60);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(2).setMaxWidth(150);
            jTable.getColumnModel().getColumn(3).setMinWidth(0);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(3).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        // The 40 px preferred height sets the height of the search strip in the SOUTH area.
        jPanel1.setPreferredSize(new java.awt.Dimension(72, 40));
        jPanel1.setLayout(new java.awt.BorderLayout());
        jPanel1.add(jtfBusca, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(null);
    }
  
    // MÉTODOS
    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {
        eventos(evt);
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        // Closing with the title-bar button counts as cancelling, so the caller receives null.
        formaPagamentoSelecionada = null;
    }

    private void eventos(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            inserir();
        }
    }

    public void inserir() {
        int linha = jTable.getSelectedRow();
        // With nothing selected, the user is asked to pick a payment method and the dialog stays
        // open.
        if (linha < 0) {
            JOptionPane.showMessageDialog(rootPane, "Selecione uma Forma de Pagamento!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Reads the entity from the hidden column by header name, using view indices, so the
            // choice stays correct after the table is sorted.
            formaPagamentoSelecionada =  (FormaPagamento) jTable.getValueAt(linha, jTable.getColumnModel().getColumnIndex("FormaPagamento"));
            this.dispose();
        }
    }

    public void carregarTabela() {
    	
        String buscar = jtfBusca.getText().trim();

        DefaultTableModel table = (DefaultTableModel) jTable.getModel();
        table.setRowCount(0);

        // Rows are sorted by id before filtering, so they appear in ascending id order until the
        // user clicks a header.
        formasPagamento.stream()
                .sorted(Comparator.comparing(FormaPagamento::getId))
                .filter(c -> StringUtils.isNotBlank(buscar)
                        ? c.getNome().toUpperCase().contains(buscar.toUpperCase())
                        : true)
                .forEach(c -> table.addRow(new Object[]{
        	               String.format("%05d", c.getId()),
                           c.getNome(),
                           c.getTpLanc(),
                           c
        }));

        // The first row is preselected, so Enter picks the top match.
        if (jTable.getRowCount() > 0) {
            jTable.setRowSelectionInterval(0, 0);
        }
    }
   
    //VARIABLES DECLARATION - DO NOT MODIFY
    public static JLabel jLabel1;
    /**
     * These are static and set by initComponents; since the dialog is cached, they keep pointing
     * at its widgets between calls.
     */
    public static JPanel jPanel1;
    public static JScrollPane jScrollPane1;
    public static JTable jTable;
    public static JTextField jtfBusca;
	    
}
