package info.valnodor.erp.components.renderer;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.util.LabelHighlighted;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Client table renderer. Rows whose "Situação" is "inativo" get danger colors, and search tokens
 * are highlighted.
 */
public class ClientesCellRenderer extends DefaultTableCellRenderer {

    // Contém a lista de tokens para a pesquisa.
    List<String> tokens = null;

    /**
     * Null turns highlighting off. The list is kept as given.
     */
    public void setTokens(List<String> tokens) {
        this.tokens = tokens;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Antes de alterar o comportamento, chama o método do Renderer padrão do JTable para obter os valores corretos da célula.
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Essas propriedades do LabelHighlighted, serão manipuladas abaixo.
        JLabel l = (JLabel) c;
        // A new LabelHighlighted is built for every cell and copies font, text and colors from the
        // label the default renderer prepared, so highlighting never carries over between cells.
        LabelHighlighted label = new LabelHighlighted();
        label.setFont(l.getFont());
        label.setText(l.getText());
        label.setBackground(l.getBackground());
        label.setForeground(l.getForeground());
        label.setHorizontalTextPosition(l.getHorizontalTextPosition());

        Color corFonte = null;
        Color corFundo = null;
        ImageIcon icone = null;

        // Alinhamento central.
        if (column == getColumn(table, "#") || column == getColumn(table, "Tipo") || column == getColumn(table, "Situação")) {
            // Columns are matched by header name. A missing header yields -2, which never matches
            // a real column.
            label.setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "Código")) {
            label.setHorizontalAlignment(SwingConstants.CENTER);

        } else if (column == getColumn(table, "UN")) {
            label.setHorizontalAlignment(SwingConstants.CENTER);

        } else if
            // Alinhamento à direita.
            (column == getColumn(table, "Quantidade")) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == getColumn(table, "Valor Unitário")) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            } else if (column == getColumn(table, "Valor Total")) {
                label.setHorizontalAlignment(SwingConstants.RIGHT);
            } else
            /* Alinhamento para todas as células das colunas com texto, caso não possua nada especificado acima, irá alinhar à esquerda. */ {
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }

        // Fundo padrão para cada linha (Sem seleção).
        if (row % 2 == 0) {
            // Zebra colors: even rows use rowPair and odd rows use rowOdd.
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowPair.background", Color.WHITE);
        } else {
            corFonte = FlatUIUtils.getUIColor("Table.foreground", Color.BLACK);
            corFundo = FlatUIUtils.getUIColor("Table.rowOdd.background", Color.WHITE);
        }

        // Trata a situação do cliente.
        String status = (String) table.getValueAt(row, getColumn(table, "Situação"));
        // The table must have a "Situação" column holding String or null, since index -2 makes
        // getValueAt fail. A null status keeps the zebra colors, and the comparison ignores case.
        if ("inativo".equalsIgnoreCase(status)) {
            // UIManager returns null for an undefined key, leaving the label without an explicit
            // color.
            corFonte = UIManager.getColor("ValnoDor.Table.danger.foreground");
            corFundo = UIManager.getColor("ValnoDor.Table.danger.background");
        }

        // Cor quando selecionado a linha.
        if (isSelected) {
            // Selection overrides both the zebra and the inactive colors.
            corFonte = UIManager.getColor("Table.selectionForeground");
            corFundo = UIManager.getColor("Table.selectionBackground");
        }

        label.setForeground(corFonte);
        label.setBackground(corFundo);
        label.setIcon(icone);

        if (tokens != null) {
            label.highlightText(tokens);
        }

        return label;
    }

    // O nome da coluna deve ser passado como parâmetro.
    private int getColumn(JTable table, String nome) {
        // Stays -2 when the lookup throws for a missing name, so no real column index equals it.
        int coluna = -2;
        try {
            coluna = table.getColumnModel().getColumnIndex(nome);
        } catch (Exception ex) {
        }
        return coluna;
    }
}
