/*
 * Drives the MDF-e screens of the main window end to end against the servers StandIns starts, with
 * SEFAZ answering from StandIns.sefaz(). servidores sets the web service URL, starts the servers
 * and starts a watcher thread. The watcher closes each modal dialog and records its title in
 * DIALOGOS, which assertions print when they fail. configurar, certificadoA1 and notasAutorizadas
 * prepare the company's MDF-e configuration, A1 certificate and two authorised NF-e rows.
 * emitirPelaTela then takes a manifest through MdfeForm and its send dialog to authorisation, and
 * naLista closes or cancels it from the list, polling until the stored state changes.
 */
package info.valnodor.erp.mdfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.entity.mdfe.MdfeConfiguracao;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.service.mdfe.MdfeConfiguracaoService;
import info.valnodor.erp.service.mdfe.MdfeService;
import info.valnodor.erp.util.ErpConst;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.mdfe.MdfeConfiguracaoForm;
import info.valnodor.erp.view.mdfe.MdfeConsulta;
import info.valnodor.erp.view.mdfe.MdfeForm;
import info.valnodor.erp.view.mdfe.MdfeFormEnvio;
import info.valnodor.erp.view.pesquisa.FrmPesquisaMdfeDoc;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import stubs.servers.StandIns;

/**
 * MDF-e from FrmPrincipal's MDF-e screens: company defaults, an MDF-e built in MdfeForm from two authorised
 * NF-e, sent from its send dialog to SEFAZ (the stand-in), printed, then closed or cancelled from the list.
 */
class MdfeJobTest extends ErpTest {

    static {
        // The e-mail stand-in's address, read once when EmailApiService loads with the context.
        System.setProperty("app.ambiente", "hom");
    }

    /** NF-e keys of company 1 (RS, CNPJ 00000000000000) with their check digits. */
    static final String CHAVE_NFE = "43250100000000000000550010000001231000001239";
    static final String CHAVE_NFE_2 = "43250100000000000000550010000001241000001244";

    @Autowired
    MdfeConfiguracaoService configuracaoService;

    @Autowired
    MdfeService mdfeService;

    /**
     * Runs once before any test. The URL property is set before the servers start, so MDF-e web
     * service calls go to localhost port 8089. The dialog watcher is started here so that every
     * test's dialogs are closed.
     */
    @BeforeAll
    static void servidores() throws Exception {
        System.setProperty("mdfe.webservice.url", "http://localhost:8089/ws");
        StandIns.start();
        fecharDialogos();
    }

    /**
     * Modal dialogs the jobs opened (title and class), closed so that no test waits on a user; an input dialog (the
     * cancellation's reason) is answered first. The NF-e picker is left to the test.
     */
    static final List<String> DIALOGOS = new CopyOnWriteArrayList<>();

