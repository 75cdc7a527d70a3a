/*
 * Drives the main window's session features and the background jobs through the real Swing screens
 * and Spring beans, while the StandIns servers answer the outside calls. Before any test,
 * servidores starts those servers and a daemon watcher that closes each showing modal dialog and
 * records it in DIALOGOS, which tests later search with anyMatch. Most tests open the main window
 * with MainWindowLauncher.abrir and reach its menus and private fields through sistema, categorias
 * and campo. Seat tests pair ligarAcessoRemoto with desligarAcessoRemoto in a finally block,
 * because together they change a saved parameter, a global property and the JVM-wide security
 * manager.
 */
package info.valnodor.erp.sessao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonOS;
import info.valnodor.erp.components.button.ButtonPDV;
import info.valnodor.erp.controller.AcessoRemotoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.UsuarioController;
import info.valnodor.erp.entity.AcessoRemoto;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceDTO;
import info.valnodor.erp.integracao.evolution.api.dto.sendmessage.SendTextDTO;
import info.valnodor.erp.jobs.JobBackupAutomatico;
import info.valnodor.erp.jobs.Tasks;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.service.ativacao.AtivacaoUtil;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.email.EmailApiService;
import info.valnodor.erp.update.UpdatePaths;
import info.valnodor.erp.update.UpdateWorker;
import info.valnodor.erp.util.ErpProp;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.MapperUtil;
import info.valnodor.erp.view.Dashboard;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FinalizarSistema;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmTrocarUsuario;
import info.valnodor.erp.view.evolutionapi.FrmEvolutionApiConsulta;
import info.valnodor.erp.view.relatorio.RelatorioGerencial;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import com.towel.swing.table.ObjectTableModel;

import stubs.servers.EmailStandIn;
import stubs.servers.EvolutionStandIn;
import stubs.servers.StandIns;

/**
 * Session jobs of the main window and the outside services they call, answered by the stand-ins.
 */
class SessaoJobTest extends ErpTest {

    static {
        // Read once when EmailApiService loads (SistemaService holds one from the context's start).
        System.setProperty("app.ambiente", "hom");
    }

    /**
     * Checks licence keys against the CRM server and is also handed to UpdateWorker.
     */
    @Autowired
    CrmService crmService;

    /**
     * Loads company 1, the company every test here opens the main window for.
     */
    @Autowired
    EmpresaService empresaService;

    /**
     * Calls through this bean reach the StandIns server, whose recorded instances and messages the
     * tests assert on.
     */
    @Autowired
    EvolutionApiService evolutionApiService;

    @BeforeAll
    static void servidores() throws Exception {
        // The servers start once for the whole class, so their recorded lists keep entries from
        // earlier tests; tests therefore take a size before acting and compare against it
        // afterwards.
        StandIns.start();
        // The watcher has to run before any test, because a modal dialog opened inside
        // invokeAndWait would otherwise keep the test thread waiting with no user to close it.
        fecharDialogos();
    }

    /** Modal dialogs the jobs opened (title and class), closed so that no test waits on a user. */
    static final List<String> DIALOGOS = new CopyOnWriteArrayList<>();

