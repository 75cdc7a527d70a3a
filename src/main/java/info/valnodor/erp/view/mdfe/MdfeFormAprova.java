/*
 * Shows a small frameless progress dialog while a document is being sent, with a large number
 * line, a status line and an animated progress bar. One instance is kept in a static field.
 * getInstancia(Window) creates it and registers it with DialogLayerUtil on first use, and closing
 * the window clears the field so the next call builds a new one. Callers set the number and status
 * text, then make it visible. Because there is no title bar, press and drag handlers on the dialog
 * and on its main panel move the window, and they share one static press point.
 */
package info.valnodor.erp.view.mdfe;

import info.valnodor.erp.components.util.DialogLayerUtil;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MdfeFormAprova extends javax.swing.JDialog {

    private static final Logger log = LoggerFactory.getLogger("FrmCadNFCeEnvio");

    /**
     * Cached instance, set on the first getInstancia(Window) call and reset to null by
     * formWindowClosed once the window has been closed.
     */
    private static MdfeFormAprova dialog;
    /**
     * Point of the last mouse press, in the pressed component's coordinates; being static, it is
     * written by both press handlers and read by both drag handlers.
     */
    private static final Point point = new Point();

    public static MdfeFormAprova getInstancia(Window parent) {
        // The parent is used only when the instance is created; later calls return the cached
        // dialog unchanged, whatever window is passed.
        if (dialog == null) {
            dialog = new MdfeFormAprova(parent, false);
            DialogLayerUtil.registrar(parent, dialog);
        }
        return dialog;
    }

    public static MdfeFormAprova getInstancia() {
        // Returns null before the first getInstancia(Window) call or after the dialog has been
        // closed.
        return dialog;
    }

    public MdfeFormAprova(final Window parent, final boolean modal) {
        super(parent);
        // super(Window) leaves the dialog modeless, so modality is applied here; with false, as
        // getInstancia passes, setVisible(true) returns at once and the caller keeps running while
        // the dialog shows.
        super.setModalityType(modal ? java.awt.Dialog.ModalityType.APPLICATION_MODAL : java.awt.Dialog.ModalityType.MODELESS);
        initComponents();
        // Centring comes after initComponents because pack() there gives the dialog the size that
        // setLocationRelativeTo needs.
        super.setLocationRelativeTo(parent);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                point.x = e.getX();
                point.y = e.getY();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Moves the window by how far the pointer travelled since the press: at location
                // (200,100), a press at (30,12) and a drag event at (35,15) give (205,103).
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });
        // Style class read by the FlatLaf look and feel for this panel.
        jPanel1.putClientProperty("FlatLaf.styleClass", "primary");

    }

    public void setNumero(int numero) {
        // Pads to eight digits, so 1234 shows as "NFC-e 00001234".
        jlNumeroNFCe.setText("NFC-e " + String.format("%08d", numero));
    }

    public void setStatus(String texto) {
        jlStatusNFCe.setText(texto);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jlNumeroNFCe = new javax.swing.JLabel();
        jlStatusNFCe = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();

        jpbEnvioNFCe = new javax.swing.JProgressBar();

        // Disposing on close fires windowClosed, whose handler clears the cached instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("NFC-e Envio");
        // With no title bar, the press and drag handlers are what let the user move the window.
        setUndecorated(true);
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }

            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jPanel1MouseDragged(evt);
            }
        });
        jPanel1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jPanel1MousePressed(evt);
            }
        });
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel3.setOpaque(false);

        jlNumeroNFCe.setFont(new java.awt.Font("Calibri", 1, 26)); 
        jlNumeroNFCe.setForeground(new java.awt.Color(255, 255, 255));
        jlNumeroNFCe.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlNumeroNFCe.setText("Número");

        jlStatusNFCe.setFont(new java.awt.Font("Calibri", 1, 18)); 
        jlStatusNFCe.setForeground(new java.awt.Color(255, 255, 255));
        jlStatusNFCe.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlStatusNFCe.setText("Aguardando...");

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jlNumeroNFCe, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jlStatusNFCe, javax.swing.GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlNumeroNFCe, javax.swing.GroupLayout.PREFERRED_SIZE, 36, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlStatusNFCe, javax.swing.GroupLayout.DEFAULT_SIZE, 34, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel4.setOpaque(false);
        // The 35-pixel height holds the 15-pixel bar plus the 8-pixel flow gaps above and below
        // it.
        jPanel4.setPreferredSize(new java.awt.Dimension(409, 35));

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 8));

        // Indeterminate, so the bar animates without a value; nothing in this class sets a
        // progress amount.
        jpbEnvioNFCe.setIndeterminate(true);
        jpbEnvioNFCe.setPreferredSize(new java.awt.Dimension(370, 15));
        jPanel4.add(jpbEnvioNFCe);

        jPanel1.add(jPanel4, java.awt.BorderLayout.PAGE_END);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // Sizes the dialog from the preferred sizes set above, before the constructor centres it.
        pack();
    }// </editor-fold>                        

    private void formMouseDragged(java.awt.event.MouseEvent evt) {                                  
    }                                 

    private void formWindowOpened(java.awt.event.WindowEvent evt) {                                  
    }                                 

    private void jPanel1MousePressed(java.awt.event.MouseEvent evt) {                                     
        point.x = evt.getX();
        point.y = evt.getY();
    }                                    

    private void jPanel1MouseDragged(java.awt.event.MouseEvent evt) {                                     
        Point p = getLocation();
        // Same delta move as the dialog-level drag listener, for drags that start on jPanel1,
        // which receives its own mouse events.
        setLocation(p.x + evt.getX() - point.x, p.y + evt.getY() - point.y);
    }                                    

    private void formKeyPressed(java.awt.event.KeyEvent evt) {                                
    }                               

    private void formWindowClosed(java.awt.event.WindowEvent evt) {                                  
        // Lets the next getInstancia(Window) build and register a fresh dialog instead of
        // returning the disposed one.
        dialog = null;
    }                                 

    // Variables declaration - do not modify                     
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    /**
     * Public and static: every construction overwrites these fields, so they point at the labels
     * of the most recently built dialog, which setNumero and setStatus write to.
     */
    public static javax.swing.JLabel jlNumeroNFCe;
    public static javax.swing.JLabel jlStatusNFCe;
    public static javax.swing.JProgressBar jpbEnvioNFCe;
    // End of variables declaration    

}
