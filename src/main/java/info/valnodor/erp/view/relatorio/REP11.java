/*
 * Shows a form where the user picks an emission date range, a document status and a sort order,
 * and prints a report of the products in those movements, with quantity, average unit value and
 * total value per product. getInstancia hands out one shared frame, and formInternalFrameClosed
 * clears it when the frame closes. Clicking Visualizar starts a SwingWorker that turns the combo
 * box indexes into SQL fragments and runs a grouped query over movdocs. It then fills the
 * REP11.jasper template with the rows and hands the result to PrinterService. The progress window
 * and the disabled button frame that work.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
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
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRResultSetDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class REP11 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmRelCom_CurvaABC");

    /**
     * Holds the frame returned by getInstancia; it is reset to null when the frame closes, so a
     * closed frame is never handed out again.
     */
    private static REP11 FrmRelCom_CurvaABC;

    /**
     * Builds the widgets first, because the Escape listeners and the date preselection below both
     * need components that initComponents creates.
     */
    public REP11() {
        initComponents();

        // Associa a tecla ESC com o metodo para fechar o formulario...
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            // One listener is added to every JComponent found in the content pane, so Escape
            // closes the frame whichever control has focus.
            c.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        // dispose fires internalFrameClosed, which clears the shared instance the
                        // same way the close button does.
                        dispose();
                    }
                }
            });
        });

        // Starts with the current month as the period, so the report can run without the user
        // touching the date field.
        dpPeriodoEmissao.selectCurrentMonth();

    }

    /**
     * Creates a frame on the first call, or on the first call after the previous frame closed;
     * otherwise it returns the frame already built.
     */
    public static REP11 getInstancia() {
        if (FrmRelCom_CurvaABC == null) {
            FrmRelCom_CurvaABC = new REP11();
        }
        return FrmRelCom_CurvaABC;
    }


    /**
     * Creates and lays out every control, registers the listeners and sizes the frame; it runs
     * once per instance, from the constructor.
     */
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jSeparator1 = new JSeparator();
        jcbSituacaoDoc = new JComboBox<>();
        jLabel3 = new JLabel();
        jcbOrdenacaoDoc = new JComboBox<>();
        jLabel5 = new JLabel();
        jftfPeriodoEmissao = new JFormattedTextField();
        jLabel2 = new JLabel();
        jPanel3 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // In BETWEEN mode the picker keeps a start and an end date and writes them into
        // jftfPeriodoEmissao, its editor; the worker reads both back as strings.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Curva ABC de Produtos");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(361, 271));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(361, 271));
        // Only the closed event does any work; the other callbacks are empty.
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

        // The order of these labels matters: the worker maps index 0 to situacao = 1 and index 1
        // to situacao = 2, and it also uses the same index for the report's pSituacaoDoc
        // parameter.
        jcbSituacaoDoc.setModel(new DefaultComboBoxModel<>(new String[]{"Autorizadas", "Devolvidas"}));
        jcbSituacaoDoc.setFocusable(false);
        jcbSituacaoDoc.setPreferredSize(new Dimension(98, 30));

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Situação do documento:");

        // Indexes 0 to 5 each select one ORDER BY clause in jbVisualizarActionPerformed, so
        // adding, removing or reordering labels here also requires changing that mapping.
        jcbOrdenacaoDoc.setModel(new DefaultComboBoxModel<>(new String[]{"Mais Comprado", "Maior Valor", "Código", "Descrição", "Menor Valor", "Menos Comprado"}));
        // Index 5 is "Menos Comprado", so by default the report sorts by total quantity in
        // ascending order.
        jcbOrdenacaoDoc.setSelectedIndex(5);
        jcbOrdenacaoDoc.setFocusable(false);
        jcbOrdenacaoDoc.setPreferredSize(new Dimension(132, 30));

        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel5.setText("Ordenação:");

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        jLabel2.setText("Periodo Data de Emissão:");

        // The date label and field sit at the top, a separator comes next, and the status and
        // ordering combos sit side by side below it.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jSeparator1)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel3)
                                                                        .addComponent(jcbSituacaoDoc, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE))
                                                                .addGap(18, 18, 18)
                                                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(jLabel5)
                                                                        .addComponent(jcbOrdenacaoDoc, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                                                        )
                                                        .addComponent(jLabel2)
                                                        .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                )
                                                .addGap(0, 115, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(7, 7, 7)
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 3, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18,18)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel3)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbSituacaoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel5)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jcbOrdenacaoDoc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                                .addContainerGap(15, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // If the look and feel defines no "Panel.bottom" color, getColor returns null and the
        // panel uses its parent's background.
        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel3.setPreferredSize(new Dimension(288, 50));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 6));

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

        // Sizes the frame to the preferred 361x271 set above.
        pack();
    }

    /**
     * Clearing the static field here makes the next getInstancia call build a new frame.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelCom_CurvaABC = null;
    }

    private void jbVisualizarActionPerformed(ActionEvent evt) {

        // The company is read before the worker starts, and its id goes straight into the WHERE
        // clause of the query.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();

        FrmStatusProgress progress = FrmStatusProgress.get();

        // All the work happens in doInBackground; the worker has no done() override, so all
        // cleanup is done inside this method.
        SwingWorker worker = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {

                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);


                // Keeps a second click from starting another worker while this one runs; both the
                // success path and the catch block turn the button back on.
                jbVisualizar.setEnabled(false);


                // Both strings are bound to the two placeholders exactly as the picker returns
                // them, and they are also passed to the report as parameters.
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();

                String sql = null;
                String situacaoDoc = null;
                String pSituacaoDoc = null;
                String ordem = null;

                // Only indexes 0 and 1 exist, so exactly one branch sets both the filter and its
                // label; the filter ends in a newline so the next clause starts on its own line.
                if (jcbSituacaoDoc.getSelectedIndex() == 0) {
                    situacaoDoc = "and situacao = 1\n";
                    pSituacaoDoc = "Autorizadas";
                }
                if (jcbSituacaoDoc.getSelectedIndex() == 1) {
                    situacaoDoc = "and situacao = 2\n";
                    pSituacaoDoc = "Devolvidas";
                }

                // vTotal is sum(q) times sum(q*v)/sum(q). For example, rows of 2 units at 10 and 3
                // units at 20 give sum(q)=5 and sum(q*v)=80, so vUnit=16 and vTotal=80. The value
                // orderings repeat this expression instead of using the alias.
                if (jcbOrdenacaoDoc.getSelectedIndex() == 0) {
                    /* Mais Comprado */ ordem = "order by sum(quantidade) desc";
                }
                if (jcbOrdenacaoDoc.getSelectedIndex() == 1) {
                    /* Maior Valor  */ ordem = "order by sum(quantidade)*sum(quantidade*vlrUnitario)/sum(quantidade) desc";
                }
                if (jcbOrdenacaoDoc.getSelectedIndex() == 2) {
                    /* Código       */ ordem = "order by idProduto";
                }
                if (jcbOrdenacaoDoc.getSelectedIndex() == 3) {
                    /* Descrição    */ ordem = "order by nomeProduto";
                }
                if (jcbOrdenacaoDoc.getSelectedIndex() == 4) {
                    /* Menor Valor  */ ordem = "order by sum(quantidade)*sum(quantidade*vlrUnitario)/sum(quantidade) asc";
                }
                if (jcbOrdenacaoDoc.getSelectedIndex() == 5) {
                    /* Menos Comprado*/ ordem = "order by sum(quantidade) asc";
                }

                // The connection stays open through fillReport, so Jasper reads every row before
                // try-with-resources closes it.
                try (Connection conn = Database.get()) {
                    // Keeps only movements of company, period, tipoDoc 3, the chosen situacao and
                    // tipo 'E', and collapses them into one row per idProduto. vUnit is the
                    // quantity-weighted average price.
                    sql =
                            "select idProduto, nomeProduto, unMed, sum(quantidade) as qTotal, sum(quantidade*vlrUnitario)/sum(quantidade) as vUnit, sum(quantidade)*sum(quantidade*vlrUnitario)/sum(quantidade) as vTotal from movdocs\n" +
                                    "where idEmpresa = " + empresa.getId() + " and dataMov between ? and ?\n" +
                                    "and tipoDoc = 3\n" +
                                    situacaoDoc +
                                    "and tipo = 'E'\n" +
                                    "group by idProduto\n" +
                                    ordem;

                    // The only placeholders are the two dates, in order start and end, for the
                    // BETWEEN on dataMov.
                    PreparedStatement pst = conn.prepareStatement(sql);
                    pst.setString(1, dataInicio);
                    pst.setString(2, dataFim);
                    ResultSet rs = pst.executeQuery();

                    // JRResultSetDataSource looks up report fields by column label, so renaming
                    // qTotal, vUnit or vTotal changes what the template can read.
                    JRResultSetDataSource relatResult = new JRResultSetDataSource(rs);

                    // These parameters carry the period and the status label for display in the
                    // report; they do not filter any data.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("dataInicio", dataInicio);
                    param.put("dataFim", dataFim);
                    param.put("pSituacaoDoc", pSituacaoDoc);

                    // JasperUtil loads the compiled template by file name, and JasperFillManager
                    // walks the result set once to build the printable document.
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP11.jasper"), param, relatResult);

                    jbVisualizar.setEnabled(true);
                    // The filled report goes to the print and preview dialog, with the frame's
                    // component name passed as the second argument.
                    PrinterService.dialog(jpPrint, getName());
                } catch (Exception ex) {
                    // On any failure, including SQL, template loading or filling, the progress
                    // window is closed and the button restored before the error dialog opens.
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                return null;
            }
        };
        // Starts doInBackground on a worker thread; the click handler returns at once and leaves
        // the frame responsive.
        worker.execute();

    }

    /**
     * Closes the frame just as Escape does, and the closed event clears the shared instance.
     */
    private void jbFecharActionPerformed(ActionEvent evt) {
        dispose();
    }

    private ButtonGroup buttonGroup;
    /**
     * The single source of the report period; its start and end strings feed both the SQL and the
     * report parameters.
     */
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel5;
    private JPanel jPanel1;
    private JPanel jPanel3;
    private JSeparator jSeparator1;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    /**
     * Its selected index chooses the ORDER BY clause; it is not used as a filter.
     */
    private JComboBox<String> jcbOrdenacaoDoc;
    /**
     * Its selected index chooses both the situacao filter and the pSituacaoDoc label.
     */
    private JComboBox<String> jcbSituacaoDoc;
    private JFormattedTextField jftfPeriodoEmissao;

}
