/*
 * A modal Swing lookup dialog that lists fiscal benefit records in a table, narrows them by the
 * text typed in the bottom search field, and hands back the code of the row the user picks. The
 * constructor builds the widgets and installs a key listener on every component. It also installs
 * the cell renderer and a 500 ms debounce timer, so that typing reloads the table through
 * atualizarTabela. atualizarTabela queries the controller on a SwingWorker thread and refills the
 * model on the event thread. Enter or a double-click calls inserir, which stores the first column
 * of the selected row in the static CBenef holder and disposes the dialog. get shows the dialog
 * and reads that holder once it closes.
 */
package info.valnodor.erp.view.pesquisa;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.controller.BeneficioFiscalController;
import info.valnodor.erp.entity.BeneficioFiscal;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmPesquisaCBenef extends JDialog {
    private static final Logger log = LoggerFactory.getLogger(FrmPesquisaCBenef.class);
    private final BeneficioFiscalController beneficioFiscalController = new BeneficioFiscalController();
    /**
     * Static holder for the chosen code; each constructor replaces it, so get returns null unless
     * a row was picked in the current dialog.
     */
    private static CBenef cBenef;
        
    /**
     * initComponents must run first, because every later step reads jTable or jtfBusca, which it
     * assigns.
     */
    public FrmPesquisaCBenef(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        cBenef = new CBenef();
        
        //INSTALAR KEYLISTENER EM TODOS OS COMPONENTES
        ErpUtil.findComponents(getRootPane().getContentPane(),JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                       // F5 anywhere in the dialog reloads the table immediately, without waiting
                       // for the debounce timer.
                       if(evt.getKeyCode() == KeyEvent.VK_F5)
                           atualizarTabela();

                       // Escape closes without storing a code, so get then returns null (or the
                       // code already picked).
                       if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
                           dispose();
                      
                       // Letters typed together with Alt, Ctrl, Shift or Meta are left alone, so
                       // shortcuts on the table do not move focus.
                       boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                       // A plain letter or digit released on the table sends focus to the search
                       // field.
                       if( c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador )
                           jtfBusca.grabFocus();
                       // Up or Down in the search field moves focus to the table, so the arrows
                       // then walk its rows.
                       if( c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador )
                           jTable.grabFocus();
                    }
                    
                    @Override
                    public void keyPressed(KeyEvent evt) {
                        // Enter on any component picks the selected row; with nothing selected
                        // inserir does nothing and the dialog stays open.
                        if(evt.getKeyCode() == KeyEvent.VK_ENTER)
                            inserir();
                    }
                    
                }));        
        
        // One renderer instance serves every cell, set both as the Object default and on each of
        // the 14 columns, so Boolean columns use it too.
        CBenefCellRenderer renderer = new CBenefCellRenderer();
        jTable.setDefaultRenderer( Object.class, renderer );
        IntStream.range(0, jTable.getColumnCount()).forEach( i -> jTable.getColumnModel().getColumn(i).setCellRenderer( renderer ));
        
        // Debounce: each document change restarts the one-shot timer, so typing "abc" quickly
        // fires a single query 500 ms after the last key rather than three queries.
        Timer timer = new Timer(500, null);
        timer.setRepeats( false );
        timer.addActionListener(e -> atualizarTabela() );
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
        
        // The first load runs with an empty search, so each pattern becomes '%%' and every row
        // with a non-null field is listed.
        atualizarTabela();
        // Deferred to a later event so the focus request runs after construction, once the dialog
        // is being shown.
        SwingUtilities.invokeLater(() -> jtfBusca.grabFocus());
    }
    
    /**
     * Builds the modal dialog centred over the main frame; callers then call get to show it and
     * read the chosen code.
     */
    public static FrmPesquisaCBenef open(){
        FrmPesquisaCBenef frmPesquisaCBenef = new FrmPesquisaCBenef(FrmPrincipal.getInstancia(), true);
        frmPesquisaCBenef.setLocationRelativeTo( FrmPrincipal.getInstancia() );
        return frmPesquisaCBenef;
    }
    /**
     * The shared renderer mutates its own alignment and colors on every call, so each branch must
     * set the alignment again or it would carry over from the previous cell.
     */
    private static class CBenefCellRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Color foreground;
            Color background;
            // Columns 2 to 12 are re-read from the table and shown as SIM or NÃO; Boolean.TRUE
            // becomes "true" and maps to SIM, while null becomes "null" and maps to NÃO.
            switch (column) {
                case 1:
                    setHorizontalAlignment(LEFT);
                    break;
                case 2:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 2)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 3:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 3)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 4:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 4)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 5:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 5)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 6:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 6)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 7:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 7)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 8:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 8)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 9:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 9)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 10:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 10)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 11:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 11)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                case 12:
                    value = (Boolean.valueOf( String.valueOf(table.getValueAt(row, 12)) ) ? "SIM":"NÃO");
                    setHorizontalAlignment(CENTER);
                    break;
                default:
                    setHorizontalAlignment(CENTER);
                    break;
            }
            // Rows are striped by view row index, using the pair and odd background colors from
            // the look-and-feel, with white as the fallback when a key is missing.
            if (row % 2 == 0) {
                foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                background = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
            } else {
                foreground = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                background = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
            }
            // The selection colors override the stripe colors for the selected row.
            if (isSelected) {
                foreground = new Color(255, 255, 255);
                background = new Color(51, 153, 255);
            }
            // Any Date value is shown as dd/MM/yyyy before the superclass sets the text.
            if(value instanceof Date)
                value = sdf.format(value);
            setForeground( foreground );
            setBackground( background );

            // The superclass puts the possibly replaced value into the label and returns this
            // renderer as the component to paint.
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }
    
    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel1 = new JPanel();
        jtfBusca = new JTextField();

        jLabel1.setText("jLabel1");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Consulta Beneficio Fiscal");
        // With resizing turned off, the window keeps the packed size, and that size is never
        // smaller than 460x220.
        setMinimumSize(new java.awt.Dimension(460, 220));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jScrollPane1.setAutoscrolls(true);

        jTable.setAutoCreateRowSorter(true);
        // The model starts with four blank placeholder rows; the first refresh clears them with
        // setRowCount(0).
        jTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null, null, null, null, null}
            },
            new String [] {
                "Código", "Descrição", "CST00", "CST10", "CST20", "CST30", "CST40", "CST41", "CST50", "CST51", "CST60", "CST70", "CST90", "Observação"
            }
        ) {
            // No cell is editable, so a double-click reaches the mouse listener and inserir
            // instead of starting an edit.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Auto-resize is off, so the fixed column widths below hold and the scroll pane shows a
        // horizontal bar when they exceed the view.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        // Single selection keeps inserir's getSelectedRow unambiguous.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // The code column is fixed at 80 px and the eleven CST columns at 60 px each; only the
        // description (250–2500) and observation (250–5000) columns can be resized.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(80);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(0).setMaxWidth(80);
            jTable.getColumnModel().getColumn(1).setMinWidth(250);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(350);
            jTable.getColumnModel().getColumn(1).setMaxWidth(2500);
            jTable.getColumnModel().getColumn(2).setMinWidth(60);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(2).setMaxWidth(60);
            jTable.getColumnModel().getColumn(3).setMinWidth(60);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(3).setMaxWidth(60);
            jTable.getColumnModel().getColumn(4).setMinWidth(60);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(4).setMaxWidth(60);
            jTable.getColumnModel().getColumn(5).setMinWidth(60);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(5).setMaxWidth(60);
            jTable.getColumnModel().getColumn(6).setMinWidth(60);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(6).setMaxWidth(60);
            jTable.getColumnModel().getColumn(7).setMinWidth(60);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(7).setMaxWidth(60);
            jTable.getColumnModel().getColumn(8).setMinWidth(60);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(8).setMaxWidth(60);
            jTable.getColumnModel().getColumn(9).setMinWidth(60);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(9).setMaxWidth(60);
            jTable.getColumnModel().getColumn(10).setMinWidth(60);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(10).setMaxWidth(60);
            jTable.getColumnModel().getColumn(11).setMinWidth(60);
            jTable.getColumnModel().getColumn(11).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(11).setMaxWidth(60);
            jTable.getColumnModel().getColumn(12).setMinWidth(60);
            jTable.getColumnModel().getColumn(12).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(12).setMaxWidth(60);
            jTable.getColumnModel().getColumn(13).setMinWidth(250);
            jTable.getColumnModel().getColumn(13).setPreferredWidth(400);
            jTable.getColumnModel().getColumn(13).setMaxWidth(5000);
        }

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new java.awt.Dimension(692, 40));
        jPanel1.setLayout(new java.awt.BorderLayout());
        jPanel1.add(jtfBusca, BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        pack();
        // This centres the dialog on the screen; open later re-centres it over the main frame.
        setLocationRelativeTo(null);
    }

    /**
     * Only a double-click picks a row; a single click just selects it.
     */
    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {
        if(evt.getClickCount() == 2)
            inserir();
    }

    private void formWindowClosing(java.awt.event.WindowEvent evt) {
      
    }

    private void formWindowClosed(java.awt.event.WindowEvent evt) {

    }

    /**
     * The selected row is a view index, and getValueAt also takes view indices, so the stored code
     * stays correct after sorting by a column header.
     */
    private void inserir(){
        int row = jTable.getSelectedRow();
        if( row != -1){
            // String.valueOf turns a null code cell into the text "null".
            cBenef.setCodigo( String.valueOf( jTable.getValueAt(row, 0) ) );
            dispose();
        }     
    }
    
    /**
     * Each call starts a new worker without cancelling earlier ones, so the table shows whichever
     * result finishes last.
     */
    private void atualizarTabela() {
        SwingWorker<List<BeneficioFiscal>, Void> worker = new SwingWorker<>() {
            @Override
            protected List<BeneficioFiscal> doInBackground() throws Exception {
                // aspas simples duplicadas para não quebrar o literal SQL
                String busca = jtfBusca.getText().trim().replace("'", "''");
                // The search text must appear as a substring of any one of three fields; for
                // "icms" the clause is: where codigo like '%icms%' or (descricao like '%icms%') or
                // (observacao like '%icms%').
                StringBuilder where = new StringBuilder();
                
                where.append("where codigo like '%").append(busca).append("%' ");
                where.append("or (descricao like '%").append(busca).append("%') ");
                where.append("or (observacao like '%").append(busca).append("%') ");
                
                // The controller receives the finished where clause as text.
                return beneficioFiscalController.getAll(where.toString());
            }

            @Override
            protected void done() {
                try {
                    // get rethrows any failure from doInBackground, wrapped in an exception, so it
                    // reaches the catch below.
                    List<BeneficioFiscal> lista = get();

                    DefaultTableModel table = (DefaultTableModel) jTable.getModel();
                    // Clearing first keeps rows from an earlier query from mixing with the new
                    // ones.
                    table.setRowCount(0);

                    lista.stream().forEach(bf -> {
                        // The array order must match the 14 headers (code, description, CST00 to
                        // CST90, observation), because the renderer and inserir address cells by
                        // these indices.
                        table.addRow( new Object[] { 
                            bf.getCodigo(),
                            bf.getDescricao(),
                            bf.isCST00(),
                            bf.isCST10(),
                            bf.isCST20(),
                            bf.isCST30(),
                            bf.isCST40(),
                            bf.isCST41(),
                            bf.isCST50(),
                            bf.isCST51(),
                            bf.isCST60(),
                            bf.isCST70(),
                            bf.isCST90(),
                            bf.getObservacao()
                        } );
                    });

                    // Selecting the first match lets Enter pick it at once, without touching the
                    // mouse.
                    if( jTable.getRowCount() > 0 )  
                        jTable.changeSelection(0, 0, false, false);

                } catch (Exception ex) {
                    // A failed query leaves the table empty, because it was cleared before the
                    // error, and reports the exception in an error dialog.
                    DialogException.open("Problemas ao consultar beneficio fiscal", ex).get();
                }
            }
        };
        worker.execute();
    }
    
    /**
     * Because open builds a modal dialog, setVisible blocks until it closes; the result is the
     * stored code, or null when the user closed it without picking.
     */
    public String get(){
        setVisible(true);
        return cBenef.getCodigo();
    }
    
    /**
     * A mutable holder for the chosen code, written by inserir and read by get.
     */
    class CBenef{
        String codigo;
        public CBenef(){};
        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public static JLabel jLabel1;
    public static JPanel jPanel1;
    public static JScrollPane jScrollPane1;
    /**
     * The widget fields are static, so every instance shares them and each new dialog's
     * initComponents reassigns them.
     */
    public static JTable jTable;
    public static JTextField jtfBusca;
    // End of variables declaration//GEN-END:variables
}
