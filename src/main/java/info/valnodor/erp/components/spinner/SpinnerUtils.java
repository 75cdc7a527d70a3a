/*
 * Quadratic ease-in-out: 2x² below 0.5, else 1 − (2 − 2x)²/2, so 0.25 gives 0.125 and 0.75 gives
 * 0.875.
 */
package info.valnodor.erp.components.spinner;

public class SpinnerUtils {

    public static float easeInOutQuad(float x) {
        double v;
        if (x < 0.5) {
            v = 2 * x * x;
        } else {
            v = 1 - Math.pow(-2 * x + 2, 2) / 2;
        }
        return (float) v;
    }
}
