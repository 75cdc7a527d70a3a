/*
 * A plain button with a hand cursor and a default preferred size of 80×30.
 */
package info.valnodor.erp.components;

import java.awt.Cursor;
import java.awt.Dimension;

import javax.swing.JButton;

public class EButtonPadrao extends JButton {

  public EButtonPadrao() {
    this(null);
  }

  public EButtonPadrao(String text) {
    super(text);
    super.setCursor(new Cursor(Cursor.HAND_CURSOR));
    super.setPreferredSize(new Dimension(80, 30));
  }
}
