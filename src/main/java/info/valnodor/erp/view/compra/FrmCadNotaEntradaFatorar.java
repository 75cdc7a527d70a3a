/*
 * Shows a modal, borderless dialog that restates one row of an entry-invoice item table in a new
 * quantity by multiplying or dividing the XML quantity by a factor the user types. The constructor
 * copies the row's cells, found by column header, into a FatorarItem and keeps the row total, ICMS
 * ST and IPI as fixed bases. calculaQtd runs after keystrokes, focus loss and combo selections. It
 * derives the final quantity and divides the three bases by it, writing the results into the item
 * and the final-quantity label. salvarFatoracao or a cancel path sets the outcome in the
 * FatorarRetorno and disposes the window, which lets the blocked get() return.
 */
package info.valnodor.erp.view.compra;

import com.formdev.flatlaf.FlatClientProperties;
import info.valnodor.erp.components.ELabel;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.importador.FatorarItem;
import info.valnodor.erp.entity.importador.FatorarRetorno;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Modal dialog that converts one item row of an NF-e entry by a factor. The caller reads the
 * result from get(): retorno is FATORADO when the user saves and CANCELADO when the user cancels with the button
 * or with Esc on the unit combo. On save the result carries the recalculated FatorarItem.
 */
public final class FrmCadNotaEntradaFatorar extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(FrmCadNotaEntradaFatorar.class);
    
    /**
     * Source of the unit list that comboboxUN loads into the unit combo.
     */
    private final UnMedController unMedController = new UnMedController();
    /**
     * Row total read in the constructor; calculaQtd divides it by the final quantity but never
     * changes it, so each recalculation starts again from the original amount.
     */
    private BigDecimal vlrTotal = BigDecimal.ZERO;
    /**
     * Last per-unit value computed by calculaQtd, overwritten on each calculation that passes its
     * positivity check.
     */
    private BigDecimal vlrUnitario = BigDecimal.ZERO;
    // Original tax values of the row, divided again on every recalculation
    private BigDecimal vICMSSTTotal = BigDecimal.ZERO;
    /**
     * Original IPI of the row, kept and divided the same way as vICMSSTTotal.
     */
    private BigDecimal vIPITotal = BigDecimal.ZERO;
    /**
     * Result handed back by get(); its retorno is set only by the save and cancel paths, and its
     * item only on save.
     */
    private FatorarRetorno itemFatorar = null;
    /**
     * Working copy of the row that calculaQtd updates in place and salvarFatoracao completes and
     * attaches to itemFatorar.
     */
    private FatorarItem itemFatorado = null;
    
    /**
     * Builds the dialog, fills it from row linha of tableItem and computes the first final
     * quantity. Cells are read with view column indexes from the table's column model, so they are
     * found by header text wherever the columns currently sit.
     */
    public FrmCadNotaEntradaFatorar(Frame parent, boolean modal, JTable tableItem, int linha) {
        super(parent, modal);
        initComponents();
        // Centres the dialog on the screen that holds the parent, replacing the screen-centred
        // position set at the end of initComponents. pack has already run, so getWidth and
        // getHeight are valid: on a 1920x1080 screen at the origin, a 418x398 dialog lands at
        // (751, 341).
        GraphicsConfiguration gc = parent.getGraphicsConfiguration();
        Rectangle bounds = gc.getBounds();
        super.setLocation(bounds.x + bounds.width / 2 - super.getWidth() / 2,
                bounds.y + bounds.height / 2 - super.getHeight() / 2);
        // FlatLaf style classes for the header band, the title and the total caption; they can
        // only be set once initComponents has created these components.
        jPanel4.putClientProperty(FlatClientProperties.STYLE_CLASS, "secondary-300 p-6");
        jPanel5.putClientProperty(FlatClientProperties.STYLE_CLASS, "primary rounded");
        jlFatora.putClientProperty(FlatClientProperties.STYLE_CLASS, "white");
        jLabel6.putClientProperty(FlatClientProperties.STYLE_CLASS, "tag-primary");
        try {
            // getColumnIndex throws IllegalArgumentException when no column has the given header,
            // which jumps to the catch below and skips the rest of the setup.
            String item = String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Item")));
            String referencia = String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Referência")));
            String descricao = String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Descrição")));
            String unXML = String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("UN")));
            String qtdXML = String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Quantidade")));

            // Money cells are parsed back from their displayed text with FormatterUtil.currency.
            BigDecimal valor = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Valor"))));
            BigDecimal valorImposto = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Valor +Imposto"))));
            BigDecimal total = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Total"))));
            BigDecimal vlrAcrescimo = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Vlr. Acrescimo"))));
            BigDecimal vlrDesconto = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Vlr. Desconto"))));
            BigDecimal vICMSST = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Valor ICMS ST"))));
            BigDecimal vIPI = FormatterUtil.currency(String.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Valor IPI"))));
            // The cell is read through toString, and Boolean.valueOf gives true only for the text
            // "true" in any letter case; anything else gives false.
            boolean fatorar = Boolean.valueOf(tableItem.getValueAt(linha, tableItem.getColumnModel().getColumnIndex("Fatorado")).toString());
            
            itemFatorar = new FatorarRetorno();
            itemFatorado = new FatorarItem();
            
            itemFatorado.setItem(item);
            itemFatorado.setReferencia(referencia);
            itemFatorado.setDescricao(descricao);
            itemFatorado.setQtdXML(qtdXML);
            itemFatorado.setUnXML(unXML);
            itemFatorado.setValor(valor);
            itemFatorado.setValorImposto(valorImposto);
            itemFatorado.setTotal(total);
            itemFatorado.setVlrAcrescimo(vlrAcrescimo);
            itemFatorado.setVlrDesconto(vlrDesconto);
            itemFatorado.setvICMSST(vICMSST);
            itemFatorado.setvIPI(vIPI);
            itemFatorado.setFatorado(fatorar);

            // Only these three values are kept as bases; calculaQtd recomputes the unit value,
            // ICMS ST and IPI from them.
            vlrTotal = total;
            vICMSSTTotal = vICMSST;
            vIPITotal = vIPI;
            // The literal "UN" is passed, so the preselected unit is the one whose code is "UN",
            // not the XML unit shown in jlUnXML. Filling the combo fires selection events that
            // call calculaQtd while the XML quantity label still holds its placeholder, so the
            // explicit calculaQtd after the labels are filled is the first one to see the row's
            // quantity.
            comboboxUN("UN");
            jlUnXML.setText(unXML);
            jtfQtdXML.setText(qtdXML);
            calculaQtd();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Starts with the factor field focused and its "1,00" selected, so the first keystroke
        // replaces it.
        jtfQtdFator.requestFocus();
        jtfQtdFator.selectAll();
    }

    /**
     * Creates the modal dialog over the main window's single instance and registers it with
     * DialogLayerUtil before returning it, not yet shown; the caller then calls get() to display
     * it.
     */
    public static FrmCadNotaEntradaFatorar open(JTable table, int linha) {
        FrmPrincipal parent = FrmPrincipal.getInstancia();
        FrmCadNotaEntradaFatorar frmCadNotaEntradaFatorar = new FrmCadNotaEntradaFatorar(parent, true, table, linha);
        DialogLayerUtil.registrar(parent, frmCadNotaEntradaFatorar);
        return frmCadNotaEntradaFatorar;
    }
    
    /**
     * The dialog is modal, so setVisible blocks until a dispose call closes it, and the returned
     * FatorarRetorno already carries the outcome.
     */
    public FatorarRetorno get() {
        super.setVisible(true);
        return this.itemFatorar;
    }
    
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel4 = new JPanel();
        jPanel5 = new JPanel();
        jlFatora = new JLabel();
        jPanel2 = new JPanel();
        jPanel1 = new JPanel();
        jcbOperacao = new JComboBox<>();
        jLabel3 = new JLabel();
        jtfQtdFator = new JTextField();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jcbUnFator = new JComboBox<>();
        jLabel4 = new JLabel();
        jLabel2 = new JLabel();
        jlUnXML = new ELabel();
        jtfQtdXML = new ELabel();
        jtfQtdFinal = new ELabel();
        jLabel8 = new JLabel();
        jPanel3 = new JPanel();
        jbSalvar = new ButtonPrimary();
        jbCancelar = new ButtonFechar();

        // Disposing, not hiding, is what ends the blocking setVisible in get(). The window is
        // undecorated, so it has no close button of its own.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(418, 398));
        setUndecorated(true);
        setPreferredSize(new Dimension(418, 398));
        setResizable(false);

        jPanel4.setLayout(new BorderLayout());

        jPanel5.setPreferredSize(new Dimension(320, 50));
        jPanel5.setLayout(new BorderLayout());

        jlFatora.setFont(new Font("Segoe UI", 1, 20)); // NOI18N
        jlFatora.setHorizontalAlignment(SwingConstants.CENTER);
        jlFatora.setText("Fatoração de Item - NFe");
        jPanel5.add(jlFatora, BorderLayout.CENTER);

        jPanel4.add(jPanel5, BorderLayout.NORTH);

        jPanel2.setLayout(new BorderLayout());

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // Index 0 is Multiplicar and index 1 is Dividir. calculaQtd and salvarFatoracao test
        // getSelectedIndex() == 0 for multiply, so reordering these strings would swap the
        // operations.
        jcbOperacao.setEditable(true);
        jcbOperacao.setModel(new DefaultComboBoxModel<>(new String[] { "Multiplicar", "Dividir" }));
        jcbOperacao.setFocusable(false);
        jcbOperacao.setPreferredSize(new Dimension(110, 30));
        jcbOperacao.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbOperacaoItemStateChanged(evt);
            }
        });
        jcbOperacao.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbOperacaoActionPerformed(evt);
            }
        });
        jcbOperacao.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbOperacaoKeyPressed(evt);
            }
        });

        jLabel3.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel3.setText("Qtd. (.xml):");

        jtfQtdFator.setFont(new Font("Segoe UI", 0, 18)); // NOI18N
        jtfQtdFator.setHorizontalAlignment(SwingConstants.RIGHT);
        // The initial factor uses a comma as decimal separator, the only separator
        // jtfQtdFatorKeyTyped lets through.
        jtfQtdFator.setText("1,00");
        jtfQtdFator.setMargin(new Insets(2, 2, 2, 8));
        jtfQtdFator.setPreferredSize(new Dimension(85, 30));
        jtfQtdFator.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                jtfQtdFatorFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                jtfQtdFatorFocusLost(evt);
            }
        });
        // Pressed saves on Enter or F12, released recalculates live, typed filters characters.
        jtfQtdFator.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jtfQtdFatorKeyPressed(evt);
            }
            public void keyReleased(KeyEvent evt) {
                jtfQtdFatorKeyReleased(evt);
            }
            public void keyTyped(KeyEvent evt) {
                jtfQtdFatorKeyTyped(evt);
            }
        });

        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("Quantidade:");

        jLabel6.setFont(new Font("Segoe UI Semibold", 0, 22)); // NOI18N
        jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel6.setText("Total");
        jLabel6.setOpaque(true);

        jLabel7.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel7.setText("Operação:");

        jcbUnFator.setEditable(true);
        jcbUnFator.setFocusable(true);
        jcbUnFator.setPreferredSize(new Dimension(120, 30));
        jcbUnFator.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jcbUnFatorItemStateChanged(evt);
            }
        });
        jcbUnFator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbUnFatorActionPerformed(evt);
            }
        });
        // In an editable combo the keystrokes go to the editor component, so the listener is
        // attached there rather than to the combo.
        jcbUnFator.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                jcbUnFatorKeyPressed(evt);
            }
        });

        jLabel4.setText("Unidade:");

        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText("UN (.xml):");

        jlUnXML.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder; the constructor replaces it with the row's unit.
        jlUnXML.setText("UNIDAD");
        jlUnXML.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jlUnXML.setOpaque(true);
        jlUnXML.setPreferredSize(new Dimension(60, 30));

        jtfQtdXML.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder replaced by the row quantity in the constructor; calculaQtd parses this
        // label's text as the XML quantity.
        jtfQtdXML.setText("0");
        jtfQtdXML.setFont(new Font("Segoe UI", 0, 16)); // NOI18N
        jtfQtdXML.setOpaque(true);
        jtfQtdXML.setPreferredSize(new Dimension(60, 30));

        jtfQtdFinal.setHorizontalAlignment(SwingConstants.CENTER);
        // Shows the final quantity formatted by calculaQtd; salvarFatoracao both validates and
        // stores this text.
        jtfQtdFinal.setText("0,00");
        jtfQtdFinal.setFont(new Font("Segoe UI Semilight", 0, 26)); // NOI18N
        jtfQtdFinal.setOpaque(true);
        jtfQtdFinal.setPreferredSize(new Dimension(60, 30));

        jLabel8.setFont(new Font("SansSerif", 0, 36)); // NOI18N
        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("🡒");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jtfQtdXML, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel7)
                            .addComponent(jcbOperacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addGap(18, 59, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jtfQtdFator, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel6, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel1Layout.createSequentialGroup()
                                .addComponent(jlUnXML, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jcbUnFator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jtfQtdFinal, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(19, 19, 19))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jcbUnFator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jlUnXML, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfQtdXML, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jcbOperacao, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jtfQtdFator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(24, 24, 24)
                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jtfQtdFinal, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(14, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel1, BorderLayout.CENTER);

        jPanel4.add(jPanel2, BorderLayout.CENTER);

        jPanel3.setPreferredSize(new Dimension(357, 50));
        jPanel3.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 8));

        jbSalvar.setText("Fatorar (F2)");
        jbSalvar.setPreferredSize(new Dimension(155, 35));
        jbSalvar.setSvgIconPath("icons/svg/save.svg");
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });
        jPanel3.add(jbSalvar);

        jbCancelar.setText("Cancelar (Esc)");
        jbCancelar.setPreferredSize(new Dimension(165, 35));
        jbCancelar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbCancelarActionPerformed(evt);
            }
        });
        jPanel3.add(jbCancelar);

        jPanel4.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel4, BorderLayout.CENTER);

        // pack sizes the dialog from its preferred size before setLocationRelativeTo(null) centres
        // it on the screen; the constructor then moves it to the centre of the parent's screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Enter or F12 saves at once, without waiting for focus loss to reformat the value.
     */
    private void jtfQtdFatorKeyPressed(KeyEvent evt) {                                       
        if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_F12 ) {
            salvarFatoracao();
        }
    }                                      

    /**
     * Normalises the typed factor by parsing and reformatting it, then recalculates; a parse
     * failure is ignored and the text stays as typed.
     */
    private void jtfQtdFatorFocusLost(FocusEvent evt) {                                      
        try {
            BigDecimal qtd = FormatterUtil.currency(jtfQtdFator.getText());
            jtfQtdFator.setText(FormatterUtil.currency(qtd));
            calculaQtd();
        } catch (Exception e) {
        }        
    }                                     

    /**
     * JFormattedTextField is tested first because it extends JTextField. Its selection is deferred
     * with invokeLater because a formatted field may reformat its text after gaining focus, which
     * would drop a selection made at once. jtfQtdFator is a plain JTextField, so the second branch
     * is the one it uses.
     */
    private void jtfQtdFatorFocusGained(FocusEvent evt) {                                        
        if (evt.getSource() instanceof JFormattedTextField) {
            JFormattedTextField jftf = (JFormattedTextField) evt.getSource();
            SwingUtilities.invokeLater(() -> jftf.selectAll());
        } else if (evt.getSource() instanceof JTextField) {
            JTextField jtf = (JTextField) evt.getSource();
            jtf.selectAll();
        }
    }                                       

    private void jcbUnFatorActionPerformed(ActionEvent evt) {                                           
    }                                          

    /**
     * Enter moves on to the operation combo. Esc cancels the dialog the same way as the Cancel
     * button, returning CANCELADO.
     */
    private void jcbUnFatorKeyPressed(KeyEvent evt) {                                      
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            jcbOperacao.requestFocus();
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            itemFatorar.setRetorno(FatorarRetorno.CANCELADO);
            this.dispose();
        }
    }                                     

    /**
     * Enter or F12 on the operation combo saves, as in the factor field.
     */
    private void jcbOperacaoKeyPressed(KeyEvent evt) {                                       
        if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_F12 ) {
            salvarFatoracao();
        }
    }                                      

    /**
     * Picking any entry after index 0 opens the list popup again.
     */
    private void jcbOperacaoActionPerformed(ActionEvent evt) {                                            
        if (jcbOperacao.getSelectedIndex() > 0 ) {
            jcbOperacao.setPopupVisible(true);
        }
    }                                           

    /**
     * Only SELECTED is handled, because each change also fires DESELECTED for the old entry and
     * would otherwise calculate twice. A switch of operation recalculates and returns focus to the
     * factor field with its text selected for retyping.
     */
    private void jcbOperacaoItemStateChanged(ItemEvent evt) {                                             
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            calculaQtd();
            jtfQtdFator.requestFocus();
            jtfQtdFator.selectAll();
        }        
    }                                            

    /**
     * The unit takes no part in the calculation, but a new selection still recalculates and
     * returns focus to the factor field.
     */
    private void jcbUnFatorItemStateChanged(ItemEvent evt) {                                            
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            calculaQtd();
            jtfQtdFator.requestFocus();
            jtfQtdFator.selectAll();            
        }
    }                                           

    /**
     * Only digits and the comma pass; every other typed character, including '.' and '-', is
     * consumed, so a negative factor cannot be typed.
     */
    private void jtfQtdFatorKeyTyped(KeyEvent evt) {                                     
        String caracteres = "0987654321,";

        if (!caracteres.contains(evt.getKeyChar()+"")) {
            evt.consume();
        }

    }                                    

    /**
     * Runs on every key release so the final-quantity label follows the factor as it is typed.
     */
    private void jtfQtdFatorKeyReleased(KeyEvent evt) {                                        
        calculaQtd();
    }                                       

    private void jbSalvarActionPerformed(ActionEvent evt) {                                         
        salvarFatoracao();
    }                                        

    /**
     * Sets CANCELADO and disposes; no item is attached to itemFatorar here, so after get() returns
     * the caller sees only the cancel.
     */
    private void jbCancelarActionPerformed(ActionEvent evt) {                                           
        itemFatorar.setRetorno(FatorarRetorno.CANCELADO);
        this.dispose();
    }                                          

    /**
     * Parses the XML quantity and the factor, and does nothing unless both are greater than zero,
     * so a zero factor leaves the item and the label as they were.
     */
    public void calculaQtd() {
        try {
            BigDecimal qtdXML = FormatterUtil.currency(jtfQtdXML.getText());
            BigDecimal qtdFator = FormatterUtil.currency(jtfQtdFator.getText());
            if (qtdXML.compareTo(BigDecimal.ZERO) == 1 && qtdFator.compareTo(BigDecimal.ZERO) == 1) {
                // The factor is stored before the branch, so it is kept for either operation.
                itemFatorado.setFator(qtdFator);
                if (jcbOperacao.getSelectedIndex() == 0) {
                    // Multiplicar: final = XML quantity × factor. For 2 boxes and a factor of 12,
                    // the final quantity is 24; a Total of 120 gives a unit value of 5, and ICMS
                    // ST of 24 gives 1 per unit.
                    BigDecimal qtdFinal = qtdXML.multiply(qtdFator);
                    
                    // DECIMAL32 keeps seven significant digits with half-even rounding. It also
                    // keeps quotients that never end, such as 100 / 3, from throwing
                    // ArithmeticException.
                    vlrUnitario = vlrTotal.divide(qtdFinal, MathContext.DECIMAL32);
                    BigDecimal vICMSST = vICMSSTTotal.divide(qtdFinal, MathContext.DECIMAL32);
                    BigDecimal vIPI = vIPITotal.divide(qtdFinal, MathContext.DECIMAL32);
                    
                    itemFatorado.setValor(vlrUnitario);
                    // The item keeps the final quantity as formatted text, the same text shown in
                    // jtfQtdFinal.
                    itemFatorado.setQtdFinal(FormatterUtil.currency(qtdFinal));
                    itemFatorado.setvICMSST(vICMSST);
                    itemFatorado.setvIPI(vIPI);
                    
                    jtfQtdFinal.setText(FormatterUtil.currency(qtdFinal));
                } else {
                    // Dividir: final = XML quantity ÷ factor, rounded to seven significant digits.
                    // For 24 units and a factor of 12, the final quantity is 2; a Total of 120
                    // gives 60 per unit, and IPI of 6 gives 3.
                    BigDecimal qtdFinal = qtdXML.divide(qtdFator, MathContext.DECIMAL32);
                    
                    vlrUnitario = vlrTotal.divide(qtdFinal, MathContext.DECIMAL32);
                    BigDecimal vICMSST = vICMSSTTotal.divide(qtdFinal, MathContext.DECIMAL32);
                    BigDecimal vIPI = vIPITotal.divide(qtdFinal, MathContext.DECIMAL32);
                    
                    itemFatorado.setValor(vlrUnitario);
                    itemFatorado.setQtdFinal(FormatterUtil.currency(qtdFinal));
                    itemFatorado.setvICMSST(vICMSST);
                    itemFatorado.setvIPI(vIPI);
                    
                    jtfQtdFinal.setText(FormatterUtil.currency(qtdFinal));
                }
            }
        } catch (Exception ex) {
            // Any failure opens a modal error dialog, and get() on it blocks until that dialog is
            // closed.
            DialogException.open("Problemas ao fatorar", ex).get();
        }
    }
    
    /**
     * Loads every unit from the controller into the unit combo and selects the one whose getUnMed
     * equals un. The stream's map adds each unit as a side effect before the filter, and forEach
     * pulls every element through, so all units are added, not only the matches. If several match,
     * the last one stays selected. If none match, the first added item stays selected, since the
     * default combo model selects the first element added.
     */
    public void comboboxUN(String un) {
        List<UnidadeMedida> unidades = unMedController.getAll();
        unidades.stream().map((unidade) -> {
            jcbUnFator.addItem(String.valueOf(unidade));
            return unidade;
        }).filter((unidade) -> (unidade.getUnMed().equals(un))).forEach((unidade) -> {
            jcbUnFator.setSelectedItem(unidade.toString());
        });
    }

    /**
     * Stores the operation as "X" for index 0 and "/" otherwise. It also stores the final quantity
     * exactly as shown on screen, replacing the value set in calculaQtd, along with the chosen
     * unit. The item is marked as factored and returned with retorno FATORADO.
     */
    private void salvarFatoracao() {
        // Both the factor and the displayed final quantity must be above zero. Otherwise the user
        // is asked for the quantity, focus goes back to the factor field and the dialog stays
        // open.
        if (FormatterUtil.currency(jtfQtdFator.getText()).compareTo(BigDecimal.ZERO) == 1 && FormatterUtil.currency(jtfQtdFinal.getText()).compareTo(BigDecimal.ZERO) == 1) {
            itemFatorar.setRetorno(FatorarRetorno.FATORADO);
            if (jcbOperacao.getSelectedIndex() == 0) {                        
                itemFatorado.setOperacao("X");                        
            } else {                        
                itemFatorado.setOperacao("/");                        
            }
            itemFatorado.setQtdFinal(jtfQtdFinal.getText());
            // The unit combo is editable, so the saved unit is its current item as text;
            // String.valueOf turns a null selection into "null".
            itemFatorado.setUnFinal(String.valueOf(jcbUnFator.getSelectedItem()));
            itemFatorado.setFatorado(true);
            itemFatorar.setItem(itemFatorado);
            this.dispose();
        } else {                    
            JOptionPane.showMessageDialog(rootPane, "Informe a quantidade!", "ValnoDor", JOptionPane.INFORMATION_MESSAGE);
            jtfQtdFator.requestFocus();
        }

    }

    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private ButtonFechar jbCancelar;
    private ButtonPrimary jbSalvar;
    /**
     * Operation selector; index 0 multiplies and any other index divides.
     */
    private JComboBox<String> jcbOperacao;
    /**
     * Unit for the factored item; filled by comboboxUN and saved as text by salvarFatoracao.
     */
    private JComboBox<String> jcbUnFator;
    private JLabel jlFatora;
    /**
     * Shows the row's XML unit for display only; the calculation never reads it.
     */
    private ELabel jlUnXML;
    /**
     * Factor typed by the user; calculaQtd and salvarFatoracao parse its text with
     * FormatterUtil.currency.
     */
    private JTextField jtfQtdFator;
    /**
     * Final-quantity label written by calculaQtd and read back as text by salvarFatoracao.
     */
    private ELabel jtfQtdFinal;
    /**
     * A label, not a text field, holding the row's XML quantity that calculaQtd parses.
     */
    private ELabel jtfQtdXML;
    
    // End of variables declaration                   
}
