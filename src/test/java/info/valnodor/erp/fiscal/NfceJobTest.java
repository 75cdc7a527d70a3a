package info.valnodor.erp.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.jobs.JobVerificarContingencia;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeVenda;
import info.valnodor.erp.view.venda.nfce.FrmNFCe;
import info.valnodor.erp.view.venda.nfe.FrmNFe;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.SefazStandIn;
import stubs.servers.StandIns;

/**
 * NFC-e at the counter: items entered on FrmCadNFCe, paid in cash, saved by gravarNFCe and sent by
 * NfeService to the SEFAZ stand-in.
 */
class NfceJobTest extends ErpTest {

    private final NfeService nfeService = new NfeService();
    private final DocController docController = new DocController();

    @BeforeEach
    void preparar() throws Exception {
        FiscalAmbiente.preparar();
    }

    /**
     * The sale on the counter window: the two products entered, F12, cash of 20,00 received on
     * FrmCadNFCeVenda and the sale finished there (saved and sent to the SEFAZ stand-in).
     */
    private Doc venderNoBalcao() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            FrmCadNFCe balcao = FrmCadNFCe.getInstancia();
            balcao.reinicializaVenda();
            balcao.verificaProduto(String.valueOf(FiscalAmbiente.produto1.getId()), BigDecimal.ONE, BigDecimal.ZERO, "NORMAL");
            balcao.verificaProduto(String.valueOf(FiscalAmbiente.produto2.getId()), BigDecimal.ONE, BigDecimal.ZERO, "NORMAL");
        });
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF12());
        for (int i = 0; i < 100 && (FrmCadNFCeVenda.getInstancia() == null || !FrmCadNFCeVenda.getInstancia().isShowing()); i++) {
            Thread.sleep(100);
        }
        FrmCadNFCeVenda venda = FrmCadNFCeVenda.getInstancia();
        SwingUtilities.invokeAndWait(() -> {
            try {
                NfeJobTest.chamar(venda, "setFormaPagamentoSelecionada", FiscalAmbiente.dinheiro);
                ((JTextField) campo(venda, "jtfVlrReceber")).setText("20,00");
                NfeJobTest.chamar(venda, "receberPagamento");
                venda.finalizarNFCe();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SwingWorker<?, ?> worker = (SwingWorker<?, ?>) campo(venda, "workerFinalizar");
        assertTrue((Boolean) worker.get(60, TimeUnit.SECONDS));
        Doc nfce = (Doc) campo(venda, "doc");
        SwingUtilities.invokeAndWait(venda::dispose);
        return nfce;
    }

    private static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }

    @Test
    void nfceComDoisItensAutorizadaEArmazenadaECancelada() throws Exception {
        Doc nfce = venderNoBalcao();
        assertEquals(new BigDecimal("9.75"), nfce.getVlrTotal().setScale(2));

        Doc gravada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, gravada.getSituacao());
        assertNotNull(gravada.getProtocolo());
        SefazStandIn.Documento naSefaz = StandIns.sefaz().getDocumentos().get(gravada.getChave());
        assertEquals("100", naSefaz.getCStat());
        assertEquals(naSefaz.getNProt(), gravada.getProtocolo());
        String xml = Files.readString(gravada.getArquivoXml().toPath(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<nfeProc") && xml.contains("<nProt>" + gravada.getProtocolo() + "</nProt>"));
        assertTrue(xml.contains("<vProd>9.75</vProd>") && xml.contains("<vNF>9.75</vNF>") && xml.contains("<vTroco>10.25</vTroco>"));
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, naLista(nfce, DocUtil.Situacao.NFCE_APROVADA));

        // DANFCE
        gravada.setParams(nfce.getParams());
        assertFalse(JasperUtil.getNFCE(gravada).getPages().isEmpty());

        // cancel
        assertFalse(nfeService.cancelar(gravada, "Cancelamento de teste da NFC-e pelo operador", FiscalAmbiente.PROGRESSO));
        assertEquals(DocUtil.Situacao.NFCE_CANCELADA, docController.find(nfce, DocUtil.TipoConsulta.COMPLETA).getSituacao());
        assertEquals("101", StandIns.sefaz().getDocumentos().get(gravada.getChave()).getCStat());
        assertEquals(DocUtil.Situacao.NFCE_CANCELADA, naLista(nfce, DocUtil.Situacao.NFCE_CANCELADA));
    }

    /** The situation FrmNFCe, the list of NFC-e issued, shows for the document once it has reloaded. */
    @SuppressWarnings("unchecked")
    private DocUtil.Situacao naLista(Doc doc, DocUtil.Situacao esperada) throws Exception {
        FrmNFCe lista = FrmNFCe.getInstancia();
        SwingUtilities.invokeAndWait(lista::carregarTabela);
        Field modelo = FrmNFe.class.getDeclaredField("tableModelDoc");
        modelo.setAccessible(true);
        DocUtil.Situacao situacao = null;
        for (int i = 0; i < 100 && situacao != esperada; i++) {
            Thread.sleep(100);
            List<Doc> docs = ((ObjectTableModel<Doc>) modelo.get(lista)).getData();
            situacao = docs.stream().filter(d -> d.getNumero() == doc.getNumero()).findFirst().map(Doc::getSituacao).orElse(null);
        }
        return situacao;
    }

    @Test
    void nfceSemItensRecusada() throws Exception {
        FiscalAmbiente.MENSAGENS.clear();
        SwingUtilities.invokeAndWait(() -> FrmCadNFCe.getInstancia().reinicializaVenda());
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF12());
        for (int i = 0; i < 50 && FiscalAmbiente.MENSAGENS.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(FiscalAmbiente.mensagemContem("sem itens"), FiscalAmbiente.MENSAGENS.toString());
        assertTrue(FrmCadNFCeVenda.getInstancia() == null || !FrmCadNFCeVenda.getInstancia().isShowing());
    }

    @Test
    void contingenciaReenviadaPeloJob() throws Exception {
        String chave = "valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".habilitaContingenciaOffline";
        ErpApplication.EProp.setProp(chave, "true");
        Doc nfce;
        try {
            nfce = venderNoBalcao();
        } finally {
            ErpApplication.EProp.setProp(chave, "false");
        }
        Doc emContingencia = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_CONTINGENCIA, emContingencia.getSituacao());
        assertEquals("9", emContingencia.getChave().substring(34, 35));
        assertFalse(StandIns.sefaz().getDocumentos().containsKey(emContingencia.getChave()));

        new JobVerificarContingencia().execute(null);
        Doc reenviada = docController.find(nfce, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFCE_APROVADA, reenviada.getSituacao());
        assertEquals("100", StandIns.sefaz().getDocumentos().get(reenviada.getChave()).getCStat());
    }
}
