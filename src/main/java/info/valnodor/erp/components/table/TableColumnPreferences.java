/*
 * Restores per-column widths from Java user preferences under the node TableColumnWidthPrefs. Each
 * column is keyed by its identifier. Without a stored value, a width comes from a small table
 * keyed by header text, or 75 otherwise. loadPreferences walks the current column model, so it
 * must run after the columns exist. savePreferences writes widths back under the same keys.
 */
package info.valnodor.erp.components.table;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnPreferences {

    /**
     * Header text mapped to fallback width, consulted only when no preference is stored.
     */
    private Map<String, Integer> defaultWidths;
    private JTable table;
    private Preferences prefs;

    public TableColumnPreferences(JTable table) {
        this.table = table;
        // Every instance uses the same node, so tables whose columns share an identifier share one
        // stored width.
        this.prefs = Preferences.userRoot().node("TableColumnWidthPrefs");

        // Inicializa os padrões de largura
        initializeDefaultWidths();
        setupColumnModelListener();
    }

    private void initializeDefaultWidths() {
        defaultWidths = new HashMap<>();
        defaultWidths.put("First Name", 100);
        defaultWidths.put("Last Name", 150);
        defaultWidths.put("Type", 80);
    }

    private int calculateDefaultWidth(TableColumn column) {
        // Looks up by header text, unlike the preference key, which uses the identifier: a column
        // headed "Type" gets 80 and any unlisted header gets 75.
        String header = column.getHeaderValue().toString();
        return defaultWidths.getOrDefault(header, 75); // Usa 75 se não houver preferência
    }

    // Registra um listener (sem ações) no modelo de colunas
    private void setupColumnModelListener() {
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) { }

            @Override
            public void columnRemoved(TableColumnModelEvent e) { }

            @Override
            public void columnMoved(TableColumnModelEvent e) { }

            @Override
            public void columnMarginChanged(ChangeEvent e) { }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) { }
        });
    }

    // Salva as preferências do usuário no armazenamento de preferências do Java
    private void savePreferences() {
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            int width = column.getWidth();
            // Stores the current on-screen width, not the preferred width.
            prefs.putInt(getColumnKey(column), width);
            System.out.println("Salvando preferências de largura da coluna " + column.getHeaderValue() + " com valor " + width);
        }
    }

    // Carrega as preferências salvas e ajusta a largura das colunas conforme necessário
    public void loadPreferences() {
        TableColumnModel model = table.getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            int defaultWidth = calculateDefaultWidth(column);
            // A stored value wins. With Column_Type unset, a column identified and headed "Type"
            // gets 80.
            int width = prefs.getInt(getColumnKey(column), defaultWidth);
            // Min and max are opened wide so setPreferredWidth does not clamp the width to earlier
            // limits.
            column.setMinWidth(Integer.MIN_VALUE);
            column.setPreferredWidth(width);
            column.setMaxWidth(Integer.MAX_VALUE);
        }
    }

    // Gera uma chave única para cada coluna baseada no seu identificador
    private String getColumnKey(TableColumn column) {
        // getIdentifier falls back to the header value when no identifier was set, so such keys
        // follow the header text.
        return "Column_" + column.getIdentifier().toString();
    }
}
