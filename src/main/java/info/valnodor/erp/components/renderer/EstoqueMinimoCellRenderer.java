package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Minimum stock renderer. It runs the default rendering first and then overrides alignment and
 * colors, so the colors set here win over super's.
 */
public class EstoqueMinimoCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Executa o render padrão para obter os valores das células.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Declaração de variáveis.
        Color corFonte = null;
        Color corFundo = null;
        Icon icone = null;

        // Alinhamento central.
        if (column == getColumn(table, "Cod. Produto") || column == getColumn(table, "Estoque Atual") || column == getColumn(table, "Estoque Mínimo")
                || column == getColumn(table, "Estoque Falta") || column == getColumn(table, "Cod. Fornecedor")) {
            // Header names must match exactly, accents included. A missing header yields -2 and
            // never matches.
            this.setHorizontalAlignment(SwingConstants.CENTER);

        } else if
            // Alinhamento para o valor, sempre será a direita.
            (column == getColumn(table, "Valor Última Compra")) {
                this.setHorizontalAlignment(SwingConstants.RIGHT);

            } else
            /* Alinhamento para todas as células das colunas com texto, caso não possua nada especificado acima, irá alinhar à esquerda. */ {
                this.setHorizontalAlignment(SwingConstants.LEFT);
            }

        // Cores da linha padrão e zebrado.
        if (row % 2 == 0) {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // Cor da linha selecionada.
        if (table.isRowSelected(row) && isSelected) {
            // Row selection colors come from custom UI keys with a blue fallback. Column selection
            // below overrides them when both apply.
            corFonte = FlatUIUtils.getUIColor("TableSelectedForeground", Color.WHITE);
            corFundo = FlatUIUtils.getUIColor("TableSelectedBackground", new Color(47, 134, 222));
        }

        // Cor da coluna selecionada.
        if (table.isColumnSelected(column) && isSelected) {
            corFonte = FlatUIUtils.getUIColor("TableColumnSelectedForeground", Color.WHITE);
            corFundo = FlatUIUtils.getUIColor("TableColumnSelectedBackground", new Color(47, 134, 222));
        }

        // Cria um ToolTipText na célula se o objeto for String.
        if (value instanceof String) {
            // Only String values set a tooltip.
            this.setToolTipText((String) value);
        } else {
            this.setToolTipText(null);
        }

        // Atribui os valores e retorna o componente para a célula.
        this.setValue(value);
        this.setIcon(icone);
        this.setForeground(corFonte);
        this.setBackground(corFundo);

        return this;
    }

    // O nome da coluna deve ser passado como parâmetro.
    private int getColumn(JTable table, String nome) {
        // Stays -2 when the lookup throws, so no real column index equals it.
        int coluna = -2;
        try {
            coluna = table.getColumnModel().getColumnIndex(nome);
        } catch (Exception ex) {
        }
        return coluna;
    }

    // O nome da coluna deve ser passado como parâmetro.
    private boolean isColumnExiste(JTable table, String nome) {
        boolean existe = false;
        try {
            // True only when the name is found. With the default column model a missing name
            // throws, which is caught as false.
            existe = table.getColumnModel().getColumnIndex(nome) != -1;
        } catch (Exception ex) {
            existe = false;
        }
        return existe;
    }
}
