/*
 * Paints a borderless button as a rounded rectangle filled with its background colour, with a hand
 * cursor. Pressing or hovering picks a lighter shade on a dark background and a darker shade on a
 * light one. The standard button painting then draws the label over the shape.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

public class D2ButtonRounded extends JButton {

  public D2ButtonRounded() {
    this(null);
  }

  public D2ButtonRounded(String text) {
    super(text);
    super.setBorderPainted(false);
    // Not opaque, so the parent shows through the corners outside the rounded shape instead of
    // leaving unpainted pixels.
    super.setOpaque(false);
    super.setContentAreaFilled(false);
    super.setBorder(new EmptyBorder(0, 0, 0, 0));
    super.setFocusPainted(false);
    super.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  protected void paintComponent(Graphics g) {

    Color background = getBackground();

    Graphics2D g2 = (Graphics2D) g;
    FlatUIUtils.setRenderingHints(g2);
    if (getModel().isPressed()) {
      Color color =
          ColorUtil.isDark(background) ? ColorUtil.brighter(background) : ColorUtil.darker(background);
      g2.setColor(color);
    } else if (getModel().isRollover()) {
      Color color =
          ColorUtil.isDark(background)
              ? ColorUtil.brighter(background, 0.85)
              : ColorUtil.darker(background, 0.85);
      g2.setColor(color);
    } else {
      g2.setColor(background);
    }
    // Both arc sizes are height minus 3, so the ends are almost semicircular. For example, a
    // 30-pixel-tall button gets 27-pixel arcs.
    g2.fillRoundRect(0, 0, getWidth(), getHeight(), getHeight() - 3, getHeight() - 3);
    super.paintComponent(g);
  }
}
