/*
 * Runs the payment step of an NFC-e sale. The cashier picks a payment method, enters amounts or
 * installments, and each entry becomes a Pagamento row in a table, while labels for received,
 * pending and change are recomputed from those rows. Methods flagged for TEF, SmartPos (through
 * PosControleService) or ValnodorPay (through RecebimentoPayService) are processed in
 * SwingWorkers. A confirmed payment on those paths is added to the table and saved on the Doc at
 * once, by preparaDocumentoGravar followed by nfceController.savePagamentos. Finalizing runs its
 * checks (consumer document, pending balance, delivery address, credit limit) in another worker,
 * rebuilds the Doc's pagamento, caixa and financeiro lists from the table, then saves and sends
 * the NFC-e. The dialog shares its payment list with the FrmCadNFCe instance: it loads that list
 * on open and copies the table back into it on close.
 */
package info.valnodor.erp.view.venda.nfce;

import br.com.swconsultoria.clisitef.enums.Funcoes;
import br.com.swconsultoria.clisitef.exception.TefException;

import com.formdev.flatlaf.FlatClientProperties;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.EButtonAtalho;
import info.valnodor.erp.components.EDatePicker;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.ELabelFontResize;
import info.valnodor.erp.components.EPanelRound;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.TefComunicacao;
import info.valnodor.erp.components.button.ButtonFinalizarVenda;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.editor.EDateTableEditor;
import info.valnodor.erp.components.nfce.EButtonFormaPagamento;
import info.valnodor.erp.components.renderer.PagamentosCellRenderer;
import info.valnodor.erp.components.togglebutton.ToggleButtonDelivery;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.NfceController;
import info.valnodor.erp.controller.PagamentoController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.RecebimentoPay;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.integracao.poscontrole.PosControleService;
import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleApiExcecao;
import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleApiNaoAutorizadoExcecao;
import info.valnodor.erp.service.RecebimentoPayService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.service.dfe.TefService;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.documento.DocumentoInvalidoException;
import info.valnodor.erp.util.documento.DocumentoUtil;
import info.valnodor.erp.util.enums.BandeiraCartao;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.SmartPosParcelas;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only one of these dialogs exists at a time: get creates it into a static field that
 * formWindowClosed clears, and workers reach it through getInstancia. Most amounts are read back
 * from label text, so jlVlrTotal, jlPendenteValor and jlTrocoValor hold the values that the
 * validation and save steps use.
 */
public final class FrmCadNFCeVenda extends JDialog {

    /**
     * Log lines go under the category "FrmCadNFCeFatura", not under this class's name.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadNFCeFatura");

    /**
     * Holds the open dialog, or null once it has been closed; notifications and workers use it as
     * their owner through getInstancia.
     */
    private static FrmCadNFCeVenda FrmCadNFCeFatura;

    /**
     * These three services are fetched from SpringContext in the constructor, not injected.
     */
    private final PosControleService posControleService;
    private final RecebimentoPayService recebimentoPayService;
    private final UsuarioService usuarioService;

    /**
     * Built once when the class loads and shared by every instance of the dialog.
     */
    private static final PessoaController pessoaController = new PessoaController();
    private static final PagamentoController pagamentoController = new PagamentoController();
    private static final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    private static final NfeService nfeService = new NfeService();
    private static final NfceController nfceController = new NfceController();
    private static final CaixaController caixaController = new CaixaController();

    private Doc doc;
    private Pessoa cliente;
    private FormaPagamento formaPagamentoSelecionada;
    AnnotationResolver resolverPagamento = new AnnotationResolver(Pagamento.class);
    /**
     * Each entry pairs a Pagamento property with its header. The constructor finds the date editor
     * column by the header text "Lançamento", so renaming that header breaks the lookup.
     */
    final ObjectTableModel<Pagamento> tableModelPagamento = new ObjectTableModel<>(resolverPagamento, "nomeFormaPag:Forma Pagamento,bandeira:Bandeira,valor:Valor,dataLanc:Lançamento");

    /**
     * Maps a key code (F1 to F10) to the payment button it clicks. carregaFormaPagto fills it and
     * Eventos reads it on every key release, so it must be built before any key reaches the
     * listeners.
     */
    private Map<Integer, EButtonFormaPagamento> atalhosFormaPgto = null;

    /**
     * Kept so finalizarNFCe can ignore a new request while an earlier finalization is still
     * running.
     */
    private SwingWorker<Boolean, Void> workerFinalizar;
    /**
     * Kept so a new card payment can cancel a card worker that is still in progress.
     */
    private SwingWorker<Pagamento, Void> workerCartao;

    /**
     * Returns null when no dialog is open, for example after it was disposed.
     */
    public static FrmCadNFCeVenda getInstancia() {
        return FrmCadNFCeFatura;
    }

    /**
     * Builds the dialog only when none exists. An existing dialog is just shown again and the doc
     * passed in is not used. The new dialog is registered with DialogLayerUtil over the FrmCadNFCe
     * instance, so that instance must already exist.
     */
    public static void get(final Window parent, final Doc doc) {
        if (FrmCadNFCeFatura == null) {
            FrmCadNFCeFatura = new FrmCadNFCeVenda(parent, false, doc);
            DialogLayerUtil.registrar(FrmCadNFCe.getInstancia(), FrmCadNFCeFatura);
        }
        FrmCadNFCeFatura.setVisible(true);
    }

