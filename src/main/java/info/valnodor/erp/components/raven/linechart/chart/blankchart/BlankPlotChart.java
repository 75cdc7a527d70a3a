package info.valnodor.erp.components.raven.linechart.chart.blankchart;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import javax.swing.JComponent;

/**
 * Empty chart frame: horizontal grid lines with the values of the Y axis (rounded to a "nice"
 * scale from 0 to the maximum), the labels of the X axis, and the plot area in which the
 * {@link BlankPlotChatRender} draws the data. Colours: "Label.foreground" and
 * "ValnoDor.Panel.borderColor".
 */
public class BlankPlotChart extends JComponent {

    private static final int TICKS = 5;
    private final DecimalFormat format = new DecimalFormat("#,##0.##");

    private BlankPlotChatRender blankPlotChatRender;
    private double maxValues;
    private double step = 1;
    private int labelCount;
    private Rectangle2D plotBounds = new Rectangle2D.Double();

    public BlankPlotChart() {
        setOpaque(false);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                if (blankPlotChatRender != null) {
                    blankPlotChatRender.mouseMove(plotBounds, e);
                }
            }
        };
        addMouseMotionListener(mouse);
    }

    public BlankPlotChatRender getBlankPlotChatRender() {
        return blankPlotChatRender;
    }

    public void setBlankPlotChatRender(BlankPlotChatRender blankPlotChatRender) {
        this.blankPlotChatRender = blankPlotChatRender;
        repaint();
    }

    /**
     * Top of the Y axis: the maximum rounded up to a multiple of a round step.
     */
    public double getMaxValues() {
        return maxValues;
    }

    public void setMaxValues(double max) {
        step = niceStep(Math.max(max, 1) / TICKS);
        this.maxValues = step * Math.ceil(Math.max(max, 1) / step);
        repaint();
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
        repaint();
    }

    /**
     * Pixel height, inside the plot of the given height, of a value.
     */
    public double getSeriesValuesOf(double value, double height) {
        return maxValues <= 0 ? 0 : value / maxValues * height;
    }

    private static double niceStep(double raw) {
        double exp = Math.pow(10, Math.floor(Math.log10(raw)));
        double f = raw / exp;
        double nice = f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10;
        return nice * exp;
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        FontMetrics fm = g2.getFontMetrics();
        Color text = FlatUIUtils.getUIColor("Label.foreground", Color.DARK_GRAY);
        Color line = FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", new Color(200, 200, 200));

        // Y axis: one line per step, from 0 to the maximum.
        int ticks = step > 0 ? (int) Math.round(maxValues / step) : 0;
        int labelWidth = 0;
        for (int i = 0; i <= ticks; i++) {
            labelWidth = Math.max(labelWidth, fm.stringWidth(format.format(step * i)));
        }
        labelWidth += 10;
        double top = fm.getHeight() / 2.0 + 4;
        double bottom = getHeight() - fm.getHeight() - 8;
        double left = labelWidth + 5;
        double right = getWidth() - 10;
        plotBounds = new Rectangle2D.Double(left, top, Math.max(0, right - left), Math.max(0, bottom - top));

        for (int i = 0; i <= ticks; i++) {
            double value = step * i;
            int y = (int) (bottom - getSeriesValuesOf(value, plotBounds.getHeight()));
            g2.setColor(line);
            g2.drawLine((int) left, y, (int) right, y);
            g2.setColor(text);
            String label = format.format(value);
            g2.drawString(label, (int) left - fm.stringWidth(label) - 6, y + fm.getAscent() / 2 - 1);
        }
        // X axis: one label under each point.
        if (blankPlotChatRender != null && labelCount > 0) {
            double step = plotBounds.getWidth() / labelCount;
            g2.setColor(text);
            for (int i = 0; i < labelCount; i++) {
                String label = blankPlotChatRender.getLabelText(i);
                if (label == null) {
                    continue;
                }
                double x = left + step * i + step / 2;
                g2.drawString(label, (int) (x - fm.stringWidth(label) / 2.0), (int) (bottom + fm.getAscent() + 6));
            }
            blankPlotChatRender.renderGraphics(this, g2, plotBounds);
        }
        g2.dispose();
    }
}
