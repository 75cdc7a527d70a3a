/*
 * Modal search dialog that lists issued documents, filtered by number, recipient name and emission
 * date range, and hands the rows the user picks back to the caller of getDocumentos. getDocumentos
 * creates one shared dialog when none exists and shows it, blocking because the dialog is modal,
 * then returns the static list that inserir filled before disposing. Editing a text filter
 * restarts a 500 ms one-shot timer that calls carregarTabela. carregarTabela cancels any running
 * worker, shows the loading card, builds a where fragment in the background and fills the table
 * model in done. Closing the window resets the static list and instance, so the next call builds a
 * fresh dialog.
 */
package info.valnodor.erp.view.pesquisa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.ETextField;
import info.valnodor.erp.components.TableHeaderPopupMenu;
import info.valnodor.erp.components.button.ButtonLimpar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.panel.PanelCarregando;
import info.valnodor.erp.components.renderer.NFeCellRenderer;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Picker dialog for documents; callers use the static getDocumentos and read its returned list
 * rather than constructing it directly.
 */
public final class FrmPesquisaMdfeDoc extends JDialog {

   /**
    * Used both to list documents for the table and to reload each selected row in inserir.
    */
   private final DocController docController = new DocController();

   /**
    * The single shared dialog: created by getDocumentos when null and set back to null by
    * formWindowClosed.
    */
   private static FrmPesquisaMdfeDoc instancia;

   /**
    * Filled by inserir and returned by getDocumentos; formWindowClosed assigns a new list instead
    * of clearing this one, so a reference already handed out keeps its contents.
    */
   private static List<Doc> documentosSelecionados = new ArrayList<>();

   /**
    * Most recent load; kept so a new carregarTabela call can cancel one still running.
    */
   private SwingWorker<List<Doc>, Void> worker;

   AnnotationResolver resolverDoc = new AnnotationResolver(Doc.class);
   /**
    * The comma list chooses which Doc properties appear and in what order; text after a colon is
    * the header used for that column.
    */
   final ObjectTableModel<Doc> tableModelDoc = new ObjectTableModel<>(resolverDoc, "numero,serie,idCliForn:Cliente,nomeCliForn:Nome Cliente,situacao,vlrTotal,dataEmissao:Data Emissão,horaEmissao:Hora Emissão,tipoOperacao:Tipo Oper.,observacao2:Observação");

