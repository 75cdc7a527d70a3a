/*
 * Prepares, once per JVM, the fiscal world the fiscal tests share, then watches for message
 * dialogs. preparar runs the steps in order: it starts StandIns, points the NF-e web-service
 * property at a local ini file, opens the main window, and starts the dialog watcher. It then
 * writes a PKCS#12 certificate into a temporary folder, makes company 1 an issuer that uses it,
 * and saves two products and a cash payment form. Finally it opens a cash history if none exists.
 * Tests read CNPJ, SENHA, produto1, produto2, dinheiro and MENSAGENS. The watcher thread appends
 * to MENSAGENS while tests clear it and search it with mensagemContem.
 */
package info.valnodor.erp.fiscal;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.controller.EmpresaController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpConst;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import stubs.servers.StandIns;

/**
 * Fiscal set-up shared by the fiscal tests: the SEFAZ stand-in and the web-services file that points
 * java-nfe at it, company 1 as an NF-e/NFC-e issuer (CNPJ, IE, address, CSC, a self-signed A1
 * certificate made here), two products, the main window, and a watcher that records and closes the
 * modal dialogs the program opens (their text is the program's message).
 */
final class FiscalAmbiente {

    /**
     * The digits of the formatted number set on the company; it goes into the certificate's CN and
     * its subject alternative name.
     */
    static final String CNPJ = "11222333000181";
    /**
     * Protects both the key entry and the keystore file, and is stored on the company as the
     * certificate password.
     */
    static final String SENHA = "123456";
    /**
     * Appended by the watcher thread and cleared or read by test threads; a copy-on-write list
     * lets a test iterate it while the watcher adds.
     */
    static final List<String> MENSAGENS = new CopyOnWriteArrayList<>();
    /**
     * The progress callback FrmNFe's toast would show: the messages are only logged.
     */
    static final ToastPromise.PromiseCallback PROGRESSO = new ToastPromise.PromiseCallback() {
        @Override
        public void update(String message) {
            System.out.println("[fiscal] " + message);
        }

        @Override
        public void done(Toast.Type type, String message) {
            System.out.println("[fiscal] " + type + ": " + message);
        }
    };
    /**
     * produto1, produto2 and dinheiro stay null until preparar has run.
     */
    static Produto produto1;
    static Produto produto2;
    static FormaPagamento dinheiro;
    /**
     * Set only as the last step, so if any earlier step throws, the next call repeats every step
     * from the start.
     */
    private static boolean pronto;

    private FiscalAmbiente() {
    }

