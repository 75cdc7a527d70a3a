/*
 * Card-style JTable. After normal painting, each row is covered by a pre-rendered overlay that
 * frames it as a raised card, with a selection outline inside the card. The overlay is rebuilt
 * from the current width and row height whenever the table is moved or resized. Cell rendering
 * ignores the supplied renderer. Status-like columns become colored badges, and the rest become
 * labels formatted by value type and aligned by column name.
 */
package info.valnodor.erp.components.table;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.shadow.ShadowRenderer;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.time.LocalDate;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class Table extends JTable {

    /**
     * Row-sized ARGB overlay, assigned only by createShadow and drawn at each row's top in
     * paintComponent.
     */
    private BufferedImage imageShadow;

    public Table() {
        super.setBackground(UIManager.getColor("Table.background"));
        // A row height of 35 leaves room for the 6-pixel bands that the cells and the overlay
        // reserve at top and bottom.
        super.setRowHeight(35);
        super.getTableHeader().setReorderingAllowed(false);
        // Both events rebuild the overlay, because its width follows the table's width.
        super.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                createShadow();
                repaint();
            }

            @Override
            public void componentResized(ComponentEvent ce) {
                createShadow();
                repaint();
            }
        });

    }

    /**
     * Builds one row overlay: a panel-colored rectangle, then the renderer's output for that image
     * drawn at −4,−4, then the inner area cleared. With width 800 and row height 35, the
     * transparent hole spans x 6..794 and y 6..29, leaving only a shadowed frame.
     */
    private void createShadow() {
        int width = getWidth();
        int height = getRowHeight();
        int space = 12;
        int margin = space / 2;
        imageShadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = imageShadow.createGraphics();
        g2.setColor(UIManager.getColor("Panel.background"));
        g2.fillRect(0, 0, width - (margin), height - (margin));
        g2.drawImage(new ShadowRenderer(6, 0.5f, UIManager.getColor("Panel.header")).createShadow(imageShadow), -4, -4, null);
        g2.fillRect(margin, margin, width - space, height - space);
        // Clear makes the inner pixels fully transparent, removing any shadow that bled inward, so
        // cell content shows through.
        g2.setComposite(AlphaComposite.Clear);
        g2.fillRect(margin, margin, width - space, height - space);
        g2.dispose();

    }

    /**
     * Builds a new component for every cell on each paint and matches columns by identifier
     * through isColumn.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer tcr, int row, int column) {
        // Badge columns expect the model to hold the enum or a String, and any other type throws
        // ClassCastException. A null value shows the column name as the badge text.
        if (isColumn(column, "Situação")) {
            DocUtil.Situacao situacao = (DocUtil.Situacao) getValueAt(row, column);
            return new TableCellStatus(situacao != null ? situacao.getDescricao() : "Situação");
        }
        if (isColumn(column, "Tipo Doc.")) {
            DocUtil.TipoDoc tipoDoc = (DocUtil.TipoDoc) getValueAt(row, column);
            return new TableCellStatus(tipoDoc != null ? tipoDoc.name() : "Tipo Doc.");
        }
        if (isColumn(column, "Ocorrência")) {
            String ocorrencia = (String) getValueAt(row, column);
            return new TableCellStatus(ocorrencia != null ? ocorrencia : "Ocorrência");
        }
        String cellValue = "";
        Object value = getValueAt(row, column);
        if (value instanceof LocalDate) {
            cellValue = DataUtil.asLocalDate((LocalDate) value);
        } else if (value instanceof BigDecimal) {
            cellValue = FormatterUtil.currency((BigDecimal) value, FormatterUtil.DFD);
        } else if (value != null) {
            cellValue = value.toString();
        }
        TableCell cell = new TableCell(cellValue);
        // Date, time, number and rate columns are centered and money and quantity columns
        // right-aligned. Other columns keep JLabel's default leading alignment.
        if (isColumn(column, "Tipo Doc.") || isColumn(column, "Data Ocorrência") || isColumn(column, "Vencimento")
                || isColumn(column, "Juros") || isColumn(column, "Multa") || isColumn(column, "Valor Pago")
                || isColumn(column, "Número") || isColumn(column, "Série") || isColumn(column, "Un. Med.")
                || isColumn(column, "Sequência") || isColumn(column, "Data Emissão")|| isColumn(column, "Hora Emissão")
                ||isColumn(column, "Data") ||isColumn(column, "Hora")
        ) {
            cell.setHorizontalAlignment(JLabel.CENTER);
        } else if (isColumn(column, "Valor Produtos") || isColumn(column, "Valor Unitário") || isColumn(column, "Valor Serviços")
                || isColumn(column, "Valor Desconto") || isColumn(column, "Valor Acréscimo")
                || isColumn(column, "Quantidade") || isColumn(column, "Valor Total")) {
            cell.setHorizontalAlignment(JLabel.RIGHT);
        }
        return cell;
    }
    
    /**
     * getColumnIndex throws IllegalArgumentException when no column has that identifier. The catch
     * leaves index at −1, which matches no view column, so an absent name yields false.
     */
    private boolean isColumn(int column, String nome) {
        int index = -1;
        try {
            index = getColumnModel().getColumnIndex(nome);
        } catch (Exception e) {
        }
        return column == index;
    }

    /**
     * Overlays are drawn after the default painting so they sit on top of cell content. A
     * disposable copy of the Graphics keeps the hints and color from leaking.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        FlatUIUtils.setRenderingHints(g2);
        int space = 12;
        int margin = space / 2;
        // Loops over every row, not just the visible ones, stamping the overlay at each row's top
        // y.
        for (int i = 0; i < getRowCount(); i++) {
            int row = i;
            Rectangle r = getCellRect(row, 0, true);
            if (isRowSelected(i)) {
                g2.setColor(UIManager.getColor("Table.selectionBackground"));
                // The outline is inset by the margin: row height 35 gives a height argument of 23
                // and width getWidth()−12, matching the overlay's hole.
                g2.drawRect(margin, r.getLocation().y + margin, getWidth() - margin * 2, getRowHeight() - space);
            }
            g2.drawImage(imageShadow, 0, r.getLocation().y, null);
        }
        g2.dispose();
    }

    /**
     * Restyles a scroll pane that holds this table. It drops the border, paints the viewport and
     * upper-right corner in panel color and installs the thin ScrollBar vertically.
     */
    public void aplicaScrollBar(JScrollPane scroll) {
        scroll.setBorder(null);
        scroll.getViewport().setBackground(UIManager.getColor("Panel.background"));
        ScrollBar sb = new ScrollBar();
        sb.setBackground(UIManager.getColor("Panel.background"));
        scroll.setVerticalScrollBar(sb);
        JPanel p = new JPanel();
        p.setBackground(UIManager.getColor("Panel.background"));
        scroll.setCorner(JScrollPane.UPPER_RIGHT_CORNER, p);
    }
}
