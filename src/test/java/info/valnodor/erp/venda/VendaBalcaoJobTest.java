/*
 * Drives the counter order windows through Swing and then checks the resulting rows with SQL. A
 * per-user layout property picks the window opened by the menu: FrmCadPedido1, or its subclass
 * FrmCadPedido3 for FrenteDeCaixa. Each order is filled with two units of A at 10.00 and one of B
 * at 5.00, totalling 25.00. Finishing windows are modal, so they are triggered with depois and
 * found with esperar, which closes stray notices and answers register-opening requests meanwhile.
 * The tests then check docs, movdocs, financeiro, caixa and stock. Shared products, clients and
 * payment forms are created once by the first test.
 */
package info.valnodor.erp.venda;

import static info.valnodor.erp.venda.VendaJobTest.achar;
import static info.valnodor.erp.venda.VendaJobTest.campo;
import static info.valnodor.erp.venda.VendaJobTest.chamar;
import static info.valnodor.erp.venda.VendaJobTest.edt;
import static info.valnodor.erp.venda.VendaJobTest.estoque;
import static info.valnodor.erp.venda.VendaJobTest.fecharCaixa;
import static info.valnodor.erp.venda.VendaJobTest.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.ajuda.AcessoChaveAtivacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.venda.AvisoLimiteDeCredito;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido1;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido3;
import info.valnodor.erp.view.venda.pdv.FrmCadPedidoFatura;
import info.valnodor.erp.view.venda.pdv.FrmCadPedidoVenda;
import info.valnodor.erp.view.venda.pdv.FrmCadPedidoVendaRapida;

import java.awt.Window;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The front-counter order windows ("Novo Pedido de Venda" with the per-user layout FrmPedido2 ->
 * FrmCadPedido1, FrenteDeCaixa -> FrmCadPedido3): quick sale in cash (F12), invoicing in
 * installments (F11, FrmCadPedidoFatura) and the customer's credit limit.
 */
class VendaBalcaoJobTest extends ErpTest {

    /**
     * Static, so every test reuses the records saved by the first dados call.
     */
    static Produto produtoA, produtoB;
    static Pessoa cliente, clienteLimite;
    static FormaPagamento dinheiro, crediario;

    @BeforeEach
    void dados() throws Exception {
        // Returns early once the shared data exists, so the application and the records are set up
        // only once.
        if (cliente != null) {
            return;
        }
        EPrefs.init("info/valnodor/erp");
        MainWindowLauncher.abrir(1, "ADMIN");
        produtoA = VendaJobTest.produto("PRODUTO BALCAO A", "10.00");
        produtoB = VendaJobTest.produto("PRODUTO BALCAO B", "5.00");
        cliente = cliente("CLIENTE BALCAO", "0");
        // A credit limit of 10.00, below the 25.00 order, so the limit test exceeds it by 15.00.
        clienteLimite = cliente("CLIENTE BALCAO LIMITE", "10.00");
        // One payment form of the Caixa kind, used for cash sales, and one of the Financeiro kind,
        // used for installments.
        dinheiro = VendaJobTest.forma("DINHEIRO BALCAO", "Caixa", "01");
        crediario = VendaJobTest.forma("CREDIARIO BALCAO", "Financeiro", "05");
        CaixaController caixa = new CaixaController();
        // Sales start with an open register when none is open; tests that want it closed call
        // fecharCaixa themselves.
        if (caixa.getCaixaHistorico() == null) {
            caixa.abrirCaixaHistorico(BigDecimal.ZERO);
        }
    }

    static Pessoa cliente(String nome, String credito) {
        Pessoa p = new Pessoa();
        p.setTipoPessoa(Pessoa.TipoPessoa.CLIENTE);
        p.setNome(nome);
        p.setTipo("F");
        p.setVlrCredito(new BigDecimal(credito));
        // A true answer from save fails the setup.
        assertFalse(new PessoaController().save(p));
        return p;
    }

    // ---- helpers ----

