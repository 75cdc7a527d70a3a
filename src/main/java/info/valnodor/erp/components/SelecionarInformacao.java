/*
 * Shows a modal, undecorated list of strings for the user to pick one, and reports how the dialog
 * was closed. Callers build it through monta, may set the title, then call get. get blocks on
 * setVisible until confirmar, voltar or cancelar stores a code in retorno and disposes the window,
 * after which getSelecionado reads the list selection. The buttons, a double-click and the Enter,
 * F12, Esc and F4 keys all lead into those three private methods. Dragging the title label moves
 * the window, since it has no native title bar.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.button.ButtonWarn;
import info.valnodor.erp.components.renderer.ListStripedCellRenderer;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;

import java.awt.Dialog;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;

public final class SelecionarInformacao extends javax.swing.JDialog {

    /**
     * Press offset within the title label, in label coordinates. It is static, so every instance
     * shares it, and each mousePressed overwrites it before the drags that follow.
     */
    private static final Point point = new Point();
    
    /**
     * Result codes returned by get. CANCELAR equals the initial value of retorno, so a window
     * disposed by any other route also reads as a cancel.
     */
    public final static int CANCELAR = -1;
    public final static int CONFIRMAR = 0;
    public final static int VOLTAR = 1;

    private int retorno = -1;
    private final DefaultListModel<String> model = new DefaultListModel<>();

    /**
     * Builds a modal instance (modal is passed as true) and registers it with the parent through
     * DialogLayerUtil before returning it for chaining.
     */
    public static SelecionarInformacao monta(JDialog parent, String[] itens) {
        SelecionarInformacao dialog = new SelecionarInformacao(parent, true, itens);
        DialogLayerUtil.registrar(parent, dialog);
        return dialog;
    }
    
    /**
     * Returns this so calls chain, for example monta(parent, itens).setTitulo(...).get().
     */
    public SelecionarInformacao setTitulo(String titulo) {
        jlTitulo.setText(titulo);
        return this;
    }

    public SelecionarInformacao setInfoPlaceholder(String placeholder) {
        
        return this;
    }

    /**
     * Reads the list selection directly; JList returns null when nothing is selected, which is the
     * case when itens was empty.
     */
    public String getSelecionado() {
        return jLista.getSelectedValue();
    }

    /**
     * Because the dialog is modal, setVisible(true) does not return until one of the actions
     * disposes it, so retorno already holds CONFIRMAR, VOLTAR or CANCELAR when it is read here.
     */
    public int get() {
        setVisible(true);
        return retorno;
    }

    public SelecionarInformacao(Dialog parent, boolean modal, String[] itens) {
        super(parent, modal);
        initComponents();
        jpPrincipal.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay p-4");
        jpAcoes.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");
        // centraliza na tela do dialogo pai
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        // gc.getBounds() is the whole screen, not the parent window: on a 1920 by 1080 screen at
        // the origin with a 478 by 278 dialog, x = 960 - 239 = 721 and y = 540 - 139 = 401. This
        // relies on pack() in initComponents having sized the dialog first.
        Rectangle bounds = gc.getBounds();
        super.setLocation(bounds.x + ((bounds.width / 2) - (super.getWidth() / 2)),
                bounds.y + ((bounds.height / 2) - (super.getHeight() / 2)));
        jLista.setCellRenderer(new ListStripedCellRenderer());
        // Items are added in array order, which is the order shown in the list.
        for (String item : itens) {
            model.addElement(item);
        }
        // The first item is preselected so that Enter confirms it at once; with an empty list
        // nothing is selected and getSelecionado yields null.
        if (model.getSize() > 0) {
            jLista.requestFocusInWindow();
            jLista.setSelectedIndex(0);
        }
        // atalhos: Enter/F12 confirma, Esc volta, F4 cancela
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    // Acts on key release, so a held key fires once when it is let go; the three
                    // key codes are distinct, so at most one action runs per event.
                    @Override
                    public void keyReleased(KeyEvent e) {
                        // The listener only reaches components that exist when the constructor runs.
                        if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_F12)) {
                            confirmar();
                        }
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            voltar();
                        }
                        if (e.getKeyCode() == KeyEvent.VK_F4) {
                            cancelar();
                        }
                    }
                }));
        // permite arrastar o dialogo pelo titulo
        jlTitulo.addMouseListener(new java.awt.event.MouseAdapter() {
            // Records where in the label the button went down; mouseDragged below measures from
            // this anchor.
            public void mousePressed(java.awt.event.MouseEvent me) {
                point.x = me.getX();
                point.y = me.getY();
            }
        });
        jlTitulo.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent e) {
                // Moves the window by the cursor's offset from the anchor: pressed at (100, 10)
                // and dragged to (130, 15) shifts it 30 right and 5 down. The label moves with the
                // window, so later events are again measured close to the anchor.
                Point p = getLocation();
                setLocation(p.x + e.getX() - point.x, p.y + e.getY() - point.y);
            }
        });
    }

    private void initComponents() {

        jpPrincipal = new javax.swing.JPanel();
        jpTopo = new javax.swing.JPanel();
        jlTitulo = new javax.swing.JLabel();
        jpConteudo = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jLista = new javax.swing.JList<>();
        jpAcoes = new javax.swing.JPanel();
        jbVoltar = new info.valnodor.erp.components.button.ButtonWarn();
        jbCancelar = new info.valnodor.erp.components.button.ButtonDanger();
        jbConfirmar = new info.valnodor.erp.components.button.ButtonSuccess();

        // Undecorated, so there is no system title bar or close box; the title label and the
        // shortcut keys take their place.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informar valor");
        setMinimumSize(new java.awt.Dimension(478, 278));
        setUndecorated(true);
        setPreferredSize(new java.awt.Dimension(478, 278));

        jpPrincipal.setLayout(new java.awt.BorderLayout(5, 5));

        jpTopo.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 0));
        jpTopo.setPreferredSize(new java.awt.Dimension(35, 35));
        jpTopo.setLayout(new java.awt.BorderLayout());

        jlTitulo.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        jlTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTitulo.setText("SELECIONAR OPÇÃO");
        jpTopo.add(jlTitulo, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jpTopo, java.awt.BorderLayout.NORTH);

        jpConteudo.setLayout(new java.awt.BorderLayout());

        jLista.setFont(new java.awt.Font("Segoe UI", 0, 16)); // NOI18N
        jLista.setModel(model);
        jLista.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jLista.setSelectionBackground(new java.awt.Color(102, 153, 255));
        jLista.setSelectionForeground(new java.awt.Color(255, 255, 255));
        jLista.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jListaMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jLista);

        jpConteudo.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jpConteudo, java.awt.BorderLayout.CENTER);

        jpAcoes.setPreferredSize(new java.awt.Dimension(444, 50));

        // FlowLayout alignment 1 is CENTER, with 6 pixel horizontal and 5 pixel vertical gaps.
        java.awt.FlowLayout flowLayout1 = new java.awt.FlowLayout(1, 6, 5);
        flowLayout1.setAlignOnBaseline(true);
        jpAcoes.setLayout(flowLayout1);

        jbVoltar.setText("Voltar (Esc)");
        jbVoltar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbVoltarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbVoltar);

        jbCancelar.setText("Cancelar (F4)");
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbCancelar);

        jbConfirmar.setText("Confirmar (F12)");
        jbConfirmar.setPreferredSize(new java.awt.Dimension(145, 35));
        jbConfirmar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbConfirmarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbConfirmar);

        jpPrincipal.add(jpAcoes, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Only a double click with the left button confirms; a single click just changes the
     * selection.
     */
    private void jListaMouseClicked(MouseEvent evt) {
        if ((evt.getClickCount() == 2) && (evt.getButton() == MouseEvent.BUTTON1)) {
            confirmar();
        }
    }

    private void jbConfirmarActionPerformed(ActionEvent evt) {
        confirmar();
    }

    private void jbCancelarActionPerformed(ActionEvent evt) {
        cancelar();
    }

    private void jbVoltarActionPerformed(ActionEvent evt) {
        voltar();
    }

    /**
     * Each of these three sets retorno before dispose, so the value is in place when get resumes
     * after setVisible returns.
     */
    private void confirmar() {
        this.retorno = CONFIRMAR;
        dispose();
    }

    private void voltar() {
        this.retorno = VOLTAR;
        dispose();
    }

    private void cancelar() {
        this.retorno = CANCELAR;
        dispose();
    }

    private javax.swing.JList<String> jLista;
    private javax.swing.JScrollPane jScrollPane1;
    private ButtonDanger jbCancelar;
    private ButtonSuccess jbConfirmar;
    private ButtonWarn jbVoltar;
    private javax.swing.JLabel jlTitulo;
    private javax.swing.JPanel jpAcoes;
    private javax.swing.JPanel jpConteudo;
    private javax.swing.JPanel jpPrincipal;
    private javax.swing.JPanel jpTopo;
    
}
