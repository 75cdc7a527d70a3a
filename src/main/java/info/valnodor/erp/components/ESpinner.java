/*
 * A JSpinner whose UI delegate is replaced, right after construction, by a BasicSpinnerUI subclass
 * that recolours the arrow buttons and the editor's text field. The two create methods build the
 * arrow buttons and wire the standard decrement and increment listeners. installUI adds the
 * text-field colour after the base setup has created the editor. main opens a frame showing one
 * instance.
 */
package info.valnodor.erp.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSpinner;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class ESpinner extends JSpinner {
 public ESpinner() {
        super();
        // A later updateUI call, such as on a look-and-feel switch, replaces this delegate with
        // the look-and-feel's own spinner UI.
        setUI(new CustomSpinnerUI());
    }

    private class CustomSpinnerUI extends BasicSpinnerUI {
        @Override
        protected Component createPreviousButton() {
            JButton button = new BasicArrowButton(SwingConstants.SOUTH);
            button.setBackground(Color.GRAY);
            button.setForeground(Color.WHITE);
            // Without these listeners the button would be drawn but would not change the value.
            installPreviousButtonListeners(button);
            return button;
        }

        @Override
        protected Component createNextButton() {
            JButton button = new BasicArrowButton(SwingConstants.NORTH);
            button.setBackground(Color.DARK_GRAY);
            button.setForeground(Color.WHITE);
            installNextButtonListeners(button);
            return button;
        }
        
        @Override
        public void installUI(JComponent c) {
            super.installUI(c);
            JSpinner spinner = (JSpinner) c;
            // The cast holds for the editors JSpinner builds for its models, all of which extend
            // DefaultEditor.
            DefaultEditor editor = (DefaultEditor) spinner.getEditor();
            editor.getTextField().setBackground(Color.YELLOW); // Cor de fundo do campo de texto
        }
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Custom Spinner Example");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(new ESpinner(), BorderLayout.CENTER);
            frame.pack();
            frame.setVisible(true);
        });
    }
}
