package info.valnodor.erp.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Brazilian number and document formatting: money "1.234,56", quantities "1.234,567", percent
 * "2,50%", money with symbol "R$ 1.234,56", and the CPF, CNPJ, CEP and phone masks. The masks
 * are applied to as many digits as there are, so a field can be reformatted on every key.
 */
public class FormatterUtil {

    public static final Locale PT_BR = new Locale("pt", "BR");

    private static final DecimalFormatSymbols SIMBOLOS = DecimalFormatSymbols.getInstance(PT_BR);

    /** Two decimals: 1.234,56. */
    public static final DecimalFormat DF2 = new DecimalFormat("#,##0.00", SIMBOLOS);
    /** Three decimals (quantities and stock): 1.234,567. */
    public static final DecimalFormat DF3 = new DecimalFormat("#,##0.000", SIMBOLOS);
    /** Money with the currency symbol: R$ 1.234,56. */
    public static final DecimalFormat DFD = new DecimalFormat("R$ #,##0.00", SIMBOLOS);
    /** Percentage of a value already in percent (2.5 gives 2,50%). */
    public static final DecimalFormat DFP = new DecimalFormat("#,##0.00'%'", SIMBOLOS);

    private static final String MASCARA_CPF = "###.###.###-##";
    private static final String MASCARA_CNPJ = "##.###.###/####-##";
    private static final String MASCARA_CEP = "#####-###";
    private static final String MASCARA_TEL = "(##) ####-####";
    private static final String MASCARA_CEL = "(##) #####-####";

    static {
        DF2.setRoundingMode(RoundingMode.HALF_UP);
        DF3.setRoundingMode(RoundingMode.HALF_UP);
        DFD.setRoundingMode(RoundingMode.HALF_UP);
        DFP.setRoundingMode(RoundingMode.HALF_UP);
    }

    private FormatterUtil() {
    }

    // ----------------------------------------------------------------------------------------
    // Valores

    /** Two decimals, Brazilian separators; null gives "". */
    public static String currency(BigDecimal valor) {
        return currency(valor, DF2);
    }

    public static String currency(BigDecimal valor, DecimalFormat formato) {
        if (valor == null) {
            return "";
        }
        synchronized (formato) {
            return formato.format(valor);
        }
    }

    /** Formats with a DecimalFormat pattern such as "#,##0.000". */
    public static String currency(BigDecimal valor, String padrao) {
        DecimalFormat formato = new DecimalFormat(padrao, SIMBOLOS);
        formato.setRoundingMode(RoundingMode.HALF_UP);
        return currency(valor, formato);
    }

