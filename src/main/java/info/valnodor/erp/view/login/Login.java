/*
 * Shows the undecorated login window of the desktop ERP and drives startup up to the main frame.
 * When the window opens, a background worker may launch the updater, runs database migrations
 * unless disabled, and loads the companies. Its done step fills the company combo, and each
 * company selection then loads that company's active users into the user combo. Pressing Enter in
 * any form field, or clicking the button, calls entrar, which checks the password in a second
 * worker. On a match it loads parameters, enforces per-computer remote access and its connection
 * limit, checks activation, opens the main frame and disposes this one. The preloader flag, set
 * through setPreloader, locks the inputs while either worker runs, and info mirrors each step onto
 * a status label and the log.
 */
package info.valnodor.erp.view.login;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EButtonProgress;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.button.ButtonFecharToolbar;
import info.valnodor.erp.components.carousel.Carousel;
import info.valnodor.erp.components.carousel.CarouselItem;
import info.valnodor.erp.components.glasspanepopup.popup.GlassPanePopup;
import info.valnodor.erp.components.label.ELabel;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.components.toast.util.UIUtils;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.AcessoRemotoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.dto.empresa.EmpresaLoginListagemDTO;
import info.valnodor.erp.dto.usuario.UsuarioLoginListagemDTO;
import info.valnodor.erp.entity.AcessoRemoto;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.infra.Migration;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.update.UpdateLauncher;
import info.valnodor.erp.util.CryptoUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FontUtil;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.util.ScreenUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A frame that is replaced by the main window after a successful login; most of its state lives in
 * the form fields declared at the end.
 */
public final class Login extends JFrame {

    private static final Logger log = LoggerFactory.getLogger(Login.class);

    /**
     * Holds the cursor position inside the window at the last mouse press, so a drag can move the
     * window by how far the cursor moved. It is static, so all instances share it.
     */
    private final static Point point = new Point();

    private final AppService appService;
    private final EmpresaService empresaService;
    private final UsuarioService usuarioService;
    /**
     * Controllers are created with new, while the services are fetched from the Spring context in
     * the constructor.
     */
    private final AcessoRemotoController acessoRemotoController = new AcessoRemotoController();
    private final FinanceiroController financeiroController = new FinanceiroController();
    private final UsuarioController usuarioController = new UsuarioController();
    private final ParametroController parametroController = new ParametroController();
    private final CrmService crmService;

    /**
     * Filled by entrar with only the filtered parameters of the chosen company. The same worker
     * reads it afterwards for the remote-access rules and the financial update.
     */
    private Parametros params;
    /**
     * True while a worker is running. entrar returns at once while it is set, so repeated Enter
     * presses or clicks cannot start a second login.
     */
    private boolean preloader = false;

    /**
     * Singleton slot, cleared by windowClosed so the next getInstancia call builds a fresh window.
     */
    private static Login login;

    /**
     * Creates the window lazily. It re-points Notifications at this window on every call,
     * including when an existing instance is reused.
     */
    public static Login getInstancia() {

        if (login == null) {
            login = new Login();
        }

        Notifications.getInstance().setWindow(login);

        return login;
    }