    /** "Novo Pedido de Venda" from the main window's menu, with the user's PDV layout set to modelo. */
    static <T extends Window> T novoPedido(String modelo, Class<T> tela, Pessoa comprador) throws Exception {
        // Keyed by the current user's id; this is what decides which window the menu entry opens.
        ErpApplication.EProp.setProp("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".modeloPDV", modelo);
        // Clicked later because the order window is modal. Only direct items of the top-level
        // menus are searched, and the first match is clicked.
        SwingUtilities.invokeLater(() -> {
            JMenuBar barra = FrmPrincipal.getInstancia().getJMenuBar();
            for (int i = 0; i < barra.getMenuCount(); i++) {
                JMenu menu = barra.getMenu(i);
                for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && "Novo Pedido de Venda".equals(menu.getItem(j).getText())) {
                        menu.getItem(j).doClick();
                        return;
                    }
                }
            }
        });
        T pdv = esperar(tela);
        edt(() -> {
            // "2*" typed in the code field before the product: two units
            ((JTextField) campo(pdv, "jtfProdutoCodigo")).setText("2*");
            ((FrmCadPedido1) pdv).AdicionarProduto(produtoA);
            ((FrmCadPedido1) pdv).AdicionarProduto(produtoB);
            // F4 (pesquisarCliente) sets the customer and shows the credit limit
            achar(FrmCadPedido1.class, "cliente").set(pdv, comprador);
            // Called directly, as F4 would, so the window shows the customer's limit.
            FrmCadPedido1.limiteCredito(comprador);
            return null;
        });
        return pdv;
    }

    /** Runs an action that opens a modal window later on the event thread. */
    static void depois(Callable<Object> c) {
        // An exception from the action is rethrown on the event thread and not seen by the test
        // thread; it shows up only as a window that never appears.
        SwingUtilities.invokeLater(() -> {
            try {
                c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Answers the first showing window of that class, or null; it does not wait.
     */
    static <T> T janela(Class<T> tela) throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && tela.isInstance(w)) {
                    return tela.cast(w);
                }
            }
            return null;
        });
    }

    /** Waits for the window, closing notices (print failures, licence, confession) meanwhile. */
    static <T> T esperar(Class<T> tela) throws Exception {
        // Up to 200 checks 100 ms apart, about 20 s. The awaited class is passed to fecharAvisos
        // so the window being waited for is not closed as a notice.
        for (int i = 0; i < 200; i++) {
            T w = janela(tela);
            if (w != null) {
                return w;
            }
            Thread.sleep(100);
            fecharAvisos(tela);
        }
        throw new AssertionError(tela.getSimpleName() + " não abriu");
    }

    /**
     * Waits up to about 30 s for the window to stop being displayable, closing notices meanwhile.
     * It disposes the window anyway before asserting, so a failing test does not leave it open.
     */
    static void esperarFechar(Window w) throws Exception {
        for (int i = 0; i < 300 && w.isDisplayable(); i++) {
            Thread.sleep(100);
            fecharAvisos();
        }
        boolean aberta = w.isDisplayable();
        fechar(w);
        assertFalse(aberta, w.getClass().getSimpleName() + " não terminou");
    }

    static void fechar(Window w) throws Exception {
        edt(() -> {
            w.dispose();
            return null;
        });
    }

    static void fecharAvisos() throws Exception {
        // FrmCadPedido1 is already in the protected list, so this adds no further exception.
        fecharAvisos(FrmCadPedido1.class);
    }

    /**
     * A register-opening window is answered through abrirCaixa so that the interrupted step can go
     * on. Every other showing JDialog is closed, except the exempt class and the sale windows,
     * which the tests drive themselves.
     */
    static void fecharAvisos(Class<?> exceto) throws Exception {
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof FrmCaixaAbertura) {
                    VendaJobTest.abrirCaixa(w);
                } else if (w.isShowing() && w instanceof JDialog && !exceto.isInstance(w) && !(w instanceof FrmCadPedido1 || w instanceof FrmCadPedidoVendaRapida
                        || w instanceof FrmCadPedidoFatura || w instanceof FrmCadPedidoVenda || w instanceof AvisoLimiteDeCredito)) {
                    VendaJobTest.fecharDepois(w);
                }
            }
            return null;
        });
    }

    /**
     * Items are compared by id, so a different instance of the same payment form still matches; a
     * form not in the list fails the test.
     */
    static void selecionar(Window w, FormaPagamento forma) throws Exception {
        @SuppressWarnings("unchecked")
        JComboBox<FormaPagamento> combo = (JComboBox<FormaPagamento>) campo(w, "jcbFormaPag");
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (combo.getItemAt(i).getId().equals(forma.getId())) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        throw new AssertionError(forma.getNome() + " fora da lista");
    }

    /**
     * Highest sale number of the client, used both to find the new sale and to prove that none was
     * saved.
     */
    static int ultimo(Pessoa p) throws Exception {
        return valor("select max(numero) from docs where tipoDoc = ? and idCliForn = ?", DocUtil.TipoDoc.PDV.getCodigo(), p.getId()).intValue();
    }

    // ---- jobs ----

    @Test
    void balcaoVendaRapidaEmDinheiroBaixaEstoqueELancaCaixa() throws Exception {
        // Stock read before the sale, so the check below measures only this sale's effect.
        BigDecimal estA = estoque(produtoA), estB = estoque(produtoB);
        // the first sale with no register open: Finalizar opens it first (fecharAvisos answers), then saves
        fecharCaixa();
        FrmCadPedido1 pdv = novoPedido("FrmPedido2", FrmCadPedido1.class, cliente);
        // FrmCadPedido3 extends FrmCadPedido1, so this proves the FrmPedido2 layout did not open
        // the FrenteDeCaixa window.
        assertFalse(pdv instanceof FrmCadPedido3);

        depois(() -> {
            pdv.finalizaPDVF12();
            return null;
        });
        FrmCadPedidoVendaRapida rapida = esperar(FrmCadPedidoVendaRapida.class);
        edt(() -> {
            selecionar(rapida, dinheiro);
            return null;
        });
        // finalizar runs later because it may raise the register request, which esperarFechar
        // answers while it waits.
        depois(() -> {
            rapida.finalizar();
            return null;
        });
        esperarFechar(rapida);

        int numero = ultimo(cliente), pdvTipo = DocUtil.TipoDoc.PDV.getCodigo();
        // 2 × 10.00 + 1 × 5.00 = 25, checked on the document total, on its item lines, and on the
        // cash entry in the currently open register.
        assertEquals(0, new BigDecimal("25").compareTo(valor("select vlrTotal from docs where tipoDoc = ? and numero = ?", pdvTipo, numero)));
        assertEquals(0, new BigDecimal("25").compareTo(valor("select sum(quantidade * vlrUnitario) from movdocs where tipoDoc = ? and numero = ?", pdvTipo, numero)));
        // The "2*" prefix sold two units of A, so its stock falls by 2, while B falls by 1.
        assertEquals(0, estA.subtract(new BigDecimal("2")).compareTo(estoque(produtoA)));
        assertEquals(0, estB.subtract(BigDecimal.ONE).compareTo(estoque(produtoB)));
        assertEquals(0, new BigDecimal("25").compareTo(valor("select sum(vlrEntrada) from caixa where tipoDoc = ? and numero = ? and idFormaPag = ? and idCaixa = ?",
                pdvTipo, numero, dinheiro.getId(), new CaixaController().getCaixaHistorico().getId())));
        // the window is cleared for the next sale
        assertEquals(0, (int) edt(() -> ((javax.swing.JTable) campo(pdv, "jTable")).getRowCount()));
        fechar(pdv);
    }

    @Test
    void etiquetaDeBalancaLancaOPesoComoQuantidade() throws Exception {
        // The scale label is read with a quantity key field and a five-digit product code,
        // matching the label built below.
        ErpApplication.EProp.setProp("FrmExportaBalanca.campo.chave", "Quantidade");
        ErpApplication.EProp.setProp("FrmExportaBalanca.campo.tamanho", "5");
        FrmCadPedido1 pdv = novoPedido("FrmPedido2", FrmCadPedido1.class, cliente);
        BigDecimal lancado = edt(() -> {
            JTable itens = (JTable) campo(pdv, "jTable");
            // Sums column 3 before and after the label and takes the difference. This counts only
            // what the label added, whether it adds a row or increases the existing row of A.
            BigDecimal qtd = BigDecimal.ZERO;
            for (int i = 0; i < itens.getRowCount(); i++) {
                qtd = qtd.subtract(FormatterUtil.currency(String.valueOf(itens.getValueAt(i, 3))));
            }
            // a scale label: 2, the code in 5 digits, a digit, 1,500 kg, the check digit
            ((JTextField) campo(pdv, "jtfProdutoCodigo")).setText(String.format("2%05d0001500", produtoA.getId()));
            pdv.buscarProduto();
            for (int i = 0; i < itens.getRowCount(); i++) {
                qtd = qtd.add(FormatterUtil.currency(String.valueOf(itens.getValueAt(i, 3))));
            }
            return qtd;
        });
        // The label's weight part must be taken as 1.5 units of quantity.
        assertEquals(0, new BigDecimal("1.5").compareTo(lancado), lancado.toString());
        fechar(pdv);
    }

    @Test
    void faturaMensalMantemODiaDoPrimeiroVencimento() throws Exception {
        FrmCadPedido3 pdv = novoPedido("FrenteDeCaixa", FrmCadPedido3.class, cliente);
        depois(() -> {
            pdv.finalizaPDVF11();
            return null;
        });
        FrmCadPedidoFatura fatura = esperar(FrmCadPedidoFatura.class);
        List<Object> vencimentos = edt(() -> {
            // Installments of the Financeiro form, calculated after setting the first due date on
            // a 31st and the number of installments to three.
            selecionar(fatura, crediario);
            ((JTextField) campo(fatura, "jtfVlrParcela")).setText("25,00");
            ((AbstractButton) campo(fatura, "jbCalcular_Caixa")).doClick();
            ((DatePicker) campo(fatura, "dpPagamento")).setSelectedDate(LocalDate.of(2031, 1, 31));
            ((JTextField) campo(fatura, "jtfNParcela")).setText("3");
            ((AbstractButton) campo(fatura, "jbCalcular_Financeiro")).doClick();
            JTable cobranca = (JTable) campo(fatura, "jtCobranca");
            // Column 4 of the billing table holds the due date as displayed text.
            return List.of(cobranca.getValueAt(0, 4), cobranca.getValueAt(1, 4), cobranca.getValueAt(2, 4));
        });
        // Monthly due dates keep the day of the first one. A month too short for it, such as
        // February here, gets its last day instead.
        assertEquals(List.of("31/01/2031", "28/02/2031", "31/03/2031"), vencimentos);
        fechar(fatura);
        fechar(pdv);
    }

    @Test
    void frenteDeCaixaFaturaEmDuasParcelasGeraTitulos() throws Exception {
        // Closed on purpose; finishing the invoice must open the register through the register
        // request.
        fecharCaixa();
        FrmCadPedido3 pdv = novoPedido("FrenteDeCaixa", FrmCadPedido3.class, cliente);

        depois(() -> {
            pdv.finalizaPDVF11();
            return null;
        });
        FrmCadPedidoFatura fatura = esperar(FrmCadPedidoFatura.class);
        edt(() -> {
            selecionar(fatura, crediario);
            ((JTextField) campo(fatura, "jtfVlrParcela")).setText("25,00");
            ((AbstractButton) campo(fatura, "jbCalcular_Caixa")).doClick();
            ((JTextField) campo(fatura, "jtfNParcela")).setText("2");
            ((AbstractButton) campo(fatura, "jbCalcular_Financeiro")).doClick();
            return null;
        });
        // finalizar is invoked reflectively and later, as it may open modal windows.
        depois(() -> chamar(fatura, "finalizar"));
        esperarFechar(fatura);
        assertNotNull(new CaixaController().getCaixaHistorico(), "o caixa não foi aberto");

        int numero = ultimo(cliente), pdvTipo = DocUtil.TipoDoc.PDV.getCodigo();
        // 25.00 in two open receivables: the second holds 12.50, the pair sums to 25, and no cash
        // entry is made.
        assertEquals(2, valor("select count(*) from financeiro where tipoDoc = ? and numero = ? and tipo = 'R' and situacao = 'A'", pdvTipo, numero).intValue());
        assertEquals(0, new BigDecimal("12.50").compareTo(valor("select vlrSaldo from financeiro where tipoDoc = ? and numero = ? and parcela = 2", pdvTipo, numero)));
        assertEquals(0, new BigDecimal("25").compareTo(valor("select sum(vlrSaldo) from financeiro where tipoDoc = ? and numero = ? and idCliForn = ?", pdvTipo, numero, cliente.getId())));
        assertEquals(0, valor("select count(*) from caixa where tipoDoc = ? and numero = ?", pdvTipo, numero).intValue());
        // Installments make the sale's payment condition A_PRAZO.
        assertEquals(DocUtil.CondPag.A_PRAZO.getCodigo(), valor("select condPag from docs where tipoDoc = ? and numero = ?", pdvTipo, numero).intValue());
        fechar(pdv);
    }

    @Test
    void limiteDeCreditoRecusaVendaFaturadaAcimaDoLimite() throws Exception {
        // The client's last sale number, compared at the end to show that nothing was saved.
        int antes = ultimo(clienteLimite);
        FrmCadPedido3 pdv = novoPedido("FrenteDeCaixa", FrmCadPedido3.class, clienteLimite);

        // F11: 25,00 against a limit of 10,00 asks for the release password; cancelled, no invoice opens
        depois(() -> {
            pdv.finalizaPDVF11();
            return null;
        });
        String aviso = "";
        // Polls the notice text for up to about 10 s until it mentions the limit.
        for (int i = 0; i < 100 && !aviso.contains("limite"); i++) {
            Thread.sleep(100);
            aviso = VendaJobTest.avisos();
        }
        assertTrue(aviso.contains("Valor da venda ultrapassa o valor do limite de crédito disponível."), aviso);
        // The excess shown is 25.00 minus the 10.00 limit.
        assertTrue(aviso.contains("15,00"), aviso);
        // Closing the prompt cancels the release, so the invoice window must not appear.
        fecharAvisos();
        Thread.sleep(500);
        assertNull(janela(FrmCadPedidoFatura.class));

        // F11 again with an active manager's release password (not the company's CNPJ digits): the invoice opens
        try (Connection c = Database.get(); PreparedStatement st = c.prepareStatement("update usuarios set senhaLiberacaoAcesso = ? where id = ?")) {
            st.setString(1, "9876");
            st.setLong(2, FrmPrincipal.getUsuarioAtual().getId());
            st.executeUpdate();
        }
        depois(() -> {
            pdv.finalizaPDVF11();
            return null;
        });
        JOptionPane senha = null;
        // The password prompt is a JOptionPane inside a showing dialog, polled for up to about 10
        // s.
        for (int i = 0; i < 100 && senha == null; i++) {
            Thread.sleep(100);
            senha = edt(() -> Arrays.stream(Window.getWindows())
                    .filter(w -> w.isShowing() && w instanceof JDialog)
                    .flatMap(w -> ErpUtil.findComponents(((JDialog) w).getContentPane(), JOptionPane.class).stream())
                    .findFirst().orElse(null));
        }
        JOptionPane pane = senha;
        edt(() -> {
            ErpUtil.findComponents(pane, JPasswordField.class).get(0).setText("9876");
            // Setting the value to OK_OPTION answers the dialog as if OK were pressed, accepting
            // the typed password.
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        // With the release accepted the invoice window opens; it is closed without finishing.
        fechar(esperar(FrmCadPedidoFatura.class));

        // F12 paid on account: PessoaController.validarLimiteDeCredito opens AvisoLimiteDeCredito; cancelled, nothing is saved
        depois(() -> {
            pdv.finalizaPDVF12();
            return null;
        });
        // the counter's activation notice comes first (the CRM stand-in refuses)
        fechar(esperar(AcessoChaveAtivacao.class));
        FrmCadPedidoVenda venda = esperar(FrmCadPedidoVenda.class);
        edt(() -> {
            // Private steps of the payment window called by reflection: choose the installment
            // form, receive the payment, one installment, and then finish.
            chamar(venda, "setFormaPagamentoSelecionada", crediario);
            chamar(venda, "receberPagamento");
            ((JTextField) campo(venda, "jtfNParcela")).setText("1");
            chamar(venda, "receberParcelas");
            venda.finalizarVenda();
            return null;
        });
        AvisoLimiteDeCredito limite = esperar(AvisoLimiteDeCredito.class);
        // The limit warning shows the same 15.00 excess, formatted as currency.
        assertEquals("R$ 15,00", edt(() -> ((JLabel) campo(limite, "jlLimiteExcedido")).getText()));
        edt(() -> chamar(limite, "cancelar"));
        Thread.sleep(1000);
        // After the warning is cancelled, the sale window is still open, which means the sale was
        // not completed.
        assertTrue(venda.isDisplayable(), "a venda foi finalizada");
        fechar(venda);
        fechar(pdv);

        // No new sale number and no receivable for the client prove that nothing was saved.
        assertEquals(antes, ultimo(clienteLimite));
        assertEquals(0, valor("select count(*) from financeiro where idCliForn = ?", clienteLimite.getId()).intValue());
    }
}
