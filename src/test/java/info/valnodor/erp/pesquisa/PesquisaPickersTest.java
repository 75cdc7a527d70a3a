/*
 * Tests the people and product search pickers against records seeded once per run and tagged with
 * a per-run token. The controller tests build queries the way the pickers do and compare the
 * returned ids and names. The picker test opens each dialog on a pool thread, because the static
 * getter blocks until the user picks. Meanwhile the test thread finds the dialog, types into it
 * and presses Enter, going through the Swing event thread for each change to the UI.
 */
package info.valnodor.erp.pesquisa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.valnodor.erp.ErpTest;
import info.valnodor.erp.MainWindowLauncher;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.dto.pessoa.PessoaQueryDTO;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Pessoa.TipoPessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.enums.PessoaUtil.Situacao;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.pesquisa.FrmPesquisaProdutos;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The people and product pickers: their searches through the controllers as the pickers call
 * them, and each picker opened as the screens open it, typed into, picked with Enter.
 */
class PesquisaPickersTest extends ErpTest {

    /**
     * "PKR" plus the current milliseconds modulo 1_000_000, so at most six digits follow. For
     * example, 1_700_000_123_456 ms gives "PKR123456". Names end with or contain it, so rows from
     * earlier runs are filtered out.
     */
    static final String TOKEN = "PKR" + System.currentTimeMillis() % 1_000_000;
    /**
     * Static so the seeded records outlive the per-test instances that JUnit creates; their ids
     * feed every later assertion.
     */
    static Pessoa cliente, fornecedor;
    static Produto produto;

    final PessoaController pessoas = new PessoaController();
    final ProdutoController produtos = new ProdutoController();

    @BeforeEach
    void dados() throws Exception {
        // Opens the main window before each test; only the data insertion below is skipped on
        // later runs.
        MainWindowLauncher.abrir(1, "ADMIN");
        // A non-null cliente means the records were already saved in this JVM, so saving them
        // again is skipped.
        if (cliente != null) {
            return;
        }
        cliente = pessoa(TipoPessoa.CLIENTE, "CLIENTE " + TOKEN, "FANT " + TOKEN, Situacao.ATIVO);
        fornecedor = pessoa(TipoPessoa.FORNECEDOR, "FORNEC " + TOKEN, null, Situacao.ATIVO);
        // An inactive client that carries the token too, so the query by situation must leave it
        // out.
        pessoa(TipoPessoa.CLIENTE, "INATIVO " + TOKEN, null, Situacao.INATIVO);
        // The barcode is "2", then the token without "PKR", then "77". "PKR123456" gives
        // "212345677", so each run gets its own barcode.
        produto = produto("PRODUTO " + TOKEN, "2" + TOKEN.substring(3) + "77", false);
        produto("INATIVO " + TOKEN, null, true);
    }

    Pessoa pessoa(TipoPessoa tipo, String nome, String fantasia, Situacao situacao) {
        Pessoa p = new Pessoa();
        p.setTipoPessoa(tipo);
        p.setTipo("F");
        p.setNome(nome);
        p.setFantasia(fantasia);
        // Every seeded person shares this CPF, so the partial-CPF filter below cannot tell them
        // apart by itself.
        p.setCpfCnpj("529.982.247-25");
        p.setSituacao(situacao);
        // The test requires save to return false for each seeded record; any other result stops
        // the setup.
        assertFalse(pessoas.save(p));
        return p;
    }

    Produto produto(String nome, String barras, boolean inativo) {
        Produto p = new Produto();
        p.setNome(nome);
        p.setCodBarras(barras);
        p.setInativo(inativo);
        p.setOrig("0");
        p.setTipoProduto("P");
        assertFalse(produtos.save(p));
        return p;
    }

    @Test
    void pessoasPorTipoENome() {
        PessoaQueryDTO query = PessoaQueryDTO.builder().tipoPessoa(TipoPessoa.CLIENTE)
                .situacao(Situacao.ATIVO).nomeOuFantasia(TOKEN).build();
        // Only the active client matches: the supplier has the wrong type and the token-named
        // inactive client the wrong situation.
        assertEquals(List.of(cliente.getId()), pessoas.findAll(query).stream().map(Pessoa::getId).toList());
        query.setNomeOuFantasia("FANT " + TOKEN);
        // Adding the fantasia and a CPF prefix still narrows the result to the same client, whose
        // name is returned.
        query.setCpfCnpj("529.982.247");
        assertEquals(List.of("CLIENTE " + TOKEN), pessoas.findAll(query).stream().map(Pessoa::getNome).toList());
        query.setTipoPessoa(TipoPessoa.FORNECEDOR);
        // The supplier has no fantasia, so "FANT <token>" finds nothing once the type is
        // FORNECEDOR; the bare token then matches its name.
        assertTrue(pessoas.findAll(query).isEmpty());
        query.setNomeOuFantasia(TOKEN);
        assertEquals(List.of(fornecedor.getId()), pessoas.findAll(query).stream().map(Pessoa::getId).toList());
    }

