// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.util;

import br.com.swconsultoria.mdfe.dom.enuns.EstadosEnum;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Access key of an MDF-e (model 58): cUF(2) AAMM(4) CNPJ/CPF(14) mod(2) serie(3) nMDF(9) tpEmis(1)
 * cMDF(8) and the modulo-11 check digit, 44 digits in all.
 */
public class ChaveMdfeUtil {

    private final String chave;
    private final String digitoVerificador;

    public ChaveMdfeUtil(EstadosEnum estado, String cnpj, int serie, int numero, String tipoEmissao, String codigoMdfe,
            LocalDateTime dataEmissao) {
        String documento = cnpj == null ? "" : cnpj.replaceAll("\\D", "");
        String base = estado.getCodigoUF()
                + dataEmissao.format(DateTimeFormatter.ofPattern("yyMM"))
                + String.format("%14s", documento).replace(' ', '0')
                + "58"
                + String.format("%03d", serie)
                + String.format("%09d", numero)
                + tipoEmissao
                + String.format("%8s", codigoMdfe).replace(' ', '0');
        this.digitoVerificador = String.valueOf(modulo11(base));
        this.chave = base + digitoVerificador;
    }

    /**
     * Weights 2 to 9 from the right; a remainder of 0 or 1 gives 0, otherwise 11 minus the remainder.
     */
    static int modulo11(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            soma += (numero.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return resto < 2 ? 0 : 11 - resto;
    }

    /**
     * The Id of infMDFe: "MDFe" followed by the 44 digits.
     */
    public String getChaveMDFe() {
        return "MDFe" + chave;
    }

    public String getDigitoVerificador() {
        return digitoVerificador;
    }
}
