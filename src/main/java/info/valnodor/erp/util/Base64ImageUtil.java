package info.valnodor.erp.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads product images stored as Base64 text (the format before migration V2_2_0_3).
 */
public class Base64ImageUtil {

    private Base64ImageUtil() {
    }

    /**
     * The decoded image bytes, or null when the value is empty or is not Base64 text (a row
     * already stored as binary is left alone).
     */
    public static byte[] decode(byte[] valor) {
        if (valor == null || valor.length == 0) {
            return null;
        }
        String texto = new String(valor, StandardCharsets.ISO_8859_1).trim();
        // A data URI prefix ("data:image/png;base64,") is dropped.
        int virgula = texto.indexOf("base64,");
        if (texto.startsWith("data:") && virgula >= 0) {
            texto = texto.substring(virgula + "base64,".length());
        }
        texto = texto.replaceAll("\\s", "");
        if (texto.isEmpty() || !texto.matches("[A-Za-z0-9+/]+={0,2}")) {
            return null;
        }
        try {
            return Base64.getDecoder().decode(texto);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

}
