/*
 * Status badge label. It paints a slanted parallelogram whose color is chosen from the label's
 * exact text, then lets JLabel draw the centered white text over it. Text that matches no case
 * gets the blue fallback.
 */
package info.valnodor.erp.components.table;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class LabelStatus extends JLabel {

    public LabelStatus() {
        // Not opaque, so the label UI does not fill the whole rectangle; only the badge shape
        // painted below gets a background.
        super.setOpaque(false);
        super.setBackground(UIManager.getColor("Panel.background"));
        super.setForeground(Color.white);
        super.setBorder(new EmptyBorder(2, 10, 2, 10));
        super.setHorizontalAlignment(JLabel.CENTER);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        FlatUIUtils.setRenderingHints(g2);
        // Matching is exact and case-sensitive: "Cancelada" gives red, "Orçamento" orange, and
        // "cancelada" falls to the default blue.
        switch (getText()) {
            case "Cancelada", "Cancelado", "PDV" -> g2.setColor(new Color(171, 19, 54));
            case "Devolvido", "OS" -> g2.setColor(new Color(112, 112, 112));
            case "Aprovada", "Autorizada", "Emitido", "NFCE", "Realizada" -> g2.setColor(new Color(8, 163, 114));
            case "NFE", "Agendada", "Agendado", "Aguardando", "Manutenção", "Condicional" ->
                    g2.setColor(new Color(138, 19, 171));
            case "Orçamento" -> g2.setColor(new Color(255, 176, 48));
            default -> g2.setColor(new Color(109, 143, 255));
        }
        // Parallelogram corners: the top edge runs from x=5 to the width and the bottom from 0 to
        // width−5, so a 100-wide label slants both sides by 5 pixels.
        int[] x = new int[]{5, getWidth(), getWidth() - 5, 0};
        int[] y = new int[]{0, 0, getHeight(), getHeight()};
        // The badge is drawn at 90% opacity, and the composite is reset to full before the text so
        // the text stays solid.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));
        g2.fillPolygon(x, y, x.length);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
        super.paintComponent(g);
    }

}
