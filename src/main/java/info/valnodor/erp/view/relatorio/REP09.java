/*
 * Lets the user choose an issue-date range, an issue-time window, a document status and one or
 * more document kinds, then fills the REP09.jasper report over a database connection and passes
 * the result to a print dialog. The constructor builds the widgets through initComponents and then
 * applies defaults, including the four document-kind check boxes, whose states are read from and
 * written back to application properties so they carry over to the next opening. A click on the
 * preview button is checked in jbVisualizarActionPerformed and then handed to visualizar, whose
 * SwingWorker builds the parameters and fills the report in doInBackground, then shows the result
 * or the error in done. getInstancia keeps one shared frame in a static field that the close
 * listener clears, so the next call after a close builds a new frame.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.datetime.TimePicker;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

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
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame holding the REP09 filters; getInstancia tracks one shared frame, while the public
 * constructor also allows separate instances that the static field does not track.
 */
public class REP09 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(REP09.class);

    /**
     * Shared frame returned by getInstancia; formInternalFrameClosed sets it back to null, so the
     * following getInstancia call builds a new frame with fresh defaults.
     */
    private static REP09 FrmRelVen_FatGeral;

    private ButtonGroup buttonGroup;
    /**
     * Range picker for the issue period; its start and end become pDataInicio and pDataFim, and
     * the preview is refused while no date is selected.
     */
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JCheckBox jcbNFCe;
    private JCheckBox jcbNFe;
    private JCheckBox jcbOS;
    private JCheckBox jcbPDV;
    /**
     * Status choice; visualizar turns index 0 (Emitidos) into report status 1 and index 1
     * (Cancelados) into 0.
     */
    private JComboBox<String> jcbSituacaoDoc;
    private JFormattedTextField jftfHoraEmissaoFim;
    private JFormattedTextField jftfHoraEmissaoInicio;
    private JFormattedTextField jftfPeriodoEmissao;
    /**
     * Pickers for the issue-time window, each typed through its own formatted text field; the
     * constructor presets them to cover the whole day.
     */
    private TimePicker tpHoraEmissaoFim;
    private TimePicker tpHoraEmissaoInicio;

    public REP09() {
        // Widgets must exist first, because the key listeners and defaults below act on components
        // that initComponents creates.
        initComponents();

        // Every JComponent found in the content pane gets its own listener, so Escape closes the
        // frame whichever field has focus; dispose also fires the closed event that clears the
        // shared instance.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(final KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
                            dispose();
                    }
                }));
        // Start and end span 00:00:00 to 23:59:59, so by default no time of day is filtered out.
        tpHoraEmissaoInicio.setSelectedTime(LocalTime.of(0, 0, 0));
        tpHoraEmissaoFim.setSelectedTime(LocalTime.of(23, 59, 59));
        // These reads replace the setSelected(true) calls made in initComponents, with true passed
        // as the fallback value; the action handlers below write the same keys.
        jcbNFe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep09.nfe", true));
        jcbNFCe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep09.nfce", true));
        jcbPDV.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep09.pdv", true));
        jcbOS.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep09.os", true));
        // Preselects the current month as the issue period.
        dpPeriodoEmissao.selectCurrentMonth();
    }

    /**
     * Returns the shared frame, building it on the first call or after the previous one closed;
     * until it closes, every caller gets the same object with its current field values.
     */
    public static REP09 getInstancia() {
        if (FrmRelVen_FatGeral == null)
            FrmRelVen_FatGeral = new REP09();

        return FrmRelVen_FatGeral;
    }

    /**
     * Creates, configures and lays out every widget and wires each listener to its handler method;
     * called once from the constructor, before any field is read.
     */
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        tpHoraEmissaoInicio = new TimePicker();
        tpHoraEmissaoFim = new TimePicker();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jcbSituacaoDoc = new JComboBox<>();
        jLabel3 = new JLabel();
        jcbNFe = new JCheckBox();
        jcbNFCe = new JCheckBox();
        jcbPDV = new JCheckBox();
        jcbOS = new JCheckBox();
        jLabel7 = new JLabel();
        jLabel5 = new JLabel();
        jftfPeriodoEmissao = new JFormattedTextField();
        jLabel8 = new JLabel();
        jftfHoraEmissaoInicio = new JFormattedTextField();
        jftfHoraEmissaoFim = new JFormattedTextField();
        jPanel3 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // Range mode lets the picker hold a start and an end date, read back later as two strings;
        // the formatted text field serves as its typed editor.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        // Both time pickers use the 24-hour view and edit through their own formatted text fields.
        tpHoraEmissaoInicio.set24HourView(true);
        tpHoraEmissaoInicio.setEditor(jftfHoraEmissaoInicio);

        tpHoraEmissaoFim.set24HourView(true);
        tpHoraEmissaoFim.setEditor(jftfHoraEmissaoFim);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Faturamento Geral - REP09");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new Dimension(553, 315));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(553, 315));
        // Only the closed event does work, routing to formInternalFrameClosed, which releases the
        // shared instance; the other callbacks are empty.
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
        jPanel1.setMaximumSize(null);

        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText("Tipo de Documento:");

        // Entry order matters: visualizar maps the selected index to the report status, index 0 to
        // 1 and index 1 to 0.
        jcbSituacaoDoc.setModel(new DefaultComboBoxModel<>(new String[]{"Emitidos", "Cancelados"}));
        jcbSituacaoDoc.setFocusable(false);
        jcbSituacaoDoc.setPreferredSize(new Dimension(97, 30));

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Situação:");

        jcbNFe.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        // These initial ticks on all four boxes are replaced in the constructor by the saved
        // property values.
        jcbNFe.setSelected(true);
        jcbNFe.setText("Nota Fiscal Eletrônica (NF-e)");
        jcbNFe.setPreferredSize(new Dimension(125, 25));
        // Action events come from user clicks, not from the setSelected calls in the constructor,
        // so only the user's own changes are written back to the properties.
        jcbNFe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbNFeActionPerformed(evt);
            }
        });
        jcbNFe.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbNFePropertyChange(evt);
            }
        });

        jcbNFCe.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jcbNFCe.setSelected(true);
        jcbNFCe.setText("Nota Fiscal Consumidor (NFC-e)");
        jcbNFCe.setPreferredSize(new Dimension(213, 25));
        jcbNFCe.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbNFCeActionPerformed(evt);
            }
        });
        jcbNFCe.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbNFCePropertyChange(evt);
            }
        });

        jcbPDV.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jcbPDV.setSelected(true);
        jcbPDV.setText("Pedido de venda");
        jcbPDV.setPreferredSize(new Dimension(125, 25));
        jcbPDV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbPDVActionPerformed(evt);
            }
        });
        jcbPDV.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbPDVPropertyChange(evt);
            }
        });

        jcbOS.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        jcbOS.setSelected(true);
        jcbOS.setText("Ordem de serviço");
        jcbOS.setPreferredSize(new Dimension(131, 25));
        jcbOS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbOSActionPerformed(evt);
            }
        });
        jcbOS.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbOSPropertyChange(evt);
            }
        });

        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText("Hora Emissão:");

        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("até");
        jLabel5.setPreferredSize(new Dimension(20, 30));

        jftfPeriodoEmissao.setPreferredSize(new Dimension(130, 30));

        jLabel8.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel8.setText("Periodo Emissão:");

        jftfHoraEmissaoInicio.setPreferredSize(new Dimension(85, 30));

        jftfHoraEmissaoFim.setPreferredSize(new Dimension(85, 30));

        // Generated GroupLayout: the first row holds the period field and the two time fields
        // around the "até" label, the second the status combo beside the document-kind boxes, PDV
        // over OS in one column and NF-e over NFC-e in the other.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel8)
                                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel7)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jftfHoraEmissaoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jftfHoraEmissaoFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel3)
                                                .addComponent(jcbSituacaoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addGap(18, 18, 18)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel1)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                .addComponent(jcbOS, GroupLayout.DEFAULT_SIZE, 133, Short.MAX_VALUE)
                                                                .addComponent(jcbPDV, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
                                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                                        .addGap(12, 12, 12)
                                                                        .addComponent(jcbNFe, GroupLayout.PREFERRED_SIZE, 213, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                                                        .addComponent(jcbNFCe, GroupLayout.PREFERRED_SIZE, 230, GroupLayout.PREFERRED_SIZE)))))))
                        .addContainerGap(21, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGap(12, 12, 12)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel8)
                                        .addGap(36, 36, 36))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jftfHoraEmissaoInicio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jftfHoraEmissaoFim, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel3)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(jcbSituacaoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jcbNFe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jcbNFCe, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addGroup(jPanel1Layout.createSequentialGroup()
                                                        .addComponent(jcbPDV, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(jcbOS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                        .addContainerGap(45, Short.MAX_VALUE))
        );

        // The filter panel fills the center and the button bar is docked south, so resizing only
        // grows the filter area.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setPreferredSize(new Dimension(296, 50));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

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

        getContentPane().add(jPanel3, BorderLayout.SOUTH);

        // pack sizes the frame to the 553 by 315 preferred size set above.
        pack();
    }

    /**
     * Runs when the frame closes, including through dispose from Escape or the Fechar button, and
     * drops the static reference so getInstancia creates a new frame next time.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelVen_FatGeral = null;
    }

    private void jcbNFeActionPerformed(ActionEvent evt) {
        // Stores the NF-e box state as the text true or false under the key the constructor reads
        // on the next opening.
        ErpApplication.EProp.setProp("valnodor.rep09.nfe", String.valueOf(jcbNFe.isSelected()));
    }

    private void jcbNFePropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbNFCeActionPerformed(ActionEvent evt) {
        // Same persistence for the NFC-e box under its own key.
        ErpApplication.EProp.setProp("valnodor.rep09.nfce", String.valueOf(jcbNFCe.isSelected()));
    }

    private void jcbNFCePropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbPDVActionPerformed(ActionEvent evt) {
        // Same persistence for the PDV box.
        ErpApplication.EProp.setProp("valnodor.rep09.pdv", String.valueOf(jcbPDV.isSelected()));
    }

    private void jcbPDVPropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbOSActionPerformed(ActionEvent evt) {
        // Same persistence for the OS box.
        ErpApplication.EProp.setProp("valnodor.rep09.os", String.valueOf(jcbOS.isSelected()));
    }

    private void jcbOSPropertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Checks the two preconditions visualizar needs, a selected period and at least one document
     * kind, showing a warning toast and stopping at the first one that fails.
     */
    private void jbVisualizarActionPerformed(ActionEvent evt) {
        if (!dpPeriodoEmissao.isDateSelected()) {
            Notifications.getInstance()
                    .show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Selecione um periodo para continuar!");
            return;
        }
        // With no kind ticked the code list would be empty and pTipoDoc would be just "() ", so
        // the report is not started.
        if (!jcbNFe.isSelected() && !jcbNFCe.isSelected() && !jcbOS.isSelected() && !jcbPDV.isSelected()) {
            Notifications.getInstance()
                    .show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Selecione um tipo de documento para continuar!");
            return;
        }
        // Both checks passed; the fill runs asynchronously, so this handler returns before the
        // report is ready.
        visualizar();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        // Same effect as Escape: the frame closes and the shared instance is cleared by the closed
        // event.
        dispose();
    }

    /**
     * Fills the report off the event thread; the button stays disabled until done runs, so a
     * second click cannot start an overlapping fill.
     */
    private void visualizar() {
        // The company is read on the event thread before the worker starts; its id becomes
        // pEmpresa.
        final Empresa empresa = FrmPrincipal.getEmpresaAtual();
        // The progress window is shown inside doInBackground and always disposed in done.
        FrmStatusProgress progress = FrmStatusProgress.get();
        jbVisualizar.setEnabled(false);

        final SwingWorker<JasperPrint, Void> worker = new SwingWorker<JasperPrint, Void>() {

            @Override
            protected JasperPrint doInBackground() throws Exception {
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                // ":00" makes the start the first second of its minute and ":59" the end the last;
                // for a window of 08:30 to 17:45 given as hours and minutes, the report gets
                // 08:30:00 to 17:45:59, so documents issued during 17:45 are included.
                String horaInicio = tpHoraEmissaoInicio.getSelectedTimeAsString() + ":00";
                String horaFim = tpHoraEmissaoFim.getSelectedTimeAsString() + ":59";
                // One connection per run, closed by try-with-resources only after fillReport
                // returns, because the fill runs its queries on it.
                try (Connection conn = Database.get()) {
                    // tipoNome is the printable label and listaTipoDoc the matching codes, both
                    // appended in the fixed order NF-e, NFC-e, OS, PDV; with NF-e and OS ticked
                    // the label is " NFe | OS |".
                    StringBuilder tipoNome = new StringBuilder();
                    List<Integer> listaTipoDoc = new ArrayList<>();

                    if (jcbNFe.isSelected()){
                        tipoNome.append(" NFe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFE.getCodigo());
                    }
                    if (jcbNFCe.isSelected()){
                        tipoNome.append(" NFCe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFCE.getCodigo());
                    }
                    if (jcbOS.isSelected()){
                        tipoNome.append(" OS |");
                        listaTipoDoc.add(DocUtil.TipoDoc.OS.getCodigo());
                    }
                    if (jcbPDV.isSelected()){
                        tipoNome.append(" PDV |");
                        listaTipoDoc.add(DocUtil.TipoDoc.PDV.getCodigo());
                    }
                    // Emitidos (index 0) becomes 1 and Cancelados (index 1) becomes 0; any other
                    // index would also give 0.
                    int situacao = jcbSituacaoDoc.getSelectedIndex() == 0 ? 1 : 0;

                    // JasperReports matches these keys to report parameters by name, so renaming a
                    // key here means renaming it in the report too.
                    HashMap<String, Object> parametros = new HashMap<>();
                    parametros.put("pEmpresa", empresa.getId());
                    parametros.put("pDataInicio", dataInicio);
                    parametros.put("pDataFim", dataFim);
                    parametros.put("pHoraInicio", horaInicio);
                    parametros.put("pHoraFinal", horaFim);
                    // The selected codes go out as a parenthesised list with a trailing space.
                    // Codes a and b give "(a,b) ". jbVisualizarActionPerformed ensures a box is ticked.
                    parametros.put("pTipoDoc", listaTipoDoc.stream()
                            .map(String::valueOf)
                            .collect(Collectors.joining(",", "(", ") ")));
                    parametros.put("pTipoDocNome", tipoNome.toString());
                    // Passed as an Integer, boxed from the int computed above.
                    parametros.put("pSituacao", situacao);

                    // The filled print reaches done through get(); failures other than
                    // SQLException, such as a fill error, leave doInBackground and reach done
                    // wrapped in an ExecutionException.
                    return JasperFillManager.fillReport(JasperUtil.loadReport("REP09.jasper"), parametros, conn);
                } catch (SQLException ex) {
                    // A failed connection or query opens an error dialog from the worker and makes
                    // null the worker's result, which done then receives.
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                    return null;
                }
            }

            // Runs on the event thread after doInBackground ends, whether it returned a value or
            // threw.
            @Override
            protected void done() {
                try {
                    JasperPrint jpPrint = get();
                    // getName here is the frame's component name, because SwingWorker declares no
                    // such method and the call resolves to the enclosing REP09.
                    PrinterService.dialog(jpPrint, getName());
                } catch (InterruptedException ex) {
                    // Interruption while waiting is only logged; every other failure, including
                    // the ExecutionException wrapping a report error, opens an error dialog.
                    log.error("Erro ao exibir relatório", ex);
                } catch (Exception ex) {
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                } finally {
                    // The finally block closes the progress window and re-enables the button on
                    // every path, so the form is usable again after a failure.
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                }
            }
        };

        // Starts the worker on a background thread and returns at once, leaving the event thread
        // free while the report fills.
        worker.execute();
    }

}
