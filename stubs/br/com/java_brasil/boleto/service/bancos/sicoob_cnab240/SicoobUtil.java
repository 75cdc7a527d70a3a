// Stand-in for java-boletos 1.0.15 (br.com.java_brasil.boleto), a library no registry serves: written from the
// callers in info.valnodor.erp (dto/financeiro, view/financeiro/bancos, migrations V3_0_9_14, entity/Banco).
package br.com.java_brasil.boleto.service.bancos.sicoob_cnab240;

import br.com.java_brasil.boleto.model.BoletoModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sicoob (bank 756) rules: nosso número check digit, bar code, digitable line and the CNAB240
 * return movement codes.
 */
public class SicoobUtil {

    public static final String CODIGO_BANCO = "756";
    private static final LocalDate DATA_BASE_FATOR = LocalDate.of(1997, 10, 7);
    private static final Map<String, String> OCORRENCIAS;

    static {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("02", "Entrada confirmada");
        m.put("03", "Entrada rejeitada");
        m.put("04", "Transferência de carteira/entrada");
        m.put("05", "Transferência de carteira/baixa");
        m.put("06", "Liquidação");
        m.put("07", "Confirmação do recebimento da instrução de desconto");
        m.put("08", "Confirmação do recebimento do cancelamento do desconto");
        m.put("09", "Baixa");
        m.put("11", "Títulos em carteira (em ser)");
        m.put("12", "Confirmação recebimento instrução de abatimento");
        m.put("13", "Confirmação recebimento instrução de cancelamento abatimento");
        m.put("14", "Confirmação recebimento instrução alteração de vencimento");
        m.put("15", "Franco de pagamento");
        m.put("17", "Liquidação após baixa ou liquidação título não registrado");
        m.put("19", "Confirmação recebimento instrução de protesto");
        m.put("20", "Confirmação recebimento instrução de sustação/cancelamento de protesto");
        m.put("23", "Remessa a cartório (aponte em cartório)");
        m.put("24", "Retirada de cartório e manutenção em carteira");
        m.put("25", "Protestado e baixado (baixa por ter sido protestado)");
        m.put("26", "Instrução rejeitada");
        m.put("27", "Confirmação do pedido de alteração de outros dados");
        m.put("28", "Débito de tarifas/custas");
        m.put("29", "Ocorrências do pagador");
        m.put("30", "Alteração de dados rejeitada");
        m.put("36", "Confirmação de envio de e-mail/SMS");
        m.put("37", "Envio de e-mail/SMS rejeitado");
        m.put("38", "Confirmação de alteração do prazo limite de recebimento");
        m.put("39", "Confirmação de dispensa de prazo limite de recebimento");
        m.put("40", "Confirmação da alteração do número do título dado pelo beneficiário");
        m.put("42", "Confirmação da alteração dos dados do pagador");
        m.put("43", "Confirmação da alteração dos dados do sacador/avalista");
        m.put("44", "Título pago com cheque devolvido");
        m.put("45", "Título pago com cheque compensado");
        m.put("46", "Instrução para cancelar protesto confirmada");
        m.put("50", "Título pago com cheque pendente de liquidação");
        m.put("51", "Título DDA reconhecido pelo pagador");
        m.put("52", "Título DDA não reconhecido pelo pagador");
        m.put("53", "Título DDA recusado pela CIP");
        OCORRENCIAS = Collections.unmodifiableMap(m);
    }

    private SicoobUtil() {
    }

    /**
     * CNAB240 return movement code (segment T, 016-017) to its description.
     */
    public static Map<String, String> getMapOcorrencia() {
        return OCORRENCIAS;
    }

    /**
     * Check digit of the nosso número: cooperative (4 digits) + client code (10) + nosso número (7)
     * multiplied by the repeating weights 3, 1, 9, 7; a remainder r of the sum by 11 gives 0 when r
     * is 0 or 1, else 11 - r.
     */
    public static int geraDigitoNossoNumero(String agencia, String convenio, String nossoNumero) {
        String sequencia = pad(agencia, 4) + pad(convenio, 10) + pad(nossoNumero, 7);
        int[] pesos = {3, 1, 9, 7};
        int soma = 0;
        for (int i = 0; i < sequencia.length(); i++) {
            soma += (sequencia.charAt(i) - '0') * pesos[i % 4];
        }
        int resto = soma % 11;
        return resto <= 1 ? 0 : 11 - resto;
    }

