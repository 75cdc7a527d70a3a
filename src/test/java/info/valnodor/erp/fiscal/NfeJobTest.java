package info.valnodor.erp.fiscal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.PessoaController;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TEnviNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;

import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.enums.CrtEnum;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.SefazConsultaService;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.util.ErpProp;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.util.fiscal.DocTEnviNFe;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.EnviosUtil;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFeEnvio;
import info.valnodor.erp.view.venda.nfe.FrmCartaCorrecao;
import info.valnodor.erp.view.venda.nfe.FrmNFe;
import info.valnodor.erp.view.venda.nfe.NFeConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.bind.JAXBElement;

import org.apache.commons.configuration2.Configuration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.servers.SefazStandIn;
import stubs.servers.StandIns;

/**
 * NF-e from the menu: FrmCadNFe filled (customer, two items, cash payment), sent through FrmCadNFeEnvio and
 * FrmCadNFeAprova to the SEFAZ stand-in, listed on FrmNFe, corrected on FrmCartaCorrecao, cancelled and voided
 * through NfeService.
 */
class NfeJobTest extends ErpTest {

    /**
     * Static, so it is created and saved once per JVM and then shared by every later test. It is
     * never cleared, and a second save does not happen.
     */
    private static Pessoa cliente;
    private final DocController docController = new DocController();
    private final NfeService nfeService = new NfeService();

    @BeforeEach
    void preparar() throws Exception {
        // The environment is prepared before every test, while the customer block below runs only
        // while the static field is still null.
        FiscalAmbiente.preparar();
        if (cliente == null) {
            Pessoa p = new Pessoa();
            p.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
            p.setNome("CLIENTE NFE FISCAL");
            p.setFantasia("");
            p.setTipo("J");
            p.setSituacao(PessoaUtil.Situacao.ATIVO);
            // Stored with its mask; the authorised XML is later expected to carry only its digits,
            // 06990590000123.
            p.setCpfCnpj("06.990.590/0001-23");
            p.setIe("ISENTO");
            p.setRgIm("");
            p.setCidade(Optional.of(new CidadeController().findById(202L)));
            p.setCep("98700-000");
            p.setEndereco("RUA DO CLIENTE");
            p.setNumero("10");
            p.setBairro("CENTRO");
            p.setComplemento("");
            p.setObservacao("");
            p.setTelefone1("");
            p.setEmail("");
            // The test treats a false result from save as success, so a true result fails the
            // setup.
            assertFalse(new PessoaController().save(p));
            cliente = p;
        }
    }

