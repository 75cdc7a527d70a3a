package info.valnodor.erp.components.glasspanepopup.swing.animator;

/**
 * Interpolates between two values of type T; subclasses define how a fraction from 0 to 1 maps to
 * an intermediate value.
 */
public abstract class Evaluator<T> {

    /**
     * Evaluates the segment of animation between a start value and end value defined by the fraction.
     *
     * @param startValue the values for the start of the animation segment
     * @param endValue   the values for the end of the animation segment
     * @param fraction   the fraction of the timing function between the start and end value for which to
     *                   return a value. This value should be between {@code 0.0} and {@code 1.0}
     */
    public abstract T evaluate(T startValue, T endValue, float fraction);
}
