package info.valnodor.erp.components.raven.linechart.chart;

/**
 * One point of the X axis of a {@link CurveLineChart}: its label and one value per series (in the
 * order of the legends).
 */
public class ModelChart {

    private final String label;
    private final double[] values;

    public ModelChart(String label, double[] values) {
        this.label = label;
        this.values = values;
    }

    public String getLabel() {
        return label;
    }

    public double[] getValues() {
        return values;
    }

    public double getMaxValues() {
        double max = 0;
        for (double v : values) {
            max = Math.max(max, v);
        }
        return max;
    }
}
