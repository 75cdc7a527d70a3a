/*
 * Groups a document number with machine, system and version details as strings, plus one boolean
 * flag.
 */
package info.valnodor.erp.service.ativacao.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class EmpresaValidarDTO {
	/**
	 * Lombok's all-argument constructor follows this field order, so reordering fields changes its
	 * parameter order.
	 */
	private String cpfCnpj;
	private String nomeComputador;
	private String diskSerial;
	private String cpuId;
	private String macAddress;
	private String uniqueIdentifier;
	private String osname;
	private String osversion;
	private String javaVersion;
	private String appversion;
	private String hostName;
	private String hostDatabase;
	private String iplocal;
	/**
	 * Primitive, so false when left unset.
	 */
	private boolean servidor;
	private String arch;
}
