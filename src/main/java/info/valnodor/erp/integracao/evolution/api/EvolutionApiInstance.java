/*
 * Declares a Spring Cloud OpenFeign client for managing instances on the remote Evolution API,
 * with the base URL read from the evolution.api.base-url property. Spring builds the
 * implementation at runtime, and EvolutionApiService wraps it. Each method maps to one HTTP
 * endpoint, and every method except fetchInstances and createInstance puts the instance name into
 * the path.
 */
package info.valnodor.erp.integracao.evolution.api;

import info.valnodor.erp.integracao.evolution.api.dto.instance.ConnectionStateDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.CreateInstanceRequestDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceConnectDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.InstanceDTO;
import info.valnodor.erp.integracao.evolution.api.dto.instance.LogouInstanceDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "evolutionApi", url = "${evolution.api.base-url}")
public interface EvolutionApiInstance {

    /**
     * The response body is discarded. Under Feign's default error handling, a non-2xx status
     * surfaces as a FeignException instead.
     */
    @PostMapping("/instance/create")
    void createInstance(@RequestBody CreateInstanceRequestDTO request);

    @GetMapping("/instance/fetchInstances")
    List<InstanceDTO> fetchInstances();

    /**
     * Returns the raw response with its body as text, unlike the typed DTO results of the other
     * calls.
     */
    @PostMapping("/instance/restart/{instance}")
    ResponseEntity<String> restartInstance(@PathVariable("instance") String instance);

    @GetMapping("/instance/connect/{instance}")
    InstanceConnectDTO connectInstance(@PathVariable("instance") String instance);

    @GetMapping("/instance/connectionState/{instance}")
    ConnectionStateDTO connectionState(@PathVariable("instance") String instance);

    @DeleteMapping("/instance/logout/{instance}")
    LogouInstanceDTO logoutInstance(@PathVariable("instance") String instance);

    @DeleteMapping("/instance/delete/{instance}")
    void deleteInstance(@PathVariable("instance") String instance);

}
