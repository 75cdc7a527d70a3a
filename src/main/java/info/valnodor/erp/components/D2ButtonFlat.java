/*
 * Paints a borderless button as a flat rectangle in its background colour, with a hand cursor. On
 * rollover or press it uses a lighter shade if the background is dark and a darker one if not,
 * with a different shift for each state.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

public class D2ButtonFlat extends JButton {

  public D2ButtonFlat() {
    this(null);
  }

  public D2ButtonFlat(String text) {
    super(text);
    // The call goes through super because this class makes its own setContentAreaFilled a no-op.
    // Without it, the look and feel would paint its own fill over the custom rectangle.
    super.setContentAreaFilled(false);
    super.setBorder(null);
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
    // The fill comes before super.paintComponent so the text and icon are drawn on top of it.
    g2.fillRect(0, 0, getWidth(), getHeight());
    super.paintComponent(g);
  }

  /**
   * Ignores all calls, so outside code cannot turn the look-and-feel fill back on and hide the
   * custom painting.
   */
  @Override
  public void setContentAreaFilled(boolean b) {}
}
