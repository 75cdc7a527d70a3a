/*
 * Builds an internal window that produces a sales-by-category report. The user picks an issue-date
 * range, a document type and a status, and the Visualizar button fills the compiled REP04 Jasper
 * report with those choices and passes the result to the print dialog. One instance is shared
 * through a static reference that getInstancia creates on demand and the closed event clears. A
 * date range is required; with none selected only a warning toast appears. The button is disabled
 * while the report is generated, and both the success path and the failure path enable it again.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.ToastPromise;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;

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
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP04 extends JInternalFrame {

    private static final Logger log
            = LoggerFactory.getLogger("FrmRelVen_Categoria");

    /**
     * Cached frame returned by getInstancia. formInternalFrameClosed sets it back to null, so the
     * next call builds a new frame instead of handing out one that was closed.
     */
    private static REP04 FrmRelVen_Categoria;

    /**
     * Creates the frame on the first call and returns that same object until the frame is closed.
     */
    public static REP04 getInstancia() {
        if (FrmRelVen_Categoria == null) {
            FrmRelVen_Categoria = new REP04();
        }
        return FrmRelVen_Categoria;
    }

    public REP04() {
        initComponents();
        // Key events reach only the focused component, so every JComponent under the content pane
        // gets its own listener, and Escape closes the window from any of them. Only components
        // that exist after initComponents are covered; anything added later would not react to
        // Escape.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // A default range is set up front, so the report can be generated right away without
        // triggering the "Selecione um periodo" warning.
        dpPeriodoEmissao.selectCurrentMonth();
    }

    private void initComponents() {

        buttonGroup = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jcbTipoDoc = new JComboBox<>();
        jLabel1 = new JLabel();
        jcbSituacaoDoc = new JComboBox<>();
        jLabel3 = new JLabel();
        jftfPeriodoEmissao = new JFormattedTextField();
        jLabel6 = new JLabel();
        jPanel3 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // In between-dates mode the picker holds a start and an end date. The picker writes the
        // range into jftfPeriodoEmissao, which is the field the user sees and edits.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Vendas por Categoria");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        // The minimum and preferred sizes are equal, so pack opens the frame at 361x255 and the
        // user cannot shrink it below that.
        setMinimumSize(new Dimension(361, 255));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(361, 255));
        // Only the closed event does any work: it clears the shared instance. The other callbacks
        // exist only to satisfy the interface.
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

        // Item order matters. jbVisualizarActionPerformed maps the selected index to the pTipoDoc
        // code, so reordering or inserting items changes the code sent to the report.
        jcbTipoDoc.setModel(new DefaultComboBoxModel<>(new String[]{"Pedido de Venda", "Ordem de Serviço", "NFC-e", "NF-e"}));
        jcbTipoDoc.setFocusable(false);
        jcbTipoDoc.setPreferredSize(new Dimension(130, 30));

        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText("Tipo de Documento:");

        // Index 0 becomes situation code 1 and index 1 becomes code 2 in
        // jbVisualizarActionPerformed, so this order must stay in step with that switch.
        jcbSituacaoDoc.setModel(new DefaultComboBoxModel<>(new String[]{"Emitidos", "Cancelados"}));
        jcbSituacaoDoc.setFocusable(false);
        jcbSituacaoDoc.setPreferredSize(new Dimension(97, 30));

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Situação:");

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Periodo Data de Emissão:");

        // The period label and field sit on top. Below them, the type and status combos sit side
        // by side, each under its own label.
        final GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jcbTipoDoc, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE))
                                                .addGap(18, 18, 18)
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(jLabel3)
                                                        .addComponent(jcbSituacaoDoc, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(jLabel6)
                                        .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap(28, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel6)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbSituacaoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbTipoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap(23, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // The colour is read from the look-and-feel key "Panel.bottom". If the key is absent,
        // getColor returns null and the panel falls back to its inherited background.
        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setPreferredSize(new Dimension(282, 50));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 12));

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

    /**
     * dispose() also fires the closed event, so both Escape and the Fechar button reach this
     * method and reset the shared instance.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelVen_Categoria = null;
    }


    private void jbVisualizarActionPerformed(ActionEvent evt) {
        // Stops before any database work when no range is chosen; only a warning toast is shown.
        if (!dpPeriodoEmissao.isDateSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        // The current company is read once, before the promise starts, and the anonymous task uses
        // that captured value for pEmpresa.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        // Disabled so the user cannot start a second generation while one is running. Each exit of
        // execute enables it again.
        jbVisualizar.setEnabled(false);
        Toast.showPromise("Gerando relatório REP04, aguarde...", new ToastPromise() {
            @Override
            public void execute(PromiseCallback callback) {
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

                // Combo indexes are translated to report codes. For example, selecting "NFC-e"
                // (index 2) sends tipo 4, and "NF-e" (index 3) sends 5. Any index not listed, such
                // as -1 when nothing is selected, falls back to 1.
                int tipo = 0;
                int situacao = 0;

                // try-with-resources closes the connection when the block ends, after filling and
                // after the print dialog call, whether the block succeeds or throws.
                try(Connection conn = Database.get()) {
                    switch(jcbTipoDoc.getSelectedIndex()) {
                        case 0 : tipo = 1; break;
                        case 1 : tipo = 2; break;
                        case 2 : tipo = 4; break;
                        case 3 : tipo = 5; break;
                        default: tipo = 1;
                    }
                    // "Emitidos" (index 0) sends situacao 1 and "Cancelados" (index 1) sends 2.
                    // Other indexes fall back to 1.
                    switch(jcbSituacaoDoc.getSelectedIndex()) {
                        case 0 : situacao = 1; break;
                        case 1 : situacao = 2; break;
                        case 2 : situacao = 3; break;
                        default: situacao = 1;
                    }

                    // The keys must match the parameter names declared in REP04.jasper. The dates
                    // are passed as the strings the picker returns, not as date objects.
                    final HashMap<String, Object> parametros = new HashMap<>();
                    parametros.put("pEmpresa", empresa.getId()); //ID DA EMPRESA
                    parametros.put("pDataInicio", dataInicio);
                    parametros.put("pDataFim", dataFim);
                    parametros.put("pTipoDoc", tipo);
                    parametros.put("pSituacao", situacao);

                    // Loads the compiled REP04 template and runs its query over conn with the
                    // parameters above, producing the filled pages.
                    JasperPrint jpPrint = JasperFillManager.fillReport(
                            JasperUtil.loadReport("REP04.jasper"), parametros, conn);

                    // On success, the button is re-enabled and the toast is switched to success
                    // before the print dialog opens.
                    jbVisualizar.setEnabled(true);
                    callback.done(Toast.Type.SUCCESS,  "Relatório REP04 gerado com sucesso!");
                    PrinterService.dialog(jpPrint, "Vendas por categoria");
                } catch (Exception ex) {
                    log.error("Problemas ao gerar relatório REP04", ex);
                    callback.done(Toast.Type.ERROR, "Problemas ao gerar relatório REP04!");
                    jbVisualizar.setEnabled(true);
                }
            }
        });
    }

    /**
     * Closing through dispose fires internalFrameClosed, so the shared instance is cleared just as
     * it is when the user closes the window.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private ButtonGroup buttonGroup;
    /**
     * Holds the selected emission range, which getSelectedDateStart/FinalAsStringOrEmpty read when
     * the report is built.
     */
    private DatePicker dpPeriodoEmissao;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JComboBox<String> jcbSituacaoDoc;
    private JComboBox<String> jcbTipoDoc;
    private JFormattedTextField jftfPeriodoEmissao;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel3;

}
