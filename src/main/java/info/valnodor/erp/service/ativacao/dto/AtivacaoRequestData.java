/*
 * Holds the three inputs of an activation request, tagged with Feign @Param names that match the
 * field names.
 */
package info.valnodor.erp.service.ativacao.dto;

import feign.Param;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AtivacaoRequestData {  
    // sem valor padrão
    @Param("cnpjcpf")
    private String cnpjcpf;

    // sem valor padrão
    @Param("ie")
    private String ie;

    // sem valor padrão
    @Param("identificador")
    private String identificador;

    /**
     * Stores the arguments exactly as given, without validation, so nulls pass through.
     */
    public AtivacaoRequestData(String cnpjcpf, String ie, String identificador) {
        this.cnpjcpf = cnpjcpf;
        this.ie = ie;
        this.identificador = identificador;
    }

    /**
     * Leaves every field null until the setters fill them.
     */
    public AtivacaoRequestData() {

    }
}
