/*
 * Makes a check box with a hand cursor that shows one icon while unchecked and another once
 * selected, both loaded once in the constructor.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.util.ResourceUtil;

import java.awt.Cursor;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class EJCheckBox extends JCheckBox {
    private final ImageIcon selecionado;
    private final ImageIcon naoselecionado;

    public EJCheckBox() {
        super.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.selecionado = ResourceUtil.get("icons8_checkmark_15px_1.png").icons().toImageIcon();
        this.naoselecionado = ResourceUtil.get("icons8_delete_15px.png").icons().toImageIcon();
        super.setIcon(naoselecionado);
        super.setSelectedIcon(selecionado);
    }
}
