/*
 * Modal dialog that lets the user pick a company and one of its active logins, checks the typed
 * password, and then switches the main window to that company and user. The constructor fills the
 * company combo and preselects the company stored in the properties. Each company selection
 * reloads the login combo and preselects the login remembered for that company. Enter on any
 * component, or the button, calls entrar, which runs the whole login on a SwingWorker: password
 * match, parameter load, remote-access limit, activation key, optional finance update,
 * permissions, then a rebuild of the main frame on the event thread. The preloader flag and the
 * disabled controls stop a second attempt from starting while one is running.
 */
package info.valnodor.erp.view;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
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
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getInstancia keeps one shared dialog in a static field, and the windowClosed handler clears that
 * field, so the next call after a close builds a fresh dialog with freshly loaded combos.
 */
public final class FrmTrocarUsuario extends JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmTrocarUsuario");

    /**
     * Offset of the mouse press inside the dialog, written by mousePressed and read by
     * mouseDragged; it is static, so every instance shares it.
     */
    private static final Point point = new Point();
    /**
     * Instance returned by getInstancia; formWindowClosed sets it back to null.
     */
    private static FrmTrocarUsuario frmTrocarUsuario;

    /**
     * The services are fetched from the Spring context in the constructor, while the controllers
     * below are created with each dialog.
     */
    private final EmpresaService empresaService;
    private final UsuarioService usuarioService;
    private final AcessoRemotoController acessoRemotoController = new AcessoRemotoController();
    private final FinanceiroController financeiroController = new FinanceiroController();
    private final UsuarioController usuarioController = new UsuarioController();
    private final ParametroController parametroController = new ParametroController();
    private final CrmService crmService;

    /**
     * Parameters loaded for the chosen company after the password matches; the remote-access and
     * finance steps of the same attempt read them.
     */
    private Parametros params;
    /**
     * True while a login attempt is running; entrar returns at once while it is set, so repeated
     * Enter presses start only one worker.
     */
    private boolean preloader = false;

    /**
     * Builds the dialog on first use, modal and owned by the main frame, and returns the same
     * object on every call until the window is closed.
     */
    public static FrmTrocarUsuario getInstancia() {
        if (frmTrocarUsuario == null) {
            frmTrocarUsuario = new FrmTrocarUsuario(FrmPrincipal.getInstancia(), true);
        }
        return frmTrocarUsuario;
    }

    public FrmTrocarUsuario(Frame parent, boolean modal) {
        super(parent, modal);
        // Components must exist first, because the styling, listeners and combo filling below all
        // use them.
        initComponents();

        super.setLocationRelativeTo(parent);

        this.empresaService = SpringContext.getBean(EmpresaService.class);
        this.usuarioService = SpringContext.getBean(UsuarioService.class);

        this.crmService = SpringContext.getBean(CrmService.class);

        // FlatLaf style classes give the body and header panels their rounded secondary and
        // primary look; the title label takes the theme's PrimaryText colour, with white as the
        // fallback.
        jPanel1.putClientProperty("FlatLaf.styleClass", "secondary rounded p-6");
        jPanel2.putClientProperty("FlatLaf.styleClass", "primary rounded");

        jLabel11.setForeground(FlatUIUtils.getUIColor("PrimaryText", Color.WHITE));

        jpfSenha.putClientProperty("FlatLaf.style", "showRevealButton:true;showCapsLock:true");

        //Necessário para gerar o MouseListener para poder arrastar a janela de manutenção
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Stores where inside the dialog the press landed, so the drag can keep that same
                // point under the pointer.
                point.x = e.getX();
                point.y = e.getY();

            }
        });

        //Necessário para arrastar essa janela de manutenção
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Moves the window by how far the pointer has moved from the press point, e.g.
                // press at (10,5) and drag event at (30,15) moves it 20 right and 10 down.
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });

        //Vincula Enter (entrar) e Esc (fechar) em todos os componentes da tela
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach((c) -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            entrar();
                        }
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));

        // The combo is cleared and refilled only when the query returns companies; with an empty
        // list it keeps its contents and no users are loaded.
        List<EmpresaLoginListagemDTO> empresas = empresaService.findAllForLogin();
        if (!empresas.isEmpty()) {
            jcbEmpresa.removeAllItems();
            // Last company used, read from the properties with id 1 as the default when the key is
            // missing.
            long ultEmpresaLogada = ErpApplication.EProp.prop().getLong("valnodor.empresa", 1l);
            empresas.forEach(jcbEmpresa::addItem);
            // If no company has the stored id, the selection stays on the first company added.
            empresas.stream()
                    .filter((empresa) -> empresa.getId().longValue() == (ultEmpresaLogada)).findFirst()
                    .ifPresent((empresa) -> jcbEmpresa.setSelectedItem(empresa));

            // The item listener may already have loaded users while items were added and selected;
            // this call makes sure the login list matches the final selection.
            EmpresaLoginListagemDTO empresa = ((EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem());
            getListUsuario(empresa);
        }

        // Focus is requested through the event queue so that it runs after the constructor has
        // finished.
        SwingUtilities.invokeLater(() -> jpfSenha.requestFocus());
    }

    /**
     * Refills the login combo with the company's active users and preselects the login stored
     * under valnodor.<company id>.usuario, or ADMIN when that key is missing. The match ignores
     * case, e.g. stored "maria" selects login "MARIA". A null company returns without touching the
     * combo, and when no login matches, the first user added stays selected.
     */
    private void getListUsuario(final EmpresaLoginListagemDTO empresaLoginListagemDTO) {
        if (empresaLoginListagemDTO == null) {
            return;
        }
        jcbLogin.removeAllItems();
        String usuarioLogado = ErpApplication.EProp.prop().getString(String.format("valnodor.%s.usuario", empresaLoginListagemDTO.getId()), "ADMIN");
        List<UsuarioLoginListagemDTO> usuariosLogin = usuarioService.findAllByEmpresaAndInativoFalse(empresaLoginListagemDTO.getId());
        usuariosLogin.forEach(jcbLogin::addItem);

        usuariosLogin.stream()
                .filter((u) -> u.getLogin().equalsIgnoreCase(usuarioLogado)).findFirst()
                .ifPresent((u) -> jcbLogin.setSelectedItem(u));
    }

    /**
     * Locks or unlocks login, password and button together with the flag; the company combo and
     * the close button stay enabled.
     */
    private void setPreloader(boolean ativo) {
        preloader = ativo;
        jcbLogin.setEnabled(!ativo);
        jpfSenha.setEnabled(!ativo);
        jbEntrar.setEnabled(!ativo);
    }

    /**
     * Starts one login attempt in the background; the controls stay locked until the attempt fails
     * or the dialog is disposed.
     */
    private void entrar() {
        if (preloader) {
            return;
        }
        setPreloader(true);

        // The checks run off the event thread; every screen change inside them is posted back with
        // invokeLater or invokeAndWait.
        var worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                try {
                    log.info("Validando senha de usuário");
                    UsuarioLoginListagemDTO usuarioLoginListagemDTO = ((UsuarioLoginListagemDTO) jcbLogin.getSelectedItem());
                    Usuario usuario = MapperUtil.converte(usuarioLoginListagemDTO, Usuario.class);

                    EmpresaLoginListagemDTO empresaLoginListagemDTO = ((EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem());
                    Empresa empresa = MapperUtil.converte(empresaLoginListagemDTO, Empresa.class);

                    // Typed and stored passwords are both trimmed, with null turned into empty,
                    // before the exact, case-sensitive comparison.
                    String senhaDigitada = StringUtils.trimToEmpty(jpfSenha.getText());

                    if (senhaDigitada.equals(StringUtils.trimToEmpty(usuario.getSenha()))) {
                        //Carrega a empresa somente após a validação da senha
                        empresa = FrmTrocarUsuario.this.empresaService.findByIdLazy(empresa.getId());

                        // Remembers the company and its login so the next dialog preselects both.
                        ErpApplication.EProp.setProp("valnodor.empresa", empresa.getId().toString());
                        ErpApplication.EProp.setProp("valnodor." + empresa.getId() + ".usuario", usuario.getLogin());

                        // Parameter keys requested for this company; they cover the receivables
                        // update, interest and penalty values, and remote-access control with its
                        // limit.
                        List<String> filtro = new ArrayList<>();
                        filtro.add("FOPCSISTEMA-FINRECEBER-ATUALIZAR");
                        filtro.add("FOPCSISTEMA-FINRECEBER-DATA");
                        filtro.add("FOPCSISTEMA-FINRECEBER-DIASMULTA");
                        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
                        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
                        filtro.add("FOPCSISTEMA-GERAL-ACESSOREMOTO");
                        filtro.add("FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE");
                        params = parametroController.getAll(filtro, empresa);

                        //Inicio controle de usuarios windows conectados
                        try {
                            //A verificação só é aplicada quando o host não for localhost
                            String host = ErpApplication.EProp.prop().getString("host.name", "localhost");
                            boolean isLocalhost = host.toLowerCase().equals("localhost") || host.toLowerCase().equals("127.0.0.1");

                            //Validando a permissão de acesso retorna a lista consultada para não realizar novas pesquisas ao banco
                            if (params.isGeralAcessoRemoto() && !isLocalhost) {
                                String MACAddress = ErpUtil.getMACAddress();
                                List<AcessoRemoto> listaAcessos = acessoRemotoController.getAll();
                                // permiteAcesso either ends the process or returns the list, with
                                // this machine appended when it was just added.
                                listaAcessos = permiteAcesso(listaAcessos, MACAddress);

                                // A limit of zero turns off the count of connected machines.
                                if (params.getGeralAcessoRemotoLimite() != 0) {
                                    // Counts the other machines that are both connected and
                                    // active, leaving out this MAC address, e.g. with a limit of
                                    // 3, two others connected lets the login go on, while three
                                    // blocks it.
                                    List<AcessoRemoto> listConectados = listaAcessos.stream().filter((a) -> a.isConectado() && a.isAtivo() && !a.getChaveAcesso().equals(MACAddress)).collect(Collectors.toList());
                                    int usuariosConectados = listConectados.size();

                                    if (usuariosConectados >= params.getGeralAcessoRemotoLimite()) {
                                        StringBuilder msg = new StringBuilder();
                                        msg.append("Numero de usuários conectados no sistema excede o limite,\n");
                                        msg.append("atualmente se encontram ").append(usuariosConectados).append(" usuario(s) conectado(s) ao sistema!\n");
                                        listConectados.forEach(l -> msg.append("Computador -> ").append(l.getNome()).append("\n"));
                                        // The message is shown on the event thread and awaited, so
                                        // the user reads it before the process exits.
                                        SwingUtilities.invokeAndWait(() -> JOptionPane.showMessageDialog(null, msg.toString()));
                                        FrmPrincipal.liberarAcesso(empresa);
                                        System.exit(0);
                                    } else {
                                        // Marks this machine's entry as connected and saves it.
                                        Optional<AcessoRemoto> optAcesso = listaAcessos.stream().filter(a -> a.getChaveAcesso().equals(MACAddress)).findFirst();
                                        if (optAcesso.isPresent()) {
                                            AcessoRemoto acesso = optAcesso.get();
                                            acesso.setConectado(true);
                                            acessoRemotoController.save(acesso, true);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Failures in the access control are shown through DialogException,
                            // and the login then goes on to the activation check.
                            DialogException.open("Problemas ao obter configurações", ex).get();
                        }

                        SwingUtilities.invokeLater(() -> setPreloader(true));
                        log.info("Validando chave de acesso da empresa");
                        // When the activation check returns false, the activation dialog is opened
                        // with this dialog as its owner, and the login then continues.
                        boolean isSistemaAtivado = crmService.verificarSituacaoChaveDeAcesso(empresa);
                        if (!isSistemaAtivado) {
                            AcessoChaveAtivacao.open(FrmTrocarUsuario.this, empresa);
                        }

                        // The interest and penalty update on receivables runs only when its
                        // parameter is enabled; its result is only logged.
                        if (params.isFinReceberAtualizar()) {
                            log.info("Atualizando financeiro");
                            boolean isAtualizar = financeiroController.atualizaFinanceiroJurosMulta(empresa, usuario, params);
                            log.info("Financeiro atualizado: " + isAtualizar);
                        }

                        // Permissions for this user and company are loaded before the main frame
                        // is rebuilt with them.
                        usuarioController.carregarPermissoes(usuario, empresa.getId());

                        final Empresa empresaLogada = empresa;
                        // invokeAndWait makes the main frame close its windows and load the new
                        // company and user before the background tasks resume and this dialog
                        // closes.
                        SwingUtilities.invokeAndWait(() -> {
                            FrmPrincipal.getInstancia().disposeAll();
                            FrmPrincipal.getInstancia().carregarInformacoes(empresaLogada, usuario);

                            FrmPrincipal.getInstancia().revalidate();
                            FrmPrincipal.getInstancia().repaint();
                        });

                        FrmPrincipal.tasks.resumeTasks();
                        SwingUtilities.invokeLater(() -> FrmTrocarUsuario.this.dispose());
                    } else {
                        // Wrong password: the controls are unlocked, a warning toast is shown on
                        // the shared instance, and focus goes back to the password field for
                        // another try.
                        SwingUtilities.invokeLater(() -> {
                            setPreloader(false);
                            Toast.show(FrmTrocarUsuario.getInstancia(), Toast.Type.WARNING, "Senha inválida!", ToastLocation.TOP_CENTER);
                            jpfSenha.requestFocus();
                            jpfSenha.requestFocusInWindow();
                        });
                    }
                } catch (Exception ex) {
                    // Any exception unlocks the controls and is shown in an error dialog.
                    SwingUtilities.invokeLater(() -> setPreloader(false));
                    DialogException.open("Problemas ao realizar tentar entrar no sistema", ex).get();
                }
                return null;
            }
        };
        worker.execute();
    }

    /**
     * Returns the list unchanged when it holds an active entry with this MAC address. Otherwise it
     * offers to add the computer: after Adicionar and an accepted password, a new active entry is
     * saved and appended to the list. Cancel, closing the dialog or a wrong password ends the
     * process.
     */
    private List<AcessoRemoto> permiteAcesso(List<AcessoRemoto> listaAcessos, String MACAddress) {
        boolean permitePassar = listaAcessos.stream()
                .filter((a) -> a.getChaveAcesso().equals(MACAddress) && a.isAtivo())
                .findFirst()
                .isPresent();
        if (!permitePassar) {
            String[] options = {"Adicionar", "Cancelar"};
            int response = JOptionPane.showOptionDialog(this, "Aviso!!\nEste computador não se encontra na lista de acessos permitidos,\n"
                    + "por favor contate o suporte ou adicione ele a lista de permissão.", "ValnoDor - Controle de acessos remoto",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0]);

            // showOptionDialog returns 0 for Adicionar, 1 for Cancelar and -1 when the dialog is
            // closed; only 0 goes on to the password prompt.
            if (response == 0) {
                JLabel jlSenha = new JLabel("Digite a senha para adicionar o computador:");
                JTextField jtfSenha = new JPasswordField();
                jtfSenha.addAncestorListener(new RequestFocusListener(false));

                Object[] ob = {jlSenha, jtfSenha};
                int confirma = JOptionPane.showConfirmDialog(null, ob, "Editor SQL",
                        JOptionPane.OK_CANCEL_OPTION);

                if (confirma == JOptionPane.OK_OPTION) {
                    // The input is lower-cased and trimmed before it is compared.
                    String senhaAcesso = jtfSenha.getText().toLowerCase().trim();
                    if (senhaAcesso.equals("<senha-acesso-1>") || senhaAcesso.equals("<senha-acesso-2>")) {
                        AcessoRemoto acesso = new AcessoRemoto();
                        try {
                            // The entry is named after the local host name, or "PC NOVO" when that
                            // name cannot be resolved.
                            acesso.setNome(InetAddress.getLocalHost().getHostName());
                        } catch (UnknownHostException ex) {
                            acesso.setNome("PC NOVO");
                        }
                        acesso.setChaveAcesso(MACAddress);
                        acesso.setAtivo(true);
                        // Saved as not connected; when a limit is set, the caller's limit step
                        // finds it by MAC address and marks it connected.
                        acesso.setConectado(false);
                        acessoRemotoController.save(acesso, false);
                        // Appended so the caller sees the new entry without another query.
                        listaAcessos.add(acesso);
                        return listaAcessos;
                    } else {
                        JOptionPane.showMessageDialog(this, "Senha incorreta!");
                        System.exit(0);
                        // This return only satisfies the compiler, since System.exit does not
                        // return normally.
                        return listaAcessos;
                    }
                } else {
                    System.exit(0);
                    return listaAcessos;
                }
            } else {
                System.exit(0);
                return listaAcessos;
            }
        }
        return listaAcessos;
    }

    /**
     * Creates and lays out all components; it runs first in the constructor. Closing the window
     * disposes it, and the window listener then clears the shared instance.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel11 = new JLabel();
        jPanel3 = new JPanel();
        jcbEmpresa = new JComboBox<>();
        jLabel12 = new JLabel();
        jcbLogin = new JComboBox<>();
        jLabel13 = new JLabel();
        jpfSenha = new JPasswordField();
        jLabel14 = new JLabel();
        jbEntrar = new ButtonPrimary();
        jbFechar = new ButtonFechar();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Trocar Usuário");
        // Minimum and preferred size are both 457 by 296, so the window cannot shrink below the
        // form.
        setMinimumSize(new Dimension(457, 296));
        setPreferredSize(new Dimension(457, 296));
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout());

        jPanel2.setPreferredSize(new Dimension(522, 45));
        jPanel2.setLayout(new BorderLayout());

        jLabel11.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 24));
        jLabel11.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel11.setText("TROCAR USUÁRIO");
        jLabel11.setHorizontalTextPosition(SwingConstants.CENTER);
        jLabel11.setVerticalTextPosition(SwingConstants.BOTTOM);
        jPanel2.add(jLabel11, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.PAGE_START);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jcbEmpresa.setPreferredSize(new Dimension(418, 30));
        // Every company selection change passes through here, and the handler below reloads the
        // users only on SELECTED events.
        jcbEmpresa.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbEmpresaItemStateChanged(evt);
            }
        });

        jLabel12.setText("Usuário:");

        jcbLogin.setPreferredSize(new Dimension(200, 30));

        jLabel13.setText("Senha:");

        jpfSenha.setPreferredSize(new Dimension(200, 30));

        jLabel14.setText("Empresa:");

        jbEntrar.setText("Entrar (Enter)");
        jbEntrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbEntrarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        // Company label and combo sit on top, login and password columns sit side by side under
        // them, and close and enter buttons sit at the two bottom ends with a stretching gap
        // between them.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jcbEmpresa, 0, 486, Short.MAX_VALUE)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel14)
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel12)
                                                        .addComponent(jcbLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel13)
                                                        .addComponent(jpfSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        ))
                                .addContainerGap()
                        )
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(jbEntrar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel14)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbEmpresa, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel12)
                                                .addGap(4, 4, 4)
                                                .addComponent(jcbLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel3Layout.createSequentialGroup()
                                                .addComponent(jLabel13)
                                                .addGap(4, 4, 4)
                                                .addComponent(jpfSenha, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                )
                                .addGap(18, 18, 18)
                                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbEntrar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(12, Short.MAX_VALUE)
                        )
        );

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the window to its preferred size before the constructor centres it on the parent.
        pack();
    }

    private void jcbEmpresaItemStateChanged(ItemEvent evt) {
        // Only SELECTED events reload, so the DESELECTED event of the previous company does not
        // start a reload.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            EmpresaLoginListagemDTO empresa = ((EmpresaLoginListagemDTO) jcbEmpresa.getSelectedItem());
            getListUsuario(empresa);
        }
    }

    private void formWindowClosed(WindowEvent evt) {
        // Clearing the shared instance lets getInstancia build a new dialog; disposing through Esc
        // or the close button also ends here.
        frmTrocarUsuario = null;
    }

    private void jbEntrarActionPerformed(ActionEvent evt) {
        entrar();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        // Disposing fires windowClosed, which clears the shared instance.
        this.dispose();
    }

    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private ButtonPrimary jbEntrar;
    private ButtonFechar jbFechar;
    private JComboBox<EmpresaLoginListagemDTO> jcbEmpresa;
    private JComboBox<UsuarioLoginListagemDTO> jcbLogin;
    private JPasswordField jpfSenha;

}
