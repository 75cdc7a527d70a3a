/*
 * Shows a searchable vehicle list inside an internal frame and runs every search on a background
 * SwingWorker that fills an ObjectTableModel. The constructor reads the user's permission for the
 * screen and the business-line parameter, restores saved filter preferences from
 * ErpApplication.EProp, sets up the table, and starts the first load. Text-field edits reach
 * carregarTabela through a 500 ms debounce timer, while combo boxes, buttons, the popup menu and
 * key shortcuts call it directly. carregarTabela cancels any running worker, shows the spinner
 * card and turns the filter fields into a query fragment, and the worker's done() swaps the
 * results into the model. Edit and delete map the selected view row through the TableFilter back
 * to a model row. The filter panel's height is animated between 40 and 130 by collapseFiltro,
 * unless the pin toggle holds it open.
 */
package info.valnodor.erp.view.cadastro.veiculo;

import com.formdev.flatlaf.util.Animator;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;
import com.towel.swing.table.TableFilter;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.renderer.ColorListCellRenderer;
import info.valnodor.erp.components.renderer.VeiculosCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.IntStream;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The frame is meant to be opened through getInstancia, which reuses the static FrmVeiculos
 * reference until formInternalFrameClosed clears it. Creating it with new directly builds a second
 * frame that getInstancia does not know about.
 */
