/*
 * A modal, borderless dialog that asks for an e-mail address and hands it back to the caller. The
 * caller builds it with open() and then calls get(), which shows the dialog and blocks until a
 * button, Enter or Escape disposes it. Each exit path writes its answer into a holder object
 * before disposing: the cleaned text on confirm, null on cancel. get() then reads that holder.
 * Mouse listeners on the dialog let the user drag it, since it has no title bar.
 */
package info.valnodor.erp.view;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.springframework.util.StringUtils;

public final class SolicitaEmail extends javax.swing.JDialog {
    
    /**
     * Press point in dialog coordinates, recorded on mouse press and read on each drag. It is
     * static, so every instance of this dialog shares it.
     */
    private static final Point pointMove = new Point();
    /**
     * Result holder shared by all instances of the class. Each constructor call replaces it, so
     * get() returns whatever the most recently built dialog stored.
     */
    private static Retorno retorno;

    /**
     * Parents the dialog to the main frame's single instance and registers it with DialogLayerUtil
     * before returning. The dialog is not yet visible; get() shows it.
     */
    public static SolicitaEmail open() {
        FrmPrincipal parent = FrmPrincipal.getInstancia();
        SolicitaEmail dialog = new SolicitaEmail(parent, true);
        DialogLayerUtil.registrar(parent, dialog);
        return dialog;
    }
    
    public SolicitaEmail(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        super.setLocationRelativeTo(parent);
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Only the offset inside the dialog is stored. The drag handler moves the window
                // so that this point stays under the cursor.
                pointMove.x = e.getX();
                pointMove.y = e.getY();
            }
            
        });
        super.addMouseMotionListener(new MouseMotionAdapter(){
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Shifts the window by the cursor's distance from the press point. With a press at
                // (10, 5) and a drag event at (30, 5), the dialog moves 20 pixels right.
                setLocation(p.x + e.getX() - pointMove.x, p.y + e.getY() - pointMove.y);
            }
            
        });
        
        // A fresh holder starts with a null e-mail. Any close that skips both handlers, such as a
        // plain dispose, makes get() return null.
        retorno = new Retorno();
        // Sets a FlatLaf style class on the button bar so it is painted with the look-and-feel's
        // surface colour.
        jPanel2.putClientProperty("FlatLaf.styleClass", "surface-ground");
        
        // KeyListener de navegação por teclas
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            // Listens for key release on each component the helper finds in the content pane, so
            // Enter and Escape work wherever the focus sits. Inside the text area, Enter has
            // already inserted a line break on key press by the time this runs.
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        // doClick goes through the OK button's action listener, so the keyboard
                        // and the mouse share one confirm path.
                        jbOk.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        // Escape is treated as cancel: null is stored before disposing so that
                        // get() reports no address.
                        retorno.setEmail(null);
                        dispose();
                    }
                }
            });
        });

    }

    private void initComponents() {

        jPanel3 = new JPanel();
        jPanel1 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jtaEmail = new JTextArea();
        jLabel1 = new JLabel();
        jPanel2 = new JPanel();
        jbOk = new ButtonSuccess();
        jbFechar = new ButtonFechar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Solicitar Email");
        setMinimumSize(new java.awt.Dimension(441, 136));
        // Undecorated means there is no title bar or close box. The drag listeners supply the
        // moving, and disposing is left to the buttons and keys.
        setUndecorated(true);

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        jtaEmail.setColumns(20);
        jtaEmail.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtaEmail.setLineWrap(true);
        jtaEmail.setRows(1);
        jtaEmail.setTabSize(2);
        jtaEmail.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jtaEmail);

        jLabel1.setFont(new Font("Segoe UI Semibold", 0, 14)); // NOI18N
        jLabel1.setText("Informe um endereço de e-mail para envio:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGap(0, 172, Short.MAX_VALUE))
            .addComponent(jScrollPane1)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel3.add(jPanel1, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel2.setPreferredSize(new java.awt.Dimension(387, 50));

        jbOk.setText("Confirmar (Enter)");
        jbOk.setPreferredSize(new java.awt.Dimension(155, 35));
        jbOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOkActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 140, Short.MAX_VALUE)
                .addComponent(jbOk, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbOk, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(10, 10, 10))
        );

        jPanel3.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(jPanel3, BorderLayout.CENTER);

        pack();
    }

    private void jbOkActionPerformed(java.awt.event.ActionEvent evt) {
        String emails = jtaEmail.getText().trim();
        retorno.setEmail(StringUtils.trimAllWhitespace(emails));
        dispose();
    }

    private void jbFecharActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancel stores null, so callers can tell a dismissal apart from a confirmed value.
        retorno.setEmail(null);
        dispose();
    }
    
    /**
     * Because the dialog is modal, setVisible(true) blocks until a handler disposes the dialog.
     * Only then is the holder read, so the value reflects the user's choice.
     */
    public String get() {
        setVisible(true);
        return retorno.getEmail();
    }

    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private ButtonFechar jbFechar;
    private ButtonSuccess jbOk;
    private JTextArea jtaEmail;
    
    /**
     * Mutable box for the dialog's answer. The handlers write it before disposing, and get() reads
     * it after the modal call returns.
     */
    class Retorno {
        String email;

        public Retorno() {
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
    
}
