/*
 * Runs the payment step that closes a point-of-sale document: payments are added to a table until
 * nothing is pending, a term payment may be split into installments, and the consumer can be
 * named. The totals labels double as state, since pending, change and total are parsed back from
 * their text, so each change to the payment table is followed by calularRecebimentoTotais.
 * Finalizing copies the table into the Doc, builds Financeiro titles and Caixa entries when the
 * register option is on, saves it, prints and calls reinicializaVenda. A static field, filled by
 * get() and cleared on window close, holds the open dialog.
 */
package info.valnodor.erp.view.venda.pdv;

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
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.button.ButtonFinalizarVenda;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.editor.EDateTableEditor;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.nfce.EButtonFormaPagamento;
import info.valnodor.erp.components.renderer.PagamentosCellRenderer;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Caixa;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.Financeiro;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.Pagamento;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.entity.Usuario;
import info.valnodor.erp.enums.TipoPagamentoEnum;
import info.valnodor.erp.interfaces.Venda;
import info.valnodor.erp.service.EmailService;
import info.valnodor.erp.service.UsuarioService;
import info.valnodor.erp.util.ColorUtil;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TocaAudioUtil;
import info.valnodor.erp.util.documento.DocumentoInvalidoException;
import info.valnodor.erp.util.documento.DocumentoUtil;
import info.valnodor.erp.util.enums.CaixaUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.enums.FinanceiroUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.AvisoLimiteDeCredito;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The finalize worker's body runs through SwingUtilities.invokeLater, so it reads and writes the
 * widgets on the event thread, like the key and button handlers do.
 */
public final class FrmCadPedidoVenda extends JDialog {

    /**
     * Named logger used only by the credit-limit check and by confession printing, to record the
     * credit figures and stack traces.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadPedidoVenda");
    /**
     * The one open dialog. get() creates it only when this is null and formWindowClosed resets it,
     * so getInstancia returns null for a dialog built with the constructor directly, or after the
     * dialog has closed.
     */
    private static FrmCadPedidoVenda frmCadPedidoVenda;
    /**
     * Controllers are static, built once when the class loads and shared by every dialog:
     * pessoaController for the credit checks, formaPagamentoController for the method list,
     * docController to save and caixaController to ask whether a register is open.
     */
    private final static PessoaController pessoaController = new PessoaController();
    private final static FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    private final static DocController docController = new DocController();
    private final static CaixaController caixaController = new CaixaController();
    /**
     * Fetched from the Spring context in the constructor; used to look up an active user by
     * password when a credit limit is exceeded.
     */
    private final UsuarioService usuarioService;
    /**
     * Sale screen that receives reinicializaVenda after a successful save.
     */
    private Venda vendaPDV;
    /**
     * Document being closed; preparaDocumentoGravar overwrites its consumer data, payments, titles
     * and cash entries right before the save.
     */
    private Doc doc;
    /**
     * Linked person, or null for an unidentified consumer. CREDITO_LOJA payments are refused while
     * it is null, and the credit-limit check in finalizarVenda runs only when its id is nonzero.
     */
    private Pessoa cliente;
    /**
     * Method the next payment uses. It is set from the default in carregaFormaPagto or by a button
     * click, and stays null when no method matches the default name.
     */
    private FormaPagamento formaPagamentoSelecionada;
    private Parametros params;
    AnnotationResolver resolverPagamento = new AnnotationResolver(Pagamento.class);
    /**
     * Each entry maps a Pagamento field to a header, which gives four columns. atualizaVlrRecebido
     * reads the value column by its index 2, and the constructor finds the date column by the
     * header text Lançamento.
     */
    final ObjectTableModel<Pagamento> tableModelPagamento = new ObjectTableModel<>(resolverPagamento, "nomeFormaPag: Forma Pagamento,bandeira:Bandeira,valor:Valor,dataLanc:Lançamento");
    /**
     * Maps a key code to a method button for the F1 to F10 shortcuts. It is null until
     * carregaFormaPagto runs, and Eventos reads it on every key release, so the constructor loads
     * it before attaching any listener.
     */
    private Map<Integer, EButtonFormaPagamento> atalhosFormaPgto = null;
    /**
     * Last finalize worker, kept so that a new one starts only when none exists or the previous
     * one has finished.
     */
    private SwingWorker<Boolean, Void> workerFinalizar;
    private ButtonGroup buttonGroup1;
    private EDatePicker dpLancamento;
    private ELabel eLabel1;
    private JLabel jLabel52;
    private JLabel jLabel55;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JPanel jPanel8;
    private JScrollPane jScrollPane1;
    private EButtonAtalho jbCancelar;
    private ButtonFinalizarVenda jbFinalizar;
    private ButtonPesquisar jbPesquisaCliente;
    private ButtonNovo jbReceberPagamento;
    private ButtonNovo jbReceberPagamento1;
    private JLabel jlFormaPgtoSelecionada;
    private JLabel jlPendente;
    private ELabelFontResize jlPendenteValor;
    private JLabel jlRecebido1;
    private JLabel jlRecebido2;
    private JLabel jlRecebido6;
    private JLabel jlRecebido7;
    private JLabel jlRecebido8;
    private JLabel jlTroco;
    private ELabelFontResize jlTrocoValor;
    private ELabelFontResize jlVlrRecebido;
    private ELabelFontResize jlVlrTotal;
    private JPanel jpCabecalho;
    private JPanel jpFormasPagamento;
    private JPanel jpPagamentoTef;
    private JPanel jpPagamentosTotais;
    private JPanel jpParcela;
    private EPanelRound jpPrincipal;
    private JPanel jpRecebimento;
    private JPanel jpValor;
    private JScrollPane jspFormasPagamento;
    private ETable jtPagamentos;
    private ETextField jtfCNPJCPF;
    private ETextField jtfNParcela;
    private ETextField jtfNomeConsumidor;
    private ETextField jtfVlrReceber;
    private info.valnodor.erp.components.label.ELabel label1;
    private info.valnodor.erp.components.label.ELabel label2;
    private info.valnodor.erp.components.label.ELabel label3;
    // End of variables declaration

    public FrmCadPedidoVenda(java.awt.Window parent, boolean modal, Venda vendaPDV, Doc doc) {
        super(parent);

        super.setModalityType(modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

        // Creates every widget; the field reads and client properties below would hit null
        // components if this ran later.
        initComponents();

        super.setLocationRelativeTo(parent);
        // An alpha of zero makes the window background fully transparent.
        super.setBackground(new Color(0, 0, 0, 0));

        this.usuarioService = SpringContext.getBean(UsuarioService.class);
        this.vendaPDV = vendaPDV;
        this.doc = doc;

        // Kept for the e-mail option read in imprimirPDV; the other paths read the parameters
        // through doc.getParams().
        this.params = this.doc.getParams();

        // With a linked person, its name is always shown. Its CPF/CNPJ is shown only when it still
        // holds at least one digit after all non-digits are dropped, so a blank or mask-only value
        // leaves the placeholder visible.
        if (this.doc.getCliForn().isPresent()) {
            this.cliente = this.doc.getCliForn().get();
            this.jtfNomeConsumidor.setText(this.doc.getCliForn().get().getNome());
            if (StringUtils.isNotBlank(StringUtils.trimToEmpty(this.doc.getCliForn().get().getCpfCnpj()).replaceAll("\\D", ""))) {
                this.jtfCNPJCPF.setText(this.doc.getCliForn().get().getCpfCnpj());
            }
        } else {
            // Without a linked person, the free-text values stored on the document are used. The
            // name is skipped when it equals the placeholder text, so the field shows the
            // placeholder, and preparaDocumentoGravar writes that same text back if the field
            // stays blank.
            this.jtfCNPJCPF.setText(doc.getCpfCnpjCliForn());
            if (!"Consumidor não identificado".equalsIgnoreCase(doc.getNomeCliForn())) {
                this.jtfNomeConsumidor.setText(doc.getNomeCliForn());
            }
        }

        //Cores componente
        this.jpCabecalho.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary rounded");
        // Highlight color from the user preferences, stored as hex. With no saved value the
        // default is the header's current background, so the next call leaves the color as it was.
        String corDestaque = EPrefs.getState().get(EPrefs.PDV_COR_DESTAQUE, ColorUtil.toHex(this.jpCabecalho.getBackground()));

        this.jpCabecalho.setBackground(ColorUtil.fromHex(corDestaque));
        this.label2.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary-text");

        this.jbCancelar.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger-outlined");
        this.jbReceberPagamento.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        this.jbPesquisaCliente.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");

        this.jlPendente.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");
        this.jlPendenteValor.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");

        this.jlTroco.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");
        this.jlTrocoValor.putClientProperty(FlatClientProperties.STYLE_CLASS, "danger");

        //Configura jtable recebimento
        this.jtPagamentos.setModel(this.tableModelPagamento);
        // Registered for Object, so JTable uses it for any column whose class has no more specific
        // renderer.
        this.jtPagamentos.setDefaultRenderer(Object.class, new PagamentosCellRenderer());
        this.jtPagamentos.removerHeader();
        this.jspFormasPagamento.getVerticalScrollBar().setUnitIncrement(12);

        // Define o índice da coluna que deseja editar
        int indexPagamentoLancamento = this.jtPagamentos.getIndexColumn("Lançamento");

        // Obtém a coluna a ser editada com base no índice fornecido
        TableColumn col = this.jtPagamentos.getColumnModel().getColumn(indexPagamentoLancamento);

        // Define o editor personalizado para a coluna desejada
        col.setCellEditor(new EDateTableEditor());
        this.jtPagamentos.setRowHeight(25);

        // These calls configure the field for CPF/CNPJ entry; finalizarVenda still strips every
        // non-digit before validating the text.
        this.jtfCNPJCPF.somenteCpfCnpj();
        this.jtfCNPJCPF.aplicarMascaraCpfCnpj();

        Font font = new Font("Segoe UI Semibold", Font.PLAIN, 24);
        this.dpLancamento.getSettings().setFontVetoedDate(font);
        this.dpLancamento.getSettings().setFontValidDate(font);
        this.dpLancamento.getSettings().setFontInvalidDate(font);
        // Empty dates are refused and the range runs from today to LocalDate.MAX, so the first due
        // date of an installment plan cannot be picked in the past.
        this.dpLancamento.getSettings().setAllowEmptyDates(false);
        LocalDate min = LocalDate.now();
        LocalDate max = LocalDate.MAX;
        this.dpLancamento.getSettings().setDateRangeLimits(min, max);

        // Creates the method buttons and the shortcut map before the loop below adds key
        // listeners, because those listeners read the map on each key release. A blank parameter
        // falls back to the name DINHEIRO.
        this.carregaFormaPagto(doc.getParams().getPDVNomeFormaPag());

        //Adiciona o keylistener de atalhos em todos os componentes da janela
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
            c.addKeyListener(new Eventos(c));
        });

