package info.valnodor.erp.sessao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.preferencia.FrmExportadorNFeNFCe;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import stubs.servers.CrmStandIn;
import stubs.servers.EmailStandIn;
import stubs.servers.StandIns;

/**
 * XML export to the accountant (Preferências > Exportador NF-e/NFC-e): last month's NFC-e XMLs,
 * DANFCEs and the report zipped, uploaded as a download link and e-mailed through the stand-ins.
 */
class ExportadorXmlJobTest extends ErpTest {

    static {
        // Set in a static initializer so the property is already in place before any test code of
        // this class runs.
        System.setProperty("app.ambiente", "hom");
    }

    private final DocController docController = new DocController();

    @Test
    void exportaXmlsDoMesAnteriorEEnviaAoContador() throws Exception {
        StandIns.start();
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        // A new temporary directory each run means no XML from an earlier run can land in the zip.
        Path pasta = Files.createTempDirectory("xmls");
        empresa.setNfceCaminhoXml(pasta.resolve("nfce").toString());
        empresa.setNfeCaminhoXml(pasta.resolve("nfe").toString());
        empresa.setContabilEmail("contador.exportador@exemplo.com.br");
        // With this set, a PDF is expected beside every XML in the zip.
        ErpApplication.EProp.setProp("FrmExportadorNFeNFCe.gerarDanfe", "true");
        // Removes a zip left on the desktop by an earlier run before exporting.
        Files.deleteIfExists(Path.of(ErpUtil.getDesktop(), empresa.getNome().trim() + " - NFC-e.zip"));

        // Day 10 of the previous month falls inside the default whole-previous-month period.
        LocalDate mesAnterior = LocalDate.now().minusMonths(1).withDayOfMonth(10);
        Doc aprovada = documento(DocUtil.TipoDoc.NFCE, DocUtil.Situacao.NFCE_APROVADA, mesAnterior);
        Doc cancelada = documento(DocUtil.TipoDoc.NFCE, DocUtil.Situacao.NFCE_CANCELADA, mesAnterior);
        // Event file name: "110111" + the cancelled key + "01" + "-nfce.xml"; it must end up in
        // the zip as a fifth entry.
        String evento = "110111" + cancelada.getChave() + "01-nfce.xml";
        Files.writeString(cancelada.getArquivoXml(evento).toPath(), "<procEventoNFe/>");
        // Left out of the export: this month's NFC-e and last month's NF-e.
        documento(DocUtil.TipoDoc.NFCE, DocUtil.Situacao.NFCE_APROVADA, LocalDate.now());
        documento(DocUtil.TipoDoc.NFE, DocUtil.Situacao.NFE_APROVADA, mesAnterior);

        // Taken as a baseline so the test can expect exactly one new link.
        int links = StandIns.crm().getShortLinks().size();
        // The watcher starts before the first click, because the click may open modal dialogs that
        // would block the test.
        List<String> avisos = responderDialogos();
        JMenuItem menu = item(principal.getJMenuBar(), "Exportador NF-e/NFC-e");
        assertTrue(menu.isVisible());
        SwingUtilities.invokeAndWait(menu::doClick);
        // Default filters: NFC-e, all situations, the whole previous month.
        SwingUtilities.invokeAndWait(() -> FrmExportadorNFeNFCe.getInstancia().carregarTabela());
        // Two rows are expected: the approved and the cancelled NFC-e of last month.
        esperar(() -> FrmExportadorNFeNFCe.jTable.getRowCount() == 2, avisos);
        // Clicks the first visible button whose text starts with "Salvar".
        SwingUtilities.invokeAndWait(() -> ErpUtil.findComponents(FrmExportadorNFeNFCe.getInstancia().getContentPane(), AbstractButton.class)
                .stream().filter(b -> b.isVisible() && b.getText().startsWith("Salvar")).findFirst().orElseThrow().doClick());
        String assunto = empresa.getNome() + " - XMLs NFC-e";
        // The subject uses the untrimmed company name, whereas the file names use the trimmed
        // name.
        esperar(() -> StandIns.email().getMensagens().stream().anyMatch(m -> assunto.equals(m.getSubject())), avisos);

        EmailStandIn.Mensagem email = StandIns.email().getMensagens().stream().filter(m -> assunto.equals(m.getSubject())).findFirst().orElseThrow();
        assertEquals("contador.exportador@exemplo.com.br", email.getToAddress());
        assertEquals(links + 1, StandIns.crm().getShortLinks().size());
        // Picks the link whose code appears among the e-mail's buttons.
        CrmStandIn.ShortLink link = StandIns.crm().getShortLinks().values().stream()
                .filter(l -> email.getBotoes().contains(l.getCodigo())).findFirst().orElseThrow();
        Set<String> arquivos = link.getArquivos().stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // The link must carry exactly the zip and the PDF report.
        assertEquals(Set.of(empresa.getNome().trim() + " - NFC-e.zip", empresa.getNome().trim() + " - NFC-e.pdf"), arquivos);
        Path zip = link.getArquivos().stream().filter(p -> p.toString().endsWith(".zip")).findFirst().orElseThrow();
        try (ZipFile z = new ZipFile(zip.toFile())) {
            // Directory entries are skipped and folder prefixes are stripped with File.getName, so
            // only the base names are compared.
            Set<String> nomes = z.stream().filter(e -> !e.isDirectory()).map(e -> new File(e.getName()).getName()).collect(Collectors.toSet());
            assertEquals(Set.of(aprovada.getChave() + "-nfce.xml", aprovada.getChave() + "-nfce.pdf",
                    cancelada.getChave() + "-nfce.xml", cancelada.getChave() + "-nfce.pdf", evento), nomes);
        }
        // The watcher records the success notice when it shows it as a dialog.
        esperar(() -> avisos.stream().anyMatch(a -> a.contains("enviado com sucesso")), avisos);
        SwingUtilities.invokeAndWait(() -> FrmExportadorNFeNFCe.getInstancia().dispose());
        // Deletes the desktop copies so the next run starts without them.
        Files.deleteIfExists(Path.of(ErpUtil.getDesktop(), empresa.getNome().trim() + " - NFC-e.zip"));
        Files.deleteIfExists(Path.of(ErpUtil.getDesktop(), empresa.getNome().trim() + " - NFC-e.pdf"));
    }

