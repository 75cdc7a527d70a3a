package info.valnodor.erp.components.editor;

import java.awt.Color;
import java.awt.Component;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

/**
 * Table cell editor for dates: a dd/MM/yyyy masked field whose value is a {@link LocalDate}. The
 * cell value may come as LocalDate, java.util.Date or dd/MM/yyyy (or yyyy-MM-dd) text. An invalid
 * date keeps the editor open with a red border; an empty field gives null.
 */
public class EDateTableEditor extends AbstractCellEditor implements TableCellEditor {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);

    private final JFormattedTextField field = new JFormattedTextField();
    private LocalDate value;

    public EDateTableEditor() {
        try {
            MaskFormatter mask = new MaskFormatter("##/##/####");
            mask.setPlaceholderCharacter('_');
            mask.setValueContainsLiteralCharacters(true);
            field.setFormatterFactory(new DefaultFormatterFactory(mask));
        } catch (ParseException ex) {
            throw new IllegalStateException(ex);
        }
        field.setFocusLostBehavior(JFormattedTextField.PERSIST);
        field.setHorizontalAlignment(JFormattedTextField.CENTER);
        field.addActionListener(e -> stopCellEditing());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        LocalDate date = toLocalDate(value);
        field.setBorder(BorderFactory.createLineBorder(table.getGridColor()));
        field.setValue(date == null ? null : date.format(FORMAT));
        field.setText(date == null ? "" : date.format(FORMAT));
        // Caret at the start so typing overwrites the mask from the day.
        SwingUtilities.invokeLater(() -> field.setCaretPosition(0));
        return field;
    }

    @Override
    public Object getCellEditorValue() {
        return value;
    }

    @Override
    public boolean stopCellEditing() {
        String text = field.getText() == null ? "" : field.getText();
        if (!text.matches(".*\\d.*")) {
            value = null;
            return super.stopCellEditing();
        }
        try {
            value = LocalDate.parse(text.trim(), FORMAT);
        } catch (DateTimeParseException ex) {
            field.setBorder(BorderFactory.createLineBorder(Color.RED));
            return false;
        }
        return super.stopCellEditing();
    }

    /**
     * Converts the cell value into a date; text that is not a date gives null.
     */
    static LocalDate toLocalDate(Object value) {
        if (value instanceof LocalDate date) {
            return date;
        }
        if (value instanceof java.sql.Date date) {
            return date.toLocalDate();
        }
        if (value instanceof Date date) {
            return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        }
        if (value != null) {
            String text = value.toString().trim();
            try {
                return LocalDate.parse(text, FORMAT);
            } catch (DateTimeParseException ex) {
                try {
                    return LocalDate.parse(text);
                } catch (DateTimeParseException ex2) {
                    return null;
                }
            }
        }
        return null;
    }
}
