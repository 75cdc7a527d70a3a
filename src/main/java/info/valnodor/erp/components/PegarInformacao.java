package info.valnodor.erp.components;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.components.button.ButtonDanger;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.button.ButtonWarn;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Dialog para pegar uma informação do usuário
 */
public final class PegarInformacao extends JDialog {

    /**
     * Press offset inside the title label, used for dragging the window. It is static, so every
     * instance of this dialog shares it.
     */
    private static final Point point = new Point();

    /**
     * usuário cancelou a operação. Fecha o dialog
     */
    public static final int CANCELAR = -1;
    /**
     * usuário avalidou a operação. Fecha o dialog
     */
    public static final int CONFIRMAR = 0;
    /**
     * usuário voltou a operação.
     */
    public static final int VOLTAR = 1;

    /**
     * Starts as CANCELAR, so a dialog closed without any of the three actions reports cancel.
     */
    private int retorno = CANCELAR;

    // Informação digitada pelo usuário
    private String informacao;

    /**
     * Selects which card and which field are used. It is fixed at construction.
     */
    private boolean solicitaSenha;

    private boolean validaMoedaRetorno = false;

    /**
     * cria o dialog
     *
     * @return
     */
    public static PegarInformacao monta() {
        return monta(null);
    }

    /**
     * cria o dialog e informa qual é seu dialog pai
     *
     * @param parent View Parent. Added to properly center this dailog and
     * ensure that the dailog always opens in the monitor of this parent.
     * @return
     */
    public static PegarInformacao monta(JDialog parent) {
        // Unlike the overload that takes solicitaSenha, this one does not register the dialog with
        // DialogLayerUtil.
        return new PegarInformacao(parent, true, false);
    }

    /**
     * cria o dialog e informa qual é seu dialog pai
     *
     * @param parent View Parent. Added to properly center this dailog and
     * ensure that the dailog always opens in the monitor of this parent.
     * @param solicitaSenha Campo tipo de senha
     * @return
     */
    public static PegarInformacao monta(JDialog parent, boolean solicitaSenha) {
        PegarInformacao dialog = new PegarInformacao(parent, true, solicitaSenha);
        DialogLayerUtil.registrar(parent, dialog);
        return dialog;
    }

    /**
     * @param titulo define o texto no titulo do dialog.
     * @return
     */
    public PegarInformacao setTitulo(String titulo) {
        jlTitulo.setText(titulo);
        return this;
    }

    /**
     * Define que irá somente validar moeda (BigDecimal) e trocar a máscara
     *
     * @return PegarInformacao
     */
    public PegarInformacao setMoeda() {
        // Only the text field is switched. In password mode confirmar reads the password field,
        // and this setting has no effect.
        jtfInfo.somenteMoeda();
        validaMoedaRetorno = true;
        return this;
    }

    /**
     * @param placeholder Placeholder do textField
     * @return
     */
    public PegarInformacao setInfoPlaceholder(String placeholder) {
        jtfInfo.setPlaceholder(placeholder);
        return this;
    }

    /**
     * Exibe o tamanho minimo da informação exigida.
     *
     * @param maximo
     * @return
     */
    public PegarInformacao setTamanhoMinimo(int maximo) {
        // Only displays the value. Nothing in this class checks the typed length against it.
        jpTamanhoInfo.setVisible(true);
        jlMin.setText("Minimo: " + maximo);
        return this;
    }

    /**
     * Limita o tamanho maximo da informação e o exibe.
     *
     * @param maximo
     * @return
     */
    public PegarInformacao setTamanhoMaximo(int maximo) {
        // Applies to whichever field solicitaSenha selected in the constructor.
        if (solicitaSenha) {
            System.out.println("# LIMITANDO TAMANHO DE SENHA");
            jpfInfo.limitarTamanho(maximo);
        } else {
            jtfInfo.limitarTamanho(maximo);
        }
        jpTamanhoInfo.setVisible(true);
        jlMax.setText("Máximo: " + maximo);
        return this;
    }

    /**
     * Retorna a string informada pelo usuário
     *
     * @return
     */
    public String getInfo() {
        // The value is trimmed, and is null when nothing was confirmed or the text was blank.
        return StringUtils.trimToNull(informacao);
    }

