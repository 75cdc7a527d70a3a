package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ABC curve renderer. The background fades from light green on the first row toward light red on
 * the last, except the "#" column, which keeps zebra colors.
 */
public class CurvaABCCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        Color corFonte = new Color(56, 56, 56);
        ImageIcon icone = null;

        // Alinhamento central.
        if (column == getColumn(table, "#") || column == getColumn(table, "Código")) {
            // Columns are matched by header name. A missing header yields -2 and never matches.
            setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "Total")) {
            setHorizontalAlignment(SwingConstants.RIGHT);

        } else
            /* Alinhamento para todas as células das colunas com texto, caso não possua nada especificado acima, irá alinhar à esquerda. */ {
                setHorizontalAlignment(SwingConstants.LEFT);
            }

        // Gradiente de cor do fundo conforme a posição da linha.
        Color startColor = new Color(192, 252, 209); // cor inicial (verde claro)
        Color endColor = new Color(252, 192, 196);   // cor final (vermelho claro)

        // The ratio is 0 for the first row and (n-1)/n for the last, so the last row stops just
        // short of endColor. With 10 rows, row 5 gives ratio 0.5: red 0.5*252+0.5*192 = 222, green
        // 222, blue 202.5 truncated to 202.
        float ratio = (float) row / (float) table.getRowCount(); // progresso de 0 a 1

        int red = (int) (ratio * endColor.getRed() + (1 - ratio) * startColor.getRed());
        int green = (int) (ratio * endColor.getGreen() + (1 - ratio) * startColor.getGreen());
        int blue = (int) (ratio * endColor.getBlue() + (1 - ratio) * startColor.getBlue());

        Color corFundo = new Color(red, green, blue);

        // Define a cor de fundo e fonte.
        if (column == getColumn(table, "#")) {
            if (row % 2 == 0) {
                corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
            } else {
                corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
                corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
            }
        }

        if (isSelected) {
            corFonte = new Color(255, 255, 255);
            corFundo = new Color(51, 153, 255);
        }

        // Cria um ToolTipText na célula se o objeto for String.
        if (value instanceof String) {
            this.setToolTipText((String) value);
        } else {
            this.setToolTipText(null);
        }

        // DefaultTableCellRenderer's setForeground and setBackground also store the unselected
        // colors, so setting them before calling super makes super reuse them.
        this.setValue(value);
        this.setIcon(icone);
        this.setForeground(corFonte);
        this.setBackground(corFundo);

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }

    // O nome da coluna deve ser passado como parâmetro.
    private int getColumn(JTable table, String nome) {
        int coluna = -2;
        try {
            coluna = table.getColumnModel().getColumnIndex(nome);
        } catch (Exception ex) {
        }
        return coluna;
    }

}
