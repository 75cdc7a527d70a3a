package info.valnodor.erp.components;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Popup of a table header listing the columns with a check box each, to hide or show them. A
 * hidden column keeps its place in the column model (the screens find columns by index and name)
 * but gets width 0. The choice is kept per screen (the name given) and per column header in the
 * user preferences, and applied again when the screen opens.
 */
public class TableHeaderPopupMenu extends JPopupMenu {

    private static final String PREFS_NODE = "info/valnodor/erp/colunas";

    private final JTable table;
    private final Preferences prefs;
    /**
     * Width each hidden column had before hiding, to give it back.
     */
    private final Map<TableColumn, Integer> larguras = new HashMap<>();

    public TableHeaderPopupMenu(JTable table, String nomeTela) {
        this.table = table;
        this.prefs = Preferences.userRoot().node(PREFS_NODE).node(nomeTela);
        aplicarPreferencias();
        // The items are rebuilt each time, so columns set after construction are listed too.
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                construirItens();
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    private void construirItens() {
        removeAll();
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            String nome = nome(column);
            if (nome.isBlank()) {
                continue;
            }
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(nome, !larguras.containsKey(column));
            item.addActionListener(e -> {
                setVisivel(column, item.isSelected());
                prefs.putBoolean(nome, item.isSelected());
            });
            add(item);
        }
        addSeparator();
        JMenuItem exibirTodas = new JMenuItem("Exibir todas");
        exibirTodas.addActionListener(e -> {
            for (int i = 0; i < model.getColumnCount(); i++) {
                TableColumn column = model.getColumn(i);
                setVisivel(column, true);
                prefs.remove(nome(column));
            }
        });
        add(exibirTodas);
    }

    private void aplicarPreferencias() {
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            String nome = nome(column);
            if (!nome.isBlank() && !prefs.getBoolean(nome, true)) {
                setVisivel(column, false);
            }
        }
    }

    private void setVisivel(TableColumn column, boolean visivel) {
        if (visivel) {
            Integer largura = larguras.remove(column);
            if (largura != null) {
                column.setMinWidth(15);
                column.setMaxWidth(Integer.MAX_VALUE);
                column.setPreferredWidth(largura);
                column.setWidth(largura);
            }
        } else if (!larguras.containsKey(column)) {
            larguras.put(column, Math.max(column.getWidth(), 75));
            column.setMinWidth(0);
            column.setMaxWidth(0);
            column.setPreferredWidth(0);
            column.setWidth(0);
        }
        table.getTableHeader().resizeAndRepaint();
    }

    private static String nome(TableColumn column) {
        Object header = column.getHeaderValue();
        return header == null ? "" : header.toString();
    }
}
