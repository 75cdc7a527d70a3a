/*
 * Swing internal frame that creates or edits a client record, a Pessoa of type CLIENTE. Given an
 * existing Pessoa, it reloads that record by id and fills the fields. It then starts two
 * SwingWorkers: one fills the movement tab, the other fills the open-titles tab and the on-time
 * and late payment figures. With no Pessoa it only shows the next free code. Key, focus and click
 * handlers reformat CPF/CNPJ, CEP and phones while typing, cap lengths, chain focus on Tab and
 * route F1, F12 and Escape to city search, save and close. Saving runs validarCampos, builds a
 * fresh Pessoa from the widgets and the cidade field, and calls save or update depending on
 * whether the code field is blank.
 */
package info.valnodor.erp.view.cadastro.cliente;

import com.formdev.flatlaf.ui.FlatUIUtils;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;
import com.towel.swing.table.TableFilter;

import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.EStatistic;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.HintManager;
import info.valnodor.erp.components.button.ButtonAjuda;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.MovimentacaoCellRenderer;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Pessoa.TipoPessoa;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.cadastro.FrmConsultaCNPJ;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Optional;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static org.apache.commons.lang3.StringUtils.isBlank;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

/**
 * The state shared between handlers is the fields declared here plus the widget texts themselves.
 * Those texts act as the form's working data until salvar copies them into a new Pessoa.
 * initComponents already calls pack() and setVisible(true), so the frame is sized and visible as
 * soon as construction ends.
 */
