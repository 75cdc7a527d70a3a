/*
 * Shows a filter form for a client listing and turns the user's choices into a report. The user
 * can choose a situation, a person type, a sort order, an optional city and whether to export to
 * Excel. Pressing Visualizar starts a SwingWorker that builds a filter-and-order string from those
 * choices and the stored city. It passes that string to RelatorioController, fills the
 * REP14.jasper report from the returned Pessoa list, and then either writes an .xlsx file or opens
 * the print dialog. One open frame is kept in a static field and cleared when the frame closes.
 * The cidade field is shared by the city search and remove buttons and the report worker.
 */
package info.valnodor.erp.view.relatorio;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.button.ButtonRemover;
import info.valnodor.erp.components.button.ButtonVisualizar;
import info.valnodor.erp.components.filechooser.api.JnaFileChooser;
import info.valnodor.erp.controller.RelatorioController;
import info.valnodor.erp.dto.pessoa.PessoaExportaDTO;
import info.valnodor.erp.dto.relatorio.ListaPessoa;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.ExportUtil;
import info.valnodor.erp.util.JasperUtil;
import info.valnodor.erp.util.enums.PessoaUtil;
import info.valnodor.erp.util.impressao.PrinterService;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmStatusProgress;
import info.valnodor.erp.view.exception.DialogException;
import info.valnodor.erp.view.pesquisa.FrmPesquisaCidades;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileSystemView;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Internal frame whose state lives in its widgets plus the cidade field, and which is read again
 * on every click of Visualizar.
 */
