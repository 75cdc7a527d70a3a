/*
 * Settlement form for one título. Each key released in a text field recomputes novoTotal and
 * novoSaldo and shows the result in the saldo label, and validarCampos checks the same figures
 * before baixar runs. baixar takes the payment figures first, writes them into the shared
 * Financeiro object and passes it to FinanceiroController.baixar with the amount of this payment.
 * It then reloads the matching list window and, for receivables, opens ReciboForm. The static
 * instance field keeps the latest frame: getInstancia replaces it and dispose clears it.
 */
package info.valnodor.erp.view.financeiro;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang3.StringUtils;

/**
 * Settles one título (receivable or payable), fully or partly, opened from ContasReceberConsulta
 * and ContasPagarConsulta. Acréscimo and desconto given here are added to the título's own, the
 * total becomes título + acréscimo + juros + multa - desconto, and the amount paid is limited to
 * the remaining saldo; the título closes (F) when nothing is left. FinanceiroController.baixar
 * writes the título, its PagFin entry and, for "Caixa" payment methods, the cash entry. A
 * receivable then opens its receipt (ReciboForm), as FinanceiroBaixaRapida does.
 */
public final class FinanceiroBaixar extends JInternalFrame {

    /**
     * Shared dd/MM/yyyy pattern for the vencimento shown, the prefilled payment date and parsing
     * the typed date.
     */
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    /**
     * Most recent frame built by getInstancia; dispose sets it back to null only when the frame
     * being closed is still this one.
     */
    private static FinanceiroBaixar instance;

    private final FinanceiroController financeiroController = new FinanceiroController();
    /**
     * Título being settled; baixar writes the new values into this same object before handing it
     * to the controller, so the caller's reference sees them too.
     */
    private final Financeiro financeiro;

    private final JComboBox<FormaPagamento> jcbFormaPag = new JComboBox<>();
    private final JTextField jtfDataPagamento = new JTextField();
    /**
     * Acréscimo and desconto start at 0,00 so novoTotal adds nothing for them until the user
     * types.
     */
    private final JTextField jtfAcrescimo = new JTextField("0,00");
    private final JTextField jtfDesconto = new JTextField("0,00");
    private final JTextField jtfVlrPago = new JTextField();
    private final JLabel jlSaldo = new JLabel();

    /**
     * Disposes any frame still open before building the new one, so only the latest título's form
     * stays referenced.
     */
    public static FinanceiroBaixar getInstancia(Financeiro financeiro) {
        if (instance != null) {
            instance.dispose();
        }
        instance = new FinanceiroBaixar(financeiro);
        return instance;
    }

