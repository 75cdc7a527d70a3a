/*
 * Connects the desktop client to a remote CRM API through an injected client. Its jobs are
 * checking a company's activation with this machine's hardware identity, turning a CNPJ lookup
 * into a Pessoa, downloading update packages to disk, checking an access key offline, uploading
 * backups and turning a short-link code into a URL. Downloads go through a RestTemplate built per
 * call against baseUrl. The other remote calls go through the client. Download progress is sent to
 * the main Swing window on the event thread. downloadPlus fetches the file listing before
 * downloading, so it can stamp the listing's modification time on the file afterwards. Both static
 * controllers are shared by every instance.
 */
package info.valnodor.erp.service.ativacao;

import feign.Response;

import info.valnodor.erp.controller.CidadeController;
import info.valnodor.erp.controller.EmpresaController;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Pessoa;
import info.valnodor.erp.enums.TipoSituacaoEmpresa;
import info.valnodor.erp.infra.Database;
import info.valnodor.erp.service.ativacao.cnpja.CnpjJaRespondeDTO;
import info.valnodor.erp.service.ativacao.cnpja.EmailDTO;
import info.valnodor.erp.service.ativacao.cnpja.EmpresaDTO;
import info.valnodor.erp.service.ativacao.cnpja.EnderecoDTO;
import info.valnodor.erp.service.ativacao.cnpja.InscricaoEstadualDTO;
import info.valnodor.erp.service.ativacao.dto.BackupDTO;
import info.valnodor.erp.service.ativacao.dto.EmpresaValidadaDTO;
import info.valnodor.erp.service.ativacao.dto.EmpresaValidarDTO;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponse;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponsePlus;
import info.valnodor.erp.service.ativacao.dto.ftp.FileApiResponse;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkDTO;
import info.valnodor.erp.service.ativacao.dto.shortlink.ShortLinkProcessadoDTO;
import info.valnodor.erp.service.ativacao.model.ChaveDeAcesso;
import info.valnodor.erp.update.UpdatePaths;
import info.valnodor.erp.util.CalcUtil;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.identity.HardwareIdentity;
import info.valnodor.erp.util.identity.HardwareIdentityManager;
import info.valnodor.erp.view.FrmPrincipal;
import info.valnodor.erp.view.Notificacao;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring builds this as a bean: the client comes through the constructor, and baseUrl is filled by
 * property injection afterwards, so an instance created with new has a null baseUrl.
 */
@Service
public class CrmService {

    private static final Logger log = LoggerFactory.getLogger("CrmService");

    /**
     * Used to build the download URLs; the other remote calls do not read it and go through the
     * client instead.
     */
    @Value("${crm.api.base-url}")
    private String baseUrl;

    private final CrmApiClient client;

    /**
     * Created when the class loads and shared by all instances; used to look up cities by IBGE
     * code and to store the access key returned by the server.
     */
    private static final CidadeController cidadeController = new CidadeController();
    private static final EmpresaController empresaController = new EmpresaController();

    /**
     * Sends the document with every non-digit removed, so "12.345/6-7" goes out as "1234567",
     * together with the hardware identity of this machine, and returns the server's verdict
     * unchanged.
     */
    public EmpresaValidadaDTO validarEmpresa(String cpfCnpj) throws Exception {
        try {
            HardwareIdentity identity = HardwareIdentityManager.getHardwareIdentity();
            EmpresaValidarDTO request = EmpresaValidarDTO.builder()
                    .cpfCnpj(cpfCnpj.replaceAll("\\D", ""))
                    .nomeComputador(identity.getNomeComputador())
                    .diskSerial(identity.getDiskSerial())
                    .cpuId(identity.getCpuId())
                    .macAddress(identity.getMacAddress())
                    .uniqueIdentifier(identity.getUniqueIdentifier())
                    .osname(identity.getOsname())
                    .osversion(identity.getOsversion())
                    .javaVersion(identity.getJavaVersion())
                    .appversion(identity.getAppversion())
                    .hostName(identity.getHostName())
                    .hostDatabase(identity.getHostDatabase())
                    .iplocal(identity.getIplocal())
                    .servidor(identity.isServidor())
                    .arch(identity.getArch())
                    .build();
            return client.validarEmpresa(request);
        } catch (Exception e) {
            log.error("Erro ao validar empresa: {}", e.getMessage());
            // Every failure is rethrown as a plain Exception carrying only the message, including
            // a null cpfCnpj or an identity lookup error; the original exception is not attached
            // as the cause.
            throw new Exception("Erro ao validar empresa: " + e.getMessage());
        }
    }

