package info.valnodor.erp.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemDiskSerialNumber {

    private static final Logger log = LoggerFactory.getLogger(SystemDiskSerialNumber.class);

    /**
     * Prints the identifier computed for the current machine.
     */
    public static void main(String[] args) {
    	System.out.println( "Chave: " + getUniqueIdetifier() );
    }
    
    /**
	 * Metodo responsavel por obter o identificador da máquina.
	 *
     * @return Um identificador unico baseado em métricas do sistema.
     */
    public static String getUniqueIdetifier() {
        // wmic and powershell are Windows commands. Where they cannot be started, exec throws
        // IOException and the fallback value is returned.
        try {
            String baseboardSerial = getBaseboardSerialNumber();
            String systemDriveSerial = getDiskSerialNumber(getSystemDrive());

            return generateUniqueIdentifier(baseboardSerial, systemDriveSerial);
        } catch (IOException | NoSuchAlgorithmException e) {
        	log.error("Problemas ao obter identificador");
            log.error( ExceptionUtils.getStackTrace(e) );
            // Every machine that fails here gets this same constant, so the value cannot tell
            // those machines apart.
            return "IDENTIFICADOR_DESCONHECIDO";
        }
    }

    /**
     * Responsável por obter o identificador da máquina.
     */
    private static String generateUniqueIdentifier(String baseboardSerial, String diskSerial) throws NoSuchAlgorithmException {
        // Concatena os identificadores obtidos
        String combinedSerial = baseboardSerial + diskSerial;

        // Usa um hash (SHA-256) para garantir que os números sejam consistentes
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A null serial is concatenated as the text "null". getBytes uses the platform default
        // charset, so both affect the hash.
        byte[] hash = digest.digest(combinedSerial.getBytes());

        // Gera os primeiros 6 bytes para simular um formato semelhante ao MAC
        StringBuilder macLikeIdentifier = new StringBuilder();
        for (int i = 0; i < 6; i++) {
        	// %02X prints two hex digits for each byte, negative ones included. Six bytes give 12
        	// digits plus 5 dashes, 17 characters in all.
        	macLikeIdentifier.append(String.format("%02X%s", hash[i], (i < 5 ? "-" : "")));
        }

        return macLikeIdentifier.toString();
    }

    /**
     * Obtém o número de série da placa-mãe (baseboard serial number).
     */
    private static String getBaseboardSerialNumber() throws IOException {
        // The first non-empty line that does not contain the column header is taken as the value;
        // null is returned if there is none.
        Process process = Runtime.getRuntime().exec("wmic baseboard get SerialNumber");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty() && !line.contains("SerialNumber")) {
                return line.trim();
            }
        }
        return null;
    }

    /**
     * Obtém o drive do sistema.
     */
    private static String getSystemDrive() throws IOException {
        Process process = Runtime.getRuntime().exec("wmic os get SystemDrive");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty() && !line.contains("SystemDrive")) {
                return line.trim();
            }
        }
        return null;
    }

    /**
     * Obtém o número de série do disco com base no drive do sistema.
     */
    private static String getDiskSerialNumber(String systemDrive) throws IOException {
        // Comando para obter o serial do disco do drive do sistema
        String command = "powershell -Command \"gwmi win32_logicaldisk | where {$_.DeviceID -eq '" + systemDrive + "'} | foreach {gwmi win32_diskdrive | where {$_.DeviceID -eq $_.DeviceID} | select -ExpandProperty SerialNumber}\"";
        // systemDrive is inserted inside single quotes exactly as getSystemDrive returned it.
        Process process = Runtime.getRuntime().exec(command);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.isEmpty() && !line.contains("SerialNumber")) {
                return line.trim();
            }
        }
        return null;
    }
}
