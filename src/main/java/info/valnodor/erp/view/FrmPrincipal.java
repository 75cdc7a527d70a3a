/*
 * Runs the main window as a single instance and holds the session's company and user in static
 * fields that other code reads. The constructor builds every menu, the quick bar and the status
 * bar once, and records each permission-bound component with its key. getInstancia(usuario,
 * empresa) then applies the user's permissions to those components, starts the background tasks if
 * they are not running yet, and queues the start-up screens. Screens open as internal frames
 * through carregarTela. Closing the window goes through sair, which confirms, can run a backup,
 * shuts the tasks down, frees the remote-access seat and ends the process.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EJDesktopPane;
import info.valnodor.erp.components.button.ButtonOS;
import info.valnodor.erp.components.button.ButtonPDV;
import info.valnodor.erp.components.button.EButton;
import info.valnodor.erp.controller.AcessoRemotoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.AliquotaInterestadual;
import info.valnodor.erp.entity.BaseNatOper;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.jobs.JobBackupAutomatico;
import info.valnodor.erp.jobs.Tasks;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.service.TributacaoService;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.update.UpdateWorker;
import info.valnodor.erp.util.ErpProp;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.cadastro.FrmAjusteEstoque;
import info.valnodor.erp.view.cadastro.FrmEquivalenciaNatOper;
import info.valnodor.erp.view.cadastro.FrmEquivalenciaSitTrib;
import info.valnodor.erp.view.cadastro.FrmEstoqueMinimo;
import info.valnodor.erp.view.cadastro.banco.BancoConsulta;
import info.valnodor.erp.view.cadastro.categoria.CategoriaConsulta;
import info.valnodor.erp.view.cadastro.cidade.CidadeConsulta;
import info.valnodor.erp.view.cadastro.classfiscal.ClassfiscalConsulta;
import info.valnodor.erp.view.cadastro.cliente.ClienteConsulta;
import info.valnodor.erp.view.cadastro.empresa.EmpresaConsulta;
import info.valnodor.erp.view.cadastro.equipamento.EquipamentoConsulta;
import info.valnodor.erp.view.cadastro.formapagamento.FormaPagamentoConsulta;
import info.valnodor.erp.view.cadastro.fornecedor.FrmFornecedores;
import info.valnodor.erp.view.cadastro.funcionario.FuncionarioConsulta;
import info.valnodor.erp.view.cadastro.natoper.NatOperConsulta;
import info.valnodor.erp.view.cadastro.produto.ProdutoConsulta;
import info.valnodor.erp.view.cadastro.transportadora.TransportadoraConsulta;
import info.valnodor.erp.view.cadastro.unidademedida.FrmUnMed;
import info.valnodor.erp.view.cadastro.veiculo.VeiculoConsulta;
import info.valnodor.erp.view.caixa.FrmPlanoConta;
import info.valnodor.erp.view.compra.FrmCadNFFornecedorXML;
import info.valnodor.erp.view.compra.FrmNFeEmitidasContra;
import info.valnodor.erp.view.etiquetas.EtiquetaProdutos;
import info.valnodor.erp.view.etiquetas.EtiquetaTermicaProduto;
import info.valnodor.erp.view.evolutionapi.FrmEvolutionApiConsulta;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.financeiro.ContasPagarConsulta;
import info.valnodor.erp.view.financeiro.ContasReceberConsulta;
import info.valnodor.erp.view.financeiro.bancos.FrmSicoobRemessa;
import info.valnodor.erp.view.financeiro.bancos.FrmSicoobRetorno;
import info.valnodor.erp.view.mdfe.MdfeConfiguracaoForm;
import info.valnodor.erp.view.mdfe.MdfeConsulta;
import info.valnodor.erp.view.preferencia.FrmAjustesFinanceiro;
import info.valnodor.erp.view.preferencia.FrmExportaBalanca;
import info.valnodor.erp.view.preferencia.FrmExportadorNFeNFCe;
import info.valnodor.erp.view.preferencia.FrmPermissoes;
import info.valnodor.erp.view.preferencia.FrmTefAdmin;
import info.valnodor.erp.view.relatorio.REP01;
import info.valnodor.erp.view.relatorio.REP04;
import info.valnodor.erp.view.relatorio.REP06;
import info.valnodor.erp.view.relatorio.REP08;
import info.valnodor.erp.view.relatorio.REP09;
import info.valnodor.erp.view.relatorio.REP10;
import info.valnodor.erp.view.relatorio.REP11;
import info.valnodor.erp.view.relatorio.REP13;
import info.valnodor.erp.view.relatorio.REP14;
import info.valnodor.erp.view.relatorio.REP17;
import info.valnodor.erp.view.relatorio.REP18;
import info.valnodor.erp.view.relatorio.REP19;
import info.valnodor.erp.view.relatorio.REP25;
import info.valnodor.erp.view.relatorio.REP26;
import info.valnodor.erp.view.relatorio.REP27;
import info.valnodor.erp.view.relatorio.REP28;
import info.valnodor.erp.view.relatorio.RelatorioAvisoAniversariantes;
import info.valnodor.erp.view.relatorio.RelatorioGerencial;
import info.valnodor.erp.view.relatorio.RelatorioUltimaCompra;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.nfe.FrmNFe;
import info.valnodor.erp.view.venda.os.FrmOrdens;
import info.valnodor.erp.view.venda.pdv.FrmPedidos;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main window: the desktop where every screen opens, the menus shown by the user's permissions
 * (item "jmi&lt;Grupo&gt;_&lt;Item&gt;" for the permission key "&lt;Grupo&gt;-&lt;Item&gt;"), the quick
 * bar, the status bar and the background tasks. Created once by Login through getInstancia(usuario, empresa).
 */
