/*
 * Spring Cloud OpenFeign client for the CRM API, with its base URL read from the crm.api.base-url
 * property and its settings taken from CrmConfig. That configuration supplies CrmErrorDecoder, so
 * error responses from these calls surface as that decoder's exceptions. The calls cover company
 * validation, CNPJ lookup, FTP file listing and download, simple email, backup upload and short
 * links.
 */
package info.valnodor.erp.service.ativacao;

import feign.Response;

import info.valnodor.erp.service.ativacao.cnpja.CnpjJaRespondeDTO;
import info.valnodor.erp.service.ativacao.dto.BackupDTO;
import info.valnodor.erp.service.ativacao.dto.EmailEnvioSimplesDTO;
import info.valnodor.erp.service.ativacao.dto.EmailResponseDTO;
import info.valnodor.erp.service.ativacao.dto.EmpresaValidadaDTO;
import info.valnodor.erp.service.ativacao.dto.EmpresaValidarDTO;
import info.valnodor.erp.service.ativacao.dto.ftp.FileApiResponse;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkProcessadoDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(
        name = "CRM-API",
        url = "${crm.api.base-url}",
        configuration = CrmConfig.class)
public interface CrmApiClient {

    @PostMapping("/empresa/validar")
    EmpresaValidadaDTO validarEmpresa(@RequestBody EmpresaValidarDTO empresa);

    @GetMapping("/cnpj/consultar/{cnpj}")
    CnpjJaRespondeDTO consultarCnpj(@PathVariable("cnpj") String cnpj);

    @GetMapping("/ftp/files")
    FileApiResponse getSystemFiles();

    /**
     * Returns the raw Feign Response, so the caller reads the file from its body and closes it;
     * this call and the next leave the bytes undecoded.
     */
    @GetMapping("/ftp/files/download/{type}")
    Response downloadFileByType(@PathVariable("type") String tipo);

    /**
     * filePath is expanded into the query placeholder of the mapping.
     */
    @GetMapping("/ftp/ftp/download?filePath={filePath}")
    Response downloadFile(@PathVariable("filePath") String filePath);

    @PostMapping("/email/enviar-desktop-simples")
    EmailResponseDTO enviarEmailSimples(@RequestBody EmailEnvioSimplesDTO email);

    /**
     * Returns nothing, so success shows only as the absence of an exception.
     */
    @PostMapping("/backup")
    void uploadBackup(@RequestBody BackupDTO backup);

    /**
     * WhatsappService calls the matching CrmService method with the files to get the link it puts
     * in the message.
     */
    @PostMapping("/short-link/processar")
    ShortLinkProcessadoDTO shortLinkProcessar(@RequestBody ShortLinkDTO shortLink);

    /**
     * Returns the response body as a plain String.
     */
    @GetMapping("/short-link/{codigo}")
    String shortLinkEncaminhar(@PathVariable("codigo") String codigo);
}
