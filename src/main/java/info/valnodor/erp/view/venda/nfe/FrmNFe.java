/*
 * Lists documents of one type and series in a date range and acts on the selected row.
 * carregarTabela reads the filter, loads the documents in a SwingWorker and fills tableModelDoc.
 * The print, e-mail, cancel, void and extra buttons take the selected row, load the full document
 * through completo, and pass it to NfeService, JasperUtil or another screen. Subclasses change the
 * type, what counts as pending, the extra buttons and the printing through protected hooks. A
 * single instance lives in a static field that the close listener clears.
 */
package info.valnodor.erp.view.venda.nfe;

import com.github.lgooddatepicker.components.DatePicker;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.controller.DocController;
import info.valnodor.erp.controller.ParametroController;
import info.valnodor.erp.entity.Doc;
import info.valnodor.erp.service.dfe.NfeService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.venda.EnviosUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import net.sf.jasperreports.engine.JasperPrint;

/**
 * List of the NF-e issued by the company in a period: print the DANFE, send it by e-mail, correct
 * (carta de correção) and cancel. "Somente pendentes" keeps the ones still waiting for SEFAZ.
 */
public class FrmNFe extends JInternalFrame {

    private static FrmNFe instancia;

    protected final DocController docController = new DocController();
    protected final NfeService nfeService = new NfeService();

    protected final ObjectTableModel<Doc> tableModelDoc = new ObjectTableModel<>(new AnnotationResolver(Doc.class),
            "numero,serie,nomeCliForn:Cliente,situacao,vlrTotal,dataEmissao:Data Emissão,horaEmissao:Hora Emissão,chave:Chave de Acesso,protocolo:Protocolo");
    protected final JTable jTable = new JTable(tableModelDoc);
    protected final DatePicker dpInicio = new DatePicker();
    protected final DatePicker dpFinal = new DatePicker();
    protected final JCheckBox jcbPendentes = new JCheckBox("Somente pendentes");
    /**
     * Four buttons per row; rows are added as buttons are.
     */
    protected final JPanel jpBotoes = new JPanel(new GridLayout(0, 4, 5, 5));
    private final JLabel jlTotal = new JLabel(" ");
    /**
     * The last listing started, kept so that a newer listing can cancel it.
     */
    private SwingWorker<List<Doc>, Void> worker;

    public static FrmNFe getInstancia() {
        if (instancia == null) {
            instancia = new FrmNFe();
        }
        return instancia;
    }