    private FinanceiroBaixar(Financeiro financeiro) {
        this.financeiro = financeiro;
        setTitle(financeiro.getTipo() == FinanceiroUtil.Tipo.R ? "Contas a Receber - Baixar" : "Contas a Pagar - Baixar");
        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));
        initComponents();
        // Every component gets the same listener: F12 settles and Escape closes. A key released in
        // any text field recomputes the saldo label, so it follows acréscimo and desconto as they
        // are typed.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_F12) {
                    baixar();
                }
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
                if (c instanceof JTextField) {
                    atualizarSaldo();
                }
            }
        }));
        // Deferred until the frame is on screen; the amount field gets focus because it is
        // prefilled with the whole saldo.
        SwingUtilities.invokeLater(jtfVlrPago::requestFocusInWindow);
    }

    private void initComponents() {
        DefaultComboBoxModel<FormaPagamento> formas = new DefaultComboBoxModel<>();
        new FormaPagamentoController().getAll().forEach(formas::addElement);
        jcbFormaPag.setModel(formas);
        // Starts with nothing selected, so validarCampos demands a choice when the título has no
        // stored forma.
        jcbFormaPag.setSelectedIndex(-1);
        financeiro.getFormaPagamento().ifPresent(f -> {
            // Matches by id, since the stored forma and the listed ones are separate objects. The
            // loop does not stop at the first hit, so with repeated ids the last one stays
            // selected.
            for (int i = 0; i < formas.getSize(); i++) {
                if (Objects.equals(formas.getElementAt(i).getId(), f.getId())) {
                    jcbFormaPag.setSelectedIndex(i);
                }
            }
        });
        jtfDataPagamento.setText(LocalDate.now().format(DATA));
        // Amount defaults to the stored saldo, which means full settlement unless the user edits
        // it.
        jtfVlrPago.setText(FormatterUtil.currency(financeiro.getVlrSaldo()));

        JPanel jp = new JPanel(new MigLayout("insets 12, fillx", "[right][grow,fill][right][grow,fill]", ""));
        jp.add(new JLabel("Título:"));
        jp.add(new JLabel(financeiro.getNumero() + "/" + StringUtils.defaultString(financeiro.getSerie()) + " - Parcela " + financeiro.getParcela()));
        jp.add(new JLabel("Vencimento:"));
        jp.add(new JLabel(financeiro.getDataVencimento() != null ? financeiro.getDataVencimento().format(DATA) : ""), "wrap");
        jp.add(new JLabel(financeiro.getTipo() == FinanceiroUtil.Tipo.R ? "Cliente:" : "Fornecedor:"));
        jp.add(new JLabel(financeiro.getIdCliForn() + " - " + StringUtils.defaultString(financeiro.getNomeCliForn())), "span 3, wrap");
        jp.add(new JLabel("Valor Título:"));
        jp.add(new JLabel(FormatterUtil.currency(financeiro.getVlrTitulo())));
        jp.add(new JLabel("Juros/Multa:"));
        // zero() shows a null juros or multa as 0,00.
        jp.add(new JLabel(FormatterUtil.currency(zero(financeiro.getJuros())) + " / " + FormatterUtil.currency(zero(financeiro.getMulta()))), "wrap");
        jp.add(new JLabel("Já Pago:"));
        jp.add(new JLabel(FormatterUtil.currency(zero(financeiro.getVlrPago()))));
        jp.add(new JLabel("Saldo:"));
        jp.add(jlSaldo, "wrap");
        jp.add(new JLabel("Forma Pagamento*:"));
        jp.add(jcbFormaPag);
        jp.add(new JLabel("Data Pagamento*:"));
        jp.add(jtfDataPagamento, "wrap");
        jp.add(new JLabel("Acréscimo:"));
        jp.add(jtfAcrescimo);
        jp.add(new JLabel("Desconto:"));
        jp.add(jtfDesconto, "wrap");
        jp.add(new JLabel("Valor Pago*:"));
        jp.add(jtfVlrPago, "wrap");

        ButtonSalvar jbBaixar = new ButtonSalvar();
        jbBaixar.setText("Baixar (F12)");
        jbBaixar.addActionListener(e -> baixar());
        ButtonFechar jbCancelar = new ButtonFechar();
        jbCancelar.addActionListener(e -> dispose());
        JPanel botoes = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][]", "[]"));
        botoes.putClientProperty("FlatLaf.styleClass", "surface-ground");
        botoes.add(jbBaixar, "cell 1 0");
        botoes.add(jbCancelar, "cell 2 0");

        getContentPane().setLayout(new MigLayout("insets 0, fill", "[grow,fill]", "[grow,fill][]"));
        getContentPane().add(jp, "wrap");
        getContentPane().add(botoes, "growx");
        setMinimumSize(new Dimension(640, 360));
        // Called before pack so the saldo label already holds its text when the window is sized.
        atualizarSaldo();
        pack();
    }

    /**
     * Treats a null stored amount as zero; used for every nullable money field of the título.
     */
    private static BigDecimal zero(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor;
    }

    /**
     * A blank field counts as zero. Otherwise the text goes through FormatterUtil.currency, and
     * anything it throws reaches the caller: atualizarSaldo catches RuntimeException and baixar
     * catches Exception.
     */
    private static BigDecimal valor(JTextField campo) {
        return StringUtils.isBlank(campo.getText()) ? BigDecimal.ZERO : FormatterUtil.currency(campo.getText());
    }

    /**
     * título + acréscimo (stored + typed) + juros + multa - desconto (stored + typed).
     */
    private BigDecimal novoTotal() {
        // Example: título 100,00, stored acréscimo 5,00, typed 2,00, juros 1,00, multa 0,50,
        // stored desconto 3,00 and typed 1,00 give 100 + 5 + 2 + 1 + 0,50 - 3 - 1 = 104,50.
        return zero(financeiro.getVlrTitulo())
                .add(zero(financeiro.getVlrAcrescimo())).add(valor(jtfAcrescimo))
                .add(zero(financeiro.getJuros())).add(zero(financeiro.getMulta()))
                .subtract(zero(financeiro.getVlrDesconto())).subtract(valor(jtfDesconto));
    }

    /**
     * Subtracts what earlier settlements paid; with 40,00 already paid, the example above leaves
     * 64,50 open.
     */
    private BigDecimal novoSaldo() {
        return novoTotal().subtract(zero(financeiro.getVlrPago()));
    }

    /**
     * Runs on each key release, so half-typed text may not parse; the label then shows "-" instead
     * of a stale figure.
     */
    private void atualizarSaldo() {
        try {
            jlSaldo.setText(FormatterUtil.currency(novoSaldo()));
        } catch (RuntimeException ex) {
            jlSaldo.setText("-");
        }
    }

    /**
     * Always returns false so each check in validarCampos can end with "return aviso(...)". Focus
     * moves to the field to correct once the notification has been shown.
     */
    private boolean aviso(String mensagem, JComponent campo) {
        Notificacao.monta().setTipo(Notificacao.Tipo.FECHAR_OPCAO).setTitulo(getTitle()).setMensagem(mensagem).get();
        campo.requestFocusInWindow();
        return false;
    }

    /**
     * Returns null for text that does not fit dd/MM/yyyy, which validarCampos treats as a missing
     * date.
     */
    private LocalDate dataPagamento() {
        try {
            return LocalDate.parse(jtfDataPagamento.getText().trim(), DATA);
        } catch (DateTimeParseException ex) {
            return null;
        }
    }

    /**
     * Checks run in this order and stop at the first failure. The payment must be above zero and
     * no more than the new saldo; paying exactly the saldo passes and closes the título. A
     * negative saldo means the typed desconto leaves less than nothing to pay.
     */
    private boolean validarCampos() {
        if (jcbFormaPag.getSelectedIndex() == -1) {
            return aviso("Selecione a forma de pagamento!", jcbFormaPag);
        }
        if (dataPagamento() == null) {
            return aviso("Informe a data de pagamento (dd/MM/aaaa)!", jtfDataPagamento);
        }
        BigDecimal vlrPago = valor(jtfVlrPago);
        if (!ErpUtil.isMaiorQueZero(vlrPago)) {
            return aviso("Informe o valor do pagamento!", jtfVlrPago);
        }
        if (novoSaldo().signum() < 0) {
            return aviso("O desconto não pode ser maior que o saldo do título!", jtfDesconto);
        }
        if (vlrPago.compareTo(novoSaldo()) > 0) {
            return aviso("Valor pago não pode ser maior que o saldo do título!", jtfVlrPago);
        }
        return true;
    }

    private void baixar() {
        try {
            if (!validarCampos()) {
                return;
            }
            // All figures are read before the setters below run. novoTotal and novoSaldo read the
            // stored acréscimo, desconto and vlrPago, so calling them after those fields change
            // would count the typed values twice.
            FormaPagamento formaPagamento = (FormaPagamento) jcbFormaPag.getSelectedItem();
            BigDecimal vlrPago = valor(jtfVlrPago);
            BigDecimal vlrTotal = novoTotal();
            BigDecimal saldo = novoSaldo().subtract(vlrPago);
            LocalDate dataPagamento = dataPagamento();

            // Typed acréscimo and desconto are added to the stored ones rather than replacing
            // them, matching how novoTotal counted them.
            financeiro.setVlrAcrescimo(zero(financeiro.getVlrAcrescimo()).add(valor(jtfAcrescimo)));
            financeiro.setVlrDesconto(zero(financeiro.getVlrDesconto()).add(valor(jtfDesconto)));
            // Null juros and multa are written back as zero, the same values the total used.
            financeiro.setJuros(zero(financeiro.getJuros()));
            financeiro.setMulta(zero(financeiro.getMulta()));
            financeiro.setVlrTotal(vlrTotal);
            financeiro.setVlrPago(zero(financeiro.getVlrPago()).add(vlrPago));
            financeiro.setVlrSaldo(saldo);
            // Example: saldo 64,50 and a payment of 20,00 leave 44,50, so the situação is A;
            // paying 64,50 leaves 0, so it is F.
            financeiro.setSituacao(saldo.signum() == 0 ? FinanceiroUtil.Situacao.F : FinanceiroUtil.Situacao.A);
            // The forma is stored both as the object and as its separate id and name fields.
            financeiro.setFormaPagamento(Optional.of(formaPagamento));
            financeiro.setIdFormaPag(formaPagamento.getId());
            financeiro.setNomeFormaPag(formaPagamento.getNome());
            financeiro.setDataPagamento(dataPagamento);
            // The amount of this payment is passed separately, because the título's vlrPago now
            // holds the accumulated total.
            financeiroController.baixar(financeiro, vlrPago);

            if (financeiro.getTipo() == FinanceiroUtil.Tipo.R) {
                ContasReceberConsulta.getInstancia().carregarTabela();
                // Reference such as 123/A/2 for número 123, série A, parcela 2; a null série gives
                // 123//2.
                String referencia = financeiro.getNumero() + "/" + StringUtils.defaultString(financeiro.getSerie()) + "/" + financeiro.getParcela();
                // Uses the título's loaded cliente when there is one with a name. Otherwise it
                // builds a Pessoa from the id and name stored on the título, so the receipt still
                // has a payer.
                Pessoa cliente = financeiro.getCliForn() != null ? financeiro.getCliForn().orElse(null) : null;
                if (cliente == null || StringUtils.isBlank(cliente.getNome())) {
                    cliente = new Pessoa();
                    cliente.setId(financeiro.getIdCliForn());
                    cliente.setNome(financeiro.getNomeCliForn());
                }
                // The receipt gets the amount of this payment only, not the título's accumulated
                // vlrPago.
                FrmPrincipal.carregarTela(false, true, new ReciboForm(dataPagamento, vlrPago, cliente,
                        referencia, formaPagamento.getNome()));
            } else {
                ContasPagarConsulta.getInstancia().carregarTabela();
            }
            // The form closes only after everything above succeeded; on an exception it stays open
            // with what was typed.
            dispose();
        } catch (Exception ex) {
            DialogException.open("Problemas ao baixar título", ex).get();
        }
    }

    /**
     * Clears the static reference only if this frame is the current one, so closing an older,
     * replaced frame cannot drop the newer one.
     */
    @Override
    public void dispose() {
        if (instance == this) {
            instance = null;
        }
        super.dispose();
    }
}
