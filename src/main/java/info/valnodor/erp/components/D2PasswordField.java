/*
 * A password field with a 1-pixel coloured underline, a placeholder shown while empty, and a focus
 * tint. It also has an eye icon in a 30-pixel strip at the right edge. Mouse listeners treat the
 * top 30×30 of that strip as a hit area that toggles between masked and plain echo and swaps the
 * icon. A focus listener saves the current background, applies a light blue tint and selects all
 * text, then restores the saved colour on focus loss. All extra drawing happens in paint, after
 * the normal painting, so it sits over the text and border.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class D2PasswordField extends JPasswordField {

  /**
   * Horizontal offset of the placeholder from the left edge for left or leading alignment, and
   * from the right edge for right alignment.
   */
  private Integer placeholderMargin = 8;


  public boolean isShowAndHide() {
    return showAndHide;
  }

  public void setShowAndHide(boolean showAndHide) {
    this.showAndHide = showAndHide;
    repaint();
  }

  public String getLabelText() {
    return labelText;
  }

  public void setLabelText(String labelText) {
    this.labelText = labelText;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  public Integer getPlaceholderMargin() {
    return placeholderMargin;
  }

  public void setPlaceholderMargin(final Integer placeholderMargin) {
    this.placeholderMargin = placeholderMargin;
  }

  public String getPlaceholder() {
    return placeholder;
  }

  public void setPlaceholder(final String placeholder) {
    this.placeholder = placeholder;
  }

  private String placeholder;

  /**
   * Colour restored when focus is lost. It is captured at construction and again on each focus
   * gain.
   */
  private Color background;
  /**
   * Fraction of the underline width used by createLineStyle. With show false the bar is width ×
   * location, and with show true it is width × (1 − location).
   */
  private float location;
  private boolean show;
  private String labelText = "Label";
  private Color lineColor = new Color(86, 118, 208);
  private Image eye = null;
  private Image eye_hide = null;
  /**
   * True while the text is masked with '*'. It also selects which eye image is drawn.
   */
  private boolean hide = true;
  private boolean showAndHide = true;

  public D2PasswordField() {

    // The 30-pixel right inset keeps the text clear of the eye icon strip that the mouse listeners
    // test.
    super.setBorder(new EmptyBorder(8, 3, 8, 30));
    super.setSelectionColor(new Color(76, 204, 255));
    super.addMouseListener(
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent me) {
            if (showAndHide) {
              int x = getWidth() - 30;
              // The hit box is fixed at 30 pixels high from the top. On a taller field, clicks in
              // the lower part of the strip do not toggle.
              if (new Rectangle(x, 0, 30, 30).contains(me.getPoint())) {
                hide = !hide;
                if (hide) {
                  setEchoChar('*');
                } else {
                  // An echo char of 0 turns masking off, so the password is shown as typed.
                  setEchoChar((char) 0);
                }
                repaint();
              }
            }
          }
        });
    super.addMouseMotionListener(
        new MouseMotionAdapter() {
          @Override
          public void mouseMoved(MouseEvent me) {
            if (showAndHide) {
              int x = getWidth() - 30;
              if (new Rectangle(x, 0, 30, 30).contains(me.getPoint())) {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
              } else {
                // Sets the text cursor everywhere outside the eye box. This happens only when
                // showAndHide is on, so otherwise the cursor is left unchanged.
                setCursor(new Cursor(Cursor.TEXT_CURSOR));
              }
            }
          }
        });
    background = super.getBackground();
    super.addFocusListener(
        new FocusAdapter() {
          @Override
          public void focusLost(FocusEvent e) {
            setBackground(background);
          }

          @Override
          public void focusGained(FocusEvent e) {

            // Reads the background again on each gain, so a colour set while unfocused is the one
            // restored on focus loss.
            background = ((JPasswordField) e.getSource()).getBackground();
            setBackground(new Color(232, 238, 255));

            // select all text once the focus change has been processed
            SwingUtilities.invokeLater(
                () -> {
                  ((JPasswordField) e.getSource()).selectAll();
                });
          }
        });
    // Both images are loaded from the classpath at construction, so the icons must exist under
    // /icons.
    eye = new ImageIcon(getClass().getResource("/icons/eye.png")).getImage();
    eye_hide = new ImageIcon(getClass().getResource("/icons/eye_hide.png")).getImage();
  }

  @Override
  public void paint(Graphics g1) {
    super.paint(g1);
    // Draws on a copy of the graphics context, disposed at the end, so the rendering hints, colour
    // and font set here do not leak into other painting.
    Graphics2D g2 = (Graphics2D) g1.create();
    FlatUIUtils.setRenderingHints(g2);
    int width = getWidth();
    int height = getHeight();
    g2.setColor(lineColor);
    // Base underline 1 pixel high on the last row, inset 2 pixels from each side.
    g2.fillRect(2, height - 1, width - 4, 1);
    createLineStyle(g2);

    if (showAndHide) {
      createShowHide(g2);
    }

    // The placeholder appears only when a non-empty placeholder is set and the field holds no
    // characters.
    if (placeholder != null && placeholder.length() != 0 && getText().length() <= 0) {
      g2.setColor(getDisabledTextColor());
      Font font = getFont();
      g2.setFont(font);
      FontMetrics fm = g2.getFontMetrics();

      // Centres the text vertically by its line height. For example, height 36, font height 16 and
      // ascent 12 give a baseline at 10 + 12 = 22.
      int y = ((height - fm.getHeight()) / 2) + fm.getAscent();
      int align = getHorizontalAlignment();

      int x;

      // LEADING counts as left whatever the component orientation. TRAILING and CENTER both fall
      // to the centred case.
      switch (align) {
        case SwingConstants.LEADING:
        case SwingConstants.LEFT:
          x = placeholderMargin;
          break;
        case SwingConstants.RIGHT:
          // For example, width 200, text width 60 and margin 8 give x = 132.
          x = width - fm.stringWidth(placeholder) - placeholderMargin;
          break;
        default: // center
          x = (width - fm.stringWidth(placeholder)) / 2;
          break;
      }

      g2.drawString(placeholder, x, y);
    }
    g2.dispose();
  }

  private void createShowHide(Graphics2D g2) {
    // The icon sits 5 pixels inside the 30-pixel strip, at width − 25. It is centred vertically
    // assuming a 20-pixel-tall image.
    int x = getWidth() - 30 + 5;
    int y = (getHeight() - 20) / 2;
    g2.drawImage(hide ? eye_hide : eye, x, y, null);
  }

  private void createLineStyle(Graphics2D g2) {
    // The focus bar is drawn only while the field owns focus.
    if (isFocusOwner()) {
      double width = getWidth() - 4;
      int height = getHeight();
      g2.setColor(lineColor);
      double size;
      if (show) {
        size = width * (1 - location);
      } else {
        size = width * location;
      }
      // Centres the bar in the usable width. For example, width 196, location 0.25 and show false
      // give size 49 and x 73.5, drawn at 75 after the 2-pixel inset.
      double x = (width - size) / 2;
      g2.fillRect((int) (x + 2), height - 2, (int) size, 2);
    }
  }
}