    public FrmNFe() {
        super("NF-e - Notas Fiscais Eletrônicas", true, true, true, true);
        // The default range runs from the first day of the current month to today.
        dpInicio.setDate(LocalDate.now().withDayOfMonth(1));
        dpFinal.setDate(LocalDate.now());

        JButton jbFiltrar = new JButton("Filtrar (F5)");
        jbFiltrar.addActionListener(e -> carregarTabela());
        JPanel jpFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpFiltro.add(new JLabel("Emissão de"));
        jpFiltro.add(dpInicio);
        jpFiltro.add(new JLabel("até"));
        jpFiltro.add(dpFinal);
        jpFiltro.add(jcbPendentes);
        jpFiltro.add(jbFiltrar);

        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Without a sorter, the view row equals the model row. selecionado, inutilizar and
        // FrmNFCe.atualizarSituacao rely on this when they index tableModelDoc.
        jTable.setAutoCreateRowSorter(false);

        adicionarBotao("Imprimir", () -> imprimir(selecionado()));
        adicionarBotao("Enviar por e-mail", () -> EnviosUtil.monta(FrmPrincipal.getInstancia(), completo(selecionado())));
        adicionarBotao("Cancelar documento", () -> cancelar(selecionado()));
        adicionarBotao("Inutilizar numeração", this::inutilizar);
        // Called during this constructor, before a subclass's own fields are initialised, so an
        // override must not read them here. The overrides shown only register lambdas.
        adicionarBotoes();

        JPanel jpRodape = new JPanel(new BorderLayout());
        jpRodape.add(jpBotoes, BorderLayout.CENTER);
        jpRodape.add(jlTotal, BorderLayout.EAST);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpFiltro, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(jpRodape, BorderLayout.SOUTH);
        setSize(1000, 560);

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                // Clears the static field of whichever class this frame is, so that class's
                // getInstancia builds a new frame.
                liberarInstancia();
            }
        });
        carregarTabela();
    }

    protected void liberarInstancia() {
        instancia = null;
    }

    protected DocUtil.TipoDoc getTipoDoc() {
        return DocUtil.TipoDoc.NFE;
    }

    protected boolean isPendente(Doc doc) {
        return doc.getSituacao() == DocUtil.Situacao.NFE_AGUARDANDO;
    }

    /**
     * Buttons only this list has.
     */
    protected void adicionarBotoes() {
        adicionarBotao("Nova NF-e", () -> FrmPrincipal.carregarTela(false, true, FrmCadNFe.getInstancia()));
        adicionarBotao("Carta de correção", () -> {
            Doc doc = selecionado();
            if (doc != null) {
                FrmPrincipal.carregarTela(false, true, FrmCartaCorrecao.getInstancia(completo(doc)));
            }
        });
        adicionarBotao("Configurar padrões", () -> NFeConfig.getInstancia().setVisible(true));
    }

    protected void adicionarBotao(String texto, Runnable acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(e -> acao.run());
        jpBotoes.add(botao);
    }

    protected Doc selecionado() {
        int linha = jTable.getSelectedRow();
        // Shows the message and returns null. Callers here either check for null or pass it to
        // completo, which returns null for it.
        if (linha == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um documento!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        return tableModelDoc.getValue(linha);
    }

    /**
     * The document with its items, payments and the parameters the DANFE, cancel and stock reversal read.
     */
    protected Doc completo(Doc doc) {
        if (doc == null) {
            return null;
        }
        // The table row serves only as the key for the COMPLETA query. The parameter list is
        // attached to the document that comes back.
        Doc completo = docController.find(doc, DocUtil.TipoConsulta.COMPLETA);
        completo.setParams(new ParametroController().getAll());
        return completo;
    }

    /**
     * Opens the list on the documents still waiting for SEFAZ in the period.
     */
    public void aplicarFiltroPendentes(LocalDate dtInicio, LocalDate dtFinal) {
        // Sets the filters only; the rows change on the next carregarTabela.
        dpInicio.setDate(dtInicio);
        dpFinal.setDate(dtFinal);
        jcbPendentes.setSelected(true);
    }

    public void carregarTabela() {
        if (worker != null && !worker.isDone()) {
            // cancel(false) lets the old query finish but makes its done() return early, so an
            // older result never overwrites a newer one.
            worker.cancel(false);
        }
        // The filter values are read here, on the event thread. An empty date picker falls back to
        // today.
        LocalDate inicio = dpInicio.getDate() != null ? dpInicio.getDate() : LocalDate.now();
        LocalDate fim = dpFinal.getDate() != null ? dpFinal.getDate() : LocalDate.now();
        boolean somentePendentes = jcbPendentes.isSelected();
        worker = new SwingWorker<>() {
            @Override
            protected List<Doc> doInBackground() throws Exception {
                String serie = docController.getSerie(getTipoDoc());
                // LocalDate.toString gives yyyy-MM-dd text. The pending filter is applied in
                // memory after the whole period is loaded.
                return docController.getAll(getTipoDoc(), serie, inicio.toString(), fim.toString()).stream()
                        .filter(d -> !somentePendentes || isPendente(d))
                        .collect(Collectors.toList());
            }

            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                try {
                    List<Doc> docs = get();
                    // Replaces all rows and then selects the first one, if any.
                    tableModelDoc.clear();
                    tableModelDoc.addAll(docs);
                    jlTotal.setText(docs.size() + " documento(s)  ");
                    if (jTable.getRowCount() > 0) {
                        jTable.setRowSelectionInterval(0, 0);
                    }
                } catch (Exception ex) {
                    DialogException.open("Problemas ao listar documentos", ex).get();
                }
            }
        };
        worker.execute();
    }

    protected void imprimir(Doc doc) {
        if (doc == null) {
            return;
        }
        try {
            // Builds the DANFE from the full document. Any failure while building or printing is
            // shown in a dialog.
            JasperPrint jpPrint = JasperUtil.getNFE(completo(doc));
            PrinterService.dialog(jpPrint, "Nota Fiscal Eletrônica");
        } catch (Exception ex) {
            DialogException.open("Problemas ao imprimir documento", ex).get();
        }
    }

    protected void cancelar(Doc doc) {
        if (doc == null) {
            return;
        }
        // Situation code 1 is the only one accepted; the message calls these documents approved.
        if (doc.getSituacao().getSituacao() != 1) {
            JOptionPane.showMessageDialog(this, "Somente documentos aprovados podem ser cancelados!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        String motivo = JOptionPane.showInputDialog(this, "Motivo do cancelamento (mínimo 15 caracteres):", "Cancelar " + doc.getTipoDoc().getAbreviado() + " " + doc.getNumero(), JOptionPane.QUESTION_MESSAGE);
        // null means the dialog was closed or cancelled.
        if (motivo == null) {
            return;
        }
        // The reason is counted after trimming. For example, "  Erro na nota  " is 12 characters
        // and is refused.
        if (motivo.trim().length() < 15) {
            JOptionPane.showMessageDialog(this, "O motivo deve ter no mínimo 15 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Loaded before the toast, so the promise works on the full document with its parameters.
        Doc docCancelar = completo(doc);
        Toast.showPromise(String.format("Cancelando %s %s, aguarde...", doc.getTipoDoc().getAbreviado(), doc.getNumero()), new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                // The service returns true on error. The list is reloaded before the toast is
                // closed with the outcome.
                boolean isErro = nfeService.cancelar(docCancelar, motivo.trim(), callback);
                carregarTabela();
                callback.done(isErro ? Toast.Type.ERROR : Toast.Type.SUCCESS, String.format("%s %s %s", doc.getTipoDoc().getAbreviado(), doc.getNumero(), isErro ? "não cancelada" : "cancelada"));
            }
        });
    }

    /**
     * Voids at SEFAZ the numbers of a series range that were saved but never authorised; the numbers start at the
     * selected document.
     */
    protected void inutilizar() {
        // The selected row's number fills both ends, so by default a single number is voided. With
        // no selection, both ends start at 0.
        int numero = jTable.getSelectedRow() == -1 ? 0 : tableModelDoc.getValue(jTable.getSelectedRow()).getNumero();
        JTextField jtfSerie = new JTextField(docController.getSerie(getTipoDoc()));
        JTextField jtfInicial = new JTextField(String.valueOf(numero));
        JTextField jtfFinal = new JTextField(String.valueOf(numero));
        JTextField jtfJustificativa = new JTextField(30);
        JPanel jpCampos = new JPanel(new GridLayout(0, 2, 5, 5));
        jpCampos.add(new JLabel("Série:"));
        jpCampos.add(jtfSerie);
        jpCampos.add(new JLabel("Número inicial:"));
        jpCampos.add(jtfInicial);
        jpCampos.add(new JLabel("Número final:"));
        jpCampos.add(jtfFinal);
        jpCampos.add(new JLabel("Justificativa (mínimo 15 caracteres):"));
        jpCampos.add(jtfJustificativa);
        String titulo = "Inutilizar numeração " + getTipoDoc().getAbreviado();
        // Anything other than OK abandons the request.
        if (JOptionPane.showConfirmDialog(this, jpCampos, titulo, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        String serie = jtfSerie.getText().trim();
        String justificativa = jtfJustificativa.getText().trim();
        int inicial;
        int fim;
        try {
            // Empty or non-numeric numbers stop here with a message.
            inicial = Integer.parseInt(jtfInicial.getText().trim());
            fim = Integer.parseInt(jtfFinal.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "Informe os números inicial e final!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (justificativa.length() < 15) {
            JOptionPane.showMessageDialog(this, "A justificativa deve ter no mínimo 15 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Only the type, the direction S and the parameters are filled. The series, range and
        // reason go to the service as separate arguments.
        Doc doc = new Doc();
        doc.setTipoDoc(getTipoDoc());
        doc.setTipo(DocUtil.Tipo.S);
        doc.setParams(new ParametroController().getAll());
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                nfeService.inutilizar(doc, getTipoDoc(), serie, inicial, fim, justificativa);
                return null;
            }

            @Override
            protected void done() {
                // Reloads the list after the call, whatever its outcome.
                carregarTabela();
            }
        }.execute();
    }
}
