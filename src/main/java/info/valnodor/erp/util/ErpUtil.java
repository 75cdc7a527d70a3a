package info.valnodor.erp.util;

import com.formdev.flatlaf.FlatLaf;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.filechooser.FileSystemView;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General helpers shared by the screens, services and fiscal code: BigDecimal comparisons,
 * string trimming, files and folders, Swing component search and machine information.
 */
public class ErpUtil {

    private static final Logger log = LoggerFactory.getLogger(ErpUtil.class);

    public static final ZoneId AMERICA_SAO_PAULO = ZoneId.of("America/Sao_Paulo");

    private static final String ALFANUMERICOS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Time allowed for the connection that tells whether the internet is reachable. */
    private static final int TIMEOUT_INTERNET_MS = 3000;

    private ErpUtil() {
    }

    // ----------------------------------------------------------------------------------------
    // BigDecimal

    public static BigDecimal getBigDecimalOrZero(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor;
    }

    /** Plain text with a dot and two decimals (XML values), null as zero: 1234.5 gives "1234.50". */
    public static String getValor2Casas(BigDecimal valor) {
        return getBigDecimalOrZero(valor).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** Plain text with a dot and four decimals (XML rates), null as zero. */
    public static String getValor4Casas(BigDecimal valor) {
        return getBigDecimalOrZero(valor).setScale(4, RoundingMode.HALF_UP).toPlainString();
    }

    /** The null checks treat null as zero. */
    public static boolean isIgualAZero(BigDecimal valor) {
        return getBigDecimalOrZero(valor).compareTo(BigDecimal.ZERO) == 0;
    }

    public static boolean isMaiorQueZero(BigDecimal valor) {
        return getBigDecimalOrZero(valor).compareTo(BigDecimal.ZERO) > 0;
    }

    public static boolean isMenorQueZero(BigDecimal valor) {
        return getBigDecimalOrZero(valor).compareTo(BigDecimal.ZERO) < 0;
    }

    public static boolean isMaior(BigDecimal valor, BigDecimal comparado) {
        return getBigDecimalOrZero(valor).compareTo(getBigDecimalOrZero(comparado)) > 0;
    }

    public static boolean isMenor(BigDecimal valor, BigDecimal comparado) {
        return getBigDecimalOrZero(valor).compareTo(getBigDecimalOrZero(comparado)) < 0;
    }

    // ----------------------------------------------------------------------------------------
    // Texto

    /** Cuts the text to at most tamanho characters; null gives "". */
    public static String limitaString(String texto, int tamanho) {
        if (texto == null) {
            return "";
        }
        return texto.length() > tamanho ? texto.substring(0, tamanho) : texto;
    }

    /** Removes accents and other combining marks: "Ação" gives "Acao". */
    public static String normalizer(String texto) {
        if (texto == null) {
            return null;
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** True when the text holds no letter, e.g. a numeric code typed in a search field. */
    public static boolean isNaoExisteLetras(String texto) {
        if (texto == null) {
            return true;
        }
        return texto.chars().noneMatch(Character::isLetter);
    }

    /** Collapses every run of white space into a single space and trims the ends. */
    public static String removerEspacosEmBranco(String texto) {
        if (texto == null) {
            return "";
        }
        return texto.trim().replaceAll("\\s+", " ");
    }

    public static String randomStr(int tamanho) {
        StringBuilder sb = new StringBuilder(tamanho);
        for (int i = 0; i < tamanho; i++) {
            sb.append(ALFANUMERICOS.charAt(RANDOM.nextInt(ALFANUMERICOS.length())));
        }
        return sb.toString();
    }

    /** Text of the first &lt;tag&gt; element of the xml (prefixed tags included), or null. */
    public static String getConteudoTagXml(String xml, String tag) {
        if (xml == null || tag == null) {
            return null;
        }
        Matcher m = Pattern.compile("<(?:\\w+:)?" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?"
                + Pattern.quote(tag) + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /**
     * True when the product code is one of those listed in the preference
     * {@link ErpProp#PESQUISA_PRODUTOS_DESTACARCODIGO} (codes separated by commas, semicolons or
     * spaces).
     */
    public static boolean isDestacadoLinha(String codigo) {
        if (StringUtils.isBlank(codigo) || ErpApplication.EProp == null) {
            return false;
        }
        String destacados = ErpApplication.EProp.prop().getString(ErpProp.PESQUISA_PRODUTOS_DESTACARCODIGO, "");
        if (StringUtils.isBlank(destacados)) {
            return false;
        }
        return Arrays.stream(destacados.split("[,;\\s]+"))
                .map(String::trim)
                .anyMatch(c -> c.equalsIgnoreCase(codigo.trim()));
    }

    // ----------------------------------------------------------------------------------------
    // Datas

    /** Days between today and the due date, always positive (overdue or not). */
    public static long getVencimentoEmDias(LocalDate dataVencimento) {
        return Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), dataVencimento));
    }

    // ----------------------------------------------------------------------------------------
    // Listas

    public static <T> List<T> merge(List<T> lista1, List<T> lista2) {
        List<T> lista = new ArrayList<>();
        if (lista1 != null) {
            lista.addAll(lista1);
        }
        if (lista2 != null) {
            lista.addAll(lista2);
        }
        return lista;
    }

    /**
     * Keeps the first element for each combination of the given keys, in the original order.
     */
    @SafeVarargs
    public static <T> List<T> distinctList(List<T> lista, Function<? super T, ?>... chaves) {
        Set<List<Object>> vistos = new HashSet<>();
        return lista.stream()
                .filter(e -> vistos.add(Arrays.stream(chaves).map(k -> (Object) k.apply(e))
                        .collect(Collectors.toList())))
                .collect(Collectors.toList());
    }

    // ----------------------------------------------------------------------------------------
    // Swing

    /** Every component of the given type inside the container, at any depth. */
    public static <T> List<T> findComponents(Container container, Class<T> tipo) {
        List<T> encontrados = new ArrayList<>();
        if (container == null) {
            return encontrados;
        }
        for (Component c : container.getComponents()) {
            if (tipo.isInstance(c)) {
                encontrados.add(tipo.cast(c));
            }
            if (c instanceof Container) {
                encontrados.addAll(findComponents((Container) c, tipo));
            }
        }
        return encontrados;
    }

    /** True when the current look and feel is a dark theme. */
    public static boolean isModoEscuro() {
        return FlatLaf.isLafDark();
    }

    // ----------------------------------------------------------------------------------------
    // Sessão

    /** The company the user logged in with. */
    public static Empresa getEmpresaSelecionada() {
        return FrmPrincipal.getEmpresaAtual();
    }

    // ----------------------------------------------------------------------------------------
    // Arquivos

    /** Writes the text to the file in UTF-8, creating missing folders. */
    public static void criarArquivo(String conteudo, File arquivo) {
        criarArquivo(arquivo.toPath(), conteudo);
    }

    /** Writes the text to the file in UTF-8, creating missing folders. */
    public static void criarArquivo(Path arquivo, String conteudo) {
        try {
            if (arquivo.getParent() != null) {
                Files.createDirectories(arquivo.getParent());
            }
            Files.write(arquivo, StringUtils.defaultString(conteudo).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Não foi possível criar o arquivo " + arquivo, e);
        }
    }

    /** Opens the folder in the system file manager. */
    public static void abrirPasta(String caminho) {
        try {
            File pasta = new File(caminho);
            if (!pasta.exists()) {
                pasta.mkdirs();
            }
            Desktop.getDesktop().open(pasta);
        } catch (Exception e) {
            log.error("Não foi possível abrir a pasta {}: {}", caminho, e.getMessage(), e);
        }
    }

    /** The user's desktop folder, or the home folder when there is none. */
    public static String getDesktop() {
        File home = FileSystemView.getFileSystemView().getHomeDirectory();
        File desktop = new File(System.getProperty("user.home"), "Desktop");
        if (home != null && home.getName().equalsIgnoreCase("Desktop")) {
            return home.getAbsolutePath();
        }
        return desktop.isDirectory() ? desktop.getAbsolutePath()
                : (home != null ? home.getAbsolutePath() : System.getProperty("user.home"));
    }

    /** Removes a UTF-8 byte order mark from the start of the file, rewriting it in place. */
    public static void removeBom(Path arquivo) throws IOException {
        byte[] bytes = Files.readAllBytes(arquivo);
        if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
            Files.write(arquivo, Arrays.copyOfRange(bytes, 3, bytes.length));
        }
    }

    /** Extracts the whole zip into the destination folder. */
    public static void unZipFolder(Path zip, Path destino) throws IOException {
        Files.createDirectories(destino);
        Zip4jUtil.extractAll(zip, destino);
    }

    /** Zips one file; true on success. */
    public static boolean zip(String arquivo, String arquivoZip) {
        try (ZipFile zipFile = new ZipFile(arquivoZip)) {
            zipFile.addFile(new File(arquivo));
            return true;
        } catch (Exception e) {
            log.error("Não foi possível compactar {}: {}", arquivo, e.getMessage(), e);
            return false;
        }
    }

    /** Deletes the folder and everything inside it; a missing folder is ignored. */
    public static void deleteDirectory(Path pasta) throws IOException {
        if (!Files.exists(pasta)) {
            return;
        }
        try (Stream<Path> caminhos = Files.walk(pasta)) {
            List<Path> lista = caminhos.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
            for (Path p : lista) {
                Files.delete(p);
            }
        }
    }

    // ----------------------------------------------------------------------------------------
    // Rede

    /**
     * True when a connection to the licence server (crm.api.base-url, the host the online check
     * calls) can be opened; without that setting, the software house host.
     */
    public static boolean isTemInternet() {
        try (Socket socket = new Socket()) {
            java.net.URI crm = java.net.URI.create(info.valnodor.erp.SpringContext.getBean(org.springframework.core.env.Environment.class)
                    .getProperty("crm.api.base-url", "https://" + ErpConst.HOST_NAME));
            int porta = crm.getPort() != -1 ? crm.getPort() : ("http".equalsIgnoreCase(crm.getScheme()) ? 80 : 443);
            socket.connect(new InetSocketAddress(crm.getHost(), porta), TIMEOUT_INTERNET_MS);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * MAC address ("AA-BB-CC-DD-EE-FF") of the interface of the local host address, or of the
     * first active non-loopback interface that has one; "" when none is found.
     */
    public static String getMACAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            if (ni != null && ni.getHardwareAddress() != null) {
                return formataMac(ni.getHardwareAddress());
            }
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface n : interfaces) {
                byte[] mac = n.getHardwareAddress();
                if (n.isUp() && !n.isLoopback() && mac != null && mac.length > 0) {
                    return formataMac(mac);
                }
            }
        } catch (Exception e) {
            log.error("Não foi possível obter o endereço MAC: {}", e.getMessage(), e);
        }
        return "";
    }

    private static String formataMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X", mac[i]));
            if (i < mac.length - 1) {
                sb.append("-");
            }
        }
        return sb.toString();
    }

}
