/*
 * Declares a Feign contract using RequestLine templates: a JSON POST to the client activity
 * endpoint that returns an activation response, and a GET that returns the file listing.
 */
package info.valnodor.erp.service.ativacao;

import feign.Headers;
import feign.RequestLine;

import info.valnodor.erp.service.ativacao.dto.AtivacaoRequestData;
import info.valnodor.erp.service.ativacao.dto.AtivacaoResponse;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponse;

import org.springframework.web.bind.annotation.RequestBody;

public interface AtivacaoRequest {

    @RequestLine("POST /clients/activity")
    @Headers("Content-Type: application/json")
    AtivacaoResponse consulta(@RequestBody AtivacaoRequestData dados);

    @RequestLine("GET /files")
    @Headers("Content-Type: application/json")
    FilesResponse files();
}
