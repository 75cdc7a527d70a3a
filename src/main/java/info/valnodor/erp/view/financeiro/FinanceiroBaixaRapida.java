/*
 * A JInternalFrame that settles several open receivable or payable titles of one person with a
 * single amount. The constructor loads persons and payment methods, fills both combo boxes and
 * lists the person's open titles in a table. Marking rows updates a marked total, a paid amount
 * and a remaining value, which are kept as formatted text in fields and parsed back with
 * FormatterUtil.currency on every recalculation. baixar spreads the paid amount over the marked
 * titles in due-date order, attaches a PagFin entry to each title it pays, passes them to
 * FinanceiroController and refreshes the matching consulta screen; for receivables it also opens a
 * ReciboForm.
 */
package info.valnodor.erp.view.financeiro;

import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSecondary;
import info.valnodor.erp.components.button.ButtonSuccess;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.PagFin;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing form with a designer-generated layout in initComponents; the raw JComboBox casts in the
 * constructor's key handling are why unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public final class FinanceiroBaixaRapida extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmFinanceiroBaixaRapida");
    /**
     * Receives the titles chosen in baixar and is called once per successful settlement.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();
    /**
     * Supplies the person list in the constructor, either clients or suppliers depending on tipo.
     */
    private final PessoaController pessoaController = new PessoaController();
    /**
     * Supplies every payment method shown in jcbFormaPag.
     */
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    /**
     * R selects clients, a ReciboForm and the ContasReceberConsulta refresh; any other value
     * selects suppliers and ContasPagarConsulta.
     */
    private FinanceiroUtil.Tipo tipo;
    /**
     * Every title handed in by the caller; atualizarTabela filters it again on each person change,
     * and baixar changes these same objects in place.
     */
    private List<Financeiro> titulos = new ArrayList<>();
    /**
     * Must be filled before comboCliForn runs, because that method builds the combo only from this
     * list.
     */
    private List<Pessoa> pessoas = new ArrayList<>();
    /**
     * Must be filled before comboFormaPag runs, for the same reason as pessoas.
     */
    private List<FormaPagamento> formasPagamento = new ArrayList<>();

    /**
     * cliForn is used three times: its toString() text preselects the person combo, it filters the
     * first table load, and its id is compared with each title's person. Passing null fails at the
     * toString call.
     */
    public FinanceiroBaixaRapida(FinanceiroUtil.Tipo tipo, List<Financeiro> titulos, Pessoa cliForn
    ) {
        // Creates every component first, so the key listeners below have components to attach to.
        this.initComponents();
        // Adds the same F12 (settle) and Escape (close) shortcuts to each JComponent returned by
        // ErpUtil.findComponents. In every case a shortcut fires only when no Alt, Ctrl, Shift or
        // Meta key is held.
        ErpUtil.findComponents(this, JComponent.class).forEach((c) -> {
            // An editable JComboBox receives keys in its editor component, not in the combo
            // itself. So the listener goes on the editor, and combos get only F12 and Escape.
            if (c instanceof JComboBox) {
                var editorComponent = ((JComboBox) c).getEditor().getEditorComponent();
                editorComponent.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        // True only when Alt, Ctrl, Shift and Meta are all released. Shift+F12,
                        // for example, does nothing here.
                        var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown()
                                && !evt.isShiftDown() && !evt.isMetaDown();
                        if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F12) {
                            baixar();
                        }
                        if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                });
            } else {
                // Other components also get F5 (toggle the selected row) and the live
                // recalculation of the paid field.
                c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        var isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown()
                                && !evt.isShiftDown() && !evt.isMetaDown();
                        if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_F12) {
                            baixar();
                        }
                        if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                        // F5 ignores modifiers, unlike F12 and Escape. It toggles only the lead
                        // selected row, even when several rows are selected.
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            var linha = jTable.getSelectedRow();
                            if (linha >= 0) {
                                // The Baixar column is found by header name through getColumn.
                                // Renaming the header in the table model breaks every such lookup.
                                var valor = (Boolean) jTable.getValueAt(linha, getColumn("Baixar"));
                                jTable.setValueAt(!valor, linha, getColumn("Baixar"));
                                // Reselects the same row with column 1 as the lead cell. The two
                                // false flags clear any other selection.
                                jTable.changeSelection(linha, 1, false, false);
                                atualizaSaldo();
                                atualizaSelecionados();
                            }
                        }
                        // Matches the name "valorPago", which initComponents gives to jftfVlrPago.
                        // This keeps the recalculation to the paid field, although the listener is
                        // attached to every component.
                        if ("valorPago".equalsIgnoreCase(c.getName())) {
                            // Recalculates after each digit key is released. Other keys, such as
                            // comma or backspace, do not recalculate until Enter is pressed or
                            // focus is lost.
                            if (isNaoTemModificador && Character.isDigit(evt.getKeyChar())) {
                                atualizaSaldo();
                            }
                            // Enter recalculates only when the field is not empty. This avoids
                            // parsing a blank amount.
                            if (isNaoTemModificador && evt.getKeyCode() == KeyEvent.VK_ENTER
                                    && !jftfVlrPago.getText().equals("")) {
                                atualizaSaldo();
                            }
                        }
                    }
                });
            }
        });
        // tipo and titulos are assigned after the listeners are attached but before anything reads
        // them. The first table load below depends on both.
        this.tipo = tipo;
        this.titulos = titulos;
        // The person list matches the title kind: clients for receivables (R), suppliers
        // otherwise.
        if (tipo == FinanceiroUtil.Tipo.R) {
            this.pessoas = pessoaController.getAll(Pessoa.TipoPessoa.CLIENTE);
        } else {
            this.pessoas = pessoaController.getAll(Pessoa.TipoPessoa.FORNECEDOR);
        }
        this.formasPagamento = formaPagamentoController.getAll();
        // Limits the paid field to currency input, through the ETextField helper.
        jftfVlrPago.somenteMoeda();
        // Preselects today in the date picker. baixar also falls back to LocalDate.now() when no
        // date is selected.
        dpPagamento.now();
        // Preselects every person whose name contains cliForn's text. When several match, the last
        // one added stays selected.
        comboCliForn(cliForn.toString());
        // Preselects the payment method named exactly "DINHEIRO". If none has that name, the combo
        // has no selection, and validarCampos asks for one.
        comboFormaPag("DINHEIRO");
        // Adds type-ahead completion to both combos after they are filled.
        AutoCompleteDecorator.decorate(jcbCliForn);
        AutoCompleteDecorator.decorate(jcbFormaPag);
        // One StripedCellRenderer instance is the default for Object cells and is also set
        // explicitly on every column. This covers the Boolean Baixar column, which would otherwise
        // use the table's checkbox renderer.
        final var renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount()).forEach((index) -> jTable.getColumnModel().getColumn(index).setCellRenderer(renderer));
        // First table load. It runs before the item listener is added, so the selection made by
        // comboCliForn above does not load the table a second time.
        atualizarTabela(cliForn);
        // Foca no campo ao abrir a tela
        jcbCliForn.addAncestorListener(new RequestFocusListener());
        // Every new selection reloads the table for that person. It also clears all marks, but the
        // marked-total field keeps its old text until atualizaSelecionados runs again.
        jcbCliForn.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                Pessoa valorSelecionado = (Pessoa) e.getItem();
                atualizarTabela(valorSelecionado);
            }
        });
        // Replaces the designer text "Valor Liquidado (R$):". atualizaSaldo later switches this
        // label between saldo, liquidado and troco.
        jLabel20.setText("Valor Saldo:");
    }

    /**
     * Inverts the Baixar mark of the selected rows, then recomputes totals. It is reached by the
     * Marcar button and by a double click.
     */
    private void selecionarTitulo() {
        var linhas = jTable.getSelectedRows();
        // With several rows selected, each one is inverted separately. Selecting one marked and
        // one unmarked row swaps their states rather than marking both.
        if (linhas.length > 1) {
            for (var linha : linhas) {
                var valor = (boolean) jTable.getValueAt(linha, getColumn("Baixar"));
                jTable.setValueAt(!valor, linha, getColumn("Baixar"));
            }
            // After a multi-row toggle, the selection jumps to the first row and the previous
            // multi-selection is cleared.
            jTable.changeSelection(0, 1, false, false);
        } else if (linhas.length == 1) {
            // A single selected row keeps its selection after the toggle. With no row selected,
            // nothing is toggled but the totals are still recomputed.
            var linha = linhas[0];
            var valor = (boolean) jTable.getValueAt(linha, getColumn("Baixar"));
            jTable.setValueAt(!valor, linha, getColumn("Baixar"));
            jTable.changeSelection(linha, 1, false, false);
        }
        atualizaSelecionados();
    }

    /**
     * Collects the marked rows' entities, sorted by due date. This order decides which titles are
     * paid first when the amount does not cover all of them.
     */
    private List<Financeiro> getTitulosBaixar() {
        var table = (DefaultTableModel) jTable.getModel();
        // Reads the Financeiro object stored in the last column, which initComponents sets to zero
        // width. The visible columns are only formatted copies of its fields.
        return IntStream.range(0, jTable.getRowCount())
                .filter(i -> (boolean) table.getValueAt(i, getColumn("Baixar")))
                .mapToObj(i -> (Financeiro) table.getValueAt(i, getColumn("Financeiro")))
                .sorted(Comparator.comparing(Financeiro::getDataVencimento))
                .collect(Collectors.toList());
    }

    /**
     * Runs only after validarCampos passes, so at least one row is marked, a payment method is
     * selected, and 0 < paid ≤ marked total.
     */
    private void baixar() {
        if (validarCampos()) {
            try {
                // Builds the recibo reference text: the fixed prefix followed by one
                // "numero/serie/parcela " group per marked title.
                var referencia = new StringBuilder();
                referencia.append("RECEBIMENTO DE TÍTULO ");
                // Uses the chosen date, or today when the picker has no selection.
                LocalDate dataPagamento = dpPagamento.isDateSelected() ? dpPagamento.getSelectedDate() : LocalDate.now();
                // A running balance that the loop consumes title by title.
                BigDecimal vlrRecebido = FormatterUtil.currency(jftfVlrPago.getText());
                Pessoa cliForn = (Pessoa) jcbCliForn.getSelectedItem();
                FormaPagamento formaPagamento = (FormaPagamento) jcbFormaPag.getSelectedItem();
                var isGerarDescontoValorRestante = jcbGerarDescontoVlrRestante.isSelected();
                var titulosBaixar = getTitulosBaixar();
                // Pays titles in due-date order until vlrRecebido reaches zero. For example, 150
                // against saldos 100 and 80: the first is closed (F) with a 100 entry, leaving 50;
                // the second gets a 50 entry and keeps 30 open (A).
                for (Financeiro tituloSelecionado : titulosBaixar) {
                    // The reference group is appended before the zero-balance check. Titles left
                    // unpaid after the money runs out are still listed in the recibo text.
                    referencia.append(tituloSelecionado.getNumero()).append("/").append(tituloSelecionado.getSerie());
                    referencia.append("/").append(tituloSelecionado.getParcela()).append(" ");
                    // Stores the method as an Optional on every marked title, including titles
                    // skipped below.
                    tituloSelecionado.setFormaPagamento(Optional.ofNullable(formaPagamento));
                    var tituloVlrPago = tituloSelecionado.getVlrPago();
                    var tituloVlrSaldo = tituloSelecionado.getVlrSaldo();
                    var vlrPagFinLancamento = BigDecimal.ZERO;
                    // Once the amount is used up, the remaining titles get no new PagFin. Their
                    // situation, values and payment date are left unchanged.
                    if (ErpUtil.isIgualAZero(vlrRecebido)) {
                        continue;
                    }
                    var situacao = FinanceiroUtil.Situacao.A;
                    // BigDecimal.compareTo returns only -1, 0 or 1, so the two branches cover
                    // every outcome.
                    switch (vlrRecebido.compareTo(tituloVlrSaldo)) {
                        // A partial payment. The whole remaining amount goes to this title and the
                        // title stays open. For example, 50 against a saldo of 80 leaves 30.
                        case -1 -> {
                            tituloVlrSaldo = tituloVlrSaldo.subtract(vlrRecebido);
                            tituloVlrPago = tituloVlrPago.add(vlrRecebido);
                            vlrPagFinLancamento = vlrRecebido;
                            vlrRecebido = BigDecimal.ZERO;
                            situacao = FinanceiroUtil.Situacao.A;
                        }
                        // Equal or larger amount. The title's whole saldo is paid, it is closed,
                        // and the surplus carries over to the next title.
                        case 0, 1 -> {
                            vlrRecebido = vlrRecebido.subtract(tituloVlrSaldo);
                            tituloVlrPago = tituloVlrPago.add(tituloVlrSaldo);
                            vlrPagFinLancamento = tituloVlrSaldo;
                            tituloVlrSaldo = BigDecimal.ZERO;
                            situacao = FinanceiroUtil.Situacao.F;
                        }
                    }
                    // With the checkbox set, a partly paid title is closed by adding its leftover
                    // saldo to its discount. In the example above, 30 becomes discount and the
                    // saldo becomes 0.
                    if (isGerarDescontoValorRestante && situacao == FinanceiroUtil.Situacao.A) {
                        BigDecimal descontoAtual = tituloSelecionado.getVlrDesconto();
                        tituloSelecionado.setVlrDesconto(descontoAtual.add(tituloVlrSaldo));
                        tituloVlrSaldo = BigDecimal.ZERO;
                        situacao = FinanceiroUtil.Situacao.F;
                    }
                    // Values are written back to the entity only after both adjustments, so the
                    // stored situation already reflects any discount.
                    tituloSelecionado.setSituacao(situacao);
                    tituloSelecionado.setVlrPago(tituloVlrPago);
                    tituloSelecionado.setVlrSaldo(tituloVlrSaldo);
                    tituloSelecionado.setDataPagamento(dataPagamento);
                    // One PagFin records this settlement. It repeats the title's key fields (tipo,
                    // numero, parcela, serie) and holds the amount actually applied, not the total
                    // received.
                    var pagFin = new PagFin();
                    pagFin.setTipo(tituloSelecionado.getTipo());
                    pagFin.setNumero(tituloSelecionado.getNumero());
                    pagFin.setParcela(tituloSelecionado.getParcela());
                    pagFin.setSerie(tituloSelecionado.getSerie());
                    // getId and getNome are safe to call here because validarCampos has already
                    // rejected an empty payment-method selection.
                    pagFin.setIdFormaPag(formaPagamento.getId());
                    pagFin.setNomeFormaPag(formaPagamento.getNome());
                    pagFin.setValor(vlrPagFinLancamento);
                    pagFin.setDataLanc(dataPagamento);
                    tituloSelecionado.setPagFin(pagFin);
                }
                // Only titles carrying a PagFin are handed on, which drops marked titles that no
                // PagFin was attached to.
                var titulosComPagamento = titulosBaixar.stream().filter(t -> t.getPagFin() != null).collect(Collectors.toList());
                financeiroController.baixar(titulosComPagamento);
                // After the controller call, refreshes the matching consulta screen through its
                // getInstancia singleton.
                if (tipo == FinanceiroUtil.Tipo.R) {
                    ContasReceberConsulta.getInstancia().carregarTabela();
                    // Re-reads the paid field, because vlrRecebido was reduced to the leftover by
                    // the loop. The recibo shows the full amount typed.
                    var vlrPago = FormatterUtil.currency(jftfVlrPago.getText());
                    FrmPrincipal.carregarTela(false, true, new ReciboForm(
                            dataPagamento,
                            vlrPago,
                            cliForn,
                            referencia.toString(),
                            formaPagamento.getNome())
                    );
                } else {
                    ContasPagarConsulta.getInstancia().carregarTabela();
                }
                // Closes the frame only after a successful settlement. On an exception, the frame
                // stays open with the error dialog.
                dispose();
            } catch (Exception ex) {
                DialogException.open("Problemas ao realizar baixas multiplas", ex).get();
            }
        }
    }

    /**
     * Only a left-button double click toggles the selected rows. Single clicks just change the
     * selection.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() == 2) {
            selecionarTitulo();
        }
    }

    /**
     * Normalizes the paid field when it loses focus. Empty, zero or negative input is rewritten as
     * a formatted zero.
     */
    private void jftfVlrPagoFocusLost(FocusEvent evt) {
        BigDecimal vlrRecebido = FormatterUtil.currency(jftfVlrPago.getText());
        if (!ErpUtil.isMaiorQueZero(vlrRecebido)) {
            vlrRecebido = BigDecimal.ZERO;
        }
        // Rewrites the text in currency format, so later parses by atualizaSaldo and validarCampos
        // read a consistent format.
        jftfVlrPago.setText(FormatterUtil.currency(vlrRecebido));
        // With a zero amount, atualizaSaldo shows its warning toast and leaves the labels
        // unchanged.
        atualizaSaldo();
    }

    /**
     * Same action as F12 in the key listeners.
     */
    private void jbBaixarActionPerformed(ActionEvent evt) {
        baixar();
    }

    /**
     * Inverts every row rather than marking all of them. Pressing it twice clears the marks, and
     * mixed rows swap states.
     */
    private void jbSelecionarTodosActionPerformed(ActionEvent evt) {
        for (var linha = 0; linha < jTable.getRowCount(); linha++) {
            var valor = (boolean) jTable.getValueAt(linha, getColumn("Baixar"));
            jTable.setValueAt(!valor, linha, getColumn("Baixar"));

        }
        // Moves the selection to the first row. With an empty table, this call gets row 0 when no
        // row exists.
        jTable.changeSelection(0, 1, false, false);
        atualizaSelecionados();
    }

    private void jbSelecionarActionPerformed(ActionEvent evt) {
        selecionarTitulo();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Shows the marked total minus the paid amount and renames the label to match its sign. For
     * example, marked 200 and paid 250 gives -50, shown as "Valor Troco:".
     */
    public void atualizaSaldo() {
        // Both values are parsed back from formatted text. The marked total is whatever
        // atualizaSelecionados last wrote.
        BigDecimal vlrMarcados = FormatterUtil.currency(jlVlrTotalMarcados.getText());
        BigDecimal vlrPago = FormatterUtil.currency(jftfVlrPago.getText());
        // A non-positive paid amount shows a warning toast and returns before the liquidated field
        // or its label is touched.
        if (!ErpUtil.isMaiorQueZero(vlrPago)) {
            Toast.show(this, Toast.Type.WARNING, "Valor pago menor ou igual a zero!", ToastLocation.TOP_CENTER);
            return;
        }
        BigDecimal valorSaldo = vlrMarcados.subtract(vlrPago);
        jlVlrLiquidado.setText(FormatterUtil.currency(valorSaldo));
        // 0 is labelled liquidated, a positive result as saldo still owed, and any other result as
        // change to return.
        switch (valorSaldo.compareTo(BigDecimal.ZERO)) {
            // == 0
            case 0 ->
                jLabel20.setText("Valor Liquidado:");
            // > 0 (positive)
            case 1 ->
                jLabel20.setText("Valor Saldo:");
            // < 0 (negative)
            default ->
                jLabel20.setText("Valor Troco:");
        }
    }

    /**
     * Sums the saldo of marked rows by parsing the formatted "Valor Saldo" text back into a
     * number. It then writes that total; the paid field follows it unless a smaller amount was
     * typed, and the liquidated value is the total minus the paid amount.
     */
    public void atualizaSelecionados() {
        // Starts at zero, so with no marked rows the total, and then the paid amount, become 0.
        BigDecimal vlrTotalMarcados = BigDecimal.ZERO;
        // getRowCount never returns -1, so the loop below always runs. With an empty table it
        // simply does nothing.
        if (jTable.getRowCount() != -1) {
            for (var i = 0; i < jTable.getRowCount(); i++) {
                boolean marcado = (boolean) jTable.getValueAt(i, getColumn("Baixar"));
                if (marcado) {
                    // Parses the formatted text in the Valor Saldo column rather than the entity.
                    // Totals therefore follow the displayed, rounded values.
                    BigDecimal vlrSaldoMarcado = FormatterUtil.currency(String.valueOf(jTable.getValueAt(i, getColumn("Valor Saldo"))));
                    vlrTotalMarcados = vlrTotalMarcados.add(vlrSaldoMarcado);
                }
            }
        }
        // The total as it stood before this call. It is used to decide whether the paid field was
        // just following the total.
        BigDecimal vlrMarcadosAnterior = FormatterUtil.currency(jlVlrTotalMarcados.getText());
        jlVlrTotalMarcados.setText(FormatterUtil.currency(vlrTotalMarcados));
        BigDecimal vlrPago = FormatterUtil.currency(jftfVlrPago.getText());
        // Resets paid to the new total when paid is non-positive, above the total, or equal to the
        // previous total. For example, previous total 100, paid 100, then a 50 row is marked: paid
        // becomes 150. A typed 70 stays 70, leaving 80.
        if (vlrPago.compareTo(BigDecimal.ZERO) <= 0 || vlrPago.compareTo(vlrTotalMarcados) == 1 || vlrPago.compareTo(vlrMarcadosAnterior) == 0) {
            vlrPago = vlrTotalMarcados;
            jftfVlrPago.setText(FormatterUtil.currency(vlrTotalMarcados));
        }
        // The liquidated value is total minus paid. It is never negative here, because paid above
        // the total was reset just before.
        jlVlrLiquidado.setText(FormatterUtil.currency(vlrTotalMarcados.subtract(vlrPago)));
    }

    /**
     * Refills the person combo from pessoas and selects every person whose name contains nome. The
     * last match stays selected.
     */
    public void comboCliForn(String nome) {
        jcbCliForn.removeAllItems();
        // map adds each person to the combo as a side effect, before the filter. Every person is
        // therefore listed, not only the matches.
        pessoas.stream()
                .map(p -> {
                    jcbCliForn.addItem(p);
                    return p;
                })
                .filter(p -> p.getNome().contains(nome))
                .forEach(p -> jcbCliForn.setSelectedItem(p));
    }

    /**
     * Same pattern as comboCliForn, but the name must match exactly and case-sensitively.
     */
    public void comboFormaPag(String nome) {
        jcbFormaPag.removeAllItems();
        formasPagamento.stream()
                .map(n -> {
                    jcbFormaPag.addItem(n);
                    return n;
                })
                .filter(n -> n.getNome().equals(nome))
                .forEach(n -> jcbFormaPag.setSelectedItem(n));
    }

    /**
     * Rebuilds the table with the open (A) titles of one person, ordered by due date, then numero,
     * serie and parcela. It also refreshes the count and the total saldo in the footer.
     */
    public void atualizarTabela(Pessoa cliForn) {
        try {
            var tabela = (DefaultTableModel) jTable.getModel();
            // Clears all rows first, so earlier marks are lost on every reload.
            tabela.setRowCount(0);
            // The extra keys decide the order of titles that share a due date.
            var sorted = Comparator.comparing(Financeiro::getDataVencimento)
                    .thenComparing(Financeiro::getNumero)
                    .thenComparing(Financeiro::getSerie)
                    .thenComparing(Financeiro::getParcela);
            // Titles without a person attached are kept for any selected person. Only titles bound
            // to a different id are dropped.
            var titulosFiltrados = titulos.stream()
                    .sorted(sorted)
                    .filter(t -> t.getSituacao() == FinanceiroUtil.Situacao.A)
                    .filter(t -> t.getCliForn().isPresent() ? t.getCliForn().get().getId().longValue() == cliForn.getId().longValue() : true)
                    .collect(Collectors.toList());
            // The footer total is the sum of the open saldos of the listed titles, as BigDecimal
            // before formatting. With no titles it is 0.
            var vlrTotal = titulosFiltrados.stream().map(t -> t.getVlrSaldo()).reduce(BigDecimal.ZERO, BigDecimal::add);
            jlVlrTotalTitulos.setText(FormatterUtil.currency(vlrTotal));
            // Shows the number of rows that were added.
            jlContaRegistros.setText(String.valueOf(titulosFiltrados.size()));
            titulosFiltrados.forEach(t -> {
                // The cell order must match the header order in initComponents. The entity itself
                // goes last, in the hidden Financeiro column that getTitulosBaixar reads.
                tabela.addRow(new Object[]{
                    false,
                    String.format("%08d", t.getNumero()),
                    t.getSerie(),
                    String.format("%02d", t.getParcela()),
                    t.getDataEmissao(),
                    t.getDataVencimento(),
                    t.getSituacao().name(),
                    FormatterUtil.currency(t.getVlrTitulo()),
                    FormatterUtil.currency(t.getVlrSaldo()),
                    t.getNomeFormaPag(),
                    FormatterUtil.currency(t.getVlrPago()),
                    t
                });
            });
            // Selects the first row when one exists, so F5 and Marcar work at once.
            if (jTable.getRowCount() != 0) {
                jTable.setRowSelectionInterval(0, 0);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao listar titulos", ex).get();
        }
    }

    /**
     * Checks the form before settling and returns false after showing the first failing message
     * and focusing the relevant field. The checks run in order: a marked row, a payment method, a
     * positive amount, then an amount no larger than the marked total.
     */
    private boolean validarCampos() {
        int selecionar = 0;
        for (int i = 0; i < jTable.getRowCount(); i++) {
            // Reads column 0 directly by index, unlike the rest of the class, which finds Baixar
            // by name.
            boolean checked = Boolean.parseBoolean(jTable.getValueAt(i, 0).toString());
            if (checked) {
                selecionar++;
            }
        }
        // With nothing marked, the message goes to the paid field's window focus, not to the
        // table.
        if (selecionar == 0) {
            JOptionPane.showMessageDialog(this, "Selecione os títulos para realizar o pagamento!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jftfVlrPago.requestFocusInWindow();
            return false;
        }
        // -1 means no payment method is selected, for example when "DINHEIRO" was not found at
        // start-up.
        if (jcbFormaPag.getSelectedIndex() == -1) {
            Notificacao.monta()
                    .setTipo(Notificacao.Tipo.FECHAR_OPCAO)
                    .setTitulo("Baixar Rápida")
                    .setMensagem("Selecione a forma de pagamento!")
                    .get();
            jcbFormaPag.requestFocusInWindow();
            return false;
        }
        // Compares against the marked-total text. This must have been refreshed by
        // atualizaSelecionados since the last mark change.
        BigDecimal vlrMarcados = FormatterUtil.currency(jlVlrTotalMarcados.getText());
        BigDecimal vlrRecebido = FormatterUtil.currency(jftfVlrPago.getText());
        if (!ErpUtil.isMaiorQueZero(vlrRecebido)) {
            Notificacao.monta()
                    .setTipo(Notificacao.Tipo.FECHAR_OPCAO)
                    .setTitulo("Baixar Rápida")
                    .setMensagem("Informe o valor do pagamento!")
                    .get();
            jftfVlrPago.requestFocusInWindow();
            return false;
        }
        // An amount above the marked total is rejected, so baixar never has money left over after
        // the last marked title.
        if (vlrRecebido.compareTo(vlrMarcados) == 1) {
            Notificacao.monta()
                    .setTipo(Notificacao.Tipo.FECHAR_OPCAO)
                    .setTitulo("Baixar Rápida")
                    .setMensagem("Valor pago não pode ser maior que o valor 'Total Marcados'!")
                    .get();
            return false;
        }
        return true;
    }

    /**
     * Finds the model index by header name. getColumnIndex throws IllegalArgumentException for an
     * unknown name.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every field declared at the end of the class is created here. The constructor depends on
        // all of them existing before it attaches listeners.
        dpPagamento = new DatePicker();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new ETable();
        jPanel3 = new JPanel();
        jlTitulos = new JLabel();
        jlContaRegistros = new JLabel();
        jlValor = new JLabel();
        jlVlrTotalTitulos = new JLabel();
        jPanel1 = new JPanel();
        jPanel4 = new JPanel();
        jcbCliForn = new JComboBox<>();
        jlCliForn = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel15 = new JLabel();
        jcbFormaPag = new JComboBox<>();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        jcbGerarDescontoVlrRestante = new JCheckBox();
        jlVlrTotalMarcados = new ETextField();
        jftfVlrPago = new ETextField();
        jlVlrLiquidado = new ETextField();
        jftfPagamento = new JFormattedTextField();
        jPanel5 = new JPanel();
        jbBaixar = new ButtonSuccess();
        jbSelecionarTodos = new ButtonSecondary();
        jbSelecionar = new ButtonSecondary();
        jbFechar = new ButtonFechar();

        // The date picker edits through jftfPagamento, which is the field placed in the layout.
        dpPagamento.setEditor(jftfPagamento);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Baixa Rápida");
        // Loads the frame icon from the classpath. A missing resource makes getResource return
        // null and the ImageIcon constructor fail.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        // 900×425 is both the minimum and the preferred size.
        setMinimumSize(new Dimension(900, 425));
        setPreferredSize(new Dimension(900, 425));

        jPanel2.setLayout(new BorderLayout());

        // Twelve columns. Column 0 is typed Boolean and renders as a checkbox, and every cell is
        // read-only, so marks change only through code.
        jTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String[] {
                "Baixar", "Título", "Série", "Parcela", "Emissão", "Vencimento", "Situação", "Valor Título", "Valor Saldo", "Pagamento", "Valor Pago", "Financeiro"
            }
        ) {
            // Declares the Baixar column as Boolean, matching the false added by atualizarTabela.
            Class[] types = new Class [] {
                Boolean.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class
            };
            // Nothing is editable in place, so clicks do not toggle checkboxes directly; double
            // click, F5 and the buttons do.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new Color(204, 204, 204));
        // Columns cannot be dragged. The code still looks them up by name, but a fixed order keeps
        // the layout stable.
        jTable.getTableHeader().setReorderingAllowed(false);
        // Forwards mouse clicks to jTableMouseClicked, where a left double click toggles the
        // selected rows.
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Fixes widths for columns 0–8, leaves Pagamento (9) free, and gives columns 10 and 11
        // zero width.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(45);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(45);
            jTable.getColumnModel().getColumn(0).setMaxWidth(45);
            jTable.getColumnModel().getColumn(1).setMinWidth(90);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(1).setMaxWidth(100);
            jTable.getColumnModel().getColumn(2).setMinWidth(50);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(2).setMaxWidth(50);
            jTable.getColumnModel().getColumn(3).setMinWidth(50);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(3).setMaxWidth(50);
            jTable.getColumnModel().getColumn(4).setMinWidth(75);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(75);
            jTable.getColumnModel().getColumn(4).setMaxWidth(75);
            jTable.getColumnModel().getColumn(5).setMinWidth(75);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(75);
            jTable.getColumnModel().getColumn(5).setMaxWidth(75);
            jTable.getColumnModel().getColumn(6).setMinWidth(70);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(6).setMaxWidth(70);
            jTable.getColumnModel().getColumn(7).setMinWidth(75);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(75);
            jTable.getColumnModel().getColumn(7).setMaxWidth(75);
            jTable.getColumnModel().getColumn(8).setMinWidth(75);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(75);
            jTable.getColumnModel().getColumn(8).setMaxWidth(75);
            // Valor Pago gets zero width: it is still filled and in the model, just not visible.
            jTable.getColumnModel().getColumn(10).setMinWidth(0);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(10).setMaxWidth(0);
            // The Financeiro column holds the entity objects and is sized to zero width so they
            // are never seen.
            jTable.getColumnModel().getColumn(11).setMinWidth(0);
            jTable.getColumnModel().getColumn(11).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(11).setMaxWidth(0);
        }

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        // The footer uses the look-and-feel colour registered under "Panel.header".
        jPanel3.setBackground(UIManager.getColor("Panel.header"));
        jPanel3.setPreferredSize(new Dimension(988, 25));

        jlTitulos.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlTitulos.setHorizontalAlignment(SwingConstants.CENTER);
        jlTitulos.setText("Registro(s):");

        jlContaRegistros.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlContaRegistros.setForeground(new Color(51, 51, 51));
        jlContaRegistros.setHorizontalAlignment(SwingConstants.LEFT);
        jlContaRegistros.setText("0");

        jlValor.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlValor.setHorizontalAlignment(SwingConstants.CENTER);
        jlValor.setText("Valor Total:");

        jlVlrTotalTitulos.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlVlrTotalTitulos.setForeground(new Color(51, 51, 51));
        jlVlrTotalTitulos.setHorizontalAlignment(SwingConstants.LEFT);
        jlVlrTotalTitulos.setText("0");

        // The footer shows the count and total that atualizarTabela writes, aligned to the right
        // edge.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(617, Short.MAX_VALUE)
                .addComponent(jlTitulos)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlContaRegistros, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlValor)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jlVlrTotalTitulos, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlValor, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jlVlrTotalTitulos, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jlTitulos, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jlContaRegistros, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 1, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel2, BorderLayout.CENTER);

        // jPanel1 holds the form fields in the centre and the buttons at the bottom, and sits
        // below the table.
        jPanel1.setPreferredSize(new Dimension(988, 200));
        jPanel1.setLayout(new BorderLayout());

        jPanel4.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));

        jcbCliForn.setFont(new Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jcbCliForn.setPreferredSize(new Dimension(54, 30));

        jlCliForn.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jlCliForn.setText("Cliente:");

        jLabel3.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabel3.setText("Forma de Pagamento:");

        jLabel4.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jLabel4.setText("Data:");

        jLabel15.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel15.setText("Total Marcados (R$):");

        jcbFormaPag.setFont(new Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jcbFormaPag.setMinimumSize(new Dimension(54, 30));
        jcbFormaPag.setPreferredSize(new Dimension(54, 30));

        jLabel19.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel19.setText("Valor Pago (R$):");

        jLabel20.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel20.setText("Valor Liquidado (R$):");

        // When selected, baixar turns a partly paid title's leftover saldo into discount and
        // closes the title.
        jcbGerarDescontoVlrRestante.setText("Gerar desconto para o valor restante");

        // The marked total is read-only and is written only by atualizaSelecionados.
        jlVlrTotalMarcados.setEditable(false);
        jlVlrTotalMarcados.setMinimumSize(new Dimension(120, 30));
        jlVlrTotalMarcados.setPreferredSize(new Dimension(120, 30));

        jftfVlrPago.setMinimumSize(new Dimension(120, 30));
        // The constructor's key listener uses this name to find the paid field.
        jftfVlrPago.setName("valorPago"); // NOI18N
        jftfVlrPago.setPreferredSize(new Dimension(120, 30));
        // On focus loss the paid field is normalized and the remaining value recalculated.
        jftfVlrPago.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jftfVlrPagoFocusLost(evt);
            }
        });

        // The remaining value is read-only and is written by atualizaSaldo and
        // atualizaSelecionados.
        jlVlrLiquidado.setEditable(false);
        jlVlrLiquidado.setMinimumSize(new Dimension(120, 30));
        jlVlrLiquidado.setPreferredSize(new Dimension(120, 30));

        jftfPagamento.setPreferredSize(new Dimension(117, 30));

        // Two rows: person, payment method and date on top; discount checkbox, marked total,
        // remaining value and paid amount below.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jcbGerarDescontoVlrRestante)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 323, Short.MAX_VALUE)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 119, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrTotalMarcados, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jLabel20, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jlVlrLiquidado, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel19)
                            .addComponent(jftfVlrPago, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbCliForn, 0, -1, Short.MAX_VALUE)
                            .addGroup(jPanel4Layout.createSequentialGroup()
                                .addComponent(jlCliForn)
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel4)
                            .addComponent(jftfPagamento, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jlCliForn)
                    .addComponent(jLabel4))
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGap(6, 6, 6)
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbCliForn, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(8, 8, 8))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfPagamento, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12)))
                .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel15, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbGerarDescontoVlrRestante))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVlrTotalMarcados, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel19, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addComponent(jftfVlrPago, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel4Layout.createSequentialGroup()
                        .addComponent(jLabel20, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVlrLiquidado, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(16, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel4, BorderLayout.CENTER);

        jPanel5.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel5.setPreferredSize(new Dimension(968, 50));

        // The button label reads F2, while the keyboard shortcut handled in the constructor is
        // F12.
        jbBaixar.setText("Baixar (F2)");
        jbBaixar.setSvgIconPath("icons/svg/download_done.svg");
        // Runs the same baixar call as the keyboard shortcut.
        jbBaixar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBaixarActionPerformed(evt);
            }
        });

        jbSelecionarTodos.setText("Marcar todos");
        jbSelecionarTodos.setPreferredSize(new Dimension(155, 35));
        jbSelecionarTodos.setSvgIconPath("icons/svg/done_all.svg");
        // Inverts every row's mark, as described in jbSelecionarTodosActionPerformed.
        jbSelecionarTodos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSelecionarTodosActionPerformed(evt);
            }
        });

        // The label matches the F5 key handled in the constructor's listener.
        jbSelecionar.setText("Marcar (F5)");
        jbSelecionar.setPreferredSize(new Dimension(150, 35));
        jbSelecionar.setSvgIconPath("icons/svg/check.svg");
        jbSelecionar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSelecionarActionPerformed(evt);
            }
        });

        // Closes the frame without settling anything, like Escape.
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jbSelecionarTodos, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbSelecionar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 332, Short.MAX_VALUE)
                .addComponent(jbBaixar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbBaixar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbSelecionarTodos, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbSelecionar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel5, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        // Sizes the frame to the preferred sizes set above, 900×425 for the frame itself.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private DatePicker dpPagamento;
    private JLabel jLabel15;
    private JLabel jLabel19;
    /**
     * Its text changes at run time: the constructor sets "Valor Saldo:" and atualizaSaldo switches
     * between saldo, liquidado and troco.
     */
    private JLabel jLabel20;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JScrollPane jScrollPane1;
    /**
     * Created as an ETable but declared as JTable. The code here uses only JTable methods on it.
     */
    private JTable jTable;
    private ButtonSuccess jbBaixar;
    private ButtonFechar jbFechar;
    private ButtonSecondary jbSelecionar;
    private ButtonSecondary jbSelecionarTodos;
    /**
     * Holds Pessoa objects. baixar casts the selected item back to Pessoa for the recibo.
     */
    private JComboBox<Pessoa> jcbCliForn;
    /**
     * Holds FormaPagamento objects; its selected index of -1 is what validarCampos checks.
     */
    private JComboBox<FormaPagamento> jcbFormaPag;
    private JCheckBox jcbGerarDescontoVlrRestante;
    private JFormattedTextField jftfPagamento;
    /**
     * The paid amount entered by the user, kept as formatted currency text and parsed on every
     * use.
     */
    private ETextField jftfVlrPago;
    private JLabel jlCliForn;
    private JLabel jlContaRegistros;
    private JLabel jlTitulos;
    private JLabel jlValor;
    /**
     * Total marked minus paid, formatted as currency.
     */
    private ETextField jlVlrLiquidado;
    /**
     * The sum of the marked rows' saldo, formatted as currency. atualizaSaldo,
     * atualizaSelecionados and validarCampos all parse it back.
     */
    private ETextField jlVlrTotalMarcados;
    /**
     * Total open saldo of all listed titles, not only the marked ones.
     */
    private JLabel jlVlrTotalTitulos;
    // End of variables declaration//GEN-END:variables
}
