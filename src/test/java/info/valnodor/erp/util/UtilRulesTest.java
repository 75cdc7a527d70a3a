/*
 * Checks the shared helpers against fixed inputs with known answers, each test on its own. The
 * only shared state is the JVM-wide default SSLContext, which the STARTTLS test swaps and restores
 * in finally. There, enviarPorSmtp starts a one-connection SMTP server on its own thread that
 * records each line it reads, while EmailUtil sends from the test thread. The pending-file tests
 * create temporary folders and delete what they wrote in finally.
 */
package info.valnodor.erp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.util.documento.DocumentoInvalidoException;
import info.valnodor.erp.util.documento.DocumentoUtil;
import info.valnodor.erp.util.email.EmailUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import org.junit.jupiter.api.Test;

/**
 * The rules of the shared helpers that the jobs rest on: money and date text, installment due
 * dates, CPF/CNPJ, EAN check digit, the two ciphers, the TOTP of the activation dialog and the
 * e-mail sender's STARTTLS.
 */
class UtilRulesTest extends ErpTest {

    @Test
    void valoresEmFormatoBrasileiro() {
        // 1234.565 rounds to 1234.57, so a trailing 5 goes up rather than to the even digit, and
        // thousands take a dot with a comma before the decimals.
        assertEquals("1.234,57", FormatterUtil.currency(new BigDecimal("1234.565")));
        // The DFD format adds the "R$ " prefix.
        assertEquals("R$ 0,00", FormatterUtil.currency(BigDecimal.ZERO, FormatterUtil.DFD));
        // With a scale argument the text is plain: dot for decimals and no grouping.
        assertEquals("1234.50", FormatterUtil.currency(new BigDecimal("1234.5"), 2));
        // Parsing drops the symbol and the thousands dots; compareTo is used because the result's
        // scale may differ from the literal's.
        assertEquals(0, new BigDecimal("1234.56").compareTo(FormatterUtil.currency("R$ 1.234,56")));
        assertEquals(0, new BigDecimal("2.5").compareTo(FormatterUtil.currency("2,50%")));
        // Blank text gives BigDecimal.ZERO itself; assertEquals uses equals, so the scale must be
        // 0 as well.
        assertEquals(BigDecimal.ZERO, FormatterUtil.currency(" "));
        assertThrows(NumberFormatException.class, () -> FormatterUtil.currency("abc"));
    }

    @Test
    void datasEVencimentos() {
        assertEquals("29/02/2024", DataUtil.asDate(LocalDate.of(2024, 2, 29)));
        assertEquals("", DataUtil.asDate((LocalDate) null));
        assertNull(DataUtil.asLocalDate(" ", DataUtil.DATA));
        assertNull(DataUtil.asLocalDate("  /  /    ", DataUtil.DATA)); // an empty date mask
        // SEFAZ receipt time with offset, taken to Sao Paulo time
        assertEquals(LocalDateTime.of(2024, 5, 10, 13, 30),
                DataUtil.asLocalDateTime("2024-05-10T14:30:00-02:00", DataUtil.DTFZ));
        // due day 31 in February is the month's last day; a Saturday moves to Monday
        assertEquals(LocalDate.of(2024, 2, 29), DataUtil.setDiaMes(LocalDate.of(2024, 2, 10), 31));
        // 1 June 2024 is a Saturday, so it moves to Monday the 3rd; Tuesday the 4th is already a
        // working day and is returned unchanged.
        assertEquals(LocalDate.of(2024, 6, 3), DataUtil.isDiaUtil(LocalDate.of(2024, 6, 1)));
        assertEquals(LocalDate.of(2024, 6, 4), DataUtil.isDiaUtil(LocalDate.of(2024, 6, 4)));
    }

