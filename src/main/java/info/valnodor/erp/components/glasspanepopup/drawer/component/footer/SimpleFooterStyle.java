package info.valnodor.erp.components.glasspanepopup.drawer.component.footer;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Every hook is an empty default, so subclasses override only the footer parts they restyle.
 */
public abstract class SimpleFooterStyle {

    /**
     * style for the footer
     */
    public void styleFooter(JComponent com) {
    }

    /**
     * style for the footer title
     */
    public void styleTitle(JLabel label) {
    }

    /**
     * style for the footer description
     */
    public void styleDescription(JLabel label) {
    }
}
