/*
 * Drives the sales jobs end to end inside the running desktop application. The fixtures that dados
 * builds once are fed to the PDV and service-order editors, whose private members are reached by
 * reflection through chamar, achar and campo. Swing work runs on the event thread through edt.
 * When a call blocks in a modal dialog it goes through edtComAvisos or finalizar instead, while
 * fecharAvisos disposes notices and answers the register-opening dialog so the flow can finish.
 * Results are checked in the database with direct SQL through valor and through DocController in
 * doc, and some tests also render the printouts. Tests share the static fixtures and one database,
 * so stock is compared as a difference from the value read at the start of each test.
 */
package info.valnodor.erp.venda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.VeiculoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.Veiculo;
import info.valnodor.erp.enums.TipoPagamentoValnodorPayEnum;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.integracao.evolution.api.EvolutionApiService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.AcrescimoDescontoUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.venda.EnviosUtil;
import info.valnodor.erp.view.venda.GerarMultiplosDoc;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.os.FrmCadOrdemServico3;
import info.valnodor.erp.view.venda.os.FrmOrdens;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;
import info.valnodor.erp.view.venda.pdv.FrmCadPedidoCondicional;
import info.valnodor.erp.view.venda.pdv.FrmCadPedidoVenda;
import info.valnodor.erp.view.venda.pdv.FrmPedidos;
import info.valnodor.erp.view.venda.pdv.FrmPedidosCondicional;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.towel.swing.table.ObjectTableModel;

import net.sf.jasperreports.engine.JasperPrint;

import stubs.servers.StandIns;

/**
 * The sales jobs as the main window starts them ("Novo Pedido de Venda" / "Nova Ordem de
 * Serviço"), through the editors' own calls, DocController and the PDV/OS printouts.
 */
class VendaJobTest extends ErpTest {

    /**
     * Shared by every test and built once by dados. A is priced 10.00 and B 5.00, so novoPedido's
     * order of 2 × A plus 1 × B totals 25.00.
     */
    static Produto produtoA, produtoB;
    static Pessoa cliente;
    /**
     * dinheiro is the form whose payment pedidoAVista expects in the caixa table. crediario is the
     * form whose instalments land in financeiro.
     */
    static FormaPagamento dinheiro, crediario;

    @BeforeEach
    void dados() throws Exception {
        // JUnit makes a new instance for each test, but static fields persist between them.
        // cliente is therefore non-null only after an earlier test has run this set-up, and it
        // serves as the done flag.
        if (cliente != null) {
            return;
        }
        // The finishing path opens notices (no printer under Xvfb): they are closed as they come.
        Thread fechador = new Thread(() -> {
            // Sweeps every ten seconds for notices that show outside edtComAvisos and finalizar,
            // which poll on their own. Any exception, an interrupt included, ends the loop.
            try {
                while (true) {
                    Thread.sleep(10000);
                    fecharAvisos();
                }
            } catch (Exception e) {
                // stop
            }
        });
        // Daemon, so the endless loop does not keep the JVM alive after the tests end.
        fechador.setDaemon(true);
        fechador.start();
        // ErpApplication.main does this before the login window opens
        EPrefs.init("info/valnodor/erp");
        // Opens the main window with 1 and "ADMIN" as given. Later tests pass
        // FrmPrincipal.getInstancia() as the owner of the dialogs they build.
        MainWindowLauncher.abrir(1, "ADMIN");
        produtoA = produto("PRODUTO VENDAS A", "10.00");
        produtoB = produto("PRODUTO VENDAS B", "5.00");
        cliente = new Pessoa();
        cliente.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
        cliente.setNome("CLIENTE VENDAS");
        cliente.setTipo("F");
        // save returns false on success here, which is what the assertFalse on every save in this
        // class expects.
        assertFalse(new PessoaController().save(cliente));
        dinheiro = forma("DINHEIRO", "Caixa", "01");
        crediario = forma("CREDIARIO VENDAS", "Financeiro", "05");
        CaixaController caixa = new CaixaController();
        // Opens a register with a zero balance only when none is open. pedidoAVista closes it
        // again to take the prompt path.
        if (caixa.getCaixaHistorico() == null) {
            caixa.abrirCaixaHistorico(BigDecimal.ZERO);
        }
    }