public final class REP14 extends javax.swing.JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(REP14.class);

    /**
     * Instance handed out by getInstancia. It is set back to null in formInternalFrameClosed, so
     * after closing, the next call builds a new frame with default selections.
     */
    private static REP14 FrmRelatorioClientes;
    /**
     * Each frame has its own controller, which the worker uses for the client query.
     */
    private final RelatorioController relatorioController = new RelatorioController();
    /**
     * City filter. Null means no city restriction. It is set only by pesquisarCidade, cleared by
     * the remove button and read by the worker when it builds the filter.
     */
    private Cidade cidade;
    //<editor-fold defaultstate="collapsed" desc="VARIAVEIS">
    private ButtonGroup buttonGroup;
    private JPanel jPanel1;
    private JComboBox jcbOrdem;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JComboBox jcbSituacao;
    private JCheckBox jcbExportarExcel;
    private JPanel jPanel3;
    private ButtonFechar jbFechar;
    private ButtonVisualizar jbVisualizar;
    private JComboBox jcbTipo;
    private JLabel jLabel6;
    private ButtonPesquisar jbPesquisaCidades;
    private JTextField jtfNomeCidade;
    private JTextField jtfUF;
    private JLabel jLabel7;
    private ButtonRemover jbRemoverCidade;
    //</editor-fold>

    public REP14() {
        // The widgets must exist before the search below can find them and attach key listeners.
        initComponents();
        // Key events go to the focused component, so the Escape listener is attached to every
        // component under the content pane. Escape then closes the frame from any field, and
        // dispose fires the closed event that resets the shared instance.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyReleased(KeyEvent evt) {
                        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            dispose();
                        }
                    }
                }));
    }

    /**
     * Lazy accessor. While a frame is open the same object is returned. After a close the field is
     * null again, so a new frame is built here.
     */
    public static REP14 getInstancia() {
        if (FrmRelatorioClientes == null) {
            FrmRelatorioClientes = new REP14();
        }
        return (FrmRelatorioClientes);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        buttonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        jcbOrdem = new JComboBox<>();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jcbSituacao = new JComboBox<>();
        jcbExportarExcel = new JCheckBox();
        jcbTipo = new JComboBox<>();
        jLabel6 = new JLabel();
        jbPesquisaCidades = new ButtonPesquisar();
        jtfNomeCidade = new JTextField();
        jtfUF = new JTextField();
        jLabel7 = new JLabel();
        jbRemoverCidade = new ButtonRemover();
        jPanel3 = new JPanel();
        jbVisualizar = new ButtonVisualizar();
        jbFechar = new ButtonFechar();

        setClosable(true);
        setTitle("Relatório Clientes");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(441, 292));
        setName(""); // NOI18N
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        // Only the closed event does any work. It clears the shared instance, and the other
        // callbacks are empty.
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

        // The worker relies on item positions, not text: 0 orders by p.nome, 1 by p.id, 2 by
        // p.dtCad ascending, and anything else by p.dtCad descending. Reordering these items
        // changes the query.
        jcbOrdem.setModel(new DefaultComboBoxModel<>(new String[] { "Nome", "Código", "Mais Antigo", "Mais Recente" }));
        jcbOrdem.setPreferredSize(new Dimension(106, 30));

        jLabel4.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel4.setText("Ordenar:");

        jLabel5.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel5.setText("Situação:");

        // Position 0 adds no situation filter. Position 1 filters on the ATIVO code and position 2
        // on the INATIVO code.
        jcbSituacao.setModel(new DefaultComboBoxModel<>(new String[] { "Todos", "Ativos", "Inativos" }));
        jcbSituacao.setPreferredSize(new Dimension(77, 30));

        jcbExportarExcel.setText("Exportar para Excel (.xlsx)");

        // Position 0 adds no type filter. Position 1 adds p.tipo = 'F' and position 2 adds p.tipo
        // = 'J'.
        jcbTipo.setModel(new DefaultComboBoxModel<>(new String[] { "Todos", "Fisica", "Juridica" }));
        jcbTipo.setPreferredSize(new Dimension(77, 30));

        jLabel6.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel6.setText("Tipo:");

        // Text is cleared so the search button shows only what ButtonPesquisar itself sets up.
        jbPesquisaCidades.setText("");
        jbPesquisaCidades.setMargin(new Insets(0, 0, 0, 0));
        jbPesquisaCidades.setMaximumSize(new Dimension(80, 35));
        jbPesquisaCidades.setMinimumSize(new Dimension(40, 35));
        jbPesquisaCidades.setPreferredSize(new Dimension(40, 35));
        jbPesquisaCidades.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbPesquisaCidadesActionPerformed(evt);
            }
        });

        // The city name and UF boxes are display only. Their text changes only through
        // pesquisarCidade and the remove button.
        jtfNomeCidade.setEditable(false);
        jtfNomeCidade.setEnabled(false);
        jtfNomeCidade.setFocusable(false);
        jtfNomeCidade.setMaximumSize(null);
        jtfNomeCidade.setMinimumSize(null);
        jtfNomeCidade.setPreferredSize(new Dimension(64, 30));

        jtfUF.setEditable(false);
        jtfUF.setEnabled(false);
        jtfUF.setFocusable(false);
        jtfUF.setMaximumSize(null);
        jtfUF.setMinimumSize(null);
        jtfUF.setPreferredSize(new Dimension(64, 30));

        jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel7.setText("Cidade:");

        jbRemoverCidade.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbRemoverCidadeActionPerformed(evt);
            }
        });

        // Three rows are laid out top to bottom: situation, type and order with their labels; then
        // the city search, name, UF and remove controls; then the Excel checkbox.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jbPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtfNomeCidade, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jtfUF, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jbRemoverCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                            .addGap(0, 0, Short.MAX_VALUE)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel5)
                                .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel6)
                                .addComponent(jcbTipo, GroupLayout.PREFERRED_SIZE, 114, GroupLayout.PREFERRED_SIZE))
                            .addGap(18, 18, 18)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel4)
                                .addComponent(jcbOrdem, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jLabel7)
                                .addComponent(jcbExportarExcel))
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel5)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jcbSituacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel6)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jcbTipo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jcbOrdem, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel4)
                            .addGap(36, 36, 36)))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel7)
                            .addGap(9, 9, 9)
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING, false)
                                .addComponent(jtfNomeCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbPesquisaCidades, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING)
                                .addComponent(jtfUF, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jbRemoverCidade, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addGap(5, 5, 5)))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jcbExportarExcel)
                    .addContainerGap(20, Short.MAX_VALUE))
        );

        // The filter form fills the center, and the action buttons sit in a strip at the bottom.
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jPanel3.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel3.setPreferredSize(new Dimension(268, 50));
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

        // pack sizes the frame to the layout's preferred size, which is at least the minimum set
        // above.
        pack();
    }// </editor-fold>                        

    /**
     * Dropping the static reference lets getInstancia build a new frame the next time it is
     * called.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {                                         
        FrmRelatorioClientes = null;
    }                                        

    /**
     * Query, report fill and file writing run in doInBackground, so the event thread stays free
     * while the work is done.
     */
    private void jbVisualizarActionPerformed(ActionEvent evt) {                                             
        FrmStatusProgress progress = FrmStatusProgress.get();
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                boolean selecionadoArquivo = false;
                // Default target in the home directory. When export is checked it is replaced by
                // the chooser's selection; otherwise it is never written.
                File outputFile = new File(
                        FileSystemView.getFileSystemView().getHomeDirectory() + File.separator + "RELATORIO DE CLIENTES.xlsx"
                );
                if (jcbExportarExcel.isSelected()) {
                    JnaFileChooser jfc = new JnaFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
                    jfc.setMode(JnaFileChooser.Mode.Files);
                    jfc.setTitle("Exportando Relatório de Clientes");
                    jfc.addFilter("Excel", "xlsx");
                    jfc.setDefaultFileName("RELATORIO DE CLIENTES.xlsx");
                    // A cancelled save dialog returns before the progress window is shown and
                    // before the button is disabled, so there is nothing to restore.
                    if (!jfc.showSaveDialog(getInstancia())) {
                        return null;
                    }
                    outputFile = jfc.getSelectedFile();
                    // The extension check is case-sensitive. For example, "clientes" becomes
                    // "clientes.xlsx", and "a.XLSX" becomes "a.XLSX.xlsx".
                    if (!outputFile.getPath().endsWith(".xlsx")) {
                        outputFile = new File(outputFile.getPath() + ".xlsx");
                    }
                    // Records that a target file was chosen in this run. The export branch below
                    // requires this together with the checkbox.
                    selecionadoArquivo = true;
                }
                progress.setMensagem("Gerando relatório, aguarde...");
                progress.setVisible(true);
                // The button stays disabled until one of the result branches or the catch block
                // turns it back on.
                jbVisualizar.setEnabled(false);
                // Each filter fragment starts with " and ", and the order by clause is always
                // appended last. The finished string is passed whole to getClientes.
                StringBuilder where = new StringBuilder();
                // The city id is appended as a number. For example, city id 42 adds " and
                // p.idCidade = 42 ".
                if (cidade != null) {
                    where.append(" and p.idCidade = ").append(cidade.getId()).append(" ");
                }

                switch (jcbSituacao.getSelectedIndex()) {
                    case 1:
                        where.append(" and p.situacao = ").append(PessoaUtil.Situacao.ATIVO.getCodigo()); // somente ativos
                        break;
                    case 2:
                        where.append(" and p.situacao = ").append(PessoaUtil.Situacao.INATIVO.getCodigo()); // somente inativos
                        break;
                }

                switch (jcbTipo.getSelectedIndex()) {
                    case 1:
                        where.append(" and p.tipo = 'F' "); // somente F
                        break;
                    case 2:
                        where.append(" and p.tipo = 'J' "); // somente J
                        break;
                }

                // Worked example: no city, "Ativos", "Fisica" and "Nome" give " and p.situacao = "
                // plus the ATIVO code, then " and p.tipo = 'F' " and " order by p.nome".
                switch (jcbOrdem.getSelectedIndex()) {
                    case 0: // por nome
                        where.append(" order by p.nome");
                        break;
                    case 1: // codigo
                        where.append(" order by p.id");
                        break;
                    case 2: // data cadastro asc
                        where.append(" order by p.dtCad asc");
                        break;
                    // Default covers "Mais Recente" (index 3) and also index -1 if nothing is
                    // selected.
                    default: // data cadastro desc
                        where.append(" order by p.dtCad desc");
                }

                try {

                    progress.setMensagem("Obtendo lista de clientes, aguarde...");
                    // The same client list feeds both the report beans here and the export DTOs
                    // further down.
                    List<Pessoa> clientes = relatorioController.getClientes(where.toString());
                    List<ListaPessoa> listaPessoas = clientes
                            .stream()
                            .map(Pessoa::toListaPessoa)
                            .collect(Collectors.toList());

                    progress.setMensagem("Preparando relatório, aguarde...");

                    // The report is filled on every successful run, even when only exporting. An
                    // empty parameter map is passed.
                    JRDataSource dataSource = new JRBeanCollectionDataSource(listaPessoas);
                    JasperPrint jpPrint = JasperFillManager.fillReport(JasperUtil.loadReport("REP14.jasper"), new HashMap<>(), dataSource);
                    // Export runs only when the box is checked and a file was chosen in this run.
                    if (jcbExportarExcel.isSelected() && selecionadoArquivo) {
                        progress.setMensagem("Exportando para Excel, aguarde...");
                        // Field names are handed to ExportUtil together with the DTO class and the
                        // sheet name "Clientes".
                        List<String> camposExportar = new ArrayList<>();
                        camposExportar.add("id");
                        camposExportar.add("tipo");
                        camposExportar.add("nome");
                        camposExportar.add("fantasia");
                        camposExportar.add("cpfCnpj");
                        camposExportar.add("ie");
                        camposExportar.add("telefone1");
                        camposExportar.add("telefone2");
                        camposExportar.add("endereco");
                        camposExportar.add("numero");
                        camposExportar.add("bairro");
                        camposExportar.add("cidade");
                        camposExportar.add("uf");
                        camposExportar.add("cep");
                        camposExportar.add("email");
                        camposExportar.add("dataUltimaCompra");
                        camposExportar.add("vlrUltimaCompra");
                        camposExportar.add("dataNascimento");
                        camposExportar.add("dataCadastro");
                        camposExportar.add("inativo");

                        List<info.valnodor.erp.dto.pessoa.PessoaExportaDTO> produtosExportarExcel = clientes
                                .stream()
                                .map(Pessoa::toPessoaExportaDTO)
                                .collect(Collectors.toList());
                        // The workbook is built fully in memory as bytes before anything is
                        // written to disk.
                        byte[] arquivo = ExportUtil.exportToFastExcel(produtosExportarExcel, info.valnodor.erp.dto.pessoa.PessoaExportaDTO.class, "Clientes", camposExportar);
                        progress.setMensagem("Salvando arquivo, aguarde...");
                        // FileUtils creates any missing parent directories and replaces an
                        // existing file at that path.
                        FileUtils.writeByteArrayToFile(outputFile, arquivo);
                        // get() waits for the user's answer. Only SIM opens the file, using the
                        // desktop's default handler for .xlsx.
                        ENotificacao.TipoRetorno tipoRetorno = ENotificacao.monta(ENotificacao.Tipo.PERGUNTAR, "Exportação", "Exportação finalizada, deseja abrir arquivo exportado?").get();
                        if (tipoRetorno == ENotificacao.TipoRetorno.SIM) {
                            Desktop.getDesktop().open(outputFile);
                        }
                        jbVisualizar.setEnabled(true);
                        progress.dispose();
                    } else if (!jcbExportarExcel.isSelected()) {
                        progress.dispose();
                        jbVisualizar.setEnabled(true);
                        PrinterService.dialog(jpPrint, "Relatório Clientes");
                    } else {
                        progress.dispose();
                        jbVisualizar.setEnabled(true);
                    }
                } catch (Exception ex) {
                    progress.dispose();
                    jbVisualizar.setEnabled(true);
                    DialogException.open("Problemas ao exibir relatório", ex).get();
                }

                // The worker produces no value; all results are shown through dialogs or the
                // written file.
                return null;
            }
        };
        worker.execute();
    }                                            

    private void jbFecharActionPerformed(ActionEvent evt) {
        // dispose fires the internal-frame closed event, which clears the shared instance.
        dispose();
    }

    private void jbPesquisaCidadesActionPerformed(ActionEvent evt) {
        pesquisarCidade();
    }

    /**
     * Clearing cidade removes the city condition from the next report as well as emptying both
     * display fields.
     */
    private void jbRemoverCidadeActionPerformed(ActionEvent evt) {
        cidade = null;
        jtfNomeCidade.setText("");
        jtfUF.setText("");
    }

    private void pesquisarCidade() {
        // A null result leaves the current city and both fields unchanged. Otherwise the new city
        // replaces the old one and fills the name and UF boxes.
        Cidade cidadePesquisa = FrmPesquisaCidades.getCidade();
        if (cidadePesquisa != null) {
            cidade = cidadePesquisa;
            jtfNomeCidade.setText(cidadePesquisa.getNome());
            jtfUF.setText(cidadePesquisa.getUf());
        }
    }

}
