// Stand-in for towel-project (com.towel.swing.table.TableFilter): written from the callers in this project.
package com.towel.swing.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Sorting and filtering on a JTable's header: a click on a header sorts by that column, a
 * double-click asks for a text and keeps only the rows whose cell in that column contains it
 * (ignoring case; an empty text removes that column's filter). Filters of several columns
 * combine. View rows then differ from model rows: getModelRow converts.
 */
public class TableFilter {

    private final JTable table;
    private final TableRowSorter<TableModel> sorter;
    private final Map<Integer, String> filtros = new HashMap<>();
    private List<? extends RowSorter.SortKey> ordemAntesDoClique = new ArrayList<>();

    public TableFilter(JTable table) {
        this.table = table;
        this.sorter = new TableRowSorter<>(table.getModel());
        table.setRowSorter(sorter);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 1) {
                    ordemAntesDoClique = sorter.getSortKeys();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }
                int viewCol = table.columnAtPoint(e.getPoint());
                if (viewCol < 0) {
                    return;
                }
                // The two clicks also toggled the sort: keep the order from before them.
                sorter.setSortKeys(ordemAntesDoClique);
                int col = table.convertColumnIndexToModel(viewCol);
                SwingUtilities.invokeLater(() -> pedirFiltro(col));
            }
        });
    }

    /** Model row of a view row. */
    public int getModelRow(int viewRow) {
        return table.convertRowIndexToModel(viewRow);
    }

    private void pedirFiltro(int col) {
        String atual = filtros.getOrDefault(col, "");
        Object texto = JOptionPane.showInputDialog(table, "Mostrar linhas em que \"" + table.getModel().getColumnName(col) + "\" contém:",
                "Filtro", JOptionPane.QUESTION_MESSAGE, null, null, atual);
        if (texto == null) {
            return;
        }
        if (texto.toString().trim().isEmpty()) {
            filtros.remove(col);
        } else {
            filtros.put(col, texto.toString().trim().toLowerCase(Locale.ROOT));
        }
        aplicar();
    }

    private void aplicar() {
        if (filtros.isEmpty()) {
            sorter.setRowFilter(null);
            return;
        }
        Map<Integer, String> ativos = new HashMap<>(filtros);
        sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                for (Map.Entry<Integer, String> filtro : ativos.entrySet()) {
                    Object valor = entry.getValue(filtro.getKey());
                    String texto = valor == null ? "" : valor.toString().toLowerCase(Locale.ROOT);
                    if (!texto.contains(filtro.getValue())) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
