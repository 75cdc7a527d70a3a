/*
 * Wires the point-of-sale window's shortcuts onto that window's shared KeyboardShortcutHelper.
 * Function keys, Escape and Ctrl+P run caller callbacks, and Ctrl+Shift+Delete asks for
 * confirmation before restarting the sale. The arrow keys move focus into the item table. The
 * helper is applied before it is returned.
 */
package info.valnodor.erp.util.shortcuts;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configurador centralizado de atalhos para o PDV
 */
public class PdvDialogShortcuts {
    
    private static final Logger log = LoggerFactory.getLogger(PdvDialogShortcuts.class);
    
    /**
     * Configura todos os atalhos do PDV de forma centralizada
     */
    public static KeyboardShortcutHelper setupPDV(
        Window window,
        final JTable tabela,
        // Callbacks para as ações
        Runnable pesquisarProdutos,
        Runnable exibirObservacao,
        Runnable abrirGaveta,
        Runnable pesquisarCliente,
        Runnable pesquisarVendedor,
        Runnable descontoPDV,
        Runnable acrescimoPDV,
        Runnable alternarNFCe,
        Runnable finalizaPDVF10,
        Runnable finalizaPDVF12,
        Runnable sairPDV,
        Runnable reinicializaVenda,
        Runnable focoProdutoCodigo) {

        // The helper is cached per window root. Calling this again for the same window after apply
        // changes the shortcut map but adds no new InputMap bindings. F6 and F11 are left unbound.
        return KeyboardShortcutHelper.getInstanceForWindow(window)
            // Atalhos de ações principais (F1-F12)
            .addShortcut(KeyEvent.VK_F1, pesquisarProdutos)
            .addShortcut(KeyEvent.VK_F2, exibirObservacao)
            .addShortcut(KeyEvent.VK_F3, abrirGaveta)
            .addShortcut(KeyEvent.VK_F4, pesquisarCliente)
            .addShortcut(KeyEvent.VK_F5, pesquisarVendedor)
            .addShortcut(KeyEvent.VK_F7, descontoPDV)
            .addShortcut(KeyEvent.VK_F8, acrescimoPDV)
            .addShortcut(KeyEvent.VK_F9, alternarNFCe)
            .addShortcut(KeyEvent.VK_F10, finalizaPDVF10)
            .addShortcut(KeyEvent.VK_F12, finalizaPDVF12)
            .addShortcut(KeyEvent.VK_ESCAPE, sairPDV)
            .addShortcut(KeyEvent.VK_DELETE, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK, () -> {
                // Only a Yes answer runs reinicializaVenda; No or closing the dialog does nothing.
                int result = JOptionPane.showConfirmDialog(null, "Deseja reiniciar a tela de emiss\u00e3o?", "Reiniciar tela",
                        JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    reinicializaVenda.run();
                }
            })
            .addShortcut(KeyEvent.VK_P, KeyEvent.CTRL_DOWN_MASK, focoProdutoCodigo) // Foco produto
            
            // Navegação na tabela (Setas UP/DOWN)
            .addShortcut(KeyEvent.VK_UP, () -> focusTableAndNavigate(tabela, true))
            .addShortcut(KeyEvent.VK_DOWN, () -> focusTableAndNavigate(tabela, false))
            
            // Aplica os atalhos
            .apply();
    }
    
    /**
     * Foca na tabela e navega para a última linha (UP) ou primeira linha (DOWN)
     */
    private static void focusTableAndNavigate(final JTable tabela, final boolean isUp) {
        // With no table, or a table with no rows, the arrow keys do nothing.
        if (tabela == null || tabela.getRowCount() == 0) return;

        // When the table already owns focus the shortcut does nothing, which leaves row movement
        // to the table itself.
        if (!tabela.isFocusOwner()) {

            SwingUtilities.invokeLater(() -> {
                try {
                    tabela.requestFocusInWindow();

                    if (isUp) {
                        // Coming from outside the table, Up selects the last row and Down the
                        // first. With 5 rows, Up selects row 4 and Down selects row 0.
                        tabela.changeSelection(tabela.getRowCount() - 1, 0, false, false);
                    } else {
                        tabela.changeSelection(0, 0, false, false);
                    }

                    // Scrolls the selected row's first cell into view. getSelectedRow already
                    // reflects the changeSelection just made.
                    tabela.scrollRectToVisible(
                            tabela.getCellRect(tabela.getSelectedRow(), 0, true)
                    );
                } catch (Exception e) {
                    log.error("Erro ao navegar na tabela PDV: {}", e.getMessage(), e);
                }
            });
        }
    }
}
