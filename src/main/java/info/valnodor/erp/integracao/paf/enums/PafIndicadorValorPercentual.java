package info.valnodor.erp.integracao.paf.enums;

/**
 * Whether a PAF-ECF discount/surcharge is given as a value.
 */
public enum PafIndicadorValorPercentual {
    VALOR;
}
