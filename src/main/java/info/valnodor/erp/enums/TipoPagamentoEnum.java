/*
 * Catalogues payment forms by two-digit string codes with labels. getValue renders "code - label",
 * and getByCodigo turns a stored code back into a constant, falling back to OUTROS.
 */
package info.valnodor.erp.enums;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum TipoPagamentoEnum implements GenericEnum {

    DINHEIRO("01", "Dinheiro"),
    CHEQUE("02", "Cheque"),
    CARTAO_DE_CREDITO("03", "Cartão de Crédito"),
    CARTAO_DE_DEBITO("04", "Cartão de Débito"),
    CREDITO_LOJA("05", "Cartão da Loja (Private Label)"),
    VALE_ALIMENTACAO("10", "Vale Alimentação"),
    VALE_REFEICAO("11", "Vale Refeição"),
    VALE_PRESENTE("12", "Vale Presente"),
    VALE_COMBUSTIVEL("13", "Vale Combustível"),
    BOLETO_BANCARIO("15", "Boleto Bancário"),
    DEPOSITO_BANCARIO("16", "Depósito Bancário"),
    PAGAMENTO_INSTANTANEO_PIX("17", "Pagamento Instantâneo (PIX) - Dinâmico"),
    /**
     * This constant is declared before codes "18" and "19", so declaration order is not code
     * order. Lookup does not depend on order, because each code appears only once.
     */
    PAGAMENTO_INSTANTANEO_PIX_ESTATICO("20", "Pagamento Instantâneo (PIX) - Estático"),
    TRANSFEERENCIA_BANCARIA_CARTEIRA_DIGITAL("18", "Transferência bancária, Carteira Digital"),
    PROGRAMA_DE_FIDELIDADE_CASHBACK_CREDITO_VIRTUAL("19", "Programa de fidelidade, Cashback, Crédito Virtual"),
    CREDITO_EM_LOJA("21", "Crédito em Loja"),
    SEM_PAGAMENTO("90", "Sem pagamento"),
    OUTROS("99", "Outros");

    private final String codigo;
    private final String descricao;
    
    public String getValue() {
    	return codigo + " - " + descricao;
    }

    /**
     * The comparison is exact on the string, so "1" does not match "01". Like null or "14", it
     * returns OUTROS.
     */
    public static TipoPagamentoEnum getByCodigo(String codigo) {
        return Arrays.stream(TipoPagamentoEnum.values())
                .filter(t -> t.getCodigo().equals(codigo))
                .findFirst()
                .orElse(OUTROS);
    }

}
