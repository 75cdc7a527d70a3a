/*
 * Shows a time-series line chart of sales counts in a transparent panel whose title, legend and
 * grid take their colors from the FlatLaf UI defaults. The constructor builds and styles the chart
 * with no data, wraps it in a ChartPanel and places it in the center. Callers supply or replace
 * the data later through updateDataset. Up to four series get fixed colors and 2-pixel lines.
 */
package info.valnodor.erp.components.charts;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.VerticalAlignment;
import org.jfree.data.xy.XYDataset;

public class EChartTimePanel extends JPanel {

    /**
     * Kept so that updateDataset can reach the plot after construction.
     */
    private final JFreeChart chartTimeSeries;
    public EChartTimePanel(){
        super.setOpaque(false);

        // The dataset is null, so the chart starts empty. The title text is replaced below with
        // one that uses a set font.
        chartTimeSeries = ChartFactory.createTimeSeriesChart(
                "Vendas por horários",
                "Data/Hora",
                "Qtd. Vendas",
                null
        );

        // Alpha 0 makes the chart background transparent, so the panel behind it shows through.
        chartTimeSeries.setBackgroundPaint(new Color(0, 0, 0, 0));
        chartTimeSeries.setPadding(new RectangleInsets(5, 5, 5, 5));
        chartTimeSeries.setTitle(new TextTitle("Vendas por horários", new Font("Segoe UI", Font.PLAIN, 14)));
        // getUIColor reads a color from the current look-and-feel defaults and falls back to the
        // second argument when the key has no value.
        chartTimeSeries.getTitle().setBackgroundPaint(FlatUIUtils.getUIColor("Panel.background", Color.white));
        chartTimeSeries.getTitle().setPaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));
        chartTimeSeries.setBorderPaint(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.black));
        // With a zero-width stroke and the border hidden, no chart border is drawn.
        chartTimeSeries.setBorderStroke(new BasicStroke(0));
        chartTimeSeries.setBorderVisible(false);

        LegendTitle legend = chartTimeSeries.getLegend();
        legend.setFrame(BlockBorder.NONE);
        // The legend sits below the plot, without a frame, in the theme's panel and label colors.
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setVerticalAlignment(VerticalAlignment.TOP);
        legend.setBackgroundPaint(FlatUIUtils.getUIColor("Panel.background", Color.white));
        legend.setItemPaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));

        XYPlot plot = chartTimeSeries.getXYPlot();
        plot.setShadowGenerator(null);
        plot.setOutlineVisible(false);
        // The range and domain gridline paints set here are replaced below with the theme border
        // color. The crosshairs, minor domain gridlines and zero baseline stay red.
        plot.setDomainCrosshairPaint(Color.red);
        plot.setDomainGridlinePaint(Color.red);
        plot.setDomainMinorGridlinePaint(Color.red);
        plot.setDomainZeroBaselinePaint(Color.red);
        plot.setRangeCrosshairPaint(Color.red);
        plot.setRangeGridlinePaint(Color.red);

        // Series are colored by index: 0 uses "Danger", 1 uses "Primary", 2 is magenta and 3 is
        // orange, each with a 2 px line. Series from index 4 on use the renderer's default paint
        // and stroke.
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
        renderer.setSeriesPaint(0, FlatUIUtils.getUIColor("Danger", Color.red));
        renderer.setSeriesStroke(0, new BasicStroke(2f));
        renderer.setSeriesPaint(1, FlatUIUtils.getUIColor("Primary", Color.blue));
        renderer.setSeriesStroke(1, new BasicStroke(2f));
        renderer.setSeriesPaint(2, Color.MAGENTA);
        renderer.setSeriesStroke(2, new BasicStroke(2f));
        renderer.setSeriesPaint(3, Color.ORANGE);
        renderer.setSeriesStroke(3, new BasicStroke(2f));

        plot.setRangeGridlinesVisible(true);
        plot.setRangeGridlinePaint(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.black));
        plot.setDomainGridlinesVisible(true);
        plot.setDomainGridlinePaint(FlatUIUtils.getUIColor("ValnoDor.Panel.borderColor", Color.black));
        plot.setBackgroundPaint(new Color(0, 0, 0, 0));
        plot.setRenderer(renderer);

        ChartPanel chartPanel = new ChartPanel(chartTimeSeries);
        // The ChartPanel background follows the theme panel color, while the chart and plot drawn
        // over it stay transparent.
        chartPanel.setBackground(FlatUIUtils.getUIColor("Panel.background", Color.white));

        super.setLayout(new BorderLayout());
        // "Center" is the string value of BorderLayout.CENTER.
        super.add(chartPanel, "Center");
    }

    /**
     * Replaces the plot's primary dataset, and the plot redraws with the new data. Passing null
     * leaves the chart empty.
     */
    public void updateDataset(XYDataset dataset) {
        chartTimeSeries.getXYPlot().setDataset(dataset);
    }
}