        // From here on the total label is the source of the total: calularRecebimentoTotais,
        // getRecebimento and receberFinanceiro parse it back instead of reading doc.
        this.jlPendenteValor.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
        this.jlVlrTotal.setText(FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

        // The table starts empty, so received and change become zero and pending becomes the full
        // total; for a total of 80 the pending label shows 80.
        this.calularRecebimentoTotais();
        this.jtPagamentos.descerAteUltimaLinha();
        // Fills the value field with the pending amount and selects it, so a single Enter records
        // a payment for the whole balance.
        this.focoRecebimento();
    }

    /**
     * Returns the open dialog or null; the finalize worker uses it as the parent of its
     * notifications.
     */
    public static FrmCadPedidoVenda getInstancia() {
        return frmCadPedidoVenda;
    }

    /**
     * Creates and registers the dialog only when none is open. While one is open, the sale and
     * document passed here are not used and the existing dialog is shown again.
     */
    public static void get(java.awt.Window parent, Venda vendaPDV, Doc doc) {
        if (frmCadPedidoVenda == null) {
            frmCadPedidoVenda = new FrmCadPedidoVenda(parent, false, vendaPDV, doc);
            DialogLayerUtil.registrar(parent, frmCadPedidoVenda);
        }
        frmCadPedidoVenda.setVisible(true);
    }

    /**
     * Key handler for the shortcuts; c is the component it is attached to, so the name checks
     * decide which field-specific actions apply.
     */
    private class Eventos extends KeyAdapter {

        private final JComponent c;

        public Eventos(JComponent c) {
            this.c = c;
        }

        @Override
        public void keyReleased(KeyEvent evt) {
            // Atalho formas de pagamento
            if (atalhosFormaPgto.containsKey(evt.getKeyCode())) {
                EButtonFormaPagamento bfp = atalhosFormaPgto.get(evt.getKeyCode());
                bfp.doClick();
            }

            // The first Ctrl+F moves focus to the CPF/CNPJ field and selects its text; pressed
            // again while that field has focus, it opens the customer search.
            if (evt.isControlDown() && evt.getKeyCode() == KeyEvent.VK_F) {
                if (!jtfCNPJCPF.isFocusOwner()) {
                    jtfCNPJCPF.requestFocus();
                    jtfCNPJCPF.selectAll();
                } else if (jtfCNPJCPF.isFocusOwner()) {
                    pesquisarCliente();
                }
            }

            // Ctrl+D goes back to the value field with the pending amount. It is skipped when the
            // field already has focus, so text being typed there is not replaced.
            if (evt.isControlDown() && !jtfVlrReceber.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_D) {
                focoRecebimento();
            }

            // Enter records a payment only in the value field's own listener, and only while that
            // field has focus.
            if ("jtfVlrReceber".equals(c.getName()) && jtfVlrReceber.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberPagamento();
            }

            // Enter in the due date field or the installment count field confirms the
            // installments.
            if ("dpLancamento".equals(c.getName()) && dpLancamento.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberParcelas();
            }

            if ("jtfNParcela".equals(c.getName()) && jtfNParcela.isFocusOwner() && evt.getKeyCode() == KeyEvent.VK_ENTER) {
                receberParcelas();
            }

            // Delete and Ctrl+Delete both remove the selected payment row; they differ only in the
            // flag passed to removerPagamento.
            if (!evt.isControlDown() && "jtPagamentos".equals(c.getName()) && c instanceof JTable && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                removerPagamento();
            }

            if (evt.isControlDown() && "jtPagamentos".equals(c.getName()) && c instanceof JTable && evt.getKeyCode() == KeyEvent.VK_DELETE) {
                removerPagamento(false);
            }

            // Escape on the installment card cancels the split: the value card returns and the add
            // button, which receberPagamento disabled, is enabled again. Escape from any other
            // component closes the dialog through fechar.
            boolean isCompEsc = "jtfNParcela".equals(c.getName()) || "dpLancamento".equals(c.getName());
            if (isCompEsc && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                showCardRecebimento("receber");
                jbReceberPagamento.setEnabled(true);
                jtfVlrReceber.requestFocus();
                jtfVlrReceber.selectAll();
            }

            if (!isCompEsc && evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                fechar();
            }

            // F12 finalizes from any component.
            if (evt.getKeyCode() == KeyEvent.VK_F12) {
                finalizarVenda();
            }

        }
    }