    /**
     * Days from 07/10/1997 to the due date; after 9999 (21/02/2025) the count restarts at 1000.
     */
    public static int fatorVencimento(LocalDate vencimento) {
        long dias = ChronoUnit.DAYS.between(DATA_BASE_FATOR, vencimento);
        if (dias > 9999) {
            dias = (dias - 10000) % 9000 + 1000;
        }
        return (int) dias;
    }

    /**
     * The 44-digit bar code: bank, currency 9, general check digit, due factor, value (10 digits)
     * and Sicoob's free field: carteira (1), cooperative (4), modalidade (2), client code (7), nosso
     * número with digit (8), parcela (3).
     */
    public static String codigoBarras(BoletoModel boleto, String modalidade) {
        String nossoNumero = pad(boleto.getNossoNumero(), 7);
        String campoLivre = pad(boleto.getBeneficiario().getCarteira(), 1)
                + pad(boleto.getBeneficiario().getAgencia(), 4)
                + pad(modalidade, 2)
                + pad(boleto.getBeneficiario().getNumeroConvenio(), 7)
                + nossoNumero.substring(nossoNumero.length() - 7) + pad(boleto.getDigitoNossoNumero(), 1)
                + pad(String.valueOf(Math.max(boleto.getParcela(), 1)), 3);
        String valor = pad(boleto.getValorBoleto().setScale(2, RoundingMode.HALF_UP).movePointRight(2).toBigInteger().toString(), 10);
        String semDigito = CODIGO_BANCO + "9" + pad(String.valueOf(fatorVencimento(boleto.getDataVencimento())), 4) + valor + campoLivre;
        int soma = 0;
        int peso = 2;
        for (int i = semDigito.length() - 1; i >= 0; i--) {
            soma += (semDigito.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        if (dv == 0 || dv == 10 || dv == 11) {
            dv = 1;
        }
        return semDigito.substring(0, 4) + dv + semDigito.substring(4);
    }

    /**
     * The digitable line of a 44-digit bar code: AAAAA.AAAAA BBBBB.BBBBBB CCCCC.CCCCCC D EEEEEEEEEEEEEE.
     */
    public static String linhaDigitavel(String codigoBarras) {
        String campo1 = codigoBarras.substring(0, 4) + codigoBarras.substring(19, 24);
        String campo2 = codigoBarras.substring(24, 34);
        String campo3 = codigoBarras.substring(34, 44);
        campo1 += modulo10(campo1);
        campo2 += modulo10(campo2);
        campo3 += modulo10(campo3);
        return campo1.substring(0, 5) + "." + campo1.substring(5) + " "
                + campo2.substring(0, 5) + "." + campo2.substring(5) + " "
                + campo3.substring(0, 5) + "." + campo3.substring(5) + " "
                + codigoBarras.charAt(4) + " " + codigoBarras.substring(5, 19);
    }

    /**
     * Weights 2 and 1 from the right, digits of each product summed; 10 minus the remainder, 0 for 10.
     */
    static int modulo10(String numero) {
        int soma = 0;
        int peso = 2;
        for (int i = numero.length() - 1; i >= 0; i--) {
            int produto = (numero.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
            peso = peso == 2 ? 1 : 2;
        }
        return (10 - soma % 10) % 10;
    }

    static String pad(String valor, int tamanho) {
        String digitos = valor == null ? "" : valor.replaceAll("\\D", "");
        if (digitos.length() > tamanho) {
            return digitos.substring(digitos.length() - tamanho);
        }
        return "0".repeat(tamanho - digitos.length()) + digitos;
    }

    static BigDecimal valor(BigDecimal valor) {
        return valor == null ? BigDecimal.ZERO : valor;
    }
}
