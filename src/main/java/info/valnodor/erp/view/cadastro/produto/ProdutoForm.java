package info.valnodor.erp.view.cadastro.produto;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETextField;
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
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoImagem;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.service.TributacaoService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.ImageUtil;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Product registration form. F12 saves the product and Escape closes the form.
 */
public final class ProdutoForm extends JInternalFrame {

    /**
     * The logger name is a fixed string rather than the class name, so logging configuration has
     * to refer to "FrmCadProduto".
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadProduto");
    private final DocController docController = new DocController();
    private final ProdutoController produtoController = new ProdutoController();
    private final PessoaController pessoaController = new PessoaController();
    private final UnMedController unidadeMedidaController = new UnMedController();
    private final NatOperController natOperController = new NatOperController();
    private final SitTribController sitTribController = new SitTribController();
    private final ParametroController parametroController = new ParametroController();
    private final TributacaoService tributacaoService;
    private final CategoriaService categoriaService;
    private Classfiscal classfiscal = null;
    private Parametros params = null;
    private ProdutoImagem produtoImagem = null;
    /**
     * Static, so this list is shared by every ProdutoForm instance rather than held per form.
     */
    private static List<MovDoc> movimentacao = new ArrayList<>();
    private List<SitTrib> sittribs = new ArrayList<>();
    private List<NatOper> natOpers = new ArrayList<>();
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
    private JComboBox<NatOper> jcbCFOP;
    private JComboBox<NatOper> jcbCFOPNFCe;
    private JComboBox<String> jcbCOFINSCST;
    private JComboBox<SitTrib> jcbCST;
    private JComboBox<SitTrib> jcbCSTNFCe;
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
    private JTable jtMov;
    private JTable jtProdForn;
    private JTextArea jtaObservacao;
    private JFormattedTextField jtfAliquotaICMSRetido;
    private JFormattedTextField jtfBaseICMSRetido;
    private JTextField jtfCodBarras;
    private ETextField jtfCodigo;
    private JTextField jtfCodigoANP;
    private JTextField jtfDescricaoANP;
    private JTextField jtfDiasValidade;
    private JTextField jtfLocal;
    private JTextField jtfMarca;
    private ETextField jtfNaturezaReceita;
    private JTextField jtfNome;
    private JTextField jtfReferencia;
    private JFormattedTextField jtfValorICMSRetido;
    private JFormattedTextField jtfValorICMSSubstituto;
    private JFormattedTextField jtfVlrPromo;
    private JTextField jtf_CodigoCBenef;
    private JTextField jtf_CodigoCEST;
    private JTextField jtf_CodigoClasseTrib;
    private JTextField jtf_CodigoClasseTribNFCe;
    private JTextField jtf_CodigoClasseTribRegular;
    private JTextField jtf_CodigoClasseTribRegularNFCe;
    private JTextField jtf_CodigoNCM;
    private JTabbedPane jtpNfeNfce;
    private JTabbedPane jtpTabs;
    private JPanel pImage;

    /**
     * Opens the form empty, for registering a new product.
     */
    public ProdutoForm() {
        this(null);
    }

    public ProdutoForm(Produto produto) {
        // Must run first, because every component used below is touched only after this call.
        initComponents();

        // These services come from the Spring context, while the controllers above are created
        // with new. The final fields are assigned exactly once, here.
        tributacaoService = SpringContext.getBean(TributacaoService.class);
        categoriaService = SpringContext.getBean(CategoriaService.class);

        jpAcoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jTabbedPane2.putClientProperty("FlatLaf.styleClass", "border-secondary-1-0-0-0");
        jtpNfeNfce.putClientProperty("FlatLaf.styleClass", "border-secondary-0-0-0-1");
        // Key events go only to the focused component, so each JComponent in the content pane gets
        // its own listener. That lets F12 and Escape work wherever focus is. Components added
        // after this point get no listener.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .stream().forEach(c -> c.addKeyListener(new Eventos()));

        // Decorated before comboboxCategorias fills the items for a new product.
        AutoCompleteDecorator.decorate(jcbCategoria);

        // Natureza da receita accepts digits only, at most 3 characters.
        jtfNaturezaReceita.somenteNumeros();
        jtfNaturezaReceita.limitarTamanho(3);

        // Loaded once, before the new/existing branch, so both paths see the same lists.
        natOpers = natOperController.getAll();
        sittribs = sitTribController.getAll();

        // Only this single parameter key is requested, so params holds just the setting for the
        // cost and profit-margin field.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-PRODUTOS-CAMPOCUSTOMARGEMLUCRO");
        params = parametroController.getAll(filtro);

        // A null product means the form is creating a new one.
        if (produto == null) {
            // A new product starts with a single main image that has an empty title and no
            // description.
            produtoImagem = new ProdutoImagem();
            produtoImagem.setTitulo("");
            produtoImagem.setPrincipal(true);
            produtoImagem.setDescricao(null);
            produtoImagem.setImageUtil(new ImageUtil());
            // New products default to unit "UN". The id 0L passed to the combo fillers below means
            // no record is selected.
            comboboxUN("UN");
            comboboxCategorias(0L);
            comboboxNatOper(0L);
            comboboxNatOperNFCe(0L);
            comboboxSitTrib(0L);
            comboboxSitTribNFCe(0L);
            // Zero defaults use a comma decimal separator: three decimals for stock quantities and
            // two for money values.
            jftfEstoqueAtual.setText("0,000");
            jftfEstoqueMinimo.setText("0,000");
            jftfVlrCusto.setText("0,00");
            jftfVlrCustoAdc.setText("0,00");
            jftfVlrMargem.setText("0,00");
            jftfVlrVenda.setText("0,00");
            // The next id is shown only as a placeholder, so the code field itself stays empty for
            // a new product.
            jtfCodigo.setPlaceholder(String.valueOf(produtoController.getProxId()));
        } else {
            // An existing product's current stock cannot be typed over in this form.
            jftfEstoqueAtual.setEditable(false);
            // Striped rendering is set only when editing, since only then are the supplier and
            // movement tables loaded.
            jtProdForn.setDefaultRenderer(Object.class, new StripedCellRenderer());
            jtMov.setDefaultRenderer(Object.class, new StripedCellRenderer());

            // The passed product is used only for its id. The form is filled from a fresh load by
            // id, not from the caller's instance.
            produto = produtoController.findById(produto.getId());
            setProduto(produto);

            // Runs after setProduto, once the reloaded product is in place.
            carregaMovimentacao();
            carregaProdutoFornecedor();
        }
    }

    /**
     * Inner (non-static) so it can call salvar() and dispose() on the enclosing form.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            // Reacts on key release, not key press. The two checks are independent, each matching
            // its own key.
            if (e.getKeyCode() == KeyEvent.VK_F12) {
                salvar();
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }
}
