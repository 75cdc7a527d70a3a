/*
 * Builds the configuration objects that the NF-e, MDF-e and CT-e libraries need, all taken from
 * the company currently held by FrmPrincipal. Each builder first makes sure its XML schema folder
 * exists under the working directory's lib folder, extracting it from a bundled zip if it is
 * absent. It then takes the state code from the company's city, loads the certificate through
 * getCertDig and maps the company's environment code. Any failure inside a builder is caught and
 * shown as an error notification, and the builder returns null instead of throwing.
 */
package info.valnodor.erp.controller;

import br.com.swconsultoria.certificado.Certificado;
import br.com.swconsultoria.certificado.CertificadoService;
import br.com.swconsultoria.certificado.exception.CertificadoException;
import br.com.swconsultoria.cte.dom.ConfiguracoesCte;
import br.com.swconsultoria.cte.exception.CteException;
import br.com.swconsultoria.mdfe.dom.ConfiguracoesMDFe;
import br.com.swconsultoria.nfe.dom.ConfiguracoesNfe;
import br.com.swconsultoria.nfe.dom.enuns.AmbienteEnum;
import br.com.swconsultoria.nfe.dom.enuns.EstadosEnum;

import info.valnodor.erp.ErpApplication;
import info.valnodor.erp.entity.Cidade;
import info.valnodor.erp.entity.Empresa;
import info.valnodor.erp.entity.Parametros;
import info.valnodor.erp.util.ErpUtil;
import info.valnodor.erp.util.FileUtils;
import info.valnodor.erp.util.enums.TipoCertificadoA3;
import info.valnodor.erp.view.ENotificacao;
import info.valnodor.erp.view.FrmPrincipal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


public class ConfigController {

    private static final Logger log = LoggerFactory.getLogger(ConfigController.class);
    /**
     * Shared instance, used only to read the time-zone parameter for the NF-e configuration.
     */
    private static final ParametroController parametroController = new ParametroController();

    /**
     * Order matters here. Schemas are extracted before the configuration points at their folder,
     * and the certificate is initialized before it is handed to ConfiguracoesNfe. A null
     * certificate skips initialization and is passed through as null.
     */
    public static ConfiguracoesNfe iniciaConfiguracoes() {

        try {

            checkSchemasFolder();

            Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
            // An AtomicReference lets the ifPresent lambda overwrite the default. "RS" stays when
            // the city or its UF is null. An unknown UF makes EstadosEnum.valueOf throw, which
            // ends in the notification below.
            AtomicReference<String> empresaUf = new AtomicReference<>("RS");
            Optional.ofNullable(empresaAtual.getCidade())
                    .map(Cidade::getUf)
                    .ifPresent(empresaUf::set);

            Certificado certificado = getCertDig();
            if (certificado != null) {
                // Multithreading mode comes from the application properties and is off when the
                // key is absent.
                certificado.setModoMultithreading(
                        ErpApplication.EProp.prop().getBoolean("valnodor.certificado.multithread", false));
                try {
                    CertificadoService.inicializaCertificado(certificado);
                } catch (CertificadoException ex) {
                    // The certificate error is rewrapped with a readable prefix, because the catch
                    // below shows only getMessage.
                    throw new Exception("Erro ao inicializar certificado: " + ex.getMessage(), ex);
                }
            }

            ConfiguracoesNfe configuracoesNfe = ConfiguracoesNfe.criarConfiguracoes(
                    EstadosEnum.valueOf(empresaUf.get()),
                    AmbienteEnum.getByCodigo(empresaAtual.getAmbiente()),
                    certificado,
                    "lib/schemas.nfe-4.00.42");

            // The filter names the single parameter key whose value supplies the time zone applied
            // to the configuration.
            List<String> filtro = new ArrayList<>();
            filtro.add("FOPCSISTEMA-GERAL-TIMEZONE");
            Parametros param = parametroController.getAll(filtro);
            configuracoesNfe.setZoneId(param.getGeralTimeZoneId());
            // A web-services file of its own (e.g. a local SEFAZ for tests) replaces the built-in table.
            String arquivoWebService = ErpApplication.EProp.prop().getString("valnodor.nfe.arquivoWebService", "");
            if (StringUtils.isNotBlank(arquivoWebService)) {
                configuracoesNfe.setArquivoWebService(arquivoWebService);
            }
            return configuracoesNfe;

        } catch (Exception ex) {

            // When the exception has no message, a fixed explanation about the certificate not
            // working on this computer is shown instead.
            ENotificacao.monta(
                    ENotificacao.Tipo.ERRO, "Certificado Digital",
                    "Problemas ao consultar certificado, motivo:\n"
                            .concat(Optional.ofNullable(ex.getMessage())
                                    .orElse("\nNão conseguimos obter o certificado digital para\n"
                                            .concat("assinar o documento, por favor verifique se ele\n")
                                            .concat("está funcionando corretamente no seu computador."))))
                    .get();
            // Callers must check for null, since every failure ends here rather than propagating.
            return null;
        }
    }

