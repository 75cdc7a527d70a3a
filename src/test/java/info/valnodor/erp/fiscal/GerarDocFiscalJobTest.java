/*
 * Runs the order-to-fiscal-document flow end to end through the real screens. Before each test,
 * the shared fiscal setup is prepared and one client is created once per JVM. pedidoSelecionado
 * saves a two-item order from the order editor and selects its row on FrmPedidos. The NFC-e test
 * then drives the counter and payment screens and waits on the finishing worker. The NF-e test
 * drives the NF-e editor and send screen, closing any EnviosUtil window, until sending ends. Both
 * check the stored document through assertOrigemEItens. A third test checks the CFOP seeded on
 * nature of operation "2".
 */
package info.valnodor.erp.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCeVenda;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFeEnvio;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;
import info.valnodor.erp.view.venda.pdv.FrmPedidos;
import info.valnodor.erp.view.venda.EnviosUtil;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.StandIns;

/**
 * "Gerar NFC-e" and "Gerar NF-e" on FrmPedidos: an order with two items turned into a fiscal document that the
 * SEFAZ stand-in authorises, keeping the order as its origin and marking the order as attended.
 */
class GerarDocFiscalJobTest extends ErpTest {

    /**
     * Static, because JUnit builds a new instance for each test method, so the client is saved
     * once and then shared.
     */
    private static Pessoa cliente;
    private final DocController docController = new DocController();

    @BeforeEach
    void preparar() throws Exception {
        FiscalAmbiente.preparar();
        if (cliente == null) {
            Pessoa p = new Pessoa();
            p.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
            p.setNome("CLIENTE GERAR NFE");
            p.setFantasia("");
            p.setTipo("J");
            p.setSituacao(PessoaUtil.Situacao.ATIVO);
            p.setCpfCnpj("11.444.777/0001-61");
            p.setIe("ISENTO");
            p.setRgIm("");
            p.setCidade(Optional.of(new CidadeController().findById(202L)));
            p.setCep("98700-000");
            p.setEndereco("RUA DO PEDIDO");
            p.setNumero("20");
            p.setBairro("CENTRO");
            p.setComplemento("");
            p.setObservacao("");
            p.setTelefone1("");
            p.setEmail("");
            // The test expects save to return false for this client.
            assertFalse(new PessoaController().save(p));
            cliente = p;
        }
    }

