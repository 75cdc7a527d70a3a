/*
 * Makes a component select its whole text when it gains focus; only a JTextField or one of its
 * subclasses reacts.
 */
package info.valnodor.erp.util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class FocusAdapterUtil {


    public static void selectAllOnFocus(final JComponent component) {
        component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(final FocusEvent evt) {
                // This check comes before the JTextField one because a formatted field is also a
                // JTextField.
                if (evt.getSource() instanceof JFormattedTextField) {
                    JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
                    // invokeLater runs the selection after focus work that is already queued,
                    // where a formatted field may reset its text.
                    SwingUtilities.invokeLater(jftf::selectAll);
                } else if (evt.getSource() instanceof JTextField) {
                    JTextField jtf = (JTextField) evt.getSource();
                    jtf.selectAll();
                }
            }
        });
    }

    private FocusAdapterUtil() {
        super();
    }
}
