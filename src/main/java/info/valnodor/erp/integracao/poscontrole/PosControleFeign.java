/*
 * Declares the HTTP calls to the PosControle API. The base URL comes from the poscontrole.api.url
 * property and the client configuration from PosControleFeignConfig.
 */
package info.valnodor.erp.integracao.poscontrole;

import info.valnodor.erp.dto.poscontrole.AuthTokenResponse;
import info.valnodor.erp.dto.poscontrole.GetStatusPaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.dto.poscontrole.PaymentResponseRaw;
import info.valnodor.erp.integracao.poscontrole.config.PosControleFeignConfig;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "POSCONTROLE-CLIENT", url = "${poscontrole.api.url}", configuration = PosControleFeignConfig.class)
public interface PosControleFeign {

	@PostMapping(value = "/v2/auth/token", consumes = MediaType.APPLICATION_FORM_URLENCODED_VALUE)
	AuthTokenResponse login(@RequestBody Map<String, ?> form);

	@PostMapping(value = "/v3/smart-tef/newItem", consumes = MediaType.APPLICATION_JSON_VALUE)
	PaymentResponse smartTefNewItem(@RequestBody PaymentRequest body);

	@PostMapping(value = "/v3/smart-tef/get-status", consumes = MediaType.APPLICATION_JSON_VALUE)
	PaymentResponseRaw smartTefGetStatus(@RequestBody GetStatusPaymentRequest body);

}
