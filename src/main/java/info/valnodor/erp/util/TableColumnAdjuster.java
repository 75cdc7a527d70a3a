package info.valnodor.erp.util;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Sets the column widths of a JTable. adjustColumns fits every column to its header and cells
 * (plus the spacing); adjustColumn gives a named column (by header text) a fixed width. With
 * dynamic adjustment on, the widths are applied again whenever the table's model or its data
 * change, so they survive a reload of the rows.
 */
public class TableColumnAdjuster implements PropertyChangeListener, TableModelListener {

    private static final int ESPACO_PADRAO = 6;

    private final JTable table;
    private final int spacing;
    private final Map<String, Integer> larguras = new LinkedHashMap<>();
    private boolean ajustarTodas;
    private boolean dynamicAdjustment;
    private boolean agendado;

    public TableColumnAdjuster(JTable table) {
        this(table, ESPACO_PADRAO);
    }

    public TableColumnAdjuster(JTable table, int spacing) {
        this.table = table;
        this.spacing = spacing;
    }

    /** Fits every column to the widest of its header and cells. */
    public void adjustColumns() {
        ajustarTodas = true;
        aplicar();
    }

    /** Gives the column whose header is nome the width largura; an unknown name is ignored. */
    public void adjustColumn(String nome, int largura) {
        larguras.put(nome, largura);
        aplicarLargura(nome, largura);
    }

    public void setDynamicAdjustment(boolean dynamicAdjustment) {
        if (this.dynamicAdjustment == dynamicAdjustment) {
            return;
        }
        if (dynamicAdjustment) {
            table.addPropertyChangeListener("model", this);
            table.getModel().addTableModelListener(this);
        } else {
            table.removePropertyChangeListener("model", this);
            table.getModel().removeTableModelListener(this);
        }
        this.dynamicAdjustment = dynamicAdjustment;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        if (e.getOldValue() instanceof TableModel) {
            ((TableModel) e.getOldValue()).removeTableModelListener(this);
        }
        if (e.getNewValue() instanceof TableModel) {
            ((TableModel) e.getNewValue()).addTableModelListener(this);
        }
        agendar();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        agendar();
    }

    /** Model events can come in bursts (one per row); the widths are applied once after them. */
    private void agendar() {
        if (agendado) {
            return;
        }
        agendado = true;
        SwingUtilities.invokeLater(() -> {
            agendado = false;
            aplicar();
        });
    }

    private void aplicar() {
        if (ajustarTodas) {
            TableColumnModel colunas = table.getColumnModel();
            for (int i = 0; i < colunas.getColumnCount(); i++) {
                ajustarAoConteudo(i);
            }
        }
        larguras.forEach(this::aplicarLargura);
    }

    private void aplicarLargura(String nome, int largura) {
        TableColumnModel colunas = table.getColumnModel();
        for (int i = 0; i < colunas.getColumnCount(); i++) {
            TableColumn coluna = colunas.getColumn(i);
            if (Objects.equals(String.valueOf(coluna.getHeaderValue()), nome)) {
                definirLargura(coluna, largura);
            }
        }
    }

    private void ajustarAoConteudo(int indice) {
        TableColumn coluna = table.getColumnModel().getColumn(indice);
        int largura = larguraCabecalho(coluna);
        for (int row = 0; row < table.getRowCount(); row++) {
            TableCellRenderer renderer = table.getCellRenderer(row, indice);
            Component c = table.prepareRenderer(renderer, row, indice);
            largura = Math.max(largura, c.getPreferredSize().width + table.getIntercellSpacing().width);
        }
        definirLargura(coluna, largura + spacing);
    }

    private int larguraCabecalho(TableColumn coluna) {
        JTableHeader header = table.getTableHeader();
        if (header == null) {
            return 0;
        }
        TableCellRenderer renderer = coluna.getHeaderRenderer();
        if (renderer == null) {
            renderer = header.getDefaultRenderer();
        }
        Component c = renderer.getTableCellRendererComponent(table, coluna.getHeaderValue(), false, false, -1,
                coluna.getModelIndex());
        return c.getPreferredSize().width;
    }

    private void definirLargura(TableColumn coluna, int largura) {
        JTableHeader header = table.getTableHeader();
        if (header != null) {
            header.setResizingColumn(coluna);
        }
        coluna.setPreferredWidth(largura);
        coluna.setWidth(largura);
    }

}
