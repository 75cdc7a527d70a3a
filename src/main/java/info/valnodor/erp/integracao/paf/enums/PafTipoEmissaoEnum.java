package info.valnodor.erp.integracao.paf.enums;

/**
 * Emission type of a PAF-ECF J1 record: normal or offline contingency.
 */
public enum PafTipoEmissaoEnum {
    NORMAL, OFFLINE;
}