    /** An order with 2 x product 1 and 1 x product 2 saved from the order editor; it is selected on FrmPedidos. */
    private Doc pedidoSelecionado(Pessoa comprador) throws Exception {
        Doc[] pedido = new Doc[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                FrmCadPedido2.getInstancia(null).dispose();
                FrmCadPedido2 editor = FrmCadPedido2.getInstancia(null);
                // The items are added before the client is set, and getDocumento is read after
                // both.
                NfeJobTest.chamar(editor, "adicionarProduto", FiscalAmbiente.produto1, new BigDecimal("2"));
                NfeJobTest.chamar(editor, "adicionarProduto", FiscalAmbiente.produto2, BigDecimal.ONE);
                NfeJobTest.campo(editor, "cliente").set(editor, comprador);
                pedido[0] = editor.getDocumento();
                assertFalse(docController.save(pedido[0], false));
                editor.dispose();
                // FrmPedidos is shown and its table is reloaded, so the saved order can appear as
                // a row.
                FrmPrincipal.carregarTela(false, true, FrmPedidos.getInstancia());
                FrmPedidos.getInstancia().carregarTabela();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        FrmPedidos lista = FrmPedidos.getInstancia();
        @SuppressWarnings("unchecked")
        ObjectTableModel<Doc> modelo = (ObjectTableModel<Doc>) NfeJobTest.campo(lista, "tableModelDoc").get(lista);
        int[] linha = {-1};
        // Polls the FrmPedidos table with a limit of 20 until a row has the order's number; if
        // several rows match, the last one is kept.
        NfeJobTest.esperar(() -> {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValue(i).getNumero() == pedido[0].getNumero()) {
                    linha[0] = i;
                }
            }
            return linha[0] >= 0;
        }, 20);
        // The static table is selected on the event thread, so the "Gerar" buttons act on this
        // order.
        SwingUtilities.invokeAndWait(() -> FrmPedidos.jTable.setRowSelectionInterval(linha[0], linha[0]));
        return pedido[0];
    }

    private void assertOrigemEItens(Doc fiscal, Doc pedido) {
        assertEquals(DocUtil.TipoDoc.PDV.getCodigo(), fiscal.getDocOrigemTipo());
        assertEquals(pedido.getNumero(), fiscal.getDocOrigemNumero());
        assertEquals("PDV", fiscal.getDocOrigemSerie());
        // The expected total is 2 × 3.50 + 1 × 6.25 = 13.25. setScale(2) without rounding throws
        // if the total has more nonzero decimals.
        assertEquals(new BigDecimal("13.25"), fiscal.getVlrTotal().setScale(2));
        // List equality also checks order: product 1 with quantity 2.000 first, then product 2
        // with 1.000.
        assertEquals(List.of(FiscalAmbiente.produto1.getId() + "x2.000", FiscalAmbiente.produto2.getId() + "x1.000"),
                fiscal.getMovdocs().stream().map(m -> m.getIdProduto() + "x" + m.getQuantidade().setScale(3)).collect(Collectors.toList()));
        // The document kept by StandIns' sefaz under the fiscal document's key must carry cStat
        // "100".
        assertEquals("100", StandIns.sefaz().getDocumentos().get(fiscal.getChave()).getCStat());
        // The order is read back in full, and status 1 is what this check calls attended.
        assertEquals(1, docController.find(pedido, DocUtil.TipoConsulta.COMPLETA).getStatus(), "pedido atendido");
    }

    @Test
    void gerarNFCeDoPedido() throws Exception {
        // Cleared, so a failure message lists only this test's dialogs.
        FiscalAmbiente.MENSAGENS.clear();
        Doc pedido = pedidoSelecionado(cliente);
        // the counter already has an instance, as a counter sale or NfeService's resend leaves it
        SwingUtilities.invokeAndWait(() -> FrmCadNFCe.getInstancia().reinicializaVenda());
        AbstractButton gerarNFCe = (AbstractButton) NfeJobTest.campo(FrmPedidos.getInstancia(), "jbGerarNFCE").get(FrmPedidos.getInstancia());
        // invokeLater leaves the test thread free to poll even if the click handler blocks on the
        // event thread.
        SwingUtilities.invokeLater(gerarNFCe::doClick);
        NfeJobTest.esperar(() -> List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof FrmCadNFCe && w.isShowing()), 20);
        SwingUtilities.invokeLater(() -> FrmCadNFCe.getInstancia().finalizaPDVF12());
        NfeJobTest.esperar(() -> FrmCadNFCeVenda.getInstancia() != null && FrmCadNFCeVenda.getInstancia().isShowing(), 20);
        FrmCadNFCeVenda venda = FrmCadNFCeVenda.getInstancia();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Pays 20,00, more than the 13.25 total, with the cash form from FiscalAmbiente,
                // then calls finalizarNFCe.
                NfeJobTest.chamar(venda, "setFormaPagamentoSelecionada", FiscalAmbiente.dinheiro);
                ((JTextField) NfeJobTest.campo(venda, "jtfVlrReceber").get(venda)).setText("20,00");
                NfeJobTest.chamar(venda, "receberPagamento");
                venda.finalizarNFCe();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SwingWorker<?, ?> worker = (SwingWorker<?, ?>) NfeJobTest.campo(venda, "workerFinalizar").get(venda);
        // Waits up to 60 seconds for workerFinalizar and requires a true result; the recorded
        // dialogs become the failure text.
        assertTrue((Boolean) worker.get(60, TimeUnit.SECONDS), FiscalAmbiente.MENSAGENS.toString());
        // The document is read again in full, so payments and items are loaded.
        Doc nfce = docController.find((Doc) NfeJobTest.campo(venda, "doc").get(venda), DocUtil.TipoConsulta.COMPLETA);
        // The screens are disposed before the assertions, so a failing assertion does not leave
        // them open for the next test.
        SwingUtilities.invokeAndWait(() -> {
            venda.dispose();
            FrmCadNFCe.getInstancia().dispose();
        });

        assertEquals(DocUtil.Situacao.NFCE_APROVADA, nfce.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        assertEquals(cliente.getId(), nfce.getIdCliForn());
        assertEquals(1, nfce.getPagamentos().size());
        assertOrigemEItens(nfce, pedido);
    }

    @Test
    void gerarNFeDoPedido() throws Exception {
        FiscalAmbiente.MENSAGENS.clear();
        Doc pedido = pedidoSelecionado(cliente);
        // an empty NF-e editor is already open from the menu
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.jmiEmissaoNFe.doClick());
        AbstractButton gerarNFe = (AbstractButton) NfeJobTest.campo(FrmPedidos.getInstancia(), "jbGerarNFE").get(FrmPedidos.getInstancia());
        // The click and the payment-form lookup share one event-thread task, so the combo box is
        // read after the handler has returned. Items are compared by their String.valueOf text.
        SwingUtilities.invokeAndWait(() -> {
            gerarNFe.doClick();
            JComboBox<?> formas;
            try {
                formas = (JComboBox<?>) NfeJobTest.campo(FrmCadNFe.getInstancia(), "jcbFormaPagamento").get(FrmCadNFe.getInstancia());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            for (int i = 0; i < formas.getItemCount(); i++) {
                if (formas.getItemAt(i) != null && "FISCAL DINHEIRO".equals(String.valueOf(formas.getItemAt(i)))) {
                    formas.setSelectedIndex(i);
                }
            }
        });
        FrmCadNFe tela = FrmCadNFe.getInstancia();
        // Two lines, one for each product, even though product 1 has quantity 2.
        assertEquals(2, tela.getDocumento().getMovdocs().size());
        SwingUtilities.invokeLater(() -> NfeJobTest.botao(tela, "Enviar NF-e (F12)").doClick());
        NfeJobTest.esperar(() -> FrmCadNFeEnvio.getInstancia() != null && FrmCadNFeEnvio.getInstancia().isShowing(), 10);
        FrmCadNFeEnvio envio = FrmCadNFeEnvio.getInstancia();
        // The document is taken before sending, because the send screen may be gone by the time it
        // is looked up again.
        Doc doc = (Doc) NfeJobTest.campo(envio, "doc").get(envio);
        SwingUtilities.invokeLater(() -> NfeJobTest.botao(envio, "Enviar").doClick());
        try {
            // Each pass disposes any EnviosUtil window that is showing. The wait ends when the
            // send screen's instance is null or a recorded message contains "Problemas", with a
            // limit of 90.
            NfeJobTest.esperar(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof EnviosUtil && w.isShowing()) {
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                return FrmCadNFeEnvio.getInstancia() == null || FiscalAmbiente.mensagemContem("Problemas");
            }, 90);
        } finally {
            // Both screens are disposed whether the wait ended normally or threw.
            SwingUtilities.invokeAndWait(() -> {
                envio.dispose();
                tela.dispose();
            });
        }

        Doc nfe = docController.find(doc, DocUtil.TipoConsulta.COMPLETA);
        // When the wait ended on "Problemas", this assertion fails with the recorded dialogs as
        // its message.
        assertEquals(DocUtil.Situacao.NFE_APROVADA, nfe.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        assertEquals(cliente.getId(), nfe.getIdCliForn());
        assertOrigemEItens(nfe, pedido);
    }

    @Test
    void naturezaVendaComStSemeadaUsaCfopInterestadualForaDoEstado() {
        // DocTEnviNFe writes cfopFora on an NF-e to a client of another UF
        assertEquals("6.403", new NatOperController().findById("2", DocUtil.Tipo.S).orElseThrow().getCfopFora());
    }
}
