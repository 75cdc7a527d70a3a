/*
 * Turns an encrypted access key into a ChaveDeAcesso. It decrypts the key with the application's
 * secret key, splits the text on semicolons, and fills the verifier, CNPJ or CPF, expiry date and
 * state registration.
 */
package info.valnodor.erp.service.ativacao;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.service.ativacao.model.ChaveDeAcesso;
import info.valnodor.erp.util.AesCipher;
import info.valnodor.erp.util.DataUtil;

import org.apache.commons.lang3.StringUtils;

public class AtivacaoUtil {

    /**
     * Marker used for the IE when the decrypted key has only three parts.
     */
    public static final String IE_INDEFINIDA = "IE_INDEFINIDA";

    public static ChaveDeAcesso chave(String encrypted) throws Exception {
        // Null, empty and any text of 55 characters or fewer fail with the same message as a key
        // with too few parts; decryption errors propagate to the caller.
        if (encrypted != null && !encrypted.equals("") && encrypted.length() > 55) {
            var decrypted = AesCipher.decrypt(ErpApplication.getValnoDorSecretKey(), encrypted);
            var chaveAcessoPartes = String.valueOf(decrypted).split(";");
            // VERIFICADOR;CNPJ;DataExp;IE
            if (chaveAcessoPartes.length < 3) throw new Exception("Chave de acesso não é valida");
            var chave = new ChaveDeAcesso();
            chave.setVerificador(chaveAcessoPartes[0]);
            chave.setCnpjCpf(chaveAcessoPartes[1]);
            String dataExpiracao = StringUtils.trimToEmpty(chaveAcessoPartes[2]);
            // Only the first ten characters are parsed, so a value with a time part after
            // yyyy-MM-dd still parses as a plain date, and shorter text goes to the parser as it
            // is.
            if (dataExpiracao.length() >= 10) {
                dataExpiracao = dataExpiracao.substring(0, 10);
            }
            chave.setDataExpiracao(DataUtil.asLocalDate(dataExpiracao, "yyyy-MM-dd"));
            try {
                chave.setIe(chaveAcessoPartes[3]);
            } catch (final ArrayIndexOutOfBoundsException ex) {
                // chave sem a parte da IE
                chave.setIe(IE_INDEFINIDA);
            }
            return chave;
        }
        throw new Exception("Chave de acesso não é valida");
    }

}
