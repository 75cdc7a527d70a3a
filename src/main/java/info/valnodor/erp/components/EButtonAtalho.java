/*
 * A large shortcut button, 165×90 by default, with white text centred below the icon on a blue
 * background. Whenever the atalho text is non-empty, it is drawn in bold 14-point type in the
 * top-right corner. That text is painted after the standard button painting so it sits on top.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.SwingConstants;

public class EButtonAtalho extends JButton {


    public String getAtalho() {
        return atalho;
    }

    public void setAtalho(final String atalho) {
        this.atalho = atalho;
    }

    /**
     * Text for the corner label. When null or empty, criarAtalho returns without drawing.
     */
    private String atalho;


    public EButtonAtalho() {
        this(null);
    }

    public EButtonAtalho(FormaPagamento formaPagamento) {
        super.setCursor(new Cursor(Cursor.HAND_CURSOR));
        super.setBackground(new Color(13, 134, 202));
        super.setFont(new java.awt.Font("Segoe UI", Font.PLAIN, 14));
        super.setForeground(new Color(255, 255, 255));
        // Puts the text centred below the icon.
        super.setHorizontalTextPosition(SwingConstants.CENTER);
        super.setPreferredSize(new Dimension(165, 90));
        super.setVerticalTextPosition(SwingConstants.BOTTOM);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        // The standard painting runs first so the corner text is not covered by the button's own
        // fill.
        super.paintComponent(g);
        criarAtalho(g);
    }

    private void criarAtalho(final Graphics g) {

        if (atalho == null || atalho.length() == 0) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color background = getBackground();

        if (getModel().isPressed()) {
            Color color = ColorUtil.isDark(background) ? ColorUtil.brighter(background) : ColorUtil.darker(background);
            g2d.setColor(color);
        } else if (getModel().isRollover()) {
            Color color = ColorUtil.isDark(background) ? ColorUtil.brighter(background, 0.85)
                    : ColorUtil.darker(background, 0.85);
            g2d.setColor(color);
        } else {
            g2d.setColor(background);
        }

        // The corner text always uses the foreground colour.
        g2d.setColor(getForeground());

        Font font = getFont();
        // Keeps the button's font family but forces bold 14 point, whatever size was set on the
        // button.
        g2d.setFont(new Font(font.getFamily(), Font.BOLD, 14));

        FontMetrics fm = g2d.getFontMetrics();

        // Right-aligns the text 12 pixels from the right edge. For example, width 165 and text
        // width 20 give x = 133.
        int x = getWidth() - fm.stringWidth(atalho) - 12;
        // The baseline is one line height from the top, so the glyphs sit just below the top edge.
        int y = fm.getHeight();
        g2d.drawString(atalho, x, y);
    }
}
