/*
 * Holds two nested enums, Tipo and Status, each with two single-letter constants.
 */
package info.valnodor.erp.util.enums;

public class CaixaUtil {
    public enum Tipo {
        R, D
    }
    public enum Status {
        F, A
    }
}
