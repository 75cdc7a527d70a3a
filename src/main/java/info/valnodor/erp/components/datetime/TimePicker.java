/*
 * Keeps one optional LocalTime and mirrors it into a bound text field. The field uses HH:mm with a
 * mask in the 24-hour view and free hh:mm a text otherwise. A clock button opens this panel in a
 * popup with hour and minute spinners, which start at the current selection or the current time.
 * Only the OK button moves the spinner values into the selection. Typed text is read into the
 * selection on focus loss or Enter. Changes are not announced to anyone; callers read
 * getSelectedTime when needed.
 */
package info.valnodor.erp.components.datetime;

import com.formdev.flatlaf.FlatClientProperties;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.net.URL;
import java.text.ParseException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Time picker tied to a text field by {@link #setEditor}: the field shows the time (HH:mm, or
 * hh:mm AM/PM without the 24-hour view) and gets a clock button opening hour and minute spinners.
 * A time typed in the field is taken when it loses the focus or on Enter.
 */
public class TimePicker extends JPanel {

    private static final Logger log = LoggerFactory.getLogger(TimePicker.class);
    private static final DateTimeFormatter FORMAT_24 = DateTimeFormatter.ofPattern("HH:mm");
    /**
     * The AM/PM marker text comes from the default locale of the formatter.
     */
    private static final DateTimeFormatter FORMAT_12 = DateTimeFormatter.ofPattern("hh:mm a");

    private LocalTime selectedTime;
    /**
     * False by default, so until set24HourView(true) the field has no mask and uses the 12-hour
     * pattern.
     */
    private boolean hour24View;
    private JFormattedTextField editor;
    private final JPopupMenu popup = new JPopupMenu();
    /**
     * The model ranges match LocalTime's hour and minute ranges, so LocalTime.of in the OK handler
     * gets valid values.
     */
    private final JSpinner jsHora = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
    private final JSpinner jsMinuto = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));

    public TimePicker() {
        super(new FlowLayout(FlowLayout.CENTER, 6, 6));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(jsHora);
        add(new JLabel(":"));
        add(jsMinuto);
        JButton jbOk = new JButton("OK");
        jbOk.addActionListener(e -> {
            // The spinner values become the selection only when OK is pressed; closing the popup
            // any other way keeps the old time.
            setSelectedTime(LocalTime.of((Integer) jsHora.getValue(), (Integer) jsMinuto.getValue()));
            popup.setVisible(false);
        });
        add(jbOk);
        popup.setLayout(new BorderLayout());
        popup.add(this, BorderLayout.CENTER);
    }

    public void set24HourView(boolean hour24View) {
        this.hour24View = hour24View;
        // The mask is installed before the text is rewritten, so the text fits the new format.
        instalarMascara();
        atualizarEditor();
    }

    public void setEditor(JFormattedTextField editor) {
        this.editor = editor;
        JButton button = new JButton();
        URL url = TimePicker.class.getClassLoader().getResource("icons/icons8_clock_20px_1.png");
        if (url != null) {
            button.setIcon(new ImageIcon(url));
        } else {
            button.setText("▾");
        }
        button.setFocusable(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        button.addActionListener(e -> showPopup());
        editor.putClientProperty(FlatClientProperties.TEXT_FIELD_TRAILING_COMPONENT, button);
        // PERSIST keeps typed text on focus loss; lerEditor does the parsing.
        editor.setFocusLostBehavior(JFormattedTextField.PERSIST);
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                lerEditor();
            }
        });
        editor.addActionListener(e -> lerEditor());
        instalarMascara();
        atualizarEditor();
    }

    public LocalTime getSelectedTime() {
        return selectedTime;
    }

    public void setSelectedTime(LocalTime time) {
        // Only the field is updated; no event is fired.
        this.selectedTime = time;
        atualizarEditor();
    }

    /**
     * The time as HH:mm (24 hours, whatever the view), or an empty string when none is selected.
     */
    public String getSelectedTimeAsString() {
        // Always 24-hour: 14:05 gives "14:05" even when the field shows "02:05 PM".
        return selectedTime == null ? "" : selectedTime.format(FORMAT_24);
    }

    private DateTimeFormatter formatter() {
        return hour24View ? FORMAT_24 : FORMAT_12;
    }

    private void instalarMascara() {
        if (editor == null) {
            return;
        }
        if (hour24View) {
            try {
                MaskFormatter mask = new MaskFormatter("##:##");
                mask.setPlaceholderCharacter('_');
                mask.setValueContainsLiteralCharacters(true);
                editor.setFormatterFactory(new DefaultFormatterFactory(mask));
            } catch (ParseException ex) {
                log.error("Máscara de hora inválida", ex);
            }
        } else {
            // With no formatter factory, the field accepts the free 12-hour text with its AM/PM
            // marker.
            editor.setFormatterFactory(null);
        }
    }

    private void atualizarEditor() {
        if (editor == null) {
            return;
        }
        String text = selectedTime == null ? "" : selectedTime.format(formatter());
        if (!text.equals(editor.getText())) {
            // The text is also set directly, since the field may have no formatter to turn the
            // value into text.
            editor.setValue(text.isEmpty() ? null : text);
            editor.setText(text);
        }
    }

    private void lerEditor() {
        String text = editor.getText() == null ? "" : editor.getText().trim();
        // Text with no digit, such as an empty field or "__:__", clears the selection but leaves
        // the field text as it is.
        if (!text.matches(".*\\d.*")) {
            selectedTime = null;
            return;
        }
        try {
            // Upper-cased because parsing is case-sensitive, so lower-case "pm" matches an
            // upper-case marker.
            selectedTime = LocalTime.parse(text.toUpperCase(), formatter());
        } catch (DateTimeParseException ex) {
            // An invalid time puts back the last valid one.
            atualizarEditor();
        }
    }

    private void showPopup() {
        if (editor == null || !editor.isEnabled()) {
            return;
        }
        // Typed text is read first, so the spinners open on what the field shows.
        lerEditor();
        // With no selection, the spinners start at the current time.
        LocalTime time = selectedTime != null ? selectedTime : LocalTime.now();
        jsHora.setValue(time.getHour());
        jsMinuto.setValue(time.getMinute());
        popup.pack();
        popup.show(editor, 0, editor.getHeight());
    }
}
