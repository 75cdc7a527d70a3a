package info.valnodor.erp.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Internal EAN-13 bar codes for products without a manufacturer code: prefix 2 (GS1 range for
 * restricted, in-store use), the product code left-padded with zeros to 11 digits (12 digits in
 * all) and the EAN check digit. Code 123 gives "2000000001234".
 */
public class Ean {

    private static final String PREFIXO_INTERNO = "2";
    private static final int TAMANHO_CODIGO = 11;

    private Ean() {
    }

    public static String getEAN12(Long codigo) {
        return getEAN12(String.valueOf(codigo));
    }

    public static String getEAN12(String codigo) {
        String digitos = StringUtils.trimToEmpty(codigo);
        if (digitos.isEmpty() || !digitos.matches("\\d+") || digitos.length() > TAMANHO_CODIGO) {
            throw new IllegalArgumentException("Código inválido para gerar EAN: " + codigo);
        }
        String corpo = PREFIXO_INTERNO + StringUtils.leftPad(digitos, TAMANHO_CODIGO, '0');
        return corpo + digitoVerificador(corpo);
    }

    /** EAN/GTIN check digit: weights 3 and 1 alternating from the rightmost digit of the body. */
    public static int digitoVerificador(String corpo) {
        int soma = 0;
        for (int i = 0; i < corpo.length(); i++) {
            int digito = corpo.charAt(corpo.length() - 1 - i) - '0';
            soma += digito * (i % 2 == 0 ? 3 : 1);
        }
        return (10 - soma % 10) % 10;
    }

}
