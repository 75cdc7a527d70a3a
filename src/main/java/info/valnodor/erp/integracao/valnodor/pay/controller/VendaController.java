/*
 * Exposes the RecebimentoPay endpoints under /api/v1/venda, open to calls from any origin:
 * listing, cancelling, paying and manager release. Each handler only unpacks its request and
 * delegates to RecebimentoPayService, which holds all the rules. The controller keeps no state
 * besides that service.
 */
package info.valnodor.erp.integracao.valnodor.pay.controller;

import info.valnodor.erp.dto.recebimentopay.RecebimentoCancelarDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoLiberadoGerenteDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoLiberarGerenteDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoListagemDTO;
import info.valnodor.erp.dto.recebimentopay.RecebimentoPagarDTO;
import info.valnodor.erp.enums.StatusRecebimentoPayEnum;
import info.valnodor.erp.service.RecebimentoPayService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/venda")
@CrossOrigin(origins = "*")
@Tag(name = "Venda")
@AllArgsConstructor
public class VendaController {

    private final RecebimentoPayService service;

    /**
     * status is required and bound by enum constant name, so a missing or unknown value is
     * rejected with 400 before the service runs. empresaCpfCnpj may be omitted, and it then
     * reaches the service as null.
     */
    @GetMapping
    @Operation(summary = "Verifica o Status da Aplicação")
    public List<RecebimentoListagemDTO> findAll(
            @RequestParam(value = "empresaCpfCnpj", required = false) String empresaCpfCnpj,
            @RequestParam("status") StatusRecebimentoPayEnum status) {
        return service.findAll(empresaCpfCnpj, status);
    }

    @PatchMapping("/cancelar")
    @Operation(summary = "Cancela um Recebimento")
    public void cancelar(@RequestBody RecebimentoCancelarDTO recebimentoCancelarDTO) {
        // Only the id is taken from the body, so any other fields of RecebimentoCancelarDTO are
        // ignored here.
        service.cancelar(recebimentoCancelarDTO.getRecebimentoId());
    }

    @PatchMapping("/pagar")
    @Operation(summary = "Paga um Recebimento")
    public void pagar(@RequestBody RecebimentoPagarDTO recebimentoPagarDTO) {
        // Unlike cancelar, this forwards the whole body to the service.
        service.pagar(recebimentoPagarDTO);
    }

    @PostMapping("/liberacao-gerente")
    @Operation(summary = "Liberação de operações para gerente")
    public RecebimentoLiberadoGerenteDTO liberarGerente(@RequestBody RecebimentoLiberarGerenteDTO recebimentoLiberarGerenteDTO) {
        // This uses POST rather than PATCH, and the service's result is returned to the caller as
        // the JSON response body.
        return service.liberarGerente(recebimentoLiberarGerenteDTO);
    }

}