public class FrmPrincipal extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(FrmPrincipal.class);

    /**
     * Set only by getInstancia(usuario, empresa); before that getInstancia() returns null, and
     * carregarTela, which dereferences it, cannot be used.
     */
    private static FrmPrincipal instancia;
    /**
     * Read by temAcesso, liberarAcesso and by other code through the getters; carregarInformacoes
     * replaces both on each login.
     */
    private static Empresa empresaAtual;
    private static Usuario usuarioAtual;
    /**
     * Filled on the first getClasseTributaria call and kept for the rest of the process.
     */
    private static List<ClasseTributaria> classeTributaria;

    public static List<AliquotaInterestadual> aliquotasInterestaduais = new ArrayList<>();
    public static List<BaseNatOper> baseNatOpers = new ArrayList<>();
    /**
     * Assigned by iniciarTarefas; a non-null value stops a later login from creating a second set
     * of tasks.
     */
    public static Tasks tasks;

    /**
     * Public and static so other code can reach these items; they are still added and
     * permission-bound in montarMenus like the rest.
     */
    public static final JMenuItem jmiEmissaoNFe = new JMenuItem("Emissão de NF-e");
    public static final JMenuItem jmiEmissaoNFCe = new JMenuItem("Emissão de NFC-e");
    public static final JMenuItem jmiParametros_AtualizarSistema = new JMenuItem("Atualizar Sistema");
    public static final JPanel jpValidadeCertificado = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
    /**
     * Lives in jpValidadeCertificado in the status bar; other code sets its text and colour.
     */
    public static final TooltipCertificado tooltipCertificado = new TooltipCertificado();

    /**
     * Static so that the static setCarregando methods can reach them without the instance.
     */
    private static final JLabel jlCarregando = new JLabel();
    private static final JProgressBar jpbCarregando = new JProgressBar();

    /**
     * Every screen opened by carregarTela is added here as an internal frame.
     */
    private final EJDesktopPane desktop = new EJDesktopPane();
    private final JMenuBar menuBar = new JMenuBar();
    private final JLabel jlEmpresa = new JLabel();
    private final JLabel jlUsuario = new JLabel();
    private final JToolBar menuRapido = new JToolBar();
    // Each item with the permission key that shows it.
    private final List<Object[]> itensPermissao = new ArrayList<>();

    public static FrmPrincipal getInstancia() {
        return instancia;
    }

    public static FrmPrincipal getInstancia(Usuario usuario, Empresa empresa) {
        if (instancia == null) {
            // The window is built only once; later calls reuse it and reload only the session
            // data.
            instancia = new FrmPrincipal();
        }
        // Must run before the tasks and the start-up screens, because both read the current user
        // and company set here.
        instancia.carregarInformacoes(empresa, usuario);
        instancia.iniciarTarefas();
        // Queued on the event thread, so the start-up screens open only after this call and the
        // caller's current work are done.
        SwingUtilities.invokeLater(instancia::abrirAoIniciar);
        return instancia;
    }

    private FrmPrincipal() {
        // With DO_NOTHING, the close box only triggers windowClosing, so sair can still cancel the
        // exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setMinimumSize(new Dimension(1024, 700));
        setExtendedState(MAXIMIZED_BOTH);
        setIconImage(java.awt.Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("images/icon.png")));
        montarMenus();
        setJMenuBar(menuBar);

        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 8, 2, 8));
        JPanel info = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 2));
        info.add(jlEmpresa);
        info.add(jlUsuario);
        // The version label is built once, at construction.
        info.add(new JLabel("v" + SpringContext.getBean(AppService.class).getVersao()));
        jpValidadeCertificado.add(tooltipCertificado);
        info.add(jpValidadeCertificado);
        statusBar.add(info, BorderLayout.WEST);
        JPanel carregando = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 2));
        // The indeterminate bar stays hidden until setCarregando shows it.
        jpbCarregando.setIndeterminate(true);
        jpbCarregando.setPreferredSize(new Dimension(120, 12));
        jpbCarregando.setVisible(false);
        carregando.add(jlCarregando);
        carregando.add(jpbCarregando);
        statusBar.add(carregando, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        menuRapido.setFloatable(false);
        getContentPane().add(menuRapido, BorderLayout.NORTH);
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                sair();
            }
        });
    }

    /**
     * Menu order follows the call order. Each entry is registered with its permission key, and
     * visibility is applied later by carregarInformacoes.
     */
    private void montarMenus() {
        JMenu cadastros = menu("Cadastros");
        item(cadastros, "Cadastros-Clientes", "Clientes", ClienteConsulta::getInstancia);
        item(cadastros, "Cadastros-Funcionarios", "Funcionários", FuncionarioConsulta::getInstance);
        item(cadastros, "Cadastros-Fornecedores", "Fornecedores", FrmFornecedores::getInstancia);
        item(cadastros, "Cadastros-Transportadoras", "Transportadoras", TransportadoraConsulta::getInstance);
        item(cadastros, "Cadastros-Bancos", "Bancos", BancoConsulta::getInstancia);
        cadastros.addSeparator();
        item(cadastros, "Cadastros-Produtos", "Produtos", ProdutoConsulta::getInstancia);
        item(cadastros, "Cadastros-AjusteEstoque", "Ajuste de Estoque", FrmAjusteEstoque::getInstancia);
        item(cadastros, "Cadastros-Categorias", "Categorias", CategoriaConsulta::getInstance);
        item(cadastros, "Cadastros-Equipamentos", "Equipamentos", EquipamentoConsulta::getInstancia);
        item(cadastros, "Cadastros-Veiculos", "Veículos", VeiculoConsulta::getInstancia);
        JMenu tributacao = new JMenu("Tributação");
        cadastros.add(tributacao);
        // The submenu and its four items share the key Cadastros-Tributacao and the component name
        // jmiCadastros_Tributacao, so they hide and show together.
        permissao(tributacao, "Cadastros-Tributacao");
        item(tributacao, "Cadastros-Tributacao", "Naturezas de Operação", NatOperConsulta::getInstancia);
        item(tributacao, "Cadastros-Tributacao", "Classificações Fiscais", ClassfiscalConsulta::getInstancia);
        item(tributacao, "Cadastros-Tributacao", "Equivalência de Naturezas de Operação", FrmEquivalenciaNatOper::getInstancia);
        item(tributacao, "Cadastros-Tributacao", "Equivalência de Situações Tributárias", FrmEquivalenciaSitTrib::getInstancia);
        item(cadastros, "Cadastros-UnMed", "Unidades de Medida", FrmUnMed::getInstancia);
        item(cadastros, "Cadastros-FormasPag", "Formas de Pagamento", FormaPagamentoConsulta::getInstancia);
        item(cadastros, "Cadastros-Cidades", "Cidades", CidadeConsulta::getInstancia);

        JMenu vendas = menu("Vendas");
        // Kept in a variable because the quick-bar PDV button reuses this item.
        JMenuItem novoPedido = acao(vendas, "Vendas-PedidoDeVenda", "Novo Pedido de Venda", () -> FrmPedidos.getInstancia().getModeloPDV(null));
        item(vendas, "Vendas-PedidoDeVenda", "Pedidos de Venda", FrmPedidos::getInstancia);
        JMenuItem novaOS = acao(vendas, "Vendas-OrdemDeServico", "Nova Ordem de Serviço", () -> FrmOrdens.getInstancia().getModeloOS(null));
        item(vendas, "Vendas-OrdemDeServico", "Ordens de Serviço", FrmOrdens::getInstancia);
        // The button only clicks the menu item, so both run the same action and use the same
        // permission key.
        rapido(new ButtonPDV(), "Criar uma nova venda PDV", novoPedido, "Vendas-PedidoDeVenda");
        rapido(new ButtonOS(), "Criar uma nova OS", novaOS, "Vendas-OrdemDeServico");
        vendas.addSeparator();
        vendas.add(jmiEmissaoNFCe);
        permissao(jmiEmissaoNFCe, "Vendas-NFCE");
        // This screen is shown with setVisible directly instead of going through carregarTela.
        jmiEmissaoNFCe.addActionListener(e -> FrmCadNFCe.getInstancia().setVisible(true));
        item(vendas, "Vendas-NFCE", "NFC-e Emitidas", FrmNFCe::getInstancia);
        vendas.add(jmiEmissaoNFe);
        permissao(jmiEmissaoNFe, "Vendas-NFE");
        // Opened through abrir, so a failure to open shows an error dialog.
        jmiEmissaoNFe.addActionListener(e -> abrir(FrmCadNFe::getInstancia));
        item(vendas, "Vendas-NFE", "NF-e Emitidas", FrmNFe::getInstancia);
        vendas.addSeparator();
        // The WhatsApp instances screen is shown or hidden by the sales-order key.
        item(vendas, "Vendas-PedidoDeVenda", "Instâncias do WhatsApp", FrmEvolutionApiConsulta::getInstancia);

        JMenu compras = menu("Compras");
        item(compras, "Compras-NFeEmitidasContraEmpresa", "NF-e Emitidas contra a Empresa", FrmNFeEmitidasContra::getInstancia);
        // A lambda, because this getInstancia takes an argument.
        item(compras, "Compras-GerarNFe", "Importar NF-e via XML", () -> FrmCadNFFornecedorXML.getInstancia(null));

        JMenu financeiro = menu("Financeiro");
        item(financeiro, "Financeiro-ContasReceber", "Contas a Receber", ContasReceberConsulta::getInstancia);
        item(financeiro, "Financeiro-ContasPagar", "Contas a Pagar", ContasPagarConsulta::getInstancia);
        item(financeiro, "Financeiro-Importacao-Exportacao-Bancos", "Remessa Sicoob (CNAB240)", FrmSicoobRemessa::getInstancia);
        item(financeiro, "Financeiro-Importacao-Exportacao-Bancos", "Retorno Sicoob (CNAB240)", FrmSicoobRetorno::getInstancia);

        JMenu caixa = menu("Caixa");
        item(caixa, "Caixa-PlanoConta", "Plano de Contas", FrmPlanoConta::getInstancia);

        JMenu relatorios = menu("Relatórios");
        item(relatorios, "Relatorios-Caixa", "Fluxo de Caixa", REP01::getInstancia);
        item(relatorios, "Relatorios-Caixa", "Resumo de Lançamentos", REP25::getInstancia);
        item(relatorios, "Relatorios-Financeiro", "Cobranças (Receber)", REP27::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Vendas por Categoria", REP04::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Histórico de Vendas", REP06::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Faturamento Geral", REP09::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Vendas Geral", REP10::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Resumo de Vendas", REP17::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Rentabilidade", REP19::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Vendas por Produto", REP26::getInstancia);
        item(relatorios, "Relatorios-Vendas", "Vendas por CFOP", REP28::getInstancia);
        item(relatorios, "Relatorios-Compras", "Estoque Mínimo", FrmEstoqueMinimo::getInstancia);
        item(relatorios, "Relatorios-Produtos", "Curva ABC de Produtos (Vendas)", REP08::getInstancia);
        item(relatorios, "Relatorios-Produtos", "Curva ABC de Produtos (Compras)", REP11::getInstancia);
        item(relatorios, "Relatorios-Produtos", "Inventário", REP13::getInstancia);
        item(relatorios, "Relatorios-Produtos", "Lista de Preços", REP18::getInstancia);
        item(relatorios, "Relatorios-Pessoas", "Clientes", REP14::getInstancia);
        item(relatorios, "Relatorios-Pessoas", "Aniversariantes", RelatorioAvisoAniversariantes::getInstancia);
        item(relatorios, "Relatorios-Pessoas", "Última Compra", RelatorioUltimaCompra::getInstancia);
        item(relatorios, "Relatorios-Gerencial", "Gerencial", RelatorioGerencial::getInstancia);
        item(relatorios, "Relatorios-Dashboard", "Dashboard", Dashboard::getInstancia);

        JMenu mdfe = menu("MDF-e");
        item(mdfe, "MDFE-CONFIG", "Configuração", MdfeConfiguracaoForm::getInstancia);
        item(mdfe, "MDFE-DOC", "Manifestos", MdfeConsulta::getInstancia);

        JMenu parametros = menu("Preferências");
        item(parametros, "Parametros-Empresas", "Empresas", EmpresaConsulta::getInstance);
        item(parametros, "Parametros-Permissoes", "Permissões", FrmPermissoes::getInstancia);
        item(parametros, "Parametros-Exportador", "Exportador NF-e/NFC-e", FrmExportadorNFeNFCe::getInstancia);
        item(parametros, "Parametros-ExportadorBalanca", "Exportar para Balança", FrmExportaBalanca::getInstancia);
        item(parametros, "Parametros-Etiquetas", "Etiquetas de Produtos", EtiquetaProdutos::getInstancia);
        item(parametros, "Parametros-Etiquetas", "Etiquetas Térmicas de Produtos", EtiquetaTermicaProduto::getInstancia);
        item(parametros, "Parametros-Ferramentas", "Ferramentas", FrmAjustesFinanceiro::getInstance);
        item(parametros, "Parametros-TEF-Admin", "TEF - Administrativo", FrmTefAdmin::getInstancia);
        parametros.add(jmiParametros_AtualizarSistema);
        permissao(jmiParametros_AtualizarSistema, "Parametros-AtualizarSistema");
        // Each click starts a new UpdateWorker; its second argument is false here.
        jmiParametros_AtualizarSistema.addActionListener(e -> new UpdateWorker(SpringContext.getBean(CrmService.class), false).execute());

        JMenu sistema = menu("Sistema");
        JMenuItem ativar = new JMenuItem("Ativar Sistema");
        ativar.addActionListener(e -> AcessoChaveAtivacao.open(this, empresaAtual));
        sistema.add(ativar);
        // Unlike Ativar, Trocar usuário and Sair are never registered, so they stay visible for
        // every user and the Sistema menu is never hidden.
        permissao(ativar, "Parametros-AtivarSistema");
        JMenuItem trocar = new JMenuItem("Trocar usuário");
        trocar.addActionListener(e -> trocarUsuario());
        sistema.add(trocar);
        JMenuItem sair = new JMenuItem("Sair");
        sair.addActionListener(e -> sair());
        sistema.add(sair);
    }

    private JMenu menu(String titulo) {
        JMenu menu = new JMenu(titulo);
        // Menus are added to the bar in call order.
        menuBar.add(menu);
        return menu;
    }

    private void permissao(JMenuItem item, String tela) {
        // The key "Cadastros-Clientes" gives the name jmiCadastros_Clientes, and
        // "Financeiro-Importacao-Exportacao-Bancos" gives
        // jmiFinanceiro_Importacao_Exportacao_Bancos.
        item.setName("jmi" + tela.replace("-", "_"));
        itensPermissao.add(new Object[]{item, tela});
    }

    /** Adds an item, visible by the permission key, that opens the screen that tela gives. */
    private JMenuItem item(JMenu menu, String permissao, String titulo, Supplier<JInternalFrame> tela) {
        JMenuItem item = new JMenuItem(titulo);
        // The supplier runs on every click, so the screen instance is fetched at click time, not
        // when the menu is built.
        item.addActionListener(e -> abrir(tela));
        menu.add(item);
        permissao(item, permissao);
        return item;
    }

    /** Adds an item, visible by the permission key, that runs the action given. */
    private JMenuItem acao(JMenu menu, String permissao, String titulo, Runnable acao) {
        JMenuItem item = new JMenuItem(titulo);
        // Exceptions from the action are shown in an error dialog instead of reaching the event
        // thread.
        item.addActionListener(e -> {
            try {
                acao.run();
            } catch (Exception ex) {
                DialogException.open("Problemas ao abrir a tela", ex).get();
            }
        });
        menu.add(item);
        permissao(item, permissao);
        return item;
    }

    /** Adds to the quick bar a button that does what the menu item does, visible by the same key. */
    private void rapido(EButton botao, String dica, JMenuItem item, String permissao) {
        botao.setToolTipText(dica);
        botao.addActionListener(e -> item.doClick());
        menuRapido.add(botao);
        // Registered with its key but, unlike menu items, given no component name.
        itensPermissao.add(new Object[]{botao, permissao});
    }

    private static void abrir(Supplier<JInternalFrame> tela) {
        try {
            // Screens open centred and not maximised; errors from the supplier or from
            // carregarTela end in the same dialog.
            carregarTela(false, true, tela.get());
        } catch (Exception ex) {
            DialogException.open("Problemas ao abrir a tela", ex).get();
        }
    }

    public void carregarInformacoes(Empresa empresa, Usuario usuario) {
        // The statics must be set first, because temAcesso reads usuarioAtual in the loop below.
        setEmpresaAtual(empresa);
        setUsuarioAtual(usuario);
        setTitle(SpringContext.getBean(AppService.class).getAppInfo() + " - " + empresa.getNome());
        jlEmpresa.setText("Empresa: " + empresa.getId() + " - " + empresa.getNome());
        jlUsuario.setText("Usuário: " + usuario.getLogin());
        // Hides every registered component, menu item, submenu or quick-bar button, that the new
        // user has no access to; items never registered keep their visibility.
        for (Object[] par : itensPermissao) {
            ((JComponent) par[0]).setVisible(temAcesso((String) par[1]));
        }
        // A menu stays visible when any of its items is visible. getItem returns null for
        // separators, which the null check skips. A user who may open only Plano de Contas sees
        // the Caixa and Sistema menus.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            boolean algum = false;
            for (int j = 0; j < menu.getItemCount(); j++) {
                algum |= menu.getItem(j) != null && menu.getItem(j).isVisible();
            }
            menu.setVisible(algum);
        }
        // This hides the whole quick bar; its buttons are also hidden one by one by permission.
        menuRapido.setVisible(!ErpApplication.EProp.prop().getBoolean(ErpProp.VALNODOR_ESCONDER_MENURAPIDO, false));
        String background = new ParametroController().getAll(empresa).getGeralBackground();
        // Only a non-blank value changes the background; otherwise the one already set is kept.
        if (background != null && !background.isBlank()) {
            desktop.setImageBackground(background);
        }
    }

    private static boolean temAcesso(String tela) {
        // False when there is no user or no permission list; otherwise it needs an entry whose
        // tela equals the key exactly and whose acesso is on.
        return usuarioAtual != null && usuarioAtual.getPermissoes() != null
                && usuarioAtual.getPermissoes().stream().anyMatch(p -> tela.equals(p.getTela()) && p.isAcesso());
    }

    /** Opens the screens whose "open at start" box is checked, when the user may open them. */
    private void abrirAoIniciar() {
        // Both the permission and the setting are needed, and the setting defaults to off.
        if (temAcesso("Relatorios-Gerencial") && ErpApplication.EProp.prop().getBoolean(ErpProp.VALNODOR_ABRIR_RELATORIO_GERENCIAL, false)) {
            abrir(RelatorioGerencial::getInstancia);
        }
        if (temAcesso("Relatorios-Dashboard") && ErpApplication.EProp.prop().getBoolean(ErpProp.VALNODOR_ABRIR_DASHBOARD_AO_INICIAR, false)) {
            abrir(Dashboard::getInstancia);
        }
    }

    private void iniciarTarefas() {
        // A second login through getInstancia does not start the tasks again.
        if (tasks != null) {
            return;
        }
        try {
            // tasks is assigned before startTasks runs, so it stays set even if starting fails,
            // and the failure is only logged.
            tasks = new Tasks();
            tasks.startTasks();
        } catch (Exception ex) {
            log.error("Problemas ao iniciar as tarefas", ex);
        }
    }

    public void disposeAll() {
        // Disposes every internal frame on the desktop.
        for (JInternalFrame frame : desktop.getAllFrames()) {
            frame.dispose();
        }
    }

    private void trocarUsuario() {
        try {
            // The tasks are paused while the switch dialog is open; errors in pausing and resuming
            // are only logged.
            tasks.stopTasks();
        } catch (Exception ex) {
            log.error("Problemas ao pausar as tarefas", ex);
        }
        FrmTrocarUsuario.getInstancia().setVisible(true);
        try {
            // The dialog is modal: closed without a switch, the tasks resume here as well.
            tasks.resumeTasks();
        } catch (Exception ex) {
            log.error("Problemas ao retomar as tarefas", ex);
        }
    }

    private void sair() {
        // FinalizarSistema.NAO cancels the exit and leaves everything running.
        int opcao = FinalizarSistema.open().get();
        if (opcao == FinalizarSistema.NAO) {
            return;
        }
        if (opcao == FinalizarSistema.SAIR_BACKUP) {
            try {
                // The backup runs on this thread and finishes before the tasks stop; a failure is
                // logged and the exit goes on.
                new JobBackupAutomatico().execute(null);
            } catch (Exception ex) {
                log.error("Problemas ao realizar backup", ex);
            }
        }
        try {
            if (tasks != null) {
                tasks.shutdownTasks();
            }
        } catch (Exception ex) {
            log.error("Problemas ao finalizar as tarefas", ex);
        }
        // Frees the seat before System.exit, using the company of the current session.
        liberarAcesso(empresaAtual);
        System.exit(0);
    }

    /** Frees the seat Login took for this computer (database host not local, remote access on); called on exit. */
    public static void liberarAcesso(Empresa empresa) {
        // The host is lower-cased, so "LOCALHOST" also counts as local.
        String host = ErpApplication.EProp.prop().getString(ErpProp.HOST_NAME, "localhost").toLowerCase();
        if (!host.equals("localhost") && !host.equals("127.0.0.1")
                && new ParametroController().getAll(List.of("FOPCSISTEMA-GERAL-ACESSOREMOTO"), empresa).isGeralAcessoRemoto()) {
            // Stores this computer's MAC address with false, the call that frees its seat.
            new AcessoRemotoController().save(ErpUtil.getMACAddress(), false);
        }
    }

    public static void carregarTela(boolean maximizar, boolean centralizar, JInternalFrame tela) {
        EJDesktopPane desktop = instancia.desktop;
        // Singleton screens come back with a parent on later openings and are not added a second
        // time.
        if (tela.getParent() == null) {
            desktop.add(tela);
        }
        // A screen that was never sized gets its preferred size before it is centred.
        if (tela.getWidth() == 0 || tela.getHeight() == 0) {
            tela.pack();
        }
        if (centralizar) {
            // Clamped at 0: on a desktop 1000 wide, a screen 1200 wide gives (1000 - 1200) / 2 =
            // -100, which becomes 0.
            tela.setLocation(Math.max(0, (desktop.getWidth() - tela.getWidth()) / 2),
                    Math.max(0, (desktop.getHeight() - tela.getHeight()) / 2));
        }
        tela.setVisible(true);
        // De-iconify, maximise and select can be vetoed; a veto is logged and the screen is still
        // brought to front.
        try {
            if (tela.isIcon()) {
                tela.setIcon(false);
            }
            if (maximizar && tela.isMaximizable()) {
                tela.setMaximum(true);
            }
            tela.setSelected(true);
        } catch (PropertyVetoException ex) {
            log.error(ex.getMessage(), ex);
        }
        tela.toFront();
    }

    public static void setCarregando(String mensagem) {
        // Posted to the event thread, so background code can call it.
        SwingUtilities.invokeLater(() -> {
            jlCarregando.setText(mensagem);
            jpbCarregando.setVisible(true);
        });
    }

    public static void setCarregando(boolean carregando) {
        SwingUtilities.invokeLater(() -> {
            // Hiding clears the text; showing again without a message keeps the last text.
            if (!carregando) {
                jlCarregando.setText("");
            }
            jpbCarregando.setVisible(carregando);
        });
    }

    /** The classes of the tax reform that NF-e and NFC-e items are matched against, read once. */
    public static List<ClasseTributaria> getClasseTributaria() {
        // A null result from the service is not cached, so the next call queries again.
        if (classeTributaria == null) {
            classeTributaria = SpringContext.getBean(TributacaoService.class).findClasseTribNfeOuNfce();
        }
        return classeTributaria;
    }

    /** No remote-support tool is bundled: tells the user to call the support. */
    public static void abrirAcessoRemoto() {
        JOptionPane.showMessageDialog(instancia, "Nenhuma ferramenta de acesso remoto está instalada neste computador.\n"
                + "Entre em contato com o suporte.", "Acesso remoto", JOptionPane.INFORMATION_MESSAGE);
    }

    public static Empresa getEmpresaAtual() {
        return empresaAtual;
    }

    /**
     * Replaces only the static value; the title and the status labels change only through
     * carregarInformacoes.
     */
    public static void setEmpresaAtual(Empresa empresa) {
        empresaAtual = empresa;
    }

    public static Usuario getUsuarioAtual() {
        return usuarioAtual;
    }

    public static void setUsuarioAtual(Usuario usuario) {
        usuarioAtual = usuario;
    }

    /** The certificate's validity shown in the status bar, coloured by how near it is to expire. */
    public static class TooltipCertificado extends JLabel {

        public TooltipCertificado() {
            // JLabel's constructor calls the overridden setText, so the initial text also gets an
            // HTML tooltip.
            super("Certificado digital");
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
        }

        @Override
        public void setText(String text) {
            // The label shows only the first line and the tooltip shows every line as HTML. "A\nB"
            // shows A and has the tooltip "<html>A<br>B</html>". null gives an empty label and no
            // tooltip.
            super.setText(text == null ? "" : text.lines().findFirst().orElse(""));
            setToolTipText(text == null ? null : "<html>" + text.replace("\n", "<br>") + "</html>");
        }

        public void setMessageForeground(Color color) {
            setForeground(color);
        }
    }
}
