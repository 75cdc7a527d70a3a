/*
 * Declares a Spring Cloud OpenFeign client for the CRM service at the crm.url property, with two
 * JSON calls: posting activation request data to /clients/activity and fetching the file listing
 * from /files.
 */
package info.valnodor.erp.service.feign;

import feign.Headers;
import feign.RequestLine;

import info.valnodor.erp.service.ativacao.dto.AtivacaoRequestData;
import info.valnodor.erp.service.ativacao.dto.AtivacaoResponse;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "CRM-CLIENT", url = "${crm.url}")
public interface FeignCrmClient {
	@RequestLine(value="POST /clients/activity")
	@Headers("Content-Type: application/json")
	AtivacaoResponse consulta(@RequestBody AtivacaoRequestData requestData);
	
	@RequestLine(value="GET /files")
	@Headers("Content-Type: application/json")
	FilesResponse files();
}
