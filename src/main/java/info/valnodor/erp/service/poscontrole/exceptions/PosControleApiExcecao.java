/*
 * Checked exception for POS-control API errors: the constructor strips a fixed error sentence from
 * non-blank messages, and the instance can carry a detail text and an error response that are set
 * after construction.
 */
package info.valnodor.erp.service.poscontrole.exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PosControleApiExcecao extends Exception {

    public PosControleApiExcecao(String message) {
        super(StringUtils.isNotBlank(message) ? message.replace("An error has occurred.", "") : message);
    }

    public List<String> getDetalheList() {

        List<String> retorno = new ArrayList<>();
        String detalhe = this.getDetalhe();

        if(StringUtils.isNotBlank(detalhe)) {
            // Each CR and LF counts as a separator and empty tokens are dropped, so "a\r\n\r\nb"
            // gives [a, b]; the list that is returned is fixed-size.
            String[] strings = StringUtils.split(detalhe, "\r\n");
            retorno = Arrays.asList(strings);
        }

        return retorno;
    }

    private String detalhe;
    private PosControleErrorResponse errorResponse;

    public String getDetalhe() { return detalhe; }
    public void setDetalhe(String detalhe) { this.detalhe = detalhe; }

    public PosControleErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(PosControleErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }

}
