/*
 * Lets the user pick products, either from the current company's catalogue or from purchase
 * documents, and prints thermal labels for them with JasperReports. The search fields, the
 * search-type combo and the barcode checkbox all call carregarProdutos, which builds a SQL query
 * and refills the left table. The arrow buttons and a double click move row objects between that
 * table and the right table of labels, whose quantity and value columns are editable.
 * geraImpressao copies each label row once per unit of its quantity. It then fills one report per
 * group of as many labels as the chosen model has columns, merges the pages and passes them to
 * PrinterService in a SwingWorker. getInstancia caches one frame in a static field that is cleared
 * on close, and the chosen model and barcode filter are kept in application properties.
 */
package info.valnodor.erp.view.etiquetas;

import com.formdev.flatlaf.FlatClientProperties;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EButtonPadrao;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.dto.relatorio.ModelEtqProd;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.enums.EtiquetaProdutoModeloEnum;
import info.valnodor.erp.enums.EtiquetaTermicaProdutoModeloEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing internal frame that holds both tables and the print controls. Its listeners run on the
 * event thread; only the report filling inside geraImpressao runs on a worker thread.
 */
public final class EtiquetaTermicaProduto extends javax.swing.JInternalFrame {

   private static final Logger log = LoggerFactory.getLogger(EtiquetaTermicaProduto.class);
   /**
    * Set by getInstancia and reset to null in formInternalFrameClosed, so a disposed frame is not
    * returned again and the next call builds a fresh one with a newly loaded product list.
    */
   private static EtiquetaTermicaProduto instancia;

   //grade de produtos / etiqutas
   AnnotationResolver resolverProdutos = new AnnotationResolver(ModelEtqProd.class);
   /**
    * Model for the search results. carregarProdutos fills its ModelEtqProd rows, and the add
    * buttons move them into tableModelEtiquetas.
    */
   final ObjectTableModel<ModelEtqProd> tableModelProdutos = new ObjectTableModel<>(resolverProdutos, "id:Código,nome:Descrição,valor");

   AnnotationResolver resolverEtiquetas = new AnnotationResolver(ModelEtqProd.class);
   /**
    * Model for the labels to print. It adds the quantidade column, and the constructor makes Qtd.
    * and Valor editable. geraImpressao reads quantidade and valor from the rows this model holds.
    */
   final ObjectTableModel<ModelEtqProd> tableModelEtiquetas = new ObjectTableModel<>(resolverEtiquetas, "id:Código,nome:Descrição,valor:Valor,quantidade:Qtd.");

   /**
    * Returns the cached frame, or creates one on first use or after the previous frame was closed.
    */
   public static EtiquetaTermicaProduto getInstancia() {
      if (instancia == null) {
         instancia = new EtiquetaTermicaProduto();
      }
      return instancia;
   }

