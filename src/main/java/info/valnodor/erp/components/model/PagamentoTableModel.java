/*
 * ObjectTableModel for Pagamento rows that makes every cell read-only except the dataLanc column,
 * which can be edited only on rows whose tipo is Financeiro.
 */
package info.valnodor.erp.components.model;

import com.towel.el.annotation.AnnotationResolver;
import com.towel.swing.table.ObjectTableModel;

import info.valnodor.erp.entity.Pagamento;

public class PagamentoTableModel extends ObjectTableModel<Pagamento>{

    public PagamentoTableModel(AnnotationResolver ar, String columns) {
        super(ar, columns);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        Pagamento pagamento = (Pagamento) getValue(rowIndex);
        
        // The comparison ignores case, so a tipo of "FINANCEIRO" is editable, and it is false for
        // a null tipo.
        if(columnIndex == findColumn("dataLanc") && "Financeiro".equalsIgnoreCase(pagamento.getTipo())){
            return true;
        }
        
        return false;
    }
}
