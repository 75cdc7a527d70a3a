/*
 * Declares the Spring Cloud OpenFeign client for the POSCONTROLE API, whose base URL comes from
 * poscontrole.api.url. PosControleFeignConfig adds the subscription key header to every call and a
 * bearer JWT to every call except the token endpoint. PosControleService wraps each method with
 * its exception translation.
 */
package info.valnodor.erp.service.poscontrole;

import info.valnodor.erp.dto.poscontrole.AuthTokenResponse;
import info.valnodor.erp.dto.poscontrole.GetStatusPaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentRequest;
import info.valnodor.erp.dto.poscontrole.PaymentResponse;
import info.valnodor.erp.dto.poscontrole.PaymentResponseRaw;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "POSCONTROLE-CLIENT",
             url = "${poscontrole.api.url}",
             configuration = PosControleFeignConfig.class)
public interface PosControleFeign {
	
	/**
	 * Sent as a form-encoded body; PosControleService passes username and password here.
	 */
	@PostMapping(value = "/v2/auth/token", consumes = "application/x-www-form-urlencoded")
	AuthTokenResponse login(@RequestBody Map<String, ?> form);
	
	/**
	 * Used both to add and to delete an item, told apart by the request's action field.
	 */
	@PostMapping(value = "/v3/smart-tef/newItem", consumes = "application/json")
	PaymentResponse smartTefNewItem(@RequestBody PaymentRequest paymentRequest);
	
	@PostMapping(value = "/v3/smart-tef/get-status", consumes = "application/json")
	PaymentResponseRaw smartTefGetStatus(@RequestBody GetStatusPaymentRequest request);
}
