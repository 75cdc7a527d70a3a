/*
 * Sales-order editor in an internal frame: a table of items, client, seller, observation, discount
 * and surcharge, turned into a Doc with its MovDoc items by getDocumento. Items enter through the
 * code field, the product search or a loaded document. An edit to quantity or value recalculates
 * its row later on the event queue. atualizarTotais then spreads the order discount and surcharge
 * over the rows and refreshes the total labels, which act as the source for the document values.
 * The finishing actions check the items, build the document, adjust its situation and either pass
 * it on to another window or save it through gravar. reinicializaVenda then clears a new order for
 * the next sale or closes an edited one. Subclasses change the document type, series, default
 * situation, buttons and header rows through the protected hooks.
 */
package info.valnodor.erp.view.venda.pdv;

import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.DocUtil.Estado;
import info.valnodor.erp.view.AcrescimoDescontoUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.pesquisa.FrmPesquisaProdutos;
import info.valnodor.erp.view.venda.FrmVlrUnitario;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableModel;

/**
 * Pedido de venda in an A4 page inside the main window (the default PDV layout, and the one every
 * orçamento opens in). Items, client, seller, discount and surcharge are kept on screen; the order
 * is finished in FrmCadPedidoVenda (F12), invoiced in FrmCadPedidoFatura (F11), turned into a
 * conditional sale (F10) or saved as an orçamento. The service order editors extend it with
 * their own document type and fields.
 */
public class FrmCadPedido2 extends JInternalFrame implements Venda {

    /**
     * The one open window of this class; each subclass keeps its own static field and clears it in
     * its own liberarInstancia.
     */
    private static FrmCadPedido2 instancia;

    /**
     * Model column indexes. COL_SERVICO and COL_PRODUTO stay in the model but are hidden from the
     * view, and COL_DESC and COL_ACR are written only by atualizarTotais.
     */
    protected static final int COL_CODIGO = 0, COL_DESCRICAO = 1, COL_UN = 2, COL_QTD = 3, COL_VALOR = 4,
            COL_TOTAL = 5, COL_DESC = 6, COL_ACR = 7, COL_SERVICO = 8, COL_PRODUTO = 9;

    protected final DocController docController = new DocController();
    protected final ProdutoController produtoController = new ProdutoController();
    protected final ParametroController parametroController = new ParametroController();
    protected final CaixaController caixaController = new CaixaController();
    /**
     * Loaded once in the constructor. The default seller, stock movement, plan and cost centre and
     * the cash rule in gravar all read it.
     */
    protected Parametros params;

    /**
     * Null means an unidentified consumer; getDocumento then writes id 0.
     */
    protected Pessoa cliente;
    protected Pessoa vendedor;
    /**
     * NOVO until a loaded document sets it. ALTERAR keeps the saved number and situation, and any
     * state other than NOVO makes reinicializaVenda close the window.
     */
    protected Estado estado = Estado.NOVO;
    protected int numero;
    protected DocUtil.Situacao situacaoOriginal;
    /**
     * Origin of the document: copied from the loaded document when editing, or taken from the
     * loaded document itself when it is the source of a new one.
     */
    private int docOrigemTipo;
    private int docOrigemNumero;
    private String docOrigemSerie;
    /**
     * Set while code writes cells, so the model listener does not start a new recalculation.
     * Without it, the quantity and value writes in recalcularLinha would trigger themselves again
     * and again.
     */
    private boolean atualizandoTotais;
    /**
     * The document the editor was opened with, complete, for the fields subclasses add.
     */
    protected Doc docCarregado;

