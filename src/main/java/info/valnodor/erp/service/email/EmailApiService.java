/*
 * Sends email by posting a multipart form to the remote API's desktop email endpoint. The four
 * public overloads all delegate to one private method, passing null for attachments or buttons
 * they lack. The base URL is fixed once, when the class loads, from the app.ambiente system
 * property. A send counts as successful only when the HTTP status is 200 and the returned JSON
 * reports success; any other status or exception is logged and yields false.
 */
package info.valnodor.erp.service.email;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import feign.Feign;
import feign.Request;
import feign.gson.GsonDecoder;
import feign.gson.GsonEncoder;

import info.valnodor.erp.entity.email.ButtonDTO;
import info.valnodor.erp.service.ativacao.CrmApiClient;
import info.valnodor.erp.service.ativacao.dto.EmailResponseDTO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailApiService {
    private static final Logger log = LoggerFactory.getLogger(EmailApiService.class);
    // Endpoints fixos para produção e homologação
    private static final String API_URL_PROD = "https://erp-api.example/api/v1";
    private static final String API_URL_HOM = "http://localhost:8080/api/v1";
    
    // Ler configuração de ambiente do sistema
    private static final String API_URL = determineApiUrl();
    
    /**
     * Shared by all sends to serialize buttons and parse the response; Date fields use the
     * dd/MM/yyyy pattern.
     */
    private final Gson gson = new GsonBuilder()
        .setDateFormat("dd/MM/yyyy")
        .create();
    
    /**
     * Determina a URL da API baseado no ambiente configurado
     */
    private static String determineApiUrl() {
        // With -Dapp.ambiente=hom this selects the local endpoint; when the property is absent or
        // has any other value, including "HOM" because equals is case-sensitive, production is
        // used.
        String ambiente = System.getProperty("app.ambiente", "prod");
        if ("hom".equals(ambiente)) {
            return API_URL_HOM;
        }
        return API_URL_PROD;
    }
    
    /**
     * Builds a Feign client for CrmApiClient against API_URL with Gson decoding and encoding, a
     * 10-second connect timeout and a 60-second read timeout.
     */
    private CrmApiClient createApiClient() {
        return Feign.builder()
                .decoder(new GsonDecoder(new GsonBuilder()
                        .setDateFormat("dd/MM/yyyy")
                        .create()))
                .encoder(new GsonEncoder(new GsonBuilder()
                        .setDateFormat("yyyy/MM/dd")
                        .create()))
                .options(new Request.Options(10000, 60000))
                .target(CrmApiClient.class, API_URL);
    }
    
    /**
     * The overloads differ only in which optional inputs they forward; a missing input is passed
     * on as null, and the private method skips null or empty ones.
     */
    public boolean enviarEmail(String fromName, String toAddress, String subject, String message) {
        return enviarEmailComAnexos(fromName, toAddress, subject, message, null, null);
    }
    
    public boolean enviarEmail(String fromName, String toAddress, String subject, String message, File[] attachments) {
        return enviarEmailComAnexos(fromName, toAddress, subject, message, attachments, null);
    }
    
    public boolean enviarEmail(String fromName, String toAddress, String subject, String message, List<ButtonDTO> botoes) {
        return enviarEmailComAnexos(fromName, toAddress, subject, message, null, botoes);
    }
    
    public boolean enviarEmail(String fromName, String toAddress, String subject, String message, File[] attachments, List<ButtonDTO> botoes) {
        return enviarEmailComAnexos(fromName, toAddress, subject, message, attachments, botoes);
    }

    private boolean enviarEmailComAnexos(String fromName, String toAddress, String subject, String message, File[] attachments, List<ButtonDTO> botoes) {
        // A new client is created per call, and try-with-resources closes it even when the request
        // fails.
        try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
            HttpPost httpPost = new HttpPost(API_URL + "/email/enviar-desktop");
            
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // UTF-8 is set on the builder and on each text part so that accented characters in the
            // subject or message reach the server intact.
            builder.setCharset(StandardCharsets.UTF_8);
            ContentType textContentType = ContentType.create("text/plain", StandardCharsets.UTF_8);
            builder.addPart("fromName", new StringBody(fromName, textContentType));
            builder.addPart("toAddress", new StringBody(toAddress, textContentType));
            builder.addPart("subject", new StringBody(subject, textContentType));
            builder.addPart("message", new StringBody(message, textContentType));
            
            // Adicionar botões como JSON se fornecidos
            if (botoes != null && !botoes.isEmpty()) {
                String botoesJson = gson.toJson(botoes);
                ContentType jsonContentType = ContentType.create("application/json", StandardCharsets.UTF_8);
                builder.addPart("botoes", new StringBody(botoesJson, jsonContentType));
            }
            
            // Every valid file is added under the same part name, "attachments"; null entries and
            // files that do not exist are skipped silently, so the email still goes out without
            // them.
            if (attachments != null) {
                for (File attachment : attachments) {
                    if (attachment != null && attachment.exists()) {
                        builder.addPart("attachments", new FileBody(attachment));
                    }
                }
            }
            
            HttpEntity multipart = builder.build();
            httpPost.setEntity(multipart);
            httpPost.setHeader("Accept", "application/json; charset=UTF-8");
            httpPost.setHeader("Accept-Charset", "UTF-8");
            
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            String responseString = EntityUtils.toString(responseEntity, StandardCharsets.UTF_8);
            
            // Only an exact 200 counts as success; any other status, including other 2xx codes, is
            // logged with the body and returns false.
            if (response.getStatusLine().getStatusCode() == 200) {
                EmailResponseDTO emailResponse = gson.fromJson(responseString, EmailResponseDTO.class);
                log.info("Resposta do envio de email: {}", emailResponse.getMensagem());
                return emailResponse.isSucesso();
            } else {
                log.error("Erro HTTP {}: {}", response.getStatusLine().getStatusCode(), responseString);
                return false;
            }
            
        } catch (Exception e) {
            log.error("Erro ao enviar email com anexos via API: {}", e.getMessage());
            return false;
        }
    }
}
