/*
 * Paints a desktop pane with its background color, an optional image stretched over the whole
 * area, and a logo near the lower-left corner. setImageBackground loads or clears the image and
 * asks for a repaint, while paintComponent draws the three layers in that order, so the logo is
 * drawn last, over the image.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.util.ResourceUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EJDesktopPane extends JDesktopPane {

    private static final Logger log = LoggerFactory.getLogger(EJDesktopPane.class);
    private Image imageBackground;
    private Icon logotipo;

    public EJDesktopPane() {
        imageBackground = null;
        super.setOpaque(true);
        logotipo = ResourceUtil.get("logotipo-100pxHeight.png").images().toIcon();
    }

    public void setImageBackground(String caminho) {
        // A blank or missing path clears the image; if reading fails, the error is logged and the
        // previous image stays in place.
        Path backgroundImage = StringUtils.isNotBlank(caminho) ? Paths.get(caminho) : null;
        if (StringUtils.isNotBlank(caminho) && Files.exists(backgroundImage)) {
            try (InputStream is = new BufferedInputStream(Files.newInputStream(backgroundImage))) {
                // ImageIO.read returns null when no reader handles the file, which also leaves the
                // pane without an image.
                imageBackground = ImageIO.read(is);
                repaint();
            } catch (Exception ex) {
                log.error("Erro ao carregar imagem de background: {}", caminho, ex);
            }
        } else {
            imageBackground = null;
            repaint();
        }
    }

    @Override
    public void paintComponent(Graphics grphcs) {
        Graphics2D g2 = (Graphics2D) grphcs;
        int width = getWidth();
        int height = getHeight();
        Color background = getBackground();
        g2.setColor(background);
        g2.fillRect(0, 0, width, height);
        if (imageBackground != null) {
            // Scaled to the full pane size, without keeping the image's own aspect ratio.
            g2.drawImage(imageBackground, 0, 0, width, height, this);
        }
        // Drawn 20 pixels in from the left and bottom edges: with a 600-pixel-high pane and a
        // 100-pixel-high logo, y = 600 - 100 - 20 = 480.
        g2.drawImage(toImage(logotipo), 20, (height - logotipo.getIconHeight()) - 20,
                logotipo.getIconWidth(), logotipo.getIconHeight(), this);
    }

    /**
     * The cast requires the logo to be an ImageIcon; any other Icon passed to setLogotipo fails
     * with ClassCastException at the next paint.
     */
    private Image toImage(Icon icon) {
        return ((ImageIcon) icon).getImage();
    }

    public Image getImageBackground() {
        return imageBackground;
    }

    public Icon getLogotipo() {
        return logotipo;
    }

    /**
     * Does not call repaint, so a new logo appears only on the next paint.
     */
    public void setLogotipo(final Icon logotipo) {
        this.logotipo = logotipo;
    }

}
