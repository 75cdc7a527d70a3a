/*
 * Shows products one page at a time in an internal frame. The list can be narrowed by search text,
 * category, supplier, type and inactive status, and rows can be opened for editing, duplicated,
 * deleted or printed as a list. Every reload goes through initPagination. It asks getFiltro for a
 * string of conditions and ordering built from the current widgets, counts the matches and fetches
 * one page through the shared ProdutoController, refills the table model, and recomputes the stock
 * and value totals for the rows shown. Filter checkboxes, popup toggles, pagination buttons, the
 * Enter key and a 500 ms debounce on the search field all lead to that method. The type toggles,
 * page size, search-field choice and ordering are written to EProp so the next frame restores
 * them. getInstancia keeps one frame in a static field until that frame is closed.
 */
package info.valnodor.erp.view.cadastro.produto;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;
import com.towel.swing.table.TableFilter;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonDireita;
import info.valnodor.erp.components.button.ButtonDireitaDuplo;
import info.valnodor.erp.components.button.ButtonEsquerda;
import info.valnodor.erp.components.button.ButtonEsquerdaDuplo;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonLimpar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.glasspanepopup.alerts.MessageAlerts;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.panel.PanelInfo;
import info.valnodor.erp.components.renderer.ProdutosCellRenderer;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static info.valnodor.erp.ErpApplication.EProp;

public final class ProdutoConsulta extends JInternalFrame {

    /**
     * Logger registered under the literal name "FrmProdutos". Within this class it is used only
     * when a background deletion fails.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmProdutos");

    /**
     * The open frame returned by getInstancia. formInternalFrameClosed sets it back to null, so
     * the next getInstancia call builds a new frame that restores preferences and reloads
     * categories again.
     */
    private static ProdutoConsulta FrmProdutos;

    /**
     * Looked up from the Spring context after initComponents. It is used once, in the constructor,
     * to fill the category combo for the selected company.
     */
    private final CategoriaService categoriaService;

    /**
     * Static, so every frame shares one controller. count and findAll run on the event thread
     * inside initPagination, duplicar runs on the event thread after confirmation, and delete runs
     * inside a SwingWorker.
     */
    private static final ProdutoController produtoController = new ProdutoController();

    /**
     * Resolved once in the constructor from the current user's permissions. incluir, editar and
     * excluir read it again on every call, so keyboard shortcuts and popup items obey the same
     * flags as the buttons.
     */
    private final Permissao permissao;

    /**
     * Supplier restriction for the page query. It is null when no supplier is chosen and reaches
     * findAll wrapped by Optional.ofNullable. It is set by buttonPesquisar1ActionPerformed and
     * cleared by the remove button, limparCampos and closing the frame.
     */
    private Pessoa fornecedor;

    /**
     * Wraps jTable. Every place that reads a selected or visible row converts the view index with
     * getModelRow before indexing tableModelProdutos, so row reads stay correct if the view order
     * differs from the model order.
     */
    private TableFilter filterProdutos;

    /**
     * One-based page number sent to findAll. Search, page-size change, clear, the debounce timer
     * and the first-page button set it to 1. initPagination also resets it to 1 when it exceeds
     * totalPage.
     */
    private Integer page = 1;

    /**
     * Replaced from jcbPaginas at the start of every initPagination. The initial 30 only matters
     * before the first reload.
     */
    private Integer rowCountPerPage = 30;

    /**
     * Number of pages, computed in initPagination as ceil(totalData / rowCountPerPage). It is 0
     * when the count is 0, which the next and last handlers take into account.
     */
    private Integer totalPage = 1;

    /**
     * Row count returned by produtoController.count for the current filter. It is shown as "Total
     * n" and feeds the totalPage computation.
     */
    private Integer totalData = 0;

    /**
     * Resolver that lets ObjectTableModel read Produto properties by the names given in the column
     * spec below.
     */
    AnnotationResolver resolverProdutos = new AnnotationResolver(Produto.class);
    /**
     * Each comma-separated entry pairs a Produto property with its header text, giving 13 columns
     * in this order. The constructor's adjustColumn calls name the same header texts, so renaming
     * a header here needs the matching call changed too.
     */
    final ObjectTableModel<Produto> tableModelProdutos = new ObjectTableModel<>(resolverProdutos, "id:C\u00F3digo," +
            "codBarras:Barras," +
            "referencia:Refer\u00EAncia," +
            "nome:Descri\u00E7\u00E3o," +
            "marca:Marca," +
            "un:UN," +
            "estoqueAtual:Estoque Atual," +
            "estoqueMin:Estoque Minimo," +
            "vlrCusto:Vlr. Custo," +
            "vlrCustoAdc:Vlr. Custo Adc," +
            "vlrVenda:Vlr. Venda," +
            "inativo:Inativo," +
            "pesagemCheckout:Checkout");

    private ButtonPesquisar buttonPesquisar1;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel11;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JPopupMenu.Separator jSeparator4;
    /**
     * Static, so it is shared by every instance of this class and reassigned by each
     * initComponents run. Other code can reach the table without holding the frame.
     */
    public static JTable jTable;
    private ButtonAlterar jbAlterar;
    private ButtonEsquerda jbAnteriorPagina;
    private ButtonPesquisar jbBuscar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonLimpar jbLimpar;
    private ButtonNovo jbNovo;
    private ButtonEsquerdaDuplo jbPrimeiraPagina;
    private ButtonDireita jbProximaPagina;
    private ButtonRemover jbRemoverFornecedor;
    private ButtonDireitaDuplo jbUltimaPagina;
    private JComboBox<CategoriaListagemDTO> jcbCategoria;
    private JCheckBox jcbExibirInativos;
    private JCheckBox jcbExibirProdutos;
    private JCheckBox jcbExibirServicos;
    private JComboBox<String> jcbOrdemBusca;
    private JComboBox<String> jcbOrdemDescAsc;
    private JComboBox<String> jcbPaginas;
    private JComboBox jcbPesquisar;
    private JCheckBoxMenuItem jcbmiEncomenda;
    private JCheckBoxMenuItem jcbmiInativos;
    private JCheckBoxMenuItem jcbmiProdutos;
    private JCheckBoxMenuItem jcbmiServicos;
    private JCheckBoxMenuItem jcbmiTodos;
    private JLabel jlCustoTotal;
    private JLabel jlEstoqueTotal;
    private PanelInfo jlTotalPaginas;
    private JLabel jlVendaTotal;
    private PanelInfo jpTotalRegistros;
    private JPopupMenu jpmConsultaProdutos;
    private JTextField jtfNomeFornecedor;
    /**
     * Static like jTable. The key listener moves focus here from the table, and its document
     * listener drives the search debounce.
     */
    public static JTextField jtfPesquisar;
    private PanelCarregando panelCarregando1;
    private JMenuItem popAlterar;
    private JMenuItem popDuplicar;
    private JMenuItem popExcluir;
    private JMenuItem popFechar;
    private JMenuItem popImprimir;
    private JMenuItem popNovo;