    @Test
    void produtosPorCodigoEBarras() {
        // Filtering by the token suffix must leave only the active product, so getAllBasic is
        // expected to leave out the product marked inactive.
        List<Produto> ativos = produtos.getAllBasic().stream().filter(p -> p.getNome().endsWith(TOKEN)).toList();
        assertEquals(List.of(produto.getId()), ativos.stream().map(Produto::getId).toList());
        // findById takes the code as text; here it is the numeric id, below it is the barcode, and
        // both must resolve to the same product.
        assertEquals("PRODUTO " + TOKEN, produtos.findById(String.valueOf(produto.getId()), false).orElseThrow().getNome());
        assertEquals(produto.getId(), produtos.findById(produto.getCodBarras(), false).orElseThrow().getId());
    }

    @Test
    void pickersAbremListamEDevolvem() throws Exception {
        // getPessoa blocks until the dialog closes, so it runs on a pool thread while escolher
        // drives the dialog; get waits at most 10 seconds.
        CompletableFuture<Pessoa> pessoa = CompletableFuture.supplyAsync(() -> FrmPesquisaPessoas.getPessoa(TipoPessoa.FORNECEDOR));
        escolher(FrmPesquisaPessoas.class, TOKEN, "FORNEC " + TOKEN);
        assertEquals(fornecedor.getId(), pessoa.get(10, TimeUnit.SECONDS).getId());

        CompletableFuture<Optional<Produto>> item = CompletableFuture.supplyAsync(() -> FrmPesquisaProdutos.getProduto(false));
        // The product picker is searched by barcode, and its single row must show that barcode.
        escolher(FrmPesquisaProdutos.class, produto.getCodBarras(), produto.getCodBarras());
        assertEquals(produto.getId(), item.get(10, TimeUnit.SECONDS).orElseThrow().getId());
    }

    /** Waits for the picker, types the search, waits for the one row holding the text and presses Enter. */
    static void escolher(Class<? extends JDialog> tipo, String busca, String esperado) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, for a showing window of the requested
        // dialog class.
        JDialog dialogo = null;
        for (int i = 0; i < 100 && dialogo == null; i++) {
            Thread.sleep(100);
            dialogo = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> tipo.isInstance(w) && w.isShowing()).findFirst().orElse(null);
        }
        assertTrue(dialogo != null, tipo.getSimpleName() + " não abriu");
        // Takes the first table and the first text field found in the content pane, which assumes
        // the search field comes first.
        JTable tabela = ErpUtil.findComponents(dialogo.getContentPane(), JTable.class).get(0);
        JTextField campo = ErpUtil.findComponents(dialogo.getContentPane(), JTextField.class).get(0);
        // Only the text is set, on the event thread; the picker is expected to refresh its table
        // from that change alone.
        SwingUtilities.invokeAndWait(() -> campo.setText(busca));
        boolean achou = false;
        for (int i = 0; i < 100 && !achou; i++) {
            Thread.sleep(100);
            // Requires exactly one row whose joined text contains the expected value; more matches
            // keep it polling until the 10 seconds run out.
            achou = tabela.getRowCount() == 1 && rowText(tabela).contains(esperado);
        }
        assertTrue(achou, tipo.getSimpleName() + " não listou " + esperado);
        // A KEY_PRESSED Enter is dispatched straight to the field on the event thread, which
        // should close the picker and let the pending future complete.
        SwingUtilities.invokeAndWait(() -> campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    /**
     * Joins the cells of row 0 with '|', so a null cell shows as "null"; callers must make sure
     * the table has at least one row.
     */
    static String rowText(JTable tabela) {
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < tabela.getColumnCount(); c++) {
            sb.append(tabela.getValueAt(0, c)).append('|');
        }
        return sb.toString();
    }
}
