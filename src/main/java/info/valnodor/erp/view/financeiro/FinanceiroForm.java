/*
 * Shows one receivable or payable title (Financeiro) for creation or editing, with the kind chosen
 * by the FinanceiroUtil.Tipo given to the constructor. The constructor builds the widgets and
 * reads per-type preferences from ErpApplication.EProp and a filtered set of system parameters. It
 * then either reloads an existing title through setFinanceiro or prepares a blank one with
 * defaults. Lookup buttons fill CLIFORN, VENDEDOR, FORMAPAGAMENTO and BANCO, and focus-lost
 * handlers keep totals current through calcular. salvar validates, copies every field into
 * financeiroAtual on the event thread, optionally splits the title into installments on a second
 * CardLayout page and checks customer credit, then hands persistence to FinanceiroController in a
 * SwingWorker.
 */
package info.valnodor.erp.view.financeiro;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.editor.EDateTableEditor;
import info.valnodor.erp.components.panel.PanelFinanceiroStatus;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.CentroCustoController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.PlanoContaController;
import info.valnodor.erp.controller.RetornoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.CentroCusto;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.PagFin;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.PlanoConta;
import info.valnodor.erp.entity.RetornoTitulo;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaBancos;
import info.valnodor.erp.view.pesquisa.FrmPesquisaFormaPagamento;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.AvisoLimiteDeCredito;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance edits one title. financeiroAtual is the entity written on save, and
 * editandoFinanceiro tells an update from an insert. The upper-case fields hold the related
 * records currently picked in the lookup dialogs, which salvar copies into the entity as
 * Optionals. The nested Eventos listener gives every component the same keyboard shortcuts. The
 * CardLayout in jpAlternaParcela swaps between the tabbed editor and the installment review table.
 */
