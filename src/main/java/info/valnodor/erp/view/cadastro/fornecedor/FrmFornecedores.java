/*
 * Shows supplier records from PessoaController in a read-only, sortable table, with a text filter
 * and actions to add, edit, delete or copy a supplier as a client. The constructor loads the
 * records once into the fornecedores list. Each key released in the search field re-filters that
 * cached list without going back to the database. Every row carries its Pessoa object in a last
 * "Fornecedor" column of zero width, and editar, excluir and the client copy read it back through
 * getColumn. getInstancia keeps one frame alive until it closes, and jTable and jtfPesquisar are
 * static, so they are shared through the class.
 */
package info.valnodor.erp.view.cadastro.fornecedor;

import info.valnodor.erp.components.glasspanepopup.alerts.MessageAlerts;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.PessoaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

public final class FrmFornecedores extends JInternalFrame {

    /**
     * The single open frame, or null. It is set by getInstancia and cleared by
     * formInternalFrameClosed, so opening the screen after a close builds a new frame and reloads
     * from the database.
     */
    private static FrmFornecedores instancia;

    private final PessoaController pessoaController = new PessoaController();
    /**
     * Holds the records from the last database load. Searching only filters this list, and it is
     * replaced only by carregarTabelaFornecedores(true), for example after a delete.
     */
    private List<Pessoa> fornecedores = new ArrayList<>();
    private Permissao permissao;

    @SuppressWarnings("unchecked")
    public FrmFornecedores() {
        initComponents();
        // Takes the first permission of the current user whose screen is "Cadastros-Fornecedores".
        // If there is none, a new Permissao is used, and its default flags decide what incluir,
        // editar and excluir allow.
        this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Cadastros-Fornecedores")).findFirst().orElse(new Permissao());
        // DefaultTableModel reports Object as the class of every column, so this renderer paints
        // all cells.
        jTable.setDefaultRenderer(Object.class, new StripedCellRenderer());
        // This must run after initComponents, because it fills jTable and reads jtfPesquisar and
        // jcbPesquisar. Passing true makes it fetch from the database.
        carregarTabelaFornecedores(true);
        jtfPesquisar.addAncestorListener(new RequestFocusListener());
    }


    public static FrmFornecedores getInstancia() {
        if (instancia == null) {
            instancia = new FrmFornecedores();
        }
        return instancia;
    }


