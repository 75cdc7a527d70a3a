/*
 * Turns one NF-e XML into a purchase note in two phases. Loading, reached from getInstancia with a
 * key or from the file chooser, goes through carregarXml: it clears the form, checks the XML,
 * finds the supplier and fills itens, the list the table shows row for row. The link, unlink and
 * factor actions then change those Item objects and redraw the table. Importing reads nfeProc,
 * fornecedor and itens together, registers the supplier if needed, turns each item into a MovDoc
 * and each duplicate into a payable, and hands the whole Doc to DocController in one save.
 */
package info.valnodor.erp.view.compra;

import br.com.swconsultoria.nfe.schema_4.enviNFe.TIpi;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNFe;
import br.com.swconsultoria.nfe.schema_4.enviNFe.TNfeProc;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.ClassfiscalController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.DocResumoController;
import info.valnodor.erp.controller.EquivalenciaNatOperController;
import info.valnodor.erp.controller.EquivalenciaSitTribController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.NatOperController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.ProdutoController;
import info.valnodor.erp.controller.SitTribController;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.entity.Classfiscal;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.EquivalenciaSitTrib;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.NatOper;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Produto;
import info.valnodor.erp.entity.ProdutoFornecedor;
import info.valnodor.erp.entity.SitTrib;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.importador.FatorarItem;
import info.valnodor.erp.entity.importador.FatorarRetorno;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.fiscal.XmlUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaProdutos;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableModel;
import javax.xml.bind.JAXBElement;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Imports a supplier's NF-e XML as a purchase note (NFF): shows the supplier, the items and the
 * totals, links each item to a registered product (or leaves it to be created), factors units
 * through FrmCadNotaEntradaFatorar / FrmFatorarMultiplos, and saves through
 * DocController.save, which creates the new products, the supplier links, the stock entry and the
 * payables. The XML comes from the downloaded documents (XMLs_DistDfe/&lt;chave&gt;-nfe.xml) or
 * from a file chosen with "Abrir XML".
 */
public final class FrmCadNFFornecedorXML extends JInternalFrame {

    /**
     * Holds the one open window. It is reset to null when the frame closes, so the next
     * getInstancia builds a fresh one.
     */
    private static FrmCadNFFornecedorXML instancia;

    private final DocController docController = new DocController();
    private final PessoaController pessoaController = new PessoaController();
    private final ProdutoController produtoController = new ProdutoController();
    private final ParametroController parametroController = new ParametroController();
    private final CidadeController cidadeController = new CidadeController();

    /**
     * Column names read by FrmCadNotaEntradaFatorar and FrmFatorarMultiplos through
     * getColumnIndex, so they must stay as they are.
     */
    private static final String[] COLUNAS = {"Item", "Referência", "Descrição", "UN", "Quantidade", "Valor", "Valor +Imposto",
            "Total", "Vlr. Acrescimo", "Vlr. Desconto", "Valor ICMS ST", "Valor IPI", "Fatorado", "UN Final", "Qtd. Final",
            "Cód. Produto", "Produto"};