    /**
     * Does the same lookup as consultarCnpj, but maps the result into a Pessoa that has not been
     * saved, so callers can prefill a registration form.
     */
    public Pessoa consultar(String cnpj) throws Exception {
        try {
            String cnpjLimpo = cnpj.replaceAll("\\D", "");

            CnpjJaRespondeDTO cnpjJaRespondeDTO = client.consultarCnpj(cnpjLimpo);

            return toPessoa(cnpjJaRespondeDTO);
        } catch (Exception e) {
            log.error("Erro ao consultar CNPJ: {}", e.getMessage());
            throw new Exception("Erro ao consultar CNPJ: " + e.getMessage());
        }
    }

    /**
     * Registered name comes from the company block; the trade name falls back to it when the trade
     * name is blank, and when there is no company block both fields take the trade name.
     */
    private Pessoa toPessoa(CnpjJaRespondeDTO cnpjJaRespondeDTO) {
        Pessoa pessoa = new Pessoa();
        pessoa.setCpfCnpj(cnpjJaRespondeDTO.getCnpjSemPontos());
        EmpresaDTO empresa = cnpjJaRespondeDTO.getEmpresa();
        if (empresa != null) {
            pessoa.setNome(empresa.getRazaoSocial());
            pessoa.setFantasia(StringUtils.isNotBlank(cnpjJaRespondeDTO.getNomeFantasia()) ? cnpjJaRespondeDTO.getNomeFantasia() : empresa.getRazaoSocial());
        } else {
            pessoa.setNome(cnpjJaRespondeDTO.getNomeFantasia());
            pessoa.setFantasia(cnpjJaRespondeDTO.getNomeFantasia());
        }
        EnderecoDTO endereco = cnpjJaRespondeDTO.getEndereco();
        if (endereco != null) {
            pessoa.setEndereco(endereco.getLogradouro());
            pessoa.setNumero(endereco.getNumero());
            pessoa.setComplemento(endereco.getComplemento());
            pessoa.setBairro(endereco.getBairro());
            if(endereco.getCodigoIbge() != null){
                // The IBGE code is matched as text, and the Optional result is stored as it is,
                // even when no city matches.
                Optional<Cidade> cidade = cidadeController.find(String.valueOf(endereco.getCodigoIbge()));
                pessoa.setCidade(cidade);
            }

            pessoa.setCep(endereco.getCep());
            pessoa.setUf(endereco.getEstado());
        }
        // Prefers the state registration whose state matches the address UF, ignoring case. For
        // example, with UF "SP" and registrations for MG then SP, the SP number is used. With no
        // match, or no address so the UF is null, the first registration in the list wins.
        if(cnpjJaRespondeDTO.getInscricoesEstaduais()!=null && !cnpjJaRespondeDTO.getInscricoesEstaduais().isEmpty()){
            Optional<InscricaoEstadualDTO> inscricaoEstadualDTO = cnpjJaRespondeDTO
                    .getInscricoesEstaduais().stream().filter(ie -> ie.getEstado().equalsIgnoreCase(pessoa.getUf())).findFirst();
            String ie = inscricaoEstadualDTO.map(InscricaoEstadualDTO::getNumero).orElse(cnpjJaRespondeDTO.getInscricoesEstaduais().get(0).getNumero());
            pessoa.setIe(ie);
        }
        // All e-mail addresses are joined with ";", so two entries give "a@x;b@y" and an empty
        // list gives an empty string.
        String emails = cnpjJaRespondeDTO.getEmails().stream().map(EmailDTO::getEndereco).collect(Collectors.joining(";"));
        pessoa.setEmail(emails);
        return pessoa;
    }

