/*
 * Turns failed POSCONTROLE responses into exceptions for Feign. The body is read as UTF-8 text,
 * logged, and parsed with Genson. When it carries a message, the result is a PosControleApiExcecao
 * holding the parsed response; otherwise Feign's standard status exception is returned.
 */
package info.valnodor.erp.service.poscontrole;

import com.owlike.genson.Genson;
import com.owlike.genson.GensonBuilder;

import feign.FeignException;
import feign.Response;
import feign.codec.ErrorDecoder;

import info.valnodor.erp.service.poscontrole.exceptions.PosControleApiExcecao;
import info.valnodor.erp.service.poscontrole.exceptions.PosControleErrorResponse;

import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PosControleErrorDecoder implements ErrorDecoder {
	private static final Logger log = LoggerFactory.getLogger(PosControleErrorDecoder.class);
	
    @Override
    public Exception decode(String methodKey, Response response) {
        try {
            // Genson skips null fields and writes dates as text rather than timestamps.
            Genson genson = new GensonBuilder().setSkipNull(true).useDateAsTimestamp(false).create();
            String toString = IOUtils.toString(response.body().asInputStream(), StandardCharsets.UTF_8);
            log.error("Erro ao chamar o serviço: " + toString);
            PosControleErrorResponse tabletCloudErrorResponse = genson.deserialize(toString, PosControleErrorResponse.class);
            // A body without a message, or one that fails to read or parse, falls through to the
            // generic status exception below.
            if (tabletCloudErrorResponse != null && tabletCloudErrorResponse.getMessage() != null) {
                PosControleApiExcecao tabletCloudApiExcecao = new PosControleApiExcecao(tabletCloudErrorResponse.getMessage());
                tabletCloudApiExcecao.setErrorResponse(tabletCloudErrorResponse);
                // The detail is set only when the service sent an exception message.
                if (tabletCloudErrorResponse.getExceptionMessage() != null) {
                    tabletCloudApiExcecao.setDetalhe(tabletCloudErrorResponse.getExceptionMessage());
                }
                return tabletCloudApiExcecao;
            }
        } catch (Exception e) {
            // deu erro na análise, exceção padrão
        }

        return FeignException.errorStatus(methodKey, response);
    }

}
