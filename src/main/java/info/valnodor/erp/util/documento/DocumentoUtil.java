package info.valnodor.erp.util.documento;

import info.valnodor.erp.util.FormatterUtil;

/**
 * CPF and CNPJ validation by check digits (the digit rules live in FormatterUtil.isCpf/isCnpj).
 * Punctuation is ignored.
 */
public class DocumentoUtil {

    private DocumentoUtil() {
    }

    public static boolean isValidCPF(String cpf) {
        return FormatterUtil.isCpf(cpf);
    }

    public static boolean isValidCNPJ(String cnpj) {
        return FormatterUtil.isCnpj(cnpj);
    }

    /**
     * Accepts a valid CPF (11 digits) or CNPJ (14 digits); anything else throws with a message
     * for the user.
     */
    public static void isValidCpfCnpj(String cpfCnpj) throws DocumentoInvalidoException {
        String digitos = cpfCnpj == null ? "" : cpfCnpj.replaceAll("\\D", "");
        if (digitos.length() == 11) {
            if (!isValidCPF(digitos)) {
                throw new DocumentoInvalidoException("CPF inválido: " + FormatterUtil.formatarCPF(digitos));
            }
        } else if (digitos.length() == 14) {
            if (!isValidCNPJ(digitos)) {
                throw new DocumentoInvalidoException("CNPJ inválido: " + FormatterUtil.formatarCNPJ(digitos));
            }
        } else {
            throw new DocumentoInvalidoException("CPF/CNPJ inválido: informe 11 dígitos (CPF) ou 14 dígitos (CNPJ)");
        }
    }

}
