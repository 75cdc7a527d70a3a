/*
 * Renders rows of a document summary table: it aligns cells by column position, stripes rows with
 * theme colors, shows a status icon in the Situação column and formats CNPJ text and dates. Each
 * call reads the row's DocResumo from the Doc column, so that column must be in the column model.
 * Colors and value are set on this label first, and the superclass call then finishes the
 * component.
 */
package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.entity.DocResumo;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class DocsResumoCellRenderer extends DefaultTableCellRenderer {

    public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Declaração de variáveis. 
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Color corFonte = null;
        Color corFundo = null;
        // getColumnIndex throws IllegalArgumentException if no column is named Doc, and the cast
        // needs a DocResumo in that cell.
        DocResumo doc = (DocResumo) table.getValueAt(row, table.getColumnModel().getColumnIndex("Doc"));

        // Ícone da célula de situação.
        ImageIcon icone = null;

        // Alignment goes by view position, not by name: 0, 1, 3 and 5 centered, 4 right, others
        // left.
        switch (column) {
            case 0, 1, 3, 5 -> {
                this.setHorizontalAlignment(SwingConstants.CENTER);
            }
            case 4 -> {
                this.setHorizontalAlignment(SwingConstants.RIGHT);
            }

            default -> {
                this.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }

        if (row % 2 == 0) {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // The three icons follow the document's state: waiting for the full XML, complete but not
        // imported, then imported.
        if (column == table.getColumnModel().getColumnIndex("Situação")) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (!doc.isXmlCompleto()) {
                icone = new ImageIcon(loader.getResource("images/aguardando_xml.png"));
            } else if (doc.isXmlCompleto() && !doc.isImportada()) {
                icone = new ImageIcon(loader.getResource("images/pronto_para_importar.png"));
            } else if (doc.isImportada()) {
                icone = new ImageIcon(loader.getResource("images/xml_importado.png"));
            }
        }

        // Formatação para o CNPJ.
        if (column == 3 && value instanceof String && String.valueOf(value).length() == 14) {
            // Only 14-character text in column 3 is masked, e.g. 12345678000195 becomes
            // 12.345.678/0001-95.
            value = formatCNPJ(String.valueOf(value));
        }

        // Formatação para datas.
        if (value instanceof Date) {
            // Dates show as day/month/year with 24-hour time; the formatter is created anew on
            // each call.
            value = sdf.format(value);
        }

        if (isSelected) {
            corFonte = UIManager.getColor("Table.selectionForeground");
            corFundo = UIManager.getColor("Table.selectionBackground");
        }

        this.setValue(value);
        this.setIcon(icone);
        this.setForeground(corFonte);
        this.setBackground(corFundo);

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    /**
     * Applies the CNPJ mask step by step by length, so partial input is masked as far as it goes:
     * 3 characters give 12.3, 7 give 12.345.67, 10 give 12.345.678/90. Lengths below 3 or above 14
     * come back unchanged.
     */
    public String formatCNPJ(String string) {

        if (string.length() == 3) {
            string = string.substring(0, 2) + "." + string.substring(2, 3);
        } else if (string.length() >= 4 && string.length() <= 5) {
            string = string.substring(0, 2) + "." + string.substring(2, string.length());
        } else if (string.length() >= 6 && string.length() <= 8) {
            string = string.substring(0, 2) + "." + string.substring(2, 5) + "." + string.substring(5, string.length());
        } else if (string.length() >= 9 && string.length() <= 12) {
            string = string.substring(0, 2) + "." + string.substring(2, 5) + "." + string.substring(5, 8) + "/" + string.substring(8, string.length());
        } else if (string.length() >= 12 && string.length() <= 14) {
            string = string.substring(0, 2) + "." + string.substring(2, 5) + "." + string.substring(5, 8) + "/" + string.substring(8, 12) + "-" + string.substring(12, string.length());
        }

        return string;

    }
}
