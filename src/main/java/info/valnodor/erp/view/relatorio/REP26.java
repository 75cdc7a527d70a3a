/*
 * Shows a Swing internal frame where the user picks an emission period, document types, situations
 * and extra options, then builds and previews the sales-by-product Jasper report. getInstancia
 * hands out one shared frame kept in a static field, and the closed-frame handler clears that
 * field. The checkbox handlers save each choice under valnodor.rep26 keys through
 * ErpApplication.EProp. obterOpcoes reads those keys back while the frame is built, so the form
 * reopens as it was left. Pressing Visualizar validates the form. A SwingWorker then builds a
 * filter fragment and a list of document types, fetches rows through RelatorioController off the
 * event thread, and fills the chosen report template in done().
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.modal.Toast;
import info.valnodor.erp.components.modal.toast.option.ToastLocation;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.relatorio.ListaVendaProduto;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.DataUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class REP26 extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(REP26.class);

    /**
     * Shared instance returned by getInstancia. It is null until the first call and becomes null
     * again after the frame closes, so the next call builds a fresh frame that rereads the saved
     * options.
     */
    private static REP26 FrmRelatorioVendasPorProdutos;

    /**
     * Each frame creates its own controllers. pessoaController is used only in the constructor, to
     * load the client list. relatorioController is used by the report worker.
     */
    private final PessoaController pessoaController = new PessoaController();
    private final RelatorioController relatorioController = new RelatorioController();
    /**
     * Holds every Pessoa of type CLIENTE, loaded once in the constructor. Reopening the frame
     * after it closes builds a new instance, which loads the list again.
     */
    private List<Pessoa> pessoas;

    // Variables declaration - do not modify
    private ButtonGroup Documentos;
    /**
     * Period picker in between-dates mode, edited through jftfPeriodoEmissao. Its start and end
     * dates feed both the filter fragment and the pDataInicio and pDataFim report parameters.
     */
    private DatePicker dpPeriodoEmissao;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanelFooter;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JCheckBox jcbCancelados;
    private JCheckBox jcbDocumentosTodos;
    private JCheckBox jcbEmitidos;
    private JCheckBox jcbModeloRelatorio2;
    private JCheckBox jcbNFCe;
    private JCheckBox jcbNFe;
    private JCheckBox jcbOS;
    private JCheckBox jcbPDV;
    private JCheckBox jcbQuebraSitTrib;
    /**
     * Master box for the situation row. It starts unchecked and is not restored from the saved
     * properties, unlike Emitidos and Cancelados.
     */
    private JCheckBox jcbSituacaoTodos;
    private JCheckBox jcbTipoCustoAdicional;
    private JFormattedTextField jftfPeriodoEmissao;
    private ButtonGroup tipoRel;
    // End of variables declaration

    /**
     * Creates new form REP26
     */
    public REP26() {
        // The components must exist before the key listeners and saved options below touch them;
        // any of the following steps run earlier would hit null fields.
        initComponents();
        // Every JComponent found under the content pane gets its own listener, so Escape closes
        // the frame from whichever field holds focus. dispose also fires the closed event, which
        // clears the shared instance.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class)
                .forEach((c) -> {
                    c.addKeyListener(new KeyAdapter() {
                        public void keyReleased(KeyEvent evt) {
                            if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                                dispose();
                            }
                        }
                    });
                });

        // Preselects the current month so the period check in jbVisualizarActionPerformed passes
        // without user input. The saved options applied afterwards do not touch the dates.
        dpPeriodoEmissao.selectCurrentMonth();
        pessoas = pessoaController.getAll(new Pessoa.TipoPessoa[]{Pessoa.TipoPessoa.CLIENTE});
        // Runs after initComponents so the saved states overwrite the designer defaults, in which
        // every document box and both situation boxes start checked.
        obterOpcoes();
        // Queued on the event thread so the focus request runs after the constructor returns, by
        // which time the caller can have added and shown the frame.
        SwingUtilities.invokeLater(() -> jftfPeriodoEmissao.grabFocus());
    }

    /**
     * Builds the frame lazily on the first call and returns that same frame on later calls until
     * it is closed.
     */
    public static REP26 getInstancia() {
        if (FrmRelatorioVendasPorProdutos == null) {
            FrmRelatorioVendasPorProdutos = new REP26();
        }

        return FrmRelatorioVendasPorProdutos;
    }

    private void obterOpcoes() {
        // The Quebra box is restored in both branches and defaults to unchecked when no key has
        // been saved yet.
        jcbQuebraSitTrib.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.quebraSitTrib", false));
        jcbDocumentosTodos.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.todos", true));
        // Reads the same key again rather than the box state; the two agree because the line above
        // has just set the box from that key.
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep26.todos", true)) {
            jcbNFe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.nfe", true));
            jcbNFCe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.nfce", true));
            jcbPDV.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.pdv", true));
            jcbOS.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep26.os", true));
            // Sets the box to the saved value, and a missing key counts as true.
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep26.emitidos", true)) {
                jcbEmitidos.setSelected(false);
            } else {
                jcbEmitidos.setSelected(true);
            }
            if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep26.cancelados", true)) {
                jcbCancelados.setSelected(false);
            } else {
                jcbCancelados.setSelected(true);
            }
        } else {
            // Checks and locks all four document boxes and saves their keys as true.
            todosDocs(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Documentos = new ButtonGroup();
        tipoRel = new ButtonGroup();
        dpPeriodoEmissao = new DatePicker();
        jPanel1 = new JPanel();
        jcbQuebraSitTrib = new JCheckBox();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jcbSituacaoTodos = new JCheckBox();
        jcbEmitidos = new JCheckBox();
        jcbCancelados = new JCheckBox();
        jcbDocumentosTodos = new JCheckBox();
        jcbNFe = new JCheckBox();
        jcbNFCe = new JCheckBox();
        jcbPDV = new JCheckBox();
        jcbOS = new JCheckBox();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jcbModeloRelatorio2 = new JCheckBox();
        jcbTipoCustoAdicional = new JCheckBox();
        jftfPeriodoEmissao = new JFormattedTextField();
        jPanelFooter = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // Between mode makes the picker hold a start date and an end date, both shown in
        // jftfPeriodoEmissao, and the report reads both of them.
        dpPeriodoEmissao.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        dpPeriodoEmissao.setEditor(jftfPeriodoEmissao);
        dpPeriodoEmissao.setUsePanelOption(true);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Relatório de Vendas Por Produtos");
        // Loads the icon from the classpath. If the resource is missing, getResource returns null
        // and the ImageIcon constructor throws.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // The minimum and preferred sizes are equal, so pack() below sizes the frame to 581 by
        // 362.
        setMinimumSize(new Dimension(581, 362));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(581, 362));
        setVisible(true);
        // Only the closed event does any work here. It clears the shared instance so getInstancia
        // builds a new frame next time.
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

        // A 12-pixel empty margin keeps the form away from the frame edges.
        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jcbQuebraSitTrib.setText("Quebra por Situação Tributária");
        jcbQuebraSitTrib.setPreferredSize(new Dimension(184, 25));
        // Like the document and situation boxes, this box saves its state only when the user
        // clicks it.
        jcbQuebraSitTrib.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbQuebraSitTribActionPerformed(evt);
            }
        });

        jLabel1.setText("Documentos:");

        jLabel2.setText("Periodo Data de Emissão:");

        jcbSituacaoTodos.setText("Todos");
        jcbSituacaoTodos.setPreferredSize(new Dimension(55, 25));
        jcbSituacaoTodos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbSituacaoTodosActionPerformed(evt);
            }
        });

        jcbEmitidos.setSelected(true);
        jcbEmitidos.setText("Emitidos");
        jcbEmitidos.setPreferredSize(new Dimension(69, 25));
        jcbEmitidos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbEmitidosActionPerformed(evt);
            }
        });

        jcbCancelados.setSelected(true);
        jcbCancelados.setText("Cancelados");
        jcbCancelados.setPreferredSize(new Dimension(100, 25));
        jcbCancelados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbCanceladosActionPerformed(evt);
            }
        });

        jcbDocumentosTodos.setSelected(true);
        jcbDocumentosTodos.setText("Todos");
        jcbDocumentosTodos.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        jcbDocumentosTodos.setPreferredSize(new Dimension(56, 25));
        jcbDocumentosTodos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbDocumentosTodosActionPerformed(evt);
            }
        });
        jcbDocumentosTodos.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbDocumentosTodosPropertyChange(evt);
            }
        });

        jcbNFe.setSelected(true);
        jcbNFe.setText("Nota Fiscal (NFe)");
        jcbNFe.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        jcbNFe.setPreferredSize(new Dimension(117, 25));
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

        jcbNFCe.setSelected(true);
        jcbNFCe.setText("Nota Fiscal Consumidor (NFCe)");
        jcbNFCe.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        jcbNFCe.setPreferredSize(new Dimension(193, 25));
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

        jcbPDV.setSelected(true);
        jcbPDV.setText("Pedido de venda");
        jcbPDV.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        jcbPDV.setPreferredSize(new Dimension(115, 25));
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

        jcbOS.setSelected(true);
        jcbOS.setText("Ordem de serviço");
        jcbOS.setFont(new Font("Segoe UI", Font.PLAIN, 14)); // NOI18N
        jcbOS.setPreferredSize(new Dimension(121, 25));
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

        jLabel6.setText("Situação:");

        jLabel7.setText("Adicionais:");

        jcbModeloRelatorio2.setText("Modelo Relatorio 2");
        jcbModeloRelatorio2.setPreferredSize(new Dimension(184, 25));
        jcbModeloRelatorio2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbModeloRelatorio2ActionPerformed(evt);
            }
        });

        jcbTipoCustoAdicional.setText("Tipo Custo Adicional");
        jcbTipoCustoAdicional.setPreferredSize(new Dimension(184, 25));
        // The state of this box is read by the worker when the report runs and is not saved
        // between sessions.
        jcbTipoCustoAdicional.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbTipoCustoAdicionalActionPerformed(evt);
            }
        });

        jftfPeriodoEmissao.setPreferredSize(new Dimension(200, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(jcbDocumentosTodos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE))
                    .addComponent(jLabel2)
                    .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(jcbNFe, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbNFCe, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
                        .addComponent(jcbPDV, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbOS, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jLabel6)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jcbSituacaoTodos, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbEmitidos, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbCancelados, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel7)
                            .addGap(0, 0, Short.MAX_VALUE))
                        .addComponent(jcbQuebraSitTrib, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbModeloRelatorio2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jcbTipoCustoAdicional, GroupLayout.PREFERRED_SIZE, 269, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(42, Short.MAX_VALUE))
        );
        // Vertically, the left column stacks the period, Documentos and three document boxes,
        // while the right column stacks the situations and extras. jcbOS sits after both columns,
        // so it lands below whichever column is taller.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jftfPeriodoEmissao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(19, 19, 19)
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addGap(7, 7, 7)
                        .addComponent(jcbDocumentosTodos, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .addGap(7, 7, 7)
                        .addComponent(jcbNFe, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbNFCe, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbPDV, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jcbSituacaoTodos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jcbEmitidos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jcbCancelados, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(66, 66, 66))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jcbQuebraSitTrib, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGap(5, 5, 5)
                        .addComponent(jcbModeloRelatorio2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbTipoCustoAdicional, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(5, 5, 5)
                .addComponent(jcbOS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(22, 22, 22))
        );

        // The form panel fills the center of the content pane, and the footer with the buttons
        // goes to the south edge.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanelFooter.setBackground(UIManager.getColor("Panel.bottom"));
        jPanelFooter.setMaximumSize(null);
        jPanelFooter.setPreferredSize(new Dimension(569, 50));
        // Alignment 1 is FlowLayout.CENTER, with 12-pixel horizontal and 8-pixel vertical gaps
        // around the two buttons.
        jPanelFooter.setLayout(new FlowLayout(1, 12, 8));

        jbVisualizar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbVisualizarActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbVisualizar);

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });
        jPanelFooter.add(jbFechar);

        getContentPane().add(jPanelFooter, BorderLayout.SOUTH);

        // Sizes the frame from the preferred sizes set above, which gives 581 by 362.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Runs on close, including dispose from the Fechar button or the Escape key, so getInstancia
     * does not hand back a frame that has been closed.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        FrmRelatorioVendasPorProdutos = null;
    }//GEN-LAST:event_formInternalFrameClosed


    private void jcbNFeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbNFeActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.nfe", String.valueOf(jcbNFe.isSelected()));
    }//GEN-LAST:event_jcbNFeActionPerformed

    private void jcbDocumentosTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.todos", String.valueOf(jcbDocumentosTodos.isSelected()));
        todosDocs(jcbDocumentosTodos.isSelected());

    }//GEN-LAST:event_jcbDocumentosTodosActionPerformed

    private void jcbDocumentosTodosPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbDocumentosTodosPropertyChange

    }//GEN-LAST:event_jcbDocumentosTodosPropertyChange

    private void jcbNFePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFePropertyChange

    }//GEN-LAST:event_jcbNFePropertyChange

    private void jcbNFCePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbNFCePropertyChange

    }//GEN-LAST:event_jcbNFCePropertyChange

    private void jcbPDVPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbPDVPropertyChange

    }//GEN-LAST:event_jcbPDVPropertyChange

    private void jcbOSPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_jcbOSPropertyChange

    }//GEN-LAST:event_jcbOSPropertyChange

    private void jcbNFCeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbNFCeActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.nfce", String.valueOf(jcbNFCe.isSelected()));
    }//GEN-LAST:event_jcbNFCeActionPerformed

    private void jcbPDVActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbPDVActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.pdv", String.valueOf(jcbPDV.isSelected()));
    }//GEN-LAST:event_jcbPDVActionPerformed

    private void jcbOSActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbOSActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.os", String.valueOf(jcbOS.isSelected()));
    }//GEN-LAST:event_jcbOSActionPerformed

    /**
     * Checking the box forces both situations on and locks them. Unchecking it unlocks and clears
     * both. If the user then leaves neither checked, the worker still filters on both situations.
     * Both keys are saved afterwards, because setSelected fires no action event on those boxes.
     */
    private void jcbSituacaoTodosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbSituacaoTodosActionPerformed
        if (jcbSituacaoTodos.isSelected()) {
            jcbEmitidos.setSelected(true);
            jcbCancelados.setSelected(true);
            jcbEmitidos.setEnabled(false);
            jcbCancelados.setEnabled(false);
        } else {
            jcbEmitidos.setEnabled(true);
            jcbCancelados.setEnabled(true);
            jcbEmitidos.setSelected(false);
            jcbCancelados.setSelected(false);
        }
        ErpApplication.EProp.setProp("valnodor.rep26.emitidos", String.valueOf(jcbEmitidos.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep26.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbSituacaoTodosActionPerformed

    private void jcbEmitidosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbEmitidosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.emitidos", String.valueOf(jcbEmitidos.isSelected()));
    }//GEN-LAST:event_jcbEmitidosActionPerformed

    private void jcbCanceladosActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbCanceladosActionPerformed
        ErpApplication.EProp.setProp("valnodor.rep26.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }//GEN-LAST:event_jcbCanceladosActionPerformed

    private void jcbQuebraSitTribActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbQuebraSitTribActionPerformed
        // The saved flag only becomes the pQuebraSitTrib report parameter and never enters the
        // query.
        ErpApplication.EProp.setProp("valnodor.rep26.quebraSitTrib", String.valueOf(jcbQuebraSitTrib.isSelected()));
    }//GEN-LAST:event_jcbQuebraSitTribActionPerformed

    private void jcbModeloRelatorio2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbModeloRelatorio2ActionPerformed
    }//GEN-LAST:event_jcbModeloRelatorio2ActionPerformed

    private void jcbTipoCustoAdicionalActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jcbTipoCustoAdicionalActionPerformed
    }//GEN-LAST:event_jcbTipoCustoAdicionalActionPerformed

    /**
     * Validates on the event thread before any work starts. A period must be selected and at least
     * one of the four document types must be checked. Either failure shows a warning toast and
     * returns before the progress window or the worker is touched.
     */
    private void jbVisualizarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbVisualizarActionPerformed
        if (!dpPeriodoEmissao.isDateSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um periodo para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        if (!jcbNFe.isSelected() && !jcbNFCe.isSelected() && !jcbOS.isSelected() && !jcbPDV.isSelected()) {
            Toast.show(this, Toast.Type.WARNING, "Selecione um tipo de documento para continuar!", ToastLocation.TOP_CENTER);
            return;
        }

        // The progress window is captured by the worker. The background step shows it, and done()
        // changes its message or closes it on failure.
        FrmStatusProgress progress = FrmStatusProgress.get();
        ///// INSTANCIANDO O SWINGWORKER /////
        SwingWorker worker = new SwingWorker<List<ListaVendaProduto>, Void>() {
            @Override
            protected List<ListaVendaProduto> doInBackground() throws Exception {
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                // Disabled so the report cannot be started twice while this run is in progress;
                // both paths in done() enable it again.
                jbVisualizar.setEnabled(false);
                StringBuilder query = new StringBuilder();
                // The start and end of the picker as strings. Because of the period check above, a
                // selection exists when these are read.
                String dataInicio = dpPeriodoEmissao.getSelectedDateStartAsStringOrEmpty();
                String dataFim = dpPeriodoEmissao.getSelectedDateFinalAsStringOrEmpty();
                //CONCATENANDO O WHERE NA QUERY
                query.append("AND m.dataMov BETWEEN '").append(dataInicio);
                // Closes the start date and adds the end date, both inside single quotes. The
                // fragment begins with AND, so the controller has to place it after a condition of
                // its own.
                query.append("' AND '").append(dataFim).append("' ");
                query.append("AND d.situacao IN(");
                // Example: Emitidos on and Cancelados off gives IN(1), and the reverse gives
                // IN(2). Both on, or both off, fall through to the else and give IN(1,2). The full
                // fragment then reads AND m.dataMov BETWEEN 'start' AND 'end' AND d.situacao
                // IN(1,2) with the picker's two date strings.
                if (jcbEmitidos.isSelected() && !jcbCancelados.isSelected()) {
                    query.append("1");
                } else if (jcbCancelados.isSelected() && !jcbEmitidos.isSelected()) {
                    query.append("2");
                } else {
                    query.append("1,2");
                } 
                query.append(") ");

                // The order matches the tipoNome label built in done(), and the validation above
                // guarantees the list is not empty.
                List<DocUtil.TipoDoc> listaTipoDoc = new ArrayList<DocUtil.TipoDoc>();

                if (jcbNFe.isSelected()) {
                    listaTipoDoc.add(DocUtil.TipoDoc.NFE);
                }
                if (jcbNFCe.isSelected()) {
                    listaTipoDoc.add(DocUtil.TipoDoc.NFCE);
                }
                if (jcbOS.isSelected()) {
                    listaTipoDoc.add(DocUtil.TipoDoc.OS);
                }
                if (jcbPDV.isSelected()) {
                    listaTipoDoc.add(DocUtil.TipoDoc.PDV);
                }

                // The third argument passes the Tipo Custo Adicional box straight to the
                // controller, which returns the rows that done() receives through get().
                return relatorioController.getVendasPorProdutos(listaTipoDoc, query, jcbTipoCustoAdicional.isSelected());
            }

            @Override
            protected void done() {
                try {
                    // get() returns the rows, or throws the exception from doInBackground wrapped
                    // in an ExecutionException, which the catch below handles.
                    List<ListaVendaProduto> listaProdutos = get();
                    // The bean data source walks the list and exposes each ListaVendaProduto as
                    // one report record.
                    JRDataSource dataSource = new JRBeanCollectionDataSource(listaProdutos);
                    // Builds the label of chosen types for the report header, in the same order as
                    // the query list. Example: NFe and PDV checked gives " NFe | PDV |".
                    StringBuilder tipoNome = new StringBuilder();
                    if (jcbNFe.isSelected()) {
                        tipoNome.append(" NFe |");
                    }
                    if (jcbNFCe.isSelected()) {
                        tipoNome.append(" NFCe |");
                    }
                    if (jcbOS.isSelected()) {
                        tipoNome.append(" OS |");
                    }
                    if (jcbPDV.isSelected()) {
                        tipoNome.append(" PDV |");
                    }

                    Map<String, Object> parametros = new HashMap<>();
                    // The report receives the period as date values from the picker, converted
                    // through DataUtil.asDate, not the strings used in the filter.
                    parametros.put("pDataInicio", DataUtil.asDate(dpPeriodoEmissao.getSelectedDateStart()));
                    parametros.put("pDataFim", DataUtil.asDate(dpPeriodoEmissao.getSelectedDateFinal()));
                    parametros.put("pTipoNome", tipoNome.toString());
                    // The flag only changes this report parameter, so the same rows are fetched
                    // either way.
                    parametros.put("pQuebraSitTrib", jcbQuebraSitTrib.isSelected());
                    progress.setMensagem("Preparando impressão, aguarde...");

                    // Checking Modelo Relatorio 2 selects the second template. Both templates
                    // receive the same parameters and data source.
                    String nomeReport = jcbModeloRelatorio2.isSelected() ? "REP26_MODELO2.jasper" : "REP26.jasper";

                    // JasperUtil.loadReport supplies the compiled template by file name, and
                    // fillReport merges it with the parameters and rows into a printable document.
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport(nomeReport), parametros, dataSource);
                    // The button is enabled again before PrinterService.dialog is called with the
                    // filled document.
                    jbVisualizar.setEnabled(true);
                    PrinterService.dialog(jpPrint, "Relatório Vendas por Produtos");
                } catch (Exception ex) {
                    // Covers failures in the query, in loading the template and in filling it. The
                    // progress window is closed, the button is enabled again and the exception is
                    // shown in an error dialog.
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
            }
        };
        worker.execute();
    }//GEN-LAST:event_jbVisualizarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        // dispose also fires the closed event, which clears the shared instance.
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    public void todosDocs(boolean todos) {
        if (todos) {
            jcbNFe.setSelected(true);
            jcbNFCe.setSelected(true);
            jcbOS.setSelected(true);
            jcbPDV.setSelected(true);
            jcbNFe.setEnabled(false);
            jcbNFCe.setEnabled(false);
            jcbOS.setEnabled(false);
            jcbPDV.setEnabled(false);
        } else {
            jcbNFe.setEnabled(true);
            jcbNFCe.setEnabled(true);
            jcbOS.setEnabled(true);
            jcbPDV.setEnabled(true);
            jcbNFe.setSelected(false);
            jcbNFCe.setSelected(false);
            jcbOS.setSelected(false);
            jcbPDV.setSelected(false);
        }
        // The four keys are written in both branches, so after this call the saved type states
        // always match the boxes.
        ErpApplication.EProp.setProp("valnodor.rep26.nfe", String.valueOf(jcbNFe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep26.nfce", String.valueOf(jcbNFCe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep26.pdv", String.valueOf(jcbPDV.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep26.os", String.valueOf(jcbOS.isSelected()));
    }
}