    /**
     * The order matters: widgets must exist before the listeners, permissions, model and restored
     * preferences touch them. The first query runs last because getFiltro reads every widget state
     * restored here.
     */
    public ProdutoConsulta() {
        initComponents();

        // Fetched from Spring here rather than at the field because the field is final and is
        // needed only by the category loading further down.
        categoriaService = SpringContext.getBean(CategoriaService.class);

        // Attaches one key listener to every JComponent in the content pane, so the shortcuts work
        // whichever field has focus. Components created after this point, and the popup menu,
        // which is not in the content pane, get no listener.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Enter reloads without resetting page. If the filter now yields fewer
                        // pages, initPagination's page-beyond-last check falls back to page 1.
                        initPagination();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F1) {
                        incluir();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F2) {
                        editar();
                    }
                    // Inside a text field, Delete deletes the selected product only when the field
                    // is empty or Ctrl is held, so a plain Delete still edits the text. On any
                    // other component it always asks to delete the selected product.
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
                    // dispose closes the internal frame, which fires internalFrameClosed and so
                    // clears the singleton and the supplier through formInternalFrameClosed.
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                    // True only when none of Alt, Ctrl, Shift or Meta is held. Shift+letter in the
                    // table therefore does not jump to the search field, and Shift+Up in a text
                    // field does not jump to the table.
                    boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown() && !evt.isMetaDown();
                    // Lets a keyboard user start typing a search while the table has focus, and
                    // move back to the rows with the arrow keys from any text field.
                    if ((c instanceof JTable) && Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {
                        jtfPesquisar.grabFocus();
                    }
                    if ((c instanceof JTextField) && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {
                        jTable.grabFocus();
                    }

                }
            });
        });

        // Picks the first permission whose screen name is exactly "Cadastros-Produtos". A user
        // without one gets a fresh Permissao, and that object's flags decide every action check on
        // this screen.
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Produtos"))
                .findFirst()
                .orElse(new Permissao());
        // Only Novo and the two Excluir controls are disabled up front. Alterar stays enabled and
        // editar checks the flag when clicked.
        jbNovo.setEnabled(permissao.isIncluir());
        popExcluir.setEnabled(permissao.isExcluir());
        jbExcluir.setEnabled(permissao.isExcluir());
        // Gives the bottom button bar the "surface-ground" style class through the FlatLaf client
        // property.
        jPanel2.putClientProperty("FlatLaf.styleClass", "surface-ground");
        // Restores the saved page size. A non-editable JComboBox keeps its current "30" when the
        // saved text is not one of its items. The item listener is already attached, so a saved
        // value different from "30" triggers jcbPaginasItemStateChanged at this point.
        jcbPaginas.setSelectedItem(EProp.prop().getString("consulta.produtos.qtdpagina", "30"));

        // Replaces the placeholder DefaultTableModel created in initComponents. Because the table
        // creates its columns from the model, the widths and the zero-width column set up there
        // are rebuilt for the 13 product columns.
        jTable.setModel(tableModelProdutos);
        // Built after setModel so it wraps the product model. getModelRow on this filter is how
        // every handler maps a selected view row back to a Produto.
        filterProdutos = new TableFilter(jTable);
        // The header popup is keyed with "FrmProdutos". Column dragging, switched off in
        // initComponents, is switched back on here.
        jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "FrmProdutos"));
        jTable.getTableHeader().setReorderingAllowed(true);

        // One renderer instance is used both as the Object default and on each column. The
        // per-column setting takes precedence over any class-based default the table would
        // otherwise choose for that column.
        ProdutosCellRenderer renderer = new ProdutosCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        // Widths below are addressed by header text and must match the headers declared in
        // tableModelProdutos, for example "Estoque Minimo" without an accent.
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Código", 65);
        tableColumnAdjuster.adjustColumn("Barras", 110);
        tableColumnAdjuster.adjustColumn("Referência", 110);
        tableColumnAdjuster.adjustColumn("Descrição", 450);
        tableColumnAdjuster.adjustColumn("Marca", 100);
        tableColumnAdjuster.adjustColumn("UN", 70);
        tableColumnAdjuster.adjustColumn("Estoque Atual", 90);
        tableColumnAdjuster.adjustColumn("Estoque Minimo", 90);
        tableColumnAdjuster.adjustColumn("Vlr. Custo", 100);
        tableColumnAdjuster.adjustColumn("Vlr. Custo Adc", 100);
        tableColumnAdjuster.adjustColumn("Vlr. Venda", 100);
        tableColumnAdjuster.adjustColumn("Inativo", 50);
        tableColumnAdjuster.adjustColumn("Checkout", 50);

        if (!EProp.prop().getBoolean("consulta.produtos.exibir.todos", false)) {
            jcbmiTodos.setSelected(false);
            jcbmiProdutos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.produtos", true));
            jcbmiServicos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.servicos", false));
            jcbmiEncomenda.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.encomendas", false));
            jcbmiInativos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.inativos", false));

            jcbExibirProdutos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.produtos", true));
            jcbExibirServicos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.servicos", false));
            jcbExibirInativos.setSelected(EProp.prop().getBoolean("consulta.produtos.exibir.inativos", false));
        } else {
            jcbmiProdutos.setSelected(false);
            jcbmiServicos.setSelected(false);
            jcbmiEncomenda.setSelected(false);
            jcbmiInativos.setSelected(false);

            jcbExibirProdutos.setSelected(false);
            jcbExibirServicos.setSelected(false);
            jcbExibirInativos.setSelected(false);

            jcbmiTodos.setSelected(true);
        }

        // Restores the ordering column and direction. Both combos already have item listeners, so
        // a change here also writes the same value back to EProp.
        jcbOrdemBusca.setSelectedItem(EProp.prop().getString("consulta.produtos.ordem.pesquisa", "Código"));
        jcbOrdemDescAsc.setSelectedItem(EProp.prop().getString("consulta.produtos.ordem.tipo.pesquisa", "ASC"));

        // The combo is cleared, then gets CategoriaListagemDTO.empty() at index 0 followed by the
        // company's categories. limparCampos relies on index 0 being that leading entry.
        jcbCategoria.removeAllItems();
        CategoriaQueryDTO filtro = new CategoriaQueryDTO();
        filtro.setIdEmpresa(ErpUtil.getEmpresaSelecionada().getId());
        List<CategoriaListagemDTO> categorias = categoriaService.findAll(filtro);
        jcbCategoria.addItem(CategoriaListagemDTO.empty());
        categorias.forEach(jcbCategoria::addItem);

        // The remove-supplier button stays hidden until a supplier is picked in
        // buttonPesquisar1ActionPerformed.
        jbRemoverFornecedor.setVisible(false);
        // Restores the search column by its label. The selected index, not the label, is what
        // getFiltro's switch reads.
        jcbPesquisar.setSelectedItem(EProp.prop().getString("consulta.produtos.pesquisa", "Descrição"));
        jtfPesquisar.addAncestorListener(new RequestFocusListener());

        // Debounce for the search field: a one-shot 500 ms timer that every document change
        // restarts. Typing five characters 100 ms apart restarts it five times, and one query runs
        // 500 ms after the fifth.
        Timer timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> {
            // Page goes back to 1 because the new text may match fewer pages than the current page
            // number.
            this.page = 1;
            initPagination();
        });

        // Insertions, removals and attribute changes all restart the same timer, so clearing the
        // field through setText("") also schedules a reload.
        jtfPesquisar.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        });

        // First load. It runs after every widget has been restored so the first query already uses
        // the saved filters, ordering and page size.
        initPagination();

    }

    /**
     * Lazily builds the frame and returns the same one on later calls until it is closed, after
     * which a new frame is created.
     */
    public static ProdutoConsulta getInstancia() {
        if (FrmProdutos == null) {
            FrmProdutos = new ProdutoConsulta();
        }
        return FrmProdutos;
    }

    /**
     * Reloads the current page. It builds the filter once and uses it for both the count and the
     * fetch. It then derives totalPage, sets the four navigation buttons, replaces the table rows,
     * computes totals over the rows just fetched, selects the first row and updates both info
     * labels.
     */
    public void initPagination() {
        StringBuilder where = getFiltro();
        totalData = produtoController.count(where);
        // Re-read on every call, so a page-size change takes effect on the next reload. Every
        // entry in jcbPaginas is a plain integer string, so parsing succeeds for any listed
        // choice.
        rowCountPerPage = Integer.valueOf(jcbPaginas.getSelectedItem().toString());
        // Uses double division so a remainder adds a page. For example, 65 rows at 30 per page
        // gives 2.17, rounded up to 3 pages. 60 rows gives exactly 2, and 0 rows gives 0.
        Double totalPageD = Math.ceil((totalData.doubleValue() / rowCountPerPage.doubleValue()));
        totalPage = totalPageD.intValue();

        // On page 1 the first and previous buttons are disabled. On the last page the next and
        // last buttons are disabled. With a single page, all four are off.
        if (this.page.equals(1)) {
            jbPrimeiraPagina.setEnabled(false);
            jbAnteriorPagina.setEnabled(false);
        } else {
            jbPrimeiraPagina.setEnabled(true);
            jbAnteriorPagina.setEnabled(true);
        }
        if (this.page.equals(totalPage)) {
            jbUltimaPagina.setEnabled(false);
            jbProximaPagina.setEnabled(false);
        } else {
            jbUltimaPagina.setEnabled(true);
            jbProximaPagina.setEnabled(true);
        }

        // A page number left beyond the last page falls back to 1 before fetching. An example is
        // Enter pressed on page 3 after the text now matches only one page.
        if (page > totalPage) {
            this.page = 1;
        }

        // Fetches one page of at most rowCountPerPage products with the same conditions and
        // ordering used for the count, plus the optional supplier.
        List<Produto> produtosRetornoBusca = produtoController.findAll(where, page, rowCountPerPage, Optional.ofNullable(fornecedor));
        // Clearing before addAll replaces the previous page instead of appending to it.
        tableModelProdutos.clear();
        tableModelProdutos.addAll(produtosRetornoBusca);

        // Sums stock only for rows with stock above zero. BigDecimal.compareTo returns -1, 0 or 1,
        // so == 1 means greater. For stocks 5, 0, -2 and 3.5 the total is 8.5. Only the current
        // page contributes.
        BigDecimal estoque = produtosRetornoBusca.stream()
                .filter(p -> p.getEstoqueAtual().compareTo(BigDecimal.ZERO) == 1)
                .map(p -> p.getEstoqueAtual())
                .collect(Collectors.toList())
                .stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // For each row with positive stock, multiplies stock by the larger of vlrCusto and
        // vlrCustoAdc, using vlrCustoAdc when they are equal. For example, 10 × max(4.00, 4.50) =
        // 45.00, which is added to the page total.
        BigDecimal vlrCusto = produtosRetornoBusca.stream()
                .filter(p -> p.getEstoqueAtual().compareTo(BigDecimal.ZERO) == 1)
                .map(p -> p.getVlrCusto().compareTo(p.getVlrCustoAdc()) == 1 ? p.getEstoqueAtual().multiply(p.getVlrCusto()) : p.getEstoqueAtual().multiply(p.getVlrCustoAdc()))
                .collect(Collectors.toList())
                .stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Stock times sale price over the same positive-stock rows. For example, 10 units at 7.90
        // add 79.00.
        BigDecimal vlrVenda = produtosRetornoBusca.stream()
                .filter(p -> p.getEstoqueAtual().compareTo(BigDecimal.ZERO) == 1)
                .map(p -> p.getEstoqueAtual().multiply(p.getVlrVenda()))
                .collect(Collectors.toList())
                .stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // The stock total uses the one-argument currency format, while both money totals pass
        // FormatterUtil.DFD.
        jlEstoqueTotal.setText(FormatterUtil.currency(estoque));
        jlCustoTotal.setText(FormatterUtil.currency(vlrCusto, FormatterUtil.DFD));
        jlVendaTotal.setText(FormatterUtil.currency(vlrVenda, FormatterUtil.DFD));

        // Selects the first row so F2, Delete, Duplicar and Enter-driven actions have a row right
        // after loading. It is skipped on an empty page because there is no row 0.
        if (jTable.getRowCount() > 0) {
            jTable.changeSelection(0, 0, false, false);
        }

        // Shows the page counter from the values computed above. With no matching rows it reads
        // "Pagina 1 de 0".
        jlTotalPaginas.setText("Pagina " + page + " de " + totalPage);
        jpTotalRegistros.setText("Total " + totalData);
    }

    /**
     * Returns a builder of clauses, each starting with "AND " and ending with a space so they
     * concatenate in any combination. The ORDER BY part is always appended last. initPagination
     * passes the same text to both count and findAll.
     */
    private StringBuilder getFiltro() {
        StringBuilder where = new StringBuilder();
        // Reads the panel checkbox, not the menu item. The two are kept in step by their action
        // handlers.
        if (!jcbExibirInativos.isSelected()) {
            where.append("AND p.inativo = 'N' ");
        }
        // When "orders only" is ticked, it replaces the product/service choice entirely. Otherwise
        // only one ticked type adds a clause: products alone adds servico = 'N' and services alone
        // adds servico = 'S'. Both or neither add nothing.
        if (!jcbmiEncomenda.isSelected()) {
            if (!jcbExibirProdutos.isSelected() && jcbExibirServicos.isSelected()) {
                where.append("AND p.servico = 'S' ");
            } else if (jcbExibirProdutos.isSelected() && !jcbExibirServicos.isSelected()) {
                where.append("AND p.servico = 'N' ");
            }
        } else {
            where.append("AND p.encomenda = true ");
        }

        // The search text is trimmed and upper-cased once for every branch. Referência, nome and
        // marca compare against UPPER of the column. Código and barras compare against the column
        // as stored.
        String busca = jtfPesquisar.getText().trim().toUpperCase();
        // Indices follow the order of jcbPesquisar's items: 0 Descrição (default), 1 Código, 2
        // Referência, 3 Barras, 4 Marca. Reordering that list changes which column each index
        // searches. Blank text adds no clause in any branch.
        switch (jcbPesquisar.getSelectedIndex()) {
            // Exact match on id as a quoted literal. For example, typing 12 adds AND p.id = '12'.
            case 1:
                if (StringUtils.isNotBlank(busca)) {
                    where.append("AND p.id = '").append(escaparLiteral(busca)).append("' ");
                }
                break;
            // A LIKE with % on both sides matches the text anywhere. "PAR" finds "APARELHO" as
            // well as "PARAFUSO".
            case 2:
                if (StringUtils.isNotBlank(busca)) {
                    where.append("AND UPPER(p.referencia) LIKE '%").append(escaparLiteral(busca)).append("%' ");
                }
                break;
            case 3:
                if (StringUtils.isNotBlank(busca)) {
                    where.append("AND p.codBarras LIKE '%").append(escaparLiteral(busca)).append("%' ");
                }
                break;
            case 4:
                if (StringUtils.isNotBlank(busca)) {
                    where.append("AND UPPER(p.marca) LIKE '%").append(escaparLiteral(busca)).append("%' ");
                }
                break;
            default:
                if (StringUtils.isNotBlank(busca)) {
                    where.append("AND UPPER(p.nome) LIKE '%").append(StringUtils.trimToEmpty(escaparLiteral(busca))).append("%' ");
                }
                break;
        }

        // The category combo is editable, so typed text becomes a String selection. That fails the
        // instanceof test and adds no category clause. A selected entry whose id is 0 also adds
        // none.
        Object categoriaSelecionada = jcbCategoria.getModel().getSelectedItem();
        CategoriaListagemDTO categoria = categoriaSelecionada instanceof CategoriaListagemDTO ? ( CategoriaListagemDTO ) categoriaSelecionada : null;
        if (categoria != null && categoria.getId() != 0) {
            where.append("AND p.idCategoria = ").append(categoria.getId()).append(" ");
        }

        // jcbOrdemDescAsc is not editable and lists only ASC and DESC, so the direction appended
        // here is always one of those two.
        String sentido = jcbOrdemDescAsc.getSelectedItem().toString();
        StringBuilder orderBy = new StringBuilder();
        orderBy.append(" ORDER BY ");
        // Cases must match the labels in jcbOrdemBusca exactly. Any label not listed, including a
        // mismatch after a label rename, falls back to ordering by id.
        switch (jcbOrdemBusca.getSelectedItem().toString()) {
            case "Código":
                orderBy.append("p.id ").append(sentido);
                break;
            case "Descrição":
                orderBy.append("p.nome ").append(sentido);
                break;
            case "Referência":
                orderBy.append("p.referencia ").append(sentido);
                break;
            case "Marca":
                orderBy.append("p.marca ").append(sentido);
                break;
            case "Estoque Atual":
                orderBy.append("p.estoqueAtual ").append(sentido);
                break;
            case "Valor Venda":
                orderBy.append("p.vlrVenda ").append(sentido);
                break;
            default:
                orderBy.append("p.id ").append(sentido);
                break;
        }

        where.append(orderBy.toString());
        return where;
    }

    /**
     * This method is called from within the constructor to Initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jpmConsultaProdutos = new JPopupMenu();
        popNovo = new JMenuItem();
        popAlterar = new JMenuItem();
        popExcluir = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        popDuplicar = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        popImprimir = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jcbmiProdutos = new JCheckBoxMenuItem();
        jcbmiServicos = new JCheckBoxMenuItem();
        jcbmiEncomenda = new JCheckBoxMenuItem();
        jcbmiInativos = new JCheckBoxMenuItem();
        jcbmiTodos = new JCheckBoxMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        popFechar = new JMenuItem();
        jPanel6 = new JPanel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        panelCarregando1 = new PanelCarregando();
        jPanel7 = new JPanel();
        jtfPesquisar = new JTextField();
        jcbPesquisar = new JComboBox<>();
        jLabel7 = new JLabel();
        jLabel9 = new JLabel();
        jLabel11 = new JLabel();
        jcbOrdemBusca = new JComboBox<>();
        jcbOrdemDescAsc = new JComboBox<>();
        jLabel12 = new JLabel();
        jcbCategoria = new JComboBox<>();
        jbRemoverFornecedor = new ButtonRemover();
        jtfNomeFornecedor = new JTextField();
        buttonPesquisar1 = new ButtonPesquisar();
        jPanel2 = new JPanel();
        jbNovo = new ButtonNovo();
        jbAlterar = new ButtonAlterar();
        jbExcluir = new ButtonExcluir();
        jbFechar = new ButtonFechar();
        jbBuscar = new ButtonPesquisar();
        jbLimpar = new ButtonLimpar();
        jPanel10 = new JPanel();
        jPanel8 = new JPanel();
        jlTotalPaginas = new PanelInfo();
        jpTotalRegistros = new PanelInfo();
        jPanel11 = new JPanel();
        jbPrimeiraPagina = new ButtonEsquerdaDuplo();
        jbAnteriorPagina = new ButtonEsquerda();
        jcbPaginas = new JComboBox<>();
        jbProximaPagina = new ButtonDireita();
        jbUltimaPagina = new ButtonDireitaDuplo();
        jPanel3 = new JPanel();
        jPanel4 = new JPanel();
        jcbExibirProdutos = new JCheckBox();
        jcbExibirServicos = new JCheckBox();
        jcbExibirInativos = new JCheckBox();
        jPanel5 = new JPanel();
        jLabel8 = new JLabel();
        jlEstoqueTotal = new JLabel();
        jLabel4 = new JLabel();
        jlCustoTotal = new JLabel();
        jLabel6 = new JLabel();
        jlVendaTotal = new JLabel();

        popNovo.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_add_15px_3.png"))); // NOI18N
        popNovo.setText("Novo");
        popNovo.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Runs jbNovo through doClick. When jbNovo was disabled for lack of permission,
                // doClick fires no action, so this item then does nothing.
                popNovoActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popNovo);

        popAlterar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_edit_property_15px.png"))); // NOI18N
        popAlterar.setText("Alterar");
        popAlterar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popAlterar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popAlterarActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popAlterar);

        popExcluir.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); // NOI18N
        popExcluir.setText("Excluir");
        popExcluir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popExcluir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popExcluirActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popExcluir);
        jpmConsultaProdutos.add(jSeparator2);

        popDuplicar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_copy_link_15px.png"))); // NOI18N
        popDuplicar.setText("Duplicar Produto");
        popDuplicar.setToolTipText("");
        popDuplicar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popDuplicar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popDuplicarActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popDuplicar);
        jpmConsultaProdutos.add(jSeparator4);

        popImprimir.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_print_15px.png"))); // NOI18N
        popImprimir.setText("Imprimir Lista de Compra");
        popImprimir.setToolTipText("");
        popImprimir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popImprimir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popImprimirActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popImprimir);
        jpmConsultaProdutos.add(jSeparator1);

        // Starts ticked, but the constructor overwrites it from the saved preferences.
        jcbmiProdutos.setSelected(true);
        jcbmiProdutos.setText("Exibir Produtos");
        jcbmiProdutos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbmiProdutos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbmiProdutosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiProdutos);

        jcbmiServicos.setText("Exibir Servi\u00E7os");
        jcbmiServicos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbmiServicos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbmiServicosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiServicos);

        jcbmiEncomenda.setText("Exibir Somente Encomendas");
        jcbmiEncomenda.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbmiEncomenda.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbmiEncomendaActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiEncomenda);

        jcbmiInativos.setText("Exibir Produtos Inativos");
        jcbmiInativos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbmiInativos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbmiInativosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiInativos);

        jcbmiTodos.setText("Exibir Todos os Produtos");
        jcbmiTodos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbmiTodos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbmiTodosActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(jcbmiTodos);
        jpmConsultaProdutos.add(jSeparator3);

        popFechar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_15px.png"))); // NOI18N
        popFechar.setText("Fechar");
        popFechar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                popFecharActionPerformed(evt);
            }
        });
        jpmConsultaProdutos.add(popFechar);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Produtos");
        setFocusCycleRoot(false);
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(1070, 455));
        setPreferredSize(new Dimension(1070, 455));
        // Only the opened, activated and closed events are routed to handlers. The closed one
        // clears the singleton and the supplier.
        addInternalFrameListener(new InternalFrameListener() {
            @Override
            public void internalFrameActivated(InternalFrameEvent evt) {
                formInternalFrameActivated(evt);
            }
            @Override
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            @Override
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            @Override
            public void internalFrameOpened(InternalFrameEvent evt) {
                formInternalFrameOpened(evt);
            }
        });
        // Lets formPropertyChange record whether the frame is maximised.
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jPanel6.setLayout(new BorderLayout());

        // CardLayout shows the first card added, so the "tabela" card with the table is visible
        // and "carregando" is available as a second card.
        jPanel1.setLayout(new CardLayout());

        // Mouse handling on the scroll pane itself, so right-clicks that land outside the rows
        // still open the popup.
        jScrollPane1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jScrollPane1MouseClicked(evt);
            }
            @Override
            public void mousePressed(MouseEvent evt) {
                jScrollPane1MousePressed(evt);
            }
        });

        // Placeholder model with 11 read-only columns. The constructor replaces it with
        // tableModelProdutos straight after initComponents returns.
        jTable.setModel(new DefaultTableModel(
                new Object[][] {

                },
                new String [] {
                        "C\u00F3digo", "Barras", "Refer\u00EAncia", "Descri\u00E7\u00E3o", "Marca", "UN", "Estoque Atual", "Estoque M\u00EDnimo", "Valor Custo", "Valor Venda", "Produto"
                }
        ) {
            boolean[] canEdit = new boolean [] {
                    false, false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setName("tabela"); // NOI18N
        jTable.setSelectionBackground(new Color(51, 141, 212));
        jTable.setSelectionForeground(new Color(251, 251, 251));
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Fixes widths for the placeholder's columns, with the last one at zero width. These
        // column objects are rebuilt when the constructor installs the product model.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(80);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(0).setMaxWidth(80);
            jTable.getColumnModel().getColumn(1).setMinWidth(110);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(1).setMaxWidth(110);
            jTable.getColumnModel().getColumn(2).setMinWidth(110);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(110);
            jTable.getColumnModel().getColumn(2).setMaxWidth(110);
            jTable.getColumnModel().getColumn(3).setMinWidth(200);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(450);
            jTable.getColumnModel().getColumn(3).setMaxWidth(6000);
            jTable.getColumnModel().getColumn(4).setMinWidth(100);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(4).setMaxWidth(100);
            jTable.getColumnModel().getColumn(5).setMinWidth(70);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(5).setMaxWidth(70);
            jTable.getColumnModel().getColumn(6).setMinWidth(90);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(6).setMaxWidth(90);
            jTable.getColumnModel().getColumn(7).setMinWidth(100);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(7).setMaxWidth(100);
            jTable.getColumnModel().getColumn(8).setMinWidth(90);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(8).setMaxWidth(90);
            jTable.getColumnModel().getColumn(9).setMinWidth(90);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(9).setMaxWidth(90);
            jTable.getColumnModel().getColumn(10).setMinWidth(0);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(10).setMaxWidth(0);
        }

        jPanel1.add(jScrollPane1, "tabela");
        jPanel1.add(panelCarregando1, "carregando");

        jPanel6.add(jPanel1, BorderLayout.CENTER);

        jPanel7.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel7.setPreferredSize(new Dimension(1095, 140));

        jtfPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfPesquisar.setMinimumSize(new Dimension(6, 27));
        jtfPesquisar.setPreferredSize(new Dimension(25, 30));

        jcbPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // The position of each label defines the index getFiltro switches on, so adding or
        // reordering entries needs the switch updated.
        jcbPesquisar.setModel(new DefaultComboBoxModel<>(new String[] { "Descrição", "Código", "Referência", "Barras", "Marca" }));
        jcbPesquisar.setFocusable(false);
        jcbPesquisar.setPreferredSize(new Dimension(91, 30));
        jcbPesquisar.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbPesquisarItemStateChanged(evt);
            }
        });

        jLabel7.setText("Produto:");

        jLabel9.setText("Fornecedor:");

        jLabel11.setText("Ordenação:");

        // These labels are matched literally by the ORDER BY switch in getFiltro and are saved to
        // EProp by text.
        jcbOrdemBusca.setModel(new DefaultComboBoxModel<>(new String[] { "Código", "Descrição", "Referência", "Marca", "Estoque Atual", "Valor Venda" }));
        jcbOrdemBusca.setPreferredSize(new Dimension(130, 30));
        jcbOrdemBusca.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbOrdemBuscaItemStateChanged(evt);
            }
        });

        jcbOrdemDescAsc.setModel(new DefaultComboBoxModel<>(new String[] { "ASC", "DESC" }));
        jcbOrdemDescAsc.setPreferredSize(new Dimension(75, 30));
        jcbOrdemDescAsc.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbOrdemDescAscItemStateChanged(evt);
            }
        });

        jLabel12.setText("Categoria:");

        // Editable, so users can type into it. getFiltro ignores a typed String and filters only
        // on a selected CategoriaListagemDTO.
        jcbCategoria.setEditable(true);
        jcbCategoria.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jcbCategoria.setPreferredSize(new Dimension(134, 30));

        jbRemoverFornecedor.setPreferredSize(new Dimension(40, 30));
        jbRemoverFornecedor.setSvgIconScale("sm");
        jbRemoverFornecedor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbRemoverFornecedorActionPerformed(evt);
            }
        });

        // Read-only, so only buttonPesquisar1, the remove button and limparCampos change its text.
        jtfNomeFornecedor.setEditable(false);
        jtfNomeFornecedor.setPreferredSize(new Dimension(75, 30));

        buttonPesquisar1.setText("");
        buttonPesquisar1.setPreferredSize(new Dimension(135, 30));
        buttonPesquisar1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonPesquisar1ActionPerformed(evt);
            }
        });

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel7Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel7)
                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                .addComponent(jcbPesquisar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jtfPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                .addComponent(jcbOrdemBusca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jcbOrdemDescAsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(jLabel11)))
                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                .addComponent(buttonPesquisar1, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jtfNomeFornecedor, GroupLayout.PREFERRED_SIZE, 535, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(jbRemoverFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(jLabel9))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, 32767)
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jcbCategoria, GroupLayout.PREFERRED_SIZE, 369, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabel12))))
                                .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
                jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel7Layout.createSequentialGroup()
                                .addGap(4, 4, 4)
                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                                                        .addComponent(jLabel12))
                                                                .addGap(6, 6, 6)
                                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                                .addComponent(buttonPesquisar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(9, 9, 9)
                                                                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                                                                        .addComponent(jtfNomeFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                                .addComponent(jbRemoverFornecedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addGap(33, 33, 33)))
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addComponent(jtfPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jcbPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(jPanel7Layout.createSequentialGroup()
                                                .addComponent(jcbCategoria, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(10, 10, 10)
                                                .addComponent(jLabel11)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(jPanel7Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jcbOrdemDescAsc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jcbOrdemBusca, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767))))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );

        jPanel6.add(jPanel7, BorderLayout.SOUTH);

        getContentPane().add(jPanel6, BorderLayout.CENTER);

        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new Dimension(1054, 50));

        jbNovo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbBuscar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbLimpar.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbLimparActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 233, 32767)
                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addGap(3, 3, 3)
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jbLimpar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, 32767))
        );

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        jPanel10.setPreferredSize(new Dimension(1043, 75));
        // Two equal rows stacked at the top of the frame: pagination and counters first, then the
        // type checkboxes and stock totals.
        jPanel10.setLayout(new GridLayout(2, 1));

        jPanel8.setOpaque(false);
        jPanel8.setPreferredSize(new Dimension(40, 40));

        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.CENTER, 8, 4);
        flowLayout1.setAlignOnBaseline(true);
        jPanel8.setLayout(flowLayout1);

        jlTotalPaginas.setPreferredSize(new Dimension(120, 25));
        jlTotalPaginas.setText("Paginas");
        jPanel8.add(jlTotalPaginas);

        jpTotalRegistros.setPreferredSize(new Dimension(120, 25));
        jpTotalRegistros.setText("Total");
        jPanel8.add(jpTotalRegistros);

        jPanel11.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        jPanel11.setOpaque(false);
        jPanel11.setPreferredSize(new Dimension(300, 35));
        jPanel11.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));

        jbPrimeiraPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbPrimeiraPaginaActionPerformed(evt);
            }
        });
        jPanel11.add(jbPrimeiraPagina);

        jbAnteriorPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbAnteriorPaginaActionPerformed(evt);
            }
        });
        jPanel11.add(jbAnteriorPagina);

        jcbPaginas.setFont(new Font("Segoe UI Historic", 0, 12)); // NOI18N
        // Every entry must be an integer string because initPagination parses the selection with
        // Integer.valueOf.
        jcbPaginas.setModel(new DefaultComboBoxModel<>(new String[] { "30", "50", "80", "100", "150", "200", "250", "300", "350", "400", "500", "600", "700", "800", "900", "1000", "2000", "3000", "4000", "5000", "10000", "20000", "50000" }));
        jcbPaginas.setFocusable(false);
        jcbPaginas.setPreferredSize(new Dimension(75, 35));
        jcbPaginas.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent evt) {
                jcbPaginasItemStateChanged(evt);
            }
        });
        jPanel11.add(jcbPaginas);

        jbProximaPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbProximaPaginaActionPerformed(evt);
            }
        });
        jPanel11.add(jbProximaPagina);

        jbUltimaPagina.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jbUltimaPaginaActionPerformed(evt);
            }
        });
        jPanel11.add(jbUltimaPagina);

        jPanel8.add(jPanel11);

        jPanel10.add(jPanel8);

        jPanel3.setPreferredSize(new Dimension(1054, 30));
        jPanel3.setLayout(new BorderLayout());

        jPanel4.setOpaque(false);
        jPanel4.setPreferredSize(new Dimension(350, 38));

        jcbExibirProdutos.setBackground(new Color(250, 250, 250));
        jcbExibirProdutos.setText("Exibir Produtos");
        jcbExibirProdutos.setContentAreaFilled(false);
        jcbExibirProdutos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbExibirProdutos.setFocusPainted(false);
        jcbExibirProdutos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbExibirProdutosActionPerformed(evt);
            }
        });

        jcbExibirServicos.setBackground(new Color(250, 250, 250));
        jcbExibirServicos.setText("Exibir Servi\u00E7os");
        jcbExibirServicos.setContentAreaFilled(false);
        jcbExibirServicos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbExibirServicos.setFocusPainted(false);
        jcbExibirServicos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbExibirServicosActionPerformed(evt);
            }
        });

        jcbExibirInativos.setBackground(new Color(250, 250, 250));
        jcbExibirInativos.setText("Exibir Inativos");
        jcbExibirInativos.setContentAreaFilled(false);
        jcbExibirInativos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jcbExibirInativos.setFocusPainted(false);
        jcbExibirInativos.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jcbExibirInativosActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jcbExibirProdutos)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbExibirServicos)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jcbExibirInativos)
                                .addContainerGap(29, 32767))
        );
        jPanel4Layout.setVerticalGroup(
                jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jcbExibirInativos, GroupLayout.DEFAULT_SIZE, 37, 32767)
                        .addComponent(jcbExibirServicos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
                        .addComponent(jcbExibirProdutos, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, 32767)
        );

        jPanel3.add(jPanel4, BorderLayout.WEST);

        jPanel5.setOpaque(false);

        jLabel8.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel8.setText("Estoque:");

        jlEstoqueTotal.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        jlEstoqueTotal.setHorizontalAlignment(SwingConstants.LEFT);
        jlEstoqueTotal.setText("0,00");

        jLabel4.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel4.setText("Estoque x Custo:");

        jlCustoTotal.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        jlCustoTotal.setHorizontalAlignment(SwingConstants.LEFT);
        jlCustoTotal.setText("R$ 0,00");

        jLabel6.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        jLabel6.setText("Estoque x Venda:");

        jlVendaTotal.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        jlVendaTotal.setHorizontalAlignment(SwingConstants.LEFT);
        jlVendaTotal.setText("R$ 0,00");

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                                .addContainerGap(43, 32767)
                                .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlEstoqueTotal, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlCustoTotal, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jlVendaTotal, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE))
        );
        jPanel5Layout.setVerticalGroup(
                jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jlCustoTotal, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlEstoqueTotal, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlVendaTotal, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                                .addGap(0, 7, 32767))
        );

        jPanel3.add(jPanel5, BorderLayout.CENTER);

        jPanel10.add(jPanel3);

        getContentPane().add(jPanel10, BorderLayout.NORTH);

        // Sizes the frame to its preferred 1070 × 455 before it is shown.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A double left-click opens the selected product for editing. A single right-click selects the
     * cell under the pointer when there is one and then shows the popup at the click position. A
     * click outside any row keeps the current selection.
     */
    private void jTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            this.editar();
        }
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmConsultaProdutos.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jTableMouseClicked

    /**
     * Delegates to the Excluir button, so the permission check and confirmation in excluir apply.
     * A disabled button makes doClick fire nothing.
     */
    private void popExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popExcluirActionPerformed
        this.jbExcluir.doClick();
    }//GEN-LAST:event_popExcluirActionPerformed

    private void popNovoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popNovoActionPerformed
        this.jbNovo.doClick();
    }//GEN-LAST:event_popNovoActionPerformed

    private void popFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popFecharActionPerformed
        // Goes through jbFechar, which disposes the frame and so triggers the closed handler.
        this.jbFechar.doClick();
    }//GEN-LAST:event_popFecharActionPerformed

    private void popAlterarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popAlterarActionPerformed
        this.jbAlterar.doClick();
    }//GEN-LAST:event_popAlterarActionPerformed

    private void jcbmiTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbmiTodosActionPerformed
        jcbmiProdutos.setSelected(false);
        jcbmiServicos.setSelected(false);
        jcbmiInativos.setSelected(false);
        jcbmiEncomenda.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.produtos", String.valueOf(jcbmiProdutos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.servicos", String.valueOf(jcbmiServicos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.encomendas", String.valueOf(jcbmiEncomenda.isSelected()));
        EProp.setProp("consulta.produtos.exibir.inativos", String.valueOf(jcbmiInativos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        initPagination();
    }//GEN-LAST:event_jcbmiTodosActionPerformed

    private void jcbmiProdutosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbmiProdutosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.produtos", String.valueOf(jcbmiProdutos.isSelected()));
        jcbExibirProdutos.setSelected(jcbmiProdutos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbmiProdutosActionPerformed

    /**
     * Same pattern as the products toggle, mirrored into jcbExibirServicos.
     */
    private void jcbmiServicosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbmiServicosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.servicos", String.valueOf(jcbmiServicos.isSelected()));
        jcbExibirServicos.setSelected(jcbmiServicos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbmiServicosActionPerformed

    /**
     * Same pattern, mirrored into jcbExibirInativos, which decides whether the inativo = 'N'
     * clause is added.
     */
    private void jcbmiInativosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbmiInativosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.inativos", String.valueOf(jcbmiInativos.isSelected()));
        jcbExibirInativos.setSelected(jcbmiInativos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbmiInativosActionPerformed

    private void formInternalFrameOpened(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened
    }//GEN-LAST:event_formInternalFrameOpened

    private void formInternalFrameActivated(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameActivated
    }//GEN-LAST:event_formInternalFrameActivated

    /**
     * Clearing the static reference makes getInstancia build a new frame next time. Clearing the
     * supplier drops the reference held by this frame.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        ProdutoConsulta.FrmProdutos = null;
        this.fornecedor = null;
    }//GEN-LAST:event_formInternalFrameClosed

    /**
     * Duplicates the product of the selected row, mapped through the filter to the model row. It proceeds
     * only when the confirmation returns 1, then reloads the current page.
     */
    private void popDuplicarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popDuplicarActionPerformed
        // getSelectedRow returns -1 when nothing is selected, which stops here with a message.
        int linha = jTable.getSelectedRow();
        if (linha < 0) {
            JOptionPane.showMessageDialog(this, "Selecione o item que deseja Duplicar!");
            return;
        }
        Long id = tableModelProdutos.getValue(filterProdutos.getModelRow(linha)).getId();
        int retorno = Notificacao.monta().setIcon("icons8_ask_question_110px.png").setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                .setMensagem("Deseja realmente duplicar o cadastro do produto \"" + id + "\"?")
                .get();
        if (retorno == 1) {
            // The reload after duplication refreshes the current page so the copy appears if it
            // matches the filter and falls on this page.
            produtoController.duplicar(id);
            initPagination();
        }
    }//GEN-LAST:event_popDuplicarActionPerformed

    /**
     * Same right-click handling as the table, for presses on the scroll pane.
     */
    private void jScrollPane1MousePressed(MouseEvent evt) {//GEN-FIRST:event_jScrollPane1MousePressed
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmConsultaProdutos.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jScrollPane1MousePressed

    /**
     * Orders have no panel checkbox. getFiltro reads this menu item directly, so nothing needs
     * mirroring.
     */
    private void jcbmiEncomendaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbmiEncomendaActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.encomendas", String.valueOf(jcbmiEncomenda.isSelected()));
        initPagination();
    }//GEN-LAST:event_jcbmiEncomendaActionPerformed

    private void jScrollPane1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jScrollPane1MouseClicked
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmConsultaProdutos.show(jTable, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jScrollPane1MouseClicked

    /**
     * Panel counterpart of the inactive menu item. It mirrors its state into jcbmiInativos so the
     * popup shows the same choice.
     */
    private void jcbExibirInativosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbExibirInativosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.inativos", String.valueOf(jcbExibirInativos.isSelected()));
        jcbmiInativos.setSelected(jcbExibirInativos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbExibirInativosActionPerformed

    /**
     * Panel counterpart of the services menu item, mirrored into jcbmiServicos.
     */
    private void jcbExibirServicosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbExibirServicosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.servicos", String.valueOf(jcbExibirServicos.isSelected()));
        jcbmiServicos.setSelected(jcbExibirServicos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbExibirServicosActionPerformed

    /**
     * Panel counterpart of the products menu item, mirrored into jcbmiProdutos.
     */
    private void jcbExibirProdutosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbExibirProdutosActionPerformed
        jcbmiTodos.setSelected(false);
        EProp.setProp("consulta.produtos.exibir.todos", String.valueOf(jcbmiTodos.isSelected()));
        EProp.setProp("consulta.produtos.exibir.produtos", String.valueOf(jcbExibirProdutos.isSelected()));
        jcbmiProdutos.setSelected(jcbExibirProdutos.isSelected());
        initPagination();
    }//GEN-LAST:event_jcbExibirProdutosActionPerformed

    /**
     * Stores the new maximised state as the text "true" or "false" under "FrmProdutos.maximum".
     */
    private void formPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange
        if (JInternalFrame.IS_MAXIMUM_PROPERTY.equals(evt.getPropertyName())) {
            EProp.setProp("FrmProdutos.maximum", String.valueOf(evt.getNewValue()));
        }
    }//GEN-LAST:event_formPropertyChange

    /**
     * A selection change fires DESELECTED for the old item and SELECTED for the new one. Saving
     * only on SELECTED stores the new label. It does not reload, so the next search uses the new
     * column.
     */
    private void jcbPesquisarItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbPesquisarItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            EProp.setProp("consulta.produtos.pesquisa", jcbPesquisar.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbPesquisarItemStateChanged

    /**
     * Collects the visible rows on the event thread, fills the "Produtos/ListaCompra.jasper"
     * report in a SwingWorker, then opens the print dialog. The menu item stays disabled until the
     * worker finishes, which stops overlapping print jobs from this menu.
     */
    private void popImprimirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popImprimirActionPerformed
        FrmStatusProgress progress = FrmStatusProgress.get();
        progress.setMensagem("Obtendo informações, aguarde...");
        progress.setVisible(true);
        popImprimir.setEnabled(false);

        List<Produto> produtosLista = new ArrayList<>();
        // Copies rows in view order through the filter mapping before starting the worker, so the
        // background thread reads only this list and never the table.
        IntStream.range(0, jTable.getRowCount()).forEach(linha -> produtosLista.add(tableModelProdutos.getValue(filterProdutos.getModelRow(linha))));

        SwingWorker<JasperPrint, Void> worker = new SwingWorker<JasperPrint, Void>() {
            @Override
            protected JasperPrint doInBackground() throws Exception {
                JasperPrint jpPrint = null;
                JRDataSource dataSource = new JRBeanCollectionDataSource(produtosLista);
                HashMap parametros = new HashMap();

                // The progress window is a Swing component, so its message change is posted to the
                // event thread instead of being made from the worker thread.
                SwingUtilities.invokeLater(() -> progress.setMensagem("Preparando impressão, aguarde..."));
                jpPrint = JasperFillManager.fillReport(JasperUtil.loadJasperReport("Produtos/ListaCompra.jasper"), parametros, dataSource);

                return jpPrint;
            }

            @Override
            protected void done() {
                // done runs on the event thread. get rethrows any failure from doInBackground
                // wrapped in an ExecutionException, and both branches dispose the progress window
                // and re-enable the menu item.
                try {
                    JasperPrint jpPrint = get();
                    progress.dispose();
                    popImprimir.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Relatório Ficha Cadastral");
                } catch (Exception ex) {
                    progress.dispose();
                    popImprimir.setEnabled(true);
                    DialogException.open("Problemas ao imprimir ficha cadastral", ex).get();
                }
            }
        };

        worker.execute();
    }//GEN-LAST:event_popImprimirActionPerformed

    /**
     * Saves the ordering column without reloading. The new order applies on the next search, Enter
     * or page change.
     */
    private void jcbOrdemBuscaItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbOrdemBuscaItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            EProp.setProp("consulta.produtos.ordem.pesquisa", jcbOrdemBusca.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbOrdemBuscaItemStateChanged

    /**
     * Saves ASC or DESC without reloading, like the ordering column.
     */
    private void jcbOrdemDescAscItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbOrdemDescAscItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            EProp.setProp("consulta.produtos.ordem.tipo.pesquisa", jcbOrdemDescAsc.getSelectedItem().toString());
        }
    }//GEN-LAST:event_jcbOrdemDescAscItemStateChanged

    private void jbNovoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbNovoActionPerformed
        this.incluir();
    }//GEN-LAST:event_jbNovoActionPerformed

    private void jbAlterarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAlterarActionPerformed
        this.editar();
    }//GEN-LAST:event_jbAlterarActionPerformed

    private void jbExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        this.excluir();
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        this.dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Jumps to page 1 and reloads.
     */
    private void jbPrimeiraPaginaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbPrimeiraPaginaActionPerformed
        page = 1;
        initPagination();
    }//GEN-LAST:event_jbPrimeiraPaginaActionPerformed

    /**
     * The guard keeps page from going below 1 even if the button is still enabled.
     */
    private void jbAnteriorPaginaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAnteriorPaginaActionPerformed
        if (page > 1) {
            this.page--;
            initPagination();
        }
    }//GEN-LAST:event_jbAnteriorPaginaActionPerformed

    /**
     * Saves the new size and restarts at page 1, since the old page number may not exist with the
     * new size. For example, page 4 at 30 per page has no equivalent at 200 per page with 150
     * rows.
     */
    private void jcbPaginasItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbPaginasItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            EProp.setProp("consulta.produtos.qtdpagina", jcbPaginas.getSelectedItem().toString());
            page = 1;
            initPagination();
        }
    }//GEN-LAST:event_jcbPaginasItemStateChanged

    /**
     * Compares against totalPage from the last reload. On the last page nothing happens.
     */
    private void jbProximaPaginaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbProximaPaginaActionPerformed
        if (page < totalPage) {
            this.page++;
            initPagination();
        }
    }//GEN-LAST:event_jbProximaPaginaActionPerformed

    /**
     * Math.max keeps the page at 1 or above. With no matching rows totalPage is 0, and this sets
     * page 1 instead of 0.
     */
    private void jbUltimaPaginaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbUltimaPaginaActionPerformed
        page = Math.max(totalPage, 1);
        initPagination();
    }//GEN-LAST:event_jbUltimaPaginaActionPerformed

    /**
     * Explicit search. Unlike Enter, it always restarts at page 1.
     */
    private void jbBuscarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        this.page = 1;
        initPagination();
    }//GEN-LAST:event_jbBuscarActionPerformed

    private void jbLimparActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbLimparActionPerformed
        limparCampos();
    }//GEN-LAST:event_jbLimparActionPerformed

    /**
     * Drops the supplier restriction, hides this button again and reloads.
     */
    private void jbRemoverFornecedorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverFornecedorActionPerformed
        this.jbRemoverFornecedor.setVisible(false);
        this.fornecedor = null;
        this.jtfNomeFornecedor.setText("");
        this.initPagination();
    }//GEN-LAST:event_jbRemoverFornecedorActionPerformed

    /**
     * A null result from the supplier search leaves the current restriction, the field and the
     * list unchanged. A chosen supplier is shown as "id - nome" and the current page is reloaded
     * with it.
     */
    private void buttonPesquisar1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonPesquisar1ActionPerformed
        Pessoa fornecedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
        if (fornecedorSelecionado != null) {
            this.jbRemoverFornecedor.setVisible(true);
            this.fornecedor = fornecedorSelecionado;
            this.jtfNomeFornecedor.setText(fornecedorSelecionado.getId() + " - " + fornecedorSelecionado.getNome());
            this.initPagination();
        }
    }//GEN-LAST:event_buttonPesquisar1ActionPerformed

    /**
     * Resets supplier, search text, category and page, then reloads. It does not touch the type
     * checkboxes, ordering or page size. Emptying a non-empty search field also restarts the
     * debounce timer, so a second reload follows 500 ms later.
     */
    private void limparCampos() {
        this.jbRemoverFornecedor.setVisible(false);
        this.fornecedor = null;
        this.jtfNomeFornecedor.setText("");
        this.jtfPesquisar.setText("");
        this.jcbCategoria.setSelectedIndex(0);
        this.page = 1;
        this.initPagination();
    }

    /**
     * Opens an empty ProdutoForm through FrmPrincipal.carregarTela. This list is not reloaded
     * here.
     */
    private void incluir() {
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(true, false, new ProdutoForm());
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public so callers outside the frame can open the selected product. It maps the view row to
     * the model row and passes that Produto instance from the table model to the form.
     */
    public void editar() {
        if (permissao.isAlterar()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
            } else {
                Produto produto = tableModelProdutos.getValue(filterProdutos.getModelRow(linha));
                FrmPrincipal.carregarTela(true, false, new ProdutoForm(produto));
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Asks for confirmation, then deletes the selected product in the background and reloads the
     * page if it succeeds. The Produto is captured when the dialog opens, so later selection
     * changes do not affect which one is deleted.
     */
    private void excluir() {
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                Produto produto = tableModelProdutos.getValue(filterProdutos.getModelRow(linha));
                MessageAlerts.getInstance().showMessage("Aviso", String.format("Deseja realmente excluir o Produto %s ?",
                        produto.getId()), MessageAlerts.MessageType.WARNING, 0, (controller, action) -> {
                    // The callback proceeds only when action equals 0. Any other value closes the
                    // alert without deleting.
                    if (action == 0) {
                        Notifications.getInstance().show(Notifications.Type.INFO, Notifications.Location.BOTTOM_CENTER, "Solicitando exclusão do produto, aguarde...");
                        // The delete call runs off the event thread. done runs back on it, where
                        // get rethrows a failure from delete, and the page is reloaded only after
                        // a successful deletion.
                        SwingWorker<Boolean, Void> workerAtendimento = new SwingWorker<Boolean, Void>() {
                            @Override
                            protected Boolean doInBackground() throws Exception {
                                produtoController.delete(produto);
                                return true;
                            }

                            @Override
                            protected void done() {
                                try {
                                    get();
                                    Notifications.getInstance().show(Notifications.Type.SUCCESS, Notifications.Location.BOTTOM_CENTER,
                                            String.format("Produto %s excluido com sucesso!", produto.getId()));
                                    initPagination();
                                } catch (Exception e) {
                                    // Failures are logged with the stack trace and shown as an
                                    // error toast, and the list keeps its current rows.
                                    log.error("Erro ao excluir Produto", e);
                                    Notifications.getInstance().show(Notifications.Type.ERROR, Notifications.Location.BOTTOM_CENTER,
                                            String.format("Erro ao excluir Produto %s!", produto.getId()));
                                }
                            }
                        };
                        workerAtendimento.execute();
                    }
                });
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Looks up a column's view index by its identifier. DefaultTableColumnModel.getColumnIndex
     * throws IllegalArgumentException when no column has that identifier.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Doubles every single quote so the value stays inside its quoted literal. For example, D'AGUA
     * becomes D''AGUA. Callers pass the already trimmed and upper-cased search text, which is
     * never null.
     */
    private static String escaparLiteral(String valor) {
        return valor.replace("'", "''");
    }
}
