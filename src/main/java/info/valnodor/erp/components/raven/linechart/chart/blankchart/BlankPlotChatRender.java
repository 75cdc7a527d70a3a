/*
 * Abstract hooks for a blank plot chart: label text per index, drawing within bounds, and handling
 * mouse movement over those bounds.
 */
package info.valnodor.erp.components.raven.linechart.chart.blankchart;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public abstract class BlankPlotChatRender {

    public abstract String getLabelText(int index);

    public abstract void renderGraphics(BlankPlotChart chart, Graphics2D g2, Rectangle2D bounds);

    public abstract void mouseMove(Rectangle2D bounds, MouseEvent me);
}