   /**
    * Builds the components, then adds key handling, styling, table models, renderers and saved
    * preferences, and loads the product list last. carregarProdutos runs last because it reads
    * jcbExibirSemBarras, which must already hold the saved setting.
    */
   public EtiquetaTermicaProduto() {
      initComponents();

      // Fecha a janela ao pressionar ESC em qualquer componente
      ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
         // Each component present after initComponents gets its own listener. Components added
         // later would not close the frame on ESC. dispose fires internalFrameClosed, which clears
         // instancia.
         @Override
         public void keyReleased(KeyEvent evt) {
            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
               dispose();
            }
         }
      }));

      // Aqui são utilizadas classes de estilização do flatlaf
      jPanel8.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
      jLabel1.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-text");
      // The hand cursor set here replaces the default cursor that initComponents gave the four
      // arrow buttons.
      jbAdicionar.setCursor(new Cursor(Cursor.HAND_CURSOR));
      jbAdicionarTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
      jbRemover.setCursor(new Cursor(Cursor.HAND_CURSOR));
      jbRemoverTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
      jbAdicionar.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
      jbAdicionarTodos.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
      jbRemover.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");
      jbRemoverTodos.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");

      // setTable Produtos
      final StripedCellRenderer renderer = new StripedCellRenderer();
      // One StripedCellRenderer serves every column of both tables. It is set both as the Object
      // default and on each column, so columns of other classes, such as numbers, use it too.
      jtProdutos.setModel(tableModelProdutos);
      jtProdutos.setDefaultRenderer(Object.class, renderer);
      IntStream.range(0, jtProdutos.getColumnCount()).forEach((i) -> {
         jtProdutos.getColumnModel().getColumn(i).setCellRenderer(renderer);
      });
      // Widths are found by header text through findColumn, so renaming a header in the model spec
      // must be matched here.
      jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Código")).setPreferredWidth(65);
      jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Descrição")).setPreferredWidth(220);
      jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Valor")).setPreferredWidth(100);

      // setTable Gerar Etiquetas
      jtEtiquetas.setModel(tableModelEtiquetas);
      // Only these two columns accept edits. The Qtd. typed here is the quantidade that
      // geraImpressao uses to decide how many copies of the product it prints.
      tableModelEtiquetas.setColEditable(tableModelEtiquetas.findColumn("Qtd."), true);
      tableModelEtiquetas.setColEditable(tableModelEtiquetas.findColumn("Valor"), true);
      jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Código")).setPreferredWidth(65);
      jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Descrição")).setPreferredWidth(220);
      jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Valor")).setPreferredWidth(100);
      jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Qtd.")).setPreferredWidth(80);
      jtEtiquetas.setDefaultRenderer(Object.class, renderer);
      IntStream.range(0, jtEtiquetas.getColumnCount()).forEach((i) -> {
         jtEtiquetas.getColumnModel().getColumn(i).setCellRenderer(renderer);
      });

      // ComboBox ModeloImpressao
      jcbModeloImpressao.setModel(new DefaultComboBoxModel<>(EtiquetaTermicaProdutoModeloEnum.values()));

      //Lendo propriedades salvas ao carregar o formulário
      String modeloString = ErpApplication.EProp.prop().getString("etiquetas_termica_produtos_modelo", EtiquetaTermicaProdutoModeloEnum.MODELO_2C_39MM_TERMICA.name());
      // The saved name is read with MODELO_2C_39MM_TERMICA as the default and turned back into an
      // enum by fromValue. The item listener from initComponents is already attached, so if the
      // selection changes here jcbModeloImpressaoItemStateChanged stores the same name again.
      jcbModeloImpressao.setSelectedItem(EtiquetaTermicaProdutoModeloEnum.fromValue(modeloString));

      //Deixa marcado o checkbox "Exibir produtos em barras" ou não, com base na propriedade salva
      jcbExibirSemBarras.setSelected(ErpApplication.EProp.prop().getBoolean("etiquetas_termica_produtos_exibir_sem_barras", false));

      // An empty search with jcbBusca at index 0 takes the first branch of carregarProdutos and
      // lists every active, non-service product of the current company.
      carregarProdutos("");
   }

   /**
    * Lays out a title bar at the top, the two tables side by side in the center with the arrow
    * buttons between them, and the search and print controls at the bottom. Each listener only
    * forwards to a handler method further down.
    */
   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {

      jPanel8 = new JPanel();
      jLabel1 = new JLabel();
      jPanel1 = new JPanel();
      jPanel4 = new JPanel();
      jScrollPane1 = new JScrollPane();
      jtProdutos = new JTable();
      jPanel3 = new JPanel();
      jbAdicionarTodos = new JButton();
      jbAdicionar = new JButton();
      jbRemover = new JButton();
      jbRemoverTodos = new JButton();
      jPanel7 = new JPanel();
      jbAjustarColunasAoConteudoProdutos = new EButtonPadrao();
      jPanel5 = new JPanel();
      jScrollPane2 = new JScrollPane();
      jtEtiquetas = new ETable();
      jPanel6 = new JPanel();
      jbAjustarColunasAoConteudoEtiquetas = new EButtonPadrao();
      jPanel2 = new JPanel();
      jbVisualizar = new ButtonVisualizar();
      jbFechar = new ButtonFechar();
      jcbModeloImpressao = new JComboBox<>();
      jtfPesquisar = new ETextField();
      jLabel2 = new JLabel();
      jtfNumeroCompra = new ETextField();
      jcbBusca = new JComboBox<>();
      jcbExibirSemBarras = new JCheckBox();

      setClosable(true);
      setIconifiable(true);
      setMaximizable(true);
      setResizable(true);
      setTitle("Etiquetas Térmica para Produtos");
      setToolTipText("");
      setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
      setMinimumSize(new Dimension(957, 652));
      setNormalBounds(new Rectangle(0, 0, 0, 0));
      setPreferredSize(new Dimension(957, 652));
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
      // Forwards every bound property change. formPropertyChange reacts only to maximum, which
      // JInternalFrame fires when the frame is maximized or restored.
      addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent evt) {
            formPropertyChange(evt);
         }
      });

      jPanel8.setPreferredSize(new Dimension(945, 50));
      jPanel8.setLayout(new BorderLayout());

      jLabel1.setFont(new Font("Segoe UI Semibold", 0, 16)); // NOI18N
      jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
      jLabel1.setText("ETIQUETAS TÉRMICAS");
      jPanel8.add(jLabel1, BorderLayout.CENTER);

      getContentPane().add(jPanel8, BorderLayout.NORTH);

      // One row with any number of columns and a 4-pixel horizontal gap, so the product panel and
      // the label panel get equal widths.
      jPanel1.setLayout(new GridLayout(1, 0, 4, 0));

      jPanel4.setLayout(new BorderLayout());

      jtProdutos.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
      // With auto-resize off, the preferred widths set in the constructor are kept and a
      // horizontal scroll bar appears when the columns are wider than the viewport.
      jtProdutos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jtProdutos.setRowHeight(30);
      jtProdutos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jtProdutos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jtProdutos.getTableHeader().setReorderingAllowed(false);
      // A press listener sees a click count of 2 on the second press, which jtProdutosMousePressed
      // uses to detect a double click.
      jtProdutos.addMouseListener(new MouseAdapter() {
         public void mousePressed(MouseEvent evt) {
            jtProdutosMousePressed(evt);
         }
      });
      jScrollPane1.setViewportView(jtProdutos);

      jPanel4.add(jScrollPane1, BorderLayout.CENTER);

      jPanel3.setBorder(BorderFactory.createEmptyBorder(50, 0, 0, 0));
      jPanel3.setPreferredSize(new Dimension(65, 65));

      // Alignment 1 is FlowLayout.CENTER, with no horizontal gap and 6 pixels vertical. In the
      // 65-pixel panel the 50-pixel buttons wrap one per line, below the 50-pixel top border set
      // above.
      FlowLayout flowLayout1 = new FlowLayout(1, 0, 6);
      flowLayout1.setAlignOnBaseline(true);
      jPanel3.setLayout(flowLayout1);

      jbAdicionarTodos.setIcon(new ImageIcon(getClass().getResource("/icons/etiquetas/Fast Forward_1.png"))); // NOI18N
      jbAdicionarTodos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      // The arrow buttons take no focus, so clicking them leaves focus on the table whose
      // selection they act on.
      jbAdicionarTodos.setFocusable(false);
      jbAdicionarTodos.setPreferredSize(new Dimension(50, 35));
      jbAdicionarTodos.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbAdicionarTodosActionPerformed(evt);
         }
      });
      jPanel3.add(jbAdicionarTodos);

      jbAdicionar.setIcon(new ImageIcon(getClass().getResource("/icons/etiquetas/Sort Right_1.png"))); // NOI18N
      jbAdicionar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      jbAdicionar.setFocusable(false);
      jbAdicionar.setPreferredSize(new Dimension(50, 35));
      jbAdicionar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbAdicionarActionPerformed(evt);
         }
      });
      jPanel3.add(jbAdicionar);

      jbRemover.setIcon(new ImageIcon(getClass().getResource("/icons/etiquetas/Sort Left_1.png"))); // NOI18N
      jbRemover.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      jbRemover.setFocusable(false);
      jbRemover.setPreferredSize(new Dimension(50, 35));
      jbRemover.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbRemoverActionPerformed(evt);
         }
      });
      jPanel3.add(jbRemover);

      jbRemoverTodos.setIcon(new ImageIcon(getClass().getResource("/icons/etiquetas/Rewind.png"))); // NOI18N
      jbRemoverTodos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      jbRemoverTodos.setFocusable(false);
      jbRemoverTodos.setPreferredSize(new Dimension(50, 35));
      jbRemoverTodos.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbRemoverTodosActionPerformed(evt);
         }
      });
      jPanel3.add(jbRemoverTodos);

      jPanel4.add(jPanel3, BorderLayout.EAST);

      jPanel7.setPreferredSize(new Dimension(508, 50));
      jbAjustarColunasAoConteudoProdutos.setText("Ajustar colunas ao conteudo");
      jbAjustarColunasAoConteudoProdutos.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbAjustarColunasAoConteudoProdutosActionPerformed(evt);
         }
      });
      GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
      jPanel7.setLayout(jPanel7Layout);
      // In these GroupLayout calls -2 is PREFERRED_SIZE and -1 is DEFAULT_SIZE, so the button
      // stays 245 pixels wide and the trailing gap absorbs extra width.
      jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel7Layout.createSequentialGroup().addContainerGap().addComponent(jbAjustarColunasAoConteudoProdutos, -2, 245, -2).addContainerGap(219, Short.MAX_VALUE)));
      jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup().addContainerGap(14, Short.MAX_VALUE).addComponent(jbAjustarColunasAoConteudoProdutos, -2, -1, -2).addContainerGap()));

      jPanel4.add(jPanel7, BorderLayout.PAGE_START);

      jPanel1.add(jPanel4);

      jPanel5.setLayout(new BorderLayout());

      jtEtiquetas.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
      jtEtiquetas.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jtEtiquetas.setRowHeight(30);
      jtEtiquetas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jtEtiquetas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jtEtiquetas.setShowGrid(true);
      jtEtiquetas.getTableHeader().setReorderingAllowed(false);
      jScrollPane2.setViewportView(jtEtiquetas);

      jPanel5.add(jScrollPane2, BorderLayout.CENTER);

      jPanel6.setPreferredSize(new Dimension(508, 50));
      jbAjustarColunasAoConteudoEtiquetas.setText("Ajustar colunas ao conteudo");
      jbAjustarColunasAoConteudoEtiquetas.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbAjustarColunasAoConteudoEtiquetasActionPerformed(evt);
         }
      });
      GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
      jPanel6.setLayout(jPanel6Layout);
      jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel6Layout.createSequentialGroup().addContainerGap().addComponent(jbAjustarColunasAoConteudoEtiquetas, -2, 245, -2).addContainerGap(219, Short.MAX_VALUE)));
      jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup().addContainerGap(14, Short.MAX_VALUE).addComponent(jbAjustarColunasAoConteudoEtiquetas, -2, -1, -2).addContainerGap()));

      jPanel5.add(jPanel6, BorderLayout.PAGE_START);

      jPanel1.add(jPanel5);

      getContentPane().add(jPanel1, BorderLayout.CENTER);

      jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
      jPanel2.setPreferredSize(new Dimension(865, 110));

      jbVisualizar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbVisualizarActionPerformed(evt);
         }
      });

      jbFechar.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jbFecharActionPerformed(evt);
         }
      });

      jcbModeloImpressao.setMinimumSize(new Dimension(69, 25));
      jcbModeloImpressao.setPreferredSize(new Dimension(200, 35));
      jcbModeloImpressao.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            jcbModeloImpressaoItemStateChanged(evt);
         }
      });

      jtfPesquisar.setFont(new Font("Segoe UI", 0, 14));
      jtfPesquisar.setPlaceholder("Código/Descrição");
      jtfPesquisar.setPreferredSize(new Dimension(45, 35));
      // Every key release reloads the product list from the database with the trimmed text, so the
      // list follows the text as it is typed.
      jtfPesquisar.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            jtfPesquisarKeyReleased(evt);
         }
      });

      jLabel2.setText("Produto:");

      jtfNumeroCompra.setFont(new Font("Segoe UI", 0, 14));
      jtfNumeroCompra.setPlaceholder("N° Compra");
      jtfNumeroCompra.setPreferredSize(new Dimension(45, 35));
      // Key releases here reload the list too. carregarProdutos reads this field directly in the
      // purchase branch, so the handler passes it the product search text.
      jtfNumeroCompra.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            jtfNumeroCompraKeyReleased(evt);
         }
      });

      // The order of these entries matters: carregarProdutos and jcbBuscaItemStateChanged treat
      // index 0 as code, 1 as description and 2 as purchase number.
      jcbBusca.setModel(new DefaultComboBoxModel<>(new String[] { "Código", "Descrição", "Nota de Compra" }));
      jcbBusca.setPreferredSize(new Dimension(87, 35));
      jcbBusca.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent evt) {
            jcbBuscaItemStateChanged(evt);
         }
      });

      jcbExibirSemBarras.setText("Exibir produtos em barras");
      jcbExibirSemBarras.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            jcbExibirSemBarrasActionPerformed(evt);
         }
      });

      GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
      jPanel2.setLayout(jPanel2Layout);
      jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addContainerGap().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jcbModeloImpressao, -2, -1, -2).addGroup(jPanel2Layout.createSequentialGroup().addComponent(jcbBusca, -2, 110, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jtfNumeroCompra, -2, 149, -2))).addGap(6, 6, 6).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addComponent(jLabel2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE).addComponent(jcbExibirSemBarras)).addComponent(jtfPesquisar, -1, 345, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jbVisualizar, -2, -1, -2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jbFechar, -2, -1, -2).addContainerGap()));
      jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jcbModeloImpressao, -2, -1, -2).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(jcbExibirSemBarras))).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jbFechar, -2, -1, -2).addComponent(jbVisualizar, -2, -1, -2)).addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jtfNumeroCompra, -1, -1, -2).addComponent(jcbBusca, -2, -1, -2).addComponent(jtfPesquisar, -1, -1, -2))).addContainerGap(-1, Short.MAX_VALUE)));

      getContentPane().add(jPanel2, BorderLayout.SOUTH);

      // pack sizes the frame to the 957 by 652 preferred size set above.
      pack();
   }// </editor-fold>//GEN-END:initComponents

   private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
      // Clearing the reference makes the next getInstancia build a new frame instead of returning
      // this disposed one.
      instancia = null;
   }//GEN-LAST:event_formInternalFrameClosed

   private void jcbModeloImpressaoItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbModeloImpressaoItemStateChanged
      // Ignoring the deselection event means only the newly chosen model is saved, once per
      // change.
      if (evt.getStateChange() == ItemEvent.SELECTED) {
         EtiquetaTermicaProdutoModeloEnum modelo = (EtiquetaTermicaProdutoModeloEnum) jcbModeloImpressao.getSelectedItem();
         // Stored as the enum name, which is the form the constructor passes to fromValue when it
         // reads the value back.
         ErpApplication.EProp.setProp("etiquetas_termica_produtos_modelo", modelo.name());
      }
   }//GEN-LAST:event_jcbModeloImpressaoItemStateChanged

   private void formPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange
      // The new value is a Boolean and is stored as its text form. No code in this class reads
      // that key back.
      if ("maximum".equals(evt.getPropertyName())) {
         ErpApplication.EProp.setProp("EtiquetaTermicaProduto.maximum", String.valueOf(evt.getNewValue()));
      }
   }//GEN-LAST:event_formPropertyChange

   private void jbVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
      geraImpressao();
   }//GEN-LAST:event_jbVisualizarActionPerformed

   private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
      // dispose fires internalFrameClosed, which resets instancia.
      dispose();
   }//GEN-LAST:event_jbFecharActionPerformed

   private void jtProdutosMousePressed(MouseEvent evt) {//GEN-FIRST:event_jtProdutosMousePressed
      // A left double click reuses the add button, including its reselection of the next row.
      if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
         jbAdicionar.doClick();
      }
   }//GEN-LAST:event_jtProdutosMousePressed

   private void jbAdicionarTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAdicionarTodosActionPerformed
      // The label model receives the whole current search list, appended after any rows it already
      // holds, and then the search model is emptied.
      tableModelEtiquetas.addAll(tableModelProdutos.getData());
      tableModelProdutos.clear();
   }//GEN-LAST:event_jbAdicionarTodosActionPerformed

   /**
    * Moves the selected search row to the end of the label list, then selects the row now at the
    * same position so repeated clicks walk down the list.
    */
   private void jbAdicionarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAdicionarActionPerformed
      int linha = jtProdutos.getSelectedRow();
      if (linha != -1) {

         tableModelEtiquetas.add(tableModelProdutos.getValue(linha)); //adiciona o item na tabela de gerar etiquetas
         tableModelProdutos.remove(linha); //remove o item da tabela de busca produto

         int totalLinhas = tableModelProdutos.getRowCount();

         // Row 0 was removed and rows remain: select the row that moved up into position 0.
         if (linha == 0 && totalLinhas > 0) {
            jtProdutos.requestFocus();
            jtProdutos.setRowSelectionInterval(linha, linha);
         } else if (totalLinhas != 0 && totalLinhas <= linha) {
            // The last row was removed. For example, 5 rows with index 4 selected leave 4 rows,
            // and since 4 <= 4 the selection steps back to index 3.
            linha = linha - 1;
            jtProdutos.requestFocus();
            jtProdutos.setRowSelectionInterval(linha, linha);
         } else if (totalLinhas != 0) {
            // A middle row was removed, so the same index now holds the next row; removing index 2
            // of 5 selects what was index 3. When no rows remain, nothing is selected.
            jtProdutos.requestFocus();
            jtProdutos.setRowSelectionInterval(linha, linha);
         }
      }
   }//GEN-LAST:event_jbAdicionarActionPerformed

   /**
    * Works like jbAdicionarActionPerformed in the other direction: it sends the selected label row
    * back to the end of the search list and reselects jtEtiquetas the same way.
    */
   private void jbRemoverActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverActionPerformed
      int linha = jtEtiquetas.getSelectedRow();
      if (linha != -1) {

         tableModelProdutos.add(tableModelEtiquetas.getValue(linha)); //adiciona o item na tabela de busca produtos
         tableModelEtiquetas.remove(linha); //remove o item da tabela gerar etiquetas
         int totalLinhas = tableModelEtiquetas.getRowCount();
         if (linha == 0 && totalLinhas > 0) {
            jtEtiquetas.requestFocus();
            jtEtiquetas.setRowSelectionInterval(linha, linha);
         } else if (totalLinhas != 0 && totalLinhas <= linha) {
            linha = linha - 1;
            jtEtiquetas.requestFocus();
            jtEtiquetas.setRowSelectionInterval(linha, linha);
         } else if (totalLinhas != 0) {
            jtEtiquetas.requestFocus();
            jtEtiquetas.setRowSelectionInterval(linha, linha);
         }
      }
   }//GEN-LAST:event_jbRemoverActionPerformed

   private void jbRemoverTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverTodosActionPerformed
      // Appends every label row back to the search list and empties the label list.
      tableModelProdutos.addAll(tableModelEtiquetas.getData());
      tableModelEtiquetas.clear();
   }//GEN-LAST:event_jbRemoverTodosActionPerformed

   private void jbAjustarColunasAoConteudoProdutosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAjustarColunasAoConteudoProdutosActionPerformed
      // Fits each jtProdutos column to its content when the user asks; a new adjuster is built for
      // each click.
      TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtProdutos);
      tableColumnAdjuster.adjustColumns();
   }//GEN-LAST:event_jbAjustarColunasAoConteudoProdutosActionPerformed

   private void jbAjustarColunasAoConteudoEtiquetasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAjustarColunasAoConteudoEtiquetasActionPerformed
      TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtEtiquetas);
      tableColumnAdjuster.adjustColumns();
   }//GEN-LAST:event_jbAjustarColunasAoConteudoEtiquetasActionPerformed

   private void jtfPesquisarKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jtfPesquisarKeyReleased
      // The text is trimmed so that a box holding only spaces counts as blank and spaces don't end
      // up inside the like patterns.
      carregarProdutos(jtfPesquisar.getText().trim());
   }//GEN-LAST:event_jtfPesquisarKeyReleased

   private void jtfNumeroCompraKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jtfNumeroCompraKeyReleased
      // Passes the product search text, not the purchase number, because carregarProdutos reads
      // the purchase number itself from jtfNumeroCompra.
      carregarProdutos(jtfPesquisar.getText().trim());
   }//GEN-LAST:event_jtfNumeroCompraKeyReleased

   private void jcbBuscaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbBuscaItemStateChanged
      // Runs for both the deselected and the selected item event and only reads the current index.
      // Changing the search type doesn't reload the list; that happens on the next key release or
      // checkbox click.
      switch (jcbBusca.getSelectedIndex()) {
         case 0:
            jtfPesquisar.setPlaceholder("Código");
            // Clearing the hidden purchase number means it starts empty when the purchase search
            // is chosen again.
            jtfNumeroCompra.setText(null);
            jtfNumeroCompra.setVisible(false);
            break;
         case 1:
            jtfPesquisar.setPlaceholder("Descrição");
            jtfNumeroCompra.setText(null);
            jtfNumeroCompra.setVisible(false);
            break;
         case 2:
            jtfPesquisar.setPlaceholder("Código ou Descrição");
            // The purchase number field is shown and keeps its text, and the main text box then
            // takes a code or a description.
            jtfNumeroCompra.setVisible(true);
            break;

         default:
            jtfNumeroCompra.setText(null);
            jtfNumeroCompra.setVisible(false);
            break;
      }
      // Showing or hiding jtfNumeroCompra changes what the GroupLayout has to place, so the frame
      // is laid out again and repainted.
      revalidate();
      repaint();
   }//GEN-LAST:event_jcbBuscaItemStateChanged

   private void jcbExibirSemBarrasActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbExibirSemBarrasActionPerformed
      // Reloads first so the list follows the new barcode filter, then saves the choice that the
      // constructor reads back.
      carregarProdutos(jtfPesquisar.getText().trim());
      ErpApplication.EProp.setProp("etiquetas_termica_produtos_exibir_sem_barras", String.valueOf(jcbExibirSemBarras.isSelected()));
   }//GEN-LAST:event_jcbExibirSemBarrasActionPerformed

   /**
    * Builds the query string and a matching list of string parameters together, one entry per ? in
    * the order they appear, then refills tableModelProdutos. Which branch runs depends on the
    * jcbBusca index and on whether buscar is blank. Any exception from building, connecting or
    * reading is shown in an error dialog instead of reaching the calling handler.
    */
   public void carregarProdutos(String buscar) {
      Empresa empresa = FrmPrincipal.getEmpresaAtual();

      try {

         int buscaOpcao = jcbBusca.getSelectedIndex();
         StringBuilder query = new StringBuilder();
         List<String> parametros = new ArrayList<>();

         // The blank-text branch comes first but excludes index 2, so a purchase search with empty
         // text still goes to the movdocs branch.
         if ((StringUtils.isBlank(buscar)) && (buscaOpcao != 2)) { //lista primeiros produtos sem filtro
            // The CASE gives the promotional price while now is between promocaoIni and one day
            // after promocaoFim, and the regular price otherwise. With promocaoFim at midnight of
            // day D, the promotion counts until midnight of D+1. Each row starts with qtd 1, one
            // label.
            query.append("select id, unMed, codBarras, nome, "
                    + "(CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
            query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' ");

            // When the box is unchecked, products with an empty barcode are left out; when
            // checked, they are listed too.
            if (!jcbExibirSemBarras.isSelected()) {
               query.append("and codBarras != '' ");
            }

         } else if (StringUtils.isNotBlank(buscar) && buscaOpcao == 0) { //pesquisou por id
            query.append("select id, unMed, codBarras, nome, "
                    + "(CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
            // Matches id exactly against the whole search text, bound as the only parameter.
            query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' and id = ? ");
            parametros.add(buscar);

            if (!jcbExibirSemBarras.isSelected()) {
               query.append("and codBarras != '' ");
            }

         } else if (StringUtils.isNotBlank(buscar) && buscaOpcao == 1) { //pesquisou por nome produto
            query.append("select id, unMed, codBarras, nome, "
                    + "(CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
            query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' and nome like ? ");
            // Wrapped in % so the text can match anywhere in the name; buscar arroz becomes
            // %arroz%.
            parametros.add("%" + buscar + "%");

            if (!jcbExibirSemBarras.isSelected()) {
               query.append("and codBarras != '' ");
            }

         } else if (buscaOpcao == 2) { // pequisou por nro compra
            // Gives one row per product found in the purchase documents, with qtd summed over all
            // matching movdocs rows. A product bought in two lines of 6 and 4 units starts with 10
            // labels.
            query.append("select m.idProduto as id, p.unMed as unMed, p.codBarras as codBarras, p.nome as nome, SUM(quantidade) as qtd, (CASE WHEN p.promocaoIni <= now() and ADDDATE( p.promocaoFim, INTERVAL 1 DAY) >= now() THEN p.promocaoVlr ELSE p.vlrVenda END) as vlrVenda ");
            query.append("from movdocs m ");
            query.append("left join produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
            query.append("where m.idEmpresa = ").append(empresa.getId()).append(" and p.inativo = 'N' and p.servico = 'N' ");

            if (!jcbExibirSemBarras.isSelected()) {
               query.append("and p.codBarras != '' ");
            }

            query.append("and m.tipoDoc = 3 "); // tipo: 3 - compras

            // Without a purchase number, every purchase of the company is included. This parameter
            // is added before the product filter, in the same order as its placeholder.
            if (StringUtils.isNotBlank(jtfNumeroCompra.getText())) { //numero da nota de compra
               query.append("and m.numero = ? ");
               parametros.add(jtfNumeroCompra.getText().trim());
            }

            // Text that ErpUtil.isNaoExisteLetras accepts is matched as part of the product id, so
            // 12 matches ids 12, 112 or 1203. Other non-blank text is matched against the name.
            if (StringUtils.isNotBlank(buscar) && ErpUtil.isNaoExisteLetras(buscar)) {
               query.append("and m.idProduto like ? ");
               parametros.add("%" + buscar + "%");

            } else if (StringUtils.isNotBlank(buscar) && !ErpUtil.isNaoExisteLetras(buscar)) {
               query.append("and p.nome like ? ");
               parametros.add("%" + buscar + "%");
            }
            // Grouping on these aliases makes quantities of the same product add up into one row.
            query.append("GROUP BY id, codBarras, unMed, nome, vlrVenda");
         }

         // The list is cleared before the query runs, so a failed query leaves it empty. Products
         // already in the label list are not excluded and can be listed again.
         tableModelProdutos.clear();

         // Try-with-resources closes the connection, statement and result set even when reading
         // fails.
         try (Connection conn = Database.get();
              PreparedStatement pst = conn.prepareStatement(query.toString())) {

            // JDBC parameter indexes start at 1, and every value is bound as a string.
            for (int i = 0; i < parametros.size(); i++) {
               pst.setString(i + 1, parametros.get(i));
            }

            try (ResultSet rs = pst.executeQuery()) {
               while (rs.next()) {
                  ModelEtqProd etq = new ModelEtqProd();

                  // The current company's fantasia name is copied into each row with the product
                  // data; getEmpresaAtual is called again for each row.
                  etq.setEmpresa(FrmPrincipal.getEmpresaAtual().getFantasia());
                  etq.setId(rs.getInt("id"));
                  etq.setUn(rs.getString("unMed"));
                  // trimToNull turns a blank or spaces-only barcode into null.
                  etq.setCodBarras(StringUtils.trimToNull(rs.getString("codBarras")));
                  etq.setNome(rs.getString("nome"));
                  etq.setValor(rs.getBigDecimal("vlrVenda"));
                  // qtd is 1 for the catalogue searches and the summed purchase quantity for the
                  // purchase search.
                  etq.setQuantidade(rs.getInt("qtd"));

                  tableModelProdutos.add(etq);
               }
            }
         }
      } catch (Exception ex) {
         DialogException.open("Problemas ao carregar produtos", ex).get();
      }
   }

   /**
    * Copies are expanded on the event thread. A SwingWorker then fills the reports and opens the
    * printer dialog while a progress window is shown.
    */
   public void geraImpressao() {
      List<ModelEtqProd> data = tableModelEtiquetas.getData();

      // With an empty label table, neither the worker nor the progress window is started.
      if (data.isEmpty()) {
         JOptionPane.showMessageDialog(rootPane, "Nenhum produto selecionado para impressão!");
         return;
      }

      // Each row is added quantidade times as the same object. For example, quantities 1, 3 and 0
      // give 4 entries and the last row gets none, so a quantity below 1 drops the product from
      // the print.
      List<ModelEtqProd> lista = new ArrayList<>();
      data.forEach(d -> {
         if (d.getQuantidade() == 1) {
            lista.add(d);
         } else {
            for (int i = 0; i < d.getQuantidade(); i++) {
               lista.add(d);
            }
         }
      });

      // The progress window is disposed through invokeLater when filling fails and when there is
      // nothing to print.
      FrmStatusProgress progress = FrmStatusProgress.get();

      // The button stays disabled while labels are generated and is enabled again in done.
      jbVisualizar.setEnabled(false);
      progress.setName("Gerando etiquetas, aguarde...");
      progress.setVisible(true);
      // The model is read on the event thread before the worker starts, so changing the combo
      // afterwards doesn't affect this run.
      EtiquetaTermicaProdutoModeloEnum etiquetaProdutoModeloEnum = (EtiquetaTermicaProdutoModeloEnum) jcbModeloImpressao.getSelectedItem();

      SwingWorker<Void, Void> worker = new SwingWorker<>() {
         @Override
         protected Void doInBackground() throws Exception {
            try {
               // getColunas is the number of labels per report fill. For example, 5 copies with 2
               // columns give groups of 2, 2 and 1, which makes 3 JasperPrint objects.
               int colunas = etiquetaProdutoModeloEnum.getColunas();

               List<JasperPrint> jasperPrintList = new ArrayList<>();

               for (int i = 0; i < lista.size(); i += colunas) {
                  // subList is a view of lista, which isn't changed after this point; Math.min
                  // keeps the last group from running past the end.
                  List<ModelEtqProd> sublist = lista.subList(i, Math.min(i + colunas, lista.size()));
                  JasperReport modelo = etiquetaProdutoModeloEnum.getJasperReport();
                  // Filled with no parameters; the bean data source gives the report access to the
                  // ModelEtqProd properties of the entries in the group.
                  JasperPrint jpPrint = JasperFillManager.fillReport(modelo, null, new JRBeanCollectionDataSource(sublist));
                  jasperPrintList.add(jpPrint);
               }

               // The list is empty only when lista is empty, which means every row had a quantity
               // below 1.
               if (jasperPrintList.isEmpty()) {
                  // Swing components are touched through invokeLater because this code runs on the
                  // worker thread.
                  SwingUtilities.invokeLater(progress::dispose);
                  ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Validação!", "Nenhum produto encontrado para gerar a etiqueta.").get();
                  return null;
               }

               // The pages of every later print are appended to the first, so
               // PrinterService.dialog receives all the labels as a single document.
               JasperPrint firstPrint = jasperPrintList.get(0);
               for (int i = 1; i < jasperPrintList.size(); i++) {
                  List<JRPrintPage> pages = jasperPrintList.get(i).getPages();
                  firstPrint.getPages().addAll(pages);
               }

               PrinterService.dialog(firstPrint, "Etiquetas de produtos");

            } catch (Exception ex) {
               // Any failure while filling or printing closes the progress window and shows the
               // error, and doInBackground then returns normally.
               SwingUtilities.invokeLater(progress::dispose);
               DialogException.open("Problemas ao imprimir etiquetas na tela", ex).get();
            }
            return null;
         }

         @Override
         protected void done() {
            // done is called on the event thread once doInBackground has finished, whichever way
            // it ended.
            jbVisualizar.setEnabled(true);
         }
      };
      // execute starts the worker and returns at once; geraImpressao doesn't wait for the labels.
      worker.execute();
   }

   // Variables declaration - do not modify//GEN-BEGIN:variables
   private JLabel jLabel1;
   private JLabel jLabel2;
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
   private JButton jbAdicionar;
   private JButton jbAdicionarTodos;
   private EButtonPadrao jbAjustarColunasAoConteudoEtiquetas;
   private EButtonPadrao jbAjustarColunasAoConteudoProdutos;
   private ButtonFechar jbFechar;
   private JButton jbRemover;
   private JButton jbRemoverTodos;
   private ButtonVisualizar jbVisualizar;
   private JComboBox<String> jcbBusca;
   private JCheckBox jcbExibirSemBarras;
   private JComboBox<EtiquetaTermicaProdutoModeloEnum> jcbModeloImpressao;
   /**
    * Declared as JTable but created as an ETable in initComponents.
    */
   private JTable jtEtiquetas;
   private JTable jtProdutos;
   private ETextField jtfNumeroCompra;
   private ETextField jtfPesquisar;
   // End of variables declaration//GEN-END:variables
}
