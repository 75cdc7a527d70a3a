// Stand-in for java-mdfe 3.00.15 (br.com.swconsultoria.mdfe), a library no registry serves: written from the
// callers in info.valnodor.erp (service/mdfe, entity/mdfe, controller/ConfigController, enums/EstadosEnum).
package br.com.swconsultoria.mdfe.dom.enuns;

/**
 * SEFAZ cStat values the callers compare with.
 */
public enum StatusMdfeEnum {

    AUTORIZADO("100"),
    EVENTO_VINCULADO("135");

    private final String code;

    StatusMdfeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