    /**
     * Exibe o dialog.
     *
     * @return retorna o status do dialog. Esse método irá ser chamado somente
     * no último elemento desse builder. Exibe o dialog e retorna o seu status.
     * <ul>
     * <li>PegarInformacao.VOLTAR - usuário clicou em voltar</li>
     * <li>PegarInformacao.CANCELAR - usuário clicou em cancelar</li>
     * <li>PegarInformacao.CONFIRMAR - usuário clicou em confirmar</li>
     * </ul>
     */
    public int get() {
        // Blocks until dispose only when the dialog is modal, which every monta overload requests.
        // A non-modal instance returns the current retorno at once, which is CANCELAR.
        setVisible(true);
        return retorno;
    }

    /**
     * Creates new form PegarInformacao
     */
    public PegarInformacao(Dialog parent, boolean modal, boolean solicitaSenha) {
        super(parent, modal);
        initComponents();
        jpPrincipal.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay p-4");
        jpAcoes.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-ground");

        // Sem dialog pai, centraliza na tela do próprio dialog
        GraphicsConfiguration gc = parent != null ? parent.getGraphicsConfiguration() : getGraphicsConfiguration();
        // The size used here comes from pack in initComponents. Example: a screen at x 1920,
        // 1920x1080, with a 489x165 dialog gives x = 1920 + 960 - 244 = 2636 and y = 540 - 82 =
        // 458.
        Rectangle bounds = gc.getBounds();
        super.setLocation(
                (bounds.x + (bounds.width / 2)) - (super.getWidth() / 2),
                (bounds.y + (bounds.height / 2)) - (super.getHeight() / 2)
        );

        // Enter e F12 confirmam, Esc volta e F4 cancela
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The listener goes on every JComponent present at this point, so the keys work
                // wherever focus is. It acts on key release, so holding a key fires only once.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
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

        jlTitulo.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {    // Evento que clica o mouse e pega a localização X,Y                
                // Offset of the press inside the title label.
                point.x = e.getX();
                point.y = e.getY();
            }
        });
        jlTitulo.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // The label moves with the window, so the event position minus point is the drag
                // delta. Example: pressed at (50, 10) and dragged to (58, 13) in label coordinates
                // moves the window by (8, 3).
                Window window = PegarInformacao.this;
                Point p = window.getLocation();
                // Seta a posição x,y do dialog        
                window.setLocation(
                        (p.x + e.getX()) - point.x,
                        (p.y + e.getY()) - point.y);
            }
        });

        jpfInfo.putClientProperty(FlatClientProperties.STYLE, "showRevealButton:true;showCapsLock:true");
        jpTamanhoInfo.setVisible(false);
        this.solicitaSenha = solicitaSenha;
        // The card names must match the constraints used in initComponents. The "info" card was
        // added first, so it is shown by default.
        if (solicitaSenha) {
            CardLayout cl = (CardLayout) jpConteudo.getLayout();
            cl.show(jpConteudo, "senha");
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpPrincipal = new JPanel();
        jpTopo = new JPanel();
        jlTitulo = new ELabelFontResize();
        jPanel1 = new JPanel();
        jpConteudo = new JPanel();
        jtfInfo = new ETextField();
        jpfInfo = new EPasswordFieldPlaceholder();
        jpTamanhoInfo = new JPanel();
        jlMin = new JLabel();
        jlMax = new JLabel();
        jpAcoes = new JPanel();
        jbVoltar = new ButtonWarn();
        jbCancelar = new ButtonDanger();
        jbConfirmar = new ButtonSuccess();

        // The dialog is undecorated and has no title bar. Moving is done by dragging jlTitulo, and
        // closing by the buttons or keys.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Informar valor");
        setMinimumSize(new Dimension(489, 165));
        setUndecorated(true);
        setPreferredSize(new Dimension(489, 165));

        jpPrincipal.setLayout(new BorderLayout(5, 5));

        jpTopo.setBorder(BorderFactory.createEmptyBorder(4, 5, 4, 0));
        jpTopo.setPreferredSize(new Dimension(35, 35));
        jpTopo.setLayout(new BorderLayout());

        jlTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulo.setText("INFORMAR VALOR");
        jpTopo.add(jlTitulo, BorderLayout.CENTER);

        jpPrincipal.add(jpTopo, BorderLayout.NORTH);

        jPanel1.setBorder(BorderFactory.createEmptyBorder(8, 0, 4, 0));
        jPanel1.setLayout(new BorderLayout(0, 4));

        jpConteudo.setBorder(BorderFactory.createEmptyBorder(0, 60, 0, 60));
        jpConteudo.setPreferredSize(new Dimension(184, 33));
        jpConteudo.setLayout(new CardLayout());

        jtfInfo.setHorizontalAlignment(SwingConstants.CENTER);
        jtfInfo.setDisabledTextColor(new Color(165, 165, 165));
        jtfInfo.setExibirLimiteDeTamanho(true);
        jtfInfo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfInfo.setPlaceholder("");
        jpConteudo.add(jtfInfo, "info");

        jpfInfo.setHorizontalAlignment(SwingConstants.CENTER);
        jpfInfo.setFont(new Font("Segoe UI Semibold", 0, 18)); // NOI18N
        jpConteudo.add(jpfInfo, "senha");

        jPanel1.add(jpConteudo, BorderLayout.NORTH);

        jpTamanhoInfo.setOpaque(false);
        jpTamanhoInfo.setPreferredSize(new Dimension(47, 14));
        jpTamanhoInfo.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 0));

        jlMin.setFont(new Font("Segoe UI Semibold", 0, 10)); // NOI18N
        jlMin.setHorizontalAlignment(SwingConstants.CENTER);
        jpTamanhoInfo.add(jlMin);

        jlMax.setFont(new Font("Segoe UI Semibold", 0, 10)); // NOI18N
        jlMax.setHorizontalAlignment(SwingConstants.CENTER);
        jpTamanhoInfo.add(jlMax);

        jPanel1.add(jpTamanhoInfo, BorderLayout.CENTER);

        jpPrincipal.add(jPanel1, BorderLayout.CENTER);

        jpAcoes.setPreferredSize(new Dimension(444, 50));

        FlowLayout flowLayout1 = new FlowLayout(FlowLayout.CENTER, 6, 5);
        flowLayout1.setAlignOnBaseline(true);
        jpAcoes.setLayout(flowLayout1);

        jbVoltar.setText("Voltar (Esc)");
        jbVoltar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVoltarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbVoltar);

        jbCancelar.setText("Cancelar (F4)");
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbCancelar);

        jbConfirmar.setText("Confirmar (F12)");
        jbConfirmar.setPreferredSize(new Dimension(145, 35));
        jbConfirmar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbConfirmarActionPerformed(evt);
            }
        });
        jpAcoes.add(jbConfirmar);

        jpPrincipal.add(jpAcoes, BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, BorderLayout.CENTER);

        // pack sets the size that the constructor uses for centering.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jbConfirmarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbConfirmarActionPerformed
        confirmar();
    }//GEN-LAST:event_jbConfirmarActionPerformed

    private void jbCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        cancelar();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jbVoltarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVoltarActionPerformed
        voltar();
    }//GEN-LAST:event_jbVoltarActionPerformed

    private void confirmar() {
        // Retorno será o que foi preenchido no campo de informação ou senha
        if (solicitaSenha) {
            char[] password = jpfInfo.getPassword();
            informacao = new String(password);
        } else {
            if (!validaMoedaRetorno) {
                informacao = jtfInfo.getText();
            } else {
                // The text is parsed to BigDecimal and formatted back through FormatterUtil, so
                // the returned string is the formatted value rather than what was typed.
                BigDecimal moeda = FormatterUtil.currency(jtfInfo.getText());
                informacao = FormatterUtil.currency(moeda);
            }
        }
        // Se a informação não estiver em branco, fecha a janela
        if (StringUtils.isNotBlank(informacao)) {
            // Blank input keeps the dialog open and leaves retorno unchanged.
            retorno = CONFIRMAR;
            dispose();
        } else if (solicitaSenha) {
            jpfInfo.requestFocus();
        } else {
            jtfInfo.requestFocus();
        }
    }

    private void voltar() {
        // voltar and cancelar both close the dialog; only retorno tells the caller which one was
        // chosen.
        retorno = VOLTAR;
        dispose();
    }

    private void cancelar() {
        retorno = CANCELAR;
        dispose();
    }

    // <editor-fold defaultstate="collapsed" desc=" Variables  Declaration ">
    private ButtonWarn jbVoltar;
    private ELabelFontResize jlTitulo;
    private JPanel jpPrincipal;
    private JPanel jPanel1;
    private JPanel jpConteudo;
    private JPanel jpAcoes;
    private JPanel jpTamanhoInfo;
    private JPanel jpTopo;
    private ButtonSuccess jbConfirmar;
    private EPasswordFieldPlaceholder jpfInfo;
    private JLabel jlMax;
    private JLabel jlMin;
    private ButtonDanger jbCancelar;
    private ETextField jtfInfo;
    // End of variables declaration//GEN-END:variables
// </editor-fold>
}
