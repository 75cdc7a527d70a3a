/*
 * Shows an internal window that lists customers who stopped buying, filtered by a number of months
 * and a query type, and shows contact details for the selected row. The constructor restores the
 * saved filter and option values, then calls carregarTabela, which runs the controller query on a
 * SwingWorker and fills the table when it finishes. The filter combo box and spinners call
 * carregarTabela again on every change, and the workerAtual field keeps older, overlapping results
 * from overwriting newer ones. Mouse clicks and arrow keys on the table copy the hidden Pessoa
 * object of the selected row into the read-only fields. Closing the frame saves the filter and
 * Opções values and clears the shared instance, so the next getInstancia call builds a fresh
 * frame.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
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
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the frame layout, its event handlers and its loading logic in a single class, with at most
 * one instance held at a time by the static field relatorioUltimaCompra.
 */
public final class RelatorioUltimaCompra extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(RelatorioUltimaCompra.class);
    
    /**
     * Each frame gets its own controller, and the worker threads call it from doInBackground.
     */
    private RelatorioController relatorioController = new RelatorioController();
    
    /**
     * Holds the worker started most recently. carregarTabela assigns it before calling execute,
     * and done() compares itself against it, so a worker that finishes after a newer one was
     * started leaves the table unchanged.
     */
    private SwingWorker<List<Pessoa>, Void> workerAtual;
    
    /**
     * Holds the shared frame returned by getInstancia. formInternalFrameClosed sets it back to
     * null, so it refers only to a frame that is still open.
     */
    private static RelatorioUltimaCompra relatorioUltimaCompra;
    
    /**
     * Creates the frame on the first call and returns that same object on later calls until it is
     * closed. A closed frame is dropped, so reopening builds a new frame that reloads its data and
     * saved values.
     */
    public static RelatorioUltimaCompra getInstancia() {
        if (relatorioUltimaCompra == null) relatorioUltimaCompra = new RelatorioUltimaCompra();
        return relatorioUltimaCompra;
    }

    /**
     * Builds the components, wires Esc to close the frame, sets the striped renderer, restores
     * saved values and starts the first load. This order matters because the restore step can fire
     * listeners that already call carregarTabela.
     */
    public RelatorioUltimaCompra() {
        initComponents();

        // Adds a key listener to each component that ErpUtil.findComponents returns for the
        // content pane. Releasing Esc while any of those components has focus disposes the frame,
        // and that path still saves preferences through formInternalFrameClosed.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        
        // A single renderer instance is shared by all columns.
        StripedCellRenderer renderer = new StripedCellRenderer();
        
        // The class-wide default covers any column without its own renderer. The loop then sets
        // the renderer directly on each of the four columns, since a renderer set on a column
        // takes precedence over the class-based default.
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount())
                .forEach(index -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        
        // In dark mode the loading animation is replaced, so the icon set in initComponents is
        // only used in the light theme.
        if (ErpUtil.isModoEscuro()) jlCarregando.setIcon(ResourceUtil.getImages("loading-75_darcula.gif"));
        
        // The checkbox uses setSelected, which does not fire its action listener, so restoring its
        // value triggers no extra work.
        jcbAvisoUltimaCompraCliente.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.relatorio.ultimacompra.avisar", false));
        // If the saved type differs from the current selection "Cadastro", selecting it fires
        // jcbTipoConsultaItemStateChanged, which sets the panel's visibility and starts a load
        // with the spinner values as they are at that moment. If the saved string is not one of
        // the model's items, a non-editable JComboBox keeps its current selection.
        jcbTipoConsulta.setSelectedItem(ErpApplication.EProp.prop().getString("valnodor.relatorio.ultimacompra.filtro.tipo", "Cadastro"));
        // Setting a spinner value that differs from the current one fires its change listener and
        // starts another load. With saved values of 6 and 24, for example, construction can start
        // up to three workers before the explicit call below, and only the last one started fills
        // the table.
        jsUltimosMeses.getModel().setValue(ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.filtro.mes", 3));
        jsVendasUltimosMeses.getModel().setValue(ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.filtro.vendas", 12));
        // The Opções tab controls have no listeners, so restoring them only fills the form. Their
        // keys lack the "filtro" segment and are saved separately on close.
        jcbOpcaoTipoConsulta.setSelectedItem(ErpApplication.EProp.prop().getString("valnodor.relatorio.ultimacompra.tipo", "Cadastro"));
        jsOpcaoUltimosMeses.getModel().setValue(ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.mes", 3));
        jsOpcaoVendasUltimosMeses.getModel().setValue(ErpApplication.EProp.prop().getInt("valnodor.relatorio.ultimacompra.vendas", 12));
        
        // The item listener runs only when the selection changes. When the saved type is
        // "Cadastro", index 0, no event fires, so the sales-period panel is hidden here
        // explicitly.
        if (jcbTipoConsulta.getSelectedIndex() == 0) jpFiltroVendasUltimosMeses.setVisible(false);
        
        // Ensures at least one load even when no restored value fired a listener. When listeners
        // did fire, this call becomes the current worker and the earlier ones are discarded in
        // done().
        carregarTabela();
    }
    
    /**
     * Runs the last-purchase query in a SwingWorker with the current filter values, then fills the
     * table in done() on the event thread. Each call starts an independent worker, and only the
     * most recent one fills the table.
     */
    private void carregarTabela() {
        // Switches to the "carregando" card right away, so the table is hidden while any worker is
        // still running. The card names must match those registered in initComponents.
        CardLayout cl = (CardLayout) jPanel8.getLayout();
        cl.show(jPanel8, "carregando");
        // Reads the filter values here, on the calling thread, and captures them in the worker, so
        // doInBackground never reads the Swing components from its background thread. The casts
        // work because each spinner model holds Integer values.
        int ultimosMeses = (int) jsUltimosMeses.getModel().getValue();
        int vendasUltimosMeses = (int) jsVendasUltimosMeses.getModel().getValue();
        String tipoConsulta = jcbTipoConsulta.getSelectedItem().toString();
        SwingWorker<List<Pessoa>, Void> worker = new SwingWorker<List<Pessoa>, Void>() {
            @Override
            protected List<Pessoa> doInBackground() throws Exception {
                return relatorioController.getUltimaCompraClientes(
                        ultimosMeses, 
                        vendasUltimosMeses, 
                        tipoConsulta);
            }

            @Override
            protected void done() {
                // done() runs on the event thread, so reading workerAtual here sees the latest
                // assignment from carregarTabela. A superseded worker returns without touching the
                // table or the card.
                if (this != workerAtual) return;
                try {
                    // The worker has already finished, so get() returns at once with the list, or
                    // throws the exception raised in doInBackground.
                    List<Pessoa> clientes = get();
                    DefaultTableModel table = (DefaultTableModel) jTable.getModel();
                    // Clears the previous result before adding rows. A null list therefore leaves
                    // the table empty rather than stale.
                    table.setRowCount(0);
                    // Each row holds the id padded to five digits (42 becomes "00042"), the name,
                    // the last purchase date formatted with the pattern dd/MM/yyyy, and the Pessoa
                    // object itself in the zero-width fourth column, from which exibirDetalhes
                    // reads it later.
                    if (clientes != null) clientes.forEach(c -> table.addRow(new Object[] {
                        String.format("%05d", c.getId()), c.getNome(), DataUtil.asDate(c.getDtUltCompra(), "dd/MM/yyyy"), c
                    }));
                    // Focuses the table and selects and scrolls to the first row when there are
                    // results. This does not fill the detail fields, because only a click or an
                    // arrow key calls exibirDetalhes.
                    if (jTable.getRowCount() > 0) {
                        jTable.requestFocus();
                        jTable.changeSelection(0, 0, false, false);
                    }
                    // The "tabela" card is shown only after the rows are in place, so the user
                    // never sees a half-filled table.
                    cl.show(jPanel8, "tabela");
                } catch (InterruptedException ex) {
                    System.out.println("Interrompido pelo usuário!");
                } catch (Exception ex) {
                    ((DefaultTableModel) jTable.getModel()).setRowCount(0);
                    // Any other failure, including an exception thrown by the controller, clears
                    // the rows and brings back the table card before opening the error dialog, so
                    // the loading animation does not stay on screen.
                    cl.show(jPanel8, "tabela");
                    DialogException.open("Problemas ao listar clientes", ex).get();
                }
            }
        };
        // The field is assigned before execute so that done() can never run before this worker is
        // recorded as current.
        workerAtual = worker;
        worker.execute();
    }

    /**
     * Creates and lays out every component. It also registers the listeners that forward events to
     * the handler methods below, so any change to component names or card names here must be
     * matched in those handlers and in carregarTabela.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel5 = new JPanel();
        jLabel8 = new JLabel();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jPanel8 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jlCarregando = new JLabel();
        jpFiltroVendasUltimosMeses = new JPanel();
        jLabel12 = new JLabel();
        jsVendasUltimosMeses = new JSpinner();
        jLabel13 = new JLabel();
        jPanel6 = new JPanel();
        jLabel9 = new JLabel();
        jsUltimosMeses = new JSpinner();
        jLabel11 = new JLabel();
        jLabel15 = new JLabel();
        jcbTipoConsulta = new JComboBox<>();
        jTabbedPane1 = new JTabbedPane();
        jScrollPane2 = new JScrollPane();
        jPanel4 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jtfNome = new JTextField();
        jtfCpfCnpj = new JTextField();
        jtfIe = new JTextField();
        jtfContato = new JTextField();
        jLabel3 = new JLabel();
        jtfTelefone1 = new JTextField();
        jLabel5 = new JLabel();
        jtfTelefone2 = new JTextField();
        jLabel6 = new JLabel();
        jtfEmail = new JTextField();
        jLabel7 = new JLabel();
        jtfFantasia = new JTextField();
        jLabel14 = new JLabel();
        jPanel7 = new JPanel();
        jcbAvisoUltimaCompraCliente = new JCheckBox();
        jLabel16 = new JLabel();
        jcbOpcaoTipoConsulta = new JComboBox<>();
        jLabel10 = new JLabel();
        jsOpcaoUltimosMeses = new JSpinner();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        jsOpcaoVendasUltimosMeses = new JSpinner();
        jLabel19 = new JLabel();
        jPanel2 = new JPanel();
        jbCancelar = new JButton();

        // The frame can be closed, iconified, maximized and resized. JInternalFrame disposes on
        // close by default, which leads to formInternalFrameClosed.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Ultima Compra de Clientes");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Only the closed event is handled, so saving preferences happens after the frame is gone,
        // however it was closed: by the close button, by Fechar, or by Esc.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
        });

        jPanel5.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(196, 196, 196)));
        jPanel5.setPreferredSize(new Dimension(939, 65));
        jPanel5.setLayout(new BorderLayout());

        jLabel8.setFont(new Font("Segoe UI Semibold", 0, 36)); // NOI18N
        jLabel8.setForeground(new Color(111, 116, 121));
        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("Ultima Compra de Clientes");
        jPanel5.add(jLabel8, BorderLayout.CENTER);

        getContentPane().add(jPanel5, BorderLayout.PAGE_START);

        jPanel1.setLayout(new BorderLayout());

        jPanel3.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new BorderLayout());

        jPanel8.setOpaque(false);
        jPanel8.setLayout(new CardLayout());

        // The model starts with no rows. Its column names also serve as column identifiers, which
        // getColumn("Pessoa") relies on.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Nome", "Ultima Compra", "Pessoa"
            }
        ) {
            // Indexed by model column. All four entries are false, so no cell can be edited and a
            // click selects the row rather than starting an editor.
            boolean[] canEdit = new boolean [] {
                false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setSelectionBackground(new Color(102, 153, 255));
        jTable.setSelectionForeground(new Color(255, 255, 255));
        // Multiple rows can be selected, but exibirDetalhes uses getSelectedRow, which returns the
        // lowest selected index.
        jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Details follow the mouse only through mouseClicked. A drag that changes the selection
        // without a click leaves the detail fields as they were.
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        // The key listener handles only the release event, which comes after the table's own key
        // binding has already moved the selection.
        jTable.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                jTableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // The widths are set only when the model has columns. The indices 0 to 3 match the four
        // header names given above.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(55);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(55);
            jTable.getColumnModel().getColumn(0).setMaxWidth(150);
            jTable.getColumnModel().getColumn(1).setMinWidth(150);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(300);
            jTable.getColumnModel().getColumn(1).setMaxWidth(3600);
            jTable.getColumnModel().getColumn(2).setMinWidth(120);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(120);
            jTable.getColumnModel().getColumn(2).setMaxWidth(120);
            // Setting the minimum, preferred and maximum width to 0 hides the Pessoa column while
            // its values stay in the model for exibirDetalhes.
            jTable.getColumnModel().getColumn(3).setMinWidth(0);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(3).setMaxWidth(0);
        }

        // Registers the "tabela" card. carregarTabela and done() switch to it by this exact name.
        jPanel8.add(jScrollPane1, "tabela");

        jlCarregando.setHorizontalAlignment(SwingConstants.CENTER);
        jlCarregando.setIcon(new ImageIcon(getClass().getResource("/images/loading-75.gif"))); // NOI18N
        jlCarregando.setText("Carregando registros, aguarde...");
        jlCarregando.setHorizontalTextPosition(SwingConstants.CENTER);
        jlCarregando.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Registers the "carregando" card, the one carregarTabela shows while a worker is still
        // running.
        jPanel8.add(jlCarregando, "carregando");

        jPanel3.add(jPanel8, BorderLayout.CENTER);

        jpFiltroVendasUltimosMeses.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jpFiltroVendasUltimosMeses.setOpaque(false);
        jpFiltroVendasUltimosMeses.setPreferredSize(new Dimension(474, 45));

        jLabel12.setText("Vendas dos ultimos");
        jLabel12.setPreferredSize(new Dimension(103, 30));

        // Sales period: starts at 12 months, allows 2 to 36, and steps by 1. The Opções copy of
        // this spinner uses the same bounds.
        jsVendasUltimosMeses.setModel(new SpinnerNumberModel(12, 2, 36, 1));
        jsVendasUltimosMeses.setMinimumSize(new Dimension(64, 25));
        jsVendasUltimosMeses.setPreferredSize(new Dimension(70, 30));
        // Each committed spinner change, including each arrow click, starts a new load. Quick
        // clicks from 12 to 15 start three workers, and only the last one started fills the table.
        jsVendasUltimosMeses.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jsVendasUltimosMesesStateChanged(evt);
            }
        });

        jLabel13.setText("meses");
        jLabel13.setPreferredSize(new Dimension(33, 30));

        GroupLayout jpFiltroVendasUltimosMesesLayout = new GroupLayout(jpFiltroVendasUltimosMeses);
        jpFiltroVendasUltimosMeses.setLayout(jpFiltroVendasUltimosMesesLayout);
        jpFiltroVendasUltimosMesesLayout.setHorizontalGroup(
            jpFiltroVendasUltimosMesesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroVendasUltimosMesesLayout.createSequentialGroup()
                .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jsVendasUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(277, Short.MAX_VALUE))
        );
        jpFiltroVendasUltimosMesesLayout.setVerticalGroup(
            jpFiltroVendasUltimosMesesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroVendasUltimosMesesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFiltroVendasUltimosMesesLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jpFiltroVendasUltimosMesesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jsVendasUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.add(jpFiltroVendasUltimosMeses, BorderLayout.SOUTH);

        jPanel6.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel6.setOpaque(false);
        jPanel6.setPreferredSize(new Dimension(474, 50));

        jLabel9.setText("Não compraram nos ultimos");
        jLabel9.setPreferredSize(new Dimension(152, 30));

        // Months without a purchase: starts at 3, allows 1 to 36, and steps by 1.
        jsUltimosMeses.setModel(new SpinnerNumberModel(3, 1, 36, 1));
        jsUltimosMeses.setMinimumSize(new Dimension(64, 25));
        jsUltimosMeses.setPreferredSize(new Dimension(64, 30));
        jsUltimosMeses.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jsUltimosMesesStateChanged(evt);
            }
        });

        jLabel11.setText("meses");
        jLabel11.setPreferredSize(new Dimension(33, 30));

        jLabel15.setText("Tipo Consulta:");
        jLabel15.setPreferredSize(new Dimension(76, 30));

        // Index 0 is "Cadastro" and index 1 is "Vendas". The constructor and
        // jcbTipoConsultaItemStateChanged show the sales-period panel only when the index is not
        // 0, and the selected string is passed as-is to the controller.
        jcbTipoConsulta.setModel(new DefaultComboBoxModel<>(new String[] { "Cadastro", "Vendas" }));
        jcbTipoConsulta.setPreferredSize(new Dimension(83, 30));
        // An ItemListener is called twice for each change, once with DESELECTED for the old item
        // and once with SELECTED for the new one. The handler reacts only to SELECTED.
        jcbTipoConsulta.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbTipoConsultaItemStateChanged(evt);
            }
        });

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jsUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 57, Short.MAX_VALUE)
                .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jcbTipoConsulta, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jsUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbTipoConsulta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel3.add(jPanel6, BorderLayout.NORTH);

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        jTabbedPane1.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(196, 196, 196)));
        jTabbedPane1.setPreferredSize(new Dimension(410, 354));

        jScrollPane2.setBorder(null);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel4.setPreferredSize(new Dimension(400, 80));

        jLabel1.setText("Nome:");

        jLabel2.setText("CPF/CNPJ:");

        jLabel4.setText("I.E.:");

        jtfNome.setEditable(false);
        jtfNome.setPreferredSize(new Dimension(64, 30));

        jtfCpfCnpj.setEditable(false);
        jtfCpfCnpj.setPreferredSize(new Dimension(64, 30));

        jtfIe.setEditable(false);
        jtfIe.setPreferredSize(new Dimension(64, 30));

        jtfContato.setEditable(false);
        jtfContato.setPreferredSize(new Dimension(64, 30));

        jLabel3.setText("Contato:");

        jtfTelefone1.setEditable(false);
        jtfTelefone1.setPreferredSize(new Dimension(64, 30));

        jLabel5.setText("Telefone 1:");

        jtfTelefone2.setEditable(false);
        jtfTelefone2.setPreferredSize(new Dimension(64, 30));

        jLabel6.setText("Telefone 2:");

        jtfEmail.setEditable(false);
        jtfEmail.setPreferredSize(new Dimension(64, 30));

        jLabel7.setText("E-mail:");

        jtfFantasia.setEditable(false);
        jtfFantasia.setPreferredSize(new Dimension(64, 30));

        jLabel14.setText("Fantasia:");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jtfEmail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jLabel1, GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel14, GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addGap(119, 119, 119)
                        .addComponent(jLabel4))
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel4Layout.createSequentialGroup()
                        .addComponent(jtfCpfCnpj, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jtfIe, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.LEADING, jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jtfTelefone1, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6)
                            .addComponent(jtfTelefone2, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel7, GroupLayout.Alignment.LEADING)
                    .addComponent(jtfNome, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jtfFantasia, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(25, Short.MAX_VALUE))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel14)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jtfFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel4))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfCpfCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfIe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jtfTelefone1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel3)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel6)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtfTelefone2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jLabel7)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(22, Short.MAX_VALUE))
        );

        jScrollPane2.setViewportView(jPanel4);

        jTabbedPane1.addTab("Principal", jScrollPane2);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jcbAvisoUltimaCompraCliente.setText("Avisar sobre clientes que deixaram de comprar");
        jcbAvisoUltimaCompraCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbAvisoUltimaCompraClienteActionPerformed(evt);
            }
        });

        jLabel16.setText("Tipo Consulta:");

        // Uses the same two items as the filter combo box, but without a listener. Its value is
        // only restored in the constructor and saved on close.
        jcbOpcaoTipoConsulta.setModel(new DefaultComboBoxModel<>(new String[] { "Cadastro", "Vendas" }));
        jcbOpcaoTipoConsulta.setPreferredSize(new Dimension(83, 30));

        jLabel10.setText("Não comparam nos ultimos");

        // This spinner shares the range of jsUltimosMeses but has no change listener, so editing
        // it never reloads the table.
        jsOpcaoUltimosMeses.setModel(new SpinnerNumberModel(3, 1, 36, 1));
        jsOpcaoUltimosMeses.setMinimumSize(new Dimension(64, 25));
        jsOpcaoUltimosMeses.setPreferredSize(new Dimension(64, 30));

        jLabel17.setText("meses");

        jLabel18.setText("Vendas dos ultimos");

        // Uses the same 2-to-36 range as jsVendasUltimosMeses. Its value is saved on close under
        // its own key.
        jsOpcaoVendasUltimosMeses.setModel(new SpinnerNumberModel(12, 2, 36, 1));
        jsOpcaoVendasUltimosMeses.setMinimumSize(new Dimension(64, 25));
        jsOpcaoVendasUltimosMeses.setPreferredSize(new Dimension(64, 30));

        jLabel19.setText("meses");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbAvisoUltimaCompraCliente)
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel16)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jcbOpcaoTipoConsulta, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jsOpcaoUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabel17))
                    .addGroup(jPanel7Layout.createSequentialGroup()
                        .addComponent(jLabel18)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jsOpcaoVendasUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jLabel19)))
                .addContainerGap(110, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jcbAvisoUltimaCompraCliente)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbOpcaoTipoConsulta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jsOpcaoUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel17, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel18, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jsOpcaoVendasUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(178, Short.MAX_VALUE))
        );

        jTabbedPane1.addTab("Opções", jPanel7);

        jPanel1.add(jTabbedPane1, BorderLayout.EAST);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel2.setBackground(UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setPreferredSize(new Dimension(605, 50));
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT, 20, 5));

        jbCancelar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbCancelar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Fechar (Esc)");
        jbCancelar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // The button is not focusable, so clicking it keeps focus on the table or on the field the
        // user was in.
        jbCancelar.setFocusable(false);
        jbCancelar.setPreferredSize(new Dimension(120, 30));
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel2.add(jbCancelar);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }

    /**
     * dispose fires internalFrameClosed, so closing by this button still saves preferences and
     * clears the shared instance.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Writes all seven controls to the application properties. The filter controls use the
     * "filtro" keys and the Opções controls use the shorter keys, matching the keys the
     * constructor reads.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        // The checkbox state is read only here. Its action handler does nothing, so toggling it
        // has no effect until the frame closes.
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.avisar", String.valueOf(jcbAvisoUltimaCompraCliente.isSelected()));
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.tipo", jcbOpcaoTipoConsulta.getSelectedItem().toString());
        // Spinner values are Integer objects, so the cast and String.valueOf store plain numbers
        // such as "3", which the constructor reads back with getInt.
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.mes", String.valueOf((int) jsOpcaoUltimosMeses.getValue()));
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.vendas", String.valueOf((int) jsOpcaoVendasUltimosMeses.getValue()));
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.filtro.tipo", jcbTipoConsulta.getSelectedItem().toString());
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.filtro.mes", String.valueOf((int) jsUltimosMeses.getValue()));
        ErpApplication.EProp.setProp("valnodor.relatorio.ultimacompra.filtro.vendas", String.valueOf((int) jsVendasUltimosMeses.getValue()));
        // Clearing the shared reference last makes the next getInstancia call build a new frame
        // instead of returning this disposed one.
        relatorioUltimaCompra = null;
    }

    /**
     * Every click with a click count of 1 updates the details. In a double click, the first click
     * already updates them and the second, with a count of 2, is ignored.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 1) {
            exibirDetalhes();
        }
    }

    /**
     * Only the up and down arrows refresh the details. Other keys that move the selection, such as
     * Page Down or Home, leave the fields showing the previous person.
     */
    private void jTableKeyReleased(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) {
            exibirDetalhes();
        }
    }

    /**
     * Left empty on purpose in the sense that the checkbox value is persisted only by
     * formInternalFrameClosed.
     */
    private void jcbAvisoUltimaCompraClienteActionPerformed(ActionEvent evt) {}

    /**
     * Shows the sales-period panel for any type other than index 0, then reloads with the new
     * type.
     */
    private void jcbTipoConsultaItemStateChanged(ItemEvent evt) {
        // Checking for SELECTED limits each change to a single reload. Without it, the DESELECTED
        // event for the old item would start a second load.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            if (jcbTipoConsulta.getSelectedIndex() != 0) jpFiltroVendasUltimosMeses.setVisible(true);
            else jpFiltroVendasUltimosMeses.setVisible(false);
            carregarTabela();
        }
    }

    /**
     * Reloads on every change of the months-without-purchase spinner. Overlapping loads are
     * resolved by workerAtual.
     */
    private void jsUltimosMesesStateChanged(ChangeEvent evt) {
        carregarTabela();
    }

    /**
     * Reloads on every change of the sales-period spinner, even while its panel is hidden under
     * "Cadastro". The value is still passed to the controller in that case.
     */
    private void jsVendasUltimosMesesStateChanged(ChangeEvent evt) {
        carregarTabela();
    }
    
    /**
     * Copies the selected row's Pessoa into the read-only fields. CPF/CNPJ and both phone numbers
     * go through FormatterUtil, and the other fields are shown as stored. With no selection, the
     * fields keep their previous content.
     */
    private void exibirDetalhes() {
        // getSelectedRow returns -1 when nothing is selected, for example right after a reload
        // that returned no rows.
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // The row index and the column index are both view indices, which is what getValueAt
            // expects. The cast holds because done() puts a Pessoa in this column for every row.
            Pessoa pessoa = (Pessoa) jTable.getValueAt(linha, getColumn("Pessoa"));
            jtfNome.setText(pessoa.getNome());
            jtfFantasia.setText(pessoa.getFantasia());
            jtfCpfCnpj.setText(FormatterUtil.formatarCPFCNPJ(pessoa.getCpfCnpj()));
            jtfIe.setText(pessoa.getIe());
            jtfContato.setText(pessoa.getContato());
            jtfTelefone1.setText(FormatterUtil.formatarTel(pessoa.getTelefone1()));
            jtfTelefone2.setText(FormatterUtil.formatarTel(pessoa.getTelefone2()));
            jtfEmail.setText(pessoa.getEmail());
        }
    }
    
    /**
     * Finds the column by its header identifier, so the lookup still works if the user drags
     * columns into a new order. JTable's getColumnIndex throws IllegalArgumentException when the
     * name is missing.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTabbedPane jTabbedPane1;
    private JTable jTable;
    private JButton jbCancelar;
    private JCheckBox jcbAvisoUltimaCompraCliente;
    private JComboBox<String> jcbOpcaoTipoConsulta;
    /**
     * This field and the two spinners below are static, so they belong to the class rather than to
     * one frame. Each new frame reassigns them in initComponents.
     */
    public static JComboBox<String> jcbTipoConsulta;
    private JLabel jlCarregando;
    private JPanel jpFiltroVendasUltimosMeses;
    private JSpinner jsOpcaoUltimosMeses;
    private JSpinner jsOpcaoVendasUltimosMeses;
    /**
     * Both filter spinners are read in carregarTabela and saved under the "filtro" keys when the
     * frame closes.
     */
    public static JSpinner jsUltimosMeses;
    public static JSpinner jsVendasUltimosMeses;
    private JTextField jtfContato;
    private JTextField jtfCpfCnpj;
    private JTextField jtfEmail;
    private JTextField jtfFantasia;
    private JTextField jtfIe;
    private JTextField jtfNome;
    private JTextField jtfTelefone1;
    private JTextField jtfTelefone2;
    // End of variables declaration
}
