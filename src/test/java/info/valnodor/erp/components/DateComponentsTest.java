/*
 * Checks typed dates in two inputs, running each test body inside invokeAndWait so an assertion
 * error inside it fails the test. The table cell editor turns an ISO string into dd/MM/yyyy text
 * and back into a LocalDate, and refuses dates that do not exist. DatePicker reads a date or a
 * range from its editor field when an action event is fired. EDatePicker's text field is fed
 * synthetic key events to check how its mask handles typing, overtyping a selection and changing
 * one digit.
 */
package info.valnodor.erp.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.editor.EDateTableEditor;

import java.awt.event.KeyEvent;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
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
            // The cell value is given as the ISO string "2024-03-05" and is expected back as
            // 05/03/2024 in the editing field.
            JFormattedTextField campo = (JFormattedTextField) editor.getTableCellEditorComponent(new JTable(), "2024-03-05", true, 0, 0);
            assertEquals("05/03/2024", campo.getText());
            campo.setText("31/02/2024");
            // 31 February does not exist, so stopCellEditing must return false and keep editing;
            // 29/02 is accepted because 2024 is a leap year.
            assertFalse(editor.stopCellEditing());
            campo.setText("29/02/2024");
            assertTrue(editor.stopCellEditing());
            assertEquals(LocalDate.of(2024, 2, 29), editor.getCellEditorValue());
            // Empty text must end editing with a null value, not an error.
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
            // postActionEvent fires the field's action listeners as Enter would; the picker is
            // expected to parse then and notify once.
            campo.postActionEvent();
            assertEquals(LocalDate.of(2024, 2, 29), picker.getSelectedDate());
            assertEquals(1, avisos.get());
            campo.setText("31/02/2024");
            campo.postActionEvent();
            // An impossible date leaves the previous selection, and the field is expected to show
            // that date again.
            assertEquals(LocalDate.of(2024, 2, 29), picker.getSelectedDate());
            assertEquals("29/02/2024", campo.getText());
            campo.setText("");
            campo.postActionEvent();
            assertFalse(picker.isDateSelected());

            picker.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
            // The range is typed end-first; the expected result is ordered ascending as ISO
            // strings.
            campo.setText("10/03/2024 a 01/03/2024");
            campo.postActionEvent();
            assertArrayEquals(new String[]{"2024-03-01", "2024-03-10"}, picker.getSelectedDateRangeAsString());
        });
    }

    @Test
    void datePickerDigitadoSobreDataInteira() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            EDatePicker picker = new EDatePicker();
            JFrame janela = new JFrame();
            janela.add(picker);
            janela.pack();
            // The picker is shown in a packed, visible frame; the finally block disposes it even
            // when an assertion fails.
            janela.setVisible(true);
            try {
                JTextField campo = picker.getComponentDateTextField();
                // Eight digits with no separators: the mask is expected to insert the slashes,
                // giving 12/03/2024.
                digitar(campo, "12032024");
                assertEquals("12/03/2024", campo.getText());
                // the whole date selected and a new one typed over it
                campo.selectAll();
                digitar(campo, "01012023");
                assertEquals("01/01/2023", campo.getText());
                // one digit changed in place: Home, Delete, the new digit
                tecla(campo, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED);
                // From 01/01/2023, Home then Delete removes the first digit and typing 2 is
                // expected to give 21/01/2023.
                tecla(campo, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
                digitar(campo, "2");
                assertEquals("21/01/2023", campo.getText());
            } finally {
                janela.dispose();
            }
        });
    }

    private static void digitar(JTextField campo, String texto) {
        for (char c : texto.toCharArray()) {
            // The key code for each character comes from getExtendedKeyCodeForChar.
            tecla(campo, KeyEvent.getExtendedKeyCodeForChar(c), c);
        }
    }

    /**
     * Sends pressed, then typed only for keys with a character, then released, all with the same
     * timestamp and no modifiers; dispatchEvent hands them straight to the field, so focus is not
     * needed.
     */
    private static void tecla(JTextField campo, int codigo, char caractere) {
        long agora = System.currentTimeMillis();
        campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_PRESSED, agora, 0, codigo, caractere));
        if (caractere != KeyEvent.CHAR_UNDEFINED) {
            campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_TYPED, agora, 0, KeyEvent.VK_UNDEFINED, caractere));
        }
        campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_RELEASED, agora, 0, codigo, caractere));
    }
}
