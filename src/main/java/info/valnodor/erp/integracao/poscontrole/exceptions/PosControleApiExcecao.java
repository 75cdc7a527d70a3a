/*
 * Checked exception for remote API errors that also carries a detail text and a parsed error
 * response, both set after construction; the detail can be read whole or split into lines.
 */
package info.valnodor.erp.integracao.poscontrole.exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PosControleApiExcecao extends Exception {

    private String detalhe;
    private PosControleErrorResponse errorResponse;

    /**
     * Null or blank messages pass through unchanged; otherwise the default phrase is removed
     * wherever it occurs, which may leave stray spaces or an empty message.
     */
    public PosControleApiExcecao(String message) {
        // Remove da mensagem o texto padrão da PosControle
        super(StringUtils.isNotBlank(message) ? message.replace("An error has occurred.", "") : message);
    }

    public List<String> getDetalheList() {
        List<String> retorno = new ArrayList<>();
        String detalhe = getDetalhe();
        if(StringUtils.isNotBlank(detalhe)) {
            // The separator argument is a set of characters, so CR, LF or CRLF all split lines and
            // empty lines vanish: "a\r\n\r\nb" gives [a, b].
            String[] strings = StringUtils.split(detalhe,"\r\n");
            retorno = Arrays.asList(strings);
        }
        return retorno;
    }

    public String getDetalhe() {
        return detalhe;
    }

    public void setDetalhe(String detalhe) {
        this.detalhe = detalhe;
    }

    public PosControleErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(PosControleErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
