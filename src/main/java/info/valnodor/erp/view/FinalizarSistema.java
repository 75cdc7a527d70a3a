/*
 * Asks for exit confirmation in a fixed-size, undecorated, draggable modal dialog and returns an
 * int code: SAIR_BACKUP, SAIR or NAO. open() builds the dialog over the main window. get() blocks
 * in setVisible(true) until a button, or the Enter or Escape key, stores a code in the static
 * retorno holder and disposes the dialog. The backup checkbox starts from the valnodor.sair.backup
 * property and writes it back on each toggle. It chooses between SAIR_BACKUP and SAIR only when
 * the Sair button is used.
 */
package info.valnodor.erp.view;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.button.ButtonNao;
import info.valnodor.erp.components.button.ButtonSim;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public final class FinalizarSistema extends JDialog {

    public static final int SAIR_BACKUP = 0; //sai e faz o backup
    public static final int SAIR = 1; //sai e não faz o backup
    /**
     * Result when the user declines; also the value Retorno starts with.
     */
    public static final int NAO = -1;

    /**
     * Pointer offset inside the window at the last mouse press, shared by the two drag listeners;
     * it is static, so every instance shares one point.
     */
    private static final Point pointMove = new Point();
    /**
     * A static holder replaced at the end of each constructor; the key listeners and button
     * handlers dereference it only when an event arrives.
     */
    private static Retorno retorno;

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel4;
    private ButtonNao jbNao;
    private ButtonSim jbSair;
    private JCheckBox jcbBkp;
    private EPanelRound jpPrincipal;

    public FinalizarSistema(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        super.setLocationRelativeTo(parent);
        // Transparent window background, so the rounded corners of jpPrincipal are not drawn over
        // an opaque square.
        super.setBackground(new Color(0, 0, 0, 0));
        jPanel4.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");

        // Centres again on parent; initComponents had centred the dialog on the screen.
        setLocationRelativeTo(parent);

        // With no title bar, dragging anywhere on the window moves it; the press records where the
        // pointer is relative to the window.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pointMove.x = e.getX();
                pointMove.y = e.getY();
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // New location is the old one plus how far the pointer has moved from the pressed
                // point. For example, pressing at (50,20) and dragging to (60,25) moves the window
                // by (10,5).
                Point p = getLocation();
                setLocation(p.x + e.getX() - pointMove.x,
                        p.y + e.getY() - pointMove.y);
            }

        });

        //Registra action nos elementos
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            // Added to every JComponent under the content pane, so the keys work whatever has
            // focus. Escape records NAO. Enter records SAIR without reading the checkbox, unlike
            // the Sair button.
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {//esc
                        retorno.setSair(NAO);
                        dispose();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {//enter
                        retorno.setSair(SAIR);
                        dispose();
                    }
                }
            });
        });

        // Assigned after the listeners are registered; they read it only when a key or button
        // event arrives, which is after construction.
        retorno = new Retorno();

        // Replaces the generated setSelected(true) with the stored preference, which defaults to
        // true when the key is absent.
        jcbBkp.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.sair.backup", true));

    }   
    
    public static FinalizarSistema open() {
    	FrmPrincipal parent = FrmPrincipal.getInstancia();
    	FinalizarSistema dialog = new FinalizarSistema(parent, true);
        DialogLayerUtil.registrar(parent, dialog);
        return dialog;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpPrincipal = new EPanelRound();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jPanel4 = new JPanel();
        jcbBkp = new JCheckBox();
        jbNao = new ButtonNao();
        jbSair = new ButtonSim();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Finalizar sistema");
        // Minimum, maximum and preferred are all 523x179, so pack() keeps this fixed size.
        setMaximumSize(new java.awt.Dimension(523, 179));
        setMinimumSize(new java.awt.Dimension(523, 179));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(523, 179));

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jpPrincipal.setRoundBottomLeft(20);
        jpPrincipal.setRoundBottomRight(20);
        jpPrincipal.setLayout(new java.awt.BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jLabel1.setFont(new java.awt.Font("Segoe UI", 0, 24)); // NOI18N
        jLabel1.setText("<html>Deseja realmente sair do sistema?</html>");
        jLabel1.setPreferredSize(new java.awt.Dimension(362, 55));
        jPanel1.add(jLabel1, java.awt.BorderLayout.NORTH);

        jLabel2.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jLabel2.setText("<html>Ao finalizar o sistema será realizado o backup do banco de dados, por favor aguarde ele terminar e não force o fechamento.");
        jPanel1.add(jLabel2, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jPanel4.setPreferredSize(new java.awt.Dimension(538, 50));

        jcbBkp.setSelected(true);
        jcbBkp.setText("Realizar backup ao sair");
        jcbBkp.setFocusPainted(false);
        jcbBkp.setFocusable(false);
        jcbBkp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbBkpActionPerformed(evt);
            }
        });

        jbNao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNaoActionPerformed(evt);
            }
        });

        jbSair.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSairActionPerformed(evt);
            }
        });

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The checkbox sits on the left at 174 px. Next comes a gap that prefers 67 px but can
        // grow without limit, pushing Sim and Não to the right edge.
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jcbBkp, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 67, Short.MAX_VALUE)
                .addComponent(jbSair, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbNao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGap(2, 2, 2)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jbNao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbSair, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jcbBkp, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        jpPrincipal.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        pack();
        // Centres on the screen; the constructor later re-centres on the parent.
        setLocationRelativeTo(null);
    }// </editor-fold>//GEN-END:initComponents

    private void jcbBkpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbBkpActionPerformed
        // Stores the new state under the same key the constructor reads, so the next dialog starts
        // with this choice.
        ErpApplication.EProp.setProp("valnodor.sair.backup", String.valueOf(jcbBkp.isSelected()));
    }//GEN-LAST:event_jcbBkpActionPerformed

    private void jbNaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbNaoActionPerformed
        retorno.setSair(NAO);
        dispose();
    }//GEN-LAST:event_jbNaoActionPerformed

    private void jbSairActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSairActionPerformed
        // Checked gives SAIR_BACKUP (0); unchecked gives SAIR (1).
        retorno.setSair(jcbBkp.isSelected() ? SAIR_BACKUP : SAIR);
        dispose();
    }//GEN-LAST:event_jbSairActionPerformed

    /**
     * Blocks until closed. If the dialog is disposed without a button or key, sair keeps its
     * default NAO.
     */
    public int get() {
        // Blocks only for a modal dialog, which open() always builds.
        setVisible(true);
        return retorno.getSair();
    }

    /**
     * Holds the result code. The int field starts at NAO until setSair runs.
     */
    class Retorno {

        int sair = NAO;

        public Retorno() {
        }

        public int getSair() {
            return sair;
        }

        public void setSair(int sair) {
            this.sair = sair;
        }
    }
}
