/*
 * Runs a full-screen, borderless sales-order entry dialog. The operator types or scans a product
 * code into a numeric field, and each code is resolved through ProdutoController and appended to a
 * ten-column table. The labels under the table hold the running products, services, surcharge,
 * discount and total figures, and they are the source of money values: atualizaVlrSubTotal
 * rebuilds the products and services labels from the table rows, atualizaVlrTotal combines the
 * four labels into the total, and getPDV later parses them back into a Doc. Function keys and the
 * matching footer labels open the client, seller, discount, surcharge and cash-drawer actions and
 * the three checkout dialogs (quick sale, invoice, conditional), and each checkout receives the
 * Doc that getPDV builds. One instance lives in a static field from getInstancia until the window
 * closes, and many components are public static so other classes can read and write them.
 */
package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.DocUtil.Estado;
import info.valnodor.erp.util.enums.DocUtil.Situacao;
import info.valnodor.erp.util.enums.DocUtil.Tipo;
import info.valnodor.erp.util.enums.DocUtil.TipoConsulta;
import info.valnodor.erp.util.enums.DocUtil.TipoDoc;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.AcrescimoDescontoUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.pesquisa.FrmPesquisaProdutos;
import info.valnodor.erp.view.venda.FrmVlrUnitario;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Venda, whose reinicializaVenda is overridden near the end of the class to clear the
 * form and reload parameters after a sale.
 */
public class FrmCadPedido1 extends JDialog implements Venda {
    
    private static final Logger log = LoggerFactory.getLogger("FrmCadPedido1");
    
    /**
     * The one live dialog returned by both getInstancia overloads. formWindowClosed sets it back
     * to null, so the next getInstancia call builds a new form with freshly loaded parameters and
     * an empty table instead of reusing a disposed one.
     */
    private static FrmCadPedido1 instancia;
    private final DocController docController = new DocController();
    /**
     * Static, unlike the other controllers, because limiteCredito is a static method and needs it
     * without an instance.
     */
    private static final PessoaController pessoaController = new PessoaController();
    private final ProdutoController produtoController = new ProdutoController();
    private final ParametroController parametroController = new ParametroController();
    /**
     * Taken from the Spring context in the constructor rather than created with new like the
     * controllers. Only the F11 and F12 checkouts use it, to check the company's activation status
     * before their dialogs open.
     */
    private final CrmService crmService;
    /**
     * Number handed to getPDV. It stays 0 for a new order. It takes the loaded document's number
     * only when that document arrives in the ALTERAR state, so an edited order keeps its number.
     * reinicializaVenda puts it back to 0.
     */
    protected int numeroPDV;
    /**
     * Origin reference that getPDV copies onto every Doc. For an ALTERAR document the three values
     * are carried over from that document's own origin. For GERADO_POR_OS the loaded document
     * itself becomes the origin, through its type code, number and series.
     */
    private int docOrigemTipo;
    private int docOrigemNumero;
    private String docOrigemSerie;
    /**
     * Selected client, or null when none is chosen. F10 and F11 both require one. getPDV copies
     * its id and name into the Doc header and, through the header, into each item.
     */
    private Pessoa cliente;
    /**
     * Seller from the PDV default parameter, the F5 search or a loaded document. In the last case
     * it is a bare Pessoa that holds only id and name.
     */
    private Pessoa vendedor;
    /**
     * State written onto the Doc by getPDV. It starts as NOVO, takes the state of a document
     * passed to the constructor, and returns to NOVO on reinicializaVenda.
     */
    private Estado estadoPedido = Estado.NOVO;
    /**
     * Parameters for the keys listed in the constructor. They supply the stock flag, account plan,
     * cost center, default seller and the non-duplicate flag read by adicionarItens. They are
     * reloaded on every reinicializaVenda.
     */
    private Parametros params;
    /**
     * Unscaled image of the product added last, shown at full size when the picture is clicked. It
     * is null when the product had no image or after a reset, and then a click does nothing.
     */
    private ImageIcon imageIcon = null;
    /**
     * One-second clock timer created by exibirData and stopped in formWindowClosed so it does not
     * keep firing after the dialog is gone.
     */
    private Timer timerHora;
    
    /**
     * Returns the open dialog if there is one. Otherwise it builds a modal dialog owned by the
     * main frame with no document, which gives a new, empty order.
     */
    public static FrmCadPedido1 getInstancia() {
        if (instancia == null) {
            instancia = new FrmCadPedido1(FrmPrincipal.getInstancia(), true, null);
        }
        return instancia;
    }

    /**
     * The document is loaded only when this call creates the instance. If a dialog is already
     * open, the doc argument is ignored and the open dialog is returned as it is.
     */
    public static FrmCadPedido1 getInstancia(Doc doc) {
        if (instancia == null) {
            instancia = new FrmCadPedido1(FrmPrincipal.getInstancia(), true, doc);
        }
        return instancia;
    }

    /**
     * Order matters here: initComponents must run first because every later step touches its
     * components, and params must be loaded before the default-seller branch or carregaDocumento
     * reads it. The modal flag means setVisible on the result blocks the caller until the dialog
     * closes.
     */
    public FrmCadPedido1(Frame parent, boolean modal, Doc doc) {
        super(parent, modal);
        initComponents();
        this.crmService = SpringContext.getBean(CrmService.class);

        // Sizes and places the dialog to the full bounds of the screen that holds the main frame,
        // including its x/y origin, so on several monitors it covers that monitor. Together with
        // setUndecorated this yields a borderless full-screen window and overrides the size chosen
        // by pack.
        GraphicsConfiguration gc = FrmPrincipal.getInstancia().getGraphicsConfiguration();
        GraphicsDevice device = gc.getDevice();
        Rectangle bounds = device.getDefaultConfiguration().getBounds();
        this.setSize(bounds.width, bounds.height);
        this.setLocation(bounds.x, bounds.y);
        
        // DefaultTableModel reports Object as the class of every column, so this one registration
        // applies the striped renderer to all ten columns.
        jTable.setDefaultRenderer(Object.class, new StripedCellRenderer());

        // A transparent viewport lets the panel behind the scroll pane show through below the last
        // row.
        jScrollPane1.getViewport().setOpaque(false);

        verificarModoEscuro();
        
        // The operator label is filled once here; exibirData then writes the date and starts the
        // clock timer.
        Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
        jlOperador.setText("Operador: " + usuarioAtual.getNome());
        exibirData();

        // Only the parameter keys in this list are fetched. reinicializaVenda builds the same list
        // again, so a key added here has to be added there too, or the value will be missing after
        // the first reset.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-GERAL-LOGO");
        filtro.add("FOPCSISTEMA-PDV-CONDITIONALTRACKS");
        filtro.add("FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA");
        filtro.add("FOPCSISTEMA-PDV-MODELOIMPRESSAO");
        filtro.add("FOPCSISTEMA-PDV-BAIXAESTOQUE");
        filtro.add("FOPCSISTEMA-PDV-GERACAIXA");
        filtro.add("FOPCSISTEMA-PDV-IDPLANOCONTA");
        filtro.add("FOPCSISTEMA-PDV-IDCENTROCUSTO");
        filtro.add("FOPCSISTEMA-PDV-NOMEFORMAPAG");
        filtro.add("FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO");
        filtro.add("FOPCSISTEMA-PDV-IDVENDEDOR");
        filtro.add("FOPCSISTEMA-PDV-NOMEVENDEDOR");
        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
        filtro.add("FOPCSISTEMA-PDV-MSGCONFISSAO");
        params = parametroController.getAll(filtro);

        // A new order starts with the client, credit and seller panels hidden. Only the seller
        // panel can come back at once, when a default seller is configured.
        if (doc == null) {
            this.jpConsumidor.setVisible(false);
            this.jpLimiteCredito.setVisible(false);
            this.jpVendedor.setVisible(false);
            // A configured default seller id other than 0 preselects that seller, so getPDV fills
            // the seller fields even if F5 is never pressed.
            if (params.getPDVIdVendedor() != 0) {
                vendedor = params.getPDVVendedor();
                this.jlNomeVendedor.setText(params.getPDVIdVendedor() + " - " + params.getPDVNomeVendedor());
                this.jpVendedor.setVisible(true);
            }
        } else {
            // The loaded document's state becomes the order's state, and getPDV writes it back
            // onto the Doc it builds.
            this.estadoPedido = doc.getEstado();
            if (doc.getEstado() == Estado.ALTERAR) {
                this.numeroPDV = doc.getNumero();
                this.docOrigemTipo = doc.getDocOrigemTipo();
                this.docOrigemNumero = doc.getDocOrigemNumero();
                this.docOrigemSerie = doc.getDocOrigemSerie();
            }

            // For an order generated from another document, the origin points at the incoming
            // document itself. numeroPDV stays 0, so the saved order gets a number of its own.
            if (doc.getEstado() == Estado.GERADO_POR_OS) {
                this.docOrigemTipo = doc.getTipoDoc().getCodigo();
                this.docOrigemNumero = doc.getNumero();
                this.docOrigemSerie = doc.getSerie();
            }

            // A document passed with an empty item list is read again with TipoConsulta.COMPLETA
            // before loading, so callers may pass a Doc that holds only its header.
            if (doc.getMovdocs().isEmpty()) {
                doc = docController.find(doc, TipoConsulta.COMPLETA);
            }
            carregaDocumento(doc);
        }
    }

