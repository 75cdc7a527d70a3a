package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.dto.tributacao.ClasseTributariaQueryDTO;
import info.valnodor.erp.entity.ClasseTributaria;
import info.valnodor.erp.service.TributacaoService;

import java.util.Comparator;
import java.util.List;

/**
 * Picker of the IBS/CBS tax classifications. The text is searched by TributacaoService in the
 * description, the CST code and the classification code.
 */
public final class FrmPesquisaClasseTributaria extends PesquisaDialog<ClasseTributaria> {

    private static FrmPesquisaClasseTributaria instance;

    private FrmPesquisaClasseTributaria() {
        super("Consulta de Classe Tributária", ClasseTributaria.class,
                "codigoCst:CST,codigoClassTrib:Classe Trib.,descricaoClassTrib:Descrição");
        setMinimumSize(new java.awt.Dimension(900, 420));
    }

    /**
     * Blocks until the dialog closes; null when nothing was picked.
     */
    public static ClasseTributaria get() {
        if (instance == null) {
            instance = new FrmPesquisaClasseTributaria();
        }
        return instance.abrir(false).stream().findFirst().orElse(null);
    }

    @Override
    protected List<ClasseTributaria> buscar(String texto) {
        ClasseTributariaQueryDTO filtro = ClasseTributariaQueryDTO.builder().geral(texto).build();
        return SpringContext.getBean(TributacaoService.class).findClasseTrib(filtro).stream()
                .sorted(Comparator.comparing(ClasseTributaria::getCodigoClassTrib))
                .toList();
    }
}
