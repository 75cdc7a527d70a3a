/*
 * Shows an internal window for entering or editing an equipment record's brand, model and date,
 * and hands the result to EquipamentoController. The constructor builds the widgets and attaches
 * one key listener to the form's components. It then looks up the current user's permission for
 * the "Cadastros-Equipamentos" screen, enables the save button from the include or alter right,
 * and fills the fields when given a record. On save it validates, copies trimmed text into the
 * held record or a new one, and picks insert or update from the code field. It then reloads the
 * consultation table and closes the window.
 */
package info.valnodor.erp.view.cadastro.equipamento;

import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonSalvar;
import info.valnodor.erp.components.datetime.DatePicker;
import info.valnodor.erp.controller.EquipamentoController;
import info.valnodor.erp.entity.Equipamento;
import info.valnodor.erp.entity.Permissao;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.view.FrmPrincipal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EquipamentoFormAssitenciaTec extends JInternalFrame {

    private static final Logger log = LoggerFactory.getLogger("FrmCadEquipamento");

    /**
     * Each form instance creates its own controller, which is used only by salvar.
     */
    private final EquipamentoController equipamentoController = new EquipamentoController();
    /**
     * Holds the first permission matching this screen, or a freshly built Permissao when the user
     * has none; only its incluir and alterar flags are read, to enable saving.
     */
    private Permissao permissao;
    // The record opened for editing: salvar keeps the fields this form does not show.
    private Equipamento equipamento;
    private DatePicker dpGarantia;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabelCodigo;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private ButtonFechar jbCancelar;
    private ButtonSalvar jbSalvar;
    private JTextField jtfCodigo;
    private JTextField jtfMarca;
    private JTextField jtfModelo;

    /**
     * Opens an empty form for a new record, so saving depends on the include right.
     */
    public EquipamentoFormAssitenciaTec() {
        this(null);
    }

    public EquipamentoFormAssitenciaTec(final Equipamento equipamento) {
        // initComponents must run first, because the listener loop, the save button and
        // setEquipamento all use fields it creates.
        initComponents();
        // A listener goes on each component that findComponents returns for the content pane at
        // this moment, so Enter, F12 or Escape work with focus anywhere in the form.
        ErpUtil
                .findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new Eventos()));
        // getUsuarioAtual is called without a null check, so a logged-in user is assumed.
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Equipamentos"))
                .findFirst()
                .orElse(new Permissao());
        // A given record means editing, gated by the alter right; no record means inserting, gated
        // by the include right.
        if (equipamento != null) {
            jbSalvar.setEnabled(permissao.isAlterar());
            setEquipamento(equipamento);
        } else {
            jbSalvar.setEnabled(permissao.isIncluir());
        }
    }

    // region ACTION EVENTS
    class Eventos extends KeyAdapter {
        /**
         * Reacts on key release, so the key press has already been handled by the focused field.
         */
        @Override
        public void keyReleased(final KeyEvent e) {
            // Goes through doClick rather than calling salvar, so a save button disabled by
            // permission ignores Enter and F12 as well.
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12) {
                jbSalvar.doClick();
            }
            // Escape closes the window and discards any unsaved edits.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                dispose();
            }
        }
    }
    //endregion

    private void initComponents() {

        // The date picker is created here, is filled by setEquipamento and is read by salvar.
        dpGarantia = new DatePicker();
        jPanel1 = new JPanel();
        jtfCodigo = new JTextField();
        jLabelCodigo = new JLabel();
        jLabel1 = new JLabel();
        jtfMarca = new JTextField();
        jLabel2 = new JLabel();
        jtfModelo = new JTextField();
        jPanel2 = new JPanel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Cadastro de Equpamento");
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        setMinimumSize(new Dimension(546, 302));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(546, 302));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jtfCodigo.setFont(new Font("Segoe UI Symbol", 0, 12));
        // The code field is disabled so the user cannot type an id; only setEquipamento fills it,
        // and salvar reads it to choose update over insert.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(64, 30));

        jLabelCodigo.setText("Código:");

        jLabel1.setText("Marca:");

        jtfMarca.setPreferredSize(new Dimension(115, 30));

        jLabel2.setText("Modelo:");

        jtfModelo.setPreferredSize(new Dimension(115, 30));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // In each size triple, -2 stands for GroupLayout.PREFERRED_SIZE and -1 for DEFAULT_SIZE.
        // So "-2, 80, -2" fixes the code field at 80 pixels wide, while the model field, with a
        // maximum of Short.MAX_VALUE, takes all extra width when the window is resized.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabelCodigo)
                                        .addComponent(jtfCodigo, -2, 80, -2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jLabel1)
                                        .addComponent(jtfMarca, -2, 243, -2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel2)
                                                .addContainerGap())
                                        .addComponent(jtfModelo, -1, 269, Short.MAX_VALUE))));
        // The three label and field stacks share a trailing-aligned group so their bottoms line
        // up; the final gap of at least 13 can grow, which keeps the fields at the top.
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel2)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfModelo, -2, -1, -2))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabel1)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfMarca, -2, -1, -2))
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(jLabelCodigo)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(jtfCodigo, -2, -1, -2)))
                                .addContainerGap(13, Short.MAX_VALUE)));

        // The field panel sits at the top of the frame and the button panel at the bottom, each at
        // its preferred height.
        getContentPane().add(jPanel1, BorderLayout.PAGE_START);

        // UIManager returns null for an undefined key, in which case the panel keeps its default
        // background.
        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jPanel2.setPreferredSize(new Dimension(634, 50));

        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The leading gap starts at 313 and can grow, which pushes both buttons against the right
        // edge.
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                                .addContainerGap(313, Short.MAX_VALUE)
                                .addComponent(jbSalvar, -2, -1, -2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jbCancelar, -2, -1, -2)
                                .addContainerGap()));
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(jbSalvar, -2, -1, -2)
                                        .addComponent(jbCancelar, -2, -1, -2))
                                .addContainerGap(-1, Short.MAX_VALUE)));
        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        // pack sizes the frame from the preferred sizes, here 546 by 302 as set above.
        pack();
    }

    private void jbSalvarActionPerformed(final ActionEvent evt) {
        salvar();
    }

    /**
     * Closes without saving; the held record is not modified.
     */
    private void jbCancelarActionPerformed(final ActionEvent evt) {
        dispose();
    }

    /**
     * getId must be non-null here, since toString is called on it. The reference is kept so that
     * salvar edits this same object. Calling this after construction does not re-check which
     * permission enables the save button.
     */
    public void setEquipamento(final Equipamento equipamento) {
        this.equipamento = equipamento;
        jtfCodigo.setText(equipamento.getId().toString());
        jtfMarca.setText(equipamento.getMarca());
        jtfModelo.setText(equipamento.getModelo());
        dpGarantia.setSelectedDate(equipamento.getDtGarantia());
    }

    /**
     * Stops at the first blank field, brand before model, showing one message and moving focus
     * there, so the user fixes one field per attempt.
     */
    private boolean validarCampos() {
        // A field that is empty or made only of spaces is rejected, since salvar trims the text.
        if (StringUtils.isBlank(jtfMarca.getText())) {
            JOptionPane.showMessageDialog(this, "Informe a marca!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfMarca.requestFocus();
            return false;
        }
        if (StringUtils.isBlank(jtfModelo.getText())) {
            JOptionPane.showMessageDialog(this, "Informe a modelo!", "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfModelo.requestFocus();
            return false;
        }
        return true;
    }

    // region SQL
    private void salvar() {
        // When validation fails, nothing is saved and the form stays open.
        if (validarCampos()) {
            // Without a held record, the data goes into a new Equipamento, so an empty form always
            // leads to an insert.
            final Equipamento equipamento = this.equipamento != null ? this.equipamento : new Equipamento();
            equipamento.setMarca(jtfMarca.getText().trim());
            equipamento.setModelo(jtfModelo.getText().trim());
            equipamento.setDtGarantia(dpGarantia.getSelectedDate());

            // The code field's text decides the operation. For a record with id 7, setEquipamento
            // wrote "7", so here the id is set to 7 again and update runs. Blank text means save.
            if (StringUtils.isBlank(jtfCodigo.getText())) {
                equipamentoController.save(equipamento);
            } else {
                equipamento.setId(Long.parseLong(jtfCodigo.getText()));
                equipamentoController.update(equipamento);
            }
            // The consultation list is refreshed before closing so it shows the change; if the
            // controller call throws, neither this nor dispose is reached and the form stays open.
            EquipamentoConsulta.getInstancia().carregarTabela();
            dispose();
        }
    }
    //endregion
}