    /**
     * Builds a new Doc from the screen on each call. Header totals are parsed from the label text,
     * so they match whatever atualizaVlrTotal and the surcharge and discount actions last wrote.
     * Items are rebuilt from the table rows. The situation is always PDV_EMITIDO here;
     * finalizaPDVF10 replaces it with PDV_CONDICIONAL and finalizaPDVF12 adds the payment
     * condition afterwards.
     */
    public Doc getPDV(int numeroPDV) {
        Doc doc = new Doc();

        doc.setParams(this.params);
        doc.setSerie("PDV");
        doc.setTipo(Tipo.S);
        doc.setTipoDoc(TipoDoc.PDV);
        doc.setNumero(numeroPDV);

        // With no client selected, the client fields keep whatever a new Doc holds by default, and
        // the items copy those same values.
        if (this.cliente != null) {
            doc.setCliForn(Optional.ofNullable(this.cliente));
            doc.setIdCliForn(this.cliente.getId());
            doc.setNomeCliForn(this.cliente.getNome());

        }

        doc.setSituacao(Situacao.PDV_EMITIDO);
        doc.setRegistro(LocalDateTime.now());

        doc.setDataEmissao(LocalDate.now());
        doc.setHoraEmissao(LocalTime.now());

        // The exit date and time are left null on purpose; only the issue date and time are
        // stamped with the current moment.
        doc.setDataSaida(null);
        doc.setHoraSaida(null);

        doc.setVlrProdutos(FormatterUtil.currency(this.jlVlrSubtotalPedido.getText()));
        doc.setVlrServicos(FormatterUtil.currency(this.jlVlrServicosPedido.getText()));
        doc.setVlrAcrescimos(FormatterUtil.currency(this.jlVlrAcrescimoPedido.getText()));
        doc.setVlrDescontos(FormatterUtil.currency(this.jlVlrDescontoPedido.getText()));
        doc.setVlrTotal(FormatterUtil.currency(this.jlVlrTotalPedido.getText()));

        doc.setStatus(0);

        if (this.vendedor != null) {
            doc.setVendedor(Optional.ofNullable(this.vendedor));
            doc.setIdVendedor(this.vendedor.getId());
            doc.setNomeVendedor(this.vendedor.getNome());
        }

        // Account plan and cost center come straight from the PDV parameters, not from anything on
        // the screen.
        doc.setPlanoConta(params.getPDVIdPlanoConta());
        doc.setCentroCusto(params.getPDVIdCentroCusto());

        doc.setObservacao1(this.jtaObs.getText().trim());

        // Items are rebuilt from the table rows in view order, so the list is emptied first to
        // make sure no earlier entries stay behind.
        doc.getMovdocs().clear();
        // Each cell is located through getColumn by header name. The hidden zero-width columns
        // VlrAcr, VlrDesc and Servico are read the same way as the visible ones.
        IntStream.range(0, jTable.getRowCount()).forEach(i -> {

            Long id = Long.parseLong(String.valueOf(this.jTable.getValueAt(i, getColumn("Código"))));
            String descricao = String.valueOf(this.jTable.getValueAt(i, getColumn("Descrição")));
            String un = String.valueOf(this.jTable.getValueAt(i, getColumn("UN")));
            BigDecimal qtd = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Quantidade"))));
            BigDecimal vlr = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Valor"))));
            BigDecimal vlrAcrescimo = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("VlrAcr"))));
            BigDecimal vlrDesconto = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("VlrDesc"))));
            // The Servico cell holds a Boolean, so String.valueOf gives "true" or "false" and
            // Boolean.valueOf turns it back. Any other text would read as false.
            boolean servico = Boolean.valueOf(String.valueOf(this.jTable.getValueAt(i, getColumn("Servico"))));

            MovDoc mov = new MovDoc();

            // Every item copies the header fields as the Doc holds them at this point, including
            // the client, seller and situation set above. This is why the header has to be filled
            // before the loop.
            mov.setIdEmpresa(doc.getIdEmpresa());
            mov.setTipoDoc(doc.getTipoDoc());
            mov.setNumero(doc.getNumero());
            mov.setSerie(doc.getSerie());
            mov.setTipo(doc.getTipo());
            mov.setIdCliForn(doc.getIdCliForn());
            mov.setNomeCliForn(doc.getNomeCliForn());
            mov.setIdVendedor(doc.getIdVendedor());
            mov.setNomeVendedor(doc.getNomeVendedor());
            mov.setDataMov(LocalDate.now());
            mov.setHoraMov(LocalTime.now());
            mov.setSituacao(doc.getSituacao().getSituacao());
            // Whether the item moves stock is decided by the PDV stock parameter alone, the same
            // for every row.
            mov.setMovEstoque(params.isPDVBaixaEstoque());

            // Sequence numbers start at 1, so the first row is item 1.
            mov.setSequencia(i + 1);
            mov.setIdProduto(id);
            mov.setNomeProduto(descricao);
            mov.setUnMed(un);
            mov.setQuantidade(qtd);
            mov.setVlrUnitario(vlr);
            // The item total is the plain quantity times unit price, for example 3 x 2.50 = 7.50.
            // The surcharge and discount shares are kept in their own fields and are not folded
            // into this total.
            mov.setVlrTotal(qtd.multiply(vlr));
            mov.setVlrAcr(vlrAcrescimo);
            mov.setVlrDesc(vlrDesconto);
            mov.setServico(servico);

            doc.getMovdocs().add(mov);
        });

        // Set last so the state and origin fields reflect the constructor or reinicializaVenda,
        // whichever ran most recently.
        doc.setEstado(estadoPedido);
        doc.setDocOrigemTipo(docOrigemTipo);
        doc.setDocOrigemNumero(docOrigemNumero);
        doc.setDocOrigemSerie(docOrigemSerie);

        return doc;
    }

    /**
     * Looks up the view index of a column by its header text. Header reordering is disabled, so
     * this index also matches the model index. A name that is not a header makes the column model
     * throw IllegalArgumentException.
     */
    private int getColumn(String nome) {
        return this.jTable.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Changes colors only when dark mode is on. The product description field is disabled, so its
     * disabled text color has to be set as well, or the name would show in the default grey.
     */
    private void verificarModoEscuro() {
        boolean isModoEscuro = ErpUtil.isModoEscuro();
        if (isModoEscuro) {
            this.jPanelHeaderInfo.setForeground(new Color(250, 250, 250));
            this.jPanelHeaderInfo.setBackground(new Color(40, 44, 52));
            pImage.setBackground(new Color(40, 44, 52));

            jtfProdutoDescricao.setDisabledTextColor(new Color(250, 250, 250));
            jtfProdutoDescricao.setForeground(new Color(250, 250, 250));
            jtfProdutoDescricao.setBackground(new Color(40, 44, 52));

            jtfVlrVenda.setForeground(new Color(250, 250, 250));
            jtfVlrVenda.setBackground(new Color(40, 44, 52));

            this.jPanel1.setForeground(new Color(250, 250, 250));
            this.jPanel1.setBackground(new Color(40, 44, 52));

            jtfProdutoCodigo.setCaretColor(new Color(250, 250, 250));
            jtfProdutoCodigo.setForeground(new Color(250, 250, 250));
            jtfProdutoCodigo.setBackground(new Color(40, 44, 52));
        }
    }

    /**
     * Builds the whole component tree. Most of the blocks only set fonts, colors and GroupLayout
     * sizes. The parts the behavior depends on are the table model and its hidden columns, the
     * listeners that forward to the handler methods below, and the focus links between the code
     * field and the table.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents

        jPanel4 = new JPanel();
        jPanelHeader = new JPanel();
        jPanel8 = new JPanel();
        jlData = new JLabel();
        jlHora = new JLabel();
        Logotipo = new JLabel();
        jlData1 = new JLabel();
        jPanelCenter = new JPanel();
        jPanelHeaderInfo = new JPanel();
        jtfVlrVenda = new JLabel();
        jtfProdutoDescricao = new JTextField();
        pImage = new JPanel();
        jlImgProduto = new JLabel();
        jPanelSidebar = new JPanel();
        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jButton1 = new JButton();
        jtfProdutoCodigo = new JTextField();
        jpConsumidor = new JPanel();
        jLabel3 = new JLabel();
        jSeparator1 = new JSeparator();
        jlNomeConsumidor = new JLabel();
        jLabel10 = new JLabel();
        jpVendedor = new JPanel();
        jLabel9 = new JLabel();
        jSeparator2 = new JSeparator();
        jlNomeVendedor = new JLabel();
        jLabel12 = new JLabel();
        jpLimiteCredito = new JPanel();
        jLabelLimiteCredito = new JLabel();
        jlLimiteCredito = new JLabel();
        jLabelLimiteCreditoUtilizado = new JLabel();
        jlLimiteCreditoUtilizado = new JLabel();
        jLabelLimiteCreditoDisponivel = new JLabel();
        jlLimiteCreditoDisponivel = new JLabel();
        jLabel2 = new JLabel();
        jPanelObs = new JPanel();
        jScrollPane2 = new JScrollPane();
        jtaObs = new JTextArea();
        jLabel11 = new JLabel();
        jPanel2 = new JPanel();
        jPanelTableProducts = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new ETable();
        jPanelTotais = new JPanel();
        jlVlrTotalPedido = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jlQtdItens = new JLabel();
        jLabel6 = new JLabel();
        jlVlrSubtotalPedido = new JLabel();
        jlR$Subtotal = new JLabel();
        jLabel7 = new JLabel();
        jlR$Desconto = new JLabel();
        jlVlrDescontoPedido = new JLabel();
        jLabel15 = new JLabel();
        jlR$Acrescimo = new JLabel();
        jlVlrAcrescimoPedido = new JLabel();
        jLabel8 = new JLabel();
        jlR$Servicos = new JLabel();
        jlVlrServicosPedido = new JLabel();
        jPanelFooter = new JPanel();
        jlFechar = new JLabel();
        jFaturasF11 = new JLabel();
        jlOperador = new JLabel();
        jlFinalizarF12 = new JLabel();
        jlCondicionalF10 = new JLabel();
        jlAcrescimoF8 = new JLabel();
        jlDescontolF7 = new JLabel();
        jlVendedorF5 = new JLabel();
        jlConsumidorF4 = new JLabel();
        jbGaveta = new JButton();

        // Closing disposes the dialog, which fires windowClosed; formWindowClosed then stops the
        // clock and clears the singleton.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel4.setMinimumSize(new Dimension(800, 350));
        jPanel4.setPreferredSize(new Dimension(1366, 720));
        jPanel4.setLayout(new BorderLayout());

        jPanelHeader.setBackground(new Color(74, 74, 74));
        jPanelHeader.setLayout(new BorderLayout());

        jPanel8.setBackground(new Color(74, 74, 74));
        jPanel8.setMinimumSize(new Dimension(770, 50));
        jPanel8.setPreferredSize(new Dimension(770, 50));

        jlData.setBackground(new Color(255, 255, 255));
        jlData.setFont(new Font("Segoe UI Symbol", 1, 24));
        jlData.setForeground(new Color(245, 245, 245));
        jlData.setHorizontalAlignment(SwingConstants.RIGHT);
        // Design-time sample text, replaced by exibirData while the constructor runs.
        jlData.setText("Terça feira, 10 de maio de 2016");

        jlHora.setFont(new Font("Segoe UI Symbol", 1, 24));
        jlHora.setForeground(new Color(245, 245, 245));
        jlHora.setHorizontalAlignment(SwingConstants.CENTER);
        // Replaced once per second by the hora timer started in exibirData.
        jlHora.setText("00:00:00");

        Logotipo.setFont(new Font("Segoe UI Symbol", 0, 36));
        Logotipo.setForeground(new Color(240, 240, 240));
        Logotipo.setHorizontalAlignment(SwingConstants.CENTER);
        Logotipo.setIcon(new ImageIcon(getClass().getResource("/images/logotipo-35pxHeight.png"))); // NOI18N

        jlData1.setBackground(new Color(255, 255, 255));
        jlData1.setFont(new Font("Calibri", 3, 28));
        jlData1.setForeground(new Color(240, 240, 240));
        jlData1.setHorizontalAlignment(SwingConstants.CENTER);
        jlData1.setText("Pedido de Venda");

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addComponent(Logotipo, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jlData1)
                .addPreferredGap(ComponentPlacement.RELATED, 276, Short.MAX_VALUE)
                .addComponent(jlData, GroupLayout.PREFERRED_SIZE, 465, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jlHora, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE))
        );
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jlHora, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(Logotipo, GroupLayout.DEFAULT_SIZE, 50, Short.MAX_VALUE)
            .addGroup(jPanel8Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jPanel8Layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanel8Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addComponent(jlData1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jlData, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        jPanelHeader.add(jPanel8, BorderLayout.CENTER);

        jPanel4.add(jPanelHeader, BorderLayout.NORTH);

        jPanelCenter.setLayout(new BorderLayout());

        jPanelHeaderInfo.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelHeaderInfo.setMinimumSize(new Dimension(600, 115));
        jPanelHeaderInfo.setPreferredSize(new Dimension(1500, 130));

        jtfVlrVenda.setFont(new Font("Segoe UI Symbol", 0, 36));
        jtfVlrVenda.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfVlrVenda.setVerticalAlignment(SwingConstants.BOTTOM);

        jtfProdutoDescricao.setFont(new Font("Segoe UI Symbol", 0, 36));
        jtfProdutoDescricao.setHorizontalAlignment(JTextField.LEFT);
        jtfProdutoDescricao.setBorder(null);
        // Display only: verificaProduto writes the product name here, and the field is disabled so
        // the operator cannot type into it.
        jtfProdutoDescricao.setEnabled(false);

        pImage.setMaximumSize(new Dimension(104, 104));
        pImage.setLayout(new BorderLayout());

        jlImgProduto.setHorizontalAlignment(SwingConstants.CENTER);
        jlImgProduto.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_shopping_basket_120px_1.png"))); // NOI18N
        jlImgProduto.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlImgProduto.setHorizontalTextPosition(SwingConstants.CENTER);
        // Clicking the product picture opens the stored full-size image, if there is one.
        jlImgProduto.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jlImgProdutoMouseClicked(evt);
            }
        });
        pImage.add(jlImgProduto, BorderLayout.CENTER);

        GroupLayout jPanelHeaderInfoLayout = new GroupLayout(jPanelHeaderInfo);
        jPanelHeaderInfo.setLayout(jPanelHeaderInfoLayout);
        jPanelHeaderInfoLayout.setHorizontalGroup(jPanelHeaderInfoLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelHeaderInfoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(pImage, GroupLayout.PREFERRED_SIZE, 138, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(jPanelHeaderInfoLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jtfVlrVenda, GroupLayout.DEFAULT_SIZE, 1086, Short.MAX_VALUE)
                    .addComponent(jtfProdutoDescricao))
                .addContainerGap())
        );
        jPanelHeaderInfoLayout.setVerticalGroup(jPanelHeaderInfoLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelHeaderInfoLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(jPanelHeaderInfoLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(pImage, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addGroup(jPanelHeaderInfoLayout.createSequentialGroup()
                        .addComponent(jtfProdutoDescricao)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jtfVlrVenda, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        jPanelCenter.add(jPanelHeaderInfo, BorderLayout.NORTH);

        jPanelSidebar.setBorder(BorderFactory.createEtchedBorder());
        jPanelSidebar.setPreferredSize(new Dimension(300, 490));
        jPanelSidebar.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setMinimumSize(new Dimension(285, 50));
        jPanel1.setPreferredSize(new Dimension(285, 50));
        jPanel1.setLayout(new BorderLayout(5, 0));

        jButton1.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_search_15px.png"))); // NOI18N
        jButton1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
        jButton1.setPreferredSize(new Dimension(45, 20));
        // The search button opens the product search. It is not focusable, so clicking it does not
        // take focus away from the code field.
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        jButton1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jButton1KeyPressed(evt);
            }
        });
        jPanel1.add(jButton1, BorderLayout.WEST);

        // Together with the matching setting on the table, Tab moves focus between the code field
        // and the table and back.
        jtfProdutoCodigo.setNextFocusableComponent(jTable);
        // These handlers show the italic "Insira um produto" placeholder while the field is empty
        // and unfocused, and clear it on focus.
        jtfProdutoCodigo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfProdutoCodigoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfProdutoCodigoFocusLost(evt);
            }
        });
        // keyPressed handles Enter, Tab and the function keys; keyTyped filters which characters
        // can be typed.
        jtfProdutoCodigo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfProdutoCodigoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfProdutoCodigoKeyTyped(evt);
            }
        });
        jPanel1.add(jtfProdutoCodigo, BorderLayout.CENTER);

        jpConsumidor.setMaximumSize(new Dimension(281, 55));
        jpConsumidor.setMinimumSize(new Dimension(281, 55));
        jpConsumidor.setPreferredSize(new Dimension(281, 55));

        jLabel3.setText("Cliente");

        jSeparator1.setForeground(new Color(204, 204, 204));

        jlNomeConsumidor.setText(" ");

        jLabel10.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel10.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); // NOI18N
        jLabel10.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabel10.setForeground(new Color(204, 204, 204));
        jLabel10.setPreferredSize(new Dimension(20, 15));
        // The minus icon clears the client and hides the client and credit panels.
        jLabel10.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabel10MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabel10MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jLabel10MousePressed(evt);
            }
        });

        GroupLayout jpConsumidorLayout = new GroupLayout(jpConsumidor);
        jpConsumidor.setLayout(jpConsumidorLayout);
        jpConsumidorLayout.setHorizontalGroup(jpConsumidorLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpConsumidorLayout.createSequentialGroup()
                .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(jSeparator1)
            .addComponent(jlNomeConsumidor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jpConsumidorLayout.setVerticalGroup(jpConsumidorLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpConsumidorLayout.createSequentialGroup()
                .addContainerGap(11, Short.MAX_VALUE)
                .addGroup(jpConsumidorLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel3, Alignment.TRAILING)
                    .addComponent(jLabel10, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jlNomeConsumidor, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
        );

        jpVendedor.setMaximumSize(new Dimension(281, 55));
        jpVendedor.setMinimumSize(new Dimension(281, 55));
        jpVendedor.setPreferredSize(new Dimension(281, 55));

        jLabel9.setText("Vendedor");

        jSeparator2.setForeground(new Color(204, 204, 204));

        jlNomeVendedor.setText(" ");

        jLabel12.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel12.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); // NOI18N
        jLabel12.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabel12.setForeground(new Color(204, 204, 204));
        jLabel12.setPreferredSize(new Dimension(20, 15));
        // The minus icon clears the seller, so getPDV leaves the seller fields out of the Doc.
        jLabel12.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jLabel12MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jLabel12MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jLabel12MousePressed(evt);
            }
        });

        GroupLayout jpVendedorLayout = new GroupLayout(jpVendedor);
        jpVendedor.setLayout(jpVendedorLayout);
        jpVendedorLayout.setHorizontalGroup(jpVendedorLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jSeparator2)
            .addGroup(jpVendedorLayout.createSequentialGroup()
                .addGroup(jpVendedorLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jlNomeVendedor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpVendedorLayout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpVendedorLayout.setVerticalGroup(jpVendedorLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jpVendedorLayout.createSequentialGroup()
                .addContainerGap(9, Short.MAX_VALUE)
                .addGroup(jpVendedorLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel9, Alignment.TRAILING)
                    .addComponent(jLabel12, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jlNomeVendedor))
        );

        jpLimiteCredito.setMaximumSize(new Dimension(281, 55));
        jpLimiteCredito.setMinimumSize(new Dimension(281, 55));
        jpLimiteCredito.setPreferredSize(new Dimension(281, 55));
        // Three rows of label/value pairs: limit, used and available credit. limiteCredito writes
        // the three value labels.
        jpLimiteCredito.setLayout(new GridLayout(3, 0, -15, 5));

        jLabelLimiteCredito.setText("Limite de crédito:");
        jpLimiteCredito.add(jLabelLimiteCredito);

        jlLimiteCredito.setHorizontalAlignment(SwingConstants.RIGHT);
        jlLimiteCredito.setText("R$ 0,00");
        jpLimiteCredito.add(jlLimiteCredito);

        jLabelLimiteCreditoUtilizado.setText("Limite de crédito utilizado:");
        jpLimiteCredito.add(jLabelLimiteCreditoUtilizado);

        jlLimiteCreditoUtilizado.setHorizontalAlignment(SwingConstants.RIGHT);
        jlLimiteCreditoUtilizado.setText("R$ 0,00");
        jpLimiteCredito.add(jlLimiteCreditoUtilizado);

        jLabelLimiteCreditoDisponivel.setText("Limite de crédito disponível:");
        jLabelLimiteCreditoDisponivel.setPreferredSize(new Dimension(160, 16));
        jpLimiteCredito.add(jLabelLimiteCreditoDisponivel);

        jlLimiteCreditoDisponivel.setHorizontalAlignment(SwingConstants.RIGHT);
        jlLimiteCreditoDisponivel.setText("R$ 0,00");
        jpLimiteCredito.add(jlLimiteCreditoDisponivel);

        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_info_20px.png"))); // NOI18N
        jLabel2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jLabel2.setFocusable(false);
        jLabel2.setToolTipText("Informações sobre o campo de pesquisa de produtos");
        // The info icon opens a help dialog about the product code field.
        jLabel2.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jLabel2MousePressed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jpVendedor, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jpConsumidor, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 285, Short.MAX_VALUE)
                    .addComponent(jpLimiteCredito, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addGap(37, 37, 37)
                .addComponent(jpConsumidor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jpVendedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jpLimiteCredito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jPanelSidebar.add(jPanel3, BorderLayout.CENTER);

        jPanelObs.setPreferredSize(new Dimension(300, 200));
        jPanelObs.setLayout(new AbsoluteLayout());

        jScrollPane2.setBorder(BorderFactory.createEtchedBorder());

        jtaObs.setColumns(20);
        jtaObs.setFont(new Font("Calibri", 0, 14));
        jtaObs.setRows(5);
        // Observation text goes into observacao1 of the Doc. The key listener passes the shortcut
        // keys through events.
        jtaObs.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtaObsKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtaObsKeyTyped(evt);
            }
        });
        jScrollPane2.setViewportView(jtaObs);

        jPanelObs.add(jScrollPane2, new AbsoluteConstraints(10, 26, 280, 160));

        jLabel11.setText("Observações:");
        jPanelObs.add(jLabel11, new AbsoluteConstraints(10, 10, -1, -1));

        jPanelSidebar.add(jPanelObs, BorderLayout.SOUTH);

        jPanelCenter.add(jPanelSidebar, BorderLayout.WEST);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setLayout(new BorderLayout());

        jPanelTableProducts.setPreferredSize(new Dimension(1386, 500));

        jScrollPane1.setBorder(null);
        jScrollPane1.setOpaque(false);

        jTable.setFont(new Font("Segoe UI Symbol", 0, 14));
        // The addRow calls in adicionarItens and carregaDocumento pass their values by position,
        // so they must follow this header order. Every other access goes through getColumn by
        // name.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Descrição", "UN", "Quantidade", "Valor", "Total", "VlrDesc", "VlrAcr", "Servico", "Produto"
            }
        ) {
            // Editable columns are Descrição, Quantidade, Valor, VlrDesc and VlrAcr. Only edits to
            // Quantidade and Valor trigger a recalculation, through jTablePropertyChange.
            boolean[] canEdit = new boolean [] {
                false, true, false, true, true, false, true, true, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Allowing column selection lets getSelectedColumn report the cell being edited. The edit
        // handler and the Tab handler both rely on that.
        jTable.setColumnSelectionAllowed(true);
        jTable.setFocusCycleRoot(true);
        jTable.setGridColor(new Color(204, 204, 204));
        jTable.setNextFocusableComponent(jtfProdutoCodigo);
        jTable.setSelectionBackground(new Color(117, 180, 230));
        jTable.setSelectionForeground(new Color(247, 247, 247));
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTableFocusLost(evt);
            }
        });
        // The table fires a "tableCellEditor" property change whenever an editor is installed or
        // removed; jTablePropertyChange reacts to the removal.
        jTable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTablePropertyChange(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Fixes the widths of the code, unit, quantity, value and total columns so only the
        // description column stretches with the window.
        jTable.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(80);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(80);
            jTable.getColumnModel().getColumn(0).setMaxWidth(80);
            jTable.getColumnModel().getColumn(2).setMinWidth(50);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(2).setMaxWidth(50);
            jTable.getColumnModel().getColumn(3).setMinWidth(150);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(150);
            jTable.getColumnModel().getColumn(3).setMaxWidth(150);
            jTable.getColumnModel().getColumn(4).setMinWidth(150);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(150);
            jTable.getColumnModel().getColumn(4).setMaxWidth(150);
            jTable.getColumnModel().getColumn(5).setMinWidth(150);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(150);
            jTable.getColumnModel().getColumn(5).setMaxWidth(150);
            // Columns 6 to 9 (VlrDesc, VlrAcr, Servico, Produto) get zero width. They stay in the
            // model to carry each row's discount share, surcharge share, service flag and Produto
            // object without being seen.
            jTable.getColumnModel().getColumn(6).setMinWidth(0);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(6).setMaxWidth(0);
            jTable.getColumnModel().getColumn(7).setMinWidth(0);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(7).setMaxWidth(0);
            jTable.getColumnModel().getColumn(8).setMinWidth(0);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(8).setMaxWidth(0);
            jTable.getColumnModel().getColumn(9).setMinWidth(0);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(9).setMaxWidth(0);
        }

        GroupLayout jPanelTableProductsLayout = new GroupLayout(jPanelTableProducts);
        jPanelTableProducts.setLayout(jPanelTableProductsLayout);
        jPanelTableProductsLayout.setHorizontalGroup(jPanelTableProductsLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 954, Short.MAX_VALUE)
        );
        jPanelTableProductsLayout.setVerticalGroup(jPanelTableProductsLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jScrollPane1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 386, Short.MAX_VALUE)
        );

        jPanel2.add(jPanelTableProducts, BorderLayout.CENTER);

        jPanelTotais.setMinimumSize(new Dimension(1200, 100));
        jPanelTotais.setPreferredSize(new Dimension(1200, 110));
        jPanelTotais.setRequestFocusEnabled(false);

        jlVlrTotalPedido.setFont(new Font("Segoe UI Symbol", 0, 48));
        jlVlrTotalPedido.setHorizontalAlignment(SwingConstants.RIGHT);
        jlVlrTotalPedido.setText("0,00");

        jLabel4.setFont(new Font("Segoe UI Symbol", 1, 14));
        jLabel4.setText("Total");

        jLabel5.setFont(new Font("Segoe UI Symbol", 0, 14));
        jLabel5.setText("Quantidade:");

        jlQtdItens.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlQtdItens.setText("0");

        jLabel6.setFont(new Font("Segoe UI Symbol", 0, 14));
        jLabel6.setText("Produtos:");

        jlVlrSubtotalPedido.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlVlrSubtotalPedido.setHorizontalAlignment(SwingConstants.LEFT);
        jlVlrSubtotalPedido.setText("0,00");

        jlR$Subtotal.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlR$Subtotal.setText("R$");

        jLabel7.setFont(new Font("Segoe UI Symbol", 0, 14));
        jLabel7.setForeground(new Color(244, 56, 56));
        jLabel7.setText("Desconto:");

        jlR$Desconto.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlR$Desconto.setForeground(new Color(244, 56, 56));
        jlR$Desconto.setText("R$");

        jlVlrDescontoPedido.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlVlrDescontoPedido.setForeground(new Color(244, 56, 56));
        jlVlrDescontoPedido.setHorizontalAlignment(SwingConstants.LEFT);
        jlVlrDescontoPedido.setText("0,00");

        jLabel15.setFont(new Font("Segoe UI Symbol", 0, 14));
        jLabel15.setText("Acréscimo:");

        jlR$Acrescimo.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlR$Acrescimo.setText("R$");

        jlVlrAcrescimoPedido.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlVlrAcrescimoPedido.setHorizontalAlignment(SwingConstants.LEFT);
        jlVlrAcrescimoPedido.setText("0,00");

        jLabel8.setFont(new Font("Segoe UI Symbol", 0, 14));
        jLabel8.setText("Serviços:");

        jlR$Servicos.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlR$Servicos.setText("R$");

        jlVlrServicosPedido.setFont(new Font("Segoe UI Symbol", 1, 14));
        jlVlrServicosPedido.setHorizontalAlignment(SwingConstants.LEFT);
        jlVlrServicosPedido.setText("0,00");

        GroupLayout jPanelTotaisLayout = new GroupLayout(jPanelTotais);
        jPanelTotais.setLayout(jPanelTotaisLayout);
        jPanelTotaisLayout.setHorizontalGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTotaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(jPanelTotaisLayout.createSequentialGroup()
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(jlR$Acrescimo)
                            .addComponent(jlR$Desconto)
                            .addComponent(jlR$Servicos)
                            .addComponent(jlR$Subtotal))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.TRAILING)
                            .addComponent(jlVlrServicosPedido, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
                            .addComponent(jlVlrDescontoPedido, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlVlrAcrescimoPedido, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlVlrSubtotalPedido, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jlQtdItens, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(231, 231, 231)
                .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jlVlrTotalPedido, Alignment.TRAILING)
                    .addComponent(jLabel4, Alignment.TRAILING))
                .addGap(26, 26, 26))
        );
        jPanelTotaisLayout.setVerticalGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(jPanelTotaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.TRAILING)
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlQtdItens, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(jPanelTotaisLayout.createSequentialGroup()
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlR$Acrescimo, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrAcrescimoPedido, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlR$Desconto, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrDescontoPedido, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jlR$Servicos, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrServicosPedido, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanelTotaisLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jlR$Subtotal, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrSubtotalPedido, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanelTotaisLayout.createSequentialGroup()
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jlVlrTotalPedido, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );

        jPanel2.add(jPanelTotais, BorderLayout.SOUTH);

        jPanelCenter.add(jPanel2, BorderLayout.CENTER);

        jPanel4.add(jPanelCenter, BorderLayout.CENTER);

        jPanelFooter.setBackground(new Color(74, 74, 74));
        jPanelFooter.setMinimumSize(new Dimension(770, 40));
        jPanelFooter.setPreferredSize(new Dimension(770, 40));

        jlFechar.setText("Fechar (Esc)");
        jlFechar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlFechar.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlFechar.setForeground(new Color(240, 240, 240));
        jlFechar.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlFecharMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlFecharMouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlFecharMousePressed(evt);
            }
        });

        jFaturasF11.setText("Fatura (F11)");
        jFaturasF11.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jFaturasF11.setFont(new Font("Segoe UI Symbol", 0, 13));
        jFaturasF11.setForeground(new Color(240, 240, 240));
        jFaturasF11.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jFaturasF11MousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jFaturasF11MouseReleased(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                jFaturasF11MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jFaturasF11MouseExited(evt);
            }
        });

        jlOperador.setBackground(new Color(255, 255, 255));
        jlOperador.setFont(new Font("Segoe UI Symbol", 0, 12));
        jlOperador.setForeground(new Color(240, 240, 240));
        jlOperador.setText("Operador: ");

        jlFinalizarF12.setText("Venda Rápida (F12)");
        jlFinalizarF12.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlFinalizarF12.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlFinalizarF12.setForeground(new Color(240, 240, 240));
        jlFinalizarF12.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jlFinalizarF12MousePressed(evt);
            }
            public void mouseEntered(MouseEvent evt) {
                jlFinalizarF12MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlFinalizarF12MouseExited(evt);
            }
        });

        jlCondicionalF10.setText("Condicional (F10)");
        jlCondicionalF10.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlCondicionalF10.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlCondicionalF10.setForeground(new Color(240, 240, 240));
        jlCondicionalF10.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlCondicionalF10MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlCondicionalF10MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlCondicionalF10MousePressed(evt);
            }
        });

        jlAcrescimoF8.setText("Acréscimo (F8)");
        jlAcrescimoF8.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlAcrescimoF8.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlAcrescimoF8.setForeground(new Color(240, 240, 240));
        jlAcrescimoF8.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlAcrescimoF8MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlAcrescimoF8MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlAcrescimoF8MousePressed(evt);
            }
        });

        jlDescontolF7.setText("Desconto (F7)");
        jlDescontolF7.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlDescontolF7.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlDescontolF7.setForeground(new Color(240, 240, 240));
        jlDescontolF7.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlDescontolF7MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlDescontolF7MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlDescontolF7MousePressed(evt);
            }
        });

        jlVendedorF5.setText("Vendedor (F5)");
        jlVendedorF5.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlVendedorF5.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlVendedorF5.setForeground(new Color(240, 240, 240));
        jlVendedorF5.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlVendedorF5MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlVendedorF5MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlVendedorF5MousePressed(evt);
            }
        });

        jlConsumidorF4.setText("Cliente (F4)");
        jlConsumidorF4.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jlConsumidorF4.setFont(new Font("Segoe UI Symbol", 0, 13));
        jlConsumidorF4.setForeground(new Color(240, 240, 240));
        jlConsumidorF4.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                jlConsumidorF4MouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                jlConsumidorF4MouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jlConsumidorF4MousePressed(evt);
            }
        });

        jbGaveta.setText("Gaveta (F3)");
        jbGaveta.setContentAreaFilled(false);
        jbGaveta.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbGaveta.setForeground(new Color(255, 255, 255));
        jbGaveta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbGavetaActionPerformed(evt);
            }
        });
        jbGaveta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jbGavetaKeyPressed(evt);
            }
        });

        GroupLayout jPanelFooterLayout = new GroupLayout(jPanelFooter);
        jPanelFooter.setLayout(jPanelFooterLayout);
        jPanelFooterLayout.setHorizontalGroup(jPanelFooterLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, jPanelFooterLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlOperador, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbGaveta)
                .addPreferredGap(ComponentPlacement.RELATED, 180, Short.MAX_VALUE)
                .addComponent(jlConsumidorF4)
                .addGap(18, 18, 18)
                .addComponent(jlVendedorF5)
                .addGap(18, 18, 18)
                .addComponent(jlDescontolF7)
                .addGap(18, 18, 18)
                .addComponent(jlAcrescimoF8)
                .addGap(18, 18, 18)
                .addComponent(jlCondicionalF10)
                .addGap(18, 18, 18)
                .addComponent(jFaturasF11)
                .addGap(18, 18, 18)
                .addComponent(jlFinalizarF12)
                .addGap(18, 18, 18)
                .addComponent(jlFechar)
                .addContainerGap())
        );
        jPanelFooterLayout.setVerticalGroup(jPanelFooterLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(jlFechar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlFinalizarF12, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jFaturasF11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlCondicionalF10, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlAcrescimoF8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlDescontolF7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlVendedorF5, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jlConsumidorF4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(Alignment.TRAILING, jPanelFooterLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanelFooterLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jlOperador, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jbGaveta, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel4.add(jPanelFooter, BorderLayout.SOUTH);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, 1258, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        // pack gives a provisional size; the constructor later resizes the dialog to the whole
        // screen.
        pack();
    }//GEN-END:initComponents

    /**
     * Every footer shortcut label uses the same pair of colors: light blue while hovered and
     * near-white again when the mouse leaves.
     */
    private void jlFecharMouseEntered(MouseEvent evt) {
        jlFechar.setForeground(new Color(131, 206, 255));
    }

    private void jlFecharMouseExited(MouseEvent evt) {
        jlFechar.setForeground(new Color(240, 240, 240));
    }

    /**
     * Keyboard shortcuts while the table has focus. They are the same actions as events() and the
     * footer labels, plus Delete to remove the selected row and Tab handling.
     */
    private void jTableKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTableKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            excluirItem();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F3) {
            abrirGaveta();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            pesquisarVendedor();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F7) {
            descontoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F8) {
            acrescimoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F10) {
            finalizaPDVF10();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            finalizaPDVF11();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            finalizaPDVF12();
        }

        // Tab on column 5, the Total column, sends focus back to the code field and moves the
        // selection to column 0 of the last row, ready for the next product.
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            int column = this.jTable.getSelectedColumn();
            if (column == 5) {
                this.jtfProdutoCodigo.requestFocus();
                this.jTable.changeSelection(jTable.getRowCount() - 1, 0, false, false);
            }
        }
        // Because | binds tighter than &&, this reads as (Ctrl or Shift) and Delete, so either
        // Ctrl+Delete or Shift+Delete asks whether to reset the form.
        if (evt.isControlDown() | evt.isShiftDown() && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int result = JOptionPane.showConfirmDialog(this, "Deseja reiniciar a tela de emissão?", "Reiniciar tela", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                reinicializaVenda();
            }
        }

        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarProdutos();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairPDV();
        }

    }//GEN-LAST:event_jTableKeyPressed

    private void jTableFocusLost(FocusEvent evt) {//GEN-FIRST:event_jTableFocusLost

    }//GEN-LAST:event_jTableFocusLost

    /**
     * Reacts when cell editing ends. The property name is "tableCellEditor" and isEditing is
     * already false, which means the editor was just removed and its value stored. The row and
     * column are taken from the selection.
     */
    private void jTablePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jTablePropertyChange
        if (("tableCellEditor".equals(evt.getPropertyName()) && !jTable.isEditing())) {

            int linha = this.jTable.getSelectedRow();
            int coluna = this.jTable.getSelectedColumn();

            // Nothing is selected, for example when the table was just emptied, so there is no
            // cell to recalculate.
            if (linha == -1 || coluna == -1) {
                return;
            }
            // The selected column is a view index. Since reordering is disabled, comparing it with
            // getColumn by name is enough to tell which cell was edited.
            if (coluna == getColumn("Quantidade")) {
                // Cells written by this class hold formatted Strings, and the default editor
                // stores the text typed, so the cast to String holds for the Quantidade and Valor
                // columns.
                String quantidade = (String) this.jTable.getValueAt(linha, coluna);
                EditarQuantidade(quantidade, linha);
            }

            if (coluna == getColumn("Valor")) {
                String valor = (String) this.jTable.getValueAt(linha, coluna);
                EditarValor(valor, linha);
            }
        }
    }//GEN-LAST:event_jTablePropertyChange

    private void jFaturasF11MouseEntered(MouseEvent evt) {
        jFaturasF11.setForeground(new Color(131, 206, 255));
    }

    private void jFaturasF11MouseExited(MouseEvent evt) {
        jFaturasF11.setForeground(new Color(240, 240, 240));
    }

    /**
     * Clicking the label runs the same invoice checkout as the F11 key.
     */
    private void jFaturasF11MousePressed(MouseEvent evt) {
        finalizaPDVF11();
    }

    private void jlFecharMousePressed(MouseEvent evt) {
        sairPDV();
    }

    private void jlFinalizarF12MouseEntered(MouseEvent evt) {
        jlFinalizarF12.setForeground(new Color(131, 206, 255));
    }

    private void jlFinalizarF12MouseExited(MouseEvent evt) {
        jlFinalizarF12.setForeground(new Color(240, 240, 240));
    }

    private void jlFinalizarF12MousePressed(MouseEvent evt) {
        jtfProdutoCodigo.requestFocus();
        this.finalizaPDVF12();
    }

    private void jlCondicionalF10MouseEntered(MouseEvent evt) {
        jlCondicionalF10.setForeground(new Color(131, 206, 255));
    }

    private void jlCondicionalF10MouseExited(MouseEvent evt) {
        jlCondicionalF10.setForeground(new Color(240, 240, 240));
    }

    private void jlCondicionalF10MousePressed(MouseEvent evt) {
        this.finalizaPDVF10();
    }

    private void jlAcrescimoF8MouseEntered(MouseEvent evt) {
        jlAcrescimoF8.setForeground(new Color(131, 206, 255));
    }

    private void jlAcrescimoF8MouseExited(MouseEvent evt) {
        jlAcrescimoF8.setForeground(new Color(240, 240, 240));
    }

    private void jlAcrescimoF8MousePressed(MouseEvent evt) {
        this.acrescimoPDV();
    }

    private void jlDescontolF7MouseEntered(MouseEvent evt) {
        jlDescontolF7.setForeground(new Color(131, 206, 255));
    }

    private void jlDescontolF7MouseExited(MouseEvent evt) {
        jlDescontolF7.setForeground(new Color(240, 240, 240));
    }

    private void jlDescontolF7MousePressed(MouseEvent evt) {
        this.descontoPDV();
    }

    private void jlVendedorF5MouseEntered(MouseEvent evt) {
        jlVendedorF5.setForeground(new Color(131, 206, 255));
    }

    private void jlVendedorF5MouseExited(MouseEvent evt) {
        jlVendedorF5.setForeground(new Color(240, 240, 240));
    }

    private void jlVendedorF5MousePressed(MouseEvent evt) {
        this.pesquisarVendedor();
    }

    /**
     * Opens the person search filtered to sellers. A null result, as when the search is cancelled,
     * keeps the current seller.
     */
    private void pesquisarVendedor() {
        Pessoa vendedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.VENDEDOR);
        if (vendedorSelecionado != null) {
            this.vendedor = vendedorSelecionado;
            this.jlNomeVendedor.setText(vendedorSelecionado.getId() + " - " + vendedorSelecionado.getNome());
            this.jpVendedor.setVisible(true);
        }
    }

    private void jlConsumidorF4MouseEntered(MouseEvent evt) {
        jlConsumidorF4.setForeground(new Color(131, 206, 255));
    }

    private void jlConsumidorF4MouseExited(MouseEvent evt) {
        jlConsumidorF4.setForeground(new Color(240, 240, 240));
    }

    private void jlConsumidorF4MousePressed(MouseEvent evt) {
        this.pesquisarCliente();
    }

    /**
     * Opens the person search filtered to clients. A selected client also refreshes the credit
     * panel through limiteCredito. A cancelled search keeps the current client.
     */
    private void pesquisarCliente() {
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (clienteSelecionado != null) {
            this.cliente = clienteSelecionado;
            this.jlNomeConsumidor.setText(clienteSelecionado.getId() + " - " + clienteSelecionado.getNome());
            this.jpConsumidor.setVisible(true);
            limiteCredito(clienteSelecionado);
        }
    }

    private void jLabel10MouseEntered(MouseEvent evt) {
        jLabel10.setForeground(new Color(131, 206, 255));
    }

    private void jLabel10MouseExited(MouseEvent evt) {
        jLabel10.setForeground(new Color(204, 204, 204));
    }

    /**
     * Clears the client and resets the three credit labels to "R$ 0,00". validaVenda reads those
     * labels, so the credit check is skipped until another client is chosen.
     */
    private void jLabel10MousePressed(MouseEvent evt) {
        this.cliente = null;
        this.jlNomeConsumidor.setText("");
        this.jpConsumidor.setVisible(false);
        this.jlLimiteCredito.setText("R$ 0,00");
        this.jlLimiteCreditoUtilizado.setText("R$ 0,00");
        this.jlLimiteCreditoDisponivel.setText("R$ 0,00");
        this.jpLimiteCredito.setVisible(false);
    }

    private void jLabel12MouseEntered(MouseEvent evt) {
        jLabel12.setForeground(new Color(131, 206, 255));
    }

    private void jLabel12MouseExited(MouseEvent evt) {
        jLabel12.setForeground(new Color(204, 204, 204));
    }

    /**
     * Clears the seller; the next getPDV leaves the seller fields out of the Doc.
     */
    private void jLabel12MousePressed(MouseEvent evt) {
        this.vendedor = null;
        this.jlNomeVendedor.setText("");
        this.jpVendedor.setVisible(false);
    }

    private void jLabel2MousePressed(MouseEvent evt) {
        FrmCadPedidoInfo.get();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
        this.pesquisarProdutos();
    }

    /**
     * Same shortcut set as events(), repeated for the search button.
     */
    private void jButton1KeyPressed(KeyEvent evt) {
        if (evt.isControlDown() | evt.isShiftDown() && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int result = JOptionPane.showConfirmDialog(this, "Deseja reiniciar a tela de emissão?", "Reiniciar tela", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                reinicializaVenda();
            }
        }

        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarProdutos();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F3) {
            abrirGaveta();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            pesquisarVendedor();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F7) {
            descontoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F8) {
            acrescimoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F10) {
            finalizaPDVF10();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            finalizaPDVF11();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            finalizaPDVF12();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairPDV();
        }
    }

    private void jFaturasF11MouseReleased(MouseEvent evt) {

    }

    /**
     * Shortcuts work from the observation box through events(); Tab moves focus to the table.
     */
    private void jtaObsKeyPressed(KeyEvent evt) {
        events(evt);
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            this.jTable.requestFocus();
        }
    }

    private void jtaObsKeyTyped(KeyEvent evt) {

    }

    /**
     * Shows the stored unscaled image in a message dialog titled with the product name currently
     * in the description field.
     */
    private void jlImgProdutoMouseClicked(MouseEvent evt) {
        if (this.imageIcon != null) {
            JOptionPane.showMessageDialog(this, "", this.jtfProdutoDescricao.getText(), JOptionPane.INFORMATION_MESSAGE, this.imageIcon);
        }
    }

    private void jbGavetaActionPerformed(ActionEvent evt) {
        abrirGaveta();
    }

    private void jbGavetaKeyPressed(KeyEvent evt) {
    }

    /**
     * Compares the trimmed, lower-cased text, so the leading spaces and capital letter of the
     * placeholder do not matter. The larger upright font used for typing is restored.
     */
    private void jtfProdutoCodigoFocusGained(FocusEvent evt) {
        if (this.jtfProdutoCodigo.getText().trim().toLowerCase().equals("insira um produto")) {
            this.jtfProdutoCodigo.setText("");
            this.jtfProdutoCodigo.setFont(new Font("Segoe UI Symbol", 0, 18));
        }

    }

    /**
     * Puts back the placeholder with six leading spaces in a small italic font. AdicionarProduto
     * compares against this exact string, so the two must stay identical.
     */
    private void jtfProdutoCodigoFocusLost(FocusEvent evt) {
        if (this.jtfProdutoCodigo.getText().equals("")) {
            this.jtfProdutoCodigo.setText("      Insira um produto");
            this.jtfProdutoCodigo.setFont(new Font("Segoe UI Symbol", Font.ITALIC, 13));
        }

    }

    /**
     * Tab or Enter with text in the field resolves the code. Tab also moves focus to the table.
     * The shortcut keys are then passed through events() for every key.
     */
    private void jtfProdutoCodigoKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            if ((!this.jtfProdutoCodigo.getText().equals("")) | !this.jtfProdutoCodigo.getText().replace(this.jtfProdutoCodigo.getText() + "*", "").equals("")) {
                buscarProduto();
            }
            this.jTable.requestFocus();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if ((!this.jtfProdutoCodigo.getText().equals("")) | !this.jtfProdutoCodigo.getText().replace(this.jtfProdutoCodigo.getText() + "*", "").equals("")) {
                buscarProduto();
            }

        }

        events(evt);
    }

    /**
     * Consumes any typed character other than the digits and , * = /, so only codes, quantities
     * and formulas can be typed. setText calls from code are not filtered.
     */
    private void jtfProdutoCodigoKeyTyped(KeyEvent evt) {
        String caracteres = "0987654321,*=/";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }

    }

    /**
     * Stops the clock and clears the singleton so the next getInstancia builds a new form.
     */
    private void formWindowClosed(WindowEvent evt) {
        if (timerHora != null) {
            timerHora.stop();
        }
        instancia = null;
    }

    /**
     * Quick-sale checkout. It refuses an empty table. Otherwise it commits any cell still being
     * edited, checks activation, clears the product panel and hands a Doc with cash payment
     * (A_VISTA) to the quick-sale dialog.
     */
    public void finalizaPDVF12() {
        if (this.jTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(rootPane, "Você não pode finalizar o Pedido de Venda sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Stopping the editor stores the typed value and fires the property change that
            // recalculates the row, so getPDV reads up-to-date totals.
            if (this.jTable.isEditing()) {
                this.jTable.getCellEditor().stopCellEditing();
            }

            // When the activation check fails, the activation dialog opens, and once it returns
            // the code goes on to the checkout.
            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            boolean isSistemaAtivado = crmService.verificarSituacaoChaveDeAcesso(empresa);
            if (!isSistemaAtivado) {
                AcessoChaveAtivacao.open(this, empresa);
            }

            this.jtfProdutoDescricao.setText("");
            this.jtfVlrVenda.setText("");

            Doc doc = getPDV(numeroPDV);
            doc.setCondPag(DocUtil.CondPag.A_VISTA);

            FrmCadPedidoVendaRapida.get(this, doc);
        }
    }

    /**
     * Invoice checkout. The commit step runs first so validaVenda sees current totals. validaVenda
     * then requires rows, a client, and, when the order is over the available credit, a release
     * password. Only after that does the invoice dialog open.
     */
    public void finalizaPDVF11() {
        if (this.jTable.isEditing()) {
            this.jTable.getCellEditor().stopCellEditing();
        }
        if (this.validaVenda()) {
            this.jtfProdutoDescricao.setText("");
            this.jtfVlrVenda.setText("");

            Empresa empresa = FrmPrincipal.getEmpresaAtual();
            boolean isSistemaAtivado = crmService.verificarSituacaoChaveDeAcesso(empresa);
            if (!isSistemaAtivado) {
                AcessoChaveAtivacao.open(this, empresa);
            }

            Doc doc = getPDV(numeroPDV);
            FrmCadPedidoFatura.get(this, doc);
        }
    }

    /**
     * Conditional checkout. It needs rows and a client. Without a client it shows a notice and
     * opens the client search. If the client is still null after the search, nothing more happens.
     * Otherwise it opens the conditional dialog with situation PDV_CONDICIONAL, passing this
     * dialog twice.
     */
    public void finalizaPDVF10() {
        if (this.jTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(rootPane, "Você não pode finalizar o Pedido de Venda sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        } else {
            if (this.cliente == null) {
                JOptionPane.showMessageDialog(rootPane, "Informe o consumidor antes de gerar o condicional!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                pesquisarCliente();
            }
            if (this.cliente != null) {
                if (this.jTable.isEditing()) {
                    this.jTable.getCellEditor().stopCellEditing();
                }
                this.jtfProdutoDescricao.setText("");
                this.jtfVlrVenda.setText("");

                Doc doc = getPDV(numeroPDV);
                doc.setSituacao(Situacao.PDV_CONDICIONAL);
                FrmCadPedidoCondicional.get(this, this, doc);
            }
        }
    }

    /**
     * Reads the field in four formats and passes each to verificaProduto with a type: a 13-digit
     * scale barcode starting with 2 ("KG"), quantity*code ("NORMAL"), code=items/total
     * ("FORMULA"), or a plain code ("NORMAL", quantity 1). The same text is read into both
     * variables and each branch cuts out its own part.
     */
    public void buscarProduto() {
        String produto = this.jtfProdutoCodigo.getText();
        String qtd = this.jtfProdutoCodigo.getText();

        // Scale barcode. The product code is the campoTamanho digits after the leading 2 (default
        // 5), parsed as an int to drop leading zeros. Example with "2001230001505": substring(1,
        // 6) is "00123", which becomes "123".
        if (produto.length() == 13 && produto.startsWith("2")) {
            int campoTamanho = ErpApplication.EProp.prop().getInt("FrmExportaBalanca.campo.tamanho", 5);
            produto = String.valueOf(Integer.parseInt(produto.substring(1, campoTamanho + 1)));

            String campoChave = ErpApplication.EProp.prop().getString("FrmExportaBalanca.campo.chave", "Quantidade");
            // The amount always comes from characters 7 to 9 and 10 to 11, with a dot between
            // them, whatever campoTamanho is. Example: "2001230001505" gives "001.50", which is
            // 1.50.
            qtd = qtd.substring(7, 10) + "." + qtd.substring(10, 12);

            // When the configured key field is Quantidade, the barcode amount is the quantity.
            // Otherwise it is a total value with quantity 1, and verificaProduto works out the
            // weight as value divided by price.
            if (campoChave.equals("Quantidade")) {
                this.verificaProduto(produto, new BigDecimal(qtd), BigDecimal.ZERO, "KG");
            } else {
                this.verificaProduto(produto, BigDecimal.ONE, new BigDecimal(qtd), "KG");
            }
            return;
        }

        // Quantity*code, for example "3*123" gives product 123 with quantity 3. A decimal comma is
        // accepted: "1,5*123" gives 1.5.
        if (produto.contains("*")) {
            String[] produtoSplit = produto.split("\\*");
            produto = produtoSplit[1].trim();

            String[] qtdSplit = qtd.split("\\*");
            qtd = qtdSplit[0].trim();

            this.verificaProduto(produto, new BigDecimal(qtd.replace(",", ".")), BigDecimal.ZERO, "NORMAL");
            return;
        }

        // Formula code=items/total, for example "123=4/10" gives product 123 with 4 items that
        // together cost 10.
        if (produto.contains("=") && produto.contains("/")) {
            String[] parts = produto.split("\\=");
            String calculo = parts[1].trim();
            produto = parts[0].trim();

            String[] calculoParts = calculo.split("\\/");
            BigDecimal items = new BigDecimal(calculoParts[0].trim());
            BigDecimal vlrTotal = new BigDecimal(calculoParts[1].trim());
            this.verificaProduto(produto, items, vlrTotal, "FORMULA");
            return;
        }

        // A slash with no equals sign cannot be a formula, so it is rejected before any lookup.
        if (!produto.contains("=") && produto.contains("/")) {
            JOptionPane.showMessageDialog(this, "Formula inválida");
            return;
        }

        this.verificaProduto(produto, BigDecimal.ONE, BigDecimal.ZERO, "NORMAL");
    }

    /**
     * Commits an open edit, opens the product search in multi-select mode, and adds each chosen
     * product in the order returned.
     */
    public void pesquisarProdutos() {
        if (this.jTable.isEditing()) {
            this.jTable.getCellEditor().stopCellEditing();
        }
        List<Produto> listaSelecionados = FrmPesquisaProdutos.getProduto(true, true);
        listaSelecionados.forEach(produto -> {
            AdicionarProduto(produto);
        });
    }

    /**
     * Adds a product picked in the search. If the field is empty or shows the placeholder, the
     * product goes in with quantity 1. Otherwise any text already typed, such as "3*", is used as
     * a prefix: the product id is appended and the result read as quantity*code.
     */
    public void AdicionarProduto(Produto produto) {
        if (this.jtfProdutoCodigo.getText().equals("      Insira um produto") || this.jtfProdutoCodigo.getText().equals("")) {
            verificaProduto(produto.getId().toString(), BigDecimal.ONE, BigDecimal.ZERO, "NORMAL", produto);
            this.jtfProdutoCodigo.setText("");
            this.jtfProdutoCodigo.setFont(new Font("Segoe UI Symbol", 0, 18));
        } else {
            // Example: the operator types "3*" and picks product 45. The field becomes "3*45", so
            // the quantity is 3. A prefix that does not parse as a number, such as "1,2,3*",
            // throws here, and the message dialog reports it.
            try {
                this.jtfProdutoCodigo.setText(this.jtfProdutoCodigo.getText() + produto.getId().toString());
                String produtoCodigo = this.jtfProdutoCodigo.getText();
                String qtd = this.jtfProdutoCodigo.getText();

                if (produtoCodigo.contains("*")) {
                    String[] produtoSplit = produtoCodigo.split("\\*");
                    produtoCodigo = produtoSplit[1].trim();

                    String[] qtdSplit = qtd.split("\\*");
                    qtd = qtdSplit[0].trim();
                } else {
                    // Without "*", the quantity is 1. The code string does not matter here,
                    // because the Produto object is passed and verificaProduto then skips the
                    // lookup.
                    qtd = "1";
                }

                this.verificaProduto(produtoCodigo, new BigDecimal(qtd.replace(",", ".")), BigDecimal.ZERO, "NORMAL", produto);
                this.jtfProdutoCodigo.setText("");
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, "Erro ao setar idProduto, motivo: \n" + ex.getMessage());
            }

        }
    }

    /**
     * Lookup form: the product is found by its code.
     */
    public boolean verificaProduto(String codigo, BigDecimal qtd, BigDecimal vlrTotal, String tipo) {
        return verificaProduto(codigo, qtd, vlrTotal, tipo, null);
    }

    /**
     * Resolves the product, picks its price and adds it through adicionarItens. It returns false,
     * after clearing the product panel, when the product is not found, the price stays zero or an
     * exception occurs. A product passed in skips the lookup, and codigo is then not used.
     */
    public boolean verificaProduto(String codigo, BigDecimal qtd, BigDecimal vlrTotal, String tipo, Produto produto) {
        BigDecimal vlrVenda;

        try {
            if (produto == null) {
                Optional<Produto> optProduto = this.produtoController.findById(codigo);

                if (optProduto.isPresent()) {
                    produto = optProduto.get();
                }
            }

            // Unknown code: plays the validation sound, clears the field and the panel, and adds
            // nothing.
            if (produto == null) {
                TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
                this.jtfProdutoCodigo.setText("");
                this.jtfProdutoDescricao.setText("");
                this.jtfVlrVenda.setText("");
                return false;
            }

            // An active promotion replaces the sale price for every type except FORMULA, where the
            // unit price comes from the formula's own total.
            vlrVenda = produto.getVlrVenda();

            if (!"FORMULA".equals(tipo) && produto.isPromocaoAtiva()) {
                vlrVenda = produto.getPromocaoValor();
            }

            String unMed = "UN";
            if (produto.getUn().isPresent()) {
                unMed = produto.getUn().get().getUnMed();
            }

            String descricao = produto.getNome();
            this.jtfProdutoDescricao.setText(descricao);
            this.jtfProdutoDescricao.setCaretPosition(0);

            // A zero price opens FrmVlrUnitario so the operator can key in the unit price. FORMULA
            // skips this because its price comes from the formula.
            if (!"FORMULA".equals(tipo)) {
                if (vlrVenda.compareTo(BigDecimal.ZERO) == 0) {
                    this.jtfVlrVenda.setText("");

                    vlrVenda = FrmVlrUnitario.monta(this).get();
                }
            }

            // If the price is still zero after that prompt, the item is dropped and the panel
            // cleared.
            if (!"FORMULA".equals(tipo)) {
                if (vlrVenda.compareTo(BigDecimal.ZERO) == 0) {
                    this.jtfProdutoCodigo.setText("");
                    this.jtfProdutoDescricao.setText("");
                    this.jtfVlrVenda.setText("");

                    return false;
                }
            }

            StringBuilder produtoMsgPainel = new StringBuilder();

            switch (tipo) {
                // Weighed item. A non-zero total value turns the quantity into value divided by
                // price, with seven significant digits. Example: value 15.00 at price 10.00 gives
                // 1.5. The panel then shows the price x quantity, unit, and the total.
                case "KG":
                    BigDecimal vlrTotalKg = vlrTotal;
                    if (vlrTotalKg.compareTo(BigDecimal.ZERO) != 0) {
                        qtd = vlrTotalKg.divide(vlrVenda, MathContext.DECIMAL32);
                    }
                    produtoMsgPainel.append(FormatterUtil.currency(vlrVenda))
                            .append(" x ").append(FormatterUtil.currency(qtd, FormatterUtil.DF3))
                            .append(" ").append(unMed)
                            .append(" = ").append(FormatterUtil.currency(qtd.multiply(vlrVenda, MathContext.DECIMAL32)));
                    this.jtfVlrVenda.setText(produtoMsgPainel.toString());
                    // A product id of 0 counts as not found and shows a message. Any other id is
                    // added.
                    if (produto.getId() != 0) {
                        adicionarItens(produto.getId(), qtd, vlrVenda, unMed, descricao, produto.isServico(), produto);
                        return true;
                    }

                    JOptionPane.showMessageDialog(rootPane, "Problema ao localizar produto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    this.jtfProdutoCodigo.setText("");
                    return false;
                // The unit price is total divided by items, and the loop adds quantity 1 that many
                // times. Example: "123=4/10" gives a unit price of 2.5 and four calls. When the
                // non-duplicate parameter is on, the four calls merge into one row of quantity 4.
                // A fractional item count is truncated by intValue.
                case "FORMULA":
                    BigDecimal vlrUnit = vlrTotal.divide(qtd, MathContext.DECIMAL32);
                    for (int i = 0; i < qtd.intValue(); i++) {
                        if (produto.getId() == 0) {
                            JOptionPane.showMessageDialog(rootPane, "Problema ao localizar produto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                            this.jtfProdutoCodigo.setText("");
                            return false;
                        }
                        adicionarItens(produto.getId(), BigDecimal.ONE, vlrUnit, unMed, descricao, produto.isServico(), produto);
                    }
                    return true;
                // Normal item: shows price x quantity = total in the panel and adds the row with
                // the parsed quantity.
                default:
                    produtoMsgPainel.append(FormatterUtil.currency(vlrVenda))
                            .append(" x ").append(FormatterUtil.currency(qtd, FormatterUtil.DF3))
                            .append(" ").append(unMed)
                            .append(" = ").append(FormatterUtil.currency(qtd.multiply(vlrVenda, MathContext.DECIMAL32)));
                    this.jtfVlrVenda.setText(produtoMsgPainel.toString());
                    if (produto.getId() != 0) {
                        adicionarItens(produto.getId(), qtd, vlrVenda, unMed, descricao, produto.isServico(), produto);
                        return true;
                    }

                    JOptionPane.showMessageDialog(rootPane, "Problema ao localizar produto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    this.jtfProdutoCodigo.setText("");
                    return false;
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao buscar produto", ex).get();
            this.jtfProdutoCodigo.setText("");
            this.jtfProdutoDescricao.setText("");
            this.jtfVlrVenda.setText("");
            return false;
        }
    }

    /**
     * Scales the image to the current size of the picture panel. Before the panel is laid out its
     * size is 0, so 104 x 104 is used instead. Null restores the default basket icon and clears
     * the stored image.
     */
    private void setImagem(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
        if (imageIcon != null) {
            Image image = imageIcon.getImage();

            int width = this.pImage.getSize().width;
            int height = this.pImage.getSize().height;

            if (width == 0) {
                width = 104;
            }
            if (height == 0) {
                height = 104;
            }

            ImageIcon imgIcon = new ImageIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
            this.jlImgProduto.setIcon(imgIcon);
        } else {
            this.jlImgProduto.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_shopping_basket_120px_1.png")));
        }
    }

    /**
     * Adds a row or, when the PDV non-duplicate parameter is on, adds the quantity to a row with
     * the same code, description and unit price. It then updates the item count, clears the code
     * field and recalculates the totals.
     */
    public void adicionarItens(Long codigo, BigDecimal qtd, BigDecimal vlrVenda, String unMed, String descricao, boolean servico, Produto produto) throws Exception {
        setImagem(produto.getImagem().getImageUtil().getImageIcon());

        boolean tem = false;
        BigDecimal vlrTotal = qtd.multiply(vlrVenda);

        DefaultTableModel tabela = (DefaultTableModel) this.jTable.getModel();
        for (int i = 0; i < this.jTable.getRowCount(); i++) {
            Long codigoProduto = Long.parseLong(String.valueOf(this.jTable.getValueAt(i, getColumn("Código"))));
            String descricaoProduto = String.valueOf(this.jTable.getValueAt(i, getColumn("Descrição")));
            BigDecimal valorProduto = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Valor"))));

            // A row is merged only when all four conditions hold. A product sold at a different
            // price, such as a promotion that started meanwhile, gets a row of its own.
            if ((params.isPDVNaoDuplicaProdutos() && codigoProduto.longValue() == codigo.longValue())
                    && (descricaoProduto.equals(descricao) && valorProduto.compareTo(vlrVenda) == 0)) {
                tem = true;

                BigDecimal qtdAnterior = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Quantidade"))));
                BigDecimal valor = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Valor"))));
                // Example: a row holding 2 at 5.00 and another 3 added gives quantity 5 and total
                // 25.00.
                BigDecimal qtdFinal = qtdAnterior.add(qtd);
                BigDecimal vlrTotalAtualizado = qtdFinal.multiply(valor);

                this.jTable.setValueAt(FormatterUtil.currency(qtdFinal, FormatterUtil.DF3), i, getColumn("Quantidade"));
                this.jTable.setValueAt(FormatterUtil.currency(vlrTotalAtualizado, FormatterUtil.DFD), i, getColumn("Total"));
            }
        }

        // New rows get "0,00" for the hidden discount and surcharge shares. Those shares are
        // filled only when F7 or F8 is applied afterwards.
        if (!tem) {
            tabela.addRow(new Object[]{ // ['Código','Descrição','UN','Quantidade','Valor','Total']
                codigo,
                descricao,
                unMed,
                FormatterUtil.currency(qtd, FormatterUtil.DF3),
                FormatterUtil.currency(vlrVenda, FormatterUtil.DFD),
                FormatterUtil.currency(vlrTotal, FormatterUtil.DFD),
                "0,00",
                "0,00",
                servico,
                produto
            });
        }

        TocaAudioUtil.exec(TocaAudioUtil.Audio.OK);

        // The count label counts rows, not units, so a merged item does not change it.
        int itens = this.jTable.getRowCount();
        if (itens == 1) {
            this.jlQtdItens.setText("1 item");
        } else {
            this.jlQtdItens.setText(itens + " itens");
        }

        this.jtfProdutoCodigo.setText("");
        this.jtfProdutoCodigo.requestFocus();
        atualizaVlrSubTotal();

        // Selects column 1 of the last row even when the item was merged into an earlier row.
        this.jTable.changeSelection(jTable.getRowCount() - 1, 1, false, false);
    }

    /**
     * Called once editing of a quantity cell ends. It recomputes the total as new quantity times
     * unit price, writes all three cells back in their standard formats, and recalculates the
     * order totals. Example: quantity "2,5" at 4.00 gives 10.00.
     */
    public void EditarQuantidade(String quantidadeNova, int linha) {
        BigDecimal quantidade = FormatterUtil.currency(quantidadeNova);
        BigDecimal vlrUnitario = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(linha, getColumn("Valor"))));
        BigDecimal vlrTotal = quantidade.multiply(vlrUnitario);

        DefaultTableModel tableModel = ((DefaultTableModel) jTable.getModel());
        tableModel.setValueAt(FormatterUtil.currency(quantidade, FormatterUtil.DF3), linha, getColumn("Quantidade"));
        tableModel.setValueAt(FormatterUtil.currency(vlrUnitario, FormatterUtil.DFD), linha, getColumn("Valor"));
        tableModel.setValueAt(FormatterUtil.currency(vlrTotal, FormatterUtil.DFD), linha, getColumn("Total"));

        atualizaVlrSubTotal();
    }

    /**
     * Same as EditarQuantidade with the roles swapped: the new unit price times the existing
     * quantity gives the new total.
     */
    public void EditarValor(String valorNovo, int linha) {
        BigDecimal vlrUnitario = FormatterUtil.currency(valorNovo);
        BigDecimal quantidade = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(linha, getColumn("Quantidade"))));
        BigDecimal vlrTotal = quantidade.multiply(vlrUnitario);

        DefaultTableModel tableModel = ((DefaultTableModel) jTable.getModel());
        tableModel.setValueAt(FormatterUtil.currency(quantidade, FormatterUtil.DF3), linha, getColumn("Quantidade"));
        tableModel.setValueAt(FormatterUtil.currency(vlrUnitario, FormatterUtil.DFD), linha, getColumn("Valor"));
        tableModel.setValueAt(FormatterUtil.currency(vlrTotal, FormatterUtil.DFD), linha, getColumn("Total"));

        atualizaVlrSubTotal();
    }

    /**
     * Sums each row's Total into services or products according to the hidden Servico flag, with
     * seven-digit precision, writes the two labels and then updates the grand total. Example: rows
     * 30.00 (product), 20.00 (service) and 50.00 (product) give products 80.00 and services 20.00.
     */
    public void atualizaVlrSubTotal() {
        BigDecimal produtos = BigDecimal.ZERO;
        BigDecimal servicos = BigDecimal.ZERO;
        for (int i = 0; i < this.jTable.getRowCount(); i++) {
            BigDecimal vlrTotal = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(i, getColumn("Total"))));
            boolean servico = Boolean.valueOf(String.valueOf(this.jTable.getValueAt(i, getColumn("Servico"))));
            if (servico) {
                servicos = servicos.add(vlrTotal, MathContext.DECIMAL32);
            } else {
                produtos = produtos.add(vlrTotal, MathContext.DECIMAL32);
            }
        }

        this.jlVlrServicosPedido.setText(FormatterUtil.currency(servicos));
        this.jlVlrSubtotalPedido.setText(FormatterUtil.currency(produtos));
        atualizaVlrTotal();
    }

    /**
     * Total = products + surcharge + services − discount, all read back from the labels. Example:
     * 100.00 + 5.00 + 20.00 − 10.00 = 115.00. The surcharge and discount labels are changed only
     * by F7, F8, carregaDocumento and a reset, so they keep their values when rows change.
     */
    public void atualizaVlrTotal() {
        BigDecimal prod = FormatterUtil.currency(this.jlVlrSubtotalPedido.getText());
        BigDecimal acr = FormatterUtil.currency(this.jlVlrAcrescimoPedido.getText());
        BigDecimal desc = FormatterUtil.currency(this.jlVlrDescontoPedido.getText());
        BigDecimal serv = FormatterUtil.currency(this.jlVlrServicosPedido.getText());

        BigDecimal vlrTotal = prod
                .add(acr, MathContext.DECIMAL32)
                .add(serv, MathContext.DECIMAL32)
                .subtract(desc, MathContext.DECIMAL32);

        this.jlVlrTotalPedido.setText(FormatterUtil.currency(vlrTotal, FormatterUtil.DFD));
    }

    /**
     * Removes the selected row and recalculates the totals. With no selection and rows present, it
     * asks the operator to select an item. With an empty table it does nothing.
     */
    public void excluirItem() {
        int linha = this.jTable.getSelectedRow();

        this.jTable.changeSelection(linha, 0, false, false);
        this.jTable.editCellAt(linha, 0);

        Component celula = this.jTable.getEditorComponent();
        if (celula != null) {
            celula.requestFocus();
        }
        if (this.jTable.getRowCount() != 0) {
            if (linha < 0) {
                JOptionPane.showMessageDialog(rootPane, "Selecione o item que deseja Excluir!");
                this.jtfProdutoCodigo.requestFocus();
            } else {
                ((DefaultTableModel) this.jTable.getModel()).removeRow(this.jTable.getSelectedRow());

                // The count is derived from the label text, not from the row count: "1 item"
                // becomes empty, "2 itens" becomes "1 item", and "N itens" becomes N−1 itens, for
                // example "3 itens" becomes "2 itens".
                if (this.jlQtdItens.getText().equals("1 item")) {
                    this.jlQtdItens.setText("");
                } else if (this.jlQtdItens.getText().equals("2 itens")) {

                    String item = this.jlQtdItens.getText().replace(" itens", "");
                    int i = Integer.parseInt(item) - 1;

                    this.jlQtdItens.setText(String.valueOf(i) + " item");
                } else {
                    String item = this.jlQtdItens.getText().replace(" itens", "");
                    int i = Integer.parseInt(item) - 1;

                    this.jlQtdItens.setText(String.valueOf(i) + " itens");
                }

                this.jtfProdutoCodigo.requestFocus();
                atualizaVlrSubTotal();
            }
        }
    }

    /**
     * Asks for confirmation only when the table has rows. Disposing fires windowClosed, which
     * stops the clock and clears the singleton.
     */
    private void sairPDV() {
        if (this.jTable.getModel().getRowCount() > 0) {
            int result = JOptionPane.showConfirmDialog(this, "Deseja sair da emissão do Pedido de Venda?", "Sair", JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                this.dispose();
            }
        } else {
            this.dispose();
        }
    }

    /**
     * Shared shortcut map for the code field and the observation box: F1 search, F3 drawer, F4
     * client, F5 seller, F7 discount, F8 surcharge, F10 conditional, F11 invoice, F12 quick sale,
     * Esc exit, and Ctrl or Shift + Delete to reset.
     */
    private void events(KeyEvent evt) {
        if (evt.isControlDown() | evt.isShiftDown() && evt.getKeyCode() == KeyEvent.VK_DELETE) {
            int result = JOptionPane.showConfirmDialog(this, "Deseja reiniciar a tela de emissão?", "Reiniciar tela", JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION) {
                reinicializaVenda();
            }
        }

        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarProdutos();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F3) {
            abrirGaveta();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F4) {
            pesquisarCliente();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F5) {
            pesquisarVendedor();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F7) {
            descontoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F8) {
            acrescimoPDV();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F10) {
            finalizaPDVF10();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F11) {
            finalizaPDVF11();
        }

        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            finalizaPDVF12();
        }

        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            sairPDV();
        }

    }

    /**
     * Sends a raw byte sequence to the default printer as an autosensed byte-array print job. The
     * printer is expected to pass it to the cash drawer attached to it.
     */
    private void abrirGaveta() {
        javax.print.DocPrintJob dpj = PrinterService.getImpressoraPadrao().createPrintJob();
        javax.print.DocFlavor flavor = javax.print.DocFlavor.BYTE_ARRAY.AUTOSENSE;
        // ESC p: comando ESC/POS de abertura de gaveta
        byte[] epson = {(byte) 27, (byte) 'p', 0, (byte) 10, (byte) 100};
        javax.print.Doc simpleDoc = new javax.print.SimpleDoc(epson, flavor, null);

        // A print failure is logged and reported in a dialog with no parent window; the sale
        // itself is not affected.
        try {
            dpj.print(simpleDoc, null);
        } catch (Exception e) {
            log.error("Erro ao imprimir pagamento, motivo:");
            log.error(e.getMessage());
            JOptionPane.showMessageDialog(null, "Erro ao abrir gaveta!\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JLabel Logotipo;
    private JButton jButton1;
    private JLabel jFaturasF11;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel15;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelLimiteCredito;
    private JLabel jLabelLimiteCreditoDisponivel;
    private JLabel jLabelLimiteCreditoUtilizado;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel8;
    private JPanel jPanelCenter;
    private JPanel jPanelFooter;
    private JPanel jPanelHeader;
    private JPanel jPanelHeaderInfo;
    private JPanel jPanelObs;
    private JPanel jPanelSidebar;
    private JPanel jPanelTableProducts;
    private JPanel jPanelTotais;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    /**
     * The table and the total, credit, client, seller and observation components are public
     * static. Each new form assigns them again in initComponents, and code outside this class and
     * the static limiteCredito reach them through the class.
     */
    public static JTable jTable;
    private JButton jbGaveta;
    private JLabel jlAcrescimoF8;
    private JLabel jlCondicionalF10;
    private JLabel jlConsumidorF4;
    private JLabel jlData;
    private JLabel jlData1;
    private JLabel jlDescontolF7;
    private JLabel jlFechar;
    private JLabel jlFinalizarF12;
    private JLabel jlHora;
    private JLabel jlImgProduto;
    public static JLabel jlLimiteCredito;
    public static JLabel jlLimiteCreditoDisponivel;
    public static JLabel jlLimiteCreditoUtilizado;
    public static JLabel jlNomeConsumidor;
    public static JLabel jlNomeVendedor;
    private JLabel jlOperador;
    public static JLabel jlQtdItens;
    private JLabel jlR$Acrescimo;
    private JLabel jlR$Desconto;
    private JLabel jlR$Servicos;
    private JLabel jlR$Subtotal;
    private JLabel jlVendedorF5;
    public static JLabel jlVlrAcrescimoPedido;
    public static JLabel jlVlrDescontoPedido;
    public static JLabel jlVlrServicosPedido;
    public static JLabel jlVlrSubtotalPedido;
    public static JLabel jlVlrTotalPedido;
    public static JPanel jpConsumidor;
    public static JPanel jpLimiteCredito;
    public static JPanel jpVendedor;
    public static JTextArea jtaObs;
    protected JTextField jtfProdutoCodigo;
    public static JTextField jtfProdutoDescricao;
    public static JLabel jtfVlrVenda;
    private JPanel pImage;

    /**
     * Clock tick run by the Swing Timer on the event thread. It writes the current time as 24-hour
     * HH:MM:SS into the clock label.
     */
    public class hora implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            Calendar now = Calendar.getInstance();
            jlHora.setText(String.format("%1$tH:%1$tM:%1$tS", now));
        }

    }

    /**
     * Writes the long date with the JVM's default locale and starts a one-second timer that
     * updates the clock. Each call creates a new timer, and formWindowClosed stops only the one
     * kept in timerHora.
     */
    public void exibirData() {
        Date dataSistema = new Date();
        SimpleDateFormat formato = new SimpleDateFormat("EEEE, d' de 'MMMM' de 'yyyy");
        jlData.setText(formato.format(dataSistema));
        timerHora = new javax.swing.Timer(1000, new hora());
        timerHora.start();
    }

    /**
     * Fills the form from a saved document. It sets the client and credit panel when the document
     * has a client, rebuilds the seller as a Pessoa with only id and name, copies the header
     * totals into the labels, replaces the table rows with the document's items, and restores the
     * observation.
     */
    public void carregaDocumento(Doc doc) {
        // A client appears only when its id is not 0 and the Optional holds the entity; an id with
        // no loaded Pessoa leaves the client empty.
        if (doc.getIdCliForn() != 0 && doc.getCliForn().isPresent()) {
            this.cliente = doc.getCliForn().get();
            this.jlNomeConsumidor.setText(doc.getCliForn().get().getId() + " - " + doc.getCliForn().get().getNome());
            this.jpConsumidor.setVisible(true);
            limiteCredito(this.cliente);
        }
        if (doc.getIdVendedor() != 0) {
            Pessoa vendedorDoc = new Pessoa();
            vendedorDoc.setId(doc.getIdVendedor());
            vendedorDoc.setNome(doc.getNomeVendedor());
            this.vendedor = vendedorDoc;
            this.jlNomeVendedor.setText(doc.getIdVendedor() + " - " + doc.getNomeVendedor());
            this.jpVendedor.setVisible(true);
        }

        this.jlVlrAcrescimoPedido.setText(FormatterUtil.currency(doc.getVlrAcrescimos()));
        this.jlVlrDescontoPedido.setText(FormatterUtil.currency(doc.getVlrDescontos()));
        this.jlVlrServicosPedido.setText(FormatterUtil.currency(doc.getVlrServicos()));
        this.jlVlrSubtotalPedido.setText(FormatterUtil.currency(doc.getVlrProdutos()));
        this.jlVlrTotalPedido.setText(FormatterUtil.currency(doc.getVlrTotal()));

        DefaultTableModel tabela = (DefaultTableModel) this.jTable.getModel();
        // Clears any rows first so loading replaces the table instead of appending to it.
        tabela.setRowCount(0);

        doc.getMovdocs().forEach((movdoc) -> {
            tabela.addRow(new Object[]{ // ['Código','Descrição','UN','Quantidade','Valor','Total']
                movdoc.getIdProduto(),
                movdoc.getNomeProduto(),
                movdoc.getUnMed(),
                FormatterUtil.currency(movdoc.getQuantidade(), FormatterUtil.DF3),
                FormatterUtil.currency(movdoc.getVlrUnitario(), FormatterUtil.DFD),
                FormatterUtil.currency(movdoc.getQuantidade().multiply(movdoc.getVlrUnitario()), FormatterUtil.DFD),
                FormatterUtil.currency(movdoc.getVlrDesc()),
                FormatterUtil.currency(movdoc.getVlrAcr()),
                movdoc.isServico(),
                movdoc.getProduto()
            });
        });

        this.jtaObs.setText(doc.getObservacao1());

        int itens = this.jTable.getRowCount();
        if (itens == 1) {
            this.jlQtdItens.setText("1 item");
        } else {
            this.jlQtdItens.setText(itens + " itens");
        }

        // Recalculates products and services from the loaded rows, which overwrites those two
        // labels and the total copied from the header. The surcharge and discount keep the
        // document's values.
        atualizaVlrSubTotal();
    }

    /**
     * Opens the surcharge dialog with the products subtotal as the base. On APLICAR it writes the
     * value into the surcharge label, spreads it over the rows in proportion to each row's total,
     * and updates the grand total.
     */
    public void acrescimoPDV() {
        try {
            if (this.jTable.isEditing()) {
                this.jTable.getCellEditor().stopCellEditing();
            }
            BigDecimal valorSubTotal = FormatterUtil.currency(this.jlVlrSubtotalPedido.getText());
            AcrescimoDescontoUtil.Retorno res = AcrescimoDescontoUtil.open().setTipo(AcrescimoDescontoUtil.ACRESCIMO).setValorBase(valorSubTotal).get();
            if (res.getRetorno() == AcrescimoDescontoUtil.APLICAR) {
                this.jlVlrAcrescimoPedido.setText(FormatterUtil.currency(res.getValor()));

                // Share ratio = surcharge / products subtotal. Example: 10.00 on a subtotal of
                // 200.00 gives 0.05, so a row totalling 80.00 gets 4.00. Service rows get a share
                // too, although the base counts only products. A zero subtotal makes the division
                // throw, and the catch shows the message.
                BigDecimal vlrAcr = res.getValor().divide(valorSubTotal, MathContext.DECIMAL32);
                IntStream.range(0, this.jTable.getRowCount()).forEach(index -> {
                    BigDecimal vlrTot = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(index, getColumn("Total"))));
                    this.jTable.setValueAt(FormatterUtil.currency(vlrTot.multiply(vlrAcr)), index, getColumn("VlrAcr"));
                });

                atualizaVlrTotal();
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Problemas ao obter valores de acréscimos, motivo:\n" + ex.getMessage());
        }

    }

    /**
     * Same flow as acrescimoPDV for discounts, with one extra step: the operator's maximum
     * discount percentage is checked before anything is written.
     */
    public void descontoPDV() {
        try {
            if (this.jTable.isEditing()) {
                this.jTable.getCellEditor().stopCellEditing();
            }
            BigDecimal valorSubTotal = FormatterUtil.currency(this.jlVlrSubtotalPedido.getText());
            AcrescimoDescontoUtil.Retorno res = AcrescimoDescontoUtil.open().setTipo(AcrescimoDescontoUtil.DESCONTO).setValorBase(valorSubTotal).get();
            if (res.getRetorno() != AcrescimoDescontoUtil.APLICAR) {
                return;
            }

            Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
            // When the user has a discount cap and CalcUtil says the value exceeds it, a sound and
            // a notice are given and the labels and rows are left unchanged.
            if (usuarioAtual.isAplicaDescontoMax() && CalcUtil.isPassaLimiteDesconto(res.getValor(), valorSubTotal, usuarioAtual.getDescontoPerMax())) {
                TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
                Notificacao.monta().setMensagem("Aviso!<br/>Limite para descontos de " + FormatterUtil.currency(usuarioAtual.getDescontoPerMax()) + "%!").get();
                return;
            }
            this.jlVlrDescontoPedido.setText(FormatterUtil.currency(res.getValor()));

            // Spreads the discount over the rows by the same ratio as the surcharge. Example:
            // 20.00 off a 400.00 subtotal gives 0.05, so a 100.00 row gets 5.00.
            BigDecimal vlrDesc = res.getValor().divide(valorSubTotal, MathContext.DECIMAL32);
            IntStream.range(0, this.jTable.getRowCount()).forEach(index -> {
                BigDecimal vlrTot = FormatterUtil.currency(String.valueOf(this.jTable.getValueAt(index, getColumn("Total"))));
                this.jTable.setValueAt(FormatterUtil.currency(vlrTot.multiply(vlrDesc)), index, getColumn("VlrDesc"));
            });

            atualizaVlrTotal();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null, "Problemas ao obter valores de acréscimos, motivo:\n" + ex.getMessage());
        }

    }

    /**
     * Static, so it can be called without an instance. It updates the static credit labels of the
     * form built most recently. A client whose credit is greater than zero gets the limit, used
     * and available amounts and a visible panel. Any other client hides the panel and resets the
     * labels to "R$ 0,00".
     */
    public static void limiteCredito(Pessoa cliente) {
        // compareTo returns 1 only when the credit is greater than zero, so a zero credit takes
        // the else branch.
        if (cliente.getVlrCredito().compareTo(BigDecimal.ZERO) == 1) {

            // Called before reading the used and available credit from the client object.
            pessoaController.findVlrCreditoUtilizado(cliente);
            jlLimiteCredito.setText(FormatterUtil.currency(cliente.getVlrCredito(), FormatterUtil.DFD));
            jlLimiteCreditoUtilizado.setText(FormatterUtil.currency(cliente.getVlrCreditoUtilizado(), FormatterUtil.DFD));
            jlLimiteCreditoDisponivel.setText(FormatterUtil.currency(cliente.getVlrCreditoDisponivel(), FormatterUtil.DFD));
            jpLimiteCredito.setVisible(true);

        } else {

            jlLimiteCredito.setText("R$ 0,00");
            jlLimiteCreditoUtilizado.setText("R$ 0,00");
            jlLimiteCreditoDisponivel.setText("R$ 0,00");
            jpLimiteCredito.setVisible(false);
        }
    }

    /**
     * Used by the F11 checkout. It requires at least one row and a client (with one chance to pick
     * one), and asks for a release password when the order total is above the client's available
     * credit.
     */
    public boolean validaVenda() {
        if (this.jTable.getRowCount() == 0) {
            JOptionPane.showMessageDialog(rootPane, "Você não pode finalizar o Pedido de Venda sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // [OBRIGATÓRIO] Validação do consumidor
        if (this.cliente == null) {
            JOptionPane.showMessageDialog(rootPane, "Informe o cliente antes de gerar a fatura!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            pesquisarCliente();

            if (this.cliente == null) {
                return false;
            }
        }

        // [OBRIGATÓRIO] Validação do limite de crédito
        BigDecimal limiteCredito = FormatterUtil.currency(this.jlLimiteCredito.getText());
        BigDecimal vlrTotalPedido = FormatterUtil.currency(this.jlVlrTotalPedido.getText());
        BigDecimal limiteDisponivel = FormatterUtil.currency(this.jlLimiteCreditoDisponivel.getText());

        // The check runs only for clients with a credit limit. Example: limit 1000.00, available
        // 300.00 and an order of 450.00 open the password dialog, which shows 150.00 as the amount
        // over the limit.
        if (limiteCredito.compareTo(BigDecimal.ZERO) == 1 && vlrTotalPedido.compareTo(limiteDisponivel) == 1) {
            JPasswordField password = new JPasswordField();
            // Selects any existing text when the password field gains focus.
            password.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent evt) {
                    password.selectAll();
                }
            });
            password.addAncestorListener(new RequestFocusListener(false));

            JPanel panel = new JPanel(new GridLayout(0, 1));
            panel.add(new JLabel("Valor da venda ultrapassa o valor do limite de crédito disponível."));
            panel.add(new JLabel("Valor do limite de crédito excedido: R$ " + FormatterUtil.currency(vlrTotalPedido.subtract(limiteDisponivel))));
            panel.add(new JLabel("")); // add blank row
            panel.add(new JLabel("Para continuar, informe a senha de liberação:"));
            panel.add(password);

            // Cancelling or closing the dialog returns false, and the form stays as it was for the
            // operator to adjust.
            int result = JOptionPane.showConfirmDialog(null, panel, "Atenção", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
            if (result == JOptionPane.OK_OPTION) {
                String senha = password.getText().trim();
                // a senha de liberação é a de um gerente ativo da empresa, como em FrmCadPedidoVenda
                Optional<Usuario> usuarioLiberacao = SpringContext.getBean(UsuarioService.class).findUsuarioAtivoBySenhaEquals(senha);

                if (usuarioLiberacao.isPresent() && StringUtils.isNotBlank(usuarioLiberacao.get().getSenhaLiberacaoAcesso())) {
                    return true;
                } else {
                    JOptionPane.showMessageDialog(rootPane, "Senha incorreta!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    return false;
                }

            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the order after a sale or on request: rows, picture, product panel, count,
     * observation, four of the value labels, client, seller, credit panel, origin fields and
     * number. It then reloads parameters, restores the default seller and refreshes the order list
     * in FrmPedidos.
     */
    @Override
    public void reinicializaVenda() {
        // Removing row 0 until the model is empty empties the table without holding onto any row
        // index while the rows shift.
        while (this.jTable.getModel().getRowCount() > 0) {
            ((DefaultTableModel) this.jTable.getModel()).removeRow(0);
        }
        setImagem(null);

        this.jtfProdutoDescricao.setText("");
        this.jtfVlrVenda.setText("");
        this.jlQtdItens.setText("");
        this.jtaObs.setText("");
        this.jlVlrAcrescimoPedido.setText("0,00");
        this.jlVlrDescontoPedido.setText("0,00");
        this.jlVlrSubtotalPedido.setText("0,00");
        this.jlVlrTotalPedido.setText("0,00");

        this.cliente = null;
        this.vendedor = null;

        this.jpConsumidor.setVisible(false);
        this.jlNomeConsumidor.setText("");

        this.jpLimiteCredito.setVisible(false);
        this.jlLimiteCredito.setText("R$ 0,00");
        this.jlLimiteCreditoDisponivel.setText("R$ 0,00");
        this.jlLimiteCreditoUtilizado.setText("R$ 0,00");

        this.jpVendedor.setVisible(false);
        this.jlNomeVendedor.setText("");

        // Clearing the origin, number and state means the next getPDV builds a new NOVO order,
        // even when the form was opened on an existing document.
        this.docOrigemTipo = 0;
        this.docOrigemNumero = 0;
        this.docOrigemSerie = null;
        this.numeroPDV = 0;
        this.estadoPedido = Estado.NOVO;

        // Parameters are fetched again here, so changes saved while the dialog was open apply to
        // the next order. The key list must stay identical to the one in the constructor.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-GERAL-LOGO");
        filtro.add("FOPCSISTEMA-PDV-CONDITIONALTRACKS");
        filtro.add("FOPCSISTEMA-FINRECEBER-CONFISSAODIVIDA");
        filtro.add("FOPCSISTEMA-PDV-MODELOIMPRESSAO");
        filtro.add("FOPCSISTEMA-PDV-BAIXAESTOQUE");
        filtro.add("FOPCSISTEMA-PDV-GERACAIXA");
        filtro.add("FOPCSISTEMA-PDV-IDPLANOCONTA");
        filtro.add("FOPCSISTEMA-PDV-IDCENTROCUSTO");
        filtro.add("FOPCSISTEMA-PDV-NOMEFORMAPAG");
        filtro.add("FOPCSISTEMA-PDV-ENVIAREMAILRAPIDO");
        filtro.add("FOPCSISTEMA-PDV-IDVENDEDOR");
        filtro.add("FOPCSISTEMA-PDV-NOMEVENDEDOR");
        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
        filtro.add("FOPCSISTEMA-PDV-MSGCONFISSAO");
        params = this.parametroController.getAll(filtro);

        if (params.getPDVIdVendedor() != 0) {
            this.vendedor = params.getPDVVendedor();
            this.jlNomeVendedor.setText(params.getPDVIdVendedor() + " - " + params.getPDVNomeVendedor());
            this.jpVendedor.setVisible(true);
        }

        // Refreshes the order list screen so the order just finished shows up there.
        FrmPedidos.getInstancia().carregarTabela();
    }

}
