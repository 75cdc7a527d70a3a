// Stand-in for towel-project (com.towel.swing.table.ObjectTableModel): written from the callers in this project.
package com.towel.swing.table;

import com.towel.bean.Formatter;
import com.towel.el.annotation.AnnotationResolver;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a list of beans. The columns come from an AnnotationResolver and a list like
 * "id:Código,nome:Nome"; a cell shows the property value passed through the field's
 * {@code @Resolvable} formatter (null values stay empty), and an edited cell is written back
 * through the formatter's parse. Columns are read-only unless made editable with
 * setColEditable or setEditableDefault.
 */
public class ObjectTableModel<T> extends AbstractTableModel {

    private final List<AnnotationResolver.Column> cols;
    private final List<T> data = new ArrayList<>();
    private final Boolean[] colEditable;
    private boolean editableDefault;

    public ObjectTableModel(AnnotationResolver resolver, String colunas) {
        this.cols = resolver.resolveCols(colunas);
        this.colEditable = new Boolean[cols.size()];
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return cols.size();
    }

    @Override
    public String getColumnName(int column) {
        return cols.get(column).getName();
    }

    /**
     * Matches the header first, then the property path, so both findColumn("Lançamento") and
     * findColumn("dataLanc") find the column "dataLanc:Lançamento". -1 when neither matches.
     */
    @Override
    public int findColumn(String nome) {
        int col = super.findColumn(nome);
        if (col < 0) {
            for (int i = 0; i < cols.size(); i++) {
                if (cols.get(i).getPath().equals(nome)) {
                    return i;
                }
            }
        }
        return col;
    }

    /**
     * Formatted columns are Object (the formatter decides what is shown); the others report the
     * property type, boxed, so JTable picks its renderer and editor for numbers and booleans.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        AnnotationResolver.Column col = cols.get(column);
        if (col.getFormatter() != null) {
            return Object.class;
        }
        return box(col.getType());
    }

    @Override
    public Object getValueAt(int row, int column) {
        AnnotationResolver.Column col = cols.get(column);
        Object valor = col.getValue(data.get(row));
        if (valor == null || col.getFormatter() == null) {
            return valor;
        }
        return col.getFormatter().format(valor);
    }

    /**
     * A value of the property's type is stored as it is; anything else (the text of an edited
     * cell) goes through the column formatter's parse first.
     */
    @Override
    public void setValueAt(Object valor, int row, int column) {
        AnnotationResolver.Column col = cols.get(column);
        Formatter formatter = col.getFormatter();
        Object novo = valor;
        if (valor != null && formatter != null && !box(col.getType()).isInstance(valor)) {
            novo = formatter.parse(valor);
        }
        if (novo == null && col.getType().isPrimitive()) {
            return;
        }
        col.setValue(data.get(row), novo);
        fireTableCellUpdated(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return colEditable[column] != null ? colEditable[column] : editableDefault;
    }

    public void setColEditable(int column, boolean editable) {
        colEditable[column] = editable;
    }

    /** Editability of every column not set through setColEditable. */
    public void setEditableDefault(boolean editable) {
        this.editableDefault = editable;
    }

    public T getValue(int row) {
        return data.get(row);
    }

    public void add(T objeto) {
        data.add(objeto);
        fireTableRowsInserted(data.size() - 1, data.size() - 1);
    }

    public void addAll(List<T> objetos) {
        if (objetos == null || objetos.isEmpty()) {
            return;
        }
        int inicio = data.size();
        data.addAll(objetos);
        fireTableRowsInserted(inicio, data.size() - 1);
    }

    public void remove(int row) {
        data.remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void remove(T objeto) {
        int row = data.indexOf(objeto);
        if (row >= 0) {
            remove(row);
        }
    }

    public void clear() {
        int tamanho = data.size();
        if (tamanho > 0) {
            data.clear();
            fireTableRowsDeleted(0, tamanho - 1);
        }
    }

    /** The rows themselves (a live list, in model order). */
    public List<T> getData() {
        return data;
    }

    private static Class<?> box(Class<?> tipo) {
        if (!tipo.isPrimitive()) {
            return tipo;
        }
        if (tipo == boolean.class) return Boolean.class;
        if (tipo == int.class) return Integer.class;
        if (tipo == long.class) return Long.class;
        if (tipo == double.class) return Double.class;
        if (tipo == float.class) return Float.class;
        if (tipo == short.class) return Short.class;
        if (tipo == byte.class) return Byte.class;
        if (tipo == char.class) return Character.class;
        return tipo;
    }
}
