package info.valnodor.erp.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

/**
 * AES encryption of the access keys and of the remote configuration, with the application's
 * secret key (valnodor.secretKey). The AES-256 key is the SHA-256 of the secret key text; the
 * text is encrypted with AES/CBC/PKCS5Padding and a random 16-byte IV, and the result is
 * Base64(IV + cipher text). The result object holds the output text, which toString and getData
 * return. A missing secret key or text that does not decrypt throws, so nothing passes without
 * the real key.
 */
public class AesCipher {

    private static final String ALGORITMO = "AES/CBC/PKCS5Padding";
    private static final int IV_BYTES = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String data;

    private AesCipher(String data) {
        this.data = data;
    }

    /** Encrypts the plain text; getData returns the Base64 text to store. */
    public static AesCipher encrypt(String secretKey, String plainText) throws GeneralSecurityException {
        if (plainText == null) {
            throw new GeneralSecurityException("Texto para criptografar não informado");
        }
        byte[] iv = new byte[IV_BYTES];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.ENCRYPT_MODE, chave(secretKey), new IvParameterSpec(iv));
        byte[] cifrado = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return new AesCipher(Base64.getEncoder().encodeToString(
                ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array()));
    }

    /** Decrypts Base64(IV + cipher text); getData returns the plain text. */
    public static AesCipher decrypt(String secretKey, String encrypted) throws GeneralSecurityException {
        if (StringUtils.isBlank(encrypted)) {
            throw new GeneralSecurityException("Texto criptografado não informado");
        }
        byte[] dados;
        try {
            dados = Base64.getDecoder().decode(encrypted.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Texto criptografado inválido", e);
        }
        if (dados.length <= IV_BYTES) {
            throw new GeneralSecurityException("Texto criptografado inválido");
        }
        Cipher cipher = Cipher.getInstance(ALGORITMO);
        cipher.init(Cipher.DECRYPT_MODE, chave(secretKey), new IvParameterSpec(Arrays.copyOf(dados, IV_BYTES)));
        byte[] texto = cipher.doFinal(dados, IV_BYTES, dados.length - IV_BYTES);
        return new AesCipher(new String(texto, StandardCharsets.UTF_8));
    }

    private static SecretKeySpec chave(String secretKey) throws GeneralSecurityException {
        if (StringUtils.isBlank(secretKey)) {
            throw new GeneralSecurityException("Chave secreta não configurada");
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return data;
    }

}
