/*
 * Builds a pill-shaped two-button switch that changes the application between FlatLaf's Mac light
 * and Mac dark themes. Both buttons sit in one ButtonGroup, so only one can be selected, and
 * atualizarSelecao aligns that selection with FlatLaf.isLafDark when the panel is built and on
 * every later updateUI. A click first saves the choice under EPrefs.TEMA when a preference store
 * exists, then swaps the look and feel on the event thread behind an animated snapshot.
 */
package info.valnodor.erp.view.login;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.extras.FlatAnimatedLafChange;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;

import info.valnodor.erp.components.EPrefs;

import java.awt.EventQueue;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

/**
 * Switch between the light ("claro") and dark ("escuro") themes. The choice is applied at once to
 * every open window and kept in the preference EPrefs.TEMA, which ErpApplication reads at start.
 * Style: the panel takes the style class "light-dark-mode", its buttons "light-dark-mode-button".
 */
public class LightDarkMode extends JPanel {

    private static final String CLARO = "claro";
    private static final String ESCURO = "escuro";

    private final JToggleButton jbClaro = new JToggleButton("Claro");
    private final JToggleButton jbEscuro = new JToggleButton("Escuro");

    public LightDarkMode() {
        // Two equally growing columns split the width evenly between the buttons, and the 3-pixel
        // insets leave the rounded panel visible around them.
        super(new MigLayout("insets 3, gap 3, fill", "[grow, fill][grow, fill]", "[fill]"));
        super.putClientProperty(FlatClientProperties.STYLE_CLASS, "light-dark-mode");
        super.putClientProperty(FlatClientProperties.STYLE, "arc:999");

        ButtonGroup group = new ButtonGroup();
        for (JToggleButton button : new JToggleButton[]{jbClaro, jbEscuro}) {
            button.setFocusable(false);
            button.putClientProperty(FlatClientProperties.STYLE_CLASS, "light-dark-mode-button");
            button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_ROUND_RECT);
            group.add(button);
            add(button);
        }
        // The buttons reflect the theme already active, for example a dark theme applied at
        // start-up before this panel exists.
        atualizarSelecao();

        jbClaro.addActionListener(e -> alterarTema(false));
        jbEscuro.addActionListener(e -> alterarTema(true));
    }

    private void atualizarSelecao() {
        boolean dark = FlatLaf.isLafDark();
        jbClaro.setSelected(!dark);
        jbEscuro.setSelected(dark);
    }

    private void alterarTema(boolean dark) {
        // Clicking the option that is already active does nothing: no preference write and no
        // animation.
        if (FlatLaf.isLafDark() == dark) {
            return;
        }
        // Without a preference store the theme still changes for this session but is not saved.
        if (EPrefs.getState() != null) {
            EPrefs.getState().put(EPrefs.TEMA, dark ? ESCURO : CLARO);
        }
        EventQueue.invokeLater(() -> {
            // The snapshot of the old look must be taken before setup and updateUI so it can hide
            // the repaint; hideSnapshotWithAnimation then fades it away.
            FlatAnimatedLafChange.showSnapshot();
            if (dark) {
                FlatMacDarkLaf.setup();
            } else {
                FlatMacLightLaf.setup();
            }
            // Re-applies the new look and feel to every open window, which also runs this panel's
            // overridden updateUI.
            FlatLaf.updateUI();
            FlatAnimatedLafChange.hideSnapshotWithAnimation();
            atualizarSelecao();
        });
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Null while the superclass constructor runs; afterwards the selection follows the theme.
        if (jbClaro != null) {
            atualizarSelecao();
        }
    }
}
