/*
 * A startup frame with a logo, a waiting message and an indeterminate spinner, kept as a lazily
 * created single instance. getInstance builds it on first use. A window listener clears the stored
 * instance once the frame is disposed, so the next call creates a new one. Mouse listeners let the
 * user drag the frame. Closing it through the window's close control ends the application.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.components.spinner.SpinnerProgress;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class Splashscreen extends JFrame {
    
    /**
     * Cached single instance. It is reset to null in windowClosed.
     */
    private static Splashscreen splash;
    private static final Point point = new Point();
    
    /**
     * Creates the frame only when none is cached. There is no synchronization, so it is meant to
     * be called from a single thread.
     */
    public static Splashscreen getInstance() {
        if (splash == null) {
            splash = new Splashscreen();
        }
        return splash;
    }

    /**
     * Creates new form Splashscreen
     */
    public Splashscreen() {
        initComponents();
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Press offset inside the frame, shared statically and used by the drag handler to
                // move the window with the cursor.
                point.x = e.getX();
                point.y = e.getY();
            }
        });
        super.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });

        super.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent evt) {
                // windowClosed is delivered after dispose(). Clearing the field here lets
                // getInstance build a fresh splash later instead of returning a disposed one.
                splash = null;
            }
        });

        // The icon is found through the class loader, whose paths take no leading slash. The logo
        // below uses Class.getResource, where the leading slash marks the classpath root.
        Image imagem = Toolkit.getDefaultToolkit().createImage(Splashscreen.class.getClassLoader().getResource("images/icon.png"));
        super.setIconImage(imagem);

    }

    private void initComponents() {
        jpFundoSplashscreen = new JPanel();
        jlLogotipo = new JLabel();
        jLabel1 = new JLabel();
        jpFundoProgress = new JPanel();
        jspProgresso = new SpinnerProgress();

        // Closing the splash from its title bar exits the whole JVM rather than only hiding the
        // frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("ValnoDor");

        jpFundoSplashscreen.setBackground(new Color(34, 38, 47));
        jpFundoSplashscreen.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jlLogotipo.setHorizontalAlignment(SwingConstants.CENTER);
        // If the logo resource is absent, getResource returns null and building the ImageIcon
        // fails during construction.
        jlLogotipo.setIcon(new ImageIcon(getClass().getResource("/images/logotipo-login.png"))); // NOI18N

        jLabel1.setForeground(new Color(255, 255, 255));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Inicializando sistema, aguarde...");

        jpFundoProgress.setOpaque(false);

        // Indeterminate mode keeps the spinner animating without a progress value, since startup
        // reports none.
        jspProgresso.setIndeterminate(true);
        jpFundoProgress.add(jspProgresso);

        GroupLayout jpFundoSplashscreenLayout = new GroupLayout(jpFundoSplashscreen);
        jpFundoSplashscreen.setLayout(jpFundoSplashscreenLayout);
        jpFundoSplashscreenLayout.setHorizontalGroup(jpFundoSplashscreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFundoSplashscreenLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpFundoSplashscreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jlLogotipo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jpFundoProgress, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpFundoSplashscreenLayout.createSequentialGroup()
                        .addGap(0, 14, Short.MAX_VALUE)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 614, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpFundoSplashscreenLayout.setVerticalGroup(jpFundoSplashscreenLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpFundoSplashscreenLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlLogotipo, GroupLayout.PREFERRED_SIZE, 192, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpFundoProgress, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))
        );

        getContentPane().add(jpFundoSplashscreen, BorderLayout.CENTER);

        pack();
        // pack runs first so the frame has its final size, and null centres it on the screen.
        setLocationRelativeTo(null);
    }

    private JLabel jLabel1;
    private JLabel jlLogotipo;
    private JPanel jpFundoProgress;
    private JPanel jpFundoSplashscreen;
    private SpinnerProgress jspProgresso;
}
