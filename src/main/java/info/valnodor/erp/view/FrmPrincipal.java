package info.valnodor.erp.view;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EJDesktopPane;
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
import info.valnodor.erp.view.exception.DialogException;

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
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main window: the desktop where every screen opens, the menus shown by the user's permissions
 * (item "jmi&lt;Grupo&gt;_&lt;Item&gt;" for the permission key "&lt;Grupo&gt;-&lt;Item&gt;"), the status
 * bar and the background tasks. Created once by Login through getInstancia(usuario, empresa).
 */
public class FrmPrincipal extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(FrmPrincipal.class);

    private static FrmPrincipal instancia;
    private static Empresa empresaAtual;
    private static Usuario usuarioAtual;
    private static List<ClasseTributaria> classeTributaria;

    public static List<AliquotaInterestadual> aliquotasInterestaduais = new ArrayList<>();
    public static List<BaseNatOper> baseNatOpers = new ArrayList<>();
    public static Tasks tasks;

    public static final JMenuItem jmiEmissaoNFe = new JMenuItem("Emissão de NF-e");
    public static final JMenuItem jmiEmissaoNFCe = new JMenuItem("Emissão de NFC-e");
    public static final JMenuItem jmiParametros_AtualizarSistema = new JMenuItem("Atualizar Sistema");
    public static final JPanel jpValidadeCertificado = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));
    public static final TooltipCertificado tooltipCertificado = new TooltipCertificado();

    private static final JLabel jlCarregando = new JLabel();
    private static final JProgressBar jpbCarregando = new JProgressBar();

    private final EJDesktopPane desktop = new EJDesktopPane();
    private final JMenuBar menuBar = new JMenuBar();
    private final JLabel jlEmpresa = new JLabel();
    private final JLabel jlUsuario = new JLabel();
    // Each item with the permission key that shows it.
    private final List<Object[]> itensPermissao = new ArrayList<>();

    public static FrmPrincipal getInstancia() {
        return instancia;
    }

    public static FrmPrincipal getInstancia(Usuario usuario, Empresa empresa) {
        if (instancia == null) {
            instancia = new FrmPrincipal();
        }
        instancia.carregarInformacoes(empresa, usuario);
        instancia.iniciarTarefas();
        return instancia;
    }

    private FrmPrincipal() {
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
        info.add(new JLabel("v" + SpringContext.getBean(AppService.class).getVersao()));
        jpValidadeCertificado.add(tooltipCertificado);
        info.add(jpValidadeCertificado);
        statusBar.add(info, BorderLayout.WEST);
        JPanel carregando = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 2));
        jpbCarregando.setIndeterminate(true);
        jpbCarregando.setPreferredSize(new Dimension(120, 12));
        jpbCarregando.setVisible(false);
        carregando.add(jlCarregando);
        carregando.add(jpbCarregando);
        statusBar.add(carregando, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(desktop, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                sair();
            }
        });
    }

    private void montarMenus() {
        JMenu cadastros = menu("Cadastros");
        JMenu vendas = menu("Vendas");
        vendas.add(jmiEmissaoNFe);
        permissao(jmiEmissaoNFe, "Vendas-NFE");
        vendas.add(jmiEmissaoNFCe);
        permissao(jmiEmissaoNFCe, "Vendas-NFCE");
        JMenu compras = menu("Compras");
        JMenu financeiro = menu("Financeiro");
        JMenu caixa = menu("Caixa");
        JMenu relatorios = menu("Relatórios");
        JMenu mdfe = menu("MDF-e");
        JMenu parametros = menu("Preferências");
        parametros.add(jmiParametros_AtualizarSistema);
        permissao(jmiParametros_AtualizarSistema, "Parametros-AtualizarSistema");

        JMenu sistema = menu("Sistema");
        JMenuItem trocar = new JMenuItem("Trocar usuário");
        trocar.addActionListener(e -> trocarUsuario());
        sistema.add(trocar);
        JMenuItem sair = new JMenuItem("Sair");
        sair.addActionListener(e -> sair());
        sistema.add(sair);
    }

    private JMenu menu(String titulo) {
        JMenu menu = new JMenu(titulo);
        menuBar.add(menu);
        return menu;
    }

    private void permissao(JMenuItem item, String tela) {
        item.setName("jmi" + tela.replace("-", "_"));
        itensPermissao.add(new Object[]{item, tela});
    }

    /** Adds an item, visible by the permission key, that opens the screen that tela gives. */
    private JMenuItem item(JMenu menu, String permissao, String titulo, Supplier<JInternalFrame> tela) {
        JMenuItem item = new JMenuItem(titulo);
        item.addActionListener(e -> abrir(tela));
        menu.add(item);
        permissao(item, permissao);
        return item;
    }

    private static void abrir(Supplier<JInternalFrame> tela) {
        try {
            carregarTela(false, true, tela.get());
        } catch (Exception ex) {
            DialogException.open("Problemas ao abrir a tela", ex).get();
        }
    }

    public void carregarInformacoes(Empresa empresa, Usuario usuario) {
        setEmpresaAtual(empresa);
        setUsuarioAtual(usuario);
        setTitle(SpringContext.getBean(AppService.class).getAppInfo() + " - " + empresa.getNome());
        jlEmpresa.setText("Empresa: " + empresa.getId() + " - " + empresa.getNome());
        jlUsuario.setText("Usuário: " + usuario.getLogin());
        for (Object[] par : itensPermissao) {
            ((JMenuItem) par[0]).setVisible(temAcesso((String) par[1]));
        }
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            boolean algum = false;
            for (int j = 0; j < menu.getItemCount(); j++) {
                algum |= menu.getItem(j) != null && menu.getItem(j).isVisible();
            }
            menu.setVisible(algum);
        }
        String background = new ParametroController().getAll(empresa).getGeralBackground();
        if (background != null && !background.isBlank()) {
            desktop.setImageBackground(background);
        }
    }

    private static boolean temAcesso(String tela) {
        return usuarioAtual != null && usuarioAtual.getPermissoes() != null
                && usuarioAtual.getPermissoes().stream().anyMatch(p -> tela.equals(p.getTela()) && p.isAcesso());
    }

    private void iniciarTarefas() {
        if (tasks != null) {
            return;
        }
        try {
            tasks = new Tasks();
            tasks.startTasks();
        } catch (Exception ex) {
            log.error("Problemas ao iniciar as tarefas", ex);
        }
    }

    public void disposeAll() {
        for (JInternalFrame frame : desktop.getAllFrames()) {
            frame.dispose();
        }
    }

    private void trocarUsuario() {
        try {
            tasks.stopTasks();
        } catch (Exception ex) {
            log.error("Problemas ao pausar as tarefas", ex);
        }
        FrmTrocarUsuario.getInstancia().setVisible(true);
    }

    private void sair() {
        int opcao = FinalizarSistema.open().get();
        if (opcao == FinalizarSistema.NAO) {
            return;
        }
        if (opcao == FinalizarSistema.SAIR_BACKUP) {
            try {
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
        System.exit(0);
    }

    public static void carregarTela(boolean maximizar, boolean centralizar, JInternalFrame tela) {
        EJDesktopPane desktop = instancia.desktop;
        if (tela.getParent() == null) {
            desktop.add(tela);
        }
        if (centralizar) {
            tela.setLocation(Math.max(0, (desktop.getWidth() - tela.getWidth()) / 2),
                    Math.max(0, (desktop.getHeight() - tela.getHeight()) / 2));
        }
        tela.setVisible(true);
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
        SwingUtilities.invokeLater(() -> {
            jlCarregando.setText(mensagem);
            jpbCarregando.setVisible(true);
        });
    }

    public static void setCarregando(boolean carregando) {
        SwingUtilities.invokeLater(() -> {
            if (!carregando) {
                jlCarregando.setText("");
            }
            jpbCarregando.setVisible(carregando);
        });
    }

    /** The classes of the tax reform that NF-e and NFC-e items are matched against, read once. */
    public static List<ClasseTributaria> getClasseTributaria() {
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
            super("Certificado digital");
            setOpaque(true);
            setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
        }

        @Override
        public void setText(String text) {
            super.setText(text == null ? "" : text.lines().findFirst().orElse(""));
            setToolTipText(text == null ? null : "<html>" + text.replace("\n", "<br>") + "</html>");
        }

        public void setMessageForeground(Color color) {
            setForeground(color);
        }
    }
}