    /**
     * Returns the raw lookup DTO without mapping it. Failures are wrapped the same way as in
     * consultar.
     */
    public CnpjJaRespondeDTO consultarCnpj(String cnpj) throws Exception {
        try {
            String cnpjLimpo = cnpj.replaceAll("\\D", "");
            return client.consultarCnpj(cnpjLimpo);
        } catch (Exception e) {
            log.error("Erro ao consultar CNPJ: {}", e.getMessage());
            throw new Exception("Erro ao consultar CNPJ: " + e.getMessage());
        }
    }



    /**
     * Failures become a RuntimeException with the cause attached, so callers such as files and
     * downloadPlus get an unchecked exception instead of null.
     */
    public FileApiResponse getSystemFiles() {
        try {
            return client.getSystemFiles();
        } catch (Exception e) {
            log.error("Erro ao buscar arquivos do sistema: {}", e.getMessage());
            throw new RuntimeException("Erro ao buscar arquivos do sistema", e);
        }
    }

    /**
     * The /ftp/files listing as a FilesResponse (plus size and date). That listing carries no
     * encrypted configuration, so config stays null and ErpConfig.init falls back to its bundled
     * default.
     */
    public FilesResponse files() {
        // An exception from getSystemFiles propagates out of this method. When the listing has no
        // plus entry, the returned plus object is left empty.
        FileApiResponse arquivos = getSystemFiles();
        FilesResponsePlus plus = new FilesResponsePlus();
        if (arquivos != null && arquivos.getPlus() != null) {
            plus.setSize(arquivos.getPlus().getSize());
            plus.setLastModifiedFormatted(arquivos.getPlus().getLastModifiedFormatted());
        }
        return new FilesResponse(plus, null);
    }

    // Versões que usam diretório atual como padrão
    public boolean downloadByType(String tipo, boolean exibirProgresso) {
        return downloadByType(tipo, exibirProgresso, System.getProperty("user.dir"));
    }

    // Delega ao download via RestTemplate
    public boolean downloadByType(String tipo, boolean exibirProgresso, String destinoDir) {
        return downloadByTypeRestTemplate(tipo, exibirProgresso, destinoDir);
    }

    // ---- parse robusto de last-modified (epoch ms, epoch s, ISO, RFC-1123) ----
    private Optional<Instant> parseLastModifiedStringRobust(String s) {
        if (s == null || s.trim().isEmpty()) return Optional.empty();
        String v = s.trim();
        // tenta epoch numérico (millis ou segundos)
        try {
            long n = Long.parseLong(v);
            // heuristics: ms if > 1e12, seconds if > 1e9
            if (n > 1_000_000_000_000L) {
                return Optional.of(Instant.ofEpochMilli(n));
            } else if (n > 1_000_000_000L) {
                return Optional.of(Instant.ofEpochSecond(n));
            }
        } catch (NumberFormatException ignored) { /* not numeric */ }

        // formatos comuns
        try {
            return Optional.of(Instant.parse(v)); // ISO-8601 with Z
        } catch (DateTimeParseException ignored) {}

        try {
            OffsetDateTime odt = OffsetDateTime.parse(v); // ISO-8601 with offset
            return Optional.of(odt.toInstant());
        } catch (DateTimeParseException ignored) {}

        try {
            // RFC 1123
            Instant inst = DateTimeFormatter.RFC_1123_DATE_TIME.parse(v, Instant::from);
            return Optional.of(inst);
        } catch (DateTimeParseException ignored) {}

        return Optional.empty();
    }

