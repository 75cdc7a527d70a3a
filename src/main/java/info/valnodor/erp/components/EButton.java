/*
 * A hand-cursor button with a FlatLaf border, a custom font and a blue foreground, painted as a
 * rounded rectangle whose corner arc is configurable. In the default mode the fill follows the
 * background, shifted lighter or darker on rollover and press. In backgroundHover mode the idle
 * fill is transparent and the hover and press fills are tints of the foreground. An optional
 * outline in borderLineColor, or the foreground colour if that is null, is drawn when enabled,
 * before the FlatLaf border.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.util.ColorUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

public class EButton extends JButton {

  /**
   * When true, paintBorder adds a rounded outline using the same arc as the fill.
   */
  private boolean borderLineShow;

  public boolean isBorderLineShow() {
    return borderLineShow;
  }

  public void setBorderLineShow(boolean borderLineShow) {
    this.borderLineShow = borderLineShow;
  }

  public Color getBorderLineColor() {
    return borderLineColor;
  }

  public void setBorderLineColor(Color borderLineColor) {
    this.borderLineColor = borderLineColor;
  }

  public boolean isBackgroundHover() {
    return backgroundHover;
  }

  public void setBackgroundHover(boolean backgroundHover) {
    this.backgroundHover = backgroundHover;
  }

  public int getBorderArc() {
    return borderArc;
  }

  public void setBorderArc(int borderArc) {
    this.borderArc = borderArc;
  }

  /**
   * Corner arc in pixels, shared by the fill in paintComponent and the outline in paintBorder so
   * the two curves match.
   */
  private int borderArc = 8;
  private Color borderLineColor;
  private boolean backgroundHover;

  public EButton() {
    this(null);
  }

  public EButton(String text) {
    super(text);
    super.setOpaque(false);
    super.setContentAreaFilled(false);
    super.setBorder(new FlatButtonBorder());
    super.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 12));
    super.setForeground(new Color(13, 134, 202));
    super.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  protected void paintBorder(Graphics g) {

    // The outline is skipped while the button is disabled.
    if (borderLineShow && getModel().isEnabled()) {
      Color line;
      if (borderLineColor != null) {
        line = borderLineColor;
      } else {
        line = getForeground();
      }

      g.setColor(line);
      int height = getHeight();
      // Uses width − 1 and height − 1 so the 1-pixel stroke stays inside the component bounds.
      g.drawRoundRect(0, 0, getWidth() - 1, height - 1, borderArc, borderArc);
    }
    // The FlatLaf border is still painted after the custom outline, so both appear.
    super.paintBorder(g);
  }

  @Override
  protected void paintComponent(Graphics g) {

    Graphics2D g2 = (Graphics2D) g;
    FlatUIUtils.setRenderingHints(g2);

    if (backgroundHover) {
      Color foreground = getForeground();
      if (getModel().isPressed()) {
        Color color = ColorUtil.brighter(foreground, 40);
        g2.setColor(color);
      } else if (getModel().isRollover()) {
        Color color = ColorUtil.brighter(foreground, 25);
        g2.setColor(color);
      } else {
        // Fully transparent, so in this mode an idle button shows only the parent behind its
        // label.
        g2.setColor(new Color(0, 0, 0, 0));
      }
    } else {
      Color background = getBackground();
      if (getModel().isPressed()) {
        Color color =
            ColorUtil.isDark(background)
                ? ColorUtil.brighter(background)
                : ColorUtil.darker(background);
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
    }
    int height = getHeight();
    g2.fillRoundRect(0, 0, getWidth(), height, borderArc, borderArc);
    super.paintComponent(g);
  }
}
