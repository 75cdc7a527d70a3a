/*
 * Lists the selected company's MDF-e in a table filtered by an emission-date range and a state,
 * and runs actions on the selected row. getInstancia keeps one frame in a static field, which
 * closing the frame clears. carregarTabela builds an MdfeQueryDTO from the filters and refills the
 * table. Every row action goes through selecionado, which reloads the full Mdfe by id. The
 * Consultar, Encerrar and Cancelar actions then call MdfeSefazService inside a toast promise and
 * reload the table once the call succeeds.
 */
package info.valnodor.erp.view.mdfe;

import com.github.lgooddatepicker.components.DatePicker;
import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.dto.mdfe.MdfeListagemDTO;
import info.valnodor.erp.dto.mdfe.MdfeQueryDTO;
import info.valnodor.erp.entity.mdfe.Mdfe;
import info.valnodor.erp.enums.MdfeEstadoEnum;
import info.valnodor.erp.service.mdfe.MdfeSefazService;
import info.valnodor.erp.service.mdfe.MdfeService;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * List of the company's MDF-e by emission period and situation: new, print the DAMDFE,
 * query, close (encerramento) and cancel through MdfeSefazService.
 */
public class MdfeConsulta extends JInternalFrame {

    /**
     * Set by getInstancia and reset to null when the frame closes, so the next call builds a fresh
     * frame instead of returning a disposed one.
     */
    private static MdfeConsulta instancia;

    private final MdfeService mdfeService = SpringContext.getBean(MdfeService.class);
    private final MdfeSefazService mdfeSefazService = SpringContext.getBean(MdfeSefazService.class);

    /**
     * The comma-separated names choose which MdfeListagemDTO fields become columns, in this order.
     */
    private final ObjectTableModel<MdfeListagemDTO> tableModel = new ObjectTableModel<>(new AnnotationResolver(MdfeListagemDTO.class),
            "numero,serie,dataEmissao,dataInicioViagem,estado,qNfe,vCarga,motoristaNome,chave");
    private final JTable jTable = new JTable(tableModel);
    private final DatePicker dpInicio = new DatePicker();
    private final DatePicker dpFinal = new DatePicker();
    private final JComboBox<MdfeEstadoEnum> jcbEstado = new JComboBox<>(MdfeEstadoEnum.values());
    private final JPanel jpBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public static MdfeConsulta getInstancia() {
        if (instancia == null) {
            instancia = new MdfeConsulta();
        }
        return instancia;
    }