    @Test
    void cpfCnpjFormatoEValidacao() throws Exception {
        // Eleven digits get the CPF mask and fourteen the CNPJ mask.
        assertEquals("529.982.247-25", FormatterUtil.formatarCPFCNPJ("52998224725"));
        assertEquals("11.222.333/0001-81", FormatterUtil.formatarCPFCNPJ("11222333000181"));
        assertTrue(DocumentoUtil.isValidCPF("529.982.247-25"));
        // Repeated digits are refused as a CPF.
        assertFalse(DocumentoUtil.isValidCPF("11111111111"));
        assertTrue(DocumentoUtil.isValidCNPJ("11.222.333/0001-81"));
        // Only the last check digit differs from the valid CNPJ above.
        assertFalse(DocumentoUtil.isValidCNPJ("11.222.333/0001-82"));
        // Passes simply by not throwing.
        DocumentoUtil.isValidCpfCnpj("11.222.333/0001-81");
        // A CPF with a wrong last check digit throws, and so does a length of ten digits, which is
        // neither CPF nor CNPJ.
        assertThrows(DocumentoInvalidoException.class, () -> DocumentoUtil.isValidCpfCnpj("52998224726"));
        assertThrows(DocumentoInvalidoException.class, () -> DocumentoUtil.isValidCpfCnpj("1234567890"));
    }

    @Test
    void eanDigitoVerificador() {
        // Standard EAN-13 sum of 400638133393: positions 1, 3, 5… add to 20 and positions 2, 4, 6…
        // add to 23, times 3 is 69; 89 total, and 10 minus 9 leaves check digit 1.
        assertEquals(1, Ean.digitoVerificador("400638133393"));
        // The result is 2, then 123 padded to eleven digits, then check digit 4 (odd positions 4,
        // even 4 × 3 = 12, total 16).
        assertEquals("2000000001234", Ean.getEAN12(123L));
        // A non-digit character throws.
        assertThrows(IllegalArgumentException.class, () -> Ean.getEAN12("12A"));
    }

    @Test
    void gtinDeFaixaDePrefixoEComSeparadores() {
        // 301 lies inside France's 300-379 range; digit groups typed with spaces go out as digits
        assertEquals("3012345678902", GTINUtil.validar("3012345678902"));
        // Spaces between digit groups are removed and the code goes out as thirteen digits.
        assertEquals("7891234567895", GTINUtil.validar("789 1234 56789 5"));
    }

    /**
     * Fourteen- and twelve-digit codes are accepted and returned unchanged.
     */
    @Test
    void gtin14E12NaFaixaDePrefixo() {
        // a box of a Brazilian item: packaging indicator 1, then the 789 prefix
        assertEquals("17891234567892", GTINUtil.validar("17891234567892"));
        // a UPC-A of an imported item: GS1 US 061 once led by a zero
        assertEquals("614141000036", GTINUtil.validar("614141000036"));
    }

    @Test
    void pendenteDeCaminhoLongoVoltaAoDestino() throws Exception {
        // an XML folder some 200 characters deep, as on a network share
        Path base = Files.createTempDirectory("pendentes");
        // Two 60-character folders plus the temp folder's name make a long path whose folders do
        // not exist yet.
        File destino = base.resolve("x".repeat(60)).resolve("y".repeat(60)).resolve(base.getFileName() + ".xml").toFile();
        // savePending returns where the content waits while the destination cannot be written.
        Path pendente = ErpTempFileUtil.savePending(destino, "<a/>".getBytes(StandardCharsets.UTF_8));
        try {
            // resolveExistingOrPending returns the destination path and writes the pending content
            // there, as the next line checks.
            assertEquals(destino.toPath(), ErpTempFileUtil.resolveExistingOrPending(destino));
            assertEquals("<a/>", Files.readString(destino.toPath()));
        } finally {
            // Both copies are deleted even if an assertion fails.
            Files.deleteIfExists(pendente);
            Files.deleteIfExists(destino.toPath());
        }
    }

    @Test
    void pendenteSoVoltaParaOMesmoCaminho() throws Exception {
        Path base = Files.createTempDirectory("pendentes");
        String nome = base.getFileName() + ".xml";
        // The pending file is saved for folder a, and a file of the same name is then looked up in
        // folder b.
        File outro = base.resolve("b").resolve(nome).toFile();
        Path pendente = ErpTempFileUtil.savePending(base.resolve("a").resolve(nome).toFile(), "<a/>".getBytes(StandardCharsets.UTF_8));
        try {
            // a file of the same name in another folder is not filled with the pending content
            ErpTempFileUtil.resolveExistingOrPending(outro);
            assertFalse(outro.exists());
            // The pending copy stays in place, still waiting for its own destination.
            assertTrue(Files.exists(pendente));
        } finally {
            Files.deleteIfExists(pendente);
            Files.deleteIfExists(outro.toPath());
        }
    }

