package info.valnodor.erp.components.util;

import com.formdev.flatlaf.util.Animator;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.panel.PanelDarkBackground;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one dark overlay per key, the literal "GlobalOverlay" or a parent window's title. The
 * entry lives from registration until the close animation finishes.
 */
public final class DialogLayerUtil {

    private static final Logger log = LoggerFactory.getLogger(DialogLayerUtil.class);
    /**
     * An identifier present here blocks a second registration for that key. Two parents with the
     * same title share one entry.
     */
    private static final Map<String, PanelDarkBackground> DARK_BACKGROUNDS = new HashMap<>();
    /**
     * Only parent overlays store a snapshot here. Its key matches the panel's key so both are
     * dropped together on close.
     */
    private static final Map<String, BufferedImage> BACKGROUND_IMAGES = new HashMap<>(); 
    /**
     * Peak opacity of the dark panel. Opening goes from 0 to 0.5 over 120 ms and closing goes back
     * to 0 over 40 ms.
     */
    private static final float MAX_OPACITY = 0.5f;
    private static final int ANIMATION_DURATION_OPEN = 120;
    private static final int ANIMATION_DURATION_CLOSE = 40;

    /**
     * Registra um JDialog para criar um overlay que cobre a tela inteira.
     *
     * @param dialog O JDialog a ser registrado.
     */
    public static void registrar(JDialog dialog) {
        registrar(null, dialog);
    }

    /**
     * Registra um JDialog para criar um overlay no parent especificado.
     *
     * @param parent O Window (JFrame ou JDialog) pai do JDialog.
     * @param dialog O JDialog a ser registrado.
     */
    public static void registrar(Window parent, JDialog dialog) {
        // A null parent selects the full-screen overlay instead of one drawn inside a window.
        if (parent == null) {
            registrarGlobalOverlay(dialog);
        } else {
            registrarParentOverlay(parent, dialog);
        }
    }

    /**
     * Registra um JDialog para criar um overlay que cobre a tela inteira.
     *
     * @param dialog O JDialog a ser registrado.
     */
    private static void registrarGlobalOverlay(JDialog dialog) {

        // Fixed key, so only one global overlay can exist at a time.
        String identifier = "GlobalOverlay";

        // Variável global para ativar ou desativar o LayerUtil
        boolean isDesabilitado = ErpApplication.EProp.prop().getBoolean("valnodor.desabilitar.overlay.janelas", false);
        // The setting is read on every registration, so changing it affects dialogs registered
        // afterwards.
        if (isDesabilitado) {
            log.debug("Overlay global está desabilitado pelas configurações.");
            return;
        }

        // Verifica se o overlay global já foi registrado
        if (DARK_BACKGROUNDS.containsKey(identifier)) {
            log.warn("Global overlay já está registrado.");
            return;
        }

        // Cria uma JWindow que cobre toda a tela
        JWindow overlayWindow = createOverlayWindow();
        PanelDarkBackground darkBackground = new PanelDarkBackground();
        darkBackground.setBounds(0, 0, overlayWindow.getWidth(), overlayWindow.getHeight());
        darkBackground.setOpacity(0f);
        overlayWindow.getContentPane().add(darkBackground);

        DARK_BACKGROUNDS.put(identifier, darkBackground);

        // Cria o animador de abertura
        Animator openAnimator = createOpenAnimator(darkBackground, identifier, overlayWindow.getLayeredPane());

        // Adiciona um WindowListener para gerenciar as ações de abrir e fechar
        dialog.addWindowListener(new DialogWindowListener(identifier, openAnimator, null, dialog));
    }

    /**
     * Registra um JDialog para criar um overlay no parent especificado.
     *
     * @param parent O Window (JFrame ou JDialog) pai do JDialog.
     * @param dialog O JDialog a ser registrado.
     */
    private static void registrarParentOverlay(Window parent, JDialog dialog) {

        String identifier = getWindowIdentifier(parent);

        // Variável global para ativar ou desativar o LayerUtil
        boolean isDesabilitado = ErpApplication.EProp.prop().getBoolean("valnodor.desabilitar.overlay.janelas", false);
        if (isDesabilitado) {
            log.debug("Overlay global está desabilitado pelas configurações.");
            return;
        }

        // Verifica se o overlay para o parent já foi registrado
        if (DARK_BACKGROUNDS.containsKey(identifier)) {
            log.warn("Overlay para '{}' já está registrado.", identifier);
            return;
        }

        // Obtém o layeredPane do parent
        JLayeredPane layeredPane = getLayeredPane(parent);
        if (layeredPane == null) {
            log.error("LayeredPane não encontrado para o parent '{}'.", identifier);
            return; // Não é possível registrar o overlay
        }

        // Captura um snapshot do parent
        BufferedImage backgroundImage = createSnapshot(parent);
        BACKGROUND_IMAGES.put(identifier, backgroundImage);

        PanelDarkBackground darkBackground = new PanelDarkBackground(backgroundImage);
        darkBackground.setBounds(0, 0, parent.getWidth(), parent.getHeight());

        DARK_BACKGROUNDS.put(identifier, darkBackground);
        // MODAL_LAYER places the panel above the parent's ordinary content.
        layeredPane.add(darkBackground, JLayeredPane.MODAL_LAYER);

        Animator openAnimator = createOpenAnimator(darkBackground, identifier, layeredPane);

        // The parent is kept so the close step removes the panel from this window's layered pane.
        dialog.addWindowListener(new DialogWindowListener(identifier, openAnimator, parent, dialog));
    }