    @SuppressWarnings("unchecked")
    private void initComponents() {

        jpmConsulta = new JPopupMenu();
        popAlterar = new JMenuItem();
        popExcluir = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        popTransformarEmCliente = new JMenuItem();
        jSeparator2 = new JPopupMenu.Separator();
        popSair = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jTable = new JTable();
        jPanel1 = new JPanel();
        jcbPesquisar = new JComboBox<>();
        jtfPesquisar = new JTextField();
        jbCancelar = new JButton();
        jbExcluir = new JButton();
        jbAlterar = new JButton();
        jbNovo = new JButton();

        jpmConsulta.setFocusCycleRoot(true);

        popAlterar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_edit_property_15px.png"))); // NOI18N
        popAlterar.setText("Alterar (F2)");
        popAlterar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popAlterar.setEnabled(true);
        popAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popAlterarActionPerformed(evt);
            }
        });
        jpmConsulta.add(popAlterar);

        popExcluir.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_15px.png"))); // NOI18N
        popExcluir.setText("Excluir (Del)");
        popExcluir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popExcluirActionPerformed(evt);
            }
        });
        jpmConsulta.add(popExcluir);
        jpmConsulta.add(jSeparator3);

        popTransformarEmCliente.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_clone_20px.png"))); // NOI18N
        popTransformarEmCliente.setText("Transformar em cliente");
        popTransformarEmCliente.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popTransformarEmCliente.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popTransformarEmClienteActionPerformed(evt);
            }
        });
        jpmConsulta.add(popTransformarEmCliente);
        jpmConsulta.add(jSeparator2);

        popSair.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_15px.png"))); // NOI18N
        popSair.setText("Fechar (Esc)");
        popSair.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        popSair.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popSairActionPerformed(evt);
            }
        });
        jpmConsulta.add(popSair);

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Fornecedores");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(915, 455));
        setPreferredSize(new Dimension(915, 455));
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
                formInternalFrameOpened(evt);
            }
        });

        // With sorting on, getSelectedRow and getValueAt both use view indexes. Reading the hidden
        // Pessoa from the selected row therefore still gives the supplier shown in that row after
        // a sort.
        jTable.setAutoCreateRowSorter(true);
        jTable.setModel(new DefaultTableModel(
            new Object[][] {

            },
            new String [] {
                "Código", "Nome", "Tipo", "Cpf/Cnpj", "Telefone", "Cidade", "Fornecedor"
            }
        ) {
            // No column is editable, so a double-click reaches jTableMouseClicked and opens the
            // editor instead of starting a cell edit.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new Color(204, 204, 204));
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
        // Code, type, document, phone and city get fixed widths, so the Nome column takes up
        // whatever width is left.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(2).setMinWidth(30);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(30);
            jTable.getColumnModel().getColumn(2).setMaxWidth(30);
            jTable.getColumnModel().getColumn(3).setMinWidth(120);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(120);
            jTable.getColumnModel().getColumn(3).setMaxWidth(120);
            jTable.getColumnModel().getColumn(4).setMinWidth(100);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(4).setMaxWidth(100);
            jTable.getColumnModel().getColumn(5).setMinWidth(120);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(120);
            jTable.getColumnModel().getColumn(5).setMaxWidth(120);
            // Zero width hides the Pessoa column but keeps it in the column model, so
            // getColumn("Fornecedor") can still find it.
            jTable.getColumnModel().getColumn(6).setMinWidth(0);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(6).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new Dimension(613, 50));

        jcbPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jcbPesquisar.setModel(new DefaultComboBoxModel<>(new String[] { "Nome", "Código", "Cpf/Cnpj", "Cidade" }));
        jcbPesquisar.setPreferredSize(new Dimension(85, 30));

        jtfPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfPesquisar.setMaximumSize(null);
        jtfPesquisar.setMinimumSize(null);
        jtfPesquisar.setPreferredSize(new Dimension(64, 30));
        // keyPressed handles the shortcuts before the text changes. keyReleased filters after the
        // typed character is already in the field.
        jtfPesquisar.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfPesquisarKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfPesquisarKeyReleased(evt);
            }
        });

        jbCancelar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbCancelar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_cancel_20px.png"))); // NOI18N
        jbCancelar.setText("Fechar (Esc)");
        jbCancelar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbCancelar.setDisabledIcon(null);
        // Buttons do not take focus, so focus stays in the search field or the table, where the
        // key listeners run the F1, F2, Del and Esc shortcuts.
        jbCancelar.setFocusable(false);
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        jbExcluir.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbExcluir.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_minus_20px.png"))); // NOI18N
        jbExcluir.setText("Excluir (Del)");
        jbExcluir.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbExcluir.setDisabledIcon(null);
        jbExcluir.setFocusable(false);
        jbExcluir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbExcluirActionPerformed(evt);
            }
        });

        jbAlterar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbAlterar.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_edit_property_20px.png"))); // NOI18N
        jbAlterar.setText("Alterar (F2)");
        jbAlterar.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbAlterar.setDisabledIcon(null);
        jbAlterar.setFocusable(false);
        jbAlterar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbAlterarActionPerformed(evt);
            }
        });

        jbNovo.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jbNovo.setIcon(new ImageIcon(getClass().getResource("/icons/icons8_add_20px_1.png"))); // NOI18N
        jbNovo.setText("Novo (F1)");
        jbNovo.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        jbNovo.setDisabledIcon(null);
        jbNovo.setFocusable(false);
        jbNovo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbNovoActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The combo box has a fixed width of 95 and the search field stretches from 325 upward, so
        // the field absorbs extra width when the frame is resized.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jcbPesquisar, -2, 95, -2)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jtfPesquisar, -1, 325, Short.MAX_VALUE)
                    .addGap(9, 9, 9)
                    .addComponent(jbNovo)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jbAlterar)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jbExcluir)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jbCancelar)
                    .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE, false)
                            .addComponent(jbExcluir, -2, 30, -2)
                            .addComponent(jbCancelar, -2, 30, -2)
                            .addComponent(jbAlterar, -2, 30, -2)
                            .addComponent(jbNovo, -2, 30, -2))
                        .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                            .addComponent(jtfPesquisar, Alignment.LEADING, -1, -1, -2)
                            .addComponent(jcbPesquisar, Alignment.LEADING, -1, -1, -2)))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        pack();
    }

    private void jbNovoActionPerformed(ActionEvent evt) {
        incluir();
    }

    private void jbCancelarActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    private void jbAlterarActionPerformed(ActionEvent evt) {
        editar();
    }

    private void jbExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    /**
     * A double-click with any button opens the editor for the selected row. A single right-click
     * first selects the cell under the pointer, so the popup actions work on that row. If the
     * pointer is below the last row, the old selection stays and the popup still opens.
     */
    private void jTableMouseClicked(MouseEvent evt) {
        if (evt.getClickCount() == 2) {
            editar();
        }

        if (evt.getClickCount() == 1 && evt.getButton() == MouseEvent.BUTTON3) {
            int col = jTable.columnAtPoint(evt.getPoint());
            int row = jTable.rowAtPoint(evt.getPoint());

            if (col != -1 && row != -1) {
                jTable.setColumnSelectionInterval(col, col);
                jTable.setRowSelectionInterval(row, row);
            }

            jpmConsulta.show(jTable, evt.getX(), evt.getY());
        }
    }

    /**
     * Re-filters the cached list on every key release without querying the database. Because it
     * rebuilds the rows, the first row is selected again each time.
     */
    private void jtfPesquisarKeyReleased(KeyEvent evt) {
        carregarTabelaFornecedores(false);
    }

    /**
     * Up and Down move focus to the table so the arrows browse the rows. The non-short-circuit |
     * evaluates both comparisons but gives the same result as ||.
     */
    private void jtfPesquisarKeyPressed(KeyEvent evt) {
        eventos(evt);

        if (evt.getKeyCode() == KeyEvent.VK_UP | evt.getKeyCode() == KeyEvent.VK_DOWN) {
            jTable.requestFocus();
        }
    }

    /**
     * Any key other than Up or Down sends focus back to the search field, so typing while the
     * table has focus goes on filtering.
     */
    private void jTableKeyPressed(KeyEvent evt) {
        eventos(evt);

        if (evt.getKeyCode() != KeyEvent.VK_UP && evt.getKeyCode() != KeyEvent.VK_DOWN) {
            jtfPesquisar.requestFocus();
        }
    }

    private void formInternalFrameOpened(InternalFrameEvent evt) { /*  Não Utilizado  */ }

    /**
     * Clearing the singleton lets getInstancia build a new frame the next time the screen opens.
     */
    private void formInternalFrameClosed(InternalFrameEvent evt) {
        instancia = null;
    }

    /**
     * Goes through the button's listener, which ends in editar and its permission check.
     */
    private void popAlterarActionPerformed(ActionEvent evt) {
        jbAlterar.doClick();
    }

    private void popExcluirActionPerformed(ActionEvent evt) {
        excluir();
    }

    /**
     * Does nothing if no row is selected. After confirmation it asks the controller to copy the
     * record from the FORNECEDOR type to CLIENTE, then shows a success message. The table is not
     * reloaded.
     */
    private void popTransformarEmClienteActionPerformed(ActionEvent evt) {
        int linha = jTable.getSelectedRow();
        if (linha != -1) {
            Pessoa pessoa = (Pessoa) jTable.getValueAt(linha, getColumn("Fornecedor"));
            int retorno = JOptionPane.showConfirmDialog(FrmPrincipal.getInstancia(), "Deseja realmente transformar em cliente o fornecedor " + pessoa.getId() + "?", "Atenção", JOptionPane.YES_NO_OPTION);
            if (retorno == JOptionPane.YES_OPTION) {
                pessoaController.duplicate(pessoa.getId(), Pessoa.TipoPessoa.FORNECEDOR, Pessoa.TipoPessoa.CLIENTE);
                JOptionPane.showMessageDialog(null, "Cadastrado criado com sucesso!");
            }
        }
    }

    private void popSairActionPerformed(ActionEvent evt) {
        this.dispose();
    }


    /**
     * Shortcut handler shared by the search field and the table: F1 adds, F2 edits, Delete removes
     * and Esc closes. More than one action can run only if a single key matched several codes, and
     * none does.
     */
    private void eventos(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_F1) {
            incluir();
        }
        if (evt.getKeyCode() == KeyEvent.VK_F2) {
            editar();
        }
        // In the search field, Delete removes the supplier only when the field is empty or Ctrl
        // is held, so deleting characters does not ask.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE
                && (!(evt.getComponent() instanceof JTextField textField) || textField.getText().isEmpty() || evt.isControlDown())) {
            excluir();
        }
        // dispose closes the frame, which fires internalFrameClosed and clears the singleton.
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
           this.dispose();
        }
    }

    /**
     * A new FrmCadFornecedor with no argument opens a blank form. Without the include permission,
     * only a notification is shown.
     */
    private void incluir() {
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(false, true, new FrmCadFornecedor());
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public, so other screens can trigger it. It needs the alter permission and a selected row,
     * and it passes the Pessoa from the hidden column to FrmCadFornecedor.
     */
    public void editar() {
        if (permissao.isAlterar()) {
            int linha = jTable.getSelectedRow();

            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
            } else {
                Pessoa fornecedor = (Pessoa) jTable.getValueAt(linha, getColumn("Fornecedor"));
                FrmPrincipal.carregarTela(false, true, new FrmCadFornecedor(fornecedor));
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Deleting passes three checks in order: the delete permission, a selected row, then the
     * controller confirming the supplier has no document movements. Only then is the user asked.
     * On yes, the record is deleted and the list is reloaded from the database, which selects the
     * first row again.
     */
    private void excluir() {
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();

            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                Pessoa fornecedor = (Pessoa) jTable.getValueAt(linha, getColumn("Fornecedor"));

                if (pessoaController.isNaoMovimentouDoc(Pessoa.TipoPessoa.FORNECEDOR, fornecedor.getId())) {
                    int result = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);

                    if (result == JOptionPane.YES_OPTION) {
                        pessoaController.delete(fornecedor);
                        carregarTabelaFornecedores(true);
                    }
                } else {
                    MessageAlerts.getInstance().showMessage("Ação negada", "Fornecedor está presente em movimentações de documentos, não pode ser excluído!", MessageAlerts.MessageType.WARNING);
                }
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Looks up a column by its header text and returns its view index, which suits getValueAt.
     * TableColumnModel.getColumnIndex throws IllegalArgumentException if no column has that
     * header.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }


    /**
     * With buscarNoBanco false it only re-filters the cached list. Either way the model is cleared
     * first and rebuilt from the list, and any exception is printed and shown in a dialog. If an
     * exception occurs, the table may be left empty or only partly filled.
     */
    public void carregarTabelaFornecedores(boolean buscarNoBanco) {
        try {
            if (buscarNoBanco) {
                this.fornecedores = pessoaController.getAll(Pessoa.TipoPessoa.FORNECEDOR);
            }
            DefaultTableModel table = (DefaultTableModel) jTable.getModel();
            table.setRowCount(0);

            // > Pesquisar
            String buscar = jtfPesquisar.getText().trim();
            // Each filter applies only when the trimmed search text is not blank; otherwise every
            // record passes. Nome matches, ignoring case, against nome or fantasia. Código needs
            // an exact match with the unpadded id, so "7" finds id 7 but "00007" does not.
            // Cpf/Cnpj strips non-digits only from the stored value: "123456" finds
            // "123.456.789-00", but "123.456" finds nothing. Cidade matches case-sensitively, and
            // records without a city always pass. Rows show the id padded to five digits (42
            // becomes "00042") and the city as "name / UF".
            fornecedores.stream()
                    .filter(c -> {
                        // The selected item is compared with the literal combo labels, so renaming
                        // an entry in the jcbPesquisar model without changing these strings turns
                        // that filter off.
                        if (jcbPesquisar.getSelectedItem().equals("Nome") && StringUtils.isNotBlank(buscar)) {
                            return StringUtils.trimToEmpty(c.getNome()).toLowerCase().contains(buscar.toLowerCase()) ||
                                    StringUtils.trimToEmpty(c.getFantasia()).toLowerCase().contains(buscar.toLowerCase());
                        } else if (jcbPesquisar.getSelectedItem().equals("Código") && StringUtils.isNotBlank(buscar)) {
                            return c.getId().toString().equals(buscar);
                        } else if (jcbPesquisar.getSelectedItem().equals("Cpf/Cnpj") && StringUtils.isNotBlank(buscar)) {
                            return StringUtils.trimToEmpty(c.getCpfCnpj()).replaceAll("\\D", "").contains(buscar);
                        } else if (jcbPesquisar.getSelectedItem().equals("Cidade") && c.getCidade().isPresent() && StringUtils.isNotBlank(buscar)) {
                            return StringUtils.trimToEmpty(c.getCidade().get().getNome()).contains(buscar);
                        }
                        return true;
                    })
                    .forEach(f -> table.addRow(new Object[]{
                            String.format("%05d", f.getId()),
                        f.getNome(),
                        f.getTipo(),
                        f.getCpfCnpj(),
                        f.getTelefone1(),
                        f.getCidade().isPresent() ? f.getCidade().get().getNome() + " / " + f.getCidade().get().getUf() : "",
                            f
                    }));

            // > Select 1° registro
            if (jTable.getRowCount() > 0) {
                // Selecting the first row lets F2 or Delete work right after a load or a search
                // without a click.
                jTable.setRowSelectionInterval(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Não foi possível buscar clientes, motivo:\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JPopupMenu.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    /**
     * Static, so all frames of this class share the same table and search field.
     */
    public static JTable jTable;
    private JButton jbAlterar;
    private JButton jbCancelar;
    private JButton jbExcluir;
    private JButton jbNovo;
    /**
     * Raw type. Its items are the four search labels set in initComponents, and
     * carregarTabelaFornecedores compares them as strings.
     */
    private JComboBox jcbPesquisar;
    private JPopupMenu jpmConsulta;
    public static JTextField jtfPesquisar;
    private JMenuItem popAlterar;
    private JMenuItem popExcluir;
    private JMenuItem popSair;
    private JMenuItem popTransformarEmCliente;

}