    /**
     * initComponents must run first because everything below uses the fields it creates. The
     * services come from SpringContext, so the Spring context must already be started.
     */
    public Login() {
        initComponents();

        this.appService = SpringContext.getBean(AppService.class);
        this.empresaService = SpringContext.getBean(EmpresaService.class);
        this.usuarioService = SpringContext.getBean(UsuarioService.class);
        this.crmService = SpringContext.getBean(CrmService.class);

        // A fully transparent background lets the rounded panel corners show through. Java allows
        // this only on an undecorated frame, which initComponents has already set.
        super.setBackground(new Color(0, 0, 0, 0));
        URL url = getClass().getResource("/images/icon.png");
        Image imagemTitulo = Toolkit.getDefaultToolkit().getImage(url);
        this.setIconImage(imagemTitulo);

        // Remembers where inside the window the press happened, in window coordinates.
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                point.x = e.getX();
                point.y = e.getY();
            }
        });
        // Moves the window by the drag offset from the press point. For example, a press at (100,
        // 20) and a drag event at (130, 25) move the window 30 px right and 5 px down.
        super.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });
        // windowOpened starts the loading worker only once the window is on screen. windowClosed
        // also fires after dispose, so it clears the singleton when the main frame takes over.
        super.addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosed(java.awt.event.WindowEvent evt) {
                login = null;
            }

            @Override
            public void windowOpened(WindowEvent e) {
                inicializarJanela();
            }
        });

        // Only components already present in the content pane at this point get the Enter
        // listener; components added later do not. A release of Enter calls entrar, which ignores
        // the key while a worker runs.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        entrar();
                    }
                }
            });
        });

        // FlatLaf style classes give the form, title and labels their theme styling.
        jpEntrar.putClientProperty(FlatClientProperties.STYLE_CLASS, "login-form");
        JLogin.putClientProperty(FlatClientProperties.STYLE_CLASS, "login-titulo");
        jlEmpresa.putClientProperty(FlatClientProperties.STYLE_CLASS, "login-label");
        jlUsuario.putClientProperty(FlatClientProperties.STYLE_CLASS, "login-label");
        jlSenha.putClientProperty(FlatClientProperties.STYLE_CLASS, "login-label");
        // Adds the show-password toggle and the caps-lock indicator to the password field.
        jpfSenha.putClientProperty(FlatClientProperties.STYLE, "showRevealButton:true;showCapsLock:true");
        jcbLogin.putClientProperty(FlatClientProperties.PLACEHOLDER_TEXT, "Usuário");

        jbFechar.setIcon(UIUtils.createIcon("raven/toast/svg/close.svg", new Color(150, 150, 150), 0.75f));
        jbFechar.setFocusable(false);
        jbFechar.setName("Toast.closeButton");
        jbFechar.putClientProperty(FlatClientProperties.STYLE_CLASS, "close-circle");
        jbFechar.putClientProperty("JButton.buttonType", "toolBarButton");

        // Replaces the design-time text with the version reported by AppService.
        jlVersao.setText("v" + this.appService.getVersao());
        // Both combos stay disabled until inicializarJanela has filled them.
        jcbEmpresa.setEnabled(false);
        jcbLogin.setEnabled(false);

        // When "remember" is on, the password field is pre-filled by decrypting the stored value
        // with the application key. A blank stored value is skipped; entrar stores it only for
        // non-administrator users.
        boolean isManterConectado = EPrefs.getState().getBoolean(EPrefs.MANTER_CONECTADO, false);
        jcbManterConectado.setSelected(isManterConectado);

        if (isManterConectado) {
            String usuarioSenha = EPrefs.getState().get(EPrefs.USUARIO_SENHA, "");
            if (StringUtils.isNotBlank(usuarioSenha)) {
                jpfSenha.setText(CryptoUtil.decrypt(usuarioSenha, appService.getEncryptKey()));
            }
        }
    }

    /**
     * Builds one carousel slide: a fixed 315 px tall image row, then the title 12 px below, then
     * the message 6 px below that, taking the remaining height.
     */
    private JPanel createSlidePanel(CarouselItem slide) {
        JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[]12[]6[grow]"));
        panel.setOpaque(false);
        JLabel imageLabel = new JLabel(slide.getImage());

        ELabel titleLabel = new ELabel(slide.getTitle());
        titleLabel.setFont(FontUtil.getFontLabel(24, "Roboto Medium"));
        titleLabel.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");

        ELabel messageArea = new ELabel();
        // The html prefix lets the label wrap long message text instead of cutting it on one line.
        messageArea.setText("<html>" + slide.getMessage());
        messageArea.setFont(FontUtil.getFontLabel(16, "Roboto Thin"));
        messageArea.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");

        panel.add(imageLabel, "grow, height 315!, wrap");
        panel.add(titleLabel, "growx, wrap");
        panel.add(messageArea, "grow");
        return panel;
    }

    /**
     * Locks the inputs, then runs the update, migration and company lookup off the event thread.
     * The UI is only touched again in done.
     */
    private void inicializarJanela() {
        setPreloader(true);

        SwingWorker<List<EmpresaLoginListagemDTO>, Void> worker = new SwingWorker<List<EmpresaLoginListagemDTO>, Void>() {

            @Override
            protected List<EmpresaLoginListagemDTO> doInBackground() {

                // The update path runs only when the updated flag is false (it defaults to true)
                // or libraries must be downloaded. It never runs when the dev flag is set.
                boolean isAtualizado = ErpApplication.EProp.prop().getBoolean("valnodor.updated", true);
                boolean isDev = ErpApplication.EProp.prop().getBoolean("valnodor.dev", false);

                info("Verificando atualizações, aguarde...");

                boolean isBaixarLibs = ErpApplication.isBaixarAtualizaLibs();

                if ((!isAtualizado || isBaixarLibs) && !isDev) {
                    log.info("Encontrado zip de atualização, iniciando atualização...");

                    try {
                        // The updater is executed only if its preparation reports success.
                        // Failures are logged and shown in a dialog, and startup continues to the
                        // migration step.
                        boolean atualizadorPronto = UpdateLauncher.prepararAtualizador(crmService);

                        if (atualizadorPronto) {
                            UpdateLauncher.executarAtualizador();
                        } else {
                            log.warn("Não foi possível preparar o atualizador");
                        }
                    } catch (Exception ex) {
                        log.error("Erro ao preparar/executar atualizador: {}", ex.getMessage());
                        DialogException.open("Problemas ao iniciar atualizador", ex).get();
                    }
                }

                // Verifica se o Flyway está desabilitado
                boolean flywayDesabilitado = ErpApplication.EProp.prop().getBoolean("valnodor.flyway.desabilitado", false);
                
                // Migration receives the status label itself, so it can write to it directly.
                if (!flywayDesabilitado) {
                    info("Atualizando tabelas do sistema, aguarde...");
                    Migration.migrate(jlInfo);
                }

                info("Obtendo lista de empresas, aguarde...");
                // The returned list becomes the result read by get() in done.
                return empresaService.findAllForLogin();
            }

            @Override
            protected void done() {
                try {
                    // get() rethrows any failure from doInBackground wrapped in an
                    // ExecutionException, which the catch below shows in a dialog.
                    List<EmpresaLoginListagemDTO> empresas = get();

                    // With an empty list the combos are left unfilled, and no user lookup happens.
                    if (!empresas.isEmpty()) {
                        jcbEmpresa.removeAllItems();
                        // The last company used defaults to id 1. If no company has that id, the
                        // combo keeps the first item added, because adding to an empty combo model
                        // selects that item.
                        long ultEmpresaLogada = ErpApplication.EProp.prop().getLong("valnodor.empresa", 1L);

                        empresas.forEach(jcbEmpresa::addItem);

                        empresas.stream()
                                .filter(empresa -> empresa.getId() == ultEmpresaLogada)
                                .findFirst()
                                .ifPresent(empresa -> jcbEmpresa.setSelectedItem(empresa));

                        // The selection is read back from the combo rather than from the stream,
                        // so it also covers the fallback to the first company.
                        EmpresaLoginListagemDTO empresa = (EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem();
                        getListUsuario(empresa);
                    }

                    setPreloader(false);
                    info("");
                    jcbEmpresa.setEnabled(true);
                    jcbLogin.setEnabled(true);
                    // The listener is registered after the items are added, so filling the combo
                    // does not reload users on each selection change. Each later change queries
                    // users synchronously on the event thread.
                    jcbEmpresa.addActionListener(e -> {
                        getListUsuario((EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem());
                        info("");
                    });
                    // Focus is requested later, after the enabling calls above have taken effect.
                    SwingUtilities.invokeLater(() -> jpfSenha.grabFocus());
                } catch (Exception ex) {
                    DialogException.open("Problemas ao inicializar a janela de login", ex).get();
                }
            }
        };

        worker.execute();
    }

    /**
     * Returns with nothing done when no company is selected, for example when the combo is still
     * empty. Otherwise it reloads the user combo for that company.
     */
    private void getListUsuario(final EmpresaLoginListagemDTO empresaLoginListagemDTO) {
        if (empresaLoginListagemDTO == null) {
            return;
        }

        jcbLogin.removeAllItems();

        // The remembered login is kept per company under a key built from its id: id 3 reads
        // "valnodor.3.usuario", falling back to ADMIN. entrar writes this key after a successful
        // login.
        String usuarioLogado = ErpApplication.EProp.prop().getString(String.format("valnodor.%s.usuario", empresaLoginListagemDTO.getId()), "ADMIN");

        info("Obtendo lista de usuarios, aguarde...");
        List<UsuarioLoginListagemDTO> usuariosLogin = usuarioService.findAllByEmpresaAndInativoFalse(empresaLoginListagemDTO.getId());
        usuariosLogin.forEach(jcbLogin::addItem);

        // The remembered login is matched case-insensitively. If nothing matches, the first user
        // added stays selected.
        usuariosLogin.stream()
                .filter(u -> u.getLogin().equalsIgnoreCase(usuarioLogado))
                .findFirst()
                .ifPresent(u -> jcbLogin.setSelectedItem(u));
    }

    /**
     * Designer-built layout using absolute pixel positions. The left form area and the right dark
     * panel together span 990 x 580.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        jpEntrar = new EPanelRound();
        jpLogin = new JPanel();
        ePanelRound1 = new EPanelRound();
        jbFechar = new ButtonFecharToolbar();
        carousel1 = new Carousel();
        jcbEmpresa = new JComboBox<>();
        jlUsuario = new JLabel();
        jlEmpresa = new JLabel();
        jlSenha = new JLabel();
        jpfSenha = new JPasswordField();
        jcbLogin = new JComboBox<>();
        jbEntrar = new EButtonProgress();
        JLogin = new JLabel();
        jcbManterConectado = new JCheckBox();
        jlInfo = new JLabel();
        lightDarkMode1 = new LightDarkMode();
        jlVersao = new JLabel();
        jLabel1 = new JLabel();
        loginLogotipo1 = new LoginLogotipo();

        // Closing the window through the system ends the whole application. dispose, used after
        // login, does not trigger this.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Acme ERP");
        setMinimumSize(new Dimension(832, 521));
        setUndecorated(true);

        jpEntrar.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jpEntrar.setRoundBottomLeft(40);
        jpEntrar.setRoundBottomRight(40);
        jpEntrar.setRoundTopLeft(40);
        jpEntrar.setRoundTopRight(40);
        jpEntrar.setLayout(new AbsoluteLayout());

        jpLogin.setOpaque(false);
        jpLogin.setLayout(new AbsoluteLayout());

        ePanelRound1.setBackground(new Color(23, 25, 34));
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setPreferredSize(new Dimension(550, 408));
        ePanelRound1.setRoundTopLeft(0);
        ePanelRound1.setRoundTopRight(0);
        ePanelRound1.setLayout(new AbsoluteLayout());

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        // The close button sits at the top right of the dark panel, and the carousel fills the
        // space below it.
        ePanelRound1.add(jbFechar, new AbsoluteConstraints(440, 20, -1, -1));
        ePanelRound1.add(carousel1, new AbsoluteConstraints(30, 60, 460, 500));

        // The dark panel covers the right part of the form starting at x 490.
        jpLogin.add(ePanelRound1, new AbsoluteConstraints(490, 0, 500, 580));

        jcbEmpresa.setPreferredSize(new Dimension(76, 35));
        jpLogin.add(jcbEmpresa, new AbsoluteConstraints(110, 190, 260, -1));

        jlUsuario.setFont(new Font("Segoe UI Semibold", 0, 12)); // NOI18N
        jlUsuario.setText("Usuario:");
        jlUsuario.setPreferredSize(new Dimension(51, 25));
        jpLogin.add(jlUsuario, new AbsoluteConstraints(110, 240, -1, -1));

        jlEmpresa.setFont(new Font("Segoe UI Semibold", 0, 12)); // NOI18N
        jlEmpresa.setText("Empresa:");
        jpLogin.add(jlEmpresa, new AbsoluteConstraints(110, 170, -1, -1));

        jlSenha.setFont(new Font("Segoe UI Semibold", 0, 12)); // NOI18N
        jlSenha.setText("Senha:");
        jlSenha.setPreferredSize(new Dimension(41, 25));
        jpLogin.add(jlSenha, new AbsoluteConstraints(110, 310, -1, 20));

        jpfSenha.setPreferredSize(new Dimension(94, 35));
        jpLogin.add(jpfSenha, new AbsoluteConstraints(110, 330, 260, -1));

        jcbLogin.setPreferredSize(new Dimension(76, 35));
        jpLogin.add(jcbLogin, new AbsoluteConstraints(110, 260, 260, -1));

        jbEntrar.setText("Entrar");
        jbEntrar.setFocusPainted(false);
        jbEntrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbEntrarActionPerformed(evt);
            }
        });
        jpLogin.add(jbEntrar, new AbsoluteConstraints(110, 410, 260, 45));

        JLogin.setFont(new Font("Segoe UI Semibold", 0, 26)); // NOI18N
        JLogin.setText("Acessar Sistema");
        jpLogin.add(JLogin, new AbsoluteConstraints(110, 120, -1, -1));

        jcbManterConectado.setFont(new Font("Segoe UI", 0, 11)); // NOI18N
        jcbManterConectado.setText("Lembrar da senha");
        jcbManterConectado.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbManterConectadoActionPerformed(evt);
            }
        });
        jpLogin.add(jcbManterConectado, new AbsoluteConstraints(110, 370, -1, -1));

        jlInfo.setHorizontalAlignment(SwingConstants.CENTER);
        jlInfo.setVerticalAlignment(SwingConstants.TOP);
        // Status line written by info during loading and login.
        jpLogin.add(jlInfo, new AbsoluteConstraints(40, 480, 420, 40));
        jpLogin.add(lightDarkMode1, new AbsoluteConstraints(20, 530, 200, 30));

        jlVersao.setFont(new Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlVersao.setHorizontalAlignment(SwingConstants.RIGHT);
        jlVersao.setText("v3.0.0.0");
        jpLogin.add(jlVersao, new AbsoluteConstraints(280, 30, 190, 20));

        jLabel1.setFont(new Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("www.erp.example");
        jpLogin.add(jLabel1, new AbsoluteConstraints(280, 50, 190, 20));
        jpLogin.add(loginLogotipo1, new AbsoluteConstraints(30, 20, 240, 60));

        jpEntrar.add(jpLogin, new AbsoluteConstraints(0, 0, 990, 580));

        getContentPane().add(jpEntrar, BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Returns the list unchanged when an active entry's access key equals this computer's MAC
     * address. Otherwise it asks whether to add this computer and terminates the JVM on cancel, on
     * a closed dialog or on a wrong password.
     */
    private List<AcessoRemoto> permiteAcesso(List<AcessoRemoto> listaAcessos, String MACAddress) {
        boolean permitePassar = listaAcessos.stream()
                .filter(a -> a.getChaveAcesso().equals(MACAddress) && a.isAtivo())
                .findFirst().isPresent();

        if (!permitePassar) {

            String[] options = {"Adicionar", "Cancelar"};

            int response = JOptionPane.showOptionDialog(this,
                    "Aviso!!\nEste computador não se encontra na lista de acessos permitidos,\npor favor contate o suporte ou adicione ele a lista de permissão.",
                    "Acme ERP - Controle de acessos remoto",
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.PLAIN_MESSAGE,
                    null,
                    options,
                    options[0]);

            // "Adicionar" is option index 0, which equals YES_OPTION, so this branch is the add
            // choice. Closing the dialog returns CLOSED_OPTION and falls through to exit.
            if (response == JOptionPane.YES_OPTION) {
                JLabel jlSenha = new JLabel("Digite a senha para adicionar o computador:");
                JTextField jtfSenha = new JPasswordField();
                jtfSenha.addAncestorListener(new RequestFocusListener(false));
                Object[] ob = {jlSenha, jtfSenha};
                int confirma = JOptionPane.showConfirmDialog(null, ob, "Editor SQL", JOptionPane.OK_CANCEL_OPTION);

                if (confirma == JOptionPane.OK_OPTION) {
                    // The entered password is trimmed and lower-cased before comparison, so the
                    // check ignores case and surrounding spaces.
                    String senhaAcesso = jtfSenha.getText().toLowerCase().trim();

                    if (senhaAcesso.equals("senha-acesso-1") || senhaAcesso.equals("senha-acesso-2")) {
                        AcessoRemoto acesso = new AcessoRemoto();
                        try {
                            // The host name becomes the entry's display name, with a fixed
                            // fallback when it cannot be resolved.
                            acesso.setNome(InetAddress.getLocalHost().getHostName());
                        } catch (UnknownHostException ex) {
                            acesso.setNome("PC NOVO");
                        }
                        acesso.setChaveAcesso(MACAddress);
                        acesso.setAtivo(true);
                        acesso.setConectado(false);
                        acessoRemotoController.save(acesso, false);
                        // The new entry is appended to the caller's list, so the list must be
                        // mutable. The caller's connection count and lookup then see this
                        // computer.
                        listaAcessos.add(acesso);
                    } else {
                        JOptionPane.showMessageDialog(this, "Senha incorreta!");
                        System.exit(0);
                    }
                } else {
                    System.exit(0);
                }

            } else {
                System.exit(0);
            }
        }

        return listaAcessos;
    }

    private void jbEntrarActionPerformed(ActionEvent evt) {
        entrar();
    }

    /**
     * The flag is stored as the text "true" or "false". Unticking clears the stored password at
     * once, while ticking stores nothing until the next successful login.
     */
    private void jcbManterConectadoActionPerformed(ActionEvent evt) {
        boolean isManterConectado = jcbManterConectado.isSelected();
        EPrefs.getState().put(EPrefs.MANTER_CONECTADO, String.valueOf(isManterConectado));
        if (!isManterConectado) {
            EPrefs.getState().put(EPrefs.USUARIO_SENHA, "");
        }
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        System.exit(0);
    }

    /**
     * Called from both worker threads and the event thread. Non-blank text is shown and logged;
     * null or blank text only clears the label.
     */
    public void info(String text) {
        if (StringUtils.isNotBlank(text)) {
            jlInfo.setText(text);
            log.info(text);
        } else {
            jlInfo.setText("");
        }
    }

    /**
     * Toggles the progress indicator on the button and enables or disables the company, user and
     * password inputs together.
     */
    private void setPreloader(boolean ativo) {
        preloader = ativo;
        jbEntrar.setShowProgress(ativo);

        if (ativo) {
            jcbEmpresa.setEnabled(false);
            jpfSenha.setEnabled(false);
            jcbLogin.setEnabled(false);
        } else {
            jcbEmpresa.setEnabled(true);
            jpfSenha.setEnabled(true);
            jcbLogin.setEnabled(true);
        }
    }

    /**
     * Runs the whole login on a background worker; the flag check prevents overlapping attempts.
     */
    private void entrar() {

        if (preloader) {
            return;
        }
        setPreloader(true);

        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {

                try {
                    // The selected user and company are read from the combos and mapped to
                    // entities before any check.
                    UsuarioLoginListagemDTO usuarioLoginListagemDTO = (UsuarioLoginListagemDTO) jcbLogin.getSelectedItem();
                    Usuario usuario = MapperUtil.converte(usuarioLoginListagemDTO, Usuario.class);

                    EmpresaLoginListagemDTO empresaLoginListagemDTO = (EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem();
                    Empresa empresa = MapperUtil.converte(empresaLoginListagemDTO, Empresa.class);

                    String senhaDigitada = StringUtils.trimToEmpty(jpfSenha.getText());

                    // Both sides are trimmed before a plain text comparison. For example, a typed
                    // "  abc " matches a stored "abc".
                    if (senhaDigitada.equals(StringUtils.trimToEmpty(usuario.getSenha()))) {

                        // Administrator passwords are never written to the preferences. For other
                        // users, the encrypted password is stored when the box is ticked and
                        // cleared when it is not.
                        if (!usuario.isAdministrador()) {
                            String usuarioSenhaEncrypt = CryptoUtil.encrypt(senhaDigitada, appService.getEncryptKey());
                            EPrefs.getState().put(EPrefs.USUARIO_SENHA, jcbManterConectado.isSelected() ? usuarioSenhaEncrypt : "");
                        }

                        // Reloads the company by id, then saves it and the login as the defaults
                        // that inicializarJanela and getListUsuario preselect next time.
                        empresa = empresaService.findByIdLazy(empresa.getId());
                        ErpApplication.EProp.setProp("valnodor.empresa", empresa.getId().toString());
                        ErpApplication.EProp.setProp("valnodor." + empresa.getId() + ".usuario", usuario.getLogin());

                        info("Obtendo parametros de inicialização, aguarde...");
                        // Only these seven parameter keys are loaded into params.
                        List<String> filtro = new ArrayList<>();
                        filtro.add("FOPCSISTEMA-FINRECEBER-ATUALIZAR");
                        filtro.add("FOPCSISTEMA-FINRECEBER-DATA");
                        filtro.add("FOPCSISTEMA-FINRECEBER-DIASMULTA");
                        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
                        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
                        filtro.add("FOPCSISTEMA-GERAL-ACESSOREMOTO");
                        filtro.add("FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE");
                        params = parametroController.getAll(filtro, empresa);

                        try {
                            String host = ErpApplication.EProp.prop().getString("host.name", "localhost");
                            boolean isLocalhost = host.toLowerCase().equals("localhost") || host.toLowerCase().equals("127.0.0.1");

                            if (params.isGeralAcessoRemoto() && !isLocalhost) {
                                info("Validando acessos por computador, aguarde...");
                                String MACAddress = ErpUtil.getMACAddress();
                                List<AcessoRemoto> listaAcessos = acessoRemotoController.getAll();
                                listaAcessos = permiteAcesso(listaAcessos, MACAddress);

                                // A limit of 0 turns off the connection count. Only other active,
                                // connected computers are counted, so this machine never counts
                                // against itself.
                                if (params.getGeralAcessoRemotoLimite() != 0) {
                                    List<AcessoRemoto> listConectados = listaAcessos.stream().filter(a -> a.isConectado() && a.isAtivo() && !a.getChaveAcesso().equals(MACAddress)).collect(Collectors.toList());
                                    int usuariosConectados = listConectados.size();
                                    // The limit is reached at equality. For example, with a limit
                                    // of 2 and two other computers connected, 2 >= 2 refuses the
                                    // login.
                                    if (usuariosConectados >= params.getGeralAcessoRemotoLimite()) {

                                        StringBuilder msg = new StringBuilder();
                                        msg.append("Numero de usuários conectados no sistema excede o limite,\n");
                                        msg.append("atualmente se encontram ").append(usuariosConectados).append(" usuario(s) conectado(s) ao sistema!\n");
                                        listConectados.forEach(l -> msg.append("Computador -> ").append(l.getNome()).append("\n"));

                                        // The dialog is shown on the event thread, and
                                        // invokeAndWait holds the worker until it is dismissed.
                                        // Only then does liberarAcesso run and the JVM exit.
                                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(Login.this, msg.toString(), "Acme ERP - Controle de acessos remoto", JOptionPane.WARNING_MESSAGE));
                                        FrmPrincipal.liberarAcesso(empresa);
                                        System.exit(0);
                                    } else {
                                        Optional<AcessoRemoto> optAcesso = listaAcessos.stream()
                                                .filter(a -> a.getChaveAcesso().equals(MACAddress))
                                                .findFirst();

                                        // Marks this computer as connected, so other machines
                                        // count it against the limit.
                                        if (optAcesso.isPresent()) {
                                            AcessoRemoto acesso = optAcesso.get();
                                            acesso.setConectado(true);
                                            acessoRemotoController.save(acesso, true);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            info("");
                            DialogException.open("Problemas ao obter configurações", ex).get();
                        }

                        SwingUtilities.invokeLater(() -> setPreloader(true));

                        info("Validando chave de acesso da empresa, aguarde...");
                        // An unactivated company opens the activation dialog; the login then
                        // carries on to the next steps.
                        boolean isSistemaAtivado = crmService.verificarSituacaoChaveDeAcesso(empresa);
                        
                        if (!isSistemaAtivado) {
                            AcessoChaveAtivacao.open(Login.this, empresa);
                        }

                        // Interest and fines on receivables are updated only when that parameter
                        // is enabled.
                        if (params.isFinReceberAtualizar()) {
                            info("Atualizando financeiro, aguarde...");
                            boolean isAtualizar = financeiroController.atualizaFinanceiroJurosMulta(empresa, usuario, params);
                            log.info("Financeiro atualizado: " + isAtualizar);
                        }

                        info("Inicializando janela principal, aguarde...");
                        // Permissions are loaded before the main frame is built.
                        usuarioController.carregarPermissoes(usuario, empresa.getId());
                        final Empresa empresaLogada = empresa;
                        // The main frame is built and shown on the event thread. invokeAndWait
                        // makes the worker wait until this window has been disposed, which also
                        // clears the singleton through windowClosed.
                        SwingUtilities.invokeAndWait(() -> {
                            FrmPrincipal principal = FrmPrincipal.getInstancia(usuario, empresaLogada);
                            GlassPanePopup.install(principal);
                            Notifications.getInstance().setWindow(principal);
                            ScreenUtil.getInstance().registerFrame(principal);
                            principal.setVisible(true);
                            dispose();
                        });
                    } else {
                        // Wrong password: status, lock state, toast and focus are all updated on
                        // the event thread, leaving the user free to retry.
                        SwingUtilities.invokeLater(() -> {
                            info("");
                            setPreloader(false);
                            Toast.show(rootPane, Toast.Type.WARNING, "Senha inválida!", ToastLocation.TOP_CENTER);
                            jpfSenha.requestFocus();
                            jpfSenha.requestFocusInWindow();
                        });
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao realizar tentar entrar no sistema", ex).get();
                    ex.printStackTrace();
                    SwingUtilities.invokeLater(() -> {
                        info("");
                        setPreloader(false);
                    });
                }

                return null;
            }
        };

        worker.execute();
    }

    private JLabel JLogin;
    private ButtonGroup buttonGroup1;
    private Carousel carousel1;
    private EPanelRound ePanelRound1;
    private JLabel jLabel1;
    private EButtonProgress jbEntrar;
    private ButtonFecharToolbar jbFechar;
    /**
     * Items are the company DTOs themselves, so getSelectedItem can be cast back to the DTO type.
     */
    private javax.swing.JComboBox<EmpresaLoginListagemDTO> jcbEmpresa;
    private javax.swing.JComboBox<UsuarioLoginListagemDTO> jcbLogin;
    private JCheckBox jcbManterConectado;
    private javax.swing.JLabel jlEmpresa;
    /**
     * Also passed to Migration during startup, besides being written by info.
     */
    private javax.swing.JLabel jlInfo;
    private javax.swing.JLabel jlSenha;
    private javax.swing.JLabel jlUsuario;
    private javax.swing.JLabel jlVersao;
    private info.valnodor.erp.components.EPanelRound jpEntrar;
    private javax.swing.JPanel jpLogin;
    private javax.swing.JPasswordField jpfSenha;
    private LightDarkMode lightDarkMode1;
    private info.valnodor.erp.view.login.LoginLogotipo loginLogotipo1;
}