    @Test
    void pendenteEmPastaSoDoUsuario() throws Exception {
        Path base = Files.createTempDirectory("pendentes");
        Path pendente = ErpTempFileUtil.savePending(base.resolve(base.getFileName() + ".xml").toFile(), "<a/>".getBytes(StandardCharsets.UTF_8));
        // getPosixFilePermissions needs a POSIX file system; elsewhere it throws
        // UnsupportedOperationException.
        try {
            // other local users can neither read what waits there nor add entries to it
            assertEquals(PosixFilePermissions.fromString("rwx------"), Files.getPosixFilePermissions(pendente.getParent()));
        } finally {
            Files.deleteIfExists(pendente);
        }
    }

    @Test
    void emailPorStarttlsParaServidorDeCertificadoConfiavel() throws Exception {
        // an SMTP server on this machine with STARTTLS and a certificate for "localhost" made here
        KeyPairGenerator gerador = KeyPairGenerator.getInstance("RSA");
        gerador.initialize(2048);
        KeyPair par = gerador.generateKeyPair();
        X500Name nome = new X500Name("CN=localhost");
        long agora = System.currentTimeMillis();
        // Valid from one day (86,400,000 ms) before now to one day after; the current millis serve
        // as serial number.
        X509v3CertificateBuilder construtor = new JcaX509v3CertificateBuilder(nome, BigInteger.valueOf(agora),
                new Date(agora - 86_400_000L), new Date(agora + 86_400_000L), nome, par.getPublic());
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                construtor.build(new JcaContentSignerBuilder("SHA256withRSA").build(par.getPrivate())));
        // An empty in-memory keystore; load with nulls is required before entries can be added.
        KeyStore chaves = KeyStore.getInstance("PKCS12");
        chaves.load(null, null);
        chaves.setKeyEntry("smtp", par.getPrivate(), "x".toCharArray(), new Certificate[] {cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaves, "x".toCharArray());
        // The server context presents the certificate.
        SSLContext servidor = SSLContext.getInstance("TLS");
        servidor.init(kmf.getKeyManagers(), null, null);
        // Trusts exactly the certificate in that keystore, so the client accepts the server's
        // handshake.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(chaves);
        SSLContext confia = SSLContext.getInstance("TLS");
        confia.init(null, tmf.getTrustManagers(), null);

        // The JVM-wide default is saved and restored in finally so other code in the same JVM
        // keeps the normal trust.
        SSLContext padrao = SSLContext.getDefault();
        List<String> recebido;
        try {
            SSLContext.setDefault(confia); // as a certificate the machine trusts
            recebido = enviarPorSmtp(servidor);
        } finally {
            SSLContext.setDefault(padrao);
        }
        // A DATA line is read only after the handshake succeeded, so its presence shows the
        // message went over TLS.
        assertTrue(recebido.contains("DATA"), recebido.toString());
    }

