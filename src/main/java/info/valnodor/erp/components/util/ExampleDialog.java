package info.valnodor.erp.components.util;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Exemplo de uso da classe DialogLayerUtil. Este exemplo cria um JDialog e o
 * registra para que o PanelDarkBackground seja exibido durante a sua abertura.
 */
public class ExampleDialog extends JDialog {

    public ExampleDialog() {
        // Configurações básicas do JDialog
        setTitle("Exemplo de Diálogo");
        Dimension d = new Dimension(400, 350);
        setPreferredSize(d);
        // A minimum size larger than the current size also resizes the window, so centring below
        // uses 400×350.
        setMinimumSize(d);
        // Centring happens before the dialog is shown, so it appears in the middle of the screen
        // from the start.
        setLocationRelativeTo(null); // Centraliza o diálogo na tela

        // Configura o comportamento ao fechar
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * Método principal para testar o JDialog com overlay.
     *
     * @param args Argumentos da linha de comando.
     */
    public static void main(String[] args) {
        // Executa na Thread de Eventos do Swing (EDT)
        SwingUtilities.invokeLater(() -> {
            // Cria o JDialog de exemplo
            ExampleDialog dialog = new ExampleDialog();

            // Registra o JDialog para exibir o overlay
            DialogLayerUtil.registrar(dialog);

            // Torna o JDialog visível
            dialog.setVisible(true);
        });
    }
}
