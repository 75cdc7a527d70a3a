/*
 * Shows every company in a sortable table inside an internal frame, loading rows from
 * EmpresaService into an ObjectTableModel. Refresh, create, edit and delete can be reached from
 * the buttons, from shortcut keys, and edit also from a double-click. The user's permission for
 * the "Parametros-Empresas" screen enables or disables the buttons and is checked again inside
 * each action. getInstance keeps one frame alive until it is closed. The constructor builds the
 * components first, then applies permissions, table setup and layout, and loads the data last.
 */
package info.valnodor.erp.view.cadastro.empresa;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.SpringContext;
import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.dto.empresa.EmpresaListagemDTO;
import info.valnodor.erp.service.EmpresaService;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;

import net.miginfocom.swing.MigLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmpresaConsulta extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger(EmpresaConsulta.class);
    /**
     * Holds the frame returned by getInstance; the close listener resets it to null so the next
     * call builds a fresh frame.
     */
    private static info.valnodor.erp.view.cadastro.empresa.EmpresaConsulta instance;
    private final EmpresaService empresaService;
    private final info.valnodor.erp.entity.Permissao permissao;
    private final AnnotationResolver resolverEmpresas = new AnnotationResolver(EmpresaListagemDTO.class);
    /**
     * Each entry maps a DTO property path to a column header; nested paths such as cidade.nome
     * read through the city object, and the headers must match the names passed to adjustColumn in
     * configureTable.
     */
    private final ObjectTableModel<EmpresaListagemDTO> tableModelEmpresas = new ObjectTableModel<>(resolverEmpresas,
            "id:Código,nome:Razão Social/Nome,fantasia:Fantasia,tipo:Tipo,cpfCnpj:CPF/CNPJ,telefone1:Telefone,cidade.nome:Nome Cidade,cidade.uf:UF"
    );

    private JTable jTable;
    private ButtonNovo jbNovo;
    private ButtonAlterar jbAlterar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonPesquisar jbAtualizar;
    private JScrollPane jScrollPane1;

    public EmpresaConsulta() {
        super.setTitle("Consulta de Empresas");
        super.setClosable(true);
        super.setIconifiable(true);
        super.setMaximizable(true);
        super.setResizable(true);
        // requireNonNull makes construction fail with a NullPointerException if the icon resource
        // is missing.
        super.setFrameIcon(new ImageIcon(Objects.requireNonNull(getClass().getResource("/icons/icon.png"))));

        // The same Dimension is used for both minimum and preferred size, so the frame opens at
        // its smallest allowed size.
        Dimension minimumSize = new Dimension(941, 455);
        super.setMinimumSize(minimumSize);
        super.setPreferredSize(minimumSize);

        // Without this reset, getInstance would keep returning a frame that has already been
        // disposed.
        super.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                instance = null;
            }
        });

        // The service is looked up in the Spring context because the frame is created with new
        // rather than by Spring.
        this.empresaService = SpringContext.getBean(EmpresaService.class);
        // Takes the first permission whose screen is "Parametros-Empresas". If none matches, a new
        // Permissao is used, and its default flags decide every action.
        this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Parametros-Empresas"))
                .findFirst()
                .orElse(new info.valnodor.erp.entity.Permissao());

        // initComponents must run first, because the later steps use jTable and the buttons.
        initComponents();
        configurePermissions();
        configureTable();
        configureLayout();
        carregarTabela();
    }

    /**
     * Creates the frame lazily and returns that same frame on every call until it is closed.
     */
    public static info.valnodor.erp.view.cadastro.empresa.EmpresaConsulta getInstance() {

        if (instance == null) {
            instance = new info.valnodor.erp.view.cadastro.empresa.EmpresaConsulta();
        }
        return instance;
    }

    private void initComponents() {
        jTable = new JTable();
        jScrollPane1 = new JScrollPane(jTable);
        jbNovo = new ButtonNovo();
        jbAlterar = new ButtonAlterar();
        jbExcluir = new ButtonExcluir();
        jbFechar = new ButtonFechar();
        jbAtualizar = new ButtonPesquisar();

        // The buttons call the same methods as the shortcut keys in handleKeyEvent.
        jbNovo.addActionListener(e -> incluir());
        jbAlterar.addActionListener(e -> editar());
        jbExcluir.addActionListener(e -> excluir());
        jbFechar.addActionListener(e -> dispose());
        jbAtualizar.addActionListener(e -> carregarTabela());

        jTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                // Only a click count of exactly 2 opens the editor; a third rapid click reports 3
                // and is ignored.
                if (evt.getClickCount() == 2) {
                    editar();
                }
            }
        });

        jTable.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                handleKeyEvent(evt);
            }
        });
    }

    /**
     * Disabling a button does not block keys or double-clicks, so incluir, editar and excluir
     * check the permission again.
     */
    private void configurePermissions() {
        jbNovo.setEnabled(permissao.isIncluir());
        jbAlterar.setEnabled(permissao.isAlterar());
        jbExcluir.setEnabled(permissao.isExcluir());
    }

    private void configureTable() {
        jTable.setModel(tableModelEmpresas);
        // The row sorter lets view order differ from model order, so editar and excluir convert
        // the selected index with convertRowIndexToModel.
        jTable.setAutoCreateRowSorter(true);
        // With auto-resize off, column widths come from the adjuster and the scroll pane scrolls
        // horizontally when they overflow.
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        var renderer = new StripedCellRenderer();
        // Setting the renderer on every column, as well as the default for Object, also covers
        // columns whose class has its own default renderer.
        jTable.setDefaultRenderer(Object.class, renderer);
        IntStream.range(0, jTable.getColumnCount())
                .forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        var tableColumnAdjuster = new TableColumnAdjuster(jTable, 6);
        tableColumnAdjuster.setDynamicAdjustment(true);
        tableColumnAdjuster.adjustColumn("Código", 30);              // ID
        tableColumnAdjuster.adjustColumn("Razão Social/Nome", 200);  // Razão social/nome
        tableColumnAdjuster.adjustColumn("Fantasia", 200);           // Fantasia
        tableColumnAdjuster.adjustColumn("Tipo", 20);                // Tipo (campo curto)
        tableColumnAdjuster.adjustColumn("CPF/CNPJ", 100);           // CPF ou CNPJ
        tableColumnAdjuster.adjustColumn("Telefone", 100);           // Telefone
        tableColumnAdjuster.adjustColumn("Nome Cidade", 200);        // Nome da cidade
        tableColumnAdjuster.adjustColumn("UF", 40);
    }

    private void configureLayout() {
        // One growing column; the first row grows to hold the table and the second is a 50-pixel
        // row for the button panel.
        setLayout(new MigLayout("", "[grow]", "[grow][50]"));
        add(jScrollPane1, "grow, wrap");
        add(createButtonPanel(), "growx");
    }

    private JPanel createButtonPanel() {
        // The first column grows, which pushes Atualizar to the left and the other four buttons to
        // the right.
        JPanel panel = new JPanel(new MigLayout("insets 6 12 6 12", "[grow][][][][][]", "[]"));
        panel.setBackground(UIManager.getColor("Panel.bottom"));

        panel.add(jbAtualizar, "cell 0 0, align left");
        panel.add(jbNovo, "cell 1 0, align right");
        panel.add(jbAlterar, "cell 2 0, align right");
        panel.add(jbExcluir, "cell 3 0, align right");
        panel.add(jbFechar, "cell 4 0, align right");

        return panel;
    }

    private void handleKeyEvent(KeyEvent evt) {
        // F5 refreshes, F1 creates, F2 edits, Escape closes and Delete removes; all other keys do
        // nothing.
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_F5 -> carregarTabela();
            case KeyEvent.VK_F1 -> incluir();
            case KeyEvent.VK_F2 -> editar();
            case KeyEvent.VK_ESCAPE -> dispose();
            case KeyEvent.VK_DELETE -> excluir();
        }
    }

    private void incluir() {
        if (permissao.isIncluir()) {
            // Opens an empty form, with no DTO passed in.
            FrmPrincipal.carregarTela(false, true, new EmpresaForm());
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    public void editar() {
        if (!permissao.isAlterar()) {
            ENotificacao.monta(ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
            return;
        }
        // getSelectedRow returns -1 when nothing is selected, which leads to the prompt below.
        int linha = jTable.getSelectedRow();

        if (linha < 0) {

            JOptionPane.showMessageDialog(this,
                    "Selecione o item que deseja Editar!");

        } else {

            // a tabela pode estar ordenada: converte o índice da visão para o do modelo
            EmpresaListagemDTO empresa = tableModelEmpresas.getValue(jTable.convertRowIndexToModel(linha));

            // Opens the form with the DTO from the selected row.
            FrmPrincipal.carregarTela(false, true,
                    new EmpresaForm(empresa));
        }
    }

    private void excluir() {
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();

            if (linha < 0) {

                JOptionPane.showMessageDialog(this,
                        "Selecione o item que deseja Excluir!",
                        "Atenção", JOptionPane.INFORMATION_MESSAGE);

            } else {

                int result;
                // Reads the DTO before the confirmation dialog, using the model index so sorting
                // cannot point at the wrong company.
                var empresaListagemDTO = tableModelEmpresas.getValue(jTable.convertRowIndexToModel(linha));

                // Only YES deletes; NO or closing the dialog leaves the data unchanged.
                result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?",
                        "Excluir", JOptionPane.YES_NO_OPTION);

                if (result == JOptionPane.YES_OPTION) {
                    // Deletes by id, then reloads so the removed row disappears from the table.
                    empresaService.delete(empresaListagemDTO.getId());
                    carregarTabela();
                }
            }
        } else {
            // Unlike incluir and editar, which use ENotificacao, this denial is shown as a warning
            // dialog.
            JOptionPane.showMessageDialog(this, "Sem permissão para realizar exclusões!",
                    "Controle de permissões", JOptionPane.WARNING_MESSAGE);
        }
    }

    public void carregarTabela() {
        try {
            // The table is cleared before the fetch, so if findAll throws, the table stays empty
            // and the dialog shows the exception message.
            tableModelEmpresas.clear();

            List<EmpresaListagemDTO> empresas = empresaService.findAll();
            tableModelEmpresas.addAll(empresas);
            // Selecting the first view row gives F2 and Delete a target right away; with an empty
            // list nothing is selected, and editar falls back to its prompt.
            if (jTable.getRowCount() > 0)
                jTable.setRowSelectionInterval(0, 0);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Não foi possível buscar empresas, motivo:\n"
                            + e.getMessage(),
                    "Erro",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

}
