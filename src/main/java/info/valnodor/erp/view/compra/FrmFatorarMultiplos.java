/*
 * Lets the user convert the quantities of imported invoice items into a chosen unit, and returns
 * the outcome as a FatorarRetorno. The constructor copies each row of the caller's item table that
 * is not yet marked Fatorado into a 16-column grid, where only Operação, Fator and UN Final are
 * editable. Finishing an edit of Operação or Fator recomputes that row's final quantity, unit
 * value and per-unit ICMS ST and IPI in place. Callers use open to build and register the dialog,
 * then get to show it modally; Salvar or Fechar set the result and dispose, which lets get return.
 */
package info.valnodor.erp.view.compra;

import info.valnodor.erp.components.ETable;
import info.valnodor.erp.components.button.ButtonFechar;
import info.valnodor.erp.components.button.ButtonPrimary;
import info.valnodor.erp.components.renderer.FatorarMultiplosCellRenderer;
import info.valnodor.erp.components.util.DialogLayerUtil;
import info.valnodor.erp.controller.UnMedController;
import info.valnodor.erp.entity.UnidadeMedida;
import info.valnodor.erp.entity.importador.FatorarItem;
import info.valnodor.erp.entity.importador.FatorarRetorno;
import info.valnodor.erp.util.FormatterUtil;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.exception.DialogException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrmFatorarMultiplos extends JDialog {

    private final static Logger log = LoggerFactory.getLogger(FrmFatorarMultiplos.class);

    /**
     * Supplies the unit list that fills the UN Final combo box in the constructor.
     */
    private final UnMedController unMedController = new UnMedController();

    /**
     * Result handed back by get; its retorno is set only by Salvar or Fechar, so closing with the
     * title-bar button leaves it as FatorarRetorno created it.
     */
    private FatorarRetorno fatorar = null;
    /**
     * Collects one FatorarItem per grid row during Salvar; it is attached to fatorar only when
     * every row converts.
     */
    private List<FatorarItem> itemsFatorados = null;

    /**
     * tableItems must have the columns Item, Referência, Descrição, UN, Quantidade, Valor, Total,
     * Valor ICMS ST, Valor IPI and Fatorado; a missing name makes getColumnIndex throw
     * IllegalArgumentException.
     */
    public FrmFatorarMultiplos(Frame parent, boolean modal, JTable tableItems) {
        super(parent, modal);
        initComponents();

        List<UnidadeMedida> unidades = unMedController.getAll();
        // The default final unit is the first one whose code equals "UN"; when none exists it is
        // null, and a row left that way fails in Salvar at getUnMed.
        UnidadeMedida unMedSelected = unidades.stream().filter(un -> un.getUnMed().equals("UN")).findFirst().orElse(null);
        JComboBox<UnidadeMedida> unidadesMedida = new JComboBox(unidades.toArray());
        ((javax.swing.JLabel) unidadesMedida.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        // Editors are attached by header name, so they follow their column even if the column
        // order in initComponents changes.
        TableColumn UNFinal = jTable.getColumnModel().getColumn(getColumn("UN Final"));
        UNFinal.setCellEditor(new DefaultCellEditor(unidadesMedida));

        TableColumn operacaoColumn = jTable.getColumnModel().getColumn(getColumn("Operação"));
        // Any choice other than "X" is treated as a division by jTablePropertyChange.
        JComboBox<String> operacao = new JComboBox();
        operacao.addItem("X");
        operacao.addItem("/");
        operacao.setSelectedIndex(0);
        ((javax.swing.JLabel) operacao.getRenderer()).setHorizontalAlignment(SwingConstants.CENTER);
        operacaoColumn.setCellEditor(new DefaultCellEditor(operacao));
        // DefaultTableModel reports Object as the class of every column, so this renderer draws
        // every cell of the grid.
        jTable.setDefaultRenderer(Object.class, new FatorarMultiplosCellRenderer());

        DefaultTableModel table = (DefaultTableModel) jTable.getModel();
        for (int row = 0; row < tableItems.getModel().getRowCount(); row++) {
            String item = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Item")));
            String referencia = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Referência")));
            String descricao = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Descrição")));
            String unXML = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("UN")));
            String qtdXML = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Quantidade")));
            String valor = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Valor")));
            String total = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Total")));
            String vICMSST = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Valor ICMS ST")));
            String vIPI = String.valueOf(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Valor IPI")));

            // parseBoolean yields true only for the text "true" in any case; converted rows are
            // left out, so every added row starts with Fatorado false.
            boolean isFatorar = Boolean.parseBoolean(tableItems.getValueAt(row, tableItems.getColumnModel().getColumnIndex("Fatorado")).toString());
            if (!isFatorar) {
                // Initial values mean no conversion: operation X with factor 1 and final quantity
                // equal to the XML quantity, while vICMSST and vIPI hold the item totals until a
                // recompute turns them into per-unit amounts.
                table.addRow(new Object[]{
                    item,
                    referencia,
                    descricao,
                    unXML,
                    qtdXML,
                    operacao.getItemAt(0),
                    1,
                    unMedSelected,
                    qtdXML,
                    valor,
                    total,
                    isFatorar,
                    vICMSST,
                    vIPI,
                    vICMSST,
                    vIPI});
            }
        }
        // Created after the grid is filled; both button handlers rely on fatorar and
        // itemsFatorados being non-null.
        fatorar = new FatorarRetorno();
        itemsFatorados = new ArrayList<>();
    }

    /**
     * The dialog is built modal with the main window as parent; showing it is left to get.
     */
    public static FrmFatorarMultiplos open(JTable table) {
        FrmPrincipal parent = FrmPrincipal.getInstancia();
        FrmFatorarMultiplos frmFatorarMultiplos = new FrmFatorarMultiplos(parent, true, table);
        DialogLayerUtil.registrar(parent, frmFatorarMultiplos);
        return frmFatorarMultiplos;
    }

    /**
     * Because the dialog is modal, setVisible blocks until Salvar or Fechar disposes it, so the
     * returned object already carries the user's choice.
     */
    public FatorarRetorno get() {
        setVisible(true);
        return fatorar;
    }

    private void initComponents() {

        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        jTable = new ETable();
        jPanel3 = new JPanel();
        jbFechar = new ButtonFechar();
        jbSalvar = new ButtonPrimary();

        // Closing from the title bar only disposes; it does not run jbFecharActionPerformed, so no
        // retorno is set that way.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Fatorar multiplos ");
        setMinimumSize(new Dimension(1055, 400));

        jPanel1.setLayout(new BorderLayout());

        jPanel2.setLayout(new BorderLayout());

        // Header names here must match the names passed to getColumn throughout; renaming one
        // breaks each lookup of it with IllegalArgumentException.
        jTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Item", "Ref.", "Descrição", "UN XML", "Qtd. XML", "Operação", "Fator", "UN Final", "Qtd. Final", "Valor", "Total", "Fatorado", "Valor ICMS ST", "Valor IPI", "vICMSST", "vIPI"
            }
        ) {
            // One flag per column in header order; only indices 5 to 7 accept edits, so Qtd. Final
            // and Valor change only through the recompute.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, true, true, true, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jTable.setGridColor(new Color(204, 204, 204));
        jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // This listener is the only path by which edits of Operação and Fator trigger the
        // recompute.
        jTable.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                jTablePropertyChange(evt);
            }
        });
        jScrollPane1.setViewportView(jTable);
        if (jTable.getColumnModel().getColumnCount() > 0) {
            jTable.getColumnModel().getColumn(0).setMinWidth(40);
            jTable.getColumnModel().getColumn(0).setPreferredWidth(40);
            jTable.getColumnModel().getColumn(0).setMaxWidth(40);
            jTable.getColumnModel().getColumn(1).setMinWidth(100);
            jTable.getColumnModel().getColumn(1).setPreferredWidth(100);
            jTable.getColumnModel().getColumn(1).setMaxWidth(250);
            jTable.getColumnModel().getColumn(2).setMinWidth(150);
            jTable.getColumnModel().getColumn(3).setMinWidth(50);
            jTable.getColumnModel().getColumn(3).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(3).setMaxWidth(50);
            jTable.getColumnModel().getColumn(4).setMinWidth(60);
            jTable.getColumnModel().getColumn(4).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(4).setMaxWidth(60);
            jTable.getColumnModel().getColumn(5).setMinWidth(60);
            jTable.getColumnModel().getColumn(5).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(5).setMaxWidth(60);
            jTable.getColumnModel().getColumn(6).setMinWidth(50);
            jTable.getColumnModel().getColumn(6).setPreferredWidth(50);
            jTable.getColumnModel().getColumn(6).setMaxWidth(50);
            jTable.getColumnModel().getColumn(7).setMinWidth(75);
            jTable.getColumnModel().getColumn(7).setPreferredWidth(75);
            jTable.getColumnModel().getColumn(7).setMaxWidth(75);
            jTable.getColumnModel().getColumn(8).setMinWidth(60);
            jTable.getColumnModel().getColumn(8).setPreferredWidth(60);
            jTable.getColumnModel().getColumn(8).setMaxWidth(60);
            jTable.getColumnModel().getColumn(9).setMinWidth(90);
            jTable.getColumnModel().getColumn(9).setPreferredWidth(90);
            jTable.getColumnModel().getColumn(9).setMaxWidth(90);
            // Columns 10 to 15 (Total, Fatorado, Valor ICMS ST, Valor IPI, vICMSST, vIPI) get zero
            // width to hide them while their values stay in the model for the recompute and for
            // Salvar.
            jTable.getColumnModel().getColumn(10).setMinWidth(0);
            jTable.getColumnModel().getColumn(10).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(10).setMaxWidth(0);
            jTable.getColumnModel().getColumn(11).setMinWidth(0);
            jTable.getColumnModel().getColumn(11).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(11).setMaxWidth(0);
            jTable.getColumnModel().getColumn(12).setMinWidth(0);
            jTable.getColumnModel().getColumn(12).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(12).setMaxWidth(0);
            jTable.getColumnModel().getColumn(13).setMinWidth(0);
            jTable.getColumnModel().getColumn(13).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(13).setMaxWidth(0);
            jTable.getColumnModel().getColumn(14).setMinWidth(0);
            jTable.getColumnModel().getColumn(14).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(14).setMaxWidth(0);
            jTable.getColumnModel().getColumn(15).setMinWidth(0);
            jTable.getColumnModel().getColumn(15).setPreferredWidth(0);
            jTable.getColumnModel().getColumn(15).setMaxWidth(0);
        }

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        jPanel3.setBorder(BorderFactory.createEmptyBorder(6, 12, 6, 12));
        jPanel3.setPreferredSize(new Dimension(795, 50));

        jbFechar.setText("Fechar");
        jbFechar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbFecharActionPerformed(evt);
            }
        });

        jbSalvar.setText("Salvar (F2)");
        jbSalvar.setPreferredSize(new Dimension(155, 35));
        jbSalvar.setSvgIconPath("icons/svg/save.svg");
        jbSalvar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbSalvarActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addGap(0, 673, Short.MAX_VALUE)
                .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jbSalvar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jbFechar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(0, 3, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel3, BorderLayout.SOUTH);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Recomputes the derived cells of the edited row, taking the selected cell as the one just
     * edited.
     */
    private void jTablePropertyChange(PropertyChangeEvent evt) {
        // JTable fires tableCellEditor both when an editor is installed and when it is removed;
        // requiring !isEditing keeps only the removal, after the new value is in the model.
        if ("tableCellEditor".equals(evt.getPropertyName()) && !jTable.isEditing()) {
            int column = jTable.getSelectedColumn();
            int row = jTable.getSelectedRow();
            DecimalFormat df = new DecimalFormat("#,##0.00");
            if (row != -1) {
                int fator = getColumn("Fator");
                int operacao = getColumn("Operação");
                // Changing UN Final does not trigger a recompute.
                if (column == fator || column == operacao) {
                    try {
                        String operacaoSelected = String.valueOf(jTable.getValueAt(row, operacao));
                        BigDecimal vlrTotal = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, getColumn("Total"))));
                        BigDecimal vlrICMSST = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, getColumn("Valor ICMS ST"))));
                        BigDecimal vlrIPI = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, getColumn("Valor IPI"))));
                        BigDecimal qtdXML = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, getColumn("Qtd. XML"))));

                        BigDecimal vlrFator = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, fator)));
                        BigDecimal vlrQtdFinal = BigDecimal.ZERO;
                        // With X: Qtd. XML 10, factor 12, Total 600 and ICMS ST 24 give Qtd. Final
                        // 120, Valor 5 and vICMSST 0.2, and Fatorado becomes true since 120
                        // differs from 10.
                        if (operacaoSelected.equals("X")) {
                            vlrQtdFinal = qtdXML.multiply(vlrFator);
                        } else {
                            // Division rounds to 7 significant digits: 10 / 3 gives 3.333333, so a
                            // Total of 600 then yields a unit value near 180.000018 rather than
                            // 180.
                            vlrQtdFinal = qtdXML.divide(vlrFator, MathContext.DECIMAL32);
                        }
                        // With X a factor that parses to zero gives a zero final quantity and this
                        // division throws; with / the division above already throws; either way
                        // the catch reports it and no cell changes, because every write comes
                        // after the divisions.
                        BigDecimal vlrUnit = vlrTotal.divide(vlrQtdFinal, MathContext.DECIMAL128);
                        BigDecimal vICMSST = vlrICMSST.divide(vlrQtdFinal, MathContext.DECIMAL128);
                        BigDecimal vIPI = vlrIPI.divide(vlrQtdFinal, MathContext.DECIMAL128);
                        jTable.setValueAt(FormatterUtil.currency(vlrQtdFinal),
                            row, getColumn("Qtd. Final"));
                        jTable.setValueAt(FormatterUtil.currency(vlrUnit),
                            row, getColumn("Valor"));
                        jTable.setValueAt(FormatterUtil.currency(vICMSST),
                            row, getColumn("vICMSST"));
                        jTable.setValueAt(FormatterUtil.currency(vIPI),
                            row, getColumn("vIPI"));
                        // compareTo ignores scale, so 10 and 10.00 count as equal; a factor of 1
                        // with either operation leaves Fatorado false.
                        if (qtdXML.compareTo(vlrQtdFinal) != 0) {
                            jTable.setValueAt(true,
                                row, getColumn("Fatorado"));
                        } else {
                            jTable.setValueAt(false,
                                row, getColumn("Fatorado"));
                        }
                    } catch (Exception ex) {
                        DialogException.open("Problemas ao fatorar itens", ex).get();
                    }
                }
            }
        }
    }

    private void jbFecharActionPerformed(ActionEvent evt) {
        // Same CANCELADO as a failed save; only a successful Salvar sets FATORADO.
        fatorar.setRetorno(FatorarRetorno.CANCELADO);
        dispose();
    }

    /**
     * Builds one FatorarItem per row. If any row fails, retorno becomes CANCELADO, setItems is not
     * called, and the dialog still closes.
     */
    private void jbSalvarActionPerformed(ActionEvent evt) {

        try {
            for (int row = 0; row < jTable.getModel().getRowCount(); row++) {
                String item = String.valueOf(jTable.getValueAt(row, getColumn("Item")));
                String codigo = String.valueOf(jTable.getValueAt(row, getColumn("Ref.")));
                String descricao = String.valueOf(jTable.getValueAt(row, getColumn("Descrição")));
                // The direct casts assume these cells hold Strings; any other type throws
                // ClassCastException, which cancels the whole save.
                String operacao = (String) jTable.getValueAt(row, getColumn("Operação"));
                BigDecimal fator = FormatterUtil.currency(String.valueOf(jTable.getValueAt(row, getColumn("Fator"))));
                String qtdXML = (String) jTable.getValueAt(row, getColumn("Qtd. XML"));
                String unXML = (String) jTable.getValueAt(row, getColumn("UN XML"));
                String qtdFinal = (String) jTable.getValueAt(row, getColumn("Qtd. Final"));
                // UN Final holds the UnidadeMedida picked in the combo box, or the constructor
                // default; only its code goes into the item.
                UnidadeMedida unMed = (UnidadeMedida) jTable.getValueAt(row, getColumn("UN Final"));
                String UNFinal = unMed.getUnMed();
                BigDecimal valor = FormatterUtil.currency((String) jTable.getValueAt(row, getColumn("Valor")));
                BigDecimal vICMSST = FormatterUtil.currency((String) jTable.getValueAt(row, getColumn("vICMSST")));
                BigDecimal vIPI = FormatterUtil.currency((String) jTable.getValueAt(row, getColumn("vIPI")));
                // Unboxing relies on Fatorado holding a Boolean, which both the constructor and
                // the recompute put there.
                boolean fatorado = (boolean) jTable.getValueAt(row, getColumn("Fatorado"));

                FatorarItem itemFatorado = new FatorarItem();
                itemFatorado.setItem(item);
                itemFatorado.setReferencia(codigo);
                itemFatorado.setDescricao(descricao);
                itemFatorado.setOperacao(operacao);
                itemFatorado.setQtdXML(qtdXML);
                itemFatorado.setUnXML(unXML);
                itemFatorado.setFator(fator);
                itemFatorado.setQtdFinal(qtdFinal);
                itemFatorado.setUnFinal(UNFinal);
                itemFatorado.setValor(valor);
                itemFatorado.setvICMSST(vICMSST);
                itemFatorado.setvIPI(vIPI);
                itemFatorado.setFatorado(fatorado);
                itemsFatorados.add(itemFatorado);
            }
            // Retorno and items are set only after every row has succeeded, inside the try.
            fatorar.setRetorno(FatorarRetorno.FATORADO);
            fatorar.setItems(itemsFatorados);
        } catch (Exception ex) {
            fatorar.setRetorno(FatorarRetorno.CANCELADO);
            DialogException.open("Problemas ao fatorar itens", ex).get();
        }
        // dispose runs on both outcomes and releases the blocked get call.
        dispose();
    }
    
    /**
     * Returns the view index of the column with this header; getColumnIndex throws
     * IllegalArgumentException when no column has that name.
     */
    private int getColumn(String name){
        return jTable.getColumnModel().getColumnIndex(name);
    }

    /**
     * Components built in initComponents; jTable is the grid that every method reads and writes.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JTable jTable;
    private ButtonFechar jbFechar;
    private ButtonPrimary jbSalvar;

}
