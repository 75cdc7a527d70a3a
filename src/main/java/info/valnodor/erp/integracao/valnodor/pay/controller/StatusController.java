/*
 * Serves a version check: GET /api/v1/status answers with a JSON object holding one key, versao,
 * set to the app.version property injected at startup. It accepts calls from any origin.
 */
package info.valnodor.erp.integracao.valnodor.pay.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/status")
@CrossOrigin(origins = "*")
@Tag(name = "Status")
public class StatusController {

    /**
     * No default is given, so startup fails if app.version cannot be resolved.
     */
    @Value("${app.version}")
    private String appVersion;

    @GetMapping
    @Operation(summary = "Verifica o Status da Aplicação")
    public ResponseEntity<Map<String, String>> status() {
        // A new map is built on each call, so responses share no state.
        Map<String, String> jsonResponse = new HashMap<>();
        jsonResponse.put("versao", appVersion);
        return ResponseEntity.ok(jsonResponse);
    }

}
