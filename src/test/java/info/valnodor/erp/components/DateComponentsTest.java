package info.valnodor.erp.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.editor.EDateTableEditor;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The dates typed in the table date editor (installment grids) and in the DatePicker field
 * (the period filters of the lists): impossible dates refused, empty gives no date.
 */
class DateComponentsTest extends ErpTest {

    @Test
    void editorDeDataNaTabela() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EDateTableEditor editor = new EDateTableEditor();
            JFormattedTextField campo = (JFormattedTextField) editor.getTableCellEditorComponent(new JTable(), "2024-03-05", true, 0, 0);
            assertEquals("05/03/2024", campo.getText());
            campo.setText("31/02/2024");
            assertFalse(editor.stopCellEditing());
            campo.setText("29/02/2024");
            assertTrue(editor.stopCellEditing());
            assertEquals(LocalDate.of(2024, 2, 29), editor.getCellEditorValue());
            campo.setText("");
            assertTrue(editor.stopCellEditing());
            assertNull(editor.getCellEditorValue());
        });
    }

    @Test
    void datePickerLeDataDigitada() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DatePicker picker = new DatePicker();
            JFormattedTextField campo = new JFormattedTextField();
            picker.setEditor(campo);
            AtomicInteger avisos = new AtomicInteger();
            picker.addDateSelectionListener(e -> avisos.incrementAndGet());

            campo.setText("29/02/2024");
            campo.postActionEvent();
            assertEquals(LocalDate.of(2024, 2, 29), picker.getSelectedDate());
            assertEquals(1, avisos.get());
            campo.setText("31/02/2024");
            campo.postActionEvent();
            assertEquals(LocalDate.of(2024, 2, 29), picker.getSelectedDate());
            assertEquals("29/02/2024", campo.getText());
            campo.setText("");
            campo.postActionEvent();
            assertFalse(picker.isDateSelected());

            picker.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
            campo.setText("10/03/2024 a 01/03/2024");
            campo.postActionEvent();
            assertArrayEquals(new String[]{"2024-03-01", "2024-03-10"}, picker.getSelectedDateRangeAsString());
        });
    }
}
