package info.valnodor.erp.integracao.paf.enums;

/**
 * Fiscal document type of a PAF-ECF record.
 */
public enum PafTipodocumentoEnum {
    NFCE, NFE;
}
