/*
 * Builds a modal message dialog through a chain of setters and reports which button closed it.
 * monta picks the owner window and whether the description starts expanded, and the setters only
 * store fields. get runs exibir on the event thread, waits for it, then returns retorno. exibir
 * builds a new dialog from the stored fields on every call, so one instance can be shown again.
 * The buttons and Esc write retorno and dispose the dialog, which ends the modal wait.
 */
package info.valnodor.erp.view;

import com.formdev.flatlaf.FlatClientProperties;

import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FontUtil;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fluent message dialog: monta(...) starts it, the setters fill it and get() shows it modally and
 * returns the option chosen: 1 for Sim/Ok, 2 for Não, 0 when closed (Esc, Fechar or the window's
 * close button). The boolean of monta opens the description area expanded; otherwise a
 * description, when given, stays behind the "Detalhes" button.
 */
public final class Notificacao {

    private static final Logger log = LoggerFactory.getLogger(Notificacao.class);

    /**
     * Option sets passed to setTipo. Without setTipo the dialog has a single Ok button.
     */
    public static final class Tipo {
        public static final int OK_OPCAO = 0;
        /**
         * Passing 11 gives Sim/Não; any value other than 11 or 64, including 0 and 14, gets the
         * single Ok button.
         */
        public static final int SIM_NAO_OPCAO = 11;
        /** Ok plus a button that opens the folder given by setDiretorio. */
        public static final int DIRETORIO_OPCAO = 14;
        public static final int FECHAR_OPCAO = 64;

        private Tipo() {
        }
    }

    /**
     * Returned when the dialog closes without Sim, Ok or Não; the Fechar button also returns it.
     */
    private static final int FECHADO = 0;
    private static final int SIM = 1;
    private static final int NAO = 2;

    private final Window parent;
    private final boolean expandirDescricao;
    private int tipo = Tipo.OK_OPCAO;
    private String icon;
    private String titulo;
    private String mensagem;
    private String descricao;
    private String diretorio;
    /**
     * Written on the event thread by the button listeners and the Esc listener, and read by get
     * once exibir has returned.
     */
    private int retorno = FECHADO;

    /**
     * Instances come only from the monta overloads.
     */
    private Notificacao(Window parent, boolean expandirDescricao) {
        this.parent = parent;
        this.expandirDescricao = expandirDescricao;
    }

    /**
     * With no window given, the owner is FrmPrincipal.getInstancia() and the description starts
     * hidden.
     */
    public static Notificacao monta() {
        return new Notificacao(FrmPrincipal.getInstancia(), false);
    }

    public static Notificacao monta(boolean expandirDescricao) {
        return new Notificacao(FrmPrincipal.getInstancia(), expandirDescricao);
    }

    public static Notificacao monta(Window parent) {
        return new Notificacao(parent, false);
    }

    public static Notificacao monta(Window parent, boolean expandirDescricao) {
        return new Notificacao(parent, expandirDescricao);
    }

    public Notificacao setTipo(int tipo) {
        this.tipo = tipo;
        return this;
    }

    /**
     * Name of a picture under /icons on the classpath; a missing file leaves the look and feel's
     * standard icon for the option set.
     */
    public Notificacao setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Notificacao setTitulo(String titulo) {
        this.titulo = titulo;
        return this;
    }

    public Notificacao setMensagem(String mensagem) {
        this.mensagem = mensagem;
        return this;
    }

    public Notificacao setDescricao(String descricao) {
        this.descricao = descricao;
        return this;
    }

    public Notificacao setDiretorio(String diretorio) {
        this.diretorio = diretorio;
        return this;
    }

    /**
     * Shows the dialog and blocks until it closes, also when called off the event thread.
     */
    public int get() {
        // invokeAndWait throws an Error when called on the event thread, so there the dialog is
        // shown directly; its modal setVisible still blocks until it closes.
        if (SwingUtilities.isEventDispatchThread()) {
            exibir();
        } else {
            try {
                SwingUtilities.invokeAndWait(this::exibir);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag, and get then returns whatever retorno holds at that
                // moment.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException ex) {
                // A failure inside exibir is only logged, and get still returns the current
                // retorno.
                log.error("Problemas ao exibir notificação", ex);
            }
        }
        return retorno;
    }