    /** Sends one e-mail with EmailUtil to a one-message SMTP server; returns the lines the server got. */
    private static List<String> enviarPorSmtp(SSLContext contexto) throws Exception {
        // Synchronized because the server thread adds lines while the test thread may read the
        // list.
        List<String> linhas = Collections.synchronizedList(new ArrayList<>());
        // Port 0 picks a free port, the backlog is 1, and the socket is bound to localhost.
        try (ServerSocket escuta = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            // Without a client, accept gives up after 10 s.
            escuta.setSoTimeout(10_000);
            Thread servidor = new Thread(() -> {
                try (Socket plano = escuta.accept()) {
                    plano.setSoTimeout(10_000);
                    Socket s = plano;
                    // An SMTP server speaks first with a 220 greeting.
                    responder(s, "220 localhost ESMTP");
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    for (String l; (l = in.readLine()) != null; ) {
                        linhas.add(l);
                        // After "220 pronto" the same connection is wrapped in TLS in server mode
                        // with autoClose true, and reading goes on from the encrypted stream.
                        if (l.startsWith("STARTTLS")) {
                            responder(s, "220 pronto");
                            s = contexto.getSocketFactory().createSocket(plano, "localhost", plano.getPort(), true);
                            ((SSLSocket) s).setUseClientMode(false);
                            in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                        } else if (l.startsWith("DATA")) {
                            responder(s, "354 termine com .");
                            // Skips the message body up to the line holding only a dot.
                            while (!".".equals(in.readLine())) {
                                // the message itself
                            }
                            responder(s, "250 na fila");
                        } else {
                            // EHLO offers STARTTLS only while the socket is still plain, so it is
                            // not offered twice; AUTH gets 235, QUIT 221 and any other command
                            // 250.
                            responder(s, l.startsWith("EHLO") ? "250-localhost\r\n" + (s == plano ? "250-STARTTLS\r\n" : "") + "250 AUTH PLAIN"
                                    : l.startsWith("AUTH") ? "235 ok" : l.startsWith("QUIT") ? "221 tchau" : "250 ok");
                        }
                    }
                } catch (Exception e) {
                    // the client left, as on a refused handshake
                }
            });
            servidor.start();
            // sendMail must return true; the client runs on this thread against the server thread
            // above.
            assertTrue(EmailUtil.builder().setHost("localhost").setPort(escuta.getLocalPort()).setUsername("loja@exemplo.com.br")
                    .setPassword("senha").setFromAddress("loja@exemplo.com.br").setFromName("LOJA").setToAddress("cliente@exemplo.com.br")
                    .setReplyTo("loja@exemplo.com.br").setSubject("Pedido").setMessage("<p>Segue</p>").sendMail());
            // Waits up to 10 s for the server to finish before the lines are returned.
            servidor.join(10_000);
        }
        return linhas;
    }

    private static void responder(Socket s, String resposta) throws java.io.IOException {
        // Each reply ends with CRLF, as SMTP requires, in ISO-8859-1 bytes.
        s.getOutputStream().write((resposta + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        s.getOutputStream().flush();
    }

    @Test
    void cifrasIdaEVoltaEChaveErrada() throws Exception {
        // A round trip with the same key gives the text back, and another key throws
        // MainException.
        String cifrado = CryptoUtil.encrypt("senha", "chave");
        assertEquals("senha", CryptoUtil.decrypt(cifrado, "chave"));
        assertThrows(MainException.class, () -> CryptoUtil.decrypt(cifrado, "outra"));

        // encrypt takes the secret first and the text second, and decrypt takes the secret first
        // too.
        String chave = AesCipher.encrypt("segredo", "EvoluTI;11222333000181;2024-01-01;ISENTO").getData();
        assertEquals("EvoluTI;11222333000181;2024-01-01;ISENTO", AesCipher.decrypt("segredo", chave).getData());
        // CBC without a tag: a wrong key throws or gives other text, never the key
        String errado;
        try {
            errado = AesCipher.decrypt("outro", chave).getData();
        } catch (GeneralSecurityException e) {
            errado = null;
        }
        // The catch covers the case where the wrong key throws; otherwise any text other than the
        // original passes.
        assertNotEquals("EvoluTI;11222333000181;2024-01-01;ISENTO", errado);
        // no secret key (the licence properties are not shipped): nothing decrypts
        assertThrows(GeneralSecurityException.class, () -> AesCipher.decrypt(null, chave));
    }

    @Test
    void totpDoVetorDaRfc6238() throws Exception {
        TimeBasedOneTimePasswordGenerator totp = new TimeBasedOneTimePasswordGenerator();
        // The key is decoded from a base32 secret for the generator's algorithm; at 59 s the
        // password must be 287082.
        var chave = OTPUtil.getSecretKeyFromEncodedString("GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", totp.getAlgorithm());
        assertEquals(287082, totp.generateOneTimePassword(chave, Instant.ofEpochSecond(59)));
        // A null string throws InvalidKeyException, and so does text that is not valid in the
        // encoding.
        assertThrows(InvalidKeyException.class, () -> OTPUtil.getSecretKeyFromEncodedString(null, totp.getAlgorithm()));
        assertThrows(InvalidKeyException.class, () -> OTPUtil.getSecretKeyFromEncodedString("1890!", totp.getAlgorithm()));
    }
}
