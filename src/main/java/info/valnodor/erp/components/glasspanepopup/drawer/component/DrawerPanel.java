package info.valnodor.erp.components.glasspanepopup.drawer.component;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Side drawer assembled from a {@link DrawerBuilder}: header, separator, menu (taking the free
 * height) and footer, one under the other, at the builder's width. The builder's
 * {@link DrawerBuilder#build} is called last, to finish the panel.
 */
public class DrawerPanel extends JPanel {

    private final DrawerBuilder builder;

    public DrawerPanel(DrawerBuilder builder) {
        super(new MigLayout("wrap, insets 0, gap 0, fill", "[fill]", "[][][grow, fill][]"));
        this.builder = builder;
        add(builder.getHeader());
        add(builder.getHeaderSeparator());
        add(builder.getMenu());
        add(builder.getFooter());
        setPreferredSize(new Dimension(builder.getDrawerWidth(), getPreferredSize().height));
        builder.build(this);
    }

    public DrawerBuilder getDrawerBuilder() {
        return builder;
    }

    @Override
    public Component add(Component comp) {
        // A builder may return no component for a part.
        return comp == null ? null : super.add(comp);
    }
}
