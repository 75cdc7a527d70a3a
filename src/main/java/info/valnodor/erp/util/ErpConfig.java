/*
 * Keeps the application's key=value settings in one static Properties table that init fills and
 * getProperty reads. init first asks the CRM service for its files response, decrypts the config
 * text with the application secret key and parses the lines. On any exception it parses a bundled
 * classpath file instead. The string constants are setting keys to look up with getProperty after
 * init, and the stored files response also feeds getPlus.
 */
package info.valnodor.erp.util;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.SpringContext;
import info.valnodor.erp.exception.MainException;
import info.valnodor.erp.service.ativacao.CrmService;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponse;
import info.valnodor.erp.service.ativacao.dto.files.FilesResponsePlus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErpConfig  {

    private static final Logger log                 = LoggerFactory.getLogger("ErpConfig");

    public static final String HOST_NAME                    = "vendor-host.example";

    // CRM
    public static final String HOST_CRM_NAME                = "host.crm.name";
    public static final String HOST_CRM_PORT                = "host.crm.port";
    public static final String HOST_CRM_DATABASE            = "host.crm.database";
    public static final String HOST_CRM_USER                = "host.crm.user";
    public static final String HOST_CRM_PASSWORD            = "host.crm.password";

    // MAIL
    public static final String HOST_MAIL_NAME               = "host.mail.name";
    public static final String HOST_MAIL_PORT_SMTP          = "host.mail.port.smtp";
    public static final String HOST_MAIL_USER               = "host.mail.user";
    public static final String HOST_MAIL_PASSWORD           = "host.mail.password";
    public static final String HOST_MAIL_FROM_NAME          = "host.mail.from.name";
    public static final String HOST_MAIL_FROM               = "host.mail.from";

    // FTP
    public static final String FTP_NAME                     = "ftp.name";
    public static final String FTP_PORT                     = "ftp.port";
    public static final String FTP_USER                     = "ftp.user";
    public static final String FTP_PASSWORD                 = "ftp.password";
    public static final String FTP_STORAGE_DOWNLOAD         = "ftp.storage.download";

    public static final String FTP_STORAGE_DIR              = "ftp.storage.dir";
    public static final String FTP_STORAGE_USER             = "ftp.storage.user";
    public static final String FTP_STORAGE_PASSWORD         = "ftp.storage.password";
    public static final String FTP_BKP_DIR                  = "ftp.bkp.dir";
    public static final String FTP_BKP_USER                 = "ftp.bkp.user";
    public static final String FTP_BKP_PASSWORD             = "ftp.bkp.password";
    public static final String FTP_WPP_PASSWORD             = "ftp.wpp.password";
    /**
     * Set by init as soon as the CRM service answers, and left null until then or if that call
     * throws; getPlus checks for null.
     */
    public static FilesResponse filesResponse;

    /**
     * Shared by every caller; entries persist across init calls, which only add or overwrite keys.
     */
    private static final Properties properties = new Properties();

    /**
     * Loads key=value lines from the remote config, decrypted with the application key, and falls
     * back to the bundled .valnodor-config-default on any failure. Keys stored before a failure
     * stay, and the fallback overwrites matching ones.
     */
    public static void init() throws MainException {

        try {

            log.info("Realizando busca da configuração inicial");

            // Needs the Spring context to be available; a failure here sends init to the bundled
            // fallback.
            final CrmService ativacao = SpringContext.getBean(CrmService.class);

            filesResponse = ativacao.files();

            final AesCipher cipher = AesCipher.decrypt(ErpApplication.getValnoDorSecretKey(), StringUtils.trim(filesResponse.getConfig()));

            // Lines are split on LF only; a trailing CR is removed later, when StringUtils.trim is
            // applied to the key and the value.
            final List<String> linhas = Arrays.asList(cipher.getData().split("\\n"));

            linhas.stream()
                    .filter(StringUtils::isNotBlank)
                    .forEach(linha -> {

                        // The limit of 2 keeps any further equals signs in the value, e.g.
                        // "url=a=b" stores key "url" with value "a=b"; a non-blank line without
                        // "=" has no second column, so it throws and sends init to the fallback.
                        String[] colunas = linha.split("=", 2);
                        String parametro = StringUtils.trim(colunas[0]);
                        String valor = StringUtils.trim(colunas[1]);

                        // A repeated key keeps its last value.
                        properties.put(parametro, valor);
                    });

        }catch (Exception ex) {

            log.info("Problemas com a busca inicial, recuperando configuração interna");

            final ClassLoader loader = ErpApplication.class.getClassLoader();
            // Resolved from the classpath root through the application's class loader; null means
            // the resource is absent.
            final InputStream configDefault = loader.getResourceAsStream(".valnodor-config-default");
            if (configDefault == null) {
                throw new MainException("Arquivo não encontrado no classpath");
            }

            // Closing the reader also closes the resource stream.
            try (final BufferedReader reader = new BufferedReader(new InputStreamReader(configDefault, StandardCharsets.UTF_8))) {

                final List<String> linhas = reader.lines().collect(Collectors.toList());

                linhas.stream()
                        .filter(StringUtils::isNotBlank)
                        .forEach(linha -> {

                            // In the fallback, a line without "=" also throws, and the catch below
                            // turns that into a MainException.
                            String[] colunas = linha.split("=", 2);
                            String parametro = StringUtils.trim(colunas[0]);
                            String valor = StringUtils.trim(colunas[1]);

                            properties.put(parametro, valor);
                        });

            } catch (Exception e) {
                throw new MainException("Não foi possível obter configurações internas", e);
            }
        }
    }

    /**
     * Returns null when the key was never loaded.
     */
    public static String getProperty(final String name) {
        return getProperty(name, null);
    }

    public static String getProperty(final String name, final String defaultValue) {
        return properties.getProperty(name, defaultValue);
    }

    public static FilesResponsePlus getPlus() throws IOException {
        // If init was never called, or failed before the CRM service answered, an empty
        // FilesResponsePlus is returned instead of null.
        if(filesResponse != null) {
            return filesResponse.getPlus();
        }
        return new FilesResponsePlus();
    }
}