    static synchronized void preparar() throws Exception {
        if (pronto) {
            return;
        }
        StandIns.start();
        // The path is resolved from user.dir two levels up; getCanonicalFile removes the ".."
        // parts before it is stored.
        File ini = new File(System.getProperty("user.dir"), "../../stubs/stubs/servers/WebServicesNfe-local.ini").getCanonicalFile();
        ErpApplication.EProp.setProp("valnodor.nfe.arquivoWebService", ini.getAbsolutePath());
        MainWindowLauncher.abrir(1, "ADMIN");
        iniciarVigia();

        // A new temporary folder on each run, holding the certificate and the NF-e and NFC-e XML
        // folders.
        File pasta = Files.createTempDirectory("fiscal").toFile();
        File pfx = new File(pasta, "a1.pfx");
        certificado(pfx);

        EmpresaController empresaController = new EmpresaController();
        Empresa empresa = empresaController.findById(1L);
        empresa.setDtInclusao(java.time.LocalDate.now());
        empresa.setCpfCnpj("11.222.333/0001-81");
        empresa.setIe("0960000010");
        empresa.setCertificado(pfx.getAbsolutePath());
        empresa.setVencimentoCertificado(java.time.LocalDate.now().plusYears(1));
        empresa.setSenhaCertificado(SENHA);
        empresa.setOrigemCertificado(ErpConst.ORIGEM_CERT_PADRAO);
        empresa.setTipoCertificado(1);
        empresa.setAmbiente("2");
        empresa.setTokenId(1);
        empresa.setTokenCsc("CSCTESTE0123456789");
        empresa.setNfeCaminhoXml(new File(pasta, "nfe").getAbsolutePath());
        empresa.setNfceCaminhoXml(new File(pasta, "nfce").getAbsolutePath());
        empresaController.update(empresa);
        // The company is read back after update, so the main window holds the stored record.
        FrmPrincipal.setEmpresaAtual(empresaController.findById(1L));

        produto1 = produto("FISCAL AGUA MINERAL 500ML", "3.50");
        produto2 = produto("FISCAL BISCOITO 200G", "6.25");
        FormaPagamento forma = new FormaPagamento();
        forma.setNome("FISCAL DINHEIRO");
        forma.setTpLanc("Caixa");
        forma.setTpPag("01");
        // Takes the first constant of the enum, whichever it is.
        forma.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.values()[0]);
        new FormaPagamentoController().save(forma);
        // The saved form is fetched again by name to get the stored entity; orElseThrow fails
        // preparar if none is found.
        dinheiro = new FormaPagamentoController().getAll().stream().filter(f -> "FISCAL DINHEIRO".equals(f.getNome())).findFirst().orElseThrow();
        CaixaController caixa = new CaixaController();
        // A cash history is opened with zero only when getCaixaHistorico finds none.
        if (caixa.getCaixaHistorico() == null) {
            caixa.abrirCaixaHistorico(BigDecimal.ZERO);
        }
        pronto = true;
    }

    /**
     * A self-signed A1 certificate (PKCS#12) carrying the company's CNPJ where an ICP-Brasil one does: an otherName
     * 2.16.76.1.3.3 in the subject alternative name.
     */
    private static void certificado(File pfx) throws Exception {
        KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
        gerador.initialize(2048);
        KeyPair par = gerador.generateKeyPair();
        X500Name nome = new X500Name("CN=EMPRESA FISCAL TESTE:" + CNPJ + ", O=ICP-Brasil, C=BR");
        long agora = System.currentTimeMillis();
        // The serial number is the current time in milliseconds. The certificate is valid from one
        // day back to 365 days ahead: 365 * 86_400_000L is done in long arithmetic and gives
        // 31,536,000,000 ms without overflow.
        X509v3CertificateBuilder construtor = new JcaX509v3CertificateBuilder(nome, BigInteger.valueOf(agora),
                new Date(agora - 86_400_000L), new Date(agora + 365 * 86_400_000L), nome, par.getPublic());
        // The extension is marked non-critical. Its otherName holds the OID and an explicit tag 0
        // around an octet string of the 14 ASCII bytes of CNPJ.
        construtor.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.otherName,
                new DERSequence(new ASN1Encodable[]{new ASN1ObjectIdentifier("2.16.76.1.3.3"),
                    new DERTaggedObject(true, 0, new DEROctetString(CNPJ.getBytes(StandardCharsets.US_ASCII)))}))));
        // Issuer and subject are the same name, and the certificate is signed with its own private
        // key, so it is self-signed.
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                construtor.build(new JcaContentSignerBuilder("SHA256withRSA").build(par.getPrivate())));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // load(null, null) creates an empty keystore, which must exist before setKeyEntry.
        ks.load(null, null);
        // The chain under alias "a1" is this single certificate.
        ks.setKeyEntry("a1", par.getPrivate(), SENHA.toCharArray(), new Certificate[]{cert});
        try (OutputStream out = new FileOutputStream(pfx)) {
            ks.store(out, SENHA.toCharArray());
        }
    }

    private static Produto produto(String nome, String valor) {
        ProdutoController controller = new ProdutoController();
        Produto produto = new Produto();
        produto.setNome(nome);
        produto.setVlrVenda(new BigDecimal(valor));
        // The cost is half the sale price: "3.50" gives 1.75 and "6.25" gives 3.125. Dividing by 2
        // always terminates, so divide without a MathContext cannot throw here.
        produto.setVlrCusto(new BigDecimal(valor).divide(BigDecimal.valueOf(2)));
        produto.setEstoqueAtual(new BigDecimal("100"));
        produto.setNatOper(new NatOperController().findById("1", DocUtil.Tipo.S));
        produto.setSitTrib(new SitTribController().findById("1"));
        // ofNullable lets a missing fiscal classification pass as an empty Optional.
        produto.setClassfiscal(Optional.ofNullable(new ClassfiscalController().findById(1L)));
        produto.setOrig("0");
        controller.save(produto);
        // The product is read back by name to get the stored entity; get(0) takes the first match
        // and throws if there is none.
        return controller.getAll(" AND p.nome = '" + nome + "'").get(0);
    }

    /**
     * Records the text of each modal dialog that opens and closes it, as a user answering it would.
     */
    private static void iniciarVigia() {
        // Polls the open windows every 150 ms.
        Thread vigia = new Thread(() -> {
            // A dialog is answered at the pass after the one that first sees it, as a user reads it first: a modal
            // dialog that a worker thread shows and that is closed in the instant before its modal loop starts leaves
            // that thread waiting for good.
            Set<Window> vistos = Collections.newSetFromMap(new WeakHashMap<>());
            while (true) {
                try {
                    Thread.sleep(150);
                    for (Window w : Window.getWindows()) {
                        // mensagem is tested before add, so only message dialogs enter the set.
                        // add returns false only on the second pass that finds the dialog showing,
                        // so a dialog first seen at one pass is recorded and closed 150 ms later.
                        if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal() && mensagem(w) && !vistos.add(w)) {
                            // Removal means that a dialog still showing while its queued dispose
                            // waits must be seen twice again, so it is not recorded twice.
                            vistos.remove(w);
                            StringBuilder texto = new StringBuilder(String.valueOf(((Dialog) w).getTitle())).append(": ");
                            textos(w, texto);
                            MENSAGENS.add(texto.toString());
                            System.out.println("[fiscal] diálogo fechado: " + texto);
                            // dispose is queued onto the event thread instead of being called from
                            // the watcher.
                            SwingUtilities.invokeLater(w::dispose);
                        }
                    }
                } catch (InterruptedException e) {
                    // Only an interrupt ends the watcher; any other exception skips the rest of
                    // that pass, and polling continues.
                    return;
                } catch (Exception ignored) {
                }
            }
        }, "fiscal-vigia-dialogos");
        // A daemon thread, so the loop does not keep the JVM alive after the tests.
        vigia.setDaemon(true);
        vigia.start();
    }

    /**
     * Message windows only (JOptionPane's and Notificacao's plain JDialog, ENotificacao, DialogException), not the
     * program's working dialogs such as FrmCadNFeAprova nor a form a JOptionPane asks.
     */
    private static boolean mensagem(Window w) {
        // Matches the exact JDialog class, so subclasses are excluded. A JDialog without any
        // JOptionPane qualifies, because noneMatch over an empty list is true. One whose option
        // pane carries a JPanel message does not qualify.
        return (w.getClass() == JDialog.class && ErpUtil.findComponents((Container) w, JOptionPane.class).stream().noneMatch(p -> p.getMessage() instanceof JPanel))
                || w instanceof ENotificacao || w instanceof DialogException;
    }

    /**
     * Walks the tree in pre-order and adds a space after each text. An option pane adds its
     * message object, and the components inside the pane are visited as well, so the same text can
     * appear more than once.
     */
    private static void textos(Component c, StringBuilder texto) {
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            texto.append(((JLabel) c).getText()).append(' ');
        } else if (c instanceof JTextComponent) {
            texto.append(((JTextComponent) c).getText()).append(' ');
        } else if (c instanceof JOptionPane) {
            texto.append(((JOptionPane) c).getMessage()).append(' ');
        }
        if (c instanceof Container) {
            for (Component filho : ((Container) c).getComponents()) {
                textos(filho, texto);
            }
        }
    }

    /**
     * Substring match over whole records, which include the title and the ": " separator.
     */
    static boolean mensagemContem(String trecho) {
        return MENSAGENS.stream().anyMatch(m -> m.contains(trecho));
    }
}
