package info.valnodor.erp.util.enums;

/**
 * The A3 devices offered in EmpresaForm (combo labels SafeWeb, eToken, SmartCard, Oberthur,
 * Banrisul); the constant name is what empresas.certificado stores. getConfigA3 is the SunPKCS11
 * configuration (name and PKCS#11 library of the device's driver on Windows), passed inline to
 * {@code Provider.configure("--" + config)}.
 */
public enum TipoCertificadoA3 {
    LEITOR_SCR3310("SafeWeb", "c:/windows/system32/aetpkss1.dll"),
    TOKEN_ALADDIN("eToken", "c:/windows/system32/eTPKCS11.dll"),
    LEITOR_GEMPC_PERTO("SmartCard", "c:/windows/system32/aetpkss1.dll"),
    OBERTHUR("Oberthur", "c:/windows/system32/OcsCryptoki.dll"),
    BANRISUL("Banrisul", "c:/windows/system32/WDPKCS.dll");

    private final String nome;
    private final String biblioteca;

    TipoCertificadoA3(String nome, String biblioteca) {
        this.nome = nome;
        this.biblioteca = biblioteca;
    }

    public String getConfigA3() {
        return "name = " + nome + "\nlibrary = " + biblioteca + "\n";
    }
}
