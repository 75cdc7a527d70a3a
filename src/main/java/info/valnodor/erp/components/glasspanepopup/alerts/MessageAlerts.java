/*
 * Builds a fresh alert panel on each call and shows it through GlassPanePopup, moving onto the
 * event dispatch thread first. The buttons follow the JOptionPane option type. Every button, Enter
 * and Esc end in close, which closes the popup through the controller returned by showPopup and
 * then calls the callback with an action number. A one-element array carries that controller into
 * button listeners that are created before showPopup returns it.
 */
package info.valnodor.erp.components.glasspanepopup.alerts;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.button.ButtonNao;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSim;
import info.valnodor.erp.components.button.EButton;
import info.valnodor.erp.components.glasspanepopup.popup.GlassPanePopup;
import info.valnodor.erp.components.glasspanepopup.popup.component.PopupCallbackAction;
import info.valnodor.erp.components.glasspanepopup.popup.component.PopupController;
import info.valnodor.erp.components.toast.util.UIUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Alert popups over the main window (through {@link GlassPanePopup}): title, message and buttons
 * chosen by a JOptionPane option type. The callback receives the index of the button pressed as
 * JOptionPane numbers them (YES/OK 0, NO 1, CANCEL 2), or {@link PopupCallbackAction#CLOSE} when
 * closed with Esc and there is no "Não" button.
 */
public class MessageAlerts {

    /**
     * Created lazily in getInstance. The class keeps no other state, so one instance serves every
     * alert.
     */
    private static MessageAlerts instance;

    public enum MessageType {
        WARNING
    }

    public static synchronized MessageAlerts getInstance() {
        if (instance == null) {
            instance = new MessageAlerts();
        }
        return instance;
    }

    private MessageAlerts() {
    }

    /**
     * Alert with a single OK button.
     */
    public void showMessage(String title, String message, MessageType messageType) {
        showMessage(title, message, messageType, JOptionPane.DEFAULT_OPTION, null);
    }

    /**
     * @param option   JOptionPane.DEFAULT_OPTION, YES_NO_OPTION, YES_NO_CANCEL_OPTION or
     *                 OK_CANCEL_OPTION
     * @param callback may be null
     */
    public void showMessage(String title, String message, MessageType messageType, int option, PopupCallbackAction callback) {
        // Calls from other threads are posted to the EDT again with the same arguments, so the
        // Swing components are only built there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> showMessage(title, message, messageType, option, callback));
            return;
        }
        EPanelRound panel = new EPanelRound();
        panel.setRoundTopLeft(20);
        panel.setRoundTopRight(20);
        panel.setRoundBottomLeft(20);
        panel.setRoundBottomRight(20);
        panel.setBorderLineShow(true);
        panel.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay");
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 16, 20));
        panel.setLayout(new MigLayout("insets 0, fillx, wrap 2", "[]12[grow, fill]", "[]10[grow, fill]16[]"));

        Color color = colorOf(messageType);
        // The same warning icon is used for every alert and tinted with the colour from colorOf.
        JLabel icon = new JLabel(UIUtils.createIcon("icons/svg/warning.svg", color, 2f));
        JLabel labelTitle = new JLabel(title);
        labelTitle.putClientProperty(FlatClientProperties.STYLE, "font:bold +4");
        // The fixed 320px width in the HTML makes long text wrap. escape keeps the message text
        // from being read as markup.
        JLabel labelMessage = new JLabel("<html><div style='width:320px'>" + escape(message) + "</div></html>");

        panel.add(icon, "span 1 2, aligny top");
        panel.add(labelTitle);
        panel.add(labelMessage);

        JPanel buttons = new JPanel(new MigLayout("insets 0, gap 8, al right"));
        buttons.setOpaque(false);
        List<EButton> list = new ArrayList<>();
        // Filled at the end with the controller from showPopup. The listeners read controller[0]
        // when a click happens, and on the EDT that comes after this method has set it.
        PopupController[] controller = new PopupController[1];
        // Action for Esc: CLOSE by default, changed to NO_OPTION when a "Não" button exists.
        int[] closeAction = {PopupCallbackAction.CLOSE};
        switch (option) {
            case JOptionPane.YES_NO_OPTION, JOptionPane.YES_NO_CANCEL_OPTION -> {
                list.add(new ButtonSim());
                list.add(new ButtonNao());
                closeAction[0] = JOptionPane.NO_OPTION;
                if (option == JOptionPane.YES_NO_CANCEL_OPTION) {
                    list.add(button("Cancelar", "secondary-svg"));
                }
            }
            case JOptionPane.OK_CANCEL_OPTION -> {
                list.add(button("OK", "primary-svg"));
                list.add(button("Cancelar", "secondary-svg"));
            }
            default -> list.add(button("OK", "primary-svg"));
        }
        for (int i = 0; i < list.size(); i++) {
            // The loop index already matches JOptionPane numbering for yes/no, yes/no/cancel and a
            // single OK (0, 1, 2). Only OK_CANCEL's second button needs a remap: index 1 must
            // report CANCEL_OPTION, which is 2.
            final int action = (option == JOptionPane.OK_CANCEL_OPTION && i == 1) ? JOptionPane.CANCEL_OPTION : i;
            EButton button = list.get(i);
            button.addActionListener(e -> close(controller[0], callback, action));
            buttons.add(button);
        }
        // The buttons row spans both columns under the icon and the message.
        panel.add(buttons, "span 2, growx");

        // Enter presses the first button, Esc answers "Não" (or closes).
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "alertEnter");
        panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "alertEscape");
        panel.getActionMap().put("alertEnter", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Enter clicks the first button, so it runs the same listener as a mouse click and
                // the callback receives 0.
                list.get(0).doClick();
            }
        });
        panel.getActionMap().put("alertEscape", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Esc skips the buttons and reports closeAction[0] straight away, so with no "Não"
                // button the callback gets CLOSE.
                close(controller[0], callback, closeAction[0]);
            }
        });

        controller[0] = GlassPanePopup.showPopup(panel);
        // The first button takes focus after the popup is on screen, so it is the focused default.
        list.get(0).requestFocusInWindow();
    }

    /**
     * Closes the popup first and then calls back. A null controller skips the closing, but the
     * callback still runs with the action.
     */
    private static void close(PopupController controller, PopupCallbackAction callback, int action) {
        if (controller != null) {
            controller.closePopup();
        }
        if (callback != null) {
            callback.action(controller, action);
        }
    }

    private static EButton button(String text, String styleClass) {
        // Every button made here is a ButtonPrimary, and the style class passed ("primary-svg" or
        // "secondary-svg") sets its look.
        EButton button = new ButtonPrimary();
        button.setText(text);
        button.putClientProperty(FlatClientProperties.STYLE_CLASS, styleClass);
        return button;
    }

    private static Color colorOf(MessageType type) {
        // Takes the theme key "Warn", with a fixed yellow as the fallback.
        return FlatUIUtils.getUIColor("Warn", new Color(241, 196, 15));
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // The ampersand is replaced first so the entities added afterwards are not escaped twice.
        // Newlines become <br> because the label renders HTML.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
}
