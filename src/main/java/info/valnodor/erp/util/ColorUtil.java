package info.valnodor.erp.util;

import java.awt.Color;

/**
 * Colour helpers for the custom buttons (pressed and rollover shades) and the PDV highlight
 * colour saved as hex text.
 */
public class ColorUtil {

    /** Default factor of brighter/darker(Color), as AWT's Color.brighter/darker. */
    private static final double FATOR_PADRAO = 0.7;

    private ColorUtil() {
    }

    public static Color brighter(Color cor) {
        return brighter(cor, FATOR_PADRAO);
    }

    public static Color darker(Color cor) {
        return darker(cor, FATOR_PADRAO);
    }

    /**
     * A factor up to 1 works as in AWT (each channel divided by it, so 0.85 is subtler than 0.7);
     * a value above 1 is a percentage of the way to white (25 = 25%).
     */
    public static Color brighter(Color cor, double fator) {
        int r = cor.getRed();
        int g = cor.getGreen();
        int b = cor.getBlue();
        if (fator > 1) {
            double p = Math.min(fator, 100) / 100.0;
            return new Color(canal(r + (255 - r) * p), canal(g + (255 - g) * p), canal(b + (255 - b) * p), cor.getAlpha());
        }
        // Black stays black when divided, so channels start from a small minimum.
        int minimo = (int) (1.0 / (1.0 - fator));
        if (r == 0 && g == 0 && b == 0) {
            return new Color(minimo, minimo, minimo, cor.getAlpha());
        }
        if (r > 0 && r < minimo) r = minimo;
        if (g > 0 && g < minimo) g = minimo;
        if (b > 0 && b < minimo) b = minimo;
        return new Color(canal(r / fator), canal(g / fator), canal(b / fator), cor.getAlpha());
    }

    /**
     * A factor up to 1 multiplies each channel (as AWT); a value above 1 is a percentage of the
     * way to black.
     */
    public static Color darker(Color cor, double fator) {
        double f = fator > 1 ? 1 - Math.min(fator, 100) / 100.0 : fator;
        return new Color(canal(cor.getRed() * f), canal(cor.getGreen() * f), canal(cor.getBlue() * f), cor.getAlpha());
    }

    /** True when the perceived brightness (ITU-R BT.601 weights) is below the middle. */
    public static boolean isDark(Color cor) {
        double luminancia = 0.299 * cor.getRed() + 0.587 * cor.getGreen() + 0.114 * cor.getBlue();
        return luminancia < 128;
    }

    /** "#RRGGBB". */
    public static String toHex(Color cor) {
        return String.format("#%02X%02X%02X", cor.getRed(), cor.getGreen(), cor.getBlue());
    }

    /** Reads "#RRGGBB" or "RRGGBB". */
    public static Color fromHex(String hex) {
        String valor = hex.trim();
        return Color.decode(valor.startsWith("#") ? valor : "#" + valor);
    }

    private static int canal(double valor) {
        return (int) Math.max(0, Math.min(255, Math.round(valor)));
    }

}