    public MdfeConsulta() {
        super("MDF-e - Manifestos Eletrônicos", true, true, true, true);
        // The default period runs from the first day of the current month to today; on the 20th,
        // for example, it covers days 1 to 20.
        dpInicio.setDate(LocalDate.now().withDayOfMonth(1));
        dpFinal.setDate(LocalDate.now());

        JButton jbFiltrar = new JButton("Filtrar");
        jbFiltrar.addActionListener(e -> carregarTabela());
        JPanel jpFiltro = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpFiltro.add(new JLabel("Emissão de"));
        jpFiltro.add(dpInicio);
        jpFiltro.add(new JLabel("até"));
        jpFiltro.add(dpFinal);
        jpFiltro.add(new JLabel("Situação"));
        jpFiltro.add(jcbEstado);
        jpFiltro.add(jbFiltrar);

        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Each botao call adds one button to the bottom bar, left to right in this order, and runs
        // the given action on click.
        botao("Novo", () -> FrmPrincipal.carregarTela(false, true, MdfeForm.getInstancia()));
        botao("Imprimir", this::imprimir);
        // Consultar and Encerrar share executar and differ only in the service method and the word
        // shown in the toasts.
        botao("Consultar", () -> executar("Consultando", mdfeSefazService::consultar));
        botao("Encerrar", () -> executar("Encerrando", mdfeSefazService::encerrar));
        botao("Cancelar", this::cancelar);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jpFiltro, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(jTable), BorderLayout.CENTER);
        getContentPane().add(jpBotoes, BorderLayout.SOUTH);
        setSize(1000, 520);

        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                instancia = null;
            }
        });
        // Fills the table once with the default filters, so the frame opens populated.
        carregarTabela();
    }

    private void botao(String texto, Runnable acao) {
        JButton botao = new JButton(texto);
        botao.addActionListener(e -> acao.run());
        jpBotoes.add(botao);
    }

    public void carregarTabela() {
        try {
            MdfeQueryDTO filtro = new MdfeQueryDTO();
            filtro.setDataEmissaoInicial(dpInicio.getDate());
            filtro.setDataEmissaoFinal(dpFinal.getDate());
            MdfeEstadoEnum estado = (MdfeEstadoEnum) jcbEstado.getSelectedItem();
            // TODAS is not a real state but "no filter", so it is sent as null.
            filtro.setEstado(estado == MdfeEstadoEnum.TODAS ? null : estado);
            // Clearing first means the table shows only the latest result; if the query throws
            // after this, the table stays empty and the error dialog is shown.
            tableModel.clear();
            tableModel.addAll(mdfeService.findAllSpec(filtro));
        } catch (Exception ex) {
            // Errors are shown in a dialog instead of propagating, so the frame stays open after a
            // failed query.
            DialogException.open("Problemas ao listar MDF-e", ex).get();
        }
    }

    private Mdfe selecionado() {
        // No row sorter is installed, so the selected view row is also the model row passed to
        // getValue below.
        int linha = jTable.getSelectedRow();
        if (linha == -1) {
            JOptionPane.showMessageDialog(this, "Selecione um MDF-e!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // Table rows are listing DTOs; the entity is loaded again by id so that printing and the
        // SEFAZ actions get a complete Mdfe.
        return mdfeService.findLazyById(tableModel.getValue(linha).getId());
    }

    private void imprimir() {
        Mdfe mdfe = selecionado();
        if (mdfe == null) {
            return;
        }
        try {
            PrinterService.dialog(JasperUtil.getMDFE(mdfe), "DAMDFE - Manifesto Eletrônico de Documentos Fiscais");
        } catch (Exception ex) {
            DialogException.open("Problemas ao imprimir DAMDFE", ex).get();
        }
    }

    /**
     * Like a Consumer of Mdfe but allowed to throw checked exceptions, so service methods with
     * this shape fit as method references.
     */
    private interface AcaoSefaz {
        void executar(Mdfe mdfe) throws Exception;
    }

    private void executar(String descricao, AcaoSefaz acao) {
        Mdfe mdfe = selecionado();
        if (mdfe == null) {
            return;
        }
        // The promise runs the action, reloads the table, and only then reports success; any
        // exception, from the action or the reload, becomes an error toast carrying the exception
        // message.
        Toast.showPromise(descricao + " MDF-e " + mdfe.getIde().getNumero() + ", aguarde...", new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                try {
                    acao.executar(mdfe);
                    carregarTabela();
                    // For "Encerrando" and MDF-e 12, for example, the toast reads "MDF-e 12:
                    // encerrando concluído".
                    callback.done(Toast.Type.SUCCESS, "MDF-e " + mdfe.getIde().getNumero() + ": " + descricao.toLowerCase() + " concluído");
                } catch (Exception ex) {
                    callback.done(Toast.Type.ERROR, ex.getMessage());
                }
            }
        });
    }

    private void cancelar() {
        Mdfe mdfe = selecionado();
        if (mdfe == null) {
            return;
        }
        String justificativa = JOptionPane.showInputDialog(this, "Justificativa do cancelamento (mínimo 15 caracteres):", "Cancelar MDF-e", JOptionPane.QUESTION_MESSAGE);
        // showInputDialog returns null when the user closes or cancels the prompt, which ends the
        // action silently.
        if (justificativa == null) {
            return;
        }
        // The length is measured after trimming, so padding spaces do not count: "  motivo  "
        // counts as 6 characters and is rejected.
        if (justificativa.trim().length() < 15) {
            JOptionPane.showMessageDialog(this, "A justificativa deve ter no mínimo 15 caracteres!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        Toast.showPromise("Cancelando MDF-e, aguarde...", new ToastPromise() {
            @Override
            public void execute(ToastPromise.PromiseCallback callback) {
                try {
                    // Unlike executar's actions, cancelar also receives the toast callback, and it
                    // gets the trimmed justification text.
                    mdfeSefazService.cancelar(mdfe, justificativa.trim(), callback);
                    carregarTabela();
                    callback.done(Toast.Type.SUCCESS, "MDF-e cancelado");
                } catch (Exception ex) {
                    callback.done(Toast.Type.ERROR, ex.getMessage());
                }
            }
        });
    }
}
