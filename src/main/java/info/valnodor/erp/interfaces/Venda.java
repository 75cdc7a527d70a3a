package info.valnodor.erp.interfaces;

/**
 * Contract for objects that can clear their state for a new sale.
 */
public interface Venda {

	/**
	 * Reinicializa todas as informações dos atributos do objeto corrente
	 */
	void reinicializaVenda();
}
