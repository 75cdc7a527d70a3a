/*
 * Spring service that holds the version and cipher key read from properties and starts the desktop
 * UI. iniciaSistema logs the version and, when the platform supports a system tray, adds a tray
 * icon with a confirmed "Fechar" exit item. It then shows the login window and closes the splash
 * screen.
 */
package info.valnodor.erp.service;

import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.view.Splashscreen;
import info.valnodor.erp.view.login.Login;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class AppService {
    private static final Logger log = LoggerFactory.getLogger(AppService.class);

    /**
     * Filled from app.version and used in the log line, the tray tooltip and getAppInfo.
     */
    @Value("${app.version}")
    private String versao;

    /**
     * Filled from cypher.key and only exposed through getEncryptKey.
     */
    @Value( "${cypher.key}" )
    private String encryptKey;

    public String getAppInfo() {
        return String.format("ValnoDor - v%s", getVersao());
    }

    public void iniciaSistema() {
        String appVersao = getVersao();
        log.info("ValnoDor v{} INICIALIZADO!", appVersao);
        if (SystemTray.isSupported()){
            // Loads images/icon.png from the classpath; setImageAutoSize below scales it to the
            // tray size.
            java.awt.Image imagem = java.awt.Toolkit.getDefaultToolkit().createImage(getClass().getClassLoader().getResource("images/icon.png"));
            TrayIcon trayIcon = new TrayIcon(imagem, String.format("ValnoDor - v%s", appVersao));
            PopupMenu popup = new PopupMenu();
            trayIcon.setImageAutoSize(true);
            SystemTray tray = SystemTray.getSystemTray();
            MenuItem sairItem = new MenuItem("Fechar");
            sairItem.addActionListener((evt) -> {
                // Any answer other than YES_OPTION, or closing the dialog, keeps the system
                // running.
                if(JOptionPane.showConfirmDialog(null, "Confirma finalizar o sistema?", "ValnoDor", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) System.exit(0);
            });

            popup.add(sairItem);
            trayIcon.setPopupMenu(popup);

            // Failing to add the icon only shows a notification and logs the error; startup
            // continues.
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                Notifications.getInstance().show(Notifications.Type.ERROR,"Problemas ao configurar tray icon!");
                log.error(e.getMessage(), e);
            }
        }
        // Runs whether or not a tray exists; the login window is made visible before the splash is
        // disposed.
        Login.getInstancia().setVisible(true);
        Splashscreen.getInstance().dispose();
    }

    public String getVersao() {
        return versao;
    }

    public String getEncryptKey() {
        return encryptKey;
    }
}
