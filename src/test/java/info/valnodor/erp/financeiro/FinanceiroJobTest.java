/*
 * Runs the finance jobs through the real screens and controllers against the database, then checks
 * the outcome with controller reads and COUNT queries on caixa and recibos. abrir builds state
 * shared by all tests once: the main window, one client, one supplier and a cash forma de
 * pagamento. Each test uses its own series, such as FJ1, FJ2, FJ3, FJA, FJB, H21 and H22, so
 * títulos left by other tests do not match its queries. Screens are built and driven inside
 * Telas.edt lambdas, and their fields and methods are reached by name through Telas.campo and
 * Telas.chamar. Dialog answers are preset through Telas.proximo, Telas.responder and Telas.senha
 * and cleared afterwards.
 */
package info.valnodor.erp.financeiro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.PagFin;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.caixa.FrmCadPlanoConta;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.caixa.FrmPlanoConta;
import info.valnodor.erp.view.financeiro.ContasPagarConsulta;
import info.valnodor.erp.view.financeiro.ContasReceberConsulta;
import info.valnodor.erp.view.financeiro.FinanceiroBaixaRapida;
import info.valnodor.erp.view.financeiro.FinanceiroBaixar;
import info.valnodor.erp.view.financeiro.FinanceiroForm;
import info.valnodor.erp.view.financeiro.ReciboForm;
import info.valnodor.erp.view.preferencia.FrmAjustesFinanceiro;

import java.awt.Component;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The finance jobs from the main window's menus: receivables and payables created in FinanceiroForm,
 * settled in FinanceiroBaixar (partly, then fully with the receipt to the viewer) and reversed; cash
 * opening; the chart of accounts; the bulk adjustment.
 */
class FinanceiroJobTest extends ErpTest {

    /**
     * Static so the window and records survive the new instance JUnit creates for each test.
     */
    static FrmPrincipal principal;
    static Pessoa cliente;
    static Pessoa fornecedor;
    static FormaPagamento dinheiro;
    final FinanceiroController financeiroController = new FinanceiroController();

    @BeforeEach
    void preparar() throws Exception {
        // Runs before every test; abrir skips the steps already done.
        abrir();
    }

    /** Once per run, inside the Spring context: the main window, the dialog answerer and the test's people. */
    static synchronized void abrir() throws Exception {
        // The main window is opened only once per run.
        if (principal == null) {
            principal = MainWindowLauncher.abrir(1, "ADMIN");
        }
        // Unlike the guarded steps around it, this runs on every call.
        Telas.instalar();
        // A single check on cliente guards all three records, which are created together.
        if (cliente == null) {
            cliente = pessoa(Pessoa.TipoPessoa.CLIENTE, "CLIENTE FINANCEIRO", "52998224725");
            fornecedor = pessoa(Pessoa.TipoPessoa.FORNECEDOR, "FORNECEDOR FINANCEIRO", "11222333000181");
            dinheiro = formaPagamento("DINHEIRO FIN");
        }
    }

    static Pessoa pessoa(Pessoa.TipoPessoa tipo, String nome, String documento) {
        Pessoa p = new Pessoa();
        p.setTipoPessoa(tipo);
        p.setNome(nome);
        // An 11-character document gives "F" and any other length "J", so the client gets F and
        // the 14-character supplier J.
        p.setTipo(documento.length() == 11 ? "F" : "J");
        p.setCpfCnpj(documento);
        p.setCidade(Optional.empty());
        // The test expects save to return false for a successful save; the same holds for every
        // save and update asserted false in this class.
        assertFalse(new PessoaController().save(p));
        return p;
    }

