package info.valnodor.erp.components;

/**
 * Shadow panel with the standard look of the screens' top bars: small shadow, small corners.
 */
public class EPanelSombraPadrao extends EPanelShadow {

    public EPanelSombraPadrao() {
        setShadowSize(4);
        setShadowOpacity(0.2f);
        setArcSize(10);
    }
}
