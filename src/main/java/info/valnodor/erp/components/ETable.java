/*
 * A JTable that limits when cell editing may start and selects the editor's contents once editing
 * begins. editCellAt filters the triggering event and can refuse three named columns. After the
 * base call it hands the same event to selectAll, which styles a text editor and selects all of
 * its text. Helpers select the first or last row and look up a column index without throwing.
 */
package info.valnodor.erp.components;

import com.formdev.flatlaf.ui.FlatUIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

public class ETable extends JTable { 
    /**
     * When false, edits started by a key or a click keep the editor's default selection. A start
     * with no event still selects all.
     */
    boolean isSelectAll = true;
    boolean isNotEditCells = false;
    int alinhamentoDeEdicao = SwingConstants.RIGHT;

    public ETable(){}

    public ETable(boolean isNotEditCells) {
        this.isNotEditCells = isNotEditCells;
    }

    public void setSelectAllForEdit(boolean isSelectAll){
        this.isSelectAll = isSelectAll;
    }
    
    public int getAlinhamentoDeEdicao() {
        return alinhamentoDeEdicao;
    }

    public void setAlinhamentoDeEdicao(int alinhamentoDeEdicao) {
         this.alinhamentoDeEdicao = alinhamentoDeEdicao;
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        // These lookups run only when isNotEditCells is set. The default column model throws
        // IllegalArgumentException for an identifier it lacks, so such a table needs columns with
        // these headers.
        if (isNotEditCells && (column == getColumnModel().getColumnIndex("Código")
              || column == getColumnModel().getColumnIndex("Quantidade")
              || column == getColumnModel().getColumnIndex("Valor Unitário"))) {
            return false;
        }
        // Edits started with an ActionEvent are refused. A call with a null event, such as
        // editCellAt(row, column), passes through.
        if (e instanceof ActionEvent) {
            return false;
        }   
        if (e instanceof KeyEvent) {
            KeyEvent evt = (KeyEvent)e;
            // Only an unmodified letter or digit starts editing by typing. For example, '5' opens
            // the editor, while '-', ',' or Ctrl+C do not.
            if (!
                Character.
                isLetterOrDigit(
                evt.getKeyChar ( ) ) ||
                evt.isAltDown ( )
                || evt.isControlDown ( )  
                || evt.isMetaDown ( )
            ) {
                return false;
            }
        }
        boolean result = super.editCellAt(row, column, e);
        // Runs even when editing did not start. In that case there is no editor component, and
        // selectAll returns at once.
        selectAll(e);
        return result;
    }
    
    private void selectAll( EventObject e ) {
        final Component editor = getEditorComponent();
        if( !( editor instanceof JTextComponent ) ){
           return;
        }
        // A null event comes from a programmatic start and always selects all, whatever
        // isSelectAll is.
        if (e == null) {
            final JTextComponent textComponent = ( JTextComponent ) editor;
            textComponent.setFont( getFont ( ) );
            textComponent.selectAll ( );
            textComponent.setSelectionColor(new Color(29, 127, 207));
            textComponent.setBorder(getLineBorder());
        
        } else if (( e instanceof KeyEvent ) && isSelectAll ) {
            final JTextComponent textComponent = ( JTextComponent ) editor;
            textComponent.setFont( getFont ( ) );
            textComponent.selectAll ( );
            textComponent.setSelectionColor(new Color(29, 127, 207));
            textComponent.setBorder(getLineBorder());
            
        } else if (( e instanceof ActionEvent ) && isSelectAll ) {
            final JTextComponent textComponent = ( JTextComponent ) editor;
            textComponent.setFont( getFont ( ) );
            textComponent.selectAll ( );
            textComponent.setSelectionColor(new Color(29, 127, 207));
            textComponent.setBorder(getLineBorder());   
            
        } else if (( e instanceof MouseEvent ) && isSelectAll) {
            // Deferred so that the selection is applied after the click that started editing has
            // been processed.
            SwingUtilities.invokeLater ( ( ) -> {
                final JTextField textComponent = ( JTextField ) editor;
                textComponent.setFont( getFont ( ) );
                textComponent.selectAll ( );
                textComponent.setSelectionColor(new Color(29, 127, 207));
                textComponent.setBorder(getLineBorder());
            });
        }
    }

    private static Border getLineBorder() {
        return BorderFactory.createLineBorder(FlatUIUtils.getUIColor("Primary", new Color(77, 164, 235)), 1);
    }

    public void selecionarPrimeiraLinha(){
        final int rowCount = getRowCount ( );
        if( rowCount > 0 ){
           // Clears any earlier selection and selects the first cell, because toggle and extend
           // are both false.
           changeSelection(0, 0, false, false);
        }
    }

    public void descerAteUltimaLinha() {
        final int rowCount = getRowCount ( );
        scrollRectToVisible(getCellRect(rowCount - 1, 0, true));
        if (rowCount > 0) {
            changeSelection(rowCount - 1, 0, false, false);
        }
    }

    public void removerHeader() {
        getTableHeader().setUI( null );
    }

    public int getIndexColumn( String columnName ) {
        int index = -1;
        try {        
            index = getColumnModel().getColumnIndex(columnName);
        } catch( Exception ex ) {

        }
        // Returns -1 when the lookup throws, for example for a header name the column model does
        // not hold.
        return index;
    }
}
