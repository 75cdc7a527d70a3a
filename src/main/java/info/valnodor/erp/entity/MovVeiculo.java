package info.valnodor.erp.entity;

import info.valnodor.erp.util.enums.DocUtil;

import java.util.Optional;

import lombok.Getter;
import lombok.Setter;

/**
 * Vehicle attached to a document (table movveiculos: idEmpresa, tipoDoc, numero, veiculo, km),
 * read and written by DocController with the document.
 */
@Getter
@Setter
public class MovVeiculo {

	private DocUtil.TipoDoc tipoDoc;
	private int numero;
	private Optional<Veiculo> veiculo;
	/**
	 * Odometer reading recorded with the document.
	 */
	private String km;

	/**
	 * Never null: a vehicle that was never set reads as Optional.empty().
	 */
	public Optional<Veiculo> getVeiculo() {
		if (veiculo == null) {
			return Optional.empty();
		}
		return veiculo;
	}
}
