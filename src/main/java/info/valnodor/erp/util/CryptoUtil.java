/*
 * Text encrypted with one cypher.key value decrypts only with that same value, because GCM checks
 * the tag and a different key or altered data fails in doFinal. Every failure reaches the caller
 * as MainException with a fixed message and the cause attached. The only state shared between
 * calls is the SecureRandom.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.exception.MainException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts (the MySQL password, the remembered login password) with the
 * {@code cypher.key} property. The AES-256 key is the SHA-256 of the key text; each encryption
 * uses a random 12-byte IV with AES/GCM, and the result is Base64(IV + cipher text + tag).
 */
public class CryptoUtil {

    private static final String ALGORITMO = "AES/GCM/NoPadding";
    /**
     * decrypt reads exactly this many leading bytes as the IV, so changing the value breaks every
     * stored text.
     */
    private static final int IV_BYTES = 12;
    /**
     * doFinal appends the tag to the cipher text. For example, a 5-byte UTF-8 text gives 12 + 5 +
     * 16 = 33 bytes before Base64.
     */
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    public static String encrypt(String texto, String chave) {
        try {
            byte[] iv = new byte[IV_BYTES];
            // A new IV for each call keeps the IV from repeating under the same key, which GCM
            // requires, and makes two encryptions of one text differ.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.ENCRYPT_MODE, chave(chave), new GCMParameterSpec(TAG_BITS, iv));
            byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + cifrado.length)
                    .put(iv).put(cifrado).array());
        } catch (Exception e) {
            // This also wraps the MainException thrown by chave, so a missing key arrives as the
            // cause.
            throw new MainException("Não foi possível criptografar o texto", e);
        }
    }

    public static String decrypt(String textoCifrado, String chave) {
        try {
            // Null or non-Base64 input throws here, and the catch turns that into MainException.
            byte[] dados = Base64.getDecoder().decode(textoCifrado.trim());
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.DECRYPT_MODE, chave(chave), new GCMParameterSpec(TAG_BITS, dados, 0, IV_BYTES));
            // Data shorter than 28 bytes (IV plus tag) fails either in the parameter spec or here.
            byte[] texto = cipher.doFinal(dados, IV_BYTES, dados.length - IV_BYTES);
            return new String(texto, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new MainException("Não foi possível descriptografar o texto", e);
        }
    }

    private static SecretKeySpec chave(String chave) throws Exception {
        if (chave == null || chave.isEmpty()) {
            throw new MainException("Chave de criptografia não informada (cypher.key)");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(chave.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

}
