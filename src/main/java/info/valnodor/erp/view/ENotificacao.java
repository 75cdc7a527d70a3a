/*
 * Builds and shows a rounded, undecorated message dialog whose icon, buttons and body depend on a
 * Tipo: a scrolling read-only message for notices and questions, or a single text field for the
 * two PEGAR modes. The static monta factories find a parent window and always build a modal
 * instance. The caller then calls get() or getInput(), which call setVisible(true) and, because
 * the dialog is modal, return only after sim() or fechar() has stored retorno and disposed the
 * window. Enter and Escape on any content component, or the buttons, are the paths that set
 * retorno; a dialog disposed any other way returns the initial NAO.
 */
package info.valnodor.erp.view;

import com.formdev.flatlaf.FlatClientProperties;
import com.formdev.flatlaf.ui.FlatUIUtils;

import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonNao;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonSim;
import info.valnodor.erp.components.label.ELabel;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FontUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ENotificacao extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(ENotificacao.class);
    
	private ETextField jtfInput;
    private JTextArea jtaTitulo;
    private JTextArea jtpDescricao;
    private JScrollPane scrollPane;
    private ButtonPrimary jbOk;
    private ButtonSim jbSim;
    private ButtonNao jbNao;
    private ELabel jlIcone;
    /**
     * Result read by get(); starts at NAO so a dialog closed without sim() reports NAO.
     */
    private TipoRetorno retorno = TipoRetorno.NAO;
    
    /**
     * Upper bounds in pixels for the description scroll pane's preferred size; only
     * ajustarTamanhoDialog uses them.
     */
    private final int MAX_WIDTH = 900; 
    private final int MAX_HEIGHT = 450;
    
    public ENotificacao(Window parent, boolean modal, Tipo tipo, String titulo, String msg) {
        super(parent);
        // The factories always pass true, so get() and getInput() block; with a modeless instance
        // setVisible would return at once and those methods would read values before the user
        // acts.
        super.setModalityType(modal ? JDialog.ModalityType.APPLICATION_MODAL : JDialog.ModalityType.MODELESS);
        super.setTitle(titulo);
        super.setUndecorated(true);
        // Fully transparent window background under an undecorated frame, so only the rounded
        // EPanelRound content is painted, with no opaque square behind its corners.
        super.setBackground(new Color(0, 0, 0, 0));

        // Must run before ajustarTamanhoDialog, which reads jtfInput, jtpDescricao and scrollPane,
        // all created there.
        initComponents(titulo, msg, tipo);
        
        DialogLayerUtil.registrar(parent, this);

        //tratando ações dos teclas de atalho
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
        	// The listener goes on every JComponent found under the content pane, so the keys work
        	// whichever child has focus. It fires on key release: Enter records SIM even on
        	// dialogs that show only an Ok button, and Escape records NAO.
        	c.addKeyListener(new KeyAdapter() {
        		@Override
        		public void keyReleased(KeyEvent evt) {
        			if (evt.getKeyCode() == KeyEvent.VK_ENTER) { 
                		sim();
        			}else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {//esc
        				fechar();
        			}
        		}
        	});
        });
        
        // Sizes the dialog only after all children exist, then centres it on parent, or on the
        // screen when parent is null.
        ajustarTamanhoDialog();
        setLocationRelativeTo(parent);
    }

    /**
     * Ajusta o tamanho da caixa de diálogo com base no conteúdo da mensagem
     */
    private void ajustarTamanhoDialog() {
        // Se estiver modo de input, apenas recalcula o tamanho
        if (jtfInput.isVisible()) {
            // In input mode the description is hidden, so the layout's own preferred sizes are
            // enough.
            pack();
            return;
        }
        
        // Calcula o tamanho necessário com base no texto
        FontMetrics fm = jtpDescricao.getFontMetrics(jtpDescricao.getFont());
        
        // Calcula largura do texto (mantendo uma margem razoável)
        int textWidth = jtpDescricao.getWidth();
        if (textWidth == 0) textWidth = 350; // Valor padrão se ainda não foi renderizado
        
        // Calcula altura necessária com base no número de linhas
        int linhas = jtpDescricao.getLineCount();
        // getLineCount counts hard line breaks in the document, not wrapped rows, so a long
        // one-line message is sized as one line. For example, a font height of 20 with 5 lines
        // gives 20*5+48 = 148 px. With 30 lines it gives 648, which is capped to MAX_HEIGHT (450)
        // and leaves the rest to the scroll bar. The width is the area's current width, capped at
        // MAX_WIDTH.
        int alturaNecessaria = fm.getHeight() * linhas + 48; // 48 = margens internas
        
        // Limita a altura ao máximo definido
        int alturaScrollPane = Math.min(alturaNecessaria, MAX_HEIGHT);
        
        // Define o tamanho preferido para o ScrollPane
        scrollPane.setPreferredSize(new Dimension(Math.min(jtpDescricao.getWidth(), MAX_WIDTH), alturaScrollPane));
        // Exibe a barra de rolagem vertical somente quando necessário
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        
        // Recalcula o tamanho do diálogo
        pack();
    }
    
    /**
     * Builds the whole tree: an outer padded overlay panel holding a bordered content panel.
     * MigLayout lays that panel out in three rows (title, body, buttons) and two columns (icon,
     * content). Every field used later is created here, including jtfInput in modes that never
     * show it.
     */
    private void initComponents(String titulo, String msg, Tipo tipo) {
        EPanelRound panel = new EPanelRound();
        panel.setRoundBottomLeft(20);
        panel.setRoundBottomRight(20);
        panel.setRoundTopLeft(20);
        panel.setRoundTopRight(20);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.putClientProperty(FlatClientProperties.STYLE_CLASS, "surface-overlay"); 
        
        EPanelRound contentPanel = new EPanelRound();
        contentPanel.setRoundBottomLeft(20);
        contentPanel.setRoundBottomRight(20);
        contentPanel.setRoundTopLeft(20);
        contentPanel.setRoundTopRight(20);
        contentPanel.setBorderLineShow(true);
        contentPanel.setBorderLineRounded(false);
        contentPanel.setBorderLineArc(20);
        
        // Column 0 holds the icon at its preferred width; column 1 takes the remaining width.
        String colSpec = "[][grow, fill]";
        
        // Define colunas diferentes para o modo de input
        if(Tipo.PEGAR_INFORMACAO.equals(tipo) || Tipo.PEGAR_TELEFONE.equals(tipo)) {
            // In input modes the second column is pinned to exactly 400 px ('!' sets min,
            // preferred and max), so the dialog keeps a fixed width.
            colSpec = "[][fill, 400!]";
        }
        
        // Rows are title, growing body and buttons, 10 px apart; fillx lets the columns fill the
        // panel width.
        contentPanel.setLayout(new MigLayout("insets 26 16 12 16, fillx", colSpec, "[]10[grow, fill]10[]"));
        panel.add(contentPanel, BorderLayout.CENTER);
        
        // ========== Ícone ==========
        jlIcone = new ELabel();
        // PERGUNTAR_ALERTA, ALERTA and both PEGAR modes fall to default: the warning icon in the
        // Warn color. ERRO uses the same icon in the Danger color. Each color falls back to the
        // given AWT color when the look and feel has no such key.
        switch (tipo) {
        	case PERGUNTAR -> {
        		jlIcone.setForeground(FlatUIUtils.getUIColor("Primary", Color.BLUE));
                jlIcone.setSvgIconPath("icons/svg/help.svg");
        	}
        	case INFO -> {
        		jlIcone.setForeground(FlatUIUtils.getUIColor("Info", Color.GREEN));
                jlIcone.setSvgIconPath("icons/svg/info.svg");
        	}
        	case SUCESSO -> {
        		jlIcone.setForeground(FlatUIUtils.getUIColor("Success", Color.GREEN));
                jlIcone.setSvgIconPath("icons/svg/check_circle.svg");
        	}
        	case ERRO -> {
        		jlIcone.setForeground(FlatUIUtils.getUIColor("Danger", Color.RED));
                jlIcone.setSvgIconPath("icons/svg/warning.svg");
        	}
        	default -> {
        		jlIcone.setForeground(FlatUIUtils.getUIColor("Warn", Color.ORANGE));
                jlIcone.setSvgIconPath("icons/svg/warning.svg");
        	}
        }
        jlIcone.setHorizontalAlignment(SwingConstants.RIGHT);
        jlIcone.setPreferredSize(new Dimension(30, 25));
        contentPanel.add(jlIcone, "cell 0 0, aligny top");
        
        // ========== Título ==========
        jtaTitulo = new JTextArea(titulo);
        jtaTitulo.setWrapStyleWord(true);
        jtaTitulo.setLineWrap(true);
        jtaTitulo.setFont(FontUtil.getFontLabel(18, "Roboto Bold"));
        jtaTitulo.setEditable(false);
        // Focusable so it can hold focus and so receive the Enter/Escape listener.
        jtaTitulo.setFocusable(true);
        jtaTitulo.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        
        // Ajuste condicional do título para o modo de input
        if(Tipo.PEGAR_INFORMACAO.equals(tipo) || Tipo.PEGAR_TELEFONE.equals(tipo)) {
            // wrap ends the row, and width 0:400:400 limits the title to 400 px so long titles
            // wrap inside the fixed column.
            contentPanel.add(jtaTitulo, "cell 1 0, growx, wrap, width 0:400:400");
        } else {
            contentPanel.add(jtaTitulo, "cell 1 0, growx");
        }
        
        // ========== Descrição ==========
        if (msg != null) {
            // The text area shows plain text, so both HTML line-break spellings become newlines,
            // which also makes them count in getLineCount. A null msg gets a fixed fallback text
            // instead.
            msg = msg.replace("<br/>", "\n");
            msg = msg.replace("<br>", "\n");
        } else {
            msg = "Erro desconhecido, contate o suporte.";
        }
        
        jtpDescricao = new JTextArea(msg);
        jtpDescricao.setWrapStyleWord(true);
        jtpDescricao.setLineWrap(true);
        jtpDescricao.setEditable(false);
        jtpDescricao.setFocusable(true);
        jtpDescricao.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jtpDescricao.setFont(FontUtil.getFontLabel(16, "Roboto Medium"));
        
        // ScrollPane para a descrição
        scrollPane = new JScrollPane(jtpDescricao);
        scrollPane.setFocusable(false);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Starts with no vertical bar; ajustarTamanhoDialog switches it to as-needed after setting
        // a capped height.
        scrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER); // Inicialmente sem barra vertical
        
        // Adiciona listener para mudanças no texto para ajustar o tamanho
        jtpDescricao.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Resizes on every text change made after construction; the initial text is set
                // before this listener exists, so the constructor's own call covers it.
                ajustarTamanhoDialog();
            }
            
            @Override
            public void removeUpdate(DocumentEvent e) {
                ajustarTamanhoDialog();
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                ajustarTamanhoDialog();
            }
        });
        
        // ========== Campo de Input ==========
        jtfInput = new ETextField();
        jtfInput.setFont(FontUtil.getFontLabel(16, "Roboto"));
        // Created in every mode because ajustarTamanhoDialog tests its visibility; outside the
        // input modes it stays hidden and is never added.
        jtfInput.setVisible(false); // Inicialmente invisível
        
        // Adiciona componentes com base no tipo
        if(Tipo.PEGAR_INFORMACAO.equals(tipo) || Tipo.PEGAR_TELEFONE.equals(tipo)) {
            if(Tipo.PEGAR_TELEFONE.equals(tipo)) {
                jtfInput.somenteTelefone();
            }
            jtpDescricao.setVisible(false);
            scrollPane.setVisible(false);
            // Spans both columns starting at column 0, indented 40 px so it sits under the title
            // rather than under the icon.
            contentPanel.add(jtfInput, "cell 0 1 2 1, growx, gapleft 40");
            
            // Garantir que o jtfInput seja visível
            jtfInput.setVisible(true);
            
            // Foco no campo de texto após a UI ser construída
            SwingUtilities.invokeLater(() -> {
                // Deferred to a later event-queue turn, when construction has finished;
                // requestFocusInWindow fails while the component is not yet displayable.
                jtfInput.requestFocusInWindow();
            });
        } else {
            // Para outros modos, usar o scrollPane com a descrição
            contentPanel.add(scrollPane, "cell 0 1 2 1, grow, gapleft 40");
        }
        
        // ========== Botões ==========
        JPanel buttonPanel = new JPanel(new MigLayout("fill", "[]10[]10[]", "[]"));
        
        jbOk = new ButtonPrimary();
        jbOk.setText("Ok (Enter)");
        // Clicking Ok records NAO through fechar(), while Enter on the same dialog records SIM.
        jbOk.addActionListener(evt -> fechar());
        
        jbSim = new ButtonSim();
        jbSim.addActionListener(evt -> sim());
        
        jbNao = new ButtonNao();
        jbNao.addActionListener(evt -> fechar());
        
        switch (tipo) {
	        // Only the two question types offer Sim/Não; every other type gets the single Ok
	        // button.
	        case PERGUNTAR, PERGUNTAR_ALERTA -> {
	        	buttonPanel.add(jbSim);
	            buttonPanel.add(jbNao);
	        }
	        default -> {
	        	buttonPanel.add(jbOk);
	        }
        }
        
        contentPanel.add(buttonPanel, "cell 0 2 2 1, align right");
        
        setContentPane(panel);
        setMinimumSize(new Dimension(400, 150));
        pack();
    }
    
    public enum Tipo {
        PERGUNTAR,
        PERGUNTAR_ALERTA,
        ALERTA,
        INFO,
        ERRO,
        SUCESSO,
        PEGAR_INFORMACAO,
        PEGAR_TELEFONE
    }

    public enum TipoRetorno {
        SIM,
        NAO
    }

    /**
     * Walks up from any component to its enclosing Frame or Dialog, which then owns the modal
     * dialog and is what it is centred on.
     */
    public static ENotificacao monta(java.awt.Component parent, Tipo tipo, String titulo, String mensagem) {
        return new ENotificacao(getWindowForComponent(parent), true, tipo, titulo, mensagem);
    }

    public static ENotificacao monta(Window parent, Tipo tipo, String titulo, String mensagem) {
        return new ENotificacao(parent, true, tipo, titulo, mensagem);
    }

    public static ENotificacao monta(Tipo tipo, String titulo, String mensagem) {
        // The main window singleton serves as parent when the caller gives none.
        FrmPrincipal parent = FrmPrincipal.getInstancia();
        return new ENotificacao(parent, true, tipo, titulo, mensagem);
    }

    /**
     * Returns the specified component's toplevel <code>Frame</code> or
     * <code>Dialog</code>.
     *
     * @param parentComponent the <code>Component</code> to check for a
     * <code>Frame</code> or <code>Dialog</code>
     * @return the <code>Frame</code> or <code>Dialog</code> that contains the
     * component, or the default frame if the component is <code>null</code>, or
     * does not have a valid <code>Frame</code> or <code>Dialog</code> parent
     * @throws HeadlessException if GraphicsEnvironment.isHeadless() returns
     * true
     * @see GraphicsEnvironment#isHeadless
     */
    static Window getWindowForComponent(Component parentComponent) throws HeadlessException {
        if (parentComponent == null) {
            return JOptionPane.getRootFrame();
        }
        if (parentComponent instanceof Frame || parentComponent instanceof Dialog) {
            return (Window) parentComponent;
        }
        // A window that is neither Frame nor Dialog is skipped and the search goes on with its
        // parent, ending at the root frame when none is found.
        return getWindowForComponent(parentComponent.getParent());
    }

    public String getInput() {
        // Blocks until dispose() because every factory builds the dialog modal. The text is read
        // whether Enter or Escape closed the dialog, since retorno is not consulted. Empty or
        // whitespace-only input gives null; for example "  " trims to "" and returns null.
        setVisible(true);
        String input = jtfInput.getText().trim();
        if (!input.isEmpty()) {
            return input;
        }
        return null;
    }

    public TipoRetorno get() {
        setVisible(true);
        return retorno;
    }

    private void sim() {
        retorno = TipoRetorno.SIM;
        // dispose() ends the blocking setVisible(true) call in get() or getInput(), which then
        // read retorno or the field.
        dispose();
    }

    private void fechar() {
        retorno = TipoRetorno.NAO;
        dispose();
    }
}
