/*
 * Pairs each normal-regime tax-situation code with a Simples Nacional code and each Simples
 * Nacional code with a normal-regime one, translating codes across regimes. The pairs are not all
 * mutual: 00 maps to 102, yet both 101 and 102 map back to 00. No lookup method exists, so callers
 * scan values().
 */
package info.valnodor.erp.util.fiscal;

public enum EquivalenciaSitTrib {
    
    // Regime Normal
    CST00("00", "102"),
    CST10("10", "500"),
    CST20("20", "102"),
    CST30("30", "103"),
    CST40("40", "400"),
    CST41("41", "400"),
    CST50("50", "400"),
    CST51("51", "900"),
    CST60("60", "500"),
    CST70("70", "500"),
    CST90("90", "900"),
    // Simples Nacional
    CSOSN101("101", "00"),
    CSOSN102("102", "00"),
    CSOSN103("103", "40"),
    CSOSN201("201", "10"),
    CSOSN202("202", "10"),
    CSOSN203("203", "30"),
    CSOSN300("300", "41"),
    CSOSN400("400", "40"),
    CSOSN500("500", "60"),
    CSOSN900("900", "90");
    
    private final String codigo;
    private final String equivalente;

    EquivalenciaSitTrib(final String codigo, final String equivalente) {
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