    /**
     * Differs from the NF-e builder: it has its own schema folder and check, it does not
     * initialize the certificate, and it sets no time zone.
     */
    public static ConfiguracoesMDFe iniciaConfiguracoesMdfe() {

        try {

            checkSchemasMdfeFolder();

            Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
            AtomicReference<String> empresaUf = new AtomicReference<>("RS");
            Optional.ofNullable(empresaAtual.getCidade())
                    .map(Cidade::getUf)
                    .ifPresent(empresaUf::set);

            Certificado certificado = getCertDig();

            return ConfiguracoesMDFe.criarConfiguracoes(
                    br.com.swconsultoria.mdfe.dom.enuns.EstadosEnum.valueOf(empresaUf.get()),
                    br.com.swconsultoria.mdfe.dom.enuns.AmbienteEnum.getByCodigo(empresaAtual.getAmbiente()),
                    certificado,
                    "lib/schemas.mdfe");

        } catch (Exception ex) {

            ENotificacao.monta(
                    ENotificacao.Tipo.ERRO, "Certificado Digital",
                    "Problemas ao consultar certificado, motivo:\n"
                            .concat(Optional.ofNullable(ex.getMessage())
                                    .orElse("\nNão conseguimos obter o certificado digital para\n"
                                            .concat("assinar o documento, por favor verifique se ele\n")
                                            .concat("está funcionando corretamente no seu computador."))))
                    .get();
            return null;
        }
    }

    /**
     * The throws clause is never exercised by the body, since all exceptions are caught and turned
     * into a notification plus null. It reuses the NF-e schema check and the NF-e schema folder
     * path.
     */
    public static ConfiguracoesCte iniciaConfiguracoesCte() throws CteException, IOException {

        try {

            checkSchemasFolder();

            Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();
            AtomicReference<String> empresaUf = new AtomicReference<>("RS");
            Optional.ofNullable(empresaAtual.getCidade())
                    .map(Cidade::getUf)
                    .ifPresent(empresaUf::set);

            Certificado certificado = getCertDig();

            return ConfiguracoesCte.criarConfiguracoes(
                    br.com.swconsultoria.cte.dom.enuns.EstadosEnum.valueOf(empresaUf.get()),
                    br.com.swconsultoria.cte.dom.enuns.AmbienteEnum.getByCodigo(empresaAtual.getAmbiente()),
                    certificado,
                    "lib/schemas.nfe-4.00.42");

        } catch (Exception ex) {

            ENotificacao.monta(
                    ENotificacao.Tipo.ERRO, "Certificado Digital",
                    "Problemas ao consultar certificado, motivo:\n"
                            .concat(Optional.ofNullable(ex.getMessage())
                                    .orElse("\nNão conseguimos obter o certificado digital para\n"
                                            .concat("assinar o documento, por favor verifique se ele\n")
                                            .concat("está funcionando corretamente no seu computador."))))
                    .get();
            return null;
        }
    }

    /**
     * Picks the certificate source from the company settings. Origin 1 looks the certificate up by
     * CPF/CNPJ. Origin 0 with type 2 loads an A3 token through PKCS#11, and origin 0 with type 1
     * loads a PFX file. Any other combination returns null.
     */
    public static Certificado getCertDig() throws Exception {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        Certificado certificado = null;

        if (empresaAtual.getOrigemCertificado() == 1) {
            certificado = certificadoCpfCnpj();
        } else if (empresaAtual.getOrigemCertificado() == 0
                && empresaAtual.getTipoCertificado() == 2) {

            // In this branch the certificate field holds a TipoCertificadoA3 constant name. An
            // unknown name throws here, before any provider exists, so there is nothing to clean
            // up.
            TipoCertificadoA3 tipoA3 = TipoCertificadoA3.valueOf(empresaAtual.getCertificado());

            Provider provider = null;
            try {
                // For SunPKCS11, a configure argument starting with "--" is read as inline
                // configuration text rather than as a file path.
                provider = Security.getProvider("SunPKCS11").configure("--" + tipoA3.getConfigA3());
                Security.addProvider(provider);

                certificado = CertificadoService.certificadoA3(
                        empresaAtual.getSenhaCertificado(),
                        provider);
            } catch (Exception ex) {
                // Runs only when loading the A3 certificate failed. Logout is looked up
                // reflectively, so a provider without it is skipped silently. Removing the
                // provider stops failed calls from leaving it registered in Security.
                if (provider != null) {
                    try {
                        var logoutMethod = provider.getClass().getMethod("logout");
                        logoutMethod.invoke(provider);
                    } catch (NoSuchMethodException ignored) {
                    } catch (Exception e) {
                        log.warn("Falha ao invocar logout no provider PKCS11: {}", e.getMessage());
                    }
                    try {
                        Security.removeProvider(provider.getName());
                    } catch (Exception e) {
                        log.warn("Falha ao remover provider PKCS11: {}", e.getMessage());
                    }
                }
                // The original exception is rethrown after cleanup. On success the provider stays
                // registered in Security.
                throw ex;
            }

        } else if (empresaAtual.getOrigemCertificado() == 0
                && empresaAtual.getTipoCertificado() == 1) {

            // Here the same certificate field is read as the PFX file location, together with the
            // stored password.
            certificado = CertificadoService.certificadoPfx(
                    empresaAtual.getCertificado(),
                    empresaAtual.getSenhaCertificado());
        }

        // The company's password is applied only when the library left the certificate's password
        // blank, so a password already set is kept.
        if (certificado != null && StringUtils.isBlank(certificado.getSenha())) {
            certificado.setSenha(empresaAtual.getSenhaCertificado());
        }
        return certificado;
    }

