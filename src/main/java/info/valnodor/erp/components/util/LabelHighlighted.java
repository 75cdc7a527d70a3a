/*
 * highlightText turns each match into a character range of the current text and stores it in
 * trechos. paintComponent converts those ranges to pixels with the font metrics, fills a rounded
 * mark for each range, then lets JLabel draw the text on top. The ranges belong to the text at the
 * time of the call: after setText, highlightText must be called again. Indices are clamped to the
 * text length when painted.
 */
package info.valnodor.erp.components.util;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Label that marks, behind its text, every occurrence of the given words (search terms), ignoring
 * case. The mark colour is "Table.highlightedRow.background". Works for plain text on one line.
 */
public class LabelHighlighted extends JLabel {

    /**
     * Each entry is a [start, end) pair of character offsets. Ranges from different words may
     * overlap and are all drawn.
     */
    private final List<int[]> trechos = new ArrayList<>();

    public LabelHighlighted() {
        // Opaque so paintComponent itself fills the background before drawing the marks.
        super.setOpaque(true);
    }

    /**
     * Finds the words in the current text; empty words are ignored.
     */
    public void highlightText(List<String> words) {
        trechos.clear();
        String text = getText();
        if (text == null || text.isEmpty() || words == null) {
            repaint();
            return;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (word == null || word.isBlank()) {
                continue;
            }
            String w = word.toLowerCase(Locale.ROOT);
            int index = lower.indexOf(w);
            while (index >= 0) {
                trechos.add(new int[]{index, index + w.length()});
                // The search resumes after the end of each match, so matches of one word never
                // overlap: "aa" in "aaaa" gives [0,2] and [2,4].
                index = lower.indexOf(w, index + w.length());
            }
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Background first, then the marks, then the text (with the background switched off).
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        String text = getText();
        // HTML text is not marked, because stringWidth of the markup does not match where the
        // rendered text lands.
        if (!trechos.isEmpty() && text != null && !text.startsWith("<html>")) {
            Graphics2D g2 = (Graphics2D) g.create();
            FlatUIUtils.setRenderingHints(g2);
            FontMetrics fm = g2.getFontMetrics(getFont());
            Insets insets = getInsets();
            // The icon's width and gap are added only when the text sits beside the icon rather
            // than over it.
            int iconWidth = getIcon() != null && getHorizontalTextPosition() != SwingConstants.CENTER ? getIcon().getIconWidth() + getIconTextGap() : 0;
            int textWidth = fm.stringWidth(text) + iconWidth;
            int available = getWidth() - insets.left - insets.right;
            int x = insets.left + iconWidth;
            int align = getHorizontalAlignment();
            if (align == SwingConstants.CENTER) {
                // Example: width 200, no insets, text 100 px, no icon gives x = 50.
                x = insets.left + (available - textWidth) / 2 + iconWidth;
            } else if (align == SwingConstants.RIGHT || align == SwingConstants.TRAILING) {
                x = getWidth() - insets.right - textWidth + iconWidth;
            }
            int height = fm.getHeight();
            // The marks are centred vertically: a 30 px label with a 16 px font height gives y =
            // 7.
            int y = (getHeight() - height) / 2;
            g2.setColor(FlatUIUtils.getUIColor("Table.highlightedRow.background", new Color(255, 235, 59, 160)));
            for (int[] t : trechos) {
                // Math.min keeps a range that lies past the end of a shorter text from throwing in
                // substring.
                int start = x + fm.stringWidth(text.substring(0, Math.min(t[0], text.length())));
                int end = x + fm.stringWidth(text.substring(0, Math.min(t[1], text.length())));
                g2.fillRoundRect(start, y, end - start, height, 4, 4);
            }
            g2.dispose();
        }
        boolean opaque = isOpaque();
        // With opacity off, JLabel's UI does not fill the background over the marks; the saved
        // value is put back straight after.
        setOpaque(false);
        super.paintComponent(g);
        setOpaque(opaque);
    }
}
