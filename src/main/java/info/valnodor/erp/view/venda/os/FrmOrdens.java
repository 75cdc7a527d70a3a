/*
 * Lists service orders in an internal frame and runs the actions a user takes on the one selected
 * order. Every filter widget leads to carregarTabela, which cancels any load still running, builds
 * an SQL where fragment from the current filter values inside a SwingWorker, asks DocController
 * for the matching orders and refills tableModelDoc, the row count and the total. Typing and date
 * changes reach it through a 500 ms single-shot timer, so a burst of edits causes one load. Row
 * actions read the selected row, attach the params loaded once in the constructor, and hand the
 * Doc to a controller, a print or e-mail routine, or another screen, while the current user's
 * permissions decide which of those buttons work.
 */
package info.valnodor.erp.view.venda.os;

import com.formdev.flatlaf.util.Animator;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonCancelar;
import info.valnodor.erp.components.button.ButtonEnviar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonExibirTudo;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonInfo;
import info.valnodor.erp.components.button.ButtonNFCe;
import info.valnodor.erp.components.button.ButtonNFe;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonPrevisualizar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.datetime.event.DateSelectionEvent;
import info.valnodor.erp.components.datetime.event.DateSelectionListener;
import info.valnodor.erp.components.icon.IconSvg;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.OSCellRenderer;
import info.valnodor.erp.components.togglebutton.ToggleButtonDetalhes;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CaixaController;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.FormaPagamentoController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.entity.FormaPagamento;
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
import info.valnodor.erp.view.caixa.FrmCaixaAbertura;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;
import info.valnodor.erp.view.venda.EnviosUtil;
import info.valnodor.erp.view.venda.GerarMultiplosDoc;
import info.valnodor.erp.view.venda.nfce.FrmCadNFCe;
import info.valnodor.erp.view.venda.nfe.FrmCadNFe;
import info.valnodor.erp.view.venda.pdv.FrmCadPedido2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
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
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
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
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FrmOrdens extends JInternalFrame {

   /**
    * The logger is named by a plain string rather than by the class. Only the failure branches of
    * delete, cancel/reopen and status change write to it, each logging the same message that its
    * error toast shows, together with the exception.
    */
   private static final Logger log = LoggerFactory.getLogger("FrmOrdens");

   /**
    * Holds the frame that getInstancia hands out. formInternalFrameClosed sets it back to null, so
    * the next getInstancia after a close builds a new frame with reset filters, freshly read
    * parameters and permissions, and a new first load; while it is set, callers get the same frame
    * with whatever filters the user left in it.
    */
   private static FrmOrdens instancia;

   /**
    * Controllers are created per frame. docController serves every find, save, delete, status
    * write and list query below, from the event thread, from SwingWorkers and from toast promises
    * alike.
    */
   private final DocController docController = new DocController();
   private final CaixaController caixaController = new CaixaController();
   private final ParametroController parametroController = new ParametroController();
   private final FormaPagamentoController formaPagamentoController = new FormaPagamentoController();

   /**
    * Filled once in the constructor from four system parameter keys and not reloaded while the
    * frame lives. Every Doc passed on to a controller, printer, sender or other screen first
    * receives it through setParams; getModeloOS reads the layout and line of business from it, and
    * entregaStatus reads whether orders generate cash entries.
    */
   private Parametros params;
   /**
    * Read only in the constructor, to enable or disable the alter and delete buttons and popup
    * items. A user with no "Vendas-OrdemDeServico" entry gets a newly built Permissao instead, so
    * the checks never meet null.
    */
   private Permissao permissao;
   /**
    * Non-null only while a person chosen in the search dialog is applied. carregarTabela then
    * filters by that person's id and skips the typed code and name, which are read-only in that
    * state; the matching remove handler sets it back to null.
    */
   private Pessoa cliente;
   private Pessoa funcionario;
   private Pessoa vendedor;

   /**
    * The last table load started. carregarTabela cancels it when it is still running before
    * starting the next one, and the cancelled worker's done() swallows the CancellationException
    * from get(), so rows from an older query do not replace those of a newer one.
    */
   private SwingWorker<List<Doc>, Void> worker;

   /**
    * Reads the annotations on Doc so the table model can turn each property named in the column
    * string into a cell value.
    */
   AnnotationResolver resolverDoc = new AnnotationResolver(Doc.class);
   /**
    * Each entry names a Doc property, optionally followed by a colon and the header text, giving
    * 14 columns from index 0 for numero to 13 for observacao1. Header texts are used by name
    * elsewhere: TableColumnAdjuster sizes columns by header and processarEntregaStatus repaints
    * the column found under "Atendimento", so renaming a header here must be mirrored in those
    * calls.
    */
   final ObjectTableModel<Doc> tableModelDoc = new ObjectTableModel<>(resolverDoc,
           "numero,serie,idCliForn:Cliente,nomeCliForn:Nome Cliente," +
                   "situacao,vlrTotal,nomeFuncionario:Funcionario," +
                   "dataEmissao:Data Emissão,dataSaida:Data Entrega," +
                   "horaSaida:Hora Entrega,status:Atendimento," +
                   "veiculoPlaca:Placa,veiculoModelo:Modelo,observacao1:Observação");

   /**
    * Debounce for reloads. The constructor makes it single-shot and points it at
    * carregarTabela("timer"); every listener below calls restart(), so typing "123" within half a
    * second restarts it three times and a single load starts 500 ms after the last key.
    */
   private Timer timerCarregarTabela = new Timer(500, null);

   /**
    * An insert, removal or attribute change restarts the timer instead of loading at once. It is
    * attached to the order number and to the code and name fields of client, employee and seller;
    * the search handlers detach it from a person's two fields before writing the chosen person
    * into them, and the remove handlers attach it again.
    */
   private final DocumentListener documentoListenerCarregarTabela = new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
         timerCarregarTabela.restart();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
         timerCarregarTabela.restart();
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
         timerCarregarTabela.restart();
      }
   };

   /**
    * A selection change in a combo fires DESELECTED for the old item and SELECTED for the new one;
    * reacting to SELECTED alone gives one restart per change. exibirTudo detaches this listener
    * while it puts the combo back on the empty item.
    */
   private final ItemListener formaPagamentoListenerCarregarTabela =
           evt -> {
              if (evt.getStateChange() == ItemEvent.SELECTED) {
                 timerCarregarTabela.restart();
              }
           };

   /**
    * Shared by both date pickers, so any range picked or cleared restarts the timer. exibirTudo
    * removes it from both pickers while it rewrites their ranges and adds it back afterwards, so
    * those programmatic changes do not queue another load.
    */
   private final DateSelectionListener dpListenerCarregarTabela =
           (DateSelectionEvent de) -> timerCarregarTabela.restart();


   /**
    * Order matters: components are built first, then permissions, table model and renderers, the
    * saved period, print menus, parameters and payment combo. The reload listeners are attached
    * only after the filters hold their starting values, so setting those values queues no loads,
    * and the explicit carregarTabela("init") at the end fills the table once.
    */
   public FrmOrdens() {
      initComponents();
      // Evento de teclado para todo os componentes
      ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
              .forEach(c -> c.addKeyListener(new KeyAdapter() {
                 @Override
                 public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_F1) {
                       jbBuscarCliente.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F2) {
                       jbAlterar.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F3) {
                       popSituacao.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F4) {
                       jbImprimir.getMainButton().doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F5) {
                       // F5 calls carregarTabela straight away instead of going through the timer.
                       carregarTabela("F5");
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F7) {
                       jbStatus.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_F8) {
                       jbEnviar.getMainButton().doClick();
                    }
                    // In a text field, Delete removes the order only when the field is empty or
                    // Ctrl is held, so deleting characters does not ask.
                    if (evt.getKeyCode() == KeyEvent.VK_DELETE
                            && (!(c instanceof JTextField textField) || textField.getText().isEmpty() || evt.isControlDown())) {
                       jbExcluir.doClick();
                    }
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                       // dispose() also fires internalFrameClosed, which clears instancia so the
                       // next getInstancia builds a new frame.
                       dispose();
                    }
                    // Up or Down released on any component other than the table, which
                    // initComponents names "tableDocs", only moves focus to the table; the
                    // released key is not passed on, so a second press is what moves the
                    // selection.
                    if (!"tableDocs".equals(c.getName())) {
                       if (evt.getKeyCode() == KeyEvent.VK_UP | evt.getKeyCode() == KeyEvent.VK_DOWN) {
                          jTable.requestFocus();
                       }
                    }
                 }
              }));

      // FlatLaf style class that gives the bottom button bar its background.
      jPanel3.putClientProperty("FlatLaf.styleClass", "surface-ground");

      // Buscar permissões por Usuario
      permissao = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Vendas-OrdemDeServico"))
              .findFirst()
              .orElse(new Permissao());

      // Alter and delete follow the "Vendas-OrdemDeServico" permission on both their buttons and
      // their popup items; other popup entries such as duplicate, cancel/reopen and status are not
      // gated in this constructor.
      jbAlterar.setEnabled(permissao.isAlterar());
      jbExcluir.setEnabled(permissao.isExcluir());
      popAlterar.setEnabled(permissao.isAlterar());
      popExcluir.setEnabled(permissao.isExcluir());

      // The same lookup runs again in observacao() on every call; here it only decides whether the
      // details toggle and the observation panel are visible at all.
      Permissao EQUIPAMENTOS = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Cadastros-Equipamentos"))
              .findFirst()
              .orElse(new Permissao());

      jtbDetalhes.setVisible(EQUIPAMENTOS.isIncluir());
      jpObservacao.setVisible(EQUIPAMENTOS.isIncluir());

      // The details split pane starts collapsed: divider at 0, zero divider width and no dragging.
      // expandirDetalhes animates it open to the saved location, and dividerListener stores the
      // positions a user drags it to once it is open.
      splitPane.setDividerLocation(0);
      splitPane.setDividerSize(0);
      splitPane.setEnabled(false);
      splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);

      // Permisão para gerar documentos
      Permissao NFCE = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Vendas-NFCE"))
              .findFirst()
              .orElse(new Permissao());

      // Each generation button follows the include right of the screen it opens; the
      // multiple-document button below is enabled when any one of the three rights is present.
      jbGerarNFCE.setEnabled(NFCE.isIncluir());

      Permissao NFE = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Vendas-NFE"))
              .findFirst()
              .orElse(new Permissao());

      jbGerarNFE.setEnabled(NFE.isIncluir());

      Permissao PDV = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Vendas-PedidoDeVenda"))
              .findFirst()
              .orElse(new Permissao());

      jbGerarPDV.setEnabled(PDV.isIncluir());

      jbGerarDocumentos.setEnabled(NFE.isIncluir() || NFCE.isIncluir() || PDV.isIncluir());

      // The model is set only after initComponents, so the 14 columns exist from here on; the
      // renderers, header popup and column sizes that follow depend on this order.
      jTable.setModel(tableModelDoc);

      jTable.getTableHeader()
              .setComponentPopupMenu(new TableHeaderPopupMenu(jTable, getClass().getSimpleName()));

      // Renderers
      final OSCellRenderer renderer = new OSCellRenderer();
      // JTable chooses a renderer by column class, so a column reporting a class with its own
      // default renderer, such as Number, would not use a default registered only for Object;
      // assigning the renderer to every column keeps OSCellRenderer on all of them.
      jTable.setDefaultRenderer(Object.class, renderer);
      IntStream.range(0, jTable.getColumnCount())
              .forEach(i -> jTable.getColumnModel()
                      .getColumn(i)
                      .setCellRenderer(renderer));

      // Columns are addressed by their header text, so each name passed here must match what the
      // table header shows, accents included.
      TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
      tableColumnAdjuster.setDynamicAdjustment(true);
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
      tableColumnAdjuster.adjustColumn("Funcionario", 120);
      tableColumnAdjuster.adjustColumn("Observação", 400);

      // How many months back the emission period reaches when the frame opens, saved by exibirTudo
      // under "consulta.os.exibir.tudo" and defaulting to 3. The spinner shows the value; 0 clears
      // the emission range so the first load has no emission date condition, while 3 selects the
      // range from three months before today through today.
      int ultimosMeses = ErpApplication.EProp.prop().getInt("consulta.os.exibir.tudo", 3);
      jsLimitarUltimosMeses.getModel().setValue(ultimosMeses);

      if (ultimosMeses == 0) {
         dpPeriodoEmissao.clearSelectedDate();
      } else {
         LocalDate hoje = LocalDate.now();
         dpPeriodoEmissao.setSelectedDateRange(hoje.minusMonths(ultimosMeses), hoje);
      }

      // Added after the starting range is set, so that setup does not restart the timer ahead of
      // the explicit load at the end of the constructor.
      dpPeriodoEmissao.addDateSelectionListener(dpListenerCarregarTabela);
      dpPeriodoEntrega.addDateSelectionListener(dpListenerCarregarTabela);

      // Main action of the send button: the selected order, with params attached, goes to
      // EnviosUtil.monta; with no row selected nothing happens.
      jbEnviar.actionPerformed(e -> {
         int linha = jTable.getSelectedRow();
         if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            doc.setParams(params);
            EnviosUtil.monta(doc);
         }
      });

      // Sends the selected row by e-mail with solicitaEmail false, the same call the popup e-mail
      // entry makes.
      jbEnviar.addMenuItem("Enviar via e-mail", "icons/svg/send.svg", e -> {
         int linha = jTable.getSelectedRow();
         if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            enviarEmailOS(doc, false);
         }
      });

      // The main print action previews the selected order with modelo null, leaving the model
      // choice to JasperUtil.getOS; the first menu entry sends the same null-model report straight
      // to the printer.
      jbImprimir.actionPerformed(e -> imprimirOuPrevisualizar(false));

      jbImprimir.addMenuItem("Imprimir ordem de serviço", "icons/svg/print.svg", e -> imprimirOuPrevisualizar(true));

      jbImprimir.addSeparator();

      // One group for all model items, so marking one clears the others; each label also serves as
      // the value saved for the user.
      ButtonGroup bgModelosImpressao = new ButtonGroup();

      List<String> modelos = Arrays.asList(
              "Padrão", "Bobina 8mm", "Bobina 8mm - Resumido",
              "Padrão com logotipo", "Padrão duas vias", "Comercio",
              "Equipamentos", "Oficina", "Ordem Compra",
              "Meia Pagina", "Meia Pagina 1via"
      );

      JRadioButtonMenuItem[] radioButtonItems = modelos
              .stream()
              .map(modelo -> criarRadioButtonMenuItem(modelo, bgModelosImpressao))
              .toArray(JRadioButtonMenuItem[]::new);

      jbImprimir.addMenu("Modelo de impressão padrão", "icons/svg/newsmode.svg", radioButtonItems);

      // BUSCA PARAMETROS
      List<String> filtro = new ArrayList<>();
      // Of the parameters loaded, getModeloOS reads the layout and the line of business and
      // entregaStatus reads whether orders generate cash entries; the same params object travels
      // to every screen opened from here.
      filtro.add("FOPCSISTEMA-OS-GERACAIXA");
      filtro.add("FOPCSISTEMA-OS-BAIXAESTOQUE");
      filtro.add("FOPCSISTEMA-OS-LAYOUT");
      filtro.add("FOPCSISTEMA-GERAL-RAMOATIVIDADE");
      params = parametroController.getAll(filtro);

      // Filled before any reload listener exists; comboboxFormaPgto also registers a listener of
      // its own that reloads directly whenever an item is selected.
      comboboxFormaPgto();

      jtfNumeroDoc.addAncestorListener(new RequestFocusListener());

      // timer recarregar tabela
      timerCarregarTabela.setRepeats(false);
      // Single-shot is set before any document listener can restart the timer, so each burst of
      // restarts ends in one carregarTabela call.
      timerCarregarTabela.addActionListener(e -> carregarTabela("timer"));

      jtfClienteCod.somenteNumeros();
      jtfFuncionarioCod.somenteNumeros();
      jtfVendedorCod.somenteNumeros();

      // Listeners onde precisa atualizar tabela
      jtfNumeroDoc.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      // Code and name fields feed the timer; the vehicle fields are not listed because their
      // key-release handlers click jbBuscar immediately.
      jtfClienteCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfClienteNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfFuncionarioCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfFuncionarioNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfVendedorCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfVendedorNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      // The payment combo restarts the timer on selection, in addition to the immediate reload
      // registered in comboboxFormaPgto.
      jcbFormaPag.addItemListener(formaPagamentoListenerCarregarTabela);

      // First load, run with the saved emission period and with "Não Antendidos" already selected
      // as status, so the frame opens on orders not yet attended.
      carregarTabela("init");
   }

   /**
    * Creates the frame on first call and returns that same frame on later calls until a close
    * clears instancia.
    */
   public static FrmOrdens getInstancia() {
      if (instancia == null) {
         instancia = new FrmOrdens();
      }
      return instancia;
   }

   //Combobox Forma de Pagamento
   public void comboboxFormaPgto() {
      jcbFormaPag.removeAllItems();

      // Adiciona um vazio na primeira opção
      jcbFormaPag.addItem(FormaPagamento.empty());

      // BUSCA LISTA DE FORMAS DE PAGAMENTO PARA POPULAR O COMBOBOX
      List<FormaPagamento> formasPagamento = formaPagamentoController.getAll();

      formasPagamento.forEach(f -> jcbFormaPag.addItem(f));
      // Index 0 is selected before the listener below is registered, so filling the combo does not
      // trigger a load from that listener.
      jcbFormaPag.setSelectedIndex(0);

      jcbFormaPag.addItemListener((e) -> {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            carregarTabela("FormaPag");
         }
      });
   }

   /**
    * Creates one radio item per print model. The label is also the value stored per user under
    * valnodor.usuario.<id>.modeloImpressaoOS, for example
    * valnodor.usuario.7.modeloImpressaoOS=Oficina. Renaming a label means a saved choice no longer
    * matches any item.
    */
   private JRadioButtonMenuItem criarRadioButtonMenuItem(String modelo, ButtonGroup bgModelosImpressao) {
      // Choosing an item writes its label under the current user's key at once; there is no
      // separate save step.
      JRadioButtonMenuItem rbItem = jbImprimir.radioButtonMenuItem(
              modelo,
              e -> ErpApplication.EProp
                      .setProp(String.format("valnodor.usuario.%s.modeloImpressaoOS",
                              FrmPrincipal.getUsuarioAtual().getId()), modelo)
      );

      // An empty default means a user who never chose a model sees every item unmarked.
      String selecionado = ErpApplication.EProp
              .prop()
              .getString(String.format("valnodor.usuario.%s.modeloImpressaoOS",
                      FrmPrincipal.getUsuarioAtual().getId()), "");
      rbItem.setSelected(modelo.equals(selecionado));

      bgModelosImpressao.add(rbItem);
      return rbItem;
   }


   /**
    * Builds and lays out every component and wires each event to a handler method; it loads no
    * data and sets no table model, both of which the constructor does afterwards.
    */
   private void initComponents() {

      jpmConsultaOrdens = new JPopupMenu();
      popImprimir = new JMenuItem();
      popModelosImpressao = new JMenu();
      popPadrao = new JMenuItem();
      popBobina = new JMenuItem();
      popComercio = new JMenuItem();
      popEquipamentos = new JMenuItem();
      popOficina = new JMenuItem();
      popMeiaPagina = new JMenuItem();
      popMeiaPagina1via = new JMenuItem();
      popOrdemCompra = new JMenuItem();
      jSeparator3 = new JPopupMenu.Separator();
      popDuplicar = new JMenuItem();
      popEmail = new JMenuItem();
      jSeparator2 = new JPopupMenu.Separator();
      popAlterar = new JMenuItem();
      popSituacao = new JMenuItem();
      popStatus = new JMenuItem();
      jSeparator6 = new JPopupMenu.Separator();
      popExcluir = new JMenuItem();
      dpPeriodoEmissao = new DatePicker();
      dpPeriodoEntrega = new DatePicker();
      jPanel1 = new JPanel();
      jPanel4 = new JPanel();
      jTabbedPane = new JTabbedPane();
      jbCliente = new JPanel();
      jbBuscarCliente = new ButtonPesquisar();
      jtfClienteCod = new ETextField();
      jtfClienteNome = new ETextField();
      jbRemoverCliente = new ButtonRemover();
      jpFuncionario = new JPanel();
      jbBuscarFuncionario = new ButtonPesquisar();
      jtfFuncionarioCod = new ETextField();
      jtfFuncionarioNome = new ETextField();
      jbRemoverFuncionario = new ButtonRemover();
      jpVendedor = new JPanel();
      jbBuscaVendedor = new ButtonPesquisar();
      jtfVendedorCod = new ETextField();
      jtfVendedorNome = new ETextField();
      jbRemoverVendedor = new ButtonRemover();
      jpVeiculo = new JPanel();
      jLabel1 = new JLabel();
      jtfPlaca = new JTextField();
      jtfMarca = new JTextField();
      jLabel11 = new JLabel();
      jLabel12 = new JLabel();
      jtfModelo = new JTextField();
      jtfCor = new JTextField();
      jLabel13 = new JLabel();
      jLabel14 = new JLabel();
      jcbFormaPag = new JComboBox<>();
      jLabel3 = new JLabel();
      jtfNumeroDoc = new JTextField();
      jLabel19 = new JLabel();
      jftfPeriodoEmissao = new JFormattedTextField();
      jLabel20 = new JLabel();
      jftfPeriodoEntrega = new JFormattedTextField();
      jLabel21 = new JLabel();
      jLabel22 = new JLabel();
      jsLimitarUltimosMeses = new JSpinner();
      jLabel9 = new JLabel();
      jcbSituacao = new JComboBox<>();
      jLabel4 = new JLabel();
      jcbStatus = new JComboBox<>();
      jLabel10 = new JLabel();
      jbBuscar = new ButtonPesquisar();
      jbExibirTudo = new ButtonExibirTudo();
      jPanel5 = new JPanel();
      jlInfoVlrTotal1 = new JLabel();
      jlInfoRegistros = new JLabel();
      jlInfoVlrTotal = new JLabel();
      jlValor = new JLabel();
      jtbDetalhes = new ToggleButtonDetalhes();
      splitPane = new JSplitPane();
      jpObservacao = new JPanel();
      jlObservacao = new JLabel();
      jPanel6 = new JPanel();
      jScrollPane1 = new JScrollPane();
      jTable = new JTable();
      panelCarregando1 = new PanelCarregando();
      jPanel3 = new JPanel();
      jbAlterar = new ButtonAlterar();
      jbCancelar = new ButtonCancelar();
      jbExcluir = new ButtonExcluir();
      jbFechar = new ButtonFechar();
      jbEnviar = new ButtonEnviar();
      jbGerarNFE = new ButtonNFe();
      jbGerarNFCE = new ButtonNFCe();
      jbGerarDocumentos = new ButtonPrimary();
      jbGerarPDV = new ButtonNFCe();
      jbStatus = new ButtonInfo();
      jbImprimir = new ButtonPrevisualizar();

      // Popup shown on a right press over the table; its entries call the same methods as the
      // buttons, and their labels show the shortcuts that the constructor's key handler maps.
      jpmConsultaOrdens.setFocusCycleRoot(true);

      popImprimir.setIcon(new IconSvg("icons/svg/print.svg"));
      popImprimir.setText("Imprimir (F4)");
      popImprimir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popImprimir.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popImprimirActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popImprimir);

      // Each entry in this submenu previews the selected order with a fixed model name, passed
      // unchanged to JasperUtil.getOS.
      popModelosImpressao.setText("Modelos de Impressão");
      popModelosImpressao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

      popPadrao.setText("Padrão");
      popPadrao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popPadrao.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popPadraoActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popPadrao);

      popBobina.setText("Bobina 8mm");
      popBobina.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popBobina.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popBobinaActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popBobina);

      popComercio.setText("Comercio");
      popComercio.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popComercio.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popComercioActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popComercio);

      popEquipamentos.setText("Equipamentos");
      popEquipamentos.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popEquipamentos.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popEquipamentosActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popEquipamentos);

      popOficina.setText("Oficina");
      popOficina.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popOficina.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popOficinaActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popOficina);

      popMeiaPagina.setText("Meia Pagina");
      popMeiaPagina.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popMeiaPagina.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popMeiaPaginaActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popMeiaPagina);

      popMeiaPagina1via.setText("Meia Pagina 1via");
      popMeiaPagina1via.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popMeiaPagina1via.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popMeiaPagina1viaActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popMeiaPagina1via);

      popOrdemCompra.setText("Ordem Compra");
      popOrdemCompra.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popOrdemCompra.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popOrdemCompraActionPerformed(evt);
         }
      });
      popModelosImpressao.add(popOrdemCompra);

      jpmConsultaOrdens.add(popModelosImpressao);
      jpmConsultaOrdens.add(jSeparator3);

      // Duplicate opens the selected order's full data in the edit screen as a new document.
      popDuplicar.setIcon(new IconSvg("icons/svg/file_copy.svg"));
      popDuplicar.setText("Duplicar");
      popDuplicar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popDuplicar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popDuplicarActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popDuplicar);

      popEmail.setText("Enviar OS via E-mail");
      popEmail.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popEmail.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popEmailActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popEmail);
      jpmConsultaOrdens.add(jSeparator2);

      popAlterar.setText("Alterar (F2)");
      popAlterar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popAlterar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popAlterarActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popAlterar);

      popSituacao.setText("Cancelar/Reabrir (F3)");
      popSituacao.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popSituacao.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popSituacaoActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popSituacao);

      popStatus.setText("Status");
      popStatus.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popStatus.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popStatusActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popStatus);
      jpmConsultaOrdens.add(jSeparator6);

      popExcluir.setText("Excluir (Del)");
      popExcluir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      popExcluir.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            popExcluirActionPerformed(evt);
         }
      });
      jpmConsultaOrdens.add(popExcluir);

      // Both pickers select a start and end date and write the range into the formatted field
      // given as editor; carregarTabela reads the range back as strings.
      dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
      dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
      dpPeriodoEmissao.setUsePanelOption(true);

      dpPeriodoEntrega.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
      dpPeriodoEntrega.setEditor(jftfPeriodoEntrega);
      dpPeriodoEntrega.setUsePanelOption(true);

      setClosable(true);
      setIconifiable(true);
      setMaximizable(true);
      setResizable(true);
      setTitle("Consulta de Ordens de Serviço");
      setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
      // Minimum and preferred size are equal, so the frame opens at the smallest size it allows.
      setMinimumSize(new Dimension(1156, 565));
      setNormalBounds(new Rectangle(0, 0, 0, 0));
      setPreferredSize(new Dimension(1156, 565));
      // Only the opened and closed events have handlers; closing clears instancia.
      addInternalFrameListener(new InternalFrameListener() {
         @Override
         public void internalFrameActivated(InternalFrameEvent evt) {
         }

         @Override
         public void internalFrameClosed(InternalFrameEvent evt) {
            formInternalFrameClosed(evt);
         }

         @Override
         public void internalFrameClosing(InternalFrameEvent evt) {
         }

         @Override
         public void internalFrameDeactivated(InternalFrameEvent evt) {
         }

         @Override
         public void internalFrameDeiconified(InternalFrameEvent evt) {
         }

         @Override
         public void internalFrameIconified(InternalFrameEvent evt) {
         }

         @Override
         public void internalFrameOpened(InternalFrameEvent evt) {
            formInternalFrameOpened(evt);
         }
      });
      // Routes every property change to formPropertyChange, which keeps only the maximized state.
      addPropertyChangeListener(new PropertyChangeListener() {
         @Override
         public void propertyChange(PropertyChangeEvent evt) {
            formPropertyChange(evt);
         }
      });
      jPanel1.setLayout(new BorderLayout());

      jPanel4.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      jPanel4.setPreferredSize(new Dimension(150, 155));

      jTabbedPane.setFocusable(false);
      jTabbedPane.setPreferredSize(new Dimension(979, 65));

      jbBuscarCliente.setText("");
      jbBuscarCliente.setMinimumSize(new Dimension(130, 30));
      jbBuscarCliente.setPreferredSize(new Dimension(40, 30));
      jbBuscarCliente.setSvgIconScale("sm");
      jbBuscarCliente.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbBuscarClienteActionPerformed(evt);
         }
      });

      jtfClienteCod.setHorizontalAlignment(SwingConstants.CENTER);
      jtfClienteCod.setPlaceholder("Código");
      jtfClienteCod.setPreferredSize(new Dimension(80, 30));

      jtfClienteNome.setPlaceholder("Cliente - Razão Social/Nome");
      jtfClienteNome.setPreferredSize(new Dimension(45, 30));

      jbRemoverCliente.setMinimumSize(new Dimension(130, 30));
      jbRemoverCliente.setPreferredSize(new Dimension(40, 30));
      jbRemoverCliente.setSvgIconScale("sm");
      jbRemoverCliente.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbRemoverClienteActionPerformed(evt);
         }
      });

      GroupLayout jbClienteLayout = new GroupLayout(jbCliente);
      jbCliente.setLayout(jbClienteLayout);
      jbClienteLayout.setHorizontalGroup(
              jbClienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jbClienteLayout.createSequentialGroup()
                              .addComponent(jbBuscarCliente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfClienteCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfClienteNome, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jbRemoverCliente, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );
      jbClienteLayout.setVerticalGroup(
              jbClienteLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jbClienteLayout.createSequentialGroup()
                              .addGroup(jbClienteLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                      .addGroup(GroupLayout.Alignment.LEADING, jbClienteLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jtfClienteCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfClienteNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(jbBuscarCliente, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addComponent(jbRemoverCliente, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                              .addGap(0, 0, Short.MAX_VALUE))
      );

      jTabbedPane.addTab("Cliente", jbCliente);

      jbBuscarFuncionario.setText("");
      jbBuscarFuncionario.setMinimumSize(new Dimension(130, 30));
      jbBuscarFuncionario.setPreferredSize(new Dimension(40, 30));
      jbBuscarFuncionario.setSvgIconScale("sm");
      jbBuscarFuncionario.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbBuscarFuncionarioActionPerformed(evt);
         }
      });

      jtfFuncionarioCod.setHorizontalAlignment(SwingConstants.CENTER);
      jtfFuncionarioCod.setPlaceholder("Código");
      jtfFuncionarioCod.setPreferredSize(new Dimension(80, 30));

      jtfFuncionarioNome.setPlaceholder("Funcionário - Razão Social/Nome");
      jtfFuncionarioNome.setPreferredSize(new Dimension(45, 30));

      jbRemoverFuncionario.setMinimumSize(new Dimension(130, 30));
      jbRemoverFuncionario.setPreferredSize(new Dimension(40, 30));
      jbRemoverFuncionario.setSvgIconScale("sm");
      jbRemoverFuncionario.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbRemoverFuncionarioActionPerformed(evt);
         }
      });

      GroupLayout jpFuncionarioLayout = new GroupLayout(jpFuncionario);
      jpFuncionario.setLayout(jpFuncionarioLayout);
      jpFuncionarioLayout.setHorizontalGroup(
              jpFuncionarioLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpFuncionarioLayout.createSequentialGroup()
                              .addComponent(jbBuscarFuncionario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfFuncionarioCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfFuncionarioNome, GroupLayout.DEFAULT_SIZE, 416, Short.MAX_VALUE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jbRemoverFuncionario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );
      jpFuncionarioLayout.setVerticalGroup(
              jpFuncionarioLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpFuncionarioLayout.createSequentialGroup()
                              .addGroup(jpFuncionarioLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addComponent(jbBuscarFuncionario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGroup(jpFuncionarioLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jtfFuncionarioCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfFuncionarioNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(jbRemoverFuncionario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                              .addGap(0, 0, Short.MAX_VALUE))
      );

      jTabbedPane.addTab("Funcionário", jpFuncionario);

      jbBuscaVendedor.setText("");
      jbBuscaVendedor.setMinimumSize(new Dimension(130, 30));
      jbBuscaVendedor.setPreferredSize(new Dimension(40, 30));
      jbBuscaVendedor.setSvgIconScale("sm");
      jbBuscaVendedor.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbBuscaVendedorActionPerformed(evt);
         }
      });

      jtfVendedorCod.setHorizontalAlignment(SwingConstants.CENTER);
      jtfVendedorCod.setPlaceholder("Código");
      jtfVendedorCod.setPreferredSize(new Dimension(80, 30));

      jtfVendedorNome.setPlaceholder("Vendedor - Razão Social/Nome");
      jtfVendedorNome.setPreferredSize(new Dimension(45, 30));

      jbRemoverVendedor.setMinimumSize(new Dimension(130, 30));
      jbRemoverVendedor.setPreferredSize(new Dimension(40, 30));
      jbRemoverVendedor.setSvgIconScale("sm");
      jbRemoverVendedor.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbRemoverVendedorActionPerformed(evt);
         }
      });

      GroupLayout jpVendedorLayout = new GroupLayout(jpVendedor);
      jpVendedor.setLayout(jpVendedorLayout);
      jpVendedorLayout.setHorizontalGroup(
              jpVendedorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpVendedorLayout.createSequentialGroup()
                              .addGap(1, 1, 1)
                              .addComponent(jbBuscaVendedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfVendedorCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfVendedorNome, GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jbRemoverVendedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
      );
      jpVendedorLayout.setVerticalGroup(
              jpVendedorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpVendedorLayout.createSequentialGroup()
                              .addGroup(jpVendedorLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addComponent(jbBuscaVendedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGroup(jpVendedorLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jtfVendedorCod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfVendedorNome, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(jbRemoverVendedor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                              .addGap(0, 0, Short.MAX_VALUE))
      );

      jTabbedPane.addTab("Vendedor", jpVendedor);

      jLabel1.setText("Placa:");
      jLabel1.setPreferredSize(new Dimension(31, 30));

      jtfPlaca.setPreferredSize(new Dimension(90, 30));
      jtfPlaca.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent evt) {
            jtfPlacaKeyReleased(evt);
         }
      });

      jtfMarca.setPreferredSize(new Dimension(100, 30));
      jtfMarca.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent evt) {
            jtfMarcaKeyReleased(evt);
         }
      });

      jLabel11.setText("Marca:");
      jLabel11.setPreferredSize(new Dimension(36, 30));

      jLabel12.setText("Modelo:");
      jLabel12.setPreferredSize(new Dimension(44, 30));

      jtfModelo.setPreferredSize(new Dimension(90, 30));
      jtfModelo.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent evt) {
            jtfModeloKeyReleased(evt);
         }
      });

      jtfCor.setPreferredSize(new Dimension(100, 30));
      jtfCor.addKeyListener(new KeyAdapter() {
         @Override
         public void keyReleased(KeyEvent evt) {
            jtfCorKeyReleased(evt);
         }
      });

      jLabel13.setText("Cor:");
      jLabel13.setPreferredSize(new Dimension(22, 30));

      GroupLayout jpVeiculoLayout = new GroupLayout(jpVeiculo);
      jpVeiculo.setLayout(jpVeiculoLayout);
      jpVeiculoLayout.setHorizontalGroup(
              jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpVeiculoLayout.createSequentialGroup()
                              .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addGap(18, 18, 18)
                              .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addGap(18, 18, 18)
                              .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfModelo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addGap(18, 18, 18)
                              .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jtfCor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                              .addGap(0, 3, Short.MAX_VALUE))
      );
      jpVeiculoLayout.setVerticalGroup(
              jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jpVeiculoLayout.createSequentialGroup()
                              .addGroup(jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jLabel13, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfCor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jLabel12, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfModelo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfMarca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(jpVeiculoLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jtfPlaca, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                              .addGap(0, 0, Short.MAX_VALUE))
      );

      jTabbedPane.addTab("Veículo", jpVeiculo);

      jLabel14.setText("Forma Pagamento:");
      jLabel14.setPreferredSize(new Dimension(101, 30));

      jcbFormaPag.setFont(new Font("Segoe UI Symbol", 0, 14));
      jcbFormaPag.setPreferredSize(new Dimension(275, 30));

      jLabel3.setText("Número:");
      jLabel3.setPreferredSize(new Dimension(47, 30));

      jtfNumeroDoc.setMinimumSize(new Dimension(6, 25));
      jtfNumeroDoc.setPreferredSize(new Dimension(120, 30));
      // keyTyped drops anything that is not a digit, and keyReleased queues a search through
      // jbBuscar.
      jtfNumeroDoc.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jtfNumeroDocKeyPressed(evt);
         }

         @Override
         public void keyReleased(KeyEvent evt) {
            jtfNumeroDocKeyReleased(evt);
         }

         @Override
         public void keyTyped(KeyEvent evt) {
            jtfNumeroDocKeyTyped(evt);
         }
      });

      jLabel19.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel19.setText("Periodo Data de Emissão:");

      jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

      jLabel20.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel20.setText("Periodo Data de Entrega:");

      jftfPeriodoEntrega.setPreferredSize(new Dimension(200, 30));

      jLabel21.setHorizontalAlignment(SwingConstants.LEFT);
      jLabel21.setText("Ao abrir janela consultar:");

      jLabel22.setText("Ultimos");
      jLabel22.setPreferredSize(new Dimension(45, 30));

      // Months from 0 to 9999 in steps of 1; the constructor replaces the starting 3 with the
      // stored value, and exibirTudo saves whatever the spinner shows.
      jsLimitarUltimosMeses.setModel(new SpinnerNumberModel(3, 0, 9999, 1));
      jsLimitarUltimosMeses.setPreferredSize(new Dimension(70, 30));

      jLabel9.setText("meses");
      jLabel9.setPreferredSize(new Dimension(45, 30));

      jcbSituacao.setFont(new Font("Segoe UI Symbol", 0, 12));
      jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[]{"Todos", "Realizadas", "Agendadas", "Em manutenção", "Canceladas", "Orçamentos"}));
      jcbSituacao.setPreferredSize(new Dimension(125, 30));
      jcbSituacao.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            jcbSituacaoItemStateChanged(evt);
         }
      });
      jcbSituacao.addInputMethodListener(new InputMethodListener() {
         @Override
         public void caretPositionChanged(InputMethodEvent evt) {
         }

         @Override
         public void inputMethodTextChanged(InputMethodEvent evt) {
            jcbSituacaoInputMethodTextChanged(evt);
         }
      });
      jcbSituacao.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jcbSituacaoKeyPressed(evt);
         }
      });
      jLabel4.setText("Situação:");
      jLabel4.setPreferredSize(new Dimension(48, 30));

      jcbStatus.setFont(new Font("Segoe UI Symbol", 0, 12));
      // carregarTabela turns index 1 into status '1' and index 2 into status '0'. Index 2 is
      // selected before the item listener is added, so this starting choice queues no search.
      jcbStatus.setModel(new DefaultComboBoxModel<>(new String[]{"Todos", "Atendidos", "Não Antendidos"}));
      jcbStatus.setSelectedIndex(2);
      jcbStatus.setPreferredSize(new Dimension(150, 30));
      jcbStatus.addItemListener(new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent evt) {
            jcbStatusItemStateChanged(evt);
         }
      });
      jcbStatus.addInputMethodListener(new InputMethodListener() {
         @Override
         public void caretPositionChanged(InputMethodEvent evt) {
         }

         @Override
         public void inputMethodTextChanged(InputMethodEvent evt) {
            jcbStatusInputMethodTextChanged(evt);
         }
      });
      jcbStatus.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jcbStatusKeyPressed(evt);
         }
      });

      jLabel10.setText("Status:");
      jLabel10.setPreferredSize(new Dimension(35, 30));

      // The search button loads at once with the current filters; several handlers below trigger
      // it through doClick.
      jbBuscar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbBuscarActionPerformed(evt);
         }
      });

      // Resets filters to their defaults and reloads, through exibirTudo.
      jbExibirTudo.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbExibirTudoActionPerformed(evt);
         }
      });

      GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
      jPanel4.setLayout(jPanel4Layout);
      jPanel4Layout.setHorizontalGroup(
              jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jPanel4Layout.createSequentialGroup()
                              .addContainerGap()
                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(jPanel4Layout.createSequentialGroup()
                                              .addComponent(jTabbedPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addGroup(jPanel4Layout.createSequentialGroup()
                                                              .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, 228, GroupLayout.PREFERRED_SIZE)
                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                              .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                              .addComponent(jbExibirTudo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                      .addGroup(jPanel4Layout.createSequentialGroup()
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel19))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jftfPeriodoEntrega, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel20))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jtfNumeroDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 119, Short.MAX_VALUE)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jLabel21)
                                                      .addGroup(jPanel4Layout.createSequentialGroup()
                                                              .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                              .addComponent(jsLimitarUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                              .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                              .addContainerGap())
      );
      jPanel4Layout.setVerticalGroup(
              jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jPanel4Layout.createSequentialGroup()
                              .addContainerGap()
                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                      .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                      .addComponent(jtfNumeroDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addComponent(jcbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                              .addComponent(jLabel19)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                              .addComponent(jLabel20)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jftfPeriodoEntrega, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jLabel22, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jsLimitarUltimosMeses, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                                              .addComponent(jLabel21)
                                              .addGap(36, 36, 36)))
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                      .addGroup(jPanel4Layout.createSequentialGroup()
                                              .addComponent(jLabel14, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jcbFormaPag, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(jTabbedPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGroup(jPanel4Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addComponent(jbExibirTudo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                              .addContainerGap(13, Short.MAX_VALUE))
      );

      jPanel1.add(jPanel4, BorderLayout.CENTER);

      // Top border only, in the colour registered under the look-and-feel key
      // "ValnoDor.Panel.borderColor".
      jPanel5.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("ValnoDor.Panel.borderColor")));
      jPanel5.setPreferredSize(new Dimension(1122, 35));

      jlInfoVlrTotal1.setFont(new Font("Segoe UI", 1, 14));
      jlInfoVlrTotal1.setHorizontalAlignment(SwingConstants.RIGHT);
      jlInfoVlrTotal1.setText("REGISTROS:");

      jlInfoRegistros.setFont(new Font("Segoe UI", 1, 14));
      jlInfoRegistros.setHorizontalAlignment(SwingConstants.LEFT);
      // Count and total are overwritten by infoDocs after each completed load.
      jlInfoRegistros.setText("0");

      jlInfoVlrTotal.setFont(new Font("Segoe UI", 1, 14));
      jlInfoVlrTotal.setHorizontalAlignment(SwingConstants.RIGHT);
      jlInfoVlrTotal.setText("TOTAL (R$):");

      jlValor.setFont(new Font("Segoe UI", 1, 14));
      jlValor.setText("0,00");

      // The toggle's selected state, read in expandirDetalhes, decides whether the split pane
      // opens or closes.
      jtbDetalhes.setPreferredSize(new Dimension(135, 30));
      jtbDetalhes.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jtbDetalhesActionPerformed(evt);
         }
      });


      GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
      jPanel5.setLayout(jPanel5Layout);
      jPanel5Layout.setHorizontalGroup(
              jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                              .addContainerGap()
                              .addComponent(jtbDetalhes, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 626, Short.MAX_VALUE)
                              .addComponent(jlInfoVlrTotal1, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jlInfoRegistros, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                              .addComponent(jlInfoVlrTotal, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                              .addComponent(jlValor, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                              .addContainerGap())
      );

      jPanel5Layout.setVerticalGroup(
              jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(GroupLayout.Alignment.TRAILING, jPanel5Layout.createSequentialGroup()
                              .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                      .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                              .addComponent(jlInfoVlrTotal1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                              .addComponent(jtbDetalhes, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                      .addComponent(jlInfoRegistros, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                      .addComponent(jlInfoVlrTotal, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                      .addComponent(jlValor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                              .addGap(4, 4, 4))
      );

      jPanel1.add(jPanel5, BorderLayout.SOUTH);

      getContentPane().add(jPanel1, BorderLayout.NORTH);

      jpObservacao.setLayout(new BorderLayout());

      jlObservacao.setVerticalAlignment(SwingConstants.TOP);
      jpObservacao.add(jlObservacao, BorderLayout.CENTER);

      splitPane.setLeftComponent(jpObservacao);

      // CardLayout that swaps the table for the loading panel while a load runs.
      jPanel6.setLayout(new CardLayout());

      // Auto-resize off lets the wide column set scroll sideways; single selection matches every
      // action here, which reads only getSelectedRow.
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTable.setDragEnabled(true);
      // The shortcut handler checks this name to leave arrow keys alone inside the table.
      jTable.setName("tableDocs"); // NOI18N
      jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // A single left click refreshes the observation, a double left click previews the order and
      // a right press selects the row and opens the popup.
      jTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableMouseClicked(evt);
         }

         @Override
         public void mousePressed(MouseEvent evt) {
            jTableMousePressed(evt);
         }
      });
      jTable.addKeyListener(new KeyAdapter() {
         @Override
         public void keyPressed(KeyEvent evt) {
            jTableKeyPressed(evt);
         }

         @Override
         public void keyReleased(KeyEvent evt) {
            jTableKeyReleased(evt);
         }
      });
      jScrollPane1.setViewportView(jTable);
      if (jTable.getColumnModel().getColumnCount() > 0) {
         jTable.getColumnModel().getColumn(0).setMinWidth(65);
         jTable.getColumnModel().getColumn(0).setPreferredWidth(65);
         jTable.getColumnModel().getColumn(0).setMaxWidth(120);
         jTable.getColumnModel().getColumn(1).setMinWidth(50);
         jTable.getColumnModel().getColumn(1).setPreferredWidth(50);
         jTable.getColumnModel().getColumn(1).setMaxWidth(50);
         jTable.getColumnModel().getColumn(2).setMinWidth(80);
         jTable.getColumnModel().getColumn(2).setPreferredWidth(80);
         jTable.getColumnModel().getColumn(2).setMaxWidth(80);
         jTable.getColumnModel().getColumn(3).setMinWidth(100);
         jTable.getColumnModel().getColumn(3).setPreferredWidth(250);
         jTable.getColumnModel().getColumn(3).setMaxWidth(3500);
         jTable.getColumnModel().getColumn(4).setMinWidth(110);
         jTable.getColumnModel().getColumn(4).setPreferredWidth(110);
         jTable.getColumnModel().getColumn(4).setMaxWidth(110);
         jTable.getColumnModel().getColumn(5).setMinWidth(100);
         jTable.getColumnModel().getColumn(5).setPreferredWidth(100);
         jTable.getColumnModel().getColumn(5).setMaxWidth(160);
         jTable.getColumnModel().getColumn(6).setMinWidth(100);
         jTable.getColumnModel().getColumn(6).setPreferredWidth(120);
         jTable.getColumnModel().getColumn(6).setMaxWidth(500);
         jTable.getColumnModel().getColumn(7).setMinWidth(100);
         jTable.getColumnModel().getColumn(7).setPreferredWidth(120);
         jTable.getColumnModel().getColumn(7).setMaxWidth(500);
         jTable.getColumnModel().getColumn(8).setMinWidth(80);
         jTable.getColumnModel().getColumn(8).setPreferredWidth(80);
         jTable.getColumnModel().getColumn(8).setMaxWidth(80);
         jTable.getColumnModel().getColumn(9).setMinWidth(85);
         jTable.getColumnModel().getColumn(9).setPreferredWidth(85);
         jTable.getColumnModel().getColumn(9).setMaxWidth(85);
         jTable.getColumnModel().getColumn(10).setMinWidth(85);
         jTable.getColumnModel().getColumn(10).setPreferredWidth(85);
         jTable.getColumnModel().getColumn(10).setMaxWidth(85);
         jTable.getColumnModel().getColumn(11).setMinWidth(80);
         jTable.getColumnModel().getColumn(11).setPreferredWidth(80);
         jTable.getColumnModel().getColumn(11).setMaxWidth(80);
         jTable.getColumnModel().getColumn(12).setMinWidth(120);
         jTable.getColumnModel().getColumn(12).setPreferredWidth(120);
         jTable.getColumnModel().getColumn(12).setMaxWidth(120);
         jTable.getColumnModel().getColumn(13).setMinWidth(0);
         jTable.getColumnModel().getColumn(13).setPreferredWidth(0);
         jTable.getColumnModel().getColumn(13).setMaxWidth(0);
      }

      // Card names must match the strings setCarregando shows.
      jPanel6.add(jScrollPane1, "tabela");
      jPanel6.add(panelCarregando1, "carregando");

      splitPane.setRightComponent(jPanel6);

      getContentPane().add(splitPane, BorderLayout.CENTER);

      jPanel3.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      jPanel3.setPreferredSize(new Dimension(1030, 100));

      jbAlterar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbAlterarActionPerformed(evt);
         }
      });

      jbCancelar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbCancelarActionPerformed(evt);
         }
      });

      jbExcluir.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbExcluirActionPerformed(evt);
         }
      });

      jbFechar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbFecharActionPerformed(evt);
         }
      });

      jbGerarNFE.setPreferredSize(new Dimension(45, 35));
      // Icon-only generation buttons explain themselves through these tooltips.
      jbGerarNFE.setTooltipExibir(true);
      jbGerarNFE.setTooltipText("Gerar NF-e");
      jbGerarNFE.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbGerarNFEActionPerformed(evt);
         }
      });

      jbGerarNFCE.setPreferredSize(new Dimension(45, 35));
      jbGerarNFCE.setTooltipExibir(true);
      jbGerarNFCE.setTooltipText("Gerar NFC-e");
      jbGerarNFCE.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbGerarNFCEActionPerformed(evt);
         }
      });

      jbGerarDocumentos.setText("");
      jbGerarDocumentos.setPreferredSize(new Dimension(45, 35));
      jbGerarDocumentos.setSvgIconPath("icons/svg/transform.svg");
      jbGerarDocumentos.setTooltipExibir(true);
      jbGerarDocumentos.setTooltipText("Gerar por múltiplos doc.");
      jbGerarDocumentos.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbGerarDocumentosActionPerformed(evt);
         }
      });

      jbGerarPDV.setPreferredSize(new Dimension(45, 35));
      jbGerarPDV.setSvgIconPath("icons/svg/shopping_cart.svg");
      jbGerarPDV.setTooltipExibir(true);
      jbGerarPDV.setTooltipText("Gerar PDV");
      jbGerarPDV.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbGerarPDVActionPerformed(evt);
         }
      });

      jbStatus.setText("Status (F7)");
      jbStatus.setSvgIconPath("icons/svg/swap_calls.svg");
      jbStatus.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbStatusActionPerformed(evt);
         }
      });

      GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
      jPanel3.setLayout(jPanel3Layout);
      jPanel3Layout.setHorizontalGroup(
              jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jPanel3Layout.createSequentialGroup()
                              .addContainerGap()
                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                      .addGroup(jPanel3Layout.createSequentialGroup()
                                              .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                              .addComponent(jbImprimir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED))
                                      .addGroup(jPanel3Layout.createSequentialGroup()
                                              .addComponent(jbGerarNFE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbGerarNFCE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbGerarPDV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addComponent(jbGerarDocumentos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                              .addGap(784, 784, 784)))
                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                      .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addComponent(jbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                              .addContainerGap())
      );

      jPanel3Layout.setVerticalGroup(
              jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                      .addGroup(jPanel3Layout.createSequentialGroup()
                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                      .addComponent(jbImprimir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addGroup(jPanel3Layout.createSequentialGroup()
                                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                      .addComponent(jbStatus, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                      .addGroup(jPanel3Layout.createSequentialGroup()
                                                              .addContainerGap()
                                                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                      .addComponent(jbGerarDocumentos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                      .addComponent(jbGerarNFCE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                      .addComponent(jbGerarNFE, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                      .addComponent(jbGerarPDV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                              .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                      .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                              .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(jbCancelar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                              .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                      .addComponent(jbEnviar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                              .addContainerGap(8, Short.MAX_VALUE))
      );

      getContentPane().add(jPanel3, BorderLayout.SOUTH);

      // Sizes the frame to the preferred sizes set above.
      pack();
   }

   /**
    * A single left click shows the order's observation; a second click within the double-click
    * interval previews it with the default model.
    */
   private void jTableMouseClicked(MouseEvent evt) {
      if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON1) {
         observacao();
      }
      if (evt.getClickCount() == 2 && evt.getButton() == MouseEvent.BUTTON1) {
         imprimirOuPrevisualizar(false);
      }
   }

   /**
    * Clears every filter, resets the periods from the spinner, saves the spinner value and
    * reloads. Date and payment listeners are detached while their values change, so those resets
    * queue no extra load; the loads queued by the combo resets below are cancelled in turn by
    * carregarTabela, so the last one started is what the table shows.
    */
   private void exibirTudo() {
      // LIMPAR CAMPOS DE CONSULTA
      jtfNumeroDoc.setText("");
      // Both combo resets fire their item handlers, which queue jbBuscar clicks that run after
      // this method returns.
      jcbSituacao.setSelectedIndex(0);
      jcbStatus.setSelectedIndex(0);

      // The remove handlers run only when a person is applied, because they re-add the document
      // listener; calling one while the listener is already attached would register it twice, and
      // each keystroke would then restart the timer twice.
      if (cliente != null) {
         jbRemoverClienteActionPerformed(null);
      }
      if (funcionario != null) {
         jbRemoverFuncionarioActionPerformed(null);
      }
      if (vendedor != null) {
         jbRemoverVendedorActionPerformed(null);
      }
      jtfClienteCod.setText("");
      jtfClienteNome.setText("");
      jtfFuncionarioCod.setText("");
      jtfFuncionarioNome.setText("");
      jtfVendedorCod.setText("");
      jtfVendedorNome.setText("");
      jtfPlaca.setText("");
      jtfModelo.setText("");
      jtfMarca.setText("");
      jtfCor.setText("");

      dpPeriodoEmissao.removeDateSelectionListener(dpListenerCarregarTabela);
      dpPeriodoEntrega.removeDateSelectionListener(dpListenerCarregarTabela);
      // The delivery period is always cleared, so after this only the emission period limits
      // dates.
      dpPeriodoEntrega.clearSelectedDate();

      // The spinner model holds Integer values, so the cast unboxes directly.
      int ultimosMeses = (int) jsLimitarUltimosMeses.getModel().getValue();
      exibirTudoUltimosMeses(ultimosMeses);
      // Saving the value makes the next opening of the frame start from the same number of months.
      ErpApplication.EProp.setProp("consulta.os.exibir.tudo", String.valueOf(ultimosMeses));

      dpPeriodoEmissao.addDateSelectionListener(dpListenerCarregarTabela);
      dpPeriodoEntrega.addDateSelectionListener(dpListenerCarregarTabela);

      // desativa o listener enquanto redefine a seleção da forma de pagamento
      jcbFormaPag.removeItemListener(formaPagamentoListenerCarregarTabela);
      jcbFormaPag.setSelectedIndex(0);
      jcbFormaPag.addItemListener(formaPagamentoListenerCarregarTabela);

      carregarTabela("Exibir tudo");
   }

   /**
    * Sets the emission range ending today. Unlike the constructor, where 0 clears the range, 0
    * here means one year: with 0 the range starts one year before today, and with 6 it starts six
    * months before today.
    */
   private void exibirTudoUltimosMeses(int ultimosMeses) {
      LocalDate hoje = LocalDate.now();
      if (ultimosMeses == 0) {
         dpPeriodoEmissao.setSelectedDateRange(hoje.minusYears(1), hoje);
      } else {
         dpPeriodoEmissao.setSelectedDateRange(hoje.minusMonths(ultimosMeses), hoje);
      }
   }

   private void popImprimirActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar();
   }

   private void popStatusActionPerformed(ActionEvent evt) {
      entregaStatus();
   }

   private void popSituacaoActionPerformed(ActionEvent evt) {
      cancelarOuReabrir();
   }

   private void popExcluirActionPerformed(ActionEvent evt) {
      excluir();
   }

   private void jTableKeyReleased(KeyEvent evt) {
      observacao();
   }

   private void popAlterarActionPerformed(ActionEvent evt) {
      alterar();
   }

   /**
    * Opens the selected order in the edit screen chosen by getModeloOS, after a full find, unless
    * its status is 1.
    */
   private void alterar() {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {

         // Disabling both controls while the full order loads keeps a second click from opening
         // another edit; each of the three exits below turns them back on.
         popAlterar.setEnabled(false);
         jbAlterar.setEnabled(false);

         try {
            Doc docFind = tableModelDoc.getValue(linha);

            // So pode alterar a OS se o status nao for atendido [1]
            if (docFind.getStatus() != 1) {
               docFind.setParams(params);

               // The row object comes from the list query; the edit screen receives the result of
               // a full find instead, with params and the ALTER state set.
               Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
               docAlterar.setParams(params);
               docAlterar.setEstado(DocUtil.Estado.ALTERAR);

               popAlterar.setEnabled(true);
               jbAlterar.setEnabled(true);

               getModeloOS(docAlterar);
            } else {
               JOptionPane.showMessageDialog(rootPane, "Documento com status 'Atendido' não pode ser alterado!\n"
                       + "Em caso de dúvidas contate o suporte.");
               popAlterar.setEnabled(true);
               jbAlterar.setEnabled(true);
            }
         } catch (Exception ex) {
            popAlterar.setEnabled(true);
            jbAlterar.setEnabled(true);
            DialogException.open("Problemas ao alterar Ordem de Serviço", ex).get();
         }
      }
   }

   /**
    * A right press selects the cell under the pointer before showing the popup, so popup actions
    * act on the row that was clicked; outside any row the menu opens and the earlier selection
    * stays.
    */
   private void jTableMousePressed(MouseEvent evt) {
      if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON1) {
         observacao();
      }
      // Selecionar linha quando clicar com o botão direito, e exibir o menu da table
      if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
         int col = jTable.columnAtPoint(evt.getPoint());
         int row = jTable.rowAtPoint(evt.getPoint());
         if (col != -1 && row != -1) {
            jTable.setColumnSelectionInterval(col, col);
            jTable.setRowSelectionInterval(row, row);
         }
         jpmConsultaOrdens.show(jTable, evt.getX(), evt.getY());
         observacao();
      }
   }

   private void jTableKeyPressed(KeyEvent evt) {
   }

   private void jtfNumeroDocKeyPressed(KeyEvent evt) {
   }

   private void jcbSituacaoKeyPressed(KeyEvent evt) {
   }

   private void jcbStatusKeyPressed(KeyEvent evt) {
   }

   private void popEmailActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc doc = tableModelDoc.getValue(linha);
         enviarEmailOS(doc, false);
      }
   }

   private void formInternalFrameOpened(InternalFrameEvent evt) {
   }

   /**
    * Clearing instancia lets getInstancia build a new frame next time.
    */
   private void formInternalFrameClosed(InternalFrameEvent evt) {
      instancia = null;
   }

   /**
    * Each key release in the number field queues a search in addition to the timer restart from
    * its document listener.
    */
   private void jtfNumeroDocKeyReleased(KeyEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void jcbSituacaoInputMethodTextChanged(InputMethodEvent evt) {
   }

   private void jcbStatusInputMethodTextChanged(InputMethodEvent evt) {
   }

   /**
    * Both the DESELECTED and the SELECTED event of one change reach this handler, so one choice
    * queues two clicks on jbBuscar; the second load cancels the first.
    */
   private void jcbSituacaoItemStateChanged(ItemEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void jcbStatusItemStateChanged(ItemEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   /**
    * Vehicle fields have no document listener; each key release searches at once, without the 500
    * ms wait.
    */
   private void jtfPlacaKeyReleased(KeyEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void jtfMarcaKeyReleased(KeyEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void jtfModeloKeyReleased(KeyEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void jtfCorKeyReleased(KeyEvent evt) {
      SwingUtilities.invokeLater(() -> jbBuscar.doClick());
   }

   private void popPadraoActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Padrão");
   }

   private void popComercioActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Comercio");
   }

   private void popEquipamentosActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Equipamentos");
   }

   private void popOficinaActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Oficina");
   }

   private void popMeiaPaginaActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Meia Pagina");
   }

   private void popOrdemCompraActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Ordem Compra");
   }

   /**
    * Saves the maximized flag under "FrmOrdens.maximum" whenever it changes.
    */
   private void formPropertyChange(PropertyChangeEvent evt) {
      if ("maximum".equals(evt.getPropertyName())) {
         ErpApplication.EProp.setProp("FrmOrdens.maximum", String.valueOf(evt.getNewValue()));
      }
   }

   /**
    * Any typed character outside the ten digits is consumed. Pasted text does not pass through
    * here, and carregarTabela adds the number condition only when the trimmed text is numeric.
    */
   private void jtfNumeroDocKeyTyped(KeyEvent evt) {
      String caracteres = "0987654321";
      if (!caracteres.contains(evt.getKeyChar() + "")) {
         evt.consume();
      }
   }

   private void popMeiaPagina1viaActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Meia Pagina 1via");
   }

   /**
    * Unlike alterar, duplicate skips the attended check and has no error handling of its own; the
    * full order is opened in the NEW state through getModeloOS.
    */
   private void popDuplicarActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         // SETA A OS CORRENTE A SELECIONADA
         Doc docFind = tableModelDoc.getValue(linha);
         docFind.setParams(params);
         Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
         docAlterar.setParams(params);
         docAlterar.setEstado(DocUtil.Estado.NOVO);
         getModeloOS(docAlterar);
      }
   }

   private void popBobinaActionPerformed(ActionEvent evt) {
      imprimirOuPrevisualizar("Bobina 8mm");
   }

   private void jbAlterarActionPerformed(ActionEvent evt) {
      alterar();
   }

   private void jbCancelarActionPerformed(ActionEvent evt) {
      cancelarOuReabrir();
   }

   private void jbExcluirActionPerformed(ActionEvent evt) {
      excluir();
   }

   private void jbFecharActionPerformed(ActionEvent evt) {
      dispose();
   }

   /**
    * Opens the NF-e screen for the selected order, loaded with its products only and marked as
    * generated from an order.
    */
   private void jbGerarNFEActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc docFind = tableModelDoc.getValue(linha);

         docFind.setParams(params);
         Doc docGerar = docController.find(docFind, DocUtil.TipoConsulta.SOMENTE_PRODUTOS);

         // Valida se o cliente possui cidade (necessário para gerar NF-e)
         if (docGerar.getCliForn().isPresent()) {
            Pessoa cliente = docGerar.getCliForn().get();
            if (!cliente.getCidade().isPresent()) {
               ENotificacao.monta(this, ENotificacao.Tipo.ALERTA, "Gerar NF-e - Validação",
                       "O cliente " + cliente.getNome() + " não possui cidade vinculada.\n"
                               + "É necessário cadastrar uma cidade para o cliente antes de gerar a NF-e.").get();
               return;
            }
         }

         docGerar.setParams(params);
         docGerar.setEstado(DocUtil.Estado.GERADO_POR_OS);

         FrmPrincipal.carregarTela(false, true, FrmCadNFe.getInstancia(docGerar));
      }
   }

   /**
    * Same lookup as the NF-e path but with no client checks, and the NFC-e screen is shown
    * directly rather than through FrmPrincipal.carregarTela.
    */
   private void jbGerarNFCEActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc docFind = tableModelDoc.getValue(linha);

         docFind.setParams(params);
         Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.SOMENTE_PRODUTOS);
         docAlterar.setParams(params);
         docAlterar.setEstado(DocUtil.Estado.GERADO_POR_OS);

         FrmCadNFCe NFCe = FrmCadNFCe.getInstancia(docAlterar);
         NFCe.setVisible(true);
      }
   }

   /**
    * No lookup here: only the row's client, or null when the order has none, is passed to the
    * multiple-document screen.
    */
   private void jbGerarDocumentosActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc doc = tableModelDoc.getValue(linha);
         Pessoa clienteDoc = null;
         if (doc.getCliForn().isPresent()) {
            clienteDoc = doc.getCliForn().get();
         }

         FrmPrincipal.carregarTela(false, true, GerarMultiplosDoc.getInstancia(clienteDoc, false));
      }
   }

   /**
    * Loads the full order in a SwingWorker, then opens the order screen from done() marked as
    * generated from an order.
    */
   private void jbGerarPDVActionPerformed(ActionEvent evt) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         FrmStatusProgress progress = FrmStatusProgress.get();

         // A local worker, so the field used by table loads is neither replaced nor cancelled by
         // this lookup; the row index was taken when the button was clicked.
         SwingWorker<Doc, Void> worker = new SwingWorker<>() {
            @Override
            protected Doc doInBackground() throws Exception {
               jbGerarPDV.setEnabled(false);
               progress.setMensagem("Recuperando informações do documento, aguarde...");
               progress.setVisible(true);

               Doc docFind = tableModelDoc.getValue(linha);
               docFind.setParams(params);
               return docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
            }

            @Override
            protected void done() {
               try {
                  progress.setMensagem("Abrindo janela de emissão, aguarde...");
                  // get() rethrows a failure of the find, wrapped in an ExecutionException that
                  // the catch below handles.
                  Doc doc = get();
                  doc.setEstado(DocUtil.Estado.GERADO_POR_OS);
                  doc.setParams(params);

                  jbGerarPDV.setEnabled(true);
                  FrmPrincipal.carregarTela(false, true, FrmCadPedido2.getInstancia(doc));

                  progress.dispose();
               } catch (Exception ex) {
                  progress.dispose();
                  jbGerarPDV.setEnabled(true);
                  DialogException.open("Problemas ao gerar pedido a partir da OS", ex).get();
               }
            }
         };
         worker.execute();
      }
   }

   private void jbStatusActionPerformed(ActionEvent evt) {
      entregaStatus();
   }

   /**
    * A null result from the search dialog leaves every filter unchanged.
    */
   private void jbBuscarClienteActionPerformed(ActionEvent evt) {
      Pessoa clienteSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
      if (clienteSelecionado != null) {
         // The document listener is detached before the texts are written, so filling them queues
         // no timer load; removing an already detached listener does nothing when a person is
         // picked twice in a row.
         jtfClienteCod.getDocument().removeDocumentListener(documentoListenerCarregarTabela);
         jtfClienteNome.getDocument().removeDocumentListener(documentoListenerCarregarTabela);

         jbRemoverCliente.setVisible(true);
         cliente = clienteSelecionado;
         jtfClienteCod.setText(clienteSelecionado.getId().toString());
         jtfClienteNome.setText(clienteSelecionado.getNome());
         // Read-only fields make the chosen person the filter until the remove button is used.
         jtfClienteCod.setEditable(false);
         jtfClienteNome.setEditable(false);
         carregarTabela("buscar cliente");
      }
   }

   /**
    * Clears the chosen client and returns its fields to typed filtering.
    */
   private void jbRemoverClienteActionPerformed(ActionEvent evt) {
      jbRemoverCliente.setVisible(false);
      cliente = null;
      jtfClienteCod.setText("");
      jtfClienteNome.setText("");
      jtfClienteCod.setEditable(true);
      jtfClienteNome.setEditable(true);
      // Listeners are re-added after the texts are cleared, so clearing queues no timer load; the
      // explicit load below runs once.
      jtfClienteCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfClienteNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      carregarTabela("remover cliente");
   }

   private void jbBuscarActionPerformed(ActionEvent evt) {
      carregarTabela("buscar action");
   }

   private void jbExibirTudoActionPerformed(ActionEvent evt) {
      exibirTudo();
   }

   private void jbBuscarFuncionarioActionPerformed(ActionEvent evt) {
      Pessoa funcionarioSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FUNCIONARIO);
      if (funcionarioSelecionado != null) {
         jtfFuncionarioCod.getDocument().removeDocumentListener(documentoListenerCarregarTabela);
         jtfFuncionarioNome.getDocument().removeDocumentListener(documentoListenerCarregarTabela);

         jbRemoverFuncionario.setVisible(true);
         funcionario = funcionarioSelecionado;
         jtfFuncionarioCod.setText(funcionarioSelecionado.getId().toString());
         jtfFuncionarioNome.setText(funcionarioSelecionado.getNome());
         jtfFuncionarioCod.setEditable(false);
         jtfFuncionarioNome.setEditable(false);
         carregarTabela("buscar funcionario");
      }
   }

   private void jbRemoverFuncionarioActionPerformed(ActionEvent evt) {
      jbRemoverFuncionario.setVisible(false);
      funcionario = null;
      jtfFuncionarioCod.setText("");
      jtfFuncionarioNome.setText("");
      jtfFuncionarioCod.setEditable(true);
      jtfFuncionarioNome.setEditable(true);
      jtfFuncionarioCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfFuncionarioNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      carregarTabela("remover funcionario");
   }

   private void jbBuscaVendedorActionPerformed(ActionEvent evt) {
      Pessoa vendedorSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.VENDEDOR);
      if (vendedorSelecionado != null) {
         jtfVendedorCod.getDocument().removeDocumentListener(documentoListenerCarregarTabela);
         jtfVendedorNome.getDocument().removeDocumentListener(documentoListenerCarregarTabela);

         jbRemoverVendedor.setVisible(true);
         vendedor = vendedorSelecionado;
         jtfVendedorCod.setText(vendedorSelecionado.getId().toString());
         jtfVendedorNome.setText(vendedorSelecionado.getNome());
         jtfVendedorCod.setEditable(false);
         jtfVendedorNome.setEditable(false);
         carregarTabela("buscar vendedor");
      }
   }

   private void jbRemoverVendedorActionPerformed(ActionEvent evt) {
      jbRemoverVendedor.setVisible(false);
      vendedor = null;
      jtfVendedorCod.setText("");
      jtfVendedorNome.setText("");
      jtfVendedorCod.setEditable(true);
      jtfVendedorNome.setEditable(true);
      jtfVendedorCod.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      jtfVendedorNome.getDocument().addDocumentListener(documentoListenerCarregarTabela);
      carregarTabela("remover vendedor");
   }

   private void jtbDetalhesActionPerformed(ActionEvent evt) {
      expandirDetalhes();
   }

   /**
    * Saves the divider position only when it is beyond 100 and not at the maximum, so a
    * near-closed or fully open pane keeps the previous saved value: dragging to 250 saves 250,
    * dragging to 80 saves nothing. expandirDetalhes detaches this listener during its animation so
    * intermediate frames are not stored.
    */
   private final PropertyChangeListener dividerListener = evt -> {
      JSplitPane splitPaneSource = (JSplitPane) evt.getSource();
      int dividerLocation = splitPaneSource.getDividerLocation();

      if (dividerLocation > 100 && dividerLocation != splitPaneSource.getMaximumDividerLocation()) {
         EPrefs.getState().putInt(EPrefs.OS_CONSULTA_SPLITPANE_DIVIDER_LOCATION, dividerLocation);
      }
   };

   private DatePicker dpPeriodoEmissao;
   private DatePicker dpPeriodoEntrega;
   private JLabel jLabel1;
   private JLabel jLabel10;
   private JLabel jLabel11;
   private JLabel jLabel12;
   private JLabel jLabel13;
   private JLabel jLabel14;
   private JLabel jLabel19;
   private JLabel jLabel20;
   private JLabel jLabel21;
   private JLabel jLabel22;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel9;
   private JPanel jPanel1;
   private JPanel jPanel3;
   private JPanel jPanel4;
   private JPanel jPanel5;
   private JPanel jPanel6;
   private JScrollPane jScrollPane1;
   private JPopupMenu.Separator jSeparator2;
   private JPopupMenu.Separator jSeparator3;
   private JPopupMenu.Separator jSeparator6;
   private JTabbedPane jTabbedPane;
   /**
    * Static, so the reference is the one assigned by the most recent initComponents, shared by
    * every instance.
    */
   public static JTable jTable;
   private ButtonAlterar jbAlterar;
   private ButtonPesquisar jbBuscaVendedor;
   private ButtonPesquisar jbBuscar;
   private ButtonPesquisar jbBuscarCliente;
   private ButtonPesquisar jbBuscarFuncionario;
   private ButtonCancelar jbCancelar;
   private JPanel jbCliente;
   private ButtonEnviar jbEnviar;
   private ButtonExcluir jbExcluir;
   private ButtonExibirTudo jbExibirTudo;
   private ButtonFechar jbFechar;
   private ButtonPrimary jbGerarDocumentos;
   private ButtonNFCe jbGerarNFCE;
   private ButtonNFe jbGerarNFE;
   private ButtonNFCe jbGerarPDV;
   private ButtonPrevisualizar jbImprimir;
   private ButtonRemover jbRemoverCliente;
   private ButtonRemover jbRemoverFuncionario;
   private ButtonRemover jbRemoverVendedor;
   private ButtonInfo jbStatus;
   /**
    * Static like jTable, so the combo reference is shared across instances.
    */
   private static JComboBox<FormaPagamento> jcbFormaPag;
   private JComboBox jcbSituacao;
   private JComboBox jcbStatus;
   private JFormattedTextField jftfPeriodoEmissao;
   private JFormattedTextField jftfPeriodoEntrega;
   private JLabel jlInfoRegistros;
   private JLabel jlInfoVlrTotal;
   private JLabel jlInfoVlrTotal1;
   /**
    * Filled by observacao with the observation text of the selected order.
    */
   private JLabel jlObservacao;
   private JLabel jlValor;
   private JPanel jpFuncionario;
   private JPanel jpObservacao;
   private JPanel jpVeiculo;
   private JPanel jpVendedor;
   private JPopupMenu jpmConsultaOrdens;
   /**
    * Value read by exibirTudo and saved as the number of months for the next opening.
    */
   private JSpinner jsLimitarUltimosMeses;
   private ToggleButtonDetalhes jtbDetalhes;
   private ETextField jtfClienteCod;
   private ETextField jtfClienteNome;
   private JTextField jtfCor;
   private ETextField jtfFuncionarioCod;
   private ETextField jtfFuncionarioNome;
   private JTextField jtfMarca;
   private JTextField jtfModelo;
   private JTextField jtfNumeroDoc;
   private JTextField jtfPlaca;
   private ETextField jtfVendedorCod;
   private ETextField jtfVendedorNome;
   /**
    * Shown in the "carregando" card while a table load runs.
    */
   private PanelCarregando panelCarregando1;
   private JMenuItem popAlterar;
   private JMenuItem popBobina;
   private JMenuItem popComercio;
   private JMenuItem popDuplicar;
   private JMenuItem popEmail;
   private JMenuItem popEquipamentos;
   private JMenuItem popExcluir;
   private JMenuItem popImprimir;
   private JMenuItem popMeiaPagina;
   private JMenuItem popMeiaPagina1via;
   private JMenu popModelosImpressao;
   private JMenuItem popOficina;
   private JMenuItem popOrdemCompra;
   private JMenuItem popPadrao;
   private JMenuItem popSituacao;
   private JMenuItem popStatus;
   private JSplitPane splitPane;

   /**
    * Animates the split pane between closed and the saved location, read with a default of 300.
    * The toggle's state after the click decides the direction: opening goes from the current
    * location to the saved one, closing goes from the saved one to 0. Over 300 ms each frame sets
    * start plus (end minus start) times fraction, so opening from 0 to 300 at fraction 0.5 sets
    * 150.
    */
   private void expandirDetalhes() {
      boolean isExpandido = jtbDetalhes.isSelected();
      int currentLocation = splitPane.getDividerLocation();
      int initialDividerLocation =
              EPrefs.getState().getInt(EPrefs.OS_CONSULTA_SPLITPANE_DIVIDER_LOCATION, 300);

      int startLocation = isExpandido ? currentLocation : initialDividerLocation;
      int endLocation = isExpandido ? initialDividerLocation : 0;

      // Detached so the animation frames are not stored as user positions.
      splitPane.removePropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);

      Animator animator = new Animator(300, fraction -> {
         int newLocation = (int) (startLocation + (endLocation - startLocation) * fraction);
         splitPane.setDividerLocation(newLocation);
      }, () -> {
         // At the end the divider gets a 10 width and dragging when open, zero width and no
         // dragging when closed, and the save listener is attached again.
         splitPane.setDividerSize(isExpandido ? 10 : 0);
         splitPane.setEnabled(isExpandido);
         splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);
      });
      animator.start();
   }

   /**
    * Picks the edit screen from the OS layout parameter; each screen has two accepted layout
    * names, and any other value opens nothing. For the second layout a line of business equal,
    * ignoring case, to "Assistência Técnica Celulares" selects the technical assistance screen.
    * Each screen opens maximized according to its own stored flag, false by default.
    */
   public void getModeloOS(Doc docAlterar) {
      switch (params.getOSLayout()) {
      case "FrmOs_A4", "FrmOrdem1" -> {
         FrmPrincipal.carregarTela(ErpApplication.EProp.prop()
                         .getBoolean("FrmCadOrdemServico1.maximum", false), true,
                 FrmCadOrdemServico1.getInstancia(docAlterar));
      }
      case "Frm_Equipamentos", "FrmOrdem2" -> {
         if (("Assistência Técnica Celulares").equalsIgnoreCase(params.getGeralRamoAtividade())) {
            FrmPrincipal.carregarTela(ErpApplication.EProp.prop()
                            .getBoolean("FrmCadOrdemServico2.maximum", false), true,
                    FrmCadOrdemServicoAssistenciaTec.getInstancia(docAlterar));
         } else {
            FrmPrincipal.carregarTela(ErpApplication.EProp.prop()
                            .getBoolean("FrmCadOrdemServico2.maximum", false), true,
                    FrmCadOrdemServico2.getInstancia(docAlterar));
         }
      }
      case "FrmOs_Oficinas", "FrmOrdem3" -> {
         FrmPrincipal.carregarTela(ErpApplication.EProp.prop()
                         .getBoolean("FrmCadOrdemServico3.maximum", false), true,
                 FrmCadOrdemServico3.getInstancia(docAlterar));
      }
      }
   }

   private void imprimirOuPrevisualizar() {
      imprimirOuPrevisualizar(null, false);
   }

   private void imprimirOuPrevisualizar(String modelo) {
      imprimirOuPrevisualizar(modelo, false);
   }

   private void imprimirOuPrevisualizar(boolean imprimirDireto) {
      imprimirOuPrevisualizar(null, imprimirDireto);
   }

   /**
    * Builds the report in a SwingWorker with the model given, null meaning the default, and either
    * prints it directly or opens the print dialog titled for service orders. Both print controls
    * are disabled during the work and re-enabled on success and on failure.
    */
   private void imprimirOuPrevisualizar(String modelo, boolean imprimirDireto) {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {

         SwingWorker<Void, Void> worker = new SwingWorker<>() {
            @Override
            protected Void doInBackground() throws Exception {
               popModelosImpressao.setEnabled(false);
               jbImprimir.setEnabled(false);
               FrmStatusProgress progress = FrmStatusProgress.get();
               progress.setMensagem("Gerando impressão do documento, aguarde...");
               progress.setVisible(true);
               try {
                  Doc doc = tableModelDoc.getValue(linha);
                  doc.setParams(params);

                  // modelo is passed unchanged, so popup entries and the default path share this
                  // single call.
                  JasperPrint jpPrint = JasperUtil.getOS(doc, modelo);
                  if (imprimirDireto) {
                     PrinterService.impressaoDireta(jpPrint);
                  } else {
                     PrinterService.dialog(jpPrint, "ValnoDor - Ordem de Serviço");
                  }

                  popModelosImpressao.setEnabled(true);
                  jbImprimir.setEnabled(true);
               } catch (Exception ex) {
                  progress.dispose();
                  popModelosImpressao.setEnabled(true);
                  jbImprimir.setEnabled(true);
                  DialogException.open("Problemas ao imprimir documento na tela", ex).get();
               }
               return null;
            }
         };
         worker.execute();
      }
   }

   /**
    * Asks for confirmation showing number, series and formatted value; only the SIM answer goes on
    * to delete.
    */
   private void excluir() {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc doc = tableModelDoc.getValue(linha);
         String msg = String.format("Deseja realmente excluir a Ordem de Serviço?\nNúmero: %s - Série: %s - Valor: %s",
                 doc.getNumero(), doc.getSerie(), FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

         ENotificacao.TipoRetorno retorno =
                 ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR_ALERTA, "Excluir", msg).get();
         if (retorno == ENotificacao.TipoRetorno.SIM) {
            processarExcluir(doc);
         }
      }
   }

   /**
    * Runs the delete inside a toast promise and reports success or failure through the callback.
    */
   private void processarExcluir(Doc doc) {
      doc.setParams(params);

      Toast.showPromise(String.format("Excluindo OS %s, aguarde...", doc.getNumero()), new ToastPromise() {
         @Override
         public void execute(PromiseCallback callback) {
            try {
               docController.delete(doc);
               // The reload comes before the success toast; when delete throws, neither runs, so
               // the table keeps the row and the error is logged and toasted.
               carregarTabela("excluir");
               callback.done(Toast.Type.SUCCESS, String.format("OS %s excluída com sucesso!", doc.getNumero()));
            } catch (Exception e) {
               String msg = String.format("Erro ao excluir OS %s!", doc.getNumero());
               log.error(msg, e);
               callback.done(Toast.Type.ERROR, msg);
            }
         }
      });
   }

   /**
    * Asks whether to reopen a cancelled order or cancel any other, then hands the order to
    * processarCancelarOuReabrir.
    */
   public void cancelarOuReabrir() {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc doc = tableModelDoc.getValue(linha);
         // The wording follows the current situation: OS_CANCELADA gives "reabrir", anything else
         // "cancelar", and capitalize turns it into the dialog title.
         String situacao = doc.getSituacao() == DocUtil.Situacao.OS_CANCELADA ? "reabrir" : "cancelar";
         String msg = String.format("Deseja realmente %s a Ordem de Serviço?\nNúmero: %s - Série: %s - Valor: %s",
                 situacao, doc.getNumero(), doc.getSerie(),
                 FormatterUtil.currency(doc.getVlrTotal(), FormatterUtil.DFD));

         ENotificacao.TipoRetorno retorno =
                 ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR, StringUtils.capitalize(situacao), msg).get();
         if (retorno == ENotificacao.TipoRetorno.SIM) {
            processarCancelarOuReabrir(doc);
         }
      }
   }

   private void processarCancelarOuReabrir(Doc doc) {
      // Captured before the controller call, so the messages describe the action requested rather
      // than the situation afterwards.
      boolean isCancelado = doc.getSituacao() == DocUtil.Situacao.OS_CANCELADA;
      Toast.showPromise(String.format("%s OS %s, aguarde...", isCancelado ? "Reabrindo" : "Cancelando", doc.getNumero()),
              new ToastPromise() {
                 @Override
                 public void execute(PromiseCallback callback) {
                    try {
                       doc.setParams(params);
                       docController.cancelarOuReabrir(doc);
                       carregarTabela("processar cancelar/reabrir");
                       callback.done(Toast.Type.SUCCESS,
                               String.format("OS %s %s com sucesso!", doc.getNumero(), isCancelado ? "aberta" : "cancelada"));
                    } catch (Exception e) {
                       String msg = String.format("Erro ao %s OS %s!", isCancelado ? "abrir" : "cancelar", doc.getNumero());
                       log.error(msg, e);
                       callback.done(Toast.Type.ERROR, msg);
                    }
                 }
              });
   }

   /**
    * Toggles the attended status of the selected order after a confirmation, unless the cash
    * register must be opened first.
    */
   public void entregaStatus() {
      int linha = jTable.getSelectedRow();
      if (linha != -1) {
         Doc docFind = tableModelDoc.getValue(linha);
         // true means the order is attended, status 1; processarEntregaStatus writes the opposite.
         boolean status = docFind.getStatus() == 1;
         // Saved as Realizada first, its cash entries in the open register are replaced: the register is
         // opened first, then Status is pressed again.
         if (docFind.getSituacao() != DocUtil.Situacao.OS_REALIZADA && docFind.getStatus() == 0
                 && params.isOSGeraCaixa() && !caixaController.isCaixaAberto()) {
            // The register-opening dialog is anchored at jbStatus and this press ends without a
            // confirmation or a status change.
            FrmCaixaAbertura.get(jbStatus);
            return;
         }

         String msg = String.format("Deseja realmente alterar o status da Ordem de Serviço?%nNúmero: %s - Série: %s - Valor: %s",
                 docFind.getNumero(), docFind.getSerie(), FormatterUtil.currency(docFind.getVlrTotal(), FormatterUtil.DFD));

         ENotificacao.TipoRetorno retorno =
                 ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR, "Alterar Status", msg).get();
         if (retorno == ENotificacao.TipoRetorno.SIM) {
            processarEntregaStatus(docFind, status, linha);
         }
      }
   }

   /**
    * Writes the new status inside a toast promise and updates the row in place instead of
    * reloading the table.
    */
   private void processarEntregaStatus(Doc docFind, boolean status, int linha) {
      docFind.setParams(params);
      Toast.showPromise(String.format("Alterando status OS %s, aguarde...", docFind.getNumero()), new ToastPromise() {
         @Override
         public void execute(PromiseCallback callback) {
            try {
               // Marking an order attended while it is not yet Realizada first loads it in full,
               // sets it to Realizada in the ALTER state and saves it, before the status write
               // below.
               if (docFind.getSituacao() != DocUtil.Situacao.OS_REALIZADA &&
                       docFind.getStatus() == 0) {
                  Doc docAlterar = docController.find(docFind, DocUtil.TipoConsulta.COMPLETA);
                  docAlterar.setEstado(DocUtil.Estado.ALTERAR);
                  docAlterar.setSituacao(DocUtil.Situacao.OS_REALIZADA);
                  docAlterar.setParams(params);
                  docController.save(docAlterar, true);
               }

               // With status 0, status is false, so saveAtendimento gets true and the row becomes
               // 1; with status 1 it gets false and the row becomes 0. Only the "Atendimento" cell
               // of that row is repainted.
               docController.saveAtendimento(docFind, !status);
               docFind.setStatus(!status ? 1 : 0);
               tableModelDoc.fireTableCellUpdated(linha, tableModelDoc.findColumn("Atendimento"));

               callback.done(Toast.Type.SUCCESS, String.format("Alterado status OS %s com sucesso!", docFind.getNumero()));
            } catch (Exception e) {
               String msg = String.format("Erro ao alterar status OS %s!", docFind.getNumero());
               log.error(msg, e);
               callback.done(Toast.Type.ERROR, msg);
            }
         }
      });
   }

   /**
    * Cancels a still-running load, shows the loading card and starts a worker that queries with
    * the current filters and refills the table.
    */
   public void carregarTabela(String text) {
      if (worker != null && !worker.isCancelled() && !worker.isDone()) {
         worker.cancel(true);
      }

      setCarregando(true);

      worker = new SwingWorker<>() {
         @Override
         protected List<Doc> doInBackground() throws Exception {
            // Every fragment starts with "and " and ends with a space, so fragments can be
            // appended in any order.
            StringBuilder where = new StringBuilder();
            // Status da OS
            if (jcbStatus.getSelectedIndex() == 1) {
               where.append("and d.status = '1' ");
            } else if (jcbStatus.getSelectedIndex() == 2) {
               where.append("and d.status = '0' ");
            }
            // Situação da OS
            switch (jcbSituacao.getSelectedIndex()) {
            // Example: choosing "Canceladas", index 4, appends "and d.situacao = '2' ".
            case 1 -> where.append("and d.situacao = '1' ");
            case 2 -> where.append("and d.situacao = '0' ");
            case 3 -> where.append("and d.situacao = '3' ");
            case 4 -> where.append("and d.situacao = '2' ");
            case 5 -> where.append("and d.situacao = '8' ");
            }
            // Número da OS (apenas dígitos entram na consulta)
            String numeroDoc = jtfNumeroDoc.getText().trim();
            // StringUtils.isNumeric is false for empty or mixed text, so "" and "12a" add nothing,
            // while "00123" adds "and d.numero = 00123".
            if (StringUtils.isNumeric(numeroDoc)) {
               where.append("and d.numero = ").append(numeroDoc).append(" ");
            }

            // A chosen person's id takes precedence; otherwise typed code and name can both apply
            // at once.
            if (cliente != null) {
               where.append("and d.idCliForn = ").append(cliente.getId()).append(" ");
            } else {
               // ID Cliente
               String idCliForn = jtfClienteCod.getText().trim();
               if (StringUtils.isNumeric(idCliForn)) {
                  where.append("and d.idCliForn = ").append(idCliForn).append(" ");
               }

               // Nome do cliente (aspas simples escapadas)
               String nomeCliForn = jtfClienteNome.getText().trim();
               // Single quotes are doubled inside the like literal, so a name typed as a'b is
               // matched as 'a''b'.
               if (StringUtils.isNotBlank(nomeCliForn)) {
                  where.append("and d.nomeCliForn like '%").append(nomeCliForn.replace("'", "''")).append("%' ");
               }
            }

            if (vendedor != null) {
               where.append("and d.idVendedor = ").append(vendedor.getId()).append(" ");
            } else {
               // ID Vendedor
               String idVendedor = jtfVendedorCod.getText().trim();
               if (StringUtils.isNumeric(idVendedor)) {
                  where.append("and d.idVendedor = ").append(idVendedor).append(" ");
               }

               // Nome do vendedor
               String nomeVendedor = jtfVendedorNome.getText().trim();
               if (StringUtils.isNotBlank(nomeVendedor)) {
                  where.append("and d.nomeVendedor like '%").append(nomeVendedor.replace("'", "''")).append("%' ");
               }
            }

            if (funcionario != null) {
               where.append("and d.idFuncionario = ").append(funcionario.getId()).append(" ");
            } else {
               // ID Funcionario
               String idFuncionario = jtfFuncionarioCod.getText().trim();
               if (StringUtils.isNumeric(idFuncionario)) {
                  where.append("and d.idFuncionario = ").append(idFuncionario).append(" ");
               }

               // Nome do funcionario
               String nomeFuncionario = jtfFuncionarioNome.getText().trim();
               if (StringUtils.isNotBlank(nomeFuncionario)) {
                  where.append("and d.nomeFuncionario like '%").append(nomeFuncionario.replace("'", "''")).append("%' ");
               }
            }

            // Data de Emissão
            String dataEmissaoInicial = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
            String dataEmissaoFinal = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

            // A date condition is added only when both ends of the range are non-blank, and
            // between includes both ends.
            if (StringUtils.isNotBlank(dataEmissaoInicial) && StringUtils.isNotBlank(dataEmissaoFinal)) {
               where.append("and d.dataEmissao between '")
                       .append(dataEmissaoInicial).append("' and '")
                       .append(dataEmissaoFinal).append("' ");
            }

            // Data de Saida
            String dataEntregaInicial = dpPeriodoEntrega.getSelectedDateStartAsStringOrEmpty();
            String dataEntregaFinal = dpPeriodoEntrega.getSelectedDateFinalAsStringOrEmpty();

            if (StringUtils.isNotBlank(dataEntregaInicial) && StringUtils.isNotBlank(dataEntregaFinal)) {
               where.append("and d.dataSaida between '")
                       .append(dataEntregaInicial).append("' and '")
                       .append(dataEntregaFinal).append("' ");
            }

            // Vehicle texts are not trimmed, unlike the names above; a field holding only spaces
            // is skipped by isNotBlank.
            if (StringUtils.isNotBlank(jtfPlaca.getText())) {
               where.append("and d.veiculoPlaca like '%").append(jtfPlaca.getText().replace("'", "''")).append("%' ");
            }
            if (StringUtils.isNotBlank(jtfMarca.getText())) {
               where.append("and d.veiculoMarca like '%").append(jtfMarca.getText().replace("'", "''")).append("%' ");
            }
            if (StringUtils.isNotBlank(jtfModelo.getText())) {
               where.append("and d.veiculoModelo like '%").append(jtfModelo.getText().replace("'", "''")).append("%' ");
            }
            if (StringUtils.isNotBlank(jtfCor.getText())) {
               where.append("and d.veiculoCor like '%").append(jtfCor.getText().replace("'", "''")).append("%' ");
            }

            // The empty first item still arrives as a present Optional; ofNullable gives an empty
            // Optional only when nothing is selected.
            FormaPagamento formaPagamento = (FormaPagamento) jcbFormaPag.getSelectedItem();
            return docController.getAll(DocUtil.TipoDoc.OS, where, Optional.ofNullable(formaPagamento));
         }

         @Override
         protected void done() {
            try {
               // Selecting the first row right after filling lets observacao show its observation.
               List<Doc> docs = get();
               tableModelDoc.clear();
               docs.forEach(tableModelDoc::add);

               if (jTable.getRowCount() > 0) {
                  jTable.changeSelection(0, 0, false, false);
               }
               observacao();

               infoDocs(docs);
            } catch (CancellationException ignored) {
            } catch (Exception ex) {
               DialogException.open("Problemas ao listar documentos", ex).get();
            } finally {
               // The loading card is hidden on success, on failure and on cancellation alike.
               setCarregando(false);
            }
         }
      };
      worker.execute();
   }

   private void setCarregando(boolean carregando) {
      // Card names are the ones given when initComponents added the two panels.
      CardLayout cl = (CardLayout) jPanel6.getLayout();
      if (carregando) {
         cl.show(jPanel6, "carregando");
      } else {
         cl.show(jPanel6, "tabela");
      }
   }

   /**
    * Shows the row count and the sum of vlrTotal starting from zero: three orders of 10.00, 25.50
    * and 4.50 show 3 and a total of 40.00, formatted by FormatterUtil.currency.
    */
   private void infoDocs(List<Doc> docs) {
      jlInfoRegistros.setText(String.valueOf(docs.size()));

      BigDecimal vlr = docs.stream()
              .map(Doc::getVlrTotal)
              .reduce(BigDecimal.ZERO, BigDecimal::add);

      jlValor.setText(FormatterUtil.currency(vlr));
   }

   /**
    * Shows the selected order's observation when the user may include equipment; the permission
    * lookup and a controller query run on every call, which happens on each click, table key
    * release and completed load.
    */
   public void observacao() {
      Permissao EQUIPAMENTOS = FrmPrincipal.getUsuarioAtual().getPermissoes()
              .stream()
              .filter(p -> p.getTela().equals("Cadastros-Equipamentos"))
              .findFirst()
              .orElse(new Permissao());

      if (EQUIPAMENTOS.isIncluir()) {
         int linha = jTable.getSelectedRow();

         if (linha != -1) {
            Doc doc = tableModelDoc.getValue(linha);
            // With no selected row the label keeps its previous text.
            String obsEquipamento = docController.getObservacaoOS(doc.getNumero());
            jlObservacao.setText(obsEquipamento);
         }
      }
   }

   /**
    * Asks for confirmation, then loads a summarized copy of the order and hands it to EmailService
    * with solicitaEmail.
    */
   public void enviarEmailOS(final Doc doc, boolean solicitaEmail) {
      final String message = "Deseja realmente enviar a OS " + doc.getNumero() + " por e-mail?";

      int result = Notificacao.monta()
              .setTipo(Notificacao.Tipo.SIM_NAO_OPCAO)
              .setIcon("icons8_email_110px.png")
              .setMensagem(message)
              .get();

      // Only a result of 1 from the yes/no dialog goes on to send.
      if (result == 1) {
         // popEmail is disabled while the lookup and send run, and enabled again once
         // EmailService.enviar returns or the lookup or send fails.
         popEmail.setEnabled(false);
         FrmStatusProgress progress = FrmStatusProgress.get();
         progress.setVisible(true);
         progress.setMensagem("Buscando informações, aguarde...");

         try {
            // A failure in the find or the send leaves this method after the finally block, so
            // callers receive the exception.
            Doc docResumo = docController.find(doc, DocUtil.TipoConsulta.RESUMIDO);
            EmailService.enviar(docResumo, solicitaEmail);
         } finally {
            progress.dispose();
            popEmail.setEnabled(true);
         }
      }
   }

}