    /**
     * Saves a product with stock 10, then reloads it by id, so tests hold the stored entity rather
     * than the local instance.
     */
    static Produto produto(String nome, String valor) {
        Produto p = new Produto();
        p.setNome(nome);
        p.setVlrVenda(new BigDecimal(valor));
        p.setEstoqueAtual(new BigDecimal("10"));
        assertFalse(new ProdutoController().save(p));
        return new ProdutoController().findById(p.getId());
    }

    /**
     * Saves a payment form, then finds it again in getAll by name, taking the first match.
     * orElseThrow fails the set-up if no row has that name. The pay type is simply the enum's
     * first constant.
     */
    static FormaPagamento forma(String nome, String tpLanc, String tpPag) {
        FormaPagamento f = new FormaPagamento();
        f.setNome(nome);
        f.setTpLanc(tpLanc);
        f.setTpPag(tpPag);
        f.setTipoPagamentoValnodorPay(TipoPagamentoValnodorPayEnum.values()[0]);
        assertFalse(new FormaPagamentoController().save(f));
        return new FormaPagamentoController().getAll().stream().filter(x -> nome.equals(x.getNome())).findFirst().orElseThrow();
    }

    // ---- helpers ----

    static <T> T edt(Callable<T> c) throws Exception {
        // Runs the callable on the event thread and waits for it. One-element arrays carry the
        // result and any checked exception out of the lambda, and the exception is rethrown on the
        // calling thread. Must not be called from the event thread itself, because invokeAndWait
        // throws an Error there.
        Object[] r = new Object[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                r[0] = c.call();
            } catch (Exception ex) {
                e[0] = ex;
            }
        });
        if (e[0] != null) {
            throw e[0];
        }
        // Unchecked cast: a wrong T only fails where the caller uses the result.
        @SuppressWarnings("unchecked")
        T t = (T) r[0];
        return t;
    }

    /** Runs on the event thread without waiting (the call opens modal notices), closing them until it ends. */
    static void edtComAvisos(Callable<Object> c) throws Exception {
        // Polls every 100 ms for up to 300 rounds (about 30 s) and sweeps notices each round, so
        // the modal dialogs the call opens let it return. On timeout the assertion fails before
        // any exception from the call is reported.
        boolean[] fim = new boolean[1];
        Exception[] e = new Exception[1];
        SwingUtilities.invokeLater(() -> {
            try {
                c.call();
            } catch (Exception ex) {
                e[0] = ex;
            } finally {
                fim[0] = true;
            }
        });
        for (int i = 0; i < 300 && !fim[0]; i++) {
            Thread.sleep(100);
            fecharAvisos();
        }
        assertTrue(fim[0], "a ação não terminou");
        if (e[0] != null) {
            throw e[0];
        }
    }

    /** The dialogs fecharAvisos closed (class names). */
    static final List<String> FECHADOS = new CopyOnWriteArrayList<>();
    /**
     * Holds windows already scheduled for closing, weakly, so disposed windows can still be
     * collected. The set keeps a new sweep from starting a second timer for a dialog still in its
     * 300 ms wait.
     */
    private static final Set<Window> VISTOS = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Closes the notice a moment after it shows, as a user reads it first. A modal dialog that a worker thread shows
     * and that is closed in the instant before its modal loop starts leaves that thread waiting for good.
     */
    static void fecharDepois(Window w) {
        // add returns false for a window already pending, so sweeps repeated every 100 ms do not
        // stack timers. The Swing Timer fires on the event thread 300 ms later, once the modal
        // loop is running. Removing the window afterwards lets it be closed again if it shows once
        // more.
        if (VISTOS.add(w)) {
            Timer t = new Timer(300, e -> {
                w.dispose();
                VISTOS.remove(w);
            });
            // Fires once only.
            t.setRepeats(false);
            t.start();
        }
    }

    /**
     * Closes the notices and error dialogs on screen (not the payment dialog); the register a sale
     * asks for (FrmCaixaAbertura) is opened as the user does: the opening balance, "Abrir caixa".
     */
    static void fecharAvisos() throws Exception {
        edt(() -> {
            // Runs on the event thread through edt. Each sweep records every showing dialog it
            // meets in FECHADOS, so a dialog still in its delay is listed once per sweep.
            for (Window w : Window.getWindows()) {
                // Checked first so the opening dialog is filled in and confirmed rather than
                // disposed. FrmCadPedidoVenda is left for finalizar to drive.
                if (w.isShowing() && w instanceof FrmCaixaAbertura) {
                    abrirCaixa(w);
                } else if (w.isShowing() && w instanceof JDialog && !(w instanceof FrmCadPedidoVenda)) {
                    FECHADOS.add(w.getClass().getSimpleName());
                    fecharDepois(w);
                }
            }
            return null;
        });
    }

    /**
     * Types an opening balance of 100,00, in the comma-decimal form the tests use, into the
     * private jtfValor field. It then clicks buttonAbrirCaixa1, both found through campo.
     */
    static void abrirCaixa(Window abertura) throws Exception {
        ((JTextField) campo(abertura, "jtfValor")).setText("100,00");
        ((AbstractButton) campo(abertura, "buttonAbrirCaixa1")).doClick();
    }

    /** No register open, as on a fresh database. */
    static void fecharCaixa() {
        // Closes any open register with a zero amount so the next sale meets the no-register path;
        // with none open it does nothing.
        CaixaController caixa = new CaixaController();
        if (caixa.getCaixaHistorico() != null) {
            caixa.encerrarCaixaHistorico(caixa.getCaixaHistorico(), BigDecimal.ZERO);
        }
    }

    /** The texts of the option panes (and their labels) on screen. */
    static String avisos() throws Exception {
        // Collects the message of each JOptionPane in every showing dialog, then the text of each
        // JLabel inside it, one per line. A message that is itself an object is appended through
        // String.valueOf. Tests search the result with contains.
        return edt(() -> {
            StringBuilder sb = new StringBuilder();
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    for (JOptionPane op : ErpUtil.findComponents(((JDialog) w).getContentPane(), JOptionPane.class)) {
                        sb.append(op.getMessage());
                        ErpUtil.findComponents(op, JLabel.class).forEach(l -> sb.append(l.getText()).append('\n'));
                    }
                }
            }
            return sb.toString();
        });
    }

    /**
     * Invokes a method by name on alvo, walking from its class up through its superclasses so
     * private and inherited methods are reached. It takes the first declared method whose name and
     * parameter count match, without checking parameter types, so same-count overloads depend on
     * getDeclaredMethods order. A lone (Object) null argument keeps varargs from reading null as
     * the whole array. Failures inside the target arrive wrapped in InvocationTargetException.
     */
    static Object chamar(Object alvo, String nome, Object... args) throws Exception {
        for (Class<?> c = alvo.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(nome) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(alvo, args);
                }
            }
        }
        throw new NoSuchMethodException(nome);
    }

    /**
     * Returns the field named nome from classe or the nearest superclass that declares it, made
     * accessible. A subclass field wins over a hidden one above it, and NoSuchFieldException is
     * thrown when no class in the chain has it. Looking it up on FrmCadPedido2.class also lets the
     * tests set cliente on an FrmCadOrdemServico3.
     */
    static Field achar(Class<?> classe, String nome) throws Exception {
        for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(nome);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // next class up
            }
        }
        throw new NoSuchFieldException(nome);
    }

    /**
     * Reads a field of alvo by name from its runtime class or a superclass. Tests use it to reach
     * screen components through their private field names.
     */
    static Object campo(Object alvo, String nome) throws Exception {
        return achar(alvo.getClass(), nome).get(alvo);
    }

    /**
     * Runs a one-value query with positional parameters and returns the first column of the first
     * row. It returns zero when there is no row or the value is SQL NULL, so max or sum over no
     * rows reads as 0. The connection and statement close with the try block.
     */
    static BigDecimal valor(String sql, Object... params) throws Exception {
        try (Connection conn = Database.get(); PreparedStatement pst = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                pst.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = pst.executeQuery()) {
                return rs.next() && rs.getBigDecimal(1) != null ? rs.getBigDecimal(1) : BigDecimal.ZERO;
            }
        }
    }

    /**
     * Reads p's stock fresh from the produtos table instead of from the entity the test holds.
     */
    static BigDecimal estoque(Produto p) throws Exception {
        return valor("select estoqueAtual from produtos where id = ?", p.getId());
    }

    /**
     * Highest number of that document type for the test client, taken as the document just saved;
     * it is 0 when there is none. intValue drops any fraction.
     */
    static int ultimo(DocUtil.TipoDoc tipo) throws Exception {
        return valor("select max(numero) from docs where tipoDoc = ? and idCliForn = ?", tipo.getCodigo(), cliente.getId()).intValue();
    }

    /** A document as the lists (FrmPedidos, FrmOrdens) read it, with the parameters. */
    static Doc doc(DocUtil.TipoDoc tipo, int numero, String serie) {
        // Builds a probe with the type, number and series, and finds the complete document from
        // it. The parameters are copied onto the result as well, since find returns a different
        // object.
        Doc d = new Doc();
        d.setTipoDoc(tipo);
        d.setNumero(numero);
        d.setSerie(serie);
        d.setParams(new ParametroController().getAll());
        Doc completo = new DocController().find(d, DocUtil.TipoConsulta.COMPLETA);
        completo.setParams(d.getParams());
        return completo;
    }

    /** Opens the PDV editor as the main window's "Novo Pedido de Venda" does, with two items and the client. */
    static FrmCadPedido2 novoPedido() throws Exception {
        return edt(() -> {
            // Disposes whatever editor getInstancia returns, then getModeloPDV(null) opens the
            // editor for a new order, and the editor is fetched again.
            FrmCadPedido2.getInstancia(null).dispose();
            FrmPedidos.getInstancia().getModeloPDV(null);
            FrmCadPedido2 pdv = FrmCadPedido2.getInstancia(null);
            // 2 × A at 10.00 plus 1 × B at 5.00 gives the 25.00 that the tests assert.
            chamar(pdv, "adicionarProduto", produtoA, new BigDecimal("2"));
            chamar(pdv, "adicionarProduto", produtoB, BigDecimal.ONE);
            // Writes the client straight into the private field, with no client search.
            achar(FrmCadPedido2.class, "cliente").set(pdv, cliente);
            return pdv;
        });
    }

    /** Finishes the order (F12) paying the whole amount with the form given, in parcelas when > 0. */
    static int finalizar(FrmCadPedido2 pdv, FormaPagamento forma, int parcelas) throws Exception {
        // The payment dialog is modal: F12 is pressed without waiting, then the dialog is driven.
        SwingUtilities.invokeLater(() -> {
            try {
                // Runs on the event thread, where the IllegalStateException is not seen by the
                // test thread. A failure surfaces later, when FrmCadPedidoVenda.getInstancia() is
                // still null.
                chamar(pdv, "finalizar");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits up to 100 × 100 ms (10 s) for the payment dialog to exist and show. The loop does
        // not fail on timeout; the next step does.
        for (int i = 0; i < 100 && (FrmCadPedidoVenda.getInstancia() == null || !FrmCadPedidoVenda.getInstancia().isShowing()); i++) {
            Thread.sleep(100);
        }
        // Selects the form and records the payment. When parcelas > 0 it types the count into
        // jtfNParcela and splits the amount with receberParcelas; with 0 the payment stays single.
        FrmCadPedidoVenda venda = edt(() -> {
            FrmCadPedidoVenda v = FrmCadPedidoVenda.getInstancia();
            chamar(v, "setFormaPagamentoSelecionada", forma);
            chamar(v, "receberPagamento");
            if (parcelas > 0) {
                ((JTextField) campo(v, "jtfNParcela")).setText(String.valueOf(parcelas));
                chamar(v, "receberParcelas");
            }
            return v;
        });
        // Finalizar asks for the register when none is open (a modal dialog): not waited for
        SwingUtilities.invokeLater(venda::finalizarVenda);
        // Up to 300 polls of 100 ms (30 s). A dialog stops being displayable once disposed, and
        // that is taken as the sale finishing; meanwhile the sweeps answer the register prompt and
        // close notices.
        for (int i = 0; i < 300 && venda.isDisplayable(); i++) {
            Thread.sleep(100);
            fecharAvisos();
        }
        // Read before disposing, so a stuck dialog is cleaned up for later tests while the failure
        // is still reported.
        boolean aberta = venda.isDisplayable();
        if (aberta) {
            edt(() -> {
                venda.dispose();
                return null;
            });
        }
        assertFalse(aberta, "a venda não foi finalizada");
        // Relies on the sale just saved having the highest PDV number for this client.
        return ultimo(DocUtil.TipoDoc.PDV);
    }

    // ---- jobs ----

    @Test
    void pedidoAVistaBaixaEstoqueLancaCaixaEImprime() throws Exception {
        // Read before the sale because earlier tests may already have moved stock.
        BigDecimal estA = estoque(produtoA), estB = estoque(produtoB);
        // the first sale with no register open: Finalizar opens it first (fecharAvisos answers), then saves
        fecharCaixa();
        int numero = finalizar(novoPedido(), dinheiro, 0);
        // Read after finalizar, so it is the register opened by the prompt during the sale.
        int caixa = new CaixaController().getCaixaHistorico().getId();

        Doc pedido = doc(DocUtil.TipoDoc.PDV, numero, "PDV");
        assertEquals(DocUtil.Situacao.PDV_EMITIDO, pedido.getSituacao());
        // 2 × 10.00 + 1 × 5.00 = 25.00. compareTo ignores scale, so 25 equals 25.00.
        assertEquals(0, new BigDecimal("25").compareTo(pedido.getVlrTotal()));
        assertEquals(2, pedido.getMovdocs().size());
        assertEquals(0, estA.subtract(new BigDecimal("2")).compareTo(estoque(produtoA)));
        assertEquals(0, estB.subtract(BigDecimal.ONE).compareTo(estoque(produtoB)));
        // The sale's caixa entries in this register must add up to the 25.00 paid.
        assertEquals(0, new BigDecimal("25").compareTo(valor(
                "select sum(vlrEntrada) from caixa where tipoDoc = ? and numero = ? and idCaixa = ?", DocUtil.TipoDoc.PDV.getCodigo(), numero, caixa)));

        // Only checks that the PDV printout renders at least one page.
        JasperPrint impressao = JasperUtil.getPDV(pedido);
        assertFalse(impressao.getPages().isEmpty());
    }

    @Test
    void pedidoFaturadoEmTresParcelasGeraTitulos() throws Exception {
        int numero = finalizar(novoPedido(), crediario, 3);

        int pdv = DocUtil.TipoDoc.PDV.getCodigo();
        // Only receivable titles, tipo 'R', are counted.
        assertEquals(3, valor("select count(*) from financeiro where tipoDoc = ? and numero = ? and tipo = 'R'", pdv, numero).intValue());
        // 25,00 in three: two of 8,33 rounded down and the last one with the remainder
        assertEquals(0, new BigDecimal("8.34").compareTo(valor("select vlrTitulo from financeiro where tipoDoc = ? and numero = ? and parcela = 3", pdv, numero)));
        // The balances of all of the sale's titles add up to the full 25.00, so nothing was
        // settled at the sale.
        assertEquals(0, new BigDecimal("25").compareTo(valor("select sum(vlrSaldo) from financeiro where tipoDoc = ? and numero = ?", pdv, numero)));
        // Paying in instalments gives the condition A_PRAZO.
        assertEquals(DocUtil.CondPag.A_PRAZO, doc(DocUtil.TipoDoc.PDV, numero, "PDV").getCondPag());
    }

    @Test
    void orcamentoViraVendaPelaLista() throws Exception {
        BigDecimal estA = estoque(produtoA);
        FrmCadPedido2 pdv = novoPedido();
        // Saving a quote opens notices, so the call goes through edtComAvisos.
        edtComAvisos(() -> chamar(pdv, "salvarOrcamento"));
        int numero = ultimo(DocUtil.TipoDoc.PDV);
        Doc orcamento = doc(DocUtil.TipoDoc.PDV, numero, "PDV");
        assertEquals(DocUtil.Situacao.ORCAMENTO, orcamento.getSituacao());
        // A quote leaves stock unchanged.
        assertEquals(0, estA.compareTo(estoque(produtoA)));

        // "Alterar" in FrmPedidos: the complete document, in the ALTERAR state, in the editor getModeloPDV picks
        orcamento.setEstado(DocUtil.Estado.ALTERAR);
        // getModeloPDV with a document in ALTERAR reloads it into the editor, which
        // getInstancia(null) then hands back.
        FrmCadPedido2 reaberto = edt(() -> {
            FrmPedidos.getInstancia().getModeloPDV(orcamento);
            return FrmCadPedido2.getInstancia(null);
        });
        assertEquals(2, reaberto.getDocumento().getMovdocs().size());
        // Finishing the reopened quote keeps its number instead of creating a new document.
        assertEquals(numero, finalizar(reaberto, dinheiro, 0));
        Doc venda = doc(DocUtil.TipoDoc.PDV, numero, "PDV");
        assertEquals(DocUtil.Situacao.PDV_EMITIDO, venda.getSituacao());
        // The item's situation must match the document's, compared through the code that
        // getSituacao returns.
        assertEquals(DocUtil.Situacao.PDV_EMITIDO.getSituacao(), venda.getMovdocs().get(0).getSituacao());
        // Stock drops only now, by the 2 units of A.
        assertEquals(0, estA.subtract(new BigDecimal("2")).compareTo(estoque(produtoA)));
    }

    @Test
    void condicionalEDevolucao() throws Exception {
        BigDecimal estA = estoque(produtoA), estB = estoque(produtoB);
        FrmCadPedido2 pdv = novoPedido();
        // The conditional dialog is not returned; it is read afterwards from
        // FrmCadPedidoCondicional's static frmCadPedidoCondicional field.
        edt(() -> chamar(pdv, "condicional"));
        Object condicional = achar(FrmCadPedidoCondicional.class, "frmCadPedidoCondicional").get(null);
        // Saving as a conditional already takes the 2 units of A out of stock.
        edtComAvisos(() -> chamar(condicional, "finalizar"));
        int numero = ultimo(DocUtil.TipoDoc.PDV);
        Doc doc = doc(DocUtil.TipoDoc.PDV, numero, "PDV");
        assertEquals(DocUtil.Situacao.PDV_CONDICIONAL, doc.getSituacao());
        assertEquals(0, estA.subtract(new BigDecimal("2")).compareTo(estoque(produtoA)));

        // FrmPedidos "Devolução do Condicional": every unit goes back
        edtComAvisos(() -> {
            // Built from the document loaded above, with the boolean passed as given.
            FrmPedidosCondicional dev = new FrmPedidosCondicional(FrmPrincipal.getInstancia(), false, doc);
            JTable pedido = (JTable) campo(dev, "jTablePedido");
            assertEquals(2, pedido.getRowCount());
            // Keeps selecting row 0 and returning it; the loop ends only once the calls have
            // emptied the table.
            while (pedido.getRowCount() > 0) {
                pedido.setRowSelectionInterval(0, 0);
                chamar(dev, "devolverItem", (Object) null);
            }
            // After finalizar(true), the document must be PDV_DEVOLVIDO and both stocks back at
            // their starting values.
            chamar(dev, "finalizar", true);
            return null;
        });
        assertEquals(DocUtil.Situacao.PDV_DEVOLVIDO, doc(DocUtil.TipoDoc.PDV, numero, "PDV").getSituacao());
        assertEquals(0, estA.compareTo(estoque(produtoA)));
        assertEquals(0, estB.compareTo(estoque(produtoB)));
        // The PDV editor is still open after the conditional path, so it is disposed here.
        edt(() -> {
            pdv.dispose();
            return null;
        });
    }

    @Test
    void ordemDeServicoComVeiculoSalvaReabreEImprime() throws Exception {
        // Its generated id is the code the editor later searches by.
        Veiculo veiculo = new Veiculo();
        veiculo.setPlaca("VND1A23");
        veiculo.setMarca("FIAT");
        veiculo.setModelo("UNO");
        veiculo.setKm("1000");
        assertFalse(new VeiculoController().save(veiculo));

        // "Nova Ordem de Serviço": the seeded OS layout FrmOrdem3 is the garage editor
        FrmCadOrdemServico3 os = edt(() -> {
            // getModeloOS(null) opens the editor for a new order, and getInstancia(null) hands it
            // back.
            FrmOrdens.getInstancia().getModeloOS(null);
            FrmCadOrdemServico3 o = FrmCadOrdemServico3.getInstancia(null);
            ((JTextField) campo(o, "jtfVeiculoCodigo")).setText(String.valueOf(veiculo.getId()));
            // Looks up the vehicle by the code typed into jtfVeiculoCodigo.
            chamar(o, "buscarVeiculo");
            chamar(o, "adicionarProduto", produtoA, BigDecimal.ONE);
            // FrmCadOrdemServico3 is handled through the cliente field declared on FrmCadPedido2.
            achar(FrmCadPedido2.class, "cliente").set(o, cliente);
            return o;
        });
        edtComAvisos(() -> chamar(os, "salvar"));
        int numero = ultimo(DocUtil.TipoDoc.OS);
        Doc ordem = doc(DocUtil.TipoDoc.OS, numero, "OS");
        // A newly saved order is OS_AGENDADA.
        assertEquals(DocUtil.Situacao.OS_AGENDADA, ordem.getSituacao());
        assertEquals("VND1A23", ordem.getVeiculoPlaca());
        assertNotNull(ordem.getMovVeiculo());
        // On failure the message shows the vehicle ids stored for the order, to tell a missing
        // link from a wrong one.
        assertTrue(ordem.getMovVeiculo().getVeiculo().isPresent(), "veículo " + veiculo.getId() + " na OS " + numero + ": "
                + valor("select group_concat(veiculo) from movveiculos where tipoDoc = 2 and numero = ?", numero));
        assertEquals(veiculo.getId(), ordem.getMovVeiculo().getVeiculo().get().getId());
        assertEquals(1, ordem.getMovdocs().size());

        // reopened from the list ("Alterar" in FrmOrdens) with its vehicle
        ordem.setEstado(DocUtil.Estado.ALTERAR);
        // Reopens the order, then reads the plate the editor shows, on the event thread.
        String placa = edt(() -> {
            FrmOrdens.getInstancia().getModeloOS(ordem);
            return ((JTextField) campo(FrmCadOrdemServico3.getInstancia(null), "jtfPlaca")).getText();
        });
        assertEquals("VND1A23", placa);

        // Renders the OS printout from the loaded order and checks it has pages.
        JasperPrint impressao = JasperUtil.getOS(ordem);
        assertFalse(impressao.getPages().isEmpty());
        edt(() -> {
            FrmCadOrdemServico3.getInstancia(null).dispose();
            return null;
        });
    }

    @Test
    void gerarMultiplosDocJuntaDoisPedidos() throws Exception {
        // Two finished sales of 25.00 each, both for the same client.
        int primeiro = finalizar(novoPedido(), dinheiro, 0);
        int segundo = finalizar(novoPedido(), dinheiro, 0);
        FrmCadNFe nfe = edt(() -> {
            // Opens the list of the client's documents, with the boolean passed as given.
            GerarMultiplosDoc g = GerarMultiplosDoc.getInstancia(cliente, true);
            JTable tabela = (JTable) campo(g, "jTable");
            @SuppressWarnings("unchecked")
            ObjectTableModel<Doc> modelo = (ObjectTableModel<Doc>) tabela.getModel();
            tabela.clearSelection();
            // Selects only the two rows whose numbers match these sales, because other tests leave
            // more sales for this client.
            for (int i = 0; i < tabela.getRowCount(); i++) {
                int n = modelo.getValue(i).getNumero();
                if (n == primeiro || n == segundo) {
                    tabela.addRowSelectionInterval(i, i);
                }
            }
            assertEquals(2, tabela.getSelectedRowCount());
            // gerar with NFE fills the invoice editor from the selected orders, and
            // FrmCadNFe.getInstancia() hands it back.
            chamar(g, "gerar", DocUtil.TipoDoc.NFE);
            return FrmCadNFe.getInstancia();
        });
        Doc gerado = nfe.getDocumento();
        // Two items from each order make 4 items, and 2 × 25.00 = 50.00.
        assertEquals(4, gerado.getMovdocs().size());
        assertEquals(0, new BigDecimal("50").compareTo(gerado.getVlrTotal()));
        assertEquals(cliente.getId(), gerado.getIdCliForn());
        edt(() -> {
            nfe.dispose();
            return null;
        });
    }

    /** EnviosUtil: an extra attachment added, then a send (the e-mail one leaves the rows on the doc) and a second send. */
    @Test
    void anexoAdicionalVaiUmaVezEmCadaEnvio() throws Exception {
        // A bare PDV document that starts with no attachments.
        Doc d = new Doc();
        d.setTipoDoc(DocUtil.TipoDoc.PDV);
        File anexo = File.createTempFile("anexo", ".pdf");
        anexo.deleteOnExit();
        List<?> segundo = edt(() -> {
            EnviosUtil envios = new EnviosUtil(FrmPrincipal.getInstancia(), false, d);
            ((DefaultTableModel) ((JTable) campo(envios, "jtAnexosAdicionais")).getModel()).addRow(new Object[]{anexo.getName(), anexo.getPath(), anexo});
            // The row carries the name, the path and the File itself. Between the two calls the
            // first result is set on the document, as a send does.
            @SuppressWarnings("unchecked")
            List<File> primeiro = (List<File>) chamar(envios, "obterAnexosAdicionais");
            d.setAnexosAdicionais(primeiro);
            List<?> r = (List<?>) chamar(envios, "obterAnexosAdicionais");
            envios.dispose();
            return r;
        });
        // The second call must list the attachment once, not again alongside the copy already on
        // the document.
        assertEquals(List.of(anexo), segundo);
    }

    /** EnviosUtil over the Evolution API: the client's phone reaches the server with 55 before it, also in area code 55. */
    @Test
    void whatsappDoDocumentoVaiComDdi55() throws Exception {
        // Starts StandIns, then creates, connects and queries the instance through the service so
        // the send finds it ready.
        StandIns.start();
        EvolutionApiService evolution = SpringContext.getBean(EvolutionApiService.class);
        evolution.criarInstancia("vendas-envio", "(11) 91234-5678");
        evolution.connectInstance("vendas-envio");
        evolution.getConnectionState("vendas-envio");
        Pessoa p = new Pessoa();
        // Area code 55 makes the number begin with the same digits as the country code.
        p.setTelefone1("(55) 3222-1234");
        Doc d = new Doc();
        d.setTipoDoc(DocUtil.TipoDoc.CX);
        d.setVlrTotal(BigDecimal.TEN);
        d.setCliForn(Optional.of(p));
        // Counts the messages already received, so the check reads only the one this send adds.
        int enviadas = StandIns.evolution().getMensagens().size();
        EnviosUtil envios = edt(() -> new EnviosUtil(FrmPrincipal.getInstancia(), false, d));
        // Set after the dialog is built and removed in finally, so later tests see no instance
        // configured.
        EPrefs.getState().put(EPrefs.EAPI_INSTANCE_NAME, "vendas-envio");
        try {
            // The handler starts workerWhatsapp, whose get waits up to 30 s and rethrows any
            // failure of the worker.
            edt(() -> chamar(envios, "jbWhatsappWebActionPerformed", (Object) null));
            ((SwingWorker<?, ?>) campo(envios, "workerWhatsapp")).get(30, TimeUnit.SECONDS);
        } finally {
            EPrefs.getState().remove(EPrefs.EAPI_INSTANCE_NAME);
        }
        // Country code 55 followed by the ten digits 5532221234.
        assertEquals("555532221234", StandIns.evolution().getMensagens().get(enviadas).getNumero());
    }

    /** A percent discount over an amount of six integer digits keeps its cents: 10 % of 1.234.567,89 is 123.456,79. */
    @Test
    void descontoPercentualSobreValorGrandeMantemOsCentavos() throws Exception {
        // dialogo.get() waits in the dialog, so the click on jbAplly is queued with invokeLater
        // and runs while it waits.
        AcrescimoDescontoUtil.Retorno res = edt(() -> {
            AcrescimoDescontoUtil dialogo = AcrescimoDescontoUtil.open().setTipo(AcrescimoDescontoUtil.DESCONTO).setValorBase(new BigDecimal("1234567.89"));
            ((JRadioButton) campo(dialogo, "jrbPercent")).setSelected(true);
            ((JTextField) campo(dialogo, "jtfValor")).setText("10,00");
            AbstractButton aplicar = (AbstractButton) campo(dialogo, "jbAplly");
            SwingUtilities.invokeLater(aplicar::doClick);
            return dialogo.get();
        });
        assertEquals(AcrescimoDescontoUtil.APLICAR, res.getRetorno());
        // Compared as formatted text, so grouping and the two decimals are checked as well.
        assertEquals("123.456,79", FormatterUtil.currency(res.getValor()));
    }

    @Test
    void totaisComDescontoEAcrescimoEPedidoVazioRecusado() throws Exception {
        FrmCadPedido2 pdv = novoPedido();
        // The discount and the addition are typed into the labels that atualizarTotais reads:
        // 25.00 − 5.00 + 2.50 = 22.50.
        Doc doc = edt(() -> {
            ((JLabel) campo(pdv, "jlVlrDesconto")).setText("5,00");
            ((JLabel) campo(pdv, "jlVlrAcrescimo")).setText("2,50");
            chamar(pdv, "atualizarTotais");
            return pdv.getDocumento();
        });
        assertEquals(0, new BigDecimal("22.50").compareTo(doc.getVlrTotal()));
        // split by each item's share: 20 of 25 and 5 of 25
        assertEquals(0, new BigDecimal("4.00").compareTo(doc.getMovdocs().get(0).getVlrDesc()));
        assertEquals(0, new BigDecimal("0.50").compareTo(doc.getMovdocs().get(1).getVlrAcr()));

        edt(() -> {
            ((DefaultTableModel) campo(pdv, "tableModel")).setRowCount(0);
            SwingUtilities.invokeLater(() -> {
                try {
                    chamar(pdv, "finalizar");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            return null;
        });
        // Fixed one-second wait for the notice to show.
        Thread.sleep(1000);
        assertTrue(avisos().contains("Você não pode finalizar o Pedido de Venda sem itens!"));
        // The payment dialog was never created.
        assertNull(FrmCadPedidoVenda.getInstancia());
        // Closes the notice before the editor is disposed.
        fecharAvisos();
        edt(() -> {
            pdv.dispose();
            return null;
        });
    }
}
