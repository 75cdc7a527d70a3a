/*
 * Builds a loading panel that shows an indeterminate spinner above a message, both centered in
 * whatever space the panel gets. The label is the only part kept as a field, so the message can be
 * changed through setText after construction.
 */
package info.valnodor.erp.components.panel;

import info.valnodor.erp.components.spinner.SpinnerProgress;
import info.valnodor.erp.util.FontUtil;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Painel de carregamento com spinner e mensagem.
 * Pode ser usado como componente de progresso padrão.
 */
public class PanelCarregando extends JPanel {

    // ===============================
    // Atributos
    // ===============================
    private final JLabel label;

    public void setText(String text) {
        label.setText(text);
    }

    // ===============================
    // Construtor
    // ===============================
    public PanelCarregando() {
        // The fill constraint with one centered column and one centered row keeps the inner panel
        // in the middle as the panel grows.
        super.setLayout(new MigLayout("fill, insets 20", "[center]", "[center]"));

        // ===== Spinner =====
        SpinnerProgress progressBar = new SpinnerProgress();
        progressBar.setIndeterminate(true);
        progressBar.setPreferredSize(new Dimension(65, 65));

        // ===== Label =====
        label = new JLabel("Carregando, aguarde...");
        label.setFont(FontUtil.getFontButton());

        // ===== Painel interno =====
        JPanel innerPanel = new JPanel(new MigLayout("fill, insets 0", "[center]", "[]8[]"));
        // wrap ends the first row, so the label goes under the spinner, 8 pixels below it per the
        // row gap.
        innerPanel.add(progressBar, "wrap");
        innerPanel.add(label, "align center, gapleft 8");

        // ===== Adiciona ao painel principal =====
        add(innerPanel, "align center");
    }
}