    static FormaPagamento formaPagamento(String nome) {
        FormaPagamento f = new FormaPagamento();
        f.setNome(nome);
        f.setTpLanc("Caixa");
        f.setTpPag("01");
        f.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.TRANSACAO_DEBITO);
        FormaPagamentoController controller = new FormaPagamentoController();
        assertFalse(controller.save(f));
        // The saved record is read back by name, and the first match is taken; if none is found,
        // orElseThrow throws NoSuchElementException.
        FormaPagamento salva = controller.getAll().stream().filter(x -> nome.equals(x.getNome())).findFirst().orElseThrow();
        salva.setBanco(Optional.empty());
        return salva;
    }

    /** Clicks the menu item with the given text and returns the internal frame it brought to the desktop. */
    static JInternalFrame menu(String texto) throws Exception {
        // Looks through the direct components of each top-level menu in menu-bar order and returns
        // the first item with exactly this text; a submenu is itself a JMenuItem, so one with that
        // text would match too.
        JMenuItem item = Telas.edt(() -> {
            for (int i = 0; i < principal.getJMenuBar().getMenuCount(); i++) {
                JMenu m = principal.getJMenuBar().getMenu(i);
                for (Component c : m.getMenuComponents()) {
                    if (c instanceof JMenuItem it && texto.equals(it.getText())) {
                        return it;
                    }
                }
            }
            throw new AssertionError("menu " + texto);
        });
        // The click runs in its own call, after the search has returned.
        Telas.edt(() -> {
            item.doClick();
            return null;
        });
        // Takes the first frame in the desktop's list as the one the click opened.
        return Telas.edt(() -> desktop().getAllFrames()[0]);
    }


    static List<Financeiro> titulos(FinanceiroUtil.Tipo tipo, String serie) {
        // The series is concatenated into the extra SQL clause; ORDER BY numero makes index 0 the
        // lowest-numbered título of the series.
        return new FinanceiroController().getAll(tipo, new StringBuilder("AND f.serie = '" + serie + "' ORDER BY f.numero "));
    }

    static void garantirCaixaAberto() throws Exception {
        // The early return means the cash register is opened at most once per run, whichever test
        // needs it first.
        if (new CaixaController().isCaixaAberto()) {
            return;
        }
        // Presets the next FrmCaixaAbertura to get an opening value of 50,00 and to confirm
        // through abrirCaixa; checked exceptions are wrapped because the lambda cannot throw them.
        Telas.proximoTipo = FrmCaixaAbertura.class;
        Telas.proximo = d -> {
            try {
                ((JTextField) Telas.campo(d, "jtfValor")).setText("50,00");
                Telas.chamar(d, "abrirCaixa");
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        };
        // Opened with invokeLater so the test thread can poll the controller until it reports the
        // register open.
        SwingUtilities.invokeLater(() -> FrmCaixaAbertura.get(null));
        Telas.esperar(() -> new CaixaController().isCaixaAberto());
    }

    /** Fills FinanceiroForm as the user does and saves; returns the new título. */
    Financeiro criarNoFormulario(FinanceiroUtil.Tipo tipo, Pessoa pessoa, String serie, String valor) throws Exception {
        FinanceiroForm form = Telas.edt(() -> new FinanceiroForm(tipo));
        Telas.edt(() -> {
            // Values are typed as text in Brazilian format with a comma decimal, such as 100,00.
            FrmPrincipal.carregarTela(false, true, form);
            ((JTextField) Telas.campo(form, "jtfSerie")).setText(serie);
            ((JTextField) Telas.campo(form, "jtfParcela")).setText("1");
            Telas.chamar(form, "setCliForn", pessoa);
            Telas.chamar(form, "setFormaPagamento", dinheiro);
            ((JTextField) Telas.campo(form, "jftfVlrTitulo")).setText(valor);
            form.calcular();
            Telas.chamar(form, "salvar");
            return null;
        });
        // Waits until the form is no longer displayable, after the save has closed it.
        Telas.esperar(() -> !form.isDisplayable());
        List<Financeiro> lista = titulos(tipo, serie);
        // Exactly one título must exist for the series, so each series must be unused before the
        // test.
        assertEquals(1, lista.size());
        return lista.get(0);
    }

    void baixar(Financeiro titulo, String valor) throws Exception {
        FinanceiroBaixar baixar = Telas.edt(() -> FinanceiroBaixar.getInstancia(titulo));
        Telas.edt(() -> {
            FrmPrincipal.carregarTela(false, true, baixar);
            ((JTextField) Telas.campo(baixar, "jtfVlrPago")).setText(valor);
            // The paid value is typed into jtfVlrPago before baixar is invoked.
            Telas.chamar(baixar, "baixar");
            return null;
        });
    }

    /**
     * Binds the values in order to parameters 1, 2 and so on, and reads column 1 of the first row,
     * which suits a single COUNT row; the connection, statement and result set are closed by
     * try-with-resources.
     */
    static int contar(String sql, Object... valores) throws Exception {
        try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                pst.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = pst.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    void contaReceberCriadaBaixadaComReciboEEstornada() throws Exception {
        assertTrue(menu("Contas a Receber") instanceof ContasReceberConsulta);
        garantirCaixaAberto();

        // An empty value is refused with the form's message.
        FinanceiroForm vazio = Telas.edt(() -> new FinanceiroForm(FinanceiroUtil.Tipo.R));
        // This form is never loaded on the desktop and is disposed in the same call; only the
        // refusal message matters.
        Telas.edt(() -> {
            ((JTextField) Telas.campo(vazio, "jtfSerie")).setText("FJ1");
            Telas.chamar(vazio, "setCliForn", cliente);
            Telas.chamar(vazio, "setFormaPagamento", dinheiro);
            ((JTextField) Telas.campo(vazio, "jftfVlrTitulo")).setText("");
            Telas.chamar(vazio, "salvar");
            vazio.dispose();
            return null;
        });
        // After the message appears, the series must still hold no título.
        Telas.esperar(() -> Telas.houve("Valor do título tem que ser maior que zero!"));
        assertTrue(titulos(FinanceiroUtil.Tipo.R, "FJ1").isEmpty());

        Financeiro titulo = criarNoFormulario(FinanceiroUtil.Tipo.R, cliente, "FJ1", "100,00");
        assertEquals(FinanceiroUtil.Situacao.A, titulo.getSituacao());
        // compareTo ignores scale, so 100.00 and 100 count as equal.
        assertEquals(0, new BigDecimal("100.00").compareTo(titulo.getVlrSaldo()));
        assertEquals(cliente.getId(), titulo.getIdCliForn());

        // Partly: 40 of 100 leaves the título open with 60.
        baixar(titulo, "40,00");
        // A payment of 40 against 100 leaves a balance of 100 − 40 = 60 and a paid amount of 40,
        // with the situação still A.
        Financeiro parcial = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.A, parcial.getSituacao());
        assertEquals(0, new BigDecimal("60.00").compareTo(parcial.getVlrSaldo()));
        assertEquals(0, new BigDecimal("40.00").compareTo(parcial.getVlrPago()));

        // Fully: the rest closes it, writes the cash entries and opens the receipt, printed to the viewer.
        baixar(parcial, "60,00");
        // The remaining 60 brings the balance to 0 and the situação to F, with two PagFin rows and
        // two R cash entries.
        Financeiro fechado = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.F, fechado.getSituacao());
        assertEquals(0, BigDecimal.ZERO.compareTo(fechado.getVlrSaldo()));
        List<PagFin> pagamentos = financeiroController.getAllPagFin(fechado);
        assertEquals(2, pagamentos.size());
        assertEquals(2, contar("SELECT COUNT(*) FROM caixa WHERE serie = ? AND numero = ? AND tipo = 'R'", "FJ1", titulo.getNumero()));
        // The receipt is chosen among the desktop frames by a jtfValor containing 60,00, the last
        // payment; a frame whose field cannot be read is treated as no match.
        ReciboForm recibo = Telas.edt(() -> Arrays.stream(desktop().getAllFrames()).filter(ReciboForm.class::isInstance)
                .map(ReciboForm.class::cast).filter(r -> {
                    try {
                        return ((JTextField) Telas.campo(r, "jtfValor")).getText().contains("60,00");
                    } catch (Exception ex) {
                        return false;
                    }
                }).findFirst().orElseThrow());
        // Counted before printing, so the later assertion proves exactly one new receipt row.
        int recibos = contar("SELECT COUNT(*) FROM recibos WHERE valor = 60.00 AND idCliente = ?", cliente.getId());
        Telas.edt(() -> Telas.chamar(recibo, "imprimir"));
        // Waits until Telas.houve reports the receipt viewer's title.
        Telas.esperar(() -> Telas.houve("ValnoDor - Recibo Nº"));
        assertEquals(recibos + 1, contar("SELECT COUNT(*) FROM recibos WHERE valor = 60.00 AND idCliente = ?", cliente.getId()));

        // Reverse the last payment from the título's form: open again with 60, and its cash entry gone.
        removerPagamento(fechado, 1);
        // Row 1 was the 60 payment, so reversing it brings the balance back to 60 and leaves one
        // payment and one R cash entry.
        Financeiro estornado = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.A, estornado.getSituacao());
        assertEquals(0, new BigDecimal("60.00").compareTo(estornado.getVlrSaldo()));
        assertEquals(1, financeiroController.getAllPagFin(estornado).size());
        assertEquals(1, contar("SELECT COUNT(*) FROM caixa WHERE serie = ? AND numero = ? AND tipo = 'R'", "FJ1", titulo.getNumero()));
    }

    @Test
    void contaPagarCriadaEBaixada() throws Exception {
        assertTrue(menu("Contas a Pagar") instanceof ContasPagarConsulta);
        garantirCaixaAberto();
        // The supplier título of 250 is paid in full in one baixa: situação F and one D cash entry
        // with vlrSaida 250.00.
        Financeiro titulo = criarNoFormulario(FinanceiroUtil.Tipo.P, fornecedor, "FJ2", "250,00");
        assertEquals(fornecedor.getId(), titulo.getIdCliForn());
        baixar(titulo, "250,00");
        Financeiro pago = financeiroController.find(titulo).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.F, pago.getSituacao());
        assertEquals(1, contar("SELECT COUNT(*) FROM caixa WHERE serie = ? AND numero = ? AND tipo = 'D' AND vlrSaida = 250.00", "FJ2", titulo.getNumero()));
    }

    @Test
    void aberturaDeCaixaLancaOValorInicial() throws Exception {
        // The register may have been opened by an earlier test; only the current register id's
        // single opening entry is checked.
        garantirCaixaAberto();
        CaixaController caixa = new CaixaController();
        assertTrue(caixa.isCaixaAberto());
        int id = caixa.getCaixaHistorico().getId();
        assertEquals(1, contar("SELECT COUNT(*) FROM caixa WHERE idCaixa = ? AND descricao = 'Abertura de caixa' AND tipo = 'R'", id));
    }

    @Test
    void planoDeContasIncluiAlteraEExclui() throws Exception {
        FrmPlanoConta lista = (FrmPlanoConta) menu("Plano de Contas");
        PlanoContaController controller = new PlanoContaController();
        FrmCadPlanoConta novo = Telas.edt(FrmCadPlanoConta::new);
        Telas.edt(() -> {
            ((JTextField) Telas.campo(novo, "jtfDescricao")).setText("TARIFAS FIN TESTE");
            Telas.chamar(novo, "salvar");
            return null;
        });
        PlanoConta plano = controller.getAll().stream().filter(p -> "TARIFAS FIN TESTE".equals(p.getDescricao())).findFirst().orElseThrow();
        // A new plano saved without touching jcbTipo is expected to be of type R.
        assertEquals(CaixaUtil.Tipo.R, plano.getTipo());

        FrmCadPlanoConta edicao = Telas.edt(() -> new FrmCadPlanoConta(plano));
        Telas.edt(() -> {
            ((JTextField) Telas.campo(edicao, "jtfDescricao")).setText("TARIFAS FIN ALTERADA");
            ((javax.swing.JComboBox<?>) Telas.campo(edicao, "jcbTipo")).setSelectedIndex(1);
            // Index 1 of jcbTipo is expected to store type D.
            Telas.chamar(edicao, "salvar");
            return null;
        });
        PlanoConta alterado = controller.getAll().stream().filter(p -> p.getId().equals(plano.getId())).findFirst().orElseThrow();
        assertEquals("TARIFAS FIN ALTERADA", alterado.getDescricao());
        assertEquals(CaixaUtil.Tipo.D, alterado.getTipo());

        // Deletion goes through the controller, not the screen; the list frame opened from the
        // menu is then disposed.
        controller.deleteById(plano.getId());
        assertTrue(controller.getAll().stream().noneMatch(p -> p.getId().equals(plano.getId())));
        Telas.edt(() -> {
            lista.dispose();
            return null;
        });
    }

    @Test
    void ajusteEmMassaCancelaOsTitulosDoFiltro() throws Exception {
        // Two open payables of 10.00 in FJ3, saved directly through the controller.
        for (int i = 0; i < 2; i++) {
            Financeiro f = new Financeiro();
            f.setTipoDoc(DocUtil.TipoDoc.AE);
            f.setTipo(FinanceiroUtil.Tipo.P);
            f.setSituacao(FinanceiroUtil.Situacao.A);
            f.setSerie("FJ3");
            f.setParcela(1);
            f.setCliForn(Optional.of(fornecedor));
            f.setDataEmissao(LocalDate.now());
            f.setDataVencimento(LocalDate.now().plusDays(10));
            f.setVlrTitulo(new BigDecimal("10.00"));
            f.setVlrTotal(new BigDecimal("10.00"));
            f.setVlrSaldo(new BigDecimal("10.00"));
            assertFalse(financeiroController.save(f));
        }
        List<Financeiro> criados = titulos(FinanceiroUtil.Tipo.P, "FJ3");
        assertEquals(2, criados.size());

        FrmAjustesFinanceiro ajustes = (FrmAjustesFinanceiro) menu("Ferramentas");
        JButton executar = Telas.campo(ajustes, "jbExecutar");
        // The password answer is set only for this block and reset in finally, so no later test
        // receives it.
        Telas.senha = "senha-exemplo";
        try {
            Telas.edt(() -> {
                ((JRadioButton) Telas.campo(ajustes, "jrbCancelar")).setSelected(true);
                ((JRadioButton) Telas.campo(ajustes, "jrbContasPagar")).setSelected(true);
                ((JTextField) Telas.campo(ajustes, "jtfSerie")).setText("FJ3");
                ((JTextField) Telas.campo(ajustes, "jtfNTitulosInicio")).setText(String.valueOf(criados.get(0).getNumero()));
                // The start number is the lowest título of FJ3; the assertions after it require
                // only that título to be cancelled and the second one left open.
                ajustes.executar();
                // the prompt was answered on the event thread and Executar is off while the worker runs
                assertTrue(Telas.houve("Editor SQL"));
                // Checked in the same event-thread call right after executar, before the worker
                // can finish and re-enable the button.
                assertFalse(executar.isEnabled());
                return null;
            });
            // Waits for exactly one cancelled título and then for Executar to be enabled again,
            // which marks the end of the worker.
            Telas.esperar(() -> titulos(FinanceiroUtil.Tipo.P, "FJ3").stream()
                    .filter(t -> t.getSituacao() == FinanceiroUtil.Situacao.C).count() == 1);
            Telas.esperar(executar::isEnabled);
        } finally {
            Telas.senha = null;
        }
        List<Financeiro> depois = titulos(FinanceiroUtil.Tipo.P, "FJ3");
        // ORDER BY numero makes index 0 the start título.
        assertEquals(FinanceiroUtil.Situacao.C, depois.get(0).getSituacao());
        assertEquals(FinanceiroUtil.Situacao.A, depois.get(1).getSituacao());
        Telas.edt(() -> {
            ajustes.dispose();
            return null;
        });
    }

    /** Baixa rápida with a cash forma: one cash entry per título, and reversing a payment removes its entry. */
    @Test
    void baixaRapidaLancaNoCaixaEEstornoRetiraOLancamento() throws Exception {
        garantirCaixaAberto();
        // Two open receivables of 35.00 in H21 that carry the cash forma, due 10 and 11 days
        // ahead.
        for (int i = 0; i < 2; i++) {
            Financeiro f = new Financeiro();
            f.setTipoDoc(DocUtil.TipoDoc.AE);
            f.setTipo(FinanceiroUtil.Tipo.R);
            f.setSituacao(FinanceiroUtil.Situacao.A);
            f.setSerie("H21");
            f.setParcela(1);
            f.setCliForn(Optional.of(cliente));
            f.setFormaPagamento(Optional.of(dinheiro));
            f.setDataEmissao(LocalDate.now());
            f.setDataVencimento(LocalDate.now().plusDays(10 + i));
            f.setVlrTitulo(new BigDecimal("35.00"));
            f.setVlrTotal(new BigDecimal("35.00"));
            f.setVlrSaldo(new BigDecimal("35.00"));
            assertFalse(financeiroController.save(f));
        }
        List<Financeiro> criados = titulos(FinanceiroUtil.Tipo.R, "H21");
        assertEquals(2, criados.size());

        FinanceiroBaixaRapida rapida = Telas.edt(() -> new FinanceiroBaixaRapida(FinanceiroUtil.Tipo.R, criados, cliente));
        Telas.edt(() -> {
            // Picks the forma by name, runs the select-all handler with a null event, then baixar,
            // and disposes the window in the same call.
            rapida.comboFormaPag(dinheiro.getNome());
            Telas.chamar(rapida, "jbSelecionarTodosActionPerformed", (Object) null);
            Telas.chamar(rapida, "baixar");
            rapida.dispose();
            return null;
        });
        Financeiro primeiro = financeiroController.find(criados.get(0)).orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.F, primeiro.getSituacao());
        // One 35.00 R cash entry per título, two in total.
        assertEquals(2, contar("SELECT COUNT(*) FROM caixa WHERE serie = ? AND tipo = 'R' AND vlrEntrada = 35.00", "H21"));

        removerPagamento(primeiro, 0);
        // Row 0 is the título's only payment; after reversal it is open again, has no cash rows
        // for its numero, and the other título's entry remains.
        assertEquals(FinanceiroUtil.Situacao.A, financeiroController.find(primeiro).orElseThrow().getSituacao());
        assertEquals(0, contar("SELECT COUNT(*) FROM caixa WHERE serie = ? AND numero = ?", "H21", primeiro.getNumero()));
        assertEquals(1, contar("SELECT COUNT(*) FROM caixa WHERE serie = ?", "H21"));
    }

    /**
     * Saving a título edited in its form keeps its locais de pagamento and stores the espécie chosen (code 25);
     * the boleto message is shown in its area and the one typed there is stored.
     */
    @Test
    void edicaoNoFormularioGuardaEspecieELocaisDePagamento() throws Exception {
        // The título is created through the form; locais de pagamento and the boleto message are
        // then set through the controller, outside the form.
        Financeiro titulo = criarNoFormulario(FinanceiroUtil.Tipo.R, cliente, "FJA", "30,00");
        titulo.setLocaisDePagamento("PAGAVEL EM QUALQUER BANCO");
        titulo.setObservacaoBoleto("MENSAGEM ANTERIOR");
        assertFalse(financeiroController.update(titulo));
        // The form opens on a copy freshly read from the database, so it shows the updated fields.
        FinanceiroForm edicao = Telas.edt(() -> new FinanceiroForm(FinanceiroUtil.Tipo.R, financeiroController.find(titulo).orElseThrow()));
        String mostrada = Telas.edt(() -> {
            // The combo item is chosen by its full text; the stored value must be the code 25
            // alone.
            FrmPrincipal.carregarTela(false, true, edicao);
            ((javax.swing.JComboBox<?>) Telas.campo(edicao, "jcbEspecieTitulo")).setSelectedItem("25 - Cédula de Produto Rural");
            JTextArea mensagem = Telas.campo(edicao, "jtaObsMesagemBoleto");
            // The message shown before editing is returned out of the lambda and must be the one
            // saved through the controller.
            String antes = mensagem.getText();
            mensagem.setText("NAO RECEBER APOS O VENCIMENTO");
            Telas.chamar(edicao, "salvar");
            return antes;
        });
        Telas.esperar(() -> !edicao.isDisplayable());
        Financeiro salvo = financeiroController.find(titulo).orElseThrow();
        assertEquals("25", salvo.getEspecieTitulo());
        assertEquals("PAGAVEL EM QUALQUER BANCO", salvo.getLocaisDePagamento());
        assertEquals("MENSAGEM ANTERIOR", mostrada);
        assertEquals("NAO RECEBER APOS O VENCIMENTO", salvo.getObservacaoBoleto());
    }

    /** Baixa múltipla in Contas a Pagar on a título with no supplier linked opens the baixa rápida window. */
    @Test
    void baixaMultiplaPagarSemFornecedorAbreBaixaRapida() throws Exception {
        garantirCaixaAberto();
        Financeiro f = new Financeiro();
        f.setTipoDoc(DocUtil.TipoDoc.AE);
        f.setTipo(FinanceiroUtil.Tipo.P);
        f.setSituacao(FinanceiroUtil.Situacao.A);
        f.setSerie("FJB");
        f.setParcela(1);
        // No linked supplier, only a typed name.
        f.setCliForn(Optional.empty());
        f.setNomeCliForn("FORNECEDOR AVULSO");
        f.setDataEmissao(LocalDate.now());
        f.setDataVencimento(LocalDate.now().plusDays(5));
        f.setVlrTitulo(new BigDecimal("12.00"));
        f.setVlrTotal(new BigDecimal("12.00"));
        f.setVlrSaldo(new BigDecimal("12.00"));
        assertFalse(financeiroController.save(f));
        ContasPagarConsulta consulta = (ContasPagarConsulta) menu("Contas a Pagar");
        JTable tabela = Telas.campo(consulta, "jTable");
        Telas.edt(() -> {
            ((JTextField) Telas.campo(consulta, "jtfSerieTitulo")).setText("FJB");
            // The list is filtered to the FJB series before loading.
            consulta.carregarTabela();
            return null;
        });
        // Waits until the table shows exactly the one FJB row.
        Telas.esperar(() -> tabela.getRowCount() == 1);
        Telas.edt(() -> {
            // With that row selected, clicking jbMultiplasBaixas must leave a
            // FinanceiroBaixaRapida among the desktop frames.
            tabela.setRowSelectionInterval(0, 0);
            ((JButton) Telas.campo(consulta, "jbMultiplasBaixas")).doClick();
            return null;
        });
        assertTrue(Telas.edt(() -> Arrays.stream(desktop().getAllFrames()).anyMatch(FinanceiroBaixaRapida.class::isInstance)));
    }

    /** Duplicating a título whose last parcel is settled adds an open parcel with the full value. */
    @Test
    void duplicarTituloBaixadoCriaParcelaEmAberto() throws Exception {
        Financeiro f = new Financeiro();
        f.setTipoDoc(DocUtil.TipoDoc.AE);
        f.setTipo(FinanceiroUtil.Tipo.R);
        // A fully settled parcel: situação F, paid 40.00, balance zero.
        f.setSituacao(FinanceiroUtil.Situacao.F);
        f.setSerie("H22");
        f.setParcela(1);
        f.setCliForn(Optional.of(cliente));
        f.setFormaPagamento(Optional.of(dinheiro));
        f.setDataEmissao(LocalDate.now());
        f.setDataVencimento(LocalDate.now());
        f.setDataPagamento(LocalDate.now());
        f.setVlrTitulo(new BigDecimal("40.00"));
        f.setVlrTotal(new BigDecimal("40.00"));
        f.setVlrPago(new BigDecimal("40.00"));
        f.setVlrSaldo(BigDecimal.ZERO);
        assertFalse(financeiroController.save(f));

        // Unlike save, duplicar is expected to return true.
        assertTrue(financeiroController.duplicar(titulos(FinanceiroUtil.Tipo.R, "H22").get(0)));
        // The duplicate is expected as parcel 2, open with the full 40.00 as its balance.
        Financeiro nova = titulos(FinanceiroUtil.Tipo.R, "H22").stream().filter(t -> t.getParcela() == 2).findFirst().orElseThrow();
        assertEquals(FinanceiroUtil.Situacao.A, nova.getSituacao());
        assertEquals(0, new BigDecimal("40.00").compareTo(nova.getVlrSaldo()));
    }

    static JDesktopPane desktop() throws Exception {
        // Reaches the main window's desktop field by name.
        return Telas.campo(principal, "desktop");
    }

    /** FinanceiroForm of the título, the payment on the given row selected, Remover pagamento answered Sim. */
    private static void removerPagamento(Financeiro titulo, int linha) throws Exception {
        FinanceiroForm edicao = Telas.edt(() -> new FinanceiroForm(FinanceiroUtil.Tipo.R, titulo));
        // "Sim" is preset as the answer for the confirmation and cleared in finally, even if the
        // removal fails.
        Telas.responder = "Sim";
        try {
            Telas.edt(() -> {
                JTable tabela = Telas.campo(edicao, "jTableTitulos");
                tabela.setRowSelectionInterval(linha, linha);
                // After the row is selected, the remove-payment handler is invoked with a null
                // event; the form is never loaded on the desktop and is disposed in the same call.
                Telas.chamar(edicao, "jbRemoverPagamentoActionPerformed", (Object) null);
                edicao.dispose();
                return null;
            });
        } finally {
            Telas.responder = null;
        }
    }
}
