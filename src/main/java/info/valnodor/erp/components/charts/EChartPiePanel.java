/*
 * Builds a transparent JFreeChart pie chart with title, bottom legend, plot and slice labels
 * coloured from the FlatLaf UI defaults, and places it in a non-opaque ChartPanel that fills this
 * panel. The chart starts with no dataset, so it shows the no-data message until updateDataset is
 * called. Each call swaps the plot's dataset and gives the slices theme colours by position.
 */
package info.valnodor.erp.components.charts;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.general.DefaultPieDataset;

/**
 * Transparent pie chart of the dashboard (sales per document type), coloured from the FlatLaf UI
 * defaults like {@link EChartTimePanel}.
 */
public class EChartPiePanel extends JPanel {

    /**
     * Built once in the constructor; updateDataset changes only its plot's dataset and section
     * paints.
     */
    private final JFreeChart chartPie;

    public EChartPiePanel() {
        super.setOpaque(false);
        // Arguments: title, no dataset, legend on, tooltips on, no URLs.
        chartPie = ChartFactory.createPieChart("Vendas por documento", null, true, true, false);
        chartPie.setBackgroundPaint(new Color(0, 0, 0, 0));
        // Replaces the factory title with one in an explicit font.
        chartPie.setTitle(new TextTitle("Vendas por documento", new Font("Segoe UI", Font.PLAIN, 14)));
        // The UI colours are read once here, with black or white as the fallback when the key is
        // missing.
        chartPie.getTitle().setPaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));
        chartPie.setBorderVisible(false);

        LegendTitle legend = chartPie.getLegend();
        legend.setFrame(BlockBorder.NONE);
        legend.setPosition(RectangleEdge.BOTTOM);
        legend.setBackgroundPaint(new Color(0, 0, 0, 0));
        legend.setItemPaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));

        PiePlot<?> plot = (PiePlot<?>) chartPie.getPlot();
        plot.setBackgroundPaint(new Color(0, 0, 0, 0));
        plot.setOutlineVisible(false);
        // A null shadow paint removes the slice shadow.
        plot.setShadowPaint(null);
        plot.setLabelBackgroundPaint(FlatUIUtils.getUIColor("Panel.background", Color.white));
        plot.setLabelPaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));
        plot.setLabelOutlinePaint(null);
        plot.setLabelShadowPaint(null);
        // Shown while the dataset is null or has no items.
        plot.setNoDataMessage("Sem vendas no período");
        plot.setNoDataMessagePaint(FlatUIUtils.getUIColor("Label.foreground", Color.black));

        ChartPanel chartPanel = new ChartPanel(chartPie);
        chartPanel.setOpaque(false);
        // A fully transparent background lets the parent show through behind the chart.
        chartPanel.setBackground(new Color(0, 0, 0, 0));
        super.setLayout(new BorderLayout());
        super.add(chartPanel, BorderLayout.CENTER);
    }

    /**
     * Replaces the data of the chart; the slices get the theme colours Primary, Purple, Success,
     * Warn, Danger and Info in that order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void updateDataset(DefaultPieDataset dataset) {
        PiePlot plot = (PiePlot) chartPie.getPlot();
        plot.setDataset(dataset);
        // A null dataset leaves the plot with no data, so the message set in the constructor is
        // shown.
        if (dataset != null) {
            String[] cores = {"Primary", "Purple", "Success", "Warn", "Danger", "Info"};
            for (int i = 0; i < dataset.getItemCount(); i++) {
                // The colours repeat by index: with 8 slices, slice 6 gets Primary again and slice
                // 7 Purple.
                Color cor = javax.swing.UIManager.getColor(cores[i % cores.length]);
                // When the theme has no such key, the slice keeps the colour the plot picks
                // itself.
                if (cor != null) {
                    plot.setSectionPaint(dataset.getKey(i), cor);
                }
            }
        }
    }
}
