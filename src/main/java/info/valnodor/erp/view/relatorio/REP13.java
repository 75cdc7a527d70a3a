/*
 * Shows an internal window where the user sets filters and previews one of three inventory reports
 * built with JasperReports. The filters are category, unit of measure, brands, ordering, stock
 * condition, date, starting page and book. The Visualizar button requires a selected date, then
 * picks relInventario, relProdutos or relEstoque by the index of the type combo. Each of these
 * runs a SwingWorker that turns the current control values into SQL, fills a compiled .jasper
 * report and passes the result to PrinterService.dialog. relInventario derives stock from movement
 * rows in movdocs, while the other two read the produtos table directly. One frame is kept in a
 * static field by getInstancia and cleared when the frame closes.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.CategoriaController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.dto.relatorio.Inventario;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame holding the report filters and the three report builders; all report methods read
 * the Swing controls declared at the bottom of the class.
 */
public final class REP13 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmRelatorioProdutos");
    /**
     * Single frame handed out by getInstancia; formInternalFrameClosed sets it back to null so the
     * next request builds a fresh frame.
     */
    private static REP13 FrmRelatorioProdutos;
    /**
     * Runs the query text built by relInventario and returns its rows as Inventario beans for the
     * report.
     */
    private final RelatorioController relatorioController = new RelatorioController();
    /**
     * Source of the category list loaded into jcbCategoria by cCategorias.
     */
    private final CategoriaController categoriaController = new CategoriaController();
    /**
     * Source of the unit list loaded into jcbUN by cUnidades.
     */
    private final UnMedController unMedController = new UnMedController();

    /**
     * initComponents must run first, because the ESC listeners, the date picker and the combo
     * loaders all use fields it creates. After that the category and unit combos are filled, and
     * the brand field gets the grey italic placeholder text that the focus handlers and report
     * methods recognise.
     */
    public REP13() {
        this.initComponents();
        // Key events go to the focused component, so an ESC listener is attached to every
        // JComponent in the content pane; pressing ESC anywhere disposes the frame.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(
                c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                })
        );
        this.dpEmissao.now();
        this.cCategorias();
        this.cUnidades();
        // This exact string is compared in jtfMarcaFocusGained, jtfMarcaFocusLost and all three
        // report methods; changing it here means changing every comparison, or the placeholder
        // would be sent as a brand filter.
        this.jtfMarca.setText("Ex.: Marca1, Marca2, Marca3");
        this.jtfMarca.setForeground(new Color(204, 204, 204));
        // Style 2 is Font.ITALIC, which marks the text as a hint rather than a value.
        this.jtfMarca.setFont(new Font("Tahoma", 2, 11));
    }
    
    /**
     * Returns the open frame if there is one; once the frame is closed the field is null, so the
     * next call builds a new one with freshly loaded combos.
     */
    public static REP13 getInstancia() {
        if (FrmRelatorioProdutos == null) {
            FrmRelatorioProdutos = new REP13();
        }
        return FrmRelatorioProdutos;
    }

    /**
     * Creates the controls, wires their listeners and lays them out with GroupLayout. The filter
     * panel goes in the centre and the button bar at the bottom, and pack() sizes the frame last.
     */
    private void initComponents() {
        this.buttonGroup = new ButtonGroup();
        this.dpEmissao = new DatePicker();
        this.jPanel1 = new JPanel();
        this.jLabel1 = new JLabel();
        this.jLabel2 = new JLabel();
        this.jtfMarca = new JTextField();
        this.jcbOrdem = new JComboBox<>();
        this.jLabel4 = new JLabel();
        this.jcbEstoque = new JComboBox<>();
        this.jLabel5 = new JLabel();
        this.jcbCategoria = new JComboBox<>();
        this.jcbUN = new JComboBox<>();
        this.jLabel3 = new JLabel();
        this.jLabel6 = new JLabel();
        this.jcbTipo = new JComboBox<>();
        this.jLabel7 = new JLabel();
        this.jLabel8 = new JLabel();
        this.jsPagInicial = new JSpinner();
        this.jcbUtilizarCustoDeCadastro = new JCheckBox();
        this.jftfDataEmissao = new JFormattedTextField();
        this.jLabel9 = new JLabel();
        this.jtfLivro = new ETextField();
        this.jPanel2 = new JPanel();
        this.jbVisualizar = new ButtonVisualizar();
        this.jbFechar = new ButtonFechar();

        // Links the picker to the formatted text field, so the date chosen in the picker shows
        // there; isDateSelected and getSelectedDate later read the date back from the picker.
        this.dpEmissao.setEditor(this.jftfDataEmissao);

        this.setClosable(true);
        this.setIconifiable(true);
        this.setResizable(true);
        this.setTitle("Relatório de Inventáio");
        this.setFrameIcon(new ImageIcon(this.getClass().getResource("/icons/icon.png"))); // NOI18N
        this.setMinimumSize(new Dimension(396, 405));
        this.setPreferredSize(new Dimension(396, 405));
        // Of all the frame events, only the closed event does work: it releases the singleton.
        this.addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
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

        this.jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel1.setText("Categorias:");

        this.jLabel2.setText("Marcas:");

        this.jtfMarca.setPreferredSize(new Dimension(64, 30));
        this.jtfMarca.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfMarcaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfMarcaFocusLost(evt);
            }
        });

        // Index 0, 1 and 2 map to ordering by id, by name and by reference then id in every report
        // method, so the item order here must match those switches.
        this.jcbOrdem.setModel(new DefaultComboBoxModel<>(new String[] { "Código", "Descrição", "Referência" }));
        this.jcbOrdem.setPreferredSize(new Dimension(110, 30));

        this.jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel4.setText("Ordenar:");

        // Index mapping used by the report methods: 0 keeps stock > 0, 1 keeps stock <= 0, 2 keeps
        // stock below the minimum (relEstoque only), and 3 applies no filter. The combo starts
        // disabled because the default type, Modelo 1, does not use it.
        this.jcbEstoque.setModel(new DefaultComboBoxModel<>(new String[] { "Imprimir produtos com estoque", "Imprimir produtos sem estoque", "Imprimir estoque mínimo", "Imprimir estoque total" }));
        this.jcbEstoque.setEnabled(false);
        this.jcbEstoque.setPreferredSize(new Dimension(120, 30));

        this.jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel5.setText("Estoque:");

        this.jcbCategoria.setFocusable(false);
        this.jcbCategoria.setPreferredSize(new Dimension(120, 30));

        this.jcbUN.setFocusable(false);
        this.jcbUN.setPreferredSize(new Dimension(115, 30));

        this.jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel3.setText("Unidade Med.:");

        this.jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel6.setText("Tipo:");

        // Index 0 runs relInventario, index 1 runs relProdutos, and any other index runs
        // relEstoque.
        this.jcbTipo.setModel(new DefaultComboBoxModel<>(new String[] { "Relatório Inventário (Modelo 1)", "Relatório Inventário (Modelo 2)", "Relatório Inventário (Modelo 3)" }));
        this.jcbTipo.setFocusable(false);
        this.jcbTipo.setPreferredSize(new Dimension(230, 30));
        this.jcbTipo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbTipoItemStateChanged(evt);
            }
        });

        this.jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel7.setText("Data:");

        this.jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel8.setText("Pag. Inicial:");

        // Values run from 1 to 999 in steps of 1; relInventario subtracts 1 before passing the
        // value to the report, so page 1 becomes offset 0.
        this.jsPagInicial.setModel(new SpinnerNumberModel(1, 1, 999, 1));
        this.jsPagInicial.setPreferredSize(new Dimension(64, 30));

        this.jcbUtilizarCustoDeCadastro.setText("Utilizar custo de cadastro");

        this.jftfDataEmissao.setPreferredSize(new Dimension(117, 30));

        this.jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel9.setText("Livro:");

        // Rows from top to bottom: date and type, then categories and unit, then brands and
        // ordering, then stock, book and starting page, then the cost checkbox.
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(this.jLabel5)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(this.jcbEstoque, 0, -1, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(this.jtfLivro, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(1, 1, 1)
                                        .addComponent(this.jLabel9)))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(this.jLabel8)
                                        .addGap(13, 13, 13))
                                    .addComponent(this.jsPagInicial, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(this.jLabel1)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(this.jcbCategoria, 0, -1, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(this.jLabel3)
                                    .addComponent(this.jcbUN, 0, -1, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(this.jLabel2)
                                        .addGap(0, 284, Short.MAX_VALUE))
                                    .addComponent(this.jtfMarca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(this.jLabel4)
                                    .addComponent(this.jcbOrdem, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))))
                        .addContainerGap())
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jcbUtilizarCustoDeCadastro)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.jLabel7)
                            .addComponent(this.jftfDataEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(this.jLabel6)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(this.jcbTipo, 0, -1, Short.MAX_VALUE)
                                .addContainerGap())))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)
                        .addComponent(this.jftfDataEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(this.jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jcbTipo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jcbCategoria, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(5, 5, 5)
                        .addComponent(this.jcbUN, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(this.jtfMarca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(4, 4, 4)
                        .addComponent(this.jcbOrdem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.jLabel5, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jLabel8, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jLabel9, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(this.jcbEstoque, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jsPagInicial, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jtfLivro, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(this.jcbUtilizarCustoDeCadastro)
                .addGap(0, 25, Short.MAX_VALUE))
        );

        // The content pane of a JInternalFrame uses BorderLayout, so "Center" and "South" are its
        // constraint names.
        this.getContentPane().add(this.jPanel1, "Center");

        this.jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        this.jPanel2.setPreferredSize(new Dimension(377, 50));
        // Centres the two buttons with a 12-pixel horizontal gap and an 8-pixel vertical gap.
        this.jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

        this.jbVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.jbVisualizar);

        this.jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        this.jPanel2.add(this.jbFechar);

        this.getContentPane().add(this.jPanel2, "South");

        this.pack();
    }

    /**
     * Clears the field only when it still holds the exact placeholder, so a brand list already
     * typed by the user survives later focus changes. Style 0 restores plain text.
     */
    private void jtfMarcaFocusGained(FocusEvent evt) {
        if (this.jtfMarca.getText().equals("Ex.: Marca1, Marca2, Marca3")) {
            this.jtfMarca.setText("");
            this.jtfMarca.setForeground(new Color(0, 0, 0));
            this.jtfMarca.setFont(new Font("Tahoma", 0, 11));
        }
    }

    /**
     * Puts the placeholder back only when the text is exactly empty; a field holding only spaces
     * keeps its spaces.
     */
    private void jtfMarcaFocusLost(FocusEvent evt) {
        if (this.jtfMarca.getText().equals("")) {
            this.jtfMarca.setText("Ex.: Marca1, Marca2, Marca3");
            this.jtfMarca.setForeground(new Color(204, 204, 204));
            this.jtfMarca.setFont(new Font("Tahoma", 2, 11));
        }
    }

    /**
     * Clearing the static reference lets getInstancia build a new frame next time instead of
     * returning this disposed one.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelatorioProdutos = null;
    }

    /**
     * An item listener also fires DESELECTED for the previously chosen item, so only SELECTED is
     * handled to avoid acting twice. Model 1 forces the stock combo back to index 0, disables it
     * and enables the date. The other models enable the stock filter and disable the date picker.
     */
    private void jcbTipoItemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            if (this.jcbTipo.getSelectedIndex() == 0) {
                //Inventário Modelo 1
                this.jcbEstoque.setSelectedIndex(0);
                this.jcbEstoque.setEnabled(false);
                this.dpEmissao.setEnabled(true);
            } else {
                this.jcbEstoque.setEnabled(true);
                this.dpEmissao.setEnabled(false);
            }
        }
    }

    private void jbVisualizarActionPerformed(ActionEvent evt) {
        // The date check runs for every report type, although only relInventario reads the date.
        if (!this.dpEmissao.isDateSelected()) {
            Notifications.getInstance().show(
                    Notifications.Type.WARNING,
                    Notifications.Location.TOP_CENTER,
                    "Selecione um periodo para continuar!"
            );
        } else {
            // Uses the same index mapping as the type combo: 0 for the movement-based inventory, 1
            // for products, and anything else for the stock report.
            switch (this.jcbTipo.getSelectedIndex()) {
                case 0:
                    this.relInventario();
                    break;
                case 1:
                    this.relProdutos();
                    break;
                default:
                    this.relEstoque();
            }
        }
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Builds a per-product inventory from stock movements up to the chosen date. Stock is the sum
     * of entry quantities minus the sum of exit quantities. Cost is either the average entry unit
     * value or the product's registered cost. The result is filtered by company, brand, unit and
     * category, and products whose computed stock is not positive are left out.
     */
    public void relInventario() {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        final FrmStatusProgress progress = FrmStatusProgress.get();
        // doInBackground runs on a worker thread, so building the query, running it and filling
        // the report do not block the event dispatch thread.
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                jbVisualizar.setEnabled(false);
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                try {
                    StringBuilder query = new StringBuilder();
                    query.append("SELECT e.nome, e.cpfCnpj, e.ie, m.idProduto, p.nome, p.unMed, ");
                    // Per product, IF turns each row into its quantity or 0 by type. For example,
                    // entries of 10 and 5 and an exit of 3 give 15 - 3 = 12.
                    query.append("(SUM(IF(m.tipo = 'E', m.quantidade, 0)) - SUM(IF(m.tipo = 'S', m.quantidade, 0))) AS estAtual, ");

                    if (!jcbUtilizarCustoDeCadastro.isSelected()) {
                        // Exit rows yield NULL here, and SQL AVG skips NULLs. Entries at 4.00 and
                        // 6.00 therefore give a cost of 5.00 whatever the exits were.
                        query.append("AVG(IF(m.tipo = 'E', m.vlrUnitario, NULL)) as vlrCusto ");
                    } else {
                        query.append("p.vlrCusto as vlrCusto ");
                    }

                    query.append("FROM movdocs m ");
                    query.append("LEFT JOIN empresas e ON m.idEmpresa = e.id ");
                    query.append("INNER JOIN produtos p ON m.idEmpresa = p.idEmpresa and m.idProduto = p.id ");
                    query.append("WHERE m.idEmpresa = ").append(empresa.getId()).append(" ");
                    // The list always admits situations 1 and 0; its middle value is 1 for
                    // document types 4 and 5 and 3 for any other type, so situation 3 counts only
                    // outside those two types.
                    query.append("AND m.situacao IN(1, IF(m.tipoDoc = 4 || m.tipoDoc = 5, 1, 3), 0) ");
                    query.append("AND m.movEstoque = 'S' AND p.inativo = 'N' ");
                    query.append("AND p.servico = 'N' ");
                    // Only movements dated up to the start value returned by the picker enter the
                    // sums; the value is inserted as a quoted literal.
                    query.append("AND m.dataMov <= '").append(dpEmissao.getSelectedDateStart()).append("' ");

                    // The brand filter is skipped when the field is blank or still shows the
                    // placeholder.
                    if (StringUtils.isNotBlank(jtfMarca.getText())) {
                        if (!jtfMarca.getText().equals("Ex.: Marca1, Marca2, Marca3")) {
                            // escapa barras e aspas para o literal SQL
                            String marcas = Arrays.stream(jtfMarca.getText().split(",")).map(m -> literalSql(m.trim())).collect(Collectors.joining(", "));
                            query.append("AND p.marca in(").append(marcas).append(") ");
                        }
                    }

                    // Index 0 is the empty unit added by cUnidades, so it means no unit filter.
                    if (jcbUN.getSelectedIndex() != 0) {
                        UnidadeMedida unidade = (UnidadeMedida) jcbUN.getSelectedItem();
                        query.append("AND p.unMed = ").append(literalSql(unidade.getUnMed())).append(" ");
                    }

                    // The cast is valid because cCategorias puts only Categoria items in the
                    // combo. The filter is added only when the selected category's id is not 0.
                    Categoria categoria = (Categoria) jcbCategoria.getSelectedItem();
                    if (categoria.getId() != 0L) {
                        query.append("AND p.idCategoria = ").append(categoria.getId()).append(" ");

                    }

                    // Groups by product so the sums and the average are per product. HAVING refers
                    // to the estAtual alias, so products with zero or negative stock are dropped
                    // after aggregation.
                    query.append("GROUP BY m.idProduto ");
                    query.append("HAVING estAtual > 0 ");

                    // The default branch applies no ordering; with three items in jcbOrdem it is
                    // not reached.
                    switch (jcbOrdem.getSelectedIndex()) {
                        case 0:
                            query.append("ORDER BY p.id");
                            break;
                        case 1:
                            query.append("ORDER BY p.nome");
                            break;
                        case 2:
                            query.append("ORDER BY p.referencia asc, p.id asc");
                            break;
                        default:
                            break;
                    }

                    System.out.println(query.toString());
                    
                    // The controller receives the builder itself and returns the rows as beans,
                    // which then feed a JRBeanCollectionDataSource.
                    List<Inventario> inventario = relatorioController.getInventario(query);

                    
                    JRDataSource dataSource = new JRBeanCollectionDataSource(inventario);

                    // pDataEstoque carries the selected date, pPaginaInicial the zero-based page
                    // offset (spinner value 5 becomes 4), and pLivro the text of the book field.
                    HashMap parametros = new HashMap();
                    parametros.put("pDataEstoque", dpEmissao.getSelectedDate());
                    final int pagInicial = (int) jsPagInicial.getModel().getValue();
                    parametros.put("pPaginaInicial", pagInicial - 1);
                    parametros.put("pLivro", jtfLivro.getText());

                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP13.jasper"), parametros, dataSource);

                    // The button is enabled again before the print dialog opens, so another report
                    // can be requested while the preview is showing.
                    jbVisualizar.setEnabled(true);

                    PrinterService.dialog(jpPrint, "Relatório de inventário");

                } catch (Exception ex) {
                    // On any failure the button is enabled again, the progress window is closed
                    // and the exception is shown in a dialog.
                    jbVisualizar.setEnabled(true);
                    progress.dispose();
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Lists active products of the current company straight from the produtos table, with their
     * current and minimum stock, cost, margin and sale price. The unit and brands are bound as
     * parameters, while company, category, stock condition and ordering are written into the text.
     * The date plays no part.
     */
    public void relProdutos() {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        final FrmStatusProgress progress = FrmStatusProgress.get();
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                jbVisualizar.setEnabled(false);
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                // try-with-resources closes the connection when the block ends, which happens
                // after the report has been filled from the result set.
                try (Connection conn = Database.get()) {
                    String un = "";
                    String marca = "";
                    String ordem = "";
                    String estoque = "";
                    String idCategoria = "";
                    String sql = null;
                    String[] marcas = new String[0];
                    // Brands are ignored when the trimmed text is empty or the field shows the
                    // placeholder.
                    if (jtfMarca.getText().trim().equals("") | jtfMarca.getText().equals("Ex.: Marca1, Marca2, Marca3")) {
                        marca = "";
                    } else {
                        // The split uses exactly comma plus space, and limit -1 keeps trailing
                        // empty pieces. "A, B, " gives A, B and an empty brand, while "A,B" stays
                        // one brand "A,B"; relInventario splits the same text differently.
                        marcas = jtfMarca.getText().split(", ", -1);
                        // One ? placeholder per brand piece, so the count always matches the
                        // binding loop below.
                        marca = (" and marca in (" + Arrays.stream(marcas).map(m -> "?").collect(Collectors.joining(", ")) + ")");
                    }

                    if (jcbOrdem.getSelectedIndex() == 0) {
                        ordem = " order by id";
                    } else if (jcbOrdem.getSelectedIndex() == 1) {
                        ordem = " order by nome";
                    } else if (jcbOrdem.getSelectedIndex() == 2) {
                        ordem = " order by referencia asc, id asc";
                    }

                    // Only indexes 0 and 1 filter here; the minimum-stock choice (2) and total (3)
                    // both fall to no filter in this report.
                    if (jcbEstoque.getSelectedIndex() == 0) {
                        estoque = " and estoqueAtual > 0";
                    } else if (jcbEstoque.getSelectedIndex() == 1) {
                        estoque = " and estoqueAtual <= 0";
                    } else {
                        estoque = "";
                    }

                    // unMed stays null when no unit is chosen, and the binding step uses that to
                    // skip the unit parameter.
                    String unMed = null;
                    if (jcbUN.getSelectedIndex() == 0) {
                        UnidadeMedida unidade = null;
                        un = "";
                    } else {
                        UnidadeMedida unidade = (UnidadeMedida) jcbUN.getSelectedItem();
                        un = " and unMed = ?";
                        unMed = unidade.getUnMed();
                    }

                    // This method treats combo index 0 as no category filter, unlike
                    // relInventario, which checks for id 0.
                    if (jcbCategoria.getSelectedIndex() == 0) {
                        Categoria categoria = null;
                        idCategoria = "";
                    } else {
                        Categoria categoria = (Categoria) jcbCategoria.getSelectedItem();
                        idCategoria = (" and idCategoria = " + categoria.getId());
                    }

                    // The unit clause comes before the brand clause in the text. Parameters are
                    // numbered in that order, so the unit must be bound first and the brands after
                    // it.
                    sql = "select id, nome, unMed, estoqueAtual, estoqueMin, vlrCusto, vlrMargem, vlrVenda from produtos where idEmpresa = " + empresa.getId() + " and inativo = 'N'" + un + marca + estoque + idCategoria + ordem;

                    PreparedStatement pst = conn.prepareStatement(sql);
                    // Placeholders are numbered from 1. With a unit and two brands, the unit is
                    // bound at 1 and the brands at 2 and 3; with no unit, the brands start at 1.
                    int idx = 1;
                    if (unMed != null) {
                        pst.setString(idx++, unMed);
                    }
                    for (int i = 0; i < marcas.length; i++) {
                        pst.setString(idx++, marcas[i]);
                    }

                    ResultSet rs = pst.executeQuery();

                    // The report reads columns from this open result set while it fills, so the
                    // connection must still be open here.
                    JRResultSetDataSource relatResult = new JRResultSetDataSource(rs);

                    // This report gets an empty parameter map; all of its data comes from the
                    // result set columns.
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP13_PRODUTOS.jasper"), new HashMap(), relatResult);

                    jbVisualizar.setEnabled(true);

                    PrinterService.dialog(jpPrint, "Registro de Inventário");
                } catch (Exception ex) {
                    jbVisualizar.setEnabled(true);
                    progress.dispose();
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Same filter handling as relProdutos, but it selects reference and brand as well, supports
     * the below-minimum option and fills the stock report. It also closes the progress window
     * before opening the print dialog.
     */
    public void relEstoque() {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        final FrmStatusProgress progress = FrmStatusProgress.get();
        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                jbVisualizar.setEnabled(false);
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                try (Connection conn = Database.get()) {
                    String un = "";
                    String marca = "";
                    String ordem = "";
                    String estoque = "";
                    String idCategoria = "";
                    String sql = null;
                    String[] marcas = new String[0];
                    if (jtfMarca.getText().trim().equals("") | jtfMarca.getText().equals("Ex.: Marca1, Marca2, Marca3")) {
                        marca = "";
                    } else {
                        // Same split as relProdutos: comma plus space, keeping trailing empty
                        // pieces, one bound parameter per piece.
                        marcas = jtfMarca.getText().split(", ", -1);
                        marca = (" and marca in (" + Arrays.stream(marcas).map(m -> "?").collect(Collectors.joining(", ")) + ")");
                    }

                    if (jcbOrdem.getSelectedIndex() == 0) {
                        ordem = " order by id";
                    } else if (jcbOrdem.getSelectedIndex() == 1) {
                        ordem = " order by nome";
                    } else if (jcbOrdem.getSelectedIndex() == 2) {
                        ordem = " order by referencia asc, id asc";
                    }

                    if (jcbEstoque.getSelectedIndex() == 0) {
                        estoque = " and estoqueAtual > 0";
                    } else if (jcbEstoque.getSelectedIndex() == 1) {
                        estoque = " and estoqueAtual <= 0";
                    } else if (jcbEstoque.getSelectedIndex() == 2) {
                        // Products with a minimum of 0 are left out. Stock 2 with minimum 5 is
                        // listed; stock 2 with minimum 0 is not.
                        estoque = " and estoqueAtual < estoqueMin and estoqueMin != 0";
                    } else {
                        estoque = "";
                    }

                    String unMed = null;
                    if (jcbUN.getSelectedIndex() == 0) {
                        UnidadeMedida unidade = null;
                        un = "";
                    } else {
                        UnidadeMedida unidade = (UnidadeMedida) jcbUN.getSelectedItem();
                        un = " and unMed = ?";
                        unMed = unidade.getUnMed();
                    }

                    if (jcbCategoria.getSelectedIndex() == 0) {
                        Categoria categoria = null;
                        idCategoria = "";
                    } else {
                        Categoria categoria = (Categoria) jcbCategoria.getSelectedItem();
                        idCategoria = (" and idCategoria = " + categoria.getId());
                    }

                    sql = "select id, referencia, nome, marca, unMed, estoqueMin, estoqueAtual, vlrCusto from produtos where idEmpresa = " + empresa.getId() + " and inativo = 'N'" + un + marca + estoque + idCategoria + ordem;

                    PreparedStatement pst = conn.prepareStatement(sql);
                    // The binding order follows the text order: the unit parameter first if
                    // present, then each brand.
                    int idx = 1;
                    if (unMed != null) {
                        pst.setString(idx++, unMed);
                    }
                    for (int i = 0; i < marcas.length; i++) {
                        pst.setString(idx++, marcas[i]);
                    }

                    ResultSet rs = pst.executeQuery();

                    JRResultSetDataSource relatResult = new JRResultSetDataSource(rs);

                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP13_ESTOQUE.jasper"), new HashMap(), relatResult);

                    jbVisualizar.setEnabled(true);
                    // Here the progress window is closed on success before the dialog opens.
                    progress.dispose();

                    PrinterService.dialog(jpPrint, "Registro de estoque");
                } catch (Exception ex) {
                    jbVisualizar.setEnabled(true);
                    progress.dispose();
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Wraps a value as a single-quoted SQL string for relInventario: null becomes '', backslashes
     * are doubled and single quotes are doubled. For example O'Neil becomes 'O''Neil' and a\b
     * becomes 'a\\b'.
     */
    private static String literalSql(String valor) {
        String texto = valor == null ? "" : valor;
        return "'" + texto.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Reloads the category combo: the empty entry at index 0 stands for no category filter, and
     * the controller's categories follow in the order returned. It clears first, so repeated calls
     * do not duplicate items.
     */
    public void cCategorias() {
        this.jcbCategoria.removeAllItems();
        this.jcbCategoria.addItem(Categoria.empty());
        List<Categoria> categorias = this.categoriaController.getAll();
        categorias.forEach(c -> this.jcbCategoria.addItem(c));
    }

    /**
     * Reloads the unit combo the same way, with the empty entry at index 0 meaning no unit filter;
     * the report methods check for index 0.
     */
    public void cUnidades() {
        this.jcbUN.removeAllItems();
        this.jcbUN.addItem(UnidadeMedida.empty());
        List<UnidadeMedida> unidades = this.unMedController.getAll();
        unidades.forEach(c -> this.jcbUN.addItem(c));
    }

    private ButtonGroup buttonGroup;
    /**
     * Holds the date that Visualizar requires; relInventario uses it as the movement cut-off and
     * as the pDataEstoque parameter.
     */
    private DatePicker dpEmissao;
    private JLabel jLabel1;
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
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JComboBox<Categoria> jcbCategoria;
    /**
     * Its selected index is read by relProdutos and relEstoque only; relInventario has no
     * stock-condition filter.
     */
    private JComboBox<String> jcbEstoque;
    private JComboBox<String> jcbOrdem;
    /**
     * Its selected index decides which report method Visualizar runs and whether the date and
     * stock controls are enabled.
     */
    private JComboBox jcbTipo;
    private JComboBox<UnidadeMedida> jcbUN;
    private JCheckBox jcbUtilizarCustoDeCadastro;
    private JFormattedTextField jftfDataEmissao;
    private JSpinner jsPagInicial;
    private ETextField jtfLivro;
    /**
     * Holds either the placeholder or a comma-separated brand list; each report method parses it
     * on its own.
     */
    private JTextField jtfMarca;

}
