package info.valnodor.erp.components.modal.drawer.simple.header;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Contratos para estilização personalizada do cabeçalho do Simple Menu
 */
public abstract class SimpleHeaderStyle {
    
    /**
     * Aplica estilização customizada ao painel principal do cabeçalho
     *
     * @param header O componente do cabeçalho a ser estilizado
     */
    public void styleHeader(JComponent header) {
    }
    
    /**
     * Aplica estilização customizada ao rótulo de exibição do logo ou avatar
     *
     * @param profile O componente do logo/avatar a ser estilizado
     */
    public void styleProfile(JLabel profile) {
    }
    
    /**
     * Aplica estilização customizada à etiqueta de exibição do título
     *
     * @param title O componente do título a ser estilizado
     */
    public void styleTitle(JLabel title) {
    }
    
    /**
     * Aplica estilização customizada à etiqueta de exibição da descrição/subtítulo
     *
     * @param description O componente de descrição a ser estilizado
     */
    public void styleDescription(JLabel description) {
    }
}
