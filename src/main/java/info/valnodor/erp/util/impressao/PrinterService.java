/*
 * Shows and prints JasperReports output from a Swing desktop. It offers a modal viewer dialog
 * sized to the main window, direct printing to printers chosen from per-user properties, F1–F4
 * shortcuts that print in the background, and a raw byte command that opens the cash drawer.
 * Printer names are read from property keys built from the current user's id, matched against the
 * installed print services exactly and then by substring, and fall back to the system default. A
 * "Solicitar na impressão" setting turns into a null service or the interactive print dialog.
 * Several paths close the shared FrmStatusProgress window before showing UI or throwing.
 */
package info.valnodor.erp.util.impressao;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EJRViewer;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.exception.RelatorioSemPaginasException;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrinterService {
        
    /**
     * The logger category is the fixed text "PrinterService", not the class's full name, so log
     * configuration must refer to that text.
     */
    private static final Logger log = LoggerFactory.getLogger("PrinterService");

    public static void dialog(final JasperPrint jpPrint) {
        // When jpPrint is null the title is also null, so the full overload falls back to
        // "Visualizar" and then only closes the progress window.
        dialog(jpPrint, jpPrint != null ? jpPrint.getName() : null, null);
    }
    public static void dialog(final JasperPrint jpPrint, String titulo) {
        // Delegates with no window listener, so nothing is notified when the viewer closes.
        dialog(jpPrint, titulo, null);
    }
    
    /**
     * The viewer opens only for a report with at least one page. Because the dialog is modal, the
     * caller blocks until it closes. An empty report gets a "nothing found" notification instead,
     * and a null report only closes the progress window.
     */
    public static void dialog(final JasperPrint jpPrint, String titulo, WindowAdapter windowAdapter) {
        if (StringUtils.isBlank(titulo)) {
            titulo = "Visualizar";
        }

        // The null test comes first so that getPages() is never called on a null report.
        if( jpPrint != null && !jpPrint.getPages().isEmpty() ) {
            // The prefix is stripped first so it is never doubled. "ValnoDor - Vendas" and "Vendas"
            // both become "ValnoDor - Vendas".
            JDialog dialog = new JDialog(FrmPrincipal.getInstancia(), "ValnoDor - "+titulo.replace("ValnoDor - ", ""), true);
            EJRViewer jViewer = new EJRViewer(dialog, jpPrint, titulo);

            // The main frame's bounds are copied so the viewer covers it exactly; a frame at (0,0)
            // sized 1366x768 gives a dialog with that same position and size.
            Rectangle bounds = FrmPrincipal.getInstancia().getBounds();
            dialog.setSize(bounds.width, bounds.height);
            dialog.setLocation(bounds.x, bounds.y);
            dialog.setResizable(true);
            dialog.setLayout(new BorderLayout());
            dialog.add(jViewer, BorderLayout.CENTER);

            // The key listener goes on every JComponent that the search returns at this point, so
            // shortcuts work whichever of those components has focus.
            ErpUtil.findComponents(dialog.getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent e) {
                        // Disposing the dialog also ends the blocking setVisible(true) call below.
                        if( e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dialog.dispose();
                        }

                        // Each function key reads a printer alias and a copy count from
                        // properties. The defaults are F1 roll printer with 1 copy, F2 roll
                        // printer with 2, F3 A4 with 1, and F4 A4 with 2. The toast appears before
                        // the background job runs, so it confirms only that the job was sent, not
                        // that it succeeded.
                        if( e.getKeyCode() == KeyEvent.VK_F1) {
                            Toast.show(dialog, Toast.Type.INFO, "Impressão via F1 enviada!");

                            //Via configuração
                            String impressora    = ErpApplication.EProp.prop().getString("impressora.atalho.f1", "IMPRESSORA BOBINA");
                            int copias           = ErpApplication.EProp.prop().getInt("impressora.atalho.f1.copias", 1);
                            PrinterService.impressaoViaAtalho(impressora, copias, jpPrint);
                        }
                        if( e.getKeyCode() == KeyEvent.VK_F2) {
                            Toast.show(dialog, Toast.Type.INFO, "Impressão via F2 enviada!");

                            //Via configuração
                            String impressora    = ErpApplication.EProp.prop().getString("impressora.atalho.f2", "IMPRESSORA BOBINA");
                            int copias           = ErpApplication.EProp.prop().getInt("impressora.atalho.f2.copias", 2);
                            PrinterService.impressaoViaAtalho(impressora, copias, jpPrint);
                        }
                        if( e.getKeyCode() == KeyEvent.VK_F3) {
                            Toast.show(dialog, Toast.Type.INFO, "Impressão via F3 enviada!");

                            //Via configuração
                            String impressora    = ErpApplication.EProp.prop().getString("impressora.atalho.f3", "IMPRESSORA A4");
                            int copias           = ErpApplication.EProp.prop().getInt("impressora.atalho.f3.copias", 1);
                            PrinterService.impressaoViaAtalho(impressora, copias, jpPrint);
                        }
                        if( e.getKeyCode() == KeyEvent.VK_F4) {
                            Toast.show(dialog, Toast.Type.INFO, "Impressão via F4 enviada!");

                            //Via configuração
                            String impressora    = ErpApplication.EProp.prop().getString("impressora.atalho.f4", "IMPRESSORA A4");
                            int copias           = ErpApplication.EProp.prop().getInt("impressora.atalho.f4.copias", 2);
                            PrinterService.impressaoViaAtalho(impressora, copias, jpPrint);
                        }
                    }
                }));
            
            // The caller's listener must be added before setVisible, because for a modal dialog
            // that call does not return until the window closes.
            if( windowAdapter != null) {
                dialog.addWindowListener(windowAdapter);
            }

            // The progress window has to close here because once the modal dialog is shown this
            // thread waits until the viewer is closed.
            if( FrmStatusProgress.get().isVisible() ) {
                FrmStatusProgress.get().dispose();
            }

            dialog.setVisible(true);
        } else if( jpPrint != null ){
            if( FrmStatusProgress.get().isVisible() ) {
                FrmStatusProgress.get().dispose();
            }
            // Reached only for a non-null report with no pages.
            Notificacao.monta()
            .setIcon("icons8_nothing_found_110px.png")
            .setMensagem("Oops!<br/>Não foi encontrada nenhuma informação para ser exibida.")
            .get();
        } else {
            if( FrmStatusProgress.get().isVisible() ) {
                FrmStatusProgress.get().dispose();
            }
        }
    }
    
    /**
     * Este método é reponsavel por realizar a impressao de maneira rapida trechos de relatorios ao pressionar as teclas (F1, F2, F3, F4) de atalho
     */
    private static void impressaoViaAtalho(String impressora, int copias, JasperPrint jpPrint) {

        // Printing runs on a worker thread so the viewer stays responsive. Errors reach the user
        // through dialogs queued on the event thread with invokeLater.
        SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
                PrintService ps = null;

                try {
                    // Only the three alias strings map to user-configured printers. Any other
                    // value, including a real printer name, falls through to the system default.
                    switch (impressora) {
                        case "IMPRESSORA BOBINA":
                            // This returns null when the user is set to choose at print time, and
                            // impressaoDireta then opens the interactive print dialog once for
                            // every copy.
                            ps = getImpressoraUsuario(); //bobina
                            break;

                        case "IMPRESSORA A4":
                            ps = getImpressoraA4Usuario(); //A4
                            break;

                        case "IMPRESSORA ETIQUETA":
                            ps = getImpressoraEtiquetaUsuario(); //Etiqueta
                            break;

                        default:
                            ps = getImpressoraPadrao(); //Padrao do sistema
                            break;
                    }

                    // Realizar impressões conforme número de cópias
                    int i = 0;
                    // Every call prints exactly one copy because the exporter always sets
                    // Copies(1), so copias=2 sends two separate jobs. Zero or a negative count
                    // sends nothing. A cancelled print returns normally from impressaoDireta and
                    // still counts as a copy.
                    while (i < copias) {
                        try {
                            impressaoDireta(jpPrint, ps);
                            i++;
                        } catch (JRException ex) {
                            // The first failure stops the remaining copies. With copias=3 and a
                            // failure on the second, the log shows "copia 2/3" and the third copy
                            // is never sent.
                            log.error("Erro na impressao via atalho (copia {}/{})", i + 1, copias, ex);
                            SwingUtilities.invokeLater(() -> DialogException
                                .open("Problemas ao realizar impressão", ex).get());
                            return null; // Sai do loop e da task
                        }
                    }

                } catch (Exception ex) {
                    // Catches failures that happen while the printer is being resolved, before any
                    // copy is printed.
                    log.error("Erro ao configurar impressao via atalho", ex);
                    SwingUtilities.invokeLater(() -> DialogException
                        .open("Problemas ao configurar impressão", ex).get());
                }
                return null;
            }

            @Override
            protected void done() {
                // Since doInBackground catches every Exception itself, this mainly logs throwables
                // that are not Exceptions, wrapped by get() in an ExecutionException.
                try {
                    get(); // verificar se houve exceção
                } catch (Exception e) {
                    log.error("Erro no SwingWorker de impressao", e);
                }
            }
        };

        worker.execute();
    }

    /**
     * Imprime o relatório diretamente na impressora configurada pelo usuário.
     * sem abrir a caixa de diálogo de impressão.
     * Abre o dialogo de impressora quando o usuário está configurado para solicitar na impressão.
     * 
     * @param jpPrint Relatório Jasper a ser impresso
     * @throws RelatorioSemPaginasException se o relatório não possuir páginas
     * @throws JRException se houver erro durante a impressão
     */
    public static void impressaoDireta(JasperPrint jpPrint) throws RelatorioSemPaginasException, JRException {

        final Usuario usuario = FrmPrincipal.getUsuarioAtual();
        // A per-user property takes priority over the printer stored on the user; for user id 7
        // the key is "valnodor.usuario.7.impressora".
        final String impressoraUsuario = ErpApplication.EProp.prop().getString(
            "valnodor.usuario."+usuario.getId()+".impressora", 
            usuario.getImpressora()
        );

        // Valida entrada
        if (jpPrint == null || jpPrint.getPages().isEmpty()) {
            // This throw is outside the try below, so its finally does not run; the progress
            // window is closed here instead.
            if (FrmStatusProgress.get().isVisible()) {
                FrmStatusProgress.get().dispose();
            }
            throw new RelatorioSemPaginasException(
                String.format("Não foi possível realizar a impressão, pois o relatório %s não possui páginas.", 
                    jpPrint != null ? jpPrint.getName() : "N/A")
            );
        }

        try {
            // Verifica se deve solicitar impressora no momento da impressão
            if ("Solicitar na impressão".equalsIgnoreCase(impressoraUsuario)) {
                log.info("Abrindo dialogo de selecao de impressora");
                // Case is ignored when comparing against the marker text. In this overload,
                // cancelling the dialog comes back as a JRException that is logged and then
                // rethrown to the caller.
                JasperPrintManager.printReport(jpPrint, true);
            } else {
                // Realiza impressão direta na impressora do usuário
                realizarImpressaoDireta(jpPrint, impressoraUsuario);
            }
        } catch (JRException ex) {
            // The exception is classified and logged first, then rethrown unchanged so callers
            // still see the original cause.
            handleJRException(ex, impressoraUsuario);
            throw ex; // Re-lança a exceção após o tratamento
        } catch (Exception ex) {
            log.error("Erro inesperado durante impressao", ex);
            // Any other failure is wrapped so that callers only have to handle the two declared
            // exception types.
            throw new JRException("Erro inesperado durante impressão: " + ex.getMessage(), ex);
        } finally {
            // Fecha o progress de forma segura
            if (FrmStatusProgress.get().isVisible()) {
                // Runs on success and on failure, so the progress window never outlives the print
                // attempt.
                FrmStatusProgress.get().dispose();
            }
        }
    }

    /**
     * Realiza a impressão direta usando JRPrintServiceExporter
     */
    private static void realizarImpressaoDireta(JasperPrint jpPrint, String impressoraUsuario) throws JRException {
        long start = System.currentTimeMillis();
        
        try {
            // Busca e valida a impressora
            PrintService printService = buscarImpressora(impressoraUsuario);
            if (printService == null) {
                log.warn("Impressora '{}' nao encontrada, usando impressora padrao", impressoraUsuario);
                printService = PrintServiceLookup.lookupDefaultPrintService();
                
                if (printService == null) {
                    throw new JRException("Nenhuma impressora disponivel no sistema");
                }
            }

            // Valida impressora
            validarImpressora(printService);

            // Configura o exportador
            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setExporterInput(new SimpleExporterInput(jpPrint));

            // Configuração da impressão
            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            
            // Define a impressora específica
            PrintServiceAttributeSet serviceAttributes = new HashPrintServiceAttributeSet();
            // The exporter picks the target service by this name attribute. The null argument
            // means the name has no locale.
            serviceAttributes.add(new PrinterName(printService.getName(), null));
            configuration.setPrintServiceAttributeSet(serviceAttributes);
            
            // Configurações de impressão
            PrintRequestAttributeSet requestAttributes = new HashPrintRequestAttributeSet();
            // One copy per job; callers that want more copies repeat the call.
            requestAttributes.add(new Copies(1));
            configuration.setPrintRequestAttributeSet(requestAttributes);
            
            // Desabilita diálogos de confirmação
            configuration.setDisplayPageDialog(false);
            configuration.setDisplayPrintDialog(false);
            
            exporter.setConfiguration(configuration);

            // Executa a impressão
            log.info("Iniciando impressao na impressora: {}", printService.getName());
            exporter.exportReport();
            
            long tempoExecucao = System.currentTimeMillis() - start;
            log.info("Impressao concluida em {}ms", tempoExecucao);

        } catch (JRException ex) {
            // JRException passes through unchanged so the caller's handleJRException can inspect
            // its cause; every other exception is wrapped below.
            throw ex; // Re-lança exceções do JasperReports
        } catch (Exception ex) {
            throw new JRException("Erro durante configuracao da impressao: " + ex.getMessage(), ex);
        }
    }

    /**
     * Busca uma impressora por nome de forma segura
     */
    private static PrintService buscarImpressora(String nomeImpressora) {
        // A blank name returns null right away, which callers treat as "use the default".
        if (StringUtils.isBlank(nomeImpressora)) {
            return null;
        }

        try {
            // Passing null for both flavor and attributes lists every installed print service.
            PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
            
            // Busca exata primeiro
            for (PrintService service : services) {
                // Only the requested name is trimmed; service names are compared as reported,
                // ignoring case.
                if (service.getName().equalsIgnoreCase(nomeImpressora.trim())) {
                    log.debug("Impressora encontrada: {}", service.getName());
                    return service;
                }
            }

            // Busca por similaridade se não encontrar exato
            for (PrintService service : services) {
                // A partial match takes the first service in lookup order whose lowercased name
                // contains the request, so "cai" would choose "Caixa 2" in the example above.
                if (service.getName().toLowerCase().contains(nomeImpressora.toLowerCase().trim())) {
                    log.info("Impressora encontrada por busca parcial: {} -> {}", 
                           nomeImpressora, service.getName());
                    return service;
                }
            }

            log.warn("Impressora '{}' nao encontrada", nomeImpressora);
            return null;

        } catch (Exception ex) {
            // Lookup errors are logged and turned into null, so callers fall back to the default
            // printer instead of failing.
            log.error("Erro ao buscar impressora '{}'", nomeImpressora, ex);
            return null;
        }
    }

    /**
     * Valida se a impressora está disponível e funcional
     */
    private static void validarImpressora(PrintService printService) throws JRException {
        if (printService == null) {
            // Guards callers that pass a service which may be null.
            throw new JRException("Servico de impressao nao disponivel");
        }

        try {
            // Testa se a impressora suporta impressão
            if (!printService.isDocFlavorSupported(DocFlavor.SERVICE_FORMATTED.PRINTABLE)) {
                log.warn("Impressora '{}' pode nao suportar o formato de documento", 
                        printService.getName());
            }

            // Querying the supported categories also exercises the service, so a failure here
            // turns into a JRException.
            log.debug("Impressora validada: {} - Atributos: {}", 
                     printService.getName(), 
                     printService.getSupportedAttributeCategories().length);

        } catch (Exception ex) {
            throw new JRException("Erro ao validar impressora: " + ex.getMessage(), ex);
        }
    }

    /**
     * Trata exceções específicas do JasperReports com logging apropriado
     */
    private static void handleJRException(JRException ex, String impressora) {
        // Only the direct cause is inspected; a print error nested deeper falls into the generic
        // branch.
        Throwable cause = ex.getCause();
        
        // PrinterAbortException is a subclass of PrinterException, so it must be tested first or a
        // cancellation would be logged as an error.
        if (cause instanceof PrinterAbortException) {
            log.info("Impressao cancelada pelo usuario");
        } else if (cause instanceof PrinterException) {
            log.error("Erro na impressora '{}': {}", impressora, cause.getMessage());
        } else if (cause instanceof PrintException) {
            log.error("Erro no servico de impressao '{}': {}", impressora, cause.getMessage());
        } else {
            // Only this generic branch logs the full stack trace.
            log.error("Erro durante impressao na impressora '{}': {}", impressora, ex.getMessage(), ex);
        }
    }

    /**
     * Versão simplificada com PrintService pré-definido
     */
    public static void impressaoDireta(JasperPrint jpPrint, PrintService ps) throws JRException {
        try {
            if (ps == null) {
                log.info("PrintService nulo, abrindo dialogo de selecao");
                JasperPrintManager.printReport(jpPrint, true);
            } else {
                realizarImpressaoDiretaComPrintService(jpPrint, ps);
            }
        } catch (JRException ex) {
            // A cancellation returns normally, so the caller cannot tell it apart from a completed
            // print.
            if (ex.getCause() instanceof PrinterAbortException) {
                log.info("Impressao cancelada pelo usuario");
                // Cancelamento não é re-lançado
                return;
            }
            // Used as the printer name in the log when no service was given.
            handleJRException(ex, ps != null ? ps.getName() : "desconhecida");
            throw ex;
        }
    }

    /**
     * Realiza a impressão direta usando PrintService fornecido
     */
    private static void realizarImpressaoDiretaComPrintService(JasperPrint jpPrint, PrintService ps) 
            throws JRException {
        long start = System.currentTimeMillis();
        
        try {
            // Here ps is never null, so this throws only if the service query itself fails.
            validarImpressora(ps);

            JRPrintServiceExporter exporter = new JRPrintServiceExporter();
            exporter.setExporterInput(new SimpleExporterInput(jpPrint));

            SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
            
            PrintServiceAttributeSet serviceAttributes = new HashPrintServiceAttributeSet();
            serviceAttributes.add(new PrinterName(ps.getName(), null));
            configuration.setPrintServiceAttributeSet(serviceAttributes);
            
            PrintRequestAttributeSet requestAttributes = new HashPrintRequestAttributeSet();
            requestAttributes.add(new Copies(1));
            configuration.setPrintRequestAttributeSet(requestAttributes);
            
            configuration.setDisplayPageDialog(false);
            configuration.setDisplayPrintDialog(false);
            
            exporter.setConfiguration(configuration);

            log.info("Iniciando impressao na impressora: {}", ps.getName());
            exporter.exportReport();
            
            long tempoExecucao = System.currentTimeMillis() - start;
            log.info("Impressao concluida em {}ms", tempoExecucao);

        } catch (JRException ex) {
            // A cancellation raised during the export is swallowed at this level too.
            if (ex.getCause() instanceof PrinterAbortException) {
                log.info("Impressao cancelada pelo usuario na impressora: {}", ps.getName());
                return; // Cancelamento não é propagado
            }
            throw ex;
        } catch (Exception ex) {
            // Non-Jasper exceptions are wrapped so that the signature only declares JRException.
            throw new JRException("Erro durante impressao: " + ex.getMessage(), ex);
        }
    }

    public void print() throws JRException {
        long start = System.currentTimeMillis();
        
        long tempoExecucao = System.currentTimeMillis() - start;
        System.err.println("Printing time : " + tempoExecucao);
    }

    /**
     * Returns null only for the "ask at print time" setting. Otherwise it returns the matched
     * service or the default one, and the default may itself be null when no printer is installed.
     */
    public static PrintService getImpressoraUsuario() {
        final Usuario usuario = FrmPrincipal.getUsuarioAtual();
        final String impressoraUsuario = ErpApplication.EProp.prop().getString(
            "valnodor.usuario."+usuario.getId()+".impressora", 
            usuario.getImpressora()
        );

        // Verifica se deve solicitar impressora no momento da impressão
        if ("Solicitar na impressão".equalsIgnoreCase(impressoraUsuario)) {
            return null; // Null indica que deve abrir o dialog de impressora
        }

        return buscarImpressoraSegura(impressoraUsuario);
    }

    /**
     * Unlike the roll printer, which falls back to the user's stored printer, the A4 key defaults
     * to asking at print time.
     */
    public static PrintService getImpressoraA4Usuario() {
        final Usuario usuario = FrmPrincipal.getUsuarioAtual();
        final String impressoraUsuario = ErpApplication.EProp.prop().getString(
            "valnodor.usuario."+usuario.getId()+".impressoraA4", 
            "Solicitar na impressão"
        );

        // Verifica se deve solicitar impressora no momento da impressão
        if ("Solicitar na impressão".equalsIgnoreCase(impressoraUsuario)) {
            return null; // Null indica que deve abrir o dialog de impressora
        }

        return buscarImpressoraSegura(impressoraUsuario);
    }

    /**
     * The label printer follows the same rule as A4: if no property is set, it asks at print time.
     */
    public static PrintService getImpressoraEtiquetaUsuario() {
        final Usuario usuario = FrmPrincipal.getUsuarioAtual();
        final String impressoraUsuario = ErpApplication.EProp.prop().getString(
            "valnodor.usuario."+usuario.getId()+".impressoraEtiqueta", 
            "Solicitar na impressão"
        );

        // Verifica se deve solicitar impressora no momento da impressão
        if ("Solicitar na impressão".equalsIgnoreCase(impressoraUsuario)) {
            return null; // Null indica que deve abrir o dialog de impressora
        }

        return buscarImpressoraSegura(impressoraUsuario);
    }

    /**
     * Falls back to the default service when no name matches, so a null result means no default
     * printer exists.
     */
    private static PrintService buscarImpressoraSegura(String nomeImpressora) {
        try {
            PrintService impressora = buscarImpressora(nomeImpressora);
            if (impressora == null) {
                log.warn("Impressora '{}' nao encontrada, usando padrao", nomeImpressora);
                impressora = PrintServiceLookup.lookupDefaultPrintService();
            }
            return impressora;
        } catch (Exception ex) {
            log.error("Erro ao buscar impressora '{}', usando padrao", nomeImpressora, ex);
            return PrintServiceLookup.lookupDefaultPrintService();
        }
    }

    public static PrintService getImpressoraPadrao() {
        try {
            // When there is no default, the user is warned with a modal message before null is
            // returned.
            final PrintService service = PrintServiceLookup.lookupDefaultPrintService();
            if (service == null) {
                final String mensagem = "Nenhuma impressora padrão foi configurada no computador, verifique!";
                log.warn(mensagem);
                final Runnable aviso = () -> JOptionPane.showMessageDialog(
                    FrmPrincipal.getInstancia(), 
                    mensagem, 
                    "Atenção", 
                    JOptionPane.WARNING_MESSAGE
                );
                // On the event thread the message is shown directly. From any other thread
                // invokeAndWait blocks until it is dismissed, because calling invokeAndWait on the
                // event thread itself throws.
                if (SwingUtilities.isEventDispatchThread()) {
                    aviso.run();
                } else {
                    SwingUtilities.invokeAndWait(aviso);
                }
            }
            return service;
        } catch (Exception ex) {
            log.error("Erro ao obter impressora padrao", ex);
            // If the warning cannot be shown, for example because invokeAndWait was interrupted,
            // the result is still null.
            return null;
        }
    }

    public static List<PrintService> getImpressoras() {
        try {
            // The list is fixed-size, so callers cannot add or remove entries; any lookup error
            // gives an empty list.
            return Arrays.asList(PrintServiceLookup.lookupPrintServices(null, null));
        } catch (Exception ex) {
            log.error("Erro ao listar impressoras", ex);
            return Collections.emptyList();
        }
    }

    public static void abreGavetaCaixa() {
        try {
            final Usuario usuarioAtual = FrmPrincipal.getUsuarioAtual();
            PrintService printerService = null;

            // A per-user flag, false by default, decides between the system default printer and
            // the user's configured one.
            boolean padraoWindows = ErpApplication.EProp.prop()
                .getBoolean("valnodor.abrirGaveta.impressora.padrao."+usuarioAtual.getId() , false);
            
            if( padraoWindows ) {
                printerService = getImpressoraPadrao();
            } else {
                // This is null when the user is set to choose at print time, so then no drawer
                // command is sent and only a warning is logged.
                printerService = getImpressoraUsuario();
            }

            if (printerService != null) {
                log.info("Abrindo gaveta na impressora: {}", printerService.getName());
                
                // The bytes go out as a raw job, and AUTOSENSE lets the print service detect the
                // data format.
                DocPrintJob dpj = printerService.createPrintJob();
                DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

                // Comando ESC/POS de abertura de gaveta
                byte[] epson = new byte[] { 27, 112, (byte) 0, (byte) 10, (byte) 100 };
    
                // No document attributes are attached to the raw bytes.
                Doc epsonsDoc = new SimpleDoc(epson, flavor, null);
    
                dpj.print(epsonsDoc, null);
                
                log.info("Comando de abertura de gaveta enviado");
            } else {
                log.warn("Nenhuma impressora configurada para abertura de gaveta");
            }
        } catch (Exception e) {
            log.error("Erro ao abrir gaveta", e);
            // Unlike the shortcut worker, the error dialog is opened directly on the calling
            // thread.
            DialogException.open("Problemas ao abrir gaveta, contate do suporte", e).get();
        }
    }
}