    /** The menu item of the main window with the text given (Preferências > ...). */
    private static JMenuItem item(MenuElement menu, String texto) {
        // Depth-first search through submenus, returning the first match in menu order, or null
        // when no item has that text.
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && texto.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            JMenuItem achado = item(e, texto);
            if (achado != null) {
                return achado;
            }
        }
        return null;
    }

    /** An authorised (or cancelled) document saved through DocController, with its XML where the program keeps it. */
    private Doc documento(DocUtil.TipoDoc tipo, DocUtil.Situacao situacao, LocalDate data) throws Exception {
        Doc doc = new Doc();
        doc.setTipoDoc(tipo);
        doc.setTipo(DocUtil.Tipo.S);
        doc.setParams(new ParametroController().getAll());
        doc.setSerie(docController.getSerie(tipo));
        doc.setSituacao(situacao);
        doc.setNomeCliForn("CLIENTE EXPORTADOR");
        doc.setVlrTotal(new BigDecimal("12.50"));
        doc.setDataEmissao(data);
        doc.setHoraEmissao(LocalTime.NOON);
        doc.setRegistro(LocalDateTime.now());
        // The key is "43", then 12 digits from nanoTime mod 10^12, then 30 zeros: 2 + 12 + 30 = 44
        // characters. Two calls get different keys whenever their nanoTime values differ mod
        // 10^12.
        doc.setChave(String.format("43%012d%030d", System.nanoTime() % 1_000_000_000_000L, 0).substring(0, 44));
        // The test requires save to return false.
        assertFalse(docController.save(doc, false));
        // A minimal nfeProc holding the key is written where getArquivoXml points.
        Files.writeString(doc.getArquivoXml().toPath(), "<nfeProc><chNFe>" + doc.getChave() + "</chNFe></nfeProc>");
        return doc;
    }

    /** Answers "Sim" to the question of sending the e-mail and closes every other dialog, keeping its text. */
    private static List<String> responderDialogos() {
        // A thread-safe list, because the watcher thread appends while the test thread reads it in
        // esperar.
        List<String> avisos = new CopyOnWriteArrayList<>();
        Thread vigia = new Thread(() -> {
            while (true) {
                for (Window w : Window.getWindows()) {
                    // Only modal JDialogs that are currently showing are handled.
                    if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
                        // The recorded text is the title, then ": ", then the text of every text
                        // component and label, with other components contributing an empty string.
                        String texto = ((JDialog) w).getTitle() + ": " + ErpUtil.findComponents(((JDialog) w).getContentPane(), javax.swing.JComponent.class)
                                .stream().map(c -> c instanceof javax.swing.text.JTextComponent ? ((javax.swing.text.JTextComponent) c).getText()
                                        : c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : "")
                                .collect(Collectors.joining(" "));
                        avisos.add(texto);
                        // The dialog is answered on the event thread. A dialog still showing at
                        // the next poll, 500 ms later, is recorded and handled again.
                        SwingUtilities.invokeLater(() -> {
                            // Only the ENotificacao asking to e-mail the accounting office gets
                            // "Sim"; every other dialog is disposed.
                            if (w instanceof ENotificacao && texto.startsWith("Enviar e-mail ao Escritório Contábil")) {
                                ErpUtil.findComponents(((JDialog) w).getContentPane(), JButton.class).stream()
                                        .filter(b -> b.getText().startsWith("Sim")).findFirst().orElseThrow().doClick();
                            } else {
                                w.dispose();
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt ends the loop, which is otherwise endless.
                    return;
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive once the tests end.
        vigia.setDaemon(true);
        vigia.start();
        return avisos;
    }

    private static void esperar(java.util.function.BooleanSupplier condicao, List<String> avisos) throws InterruptedException {
        // Polls up to 240 times at 500 ms, about two minutes, and on failure lists the dialog
        // texts seen so far.
        for (int i = 0; i < 240 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(500);
        }
        assertTrue(condicao.getAsBoolean(), "Diálogos: " + avisos);
    }
}
