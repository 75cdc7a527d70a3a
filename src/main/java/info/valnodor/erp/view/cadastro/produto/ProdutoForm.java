/*
 * Edits one product record inside the application's desktop pane, either blank for a new product
 * or filled from the stored copy of an existing one. The constructor builds the widgets, loads
 * lookup lists and parameters once into fields and, on the edit path, fills every control through
 * setProduto before it loads stock movements in a background worker and supplier links directly,
 * both keyed by the id text in jtfCodigo. salvar checks the fields with validarCampos, flushes
 * pending supplier-grid edits by clicking jbAtualizar, copies every control into a new Produto and
 * calls save or update depending on whether jtfCodigo is blank. The supplier grid is persisted
 * separately through jbAtualizar, whose enabled state serves as that grid's unsaved-changes flag.
 * Every combo built from stored data holds a placeholder at index 0, and every reader treats that
 * index as "nothing chosen".
 */
package info.valnodor.erp.view.cadastro.produto;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.HintManager;
import info.valnodor.erp.components.button.ButtonAjuda;
import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.BaseNatOper;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.service.TributacaoService;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.Ean;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.ImageUtil;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCBenef;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCEST;
import info.valnodor.erp.view.pesquisa.FrmPesquisaClasseTributaria;
import info.valnodor.erp.view.pesquisa.FrmPesquisaClassfiscal;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;
import org.apache.commons.lang3.StringUtils;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Product registration form. F12 saves the product and Escape closes the form.
 *
 * This is the product record window. initComponents() builds all of it, and every listener it
 * installs only forwards the event to a handler method named after the component and the event. So
 * this method fixes appearance, layout, Tab order and wiring, while all behaviour lives in those
 * handlers. As a JInternalFrame, it appears only once it is added to a desktop pane.
 *
 * Internal frame for editing a product. Numeric fields share one pattern: select all on focus,
 * filter typed keys, and reparse and reformat on focus loss.
 *
 * Product registration form. Most of its logic drives the supplier table (jtProdForn), whose
 * columns are found by header name through getColumn. It also handles the tax-rate fields, the
 * product image and barcode generation.
 */
public final class ProdutoForm extends JInternalFrame {

    /**
     * The logger uses a fixed name rather than this class, so its entries are filed under that
     * label. It records the start of each product save and a movement load whose wait was
     * interrupted.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadProduto");
    /**
     * Controllers are created per form as instance field initialisers. Java runs these before the
     * constructor body, so they are ready when the constructor asks for lookups, the next id or
     * the stored product.
     */
    private final DocController docController = new DocController();
    private final ProdutoController produtoController = new ProdutoController();
    private final PessoaController pessoaController = new PessoaController();
    private final UnMedController unidadeMedidaController = new UnMedController();
    private final NatOperController natOperController = new NatOperController();
    private final SitTribController sitTribController = new SitTribController();
    private final ParametroController parametroController = new ParametroController();
    /**
     * Both services come from the Spring context and are final, so the constructor must assign
     * them. It does so right after initComponents, before comboboxCategorias needs the category
     * service; validarCampos uses the tax service later, at save time.
     */
    private final TributacaoService tributacaoService;
    private final CategoriaService categoriaService;
    /**
     * The NCM record currently chosen; jtf_CodigoNCM only shows its code. salvar saves this object
     * and ignores the text, so anything that changes the field must change this field with it, as
     * pesquisarClassfiscal, jbRemoverNCMActionPerformed and setProduto do. Null means no NCM.
     */
    private Classfiscal classfiscal = null;
    /**
     * Parameters loaded once in the constructor with a single-key filter. calculoVenda reads its
     * cost-margin flag on every recalculation to pick plain cost or cost plus additional as the
     * base.
     */
    private Parametros params = null;
    /**
     * The image attached to the product being edited. The new-product path and jbRemoverImg give
     * it a blank ImageUtil, setProduto replaces it with the stored image, and jbEditarImg updates
     * it in place. salvar passes it to the Produto unchanged. jlImgProdutoMouseClicked
     * dereferences it without a null check, so it must not be null.
     */
    private ProdutoImagem produtoImagem = null;
    /**
     * Static, so this list is shared by every ProdutoForm instance rather than held per form.
     * Static, so one list is shared by every open ProdutoForm. Each load replaces it.
     */
    private static List<MovDoc> movimentacao = new ArrayList<>();
    /**
     * Tax situations are loaded once. comboboxSitTrib and comboboxSitTribNFCe refill both CST
     * combos from this list, so it must be filled before either builder is called.
     */
    private List<SitTrib> sittribs = new ArrayList<>();
    /**
     * Operation natures are loaded once and filtered by both CFOP combo builders, which read this
     * list instead of querying again. It must be filled before either builder runs.
     */
    private List<NatOper> natOpers = new ArrayList<>();
    // Variables declaration - do not modify
    private ButtonAjuda buttonAjuda1;
    private ELabel eLabel1;
    private ELabel eLabel10;
    private ELabel eLabel11;
    private ELabel eLabel13;
    private ELabel eLabel14;
    private ELabel eLabel2;
    private ELabel eLabel3;
    private ELabel eLabel4;
    private ELabel eLabel5;
    private ELabel eLabel6;
    private ELabel eLabel7;
    private ELabel eLabel8;
    private ELabel eLabel9;
    private EPanelRound ePanelRound1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel23;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelFantasia1;
    private JLabel jLabelFantasia2;
    private JLabel jLabelFantasia3;
    private JLabel jLabelNome3;
    private JLabel jLabelNome4;
    private JLabel jLabelObservacao;
    private JLabel jLabelUF;
    private JMenuItem jMenuItem1;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel16;
    private JPanel jPanel17;
    private JPanel jPanel20;
    private JPanel jPanel21;
    private JPanel jPanel3;
    private JPanel jPanel7;
    private JPanel jPanel9;
    private JPanel jPanel_CBenef;
    private JPanel jPanel_NCM;
    private JPanel jPanel_NCM1;
    private JPanel jPanel_NCM2;
    private JPanel jPanel_NCM3;
    private JPanel jPanel_NCM4;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane2;
    private ButtonSuccess jbAtualizar;
    private ButtonPesquisar jbBuscaCBENEF;
    private ButtonPesquisar jbBuscaCEST;
    private ButtonPesquisar jbBuscaClasseTrib;
    private ButtonPesquisar jbBuscaClasseTribNFCe;
    private ButtonPesquisar jbBuscaClasseTribRegular;
    private ButtonPesquisar jbBuscaClasseTribRegularNFCe;
    private ButtonPesquisar jbBuscaNCM;
    private ButtonFechar jbCancelar;
    private ButtonPrimary jbEditarImg;
    private ButtonExcluir jbExcluir;
    private ButtonPrimary jbGerarBarcode;
    private ButtonNovo jbInserir;
    private ButtonPesquisar jbPesquisar;
    private ButtonRemover jbRemoverClasseTrib;
    private ButtonRemover jbRemoverClasseTribNFCe;
    private ButtonRemover jbRemoverClasseTribRegular;
    private ButtonRemover jbRemoverClasseTribRegularNFCe;
    private ButtonDanger jbRemoverImg;
    private ButtonRemover jbRemoverNCM;
    private ButtonSalvar jbSalvar;
    /**
     * NF-e CFOP combo. Index 0 holds NatOper.empty(), which salvar turns into an empty Optional.
     * validarCampos skips its fuel check whenever the selected item's id is 0.
     */
    private JComboBox<NatOper> jcbCFOP;
    private JComboBox<NatOper> jcbCFOPNFCe;
    private JComboBox<String> jcbCOFINSCST;
    private JComboBox<SitTrib> jcbCST;
    private JComboBox<SitTrib> jcbCSTNFCe;
    /**
     * Editable category combo with typing completion. Because it is editable, its selected item
     * can be plain typed text instead of a CategoriaListagemDTO, so salvar checks the type before
     * it converts.
     */
    private JComboBox<CategoriaListagemDTO> jcbCategoria;
    private JCheckBox jcbEncomenda;
    private JCheckBox jcbHabilitarExportacao;
    private JCheckBox jcbInativo;
    private JCheckBox jcbNaoInformarObsEmNfe;
    private JComboBox<String> jcbOrigemMercadoria;
    private JComboBox<String> jcbPISCST;
    private JCheckBox jcbPesagemCheckout;
    private JCheckBox jcbServico;
    private JComboBox<String> jcbTipoProdBalanca;
    private JComboBox<UnidadeMedida> jcbUnidadeMedida;
    private EDatePicker jdcPromoFim;
    private EDatePicker jdcPromoIni;
    private JFormattedTextField jftfAliqCOFINS;
    private JFormattedTextField jftfAliqPIS;
    private JFormattedTextField jftfEstoqueAtual;
    private JFormattedTextField jftfEstoqueMinimo;
    private JFormattedTextField jftfVlrCusto;
    private JFormattedTextField jftfVlrCustoAdc;
    private JFormattedTextField jftfVlrMargem;
    private JFormattedTextField jftfVlrVenda;
    /**
     * Shown as the "carregando" card of jpMovimentacao while the movement worker runs, and
     * replaced by the "tabela" card once rows are filled.
     */
    private JLabel jlCarregando;
    private ELabel jlClassfiscal;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    private ELabel jlEstoqueAtual;
    private ELabel jlImgProduto;
    private ELabel jlNatOper;
    private ELabel jlNatOper2;
    private ELabel jlSitTrib;
    private ELabel jlSitTrib1;
    private ELabel jlSitTrib2;
    private ELabel jlSitTrib3;
    private ELabel jlSitTrib4;
    private ELabel jlSitTrib5;
    private ELabel jlUnMed;
    private ELabel jlUsuario;
    private ELabel jl_CBenef;
    private ELabel jl_CBenef1;
    private JPanel jpAcoes;
    private JPanel jpAdicionais;
    private JPanel jpBalanca;
    private JPanel jpFornecedores;
    private JPanel jpMovimentacao;
    private JPanel jpPrincipal;
    /**
     * Read-only stock movement grid. Its hidden last column keeps the MovDoc each row was built
     * from.
     */
    private JTable jtMov;
    /**
     * Supplier-link grid. Its hidden last column keeps the loaded ProdutoFornecedor. The Código
     * column holds a Long supplier id once a supplier has been resolved, and
     * jbAtualizarActionPerformed relies on that when it casts.
     */
    private JTable jtProdForn;
    private JTextArea jtaObservacao;
    private JFormattedTextField jtfAliquotaICMSRetido;
    private JFormattedTextField jtfBaseICMSRetido;
    private JTextField jtfCodBarras;
    /**
     * Holds the product id as text for an existing product and stays empty for a new one, which
     * shows the next id only as a placeholder. Blank versus filled decides save versus update in
     * salvar. carregaMovimentacao and carregaProdutoFornecedor parse it with Long.parseLong, so it
     * must hold digits before they run.
     */
    private ETextField jtfCodigo;
    private JTextField jtfCodigoANP;
    private JTextField jtfDescricaoANP;
    private JTextField jtfDiasValidade;
    private JTextField jtfLocal;
    private JTextField jtfMarca;
    /**
     * Revenue nature code. The constructor configures it through ETextField's own helpers, no key
     * handler of this form is attached, and salvar copies its text as is.
     */
    private ETextField jtfNaturezaReceita;
    private JTextField jtfNome;
    private JTextField jtfReferencia;
    private JFormattedTextField jtfValorICMSRetido;
    private JFormattedTextField jtfValorICMSSubstituto;
    private JFormattedTextField jtfVlrPromo;
    private JTextField jtf_CodigoCBenef;
    private JTextField jtf_CodigoCEST;
    /**
     * Read-only; filled only by the class search or by setProduto and emptied by its remove
     * button. The NFC-e and the two regular variants declared below follow the same rule, and
     * validarCampos reads all four as text.
     */
    private JTextField jtf_CodigoClasseTrib;
    private JTextField jtf_CodigoClasseTribNFCe;
    private JTextField jtf_CodigoClasseTribRegular;
    private JTextField jtf_CodigoClasseTribRegularNFCe;
    /**
     * Read-only display of classfiscal's NCM code, kept in step with that field by every method
     * that changes it.
     */
    private JTextField jtf_CodigoNCM;
    /**
     * Inner document-type tabs: NF-e is index 0 and NFC-e index 1. validarCampos selects index 1
     * to reveal the NFC-e regular class field before it focuses it.
     */
    private JTabbedPane jtpNfeNfce;
    /**
     * Main tabs in insertion order: Principal 0, Fornecedores 1, Movimentação 2, Balança 3,
     * Adicionais 4. jtpTabsStateChanged and validarCampos select tabs by number, so inserting a
     * tab shifts what they reach.
     */
    private JTabbedPane jtpTabs;
    /**
     * Container of the image label. setImagem scales pictures to this panel's current size.
     */
    private JPanel pImage;

    /**
     * Passes null, which sends the main constructor down its new-product path.
     */
    public ProdutoForm() {
        this(null);
    }

    /**
     * The steps run in a fixed order. Widgets come first because every later step touches them.
     * Services, styles and key handling follow. Lookup lists and parameters come next, because the
     * combo builders and calculoVenda read them. Last come either defaults for a new product or
     * the stored values of an existing one. Only getId() of the passed product is used.
     */
    public ProdutoForm(Produto produto) {
        initComponents();

        tributacaoService = SpringContext.getBean(TributacaoService.class);
        categoriaService = SpringContext.getBean(CategoriaService.class);

        // Look-and-feel style classes for the action bar and the two tab panes. They change only
        // painting.
        jpAcoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jTabbedPane2.putClientProperty("FlatLaf.styleClass", "border-secondary-1-0-0-0");
        jtpNfeNfce.putClientProperty("FlatLaf.styleClass", "border-secondary-0-0-0-1");
        // Attaches a separate Eventos listener to every JComponent found under the content pane at
        // this moment, so F12 and Escape work whichever field has focus. Components created
        // afterwards do not get one, such as the Operação cell editor built in
        // carregaProdutoFornecedor. Neither does the popup menu, which is never added to the
        // content pane.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .stream().forEach(c -> c.addKeyListener(new Eventos()));

        // Adds typing completion to the editable category combo, matching typed text against the
        // combo's items, which comboboxCategorias fills a few steps later.
        AutoCompleteDecorator.decorate(jcbCategoria);

        jtfNaturezaReceita.somenteNumeros();
        jtfNaturezaReceita.limitarTamanho(3);

        // Both lists are loaded before any combo builder runs. comboboxNatOper,
        // comboboxNatOperNFCe and the two CST builders read them instead of querying again, so
        // reopening a combo costs no extra lookup.
        natOpers = natOperController.getAll();
        sittribs = sitTribController.getAll();

        // Only the cost-margin parameter is requested, and calculoVenda is its single reader.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
        params = parametroController.getAll(filtro);

        // New product. Every combo gets its placeholder plus items with 0L as the id to match.
        // Unless a real item has id 0, the placeholder stays selected, because a JComboBox selects
        // the first item added after removeAllItems.
        if (produto == null) {
            // A blank image holder is needed because the picture click handler and salvar use
            // produtoImagem without a null check. Title "", no description and the principal flag
            // set mirror what jbRemoverImg builds, except that jbRemoverImg sets the description
            // to "".
            produtoImagem = new ProdutoImagem();
            produtoImagem.setTitulo("");
            produtoImagem.setPrincipal(true);
            produtoImagem.setDescricao(null);
            produtoImagem.setImageUtil(new ImageUtil());
            // Preselects the unit whose code equals "UN" if the stored units have one. Otherwise
            // the placeholder stays and validarCampos asks for a unit before any save.
            comboboxUN("UN");
            comboboxCategorias(0L);
            comboboxNatOper(0L);
            comboboxNatOperNFCe(0L);
            comboboxSitTrib(0L);
            comboboxSitTribNFCe(0L);
            // Start texts use the comma-decimal form that FormatterUtil.currency parses back in
            // salvar: three decimals for the two stock fields, two for the four money fields.
            jftfEstoqueAtual.setText("0,000");
            jftfEstoqueMinimo.setText("0,000");
            jftfVlrCusto.setText("0,00");
            jftfVlrCustoAdc.setText("0,00");
            jftfVlrMargem.setText("0,00");
            jftfVlrVenda.setText("0,00");
            // The next id is shown only as placeholder text, so the real text stays empty and
            // salvar calls save, not update. jbGerarBarcodeActionPerformed falls back to this
            // placeholder when it builds a barcode for an unsaved product.
            jtfCodigo.setPlaceholder(String.valueOf(produtoController.getProxId()));
        } else {
            // Existing product: current stock becomes read-only, although salvar still reads its
            // text and sends it back with the rest of the product.
            jftfEstoqueAtual.setEditable(false);
            // Striped row rendering is installed only on this path; new products keep the default
            // renderer.
            jtProdForn.setDefaultRenderer(Object.class, new StripedCellRenderer());
            jtMov.setDefaultRenderer(Object.class, new StripedCellRenderer());

            // The stored copy replaces the argument, and setProduto fetches it by id once more, so
            // callers may pass an object that carries only the id.
            produto = produtoController.findById(produto.getId());
            setProduto(produto);

            // Both loaders parse jtfCodigo, which setProduto has just filled. Calling them before
            // setProduto would hand Long.parseLong an empty string.
            carregaMovimentacao();
            carregaProdutoFornecedor();
        }
    }

