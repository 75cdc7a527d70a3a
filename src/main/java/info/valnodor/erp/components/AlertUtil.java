/*
 * Shows a borderless, always-on-top notification frame with a countdown bar and an optional action
 * link. The static alertUtil tracks one alert at a time. get waits until the visible alert is gone
 * before building the next. abrir slides the alert up at the bottom-right of the screen and runs
 * its Runner on the calling thread, and fechar slides it back down and disposes it, which clears
 * alertUtil. Hovering over the alert pauses the countdown, and the x button or the action link
 * ends it early.
 */
package info.valnodor.erp.components;

import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlertUtil extends JFrame {

    private static final Logger log = LoggerFactory.getLogger("AlertUtil");

    /**
     * Read once in the constructor; abrir and fechar place the frame relative to it.
     */
    private Dimension screenSize;
    /**
     * Frame width used when positioning; the right edge stays 10 pixels from the screen edge.
     */
    private int screenFormWidth = 400;
    /**
     * Base height, grown by the constructor for long messages; it is also the number of one-pixel
     * steps in each slide.
     */
    private int screenFormHeight = 145;

    /**
     * Countdown for this alert, started by abrir and ended by kill or when its ticks run out.
     */
    private Runner runner;

    /**
     * Alert currently tracked. get sets it, and the window-closed handler clears it. abrir, fechar
     * and Runner act on it rather than on this.
     */
    private static AlertUtil alertUtil;
    /**
     * Static so initComponents can read the message while building the label; each constructor
     * overwrites it.
     */
    private static String mensagem;

    /**
     * Action run when the alert's Abrir label is pressed.
     */
    public interface Command {
        public void exec();
    }

    public static AlertUtil get(String mensagem) {
        return get(mensagem, null);
    }

    /**
     * Uses title Aviso! and a 5000 tick countdown; with a null command the action bar is hidden.
     */
    public static AlertUtil get(String mensagem, Command mouseListener) {
        return get("Aviso!", mensagem, 5000, mouseListener);
    }

    /**
     * Same defaults but with a caller-chosen countdown length.
     */
    public static AlertUtil get(String mensagem, int tempoEspera) {
        return get("Aviso!", mensagem, tempoEspera, null);
    }

    /**
     * Stores the new alert in alertUtil and returns it. The new frame is not visible until abrir,
     * so a later get replaces an alert that was built but never opened.
     */
    public static AlertUtil get(String titulo, String mensagem, int tempoEspera, Command mouseListener) {
        if (alertUtil != null) {
            // espera o alerta atual deixar de estar visível antes de criar o próximo
            AlertUtil atual;
            // Polls continuously with no sleep until the tracked alert is hidden or gone.
            do {
                atual = alertUtil;
                // alertUtil turns null once the old frame's close event fires, so null and hidden
                // both count as free.
                if (atual == null || !atual.isVisible())
                    alertUtil = atual = new AlertUtil(titulo, mensagem, tempoEspera, mouseListener);
            } while (atual.isVisible());
        } else {
            alertUtil = new AlertUtil(titulo, mensagem, tempoEspera, mouseListener);
        }

        return alertUtil;
    }

    /**
     * Order matters: mensagem must be set before initComponents reads it into the label, and the
     * label must exist before its height can enlarge the frame.
     */
    public AlertUtil(String titulo, String mensagem, int tempoEspera, Command command) {

        AlertUtil.mensagem = mensagem;
        initComponents();

        // The label wraps at 220 pixels, so longer text raises its preferred height, and any
        // height past 30 is added to the frame. Example: a label 58 high adds 28, giving 145 + 28
        // = 173.
        if (jlMensagem.getPreferredSize().height > 30) {
            int aumentar = jlMensagem.getPreferredSize().height - 30;
            screenFormHeight += aumentar;
        }

        // The bar's maximum equals the tick count, so Runner's elapsed value maps straight onto
        // it.
        jpbTimer.setMaximum(tempoEspera);
        runner = new Runner(tempoEspera);

        URL url = getClass().getResource("/images/icon.png");
        Image iconePrograma = Toolkit.getDefaultToolkit().getImage(url);

        setIconImage(iconePrograma);


        screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Every panel, label, button and text area in the content pane gets a hover listener, so
        // the pointer over any part of the alert pauses the countdown.
        findComponents(this.getRootPane().getContentPane(), JPanel.class).stream()
                .forEach(c -> c.addMouseListener(new PauseMouseMove()));

        findComponents(this.getRootPane().getContentPane(), JLabel.class).stream()
                .forEach(c -> c.addMouseListener(new PauseMouseMove()));

        findComponents(this.getRootPane().getContentPane(), JButton.class).stream()
                .forEach(c -> c.addMouseListener(new PauseMouseMove()));

        findComponents(this.getRootPane().getContentPane(), JTextArea.class).stream()
                .forEach(c -> c.addMouseListener(new PauseMouseMove()));


        // A null or whitespace-only title falls back to Aviso!.
        if (StringUtils.isBlank(titulo)) titulo = "Aviso!";

        jlTitulo.setText(titulo);

        jlAcao.setCursor(new Cursor(Cursor.HAND_CURSOR));

        // With a command, pressing the Abrir label runs it and then slides the alert closed, and
        // any exception is shown in an error dialog. Without one, the whole action bar is hidden.
        if (command != null) {
            jlAcao.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(java.awt.event.MouseEvent evt) {
                    try {
                        command.exec();
                        AlertUtil.this.fechar();
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao executar ação", ex).get();
                    }
                }
            });
        } else {
            jpAcoes.setVisible(false);
        }
    }

    /**
     * Hover listener: entering a component pauses the Runner, and leaving resumes it.
     */
    class PauseMouseMove extends MouseAdapter {
        public void mouseEntered(MouseEvent evt) {
            runner.pause(true);
        }

        public void mouseExited(MouseEvent evt) {
            runner.pause(false);
        }
    }

    /**
     * Shows the tracked alert, slides it up one pixel per step, then runs the countdown on the
     * calling thread, so abrir returns only once Runner's loop has ended.
     */
    public void abrir() throws Exception {
        if (alertUtil != null) {
            alertUtil.setVisible(true);

            // Each step places the frame at x = screen width − 410 and y = screen height − i − 50.
            // Example: on a screen 1080 high with height 145, the last step puts the top at 1080 −
            // 144 − 50 = 886. Each step sleeps 230 nanoseconds, or longer if the platform rounds
            // up.
            for (int i = 0; i < screenFormHeight; i++) {
                alertUtil.setBounds(screenSize.width - (screenFormWidth + 10), screenSize.height - i - 50, screenFormWidth, screenFormHeight);
                TimeUnit.NANOSECONDS.sleep(230);
            }

            alertUtil.runner.run();
        }
    }

    /**
     * Reverses abrir's slide, from the full height down to one step, then disposes the frame,
     * which fires windowClosed and resets alertUtil. Does nothing when no alert is tracked or it
     * is already hidden.
     */
    public void fechar() throws Exception {
        if (alertUtil != null && alertUtil.isVisible()) {
            for (int i = screenFormHeight; i > 0; i--) {
                alertUtil.setBounds(screenSize.width - (screenFormWidth + 10), screenSize.height - i - 50, screenFormWidth, screenFormHeight);
                TimeUnit.NANOSECONDS.sleep(230);
            }

            alertUtil.dispose();
        }
    }

    /**
     * Builds a blue header strip with the ValnoDor label and the x button. Below it, a bordered
     * body holds the countdown bar on top, the icon on the left, title and message in the centre,
     * and the action bar at the bottom.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jbFechar = new JButton();
        jlFechar1 = new JLabel();
        jpPrincipal = new JPanel();
        jpbTimer = new JProgressBar();
        jPanel2 = new JPanel();
        jlIcon = new JLabel();
        jpInfo = new JPanel();
        jlTitulo = new JLabel();
        // The 220 pixel wide div makes Swing word-wrap the message, which the constructor relies
        // on when it measures the label height.
        jlMensagem = new JLabel("<html><div style=\"width:220px;\">" + mensagem + "<html/>");
        jpAcoes = new JPanel();
        jlAcao = new JLabel();

        // EXIT_ON_CLOSE acts only on a window-closing request; fechar removes the frame with
        // dispose, which makes no such request.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ValnoDor - Notificação");
        setAlwaysOnTop(true);
        setFocusCycleRoot(false);
        setFocusable(false);
        // The window never takes keyboard focus, so showing it leaves focus where it was.
        setFocusableWindowState(false);
        // Size hints only; abrir and fechar set the real size with setBounds from screenFormWidth
        // and screenFormHeight.
        setMinimumSize(new java.awt.Dimension(400, 135));
        // No native title bar, so the x button is the only close control.
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(400, 135));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                formMouseEntered(evt);
            }

            public void mouseExited(java.awt.event.MouseEvent evt) {
                formMouseExited(evt);
            }
        });
        addWindowFocusListener(new java.awt.event.WindowFocusListener() {
            public void windowGainedFocus(java.awt.event.WindowEvent evt) {
                formWindowGainedFocus(evt);
            }

            public void windowLostFocus(java.awt.event.WindowEvent evt) {
                formWindowLostFocus(evt);
            }
        });
        // windowClosed is what clears alertUtil, letting get build the next alert without waiting.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(13, 134, 202));
        jPanel1.setPreferredSize(new java.awt.Dimension(400, 25));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBackground(new java.awt.Color(13, 134, 202));
        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        jPanel3.setPreferredSize(new java.awt.Dimension(400, 25));
        jPanel3.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jPanel3MouseEntered(evt);
            }
        });

        jbFechar.setBackground(new java.awt.Color(13, 134, 202));
        jbFechar.setForeground(new java.awt.Color(255, 255, 255));
        jbFechar.setText("x");
        jbFechar.setBorder(null);
        jbFechar.setBorderPainted(false);
        jbFechar.setFocusPainted(false);
        jbFechar.setFocusable(false);
        jbFechar.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        // The x button ends the countdown, after which Runner calls fechar.
        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jlFechar1.setForeground(new java.awt.Color(255, 255, 255));
        jlFechar1.setText("ValnoDor");
        jlFechar1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlFechar1MouseClicked(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jlFechar1, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
                jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jbFechar, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                        .addComponent(jlFechar1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jpPrincipal.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new java.awt.Color(13, 134, 202)), BorderFactory.createEmptyBorder(5, 10, 0, 10))
        );
        jpPrincipal.setLayout(new java.awt.BorderLayout());

        jpbTimer.setForeground(new java.awt.Color(13, 134, 202));
        jpbTimer.setBorder(null);
        // A four-pixel-high bar across the top of the body that fills as the countdown advances.
        jpbTimer.setMaximumSize(new java.awt.Dimension(146, 4));
        jpbTimer.setMinimumSize(new java.awt.Dimension(146, 4));
        jpPrincipal.add(jpbTimer, java.awt.BorderLayout.NORTH);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 0, 0));
        jPanel2.setPreferredSize(new java.awt.Dimension(60, 70));

        jlIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icons8_notification_50px.png")));
        jlIcon.setMaximumSize(new java.awt.Dimension(60, 70));
        jlIcon.setMinimumSize(new java.awt.Dimension(60, 70));
        jlIcon.setPreferredSize(new java.awt.Dimension(60, 70));
        jlIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jlIconMouseEntered(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jlIcon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jlIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
        );

        jpPrincipal.add(jPanel2, java.awt.BorderLayout.WEST);

        jpInfo.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 5, 0, 0));

        jlTitulo.setFont(new java.awt.Font("Segoe UI", 1, 14));
        jlTitulo.setText("Aviso!");
        jlTitulo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jlTituloMouseEntered(evt);
            }
        });

        jlMensagem.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        GroupLayout jpInfoLayout = new GroupLayout(jpInfo);
        jpInfo.setLayout(jpInfoLayout);
        jpInfoLayout.setHorizontalGroup(
                jpInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jpInfoLayout.createSequentialGroup()
                                .addGroup(jpInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jlTitulo, GroupLayout.DEFAULT_SIZE, 307, Short.MAX_VALUE)
                                        .addComponent(jlMensagem, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addContainerGap())
        );
        jpInfoLayout.setVerticalGroup(
                jpInfoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jpInfoLayout.createSequentialGroup()
                                .addComponent(jlTitulo)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlMensagem, GroupLayout.DEFAULT_SIZE, 44, Short.MAX_VALUE)
                                .addContainerGap())
        );

        jpPrincipal.add(jpInfo, java.awt.BorderLayout.CENTER);

        // Action bar under a one-pixel top line; the constructor hides it when no command is
        // given.
        jpAcoes.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(13, 134, 202)));
        jpAcoes.setPreferredSize(new java.awt.Dimension(378, 30));
        jpAcoes.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 5, 3));

        jlAcao.setFont(new java.awt.Font("Segoe UI", 1, 12));
        jlAcao.setForeground(new java.awt.Color(13, 134, 202));
        jlAcao.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlAcao.setText("Abrir");
        jlAcao.setPreferredSize(new java.awt.Dimension(60, 20));
        // A click here also stops the countdown, after the press handler the constructor adds when
        // a command exists.
        jlAcao.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlAcaoMouseClicked(evt);
            }
        });
        jpAcoes.add(jlAcao);

        jpPrincipal.add(jpAcoes, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void jlFechar1MouseClicked(java.awt.event.MouseEvent evt) {
    }

    /**
     * Unpauses before killing. The pointer is over the button when it is clicked, so the Runner is
     * paused, and its pause loop does not check running. Without the unpause the countdown would
     * stay in that loop until the pointer left.
     */
    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
        runner.pause(false);
        runner.kill();
    }

    /**
     * Runs after dispose; resetting alertUtil ends any wait in get and makes abrir and fechar do
     * nothing until a new alert is built.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {
        alertUtil = null;
    }

    /**
     * Same stop sequence as the x button, applied to the action label.
     */
    private void jlAcaoMouseClicked(java.awt.event.MouseEvent evt) {
        runner.pause(false);
        runner.kill();
    }

    private void formMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void formMouseExited(java.awt.event.MouseEvent evt) {
    }

    private void jlTituloMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void jlIconMouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void jPanel3MouseEntered(java.awt.event.MouseEvent evt) {
    }

    private void formWindowGainedFocus(WindowEvent evt) {
    }

    private void formWindowLostFocus(WindowEvent evt) {
    }


    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JButton jbFechar;
    private JLabel jlAcao;
    private JLabel jlFechar1;
    private JLabel jlIcon;
    private JLabel jlMensagem;
    private JLabel jlTitulo;
    private JPanel jpAcoes;
    private JPanel jpInfo;
    private JPanel jpPrincipal;
    /**
     * Static: each constructor replaces it with its own bar, and every Runner writes to the bar
     * built last.
     */
    public static JProgressBar jpbTimer;

    /**
     * Countdown loop run on whatever thread calls abrir; the volatile flags make changes from
     * other threads, such as mouse handlers, visible to the loop.
     */
    public class Runner implements Runnable {
        private volatile boolean running = true;
        private volatile boolean paused = false;
        /**
         * Number of ticks; each tick sleeps at least one millisecond, so this is a lower bound in
         * milliseconds.
         */
        private int timer;

        public Runner(int timer) {
            this.timer = timer;
        }

        /**
         * Counts elapsed from 0 through timer inclusive and updates the bar each tick. Example:
         * timer 8000 gives 8001 ticks, at least about 8 seconds, and leaves the bar full. When the
         * loop ends by time or by kill, it closes the tracked alert; an interrupt returns at once
         * without closing.
         */
        public void run() {
            int elapsed = 0;
            while (elapsed <= this.timer && running) {
                // While paused, polls every 100 ms; only unpausing ends this inner loop, kill does
                // not.
                while (paused) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException ie) {
                    return;
                }
                jpbTimer.setValue(elapsed);
                elapsed++;
            }

            try {
                // Any exception while closing is printed to standard error, and run still returns.
                alertUtil.fechar();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Only stops the outer loop; at the next check the loop exits and closes the alert.
         */
        public void kill() {
            running = false;
        }

        /**
         * PauseMouseMove sets true when the pointer enters a component and false when it leaves.
         */
        public void pause(boolean pause) {
            paused = pause;
        }
    }

    /**
     * Recursively collects every descendant of container that is an instance of componentType.
     * Each level lists its direct matches first, then the results of searching each child
     * container in order. A component is listed only when its parent is scanned, so nothing
     * appears twice, and container itself is never included.
     */
    public static <T extends JComponent> List<T> findComponents(Container container, Class<T> componentType) {
        return Stream.concat(
                Arrays.stream(container.getComponents())
                        .filter(componentType::isInstance)
                        .map(componentType::cast),
                Arrays.stream(container.getComponents())
                        .filter(Container.class::isInstance)
                        .map(Container.class::cast)
                        .flatMap(c -> findComponents(c, componentType).stream())
        ).collect(Collectors.toList());
    }
}
