/*
 * Gathers a HardwareIdentity from environment variables, system properties, network interfaces,
 * the Spring context and the application's properties. Each source is read inside its own try, so
 * a failure yields a fixed fallback value instead of aborting collection. The disk serial, CPU id,
 * computer name, host database and OS name are joined and SHA-256 hashed into the unique
 * identifier. The MAC address is picked by scoring every eligible interface with calculatePriority
 * and keeping the lowest score.
 */
package info.valnodor.erp.util.identity;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.util.SystemDiskSerialNumber;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HardwareIdentityCollector {

    private static final Logger log = LoggerFactory.getLogger(HardwareIdentityCollector.class);

    /**
     * Coleta todos os dados de identidade de hardware do sistema
     */
    public static HardwareIdentity collect() {
        // Each helper already catches internally; the outer catch keeps the same fallback text if
        // anything still escapes.
        String nomeComputador;
        try {
           nomeComputador = obterNomeDoComputadorComFallback();
        } catch (Exception e) {
           nomeComputador = "FALLBACK-COMPUTER";
        }

        String diskSerial;
        try {
           diskSerial     = obterDiskSerialComFallback();
        } catch (Exception e) {
           diskSerial     = "FALLBACK-DISK";
        }

        String cpuId;
        try {
           cpuId          = obterCpuIdComFallback();
        } catch (Exception e) {
           cpuId          = "FALLBACK-CPU";
        }

        String macAddress;
        try {
           macAddress     = obterMelhorMacAddressComFallback();
        } catch (Exception e) {
           macAddress     = "FALLBACK-MAC";
        }
        String osName      = System.getProperty("os.name", "Unknown");
        String osVersion   = System.getProperty("os.version", "Unknown");
        String javaVersion = System.getProperty("java.version", "Unknown");

        // Extrai versão da aplicação
        String appVersion;
        try {
            // Any failure in the bean lookup or in getVersao leaves the version as "Unknown".
            AppService appService = SpringContext.getBean(AppService.class);
            appVersion = appService.getVersao();
        } catch (Exception e) {
            appVersion = "Unknown";
        }

        // Carrega configurações de host
        String hostName;
        try {
            // The default applies when the key is absent, and the catch gives the same value if
            // reading the properties throws.
            hostName     = ErpApplication.EProp.prop().getString("host.name", "localhost");
        } catch (Exception e) {
            hostName     = "localhost";
        }

        String hostDatabase;
        try {
            hostDatabase = ErpApplication.EProp.prop().getString("host.database", "sistema");
        } catch (Exception e) {
            hostDatabase = "sistema";
        }

        // Determina se é servidor baseado na configuração host.name
        boolean isServidor = "localhost".equalsIgnoreCase(hostName) || "127.0.0.1".equals(hostName);

        // IP local
        String ipLocal;
        try {
            // Unlike the other values, a failure here leaves an empty string rather than a
            // labelled fallback.
            ipLocal      = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            ipLocal      = "";
        }

        // Arquitetura
        String arch = System.getProperty("sun.arch.data.model", "Unknown") + "-bits";

        // Gera identificador único baseado em elementos críticos
        String uniqueIdentifier = gerarIdentificadorUnico(diskSerial, cpuId, nomeComputador, hostDatabase, osName);

        return HardwareIdentity.builder()
                .nomeComputador(nomeComputador)
                .diskSerial(diskSerial)
                .cpuId(cpuId)
                .macAddress(macAddress)
                .uniqueIdentifier(uniqueIdentifier)
                .osname(osName)
                .osversion(osVersion)
                .javaVersion(javaVersion)
                .appversion(appVersion)
                .hostName(hostName)
                .hostDatabase(hostDatabase)
                .iplocal(ipLocal)
                .servidor(isServidor)
                .arch(arch)
                .build();
    }

    /**
     * Obtém nome do computador com fallback
     */
    private static String obterNomeDoComputadorComFallback() {
        try {
            // Tenta obter via variável de ambiente
            String hostname = System.getenv("COMPUTERNAME");
            if (StringUtils.isBlank(hostname)) {
                hostname = System.getenv("HOSTNAME");
            }
            return StringUtils.isNotBlank(hostname) ?
                    hostname : "FALLBACK-COMPUTER";
        } catch (Exception e) {
            return "FALLBACK-COMPUTER";
        }
    }

    /**
     * Obtém serial do disco com fallback
     */
    private static String obterDiskSerialComFallback() {
        try {
            // A blank serial is treated like a failure and replaced by the fallback text.
            String serial = SystemDiskSerialNumber.getUniqueIdetifier();
            return StringUtils.isNotBlank(serial) ? serial : "FALLBACK-DISK";
        } catch (Exception e) {
            return "FALLBACK-DISK";
        }
    }

    /**
     * Obtém identificador da CPU com fallback
     */
    private static String obterCpuIdComFallback() {
        try {
            // Tenta obter via variável de ambiente
            String cpuId = System.getenv("PROCESSOR_IDENTIFIER");
            if (StringUtils.isNotBlank(cpuId)) {
                return cpuId;
            }

            // Fallback baseado em informações básicas
            cpuId = System.getProperty("os.arch") + "-" +
                    Runtime.getRuntime().availableProcessors() + "cores";
            return cpuId;
        } catch (Exception e) {
            return "FALLBACK-CPU";
        }
    }

    /**
     * Obtém o melhor endereço MAC disponível
     * Prioriza interfaces físicas e evita interfaces virtuais
     */
    private static String obterMelhorMacAddressComFallback() {
        try {
            List<NetworkInterfaceInfo> interfaces = new ArrayList<>();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();

                // Ignora interfaces loopback e virtuais
                if (ni.isLoopback() || ni.isVirtual()) {
                    continue;
                }

                byte[] mac = ni.getHardwareAddress();
                // Interfaces with no hardware address, or one that is not 6 bytes long, are
                // skipped.
                if (mac != null && mac.length == 6) {
                    String macStr = formatMacAddress(mac);
                    int priority = calculatePriority(ni, macStr);
                    interfaces.add(new NetworkInterfaceInfo(ni.getName(), macStr, priority));
                }
            }

            if (interfaces.isEmpty()) {
                return "FALLBACK-MAC";
            }

            // Ordena por prioridade (menor número = maior prioridade)
            interfaces.sort(Comparator.comparingInt(NetworkInterfaceInfo::getPriority));

            return interfaces.get(0).getMacAddress();

        } catch (Exception e) {
            return "FALLBACK-MAC";
        }
    }

    /**
     * Gera identificador único baseado em elementos críticos
     */
    private static String gerarIdentificadorUnico(String diskSerial, String cpuId,
                                                  String computerName, String hostDatabase,
                                                  String osname) {
        // Fields are joined with pipes, for example "SER1|amd64-8cores|PC01|sistema|Windows 10",
        // and hashed into 64 lowercase hex characters.
        String s = String.format("%s|%s|%s|%s|%s", diskSerial, cpuId, computerName, hostDatabase, osname);

        return DigestUtils.sha256Hex(s);
    }

    /**
     * Calcula prioridade da interface de rede
     */
    private static int calculatePriority(NetworkInterface ni, String macAddress) {
        // Worked scores: "eth0" with a normal MAC gets 10 and "wlan0" gets 20. An interface named
        // "enp3s0" has no matching name, so it gets 50 if up and otherwise 100. "eth0" with a
        // VMware prefix skips the first branch and scores 50 + 1000 = 1050 when up. An up "vmnet1"
        // with such a prefix reaches 1550. If isUp throws, the score becomes 999 and any additions
        // are discarded.
        int priority = 100; // Baixa prioridade por padrão

        try {
            String name = ni.getName().toLowerCase();

            // Prioriza interfaces físicas
            if (name.contains("eth") && !isVirtualMac(macAddress)) {
                priority = 10;
            } else if ((name.contains("wlan") || name.contains("wifi")) && !isVirtualMac(macAddress)) {
                priority = 20;
            } else if (ni.isUp()) {
                priority = 50;
            }

            // Penaliza interfaces com MAC virtual
            if (isVirtualMac(macAddress)) {
                priority += 1000;
            }

            // Penaliza interfaces virtuais de VM
            if (name.contains("vm") || name.contains("virtual") || name.contains("vbox")) {
                priority += 500;
            }

        } catch (Exception e) {
            priority = 999;
        }

        return priority;
    }

    /**
     * Verifica se um MAC address é virtual (prefixos conhecidos)
     */
    private static boolean isVirtualMac(String macAddress) {
        String[] virtualPrefixes = {
                "00:15:5D", // Hyper-V
                "00:50:56", // VMware
                "08:00:27", // VirtualBox
                "00:1C:42", // Parallels
                "00:0C:29", // VMware
                "00:05:69", // VMware
                "00:03:FF", // Microsoft Virtual PC
                "00:16:3E"  // Xen
        };

        for (String prefix : virtualPrefixes) {
            // Upper-casing makes the match case-insensitive, although formatMacAddress already
            // emits upper-case hex.
            if (macAddress.toUpperCase().startsWith(prefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Formata bytes do MAC address para string padrão
     */
    private static String formatMacAddress(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // %02X formats a negative byte as its unsigned value, so (byte) 0xAB prints "AB" and
            // 0x05 prints "05".
            sb.append(String.format("%02X", mac[i]));
            if (i < mac.length - 1) {
                sb.append(":");
            }
        }
        return sb.toString();
    }

    /**
     * Classe interna para representar informações de interface de rede
     */
    @Data
    @AllArgsConstructor
    private static class NetworkInterfaceInfo {
        private String name;
        private String macAddress;
        private int priority;
    }

    // Construtor privado para evitar instanciação
    private HardwareIdentityCollector() {
    }
}
