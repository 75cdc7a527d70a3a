/*
 * Lists categories in a single internal frame and checks the logged-in user's permissions for the
 * "Cadastros-Categorias" screen before the include, edit and delete actions. getInstance builds
 * the frame once. It hands the superclass a search function that turns a search key and typed text
 * into a CategoriaQueryDTO for CategoriaService.findAll. The table is loaded when the frame opens
 * and again after a confirmed delete. Closing the frame drops the cached instance, so the next
 * call builds a fresh frame and reads the permissions again. Include and edit open CategoriaForm
 * through FrmPrincipal.
 */
package info.valnodor.erp.view.cadastro.categoria;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.dto.categoria.CategoriaListagemDTO;
import info.valnodor.erp.dto.categoria.CategoriaQueryDTO;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.service.CategoriaService;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.cadastro.AbstractEntityConsulta;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoriaConsulta extends AbstractEntityConsulta<CategoriaListagemDTO> {
	
	private static final Logger log = LoggerFactory.getLogger(CategoriaConsulta.class);

    /**
     * Singleton slot, filled by getInstance and reset to null when the frame closes.
     */
    private static CategoriaConsulta instance;
    private final CategoriaService categoriaService;
    /**
     * Resolved once in the constructor, so the frame keeps the permission it read until it is
     * closed and rebuilt.
     */
    private final Permissao permissao;

    
	private CategoriaConsulta(CategoriaService categoriaService, Function<Map.Entry<String, String>, List<CategoriaListagemDTO>> findAll) {
		super("Consulta de Categorias", CategoriaListagemDTO.class, Arrays.asList("id:Código", "nome:Nome"),new String[]{"Nome", "Código"}, 
				findAll, "Cadastros-Categorias");
		this.categoriaService = categoriaService;
		// Uses the first permission whose screen name matches. With no match, a new Permissao is
		// used, and its flags then decide what incluir, editar and excluir allow.
		this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Categorias"))
                .findFirst()
                .orElse(new Permissao());
		
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				// Clearing the slot makes getInstance build a new frame next time instead of
				// returning the closed one.
				instance =null;
			};
			
			@Override
			public void internalFrameOpened(InternalFrameEvent e) {
				// The query runs when the frame is opened, not while it is being constructed.
				carregarTabela();
			}
		});
		
		
		//Configuracoes da Tabela
		StripedCellRenderer renderer = new StripedCellRenderer();
        getTable().setDefaultRenderer(Object.class, renderer);
        // In JTable a renderer set on a column takes precedence over the class default, so the
        // striped renderer is also assigned to each column that exists at this point.
        IntStream.range(0, getTable().getColumnCount())
            .forEach(index -> getTable().getColumnModel().getColumn(index).setCellRenderer(renderer));

        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(getTable(), 6);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Código", 30);
        tableColumnAdjuster.adjustColumn("Nome", 220);
		
		
	}
	
	/**
	 * Returns the cached frame while it is open, so repeated calls reach the same window instead
	 * of creating another.
	 */
	public static CategoriaConsulta getInstance() {
		if(instance == null) {
			CategoriaService service = SpringContext.getBean(CategoriaService.class);
			// Define o metodo findAll para a consulta de Categorias
			java.util.function.Function<Map.Entry<String, String>, List<CategoriaListagemDTO>> findAllCategorias = criteria -> {
				CategoriaQueryDTO query = new CategoriaQueryDTO();
				
				// Define os termos da busca
                switch (criteria.getKey()) {
                    case "Nome" -> query.setNome(criteria.getValue());
                    case "Código" -> {
                        try {
                            // Non-digits are stripped first, so "#12a" becomes 12. Text with no
                            // digits becomes an empty string, parseLong throws, and the search
                            // runs with no id filter.
                            query.setId(Long.parseLong(criteria.getValue().replaceAll("\\D", "")));
                        } catch (NumberFormatException e) {
                            // Código inválido: busca sem filtro de código
                        }
                    }
                }
                //Busca os resultados com o serviço de Categorias
                return service.findAll(query);
			};
			
			// Cria uma nova instancia da consulta de categorias
            instance = new CategoriaConsulta(service, findAllCategorias);
		}
		
		return instance;
	}
	
	@Override
	protected void incluir() {
		 // Without the include permission, a notification is shown and no form opens.
		 if (!permissao.isIncluir()) {
	            ENotificacao.monta(
	                    ENotificacao.Tipo.INFO,
	                    "Ação negada",
	                    "Seu usuário não tem permissão para esta ação!").get();
	            return;
	        }
	        FrmPrincipal.carregarTela(false, true, new CategoriaForm());
    	
    }
	
	 @Override
	 protected void editar() {
		 if (!permissao.isAlterar()) {
	            ENotificacao.monta(
	                    ENotificacao.Tipo.INFO,
	                    "Ação negada",
	                    "Seu usuário não tem permissão para esta ação!").get();
	            return;
	        }
		 
		 int linha = getTable().getSelectedRow();
		 // A negative index means no row is selected, so only a message is shown.
		 if(linha < 0) {
			 JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
		 }else {
			 CategoriaListagemDTO categoria = getTableModel().getValue(linha);
			 FrmPrincipal.carregarTela(false, true, new CategoriaForm(categoria));
		 }
		 
	    }
	 
	 @Override
	 protected void excluir() {
		 if (!permissao.isExcluir()) {
	            ENotificacao.monta(
	                    ENotificacao.Tipo.INFO,
	                    "Ação negada",
	                    "Seu usuário não tem permissão para esta ação!").get();
	            return;
	        }
		 
		int linha = getTable().getSelectedRow();
		if(linha < 0) {
			 JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
		}else {
			 CategoriaListagemDTO categoria = getTableModel().getValue(linha);
			 
			    // Only YES deletes; choosing NO or closing the dialog leaves the data and the
			    // table unchanged.
			    int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
	            if (result == JOptionPane.YES_OPTION) {
	            	// Deletes by id, then reloads the table so the removed row disappears.
	            	categoriaService.deleteCategoria(categoria.getId());
	                carregarTabela();
	            }
		}
		 
	    }
	
	
	
}
