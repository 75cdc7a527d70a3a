/*
 * Wires the product search dialog's shortcuts. Ctrl+letter keys focus each filter field, F5
 * refreshes, Escape cancels, the arrow keys move into the result table and Enter confirms. Global
 * shortcuts go through the window's shared KeyboardShortcutHelper and fire on release. The table
 * also gets its own listener, which confirms on an Enter press and sends typed letters or digits
 * back to a field. Enter handling is split by focus so one keystroke confirms only once.
 */
package info.valnodor.erp.util.shortcuts;

import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Configura os atalhos do diálogo de pesquisa de produtos: foco nos campos,
 * navegação e confirmação na tabela, atualização e cancelamento
 */
public class PesquisaProdutosDialogShortcuts {

    /**
     * focusLastFieldAction may be null, which turns off the table's typed-character redirect.
     */
    public static KeyboardShortcutHelper setupSearchDialog(
            Window window,
            JTextField codigoField,
            JTextField descricaoField,
            JTextField referenciaField,
            JTextField barrasField,
            JTextField marcaField,
            JTextField categoriaField,
            final JTable tabela,
            final Runnable refreshAction,
            final Runnable confirmAction,
            final Runnable cancelAction,
            final Runnable focusLastFieldAction) { // callback para foco no último campo

        // Ctrl with C, D, R, B, M or G focuses the codigo, descricao, referencia, barras, marca or
        // categoria field. Each focus happens only if that field is visible, enabled and focusable
        // when the shortcut fires.
        KeyboardShortcutHelper helper = KeyboardShortcutHelper.getInstanceForWindow(window)
                // Foco nos campos
                .addFocusShortcut(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK, codigoField)
                .addFocusShortcut(KeyEvent.VK_D, KeyEvent.CTRL_DOWN_MASK, descricaoField)
                .addFocusShortcut(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK, referenciaField)
                .addFocusShortcut(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK, barrasField)
                .addFocusShortcut(KeyEvent.VK_M, KeyEvent.CTRL_DOWN_MASK, marcaField)
                .addFocusShortcut(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK, categoriaField)

                // Atualizar pesquisa
                .addShortcut(KeyEvent.VK_F5, refreshAction)

                // Cancelar diálogo
                .addShortcut(KeyEvent.VK_ESCAPE, cancelAction)

                // Navegação da tabela com setas
                .addShortcut(KeyEvent.VK_UP, new Runnable() {
                    public void run() {
                        focusTableAndNavigate(tabela, true);
                    }
                })
                .addShortcut(KeyEvent.VK_DOWN, new Runnable() {
                    public void run() {
                        focusTableAndNavigate(tabela, false);
                    }
                })

                // Enter global (para campos) - só funciona se a tabela NÃO tem foco
                .addShortcut(KeyEvent.VK_ENTER, new Runnable() {
                    public void run() {
                        // Só executa se a tabela não estava focada
                        if (tabela == null || !tabela.isFocusOwner()) {
                            // This runs on the Enter release. When the table is focused, its
                            // keyPressed listener has already confirmed, and consuming that press
                            // does not stop this release. The focus check is what prevents a
                            // second confirm.
                            confirmAction.run();
                        }
                    }
                })

                .apply();

        // Configura listeners específicos da tabela
        if (tabela != null) {
            // The table listener is attached only when a table is given. Without one, the global
            // Enter shortcut alone confirms.
            setupTableSpecificListeners(tabela, confirmAction, focusLastFieldAction);
        }

        return helper;
    }

    /**
     * Configura listeners específicos para a tabela
     */
    private static void setupTableSpecificListeners(final JTable tabela,
                                                    final Runnable confirmAction,
                                                    final Runnable focusLastFieldAction) {

        tabela.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent evt) {
                // Enter específico para a tabela - executa quando há linha selecionada
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    // A selected row must exist within the row count. With no selection, the Enter
                    // press is left to the table.
                    int selectedRow = tabela.getSelectedRow();
                    if (selectedRow >= 0 && selectedRow < tabela.getRowCount()) {
                        // Swing runs key listeners before key bindings, so consuming the press
                        // here keeps the table's own Enter binding from also acting on it.
                        evt.consume(); // Previne processamento por outros listeners
                        confirmAction.run();
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent evt) {
                // Enter is excluded so the confirm key never moves focus, and a null callback
                // disables this whole branch.
                if (evt.getKeyCode() != KeyEvent.VK_ENTER && focusLastFieldAction != null) {

                    // Verifica se é letra/número sem modificadores
                    boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() &&
                            !evt.isShiftDown() && !evt.isMetaDown();

                    // Only unmodified letters or digits count. Typing "a" in the table moves focus
                    // to the field, while Ctrl+A does not.
                    if (Character.isLetterOrDigit(evt.getKeyChar()) && isNaoTemModificador) {

                        // Agenda a mudança de foco para depois do evento atual
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Runs later so the current release finishes on the table before
                                // focus changes.
                                focusLastFieldAction.run();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same setup without the typed-character redirect: it passes null as focusLastFieldAction.
     */
    public static KeyboardShortcutHelper setupSearchDialog(
            Window window,
            JTextField codigoField,
            JTextField descricaoField,
            JTextField referenciaField,
            JTextField barrasField,
            JTextField marcaField,
            JTextField categoriaField,
            final JTable tabela,
            final Runnable refreshAction,
            final Runnable confirmAction,
            final Runnable cancelAction) {

        return setupSearchDialog(window,
                codigoField, descricaoField, referenciaField, barrasField,
                marcaField, categoriaField, tabela, refreshAction,
                confirmAction, cancelAction, null);
    }

    /**
     * Moves into the table from elsewhere: Up selects the last row and Down the first. Nothing
     * happens when the table already has focus or has no rows.
     */
    private static void focusTableAndNavigate(final JTable tabela, final boolean isUp) {
        if (tabela == null || tabela.getRowCount() == 0) {
            return;
        }

        if (!tabela.isFocusOwner()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        tabela.requestFocusInWindow();

                        if (isUp) {
                            tabela.changeSelection(tabela.getRowCount() - 1, 0, false, false);
                        } else {
                            tabela.changeSelection(0, 0, false, false);
                        }

                        tabela.scrollRectToVisible(
                                tabela.getCellRect(tabela.getSelectedRow(), 0, true)
                        );
                    } catch (Exception e) {
                        // Errors here go to standard error rather than a logger.
                        System.err.println("Erro ao navegar na tabela: " + e.getMessage());
                    }
                }
            });
        }
    }
}
