/*
 * Opens screens the way a user does and collects every problem before asserting once. It gathers
 * all items under the first menu of the menu bar, including those in submenus, plus four named
 * items of the Preferências menu. It clicks each one on the event thread and waits for a new
 * visible internal frame on the desktop. For the product and company lists it also clicks the
 * list's "Novo" button and compares the form's largest tabbed pane with an expected set of tab
 * titles. Frames that never appear, error dialogs, wrong tab sets and uncaught exceptions all
 * become lines in falhas.
 */
package info.valnodor.erp.cadastro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Opens every list screen of the Cadastros menu (and the product/company lists' forms) as the user
 * does, under Xvfb: no error dialog, no exception on the event thread, the frame on the desktop.
 */
class CadastrosTelasTest extends ErpTest {

    /**
     * Failure lines from every step and from the uncaught-exception handler; the single assertion
     * at the end means one run reports every broken screen instead of stopping at the first.
     */
    private final List<String> falhas = new ArrayList<>();

    @BeforeAll
    static void preferencias() {
        // JUnit runs this once for the class, before the test builds the main window.
        EPrefs.init("info/valnodor/erp"); // as ErpApplication.main does
    }

    @Test
    void abreCadaTelaDeCadastroPeloMenu() throws Exception {
        // The window is opened before the handler is swapped, so an exception thrown while it
        // starts is not collected in falhas.
        FrmPrincipal principal = MainWindowLauncher.abrir(1, "ADMIN");
        // The previous default handler is kept so the finally block can restore it; the
        // replacement records any uncaught exception, including one on the event thread, as
        // "thread: exception".
        Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> falhas.add(t.getName() + ": " + e));
        try {
            JDesktopPane desktop = desktop(principal);
            List<JMenuItem> itens = new ArrayList<>();
            // juntar flattens the first menu recursively, so items inside submenus are clicked but
            // the submenus themselves are not.
            juntar(principal.getJMenuBar().getMenu(0), itens);
            JMenu parametros = principal.getJMenuBar().getMenu(7);
            // Checks that index 7 is Preferências before anything is clicked, so a reordered menu
            // bar fails at once.
            assertEquals("Preferências", parametros.getText());
            for (JMenuItem item : listar(parametros)) {
                // matches needs the whole name to fit, so only these four exact names pass; items
                // with no name are skipped.
                if (item.getName() != null && item.getName().matches("jmiParametros_(Empresas|Permissoes|ExportadorBalanca|Etiquetas)")) {
                    itens.add(item);
                }
            }
            for (JMenuItem item : itens) {
                // The item text names this screen in any failure line.
                JInternalFrame tela = clicar(desktop, item::doClick, item.getText());
                // A null frame was already recorded as "não abriu", so no form is attempted; botao
                // runs inside the Runnable that clicar queues, so the "Novo" button is clicked on
                // the event thread.
                if (tela != null && item.getName().equals("jmiCadastros_Produtos")) {
                    abas(clicar(desktop, () -> botao(tela, "Novo"), "ProdutoForm"), "Principal", "Fornecedores", "Movimentação", "Balança", "Adicionais");
                } else if (tela != null && item.getName().equals("jmiParametros_Empresas")) {
                    abas(clicar(desktop, () -> botao(tela, "Novo"), "EmpresaForm"), "Principal", "Certificado Digital", "Documentos Fiscais",
                            "Dados do Contador", "POS Controle API", "Adicionais");
                }
            }
            // All failures are joined one per line into the assertion message.
            assertTrue(falhas.isEmpty(), String.join("\n", falhas));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(anterior);
            // Runs even after a failed assertion; invokeAndWait returns only once every window has
            // been disposed.
            SwingUtilities.invokeAndWait(principal::disposeAll);
        }
    }

    private static List<JMenuItem> listar(JMenu menu) {
        List<JMenuItem> itens = new ArrayList<>();
        juntar(menu, itens);
        return itens;
    }

    /**
     * The JMenu test must come first because JMenu extends JMenuItem; otherwise a submenu would be
     * added as one item and its children lost.
     */
    private static void juntar(JMenu menu, List<JMenuItem> itens) {
        for (Component c : menu.getMenuComponents()) {
            if (c instanceof JMenu) {
                juntar((JMenu) c, itens);
            } else if (c instanceof JMenuItem) {
                itens.add((JMenuItem) c);
            }
        }
    }

    /** Runs the action on the event thread and returns the frame it brought to the front. */
    private JInternalFrame clicar(JDesktopPane desktop, Runnable acao, String nome) throws Exception {
        // Snapshot of the frames before the click, so only a frame absent from it counts as new.
        List<JInternalFrame> antes = Arrays.asList(desktop.getAllFrames());
        // invokeLater leaves the test thread free to poll and close dialogs, even if the action
        // blocks the event thread on a modal dialog.
        SwingUtilities.invokeLater(acao);
        JInternalFrame nova = null;
        // At most 100 rounds of 100 ms, about ten seconds; each round closes dialogs first, and if
        // several new frames appear the last one listed wins.
        for (int i = 0; i < 100 && nova == null; i++) {
            Thread.sleep(100);
            fecharDialogos(nome);
            for (JInternalFrame f : desktop.getAllFrames()) {
                if (!antes.contains(f) && f.isVisible()) {
                    nova = f;
                }
            }
        }
        // The empty invokeAndWait returns only after everything queued before it has run,
        // including the dispose calls; the extra 500 ms and sweep catch dialogs that open late.
        SwingUtilities.invokeAndWait(() -> { });
        Thread.sleep(500);
        fecharDialogos(nome);
        if (nova == null) {
            // The failure is recorded but null is still returned, so callers must check it.
            falhas.add(nome + ": não abriu");
        }
        return nova;
    }

    /**
     * Dispose is only queued, so a window still showing at the next poll is visited again.
     */
    private void fecharDialogos(String nome) throws Exception {
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && !(w instanceof FrmPrincipal)) {
                // error dialogs fail the test; notices (e.g. the start-up news) are only closed
                if (w instanceof DialogException) {
                    falhas.add(nome + ": " + textos(w));
                }
                SwingUtilities.invokeLater(w::dispose);
            }
        }
    }

    /**
     * Walks the container depth-first, taking each label's text and at most 600 characters of each
     * text component, separated by spaces.
     */
    private static String textos(Container c) {
        StringBuilder sb = new StringBuilder();
        for (Component f : c.getComponents()) {
            if (f instanceof javax.swing.JLabel) {
                sb.append(((javax.swing.JLabel) f).getText()).append(' ');
            } else if (f instanceof javax.swing.text.JTextComponent) {
                String t = ((javax.swing.text.JTextComponent) f).getText();
                sb.append(t, 0, Math.min(600, t.length())).append(' ');
            } else if (f instanceof Container) {
                sb.append(textos((Container) f));
            }
        }
        return sb.toString();
    }

    /** The form's main tabbed pane holds exactly the tabs given. */
    private void abas(JInternalFrame form, String... titulos) {
        // A form that did not open was already reported by clicar.
        if (form == null) {
            return;
        }
        // With no tabbed pane, the read list stays empty and the mismatch is reported.
        JTabbedPane abas = maior(form);
        List<String> lidos = new ArrayList<>();
        for (int i = 0; abas != null && i < abas.getTabCount(); i++) {
            lidos.add(abas.getTitleAt(i));
        }
        // Compared as sets, so order and duplicates do not count; reading [Principal, Adicionais]
        // against five titles reports "abas [Principal, Adicionais]".
        if (!new java.util.HashSet<>(lidos).equals(new java.util.HashSet<>(Arrays.asList(titulos)))) {
            falhas.add(form.getClass().getSimpleName() + ": abas " + lidos);
        }
    }

    /**
     * The first branch stops at a tabbed pane, so panes nested inside one are not compared; ties
     * keep the first found, since the test is strictly greater.
     */
    private static JTabbedPane maior(Container c) {
        JTabbedPane melhor = null;
        for (Component f : c.getComponents()) {
            JTabbedPane t = f instanceof JTabbedPane ? (JTabbedPane) f : f instanceof Container ? maior((Container) f) : null;
            if (t != null && (melhor == null || t.getTabCount() > melhor.getTabCount())) {
                melhor = t;
            }
        }
        return melhor;
    }

    /**
     * Clicks the first button, depth-first, whose text starts with the prefix; returning true
     * stops the whole search.
     */
    private static boolean botao(Container c, String prefixo) {
        for (Component f : c.getComponents()) {
            if (f instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) f).getText() != null
                    && ((javax.swing.AbstractButton) f).getText().startsWith(prefixo)) {
                ((javax.swing.AbstractButton) f).doClick();
                return true;
            } else if (f instanceof Container && botao((Container) f, prefixo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first desktop pane found depth-first, or null if there is none.
     */
    private static JDesktopPane desktop(Container c) {
        for (Component f : c.getComponents()) {
            if (f instanceof JDesktopPane) {
                return (JDesktopPane) f;
            }
            if (f instanceof Container) {
                JDesktopPane d = desktop((Container) f);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }
}