    // ---- aplica Last-Modified header (preferindo getLastModified) ao Path ----
    private void applyLastModifiedIfAvailableToPath(HttpHeaders headers, Path path) {
        try {
            // first try getLastModified() which is already epoch ms
            long lm = headers.getLastModified();
            if (lm > 0) {
                Instant inst = Instant.ofEpochMilli(lm);
                log.debug("Header getLastModified() raw={} -> inst={} (local-zone={})", lm, inst, ZonedDateTime.ofInstant(inst, ZoneId.systemDefault()));
                try {
                    Files.setLastModifiedTime(path, FileTime.from(inst));
                    log.debug("Aplicado lastModified (via getLastModified) ao {} -> {}", path, Files.getLastModifiedTime(path));
                    return;
                } catch (Exception ex) {
                    log.warn("Falha ao aplicar lastModified (via getLastModified) a {}: {}", path, ex.getMessage());
                    return;
                }
            }

            // fallback: try textual headers (case-insensitive)
            String lastModifiedHeader = headers.getFirst(HttpHeaders.LAST_MODIFIED);
            if (lastModifiedHeader == null) {
                lastModifiedHeader = headers.getFirst("X-Last-Modified");
            }
            if (lastModifiedHeader == null) {
                lastModifiedHeader = headers.getFirst("X-Last-Modified-Epoch");
            }
            if (lastModifiedHeader == null) return;

            log.debug("Header Last-Modified bruto: {}", lastModifiedHeader);
            Optional<Instant> maybeInst = parseLastModifiedStringRobust(lastModifiedHeader);
            if (!maybeInst.isPresent()) {
                log.warn("Não foi possível parsear Last-Modified header: {}", lastModifiedHeader);
                return;
            }
            Instant inst = maybeInst.get();
            log.debug("Parsed Last-Modified -> instant={} (local-zone={})", inst, ZonedDateTime.ofInstant(inst, ZoneId.systemDefault()));
            try {
                Files.setLastModifiedTime(path, FileTime.from(inst));
                log.debug("Aplicado lastModified ao {} -> {}", path, Files.getLastModifiedTime(path));
            } catch (Exception ex) {
                log.warn("Não foi possível definir LastModified em {}: {}", path, ex.getMessage());
            }
        } catch (Exception e) {
            log.warn("Falha ao aplicar LastModified a {}: {}", path, e.getMessage());
        }
    }

    // ---- aceita tanto epoch numérico quanto ISO/RFC strings ----
    private void setFileModificationTime(String destino, String lastModifiedFormatted) {
        // Uses the same parser as the header path. An empty value, a format it cannot read, or a
        // failed file write each ends in a log entry and never in an exception.
        try {
            if (lastModifiedFormatted == null || lastModifiedFormatted.isEmpty()) {
                log.debug("lastModifiedFormatted vazio, skip");
                return;
            }

            // tentar parse numérico (epoch) ou textual (ISO / RFC)
            Optional<Instant> maybe = parseLastModifiedStringRobust(lastModifiedFormatted);
            if (maybe.isPresent()) {
                Instant inst = maybe.get();
                Path p = Paths.get(destino);
                Files.setLastModifiedTime(p, FileTime.from(inst));
                log.debug("Definida data de modificação para {} -> {} (local-zone={})", destino, inst, ZonedDateTime.ofInstant(inst, ZoneId.systemDefault()));
            } else {
                log.warn("Formato de lastModifiedFormatted não reconhecido: {}", lastModifiedFormatted);
            }
        } catch (Exception e) {
            log.warn("Não foi possível definir data de modificação do arquivo: {}", e.getMessage());
        }
    }

