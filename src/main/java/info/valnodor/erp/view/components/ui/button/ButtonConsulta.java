/*
 * A Swing button with a semibold 12-point font, a hand cursor and a 110x35 preferred size, tagged
 * with a FlatLaf style class chosen by the caller.
 */
package info.valnodor.erp.view.components.ui.button;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;

public class ButtonConsulta extends JButton {

    public ButtonConsulta() {
        // Without arguments the button has no text and an empty style class.
        this(null, "");
    }
    
    public ButtonConsulta(String text) {
        this(text, "");
    }
    
    public ButtonConsulta(String text, String styleClass) {
        super(text);
        super.setFont(new Font("Segoe UI Semibold", Font.PLAIN, 12));
        super.setCursor(new Cursor(Cursor.HAND_CURSOR));
        super.setPreferredSize(new Dimension(110, 35));
        super.putClientProperty("FlatLaf.styleClass", styleClass);
    }
}