    /**
     * Cells hold formatted strings that are parsed back with FormatterUtil.currency wherever a
     * number is needed; only quantity and value can be edited.
     */
    protected final DefaultTableModel tableModel = new DefaultTableModel(new Object[][]{},
            new String[]{"Código", "Descrição", "UN", "Quantidade", "Valor", "Total", "VlrDesc", "VlrAcr", "Servico", "Produto"}) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return column == COL_QTD || column == COL_VALOR;
        }
    };
    protected final JTable jTable = new JTable(tableModel);
    protected final JTextField jtfProdutoCodigo = new JTextField(12);
    protected final JLabel jlCliente = new JLabel("Consumidor não identificado");
    protected final JLabel jlVendedor = new JLabel(" ");
    protected final JTextArea jtaObs = new JTextArea(3, 40);
    protected final JLabel jlVlrProdutos = new JLabel("0,00");
    protected final JLabel jlVlrServicos = new JLabel("0,00");
    protected final JLabel jlVlrDesconto = new JLabel("0,00");
    protected final JLabel jlVlrAcrescimo = new JLabel("0,00");
    protected final JLabel jlVlrTotal = new JLabel("0,00");
    /**
     * One column and any number of rows, so subclasses can append their own header rows.
     */
    protected final JPanel jpCabecalho = new JPanel(new GridLayout(0, 1, 4, 4));
    protected final JPanel jpBotoes = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    /**
     * With a null doc it returns the open window or builds one; with a doc it always disposes the
     * open window and opens one for that doc.
     */
    public static FrmCadPedido2 getInstancia(Doc doc) {
        // A document opened from the list replaces the one on screen, which would otherwise keep showing.
        if (instancia != null && doc != null) {
            instancia.dispose();
            instancia = null;
        }
        if (instancia == null) {
            instancia = new FrmCadPedido2(doc);
        }
        return instancia;
    }

    public FrmCadPedido2(Doc doc) {
        super("Pedido de Venda", true, true, true, true);
        // Loaded before the screen and the default seller because both read it. montarTela calls
        // the overridable adicionarBotoes, and carregarDocumento runs here too, so both run before
        // any subclass field initializer.
        params = parametroController.getAll();
        montarTela();
        if (doc == null) {
            // A default seller is set only for a new order, and only when the parameter holds a
            // non-zero id.
            if (params.getPDVIdVendedor() != 0) {
                setVendedor(params.getPDVVendedor());
            }
        } else {
            carregarDocumento(doc);
        }
        // Clearing the static instance on close makes the next getInstancia build a fresh window
        // instead of returning a disposed one.
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                liberarInstancia();
            }
        });
    }

    protected void liberarInstancia() {
        instancia = null;
    }

    private void montarTela() {
        JButton jbCliente = new JButton("Cliente (F4)");
        jbCliente.addActionListener(e -> pesquisarCliente());
        JButton jbVendedor = new JButton("Vendedor (F5)");
        jbVendedor.addActionListener(e -> pesquisarVendedor());
        JPanel jpPessoas = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpPessoas.add(jbCliente);
        jpPessoas.add(jlCliente);
        jpPessoas.add(jbVendedor);
        jpPessoas.add(jlVendedor);
        jpCabecalho.add(jpPessoas);

        JButton jbProdutos = new JButton("Produtos (F1)");
        jbProdutos.addActionListener(e -> pesquisarProdutos());
        JButton jbExcluir = new JButton("Excluir item (Del)");
        jbExcluir.addActionListener(e -> excluirItem());
        jtfProdutoCodigo.addActionListener(e -> buscarProduto());
        JPanel jpProduto = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpProduto.add(new JLabel("Código (qtd*código):"));
        jpProduto.add(jtfProdutoCodigo);
        jpProduto.add(jbProdutos);
        jpProduto.add(jbExcluir);
        jpCabecalho.add(jpProduto);

        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.setRowHeight(24);
        // These indexes are view indexes, so column 9 is removed before column 8. Removing 8 first
        // would shift the product column to index 8.
        jTable.getColumnModel().removeColumn(jTable.getColumnModel().getColumn(COL_PRODUTO));
        jTable.getColumnModel().removeColumn(jTable.getColumnModel().getColumn(COL_SERVICO));
        tableModel.addTableModelListener(e -> {
            // A first row below 0 marks a header or structure event. Only quantity and value edits
            // count, and writes by code are skipped through the guard.
            if (!atualizandoTotais && e.getFirstRow() >= 0 && (e.getColumn() == COL_QTD || e.getColumn() == COL_VALOR)) {
                // Deferred so the recalculation runs after the edit event has finished updating
                // the model.
                SwingUtilities.invokeLater(() -> recalcularLinha(e.getFirstRow()));
            }
        });

        JPanel jpTotais = new JPanel(new GridLayout(0, 2, 8, 2));
        jpTotais.setBorder(BorderFactory.createTitledBorder("Totais"));
        adicionarTotal(jpTotais, "Produtos", jlVlrProdutos);
        adicionarTotal(jpTotais, "Serviços", jlVlrServicos);
        adicionarTotal(jpTotais, "Desconto (F7)", jlVlrDesconto);
        adicionarTotal(jpTotais, "Acréscimo (F8)", jlVlrAcrescimo);
        adicionarTotal(jpTotais, "Total", jlVlrTotal);
        jlVlrTotal.setFont(jlVlrTotal.getFont().deriveFont(Font.BOLD, 18f));

        jtaObs.setLineWrap(true);
        JScrollPane jspObs = new JScrollPane(jtaObs);
        jspObs.setBorder(BorderFactory.createTitledBorder("Observação"));

        JPanel jpSul = new JPanel(new BorderLayout());
        jpSul.add(jspObs, BorderLayout.CENTER);
        jpSul.add(jpTotais, BorderLayout.EAST);
        jpSul.add(jpBotoes, BorderLayout.SOUTH);

        atalho(KeyEvent.VK_F1, this::pesquisarProdutos);
        atalho(KeyEvent.VK_F4, this::pesquisarCliente);
        atalho(KeyEvent.VK_F5, this::pesquisarVendedor);
        atalho(KeyEvent.VK_F7, this::desconto);
        atalho(KeyEvent.VK_F8, this::acrescimo);
        atalho(KeyEvent.VK_DELETE, this::excluirItem);
        // The buttons are added after the fixed shortcuts, so a subclass button can bind a key of
        // its own.
        adicionarBotoes();

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpCabecalho, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(jpSul, BorderLayout.SOUTH);
        setSize(1000, 620);
    }

    private void adicionarTotal(JPanel panel, String titulo, JLabel valor) {
        panel.add(new JLabel(titulo));
        valor.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(valor);
    }

    /**
     * The finishing buttons of a pedido; service orders put their own.
     */
    protected void adicionarBotoes() {
        // Key 0 adds a button with no shortcut.
        adicionarBotao("Salvar orçamento", 0, this::salvarOrcamento);
        adicionarBotao("Condicional (F10)", KeyEvent.VK_F10, this::condicional);
        adicionarBotao("Faturar (F11)", KeyEvent.VK_F11, this::faturar);
        adicionarBotao("Finalizar (F12)", KeyEvent.VK_F12, this::finalizar);
    }

    protected void adicionarBotao(String texto, int tecla, Runnable acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(e -> acao.run());
        jpBotoes.add(botao);
        if (tecla != 0) {
            atalho(tecla, acao);
        }
    }

    /**
     * Bound in the root pane with WHEN_IN_FOCUSED_WINDOW, so the key works whichever child has
     * focus. The name depends only on the key, so binding the same key again replaces the earlier
     * action.
     */
    protected void atalho(int tecla, Runnable acao) {
        String nome = "atalho" + tecla;
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(tecla, 0), nome);
        getRootPane().getActionMap().put(nome, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                acao.run();
            }
        });
    }

    protected void pesquisarCliente() {
        Pessoa pessoa = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (pessoa != null) {
            cliente = pessoa;
            jlCliente.setText(pessoa.getId() + " - " + pessoa.getNome());
        }
    }

    protected void pesquisarVendedor() {
        Pessoa pessoa = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.VENDEDOR);
        if (pessoa != null) {
            setVendedor(pessoa);
        }
    }

    private void setVendedor(Pessoa pessoa) {
        vendedor = pessoa;
        jlVendedor.setText(pessoa.getId() + " - " + pessoa.getNome());
    }

    protected void pesquisarProdutos() {
        // Commits any cell being edited before rows are added, so the pending edit is not lost.
        pararEdicao();
        // Each product returned by the search is added with quantity 1.
        FrmPesquisaProdutos.getProduto(true, true).forEach(p -> adicionarProduto(p, BigDecimal.ONE));
    }

    /**
     * Reads "code" or "quantity*code" from the code field.
     */
    protected void buscarProduto() {
        // For example "3*789" gives quantity 3 and code "789", and "789" alone gives quantity 1.
        // With nothing after the "*", the split gives one part and the exception goes to the error
        // dialog.
        String texto = jtfProdutoCodigo.getText().trim();
        if (texto.isEmpty()) {
            return;
        }
        try {
            BigDecimal qtd = BigDecimal.ONE;
            String codigo = texto;
            if (texto.contains("*")) {
                String[] partes = texto.split("\\*");
                qtd = FormatterUtil.currency(partes[0].trim());
                codigo = partes[1].trim();
            }
            Optional<Produto> produto = produtoController.findById(codigo);
            if (produto.isPresent()) {
                adicionarProduto(produto.get(), qtd);
            } else {
                // An unknown code only plays the validation sound and adds nothing.
                TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao buscar produto", ex).get();
        }
        // The field is cleared and refocused on success, on an unknown code and on error alike.
        jtfProdutoCodigo.setText("");
        jtfProdutoCodigo.requestFocus();
    }

    protected void adicionarProduto(Produto produto, BigDecimal qtd) {
        // An active promotion takes its price. A null or zero price asks the user for one, and if
        // the answer is still null or zero no row is added.
        BigDecimal vlrVenda = produto.isPromocaoAtiva() ? produto.getPromocaoValor() : produto.getVlrVenda();
        if (vlrVenda == null || vlrVenda.compareTo(BigDecimal.ZERO) == 0) {
            vlrVenda = FrmVlrUnitario.monta(SwingUtilities.getWindowAncestor(this)).get();
            if (vlrVenda == null || vlrVenda.compareTo(BigDecimal.ZERO) == 0) {
                return;
            }
        }
        // Products without a unit of measure show "UN".
        String unMed = produto.getUn().isPresent() ? produto.getUn().get().getUnMed() : "UN";
        // The row total is quantity times price, for example 2 × 10.5 = 21. Discount and surcharge
        // start at zero until atualizarTotais fills them, and the Produto object rides along in
        // the hidden column.
        tableModel.addRow(new Object[]{produto.getId(), produto.getNome(), unMed,
            FormatterUtil.currency(qtd, FormatterUtil.DF3), FormatterUtil.currency(vlrVenda, FormatterUtil.DFD),
            FormatterUtil.currency(qtd.multiply(vlrVenda), FormatterUtil.DFD), "0,00", "0,00", produto.isServico(), produto});
        TocaAudioUtil.exec(TocaAudioUtil.Audio.OK);
        atualizarTotais();
    }

    private void recalcularLinha(int linha) {
        // The row may have been deleted between the edit and this deferred call.
        if (linha >= tableModel.getRowCount()) {
            return;
        }
        atualizandoTotais = true;
        try {
            // Quantity and value are parsed, written back in their display formats and multiplied
            // into the row total while the guard is set.
            BigDecimal qtd = FormatterUtil.currency(String.valueOf(tableModel.getValueAt(linha, COL_QTD)));
            BigDecimal valor = FormatterUtil.currency(String.valueOf(tableModel.getValueAt(linha, COL_VALOR)));
            tableModel.setValueAt(FormatterUtil.currency(qtd, FormatterUtil.DF3), linha, COL_QTD);
            tableModel.setValueAt(FormatterUtil.currency(valor, FormatterUtil.DFD), linha, COL_VALOR);
            tableModel.setValueAt(FormatterUtil.currency(qtd.multiply(valor), FormatterUtil.DFD), linha, COL_TOTAL);
        } finally {
            atualizandoTotais = false;
        }
        atualizarTotais();
    }

    protected void excluirItem() {
        pararEdicao();
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            return;
        }
        // The selected view row is turned into a model index before it is removed.
        tableModel.removeRow(jTable.convertRowIndexToModel(linha));
        atualizarTotais();
    }

    /**
     * The total labels are the stored values; every reader parses them back from their text.
     */
    private BigDecimal valor(JLabel label) {
        return FormatterUtil.currency(label.getText());
    }

    /**
     * Splits the order discount and surcharge over the items in proportion to their totals, as
     * FrmCadPedido1 does, and updates the totals.
     */
    protected void atualizarTotais() {
        // Rows whose hidden service flag is true add to services, and all others add to products.
        BigDecimal produtos = BigDecimal.ZERO;
        BigDecimal servicos = BigDecimal.ZERO;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            BigDecimal total = FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_TOTAL)));
            if (Boolean.parseBoolean(String.valueOf(tableModel.getValueAt(i, COL_SERVICO)))) {
                servicos = servicos.add(total);
            } else {
                produtos = produtos.add(total);
            }
        }
        jlVlrProdutos.setText(FormatterUtil.currency(produtos));
        jlVlrServicos.setText(FormatterUtil.currency(servicos));
        BigDecimal subtotal = produtos.add(servicos);
        BigDecimal desconto = valor(jlVlrDesconto);
        BigDecimal acrescimo = valor(jlVlrAcrescimo);
        atualizandoTotais = true;
        try {
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                BigDecimal total = FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_TOTAL)));
                // Each row's share is its total over the subtotal. With rows of 60 and 40 and a
                // discount of 10, the factors are 0.6 and 0.4, giving discounts of 6 and 4. A zero
                // subtotal gives factor 0 instead of dividing by zero.
                BigDecimal fator = subtotal.signum() == 0 ? BigDecimal.ZERO : total.divide(subtotal, MathContext.DECIMAL32);
                tableModel.setValueAt(FormatterUtil.currency(desconto.multiply(fator)), i, COL_DESC);
                tableModel.setValueAt(FormatterUtil.currency(acrescimo.multiply(fator)), i, COL_ACR);
            }
        } finally {
            atualizandoTotais = false;
        }
        // Total = products + services + surcharge − discount, for example 100 + 0 − 10 = 90.
        jlVlrTotal.setText(FormatterUtil.currency(subtotal.add(acrescimo).subtract(desconto), FormatterUtil.DFD));
    }

    protected void desconto() {
        pararEdicao();
        BigDecimal subtotal = valor(jlVlrProdutos).add(valor(jlVlrServicos));
        // The dialog is given the current subtotal as its base.
        AcrescimoDescontoUtil.Retorno res = AcrescimoDescontoUtil.open().setTipo(AcrescimoDescontoUtil.DESCONTO).setValorBase(subtotal).get();
        if (res.getRetorno() != AcrescimoDescontoUtil.APLICAR) {
            return;
        }
        Usuario usuario = FrmPrincipal.getUsuarioAtual();
        // The limit applies only to users flagged for it. Exceeding it plays a sound, shows the
        // percentage and keeps the old discount.
        if (usuario.isAplicaDescontoMax() && CalcUtil.isPassaLimiteDesconto(res.getValor(), subtotal, usuario.getDescontoPerMax())) {
            TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
            Notificacao.monta().setMensagem("Aviso!<br/>Limite para descontos de " + FormatterUtil.currency(usuario.getDescontoPerMax()) + "%!").get();
            return;
        }
        jlVlrDesconto.setText(FormatterUtil.currency(res.getValor()));
        atualizarTotais();
    }

    protected void acrescimo() {
        pararEdicao();
        BigDecimal subtotal = valor(jlVlrProdutos).add(valor(jlVlrServicos));
        AcrescimoDescontoUtil.Retorno res = AcrescimoDescontoUtil.open().setTipo(AcrescimoDescontoUtil.ACRESCIMO).setValorBase(subtotal).get();
        // Unlike the discount, the surcharge has no user limit.
        if (res.getRetorno() == AcrescimoDescontoUtil.APLICAR) {
            jlVlrAcrescimo.setText(FormatterUtil.currency(res.getValor()));
            atualizarTotais();
        }
    }

    /**
     * Stopping the editor commits the typed text into the model, which fires the listener, so
     * callers read the latest value.
     */
    protected void pararEdicao() {
        if (jTable.isEditing()) {
            jTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * Hooks that subclasses override for their own type, series, default situation and stock rule.
     */
    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.PDV;
    }

    protected String getSerie() {
        return "PDV";
    }

    protected DocUtil.Situacao getSituacaoPadrao() {
        return DocUtil.Situacao.PDV_EMITIDO;
    }

    protected boolean isMovEstoque() {
        return params.isPDVBaixaEstoque();
    }

    /**
     * The document on screen, with its items.
     */
    public Doc getDocumento() {
        // Commits a pending cell edit so the document reflects what is on screen.
        pararEdicao();
        Doc doc = new Doc();
        doc.setParams(params);
        doc.setTipoDoc(getTipoDoc());
        doc.setSerie(getSerie());
        doc.setTipo(DocUtil.Tipo.S);
        // Only an edited order keeps its number; any other state sends 0.
        doc.setNumero(estado == Estado.ALTERAR ? numero : 0);
        // An edited order keeps its saved situation; any other gets the default from
        // getSituacaoPadrao.
        doc.setSituacao(situacaoOriginal != null && estado == Estado.ALTERAR ? situacaoOriginal : getSituacaoPadrao());
        if (cliente != null) {
            doc.setCliForn(Optional.of(cliente));
            doc.setIdCliForn(cliente.getId());
            doc.setNomeCliForn(cliente.getNome());
        } else {
            // Without a client the document gets id 0 and a fixed consumer name.
            doc.setIdCliForn(0L);
            doc.setNomeCliForn("Consumidor não identificado");
        }
        if (vendedor != null) {
            doc.setVendedor(Optional.of(vendedor));
            doc.setIdVendedor(vendedor.getId());
            doc.setNomeVendedor(vendedor.getNome());
        }
        // Registration and emission time are taken at each call.
        doc.setRegistro(LocalDateTime.now());
        doc.setDataEmissao(LocalDate.now());
        doc.setHoraEmissao(LocalTime.now());
        doc.setVlrProdutos(valor(jlVlrProdutos));
        doc.setVlrServicos(valor(jlVlrServicos));
        doc.setVlrAcrescimos(valor(jlVlrAcrescimo));
        doc.setVlrDescontos(valor(jlVlrDesconto));
        doc.setVlrTotal(valor(jlVlrTotal));
        doc.setPlanoConta(params.getPDVIdPlanoConta());
        doc.setCentroCusto(params.getPDVIdCentroCusto());
        doc.setObservacao1(jtaObs.getText().trim());
        doc.setEstado(estado);
        doc.setDocOrigemTipo(docOrigemTipo);
        doc.setDocOrigemNumero(docOrigemNumero);
        doc.setDocOrigemSerie(docOrigemSerie);

        doc.getMovdocs().clear();
        IntStream.range(0, tableModel.getRowCount()).forEach(i -> {
            MovDoc mov = new MovDoc();
            mov.setTipoDoc(doc.getTipoDoc());
            mov.setNumero(doc.getNumero());
            mov.setSerie(doc.getSerie());
            mov.setTipo(doc.getTipo());
            mov.setIdCliForn(doc.getIdCliForn());
            mov.setNomeCliForn(doc.getNomeCliForn());
            mov.setIdVendedor(doc.getIdVendedor());
            mov.setNomeVendedor(doc.getNomeVendedor());
            mov.setDataMov(LocalDate.now());
            mov.setHoraMov(LocalTime.now());
            mov.setSituacao(doc.getSituacao().getSituacao());
            mov.setMovEstoque(isMovEstoque());
            // The sequence follows table order, starting at 1.
            mov.setSequencia(i + 1);
            // The code column holds the product id, parsed as a long.
            mov.setIdProduto(Long.parseLong(String.valueOf(tableModel.getValueAt(i, COL_CODIGO))));
            mov.setNomeProduto(String.valueOf(tableModel.getValueAt(i, COL_DESCRICAO)));
            mov.setUnMed(String.valueOf(tableModel.getValueAt(i, COL_UN)));
            mov.setQuantidade(FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_QTD))));
            mov.setVlrUnitario(FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_VALOR))));
            // The item total is recalculated from the parsed quantity and unit value, not read
            // from the displayed total.
            mov.setVlrTotal(mov.getQuantidade().multiply(mov.getVlrUnitario()));
            mov.setVlrDesc(FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_DESC))));
            mov.setVlrAcr(FormatterUtil.currency(String.valueOf(tableModel.getValueAt(i, COL_ACR))));
            mov.setServico(Boolean.parseBoolean(String.valueOf(tableModel.getValueAt(i, COL_SERVICO))));
            // The hidden product column may hold null for rows loaded from a saved document.
            if (tableModel.getValueAt(i, COL_PRODUTO) instanceof Produto) {
                mov.setProduto((Produto) tableModel.getValueAt(i, COL_PRODUTO));
            }
            doc.getMovdocs().add(mov);
        });
        return doc;
    }

    public void carregarDocumento(Doc doc) {
        // A document with a number but no items is first fetched complete from the database.
        if (doc.getMovdocs().isEmpty() && doc.getNumero() != 0) {
            doc = docController.find(doc, DocUtil.TipoConsulta.COMPLETA);
        }
        docCarregado = doc;
        estado = doc.getEstado() != null ? doc.getEstado() : Estado.NOVO;
        // Editing keeps the number, situation and origin of the saved document and adds the number
        // to the title.
        if (estado == Estado.ALTERAR) {
            numero = doc.getNumero();
            situacaoOriginal = doc.getSituacao();
            docOrigemTipo = doc.getDocOrigemTipo();
            docOrigemNumero = doc.getDocOrigemNumero();
            docOrigemSerie = doc.getDocOrigemSerie();
            setTitle(getTitle() + " nº " + numero);
        } else if (estado == Estado.GERADO_POR_OS || estado == Estado.GERADO_POR_PDV) {
            docOrigemTipo = doc.getTipoDoc().getCodigo();
            docOrigemNumero = doc.getNumero();
            docOrigemSerie = doc.getSerie();
        }
        // The client is taken only when the id is non-zero and the Pessoa object is present.
        if (doc.getIdCliForn() != null && doc.getIdCliForn() != 0 && doc.getCliForn().isPresent()) {
            cliente = doc.getCliForn().get();
            jlCliente.setText(cliente.getId() + " - " + cliente.getNome());
        }
        if (doc.getIdVendedor() != null && doc.getIdVendedor() != 0) {
            // The seller is rebuilt from the stored id and name only.
            Pessoa vendedorDoc = new Pessoa();
            vendedorDoc.setId(doc.getIdVendedor());
            vendedorDoc.setNome(doc.getNomeVendedor());
            setVendedor(vendedorDoc);
        }
        // The table is emptied before the items are loaded, so nothing from the screen remains.
        tableModel.setRowCount(0);
        doc.getMovdocs().forEach(m -> tableModel.addRow(new Object[]{m.getIdProduto(), m.getNomeProduto(), m.getUnMed(),
            FormatterUtil.currency(m.getQuantidade(), FormatterUtil.DF3), FormatterUtil.currency(m.getVlrUnitario(), FormatterUtil.DFD),
            FormatterUtil.currency(m.getQuantidade().multiply(m.getVlrUnitario()), FormatterUtil.DFD), "0,00", "0,00", m.isServico(), m.getProduto()}));
        // Discount and surcharge are restored to the labels first, so atualizarTotais spreads them
        // over the loaded rows.
        jlVlrDesconto.setText(FormatterUtil.currency(doc.getVlrDescontos()));
        jlVlrAcrescimo.setText(FormatterUtil.currency(doc.getVlrAcrescimos()));
        jtaObs.setText(doc.getObservacao1());
        atualizarTotais();
    }

    /**
     * Commits a pending edit and rejects an order with no rows.
     */
    protected boolean validarItens() {
        pararEdicao();
        if (tableModel.getRowCount() == 0) {
            JOptionPane.showMessageDialog(this, "Você não pode finalizar o Pedido de Venda sem itens!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    protected void finalizar() {
        if (validarItens()) {
            Doc doc = getDocumento();
            // A reopened orçamento becomes an issued order before it is finished.
            if (doc.getSituacao() == DocUtil.Situacao.ORCAMENTO) {
                setSituacao(doc, DocUtil.Situacao.PDV_EMITIDO);
            }
            doc.setCondPag(DocUtil.CondPag.A_VISTA);
            // This editor is passed on together with the document.
            FrmCadPedidoVenda.get(SwingUtilities.getWindowAncestor(this), this, doc);
        }
    }

    protected void faturar() {
        if (!validarItens()) {
            return;
        }
        // Invoicing needs a client. The search opens once, and cancelling it stops the action.
        if (cliente == null) {
            JOptionPane.showMessageDialog(this, "Informe o cliente antes de gerar a fatura!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            pesquisarCliente();
            if (cliente == null) {
                return;
            }
        }
        Doc doc = getDocumento();
        if (doc.getSituacao() == DocUtil.Situacao.ORCAMENTO) {
            setSituacao(doc, DocUtil.Situacao.PDV_EMITIDO);
        }
        FrmCadPedidoFatura.get(this, doc);
    }

    protected void condicional() {
        if (!validarItens()) {
            return;
        }
        if (cliente == null) {
            JOptionPane.showMessageDialog(this, "Informe o consumidor antes de gerar o condicional!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            pesquisarCliente();
            if (cliente == null) {
                return;
            }
        }
        Doc doc = getDocumento();
        // A conditional sale always gets the conditional situation, whatever the document had.
        setSituacao(doc, DocUtil.Situacao.PDV_CONDICIONAL);
        FrmCadPedidoCondicional.get(SwingUtilities.getWindowAncestor(this), this, doc);
    }

    /**
     * The document and its items take the same situation (an orçamento reopened as a sale, a
     * conditional sale).
     */
    private void setSituacao(Doc doc, DocUtil.Situacao situacao) {
        doc.setSituacao(situacao);
        doc.getMovdocs().forEach(m -> m.setSituacao(situacao.getSituacao()));
    }

    protected void salvarOrcamento() {
        if (!validarItens()) {
            return;
        }
        Doc doc = getDocumento();
        doc.setSituacao(DocUtil.Situacao.ORCAMENTO);
        // An orçamento is saved with every item set to the orçamento situation and with no stock
        // movement.
        doc.getMovdocs().forEach(m -> {
            m.setSituacao(DocUtil.Situacao.ORCAMENTO.getSituacao());
            m.setMovEstoque(false);
        });
        gravar(doc, "Orçamento");
    }

    /**
     * Saves the document as it is; DocController.save answers true when the save failed.
     */
    protected void gravar(Doc doc, String descricao) {
        // Saved again, its cash entries in the open register are replaced: the register is opened first.
        boolean isGeraCaixa = doc.getTipoDoc() == DocUtil.TipoDoc.OS ? params.isOSGeraCaixa() : params.isPDVGeraCaixa();
        // Only when editing, with cash generation on for this document type and the register
        // closed, the register form opens and nothing is saved. The user then has to save again.
        if (doc.getEstado() == Estado.ALTERAR && isGeraCaixa && !caixaController.isCaixaAberto()) {
            FrmCaixaAbertura.get(null);
            return;
        }
        try {
            // The second argument is true when editing. On a failed save there is no notice and
            // the screen stays as it is.
            boolean isErro = docController.save(doc, doc.getEstado() == Estado.ALTERAR);
            if (!isErro) {
                Notificacao.monta().setMensagem(descricao + " nº " + doc.getNumero() + " gravado com sucesso!").get();
                // Only a successful save clears or closes the editor.
                reinicializaVenda();
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao gravar " + descricao, ex).get();
        }
    }

    protected void atualizarLista() {
        FrmPedidos.getInstancia().carregarTabela();
    }

    /**
     * Called when the document was saved: an order opened from the list closes, a new one is
     * cleared for the next sale.
     */
    @Override
    public void reinicializaVenda() {
        // The list is refreshed first, so it shows the saved document whether the window then
        // closes or clears.
        atualizarLista();
        if (estado != Estado.NOVO) {
            dispose();
            return;
        }
        // Clears items, client, observation, discount, surcharge and number. The seller and estado
        // NOVO stay for the next sale.
        tableModel.setRowCount(0);
        cliente = null;
        jlCliente.setText("Consumidor não identificado");
        jtaObs.setText("");
        jlVlrDesconto.setText("0,00");
        jlVlrAcrescimo.setText("0,00");
        numero = 0;
        atualizarTotais();
        jtfProdutoCodigo.requestFocus();
    }
}
