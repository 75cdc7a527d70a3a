package info.valnodor.erp.components.glasspanepopup.drawer.component.header;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Each method does nothing by default; a subclass overrides only the header parts it wants to
 * restyle.
 */
public abstract class SimpleHeaderStyle {

    /**
     * style for the header <p>
     */
    public void styleHeader(JComponent com) {
    }

    /**
     * style for the profile in header
     */
    public void styleProfile(JLabel label) {
    }

    /**
     * style for the text title in header
     */
    public void styleTitle(JLabel label) {
    }

    /**
     * style for the text description in header
     */
    public void styleDescription(JLabel label) {
    }
}
