/*
 * Swing internal frame that creates a new Equipamento record or edits an existing one, with fields
 * for marca, modelo, série, capacity, divisão, accuracy class, Inmetro number, portaria,
 * patrimônio and warranty date. The constructor builds the components, attaches a key listener to
 * every component ErpUtil.findComponents returns, looks up the current user's permission for this
 * screen, and enables the save button from that permission before optionally loading a record into
 * the fields. Saving validates the three required fields, copies the trimmed texts into a new
 * Equipamento, and calls the controller's save or update depending on whether the code field is
 * blank. It then reloads the EquipamentoConsulta table and closes the frame.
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
import javax.swing.JFormattedTextField;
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

public final class EquipamentoForm extends JInternalFrame {

    /**
     * The logger category is the literal "FrmCadEquipamento", not this class's name, so logging
     * configuration must target that string.
     */
    private static final Logger log = LoggerFactory.getLogger("FrmCadEquipamento");
    
    /**
     * Each form creates its own controller, which salvar uses to insert or update the record.
     */
    private final EquipamentoController equipamentoController;
    /**
     * Permission entry for the "Cadastros-Equipamentos" screen. When the user has no matching
     * entry, it is a freshly constructed Permissao.
     */
    private Permissao permissao;
    
    /**
     * Opens the form in insert mode. No record is loaded, so the code field stays empty and salvar
     * takes the save branch.
     */
    public EquipamentoForm() {
        this(null);
    }
    
    /**
     * initComponents must run first, because the key listeners, the permission check and
     * setEquipamento all touch components it creates.
     */
    public EquipamentoForm(Equipamento equipamento) {
        this.equipamentoController = new EquipamentoController();
        initComponents();
        
        // Each component found gets its own Eventos instance. Components added after this point
        // get no keyboard shortcuts.
        ErpUtil.findComponents(getRootPane().getContentPane(), JComponent.class)
                .forEach(c -> c.addKeyListener(new Eventos()));
        
        // The screen name must match exactly. If several entries match, the first in stream order
        // wins.
        permissao = FrmPrincipal.getUsuarioAtual().getPermissoes().stream()
                .filter(p -> p.getTela().equals("Cadastros-Equipamentos"))
                .findFirst().orElse(new Permissao());
        
        // Edit mode depends on the alterar right and insert mode on incluir. Because the keyboard
        // shortcut also goes through jbSalvar.doClick, a disabled button blocks saving from the
        // keyboard too, since a disabled button's model ignores the press.
        if (equipamento != null) {
            jbSalvar.setEnabled(permissao.isAlterar());
            setEquipamento(equipamento);
        } else {
            jbSalvar.setEnabled(permissao.isIncluir());
        }
    }
    
    /**
     * Keyboard shortcuts shared by every field. Enter or F12 clicks the save button, so validation
     * and the permission-driven enabled state still apply. Escape closes the frame without saving.
     * The keys act on release.
     */
    class Eventos extends KeyAdapter {
        @Override
        public void keyReleased(KeyEvent e) {
            // The two checks are independent ifs. Enter in any field triggers a save attempt, not
            // a move to the next field.
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_F12)
                jbSalvar.doClick();            
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                dispose();
        }
    }
    
    /**
     * Builds every component, the two GroupLayout panels and the button listeners, then packs the
     * frame. In the layout calls below, -1 is GroupLayout.DEFAULT_SIZE and -2 is PREFERRED_SIZE,
     * so a (-2, -1, -2) triple pins a field to its preferred size.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dpGarantia = new DatePicker();
        jPanel1 = new JPanel();
        jtfCodigo = new JTextField();
        jLabelCodigo = new JLabel();
        jLabel1 = new JLabel();
        jtfMarca = new JTextField();
        jLabel2 = new JLabel();
        jtfModelo = new JTextField();
        jtfNSerie = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jtfCapMax = new JTextField();
        jtfDivisao = new JTextField();
        jLabel8 = new JLabel();
        jLabel9 = new JLabel();
        jtfClasseExatidao = new JTextField();
        jtfPortaria = new JTextField();
        jLabel10 = new JLabel();
        jtfPatrimonio = new JTextField();
        jLabel13 = new JLabel();
        jtfNInmetro = new JTextField();
        jLabel14 = new JLabel();
        jLabel11 = new JLabel();
        jftfGarantia = new JFormattedTextField();
        jPanel2 = new JPanel();
        jbSalvar = new ButtonSalvar();
        jbCancelar = new ButtonFechar();

        // dpGarantia is never added to a panel itself. It is tied to jftfGarantia through
        // setEditor, and both setEquipamento and salvar read and write the warranty date through
        // the picker rather than through the field's text.
        dpGarantia.setCloseAfterSelected(true);
        dpGarantia.setEditor(jftfGarantia);

        setClosable(true);
        setIconifiable(true);
        setResizable(true);
        setTitle("Cadastro de Equpamento");
        // getResource returns null if the icon is not on the classpath, and ImageIcon then fails
        // with a NullPointerException, so the frame cannot be constructed without that resource.
        setFrameIcon(new ImageIcon(getClass().getResource("/icons/icon.png"))); // NOI18N
        // Minimum and preferred sizes are equal, so pack opens the frame at its smallest allowed
        // size of 546 by 302.
        setMinimumSize(new Dimension(546, 302));
        setNormalBounds(new Rectangle(0, 0, 0, 0));
        setPreferredSize(new Dimension(546, 302));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        jtfCodigo.setFont(new Font("Segoe UI Symbol", Font.PLAIN, 12)); // NOI18N
        // The code field is disabled, so the user cannot type in it. Only setEquipamento fills it,
        // and salvar uses its blankness to choose between insert and update.
        jtfCodigo.setEnabled(false);
        jtfCodigo.setPreferredSize(new Dimension(64, 30));

        jLabelCodigo.setText("Código:");

        jLabel1.setText("Marca:");

        jtfMarca.setPreferredSize(new Dimension(115, 30));

        jLabel2.setText("Modelo:");

        jtfModelo.setPreferredSize(new Dimension(115, 30));

        jtfNSerie.setPreferredSize(new Dimension(115, 30));

        jLabel3.setText("N° Série:");

        jLabel4.setText("Cap. Máxima:");

        jtfCapMax.setPreferredSize(new Dimension(115, 30));

        jtfDivisao.setPreferredSize(new Dimension(115, 30));

        jLabel8.setText("Divisão:");

        jLabel9.setText("Classe Exatidão:");

        jtfClasseExatidao.setPreferredSize(new Dimension(115, 30));

        jtfPortaria.setPreferredSize(new Dimension(115, 30));

        jLabel10.setText("Portaria:");

        jtfPatrimonio.setPreferredSize(new Dimension(115, 30));

        jLabel13.setText("Patrimônio:");

        jtfNInmetro.setPreferredSize(new Dimension(115, 30));

        jLabel14.setText("N° Inmetro:");

        jLabel11.setText("Garantia:");

        jftfGarantia.setPreferredSize(new Dimension(117, 30));

        // The top row holds Código (fixed at 80 wide), Marca (stretches up to Short.MAX_VALUE) and
        // Garantia. Below it, a left block (Modelo/Série over Classe/Portaria) and a right block
        // (Cap. Máxima/Divisão over Inmetro/Patrimônio) are separated by a gap of at least 112
        // that grows to absorb extra width when the frame is resized.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelCodigo)
                            .addComponent(jtfCodigo, -2, 80, -2))
                        .addGap(18, 18, 18)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(jtfMarca, -1, -1, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel11)
                            .addComponent(jftfGarantia, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel9)
                                    .addComponent(jtfClasseExatidao, -2, -1, -2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jtfPortaria, -2, -1, -2)
                                    .addComponent(jLabel10)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel2)
                                    .addComponent(jtfModelo, -2, -1, -2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel3)
                                    .addComponent(jtfNSerie, -2, -1, -2))))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, 112, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(jPanel1Layout.createSequentialGroup()
                                        .addGap(2, 2, 2)
                                        .addComponent(jtfNInmetro, -2, -1, -2))
                                    .addComponent(jLabel14))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel13)
                                    .addComponent(jtfPatrimonio, -2, -1, -2)))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jLabel4)
                                    .addComponent(jtfCapMax, -2, -1, -2))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel8)
                                    .addComponent(jtfDivisao, -2, -1, -2))))))
                .addContainerGap())
        );
        // Each row aligns its label-over-field groups on the trailing edge. The 36-pixel gaps
        // under the Garantia and Inmetro labels stand in for a field's height, so those lone
        // labels line up with the label-plus-field stacks beside them.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel11)
                        .addGap(36, 36, 36))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfMarca, -2, -1, -2)
                            .addComponent(jftfGarantia, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabelCodigo)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfCodigo, -2, -1, -2)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfNSerie, -2, -1, -2))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfModelo, -2, -1, -2)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel9)
                            .addComponent(jLabel10))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jtfClasseExatidao, -2, -1, -2)
                            .addComponent(jtfPortaria, -2, -1, -2)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel8)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfDivisao, -2, -1, -2))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jtfCapMax, -2, -1, -2)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel14)
                                .addGap(36, 36, 36))
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jLabel13)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                    .addComponent(jtfPatrimonio, -2, -1, -2)
                                    .addComponent(jtfNInmetro, -2, -1, -2))))))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // The content pane of a JInternalFrame uses BorderLayout, and "First" is the PAGE_START
        // constraint value, so the form sits at the top and the button bar at "South".
        getContentPane().add(jPanel1, "First");

        // If the look and feel defines no "Panel.bottom" color, UIManager returns null and the
        // panel inherits its parent's background.
        jPanel2.setBackground(UIManager.getColor("Panel.bottom"));
        jPanel2.setBorder(BorderFactory.createEmptyBorder(4, 12, 4, 12));
        jPanel2.setPreferredSize(new Dimension(634, 50));

        // Both buttons delegate to the handler methods below. The save path is also reached
        // through doClick from Eventos.
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });

        // The leading container gap of at least 313 that grows without limit pushes both buttons
        // to the right edge.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(313, Short.MAX_VALUE)
                .addComponent(jbSalvar, -2, -1, -2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbCancelar, -2, -1, -2)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSalvar, -2, -1, -2)
                    .addComponent(jbCancelar, -2, -1, -2))
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        getContentPane().add(jPanel2, "South");

        // pack sizes the frame to the layout's preferred size, which the setPreferredSize call
        // above fixes at 546 by 302.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Delegates to salvar, which does its own validation, so clicking with empty required fields
     * only shows a message.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbSalvarActionPerformed
        salvar();
    }//GEN-LAST:event_jbSalvarActionPerformed

    /**
     * Closes the frame at once. Typed changes are discarded without confirmation, as with Escape
     * in Eventos.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jbCancelarActionPerformed
        dispose();
    }//GEN-LAST:event_jbCancelarActionPerformed

    /**
     * Loads a record into the fields. getId().toString() requires a non-null id. Filling jtfCodigo
     * switches the next salvar to the update branch. Calling this after construction does not
     * re-check permissions, because the save button's enabled state is decided only in the
     * constructor.
     */
    public void setEquipamento(Equipamento equipamento) {
        this.jtfCodigo.setText(equipamento.getId().toString());
        this.jtfMarca.setText(equipamento.getMarca());
        this.jtfModelo.setText(equipamento.getModelo());
        this.jtfNSerie.setText(equipamento.getSerie());
        this.jtfCapMax.setText(equipamento.getCapMax());
        this.jtfDivisao.setText(equipamento.getDivisao());
        this.jtfClasseExatidao.setText(equipamento.getClasse());
        this.jtfNInmetro.setText(equipamento.getInmetro());
        this.jtfPortaria.setText(equipamento.getPortaria());
        this.jtfPatrimonio.setText(equipamento.getPatrimonio());
        this.dpGarantia.setSelectedDate(equipamento.getDtGarantia());
    }
    
    private boolean validarCampos() {
        // Checks run in order and stop at the first empty field, focusing it, so only one message
        // shows per attempt. The text is trimmed before comparing, so text made only of spaces
        // counts as empty. Only marca, modelo and série are required; the other fields may be left
        // empty.
        if (jtfMarca.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe a marca!",
                    "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfMarca.requestFocus();
            return false;
        }
        if (jtfModelo.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe a modelo!",
                    "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfModelo.requestFocus();
            return false;
        }
        if (jtfNSerie.getText().trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Informe nº de série!",
                    "Atenção", JOptionPane.INFORMATION_MESSAGE);
            jtfNSerie.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Validation runs first, and a failure returns before any object is built. A fresh Equipamento
     * is built on every call, so only the values set below are passed to the controller. All texts
     * are trimmed, matching the trimmed check in validarCampos.
     */
    private void salvar() {
        if (!validarCampos()) return;

        Equipamento equipamento = new Equipamento();

        equipamento.setMarca(jtfMarca.getText().trim());
        equipamento.setModelo(jtfModelo.getText().trim());
        equipamento.setSerie(jtfNSerie.getText().trim());
        equipamento.setCapMax(jtfCapMax.getText().trim());
        equipamento.setDivisao(jtfDivisao.getText().trim());
        equipamento.setClasse(jtfClasseExatidao.getText().trim());
        equipamento.setInmetro(jtfNInmetro.getText().trim());
        equipamento.setPortaria(jtfPortaria.getText().trim());
        equipamento.setPatrimonio(jtfPatrimonio.getText().trim());
        // The warranty date comes from the picker's selection, not from parsing the text in
        // jftfGarantia.
        equipamento.setDtGarantia(dpGarantia.getSelectedDate());

        // A blank code means insert. Otherwise the code text is parsed back into the id, so a code
        // of "15" becomes setId(15L) followed by update. Long.parseLong throws
        // NumberFormatException if the field ever holds non-numeric text.
        if (StringUtils.isBlank(jtfCodigo.getText())) {
            equipamentoController.save(equipamento);
        } else {
            equipamento.setId(Long.parseLong(jtfCodigo.getText()));
            equipamentoController.update(equipamento);
        }
        
        // The listing is reloaded before the frame closes. If the controller call throws, both
        // steps are skipped and the form stays open with the user's input.
        EquipamentoConsulta.getInstancia().carregarTabela();
        dispose();
    }

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables
    private DatePicker dpGarantia;
    /**
     * The numbered labels only display fixed captions set in initComponents; no other code reads
     * them.
     */
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel13;
    private JLabel jLabel14;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelCodigo;
    /**
     * jPanel1 holds the input fields and is placed at the top of the content pane by
     * initComponents.
     */
    private JPanel jPanel1;
    /**
     * jPanel2 is the bottom button bar holding jbSalvar and jbCancelar.
     */
    private JPanel jPanel2;
    private ButtonFechar jbCancelar;
    /**
     * The save button's enabled state encodes the permission check, and Eventos triggers saves
     * through its doClick, so both mouse and keyboard saves depend on it.
     */
    private ButtonSalvar jbSalvar;
    /**
     * Formatted field that serves as the date picker's editor. salvar does not read its text
     * directly.
     */
    private JFormattedTextField jftfGarantia;
    private JTextField jtfCapMax;
    private JTextField jtfClasseExatidao;
    /**
     * Holds the loaded record's id as text, or stays empty for a new record. salvar treats blank
     * as insert and anything else as update.
     */
    private JTextField jtfCodigo;
    private JTextField jtfDivisao;
    /**
     * Marca, modelo and série are the only fields validarCampos requires to be non-blank.
     */
    private JTextField jtfMarca;
    private JTextField jtfModelo;
    private JTextField jtfNInmetro;
    /**
     * Série is the last required field checked in validarCampos, after marca and modelo.
     */
    private JTextField jtfNSerie;
    private JTextField jtfPatrimonio;
    /**
     * Portaria, like the other optional fields, is saved as trimmed text even when left empty.
     */
    private JTextField jtfPortaria;
    // End of variables declaration//GEN-END:variables
    
}
