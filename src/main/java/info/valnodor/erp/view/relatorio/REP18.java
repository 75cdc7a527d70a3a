/*
 * Builds the "Lista de preços" report screen: an internal frame whose combos, checkboxes and brand
 * field become a SQL filter over the current company's non-service products, whose rows fill a
 * JasperReports template shown through a print dialog. One frame is shared through a static field
 * that getInstancia fills on demand and the closed-frame listener clears again. The constructor
 * lays out the components, binds Escape to dispose, then loads the category and unit combos, each
 * headed by a placeholder entry. visualizar builds and runs the query on a SwingWorker thread,
 * reading several combos by selected index, so each combo's item order is part of the query logic.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.controller.CategoriaController;
import info.valnodor.erp.controller.UnMedController;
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

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report frame; it holds no report data between runs, and each click on the preview button reads
 * the current widget state and builds a new query from it.
 */
public final class REP18 extends JInternalFrame {

	private static final Logger log = LoggerFactory.getLogger(REP18.class);

	/**
	 * Shared frame handed out by getInstancia; set back to null in formInternalFrameClosed, so
	 * after a close the next call builds a new frame with freshly loaded combos.
	 */
	private static REP18 FrmRelatorioListaPrecos;

	/**
	 * Supplies the category list that cCategorias copies into jcbCategoria, in the order getAll
	 * returns it.
	 */
	private final CategoriaController categoriaController = new CategoriaController();
	/**
	 * Supplies the unit list that cUnidades copies into jcbUN.
	 */
	private final UnMedController unMedController = new UnMedController();
	