    /**
     * Cria a JWindow que cobrirá toda a tela para o overlay global.
     *
     * @return A JWindow configurada.
     */
    private static JWindow createOverlayWindow() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice gd = ge.getDefaultScreenDevice();
        Rectangle screenBounds = gd.getDefaultConfiguration().getBounds();

        JWindow overlayWindow = new JWindow();
        overlayWindow.setBounds(screenBounds);
        overlayWindow.setBackground(new Color(0, 0, 0, 0)); // Totalmente transparente
        overlayWindow.setLayout(null); // Sem layout para posicionamento absoluto
        // The window is named and shown before being returned, which lets getGlobalOverlayLayeredPane
        // and closeGlobalOverlay find it among the visible JWindows.
        overlayWindow.setName("GlobalOverlay");
        overlayWindow.setVisible(true);
        return overlayWindow;
    }

    /**
     * Cria o Animator para a abertura do diálogo.
     *
     * @param darkBackground O PanelDarkBackground a ser animado.
     * @param identifier     Identificador único para o diálogo ou janela.
     * @param layeredPane    O JLayeredPane onde o overlay está sendo exibido.
     * @return O Animator configurado.
     */
    private static Animator createOpenAnimator(PanelDarkBackground darkBackground, String identifier, JLayeredPane layeredPane) {
        // Animator fractions run from 0 to 1. At fraction 0.5 the opacity is 0.5 × 0.5 = 0.25.
        return new Animator(ANIMATION_DURATION_OPEN, fraction -> {
            darkBackground.setOpacity(fraction * MAX_OPACITY);
            // Repainting the whole pane is needed because the panel draws with partial
            // transparency over what lies beneath it.
            layeredPane.repaint();
        });
    }

    /**
     * Obtém o JLayeredPane para o parent fornecido.
     *
     * @param window O Window do qual obter o layeredPane.
     * @return O JLayeredPane associado ao window, ou null se não encontrado.
     */
    private static JLayeredPane getLayeredPane(Window window) {
        if (window instanceof JFrame) {
            return ((JFrame) window).getLayeredPane();
        } else if (window instanceof JDialog) {
            return ((JDialog) window).getLayeredPane();
        } else {
            // Returning null makes the caller abort registration.
            log.error("Tipo de parent não suportado: {}", window.getClass().getName());
            return null; // Tipo não suportado
        }
    }

    /**
     * Captura um snapshot da janela (JFrame ou JDialog), deslocado pelos insets da janela.
     * 
     * @param window A janela da qual capturar o snapshot.
     * @return BufferedImage contendo o snapshot da janela.
     */
    private static BufferedImage createSnapshot(Window window) {
        // Obtém os bounds completos da janela
        Rectangle contentBounds = window.getBounds();

        // Obtém os insets da janela
        Insets insets = window.getInsets();

        // Calcula a largura e altura da imagem
        int width = contentBounds.width - insets.left - insets.right;
        int height = contentBounds.height - insets.top - insets.bottom;

        // Cria uma imagem com as dimensões calculadas
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();

        // Translada o contexto gráfico para ignorar as margens
        g2.translate(-insets.left, -insets.top);

        // Desenha a janela no contexto gráfico
        window.paint(g2);
        g2.dispose();

        return image;
    }

    /**
     * Gera um identificador para a janela (JFrame ou JDialog) a partir do seu título.
     *
     * @param window A janela para a qual gerar o identificador.
     * @return Uma string representando o identificador da janela.
     */
    private static String getWindowIdentifier(Window window) {
        if (window instanceof JFrame) {
            return ((JFrame) window).getTitle();
        } else if (window instanceof JDialog) {
            return ((JDialog) window).getTitle();
        }
        // Every other Window type shares this key, so only one of them can hold an overlay at a
        // time.
        return "UnknownWindow";
    }

    /**
     * Fecha o PanelDarkBackground associado ao identificador especificado com uma animação de fechamento.
     *
     * @param identifier Identificador do diálogo ou janela.
     * @param parent A janela da qual o painel será removido. Passe null para o overlay global.
     */
    private static void closeWithAnimation(String identifier, Window parent) {
        PanelDarkBackground darkBackground = DARK_BACKGROUNDS.get(identifier);
        // Happens when windowClosed fires again after the entry was already removed, or when
        // registration was skipped.
        if (darkBackground == null) {
            log.warn("PanelDarkBackground não encontrado para '{}'.", identifier);
            return;
        }

        // Obtém o layeredPane apropriado
        JLayeredPane layeredPane = (parent == null) ? getGlobalOverlayLayeredPane() : getLayeredPane(parent);

        if (layeredPane == null) {
            log.error("LayeredPane não encontrado para '{}'.", identifier);
            return;
        }

        // Cria o Animator para a animação de fechamento
        Animator closeAnimator = new Animator(ANIMATION_DURATION_CLOSE, fraction -> {
            darkBackground.setOpacity(MAX_OPACITY * (1f - fraction));
            layeredPane.repaint();
        }, () -> {
            // Remove o painel escuro após a animação
            layeredPane.remove(darkBackground);
            layeredPane.revalidate();
            layeredPane.repaint();
            // Removing the key lets the same identifier be registered again.
            DARK_BACKGROUNDS.remove(identifier);

            // Libera a imagem do background
            BufferedImage backgroundImage = BACKGROUND_IMAGES.remove(identifier);
            if (backgroundImage != null) {
                backgroundImage.flush(); // Libera recursos associados
            }

            // Se for overlay global, fecha a JWindow
            if (parent == null) {
                // Only the global case owns a separate window that must be disposed.
                closeGlobalOverlay(); // Fecha a JWindow do overlay global
            }
        });

        closeAnimator.start(); // Inicia a animação
    }

    /**
     * Obtém o JLayeredPane da JWindow do overlay global.
     *
     * @return O JLayeredPane associado ao overlay global, ou null se não encontrado.
     */
    private static JLayeredPane getGlobalOverlayLayeredPane() {
        // Picks the visible JWindow carrying the overlay window's name.
        Window[] windows = Window.getWindows();
        for (Window window : windows) {
            if (window instanceof JWindow && window.isVisible() && "GlobalOverlay".equals(window.getName())) {
                // A JWindow com o nome do overlay global
                return ((JWindow) window).getLayeredPane();
            }
        }
        log.error("Overlay window não encontrado.");
        return null;
    }

    /**
     * Fecha a JWindow do overlay global.
     */
    private static void closeGlobalOverlay() {
        Window[] windows = Window.getWindows();
        for (Window window : windows) {
            // Only the visible JWindow carrying the overlay window's name is disposed.
            if (window instanceof JWindow && window.isVisible() && "GlobalOverlay".equals(window.getName())) {
                window.dispose(); // Fecha a JWindow do overlay global
            }
        }
    }

    /**
     * Classe interna que gerencia os eventos de abertura e fechamento da janela do diálogo para controlar o overlay.
     */
    private static class DialogWindowListener extends WindowAdapter {

        private final String identifier;
        private final Animator openAnimator;
        private final Window parent;
        private final JDialog dialog;

        public DialogWindowListener(String identifier, Animator openAnimator, Window parent, JDialog dialog) {
            this.identifier = identifier;
            this.openAnimator = openAnimator;
            this.parent = parent;
            this.dialog = dialog;
        }

        @Override
        public void windowOpened(WindowEvent e) {
            // Always-on-top keeps the dialog above the full-screen overlay window, which would
            // otherwise cover it.
            if (parent == null) {
                // Define o dialog como always on top para sobrepujar outras janelas
                dialog.setAlwaysOnTop(true);
            }
            // windowOpened fires only the first time the window is shown, so the fade-in runs once
            // per registration.
            openAnimator.start();
        }

        @Override
        public void windowClosed(WindowEvent e) {
            // Remove o "always on top" do dialog ao fechar
            if (parent == null) {
                dialog.setAlwaysOnTop(false);
            }
            closeWithAnimation(identifier, parent);
        }
    }

    // Construtor privado para evitar instanciação
    private DialogLayerUtil() {
    }
}
