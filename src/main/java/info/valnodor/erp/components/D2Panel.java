package info.valnodor.erp.components;

/**
 * Message panel of the TEF screen: a shadow panel (see {@link EPanelShadow}) whose corners and
 * shadow are set by the screen.
 */
public class D2Panel extends EPanelShadow {

    public D2Panel() {
        super();
    }
}