    // Download via RestTemplate, aplicando o Last-Modified do header
    private boolean downloadByTypeRestTemplate(String tipo, boolean exibirProgresso, String destinoDir) {
        String nomeArquivo = getNomeArquivoPorTipo(tipo);
        if (nomeArquivo == null) {
            log.error("Tipo de arquivo não reconhecido: {}", tipo);
            return false;
        }

        String destino = destinoDir + File.separator + nomeArquivo;

        try {
            // garantir diretório destino
            try {
                // Failure here is only logged. If the directory really is missing, the
                // FileOutputStream below throws, and the generic catch reports it.
                Files.createDirectories(Paths.get(destinoDir));
            } catch (Exception e) {
                log.warn("Não foi possível criar diretório destino {}: {}", destinoDir, e.getMessage());
            }

            RestTemplate restTemplate = new RestTemplate();

            HttpHeaders headers = new HttpHeaders();
            headers.set(HttpHeaders.USER_AGENT, "ERP-Desktop-Client");
            headers.setAccept(Collections.singletonList(MediaType.APPLICATION_OCTET_STREAM));

            HttpEntity<?> entity = new HttpEntity<>(headers);

            String url = getBaseUrl() + "/ftp/files/download/" + tipo;
            log.debug("URL do download: {}", url);

            ResponseEntity<Resource> response = restTemplate.exchange(
                    url,
                    HttpMethod.GET,
                    entity,
                    Resource.class
            );

            // Under RestTemplate's default error handler, 4xx and 5xx responses arrive as
            // exceptions. This check therefore covers the other non-2xx statuses that reach this
            // point.
            if (!response.getStatusCode().is2xxSuccessful()) {
                log.error("Falha no download via RestTemplate: {}", response.getStatusCode());
                if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                    showDownloadError(401);
                }
                return false;
            }

            Resource resource = response.getBody();
            if (resource == null) {
                log.error("Resposta sem corpo (resource == null)");
                return false;
            }

            // Spring reports -1 when Content-Length is absent; that switches progress from a
            // percentage to a running byte count.
            long totalSize = response.getHeaders().getContentLength();
            log.debug("Tamanho do arquivo (content-length): {}", totalSize > 0 ? totalSize : "desconhecido");

            try (InputStream inputStream = resource.getInputStream();
                 FileOutputStream fileOutputStream = new FileOutputStream(destino)) {

                byte[] buffer = new byte[8192];
                int bytesRead;
                long bytesReadTotal = 0L;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                    bytesReadTotal += bytesRead;

                    if (exibirProgresso && totalSize > 0) {
                        // progresso em porcentagem
                        updateDownloadProgress(bytesReadTotal, totalSize, nomeArquivo);
                    } else if (exibirProgresso) {
                        // progresso básico
                        final long t = bytesReadTotal;
                        // The label is only updated when the main window exists and is visible.
                        // The update is posted with invokeLater because this loop is not running
                        // on the Swing event thread.
                        if (FrmPrincipal.getInstancia() != null && FrmPrincipal.getInstancia().isVisible()) {
                            SwingUtilities.invokeLater(() ->
                                    FrmPrincipal.setCarregando("Baixando atualizações " + humanReadableBytes(t) + " (" + nomeArquivo + ")")
                            );
                        }
                    }
                }

                // após finalização, tentar aplicar Last-Modified do header (método robusto)
                Path path = Paths.get(destino);
                // The server's modification time is applied right after the copy, so the stored
                // file carries that time instead of the moment it was downloaded.
                applyLastModifiedIfAvailableToPath(response.getHeaders(), path);

                log.info("Download via RestTemplate concluído com sucesso {} - {} bytes baixados", destino, bytesReadTotal);
                return true;
            }

        } catch (HttpClientErrorException e) {
            log.error("Erro HTTP no download via RestTemplate: {} - {}", e.getStatusCode(), e.getResponseBodyAsString());
            if (e.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                showDownloadError(401);
            }
            return false;
        } catch (Exception e) {
            log.error("Erro no download alternativo via RestTemplate: {}", e.getMessage(), e);
            info.valnodor.erp.view.exception.DialogException.open("Problemas ao baixar atualização", e).get();
            return false;
        }
    }

    // Função utilitária para humanizar bytes (usada no progresso)
    private String humanReadableBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int unit = 1024;
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = "KMGTPE".charAt(exp-1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

        // Método para mensagens de erro detalhadas
    private String getMensagemErroParaStatus(int statusCode) {
        switch (statusCode) {
            case 401: return "Não autorizado - Verifique as credenciais de acesso";
            case 403: return "Acesso negado - Sem permissão para baixar o arquivo";
            case 404: return "Arquivo não encontrado no servidor";
            case 500: return "Erro interno do servidor";
            case 503: return "Serviço temporariamente indisponível";
            default: return "Erro desconhecido";
        }
    }

    /**
     * In the shown code it is only called with 401, from both the status check and the
     * HttpClientErrorException handler.
     */
    private void showDownloadError(int statusCode) {
        String mensagemDetalhada = getMensagemErroParaStatus(statusCode);
        info.valnodor.erp.view.Notificacao.monta()
                .setTitulo("Erro no Download")
                .setMensagem("Problemas ao baixar atualização\nCódigo: " + statusCode + "\nMotivo: " + mensagemDetalhada)
                .get();
    }

    // Métodos principais de download
    public boolean downloadAtualizador(boolean exibirProgresso) {
        // Saves the updater package into the directory given by UpdatePaths, instead of the
        // working directory used by the one-argument overloads.
        return downloadByType("atualizador", exibirProgresso, UpdatePaths.getAtualizadorDir().toString());
    }

    public boolean downloadAtualizador(boolean exibirProgresso, String destinoDir) {
        return downloadByType("atualizador", exibirProgresso, destinoDir);
    }

    public boolean downloadPlus() {
        return downloadPlus(System.getProperty("user.dir"));
    }

    /**
     * The listing is read before the download, so a listing failure throws a RuntimeException,
     * opens the dialog, and stops before any download starts.
     */
    public boolean downloadPlus(String destinoDir) {
        try {
            // Primeiro buscar informações do arquivo
            FileApiResponse filesResponse = getSystemFiles();
            String lastModifiedFormatted = null;

            if (filesResponse != null && filesResponse.getPlus() != null) {
                lastModifiedFormatted = filesResponse.getPlus().getLastModifiedFormatted();
            }

            // Agora fazer o download
            boolean success = downloadByType("plus", true, destinoDir);

            // Se download foi bem-sucedido, definir a data de modificação
            if (success && lastModifiedFormatted != null) {
                // The name is written out here and has to match getNomeArquivoPorTipo for "plus".
                // When the listing gives a time, it replaces the one set from the response
                // headers.
                String destino = destinoDir + File.separator + "ValnoDor-Plus.zip";
                setFileModificationTime(destino, lastModifiedFormatted);
            }

            return success;
        } catch (Exception e) {
            info.valnodor.erp.view.exception.DialogException.open("Problemas ao baixar atualização", e).get();
            return false;
        }
    }

    /**
     * Saves the stable package into the JVM working directory with progress shown.
     */
    public boolean downloadEstavel() {
        return downloadByType("estavel", true);
    }

    /**
     * Without internet, it relies only on the stored key. Online, it stores the key returned by
     * the server and returns true only when the reported situation is ATIVO. Any server failure,
     * including a null response, falls back to the local check, which shows dialogs.
     */
    public boolean verificarSituacaoChaveDeAcesso(Empresa empresa) {
        String chaveAcesso = empresa.getChaveAcesso();
        if (!ErpUtil.isTemInternet()) {
            log.info("Sem conexão com a internet, validando chave localmente");
            return compararChaveComEmpresa(chaveAcesso, empresa);
        }
        try {
            EmpresaValidadaDTO validacao = validarEmpresa(empresa.getCpfCnpj());
            log.info("Empresa com situação - {}", validacao.getSituacao());
            empresaController.updateAccessKey(validacao.getChave(), false, empresa.getId());
            return TipoSituacaoEmpresa.ATIVO.equals(validacao.getSituacao());
        } catch (Exception e) {
            log.error("Problemas na validação da empresa, validando chave localmente");
            return compararChaveComEmpresa(chaveAcesso, empresa);
        }
    }

    public boolean compararChaveComEmpresa(String chaveEmpresa, Empresa empresa) {
        return compararChaveComEmpresa(chaveEmpresa, empresa, true);
    }

    /**
     * Checks run in a fixed order, and the first failure returns false: verifier literal, then
     * document digits, then state registration, then expiry. If every check passes and the given
     * key differs from the stored one, the key is saved. When exibirAviso is false, failures are
     * only logged.
     */
    public boolean compararChaveComEmpresa(String chaveEmpresa, Empresa empresa, boolean exibirAviso) {
        try {
            ChaveDeAcesso chave = AtivacaoUtil.chave(chaveEmpresa);
            LocalDate hoje = LocalDate.now();
            String ieChave = StringUtils.trimToEmpty(chave.getIe()).replaceAll("\\D", "");
            String ieEmpresa = StringUtils.trimToEmpty(empresa.getIe()).replaceAll("\\D", "");

            // Compares the raw value because stripping non-digits would turn the marker into an
            // empty string. When the key carries the marker, both sides are forced equal, so the
            // company's registration is ignored.
            if ("IE_INDEFINIDA".equals(chave.getIe())) {
                ieChave = "IE_INDEFINIDA";
                ieEmpresa = "IE_INDEFINIDA";
            }

            if (!"ValnoDor".equals(chave.getVerificador())) {
                if (exibirAviso) JOptionPane.showMessageDialog(null, "A chave inserida não é válida!", "Erro ao ativar", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!StringUtils.trimToEmpty(chave.getCnpjCpf()).replaceAll("\\D", "").equals(empresa.getCpfCnpj().replaceAll("\\D", ""))) {
                if (exibirAviso) JOptionPane.showMessageDialog(null, "A chave inserida não condiz com o CNPJ/CPF cadastrado na empresa!", "Erro ao ativar", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!ieChave.equals(ieEmpresa)) {
                if (exibirAviso) JOptionPane.showMessageDialog(null, "A chave inserida não condiz com a I.E. cadastrada na empresa!", "Erro ao ativar", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // A key expires on its expiry date itself: an expiry of today or earlier is rejected,
            // tomorrow passes, and a null date never expires.
            if (chave.getDataExpiracao() != null && (chave.getDataExpiracao().isBefore(hoje) || chave.getDataExpiracao().isEqual(hoje))) {
                if (exibirAviso) JOptionPane.showMessageDialog(null, "Chave de acesso muito antiga!", "Erro ao ativar", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Runs only when the caller passes a key different from the stored one;
            // verificarSituacaoChaveDeAcesso passes the stored key, so no write happens there. A
            // failed update is logged, and the method still returns true.
            if (!chaveEmpresa.equals(empresa.getChaveAcesso())) {
                try (Connection conn = Database.get();
                     PreparedStatement pst = conn.prepareStatement("update empresas set accessKey = ? where id = ?")) {
                    pst.setString(1, chaveEmpresa);
                    pst.setLong(2, empresa.getId());
                    pst.execute();
                } catch (SQLException e) {
                    log.error("Erro ao inserir chave de acesso automáticamente, motivo:");
                    log.error(e.getMessage());
                }
            }
        } catch (Exception ex) {
            // Any exception counts as an invalid key, including a key that AtivacaoUtil cannot
            // parse or a company without CPF/CNPJ. The user sees a dialog, or the full stack trace
            // is logged.
            if (exibirAviso) DialogException.open("Problemas com a ativação", ex).get();
            else {
                log.error("Problemas com a ativação");
                log.error(ExceptionUtils.getStackTrace(ex));
            }
            return false;
        }
        return true;
    }

    /**
     * Copies a Feign response body to destino in 2048-byte chunks and creates parent directories
     * first. Progress appears only when a numeric Content-Length header exists. Unlike the
     * RestTemplate path, it does not set the file's modification time.
     */
    private boolean processDownloadResponse(Response response, String destino, String nomeArquivo, boolean exibirProgresso) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            // garantir que diretório pai exista para destino
            try {
                Path destinoPath = Paths.get(destino);
                Path parent = destinoPath.getParent();
                if (parent != null) {
                    java.nio.file.Files.createDirectories(parent);
                }
            } catch (Exception e) {
                log.warn("Não foi possível criar diretório pai para {}: {}", destino, e.getMessage());
            }

            inputStream = response.body().asInputStream();
            fileOutputStream = new FileOutputStream(destino);

            byte[] buffer = new byte[2048];
            int bytesRead;
            long bytesReadTotal = 0;

            String contentLength = null;
            if (response.headers().get("content-length") != null) {
                contentLength = response.headers().get("content-length").iterator().next();
            }
            // A non-numeric header throws NumberFormatException, which is caught below, so the
            // method returns false before copying.
            long totalSize = contentLength != null ? Long.parseLong(contentLength) : -1;

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
                bytesReadTotal += bytesRead;

                if (exibirProgresso && totalSize > 0) {
                    updateDownloadProgress(bytesReadTotal, totalSize, nomeArquivo);
                }
            }

            return true;
        } catch (Exception e) {
            log.error("Erro ao processar download: {}", e.getMessage());
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    log.warn("Erro ao fechar inputStream: {}", e.getMessage());
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    log.warn("Erro ao fechar fileOutputStream: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * The lookup ignores case, so "PLUS" and "plus" give the same file. An unknown type returns
     * null, which the download treats as failure before any request is made.
     */
    private String getNomeArquivoPorTipo(String tipo) {
        String tipoLower = tipo.toLowerCase();
        if ("plus".equals(tipoLower)) return "ValnoDor-Plus.zip";
        if ("atualizador".equals(tipoLower)) return "Atualizador.zip";
        if ("estavel".equals(tipoLower)) return "ValnoDor.zip";
        if ("jdk".equals(tipoLower)) return "jdk8.zip";
        if ("lib".equals(tipoLower)) return "lib.zip";
        return null;
    }

    /**
     * The percentage text comes from CalcUtil. As with the byte count, the label is only updated
     * when the main window is visible, and the update runs on the Swing event thread.
     */
    private void updateDownloadProgress(long bytesReadTotal, long totalSize, String nomeArquivo) {
        String porcentagem = CalcUtil.getPorcentagem(new BigDecimal(bytesReadTotal), new BigDecimal(totalSize));
        if (FrmPrincipal.getInstancia() != null && FrmPrincipal.getInstancia().isVisible()) {
            SwingUtilities.invokeLater(() -> FrmPrincipal.setCarregando("Baixando atualizações " + porcentagem + " (" + nomeArquivo + ")"));
        }
    }

    /**
     * The whole file is loaded into memory and sent in one request. empresa is sent as the
     * CPF/CNPJ. Any read or send failure is logged and reported as false, never thrown.
     */
    public boolean uploadBackup(String empresa, File backup) {
        try {
            byte[] arquivoBytes = Files.readAllBytes(backup.toPath());

            BackupDTO backupDTO = BackupDTO.builder()
                    .nomeArquivo(backup.getName())
                    .cpfCnpj(empresa)
                    .arquivo(arquivoBytes)
                    .build();

            client.uploadBackup(backupDTO);
            log.info("Backup enviado com sucesso");
            return true;
        } catch (Exception e) {
            log.error("Erro ao enviar backup: {}", e.getMessage());
            return false;
        }
    }

    /**
     * The returned code is appended to a fixed prefix. Exceptions from the client are not caught
     * here and reach the caller.
     */
    public String shortLinkProcessar(ShortLinkDTO shortLinkDTO) {

        ShortLinkProcessadoDTO response = client.shortLinkProcessar(shortLinkDTO);

        String linkProcessado = "https://s.links.example/" + response.getCodigo();

        log.info("Link processado com sucesso: {}", linkProcessado);

        return linkProcessado;
    }

    public CrmService(final CrmApiClient client) {
        this.client = client;
    }

    /**
     * Returns the injected property. It is null when the class was not built by Spring, and the
     * download URLs then start with "null".
     */
    public String getBaseUrl() {
        return baseUrl;
    }
}
