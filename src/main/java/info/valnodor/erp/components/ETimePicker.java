/*
 * Configures an LGoodDatePicker TimePicker with FlatLaf borders, icon-only buttons and theme
 * colors, and adds key handling to its text field. All setup happens in the constructor. The text
 * field gets a border, centered text and a key listener that limits typing to digits and colons,
 * up to five characters, and adds the colon after a two-digit hour. The toggle button and both
 * spinner buttons get the same border, hand cursor, icon-only look and primary style class. The
 * settings then turn on the spinner buttons and read each text and background color from
 * UIManager.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatButtonBorder;
import com.formdev.flatlaf.ui.FlatTextBorder;
import com.github.lgooddatepicker.components.TimePicker;
import com.github.lgooddatepicker.components.TimePickerSettings;
import com.github.lgooddatepicker.components.TimePickerSettings.TimeArea;

import info.valnodor.erp.util.ResourceUtil;

import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ETimePicker extends TimePicker {

    public ETimePicker() {
        super();

        // Campo de texto da hora
        super.getComponentTimeTextField().setBorder(new FlatTextBorder());
        super.getComponentTimeTextField().setHorizontalAlignment(JTextField.CENTER);

        // Aplicando uma mascale no campo de hora
        super.getComponentTimeTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                JTextField campo = (JTextField) e.getSource();
                String hora = campo.getText();
                // The check runs before the character is inserted, so text of up to four
                // characters accepts one more: "12:3" can become "12:30", and any further
                // character is blocked.
                if (hora.length() <= 4) {
                    String caracteres = "0987654321:";
                    // Within the limit, any character other than a digit or colon is consumed.
                    if (!caracteres.contains((e.getKeyChar() + ""))) {
                        e.consume();
                    }
                } else {
                    // Control character 12 replaces the typed one and is not inserted, because the
                    // default key-typed action skips control characters.
                    e.setKeyChar((char) 12);
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Backspace is excluded, so deleting the colon from "12:" leaves "12" instead of
                // the colon being added back on that same release.
                if (e.getKeyCode() != KeyEvent.VK_BACK_SPACE) {
                    JTextField campo = (JTextField) e.getSource();
                    String hora = campo.getText().replaceAll("\\D", "");
                    // Any key release while the text starts with exactly two digits rewrites the text
                    // to those digits plus a colon. So "12" becomes "12:", and a colon typed right
                    // after it is collapsed.
                    if (!"".equals(hora) && hora.length() == 2 && campo.getText().startsWith(hora)) {
                        campo.setText(hora.substring(0, 2) + ":");
                    }
                }
            }
        });

        // Botão de exibição
        JButton buttonTime = super.getComponentToggleTimeMenuButton();
        buttonTime.setBorder(new FlatButtonBorder());
        buttonTime.setFocusPainted(false);
        buttonTime.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Clearing the text and centering the icon makes the button show only the clock icon.
        buttonTime.setText("");
        // The icon is loaded by file name through ResourceUtil and set as an ImageIcon.
        buttonTime.setIcon(ResourceUtil.get("icons8_clock_20px_1.png").icons().toImageIcon());
        buttonTime.setHorizontalAlignment(SwingConstants.CENTER);
        buttonTime.setHorizontalTextPosition(SwingConstants.CENTER);
        // The "primary" style class passes FlatLaf its primary-button styling for these buttons.
        buttonTime.putClientProperty("FlatLaf.styleClass", "primary");

        // Botão para incremento
        JButton buttonIncrease = super.getComponentIncreaseSpinnerButton();
        // The increase and decrease spinner buttons repeat the toggle button's setup, each with
        // its own arrow icon.
        buttonIncrease.setBorder(new FlatButtonBorder());
        buttonIncrease.setFocusPainted(false);
        buttonIncrease.setCursor(new Cursor(Cursor.HAND_CURSOR));
        buttonIncrease.setText("");
        buttonIncrease.setIcon(ResourceUtil.get("icons8_sort_up_12px.png").icons().toImageIcon());
        buttonIncrease.setHorizontalAlignment(SwingConstants.CENTER);
        buttonIncrease.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonIncrease.putClientProperty("FlatLaf.styleClass", "primary");

        // Botão para decremento
        JButton buttonDecrease = super.getComponentDecreaseSpinnerButton();
        buttonDecrease.setBorder(new FlatButtonBorder());
        buttonDecrease.setFocusPainted(false);
        buttonDecrease.setCursor(new Cursor(Cursor.HAND_CURSOR));
        buttonDecrease.setText("");
        buttonDecrease.setIcon(ResourceUtil.get("icons8_sort_down_12px.png").icons().toImageIcon());
        buttonDecrease.setHorizontalAlignment(SwingConstants.CENTER);
        buttonDecrease.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonDecrease.putClientProperty("FlatLaf.styleClass", "primary");

        // Definindo cores para o Formato de entrada de acordo com determinados eventos
        TimePickerSettings timeSettings = super.getSettings();
        // Makes the increase and decrease buttons styled above visible.
        timeSettings.setDisplaySpinnerButtons(true);
        // Each color is read from UIManager under a key named after its TimeArea constant;
        // UIManager.getColor returns null for a key the theme doesn't define.
        timeSettings.setColor(TimeArea.TimePickerTextValidTime, UIManager.getColor("TimeArea.TimePickerTextValidTime"));
        timeSettings.setColor(TimeArea.TimePickerTextInvalidTime, UIManager.getColor("TimeArea.TimePickerTextInvalidTime"));
        timeSettings.setColor(TimeArea.TimePickerTextVetoedTime, UIManager.getColor("TimeArea.TimePickerTextVetoedTime"));
        timeSettings.setColor(TimeArea.TimePickerTextDisabled, UIManager.getColor("TimeArea.TimePickerTextDisabled"));
        timeSettings.setColor(TimeArea.TextFieldBackgroundValidTime, UIManager.getColor("TimeArea.TextFieldBackgroundValidTime"));
        timeSettings.setColor(TimeArea.TextFieldBackgroundInvalidTime, UIManager.getColor("TimeArea.TextFieldBackgroundInvalidTime"));
        timeSettings.setColor(TimeArea.TextFieldBackgroundVetoedTime, UIManager.getColor("TimeArea.TextFieldBackgroundVetoedTime"));
        timeSettings.setColor(TimeArea.TextFieldBackgroundDisallowedEmptyTime, UIManager.getColor("TimeArea.TextFieldBackgroundDisallowedEmptyTime"));
        timeSettings.setColor(TimeArea.TextFieldBackgroundDisabled, UIManager.getColor("TimeArea.TextFieldBackgroundDisabled"));
    }
}
