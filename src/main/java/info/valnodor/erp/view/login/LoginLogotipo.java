/*
 * Shows the login logo as an SVG icon scaled by 2.2, tinted white under a dark FlatLaf theme and
 * black otherwise.
 */
package info.valnodor.erp.view.login;

import com.formdev.flatlaf.FlatLaf;

import info.valnodor.erp.components.toast.util.UIUtils;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;

public class LoginLogotipo extends JLabel
{

    public LoginLogotipo()
    {
        atualizarLogo();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Rebuilds the icon each time the look and feel is updated, so its tint follows a theme
        // switch.
        atualizarLogo();
    }

    private void atualizarLogo()
    {
        Icon icon = UIUtils.createIcon(
            "images/logotipo-login.svg",
            FlatLaf.isLafDark() ? Color.WHITE : Color.BLACK, // Cor do ícone
            2.2f); // Escala
        setIcon(icon);
    }
}