    public FrmCadNFCeVenda(final Window parent, final boolean modal, final Doc doc) {
        super(parent);
        // The modality comes from the modal flag, but initComponents on the next line calls
        // setModal(true), and that call comes later.
        super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        initComponents();
        super.setLocationRelativeTo(parent);
        // A fully transparent background only works on an undecorated dialog, which initComponents
        // sets up. What shows on screen is the rounded jpPrincipal panel.
        super.setBackground(new Color(0, 0, 0, 0));
        usuarioService = SpringContext.getBean(UsuarioService.class);
        posControleService = SpringContext.getBean(PosControleService.class);
        recebimentoPayService = SpringContext.getBean(RecebimentoPayService.class);

        // The same Doc object is kept and changed in place by pesquisarCliente and
        // preparaDocumentoGravar, so the caller sees those changes.
        this.doc = doc;

        // A linked customer fills the name, and fills the document only when it has at least one
        // digit. A stored value with mask characters but no digits therefore leaves the field
        // empty and shows its placeholder.
        if (doc.getCliForn().isPresent()) {
            cliente = doc.getCliForn().get();
            jtfNomeConsumidor.setText(doc.getCliForn().get().getNome());
            if (StringUtils.isNotBlank(doc.getCliForn().get().getCpfCnpj().replaceAll("\\D", ""))) {
                jtfCNPJCPF.setText(doc.getCliForn().get().getCpfCnpj());
            }
        } else {
            jtfCNPJCPF.setText(doc.getCpfCnpjCliForn());
            // The default consumer name is not copied into the field, so the field shows its
            // placeholder. preparaDocumentoGravar writes that same default back when the field is
            // blank.
            if (!"Consumidor não identificado".equalsIgnoreCase(doc.getNomeCliForn())) {
                jtfNomeConsumidor.setText(doc.getNomeCliForn());
            }
        }

        // FlatLaf style classes give the header, the buttons and the pending and change labels
        // their colours.
        jpCabecalho.putClientProperty(FlatClientProperties.STYLE_CLASS, "purple rounded");

        label2.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");
        jbCancelar.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger-outlined");
        jbReceberPagamento.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        jbPesquisaCliente.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        jlPendente.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        jlPendenteValor.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        jlTroco.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");
        jlTrocoValor.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");

        jtPagamentos.setModel(tableModelPagamento);
        jtPagamentos.setDefaultRenderer(Object.class, new PagamentosCellRenderer());

        jtPagamentos.removerHeader();

        // Scrolls the payment-method list 12 pixels per unit step.
        jspFormasPagamento.getVerticalScrollBar().setUnitIncrement(12);

        // Finds the due-date column by its header and installs a date editor, so the due date of a
        // row can be edited in the table.
        int indexPagamentoLancamento = jtPagamentos.getIndexColumn("Lançamento");
        final TableColumn col = jtPagamentos.getColumnModel().getColumn(indexPagamentoLancamento);
        col.setCellEditor(new EDateTableEditor());

        jtPagamentos.setRowHeight(25);

        jtfCNPJCPF.somenteCpfCnpj();
        jtfCNPJCPF.aplicarMascaraCpfCnpj();

        jtfCodAutorizacao.limitarTamanho(20);

        Font font = new Font("Segoe UI Semibold", Font.PLAIN, 24);
        dpLancamento.getSettings().setFontVetoedDate(font);
        dpLancamento.getSettings().setFontValidDate(font);
        dpLancamento.getSettings().setFontInvalidDate(font);
        // The picker cannot be emptied and only offers today onward, so the first installment due
        // date is never in the past.
        dpLancamento.getSettings().setAllowEmptyDates(false);
        dpLancamento.getSettings().setDateRangeLimits(LocalDate.now(), LocalDate.MAX);

        // Buttons and shortcuts are built before the key listeners are attached below. That way
        // the new buttons get a listener too, and atalhosFormaPgto is not null when the first key
        // arrives.
        carregaFormaPagto(doc.getParams().getNFCeNomeFormaPag());

        // Each JComponent in the content pane gets its own Eventos. Eventos checks that
        // component's name to decide what Enter and Delete do, so components added after this
        // point get no shortcuts.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new Eventos(c));
        });

        jcbBandeiraCartao.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // Delete clears the brand of the editable combo.
                if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                    jcbBandeiraCartao.setSelectedIndex(-1);
                }
            }
        });

        // Total and pending both start at the Doc total. calularRecebimentoTotais reads jlVlrTotal
        // back, so it must be set before that call.
        jlPendenteValor.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
        jlVlrTotal.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

        // Restores the "Validar" checkbox from the application properties;
        // jcbValidarXMLActionPerformed writes it back on each click.
        jcbValidarXML.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.nfce.valida.xml", false));

        // Restores payments already entered for this sale; fechar writes the table back into the
        // same list.
        tableModelPagamento.addAll(FrmCadNFCe.getInstancia().pagamentos);

        // Recomputes the totals from the restored rows, scrolls to the last row, and fills the
        // amount field with what is still pending.
        calularRecebimentoTotais();
        jtPagamentos.descerAteUltimaLinha();
        focoRecebimento();
    }

    /**
     * Runs every check below on each key release, in order. c is the component this listener was
     * attached to, and its name limits the Enter and Delete actions to the fields they belong to.
     */
    private class Eventos extends KeyAdapter {

        private final JComponent c;

        public Eventos(JComponent c) {
            this.c = c;
        }

        @Override
        public void keyReleased(KeyEvent evt) {
            // A function key mapped by carregaFormaPagto clicks that payment button from any
            // focused component. For example, a method with display order 2 answers to F2.
            if (atalhosFormaPgto.containsKey(evt.getKeyCode())) {
                EButtonFormaPagamento bfp = atalhosFormaPgto.get(evt.getKeyCode());
                bfp.doClick();
            }
            // The first Ctrl+F moves focus to the document field and selects its text. A second
            // Ctrl+F, while that field has focus, opens the customer search.
            if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_F) {
                if (!jtfCNPJCPF.isFocusOwner()) {
                    jtfCNPJCPF.requestFocus();
                    jtfCNPJCPF.selectAll();
                } else if (jtfCNPJCPF.isFocusOwner()) {
                    pesquisarCliente();
                }
            }
            // Ctrl+D returns to the amount field from anywhere else and refills it with the
            // pending value.
            if (evt.isControlDown() && !jtfVlrReceber.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_D) {
                focoRecebimento();
            }
            // Enter in the amount, brand or authorization field adds a payment with the selected
            // method.
            if ("jtfVlrReceber".equals(c.getName()) && jtfVlrReceber.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberPagamento();
            }

            if ("jcbBandeiraCartao".equals(c.getName()) && jcbBandeiraCartao.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberPagamento();
            }

            if ("jtfCodAutorizacao".equals(c.getName()) && jtfCodAutorizacao.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberPagamento();
            }

            // In the installment card, Enter in the date or the count field creates the
            // installments.
            if ("dpLancamento".equals(c.getName()) && dpLancamento.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberParcelas();
            }

            if ("jtfNParcela".equals(c.getName()) && jtfNParcela.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberParcelas();
            }

            // Delete on the table removes the selected row and first offers to reverse an open TEF
            // transaction. Ctrl+Delete removes the row without that prompt.
            if (!evt.isControlDown() && "jtPagamentos".equals(c.getName()) && c instanceof JTable && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                removerPagamento();
            }

            if (evt.isControlDown() && "jtPagamentos".equals(c.getName()) && c instanceof JTable && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                removerPagamento(false);
            }

            // In the installment card, Escape returns to the amount card and re-enables the add
            // button that receberPagamento disabled. Elsewhere, Escape goes to fechar, which does
            // nothing while Cancelar is disabled.
            final boolean isCompEsc = "jtfNParcela".equals(c.getName()) || "dpLancamento".equals(c.getName());
            if (isCompEsc && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                showCardRecebimento("receber");
                jbReceberPagamento.setEnabled(true);
                jtfVlrReceber.requestFocus();
                jtfVlrReceber.selectAll();
            }
            if (!isCompEsc && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                fechar();
            }
            // F12 finalizes from any component; finalizarNFCe ignores it while an earlier
            // finalization is still running.
            if (evt.getKeyCode() == KeyEvent.VK_F12) {
                finalizarNFCe();
            }
        }
    }

    /**
     * Adds one button per stored payment method to jpFormasPagamento, then selects the method
     * whose name matches paramFormaPgto. The panel is not cleared first, so each call appends
     * buttons to the ones already there.
     */
    public void carregaFormaPagto(String paramFormaPgto) {
        List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();

        // A blank parameter falls back to the method named "DINHEIRO", matched below ignoring
        // case.
        if (StringUtils.isBlank(paramFormaPgto)) {
            paramFormaPgto = "DINHEIRO";
        }

        final String buscarFormaPgto = paramFormaPgto;

        atalhosFormaPgto = new HashMap<>();

        formasPagamento.forEach(formaPagamento -> {
            // The current child count gives this button's grid slot. For example, the third button
            // sees 2 and is placed by getGridBagConstraints(2, 1).
            int listaFormasPgto = jpFormasPagamento.getComponentCount();
            final EButtonFormaPagamento buttonFormaPgto = new EButtonFormaPagamento(formaPagamento);
            buttonFormaPgto.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");

            buttonFormaPgto.addActionListener(evt -> {
                // A click selects the method, then scrolls only if the button lies outside the
                // visible area. A button above the view is aligned to the top; one below is
                // aligned to the bottom. Example: a button at y 300 with height 40, in a view at y
                // 0 with height 210, moves the view to y 130.
                EButtonFormaPagamento jbFormaPgto = (EButtonFormaPagamento) evt.getSource();
                setFormaPagamentoSelecionada(jbFormaPgto.getFormaPagamento());
                Rectangle targetBounds = jbFormaPgto.getBounds();
                Rectangle viewBounds = jspFormasPagamento.getViewport().getViewRect();

                if (targetBounds.y < viewBounds.y) {
                    jspFormasPagamento.getViewport().setViewPosition(new Point(0, targetBounds.y));
                } else if (targetBounds.y + targetBounds.height > viewBounds.y + viewBounds.height) {
                    int newY = targetBounds.y + targetBounds.height - viewBounds.height;
                    jspFormasPagamento.getViewport().setViewPosition(new Point(0, newY));
                }
            });

            // Display orders 1 to 10 map to F1 to F10, because the F-key codes are consecutive:
            // order 3 gives VK_F1 + 2, which is VK_F3. When two methods share an order, the first
            // one listed keeps the key and the other shows no shortcut label.
            if (formaPagamento.getOrdemExibicao() > 0 && formaPagamento.getOrdemExibicao() < 11) {
                int key = KeyEvent.VK_F1 + formaPagamento.getOrdemExibicao() - 1;
                if (!atalhosFormaPgto.containsKey(key)) {
                    buttonFormaPgto.setAtalho("F" + formaPagamento.getOrdemExibicao());
                    atalhosFormaPgto.put(key, buttonFormaPgto);
                }
            }

            final GridBagConstraints c = getGridBagConstraints(listaFormasPgto, 1);
            jpFormasPagamento.add(buttonFormaPgto, c);
            jpFormasPagamento.revalidate();
            jpFormasPagamento.repaint();
        });

        // Matching ignores case and takes the first method listed with that name.
        final Optional<FormaPagamento> formaPgtoEncontrada = formasPagamento.stream()
                .filter(fp -> fp.getNome().equalsIgnoreCase(buscarFormaPgto))
                .findFirst();

        if (formaPgtoEncontrada.isPresent()) {
            // Sets the field directly, not through setFormaPagamentoSelecionada, so here the
            // delivery toggle is left unchanged and focus does not move.
            formaPagamentoSelecionada = formaPgtoEncontrada.get();
            jlFormaPgtoSelecionada.setText(org.apache.commons.lang.StringUtils.capitaliseAllWords(formaPgtoEncontrada.get().getNome().toLowerCase()));
            selecionarFormaPagamento(formaPagamentoSelecionada);
        } else {
            // With no match nothing is selected, and validaVlrPagamento will ask for a method
            // before any payment is added.
            Notificacao.monta().setMensagem("Nenhuma forma de pagamento padrão encontrada!").get();
        }
    }

    /**
     * Clears the selected flag on every button, then sets it on those whose FormaPagamento id
     * equals formaPgto's. Every child of jpFormasPagamento must be an EButtonFormaPagamento, or
     * the cast throws.
     */
    private void selecionarFormaPagamento(final FormaPagamento formaPgto) {
        Arrays.asList(jpFormasPagamento.getComponents())
                .stream()
                .map(fp -> {
                    EButtonFormaPagamento bFp = (EButtonFormaPagamento) fp;
                    bFp.setSelecionado(false);
                    return bFp;
                })
                .filter(fp -> fp.getFormaPagamento().getId().longValue() == formaPgto.getId().longValue())
                .forEach(fp -> {
                    fp.setSelecionado(true);
                });
    }

    private void setFormaPagamentoSelecionada(FormaPagamento formaPgto) {
        // Clicks are ignored while the installment card is showing, so the method cannot change in
        // the middle of an installment entry. Otherwise the delivery toggle follows the method's
        // delivery flag on every change.
        if (jpValor.isShowing()) {
            this.formaPagamentoSelecionada = formaPgto;
            selecionarFormaPagamento(formaPgto);
            jtbDelivery.setSelected(formaPgto.isDelivery());
            this.jlFormaPgtoSelecionada.setText(org.apache.commons.lang.StringUtils.capitaliseAllWords(formaPgto.getNome().toLowerCase()));
            focoRecebimento();
        }
    }

    /**
     * Returns constraints for the slot after componentsCount existing children. The count is made
     * 1-based first, because the position helpers treat record 1 as the origin.
     */
    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
        componentsCount += 1;

        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        gridBagConstraints.anchor = GridBagConstraints.ABOVE_BASELINE;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        return gridBagConstraints;
    }

    /**
     * Finds the row of the registros-th record by walking the records before it. It starts a new
     * row whenever the current row already holds COLUNAS + 1 records. With COLUNAS 1, records 1
     * and 2 land on row 0, records 3 and 4 on row 1, and record 5 on row 2.
     */
    public static int getPositionY(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        } else {
            int y = 0;
            int colunasPorRegistro = 0;
            for (int i = 1; i < registros; i++) {
                if (colunasPorRegistro == COLUNAS) {
                    y++;
                    colunasPorRegistro = 0;
                } else {
                    colunasPorRegistro++;
                }
            }
            return y;
        }
    }

    /**
     * Finds the column of the registros-th record, cycling 0 to COLUNAS and back to 0. With
     * COLUNAS 1, records 1 to 4 get columns 0, 1, 0, 1, so the payment buttons fill two columns.
     */
    public static int getPositionX(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        } else {
            int x = 0;
            for (int i = 1; i < registros; i++) {
                if (x == COLUNAS) {
                    x = 0;
                } else {
                    x++;
                }
            }
            return x;
        }
    }

    /**
     * Switches jpRecebimento between its "receber" card (amount entry) and its "parcela" card
     * (installments).
     */
    private void showCardRecebimento(String card) {
        final CardLayout cl = (CardLayout) this.jpRecebimento.getLayout();
        cl.show(jpRecebimento, card);
    }

    /**
     * jpPagamentoTef is a CardLayout panel whose only card is "pagamentosTotais".
     */
    private void showCardPagamentoTef(String card) {
        final CardLayout cl = (CardLayout) this.jpPagamentoTef.getLayout();
        cl.show(jpPagamentoTef, card);
    }

    /**
     * Opens the customer search. A chosen customer is stored in cliente and on the Doc (id and
     * Optional), and its name and document fill the fields. A null result, when nothing was
     * chosen, leaves everything unchanged.
     */
    private void pesquisarCliente() {
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);

        if (clienteSelecionado != null) {
            this.cliente = clienteSelecionado;
            doc.setIdCliForn(clienteSelecionado.getId());
            doc.setCliForn(Optional.ofNullable(clienteSelecionado));
            jtfNomeConsumidor.setText(clienteSelecionado.getNome());
            jtfCNPJCPF.setText(clienteSelecionado.getCpfCnpj());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents

        buttonGroup1 = new javax.swing.ButtonGroup();
        jpPrincipal = new EPanelRound();
        jpCabecalho = new javax.swing.JPanel();
        label2 = new info.valnodor.erp.components.label.ELabel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        label1 = new info.valnodor.erp.components.label.ELabel();
        jtbDelivery = new ToggleButtonDelivery();
        jspFormasPagamento = new javax.swing.JScrollPane();
        jpFormasPagamento = new javax.swing.JPanel();
        jpPagamentoTef = new javax.swing.JPanel();
        jpPagamentosTotais = new javax.swing.JPanel();
        jlPendente = new javax.swing.JLabel();
        jlPendenteValor = new ELabelFontResize();
        jlTroco = new javax.swing.JLabel();
        jlTrocoValor = new ELabelFontResize();
        jlVlrRecebido = new ELabelFontResize();
        jlRecebido2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jtPagamentos = new ETable();
        jlRecebido8 = new javax.swing.JLabel();
        label3 = new info.valnodor.erp.components.label.ELabel();
        jPanel6 = new javax.swing.JPanel();
        jcbValidarXML = new javax.swing.JCheckBox();
        jpRecebimento = new javax.swing.JPanel();
        jpValor = new javax.swing.JPanel();
        jtfVlrReceber = new ETextField();
        jlRecebido6 = new javax.swing.JLabel();
        jlFormaPgtoSelecionada = new javax.swing.JLabel();
        jbReceberPagamento = new ButtonNovo();
        jpParcela = new javax.swing.JPanel();
        jtfNParcela = new ETextField();
        jLabel52 = new javax.swing.JLabel();
        dpLancamento = new EDatePicker();
        jLabel55 = new javax.swing.JLabel();
        jbReceberPagamento1 = new ButtonNovo();
        jlRecebido7 = new javax.swing.JLabel();
        jtfCNPJCPF = new ETextField();
        jtfNomeConsumidor = new ETextField();
        eLabel1 = new ELabel();
        jcbBandeiraCartao = new javax.swing.JComboBox<>();
        jtfCodAutorizacao = new ETextField();
        jbPesquisaCliente = new ButtonPesquisar();
        jPanel2 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jbCancelar = new EButtonAtalho();
        jPanel4 = new javax.swing.JPanel();
        jlRecebido1 = new javax.swing.JLabel();
        jlVlrTotal = new ELabelFontResize();
        jbFinalizar = new ButtonFinalizarVenda();

        // Disposing fires windowClosed, which runs formWindowClosed and clears the single
        // instance.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Finalizar Venda - NFCe");
        setMinimumSize(new java.awt.Dimension(920, 550));
        setModal(true);
        // Undecorated so the transparent background set in the constructor is allowed and the
        // rounded panel forms the visible edge.
        setUndecorated(true);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jpPrincipal.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jpPrincipal.setRoundBottomLeft(20);
        jpPrincipal.setRoundBottomRight(20);
        jpPrincipal.setLayout(new java.awt.BorderLayout());

        jpCabecalho.setBackground(new java.awt.Color(0, 0, 0));
        jpCabecalho.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 16, 0, 16));
        jpCabecalho.setPreferredSize(new java.awt.Dimension(189, 50));

        label2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        label2.setText("Finalizar venda - NFC-e");
        label2.setFont(new java.awt.Font("Roboto Bold", 1, 24)); // NOI18N

        javax.swing.GroupLayout jpCabecalhoLayout = new javax.swing.GroupLayout(jpCabecalho);
        jpCabecalho.setLayout(jpCabecalhoLayout);
        jpCabecalhoLayout.setHorizontalGroup(
            jpCabecalhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(label2, javax.swing.GroupLayout.DEFAULT_SIZE, 876, Short.MAX_VALUE)
        );
        jpCabecalhoLayout.setVerticalGroup(
            jpCabecalhoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpCabecalhoLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(label2, javax.swing.GroupLayout.DEFAULT_SIZE, 38, Short.MAX_VALUE)
                .addContainerGap())
        );

        jpPrincipal.add(jpCabecalho, java.awt.BorderLayout.NORTH);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel3.setPreferredSize(new java.awt.Dimension(240, 240));
        jPanel3.setOpaque(false);
        jPanel3.setLayout(new java.awt.BorderLayout());

        jPanel5.setPreferredSize(new java.awt.Dimension(380, 380));
        jPanel5.setOpaque(false);
        jPanel5.setLayout(new java.awt.BorderLayout(0, 4));

        jPanel8.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 14));
        jPanel8.setPreferredSize(new java.awt.Dimension(380, 30));
        jPanel8.setLayout(new java.awt.BorderLayout());

        label1.setText("Forma de Pagamento");
        jPanel8.add(label1, java.awt.BorderLayout.CENTER);
        jPanel8.add(jtbDelivery, java.awt.BorderLayout.EAST);

        jPanel5.add(jPanel8, java.awt.BorderLayout.NORTH);

        jspFormasPagamento.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jspFormasPagamento.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspFormasPagamento.setBorder(null);
        jspFormasPagamento.setPreferredSize(new java.awt.Dimension(420, 210));

        jpFormasPagamento.setMaximumSize(new java.awt.Dimension(390, Integer.MAX_VALUE));
        jpFormasPagamento.setMinimumSize(new java.awt.Dimension(390, 0));
        // GridBagLayout whose cell positions come from getGridBagConstraints as each button is
        // added.
        jpFormasPagamento.setLayout(new java.awt.GridBagLayout());
        jspFormasPagamento.setViewportView(jpFormasPagamento);

        jPanel5.add(jspFormasPagamento, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel5, java.awt.BorderLayout.WEST);

        jpPagamentoTef.setOpaque(false);
        // Card panel whose only card, "pagamentosTotais", is added further down.
        jpPagamentoTef.setLayout(new java.awt.CardLayout());

        jpPagamentosTotais.setOpaque(false);

        jlPendente.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlPendente.setText("PENDENTE");
        jlPendente.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlPendente.setPreferredSize(new java.awt.Dimension(155, 25));

        jlPendenteValor.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlPendenteValor.setText("R$ 0,00");
        jlPendenteValor.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlPendenteValor.setPreferredSize(new java.awt.Dimension(155, 25));

        jlTroco.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTroco.setText("TROCO");
        jlTroco.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlTroco.setPreferredSize(new java.awt.Dimension(155, 25));

        jlTrocoValor.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlTrocoValor.setText("R$ 0,00");
        jlTrocoValor.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlTrocoValor.setPreferredSize(new java.awt.Dimension(155, 25));

        jlVlrRecebido.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlVlrRecebido.setText("R$ 0,00");
        jlVlrRecebido.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlVlrRecebido.setPreferredSize(new java.awt.Dimension(195, 25));

        jlRecebido2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlRecebido2.setText("RECEBIDO");
        jlRecebido2.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlRecebido2.setPreferredSize(new java.awt.Dimension(195, 25));

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        jtPagamentos.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        jtPagamentos.setName("jtPagamentos"); // NOI18N
        jtPagamentos.setRowHeight(25);
        jtPagamentos.setSelectionBackground(new java.awt.Color(237, 237, 245));
        jtPagamentos.setSelectionForeground(new java.awt.Color(51, 51, 51));
        jtPagamentos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jtPagamentos);

        jlRecebido8.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jlRecebido8.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlRecebido8.setText("Remover (Delete)");
        jlRecebido8.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jlRecebido8.setPreferredSize(new java.awt.Dimension(195, 20));
        // The "Remover (Delete)" label works as a link and calls the same removal as the Delete
        // key.
        jlRecebido8.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jlRecebido8MouseClicked(evt);
            }
        });

        label3.setText("Pagamentos");
        label3.setSvgIconPath("icons/svg/payments.svg");

        javax.swing.GroupLayout jpPagamentosTotaisLayout = new javax.swing.GroupLayout(jpPagamentosTotais);
        jpPagamentosTotais.setLayout(jpPagamentosTotaisLayout);
        jpPagamentosTotaisLayout.setHorizontalGroup(
            jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                        .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jlRecebido2, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                            .addComponent(jlVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jlPendente, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlPendenteValor, javax.swing.GroupLayout.PREFERRED_SIZE, 166, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jlTrocoValor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jlTroco, javax.swing.GroupLayout.PREFERRED_SIZE, 165, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpPagamentosTotaisLayout.createSequentialGroup()
                        .addComponent(label3, javax.swing.GroupLayout.PREFERRED_SIZE, 148, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jlRecebido8, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jpPagamentosTotaisLayout.setVerticalGroup(
            jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jlRecebido8, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(label3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(8, 8, 8)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpPagamentosTotaisLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                        .addComponent(jlPendente, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlPendenteValor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                        .addComponent(jlRecebido2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlVlrRecebido, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(jpPagamentosTotaisLayout.createSequentialGroup()
                        .addComponent(jlTroco, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jlTrocoValor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addGap(0, 2, Short.MAX_VALUE))
        );

        jpPagamentoTef.add(jpPagamentosTotais, "pagamentosTotais");

        jPanel3.add(jpPagamentoTef, java.awt.BorderLayout.CENTER);

        jPanel1.add(jPanel3, java.awt.BorderLayout.NORTH);

        jPanel6.setOpaque(false);

        jcbValidarXML.setFont(new java.awt.Font("Verdana", 0, 12)); // NOI18N
        jcbValidarXML.setText("Validar");
        jcbValidarXML.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        jcbValidarXML.setFocusPainted(false);
        jcbValidarXML.setFocusable(false);
        jcbValidarXML.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbValidarXMLActionPerformed(evt);
            }
        });

        jpRecebimento.setBackground(new java.awt.Color(0, 102, 102));
        jpRecebimento.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 8));
        jpRecebimento.setOpaque(false);
        // Card panel holding the "receber" and "parcela" cards; showCardRecebimento switches
        // between them by those names.
        jpRecebimento.setLayout(new java.awt.CardLayout());

        jpValor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 4));
        jpValor.setOpaque(false);

        jtfVlrReceber.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfVlrReceber.setFont(new java.awt.Font("Segoe UI", 0, 24)); // NOI18N
        // Eventos checks this name to make Enter add a payment; the other fields given names below
        // are matched the same way.
        jtfVlrReceber.setName("jtfVlrReceber"); // NOI18N
        jtfVlrReceber.setPlaceholder("R$ 0,00");
        jtfVlrReceber.setPreferredSize(new java.awt.Dimension(235, 45));

        jlRecebido6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jlRecebido6.setText("Valor Recebido (Ctrl + D)");
        jlRecebido6.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jlRecebido6.setPreferredSize(new java.awt.Dimension(195, 20));

        jlFormaPgtoSelecionada.setText("Dinheiro");
        jlFormaPgtoSelecionada.setFont(new java.awt.Font("Segoe UI Semibold", 0, 14)); // NOI18N
        jlFormaPgtoSelecionada.setPreferredSize(new java.awt.Dimension(155, 20));

        jbReceberPagamento.setText("");
        jbReceberPagamento.setPreferredSize(new java.awt.Dimension(50, 45));
        jbReceberPagamento.setSvgIconPath("icons/svg/add_circle.svg");
        jbReceberPagamento.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbReceberPagamentoActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpValorLayout = new javax.swing.GroupLayout(jpValor);
        jpValor.setLayout(jpValorLayout);
        jpValorLayout.setHorizontalGroup(
            jpValorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpValorLayout.createSequentialGroup()
                .addComponent(jlFormaPgtoSelecionada, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(24, 24, 24)
                .addComponent(jlRecebido6, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE))
            .addGroup(jpValorLayout.createSequentialGroup()
                .addComponent(jtfVlrReceber, javax.swing.GroupLayout.PREFERRED_SIZE, 305, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbReceberPagamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jpValorLayout.setVerticalGroup(
            jpValorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpValorLayout.createSequentialGroup()
                .addGroup(jpValorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jlFormaPgtoSelecionada, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlRecebido6, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpValorLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jtfVlrReceber, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbReceberPagamento, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jpRecebimento.add(jpValor, "receber");

        jpParcela.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 4));
        jpParcela.setOpaque(false);

        jtfNParcela.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // The installment card starts with one installment; receberFinanceiro sets it back to "1"
        // each time the card opens.
        jtfNParcela.setText("1");
        jtfNParcela.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jtfNParcela.setName("jtfNParcela"); // NOI18N
        jtfNParcela.setNextFocusableComponent(jtfVlrReceber);
        jtfNParcela.setPlaceholder("1");
        jtfNParcela.setPreferredSize(new java.awt.Dimension(100, 45));

        jLabel52.setText("Parcelamento");
        jLabel52.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel52.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N

        dpLancamento.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        dpLancamento.setName("dpLancamento"); // NOI18N
        dpLancamento.setPreferredSize(new java.awt.Dimension(211, 45));

        jLabel55.setText("Data 1° Pagamento");
        jLabel55.setVerticalAlignment(javax.swing.SwingConstants.BOTTOM);
        jLabel55.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N

        jbReceberPagamento1.setText("");
        jbReceberPagamento1.setPreferredSize(new java.awt.Dimension(50, 45));
        jbReceberPagamento1.setSvgIconPath("icons/svg/check_circle.svg");
        jbReceberPagamento1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbReceberPagamento1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpParcelaLayout = new javax.swing.GroupLayout(jpParcela);
        jpParcela.setLayout(jpParcelaLayout);
        jpParcelaLayout.setHorizontalGroup(
            jpParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpParcelaLayout.createSequentialGroup()
                .addComponent(jtfNParcela, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dpLancamento, javax.swing.GroupLayout.PREFERRED_SIZE, 199, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbReceberPagamento1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE))
            .addGroup(jpParcelaLayout.createSequentialGroup()
                .addComponent(jLabel52)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel55))
        );
        jpParcelaLayout.setVerticalGroup(
            jpParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpParcelaLayout.createSequentialGroup()
                .addGroup(jpParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel52)
                    .addComponent(jLabel55))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpParcelaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jtfNParcela, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dpLancamento, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jbReceberPagamento1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, Short.MAX_VALUE))
        );

        jpRecebimento.add(jpParcela, "parcela");

        jlRecebido7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jlRecebido7.setText("Consumidor (Ctrl + F)");
        jlRecebido7.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jlRecebido7.setPreferredSize(new java.awt.Dimension(195, 20));

        jtfCNPJCPF.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfCNPJCPF.setFont(new java.awt.Font("Segoe UI", 0, 22)); // NOI18N
        jtfCNPJCPF.setNextFocusableComponent(jtfNomeConsumidor);
        jtfCNPJCPF.setPlaceholder("CPF/CNPJ");
        jtfCNPJCPF.setPreferredSize(new java.awt.Dimension(76, 45));

        jtfNomeConsumidor.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfNomeConsumidor.setFont(new java.awt.Font("Segoe UI", 0, 22)); // NOI18N
        jtfNomeConsumidor.setNextFocusableComponent(jtfCNPJCPF);
        jtfNomeConsumidor.setPlaceholder("Consumidor não identificado");
        jtfNomeConsumidor.setPreferredSize(new java.awt.Dimension(76, 45));

        eLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        eLabel1.setOpaque(true);
        eLabel1.setSvgIconPath("icons/svg/face.svg");
        eLabel1.setSvgIconScale("lg");

        jcbBandeiraCartao.setEditable(true);
        // Editable combo, so other text can be typed. The chosen text is passed to
        // BandeiraCartao.from when a payment is built.
        jcbBandeiraCartao.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Visa", "Mastercard", "American Express", "Sorocred", "Diners Club", "Elo", "Hipercard", "Aura", "Cabal", "Alelo", "Banes Card", "CalCard", "Credz", "Discover", "GoodCard", "GreenCard", "Hiper", "JcB", "Mais", "MaxVan", "Policard", "RedeCompras", "Sodexo", "ValeCard", "Verocheque", "VR", "Ticket", "Outros" }));
        // Index -1 means "no brand". validaVlrPagamento and both payment workers check for that
        // index.
        jcbBandeiraCartao.setSelectedIndex(-1);
        jcbBandeiraCartao.setFont(new java.awt.Font("Segoe UI Semibold", 0, 16)); // NOI18N
        jcbBandeiraCartao.setForeground(new java.awt.Color(111, 116, 121));
        jcbBandeiraCartao.setName("jcbBandeiraCartao"); // NOI18N
        jcbBandeiraCartao.setPreferredSize(new java.awt.Dimension(120, 45));

        jtfCodAutorizacao.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        jtfCodAutorizacao.setFont(new java.awt.Font("Segoe UI", 0, 18)); // NOI18N
        jtfCodAutorizacao.setName("jtfCodAutorizacao"); // NOI18N
        jtfCodAutorizacao.setNextFocusableComponent(jtfCNPJCPF);
        jtfCodAutorizacao.setPlaceholder("Cod. Autorização");
        jtfCodAutorizacao.setPreferredSize(new java.awt.Dimension(76, 45));

        jbPesquisaCliente.setText("");
        jbPesquisaCliente.setPreferredSize(new java.awt.Dimension(50, 45));
        jbPesquisaCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbPesquisaClienteActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel6Layout = new javax.swing.GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel6Layout.createSequentialGroup()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jcbBandeiraCartao, javax.swing.GroupLayout.PREFERRED_SIZE, 164, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jtfCodAutorizacao, javax.swing.GroupLayout.PREFERRED_SIZE, 183, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(62, 62, 62))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jpRecebimento, javax.swing.GroupLayout.PREFERRED_SIZE, 373, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)))
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jlRecebido7, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbValidarXML))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jtfNomeConsumidor, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jtfCNPJCPF, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbPesquisaCliente, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap()))
            )
        );
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel6Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(jpRecebimento, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jlRecebido7, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                            .addComponent(jtfCNPJCPF, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(eLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jbPesquisaCliente, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jcbValidarXML))
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                .addComponent(jtfNomeConsumidor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfCodAutorizacao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                            .addComponent(jcbBandeiraCartao, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(0, 23, Short.MAX_VALUE)))
            )
        );

        jPanel1.add(jPanel6, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jPanel1, java.awt.BorderLayout.CENTER);

        jPanel2.setBackground(javax.swing.UIManager.getColor("Panel.bottom"));
        jPanel2.setPreferredSize(new java.awt.Dimension(610, 80));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel7.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel7.setOpaque(false);
        jPanel7.setLayout(new java.awt.BorderLayout());

        jbCancelar.setText("Cancelar");
        jbCancelar.setAtalho("ESC");
        jbCancelar.setBackground(new java.awt.Color(235, 77, 75));
        jbCancelar.setFont(new java.awt.Font("Segoe UI Semibold", 0, 22)); // NOI18N
        jbCancelar.setPreferredSize(new java.awt.Dimension(120, 120));
        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel7.add(jbCancelar, java.awt.BorderLayout.WEST);

        jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 12, 8, 0));
        jPanel4.setLayout(new java.awt.BorderLayout());

        jlRecebido1.setText("TOTAL");
        jlRecebido1.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlRecebido1.setPreferredSize(new java.awt.Dimension(195, 30));
        jPanel4.add(jlRecebido1, java.awt.BorderLayout.NORTH);

        jlVlrTotal.setText("R$ 0,00");
        jlVlrTotal.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlVlrTotal.setPreferredSize(new java.awt.Dimension(195, 25));
        jPanel4.add(jlVlrTotal, java.awt.BorderLayout.CENTER);

        jPanel7.add(jPanel4, java.awt.BorderLayout.CENTER);

        jPanel2.add(jPanel7, java.awt.BorderLayout.CENTER);

        // Besides direct clicks, the payment workers call doClick on this button when automatic
        // finalization is on and nothing is pending.
        jbFinalizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbFinalizar, java.awt.BorderLayout.EAST);

        jpPrincipal.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to its preferred layout, at least the 920 by 550 minimum set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jcbValidarXMLActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jcbValidarXMLActionPerformed
        // Stores "true" or "false" under the same key the constructor reads, with false as the
        // default there.
        ErpApplication.EProp.setProp("valnodor.nfce.valida.xml", String.valueOf(jcbValidarXML.isSelected()));
    }//GEN-LAST:event_jcbValidarXMLActionPerformed

    /**
     * Runs after dispose: returns focus to product search in FrmCadNFCe and clears the static
     * instance, so the next get builds a new dialog.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        FrmCadNFCe.getInstancia().focoPesquisaProduto();
        FrmCadNFCeFatura = null;
    }//GEN-LAST:event_formWindowClosed

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        fechar();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jlRecebido8MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlRecebido8MouseClicked
        removerPagamento();
    }//GEN-LAST:event_jlRecebido8MouseClicked

    private void jbFinalizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFinalizarActionPerformed
        finalizarNFCe();
    }//GEN-LAST:event_jbFinalizarActionPerformed

    private void jbPesquisaClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPesquisaClienteActionPerformed
        pesquisarCliente();
    }//GEN-LAST:event_jbPesquisaClienteActionPerformed

    private void jbReceberPagamentoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReceberPagamentoActionPerformed
        receberPagamento();
    }//GEN-LAST:event_jbReceberPagamentoActionPerformed

    private void jbReceberPagamento1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReceberPagamento1ActionPerformed
        receberParcelas();
    }//GEN-LAST:event_jbReceberPagamento1ActionPerformed

    private void fechar() {
        // Cancelar is disabled while a card worker runs, which blocks closing by button or Escape
        // in the middle of a transaction. Before disposing, the table rows replace FrmCadNFCe's
        // list, so reopening the dialog brings them back.
        if (jbCancelar.isEnabled()) {
            FrmCadNFCe.getInstancia().pagamentos.clear();
            FrmCadNFCe.getInstancia().pagamentos.addAll(tableModelPagamento.getData());
            dispose();
        }
    }

    public void finalizarNFCe() {
        // A second click or F12 while the previous worker is still running is ignored.
        if (workerFinalizar != null && !workerFinalizar.isDone()) {
            return;
        }
        // Cash is booked with the sale, so the register must be open first; once it is opened the
        // dialog clicks jbFinalizar again.
        if (doc.getParams().isNFCeGeraCaixa() && !caixaController.isCaixaAberto()) {
            FrmCaixaAbertura.get(jbFinalizar);
            return;
        }

        // The checks and the save run in a background worker. Each failed check shows its own
        // notice and returns false; done only reacts to exceptions.
        workerFinalizar = new SwingWorker<>() {
            @Override
            protected Boolean doInBackground() {
                // Only the digits are checked, and an empty field skips the check so an
                // unidentified consumer is allowed. An invalid CPF or CNPJ is reported through
                // DocumentoInvalidoException.
                String cnpjCpf = jtfCNPJCPF.getText().replaceAll("\\D", "");
                if (StringUtils.isNotBlank(cnpjCpf)) {
                    try {
                        DocumentoUtil.isValidCpfCnpj(cnpjCpf);
                    } catch (DocumentoInvalidoException e) {
                        TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);
                        Notificacao.monta(FrmCadNFCeVenda.getInstancia()).setTitulo("Validação").setMensagem(e.getMessage()).get();
                        jtfCNPJCPF.grabFocus();
                        return false;
                    }
                }

                // Pending is parsed from the label, so any positive amount left there blocks
                // finalization.
                final BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());
                if (vlrPendente.compareTo(BigDecimal.ZERO) == 1) {
                    Notificacao.monta(FrmCadNFCeVenda.getInstancia())
                            .setTitulo("Validação")
                            .setMensagem("Pagamento pendente, pressione 'ENTER' para confirmar o pagamento e prosseguir.")
                            .get();
                    jtfVlrReceber.requestFocus();
                    return false;
                }

                final boolean isDelivery = jtbDelivery.isSelected();

                // Delivery needs a linked customer with street, district and number all filled in.
                if (isDelivery) {
                    if (cliente == null) {
                        ENotificacao.monta(FrmCadNFCeVenda.getInstancia(), ENotificacao.Tipo.ALERTA, "Validação - Delivery", "Obrigatório informar cliente com endereço para delivery!").get();
                        return false;
                    }
                    String endereco = cliente.getEndereco();
                    String bairro = cliente.getBairro();
                    String numero = cliente.getNumero();
                    if (cliente != null && (StringUtils.isBlank(endereco) || StringUtils.isBlank(bairro) || StringUtils.isBlank(numero))) {
                        ENotificacao.monta(FrmCadNFCeVenda.getInstancia(), ENotificacao.Tipo.ALERTA, "Validação - Delivery", "Obrigatório informar endereço, bairro e número para delivery!").get();
                        return false;
                    }
                }

                // Rebuilds the Doc's lists from the table, because the Financeiro total below is
                // summed from doc.getPagamentos.
                preparaDocumentoGravar();

                BigDecimal valorReceberFinanceiro = doc.getPagamentos().stream()
                        .filter(p -> "Financeiro".equals(p.getTipo()))
                        .map(Pagamento::getValor)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);

                // Credit is checked only when there is a Financeiro amount, caixa generation is
                // on, and a stored customer (id not 0) is linked. A false answer from
                // validarLimiteDeCredito stops finalization before anything is saved.
                if (ErpUtil.isMaiorQueZero(valorReceberFinanceiro) && doc.getParams().isNFCeGeraCaixa() && cliente != null && cliente.getId() != 0) {
                    final boolean isPermitirLimiteDeCredito = pessoaController.validarLimiteDeCredito(FrmCadNFCeVenda.getInstancia(), cliente, valorReceberFinanceiro, usuarioService);
                    if (!isPermitirLimiteDeCredito) {
                        return false;
                    }
                }

                // Passes this dialog as owner of the progress dialog; the boolean result is not
                // used by done.
                return gravarEnviarNFCe(FrmCadNFCeVenda.getInstancia(), doc);
            }

            @Override
            protected void done() {
                // get rethrows a failure from doInBackground wrapped in ExecutionException, which
                // the generic branch shows to the user. Cancellation is only logged.
                try {
                    get();
                } catch (CancellationException | InterruptedException ex) {
                    log.info("workerFinalizar.done - operação cancelada");
                } catch (Exception ex) {
                    log.error("Erro no workerFinalizar.done | causa={}", ExceptionUtils.getRootCauseMessage(ex));
                    DialogException.open("Problemas ao finalizar NFC-e!", ex).get();
                }
            }
        };

        workerFinalizar.execute();
    }

    /**
     * Saves the NFC-e and sends it, under the progress dialog FrmCadNFCeEnvio over dono (this dialog, or the quick
     * sale's). Returns true when it was saved.
     */
    static boolean gravarEnviarNFCe(final Window dono, final Doc doc) {
        final FrmCadNFCeEnvio envio = FrmCadNFCeEnvio.getInstancia(dono);
        envio.setStatus("Gravando NFC-e, aguarde...");
        envio.setNumero(doc.getNumero());
        envio.setVisible(true);
        // Saving goes through the FrmCadNFCe instance, so that instance must exist even when dono
        // is another window.
        final boolean isGravadoNFCe = FrmCadNFCe.getInstancia().gravarNFCe(doc);
        log.info("NFC-e gravada: {}", isGravadoNFCe);
        if (isGravadoNFCe) {
            envio.setNumero(doc.getNumero());
            // Sending is tried only after a successful save; on that path the progress dialog is
            // not disposed here.
            nfeService.enviarNFCe(doc);
        } else {
            envio.setStatus("Problemas ao gravar NFC-e.");
            try {
                // Keeps the failure message on screen for two seconds before disposing; an
                // interrupt only ends the wait sooner.
                TimeUnit.SECONDS.sleep(2);
            } catch (InterruptedException ignored) {
            }
            envio.dispose();
        }
        return isGravadoNFCe;
    }

    /**
     * Copies consumer data and the table's payments into doc, sets status, presence and emission
     * date and time, and rebuilds the caixa and financeiro lists. It runs after each integrated
     * payment and again when finalizing, sometimes on worker threads.
     */
    private void preparaDocumentoGravar() {
        String nomeCliForn = jtfNomeConsumidor.getText().trim();
        // A blank name field falls back to the linked customer's name, and then to "Consumidor não
        // identificado".
        if (doc.getCliForn().isPresent() && StringUtils.isBlank(nomeCliForn)) {
            nomeCliForn = doc.getCliForn().get().getNome();
        }
        doc.setNomeCliForn(StringUtils.defaultIfBlank(nomeCliForn, "Consumidor não identificado"));
        doc.setCpfCnpjCliForn(jtfCNPJCPF.getText());
        doc.setCliForn(Optional.ofNullable(cliente));

        doc.setSituacao(DocUtil.Situacao.NFCE_AGUARDANDO);
        // This value is replaced further down once the payments show whether any row is
        // Financeiro.
        doc.setCondPag(DocUtil.CondPag.A_PRAZO);

        final boolean isDelivery = jtbDelivery.isSelected();

        // Presence code is 4 when delivery is on, otherwise 1.
        doc.setPresenca(isDelivery ? 4 : 1);

        doc.setDataEmissao(LocalDate.now());
        doc.setHoraEmissao(LocalTime.now());

        // Exit date and time are cleared on each rebuild.
        doc.setDataSaida(null);
        doc.setHoraSaida(null);

        // The caixa, financeiro and pagamento lists are cleared and rebuilt from the table. This
        // method can therefore run many times: after every TEF, SmartPos or ValnodorPay payment,
        // and again at finalization. Nothing duplicates as long as the table is the only source.
        doc.getFinanceiro().clear();
        doc.getCaixa().clear();
        doc.getPagamentos().clear();

        final List<Pagamento> pagamentos = tableModelPagamento.getData();

        // Installment numbers are reassigned on the table's own Pagamento objects, in order of
        // emission date. The sort is stable, so rows with the same date keep their table order.
        // Example: removing the first of three rows leaves the other two numbered 1 and 2.
        final AtomicInteger parcela = new AtomicInteger(1);
        pagamentos.stream()
                .sorted(Comparator.comparing(Pagamento::getDataEmissao))
                .forEach(pag -> pag.setParcela(parcela.getAndIncrement()));

        // Any row whose type is "Financeiro", ignoring case, makes the sale A_PRAZO; otherwise it
        // is A_VISTA.
        final boolean temPagPrazo = pagamentos.stream().anyMatch(p -> "Financeiro".equalsIgnoreCase(p.getTipo()));

        doc.setCondPag(temPagPrazo ? DocUtil.CondPag.A_PRAZO : DocUtil.CondPag.A_VISTA);

        // These are the same objects as the table rows, not copies.
        doc.getPagamentos().addAll(pagamentos);

        for (Pagamento pagamento : pagamentos) {
            final FormaPagamento formaPgto = pagamento.getFormaPagamento();
            final String tipo = pagamento.getTipo();
            final BigDecimal valor = pagamento.getValor();

            // Only Financeiro rows get a barcode: "4", then the number padded to 5, the series
            // padded to 3, the installment padded to 3, and the eight digits of the due date in
            // ISO form. Example: number 123, series "1", installment 2 gives "4" + "00123" + "001"
            // + "002" followed by the date digits. leftPad only pads, so longer values are not
            // cut.
            String barras = "";
            if (tipo.equals("Financeiro")) {
                barras = "4"
                        + StringUtils.leftPad(String.valueOf(doc.getNumero()), 5, "0")
                        + StringUtils.leftPad(doc.getSerie(), 3, "0")
                        + StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0")
                        + String.valueOf(pagamento.getDataLanc()).replaceAll("\\D", "");
            }

            // With caixa generation off, no caixa entry and no financeiro title is created; only
            // the pagamentos list is filled.
            if (doc.getParams().isNFCeGeraCaixa()) {
                // Each row whose method has tpLanc "Caixa" adds one receipt entry to the cash
                // register.
                if (formaPgto.getTpLanc().equals("Caixa")) {
                    final Caixa lanc = new Caixa();
                    lanc.setTipoDoc(doc.getTipoDoc());
                    lanc.setNumero(doc.getNumero());
                    lanc.setSerie(doc.getSerie());
                    lanc.setIdEmpresa(doc.getIdEmpresa());
                    lanc.setDataLanc(LocalDate.now());
                    lanc.setHoraLanc(LocalTime.now());
                    final String descricao = "Recebimento em "
                            + formaPgto.getNome() + ", "
                            + "NFC-e n° " + doc.getNumero() + ", "
                            + "Cliente " + doc.getIdCliForn() + " - " + doc.getNomeCliForn();
                    lanc.setDescricao(descricao);
                    lanc.setTipo(CaixaUtil.Tipo.R);
                    lanc.setVlrSaida(BigDecimal.ZERO);

                    // The entry subtracts the change stored on the row: 100.00 received with 20.00
                    // change books 80.00. A null change counts as zero.
                    lanc.setVlrEntrada(valor.subtract(Optional.ofNullable(pagamento.getVlrTroco()).orElse(BigDecimal.ZERO)));
                    lanc.setIdPlanoConta(doc.getParams().getNFCeIdPlanoConta());
                    lanc.setIdCentroCusto(doc.getParams().getNFCeIdCentroCusto());
                    lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
                    lanc.setIdFormaPag(formaPgto.getId());
                    if (formaPgto.getBanco().isPresent()) {
                        lanc.setIdBanco(formaPgto.getBanco().get().getId());
                    }
                    lanc.setBanco(formaPgto.getBanco());
                    doc.getCaixa().add(lanc);
                }

                final boolean isGeraFinanceiroAoConsumidor = doc.getParams().isNFCeGeraFinanceiroAoConsumidor();
                // Rows whose method is not Financeiro get no title. Financeiro rows also get none
                // when the Doc has no customer id (0) and the consumer-financeiro parameter is
                // off.
                if ((!isGeraFinanceiroAoConsumidor && "Financeiro".equals(formaPgto.getTpLanc()) && doc.getIdCliForn() == 0)
                        || !"Financeiro".equals(formaPgto.getTpLanc())) {
                    continue;
                }

                final Financeiro titulo = new Financeiro();
                titulo.setIdEmpresa(doc.getIdEmpresa());
                titulo.setTipoDoc(doc.getTipoDoc());
                titulo.setNumero(doc.getNumero());
                titulo.setSerie(doc.getSerie());
                titulo.setParcela(pagamento.getParcela());
                titulo.setDataEmissao(doc.getDataEmissao());
                titulo.setDataVencimento(pagamento.getDataLanc());
                // Documents of Tipo.S produce receivable titles (R); other types produce payable
                // titles (P).
                titulo.setTipo(doc.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R : FinanceiroUtil.Tipo.P);
                titulo.setSituacao(FinanceiroUtil.Situacao.A);
                titulo.setIdCliForn(doc.getIdCliForn());
                titulo.setNomeCliForn(doc.getNomeCliForn());
                // A title opens with the full value as both total and balance, nothing paid, and
                // zero surcharge, discount, interest and fine.
                titulo.setVlrTitulo(valor);
                titulo.setVlrAcrescimo(BigDecimal.ZERO);
                titulo.setVlrDesconto(BigDecimal.ZERO);
                titulo.setVlrTotal(valor);
                titulo.setVlrPago(BigDecimal.ZERO);
                titulo.setVlrSaldo(valor);
                titulo.setIdPlanoConta(doc.getParams().getNFCeIdPlanoConta());
                titulo.setIdCentroCusto(doc.getParams().getNFCeIdCentroCusto());
                titulo.setFormaPagamento(Optional.ofNullable(formaPgto));
                titulo.setIdFormaPag(formaPgto.getId());
                titulo.setNomeFormaPag(formaPgto.getNome());
                if (formaPgto.getBanco().isPresent()) {
                    titulo.setIdBanco(formaPgto.getBanco().get().getId());
                }
                titulo.setBanco(formaPgto.getBanco());
                titulo.setIdVen(doc.getIdVendedor());
                titulo.setNomeVen(doc.getNomeVendedor());
                titulo.setJuros(BigDecimal.ZERO);
                titulo.setMulta(BigDecimal.ZERO);
                titulo.setBarras(barras);
                doc.getFinanceiro().add(titulo);
            }
        }
        // The change comes from the label last set by calularRecebimentoTotais.
        doc.setVlrTroco(FormatterUtil.currency(jlTrocoValor.getText()));
    }

    /**
     * Parses text in dd/MM/yyyy and formats it back in the same pattern. Text that does not parse
     * throws DateTimeParseException, so a return value is always a readable date.
     */
    public String isDateValid(String strDate) {
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate dataLanc = LocalDate.parse(strDate, formato);

        return dataLanc.format(formato);
    }

    /**
     * Adds the currency parsed from view column 3 of every row, plus the change label, and shows
     * that sum in the received label. calularRecebimentoTotais takes the sum from the model values
     * instead.
     */
    public void atualizaVlrRecebido() {
        final BigDecimal vlrTroco = FormatterUtil.currency(jlTrocoValor.getText());
        BigDecimal soma = BigDecimal.ZERO;

        for (int i = 0; i < jtPagamentos.getRowCount(); i++) {
            BigDecimal valor = FormatterUtil.currency(String.valueOf(jtPagamentos.getValueAt(i, 3)));
            soma = soma.add(valor);
        }

        jlVlrRecebido.setText(FormatterUtil.currency(soma.add(vlrTroco)));
    }

    public void removerPagamento() {
        removerPagamento(true);
    }

    /**
     * validarTef false, used by Ctrl+Delete, skips the reversal prompt and removes the row
     * directly. Nothing happens when the table is empty.
     */
    public void removerPagamento(boolean validarTef) {
        if (tableModelPagamento.getRowCount() > 0) {
            int linha = jtPagamentos.getSelectedRow();
            if (linha < 0) {
                ENotificacao.monta(rootPane, ENotificacao.Tipo.ALERTA, "Validação", "Selecione o pagamento que deseja excluir!").get();
                jtPagamentos.requestFocus();
            } else {
                // The selected view row is used as the model index, which holds while the table
                // has no sorter or filter.
                Pagamento pagamento = tableModelPagamento.getValue(linha);
                // The reversal prompt appears only for an open TEF transaction of a TEF-enabled
                // method. When the answer is 1, the TEF transaction is finished as not confirmed,
                // the controller records it, and the row is removed by object. Any other answer
                // keeps the row.
                if (pagamento.getFormaPagamento().isUtilizarConexaoTef()
                        && pagamento.isTransacaoTef()
                        && !pagamento.isTransacaoTefCancelada()
                        && validarTef) {
                    int resp = Notificacao.monta().setTipo(Notificacao.Tipo.SIM_NAO_OPCAO).setMensagem("Deseja estornar o pagamento via tef?").get();
                    if (resp == 1) {
                        try {
                            TefService.finalizaTransacaoTef(false, pagamento.getDataEmissao(), pagamento.getHoraEmissao());
                            pagamentoController.confirmarTransacoesTef(pagamento, false);
                            tableModelPagamento.remove(pagamento);
                        } catch (TefException ex) {
                            // A TefException shows the error and returns before the totals are
                            // recomputed, so the row stays and the labels are left as they were.
                            DialogException.open("Problemas ao cancelar transações", ex).get();
                            return;
                        }
                    }
                } else {
                    tableModelPagamento.remove(linha);
                }

                // Totals and the amount field are refreshed even when the row was kept, which
                // leaves them unchanged.
                calularRecebimentoTotais();
                focoRecebimento();
            }
        }
    }

    /**
     * Checks shared by the amount path and the installment path, in this order: a method is
     * selected, manual POS data is present, the amount is positive, something is pending, and
     * store credit has a customer. Each failure shows its own alert and returns false.
     */
    public boolean validaVlrPagamento() {

        FormaPagamento formaPgto = formaPagamentoSelecionada;

        if (formaPgto == null) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Validação", "Selecione a forma de pagamento!").get();
            return false;
        }

        final String cAut = StringUtils.trimToNull(jtfCodAutorizacao.getText());

        // Manual-POS methods that use neither TEF nor PosControle need both an authorization code
        // and a selected brand before a payment is added.
        if (formaPgto.isDadosManualPos()
                && !formaPgto.isUtilizarConexaoTef()
                && !formaPgto.isUtilizarConexaoPosControle()
                && (StringUtils.isBlank(cAut) || jcbBandeiraCartao.getSelectedIndex() == -1)) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Validação", "Obrigatório informações de pagamento (POS) para este tipo de recebimento!").get();
            return false;
        }

        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

        // Blank or unparsable text that comes back as zero, or a negative amount, blocks the
        // payment and refills the field with the pending value.
        if (vlrReceber.compareTo(BigDecimal.ZERO) <= 0) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Validação", "Valor recebido não informado!").get();
            focoRecebimento();
            return false;
        }

        final BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());
        if (vlrPendente.compareTo(BigDecimal.ZERO) == 1 && vlrReceber.compareTo(BigDecimal.ZERO) <= 0) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Validação", "Pagamento pendente!").get();
            focoRecebimento();
            return false;
        }

        // tpPag is mapped through TipoPagamentoEnum; CREDITO_LOJA requires a linked customer.
        if (TipoPagamentoEnum.CREDITO_LOJA.equals(TipoPagamentoEnum.getByCodigo(formaPgto.getTpPag())) && cliente == null) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Validação", "Cliente não informado (crédito loja)!").get();
            focoRecebimento();
            return false;
        }

        return true;
    }

    /**
     * Recomputes the labels from the model rows. Received is their sum; change is what exceeds the
     * total; pending is what is missing; each is floored at zero. Example: total 50.00 with rows
     * 30.00 and 30.00 gives received 60.00, change 10.00 and pending 0.00.
     */
    private void calularRecebimentoTotais() {
        final BigDecimal vlrRecebido = tableModelPagamento.getData().stream()
                .map(Pagamento::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        final BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());

        final BigDecimal vlrTroco = vlrRecebido.subtract(vlrTotal).max(BigDecimal.ZERO);

        final BigDecimal vlrPendente = vlrTotal.subtract(vlrRecebido).max(BigDecimal.ZERO);

        jlVlrRecebido.setText(FormatterUtil.currency(vlrRecebido, FormatterUtil.DFD));
        jlPendenteValor.setText(FormatterUtil.currency(vlrPendente, FormatterUtil.DFD));
        jlTrocoValor.setText(FormatterUtil.currency(vlrTroco, FormatterUtil.DFD));
    }

    private Pagamento getRecebimento(FormaPagamento formaPagamento, BigDecimal valor, LocalDate dataLancamento) {
        final Pagamento pagamento = new Pagamento();

        // The row count is read before the new row is added, so with 2 rows the new one gets
        // installment 3 and barcode segment "003". preparaDocumentoGravar renumbers the rows
        // later.
        int linhas = tableModelPagamento.getRowCount();

        // Same barcode layout as preparaDocumentoGravar, using row position plus one as the
        // installment.
        if ("Financeiro".equals(formaPagamento.getTpLanc())) {
            String barras = "4"
                    + StringUtils.leftPad(String.valueOf(doc.getNumero()), 5, "0")
                    + StringUtils.leftPad(doc.getSerie(), 3, "0")
                    + StringUtils.leftPad(String.valueOf((linhas + 1)), 3, "0")
                    + String.valueOf(dataLancamento).replaceAll("\\D", "");
            pagamento.setBarras(barras);
        }

        pagamento.setTipoDoc(doc.getTipoDoc());
        pagamento.setNumero(doc.getNumero());
        pagamento.setSerie(doc.getSerie());
        pagamento.setFormaPagamento(formaPagamento);
        pagamento.setIdFormaPag(formaPagamento.getId());
        pagamento.setTpPag(formaPagamento.getTpPag());
        pagamento.setParcela((linhas + 1));
        pagamento.setNomeFormaPag(formaPagamento.getNome());
        // Type copies the method's tpLanc, the value later compared to "Financeiro".
        pagamento.setTipo(formaPagamento.getTpLanc());
        pagamento.setValor(valor);

        final BigDecimal vlrRecebido = tableModelPagamento.getData().stream()
                .map(Pagamento::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        final BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());

        // Change is what this value adds beyond the total, counting rows already in the table.
        // Total 50.00 with 30.00 received and a new 30.00 gives 10.00. Rows added one after
        // another, as installments are, each see the earlier ones.
        final BigDecimal vlrTroco = vlrRecebido.add(valor).subtract(vlrTotal).max(BigDecimal.ZERO);

        pagamento.setVlrTroco(vlrTroco);

        // preparaDocumentoGravar numbers the installments by this emission date.
        pagamento.setDataEmissao(LocalDate.now());
        pagamento.setHoraEmissao(LocalTime.now());
        pagamento.setDataLanc(dataLancamento);
        return pagamento;
    }

    private void receberPagamento() {
        if (!validaVlrPagamento()) {
            return;
        }

        // Disabled so repeated Enter or clicks cannot add twice while a payment is processing.
        // Each branch turns it back on when done, or the installment card does.
        jbReceberPagamento.setEnabled(false);

        FormaPagamento formaPgto = formaPagamentoSelecionada;

        // tpPag "17" goes to receberPixOuVale, and "03" and "04" go to the card path. Other codes
        // are routed by tpLanc, and a tpLanc outside the listed cases does nothing here.
        if ("17".equals(formaPgto.getTpPag())) {
            receberPixOuVale(formaPgto);
        } else if ("03".equals(formaPgto.getTpPag()) || "04".equals(formaPgto.getTpPag())) {
            receberCartaoDebitoCredito(formaPgto);
        } else {
            switch (formaPgto.getTpLanc()) {
                case "Caixa", "Não Controla" -> receberDinheiro(formaPgto);
                case "Financeiro" -> receberFinanceiro(formaPgto);
            }
        }
    }

    /**
     * Adds a payment for tpPag "17" on a worker thread. Code and brand typed by hand are stored
     * first. TEF is used when the method has it and either value is missing; SmartPos or
     * ValnodorPay is used when both are blank; anything else becomes a local row. An amount that
     * would produce change is refused.
     */
    private void receberPixOuVale(final FormaPagamento formaPgto) {
        final String opId = UUID.randomUUID().toString();
        log.info("receberPixOuVale - inicio | opId={} | thread={} | formaPgto.id={} | formaPgto.nome={} | tpPag={}",
                opId,
                Thread.currentThread().getName(),
                formaPgto != null ? formaPgto.getId() : null,
                formaPgto != null ? formaPgto.getNome() : null,
                formaPgto != null ? formaPgto.getTpPag() : null);

        // Only one SmartPos payment is allowed per sale: a method using PosControle is refused
        // once any row came from SmartPos.
        final boolean isContemPagamentoSmartPos = tableModelPagamento.getData().stream()
                .anyMatch(Pagamento::isTransacaoPosControle);

        if (isContemPagamentoSmartPos && formaPgto.isUtilizarConexaoPosControle()) {
            log.warn("receberPixOuVale - bloqueado por SmartPos duplicado | opId={}", opId);
            Notificacao.monta(this)
                    .setTipo(Notificacao.Tipo.FECHAR_OPCAO)
                    .setMensagem("Não permitido multiplos lançamentos com SmartPos!").get();
            // Re-enabled here because no worker will run to do it.
            jbReceberPagamento.setEnabled(true);
            return;
        }

        // Held in a local variable, unlike workerCartao, so a later payment cannot cancel it.
        SwingWorker<Pagamento, Void> worker = new SwingWorker<>() {

            @Override
            protected Pagamento doInBackground() throws Exception {
                log.info("workerPix.doInBackground - inicio | opId={} | thread={}", opId, Thread.currentThread().getName());
                try {
                    BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

                    BigDecimal vlrRecebido = tableModelPagamento.getData().stream()
                            .map(Pagamento::getValor)
                            .reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());
                    // Change rule: with total 50.00, rows of 40.00 and an amount of 20.00, change
                    // would be 10.00, so the payment is refused and null returned.
                    BigDecimal vlrTroco = vlrRecebido.add(vlrReceber).subtract(vlrTotal).max(BigDecimal.ZERO);

                    log.debug("workerPix.doInBackground - opId={} vlrReceber={} vlrRecebido={} vlrTotal={} vlrTroco={}",
                            opId, vlrReceber, vlrRecebido, vlrTotal, vlrTroco);

                    if (ErpUtil.isMaiorQueZero(vlrTroco)) {
                        log.warn("workerPix.doInBackground - troco não permitido para Pix/Vale | opId={} vlrTroco={}", opId, vlrTroco);
                        ENotificacao.monta(getInstancia(), ENotificacao.Tipo.ALERTA, "Validação", "Este tipo de pagamento não gera troco!").get();
                        return null;
                    }

                    Pagamento pagamento = getRecebimento(formaPgto, vlrReceber, LocalDate.now());
                    final int pagamentoHash = pagamento.hashCode();
                    log.info("workerPix.doInBackground - criado Pagamento | opId={} pagamentoHash={} valor={}", opId, pagamentoHash, pagamento.getValor());

                    // tpIntegra starts as "2" and becomes "1" only on the TEF branch below.
                    pagamento.setTpIntegra("2");
                    pagamento.setCAut(StringUtils.trimToNull(jtfCodAutorizacao.getText()));
                    if (jcbBandeiraCartao.getSelectedIndex() != -1) {
                        BandeiraCartao bandeira = BandeiraCartao.from(jcbBandeiraCartao.getSelectedItem().toString());
                        pagamento.setBandeira(bandeira);
                        pagamento.setTBand(bandeira.getCodigo());
                    }
                    pagamento.setCnpj(formaPgto.getCnpjAdquirente());

                    // When both code and brand are present, both receipt copies get the same text:
                    // method, authorization, brand name and acquirer CNPJ.
                    if (StringUtils.isNotBlank(pagamento.getCAut()) && StringUtils.isNotBlank(pagamento.getTBand())) {
                        StringBuilder comprovante = new StringBuilder();
                        comprovante.append("Pagamento ").append(formaPgto.getNome());
                        comprovante.append("\nAutorização: ").append(pagamento.getCAut());
                        comprovante.append("\nBandeira: ").append(pagamento.getBandeira().name());
                        comprovante.append("\nCNPJ: ").append(pagamento.getCnpj());
                        pagamento.setPrimeiraVia(comprovante.toString());
                        pagamento.setSegundaVia(comprovante.toString());
                        log.debug("workerPix.doInBackground - comprovante gerado manualmente | opId={} pagamentoHash={}", opId, pagamentoHash);
                    }

                    // On this branch a payment that does not come back marked as a TEF transaction
                    // is dropped. On success the row is added before preparaDocumentoGravar, so
                    // the Doc holds the new payment when savePagamentos stores it.
                    if (formaPgto.isUtilizarConexaoTef() && (StringUtils.isBlank(pagamento.getCAut()) || StringUtils.isBlank(pagamento.getTBand()))) {
                        pagamento.setTpIntegra("1");
                        log.info("workerPix.doInBackground - chamando TefService (VENDA_CARTEIRA_DIGITAL) | opId={} pagamentoHash={}", opId, pagamentoHash);
                        TefService.inicializaTef(getInstancia(), pagamento, Funcoes.VENDA_CARTEIRA_DIGITAL);
                        log.info("workerPix.doInBackground - retorno TefService | opId={} pagamentoHash={} transacaoTef={}", opId, pagamentoHash, pagamento.isTransacaoTef());
                        if (!pagamento.isTransacaoTef()) {
                            log.info("workerPix.doInBackground - transacaoTef=false, abortando | opId={} pagamentoHash={}", opId, pagamentoHash);
                            return null;
                        }
                        tableModelPagamento.add(pagamento);
                        preparaDocumentoGravar();
                        nfceController.savePagamentos(doc);
                        log.info("workerPix.doInBackground - pagamento adicionado após TEF | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return pagamento;
                    }

                    // On the SmartPos and ValnodorPay branches the process method adds the
                    // confirmed rows and saves them itself. The worker only returns pagamento so
                    // done can refresh the totals.
                    if (formaPgto.isUtilizarConexaoPosControle() && StringUtils.isBlank(pagamento.getCAut()) && StringUtils.isBlank(pagamento.getTBand())) {
                        pagamento.setTpIntegra("2");
                        log.info("workerPix.doInBackground - processar SmartPos | opId={} pagamentoHash={}", opId, pagamentoHash);
                        processarPagamentoSmartPos(pagamento, formaPgto);
                        if (!pagamento.isTransacaoPosControle()) {
                            log.info("workerPix.doInBackground - transacaoPosControle=false | opId={} pagamentoHash={}", opId, pagamentoHash);
                            return null;
                        }
                        log.info("workerPix.doInBackground - pagamento concluído via SmartPos | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return pagamento;
                    }

                    if (formaPgto.isUtilizarConexaoValnodorPay() && StringUtils.isBlank(pagamento.getCAut()) && StringUtils.isBlank(pagamento.getTBand())) {
                        pagamento.setTpIntegra("2");
                        log.info("workerPix.doInBackground - processar ValnodorPay | opId={} pagamentoHash={}", opId, pagamentoHash);
                        processarPagamentoValnodorPay(pagamento, formaPgto);
                        if (!pagamento.isTransacaoValnodorPay()) {
                            log.info("workerPix.doInBackground - transacaoValnodorPay=false | opId={} pagamentoHash={}", opId, pagamentoHash);
                            return null;
                        }
                        log.info("workerPix.doInBackground - pagamento concluído via ValnodorPay | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return pagamento;
                    }

                    // Every other case, including hand-typed POS data, becomes a local row that is
                    // saved only when finalizing.
                    tableModelPagamento.add(pagamento);
                    log.info("workerPix.doInBackground - pagamento adicionado localmente | opId={} pagamentoHash={}", opId, pagamentoHash);
                    return pagamento;
                } catch (Exception e) {
                    log.error("workerPix.doInBackground - erro | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(e));
                    log.debug(ExceptionUtils.getStackTrace(e));
                    // Rethrown so that get in done reports it through DialogException.
                    throw e;
                } finally {
                    log.info("workerPix.doInBackground - fim | opId={} | thread={}", opId, Thread.currentThread().getName());
                }
            }

            @Override
            protected void done() {
                log.info("workerPix.done - inicio | opId={} | thread={}", opId, Thread.currentThread().getName());
                try {
                    // null means refused or not confirmed; only a non-null result refreshes totals
                    // and may finalize.
                    Pagamento pagamento = get();
                    if (pagamento != null) {
                        log.info("workerPix.done - pagamento OK | opId={} pagamentoHash={}", opId, pagamento.hashCode());
                        calularRecebimentoTotais();
                        jtPagamentos.descerAteUltimaLinha();
                        // A per-user property, keyed by the current user's id, makes a completed
                        // payment click jbFinalizar when pending is exactly zero.
                        final boolean finalizarCupomAoConcluirPagamento = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".finalizarCupomAoConcluirPagamento", false);
                        if (finalizarCupomAoConcluirPagamento) {
                            BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());
                            if (BigDecimal.ZERO.compareTo(vlrPendente) == 0) {
                                jbFinalizar.doClick();
                            }
                        }
                    } else {
                        log.info("workerPix.done - pagamento nulo (cancelado/sem confirmação) | opId={}", opId);
                    }
                    // Runs on success and on null alike, refilling the amount with whatever is
                    // still pending.
                    focoRecebimento();
                } catch (CancellationException | InterruptedException ex) {
                    log.info("workerPix.done - operação cancelada pelo usuário | opId={}", opId);
                } catch (Exception ex) {
                    log.error("workerPix.done - erro ao finalizar pagamento | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(ex));
                    log.debug(ExceptionUtils.getStackTrace(ex));
                    DialogException.open("Problemas ao realizar pagamento!", ex).get();
                } finally {
                    // Always re-enables the add button, including after an error or cancellation.
                    jbReceberPagamento.setEnabled(true);
                    log.info("workerPix.done - fim | opId={}", opId);
                }
            }
        };

        worker.execute();
    }

    /**
     * Card path for tpPag "03" and "04". It follows the same order of manual data, TEF, SmartPos,
     * ValnodorPay and local row as receberPixOuVale, but picks the TEF function from the code and
     * may ask for an installment count.
     */
    private void receberCartaoDebitoCredito(final FormaPagamento formaPgto) {
        final String opId = UUID.randomUUID().toString();
        log.info("receberCartaoDebitoCredito - inicio | opId={} | thread={} | formaPgto.id={} | formaPgto.nome={} | tpPag={}",
                opId,
                Thread.currentThread().getName(),
                formaPgto != null ? formaPgto.getId() : null,
                formaPgto != null ? formaPgto.getNome() : null,
                formaPgto != null ? formaPgto.getTpPag() : null);

        final boolean isContemPagamentoSmartPos = tableModelPagamento.getData().stream()
                .anyMatch(Pagamento::isTransacaoPosControle);

        if (isContemPagamentoSmartPos && formaPgto.isUtilizarConexaoPosControle()) {
            log.warn("receberCartaoDebitoCredito - bloqueado por SmartPos duplicado | opId={}", opId);
            Notificacao.monta(this)
                    .setTipo(Notificacao.Tipo.FECHAR_OPCAO)
                    .setMensagem("Não permitido multiplos lançamentos com SmartPos!").get();
            jbReceberPagamento.setEnabled(true);
            return;
        }

        // Cancels a card worker that is still running, with interrupt, before starting this one;
        // the old worker's done then gets a CancellationException.
        if (workerCartao != null && !workerCartao.isDone() && !workerCartao.isCancelled()) {
            log.info("receberCartaoDebitoCredito - cancelando worker anterior | opId={}", opId);
            workerCartao.cancel(true);
        }

        // Stays disabled until done re-enables it, which also blocks fechar.
        jbCancelar.setEnabled(false);

        workerCartao = new SwingWorker<>() {
            @Override
            protected Pagamento doInBackground() throws Exception {
                log.info("workerCartao.doInBackground - inicio | opId={} | thread={}", opId, Thread.currentThread().getName());
                BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());
                BigDecimal vlrRecebido = tableModelPagamento.getData().stream()
                        .map(Pagamento::getValor)
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());
                BigDecimal vlrTroco = vlrRecebido.add(vlrReceber).subtract(vlrTotal).max(BigDecimal.ZERO);

                log.debug("workerCartao.doInBackground - opId={} vlrReceber={} vlrRecebido={} vlrTotal={} vlrTroco={}",
                        opId, vlrReceber, vlrRecebido, vlrTotal, vlrTroco);

                // Cards cannot produce change either: any amount beyond the pending total is
                // refused before a Pagamento is built.
                if (ErpUtil.isMaiorQueZero(vlrTroco)) {
                    log.warn("workerCartao.doInBackground - troco não permitido para cartão | opId={} vlrTroco={}", opId, vlrTroco);
                    ENotificacao.monta(getInstancia(), ENotificacao.Tipo.ALERTA, "Validação", "Este tipo de pagamento não gera troco!").get();
                    return null;
                }

                Pagamento pagamento = getRecebimento(formaPgto, vlrReceber, LocalDate.now());
                final int pagamentoHash = pagamento.hashCode();
                log.info("workerCartao.doInBackground - criado Pagamento | opId={} pagamentoHash={} valor={}", opId, pagamentoHash, pagamento.getValor());

                pagamento.setTpIntegra("2");
                pagamento.setCAut(StringUtils.trimToNull(jtfCodAutorizacao.getText()));
                if (jcbBandeiraCartao.getSelectedIndex() != -1) {
                    BandeiraCartao bandeira = BandeiraCartao.from(jcbBandeiraCartao.getSelectedItem().toString());
                    pagamento.setBandeira(bandeira);
                    pagamento.setTBand(bandeira.getCodigo());
                }
                pagamento.setCnpj(formaPgto.getCnpjAdquirente());

                if (StringUtils.isNotBlank(pagamento.getCAut()) && StringUtils.isNotBlank(pagamento.getTBand())) {
                    StringBuilder comprovante = new StringBuilder();
                    comprovante.append("Pagamento ").append(formaPgto.getNome());
                    comprovante.append("\nAutorização: ").append(pagamento.getCAut());
                    comprovante.append("\nBandeira: ").append(pagamento.getBandeira().name());
                    comprovante.append("\nCNPJ: ").append(pagamento.getCnpj());
                    pagamento.setPrimeiraVia(comprovante.toString());
                    pagamento.setSegundaVia(comprovante.toString());
                }

                if (formaPgto.isUtilizarConexaoTef() && (StringUtils.isBlank(pagamento.getCAut()) || StringUtils.isBlank(pagamento.getTBand()))) {
                    pagamento.setTpIntegra("1");
                    // "04" maps to Funcoes.DEBITTO, and any other code (here "03") to
                    // Funcoes.CREDITO. The worker passes itself to inicializaTef.
                    final Funcoes funcoes = "04".equals(pagamento.getTpPag()) ? Funcoes.DEBITTO : Funcoes.CREDITO;
                    log.info("workerCartao.doInBackground - chamando TefService.inicializaTef | opId={} pagamentoHash={} funcoes={}", opId, pagamentoHash, funcoes);
                    TefService.inicializaTef(getInstancia(), pagamento, funcoes, this);
                    log.info("workerCartao.doInBackground - retorno TefService.inicializaTef | opId={} pagamentoHash={} transacaoTef={}", opId, pagamentoHash, pagamento.isTransacaoTef());

                    if (!pagamento.isTransacaoTef()) {
                        log.info("workerCartao.doInBackground - transacaoTef=false, cancelando fluxo | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return null;
                    }
                    tableModelPagamento.add(pagamento);
                    preparaDocumentoGravar();
                    nfceController.savePagamentos(doc);
                    log.info("workerCartao.doInBackground - pagamento adicionado | opId={} pagamentoHash={}", opId, pagamentoHash);
                    return pagamento;
                }

                // SmartPos and ValnodorPay are tried only when both authorization code and brand
                // are blank. If only one of them is filled, the payment falls through to a local
                // add.
                if (formaPgto.isUtilizarConexaoPosControle() && StringUtils.isBlank(pagamento.getCAut()) && StringUtils.isBlank(pagamento.getTBand())) {
                    pagamento.setTpIntegra("2");

                    // An installment count of 0 on the method means ask each time, and a 0 answer
                    // from the dialog aborts. The answer is stored on the FormaPagamento object
                    // the button holds, so later payments with that method in this dialog are not
                    // asked again.
                    if (formaPgto.getSmartPosParcelas() == 0) {
                        int smartPosParcelas = SmartPosParcelas.monta(getInstancia()).get();
                        if (smartPosParcelas == 0) {
                            log.info("workerCartao.doInBackground - usuario cancelou escolha de parcelas | opId={}", opId);
                            return null;
                        }
                        formaPgto.setSmartPosParcelas(smartPosParcelas);
                    }

                    log.info("workerCartao.doInBackground - processar SmartPos | opId={} pagamentoHash={}", opId, pagamentoHash);
                    processarPagamentoSmartPos(pagamento, formaPgto);
                    if (!pagamento.isTransacaoPosControle()) {
                        log.info("workerCartao.doInBackground - transacaoPosControle=false | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return null;
                    }

                    return pagamento;
                }

                if (formaPgto.isUtilizarConexaoValnodorPay() && StringUtils.isBlank(pagamento.getCAut()) && StringUtils.isBlank(pagamento.getTBand())) {
                    pagamento.setTpIntegra("2");

                    // Same installment prompt and storage as the SmartPos branch.
                    if (formaPgto.getSmartPosParcelas() == 0) {
                        int smartPosParcelas = SmartPosParcelas.monta(getInstancia()).get();
                        if (smartPosParcelas == 0) {
                            log.info("workerCartao.doInBackground - usuario cancelou escolha de parcelas (ValnodorPay) | opId={}", opId);
                            return null;
                        }
                        formaPgto.setSmartPosParcelas(smartPosParcelas);
                    }

                    log.info("workerCartao.doInBackground - processar ValnodorPay | opId={} pagamentoHash={}", opId, pagamentoHash);
                    processarPagamentoValnodorPay(pagamento, formaPgto);
                    if (!pagamento.isTransacaoValnodorPay()) {
                        log.info("workerCartao.doInBackground - transacaoValnodorPay=false | opId={} pagamentoHash={}", opId, pagamentoHash);
                        return null;
                    }

                    return pagamento;
                }

                tableModelPagamento.add(pagamento);
                log.info("workerCartao.doInBackground - pagamento adicionado sem TEF/PosControle | opId={} pagamentoHash={}", opId, pagamentoHash);
                return pagamento;
            }

            @Override
            protected void done() {
                log.info("workerCartao.done - inicio | opId={} thread={}", opId, Thread.currentThread().getName());
                try {
                    Pagamento pagamento = get();
                    if (pagamento != null) {
                        log.info("workerCartao.done - pagto OK | opId={} pagamentoHash={}", opId, pagamento.hashCode());
                        // Brand and code are cleared after a card payment so the next one does not
                        // reuse them.
                        jcbBandeiraCartao.setSelectedIndex(-1);
                        jtfCodAutorizacao.setText("");
                        calularRecebimentoTotais();
                        jtPagamentos.descerAteUltimaLinha();

                        final boolean finalizarCupomAoConcluirPagamento = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".finalizarCupomAoConcluirPagamento", false);
                        if (finalizarCupomAoConcluirPagamento) {
                            final BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());
                            if (BigDecimal.ZERO.compareTo(vlrPendente) == 0) {
                                jbFinalizar.doClick();
                            }
                        }
                    } else {
                        log.info("workerCartao.done - pagamento nulo | opId={}", opId);
                    }
                    focoRecebimento();
                } catch (CancellationException | InterruptedException ex) {
                    log.info("Operação cancelada pelo usuário | opId={}", opId);
                } catch (Exception ex) {
                    log.error("Erro no workerCartao.done | opId={} | causa={}", opId, ExceptionUtils.getRootCauseMessage(ex));
                    DialogException.open("Problemas ao realizar pagamento!", ex).get();
                } finally {
                    jbReceberPagamento.setEnabled(true);
                    // Both buttons are re-enabled in every outcome, including cancellation.
                    jbCancelar.setEnabled(true);
                    log.info("workerCartao.done - fim | opId={}", opId);
                }
            }
        };

        workerCartao.execute();
    }

    /**
     * Sends a charge through PosControleService and polls it under a TefComunicacao dialog until
     * it is paid, not found, cancelled or fails. A paid charge leaves transacaoPosControle true
     * and adds one table row per payment in the response. The failure paths shown set it false,
     * and the callers then return null.
     */
    private void processarPagamentoSmartPos(final Pagamento pagamento, final FormaPagamento formaPagto) {
        final TefComunicacao tefComunicacao = TefComunicacao.monta(getInstancia());
        tefComunicacao.setCabecalho("INTERAÇÃO SMART POS");

        try {
            // The request carries the method's installment count.
            final PaymentRequest paymentRequest = pagamento.toPaymentRequest(formaPagto.getSmartPosParcelas());

            final String nomeConsumidor = jtfNomeConsumidor.getText();
            if (StringUtils.isNotBlank(nomeConsumidor)) {
                paymentRequest.getExtras().setNome(nomeConsumidor);
            }

            final String cnpjCpf = jtfCNPJCPF.getText().replaceAll("\\D", "");
            // The document is sent only when its digits form a valid CPF, so a CNPJ is never sent.
            // isValidCPF returns a boolean here.
            if (StringUtils.isNotBlank(cnpjCpf) && DocumentoUtil.isValidCPF(cnpjCpf)) {
                paymentRequest.getExtras().setCPF(cnpjCpf);
            }

            tefComunicacao.setMensagem("Enviando pagamento para SmartPOS...");
            // Cancel stays off while the charge is being created and is turned on once waiting
            // begins.
            tefComunicacao.setCancelarEnabled(false);
            tefComunicacao.setVisible(true);
            // Set true up front and cleared on each failure path.
            pagamento.setTransacaoPosControle(true);

            PaymentResponse paymentResponse;
            try {
                posControleService.validarToken();

                // Before creating a charge, the status of this IDCobranca is queried. A "200"
                // answer with comanda status "21" is treated as already paid: its payments become
                // rows and are saved, and no new charge is sent.
                paymentResponse = posControleService.smartTefGetStatus(paymentRequest.getIDCobranca());
                if ("200".equals(paymentResponse.getResponseCode()) && paymentResponse.getData() != null && ("21").equals(paymentResponse.getData().getComandaStatus())) {
                    String msg = "Consultado ultimo pagamento!";
                    tefComunicacao.setMensagem(msg);
                    for (PaymentResponse.Payment payment : paymentResponse.getData().getPagamentos()) {
                        Pagamento pay = payment.toPagamento(pagamento);
                        this.tableModelPagamento.add(pay);
                    }
                    preparaDocumentoGravar();
                    nfceController.savePagamentos(doc);
                    tefComunicacao.dispose();
                    return;
                }

                paymentResponse = posControleService.smartTefNewItem(paymentRequest);
                // Any answer other than "200" or "401.23" aborts, with the message on screen for
                // five seconds.
                if (!"200".equals(paymentResponse.getResponseCode()) && "401.23".equals(paymentResponse.getResponseCode()) == false) {
                    log.error(paymentResponse.toString());
                    tefComunicacao.setMensagem("Problemas ao realizar transações: " + paymentResponse.getMsg());
                    TimeUnit.SECONDS.sleep(5);
                    pagamento.setTransacaoPosControle(false);
                    tefComunicacao.dispose();
                    return;
                }
            } catch (PosControleApiExcecao | PosControleApiNaoAutorizadoExcecao ex) {
                log.error("Problemas ao realizar transações", ex);
                tefComunicacao.setMensagem("Problemas ao realizar transações: " + ex.getMessage());
                pagamento.setTransacaoPosControle(false);
                TimeUnit.SECONDS.sleep(2);
                tefComunicacao.dispose();
                return;
            }

            tefComunicacao.setCancelarEnabled(true);
            tefComunicacao.setMensagem("Aguardando pagamento via SmartPOS...");

            // AtomicBooleans because the dialog's cancel callback sets one while this loop reads
            // it.
            final AtomicBoolean isPagamentoFinalizado = new AtomicBoolean(false);
            final AtomicBoolean isPagamentoCancelado = new AtomicBoolean(false);

            tefComunicacao.setCancelar(() -> isPagamentoCancelado.set(true));

            // Each pass checks for cancellation, polls the status, then sleeps one second. There
            // is no timeout.
            do {
                // A cancel request deletes the charge. "200" or "401.14" counts as cancelled;
                // other answers show the problem. The loop ends after that one attempt either way,
                // with transacaoPosControle already false, so the payment is dropped.
                if (isPagamentoCancelado.get()) {
                    pagamento.setTransacaoPosControle(false);
                    tefComunicacao.setCancelarEnabled(false);

                    try {
                        PaymentResponse paymentDelResponse = posControleService.smartTefDelItem(paymentRequest);
                        if (!"200".equals(paymentDelResponse.getResponseCode()) && "401.14".equals(paymentDelResponse.getResponseCode()) == false) {
                            tefComunicacao.setCancelarEnabled(true);
                            tefComunicacao.setMensagem("Problemas ao cancelar transações: " + paymentDelResponse.getMsg());
                            TimeUnit.SECONDS.sleep(2);
                        } else {
                            tefComunicacao.setMensagem("Transação cancelada com sucesso!");
                            tefComunicacao.setCancelarEnabled(true);
                            isPagamentoFinalizado.set(true);
                        }
                    } catch (PosControleApiExcecao | PosControleApiNaoAutorizadoExcecao ex) {
                        isPagamentoFinalizado.set(true);
                        tefComunicacao.setCancelarEnabled(true);
                        log.error("Problemas ao cancelar transações", ex);
                        tefComunicacao.setMensagem("Problemas ao cancelar transações: " + ex.getMessage());
                        TimeUnit.SECONDS.sleep(2);
                    }
                    break;
                }

                try {
                    paymentResponse = posControleService.smartTefGetStatus(paymentRequest.getIDCobranca());
                    // "200" with comanda status "21" adds one row per payment, saves, and ends the
                    // loop. "401.05" ends it as not found with the payment dropped. Any other
                    // answer keeps polling.
                    if ("200".equals(paymentResponse.getResponseCode()) && paymentResponse.getData() != null && ("21").equals(paymentResponse.getData().getComandaStatus())) {
                        tefComunicacao.setCancelarEnabled(false);
                        tefComunicacao.setMensagem("Pagamento realizado com sucesso!");
                        for (PaymentResponse.Payment payment : paymentResponse.getData().getPagamentos()) {
                            Pagamento pay = payment.toPagamento(pagamento);
                            this.tableModelPagamento.add(pay);
                        }
                        preparaDocumentoGravar();
                        nfceController.savePagamentos(doc);
                        isPagamentoFinalizado.set(true);
                    } else if ("401.05".equals(paymentResponse.getResponseCode())) {
                        tefComunicacao.setMensagem("Pagamento não encontrado!");
                        tefComunicacao.setCancelarEnabled(true);
                        pagamento.setTransacaoPosControle(false);
                        isPagamentoFinalizado.set(true);
                        TimeUnit.SECONDS.sleep(2);
                    }
                } catch (PosControleApiExcecao | PosControleApiNaoAutorizadoExcecao ex) {
                    isPagamentoFinalizado.set(true);
                    tefComunicacao.setCancelarEnabled(true);
                    pagamento.setTransacaoPosControle(false);
                    log.error("Problemas ao consultar transações", ex);
                    tefComunicacao.setMensagem("Problemas ao consultar transações: " + ex.getMessage());
                    TimeUnit.SECONDS.sleep(2);
                }

                TimeUnit.SECONDS.sleep(1);

            } while (!isPagamentoFinalizado.get());

            tefComunicacao.dispose();

        } catch (Exception ex) {
            pagamento.setTransacaoPosControle(false);
            tefComunicacao.dispose();
            DialogException.open("Problemas ao aguardar transações", ex).get();
        }
    }

    /**
     * Saves a RecebimentoPay record and polls its status every second. Polling stops when the
     * record is paid, or is cancelled either from the dialog or by the record's own status. A paid
     * record is read back, converted to a row, added and saved.
     */
    private void processarPagamentoValnodorPay(final Pagamento pagamento, final FormaPagamento formaPagto) {
        final TefComunicacao tefComunicacao = TefComunicacao.monta(getInstancia());
        tefComunicacao.setCabecalho("INTERAÇÃO VALNODOR PAY");
        try {
            final RecebimentoPay recebimentoPay = pagamento.toRecebimentoPay(formaPagto.getTipoPagamentoValnodorPay(), formaPagto.getSmartPosParcelas());

            final String nomeConsumidor = jtfNomeConsumidor.getText();
            if (StringUtils.isNotBlank(nomeConsumidor)) {
                recebimentoPay.setClienteNome(nomeConsumidor);
            }

            final String cnpjCpf = jtfCNPJCPF.getText().replaceAll("\\D", "");
            if (StringUtils.isNotBlank(cnpjCpf) && DocumentoUtil.isValidCPF(cnpjCpf)) {
                recebimentoPay.setClienteCpfCnpj(cnpjCpf);
            }

            // Saved before waiting so its id can be polled.
            recebimentoPayService.save(recebimentoPay);

            tefComunicacao.setMensagem("Aguardando pagamento ValnoDor Pay...");
            tefComunicacao.setCancelarEnabled(true);
            tefComunicacao.setVisible(true);

            final AtomicBoolean isPagamentoFinalizado = new AtomicBoolean(false);
            final AtomicBoolean isPagamentoCancelado = new AtomicBoolean(false);

            tefComunicacao.setCancelar(() -> isPagamentoCancelado.set(true));

            do {
                // Cancellation from either side calls cancelar on the record and leaves
                // transacaoValnodorPay false.
                if (isPagamentoCancelado.get() || recebimentoPayService.isStatusCancelado(recebimentoPay.getId())) {
                    pagamento.setTransacaoValnodorPay(false);
                    recebimentoPayService.cancelar(recebimentoPay.getId());
                    tefComunicacao.setMensagem("Transação cancelada com sucesso!");
                    TimeUnit.SECONDS.sleep(2);
                    break;
                }

                // A paid status sets the flag, builds the row from the stored record, and saves
                // the Doc's payments.
                isPagamentoFinalizado.set(recebimentoPayService.isStatusPago(recebimentoPay.getId()));
                if (isPagamentoFinalizado.get()) {
                    pagamento.setTransacaoValnodorPay(true);
                    tefComunicacao.setMensagem("Pagamento realizado com sucesso!");
                    Pagamento pay = recebimentoPayService.findById(recebimentoPay.getId()).toPagamento(pagamento);
                    tableModelPagamento.add(pay);
                    preparaDocumentoGravar();
                    nfceController.savePagamentos(doc);
                    TimeUnit.SECONDS.sleep(2);
                    break;
                }

                // Neither paid nor cancelled yet: poll again after a second. There is no timeout.
                TimeUnit.SECONDS.sleep(1);

            } while (!isPagamentoFinalizado.get());

            tefComunicacao.dispose();
        } catch (Exception ex) {
            pagamento.setTransacaoValnodorPay(false);
            tefComunicacao.dispose();
            DialogException.open("Problemas ao aguardar transações", ex).get();
        }
    }

    /**
     * For "Caixa" and "Não Controla" methods the row is added at once, dated today, with any
     * change stored on it, so a cash overpayment is accepted.
     */
    private void receberDinheiro(FormaPagamento formaPgto) {
        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());
        this.tableModelPagamento.add(getRecebimento(formaPgto, vlrReceber, LocalDate.now()));
        calularRecebimentoTotais();
        jtPagamentos.descerAteUltimaLinha();
        jbReceberPagamento.setEnabled(true);
        focoRecebimento();
    }

    /**
     * Refuses an amount that would produce change, then opens the installment card with count 1
     * and a proposed first due date. receberParcelas creates the rows; the add button stays
     * disabled until then or until Escape.
     */
    private void receberFinanceiro(final FormaPagamento formaPgto) {
        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

        final BigDecimal vlrRecebido = tableModelPagamento.getData().stream()
                .map(Pagamento::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        final BigDecimal vlrTotal = FormatterUtil.currency(jlVlrTotal.getText());

        final BigDecimal vlrTroco = vlrRecebido.add(vlrReceber).subtract(vlrTotal).max(BigDecimal.ZERO);

        // Example: total 50.00 with 30.00 received and a new 30.00 would give 10.00 change, so it
        // is refused and the add button re-enabled.
        if (vlrTroco.compareTo(BigDecimal.ZERO) == 1) {
            jbReceberPagamento.setEnabled(true);
            JOptionPane.showMessageDialog(rootPane, "Pagamento a prazo não gera troco!");
            return;
        }

        showCardRecebimento("parcela");
        jtfNParcela.setText("1");
        jtfNParcela.requestFocus();

        // With no interval, the first date is one month ahead, moved to diaVencimento when set,
        // then to a business day when forced. With an interval, it is today plus that many days,
        // then a business day when forced.
        if (formaPgto.getIntervalo() == 0) {
            LocalDate dataAtual = LocalDate.now();
            dataAtual = dataAtual.plusMonths(1);
            if (formaPgto.getDiaVencimento() != 0) {
                dataAtual = DataUtil.setDiaMes(dataAtual, formaPgto.getDiaVencimento());
            }
            if (formaPgto.isForcaDiaUtil()) {
                dataAtual = DataUtil.isDiaUtil(dataAtual);
            }
            dpLancamento.setDate(dataAtual);
        } else {
            LocalDate dataAtual = LocalDate.now();
            dataAtual = dataAtual.plusDays(formaPgto.getIntervalo());
            if (formaPgto.isForcaDiaUtil()) {
                dataAtual = DataUtil.isDiaUtil(dataAtual);
            }
            dpLancamento.setDate(dataAtual);
        }
    }

    /**
     * Splits the amount into equal installments rounded down to cents, and the last one takes the
     * remainder. Example: 100.00 in 3 gives 33.33, 33.33 and 34.34? No: 33.33, 33.33 and 33.34.
     */
    private void receberParcelas() {
        if (!validaVlrPagamento()) {
            return;
        }

        int parcela = jtfNParcela.getText().isEmpty() ? 0 : Integer.parseInt(jtfNParcela.getText());

        // Zero installments, or an empty field, does nothing and keeps the divide below from
        // dividing by zero. Other text must be an integer, or parseInt throws.
        if (parcela == 0) {
            return;
        }

        FormaPagamento formaPgto = formaPagamentoSelecionada;

        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

        BigDecimal qtdeParcelas = new BigDecimal(parcela);

        final BigDecimal valorParcela = vlrReceber.divide(qtdeParcelas, 2, RoundingMode.DOWN);

        final BigDecimal valorParcial = valorParcela.multiply(qtdeParcelas.subtract(BigDecimal.ONE));
        final BigDecimal ultimaParcela = vlrReceber.subtract(valorParcial);

        // Due dates start from the picker date, moved to the method's diaVencimento when one is
        // set.
        LocalDate dataVencimento = dpLancamento.getDate();

        if (formaPgto.getDiaVencimento() != 0) {
            dataVencimento = DataUtil.setDiaMes(dpLancamento.getDate(), formaPgto.getDiaVencimento());
        }

        LocalDate dataParcelaVencimento = dataVencimento;

        // Installment i+1 falls i months after the base date. The business-day shift applies to
        // each date as it is used and never changes the base.
        if (formaPgto.getIntervalo() == 0) { //vencimentos fixos
            for (int i = 1; i <= parcela; i++) {

                if (formaPgto.isForcaDiaUtil()) {
                    dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                }

                if (i == parcela) {
                    tableModelPagamento.add(getRecebimento(formaPgto, ultimaParcela, dataParcelaVencimento));
                } else {
                    tableModelPagamento.add(getRecebimento(formaPgto, valorParcela, dataParcelaVencimento));
                }

                // Months are added to the base each time rather than to the previous date, so a
                // base day that a shorter month lacks comes back in later months that have it.
                dataParcelaVencimento = dataVencimento.plusMonths(i);
            }
        } else { //intervalo de dias
            // Each due date is interval days after the previous base. With interval 30, the dates
            // are base, base + 30 and base + 60; the business-day shift does not move the base.
            for (int i = 1; i <= parcela; i++) {

                if (formaPgto.isForcaDiaUtil()) {
                    dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                }

                if (i == parcela) {
                    tableModelPagamento.add(getRecebimento(formaPgto, ultimaParcela, dataParcelaVencimento));
                } else {
                    tableModelPagamento.add(getRecebimento(formaPgto, valorParcela, dataParcelaVencimento));
                }

                dataParcelaVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
                dataVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
            }
        }

        // Afterwards the amount card comes back and the add button is re-enabled, closing the flow
        // receberFinanceiro opened.
        calularRecebimentoTotais();
        jtPagamentos.descerAteUltimaLinha();
        showCardRecebimento("receber");
        jbReceberPagamento.setEnabled(true);
        focoRecebimento();
    }

    /**
     * Fills the amount field with the pending value and selects it, so Enter accepts the rest of
     * the total and typing replaces it.
     */
    private void focoRecebimento() {
        final BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());
        jtfVlrReceber.setText(FormatterUtil.currency(vlrPendente, FormatterUtil.DFD));

        jtfVlrReceber.requestFocus();
        jtfVlrReceber.selectAll();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * First due date for installments, limited to today onward by the constructor.
     */
    private info.valnodor.erp.components.EDatePicker dpLancamento;
    private info.valnodor.erp.components.ELabel eLabel1;
    private javax.swing.JLabel jLabel52;
    private javax.swing.JLabel jLabel55;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel8;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Its enabled state decides whether fechar may close the dialog.
     */
    private info.valnodor.erp.components.EButtonAtalho jbCancelar;
    private info.valnodor.erp.components.button.ButtonFinalizarVenda jbFinalizar;
    private info.valnodor.erp.components.button.ButtonPesquisar jbPesquisaCliente;
    /**
     * Disabled while a payment is being processed; re-enabled by each payment path.
     */
    private info.valnodor.erp.components.button.ButtonNovo jbReceberPagamento;
    private info.valnodor.erp.components.button.ButtonNovo jbReceberPagamento1;
    private javax.swing.JComboBox<String> jcbBandeiraCartao;
    private javax.swing.JCheckBox jcbValidarXML;
    private javax.swing.JLabel jlFormaPgtoSelecionada;
    private javax.swing.JLabel jlPendente;
    private info.valnodor.erp.components.ELabelFontResize jlPendenteValor;
    private javax.swing.JLabel jlRecebido1;
    private javax.swing.JLabel jlRecebido2;
    private javax.swing.JLabel jlRecebido6;
    private javax.swing.JLabel jlRecebido7;
    private javax.swing.JLabel jlRecebido8;
    private javax.swing.JLabel jlTroco;
    private info.valnodor.erp.components.ELabelFontResize jlTrocoValor;
    private info.valnodor.erp.components.ELabelFontResize jlVlrRecebido;
    private info.valnodor.erp.components.ELabelFontResize jlVlrTotal;
    private javax.swing.JPanel jpCabecalho;
    private javax.swing.JPanel jpFormasPagamento;
    private javax.swing.JPanel jpPagamentoTef;
    private javax.swing.JPanel jpPagamentosTotais;
    private javax.swing.JPanel jpParcela;
    private info.valnodor.erp.components.EPanelRound jpPrincipal;
    /**
     * Holds the "receber" and "parcela" cards; setFormaPagamentoSelecionada only acts while the
     * "receber" card's jpValor is showing.
     */
    private javax.swing.JPanel jpRecebimento;
    private javax.swing.JPanel jpValor;
    private javax.swing.JScrollPane jspFormasPagamento;
    /**
     * Rows are the Pagamento objects of tableModelPagamento; preparaDocumentoGravar renumbers them
     * in place.
     */
    private info.valnodor.erp.components.ETable jtPagamentos;
    /**
     * Follows the selected method's delivery flag and decides the presence code and the address
     * checks.
     */
    private info.valnodor.erp.components.togglebutton.ToggleButtonDelivery jtbDelivery;
    private info.valnodor.erp.components.ETextField jtfCNPJCPF;
    private info.valnodor.erp.components.ETextField jtfCodAutorizacao;
    private info.valnodor.erp.components.ETextField jtfNParcela;
    private info.valnodor.erp.components.ETextField jtfNomeConsumidor;
    /**
     * Holds the amount being added; focoRecebimento refills it with the pending value.
     */
    private info.valnodor.erp.components.ETextField jtfVlrReceber;
    private info.valnodor.erp.components.label.ELabel label1;
    private info.valnodor.erp.components.label.ELabel label2;
    private info.valnodor.erp.components.label.ELabel label3;
    // End of variables declaration//GEN-END:variables
}
