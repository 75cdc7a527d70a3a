/*
 * Contract for supplying a drawer's header, header separator, menu, footer and width, plus a build
 * step that receives the DrawerPanel.
 */
package info.valnodor.erp.components.glasspanepopup.drawer.component;

import java.awt.Component;

public interface DrawerBuilder {

    public void build(DrawerPanel drawerPanel);

    public Component getHeader();

    public Component getHeaderSeparator();

    public Component getMenu();

    public Component getFooter();

    public int getDrawerWidth();
}