    /**
     * The NF-e editor opened from the menu with the customer (or none), both products and cash.
     */
    private FrmCadNFe preencher(Pessoa destinatario) throws Exception {
        // Runs on the event thread because it clicks the menu and writes to editor components. The
        // lambda cannot throw checked exceptions, so reflection failures are wrapped in
        // IllegalStateException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                FrmPrincipal.jmiEmissaoNFe.doClick();
                FrmCadNFe tela = FrmCadNFe.getInstancia();
                tela.reinicializarNFe();
                // Writes the private field directly instead of going through the customer search.
                // A null value leaves the editor without a recipient, which nfeSemClienteRecusada
                // relies on.
                campo(tela, "cliente").set(tela, destinatario);
                JTextComponent codigo = (JTextComponent) campo(tela, "jtfProdutoCodigo").get(tela);
                // The first product's id is typed with a "2*" prefix and the second as the bare
                // id. Each one is added by invoking the private buscarProduto, as the code field's
                // action would.
                codigo.setText("2*" + FiscalAmbiente.produto1.getId());
                chamar(tela, "buscarProduto");
                codigo.setText(String.valueOf(FiscalAmbiente.produto2.getId()));
                chamar(tela, "buscarProduto");
                JComboBox<?> formas = (JComboBox<?>) campo(tela, "jcbFormaPagamento").get(tela);
                // Matches entries by their toString. If no entry matches, the selection is left as
                // it was. If several match, the last one wins.
                for (int i = 0; i < formas.getItemCount(); i++) {
                    if (formas.getItemAt(i) != null && "FISCAL DINHEIRO".equals(String.valueOf(formas.getItemAt(i)))) {
                        formas.setSelectedIndex(i);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Read after invokeAndWait has returned, so the editor seen here already holds the
        // customer, the items and the payment.
        return FrmCadNFe.getInstancia();
    }

    /**
     * F12 on the editor, then "Enviar" on FrmCadNFeEnvio; the e-mail/WhatsApp window that follows the DANFE is
     * closed as a user would.
     */
    private Doc emitir() throws Exception {
        FrmCadNFe tela = preencher(cliente);
        // Posted with invokeLater so the test thread is not held while the window this click opens
        // stays up. The test then polls up to 10 seconds for that window to show.
        SwingUtilities.invokeLater(() -> botao(tela, "Enviar NF-e (F12)").doClick());
        esperar(() -> FrmCadNFeEnvio.getInstancia() != null && FrmCadNFeEnvio.getInstancia().isShowing(), 10);
        FrmCadNFeEnvio envio = FrmCadNFeEnvio.getInstancia();
        // Taken from the send window's private field before sending. The caller reloads it from
        // the database to see what was stored.
        Doc doc = (Doc) campo(envio, "doc").get(envio);
        SwingUtilities.invokeLater(() -> botao(envio, "Enviar").doClick());
        // A one-element array, because the polling lambda cannot assign a captured local variable.
        boolean[] enviosAberto = {false};
        try {
            // Each pass disposes any showing EnviosUtil window and records that one appeared.
            // Polling stops once FrmCadNFeEnvio.getInstancia returns null, or a captured message
            // contains "Problemas". The limit is 90 seconds.
            esperar(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof EnviosUtil && w.isShowing()) {
                        enviosAberto[0] = true;
                        SwingUtilities.invokeLater(w::dispose);
                    }
                }
                return FrmCadNFeEnvio.getInstancia() == null || FiscalAmbiente.mensagemContem("Problemas");
            }, 90);
        } finally {
            // Disposed in finally, so a timeout does not leave the send window open for the next
            // test.
            SwingUtilities.invokeAndWait(envio::dispose);
        }
        assertTrue(enviosAberto[0], FiscalAmbiente.MENSAGENS.toString());
        return doc;
    }

    @Test
    void nfeAutorizadaListadaCorrigidaECancelada() throws Exception {
        // Clears the captured dialog messages so the mensagemContem checks below only see what
        // this test produced.
        FiscalAmbiente.MENSAGENS.clear();
        Doc doc = emitir();
        Doc gravada = docController.find(doc, DocUtil.TipoConsulta.COMPLETA);
        assertEquals(DocUtil.Situacao.NFE_APROVADA, gravada.getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        assertEquals(2, gravada.getMovdocs().size());
        // setScale(2) is needed because BigDecimal.equals also compares scale, so 13.250 would not
        // equal 13.25.
        assertEquals(new BigDecimal("13.25"), gravada.getVlrTotal().setScale(2));
        SefazStandIn.Documento naSefaz = StandIns.sefaz().getDocumentos().get(gravada.getChave());
        assertEquals("100", naSefaz.getCStat());
        assertEquals(naSefaz.getNProt(), gravada.getProtocolo());
        // The file on disk must be the processed nfeProc that carries the same nProt, not only the
        // signed NFe.
        String xml = Files.readString(gravada.getArquivoXml().toPath(), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<nfeProc") && xml.contains("<nProt>" + gravada.getProtocolo() + "</nProt>"));
        assertTrue(xml.contains("<CNPJ>06990590000123</CNPJ>") && xml.contains("<vNF>13.25</vNF>") && xml.contains("<tPag>01</tPag>"), xml);
        assertTrue(FiscalAmbiente.mensagemContem("Nota Fiscal Eletrônica"), "DANFE " + FiscalAmbiente.MENSAGENS);

        // listed on FrmNFe, correction letter from its button
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.carregarTela(false, true, FrmNFe.getInstancia()));
        // The list is opened through the main window's loader and then fetched through its
        // getInstancia.
        FrmNFe lista = FrmNFe.getInstancia();
        @SuppressWarnings("unchecked")
        ObjectTableModel<Doc> modelo = (ObjectTableModel<Doc>) campo(lista, "tableModelDoc").get(lista);
        int[] linha = {-1};
        // The table is reloaded and then polled for up to 20 seconds until the emitted number
        // shows up. If the number appears on several rows, the last row index is kept.
        SwingUtilities.invokeAndWait(lista::carregarTabela);
        esperar(() -> {
            for (int i = 0; i < modelo.getRowCount(); i++) {
                if (modelo.getValue(i).getNumero() == doc.getNumero()) {
                    linha[0] = i;
                }
            }
            return linha[0] >= 0;
        }, 20);
        // The row is selected before the click, because the correction letter acts on the selected
        // document.
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTable) campo(lista, "jTable").get(lista)).setRowSelectionInterval(linha[0], linha[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            botao(lista, "Carta de correção").doClick();
        });
        // Fetched after invokeAndWait has returned, so the window opened by the click already
        // exists.
        FrmCartaCorrecao carta = FrmCartaCorrecao.getInstancia(null);
        SwingUtilities.invokeAndWait(() -> {
            try {
                ((JTextComponent) campo(carta, "jtpObservacao").get(carta)).setText("Correção do endereço de entrega do cliente");
                // The private enviar is invoked directly rather than through a button.
                chamar(carta, "enviar");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // The window stops being displayable once it is disposed, which is taken as the end of the
        // send.
        esperar(() -> !carta.isDisplayable(), 30);
        assertTrue(FiscalAmbiente.mensagemContem("CC-e enviada com sucesso"), FiscalAmbiente.MENSAGENS.toString());
        assertTrue(FiscalAmbiente.mensagemContem("Carta de Correção Eletrônica"), FiscalAmbiente.MENSAGENS.toString());
        assertEquals("Correção do endereço de entrega do cliente", evento(gravada.getChave(), "110110"));
        assertTrue(naSefaz.getEventos().stream().anyMatch(e -> "110110".equals(e.getTpEvento()) && "135".equals(e.getCStat())));

        // cancel, with the document as FrmNFe hands it to NfeService
        Doc paraCancelar = (Doc) chamar(lista, "completo", gravada);
        assertFalse(nfeService.cancelar(paraCancelar, "Cancelamento de teste da NF-e pelo operador", FiscalAmbiente.PROGRESSO));
        assertEquals(DocUtil.Situacao.NFE_CANCELADA, docController.find(doc, DocUtil.TipoConsulta.COMPLETA).getSituacao());
        assertEquals("101", naSefaz.getCStat());
        assertEquals("Cancelamento de teste da NF-e pelo operador", evento(gravada.getChave(), "110111"));
        SwingUtilities.invokeAndWait(lista::dispose);
    }

    /**
     * Two NF-e saved but never authorised are voided as a range from the NF-e list and listed as inutilizadas.
     */
    @Test
    void nfeInutilizada() throws Exception {
        // Both documents come from the same filled editor. Each pass renumbers the header, items
        // and payments to the value getProxNumero gives, and saves without sending, so nothing is
        // authorised.
        FrmCadNFe tela = preencher(cliente);
        Doc[] docs = new Doc[2];
        for (int i = 0; i < docs.length; i++) {
            Doc doc = tela.getDocumento();
            doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFE));
            doc.getMovdocs().forEach(m -> m.setNumero(doc.getNumero()));
            doc.getPagamentos().forEach(p -> p.setNumero(doc.getNumero()));
            assertFalse(docController.save(doc, false));
            docs[i] = doc;
        }
        // Resets the editor so the tests that follow start from an empty NF-e.
        SwingUtilities.invokeAndWait(tela::reinicializarNFe);
        int antes = StandIns.sefaz().getInutilizacoes().size();

        FiscalAmbiente.MENSAGENS.clear();
        SwingUtilities.invokeAndWait(() -> FrmPrincipal.carregarTela(false, true, FrmNFe.getInstancia()));
        inutilizarPelaLista(FrmNFe.getInstancia(), docs[0].getNumero(), docs[1].getNumero());
        // Polls up to 30 seconds for a captured message containing "Status: 102".
        esperar(() -> FiscalAmbiente.mensagemContem("Status: 102"), 30);

        for (Doc doc : docs) {
            assertEquals(DocUtil.Situacao.NFE_INUTILIZADA, docController.find(doc, DocUtil.TipoConsulta.COMPLETA).getSituacao(), FiscalAmbiente.MENSAGENS.toString());
        }
        // Two requests for a two-number range show that each number is voided on its own. The
        // second request ends with that number as both start and end, nine digits each; number 57
        // would give 000000057000000057.
        assertEquals(antes + 2, StandIns.sefaz().getInutilizacoes().size());
        assertTrue(StandIns.sefaz().getInutilizacoes().get(antes + 1).endsWith(String.format("%09d%09d", docs[1].getNumero(), docs[1].getNumero())));
        // Polled because the list refreshes after the voiding, not within it.
        esperar(() -> situacaoNaLista(FrmNFe.getInstancia(), docs[1].getNumero()) == DocUtil.Situacao.NFE_INUTILIZADA, 10);
        SwingUtilities.invokeAndWait(FrmNFe.getInstancia()::dispose);
    }

    /**
     * An item with both ICMS and ICMS-ST base reductions keeps each one in its own column when the NF-e is saved.
     */
    @Test
    void reducoesDeBaseDoItemGravadasCadaUmaEmSuaColuna() throws Exception {
        FrmCadNFe tela = preencher(cliente);
        Doc doc = tela.getDocumento();
        doc.setNumero(docController.getProxNumero(DocUtil.TipoDoc.NFE));
        doc.getMovdocs().forEach(m -> m.setNumero(doc.getNumero()));
        doc.getPagamentos().forEach(p -> p.setNumero(doc.getNumero()));
        MovDoc item = doc.getMovdocs().get(0);
        // The two reductions get different values, so a swap between the pRedBC and pRedBCST
        // columns would fail.
        item.setpRedBCICMS(new BigDecimal("10.00"));
        item.setpRedBCICMSST(new BigDecimal("20.00"));
        assertFalse(docController.save(doc, false));
        SwingUtilities.invokeAndWait(tela::reinicializarNFe);
        // The item row is found by document type, number, series and item sequence.
        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT pRedBC, pRedBCST FROM movdocs WHERE tipoDoc = ? AND numero = ? AND serie = ? AND sequencia = ?")) {
            pst.setInt(1, DocUtil.TipoDoc.NFE.getCodigo());
            pst.setInt(2, doc.getNumero());
            pst.setString(3, doc.getSerie());
            pst.setInt(4, item.getSequencia());
            try (ResultSet rs = pst.executeQuery()) {
                assertTrue(rs.next());
                // compareTo ignores scale, so a column returned as 10.0000 still matches 10.00.
                assertEquals(0, new BigDecimal("10.00").compareTo(rs.getBigDecimal("pRedBC")));
                assertEquals(0, new BigDecimal("20.00").compareTo(rs.getBigDecimal("pRedBCST")));
            }
        }
    }

    /**
     * "Inutilizar numeração" on a document list with the row of the first number selected: the last number and the
     * justification typed on the form it asks, then OK.
     */
    static void inutilizarPelaLista(FrmNFe lista, int inicial, int fim) throws Exception {
        // Reloads the table, then polls up to 20 seconds until the first number is listed before
        // selecting it.
        SwingUtilities.invokeAndWait(lista::carregarTabela);
        esperar(() -> situacaoNaLista(lista, inicial) != null, 20);
        SwingUtilities.invokeAndWait(() -> {
            try {
                @SuppressWarnings("unchecked")
                List<Doc> linhas = ((ObjectTableModel<Doc>) campo(lista, "tableModelDoc").get(lista)).getData();
                // Selects the first row with that number. orElseThrow fails the call if the number
                // is not in the model.
                int linha = linhas.indexOf(linhas.stream().filter(d -> d.getNumero() == inicial).findFirst().orElseThrow());
                ((JTable) campo(lista, "jTable").get(lista)).setRowSelectionInterval(linha, linha);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Posted with invokeLater because the button opens a modal form that would block
        // invokeAndWait until it closed.
        SwingUtilities.invokeLater(() -> botao(lista, "Inutilizar numeração").doClick());
        JDialog[] formulario = {null};
        // The form is recognised only by a dialog title starting with "Inutilizar numeração". If
        // more than one such dialog is showing, the last one found wins.
        esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && String.valueOf(((JDialog) w).getTitle()).startsWith("Inutilizar numeração")) {
                    formulario[0] = (JDialog) w;
                }
            }
            return formulario[0] != null;
        }, 10);
        SwingUtilities.invokeAndWait(() -> {
            // The fields are used by position in the order findComponents returns them. Index 1
            // must already hold the first number, index 2 receives the last number and index 3 the
            // justification. Index 0 is left untouched.
            List<JTextField> campos = ErpUtil.findComponents(formulario[0].getContentPane(), JTextField.class);
            assertEquals(String.valueOf(inicial), campos.get(1).getText());
            campos.get(2).setText(String.valueOf(fim));
            campos.get(3).setText("Numeracao usada por uma venda que falhou");
            // Setting the option pane's value to OK_OPTION closes its dialog as if OK were
            // pressed, so the call that opened the form returns with that answer.
            ErpUtil.findComponents(formulario[0].getContentPane(), JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
        });
    }

    /** The situation a document list shows for a number, null while it is not listed. */
    @SuppressWarnings("unchecked")
    static DocUtil.Situacao situacaoNaLista(FrmNFe lista, int numero) {
        try {
            List<Doc> linhas = ((ObjectTableModel<Doc>) campo(lista, "tableModelDoc").get(lista)).getData();
            // Only the first row with the number counts. A missing number gives null, which the
            // callers' polling loops treat as not yet listed.
            return linhas.stream().filter(d -> d.getNumero() == numero).findFirst().map(Doc::getSituacao).orElse(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void nfeSemClienteRecusada() throws Exception {
        FiscalAmbiente.MENSAGENS.clear();
        FrmCadNFe tela = preencher(null);
        SwingUtilities.invokeLater(() -> botao(tela, "Enviar NF-e (F12)").doClick());
        // Polls up to 10 seconds for the refusal message, which is expected before the customer
        // search opens.
        esperar(() -> FiscalAmbiente.mensagemContem("Informe o destinatário (cliente) da NF-e!"), 10);
        // the customer search that follows is closed without choosing anyone
        esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FrmPesquisaPessoas && w.isShowing()) {
                    SwingUtilities.invokeLater(() -> w.setVisible(false));
                    return true;
                }
            }
            return false;
        }, 10);
        // A short pause gives a send window that opens late time to appear before the null check.
        Thread.sleep(500);
        assertNull(FrmCadNFeEnvio.getInstancia());
        SwingUtilities.invokeAndWait(tela::reinicializarNFe);
    }

    /**
     * The item's ICMS group follows the company's regime: CSOSN 102 under Simples Nacional; CST 00 at 18% with
     * base and value under the normal regime.
     */
    @Test
    void icmsPorCsosnOuCst() throws Exception {
        FrmCadNFe tela = preencher(cliente);
        // The company object is shared, so its CRT is saved here and restored in finally, together
        // with an editor reset.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        CrtEnum crt = empresa.getCrt();
        try {
            Doc doc = tela.getDocumento();
            doc.setLote(1);
            // Under the regime the environment starts with, the first item's ICMS group is
            // ICMSSN102 with CSOSN 102.
            assertEquals("102", icms(DocTEnviNFe.from(doc)).getICMSSN102().getCSOSN());

            empresa.setCrt(CrtEnum.REGIME_NORMAL);
            // The first item's SitTrib is changed in place. getDocumento is then called again, so
            // the new CST and rate are read.
            SitTrib sitTrib = doc.getMovdocs().get(0).getSitTrib().orElseThrow();
            sitTrib.setCst("00");
            sitTrib.setAliqICMS(new BigDecimal("18"));
            doc = tela.getDocumento();
            TNFe.InfNFe.Det.Imposto.ICMS.ICMS00 icms00 = icms(DocTEnviNFe.from(doc)).getICMS00();
            // With CST 00, the base of 7.00 at 18% gives 7.00 × 0.18 = 1.26 ICMS.
            assertEquals("7.00", icms00.getVBC());
            assertEquals("1.26", icms00.getVICMS());
        } finally {
            empresa.setCrt(crt);
            SwingUtilities.invokeAndWait(tela::reinicializarNFe);
        }
    }

    /**
     * A carrier whose CPF and IE are stored as typed in their masks goes into transporta as digits.
     */
    @Test
    void transportadoraComCpfEIeFormatados() throws Exception {
        FrmCadNFe tela = preencher(cliente);
        try {
            Doc doc = tela.getDocumento();
            doc.setLote(1);
            doc.setFrete(0);
            Pessoa transportadora = new Pessoa();
            transportadora.setNome("TRANSPORTADORA FISCAL");
            transportadora.setCpfCnpj("529.982.247-25");
            transportadora.setIe("123.456.789");
            doc.setTransportadora(Optional.of(transportadora));
            // A CPF has 11 digits, so the carrier goes into the CPF element with CNPJ left null,
            // and the dots are removed from the IE.
            TNFe.InfNFe.Transp.Transporta transporta = DocTEnviNFe.from(doc).getNFe().get(0).getInfNFe().getTransp().getTransporta();
            assertEquals("52998224725", transporta.getCPF());
            assertNull(transporta.getCNPJ());
            assertEquals("123456789", transporta.getIE());
        } finally {
            SwingUtilities.invokeAndWait(tela::reinicializarNFe);
        }
    }

    /**
     * The taxpayer lookup at SEFAZ with the CNPJ as typed, punctuation and all: the request carries its digits. The
     * library sends this request to its own SEFAZ address whatever the web-services file says, so it is read from
     * the library's log and stopped there, before it leaves.
     */
    @Test
    void consultaCadastroNaSefazComCnpjFormatado() throws Exception {
        // The handler may run on whichever thread logs the request, so the list tolerates
        // concurrent adds.
        List<String> enviados = new CopyOnWriteArrayList<>();
        Logger log = Logger.getLogger("br.com.swconsultoria.nfe.ConsultaCadastro");
        Handler registro = new Handler() {
            @Override
            public void publish(LogRecord r) {
                // Only records whose message starts with "[XML-ENVIO]" are kept. The message is
                // stored before the exception is thrown, so the request is read here and goes no
                // further.
                if (r.getMessage().startsWith("[XML-ENVIO]")) {
                    enviados.add(r.getMessage());
                    throw new IllegalStateException("parado antes da rede");
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        log.addHandler(registro);
        try {
            new SefazConsultaService().consulta("06.990.590/0001-23", "RS");
        } finally {
            // Removed in finally so later logging by the library is not intercepted.
            log.removeHandler(registro);
        }
        assertTrue(enviados.stream().anyMatch(m -> m.contains("<CNPJ>06990590000123</CNPJ>")), enviados.toString());
    }

    /**
     * NFeConfig (opened from FrmNFe's "Configurar padrões") sets the item bases calcularImpostos gives: by default
     * the ICMS/ST base leaves the surcharge out and takes the freight in, IPI and PIS/COFINS on the item total;
     * the flags swap surcharge/freight, add the IPI, take ICMS and ICMS ST out of PIS/COFINS, zero the IPI base at
     * rate zero and leave a return's ICMS as given.
     */
    @Test
    void basesPelosPadroesDaNFeConfig() throws Exception {
        // Posted with invokeLater since the button opens NFeConfig. Once that window shows, both
        // it and the list are disposed; the calculations below read the properties directly.
        SwingUtilities.invokeLater(() -> botao(FrmNFe.getInstancia(), "Configurar padrões").doClick());
        esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof NFeConfig && w.isShowing()), 10);
        SwingUtilities.invokeAndWait(() -> {
            NFeConfig.getInstancia().dispose();
            FrmNFe.getInstancia().dispose();
        });

        Configuration cfg = ErpApplication.EProp.prop();
        // Each key's value is saved and then cleared, so the first calculation sees the defaults.
        // In finally, a saved null clears the key again and any other value is put back.
        String[] chaves = {ErpProp.NFE_INCLUIR_ACRESCIMOS_ICMS, ErpProp.NFE_INCLUIR_FRETE_ICMS, ErpProp.NFE_INCLUIR_IPI_ICMS,
            ErpProp.NFE_REMOVER_ICMS_BASE_PIS_COFINS, ErpProp.NFE_REMOVER_ICMSST_BASE_PIS_COFINS,
            ErpProp.NFE_ZERA_BASE_IPI_ALIQUOTA_ZERO, ErpProp.NFE_DESABILITA_BASE_CALCULO_IMPOSTO};
        Map<String, Object> antes = new HashMap<>();
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        CrtEnum crt = empresa.getCrt();
        // calcularImpostos is private and static, so it is invoked with a null target.
        Method calcular = FrmCadNFe.class.getDeclaredMethod("calcularImpostos", MovDoc.class);
        calcular.setAccessible(true);
        try {
            for (String chave : chaves) {
                antes.put(chave, cfg.getProperty(chave));
                cfg.clearProperty(chave);
            }
            empresa.setCrt(CrtEnum.REGIME_NORMAL);
            SitTrib st = new SitTrib();
            st.setCst("10");
            st.setAliqICMS(new BigDecimal("18"));
            st.setAliqST(new BigDecimal("18"));
            st.setAliqMVA(new BigDecimal("40"));
            NatOper nat = new NatOper();
            nat.setAliqIPI(new BigDecimal("10"));
            nat.setAliqPIS(new BigDecimal("1.65"));
            nat.setAliqCOFINS(new BigDecimal("7.6"));
            MovDoc mov = new MovDoc();
            mov.setQuantidade(new BigDecimal("10"));
            mov.setVlrUnitario(new BigDecimal("10"));
            mov.setVlrAcr(new BigDecimal("10"));
            mov.setVlrFrete(new BigDecimal("5"));
            mov.setSitTrib(Optional.of(st));
            mov.setNatOper(Optional.of(nat));

            calcular.invoke(null, mov); // defaults: 100 - 10 surcharge + 5 freight
            // Item total 10 × 10 plus the 10 surcharge is 110, which is the IPI and PIS/COFINS
            // base. The ICMS base 110 − 10 + 5 is 105, giving ICMS 105 × 0.18 = 18.90. The ST base
            // 105 × 1.40 is 147.00, and ST is 147 × 0.18 − 18.90 = 7.56. IPI is 110 × 0.10 =
            // 11.00.
            assertEquals(List.of("105.00", "18.90", "147.00", "7.56", "110.00", "11.00", "110.00", "110.00"), bases(mov));

            for (String chave : new String[] {ErpProp.NFE_INCLUIR_ACRESCIMOS_ICMS, ErpProp.NFE_INCLUIR_IPI_ICMS,
                ErpProp.NFE_REMOVER_ICMS_BASE_PIS_COFINS, ErpProp.NFE_REMOVER_ICMSST_BASE_PIS_COFINS}) {
                ErpApplication.EProp.setProp(chave, "true");
            }
            ErpApplication.EProp.setProp(ErpProp.NFE_INCLUIR_FRETE_ICMS, "false");
            calcular.invoke(null, mov); // 110 + 11 IPI; PIS/COFINS 110 - 21.78 - 8.71
            // The ST base is 121 × 1.40 = 169.40, and ST is 169.40 × 0.18 − 21.78 = 8.712, shown
            // as 8.71. PIS is 79.51 × 1.65% = 1.3119, shown as 1.31.
            assertEquals(List.of("121.00", "21.78", "169.40", "8.71", "110.00", "11.00", "79.51", "79.51"), bases(mov));
            assertEquals("1.31", mov.getvPIS().toPlainString());

            nat.setAliqIPI(BigDecimal.ZERO);
            calcular.invoke(null, mov);
            // At IPI rate zero the base stays at the item total until the zeroing flag is set.
            assertEquals("110.00", mov.getvBCIPI().toPlainString());
            ErpApplication.EProp.setProp(ErpProp.NFE_ZERA_BASE_IPI_ALIQUOTA_ZERO, "true");
            ErpApplication.EProp.setProp(ErpProp.NFE_DESABILITA_BASE_CALCULO_IMPOSTO, "true");
            // These values are set by hand so the disabled-base flag can be seen leaving them
            // unchanged through the recalculation.
            mov.setvBCICMS(new BigDecimal("50.00"));
            mov.setvICMS(new BigDecimal("9.00"));
            calcular.invoke(null, mov); // ICMS/ST as given, IPI base zeroed
            assertEquals(List.of("50.00", "9.00"), List.of(mov.getvBCICMS().toPlainString(), mov.getvICMS().toPlainString()));
            assertEquals(0, mov.getvBCIPI().signum());
        } finally {
            empresa.setCrt(crt);
            antes.forEach((chave, valor) -> {
                if (valor == null) {
                    cfg.clearProperty(chave);
                } else {
                    cfg.setProperty(chave, valor);
                }
            });
        }
    }

    private static List<String> bases(MovDoc mov) {
        // The fixed order is ICMS base and value, ST base and value, IPI base and value, then the
        // PIS and COFINS bases. The assertions above depend on this order.
        return List.of(mov.getvBCICMS(), mov.getvICMS(), mov.getvBCICMSST(), mov.getvICMSST(), mov.getvBCIPI(),
                mov.getvIPI(), mov.getvBCPIS(), mov.getvBCCOFINS()).stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
    }

    private static TNFe.InfNFe.Det.Imposto.ICMS icms(TEnviNFe enviNFe) {
        // Imposto holds its groups as a JAXB content list, so the ICMS group is found by
        // unwrapping each element and keeping the first of that type.
        return enviNFe.getNFe().get(0).getInfNFe().getDet().get(0).getImposto().getContent().stream()
                .map(e -> ((JAXBElement<?>) e).getValue())
                .filter(v -> v instanceof TNFe.InfNFe.Det.Imposto.ICMS)
                .map(v -> (TNFe.InfNFe.Det.Imposto.ICMS) v)
                .findFirst().orElseThrow();
    }

    private static String evento(String chave, String tpEvento) throws Exception {
        try (Connection conn = Database.get();
             PreparedStatement pst = conn.prepareStatement("SELECT xMotivo FROM docs_eventos WHERE chNFe = ? AND tpEvento = ?")) {
            pst.setString(1, chave);
            pst.setString(2, tpEvento);
            try (ResultSet rs = pst.executeQuery()) {
                // Only the first matching event row is read. With no row the result is null.
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    static void esperar(BooleanSupplier condicao, int segundos) throws Exception {
        // Checks every 100 ms, segundos × 10 times; 10 seconds gives 100 checks plus the time the
        // checks take. On timeout it throws an AssertionError listing the captured messages.
        for (int i = 0; i < segundos * 10; i++) {
            if (condicao.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("tempo esgotado; diálogos: " + FiscalAmbiente.MENSAGENS);
    }

    static AbstractButton botao(Container raiz, String texto) {
        AbstractButton b = procurar(raiz, texto);
        // Fails the test with the button text as the message when no button matches.
        assertNotNull(b, texto);
        return b;
    }

    static AbstractButton procurar(Container raiz, String texto) {
        // Searches depth-first and returns the first button whose text matches exactly, or null
        // when there is none.
        for (Component c : raiz.getComponents()) {
            if (c instanceof AbstractButton && texto.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            AbstractButton b = c instanceof Container ? procurar((Container) c, texto) : null;
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    static Field campo(Object alvo, String nome) throws Exception {
        // Walks up from the runtime class, so a field declared in a subclass hides a field of the
        // same name in a superclass.
        for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // superclass
            }
        }
        throw new NoSuchFieldException(nome);
    }

    static Object chamar(Object alvo, String nome, Object... args) throws Exception {
        for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matches by name and argument count only. With overloads of the same arity, the
                // one chosen depends on getDeclaredMethods order, which is unspecified. An
                // exception thrown by the target arrives wrapped in InvocationTargetException.
                if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(alvo, args);
                }
            }
        }
        throw new NoSuchMethodException(nome);
    }
}
