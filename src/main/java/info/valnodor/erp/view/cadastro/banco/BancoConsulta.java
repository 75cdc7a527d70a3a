/*
 * Shows bank records (Banco) in a sortable table inside an internal frame, filtered by a text
 * field and a combo that chooses between description and code. carregarTabela turns the search
 * text into a SQL condition fragment, passes it to BancoController.getAll and refills the
 * ObjectTableModel; typing triggers it through a 500 ms timer and on each key release. The new,
 * edit and delete actions each check a Permissao looked up once in the constructor for the screen
 * "Cadastros-Bancos". One shared frame lives in a static field handed out by getInstancia and
 * cleared when the frame closes, so the next request builds a fresh one.
 */
package info.valnodor.erp.view.cadastro.banco;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.BancoController;
import info.valnodor.erp.entity.Banco;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.util.TableColumnAdjuster;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BancoConsulta extends JInternalFrame {

    private final static Logger log = LoggerFactory.getLogger("FrmBancos");
    /**
     * Single instance returned by getInstancia; formInternalFrameClosed sets it back to null, so a
     * closed frame is never handed out again.
     */
    private static BancoConsulta frmBancos;
    private final BancoController bancoController = new BancoController();
    /**
     * Permission for this screen, fixed at construction; if the user has no entry for the screen,
     * a plain new Permissao is used, so the actions then follow that class's default flags.
     */
    private Permissao permissao;

    AnnotationResolver resolverBancos = new AnnotationResolver(Banco.class);
    /**
     * The spec maps Banco's id and descricao properties to the headers "Código" and "Descrição",
     * in that column order (0 and 1), resolved through annotations on Banco.
     */
    final ObjectTableModel<Banco> tableModelBancos = new ObjectTableModel<>(resolverBancos, "id:Código,descricao:Descrição");

    public BancoConsulta() {
        initComponents();
        // Runs after initComponents and needs FrmPrincipal.getUsuarioAtual() to be set; the first
        // permission whose screen name matches exactly wins, and later duplicates are ignored.
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Bancos"))
                .findFirst().orElse(new Permissao());
        // Replaces the placeholder DefaultTableModel from initComponents; because the table
        // auto-creates a row sorter, a new sorter is built for this model too.
        jTable.setModel(tableModelBancos);

        StripedCellRenderer renderer = new StripedCellRenderer();
        jTable.setDefaultRenderer(Object.class, renderer);
        // Renderers are assigned after setModel because setting the model rebuilds the columns;
        // setting the renderer on each column as well means every column uses the striped renderer
        // whatever class it reports.
        IntStream.range(0, jTable.getColumnCount())
                .forEach(i -> jTable.getColumnModel().getColumn(i).setCellRenderer(renderer));

        // Added as an ancestor listener, so it reacts when the search field is added to or removed
        // from a displayed hierarchy.
        jtfPesquisar.addAncestorListener(new RequestFocusListener());

        // Debounce for typing: the timer fires once, 500 ms after its last restart, on the Swing
        // event thread. Typing "Ita" in quick keystrokes restarts it three times and reloads once.
        final Timer timer = new Timer(500, null);
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabela());

        // All three document events restart the timer, so inserts, deletions and attribute changes
        // to the search text all lead to a delayed reload.
        jtfPesquisar.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                timer.restart();
            }
        });

        // First load runs with an empty search field, so no condition is added and every bank the
        // controller returns is listed.
        carregarTabela();
    }

    /**
     * Returns the same frame until it is closed; after internalFrameClosed the next call builds a
     * new one, which reads the permission and the data again.
     */
    public static BancoConsulta getInstancia() {
        if (frmBancos == null) {
            frmBancos = new BancoConsulta();
        }
        return frmBancos;
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel1 = new JPanel();
        jcbPesquisar = new JComboBox<>();
        jtfPesquisar = new JTextField();
        jbBuscar = new ButtonPesquisar();
        jbFechar = new ButtonFechar();
        jbExcluir = new ButtonExcluir();
        jbAlterar = new ButtonAlterar();
        jbNovo = new ButtonNovo();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Bancos");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMaximumSize(null);
        setMinimumSize(new Dimension(794, 445));
        setPreferredSize(new Dimension(794, 445));
        // Only the opened and closed events call handlers; the closed handler is what frees the
        // single instance.
        addInternalFrameListener(new InternalFrameListener() {
            public void internalFrameOpened(InternalFrameEvent evt) {
                formInternalFrameOpened(evt);
            }

            public void internalFrameClosing(InternalFrameEvent evt) {
            }

            public void internalFrameClosed(InternalFrameEvent evt) {
                formInternalFrameClosed(evt);
            }

            public void internalFrameIconified(InternalFrameEvent evt) {
            }

            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }

            public void internalFrameActivated(InternalFrameEvent evt) {
            }

            public void internalFrameDeactivated(InternalFrameEvent evt) {
            }
        });

        // Clicking a header sorts the view only, so view row indexes can differ from model
        // indexes; editar and excluir convert them for that reason.
        jTable.setAutoCreateRowSorter(true);
        // Placeholder model with four empty rows; the constructor replaces it with
        // tableModelBancos right after this method returns.
        jTable.setModel(new DefaultTableModel(
                new Object [][] {
                        {null, null},
                        {null, null},
                        {null, null},
                        {null, null}
                },
                new String [] {
                        "Código", "Descrição"
                }
        ) {
            // Both columns are read-only, so a double click opens the editor form instead of
            // starting in-cell editing.
            boolean[] canEdit = new boolean [] {
                    false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        jTable.setGridColor(new Color(204, 204, 204));
        // Single selection lets editar and excluir act on exactly one row through getSelectedRow.
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTableMouseClicked(evt);
            }
        });
        jTable.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jTableKeyPressed(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        // Fixes column 0 at 70 pixels for the placeholder model's columns.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(70);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(70);
            jTable.getColumnModel().getColumn(0).setMaxWidth(70);
        }

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        // UIManager returns null when the look and feel has no "Panel.bottom" key, and a null
        // background makes the panel use its parent's.
        jPanel1.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 10, 6, 10));
        jPanel1.setPreferredSize(new Dimension(869, 100));

        jcbPesquisar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // These labels must match the case labels in carregarTabela character for character;
        // "Descrição" is first, so description search is the default.
        jcbPesquisar.setModel(new DefaultComboBoxModel<>(new String[] { "Descrição", "Código" }));
        jcbPesquisar.setFocusable(false);
        jcbPesquisar.setPreferredSize(new Dimension(87, 35));

        jtfPesquisar.setFont(new java.awt.Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfPesquisar.setMinimumSize(new Dimension(6, 27));
        jtfPesquisar.setPreferredSize(new Dimension(64, 35));
        // Key presses go to eventos for Escape, while key releases reload the table at once, in
        // addition to the delayed reload from the document timer.
        jtfPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfPesquisarKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfPesquisarKeyReleased(evt);
            }
        });

        jbBuscar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbBuscarActionPerformed(evt);
            }
        });

        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        // Top row: combo at 95 pixels and a text field that takes the remaining width. Bottom row:
        // search button on the left, a gap that grows from 119 pixels, then new, edit, delete and
        // close pushed to the right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jcbPesquisar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jtfPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED, 119, Short.MAX_VALUE)
                                                .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(ComponentPlacement.RELATED)
                                                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jcbPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jtfPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        // Sizes the frame to its preferred size of 794 by 445 set above.
        pack();
    }

    private void jTableMouseClicked(MouseEvent evt) {
        // The first click of a double click has already selected the row, so editar opens the row
        // that was clicked.
        if (evt.getClickCount() == 2) {
            editar();
        }
    }

    private void jtfPesquisarKeyReleased(KeyEvent evt) {
        // Fires on every key release, including keys that leave the text unchanged such as arrows
        // or Shift.
        carregarTabela();
    }

    private void formInternalFrameOpened(InternalFrameEvent evt) {

    }

    private void formInternalFrameClosed(InternalFrameEvent evt) {
        // Clearing the static field here makes getInstancia create a new frame after this one is
        // closed or disposed.
        frmBancos = null;
    }

    private void jtfPesquisarKeyPressed(KeyEvent evt) {
        eventos(evt);
    }

    private void jTableKeyPressed(KeyEvent evt) {
        eventos(evt);
    }

    private void jbBuscarActionPerformed(ActionEvent evt) {
        carregarTabela();
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        // Disposing the frame fires internalFrameClosed, which resets the single instance.
        this.dispose();
    }

    private void jbExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    private void jbAlterarActionPerformed(ActionEvent evt) {
        editar();
    }

    private void jbNovoActionPerformed(ActionEvent evt) {
        incluir();
    }

    /**
     * The search field and the table both send key presses here, so Escape in either one closes
     * the frame; other keys are ignored.
     */
    private void eventos(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                this.dispose();
                break;
        }
    }

    private void incluir() {
        if (permissao.isIncluir()) {
            // Opens an empty BancoForm; without the include right an "Ação negada" notice is shown
            // and no form opens.
            FrmPrincipal.carregarTela(false, true, new BancoForm());
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public, so callers other than the button and the double click can open the editor for the
     * current selection; it checks the edit right before looking at the selection.
     */
    public void editar() {
        if (permissao.isAlterar()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
            } else {
                // the table may be sorted, so map the view row to the model row
                Banco banco = tableModelBancos.getValue(jTable.convertRowIndexToModel(linha));
                FrmPrincipal.carregarTela(false, true, new BancoForm(banco));
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Needs the delete right, a selected row and a "Yes" in the confirm dialog; "No" or closing
     * the dialog leaves the data untouched. After a delete the table is reloaded from the
     * controller.
     */
    private void excluir() {
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                // the table may be sorted, so map the view row to the model row
                Banco banco = tableModelBancos.getValue(jTable.convertRowIndexToModel(linha));
                int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    bancoController.delete(banco);
                    carregarTabela();
                }
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO,
                    "Ação negada",
                    "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public, so other screens can refresh this list. A blank or whitespace-only search sends an
     * empty condition and lists every bank.
     */
    public void carregarTabela() {
        try {
            String buscar = jtfPesquisar.getText().trim();
            StringBuilder where = new StringBuilder();
            if (StringUtils.isNotBlank(buscar)) {
                // Each fragment begins with AND and uses the alias b, so it only fits a query that
                // already has a WHERE clause and that alias.
                switch (jcbPesquisar.getSelectedItem().toString()) {
                    case "Descrição":
                        // quotes are doubled so the text stays inside the literal
                        where.append("AND b.descricao like '%").append(buscar.replace("'", "''")).append("%'\n");
                        break;
                    case "Código":
                        // Only digits are kept: "12a3" becomes "123" and yields "AND b.id = 123".
                        // Text with no digits, such as "abc", adds no condition, so all banks are
                        // shown.
                        String codigo = buscar.replaceAll("\\D", "");
                        if (StringUtils.isNotBlank(codigo)) {
                            where.append("AND b.id = ").append(codigo).append("\n");
                        }
                        break;
                }
            }

            // The model is cleared before the query, so if getAll throws, the table stays empty
            // and the error dialog opens.
            tableModelBancos.clear();
            List<Banco> bancos = bancoController.getAll(where);
            bancos.forEach(tableModelBancos::add);

            // Column widths are fitted to the new content after every reload.
            TableColumnAdjuster tableColumnAdjuster = new TableColumnAdjuster(jTable);
            tableColumnAdjuster.adjustColumns();

            // Selects the first view row, which is the first row in sorted order when a sort is
            // active, so edit and delete have a target right after a reload.
            if (jTable.getRowCount() > 0) {
                jTable.setRowSelectionInterval(0, 0);
            }
        } catch (Exception ex) {
            DialogException.open("Problemas ao consultar bancos", ex).get();
        }
    }

    private ButtonAlterar jbAlterar;
    private ButtonPesquisar jbBuscar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonNovo jbNovo;
    private JComboBox jcbPesquisar;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    /**
     * Static, so the field belongs to the class rather than to each frame; each new instance
     * assigns its own table here in initComponents.
     */
    public static JTable jTable;
    private JTextField jtfPesquisar;

}
