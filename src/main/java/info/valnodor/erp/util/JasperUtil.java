/*
 * Turns compiled JasperReports templates into filled printouts for the system's documents and for
 * a few standalone slips. Every print method loads its template through loadJasperReport, which
 * looks on disk first and then on the classpath. The document printouts pick a folder and a
 * template and hand them to the shared documento method. documento adds the document key and the
 * subreport folder, then fills on a database connection opened for that one fill. The CC-e, MDF-e
 * and TEF printouts fill from an XML document, a bean or an empty source instead, and each failure
 * to fill is rethrown as MainException with a message for the user.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.query.JRXPathQueryExecuterFactory;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRXmlUtils;

/**
 * Loads the compiled JasperReports templates (.jasper). A template is looked up first on disk
 * below {@code <working dir>/JasperReports/} (where migrations copy templates and users may put
 * their own) and then on the classpath below {@code /JasperReports/}.
 *
 * The document printouts (getOS, getPDV, getNFE, ...) fill their template with the document's
 * key (pEmpresa, pTipoDoc, pNumero, pSerie) on the database connection; the print model is the
 * one given, else the user's default, else the company parameter.
 */
public class JasperUtil {

    /**
     * Root folder name, shared by the disk lookup under the working directory, the classpath
     * lookup and the SUBREPORT_DIR value, so a template and its subreports are found under the
     * same prefix.
     */
    private static final String RAIZ = "JasperReports";
    private static final String PASTA_RELATORIOS = "Reports";

    private JasperUtil() {
    }

    /** A report of JasperReports/Reports/, by file name (e.g. "REP04.jasper"). */
    public static JasperReport loadReport(String nome) throws JRException {
        // For "REP04.jasper" the path looked up is Reports/REP04.jasper below the root.
        return loadJasperReport(PASTA_RELATORIOS + "/" + nome);
    }

    /** A template by its path below JasperReports/ (e.g. "EstoqueMinimo/ESTMIN01.jasper"). */
    public static JasperReport loadJasperReport(String caminho) throws JRException {
        // With working directory /opt/erp, "NFe/DANFE.jasper" resolves to
        // /opt/erp/JasperReports/NFe/DANFE.jasper.
        Path arquivo = Paths.get(System.getProperty("user.dir"), RAIZ).resolve(caminho);
        // The disk copy wins over a classpath copy with the same path, so a file placed there
        // replaces the bundled template without a rebuild.
        if (Files.isRegularFile(arquivo)) {
            return (JasperReport) JRLoader.loadObject(arquivo.toFile());
        }
        // The leading slash makes the resource lookup absolute instead of relative to this class's
        // package.
        try (InputStream in = JasperUtil.class.getResourceAsStream("/" + RAIZ + "/" + caminho)) {
            // Absent in both places: the error names the relative path that was searched.
            if (in == null) {
                throw new JRException("Relatório não encontrado: " + RAIZ + "/" + caminho);
            }
            return (JasperReport) JRLoader.loadObject(in);
        } catch (IOException e) {
            throw new JRException("Não foi possível ler o relatório " + RAIZ + "/" + caminho, e);
        }
    }


    public static JasperPrint getOS(Doc doc) {
        return getOS(doc, null);
    }

    /** A null modelo (the lists' default print) is the user's default model, else the company's. */
    public static JasperPrint getOS(Doc doc, String modelo) {
        // String.valueOf turns a missing user setting and company parameter (null) into the text
        // "null". No case matches that text, so the switch falls to OS/Padrao instead of throwing
        // on a null switch value.
        String m = modelo != null ? modelo : String.valueOf(modeloUsuario("modeloImpressaoOS", new ParametroController().getAll(FrmPrincipal.getEmpresaAtual()).getOSModeloImpressao()));
        // The labels must match the stored model text exactly, accents and letter case included;
        // any other text prints the standard layout.
        switch (m) {
            case "Bobina 8mm": return documento(doc, "OS/Bobina/", 1);
            case "Bobina 8mm - Resumido": return documento(doc, "OS/BobinaResumido/", 1);
            case "Padrão com logotipo": return documento(doc, "OS/PadraoLogotipo/", 1);
            // The last argument is the copy count passed as pVias; "Padrão duas vias" and "Meia
            // Pagina" are the OS models that print two.
            case "Padrão duas vias": return documento(doc, "OS/PadraoDuasVias/", 2);
            case "Comercio": return documento(doc, "OS/Comercio/", 1);
            case "Equipamentos": return documento(doc, "OS/Equipamentos/", 1);
            case "Oficina": return documento(doc, "OS/Oficina/", 1);
            case "Ordem Compra": return documento(doc, "OS/OrdemCompra/", 1);
            case "Meia Pagina": return documento(doc, "OS/MeiaPagina/", 2);
            // Same folder as "Meia Pagina"; only pVias differs.
            case "Meia Pagina 1via": return documento(doc, "OS/MeiaPagina/", 1);
            default: return documento(doc, "OS/Padrao/", 1);
        }
    }

