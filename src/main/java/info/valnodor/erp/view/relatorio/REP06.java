/*
 * Builds an internal window that generates a sales-history report over a chosen launch-date range,
 * or, when the Consignado box is ticked, a consigned-stock report. Visualizar checks that a range
 * is selected, then relVendas shows a progress window and fills the chosen Jasper report on a
 * SwingWorker background thread. The UI steps that follow filling, such as disposing the progress
 * window, re-enabling the button, and opening the print or error dialog, are sent to the event
 * dispatch thread through naEdt, which waits for them to finish. One instance is shared through a
 * static reference that is cleared when the frame closes.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP06 extends JInternalFrame {

    private static final Logger log
            = LoggerFactory.getLogger("FrmRelatorioHistoricoVendas");

    /**
     * Cached frame for getInstancia. formInternalFrameClosed resets it to null, so a closed frame
     * is replaced rather than reused.
     */
    private static REP06 rep;

    public static REP06 getInstancia() {
        if (rep == null) {
            rep = new REP06();
        }
        return rep;
    }

    public REP06() {
        initComponents();
        // Adds an Escape-to-close listener to every JComponent present after initComponents,
        // because key events only reach the component that has focus.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // Starts with the current month selected, so the range check in
        // jbVisualizarActionPerformed passes without any user input.
        dpPeriodoEmissao.selectCurrentMonth();
    }

    private void initComponents() {

        buttonGroup = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jcbConsignado = new JCheckBox();
        jLabel6 = new JLabel();
        jftfPeriodoEmissao = new JFormattedTextField();
        jPanel2 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // The picker keeps a start and end date and shows them in jftfPeriodoEmissao, which the
        // layout displays next to the checkbox.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setTitle("Relatório Histórico de Vendas");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        // Equal minimum and preferred sizes make pack open the frame at 421x182 and keep it from
        // shrinking below that.
        setMinimumSize(new Dimension(421, 182));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(421, 182));
        // Only the closed event does work: it clears the shared instance. The other callbacks are
        // empty.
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
            }
        });

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jcbConsignado.setText("Consignado");

        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Data de lançamento:");

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        // The label sits on top. Below it, the date field and the Consignado checkbox share one
        // baseline-aligned row.
        final GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel6)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                .addComponent(jcbConsignado)))
                                .addContainerGap(78, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jcbConsignado))
                                .addContainerGap(14, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // The bottom bar colour comes from the "Panel.bottom" UI key. If the key is absent, the
        // panel inherits its background.
        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setPreferredSize(new Dimension(258, 50));
        jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

        jbVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanel2.add(jbVisualizar);

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel2.add(jbFechar);

        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }

    /**
     * Reached after dispose(), whether triggered by Escape, Fechar or the frame's close box, so
     * getInstancia builds a fresh frame next time.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        rep = null;
    }

    private void jbVisualizarActionPerformed(ActionEvent evt) {
        // Without a range, only a warning notification appears and no report work starts.
        if (!dpPeriodoEmissao.isDateSelected()) {
            Notifications.getInstance().show(Notifications.Type.WARNING,
                    Notifications.Location.TOP_CENTER, "Selecione um periodo para continuar!");
            return;
        }
        relVendas();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Can be called directly, but unlike the button handler it does not check that a range is
     * selected. With no range, the two date strings come from the picker's empty case.
     */
    public void relVendas() {

        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        // The progress window is obtained first, so both background outcomes can dispose it
        // through naEdt.
        final FrmStatusProgress progress = FrmStatusProgress.get();;
        progress.setMensagem("Gerando relatório, aguarde...");

        jbVisualizar.setEnabled(false);

        // The dates are read here, on the calling thread, before the worker starts. The background
        // task uses these captured strings instead of reading the picker itself.
        String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
        String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

        SwingWorker worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    // The connection is held only while the report is filled and the result is
                    // handed to the EDT. Because naEdt waits, the connection stays open until the
                    // print dialog call has returned.
                    try (Connection conn = Database.get();) {

                        // pEmpresa, pDataInicio and pDataFim must match parameter names in both
                        // main reports, because either report can receive this map.
                        HashMap param = new HashMap();
                        param.put("pEmpresa", empresa.getId()); //ID DA EMPRESA
                        param.put("pDataInicio", dataInicio);
                        param.put("pDataFim", dataFim);

                        JasperReport relatorio = null;
                        String titulo;

                        // The checkbox picks one pair of main report, subreport and title. The
                        // loaded subreport object itself is passed under SUBREPORT_DIR, so the
                        // main report receives a compiled report under that name rather than a
                        // folder path.
                        if (jcbConsignado.isSelected()) {
                            param.put("SUBREPORT_DIR",
                                    JasperUtil.loadReport("REP06_CONSIGNADO_SUB.jasper"));

                            relatorio = JasperUtil.loadReport("REP06_CONSIGNADO.jasper");
                            titulo = "Relatório de estoque consignado";

                        } else {
                            param.put("SUBREPORT_DIR",
                                    JasperUtil.loadReport("REP06_HISTORICO_SUB.jasper"));

                            relatorio = JasperUtil.loadReport("REP06_HISTORICO.jasper");
                            titulo = "Relatório de Histórico de Vendas";

                        }
                        // Fills the chosen main report on the worker thread, so the database query
                        // does not run on the event dispatch thread.
                        JasperPrint jpPrint = JasperFillManager.fillReport(relatorio, param, conn);

                        // The print dialog must open on the EDT. naEdt queues this step there, and
                        // the worker waits until it has run before releasing the connection.
                        naEdt(() -> {
                            progress.dispose();
                            jbVisualizar.setEnabled(true);
                            PrinterService.dialog(jpPrint, titulo);
                            return null;
                        });
                    }
                } catch (Exception ex) {
                    naEdt(() -> {
                        progress.dispose();
                        jbVisualizar.setEnabled(true);
                        DialogException.open("Problemas ao exibir relatório", ex).get();
                        return null;
                    });
                }
                // The worker has no result to return, because the report is shown before
                // doInBackground returns.
                return null;
            }
        };
        // The worker is started before the progress window is shown, so the background work is
        // already queued when setVisible runs.
        worker.execute();
        progress.setVisible(true);
    }

    /**
     * Runs the task on the event dispatch thread and blocks the caller until it finishes. It must
     * not be called from the EDT itself: get() would wait for a task queued behind the running one
     * and never return.
     */
    private static void naEdt(Callable<?> tarefa) throws Exception {
        FutureTask<?> t = new FutureTask<>(tarefa);
        SwingUtilities.invokeLater(t);
        try {
            t.get();
        } catch (ExecutionException e) {
            // An Exception thrown by the task is rethrown as itself. Any other cause, such as an
            // Error, stays wrapped in the ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }


    private ButtonGroup buttonGroup;
    private DatePicker dpPeriodoEmissao;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    /**
     * Chooses between the consigned-stock reports and the sales-history reports. It is read on the
     * worker thread when the report is built.
     */
    private JCheckBox jcbConsignado;
    private JFormattedTextField jftfPeriodoEmissao;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;

}
