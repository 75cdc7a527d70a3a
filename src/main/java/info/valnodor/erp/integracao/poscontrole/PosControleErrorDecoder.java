/*
 * Turns a failed Feign response into an exception. The body is read as UTF-8, logged and parsed as
 * a PosControleErrorResponse. If that carries a message, the method returns a
 * PosControleApiExcecao holding the message, the parsed response and any exceptionMessage as
 * detail. Otherwise it returns Feign's default status-based exception.
 */
package info.valnodor.erp.integracao.poscontrole;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import feign.FeignException;
import feign.Response;
import feign.codec.ErrorDecoder;

import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleApiExcecao;
import info.valnodor.erp.integracao.poscontrole.exceptions.PosControleErrorResponse;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosControleErrorDecoder implements ErrorDecoder {

    private static final Logger log = LoggerFactory.getLogger(PosControleErrorDecoder.class);

    @Override
    public Exception decode(String methodKey, Response response) {
        try {
            // A new Genson instance is built per call; it skips nulls and does not treat dates as
            // timestamps.
            Genson genson = new GensonBuilder().setSkipNull(true).useDateAsTimestamp(false).create();
            String toString = IOUtils.toString(response.body().asInputStream(), StandardCharsets.UTF_8);
			log.error("Erro ao chamar o serviço: " + toString);
            PosControleErrorResponse tabletCloudErrorResponse = genson.deserialize(toString, PosControleErrorResponse.class);
            if (tabletCloudErrorResponse != null && tabletCloudErrorResponse.getMessage() != null) {
                PosControleApiExcecao tabletCloudApiExcecao = new PosControleApiExcecao(tabletCloudErrorResponse.getMessage());
                tabletCloudApiExcecao.setErrorResponse(tabletCloudErrorResponse);
                if (tabletCloudErrorResponse.getExceptionMessage() != null) {
                    tabletCloudApiExcecao.setDetalhe(tabletCloudErrorResponse.getExceptionMessage());
                }
                return tabletCloudApiExcecao;
            }
        } catch (Exception e) {
        }

        return FeignException.errorStatus(methodKey, response);
    }
}
