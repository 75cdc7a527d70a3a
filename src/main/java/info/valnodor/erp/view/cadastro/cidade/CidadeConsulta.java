/*
 * Shows a read-only, searchable table of cities and sends new, edit and delete actions to the city
 * form and controller, each allowed only when the current user's "Cadastros-Cidades" permission
 * has the matching flag. Function keys on the content pane's components, the buttons and a
 * double-click all lead into incluir, editar, excluir and carregarTabelaCidades. The reload builds
 * a where clause from the search text and the chosen field, fetches cities from the controller and
 * refills the table model. It also keeps the Cidade object in a zero-width last column so a
 * selected row can be mapped back to its entity. One shared instance is handed out by getInstancia
 * and cleared when the frame closes.
 */
package info.valnodor.erp.view.cadastro.cidade;

import info.valnodor.erp.components.button.ButtonAlterar;
import info.valnodor.erp.components.button.ButtonExcluir;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonNovo;
import info.valnodor.erp.components.button.ButtonPesquisar;
import info.valnodor.erp.components.renderer.StripedCellRenderer;
import info.valnodor.erp.components.util.RequestFocusListener;
import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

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

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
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

public final class CidadeConsulta extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCidades");
    /**
     * Shared frame handed out by getInstancia; formInternalFrameClosed sets it back to null so the
     * next request builds a new frame with a fresh permission lookup and reload.
     */
    private static CidadeConsulta FrmCidades = null;
    /**
     * Used both to list cities for the table and to delete the selected one.
     */
    private CidadeController cidadeController = new CidadeController();
    /**
     * Resolved once in the constructor, so permission changes take effect only when a new frame is
     * built; a user with no entry for this screen gets a default Permissao whose flags come from
     * that class.
     */
    private Permissao permissao;

    /**
     * initComponents must run first because the key listeners, renderer and document listener
     * below attach to the components it creates; the table is loaded last, once the search field
     * and field selector exist.
     */
    public CidadeConsulta() {
        this.initComponents();
        
        // Each component found gets its own listener, so the shortcuts work whichever of them has
        // focus; the lambda captures c so the Delete case can check that component's type.
        ErpUtil.findComponents(this.getRootPane().getContentPane(), JComponent.class).forEach(c -> {
            c.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent evt) {
                    // Escape calls dispose, which fires internalFrameClosed and so also clears the
                    // shared instance.
                    switch (evt.getKeyCode()) {
                        case KeyEvent.VK_F1:
                            incluir();
                            break;
                        case KeyEvent.VK_F2:
                            editar();
                            break;
                        case KeyEvent.VK_F5:
                            carregarTabelaCidades();
                            break;
                        case KeyEvent.VK_DELETE:
                            // In a text field, Delete removes the city only when the field is
                            // empty or Ctrl is held, so deleting characters does not ask.
                            if (!(c instanceof JTextField textField) || textField.getText().isEmpty() || evt.isControlDown()) {
                                excluir();
                            }
                            break;
                        case KeyEvent.VK_ESCAPE:
                            dispose();
                            break;
                    }
                }
            });
        });

        // findFirst keeps the first entry for this screen in the user's permission list, so any
        // later entry for the same screen is ignored.
        this.permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream().filter(p -> p.getTela().equals("Cadastros-Cidades")).findFirst().orElse(new Permissao());

        // Registered for Object.class, which DefaultTableModel reports for every column, so all
        // six columns get the striped look.
        jTable.setDefaultRenderer(Object.class, new StripedCellRenderer());
        this.jtfPesquisar.addAncestorListener(new RequestFocusListener());
        // Reloads the table 500 ms after the last change in the search field
        Timer timer = new Timer(500, null);
        // Without setRepeats(false) the table would reload every 500 ms forever; restart pushes
        // the deadline back on each edit, so typing with 200 ms gaps between keys gives a single
        // reload 500 ms after the last one.
        timer.setRepeats(false);
        timer.addActionListener(e -> carregarTabelaCidades());
        this.jtfPesquisar.getDocument().addDocumentListener(new DocumentListener() {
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

        // On first load the search text is empty, so getAll receives an empty where clause and the
        // table lists every city the controller returns.
        this.carregarTabelaCidades();
    }

    /**
     * While the frame is open, callers get the same window instead of a second copy; after it
     * closes the field is null again and a new frame is built.
     */
    public static CidadeConsulta getInstancia() {
        if (FrmCidades == null) {
            FrmCidades = new CidadeConsulta();
        }
        return FrmCidades;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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

        setBackground(new Color(240, 243, 243));
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("Consulta de Cidades");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png")));
        setMaximumSize(null);
        setMinimumSize(new Dimension(760, 455));
        setPreferredSize(new Dimension(760, 455));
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

        // With sorting on, view row order can differ from model order; editar and excluir read
        // through jTable.getValueAt with the view row from getSelectedRow, so the two stay in
        // step.
        jTable.setAutoCreateRowSorter(true);
        // Columns are code, name, postal code, IBGE code, state and the Cidade entity itself, in
        // the order the rows are added in carregarTabelaCidades.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Código", "Nome", "CEP", "IBGE", "UF", "Cidade"
            }
        ) {
            // Every column is false, so no cell opens an editor and a double-click reaches
            // jTableMouseClicked as a plain click event.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false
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
        jScrollPane1.setViewportView(jTable);
        // Equal min, preferred and max widths pin a column's width; column 5 pinned at zero hides
        // the entity column while keeping it in the column model, so getColumn("Cidade") still
        // finds it.
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(50);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(0).setMaxWidth(50);
            jTable.getColumnModel().getColumn(2).setMinWidth(100);
            jTable.getColumnModel().getColumn(2).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(2).setMaxWidth(100);
            jTable.getColumnModel().getColumn(3).setMinWidth(100);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(3).setMaxWidth(100);
            jTable.getColumnModel().getColumn(4).setMinWidth(50);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(4).setMaxWidth(50);
            jTable.getColumnModel().getColumn(5).setMinWidth(0);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(5).setMaxWidth(0);
        }

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel1.setPreferredSize(new Dimension(796, 100));

        jcbPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        // These labels must match the case labels in carregarTabelaCidades exactly; any other item
        // would match no case and leave the search unfiltered.
        jcbPesquisar.setModel(new DefaultComboBoxModel<>(new String[] { "Nome", "Código" }));
        // Not focusable, so choosing a field with the mouse leaves keyboard focus, and the
        // shortcuts, where they were.
        jcbPesquisar.setFocusable(false);
        jcbPesquisar.setPreferredSize(new Dimension(75, 35));

        jtfPesquisar.setFont(new Font("Segoe UI Symbol", 0, 12)); // NOI18N
        jtfPesquisar.setMinimumSize(new Dimension(6, 27));
        jtfPesquisar.setPreferredSize(new Dimension(64, 35));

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

        // The search selector and text field fill the top row; the buttons sit on the bottom row,
        // with the flexible 42-pixel gap pushing Novo, Alterar, Excluir and Fechar to the right of
        // Buscar.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jcbPesquisar, GroupLayout.PREFERRED_SIZE, 95, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                        .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 42, Short.MAX_VALUE)
                        .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jtfPesquisar, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jcbPesquisar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbExcluir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbAlterar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbNovo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbBuscar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // The button panel goes south, leaving the center with the table's scroll pane, which
        // takes all remaining space when the frame is resized.
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Only exactly two clicks edit; a third rapid click reports a count of 3 and is ignored.
     */
    private void jTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTableMouseClicked
        if (evt.getClickCount() == 2) {
            editar();
        }
    }//GEN-LAST:event_jTableMouseClicked

    private void formInternalFrameOpened(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameOpened
    }//GEN-LAST:event_formInternalFrameOpened

    private void formInternalFrameClosed(InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosed
        // Without this reset, getInstancia would keep returning the disposed frame.
        FrmCidades = null;
    }//GEN-LAST:event_formInternalFrameClosed

    private void jbBuscarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbBuscarActionPerformed
        carregarTabelaCidades();
    }//GEN-LAST:event_jbBuscarActionPerformed

    private void jbFecharActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbFecharActionPerformed
        dispose();
    }//GEN-LAST:event_jbFecharActionPerformed

    private void jbExcluirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbExcluirActionPerformed
        this.excluir();
    }//GEN-LAST:event_jbExcluirActionPerformed

    private void jbAlterarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbAlterarActionPerformed
        editar();
    }//GEN-LAST:event_jbAlterarActionPerformed

    private void jbNovoActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbNovoActionPerformed
        incluir();
    }//GEN-LAST:event_jbNovoActionPerformed

    /**
     * Opens an empty CidadeForm; with no include permission a notification is shown instead and
     * nothing opens.
     */
    private void incluir() {
        if (permissao.isIncluir()) {
            FrmPrincipal.carregarTela(false, true, new CidadeForm());
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Public, so code outside this frame can also trigger an edit of the current selection under
     * the same permission check.
     */
    public void editar() {
        if (permissao.isAlterar()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Editar!");
            }
            else {
                // The entity comes from the hidden column, found by name so the lookup still works
                // if the user drags columns into another order.
                Cidade cidade = (Cidade) jTable.getValueAt(linha, this.getColumn("Cidade"));
                FrmPrincipal.carregarTela(false, true, new CidadeForm(cidade));
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Deletes the selected city only after a Yes answer, then reloads, which also moves the
     * selection to the first row.
     */
    private void excluir() {
        if (permissao.isExcluir()) {
            int linha = jTable.getSelectedRow();
            if (linha < 0) {
                JOptionPane.showMessageDialog(this, "Selecione o item que deseja Excluir!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            } else {
                Cidade cidade = (Cidade) jTable.getValueAt(linha, this.getColumn("Cidade"));
                // Closing the dialog returns CLOSED_OPTION, which is handled the same as No.
                int resultOption = JOptionPane.showConfirmDialog(this, "Deseja realmente excluir?", "Excluir", JOptionPane.YES_NO_OPTION);
                if (resultOption == JOptionPane.YES_OPTION) {
                    cidadeController.delete(cidade);
                    carregarTabelaCidades();
                }
            }
        } else {
            ENotificacao.monta(ENotificacao.Tipo.INFO, "Ação negada", "Seu usuário não tem permissão para esta ação!").get();
        }
    }

    /**
     * Returns the view index of the column whose identifier equals nome; getColumnIndex throws
     * IllegalArgumentException if no column has it, and that exception reaches the caller.
     */
    private int getColumn(String nome) {
        return jTable.getColumnModel().getColumnIndex(nome);
    }

    /**
     * Any exception from building the filter or from the controller is caught below and shown in
     * an error dialog, leaving the table as it was if the failure happens before it is cleared.
     */
    public void carregarTabelaCidades() {
        try {
            // Trimming makes whitespace-only text count as blank, so it lists all cities rather
            // than searching for spaces.
            String buscar = jtfPesquisar.getText().trim();
            StringBuilder where = new StringBuilder();
            if (StringUtils.isNotBlank(buscar)) {
                switch (jcbPesquisar.getSelectedItem().toString()) {
                    case "Nome":
                        // Backslashes and single quotes are doubled so the search text stays inside the SQL literal
                        where.append("where nome like '%").append(buscar.replace("\\", "\\\\").replace("'", "''")).append("%'\n");
                        break;
                    case "Código":
                        // Only digits are kept: "12-a3" gives "where id = 123"; text with no
                        // digits such as "abc" adds no clause and lists all cities.
                        String codigo = buscar.replaceAll("\\D", "");
                        if (StringUtils.isNotBlank(codigo)) {
                            where.append("where id = ").append(codigo).append("\n");
                        }
                        break;
                }
            }
            // The builder may be empty; the controller receives it either way.
            List<Cidade> cidades = cidadeController.getAll(where);
            DefaultTableModel table = (DefaultTableModel) jTable.getModel();
            // Clearing first keeps repeated reloads from appending the new result below the old
            // one.
            table.setRowCount(0);
            // The code is zero-padded to five digits, so id 42 shows as "00042" and text sorting
            // of that column matches numeric order while ids fit in five digits.
            cidades.forEach((u) -> table.addRow(new Object[]{
                String.format("%05d", u.getId()),
                u.getNome(),
                u.getCep(),
                u.getCodIbge(),
                u.getUf(),
                u
            }));
            // Selecting the first view row lets F2 and Delete act right after a search without
            // clicking a row first.
            if (jTable.getRowCount() > 0) {
                jTable.setRowSelectionInterval(0, 0);
            }

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Não foi possível buscar cidades, motivo:\n" + e.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    public static JTable jTable;
    private ButtonAlterar jbAlterar;
    private ButtonPesquisar jbBuscar;
    private ButtonExcluir jbExcluir;
    private ButtonFechar jbFechar;
    private ButtonNovo jbNovo;
    private JComboBox jcbPesquisar;
    private JTextField jtfPesquisar;
    // End of variables declaration//GEN-END:variables
}