    public static JasperPrint getPDV(Doc doc) {
        return getPDV(doc, null);
    }

    /** A null modelo (the lists' default print) is the user's default model, else the company's. */
    public static JasperPrint getPDV(Doc doc, String modelo) {
        // Same fallback as getOS, with the key modeloImpressaoPdv and the company's PDV parameter;
        // an unknown or null model prints on the 80mm roll.
        String m = modelo != null ? modelo : String.valueOf(modeloUsuario("modeloImpressaoPdv", new ParametroController().getAll(FrmPrincipal.getEmpresaAtual()).getPDVModeloImpressao()));
        switch (m) {
            case "Folha A4": return documento(doc, "PDV/A4/", 1);
            case "Bobina 58mm": return documento(doc, "PDV/Bobina58mm/", 1);
            case "Meia Pagina": return documento(doc, "PDV/MeiaPagina/", 1);
            case "Meia Pagina 2vias": return documento(doc, "PDV/MeiaPagina/", 2);
            default: return documento(doc, "PDV/Bobina80mm/", 1);
        }
    }

    public static JasperPrint getPDVConfissaoDeDivida(Doc doc) {
        // Calls the four-argument documento directly, so no pVias is set and the template gets
        // only the document key and SUBREPORT_DIR.
        return documento(doc, "ConfissaoDeDivida/", "Documento.jasper", new HashMap<>());
    }

    public static JasperPrint getNFCEConfissaoDeDivida(Doc doc) {
        // The NFC-e confession of debt is the same printout as the PDV one.
        return getPDVConfissaoDeDivida(doc);
    }

    public static JasperPrint getNFE(Doc doc) {
        return documento(doc, "NFe/", "DANFE.jasper", new HashMap<>());
    }

    public static JasperPrint getPreviaNFE(Doc doc, String xml) {
        Map<String, Object> parametros = new HashMap<>();
        // pPrevia and pXml travel beside the document key into the same DANFE template, so the
        // preview and the final print share one layout.
        parametros.put("pPrevia", true);
        parametros.put("pXml", xml);
        return documento(doc, "NFe/", "DANFE.jasper", parametros);
    }

    public static JasperPrint getNFEDuplicata(Doc doc) {
        return documento(doc, "NFe/", "Duplicata.jasper", new HashMap<>());
    }

    public static JasperPrint getNFCE(Doc doc) {
        String modelo = new ParametroController().getAll(FrmPrincipal.getEmpresaAtual()).getNFCeModeloImpressao();
        // Only the parameter text "Compacto", in any letter case, picks the compact DANFCE; null
        // or any other value gives the full one.
        return documento(doc, "NFCe/", "Compacto".equalsIgnoreCase(modelo) ? "DANFCECompacto.jasper" : "DANFCE.jasper", new HashMap<>());
    }

    public static JasperPrint getFinanceiroConfissaoDeDivida(Financeiro financeiro) {
        Map<String, Object> parametros = new HashMap<>();
        // Keyed by company and financial entry instead of a document key; the entry id is passed
        // as an int.
        parametros.put("pEmpresa", FrmPrincipal.getEmpresaAtual().getId());
        parametros.put("pIdFinanceiro", financeiro.getId().intValue());
        // try-with-resources closes the connection only after fillReport has finished reading from
        // it.
        try (Connection conn = Database.get()) {
            return JasperFillManager.fillReport(loadJasperReport("ConfissaoDeDivida/Financeiro.jasper"), parametros, conn);
        } catch (Exception e) {
            throw new MainException("Não foi possível gerar a confissão de dívida", e);
        }
    }

