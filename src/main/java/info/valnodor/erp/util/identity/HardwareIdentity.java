/*
 * Data holder for a machine's identity: computer, disk, CPU, network, OS, Java and application
 * details, host settings and a derived unique identifier. Lombok generates accessors, constructors
 * and the builder, and create delegates collection to HardwareIdentityCollector.
 */
package info.valnodor.erp.util.identity;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HardwareIdentity {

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
  private boolean servidor;
  private String arch;


  public static HardwareIdentity create() {
    return HardwareIdentityCollector.collect();
  }
}
