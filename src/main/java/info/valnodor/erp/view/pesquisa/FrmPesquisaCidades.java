package info.valnodor.erp.view.pesquisa;

import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.entity.Cidade;

import java.util.List;

/**
 * City picker. The cities table is read once through CidadeController.getAll() and filtered here
 * by name, UF and IBGE code; F5 reads it again.
 */
public final class FrmPesquisaCidades extends PesquisaDialog<Cidade> {

    private static FrmPesquisaCidades instance;
    private final CidadeController cidadeController = new CidadeController();
    private List<Cidade> cidades;

    private FrmPesquisaCidades() {
        super("Consulta de Cidades", Cidade.class, "nome:Cidade,uf:UF,codIbge:IBGE,cep:CEP");
    }

    /**
     * Blocks until the dialog closes; null when nothing was picked.
     */
    public static Cidade getCidade() {
        if (instance == null) {
            instance = new FrmPesquisaCidades();
        }
        return instance.abrir(false).stream().findFirst().orElse(null);
    }

    @Override
    protected List<Cidade> buscar(String texto) {
        if (cidades == null) {
            cidades = cidadeController.getAll();
        }
        return cidades.stream()
                .filter(c -> contem(texto, c.getNome(), c.getUf(), c.getCodIbge()))
                .toList();
    }

    @Override
    protected void recarregar() {
        cidades = null;
    }
}
