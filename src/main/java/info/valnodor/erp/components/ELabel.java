/*
 * Extends the project's base label with two optional decorations drawn during painting: a rounded
 * outline along its bounds and a red asterisk after its text. Both are off until their setters
 * turn them on. The setters only store the flag and do not repaint, so a change shows at the next
 * paint. paintBorder draws the outline before delegating to the base border. paintComponent adds
 * the asterisk after normal label painting, so the asterisk lies on top of the text.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.FontUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class ELabel extends info.valnodor.erp.components.label.ELabel {
    private boolean borderLineShow;
    private boolean requiredShow;

        public ELabel() {
        super();
        // The 20-pixel preferred height also affects the outline's corners, because paintBorder
        // derives the arc from the actual height.
        super.setPreferredSize(new Dimension(100, 20));
        super.setFont(FontUtil.getFontLabel(12, "Roboto Regular")); 
    }

    public boolean isBorderLineShow() {
        return borderLineShow;
    }

    public void setBorderLineShow( boolean borderLineShow ) {
        this.borderLineShow = borderLineShow;
    }

    public boolean isRequiredShow() {
        return requiredShow;
    }

    public void setRequiredShow(boolean requiredShow) {
        this.requiredShow = requiredShow;
    }

    @Override
    protected void paintBorder(Graphics graphics) {
        if( borderLineShow ) {
            // Draws on a copy so that the hints and colour set here do not carry into the graphics
            // passed to super.paintBorder.
            Graphics2D g2 = (Graphics2D) graphics.create();
            FlatUIUtils.setRenderingHints(g2);
            g2.setColor(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.BLACK));
            int height = getHeight();
            // The arc is the height minus 3. At a height of 20 the arc is 17 on a 19-pixel-tall
            // rectangle, which gives nearly semicircular ends.
            g2.drawRoundRect(0, 0, getWidth() - 1, height - 1, height - 3, height - 3);
            g2.dispose();
        }

        super.paintBorder(graphics);
    }

    @Override
    public void paintComponent( Graphics graphics ) {
        super.paintComponent(graphics);
        if( requiredShow ) createRequiredMark(graphics);
    }
    
    private void createRequiredMark( Graphics graphics ) {
        String requiredText = "*";
        int requiredMargin = 4;
        Insets insets = new Insets(0, requiredMargin, 0, requiredMargin);
        Border border = getBorder();
        if (border instanceof EmptyBorder) {
            EmptyBorder emptyBorder = (EmptyBorder) border;
            Insets insetsBorder = emptyBorder.getBorderInsets();
            insets.left += insetsBorder.left;
            insets.right += insetsBorder.right;
        }
        Graphics2D g2d = (Graphics2D) graphics;
        FlatUIUtils.setRenderingHints(g2d);
        g2d.setColor(FlatUIUtils.getUIColor("@dangerTextColor", Color.RED));
        Font f1 = getFont();
        Font f2 = new Font(f1.getFamily(), Font.PLAIN, f1.getSize());
        g2d.setFont(f2);
        
        FontMetrics fm =  g2d.getFontMetrics();
        // Centres the text line vertically. With height 20, font height 16 and ascent 13, the
        // baseline is (20-16)/2+13 = 15.
        int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();

        int x;
        int align = getHorizontalAlignment();
        String text = getText();
        // Places the asterisk where the label text ends for each alignment. The insets are 4
        // pixels plus any EmptyBorder inset on that side.
        switch (align) {
        case SwingConstants.LEFT:
        case SwingConstants.LEADING:
             x = fm.stringWidth(text) + insets.left;
             break;
        case SwingConstants.RIGHT:
             x = getWidth() - fm.stringWidth(text) - insets.left - 2;
             break;
        default:
             // For centred text, a width of 100 and a text width of 40 give (100-40)/2+40 = 70,
             // plus a right inset of 4, so the asterisk is at 74.
             x = (getWidth() - fm.stringWidth(text)) / 2 + fm.stringWidth(text) + insets.right;
        }
       
        g2d.drawString(requiredText, x, y);
    }
}
