/*
 * Maps error responses from Feign calls to exceptions. Each error is logged with the method key,
 * status, URL, reason and body text. Statuses 400, 401, 404 and 500 become dedicated exceptions
 * whose message comes from the message field of a JSON body. Any other status goes to Feign's
 * default decoder with the body already read.
 */
package info.valnodor.erp.service.ativacao;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import feign.Response;
import feign.codec.ErrorDecoder;

import info.valnodor.erp.service.ativacao.exception.BadRequestException;
import info.valnodor.erp.service.ativacao.exception.InternalServerErrorException;
import info.valnodor.erp.service.ativacao.exception.NotFoundException;
import info.valnodor.erp.service.ativacao.exception.UnauthorizedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CrmErrorDecoder implements ErrorDecoder {

    /**
     * Feign's default decoder builds a FeignException for the status, or a RetryableException when
     * a Retry-After header is present.
     */
    private final ErrorDecoder defaultErrorDecoder = new Default();
    /**
     * Ignoring unknown properties lets ErrorResponse bind just message from a larger error body.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Override
    public Exception decode(String methodKey, Response response) {
        String requestUrl = response.request().url();
        int status = response.status();
        String reason = response.reason();
        // The body stream is consumed here, so everything after this line works from this string.
        String responseBody = extractResponseBody(response);
        log.error("Error occurred while calling {}. Status code: {}. URL: {}. Reason: {}. Response Body: {}",
                methodKey, status, requestUrl, reason, responseBody);
        switch (status) {
            case 400: {
                var detailedMessage400 = parseDetailedMessage(responseBody, "Bad Request");
                return new BadRequestException(detailedMessage400);
            }
            case 401: {
                var detailedMessage401 = parseDetailedMessage(responseBody, "Unauthorized");
                return new UnauthorizedException(detailedMessage401);
            }
            case 404: {
                var detailedMessage404 = parseDetailedMessage(responseBody, "Not Found");
                return new NotFoundException(detailedMessage404);
            }
            case 500: {
                var detailedMessage500 = parseDetailedMessage(responseBody, "Internal Server Error");
                return new InternalServerErrorException(detailedMessage500);
            }
            default:
                // The response is rebuilt with the text already read because its stream is spent;
                // a null body passes the response unchanged. An empty body is rebuilt as the text
                // "Empty response body".
                return defaultErrorDecoder.decode(methodKey, response.body() == null ? response
                        : response.toBuilder().body(responseBody, StandardCharsets.UTF_8).build());
        }
    }

    private String extractResponseBody(Response response) {
        if (response.body() == null) {
            // This and the other placeholder texts are not JSON, so parseDetailedMessage turns a
            // 404 without a body into "Not Found: No response body".
            return "No response body";
        }
        try (Scanner scanner = new Scanner(response.body().asInputStream(), StandardCharsets.UTF_8.name())) {
            // The \A delimiter marks the start of input, so the one token returned by next is the
            // whole body.
            scanner.useDelimiter("\\A");
            // hasNext is false only when the stream has no characters.
            return scanner.hasNext() ? scanner.next() : "Empty response body";
        } catch (IOException e) {
            log.warn("Failed to read the response body: {}", e.getMessage());
            return "Failed to read response body";
        }
    }

    private String parseDetailedMessage(String responseBody, String defaultMsg) {
        try {
            var errorResponse = objectMapper.readValue(responseBody, ErrorResponse.class);
            // {"message":"x"} gives "x", and null or absent message gives the default. Extra
            // properties are ignored, so {"message":"x","code":1} gives "x".
            return errorResponse.getMessage() != null ? errorResponse.getMessage() : defaultMsg;
        } catch (IOException e) {
            log.warn("Failed to parse error response body: {}", e.getMessage());
            // Text that is not JSON, such as oops on a 400, gives "Bad Request: oops"; Jackson's
            // parse errors are IOExceptions and land here.
            return defaultMsg + ": " + responseBody;
        }
    }

    /**
     * Target of the JSON parse: a no-argument constructor plus a setter for message, the only
     * field read.
     */
    private static class ErrorResponse {
        private String message;
        public ErrorResponse() {
        }
        public void setMessage(final String message) {
            this.message = message;
        }
        public String getMessage() {
            return message;
        }
    }
}
