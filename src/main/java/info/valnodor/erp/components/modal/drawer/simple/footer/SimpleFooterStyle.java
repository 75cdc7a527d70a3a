/*
 * Hook class whose empty methods subclasses override to style the footer panel, its title label
 * and its description label.
 */
package info.valnodor.erp.components.modal.drawer.simple.footer;

import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class SimpleFooterStyle {

    public void styleFooter(JComponent com) {
    }

    public void styleTitle(JLabel label) {
    }

    public void styleDescription(JLabel label) {
    }
}
