/*
 * Holds fixed RGB colors as public static constants, with no methods or mutable state.
 */
package info.valnodor.erp.util;

import java.awt.Color;

/**
 * Classe criada para centralizar as cores em constantes.
 */
public class ErpColors {

    public static final Color WHITE = new Color(250, 250, 250);
    public static final Color ORANGE = new Color(255, 124, 10);
    public static final Color ORANGE_FG_LIGHT = new Color(255, 180, 61);
    public static final Color YELLOW_BG_LIGHT = new Color(255, 244, 230);
    public static final Color YELLOW = new Color(184, 154, 24);
    public static final Color BLACK = new Color(38, 38, 38);
    public static final Color GREEN = new Color(16, 172, 132);
    public static final Color BLUE = new Color(46, 134, 222);
    public static final Color RED = new Color(238, 82, 83);
    public static final Color RED_FG_LIGHT = new Color(255, 133, 133);
    public static final Color RED_BG_LIGHT = new Color(255, 240, 241);

    /**
     * SUCCESS and FAIL are distinct from GREEN and RED, with different RGB values, so changing one
     * pair does not affect the other.
     */
    public static final Color SUCCESS = new Color(32, 191, 107);
    public static final Color FAIL = new Color(252, 92, 101);

}
