/*
 * Badge cell: a panel wrapping one LabelStatus, painted with the same inset band as TableCell so
 * badge and text cells line up. The constructor builds the layout first and then replaces the
 * placeholder text with the given status.
 */
package info.valnodor.erp.components.table;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TableCellStatus extends JPanel {

    private LabelStatus labelStatus1;

    public TableCellStatus(String status) {
        initComponents();
        super.setOpaque(false);
        labelStatus1.setText(status);
    }

    private void initComponents() {
        labelStatus1 = new info.valnodor.erp.components.table.LabelStatus();

        setBackground(UIManager.getColor("Panel.background"));
        // Vertical 5 and horizontal 7 padding size the badge: in a 35-pixel row it is 25 pixels
        // high.
        setBorder(BorderFactory.createEmptyBorder(5, 7, 5, 7));
        setLayout(new java.awt.BorderLayout());

        labelStatus1.setText("Status");
        add(labelStatus1, BorderLayout.CENTER);
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(UIManager.getColor("Panel.background"));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(UIManager.getColor("Panel.header"));
        g.fillRect(0, 6, getWidth(), getHeight() - 12);
        super.paintComponent(g);
    }


}