    /**
     * Loads every payment method, adds one button per method to the grid in list order, assigns
     * the F-key shortcuts, and selects the method whose name matches the parameter, ignoring case.
     */
    public void carregaFormaPagto(String paramFormaPgto) {
        List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();

        if (StringUtils.isBlank(paramFormaPgto)) {
            paramFormaPgto = "DINHEIRO";
        }

        // Effectively final copy for the lambda below, since the parameter itself is reassigned.
        String buscarFormaPgto = paramFormaPgto;

        atalhosFormaPgto = new HashMap<>();

        formasPagamento.forEach((formaPagamento) -> {
            // The count before adding equals this button's zero-based index, which
            // getGridBagConstraints turns into a grid cell.
            int listaFormasPgto = this.jpFormasPagamento.getComponentCount();

            EButtonFormaPagamento buttonFormaPgto = new EButtonFormaPagamento(formaPagamento);
            buttonFormaPgto.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary");

            // A click selects the method and scrolls the list so the whole button is visible. When
            // its top is above the view, its top becomes the view's top; when its bottom is below
            // the view, the view moves down just enough. A button at y 300 with height 40 in a
            // view 210 high moves the view to y 130.
            buttonFormaPgto.addActionListener((ActionEvent evt) -> {
                EButtonFormaPagamento jbFormaPgto = (EButtonFormaPagamento) evt.getSource();
                setFormaPagamentoSelecionada(jbFormaPgto.getFormaPagamento());

                Rectangle targetBounds = jbFormaPgto.getBounds();
                Rectangle viewBounds = jspFormasPagamento.getViewport().getViewRect();

                if (targetBounds.y < viewBounds.y) {
                    jspFormasPagamento.getViewport().setViewPosition(new Point(0, targetBounds.y));
                } else if ((targetBounds.y + targetBounds.height) > (viewBounds.y + viewBounds.height)) {
                    int newY = (targetBounds.y + targetBounds.height) - viewBounds.height;
                    jspFormasPagamento.getViewport().setViewPosition(new Point(0, newY));
                }
            });

            // Display orders 1 to 10 map to VK_F1 to VK_F10, whose codes start at 112; order 3
            // gives 112 + 3 - 1 = 114, the code of F3. Outside that range a button gets no
            // shortcut, and when two methods share an order the first one loaded keeps the key.
            if (formaPagamento.getOrdemExibicao() > 0 && formaPagamento.getOrdemExibicao() < 11) {
                int key = 112 + formaPagamento.getOrdemExibicao() - 1;
                if (!atalhosFormaPgto.containsKey(key)) {
                    buttonFormaPgto.setAtalho("F" + formaPagamento.getOrdemExibicao());
                    atalhosFormaPgto.put(key, buttonFormaPgto);
                }
            }

            // One column argument; getPositionX shows how that becomes a two-column grid.
            GridBagConstraints c = FrmCadPedidoVenda.getGridBagConstraints(listaFormasPgto, 1);
            jpFormasPagamento.add(buttonFormaPgto, c);
            jpFormasPagamento.revalidate();
            jpFormasPagamento.repaint();
        });

        // The default is set directly rather than through setFormaPagamentoSelecionada, which acts
        // only while jpValor is showing, and it is not showing during construction. The label
        // capitalizes each word after lowercasing, so CARTAO DEBITO reads Cartao Debito.
        Optional<FormaPagamento> formaPgtoEncontrada = formasPagamento.stream().filter((fp) -> fp.getNome().equalsIgnoreCase(buscarFormaPgto)).findFirst();
        if (formaPgtoEncontrada.isPresent()) {
            this.formaPagamentoSelecionada = formaPgtoEncontrada.get();
            this.jlFormaPgtoSelecionada.setText(org.apache.commons.lang.StringUtils.capitaliseAllWords(formaPgtoEncontrada.get().getNome().toLowerCase()));
            selecionarFormaPagamento(this.formaPagamentoSelecionada);
        } else {
            // When no name matches, a notification is shown and no method is selected.
            Notificacao.monta().setMensagem("Nenhuma forma de pagamento padrão encontrada!").get();
        }

    }

    /**
     * Clears the selected state on every button, then marks each button whose method id equals the
     * given one. Ids are compared as long values, so equal ids held in distinct boxed objects
     * still match. The cast holds because only method buttons are added to this panel.
     */
    private void selecionarFormaPagamento(final FormaPagamento formaPgto) {
        Arrays.asList(jpFormasPagamento.getComponents())
                .stream()
                .map((Component fp) -> {
                    EButtonFormaPagamento bFp = ((EButtonFormaPagamento) fp);
                    bFp.setSelecionado(false);
                    return bFp;
                })
                .filter((fp) -> fp.getFormaPagamento().getId().longValue() == formaPgto.getId().longValue())
                .forEach((fp) -> {
                    fp.setSelecionado(true);
                });
    }

    /**
     * Besides selecting, this updates the label and refills the value field with the pending
     * amount, leaving focus there for the next Enter.
     */
    private void setFormaPagamentoSelecionada(FormaPagamento formaPgto) {
        //Se não estiver na tela de "recebimento" desabilitamos a seleção da forma de pagamento
        if (jpValor.isShowing()) {
            this.formaPagamentoSelecionada = formaPgto;
            selecionarFormaPagamento(formaPgto);
            this.jlFormaPgtoSelecionada.setText(org.apache.commons.lang.StringUtils.capitaliseAllWords(formaPgto.getNome().toLowerCase()));
            this.focoRecebimento();
        }
    }

