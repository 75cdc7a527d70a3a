package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.controller.CestController;
import info.valnodor.erp.entity.Cest;

import java.util.List;

/**
 * CEST picker for the product form. The cest table is read once through CestController and
 * filtered here by CEST, NCM and description; F5 reads it again.
 */
public final class FrmPesquisaCEST extends PesquisaDialog<Cest> {

    private static FrmPesquisaCEST instance;
    private final CestController cestController = new CestController();
    private List<Cest> lista;

    private FrmPesquisaCEST() {
        super("Consulta de CEST", Cest.class, "cest:CEST,ncm:NCM,descricao:Descrição");
    }

    /**
     * Blocks until the dialog closes; the picked CEST code, or null.
     */
    public static String getCodigo() {
        if (instance == null) {
            instance = new FrmPesquisaCEST();
        }
        return instance.abrir(false).stream().findFirst().map(Cest::getCest).orElse(null);
    }

    @Override
    protected List<Cest> buscar(String texto) {
        if (lista == null) {
            lista = cestController.getAll("ORDER BY cest");
        }
        return lista.stream()
                .filter(c -> contem(texto, c.getCest(), c.getNcm(), c.getDescricao()))
                .toList();
    }

    @Override
    protected void recarregar() {
        lista = null;
    }
}