    /**
     * Starts a thread that, once a second, walks all windows, records each showing modal JDialog
     * as "title (SimpleClassName)" and queues its disposal. A dialog not yet disposed by the next
     * pass is added again, so entries may repeat; tests only ask whether any entry matches.
     */
    static void fecharDialogos() {
        Thread vigia = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                        DIALOGOS.add(((JDialog) w).getTitle() + " (" + w.getClass().getSimpleName() + ")");
                        // Disposal is queued on the event thread because Swing windows must be
                        // changed there; closing a modal dialog lets the code that opened it
                        // return.
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the watcher.
                    return;
                }
            }
        });
        // As a daemon the watcher never keeps the JVM alive once the tests end.
        vigia.setDaemon(true);
        vigia.start();
    }

    @Test
    void licencaRecusadaPeloServidorELocalmenteSemChave() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        Empresa empresa = empresaService.findByIdLazy(1L);
        // Counts validation requests already received so that the single request made by the check
        // below can be asserted.
        int validacoes = StandIns.crm().getValidacoes().size();

        // The server refuses the key, so the check returns false after exactly one more request.
        assertFalse(crmService.verificarSituacaoChaveDeAcesso(empresa));
        assertEquals(validacoes + 1, StandIns.crm().getValidacoes().size());

        // Without a key (the refused answer brings none) the local check refuses too.
        assertThrows(Exception.class, () -> AtivacaoUtil.chave(null));
        // The key is read again from the database after the refused check and does not match the
        // company.
        assertFalse(crmService.compararChaveComEmpresa(empresaService.findByIdLazy(1L).getChaveAcesso(), empresa, false));
    }

    @Test
    void trocarUsuarioRecarregaPermissoes() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        try {
            // Switching inside try and back in finally leaves the main window on ADMIN for later
            // tests even if an assertion fails.
            trocar(principal, "USUARIO");
            assertEquals("USUARIO", FrmPrincipal.getUsuarioAtual().getLogin());
            // The Categorias item must still exist (categorias throws otherwise) but be hidden for
            // USUARIO.
            assertFalse(categorias(principal).isVisible());
        } finally {
            trocar(principal, "ADMIN");
        }
        assertEquals("ADMIN", FrmPrincipal.getUsuarioAtual().getLogin());
        assertTrue(categorias(principal).isVisible());
    }

    @Test
    void trocarUsuarioFechadoSemTrocarRetomaAsTarefas() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        // The watcher closes the modal dialog as "Fechar (Esc)" does; the menu item returns then.
        SwingUtilities.invokeAndWait(() -> sistema(principal, "Trocar usuário").doClick());
        // The watcher records the dialog with its class in parentheses, so this suffix proves
        // FrmTrocarUsuario was shown.
        assertTrue(DIALOGOS.stream().anyMatch(d -> d.endsWith("(FrmTrocarUsuario)")));
        // Each of the three triggers in group1 must be in NORMAL state, not paused, once the
        // dialog closes without a swap; the trigger name is the failure message.
        for (String gatilho : new String[] {"rotinaAtivacaoSistema", "rotinaBackup", "rotinaVerificarContingencia"}) {
            assertEquals(Trigger.TriggerState.NORMAL,
                    new StdSchedulerFactory().getScheduler().getTriggerState(TriggerKey.triggerKey(gatilho, "group1")), gatilho);
        }
    }

    @Test
    void sairLiberaOAcessoDoComputador() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        // As Login leaves this computer with the seat check on (database host not local).
        String mac = ErpUtil.getMACAddress();
        // Saved as connected, so the test can see the exit path clear it.
        new AcessoRemotoController().save(acesso("PC SESSAO", mac, true), false);
        Tasks tarefas = FrmPrincipal.tasks;
        FrmPrincipal.tasks = null; // the scheduler stays up for the other tests
        // From here until finally, System.exit is refused and the seat check is on.
        ligarAcessoRemoto();
        // "Sair" pressed as "Finalizar sistema" opens; sair() goes on to System.exit.
        AWTEventListener botaoSair = e -> {
            if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof FinalizarSistema) {
                ((AbstractButton) campo(e.getSource(), "jbSair")).doClick();
            }
        };
        // WINDOW_EVENT_MASK delivers the WINDOW_OPENED events of all windows to the listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(botaoSair, AWTEvent.WINDOW_EVENT_MASK);
        try {
            // The exit path reaches System.exit on the event thread; the security manager throws
            // SecurityException there, and invokeAndWait wraps it in InvocationTargetException,
            // which is what shows exit was attempted.
            assertThrows(InvocationTargetException.class, () -> SwingUtilities.invokeAndWait(() -> sistema(principal, "Sair").doClick()));
        } finally {
            // Each global change is undone in finally so a failed assertion leaves neither the
            // listener active nor exit blocked.
            Toolkit.getDefaultToolkit().removeAWTEventListener(botaoSair);
            desligarAcessoRemoto();
            FrmPrincipal.tasks = tarefas;
        }
        // orElseThrow fails the test if the seat row is gone; it must remain but be marked
        // disconnected.
        assertFalse(new AcessoRemotoController().getAll().stream().filter(a -> mac.equals(a.getChaveAcesso())).findFirst().orElseThrow().isConectado());
    }

    /** "Finalizar sistema" closed without a button (here by the watcher, as the window's close does): the program goes on. */
    @Test
    void sairFechadoSemEscolherNaoFinaliza() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        Tasks tarefas = FrmPrincipal.tasks;
        FrmPrincipal.tasks = null; // the scheduler stays up for the other tests
        // The returned list records each System.exit status; here it must stay empty.
        List<Integer> saidas = ligarAcessoRemoto();
        try {
            // The click returns only once the modal FinalizarSistema dialog is closed, which the
            // watcher does within about a second.
            SwingUtilities.invokeAndWait(() -> sistema(principal, "Sair").doClick());
        } finally {
            desligarAcessoRemoto();
            FrmPrincipal.tasks = tarefas;
        }
        assertTrue(saidas.isEmpty(), saidas.toString());
        assertTrue(DIALOGOS.stream().anyMatch(d -> d.endsWith("(FinalizarSistema)")));
    }

    /** Limit 1: this computer's own seat is not counted; another computer's is, and the refusal frees this one's. */
    @Test
    void trocarUsuarioNoComputadorQueTemOAcesso() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        String mac = ErpUtil.getMACAddress();
        // A second computer's seat, saved disconnected at first.
        AcessoRemoto outro = acesso("PC OUTRO", "00-00-00-00-00-01", false);
        new AcessoRemotoController().saveAll(List.of(acesso("PC SESSAO", mac, true), outro));
        // At most one connected seat is allowed.
        new ParametroController().save("FOPCSISTEMA-GERAL-ACESSOREMOTOLIMITE", "1");
        List<Integer> saidas = ligarAcessoRemoto();
        try {
            // First swap: only this computer's seat is connected, and it is not counted against
            // the limit, so no exit happens.
            trocarPelaTela(principal);
            assertTrue(saidas.isEmpty());
            // Second swap: the other seat is now connected and fills the limit of 1, so the swap
            // is refused and System.exit is called once.
            outro.setConectado(true);
            new AcessoRemotoController().save(outro, true);
            trocarPelaTela(principal);
            assertEquals(1, saidas.size());
        } finally {
            desligarAcessoRemoto();
        }
        // The refusal also cleared this computer's own seat.
        assertFalse(new AcessoRemotoController().getAll().stream().filter(a -> mac.equals(a.getChaveAcesso())).findFirst().orElseThrow().isConectado());
    }

    /**
     * Builds an active seat record; the MAC goes into chaveAcesso, the field the tests later
     * search by.
     */
    private static AcessoRemoto acesso(String nome, String mac, boolean conectado) {
        AcessoRemoto acesso = new AcessoRemoto();
        acesso.setNome(nome);
        acesso.setChaveAcesso(mac);
        acesso.setAtivo(true);
        acesso.setConectado(conectado);
        return acesso;
    }

    /** The seat check on (database host not local); System.exit refused, its calls kept in the list returned. */
    private static List<Integer> ligarAcessoRemoto() {
        // Turns the seat check parameter on.
        new ParametroController().save("FOPCSISTEMA-GERAL-ACESSOREMOTO", "true");
        // A host other than "localhost" counts as a non-local database, the condition the seat
        // check needs.
        ErpApplication.EProp.setProp(ErpProp.HOST_NAME, "127.1");
        List<Integer> saidas = new CopyOnWriteArrayList<>();
        // Replaces the JVM-wide security manager: checkPermission allows everything, while
        // checkExit records the status and throws, so System.exit comes back to the caller as an
        // exception instead of ending the test run.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                saidas.add(status);
                throw new SecurityException("saída");
            }
        });
        return saidas;
    }

    /**
     * Reverses ligarAcessoRemoto: the security manager goes first, so System.exit works again,
     * then the host and the parameter are restored.
     */
    private static void desligarAcessoRemoto() {
        System.setSecurityManager(null);
        ErpApplication.EProp.setProp(ErpProp.HOST_NAME, "localhost");
        new ParametroController().save("FOPCSISTEMA-GERAL-ACESSOREMOTO", "false");
    }

    /** The screen Sistema > Trocar usuário opens, ADMIN's password typed, Entrar pressed (not modal here: the watcher closes modal dialogs). */
    private static void trocarPelaTela(FrmPrincipal principal) throws Exception {
        // A one-element array lets the event-thread lambda hand the screen back to this thread.
        FrmTrocarUsuario[] tela = new FrmTrocarUsuario[1];
        SwingUtilities.invokeAndWait(() -> {
            // The false argument makes the screen non-modal, as the method comment says, so
            // setVisible returns at once and the fields can be filled in the same task.
            tela[0] = new FrmTrocarUsuario(principal, false);
            tela[0].setVisible(true);
            ((JTextField) campo(tela[0], "jpfSenha")).setText("cskg");
            ((AbstractButton) campo(tela[0], "jbEntrar")).doClick();
        });
        // Waits up to 300 × 100 ms, 30 s, for the screen to be disposed; it stays displayable
        // while the swap is still running.
        for (int i = 0; i < 300 && tela[0].isDisplayable(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void barraRapidaAbreNovoPedidoENovaOSEEscondePelaPropriedade() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        // The key holds the current user's id, so the model choice applies to ADMIN only.
        String modeloPDV = "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".modeloPDV";
        ErpApplication.EProp.setProp(modeloPDV, "FrmPedidoA4");
        try {
            // get(0) takes the first PDV button of the quick bar and throws if none is shown.
            ButtonPDV pdv = ErpUtil.findComponents(principal.getContentPane(), ButtonPDV.class).get(0);
            // Both clicks run in one event-thread task, so both screens are open before abertas
            // looks.
            SwingUtilities.invokeAndWait(() -> {
                pdv.doClick();
                ErpUtil.findComponents(principal.getContentPane(), ButtonOS.class).get(0).doClick();
            });
            List<String> abertas = abertas(principal);
            assertTrue(abertas.contains("FrmCadPedido2"), abertas.toString());
            assertTrue(abertas.stream().anyMatch(t -> t.startsWith("FrmCadOrdemServico")), abertas.toString());

            ErpApplication.EProp.setProp(ErpProp.VALNODOR_ESCONDER_MENURAPIDO, "true");
            // Reopening the main window rebuilds it with the hide property set; the button found
            // earlier must no longer be showing.
            MainWindowLauncher.abrir(1, "ADMIN");
            assertFalse(pdv.isShowing());
        } finally {
            ErpApplication.EProp.setProp(ErpProp.VALNODOR_ESCONDER_MENURAPIDO, "false");
            // The per-user key is removed rather than reset, so no later test sees a model choice.
            ErpApplication.EProp.prop().clearProperty(modeloPDV);
            SwingUtilities.invokeAndWait(principal::disposeAll);
        }
    }

    /** Both boxes checked: Gerencial opens with the main window; the Dashboard, not granted to ADMIN by the seed, does not. */
    @Test
    void telasMarcadasAbremComAJanelaPrincipalSeOUsuarioTemAcesso() throws Exception {
        ErpApplication.EProp.setProp(ErpProp.VALNODOR_ABRIR_RELATORIO_GERENCIAL, "true");
        ErpApplication.EProp.setProp(ErpProp.VALNODOR_ABRIR_DASHBOARD_AO_INICIAR, "true");
        // Both properties are set before this call because the screens are meant to open together
        // with the window.
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        try {
            // An empty task waits for everything already queued on the event thread, so screens
            // opened by queued tasks are visible before abertas runs.
            SwingUtilities.invokeAndWait(() -> { });
            List<String> abertas = abertas(principal);
            assertTrue(abertas.contains(RelatorioGerencial.class.getSimpleName()), abertas.toString());
            assertFalse(abertas.contains(Dashboard.class.getSimpleName()), abertas.toString());
        } finally {
            ErpApplication.EProp.setProp(ErpProp.VALNODOR_ABRIR_RELATORIO_GERENCIAL, "false");
            ErpApplication.EProp.setProp(ErpProp.VALNODOR_ABRIR_DASHBOARD_AO_INICIAR, "false");
            SwingUtilities.invokeAndWait(principal::disposeAll);
        }
    }

    /** The screens open on the main window's desktop. */
    private static List<String> abertas(FrmPrincipal principal) {
        // Only visible internal frames count; the result lists class simple names such as
        // FrmCadPedido2.
        return ErpUtil.findComponents(principal.getContentPane(), JInternalFrame.class).stream()
                .filter(JInternalFrame::isVisible).map(f -> f.getClass().getSimpleName()).collect(Collectors.toList());
    }

    /** An item of the Sistema menu. */
    private static JMenuItem sistema(FrmPrincipal principal, String texto) {
        // Sistema is taken to be the last menu of the bar; another menu added after it would
        // change what these lookups find.
        JMenu menu = principal.getJMenuBar().getMenu(principal.getJMenuBar().getMenuCount() - 1);
        // Matches the exact item text; orElseThrow fails the test if no item has it.
        return Arrays.stream(menu.getMenuComponents())
                .filter(c -> c instanceof JMenuItem && texto.equals(((JMenuItem) c).getText())).map(JMenuItem.class::cast).findFirst().orElseThrow();
    }

    /** Cadastros > Categorias: ADMIN has access, USUARIO (seeded) has not. */
    private static Component categorias(FrmPrincipal principal) {
        // Takes the first menu of the bar (Cadastros) and its item titled exactly Categorias.
        return Arrays.stream(principal.getJMenuBar().getMenu(0).getMenuComponents())
                .filter(c -> c instanceof JMenuItem && "Categorias".equals(((JMenuItem) c).getText())).findFirst().orElseThrow();
    }

    /** What FrmTrocarUsuario does once the password matches. */
    private void trocar(FrmPrincipal principal, String login) throws Exception {
        Empresa empresa = empresaService.findByIdLazy(1L);
        // Only active users of company 1 are searched; the match is converted with MapperUtil into
        // a Usuario, and orElseThrow fails if the login is missing.
        Usuario usuario = SpringContext.getBean(UsuarioService.class).findAllByEmpresaAndInativoFalse(1L).stream()
                .filter(u -> u.getLogin().equals(login)).findFirst()
                .map(u -> MapperUtil.converte(u, Usuario.class)).orElseThrow();
        // Permissions are loaded into the user first, so carregarInformacoes receives a user that
        // already carries them.
        new UsuarioController().carregarPermissoes(usuario, empresa.getId());
        SwingUtilities.invokeAndWait(() -> {
            // Open screens are closed first, then the window reloads company and user, both on the
            // event thread.
            principal.disposeAll();
            principal.carregarInformacoes(empresa, usuario);
        });
    }

    @Test
    void sairComBackupGravaODumpEEnviaAoServidor() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // The count taken before the run lets the test pick out the one upload this job adds.
        int enviados = StandIns.crm().getBackups().size();

        // Runs the job directly on this thread, outside the scheduler, with a null execution
        // context.
        new JobBackupAutomatico().execute(null);

        assertEquals(enviados + 1, StandIns.crm().getBackups().size());
        // The new upload sits at index enviados, the list's size before the run.
        Path recebido = StandIns.crm().getBackups().get(enviados);
        try (ZipFile zip = new ZipFile(recebido.toFile())) {
            // The dump is the first entry whose name ends in .sql; orElseThrow fails the test if
            // the zip has none.
            ZipEntry dump = zip.stream().filter(e -> e.getName().endsWith(".sql")).findFirst().orElseThrow();
            // Decodes the dump with the platform charset; only a CREATE TABLE statement for
            // empresas is required.
            assertTrue(new String(zip.getInputStream(dump).readAllBytes()).contains("CREATE TABLE `empresas`"));
        }
    }

    @Test
    void backupAutomaticoAgendadoAs8As17EAs20Horas() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // Reads the rotinaBackup trigger from the scheduler that opening the main window left
        // running.
        Trigger backup = new StdSchedulerFactory().getScheduler().getTrigger(TriggerKey.triggerKey("rotinaBackup", "group1"));
        // Tomorrow is used so the result does not depend on the current time of day.
        LocalDate amanha = LocalDate.now().plusDays(1);
        Date depoisDoPrimeiro = Date.from(amanha.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant());
        // The first fire time after 09:00 tomorrow must be 17:20 that same day.
        assertEquals(amanha.atTime(17, 20), LocalDateTime.ofInstant(backup.getFireTimeAfter(depoisDoPrimeiro).toInstant(), ZoneId.systemDefault()));
    }

    @Test
    void atualizacaoNadaMaisNovoNaoPerguntaSeInstala() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        // As the menu "Atualizar Sistema" starts it.
        UpdateWorker worker = new UpdateWorker(crmService, false);
        // execute runs the worker on a background thread; get blocks until it finishes and returns
        // its Boolean result, false here.
        worker.execute();
        assertFalse(worker.get());
        // An empty event-thread task lets done() and anything it queued run before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        assertFalse(Files.exists(UpdatePaths.getPlusZip()));
        // 1.5 s is longer than the watcher's 1 s poll, so any update dialog would already be
        // recorded in DIALOGOS.
        Thread.sleep(1500);
        assertFalse(DIALOGOS.stream().anyMatch(d -> d.startsWith("ValnoDor - Atualizar")));
    }

    @Test
    void emailComAnexoChegaAoServidor() throws Exception {
        File anexo = File.createTempFile("sessao-anexo", ".xml");
        Files.writeString(anexo.toPath(), "<nfeProc/>");

        // enviarEmail returns true on success; the one attachment must reach the email StandIns
        // server.
        assertTrue(new EmailApiService().enviarEmail("NOME EMPRESA", "cliente.sessao@exemplo.com.br", "Assunto sessao",
                "<p>Segue</p>", new File[] {anexo}));

        // The message is found by subject because other tests may send mail to the same server.
        EmailStandIn.Mensagem msg = StandIns.email().getMensagens().stream()
                .filter(m -> "Assunto sessao".equals(m.getSubject())).findFirst().orElseThrow();
        assertEquals("cliente.sessao@exemplo.com.br", msg.getToAddress());
        assertEquals(1, msg.getAnexos().size());
        assertEquals("<nfeProc/>", Files.readString(msg.getAnexos().get(0)));
    }

    @Test
    void whatsappInstanciaCriadaEMensagemEnviada() {
        evolutionApiService.criarInstancia("sessao-loja", "(55) 99876-5432");
        assertTrue(evolutionApiService.fetchInstances().stream().anyMatch(i -> "sessao-loja".equals(i.getName())));
        // Connect: the pairing code is read on the phone, then the state turns "open".
        assertNotNull(evolutionApiService.connectInstance("sessao-loja"));
        evolutionApiService.getConnectionState("sessao-loja");
        // The state is read from the server's own record of the instance.
        assertEquals("open", StandIns.evolution().getInstancias().get("sessao-loja").getEstado());

        evolutionApiService.enviarTexto("sessao-loja", SendTextDTO.builder().number("(55) 99876-5432").text("Olá").build());

        List<EvolutionStandIn.Mensagem> mensagens = StandIns.evolution().getMensagens();
        // The last recorded message is the one just sent.
        EvolutionStandIn.Mensagem ultima = mensagens.get(mensagens.size() - 1);
        assertEquals("sessao-loja", ultima.getInstancia());
        // "(55) 99876-5432" becomes 55 plus its digits 55998765432, giving 5555998765432; the 55
        // area code is not taken for the country code.
        assertEquals("5555998765432", ultima.getNumero());
    }

    @Test
    void whatsappInstanciaComNumeroQueJaTraz55() {
        evolutionApiService.criarInstancia("sessao-loja-55", "+55 (11) 98765-4321");
        // This number already starts with +55, so its digits 5511987654321 are kept without a
        // second 55.
        assertEquals("5511987654321", StandIns.evolution().getInstancias().get("sessao-loja-55").getNumero());
    }

    @Test
    void whatsappTesteDaTelaVaiPara55MaisONumeroDigitadoMesmoNoDdd55() throws Exception {
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        // the screen lists the company's instances, named after its CNPJ
        String nome = FrmPrincipal.getEmpresaAtual().getCpfCnpj().replaceAll("\\D", "") + "-teste";
        evolutionApiService.criarInstancia(nome, "(11) 91234-5678");
        // Connected the same way as in the test above, so the instance is open when the screen
        // lists it.
        evolutionApiService.connectInstance(nome);
        evolutionApiService.getConnectionState(nome);

        // Vendas > Instâncias do WhatsApp, the instance selected
        SwingUtilities.invokeAndWait(() -> Arrays.stream(principal.getJMenuBar().getSubElements())
                .flatMap(m -> Arrays.stream(((JMenu) m).getMenuComponents())).filter(c -> c instanceof JMenuItem && "Instâncias do WhatsApp".equals(((JMenuItem) c).getText()))
                .map(JMenuItem.class::cast).findFirst().orElseThrow().doClick());
        // getInstancia returns the screen the menu click just opened.
        FrmEvolutionApiConsulta tela = FrmEvolutionApiConsulta.getInstancia();
        // Retries for up to 100 × 100 ms, 10 s, until the table has loaded a row with this name.
        for (int i = 0; i < 100 && !selecionar(tela, nome); i++) {
            Thread.sleep(100);
        }
        int enviadas = StandIns.evolution().getMensagens().size();
        // "Disparar Teste": the number asked for is typed and confirmed (queued behind the modal question)
        SwingUtilities.invokeLater(() -> ((JMenuItem) campo(tela, "jmiDispararTeste")).doClick());
        SwingUtilities.invokeLater(() -> digitarTelefone(100));
        // Polls up to 10 s for one new message.
        for (int i = 0; i < 100 && StandIns.evolution().getMensagens().size() == enviadas; i++) {
            Thread.sleep(100);
        }
        List<EvolutionStandIn.Mensagem> mensagens = StandIns.evolution().getMensagens();
        assertEquals(enviadas + 1, mensagens.size());
        // The typed "(55) 3222-1234" has digits 5532221234; 55 is put in front although the area
        // code is also 55, giving 555532221234.
        assertEquals("555532221234", mensagens.get(enviadas).getNumero());
        SwingUtilities.invokeAndWait(tela::dispose);
    }

    @SuppressWarnings("unchecked")
    private static boolean selecionar(FrmEvolutionApiConsulta tela, String nome) throws Exception {
        // An array lets the event-thread lambda report a match.
        boolean[] achou = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JTable tabela = (JTable) campo(tela, "jTable");
            for (int i = 0; i < tabela.getRowCount(); i++) {
                // Each row's InstanceDTO is read from the private tableModel; a matching row is
                // selected alone, and if several match, the last one stays selected.
                if (nome.equals(((ObjectTableModel<InstanceDTO>) campo(tela, "tableModel")).getValue(i).getName())) {
                    tabela.setRowSelectionInterval(i, i);
                    achou[0] = true;
                }
            }
        });
        return achou[0];
    }

    /** The question asking for the number (the notice with the input field), answered. */
    private static void digitarTelefone(int tentativas) {
        // A visible ENotificacao whose private jtfInput field is shown is the question asking for
        // a number, not a plain notice.
        for (Window w : Window.getWindows()) {
            if (w instanceof ENotificacao && w.isVisible() && ((JTextField) campo(w, "jtfInput")).isVisible()) {
                ((JTextField) campo(w, "jtfInput")).setText("(55) 3222-1234");
                ((AbstractButton) campo(w, "jbOk")).doClick();
                return;
            }
        }
        // Not open yet: the task queues itself again, up to 100 more times, so the event thread
        // can open the dialog in between.
        if (tentativas > 0) {
            SwingUtilities.invokeLater(() -> digitarTelefone(tentativas - 1));
        }
    }

    /**
     * getDeclaredField searches only the runtime class itself, not its superclasses, so the field
     * must be declared there; any reflective failure becomes IllegalStateException and fails the
     * caller.
     */
    private static Object campo(Object alvo, String nome) {
        try {
            Field f = alvo.getClass().getDeclaredField(nome);
            f.setAccessible(true);
            return f.get(alvo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
