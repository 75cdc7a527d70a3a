/*
 * Shows sales orders of type PDV in a filterable table and runs the actions on the selected one:
 * preview or print, sending, editing, duplicating, cancelling or reopening, deleting, delivery
 * status, conditional return and note generation. The constructor wires the components, applies
 * permissions, loads params and the payment forms, then loads the table. Filter edits restart a
 * one-shot 500 ms timer. That timer, the combos and the buttons call carregarTabela, which cancels
 * any running load, builds a where clause on a SwingWorker and refills tableModelDoc in done().
 * Actions read the selected row and copy params into the Doc before controller or print calls.
 */
package info.valnodor.erp.view.venda.pdv;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonCancelar;
import info.valnodor.erp.components.button.ButtonEnviar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonExibirTudo;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNFCe;
import info.valnodor.erp.components.button.ButtonNFe;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrevisualizar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonStatus;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.datetime.event.DateSelectionListener;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.PDVCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FinanceiroController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
import info.valnodor.erp.entity.MovDoc;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.service.EmailService;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.EnviosUtil;
import info.valnodor.erp.view.venda.GerarMultiplosDoc;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmPedidos extends JInternalFrame {

    /**
     * Used by the delete, cancel/reopen and status promise tasks to record a failure before the
     * toast reports it.
     */
    private final static Logger log = LoggerFactory.getLogger("FrmPedidos");

    /**
     * Serves every data call in this frame: the table load, the find before edit, duplicate and
     * note generation, the delete, cancel/reopen and the delivery status save.
     */
    private final DocController docController = new DocController();
    /**
     * Only queried by imprimirConfissaoDivida, to check whether the selected order has open
     * receivables.
     */
    private final FinanceiroController financeiroController = new FinanceiroController();
    /**
     * Feeds comboboxFormaPgto. The chosen entry becomes the payment argument of carregarTabela's
     * query.
     */
    private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();
    private final ParametroController parametroController = new ParametroController();
    /**
     * Loaded once in the constructor from the keys in the filter list, and null until then. It is
     * copied into each Doc before find, print, send, delete, cancel and status calls.
     */
    private Parametros params;
    /**
     * Permission for the order screen, resolved in the constructor. excluir reads it again, and so
     * does getModeloPDV when it re-enables the edit controls.
     */
    private Permissao permissao;

    //Pesquisa rapida
    private Pessoa cliente;

    // Variaveis de uso do programador
    private SwingWorker<List<Doc>, Void> worker;

    //Cria anotacoes de classe Doc para cada linha&coluna da tabela
    AnnotationResolver resolverDoc = new AnnotationResolver(Doc.class);
    /**
     * The string lists the Doc fields shown as columns, in order; text after a colon is the column
     * title. tableColumnAdjuster sizes columns by title, and processarEntregaStatus finds the
     * "Atendimento" column by title, so renaming a title here breaks those lookups.
     */
    final ObjectTableModel<Doc> tableModelDoc = new ObjectTableModel<>(resolverDoc, "numero,serie,idCliForn:Cliente,nomeCliForn:Nome Cliente,situacao,vlrTotal,dataEmissao:Data Emissão,dataSaida:Data Entrega,horaSaida:Hora Entrega,status:Atendimento,nomeVendedor:Vendedor,observacao1:Observação");

    /**
     * Debounce timer for the filters. Its action listener and setRepeats(false) are set in the
     * constructor, so each restart moves the single load to 500 ms after the latest change.
     */
    private Timer timerCarregarTabela = new Timer(500, null);
    /**
     * Attached to the number and client text fields. Every insert, removal or attribute change
     * restarts the timer, so typing "123" quickly runs one load 500 ms after the last key instead
     * of three loads.
     */
    private final DocumentListener documentoListenerCarregarTabela = new DocumentListener() {
        public void insertUpdate(DocumentEvent e) {
            timerCarregarTabela.restart();
        }

        public void removeUpdate(DocumentEvent e) {
            timerCarregarTabela.restart();
        }

        public void changedUpdate(DocumentEvent e) {
            timerCarregarTabela.restart();
        }
    };

    /**
     * Evento para carregar tabela a medida que alguém alterar forma pagamento
     */
    private final ItemListener formaPagamentoListenerCarregarTabela = evt -> {
        // The combo fires DESELECTED for the old entry and SELECTED for the new one. Reacting to
        // SELECTED alone keeps one restart per change.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            timerCarregarTabela.restart();
        }
    };

    /**
     * Evento para carregar tabela a medida que alguém alterar o periodo de emissao
     */
    private final DateSelectionListener dpListenerCarregarTabela = de -> {
        // exibirTudo removes this listener while it sets its own range and then adds it back, so
        // that reset does not queue an extra timed load on top of its direct one.
        timerCarregarTabela.restart();
    };

    /**
     * Creates new form FrmPedidos
     */
    public FrmPedidos() {
        // Must run first, because it creates every component the rest of the constructor
        // configures.
        initComponents();
        //Adiciona listener de teclas de atalho por componente
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c
                -> c.addKeyListener(new KeyAdapter() {
                    // Bound on key release to every JComponent in the content pane, so the
                    // shortcuts work whichever filter or button has focus. A button disabled by
                    // permissions ignores doClick, so Delete, F2 and F12 do nothing for users
                    // without those rights.
                    public void keyReleased(KeyEvent evt) {
                        // In a text field, Delete removes the order only when the field is empty
                        // or Ctrl is held, so deleting characters does not ask.
                        if (evt.getKeyCode() == KeyEvent.VK_DELETE
                                && (!(c instanceof JTextField textField) || textField.getText().isEmpty() || evt.isControlDown())) {
                            jbExcluir.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F2) {
                            jbAlterar.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F3) {
                            // F3 goes through the popup item, so it reaches cancelarOuReabrir with
                            // its confirmation.
                            popSituacao.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F4) {
                            // F4 previews with no explicit model. Direct printing and the debt
                            // confession are only on the button's menu.
                            jbPrevisualizar.getMainButton().doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F5) {
                            // F5 reloads at once, skipping the debounce timer.
                            carregarTabela();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F6) {
                            // F6 goes through the popup item to devolucaoCondicional, which
                            // refuses orders that are not conditional.
                            popDevCond.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F7) {
                            // F7 clicks the main part of the status button, which is wired to
                            // entregaStatus.
                            jbStatus.getMainButton().doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_F12) {
                            jbGerarNFCE.doClick();
                        }
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            // ESC closes the frame. The close listener then clears the singleton.
                            dispose();
                        }
                        // Move o focus para jTable, para navegar sobre a mesma sem precisar do mouse.
                        if (!"tableDocs".equals(c.getName()) && (evt.getKeyCode() == KeyEvent.VK_UP || evt.getKeyCode() == KeyEvent.VK_DOWN)) {
                            // Any component other than the table, which initComponents names
                            // "tableDocs", hands focus to the table on Up or Down so rows can be
                            // walked from the keyboard. The table itself keeps its normal arrow
                            // handling.
                            jTable.requestFocus();
                        }
                    }
                }));
        // FlatLaf style classes for the button bar background and the borders of the summary
        // strip.
        jPanel2.putClientProperty("FlatLaf.styleClass", "surface-ground");
        jPanel4.putClientProperty("FlatLaf.styleClass", "border-secondary-1-0-1-0");
        //Oculta botao para remover cliente, so mostra se for escolhido um cliente
        jbRemoverCliente.setVisible(false);
        //Controle De Acesso
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Vendas-PedidoDeVenda"))
                .findFirst().orElse(new Permissao());
        // A user without a "Vendas-PedidoDeVenda" entry gets a fresh Permissao, and its flags
        // decide. When a flag is off, the matching button is disabled and its popup item hidden.
        boolean isAlterar = permissao.isAlterar();
        jbAlterar.setEnabled(isAlterar);
        popAlterar.setVisible(isAlterar);
        boolean isExcluir = permissao.isExcluir();
        jbExcluir.setEnabled(isExcluir);
        popExcluir.setVisible(isExcluir);
        
        // Note permissions come from their own screen entries. Only the include right is checked,
        // because these buttons start new notes.
        Permissao NFCE = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Vendas-NFCE"))
                .findFirst().orElse(new Permissao());
        jbGerarNFCE.setEnabled(NFCE.isIncluir());

        Permissao NFE = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Vendas-NFE"))
                .findFirst().orElse(new Permissao());
        jbGerarNFE.setEnabled(NFE.isIncluir());
        
        // The multi-document screen serves both note types, so it is enabled when the user may
        // include at least one of them.
        jbGerarDocumentos.setEnabled(NFE.isIncluir()||NFCE.isIncluir());
                
        //Insere modelo para manipulacao da tabela
        jTable.setModel(tableModelDoc);
        // Aplicando opcoes do popup menu header na pagina de pedido pdv
        jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "FrmPedidos"));
        // Aplicando efeito na fonte
        PDVCellRenderer renderer = new PDVCellRenderer();
        // The same renderer is set as the Object default and then explicitly on every column, so
        // columns whose class is not Object still use it.
        jTable.setDefaultRenderer(Object.class, renderer);
        //Formata por coluna em todas as colunas
        IntStream.range(0, jTable.getColumnCount()).forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));
        //Ajustar o tamanho da coluna
        TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
        // The widths that follow are looked up by column title, so they must match the titles
        // defined by tableModelDoc.
        tableColumnAdjuster.setDynamicAdjustment(true);
        //Ajusta largura da tabela
        tableColumnAdjuster.adjustColumn("Número", 65);
        tableColumnAdjuster.adjustColumn("Série", 40);
        tableColumnAdjuster.adjustColumn("Cliente", 60);
        tableColumnAdjuster.adjustColumn("Nome Cliente", 300);
        tableColumnAdjuster.adjustColumn("Situação", 95);
        tableColumnAdjuster.adjustColumn("Valor Total", 100);
        tableColumnAdjuster.adjustColumn("Data Emissão", 90);
        tableColumnAdjuster.adjustColumn("Data Entrega", 90);
        tableColumnAdjuster.adjustColumn("Hora Entrega", 90);
        tableColumnAdjuster.adjustColumn("Atendimento", 90);
        tableColumnAdjuster.adjustColumn("Vendedor", 120);
        tableColumnAdjuster.adjustColumn("Observação", 400);
        //Somente Numeros
        jtfClienteCod.somenteNumeros();
        // Preferences written by this frame: "consulta.pdv.exibir.devolvidos" by the checkbox
        // handler, and "consulta.pdv.exibir.tudo" by exibirTudo. Their defaults are true and 3.
        boolean exibirDevolvidos = ErpApplication.EProp.prop().getBoolean("consulta.pdv.exibir.devolvidos", true);
        jcbExibirDevolvidos.setSelected(exibirDevolvidos);
        int ultimosMeses = ErpApplication.EProp.prop().getInt("consulta.pdv.exibir.tudo", 3);
        jsLimitarUltimosMeses.getModel().setValue(ultimosMeses);
        LocalDate hoje = LocalDate.now();
        // At startup, zero months means no emission filter at all, while exibirTudo treats zero as
        // the last year. With 3, the range runs from today minus three months up to today.
        if (ultimosMeses == 0) {
            dpPeriodoEmissao.clearSelectedDate();
        } else {
            dpPeriodoEmissao.setSelectedDateRange(hoje.minusMonths(ultimosMeses), hoje);
        }
        //Adiciona itens no menu do botao entrega status
        jbStatus.actionPerformed(e -> entregaStatus());
        //Adiciona item e  chama método de devolução de condicional.
        jbStatus.addMenuItem("Devolução do Condicional (F6)", "icons/svg/assignment_return.svg", e -> devolucaoCondicional());

        // Main action of the send button. It passes the selected order, with params set, to
        // EnviosUtil, and does nothing without a selection.
        jbEnviar.actionPerformed(e -> {
            int linha = jTable.getSelectedRow();
            if (linha != -1) {
                Doc doc = tableModelDoc.getValue(linha);
                doc.setParams(params);
                EnviosUtil.monta(doc);
            }
        });
        // E-mail menu entry. enviarEmailPDV asks for confirmation first, and solicitaEmail is
        // passed as false.
        jbEnviar.addMenuItem("Enviar via e-mail", "icons/svg/send.svg", e -> {
            int linha = jTable.getSelectedRow();
            if (linha != -1) {
                Doc doc = tableModelDoc.getValue(linha);
                enviarEmailPDV(doc, false);
            }
        });

        // A click on the button previews. The first menu entry sends the same report straight to
        // the printer.
        jbPrevisualizar.actionPerformed(e -> imprimirOuPrevisualizar(false));
        jbPrevisualizar.addMenuItem("Imprimir pedido de venda", "icons/svg/print.svg", e -> imprimirOuPrevisualizar(true));
        jbPrevisualizar.addMenuItem("Imprimir confissão de divida", e -> imprimirConfissaoDivida());
        jbPrevisualizar.addSeparator();
        // The group makes the model entries mutually exclusive. Each click stores that entry as
        // the user's default print model.
        ButtonGroup bgModelosImpressao = new ButtonGroup();
        // These names are stored as the user's default. They are also the strings the popup model
        // entries pass to imprimirOuPrevisualizar, so keep both sets in step when adding a model.
        List<String> modelos = Arrays.asList("Folha A4", "Elgin I7", "Bobina 8mm", "Bobina 58mm", "Meia Pagina", "Meia Pagina 2vias");
        JRadioButtonMenuItem[] radioButtonItems = modelos.stream()
                .map(modelo -> criarRadioButtonMenuItem(modelo, bgModelosImpressao))
                .toArray(JRadioButtonMenuItem[]::new);
        jbPrevisualizar.addMenu("Modelo de impressão padrão", "icons/svg/newsmode.svg", radioButtonItems);

        jtfNumeroDoc.somenteNumeros();
        jtfClienteCod.somenteNumeros();

        // Keys passed to parametroController.getAll to build params, the parameter set that every
        // action of this frame copies into its Doc.
        List<String> filtro = new ArrayList<>();
        filtro.add("FOPCSISTEMA-NFe-UTALKTOKEN");
        filtro.add("FOPCSISTEMA-PDV-GERACAIXA");
        filtro.add("FOPCSISTEMA-PDV-BAIXAESTOQUE");
        filtro.add("FOPCSISTEMA-PDV-CONDITIONALTRACKS");
        filtro.add("FOPCSISTEMA-PDV-LAYOUT");
        filtro.add("FOPCSISTEMA-PDV-MODELOIMPRESSAO");
        filtro.add("FOPCSISTEMA-FINRECEBER-JUROS");
        filtro.add("FOPCSISTEMA-FINRECEBER-MULTA");
        filtro.add("FOPCSISTEMA-PDV-MSGCONFISSAO");

        // Parametros
        params = parametroController.getAll(filtro);

        // Carrega forma de pagamento
        comboboxFormaPgto();

        // Puts focus in the order-number field when the frame is shown, so typing a number starts
        // filtering at once.
        jtfNumeroDoc.addAncestorListener(new RequestFocusListener());

        //Delay apos ultima logica acontecer para fazer a pesquisa, para não lentecia no banco
        timerCarregarTabela.setRepeats(false);
        // The only consumer of the debounce timer. With repeats off, it runs once per burst of
        // restarts.
        timerCarregarTabela.addActionListener((ae) -> {
            carregarTabela();
        });
        //Atualizar lista ao alterar os filtros
        jtfNumeroDoc.getDocument().addDocumentListener(documentoListenerCarregarTabela);
        // The client fields lose this listener while a searched client is set, and get it back in
        // jbRemoverClienteActionPerformed.
        jtfClienteCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
        jtfClienteNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
        // Attached after comboboxFormaPgto has filled and selected the combo, so that initial fill
        // does not trigger a load.
        jcbFormaPag.addItemListener(formaPagamentoListenerCarregarTabela);
        // A date selection restarts the timer, just as the text filters do.
        dpPeriodoEmissao.addDateSelectionListener(dpListenerCarregarTabela);
        // Carregar tabela na inicialização
        carregarTabela();

    }

    /**
     * Builds one model entry. Selecting it stores the name under "valnodor.usuario.<user
     * id>.modeloImpressaoPdv", and it starts checked when that property already equals the name.
     * With nothing stored, the default "" matches no name, so no entry is checked.
     */
    private JRadioButtonMenuItem criarRadioButtonMenuItem(String modelo, ButtonGroup bgModelosImpressao) {
        JRadioButtonMenuItem rbItem = jbPrevisualizar.radioButtonMenuItem(modelo,
                e -> ErpApplication.EProp.setProp(String.format("valnodor.usuario.%s.modeloImpressaoPdv", FrmPrincipal.getUsuarioAtual().getId()), modelo));

        String selecionado = ErpApplication.EProp.prop().getString(String.format("valnodor.usuario.%s.modeloImpressaoPdv", FrmPrincipal.getUsuarioAtual().getId()), "");

        rbItem.setSelected(modelo.equals(selecionado));

        bgModelosImpressao.add(rbItem);

        return rbItem;
    }

    /**
     * Lazy single instance. formInternalFrameClosed resets the field, so reopening after a close
     * builds a fresh frame with fresh permissions and parameters.
     */
    public static FrmPedidos getInstancia() {
        if (instancia == null) {
            instancia = new FrmPedidos();
        }
        return instancia;
    }
    // Singleton
        private static FrmPedidos instancia;

    /**
     * Este metodo carrega forma de pagamento diretamente do banco para
     * combobox.
     */
    public void comboboxFormaPgto() {
        // Rebuilds the combo from scratch. Entry 0 is the placeholder FormaPagamento.empty(),
        // followed by every form from the controller. carregarTabela passes whichever entry is
        // selected, the placeholder included. When this runs after the constructor has attached
        // the payment listener, the selection changes it causes restart the debounce timer.
        jcbFormaPag.removeAllItems();
        jcbFormaPag.addItem(FormaPagamento.empty());
        List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();
        formasPagamento.stream().forEach(f -> jcbFormaPag.addItem(f));
        jcbFormaPag.setSelectedIndex(0);
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of
     * this method is always regenerated by the Form Editor.
     */
        @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout code: creates the popup menu, the filters, the summary labels, the table with its
        // loading card and the button bar, and wires each event to the handler methods below.
        jpmConsultaPedido = new JPopupMenu();
        popImp = new JMenuItem();
        popImpConf = new JMenuItem();
        popModelosImpressao = new JMenu();
        popPadrao = new JMenuItem();
        popMeiaPagina = new JMenuItem();
        popMeiaPagina2Via = new JMenuItem();
        popElginI7 = new JMenuItem();
        popBobina8mm = new JMenuItem();
        jSeparator4 = new JPopupMenu.Separator();
        popDuplicar = new JMenuItem();
        popEnviarEmail = new JMenuItem();
        jSeparator5 = new JPopupMenu.Separator();
        popAlterar = new JMenuItem();
        popSituacao = new JMenuItem();
        popStatus = new JMenuItem();
        popDevCond = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        popExcluir = new JMenuItem();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jPanel3 = new JPanel();
        jcbFormaPag = new JComboBox<>();
        jLabel11 = new JLabel();
        jcbStatus = new JComboBox<>();
        jLabel10 = new JLabel();
        jcbSituacao = new JComboBox<>();
        jLabel4 = new JLabel();
        jLabel3 = new JLabel();
        jsLimitarUltimosMeses = new JSpinner();
        jLabel9 = new JLabel();
        jLabel6 = new JLabel();
        jtfClienteCod = new ETextField();
        jtfClienteNome = new ETextField();
        jLabel8 = new JLabel();
        jftfPeriodoEmissao = new JFormattedTextField();
        jLabel12 = new JLabel();
        jLabel13 = new JLabel();
        jcbExibirDevolvidos = new JCheckBox();
        jbBuscar = new ButtonPesquisar();
        jbExibirTudo = new ButtonExibirTudo();
        jbBuscarCliente = new ButtonPesquisar();
        jbRemoverCliente = new ButtonRemover();
        jtfNumeroDoc = new ETextField();
        jPanel4 = new JPanel();
        jlInfoVlrTotal1 = new JLabel();
        jlInfoRegistros = new JLabel();
        jlInfoVlrTotal = new JLabel();
        jlValor = new JLabel();
        jPanel5 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        panelCarregando1 = new PanelCarregando();
        jPanel2 = new JPanel();
        jbExcluir = new ButtonExcluir();
        jbFechar = new ButtonFechar();
        jbAlterar = new ButtonAlterar();
        jbCancelar = new ButtonCancelar();
        jbEnviar = new ButtonEnviar();
        jbStatus = new ButtonStatus();
        jbGerarNFE = new ButtonNFe();
        jbGerarNFCE = new ButtonNFCe();
        jbGerarDocumentos = new ButtonPrimary();
        jbPrevisualizar = new ButtonPrevisualizar();

        // Keeps keyboard focus traversal inside the popup while it is open.
        jpmConsultaPedido.setFocusCycleRoot(true);

        popImp.setIcon(new IconSvg("icons/svg/print.svg"));
        popImp.setText("Imprimir");
        popImp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popImpActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popImp);

        popImpConf.setText("Imprimir Confissão de Dívida");
        popImpConf.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popImpConfActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popImpConf);

        popModelosImpressao.setText("Modelos de Impressão");
        popModelosImpressao.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

        popPadrao.setText("Padrão A4");
        popPadrao.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popPadrao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popPadraoActionPerformed(evt);
            }
        });
        popModelosImpressao.add(popPadrao);

        popMeiaPagina.setText("Meia Pagina");
        popMeiaPagina.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popMeiaPagina.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popMeiaPaginaActionPerformed(evt);
            }
        });
        popModelosImpressao.add(popMeiaPagina);

        popMeiaPagina2Via.setText("Meia Pagina 2 Vias");
        popMeiaPagina2Via.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popMeiaPagina2Via.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popMeiaPagina2ViaActionPerformed(evt);
            }
        });
        popModelosImpressao.add(popMeiaPagina2Via);

        popElginI7.setText("Elgin i7");
        popElginI7.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popElginI7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popElginI7ActionPerformed(evt);
            }
        });
        popModelosImpressao.add(popElginI7);

        popBobina8mm.setText("Bobina 8mm");
        popBobina8mm.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popBobina8mm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popBobina8mmActionPerformed(evt);
            }
        });
        popModelosImpressao.add(popBobina8mm);

        jpmConsultaPedido.add(popModelosImpressao);
        jpmConsultaPedido.add(jSeparator4);

        popDuplicar.setIcon(new IconSvg("icons/svg/file_copy.svg"));
        popDuplicar.setText("Duplicar");
        popDuplicar.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        popDuplicar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popDuplicarActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popDuplicar);

        popEnviarEmail.setText("Enviar Pedido via E-mail");
        popEnviarEmail.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popEnviarEmailActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popEnviarEmail);
        jpmConsultaPedido.add(jSeparator5);

        popAlterar.setText("Alterar (F2)");
        popAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popAlterarActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popAlterar);

        popSituacao.setText("Cancelar/Reabrir (F3)");
        popSituacao.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popSituacaoActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popSituacao);

        popStatus.setText("Status");
        popStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popStatusActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popStatus);

        popDevCond.setText("Devolução de Condicional (F6)");
        popDevCond.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popDevCondActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popDevCond);
        jpmConsultaPedido.add(jSeparator2);

        popExcluir.setText("Excluir (Del)");
        popExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                popExcluirActionPerformed(evt);
            }
        });
        jpmConsultaPedido.add(popExcluir);

        // Range mode: the picker selects a start and an end date and shows them in
        // jftfPeriodoEmissao. carregarTabela reads both ends as strings.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Pedido de Venda");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(new Dimension(1209, 535));
        setPreferredSize(new Dimension(1209, 535));
        // Only the opened and closed events are forwarded. Closing clears the singleton.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
                formInternalFrameOpened(evt);
            }
        });
        // Forwards every property change of the frame. formPropertyChange keeps only "maximum", to
        // remember the maximized state.
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                formPropertyChange(evt);
            }
        });

        jPanel1.setLayout(new BorderLayout());

        jPanel3.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        jPanel3.setPreferredSize(new Dimension(1197, 158));

        jcbFormaPag.setFont(new Font("Segoe UI Symbol", 0, 14)); // NOI18N
        jcbFormaPag.setPreferredSize(new Dimension(54, 30));

        jLabel11.setText("Forma Pagamento:");
        jLabel11.setPreferredSize(new Dimension(101, 20));

        jcbStatus.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // The indices matter: carregarTabela maps 1 to status '1' and 2 to status '0', and 0 adds
        // no status clause. Index 2 is preset before the item listener is attached, so it does not
        // trigger a load.
        jcbStatus.setModel(new DefaultComboBoxModel<>(new String[] { "Todos", "Atendidos", "Não Antendidos" }));
        jcbStatus.setSelectedIndex(2);
        jcbStatus.setPreferredSize(new Dimension(150, 30));
        jcbStatus.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbStatusItemStateChanged(evt);
            }
        });
        jcbStatus.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbStatusPropertyChange(evt);
            }
        });
        jcbStatus.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbStatusKeyPressed(evt);
            }
        });

        jLabel10.setText("Status:");
        jLabel10.setPreferredSize(new Dimension(35, 30));

        jcbSituacao.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // Index 0 adds no clause. In carregarTabela, 1 to 4 map to situations '1' to '4' and 5
        // maps to '8', so inserting an entry here shifts that mapping.
        jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[] { "Todos", "Emitidos", "Cancelados", "Condicional", "Devolvidos", "Orçamentos" }));
        jcbSituacao.setPreferredSize(new Dimension(105, 30));
        jcbSituacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbSituacaoItemStateChanged(evt);
            }
        });
        jcbSituacao.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbSituacaoPropertyChange(evt);
            }
        });
        jcbSituacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbSituacaoKeyPressed(evt);
            }
        });

        jLabel4.setText("Situação:");
        jLabel4.setPreferredSize(new Dimension(50, 30));

        jLabel3.setText("Número:");
        jLabel3.setPreferredSize(new Dimension(47, 30));

        // Starts at 3 months, with range 0 to 9999 and step 1. The constructor then replaces the
        // value with the stored preference.
        jsLimitarUltimosMeses.setModel(new SpinnerNumberModel(3, 0, 9999, 1));
        jsLimitarUltimosMeses.setPreferredSize(new Dimension(70, 30));

        jLabel9.setText("meses");
        jLabel9.setPreferredSize(new Dimension(45, 30));

        jLabel6.setText("Cliente:");
        jLabel6.setPreferredSize(new Dimension(42, 30));

        jtfClienteCod.setHorizontalAlignment(SwingConstants.CENTER);
        jtfClienteCod.setPlaceholder("Código");
        jtfClienteCod.setPreferredSize(new Dimension(45, 30));

        jtfClienteNome.setPlaceholder("Razão Social/Nome");
        jtfClienteNome.setPreferredSize(new Dimension(45, 30));

        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText("Periodo Data de Emissão:");

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel12.setText("Ao abrir janela consultar:");

        jLabel13.setText("Ultimos");
        jLabel13.setPreferredSize(new Dimension(45, 30));

        jcbExibirDevolvidos.setSelected(true);
        jcbExibirDevolvidos.setText("Exibir devolvidos");
        // carregarTabela's done() drops returned orders only when situação index 0 is selected,
        // which matches this tooltip.
        jcbExibirDevolvidos.setToolTipText("Opção somente valida quando situação estiver em 'Todos'");
        jcbExibirDevolvidos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jcbExibirDevolvidosActionPerformed(evt);
            }
        });

        jbBuscar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbExibirTudo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbExibirTudoActionPerformed(evt);
            }
        });

        jbBuscarCliente.setText("");
        jbBuscarCliente.setMinimumSize(new Dimension(130, 30));
        jbBuscarCliente.setPreferredSize(new Dimension(40, 30));
        jbBuscarCliente.setSvgIconScale("sm");
        jbBuscarCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbBuscarClienteActionPerformed(evt);
            }
        });

        jbRemoverCliente.setMinimumSize(new Dimension(130, 30));
        jbRemoverCliente.setPreferredSize(new Dimension(40, 30));
        jbRemoverCliente.setSvgIconScale("sm");
        jbRemoverCliente.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbRemoverClienteActionPerformed(evt);
            }
        });

        jtfNumeroDoc.setHorizontalAlignment(SwingConstants.CENTER);
        jtfNumeroDoc.setPreferredSize(new Dimension(45, 30));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jbBuscarCliente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(1, 1, 1)
                                .addComponent(jtfClienteCod, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfClienteNome, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbRemoverCliente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18))
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(12, 12, 12)))
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbExibirTudo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel8))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNumeroDoc, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))
                        .addGap(17, 17, 17)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbExibirDevolvidos))
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 145, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel12)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jsLimitarUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jLabel8)
                            .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jtfNumeroDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jcbExibirDevolvidos, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jsLimitarUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel12)
                        .addGap(36, 36, 36))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jbExibirTudo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jtfClienteCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jtfClienteNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jbRemoverCliente, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbBuscarCliente, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(32, 32, 32))
        );

        jPanel1.add(jPanel3, BorderLayout.CENTER);

        jPanel4.setPreferredSize(new Dimension(1197, 30));
        jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT));

        jlInfoVlrTotal1.setHorizontalAlignment(SwingConstants.RIGHT);
        jlInfoVlrTotal1.setText("REGISTROS:");
        jlInfoVlrTotal1.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jPanel4.add(jlInfoVlrTotal1);

        jlInfoRegistros.setHorizontalAlignment(SwingConstants.LEFT);
        jlInfoRegistros.setText("0");
        jlInfoRegistros.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlInfoRegistros.setPreferredSize(new Dimension(100, 20));
        jPanel4.add(jlInfoRegistros);

        jlInfoVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
        jlInfoVlrTotal.setText("TOTAL (R$):");
        jlInfoVlrTotal.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jPanel4.add(jlInfoVlrTotal);

        jlValor.setText("0,00");
        jlValor.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jlValor.setPreferredSize(new Dimension(150, 20));
        jPanel4.add(jlValor);

        jPanel1.add(jPanel4, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        // Two cards, "tabela" and "carregando", that setCarregando switches between. The card
        // names must match those strings.
        jPanel5.setLayout(new CardLayout());

        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The shortcut listener checks this name, so the table keeps its own arrow-key handling.
        jTable.setName("tableDocs"); // NOI18N
        jTable.setSelectionBackground(new Color(54, 141, 209));
        jTable.setSelectionForeground(new Color(238, 238, 238));
        // Single selection: every action works on getSelectedRow alone.
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jTableMousePressed(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);

        // "tabela" is added first, so it shows until the first load switches cards.
        jPanel5.add(jScrollPane1, "tabela");
        jPanel5.add(panelCarregando1, "carregando");

        getContentPane().add(jPanel5, BorderLayout.CENTER);

        jPanel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanel2.setPreferredSize(new Dimension(1172, 100));

        jbExcluir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        jbGerarNFE.setPreferredSize(new Dimension(45, 35));
        jbGerarNFE.setTooltipExibir(true);
        jbGerarNFE.setTooltipText("Gerar NF-e");
        jbGerarNFE.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbGerarNFEActionPerformed(evt);
            }
        });

        jbGerarNFCE.setPreferredSize(new Dimension(45, 35));
        jbGerarNFCE.setTooltipExibir(true);
        jbGerarNFCE.setTooltipText("Gerar NFC-e");
        jbGerarNFCE.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbGerarNFCEActionPerformed(evt);
            }
        });

        jbGerarDocumentos.setText("");
        jbGerarDocumentos.setPreferredSize(new Dimension(45, 35));
        jbGerarDocumentos.setSvgIconPath("icons/svg/transform.svg");
        jbGerarDocumentos.setTooltipExibir(true);
        jbGerarDocumentos.setTooltipText("Gerar por múltiplos doc.");
        jbGerarDocumentos.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbGerarDocumentosActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 83, Short.MAX_VALUE)
                        .addComponent(jbPrevisualizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jbGerarNFE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbGerarNFCE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbGerarDocumentos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jbGerarDocumentos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbGerarNFCE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbGerarNFE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 2, Short.MAX_VALUE))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jbPrevisualizar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );

        getContentPane().add(jPanel2, BorderLayout.PAGE_END);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * A double left click previews the order with no explicit model. A single right click selects
     * the cell under the pointer and opens the order popup there.
     */
    private void jTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        //Atalho para simular evento de imprimir ou previsualizar documento
        if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
            imprimirOuPrevisualizar();
        }
        //Display popupmenu on right click
        if ((evt.getClickCount() == 1) && (evt.getButton() == MouseEvent.BUTTON3)) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());
            // A click below the last row, or outside any column, leaves the previous selection, so
            // the popup then acts on that row.
            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }
            jpmConsultaPedido.show(jTable, evt.getX(), evt.getY());
        }

    }//GEN-LAST:event_jTableMouseClicked

    /**
     * Resets every filter to its widest state and runs one direct load. The payment and date
     * listeners are detached during their resets, so those two changes do not also restart the
     * timer. The situação and status combos still queue their own loads, and carregarTabela
     * cancels any load still running when a newer one starts.
     */
    private void exibirTudo() {
        // Define todos componentes para opcao inicial
        if (cliente != null) {
            // Called only when a client is set, because that handler re-adds the client field
            // listeners that the search had removed.
            jbRemoverClienteActionPerformed(null);
        }
        jtfNumeroDoc.setText("");
        jcbSituacao.setSelectedIndex(0);
        jcbStatus.setSelectedIndex(0);
        jtfClienteCod.setText("");
        jtfClienteNome.setText("");
        jcbFormaPag.removeItemListener(formaPagamentoListenerCarregarTabela);
        jcbFormaPag.setSelectedIndex(0);
        jcbFormaPag.addItemListener(formaPagamentoListenerCarregarTabela);
        dpPeriodoEmissao.removeDateSelectionListener(dpListenerCarregarTabela);
        int ultimosMeses = (Integer) jsLimitarUltimosMeses.getModel().getValue();
        exibirTudoUltimosMeses(ultimosMeses);
        // The spinner value becomes the stored preference that the constructor reads the next time
        // the frame opens.
        ErpApplication.EProp.setProp("consulta.pdv.exibir.tudo", String.valueOf(ultimosMeses));
        dpPeriodoEmissao.addDateSelectionListener(dpListenerCarregarTabela);
        // All filters are already reset, so this load sees the final state.
        carregarTabela();
    }

    /**
     * Define o periodo de emissao pelos ultimos meses, ou um ano quando zero
     *
     * @param ultimosMeses
     */
    private void exibirTudoUltimosMeses(int ultimosMeses) {
        // Zero gives the last year; any other value gives that many months back to today.
        // LocalDate clamps the day, so three months before a 31st that falls in a shorter month
        // lands on that month's last day.
        LocalDate hoje = LocalDate.now();
        if (ultimosMeses == 0) {
            dpPeriodoEmissao.setSelectedDateRange(hoje.minusYears(1), hoje);
        } else {
            dpPeriodoEmissao.setSelectedDateRange(hoje.minusMonths(ultimosMeses), hoje);
        }
    }

    private void popStatusActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popStatusActionPerformed
        // Same path as F7 and the main part of the status button.
        entregaStatus();
    }//GEN-LAST:event_popStatusActionPerformed

    private void popSituacaoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popSituacaoActionPerformed
        // Same confirmation and processing as the cancel button and F3.
        cancelarOuReabrir();
    }//GEN-LAST:event_popSituacaoActionPerformed

    private void popExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popExcluirActionPerformed
        // Calls excluir directly; excluir checks the delete right itself.
        excluir();
    }//GEN-LAST:event_popExcluirActionPerformed

    private void popAlterarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popAlterarActionPerformed
        // Goes through the button, so a disabled button blocks the popup too. That covers a
        // missing edit right and an edit that is already opening.
        jbAlterar.doClick();
    }//GEN-LAST:event_popAlterarActionPerformed

    private void jTableMousePressed(MouseEvent evt) {//GEN-FIRST:event_jTableMousePressed

    }//GEN-LAST:event_jTableMousePressed

    private void jTableKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jTableKeyPressed

    }//GEN-LAST:event_jTableKeyPressed

    private void jcbSituacaoKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbSituacaoKeyPressed

    }//GEN-LAST:event_jcbSituacaoKeyPressed

    private void jcbStatusKeyPressed(KeyEvent evt) {//GEN-FIRST:event_jcbStatusKeyPressed

    }//GEN-LAST:event_jcbStatusKeyPressed

    private void popDevCondActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popDevCondActionPerformed
        devolucaoCondicional();
    }//GEN-LAST:event_popDevCondActionPerformed

    private void popImpActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popImpActionPerformed
        // Preview with no explicit model, the same as a double click.
        imprimirOuPrevisualizar();
    }//GEN-LAST:event_popImpActionPerformed

    private void jcbSituacaoPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbSituacaoPropertyChange

    }//GEN-LAST:event_jcbSituacaoPropertyChange

    private void jcbStatusPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbStatusPropertyChange

    }//GEN-LAST:event_jcbStatusPropertyChange

    private void formInternalFrameOpened(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened

    }//GEN-LAST:event_formInternalFrameOpened

    /**
     * Clearing instancia makes the next getInstancia build a new frame. Dropping cliente releases
     * the selected client.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        //libera memoria
        this.cliente = null;
        instancia = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void popImpConfActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popImpConfActionPerformed
        // Confisao de divida
        imprimirConfissaoDivida();
    }//GEN-LAST:event_popImpConfActionPerformed

    /**
     * Prints only with a selected row, at least one open receivable for the order, and a non-zero
     * conditional-copies parameter. Otherwise it shows an information dialog naming the order
     * number.
     */
    private void imprimirConfissaoDivida() throws HeadlessException {
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            return;
        }
        Doc doc = tableModelDoc.getValue(linha);
        doc.setParams(params);
        boolean isExisteFinanceiro = financeiroController.isExisteEmAbertos(doc);
        // Imprime somente se tiver financeiro em aberto e vias de condicional configuradas
        if (isExisteFinanceiro && params.getPDVCondicionalVias() != 0) {
            try {
                // Builds the report from the Doc as listed in the table, after params were set on
                // it.
                JasperPrint jpPrint = JasperUtil.getPDVConfissaoDeDivida(doc);
                PrinterService.dialog(jpPrint, "Pedido de Venda - Confissão de Divida");
            } catch (Exception ex) {
                // A failure in the report or printing ends in the error dialog, and the frame
                // stays usable.
                DialogException.open("Problemas com a impressão da confissão de divida", ex).get();
            }
        } else {
            JOptionPane.showMessageDialog(this, "Pedido " + doc.getNumero() + " sem informações de financeiro para impressão da Confissão de Dívida!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void popEnviarEmailActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popEnviarEmailActionPerformed
        // Same path as the send button's e-mail entry: confirmation first, with solicitaEmail
        // false.
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            // Enviar email
            enviarEmailPDV(doc, false);
        }
    }//GEN-LAST:event_popEnviarEmailActionPerformed

    private void jcbSituacaoItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbSituacaoItemStateChanged
        // Necessario verificar a troca de item, item deselectionado e item selecionado acionam o evento.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            // Deferred to a later event-queue turn, so the combo finishes its selection change
            // before the load reads its index.
            SwingUtilities.invokeLater(() -> {
                carregarTabela();
            });
        }
    }//GEN-LAST:event_jcbSituacaoItemStateChanged

    private void jcbStatusItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_jcbStatusItemStateChanged
        // Necessario verificar a troca de item, item deselectionado e item selecionado acionam o evento.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            SwingUtilities.invokeLater(() -> {
                carregarTabela();
            });
        }
    }//GEN-LAST:event_jcbStatusItemStateChanged

    private void formPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_formPropertyChange
        // Stores whether the frame was left maximized, under "FrmPedidos.maximum".
        if ("maximum".equals(evt.getPropertyName())) {
            ErpApplication.EProp.setProp("FrmPedidos.maximum", String.valueOf(evt.getNewValue()));
        }
    }//GEN-LAST:event_formPropertyChange

    private void jcbExibirDevolvidosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbExibirDevolvidosActionPerformed
        // Only stores the preference. The list changes on the next load, when done() reads the
        // checkbox.
        ErpApplication.EProp.setProp("consulta.pdv.exibir.devolvidos", String.valueOf(jcbExibirDevolvidos.isSelected()));
    }//GEN-LAST:event_jcbExibirDevolvidosActionPerformed

    private void jbBuscarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        // Loads at once, without waiting for the debounce timer.
        carregarTabela();
    }//GEN-LAST:event_jbBuscarActionPerformed

    private void jbExibirTudoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbExibirTudoActionPerformed
        exibirTudo();
    }//GEN-LAST:event_jbExibirTudoActionPerformed

    private void jbBuscarClienteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarClienteActionPerformed
        // Opens the person search limited to clients and returns the chosen one.
        Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        // Evitar erro ao utilizar ESC
        if (clienteSelecionado != null) {
            // Remove movimentacao dos documentos enquanto seleciona o cliente, e adiciona depois.
            jtfClienteCod.getDocument().removeDocumentListener(documentoListenerCarregarTabela);
            // With the listeners detached, writing the client code and name below does not restart
            // the timer. The explicit load at the end runs instead.
            jtfClienteNome.getDocument().removeDocumentListener(documentoListenerCarregarTabela);

            // Mostra botao para remover filtro de cliente
            jbRemoverCliente.setVisible(true);
            // Carrega objeto para manter filtro ao carregar tabela novamente.
            this.cliente = clienteSelecionado;
            // Insere informações do cliente no seu respectivo local em tela.
            jtfClienteCod.setText(clienteSelecionado.getId().toString());
            // While cliente is set, carregarTabela filters by its id and ignores both text fields.
            jtfClienteNome.setText(clienteSelecionado.getNome());
            // Somente leitura em tela
            jtfClienteCod.setEditable(false);
            // Read-only fields keep the shown client in step with the cliente filter until the
            // remove button is used.
            jtfClienteNome.setEditable(false);
            carregarTabela();
        }
    }//GEN-LAST:event_jbBuscarClienteActionPerformed

    /**
     * Undoes the client search. It clears the fields while their listeners are still detached,
     * makes them editable, re-attaches the listeners and reloads. exibirTudo calls it with a null
     * event.
     */
    private void jbRemoverClienteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbRemoverClienteActionPerformed
        // Esconde botão para remover filtro de cliente
        jbRemoverCliente.setVisible(false);
        // Remove o cliente do filtro
        this.cliente = null;
        // Limpa os campos de pesquisa
        jtfClienteCod.setText("");
        jtfClienteNome.setText("");
        // Permite editar os campos novamente
        jtfClienteCod.setEditable(true);
        jtfClienteNome.setEditable(true);
        // Adiciona movimentação dos documentos novamente
        jtfClienteCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
        // Pairs with the earlier removal. exibirTudo calls this only when cliente is set, so a
        // state without a searched client never gets the listeners twice.
        jtfClienteNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
        carregarTabela();
    }//GEN-LAST:event_jbRemoverClienteActionPerformed

    private void jbExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        excluir();
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        // Fecha clicando no botao
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    private void jbAlterarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAlterarActionPerformed
        // Edit right and selection are handled inside alterar.
        alterar();
    }//GEN-LAST:event_jbAlterarActionPerformed

    private void jbCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        // Same confirmation as the popup and F3.
        cancelarOuReabrir();
    }//GEN-LAST:event_jbCancelarActionPerformed

    /**
     * Reloads the order with SOMENTE_PRODUTOS, marks it GERADO_POR_PDV and opens the NF-e editor
     * through FrmPrincipal. It does nothing without a selection.
     */
    private void jbGerarNFEActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbGerarNFEActionPerformed
        // Gerar Nota Fiscal de Venda
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // Find document
            Doc docFind = tableModelDoc.getValue(linha);
            // params goes on the lookup key, and again on the Doc that find returns.
            docFind.setParams(params);
            Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.SOMENTE_PRODUTOS);
            docAlterar.setParams(params);
            docAlterar.setEstado(DocUtil.Estado.GERADO_POR_PDV);
            FrmPrincipal.carregarTela(false, true, FrmCadNFe.getInstancia(docAlterar));
        }
    }//GEN-LAST:event_jbGerarNFEActionPerformed

    /**
     * Before opening the NFC-e screen, it checks every item for operation nature (CFOP), then tax
     * situation (CST/CSOSN), then fiscal classification (NCM). The first missing field lists the
     * affected products and stops. For example, two items of product 10 without NCM give one line,
     * because distinct removes the repeated text.
     */
    private void jbGerarNFCEActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbGerarNFCEActionPerformed
        // Gerar Nota Fiscal ao Consumidor
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // Find document
            Doc docFind = tableModelDoc.getValue(linha);
            docFind.setParams(params);
            // Obtem todos campos do documento
            Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.SOMENTE_PRODUTOS);
            // CFOP
            List<MovDoc> NatOpers = docAlterar.getMovdocs().stream().filter(m -> !m.getNatOper().isPresent()).collect(Collectors.toList());
            if (!NatOpers.isEmpty()) {
                Notificacao.monta(true)
                        .setMensagem("Oops!<br/>Alguns itens não contém informações de tributação.")
                        .setDescricao("Natureza de Operação (CFOP), revise o cadastro:\n" + NatOpers.stream()
                                .map(m -> "Código: " + m.getIdProduto() + " - Descrição: " + ErpUtil.limitaString(m.getNomeProduto(), 45))
                                .distinct().collect(Collectors.joining("\n")))
                        .get();
                return;
            }
            // CST/CSOSN
            List<MovDoc> SitTribs = docAlterar.getMovdocs().stream().filter(m -> !m.getSitTrib().isPresent()).collect(Collectors.toList());
            if (!SitTribs.isEmpty()) {
                Notificacao.monta(true)
                        .setMensagem("Oops!<br/>Alguns itens não contém informações de tributação.")
                        .setDescricao("Situação Tributária (CSOSN/CST), revise o cadastro:\n" + SitTribs.stream()
                                .map(m -> "Código: " + m.getIdProduto() + " - Descrição: " + ErpUtil.limitaString(m.getNomeProduto(), 45))
                                .distinct().collect(Collectors.joining("\n")))
                        .get();
                return;
            }
            // NCM
            List<MovDoc> NCMs = docAlterar.getMovdocs().stream().filter(m -> !m.getClassfiscal().isPresent()).collect(Collectors.toList());
            if (!NCMs.isEmpty()) {
                Notificacao.monta(true)
                        .setMensagem("Oops!<br/>Alguns itens não contém informações de tributação.")
                        .setDescricao("Classificação fiscal (NCM), revise o cadastro:\n" + NCMs.stream()
                                .map(m -> "Código: " + m.getIdProduto() + " - Descrição: " + ErpUtil.limitaString(m.getNomeProduto(), 45))
                                .distinct().collect(Collectors.joining("\n")))
                        .get();
                return;
            }
            docAlterar.setParams(params);
            // The state is set only after all three checks pass, so a rejected order is left
            // unmarked.
            docAlterar.setEstado(DocUtil.Estado.GERADO_POR_PDV);
            // NFC-e
            FrmCadNFCe NFCe = FrmCadNFCe.getInstancia(docAlterar);
            // The NFC-e window is placed at the top-left corner and sized to the screen's usable
            // area, which excludes areas such as the taskbar.
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            Rectangle screenRect = ge.getMaximumWindowBounds();
            int height = screenRect.height;
            int width = screenRect.width;
            NFCe.setBounds(0, 0, width, height);
            NFCe.setVisible(true);
        }
    }//GEN-LAST:event_jbGerarNFCEActionPerformed

    /**
     * Opens the multi-document screen for the client of the selected order, or with no client when
     * the order has none.
     */
    private void jbGerarDocumentosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbGerarDocumentosActionPerformed
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // Find document
            Doc doc = tableModelDoc.getValue(linha);
            Pessoa clienteDoc = null;
            // getCliForn is an Optional, so an order without a client passes null.
            if (doc.getCliForn().isPresent()) {
                clienteDoc = doc.getCliForn().get();
            }
            FrmPrincipal.carregarTela(false, true, GerarMultiplosDoc.getInstancia(clienteDoc, true));
        }
    }//GEN-LAST:event_jbGerarDocumentosActionPerformed

    private void popBobina8mmActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popBobina8mmActionPerformed
        // Bobina 8mm
        imprimirOuPrevisualizar("Bobina 8mm");
    }//GEN-LAST:event_popBobina8mmActionPerformed

    private void popElginI7ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popElginI7ActionPerformed
        // ElginI7
        imprimirOuPrevisualizar("Elgin I7");
    }//GEN-LAST:event_popElginI7ActionPerformed

    private void popMeiaPagina2ViaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popMeiaPagina2ViaActionPerformed
        // Meia Pagina 2 Vias
        imprimirOuPrevisualizar("Meia Pagina 2vias");
    }//GEN-LAST:event_popMeiaPagina2ViaActionPerformed

    private void popMeiaPaginaActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popMeiaPaginaActionPerformed
        // Meia Pagina
        imprimirOuPrevisualizar("Meia Pagina");
    }//GEN-LAST:event_popMeiaPaginaActionPerformed

    private void popPadraoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popPadraoActionPerformed
        // Modelo Padrao A4
        imprimirOuPrevisualizar("Folha A4");
    }//GEN-LAST:event_popPadraoActionPerformed

    /**
     * Reloads the full order with COMPLETA, marks it NOVO and opens it in the user's order editor
     * as a new order, through getModeloPDV.
     */
    private void popDuplicarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_popDuplicarActionPerformed
        // Duplicar Pedido como novo
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc docFind = tableModelDoc.getValue(linha);
            docFind.setParams(params);
            Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
            docAlterar.setParams(params);
            docAlterar.setEstado(DocUtil.Estado.NOVO);
            // Uses the same layout choice as editing, quotes included.
            getModeloPDV(docAlterar);
        }
    }//GEN-LAST:event_popDuplicarActionPerformed

    /**
     * Pre-visualizar documento com o modelo padrão
     */
   
    private void imprimirOuPrevisualizar() {
        // Preview with no explicit model. Used by a double click and by the popup print item.
        imprimirOuPrevisualizar(null, false);
    }

    private void imprimirOuPrevisualizar(String modelo) {
        imprimirOuPrevisualizar(modelo, false);
    }

    /**
     * Imprimir documento para impressora padrão ou pre-visualizar
     *
     * @param imprimirDireto
     */
    private void imprimirOuPrevisualizar(boolean imprimirDireto) {
        // The main button passes false (preview) and its first menu entry passes true (direct
        // print), both with no explicit model.
        imprimirOuPrevisualizar(null, imprimirDireto);
    }

    /**
     * Refuses returned orders with a warning toast. Otherwise it builds the report on a worker
     * thread while a progress window shows, then prints directly or opens the print dialog.
     * Without a selection, the warning names the intended action, for example "Selecione um
     * documento para imprimir!".
     */
    private void imprimirOuPrevisualizar(String modelo, boolean imprimirDireto) {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            // Quando legenda for devolvido exibir mensagem informando que não pode ser impresso.
            if (DocUtil.Situacao.PDV_DEVOLVIDO.equals(doc.getSituacao())) {
                Toast.show(FrmPrincipal.getInstancia(), Toast.Type.WARNING, "Pedido de Venda devolvido não pode ser impresso!", ToastLocation.BOTTOM_CENTER);
                return;
            }
            // The report is built off the event thread, so the frame keeps repainting. The preview
            // button is disabled meanwhile, so a second request cannot start.
            SwingWorker<Void, Void> workerImprimir
                    = new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    jbPrevisualizar.setEnabled(false);
                    FrmStatusProgress progress = FrmStatusProgress.get();
                    progress.setMensagem("Gerando impressão do documento, aguarde...");
                    progress.setVisible(true);
                    try {
                        JasperPrint jpPrint = JasperUtil.getPDV(doc, modelo);
                        if (imprimirDireto) {
                            PrinterService.impressaoDireta(jpPrint);
                        } else {
                            // Preview opens the print dialog with this title. Direct printing
                            // skips the dialog.
                            PrinterService.dialog(jpPrint, "ValnoDor - Pedido de Venda");
                        }
                        jbPrevisualizar.setEnabled(true);
                    } catch (Exception ex) {
                        // On failure, the progress window is closed and the button re-enabled
                        // before the error dialog opens.
                        progress.dispose();
                        jbPrevisualizar.setEnabled(true);
                        DialogException.open("Problemas ao imprimir documento na tela", ex).get();
                    }

                    return null;
                }
            };
            workerImprimir.execute();
        } else {
            StringBuilder msg = new StringBuilder("Selecione um documento para ");
            if (imprimirDireto) {
                msg.append("imprimir!");
            } else {
                msg.append("pré-visualizar!");
            }
            Toast.show(FrmPrincipal.getInstancia(), Toast.Type.WARNING, msg.toString(), ToastLocation.BOTTOM_CENTER);
        }
    }

    /**
     * Alterar Pedido
     */
    private void alterar() {
        // Disables both edit controls while the full order loads, so a second window cannot open.
        // getModeloPDV restores them from permissao, and the catch restores them on failure.
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            // Desativar botao para evitar abrir varias janelas
            popAlterar.setEnabled(false);
            jbAlterar.setEnabled(false);
            try {
                // Find document
                Doc docFind = tableModelDoc.getValue(linha);
                docFind.setParams(params);
                // Obtem todos campos do documento, para alterar está consulta super completa
                Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
                docAlterar.setParams(params);
                // ALTERAR marks an edit of this order. Duplication uses NOVO on the same path.
                docAlterar.setEstado(DocUtil.Estado.ALTERAR);
                getModeloPDV(docAlterar);
            } catch (Exception ex) {
                // Reativar botao
                popAlterar.setEnabled(true);
                jbAlterar.setEnabled(true);
                DialogException.open("Problemas ao alterar Pedido de Venda", ex).get();
            }
        }
    }

    /**
     * Obtem modelo
     *
     * @param docAlterar
     */
    public void getModeloPDV(Doc docAlterar) {
        // The layout is chosen per user from property "valnodor.usuario.<id>.modeloPDV", falling
        // back to the PDV layout parameter. The buttons disabled by alterar are re-enabled here
        // before the editor opens, so they are blocked only during the find call.
        String modeloPDV = ErpApplication.EProp.prop().getString("valnodor.usuario." + FrmPrincipal.getUsuarioAtual().getId() + ".modeloPDV", params.getPDVLayout());
        // Ativar botao, entrar na tabela é muito rapido
        popAlterar.setEnabled(permissao.isAlterar());
        // Restored from permissao rather than set to true, so a user without the edit right never
        // gets the controls back.
        jbAlterar.setEnabled(permissao.isAlterar());
        // Orçamento deve abrir em página A4, não pode ser em janela de pdv
        if (docAlterar != null && DocUtil.Situacao.ORCAMENTO.equals(docAlterar.getSituacao())) {
            // Quotes override any user or parameter choice. A null docAlterar keeps the stored
            // layout.
            modeloPDV = "FrmPedidoA4";
        }
        // Layout names map to three editors. "FrmPedido2" and "FrmPedido_80mm" open FrmCadPedido1,
        // "FrenteDeCaixa" and "FrmPedido2_80mm" open FrmCadPedido3, and any other value,
        // "FrmPedidoA4" included, opens FrmCadPedido2 inside FrmPrincipal.
        switch (modeloPDV) {
            case "FrmPedido2", "FrmPedido_80mm" -> {
                // Carregar pagina de alteracao I7 / elgin
                FrmCadPedido1 pdv = FrmCadPedido1.getInstancia(docAlterar);
                pdv.setVisible(true);
            }
            case "FrenteDeCaixa", "FrmPedido2_80mm" -> {
                // Carregar pagina de frente de caixa
                FrmCadPedido3 pdv = FrmCadPedido3.getInstancia(docAlterar);
                // NFC-e switching is turned off in the cash-register editor when it opens from
                // this list.
                pdv.setHabilitarAlternarNFCe(false);
                pdv.setVisible(true);
            }
            // Whether the A4 editor starts maximized follows the stored "FrmCadPedido2.maximum"
            // property, which defaults to false.
            default -> {
                // Carrega em modeloPDV padrao (folha A4)
                FrmPrincipal.carregarTela( ErpApplication.EProp.prop().getBoolean("FrmCadPedido2.maximum", false), true, FrmCadPedido2.getInstancia(docAlterar));
            }
        }
    }

    /**
     * Excluir Pedido
     */
    private void excluir() {
        // The delete right is checked here as well as on the button state. Without it, only a
        // warning toast is shown.
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();
            if (linha != -1) {
                Doc doc = tableModelDoc.getValue(linha);
                // The confirmation shows number, series and total, for example "Número: 42 -
                // Série: 1 - Valor: ...", with the total formatted by FormatterUtil.DFD.
                String msg = String.format("Deseja realmente excluir o Pedido?%nNúmero: %s - Série: %s - Valor: %s", doc.getNumero(), doc.getSerie(), FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
                ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA,
                        "Excluir", msg)
                        .get();
                // Any answer other than SIM, including closing the dialog, leaves the order
                // untouched.
                if (retorno == ENotificacao.TipoRetorno.SIM) {
                    processarExcluir(doc);
                }
            }
        } else {
            Toast.show(FrmPrincipal.getInstancia(), Toast.Type.WARNING, "Usuário sem permissão para excluir!", ToastLocation.BOTTOM_CENTER);
        }
    }

    /**
     * Runs the delete inside a promise toast. The toast shows the wait message, then the success
     * or error message passed to callback.done.
     */
    private void processarExcluir(Doc doc) {
        doc.setParams(params);
        Toast.showPromise(String.format("Excluindo Pedido %s, aguarde...", doc.getNumero()), new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                try {
                    docController.delete(doc);
                    // Reloads only after a successful delete, so the removed order leaves the
                    // list. A failure skips the reload and only logs and reports.
                    carregarTabela();
                    callback.done(Toast.Type.SUCCESS, String.format("Pedido %s excluído com sucesso!", doc.getNumero()));
                } catch (Exception e) {
                    String msg = String.format("Erro ao excluir Pedido %s!", doc.getNumero());
                    log.error(msg, e);
                    callback.done(Toast.Type.ERROR, msg);
                }
            }
        });
    }

    /**
     * Cancelar Pedido de Venda
     */
    public void cancelarOuReabrir() {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            // An order in PDV_CANCELADO is offered for reopening, and any other situation for
            // cancelling. The same verb, capitalized, becomes the dialog title.
            String situacao = doc.getSituacao() == DocUtil.Situacao.PDV_CANCELADO ? "reabrir" : "cancelar";
            String msg = String.format("Deseja realmente %s o Pedido?%nNúmero: %s - Série: %s - Valor: %s", situacao, doc.getNumero(), doc.getSerie(), FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
            ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA,
                    StringUtils.capitalize(situacao), msg)
                    .get();
            if (retorno == ENotificacao.TipoRetorno.SIM) {
                processarCancelarOuReabrir(doc);
            }
        }
    }

    private void processarCancelarOuReabrir(Doc doc) {
        doc.setParams(params);
        // Captured before the controller call, so the messages describe the action requested. For
        // example, a cancelled order 42 shows "Reabrindo Pedido 42, aguarde..." and then "Pedido
        // 42 aberto com sucesso!".
        boolean isCancelado = doc.getSituacao() == DocUtil.Situacao.PDV_CANCELADO;
        Toast.showPromise(String.format("%s Pedido %s, aguarde...", isCancelado ? "Reabrindo" : "Cancelando", doc.getNumero()), new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                try {
                    doc.setParams(params);
                    docController.cancelarOuReabrir(doc);
                    // The reload shows the new situation after success. On failure, only the log
                    // and the error toast follow.
                    carregarTabela();
                    callback.done(Toast.Type.SUCCESS, String.format("Pedido %s %s com sucesso!", doc.getNumero(), isCancelado ? "aberto" : "cancelado"));
                } catch (Exception e) {
                    String msg = String.format("Erro ao %s Pedido %s!", isCancelado ? "abrir" : "cancelar", doc.getNumero());
                    log.error(msg, e);
                    callback.done(Toast.Type.ERROR, msg);
                }
            }
        });
    }

    /**
     * Toggles the delivery status ("Atendimento") of the selected order after a plain question
     * dialog.
     */
    public void entregaStatus() {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            // Status 1 counts as attended. Any other value, such as 0, counts as not attended.
            boolean status = (doc.getStatus() == 1);
            String msg = String.format("Deseja realmente alterar o status do Pedido?%nNúmero: %s - Série: %s - Valor: %s", doc.getNumero(), doc.getSerie(), FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));
            ENotificacao.TipoRetorno retorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR,
                    "Alterar Status", msg)
                    .get();
            if (retorno == ENotificacao.TipoRetorno.SIM) {
                // The row index is passed along, so only that cell is refreshed instead of
                // reloading the table.
                processarEntregaStatus(doc, status, linha);
            }
        }
    }

    private void processarEntregaStatus(Doc doc, boolean status, int linha) {
        doc.setParams(params);
        Toast.showPromise(String.format("Alterando status Pedido %s, aguarde...", doc.getNumero()), new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                try {
                    // Saves the inverse. An attended order (status 1) is saved with false and its
                    // local status set to 0, and the other way round.
                    docController.saveAtendimento(doc, !status);
                    doc.setStatus(!status ? 1 : 0); //Altera status
                    // Repaints only the Atendimento cell of the row captured when the question was
                    // answered.
                    tableModelDoc.fireTableCellUpdated(linha, tableModelDoc.findColumn("Atendimento"));
                    callback.done(Toast.Type.SUCCESS, String.format("Alterado status Pedido %s com sucesso!", doc.getNumero()));
                } catch (Exception e) {
                    String msg = String.format("Erro ao alterar status Pedido %s!", doc.getNumero());
                    log.error(msg, e);
                    callback.done(Toast.Type.ERROR, msg);
                }
            }
        });
    }

    /**
     * Carrega tabela de pedidos, filtrando por situacao, numero de pedido,etc..
     */
    public void carregarTabela() {
        // Cancela o carregamento anterior que ainda estiver em execucao
        if (worker != null && !worker.isCancelled() && !worker.isDone()) {
            // A running load is cancelled with interruption. Its done() then gets a
            // CancellationException and adds nothing to the table.
            worker.cancel(true);
        }

        // Switches to the loading card before the worker starts. done() switches back in its
        // finally block.
        setCarregando(true);

        worker = new SwingWorker<List<Doc>, Void>() {
            @Override
            protected List<Doc> doInBackground() throws Exception {
                // Each clause starts with "and " and ends with a space, so any clause can follow
                // any other. For example, status "Não Antendidos", situação "Orçamentos" and
                // number 42 give "and d.status = '0' and d.situacao = '8' and d.numero = 42 ".
                StringBuilder where = new StringBuilder();
                // Status
                if (jcbStatus.getSelectedIndex() == 1) {
                    where.append("and d.status = '1' ");
                } else if (jcbStatus.getSelectedIndex() == 2) {
                    where.append("and d.status = '0' ");
                }
                // Representa a Situacao. Ex: 1 - Emitido, 2 - Cancelado
                switch (jcbSituacao.getSelectedIndex()) {
                    case 1 -> {
                        // Emitido
                        where.append("and d.situacao = '1' ");
                    }
                    case 2 -> {
                        // Cancelado
                        where.append("and d.situacao = '2' ");
                    }
                    case 3 -> {
                        // Condicional
                        where.append("and d.situacao = '3' ");
                    }
                    case 4 -> {
                        // Devolvido
                        where.append("and d.situacao = '4' ");
                    }
                    // Orçamentos is the sixth entry but uses situation code '8', so index and code
                    // differ here.
                    case 5 -> {
                        // Orçamentos
                        where.append("and d.situacao = '8' ");
                    }
                }
                // Compara cada item selecionado para adicionar some conditiona a query
                // Número
                String numeroDoc = jtfNumeroDoc.getText().trim();
                // Parsed as a Long, so "007" becomes 7. Text that is not a number makes parseLong
                // throw; the exception reaches done() through get() and opens the error dialog.
                if (StringUtils.isNotBlank(numeroDoc)) {
                    where.append("and d.numero = ").append(Long.parseLong(numeroDoc)).append(" ");
                }
                // A client chosen through the search wins over anything typed in the code and name
                // fields.
                if (cliente != null) {
                    where.append("and d.idCliForn = ").append(cliente.getId()).append(" ");
                } else {
                    // Cliente codigo
                    String idCliForn = jtfClienteCod.getText().trim();
                    if (StringUtils.isNotBlank(idCliForn)) {
                        where.append("and d.idCliForn = ").append(Long.parseLong(idCliForn)).append(" ");
                    }
                    // Cliente nome, com aspas e barras escapadas
                    String nomeCliForn = jtfClienteNome.getText().trim();
                    // Matches the text anywhere in the name. Backslashes and single quotes are
                    // doubled, so typing a'b\c produces like '%a''b\\c%'.
                    if (StringUtils.isNotBlank(nomeCliForn)) {
                        where.append("and d.nomeCliForn like '%").append(nomeCliForn.replace("\\", "\\\\").replace("'", "''")).append("%' ");
                    }
                }
                // Periodo Emissao
                if (dpPeriodoEmissao.isDateSelected()) {
                    // Dados, ex:2020-01-01
                    String dataEmissaoInicial = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                    // Both ends are inclusive under SQL between. The clause is added only when the
                    // picker has a selection.
                    String dataEmissaoFinal = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                    where.append("and d.dataEmissao between '").append(dataEmissaoInicial).append("' and '").append(dataEmissaoFinal).append("' ");
                }
                // Forma Pagamento
                FormaPagamento formaPagamento = (FormaPagamento) jcbFormaPag.getSelectedItem();
                // Finalmente, apos a logica aplicada, resultado final de todos itens selecionados
                return docController.getAll(DocUtil.TipoDoc.PDV, where, Optional.ofNullable(formaPagamento));
            }

            @Override
            protected void done() {
                try {
                    // get() returns the list, or rethrows the worker's failure or cancellation.
                    List<Doc> docs = get();
                    // Cleared here rather than before the query, so the old rows stay in the model
                    // until the new ones arrive.
                    tableModelDoc.clear();
                    // Se situação for TODOS e exibir devolvidos for falso, devemos remover todos itens devolvidos.
                    if (jcbSituacao.getSelectedIndex() == 0 && !jcbExibirDevolvidos.isSelected()) {
                        // This filter runs after the query, so the count and total from infoDocs
                        // describe the list without returned orders.
                        docs = docs.stream().filter(doc -> !(DocUtil.Situacao.PDV_DEVOLVIDO.equals(doc.getSituacao())))
                                .collect(Collectors.toList());
                    }
                    // Selecting row 0 afterwards makes the first order the target of the shortcuts
                    // and buttons without a click.
                    docs.forEach(tableModelDoc::add);
                    if (jTable.getRowCount() > 0) {
                        // Seleciona a primeira linha da tabela
                        jTable.setRowSelectionInterval(0, 0);
                    }
                    // The summary labels are computed from the same list the table shows.
                    infoDocs(docs);
                } catch (CancellationException ex) {
                    // Carregamento cancelado por uma nova consulta
                } catch (Exception ex) {
                    DialogException.open("Problemas ao listar documentos", ex).get();
                } finally {
                    // Runs after success, failure and cancellation alike.
                    setCarregando(false);
                }
            }
        };
        worker.execute();
    }

    /**
     * Both card names come from initComponents. The table's scroll pane and PanelCarregando share
     * the same area.
     */
    private void setCarregando(boolean carregando) {
        CardLayout cl = (CardLayout) jPanel5.getLayout();

        if (carregando) {
            cl.show(jPanel5, "carregando");
        } else {
            cl.show(jPanel5, "tabela");
        }
    }

    /**
     * Insere informacoes de docs mostradas na tabela
     *
     * @param docs
     */
    private void infoDocs(List<Doc> docs) {
        jlInfoRegistros.setText(String.valueOf(docs.size()));
        // Sums vlrTotal starting from zero, so an empty list shows 0 records and a zero total.
        // Orders of 10.50 and 4.50 give 2 records and 15.00 before formatting.
        BigDecimal vlr = docs.stream().map(d -> d.getVlrTotal()).reduce(BigDecimal.ZERO, BigDecimal::add);
        jlValor.setText(FormatterUtil.currency(vlr));
    }

    /**
     * Este método solicita confirmação para enviar ao cliente o PDV.
     *
     * @param doc
     */
    public void enviarEmailPDV(final Doc doc, boolean solicitaEmail) {
        // Continues only when the yes/no dialog returns 1. Any other result sends nothing.
        int result = Notificacao.monta()
                .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
                .setIcon("icons8_email_110px.png")
                .setMensagem("Deseja realmente enviar o PDV " + doc.getNumero() + " por e-mail?")
                .get();
        if (result == 1) {
            SwingWorker<Void, Void> workerEnviarEmail
                    = new SwingWorker<Void, Void>() {

                @Override
                protected Void doInBackground() throws Exception {
                    // The popup e-mail entry is disabled while sending, so it cannot start a
                    // second send.
                    popEnviarEmail.setEnabled(false);
                    progress = FrmStatusProgress.get();
                    progress.setVisible(true);
                    progress.setMensagem("Buscando informações, aguarde...");
                    // Loads the order with the RESUMIDO lookup, then hands it to EmailService with
                    // solicitaEmail unchanged. Both callers here pass false.
                    Doc docResumo = docController.find(doc, DocUtil.TipoConsulta.RESUMIDO);
                    EmailService.enviar(docResumo, solicitaEmail);
                    popEnviarEmail.setEnabled(true);
                    return null;
                }

                // Kept on the worker, so done() can close the progress window if the send fails.
                private FrmStatusProgress progress;

                @Override
                protected void done() {
                    try {
                        get();
                    } catch (Exception ex) {
                        if (progress != null) {
                            progress.dispose();
                        }
                        DialogException.open("Problemas ao enviar pedido por e-mail", ex).get();
                    } finally {
                        // Re-enabled in every outcome, success or failure.
                        popEnviarEmail.setEnabled(true);
                    }
                }
            };
            workerEnviarEmail.execute();
        }
    }

    /**
     * Only PDV_CONDICIONAL orders go on to FrmPedidosCondicional. Any other situation gets an
     * information dialog and stops there.
     */
    private void devolucaoCondicional() {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            doc.setParams(params);
            if (!DocUtil.Situacao.PDV_CONDICIONAL.equals(doc.getSituacao())) {
                ENotificacao.monta(ENotificacao.Tipo.INFO,
                        "Ação não permitida", "Seu pedido deve ser um condicional para realizar esta ação!")
                        .get();
                return;
            }
            // The Doc passed on already carries params.
            FrmPedidosCondicional.open(doc);
        }
    }
        // Variables declaration - do not modify//GEN-BEGIN:variables
    public static JTable jTable;
    /**
     * Static, like jTable: the field belongs to the class, and each new frame's initComponents
     * assigns a new combo to it.
     */
    private static JComboBox<FormaPagamento> jcbFormaPag;
    private ButtonPesquisar jbBuscar;
    private ButtonPesquisar jbBuscarCliente;
    private ButtonExcluir jbExcluir;
    private ButtonExibirTudo jbExibirTudo;
    private ButtonFechar jbFechar;
    private ButtonPrimary jbGerarDocumentos;
    private ButtonPrevisualizar jbPrevisualizar;
    private ButtonRemover jbRemoverCliente;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jlInfoRegistros;
    private JLabel jlInfoVlrTotal;
    private JLabel jlInfoVlrTotal1;
    private JLabel jlValor;
    private JMenuItem popAlterar;
    private JMenuItem popBobina8mm;
    private JMenuItem popDevCond;
    private JMenuItem popDuplicar;
    private JMenuItem popElginI7;
    private JMenuItem popEnviarEmail;
    private JMenuItem popExcluir;
    private JMenuItem popImp;
    private JMenuItem popImpConf;
    private JMenuItem popMeiaPagina;
    private JMenuItem popMeiaPagina2Via;
    private JMenu popModelosImpressao;
    private JMenuItem popPadrao;
    private JMenuItem popSituacao;
    private JMenuItem popStatus;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPopupMenu jpmConsultaPedido;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator4;
    private JPopupMenu.Separator jSeparator5;
    private ButtonAlterar jbAlterar;
    private ButtonCancelar jbCancelar;
    private ButtonEnviar jbEnviar;
    private ButtonStatus jbStatus;
    private ButtonNFe jbGerarNFE;
    private ButtonNFCe jbGerarNFCE;
    private JCheckBox jcbExibirDevolvidos;
    /**
     * carregarTabela reads this combo only by index, so the order of its entries is what the
     * status clause depends on.
     */
    private JComboBox jcbStatus;
    /**
     * Also read only by index in carregarTabela and done(), where index 0 enables the devolvidos
     * filter.
     */
    private JComboBox jcbSituacao;
    private JFormattedTextField jftfPeriodoEmissao;
    private JSpinner jsLimitarUltimosMeses;
    private ETextField jtfClienteCod;
    private ETextField jtfClienteNome;
    private ETextField jtfNumeroDoc;
    /**
     * Range picker set by the constructor and by exibirTudo, and read by carregarTabela only when
     * it has a selection.
     */
    private DatePicker dpPeriodoEmissao;
    private PanelCarregando panelCarregando1;

    // End of variables declaration//GEN-END:variables
}
