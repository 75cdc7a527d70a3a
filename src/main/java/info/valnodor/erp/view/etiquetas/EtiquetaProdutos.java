/*
 * Lets the user pick products and print price labels for them. carregarProdutos fills the left
 * table from the produtos table, or from movdocs rows with tipoDoc 3, depending on the search
 * option and text. The arrow buttons and double-click move the same ModelEtqProd objects between
 * the left table and the right label table, where Valor and Qtd. can be edited. gerarRelatorio
 * repeats each object by its quantity, fills either a local .jasper file or the JasperReport of
 * the selected EtiquetaProdutoModeloEnum on a SwingWorker, and hands the result to PrinterService.
 * getInstancia keeps one instance and frame closing drops it; the model choice and checkbox state
 * are stored through ErpApplication.EProp.
 */
package info.valnodor.erp.view.etiquetas;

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
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state lives in the two ObjectTableModel fields and the Swing components. Every handler runs
 * on the event thread, except the report fill in gerarRelatorio.
 */
public final class EtiquetaProdutos extends javax.swing.JInternalFrame {

    private static final Logger log;

    /**
     * Held by getInstancia and set back to null in formInternalFrameClosed. The next getInstancia
     * after a close therefore builds a fresh frame, which runs the product query again.
     */
    private static EtiquetaProdutos FrmEtiquetasProdutos;

    AnnotationResolver resolverProdutos = new AnnotationResolver(ModelEtqProd.class);
    /**
     * The source table shows only id, nome and valor. The same ModelEtqProd objects are passed to
     * tableModelEtiquetas, which also shows quantidade. An object moved back keeps any Qtd. or
     * Valor edited in the label table.
     */
    final ObjectTableModel<ModelEtqProd> tableModelProdutos = new ObjectTableModel<>(resolverProdutos, "id:Código,nome:Descrição,valor");

    /**
     * Resolver de etiquetas a imprimir
     */
    AnnotationResolver resolverEtiquetas = new AnnotationResolver(ModelEtqProd.class);

    /**
     * Tabela de etiquetas a imprimir
     */
    final ObjectTableModel<ModelEtqProd> tableModelEtiquetas = new ObjectTableModel<>(resolverEtiquetas, "id:Código,nome:Descrição,valor:Valor,quantidade:Qtd.");

    static {
        log = LoggerFactory.getLogger(EtiquetaProdutos.class);
    }

