package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Guided tours of a screen: a chain of hints, each a small balloon beside a component with a text
 * and an "OK" button that shows the next hint. A hint already seen is kept in the preferences
 * (EPrefs) under its key and skipped afterwards; removing the keys shows the tour again.
 */
public class HintManager {

    private static final List<Popup> abertos = new ArrayList<>();

    private HintManager() {
    }

    /**
     * One hint of a tour.
     */
    public static class Hint {

        private final String texto;
        private final JComponent componente;
        /**
         * Side of the component: SwingConstants.TOP (1), LEFT (2), BOTTOM (3) or RIGHT (4).
         */
        private final int posicao;
        private final String chave;
        private final Hint proximo;

        public Hint(String texto, JComponent componente, int posicao, String chave, Hint proximo) {
            this.texto = texto;
            this.componente = componente;
            this.posicao = posicao;
            this.chave = chave;
            this.proximo = proximo;
        }
    }

    /**
     * Shows the hint, or the first of its chain not seen yet; a component not on screen skips its
     * hint.
     */
    public static void showHint(Hint hint) {
        Preferences prefs = EPrefs.getState();
        Hint atual = hint;
        while (atual != null && ((prefs != null && atual.chave != null && prefs.getBoolean(atual.chave, false))
                || !atual.componente.isShowing())) {
            atual = atual.proximo;
        }
        if (atual == null) {
            return;
        }
        final Hint exibir = atual;

        EPanelRound balao = new EPanelRound();
        balao.setRoundTopLeft(16);
        balao.setRoundTopRight(16);
        balao.setRoundBottomLeft(16);
        balao.setRoundBottomRight(16);
        balao.setBorderLineShow(true);
        balao.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");
        balao.setBorder(BorderFactory.createEmptyBorder(10, 12, 10, 12));
        balao.setLayout(new MigLayout("insets 0, wrap 1", "[300!]", "[]8[]"));
        balao.add(new JLabel("<html>" + exibir.texto + "</html>"), "growx");
        JButton ok = new JButton(exibir.proximo != null ? "Próximo" : "OK");
        ok.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        balao.add(ok, "al right");

        Dimension size = balao.getPreferredSize();
        Point p = exibir.componente.getLocationOnScreen();
        int w = exibir.componente.getWidth();
        int h = exibir.componente.getHeight();
        int gap = 6;
        Point local = switch (exibir.posicao) {
            case SwingConstants.TOP -> new Point(p.x, p.y - size.height - gap);
            case SwingConstants.LEFT -> new Point(p.x - size.width - gap, p.y);
            case SwingConstants.RIGHT -> new Point(p.x + w + gap, p.y);
            default -> new Point(p.x, p.y + h + gap);
        };
        Popup popup = PopupFactory.getSharedInstance().getPopup(exibir.componente, balao, local.x, local.y);
        abertos.add(popup);
        ok.addActionListener(e -> {
            popup.hide();
            abertos.remove(popup);
            if (prefs != null && exibir.chave != null) {
                prefs.putBoolean(exibir.chave, true);
            }
            if (exibir.proximo != null) {
                SwingUtilities.invokeLater(() -> showHint(exibir.proximo));
            }
        });
        popup.show();
    }

    /**
     * Closes every hint on screen, without marking them as seen.
     */
    public static void hideAllHints() {
        for (Popup popup : new ArrayList<>(abertos)) {
            popup.hide();
        }
        abertos.clear();
    }
}