    /**
     * Scans all windows once a second on its own thread. FrmPesquisaMdfeDoc is skipped because
     * emitirPelaTela has to select rows in it. A dialog still showing on the next scan, because
     * its queued dispose has not run yet, is recorded again.
     */
    static void fecharDialogos() {
        Thread vigia = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal() && !(w instanceof FrmPesquisaMdfeDoc)) {
                        DIALOGOS.add(((JDialog) w).getTitle() + " (" + w.getClass().getSimpleName() + ")");
                        // For a JOptionPane input dialog, the value set here is what the caller of
                        // showInputDialog receives after the dispose, rather than null. This is
                        // how the cancellation reason gets its text.
                        if (((JDialog) w).getContentPane().getComponentCount() > 0
                                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane pane && pane.getWantsInput()) {
                            pane.setInputValue("Carga desistida pelo cliente");
                        }
                        // Dispose is queued on the event thread, since this watcher is not the
                        // Swing thread. Closing the modal dialog releases the code that opened it.
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the watcher. Otherwise it keeps running for the whole JVM.
                    return;
                }
            }
        });
        // As a daemon thread, the watcher does not keep the JVM alive after the tests end.
        vigia.setDaemon(true);
        vigia.start();
    }

    /** The company's A1 certificate: a self-signed PKCS#12 file, stored as ConfigController reads it. */
    static void certificadoA1() throws Exception {
        // The certificate settings go onto the Empresa returned by FrmPrincipal.getEmpresaAtual,
        // so they apply to the company currently open in the window.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        File pfx = new File(System.getProperty("user.dir"), "mdfe-teste.pfx");
        // The keystore is generated only when the file is missing, so later runs in the same
        // working directory reuse it. keytool comes from the running JDK, and a non-zero exit
        // fails the test.
        if (!pfx.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-storetype", "PKCS12",
                    "-keystore", pfx.getPath(), "-storepass", "123456", "-keypass", "123456", "-alias", "empresa", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "365", "-dname", "CN=NOME EMPRESA:00000000000000").inheritIO().start();
            assertEquals(0, keytool.waitFor());
        }
        // An installation has the MDF-e schema folder (from arquivos/schemas.mdfe.zip) under lib/.
        new File(System.getProperty("user.dir"), "lib/schemas.mdfe").mkdirs();
        empresa.setOrigemCertificado(ErpConst.ORIGEM_CERT_PADRAO);
        empresa.setTipoCertificado(1);
        empresa.setCertificado(pfx.getAbsolutePath());
        empresa.setSenhaCertificado("123456");
    }

    /**
     * A null id means no configuration has been stored for company 1. In that case series "7" is
     * set and saved once; later calls return the stored configuration unchanged. emitirPelaTela
     * relies on this series, which the send dialog shows as "007".
     */
    private MdfeConfiguracao configurar() {
        MdfeConfiguracao config = configuracaoService.findByEmpresaId(1L);
        if (config.getId() == null) {
            config.setSerie("7");
            config = configuracaoService.save(config);
        }
        return config;
    }

    @Test
    void configuracaoSalvaReservaNumeros() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        MdfeConfiguracao config = configurar();
        assertNotNull(configuracaoService.findByEmpresaId(1L).getId());
        assertEquals("7", configuracaoService.findByEmpresaId(1L).getSerie());
        int previa = configuracaoService.getPreviaProxNumero(1L);
        assertEquals(previa, configuracaoService.getProximoNumero(1L));
        assertEquals(previa + 1, configuracaoService.getPreviaProxNumero(1L));
        assertEquals(config.getId(), configuracaoService.findByEmpresaId(1L).getId());
    }

    @Test
    void outraEmpresaSalvaMesmoNumeroESerie() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        configurar();
        Mdfe daPrimeira = new Mdfe();
        daPrimeira.getIde().setSerie("7");
        int numero = mdfeService.save(daPrimeira).getIde().getNumero();
        // A second company whose own counter, on the same series, draws that number next.
        try (Connection c = Database.get(); PreparedStatement empresa = c.prepareStatement("insert into empresas (id, nome) values (2, 'SEGUNDA EMPRESA')");
             PreparedStatement contador = c.prepareStatement("insert into mdfe_configuracao (empresa_id, numero, serie) values (2, ?, '7')")) {
            empresa.executeUpdate();
            contador.setInt(1, numero - 1);
            contador.executeUpdate();
        }
        Mdfe daSegunda = new Mdfe();
        daSegunda.setEmpresa(new Empresa());
        daSegunda.getEmpresa().setId(2L);
        daSegunda.getIde().setSerie("7");
        assertEquals(numero, mdfeService.save(daSegunda).getIde().getNumero());
    }

    @Test
    void emitenteLevaComplementoDaEmpresa() throws Exception {
        Empresa empresa = SpringContext.getBean(EmpresaService.class).findByIdLazy(1L);
        empresa.setComplemento("SALA 2");
        Mdfe mdfe = new Mdfe();
        mdfe.getEmitente().preencher(empresa);
        assertEquals("SALA 2", mdfe.getEmitente().getComplemento());
        assertEquals("CENTRO", mdfe.getEmitente().getBairro());
    }

    @Test
    void configuracaoSalvaPelaTelaMantemInformacoesAdicionais() throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        MdfeConfiguracao config = configurar();
        config.setInformacaoFiscalPadrao("INFORMACAO AO FISCO");
        configuracaoService.save(config);
        SwingUtilities.invokeAndWait(() -> botao(MdfeConfiguracaoForm.getInstancia(), "Salvar (F12)").doClick());
        assertEquals("INFORMACAO AO FISCO", configuracaoService.findByEmpresaId(1L).getInformacaoFiscalPadrao());
    }

    /** Two authorised NF-e of company 1, as FrmPesquisaMdfeDoc lists them (once per run). */
    private static boolean notas;

    private static void notasAutorizadas() throws Exception {
        if (notas) {
            return;
        }
        // The two totals, 1234.56 and 100.00, add up to 1334.56. That is the vCarga value the
        // authorised XML is later checked for.
        try (Connection c = Database.get(); PreparedStatement pst = c.prepareStatement("insert into docs (idEmpresa, tipoDoc, numero, serie, situacao, tipo, "
                + "chave, dataEmissao, horaEmissao, idCliForn, nomeCliForn, vlrTotal, natOper) values (1, 5, ?, '1', 1, 'S', ?, curdate(), curtime(), 0, ?, ?, 1)")) {
            for (Object[] nota : new Object[][]{{123, CHAVE_NFE, "CLIENTE MDFE A", "1234.56"}, {124, CHAVE_NFE_2, "CLIENTE MDFE B", "100.00"}}) {
                pst.setInt(1, (Integer) nota[0]);
                pst.setString(2, (String) nota[1]);
                pst.setString(3, (String) nota[2]);
                pst.setBigDecimal(4, new BigDecimal((String) nota[3]));
                pst.executeUpdate();
            }
        }
        notas = true;
    }

    /**
     * As a user does: MDF-e list, Novo, the two NF-e picked in FrmPesquisaMdfeDoc, vehicle and driver, "Salvar e
     * Enviar"; the send dialog it opens shows number and series, and its Enviar sends to SEFAZ (the stand-in).
     */
    private Mdfe emitirPelaTela(String placa) throws Exception {
        MainWindowLauncher.abrir(1, "ADMIN");
        certificadoA1();
        configurar();
        notasAutorizadas();
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.carregarTela(false, true, MdfeConsulta.getInstancia()));
        SwingUtilities.invokeAndWait(() -> botao(MdfeConsulta.getInstancia(), "Novo").doClick());
        MdfeForm form = MdfeForm.getInstancia();
        // invokeLater is used here because the picker opens modally. invokeAndWait would block
        // this thread until the picker closed, so the test instead polls for the picker's table.
        SwingUtilities.invokeLater(() -> botao(form, "Adicionar NF-e").doClick());
        // Waits until a showing picker has loaded exactly two rows, that is, both NF-e inserted
        // above.
        JTable notasTabela = esperar(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof FrmPesquisaMdfeDoc && w.isShowing())
                .map(w -> ErpUtil.findComponents(((FrmPesquisaMdfeDoc) w).getContentPane(), JTable.class).get(0))
                .filter(t -> t.getRowCount() == 2).findFirst().orElse(null));
        // Selecting every row and calling inserir adds both NF-e to the form, as the two-document
        // check further down confirms.
        SwingUtilities.invokeAndWait(() -> {
            notasTabela.selectAll();
            ((FrmPesquisaMdfeDoc) SwingUtilities.getWindowAncestor(notasTabela)).inserir();
        });
        // Pairs of a private MdfeForm field name and the text typed into it. Each pair is set on
        // the event thread through campo.
        String[][] veiculo = {{"jtfPlaca", placa}, {"jtfTara", "5000"}, {"jtfCondutorCpf", "52998224725"}, {"jtfCondutorNome", "MOTORISTA TESTE"}};
        for (String[] c : veiculo) {
            JTextComponent campo = campo(form, c[0]);
            SwingUtilities.invokeAndWait(() -> campo.setText(c[1]));
        }
        SwingUtilities.invokeAndWait(() -> botao(form, "Salvar e Enviar (F12)").doClick());

        MdfeFormEnvio envio = MdfeFormEnvio.getInstancia();
        // A null instance means the send dialog never opened. The recorded DIALOGOS then show what
        // appeared instead.
        assertNotNull(envio, DIALOGOS.toString());
        assertTrue(envio.isShowing());
        Mdfe salvo = campo(form, "mdfe");
        // The number is zero-padded to eight digits and series "7" shows as "007". For example,
        // number 15 gives "MDF-e n° 00000015 - série 007".
        assertEquals(String.format("MDF-e n° %08d - série 007", salvo.getIde().getNumero()), MdfeFormEnvio.jlInfoNfe.getText());
        assertEquals(2, salvo.getDocs().size());

        SwingUtilities.invokeAndWait(() -> botao(envio, "Enviar").doClick());
        // esperar stops only on a non-null value, so the lambda returns true once the send
        // dialog's instance is cleared, and null until then.
        esperar(() -> MdfeFormEnvio.getInstancia() == null ? true : null);
        // Reloaded through the service so that the state, key and protocol written during sending
        // are read from storage.
        return mdfeService.findLazyById(salvo.getId());
    }

    /** Selects the manifest in the MDF-e list and presses the button. */
    private void naLista(Mdfe mdfe, String acao, MdfeEstadoEnum esperado) throws Exception {
        MdfeConsulta lista = MdfeConsulta.getInstancia();
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.carregarTela(false, true, lista));
        SwingUtilities.invokeAndWait(() -> {
            lista.carregarTabela();
            JTable tabela = ErpUtil.findComponents(lista.getContentPane(), JTable.class).get(0);
            for (int i = 0; i < tabela.getRowCount(); i++) {
                if (tabela.getValueAt(i, 0).toString().equals(String.valueOf(mdfe.getIde().getNumero()))) {
                    tabela.setRowSelectionInterval(i, i);
                }
            }
            botao(lista, acao).doClick();
        });
        esperar(() -> mdfeService.findLazyById(mdfe.getId()).getEstado() == esperado ? true : null);
    }

    @Test
    void emitidoAutorizadoImpressoEEncerrado() throws Exception {
        Mdfe mdfe = emitirPelaTela("MDF1E23");

        assertEquals(MdfeEstadoEnum.AUTORIZADO, mdfe.getEstado(), DIALOGOS.toString());
        // Non-digits are removed from the key before its length, fixed positions and final check
        // digit are compared.
        String chave = mdfe.getChave().replaceAll("\\D", "");
        assertEquals(44, chave.length());
        assertEquals("43", chave.substring(0, 2));
        assertEquals("58", chave.substring(20, 22));
        assertEquals(chave.substring(43), mdfe.getIde().getDigitoVerificador());
        // The SEFAZ server records each received document under its 44-digit key, with its status
        // and protocol.
        assertEquals("100", StandIns.sefaz().getDocumentos().get(chave).getCStat());
        assertEquals(StandIns.sefaz().getDocumentos().get(chave).getNProt(), mdfe.getRecibo().getProtocolo());
        assertTrue(mdfe.getXmlAutorizado().contains(CHAVE_NFE) && mdfe.getXmlAutorizado().contains(CHAVE_NFE_2));
        assertTrue(mdfe.getXmlAutorizado().contains("<vCarga>1334.56</vCarga>"));
        // A dialog with DAMDFE in its title, recorded by the watcher, shows that printing took
        // place after authorisation.
        assertTrue(DIALOGOS.stream().anyMatch(d -> d.contains("DAMDFE")), DIALOGOS.toString());

        naLista(mdfe, "Encerrar", MdfeEstadoEnum.ENCERRADO);
        // The close action must have sent one event to SEFAZ, which is read back as the first
        // event recorded under the key.
        assertEquals("110112", StandIns.sefaz().getDocumentos().get(chave).getEventos().get(0).getTpEvento());
    }

    @Test
    void autorizadoECancelado() throws Exception {
        Mdfe mdfe = emitirPelaTela("MDF2E34");
        assertEquals(MdfeEstadoEnum.AUTORIZADO, mdfe.getEstado(), DIALOGOS.toString());

        // The watcher answers the cancellation reason prompt with its fixed text, so no user input
        // is needed.
        naLista(mdfe, "Cancelar", MdfeEstadoEnum.CANCELADO);

        Mdfe cancelado = mdfeService.findLazyById(mdfe.getId());
        assertTrue(cancelado.isCancelado());
        assertEquals("135", StandIns.sefaz().getDocumentos().get(cancelado.getChave().replaceAll("\\D", "")).getEventos().get(0).getCStat());
    }

    private static JButton botao(Container tela, String texto) {
        // Takes the first button in the container whose text matches exactly. When no button
        // matches, orElseThrow fails the test.
        return ErpUtil.findComponents(tela, JButton.class).stream().filter(b -> texto.equals(b.getText())).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static <T> T campo(MdfeForm form, String nome) throws Exception {
        Field f = MdfeForm.class.getDeclaredField(nome);
        f.setAccessible(true);
        return (T) f.get(form);
    }

    /**
     * Polls every 200 ms until the supplier returns non-null, failing after 30 seconds with the
     * recorded dialogs. The empty invokeAndWait then runs all Swing events queued before it, so
     * the caller sees a settled screen.
     */
    private static <T> T esperar(Supplier<T> valor) throws Exception {
        long fim = System.currentTimeMillis() + 30000;
        T t;
        while ((t = valor.get()) == null) {
            assertTrue(System.currentTimeMillis() < fim, "tempo esgotado: " + DIALOGOS);
            Thread.sleep(200);
        }
        SwingUtilities.invokeAndWait(() -> { });
        return t;
    }
}
