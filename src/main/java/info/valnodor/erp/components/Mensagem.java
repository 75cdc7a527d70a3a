/*
 * Shows a message dialog that is configured through chained setters and returns the user's choice
 * as an int. monta creates a modal dialog for a parent and registers it with DialogLayerUtil,
 * while setTitulo, setMensagem, grande and ok/simNao/setTipo only store values. get() applies
 * them: it sizes the window from the wrapped message, binds Enter and Escape to the buttons, hides
 * the buttons that don't apply, then calls setVisible, which blocks for a modal dialog. Each
 * button handler stores its code in retorno and disposes the dialog, which lets get() return that
 * code.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Mensagem extends javax.swing.JDialog {

    /**
     * Mouse offset inside the title label at the last press, read by the drag handler; it is
     * static, so all instances share it.
     */
    private static final Point point = new Point();
    /**
     * Button layouts for tipo: OPT_OK shows only Ok, OPT_SIM_NAO shows Sim and Não.
     */
    public static final int OPT_OK = 10;
    public static final int OPT_SIM_NAO = 11;
    /**
     * Codes returned by get(): SIM and OK come from their buttons, and NAO from the Não button or
     * from any close that presses no button.
     */
    public static final int NAO = -1;
    public static final int OK = 0;
    public static final int SIM = 1;
    private String titulo;
    private String mensagem;
    private int tipo = OPT_OK;
    /**
     * When set, get() widens the dialog to 650 px.
     */
    private boolean isGrande = false;
    /**
     * Written only by the three button handlers and read by get() after the modal wait ends.
     */
    private int retorno = NAO;

    /**
     * Creates a modal dialog, passes the parent and dialog to DialogLayerUtil.registrar, and
     * returns the dialog for chaining.
     */
    public static Mensagem monta(Dialog parent) {
        Mensagem dialog = new Mensagem(parent, true);
        DialogLayerUtil.registrar(parent, dialog);
        return dialog;
    }

    public Mensagem setTipo(int tipo) {
        this.tipo = tipo;
        return this;
    }

    public Mensagem ok() {
        this.tipo = OPT_OK;
        return this;
    }

    public Mensagem simNao() {
        this.tipo = OPT_SIM_NAO;
        return this;
    }

    public Mensagem grande() {
        isGrande = true;
        return this;
    }

    public Mensagem setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public Mensagem setMensagem(String mensagem) {
        this.mensagem = mensagem;
        return this;
    }

    /**
     * Each call adds another key listener to every component in the content pane, so repeated
     * calls stack handlers.
     */
    public int get() {
        // Starts from the packed size set up by initComponents; only the width changes for grande,
        // and the height grows with the message.
        Dimension tamanho = getSize();
        if (isGrande) {
            tamanho.width = 650;
        }

        // A null or blank title leaves the default "Aviso!" text in place.
        if (titulo != null && !"".equals(titulo.trim())) {
            jlTitulo.setText(titulo);
        }

        StringBuilder montaMsg = new StringBuilder();
        // Wrapping the message in an HTML div 150 px narrower than the dialog makes the JLabel
        // wrap it; with grande the div is 500 px wide.
        montaMsg.append("<html><div style=\"width:");
        montaMsg.append(tamanho.width - 150);
        montaMsg.append("px;\">");
        montaMsg.append(mensagem);
        montaMsg.append("<html/>");
        // A label that is never shown measures the wrapped height; when that height is over 30 px
        // it is added in full, so a message laid out 60 px tall makes the dialog 60 px taller.
        JLabel alturaMensagem = new JLabel(montaMsg.toString());
        if (alturaMensagem.getPreferredSize().height > 30) {
            int aumentar = (alturaMensagem.getPreferredSize().height);
            tamanho.height += aumentar;
        }
        jlMensagem.setText(montaMsg.toString());

        // Putting the listeners on every JComponent makes Enter and Escape work wherever focus is.
        // In OPT_OK mode Escape disposes without pressing a button, so retorno stays NAO; in any
        // other mode Escape clicks Não.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> {
                    c.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyReleased(KeyEvent e) {
                            if (tipo == OPT_OK) {
                                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                    jbOk.doClick();
                                }

                                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                    dispose();
                                }
                            } else {
                                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                                    jbSim.doClick();
                                }

                                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                    jbNao.doClick();
                                }
                            }
                        }
                    });
                });

        // Only the two known options change button visibility; any other tipo leaves all three
        // buttons showing.
        switch (tipo) {
            // Focus requests are queued with invokeLater, so they run on the event thread while
            // the modal setVisible below is displaying the dialog.
            case OPT_OK -> {
                jbSim.setVisible(false);
                jbNao.setVisible(false);
                // Focando no botão
                SwingUtilities.invokeLater(() -> jbOk.requestFocus());
            }
            case OPT_SIM_NAO -> {
                jbOk.setVisible(false);
                // Focando no botão
                SwingUtilities.invokeLater(() -> jbSim.requestFocus());
            }
        }

        // The constructor's location is not recomputed, so the top-left corner stays where the
        // packed size placed it while the window grows.
        setSize(tamanho);
        setPreferredSize(tamanho);
        // For a modal dialog this returns only after dispose, so retorno holds the choice that was
        // made.
        setVisible(true);

        return retorno;
    }

    /**
     * The parent must not be null, because its graphics configuration is read to center the
     * dialog.
     */
    public Mensagem(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();

        jpPrincipal.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay p-4");

        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        // Centers the packed size on the parent's screen; a 1920×1080 screen at the origin and a
        // 500×200 dialog give the location 710, 440.
        super.setLocation(
                (bounds.x + bounds.width / 2) - super.getWidth() / 2,
                (bounds.y + bounds.height / 2) - super.getHeight() / 2
        );

        // Pressing the title records where in the label the press happened, and dragging moves the
        // dialog by how far the pointer has moved from that point, so the title acts as a drag
        // handle.
        jlTitulo.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Mensagem.point.x = e.getX();
                Mensagem.point.y = e.getY();
            }
        });

        jlTitulo.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Event coordinates are relative to the label, which moves with the dialog, so the
                // difference from the stored press point is how far to shift the window.
                setLocation(p.x + e.getX() - Mensagem.point.x, p.y + e.getY() - Mensagem.point.y);
            }
        });
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpPrincipal = new javax.swing.JPanel();
        jpTopo = new javax.swing.JPanel();
        jlTitulo = new javax.swing.JLabel();
        jpConteudo = new javax.swing.JPanel();
        jlMensagem = new javax.swing.JLabel();
        jpAcoes = new javax.swing.JPanel();
        jbSim = new info.valnodor.erp.components.button.ButtonPrimary();
        jbNao = new info.valnodor.erp.components.button.ButtonDanger();
        jbOk = new info.valnodor.erp.components.button.ButtonPrimary();

        // Closing through the window frame disposes without changing retorno, so get() returns
        // NAO.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mensagem");

        jpPrincipal.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jpPrincipal.setLayout(new java.awt.BorderLayout(5, 5));

        jpTopo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        jpTopo.setPreferredSize(new java.awt.Dimension(35, 35));
        jpTopo.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        jlTitulo.setText("Aviso!");
        jpTopo.add(jlTitulo, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jpTopo, java.awt.BorderLayout.NORTH);

        jlMensagem.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
        jlMensagem.setText("Mensagem para o usuário");

        javax.swing.GroupLayout jpConteudoLayout = new javax.swing.GroupLayout(jpConteudo);
        jpConteudo.setLayout(jpConteudoLayout);
        jpConteudoLayout.setHorizontalGroup(
            jpConteudoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpConteudoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlMensagem, javax.swing.GroupLayout.DEFAULT_SIZE, 458, Short.MAX_VALUE)
                .addContainerGap())
        );
        jpConteudoLayout.setVerticalGroup(
            jpConteudoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpConteudoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jlMensagem, javax.swing.GroupLayout.DEFAULT_SIZE, 40, Short.MAX_VALUE)
                .addContainerGap())
        );

        jpPrincipal.add(jpConteudo, java.awt.BorderLayout.CENTER);

        jpAcoes.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jpAcoes.setPreferredSize(new java.awt.Dimension(444, 50));

        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 6, 0);
        flowLayout1.setAlignOnBaseline(true);
        jpAcoes.setLayout(flowLayout1);

        // The button labels name the keys that get()'s listener maps: Enter and Esc.
        jbSim.setText("Sim (Enter)");
        jbSim.setPreferredSize(new java.awt.Dimension(125, 35));
        jbSim.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbSimActionPerformed(evt);
            }
        });
        jpAcoes.add(jbSim);

        jbNao.setText("Não (Esc)");
        jbNao.setPreferredSize(new java.awt.Dimension(115, 35));
        jbNao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbNaoActionPerformed(evt);
            }
        });
        jpAcoes.add(jbNao);

        jbOk.setText("Ok (Enter)");
        jbOk.setPreferredSize(new java.awt.Dimension(115, 35));
        jbOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbOkActionPerformed(evt);
            }
        });
        jpAcoes.add(jbOk);

        jpPrincipal.add(jpAcoes, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        // pack() sets the starting size that the constructor centers and that get() uses as its
        // base.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jbNaoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbNaoActionPerformed
        // Each handler stores its code before dispose, so get() can return it once the modal wait
        // ends.
        retorno = NAO;
        dispose();
    }//GEN-LAST:event_jbNaoActionPerformed

    private void jbSimActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbSimActionPerformed
        retorno = SIM;
        dispose();
    }//GEN-LAST:event_jbSimActionPerformed

    private void jbOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbOkActionPerformed
        retorno = OK;
        dispose();
    }//GEN-LAST:event_jbOkActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private info.valnodor.erp.components.button.ButtonDanger jbNao;
    private info.valnodor.erp.components.button.ButtonPrimary jbOk;
    private info.valnodor.erp.components.button.ButtonPrimary jbSim;
    private javax.swing.JLabel jlMensagem;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpAcoes;
    private javax.swing.JPanel jpConteudo;
    private javax.swing.JPanel jpPrincipal;
    private javax.swing.JPanel jpTopo;
    // End of variables declaration//GEN-END:variables
}