    /**
     * Returns null when the company has no CPF/CNPJ, which makes getCertDig return null as well.
     */
    public static Certificado certificadoCpfCnpj()
            throws CertificadoException {

        Empresa empresaAtual = FrmPrincipal.getEmpresaAtual();

        if (StringUtils.isNotBlank(empresaAtual.getCpfCnpj())) {
            // Non-digits are stripped before the lookup, so "12.345.678/0001-90" becomes
            // "12345678000190".
            return CertificadoService.getCertificadoByCnpjCpf(
                    empresaAtual.getCpfCnpj().replaceAll("\\D", ""));
        } else {
            return null;
        }
    }

    /**
     * Runs on every NF-e and CT-e setup. Extraction happens only when the target folder is
     * missing, and IO errors are shown in a dialog rather than thrown, so setup continues either
     * way.
     */
    private static void checkSchemasFolder() {

        String pastaLib = System.getProperty("user.dir") + File.separator + "lib";

        try {
            // The older schema version folder is deleted on each call. Failures are ignored
            // because its absence is the normal case.
            Path oldSchemasFolder = Paths.get(pastaLib + File.separator + "schemas.nfe-4.00.37");
            ErpUtil.deleteDirectory(oldSchemasFolder);
        } catch (IOException ignored) {
        }

        Path schemasZip = Paths.get(pastaLib + File.separator + "schemas.zip");
        File schemasFolder = new File(pastaLib + File.separator + "schemas.nfe-4.00.42");
        // Only the folder's existence is checked, not its contents.
        if (!schemasFolder.exists()) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            InputStream schemas = loader.getResourceAsStream("arquivos/schemas.zip");
            try {
                FileUtils.copyInputStreamToFile(schemas, schemasZip.toFile());
                try (var zip = new ZipFile(schemasZip.toFile())) {
                    // The archive is extracted into lib itself, so the next existence check passes
                    // only if the zip creates schemas.nfe-4.00.42 there. The temporary zip is
                    // deleted afterwards.
                    zip.extractAll(pastaLib);
                }
                Files.deleteIfExists(schemasZip);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(
                        null,
                        "Erro ao copiar schemas, motivo:\n" + ex.getMessage(),
                        "Erro",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * MDF-e counterpart of checkSchemasFolder. It removes no older folder, and here the resource
     * stream is closed by try-with-resources.
     */
    private static void checkSchemasMdfeFolder() {

        Path schemasZip = Paths.get(System.getProperty("user.dir") + File.separator + "lib"
                + File.separator + "schemas.mdfe.zip");
        Path schemasFolder = Paths.get(System.getProperty("user.dir") + File.separator + "lib"
                + File.separator + "schemas.mdfe");
        if (!Files.exists(schemasFolder)) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            try (InputStream schemas = loader.getResourceAsStream("arquivos/schemas.mdfe.zip")) {
                FileUtils.copyInputStreamToFile(schemas, schemasZip.toFile());
                try (var zip = new ZipFile(schemasZip.toFile())) {
                    zip.extractAll(System.getProperty("user.dir") + File.separator + "lib");
                }
                Files.deleteIfExists(schemasZip);
            } catch (IOException ex) {

                JOptionPane.showMessageDialog(
                        null,
                        "Erro ao copiar schemas, motivo:\n" + ex.getMessage(),
                        "Erro",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

}