    /** The correction letter, read from the event's XML file. */
    public static JasperPrint getCCE(String procXml) {
        try {
            Map<String, Object> parametros = new HashMap<>();
            // procXml is a file path. The parsed DOM is set as the XPath data document, so the
            // template queries the XML and no database connection is opened.
            parametros.put(JRXPathQueryExecuterFactory.PARAMETER_XML_DATA_DOCUMENT, JRXmlUtils.parse(new File(procXml)));
            return JasperFillManager.fillReport(loadJasperReport("NFe/CartaCorrecao.jasper"), parametros);
        } catch (Exception e) {
            throw new MainException("Não foi possível gerar a carta de correção", e);
        }
    }

    public static JasperPrint getMDFE(Mdfe mdfe) {
        try {
            Map<String, Object> parametros = new HashMap<>();
            // Set here because this printout does not go through documento, which sets the
            // subreport folder for the other printouts.
            parametros.put("SUBREPORT_DIR", RAIZ + "/MDFe/");
            // The MDF-e bean is the single record of the data source; a null mdfe makes List.of
            // throw, which also ends in MainException.
            return JasperFillManager.fillReport(loadJasperReport("MDFe/DAMDFE.jasper"), parametros, new JRBeanCollectionDataSource(List.of(mdfe)));
        } catch (Exception e) {
            throw new MainException("Não foi possível gerar o DAMDFE", e);
        }
    }

    public static JasperPrint getTefComprovante(String titulo, String conteudo) {
        try {
            Map<String, Object> parametros = new HashMap<>();
            parametros.put("pTitulo", titulo);
            parametros.put("pConteudo", conteudo);
            // JREmptyDataSource yields one empty record, so the detail prints once and all its
            // text comes from pTitulo and pConteudo.
            return JasperFillManager.fillReport(loadJasperReport("TEF/Comprovante.jasper"), parametros, new JREmptyDataSource());
        } catch (Exception e) {
            throw new MainException("Não foi possível gerar o comprovante TEF", e);
        }
    }

    private static String modeloUsuario(String chave, String padrao) {
        // Reads the setting valnodor.usuario.<user id>.<chave>, with padrao as its default. User 7
        // with chave modeloImpressaoPdv reads valnodor.usuario.7.modeloImpressaoPdv. A current
        // user must be set.
        return ErpApplication.EProp.prop().getString(String.format("valnodor.usuario.%s.%s", FrmPrincipal.getUsuarioAtual().getId(), chave), padrao);
    }

    private static JasperPrint documento(Doc doc, String pasta, int vias) {
        Map<String, Object> parametros = new HashMap<>();
        parametros.put("pVias", vias);
        // Folders beginning with "OS" use OrdemServico.jasper and all others use
        // PedidoVenda.jasper, so "PDV/A4/" gives "PDV/A4/PedidoVenda.jasper".
        return documento(doc, pasta, pasta.startsWith("OS") ? "OrdemServico.jasper" : "PedidoVenda.jasper", parametros);
    }

    /** Fills a document printout of the folder given with the document's key on the database. */
    private static JasperPrint documento(Doc doc, String pasta, String arquivo, Map<String, Object> parametros) {
        // The documents of the editors carry no company id; every document is the current company's.
        parametros.put("pEmpresa", FrmPrincipal.getEmpresaAtual().getId());
        // pTipoDoc, pNumero and pSerie, together with pEmpresa, form the key the template selects
        // the document by. The caller's map is filled in place, so entries such as pVias or pXml
        // stay beside them.
        parametros.put("pTipoDoc", doc.getTipoDoc().getCodigo());
        parametros.put("pNumero", doc.getNumero());
        parametros.put("pSerie", doc.getSerie());
        // A relative folder such as "JasperReports/OS/Padrao/", the main template's own folder,
        // for the subreports it references.
        parametros.put("SUBREPORT_DIR", RAIZ + "/" + pasta);
        try (Connection conn = Database.get()) {
            // Any failure here, whether a missing template, an SQL error or a fill error, is
            // rethrown as MainException with its cause attached.
            return JasperFillManager.fillReport(loadJasperReport(pasta + arquivo), parametros, conn);
        } catch (Exception e) {
            throw new MainException("Não foi possível gerar a impressão do documento", e);
        }
    }

}