    /**
     * No cell can be edited. Every change goes through the buttons, which modify the Item objects
     * and rebuild the rows.
     */
    private final DefaultTableModel tableModel = new DefaultTableModel(COLUNAS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable jTable = new JTable(tableModel);
    private final JLabel jlChave = new JLabel();
    private final JLabel jlNota = new JLabel();
    private final JLabel jlFornecedor = new JLabel();
    private final JLabel jlTotais = new JLabel();
    private final ButtonSalvar jbImportar = new ButtonSalvar();

    /**
     * Set only after the XML passes the checks in carregarXml; importar uses it as the sign that a
     * note is loaded.
     */
    private TNfeProc nfeProc;
    /**
     * Empty while the issuer is not registered; importar then registers it before building the
     * document.
     */
    private Optional<Pessoa> fornecedor = Optional.empty();
    /**
     * Kept in XML order, the same order as the table rows, so a selected row index is also an
     * index into this list.
     */
    private final List<Item> itens = new ArrayList<>();
    /**
     * Supplier product links loaded by carregarXml. They stay empty when the supplier is unknown,
     * so no item is pre-linked by reference then.
     */
    private List<ProdutoFornecedor> vinculos = new ArrayList<>();

    /**
     * One XML item with its factoring and its link to a product (idProduto 0 = new product).
     */
    private static final class Item {
        TNFe.InfNFe.Det det;
        String referencia;
        String barras;
        String descricao;
        String un;
        BigDecimal quantidade;
        BigDecimal valor;
        BigDecimal total;
        BigDecimal vlrAcrescimo = BigDecimal.ZERO;
        BigDecimal vlrDesconto = BigDecimal.ZERO;
        BigDecimal vlrFrete = BigDecimal.ZERO;
        BigDecimal vICMSST = BigDecimal.ZERO;
        BigDecimal vIPI = BigDecimal.ZERO;
        String cst = "";
        boolean fatorado;
        /**
         * X or / once the item is factored; aplicarFatorado turns any other returned operation
         * into /.
         */
        String operacao;
        BigDecimal fator;
        String unFinal;
        BigDecimal qtdFinal;
        Long idProduto = 0L;
        String nomeProduto;
        /**
         * True when the linked product already had a stored link for this supplier and reference.
         * movDoc passes it on as the link's update flag.
         */
        boolean vinculoExistente;

        /**
         * Unit price plus the per-unit share of ICMS ST and IPI. For example, price 10.00, ICMS ST
         * 3.00, IPI 2.00 and quantity 5 give 10.00 + 5.00 / 5 = 11.00. A zero quantity returns the
         * bare price instead of dividing by zero.
         */
        BigDecimal getValorImposto() {
            return quantidade.signum() == 0 ? valor : valor.add(vICMSST.add(vIPI).divide(quantidade, MathContext.DECIMAL32));
        }
    }

    /**
     * Reuses the open form. A non-blank key loads that key's downloaded XML, replacing whatever
     * was shown, while a blank key only returns the form.
     */
    public static FrmCadNFFornecedorXML getInstancia(String chave) {
        if (instancia == null) {
            instancia = new FrmCadNFFornecedorXML();
        }
        if (StringUtils.isNotBlank(chave)) {
            // The folder the downloaded XMLs are written to (JobBuscaNotasEntrada / FrmNFeEmitidasContra).
            String pasta = new ParametroController().getAll(List.of("FOPCSISTEMA-NFCOMPRA-BUSCARNOTASPASTA")).getNFCompraBuscarNotasPasta();
            // When the configured folder is not a directory, the XMLs_DistDfe folder under the
            // working directory is used. The file name is the key followed by -nfe.xml.
            pasta = new File(pasta).isDirectory() ? pasta : System.getProperty("user.dir") + File.separator + "XMLs_DistDfe";
            instancia.carregarXml(new File(pasta + File.separator + chave + "-nfe.xml"));
        }
        return instancia;
    }

    public FrmCadNFFornecedorXML() {
        // The four flags make the frame resizable, closable, maximizable and iconifiable.
        super("Importar NF-e de Fornecedor (XML)", true, true, true, true);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/icon.png")));
        getContentPane().setLayout(new BorderLayout());

        JPanel jpCabecalho = new JPanel(new MigLayout("insets 8, wrap 2", "[right][grow,fill]"));
        jpCabecalho.add(new JLabel("Chave:"));
        jpCabecalho.add(jlChave);
        jpCabecalho.add(new JLabel("Nota:"));
        jpCabecalho.add(jlNota);
        jpCabecalho.add(new JLabel("Fornecedor:"));
        jpCabecalho.add(jlFornecedor);
        jpCabecalho.add(new JLabel("Totais:"));
        jpCabecalho.add(jlTotais);
        getContentPane().add(jpCabecalho, BorderLayout.NORTH);

        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // AUTO_RESIZE_OFF keeps the seventeen columns at their own widths and lets the scroll pane
        // scroll sideways.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Keeps the view's column order equal to COLUNAS.
        jTable.getTableHeader().setReorderingAllowed(false);
        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // A double click on a row does the same as the F3 key and the link button.
                if (evt.getClickCount() == 2) {
                    vincularProduto();
                }
            }
        });
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);

        JPanel jpBotoes = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 8));
        jpBotoes.add(botao("Abrir XML...", this::abrirArquivo));
        jpBotoes.add(botao("Vincular produto (F3)", this::vincularProduto));
        jpBotoes.add(botao("Cadastrar como novo", this::desvincularProduto));
        jpBotoes.add(botao("Fatorar", this::fatorar));
        jpBotoes.add(botao("Fatorar múltiplos", this::fatorarMultiplos));
        jbImportar.setText("Importar (F12)");
        jbImportar.addActionListener(e -> importar());
        jpBotoes.add(jbImportar);
        ButtonFechar jbFechar = new ButtonFechar();
        jbFechar.setText("Fechar (Esc)");
        jbFechar.addActionListener(e -> dispose());
        jpBotoes.add(jbFechar);
        getContentPane().add(jpBotoes, BorderLayout.SOUTH);

        // Keys are caught on every component present at this point. F12 goes through doClick so it
        // runs the same listener as the import button.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        switch (evt.getKeyCode()) {
                            case KeyEvent.VK_F12:
                                jbImportar.doClick();
                                break;
                            case KeyEvent.VK_F3:
                                vincularProduto();
                                break;
                            case KeyEvent.VK_ESCAPE:
                                dispose();
                                break;
                            default:
                        }
                    }
                }));

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                instancia = null;
            }
        });
        setSize(1100, 560);
    }

    private static JButton botao(String texto, Runnable acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(e -> acao.run());
        return botao;
    }

    private void abrirArquivo() {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("XML da NF-e", "xml"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            carregarXml(chooser.getSelectedFile());
        }
    }

    /**
     * Reads the XML, checks it is an authorised NF-e addressed to the current company, finds the
     * supplier by CNPJ/CPF and IE and pre-links each item through the supplier's product codes
     * (produto_fornecedor) or, failing that, through the barcode.
     */
    private void carregarXml(File arquivo) {
        // Clearing first means a rejected file leaves an empty form with nfeProc null, so importar
        // cannot run on a previously loaded note.
        limpar();
        // A missing file and an XML that does not parse both end in the same warning.
        TNfeProc proc = arquivo.exists() ? XmlUtil.lerNfeXML(arquivo.getPath()) : null;
        if (proc == null || proc.getNFe() == null || proc.getNFe().getInfNFe() == null) {
            JOptionPane.showMessageDialog(this, "Arquivo XML de NF-e inválido: " + arquivo.getName(), "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        TNFe.InfNFe inf = proc.getNFe().getInfNFe();
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        // Both sides are compared as bare digits: the company's document loses its punctuation,
        // and the recipient's CNPJ is used when present, its CPF otherwise.
        String cnpjEmpresa = empresa.getCpfCnpj().replaceAll("\\D", "");
        String cnpjDest = inf.getDest() == null ? "" : StringUtils.defaultString(inf.getDest().getCNPJ(), inf.getDest().getCPF());
        if (!cnpjEmpresa.equals(cnpjDest)) {
            JOptionPane.showMessageDialog(this, "A NF-e não foi emitida para o CNPJ da empresa atual!", "Atenção", JOptionPane.WARNING_MESSAGE);
            return;
        }
        nfeProc = proc;

        TNFe.InfNFe.Emit emit = inf.getEmit();
        String cpfCnpjEmit = StringUtils.defaultString(emit.getCNPJ(), emit.getCPF());
        // The supplier is searched by the issuer's CNPJ or CPF together with its trimmed IE.
        fornecedor = pessoaController.find(Pessoa.TipoPessoa.FORNECEDOR, cpfCnpjEmit, StringUtils.trimToEmpty(emit.getIE()));

        // The digits of the Id attribute form the key shown here, which importar also stores in
        // the Doc.
        jlChave.setText(inf.getId().replaceAll("\\D", ""));
        jlNota.setText("n° " + inf.getIde().getNNF() + " - série " + inf.getIde().getSerie() + " - emissão " + inf.getIde().getDhEmi());
        jlFornecedor.setText(FormatterUtil.formatarCPFCNPJ(cpfCnpjEmit) + " - " + emit.getXNome()
                + (fornecedor.isPresent() ? " (código " + fornecedor.get().getId() + ")" : " (não cadastrado, será cadastrado ao importar)"));
        TNFe.InfNFe.Total.ICMSTot tot = inf.getTotal().getICMSTot();
        jlTotais.setText("Produtos " + FormatterUtil.currency(new BigDecimal(tot.getVProd()))
                + "   Frete " + FormatterUtil.currency(new BigDecimal(tot.getVFrete()))
                + "   ICMS ST " + FormatterUtil.currency(new BigDecimal(tot.getVST()))
                + "   IPI " + FormatterUtil.currency(new BigDecimal(tot.getVIPI()))
                + "   Desconto " + FormatterUtil.currency(new BigDecimal(tot.getVDesc()))
                + "   Total NF " + FormatterUtil.currency(new BigDecimal(tot.getVNF())));

        // All supplier links are read once per XML and filtered below for each item.
        vinculos = fornecedor.isPresent() ? produtoController.getAllFornecedor() : new ArrayList<>();
        for (TNFe.InfNFe.Det det : inf.getDet()) {
            Item item = new Item();
            TNFe.InfNFe.Det.Prod prod = det.getProd();
            item.det = det;
            item.referencia = prod.getCProd();
            // The 'SEM GTIN' marker is removed, which leaves an empty barcode that the barcode
            // search below skips.
            item.barras = StringUtils.trimToEmpty(prod.getCEAN()).replace("SEM GTIN", "");
            item.descricao = prod.getXProd();
            item.un = prod.getUCom();
            item.quantidade = new BigDecimal(prod.getQCom());
            item.valor = new BigDecimal(prod.getVUnCom());
            item.total = new BigDecimal(prod.getVProd());
            // Discount, other charges and freight are optional per item; valor reads a blank or
            // absent value as zero.
            item.vlrDesconto = valor(prod.getVDesc());
            item.vlrAcrescimo = valor(prod.getVOutro());
            item.vlrFrete = valor(prod.getVFrete());
            lerImpostos(det, item);

            // With no supplier the id is 0, which matches no stored link.
            Long idFornecedor = fornecedor.map(Pessoa::getId).orElse(0L);
            Optional<ProdutoFornecedor> vinculo = vinculos.stream()
                    .filter(v -> idFornecedor.equals(v.getIdFornecedor()) && item.referencia.equals(v.getReferencia()))
                    .findFirst();
            if (vinculo.isPresent()) {
                item.idProduto = vinculo.get().getIdProduto();
                item.nomeProduto = vinculo.get().getNomeProduto();
                item.vinculoExistente = true;
                // A stored link may carry the factoring saved with it. It is reapplied only when
                // both an operation and a positive factor are stored.
                if (StringUtils.isNotBlank(vinculo.get().getOperacao()) && ErpUtil.isMaiorQueZero(vinculo.get().getFator())) {
                    aplicarFator(item, vinculo.get().getOperacao(), vinculo.get().getFator(), vinculo.get().getUnFinal());
                }
            } else if (item.barras.matches("\\d{8}|\\d{12,14}")) {
                // This fallback runs only for codes of 8 or 12 to 14 digits: a 13-digit code
                // qualifies, an empty one does not. The product found must carry exactly that
                // barcode, and this path leaves vinculoExistente false.
                Optional<Produto> produto = produtoController.findById(item.barras, false);
                produto.filter(p -> item.barras.equals(p.getCodBarras())).ifPresent(p -> {
                    item.idProduto = p.getId();
                    item.nomeProduto = p.getNome();
                });
            }
            itens.add(item);
        }
        // The table is drawn once, after all items have been read.
        atualizarTabela();
    }

    /**
     * Converts an optional XML amount to BigDecimal, with null or blank meaning zero.
     */
    private static BigDecimal valor(String texto) {
        return StringUtils.isBlank(texto) ? BigDecimal.ZERO : new BigDecimal(texto);
    }

    /**
     * Scans the item's tax groups. IPI is read only when the taxed IPI group is present, and the
     * ICMS group supplies both the item's code and its ST value.
     */
    private static void lerImpostos(TNFe.InfNFe.Det det, Item item) {
        for (JAXBElement<?> e : det.getImposto().getContent()) {
            if (e.getValue() instanceof TIpi && ((TIpi) e.getValue()).getIPITrib() != null) {
                item.vIPI = valor(((TIpi) e.getValue()).getIPITrib().getVIPI());
            }
            if (e.getValue() instanceof TNFe.InfNFe.Det.Imposto.ICMS) {
                TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) e.getValue();
                // The item's CST (regime normal) or CSOSN (Simples Nacional) and its ICMS ST value.
                String vST = null;
                // Exactly one ICMS group is taken, the first non-null in this chain. Only the
                // groups read with an ST value here change vST.
                if (icms.getICMS00() != null) {
                    item.cst = icms.getICMS00().getCST();
                } else if (icms.getICMS10() != null) {
                    item.cst = icms.getICMS10().getCST();
                    vST = icms.getICMS10().getVICMSST();
                } else if (icms.getICMS20() != null) {
                    item.cst = icms.getICMS20().getCST();
                } else if (icms.getICMS30() != null) {
                    item.cst = icms.getICMS30().getCST();
                    vST = icms.getICMS30().getVICMSST();
                } else if (icms.getICMS40() != null) {
                    item.cst = icms.getICMS40().getCST();
                } else if (icms.getICMS51() != null) {
                    item.cst = icms.getICMS51().getCST();
                } else if (icms.getICMS60() != null) {
                    item.cst = icms.getICMS60().getCST();
                } else if (icms.getICMS70() != null) {
                    item.cst = icms.getICMS70().getCST();
                    vST = icms.getICMS70().getVICMSST();
                } else if (icms.getICMS90() != null) {
                    item.cst = icms.getICMS90().getCST();
                    vST = icms.getICMS90().getVICMSST();
                } else if (icms.getICMSSN101() != null) {
                    item.cst = icms.getICMSSN101().getCSOSN();
                } else if (icms.getICMSSN102() != null) {
                    item.cst = icms.getICMSSN102().getCSOSN();
                } else if (icms.getICMSSN201() != null) {
                    item.cst = icms.getICMSSN201().getCSOSN();
                    vST = icms.getICMSSN201().getVICMSST();
                } else if (icms.getICMSSN202() != null) {
                    item.cst = icms.getICMSSN202().getCSOSN();
                    vST = icms.getICMSSN202().getVICMSST();
                } else if (icms.getICMSSN500() != null) {
                    item.cst = icms.getICMSSN500().getCSOSN();
                } else if (icms.getICMSSN900() != null) {
                    item.cst = icms.getICMSSN900().getCSOSN();
                    vST = icms.getICMSSN900().getVICMSST();
                }
                // A group without an ST value leaves vST null, which becomes zero. When no listed
                // group is present, cst keeps its empty default.
                item.vICMSST = valor(vST);
            }
        }
    }

    /**
     * "X" multiplies the XML quantity by the factor, anything else divides it.
     */
    private static void aplicarFator(Item item, String operacao, BigDecimal fator, String unFinal) {
        item.fatorado = true;
        item.operacao = operacao;
        item.fator = fator;
        item.unFinal = unFinal;
        // For example, 2 boxes with factor 12 and X give 24. With any other operation, 24 and
        // factor 12 give 2, the division rounded to 7 significant digits by DECIMAL32.
        item.qtdFinal = "X".equals(operacao) ? item.quantidade.multiply(fator) : item.quantidade.divide(fator, MathContext.DECIMAL32);
    }

    /**
     * vinculos is not cleared here; carregarXml replaces it once a new XML passes its checks.
     */
    private void limpar() {
        nfeProc = null;
        fornecedor = Optional.empty();
        itens.clear();
        jlChave.setText("");
        jlNota.setText("");
        jlFornecedor.setText("");
        jlTotais.setText("");
        atualizarTabela();
    }

    private void atualizarTabela() {
        // The selection index is saved because setRowCount(0) drops the selection. It is restored
        // when that row still exists.
        int linha = jTable.getSelectedRow();
        tableModel.setRowCount(0);
        for (Item item : itens) {
            // Unlinked items show 'Novo' with their XML description; factored items also show the
            // final unit and quantity.
            tableModel.addRow(new Object[]{
                    item.det.getNItem(),
                    item.referencia,
                    item.descricao,
                    item.un,
                    item.quantidade.toPlainString(),
                    FormatterUtil.currency(item.valor, 4),
                    FormatterUtil.currency(item.getValorImposto(), 4),
                    FormatterUtil.currency(item.total),
                    FormatterUtil.currency(item.vlrAcrescimo),
                    FormatterUtil.currency(item.vlrDesconto),
                    FormatterUtil.currency(item.vICMSST),
                    FormatterUtil.currency(item.vIPI),
                    item.fatorado,
                    item.fatorado ? item.unFinal : "",
                    item.fatorado ? FormatterUtil.currency(item.qtdFinal, 4) : "",
                    item.idProduto == 0L ? "Novo" : String.valueOf(item.idProduto),
                    item.idProduto == 0L ? item.descricao : item.nomeProduto});
        }
        if (linha != -1 && linha < jTable.getRowCount()) {
            jTable.setRowSelectionInterval(linha, linha);
        }
    }

    /**
     * Indexing itens by the view row holds because no sorter is set and rows are added in itens
     * order.
     */
    private Item itemSelecionado() {
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um item!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return itens.get(linha);
    }

    private void vincularProduto() {
        Item item = itemSelecionado();
        if (item == null) {
            return;
        }
        // Cancelling the search leaves the item unchanged. Choosing a product relinks the item and
        // flags vinculoExistente only if that product, this supplier and this reference already
        // form a stored link.
        FrmPesquisaProdutos.getProduto(false).ifPresent(p -> {
            item.idProduto = p.getId();
            item.nomeProduto = p.getNome();
            Long idFornecedor = fornecedor.map(Pessoa::getId).orElse(0L);
            item.vinculoExistente = vinculos.stream().anyMatch(v -> p.getId().equals(v.getIdProduto())
                    && idFornecedor.equals(v.getIdFornecedor()) && item.referencia.equals(v.getReferencia()));
            atualizarTabela();
        });
    }

    private void desvincularProduto() {
        Item item = itemSelecionado();
        if (item != null) {
            // Id 0 makes the item a new product again, which movDoc builds from the XML data.
            item.idProduto = 0L;
            item.nomeProduto = null;
            item.vinculoExistente = false;
            atualizarTabela();
        }
    }

    private void fatorar() {
        // The row is read before itemSelecionado so that the factoring window and the itens lookup
        // use the same index.
        int linha = jTable.getSelectedRow();
        if (itemSelecionado() == null) {
            return;
        }
        // The factoring window reads this row through the table's columns. Only a FATORADO result
        // that carries an item changes anything.
        FatorarRetorno retorno = FrmCadNotaEntradaFatorar.open(jTable, linha).get();
        if (retorno != null && retorno.getRetorno() == FatorarRetorno.FATORADO && retorno.getItem() != null) {
            aplicarFatorado(itens.get(linha), retorno.getItem());
            atualizarTabela();
        }
    }

    private void fatorarMultiplos() {
        // With no XML loaded there is nothing to factor.
        if (itens.isEmpty()) {
            return;
        }
        FatorarRetorno retorno = FrmFatorarMultiplos.open(jTable).get();
        if (retorno != null && retorno.getRetorno() == FatorarRetorno.FATORADO && retorno.getItems() != null) {
            // Returned items are matched to itens by XML item number; a number without a match is
            // skipped.
            for (FatorarItem fatorado : retorno.getItems()) {
                itens.stream().filter(i -> i.det.getNItem().equals(fatorado.getItem())).findFirst()
                        .ifPresent(i -> aplicarFatorado(i, fatorado));
            }
            atualizarTabela();
        }
    }

    private static void aplicarFatorado(Item item, FatorarItem fatorado) {
        // Only the text before the first space is kept as the unit, so 'CX CAIXA' becomes 'CX'.
        // Any operation other than X is stored as /.
        String unFinal = StringUtils.substringBefore(StringUtils.trimToEmpty(fatorado.getUnFinal()), " ");
        aplicarFator(item, "X".equals(fatorado.getOperacao()) ? "X" : "/", fatorado.getFator(), unFinal);
    }

    private Parametros parametros() {
        // Parameters are read again at each import rather than kept from construction.
        return parametroController.getAll();
    }

    /**
     * Registers the XML issuer as a supplier when it is not registered yet.
     */
    private Optional<Pessoa> cadastrarFornecedor(TNFe.InfNFe.Emit emit) {
        Pessoa pessoa = new Pessoa();
        pessoa.setTipoPessoa(Pessoa.TipoPessoa.FORNECEDOR);
        String cpfCnpj = StringUtils.defaultString(emit.getCNPJ(), emit.getCPF());
        // A 14-digit document makes a company (J); any other length makes a person (F).
        pessoa.setTipo(cpfCnpj.length() == 14 ? "J" : "F");
        pessoa.setCpfCnpj(FormatterUtil.formatarCPFCNPJ(cpfCnpj));
        pessoa.setIe(StringUtils.trimToEmpty(emit.getIE()));
        pessoa.setNome(emit.getXNome());
        pessoa.setFantasia(StringUtils.defaultIfBlank(emit.getXFant(), emit.getXNome()));
        var ender = emit.getEnderEmit();
        if (ender != null) {
            pessoa.setEndereco(ender.getXLgr());
            pessoa.setNumero(ender.getNro());
            pessoa.setBairro(ender.getXBairro());
            pessoa.setComplemento(ender.getXCpl());
            pessoa.setCep(ender.getCEP());
            pessoa.setTelefone1(ender.getFone());
            // The city is looked up by the address's municipality code.
            pessoa.setCidade(cidadeController.find(ender.getCMun()));
        }
        // A true result from save ends with an empty Optional, which makes importar stop.
        // Otherwise the new record is read back to get its id.
        if (pessoaController.save(pessoa)) {
            return Optional.empty();
        }
        return pessoaController.find(Pessoa.TipoPessoa.FORNECEDOR, cpfCnpj, pessoa.getIe());
    }

    /**
     * Builds the NFF document from the XML and the item links and saves it. DocController creates
     * the products still unlinked, stores the supplier codes, raises the stock and writes the
     * payables from the XML's duplicates.
     */
    private void importar() {
        if (nfeProc == null) {
            JOptionPane.showMessageDialog(this, "Abra o XML da NF-e a importar!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        TNFe.InfNFe inf = nfeProc.getNFe().getInfNFe();
        try {
            // The supplier is registered before the duplicate check, since that check, every line
            // and every payable need its id.
            if (!fornecedor.isPresent()) {
                fornecedor = cadastrarFornecedor(inf.getEmit());
                if (!fornecedor.isPresent()) {
                    return;
                }
            }
            Pessoa forn = fornecedor.get();
            // Number, finality and freight mode are parsed as integers. A value that does not
            // parse throws and ends in the error dialog below.
            int numero = Integer.parseInt(inf.getIde().getNNF());
            String serie = inf.getIde().getSerie();
            // A note with the same type, number and series for this supplier stops the import
            // before anything is built.
            if (docController.isExiste(DocUtil.TipoDoc.NFF, numero, serie, forn)) {
                JOptionPane.showMessageDialog(this, "Esta NF-e (n° " + numero + " série " + serie + ") já foi importada para este fornecedor!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            Parametros params = parametros();
            LocalDateTime emissao = DataUtil.asLocalDateTime(inf.getIde().getDhEmi());
            TNFe.InfNFe.Total.ICMSTot tot = inf.getTotal().getICMSTot();

            Doc doc = new Doc();
            doc.setParams(params);
            doc.setTipoDoc(DocUtil.TipoDoc.NFF);
            doc.setTipo(DocUtil.Tipo.E);
            doc.setEstado(DocUtil.Estado.NOVO);
            // The note is stored as a new, authorised NFF entry (type E) with status 1.
            doc.setSituacao(DocUtil.Situacao.NFF_AUTORIZADA);
            doc.setStatus(1);
            doc.setNumero(numero);
            doc.setSerie(serie);
            doc.setCliForn(fornecedor);
            doc.setIdCliForn(forn.getId());
            doc.setNomeCliForn(forn.getNome());
            doc.setCpfCnpjCliForn(forn.getCpfCnpj());
            doc.setChave(inf.getId().replaceAll("\\D", ""));
            if (nfeProc.getProtNFe() != null && nfeProc.getProtNFe().getInfProt() != null) {
                doc.setProtocolo(nfeProc.getProtNFe().getInfProt().getNProt());
            }
            // Registration and entry dates are the current ones, while emission date and time come
            // from dhEmi.
            doc.setRegistro(LocalDateTime.now());
            doc.setDataEmissao(emissao.toLocalDate());
            doc.setHoraEmissao(emissao.toLocalTime());
            doc.setDataEntrada(LocalDate.now());
            doc.setFinalidade(Integer.parseInt(inf.getIde().getFinNFe()));
            doc.setFrete(Integer.parseInt(inf.getTransp().getModFrete()));
            doc.setVBCICMS(new BigDecimal(tot.getVBC()));
            doc.setVICMS(new BigDecimal(tot.getVICMS()));
            doc.setVBCICMSST(new BigDecimal(tot.getVBCST()));
            doc.setVICMSST(new BigDecimal(tot.getVST()));
            doc.setVIPI(new BigDecimal(tot.getVIPI()));
            doc.setVlrProdutos(new BigDecimal(tot.getVProd()));
            doc.setVlrFrete(new BigDecimal(tot.getVFrete()));
            doc.setVlrAcrescimos(new BigDecimal(tot.getVOutro()));
            doc.setVlrDescontos(new BigDecimal(tot.getVDesc()));
            doc.setVlrTotal(new BigDecimal(tot.getVNF()));
            if (inf.getInfAdic() != null) {
                doc.setObservacao1(inf.getInfAdic().getInfCpl());
            }

            // Lookup tables are read once here and shared by every movDoc call, instead of once
            // per item.
            List<UnidadeMedida> unidades = new UnMedController().getAll();
            List<Classfiscal> ncms = new ClassfiscalController().getAll();
            List<NatOper> natOpers = new NatOperController().getAll();
            var equivalencias = new EquivalenciaNatOperController().getAll();
            List<SitTrib> sitTribs = new SitTribController().getAll();
            List<EquivalenciaSitTrib> equivalenciasSitTrib = new EquivalenciaSitTribController().getAll();

            // Each item becomes one line in XML order. An exception in movDoc aborts the whole
            // import through the catch below.
            for (Item item : itens) {
                doc.getMovdocs().add(movDoc(doc, forn, params, item, unidades, ncms, natOpers, equivalencias, sitTribs, equivalenciasSitTrib));
            }

            // Duplicates in the XML make the note a term purchase with one payable per duplicate.
            // Without them the note is cash and no payable is created.
            if (inf.getCobr() != null && !inf.getCobr().getDup().isEmpty()) {
                doc.setCondPag(DocUtil.CondPag.A_PRAZO);
                // The payment method comes from a parameter. Null or 0 leaves the payables with id
                // 0 and an empty name.
                Long idFormaPag = Optional.ofNullable(params.getNFCompraFormaPagamentoXML()).orElse(0L);
                FormaPagamento formaPag = idFormaPag > 0L ? new FormaPagamentoController().findById(idFormaPag) : null;
                int parcela = 0;
                for (TNFe.InfNFe.Cobr.Dup dup : inf.getCobr().getDup()) {
                    parcela++;
                    BigDecimal vDup = new BigDecimal(dup.getVDup());
                    Financeiro titulo = new Financeiro();
                    titulo.setNumero(numero);
                    titulo.setSerie(serie);
                    // A numeric nDup such as '002' becomes parcel 2. A non-numeric one uses the
                    // running count, so the third duplicate gets 3.
                    titulo.setParcela(StringUtils.isNumeric(dup.getNDup()) ? Integer.parseInt(dup.getNDup()) : parcela);
                    titulo.setTipo(FinanceiroUtil.Tipo.P);
                    titulo.setSituacao(FinanceiroUtil.Situacao.A);
                    titulo.setDataEmissao(doc.getDataEmissao());
                    titulo.setDataVencimento(DataUtil.asLocalDate(dup.getDVenc(), "yyyy-MM-dd"));
                    titulo.setIdCliForn(forn.getId());
                    titulo.setNomeCliForn(forn.getNome());
                    // Each payable starts open, with its full value as total and balance and
                    // nothing paid.
                    titulo.setVlrTitulo(vDup);
                    titulo.setVlrAcrescimo(BigDecimal.ZERO);
                    titulo.setVlrDesconto(BigDecimal.ZERO);
                    titulo.setVlrTotal(vDup);
                    titulo.setVlrPago(BigDecimal.ZERO);
                    titulo.setVlrSaldo(vDup);
                    titulo.setIdFormaPag(formaPag == null ? 0L : formaPag.getId());
                    titulo.setNomeFormaPag(formaPag == null ? "" : formaPag.getNome());
                    doc.getFinanceiro().add(titulo);
                }
            } else {
                doc.setCondPag(DocUtil.CondPag.A_VISTA);
            }

            // DocController.save returns true when it failed (the error was already shown).
            if (docController.save(doc, false)) {
                return;
            }
            // The downloaded-document summary for this key is marked as imported only after a
            // successful save.
            new DocResumoController().setDocResumoImportado(doc.getChave(), true);
            JOptionPane.showMessageDialog(this, "NF-e n° " + numero + " de " + forn.getNome() + " importada com sucesso!", "ValnoDor", JOptionPane.INFORMATION_MESSAGE);
            dispose();
        } catch (Exception ex) {
            // Any failure while building or saving is shown here, and the form stays open with its
            // items.
            DialogException.open("Problemas ao importar NF-e do fornecedor", ex).get();
        }
    }

    private MovDoc movDoc(Doc doc, Pessoa forn, Parametros params, Item item, List<UnidadeMedida> unidades,
                          List<Classfiscal> ncms, List<NatOper> natOpers, List<info.valnodor.erp.entity.EquivalenciaNatOper> equivalencias,
                          List<SitTrib> sitTribs, List<EquivalenciaSitTrib> equivalenciasSitTrib) throws Exception {
        TNFe.InfNFe.Det.Prod prod = item.det.getProd();
        // Factored items enter in the final unit and quantity, unfactored ones as they appear in
        // the XML.
        BigDecimal quantidade = item.fatorado ? item.qtdFinal : item.quantidade;
        String unMed = item.fatorado ? item.unFinal : item.un;
        // Unit cost of the final unit: the item total (less discount) spread over the final
        // quantity; the additional cost also carries ICMS ST, IPI, freight and other charges.
        BigDecimal liquido = item.total.subtract(item.vlrDesconto);
        // For example, total 100.00, discount 10.00 and final quantity 24 give a unit cost of
        // 90.00 / 24 = 3.7500. With ICMS ST 6.00, IPI 4.00 and other charges 2.00, the additional
        // cost is 102.00 / 24 = 4.2500. A zero quantity falls back to the XML unit price for both.
        BigDecimal vlrUnitario = quantidade.signum() == 0 ? item.valor : liquido.divide(quantidade, 4, RoundingMode.HALF_UP);
        BigDecimal adicionais = item.vICMSST.add(item.vIPI).add(item.vlrFrete).add(item.vlrAcrescimo);
        BigDecimal vlrCustoAdc = quantidade.signum() == 0 ? vlrUnitario : liquido.add(adicionais).divide(quantidade, 4, RoundingMode.HALF_UP);

        MovDoc mov = new MovDoc();
        mov.setTipoDoc(DocUtil.TipoDoc.NFF);
        mov.setTipo(DocUtil.Tipo.E);
        // The XML item number becomes the line sequence.
        mov.setSequencia(Integer.parseInt(item.det.getNItem()));
        mov.setIdProduto(item.idProduto);
        mov.setUnMed(unMed);
        mov.setQuantidade(quantidade);
        mov.setVlrUnitario(vlrUnitario);
        mov.setVlrCustoAtual(vlrCustoAdc);
        mov.setVlrDesc(item.vlrDesconto);
        mov.setVlrAcr(item.vlrAcrescimo);
        mov.setVlrFrete(item.vlrFrete);
        mov.setvICMSST(item.vICMSST);
        mov.setvIPI(item.vIPI);
        mov.setDataMov(LocalDate.now());
        mov.setHoraMov(LocalTime.now());
        mov.setSituacao(1);
        // Whether the line moves stock comes from the purchase parameters.
        mov.setMovEstoque(params.isNFCompraBaixaEstoque());
        mov.setIdCliForn(forn.getId());
        mov.setNomeCliForn(forn.getNome());

        // An equivalence whose origin CFOP, as digits, equals the XML's replaces it with the
        // destination CFOP; otherwise the XML CFOP is kept. The nature is the first one whose
        // inside or outside CFOP equals the result, or none.
        String cfop = equivalencias.stream().filter(e -> prod.getCFOP().equals(e.getCfopOrigem().replaceAll("\\D", "")))
                .map(e -> e.getCfopDestino().replaceAll("\\D", "")).findFirst().orElse(prod.getCFOP());
        mov.setNatOper(natOpers.stream().filter(n -> cfop.equals(StringUtils.trimToEmpty(n.getCfopDentro()).replaceAll("\\D", ""))
                || cfop.equals(StringUtils.trimToEmpty(n.getCfopFora()).replaceAll("\\D", ""))).findFirst());
        // The NCM matches when the stored code, stripped of punctuation, equals the XML code.
        Optional<Classfiscal> classfiscal = ncms.stream().filter(c -> StringUtils.trimToEmpty(c.getNcm()).replaceAll("\\D", "").equals(prod.getNCM())).findFirst();
        mov.setClassfiscal(classfiscal);
        // The XML's CST/CSOSN through the sit. trib. equivalence (a row of the item's CFOP before a
        // "*" row), its destination read as a CSOSN under Simples Nacional and as a CST otherwise;
        // without a usable equivalence, the XML's own code.
        Function<SitTrib, String> codigo = FrmPrincipal.getEmpresaAtual().isSimplesNacional() ? SitTrib::getCsosn : SitTrib::getCst;
        // Sorting on the boolean puts rows with the exact CFOP (false) before '*' rows (true). A
        // destination missing from the registered codes is passed over in favour of the next row.
        String sitTribDestino = equivalenciasSitTrib.stream().filter(e -> item.cst.equals(e.getSittribOrigem())
                && (prod.getCFOP().equals(e.getCfopOrigem()) || "*".equals(e.getCfopOrigem())))
                .sorted(Comparator.comparing(e -> "*".equals(e.getCfopOrigem())))
                .map(EquivalenciaSitTrib::getSittribDestino)
                .filter(d -> sitTribs.stream().anyMatch(s -> d.equals(codigo.apply(s))))
                .findFirst().orElse(item.cst);
        // An item without any ICMS code gets no tax situation.
        mov.setSitTrib(sitTribs.stream().filter(s -> !item.cst.isEmpty() && sitTribDestino.equals(codigo.apply(s))).findFirst());

        Produto produto;
        // A new product is built from the XML: name cut to 120 characters, barcode, unit matched
        // case-insensitively to the final unit, the line's fiscal links, CEST and origin '0'.
        if (item.idProduto == 0L) {
            produto = new Produto();
            produto.setNome(StringUtils.left(item.descricao, 120));
            produto.setCodBarras(item.barras);
            produto.setUn(unidades.stream().filter(u -> u.getUnMed().equalsIgnoreCase(unMed)).findFirst());
            produto.setClassfiscal(classfiscal);
            produto.setNatOper(mov.getNatOper());
            produto.setSitTrib(mov.getSitTrib());
            produto.setCest(prod.getCEST());
            produto.setOrig("0");
        } else {
            produto = produtoController.findById(item.idProduto);
        }
        // Both new and linked products carry this note's unit and additional costs on the line.
        produto.setVlrCusto(vlrUnitario);
        produto.setVlrCustoAdc(vlrCustoAdc);
        mov.setProduto(produto);
        mov.setNomeProduto(produto.getNome());
        mov.setCodBarras(produto.getCodBarras());

        // The link records reference, barcode, price and emission date. An existing link is
        // flagged for update, and a factored one carries the XML unit, final unit, operation and
        // factor, the same fields carregarXml reads from stored links.
        ProdutoFornecedor vinculo = new ProdutoFornecedor();
        vinculo.setIdProduto(item.idProduto);
        vinculo.setIdFornecedor(forn.getId());
        vinculo.setNomeFornecedor(forn.getNome());
        vinculo.setReferencia(item.referencia);
        vinculo.setBarras(item.barras);
        vinculo.setValor(vlrUnitario);
        vinculo.setDataUltCompra(doc.getDataEmissao());
        vinculo.setAtualizar(item.vinculoExistente);
        vinculo.setSalvarFatoracao(item.fatorado);
        if (item.fatorado) {
            vinculo.setUnXML(item.un);
            vinculo.setUnFinal(item.unFinal);
            vinculo.setOperacao(item.operacao);
            vinculo.setFator(item.fator);
        }
        mov.setProdutoFornecedor(vinculo);
        return mov;
    }
}