    /**
     * Creates new form EtiquetaProdutos
     */
    public EtiquetaProdutos() {
        // Must come first, because every statement below uses components that initComponents
        // creates.
        initComponents();

        // Adds a listener to each JComponent found under the content pane, so Escape closes the
        // frame from whichever field, table or button has focus. Components added after this point
        // get no listener.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
            .forEach(c -> c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            }));

        // These FlatLaf style classes only affect the header band and its title. jbAdicionar and
        // the other arrow buttons get their own classes below.
        jPanel8.putClientProperty("FlatLaf.styleClass", "primary");
        jLabel1.putClientProperty("FlatLaf.styleClass", "primary-text");

        // initComponents sets these four buttons to the default cursor, so the hand cursor must be
        // set after it runs.
        jbAdicionar.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbAdicionarTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbRemover.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbRemoverTodos.setCursor(new Cursor(Cursor.HAND_CURSOR));
        
        jbAdicionar.putClientProperty("FlatLaf.styleClass", "primary");
        jbAdicionarTodos.putClientProperty("FlatLaf.styleClass", "primary");
        jbRemover.putClientProperty("FlatLaf.styleClass", "danger");
        jbRemoverTodos.putClientProperty("FlatLaf.styleClass", "danger");
        
        // One renderer instance serves both tables and every column. It is set as the Object
        // default and also per column, so columns whose class maps to another default renderer
        // still get the stripes.
        var renderer = new StripedCellRenderer();

        // The model is set before the widths because JTable rebuilds its column model from a new
        // model, which would discard widths set earlier. findColumn looks up the header text given
        // after the colon in the column spec.
        jtProdutos.setModel(tableModelProdutos);
        jtProdutos.setDefaultRenderer(Object.class, renderer);
        IntStream
            .range(0, jtProdutos.getColumnCount())
            .forEach(i -> jtProdutos.getColumnModel().getColumn(i).setCellRenderer(renderer));
        jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Código")).setPreferredWidth(65);
        jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Descrição")).setPreferredWidth(220);
        jtProdutos.getColumnModel().getColumn(tableModelProdutos.findColumn("Valor")).setPreferredWidth(100);        
        
        jtEtiquetas.setModel(tableModelEtiquetas);
        // Only Qtd. and Valor can be edited. gerarRelatorio reads the edited quantity straight
        // from each bean to decide how many copies of a label to print.
        tableModelEtiquetas.setColEditable(tableModelEtiquetas.findColumn("Qtd."), true);
        tableModelEtiquetas.setColEditable(tableModelEtiquetas.findColumn("Valor"), true);
        jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Código")).setPreferredWidth(65);
        jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Descrição")).setPreferredWidth(220);
        jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Valor")).setPreferredWidth(100);
        jtEtiquetas.getColumnModel().getColumn(tableModelEtiquetas.findColumn("Qtd.")).setPreferredWidth(80);
        // The renderer is set after setModel here as well, so the per-column assignment reaches
        // the columns built for the new model.
        jtEtiquetas.setDefaultRenderer(Object.class, renderer);
        IntStream
            .range(0, jtEtiquetas.getColumnCount())
            .forEach(i -> jtEtiquetas.getColumnModel().getColumn(i).setCellRenderer(renderer));
        
        // Defaults to true when the property is unset, matching the checkbox's initial state in
        // initComponents. jcbImprimirModeloPersonalizadoActionPerformed writes the value back as "true" or "false".
        jcbImprimirModeloPersonalizado.setSelected(ErpApplication.EProp.prop().getBoolean("etiquetas.produtos.modelo.personalizado", true));

        // The combo holds every EtiquetaProdutoModeloEnum constant. The saved name is resolved
        // back to a constant with fromValue before it is selected.
        jcbModeloImpressao.setModel(new DefaultComboBoxModel<>(EtiquetaProdutoModeloEnum.values()));
        // This key must stay identical to the one written in jcbModeloImpressaoItemStateChanged. When it is unset, the 5x13
        // A4 model is used.
        final String modeloString = ErpApplication.EProp.prop().getString("etiquetas.produtos.modelo.", EtiquetaProdutoModeloEnum.MODELO_5X13_A4.name());
        jcbModeloImpressao.setSelectedItem(EtiquetaProdutoModeloEnum.fromValue(modeloString));

        // The built-in model list is usable only when the local custom file is not chosen.
        // jcbImprimirModeloPersonalizadoActionPerformed applies the same rule whenever the
        // checkbox changes.
        if (jcbImprimirModeloPersonalizado.isSelected()) {
            jcbModeloImpressao.setEnabled(false);
        } else {
            jcbModeloImpressao.setEnabled(true);
        }

        // The purchase-number field is shown only for search option 2, "Nota de Compra".
        // jcbBuscaItemStateChanged toggles it, and carregarProdutos reads it only for that option.
        jtfNumeroCompra.setVisible(false);

        // Carregar produtos
        carregarProdutos("");
    }

    /**
     * Lazily creates the single frame on first call and returns it on later calls until the frame
     * is closed. After that, formInternalFrameClosed clears the field and the next call builds a
     * new one.
     */
    public static EtiquetaProdutos getInstancia() {
        if (FrmEtiquetasProdutos == null) {
            FrmEtiquetasProdutos = new EtiquetaProdutos();
        }
        return FrmEtiquetasProdutos;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel8 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtProdutos = new javax.swing.JTable();
        jPanel3 = new javax.swing.JPanel();
        jbAdicionarTodos = new javax.swing.JButton();
        jbAdicionar = new javax.swing.JButton();
        jbRemover = new javax.swing.JButton();
        jbRemoverTodos = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        jbAjustarColunasAoConteudoProdutos = new EButtonPadrao();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jtEtiquetas = new ETable();
        jPanel6 = new javax.swing.JPanel();
        jbAjustarColunasAoConteudoEtiquetas = new EButtonPadrao();
        jPanel2 = new javax.swing.JPanel();
        jcbBusca = new javax.swing.JComboBox<>();
        jcbModeloImpressao = new javax.swing.JComboBox<>();
        jcbImprimirModeloPersonalizado = new javax.swing.JCheckBox();
        jtfNumeroCompra = new ETextField();
        jtfPesquisar = new ETextField();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Etiquetas para Produtos");
        // The icon is loaded from the classpath. A missing resource makes getResource return null,
        // which ImageIcon cannot accept.
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum, maximum and preferred sizes are all 972x445, so resizing is limited even though
        // setResizable is true.
        setMaximumSize(new java.awt.Dimension(972, 445));
        setMinimumSize(new java.awt.Dimension(972, 445));
        setPreferredSize(new java.awt.Dimension(972, 445));
        // Only the closed event has a handler. It is what resets the singleton held in
        // FrmEtiquetasProdutos.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
        });
        // Receives every bound property change of the frame. formPropertyChange filters for
        // "maximum".
        addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jPanel8.setPreferredSize(new java.awt.Dimension(945, 50));
        jPanel8.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("ETIQUETAS A4/BOBINA");
        jPanel8.add(jLabel1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel8, java.awt.BorderLayout.NORTH);

        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 4, 0));

        jPanel4.setLayout(new java.awt.BorderLayout());

        jtProdutos.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        // With auto resize off, columns keep the widths set in the constructor and the table
        // scrolls horizontally. The "Ajustar colunas ao conteudo" buttons resize columns on demand
        // instead.
        jtProdutos.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jtProdutos.setRowHeight(30);
        jtProdutos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jtProdutos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jtProdutos.getTableHeader().setReorderingAllowed(false);
        jtProdutos.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jtProdutosMousePressed(evt);
            }
        });
        jScrollPane1.setViewportView(jtProdutos);

        jPanel4.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(50, 0, 0, 0));
        jPanel3.setPreferredSize(new java.awt.Dimension(65, 65));

        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 0, 6);
        flowLayout1.setAlignOnBaseline(true);
        jPanel3.setLayout(flowLayout1);

        jbAdicionarTodos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/etiquetas/Fast Forward_1.png"))); // NOI18N
        jbAdicionarTodos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbAdicionarTodos.setFocusable(false);
        jbAdicionarTodos.setPreferredSize(new java.awt.Dimension(50, 35));
        jbAdicionarTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAdicionarTodosActionPerformed(evt);
            }
        });
        jPanel3.add(jbAdicionarTodos);

        jbAdicionar.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/etiquetas/Sort Right_1.png"))); // NOI18N
        jbAdicionar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbAdicionar.setFocusable(false);
        jbAdicionar.setPreferredSize(new java.awt.Dimension(50, 35));
        jbAdicionar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAdicionarActionPerformed(evt);
            }
        });
        jPanel3.add(jbAdicionar);

        jbRemover.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/etiquetas/Sort Left_1.png"))); // NOI18N
        jbRemover.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbRemover.setFocusable(false);
        jbRemover.setPreferredSize(new java.awt.Dimension(50, 35));
        jbRemover.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverActionPerformed(evt);
            }
        });
        jPanel3.add(jbRemover);

        jbRemoverTodos.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/etiquetas/Rewind.png"))); // NOI18N
        jbRemoverTodos.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jbRemoverTodos.setFocusable(false);
        jbRemoverTodos.setPreferredSize(new java.awt.Dimension(50, 35));
        jbRemoverTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverTodosActionPerformed(evt);
            }
        });
        jPanel3.add(jbRemoverTodos);

        jPanel4.add(jPanel3, java.awt.BorderLayout.EAST);

        jPanel7.setPreferredSize(new java.awt.Dimension(508, 50));

        jbAjustarColunasAoConteudoProdutos.setText("Ajustar colunas ao conteudo");
        jbAjustarColunasAoConteudoProdutos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAjustarColunasAoConteudoProdutosActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel7Layout = new javax.swing.GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel7Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbAjustarColunasAoConteudoProdutos, javax.swing.GroupLayout.PREFERRED_SIZE, 245, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(210, Short.MAX_VALUE))
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                .addContainerGap(14, Short.MAX_VALUE)
                .addComponent(jbAjustarColunasAoConteudoProdutos, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel4.add(jPanel7, java.awt.BorderLayout.PAGE_START);

        jPanel1.add(jPanel4);

        jPanel5.setLayout(new java.awt.BorderLayout());

        jtEtiquetas.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtEtiquetas.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jtEtiquetas.setRowHeight(30);
        jtEtiquetas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jtEtiquetas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jtEtiquetas.getTableHeader().setReorderingAllowed(false);
        jScrollPane2.setViewportView(jtEtiquetas);

        jPanel5.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jPanel6.setPreferredSize(new java.awt.Dimension(508, 50));

        jbAjustarColunasAoConteudoEtiquetas.setText("Ajustar colunas ao conteudo");
        jbAjustarColunasAoConteudoEtiquetas.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAjustarColunasAoConteudoEtiquetasActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbAjustarColunasAoConteudoEtiquetas, javax.swing.GroupLayout.PREFERRED_SIZE, 245, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(210, Short.MAX_VALUE))
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addContainerGap(14, Short.MAX_VALUE)
                .addComponent(jbAjustarColunasAoConteudoEtiquetas, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanel5.add(jPanel6, java.awt.BorderLayout.PAGE_START);

        jPanel1.add(jPanel5);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(865, 85));

        // The order of these three entries is the index that carregarProdutos and
        // jcbBuscaItemStateChanged switch on: 0 code, 1 description, 2 purchase note.
        jcbBusca.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Código", "Descrição", "Nota de Compra" }));
        jcbBusca.setPreferredSize(new java.awt.Dimension(87, 35));
        jcbBusca.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbBuscaItemStateChanged(evt);
            }
        });

        // Starts disabled to match the checkbox, which starts selected. The constructor then
        // recomputes both from the stored properties.
        jcbModeloImpressao.setEnabled(false);
        jcbModeloImpressao.setMinimumSize(new java.awt.Dimension(69, 25));
        jcbModeloImpressao.setPreferredSize(new java.awt.Dimension(69, 25));
        jcbModeloImpressao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbModeloImpressaoItemStateChanged(evt);
            }
        });

        jcbImprimirModeloPersonalizado.setSelected(true);
        jcbImprimirModeloPersonalizado.setText("Usar modelo personalizado local");
        // This is the same relative path that gerarRelatorio builds with File.separator. It is
        // resolved against the working directory of the process.
        jcbImprimirModeloPersonalizado.setToolTipText("Modelo local: JasperReports/Etiquetas/Produtos/etq_produtos.jasper");
        jcbImprimirModeloPersonalizado.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbImprimirModeloPersonalizadoActionPerformed(evt);
            }
        });

        jtfNumeroCompra.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtfNumeroCompra.setPlaceholder("N\u00b0 Compra");
        jtfNumeroCompra.setPreferredSize(new java.awt.Dimension(45, 35));
        jtfNumeroCompra.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jtfNumeroCompraKeyReleased(evt);
            }
        });

        jtfPesquisar.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtfPesquisar.setPlaceholder("Código/Descrição");
        jtfPesquisar.setPreferredSize(new java.awt.Dimension(45, 35));
        jtfPesquisar.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jtfPesquisarKeyReleased(evt);
            }
        });

        jbVisualizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jcbModeloImpressao, javax.swing.GroupLayout.PREFERRED_SIZE, 190, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbImprimirModeloPersonalizado)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jcbBusca, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfNumeroCompra, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfPesquisar, javax.swing.GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbVisualizar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()))
            )
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbModeloImpressao, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbImprimirModeloPersonalizado))
                .addGap(12, 12, 12)
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtfNumeroCompra, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jcbBusca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfPesquisar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbVisualizar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies every row into the label table first, then empties the product table. Clearing first
     * would leave nothing to copy.
     */
    private void jbAdicionarTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAdicionarTodosActionPerformed
        // Adicionar todos os produtos a tabela de etiquetas
        tableModelEtiquetas.addAll(tableModelProdutos.getData());
        // Remove todos os elementos da tabela de produtos
        tableModelProdutos.clear();
    }//GEN-LAST:event_jbAdicionarTodosActionPerformed

    /**
     * Moves the selected product to the end of the label table, then keeps a row selected so
     * repeated clicks keep moving items. For example, with 5 rows and row 4 (the last) selected, 4
     * rows remain, and since 4 <= 4 row 3 is selected. With row 2 selected, row 2 stays selected
     * and now holds the next product. With only one row, nothing remains and nothing is selected.
     * Without a selection (-1) nothing happens.
     */
    private void jbAdicionarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAdicionarActionPerformed
        int linha = this.jtProdutos.getSelectedRow();
        if (linha != -1) {
            tableModelEtiquetas.add(tableModelProdutos.getValue(linha));
            tableModelProdutos.remove(linha);

            // The count is taken after removal, so it is one less than before. That is what the
            // linhas <= linha test compares against.
            int linhas = tableModelProdutos.getRowCount();
            if (linha == 0 && linhas > 0) {
                jtProdutos.requestFocus();
                jtProdutos.setRowSelectionInterval(linha, linha);
            } else if (linhas != 0 && linhas <= linha) {
                linha = linha - 1;
                jtProdutos.requestFocus();
                jtProdutos.setRowSelectionInterval(linha, linha);
            } else if (linhas != 0) {
                jtProdutos.requestFocus();
                jtProdutos.setRowSelectionInterval(linha, linha);
            }
        }
    }//GEN-LAST:event_jbAdicionarActionPerformed

    /**
     * Mirror of jbAdicionarActionPerformed for the label table. The selected label goes back to
     * the end of the product table, along with any Qtd. or Valor edits, and the same rules pick
     * the next selected row.
     */
    private void jbRemoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRemoverActionPerformed
        int linha = this.jtEtiquetas.getSelectedRow();
        if (linha != -1) {
            tableModelProdutos.add(tableModelEtiquetas.getValue(linha));
            tableModelEtiquetas.remove(linha);

            int linhas = tableModelEtiquetas.getRowCount();
            if (linha == 0 && linhas > 0) {
                jtEtiquetas.requestFocus();
                jtEtiquetas.setRowSelectionInterval(linha, linha);
            } else if (linhas != 0 && linhas <= linha) {
                linha = linha - 1;
                jtEtiquetas.requestFocus();
                jtEtiquetas.setRowSelectionInterval(linha, linha);
            } else if (linhas != 0) {
                jtEtiquetas.requestFocus();
                jtEtiquetas.setRowSelectionInterval(linha, linha);
            }
        }
    }//GEN-LAST:event_jbRemoverActionPerformed

    /**
     * Returns every label to the product table before clearing the label table, in the same order
     * of steps as jbAdicionarTodosActionPerformed.
     */
    private void jbRemoverTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRemoverTodosActionPerformed
        // Devolver todas as etiquetas a tabela de produtos
        tableModelProdutos.addAll(tableModelEtiquetas.getData());
        // Remove todos os elementos da tabela de etiquetas
        tableModelEtiquetas.clear();
    }//GEN-LAST:event_jbRemoverTodosActionPerformed

    /**
     * The first press of a double-click has already selected the row. The second press, with click
     * count 2, reuses the add button's logic through doClick, so both paths behave the same.
     */
    private void jtProdutosMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jtProdutosMousePressed
        // Se foi clicado duas vezes com o botão esquerdo do mouse, adicionar o produto
        if (evt.getClickCount() == 2 && evt.getButton() == java.awt.event.MouseEvent.BUTTON1) {
            jbAdicionar.doClick();
        }
    }//GEN-LAST:event_jtProdutosMousePressed

    /**
     * Dropping the static reference lets getInstancia build a new frame next time instead of
     * returning a closed one.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmEtiquetasProdutos = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Saves the state as "true" or "false" under the key the constructor reads. It then enables
     * the model combo only when the local custom file is not used.
     */
    private void jcbImprimirModeloPersonalizadoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbImprimirModeloPersonalizadoActionPerformed
        ErpApplication.EProp.setProp("etiquetas.produtos.modelo.personalizado", String.valueOf(jcbImprimirModeloPersonalizado.isSelected()));
        if (jcbImprimirModeloPersonalizado.isSelected()) {
            jcbModeloImpressao.setEnabled(false);
        } else {
            jcbModeloImpressao.setEnabled(true);
        }
    }//GEN-LAST:event_jcbImprimirModeloPersonalizadoActionPerformed

    /**
     * Runs for both the deselected and the selected item. Only the selected event saves the enum
     * name, under the key the constructor reads back.
     */
    private void jcbModeloImpressaoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbModeloImpressaoItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            final EtiquetaProdutoModeloEnum modelo = (EtiquetaProdutoModeloEnum) jcbModeloImpressao.getSelectedItem();
            ErpApplication.EProp.setProp("etiquetas.produtos.modelo.", modelo.name());
        }
    }//GEN-LAST:event_jcbModeloImpressaoItemStateChanged

    /**
     * Swing fires this for both the deselected and the selected item. Each run reads the current
     * index, so both end in the same state. Changing the option does not reload the table; the new
     * option takes effect on the next key release in either text field.
     */
    private void jcbBuscaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbBuscaItemStateChanged
        switch (jcbBusca.getSelectedIndex()) {
            case 0: {
                // Options 0 and 1 clear the purchase number. Hidden text would otherwise still be
                // there when the user switches back to option 2.
                jtfPesquisar.setPlaceholder("Código");
                jtfNumeroCompra.setText(null);
                jtfNumeroCompra.setVisible(false);
                break;
            }
            case 1: {
                jtfPesquisar.setPlaceholder("Descrição");
                jtfNumeroCompra.setText(null);
                jtfNumeroCompra.setVisible(false);
                break;
            }
            // The number text is kept for option 2, because carregarProdutos adds it as a filter
            // for this option only.
            case 2: {
                jtfPesquisar.setPlaceholder("Código ou Descrição");
                jtfNumeroCompra.setVisible(true);
                break;
            }
            default: {
                jtfNumeroCompra.setText(null);
                jtfNumeroCompra.setVisible(false);
                break;
            }
        }
        // Needed because showing or hiding jtfNumeroCompra changes the GroupLayout of the bottom
        // panel.
        revalidate();
        repaint();
    }//GEN-LAST:event_jcbBuscaItemStateChanged

    /**
     * Each key release runs a new database query on the event thread and replaces the product
     * table. Arrow or shift keys also trigger a reload.
     */
    private void jtfPesquisarKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfPesquisarKeyReleased
        carregarProdutos(jtfPesquisar.getText().trim());
    }//GEN-LAST:event_jtfPesquisarKeyReleased

    /**
     * Passes the search text, not the purchase number. carregarProdutos reads jtfNumeroCompra
     * directly when option 2 is selected.
     */
    private void jtfNumeroCompraKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfNumeroCompraKeyReleased
        carregarProdutos(jtfPesquisar.getText().trim());
    }//GEN-LAST:event_jtfNumeroCompraKeyReleased

    /**
     * Records whether the frame is maximized each time that property changes, under the
     * FrmEtiquetasProdutos.maximum key.
     */
    private void formPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange
        if ("maximum".equals(evt.getPropertyName())) {
            ErpApplication.EProp.setProp("FrmEtiquetasProdutos.maximum", String.valueOf(evt.getNewValue()));
        }
    }//GEN-LAST:event_formPropertyChange

    /**
     * A new TableColumnAdjuster is created on every click and used only once, for the product
     * table.
     */
    private void jbAjustarColunasAoConteudoProdutosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAjustarColunasAoConteudoProdutosActionPerformed
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtProdutos);
        tableColumnAdjuster.adjustColumns();
    }//GEN-LAST:event_jbAjustarColunasAoConteudoProdutosActionPerformed

    private void jbAjustarColunasAoConteudoEtiquetasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAjustarColunasAoConteudoEtiquetasActionPerformed
        var tableColumnAdjuster = new TableColumnAdjuster(jtEtiquetas);
        tableColumnAdjuster.adjustColumns();
    }//GEN-LAST:event_jbAjustarColunasAoConteudoEtiquetasActionPerformed

    /**
     * Delegates to gerarRelatorio, which is public, so other code can also start label generation.
     */
    private void jbVisualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
        gerarRelatorio();
    }//GEN-LAST:event_jbVisualizarActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton jbAdicionar;
    private javax.swing.JButton jbAdicionarTodos;
    private EButtonPadrao jbAjustarColunasAoConteudoEtiquetas;
    private EButtonPadrao jbAjustarColunasAoConteudoProdutos;
    private ButtonFechar jbFechar;
    private javax.swing.JButton jbRemover;
    private javax.swing.JButton jbRemoverTodos;
    private ButtonVisualizar jbVisualizar;
    private javax.swing.JComboBox<String> jcbBusca;
    private javax.swing.JCheckBox jcbImprimirModeloPersonalizado;
    private javax.swing.JComboBox<EtiquetaProdutoModeloEnum> jcbModeloImpressao;
    private javax.swing.JTable jtEtiquetas;
    private javax.swing.JTable jtProdutos;
    private ETextField jtfNumeroCompra;
    private ETextField jtfPesquisar;
    // End of variables declaration//GEN-END:variables

    public void gerarRelatorio() {
        // The label table's list is the only input. Rows still in the product table are never
        // printed.
        List<ModelEtqProd> data = tableModelEtiquetas.getData();

        // Caso nao tenha registros na tabela de etiquetas, informar erro
        if (data.isEmpty()) {
            JOptionPane.showMessageDialog(rootPane, "Nenhum produto selecionado para impressão!");
            return;
        }

        // data possui o modelo para exibicao na tabela
        // Gerar o relatorio
        List<ModelEtqProd> lista = new ArrayList<>();

        // Each bean is added once per unit of quantity, and always as the same object. A quantity
        // of 3 gives three identical labels, 1 gives one, and 0 or a negative value gives none,
        // because the loop does not run.
        data.forEach(d -> {
            if (d.getQuantidade() == 1) {
                lista.add(d);
            } else {
                for (int i=0;i< d.getQuantidade();i++) {
                    lista.add(d);
                }
            }
        });

        FrmStatusProgress progress = FrmStatusProgress.get();

        // Disabling the button stops a second generation from starting while this one
        // runs. It is re-enabled in done once the worker finishes.
        jbVisualizar.setEnabled(false);
        // The progress window is shown before the worker starts. Only the exception path below
        // disposes of it.
        progress.setName("Gerando etiquetas, aguarde...");
        progress.setVisible(true);
        // Both choices are read here on the event thread and captured as finals. doInBackground
        // runs on a worker thread and does not touch Swing components for them.
        final boolean usarModeloPersonalizado = jcbImprimirModeloPersonalizado.isSelected();
        final EtiquetaProdutoModeloEnum modeloSelecionado = (EtiquetaProdutoModeloEnum) jcbModeloImpressao.getSelectedItem();

        SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // Carregar o report de etiquetas
                    JasperPrint jpPrint = null;
                    // The custom path is used only when the checkbox is selected. If the file is
                    // missing, an info notification is shown and jpPrint stays null on its way to
                    // PrinterService.dialog.
                    if (usarModeloPersonalizado) {
                        final String modeloPersonalizado = "JasperReports"
                                + File.separator + "Etiquetas"
                                + File.separator + "Produtos"
                                + File.separator + "etq_produtos.jasper";
                        // The relative path resolves against the working directory of the process,
                        // not the location of the application jar.
                        if (!Files.exists(Paths.get(modeloPersonalizado))) {
                            ENotificacao.monta(ENotificacao.Tipo.INFO,
                                    "Validação",
                                    String.format("Não encontrado modelo personalizado, caminho:%n%s", modeloPersonalizado)).get();
                        } else {
                            // Passing null parameters means the report gets only the bean
                            // collection. Field names in the .jasper file must match ModelEtqProd
                            // properties.
                            jpPrint = JasperFillManager.fillReport(modeloPersonalizado, null, new JRBeanCollectionDataSource(lista));
                        }
                    } else {
                        // The built-in path needs a selected combo item. modeloSelecionado would
                        // be null if none were selected.
                        JasperReport modelo = modeloSelecionado.getJasperReport();
                        jpPrint = JasperFillManager.fillReport(modelo, null, new JRBeanCollectionDataSource(lista));
                    }
                    // Exibe as etiquetas geradas
                    PrinterService.dialog(jpPrint, "Etiquetas de produtos");
                } catch (Exception ex) {
                    // The worker thread hands the dispose back to the event thread with
                    // invokeLater. The error dialog follows.
                    SwingUtilities.invokeLater(progress::dispose);
                    DialogException.open("Problemas ao imprimir etiquetas na tela", ex).get();
                }
                // Both the success and the failure path reach this return, so done always runs
                // afterward and re-enables the button.
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event thread once doInBackground returns or throws. It restores
                // jbVisualizar, which was disabled before execute.
                jbVisualizar.setEnabled(true);
            }
        };
        worker.execute();
    }

    /**
     * Builds one SQL query from the search option (jcbBusca index) and the text, binds the user
     * values as string parameters in the order they were added, then replaces the product table
     * with the rows found. Any failure, including a missing company, is shown through
     * DialogException. The label table is not touched, so a product already moved there can appear
     * again after a reload.
     */
    public void carregarProdutos(String buscar) {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        try {
            // Index 2, "Nota de Compra", always takes the movdocs branch, even with blank text.
            // For 0 and 1, blank text lists every product.
            int buscaOpcao = jcbBusca.getSelectedIndex();

            var query = new StringBuilder();
            // Valores informados pelo usuario, passados como parametros da consulta
            List<String> parametros = new ArrayList<>();

            if (StringUtils.isBlank(buscar) && buscaOpcao != 2) {
                // The promotional price applies when promocaoIni has passed and promocaoFim plus
                // one day has not. For example, an end of D at midnight still matches during all
                // of day D. Every row gets qtd 1, so each label starts with one copy.
                query.append("select id, codBarras, nome, (CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
                query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' and codBarras != ''");
            } // Pesquisa por codigo
            else if (StringUtils.isNotBlank(buscar) && buscaOpcao == 0) {
                query.append("select id, codBarras, nome, (CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
                // Exact match on id. The text is bound as a string, so "12" finds id 12 only.
                query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' and codBarras != '' and id = ?");
                parametros.add(buscar);
            } // Pesquisa por descricao
            else if (StringUtils.isNotBlank(buscar) && buscaOpcao == 1) {
                query.append("select id, codBarras, nome, (CASE WHEN promocaoIni <= now() and ADDDATE( promocaoFim, INTERVAL 1 DAY) >= now() THEN promocaoVlr ELSE vlrVenda END) as vlrVenda, 1 as qtd ");
                query.append("from produtos where idEmpresa = ").append(empresa.getId()).append(" and inativo = 'N' and servico = 'N' and codBarras != '' and nome like ?");
                // Wrapped in % for a substring match. "cafe" finds any name containing cafe.
                parametros.add("%" + buscar + "%");
            } else if (buscaOpcao == 2) {
                // Groups purchase lines by product and sums their quantities into qtd. A product
                // bought twice, 4 and 6 units, gives one row with qtd 10, so labels start at the
                // purchased quantity.
                query.append("select m.idProduto as id, p.codBarras as codBarras, p.nome as nome, SUM(quantidade) as qtd, (CASE WHEN p.promocaoIni <= now() and ADDDATE( p.promocaoFim, INTERVAL 1 DAY) >= now() THEN p.promocaoVlr ELSE p.vlrVenda END) as vlrVenda ");
                query.append("from movdocs m ");
                query.append("left join produtos p ON m.idEmpresa = p.idEmpresa AND m.idProduto = p.id ");
                query.append("where m.idEmpresa = ").append(empresa.getId()).append(" and p.inativo = 'N' and p.servico = 'N' and p.codBarras != '' ");
                query.append("and m.tipoDoc = 3 ");
                // The purchase number is optional. Without it, lines from every tipoDoc 3 document
                // of the company are summed.
                if (StringUtils.isNotBlank(jtfNumeroCompra.getText())) {
                    query.append("and m.numero = ? ");
                    parametros.add(jtfNumeroCompra.getText().trim());
                }
                // Text without letters filters the product id as a substring, so "12" matches 12,
                // 112 or 120. Any text with letters filters the product name instead.
                if (StringUtils.isNotBlank(buscar) && ErpUtil.isNaoExisteLetras(buscar)) {
                    query.append("and m.idProduto like ? ");
                    parametros.add("%" + buscar + "%");
                } else if (StringUtils.isNotBlank(buscar) && !ErpUtil.isNaoExisteLetras(buscar)) {
                    query.append("and p.nome like ? ");
                    parametros.add("%" + buscar + "%");
                }
                // The GROUP BY merges rows of the same product into one, which is why qtd is a
                // SUM.
                query.append("GROUP BY id, codBarras, nome, vlrVenda");
            }

            // Cleared before the query runs, so if the query throws, the table stays empty rather
            // than showing stale rows.
            tableModelProdutos.clear();

            // The connection, statement and result set are all closed by try-with-resources, even
            // when reading a row fails.
            try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(query.toString())) {
                // JDBC parameters start at 1. The list order matches the ? order in the query:
                // purchase number first, then the search term.
                for (int i = 0; i < parametros.size(); i++) {
                    pst.setString(i + 1, parametros.get(i));
                }
                try (ResultSet rs = pst.executeQuery()) {
                    while (rs.next()) {
                        var etq = new ModelEtqProd();
                        etq.setId(rs.getInt("id"));
                        etq.setCodBarras(rs.getString("codBarras"));
                        etq.setNome(rs.getString("nome"));
                        etq.setValor(rs.getBigDecimal("vlrVenda"));
                        // The qtd column becomes the initial label count: 1 from the produtos
                        // query, or the summed purchase quantity from the movdocs query.
                        etq.setQuantidade(rs.getInt("qtd"));
                        tableModelProdutos.add(etq);
                    }
                }
            }
        } catch (Exception ex) {
            // Covers SQL errors as well as a null company from FrmPrincipal.getEmpresaAtual, which
            // fails when its id is appended to the query.
            DialogException.open("Problemas ao carregar produtos", ex).get();
        }
    }
}
