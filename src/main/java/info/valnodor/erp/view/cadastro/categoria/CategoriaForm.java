/*
 * Edits one category in an internal frame. With no argument the form starts empty for a new
 * record; with a listing DTO it loads the full Categoria from CategoriaService and fills the
 * fields through an annotation-driven Binder. On save the fields are validated, then the binder
 * copies them into a new Categoria tied to the selected company. That entity goes to saveCategoria
 * or updateCategoria, depending on whether the code field holds a value. A successful save reloads
 * the category listing and closes the form; Enter or F12 saves and Escape closes from any
 * component.
 */
package info.valnodor.erp.view.cadastro.categoria;

import com.towel.bind.Binder;
import com.towel.bind.annotation.AnnotatedBinder;
import com.towel.bind.annotation.Bindable;
import com.towel.bind.annotation.Form;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.entity.Categoria;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.formatter.LongFormatter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Form(Categoria.class)
public class CategoriaForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(CategoriaForm.class);
    /**
     * Looked up from the Spring context when the form is built, because the listing screens create
     * the form with new.
     */
    private final CategoriaService categoriaService = SpringContext.getBean(CategoriaService.class);
 
    // Components
    private final Binder binder;

    /**
     * Bound to id through LongFormatter. The field is disabled, so only updateView in setCategoria
     * fills it, and a non-blank value is what salvar treats as an edit.
     */
    @Bindable(field = "id", formatter = LongFormatter.class)
    private JTextField jtfCodigo;

    @Bindable(field = "nome")
    private JTextField jtfNome;
    
    private ButtonFechar jbCancelar;
    private ButtonSalvar jbSalvar;

    public CategoriaForm() {
        this(null);
    }
    
    public CategoriaForm(CategoriaListagemDTO categoria) {
        initComponents();
        binder = new AnnotatedBinder(this);
        // Every JComponent in the content pane gets its own Eventos listener, so the shortcuts
        // work whichever field or button has focus.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new Eventos()));
        // setCategoria runs after initComponents and the binder are set up, because updateView
        // writes into the text fields they create.
        if(categoria != null) {
        	setCategoria(categoria);
        }
        jtfNome.requestFocus();
    }

    private void initComponents() {
    	setTitle("Cadastro de Categoria");
        setClosable(true);
        setIconifiable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        setLayout(new BorderLayout());

        // Painel principal usando MigLayout
        JPanel panel = new JPanel(new MigLayout("", "[][grow]", "[][]"));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Fonte para JTextField
        Font segoeUiSymbol = new Font("Segoe UI Symbol", Font.PLAIN, 12);

        // Campo de Código
        var jLabelCodigo = new JLabel("Código:");
        jtfCodigo = new JTextField(10);
        jtfCodigo.setFont(segoeUiSymbol);
        jtfCodigo.setEnabled(false);

        // Campo de Nome
        var jLabelNome = new JLabel("Nome:");
        jtfNome = new JTextField(20);
        jtfNome.setFont(segoeUiSymbol);

        // Organização do painel
        panel.add(jLabelCodigo);
        panel.add(jtfCodigo, "wrap");
        panel.add(jLabelNome);
        panel.add(jtfNome, "growx, wrap");

        // Painel para os botões
        JPanel buttonPanel = new JPanel(new MigLayout("", "[]push[]", "[]"));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 12, 5, 12));

        // Botões personalizados
        jbCancelar = new ButtonFechar();
        jbCancelar.addActionListener(e -> dispose());

        jbSalvar = new ButtonSalvar();
        jbSalvar.addActionListener(e -> salvar());

        buttonPanel.add(jbSalvar, "tag ok");
        buttonPanel.add(jbCancelar, "tag cancel");

        // Adiciona painéis ao JInternalFrame
        add(panel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }      
    
    /**
     * Key handler shared by all components of the form.
     */
    private class Eventos extends KeyAdapter {
    	
    	@Override
    	public void keyReleased(KeyEvent e) {
    		if(e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12 ) {
    			salvar();
    		}
    		if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
    			dispose();
    		}
    	}
    }
    
    public void setCategoria(CategoriaListagemDTO categoriaListagemDTO) {
    	// Reloads the full entity by id instead of using the listing DTO; the binder then writes
    	// its id and nome into the code and name fields.
    	Categoria categoria = categoriaService.findByCategoriaId(categoriaListagemDTO.getId());
    	binder.updateView(categoria);
    }
    
    private boolean validarCampos() {
    	// Names that are blank or only whitespace are rejected. The length check uses the trimmed
    	// text, so "  Bebidas  " counts as 7 characters against the limit of 50.
    	if(StringUtils.isBlank(jtfNome.getText())) {
			JOptionPane.showMessageDialog(this, "Digite a descrição!");
			return false;
		}else if(StringUtils.trimToEmpty(jtfNome.getText()).length() > 50) {
			JOptionPane.showMessageDialog(this, "Descrição possui limite de 50 caracteres!");
			return false;
		}
    	return true;
    }
    
    private void salvar() {
    	if(validarCampos()) {
    		Empresa getEmpresaAtual = ErpUtil.getEmpresaSelecionada();
        	// A new Categoria is built for both insert and update. The company id and company come
        	// from the currently selected company, then the binder copies the form's id and name
        	// onto it.
        	Categoria categoria = new Categoria();
			categoria.setIdEmpresa(getEmpresaAtual.getId());
			categoria.setEmpresa(getEmpresaAtual);
			
        	binder.updateModel(categoria);
        	
    		try {
    			// A non-blank code means the form was loaded from an existing record.
    			var isEditing = StringUtils.isNotBlank(jtfCodigo.getText());
    			
    			if(!isEditing) {
    				categoriaService.saveCategoria(categoria);
    			}else {

    				// Seta o ID se o usuário está editando o registro
                    categoria.setId(Long.parseLong(jtfCodigo.getText()));
    				// Salva (atualiza) a categoria selecionada
                    categoriaService.updateCategoria(getEmpresaAtual.getId(), categoria.getId(),categoria);
    			}

    			// getInstance returns the open listing, or builds a new one if it was closed, and
    			// its table is then reloaded.
    			CategoriaConsulta.getInstance().carregarTabela();
    			this.dispose();
    		}catch (Exception ex) {
				// Any exception from parsing or from the service is shown in an error dialog, and
				// the form stays open with the typed data.
				DialogException.open("Erro ao salvar categoria", ex).get();
			}
    	}
    	
    }
}
