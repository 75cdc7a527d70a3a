package info.valnodor.erp.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Loads the compiled JasperReports templates (.jasper). A template is looked up first on disk
 * below {@code <working dir>/JasperReports/} (where migrations copy templates and users may put
 * their own) and then on the classpath below {@code /JasperReports/}.
 *
 * The document printouts (getOS, getPDV, getNFE, getNFCE, getCCE, getMDFE, getTefComprovante, ...)
 * belong to the reports issue and are not written here.
 */
public class JasperUtil {

    private static final String RAIZ = "JasperReports";
    private static final String PASTA_RELATORIOS = "Reports";

    private JasperUtil() {
    }

    /** A report of JasperReports/Reports/, by file name (e.g. "REP04.jasper"). */
    public static JasperReport loadReport(String nome) throws JRException {
        return loadJasperReport(PASTA_RELATORIOS + "/" + nome);
    }

    /** A template by its path below JasperReports/ (e.g. "EstoqueMinimo/ESTMIN01.jasper"). */
    public static JasperReport loadJasperReport(String caminho) throws JRException {
        Path arquivo = Paths.get(System.getProperty("user.dir"), RAIZ).resolve(caminho);
        if (Files.isRegularFile(arquivo)) {
            return (JasperReport) JRLoader.loadObject(arquivo.toFile());
        }
        try (InputStream in = JasperUtil.class.getResourceAsStream("/" + RAIZ + "/" + caminho)) {
            if (in == null) {
                throw new JRException("Relatório não encontrado: " + RAIZ + "/" + caminho);
            }
            return (JasperReport) JRLoader.loadObject(in);
        } catch (IOException e) {
            throw new JRException("Não foi possível ler o relatório " + RAIZ + "/" + caminho, e);
        }
    }

}