public final class ClienteForm extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadCliente");

    /**
     * Each form owns its own controllers. pessoaController serves the next-id placeholder, the
     * reload in setCliente, the duplicate check in validarCampos and the final save or update.
     */
    private final PessoaController pessoaController = new PessoaController();
    /**
     * Used only by carregaMovimentacao to fetch the movement lines of the client being edited.
     */
    private final DocController docController = new DocController();
    /**
     * Used only by carregaFinanceiro, which asks for every title of type FinanceiroUtil.Tipo.R
     * linked to the client.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();

    /**
     * City chosen through the search dialog, a CNPJ lookup or the loaded record. It stays null
     * until one of those sets it. salvar wraps it with Optional.ofNullable, so a client can be
     * saved without a city. jtfNomeCidade and jtfUF only mirror this value for display.
     */
    private Cidade cidade;

    /**
     * Resolver for MovDoc, handed to the table model below so it can read the listed properties
     * from each movement line.
     */
    private final AnnotationResolver resolverMovimentacao = new AnnotationResolver(MovDoc.class);
    /**
     * The column spec is a comma list of property:Header pairs. The headers after each colon are
     * the exact names the constructor passes to TableColumnAdjuster.adjustColumn, so renaming a
     * header here means renaming it in those calls too. The spec yields fourteen columns.
     */
    private final ObjectTableModel<MovDoc> tableModelMovimentacao = new ObjectTableModel<>(
            resolverMovimentacao, "tipoDoc:Tipo Doc.,dataMov:Data,horaMov:Hora,numero:Número,serie:Série,sequencia:Sequência,"
            + "idProduto:Código,nomeProduto:Descrição,unMed:Un. Med.,quantidade:Quantidade,vlrUnitario:Valor Unitário,vlrDesc:Valor Desconto,vlrAcr:Valor Acréscimo,vlrTotal:Valor Total"
    );
    /**
     * Resolver for Financeiro, used by tableModelFinanceiro the same way the movement resolver is
     * used above.
     */
    private final AnnotationResolver resolverFinanceiro = new AnnotationResolver(Financeiro.class);
    /**
     * This model replaces the placeholder DefaultTableModel from initComponents, but only when an
     * existing client is opened. Its "Valor Saldo" header is looked up by name in
     * jtfVlrCreditoKeyPressed, so that header text has to stay exactly the same in both models.
     */
    private final ObjectTableModel<Financeiro> tableModelFinanceiro = new ObjectTableModel<>(
            resolverFinanceiro, "tipoDoc:Doc.,serie:Série,numero:Título,parcela:Parcela,dataEmissao:Emissão,dataVencimento:Vencimento,situacao:Situação,"
            + "vlrTitulo:Valor Título,vlrSaldo:Valor Saldo,nomeFormaPag:Forma de Pagamento"
    );

    /**
     * Permission entry whose screen name equals "Cadastros-Clientes", taken from the logged-in
     * user's list in the constructor. When no entry matches, a freshly constructed Permissao is
     * used instead, and its isAlterar value then decides whether the save button is enabled for an
     * existing client.
     */
    private final Permissao permissao;

    /**
     * A blank form: delegating with null makes the main constructor skip the loading branch and
     * show the next free client code as a placeholder.
     */
    public ClienteForm() {
        this(null);
    }

    /**
     * The order of work is fixed. Widgets are built first, because every later step touches widget
     * fields. Then come the shortcuts, the permission and the CPF-mode defaults. Last, either the
     * client and its two background tables are loaded, or only the next code is shown. setCliente
     * runs after the CPF defaults so a stored CNPJ can switch the form to company mode.
     */
    public ClienteForm(final Pessoa cliente) {
        initComponents();

        // Adds a key-release shortcut to each JComponent that ErpUtil.findComponents returns for
        // the content pane. Going through doClick means the save button's own listener handles the
        // action, and salvar still rechecks jbSalvar.isEnabled() before doing anything.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach((final JComponent c) -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // In a text area only F12 saves, so Enter can still insert line breaks in the
                    // observations box. Every other component saves on Enter or F12.
                    if (c instanceof JTextArea) {
                        if (e.getKeyCode() == KeyEvent.VK_F12) {
                            jbSalvar.doClick();
                        }
                    } else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
                        jbSalvar.doClick();
                    }
                    // Escape closes the frame from any component, independently of the save keys
                    // checked above. It also reaches fields that have no keyPressed handler
                    // calling eventos.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        dispose();
                    }
                }
            });
        });

        // Recuperar de permissao do usuario
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Cadastros-Clientes")).findFirst().orElse(new Permissao());

        // The label is only interactive in CNPJ mode. These handlers switch to a hand cursor while
        // the pointer is over it, but only when its text is exactly "Consultar CNPJ:".
        // consultaCnpj checks that same text before running a lookup on click, so the text acts as
        // a mode flag in three places.
        jlCpfCnpj.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Restoring the default cursor is also conditioned on the CNPJ text, so in CPF
                // mode neither handler changes the cursor at all.
                if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
                    jlCpfCnpj.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
                    jlCpfCnpj.setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
            }
        });

        // Paints the required-fields note in the look-and-feel's "Danger" colour, or plain red
        // when the UI defaults have no such key.
        jlCamposObg.setForeground(FlatUIUtils.getUIColor("Danger", Color.RED));

        // Caps name and trade name at 60 characters. consultaCnpj truncates looked-up values with
        // ErpUtil.limitaString to the same 60, so a lookup result fits these limits.
        jtfNome.limitarTamanho(60);
        jtfFantasia.limitarTamanho(60);
        // These lines repeat jrbFisicaActionPerformed, so the form opens in CPF mode, matching the
        // radio button selected in initComponents. setCliente, which runs afterwards, may switch
        // the labels and trade name to CNPJ mode.
        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("CPF:");
        jtfFantasia.setEnabled(false);
        jftfIE.setText("ISENTO");// coloca isento no campo IE
        jLabelRGIM.setText("RG:");

        // Initial figures for the two statistic cards. They remain on screen for a new client,
        // because carregaFinanceiro, which replaces them with values computed from closed titles,
        // only runs when cliente is not null.
        jpPagamentoEmDIa.setPorcentagem(new BigDecimal("23.62"));
        jpPagamentoAtrasado.setPorcentagem(new BigDecimal("2.04"));

        // Loading an existing client happens in three steps: fill the fields, install the real
        // table models and renderers, then start the workers. The models must be installed before
        // the workers run. Their done() methods fill tableModelMovimentacao and
        // tableModelFinanceiro, and those rows only appear if these are the models the tables
        // display.
        if (cliente != null) {
            setCliente(cliente);

            // setModel replaces the empty model from initComponents, and JTable then rebuilds its
            // columns from the model's headers. That is why renderers and widths are applied after
            // this line and not in initComponents.
            jtMovimentacao.setModel(tableModelMovimentacao);
            // Attaches a TableFilter to the movement table after its final model is installed, so
            // the filter works on the movement columns.
            new TableFilter(jtMovimentacao);
            // One renderer instance is shared by every movement column, so any per-cell state it
            // keeps is recomputed on each render call.
            final MovimentacaoCellRenderer movimentacaoCellRenderer = new MovimentacaoCellRenderer();
            // The renderer is set both as the Object default and on every column. A column's own
            // renderer wins over the table defaults, and without it, columns whose class is a
            // number or date would fall back to JTable's built-in renderers for those classes.
            jtMovimentacao.setDefaultRenderer(Object.class, movimentacaoCellRenderer);
            IntStream.range(0, jtMovimentacao.getColumnCount()).forEach(i -> {
                jtMovimentacao.getColumnModel().getColumn(i).setCellRenderer(movimentacaoCellRenderer);
            });
            // Each adjustColumn call names a column by the header text from
            // tableModelMovimentacao's spec. Dynamic adjustment is switched on before the calls.
            // The table is AUTO_RESIZE_OFF, so these widths can exceed the viewport, and the
            // scroll pane then scrolls sideways.
            final TableColumnAdjuster tableColumnAdjusterMovimentacao = new TableColumnAdjuster(jtMovimentacao);
            tableColumnAdjusterMovimentacao.setDynamicAdjustment(true);
            tableColumnAdjusterMovimentacao.adjustColumn("Tipo Doc.", 50);
            tableColumnAdjusterMovimentacao.adjustColumn("Data", 80);
            tableColumnAdjusterMovimentacao.adjustColumn("Hora", 60);
            tableColumnAdjusterMovimentacao.adjustColumn("Número", 60);
            tableColumnAdjusterMovimentacao.adjustColumn("Série", 55);
            tableColumnAdjusterMovimentacao.adjustColumn("Sequência", 70);
            tableColumnAdjusterMovimentacao.adjustColumn("Código", 70);
            tableColumnAdjusterMovimentacao.adjustColumn("Descrição", 350);
            tableColumnAdjusterMovimentacao.adjustColumn("Un. Med.", 70);
            tableColumnAdjusterMovimentacao.adjustColumn("Quantidade", 70);
            tableColumnAdjusterMovimentacao.adjustColumn("Valor Unitário", 100);
            tableColumnAdjusterMovimentacao.adjustColumn("Valor Desconto", 100);
            tableColumnAdjusterMovimentacao.adjustColumn("Valor Acréscimo", 100);
            tableColumnAdjusterMovimentacao.adjustColumn("Valor Total", 100);

            // The striped renderer is registered as a table default before setModel. Unlike
            // per-column renderers, table defaults survive the column rebuild that setModel
            // triggers.
            jtFinanceiro.setDefaultRenderer(Object.class, new StripedCellRenderer());
            jtFinanceiro.setModel(tableModelFinanceiro);
            // Filter for the titles table, created only after tableModelFinanceiro is in place, as
            // for the movement table.
            new TableFilter(jtFinanceiro);

            // Both loads run on SwingWorker threads and return at once. The constructor finishes,
            // and each tab shows its loading card until that worker's done() switches to the
            // table.
            carregaMovimentacao(cliente);
            carregaFinanceiro(cliente);

            // Saving an existing client depends on the screen permission. For a new client this
            // branch is skipped, and the button keeps whatever state ButtonSalvar gives it.
            jbSalvar.setEnabled(permissao.isAlterar());
        } else {

            // Only a placeholder carrying pessoaController's next id is set, not the text.
            // jtfCodigo.getText() therefore stays blank, and salvar relies on that blank text to
            // choose save over update.
            jtfCodigo.setPlaceholder(String.valueOf(pessoaController.getProxId(TipoPessoa.CLIENTE)));
        }
        
        // Este trecho de código irá colocar o foco, quando a tela for exibida
        javax.swing.SwingUtilities.invokeLater(() -> {
            // Posted with invokeLater so the focus request runs after the constructor returns and
            // the frame has been placed and shown; an earlier request might not take effect.
            // selectAll highlights a loaded name so typing replaces it.
            jtfNome.requestFocus();
            jtfNome.selectAll();
        });
    }

    /**
     * Loads the client's movement lines off the event thread and shows them in jtMovimentacao.
     * jpMovimentacao uses a CardLayout whose cards "registros" and "carregando" are added in
     * initComponents, and the names used here must match those.
     */
    private void carregaMovimentacao(final Pessoa cliente) {
        final CardLayout cl = (CardLayout) jpMovimentacao.getLayout();
        // The worker is raw-typed at the variable but parameterised in the anonymous class, so
        // get() in done() returns a List of MovDoc without a cast.
        final SwingWorker worker = new SwingWorker<List<MovDoc>, Void>() {
            @Override
            protected List<MovDoc> doInBackground() throws Exception {
                // doInBackground runs on a worker thread, so the switch to the loading card is
                // posted to the event thread instead of done directly. It may run after the fetch
                // has already started, which only affects what is shown in the meantime.
                SwingUtilities.invokeLater(() -> cl.show(jpMovimentacao, "carregando"));
                return docController.getMovimentacaoItens(cliente);
            }

            @Override
            protected void done() {
                try {
                    // done() runs on the event thread. get() returns the fetched list, or rethrows
                    // any failure of getMovimentacaoItens wrapped in an ExecutionException. The
                    // catch turns that into an error dialog, and "registros" is never shown, so
                    // the loading card stays.
                    final List<MovDoc> movimento = get();
                    // Clearing first means a second call on the same form replaces the rows
                    // instead of appending to them.
                    tableModelMovimentacao.clear();
                    tableModelMovimentacao.addAll(movimento);
                    cl.show(jpMovimentacao, "registros");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao exibir movimentação do cliente", ex).get();
                }
            }
        };
        // execute() schedules the worker and returns immediately, so the constructor goes on to
        // start carregaFinanceiro in parallel.
        worker.execute();
    }

    /**
     * Loads every title of type FinanceiroUtil.Tipo.R for the client off the event thread. Then,
     * on the event thread, it computes the on-time and late shares from the closed titles and
     * lists only the open ones. jPanel2's cards are "carregando" and "tabela", as named in
     * initComponents.
     */
    private void carregaFinanceiro(final Pessoa cliente) {
        final CardLayout cl = (CardLayout) jPanel2.getLayout();
        final SwingWorker worker = new SwingWorker<List<Financeiro>, Void>() {
            @Override
            protected List<Financeiro> doInBackground() throws Exception {
                // Same pattern as the movement loader: the card switch is posted back to the event
                // thread because this code runs on the worker thread.
                SwingUtilities.invokeLater(() -> cl.show(jPanel2, "carregando"));
                return financeiroController.getAll(FinanceiroUtil.Tipo.R, cliente);
            }

            @Override
            protected void done() {
                try {
                    // get() either yields the full list or throws. Any failure, including those
                    // from the stream work below, ends in the single catch at the bottom.
                    final List<Financeiro> financeiro = get();

                    // Only titles whose situation is F enter the payment statistics. Their count
                    // is the total passed to both getRegraDe3 calls.
                    final List<Financeiro> titulosFechado = financeiro.stream()
                            .filter(titulo -> titulo.getSituacao() == FinanceiroUtil.Situacao.F)
                            .collect(Collectors.toList());

                    // The late and on-time filters below are exact complements, so every closed
                    // title falls in exactly one of them and the two counts add up to
                    // titulosFechadoTotal. A title paid on its due date counts as on time.
                    // Example: 10 closed titles, 3 paid after the due date, gives 3 late and 7 on
                    // time. A closed title missing either date makes isBefore throw, which lands
                    // in the catch.
                    final int titulosFechadoTotal = titulosFechado.size();
                    // Pagamento em atraso
                    final int titulosPagoEmAtraso = titulosFechado.stream()
                            .filter(titulo -> titulo.getDataVencimento().isBefore(titulo.getDataPagamento()))
                            .collect(Collectors.toList())
                            .size();
                    // Pagamento em dia (inclusive no próprio vencimento)
                    final int titulosPagoEmDia = titulosFechado.stream()
                            .filter(titulo -> !titulo.getDataVencimento().isBefore(titulo.getDataPagamento()))
                            .collect(Collectors.toList())
                            .size();

                    // Each share comes from CalcUtil.getRegraDe3, given the part and the closed
                    // total. With the example above, the calls receive (3, 10) for late and (7,
                    // 10) for on time. With no closed titles both calls receive a total of zero,
                    // and the result is whatever CalcUtil returns for that case.
                    final BigDecimal pagamentoEmAtraso = CalcUtil.getRegraDe3(
                            new BigDecimal(titulosPagoEmAtraso),
                            new BigDecimal(titulosFechadoTotal)
                    );
                    // Replaces the initial late figure set in the constructor with the computed
                    // value.
                    jpPagamentoAtrasado.setPorcentagem(pagamentoEmAtraso);

                    final BigDecimal pagamentoEmDia = CalcUtil.getRegraDe3(
                            new BigDecimal(titulosPagoEmDia),
                            new BigDecimal(titulosFechadoTotal)
                    );
                    // Replaces the initial on-time figure the same way. The two cards are updated
                    // before the table, within the same done() call.
                    jpPagamentoEmDIa.setPorcentagem(pagamentoEmDia);

                    // Exibe somente os financeiros em aberto
                    final List<Financeiro> titulosAberto = financeiro.stream()
                            .filter(titulo -> titulo.getSituacao() == FinanceiroUtil.Situacao.A)
                            .collect(Collectors.toList());

                    // Only titles whose situation is A are listed. Closed titles are used only for
                    // the statistics, and titles in any other situation are neither counted nor
                    // shown. The column adjuster is created after the rows are added, so it works
                    // on the loaded data rather than an empty table.
                    tableModelFinanceiro.clear();
                    tableModelFinanceiro.addAll(titulosAberto);
                    final TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jtFinanceiro);
                    tableColumnAdjuster.adjustColumns();

                    // Selects the first row when there is one. setRowSelectionInterval throws for
                    // a row index outside an empty table, hence the guard.
                    if (jtFinanceiro.getRowCount() > 0) {
                        jtFinanceiro.setRowSelectionInterval(0, 0);
                    }

                    // The table card is shown only after rows and statistics are in place. On any
                    // failure above, the catch opens the error dialog and the loading card
                    // remains.
                    cl.show(jPanel2, "tabela");
                } catch (Exception ex) {
                    DialogException.open("Problemas ao exibir financeiro do cliente", ex).get();
                }
            }
        };
        worker.execute();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates every widget, sets sizes, fonts and listeners, and lays out four areas: the
        // header (code, name, person type), the four tabs and the bottom button bar. It then packs
        // the frame. The listeners here only forward to handler methods further down. Card names
        // and column headers given here are referenced by string elsewhere in the class.
        buttonGroup1 = new ButtonGroup();
        dpNascimento = new DatePicker();
        jPanel9 = new JPanel();
        eLabel1 = new ELabel();
        eLabel2 = new ELabel();
        eLabel3 = new ELabel();
        jrbFisica = new JRadioButton();
        jrbJuridica = new JRadioButton();
        jtfNome = new ETextField();
        jtfCodigo = new ETextField();
        jPanel4 = new JPanel();
        ePanelRound1 = new EPanelRound();
        jTabbedPane = new JTabbedPane();
        jScrollPane1 = new JScrollPane();
        jpPrincipal = new JPanel();
        jtfFantasia = new ETextField();
        jLabelFantasia = new ELabel();
        jlCpfCnpj = new ELabel();
        jftfCpfCnpj = new JFormattedTextField();
        jftfIE = new JFormattedTextField();
        eLabel4 = new ELabel();
        jLabelRGIM = new ELabel();
        jftfRGIM = new JFormattedTextField();
        jLabelDataNasc = new ELabel();
        jLabelTelefone = new ELabel();
        jftfTelefone1 = new JFormattedTextField();
        jLabelCelular = new ELabel();
        jftfTelefone2 = new JFormattedTextField();
        jtfContato = new JTextField();
        jLabelContato = new ELabel();
        jLabelEmail = new ELabel();
        jtfEmail = new JTextField();
        jlCidade = new ELabel();
        jtfNomeCidade = new JTextField();
        jtfUF = new JTextField();
        jtfEndereco = new JTextField();
        eLabel6 = new ELabel();
        eLabel7 = new ELabel();
        jtfNumero = new JTextField();
        eLabel8 = new ELabel();
        jtfBairro = new JTextField();
        eLabel9 = new ELabel();
        jLabelComplemento = new ELabel();
        jtfComplemento = new JTextField();
        jftfCEP = new JFormattedTextField();
        jcbSituacao = new JComboBox<>();
        jlSituacao = new ELabel();
        jbPesquisaCidades = new ButtonPesquisar();
        jftfDataNascimento = new JFormattedTextField();
        jpMovimentacao = new JPanel();
        jScrollPane2 = new JScrollPane();
        jtMovimentacao = new JTable();
        panelCarregando1 = new PanelCarregando();
        jpFinanceiro = new JPanel();
        jPanel11 = new JPanel();
        jpPagamentoEmDIa = new EStatistic();
        jpPagamentoAtrasado = new EStatistic();
        jtfVlrCreditoDisponivel = new JFormattedTextField();
        jLabel3 = new ELabel();
        jtfVlrCreditoUtilizado = new JFormattedTextField();
        jLabel2 = new ELabel();
        jLabel1 = new ELabel();
        jtfVlrCredito = new JFormattedTextField();
        jLabel6 = new ELabel();
        jPanel2 = new JPanel();
        jScrollPane4 = new JScrollPane();
        jtFinanceiro = new JTable();
        panelCarregando2 = new PanelCarregando();
        jpAdicionais = new JPanel();
        jLabel5 = new ELabel();
        jScrollPane3 = new JScrollPane();
        jtaObservacao = new JTextArea();
        jlUsuario = new ELabel();
        jLabelFantasia1 = new ELabel();
        jlDataCadastro = new ELabel();
        jLabelFantasia2 = new ELabel();
        jLabelFantasia3 = new ELabel();
        jlDataAtualizacao = new ELabel();
        jPanel3 = new JPanel();
        jlCamposObg = new ELabel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();
        jbPrecisaAjuda = new ButtonAjuda();

        // Gives the date picker jftfDataNascimento as its editor. The record's birth date is read
        // and written through dpNascimento (setSelectedDate in setCliente, getSelectedDate in
        // salvar), not through the field's text.
        dpNascimento.setEditor(jftfDataNascimento);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Cadastro de Cliente");
        // The icon is loaded from the classpath. getResource returns null for a missing resource,
        // and the ImageIcon constructor then fails, so the icon file must ship with the
        // application.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); 
        setLayer(1);
        setMinimumSize(new Dimension(892, 498));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(948, 623));
        // The frame makes itself visible during construction, before setCliente fills the fields
        // and before the workers start, so loaded data appears in an already visible window.
        setVisible(true);

        jPanel9.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel9.setPreferredSize(new Dimension(120, 90));

        eLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel1.setText("Nome / Razão Social:");
        eLabel1.setRequiredShow(true);

        eLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel2.setText("Código:");

        eLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel3.setText("Tipo:");

        // jrbFisica starts selected, which the constructor's CPF defaults assume. Both buttons
        // share buttonGroup1, so selecting one clears the other.
        buttonGroup1.add(jrbFisica);
        jrbFisica.setSelected(true);
        jrbFisica.setText("Física");
        // Not focusable, so Tab skips the radio buttons and the person type is changed with the
        // mouse.
        jrbFisica.setFocusPainted(false);
        jrbFisica.setFocusable(false);
        jrbFisica.setMaximumSize(new Dimension(63, 30));
        jrbFisica.setPreferredSize(new Dimension(52, 30));
        // Action listeners fire on user clicks, not on setSelected. setCliente's
        // jrbJuridica.setSelected(true) therefore does not run jrbJuridicaActionPerformed and does
        // not clear the document just loaded.
        jrbFisica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbFisicaActionPerformed(evt);
            }
        });

        buttonGroup1.add(jrbJuridica);
        jrbJuridica.setText("Jurídica");
        jrbJuridica.setFocusPainted(false);
        jrbJuridica.setFocusable(false);
        jrbJuridica.setMaximumSize(new Dimension(63, 30));
        jrbJuridica.setPreferredSize(new Dimension(63, 30));
        jrbJuridica.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbJuridicaActionPerformed(evt);
            }
        });

        jtfNome.setExibirLimiteDeTamanho(true);
        jtfNome.setPreferredSize(new Dimension(45, 30));

        // Read-only code field. It is blank for a new client and filled by setCliente for an
        // existing one, and salvar and validarCampos use that blank-or-not state.
        jtfCodigo.setEditable(false);
        jtfCodigo.setPreferredSize(new Dimension(45, 30));

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jtfCodigo, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE)
                    .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 1, Short.MAX_VALUE))
                .addGap(27, 27, 27)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jtfNome, GroupLayout.DEFAULT_SIZE, 660, Short.MAX_VALUE)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 298, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addGap(18, 18, 18)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel9Layout.createSequentialGroup()
                        .addComponent(jrbFisica, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jrbJuridica, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(eLabel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(eLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .addComponent(eLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jrbFisica, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel9Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jrbJuridica, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jtfCodigo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );

        getContentPane().add(jPanel9, BorderLayout.NORTH);

        jPanel4.setBorder(BorderFactory.createEmptyBorder(0, 16, 8, 16));
        jPanel4.setLayout(new BorderLayout());

        ePanelRound1.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        ePanelRound1.setBorderLineArc(18);
        ePanelRound1.setBorderLineRounded(false);
        ePanelRound1.setBorderLineShow(true);
        ePanelRound1.setLayout(new BorderLayout());

        jTabbedPane.setFocusable(false);

        jpPrincipal.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jpPrincipal.setPreferredSize(new Dimension(850, 380));

        jtfFantasia.setExibirLimiteDeTamanho(true);
        jtfFantasia.setPreferredSize(new Dimension(45, 30));

        jLabelFantasia.setText("Fantasia:");

        jlCpfCnpj.setHorizontalAlignment(SwingConstants.LEFT);
        jlCpfCnpj.setText("CPF:");
        jlCpfCnpj.setRequiredShow(true);
        // Pressing the label runs consultaCnpj. The constructor adds a second listener on the same
        // label for the cursor, and both gate on the label text.
        jlCpfCnpj.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                jlCpfCnpjMousePressed(evt);
            }
        });

        jftfCpfCnpj.setMaximumSize(null);
        jftfCpfCnpj.setMinimumSize(null);
        jftfCpfCnpj.setPreferredSize(new Dimension(140, 30));
        // The document field combines three handlers: keyTyped caps and filters each keystroke,
        // keyReleased rewrites the whole text in CPF or CNPJ layout, and focusLost checks digit
        // count and validity.
        jftfCpfCnpj.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfCpfCnpjFocusLost(evt);
            }
        });
        jftfCpfCnpj.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfCpfCnpjKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfCpfCnpjKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfCpfCnpjKeyTyped(evt);
            }
        });

        // IE starts as ISENTO. jrbFisicaActionPerformed and validarCampos put that text back,
        // while jrbJuridicaActionPerformed empties it.
        jftfIE.setText("ISENTO");
        jftfIE.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfIE.setMaximumSize(null);
        jftfIE.setMinimumSize(null);
        jftfIE.setPreferredSize(new Dimension(135, 30));
        jftfIE.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfIEKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfIEKeyTyped(evt);
            }
        });

        eLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel4.setText("Inscrição Estadual:");
        eLabel4.setRequiredShow(true);

        // This initial label text is replaced by "RG:" in the constructor, and the radio handlers
        // toggle it between the two captions.
        jLabelRGIM.setText("Inscrição Municipal:");

        jftfRGIM.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfRGIM.setMaximumSize(null);
        jftfRGIM.setMinimumSize(null);
        jftfRGIM.setPreferredSize(new Dimension(130, 30));
        jftfRGIM.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfRGIMKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfRGIMKeyTyped(evt);
            }
        });

        jLabelDataNasc.setText("Data Nascimento:");

        jLabelTelefone.setText("Telefone:");

        // Both phone fields get the same trio of handlers: filter on keyTyped, reformat on
        // keyReleased, minimum length on focusLost.
        jftfTelefone1.setPreferredSize(new Dimension(125, 30));
        jftfTelefone1.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfTelefone1FocusLost(evt);
            }
        });
        jftfTelefone1.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfTelefone1KeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfTelefone1KeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfTelefone1KeyTyped(evt);
            }
        });

        jLabelCelular.setText("Telefone 2:");

        jftfTelefone2.setPreferredSize(new Dimension(125, 30));
        jftfTelefone2.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfTelefone2FocusLost(evt);
            }
        });
        jftfTelefone2.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfTelefone2KeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfTelefone2KeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfTelefone2KeyTyped(evt);
            }
        });

        jtfContato.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfContato.setPreferredSize(new Dimension(64, 30));
        jtfContato.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfContatoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfContatoKeyTyped(evt);
            }
        });

        jLabelContato.setText("Contato:");

        jLabelEmail.setText("E-mail:");

        jtfEmail.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfEmail.setPreferredSize(new Dimension(64, 30));
        jtfEmail.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfEmailKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfEmailKeyTyped(evt);
            }
        });

        jlCidade.setHorizontalAlignment(SwingConstants.LEFT);
        jlCidade.setText("Cidade:");
        jlCidade.setRequiredShow(true);

        // City name and UF are display-only: not editable, enabled or focusable. They change only
        // together with the cidade field, through pesquisarCidade, consultaCnpj or setCliente.
        jtfNomeCidade.setEditable(false);
        jtfNomeCidade.setEnabled(false);
        jtfNomeCidade.setFocusable(false);
        jtfNomeCidade.setMaximumSize(null);
        jtfNomeCidade.setMinimumSize(null);
        jtfNomeCidade.setPreferredSize(new Dimension(64, 30));

        jtfUF.setEditable(false);
        jtfUF.setEnabled(false);
        jtfUF.setFocusable(false);
        jtfUF.setMaximumSize(null);
        jtfUF.setMinimumSize(null);
        jtfUF.setPreferredSize(new Dimension(64, 30));

        jtfEndereco.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfEndereco.setMaximumSize(new Dimension(2147483647, 30));
        jtfEndereco.setPreferredSize(new Dimension(64, 35));
        jtfEndereco.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfEnderecoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfEnderecoKeyTyped(evt);
            }
        });

        eLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel6.setText("Endereço / Logradouro:");
        eLabel6.setRequiredShow(true);

        eLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel7.setText("CEP:");
        eLabel7.setRequiredShow(true);

        jtfNumero.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfNumero.setMaximumSize(new Dimension(64, 22));
        jtfNumero.setPreferredSize(new Dimension(80, 35));
        jtfNumero.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfNumeroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfNumeroKeyTyped(evt);
            }
        });

        eLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel8.setText("Bairro:");
        eLabel8.setRequiredShow(true);

        jtfBairro.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfBairro.setMaximumSize(null);
        jtfBairro.setMinimumSize(null);
        jtfBairro.setPreferredSize(new Dimension(64, 35));
        jtfBairro.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfBairroKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfBairroKeyTyped(evt);
            }
        });

        eLabel9.setHorizontalAlignment(SwingConstants.LEFT);
        eLabel9.setText("Número:");
        eLabel9.setRequiredShow(true);

        jLabelComplemento.setText("Complemento:");

        jtfComplemento.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfComplemento.setPreferredSize(new Dimension(64, 35));
        jtfComplemento.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfComplementoKeyPressed(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfComplementoKeyTyped(evt);
            }
        });

        // The CEP field also combines three handlers: keyTyped caps and filters, keyReleased
        // reformats with formatarCEP, focusLost wipes values shorter than 8 digits.
        jftfCEP.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jftfCEP.setMaximumSize(new Dimension(130, 30));
        jftfCEP.setMinimumSize(new Dimension(130, 30));
        jftfCEP.setPreferredSize(new Dimension(130, 30));
        jftfCEP.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfCEPFocusLost(evt);
            }
        });
        jftfCEP.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jftfCEPKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jftfCEPKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jftfCEPKeyTyped(evt);
            }
        });

        // Index order matters. setCliente selects by the situation's getCodigo(), and salvar
        // converts back with PessoaUtil.Situacao.from(getSelectedIndex()), so positions 0 and 1
        // must stay aligned with those codes. New clients default to index 1.
        jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[] { "Inativo", "Ativo" }));
        jcbSituacao.setSelectedIndex(1);
        jcbSituacao.setMaximumSize(null);
        jcbSituacao.setMinimumSize(null);
        jcbSituacao.setPreferredSize(new Dimension(95, 30));

        jlSituacao.setText("Situação:");

        jbPesquisaCidades.setText("");
        jbPesquisaCidades.setMargin(new Insets(0, 0, 0, 0));
        jbPesquisaCidades.setMaximumSize(new Dimension(80, 35));
        jbPesquisaCidades.setMinimumSize(new Dimension(40, 35));
        jbPesquisaCidades.setPreferredSize(new Dimension(40, 35));
        // The city search button reaches the same pesquisarCidade that F1 triggers through
        // eventos.
        jbPesquisaCidades.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPesquisaCidadesActionPerformed(evt);
            }
        });

        jftfDataNascimento.setPreferredSize(new Dimension(117, 30));

        GroupLayout jpPrincipalLayout = new GroupLayout(jpPrincipal);
        jpPrincipal.setLayout(jpPrincipalLayout);
        jpPrincipalLayout.setHorizontalGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                .addComponent(jtfBairro, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(eLabel8, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 276, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jlCidade, GroupLayout.PREFERRED_SIZE, 279, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jbPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jtfNomeCidade, GroupLayout.PREFERRED_SIZE, 186, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jtfUF, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 348, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jtfEndereco, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                                        .addGap(1, 1, 1)
                                        .addComponent(jtfNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                                        .addGap(18, 18, 18))))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jtfComplemento, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jftfCpfCnpj, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlCpfCnpj, GroupLayout.PREFERRED_SIZE, 154, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfIE, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)
                            .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jftfRGIM, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jLabelRGIM, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfTelefone1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfTelefone2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelCelular, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 50, Short.MAX_VALUE))
                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(0, 0, Short.MAX_VALUE))
                                    .addComponent(jtfFantasia, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabelDataNasc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfDataNascimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jtfContato, GroupLayout.DEFAULT_SIZE, 154, Short.MAX_VALUE)
                                    .addComponent(jLabelContato, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jtfEmail, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                                    .addComponent(jLabelEmail, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())))
        );
        jpPrincipalLayout.setVerticalGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpPrincipalLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelDataNasc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jtfFantasia, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jftfDataNascimento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jlCpfCnpj, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addGap(6, 6, 6)
                                .addComponent(jftfCpfCnpj, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jLabelRGIM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(9, 9, 9)
                                .addComponent(jftfRGIM, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(eLabel4, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addGap(7, 7, 7)
                                .addComponent(jftfIE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelCelular, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED))
                                    .addGroup(GroupLayout.Alignment.LEADING, jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelTelefone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jftfTelefone2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(jftfTelefone1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addComponent(jlSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jpPrincipalLayout.createSequentialGroup()
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addGap(6, 6, 6)
                                        .addComponent(jtfContato, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(jLabelEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jtfEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(jlCidade, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(jtfNomeCidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(jbPesquisaCidades, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(jpPrincipalLayout.createSequentialGroup()
                                            .addComponent(eLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(jpPrincipalLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jtfEndereco, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGroup(jpPrincipalLayout.createSequentialGroup()
                                                    .addGap(2, 2, 2)
                                                    .addComponent(jtfUF, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)))))
                                    .addGroup(jpPrincipalLayout.createSequentialGroup()
                                        .addComponent(eLabel9, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.RELATED)
                                        .addComponent(jtfNumero, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(eLabel8, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jtfBairro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                                .addComponent(eLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(ComponentPlacement.RELATED)
                                .addComponent(jftfCEP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, jpPrincipalLayout.createSequentialGroup()
                        .addComponent(jLabelComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jtfComplemento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 39, Short.MAX_VALUE))
        );

        jScrollPane1.setViewportView(jpPrincipal);

        jTabbedPane.addTab("Principal", new IconSvg("icons/svg/home.svg"), jScrollPane1); 

        jpMovimentacao.setOpaque(false);
        // CardLayout shows the first card added, so "registros" is visible until
        // carregaMovimentacao switches to "carregando". A new client never runs the loader and
        // keeps the empty table card.
        jpMovimentacao.setLayout(new CardLayout());

        // AUTO_RESIZE_OFF keeps each column at its set width, and the table scrolls horizontally
        // across the fourteen movement columns instead of squeezing them.
        jtMovimentacao.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtMovimentacao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        jtMovimentacao.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtMovimentacao.setShowGrid(false);
        jScrollPane2.setViewportView(jtMovimentacao);

        jpMovimentacao.add(jScrollPane2, "registros");
        jpMovimentacao.add(panelCarregando1, "carregando");

        jTabbedPane.addTab("Movimentação", new IconSvg("icons/svg/timeline.svg"), jpMovimentacao); 

        jpFinanceiro.setOpaque(false);
        jpFinanceiro.setLayout(new BorderLayout());

        jPanel11.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel11.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        jPanel11.setPreferredSize(new Dimension(1191, 115));

        // The two statistic cards show the shares computed in carregaFinanceiro. Each icon is
        // tinted with a UI colour key matching its meaning.
        jpPagamentoEmDIa.setPorcentagemIcon(new IconSvg("icons/svg/trending_up.svg", "Success", 1.2F));
        jpPagamentoEmDIa.setTitulo("Pagamentos em dia");

        jpPagamentoAtrasado.setPorcentagemIcon(new IconSvg("icons/svg/trending_down.svg", "Danger", 1.2F));
        jpPagamentoAtrasado.setTitulo("Pagamentos atrasados");

        jtfVlrCreditoDisponivel.setEditable(false);
        // Read-only amount fields formatted with "#,##0.00". DecimalFormat takes its grouping and
        // decimal characters from the default locale. The parser in jtfVlrCreditoKeyPressed
        // assumes dot for thousands and comma for decimals.
        jtfVlrCreditoDisponivel.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jtfVlrCreditoDisponivel.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfVlrCreditoDisponivel.setPreferredSize(new Dimension(110, 30));

        jLabel3.setText("Disponivel:");

        jtfVlrCreditoUtilizado.setEditable(false);
        jtfVlrCreditoUtilizado.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jtfVlrCreditoUtilizado.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfVlrCreditoUtilizado.setPreferredSize(new Dimension(100, 30));

        jLabel2.setText("Utilizado:");

        jLabel1.setText("Limite de Crédito:");

        // The credit limit is the only editable amount. Gaining focus selects its text, losing
        // focus reformats and recomputes the available value, and Enter recomputes both derived
        // fields from the open titles in the table.
        jtfVlrCredito.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("#,##0.00"))));
        jtfVlrCredito.setHorizontalAlignment(SwingConstants.RIGHT);
        jtfVlrCredito.setPreferredSize(new Dimension(110, 30));
        jtfVlrCredito.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfVlrCreditoFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfVlrCreditoFocusLost(evt);
            }
        });
        jtfVlrCredito.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfVlrCreditoKeyPressed(evt);
            }
        });

        jLabel6.setText("Controle de crédito");
        jLabel6.setFont(new Font("Segoe UI Semibold", 0, 16)); // NOI18N

        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfVlrCredito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfVlrCreditoUtilizado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jtfVlrCreditoDisponivel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(3, 3, 3))
                    .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(ComponentPlacement.RELATED, 136, Short.MAX_VALUE)
                .addComponent(jpPagamentoEmDIa, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jpPagamentoAtrasado, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12))
        );
        jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel11Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel11Layout.createSequentialGroup()
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfVlrCredito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVlrCreditoUtilizado, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfVlrCreditoDisponivel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel11Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jpPagamentoAtrasado, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                        .addComponent(jpPagamentoEmDIa, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)))
                .addGap(10, 10, 10))
        );

        jpFinanceiro.add(jPanel11, BorderLayout.NORTH);

        jPanel2.setOpaque(false);
        // Cards "tabela" and "carregando". carregaFinanceiro switches between them by these exact
        // names, and "tabela" shows first because it is added first.
        jPanel2.setLayout(new CardLayout());

        // Starting model with four all-null rows and fixed widths. For an existing client the
        // constructor replaces it with tableModelFinanceiro, which rebuilds the columns, so the
        // widths below then no longer apply. For a new client this model stays, and its null saldo
        // cells are skipped by jtfVlrCreditoKeyPressed.
        jtFinanceiro.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null},
                {null, null, null, null, null, null, null, null, null, null}
            },
            new String [] {
                "Doc.", "Série", "Título", "Parcela", "Data Emissão", "Data Vencimento", "Situação", "Valor Título", "Valor Saldo", "Forma de Pagamento"
            }
        ) {
            // All ten columns are read-only: isCellEditable just indexes this array by column.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jtFinanceiro.setFocusable(false);
        jtFinanceiro.setGridColor(new Color(204, 204, 204));
        jtFinanceiro.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane4.setViewportView(jtFinanceiro);
        // Guard for a model without columns. With the ten headers above the model always has
        // columns. The widths pin the narrow code and date columns and let amounts and payment
        // form widen up to their maxima.
        if (jtFinanceiro.getColumnModel().getColumnCount() > 0) {
            jtFinanceiro.getColumnModel().getColumn(0).setMinWidth(45);
            jtFinanceiro.getColumnModel().getColumn(0).setPreferredWidth(45);
            jtFinanceiro.getColumnModel().getColumn(0).setMaxWidth(45);
            jtFinanceiro.getColumnModel().getColumn(1).setMinWidth(45);
            jtFinanceiro.getColumnModel().getColumn(1).setPreferredWidth(45);
            jtFinanceiro.getColumnModel().getColumn(1).setMaxWidth(60);
            jtFinanceiro.getColumnModel().getColumn(2).setMinWidth(45);
            jtFinanceiro.getColumnModel().getColumn(2).setPreferredWidth(65);
            jtFinanceiro.getColumnModel().getColumn(2).setMaxWidth(120);
            jtFinanceiro.getColumnModel().getColumn(3).setMinWidth(45);
            jtFinanceiro.getColumnModel().getColumn(3).setPreferredWidth(45);
            jtFinanceiro.getColumnModel().getColumn(3).setMaxWidth(45);
            jtFinanceiro.getColumnModel().getColumn(4).setMinWidth(90);
            jtFinanceiro.getColumnModel().getColumn(4).setPreferredWidth(90);
            jtFinanceiro.getColumnModel().getColumn(4).setMaxWidth(90);
            jtFinanceiro.getColumnModel().getColumn(5).setMinWidth(100);
            jtFinanceiro.getColumnModel().getColumn(5).setPreferredWidth(100);
            jtFinanceiro.getColumnModel().getColumn(5).setMaxWidth(100);
            jtFinanceiro.getColumnModel().getColumn(6).setMinWidth(70);
            jtFinanceiro.getColumnModel().getColumn(6).setPreferredWidth(70);
            jtFinanceiro.getColumnModel().getColumn(6).setMaxWidth(70);
            jtFinanceiro.getColumnModel().getColumn(7).setMinWidth(100);
            jtFinanceiro.getColumnModel().getColumn(7).setPreferredWidth(100);
            jtFinanceiro.getColumnModel().getColumn(7).setMaxWidth(250);
            jtFinanceiro.getColumnModel().getColumn(8).setMinWidth(100);
            jtFinanceiro.getColumnModel().getColumn(8).setPreferredWidth(100);
            jtFinanceiro.getColumnModel().getColumn(8).setMaxWidth(250);
            jtFinanceiro.getColumnModel().getColumn(9).setMinWidth(120);
            jtFinanceiro.getColumnModel().getColumn(9).setPreferredWidth(150);
            jtFinanceiro.getColumnModel().getColumn(9).setMaxWidth(1200);
        }

        // The table card is added first, so this starting table is shown until a loader switches
        // to "carregando".
        jPanel2.add(jScrollPane4, "tabela");
        jPanel2.add(panelCarregando2, "carregando");

        jpFinanceiro.add(jPanel2, BorderLayout.CENTER);

        jTabbedPane.addTab("Financeiro", new IconSvg("icons/svg/monitoring.svg"), jpFinanceiro); 

        jpAdicionais.setBorder(BorderFactory.createEmptyBorder(10, 8, 10, 8));

        jLabel5.setText("Obervações:");

        jtaObservacao.setColumns(20);
        jtaObservacao.setRows(5);
        // Notes text area. The constructor's key listener treats it specially, so Enter inserts a
        // new line there instead of saving.
        jScrollPane3.setViewportView(jtaObservacao);

        jlUsuario.setHorizontalAlignment(SwingConstants.CENTER);
        jlUsuario.setPreferredSize(new Dimension(58, 30));

        jLabelFantasia1.setText("Usuário:");

        jlDataCadastro.setPreferredSize(new Dimension(150, 30));

        jLabelFantasia2.setText("Data de cadastro:");

        jLabelFantasia3.setText("Data de atualização:");

        jlDataAtualizacao.setPreferredSize(new Dimension(150, 30));

        GroupLayout jpAdicionaisLayout = new GroupLayout(jpAdicionais);
        jpAdicionais.setLayout(jpAdicionaisLayout);
        jpAdicionaisLayout.setHorizontalGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelFantasia1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED, 429, Short.MAX_VALUE)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelFantasia2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelFantasia3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jpAdicionaisLayout.setVerticalGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jpAdicionaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addGap(0, 6, Short.MAX_VALUE)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelFantasia3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelFantasia2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jpAdicionaisLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jlDataCadastro, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlDataAtualizacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jpAdicionaisLayout.createSequentialGroup()
                        .addComponent(jLabelFantasia1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(21, 21, 21)
                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 241, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane.addTab("Adicionais", new IconSvg("icons/svg/more_horiz.svg"), jpAdicionais); 

        ePanelRound1.add(jTabbedPane, BorderLayout.CENTER);

        jPanel4.add(ePanelRound1, BorderLayout.CENTER);

        getContentPane().add(jPanel4, BorderLayout.CENTER);

        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
        jPanel3.setPreferredSize(new Dimension(794, 50));

        // Explains the asterisks that the ELabels with setRequiredShow(true) display.
        // validarCampos itself only requires the name.
        jlCamposObg.setText("* Campos obrigatórios para a emissão de documentos fiscais.");
        jlCamposObg.setFont(new Font("Segoe UI Semilight", 0, 12)); // NOI18N
        jlCamposObg.setPreferredSize(new Dimension(350, 20));

        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        jbPrecisaAjuda.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPrecisaAjudaActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbPrecisaAjuda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jlCamposObg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED, 101, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbPrecisaAjuda, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlCamposObg, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        // pack() sizes the frame from the preferred sizes set above, within the minimum size set
        // at the top of this method.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Tab in the street field moves focus to the number field. Together these handlers form the
     * order CEP, Endereço, Número, Bairro, Complemento and back to Nome. Each keyPressed handler
     * then hands the event to eventos for F1, F12 and Escape.
     */
    private void jtfEnderecoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfEnderecoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfNumero.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfEnderecoKeyPressed

    /**
     * Caps the street at 50 characters. Once the text is longer than 49, the typed character is
     * replaced by a form feed, a control character the default typing action does not insert, so
     * nothing is added.
     */
    private void jtfEnderecoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfEnderecoKeyTyped
        if (jtfEndereco.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfEnderecoKeyTyped

    /**
     * Tab continues the address chain from number to neighbourhood.
     */
    private void jtfNumeroKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfNumeroKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfBairro.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfNumeroKeyPressed

    /**
     * Same form-feed technique, capping the number at 10 characters (insertion stops once the text
     * exceeds 9).
     */
    private void jtfNumeroKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfNumeroKeyTyped
        if (jtfNumero.getText().length() > 9) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfNumeroKeyTyped

    /**
     * Tab continues from neighbourhood to complement.
     */
    private void jtfBairroKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfBairroKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfComplemento.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfBairroKeyPressed

    /**
     * Neighbourhood capped at 50 characters in the same way.
     */
    private void jtfBairroKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfBairroKeyTyped
        if (jtfBairro.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfBairroKeyTyped

    /**
     * Tab from complement wraps around to the name field at the top of the form.
     */
    private void jtfComplementoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfComplementoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfNome.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfComplementoKeyPressed

    /**
     * Complement capped at 50 characters.
     */
    private void jtfComplementoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfComplementoKeyTyped
        if (jtfComplemento.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfComplementoKeyTyped

    /**
     * On leaving the CEP field, any value with fewer than 8 digits is wiped. Example: five typed
     * digits are cleared, while eight digits stay as shown. validarCampos repeats the 8-digit
     * check before saving.
     */
    private void jftfCEPFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfCEPFocusLost
        try {
            final String cep = jftfCEP.getText().replaceAll("\\D", "");
            if (cep.length() < 8) {
                jftfCEP.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jftfCEPFocusLost

    /**
     * Tab from the CEP field starts the address chain at the street field.
     */
    private void jftfCEPKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfEndereco.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfCEPKeyPressed

    private void jftfCEPKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyReleased
        // Reformats after every key release: non-digits are stripped and the bare digits passed to
        // FormatterUtil.formatarCEP, so the field keeps the formatter's layout wherever the user
        // typed.
        final String valor = jftfCEP.getText().replaceAll("\\D", "");
        jftfCEP.setText(FormatterUtil.formatarCEP(valor));
    }//GEN-LAST:event_jftfCEPKeyReleased

    private void jftfCEPKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfCEPKeyTyped
        // The cap measures the displayed, already formatted text, so any separator formatarCEP
        // adds counts toward the 8-character threshold.
        if (jftfCEP.getText().length() > 8) {
            evt.setKeyChar('\f');
        }
        // Bloqueia A a Z
        final String caracteres = "0987654321";
        // Any character that is not a digit is consumed. This includes the form feed substituted
        // just above, so nothing non-numeric reaches the field by typing.
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfCEPKeyTyped

    /**
     * Opens the city search through FrmPesquisaCidades.getCidade. When a city comes back, it is
     * stored in cidade, its name and UF are shown, and focus moves to the street. A null result
     * means nothing was chosen and leaves the form unchanged. Reached from the search button and
     * from F1 in fields routed through eventos.
     */
    private void pesquisarCidade() {
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            cidade = cidadePesquisa;

            jtfNomeCidade.setText(cidadePesquisa.getNome());
            jtfUF.setText(cidadePesquisa.getUf());

            // Preenche CEP 
            if (StringUtils.isBlank(jftfCEP.getText()) && StringUtils.isNotBlank(cidadePesquisa.getCep())) {
                // The city's CEP fills the field only when the field is blank and the city has
                // one, so a CEP already typed is never overwritten.
                jftfCEP.setText(cidadePesquisa.getCep());
            }
            jtfEndereco.requestFocus();
        }
    }

    /**
     * Switches to CPF mode: clears document and trade name, disables trade name, sets IE to ISENTO
     * and the third label to RG. Clearing the document matters because CPF and CNPJ use different
     * lengths and formatters, and keyReleased would otherwise reshape the old digits into the new
     * layout.
     */
    private void jrbFisicaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jrbFisicaActionPerformed
        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("CPF:");
        jtfFantasia.setEnabled(false);
        jftfIE.setText("ISENTO");// coloca isento no campo IE
        jLabelRGIM.setText("RG:");
    }//GEN-LAST:event_jrbFisicaActionPerformed

    /**
     * Switches to CNPJ mode. The label text "Consultar CNPJ:" is what enables the click lookup in
     * consultaCnpj and the hand cursor. IE is emptied, and validarCampos writes ISENTO back if it
     * is saved without digits.
     */
    private void jrbJuridicaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jrbJuridicaActionPerformed
        jftfCpfCnpj.setText("");
        jtfFantasia.setText("");
        jftfCpfCnpj.requestFocus();
        jlCpfCnpj.setText("Consultar CNPJ:");
        jtfFantasia.setEnabled(true);
        jftfIE.setText("");
        jLabelRGIM.setText("Inscrição Municipal:");
    }//GEN-LAST:event_jrbJuridicaActionPerformed

    /**
     * Wipes phone 1 on focus loss when it has fewer than 9 digits. Example: 8 digits are cleared,
     * while 9 or more stay. Any exception here is swallowed without a message.
     */
    private void jftfTelefone1FocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfTelefone1FocusLost
        try {
            final String tel = jftfTelefone1.getText().replaceAll("\\D", "");
            if (tel.length() < 9) {
                jftfTelefone1.setText("");
            }
        } catch (Exception e) {
        }
    }//GEN-LAST:event_jftfTelefone1FocusLost

    /**
     * Tab moves from phone 1 to phone 2, part of the chain phone 1, phone 2, contact, e-mail, city
     * search.
     */
    private void jftfTelefone1KeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfTelefone2.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfTelefone1KeyPressed

    /**
     * Reformats phone 1 on every key release from its bare digits through
     * FormatterUtil.formatarTel, the same way the CEP field uses its formatter.
     */
    private void jftfTelefone1KeyReleased(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyReleased
        final String valor = jftfTelefone1.getText().replaceAll("\\D", "");
        jftfTelefone1.setText(FormatterUtil.formatarTel(valor));
    }//GEN-LAST:event_jftfTelefone1KeyReleased

    /**
     * Stops insertion once the displayed, formatted text exceeds 13 characters, then consumes
     * anything that is not a digit, including that substituted form feed.
     */
    private void jftfTelefone1KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone1KeyTyped
        if (jftfTelefone1.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        // Bloqueia A a Z
        final String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfTelefone1KeyTyped

    /**
     * Phone 2 uses a 10-digit minimum on focus loss. Example: 9 digits are cleared, while 10 stay
     * as typed.
     */
    private void jftfTelefone2FocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfTelefone2FocusLost
        try {
            final String tel = jftfTelefone2.getText().replaceAll("\\D", "");
            if (tel.length() < 10) {
                jftfTelefone2.setText("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_jftfTelefone2FocusLost

    /**
     * Tab moves from phone 2 to the contact field.
     */
    private void jftfTelefone2KeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfContato.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfTelefone2KeyPressed

    /**
     * Same reformatting as phone 1, using formatarTel on the bare digits.
     */
    private void jftfTelefone2KeyReleased(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyReleased
        final String valor = jftfTelefone2.getText().replaceAll("\\D", "");
        jftfTelefone2.setText(FormatterUtil.formatarTel(valor));
    }//GEN-LAST:event_jftfTelefone2KeyReleased

    /**
     * Same 13-character cap and digit-only filter as phone 1.
     */
    private void jftfTelefone2KeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfTelefone2KeyTyped
        if (jftfTelefone2.getText().length() > 13) {
            evt.setKeyChar('\f');
        }
        // Bloqueia A a Z
        final String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfTelefone2KeyTyped

    /**
     * Tab moves from contact to e-mail.
     */
    private void jtfContatoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfContatoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jtfEmail.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfContatoKeyPressed

    /**
     * Contact name capped at 50 characters with the form-feed substitution.
     */
    private void jtfContatoKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfContatoKeyTyped
        if (jtfContato.getText().length() > 49) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfContatoKeyTyped

    /**
     * Tab from e-mail goes to the city search button, leading into the address part of the form.
     */
    private void jtfEmailKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfEmailKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jbPesquisaCidades.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jtfEmailKeyPressed

    /**
     * E-mail capped at 100 characters, the longest limit on the form.
     */
    private void jtfEmailKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jtfEmailKeyTyped
        if (jtfEmail.getText().length() > 99) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jtfEmailKeyTyped

    /**
     * Tab moves from RG/IM to the birth-date field, ending the document chain that starts at the
     * CPF/CNPJ field.
     */
    private void jftfRGIMKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfRGIMKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfDataNascimento.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfRGIMKeyPressed

    /**
     * RG or municipal registration capped at 20 characters, whichever caption the label shows.
     */
    private void jftfRGIMKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfRGIMKeyTyped
        if (jftfRGIM.getText().length() > 19) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jftfRGIMKeyTyped

    /**
     * Tab moves from IE to the RG/IM field.
     */
    private void jftfIEKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfIEKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfRGIM.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfIEKeyPressed

    /**
     * IE capped at 20 characters. Unlike the numeric fields, letters are allowed, which lets the
     * field hold ISENTO.
     */
    private void jftfIEKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfIEKeyTyped
        if (jftfIE.getText().length() > 19) {
            evt.setKeyChar('\f');
        }
    }//GEN-LAST:event_jftfIEKeyTyped

    /**
     * Validates on focus loss by the selected type. Fewer than 11 digits in CPF mode, or fewer
     * than 14 in CNPJ mode, wipes the field. Otherwise FormatterUtil.isCpf or isCnpj checks the
     * digits, and a warning appears if they fail, with the value left in the field. Example: 10
     * digits in CPF mode are cleared.
     */
    private void jftfCpfCnpjFocusLost(FocusEvent evt) {//GEN-FIRST:event_jftfCpfCnpjFocusLost
        if (jrbFisica.isSelected()) {
            try {
                final String cpf = jftfCpfCnpj.getText().replaceAll("\\D", "");
                if (cpf.length() < 11) {
                    jftfCpfCnpj.setText("");
                } else {
                    final boolean valido = FormatterUtil.isCpf(cpf);
                    if (!valido) {
                        JOptionPane.showMessageDialog(this, "Este CPF não é valido!", "Aviso!", JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                final String cnpj = jftfCpfCnpj.getText().replaceAll("\\D", "");
                if (cnpj.length() < 14) {
                    jftfCpfCnpj.setText("");
                } else {
                    final boolean valido = FormatterUtil.isCnpj(cnpj);
                    if (!valido) {
                        JOptionPane.showMessageDialog(this, "Este CNPJ não é valido!", "Aviso!", JOptionPane.WARNING_MESSAGE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }//GEN-LAST:event_jftfCpfCnpjFocusLost

    /**
     * Tab moves from the document field to IE.
     */
    private void jftfCpfCnpjKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_TAB) {
            jftfIE.requestFocus();
        }
        eventos(evt);
    }//GEN-LAST:event_jftfCpfCnpjKeyPressed

    /**
     * Rewrites the document from its bare digits in the layout of the selected type, using
     * formatarCPF or formatarCNPJ, after every key release.
     */
    private void jftfCpfCnpjKeyReleased(KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyReleased
        final String valor = jftfCpfCnpj.getText().replaceAll("\\D", "");
        if (jrbFisica.isSelected()) {
            jftfCpfCnpj.setText(FormatterUtil.formatarCPF(valor));
        } else {
            jftfCpfCnpj.setText(FormatterUtil.formatarCNPJ(valor));
        }
    }//GEN-LAST:event_jftfCpfCnpjKeyReleased

    /**
     * The cap depends on type and measures the formatted text: typing stops past 13 characters in
     * CPF mode and past 17 in CNPJ mode. Non-digits, including the substituted form feed, are then
     * consumed.
     */
    private void jftfCpfCnpjKeyTyped(KeyEvent evt) {//GEN-FIRST:event_jftfCpfCnpjKeyTyped
        if (jrbFisica.isSelected()) {
            if (jftfCpfCnpj.getText().length() > 13) {
                evt.setKeyChar('\f');
            }
        } else {
            if (jftfCpfCnpj.getText().length() > 17) {
                evt.setKeyChar('\f');
            }
        }
        final String caracteres = "0987654321";
        if (!caracteres.contains(evt.getKeyChar() + "")) {
            evt.consume();
        }
    }//GEN-LAST:event_jftfCpfCnpjKeyTyped

    /**
     * Runs only in CNPJ mode, detected by the label text, and only when the field holds digits.
     * FrmConsultaCNPJ.getConsulta returns a Pessoa or null. On a result, IE, name, contact and
     * address fields are overwritten. Name and trade name are truncated to the 60-character field
     * limit, and the current trade name is kept when the lookup has none.
     */
    private void consultaCnpj() {
        if (jlCpfCnpj.getText().equals("Consultar CNPJ:")) {
            final String cnpj = jftfCpfCnpj.getText().replaceAll("\\D", "");
            if (!cnpj.equals("")) {
                final Pessoa consulta = FrmConsultaCNPJ.getConsulta(cnpj);
                if (consulta != null) {
                    jftfIE.setText(consulta.getIe());
                    jtfNome.setText(ErpUtil.limitaString(consulta.getNome(), 60));
                    if (StringUtils.isNotBlank(consulta.getFantasia())) {
                        jtfFantasia.setText(ErpUtil.limitaString(consulta.getFantasia(), 60));
                    }
                    jtfEmail.setText(consulta.getEmail());
                    jftfTelefone1.setText(consulta.getTelefone1());
                    jftfTelefone2.setText(consulta.getTelefone2());

                    jtfEndereco.setText(consulta.getEndereco());
                    jtfNumero.setText(consulta.getNumero());
                    jtfComplemento.setText(consulta.getComplemento());
                    jtfBairro.setText(consulta.getBairro());
                    // The CEP is set from the lookup first, and the city's CEP below is used only
                    // when that left the field blank.
                    jftfCEP.setText(consulta.getCep());

                    // Only a present city updates cidade, name and UF. Without one, cidade and the
                    // displayed city stay as they were before the lookup.
                    if (consulta.getCidade().isPresent()) {
                        cidade = consulta.getCidade().get();

                        jtfNomeCidade.setText(consulta.getCidade().get().getNome());
                        jtfUF.setText(consulta.getCidade().get().getUf());
                        // Preenche CEP 
                        if (StringUtils.isBlank(jftfCEP.getText()) && StringUtils.isNotBlank(consulta.getCidade().get().getCep())) {
                            jftfCEP.setText(consulta.getCidade().get().getCep());
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the whole text on focus gain so typing replaces it. For a formatted field the
     * selection is deferred with invokeLater so it is applied after the field finishes its own
     * focus handling; a plain text field is selected at once.
     */
    private void jtfVlrCreditoFocusGained(FocusEvent evt) {//GEN-FIRST:event_jtfVlrCreditoFocusGained
        if (evt.getSource() instanceof JFormattedTextField) {
            final JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    jftf.selectAll();
                }
            });
        } else if (evt.getSource() instanceof JTextField) {
            final JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }//GEN-LAST:event_jtfVlrCreditoFocusGained

    /**
     * Normalises the credit amounts when the limit loses focus. FormatterUtil.currency parses the
     * limit and used texts to BigDecimal, writes both back through the String-returning overload,
     * and recomputes available as limit minus used. Example: limit 1000 and used 250 shows
     * available 750. A parse failure opens an error dialog.
     */
    private void jtfVlrCreditoFocusLost(FocusEvent evt) {//GEN-FIRST:event_jtfVlrCreditoFocusLost
        try {
            FormatterUtil.currency(jtfVlrCreditoDisponivel.getText());
            final BigDecimal vlrUtilizado = FormatterUtil.currency(jtfVlrCreditoUtilizado.getText());
            final BigDecimal vlrCredito = FormatterUtil.currency(jtfVlrCredito.getText());

            jtfVlrCredito.setText(FormatterUtil.currency(vlrCredito));
            jtfVlrCreditoUtilizado.setText(FormatterUtil.currency(vlrUtilizado));
            jtfVlrCreditoDisponivel.setText(FormatterUtil.currency(vlrCredito.subtract(vlrUtilizado)));
        } catch (Exception ex) {
            DialogException.open("Problemas ao formater valor de crédito", ex).get();
        }
    }//GEN-LAST:event_jtfVlrCreditoFocusLost

    /**
     * On Enter, recomputes used and available credit from the rows of jtFinanceiro, which after
     * loading hold only open titles. The limit text is parsed by dropping dots and turning the
     * comma into a decimal point: "1.234,56" becomes 1234.56. An empty limit field does nothing.
     */
    private void jtfVlrCreditoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jtfVlrCreditoKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            if (!jtfVlrCredito.getText().equals("")) {
                final Double credito = Double.parseDouble(jtfVlrCredito.getText().replace(".", "").replace(",", "."));
                Double utilizado = 0d;
                for (int i = 0; i < jtFinanceiro.getRowCount(); i++) {
                    // The saldo column is found by header text in view coordinates and passed to
                    // getValueAt, so the lookup keeps working after the user reorders columns.
                    // Number cells are added directly. Strings go through the same dot/comma
                    // conversion and lose "R$ ", so "R$ 1.000,00" becomes 1000.00. Null cells are
                    // skipped.
                    final Object saldo = jtFinanceiro.getValueAt(i, jtFinanceiro.getColumnModel().getColumnIndex("Valor Saldo"));
                    if (saldo instanceof Number) {
                        utilizado += ((Number) saldo).doubleValue();
                    } else if (saldo != null) {
                        utilizado += Double.parseDouble(
                                String.valueOf(saldo)
                                        .replace(".", "").replace(",", ".")
                                        .replace("R$ ", "")
                        );
                    }
                }
                // Example: a limit of 1000 with saldos 300 and 200,50 shows used 500,50 and
                // available 499,50. A limit of exactly 0 shows 0,00 for both, whatever the rows
                // hold.
                if (credito == 0) {
                    jtfVlrCreditoUtilizado.setText("0,00");
                    jtfVlrCreditoDisponivel.setText("0,00");
                } else {
                    jtfVlrCreditoUtilizado.setText(new DecimalFormat("#,##0.00").format(utilizado));
                    jtfVlrCreditoDisponivel.setText(new DecimalFormat("#,##0.00").format(credito - utilizado));
                }
            }
        }
    }//GEN-LAST:event_jtfVlrCreditoKeyPressed

    /**
     * Runs consultaCnpj on every press; the method itself ignores presses made in CPF mode.
     */
    private void jlCpfCnpjMousePressed(MouseEvent evt) {//GEN-FIRST:event_jlCpfCnpjMousePressed
        consultaCnpj();
    }//GEN-LAST:event_jlCpfCnpjMousePressed

    /**
     * salvar rechecks the button's enabled state, so paths that call salvar directly, such as F12
     * through eventos, follow the same permission.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    /**
     * Closes without saving; nothing entered in the form is kept.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jbPesquisaCidadesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbPesquisaCidadesActionPerformed
        pesquisarCidade();
    }//GEN-LAST:event_jbPesquisaCidadesActionPerformed

    /**
     * Rebuilds and starts the guided help. Hints are linked through their last constructor
     * argument, so they are created last to first. The tour shown runs: person-type buttons,
     * CPF/CNPJ field, lookup label, IE field, and finally the city label. clearHints runs first so
     * every tour starts fresh.
     */
    private void jbPrecisaAjudaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbPrecisaAjudaActionPerformed
        javax.swing.SwingUtilities.invokeLater(() -> {
            clearHints();
            final HintManager.Hint enderecoHint = new HintManager.Hint("Abaixo deve ser informado a cidade seguido do endereço do seu cliente.",
                    jlCidade, 1, "hint.cliente.endereco", null);
            final HintManager.Hint ieHint = new HintManager.Hint("Se seu cliente tem Inscrição Estadual ela deve ser informada de forma obrigatória, se não somente precisa informar 'ISENTO'.", jftfIE, 3, "hint.cliente.ie", enderecoHint);

            final HintManager.Hint consultaCnpjHint = new HintManager.Hint("Caso seja um CNPJ aqui deve constar 'Consultar CNPJ', e pode ser clicado em cima do texto para realizar a busca das informações", jlCpfCnpj, 1, "hint.cliente.consultacnpj", ieHint);
            final HintManager.Hint cpfOuCnpjHint = new HintManager.Hint("Agora deve ser informado o CPF/CNPJ deste cliente.", jftfCpfCnpj, 3, "hint.cliente.cnpjcpf", consultaCnpjHint);
            final HintManager.Hint tipoHint = new HintManager.Hint("A primeira coisa que devemos fazer ao iniciar o cadastro é informar o tipo do cliente.", jrbFisica, 2, "hint.cliente.tipo", cpfOuCnpjHint);

            HintManager.showHint(tipoHint);
        });
    }

    /**
     * Hides any visible hint and removes from the EPrefs state the five keys used as hint ids, the
     * same strings passed to the HintManager.Hint constructors, so whatever is stored under those
     * keys is reset. A hint added to the tour needs its key added here too.
     */
    private void clearHints() {
        HintManager.hideAllHints();

        final Preferences state = EPrefs.getState();
        state.remove("hint.cliente.endereco");
        state.remove("hint.cliente.ie");
        state.remove("hint.cliente.consultacnpj");
        state.remove("hint.cliente.cnpjcpf");
        state.remove("hint.cliente.tipo");
    }

    /**
     * Shared shortcut handler called from the keyPressed listeners: F1 opens the city search, F12
     * runs salvar, Escape closes the frame. Fields without such a handler (name, trade name, birth
     * date, credit limit, notes) still get F12 and Escape through the constructor's release
     * listener, but not F1.
     */
    private void eventos(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            pesquisarCidade();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F12) {
            salvar();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dispose();
        }
    }

    /**
     * Fills the form from the stored copy of the client rather than the object passed in. Only
     * cliente.getId() is used for the lookup, and the parameter is then reassigned to the fetched
     * Pessoa. An empty Optional makes get() throw before any field is filled, and the catch shows
     * an error dialog.
     */
    private void setCliente(Pessoa cliente) {
        try {
            final Optional<Pessoa> optCliente = pessoaController.findById(cliente.getId(), TipoPessoa.CLIENTE, true);
            cliente = optCliente.get();

            jtfCodigo.setText(cliente.getId().toString());
            jtfNome.setText(cliente.getNome());
            jtfFantasia.setText(cliente.getFantasia());

            jftfCpfCnpj.setText(cliente.getCpfCnpj());
            // Type is inferred from the stored document's digit count. Exactly 11 digits keeps CPF
            // mode; any other non-blank length, such as 14, selects Jurídica. setSelected does not
            // fire the radio's action listener, so label and trade-name state are set here by
            // hand, and the document just loaded stays. A blank document keeps CPF mode.
            if (isNotBlank(cliente.getCpfCnpj())) {
                final int cpfCnpjTamanho = cliente.getCpfCnpj().replaceAll("\\D", "").length();
                if (cpfCnpjTamanho == 11) {
                    jlCpfCnpj.setText("CPF:");
                    jtfFantasia.setEnabled(false);
                } else {
                    jrbJuridica.setSelected(true);
                    jlCpfCnpj.setText("Consultar CNPJ:");
                    jtfFantasia.setEnabled(true);
                }
            }
            // IE and RG/IM are shown as stored, overwriting the constructor's ISENTO default, even
            // when the stored IE is empty.
            jftfIE.setText(cliente.getIe());
            jftfRGIM.setText(cliente.getRgIm());
            jftfTelefone1.setText(cliente.getTelefone1());
            jftfTelefone2.setText(cliente.getTelefone2());
            jtfContato.setText(cliente.getContato());
            jtfEmail.setText(cliente.getEmail());

            // Amounts are shown through FormatterUtil.currency. Users who are not managers get a
            // disabled limit field. salvar still reads that field's text, so their save sends back
            // the loaded limit.
            jtfVlrCredito.setText(FormatterUtil.currency(cliente.getVlrCredito()));
            jtfVlrCreditoUtilizado.setText(FormatterUtil.currency(cliente.getVlrCreditoUtilizado()));
            jtfVlrCreditoDisponivel.setText(FormatterUtil.currency(cliente.getVlrCreditoDisponivel()));
            if (!FrmPrincipal.getUsuarioAtual().isGerente()) {
                jtfVlrCredito.setEnabled(false);
            }
            // Audit data goes to read-only labels: both dates via DataUtil.asDate and the user as
            // "id - login".
            jlDataCadastro.setText(DataUtil.asDate(cliente.getDtCadastro()));
            jlDataAtualizacao.setText(DataUtil.asDate(cliente.getDtAtualizacao()));
            jlUsuario.setText(cliente.getUsuario().getId() + " - " + cliente.getUsuario().getLogin());
            jtaObservacao.setText(cliente.getObservacao());
            // The combo index is the situation code itself, matching the "Inativo"/"Ativo" order
            // of the model in initComponents.
            jcbSituacao.setSelectedIndex(cliente.getSituacao().getCodigo());
            dpNascimento.setSelectedDate(cliente.getDtNasc());

            // A present city also sets the cidade field, so a later save keeps it. Without one,
            // cidade stays null and the city fields stay empty.
            if (cliente.getCidade().isPresent()) {
                final Cidade cidadeCliente = cliente.getCidade().get();
                this.cidade = cidadeCliente;
                jtfNomeCidade.setText(cidadeCliente.getNome());
                jtfUF.setText(cidadeCliente.getUf());
            }

            // The CEP passes through formatarCEP before display, matching the layout the CEP key
            // handler produces while typing.
            jftfCEP.setText(FormatterUtil.formatarCEP(cliente.getCep()));
            jtfEndereco.setText(cliente.getEndereco());
            jtfNumero.setText(cliente.getNumero());
            jtfBairro.setText(cliente.getBairro());
            jtfComplemento.setText(cliente.getComplemento());

            // Este trecho de código irá colocar o foco no campo informado.
            javax.swing.SwingUtilities.invokeLater(() -> {
                // Deferred like the constructor's focus request, so the name gets focus and
                // selection after the current event finishes.
                jtfNome.requestFocus();
                jtfNome.selectAll();
            });
        } catch (Exception ex) {
            DialogException.open("Problemas ao preencher dados do cliente", ex).get();
        }
    }

    /**
     * Checks fields in a fixed order and returns false at the first problem, showing a message and
     * moving focus to the field for every check after the name. It also edits the form: the CEP is
     * reformatted and an IE without digits becomes ISENTO, and salvar reads those edited values.
     * It ends with a database check for another client with the same document and IE.
     */
    private boolean validarCampos() {
        if (jtfNome.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Digite o nome do cliente!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // Phones are optional, but a non-empty one needs at least 10 digits. Example: a value with
        // 9 digits is rejected with focus returned to it.
        if (!"".equals(jftfTelefone1.getText())) {
            if (jftfTelefone1.getText().replaceAll("\\D", "").length() < 10) {
                JOptionPane.showMessageDialog(this, "Número do Telefone1 incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jftfTelefone1.requestFocus();
                return false;
            }
        }
        if (!"".equals(jftfTelefone2.getText())) {
            if (jftfTelefone2.getText().replaceAll("\\D", "").length() < 10) {
                JOptionPane.showMessageDialog(this, "Número do Telefone2 incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jftfTelefone2.requestFocus();
                return false;
            }
        }
        // The CEP is reformatted in the field, while the digit count is taken from the text read
        // before that, which holds the same digits. Fewer than 8 digits blocks saving.
        final String cep = jftfCEP.getText();
        if (isNotBlank(cep)) {
            jftfCEP.setText(FormatterUtil.formatarCEP(cep));
            if (cep.replaceAll("\\D", "").length() < 8) {
                JOptionPane.showMessageDialog(this, "Número do CEP incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                jftfCEP.requestFocus();
                return false;
            }
        }

        // The document is optional. A non-empty one needs at least 11 digits in CPF mode and 14 in
        // CNPJ mode.
        if (jrbFisica.isSelected()) {
            if (!"".equals(jftfCpfCnpj.getText())) {
                if (jftfCpfCnpj.getText().replaceAll("\\D", "").length() < 11) {
                    JOptionPane.showMessageDialog(this, "Número do CPF incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    jftfCpfCnpj.requestFocus();
                    return false;
                }
            }
        } else {
            if (!"".equals(jftfCpfCnpj.getText())) {
                if (jftfCpfCnpj.getText().replaceAll("\\D", "").length() < 14) {
                    JOptionPane.showMessageDialog(this, "Número do CNPJ incorreto!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
                    jftfCpfCnpj.requestFocus();
                    return false;
                }
            }
        }

        // An IE without any digit, including empty text and "ISENTO" itself, is written as ISENTO.
        // Any text with at least one digit is kept as typed.
        if (jftfIE.getText() == null || jftfIE.getText().replaceAll("\\D", "").equals("")) {
            jftfIE.setText("ISENTO");
        }

        // The duplicate check runs only when the document has digits, and it uses the bare digits
        // plus the IE text as set just above.
        final String cpfCnpj = jftfCpfCnpj.getText().replaceAll("\\D", "");
        final String IE = jftfIE.getText();
        if (isNotBlank(cpfCnpj)) {
            // Checa se já tem cadastro com CPF/CNPJ e IE
            final String codigo = jtfCodigo.getText();
            // A blank code, meaning a new record, passes 0 as the current id to
            // pessoaController.find along with the bare document and the IE.
            final Long cadastroAtual = isNotBlank(codigo) ? Long.valueOf(codigo) : 0L;
            // Trecho que checa se já existe CPNJ/CPF cadastrado.

            final Optional<Pessoa> clienteJaCadastrado = pessoaController.find(TipoPessoa.CLIENTE, cadastroAtual, cpfCnpj, IE);
            System.out.println("isPresent : " + clienteJaCadastrado.isPresent());
            // On a match, the user sees the existing client's code, name, document and IE.
            // validarCampos returns true only when the notification returns 1; any other answer
            // stops salvar.
            if (clienteJaCadastrado.isPresent()) {
                final Pessoa cliente = clienteJaCadastrado.get();

                final StringBuilder msg = new StringBuilder();
                msg.append("Código: ").append(cliente.getId()).append("\n");
                msg.append("Nome: ").append(cliente.getNome()).append("\n");
                msg.append("CNPJ/CPF: ").append(cliente.getCpfCnpj()).append("\n");
                msg.append("IE: ").append(cliente.getIe());

                final int resp = Notificacao.monta(true)
                        .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                        .setIcon("icons8_ask_question_110px.png")
                        .setMensagem("Oops!<br/>Já existe um cadastro com este CNPJ/CPF e I.E. deseja continuar?")
                        .setDescricao(msg.toString())
                        .get();

                return resp == 1;
            }
        }
        return true;
    }

    /**
     * Saves only when the save button is enabled and validarCampos passes, so both the permission
     * and the validation apply to every path that reaches here: button click, Enter/F12 release,
     * or F12 through eventos. A new Pessoa is built from the widgets each time, not from the
     * object loaded in setCliente.
     */
    private void salvar() {
        if (jbSalvar.isEnabled() && validarCampos()) {
            final Pessoa pessoa = new Pessoa();

            pessoa.setTipoPessoa(TipoPessoa.CLIENTE);
            pessoa.setNome(StringUtils.trimToEmpty(jtfNome.getText()));
            // Values are normalised differently. Name, trade name, IE and notes become empty
            // strings when blank, and e-mail becomes null. Other text fields are trimmed.
            // Document, phones and CEP are stored with the formatting shown in the field.
            pessoa.setFantasia(StringUtils.trimToEmpty(jtfFantasia.getText()));

            // Type "F" or "J" follows the radio button. The situation comes from the combo index,
            // using the same index-to-code mapping as setCliente.
            pessoa.setTipo(jrbFisica.isSelected() ? "F" : "J");
            pessoa.setSituacao(PessoaUtil.Situacao.from(jcbSituacao.getSelectedIndex()));
            pessoa.setCpfCnpj(jftfCpfCnpj.getText());
            pessoa.setIe(StringUtils.trimToEmpty(jftfIE.getText()));
            pessoa.setRgIm(jftfRGIM.getText().trim());
            // The birth date comes from the picker's selection, not from parsing
            // jftfDataNascimento's text.
            pessoa.setDtNasc(dpNascimento.getSelectedDate());
            pessoa.setTelefone1(jftfTelefone1.getText());
            pessoa.setTelefone2(jftfTelefone2.getText());
            pessoa.setContato(jtfContato.getText().trim());
            pessoa.setEmail(StringUtils.trimToNull(jtfEmail.getText()));
            // The city is whatever the cidade field holds at this moment, possibly null, which
            // becomes an empty Optional.
            pessoa.setCidade(Optional.ofNullable(cidade));
            pessoa.setCep(jftfCEP.getText());
            pessoa.setEndereco(jtfEndereco.getText().trim());
            pessoa.setNumero(jtfNumero.getText().trim());
            pessoa.setBairro(jtfBairro.getText().trim());
            pessoa.setComplemento(jtfComplemento.getText().trim());

            // The credit limit is parsed from the field text by FormatterUtil.currency, so the
            // value shown after the last focus loss or Enter is what gets stored.
            pessoa.setVlrCredito(FormatterUtil.currency(jtfVlrCredito.getText()));

            pessoa.setObservacao(StringUtils.trimToEmpty(jtaObservacao.getText()));

            boolean isErro = false;
            // A blank code means a new client and goes to save; otherwise the code is parsed as
            // the id and update is used. The controllers' boolean is treated as an error flag.
            // Only false refreshes ClienteConsulta through initPagination and closes this form,
            // while true keeps the form open with the user's input.
            if (isBlank(jtfCodigo.getText())) {
                isErro = pessoaController.save(pessoa);
            } else {
                pessoa.setId(Long.parseLong(jtfCodigo.getText()));
                isErro = pessoaController.update(pessoa);
            }
            if (!isErro) {
                ClienteConsulta.getInstancia().initPagination();

                this.dispose();
            }
        }
    }

    private javax.swing.ButtonGroup buttonGroup1;
    private DatePicker dpNascimento;
    private ELabel eLabel1;
    private ELabel eLabel2;
    private ELabel eLabel3;
    private ELabel eLabel4;
    private ELabel eLabel6;
    private ELabel eLabel7;
    private ELabel eLabel8;
    private ELabel eLabel9;
    private EPanelRound ePanelRound1;
    private ELabel jLabel1;
    private ELabel jLabel2;
    private ELabel jLabel3;
    private ELabel jLabel5;
    private ELabel jLabel6;
    private ELabel jLabelCelular;
    private ELabel jLabelComplemento;
    private ELabel jLabelContato;
    private ELabel jLabelDataNasc;
    private ELabel jLabelEmail;
    private ELabel jLabelFantasia;
    private ELabel jLabelFantasia1;
    private ELabel jLabelFantasia2;
    private ELabel jLabelFantasia3;
    private ELabel jLabelRGIM;
    private ELabel jLabelTelefone;
    private JPanel jPanel11;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel9;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JScrollPane jScrollPane3;
    private JScrollPane jScrollPane4;
    private JTabbedPane jTabbedPane;
    private ButtonFechar jbCancelar;
    private ButtonPesquisar jbPesquisaCidades;
    private ButtonAjuda jbPrecisaAjuda;
    private ButtonSalvar jbSalvar;
    /**
     * Raw JComboBox holding the two situation strings. Its selected index, not its text, is what
     * setCliente and salvar use.
     */
    private JComboBox jcbSituacao;
    private JFormattedTextField jftfCEP;
    private JFormattedTextField jftfCpfCnpj;
    private JFormattedTextField jftfDataNascimento;
    private JFormattedTextField jftfIE;
    private JFormattedTextField jftfRGIM;
    private JFormattedTextField jftfTelefone1;
    private JFormattedTextField jftfTelefone2;
    private ELabel jlCamposObg;
    private ELabel jlCidade;
    /**
     * Label whose text is also the form's CNPJ-mode flag, compared with "Consultar CNPJ:" by
     * consultaCnpj and the cursor handlers.
     */
    private ELabel jlCpfCnpj;
    private ELabel jlDataAtualizacao;
    private ELabel jlDataCadastro;
    private ELabel jlSituacao;
    private ELabel jlUsuario;
    private JPanel jpAdicionais;
    private JPanel jpFinanceiro;
    private JPanel jpMovimentacao;
    private EStatistic jpPagamentoAtrasado;
    /**
     * On-time card. Its percentage comes from the constructor at first and from carregaFinanceiro
     * once titles load for an existing client.
     */
    private EStatistic jpPagamentoEmDIa;
    private JPanel jpPrincipal;
    /**
     * Selected state decides CPF versus CNPJ formatting, limits and validation throughout the
     * handlers, and the "F"/"J" type saved.
     */
    private JRadioButton jrbFisica;
    private JRadioButton jrbJuridica;
    /**
     * Shows open titles for an existing client, or the four-row starting model for a new one.
     * jtfVlrCreditoKeyPressed sums its "Valor Saldo" column.
     */
    private JTable jtFinanceiro;
    private JTable jtMovimentacao;
    private JTextArea jtaObservacao;
    private JTextField jtfBairro;
    /**
     * Blank for a new client, where only the next-id placeholder shows. Filled with the id in
     * setCliente. validarCampos and salvar branch on that.
     */
    private ETextField jtfCodigo;
    private JTextField jtfComplemento;
    private JTextField jtfContato;
    private JTextField jtfEmail;
    private JTextField jtfEndereco;
    private ETextField jtfFantasia;
    private ETextField jtfNome;
    private JTextField jtfNomeCidade;
    private JTextField jtfNumero;
    private JTextField jtfUF;
    /**
     * Editable credit limit, disabled for non-managers when a client is loaded. Its text is parsed
     * in the focus-loss and Enter handlers and in salvar.
     */
    private JFormattedTextField jtfVlrCredito;
    private JFormattedTextField jtfVlrCreditoDisponivel;
    private JFormattedTextField jtfVlrCreditoUtilizado;
    private PanelCarregando panelCarregando1;
    private PanelCarregando panelCarregando2;
    // End of variables declaration//GEN-END:variables
}