	private javax.swing.ButtonGroup buttonGroup;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private info.valnodor.erp.components.button.ButtonFechar jbFechar;
	private info.valnodor.erp.components.button.ButtonVisualizar jbVisualizar;
	private javax.swing.JCheckBox jcbAgruparPorCategoria;
	/**
	 * Entries are Categoria objects; the selected one with a nonzero getId() adds a p.idCategoria
	 * filter, while an id of 0 leaves categories unfiltered.
	 */
	private javax.swing.JComboBox<Categoria> jcbCategoria;
	/**
	 * Selected index picks the stock condition in visualizar: 0 stock above zero, 1 stock zero or
	 * negative, 2 minimum stock set above zero, 3 no stock condition.
	 */
	private javax.swing.JComboBox<String> jcbEstoque;
	private javax.swing.JCheckBox jcbModeloDuasColunas;
	/**
	 * Index 0 orders rows by product id, any other index by product name.
	 */
	private javax.swing.JComboBox<String> jcbOrdem;
	/**
	 * Index 0 ("Ativo") becomes p.inativo = 'N', any other index becomes 'S'.
	 */
	private javax.swing.JComboBox<String> jcbSituacao;
	private javax.swing.JComboBox<UnidadeMedida> jcbUN;
	/**
	 * Free text of brands separated by a comma and a space, turned into the parameters of a SQL
	 * "in" list.
	 */
	private javax.swing.JTextField jtfMarca;
	
	
    /**
     * initComponents has to run first: the key listeners and the combo loading below work on the
     * components it creates.
     */
    public REP18() {
        initComponents();
        // Every component that ErpUtil.findComponents returns for the content pane gets its own
        // listener, so Escape closes the frame whichever of them holds focus.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach((JComponent c) -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        REP18.this.dispose();
                    }
                }
            });
        });

        // Combos are filled here, once per frame instance; a frame reopened after closing is a new
        // instance and reloads them.
        cCategorias();
        cUnidades();
    }

    /**
     * Returns the shared frame, creating it when none exists yet or after the last one was closed.
     */
    public static REP18 getInstancia() {
        if (FrmRelatorioListaPrecos == null) {
            FrmRelatorioListaPrecos = new REP18();
        }

        return FrmRelatorioListaPrecos;
    }


    // <editor-fold defaultstate="collapsed" desc="Generated Code">
  //GEN-BEGIN:initComponents
    private void initComponents() {

        this.buttonGroup = new ButtonGroup();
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
        this.jcbSituacao = new JComboBox<>();
        this.jcbAgruparPorCategoria = new JCheckBox();
        this.jcbModeloDuasColunas = new JCheckBox();
        this.jPanel2 = new JPanel();
        this.jbVisualizar = new ButtonVisualizar();
        this.jbFechar = new ButtonFechar();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Lista de preços");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(537, 366));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(537, 366));
        // Of the frame events, only "closed" does work, and it resets the shared instance.
        addInternalFrameListener(new InternalFrameListener() {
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
        this.jPanel1.setPreferredSize(new Dimension(580, 110));

        this.jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel1.setText("Categorias:");

        this.jLabel2.setText("Marcas:");

        this.jtfMarca.setToolTipText("Ex.: Marca1, Marca2, Marca3");
        this.jtfMarca.setPreferredSize(new Dimension(64, 30));
        this.jtfMarca.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfMarcaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfMarcaFocusLost(evt);
            }
        });

        // visualizar tests only whether index 0 is selected, so "Código" must stay first.
        this.jcbOrdem.setModel(new DefaultComboBoxModel<>(new String[] { "Código", "Descrição" }));
        this.jcbOrdem.setPreferredSize(new Dimension(60, 30));

        this.jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel4.setText("Ordenar:");

        this.jcbEstoque.setModel(new DefaultComboBoxModel<>(new String[] { "Imprimir produtos com estoque", "Imprimir produtos sem estoque", "Imprimir estoque mínimo", "Imprimir todos" }));
        this.jcbEstoque.setPreferredSize(new Dimension(60, 30));

        this.jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel5.setText("Estoque:");

        this.jcbCategoria.setFocusable(false);
        this.jcbCategoria.setPreferredSize(new Dimension(60, 30));

        this.jcbUN.setFocusable(false);
        this.jcbUN.setPreferredSize(new Dimension(60, 30));

        this.jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel3.setText("Unidade Med.:");

        this.jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        this.jLabel6.setText("Situação:");

        // "Ativo" must stay at index 0 for the 'N'/'S' mapping in visualizar.
        this.jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[] { "Ativo", "Inativo" }));
        this.jcbSituacao.setPreferredSize(new Dimension(60, 30));

        this.jcbAgruparPorCategoria.setText("Agrupar por categoria");
        this.jcbAgruparPorCategoria.setPreferredSize(new Dimension(139, 30));

        this.jcbModeloDuasColunas.setText("Modelo duas colunas");
        this.jcbModeloDuasColunas.setPreferredSize(new Dimension(139, 30));

        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        this.jPanel1.setLayout(jPanel1Layout);
        // Horizontally the category combo and brand field stretch with the frame, while the
        // situation, stock, unit and order combos keep fixed widths of 86, 220, 130 and 98.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(this.jtfMarca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(this.jLabel1)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(this.jcbCategoria, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(this.jLabel6)
                            .addComponent(this.jcbSituacao, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(this.jLabel2, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jLabel5)
                                    .addComponent(this.jcbEstoque, GroupLayout.PREFERRED_SIZE, 220, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jLabel3)
                                    .addComponent(this.jcbUN, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                    .addComponent(this.jLabel4)
                                    .addComponent(this.jcbOrdem, GroupLayout.PREFERRED_SIZE, 98, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(this.jcbAgruparPorCategoria, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(this.jcbModeloDuasColunas, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 38, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically the rows are category and situation, then stock, unit and order, then the
        // brand label and field, then the two checkboxes side by side.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.jcbCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(this.jLabel3, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGap(25, 25, 25)
                            .addComponent(this.jcbUN, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel5, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.jcbEstoque, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(this.jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(this.jcbOrdem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(this.jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(this.jtfMarca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(this.jcbModeloDuasColunas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(this.jcbAgruparPorCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        // "Center" and "South" are BorderLayout constraints, so the filter panel takes the spare
        // space and the button bar sits at the bottom.
        getContentPane().add(this.jPanel1, "Center");

        // UIDefaults.getColor yields null when the key holds no Color, and a null background makes
        // the panel use its parent's colour.
        this.jPanel2.setBackground(UIManager.getDefaults().getColor("Panel.bottom"));
        this.jPanel2.setPreferredSize(new Dimension(377, 50));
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

        getContentPane().add(this.jPanel2, "South");

        // Sizes the frame from the preferred sizes, with 537 by 366 as the minimum.
        pack();
    }// </editor-fold>//GEN-END:initComponents

  private void jtfMarcaFocusGained(FocusEvent evt) {//GEN-FIRST:event_jtfMarcaFocusGained
        
  }//GEN-LAST:event_jtfMarcaFocusGained

  private void jtfMarcaFocusLost(FocusEvent evt) {//GEN-FIRST:event_jtfMarcaFocusLost
      
  }//GEN-LAST:event_jtfMarcaFocusLost

    /**
     * Clearing the static reference makes the next getInstancia call build a fresh frame instead
     * of returning the closed one.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelatorioListaPrecos = null;
    }

    private void jbVisualizarActionPerformed(ActionEvent evt) {
        visualizar();
    }

    /**
     * dispose fires the internal-frame closed event, which in turn clears the shared instance.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Captures the current company and progress window on the calling thread, disables the preview
     * button so a second click cannot start a parallel run, then does all query and report work in
     * a SwingWorker. The button is enabled again after the report is filled or when an exception
     * is caught.
     */
    public void visualizar() {
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        final FrmStatusProgress progress = FrmStatusProgress.get();

        this.jbVisualizar.setEnabled(false);
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                REP18.this.jbVisualizar.setEnabled(false);
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                try (
                        Connection conn = Database.get();) {
                    StringBuilder query = new StringBuilder();
                    // These columns, including the aliases local, empresa, cnpj, ie and categoria,
                    // are the fields the Jasper template reads from the result set.
                    query.append("select p.id, p.referencia, p.nome, coalesce(p.local, '') as local, p.unMed, p.vlrVenda, \n");
                    query.append("e.nome as empresa, e.cpfCnpj as cnpj, e.ie, \n");
                    query.append("p.idCategoria, COALESCE(c.nome, 'SEM CATEGORIA') as categoria \n");
                    query.append("from produtos p \n");
                    // Left joins keep products that have no matching company or category; COALESCE
                    // then labels the latter "SEM CATEGORIA".
                    query.append("left join empresas e on e.id = p.idEmpresa \n");
                    query.append("left join categorias c on p.idEmpresa = c.idEmpresa AND p.idCategoria = c.id \n");
                    // The company id goes into the text directly; only products flagged servico =
                    // 'N' are listed.
                    query.append("where p.idEmpresa = ").append(empresa.getId()).append(" and p.servico = 'N' \n");

                    // Example: "Inativo" selected (index 1) gives "and p.inativo = 'S'", listing
                    // only inactive products.
                    String situacao = jcbSituacao.getSelectedIndex() == 0 ? "N" : "S";
                    query.append("and p.inativo = '").append(situacao).append("' ");

                    UnidadeMedida unMed = (UnidadeMedida) jcbUN.getSelectedItem();
                    // The placeholder unit at the top of jcbUN is skipped when its id is 0; any
                    // other unit is filtered by its unit code as a quoted string.
                    if (unMed.getId() != 0) {
                        query.append(" and p.unMed = '").append(unMed.getUnMed()).append("' ");
                    }

                    Categoria categoria = (Categoria) jcbCategoria.getSelectedItem();
                    // A category filter is added only for a nonzero id, written as a quoted value
                    // compared with p.idCategoria.
                    if (categoria.getId() != 0) {
                        query.append(" and p.idCategoria = '").append(categoria.getId()).append("' ");
                    }

                    // Marcas separadas por ", " viram parâmetros do "in"
                    List<String> marcas = new ArrayList<>();
                    String marca = jtfMarca.getText();
                    if (StringUtils.isNotBlank(marca)) {
                        // The split uses exactly ", " and keeps trailing empty pieces: "Marca1,
                        // Marca2" gives two values and "in (?, ?)", "A, " gives "A" and "", and
                        // "A,B" stays one value "A,B". Pieces are not trimmed, so each must match
                        // p.marca exactly.
                        marcas.addAll(Arrays.asList(marca.split(", ", -1)));
                        String filtro = "and p.marca in (" + String.join(", ", Collections.nCopies(marcas.size(), "?")) + ") ";
                        query.append(filtro);
                    }

                    // Maps the stock combo's index to a condition; index 3 matches no case and
                    // adds nothing.
                    switch (jcbEstoque.getSelectedIndex()) {
                        case 0:
                            query.append("and p.estoqueAtual > 0 ");
                            break;
                        case 1:
                            query.append("and p.estoqueAtual <= 0 ");
                            break;
                        case 2:
                            query.append("and p.estoqueMin > 0 ");
                            break;
                    }

                    // With grouping on, categoria sorts first so each category's rows are
                    // contiguous, e.g. "order by categoria ASC,  p.nome ASC" for grouping plus
                    // ordering by description.
                    query.append("order by ");
                    if (jcbAgruparPorCategoria.isSelected()) {
                        query.append("categoria ASC, ");
                    }

                    if (REP18.this.jcbOrdem.getSelectedIndex() == 0) {
                        query.append(" p.id ASC ");
                    } else {
                        query.append(" p.nome ASC ");
                    }

                    try (
                            PreparedStatement pst = conn.prepareStatement(query.toString());) {
                        // The brand values are the only "?" placeholders in the query, so they
                        // bind in order to positions 1 through marcas.size(); with no brands the
                        // loop does nothing.
                        for (int i = 0; i < marcas.size(); i++) {
                            pst.setString(i + 1, marcas.get(i));
                        }
                        try (
                                ResultSet rs = pst.executeQuery();) {
                        
                         // The data source reads rows straight from rs, so the fill below must
                         // finish inside this block, before the result set is closed.
                         JRResultSetDataSource relatorioDataSource = new JRResultSetDataSource(rs);
                         Map<String, Object> parametros = new HashMap<>();
                         // Tells the template whether to print category grouping, matching the
                         // extra sort applied above.
                         parametros.put("pAgruparCategoria", jcbAgruparPorCategoria.isSelected());
                    
                         // Picks the two-column template when that checkbox is ticked, otherwise
                         // the standard one; both are loaded through JasperUtil.loadReport.
                         String modelo = jcbModeloDuasColunas.isSelected() ? "REP18_DUASCOLUNAS.jasper" : "REP18.jasper";
                    
                         JasperReport jpReport = JasperUtil.loadReport(modelo);
                         // Filling consumes every row of the result set and produces the finished
                         // pages held in jpPrint.
                         JasperPrint jpPrint = JasperFillManager.fillReport(jpReport, parametros, relatorioDataSource);
                         REP18.this.jbVisualizar.setEnabled(true);
                         // The filled report goes to PrinterService.dialog under the title
                         // "Relatório Lista de Preços".
                         PrinterService.dialog(jpPrint, "Relatório Lista de Preços");
                    
                        }
                    }

                } catch (Exception ex) {
                    // Any failure, whether SQL, template loading or filling, ends here: the button
                    // is enabled again, the progress window is closed and the error is shown in a
                    // dialog.
                    REP18.this.jbVisualizar.setEnabled(true);
                    progress.dispose();
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                // The worker returns no value; its results are only the dialog and the restored
                // button state.
                return null;
            }
        };
        // Starts the worker on a background thread, so visualizar returns at once.
        worker.execute();
    }

    /**
     * Rebuilds the category combo: the Categoria.empty() entry first, so index 0 means no category
     * filter, then each category from the controller. Calling it again replaces the old entries
     * rather than appending to them.
     */
    public void cCategorias() {
        jcbCategoria.removeAllItems();
        jcbCategoria.addItem(Categoria.empty());
        List<Categoria> categorias = categoriaController.getAll();
        categorias.forEach((c) -> {
            jcbCategoria.addItem(c);
        });
    }

    /**
     * Same pattern for units: the UnidadeMedida.empty() entry first, then every unit from
     * unMedController, after clearing any previous entries.
     */
    public void cUnidades() {
        jcbUN.removeAllItems();
        jcbUN.addItem(UnidadeMedida.empty());
        List<UnidadeMedida> unidades = unMedController.getAll();
        unidades.forEach((c) -> {
            jcbUN.addItem(c);
        });
    }
}
