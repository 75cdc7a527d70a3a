package info.valnodor.erp.util;

import java.security.InvalidKeyException;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.StringUtils;

/**
 * Builds the TOTP key for java-otp's TimeBasedOneTimePasswordGenerator from the shared secret
 * (valnodor.otp), which is Base32 text as in authenticator apps.
 */
public class OTPUtil {

    private OTPUtil() {
    }

    /**
     * Decodes the Base32 secret (spaces, dashes, padding and case are ignored) into a key for
     * the given HMAC algorithm. A missing or invalid secret throws InvalidKeyException, so no
     * code is accepted without it.
     */
    public static SecretKey getSecretKeyFromEncodedString(String encodedSecret, String algorithm) throws InvalidKeyException {
        if (StringUtils.isBlank(encodedSecret)) {
            throw new InvalidKeyException("Chave OTP não configurada");
        }
        String secret = encodedSecret.replaceAll("[\\s-]", "").replace("=", "").toUpperCase();
        Base32 base32 = new Base32();
        if (!secret.matches("[A-Z2-7]+")) {
            throw new InvalidKeyException("Chave OTP inválida");
        }
        byte[] bytes = base32.decode(secret);
        if (bytes.length == 0) {
            throw new InvalidKeyException("Chave OTP inválida");
        }
        return new SecretKeySpec(bytes, algorithm);
    }

}
