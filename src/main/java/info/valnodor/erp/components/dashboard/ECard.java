/*
 * Paints a rounded card filled with a diagonal gradient from shapeColor to a darker shade, plus
 * two translucent decorative circles, and lays an icon, a bold title and a large bold value over
 * it as white labels. The setters only pass text or icon to the labels or store the colour and
 * repaint. paintComponent draws the shape before the children are painted, so the labels sit on
 * top of it.
 */
package info.valnodor.erp.components.dashboard;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dashboard card: icon, title and value in white over a rounded gradient of the shape colour.
 */
public class ECard extends JPanel {

    /**
     * Default blue until setShapeColor is called.
     */
    private Color shapeColor = new Color(83, 152, 229);
    private final JLabel jlIcone = new JLabel();
    private final JLabel jlTitulo = new JLabel();
    /**
     * Shows "0" until setValor is called.
     */
    private final JLabel jlValor = new JLabel("0");

    public ECard() {
        super(new BorderLayout(0, 6));
        // Not opaque, so the UI does not fill a rectangle over the rounded corners.
        super.setOpaque(false);
        super.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
        jlTitulo.setForeground(Color.WHITE);
        jlTitulo.setFont(jlTitulo.getFont().deriveFont(Font.BOLD, 14f));
        jlValor.setForeground(Color.WHITE);
        jlValor.setFont(jlValor.getFont().deriveFont(Font.BOLD, 24f));
        JPanel texto = new JPanel(new BorderLayout(0, 4));
        texto.setOpaque(false);
        texto.add(jlTitulo, BorderLayout.NORTH);
        texto.add(jlValor, BorderLayout.CENTER);
        add(jlIcone, BorderLayout.NORTH);
        add(texto, BorderLayout.CENTER);
    }

    public void setIcon(ImageIcon icon) {
        jlIcone.setIcon(icon);
    }

    public void setShapeColor(Color shapeColor) {
        this.shapeColor = shapeColor;
        // The colour is read only in paintComponent, so a repaint is needed to show it.
        repaint();
    }

    public Color getShapeColor() {
        return shapeColor;
    }

    public void setTitulo(String titulo) {
        jlTitulo.setText(titulo);
    }

    public String getTitulo() {
        return jlTitulo.getText();
    }

    public void setValor(String valor) {
        jlValor.setText(valor);
    }

    public String getValor() {
        return jlValor.getText();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // A copy of the Graphics, so the hints and paint set here don't leak into the children's
        // painting.
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        int width = getWidth();
        int height = getHeight();
        // The gradient runs from the top-left corner (shapeColor) to the bottom-right one
        // (darker).
        g2.setPaint(new GradientPaint(0, 0, shapeColor, width, height, shapeColor.darker()));
        g2.fillRoundRect(0, 0, width, height, 20, 20);
        // Two translucent circles at the right as decoration.
        g2.setColor(new Color(255, 255, 255, 40));
        // The circle sizes follow the height. With width 300 and height 100, this circle is 100
        // across at x = 225, y = -25, so its top is cut off.
        g2.fillOval(width - height / 2 - height / 4, -height / 4, height, height);
        // Same example: 75 across at x = 250, y = 50, so it runs past the bottom and right edges
        // and is clipped there.
        g2.fillOval(width - height / 2, height / 2, height / 2 + height / 4, height / 2 + height / 4);
        g2.dispose();
        super.paintComponent(g);
    }
}