    /**
     * Plain text with a dot and the given number of decimals, as the fiscal XML wants:
     * 1234.5 with 2 gives "1234.50". null gives null.
     */
    public static String currency(BigDecimal valor, int casas) {
        if (valor == null) {
            return null;
        }
        return valor.setScale(casas, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Reads a value typed or shown in Brazilian format ("R$ 1.234,56", "1.234,567", "2,50%") or
     * in plain format ("1234.56"). Blank text gives zero; other text throws NumberFormatException.
     */
    public static BigDecimal currency(String texto) {
        if (StringUtils.isBlank(texto)) {
            return BigDecimal.ZERO;
        }
        String valor = texto.replaceAll("[^0-9,.\\-]", "");
        if (valor.contains(",")) {
            valor = valor.replace(".", "").replace(',', '.');
        } else if (valor.indexOf('.') != valor.lastIndexOf('.')) {
            valor = valor.replace(".", "");
        }
        if (valor.isEmpty() || valor.equals("-")) {
            throw new NumberFormatException("Valor inválido: " + texto);
        }
        return new BigDecimal(valor);
    }

    /** Money typed in a field, shown back with two decimals ("1234,5" gives "1.234,50"); blank stays blank. */
    public static String formatarValor(String texto) {
        return StringUtils.isBlank(texto) ? texto : currency(currency(texto));
    }

    /** Like {@link #currency(String)}, rounded (half up) to the number of decimals given as text. */
    public static BigDecimal currency(String texto, String casas) {
        return currency(texto).setScale(Integer.parseInt(casas.trim()), RoundingMode.HALF_UP);
    }

    public static NumberFormatBuilder build(BigDecimal valor) {
        return new NumberFormatBuilder(valor);
    }

    /**
     * Fluent formatting of one value: {@code build(v).setDecimalFormat(DF3).get()}. Without a
     * format, DF2 is used.
     */
    public static class NumberFormatBuilder {

        private final BigDecimal valor;
        private DecimalFormat decimalFormat = DF2;

        private NumberFormatBuilder(BigDecimal valor) {
            this.valor = valor;
        }

        public NumberFormatBuilder setDecimalFormat(DecimalFormat decimalFormat) {
            this.decimalFormat = decimalFormat;
            return this;
        }

        public String get() {
            return currency(valor, decimalFormat);
        }
    }

    // ----------------------------------------------------------------------------------------
    // Documentos

    public static String formatarCPF(String cpf) {
        return mascara(cpf, MASCARA_CPF);
    }

    public static String formatarCNPJ(String cnpj) {
        return mascara(cnpj, MASCARA_CNPJ);
    }

    /** CPF mask up to 11 digits, CNPJ mask above. */
    public static String formatarCPFCNPJ(String cpfCnpj) {
        if (cpfCnpj == null) {
            return "";
        }
        return somenteDigitos(cpfCnpj).length() > 11 ? formatarCNPJ(cpfCnpj) : formatarCPF(cpfCnpj);
    }

    public static String formatarCEP(String cep) {
        return mascara(cep, MASCARA_CEP);
    }

    /** Up to 10 digits "(11) 1234-5678", 11 digits "(11) 91234-5678". */
    public static String formatarTel(String telefone) {
        if (telefone == null) {
            return "";
        }
        return mascara(telefone, somenteDigitos(telefone).length() > 10 ? MASCARA_CEL : MASCARA_TEL);
    }

    /** Phone for reports: formatted as {@link #formatarTel(String)}, blank gives null. */
    public static String formatarMaskTel(String telefone) {
        if (StringUtils.isBlank(telefone) || somenteDigitos(telefone).isEmpty()) {
            return null;
        }
        return formatarTel(telefone);
    }

    /** CPF check digits (11 digits, not all equal). */
    public static boolean isCpf(String cpf) {
        String d = somenteDigitos(cpf);
        if (d.length() != 11 || d.chars().distinct().count() == 1) {
            return false;
        }
        return digitoModulo11(d, 9, 10) == d.charAt(9) - '0' && digitoModulo11(d, 10, 11) == d.charAt(10) - '0';
    }

    /** CNPJ check digits (14 digits, not all equal). */
    public static boolean isCnpj(String cnpj) {
        String d = somenteDigitos(cnpj);
        if (d.length() != 14 || d.chars().distinct().count() == 1) {
            return false;
        }
        return digitoCnpj(d, 12) == d.charAt(12) - '0' && digitoCnpj(d, 13) == d.charAt(13) - '0';
    }

    private static int digitoModulo11(String d, int quantidade, int pesoInicial) {
        int soma = 0;
        for (int i = 0; i < quantidade; i++) {
            soma += (d.charAt(i) - '0') * (pesoInicial - i);
        }
        int resto = 11 - (soma % 11);
        return resto >= 10 ? 0 : resto;
    }

    private static int digitoCnpj(String d, int quantidade) {
        int soma = 0;
        int peso = 2;
        for (int i = quantidade - 1; i >= 0; i--) {
            soma += (d.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    private static String somenteDigitos(String texto) {
        return texto == null ? "" : texto.replaceAll("\\D", "");
    }

    /**
     * Fills the mask ('#' = digit) with the digits of the text; a separator is written only when
     * a digit follows it, and digits beyond the mask are dropped. "12345" with the CPF mask gives
     * "123.45".
     */
    private static String mascara(String texto, String mascara) {
        String digitos = somenteDigitos(texto);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (char c : mascara.toCharArray()) {
            if (i >= digitos.length()) {
                break;
            }
            if (c == '#') {
                sb.append(digitos.charAt(i++));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
