package info.valnodor.erp.view.exception;

import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSecondary;
import info.valnodor.erp.components.label.LabelErro;
import info.valnodor.erp.util.FontUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diálogo para exibição de exceções.
 */
public final class DialogException extends JDialog {

    /**
     * Every constructor writes the title and text at error level, whether or not the dialog is
     * ever shown.
     */
    private static final Logger log = LoggerFactory.getLogger(DialogException.class);
    private JTextArea jtaTitulo;    
    private JTextArea jtpDescricao;
    private ButtonPrimary jbOk;
    private ButtonSecondary jbAbrirAcesso;    
    private LabelErro labelErro1;

    /**
     * Builds and positions the dialog but does not show it; call get() for that.
     */
    public DialogException(Window parent, boolean modal, String titulo, String msg) {
        super(parent);
        // Application-modal blocks input to every window of the application until the dialog is
        // disposed.
        setModalityType(modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setTitle("ValnoDor");
        initComponents(titulo, msg);
        
        // Definindo a posição do diálogo para centralizá-lo em relação à janela mãe
        if (parent != null) {
            // This centers on the screen holding the parent, not on the parent's own bounds.
            // getWidth and getHeight already hold the packed size because initComponents runs
            // first.
            GraphicsConfiguration gc = parent.getGraphicsConfiguration();
            Rectangle bounds = gc.getBounds();
            setLocation((bounds.x + bounds.width / 2) - getWidth() / 2, (bounds.y + bounds.height / 2) - getHeight() / 2);
        } else {
            // Se não houver uma janela mãe, centralize na tela
            setLocationRelativeTo(null);
        }
        log.error(titulo);
        log.error(msg);
    }

    public DialogException(Window parent, boolean modal, String titulo, Exception ex) {
        super(parent);
        setModalityType(modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setTitle("ValnoDor");
        String msg = ex.getMessage();
        // The stack trace replaces any message that is part of the word "nullpointer", such as
        // "null" or "pointer", as well as a null message.
        if (msg == null || "nullpointer".contains(msg.toLowerCase()) || "null".contains(msg.toLowerCase())) {
            msg = ExceptionUtils.getStackTrace(ex);
        }

        initComponents(titulo, msg);

        // Definindo a posição do diálogo para centralizá-lo em relação à janela mãe
        if (parent != null) {
            GraphicsConfiguration gc = parent.getGraphicsConfiguration();
            Rectangle bounds = gc.getBounds();
            setLocation((bounds.x + bounds.width / 2) - getWidth() / 2, (bounds.y + bounds.height / 2) - getHeight() / 2);
        } else {
            // Se não houver uma janela mãe, centralize na tela
            setLocationRelativeTo(null);
        }
        log.error(titulo);
        // The full stack trace is always logged, even when a readable message is shown.
        log.error(ExceptionUtils.getStackTrace(ex));
    }

    private void initComponents(String titulo, String msg) {
        // Definição do layout do painel principal
        JPanel contentPanel = new JPanel(new MigLayout("insets 10, fill", "[][grow, fill]", "[]10[grow, fill]10[]"));

        // Componente label de erro
        labelErro1 = new LabelErro();
        labelErro1.setHorizontalAlignment(SwingConstants.RIGHT);
        labelErro1.setPreferredSize(new Dimension(30, 25));
        contentPanel.add(labelErro1, "cell 0 0, aligny top");

        // Título
        jtaTitulo = new JTextArea(titulo);
        jtaTitulo.setWrapStyleWord(true);
        jtaTitulo.setFont(FontUtil.getFontLabel(18, "Roboto Bold"));
        jtaTitulo.setEditable(false);
        jtaTitulo.setFocusable(true);
        jtaTitulo.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        contentPanel.add(jtaTitulo, "cell 1 0, growx");

        // Descrição
        jtpDescricao = new JTextArea(msg);
        jtpDescricao.setEditable(false);
        jtpDescricao.setFocusable(true);
        // Adicionando margem interna (bordas)
        jtpDescricao.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Definindo fonte
        jtpDescricao.setFont(new Font("Roboto", Font.PLAIN, 16));
        
        JScrollPane scrollPane = new JScrollPane(jtpDescricao);
        scrollPane.setFocusable(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Calculando o tamanho máximo necessário para exibir todo o texto
        FontMetrics fm = jtpDescricao.getFontMetrics(jtpDescricao.getFont());
        // Newlines are measured as if all the text were on one line, so the width follows the
        // total text length.
        int textWidth = fm.stringWidth(jtpDescricao.getText());
        // For example, 3 lines at a line height of 20 give 20 × 4 = 80.
        int textHeight = fm.getHeight() * (jtpDescricao.getText().split("\n").length + 1); // +1 para margem inferior

        // Definindo o tamanho máximo, considerando um tamanho mínimo e um máximo definido
        int newWidth = Math.min(Math.max(textWidth + 12, getWidth()), 1000); // Limitando a largura a 1000 pixels
        int newHeight = Math.min(Math.max(textHeight + 16, getHeight()), 700); // Limitando a altura a 700 pixels

        Dimension dimension = new Dimension(newWidth, newHeight);
        // The scroll pane takes this size and pack() sizes the dialog from it; the text area keeps
        // the size of its whole text, so the scroll pane can scroll to the end of it.
        jtpDescricao.setSize(dimension);
        scrollPane.setPreferredSize(dimension);
        jtpDescricao.setMinimumSize(dimension);

        // Adicionando o painel de rolagem ao painel principal
        contentPanel.add(scrollPane, "cell 0 1 2 1, grow");

        // Painel para os botões
        JPanel buttonPanel = new JPanel(new MigLayout("fill", "[]10[]10[]", "[]"));

        // Botão OK
        jbOk = new ButtonPrimary();
        jbOk.setText("OK");
        jbOk.setMinimumSize(new Dimension(80, 25));
        jbOk.setPreferredSize(new Dimension(80, 25));
        // Disposing ends a modal get() call.
        jbOk.addActionListener(evt -> dispose());
        buttonPanel.add(jbOk);

        // Botão Acesso Remoto        
        jbAbrirAcesso = new ButtonSecondary();
        jbAbrirAcesso.setText("Acesso Remoto");
        jbAbrirAcesso.setMinimumSize(new Dimension(132, 25));
        jbAbrirAcesso.setPreferredSize(new Dimension(132, 25));
        jbAbrirAcesso.addActionListener(evt -> {
            FrmPrincipal.abrirAcessoRemoto();
        });
        buttonPanel.add(jbAbrirAcesso);

        contentPanel.add(buttonPanel, "cell 0 2 2 1, align right");

        // Atualizando o painel principal
        setContentPane(contentPanel);

        // Ajustando o tamanho mínimo do diálogo
        setMinimumSize(new Dimension(400, 150));

        // Empacotando o diálogo
        pack();
    }

    /**
     * None of the open methods show the dialog. The caller must call get().
     */
    public static DialogException open(java.awt.Window parent, String message, Exception ex) {
        return new DialogException(parent, true, message, ex);
    }

    public static DialogException open(String message, Exception ex) {
        // If the main window instance is null, the dialog centers on the whole screen.
        return new DialogException(FrmPrincipal.getInstancia(), true, message, ex);
    }

    public static DialogException open(String message, String msg) {
        return new DialogException(FrmPrincipal.getInstancia(), true, message, msg);
    }

    public void get() {
        // When the dialog is modal, this blocks until it is closed.
        setVisible(true);
    }
}
