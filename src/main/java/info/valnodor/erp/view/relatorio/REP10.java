/*
 * Builds a window where the user picks a date range, document kinds, statuses, a report model and
 * optional client, employee and seller filters, then fills the compiled "REP10.jasper" report and
 * passes it to the print dialog. Every checkbox and radio button writes its state to application
 * properties under a "valnodor.rep10.*" key when clicked, and obterOpcoes reads those keys back
 * during construction, so choices carry over to the next opening. getInstancia keeps one frame in
 * a static field. The frame-closed handler clears that field along with the static client and
 * employee selections. Pressing Visualizar first checks that a period is selected. A SwingWorker
 * then turns the widget state into Jasper parameters, including a SQL filter fragment and an ORDER
 * BY clause, and fills the report on a connection held open in try-with-resources.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.components.toast.Notifications;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.DocUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaPessoas;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class REP10 extends JInternalFrame {

    // variaveis para debug
    private final static Logger log = LoggerFactory.getLogger("REP10");
    /**
     * Cached frame returned by getInstancia. formInternalFrameClosed sets it back to null, so a
     * request after a close builds a fresh frame instead of returning the disposed one.
     */
    private static REP10 FrmRelVen_Vendas;
    /**
     * Used only by comboxVendedores, to load the people of type VENDEDOR into the seller combo.
     */
    private final PessoaController pessoaController = new PessoaController();

    /**
     * Client and employee chosen through the search dialog; null means that filter is off. Both
     * are static, so they survive as long as the class does until formInternalFrameClosed clears
     * them. The worker reads them when building the filter fragment.
     */
    private static Pessoa CLIENTE, FUNCIONARIO;

    public REP10() {
        // Must run first, because every statement below uses fields that initComponents creates.
        initComponents();
        // fechar a tela com a tecla ESC
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                // keyReleased fires only on the component that has focus, so this listener is
                // attached to each component that findComponents returns at this point. That lets
                // ESC close the frame from any of them. dispose also triggers the frame-closed
                // handler.
                if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    dispose();
                }
            }
        }));
        // Runs after initComponents, which created dpPeriodo and set jftfPeriodo as its editor.
        dpPeriodo.selectCurrentMonth();
        // Runs after initComponents has applied the designer defaults, so the saved property
        // values replace those defaults.
        obterOpcoes();
        comboxVendedores();
        // invokeLater puts the focus request on the event queue, so it runs after the constructor
        // has returned rather than while the frame is still being built.
        SwingUtilities.invokeLater(() -> jftfPeriodo.grabFocus());
    }
    
    /**
     * Creates the frame on the first call, and again after a close has reset FrmRelVen_Vendas to
     * null. Otherwise it returns the same object each time.
     */
    public static REP10 getInstancia() {
        if (FrmRelVen_Vendas == null) {
            FrmRelVen_Vendas = new REP10();
        }
        return FrmRelVen_Vendas;
    }

    private void obterOpcoes() {
        jcbDocumentosTodos.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.todos", true));
        jrbSintetico.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.sintetico", true));
        jrbAnalitico.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.analitico", false));
        jcbColorido.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.colorido", true));
        jcbQuebraFormaPag.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.quebraFormaPag", false));
        jcbEmitidos.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.emitidos", true));
        jcbCancelados.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.cancelados", true));
        if (!ErpApplication.EProp.prop().getBoolean("valnodor.rep10.todos", true)) {
            jcbNFe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.nfe", true));
            jcbNFCe.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.nfce", true));
            jcbPDV.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.pdv", true));
            jcbOS.setSelected(ErpApplication.EProp.prop().getBoolean("valnodor.rep10.os", true));
        } else {
            todosDocs(true);
        }
    }

    // preenche a combox de vendedores
    public void comboxVendedores() {
        // Clearing first means that calling this method again rebuilds the list instead of
        // appending duplicate sellers.
        jcbVendedor.removeAllItems();
        // Placeholder entry with id 0, kept as the first item. The worker treats id 0 as "no
        // seller filter", so a real seller with id 0 could never be filtered on.
        Pessoa pessoa = new Pessoa();
        pessoa.setId(0L);
        pessoa.setNome("<selecione>");
        pessoa.setTipoPessoa(Pessoa.TipoPessoa.VENDEDOR);
        jcbVendedor.addItem(pessoa);
        // The sellers are sorted by getNome before being added, so the combo order is alphabetical
        // after the placeholder. Comparator.comparing calls compareTo on the names, so every
        // seller's name must be non-null.
        List<Pessoa> vendedores = pessoaController.getAll(new Pessoa.TipoPessoa[]{Pessoa.TipoPessoa.VENDEDOR});
        vendedores.stream()
                .sorted(Comparator.comparing(Pessoa::getNome))
                .forEach(p -> jcbVendedor.addItem(p));
    }

    /**
     * Creates every component, configures the date picker and frame, connects each control to its
     * handler method below, and lays everything out. The footer panel goes to the south of the
     * content pane and the form panel to the centre.
     */
    private void initComponents() {

        Documentos = new ButtonGroup();
        tipoRel = new ButtonGroup();
        dpPeriodo = new DatePicker();
        jPanel1 = new JPanel();
        jLabel11 = new JLabel();
        jcbVendedor = new JComboBox<>();
        jbBuscaCliente = new JButton();
        jlNomeCliente = new ELabel();
        jbRemoverCliente = new JButton();
        jbRemoverFuncionario = new JButton();
        jLabel13 = new JLabel();
        jbBuscaFuncionario = new JButton();
        jlNomefuncionario = new ELabel();
        jPanel2 = new JPanel();
        jcbTipoData = new JComboBox<>();
        jftfPeriodo = new JFormattedTextField();
        jPanel3 = new JPanel();
        jcbSituacaoTodos = new JCheckBox();
        jcbEmitidos = new JCheckBox();
        jcbCancelados = new JCheckBox();
        jPanel4 = new JPanel();
        jcbColorido = new JCheckBox();
        jcbQuebraFormaPag = new JCheckBox();
        jPanel5 = new JPanel();
        jcbDocumentosTodos = new JCheckBox();
        jcbNFe = new JCheckBox();
        jcbNFCe = new JCheckBox();
        jcbPDV = new JCheckBox();
        jcbOS = new JCheckBox();
        jPanel6 = new JPanel();
        jrbSintetico = new JRadioButton();
        jrbAnalitico = new JRadioButton();
        jLabel12 = new JLabel();
        jPanelFooter = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        // DESIGNER: CONFIGURA DATA
        dpPeriodo.setDateSelectionMode(DatePicker.DateSelectionMode.BETWEEN_DATE_SELECTED);
        // Binds jftfPeriodo as the picker's text field, so the selected range appears there. The
        // same field is also added to the Tipo Data panel below.
        dpPeriodo.setEditor(jftfPeriodo);
        dpPeriodo.setUsePanelOption(true);    

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Relatório de Vendas Geral - REP10");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMinimumSize(new Dimension(622, 504));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(622, 504));
        setVisible(true);
        // Only internalFrameClosed does anything. It resets the static state, so the next
        // getInstancia call builds a new frame with no leftover filters.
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
        jPanel1.setPreferredSize(new Dimension(463, 150));

        jLabel11.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel11.setText("Cliente:");

        jcbVendedor.setPreferredSize(new Dimension(49, 30));

        jbBuscaCliente.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_user_20px.png"))); 
        jbBuscaCliente.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbBuscaCliente.setPreferredSize(new Dimension(35, 30));
        jbBuscaCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaClienteActionPerformed(evt);
            }
        });

        jlNomeCliente.setOpaque(true);
        jlNomeCliente.setPreferredSize(new Dimension(30, 30));

        jbRemoverCliente.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); 
        jbRemoverCliente.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbRemoverCliente.setPreferredSize(new Dimension(35, 30));
        jbRemoverCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverClienteActionPerformed(evt);
            }
        });

        jbRemoverFuncionario.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); 
        jbRemoverFuncionario.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbRemoverFuncionario.setPreferredSize(new Dimension(35, 30));
        jbRemoverFuncionario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverFuncionarioActionPerformed(evt);
            }
        });

        jLabel13.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel13.setText("Funcionário:");

        jbBuscaFuncionario.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_worker_20px.png"))); 
        jbBuscaFuncionario.setCursor(new Cursor(Cursor.HAND_CURSOR));
        jbBuscaFuncionario.setPreferredSize(new Dimension(35, 30));
        jbBuscaFuncionario.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscaFuncionarioActionPerformed(evt);
            }
        });

        jlNomefuncionario.setOpaque(true);
        jlNomefuncionario.setPreferredSize(new Dimension(30, 30));

        jPanel2.setBorder(BorderFactory.createTitledBorder("Tipo Data"));

        // The worker reads only the selected index. Index 0 (Emissão) filters on D.DATAEMISSAO and
        // sorts on docs_dataEmissao. Any other index goes to the else branches, which use
        // D.DATASAIDA and docs_dataSaida. An added third entry would therefore behave like
        // Entrega.
        jcbTipoData.setModel(new DefaultComboBoxModel<>(new String[] { "Emissão", "Entrega" }));
        jcbTipoData.setPreferredSize(new Dimension(100, 30));
        jPanel2.add(jcbTipoData);

        jftfPeriodo.setPreferredSize(new Dimension(200, 30));
        jftfPeriodo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jftfPeriodoActionPerformed(evt);
            }
        });
        jPanel2.add(jftfPeriodo);

        jPanel3.setBorder(BorderFactory.createTitledBorder("Situação"));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 8));

        // This box has no saved key and starts unticked on every opening. Ticking it locks
        // Emitidos and Cancelados as ticked; unticking clears and unlocks both.
        jcbSituacaoTodos.setText("Todos");
        jcbSituacaoTodos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbSituacaoTodosActionPerformed(evt);
            }
        });
        jPanel3.add(jcbSituacaoTodos);

        // Designer default. obterOpcoes replaces it with the saved "emitidos" value during
        // construction.
        jcbEmitidos.setSelected(true);
        jcbEmitidos.setText("Emitidos");
        jcbEmitidos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbEmitidosActionPerformed(evt);
            }
        });
        jPanel3.add(jcbEmitidos);

        // Designer default. obterOpcoes replaces it with the saved "cancelados" value.
        jcbCancelados.setSelected(true);
        jcbCancelados.setText("Cancelados");
        jcbCancelados.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbCanceladosActionPerformed(evt);
            }
        });
        jPanel3.add(jcbCancelados);

        jPanel4.setBorder(BorderFactory.createTitledBorder("Adicionais"));

        jcbColorido.setText("Impressão colorida");
        jcbColorido.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbColoridoActionPerformed(evt);
            }
        });
        jPanel4.add(jcbColorido);

        jcbQuebraFormaPag.setText("Quebrar por Forma de Pgto.");
        jcbQuebraFormaPag.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbQuebraFormaPagActionPerformed(evt);
            }
        });
        jPanel4.add(jcbQuebraFormaPag);

        jPanel5.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Documentos"), BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        jPanel5.setLayout(new GridLayout(5, 1));

        jcbDocumentosTodos.setSelected(true);
        jcbDocumentosTodos.setText("Todos");
        jcbDocumentosTodos.setFont(new Font("Calibri", 0, 14));
        jcbDocumentosTodos.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbDocumentosTodosActionPerformed(evt);
            }
        });
        // The property-change handlers for the document boxes are empty. The state is saved only
        // through the action listeners.
        jcbDocumentosTodos.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jcbDocumentosTodosPropertyChange(evt);
            }
        });
        jPanel5.add(jcbDocumentosTodos);

        jcbNFe.setSelected(true);
        jcbNFe.setText("Nota Fiscal (NFe)");
        jcbNFe.setFont(new Font("Calibri", 0, 14));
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
        jPanel5.add(jcbNFe);

        jcbNFCe.setSelected(true);
        jcbNFCe.setText("Nota Fiscal Consumidor (NFCe)");
        jcbNFCe.setFont(new Font("Calibri", 0, 14));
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
        jPanel5.add(jcbNFCe);

        jcbPDV.setSelected(true);
        jcbPDV.setText("Pedido de venda");
        jcbPDV.setFont(new Font("Calibri", 0, 14));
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
        jPanel5.add(jcbPDV);

        jcbOS.setSelected(true);
        jcbOS.setText("Ordem de serviço");
        jcbOS.setFont(new Font("Calibri", Font.PLAIN, 14));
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
        jPanel5.add(jcbOS);

        jPanel6.setBorder(BorderFactory.createTitledBorder("Modelo"));

        // Putting both radio buttons in tipoRel makes them exclusive: selecting one clears the
        // other. This is why both handlers save both keys.
        tipoRel.add(jrbSintetico);
        jrbSintetico.setSelected(true);
        jrbSintetico.setText("Sintético");
        jrbSintetico.setPreferredSize(new Dimension(90, 25));
        jrbSintetico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbSinteticoActionPerformed(evt);
            }
        });
        jPanel6.add(jrbSintetico);

        tipoRel.add(jrbAnalitico);
        jrbAnalitico.setText("Analítico");
        jrbAnalitico.setPreferredSize(new Dimension(90, 25));
        jrbAnalitico.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jrbAnaliticoActionPerformed(evt);
            }
        });
        jPanel6.add(jrbAnalitico);

        jLabel12.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel12.setText("Vendedor:");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Top row holds Tipo Data (363 wide) and Modelo. Below it, the Documentos panel (239 wide)
        // sits beside a column with Situação, Adicionais, the seller label and the seller combo
        // (335 wide). The client row follows, then the employee row, each with its remove button
        // at the right.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, 363, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jbBuscaCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jlNomeCliente, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbRemoverCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jbBuscaFuncionario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jlNomefuncionario, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
                                    .addComponent(jLabel13))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbRemoverFuncionario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 239, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                            .addComponent(jPanel4, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                                            .addComponent(jLabel12)
                                            .addComponent(jcbVendedor, GroupLayout.PREFERRED_SIZE, 335, GroupLayout.PREFERRED_SIZE)))
                                    .addComponent(jLabel11))
                                .addGap(0, 0, Short.MAX_VALUE)))))
                .addContainerGap())
        );
        // Documentos is fixed at 180 high, next to Situação at 63 high plus Adicionais and the
        // seller controls. The two remove buttons stack in their own column with a 40 px gap,
        // lining them up with the client and employee rows, which are separated by their own 18 px
        // gap and label.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPanel6, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel12)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbVendedor, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jPanel5, GroupLayout.PREFERRED_SIZE, 180, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabel11)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlNomeCliente, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbBuscaCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 18, 18)
                        .addComponent(jLabel13)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jlNomefuncionario, GroupLayout.DEFAULT_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jbBuscaFuncionario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jbRemoverCliente, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(40, 40, 40)
                        .addComponent(jbRemoverFuncionario, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Form panel fills the centre; the button footer is added to the south below.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanelFooter.setBackground(UIManager.getColor("Panel.bottom"));
        jPanelFooter.setMaximumSize(null);
        jPanelFooter.setPreferredSize(new Dimension(569, 50));
        // Centred flow with 35 px between the two buttons and 12 px top and bottom padding inside
        // the 50 px tall footer.
        jPanelFooter.setLayout(new FlowLayout(FlowLayout.CENTER, 35, 12));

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

        // Sizes the frame from its preferred sizes, including the 622 by 504 set above.
        pack();
    }

    /**
     * Runs once the frame is closed, whether by the close button, the Fechar button or ESC.
     * Resetting CLIENTE and FUNCIONARIO keeps a new frame from applying filters that its empty
     * labels would not show.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        FrmRelVen_Vendas = null;
        CLIENTE = null;
        FUNCIONARIO = null;
    }

    private void jcbNFeActionPerformed(ActionEvent evt) {
        // Saved as the string "true" or "false", which getBoolean in obterOpcoes reads back under
        // the same key.
        ErpApplication.EProp.setProp("valnodor.rep10.nfe", String.valueOf(jcbNFe.isSelected()));
    }

    private void jcbDocumentosTodosActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.todos", String.valueOf(jcbDocumentosTodos.isSelected()));
        todosDocs(jcbDocumentosTodos.isSelected());
    }

    /**
     * Empty handler; nothing reacts to property changes on this box.
     */
    private void jcbDocumentosTodosPropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbNFePropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbNFCePropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbPDVPropertyChange(PropertyChangeEvent evt) {
    }

    private void jcbOSPropertyChange(PropertyChangeEvent evt) {
    }

    /**
     * Same pattern as NFe, under the "nfce" key.
     */
    private void jcbNFCeActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.nfce", String.valueOf(jcbNFCe.isSelected()));
    }

    /**
     * Same pattern, under the "pdv" key.
     */
    private void jcbPDVActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.pdv", String.valueOf(jcbPDV.isSelected()));
    }

    /**
     * Same pattern, under the "os" key.
     */
    private void jcbOSActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.os", String.valueOf(jcbOS.isSelected()));
    }

    /**
     * Both keys are written, because clicking one button deselects the other through tipoRel.
     * Saving only one could leave both stored as true, for example after Analítico then Sintético
     * had each been saved once.
     */
    private void jrbSinteticoActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.sintetico", String.valueOf(jrbSintetico.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.analitico", String.valueOf(jrbAnalitico.isSelected()));
    }

    /**
     * Mirror of the Sintético handler: both keys are written so the stored pair stays consistent.
     */
    private void jrbAnaliticoActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.analitico", String.valueOf(jrbAnalitico.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.sintetico", String.valueOf(jrbSintetico.isSelected()));
    }

    /**
     * Unticking clears both statuses. If the user then ticks neither, listaSituacao is empty and
     * pSituacao becomes an empty array. Both keys are saved afterwards in either branch.
     */
    private void jcbSituacaoTodosActionPerformed(ActionEvent evt) {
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
        ErpApplication.EProp.setProp("valnodor.rep10.emitidos", String.valueOf(jcbEmitidos.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }

    private void jcbEmitidosActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.emitidos", String.valueOf(jcbEmitidos.isSelected()));
    }

    private void jcbCanceladosActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.cancelados", String.valueOf(jcbCancelados.isSelected()));
    }

    /**
     * Saved and restored like the other options.
     */
    private void jcbColoridoActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.colorido", String.valueOf(jcbColorido.isSelected()));
    }

    /**
     * Affects only the analytic ordering in the worker, but the value is always passed to the
     * report as pQuebraFormaPag.
     */
    private void jcbQuebraFormaPagActionPerformed(ActionEvent evt) {
        ErpApplication.EProp.setProp("valnodor.rep10.quebraFormaPag", String.valueOf(jcbQuebraFormaPag.isSelected()));
    }

    /**
     * A null result from the search leaves the previous CLIENTE and its label unchanged. A chosen
     * client with id 15 shows as "15 - " followed by its name.
     */
    private void jbBuscaClienteActionPerformed(ActionEvent evt) {
        Pessoa cliFornSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.CLIENTE);
        if (cliFornSelecionado != null) {
            CLIENTE = cliFornSelecionado;
            jlNomeCliente.setText(cliFornSelecionado.getId() + " - " + cliFornSelecionado.getNome());
        }
    }

    /**
     * With CLIENTE null, the next report run omits the D.IDCLIFORN condition.
     */
    private void jbRemoverClienteActionPerformed(ActionEvent evt) {
        CLIENTE = null;
        jlNomeCliente.setText("");
    }

    /**
     * With FUNCIONARIO null, the next run omits both the D.IDFUNCIONARIO condition and the
     * pFuncionario parameter.
     */
    private void jbRemoverFuncionarioActionPerformed(ActionEvent evt) {
        FUNCIONARIO = null;
        jlNomefuncionario.setText("");
    }

    /**
     * Same flow as the client search, but it searches people of type FUNCIONARIO and fills
     * FUNCIONARIO and its label.
     */
    private void jbBuscaFuncionarioActionPerformed(ActionEvent evt) {
        Pessoa cliFornSelecionado = FrmPesquisaPessoas.getPessoa(Pessoa.TipoPessoa.FUNCIONARIO);
        if (cliFornSelecionado != null) {
            FUNCIONARIO = cliFornSelecionado;
            jlNomefuncionario.setText(cliFornSelecionado.getId() + " - " + cliFornSelecionado.getNome());
        }
    }

    private void jftfPeriodoActionPerformed(ActionEvent evt) {
    }

    /**
     * Validation runs on the event thread before any worker is created, so nothing starts without
     * a selected period.
     */
    private void jbVisualizarActionPerformed(ActionEvent evt) {
        
        if (!dpPeriodo.isDateSelected()){
            Notifications.getInstance().show(Notifications.Type.WARNING, Notifications.Location.TOP_CENTER, "Selecione um periodo para continuar!");
            return;
        }
        
        // The company is read before the worker starts; its id becomes the pEmpresa parameter.
        Empresa empresa = FrmPrincipal.getEmpresaAtual();
        FrmStatusProgress progress = FrmStatusProgress.get();
        // All the work happens in doInBackground, and there is no done override. Exceptions raised
        // inside the try block are caught there and shown in a dialog.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // progresso para o usuario
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                // Disabled while the report fills. Both the success path and the catch path enable
                // it again.
                jbVisualizar.setEnabled(false);
                // obter os parametros do relatório
                String dataInicio = dpPeriodo.getSelectedDateStartAsStringOrEmpty();
                // Paired with dataInicio, the range start. These are the range ends used both as
                // parameters and inside the BETWEEN text.
                String dataFim = dpPeriodo.getSelectedDateFinalAsStringOrEmpty();
                // The connection stays open until the block exits, which happens after fillReport
                // and after PrinterService.dialog returns.
                try (var conn = Database.get()) {
                    // lista tipos valnodor_docs
                    StringBuilder tipoNome = new StringBuilder();
                    // tipoNome and listaTipoDoc are built together in the order NFe, NFCe, OS,
                    // PDV. For example, ticking NFe and PDV gives tipoNome " NFe | PDV |" and the
                    // two matching codes.
                    List<Integer> listaTipoDoc = new ArrayList<>();
                    if (jcbNFe.isSelected()) {
                        tipoNome.append(" NFe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFE.getCodigo());
                    }
                    if (jcbNFCe.isSelected()) {
                        tipoNome.append(" NFCe |");
                        listaTipoDoc.add(DocUtil.TipoDoc.NFCE.getCodigo());
                    }
                    if (jcbOS.isSelected()) {
                        tipoNome.append(" OS |");
                        listaTipoDoc.add(DocUtil.TipoDoc.OS.getCodigo());
                    }
                    if (jcbPDV.isSelected()) {
                        tipoNome.append(" PDV |");
                        listaTipoDoc.add(DocUtil.TipoDoc.PDV.getCodigo());
                    }                    
                    // lista de situações valnodor_docs
                    List<Integer> listaSituacao = new ArrayList<>();
                    // Emitidos contributes 1 and Cancelados contributes 2. With both ticked the
                    // list is [1, 2].
                    if (jcbEmitidos.isSelected()) {
                        listaSituacao.add(1);
                    }          
                    if (jcbCancelados.isSelected()) {
                        listaSituacao.add(2);
                    }
                    
                    // montar dicionário de parametros
                    var parametros = new HashMap<String, Object>();
                    // pDataInicial and pDataFinal are passed as the picker's strings, not as date
                    // objects.
                    parametros.put("pDataInicial", dataInicio);
                    parametros.put("pDataFinal", dataFim);
                    parametros.put("pEmpresa", empresa.getId());
                    // The List<Integer> becomes an int[]. With every document box cleared it is an
                    // empty array, and the report receives it as is.
                    parametros.put("pTipoDoc", listaTipoDoc.stream().mapToInt(Integer::intValue).toArray());
                    parametros.put("pTipoNome", tipoNome.toString());
                    parametros.put("pSituacao", listaSituacao.stream().mapToInt(Integer::intValue).toArray());
                    // Passed as a Boolean; false means the analytic model is selected.
                    parametros.put("pSintetico", jrbSintetico.isSelected());
                    parametros.put("pQuebraFormaPag", jcbQuebraFormaPag.isSelected());

                    log.info("FILTROS REP10");
                    // Logs only the parameters added so far. pTipoData, pFiltro, pOrderBy,
                    // pFuncionario and pVendedor are put in later and do not appear in this log.
                    parametros.forEach((key, value) -> log.info("{} - {}", key, value));

                    // montar filtro de data
                    int tipoData = jcbTipoData.getSelectedIndex();
                    // Filter fragment passed to the report as pFiltro. Each piece starts with "
                    // AND ", so the text only forms valid SQL when placed after an existing
                    // condition. With index 0 and range S to E it starts " AND D.DATAEMISSAO
                    // BETWEEN 'S'  AND 'E' ".
                    StringBuilder where = new StringBuilder();
                    // The raw combo index is passed, so the report sees 0 for Emissão and 1 for
                    // Entrega.
                    parametros.put("pTipoData", tipoData);
                    // Index 0 picks the emission-date column; any other index picks DATASAIDA.
                    if (tipoData == 0) {
                        where.append(" AND D.DATAEMISSAO ");
                    } else {
                        where.append(" AND D.DATASAIDA ");
                    }
                    where.append("BETWEEN '").append(dataInicio).append("' ").append(" AND '").append(dataFim).append("' ");
                    // filtrar pelo cliente
                    if (CLIENTE != null) {
                        where.append(" AND D.IDCLIFORN = '").append(CLIENTE.getId()).append("' ");
                    }
                    // filtrar pelo funcionario
                    if (FUNCIONARIO != null) {
                        // This key exists only when an employee is chosen. Without one, the map
                        // has no pFuncionario entry at all.
                        parametros.put("pFuncionario", FUNCIONARIO.getId() + " - " + FUNCIONARIO.getNome());
                        where.append(" AND D.IDFUNCIONARIO = '").append(FUNCIONARIO.getId()).append("' ");
                    }
                    // seleccionar o vendedor 
                    var vendedor = (Pessoa) jcbVendedor.getSelectedItem();
                    // The id 0 placeholder from comboxVendedores means "all sellers". Any other id
                    // adds pVendedor and a D.IDVENDEDOR condition.
                    if (vendedor.getId() != 0) {
                        parametros.put("pVendedor", vendedor.getId() + " - " + vendedor.getNome());
                        where.append(" AND D.IDVENDEDOR = '").append(vendedor.getId()).append("' ");
                    }
                    // adiciona mais filtros de seleção
                    parametros.put("pFiltro", where.toString());                 

                    // montar ordenação SQL
                    StringBuilder orderBy = new StringBuilder();
                    // Sintético sorts by document type, series, number, client, then the chosen
                    // date. Analítico with the payment break puts pagamentos_nomeFormaPag first,
                    // so rows group by payment method. Analítico without it sorts by type, series,
                    // number, date, then client. For example, Sintético with Emissão gives "ORDER
                    // BY docs_tipoDoc, docs_serie, docs_numero, docs_nomeCliForn,
                    // docs_dataEmissao".
                    orderBy.append("ORDER BY ");
                    String tipoDataOrder = tipoData == 0 ? "docs_dataEmissao" : "docs_dataSaida";
                    if (jrbSintetico.isSelected()) {
                        orderBy.append("docs_tipoDoc, docs_serie, docs_numero, docs_nomeCliForn, ").append(tipoDataOrder);
                    } else {
                        // organizar por forma pagamento
                        if (jcbQuebraFormaPag.isSelected()) {
                            orderBy.append("pagamentos_nomeFormaPag, docs_nomeCliForn, docs_tipoDoc, docs_serie, docs_numero, ").append(tipoDataOrder);
                        } else {
                            orderBy.append("docs_tipoDoc, docs_serie, docs_numero, ").append(tipoDataOrder).append(", docs_nomeCliForn");
                        }

                    }
                    // The complete ORDER BY text is handed to the report, alongside pFiltro.
                    parametros.put("pOrderBy", orderBy.toString());

                    // executar relatorio
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP10.jasper"), parametros, conn);
                    // exibir dialog de impressão
                    progress.dispose();
                    // The progress window is closed and the button re-enabled before the print
                    // dialog opens.
                    jbVisualizar.setEnabled(true);
                    // SwingWorker has no getName method, so this call resolves to the enclosing
                    // frame's Component.getName.
                    PrinterService.dialog(jpPrint, getName());
                } catch (Exception ex) {
                    // Any exception from building the parameters, filling the report or opening
                    // the dialog lands here. The progress window is closed and the button enabled
                    // again before the error dialog opens.
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }
                // Void worker, so the result is always null; feedback goes only through the
                // dialogs above.
                return null;
            }
        };
        worker.execute();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        // dispose fires internalFrameClosed, which clears the static instance and the selections.
        dispose();
    }
    
    //============================FUNÇÕES===========================================
    public void todosDocs(boolean todos){
        if (todos){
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
        ErpApplication.EProp.setProp("valnodor.rep10.nfe", String.valueOf(jcbNFe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.nfce", String.valueOf(jcbNFCe.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.pdv", String.valueOf(jcbPDV.isSelected()));
        ErpApplication.EProp.setProp("valnodor.rep10.os", String.valueOf(jcbOS.isSelected()));
    }

    // variables declaration - do not modify 
    private ButtonGroup Documentos;
    /**
     * Range picker. Its start and end strings become pDataInicial and pDataFinal and the BETWEEN
     * bounds in pFiltro.
     */
    private DatePicker dpPeriodo;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel13;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JPanel jPanelFooter;
    private JButton jbBuscaCliente;
    private JButton jbBuscaFuncionario;
    private ButtonFechar jbFechar;
    private JButton jbRemoverCliente;
    private JButton jbRemoverFuncionario;
    private ButtonVisualizar jbVisualizar;
    private JCheckBox jcbCancelados;
    private JCheckBox jcbColorido;
    private JCheckBox jcbDocumentosTodos;
    private JCheckBox jcbEmitidos;
    private JCheckBox jcbNFCe;                                 
    private JCheckBox jcbNFe;
    private JCheckBox jcbOS;
    private JCheckBox jcbPDV;    
    private JCheckBox jcbQuebraFormaPag;
    private JCheckBox jcbSituacaoTodos;    
    /**
     * Holds Emissão at index 0 and Entrega at index 1. The worker uses the index for pTipoData,
     * the filter column and the sort column.
     */
    private JComboBox<String> jcbTipoData;
    /**
     * Holds the id 0 placeholder followed by the sellers in name order. The worker casts the
     * selected item to Pessoa.
     */
    private JComboBox<Pessoa> jcbVendedor;
    private JFormattedTextField jftfPeriodo;
    private ELabel jlNomeCliente;
    private ELabel jlNomefuncionario;
    private JRadioButton jrbAnalitico;
    private JRadioButton jrbSintetico;
    private ButtonGroup tipoRel; // End of variables declaration  
}
