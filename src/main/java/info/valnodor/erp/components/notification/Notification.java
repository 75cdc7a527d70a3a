/*
 * Shows a transient notification in an undecorated, always-on-top dialog anchored to a frame. The
 * dialog fades and slides in, stays for seven seconds, then fades and slides out and is disposed.
 * The constructor builds the widgets, wires the click handlers, sizes the dialog from the message
 * text and prepares a single 500 ms Animator. The animator's target serves both directions, chosen
 * by the showing flag that end() flips after each run. showNotification starts the first run, and
 * closeNotification starts the second; it is reached from a click, the close button or the
 * auto-close thread. NotifyManager counts open notifications so that begin() can stack them
 * vertically.
 */
package info.valnodor.erp.components.notification;

import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.shadow.ShadowRenderer;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.util.TocaAudioUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.TimingTargetAdapter;

public class Notification extends JComponent {

    /**
     * Undecorated host window created in init; disposing it ends the notification and fires
     * NotifyManager.minus() through windowClosed.
     */
    private JDialog dialog;
    /**
     * Drives both the fade-in and the fade-out; which one runs depends on showing at the moment
     * each run happens.
     */
    private Animator animator;
    private final Frame frame;
    /**
     * False before and during the fade-in and true after it; end() flips it after each run, so it
     * is true throughout the fade-out and becomes false only when that run ends.
     */
    private boolean showing;
    /**
     * Auto-close timer started when the fade-in ends; interrupting it cuts its seven-second wait
     * short.
     */
    private Thread thread;
    /**
     * Distance in pixels the dialog slides during each fade.
     */
    private int animate = 10;
    /**
     * Shadow image rebuilt on every setBounds and painted behind the body.
     */
    private BufferedImage imageShadow;
    /**
     * Margin in pixels kept on all four sides of the painted body for the shadow.
     */
    private int shadowSize = 6;
    private Type type;
    private Location location;
    private Command comando;
    private JButton jbClose;
    private JLabel jlIcon;
    private JLabel jlMessage;
    private JLabel jlMessageText;
    private JPanel panel;