    /**
     * Acts on key release. Only the focused component receives key events, so although every
     * component carries its own instance, one release runs this check once. F12 goes through the
     * full validation in salvar, while Escape closes at once and drops unsaved edits, including
     * pending supplier rows.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F12) {
                salvar();
            }
            // A release carries a single key code, so at most one of the two branches runs for it.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }

    /**
     * Besides the widgets, this method fixes the Tab chain through setNextFocusableComponent, the
     * grids' column widths and hidden columns, the default selections of the fixed-list combos and
     * the frame size. Handlers and the constructor depend on those defaults and column positions.
     */
    private void initComponents() {

        // Every component is constructed before any is configured, because configuration calls
        // such as setNextFocusableComponent refer to components set up further down in this
        // method.
        jPopupMenu1 = new JPopupMenu();
        jMenuItem1 = new JMenuItem();
        jPanel9 = new JPanel();
        jPanel20 = new JPanel();
        pImage = new JPanel();
        jlImgProduto = new ELabel();
        jPanel21 = new JPanel();
        jbEditarImg = new ButtonPrimary();
        jbRemoverImg = new ButtonDanger();
        jtfNome = new JTextField();
        eLabel1 = new ELabel();
        jlUnMed = new ELabel();
        jcbUnidadeMedida = new JComboBox<>();
        jLabelUF = new JLabel();
        jcbCategoria = new JComboBox<>();
        jtfReferencia = new JTextField();
        jtfMarca = new JTextField();
        jtfLocal = new JTextField();
        jcbInativo = new JCheckBox();
        jcbEncomenda = new JCheckBox();
        jcbServico = new JCheckBox();
        jtfCodigo = new ETextField();
        jtfCodBarras = new JTextField();
        jbGerarBarcode = new ButtonPrimary();
        eLabel2 = new ELabel();
        eLabel3 = new ELabel();
        eLabel4 = new ELabel();
        eLabel5 = new ELabel();
        eLabel6 = new ELabel();
        eLabel8 = new ELabel();
        jPanel13 = new JPanel();
        ePanelRound1 = new EPanelRound();
        jtpTabs = new JTabbedPane();
        jpPrincipal = new JPanel();
        jftfEstoqueMinimo = new JFormattedTextField();
        jftfEstoqueAtual = new JFormattedTextField();
        jftfVlrCusto = new JFormattedTextField();
        jftfVlrCustoAdc = new JFormattedTextField();
        jftfVlrMargem = new JFormattedTextField();
        jftfVlrVenda = new JFormattedTextField();
        jTabbedPane2 = new JTabbedPane();
        jPanel11 = new JPanel();
        jPanel14 = new JPanel();
        jtf_CodigoCEST = new JTextField();
        jbBuscaCEST = new ButtonPesquisar();
        jPanel_CBenef = new JPanel();
        jtf_CodigoCBenef = new JTextField();
        jbBuscaCBENEF = new ButtonPesquisar();
        jtpNfeNfce = new JTabbedPane();
        jPanel16 = new JPanel();
        jcbCST = new JComboBox<>();
        jcbCFOP = new JComboBox<>();
        jlNatOper = new ELabel();
        jlSitTrib = new ELabel();
        jlSitTrib2 = new ELabel();
        jPanel_NCM1 = new JPanel();
        jtf_CodigoClasseTrib = new JTextField();
        jbBuscaClasseTrib = new ButtonPesquisar();
        jbRemoverClasseTrib = new ButtonRemover();
        jPanel_NCM3 = new JPanel();
        jtf_CodigoClasseTribRegular = new JTextField();
        jbBuscaClasseTribRegular = new ButtonPesquisar();
        jbRemoverClasseTribRegular = new ButtonRemover();
        jlSitTrib4 = new ELabel();
        jPanel17 = new JPanel();
        jcbCSTNFCe = new JComboBox<>();
        jcbCFOPNFCe = new JComboBox<>();
        jlNatOper2 = new ELabel();
        jlSitTrib1 = new ELabel();
        jlSitTrib3 = new ELabel();
        jPanel_NCM2 = new JPanel();
        jtf_CodigoClasseTribNFCe = new JTextField();
        jbBuscaClasseTribNFCe = new ButtonPesquisar();
        jbRemoverClasseTribNFCe = new ButtonRemover();
        jlSitTrib5 = new ELabel();
        jPanel_NCM4 = new JPanel();
        jtf_CodigoClasseTribRegularNFCe = new JTextField();
        jbBuscaClasseTribRegularNFCe = new ButtonPesquisar();
        jbRemoverClasseTribRegularNFCe = new ButtonRemover();
        jl_CBenef = new ELabel();
        jl_CBenef1 = new ELabel();
        jlClassfiscal = new ELabel();
        jPanel_NCM = new JPanel();
        jtf_CodigoNCM = new JTextField();
        jbBuscaNCM = new ButtonPesquisar();
        jbRemoverNCM = new ButtonRemover();
        jcbOrigemMercadoria = new JComboBox<>();
        eLabel14 = new ELabel();
        jPanel12 = new JPanel();
        jtfBaseICMSRetido = new JFormattedTextField();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        jtfAliquotaICMSRetido = new JFormattedTextField();
        jtfValorICMSRetido = new JFormattedTextField();
        jLabel21 = new JLabel();
        jtfValorICMSSubstituto = new JFormattedTextField();
        jLabel23 = new JLabel();
        jPanel3 = new JPanel();
        jftfAliqPIS = new JFormattedTextField();
        jLabelNome3 = new JLabel();
        jLabel7 = new JLabel();
        jcbPISCST = new JComboBox<>();
        jLabel14 = new JLabel();
        jcbCOFINSCST = new JComboBox<>();
        jftfAliqCOFINS = new JFormattedTextField();
        jLabelNome4 = new JLabel();
        jLabel15 = new JLabel();
        jtfNaturezaReceita = new ETextField();
        eLabel7 = new ELabel();
        eLabel9 = new ELabel();
        eLabel10 = new ELabel();
        eLabel11 = new ELabel();
        jlEstoqueAtual = new ELabel();
        eLabel13 = new ELabel();
        jpFornecedores = new JPanel();
        jScrollPane2 = new JScrollPane();
        // Created as ETable although the field is declared JTable; only JTable methods are called
        // on it in this class.
        jtProdForn = new ETable();
        jPanel7 = new JPanel();
        jbInserir = new ButtonNovo();
        jbPesquisar = new ButtonPesquisar();
        jbExcluir = new ButtonExcluir();
        jbAtualizar = new ButtonSuccess();
        jpMovimentacao = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtMov = new JTable();
        jlCarregando = new JLabel();
        jpBalanca = new JPanel();
        jLabel11 = new JLabel();
        jtfDiasValidade = new JTextField();
        jcbHabilitarExportacao = new JCheckBox();
        jcbPesagemCheckout = new JCheckBox();
        jcbTipoProdBalanca = new JComboBox<>();
        jLabel2 = new JLabel();
        jpAdicionais = new JPanel();
        jScrollPane3 = new JScrollPane();
        jtaObservacao = new JTextArea();
        jLabelObservacao = new JLabel();
        jPanel1 = new JPanel();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jLabel10 = new JLabel();
        jtfVlrPromo = new JFormattedTextField();
        jdcPromoIni = new EDatePicker();
        jdcPromoFim = new EDatePicker();
        jPanel15 = new JPanel();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jtfCodigoANP = new JTextField();
        jtfDescricaoANP = new JTextField();
        jlDataCadastro = new ELabel();
        jLabelFantasia2 = new JLabel();
        jLabelFantasia3 = new JLabel();
        jlDataAtualizacao = new ELabel();
        jlUsuario = new ELabel();
        jLabelFantasia1 = new JLabel();
        jcbNaoInformarObsEmNfe = new JCheckBox();
        jpAcoes = new JPanel();
        jLabel5 = new JLabel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();
        buttonAjuda1 = new ButtonAjuda();

        // The popup and its single item are never added to a container. jtProdFornMouseClicked
        // shows the popup over the supplier grid on a right click, and the item runs the supplier
        // search for the selected row.
        jMenuItem1.setText("Pesquisar Fornecedor");
        jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jPopupMenu1.add(jMenuItem1);

        // The frame can be closed, iconified, maximised and resized. pack at the end sizes it to
        // the 1178 by 650 preferred size, which is also set as the minimum, so it cannot be shrunk
        // below its first size.
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de produto");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new Dimension(1178, 650));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(1178, 650));
        // Only the opened and closed events do work: opening moves focus to the description field,
        // and closing hides the help hints and clears their stored state.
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
                formInternalFrameOpened(evt);
            }
        });

        // Header strip with the image column and the identity fields; it goes to the NORTH of the
        // content pane, above the tabs.
        jPanel9.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel9.setPreferredSize(new Dimension(132, 195));

        jPanel20.setOpaque(false);
        jPanel20.setLayout(new BorderLayout(0, 4));

        // The image slot is capped at 104 by 104, the same size setImagem falls back to while the
        // panel has no size yet.
        pImage.setMaximumSize(new Dimension(104, 104));
        pImage.setOpaque(false);
        pImage.setLayout(new BorderLayout());

        jlImgProduto.setHorizontalAlignment(SwingConstants.CENTER);
        jlImgProduto.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_image_100px_1.png"))); // NOI18N
        jlImgProduto.setHorizontalTextPosition(SwingConstants.CENTER);
        jlImgProduto.setOpaque(true);
        // Clicking the picture opens it at full size in a dialog; see jlImgProdutoMouseClicked.
        jlImgProduto.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlImgProdutoMouseClicked(evt);
            }
        });
        pImage.add(jlImgProduto, BorderLayout.CENTER);

        jPanel20.add(pImage, BorderLayout.CENTER);

        jPanel21.setPreferredSize(new Dimension(118, 35));
        jPanel21.setOpaque(false);
        // With a fixed row count, GridLayout works out the columns from the number of children, so
        // the two buttons added here get one half each and the 3 has no effect.
        jPanel21.setLayout(new GridLayout(1, 3, 4, 4));

        jbEditarImg.setText("");
        jbEditarImg.setSvgIconPath("icons/svg/image_search.svg");
        jbEditarImg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbEditarImgActionPerformed(evt);
            }
        });
        jPanel21.add(jbEditarImg);

        jbRemoverImg.setText("");
        jbRemoverImg.setSvgIconPath("icons/svg/hide_image.svg");
        jbRemoverImg.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverImgActionPerformed(evt);
            }
        });
        jPanel21.add(jbRemoverImg);

        jPanel20.add(jPanel21, BorderLayout.SOUTH);

        jtfNome.setMinimumSize(new Dimension(6, 25));
        // Tab order across the header is chained by hand: description to the barcode button,
        // barcode to reference, category to unit, unit to local, brand to minimum stock. The
        // reference, barcode and brand key handlers name the same targets.
        jtfNome.setNextFocusableComponent(jbGerarBarcode);
        jtfNome.setPreferredSize(new Dimension(59, 30));

        eLabel1.setText("Descrição:");
        eLabel1.setRequiredShow(true);

        jlUnMed.setText("Unidade Med.:");
        jlUnMed.setRequiredShow(true);

        jcbUnidadeMedida.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbUnidadeMedida.setNextFocusableComponent(jtfLocal);
        jcbUnidadeMedida.setPreferredSize(new Dimension(150, 30));
        jcbUnidadeMedida.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbUnidadeMedidaKeyPressed(evt);
            }
        });

        jLabelUF.setText("Categoria:");

        // Editable so AutoCompleteDecorator can work on typed text. salvar treats a typed value
        // that matches no item as no category.
        jcbCategoria.setEditable(true);
        jcbCategoria.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCategoria.setNextFocusableComponent(jcbUnidadeMedida);
        jcbCategoria.setPreferredSize(new Dimension(270, 30));
        jcbCategoria.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCategoriaKeyPressed(evt);
            }
        });

        // Passing null to the size setters makes the field compute those sizes from its content
        // again.
        jtfReferencia.setMaximumSize(null);
        jtfReferencia.setMinimumSize(null);
        jtfReferencia.setPreferredSize(new Dimension(64, 30));
        // Leaving the reference field runs the duplicate-reference question. Its key handlers cap
        // typing at 50 characters and send a Tab press to the brand field.
        jtfReferencia.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfReferenciaFocusLost(evt);
            }
        });
        jtfReferencia.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfReferenciaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfReferenciaKeyTyped(evt);
            }
        });

        jtfMarca.setMaximumSize(null);
        jtfMarca.setMinimumSize(null);
        jtfMarca.setNextFocusableComponent(jftfEstoqueMinimo);
        jtfMarca.setPreferredSize(new Dimension(64, 30));
        jtfMarca.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfMarcaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfMarcaKeyTyped(evt);
            }
        });

        jtfLocal.setMaximumSize(null);
        jtfLocal.setMinimumSize(null);
        jtfLocal.setPreferredSize(new Dimension(64, 30));

        // The three status boxes are not focusable, so Tab skips them. setProduto sets them and
        // salvar reads them.
        jcbInativo.setText("Inativo");
        jcbInativo.setFocusable(false);

        jcbEncomenda.setText("Encomenda");
        jcbEncomenda.setFocusable(false);

        jcbServico.setText("Serviço");
        jcbServico.setFocusable(false);

        // Read-only: setProduto is the only writer of this field.
        jtfCodigo.setEditable(false);
        jtfCodigo.setPreferredSize(new Dimension(90, 30));

        jtfCodBarras.setHorizontalAlignment(SwingConstants.CENTER);
        jtfCodBarras.setNextFocusableComponent(jtfReferencia);
        jtfCodBarras.setPreferredSize(new Dimension(120, 30));
        // Duplicate barcodes are checked only at save time, in validarCampos. The key handlers
        // here cap the typed length and send a Tab press to the reference field.
        jtfCodBarras.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfCodBarrasFocusLost(evt);
            }
        });
        jtfCodBarras.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfCodBarrasKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfCodBarrasKeyTyped(evt);
            }
        });

        jbGerarBarcode.setText("");
        jbGerarBarcode.setPreferredSize(new Dimension(40, 30));
        jbGerarBarcode.setSvgIconPath("icons/svg/barcode_scanner.svg");
        jbGerarBarcode.setSvgIconScale("sm");
        // Builds a barcode from the product code or, for a new product, from the next-id
        // placeholder; see jbGerarBarcodeActionPerformed.
        jbGerarBarcode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbGerarBarcodeActionPerformed(evt);
            }
        });

        eLabel2.setText("Código:");

        eLabel3.setText("Referência:");

        eLabel4.setText("Código de Barras:");

        eLabel5.setText("Local:");

        eLabel6.setText("Marca:");

        eLabel8.setText("Situação:");

        // The left column is the image panel, fixed at 145 pixels wide. On the right are three
        // rows of fields: code and a stretching description; barcode, generate button, reference,
        // category and unit; local, brand and the status boxes. A -1 size argument is
        // GroupLayout.DEFAULT_SIZE, and Short.MAX_VALUE as maximum lets a component grow.
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel20, GroupLayout.PREFERRED_SIZE, 145, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfLocal, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, 311, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel9Layout.createSequentialGroup()
                                        .addComponent(jcbInativo)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jcbServico)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jcbEncomenda))
                                    .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jtfCodBarras, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                    .addComponent(eLabel4, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbGerarBarcode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfReferencia, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelUF)
                                    .addComponent(jcbCategoria, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jlUnMed, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jcbUnidadeMedida, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                        .addGap(0, 106, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically each label sits above its field, and the image column is fixed at 170 pixels
        // tall beside the three rows.
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfCodBarras, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jbGerarBarcode, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfReferencia, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(jLabelUF)
                                .addGap(37, 37, 37))
                            .addComponent(jcbCategoria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addComponent(jlUnMed, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbUnidadeMedida, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addGap(23, 23, 23)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jcbInativo)
                                        .addComponent(jcbEncomenda, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jcbServico))
                                    .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jtfLocal, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                            .addComponent(eLabel5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel9Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)))))
                    .addComponent(jPanel20, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 1, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel9, BorderLayout.NORTH);

        jPanel13.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 16));
        jPanel13.setLayout(new BorderLayout());

        // Rounded frame around the main tabs, with a visible outline and corner radii of 25 on all
        // four corners.
        ePanelRound1.setBorder(BorderFactory.createEmptyBorder(4, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);

        ePanelRound1.setRoundBottomLeft(25);
        ePanelRound1.setRoundBottomRight(25);
        ePanelRound1.setRoundTopLeft(25);
        ePanelRound1.setRoundTopRight(25);
        ePanelRound1.setLayout(new BorderLayout());

        // The main tab pane is not focusable, so Tab moves between fields instead of stopping on
        // the tab headers. Changing tab runs jtpTabsStateChanged.
        jtpTabs.setFocusable(false);
        jtpTabs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jtpTabsStateChanged(evt);
            }
        });
        jtpTabs.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jtpTabsPropertyChange(evt);
            }
        });

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        // Stock fields get a three-decimal number formatter, but their focus handlers still parse
        // and rewrite the text themselves through FormatterUtil, and salvar reads the text, not
        // the formatter value.
        jftfEstoqueMinimo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,###0.000"))));
        jftfEstoqueMinimo.setPreferredSize(new Dimension(105, 30));
        jftfEstoqueMinimo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfEstoqueMinimoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfEstoqueMinimoFocusLost(evt);
            }
        });
        jftfEstoqueMinimo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfEstoqueMinimoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfEstoqueMinimoKeyTyped(evt);
            }
        });

        jftfEstoqueAtual.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,###0.000"))));
        jftfEstoqueAtual.setDisabledTextColor(new Color(51, 51, 51));
        jftfEstoqueAtual.setPreferredSize(new Dimension(105, 30));
        jftfEstoqueAtual.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfEstoqueAtualFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfEstoqueAtualFocusLost(evt);
            }
        });
        jftfEstoqueAtual.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfEstoqueAtualKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfEstoqueAtualKeyTyped(evt);
            }
        });

        // The money fields are chained cost, cost plus additional, margin, sale price, then the
        // NF-e CFOP combo, matching their Tab handlers. Leaving cost, cost plus additional or
        // margin recalculates the sale price.
        jftfVlrCusto.setNextFocusableComponent(jftfVlrCustoAdc);
        jftfVlrCusto.setPreferredSize(new Dimension(120, 30));
        jftfVlrCusto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrCustoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrCustoFocusLost(evt);
            }
        });
        jftfVlrCusto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrCustoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrCustoKeyTyped(evt);
            }
        });

        jftfVlrCustoAdc.setNextFocusableComponent(jftfVlrMargem);
        jftfVlrCustoAdc.setPreferredSize(new Dimension(120, 30));
        jftfVlrCustoAdc.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrCustoAdcFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrCustoAdcFocusLost(evt);
            }
        });
        jftfVlrCustoAdc.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrCustoAdcKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrCustoAdcKeyTyped(evt);
            }
        });

        jftfVlrMargem.setNextFocusableComponent(jftfVlrVenda);
        jftfVlrMargem.setPreferredSize(new Dimension(120, 30));
        jftfVlrMargem.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrMargemFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrMargemFocusLost(evt);
            }
        });
        jftfVlrMargem.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrMargemKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrMargemKeyTyped(evt);
            }
        });

        // From the sale price, the focus chain moves to the NF-e CFOP combo, while the key handler
        // sends a Tab press back to the description.
        jftfVlrVenda.setNextFocusableComponent(jcbCFOP);
        jftfVlrVenda.setPreferredSize(new Dimension(120, 30));
        jftfVlrVenda.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrVendaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrVendaFocusLost(evt);
            }
        });
        jftfVlrVenda.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrVendaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrVendaKeyTyped(evt);
            }
        });

        // CEST editor: search button at the line start and a centred code field that accepts
        // digits only.
        jPanel14.setPreferredSize(new Dimension(145, 35));
        jPanel14.setOpaque(false);
        jPanel14.setLayout(new BorderLayout(6, 0));

        jtf_CodigoCEST.setHorizontalAlignment(SwingConstants.CENTER);
        jtf_CodigoCEST.setDisabledTextColor(new Color(0, 0, 0));
        jtf_CodigoCEST.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoCESTKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoCESTKeyTyped(evt);
            }
        });
        jPanel14.add(jtf_CodigoCEST, BorderLayout.CENTER);

        jbBuscaCEST.setText("");
        jbBuscaCEST.setPreferredSize(new Dimension(40, 35));
        jbBuscaCEST.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCESTActionPerformed(evt);
            }
        });
        jPanel14.add(jbBuscaCEST, BorderLayout.LINE_START);

        // Benefit-code editor laid out like CEST; its field also accepts digits only.
        jPanel_CBenef.setPreferredSize(new Dimension(145, 35));
        jPanel_CBenef.setOpaque(false);
        jPanel_CBenef.setLayout(new BorderLayout(6, 6));

        jtf_CodigoCBenef.setHorizontalAlignment(SwingConstants.CENTER);
        jtf_CodigoCBenef.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoCBenefKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoCBenefKeyTyped(evt);
            }
        });
        jPanel_CBenef.add(jtf_CodigoCBenef, BorderLayout.CENTER);

        jbBuscaCBENEF.setText("");
        jbBuscaCBENEF.setPreferredSize(new Dimension(40, 35));
        jbBuscaCBENEF.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaCBENEFActionPerformed(evt);
            }
        });
        jPanel_CBenef.add(jbBuscaCBENEF, BorderLayout.LINE_START);

        // The NF-e and NFC-e tabs sit on the left edge of the ICMS/IPI sub-tab.
        jtpNfeNfce.setTabPlacement(SwingConstants.LEFT);

        jPanel16.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jcbCST.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCST.setMaximumSize(null);
        jcbCST.setMinimumSize(null);
        jcbCST.setPreferredSize(new Dimension(49, 30));
        jcbCST.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbCSTItemStateChanged(evt);
            }
        });
        jcbCST.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCSTKeyPressed(evt);
            }
        });

        jcbCFOP.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCFOP.setMaximumSize(null);
        jcbCFOP.setMinimumSize(null);
        // From CFOP, the focus chain moves to the CST combo of the same document tab.
        jcbCFOP.setNextFocusableComponent(jcbCST);
        jcbCFOP.setPreferredSize(new Dimension(49, 30));
        jcbCFOP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCFOPKeyPressed(evt);
            }
        });

        jlNatOper.setText("Natureza de Operação (CFOP):");
        jlNatOper.setRequiredShow(true);

        jlSitTrib.setText("Situação Tributária (CSOSN/CST):");
        jlSitTrib.setRequiredShow(true);

        jlSitTrib2.setText("Classe Tributária:");
        jlSitTrib2.setRequiredShow(true);

        // Each tax class editor is a read-only code field between a search button at the start and
        // a remove button at the end. Nothing can be typed, so the two buttons and setProduto are
        // the only writers.
        jPanel_NCM1.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM1.setOpaque(false);
        jPanel_NCM1.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTrib.setEditable(false);
        jtf_CodigoClasseTrib.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTrib.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM1.add(jtf_CodigoClasseTrib, BorderLayout.CENTER);

        jbBuscaClasseTrib.setText("");
        jbBuscaClasseTrib.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTrib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribActionPerformed(evt);
            }
        });
        jPanel_NCM1.add(jbBuscaClasseTrib, BorderLayout.LINE_START);

        jbRemoverClasseTrib.setSvgIconScale("sm");
        jbRemoverClasseTrib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribActionPerformed(evt);
            }
        });
        jPanel_NCM1.add(jbRemoverClasseTrib, BorderLayout.LINE_END);

        jPanel_NCM3.setOpaque(false);
        jPanel_NCM3.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM3.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribRegular.setEditable(false);
        jtf_CodigoClasseTribRegular.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribRegular.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM3.add(jtf_CodigoClasseTribRegular, BorderLayout.CENTER);

        jbBuscaClasseTribRegular.setText("");
        jbBuscaClasseTribRegular.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribRegular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribRegularActionPerformed(evt);
            }
        });
        jPanel_NCM3.add(jbBuscaClasseTribRegular, BorderLayout.LINE_START);

        jbRemoverClasseTribRegular.setSvgIconScale("sm");
        jbRemoverClasseTribRegular.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribRegularActionPerformed(evt);
            }
        });
        jPanel_NCM3.add(jbRemoverClasseTribRegular, BorderLayout.LINE_END);

        jlSitTrib4.setText("Classe Tributária Regular:");
        jlSitTrib4.setRequiredShow(true);

        // The NF-e tab stacks CFOP, CST, tax class and regular tax class from top to bottom, each
        // under its label. The two combos stretch to the tab width and the class panels keep their
        // preferred width.
        GroupLayout jPanel16Layout = new GroupLayout(jPanel16);
        jPanel16.setLayout(jPanel16Layout);
        jPanel16Layout.setHorizontalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel16Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbCST, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addComponent(jcbCFOP, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel16Layout.createSequentialGroup()
                        .addGroup(jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlSitTrib, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlNatOper, GroupLayout.PREFERRED_SIZE, 185, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib2, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib4, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 136, Short.MAX_VALUE))))
        );
        jPanel16Layout.setVerticalGroup(
            jPanel16Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel16Layout.createSequentialGroup()
                .addComponent(jlNatOper, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCFOP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 61, Short.MAX_VALUE))
        );

        // Added first, so NF-e is index 0 of jtpNfeNfce.
        jtpNfeNfce.addTab("NF-e", jPanel16);

        jPanel17.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jcbCSTNFCe.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCSTNFCe.setMaximumSize(null);
        jcbCSTNFCe.setMinimumSize(null);
        jcbCSTNFCe.setPreferredSize(new Dimension(49, 30));
        jcbCSTNFCe.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbCSTNFCeItemStateChanged(evt);
            }
        });
        jcbCSTNFCe.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCSTNFCeKeyPressed(evt);
            }
        });

        // The NFC-e controls repeat the NF-e ones but are read and written separately. A product
        // can therefore carry a different CFOP, CST and tax classes for each document type.
        jcbCFOPNFCe.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbCFOPNFCe.setMaximumSize(null);
        jcbCFOPNFCe.setMinimumSize(null);
        jcbCFOPNFCe.setNextFocusableComponent(jcbCSTNFCe);
        jcbCFOPNFCe.setPreferredSize(new Dimension(49, 30));
        jcbCFOPNFCe.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCFOPNFCeKeyPressed(evt);
            }
        });

        jlNatOper2.setText("Natureza de Operação (CFOP):");
        jlNatOper2.setRequiredShow(true);

        jlSitTrib1.setText("Situação Tributária (CSOSN/CST):");
        jlSitTrib1.setRequiredShow(true);

        jlSitTrib3.setText("Classe Tributária:");
        jlSitTrib3.setRequiredShow(true);

        jPanel_NCM2.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM2.setOpaque(false);
        jPanel_NCM2.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribNFCe.setEditable(false);
        jtf_CodigoClasseTribNFCe.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribNFCe.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM2.add(jtf_CodigoClasseTribNFCe, BorderLayout.CENTER);

        jbBuscaClasseTribNFCe.setText("");
        jbBuscaClasseTribNFCe.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM2.add(jbBuscaClasseTribNFCe, BorderLayout.LINE_START);

        jbRemoverClasseTribNFCe.setSvgIconScale("sm");
        jbRemoverClasseTribNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM2.add(jbRemoverClasseTribNFCe, BorderLayout.LINE_END);

        jlSitTrib5.setText("Classe Tributária Regular:");
        jlSitTrib5.setRequiredShow(true);

        jPanel_NCM4.setOpaque(false);
        jPanel_NCM4.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM4.setLayout(new BorderLayout(6, 0));

        jtf_CodigoClasseTribRegularNFCe.setEditable(false);
        jtf_CodigoClasseTribRegularNFCe.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoClasseTribRegularNFCe.setHorizontalAlignment(SwingConstants.CENTER);
        jPanel_NCM4.add(jtf_CodigoClasseTribRegularNFCe, BorderLayout.CENTER);

        jbBuscaClasseTribRegularNFCe.setText("");
        jbBuscaClasseTribRegularNFCe.setPreferredSize(new Dimension(40, 35));
        jbBuscaClasseTribRegularNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClasseTribRegularNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM4.add(jbBuscaClasseTribRegularNFCe, BorderLayout.LINE_START);

        jbRemoverClasseTribRegularNFCe.setSvgIconScale("sm");
        jbRemoverClasseTribRegularNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClasseTribRegularNFCeActionPerformed(evt);
            }
        });
        jPanel_NCM4.add(jbRemoverClasseTribRegularNFCe, BorderLayout.LINE_END);

        GroupLayout jPanel17Layout = new GroupLayout(jPanel17);
        jPanel17.setLayout(jPanel17Layout);
        jPanel17Layout.setHorizontalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addComponent(jlNatOper2, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(182, Short.MAX_VALUE))
                    .addComponent(jcbCFOPNFCe, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addComponent(jcbCSTNFCe, GroupLayout.Alignment.TRAILING, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel17Layout.createSequentialGroup()
                        .addGroup(jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlSitTrib1, GroupLayout.PREFERRED_SIZE, 235, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib3, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSitTrib5, GroupLayout.PREFERRED_SIZE, 225, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );
        jPanel17Layout.setVerticalGroup(
            jPanel17Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel17Layout.createSequentialGroup()
                .addComponent(jlNatOper2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jcbCFOPNFCe, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(jcbCSTNFCe, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jlSitTrib3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlSitTrib5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel_NCM4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 69, Short.MAX_VALUE))
        );

        // NFC-e is index 1, the index validarCampos selects when the NFC-e regular class is
        // required.
        jtpNfeNfce.addTab("NFC-e", jPanel17);

        // These three labels carry the required marker. The F1 shortcut they mention is wired only
        // in the NCM field's key handler.
        jl_CBenef.setText("Beneficio Fiscal (F1):");
        jl_CBenef.setRequiredShow(true);

        jl_CBenef1.setText("CEST (F1):");
        jl_CBenef1.setRequiredShow(true);

        jlClassfiscal.setText("Classificação Fiscal/NCM (F1):");
        jlClassfiscal.setRequiredShow(true);

        jPanel_NCM.setPreferredSize(new Dimension(215, 35));
        jPanel_NCM.setOpaque(false);
        jPanel_NCM.setLayout(new BorderLayout(6, 0));

        // The NCM text is read-only and changes only together with classfiscal.
        jtf_CodigoNCM.setEditable(false);
        jtf_CodigoNCM.setFont(new Font("Segoe UI", 0, 14));
        jtf_CodigoNCM.setHorizontalAlignment(SwingConstants.CENTER);
        jtf_CodigoNCM.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtf_CodigoNCMKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtf_CodigoNCMKeyTyped(evt);
            }
        });
        jPanel_NCM.add(jtf_CodigoNCM, BorderLayout.CENTER);

        jbBuscaNCM.setText("");
        jbBuscaNCM.setPreferredSize(new Dimension(40, 35));
        jbBuscaNCM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaNCMActionPerformed(evt);
            }
        });
        jPanel_NCM.add(jbBuscaNCM, BorderLayout.LINE_START);

        jbRemoverNCM.setSvgIconScale("sm");
        jbRemoverNCM.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverNCMActionPerformed(evt);
            }
        });
        jPanel_NCM.add(jbRemoverNCM, BorderLayout.LINE_END);

        // Each item starts with one origin digit followed by " - ". getOrig stores that first
        // character, and setOrig selects the item whose text starts with the stored value. There
        // are nine items, 0 to 8, and with nothing stored the first item stays selected.
        jcbOrigemMercadoria.setModel(new DefaultComboBoxModel<>(new String[] { "0 - Nacional, exceto as indicadas nos códigos 3, 4, 5 e 8; ", "1 - Estrangeira - Importação direta, exceto a indicada no código 6;", "2 - Estrangeira - Adquirida no mercado interno, exceto a indicada no código 7;", "3 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 40% e inferior ou igual a 70%;", "4 - Nacional, cuja produção tenha sido feita em conformidade com os processos produtivos básicos de que tratam as legislações citadas nos Ajustes;", "5 - Nacional, mercadoria ou bem com Conteúdo de Importação inferior ou igual a 40%;", "6 - Estrangeira - Importação direta, sem similar nacional, constante em lista da CAMEX e gás natural;", "7 - Estrangeira - Adquirida no mercado interno, sem similar nacional, constante lista CAMEX e gás natural.", "8 - Nacional, mercadoria ou bem com Conteúdo de Importação superior a 70%;" }));
        jcbOrigemMercadoria.setFont(new Font("Segoe UI Symbol", 0, 12));
        jcbOrigemMercadoria.setMaximumSize(null);
        // From origin, the focus chain moves to the NF-e CST combo.
        jcbOrigemMercadoria.setNextFocusableComponent(jcbCST);
        jcbOrigemMercadoria.setPreferredSize(new Dimension(820, 30));
        jcbOrigemMercadoria.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbOrigemMercadoriaKeyPressed(evt);
            }
        });

        eLabel14.setText("Origem da mercadoria:");

        // On the left, the NF-e/NFC-e tab pane is fixed at 446 pixels. On the right, one row holds
        // NCM, benefit code and CEST, with the origin combo fixed at 545 pixels below it.
        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jtpNfeNfce, GroupLayout.PREFERRED_SIZE, 446, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlClassfiscal, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel_NCM, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel_CBenef, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jl_CBenef, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jl_CBenef1, GroupLayout.PREFERRED_SIZE, 127, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbOrigemMercadoria, GroupLayout.PREFERRED_SIZE, 545, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(114, Short.MAX_VALUE))))
        );
        jPanel11Layout.setVerticalGroup(
            jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jl_CBenef, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jl_CBenef1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlClassfiscal, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jPanel_CBenef, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jPanel14, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jPanel_NCM, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(eLabel14, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jcbOrigemMercadoria, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(-1, Short.MAX_VALUE))
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addComponent(jtpNfeNfce)
                .addContainerGap())
        );

        jTabbedPane2.addTab("ICMS/IPI", jPanel11);

        jPanel12.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // The four retained-ICMS fields have no formatter factory of their own, so their
        // focus-lost handlers do all the parsing and rendering with FormatterUtil.currency, and
        // salvar parses their text again.
        jtfBaseICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfBaseICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfBaseICMSRetido.setToolTipText("Base de ICMS Retido referente a sua ultima nota de entrada");
        jtfBaseICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfBaseICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfBaseICMSRetidoFocusLost(evt);
            }
        });
        jtfBaseICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfBaseICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfBaseICMSRetidoKeyTyped(evt);
            }
        });

        jLabel19.setText("Base ICMS Retido (R$):");

        jLabel20.setText("Aliquota ST Retido (%):");

        jtfAliquotaICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfAliquotaICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfAliquotaICMSRetido.setToolTipText("Aliquota de ICMS Retido referente a sua ultima nota de entrada");
        jtfAliquotaICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfAliquotaICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfAliquotaICMSRetidoFocusLost(evt);
            }
        });
        jtfAliquotaICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfAliquotaICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfAliquotaICMSRetidoKeyTyped(evt);
            }
        });

        jtfValorICMSRetido.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfValorICMSRetido.setPreferredSize(new Dimension(120, 30));
        jtfValorICMSRetido.setToolTipText("Valor de ICMS Retido referente a sua ultima nota de entrada");
        jtfValorICMSRetido.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfValorICMSRetidoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfValorICMSRetidoFocusLost(evt);
            }
        });
        jtfValorICMSRetido.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfValorICMSRetidoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfValorICMSRetidoKeyTyped(evt);
            }
        });

        jLabel21.setText("Valor ICMS Retido (R$):");

        jtfValorICMSSubstituto.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfValorICMSSubstituto.setPreferredSize(new Dimension(120, 30));
        jtfValorICMSSubstituto.setToolTipText("Valor de ICMS Retido referente a sua ultima nota de entrada");
        jtfValorICMSSubstituto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfValorICMSSubstitutoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfValorICMSSubstitutoFocusLost(evt);
            }
        });
        jtfValorICMSSubstituto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfValorICMSSubstitutoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfValorICMSSubstitutoKeyTyped(evt);
            }
        });

        jLabel23.setText("Valor ICMS Substituto (R$):");

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jtfBaseICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel19))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel20)
                    .addComponent(jtfAliquotaICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel21)
                    .addComponent(jtfValorICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfValorICMSSubstituto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel23))
                .addContainerGap(548, Short.MAX_VALUE))
        );
        jPanel12Layout.setVerticalGroup(
            jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel12Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel21)
                        .addComponent(jLabel23))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel19)
                        .addComponent(jLabel20)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel12Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfValorICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfAliquotaICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfBaseICMSRetido, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfValorICMSSubstituto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(261, Short.MAX_VALUE))
        );

        jTabbedPane2.addTab("ICMS RETIDO", jPanel12);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        // The PIS and COFINS rates start at "0,00", and a failed parse on focus loss puts that
        // text back instead of clearing the field.
        jftfAliqPIS.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqPIS.setText("0,00");
        jftfAliqPIS.setPreferredSize(new Dimension(75, 30));
        // Only key typed and focus events are handled, so these rate fields have no Tab
        // redirection of their own.
        jftfAliqPIS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqPISFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqPISFocusLost(evt);
            }
        });
        jftfAliqPIS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqPISKeyTyped(evt);
            }
        });

        jLabelNome3.setText("Alíquota (%):");

        jLabel7.setText("CST PIS:");

        // Thirty-six entries in three groups. Each group opens with a header line such as
        // "--SAÍDAS--", which is itself a selectable item.
        jcbPISCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Index 35 is the last entry, "99 – Outras Operações": index 0 is the outputs header, 1 to
        // 10 are the outputs, 11 is the inputs header, 12 to 33 are the inputs, and 34 is the last
        // header.
        jcbPISCST.setSelectedIndex(35);
        jcbPISCST.setPreferredSize(new Dimension(256, 30));

        jLabel14.setText("CST COFINS:");

        jcbCOFINSCST.setModel(new DefaultComboBoxModel<>(new String[] { "--SAÍDAS--", "01 – Operação Tributável com Alíquota Básica", "02 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "03 – Operação Tributável com Alíquota por Unidade de Medida de Produto", "04 – Operação Tributável Monofásica – Revenda a Alíquota Zero", "05 – Operação Tributável por Substituição Tributária", "06 – Operação Tributável a Alíquota Zero", "07 – Operação Isenta da Contribuição", "08 – Operação sem Incidência da Contribuição", "09 – Operação com Suspensão da Contribuição", "49 – Outras Operações de Saída", "--ENTRADAS--", "50 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Tributada no Mercado Interno", "51 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita Não-Tributada no Mercado Interno", "52 – Operação com Direito a Crédito – Vinculada Exclusivamente a Receita de Exportação", "53 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas e Não-Tributadas no Mercado Interno", "54 – Operação com Direito a Crédito – Vinculada a Receitas Tributadas no Mercado Interno e de Exportação", "55 – Operação com Direito a Crédito – Vinculada a Receitas Não Tributadas Mercado Interno e de Exportação", "56 – Oper. c/ Direito a Créd. Vinculada a Rec. Tributadas e Não-Tributadas Mercado Interno e de Exportação", "60 – Crédito Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Tributada no Mercado Interno", "61 – Créd. Presumido – Oper. de Aquisição Vinculada Exclusivamente a Rec. Não-Tributada Mercado Interno", "62 – Crédito Presumido – Operação de Aquisição Vinculada Exclusivamente a Receita de Exportação", "63 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec.Tributadas e Não-Tributadas no Mercado Interno", "64 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Tributadas no Mercado Interno e de Exportação", "65 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Não-Tributadas Mercado Interno e Exportação", "66 – Créd. Presumido – Oper. de Aquisição Vinculada a Rec. Trib. e Não-Trib. Mercado Interno e Exportação", "67 – Crédito Presumido – Outras Operações", "70 – Operação de Aquisição sem Direito a Crédito", "71 – Operação de Aquisição com Isenção", "72 – Operação de Aquisição com Suspensão", "73 – Operação de Aquisição a Alíquota Zero", "74 – Operação de Aquisição sem Incidência da Contribuição", "75 – Operação de Aquisição por Substituição Tributária", "98 – Outras Operações de Entrada", "--OUTROS--", "99 – Outras Operações" }));
        // Same list and same default index as the PIS combo.
        jcbCOFINSCST.setSelectedIndex(35);
        jcbCOFINSCST.setPreferredSize(new Dimension(256, 30));

        jftfAliqCOFINS.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfAliqCOFINS.setText("0,00");
        jftfAliqCOFINS.setPreferredSize(new Dimension(75, 30));
        jftfAliqCOFINS.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfAliqCOFINSFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfAliqCOFINSFocusLost(evt);
            }
        });
        jftfAliqCOFINS.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jftfAliqCOFINSKeyTyped(evt);
            }
        });

        jLabelNome4.setText("Alíquota (%):");

        jLabel15.setText("Natureza da Receita:");

        jtfNaturezaReceita.setHorizontalAlignment(SwingConstants.CENTER);
        jtfNaturezaReceita.setFont(new Font("Segoe UI", 0, 14));
        jtfNaturezaReceita.setPreferredSize(new Dimension(45, 30));

        // PIS/COFINS layout: the CST combos are stacked on the left, their rates beside them, and
        // the revenue nature field sits to the right of the PIS rate.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbCOFINSCST, GroupLayout.Alignment.TRAILING, 0, 442, Short.MAX_VALUE)
                    .addComponent(jcbPISCST, 0, -1, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel14)
                            .addComponent(jLabel7))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jftfAliqCOFINS, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelNome4)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jftfAliqPIS, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabelNome3)))
                .addGap(18, 18, 18)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(jtfNaturezaReceita, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                .addGap(447, 447, 447))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelNome3, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel7)
                            .addComponent(jLabel15))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jftfAliqPIS, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNaturezaReceita, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jcbPISCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(28, 28, 28)
                        .addComponent(jcbCOFINSCST, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addGap(7, 7, 7)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel14)
                                .addGap(35, 35, 35))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabelNome4, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfAliqCOFINS, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap(208, Short.MAX_VALUE))
        );

        jTabbedPane2.addTab("PIS/COFINS", jPanel3);

        eLabel7.setText("Valor Custo:");

        eLabel9.setText("Valor Custo + Adc:");

        eLabel10.setText("Margem Lucro (%):");

        eLabel11.setText("Valor Venda:");

        jlEstoqueAtual.setText("Estoque Atual:");

        eLabel13.setText("Estoque Mínimo:");

        // Principal tab: one row with minimum stock, current stock, a stretching gap, then cost,
        // cost plus additional, margin and sale price. Below it, the three tax sub-tabs fill the
        // remaining space.
        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        jpPrincipalLayout.setHorizontalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jTabbedPane2)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfEstoqueMinimo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel13, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 74, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrCustoAdc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jpPrincipalLayout.setVerticalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGap(20, 20, 20)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jftfEstoqueMinimo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jftfEstoqueAtual, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addComponent(eLabel11, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jftfVlrVenda, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jftfVlrMargem, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(eLabel13, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jlEstoqueAtual, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                                    .addGap(4, 4, 4))
                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(eLabel10, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                            .addComponent(jftfVlrCustoAdc, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jftfVlrCusto, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addGap(18, 18, 18)
                .addComponent(jTabbedPane2)
                .addContainerGap())
        );

        // Principal is added first and is index 0.
        jtpTabs.addTab("Principal", jpPrincipal);

        jpFornecedores.setLayout(new BorderLayout());

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());
        jScrollPane2.setMaximumSize(null);
        jScrollPane2.setMinimumSize(null);

        // Ten columns whose header texts also serve as identifiers for getColumn. Fornecedor is
        // filled only by a supplier lookup, and the last, hidden column holds the
        // ProdutoFornecedor each loaded row came from, so neither can be edited.
        jtProdForn.setModel(new DefaultTableModel(new Object[][] { }, new String[] { "Código", "Fornecedor", "Referência", "Valor", "Última Compra", "Un XML", "Un Final", "Operação", "Fator", "ProdutoFornecedor" }) {
            // Flags follow model column order, so adding a column means adding a flag here at the
            // same position, or isCellEditable reads past the array.
            boolean[] canEdit = new boolean [] { true, false, true, true, true, true, true, true, true, false };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Cell selection with single selection. jtProdFornPropertyChange treats the selected cell
        // as the one just edited.
        jtProdForn.setCellSelectionEnabled(true);
        jtProdForn.setGridColor(new Color(204, 204, 204));
        jtProdForn.setMaximumSize(null);
        jtProdForn.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A right click opens the supplier-search popup. Finishing a cell edit fires the
        // "tableCellEditor" property change, which resolves codes and re-renders values.
        jtProdForn.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jtProdFornMouseClicked(evt);
            }
        });
        jtProdForn.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jtProdFornPropertyChange(evt);
            }
        });
        jScrollPane2.setViewportView(jtProdForn);
        // Fixed widths for the short columns. The last column gets 0 as minimum, preferred and
        // maximum width, so it stays in the model but takes no room on screen.
        if (jtProdForn.getColumnModel().getColumnCount() > 0) {
            jtProdForn.getColumnModel().getColumn(0).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(0).setPreferredWidth(80);
            jtProdForn.getColumnModel().getColumn(0).setMaxWidth(100);
            jtProdForn.getColumnModel().getColumn(3).setMinWidth(85);
            jtProdForn.getColumnModel().getColumn(3).setPreferredWidth(85);
            jtProdForn.getColumnModel().getColumn(3).setMaxWidth(85);
            jtProdForn.getColumnModel().getColumn(4).setMinWidth(100);
            jtProdForn.getColumnModel().getColumn(4).setPreferredWidth(100);
            jtProdForn.getColumnModel().getColumn(4).setMaxWidth(100);
            jtProdForn.getColumnModel().getColumn(5).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(5).setPreferredWidth(65);
            jtProdForn.getColumnModel().getColumn(5).setMaxWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setMinWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setPreferredWidth(65);
            jtProdForn.getColumnModel().getColumn(6).setMaxWidth(65);
            jtProdForn.getColumnModel().getColumn(7).setMinWidth(80);
            jtProdForn.getColumnModel().getColumn(7).setPreferredWidth(80);
            jtProdForn.getColumnModel().getColumn(7).setMaxWidth(80);
            jtProdForn.getColumnModel().getColumn(8).setMinWidth(50);
            jtProdForn.getColumnModel().getColumn(8).setPreferredWidth(50);
            jtProdForn.getColumnModel().getColumn(8).setMaxWidth(50);
            jtProdForn.getColumnModel().getColumn(9).setMinWidth(0);
            jtProdForn.getColumnModel().getColumn(9).setPreferredWidth(0);
            jtProdForn.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        jpFornecedores.add(jScrollPane2, BorderLayout.CENTER);

        // Toolbar in a left-aligned flow: Inserir, Pesquisar, Excluir and the grid's own Salvar
        // button.
        jPanel7.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 10));
        jPanel7.setMaximumSize(null);
        jPanel7.setPreferredSize(new Dimension(50, 50));
        jPanel7.setOpaque(false);
        jPanel7.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 8));

        jbInserir.setText("Inserir ");
        jbInserir.setPreferredSize(new Dimension(135, 30));
        jbInserir.setSvgIconScale("sm");
        jbInserir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbInserirActionPerformed(evt);
            }
        });
        jPanel7.add(jbInserir);

        jbPesquisar.setText("Pesquisar");
        jbPesquisar.setPreferredSize(new Dimension(135, 30));
        jbPesquisar.setSvgIconScale("sm");
        jbPesquisar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPesquisarActionPerformed(evt);
            }
        });
        jPanel7.add(jbPesquisar);

        jbExcluir.setText("Excluir");
        jbExcluir.setPreferredSize(new Dimension(140, 30));
        jbExcluir.setSvgIconScale("sm");
        jbExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });
        jPanel7.add(jbExcluir);

        // Starts disabled. Every change to the grid enables it, a clean supplier save disables it,
        // and salvar clicks it first whenever it is enabled, so it works as the grid's dirty flag.
        jbAtualizar.setText("Salvar");
        jbAtualizar.setEnabled(false);
        jbAtualizar.setPreferredSize(new Dimension(135, 30));
        jbAtualizar.setSvgIconPath("icons/svg/check.svg");
        jbAtualizar.setSvgIconScale("sm");
        jbAtualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAtualizarActionPerformed(evt);
            }
        });
        jPanel7.add(jbAtualizar);

        jpFornecedores.add(jPanel7, BorderLayout.NORTH);

        // Fornecedores is index 1, the index jtpTabsStateChanged reacts to.
        jtpTabs.addTab("Fornecedores", jpFornecedores);

        // Two cards named "tabela" and "carregando"; carregaMovimentacao switches between them by
        // these names.
        jpMovimentacao.setLayout(new CardLayout());

        // Twelve columns, none editable. The hidden last column keeps the MovDoc object behind
        // each row.
        jtMov.setModel(new DefaultTableModel(new Object[][] { }, new String[] { "Data", "Hora", "Número", "Doc.", "Nome Cliente", "Tipo", "Est Anterior", "Quantidade", "Est Atual", "Valor Unit", "Valor Total", "MovDoc" }) {
            boolean[] canEdit = new boolean [] { false, false, false, false, false, false, false, false, false, false, false, false };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jtMov.setGridColor(new Color(204, 204, 204));
        jScrollPane1.setViewportView(jtMov);
        if (jtMov.getColumnModel().getColumnCount() > 0) {
            jtMov.getColumnModel().getColumn(0).setMinWidth(65);
            jtMov.getColumnModel().getColumn(0).setPreferredWidth(65);
            jtMov.getColumnModel().getColumn(0).setMaxWidth(65);
            jtMov.getColumnModel().getColumn(1).setMinWidth(55);
            jtMov.getColumnModel().getColumn(1).setPreferredWidth(55);
            jtMov.getColumnModel().getColumn(1).setMaxWidth(55);
            jtMov.getColumnModel().getColumn(2).setMinWidth(75);
            jtMov.getColumnModel().getColumn(2).setPreferredWidth(75);
            jtMov.getColumnModel().getColumn(2).setMaxWidth(200);
            jtMov.getColumnModel().getColumn(3).setMinWidth(50);
            jtMov.getColumnModel().getColumn(3).setPreferredWidth(50);
            jtMov.getColumnModel().getColumn(3).setMaxWidth(50);
            jtMov.getColumnModel().getColumn(4).setMinWidth(100);
            jtMov.getColumnModel().getColumn(4).setPreferredWidth(165);
            jtMov.getColumnModel().getColumn(4).setMaxWidth(2500);
            jtMov.getColumnModel().getColumn(5).setMinWidth(30);
            jtMov.getColumnModel().getColumn(5).setPreferredWidth(30);
            jtMov.getColumnModel().getColumn(5).setMaxWidth(30);
            jtMov.getColumnModel().getColumn(6).setMinWidth(80);
            jtMov.getColumnModel().getColumn(6).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(6).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(7).setMinWidth(80);
            jtMov.getColumnModel().getColumn(7).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(7).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(8).setMinWidth(80);
            jtMov.getColumnModel().getColumn(8).setPreferredWidth(80);
            jtMov.getColumnModel().getColumn(8).setMaxWidth(80);
            jtMov.getColumnModel().getColumn(9).setMinWidth(90);
            jtMov.getColumnModel().getColumn(9).setPreferredWidth(90);
            jtMov.getColumnModel().getColumn(9).setMaxWidth(90);
            jtMov.getColumnModel().getColumn(10).setMinWidth(90);
            jtMov.getColumnModel().getColumn(10).setPreferredWidth(90);
            jtMov.getColumnModel().getColumn(10).setMaxWidth(90);
            // Zero width hides the MovDoc column while keeping it in the model.
            jtMov.getColumnModel().getColumn(11).setMinWidth(0);
            jtMov.getColumnModel().getColumn(11).setPreferredWidth(0);
            jtMov.getColumnModel().getColumn(11).setMaxWidth(0);
        }

        // The names given to the two cards here must match those used in carregaMovimentacao.
        jpMovimentacao.add(jScrollPane1, "tabela");

        jlCarregando.setHorizontalAlignment(SwingConstants.CENTER);
        jlCarregando.setIcon(new ImageIcon(getClass().getResource("/images/loading-75.gif")));
        jlCarregando.setText("Carregando registros, aguarde...");
        jlCarregando.setHorizontalTextPosition(SwingConstants.CENTER);
        jlCarregando.setVerticalTextPosition(SwingConstants.BOTTOM);
        jpMovimentacao.add(jlCarregando, "carregando");

        jtpTabs.addTab("Movimentação", jpMovimentacao);

        jpBalanca.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        // The html prefix makes the label render as HTML, which allows its text to wrap.
        jLabel11.setText("<html>Dias de validade do produto:");

        jtfDiasValidade.setHorizontalAlignment(SwingConstants.CENTER);
        jtfDiasValidade.setPreferredSize(new Dimension(65, 30));
        jtfDiasValidade.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfDiasValidadeFocusGained(evt);
            }
        });
        jtfDiasValidade.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                jtfDiasValidadeKeyTyped(evt);
            }
        });

        jcbHabilitarExportacao.setText("Habilitar exportação");
        jcbHabilitarExportacao.setPreferredSize(new Dimension(130, 30));

        jcbPesagemCheckout.setText("Pesagem checkout");
        jcbPesagemCheckout.setPreferredSize(new Dimension(130, 30));

        // Only the first letter is stored by salvar: "P" for weight, "U" for unit. setTipoProduto
        // maps it back to the item.
        jcbTipoProdBalanca.setModel(new DefaultComboBoxModel<>(new String[] { "P - Peso", "U - Unidade" }));
        // Index 1, "U - Unidade", is the default for products with no stored type.
        jcbTipoProdBalanca.setSelectedIndex(1);
        jcbTipoProdBalanca.setPreferredSize(new Dimension(100, 30));

        jLabel2.setText("Tipo:");

        GroupLayout jpBalancaLayout = new GroupLayout(jpBalanca);
        jpBalanca.setLayout(jpBalancaLayout);
        jpBalancaLayout.setHorizontalGroup(
            jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpBalancaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbTipoProdBalanca, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfDiasValidade, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jcbHabilitarExportacao, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPesagemCheckout, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(17, 17, 17)))
                .addGap(830, 830, 830))
        );
        jpBalancaLayout.setVerticalGroup(
            jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpBalancaLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jcbHabilitarExportacao, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbPesagemCheckout, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpBalancaLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTipoProdBalanca, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpBalancaLayout.createSequentialGroup()
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfDiasValidade, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(365, Short.MAX_VALUE))
        );

        jtpTabs.addTab("Balança", jpBalanca);

        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(1);
        jScrollPane3.setViewportView(jtaObservacao);

        jLabelObservacao.setText("Observações:");
        jLabelObservacao.setFont(new Font("Segoe UI Symbol", 0, 12));

        // Promotion box with the value and the start and end dates. validarCampos requires both
        // dates once the value is above zero.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Promoção"), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        jPanel1.setOpaque(false);

        jLabel8.setText("Valor promoção:");

        jLabel9.setText("Incio promoção:");

        jLabel10.setText("Fim promoção:");

        // Two-decimal formatter. Focus loss still rewrites the text through
        // FormatterUtil.currency, and salvar reads the text.
        jtfVlrPromo.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jtfVlrPromo.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfVlrPromo.setText("0,00");
        jtfVlrPromo.setPreferredSize(new Dimension(70, 30));
        jtfVlrPromo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfVlrPromoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfVlrPromoFocusLost(evt);
            }
        });

        jdcPromoIni.setPreferredSize(new Dimension(120, 30));

        jdcPromoFim.setPreferredSize(new Dimension(120, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel9)
                    .addComponent(jdcPromoIni, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel10)
                    .addComponent(jdcPromoFim, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfVlrPromo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
            )
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jdcPromoFim, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel8)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jtfVlrPromo, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel9)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(jdcPromoIni, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        )
                    )
                )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        // ANP box. validarCampos requires both code and description for fuel CFOPs and the code
        // alone for fuel CSTs.
        jPanel15.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Combustível - ANP"), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
        jPanel15.setOpaque(false);

        jLabel12.setText("Código ANP:");

        jLabel13.setText("Descrição ANP:");

        jtfCodigoANP.setPreferredSize(new Dimension(110, 30));

        jtfDescricaoANP.setPreferredSize(new Dimension(64, 30));

        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel15Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfCodigoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12))
                .addGap(18, 18, 18)
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel15Layout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addGap(0, 241, Short.MAX_VALUE)
                    )
                    .addComponent(jtfDescricaoANP, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                )
                .addContainerGap()
            )
        );
        jPanel15Layout.setVerticalGroup(
            jPanel15Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel15Layout.createSequentialGroup()
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(jLabel13)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel15Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfCodigoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jtfDescricaoANP, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );

        // The user and date labels are read-only displays filled by setProduto; a new product
        // leaves them empty.
        jlDataCadastro.setPreferredSize(new Dimension(150, 30));

        jLabelFantasia2.setText("Data de cadastro:");

        jLabelFantasia3.setText("Data de atualização:");

        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));

        jlUsuario.setHorizontalAlignment(SwingConstants.CENTER);
        jlUsuario.setPreferredSize(new Dimension(58, 30));

        jLabelFantasia1.setText("Usuário:");

        jcbNaoInformarObsEmNfe.setText("Não informar observação em NF-e");
        jcbNaoInformarObsEmNfe.setFocusable(false);

        // Adicionais layout: the promotion and ANP boxes side by side on top. Below them sit the
        // notes area and its checkbox, and on the right the user and date labels pushed to the
        // bottom.
        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        jpAdicionaisLayout.setHorizontalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(195, 195, 195)
                        .addComponent(jPanel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        .addContainerGap()
                    )
                    .addGroup(GroupLayout.Alignment.TRAILING, jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                                .addComponent(jLabelObservacao)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jcbNaoInformarObsEmNfe)
                            )
                            .addComponent(jScrollPane3)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabelFantasia2)
                            .addComponent(jLabelFantasia3)
                            .addComponent(jlUsuario, GroupLayout.DEFAULT_SIZE, 158, Short.MAX_VALUE)
                            .addComponent(jLabelFantasia1)
                            .addComponent(jlDataCadastro, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                            .addComponent(jlDataAtualizacao, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                        )
                    )
                )
            )
        );
        jpAdicionaisLayout.setVerticalGroup(
            jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                    .addComponent(jPanel15, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                )
                .addGap(4, 4, 4)
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabelObservacao, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbNaoInformarObsEmNfe)
                        )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3)
                    )
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGap(0, 166, Short.MAX_VALUE)
                        .addComponent(jLabelFantasia1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabelFantasia2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelFantasia3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    )
                )
                .addContainerGap()
            )
        );

        jtpTabs.addTab("Adicionais", jpAdicionais);

        ePanelRound1.add(jtpTabs, BorderLayout.CENTER);

        jPanel13.add(ePanelRound1, BorderLayout.CENTER);

        getContentPane().add(jPanel13, java.awt.BorderLayout.CENTER);

        // Action bar in the SOUTH: help button, required-fields notice, a stretching gap, then
        // save and close.
        jpAcoes.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jpAcoes.setPreferredSize(new Dimension(864, 50));

        jLabel5.setText("* Campos obrigatório para documentos fiscais");
        jLabel5.setFont(new Font("Segoe UI Semilight", 0, 12));
        jLabel5.setForeground(UIManager.getColor("Label.danger.foreground"));

        // The save button and F12 both end in salvar, and the close button disposes without
        // saving.
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        // The help button starts the hint tour, which is rebuilt on each click.
        buttonAjuda1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAjuda1ActionPerformed(evt);
            }
        });

        GroupLayout jpAcoesLayout = new GroupLayout(jpAcoes);
        jpAcoes.setLayout(jpAcoesLayout);
        jpAcoesLayout.setHorizontalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel5)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 425, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpAcoesLayout.setVerticalGroup(
            jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAcoesLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAcoesLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(buttonAjuda1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jpAcoes, java.awt.BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes, which gives 1178 by 650.
        pack();
    }

	private void jcbCategoriaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCategoriaKeyPressed
	}// GEN-LAST:event_jcbCategoriaKeyPressed

	private void jcbUnidadeMedidaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbUnidadeMedidaKeyPressed
	}// GEN-LAST:event_jcbUnidadeMedidaKeyPressed

	/**
	 * JFormattedTextField extends JTextField, so its check must come first or formatted fields
	 * would take the plain branch. For formatted fields the selection is deferred with
	 * invokeLater, so it runs after the field's own focus processing, which can reset the text and
	 * drop a selection made immediately.
	 */
	private void jftfEstoqueMinimoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoFocusGained

	/**
	 * The text is parsed into a BigDecimal and rendered with FormatterUtil.DF3, the pattern the
	 * movement grid uses for quantities. On failure the field is emptied, focus is sent back to it
	 * and a dialog names the field.
	 */
	private void jftfEstoqueMinimoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoFocusLost
		try {
			BigDecimal estMin = FormatterUtil.currency(jftfEstoqueMinimo.getText());
			String formatado = FormatterUtil.build(estMin).setDecimalFormat(FormatterUtil.DF3).get();
			jftfEstoqueMinimo.setText(formatado);
		} catch (Exception ex) {
			jftfEstoqueMinimo.setText("");
			jftfEstoqueMinimo.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do estoque minimo!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfEstoqueMinimoFocusLost

	/**
	 * A Tab press reaching this handler moves to current stock when that field is enabled, and to
	 * cost otherwise.
	 */
	private void jftfEstoqueMinimoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			if (jftfEstoqueAtual.isEnabled())
				jftfEstoqueAtual.requestFocus();
			else
				jftfVlrCusto.requestFocus();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoKeyPressed

	/**
	 * Only digits and the comma are inserted; anything else typed is consumed, including the minus
	 * sign and the dot. Backspace and Delete still work, because those keys act through key
	 * bindings on key press, not through typed characters. Example: typing 1.234,5 leaves 1234,5.
	 */
	private void jftfEstoqueMinimoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueMinimoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfEstoqueMinimoKeyTyped

	/**
	 * Same deferred selection as minimum stock, written with an anonymous Runnable instead of a
	 * lambda.
	 */
	private void jftfEstoqueAtualFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfEstoqueAtualFocusGained

	/**
	 * Same three-decimal rendering as minimum stock. For an existing product the field is
	 * read-only, so this only re-renders the loaded value.
	 */
	private void jftfEstoqueAtualFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualFocusLost
		try {
			BigDecimal estMin = FormatterUtil.currency(jftfEstoqueAtual.getText());
			String formatado = FormatterUtil.build(estMin).setDecimalFormat(FormatterUtil.DF3).get();
			jftfEstoqueAtual.setText(formatado);
		} catch (Exception ex) {
			jftfEstoqueAtual.setText("");
			jftfEstoqueAtual.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do estoque atual!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfEstoqueAtualFocusLost

	/**
	 * A Tab press reaching this handler moves to cost.
	 */
	private void jftfEstoqueAtualKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrCusto.requestFocus();
		}
	}// GEN-LAST:event_jftfEstoqueAtualKeyPressed

	/**
	 * Pasted text bypasses this filter, because paste does not produce key-typed events.
	 */
	private void jftfEstoqueAtualKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfEstoqueAtualKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfEstoqueAtualKeyTyped

	private void jftfVlrCustoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfVlrCustoFocusGained

	/**
	 * calculoVenda runs whether or not reformatting succeeded, so leaving the cost field
	 * recomputes the sale price from the current cost and margin.
	 */
	private void jftfVlrCustoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoFocusLost
		try {
			BigDecimal vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
			jftfVlrCusto.setText(FormatterUtil.currency(vlrCusto));
		} catch (Exception ex) {
			jftfVlrCusto.setText("");
			jftfVlrCusto.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		calculoVenda();
	}// GEN-LAST:event_jftfVlrCustoFocusLost

	/**
	 * A Tab press moves to cost plus additional, matching the focus chain set in initComponents.
	 */
	private void jftfVlrCustoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrCustoAdc.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrCustoKeyPressed

	private void jftfVlrCustoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrCustoKeyTyped

	private void jftfVlrVendaFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrVendaFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}

	}// GEN-LAST:event_jftfVlrVendaFocusGained

	/**
	 * The sale price is the output of calculoVenda, so leaving it triggers no recalculation. A
	 * typed price stays until cost, cost plus additional or margin is left again with a margin
	 * above zero. A parse failure resets the text to "0,00" rather than clearing it.
	 */
	private void jftfVlrVendaFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrVendaFocusLost
		try {
			BigDecimal vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());
			jftfVlrVenda.setText(FormatterUtil.currency(vlrVenda));
		} catch (Exception ex) {
			jftfVlrVenda.setText("0,00");
			jftfVlrVenda.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de venda!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jftfVlrVendaFocusLost

	/**
	 * Tab from the sale price goes back to the description at the top, closing the loop of the
	 * Principal row.
	 */
	private void jftfVlrVendaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrVendaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jtfNome.requestFocusInWindow();
		}
	}// GEN-LAST:event_jftfVlrVendaKeyPressed

	private void jftfVlrVendaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrVendaKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrVendaKeyTyped

	private void jftfVlrMargemFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrMargemFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfVlrMargemFocusGained

	/**
	 * The margin is rendered in the same two-decimal currency form as the money fields, although
	 * it is a percentage. calculoVenda then recomputes the sale price.
	 */
	private void jftfVlrMargemFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrMargemFocusLost
		try {
			BigDecimal vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
			jftfVlrMargem.setText(FormatterUtil.currency(vlrMargem));
		} catch (Exception ex) {
			jftfVlrMargem.setText("");
			jftfVlrMargem.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor da margem!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		calculoVenda();
	}// GEN-LAST:event_jftfVlrMargemFocusLost

	/**
	 * A Tab press moves to the sale price.
	 */
	private void jftfVlrMargemKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrMargemKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrVenda.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrMargemKeyPressed

	private void jftfVlrMargemKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrMargemKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrMargemKeyTyped

	private void jftfVlrCustoAdcFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jftfVlrCustoAdcFocusGained

	/**
	 * Cost plus additional affects the sale price only when the cost-margin parameter is not 0,
	 * but calculoVenda runs in either case.
	 */
	private void jftfVlrCustoAdcFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcFocusLost
		try {
			BigDecimal vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
			jftfVlrCustoAdc.setText(FormatterUtil.currency(vlrCustoAdc));
		} catch (Exception ex) {
			jftfVlrCustoAdc.setText("");
			jftfVlrCustoAdc.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor do custo+adc!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
		calculoVenda();
	}// GEN-LAST:event_jftfVlrCustoAdcFocusLost

	/**
	 * A Tab press moves to the margin.
	 */
	private void jftfVlrCustoAdcKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfVlrMargem.requestFocus();
		}
	}// GEN-LAST:event_jftfVlrCustoAdcKeyPressed

	private void jftfVlrCustoAdcKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jftfVlrCustoAdcKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jftfVlrCustoAdcKeyTyped

	/**
	 * A Tab press moves to the brand field.
	 */
	private void jtfReferenciaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfReferenciaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jtfMarca.requestFocus();
		}
	}// GEN-LAST:event_jtfReferenciaKeyPressed

	/**
	 * Once the text holds 50 characters, the typed character is swapped for a form feed. The text
	 * field's default typing action ignores control characters, so typing stops at 50. Paste is
	 * not limited.
	 */
	private void jtfReferenciaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfReferenciaKeyTyped

		if (jtfReferencia.getText().length() > 49) {
			evt.setKeyChar('\f');
		}
	}// GEN-LAST:event_jtfReferenciaKeyTyped

	private void jcbCFOPKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCFOPKeyPressed
	}// GEN-LAST:event_jcbCFOPKeyPressed

	private void jcbCSTItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_jcbCSTItemStateChanged
	}// GEN-LAST:event_jcbCSTItemStateChanged

	private void jcbCSTKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jcbCSTKeyPressed
	}// GEN-LAST:event_jcbCSTKeyPressed

	private void jtf_CodigoCESTKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCESTKeyPressed
	}// GEN-LAST:event_jtf_CodigoCESTKeyPressed

	/**
	 * CEST accepts digits only, without the comma the money fields allow.
	 */
	private void jtf_CodigoCESTKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCESTKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoCESTKeyTyped

	private void jtf_CodigoCBenefKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCBenefKeyPressed
	}// GEN-LAST:event_jtf_CodigoCBenefKeyPressed

	/**
	 * Digits only, the same rule as CEST.
	 */
	private void jtf_CodigoCBenefKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoCBenefKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoCBenefKeyTyped

	private void jtfBaseICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(() -> {
				jftf.selectAll();
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoFocusGained

	/**
	 * The base is rendered as currency and a failure empties the field. Nothing reads it again
	 * until salvar parses the text.
	 */
	private void jtfBaseICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfBaseICMSRetido.getText());
			jtfBaseICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfBaseICMSRetido.setText("");
			jtfBaseICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoFocusLost

	private void jtfBaseICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfBaseICMSRetidoKeyPressed

	private void jtfBaseICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfBaseICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfBaseICMSRetidoKeyTyped

	private void jtfAliquotaICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfAliquotaICMSRetidoFocusGained

	/**
	 * The rate uses the same two-decimal currency rendering as the money fields, and shares their
	 * retained-ICMS error text.
	 */
	private void jtfAliquotaICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfAliquotaICMSRetido.getText());
			jtfAliquotaICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfAliquotaICMSRetido.setText("");
			jtfAliquotaICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfAliquotaICMSRetidoFocusLost

	private void jtfAliquotaICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfAliquotaICMSRetidoKeyPressed

	private void jtfAliquotaICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfAliquotaICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfAliquotaICMSRetidoKeyTyped

	private void jtfValorICMSRetidoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfValorICMSRetidoFocusGained

	/**
	 * The retained value is rendered as currency, and salvar copies it into vICMSSTRet without any
	 * check.
	 */
	private void jtfValorICMSRetidoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoFocusLost
		try {
			BigDecimal vlr = FormatterUtil.currency(jtfValorICMSRetido.getText());
			jtfValorICMSRetido.setText(FormatterUtil.currency(vlr));
		} catch (Exception ex) {
			jtfValorICMSRetido.setText("");
			jtfValorICMSRetido.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Retido!\nErro:" + ex.getMessage(),
					"Erro", JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfValorICMSRetidoFocusLost

	private void jtfValorICMSRetidoKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoKeyPressed
	}// GEN-LAST:event_jtfValorICMSRetidoKeyPressed

	private void jtfValorICMSRetidoKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfValorICMSRetidoKeyTyped
		String caracteres = "0987654321,";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfValorICMSRetidoKeyTyped

	/**
	 * A Tab press moves to the reference field.
	 */
	private void jtfCodBarrasKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfCodBarrasKeyPressed

		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jtfReferencia.requestFocus();
		}
	}// GEN-LAST:event_jtfCodBarrasKeyPressed

	/**
	 * Same form-feed replacement as the reference field, but here it applies once the text is
	 * longer than 13 characters. At most 14 characters can be typed: with 14 present, a 15th
	 * keystroke inserts nothing.
	 */
	private void jtfCodBarrasKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfCodBarrasKeyTyped
		if (jtfCodBarras.getText().length() > 13) {
			evt.setKeyChar('\f');
		}

	}// GEN-LAST:event_jtfCodBarrasKeyTyped

	/**
	 * A Tab press moves to minimum stock.
	 */
	private void jtfMarcaKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfMarcaKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_TAB) {
			jftfEstoqueMinimo.requestFocus();
		}
	}// GEN-LAST:event_jtfMarcaKeyPressed

	/**
	 * Same 50-character cap as the reference field.
	 */
	private void jtfMarcaKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfMarcaKeyTyped
		if (jtfMarca.getText().length() > 49) {
			evt.setKeyChar('\f');
		}
	}// GEN-LAST:event_jtfMarcaKeyTyped

	private void jtfVlrPromoFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfVlrPromoFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfVlrPromoFocusGained

	/**
	 * The rendered value later decides in validarCampos whether promotion dates are required.
	 */
	private void jtfVlrPromoFocusLost(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfVlrPromoFocusLost
		try {
			BigDecimal vlrPromo = FormatterUtil.currency(jtfVlrPromo.getText());
			jtfVlrPromo.setText(FormatterUtil.currency(vlrPromo));
		} catch (Exception ex) {
			jtfVlrPromo.setText("");
			jtfVlrPromo.requestFocus();
			JOptionPane.showMessageDialog(this, "Erro ao formatar valor!\nErro:" + ex.getMessage(), "Erro",
					JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_jtfVlrPromoFocusLost

	/**
	 * jtfDiasValidade is declared as a plain JTextField, so only the second branch can run here
	 * and the text is selected at once.
	 */
	private void jtfDiasValidadeFocusGained(java.awt.event.FocusEvent evt) {// GEN-FIRST:event_jtfDiasValidadeFocusGained
		if (evt.getSource() instanceof JFormattedTextField) {
			final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					jftf.selectAll();
				}
			});
		} else if (evt.getSource() instanceof JTextField) {
			JTextField jtf = (JTextField) evt.getSource();
			jtf.selectAll();
		}
	}// GEN-LAST:event_jtfDiasValidadeFocusGained

	/**
	 * Digits only, which keeps letters and signs out of the Integer.parseInt call in salvar. An
	 * empty field is saved as 0.
	 */
	private void jtfDiasValidadeKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtfDiasValidadeKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtfDiasValidadeKeyTyped

	/**
	 * Deferred with invokeLater, so focus is requested after the opening event has finished and
	 * the frame is showing. Both request methods are used on the description field.
	 */
	private void formInternalFrameOpened(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameOpened
		SwingUtilities.invokeLater(() -> {
			jtfNome.requestFocus();
			jtfNome.requestFocusInWindow();
		});
	}// GEN-LAST:event_formInternalFrameOpened

	/**
	 * When Fornecedores, index 1, is chosen and the grid has rows, the first row is selected, so
	 * Pesquisar, Excluir and the popup have a row to act on.
	 */
	private void jtpTabsStateChanged(javax.swing.event.ChangeEvent evt) {// GEN-FIRST:event_jtpTabsStateChanged
		JTabbedPane tabbedPane = (JTabbedPane) evt.getSource();
		int selectedIndex = tabbedPane.getSelectedIndex();
		if (selectedIndex == 1) {
			if (jtProdForn.getRowCount() > 0) {
				jtProdForn.setRowSelectionInterval(0, 0);
			}
		}
	}// GEN-LAST:event_jtpTabsStateChanged

	/**
	 * A null result leaves the current NCM untouched. The text and classfiscal are updated
	 * together because salvar reads the object, not the text.
	 */
	private void pesquisarClassfiscal() {
		Classfiscal classfiscalSelecionada = FrmPesquisaClassfiscal.get();
		if (classfiscalSelecionada != null) {
			classfiscal = classfiscalSelecionada;
			jtf_CodigoNCM.setText(classfiscalSelecionada.getNcm());
		}
	}

	/**
	 * F1 in the NCM field opens the same search as its button.
	 */
	private void jtf_CodigoNCMKeyPressed(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoNCMKeyPressed
		if (evt.getKeyCode() == KeyEvent.VK_F1) {
			pesquisarClassfiscal();
		}
	}// GEN-LAST:event_jtf_CodigoNCMKeyPressed

	private void jtf_CodigoNCMKeyTyped(java.awt.event.KeyEvent evt) {// GEN-FIRST:event_jtf_CodigoNCMKeyTyped
		String caracteres = "0987654321";
		if (!caracteres.contains(evt.getKeyChar() + "")) {
			evt.consume();
		}
	}// GEN-LAST:event_jtf_CodigoNCMKeyTyped

	private void jtpTabsPropertyChange(java.beans.PropertyChangeEvent evt) {// GEN-FIRST:event_jtpTabsPropertyChange
	}// GEN-LAST:event_jtpTabsPropertyChange

	/**
	 * Closing hides the hints and clears their stored state, so the tour can start fresh the next
	 * time help is pressed.
	 */
	private void formInternalFrameClosed(javax.swing.event.InternalFrameEvent evt) {// GEN-FIRST:event_formInternalFrameClosed
		clearHints();
	}// GEN-LAST:event_formInternalFrameClosed

	private void jtfCodBarrasFocusLost(java.awt.event.FocusEvent evt) {
	}

	/**
	 * The open edit is committed first, so the last row's Código cell holds its final value when
	 * checked. A row is added only when the table is empty or the last code contains at least one
	 * digit: "12" passes, while "", "abc" and a null cell, which String.valueOf turns into "null",
	 * do not.
	 */
	public void addLinha() {

		if (jtProdForn.isEditing()) {

			// Stopping the editor fires the "tableCellEditor" property change, so
			// jtProdFornPropertyChange resolves a typed code before this method reads it.
			jtProdForn.getCellEditor().stopCellEditing();
		}
		int contagem = jtProdForn.getRowCount();
		int ultimaLinha = contagem - 1;
		if (contagem > 0) {
			// only add a new row once the last one has a numeric code
			String codigo = String.valueOf(jtProdForn.getValueAt(ultimaLinha, 0));
			if (StringUtils.isNotBlank(codigo) && StringUtils.isNotBlank(codigo.replaceAll("\\D", ""))) {
				DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
				// The new row holds a null in every column, including the hidden ProdutoFornecedor
				// column.
				Object[] object = new Object[jtProdForn.getColumnCount()];
				table.addRow(object);
				jtProdForn.requestFocus();
			}
		} else if (contagem == 0) {
			DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
			Object[] object = new Object[jtProdForn.getColumnCount()];
			table.addRow(object);
			jtProdForn.requestFocus();
			// Only the empty-table case moves the selection, to row 0 and column 1, the Fornecedor
			// column. jbInserirActionPerformed handles the selection for the other case.
			jtProdForn.changeSelection(0, 1, false, false);
		}
	}

    private void jtProdFornPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_jtProdFornPropertyChange

        // "tableCellEditor" changes both when editing starts and when it ends. The isEditing test
        // keeps only the end, so the cell already holds its committed value.
        if ("tableCellEditor".equals(evt.getPropertyName()) && !jtProdForn.isEditing()) {

            // The selected cell is taken as the cell that was just edited.
            int linha = jtProdForn.getSelectedRow();
            int coluna = jtProdForn.getSelectedColumn();

            if (linha != -1 && coluna != -1) {
                // Numeric text is looked up among suppliers. A hit writes the Long id and the name
                // back through setFornecedor. A miss, or text such as "12a" or "null", blanks both
                // the code and the supplier name. Either outcome marks the grid as changed.
                if (coluna == getColumn("Código")) {
                    String id = String.valueOf(jtProdForn.getValueAt(linha, coluna));
                    if (StringUtils.isNotBlank(id)) {

                        // Non-numeric Código text counts as no supplier found. Only people of type
                        // FORNECEDOR are looked up.
                        Optional<Pessoa> optFornecedor = StringUtils.isNumeric(id)
                                ? pessoaController.findById(Long.parseLong(id), Pessoa.TipoPessoa.FORNECEDOR)
                                : Optional.empty();

                        if (optFornecedor.isPresent()) {
                            setFornecedor(optFornecedor, linha);
                        } else {
                            DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
                            table.setValueAt("", linha, coluna);
                            table.setValueAt("", linha, coluna + 1);
                            jbAtualizar.setEnabled(true);
                        }

                    }
                }

                // A date typed as dd/MM/yyyy is parsed and converted back with the same pattern,
                // so the cell ends up holding DataUtil's date value instead of the typed text.
                if (coluna == getColumn("Última Compra")) {
                    LocalDate valor = DataUtil.asLocalDate(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)), "dd/MM/yyyy");
                    jtProdForn.setValueAt(DataUtil.asDate(valor, "dd/MM/yyyy"), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }

                // Valor is re-rendered as currency text, which jbAtualizarActionPerformed parses
                // back with FormatterUtil.currency.
                if (coluna == getColumn("Valor")) {
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)));
                    jtProdForn.setValueAt(FormatterUtil.currency(valor), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }
                // Fator gets the same parse-and-render treatment as Valor and is parsed back the
                // same way on save.
                if (coluna == getColumn("Fator")) {
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jtProdForn.getModel().getValueAt(linha, coluna)));
                    jtProdForn.setValueAt(FormatterUtil.currency(valor), linha, coluna);
                    jbAtualizar.setEnabled(true);
                }
                // Unit edits need no normalising, only the changed flag.
                if (coluna == getColumn("Un Final") || coluna == getColumn("Un XML")) {
                    jbAtualizar.setEnabled(true);
                }
            }
        }

    }

    /**
     * An empty Optional does nothing. The values go in through the table's setValueAt, which
     * starts no edit, so no second "tableCellEditor" change is fired.
     */
    private void setFornecedor(Optional<Pessoa> optFornecedor, int linha) {
        if (optFornecedor.isPresent()) {
            jtProdForn.setValueAt(optFornecedor.get().getId(), linha, getColumn("Código"));
            jtProdForn.setValueAt(optFornecedor.get().getNome(), linha, getColumn("Fornecedor"));
            jbAtualizar.setEnabled(true);
        }
    }

    private void jcbCSTNFCeItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jcbCSTNFCeItemStateChanged
    }//GEN-LAST:event_jcbCSTNFCeItemStateChanged

    private void jcbCSTNFCeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbCSTNFCeKeyPressed
    }//GEN-LAST:event_jcbCSTNFCeKeyPressed

    private void jcbCFOPNFCeKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbCFOPNFCeKeyPressed
    }//GEN-LAST:event_jcbCFOPNFCeKeyPressed

    private void jtfValorICMSSubstitutoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoFocusGained

        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfValorICMSSubstitutoFocusGained

    private void jtfValorICMSSubstitutoFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoFocusLost

        try {
            BigDecimal vlr = FormatterUtil.currency(jtfValorICMSSubstituto.getText());
            jtfValorICMSSubstituto.setText(FormatterUtil.currency(vlr));
        } catch (Exception ex) {
            jtfValorICMSSubstituto.setText("");
            jtfValorICMSSubstituto.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar valor de ICMS Substituto!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }

    }//GEN-LAST:event_jtfValorICMSSubstitutoFocusLost

    private void jtfValorICMSSubstitutoKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoKeyPressed
    }//GEN-LAST:event_jtfValorICMSSubstitutoKeyPressed

    private void jtfValorICMSSubstitutoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jtfValorICMSSubstitutoKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfValorICMSSubstitutoKeyTyped

    private void jcbOrigemMercadoriaKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbOrigemMercadoriaKeyPressed
    }//GEN-LAST:event_jcbOrigemMercadoriaKeyPressed

    /**
     * The open edit is committed first, so a still-active editor cannot later write its value over
     * the chosen supplier. The result, or nothing when the search returns null, is then written
     * into the selected row.
     */
    private void jMenuItem1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed

        if (jtProdForn.isEditing()) {
            jtProdForn.getCellEditor().stopCellEditing();
        }

        Pessoa cliFornSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
        setFornecedor(Optional.ofNullable(cliFornSelecionado), jtProdForn.getSelectedRow());
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jtProdFornMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jtProdFornMouseClicked
        // On a single right-click, the cell under the pointer is selected before the popup opens,
        // so the menu actions act on that row.
        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            // Outside the cells, columnAtPoint and rowAtPoint return -1. The selection is then
            // left as it was, but the popup still opens at the pointer.
            int col = jtProdForn.columnAtPoint(evt.getPoint());
            int row = jtProdForn.rowAtPoint(evt.getPoint());

            if (row != -1 && col != -1) {
                jtProdForn.setColumnSelectionInterval(col, col);
                jtProdForn.setRowSelectionInterval(row, row);
            }

            jPopupMenu1.show(jtProdForn, evt.getX(), evt.getY());
        }
    }//GEN-LAST:event_jtProdFornMouseClicked

    private void jftfAliqPISFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqPISFocusGained

    /**
     * A failed parse of the PIS rate resets it to "0,00" and sends focus back.
     */
    private void jftfAliqPISFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqPISFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqPIS.getText());
            jftfAliqPIS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqPIS.setText("0,00");
            jftfAliqPIS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq pis!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqPISFocusLost

    private void jftfAliqPISKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqPISKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqPISKeyTyped

    private void jftfAliqCOFINSFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfAliqCOFINSFocusGained

    /**
     * Same as the PIS rate: a failed parse resets to "0,00" and sends focus back.
     */
    private void jftfAliqCOFINSFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSFocusLost
        try {
            BigDecimal vlrAliq = FormatterUtil.currency(jftfAliqCOFINS.getText());
            jftfAliqCOFINS.setText(FormatterUtil.currency(vlrAliq));
        } catch (Exception ex) {
            jftfAliqCOFINS.setText("0,00");
            jftfAliqCOFINS.requestFocus();
            JOptionPane.showMessageDialog(this, "Erro ao formatar aliq cofins!\nErro:" + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }//GEN-LAST:event_jftfAliqCOFINSFocusLost

    private void jftfAliqCOFINSKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jftfAliqCOFINSKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfAliqCOFINSKeyTyped

    /**
     * The trimmed reference is checked against other products, excluding the one whose code is in
     * jtfCodigo, which is empty for a new product. When a duplicate exists, the user is asked
     * whether to continue.
     */
    private void jtfReferenciaFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_jtfReferenciaFocusLost

        String referencia = StringUtils.trim(((JTextField) evt.getSource()).getText());

        if (StringUtils.isNotBlank(referencia)) {

            boolean validar = produtoController.isExisteReferencia(referencia, jtfCodigo.getText());
            if (validar) {
                int resp = Notificacao.monta()
                        .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                        .setIcon("icons8_ask_question_110px.png")
                        .setMensagem("Já existe um produto com esta referência, deseja continuar?")
                        .get();

                // A reply of 2 returns focus to the field with its text selected. This is deferred
                // so it runs after focus has finished moving on. Any other reply keeps the
                // duplicate, and saving is not blocked either way.
                if (resp == 2) {
                    SwingUtilities.invokeLater(() -> {
                        jtfReferencia.requestFocus();
                        jtfReferencia.selectAll();
                    });
                }
            }
        }

    }//GEN-LAST:event_jtfReferenciaFocusLost

    /**
     * Closes without a prompt, so unsaved product fields and pending supplier rows are lost.
     */
    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jbSalvarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    /**
     * clearHints first removes any visible hint and the stored state under the same keys given to
     * the hints below, so the whole chain can be shown again.
     */
    private void buttonAjuda1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonAjuda1ActionPerformed
        SwingUtilities.invokeLater(() -> {
            clearHints();

            // Each hint points to the next one; the chain is shown starting from the product name
            HintManager.Hint classfiscalHint = new HintManager.Hint("Deve ser informado um NCM (Código para descrever o tipo de produto) para venda de seu produto em documentos fiscais.",
                    jbBuscaNCM, 2, "hint.produto.classfiscal", null);
            // The chain is built backwards because each Hint takes its successor in the
            // constructor. Shown order: description, unit label, barcode button, current stock
            // label, sale price, CFOP label, CST label and the NCM search button, which ends the
            // chain with null.
            HintManager.Hint sitTribHint = new HintManager.Hint("Deve ser informado uma situação tributária para venda de seu produto em documentos fiscais.",
                    jlSitTrib, 1, "hint.produto.sitTrib", classfiscalHint);
            HintManager.Hint natOperHint = new HintManager.Hint("Deve ser informado uma natureza de operação para venda de seu produto em documentos fiscais.",
                    jlNatOper, 1, "hint.produto.natOper", sitTribHint);
            HintManager.Hint vlrVendaHint = new HintManager.Hint("Informe tambem um valor de venda para seu produto, caso não informe nenhum valor você pode editar no momento da venda.",
                    jftfVlrVenda, 2, "hint.produto.valorVenda", natOperHint);
            HintManager.Hint estoqueAtualHint = new HintManager.Hint("Se este produto a ser cadastrado já tem um estoque você pode informar ele diretamente aqui.",
                    jlEstoqueAtual, 1, "hint.produto.estoqueAtual", vlrVendaHint);
            HintManager.Hint barrasHint = new HintManager.Hint("Se precisar de um código de barras fixo para seu produto pode gerar por aqui.",
                    jbGerarBarcode, 3, "hint.produto.barras", estoqueAtualHint);
            HintManager.Hint unHint = new HintManager.Hint("Lembre sempre de informar a unidade de medida correspondente com o que está vendendo.",
                    jlUnMed, 2, "hint.produto.un", barrasHint);
            HintManager.Hint descricaoHint = new HintManager.Hint("A primeira coisa que devemos fazer ao iniciar o cadastro é informar um nome ao seu produto.",
                    jtfNome, 3, "hint.produto.nome", unHint);

            HintManager.showHint(descricaoHint);
        });
    }//GEN-LAST:event_buttonAjuda1ActionPerformed

    private void jbGerarBarcodeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbGerarBarcodeActionPerformed
        try {
            // Uses the code text or, when it is blank for a new product, the next-id placeholder.
            String codigo = StringUtils.defaultIfBlank(jtfCodigo.getText(), jtfCodigo.getPlaceholder());
            // Any exception is only printed, leaving the barcode field unchanged.
            jtfCodBarras.setText(Ean.getEAN12(codigo));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jbGerarBarcodeActionPerformed

    private void jlImgProdutoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlImgProdutoMouseClicked
        // Only acts when an image is loaded. The dialog shows the picture at its own size, with
        // the size reported by ImageUtil and the product description in the title.
        if (produtoImagem.getImageUtil().getImageIcon() != null) {
            ImageIcon img = produtoImagem.getImageUtil().getImageIcon();
            JOptionPane.showMessageDialog(this, "",
                    "(" + produtoImagem.getImageUtil().getTamanho() + ") " + jtfNome.getText(), JOptionPane.INFORMATION_MESSAGE, img);
        }
    }//GEN-LAST:event_jlImgProdutoMouseClicked

    private void jbRemoverImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbRemoverImgActionPerformed
        // Restores the placeholder icon through ResourceUtil, the same icon initComponents loads.
        jlImgProduto.setIcon(ResourceUtil.getIcons("icons8_image_100px_1.png"));

        // The holder is replaced by a blank one rather than cleared, so salvar sends an image with
        // no picture. The description is "" here, while the constructor uses null.
        produtoImagem = new ProdutoImagem();
        produtoImagem.setTitulo("");
        produtoImagem.setDescricao("");
        produtoImagem.setImageUtil(new ImageUtil());
        produtoImagem.setPrincipal(true);
    }//GEN-LAST:event_jbRemoverImgActionPerformed

    private void jbEditarImgActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbEditarImgActionPerformed
        // Only jpg, jpeg and png files are offered, starting from the desktop folder. Closing the
        // chooser without a file does nothing.
        JnaFileChooser fileChooser = new JnaFileChooser(ErpUtil.getDesktop());
        fileChooser.addFilter("Arquivo de imagem", "jpg", "jpeg", "png");

        if (fileChooser.showOpenDialog(this)) {
            try {
                File selectedFile = fileChooser.getSelectedFile();
                // Compression, when needed, happens before the gZip step, and the size check is
                // repeated after both.
                ImageUtil iu = ImageUtil.init(selectedFile);

                // Too large: try to shrink dimensions and quality before checking again
                if (iu.validarTamanho()) {
                    iu.comprimirTamanho();
                    iu.comprimirQualidade();
                }
                // gZip runs whether or not compression was needed.
                iu.gZip();

                // An accepted image updates the existing produtoImagem in place, keeping any other
                // fields it carried, and is shown scaled through setImagem.
                if (!iu.validarTamanho()) {
                    produtoImagem.setTitulo(selectedFile.getName());
                    produtoImagem.setPrincipal(true);
                    produtoImagem.setImageUtil(iu);
                    setImagem(iu.getImageIcon());
                    return;
                }

                // A rejected image leaves produtoImagem and the shown picture as they were. The
                // message reports the final size from getTamanho.
                JOptionPane.showMessageDialog(this,
                        "Imagem muito pesada para ser inserida no produto!\nDeve conter no máximo 64KB, seu arquivo ficou com ( "
                        + iu.getTamanho()
                        + ")\n\nObs.: O sistema já comprimi imagens informadas para conseguir\nutilizar arquivos maiores");
                return;
            } catch (Exception ex) {
                DialogException.open("Problemas ao obter imagem", ex).get();
                return;
            }
        }
    }//GEN-LAST:event_jbEditarImgActionPerformed

    /**
     * Adds a supplier row in only two cases: the table is empty, or the selected row is the last
     * one and its code has a digit. After that, if the selection was not on the last row, rows
     * with a blank code are removed. Example: with three rows and none selected (-1), nothing is
     * added and the blank-code rows go. With an empty table, -1 equals 0 - 1, so the clean-up is
     * skipped.
     */
    private void jbInserirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbInserirActionPerformed

        if (jtProdForn.isEditing()) {
            jtProdForn.getCellEditor().stopCellEditing();
        }

        int contagem = jtProdForn.getRowCount();
        int linha = jtProdForn.getSelectedRow();
        int ultimaLinha = contagem - 1;

        if (contagem > 0) {
            // A new row is only added when the last row already has a supplier code
            if (linha == ultimaLinha) {
                String codigo = String.valueOf(jtProdForn.getValueAt(linha, 0));
                if (StringUtils.isNotBlank(codigo) && StringUtils.isNotBlank(codigo.replaceAll("\\D", ""))) {
                    addLinha();
                    jtProdForn.requestFocus();
                    // addLinha appends after the last row, so the new row is linha + 1. Column 1
                    // is Fornecedor.
                    jtProdForn.changeSelection(linha + 1, 1, false, false);
                }
            }
        } else if (contagem == 0) {
            addLinha();
            jtProdForn.requestFocus();
            jtProdForn.changeSelection(0, 1, false, false);
        }

        // Row counts were taken before any row was added, so this compares against the old last
        // row.
        if (linha != contagem - 1) {
            DefaultTableModel tableModel = (DefaultTableModel) jtProdForn.getModel();
            for (int i = jtProdForn.getRowCount() - 1; i >= 0; i--) {
                String codigo = Objects.toString(jtProdForn.getValueAt(i, 0), "");
                // A blank code always has blank digits, so this removes exactly the rows whose
                // code is null or blank. A code such as "abc" survives here, unlike in
                // removerLinhasEmBranco.
                if (StringUtils.isBlank(codigo) && StringUtils.isBlank(codigo.replaceAll("\\D", ""))) {
                    tableModel.removeRow(i);
                }
            }
        }
    }//GEN-LAST:event_jbInserirActionPerformed

    private void jbPesquisarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPesquisarActionPerformed
        // Needs a selected row, and a null search result changes nothing. Column indexes come from
        // the header identifiers, the same lookup getColumn uses.
        int linha = jtProdForn.getSelectedRow();
        if (linha != -1) {
            Pessoa fornecedor = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FORNECEDOR);
            if (fornecedor != null) {
                jtProdForn.setValueAt(fornecedor.getId(), linha, jtProdForn.getColumnModel().getColumnIndex("Código"));
                jtProdForn.setValueAt(fornecedor.getNome(), linha, jtProdForn.getColumnModel().getColumnIndex("Fornecedor"));
                jtProdForn.requestFocus();
                jbAtualizar.setEnabled(true);
            }
        }
    }//GEN-LAST:event_jbPesquisarActionPerformed

    private void jbExcluirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        try {
            // Example: with five rows and row 3 selected, row 3 is removed and row 2 selected.
            // With row 0 selected, the new row 0 is selected. With one row, every cell is set to
            // "", including the hidden ProdutoFornecedor one.
            int count = jtProdForn.getRowCount();
            int linha = jtProdForn.getSelectedRow();

            if (jtProdForn.getRowCount() == 1) {
                // The only row is cleared instead of removed
                IntStream.range(0, jtProdForn.getColumnCount()).forEach(index -> jtProdForn.setValueAt("", 0, index));
                jtProdForn.setRowSelectionInterval(0, 0);
                jbAtualizar.setEnabled(true);
            } else if (linha == -1) {
                JOptionPane.showMessageDialog(rootPane, "Selecione o item que deseja Excluir!");
            } else {
                ((DefaultTableModel) jtProdForn.getModel()).removeRow(linha);
                // count is the size before removal, so "count > 1" means at least one row remains.
                if (count > 1 && linha != 0) {
                    jtProdForn.setRowSelectionInterval(linha - 1, linha - 1);
                } else {
                    jtProdForn.setRowSelectionInterval(0, 0);
                }
                jbAtualizar.setEnabled(true);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao remover registro", ex).get();
        }
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbAtualizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbAtualizarActionPerformed

        // Blank rows are dropped and references checked first. For a saved product, every row with
        // a reference becomes a ProdutoFornecedor, and the full list goes to the controller with
        // the product id. For a product not yet saved, the grid is emptied, because there is no id
        // to attach rows to.
        removerLinhasEmBranco();

        boolean atualizacaoValida = validaAtualizar();
        if (atualizacaoValida && StringUtils.isNotBlank(jtfCodigo.getText())) {

            Long idProduto = Long.parseLong(jtfCodigo.getText());
            List<ProdutoFornecedor> fornecedores = new ArrayList<>();

            for (int linha = 0; linha < jtProdForn.getRowCount(); linha++) {

                // trimToNull turns a blank reference into null, so such rows are left out of the
                // list.
                String referencia = StringUtils.trimToNull(jtProdForn.getValueAt(linha, getColumn("Referência")).toString());

                if (StringUtils.isNotBlank(referencia)) {

                    // The cast needs a Long in Código, which setFornecedor,
                    // jbPesquisarActionPerformed and carregaProdutoFornecedor put there.
                    Long codigoFornecedor = Long.class.cast(jtProdForn.getValueAt(linha, getColumn("Código")));
                    String nomeFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Fornecedor")));
                    // A null Valor or Fator cell becomes "" before parsing.
                    BigDecimal valor = FormatterUtil.currency(Objects.toString(jtProdForn.getValueAt(linha, getColumn("Valor")), ""));
                    // Dates are read back with the dd/MM/yyyy pattern used when the cell is
                    // edited.
                    LocalDate dhUltCompra = DataUtil.asLocalDate(String.valueOf(jtProdForn.getValueAt(linha, getColumn("Última Compra"))), "dd/MM/yyyy");
                    // The unit and operation cells hold plain strings from the default editor or
                    // the Operação combo. Blank units are stored as null.
                    String unXML = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Un XML")));
                    String unFinal = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Un Final")));
                    String operacao = String.class.cast(jtProdForn.getValueAt(linha, getColumn("Operação")));
                    BigDecimal fator = FormatterUtil.currency(Objects.toString(jtProdForn.getValueAt(linha, getColumn("Fator")), ""));

                    // Operations not contained in "/X" are discarded
                    String permite = "/X";
                    // Example: "X" and "/" are kept, "*" becomes null, and "" is kept as ""
                    // because every string contains the empty string.
                    if (operacao != null && !permite.contains(operacao)) {
                        operacao = null;
                    }
                    if (StringUtils.isBlank(unXML)) {
                        unXML = null;
                    }
                    if (StringUtils.isBlank(unFinal)) {
                        unFinal = null;
                    }

                    ProdutoFornecedor prodForn = new ProdutoFornecedor();
                    prodForn.setIdProduto(idProduto);
                    prodForn.setNomeProduto(jtfNome.getText());
                    prodForn.setIdFornecedor(codigoFornecedor);
                    prodForn.setNomeFornecedor(nomeFornecedor);
                    prodForn.setReferencia(referencia);
                    prodForn.setValor(valor);
                    prodForn.setDataUltCompra(dhUltCompra);
                    prodForn.setUnXML(unXML);
                    prodForn.setUnFinal(unFinal);
                    prodForn.setOperacao(operacao);
                    prodForn.setFator(fator);

                    fornecedores.add(prodForn);
                }
            }

            // save returns true on error. Only a clean save turns the button off, so after a
            // failed save the grid still counts as changed.
            boolean isErro = produtoController.save(idProduto, fornecedores);
            if (!isErro) {
                jbAtualizar.setEnabled(false);
            }

            jtProdForn.requestFocus();

        } else if (atualizacaoValida && StringUtils.isBlank(jtfCodigo.getText())) {
            DefaultTableModel table = (DefaultTableModel) jtProdForn.getModel();
            table.setRowCount(0);
            jbAtualizar.setEnabled(false);
        }

    }//GEN-LAST:event_jbAtualizarActionPerformed

    private void jbBuscaNCMActionPerformed(ActionEvent evt) {
        pesquisarClassfiscal();
    }

    /**
     * Clears both the record and its display, so salvar stores no NCM.
     */
    private void jbRemoverNCMActionPerformed(ActionEvent evt) {
        classfiscal = null;
        jtf_CodigoNCM.setText("");
    }

    private void jbBuscaCESTActionPerformed(ActionEvent evt) {
        // A blank result keeps the current CEST.
        final var cest = FrmPesquisaCEST.getCodigo();
        if (StringUtils.isNotBlank(cest))
            jtf_CodigoCEST.setText(cest);
    }

    private void jbBuscaCBENEFActionPerformed(ActionEvent evt) {
        // Same rule as CEST: a blank result keeps the current benefit code.
        final var cBenef = FrmPesquisaCBenef.open().get();
        if (StringUtils.isNotBlank(cBenef))
            jtf_CodigoCBenef.setText(cBenef);
    }

    private void jbBuscaClasseTribActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            // A class not flagged for NF-e is still filled in after the alert, so the warning does
            // not block the choice.
            if (!classeTributaria.isIndNFe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NF-e").get();

            jtf_CodigoClasseTrib.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTrib.setText("");
    }

    private void jbBuscaClasseTribNFCeActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            // The NFC-e variant checks the NFC-e flag and fills the NFC-e field, and likewise
            // warns without blocking.
            if (!classeTributaria.isIndNFCe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NFC-e").get();

            jtf_CodigoClasseTribNFCe.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribNFCeActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribNFCe.setText("");
    }

    private void jbBuscaClasseTribRegularActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            // The regular NF-e class uses the same search and the same NF-e flag check as the main
            // NF-e class.
            if (!classeTributaria.isIndNFe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NF-e").get();

            jtf_CodigoClasseTribRegular.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribRegularActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribRegular.setText("");
    }

    private void jbBuscaClasseTribRegularNFCeActionPerformed(ActionEvent evt) {
        ClasseTributaria classeTributaria = FrmPesquisaClasseTributaria.get();
        if (classeTributaria != null) {
            // The regular NFC-e class uses the same search and the NFC-e flag check.
            if (!classeTributaria.isIndNFCe())
                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "Inválida para NFC-e").get();

            jtf_CodigoClasseTribRegularNFCe.setText(classeTributaria.getCodigoClassTrib());
        }
    }

    private void jbRemoverClasseTribRegularNFCeActionPerformed(ActionEvent evt) {
        jtf_CodigoClasseTribRegularNFCe.setText("");
    }


    private void clearHints() {
        // These eight keys must match those given to the Hint objects in
        // buttonAjuda1ActionPerformed, so a new hint needs its key added here too.
        HintManager.hideAllHints();
        final var state = EPrefs.getState();
        state.remove("hint.produto.classfiscal");
        state.remove("hint.produto.sitTrib");
        state.remove("hint.produto.natOper");
        state.remove("hint.produto.valorVenda");
        state.remove("hint.produto.estoqueAtual");
        state.remove("hint.produto.barras");
        state.remove("hint.produto.un");
        state.remove("hint.produto.nome");
    }

    public boolean validaAtualizar() {
        // Rows whose code or name is exactly "" are skipped, which is what Excluir leaves in a
        // cleared last row. A null cell becomes "null", not "", so a row fresh from addLinha is
        // still checked and fails for lacking a reference. The first failing row shows the message
        // and ends the check.
        for (int linha = 0; linha < jtProdForn.getRowCount(); linha++) {
            String codigoFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Código")));
            String nomeFornecedor = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Fornecedor")));

            if (("".equals(codigoFornecedor) || "".equals(nomeFornecedor))) continue;

            String referencia = String.valueOf(jtProdForn.getValueAt(linha, getColumn("Referência")));
            // "null" is tested because String.valueOf on a null cell yields that text.
            if ("".equals(referencia) || "null".equals(referencia) || StringUtils.isBlank(referencia)) {
                JOptionPane.showMessageDialog(this, "Obrigatório informar código de referência do fornecedor");
                return false;
            }
        }
        return true;
    }

    public void removerLinhasEmBranco() {
        // Commits any open edit first. Only when there are at least two rows does it remove every
        // row whose code has no digit, walking from the bottom up so a removal does not shift rows
        // still to be visited. Finally the last row's Fornecedor cell is selected.
        if (jtProdForn.isEditing()) {
            jtProdForn.getCellEditor().stopCellEditing();
        }

        final var count = jtProdForn.getRowCount();
        jtProdForn.getSelectedRow();
        if (count > 1) {
            final var tableModel = (DefaultTableModel) jtProdForn.getModel();
            for (int i = jtProdForn.getRowCount() - 1; i >= 0; i--) {
                final var codigo = String.valueOf(jtProdForn.getValueAt(i, 0));
                if (StringUtils.isBlank(codigo) || StringUtils.isBlank(codigo.replaceAll("\\D", ""))) {
                    tableModel.removeRow(i);
                }
            }
        }
        jtProdForn.requestFocus();
        jtProdForn.changeSelection(jtProdForn.getRowCount() - 1, 1, false, false);
    }

    public int getColumn(final String nome) {
        // The header text is the column identifier, and getColumnIndex throws
        // IllegalArgumentException when no column matches, so renaming a header breaks every
        // lookup. The result is a view index, equal to the model index only while the columns keep
        // their original order.
        return jtProdForn.getColumnModel().getColumnIndex(nome);
    }


    private void salvar() {
        // Nothing is built unless validarCampos passes, and a failed check leaves the form open
        // with its data.
        if (validarCampos()) {

            // doClick runs the supplier save synchronously before the product is saved, so pending
            // grid edits are stored first. For a new product it empties the grid instead.
            if (jbAtualizar.isEnabled()) {
                jbAtualizar.doClick();
            }

            final var produto = new Produto();

            // A null or blank barcode text becomes "", since trimToEmpty never returns null.
            final var codBarras = StringUtils.trimToEmpty(jtfCodBarras.getText());

            // Values are read from the text fields, not the formatter values, so the last text
            // shown is what gets saved. Current stock is included even when it is read-only.
            final var estoque = FormatterUtil.currency(jftfEstoqueAtual.getText());
            final var estoqueMin = FormatterUtil.currency(jftfEstoqueMinimo.getText());
            final var vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            final var vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
            final var vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());
            final var vlrVenda = FormatterUtil.currency(jftfVlrVenda.getText());

            Categoria categoria = null;
            // Index 0 is the placeholder. A typed category that matches no item is a String and
            // also gives no category.
            if (jcbCategoria.getSelectedIndex() != 0 && jcbCategoria.getSelectedItem() instanceof CategoriaListagemDTO) {
                final var categoriaSelecionada = (CategoriaListagemDTO) jcbCategoria.getSelectedItem();
                categoria = categoriaSelecionada.toCategoria();
            }
            // Index 0 of each combo means none, saved below as an empty Optional.
            NatOper natOper = null;
            if (jcbCFOP.getSelectedIndex() != 0)
                natOper = (NatOper) jcbCFOP.getSelectedItem();

            NatOper natOperNFCe = null;
            if (jcbCFOPNFCe.getSelectedIndex() != 0)
                natOperNFCe = (NatOper) jcbCFOPNFCe.getSelectedItem();

            SitTrib sitTrib = null;
            if (jcbCST.getSelectedIndex() != 0)
                sitTrib = (SitTrib) jcbCST.getSelectedItem();

            SitTrib sitTribNFCe = null;
            if (jcbCSTNFCe.getSelectedIndex() != 0)
                sitTribNFCe = (SitTrib) jcbCSTNFCe.getSelectedItem();

            UnidadeMedida unidadeMedida = null;
            if (jcbUnidadeMedida.getSelectedIndex() != 0)
                unidadeMedida = (UnidadeMedida) jcbUnidadeMedida.getSelectedItem();

            final var promocaoVlr = FormatterUtil.currency(jtfVlrPromo.getText());

            // An empty field saves 0 days; any other text must be digits, as the key filter
            // enforces.
            var diasValidade = 0;
            if (!jtfDiasValidade.getText().equals("")) {
                diasValidade = Integer.parseInt(jtfDiasValidade.getText());
            }

            final var vBCICMSSTRet = FormatterUtil.currency(jtfBaseICMSRetido.getText());
            final var pSTRet = FormatterUtil.currency(jtfAliquotaICMSRetido.getText());
            final var vICMSSTRet = FormatterUtil.currency(jtfValorICMSRetido.getText());
            final var vICMSSubstituto = FormatterUtil.currency(jtfValorICMSSubstituto.getText());

            produto.setImagem(produtoImagem);

            log.info("Salvando informações do produto, aguarde...");
            produto.setCodBarras(codBarras);
            produto.setNome(jtfNome.getText().trim());
            produto.setReferencia(jtfReferencia.getText().trim());
            produto.setMarca(jtfMarca.getText().trim());
            produto.setCategoria(Optional.ofNullable(categoria));
            produto.setEstoqueAtual(estoque);
            produto.setEstoqueMin(estoqueMin);
            produto.setVlrCusto(vlrCusto);
            produto.setVlrCustoAdc(vlrCustoAdc);
            produto.setVlrMargem(vlrMargem);
            produto.setVlrVenda(vlrVenda);
            produto.setUn(Optional.ofNullable(unidadeMedida));
            produto.setLocal(jtfLocal.getText().trim());
            produto.setNatOper(Optional.ofNullable(natOper));
            produto.setNatOperNFCe(Optional.ofNullable(natOperNFCe));
            produto.setSitTrib(Optional.ofNullable(sitTrib));
            produto.setSitTribNFCe(Optional.ofNullable(sitTribNFCe));
            produto.setClassfiscal(Optional.ofNullable(classfiscal));
            produto.setCest(jtf_CodigoCEST.getText());
            produto.setBeneficioFiscal(jtf_CodigoCBenef.getText());
            produto.setClasseTributaria(jtf_CodigoClasseTrib.getText());
            produto.setClasseTributariaNFCe(jtf_CodigoClasseTribNFCe.getText());
            produto.setClasseTributariaRegular(jtf_CodigoClasseTribRegular.getText());
            produto.setClasseTributariaRegularNFCe(jtf_CodigoClasseTribRegularNFCe.getText());
            produto.setInativo(jcbInativo.isSelected());
            produto.setServico(jcbServico.isSelected());
            produto.setEncomenda(jcbEncomenda.isSelected());
            produto.setNaoInformarObservacaoEmNfe(jcbNaoInformarObsEmNfe.isSelected());
            produto.setObservacao(jtaObservacao.getText());
            produto.setPromocaoValor(promocaoVlr);
            produto.setPromocaoInicio(jdcPromoIni.getDate());
            produto.setPromocaoFim(jdcPromoFim.getDate());
            produto.setDiasValidade(diasValidade);
            produto.setvBCICMSSTRet(vBCICMSSTRet);
            produto.setpSTRet(pSTRet);
            produto.setvICMSSTRet(vICMSSTRet);
            produto.setvICMSSubstituto(vICMSSubstituto);
            produto.setAnpCodigo(jtfCodigoANP.getText());
            produto.setAnpDescricao(jtfDescricaoANP.getText());
            produto.setOrig(getOrig(jcbOrigemMercadoria));
            // Stores the first letter of "P - Peso" or "U - Unidade".
            produto.setTipoProduto(jcbTipoProdBalanca.getSelectedItem().toString().substring(0, 1));
            produto.setHabilitaExportacao(jcbHabilitarExportacao.isSelected());
            produto.setPesagemCheckout(jcbPesagemCheckout.isSelected());
            produto.setNaturezaReceita(jtfNaturezaReceita.getText());

            boolean isErro = false;
            // A blank code means a product never saved, so save is used. Otherwise the code is the
            // id and update is used. Both return true on error.
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                isErro = produtoController.save(produto);
            } else {
                produto.setId(Long.parseLong(jtfCodigo.getText()));
                isErro = produtoController.update(produto);
            }

            // Only after a clean save is the product list refreshed through
            // ProdutoConsulta.getInstancia() and this form closed. On error the form stays open
            // with the data.
            if (!isErro) {
                ProdutoConsulta.getInstancia().initPagination();
                dispose();
            }
        }
    }

    /**
     * Recalculates the sale price only when the margin is above zero; with 0 the sale price keeps
     * its text. A parameter value of 0 takes plain cost as the base, and any other value takes
     * cost plus additional. CalcUtil applies the formula. Parse and calculation errors show a
     * dialog.
     */
    public void calculoVenda() {
        try {
            final var vlrCusto = FormatterUtil.currency(jftfVlrCusto.getText());
            final var vlrCustoAdc = FormatterUtil.currency(jftfVlrCustoAdc.getText());
            final var vlrMargem = FormatterUtil.currency(jftfVlrMargem.getText());

            if (ErpUtil.isMaiorQueZero(vlrMargem)) {
                if (params.getProdutosCampoCustoMargemLucro() == 0)
                    jftfVlrVenda.setText(FormatterUtil.currency(
                            CalcUtil.getValorVenda(vlrCusto, vlrMargem)));
                else
                    jftfVlrVenda.setText(FormatterUtil.currency(
                            CalcUtil.getValorVenda(vlrCustoAdc, vlrMargem)));
            }
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao calcular margem de lucro!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Rebuilds the unit list from the controller on each call, placeholder first. The map step
     * adds every unit as a side effect while the stream passes it on, so all units are added and
     * each whose code equals unMed is selected. With duplicates the last one wins; with none the
     * placeholder stays.
     */
    public void comboboxUN(String unMed) {
        jcbUnidadeMedida.removeAllItems();
        jcbUnidadeMedida.addItem(UnidadeMedida.empty());
        List<UnidadeMedida> unidades = unidadeMedidaController.getAll();

        unidades.stream().map(u -> {
                    jcbUnidadeMedida.addItem(u);
                    return u;
                })
                .filter(u -> u.getUnMed().equals(unMed))
                .forEach(u -> jcbUnidadeMedida.setSelectedItem(u));
    }

    /**
     * Lists only categories of the currently selected company, placeholder first, then selects the
     * one with the given id. 0L selects nothing unless a category has id 0, so the placeholder
     * stays.
     */
    private void comboboxCategorias(final Long id) {
        jcbCategoria.removeAllItems();

        final var filtro = new CategoriaQueryDTO();
        filtro.setIdEmpresa(ErpUtil.getEmpresaSelecionada().getId());

        final var categorias = categoriaService.findAll(filtro);

        jcbCategoria.addItem(CategoriaListagemDTO.empty());

        for (CategoriaListagemDTO categoria : categorias) {
            jcbCategoria.addItem(categoria);
        }

        categorias.stream()
                .filter(c -> c.getId().longValue() == id.longValue())
                .findFirst()
                .ifPresent(c -> jcbCategoria.setSelectedItem(c));
    }

    /**
     * Only natures whose internal CFOP starts with "5" are listed: "5102" appears, "6102" does
     * not. A stored nature outside that filter cannot be selected, so the placeholder shows and a
     * later save stores no NF-e nature.
     */
    public void comboboxNatOper(final Long id) {
        jcbCFOP.removeAllItems();
        jcbCFOP.addItem(NatOper.empty());

        natOpers.stream().filter(n -> n.getCfopDentro().startsWith("5"))
                .map(n -> {
                    jcbCFOP.addItem(n);
                    return n;
                })
                .filter(n -> n.getId().longValue() == id.longValue())
                .forEach(n -> jcbCFOP.setSelectedItem(n));
    }

    /**
     * Same filter and selection rule for the NFC-e combo, so both combos always offer the same
     * natures.
     */
    public void comboboxNatOperNFCe(final Long id) {
        jcbCFOPNFCe.removeAllItems();
        jcbCFOPNFCe.addItem(NatOper.empty());

        natOpers.stream().filter(n -> n.getCfopDentro().startsWith("5"))
                .map(n -> {
                    jcbCFOPNFCe.addItem(n);
                    return n;
                })
                .filter(n -> n.getId().longValue() == id.longValue())
                .forEach(n -> jcbCFOPNFCe.setSelectedItem(n));
    }

    /**
     * All tax situations are listed. A failure shows a dialog and keeps whatever was added before
     * it.
     */
    public void comboboxSitTrib(final Long id) {
        try {
            jcbCST.removeAllItems();
            jcbCST.addItem(SitTrib.empty());

            sittribs.stream().map(s -> {
                        jcbCST.addItem(s);
                        return s;
                    })
                    .filter(s -> s.getId().longValue() == id.longValue())
                    .forEach(s -> jcbCST.setSelectedItem(s));
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao carregar comboBox SitTrib!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The NFC-e list is built from the same sittribs as the NF-e list.
     */
    public void comboboxSitTribNFCe(final Long id) {
        try {
            jcbCSTNFCe.removeAllItems();
            jcbCSTNFCe.addItem(SitTrib.empty());

            sittribs.stream().map(s -> {
                        jcbCSTNFCe.addItem(s);
                        return s;
                    })
                    .filter(s -> s.getId().longValue() == id.longValue())
                    .forEach(s -> jcbCSTNFCe.setSelectedItem(s));
        } catch (final Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Erro ao carregar comboBox SitTrib!\nErro:" + ex.getMessage(),
                    "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shows the loading card, then runs the query on a worker thread so the form stays responsive.
     * done() runs on the event thread, fills the grid and switches to the table card.
     */
    public void carregaMovimentacao() {

        CardLayout cl = (CardLayout) this.jpMovimentacao.getLayout();

        SwingWorker worker = new SwingWorker<List<MovDoc>, Void>() {
            @Override
            protected List<MovDoc> doInBackground() throws Exception {
                // Uses the product code shown in the form, and also stores the result in the
                // static list.
                movimentacao = docController.getAllMovDocs(Long.parseLong(jtfCodigo.getText()));
                return movimentacao;
            }

            @Override
            protected void done() {
                try {
                    // get() returns the background result, or throws ExecutionException when the
                    // query failed, which reaches the generic dialog branch.
                    movimentacao = get();
                    DefaultTableModel tabela = (DefaultTableModel) jtMov.getModel();
                    tabela.setRowCount(0); // LIMPA TABELA
                    // Newest first: date descending, and within one date, hour descending.
                    // Example: 10/03 14:00, then 10/03 09:00, then 09/03 18:00.
                    Comparator<MovDoc> sorted = Comparator.comparing(MovDoc::getDataMov)
                            .thenComparing(MovDoc::getHoraMov)
                            .reversed();
                    // Stock levels and quantities are shown with DF3, unit and total values as
                    // currency, and number and series are joined with " / ".
                    movimentacao.stream().sorted(sorted).forEach(mov -> {
                        tabela.addRow(new Object[]{
                                mov.getDataMov(),
                                mov.getHoraMov(),
                                mov.getNumero() + " / " + mov.getSerie(),
                                mov.getTipoDoc().name(),
                                mov.getNomeCliForn(),
                                mov.getTipo().name(),
                                FormatterUtil
                                        .build(mov.getEstAnterior())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil
                                        .build(mov.getQuantidade())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil.build(mov.getEstAtual())
                                        .setDecimalFormat(FormatterUtil.DF3).get(),
                                FormatterUtil.currency(mov.getVlrUnitario()),
                                FormatterUtil.currency(mov.getVlrTotal()),
                                mov});
                    });
                    // The table card is shown only after a successful fill.
                    cl.show(jpMovimentacao, "tabela");
                } catch (InterruptedException ex) {
                    // An interrupted wait is only logged.
                    log.error("Busca da movimentação do produto interrompida!");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao obter a movimentação", ex).get();
                }
            }
        };

        cl.show(jpMovimentacao, "carregando");
        worker.execute();
    }

    /**
     * Installs the Operação editor, then reloads the rows. The editor offers "X", "/" or "", the
     * values jbAtualizarActionPerformed keeps, and choosing one enables the grid's Salvar button.
     */
    public void carregaProdutoFornecedor() {
        DefaultTableModel tabela = (DefaultTableModel) jtProdForn.getModel();

        JComboBox<String> operacoes = new JComboBox<>();
        operacoes.addItem("X");
        operacoes.addItem("/");
        operacoes.addItem("");

        operacoes.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                jbAtualizar.setEnabled(true);
            }
        });

        jtProdForn.getColumnModel()
                .getColumn(getColumn("Operação"))
                .setCellEditor(new DefaultCellEditor(operacoes));

        // Rows are replaced, not appended. Código receives the Long id that the save path casts,
        // and the hidden last column keeps the loaded entity.
        tabela.setRowCount(0);
        List<ProdutoFornecedor> fornecedores = produtoController
                .getAllProdutoFornecedor(Long.parseLong(jtfCodigo.getText()));
        fornecedores.forEach(forn -> tabela.addRow(new Object[]{
                forn.getIdFornecedor(),
                forn.getNomeFornecedor(),
                forn.getReferencia(),
                FormatterUtil.currency(forn.getValor()),
                DataUtil.asLocalDate(forn.getDataUltCompra()),
                forn.getUnXML(),
                forn.getUnFinal(),
                forn.getOperacao(),
                FormatterUtil.currency(forn.getFator()),
                forn
        }));
    }

    public void setProduto(Produto produto) {
        try {
            // Fetches the product again by id and copies each field into its control. Any
            // exception stops filling at that point and shows a dialog, leaving the controls after
            // it at their previous values.
            produto = produtoController.findById(produto.getId());

            this.jtfCodigo.setText(produto.getId().toString());
            this.jtfNome.setText(produto.getNome());
            this.jtfCodBarras.setText(produto.getCodBarras());
            this.jtfReferencia.setText(produto.getReferencia());
            this.jtfMarca.setText(produto.getMarca());
            this.jftfEstoqueAtual.setText(FormatterUtil.currency(produto.getEstoqueAtual(), "#,##0.000"));
            this.jftfEstoqueMinimo.setText(FormatterUtil.currency(produto.getEstoqueMin(), "#,##0.000"));
            this.jftfVlrCusto.setText(FormatterUtil.currency(produto.getVlrCusto()));
            this.jftfVlrCustoAdc.setText(FormatterUtil.currency(produto.getVlrCustoAdc()));
            this.jftfVlrMargem.setText(FormatterUtil.currency(produto.getVlrMargem()));
            this.jftfVlrVenda.setText(FormatterUtil.currency(produto.getVlrVenda()));

            // The combo builders receive the stored ids, or 0L when a value is absent so the
            // placeholder stays. A missing unit falls back to "UN".
            comboboxCategorias(produto.getCategoria().isPresent() ?
                    produto.getCategoria().get().getId() : 0L);

            comboboxNatOper(produto.getNatOper().isPresent() ?
                    produto.getNatOper().get().getId() : 0L);

            comboboxNatOperNFCe(produto.getNatOperNFCe(false).isPresent() ?
                    produto.getNatOperNFCe(false).get().getId() : 0L);

            comboboxSitTrib(produto.getSitTrib().isPresent() ?
                    produto.getSitTrib().get().getId() : 0L);

            comboboxSitTribNFCe(produto.getSitTribNFCe(false).isPresent() ?
                    produto.getSitTribNFCe(false).get().getId() : 0L);

            comboboxUN(produto.getUn().isPresent() ?
                    produto.getUn().get().getUnMed() : "UN");

            // An absent NCM leaves classfiscal as it was, which is null for a freshly built form.
            if (produto.getClassfiscal().isPresent()) {
                this.classfiscal = produto.getClassfiscal().get();
                this.jtf_CodigoNCM.setText(classfiscal.getNcm());
            }

            this.jtf_CodigoCEST.setText(produto.getCest());
            this.jtf_CodigoCBenef.setText(produto.getBeneficioFiscal());
            this.jtf_CodigoClasseTrib.setText(produto.getClasseTributaria());
            this.jtf_CodigoClasseTribNFCe.setText(produto.getClasseTributariaNFCe());
            this.jtf_CodigoClasseTribRegular.setText(produto.getClasseTributariaRegular());
            this.jtf_CodigoClasseTribRegularNFCe.setText(produto.getClasseTributariaRegularNFCe());
            this.jlDataCadastro.setText(DataUtil.asLocalDateTime(produto.getDtCadastro()));
            this.jlDataAtualizacao.setText(DataUtil.asLocalDateTime(produto.getDtAtualizacao()));
            // The usuario id is padded to eight digits: 42 gives "Usuário: 00000042".
            this.jlUsuario.setText("Usuário: " + String.format("%08d", produto.getUsuario().getId()));

            this.jtaObservacao.setText(produto.getObservacao());

            this.jcbInativo.setSelected(produto.isInativo());
            this.jcbServico.setSelected(produto.isServico());
            this.jcbEncomenda.setSelected(produto.isEncomenda());
            this.jcbNaoInformarObsEmNfe.setSelected(produto.isNaoInformarObservacaoEmNfe());

            this.jtfVlrPromo.setText(FormatterUtil.currency(produto.getPromocaoValor()));
            this.jdcPromoIni.setDate(produto.getPromocaoInicio());
            this.jdcPromoFim.setDate(produto.getPromocaoFim());
            this.jtfLocal.setText(produto.getLocal());
            // Stored days are shown as text; 0 shows as "0", which salvar parses back to 0.
            this.jtfDiasValidade.setText(String.valueOf(produto.getDiasValidade()));

            // INFORMAÇÕES DO ICMS RETIDO
            this.jtfBaseICMSRetido.setText(FormatterUtil.currency(produto.getvBCICMSSTRet()));
            // The retained ICMS values are rendered as currency, the form their focus-lost
            // handlers and salvar expect.
            this.jtfAliquotaICMSRetido.setText(FormatterUtil.currency(produto.getpSTRet()));
            this.jtfValorICMSRetido.setText(FormatterUtil.currency(produto.getvICMSSTRet()));
            this.jtfValorICMSSubstituto.setText(FormatterUtil.currency(produto.getvICMSSubstituto()));

            // INFORMAÇÕES ANP
            this.jtfCodigoANP.setText(produto.getAnpCodigo());
            this.jtfDescricaoANP.setText(produto.getAnpDescricao());

            //  INICIALIZA COMBOBOX ORIGEM MERCADORIA
            setOrig(jcbOrigemMercadoria, produto.getOrig());

            setTipoProduto(jcbTipoProdBalanca, produto.getTipoProduto());

            this.jcbHabilitarExportacao.setSelected(produto.isHabilitaExportacao());
            this.jcbPesagemCheckout.setSelected(produto.isPesagemCheckout());
            this.jtfNaturezaReceita.setText(produto.getNaturezaReceita());

            // The stored image replaces the blank holder. setImagem then shows it scaled, or
            // leaves the placeholder icon when it has no picture.
            this.produtoImagem = produto.getImagem();

            // INICIALIZA FOTO
            setImagem(produtoImagem.getImageUtil().getImageIcon());

        } catch (Exception ex) {
            DialogException.open("Problemas ao preencher cadastro de produto", ex).get();
        }

    }

    private String getOrig(JComboBox combo) {
        // Takes the first character and drops it if it is not a digit: "3 - Nacional..." gives
        // "3". trimToNull turns an empty result into null.
        String selecionado = combo.getSelectedItem().toString();
        selecionado = selecionado.substring(0, 1).replaceAll("\\D", "");
        return StringUtils.trimToNull(selecionado);
    }

    private void setOrig(JComboBox<String> combo, final String cst) {
        if (cst != null) {
            // Selects each item that starts with the stored code, so the last match wins. A null
            // code leaves the current selection. Each item begins with one digit and a space, so
            // "3" matches only item 3.
            IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(cst))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    private void setTipoProduto(JComboBox<String> combo, final String tipo) {
        if (tipo != null) {
            // "P" selects "P - Peso" and "U" selects "U - Unidade"; null keeps the default.
            IntStream.range(0, combo.getItemCount()).mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(tipo))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    private boolean validarCampos() {
        // The checks run in a fixed order, and the first failure returns false, usually after a
        // message and a focus move. The order is: description present and at most 255 characters,
        // a unit chosen, barcode duplicates confirmed, promotion dates when a promotion value is
        // set, ANP data for fuel CFOPs and CSTs, then regular tax classes where the chosen class
        // needs one.
        if (jtfNome.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe a descrição do produto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return false;
        }

        // Counts the untrimmed text, so surrounding spaces count toward the 255.
        if (jtfNome.getText().length() > 255) {
            JOptionPane.showMessageDialog(this, "Descrição do produto maior que 255 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNome.requestFocus();
            return false;
        }

        // Index 0 is the placeholder, so no real unit is chosen.
        if (jcbUnidadeMedida.getSelectedIndex() == 0) {
            JOptionPane.showMessageDialog(this, "Selecione a Un Med!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jcbUnidadeMedida.requestFocus();
            return false;
        }

        String codBarras = StringUtils.trim(this.jtfCodBarras.getText());
        if (StringUtils.isNotBlank(codBarras)) {
            // Duplicate barcodes are searched excluding the product in jtfCodigo, and focus moves
            // to the barcode field before the question is asked.
            boolean validar = produtoController.isExisteBarras(codBarras, jtfCodigo.getText());
            if (validar) {
                this.jtfCodBarras.requestFocus();
                int resp = Notificacao.monta()
                        .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                        .setIcon("icons8_ask_question_110px.png")
                        .setMensagem("Já existe um produto com este código de barras, deseja continuar?")
                        .get();
                // Stops here unless the user chooses to continue; the checks below still run.
                if (resp != 1) {
                    return false;
                }
            }
        }

        BigDecimal promocaoVlr = FormatterUtil.currency(this.jtfVlrPromo.getText());
        // BigDecimal.compareTo returns 1 only when the value is greater, so a zero or negative
        // promotion value skips the date checks.
        if (promocaoVlr.compareTo(BigDecimal.ZERO) == 1) {
            // An unset date picker yields a blank string here, which fails the check.
            String dataPromoInicial = this.jdcPromoIni.getDateStringOrEmptyString();
            if (!StringUtils.isNotBlank(dataPromoInicial)) {
                JOptionPane.showMessageDialog(this, "Informe a data inicial da promoção!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
            String dataPromoFinal = this.jdcPromoFim.getDateStringOrEmptyString();
            if (!StringUtils.isNotBlank(dataPromoFinal)) {
                JOptionPane.showMessageDialog(this, "Informe a data final da promoção!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return false;
            }
        }

        //----------- VALIDAR SE EXISTIR CFOP SOBRE COMBUSTÍVEIS, LUBRIFICANTES, ETC ---------
        List<BaseNatOper> natOpersCombustivel = FrmPrincipal.baseNatOpers.stream()
                .filter(n -> n.getCategoria().contains("Combustíveis"))
                .collect(Collectors.toList());

        // The fuel list comes from the static base natures held by FrmPrincipal whose category
        // contains "Combustíveis". The selected NF-e nature's internal CFOP is compared with each
        // base CFOP, and a match requires both ANP fields.
        NatOper natOper = (NatOper) this.jcbCFOP.getSelectedItem();
        // The check is skipped when the selected item's id is 0; every other nature goes through
        // it.
        if (natOper.getId() != 0) {
            boolean validarANP = natOpersCombustivel.stream()
                    .filter(n -> n.getCfop().equals(natOper.getCfopDentro()))
                    .findFirst().isPresent();

            if (validarANP) {
                String codigoANP = jtfCodigoANP.getText();
                String descANP = jtfDescricaoANP.getText();
                if (StringUtils.isBlank(codigoANP)
                        || StringUtils.isBlank(descANP)) {
                    this.jtpTabs.setSelectedIndex(3);
                    this.jtfCodigoANP.requestFocus();
                    JOptionPane.showMessageDialog(this,
                            "CFOP relacionado a venda/compra de Combustíveis/Lubrificantes\nPorfavor preencha as informações da ANP!",
                            "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }
            }
        }

        //----------- VALIDAR SE FOI INFORMADO O CODIGO ANP QUANDO O CST FOR SOBRE COMBUSTIVEL ---------
        SitTrib sitTrib = null;
        // The NFC-e CST wins when both are chosen. The NF-e CST is used only when NFC-e has none.
        if (this.jcbCSTNFCe.getSelectedIndex() != 0) {
            sitTrib = (SitTrib) this.jcbCSTNFCe.getSelectedItem();
        }

        if (sitTrib == null && this.jcbCST.getSelectedIndex() != 0) {
            sitTrib = (SitTrib) this.jcbCST.getSelectedItem();
        }

        // A CST in this fixed list requires the ANP code; the description is not checked on this
        // path.
        List<String> cstCombustiveis = Arrays.asList("02", "15", "53", "61");
        if (sitTrib != null && cstCombustiveis.contains(sitTrib.getCst())) {
            if (StringUtils.isBlank(jtfCodigoANP.getText())) {
                JOptionPane.showMessageDialog(this, "Não informado código ANP para situação tributária sobre combustíveis!",
                        "Atenção", JOptionPane.INFORMATION_MESSAGE);
                this.jtpTabs.setSelectedIndex(3);
                this.jtfCodigoANP.grabFocus();
                return false;
            }
        }

        //----------- SE NATUREZA REQUERER CLASSE TRIBUTÁRIA REGULAR -------------
        String codigoClasseTrib = this.jtf_CodigoClasseTrib.getText();
        String codigoClasseTribRegular = this.jtf_CodigoClasseTribRegular.getText();
        // The tax service is asked whether the chosen class code requires a regular class. If it
        // does and the regular field is empty, an alert is shown and focus goes to that field on
        // the Principal tab.
        if (StringUtils.isNotBlank(codigoClasseTrib)) {
            boolean isRequerTribRegular = tributacaoService.existsByCodigoCstAndIndTribRegularTrue(codigoClasseTrib);
            if (isRequerTribRegular && StringUtils.isBlank(codigoClasseTribRegular)) {

                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "A Classe Tributária selecionada requer a Classe Tributária Regular NF-e.").get();

                this.jtpTabs.setSelectedIndex(0);
                this.jtf_CodigoClasseTribRegular.requestFocus();
                return false;
            }
        }

        //----------- SE NATUREZA REQUERER CLASSE TRIBUTÁRIA REGULAR NFC-e -------------
        String codigoClasseTribNFCe = this.jtf_CodigoClasseTribNFCe.getText();
        String codigoClasseTribRegularNFCe = this.jtf_CodigoClasseTribRegularNFCe.getText();
        // The NFC-e check repeats the NF-e one with the NFC-e fields, and runs only after the NF-e
        // check has passed.
        if (StringUtils.isNotBlank(codigoClasseTribNFCe)) {
            boolean isRequerTribRegular = tributacaoService.existsByCodigoCstAndIndTribRegularTrue(codigoClasseTribNFCe);
            if (isRequerTribRegular && StringUtils.isBlank(codigoClasseTribRegularNFCe)) {

                ENotificacao.monta(ENotificacao.Tipo.ALERTA, "Classe Tributária - Validação",
                        "A Classe Tributária selecionada requer a Classe Tributária Regular NFC-e.").get();

                this.jtpTabs.setSelectedIndex(0);
                // NFC-e is index 1 of the inner tabs, so its regular field becomes visible before
                // it is focused.
                this.jtpNfeNfce.setSelectedIndex(1);
                this.jtf_CodigoClasseTribRegularNFCe.requestFocus();
                return false;
            }
        }

        return true;
    }

    private void setImagem(ImageIcon imageIcon) {
        // A null icon leaves the label's current icon in place.
        if (imageIcon != null) {
            Image image = imageIcon.getImage();

            // The panel's size is 0 before it has been laid out, so 104 by 104 is used then.
            int width = this.pImage.getSize().width;
            int height = this.pImage.getSize().height;
            if (width == 0) {
                width = 104;
            }
            if (height == 0) {
                height = 104;
            }
            // Width and height are both forced, so the aspect ratio is not kept: a 200 by 100
            // picture in a 104 by 104 panel is drawn 104 by 104.
            ImageIcon imgIcon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
            this.jlImgProduto.setIcon(imgIcon);
        }
    }
}
