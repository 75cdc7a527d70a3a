/*
 * Lets the user pick an emission date range and two options, then fills the compiled report
 * "REP17.jasper" with those values and the current company, and sends the result to a preview
 * dialog or straight to the printer. getInstancia keeps one frame in a static field, and the
 * closed listener clears that field so the next call builds a fresh frame. The view button calls
 * relResumoVendas, which runs the fill and print inside a SwingWorker while a progress window is
 * shown and the button is disabled. The success, empty-report and error paths each close the
 * progress window and re-enable the button.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.exception.RelatorioSemPaginasException;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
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
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP17 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmRelatorioResumoVendas");
    /**
     * Holds the single frame handed out by getInstancia; it is null before the first call and
     * again after the frame is closed.
     */
    private static REP17 FrmRelatorioResumoVendas;

    private ButtonGroup buttonGroup;
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JCheckBox jcbExibirContingencia;
    private JCheckBox jcbExibirPrevia;
    private JFormattedTextField jftfPeriodoEmissao;

    public REP17() {
        initComponents();
        // Adds an Escape listener to each component that ErpUtil.findComponents returns, so Escape
        // closes the frame whichever field has focus.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // Must run after initComponents, because the picker is only created there.
        dpPeriodoEmissao.now();

    }

    /**
     * Lazily creates the frame and returns the same instance while it is open; once
     * internalFrameClosed resets the field, the next call builds a new frame.
     */
    public static REP17 getInstancia() {
        if (FrmRelatorioResumoVendas == null) {
            FrmRelatorioResumoVendas = new REP17();
        }
        return FrmRelatorioResumoVendas;
    }

    private void initComponents() {

        buttonGroup = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jcbExibirPrevia = new JCheckBox();
        jftfPeriodoEmissao = new JFormattedTextField();
        jLabel2 = new JLabel();
        jcbExibirContingencia = new JCheckBox();
        jPanel3 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // Range mode gives the picker a start and an end date, which relResumoVendas reads as
        // separate strings.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        // The formatted text field serves as the picker's editor, so the chosen range is shown and
        // edited there.
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle(" Resumo de Vendas");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum and preferred sizes are equal, so pack() opens the frame at 426x220.
        setMinimumSize(new Dimension(426, 220));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(426, 220));
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            // JInternalFrame.dispose fires this event too, so the close box, the Fechar button and
            // Escape all clear the static instance.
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
        jPanel1.setMinimumSize(new Dimension(0, 0));
        jPanel1.setPreferredSize(new Dimension(570, 303));

        jcbExibirPrevia.setText("Exibir prévia antes de imprimir");

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        jLabel2.setText("Periodo Data de Emissão:");

        jcbExibirContingencia.setText("Exibir contingências");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(jcbExibirPrevia)
                                                .addComponent(jLabel2))
                                        .addContainerGap(-1, Short.MAX_VALUE))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(ComponentPlacement.UNRELATED)
                                        .addComponent(jcbExibirContingencia)
                                        .addGap(0, 41, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel2)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jcbExibirContingencia))
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(jcbExibirPrevia)
                        .addContainerGap(19, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        // FlowLayout alignment 1 is FlowLayout.CENTER, with 12 px horizontal and 8 px vertical
        // gaps between buttons.
        jPanel3.setLayout(new FlowLayout(1, 12, 8));

        jbVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanel3.add(jbVisualizar);

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanel3.add(jbFechar);

        getContentPane().add(jPanel3, BorderLayout.PAGE_END);

        pack();
    }

    private void formInternalFrameClosed(InternalFrameEvent evt) {
        // Dropping the reference lets getInstancia build a new frame instead of returning a
        // disposed one.
        FrmRelatorioResumoVendas = null;
    }

    private void jbVisualizarActionPerformed(ActionEvent evt) {
        relResumoVendas();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * Reads the current company on the calling thread before the worker starts, and the background
     * task captures it.
     */
    public void relResumoVendas() {
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        FrmStatusProgress progress = FrmStatusProgress.get();
        // Runs the fill and print on a worker thread so the database query and printing do not
        // block event handling.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                // Disabling the button during generation stops a second click from starting
                // another worker for the same frame.
                jbVisualizar.setEnabled(false);
                // The dates go to the report as strings, unchanged, under the parameters
                // pDataInicio and pDataFim.
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

                // try-with-resources closes the connection after both the fill and the printing,
                // so the connection stays open for all of fillReport.
                try (Connection conn = Database.get()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("pDataInicio", dataInicio);
                    params.put("pDataFim", dataFim);
                    params.put("pEmpresa", empresa.getId());
                    params.put("pEmpresaNome", empresa.getNome());

                    // pFiltro is a SQL fragment handed to the report. With the box unchecked it is
                    // " and d.situacao = 1 ". With "Exibir contingências" checked it becomes " and
                    // d.situacao in(1,9) ", which also admits rows with situacao 9.
                    String filtro = " and d.situacao = 1 ";
                    if (jcbExibirContingencia.isSelected()) {
                        filtro = " and d.situacao in(1,9) ";
                    }
                    params.put("pFiltro", filtro);

                    // fillReport runs the report's query on the open connection, using the
                    // parameter map built above.
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP17.jasper"), params, conn);
                    // The message changes only after the fill returns, so the user can tell query
                    // time apart from print time.
                    progress.setMensagem("Enviando para impressora, aguarde...");
                    // With "Exibir prévia" checked the filled report opens in a dialog under the
                    // given title; otherwise it goes straight to the printer.
                    if (jcbExibirPrevia.isSelected()) {
                        PrinterService.dialog(jpPrint, "Resumo de Vendas (NFCe)");
                    } else {
                        PrinterService.impressaoDireta(jpPrint);
                    }
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                } catch (RelatorioSemPaginasException ex) {
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    ENotificacao.monta(ENotificacao.Tipo.INFO, "Resumo de Vendas", "Nenhum registro encontrado para o período informado.").get();
                } catch (Exception ex) {
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                // A SwingWorker<Void, Void> still has to return a value, and null is the only Void
                // value.
                return null;
            }
        };
        // execute() schedules doInBackground and returns at once, so relResumoVendas does not wait
        // for the report.
        worker.execute();
    }
}