public final class VeiculoConsulta extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(VeiculoConsulta.class);

    /**
     * Holds the open frame for getInstancia. It is null before the first call and again after the
     * frame closes.
     */
    private static VeiculoConsulta FrmVeiculos;

    /**
     * Used only once, in the constructor, to load the business-line parameter into params.
     */
    private ParametroController parametroController = new ParametroController();
    /**
     * Serves both the search in carregarTabela and the checks and deletion in excluir.
     */
    private VeiculoController veiculoController = new VeiculoController();
    /**
     * Null until the constructor loads it. incluir, editar and the constructor's column setup all
     * read getGeralRamoAtividade from it, so it must be set before any of them run.
     */
    private Parametros params = null;
    /**
     * The permission entry for the "Cadastros-Veiculos" screen. incluir, editar and excluir check
     * it again on every call, because keyboard shortcuts reach those methods even when the
     * matching button is disabled.
     */
    private Permissao permissao;
    /**
     * Tracks whether the filter panel is expanded. collapseFiltro(Boolean) is the only place that
     * changes it after construction, and collapseFiltro() and jcbFixarFiltroActionPerformed read
     * it to decide whether to toggle.
     */
    private boolean filtroExpandido = true;
    /**
     * The most recent search. A new search cancels it if it is still running, and done() compares
     * against it so that only the current worker hides the spinner.
     */
    private SwingWorker<List<Veiculo>, Void> worker;
    /**
     * Wraps jTable after its model is set. Its getModelRow turns a selected view row into the
     * model index that tableModelVeiculos.getValue expects.
     */
    private TableFilter filterVeiculos;
    /**
     * Reads Veiculo's annotations so that the column string in tableModelVeiculos can name Veiculo
     * fields.
     */
    AnnotationResolver resolverVeiculos = new AnnotationResolver(Veiculo.class);
    /**
     * Each "field:Header" pair adds one column, twelve in all. The headers are the names that
     * TableColumnAdjuster.adjustColumn and the "VeiculoConsulta.<header>" properties refer to, so
     * renaming a header here means updating those strings as well.
     */
    final ObjectTableModel<Veiculo> tableModelVeiculos = new ObjectTableModel(resolverVeiculos,
            "id:Código,marca:Marca,modelo:Modelo,placa:Placa,cilindradas:Cilindradas,ano:Ano,cor:Cor,cliente:Cliente,opcionais:Opcionais,"
            + "situacao:Situação,vlrVenda:Vlr Venda,inativo:Inativo");

    public VeiculoConsulta() {
        initComponents();

        // Takes the first permission whose screen is "Cadastros-Veiculos". If the user has none, a
        // new Permissao is used, and the include, alter and delete checks read whatever flags that
        // object reports.
        this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Veiculos"))
                .findFirst().orElse(new Permissao());

        // Only the Novo and Excluir buttons follow the permission flags. Alterar stays enabled,
        // and editar enforces its permission when it runs.
        this.jbNovo.setEnabled(this.permissao.isIncluir());
        this.jbExcluir.setEnabled(this.permissao.isExcluir());

        // One key listener is attached to every JComponent in the content pane, so the shortcuts
        // work wherever the focus is. It reacts on keyReleased, after the focused component has
        // already handled the key press.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_F5) {
                    // F5 reloads the list and then toggles the filter panel. The toggle is skipped
                    // when the panel is pinned and expanded.
                    carregarTabela();
                    collapseFiltro();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F1) {
                    incluir();
                }
                if (evt.getKeyCode() == KeyEvent.VK_F2) {
                    editar();
                }
                // Inside a text field, Delete removes a record only when the field is empty or
                // Ctrl is held. For example, pressing Delete in a plate field that contains "AB"
                // just edits the text, while Ctrl+Delete opens the delete flow.
                if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                    if (c instanceof JTextField) {
                        JTextField textField = (JTextField) c;
                        if (textField.getText().isEmpty() || evt.isControlDown()) {
                            excluir();
                        }
                    } else {
                        excluir();
                    }
                }
                // dispose on a JInternalFrame fires internalFrameClosed, so Escape also clears the
                // singleton reference through formInternalFrameClosed.
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                // Counts as unmodified only when Alt, Ctrl, Shift and Meta are all released.
                boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                // Typing a letter or digit while the table has focus moves the focus to the plate
                // field. This happens on release, so that keystroke has already gone to the table
                // and is not typed into the field.
                if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                    jtfPlaca.grabFocus();
                }
                // Up or Down in any text field hands focus to the table, so the rows can be
                // browsed without the mouse.
                if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                    jTable.grabFocus();
                }
            }
        })
        );

        // FlatLaf style classes for the action bar background and the filter header strip.
        this.jpAcoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        this.jpFiltroInfo.putClientProperty("FlatLaf.styleClass", "border-secondary");

        // Requests a single parameter key. params then supplies getGeralRamoAtividade, which
        // decides which columns are shown and which form opens.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-GERAL-RAMOATIVIDADE");
        this.params = parametroController.getAll(filtro);

        // The saved preferences are applied with defaults when absent. Setting jcbSituacao or the
        // order combos fires their item listeners, which write the value back and, for situacao,
        // can start a load that the later carregarTabela call cancels.
        this.filtroExpandido = ErpApplication.EProp.prop().getBoolean("veiculos.filtro.expandido", true);
        this.jcbSituacao.setSelectedItem(ErpApplication.EProp.prop().getString("veiculos.filtro.situacao", "Todos"));
        this.jcbOrdemBusca.setSelectedItem(ErpApplication.EProp.prop().getString("consulta.veiculos.ordem.pesquisa", "Código"));
        this.jcbOrdemDescAsc.setSelectedItem(ErpApplication.EProp.prop().getString("consulta.veiculos.ordem.tipo.pesquisa", "ASC"));
        // Both toggles mirror the restored state, then collapseFiltro(Boolean) sets the panel
        // height to match it through the usual animation.
        this.jtbFiltros.setSelected(this.filtroExpandido);
        this.jcbFixarFiltro.setSelected(this.filtroExpandido);
        this.collapseFiltro(this.filtroExpandido);

        // The model must be installed before TableFilter wraps the table and before the renderer
        // loop counts the columns.
        jTable.setModel(this.tableModelVeiculos);

        this.filterVeiculos = new TableFilter(this.jTable);

        // The header popup gets the prefix "VeiculoConsulta", which is the same prefix used by the
        // column properties set a few lines below.
        this.jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(this.jTable, "VeiculoConsulta"));
        VeiculosCellRenderer renderer = new VeiculosCellRenderer();

        // Renderiza a tabela JTable
        this.jTable.setDefaultRenderer(Object.class, renderer);
        // A renderer set on a column takes precedence over the table default, so the same renderer
        // is also put on every column the model created.
        IntStream.range(0, this.jTable.getColumnCount()).forEach(i
                -> this.jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));
        if ("Oficina".equalsIgnoreCase(params.getGeralRamoAtividade())) {
            this.jcbSituacao.setSelectedIndex(3);
            this.jcbSituacao.setEnabled(false);
            ErpApplication.EProp.setProp("VeiculoConsulta.Vlr Venda", "false");
            ErpApplication.EProp.setProp("VeiculoConsulta.Situação", "false");
            ErpApplication.EProp.setProp("VeiculoConsulta.Opcionais", "false");
        } else {
            ErpApplication.EProp.setProp("VeiculoConsulta.Cliente", "false");
            this.jtfCliente.setEnabled(false);
        }
        // Dynamic adjustment is on. Widths are given by header text, and Inativo is the only
        // header not listed.
        TableColumnAdjuster tca = new TableColumnAdjuster(this.jTable);
        tca.setDynamicAdjustment(true);
        tca.adjustColumn("Código", 45);
        tca.adjustColumn("Marca", 103);
        tca.adjustColumn("Modelo", 170);
        tca.adjustColumn("Placa", 70);
        tca.adjustColumn("Cilindradas", 70);
        tca.adjustColumn("Ano", 65);
        tca.adjustColumn("Cor", 70);
        tca.adjustColumn("Cliente", 250);
        tca.adjustColumn("Opcionais", 280);
        tca.adjustColumn("Situação", 160);
        tca.adjustColumn("Vlr Venda", 80);

        // Debounces typing. The one-shot timer is restarted by every document change, so typing
        // "ABC" quickly restarts it three times and loads once, 500 ms after the last key.
        Timer timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabela());
        this.registrarListenerCarregaTabela(timer);

        // Initial load. It also cancels any load already started by the preference setup above.
        carregarTabela();

        // RequestFocusListener is attached as an ancestor listener, and requestFocus is also
        // called directly, so the plate field tries to take focus when the frame appears.
        this.jtfPlaca.addAncestorListener(new RequestFocusListener());
        this.jtfPlaca.requestFocus();
    }

    /**
     * Shares one listener among the five text filters. Inserts, removals and attribute changes all
     * restart the same timer, so the load waits until none of the fields has changed for 500 ms.
     */
    private void registrarListenerCarregaTabela(Timer timer) {
        DocumentListener listener = new DocumentListener() {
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
        };
        jtfCodigo.getDocument().addDocumentListener(listener);
        jtfPlaca.getDocument().addDocumentListener(listener);
        jtfMarca.getDocument().addDocumentListener(listener);
        jtfModelo.getDocument().addDocumentListener(listener);
        jtfCliente.getDocument().addDocumentListener(listener);
    }

    /**
     * Returns the open frame, or builds one when none exists or the previous one was closed.
     * Building one runs the whole constructor, including the initial query.
     */
    public static VeiculoConsulta getInstancia() {
        if (FrmVeiculos == null) {
            FrmVeiculos = new VeiculoConsulta();
        }
        return FrmVeiculos;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated GUI builder code. The cell layout, card names and component sizes set here are
        // what the handwritten methods below depend on.
        jpmConsultaProdutos = new javax.swing.JPopupMenu();
        popNovo = new javax.swing.JMenuItem();
        popAlterar = new javax.swing.JMenuItem();
        popExcluir = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JPopupMenu.Separator();
        jcbmiProdutos = new javax.swing.JCheckBoxMenuItem();
        jcbmiServicos = new javax.swing.JCheckBoxMenuItem();
        jcbmiInativos = new javax.swing.JCheckBoxMenuItem();
        jcbmiTodos = new javax.swing.JCheckBoxMenuItem();
        jSeparator3 = new javax.swing.JPopupMenu.Separator();
        popFechar = new javax.swing.JMenuItem();
        jPanel2 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable = new javax.swing.JTable();
        jPanel1 = new javax.swing.JPanel();
        spinnerProgress1 = new info.valnodor.erp.components.spinner.SpinnerProgress();
        jpFiltro = new javax.swing.JPanel();
        jpFiltroCampos = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jtfPlaca = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        jtfMarca = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        jtfModelo = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        jcbSituacao = new javax.swing.JComboBox<>();
        jtfCliente = new javax.swing.JTextField();
        jLabel14 = new javax.swing.JLabel();
        jcbCor = new javax.swing.JComboBox<>();
        jLabelCodigo7 = new javax.swing.JLabel();
        jtfCodigo = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jcbExibirInativos = new javax.swing.JCheckBox();
        jcbOrdemBusca = new javax.swing.JComboBox<>();
        jcbOrdemDescAsc = new javax.swing.JComboBox<>();
        jLabel11 = new javax.swing.JLabel();
        jpFiltroInfo = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jcbFixarFiltro = new info.valnodor.erp.components.togglebutton.ToggleButtonBloquear();
        jtbFiltros = new info.valnodor.erp.components.togglebutton.ToggleButtonFiltros();
        jlTitulos = new javax.swing.JLabel();
        jlContaRegistros = new javax.swing.JLabel();
        jpAcoes = new javax.swing.JPanel();
        jbNovo = new info.valnodor.erp.components.button.ButtonNovo();
        jbAlterar = new info.valnodor.erp.components.button.ButtonAlterar();
        jbExcluir = new info.valnodor.erp.components.button.ButtonExcluir();
        jbFechar = new info.valnodor.erp.components.button.ButtonFechar();
        jbBuscar = new info.valnodor.erp.components.button.ButtonPesquisar();
        jbLimpar = new info.valnodor.erp.components.button.ButtonLimpar();

        // Each popup item calls doClick on its matching button, so the popup runs the same action
        // listener as the button.
        popNovo.setText("Novo");
        popNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popNovoActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popNovo);

        popAlterar.setText("Alterar");
        popAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popAlterarActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popAlterar);

        popExcluir.setText("Excluir");
        popExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popExcluirActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popExcluir);
        jpmConsultaProdutos.add(jSeparator1);

        jcbmiProdutos.setSelected(true);
        jcbmiProdutos.setText("Exibir Produtos");
        jcbmiProdutos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbmiProdutosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiProdutos);

        jcbmiServicos.setText("Exibir Serviços");
        jcbmiServicos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbmiServicosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiServicos);

        jcbmiInativos.setText("Exibir Produtos Inativos");
        jcbmiInativos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbmiInativosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiInativos);

        jcbmiTodos.setText("Exibir todos os Produtos");
        jcbmiTodos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbmiTodosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiTodos);
        jpmConsultaProdutos.add(jSeparator3);

        popFechar.setText("Fechar");
        popFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popFecharActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popFechar);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Veículos");
        // getResource looks up "/icons/icon.png" on the classpath. ImageIcon needs that resource
        // to be present for the frame to be constructed.
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(new java.awt.Dimension(1050, 455));
        setPreferredSize(new java.awt.Dimension(1050, 455));
        // Of all the frame events, only internalFrameClosed does anything: it resets the
        // singleton.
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

        jPanel2.setLayout(new java.awt.BorderLayout());

        // The CardLayout holds two cards, "tabela" and "carregando", and setCarregando switches
        // between them by those exact names.
        jPanel3.setLayout(new java.awt.CardLayout());

        // Auto-resize is off, so the widths set by TableColumnAdjuster are kept and wide tables
        // scroll horizontally instead of squeezing their columns.
        jTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        jTable.setGridColor(new java.awt.Color(204, 204, 204));
        // Single selection means editar and excluir act on exactly the row returned by
        // getSelectedRow.
        jTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        // Column reordering is disabled, so columns stay in the model's order.
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(55);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(55);
            jTable.getColumnModel().getColumn(0).setMaxWidth(80);
            jTable.getColumnModel().getColumn(1).setMinWidth(103);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(103);
            jTable.getColumnModel().getColumn(1).setMaxWidth(250);
            jTable.getColumnModel().getColumn(2).setMinWidth(170);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(170);
            jTable.getColumnModel().getColumn(2).setMaxWidth(250);
            jTable.getColumnModel().getColumn(3).setMinWidth(70);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(3).setMaxWidth(120);
            jTable.getColumnModel().getColumn(4).setMinWidth(65);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(65);
            jTable.getColumnModel().getColumn(4).setMaxWidth(100);
            jTable.getColumnModel().getColumn(5).setMinWidth(70);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(5).setMaxWidth(100);
            jTable.getColumnModel().getColumn(6).setMinWidth(250);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(280);
            jTable.getColumnModel().getColumn(6).setMaxWidth(2500);
            jTable.getColumnModel().getColumn(7).setMinWidth(160);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(160);
            jTable.getColumnModel().getColumn(7).setMaxWidth(250);
            jTable.getColumnModel().getColumn(8).setMinWidth(80);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(8).setMaxWidth(100);
            jTable.getColumnModel().getColumn(9).setMinWidth(100);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(9).setMaxWidth(250);
            jTable.getColumnModel().getColumn(10).setMinWidth(0);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(10).setMaxWidth(0);
        }

        // Card name read by setCarregando(false).
        jPanel3.add(jScrollPane1, "tabela");

        jPanel1.setLayout(new java.awt.GridBagLayout());

        spinnerProgress1.setIndeterminate(true);
        jPanel1.add(spinnerProgress1, new java.awt.GridBagConstraints());

        // Card name read by setCarregando(true). The spinner is indeterminate, so it animates
        // without any progress value.
        jPanel3.add(jPanel1, "carregando");

        jPanel2.add(jPanel3, java.awt.BorderLayout.CENTER);

        jpFiltro.setMinimumSize(new java.awt.Dimension(1050, 610));
        jpFiltro.setPreferredSize(new java.awt.Dimension(1050, 130));
        jpFiltro.setLayout(new java.awt.BorderLayout());

        jpFiltroCampos.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabel3.setText("Placa:");
        jLabel3.setPreferredSize(new java.awt.Dimension(36, 35));

        jtfPlaca.setPreferredSize(new java.awt.Dimension(120, 35));
        jtfPlaca.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfPlacaFocusGained(evt);
            }
        });

        jLabel12.setText("Marca:");
        jLabel12.setPreferredSize(new java.awt.Dimension(40, 35));

        jtfMarca.setPreferredSize(new java.awt.Dimension(230, 35));
        jtfMarca.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfMarcaFocusGained(evt);
            }
        });

        jLabel13.setText("Modelo:");
        jLabel13.setPreferredSize(new java.awt.Dimension(45, 35));

        jtfModelo.setPreferredSize(new java.awt.Dimension(180, 35));
        jtfModelo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                jtfModeloKeyTyped(evt);
            }
        });

        jLabel10.setText("Situação:");
        jLabel10.setPreferredSize(new java.awt.Dimension(50, 35));

        jcbSituacao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Em Estoque", "Consignado", "Vendido", "Todos"}));
        jcbSituacao.setSelectedIndex(3);
        jcbSituacao.setPreferredSize(new java.awt.Dimension(110, 35));
        // Clicking the combo does not take keyboard focus from the text filters.
        jcbSituacao.setRequestFocusEnabled(false);
        jcbSituacao.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbSituacaoItemStateChanged(evt);
            }
        });

        jtfCliente.setPreferredSize(new java.awt.Dimension(68, 35));

        jLabel14.setText("Cliente:");
        jLabel14.setPreferredSize(new java.awt.Dimension(40, 35));

        // Index 0 is a placeholder, and carregarTabela skips the colour condition when it is
        // selected. ColorListCellRenderer draws each entry.
        jcbCor.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"- selecione -", "AMARELO", "AZUL", "BEGE", "BRANCA", "CINZA", "DOURADA", "GRENA", "LARANJA", "MARROM", "PRATA", "PRETA", "ROSA", "ROXA", "VERDE", "VERMELHA", "FANTASIA"}));
        jcbCor.setPreferredSize(new java.awt.Dimension(135, 35));
        jcbCor.setRenderer(new ColorListCellRenderer());
        jcbCor.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbCorItemStateChanged(evt);
            }
        });

        jLabelCodigo7.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabelCodigo7.setText("Cor:");
        jLabelCodigo7.setMaximumSize(new java.awt.Dimension(22, 25));
        jLabelCodigo7.setMinimumSize(new java.awt.Dimension(22, 25));
        jLabelCodigo7.setPreferredSize(new java.awt.Dimension(25, 35));

        jtfCodigo.setPreferredSize(new java.awt.Dimension(110, 35));
        jtfCodigo.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                jtfCodigoFocusGained(evt);
            }
        });

        jLabel4.setText("Código:");
        jLabel4.setPreferredSize(new java.awt.Dimension(50, 35));

        // Has no listener of its own, so checking or unchecking it takes effect on the next load,
        // whether from Buscar, F5, the debounce timer or another filter.
        jcbExibirInativos.setText("Exibir Inativos");
        jcbExibirInativos.setPreferredSize(new java.awt.Dimension(98, 35));

        // The display text is matched in carregarTabela's ORDER BY switch, so renaming an entry
        // changes the sort back to the id default.
        jcbOrdemBusca.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"Código", "Marca", "Modelo", "Placa"}));
        jcbOrdemBusca.setPreferredSize(new java.awt.Dimension(130, 35));
        jcbOrdemBusca.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemBuscaItemStateChanged(evt);
            }
        });

        // The selected text is appended to the ORDER BY clause as it is.
        jcbOrdemDescAsc.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"ASC", "DESC"}));
        jcbOrdemDescAsc.setPreferredSize(new java.awt.Dimension(75, 35));
        jcbOrdemDescAsc.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbOrdemDescAscItemStateChanged(evt);
            }
        });

        jLabel11.setText("Ordenar:");
        jLabel11.setPreferredSize(new java.awt.Dimension(50, 35));

        // Two rows: plate, brand, model, colour and situation on top, and code, client, inactive
        // and ordering below.
        javax.swing.GroupLayout jpFiltroCamposLayout = new javax.swing.GroupLayout(jpFiltroCampos);
        jpFiltroCampos.setLayout(jpFiltroCamposLayout);
        jpFiltroCamposLayout.setHorizontalGroup(
            jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                        .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfPlaca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel12, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfMarca, javax.swing.GroupLayout.PREFERRED_SIZE, 200, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfModelo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelCodigo7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbCor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 30, Short.MAX_VALUE))
                    .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                        .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 44, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfCodigo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel14, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfCliente, javax.swing.GroupLayout.PREFERRED_SIZE, 399, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbExibirInativos, javax.swing.GroupLayout.PREFERRED_SIZE, 102, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbOrdemBusca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbOrdemDescAsc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpFiltroCamposLayout.setVerticalGroup(
            jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel10, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jcbSituacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jcbCor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelCodigo7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfModelo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel13, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfPlaca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel12, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfMarca, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(7, 7, 7)
                .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbOrdemDescAsc, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbOrdemBusca, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabel11, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfCliente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel14, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbExibirInativos, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpFiltroCamposLayout.createSequentialGroup()
                        .addGroup(jpFiltroCamposLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfCodigo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(81, 81, 81))))
        );

        jpFiltro.add(jpFiltroCampos, java.awt.BorderLayout.CENTER);

        // The header strip with the toggles and record count is 30 pixels tall and sits in the
        // NORTH of jpFiltro. It therefore remains visible when collapseFiltro shrinks the panel to
        // 40.
        jpFiltroInfo.setBackground(javax.swing.UIManager.getColor("Panel.header"));
        jpFiltroInfo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 6, 0, 6));
        jpFiltroInfo.setPreferredSize(new java.awt.Dimension(994, 30));
        jpFiltroInfo.setLayout(new javax.swing.BoxLayout(jpFiltroInfo, javax.swing.BoxLayout.LINE_AXIS));

        // Left-aligned row holding the pin toggle and the expand/collapse toggle.
        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 6, 0));

        jcbFixarFiltro.setMaximumSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setMinimumSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setPreferredSize(new java.awt.Dimension(40, 30));
        jcbFixarFiltro.setSvgIconScale("sm");
        jcbFixarFiltro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbFixarFiltroActionPerformed(evt);
            }
        });
        jPanel4.add(jcbFixarFiltro);

        jtbFiltros.setMaximumSize(new java.awt.Dimension(125, 30));
        jtbFiltros.setMinimumSize(new java.awt.Dimension(125, 30));
        jtbFiltros.setPreferredSize(new java.awt.Dimension(125, 30));
        jtbFiltros.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jtbFiltrosActionPerformed(evt);
            }
        });
        jPanel4.add(jtbFiltros);

        jpFiltroInfo.add(jPanel4);

        jlTitulos.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        jlTitulos.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTitulos.setText("Registro(s):");
        jlTitulos.setPreferredSize(new java.awt.Dimension(90, 20));
        jpFiltroInfo.add(jlTitulos);

        // Receives the row count from each completed search.
        jlContaRegistros.setFont(new java.awt.Font("Segoe UI", 1, 14)); // NOI18N
        jlContaRegistros.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jlContaRegistros.setText("0");
        jlContaRegistros.setPreferredSize(new java.awt.Dimension(120, 20));
        jpFiltroInfo.add(jlContaRegistros);

        jpFiltro.add(jpFiltroInfo, java.awt.BorderLayout.NORTH);

        // The filter panel sits in the SOUTH of jPanel2 with the table card in the CENTER.
        // Changing the filter panel's preferred height therefore gives space to, or takes it from,
        // the table.
        jPanel2.add(jpFiltro, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

        jpAcoes.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jpAcoes.setPreferredSize(new java.awt.Dimension(899, 50));

        jbNovo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbLimpar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbLimparActionPerformed(evt);
            }
        });

        // Search and clear on the left, the record actions on the right, separated by a
        // stretchable gap.
        javax.swing.GroupLayout jpAcoesLayout = new javax.swing.GroupLayout(jpAcoes);
        jpAcoes.setLayout(jpAcoesLayout);
        jpAcoesLayout.setHorizontalGroup(
            jpAcoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbLimpar, javax.swing.GroupLayout.PREFERRED_SIZE, 50, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 253, Short.MAX_VALUE)
                .addComponent(jbNovo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpAcoesLayout.setVerticalGroup(
            jpAcoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpAcoesLayout.createSequentialGroup()
                .addGroup(jpAcoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpAcoesLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jbFechar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbExcluir, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbAlterar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbNovo, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jbLimpar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBuscar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        getContentPane().add(jpAcoes, java.awt.BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A left double-click edits the selected row. A single right-click first selects the cell
     * under the pointer, then shows the popup. On empty space below the rows the selection is left
     * as it is, and the popup still opens.
     */
    private void jTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            this.editar();
        }
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = this.jTable.columnAtPoint(evt.getPoint());
            int row = this.jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            this.jpmConsultaProdutos.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jTableMouseClicked

    /**
     * Goes through the Excluir button, so its action listener runs excluir.
     */
    private void popExcluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_popExcluirActionPerformed
        this.jbExcluir.doClick();
    }//GEN-LAST:event_popExcluirActionPerformed

    private void popNovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_popNovoActionPerformed
        this.jbNovo.doClick();
    }//GEN-LAST:event_popNovoActionPerformed

    private void popFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_popFecharActionPerformed
        this.jbFechar.doClick();
    }//GEN-LAST:event_popFecharActionPerformed

    private void popAlterarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_popAlterarActionPerformed
        this.jbAlterar.doClick();
    }//GEN-LAST:event_popAlterarActionPerformed

    private void jcbmiTodosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbmiTodosActionPerformed
        this.jcbmiProdutos.setSelected(false);
        this.jcbmiServicos.setSelected(false);
        this.jcbmiInativos.setSelected(false);
        carregarTabela();
    }//GEN-LAST:event_jcbmiTodosActionPerformed

    private void jcbmiProdutosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbmiProdutosActionPerformed
        this.jcbmiTodos.setSelected(false);
        carregarTabela();
    }//GEN-LAST:event_jcbmiProdutosActionPerformed

    private void jcbmiServicosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbmiServicosActionPerformed
        this.jcbmiTodos.setSelected(false);
        carregarTabela();
    }//GEN-LAST:event_jcbmiServicosActionPerformed

    private void jcbmiInativosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbmiInativosActionPerformed
        this.jcbmiTodos.setSelected(false);
        carregarTabela();
    }//GEN-LAST:event_jcbmiInativosActionPerformed

    /**
     * Clearing the static reference makes the next getInstancia build a new frame instead of
     * returning the closed one.
     */
    private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmVeiculos = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * A selection change fires DESELECTED for the old item and SELECTED for the new one. Filtering
     * on SELECTED saves the preference and reloads once per change.
     */
    private void jcbSituacaoItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbSituacaoItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("veiculos.filtro.situacao", this.jcbSituacao.getSelectedItem().toString());
            carregarTabela();
        }
    }//GEN-LAST:event_jcbSituacaoItemStateChanged

    private void jtfModeloKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfModeloKeyTyped
    }//GEN-LAST:event_jtfModeloKeyTyped

    /**
     * Selects the whole text when the field gains focus, so typing replaces the old filter. A
     * formatted field is deferred with invokeLater so the selection happens after the field's own
     * focus handling. These plain text fields take the direct branch.
     */
    private void jtfMarcaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfMarcaFocusGained
        //Seleciona o conteudo do campo se ela tiver o foco...
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfMarcaFocusGained

    /**
     * Same select-all-on-focus behaviour as the brand field, for the plate field.
     */
    private void jtfPlacaFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfPlacaFocusGained
        //Seleciona o conteudo do campo se ela tiver o foco...
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> {
                jftf.selectAll();
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfPlacaFocusGained

    /**
     * Only the SELECTED event reloads, so one colour change triggers one search.
     */
    private void jcbCorItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbCorItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            carregarTabela();
        }

    }//GEN-LAST:event_jcbCorItemStateChanged

    private void jtfCodigoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfCodigoFocusGained
    }//GEN-LAST:event_jtfCodigoFocusGained

    private void jbNovoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbNovoActionPerformed
        this.incluir();
    }//GEN-LAST:event_jbNovoActionPerformed

    private void jbAlterarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAlterarActionPerformed
        this.editar();
    }//GEN-LAST:event_jbAlterarActionPerformed

    private void jbExcluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        this.excluir();
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        this.dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Runs the search, then toggles the filter panel unless it is pinned and expanded.
     */
    private void jbBuscarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        this.carregarTabela();
        this.collapseFiltro();
    }//GEN-LAST:event_jbBuscarActionPerformed

    /**
     * Clearing the non-empty text fields fires document events that restart the debounce timer,
     * and resetting the colour fires its item listener. On top of the direct load here, another
     * load can follow; each new load cancels the one still running.
     */
    private void jbLimparActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbLimparActionPerformed
        this.jtfPlaca.setText("");
        this.jtfMarca.setText("");
        this.jtfModelo.setText("");
        this.jtfCliente.setText("");
        this.jtfCodigo.setText("");
        this.jcbCor.setSelectedIndex(0);
        carregarTabela();
    }//GEN-LAST:event_jbLimparActionPerformed

    /**
     * Saves the pin state. Pinning while the panel is collapsed also expands it, because
     * collapseFiltro() toggles when filtroExpandido is false.
     */
    private void jcbFixarFiltroActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbFixarFiltroActionPerformed
        ErpApplication.EProp.setProp("veiculos.filtro.expandido", String.valueOf(this.jcbFixarFiltro.isSelected()));

        if (this.jcbFixarFiltro.isSelected() && !this.filtroExpandido) {
            // Se não esta expandido force a expansão do filtro.
            this.collapseFiltro();
        }

    }//GEN-LAST:event_jcbFixarFiltroActionPerformed

    private void jtbFiltrosActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jtbFiltrosActionPerformed
        this.collapseFiltro();
    }//GEN-LAST:event_jtbFiltrosActionPerformed

    /**
     * Only stores the preference. The new order is used on the next load, not immediately.
     */
    private void jcbOrdemBuscaItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemBuscaItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("consulta.veiculos.ordem.pesquisa", this.jcbOrdemBusca.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbOrdemBuscaItemStateChanged

    /**
     * Only stores the preference for the sort direction. The change shows on the next load.
     */
    private void jcbOrdemDescAscItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbOrdemDescAscItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            ErpApplication.EProp.setProp("consulta.veiculos.ordem.tipo.pesquisa", this.jcbOrdemDescAsc.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbOrdemDescAscItemStateChanged

    /**
     * Toggles the panel unless it is pinned and already expanded. Examples: pinned and expanded
     * does nothing; pinned and collapsed expands; unpinned flips either way.
     */
    private void collapseFiltro() {
        if (this.jcbFixarFiltro.isSelected() && this.filtroExpandido) {
            // Se esta expandido force o não recolher o filtro.
            return;
        }
        this.collapseFiltro(null);
    }

    /**
     * A null argument flips the current state, and a value sets it. The panel's preferred height
     * then animates over 300 ms between 40 and 130. In BorderLayout's SOUTH region only the
     * preferred height matters, because the width is stretched to fit the container.
     */
    private void collapseFiltro(Boolean expandir) {
        if (expandir == null) {
            this.filtroExpandido = !this.filtroExpandido;
        } else {
            this.filtroExpandido = expandir;
        }
        this.jtbFiltros.setSelected(this.filtroExpandido);

        Dimension d = this.jpFiltro.getSize();
        Dimension collapsed = new Dimension(d.width, 40);
        Dimension expanded = new Dimension(d.width, 130);
        // Expanding animates from 40 to 130, and collapsing from 130 to 40, whatever height the
        // panel currently has.
        int startHeight = this.filtroExpandido ? collapsed.height : expanded.height;
        int endHeight = this.filtroExpandido ? expanded.height : collapsed.height;

        // Each frame interpolates linearly. For example, when expanding at fraction 0.5, the
        // height is 40 + (130 - 40) * 0.5 = 85. Revalidating on each frame makes BorderLayout give
        // the space back to the table as it changes.
        Animator animator = new Animator(300, fraction -> {
            int newHeight = (int) (startHeight + (endHeight - startHeight) * fraction);
            this.jpFiltro.setPreferredSize(new Dimension(d.width, newHeight));
            this.jpFiltro.revalidate();
            this.jpFiltro.repaint();
        });

        animator.start();

    }

    /**
     * The business line is matched case-sensitively here. "Comércio" and "Veículos" open
     * VeiculoForm, "Oficina" opens VeiculoFormOficina, and any other value opens nothing.
     */
    private void incluir() {
        if (this.permissao.isIncluir()) {
            if (this.params.getGeralRamoAtividade().equals("Comércio") || this.params.getGeralRamoAtividade().equals("Veículos")) {
                FrmPrincipal.carregarTela(false, true, new VeiculoForm());
            } else if (this.params.getGeralRamoAtividade().equals("Oficina")) {
                FrmPrincipal.carregarTela(false, true, new VeiculoFormOficina());
            }
        } else {
            // Without include permission, only a notification is shown.
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public, unlike incluir and excluir. It checks alter permission, requires a selected row and
     * opens the same form type as incluir, passing the chosen Veiculo to it.
     */
    public void editar() {
        if (this.permissao.isAlterar()) {
            int linha = this.jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
            } else {
                //o filtro garante a exibição correta no jTable, mas ao clicar precisaria interceptar o click do mouse
                //pois não faz parte da tabela o component mudar a ordem. então usando o filterVeiculos encontra o
                //modelRow correto independente do filtro.
                Veiculo veiculo = this.tableModelVeiculos.getValue(filterVeiculos.getModelRow(linha));
                if (this.params.getGeralRamoAtividade().equals("Comércio") || this.params.getGeralRamoAtividade().equals("Veículos")) {
                    FrmPrincipal.carregarTela(false, true, new VeiculoForm(veiculo));
                } else if (this.params.getGeralRamoAtividade().equals("Oficina")) {
                    FrmPrincipal.carregarTela(false, true, new VeiculoFormOficina(veiculo));
                }
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * A vehicle can be deleted only if veiculoController.isMovimutou reports false. The user must
     * then confirm, and after veiculoController.delete the list reloads so the removed row
     * disappears.
     */
    private void excluir() {
        if (this.permissao.isExcluir()) {
            int linha = this.jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(rootPane, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // Converts the view row to the model row through filterVeiculos, as editar does.
                Veiculo veiculo = this.tableModelVeiculos.getValue(filterVeiculos.getModelRow(linha));
                boolean movimentou = this.veiculoController.isMovimentou(veiculo);
                if (!movimentou) {
                    int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        this.veiculoController.delete(veiculo);
                        carregarTabela();
                    }
                } else {
                    JOptionPane.showMessageDialog(rootPane, "Veículo não pode ser excluído pois está presente em alguma movimentação!",
                            "Atenção", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, "Sem permissão para realizar exclusão!",
                    "Controle de permissões", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Flips the table area between the spinner card and the table card.
     */
    private void setCarregando(boolean carregando) {
        CardLayout cl = (CardLayout) jPanel3.getLayout();
        cl.show(jPanel3, carregando ? "carregando" : "tabela");
    }

    /**
     * Runs on the event thread. It cancels an unfinished worker with interruption, shows the
     * spinner, and builds the query text from the current filter values. The list is then fetched
     * in the background.
     */
    public void carregarTabela() {
        if (worker != null && !worker.isDone()) {
            worker.cancel(true);
        }

        setCarregando(true); // Exibe spinner
        // Every condition is added as "AND ..." with a trailing space, and the ORDER BY goes last.
        // The whole StringBuilder is what veiculoController.getAll receives.
        StringBuilder where = new StringBuilder();

                // Inactive vehicles are excluded unless "Exibir Inativos" is checked.
                if (!jcbExibirInativos.isSelected()) {
                    where.append("AND v.inativo = false ");
                }

                // Example: with "Vendido" selected, plate " abc " and the other fields empty, the
                // fragment is "AND v.inativo = false AND v.situacao = 'Vendido' AND UPPER(v.placa)
                // LIKE '%ABC%'  ORDER BY v.id ASC".
                String situacao = jcbSituacao.getSelectedItem().toString();
                if (!"Todos".equals(situacao)) {
                    where.append("AND v.situacao = '").append(situacao).append("' ");
                }

                // Aspas simples são duplicadas para não quebrar o literal da consulta
                String placa = jtfPlaca.getText().trim();
                // Text filters are trimmed and upper-cased, then matched as substrings, so a blank
                // or all-space field adds no condition.
                if (StringUtils.isNotBlank(placa)) {
                    where.append("AND UPPER(v.placa) LIKE '%").append(placa.toUpperCase().replace("'", "''")).append("%' ");
                }

                String marca = jtfMarca.getText().trim();
                if (StringUtils.isNotBlank(marca)) {
                    where.append("AND UPPER(v.marca) LIKE '%").append(marca.toUpperCase().replace("'", "''")).append("%' ");
                }

                String modelo = jtfModelo.getText().trim();
                if (StringUtils.isNotBlank(modelo)) {
                    where.append("AND UPPER(v.modelo) LIKE '%").append(modelo.toUpperCase().replace("'", "''")).append("%' ");
                }

                String codigo = jtfCodigo.getText().trim();
                // StringUtils.isNumeric is false for an empty string and for anything that is not
                // a digit, so "12a" adds no code condition. A digit string beyond the long range
                // makes Long.parseLong throw here, before any worker is created.
                if (StringUtils.isNumeric(codigo)) {
                    where.append("AND v.id = '").append(Long.parseLong(codigo)).append("' ");
                }

                // The client filter matches p.nome, not a v column.
                String cliente = jtfCliente.getText().trim();
                if (StringUtils.isNotBlank(cliente)) {
                    where.append("AND UPPER(p.nome) LIKE '%").append(cliente.toUpperCase().replace("'", "''")).append("%' ");
                }

                // Index 0 is the placeholder and adds no condition. Otherwise the chosen colour,
                // for example "AZUL", matches any stored colour that contains it.
                String cor = jcbCor.getSelectedItem().toString().toUpperCase();
                if (jcbCor.getSelectedIndex() != 0) {
                    where.append("AND UPPER(v.cor) LIKE '%").append(cor).append("%' ");
                }

                String sentido = jcbOrdemDescAsc.getSelectedItem().toString();
                StringBuilder orderBy = new StringBuilder(" ORDER BY ");

                // Maps the display text to a column, falling back to v.id when the text matches no
                // case.
                switch (jcbOrdemBusca.getSelectedItem().toString()) {
                    case "Código" ->
                        orderBy.append("v.id ").append(sentido);
                    case "Marca" ->
                        orderBy.append("v.marca ").append(sentido);
                    case "Modelo" ->
                        orderBy.append("v.modelo ").append(sentido);
                    case "Placa" ->
                        orderBy.append("v.placa ").append(sentido);
                    default ->
                        orderBy.append("v.id ").append(sentido);
                }
                where.append(orderBy);

        // doInBackground runs the query off the event thread, and done() runs back on it to update
        // the model and labels.
        worker = new SwingWorker<List<Veiculo>, Void>() {
            @Override
            protected List<Veiculo> doInBackground() throws Exception {
                return veiculoController.getAll(where); // Retorna a lista de veiculos baseada na consulta
            }

            @Override
            protected void done() {
                try {
                    // get() throws CancellationException for a worker that a newer search
                    // cancelled. That exception is ignored, and the newer worker fills the table.
                    // Any other failure, such as one thrown by getAll, opens an error dialog.
                    List<Veiculo> lista = get();
                    // The previous rows are cleared and the new list added. The count label shows
                    // the number of vehicles returned.
                    tableModelVeiculos.clear();
                    tableModelVeiculos.addAll(lista);
                    jlContaRegistros.setText(String.valueOf(lista.size()));

                    // Selecting the first row lets editar, F2 and Delete act without a click.
                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }
                } catch (CancellationException ignored) {
                } catch (Exception e) {
                    DialogException.open("Problemas ao buscar veiculos", e).get();
                } finally {
                    // A cancelled worker's done() can run after a newer search has started. Only
                    // the current worker switches back to the table, so the spinner stays up until
                    // the latest search finishes.
                    if (worker == this) {
                        setCarregando(false);
                    }
                }
            }
        };

        // Starts the background query and returns at once. Results arrive later through done().
        worker.execute();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabelCodigo7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPopupMenu.Separator jSeparator1;
    private javax.swing.JPopupMenu.Separator jSeparator3;
    /**
     * A static field, so it points to the table of the most recently constructed frame. The
     * instance methods use it through this.jTable.
     */
    public static javax.swing.JTable jTable;
    private info.valnodor.erp.components.button.ButtonAlterar jbAlterar;
    private info.valnodor.erp.components.button.ButtonPesquisar jbBuscar;
    private info.valnodor.erp.components.button.ButtonExcluir jbExcluir;
    private info.valnodor.erp.components.button.ButtonFechar jbFechar;
    private info.valnodor.erp.components.button.ButtonLimpar jbLimpar;
    private info.valnodor.erp.components.button.ButtonNovo jbNovo;
    private javax.swing.JComboBox<String> jcbCor;
    private javax.swing.JCheckBox jcbExibirInativos;
    /**
     * Pin toggle. When it is selected, collapseFiltro() will not collapse an expanded panel, and
     * its state is saved as "veiculos.filtro.expandido".
     */
    private info.valnodor.erp.components.togglebutton.ToggleButtonBloquear jcbFixarFiltro;
    private javax.swing.JComboBox<String> jcbOrdemBusca;
    private javax.swing.JComboBox<String> jcbOrdemDescAsc;
    /**
     * Raw combo box. Its selected item is turned into text with toString, both for the query and
     * for the saved preference.
     */
    private javax.swing.JComboBox jcbSituacao;
    private javax.swing.JCheckBoxMenuItem jcbmiInativos;
    private javax.swing.JCheckBoxMenuItem jcbmiProdutos;
    private javax.swing.JCheckBoxMenuItem jcbmiServicos;
    private javax.swing.JCheckBoxMenuItem jcbmiTodos;
    private javax.swing.JLabel jlContaRegistros;
    private javax.swing.JLabel jlTitulos;
    private javax.swing.JPanel jpAcoes;
    private javax.swing.JPanel jpFiltro;
    private javax.swing.JPanel jpFiltroCampos;
    private javax.swing.JPanel jpFiltroInfo;
    private javax.swing.JPopupMenu jpmConsultaProdutos;
    /**
     * Shows the expanded state. collapseFiltro(Boolean) keeps its selection in step with
     * filtroExpandido.
     */
    private info.valnodor.erp.components.togglebutton.ToggleButtonFiltros jtbFiltros;
    private javax.swing.JTextField jtfCliente;
    private javax.swing.JTextField jtfCodigo;
    private javax.swing.JTextField jtfMarca;
    private javax.swing.JTextField jtfModelo;
    private javax.swing.JTextField jtfPlaca;
    private javax.swing.JMenuItem popAlterar;
    private javax.swing.JMenuItem popExcluir;
    private javax.swing.JMenuItem popFechar;
    private javax.swing.JMenuItem popNovo;
    private info.valnodor.erp.components.spinner.SpinnerProgress spinnerProgress1;
    // End of variables declaration//GEN-END:variables
}
