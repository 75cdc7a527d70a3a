/*
 * Internal frame that sets the given title, enables close, iconify, maximize and resize, and loads
 * its icon from /icons/icon.png, throwing when that resource is missing.
 */
package info.valnodor.erp.view;

import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

public class GenericInternalFrame extends JInternalFrame {

    public GenericInternalFrame(String titulo) {
        setTitle(titulo);
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
    }
}
