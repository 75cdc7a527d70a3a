/*
 * Builds a toast body announcing a document of a given DocUtil type: an icon chosen by type, the
 * type's description as the title, the caller's message, a "Verificar" button and a round close
 * button, all laid out on a three-column MigLayout grid. Both buttons end by calling close on the
 * toastAction inherited from ToastCustomPanel. The primary button first forwards its event to the
 * caller's listener.
 */
package info.valnodor.erp.components.toast;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.EButton;
import info.valnodor.erp.components.modal.toast.ToastCustomPanel;
import info.valnodor.erp.util.enums.DocUtil;

import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class PanelDocumentoToast extends ToastCustomPanel {

    public PanelDocumentoToast(DocUtil.TipoDoc tipoDoc, String message, ActionListener actionListener) {

        this.setOpaque(false);
        // The columns hold the icon, a growing text column and the close button; the three rows
        // hold title, message and action button, separated by 5 and 10 pixels.
        this.setLayout(new MigLayout("ay center, insets 0, gap 10", "[]10[grow][]", "[]5[]10[]"));

        //icon
        ELabel labelIcon = new ELabel();
        labelIcon.setHorizontalAlignment(SwingConstants.CENTER);
        labelIcon.setVerticalAlignment(SwingConstants.CENTER);
        labelIcon.setHorizontalTextPosition(SwingConstants.CENTER);
        labelIcon.setSvgIconScale("4xl");

        // Only NFE and NFCE get their own icon and color; any other type falls to the error icon
        // and keeps the label's default color.
        switch (tipoDoc) {
            case NFE -> {
                labelIcon.setSvgIconColor("Primary");
                labelIcon.setSvgIconPath("icons/svg/receipt_long.svg");
                break;
            }
            case NFCE -> {
                labelIcon.setSvgIconColor("Purple");
                labelIcon.setSvgIconPath("icons/svg/qr_code.svg");
                break;
            }

            default -> labelIcon.setSvgIconPath("icons/svg/error.svg");
        }

        //title
        JLabel labelName = new JLabel(tipoDoc.getDescricao());
        labelName.putClientProperty(FlatClientProperties.STYLE, "font:bold +1;foreground:$Component.accentColor;");

        //description
        JLabel labelDescription = new JLabel(message);

        //close
        EButton buttonClose = new EButton();
        // Pinning the preferred, minimum and maximum sizes to 25x25 keeps the close button from
        // being stretched by the three-row cell it spans.
        Dimension buttonCloseSize = new Dimension(25, 25);
        buttonClose.setPreferredSize(buttonCloseSize);
        buttonClose.setMinimumSize(buttonCloseSize);
        buttonClose.setMaximumSize(buttonCloseSize);

        buttonClose.putClientProperty(FlatClientProperties.BUTTON_TYPE, FlatClientProperties.BUTTON_TYPE_TOOLBAR_BUTTON);
        buttonClose.setSvgIconPath("icons/svg/close.svg");
        buttonClose.setSvgIconScale("sm");
        buttonClose.setFocusable(false);
        buttonClose.putClientProperty("FlatLaf.style", "arc:999;" + "margin:5,5,5,5;" + "borderWidth:0;" + "focusWidth:0;" + "innerFocusWidth:0;" + "background:null;");
        buttonClose.addActionListener(e -> {

            toastAction.close();
        });

        ButtonPrimary buttonPrimary = new ButtonPrimary();

        buttonPrimary.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary rounded");

        Dimension buttonPrimarySize = new Dimension(135, 30);
        buttonPrimary.setPreferredSize(buttonPrimarySize);
        buttonPrimary.setMinimumSize(buttonPrimarySize);
        buttonPrimary.setMaximumSize(buttonPrimarySize);

        buttonPrimary.setText("Verificar");


        buttonPrimary.addActionListener(e -> {

            // The caller's listener runs before the toast closes, so if it throws, close is not
            // reached.
            actionListener.actionPerformed(e);
            toastAction.close();
        });


        // *** ADD ***
        add(labelIcon, "span 1 3, w 45::, h 60::, grow 0");
        add(labelName, "cell 1 0");
        add(labelDescription, "cell 1 1");
        add(buttonPrimary, "cell 1 2, aligny top");
        add(buttonClose, "cell 2 0, span 1 3, aligny top");

    }
}