   public FrmPesquisaMdfeDoc(Frame parent, boolean modal) {
      super(parent, modal);
      initComponents();

      // Every JComponent in the content pane gets the same listener, so the shortcuts work
      // whatever holds focus: F5 reloads, Escape closes with the selection list left as it was,
      // Enter picks the selected rows.
      ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach((c) -> {
         c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt
            ) {
               if (evt.getKeyCode() == KeyEvent.VK_F5) {
                  carregarTabela();
               }
               if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                  dispose();
               }

               // Keeps modified keystrokes such as Ctrl+C on the table from triggering the focus
               // jumps below.
               boolean isNaoTemModificador = !evt.isAltDown() && !evt.isControlDown() && !evt.isShiftDown()
                     && !evt.isMetaDown();

               // A plain letter or digit typed on the table sends focus to the number filter, so
               // the user can start a new search from the grid.
               if (c instanceof JTable && Character.isLetterOrDigit(evt.getKeyChar())
                     && isNaoTemModificador) {
                  jtfNumero.grabFocus();
               }

               // Up or Down in a text filter moves focus to the table so results can be browsed
               // without the mouse.
               if (c instanceof JTextField && (evt.getKeyCode() == KeyEvent.VK_UP
                     || evt.getKeyCode() == KeyEvent.VK_DOWN) && isNaoTemModificador) {

                  jTable.grabFocus();

               }

            }

            @Override
            public void keyPressed(KeyEvent evt
            ) {
               // Handled on key press from any component, text fields included; with no row
               // selected it closes with an empty list.
               if (evt.getKeyCode() == KeyEvent.VK_ENTER) {

                  inserir();
               }
            }

         });
      });

      // The first load covers the current month; clearing the filters instead sets one month back
      // to today.
      dpPeriodoEmissao.selectCurrentMonth();
      jTable.setModel(tableModelDoc);
      // The string identifies this screen to the header popup menu.
      jTable.getTableHeader().setComponentPopupMenu(new TableHeaderPopupMenu(jTable, "FrmPesquisaMdfeDoc"));
      NFeCellRenderer renderer = new NFeCellRenderer();
      // JTable picks default renderers by column class, so a column whose class is not Object
      // would ignore this default; setting it on each column as well makes every column use the
      // same renderer.
      jTable.setDefaultRenderer(Object.class, renderer);

      IntStream.range(0, jTable.getColumnCount())
            .forEach((i) -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

      TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
      // Column widths below are keyed by header text, so renaming a header in the model spec means
      // updating its entry here.
      tableColumnAdjuster.setDynamicAdjustment(true);
      tableColumnAdjuster.adjustColumn("Número", 55);
      tableColumnAdjuster.adjustColumn("Série", 35);
      tableColumnAdjuster.adjustColumn("Cliente", 45);
      tableColumnAdjuster.adjustColumn("Nome Cliente", 300);
      tableColumnAdjuster.adjustColumn("Situação", 95);
      tableColumnAdjuster.adjustColumn("Valor Total", 100);
      tableColumnAdjuster.adjustColumn("Data Emissão", 90);
      tableColumnAdjuster.adjustColumn("Hora Emissão", 90);
      tableColumnAdjuster.adjustColumn("Tipo Oper.", 95);
      tableColumnAdjuster.adjustColumn("Observação", 400);

      // Recarrega a tabela 500 ms depois da última alteração nos filtros
      Timer timer = new Timer(500, null);
      // One-shot and restarted on each edit, so typing "123" quickly fires a single load 500 ms
      // after the last digit instead of three loads.
      timer.setRepeats(false);
      timer.addActionListener((e) -> {
         carregarTabela();
      });

      // All three document events restart the same timer, so inserts, deletes and attribute
      // changes are debounced alike.
      DocumentListener listener = new DocumentListener() {
         @Override
         public void insertUpdate(DocumentEvent e) {
            timer.restart();
         }

         @Override
         public void removeUpdate(DocumentEvent e) {
            timer.restart();
         }

         @Override
         public void changedUpdate(DocumentEvent e) {
            timer.restart();
         }
      };

      // Restricts the number filter to digits before its text is placed into the query.
      jtfNumero.somenteNumeros();
      // Only the two text fields drive the timer; a changed date range is applied through Buscar,
      // F5 or the next text edit.
      jtfNumero.getDocument().addDocumentListener(listener);
      jtfDestinatarioNome.getDocument().addDocumentListener(listener);

      // First load runs during construction, before the dialog is first shown.
      carregarTabela();

      jtfNumero.requestFocus();
   }

   /**
    * Blocks inside setVisible until the modal dialog closes, then returns the shared selection
    * list; with no pick the list is empty.
    */
   public static List<Doc> getDocumentos() {
      if (instancia == null) {
         FrmPrincipal parent = FrmPrincipal.getInstancia();
         instancia = new FrmPesquisaMdfeDoc(parent, true);
         // Registration with DialogLayerUtil happens only when a new instance is built, not on
         // every call.
         DialogLayerUtil.registrar(parent, instancia);
      }

      // Re-centred over the main window on each call, since the instance can be reused between
      // calls.
      instancia.setLocationRelativeTo(FrmPrincipal.getInstancia());
      instancia.setVisible(true);

      return documentosSelecionados;
   }

   /**
    * Table and loading panel are two cards of jPanel5 in the centre; the filter bar sits below
    * them.
    */
   private void initComponents() {

      dpPeriodoEmissao = new DatePicker();
      jPanel5 = new JPanel();
      jScrollPane1 = new JScrollPane();
      jTable = new JTable();
      panelCarregando1 = new PanelCarregando();
      jPanel1 = new JPanel();
      jLabel2 = new JLabel();
      jtfDestinatarioNome = new JTextField();
      jLabel3 = new JLabel();
      jtfNumero = new ETextField();
      jftfPeriodoEmissao = new JFormattedTextField();
      jLabel8 = new JLabel();
      jbBuscar = new ButtonPesquisar();
      jbLimparFiltros = new ButtonLimpar();

      // Range mode with jftfPeriodoEmissao as the editor, so the text field shows the start and
      // end dates together.
      dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
      dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
      dpPeriodoEmissao.setUsePanelOption(true);

      // DISPOSE_ON_CLOSE makes closing fire windowClosed, which runs the static reset in
      // formWindowClosed.
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Consulta de Documentos MDF-e");
      setMinimumSize(new Dimension(990, 422));
      setPreferredSize(new Dimension(990, 422));
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent evt) {
            formWindowClosed(evt);
         }
         @Override
         public void windowClosing(WindowEvent evt) {
            formWindowClosing(evt);
         }
      });

      // The card names added below, "tabela" and "carregando", must match the names used in
      // setCarregando.
      jPanel5.setLayout(new CardLayout());

      // Columns keep the widths set by the adjuster and the scroll pane scrolls horizontally
      // instead of squeezing them.
      jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      jTable.setGridColor(new Color(204, 204, 204));
      jTable.setName("tableDocs");
      jTable.setSelectionBackground(new Color(59, 149, 221));
      jTable.setSelectionForeground(new Color(247, 247, 247));
      jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      jTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Fixed column order keeps column positions aligned with the model spec.
      jTable.getTableHeader().setReorderingAllowed(false);
      jTable.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent evt) {
            jTableMouseClicked(evt);
         }
      });
      jScrollPane1.setViewportView(jTable);

      jPanel5.add(jScrollPane1, "tabela");
      jPanel5.add(panelCarregando1, "carregando");

      getContentPane().add(jPanel5, BorderLayout.CENTER);

      jPanel1.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
      jPanel1.setPreferredSize(new Dimension(75, 75));

      jLabel2.setText("Número:");

      jtfDestinatarioNome.setPreferredSize(new Dimension(30, 30));
      jLabel3.setText("Destinatário Razão Social/Nome:");
      jtfNumero.setPreferredSize(new Dimension(100, 30));
      jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));
      jLabel8.setText("Periodo Data de Emissão:");
      jLabel8.setPreferredSize(new Dimension(46, 20));

      jbBuscar.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbBuscarActionPerformed(evt);
         }
      });

      jbLimparFiltros.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            jbLimparFiltrosActionPerformed(evt);
         }
      });

      GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
      jPanel1.setLayout(jPanel1Layout);
      // In GroupLayout, -2 is PREFERRED_SIZE and -1 is DEFAULT_SIZE; the recipient field is the
      // only part that grows with the window width.
      jPanel1Layout.setHorizontalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
         .addContainerGap()
         .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jLabel2)
         .addComponent(jtfNumero, -2, -1, -2))
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(jPanel1Layout.createSequentialGroup()
         .addComponent(jLabel3)
         .addGap(0, 273, Short.MAX_VALUE))
         .addComponent(jtfDestinatarioNome, -1, -1, Short.MAX_VALUE))
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jLabel8, -2, 137, -2)
         .addComponent(jftfPeriodoEmissao, -2, -1, -2))
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jbBuscar, -2, -1, -2)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jbLimparFiltros, -2, 50, -2)
         .addContainerGap())
      );
      // The vertical group is trailing-aligned with a flexible top gap, so the fields and buttons
      // sit on a common bottom edge.
      jPanel1Layout.setVerticalGroup(
         jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
         .addContainerGap(-1, Short.MAX_VALUE)
         .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
         .addGroup(jPanel1Layout.createSequentialGroup()
         .addComponent(jLabel8, -2, -1, -2)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jftfPeriodoEmissao, -2, -1, -2))
         .addGroup(jPanel1Layout.createSequentialGroup()
         .addComponent(jLabel3)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jtfDestinatarioNome, -2, 28, -2))
         .addGroup(jPanel1Layout.createSequentialGroup()
         .addComponent(jLabel2)
         .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
         .addComponent(jtfNumero, -2, -1, -2))
         .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
         .addComponent(jbLimparFiltros, -2, -1, -2)
         .addComponent(jbBuscar, -2, -1, -2)))
         .addGap(7, 7, 7))
      );

      getContentPane().add(jPanel1, BorderLayout.SOUTH);

      pack();
      setLocationRelativeTo(null);
   }

   private void formWindowClosing(WindowEvent evt) {
   }

   /**
    * Resetting both statics makes the next getDocumentos call build a new dialog with an empty
    * selection.
    */
   private void formWindowClosed(WindowEvent evt) {
      documentosSelecionados = new ArrayList<>();
      instancia = null;
   }

   private void jbBuscarActionPerformed(ActionEvent evt) {
      carregarTabela();
   }

   /**
    * setText on a non-empty field fires the document listener, so besides the direct call below
    * another load runs 500 ms later.
    */
   private void jbLimparFiltrosActionPerformed(ActionEvent evt) {
      jtfNumero.setText("");
      jtfDestinatarioNome.setText("");
      // The date range is reset to one month back through today.
      dpPeriodoEmissao.setSelectedDateRange(LocalDate.now().minusMonths(1), LocalDate.now());
      carregarTabela();
   }

   private void jTableMouseClicked(MouseEvent evt) {
      eventos(evt);
   }

   private void eventos(MouseEvent evt) {
      // A double click picks the selected rows, like Enter.
      if (evt.getClickCount() == 2) {
         inserir();
      }
   }

   /**
    * Reloads each selected row through docController.find with RESUMIDO and stores the returned
    * objects, not the table's own instances, then closes.
    */
   public void inserir() {
      int[] linhas = jTable.getSelectedRows();

      // Cleared first so a previous pick is not kept; with zero selected rows the caller gets an
      // empty list.
      documentosSelecionados.clear();

      for (int linha : linhas) {
         Doc doc = tableModelDoc.getValue(linha);
         doc = docController.find(doc, DocUtil.TipoConsulta.RESUMIDO);
         documentosSelecionados.add(doc);
      }

      dispose();
   }

   public void carregarTabela() {

      // cancel(true) interrupts the old worker; its done() then meets CancellationException and
      // leaves the table untouched.
      if (worker != null && !worker.isCancelled() && !worker.isDone()) {
         worker.cancel(true);
      }

      setCarregando(true);

      // Filter values are read here on the event thread, since Swing components must not be read
      // from doInBackground.
      final String textoNumero = jtfNumero.getText();
      // Null when the field is blank; it is only used in the query when the field has text.
      final String somenteNumeros = StringUtils.isNotBlank(textoNumero) ? jtfNumero.getSomenteNumeros() : null;
      final String textoDestinatario = jtfDestinatarioNome.getText();
      final boolean isDataSelecionada = dpPeriodoEmissao.isDateSelected();
      final String dataEmissaoInicial = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
      final String dataEmissaoFinal = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
      // With no range chosen the picker is filled with one month back through today for display,
      // and the worker builds the same range itself because isDataSelecionada was captured as
      // false.
      if (!isDataSelecionada) {
         dpPeriodoEmissao.setSelectedDateRange(LocalDate.now().minusMonths(1), LocalDate.now());
      }

      worker = new SwingWorker<List<Doc>, Void>() {
         @Override
         protected List<Doc> doInBackground() throws Exception {
            // Fragment passed to getAll; each condition starts with AND and it begins by
            // restricting to situacao '1'.
            StringBuilder where = new StringBuilder();
            where.append("and d.situacao = '1' ");

            if (StringUtils.isNotBlank(textoNumero)) {
               where
                     .append("AND d.numero = ").append(somenteNumeros).append(" ");
            }

            // Single quotes are doubled to keep the name inside the SQL literal, for example
            // O'Brien becomes O''Brien.
            if (StringUtils.isNotBlank(textoDestinatario)) {
               where.append("AND d.nomeCliForn LIKE '%").append(textoDestinatario.replace("'", "''")).append("%' ");
            }

            if (isDataSelecionada) {
               where
                     .append("AND d.dataEmissao BETWEEN '").append(dataEmissaoInicial).
                     append("' AND '").append(dataEmissaoFinal).append("' ");
            } else {
               // LocalDate prints in ISO form yyyy-MM-dd, which is the text placed between the
               // quotes.
               LocalDate hoje = LocalDate.now();

               where
                     .append("AND d.dataEmissao BETWEEN '").append(hoje.minusMonths(1)).append("' AND '").
                     append(hoje).append("' ");
            }

            // Runs off the event thread; the where fragment is combined with the NFE document
            // type.
            List<Doc> docs = docController.getAll(DocUtil.TipoDoc.NFE, where);

            // tipoOperacao is derived from the operation nature: none gives Normal; otherwise
            // devolucao is tested first, then retorno, then estorno, so a nature flagged as both
            // devolucao and retorno shows "Devolução".
            return docs.stream().map(d -> {
               if (!d.getNatOper().isPresent()) {
                  d.setTipoOperacao("Normal");
               } else if (d.getNatOper().get().isDevolucao()) {
                  d.setTipoOperacao("Devolução");
               } else if (d.getNatOper().get().isRetorno()) {
                  d.setTipoOperacao("Retorno");
               } else if (d.getNatOper().get().isEstorno()) {
                  d.setTipoOperacao("Estorno");
               } else {
                  d.setTipoOperacao("Normal");
               }
               return d;
            }).collect(Collectors.toList());
         }

         @Override
         protected void done() {
            try {
               // get rethrows a cancellation as CancellationException; a failure inside
               // doInBackground comes out as ExecutionException and reaches the error dialog
               // below.
               List<Doc> docs = get();
               tableModelDoc.clear();
               tableModelDoc.addAll(docs);
               // Selecting the first row lets Enter pick a result straight after a search.
               if (jTable.getRowCount() > 0) {
                  jTable.setRowSelectionInterval(0, 0);
               }
            } catch (CancellationException e) {
               // Tarefa cancelada
            } catch (Exception ex) {
               DialogException.open("Problemas ao listar documentos", ex).get();
            } finally {
               // The table card comes back in every case, including cancellation and error.
               setCarregando(false);
            }
         }
      };

      worker.execute();
   }

   /**
    * Swaps the centre area between the loading panel and the table by card name.
    */
   private void setCarregando(boolean carregando) {
      CardLayout cl = (CardLayout) (jPanel5.getLayout());
      if (carregando) {
         cl.show(jPanel5, "carregando");
      } else {
         cl.show(jPanel5, "tabela");
      }
   }

   // Variables declaration - do not modify//GEN-BEGIN:variables
   public static DatePicker dpPeriodoEmissao;
   /**
    * Component fields are static, so they point at the components of the most recently constructed
    * dialog.
    */
   public static JLabel jLabel2;
   public static JLabel jLabel3;
   public static JLabel jLabel8;
   public static JPanel jPanel1;
   public static JPanel jPanel5;
   public static JScrollPane jScrollPane1;
   public static JTable jTable;
   public static ButtonPesquisar jbBuscar;
   public static ButtonLimpar jbLimparFiltros;
   public static JFormattedTextField jftfPeriodoEmissao;
   public static JTextField jtfDestinatarioNome;
   public static ETextField jtfNumero;
   public static PanelCarregando panelCarregando1;
   // End of variables declaration//GEN-END:variables

}