public final class FinanceiroForm extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadFinanceiro");
    /**
     * Controllers are created per form instance. Of all their calls in this class, only the save
     * or update at the end of salvar runs off the event thread; lookups, validation and the credit
     * query all run on the event thread.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();
    private final PessoaController pessoaController = new PessoaController();
    private final ParametroController parametroController = new ParametroController();
    private final PlanoContaController planoContaController = new PlanoContaController();
    private final CentroCustoController centroCustoController = new CentroCustoController();
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    private final RetornoController retornoController = new RetornoController();
    /**
     * Filled once in the constructor with every account plan. comboPlanoConta filters this cached
     * list by kind each time it rebuilds the combo, so it never queries the controller again while
     * the form is open.
     */
    private List<PlanoConta> planoContas = new ArrayList<>();
    /**
     * Cost centres are loaded once, and CentroCusto.empty() is inserted at index 0. The same list
     * feeds both the header combo and the cell editor of the installment table's Centro Custo
     * column, so the blank choice is offered in both places.
     */
    private List<CentroCusto> centroCustos = new ArrayList<>();
    /**
     * Customer or supplier picked through the search dialog. It stays null when nothing is picked,
     * even if a free-text name was typed into jtfNomeCliForn, and validarCampos refuses to save
     * while it is null.
     */
    private Pessoa CLIFORN = null;
    /**
     * Salesperson; it can only be picked for receivables, because the constructor hides its
     * controls for payables. salvar wraps it in Optional.ofNullable, so null is stored as an empty
     * Optional.
     */
    private Pessoa VENDEDOR = null;
    /**
     * Payment method, required by validarCampos. When it is set through setFormaPagamento and
     * carries a bank, that bank also replaces BANCO and the boleto option fields. It is copied
     * into financeiroAtual before preencheQuebraParcelas reads its business-day flag.
     */
    private FormaPagamento FORMAPAGAMENTO = null;
    /**
     * Bank behind the boleto options. salvar stores both the Optional and the bank id, setting the
     * id to null when no bank is chosen.
     */
    private Banco BANCO = null;
    /**
     * System parameters fetched with the key filter built in the constructor. They supply defaults
     * for new titles, and preencheQuebraParcelas reads them to decide whether the title value is
     * divided among installments.
     */
    private Parametros params = null;
    /**
     * R for receivables, P for payables, assigned once in the constructor. It selects the window
     * title, labels, preference keys, account-plan filter, party type in searches, validation
     * wording and which query screen gets refreshed.
     */
    private FinanceiroUtil.Tipo TIPO;
    /**
     * Entity under edit. A new form starts with a fresh Financeiro of TipoDoc AE, and an edit form
     * uses the instance returned by FinanceiroController.find. salvar overwrites its fields from
     * the widgets before each save or update. In split mode this same reference is placed in the
     * hidden last column of every installment row.
     */
    private Financeiro financeiroAtual = null;
    /**
     * Payments last loaded by carregarPagamentos. The whole list is passed to deletePagFin when a
     * single row is removed.
     */
    private List<PagFin> pagamentos = new ArrayList<>();
    /**
     * True only when the constructor received an existing title. It skips the number, series and
     * duplicate checks in validarCampos, skips installment generation and the credit check in
     * preparar, and routes the save to update instead of save.
     */
    private boolean editandoFinanceiro = false;
    /**
     * ObjectTableModel column specs have the form field:Header, separated by commas. Each field
     * name is resolved on RetornoTitulo through this resolver to fill the bank-return history
     * table.
     */
    AnnotationResolver resolverRetorno = new AnnotationResolver(RetornoTitulo.class);
    @SuppressWarnings("rawtypes")
    final ObjectTableModel<RetornoTitulo> tableModelRetorno
            = new ObjectTableModel(resolverRetorno, "numeroRetorno:Número Retorno,"
                    + "ocorrenciaCodigo:Codigo,"
                    + "ocorrencia:Ocorrência,"
                    + "dataImportacao:Importado,"
                    + "motivo:Motivo");
    /**
     * Payment rows for the Pagamentos tab. getValue(row) returns the PagFin behind a row, which
     * jbRemoverPagamentoActionPerformed relies on. No row sorter is installed on jTableTitulos, so
     * a selected view row equals the model row.
     */
    AnnotationResolver resolverPagFin = new AnnotationResolver(PagFin.class);
    @SuppressWarnings("rawtypes")
    final ObjectTableModel<PagFin> tableModelPagFin
            = new ObjectTableModel(resolverPagFin, "pgt:#,"
                    + "numero:Número,"
                    + "serie:Série,"
                    + "parcela:Parcela,"
                    + "valor:Valor,"
                    + "nomeFormaPag:Forma Pag.,"
                    + "dataLanc:Data Pag.");
    /**
     * The pickers are bound to jftfEmissao and jftfVencimento in initComponents. salvar and
     * setFinanceiro work through getSelectedDate and setSelectedDate rather than parsing the text
     * fields.
     */
    private DatePicker dpEmissao;
    private DatePicker dpVencimento;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel15;
    private JLabel jLabel16;
    private JLabel jLabel17;
    private JLabel jLabel18;
    private JLabel jLabel19;
    private JLabel jLabel2;
    private JLabel jLabel20;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel23;
    private JLabel jLabel24;
    private JLabel jLabel25;
    private JLabel jLabel26;
    private JLabel jLabel27;
    private JLabel jLabel28;
    private JLabel jLabel29;
    private JLabel jLabel3;
    private JLabel jLabel30;
    private JLabel jLabel31;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelCountDigits;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JScrollPane jScrollPane5;
    private JTabbedPane jTabbedPane1;
    private JTable jTableParcelas;
    private JTable jTableTitulos;
    private ButtonPesquisar jbBanco;
    private ButtonPesquisar jbBuscarCliente;
    private ButtonPrimary jbCopiarLinhaDigitavel;
    private ButtonFechar jbFechar;
    private ButtonPesquisar jbFormaPag;
    private JButton jbParcelasVoltar;
    private ButtonRemover jbRemoverBanco;
    private ButtonRemover jbRemoverCliente;
    private ButtonRemover jbRemoverFormaPagamento;
    private ButtonExcluir jbRemoverPagamento;
    private ButtonRemover jbRemoverVendedor;
    private ButtonSalvar jbSalvar;
    private ButtonPesquisar jbVendedor;
    private JComboBox<CentroCusto> jcbCentroCusto;
    private JComboBox<String> jcbEspecieTitulo;
    private JComboBox<String> jcbNegativarAutomatico;
    private JCheckBox jcbObterNumeroComSerie;
    private JComboBox<PlanoConta> jcbPlanoConta;
    private JComboBox<String> jcbProtestar;
    private JCheckBox jcbQuebrarParcela;
    private JFormattedTextField jftfEmissao;
    private JFormattedTextField jftfVencimento;
    private JFormattedTextField jftfVlrAcrescimo;
    private JFormattedTextField jftfVlrDesconto;
    private JFormattedTextField jftfVlrJuros;
    private JFormattedTextField jftfVlrMulta;
    private JFormattedTextField jftfVlrTitulo;
    private JLabel jlCarregando;
    private JLabel jlCliForn;
    private JTextField jlNomeBanco;
    private JTextField jlNomeFormaPag;
    private JTextField jlNomeVendedor;
    private ELabel jlRemessaNumero;
    private PanelFinanceiroStatus jlSituacao;
    private JLabel jlVendedor;
    private JLabel jlVendedor1;
    private JLabel jlVendedor2;
    private JFormattedTextField jlVlrPago;
    private JFormattedTextField jlVlrSaldo;
    private JFormattedTextField jlVlrTotal;
    private EPanelRound jpAlternaParcela;
    private JPanel jpNorth;
    private JPanel jpObs;
    private JPanel jpPagamentos;
    private JPanel jpPrincipal;
    private JPanel jpSouth;
    private JProgressBar jpbCarregar;
    private JTable jtHistoricoDeArquivos;
    private JTextArea jtaObs;
    private JTextArea jtaObsMesagemBoleto;
    private JTextField jtfCodigoDeBarras;
    private ETextField jtfLinhaDigitavel;
    private JTextField jtfLocaisDePagamento;
    private ETextField jtfNomeCliForn;
    private ETextField jtfNossoNumero;
    private JTextField jtfParcela;
    private ETextField jtfProtestarDias;
    private JTextField jtfSerie;
    private JTextField jtfTitulo;
    private ETextField jtfVlrJurosPercentual;
    private ETextField jtfVlrMultaPercentual;
    private JTabbedPane jtpCenter;

    /**
     * Returns this frame. The save lambda uses it because a plain this there refers to the
     * anonymous SwingWorker.
     */
    public FinanceiroForm getInstancia() {
        return this;
    }

    /**
     * Opens the form for a new title of the given kind; a null title selects the creation path of
     * the main constructor.
     */
    public FinanceiroForm(FinanceiroUtil.Tipo tipo) {
        this(tipo, null);
    }

    /**
     * With financeiro null it prepares a new title, and otherwise it reloads that title for
     * editing. initComponents must run first, because every later step touches its widgets. TIPO,
     * the cached lists and params must be set before setFinanceiro or the default combos run,
     * since those read them.
     */
    public FinanceiroForm(FinanceiroUtil.Tipo tipo, Financeiro financeiro) {
        initComponents();
        // FlatLaf client property that gives the bottom button bar the surface-ground style class
        // of the look and feel.
        jpSouth.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jTableTitulos.setModel(tableModelPagFin);
        StripedCellRenderer renderer = new StripedCellRenderer();
        jTableTitulos.setDefaultRenderer(Object.class, renderer);
        // JTable uses a column's own renderer first and otherwise looks up a default by column
        // class. Setting the striped renderer on each column, and not only for Object, stripes
        // columns that report Number or another class with a registered default renderer too.
        IntStream.range(0, jTableTitulos.getColumnCount())
                .forEach(i -> jTableTitulos.getColumnModel().getColumn(i).setCellRenderer(renderer));
        jTableParcelas.setDefaultRenderer(Object.class, new StripedCellRenderer());
        // Column 3 is Vencimento. It holds the LocalDate values written by preencheQuebraParcelas,
        // is edited through EDateTableEditor, and is cast back to LocalDate in
        // preencheQuebraParcelasFinalizar.
        TableColumn col = jTableParcelas.getColumnModel().getColumn(3);
        col.setCellEditor(new EDateTableEditor());
        jtHistoricoDeArquivos.setModel(tableModelRetorno);
        jtHistoricoDeArquivos.setDefaultRenderer(Object.class, new StripedCellRenderer());
        // New titles start with today's emission date and a due date one month later.
        // setFinanceiro overwrites both when editing.
        dpEmissao.now();
        dpVencimento.setSelectedDate(LocalDate.now().plusMonths(1));
        // On key release, Enter or Tab in the emission field moves to the due date, and the next
        // listener moves from the due date to the title value.
        jftfEmissao.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_TAB) {
                    jftfVencimento.requestFocus();
                }
            }
        });
        jftfVencimento.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_TAB) {
                    jftfVlrTitulo.requestFocus();
                }
            }
        });
        // Nosso número accepts only digits, at most 20, while both percentage fields use the
        // currency-style restriction provided by ETextField.
        jtfNossoNumero.somenteNumeros();
        jtfNossoNumero.limitarTamanho(20);
        jtfVlrJurosPercentual.somenteMoeda();
        jtfVlrMultaPercentual.somenteMoeda();
        // The loading label and progress bar stay hidden until preparar decides the save will go
        // ahead; done() hides them again.
        jlCarregando.setVisible(false);
        jpbCarregar.setVisible(false);
        // The shortcut listener is added to every JComponent found in the content pane at this
        // point, so the F keys and Escape work wherever focus is. Components created later do not
        // get it.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new FinanceiroForm.Eventos()));
        this.TIPO = tipo;
        // Payables relabel the party as supplier and hide the salesperson row. Eventos checks
        // jbVendedor.isVisible(), so F3 does nothing on a payable form.
        switch (tipo) {
            case R:
                this.setTitle("Financeiro - Contas a Receber");
                break;
            case P:
                this.setTitle("Financeiro - Contas a Pagar");
                jlCliForn.setText("Fornecedor (F1):");
                jlVendedor.setVisible(false);
                jbVendedor.setVisible(false);
                jlNomeVendedor.setVisible(false);
                jbRemoverVendedor.setVisible(false);
                jpPrincipal.revalidate();
                break;
            default:
                break;
        }
        // The split-installments checkbox starts from a per-type preference that
        // jcbQuebrarParcelaActionPerformed writes back on every click. A missing key reads as
        // false.
        boolean quebrarParcelas = ErpApplication.EProp.prop().getBoolean(TIPO == FinanceiroUtil.Tipo.R
                ? "contas.receber.quebra.parcelas"
                : "contas.pagar.quebra.parcelas", false);
        jcbQuebrarParcela.setSelected(quebrarParcelas);
        // With automatic numbering on, the title field is disabled and the series is prefilled
        // from the value the last save stored. validarCampos then turns the blank title into 0.
        // Without it the stored series is not used at all.
        boolean obterNumeroSerie = ErpApplication.EProp.prop().getBoolean(TIPO == FinanceiroUtil.Tipo.R
                ? "contas.receber.obter.numero.serie"
                : "contas.pagar.obter.numero.serie", false);
        jcbObterNumeroComSerie.setSelected(obterNumeroSerie);
        jtfTitulo.setEnabled(!obterNumeroSerie);
        if (obterNumeroSerie) {
            jtfSerie.setText(ErpApplication.EProp.prop().getString(TIPO == FinanceiroUtil.Tipo.R
                    ? "contas.receber.serie.manual"
                    : "contas.pagar.serie.manual", ""));
        }
        // Both lists are loaded before any combo is built. The default path and setFinanceiro
        // below both end in comboPlanoConta and comboCentroCusto, which read them.
        planoContas = planoContaController.getAll();
        centroCustos = centroCustoController.getAll();
        // Putting the blank cost centre at index 0 makes it the first item of the cell-editor
        // combo here and of jcbCentroCusto. A combo selects its first added item, so blank is the
        // default in both.
        centroCustos.add(0, CentroCusto.empty());
        // Cell editor for the installment table's Centro Custo column. The column is found by
        // header name, so the lookup does not depend on the column's position.
        JComboBox<CentroCusto> sitTribsColuna = new JComboBox<>(centroCustos.toArray(new CentroCusto[0]));
        ((JLabel) sitTribsColuna.getRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
        jTableParcelas.getColumnModel().getColumn(jTableParcelas.getColumnModel().getColumnIndex("Centro Custo"))
                .setCellEditor(new DefaultCellEditor(sitTribsColuna));
        // Keys of the system parameters this form reads. parametroController.getAll returns their
        // values packed into the single Parametros object kept in params.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-FINGERAL-PARCELASDIVIDETOTALTITULO");
        filtro.add("FOPCSISTEMA-FINPAGAR-IDCENTROCUSTO");
        filtro.add("FOPCSISTEMA-FINPAGAR-IDPLANOCONTA");
        filtro.add("FOPCSISTEMA-FINRECEBER-IDCENTROCUSTO");
        filtro.add("FOPCSISTEMA-FINRECEBER-IDPLANOCONTA");
        filtro.add("FOPCSISTEMA-FINRECEBER-IDFORMAPAG");
        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
        params = parametroController.getAll(filtro);
        // Edit path: setFinanceiro reloads the title from the database and fills every field,
        // including payments and, for receivables, the return history.
        if (financeiro != null) {
            this.editandoFinanceiro = true;
            setFinanceiro(financeiro);
            // This check must follow setFinanceiro, because carregarPagamentos inside it
            // re-enables Salvar whenever the title has no payments. A title with both a nosso
            // número and a non-zero remittance number is left with Salvar disabled.
            if (StringUtils.isNotBlank(financeiro.getNossoNumero()) && financeiro.getRemessaNumero() != 0) {
                jbSalvar.setEnabled(false);
            }
        } else {
            // New-title path. TipoDoc AE is set on the fresh entity, and the plan, cost centre and
            // payment method defaults come from the parameters of the matching kind.
            Financeiro padrao = new Financeiro();
            padrao.setTipoDoc(DocUtil.TipoDoc.AE);
            financeiroAtual = padrao;
            boolean isContaReceber = (tipo == FinanceiroUtil.Tipo.R);
            comboPlanoConta(isContaReceber ? params.getFinReceberIdPlanoConta() : params.getFinPagarIdPlanoConta());
            comboCentroCusto(isContaReceber ? params.getFinReceberIdCentroCusto() : params.getFinPagarIdCentroCusto());
            // Only receivables get a default payment method, and only when its parameter is
            // non-zero. setFormaPagamento may also apply that method's bank, which overwrites the
            // interest and fine percentage fields with the bank's own.
            if (isContaReceber && params.getFinReceberIdFormaPag() != 0) {
                FormaPagamento formaPagamento = formaPagamentoController.findById(params.getFinReceberIdFormaPag());
                setFormaPagamento(formaPagamento);
            }
            // These run after the payment method, so positive interest and fine parameters win
            // over any bank percentages set just before. compareTo returning 1 means strictly
            // greater than zero. The receivable parameters are used for payable forms as well.
            if (params.getFinReceberJuros().compareTo(BigDecimal.ZERO) == 1) {
                jtfVlrJurosPercentual.setText(FormatterUtil.currency(params.getFinReceberJuros()));
            }
            if (params.getFinReceberMulta().compareTo(BigDecimal.ZERO) == 1) {
                jtfVlrMultaPercentual.setText(FormatterUtil.currency(params.getFinReceberMulta()));
            }
        }
        // The focus request is deferred so it runs after construction finishes. For an edit, title
        // and series are both disabled, so focus lands on the value field with its text selected.
        SwingUtilities.invokeLater(() -> {
            if (jtfTitulo.isEnabled()) {
                jtfTitulo.requestFocus();
            } else if (jtfSerie.isEnabled()) {
                jtfSerie.requestFocus();
            } else {
                jftfVlrTitulo.requestFocus();
                jftfVlrTitulo.selectAll();
            }
        });
    }

    /**
     * Keyboard shortcuts: F12 saves, F1 searches the party, F2 the payment method, F3 the
     * salesperson and Escape closes. doClick goes through the button's model, which ignores
     * presses while the button is disabled. So F12 does nothing while Salvar is disabled, for
     * example on a title with payments.
     */
    class Eventos extends KeyAdapter {

        @Override
        public void keyReleased(KeyEvent e) {
            if (e.getKeyCode() == KeyEvent.VK_F12) {
                jbSalvar.doClick();
            }
            if (e.getKeyCode() == KeyEvent.VK_F1) {
                jbBuscarCliente.doClick();
            }
            if (e.getKeyCode() == KeyEvent.VK_F2) {
                jbFormaPag.doClick();
            }
            if (e.getKeyCode() == KeyEvent.VK_F3 && jbVendedor.isVisible()) {
                jbVendedor.doClick();
            }
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }

    /**
     * Reloads the title through FinanceiroController.find, replaces financeiroAtual with the
     * loaded instance and copies every value into the widgets. It is also called after a payment
     * is deleted to refresh totals and payments. If nothing is found, a message is shown and the
     * form keeps whatever it held before.
     */
    private void setFinanceiro(Financeiro financeiroBuscar) {
        Optional<Financeiro> optFinanceiro = financeiroController.find(financeiroBuscar);
        if (!optFinanceiro.isPresent()) {
            Notificacao.monta().setMensagem("Oops!<br/>Não foi possível encontrar título!").get();
            return;
        }
        this.financeiroAtual = optFinanceiro.get();
        jlSituacao.setSituacao(financeiroAtual.getSituacao());
        jtfTitulo.setText(String.valueOf(financeiroAtual.getNumero()));
        jtfSerie.setText(financeiroAtual.getSerie());
        jtfParcela.setText(String.valueOf(financeiroAtual.getParcela()));
        // Number, series, installment and both checkboxes are locked for an existing title.
        // validarCampos does not recheck them when editandoFinanceiro is set.
        jtfTitulo.setEnabled(false);
        jcbObterNumeroComSerie.setEnabled(false);
        jtfSerie.setEnabled(false);
        jtfParcela.setEnabled(false);
        jcbQuebrarParcela.setEnabled(false);
        // A linked party goes through setCliForn, which makes the name field read-only. A title
        // stored with only a free-text name keeps the field editable and CLIFORN null, so
        // validarCampos will ask for a party before it can be saved.
        if (financeiroAtual.getCliForn().isPresent()) {
            setCliForn(financeiroAtual.getCliForn().get());
        } else {
            jtfNomeCliForn.setEditable(true);
            jtfNomeCliForn.setText(financeiroAtual.getNomeCliForn());
        }
        if (financeiroAtual.getFormaPagamento().isPresent()) {
            FORMAPAGAMENTO = financeiroAtual.getFormaPagamento().get();
            jlNomeFormaPag.setText(financeiroAtual.getFormaPagamento().get().getNome());
        }
        if (financeiroAtual.getVendedor().isPresent()) {
            VENDEDOR = financeiroAtual.getVendedor().get();
            jlNomeVendedor.setText(financeiroAtual.getVendedor().get().getNome());
        }
        // The bank is assigned directly rather than through setBanco. That way the title's own
        // protest, rate and negativação values, filled in below, are not replaced by the bank's
        // defaults.
        if (financeiroAtual.getBanco().isPresent()) {
            BANCO = financeiroAtual.getBanco().get();
            jlNomeBanco.setText(BANCO.getId() + " - " + BANCO.getDescricao());
        }
        dpEmissao.setSelectedDate(financeiroAtual.getDataEmissao());
        dpVencimento.setSelectedDate(financeiroAtual.getDataVencimento());
        jftfVlrTitulo.setText(FormatterUtil.currency(financeiroAtual.getVlrTitulo()));
        jftfVlrAcrescimo.setText(FormatterUtil.currency(financeiroAtual.getVlrAcrescimo()));
        jftfVlrJuros.setText(FormatterUtil.currency(financeiroAtual.getJuros()));
        jftfVlrMulta.setText(FormatterUtil.currency(financeiroAtual.getMulta()));
        jftfVlrDesconto.setText(FormatterUtil.currency(financeiroAtual.getVlrDesconto()));
        jlVlrPago.setText(FormatterUtil.currency(financeiroAtual.getVlrPago()));
        jlVlrSaldo.setText(FormatterUtil.currency(financeiroAtual.getVlrSaldo()));
        jlVlrTotal.setText(FormatterUtil.currency(financeiroAtual.getVlrTotal()));
        jtaObs.setText(financeiroAtual.getObservacao());
        jtaObsMesagemBoleto.setText(financeiroAtual.getObservacaoBoleto());
        jtfNossoNumero.setText(financeiroAtual.getNossoNumero());
        jlRemessaNumero.setText(String.valueOf(financeiroAtual.getRemessaNumero()));
        // setCodigo selects the species entry starting with the stored code. The protest and
        // negativação combos map false to index 0 (NÃO) and true to index 1 (SIM).
        setCodigo(jcbEspecieTitulo, financeiroAtual.getEspecieTitulo());
        jcbProtestar.setSelectedIndex(financeiroAtual.isProtestar() ? 1 : 0);
        // Protest days are editable only when protest is on, the same rule
        // jcbProtestarItemStateChanged applies when the combo changes.
        jtfProtestarDias.setEditable(financeiroAtual.isProtestar());
        jtfProtestarDias.setText(String.valueOf(financeiroAtual.getProtestarDias()));
        jtfVlrJurosPercentual.setText(FormatterUtil.currency(financeiroAtual.getPerJuros()));
        jtfVlrMultaPercentual.setText(FormatterUtil.currency(financeiroAtual.getPerMulta()));
        jtfLinhaDigitavel.setText(financeiroAtual.getLinhaDigitavel());
        jcbNegativarAutomatico.setSelectedIndex(financeiroAtual.isNegativacaoAutomatica() ? 1 : 0);
        jtfLocaisDePagamento.setText(financeiroAtual.getLocaisDePagamento());
        jtfCodigoDeBarras.setText(financeiroAtual.getDigitableBarcodeLine());
        // An absent plan or cost centre passes 0. Unless some entry has id 0, nothing matches, and
        // the combo stays on its first, blank entry.
        comboPlanoConta(financeiroAtual.getPlanoConta().isPresent()
                ? financeiroAtual.getPlanoConta().get().getId().longValue() : 0L);
        comboCentroCusto(financeiroAtual.getCentroCusto().isPresent()
                ? financeiroAtual.getCentroCusto().get().getId().longValue() : 0L);
        // Loading payments also sets the Salvar button: any payment row disables saving.
        carregarPagamentos(financeiroAtual);
        // The bank return history is loaded only for receivables; on payable forms that table
        // stays empty.
        if (TIPO == FinanceiroUtil.Tipo.R) {
            tableModelRetorno.clear();
            tableModelRetorno.addAll(retornoController.getAll(financeiroAtual));
            TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtHistoricoDeArquivos);
            tableColumnAdjuster.adjustColumns();
        }
    }

    /**
     * Replaces pagamentos and the table rows with the payments stored for the title and resizes
     * columns to their content. Salvar is enabled only when there is no payment, so a title with
     * at least one payment cannot be saved from this form.
     */
    public void carregarPagamentos(Financeiro financeiro) {
        pagamentos = financeiroController.getAllPagFin(financeiro);
        tableModelPagFin.clear();
        tableModelPagFin.addAll(pagamentos);
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTableTitulos);
        tableColumnAdjuster.adjustColumns();
        if (jTableTitulos.getRowCount() > 0) {
            jbSalvar.setEnabled(false);
        } else {
            jbSalvar.setEnabled(true);
        }
    }

    /**
     * Rebuilds the account-plan combo: a blank entry first, then each cached plan of the matching
     * kind (R plans for receivables, D plans otherwise). The map step adds each plan as the lazy
     * stream reaches it, and the filter and forEach then select it if its id equals id. With no
     * match the blank entry stays selected, since the first item added to an empty combo becomes
     * the selection.
     */
    public void comboPlanoConta(Long id) {
        jcbPlanoConta.removeAllItems();
        jcbPlanoConta.addItem(PlanoConta.empty());
        planoContas.stream()
                .filter(p -> TIPO == FinanceiroUtil.Tipo.R
                ? p.getTipo() == CaixaUtil.Tipo.R
                : p.getTipo() == CaixaUtil.Tipo.D)
                .map(p -> {
                    jcbPlanoConta.addItem(p);
                    return p;
                })
                .filter(p -> p.getId().longValue() == id.longValue())
                .forEach(p -> jcbPlanoConta.setSelectedItem(p));
    }

    /**
     * Same rebuild for cost centres, without any kind filter; the blank entry comes from the
     * cached list itself at index 0. Example: id 7 selects the centre whose id is 7, and an id no
     * centre has leaves the blank entry selected.
     */
    public void comboCentroCusto(Long id) {
        jcbCentroCusto.removeAllItems();
        centroCustos.stream()
                .map(p -> {
                    jcbCentroCusto.addItem(p);
                    return p;
                })
                .filter(p -> p.getId().longValue() == id.longValue())
                .forEach(p -> jcbCentroCusto.setSelectedItem(p));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        dpEmissao = new DatePicker();
        dpVencimento = new DatePicker();
        jPanel1 = new JPanel();
        jpNorth = new JPanel();
        jlCliForn = new JLabel();
        jLabel12 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel30 = new JLabel();
        jLabel31 = new JLabel();
        jcbObterNumeroComSerie = new JCheckBox();
        jtfParcela = new JTextField();
        jtfTitulo = new JTextField();
        jtfSerie = new JTextField();
        jcbQuebrarParcela = new JCheckBox();
        jLabel5 = new JLabel();
        jLabel16 = new JLabel();
        jtfNomeCliForn = new ETextField();
        jftfVencimento = new JFormattedTextField();
        jftfEmissao = new JFormattedTextField();
        jlSituacao = new PanelFinanceiroStatus();
        jbRemoverCliente = new ButtonRemover();
        jbBuscarCliente = new ButtonPesquisar();
        jlNomeFormaPag = new JTextField();
        jbRemoverFormaPagamento = new ButtonRemover();
        jbFormaPag = new ButtonPesquisar();
        jPanel2 = new JPanel();
        jpAlternaParcela = new EPanelRound();
        jtpCenter = new JTabbedPane();
        jpPrincipal = new JPanel();
        jLabel19 = new JLabel();
        jLabel29 = new JLabel();
        jcbCentroCusto = new JComboBox<>();
        jLabel28 = new JLabel();
        jcbPlanoConta = new JComboBox<>();
        jlVendedor = new JLabel();
        jPanel4 = new JPanel();
        jLabel8 = new JLabel();
        jftfVlrAcrescimo = new JFormattedTextField();
        jLabel17 = new JLabel();
        jftfVlrDesconto = new JFormattedTextField();
        jLabel18 = new JLabel();
        jftfVlrJuros = new JFormattedTextField();
        jLabel9 = new JLabel();
        jftfVlrMulta = new JFormattedTextField();
        jlVlrSaldo = new JFormattedTextField();
        jLabel14 = new JLabel();
        jlVlrPago = new JFormattedTextField();
        jLabel10 = new JLabel();
        jlVlrTotal = new JFormattedTextField();
        jLabel15 = new JLabel();
        jftfVlrTitulo = new JFormattedTextField();
        jLabel6 = new JLabel();
        jlNomeBanco = new JTextField();
        jlNomeVendedor = new JTextField();
        jbRemoverVendedor = new ButtonRemover();
        jbRemoverBanco = new ButtonRemover();
        jbVendedor = new ButtonPesquisar();
        jbBanco = new ButtonPesquisar();
        jpPagamentos = new JPanel();
        jLabel7 = new JLabel();
        jLabel11 = new JLabel();
        jtfCodigoDeBarras = new JTextField();
        jLabel26 = new JLabel();
        jLabelCountDigits = new JLabel();
        jScrollPane3 = new JScrollPane();
        jTableTitulos = new JTable();
        jbRemoverPagamento = new ButtonExcluir();
        jTabbedPane1 = new JTabbedPane();
        jPanel5 = new JPanel();
        jlRemessaNumero = new ELabel();
        jlVendedor1 = new JLabel();
        jtfNossoNumero = new ETextField();
        jlVendedor2 = new JLabel();
        jLabel20 = new JLabel();
        jLabel21 = new JLabel();
        jtfVlrMultaPercentual = new ETextField();
        jtfVlrJurosPercentual = new ETextField();
        jcbEspecieTitulo = new JComboBox<>();
        jLabel22 = new JLabel();
        jLabel23 = new JLabel();
        jcbProtestar = new JComboBox<>();
        jtfProtestarDias = new ETextField();
        jcbNegativarAutomatico = new JComboBox<>();
        jLabel24 = new JLabel();
        jLabel25 = new JLabel();
        jtfLinhaDigitavel = new ETextField();
        jLabel27 = new JLabel();
        jtfLocaisDePagamento = new JTextField();
        jbCopiarLinhaDigitavel = new ButtonPrimary();
        jPanel6 = new JPanel();
        jScrollPane5 = new JScrollPane();
        jtHistoricoDeArquivos = new JTable();
        jpObs = new JPanel();
        jScrollPane2 = new JScrollPane();
        jtaObs = new JTextArea();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        jScrollPane4 = new JScrollPane();
        jtaObsMesagemBoleto = new JTextArea();
        jPanel3 = new JPanel();
        jLabel13 = new JLabel();
        jbParcelasVoltar = new JButton();
        jScrollPane1 = new JScrollPane();
        jTableParcelas = new ETable();
        jpSouth = new JPanel();
        jpbCarregar = new JProgressBar();
        jlCarregando = new JLabel();
        jbSalvar = new ButtonSalvar();
        jbFechar = new ButtonFechar();

        // Binding each picker to its formatted text field makes the picker display and edit its
        // date through that field, which is why the key listeners in the constructor are on the
        // text fields.
        dpEmissao.setEditor(jftfEmissao);

        dpVencimento.setEditor(jftfVencimento);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Financeiro");
        // The frame icon is read from the classpath. If the resource is missing, getResource
        // returns null and the ImageIcon constructor fails while the form is still being built.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new Dimension(350, 200));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(715, 620));

        jPanel1.setLayout(new BorderLayout());

        jpNorth.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        jpNorth.setPreferredSize(new Dimension(414, 170));
        jpNorth.setOpaque(false);

        jlCliForn.setText("Cliente (F1):");

        jLabel12.setText("Série:");

        jLabel2.setText("Título:");

        jLabel3.setText("Parcela:");

        jLabel30.setText("Emissão:");

        jLabel31.setText("Vencimento:");

        jcbObterNumeroComSerie.setToolTipText("Obter numero automáticamente usando a ultima série salva");
        jcbObterNumeroComSerie.setFocusable(false);
        jcbObterNumeroComSerie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbObterNumeroComSerieActionPerformed(evt);
            }
        });

        jtfParcela.setHorizontalAlignment(SwingConstants.CENTER);
        // The installment count defaults to 1, so a new title with no other input is saved as a
        // single installment.
        jtfParcela.setText("1");
        jtfParcela.setMinimumSize(new Dimension(64, 25));
        jtfParcela.setPreferredSize(new Dimension(64, 30));
        jtfParcela.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfParcelaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfParcelaKeyTyped(evt);
            }
        });

        jtfTitulo.setMinimumSize(new Dimension(64, 25));
        jtfTitulo.setPreferredSize(new Dimension(64, 30));
        jtfTitulo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfTituloFocusGained(evt);
            }
        });
        jtfTitulo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfTituloKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfTituloKeyTyped(evt);
            }
        });

        jtfSerie.setMinimumSize(new Dimension(64, 25));
        jtfSerie.setPreferredSize(new Dimension(70, 30));
        jtfSerie.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfSerieFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfSerieFocusLost(evt);
            }
        });
        jtfSerie.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfSerieKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfSerieKeyTyped(evt);
            }
        });

        jcbQuebrarParcela.setToolTipText("Quebrar parcelas");
        jcbQuebrarParcela.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbQuebrarParcelaActionPerformed(evt);
            }
        });

        jLabel5.setText("Forma de Pagamento (F2):");

        jLabel16.setText("Situação:");

        jtfNomeCliForn.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfNomeCliForn.setPlaceholder("Consumidor não identificado");
        jtfNomeCliForn.setPreferredSize(new Dimension(45, 30));

        jftfVencimento.setPreferredSize(new Dimension(117, 30));

        jftfEmissao.setPreferredSize(new Dimension(117, 30));

        jlSituacao.setPreferredSize(new Dimension(110, 30));

        jbRemoverCliente.setPreferredSize(new Dimension(40, 30));
        jbRemoverCliente.setSvgIconScale("sm");
        jbRemoverCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClienteActionPerformed(evt);
            }
        });

        jbBuscarCliente.setText("");
        jbBuscarCliente.setPreferredSize(new Dimension(40, 30));
        jbBuscarCliente.setSvgIconScale("sm");
        jbBuscarCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarClienteActionPerformed(evt);
            }
        });

        jlNomeFormaPag.setEditable(false);
        jlNomeFormaPag.setPreferredSize(new Dimension(200, 30));

        jbRemoverFormaPagamento.setPreferredSize(new Dimension(40, 30));
        jbRemoverFormaPagamento.setSvgIconScale("sm");
        jbRemoverFormaPagamento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverFormaPagamentoActionPerformed(evt);
            }
        });

        jbFormaPag.setText("");
        jbFormaPag.setPreferredSize(new Dimension(40, 30));
        jbFormaPag.setSvgIconScale("sm");
        jbFormaPag.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFormaPagActionPerformed(evt);
            }
        });

        GroupLayout jpNorthLayout = new GroupLayout(jpNorth);
        jpNorth.setLayout(jpNorthLayout);
        // In the size arguments used throughout these layouts, -1 is GroupLayout.DEFAULT_SIZE and
        // -2 is GroupLayout.PREFERRED_SIZE. So (c, -2, -1, -2) fixes a component at its preferred
        // size, and (c, -1, -1, Short.MAX_VALUE) lets it stretch.
        jpNorthLayout.setHorizontalGroup(
            jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpNorthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpNorthLayout.createSequentialGroup()
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpNorthLayout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbObterNumeroComSerie, -2, 19, -2))
                            .addComponent(jtfTitulo, -2, 90, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfSerie, -2, -1, -2)
                            .addComponent(jLabel12))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfParcela, -2, -1, -2)
                            .addGroup(jpNorthLayout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbQuebrarParcela))
                            )
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpNorthLayout.createSequentialGroup()
                                .addComponent(jbFormaPag, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlNomeFormaPag, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbRemoverFormaPagamento, -2, -1, -2))
                            .addComponent(jLabel5, -2, 142, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel16)
                            .addComponent(jlSituacao, -2, -1, -2)))
                    .addGroup(jpNorthLayout.createSequentialGroup()
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpNorthLayout.createSequentialGroup()
                                .addComponent(jbBuscarCliente, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNomeCliForn, -1, -1, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbRemoverCliente, -2, -1, -2))
                            .addComponent(jlCliForn))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfEmissao, -2, -1, -2)
                            .addComponent(jLabel30))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel31)
                            .addComponent(jftfVencimento, -2, -1, -2)))
                    )
                .addContainerGap())
        );
        jpNorthLayout.setVerticalGroup(
            jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpNorthLayout.createSequentialGroup()
                .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpNorthLayout.createSequentialGroup()
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel30, -2, 20, -2)
                            .addComponent(jLabel31, -2, 20, -2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jftfEmissao, -2, -1, -2)
                            .addComponent(jftfVencimento, -2, -1, -2)))
                    .addGroup(jpNorthLayout.createSequentialGroup()
                        .addComponent(jlCliForn)
                        .addGap(10, 10, 10)
                        .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfNomeCliForn, -1, -1, -2)
                            .addComponent(jbRemoverCliente, -2, -1, -2)
                            .addComponent(jbBuscarCliente, -2, -1, -2))))
                .addGap(17, 17, 17)
                .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel12, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                    .addComponent(jLabel3, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                    .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel5, -1, -1, Short.MAX_VALUE)
                        .addComponent(jLabel16, -1, -1, Short.MAX_VALUE))
                    .addComponent(jcbQuebrarParcela, -1, 21, Short.MAX_VALUE)
                    .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                    .addComponent(jcbObterNumeroComSerie, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpNorthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jtfTitulo, -1, -1, -2)
                        .addComponent(jtfSerie, -1, -1, -2)
                        .addComponent(jtfParcela, -1, -1, -2))
                    .addComponent(jlSituacao, -2, -1, -2)
                    .addComponent(jlNomeFormaPag, -2, -1, -2)
                    .addComponent(jbRemoverFormaPagamento, -2, -1, -2)
                    .addComponent(jbFormaPag, -2, -1, -2))
                .addContainerGap(8, Short.MAX_VALUE))
        );

        jPanel1.add(jpNorth, BorderLayout.NORTH);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(0, 16, 16, 16));
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new BorderLayout());

        jpAlternaParcela.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jpAlternaParcela.setBorderLineArc(18);
        jpAlternaParcela.setBorderLineRounded(false);
        jpAlternaParcela.setBorderLineShow(true);
        jpAlternaParcela.setRoundBottomLeft(25);
        jpAlternaParcela.setRoundBottomRight(25);
        jpAlternaParcela.setRoundTopLeft(25);
        jpAlternaParcela.setRoundTopRight(25);
        // CardLayout with two cards. principal holds the tabbed editor and parcelas the
        // installment review table; preencheQuebraParcelas and the Voltar button switch between
        // them by these names.
        jpAlternaParcela.setLayout(new CardLayout());

        jtpCenter.setFocusable(false);

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jLabel19.setText("Banco (F4):");

        jLabel29.setText("Centro de Custo:");

        jcbCentroCusto.setPreferredSize(new Dimension(49, 35));
        jcbCentroCusto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbCentroCustoKeyPressed(evt);
            }
        });

        jLabel28.setText("Plano de Conta:");

        jcbPlanoConta.setPreferredSize(new Dimension(49, 35));
        jcbPlanoConta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbPlanoContaKeyPressed(evt);
            }
        });

        jlVendedor.setText("Vendedor (F3):");

        jPanel4.setOpaque(false);

        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText("Acréscimo (R$):");

        jftfVlrAcrescimo.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfVlrAcrescimo.setText("0,00");
        jftfVlrAcrescimo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrAcrescimo.setMaximumSize(new Dimension(120, 35));
        jftfVlrAcrescimo.setMinimumSize(new Dimension(120, 35));
        jftfVlrAcrescimo.setPreferredSize(new Dimension(120, 35));
        jftfVlrAcrescimo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrAcrescimoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrAcrescimoFocusLost(evt);
            }
        });
        jftfVlrAcrescimo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrAcrescimoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrAcrescimoKeyTyped(evt);
            }
        });

        jLabel17.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel17.setText("Desconto (R$):");

        jftfVlrDesconto.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfVlrDesconto.setText("0,00");
        jftfVlrDesconto.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrDesconto.setMaximumSize(new Dimension(120, 35));
        jftfVlrDesconto.setMinimumSize(new Dimension(120, 35));
        jftfVlrDesconto.setPreferredSize(new Dimension(120, 35));
        jftfVlrDesconto.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrDescontoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrDescontoFocusLost(evt);
            }
        });
        jftfVlrDesconto.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrDescontoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrDescontoKeyTyped(evt);
            }
        });

        jLabel18.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel18.setText("Juros (R$):");

        jftfVlrJuros.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfVlrJuros.setText("0,00");
        jftfVlrJuros.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrJuros.setMaximumSize(new Dimension(120, 35));
        jftfVlrJuros.setMinimumSize(new Dimension(120, 35));
        jftfVlrJuros.setPreferredSize(new Dimension(120, 35));
        jftfVlrJuros.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrJurosFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrJurosFocusLost(evt);
            }
        });
        jftfVlrJuros.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrJurosKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrJurosKeyTyped(evt);
            }
        });

        jLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel9.setText("Multa (R$):");

        jftfVlrMulta.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfVlrMulta.setText("0,00");
        jftfVlrMulta.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrMulta.setMaximumSize(new Dimension(120, 35));
        jftfVlrMulta.setMinimumSize(new Dimension(120, 35));
        jftfVlrMulta.setPreferredSize(new Dimension(120, 35));
        jftfVlrMulta.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrMultaFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrMultaFocusLost(evt);
            }
        });
        jftfVlrMulta.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrMultaKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrMultaKeyTyped(evt);
            }
        });

        jlVlrSaldo.setEditable(false);
        jlVlrSaldo.setHorizontalAlignment(SwingConstants.RIGHT);
        jlVlrSaldo.setText("0,00");
        jlVlrSaldo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlVlrSaldo.setMaximumSize(new Dimension(120, 35));
        jlVlrSaldo.setMinimumSize(new Dimension(120, 35));
        jlVlrSaldo.setPreferredSize(new Dimension(120, 35));
        jlVlrSaldo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jlVlrSaldoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jlVlrSaldoFocusLost(evt);
            }
        });
        jlVlrSaldo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jlVlrSaldoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jlVlrSaldoKeyTyped(evt);
            }
        });

        jLabel14.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel14.setText("Valor Saldo (R$):");

        jlVlrPago.setEditable(false);
        jlVlrPago.setHorizontalAlignment(SwingConstants.RIGHT);
        jlVlrPago.setText("0,00");
        jlVlrPago.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlVlrPago.setMaximumSize(new Dimension(120, 35));
        jlVlrPago.setMinimumSize(new Dimension(120, 35));
        jlVlrPago.setPreferredSize(new Dimension(120, 35));
        jlVlrPago.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jlVlrPagoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jlVlrPagoFocusLost(evt);
            }
        });
        jlVlrPago.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jlVlrPagoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jlVlrPagoKeyTyped(evt);
            }
        });

        jLabel10.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel10.setText("Valor Pago (R$):");

        jlVlrTotal.setEditable(false);
        jlVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        jlVlrTotal.setText("0,00");
        jlVlrTotal.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlVlrTotal.setMaximumSize(new Dimension(120, 35));
        jlVlrTotal.setMinimumSize(new Dimension(120, 35));
        jlVlrTotal.setPreferredSize(new Dimension(120, 35));
        jlVlrTotal.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jlVlrTotalFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jlVlrTotalFocusLost(evt);
            }
        });
        jlVlrTotal.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jlVlrTotalKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jlVlrTotalKeyTyped(evt);
            }
        });

        jLabel15.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel15.setText("Valor Total (R$):");

        jftfVlrTitulo.setHorizontalAlignment(SwingConstants.RIGHT);
        jftfVlrTitulo.setText("0,00");
        jftfVlrTitulo.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jftfVlrTitulo.setMaximumSize(new Dimension(120, 35));
        jftfVlrTitulo.setMinimumSize(new Dimension(120, 35));
        jftfVlrTitulo.setPreferredSize(new Dimension(120, 35));
        jftfVlrTitulo.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jftfVlrTituloFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jftfVlrTituloFocusLost(evt);
            }
        });
        jftfVlrTitulo.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfVlrTituloKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfVlrTituloKeyTyped(evt);
            }
        });

        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Valor Título (R$):");

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfVlrAcrescimo, -2, 120, -2)
                            .addComponent(jLabel8))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6)
                            .addComponent(jftfVlrTitulo, -2, -1, -2)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel4Layout.createSequentialGroup()
                            .addComponent(jLabel9)
                            .addGap(80, 80, 80)
                            .addComponent(jLabel14))
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING,jPanel4Layout.createSequentialGroup()
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING,jPanel4Layout.createSequentialGroup()
                                    .addComponent(jLabel18)
                                    .addGap(84, 84, 84))
                                    .addGroup(jPanel4Layout.createSequentialGroup()
                                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addComponent(jftfVlrJuros, -2, 120, -2)
                                            .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING) 
                                            .addComponent(jLabel17)
                                            .addComponent(jftfVlrDesconto, -2, -1, -2)))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING) 
                                    .addComponent(jLabel15)
                                    .addComponent(jlVlrTotal, -2, 120, -2)
                                    .addComponent(jLabel10)
                                    .addComponent(jlVlrPago, -2, -1, -2)))
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jftfVlrMulta, -2, 120, -2)
                                .addGap(18, 18, 18)
                                .addComponent(jlVlrSaldo, -2, 120, -2)
                            )
                        )
                    )
                )
                .addContainerGap(-1, Short.MAX_VALUE)
            )
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel8, -1, -1, Short.MAX_VALUE)

                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfVlrAcrescimo, -2, -1, -2))
                

                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel6)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfVlrTitulo, -2, -1, -2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel17)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfVlrDesconto, -2, -1, -2))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel15)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVlrTotal, -2, -1, -2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel18)
                    .addComponent(jLabel10)
                )
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jftfVlrJuros, -2, -1, -2)
                    .addComponent(jlVlrPago, -2, -1, -2)
                )

                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel14)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVlrSaldo, -2, -1, -2)
                    )
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfVlrMulta, -2, -1, -2)
                    )
                )
                .addGap(0, 6, Short.MAX_VALUE)
                )
        );

        jlNomeBanco.setEditable(false);
        jlNomeBanco.setPreferredSize(new Dimension(200, 30));

        jlNomeVendedor.setEditable(false);
        jlNomeVendedor.setPreferredSize(new Dimension(200, 30));

        jbRemoverVendedor.setPreferredSize(new Dimension(40, 30));
        jbRemoverVendedor.setSvgIconScale("sm");
        jbRemoverVendedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverVendedorActionPerformed(evt);
            }
        });

        jbRemoverBanco.setPreferredSize(new Dimension(40, 30));
        jbRemoverBanco.setSvgIconScale("sm");
        jbRemoverBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverBancoActionPerformed(evt);
            }
        });

        jbVendedor.setText("");
        jbVendedor.setPreferredSize(new Dimension(40, 30));
        jbVendedor.setSvgIconScale("sm");
        jbVendedor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVendedorActionPerformed(evt);
            }
        });

        jbBanco.setText("");
        jbBanco.setPreferredSize(new Dimension(40, 30));
        jbBanco.setSvgIconScale("sm");
        jbBanco.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBancoActionPerformed(evt);
            }
        });

        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        jpPrincipalLayout.setHorizontalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jbVendedor, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlNomeVendedor, -1, 270, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbRemoverVendedor, -2, -1, -2))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jbBanco, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlNomeBanco, -1, -1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbRemoverBanco, -2, -1, -2))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlVendedor)
                            .addComponent(jLabel29)
                            .addComponent(jLabel28)
                            .addComponent(jLabel19))
                        .addGap(0, 0,  Short.MAX_VALUE))
                    .addComponent(jcbCentroCusto, 0, -1, Short.MAX_VALUE)
                    .addComponent(jcbPlanoConta, 0, -1, Short.MAX_VALUE))
                .addGap(12, 12, 12)
                .addComponent(jPanel4, -2, -1, -2)
            )
        );
        jpPrincipalLayout.setVerticalGroup(
            jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel4, -2, -1, -2)
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jlVendedor)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlNomeVendedor, -2, -1, -2)
                            .addComponent(jbRemoverVendedor, -2, -1, -2)
                            .addComponent(jbVendedor, -2, -1, -2))
                        .addGap(11, 11, 11)
                        .addComponent(jLabel19)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlNomeBanco, -2, -1, -2)
                            .addComponent(jbRemoverBanco, -2, -1, -2)
                            .addComponent(jbBanco, -2, -1, -2))
                        .addGap(11, 11, 11)
                        .addComponent(jLabel29)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbCentroCusto, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel28)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPlanoConta, -2, -1, -2)))
                .addContainerGap(23, Short.MAX_VALUE)
            )
        );

        // The principal card's tabs are Principal, Pagamentos, Dados bancários (itself a tabbed
        // pane with Opções and Histórico de arquivos) and Observações.
        jtpCenter.addTab("Principal", jpPrincipal);

        jpPagamentos.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jLabel7.setText("Pagamentos:");

        jLabel11.setText("Linha digitavel (Contas a Pagar):");

        jtfCodigoDeBarras.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfCodigoDeBarras.setPreferredSize(new Dimension(64, 35));
        jtfCodigoDeBarras.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfCodigoDeBarrasKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfCodigoDeBarrasKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfCodigoDeBarrasKeyTyped(evt);
            }
        });

        jLabel26.setText("Tamanho:");

        jLabelCountDigits.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelCountDigits.setText("0");
        jLabelCountDigits.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jLabelCountDigitsPropertyChange(evt);
            }
        });

        // Columns keep their own widths and the scroll pane scrolls sideways instead.
        // TableColumnAdjuster in carregarPagamentos then sizes them to their content.
        jTableTitulos.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTableTitulos.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableTitulosKeyPressed(evt);
            }
        });
        jScrollPane3.setViewportView(jTableTitulos);
        if (jTableTitulos.getColumnModel().getColumnCount() > 0) {
            jTableTitulos.getColumnModel().getColumn(0).setMinWidth(45);
            jTableTitulos.getColumnModel().getColumn(0).setPreferredWidth(45);
            jTableTitulos.getColumnModel().getColumn(0).setMaxWidth(45);
            jTableTitulos.getColumnModel().getColumn(1).setMinWidth(100);
            jTableTitulos.getColumnModel().getColumn(1).setPreferredWidth(100);
            jTableTitulos.getColumnModel().getColumn(1).setMaxWidth(250);
            jTableTitulos.getColumnModel().getColumn(2).setMinWidth(55);
            jTableTitulos.getColumnModel().getColumn(2).setPreferredWidth(55);
            jTableTitulos.getColumnModel().getColumn(2).setMaxWidth(55);
            jTableTitulos.getColumnModel().getColumn(3).setMinWidth(50);
            jTableTitulos.getColumnModel().getColumn(3).setPreferredWidth(50);
            jTableTitulos.getColumnModel().getColumn(3).setMaxWidth(50);
            jTableTitulos.getColumnModel().getColumn(4).setMinWidth(120);
            jTableTitulos.getColumnModel().getColumn(4).setPreferredWidth(120);
            jTableTitulos.getColumnModel().getColumn(4).setMaxWidth(250);
            jTableTitulos.getColumnModel().getColumn(5).setMinWidth(250);
            jTableTitulos.getColumnModel().getColumn(5).setPreferredWidth(250);
            jTableTitulos.getColumnModel().getColumn(5).setMaxWidth(650);
            jTableTitulos.getColumnModel().getColumn(6).setMinWidth(110);
            jTableTitulos.getColumnModel().getColumn(6).setPreferredWidth(110);
            jTableTitulos.getColumnModel().getColumn(6).setMaxWidth(110);
            jTableTitulos.getColumnModel().getColumn(7).setMinWidth(0);
            jTableTitulos.getColumnModel().getColumn(7).setPreferredWidth(0);
            jTableTitulos.getColumnModel().getColumn(7).setMaxWidth(0);
        }

        jbRemoverPagamento.setText("Excluir");
        jbRemoverPagamento.setFont(new Font("Roboto Bold", 1, 12)); // NOI18N
        jbRemoverPagamento.setMinimumSize(new Dimension(105, 30));
        jbRemoverPagamento.setPreferredSize(new Dimension(105, 30));
        jbRemoverPagamento.setSvgIconScale("sm");
        jbRemoverPagamento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverPagamentoActionPerformed(evt);
            }
        });

        GroupLayout jpPagamentosLayout = new GroupLayout(jpPagamentos);
        jpPagamentos.setLayout(jpPagamentosLayout);
        jpPagamentosLayout.setHorizontalGroup(
            jpPagamentosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPagamentosLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPagamentosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfCodigoDeBarras, -1, -1, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPagamentosLayout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jLabel26, -2, 54, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabelCountDigits, -2, 28, -2))
                    .addGroup(jpPagamentosLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane3, -1, 638, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPagamentosLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbRemoverPagamento, -2, -1, -2)))
                .addContainerGap()
            )
        );
        jpPagamentosLayout.setVerticalGroup(
            jpPagamentosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPagamentosLayout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addComponent(jLabel7)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, -1, 139, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbRemoverPagamento, -2, -1, -2)
                .addGap(18, 18, 18)
                .addGroup(jpPagamentosLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel26, -2, 14, -2)
                    .addComponent(jLabelCountDigits, -2, 14, -2)
                    .addComponent(jLabel11))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfCodigoDeBarras, -2, -1, -2)
                .addContainerGap()
            )
        );

        jtpCenter.addTab("Pagamentos", jpPagamentos);

        jPanel5.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jlRemessaNumero.setHorizontalAlignment(SwingConstants.CENTER);
        jlRemessaNumero.setText("0");
        jlRemessaNumero.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jlRemessaNumero.setOpaque(true);
        jlRemessaNumero.setPreferredSize(new Dimension(58, 35));

        jlVendedor1.setText("Número da Remessa:");

        // Nosso número is display-only here. salvar still writes its trimmed text back, so a
        // loaded value is kept and a blank one is stored as null.
        jtfNossoNumero.setEditable(false);
        jtfNossoNumero.setHorizontalAlignment(SwingConstants.CENTER);
        jtfNossoNumero.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfNossoNumero.setPlaceholder("000000000");
        jtfNossoNumero.setPreferredSize(new Dimension(120, 35));

        jlVendedor2.setText("Nosso Número:");

        jLabel20.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel20.setText("Juros (%) a.m.:");

        jLabel21.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel21.setText("Multa (%):");

        jtfVlrMultaPercentual.setHorizontalAlignment(JTextField.CENTER);
        jtfVlrMultaPercentual.setText("0,00");
        jtfVlrMultaPercentual.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfVlrMultaPercentual.setPlaceholder("0,00");
        jtfVlrMultaPercentual.setPreferredSize(new Dimension(95, 35));

        jtfVlrJurosPercentual.setHorizontalAlignment(JTextField.CENTER);
        jtfVlrJurosPercentual.setText("0,00");
        jtfVlrJurosPercentual.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfVlrJurosPercentual.setPlaceholder("0,00");
        jtfVlrJurosPercentual.setPreferredSize(new Dimension(95, 35));

        // Each species entry starts with a two-character code, which getCodigo reads back and
        // setCodigo matches. The first entry has no digits in those two characters, so choosing it
        // saves a null code.
        jcbEspecieTitulo.setModel(new DefaultComboBoxModel<>(new String[] { " - selecionar -", "01 - CH Cheque", "02 - DM Duplicata Mercantil", "03 - DMI Duplicata Mercantil p/ Indicação", "04 - DS Duplicata de Serviço", "05 - DSI Duplicata de Serviço p/ Indicação", "06 - DR Duplicata Rural", "07 - LC Letra de Câmbio", "08 - NCC Nota de Crédito Comercial", "09 - NCE Nota de Crédito a Exportação", "10 - NCI Nota de Crédito Industrial", "11 - NCR Nota de Crédito Rural", "12 - NP Nota Promissória", "13 - NPR Nota Promissória Rural", "14 - TM Triplicata Mercantil", "15 - TS Triplicata de Serviço", "16 - NS Nota de Seguro", "17 - RC Recibo", "18 - FAT Fatura", "19 - ND Nota de Débito", "20 - AP Apólice de Seguro", "21 - ME Mensalidade Escolar", "22 - PC Parcela de Consórcio", "23 - NF Nota Fiscal", "24 - DD Documento de Dívida", "25 - Cédula de Produto Rural", "31 - Cartão de Crédito", "32 - BDP Boleto de Proposta", "99 - Outros" }));
        jcbEspecieTitulo.setPreferredSize(new Dimension(69, 35));

        jLabel22.setText("Espécie do Título:");

        jLabel23.setText("Protestar / Protestar Dias:");

        // Index 0 means no and index 1 means yes. setFinanceiro, setBanco,
        // jcbProtestarItemStateChanged and salvar all depend on this order, and the negativação
        // combo below uses it too.
        jcbProtestar.setModel(new DefaultComboBoxModel<>(new String[] { "NÃO", "SIM" }));
        jcbProtestar.setPreferredSize(new Dimension(90, 35));
        jcbProtestar.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbProtestarItemStateChanged(evt);
            }
        });

        // Protest days start read-only and become editable when the protest combo switches to SIM
        // or a loaded title or bank has protest on.
        jtfProtestarDias.setEditable(false);
        jtfProtestarDias.setHorizontalAlignment(JTextField.CENTER);
        jtfProtestarDias.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfProtestarDias.setPlaceholder("0");
        jtfProtestarDias.setPreferredSize(new Dimension(60, 35));

        jcbNegativarAutomatico.setModel(new DefaultComboBoxModel<>(new String[] { "NÃO", "SIM" }));
        jcbNegativarAutomatico.setPreferredSize(new Dimension(90, 35));
        jcbNegativarAutomatico.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbNegativarAutomaticoItemStateChanged(evt);
            }
        });

        jLabel24.setText("Negativação Automática:");

        jLabel25.setText("Locais de Pagamento:");

        // The linha digitável is only shown, to be copied with jbCopiarLinhaDigitavel. salvar
        // never writes this field back to the entity.
        jtfLinhaDigitavel.setEditable(false);
        jtfLinhaDigitavel.setHorizontalAlignment(SwingConstants.CENTER);
        jtfLinhaDigitavel.setFont(new Font("Segoe UI", 0, 14)); // NOI18N
        jtfLinhaDigitavel.setPlaceholder("00000.00000 00000.000000 00000.000000 0 00000000000000");
        jtfLinhaDigitavel.setPreferredSize(new Dimension(120, 35));

        jLabel27.setText("Linha Digitavel:");

        jtfLocaisDePagamento.setPreferredSize(new Dimension(60, 35));

        jbCopiarLinhaDigitavel.setText("");
        jbCopiarLinhaDigitavel.setPreferredSize(new Dimension(40, 35));
        jbCopiarLinhaDigitavel.setSvgIconPath("icons/svg/content_copy.svg");
        jbCopiarLinhaDigitavel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCopiarLinhaDigitavelActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel27)

                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jcbProtestar, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfProtestarDias, -2, -1, -2))
                            .addComponent(jLabel23))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel24)
                            .addComponent(jcbNegativarAutomatico, -2, -1, -2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jLabel25)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfLocaisDePagamento, -1, -1, Short.MAX_VALUE))
                    )
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel20)
                            .addComponent(jtfVlrJurosPercentual, -2, -1, -2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel21)
                            .addComponent(jtfVlrMultaPercentual, -2, -1, -2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jLabel22)
                                .addGap(0, 42, Short.MAX_VALUE))
                            .addComponent(jcbEspecieTitulo, 0, -1, Short.MAX_VALUE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlVendedor2)
                            .addComponent(jtfNossoNumero, -2, -1, -2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlRemessaNumero, -2, 122, -2)
                            .addComponent(jlVendedor1)))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jtfLinhaDigitavel, -1, -1, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCopiarLinhaDigitavel, -2, -1, -2))
                    )
                .addContainerGap()
            )
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel20)
                            .addComponent(jLabel22, GroupLayout.Alignment.TRAILING))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(jPanel5Layout.createSequentialGroup()
                                .addComponent(jcbEspecieTitulo, -1, 36, Short.MAX_VALUE)
                                .addGap(1, 1, 1)
                            )
                            .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jtfVlrMultaPercentual, -2, -1, -2)
                                .addComponent(jtfVlrJurosPercentual, -1, -1, -2))))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jlVendedor1)
                            .addComponent(jlVendedor2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jlRemessaNumero, -2, -1, -2)
                            .addComponent(jtfNossoNumero, -2, -1, -2)))
                    .addComponent(jLabel21))
                .addGap(18, 18, 18)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel23)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbProtestar, -2, -1, -2)
                            .addComponent(jtfProtestarDias, -2, -1, -2)))
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel24)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbNegativarAutomatico, -2, -1, -2)
                    )
                    .addGroup(jPanel5Layout.createSequentialGroup()
                        .addComponent(jLabel25)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfLocaisDePagamento, -2, -1, -2)
                    )
                )
                .addGap(18, 18, 18)
                .addComponent(jLabel27)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfLinhaDigitavel, -2, -1, -2)
                    .addComponent(jbCopiarLinhaDigitavel, -2, -1, -2))
                .addContainerGap(36, Short.MAX_VALUE)
            )
        );
        jTabbedPane1.addTab("Opções", jPanel5);

        jPanel6.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        jPanel6.setLayout(new BorderLayout());

        jScrollPane5.setViewportView(jtHistoricoDeArquivos);

        jPanel6.add(jScrollPane5, BorderLayout.CENTER);

        jTabbedPane1.addTab("Histórico de arquivos", jPanel6);

        jtpCenter.addTab("Dados bancários", jTabbedPane1);

        jpObs.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        jtaObs.setColumns(20);
        jtaObs.setRows(5);
        jtaObs.setWrapStyleWord(true);
        jtaObs.setFont(new Font("Calibri", 0, 12)); // NOI18N
        jScrollPane2.setViewportView(jtaObs);

        jLabel1.setText("Obervações titulo:");

        jLabel4.setText("Observações para boleto:");

        jtaObsMesagemBoleto.setColumns(20);
        jtaObsMesagemBoleto.setRows(5);
        jtaObsMesagemBoleto.setWrapStyleWord(true);
        jtaObsMesagemBoleto.setFont(new Font("Calibri", 0, 12)); // NOI18N
        jScrollPane4.setViewportView(jtaObsMesagemBoleto);

        GroupLayout jpObsLayout = new GroupLayout(jpObs);
        jpObs.setLayout(jpObsLayout);
        jpObsLayout.setHorizontalGroup(
            jpObsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpObsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane2, -1, 638, Short.MAX_VALUE)
                    .addComponent(jScrollPane4, -1, 638, Short.MAX_VALUE)
                    .addGroup(jpObsLayout.createSequentialGroup()
                        .addGroup(jpObsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel4))
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap()
            )
        );
        jpObsLayout.setVerticalGroup(
            jpObsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpObsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, -2, 135, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel4)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, -1, 90, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        jtpCenter.addTab("Observações", jpObs);

        // Card names given here are the ones CardLayout.show uses; the first card added,
        // principal, is the one visible when the form opens.
        jpAlternaParcela.add(jtpCenter, "principal");

        jPanel3.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        jLabel13.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jLabel13.setText("Gerenciar parcelas:");

        jbParcelasVoltar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_back_15px.png"))); // NOI18N
        jbParcelasVoltar.setText("Voltar");
        jbParcelasVoltar.setHorizontalAlignment(SwingConstants.LEADING);
        jbParcelasVoltar.setPreferredSize(new Dimension(80, 35));
        jbParcelasVoltar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbParcelasVoltarActionPerformed(evt);
            }
        });

        // Installment model with five columns: Parcela number, CentroCusto object, value as
        // formatted text, Vencimento as LocalDate and the owning Financeiro.
        // preencheQuebraParcelas writes and preencheQuebraParcelasFinalizar reads these columns by
        // position, so a change of order must be made in all three places.
        jTableParcelas.setModel(new DefaultTableModel(new Object[][] {}, new String [] { "Parcela", "Centro Custo", "Valor", "Vencimento", "Financeiro" }) {
            // Only cost centre, value and due date are editable. The installment number and the
            // Financeiro reference cannot be changed by the user.
            boolean[] canEdit = new boolean [] { false, true, true, true, false };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jTableParcelas.setRowHeight(30);
        // Single selection matters for jTableParcelasPropertyChange, which reformats only the
        // selected row's value after an edit ends.
        jTableParcelas.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTableParcelas.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTableParcelasPropertyChange(evt);
            }
        });
        jScrollPane1.setViewportView(jTableParcelas);
        if (jTableParcelas.getColumnModel().getColumnCount() > 0) {
            jTableParcelas.getColumnModel().getColumn(0).setMinWidth(55);
            jTableParcelas.getColumnModel().getColumn(0).setPreferredWidth(55);
            jTableParcelas.getColumnModel().getColumn(0).setMaxWidth(55);
            jTableParcelas.getColumnModel().getColumn(2).setMinWidth(110);
            jTableParcelas.getColumnModel().getColumn(2).setPreferredWidth(110);
            jTableParcelas.getColumnModel().getColumn(2).setMaxWidth(250);
            jTableParcelas.getColumnModel().getColumn(3).setMinWidth(140);
            jTableParcelas.getColumnModel().getColumn(3).setPreferredWidth(140);
            jTableParcelas.getColumnModel().getColumn(3).setMaxWidth(140);
            // The Financeiro column is squeezed to zero width, so each row carries its entity
            // reference without showing it.
            jTableParcelas.getColumnModel().getColumn(4).setMinWidth(0);
            jTableParcelas.getColumnModel().getColumn(4).setPreferredWidth(0);
            jTableParcelas.getColumnModel().getColumn(4).setMaxWidth(0);
        }

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, -1, 634, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel13)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jbParcelasVoltar, -2, 88, -2))
                )
                .addContainerGap()
            )
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jbParcelasVoltar, -1, -1, Short.MAX_VALUE)
                    .addComponent(jLabel13, -1, -1, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, -1, 265, Short.MAX_VALUE)
                .addContainerGap()
            )
        );

        jpAlternaParcela.add(jPanel3, "parcelas");

        jPanel2.add(jpAlternaParcela, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        jpSouth.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jpSouth.setPreferredSize(new Dimension(414, 55));

        // The indeterminate bar runs while the worker saves and is shown or hidden together with
        // jlCarregando.
        jpbCarregar.setIndeterminate(true);
        jpbCarregar.setPreferredSize(new Dimension(146, 10));

        jlCarregando.setText("Carregando, aguarde...");

        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jpSouthLayout = new GroupLayout(jpSouth);
        jpSouth.setLayout(jpSouthLayout);
        jpSouthLayout.setHorizontalGroup(
            jpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jpSouthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jlCarregando)
                    .addComponent(jpbCarregar, -2, 338, -2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 49, Short.MAX_VALUE)
                .addComponent(jbSalvar, -2, -1, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, -2, -1, -2)
                .addContainerGap()
            )
        );
        jpSouthLayout.setVerticalGroup(
            jpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpSouthLayout.createSequentialGroup()
                .addGroup(jpSouthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jpSouthLayout.createSequentialGroup()
                        .addComponent(jlCarregando)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jpbCarregar, -2, -1, -2))
                    .addGroup(jpSouthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jbFechar, -2, -1, -2)
                        .addComponent(jbSalvar, -2, -1, -2)
                    )
                )
                .addContainerGap(8, Short.MAX_VALUE)
            )
        );

        jPanel1.add(jpSouth, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }// </editor-fold>                        

    /**
     * Stores the picked party and shows its name in a read-only field. The free-text name can only
     * be typed again after jbRemoverCliente clears the link.
     */
    private void setCliForn(Pessoa cliFornSelecionado) {
        this.CLIFORN = cliFornSelecionado;
        jtfNomeCliForn.setEditable(false);
        jtfNomeCliForn.setText(cliFornSelecionado.getNome());
    }


    /**
     * A null argument, as from a cancelled search, leaves the current method untouched. A method
     * linked to a bank also applies that bank through setBanco, replacing BANCO and the protest,
     * rate and negativação fields.
     */
    private void setFormaPagamento(FormaPagamento formaPagamentoSelecionada) {
        if (formaPagamentoSelecionada != null) {
            this.FORMAPAGAMENTO = formaPagamentoSelecionada;
            jlNomeFormaPag.setText(formaPagamentoSelecionada.getNome());
            if (formaPagamentoSelecionada.getBanco().isPresent()) {
                setBanco(formaPagamentoSelecionada.getBanco().get());
            }
        }
    }



    private void jcbCentroCustoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbCentroCustoKeyPressed
    }//GEN-LAST:event_jcbCentroCustoKeyPressed

    private void jcbPlanoContaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbPlanoContaKeyPressed
    }//GEN-LAST:event_jcbPlanoContaKeyPressed

    /**
     * For a JFormattedTextField the select-all is deferred with invokeLater so it runs after the
     * field's own focus handling. A plain JTextField is selected immediately. The title, series
     * and other value fields repeat this pattern.
     */
    private void jftfVlrAcrescimoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrAcrescimoFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrAcrescimoFocusGained

    /**
     * Parses the amount through FormatterUtil.currency, clamps a negative result to zero, writes
     * it back formatted and recalculates the totals, so calcular always sees the cleaned value.
     */
    private void jftfVlrAcrescimoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrAcrescimoFocusLost
        BigDecimal valor = FormatterUtil.currency(jftfVlrAcrescimo.getText());
        if (ErpUtil.isMenorQueZero(valor)) {
            valor = BigDecimal.ZERO;
        }
        jftfVlrAcrescimo.setText(FormatterUtil.currency(valor));
        calcular();
    }//GEN-LAST:event_jftfVlrAcrescimoFocusLost

    /**
     * Enter walks the value fields in a fixed order: title value, acréscimo, desconto, juros,
     * multa and finally the Salvar button.
     */
    private void jftfVlrAcrescimoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrAcrescimoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jftfVlrDesconto.requestFocus();
        }
    }//GEN-LAST:event_jftfVlrAcrescimoKeyPressed

    /**
     * Only digits and the comma get through as typed characters. A minus sign or a dot cannot be
     * typed, and every other character is consumed.
     */
    private void jftfVlrAcrescimoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrAcrescimoKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrAcrescimoKeyTyped

    private void jftfVlrDescontoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrDescontoFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrDescontoFocusGained

    /**
     * Same clean-up as acréscimo, including the clamp at zero. In calcular the discount is
     * subtracted, so a negative one would raise the total.
     */
    private void jftfVlrDescontoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrDescontoFocusLost
        BigDecimal valor = FormatterUtil.currency(jftfVlrDesconto.getText());
        if (ErpUtil.isMenorQueZero(valor)) {
            valor = BigDecimal.ZERO;
        }
        jftfVlrDesconto.setText(FormatterUtil.currency(valor));
        calcular();
    }//GEN-LAST:event_jftfVlrDescontoFocusLost

    private void jftfVlrDescontoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrDescontoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jftfVlrJuros.requestFocus();
        }
    }//GEN-LAST:event_jftfVlrDescontoKeyPressed

    private void jftfVlrDescontoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrDescontoKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrDescontoKeyTyped

    private void jftfVlrJurosFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrJurosFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrJurosFocusGained

    /**
     * Unlike acréscimo and desconto, interest is only reformatted here, with no clamp at zero,
     * before calcular runs.
     */
    private void jftfVlrJurosFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrJurosFocusLost
        BigDecimal valor = FormatterUtil.currency(jftfVlrJuros.getText());
        jftfVlrJuros.setText(FormatterUtil.currency(valor));
        calcular();
    }//GEN-LAST:event_jftfVlrJurosFocusLost

    private void jftfVlrJurosKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrJurosKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jftfVlrMulta.requestFocus();
        }
    }//GEN-LAST:event_jftfVlrJurosKeyPressed

    private void jftfVlrJurosKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrJurosKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrJurosKeyTyped

    private void jftfVlrMultaFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrMultaFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrMultaFocusGained

    /**
     * Fine gets the same reformat-and-recalculate treatment as interest, again without a clamp at
     * zero.
     */
    private void jftfVlrMultaFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrMultaFocusLost
        BigDecimal valor = FormatterUtil.currency(jftfVlrMulta.getText());
        jftfVlrMulta.setText(FormatterUtil.currency(valor));
        calcular();
    }//GEN-LAST:event_jftfVlrMultaFocusLost

    private void jftfVlrMultaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrMultaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jbSalvar.requestFocus();
        }
    }//GEN-LAST:event_jftfVlrMultaKeyPressed

    private void jftfVlrMultaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrMultaKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrMultaKeyTyped




    private void jlVlrTotalFocusGained(FocusEvent evt) {//GEN-FIRST:event_jlVlrTotalFocusGained

    }//GEN-LAST:event_jlVlrTotalFocusGained

    private void jlVlrTotalFocusLost(FocusEvent evt) {//GEN-FIRST:event_jlVlrTotalFocusLost

    }//GEN-LAST:event_jlVlrTotalFocusLost

    private void jlVlrTotalKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jlVlrTotalKeyPressed

    }//GEN-LAST:event_jlVlrTotalKeyPressed

    private void jlVlrTotalKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jlVlrTotalKeyTyped

    }//GEN-LAST:event_jlVlrTotalKeyTyped

    private void jlVlrPagoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jlVlrPagoFocusGained

    }//GEN-LAST:event_jlVlrPagoFocusGained

    private void jlVlrPagoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jlVlrPagoFocusLost

    }//GEN-LAST:event_jlVlrPagoFocusLost

    private void jlVlrPagoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jlVlrPagoKeyPressed

    }//GEN-LAST:event_jlVlrPagoKeyPressed

    private void jlVlrPagoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jlVlrPagoKeyTyped

    }//GEN-LAST:event_jlVlrPagoKeyTyped

    private void jlVlrSaldoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jlVlrSaldoFocusGained

    }//GEN-LAST:event_jlVlrSaldoFocusGained

    private void jlVlrSaldoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jlVlrSaldoFocusLost

    }//GEN-LAST:event_jlVlrSaldoFocusLost

    private void jlVlrSaldoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jlVlrSaldoKeyPressed

    }//GEN-LAST:event_jlVlrSaldoKeyPressed

    private void jlVlrSaldoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jlVlrSaldoKeyTyped

    }//GEN-LAST:event_jlVlrSaldoKeyTyped

    private void jftfVlrTituloFocusGained(FocusEvent evt) {//GEN-FIRST:event_jftfVlrTituloFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jftfVlrTituloFocusGained

    /**
     * Reformats the title value and recalculates the totals. Whether the value is above zero is
     * checked only in validarCampos.
     */
    private void jftfVlrTituloFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfVlrTituloFocusLost
        BigDecimal valor = FormatterUtil.currency(jftfVlrTitulo.getText());
        jftfVlrTitulo.setText(FormatterUtil.currency(valor));
        calcular();
    }//GEN-LAST:event_jftfVlrTituloFocusLost

    private void jftfVlrTituloKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfVlrTituloKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jftfVlrAcrescimo.requestFocus();
        }
    }//GEN-LAST:event_jftfVlrTituloKeyPressed

    private void jftfVlrTituloKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfVlrTituloKeyTyped
        String caracteres = "0987654321,";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfVlrTituloKeyTyped

    /**
     * Runs the checks in order and stops at the first failure, showing an INFO notification and
     * usually moving focus to the offending field. Number, series, installment and duplicate
     * checks apply only to new titles. The party, payment method and positive value checks apply
     * to edits as well.
     */
    private boolean validarCampos() {
        //valida campos
        if (!this.editandoFinanceiro) {
            String serie = jtfSerie.getText();
            String parcela = jtfParcela.getText();
            // A blank title number becomes 0 before parsing; this also happens when automatic
            // numbering has disabled the field. The text stays 0 even if a later check fails.
            if (StringUtils.isBlank(jtfTitulo.getText())) {
                jtfTitulo.setText("0");
            }
            if (StringUtils.isBlank(serie)) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Informe a série!").get();
                jtfSerie.requestFocus();
                return false;
            }
            if (StringUtils.isBlank(parcela)) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Informe o nº de parcela!").get();
                jtfParcela.requestFocus();
                return false;
            }
            int numero;
            // Integer.parseInt fails above 2147483647, so an eleven-digit number, which
            // jtfTituloKeyTyped still lets in, is reported as invalid here.
            try {
                numero = Integer.parseInt(jtfTitulo.getText());
            } catch (NumberFormatException ex) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Número do título inválido!").get();
                jtfTitulo.requestFocus();
                return false;
            }
            // The duplicate lookup uses kind, number and series. The installment number is not
            // passed.
            boolean isExisteCadastro = financeiroController.isExisteFinanceiro(TIPO,
                    numero, serie);
            if (isExisteCadastro) {
                ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Título já cadastrado no sistema, informe um numero/série diferente!").get();
                return false;
            }
        }
        // Required for both kinds; a typed name without a linked party record is not enough.
        if (CLIFORN == null) {
            String tipoCliForn = (TIPO == FinanceiroUtil.Tipo.R ? "cliente" : "fornecedor");
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", String.format("Informe o %s!", tipoCliForn)).get();
            return false;
        }
        // FORMA PAGAMENTO ISPRESENT
        if (!Optional.ofNullable(FORMAPAGAMENTO).isPresent()) {
            // A missing payment method opens its search dialog straight away through doClick, but
            // the save still stops here, so the user has to press Salvar again.
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Escolha uma forma de pagamento!").get();
            jbFormaPag.doClick();
            return false;
        }
        // VLRTITULO ISPRESENT
        BigDecimal vlrTitulo = FormatterUtil.currency(jftfVlrTitulo.getText());
        // compareTo <= 0 rejects both zero and negative values, which this field's focus-lost
        // handler does not clamp.
        if (vlrTitulo.compareTo(BigDecimal.ZERO) <= 0) {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Validação", "Valor do título tem que ser maior que zero!").get();
            jftfVlrTitulo.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Validation and cell-edit commit happen on the event thread before the worker starts.
     * preparar returns false to stop without saving, for example on the first split-mode press or
     * a refused credit warning. After that return, or after a failed save, done() restores the
     * buttons; on success the frame is disposed.
     */
    private void salvar() {
        if (validarCampos()) {
            // Commits an in-progress cell edit, so preencheQuebraParcelasFinalizar reads the value
            // the user typed rather than the one shown before the edit.
            if (jTableParcelas.isEditing()) {
                jTableParcelas.getCellEditor().stopCellEditing();
            }
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    try {
                        // Filled inside preparar and read on this worker thread after
                        // invokeAndWait returns. For edits it stays empty, and only
                        // financeiroAtual is passed to update.
                        List<Financeiro> parcelasQuebra = new ArrayList<>();
                        // Fields, tables and dialogs are handled on the event thread; only the
                        // controller save below runs on this worker thread.
                        FutureTask<Boolean> preparar = new FutureTask<>(() -> {
                        // Stores the current series as the next default only while automatic
                        // numbering is on and clears it otherwise. The constructor prefills the
                        // series only in that mode.
                        if (jcbObterNumeroComSerie.isSelected()) {
                            ErpApplication.EProp.setProp(TIPO == FinanceiroUtil.Tipo.R
                                    ? "contas.receber.serie.manual"
                                    : "contas.pagar.serie.manual", jtfSerie.getText());
                        } else {
                            ErpApplication.EProp.setProp(TIPO == FinanceiroUtil.Tipo.R
                                    ? "contas.receber.serie.manual"
                                    : "contas.pagar.serie.manual", "");
                        }
                        LocalDate dtEmissao = dpEmissao.getSelectedDate();
                        LocalDate dtVencimento = dpVencimento.getSelectedDate();
                        // Total, paid and balance are read from the displayed fields, so they hold
                        // the results of the last calcular run, triggered by focus loss, rather
                        // than being recomputed here.
                        BigDecimal vlrTitulo = FormatterUtil.currency(jftfVlrTitulo.getText());
                        BigDecimal vlrAcrescimo = FormatterUtil.currency(jftfVlrAcrescimo.getText());
                        BigDecimal vlrJuros = FormatterUtil.currency(jftfVlrJuros.getText());
                        BigDecimal vlrMulta = FormatterUtil.currency(jftfVlrMulta.getText());
                        BigDecimal vlrPerJuros = FormatterUtil.currency(jtfVlrJurosPercentual.getText());
                        BigDecimal vlrPerMulta = FormatterUtil.currency(jtfVlrMultaPercentual.getText());
                        BigDecimal vlrDesconto = FormatterUtil.currency(jftfVlrDesconto.getText());
                        BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());
                        BigDecimal vlrPago = FormatterUtil.currency(jlVlrPago.getText());
                        BigDecimal vlrSaldo = FormatterUtil.currency(jlVlrSaldo.getText());
                        PlanoConta planoConta = (PlanoConta) jcbPlanoConta.getSelectedItem();
                        CentroCusto centroCusto = (CentroCusto) jcbCentroCusto.getSelectedItem();
                        // Status comes from the panel's text: Fechado gives F, Cancelado gives C,
                        // and any other text gives A.
                        FinanceiroUtil.Situacao situacao = null;
                        switch (jlSituacao.getText()) {
                            case "Fechado":
                                situacao = FinanceiroUtil.Situacao.F;
                                break;
                            case "Cancelado":
                                situacao = FinanceiroUtil.Situacao.C;
                                break;
                            default:
                                situacao = FinanceiroUtil.Situacao.A;
                                break;
                        }
                        financeiroAtual.setSituacao(situacao);
                        financeiroAtual.setTipo(TIPO);
                        // A NumberFormatException from any parse inside preparar is caught by the
                        // FutureTask. preparar.get() rethrows it as an ExecutionException, and the
                        // catch at the end of doInBackground shows it.
                        financeiroAtual.setNumero(Integer.parseInt(jtfTitulo.getText()));
                        financeiroAtual.setSerie(jtfSerie.getText());
                        financeiroAtual.setParcela(Integer.parseInt(jtfParcela.getText()));
                        financeiroAtual.setCliForn(Optional.ofNullable(CLIFORN));
                        // A blank name is saved as the field's placeholder, so a title without a
                        // typed name is stored as Consumidor não identificado.
                        financeiroAtual.setNomeCliForn(StringUtils.isNotBlank(jtfNomeCliForn.getText()) ? jtfNomeCliForn.getText().trim() : jtfNomeCliForn.getPlaceholder());
                        financeiroAtual.setVendedor(Optional.ofNullable(VENDEDOR));
                        financeiroAtual.setFormaPagamento(Optional.ofNullable(FORMAPAGAMENTO));
                        financeiroAtual.setDataEmissao(dtEmissao);
                        financeiroAtual.setDataVencimento(dtVencimento);
                        financeiroAtual.setVlrTitulo(vlrTitulo);
                        financeiroAtual.setVlrAcrescimo(vlrAcrescimo);
                        financeiroAtual.setVlrDesconto(vlrDesconto);
                        financeiroAtual.setVlrPago(vlrPago);
                        financeiroAtual.setVlrSaldo(vlrSaldo);
                        financeiroAtual.setVlrTotal(vlrTotal);
                        financeiroAtual.setJuros(vlrJuros);
                        financeiroAtual.setMulta(vlrMulta);
                        financeiroAtual.setPerJuros(vlrPerJuros);
                        financeiroAtual.setPerMulta(vlrPerMulta);
                        // Blank nosso número is stored as null. The barcode line is reduced to its
                        // digits, so spaces and dots typed or pasted into it are dropped.
                        financeiroAtual.setNossoNumero(StringUtils.trimToNull(jtfNossoNumero.getText()));
                        financeiroAtual.setDigitableBarcodeLine(jtfCodigoDeBarras.getText().replaceAll("\\D", ""));
                        financeiroAtual.setPlanoConta(Optional.ofNullable(planoConta));
                        financeiroAtual.setCentroCusto(Optional.ofNullable(centroCusto));
                        financeiroAtual.setBanco(Optional.ofNullable(BANCO));
                        if (BANCO != null) {
                            financeiroAtual.setIdBanco(BANCO.getId());
                        } else {
                            financeiroAtual.setIdBanco(null);
                        }
                        financeiroAtual.setObservacao(jtaObs.getText().trim());
                        financeiroAtual.setObservacaoBoleto(jtaObsMesagemBoleto.getText().trim());
                        financeiroAtual.setProtestar(jcbProtestar.getSelectedIndex() == 1);
                        // Protest days are written only when the field has text, so blank keeps
                        // the entity's previous value. Non-numeric text makes parseInt throw, and
                        // the save ends in the error dialog.
                        if (StringUtils.isNotBlank(jtfProtestarDias.getText())) {
                            financeiroAtual.setProtestarDias(Integer.parseInt(jtfProtestarDias.getText()));
                        }
                        // The remittance label starts at 0 and changes only in setFinanceiro, so
                        // new titles store 0.
                        if (StringUtils.isNotBlank(jlRemessaNumero.getText())) {
                            financeiroAtual.setRemessaNumero(Integer.parseInt(jlRemessaNumero.getText()));
                        }
                        financeiroAtual.setNegativacaoAutomatica(jcbNegativarAutomatico.getSelectedIndex() == 1);
                        // getCodigo yields the two-digit code of the selected species, or null for
                        // the placeholder entry.
                        financeiroAtual.setEspecieTitulo(getCodigo(jcbEspecieTitulo));
                        financeiroAtual.setLocaisDePagamento(StringUtils.trimToNull(jtfLocaisDePagamento.getText()));
                        // Installment generation and the credit check apply only to new titles.
                        // For updates preparar goes straight to the UI changes below.
                        if (!editandoFinanceiro) {
                            // ALTERANDO QUEBRA PARCELAS
                            if (jcbQuebrarParcela.isSelected() && financeiroAtual.getParcela() > 1) {
                                // Split mode needs two presses of Salvar. The first, with the
                                // table empty, generates the rows, shows the parcelas card and
                                // returns false, so nothing is saved. The second builds the
                                // installments from the rows as the user left them. Voltar empties
                                // the table, which restarts this cycle.
                                if (jTableParcelas.getRowCount() == 0) {
                                    preencheQuebraParcelas(dtVencimento, vlrTitulo, centroCusto, true);
                                    return false;
                                } else {
                                    preencheQuebraParcelasFinalizar(parcelasQuebra);
                                }
                            } else {
                                // Without split mode the rows are generated out of sight and
                                // converted at once. A new title therefore always reaches the
                                // controller as one list entry per installment, and a count of 3
                                // still yields three installments, just without the review step.
                                preencheQuebraParcelas(dtVencimento, vlrTitulo, centroCusto, false);
                                preencheQuebraParcelasFinalizar(parcelasQuebra);
                            }
                            // COMPARA PARCELAS COM O LIMITE DE CREDITO DO CLIENTE
                            verificacaoLimiteCredito:
                            if (CLIFORN != null && CLIFORN.getTipoPessoa() == Pessoa.TipoPessoa.CLIENTE) {
                                // The credit check runs only for parties of type CLIENTE.
                                // findVlrCreditoUtilizado is called before the credit figures are
                                // read, and its return value is not used; limit, used and
                                // available amounts then come from CLIFORN's getters.
                                pessoaController.findVlrCreditoUtilizado(CLIFORN);
                                BigDecimal limiteCredito = CLIFORN.getVlrCredito();
                                // Sums the totals of the generated installments. Example: limit
                                // 1000,00, available 200,00 and three installments of 100,00 give
                                // 300,00. That exceeds the available amount, so the warning is
                                // opened with an excess of 100,00.
                                BigDecimal vlrTotalParcelas = parcelasQuebra.stream()
                                        .map(Financeiro::getVlrTotal)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                                BigDecimal limiteDisponivel = CLIFORN.getVlrCreditoDisponivel();
                                // A limit of zero or less skips the check entirely. compareTo
                                // returning 1 means strictly greater, so a sum exactly equal to
                                // the available amount passes.
                                if (limiteCredito.compareTo(BigDecimal.ZERO) == 1) {
                                    if (vlrTotalParcelas.compareTo(limiteDisponivel) == 1) {
                                        // ABRE FORM DE AVISO
                                        AvisoLimiteDeCredito avisoLimite = AvisoLimiteDeCredito.get(getInstancia(),
                                                limiteCredito,
                                                CLIFORN.getVlrCreditoUtilizado(),
                                                vlrTotalParcelas.subtract(limiteDisponivel)
                                        );
                                        // The validation sound plays just before abrir, which
                                        // returns only once the user has answered the warning.
                                        TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
                                        // abrir() returning CONFIRMAR together with a matching release
                                        // password is the only way past the limit. Both the typed
                                        // password and the user's stored one are trimmed before
                                        // the comparison.
                                        if (avisoLimite.abrir() == AvisoLimiteDeCredito.CONFIRMAR) {
                                            Usuario usuario = FrmPrincipal.getUsuarioAtual();
                                            String senha = StringUtils.trimToEmpty(avisoLimite.getSenha());
                                            if (!senha.isEmpty() && senha.equals(StringUtils.trimToEmpty(usuario.getSenhaLiberacaoAcesso()))) {
                                                // The labelled break leaves the whole credit-check
                                                // block and continues with the save steps below.
                                                // Every other outcome, including a cancelled dialog,
                                                // falls through to return false.
                                                break verificacaoLimiteCredito;
                                            } else {
                                                JOptionPane.showMessageDialog(rootPane, "Senha incorreta!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                                            }
                                        }
                                        // SENHA ERRADA OU OPÇÃO NAO
                                        return false;
                                    } // NAO ESTOURA O LIMITE DE CREDITO
                                } // NAO E MAIOR QUE ZERO, NAO TEM CREDITO
                            } // NAO É CLIENTE
                        }
                        // Reached only when the save will go ahead. The button is disabled and the
                        // loading indicators shown before control returns to the worker thread.
                        jbSalvar.setEnabled(false);
                        jlCarregando.setVisible(true);
                        jpbCarregar.setVisible(true);
                        return true;
                        });
                        // invokeAndWait blocks the worker until preparar has run on the event
                        // thread. Its Boolean result then decides whether the controller is called
                        // at all.
                        SwingUtilities.invokeAndWait(preparar);
                        if (!preparar.get()) {
                            return null;
                        }
                        // The controllers return true on error, so false means the title, and for
                        // new titles its installments, was written.
                        boolean isErro = false;
                        if (editandoFinanceiro) {
                            isErro = financeiroController.update(financeiroAtual);
                        } else {
                            isErro = financeiroController.save(financeiroAtual, parcelasQuebra);
                        }
                        if (!isErro) {
                            // On success the matching query screen reloads its table and this
                            // frame closes, both on the event thread.
                            SwingUtilities.invokeLater(() -> {
                            if (TIPO == FinanceiroUtil.Tipo.R) {
                                ContasReceberConsulta.getInstancia().carregarTabela();
                            } else {
                                ContasPagarConsulta.getInstancia().carregarTabela();
                            }
                            dispose();
                            });
                        }

                    } catch (Exception ex) {
                        // Any failure restores the Salvar button and indicators and shows
                        // DialogException with the cause. An exception thrown inside preparar
                        // arrives here wrapped in an ExecutionException.
                        SwingUtilities.invokeLater(() -> {
                        jbSalvar.setEnabled(true);
                        jlCarregando.setVisible(false);
                        jpbCarregar.setVisible(false);
                        DialogException.open("Problemas ao salvar/editar titulo", ex).get();
                        });
                    }
                    return null;
                }

                @Override
                protected void done() {
                    // done() runs on the event thread after doInBackground in every case. So the
                    // button and indicators are reset also when preparar returned false or the
                    // save failed.
                    try {
                        jbSalvar.setEnabled(true);
                        jlCarregando.setVisible(false);
                        jpbCarregar.setVisible(false);
                    } catch (Exception ex) {
                        jbSalvar.setEnabled(true);
                        jlCarregando.setVisible(false);
                        jpbCarregar.setVisible(false);
                        DialogException.open("Problemas ao salvar/editar titulo", ex).get();
                    }
                }
            };
            worker.execute();
        }
    }

    /**
     * Fills the installment table with financeiroAtual.getParcela() rows starting at dtVencimento,
     * one month apart, and shows the parcelas card when exibirParcelas is true. The value split
     * depends on the parameter described below.
     */
    private void preencheQuebraParcelas(LocalDate dtVencimento, BigDecimal vlrTitulo, CentroCusto centroCusto, boolean exibirParcelas) {
        // CALCULAR VALORES DE QUEBRA
        LocalDate dataVencimento = dtVencimento;
        BigDecimal valorTotal = vlrTitulo;
        BigDecimal valorParcela = vlrTitulo;
        BigDecimal ultimaParcela = vlrTitulo;
        // When this parameter is on, each row gets the total divided by the count, rounded down to
        // cents, and the last row gets the remainder. When it is off, every row carries the full
        // title value.
        if (params.isFinGeralParcelasDivideTotalTitulo()) {
            BigDecimal qtdeParcelas = new BigDecimal(financeiroAtual.getParcela());
            // Example: 100,00 over 3 installments gives 33,33 for each of the first two
            // (RoundingMode.DOWN), 66,66 in valorParcial and 33,34 for the last, so the rows add
            // back up to 100,00. A count of 0 makes divide throw ArithmeticException.
            valorParcela = valorTotal.divide(qtdeParcelas, 2, RoundingMode.DOWN);
            BigDecimal valorParcial = valorParcela.multiply((qtdeParcelas.subtract(BigDecimal.ONE)));
            ultimaParcela = valorTotal.subtract(valorParcial);
        }
        // FIM CALCULAR VALORES DE QUEBRA
        if (exibirParcelas) {
            CardLayout cl = (CardLayout) jpAlternaParcela.getLayout();
            cl.show(jpAlternaParcela, "parcelas");
        }
        DefaultTableModel table = (DefaultTableModel) jTableParcelas.getModel();
        // Existing rows are cleared first, so a repeated call replaces the previous set instead of
        // appending a second one.
        table.setRowCount(0);
        // SISTEMA ORGANIZA O PROXIMO MES A CADA INTERVALO PGTO.
        for (int i = 1; i <= financeiroAtual.getParcela(); i++) {
            // The payment method is read from financeiroAtual, which preparar has just updated, so
            // the current selection applies. When it forces business days, DataUtil.isDiaUtil may
            // move the date. The moved date is then advanced a month for the next row, so a shift
            // carries into later due dates.
            if (financeiroAtual.getFormaPagamento().isPresent()) {
                if (financeiroAtual.getFormaPagamento().get().isForcaDiaUtil()) {
                    dataVencimento = DataUtil.isDiaUtil(dataVencimento);
                }
            }
            // The last row takes ultimaParcela, which absorbs the rounding remainder; with a
            // single installment it is the only row.
            if (i == financeiroAtual.getParcela()) {
                // Every row stores the same financeiroAtual reference in the hidden last column,
                // and preencheQuebraParcelasFinalizar builds each installment from it.
                table.addRow(new Object[]{i, centroCusto, FormatterUtil.currency(ultimaParcela), dataVencimento, financeiroAtual});
            } else {
                table.addRow(new Object[]{i, centroCusto, FormatterUtil.currency(valorParcela), dataVencimento, financeiroAtual});
            }
            dataVencimento = dataVencimento.plusMonths(1);
        }
    }

    /**
     * Turns each installment row, in table order, into a new Financeiro built from the row's
     * Financeiro and appends it to parcelasQuebra. Installment number, cost centre, due date and
     * value (as título, total and saldo) come from the row. Other amounts such as acréscimo,
     * juros, multa and desconto come from the source object unchanged.
     */
    private void preencheQuebraParcelasFinalizar(List<Financeiro> parcelasQuebra) throws NumberFormatException {
        for (int i = 0; i < jTableParcelas.getRowCount(); i++) {
            Financeiro financeiroParcela = new Financeiro((Financeiro) jTableParcelas.getValueAt(i, 4));
            // Column positions follow the model set in initComponents: 0 Parcela, 1 Centro Custo,
            // 2 Valor as text, 3 Vencimento, 4 Financeiro.
            int parcela = Integer.valueOf(jTableParcelas.getValueAt(i, 0).toString());
            CentroCusto centroCustoParcela = (CentroCusto) jTableParcelas.getValueAt(i, 1);
            // Valor is held as formatted text, so it is parsed back through
            // FormatterUtil.currency. jTableParcelasPropertyChange has normalized any edited value
            // in the same way.
            BigDecimal valor = FormatterUtil.currency(jTableParcelas.getValueAt(i, 2).toString());
            LocalDate dataVencimento = (LocalDate) jTableParcelas.getValueAt(i, 3);
            financeiroParcela.setParcela(parcela);
            financeiroParcela.setCentroCusto(Optional.ofNullable(centroCustoParcela));
            financeiroParcela.setVlrSaldo(valor);
            financeiroParcela.setVlrTitulo(valor);
            financeiroParcela.setVlrTotal(valor);
            financeiroParcela.setDataVencimento(dataVencimento);
            parcelasQuebra.add(financeiroParcela);
        }
    }

    private void jtfCodigoDeBarrasKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfCodigoDeBarrasKeyPressed
    }//GEN-LAST:event_jtfCodigoDeBarrasKeyPressed

    /**
     * Counts only the digits in the field after each key release and shows the count. 44 or 47
     * digits turn the counter green, and 1 to 43 turn it red. 0, 45, 46 or more than 47 keep
     * whatever colour it had before.
     */
    private void jtfCodigoDeBarrasKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jtfCodigoDeBarrasKeyReleased
        int size = jtfCodigoDeBarras.getText().replaceAll("\\D", "").length();
        if (size == 44) {
            jLabelCountDigits.setForeground(new Color(51, 153, 0));
        } else if (size == 47) {
            jLabelCountDigits.setForeground(new Color(51, 153, 0));
        } else if (size > 0 && size < 44) {
            jLabelCountDigits.setForeground(Color.RED);
        }
        jLabelCountDigits.setText(String.valueOf(size));
    }//GEN-LAST:event_jtfCodigoDeBarrasKeyReleased

    private void jtfCodigoDeBarrasKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfCodigoDeBarrasKeyTyped
    }//GEN-LAST:event_jtfCodigoDeBarrasKeyTyped

    private void jLabelCountDigitsPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jLabelCountDigitsPropertyChange
    }//GEN-LAST:event_jLabelCountDigitsPropertyChange

    /**
     * Persists the automatic-numbering choice per kind and disables manual title entry while it is
     * on. Focus moves to the series, which salvar stores as the next default in this mode.
     */
    private void jcbObterNumeroComSerieActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbObterNumeroComSerieActionPerformed
        boolean obter = jcbObterNumeroComSerie.isSelected();
        ErpApplication.EProp.setProp(TIPO == FinanceiroUtil.Tipo.R
                ? "contas.receber.obter.numero.serie"
                : "contas.pagar.obter.numero.serie", String.valueOf(obter));
        jtfTitulo.setEnabled(!obter);
        jtfSerie.requestFocus();
    }//GEN-LAST:event_jcbObterNumeroComSerieActionPerformed

    /**
     * Escape on the payments table closes the form. Eventos, attached to this table as well, also
     * closes on Escape key release.
     */
    private void jTableTitulosKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTableTitulosKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }//GEN-LAST:event_jTableTitulosKeyPressed

    /**
     * Enter or Tab moves from installment to the emission date picker, ending the chain title →
     * series → installment.
     */
    private void jtfParcelaKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfParcelaKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_TAB) {
            dpEmissao.requestFocus();
        }
    }//GEN-LAST:event_jtfParcelaKeyPressed

    /**
     * Allows digits only and at most eleven characters. Once the text already holds more than ten
     * characters, the typed char becomes a form feed, which the digit filter then consumes.
     * Example: with ten digits an eleventh is accepted, but a twelfth is not.
     */
    private void jtfParcelaKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfParcelaKeyTyped
        if (jtfParcela.getText().length() > 10) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfParcelaKeyTyped

    private void jtfTituloFocusGained(FocusEvent evt) {//GEN-FIRST:event_jtfTituloFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfTituloFocusGained

    /**
     * Same eleven-character limit and digit filter as the installment field.
     */
    private void jtfTituloKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfTituloKeyTyped
        if (jtfTitulo.getText().length() > 10) {
            evt.setKeyChar('\f');
        }
        String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jtfTituloKeyTyped

    /**
     * Enter or Tab moves from title number to series; jtfSerieKeyPressed then moves on to the
     * installment field.
     */
    private void jtfTituloKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfTituloKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfSerie.requestFocus();
        }
    }//GEN-LAST:event_jtfTituloKeyPressed

    private void jtfSerieFocusGained(FocusEvent evt) {//GEN-FIRST:event_jtfSerieFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfSerieFocusGained

    /**
     * Series 000 and 999 are refused with a message, and the field is cleared and refocused.
     */
    private void jtfSerieFocusLost(FocusEvent evt) {//GEN-FIRST:event_jtfSerieFocusLost
        String serie = jtfSerie.getText();
        if ("000".equals(serie) || "999".equals(serie)) {
            JOptionPane.showMessageDialog(this, "Numeros de uso interno do sistema, por favor informe outra numeração!");
            jtfSerie.setText("");
            jtfSerie.requestFocus();
        }
    }//GEN-LAST:event_jtfSerieFocusLost

    private void jtfSerieKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfSerieKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfParcela.requestFocus();
        }
    }//GEN-LAST:event_jtfSerieKeyPressed

    /**
     * Once the series holds more than two characters, the typed char becomes a form feed. Swing's
     * default key-typed action does not insert control characters, which caps the series at three
     * characters. No digit filter applies here.
     */
    private void jtfSerieKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfSerieKeyTyped
        if (jtfSerie.getText().length() > 2) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfSerieKeyTyped

    /**
     * Returns to the tabbed card and empties the installment rows, so the next save regenerates
     * them from the current fields.
     */
    private void jbParcelasVoltarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbParcelasVoltarActionPerformed
        CardLayout cl = (CardLayout) jpAlternaParcela.getLayout();
        cl.show(jpAlternaParcela, "principal");
        DefaultTableModel table = (DefaultTableModel) jTableParcelas.getModel();
        table.setRowCount(0);
    }//GEN-LAST:event_jbParcelasVoltarActionPerformed

    /**
     * The table fires a tableCellEditor property change when an edit starts and when it ends; the
     * !isEditing test keeps only the end. When the finished cell is in the Valor column, its text
     * is parsed and reformatted through FormatterUtil.currency, so preencheQuebraParcelasFinalizar
     * reads a consistent value.
     */
    private void jTableParcelasPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jTableParcelasPropertyChange
        if ("tableCellEditor".equals(evt.getPropertyName()) && !jTableParcelas.isEditing()) {
            int coluna = jTableParcelas.getSelectedColumn();
            int linha = jTableParcelas.getSelectedRow();
            if (linha != -1) {
                if (coluna == jTableParcelas.getColumnModel().getColumnIndex("Valor")) {
                    BigDecimal valor = FormatterUtil.currency(String.valueOf(jTableParcelas.getValueAt(linha, jTableParcelas.getColumnModel().getColumnIndex("Valor"))));
                    DefaultTableModel tableModel = (DefaultTableModel) jTableParcelas.getModel();
                    tableModel.setValueAt(FormatterUtil.currency(valor), linha, jTableParcelas.getColumnModel().getColumnIndex("Valor"));
                }
            }
        }
    }//GEN-LAST:event_jTableParcelasPropertyChange

    /**
     * Persists the split choice per kind, so the next form of that kind opens with the same
     * setting.
     */
    private void jcbQuebrarParcelaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbQuebrarParcelaActionPerformed
        ErpApplication.EProp.setProp(TIPO == FinanceiroUtil.Tipo.R
                ? "contas.receber.quebra.parcelas"
                : "contas.pagar.quebra.parcelas", String.valueOf(jcbQuebrarParcela.isSelected()));
    }//GEN-LAST:event_jcbQuebrarParcelaActionPerformed

    /**
     * A null argument, from a cancelled search, is ignored. Otherwise the bank becomes BANCO, and
     * its protest flag and days, interest and fine percentages and negativação flag replace the
     * values on the Dados bancários tab, even ones the user had changed.
     */
    private void setBanco(Banco banco) {
        if (banco != null) {
            this.BANCO = banco;
            jlNomeBanco.setText(banco.getId() + " - " + banco.getDescricao());
            // PROPRIEDADES DO BANCO
            jcbProtestar.setSelectedIndex(banco.isProtestar() ? 1 : 0);
            jtfProtestarDias.setEditable(banco.isProtestar());
            jtfProtestarDias.setText(String.valueOf(banco.getProtestarDias()));
            jtfVlrJurosPercentual.setText(FormatterUtil.currency(banco.getPerJuros()));
            jtfVlrMultaPercentual.setText(FormatterUtil.currency(banco.getPerMulta()));
            jcbNegativarAutomatico.setSelectedIndex(banco.isNegativacaoAutomatica() ? 1 : 0);
        }
    }

    /**
     * A combo fires DESELECTED for the old item and SELECTED for the new one. Only the latter is
     * handled, making protest days editable when SIM (index 1) is chosen.
     */
    private void jcbProtestarItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbProtestarItemStateChanged
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            jtfProtestarDias.setEditable(jcbProtestar.getSelectedIndex() == 1);
        }
    }//GEN-LAST:event_jcbProtestarItemStateChanged

    private void jcbNegativarAutomaticoItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbNegativarAutomaticoItemStateChanged

    }//GEN-LAST:event_jcbNegativarAutomaticoItemStateChanged

    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    /**
     * Unlinks the party and reopens the name field for free text. CLIFORN is then null, and
     * validarCampos will block saving until a party is picked again.
     */
    private void jbRemoverClienteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverClienteActionPerformed
        this.CLIFORN = null;
        jtfNomeCliForn.setEditable(true);
        jtfNomeCliForn.setText("");
    }//GEN-LAST:event_jbRemoverClienteActionPerformed

    /**
     * The search is limited to customers for receivables and suppliers for payables. A null result
     * leaves the current party in place.
     */
    private void jbBuscarClienteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarClienteActionPerformed
        Pessoa cliFornSelecionado = FrmPesquisaPessoas.getPessoa(TIPO == FinanceiroUtil.Tipo.R
                ? Pessoa.TipoPessoa.CLIENTE
                : Pessoa.TipoPessoa.FORNECEDOR
        );
        if (cliFornSelecionado != null) {
            setCliForn(cliFornSelecionado);
        }
    }//GEN-LAST:event_jbBuscarClienteActionPerformed

    /**
     * Clearing the payment method does not clear a bank that setFormaPagamento applied along with
     * it.
     */
    private void jbRemoverFormaPagamentoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverFormaPagamentoActionPerformed
        this.FORMAPAGAMENTO = null;
        jlNomeFormaPag.setText("");
    }
    /**
     * Opens the payment-method search; setFormaPagamento ignores a null result and otherwise may
     * also apply the method's bank.
     */
    private void jbFormaPagActionPerformed(ActionEvent evt) {
        FormaPagamento formaPagamentoSelecionada = FrmPesquisaFormaPagamento.getFormaPagamento();
        setFormaPagamento(formaPagamentoSelecionada);
    }

    /**
     * A cleared salesperson is saved as an empty Optional.
     */
    private void jbRemoverVendedorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverVendedorActionPerformed
        this.VENDEDOR = null;
        jlNomeVendedor.setText("");
    }//GEN-LAST:event_jbRemoverVendedorActionPerformed

    /**
     * Removing the bank keeps the protest, rate and negativação values it had filled in. salvar
     * then stores a null bank id.
     */
    private void jbRemoverBancoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverBancoActionPerformed
        this.BANCO = null;
        jlNomeBanco.setText("");
    }//GEN-LAST:event_jbRemoverBancoActionPerformed

    /**
     * Reachable only for receivables, since the button is hidden otherwise. A null search result
     * keeps the current salesperson.
     */
    private void jbVendedorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVendedorActionPerformed
        Pessoa vendedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.VENDEDOR);
        if (vendedorSelecionado != null) {
            this.VENDEDOR = vendedorSelecionado;
            jlNomeVendedor.setText(vendedorSelecionado.getNome());
        }
    }//GEN-LAST:event_jbVendedorActionPerformed

    /**
     * setBanco ignores a null result; a picked bank overwrites the boleto option fields with its
     * own settings.
     */
    private void jbBancoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBancoActionPerformed
        Banco bancoSelecionada = FrmPesquisaBancos.getBanco();
        setBanco(bancoSelecionada);
    }//GEN-LAST:event_jbBancoActionPerformed

    /**
     * StringSelection implements both Transferable and ClipboardOwner, so the same object fills
     * both roles when placed on the system clipboard.
     */
    private void jbCopiarLinhaDigitavelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCopiarLinhaDigitavelActionPerformed
        Clipboard board = Toolkit.getDefaultToolkit().getSystemClipboard();
        ClipboardOwner selection = new StringSelection(jtfLinhaDigitavel.getText());
        board.setContents((Transferable) selection, selection);
        Notifications.getInstance().show(Notifications.Type.INFO, "Linha digitável copiada!");
    }//GEN-LAST:event_jbCopiarLinhaDigitavelActionPerformed

    /**
     * Deletes the selected payment after a yes/no prompt, where a response of 1 is taken as
     * confirmation. On success the row is removed, the title is reloaded through setFinanceiro
     * (refreshing totals, payments and the Salvar state) and the matching query screen reloads.
     * Nothing happens without a selected row.
     */
    private void jbRemoverPagamentoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverPagamentoActionPerformed
        int linha = jTableTitulos.getSelectedRow();
        if (linha >= 0) {
            PagFin pagFin = tableModelPagFin.getValue(linha);
            String msg = String.format("Deseja realmente excluir o pagamento?\nNúmero: %s\nParcela: %s\nValor: %s",
                    pagFin.getNumero(),
                    pagFin.getParcela(),
                    FormatterUtil.currency(pagFin.getValor()));
            int resp = Notificacao.monta().setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem(msg).get();
            if (resp == 1) {
                // The controller gets the full payment list, the title and the chosen payment. A
                // true result means error and leaves table and form unchanged.
                boolean isErro = financeiroController.deletePagFin(pagamentos, financeiroAtual, pagFin);
                if (!isErro) {
                    this.tableModelPagFin.remove(linha);
                    setFinanceiro(financeiroAtual);
                    if (TIPO == FinanceiroUtil.Tipo.R) {
                        ContasReceberConsulta.getInstancia().carregarTabela();
                    } else {
                        ContasPagarConsulta.getInstancia().carregarTabela();
                    }
                }
            }
        }
    }//GEN-LAST:event_jbRemoverPagamentoActionPerformed

    /**
     * Returns the numeric code at the start of the selected item: its first two characters with
     * non-digits removed, or null if none remain. Example: 02 - DM Duplicata Mercantil gives 02,
     * and the placeholder entry gives null.
     */
    private String getCodigo(JComboBox combo) {
        String selecionado = combo.getSelectedItem().toString();
        selecionado = selecionado.substring(0, 2).replaceAll("\\D", "");
        return StringUtils.trimToNull(selecionado);
    }

    /**
     * Selects the entry starting with codigo. forEach selects each match in turn, so the last
     * match wins, and a null code leaves the selection as it was. Example: 18 selects the Fatura
     * entry, while a one-character code 1 would end on the last entry starting with 1.
     */
    private void setCodigo(JComboBox<String> combo, final String codigo) {
        if (codigo != null) {
            IntStream.range(0, combo.getItemCount())
                    .mapToObj(i -> String.valueOf(combo.getItemAt(i)))
                    .filter(item -> item != null)
                    .filter(item -> item.startsWith(codigo))
                    .forEach(item -> combo.setSelectedItem(item));
        }
    }

    /**
     * Recomputes total and balance only while the status panel reads Aberto; other statuses keep
     * the loaded figures. Total is título + acréscimo + juros + multa − desconto, and saldo is
     * total − pago. Example: 100,00 + 10,00 + 2,00 + 3,00 − 5,00 gives 110,00, and with 40,00 paid
     * the balance is 70,00.
     */
    public void calcular() {
        if (jlSituacao.getText().equals("Aberto")) {
            BigDecimal vlrTitulo = FormatterUtil.currency(jftfVlrTitulo.getText());
            BigDecimal vlrAcrescimo = FormatterUtil.currency(jftfVlrAcrescimo.getText());
            BigDecimal vlrJuros = FormatterUtil.currency(jftfVlrJuros.getText());
            BigDecimal vlrMulta = FormatterUtil.currency(jftfVlrMulta.getText());
            BigDecimal vlrDesconto = FormatterUtil.currency(jftfVlrDesconto.getText());
            BigDecimal vlrPago = FormatterUtil.currency(jlVlrPago.getText());

            BigDecimal valorTotal = vlrTitulo.add(vlrAcrescimo).add(vlrJuros).add(vlrMulta).subtract(vlrDesconto);
            BigDecimal valorSaldo = valorTotal.subtract(vlrPago);
            jlVlrSaldo.setText(FormatterUtil.currency(valorSaldo));
            jlVlrTotal.setText(FormatterUtil.currency(valorTotal));
        }
    }
}
