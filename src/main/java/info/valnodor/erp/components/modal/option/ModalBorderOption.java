/*
 * Chainable modal option that holds whether the border uses scrolling; setUseScroll returns this
 * so calls can be chained.
 */
package info.valnodor.erp.components.modal.option;

public class ModalBorderOption {
    
    private boolean useScroll;
    
    public boolean isUseScroll() {
        return useScroll;
    }
    
    public ModalBorderOption setUseScroll(boolean useScroll) {
        this.useScroll = useScroll;
        return this;
    }
}