    private void exibir() {
        // Resets the answer so that a second get on the same instance does not report the previous
        // click; the window's close button disposes without touching it, leaving 0.
        retorno = FECHADO;
        final JDialog dialog = new JDialog(parent, StringUtils.defaultIfBlank(titulo, "Atenção"));
        // Application-modal, so the setVisible(true) at the end of this method blocks until a
        // button, Esc or the close button disposes the dialog.
        dialog.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setAlwaysOnTop(true);

        JPanel conteudo = new JPanel(new BorderLayout(16, 12));
        conteudo.setBorder(BorderFactory.createEmptyBorder(16, 16, 8, 16));

        JLabel jlIcone = new JLabel(getIcone());
        jlIcone.setVerticalAlignment(SwingConstants.TOP);
        conteudo.add(jlIcone, BorderLayout.WEST);

        // Callers break lines with "\n" or "<br/>"; both become line breaks of the text area.
        JTextArea jtaMensagem = new JTextArea(StringUtils.defaultString(mensagem)
                .replace("<br/>", "\n").replace("<br>", "\n"));
        jtaMensagem.setEditable(false);
        jtaMensagem.setLineWrap(true);
        jtaMensagem.setWrapStyleWord(true);
        jtaMensagem.setOpaque(false);
        jtaMensagem.setBorder(null);
        // With line wrap on, 32 columns fix the preferred width, and the wrapped height is
        // computed from that width.
        jtaMensagem.setColumns(32);
        jtaMensagem.setFont(FontUtil.getFontLabel(16));
        // the wrapped lines are counted for the width the area has: give it its width before pack
        jtaMensagem.setSize(jtaMensagem.getPreferredSize());
        conteudo.add(jtaMensagem, BorderLayout.CENTER);

        JScrollPane jspDescricao = null;
        // A blank or null description adds neither the scroll pane nor the Detalhes button.
        if (StringUtils.isNotBlank(descricao)) {
            JTextArea jtaDescricao = new JTextArea(descricao);
            jtaDescricao.setEditable(false);
            jtaDescricao.setLineWrap(true);
            jtaDescricao.setWrapStyleWord(true);
            // Puts the caret at the start so the scroll pane shows the top of a long text.
            jtaDescricao.setCaretPosition(0);
            jspDescricao = new JScrollPane(jtaDescricao);
            jspDescricao.setPreferredSize(new Dimension(520, 180));
            // Hidden unless monta was given true; in that case no Detalhes button is added.
            jspDescricao.setVisible(expandirDescricao);
            conteudo.add(jspDescricao, BorderLayout.SOUTH);
        }

        JPanel botoes = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        JButton primeiro;
        // For example, tipo 11 gives Sim returning 1 and Não returning 2; tipo 64 gives Fechar
        // returning 0; tipo 14 gives Ok returning 1.
        if (tipo == Tipo.SIM_NAO_OPCAO) {
            primeiro = botao("Sim", SIM, dialog, "primary");
            botoes.add(primeiro);
            botoes.add(botao("Não", NAO, dialog, null));
        } else if (tipo == Tipo.FECHAR_OPCAO) {
            primeiro = botao("Fechar", FECHADO, dialog, "primary");
            botoes.add(primeiro);
        } else {
            primeiro = botao("Ok", SIM, dialog, "primary");
            botoes.add(primeiro);
        }
        // The folder button is added at index 0, to the left of Ok; it leaves retorno unchanged
        // and does not close the dialog.
        if (tipo == Tipo.DIRETORIO_OPCAO && StringUtils.isNotBlank(diretorio)) {
            JButton jbDiretorio = new JButton("Abrir pasta");
            jbDiretorio.addActionListener(e -> abrirDiretorio());
            botoes.add(jbDiretorio, 0);
        }
        // Detalhes is also inserted at index 0, so when the folder button exists, Detalhes ends up
        // leftmost of the two. Each click toggles the pane and repacks so the dialog grows or
        // shrinks.
        if (jspDescricao != null && !expandirDescricao) {
            final JScrollPane detalhes = jspDescricao;
            JButton jbDetalhes = new JButton("Detalhes");
            jbDetalhes.addActionListener(e -> {
                detalhes.setVisible(!detalhes.isVisible());
                dialog.pack();
            });
            botoes.add(jbDetalhes, 0);
        }

        JPanel raiz = new JPanel(new BorderLayout());
        raiz.add(conteudo, BorderLayout.CENTER);
        raiz.add(botoes, BorderLayout.SOUTH);
        dialog.setContentPane(raiz);

        // Esc closes with 0; Enter answers the first button (Sim/Ok/Fechar).
        ErpUtil.findComponents(raiz, JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            // The listener goes on every component found under raiz because key events reach
            // whichever component has focus.
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    retorno = FECHADO;
                    dialog.dispose();
                }
            }
        }));
        // Enter presses the first button through the root pane's default button, giving 1 for
        // Sim/Ok or 0 for Fechar.
        dialog.getRootPane().setDefaultButton(primeiro);

        dialog.pack();
        // Keeps a width of at least 380 and takes the packed height as the minimum height.
        dialog.setMinimumSize(new Dimension(380, dialog.getHeight()));
        dialog.setLocationRelativeTo(parent);
        // setVisible blocks for a modal dialog, so the focus request is queued and runs once the
        // dialog is showing.
        SwingUtilities.invokeLater(primeiro::requestFocusInWindow);
        dialog.setVisible(true);
    }

    /**
     * Every button made here stores valor into retorno before disposing, so get reports the button
     * that was pressed.
     */
    private JButton botao(String texto, int valor, JDialog dialog, String estilo) {
        JButton jb = new JButton(texto);
        jb.setPreferredSize(new Dimension(110, 32));
        if (estilo != null) {
            jb.putClientProperty(FlatClientProperties.STYLE_CLASS, estilo);
        }
        jb.addActionListener(e -> {
            retorno = valor;
            dialog.dispose();
        });
        return jb;
    }

    private Icon getIcone() {
        if (StringUtils.isNotBlank(icon)) {
            // The path is absolute from the classpath root; a null URL means no such picture
            // exists, and the standard icon is used instead.
            URL url = Notificacao.class.getResource("/icons/" + icon);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        // Sim/Não shows the look and feel's question icon; every other option set shows its
        // information icon.
        return UIManager.getIcon(tipo == Tipo.SIM_NAO_OPCAO ? "OptionPane.questionIcon" : "OptionPane.informationIcon");
    }

    private void abrirDiretorio() {
        try {
            File pasta = new File(diretorio);
            // A path that is not an existing directory, or a platform without Desktop support,
            // does nothing; errors from opening the folder are logged.
            if (pasta.isDirectory() && Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(pasta);
            }
        } catch (Exception ex) {
            log.error("Não foi possível abrir a pasta {}", diretorio, ex);
        }
    }
}
