/*
 * Adapts the NF-e list to NFC-e. It lists NFC-e documents, treats both waiting and contingency
 * situations as pending, prints through nfeService.imprimirNFCe and adds an action that resends a
 * pending document. A resend loads the full document and calls nfeService.aprovarContingencia in a
 * SwingWorker, then reloads the list. atualizarSituacao patches matching rows in place instead of
 * reloading.
 */
package info.valnodor.erp.view.venda.nfce;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.nfe.FrmNFe;

import java.util.stream.IntStream;

import javax.swing.SwingWorker;

/**
 * List of the NFC-e issued: the FrmNFe list for NFC-e, printing the DANFCE through NfeService and
 * resending the ones left in contingency.
 */
public class FrmNFCe extends FrmNFe {

    /**
     * Single open list, cleared by liberarInstancia when the frame closes, so the next
     * getInstancia builds a fresh one.
     */
    private static FrmNFCe instancia;

    public static FrmNFCe getInstancia() {
        if (instancia == null) {
            instancia = new FrmNFCe();
        }
        return instancia;
    }

    public FrmNFCe() {
        super();
        setTitle("NFC-e - Notas Fiscais ao Consumidor Eletrônicas");
    }

    @Override
    protected void liberarInstancia() {
        instancia = null;
    }

    @Override
    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.NFCE;
    }

    @Override
    protected boolean isPendente(Doc doc) {
        // Both situations count, so the "Somente pendentes" filter and the resend guard accept an
        // NFC-e still waiting as well as one issued in contingency.
        return doc.getSituacao() == DocUtil.Situacao.NFCE_AGUARDANDO || doc.getSituacao() == DocUtil.Situacao.NFCE_CONTINGENCIA;
    }

    @Override
    protected void adicionarBotoes() {
        // These replace the NF-e-only buttons. The shared print, e-mail, cancel and void buttons
        // are already added by FrmNFe's constructor before this call.
        adicionarBotao("Nova NFC-e", () -> FrmCadNFCe.getInstancia().setVisible(true));
        adicionarBotao("Reenviar contingência", () -> reenviar(selecionado()));
    }

    @Override
    protected void imprimir(Doc doc) {
        if (doc != null) {
            nfeService.imprimirNFCe(completo(doc));
        }
    }

    private void reenviar(Doc doc) {
        // selecionado() shows a message and returns null when no row is chosen. A document that is
        // neither waiting nor in contingency is ignored without any notice.
        if (doc == null || !isPendente(doc)) {
            return;
        }
        new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() {
                // The full document is loaded here, off the event thread, together with the
                // service call.
                return nfeService.aprovarContingencia(completo(doc));
            }

            @Override
            protected void done() {
                // get() rethrows any exception from the background call so it can be shown. The
                // list is reloaded whether the call failed or not.
                try {
                    get();
                } catch (Exception ex) {
                    DialogException.open("Problemas ao reenviar NFC-e", ex).get();
                }
                carregarTabela();
            }
        }.execute();
    }

    /**
     * Refreshes the row of a document whose situation changed (a contingency authorised by the
     * job).
     */
    public void atualizarSituacao(Doc doc) {
        // Rows match on number and on a non-null, equal series. Only the situation and, when
        // present, the protocol are copied, and each changed row is repainted. Indexes go straight
        // into tableModelDoc, which works because FrmNFe turns the row sorter off.
        IntStream.range(0, tableModelDoc.getRowCount())
                .filter(i -> {
                    Doc linha = tableModelDoc.getValue(i);
                    return linha.getNumero() == doc.getNumero() && linha.getSerie() != null && linha.getSerie().equals(doc.getSerie());
                })
                .forEach(i -> {
                    Doc linha = tableModelDoc.getValue(i);
                    linha.setSituacao(doc.getSituacao());
                    if (doc.getProtocolo() != null) {
                        linha.setProtocolo(doc.getProtocolo());
                    }
                    tableModelDoc.fireTableRowsUpdated(i, i);
                });
    }
}
