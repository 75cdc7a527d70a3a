/*
 * Carries the data sent when asking for a license: CNPJ, IE and machine fingerprint fields, with a
 * factory that fills them from a HardwareIdentity.
 */
package info.valnodor.erp.service.ativacao.dto;

import info.valnodor.erp.util.identity.HardwareIdentity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor   // Gera construtor sem argumentos
@AllArgsConstructor  // Gera construtor com todos os argumentos
public class LicenseRequest {
    private String cnpj;
    private String ie;
    private String hardwareId;
    private String diskSerial;
    private String cpuId;
    private String macAddress;
    private String osInfo;
    private String javaVersion;
    private String appVersion;
    
    /**
     * osInfo joins OS name and version with a space, and appVersion comes from the app.version
     * system property or 1.0.0 when unset. Arguments must stay in field order because the all-args
     * constructor is positional.
     */
    public static LicenseRequest fromHardwareIdentity(String cnpj, String ie, HardwareIdentity identity) {
        return new LicenseRequest(
            cnpj, 
            ie, 
            identity.getUniqueIdentifier(), 
            identity.getDiskSerial(), 
            identity.getCpuId(), 
            identity.getMacAddress(),
            identity.getOsname() + " " + identity.getOsversion(), 
            identity.getJavaVersion(),
            System.getProperty("app.version", "1.0.0")
        );
    }
}