    /**
     * Order matters here: initComponents must create the labels before listeners are attached and
     * before init sets the icon and texts, and init creates the dialog that the animator target
     * later moves.
     */
    public Notification(Frame frame, Type type, Location location, String message, Command comando) {
        this.frame = frame;
        this.type = type;
        this.location = location;
        this.comando = comando;
        initComponents();
        
        // Clicking the icon, title or text closes the notification and then runs comando later on
        // the event thread, so comando must not be null; the close button only closes.
        MouseAdapter mousePressed = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                closeNotification();
                SwingUtilities.invokeLater(()->comando.exec());
            }
        };
        
        jlIcon.addMouseListener(mousePressed);
        jlMessage.addMouseListener(mousePressed);
        jlMessageText.addMouseListener(mousePressed);

        init(message);
        initAnimator();
    }

    /**
     * Wraps the message in an HTML div 220 px wide so long text wraps, measures the wrapped height
     * with a throwaway JLabel, and grows the preferred height by that amount. The message is
     * inserted into the HTML as is, so any markup in it is rendered.
     */
    private void init(String mensagem) {
        StringBuilder montaMensagem = new StringBuilder();
        montaMensagem.append("<html><div style=");
        montaMensagem.append("\"");
        montaMensagem.append("width:220px;"
                + "font-family: 'Segoe UI Semilight';"
                + "font-size: 12px;");
        montaMensagem.append("\"");
        montaMensagem.append(">");
        montaMensagem.append(mensagem);

        montaMensagem.append("</div>");
        montaMensagem.append("</html>");

        // Mede a altura do texto renderizado para ajustar a altura da notificação
        Dimension preferredSize = getPreferredSize();
        JLabel obterMensagemPreferredSize = new JLabel(montaMensagem.toString());
        // Heights of 15 px or less add nothing; a message measuring 34 px makes the preferred
        // height 100 + 34 = 134.
        if (obterMensagemPreferredSize.getPreferredSize().height > 15) {
            preferredSize.height += obterMensagemPreferredSize.getPreferredSize().height;
        }
        setPreferredSize(preferredSize);
        // The dialog is owned by frame; when it is disposed at the end of the fade-out,
        // windowClosed lowers the active count in NotifyManager.
        dialog = new JDialog(frame);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                NotifyManager.minus();
            }
        });
        dialog.setAlwaysOnTop(true);
        // Being undecorated lets setOpacity accept values below 1, which the fades rely on. The
        // transparent background lets the shadow margin show through, and the non-focusable state
        // keeps keyboard focus in the frame.
        dialog.setUndecorated(true);
        dialog.setFocusableWindowState(false);
        dialog.setBackground(new Color(0, 0, 0, 0));
        dialog.setLayout(new BorderLayout());
        dialog.add(this, BorderLayout.CENTER);
        dialog.setMinimumSize(getMinimumSize());
        dialog.setSize(preferredSize);
        dialog.setPreferredSize(preferredSize);
        // The default branch covers WARNING.
        switch (type) {
            case SUCCESS:
                jlIcon.setIcon(ResourceUtil.get("sucess.png").notification().toImageIcon());
                jlMessage.setText("Sucesso");
                break;
            case INFO:
                jlIcon.setIcon(ResourceUtil.get("info.png").notification().toImageIcon());
                jlMessage.setText("Info");
                break;
            case ERROR:
                jlIcon.setIcon(ResourceUtil.get("error.png").notification().toImageIcon());
                jlMessage.setText("Erro");
                break;
            default:
                jlIcon.setIcon(ResourceUtil.get("warning.png").notification().toImageIcon());
                jlMessage.setText("Aviso");
                break;
        }

        jlMessageText.setText(montaMensagem.toString());

    }

    /**
     * Builds one timing target for both runs: begin() positions and shows the dialog only for the
     * fade-in, timingEvent interpolates position and opacity, and end() flips showing and then
     * either arms the auto-close thread or disposes the dialog.
     */
    private void initAnimator() {
        TimingTarget target = new TimingTargetAdapter() {
            // Anchor position computed once in begin() for the fade-in and reused by the fade-out,
            // so the dialog leaves from where it appeared even if the frame has moved since.
            private int x;
            private int top;
            private boolean top_to_bot;

            @Override
            public void timingEvent(float fraction) {
                // Fade-out: at fraction 0 the dialog is at top ± 10 with opacity 1, and at
                // fraction 1 it is back at top with opacity 0; fraction 0.3 gives y = (int)(0.7 ×
                // 10) = 7 and opacity 0.7.
                if (showing) {
                    float alpha = 1f - fraction;
                    int y = (int) ((1f - fraction) * animate);
                    if (top_to_bot) {
                        dialog.setLocation(x, top + y);
                    } else {
                        dialog.setLocation(x, top - y);
                    }
                    dialog.setOpacity(alpha);
                } else {
                    // Fade-in mirrors this, going from top with opacity 0 to top ± 10 with opacity
                    // 1, so top-anchored dialogs slide down as they appear and bottom-anchored
                    // ones slide up.
                    float alpha = fraction;
                    int y = (int) (fraction * animate);
                    if (top_to_bot) {
                        dialog.setLocation(x, top + y);
                    } else {
                        dialog.setLocation(x, top - y);
                    }
                    dialog.setOpacity(alpha);
                }
            }

            @Override
            public void begin() {
                // Only the fade-in run registers the notification, plays the sound and places the
                // dialog; the fade-out run keeps the stored position.
                if (!showing) {
                    NotifyManager.plus();
                    TocaAudioUtil.exec(TocaAudioUtil.Audio.NOTIFICACAO);
                    // Opacity is set to 0 before setVisible so the dialog does not flash fully
                    // opaque before the first timing event.
                    dialog.setOpacity(0f);
                    int marginHorizontal = 15;
                    int marginVertical = 45;
                    // Empilha as notificações ativas deslocando a margem vertical
                    int notificationAtivas = NotifyManager.get();
                    if (notificationAtivas == 2) {
                        marginVertical += dialog.getHeight();
                    } else if (notificationAtivas > 2) {
                        marginVertical += (notificationAtivas - 1) * dialog.getHeight();
                    }
                    int y = 0;
                    // Coordinates are relative to the frame's screen position: top placements
                    // measure the margin from the frame's top edge, bottom placements from its
                    // bottom edge, and CENTER ignores the margins.
                    switch (location) {
                        case TOP_CENTER:
                            x = frame.getX() + (frame.getWidth() - dialog.getWidth()) / 2;
                            y = frame.getY() + marginVertical;
                            top_to_bot = true;
                            break;
                        case TOP_RIGHT:
                            x = frame.getX() + frame.getWidth() - dialog.getWidth() - marginHorizontal;
                            y = frame.getY() + marginVertical;
                            top_to_bot = true;
                            break;
                        case TOP_LEFT:
                            x = frame.getX() + marginHorizontal;
                            y = frame.getY() + marginVertical;
                            top_to_bot = true;
                            break;
                        case BOTTOM_CENTER:
                            x = frame.getX() + (frame.getWidth() - dialog.getWidth()) / 2;
                            y = frame.getY() + frame.getHeight() - dialog.getHeight() - marginVertical;
                            top_to_bot = false;
                            break;
                        case BOTTOM_RIGHT:
                            x = frame.getX() + frame.getWidth() - dialog.getWidth() - marginHorizontal;
                            y = frame.getY() + frame.getHeight() - dialog.getHeight() - marginVertical;
                            top_to_bot = false;
                            break;
                        case BOTTOM_LEFT:
                            x = frame.getX() + marginHorizontal;
                            y = frame.getY() + frame.getHeight() - dialog.getHeight() - marginVertical;
                            top_to_bot = false;
                            break;
                        default:
                            x = frame.getX() + (frame.getWidth() - dialog.getWidth()) / 2;
                            y = frame.getY() + (frame.getHeight() - dialog.getHeight()) / 2;
                            top_to_bot = true;
                            break;
                    }
                    // top is the anchor that timingEvent offsets by up to animate pixels.
                    top = y;
                    dialog.setLocation(x, y);
                    dialog.setVisible(true);
                }
            }

            @Override
            public void end() {
                // The fade-in ends with showing true and an auto-close thread started; the
                // fade-out ends with showing false and the dialog disposed.
                showing = !showing;
                if (showing) {
                    // The wait runs off the event thread, and the close is handed back through
                    // invokeLater because it touches the animator and the dialog. An interrupted
                    // wait returns early and still queues closeNotification, which by then finds
                    // the fade-out running or the dialog disposed and does nothing.
                    thread = new Thread(() -> {
                        sleep();
                        SwingUtilities.invokeLater(() -> closeNotification());
                    });
                    thread.start();
                } else {
                    dialog.dispose();
                }
            }
        };
        // Each run lasts 500 ms, with timing events about every 5 ms.
        animator = new Animator(500, target);
        animator.setResolution(5);
    }

    /**
     * Exibe a notificação
     */
    public void showNotification() {
        // Starts the fade-in; the rest of the lifecycle, including auto-close after seven seconds,
        // follows from the animator callbacks.
        animator.start();
    }

    /**
     * Fecha a notificação
     */
    private void closeNotification() {
        // Interrupting the auto-close thread ends its wait early.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        // If the fade-in is still running, it is stopped and the animator is restarted with
        // showing true so the fade-out run begins. If the fade-out is already running nothing
        // changes, so repeated clicks start no second fade-out.
        if (animator.isRunning()) {
            if (!showing) {
                animator.stop();
                showing = true;
                animator.start();
            }
        } else if (dialog.isDisplayable()) {
            // The animator is idle and the dialog not yet disposed, so the notification is fully
            // shown; start the fade-out.
            showing = true;
            animator.start();
        }
    }

    /**
     * Sets the seven-second display time; an interrupt is swallowed so the caller goes straight on
     * to closing.
     */
    private void sleep() {
        try {
            TimeUnit.SECONDS.sleep(7);
        } catch (InterruptedException ie) {
        }
    }

    @Override
    public void paint(Graphics grphcs) {
        // Draws on a copy of the Graphics so hints and colours do not leak into super.paint, which
        // then paints the border and child labels over the body.
        Graphics2D g2 = (Graphics2D) grphcs.create();
        FlatUIUtils.setRenderingHints(g2);
        g2.setColor(getBackground());
        // Painting order is the shadow image first, then the body filled with the background
        // colour and inset by shadowSize on each side, then the type-coloured stripe; a 400 × 134
        // component gets a 388 × 122 body at (6, 6).
        g2.drawImage(imageShadow, 0, 0, null);
        int x = shadowSize;
        int y = shadowSize;
        int width = getWidth() - shadowSize * 2;
        int height = getHeight() - shadowSize * 2;
        g2.fillRect(x, y, width, height);
        switch (type) {
            case SUCCESS:
                g2.setColor(new Color(18, 163, 24));
                break;
            case INFO:
                g2.setColor(new Color(28, 139, 206));
                break;
            case ERROR:
                g2.setColor(new Color(238, 82, 83));
                break;
            default:
                g2.setColor(new Color(241, 196, 15));
                break;
        }
        // Accent stripe 5 px wide at x = 6, running from y = 5 to one pixel past the body height,
        // so it covers the body's left edge.
        g2.fillRect(6, 5, 5, getHeight() - shadowSize * 2 + 1);
        g2.dispose();
        super.paint(grphcs);
    }

    @Override
    public void setBounds(int i, int i1, int i2, int i3) {
        super.setBounds(i, i1, i2, i3);
        createImageShadow();
    }

    /**
     * Both dimensions must exceed 2 × shadowSize (12 px), since BufferedImage rejects sizes that
     * are not positive; the 400 × 100 minimum keeps normal layouts well above that.
     */
    private void createImageShadow() {
        imageShadow = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = imageShadow.createGraphics();
        g2.drawImage(createShadow(), 0, 0, null);
        g2.dispose();
    }

    private BufferedImage createShadow() {
        // A solid block the size of the body is handed to ShadowRenderer with shadowSize, 0.3 and
        // a grey colour, and the result is drawn at the component's origin.
        BufferedImage img = new BufferedImage(getWidth() - shadowSize * 2, getHeight() - shadowSize * 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = img.createGraphics();
        g2.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2.dispose();
        return new ShadowRenderer(shadowSize, 0.3f, new Color(100, 100, 100)).createShadow(img);
    }

    /**
     * Action run on the event thread after the notification is clicked.
     */
    public interface Command {

        void exec();
    }

    /**
     * Selects the icon, the title text and the stripe colour; WARNING takes the default branches.
     */
    public enum Type {
        SUCCESS,
        INFO,
        WARNING,
        ERROR;
    }

    /**
     * Anchor in the owner frame used by begin(): TOP_ values slide down on entry, BOTTOM_ values
     * slide up, and CENTER ignores the stacking margin.
     */
    public enum Location {
        TOP_CENTER,
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        CENTER
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jlIcon = new javax.swing.JLabel();
        panel = new javax.swing.JPanel();
        jlMessage = new javax.swing.JLabel();
        jlMessageText = new javax.swing.JLabel();
        jbClose = new javax.swing.JButton();

        // Layout puts the icon on the left, the title above the text in the centre panel and the
        // close button on the right; width is fixed at 400, while height may grow up to
        // Integer.MAX_VALUE.
        setBorder(javax.swing.BorderFactory.createEmptyBorder(20, 10, 20, 10));
        setMaximumSize(new java.awt.Dimension(400, 2147483647));
        setMinimumSize(new java.awt.Dimension(400, 100));
        setPreferredSize(new java.awt.Dimension(400, 100));
        setLayout(new java.awt.BorderLayout(5, 5));

        jlIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // init replaces this icon and both label texts for each instance.
        jlIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/notification/sucess.png"))); // NOI18N
        jlIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jlIcon.setPreferredSize(new java.awt.Dimension(40, 40));
        add(jlIcon, java.awt.BorderLayout.LINE_START);

        panel.setOpaque(false);
        panel.setLayout(new java.awt.BorderLayout(5, 5));

        jlMessage.setFont(new java.awt.Font("sansserif", 1, 18)); // NOI18N
        jlMessage.setText("Message");
        jlMessage.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        panel.add(jlMessage, java.awt.BorderLayout.PAGE_START);

        jlMessageText.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
        jlMessageText.setText("Message Text");
        jlMessageText.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        panel.add(jlMessageText, java.awt.BorderLayout.CENTER);

        add(panel, java.awt.BorderLayout.CENTER);

        jbClose.setIcon(new javax.swing.ImageIcon(getClass().getResource("/notification/close.png"))); // NOI18N
        jbClose.setBorder(null);
        jbClose.setContentAreaFilled(false);
        jbClose.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jbClose.setFocusable(false);
        jbClose.setPreferredSize(new java.awt.Dimension(35, 35));
        jbClose.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCloseActionPerformed(evt);
            }
        });
        add(jbClose, java.awt.BorderLayout.LINE_END);
    }

    /**
     * The close button closes the notification without running comando.
     */
    private void jbCloseActionPerformed(java.awt.event.ActionEvent evt) {
        closeNotification();
    }
}
