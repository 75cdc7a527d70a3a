/*
 * Draws a smooth multi-series line chart. addLegend defines the series and their colours, addData
 * adds one X point at a time and rescales the Y axis, and the inner Render paints inside the plot
 * frame laid out by BlankPlotChart. The number of legends sets how many curves are drawn: a
 * point's values past that count are ignored and missing ones count as 0. The animator's fraction
 * scales every height, so start grows the curves from the bottom, and mouse moves pick the point
 * column under the cursor.
 */
package info.valnodor.erp.components.raven.linechart.chart;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.Animator;
import com.formdev.flatlaf.util.CubicBezierEasing;

import info.valnodor.erp.components.raven.linechart.chart.blankchart.BlankPlotChart;
import info.valnodor.erp.components.raven.linechart.chart.blankchart.BlankPlotChatRender;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GradientPaint;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Line chart of several series drawn as smooth curves over a {@link BlankPlotChart}, with a legend
 * below. Each legend has two colours, the curve being a gradient between them; with
 * {@link #setFillColor} the area under each curve is filled too. {@link #start} animates the curves
 * growing from the axis. Hovering shows the values of the nearest point.
 */
public class CurveLineChart extends JComponent {

    /**
     * One entry per X position, in the order added; its size is the label count given to the plot
     * frame.
     */
    private final List<ModelChart> model = new ArrayList<>();
    private final List<Legend> legends = new ArrayList<>();
    private final BlankPlotChart blankPlotChart = new BlankPlotChart();
    private final JPanel panelLegend = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 4));
    private final Animator animator;
    /**
     * Height factor from 0 to 1 applied to every point; it starts at 1, so data shown without
     * start is drawn at full height.
     */
    private float animate = 1f;
    private boolean fillColor;
    /**
     * Index of the point column under the mouse, or -1 when the cursor is outside the plot or
     * there is no data.
     */
    private int hoverIndex = -1;

    private record Legend(String name, Color color1, Color color2) {
    }

    public CurveLineChart() {
        setLayout(new BorderLayout());
        panelLegend.setOpaque(false);
        add(blankPlotChart, BorderLayout.CENTER);
        add(panelLegend, BorderLayout.SOUTH);
        blankPlotChart.setBlankPlotChatRender(new Render());
        // Runs 800 ms with ease-out, ticking about every 10 ms; each tick stores the fraction and
        // repaints only the plot.
        animator = new Animator(800, new Animator.TimingTarget() {
            @Override
            public void timingEvent(float fraction) {
                animate = fraction;
                blankPlotChart.repaint();
            }
        });
        animator.setInterpolator(CubicBezierEasing.EASE_OUT);
        animator.setResolution(10);
    }

    public void setFillColor(boolean fillColor) {
        this.fillColor = fillColor;
        repaint();
    }

    public boolean isFillColor() {
        return fillColor;
    }

    public void addLegend(String name, Color color1, Color color2) {
        legends.add(new Legend(name, color1, color2));
        JLabel label = new JLabel(name);
        // 12 by 12 circle with a diagonal gradient from color1 to color2, matching the colours of
        // the curve.
        label.setIcon(new javax.swing.Icon() {
            @Override
            public void paintIcon(java.awt.Component c, Graphics g, int x, int y) {
                Graphics2D g2 = (Graphics2D) g.create();
                FlatUIUtils.setRenderingHints(g2);
                g2.setPaint(new GradientPaint(x, y, color1, x + 12, y + 12, color2));
                g2.fillOval(x, y, 12, 12);
                g2.dispose();
            }

            @Override
            public int getIconWidth() {
                return 12;
            }

            @Override
            public int getIconHeight() {
                return 12;
            }
        });
        panelLegend.add(label);
        panelLegend.revalidate();
    }

    public void addData(ModelChart data) {
        model.add(data);
        blankPlotChart.setLabelCount(model.size());
        // Recomputes the maximum over all points, not just the new one, and the frame rounds it
        // up: values 37 and 92 give a raw maximum of 92, a step of 20 and an axis top of 100.
        double max = 0;
        for (ModelChart m : model) {
            max = Math.max(max, m.getMaxValues());
        }
        blankPlotChart.setMaxValues(max);
    }

    /**
     * Removes data and legends.
     */
    public void clear() {
        // Stops any running animation so its ticks do not repaint a chart that is being emptied.
        animator.stop();
        model.clear();
        legends.clear();
        panelLegend.removeAll();
        panelLegend.revalidate();
        hoverIndex = -1;
        blankPlotChart.setLabelCount(0);
        // A maximum of 0 leaves the frame with an axis from 0 to 1, since it treats anything below
        // 1 as 1.
        blankPlotChart.setMaxValues(0);
        repaint();
    }

    /**
     * Draws the data with the growing animation.
     */
    public void start() {
        // Stopping first lets a call during a running animation restart it; resetting animate to 0
        // makes the first frame draw every point on the bottom line.
        animator.stop();
        animate = 0f;
        animator.start();
    }

    private class Render extends BlankPlotChatRender {

        @Override
        public String getLabelText(int index) {
            // Null for indexes past the data, which the frame skips when drawing X labels.
            return index < model.size() ? model.get(index).getLabel() : null;
        }

        @Override
        public void renderGraphics(BlankPlotChart chart, Graphics2D g2, Rectangle2D bounds) {
            if (model.isEmpty()) {
                return;
            }
            // Each point sits in the middle of an equal column: with 4 points on a 400 px plot
            // starting at x 40, step is 100 and the points are at 90, 190, 290 and 390.
            double step = bounds.getWidth() / model.size();
            double bottom = bounds.getMaxY();
            for (int s = 0; s < legends.size(); s++) {
                Legend legend = legends.get(s);
                double[] xs = new double[model.size()];
                double[] ys = new double[model.size()];
                for (int i = 0; i < model.size(); i++) {
                    double[] values = model.get(i).getValues();
                    double value = s < values.length ? values[s] : 0;
                    xs[i] = bounds.getX() + step * i + step / 2;
                    // With an axis top of 100 on a 200 px plot, a value of 50 is 100 px above the
                    // bottom, and 50 px while animate is 0.5.
                    ys[i] = bottom - chart.getSeriesValuesOf(value, bounds.getHeight()) * animate;
                }
                Path2D curve = curve(xs, ys);
                // Both ends have y 0, so the colour changes only along x, from color1 at the
                // plot's left edge to color2 at its right, for both fill and line.
                GradientPaint paint = new GradientPaint((float) bounds.getX(), 0, legend.color1(), (float) bounds.getMaxX(), 0, legend.color2());
                if (fillColor) {
                    // The area follows the curve, drops to the bottom under the last point and
                    // returns under the first, so closing it covers everything under the curve.
                    Path2D area = new Path2D.Double(curve);
                    area.lineTo(xs[xs.length - 1], bottom);
                    area.lineTo(xs[0], bottom);
                    area.closePath();
                    // Filled on a copy at 20% opacity so the alpha composite does not carry over
                    // to the stroke drawn next.
                    Graphics2D ga = (Graphics2D) g2.create();
                    ga.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.2f));
                    ga.setPaint(paint);
                    ga.fill(area);
                    ga.dispose();
                }
                g2.setPaint(paint);
                g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g2.draw(curve);
            }
            if (hoverIndex >= 0 && hoverIndex < model.size()) {
                paintHover(g2, bounds, step);
            }
        }

        private void paintHover(Graphics2D g2, Rectangle2D bounds, double step) {
            double x = bounds.getX() + step * hoverIndex + step / 2;
            g2.setColor(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.GRAY));
            g2.setStroke(new BasicStroke(1f));
            g2.drawLine((int) x, (int) bounds.getY(), (int) x, (int) bounds.getMaxY());
            ModelChart data = model.get(hoverIndex);
            StringBuilder sb = new StringBuilder(data.getLabel());
            // One value per legend, rounded to a whole number; values without a legend are not
            // listed.
            for (int s = 0; s < legends.size() && s < data.getValues().length; s++) {
                sb.append("   ").append(legends.get(s).name()).append(": ").append(Math.round(data.getValues()[s]));
            }
            String text = sb.toString();
            java.awt.FontMetrics fm = g2.getFontMetrics();
            int width = fm.stringWidth(text) + 16;
            int height = fm.getHeight() + 8;
            // Centres the box on the point but keeps it inside the plot: on a plot from 50 to 450,
            // a 100 px box for x 60 starts at 50 instead of 10.
            int bx = (int) Math.min(Math.max(bounds.getX(), x - width / 2.0), bounds.getMaxX() - width);
            int by = (int) bounds.getY();
            g2.setColor(FlatUIUtils.getUIColor("Panel.background", Color.WHITE));
            g2.fillRoundRect(bx, by, width, height, 10, 10);
            g2.setColor(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.GRAY));
            g2.drawRoundRect(bx, by, width, height, 10, 10);
            g2.setColor(FlatUIUtils.getUIColor("Label.foreground", Color.DARK_GRAY));
            g2.drawString(text, bx + 8, by + 4 + fm.getAscent());
        }

        @Override
        public void mouseMove(Rectangle2D bounds, MouseEvent me) {
            int index = -1;
            if (!model.isEmpty() && bounds.contains(me.getPoint())) {
                double step = bounds.getWidth() / model.size();
                // contains excludes the right edge, so the column index stays below the number of
                // points.
                index = (int) ((me.getX() - bounds.getX()) / step);
            }
            // Repaints only when the hovered column changes, not on every mouse move.
            if (index != hoverIndex) {
                hoverIndex = index;
                blankPlotChart.repaint();
            }
        }
    }

    /**
     * Smooth path through the points (Catmull-Rom curve as cubic Béziers).
     */
    private static Path2D curve(double[] xs, double[] ys) {
        Path2D path = new Path2D.Double();
        // Needs at least one point, which renderGraphics ensures by returning early on empty data.
        path.moveTo(xs[0], ys[0]);
        for (int i = 0; i < xs.length - 1; i++) {
            // At the ends the missing neighbour is replaced by the end point itself.
            double x0 = i > 0 ? xs[i - 1] : xs[i];
            double y0 = i > 0 ? ys[i - 1] : ys[i];
            double x3 = i + 2 < xs.length ? xs[i + 2] : xs[i + 1];
            double y3 = i + 2 < ys.length ? ys[i + 2] : ys[i + 1];
            // Control points lie a sixth of the neighbours' span from each end: for (0,0),
            // (10,10), (20,0) the first segment gets c1 (1.67, 1.67) and c2 (6.67, 10), and the
            // next starts with c1 (13.33, 10), so the curve is level at the peak.
            double c1x = xs[i] + (xs[i + 1] - x0) / 6;
            double c1y = ys[i] + (ys[i + 1] - y0) / 6;
            double c2x = xs[i + 1] - (x3 - xs[i]) / 6;
            double c2y = ys[i + 1] - (y3 - ys[i]) / 6;
            path.curveTo(c1x, c1y, c2x, c2y, xs[i + 1], ys[i + 1]);
        }
        return path;
    }
}
