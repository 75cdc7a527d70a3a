/*
 * Extends the date picker with a themed calendar button and text field, a keyboard mask that
 * builds dd/MM/yyyy while digits are typed, and settings whose colors come from the UIManager.
 * Each key press first passes keyTyped, which limits the characters that may enter, and then
 * keyReleased, which rewrites the digits into the mask. setSettings shows and reads dates in that
 * same dd/MM/yyyy pattern, so text completed by the mask matches what the picker parses. Two
 * nested policies are provided: one highlights today and weekends, the other allows dates only
 * within a fixed span of years.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatTextBorder;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.optionalusertools.DateHighlightPolicy;
import com.github.lgooddatepicker.optionalusertools.DateVetoPolicy;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;

import info.valnodor.erp.util.ResourceUtil;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EDatePicker extends DatePicker {

    /**
     * Restyles parts the base picker has already created: the toggle button becomes an icon-only
     * primary button with a hand cursor, and the text field takes the look and feel's text field
     * background and border, with centered text.
     */
    public EDatePicker() {
        JButton button = super.getComponentToggleCalendarButton();
        button.setHorizontalAlignment(SwingUtilities.CENTER);
        button.setHorizontalTextPosition(SwingUtilities.CENTER);
        button.setBorder(new FlatButtonBorder());
        button.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        button.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Clearing the text leaves only the calendar icon, which the centered alignment and text
        // position place in the middle of the button.
        button.setText(null);
        button.setIcon(ResourceUtil.get("icons8_calendar_20px_1.png")
                .icons().toImageIcon());

        super.getComponentDateTextField().setBackground(UIManager.getColor("TextField.background"));
        super.getComponentDateTextField().setBorder(new FlatTextBorder());
        super.getComponentDateTextField().setHorizontalAlignment(SwingUtilities.CENTER);
        // The two handlers split the mask work: keyTyped decides whether a character may enter,
        // and keyReleased rewrites the digits already in the field.
        super.getComponentDateTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                String date = EDatePicker.this.getComponentDateTextField().getText();
                // Counts the characters that would remain once typing replaces the current
                // selection; with '12/03/2024' in the field and two characters selected, length is
                // 10 - 2 = 8.
                int length = date.length() - (EDatePicker.this.getComponentDateTextField().getSelectionEnd()
                        - EDatePicker.this.getComponentDateTextField().getSelectionStart());
                // Nine or fewer remaining characters leave room for one more, up to the ten of
                // dd/MM/yyyy; only digits and slashes may enter, and any other key is consumed.
                if (length <= 9) {
                    String caracteres = "0987654321/";
                    if (!caracteres.contains(e.getKeyChar() + "")) {
                        e.consume();
                    }
                } else {
                    // At ten or more remaining characters the event is not consumed; its character
                    // is replaced by a form feed instead.
                    e.setKeyChar('\f');
                }
            }

            // Applies the dd/MM/yyyy mask while typing
            @Override
            public void keyReleased(KeyEvent e) {
                // Skipping backspace lets the user delete a slash the mask just
                // added without the slash coming back on release.
                if (e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
                    JTextField campo = (JTextField) e.getSource();
                    // Works on digits only, so slashes typed by hand or added by an earlier
                    // release do not shift the substring positions used below.
                    String data = campo.getText().replaceAll("\\D", "");
                    // Only digit counts of 2, 4 and 8 trigger a rewrite: '12' becomes '12/',
                    // '1203' becomes '12/03/', and '12032024' becomes '12/03/2024'; other counts
                    // such as 3 or 5 are left as typed until the next boundary.
                    if (!"".equals(data) && data.length() == 2) {
                        setTextSeMudou(campo, data.substring(0, 2) + "/");
                    } else if (!"".equals(data) && data.length() == 4) {
                        setTextSeMudou(campo, data.substring(0, 2)
                                + "/"
                                + data.substring(2, 4)
                                + "/");
                    } else if (!"".equals(data) && data.length() == 8) {
                        setTextSeMudou(campo, data.substring(0, 2)
                                + "/"
                                + data.substring(2, 4)
                                + "/"
                                + data.substring(4, 8));
                    }
                }
            }
        });
    }

    // Replaces the text only when it differs, so the caret is kept when nothing changes.
    private static void setTextSeMudou(JTextField campo, String texto) {
        if (!texto.equals(campo.getText())) {
            campo.setText(texto);
        }
    }

    @Override
    public void setSettings(DatePickerSettings settings) {
        // A new DatePickerSettings replaces the argument, so values a caller set on the passed
        // object do not reach the picker; only what is set below applies.
        settings = new DatePickerSettings();

        // Each calendar and text field color is read from a UIManager key named after its area, so
        // the theme has to define these DateArea keys; UIManager.getColor returns null for a key
        // it does not have.
        settings.setColor(DatePickerSettings.DateArea.CalendarBackgroundNormalDates, UIManager.getColor("DateArea.CalendarBackgroundNormalDates"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundOverallCalendarPanel, UIManager.getColor("DateArea.BackgroundOverallCalendarPanel"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundMonthAndYearMenuLabels, UIManager.getColor("DateArea.BackgroundMonthAndYearMenuLabels"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundTodayLabel, UIManager.getColor("DateArea.BackgroundTodayLabel"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundClearLabel, UIManager.getColor("DateArea.BackgroundClearLabel"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundMonthAndYearNavigationButtons, UIManager.getColor("DateArea.BackgroundMonthAndYearNavigationButtons"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundTopLeftLabelAboveWeekNumbers, UIManager.getColor("DateArea.BackgroundTopLeftLabelAboveWeekNumbers"));
        settings.setColor(DatePickerSettings.DateArea.CalendarBackgroundSelectedDate, UIManager.getColor("DateArea.CalendarBackgroundSelectedDate"));
        settings.setColor(DatePickerSettings.DateArea.CalendarBorderSelectedDate, UIManager.getColor("DateArea.CalendarBorderSelectedDate"));
        settings.setColor(DatePickerSettings.DateArea.TextMonthAndYearMenuLabels, UIManager.getColor("DateArea.TextMonthAndYearMenuLabels"));
        settings.setColor(DatePickerSettings.DateArea.TextMonthAndYearNavigationButtons, UIManager.getColor("DateArea.TextMonthAndYearNavigationButtons"));
        settings.setColor(DatePickerSettings.DateArea.TextTodayLabel, UIManager.getColor("DateArea.TextTodayLabel"));
        settings.setColor(DatePickerSettings.DateArea.TextClearLabel, UIManager.getColor("DateArea.TextClearLabel"));
        settings.setColor(DatePickerSettings.DateArea.TextCalendarPanelLabelsOnHover, UIManager.getColor("DateArea.TextCalendarPanelLabelsOnHover"));
        settings.setColor(DatePickerSettings.DateArea.CalendarTextNormalDates, UIManager.getColor("DateArea.CalendarTextNormalDates"));
        settings.setColor(DatePickerSettings.DateArea.CalendarTextWeekdays, UIManager.getColor("DateArea.CalendarTextWeekdays"));
        settings.setColor(DatePickerSettings.DateArea.CalendarTextWeekNumbers, UIManager.getColor("DateArea.CalendarTextWeekNumbers"));
        settings.setColor(DatePickerSettings.DateArea.BackgroundCalendarPanelLabelsOnHover, UIManager.getColor("DateArea.BackgroundCalendarPanelLabelsOnHover"));
        settings.setColor(DatePickerSettings.DateArea.TextFieldBackgroundDisallowedEmptyDate, UIManager.getColor("DateArea.TextFieldBackgroundDisallowedEmptyDate"));
        settings.setColor(DatePickerSettings.DateArea.TextFieldBackgroundInvalidDate, UIManager.getColor("DateArea.TextFieldBackgroundInvalidDate"));
        settings.setColor(DatePickerSettings.DateArea.TextFieldBackgroundValidDate, UIManager.getColor("DateArea.TextFieldBackgroundValidDate"));
        settings.setColor(DatePickerSettings.DateArea.TextFieldBackgroundVetoedDate, UIManager.getColor("DateArea.TextFieldBackgroundVetoedDate"));
        settings.setColor(DatePickerSettings.DateArea.TextFieldBackgroundDisabled, UIManager.getColor("DateArea.TextFieldBackgroundDisabled"));
        settings.setColor(DatePickerSettings.DateArea.DatePickerTextInvalidDate, UIManager.getColor("DateArea.DatePickerTextInvalidDate"));
        settings.setColor(DatePickerSettings.DateArea.DatePickerTextValidDate, UIManager.getColor("DateArea.DatePickerTextValidDate"));
        settings.setColor(DatePickerSettings.DateArea.DatePickerTextVetoedDate, UIManager.getColor("DateArea.DatePickerTextVetoedDate"));
        settings.setColor(DatePickerSettings.DateArea.DatePickerTextDisabled, UIManager.getColor("DateArea.DatePickerTextDisabled"));
        settings.setColorBackgroundWeekdayLabels(UIManager.getColor("Panel.background"), true);
        settings.setColorBackgroundWeekNumberLabels(UIManager.getColor("Panel.background"), true);
        // The calendar border properties list is emptied, and the popup gets a one-pixel line
        // border in the theme's DateArea.borderColor.
        settings.setBorderPropertiesList(new ArrayList<>());
        settings.setBorderCalendarPopup(BorderFactory.createLineBorder(UIManager.getColor("DateArea.borderColor"),1));

        // Today and weekend colors come from LightHighlightPolicy.
        settings.setHighlightPolicy(new LightHighlightPolicy());

        // Both eras use the dd/MM/yyyy pattern that the key mask produces, so a completed masked
        // entry can be parsed as a date.
        settings.setFormatForDatesBeforeCommonEra("dd/MM/yyyy");
        settings.setFormatForDatesCommonEra("dd/MM/yyyy");

        // The settings object is handed to the base picker only after every value above has been
        // filled in.
        super.setSettings(settings);
    }

    /**
     * Allows only dates strictly between two bounds; the last day of 1900 and the last day of 2099
     * are themselves rejected, so the allowed span runs from the first day of 1901 to the day
     * before the last day of 2099.
     */
    public static class ValidaRangeDateVetoPolicy implements DateVetoPolicy {

        @Override
        public boolean isDateAllowed(LocalDate date) {
            LocalDate dataMaxima = LocalDate.of(2099, Month.DECEMBER, 31);
            LocalDate dataMinima = LocalDate.of(1900, Month.DECEMBER, 31);

            return date.isAfter(dataMinima) && date.isBefore(dataMaxima);
        }

    }

    /**
     * Checks today first and then Saturday and Sunday, so a today that falls on a weekend gets
     * today's colors; each highlight carries a short label, and any other day returns null and
     * gets no highlight.
     */
    private static class LightHighlightPolicy implements DateHighlightPolicy {

        @Override
        public HighlightInformation getHighlightInformationOrNull(LocalDate date) {
            // Compared with LocalDate.now() at the moment of each call, so the highlighted day
            // follows the system clock.
            if (date.isEqual(LocalDate.now())) {
                return new HighlightInformation(UIManager.getColor("Label.primary.background"),
                        UIManager.getColor("Label.primary.foreground"),
                        "Hoje");
            } else if (date.getDayOfWeek() == DayOfWeek.SATURDAY) {
                return new HighlightInformation(UIManager.getColor("Panel.bottom"),
                        UIManager.getColor("Panel.foreground"),
                        "Sabado");
            } else if (date.getDayOfWeek() == DayOfWeek.SUNDAY) {
                return new HighlightInformation(UIManager.getColor("Panel.bottom"),
                        UIManager.getColor("Panel.foreground"),
                        "Domingo");
            }
            return null;
        }
    }

}
