package info.valnodor.erp.entity;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Getter;
import lombok.Setter;

/**
 * Payment receipt issued to a customer (table recibos, key id + idEmpresa), saved by
 * ReciboController. A null or zero id makes the controller take the next free number.
 */
@Getter
@Setter
public class Recibo {

	private Long id;
	private LocalDate dtEmissao;
	private BigDecimal valor;
	private long idCliente;
	private String nomeCliente;
	/**
	 * Free text saying what the payment refers to.
	 */
	private String referencia;
}
