/*
 * Returns a status code together with either a single FatorarItem or a list of them.
 */
package info.valnodor.erp.entity.importador;

import java.util.List;

public class FatorarRetorno {
    public static final int FATORADO = 1;
    public static final int CANCELADO = -1;

    /**
     * Starts at 0, which matches neither FATORADO (1) nor CANCELADO (-1) until setRetorno is
     * called.
     */
    private int retorno;
    private FatorarItem item;
    private List<FatorarItem> items;

    public int getRetorno() {
        return retorno;
    }

    public void setRetorno(int retorno) {
        this.retorno = retorno;
    }

    public FatorarItem getItem() {
        return item;
    }

    public void setItem(FatorarItem item) {
        this.item = item;
    }

    public List<FatorarItem> getItems() {
        return items;
    }

    public void setItems(List<FatorarItem> items) {
        this.items = items;
    }
}
