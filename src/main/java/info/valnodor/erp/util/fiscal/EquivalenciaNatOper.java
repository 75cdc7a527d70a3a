/*
 * Maps each listed CFOP code to the code it is treated as: the 5.40x and 5.411 group maps to
 * 5.405, except 5.404, which maps to itself, and the rest map to 5.102; toString prints a pair as
 * "code x equivalent".
 */
package info.valnodor.erp.util.fiscal;

public enum EquivalenciaNatOper {
    CFOP5101("5.101", "5.102"),
    CFOP5102("5.102", "5.102"),
    CFOP5103("5.103", "5.102"),
    CFOP5104("5.104", "5.102"),
    CFOP5108("5.108", "5.102"),
    CFOP5202("5.202", "5.102"),
    CFOP5910("5.910", "5.102"),
    CFOP5949("5.949", "5.102"),    
    CFOP5655("5.655", "5.102"),
    CFOP5401("5.401", "5.405"),
    CFOP5402("5.402", "5.405"),
    CFOP5403("5.403", "5.405"),
    CFOP5404("5.404", "5.404"),
    CFOP5405("5.405", "5.405"),
    CFOP5411("5.411", "5.405");
    private final String codigo;
    private final String equivalente;

    EquivalenciaNatOper(final String codigo, final String equivalente) {
        this.codigo = codigo;
        this.equivalente = equivalente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEquivalente() {
        return equivalente;
    }

    @Override
    public String toString() {
        return codigo + " x " + equivalente;
    }
}