    /**
     * Turns a zero-based count into a one-based position and places the component in the matching
     * grid cell with no insets.
     */
    public static GridBagConstraints getGridBagConstraints(int componentsCount, int colunas) {
        componentsCount++;

        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = getPositionX(componentsCount, colunas);
        gridBagConstraints.gridy = getPositionY(componentsCount, colunas);
        gridBagConstraints.anchor = GridBagConstraints.ABOVE_BASELINE;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 0);
        return gridBagConstraints;
    }

    /**
     * Row for the n-th component, counting from 1. A row holds COLUNAS + 1 components, so with
     * COLUNAS = 1 items 1 and 2 get row 0, items 3 and 4 get row 1, and item 5 gets row 2.
     */
    public static int getPositionY(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

        int y = 0;
        int colunasPorRegistro = 0;

        // The counter climbs from 0 to COLUNAS; on the iteration where it equals COLUNAS it resets
        // and the row grows, so each row uses COLUNAS + 1 iterations.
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

    /**
     * Column for the n-th component, counting from 1. It cycles through 0 to COLUNAS and wraps, so
     * with COLUNAS = 1 items 1 to 5 get columns 0, 1, 0, 1, 0. Together with getPositionY this
     * fills a two-column grid row by row.
     */
    public static int getPositionX(int registros, final int COLUNAS) {
        if (registros == 1) {
            return 0;
        }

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

    /**
     * Switches the entry area between receber, the value field, and parcela, the installment count
     * and first due date.
     */
    private void showCardRecebimento(String card) {
        CardLayout cl = (CardLayout) (jpRecebimento.getLayout());
        cl.show(jpRecebimento, card);
    }

    /**
     * Shows a card of jpPagamentoTef by name; initComponents adds one card to it,
     * pagamentosTotais.
     */
    private void showCardPagamentoTef(String card) {
        CardLayout cl = (CardLayout) (jpPagamentoTef.getLayout());
        cl.show(jpPagamentoTef, card);
    }

    /**
     * Opens the search filtered to customers. A null result leaves everything unchanged. A chosen
     * person is linked to the document by id and by object, and it replaces the text in both
     * consumer fields.
     */
    private void pesquisarCliente() {
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);

        if (clienteSelecionado != null) {
            cliente = clienteSelecionado;
            doc.setIdCliForn(clienteSelecionado.getId());
            doc.setCliForn(Optional.ofNullable(clienteSelecionado));
            jtfNomeConsumidor.setText(clienteSelecionado.getNome());
            jtfCNPJCPF.setText(clienteSelecionado.getCpfCnpj());
        }
    }

    /**
     * Lays out the header; a top row with the method buttons on the left and, beside them, the
     * payments table with the received, pending and change totals; a middle row with the value or
     * installment card next to the consumer fields; and a footer with Cancel, the total and
     * Finalize.
     */
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        jpPrincipal = new EPanelRound();
        jpCabecalho = new javax.swing.JPanel();
        label2 = new info.valnodor.erp.components.label.ELabel();
        jPanel1 = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jPanel8 = new javax.swing.JPanel();
        label1 = new info.valnodor.erp.components.label.ELabel();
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
        jbPesquisaCliente = new ButtonPesquisar();
        jPanel2 = new javax.swing.JPanel();
        jPanel7 = new javax.swing.JPanel();
        jbCancelar = new EButtonAtalho();
        jPanel4 = new javax.swing.JPanel();
        jlRecebido1 = new javax.swing.JLabel();
        jlVlrTotal = new ELabelFontResize();
        jbFinalizar = new ButtonFinalizarVenda();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Finalizar Venda - PDV");
        setMinimumSize(new java.awt.Dimension(920, 550));
        setModal(true);
        // With no title bar, the window closes through Escape, Cancel or a completed sale.
        setUndecorated(true);
        setResizable(false);
        // Disposing fires windowClosed, which clears the static instance, so the next get() builds
        // a new dialog for the next document.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jpPrincipal.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jpPrincipal.setRoundBottomLeft(20);
        jpPrincipal.setRoundBottomRight(20);
        jpPrincipal.setLayout(new java.awt.BorderLayout());

        jpCabecalho.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 16, 0, 16));
        jpCabecalho.setPreferredSize(new java.awt.Dimension(189, 50));

        label2.setHorizontalAlignment(SwingConstants.CENTER);
        label2.setText("Finalizar venda - PDV");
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

        jPanel5.add(jPanel8, java.awt.BorderLayout.NORTH);

        // No horizontal scrollbar and the vertical one always shown; the click handler in
        // carregaFormaPagto scrolls this viewport to the chosen button.
        jspFormasPagamento.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jspFormasPagamento.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jspFormasPagamento.setBorder(null);
        jspFormasPagamento.setPreferredSize(new java.awt.Dimension(420, 210));

        jpFormasPagamento.setMaximumSize(new java.awt.Dimension(390, 2147483647));
        jpFormasPagamento.setMinimumSize(new java.awt.Dimension(390, 0));
        // GridBagLayout, so each button lands in the cell that getGridBagConstraints computes.
        jpFormasPagamento.setLayout(new java.awt.GridBagLayout());
        jspFormasPagamento.setViewportView(jpFormasPagamento);

        jPanel5.add(jspFormasPagamento, java.awt.BorderLayout.CENTER);

        jPanel3.add(jPanel5, java.awt.BorderLayout.WEST);

        jpPagamentoTef.setOpaque(false);
        jpPagamentoTef.setLayout(new java.awt.CardLayout());

        jpPagamentosTotais.setOpaque(false);

        jlPendente.setHorizontalAlignment(SwingConstants.CENTER);
        jlPendente.setText("PENDENTE");
        jlPendente.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlPendente.setPreferredSize(new java.awt.Dimension(155, 25));

        jlPendenteValor.setHorizontalAlignment(SwingConstants.CENTER);
        jlPendenteValor.setText("R$ 0,00");
        jlPendenteValor.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlPendenteValor.setPreferredSize(new java.awt.Dimension(155, 25));

        jlTroco.setHorizontalAlignment(SwingConstants.CENTER);
        jlTroco.setText("TROCO");
        jlTroco.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlTroco.setPreferredSize(new java.awt.Dimension(155, 25));

        jlTrocoValor.setHorizontalAlignment(SwingConstants.CENTER);
        jlTrocoValor.setText("R$ 0,00");
        jlTrocoValor.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlTrocoValor.setPreferredSize(new java.awt.Dimension(155, 25));

        jlVlrRecebido.setHorizontalAlignment(SwingConstants.CENTER);
        jlVlrRecebido.setText("R$ 0,00");
        jlVlrRecebido.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jlVlrRecebido.setPreferredSize(new java.awt.Dimension(195, 25));

        jlRecebido2.setHorizontalAlignment(SwingConstants.CENTER);
        jlRecebido2.setText("RECEBIDO");
        jlRecebido2.setFont(new java.awt.Font("Segoe UI Semilight", 0, 16)); // NOI18N
        jlRecebido2.setPreferredSize(new java.awt.Dimension(195, 25));

        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        jtPagamentos.setFont(new java.awt.Font("Segoe UI", 0, 14)); // NOI18N
        // Eventos tests this name for the Delete shortcuts; the value, installment and date fields
        // are named for the same kind of check.
        jtPagamentos.setName("jtPagamentos");
        jtPagamentos.setRowHeight(25);
        jtPagamentos.setSelectionBackground(new java.awt.Color(237, 237, 245));
        jtPagamentos.setSelectionForeground(new java.awt.Color(51, 51, 51));
        // Single selection, because removal acts on getSelectedRow alone.
        jtPagamentos.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(jtPagamentos);

        jlRecebido8.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jlRecebido8.setHorizontalAlignment(SwingConstants.CENTER);
        jlRecebido8.setText("Remover (Delete)");
        jlRecebido8.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jlRecebido8.setPreferredSize(new java.awt.Dimension(195, 20));
        // Clicking the Remove label does what Delete does.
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

        jpRecebimento.setBackground(new java.awt.Color(0, 102, 102));
        jpRecebimento.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 8));
        jpRecebimento.setOpaque(false);
        // Two cards share this space: receber, which is added first and so shows first, and
        // parcela.
        jpRecebimento.setLayout(new java.awt.CardLayout());

        jpValor.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 4));
        jpValor.setOpaque(false);

        jtfVlrReceber.setHorizontalAlignment(JTextField.CENTER);
        jtfVlrReceber.setFont(new java.awt.Font("Segoe UI", 0, 24)); // NOI18N
        jtfVlrReceber.setName("jtfVlrReceber");
        jtfVlrReceber.setPlaceholder("R$ 0,00");
        jtfVlrReceber.setPreferredSize(new java.awt.Dimension(235, 45));

        jlRecebido6.setHorizontalAlignment(SwingConstants.RIGHT);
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

        jtfNParcela.setHorizontalAlignment(JTextField.CENTER);
        // Starts at one installment; receberFinanceiro also resets it to 1 each time the card
        // opens.
        jtfNParcela.setText("1");
        jtfNParcela.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        jtfNParcela.setName("jtfNParcela");
        // Tab from the installment count goes to the value field.
        jtfNParcela.setNextFocusableComponent(jtfVlrReceber);
        jtfNParcela.setPlaceholder("1");
        jtfNParcela.setPreferredSize(new java.awt.Dimension(100, 45));

        jLabel52.setText("Parcelamento");
        jLabel52.setVerticalAlignment(SwingConstants.BOTTOM);
        jLabel52.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N

        dpLancamento.setFont(new java.awt.Font("Segoe UI Semibold", 0, 24)); // NOI18N
        dpLancamento.setName("dpLancamento");
        dpLancamento.setPreferredSize(new java.awt.Dimension(211, 45));

        jLabel55.setText("Data 1° Pagamento");
        jLabel55.setVerticalAlignment(SwingConstants.BOTTOM);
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

        jlRecebido7.setHorizontalAlignment(SwingConstants.CENTER);
        jlRecebido7.setText("Consumidor (Ctrl + F)");
        jlRecebido7.setFont(new java.awt.Font("Segoe UI Semilight", 0, 14)); // NOI18N
        jlRecebido7.setPreferredSize(new java.awt.Dimension(195, 20));

        jtfCNPJCPF.setHorizontalAlignment(JTextField.CENTER);
        jtfCNPJCPF.setFont(new java.awt.Font("Segoe UI", 0, 22)); // NOI18N
        jtfCNPJCPF.setNextFocusableComponent(jtfNomeConsumidor);
        jtfCNPJCPF.setPlaceholder("CPF/CNPJ");
        jtfCNPJCPF.setPreferredSize(new java.awt.Dimension(76, 45));

        jtfNomeConsumidor.setHorizontalAlignment(JTextField.CENTER);
        jtfNomeConsumidor.setFont(new java.awt.Font("Segoe UI", 0, 22)); // NOI18N
        // The CPF/CNPJ and name fields pass focus to each other, so Tab cycles between them.
        jtfNomeConsumidor.setNextFocusableComponent(jtfCNPJCPF);
        // The constructor skips this same text when loading, and preparaDocumentoGravar stores it
        // when the name stays blank.
        jtfNomeConsumidor.setPlaceholder("Consumidor não identificado");
        jtfNomeConsumidor.setPreferredSize(new java.awt.Dimension(76, 45));

        eLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        eLabel1.setOpaque(true);
        eLabel1.setSvgIconPath("icons/svg/face.svg");
        eLabel1.setSvgIconScale("lg");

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
                .addComponent(jpRecebimento, javax.swing.GroupLayout.PREFERRED_SIZE, 373, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(eLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 55, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel6Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel6Layout.createSequentialGroup()
                        .addComponent(jlRecebido7, javax.swing.GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
                        .addGap(74, 74, 74))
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
                .addComponent(jtfNomeConsumidor, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 24, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel6, java.awt.BorderLayout.CENTER);

        jpPrincipal.add(jPanel1, java.awt.BorderLayout.CENTER);

        // Footer color comes from the look-and-feel key Panel.bottom.
        jPanel2.setBackground(javax.swing.UIManager.getDefaults().getColor("Panel.bottom"));
        jPanel2.setPreferredSize(new java.awt.Dimension(610, 80));
        jPanel2.setLayout(new java.awt.BorderLayout());

        jPanel7.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel7.setOpaque(false);
        jPanel7.setLayout(new java.awt.BorderLayout());

        jbCancelar.setText("Cancelar");
        // Shows ESC on the button; the key itself is handled in Eventos.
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

        jbFinalizar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFinalizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbFinalizar, java.awt.BorderLayout.EAST);

        jpPrincipal.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jpPrincipal, java.awt.BorderLayout.CENTER);

        // Sizes the window to the layout's preferred size; the constructor then places it relative
        // to the parent.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs after dispose; clearing the instance lets get() build a new dialog for the next
     * document.
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        frmCadPedidoVenda = null;
    }//GEN-LAST:event_formWindowClosed

    private void jbCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        this.fechar();
    }//GEN-LAST:event_jbCancelarActionPerformed

    private void jlRecebido8MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jlRecebido8MouseClicked
        this.removerPagamento();
    }//GEN-LAST:event_jlRecebido8MouseClicked

    private void jbFinalizarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbFinalizarActionPerformed
        this.finalizarVenda();
    }//GEN-LAST:event_jbFinalizarActionPerformed

    private void jbPesquisaClienteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbPesquisaClienteActionPerformed
        pesquisarCliente();
    }//GEN-LAST:event_jbPesquisaClienteActionPerformed

    private void jbReceberPagamentoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReceberPagamentoActionPerformed
        this.receberPagamento();
    }//GEN-LAST:event_jbReceberPagamentoActionPerformed

    private void jbReceberPagamento1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jbReceberPagamento1ActionPerformed
        this.receberParcelas();
    }//GEN-LAST:event_jbReceberPagamento1ActionPerformed

    /**
     * Escape and Cancel both close through this check; the dialog is disposed only while Cancel is
     * enabled.
     */
    private void fechar() {
        if (jbCancelar.isEnabled()) {
            this.dispose();
        }
    }

    /**
     * Validates and saves inside a SwingWorker, run on the event thread once this call returns. The
     * worker's result is false when a validation stops the sale.
     */
    public void finalizarVenda() {
        // The cash entries need an open register: it is opened first, then Finalizar is pressed again.
        if (doc.getParams().isPDVGeraCaixa() && !caixaController.isCaixaAberto()) {
            FrmCaixaAbertura.get(jbFinalizar);
            return;
        }
        // A worker is created only when none exists or the last one is done, so a second F12 or
        // click while one is queued or running does nothing.
        if (workerFinalizar == null || workerFinalizar.isDone()) {
            workerFinalizar = new SwingWorker<Boolean, Void>() {

                @Override
                protected Boolean doInBackground() {
                    // Disabled for the whole attempt. done() enables it again after every outcome,
                    // including the early returns below that do not do so themselves.
                    jbFinalizar.setEnabled(false);

                    // Verifica se o campo jtfCNPJCPF está preenchido
                    // Se estiver preenchido, extrai apenas os números do texto e valida o CPF/CNPJ
                    // Se não estiver preenchido, não faz nada
                    String cnpjCpf = jtfCNPJCPF.getText().replaceAll("\\D", "");
                    // Extrai apenas os números do texto
                    if (StringUtils.isNotBlank(cnpjCpf)) { // Verifica se o campo não está em branco
                        try {
                            DocumentoUtil.isValidCpfCnpj(cnpjCpf); // Verifica a validade do CPF/CNPJ
                        } catch (DocumentoInvalidoException e) { // Captura exceção se o documento for inválido
                            TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO); // Toca um áudio de validação
                            Notificacao.monta(getInstancia()).setTitulo("Validação").setMensagem(e.getMessage()).get(); // Exibe a mensagem de erro do documento inválido
                            jtfCNPJCPF.grabFocus(); // Devolve o foco para o campo de entrada de texto
                            return false; // Retorna falso para indicar que a validação falhou
                        }
                    }

                    // Pending is parsed from its label text; any amount above zero blocks the
                    // sale, while change does not.
                    BigDecimal vlrPendente = FormatterUtil.currency(jlPendenteValor.getText());

                    if (vlrPendente.compareTo(BigDecimal.ZERO) == 1) {
                        Notificacao.monta(getInstancia()).setTitulo("Validação").setMensagem("Pagamento pendente, pressione 'ENTER' para confirmar o pagamento e prosseguir.").get();
                        jtfVlrReceber.requestFocus();
                        return false;
                    }

                    // Must run before the sums below, because they read the payments this step
                    // copies into the document.
                    preparaDocumentoGravar();

                    // Total of the Financeiro payments. The credit limit is checked only when this
                    // is above zero, the register option is on, and the consumer is a linked
                    // person with a nonzero id.
                    BigDecimal valorReceberFinanceiro = doc.getPagamentos().stream().filter((p) -> "Financeiro".equals(p.getTipo())).map(Pagamento::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);

                    if (ErpUtil.isMaiorQueZero(valorReceberFinanceiro) && doc.getParams().isPDVGeraCaixa() && cliente != null && cliente.getId() != 0) {
                        boolean isPermitirLimiteDeCredito = pessoaController.validarLimiteDeCredito(getInstancia(), cliente, valorReceberFinanceiro, usuarioService);
                        if (!isPermitirLimiteDeCredito) {
                            return false;
                        }
                    }

                    // The save returns true on error. On success, PrinterService.abreGavetaCaixa
                    // is called when any payment is of type Caixa, then the receipt is printed,
                    // the sale is reset and the dialog disposed, which clears the instance. The
                    // worker returns this flag, so a successful save also yields false.
                    boolean isErro = docController.save(doc, doc.getEstado() == DocUtil.Estado.ALTERAR);
                    if (!isErro) {

                        boolean isAbrirCaixa = doc.getPagamentos().stream().anyMatch((p) -> "Caixa".equals(p.getTipo()));
                        if (isAbrirCaixa) {
                            PrinterService.abreGavetaCaixa();
                        }

                        imprimirPDV();

                        vendaPDV.reinicializaVenda();
                        jbFinalizar.setEnabled(true);
                        dispose();
                    } else {
                        jbFinalizar.setEnabled(true);
                    }
                    return isErro;
                }

                @Override
                protected void done() {
                    jbFinalizar.setEnabled(true);
                }
            };
            // SwingWorker.run computes the result in the calling thread, and done() then runs on
            // the event thread as well.
            SwingUtilities.invokeLater(workerFinalizar::run);
        }
    }

    /**
     * Loads the consumer's used credit, then opens AvisoLimiteDeCredito when the limit is positive
     * and the document total exceeds the available credit. A limit of zero skips the check and
     * returns true.
     */
    private boolean validarLimiteDeCredito() {
        pessoaController.findVlrCreditoUtilizado(cliente);

        log.info("# Validação limite de credito");

        BigDecimal limiteCredito = cliente.getVlrCredito(), vlrTotalPedido = doc.getVlrTotal(),
                limiteDisponivel = cliente.getVlrCreditoDisponivel();

        log.info("Credito: " + limiteCredito);
        log.info("Utilizado: " + cliente.getVlrCreditoUtilizado());
        log.info("Disponivel: " + limiteDisponivel);
        // BigDecimal.compareTo gives 1 when the total is above what is available.
        log.info("Disponivel x Pedido: " + vlrTotalPedido.compareTo(limiteDisponivel));

        if (limiteCredito.compareTo(BigDecimal.ZERO) == 1 && vlrTotalPedido.compareTo(limiteDisponivel) == 1) {

            // The warning gets the limit, the amount used and the excess; a total of 350 with 200
            // available gives an excess of 150.
            AvisoLimiteDeCredito avisoLimite = AvisoLimiteDeCredito.get(getInstancia(), limiteCredito, cliente.getVlrCreditoUtilizado(), vlrTotalPedido.subtract(limiteDisponivel));

            TocaAudioUtil.exec(TocaAudioUtil.Audio.VALIDACAO);

            // Only a confirmed warning whose password matches an active user with a non-blank
            // release password returns true. A cancelled warning or a wrong password returns
            // false.
            if (avisoLimite.abrir() == AvisoLimiteDeCredito.CONFIRMAR) {
                String senha = StringUtils.trimToEmpty(avisoLimite.getSenha());

                Optional<Usuario> usuarioAtivoBySenhaEquals = usuarioService.findUsuarioAtivoBySenhaEquals(senha);
                if (usuarioAtivoBySenhaEquals.isPresent() && StringUtils.isNotBlank(usuarioAtivoBySenhaEquals.get().getSenhaLiberacaoAcesso())) {
                    Toast.show(FrmCadPedidoVenda.this, Toast.Type.SUCCESS, "Limite de crédito liberado!", ToastLocation.TOP_CENTER);
                    return true;
                } else {
                    ENotificacao.monta(getInstancia(), ENotificacao.Tipo.ALERTA, "Validação", "Senha incorreta!").get();
                }
            }
            return false;
        }

        return true;
    }

    private void imprimirPDV() {
        // Per-user property key built from the current user's id. A missing property counts as
        // false, so printing then goes ahead without asking.
        boolean isAviso = ErpApplication.EProp.prop().getBoolean("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".avisoImprimir", false);
        // When the user is asked and answers no, both the receipt and the confession are skipped.
        if (isAviso) {
            ENotificacao.TipoRetorno tipoRetorno = ENotificacao.monta(this, ENotificacao.Tipo.PERGUNTAR, "PDV - Imprimir", "Deseja realizar a impressão do pedido?").get();
            if (tipoRetorno == ENotificacao.TipoRetorno.NAO) {
                return;
            }
        }
        // A failure while building or printing the report, or while starting the e-mail, opens an
        // error dialog, and the confession step still runs.
        try {
            JasperPrint jpPrint = JasperUtil.getPDV(doc);
            PrinterService.impressaoDireta(jpPrint);

            if (this.params.isPDVEnviarEmailRapido()) {
                // The e-mail is sent on its own thread, so printing and closing the dialog do not
                // wait for it.
                new Thread(() -> EmailService.enviar(doc)).start();
            }
        } catch (Exception ex) {
            DialogException.open("Erro ao imprimir", ex).get();
        }

        boolean existeFinanceiro = doc.getPagamentos().stream().anyMatch((p) -> "Financeiro".equals(p.getTipo()));
        // A confession is printed only when a Financeiro payment exists and the configured copy
        // count is nonzero. When the user is asked, any answer other than yes skips it.
        if (existeFinanceiro && doc.getParams().getFinReceberConfissaoDivida() != 0) {
            if (isAviso) {
                ENotificacao.TipoRetorno tipoRetornoConf = ENotificacao.monta(this, ENotificacao.Tipo.PERGUNTAR, "PDV - Imprimir Confissão", "Deseja realizar a impressão da confissão de divida?").get();
                if (tipoRetornoConf == ENotificacao.TipoRetorno.SIM) {
                    imprimirConfissaoPDV();
                }
            } else {
                imprimirConfissaoPDV();
            }
        }
    }

    /**
     * Asks how many copies to print, then builds and prints the report once for each copy.
     */
    public void imprimirConfissaoPDV() {
        // The spinner starts at the configured count and allows 1 to 5 in steps of 1.
        // SpinnerNumberModel throws IllegalArgumentException when the starting value lies outside
        // that range.
        SpinnerModel value = new SpinnerNumberModel(doc.getParams().getFinReceberConfissaoDivida(), 1, 5, 1);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        JSpinner spinner = new JSpinner(value);
        panel.add(new JLabel("Imprimir confissão de dívida, n° de vias:"));
        panel.add(spinner);

        // Cancelling or closing this dialog prints nothing.
        int result = JOptionPane.showConfirmDialog(null, panel, "Atenção", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        if (result == JOptionPane.OK_OPTION) {
            int nVias = Integer.parseInt(spinner.getValue().toString());
            // A failed copy is logged and reported, and the loop goes on with the next copy.
            for (int i = 1; i <= nVias; i++) {
                try {
                    JasperPrint jpPrint;
                    jpPrint = JasperUtil.getPDVConfissaoDeDivida(doc);
                    PrinterService.impressaoDireta(jpPrint);
                } catch (Exception ex) {
                    log.error("Erro ao imprimir confissão de divida, motivo:");
                    log.error(ExceptionUtils.getStackTrace(ex));
                    ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Erro", "Ocorreu uma falha durante a impressão confissão de dívida!\n" + ex).get();
                }
            }
        }
    }

    /**
     * Copies the screen state into the document: the consumer, the emission data and the payments,
     * plus Financeiro titles and Caixa entries when the register option is on.
     */
    private void preparaDocumentoGravar() {

        // The name comes from the typed text, else from the linked person's name, else it is the
        // placeholder text.
        String nomeCliForn = this.jtfNomeConsumidor.getText().trim();
        if (this.doc.getCliForn().isPresent() && StringUtils.isBlank(nomeCliForn)) {
            nomeCliForn = this.doc.getCliForn().get().getNome();
        }

        this.doc.setNomeCliForn(StringUtils.defaultIfBlank(nomeCliForn, "Consumidor não identificado"));
        // Stored as the field text, without the non-digit stripping used only for validation.
        this.doc.setCpfCnpjCliForn(jtfCNPJCPF.getText());
        this.doc.setCliForn(Optional.ofNullable(cliente));

        // Marks the document as issued now and clears any departure date and time.
        this.doc.setSituacao(DocUtil.Situacao.PDV_EMITIDO);
        this.doc.setPresenca(1);
        this.doc.setDataEmissao(LocalDate.now());
        this.doc.setHoraEmissao(LocalTime.now());
        this.doc.setDataSaida(null);
        this.doc.setHoraSaida(null);

        // Emptied first, so a retry after a failed validation or save rebuilds these lists instead
        // of adding to them.
        this.doc.getFinanceiro().clear();
        this.doc.getCaixa().clear();
        this.doc.getPagamentos().clear();

        List<Pagamento> pagamentos = tableModelPagamento.getData();

        // Renumbers the payments 1, 2, 3 in emission-date order. The sort is stable and rows added
        // on the same day share that date, so they keep table order. This closes any gap left by a
        // removed row, since getRecebimento numbered rows by the row count at the time they were
        // added.
        AtomicInteger parcela = new AtomicInteger(1);
        pagamentos.stream().sorted(Comparator.comparing(Pagamento::getDataEmissao)).forEach((pag) -> {
            pag.setParcela(parcela.getAndIncrement());
        });

        // Any Financeiro payment makes the whole document a term sale.
        boolean temPagPrazo = pagamentos.stream().anyMatch((p) -> "Financeiro".equalsIgnoreCase(p.getTipo()));

        this.doc.setCondPag(temPagPrazo ? DocUtil.CondPag.A_PRAZO : DocUtil.CondPag.A_VISTA);
        this.doc.getPagamentos().addAll(pagamentos);
        pagamentos.forEach((pagamento) -> {
            FormaPagamento formaPgto = pagamento.getFormaPagamento();
            String tipo = pagamento.getTipo();
            BigDecimal valor = pagamento.getValor();

            // The code for Financeiro payments is 4, then the document number padded to 5 digits,
            // the series to 3, the installment to 3, then the due date's digits as year, month and
            // day. Number 123, series 1 and installment 2 give 400123001002 followed by 8 date
            // digits. leftPad never truncates, so longer values make a longer code.
            String barras = "";
            if (tipo.equals("Financeiro")) {
                barras = "4" + StringUtils.leftPad(String.valueOf(this.doc.getNumero()), 5, "0") // N° Doc
                        + StringUtils.leftPad(this.doc.getSerie(), 3, "0") // Série
                        + StringUtils.leftPad(String.valueOf(pagamento.getParcela()), 3, "0") // Parcela
                        + String.valueOf(pagamento.getDataLanc()).replaceAll("\\D", ""); // Vencimento

            }

            // Without the register option only the payment rows are saved, with no titles and no
            // cash entries.
            if (this.doc.getParams().isPDVGeraCaixa()) {
                if ("Financeiro".equals(formaPgto.getTpLanc())) {
                    // One open title per Financeiro payment: value, total and balance equal the
                    // payment, with nothing paid and no interest or fine. The title type follows
                    // the document type, S giving R and any other type giving P.
                    Financeiro titulo = new Financeiro();
                    titulo.setIdEmpresa(this.doc.getIdEmpresa());
                    titulo.setTipoDoc(doc.getTipoDoc());
                    titulo.setNumero(this.doc.getNumero());
                    titulo.setSerie(this.doc.getSerie());
                    titulo.setParcela(pagamento.getParcela());
                    titulo.setDataEmissao(this.doc.getDataEmissao());

                    titulo.setDataVencimento(pagamento.getDataLanc());
                    titulo.setTipo(this.doc.getTipo() == DocUtil.Tipo.S ? FinanceiroUtil.Tipo.R : FinanceiroUtil.Tipo.P);
                    titulo.setSituacao(FinanceiroUtil.Situacao.A);
                    titulo.setIdCliForn(this.doc.getIdCliForn());
                    titulo.setNomeCliForn(this.doc.getNomeCliForn());
                    titulo.setVlrTitulo(valor);
                    titulo.setVlrAcrescimo(BigDecimal.ZERO);
                    titulo.setVlrDesconto(BigDecimal.ZERO);
                    titulo.setVlrTotal(valor);
                    titulo.setVlrPago(BigDecimal.ZERO);
                    titulo.setVlrSaldo(valor);
                    titulo.setIdPlanoConta(doc.getParams().getPDVIdPlanoConta());
                    titulo.setIdCentroCusto(doc.getParams().getPDVIdCentroCusto());
                    titulo.setFormaPagamento(Optional.ofNullable(formaPgto));
                    titulo.setIdFormaPag(formaPgto.getId());
                    titulo.setNomeFormaPag(formaPgto.getNome());
                    if (formaPgto.getBanco().isPresent()) {
                        titulo.setIdBanco(formaPgto.getBanco().get().getId());
                    }
                    titulo.setBanco(formaPgto.getBanco());
                    titulo.setIdVen(this.doc.getIdVendedor());
                    titulo.setNomeVen(this.doc.getNomeVendedor());
                    titulo.setJuros(BigDecimal.ZERO);
                    titulo.setMulta(BigDecimal.ZERO);
                    titulo.setBarras(barras);
                    this.doc.getFinanceiro().add(titulo);
                }

                if (formaPgto.getTpLanc().equals("Caixa")) {
                    // One cash entry per Caixa payment, dated now, recording the value net of the
                    // change that payment produced.
                    Caixa lanc = new Caixa();

                    lanc.setTipoDoc(doc.getTipoDoc());
                    lanc.setNumero(this.doc.getNumero());
                    lanc.setSerie(this.doc.getSerie());
                    lanc.setIdEmpresa(this.doc.getIdEmpresa());
                    lanc.setDataLanc(LocalDate.now());
                    lanc.setHoraLanc(LocalTime.now());
                    String descricao = "Recebimento em " + formaPgto.getNome() + ", PDV n° " + this.doc.getNumero() + ", Cliente " + this.doc.getIdCliForn() + " - " + this.doc.getNomeCliForn();
                    lanc.setDescricao(descricao);
                    lanc.setTipo(CaixaUtil.Tipo.R);
                    lanc.setVlrSaida(BigDecimal.ZERO);

                    // A missing change counts as zero. Cash of 100 on a total of 80 with no
                    // earlier rows has a change of 20, so the entry is 80.
                    BigDecimal vlrTroco = Optional.ofNullable(pagamento.getVlrTroco()).orElse(BigDecimal.ZERO);

                    lanc.setVlrEntrada(valor.subtract(vlrTroco));
                    lanc.setIdPlanoConta(doc.getParams().getPDVIdPlanoConta());
                    lanc.setIdCentroCusto(doc.getParams().getPDVIdCentroCusto());
                    lanc.setFormaPagamento(Optional.ofNullable(formaPgto));
                    lanc.setIdFormaPag(formaPgto.getId());
                    if (formaPgto.getBanco().isPresent()) {
                        lanc.setIdBanco(formaPgto.getBanco().get().getId());
                    }
                    lanc.setBanco(formaPgto.getBanco());
                    doc.getCaixa().add(lanc);
                }
            }

        });
        // The document's change is read from the label that calularRecebimentoTotais wrote last.
        this.doc.setVlrTroco(FormatterUtil.currency(this.jlTrocoValor.getText()));
    }

    /**
     * Parses text in the day/month/year pattern and returns it formatted the same way; invalid
     * text throws DateTimeParseException instead of returning a flag.
     */
    public String isDateValid(String strDate) {

        // formatting the dateString to convert it into a Date
        DateTimeFormatter formato = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        LocalDate dataLanc = LocalDate.parse(strDate, formato);

        return dataLanc.format(formato);
    }

    /**
     * Sums the value column by parsing each cell's text, adds the change shown, and writes the
     * result to the received label. calularRecebimentoTotais writes the same label as the plain
     * sum, without the change.
     */
    public void atualizaVlrRecebido() {

        BigDecimal vlrTroco = FormatterUtil.currency(this.jlTrocoValor.getText());

        BigDecimal soma = BigDecimal.ZERO;
        for (int i = 0; i < this.jtPagamentos.getRowCount(); i++) {
            BigDecimal valor = FormatterUtil.currency(String.valueOf(this.jtPagamentos.getValueAt(i, 2)));
            soma = soma.add(valor);
        }

        //Atualizando vlr. recebido.
        this.jlVlrRecebido.setText(FormatterUtil.currency(soma.add(vlrTroco)));

    }

    /**
     * Delete without Ctrl and a click on the Remove label both use this overload.
     */
    public void removerPagamento() {
        removerPagamento(true);
    }

    /**
     * An empty table does nothing. With rows but none selected, the user is warned and focus goes
     * to the table. Removing a row recomputes the totals and refills the value field with the new
     * pending amount.
     */
    public void removerPagamento(boolean validarTef) {
        if (this.jtPagamentos.getRowCount() > 0) {
            //Verifica se uma linha da tabela está selecionada
            int linha = jtPagamentos.getSelectedRow();
            if (linha < 0) {
                ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Atenção", "Selecione o pagamento que deseja Excluir!").get();
                jtPagamentos.requestFocus();
            } else {
                this.tableModelPagamento.remove(linha);
                this.calularRecebimentoTotais();
                this.focoRecebimento();
            }
        }
    }

    /**
     * Runs before any payment is added: the typed value must be above zero, and a CREDITO_LOJA
     * method needs a linked consumer. A value above the pending amount passes and becomes change.
     */
    public boolean validaVlrPagamento() {
        FormaPagamento formaPgto = formaPagamentoSelecionada;

        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());
        if (vlrReceber.compareTo(BigDecimal.ZERO) <= 0) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Atenção", "Valor recebido não informado!").get();
            focoRecebimento();
            return false;
        }

        BigDecimal vlrPendente = FormatterUtil.currency(this.jlPendenteValor.getText());
        if ((vlrPendente.compareTo(BigDecimal.ZERO) == 1) && (vlrReceber.compareTo(BigDecimal.ZERO) <= 0)) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Atenção", "Pagamento pendente!").get();
            focoRecebimento();
            return false;
        }

        // The method's type code is looked up in TipoPagamentoEnum; CREDITO_LOJA with no customer
        // is refused.
        if ((TipoPagamentoEnum.CREDITO_LOJA.equals(TipoPagamentoEnum.getByCodigo(formaPgto.getTpPag()))) && cliente == null) {
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Atenção", "Cliente não informado!").get();
            focoRecebimento();
            return false;
        }

        return true;
    }

    /**
     * Received is the sum of the table; change is whatever exceeds the total and pending is
     * whatever is left, each floored at zero. A total of 80 with 100 received gives change 20 and
     * pending 0; with 50 received, change 0 and pending 30.
     */
    private void calularRecebimentoTotais() {
        BigDecimal vlrRecebido = this.tableModelPagamento.getData().stream().map(Pagamento::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal vlrTotal = FormatterUtil.currency(this.jlVlrTotal.getText());

        BigDecimal vlrTroco = vlrRecebido.subtract(vlrTotal).max(BigDecimal.ZERO);
        BigDecimal vlrPendente = vlrTotal.subtract(vlrRecebido).max(BigDecimal.ZERO);

        this.jlVlrRecebido.setText(FormatterUtil.currency(vlrRecebido, FormatterUtil.DFD));
        this.jlPendenteValor.setText(FormatterUtil.currency(vlrPendente, FormatterUtil.DFD));
        this.jlTrocoValor.setText(FormatterUtil.currency(vlrTroco, FormatterUtil.DFD));
    }

    /**
     * Builds a row for the given method, value and due date; its installment number is the row
     * count plus one at this moment.
     */
    private Pagamento getRecebimento(FormaPagamento formaPagamento, BigDecimal valor, LocalDate dataLancamento) {
        Pagamento pagamento = new Pagamento();
        int linhas = this.tableModelPagamento.getRowCount();

        // Same code layout as in preparaDocumentoGravar, which builds it again for the title using
        // the renumbered installment.
        if ("Financeiro".equals(formaPagamento.getTpLanc())) {
            String barras = "4" + StringUtils.leftPad(String.valueOf(this.doc.getNumero()), 5, "0") // N° Doc
                    + StringUtils.leftPad(this.doc.getSerie(), 3, "0") // Série
                    + StringUtils.leftPad(String.valueOf(linhas + 1), 3, "0") // Parcela
                    + String.valueOf(dataLancamento).replaceAll("\\D", ""); // Vencimento

            pagamento.setBarras(barras);
        }

        pagamento.setTipoDoc(doc.getTipoDoc());
        pagamento.setNumero(this.doc.getNumero());
        pagamento.setSerie(this.doc.getSerie());
        pagamento.setFormaPagamento(formaPagamento);
        pagamento.setIdFormaPag(formaPagamento.getId());
        pagamento.setTpPag(formaPagamento.getTpPag());
        pagamento.setParcela(linhas + 1);
        pagamento.setNomeFormaPag(formaPagamento.getNome());
        pagamento.setTipo(formaPagamento.getTpLanc());
        pagamento.setValor(valor);

        // Change for this row counts the rows already present plus this value against the total:
        // with a total of 80, a card row of 30 and then cash of 100, the cash row gets 30 + 100 -
        // 80 = 50.
        BigDecimal vlrRecebido = this.tableModelPagamento.getData().stream().map(Pagamento::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal vlrTotal = FormatterUtil.currency(this.jlVlrTotal.getText());
        BigDecimal vlrTroco = vlrRecebido.add(valor).subtract(vlrTotal).max(BigDecimal.ZERO);

        pagamento.setVlrTroco(vlrTroco);
        // Emission date is today; preparaDocumentoGravar sorts by it when renumbering.
        pagamento.setDataEmissao(LocalDate.now());
        pagamento.setHoraEmissao(LocalTime.now());
        pagamento.setDataLanc(dataLancamento);
        return pagamento;

    }

    /**
     * After validation the add button is disabled. Immediate methods add one row at once, while
     * Financeiro opens the installment card, and the button comes back once installments are added
     * or Escape cancels them.
     */
    private void receberPagamento() {
        if (this.validaVlrPagamento()) {
            this.jbReceberPagamento.setEnabled(false);
            FormaPagamento formaPgto = formaPagamentoSelecionada;
            // Caixa, Não Controla and both card types add a single row dated today; any other type
            // matches no case.
            switch (formaPgto.getTpLanc()) {
                case "Caixa" ->
                    receberDinheiro(formaPgto);
                case "Não Controla" ->
                    receberDinheiro(formaPgto);
                case "Cartão Crédito" ->
                    receberDinheiro(formaPgto);
                case "Cartão Débito" ->
                    receberDinheiro(formaPgto);
                case "Financeiro" ->
                    receberFinanceiro(formaPgto);
            }
        }
    }

    /**
     * Adds the typed value as one payment dated today, then recomputes the totals, scrolls to the
     * new row, enables the button again and refills the value field.
     */
    private void receberDinheiro(FormaPagamento formaPgto) {
        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

        this.tableModelPagamento.add(getRecebimento(formaPgto, vlrReceber, LocalDate.now()));
        this.calularRecebimentoTotais();
        this.jtPagamentos.descerAteUltimaLinha();
        this.jbReceberPagamento.setEnabled(true);
        this.focoRecebimento();
    }

    /**
     * A term payment cannot exceed what is pending: with 40 pending and 50 typed the change would
     * be 10, so the row is refused and the button is enabled again.
     */
    private void receberFinanceiro(FormaPagamento formaPgto) {

        BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());

        BigDecimal vlrRecebido = this.tableModelPagamento.getData().stream().map(Pagamento::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal vlrTotal = FormatterUtil.currency(this.jlVlrTotal.getText());
        BigDecimal vlrTroco = vlrRecebido.add(vlrReceber).subtract(vlrTotal).max(BigDecimal.ZERO);

        if (vlrTroco.compareTo(BigDecimal.ZERO) == 1) {
            this.jbReceberPagamento.setEnabled(true);
            ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Atenção", "Pagamento a prazo não gera troco!").get();
            return;
        }

        // Otherwise the installment card opens with one installment and a proposed first due date.
        // The typed value stays in the hidden value field, where receberParcelas reads it.
        this.showCardRecebimento("parcela");

        this.jtfNParcela.setText("1");
        this.jtfNParcela.requestFocus();

        // An interval of 0 proposes one month ahead, passed through DataUtil.setDiaMes when the
        // method has a due day and through DataUtil.isDiaUtil when isForcaDiaUtil is set. Any
        // other interval adds that many days to today.
        if (formaPgto.getIntervalo() == 0) {
            // intervalo de um mês
            LocalDate dataAtual = LocalDate.now();
            dataAtual = dataAtual.plusMonths(1);
            if (formaPgto.getDiaVencimento() != 0) {
                dataAtual = DataUtil.setDiaMes(dataAtual, formaPgto.getDiaVencimento());
            }

            if (formaPgto.isForcaDiaUtil()) {
                dataAtual = DataUtil.isDiaUtil(dataAtual);
            }

            this.dpLancamento.setDate(dataAtual);
        } else {
            LocalDate dataAtual = LocalDate.now();
            dataAtual = dataAtual.plusDays(formaPgto.getIntervalo());
            if (formaPgto.isForcaDiaUtil()) {
                dataAtual = DataUtil.isDiaUtil(dataAtual);
            }
            this.dpLancamento.setDate(dataAtual);
        }
    }

    /**
     * Splits the typed value into the requested number of rows for the selected method.
     */
    private void receberParcelas() {
        if (this.validaVlrPagamento()) {
            // Text that is not a number makes Integer.parseInt throw NumberFormatException.
            int parcela = StringUtils.isBlank(jtfNParcela.getText()) ? 0 : Integer.parseInt(jtfNParcela.getText());
            // Zero installments, or none typed, adds nothing and leaves the installment card open.
            if (parcela != 0) {
                FormaPagamento formaPgto = formaPagamentoSelecionada;

                BigDecimal vlrReceber = FormatterUtil.currency(jtfVlrReceber.getText());
                BigDecimal qtdeParcelas = new BigDecimal(parcela);

                // Each share is rounded down to cents and the last share takes the rest, so the
                // rows add up to the value: 100.00 in 3 gives 33.33, 33.33 and 33.34.
                BigDecimal valorParcela = vlrReceber.divide(qtdeParcelas, 2, RoundingMode.DOWN);
                BigDecimal valorParcial = valorParcela.multiply(qtdeParcelas.subtract(BigDecimal.ONE));
                BigDecimal ultimaParcela = vlrReceber.subtract(valorParcial);

                // The first due date is the picker's date, passed through DataUtil.setDiaMes when
                // the method has a nonzero due day.
                LocalDate dataVencimento = this.dpLancamento.getDate();
                if (formaPgto.getDiaVencimento() != 0) {
                    dataVencimento = DataUtil.setDiaMes(this.dpLancamento.getDate(), formaPgto.getDiaVencimento());
                }

                LocalDate dataParcelaVencimento = dataVencimento;

                // Monthly split, chosen when the interval is 0; three installments fall on the
                // first date, then one and two months after it.
                if (formaPgto.getIntervalo() == 0) {
                    for (int i = 1; i <= parcela; i++) {
                        if (formaPgto.isForcaDiaUtil()) {
                            dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                        }

                        if (i == parcela) {
                            this.tableModelPagamento.add(getRecebimento(formaPgto, ultimaParcela, dataParcelaVencimento));
                        } else {
                            this.tableModelPagamento.add(getRecebimento(formaPgto, valorParcela, dataParcelaVencimento));
                        }

                        // Each date steps i months from the first due date, not from the
                        // business-day result, so a shift on one installment never carries into
                        // the next, and a day of 31 cut to 28 or 30 in a shorter month comes back.
                        dataParcelaVencimento = dataVencimento.plusMonths(i);
                    }
                } else {
                    // Fixed-day split: each step adds the interval to the previous unshifted date,
                    // so an isDiaUtil shift never carries over. An interval of 30 gives the first
                    // date, then plus 30 and plus 60 days, each passed through isDiaUtil when
                    // required.
                    for (int i = 1; i <= parcela; i++) {
                        if (formaPgto.isForcaDiaUtil()) {
                            dataParcelaVencimento = DataUtil.isDiaUtil(dataParcelaVencimento);
                        }

                        if (i == parcela) {
                            this.tableModelPagamento.add(getRecebimento(formaPgto, ultimaParcela, dataParcelaVencimento));
                        } else {
                            this.tableModelPagamento.add(getRecebimento(formaPgto, valorParcela, dataParcelaVencimento));
                        }

                        dataParcelaVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
                        dataVencimento = dataVencimento.plusDays(formaPgto.getIntervalo());
                    }
                }

                // Afterwards the value card returns, with the new pending amount filled in.
                this.calularRecebimentoTotais();
                this.jtPagamentos.descerAteUltimaLinha();
                this.showCardRecebimento("receber");
                this.jbReceberPagamento.setEnabled(true);
                this.focoRecebimento();
            }
        }
    }

    /**
     * Fills the value field with the pending amount and selects it so that typing replaces it;
     * when nothing is pending, the field shows a zero amount.
     */
    private void focoRecebimento() {
        BigDecimal vlrPendente = FormatterUtil.currency(this.jlPendenteValor.getText());
        this.jtfVlrReceber.setText(FormatterUtil.currency(vlrPendente, FormatterUtil.DFD));
        this.jtfVlrReceber.requestFocus();
        this.jtfVlrReceber.selectAll();
    }

}
