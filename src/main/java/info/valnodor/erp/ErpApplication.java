/*
 * Starts the desktop ERP. `main` first sets the pt-BR default locale, creates the shared `ErpProp`
 * and the preferences, and installs the light or dark look and feel chosen by the saved theme. It
 * then shows the splash screen, copies two native DLLs into the working directory if they are
 * missing, and starts the Spring context, whose command-line runner hands control to `AppService`.
 * A startup failure is reduced to its root cause, shown in a dialog, and followed by JVM exit. The
 * order matters: the look and feel must be installed before any window exists, and `EProp` must
 * exist before Spring starts because `SpringPortConfig` reads it.
 */
package info.valnodor.erp;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.fonts.roboto.FlatRobotoFont;
import com.formdev.flatlaf.themes.FlatMacDarkLaf;
import com.formdev.flatlaf.themes.FlatMacLightLaf;

import info.valnodor.erp.components.EPrefs;
import info.valnodor.erp.service.AppService;
import info.valnodor.erp.util.ErpProp;
import info.valnodor.erp.util.ResourceUtil;
import info.valnodor.erp.view.Splashscreen;
import info.valnodor.erp.view.exception.DialogException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.flywaydb.core.api.FlywayException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ApplicationContext;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring Boot's own DataSource and transaction-manager auto-configuration are excluded, so no
 * DataSource or transaction manager comes from them. Async, scheduling and Feign clients are
 * switched on for the whole info.valnodor.erp package tree.
 */
@EnableAsync
@EnableScheduling
@EnableFeignClients
@SpringBootApplication(scanBasePackages = {"info.valnodor.erp"}, exclude = {
    DataSourceAutoConfiguration.class,
    DataSourceTransactionManagerAutoConfiguration.class})
public class ErpApplication implements CommandLineRunner {

    // The logger is looked up by the literal name "ErpApplication" rather than by class, so
    // logging configuration must target that exact name.
    private static final Logger log = LoggerFactory.getLogger("ErpApplication");

    // Assigned only in `main`, once `builder.run` has returned; it stays null while the context is
    // starting and after a failed start.
    private static ApplicationContext APPLICATION_CONTEXT;

    private final AppService appService;

    // Public and mutable static; `main` assigns it before Spring starts, and Spring-managed
    // configuration reads it during context startup.
    public static ErpProp EProp;

    // Spring calls this after all beans exist but still inside `builder.run`, so
    // `APPLICATION_CONTEXT` is not yet assigned while `iniciaSistema` runs and `getBean` returns
    // null during it.
    @Override
    public void run(String... args) {
        appService.iniciaSistema();
    }

    // Gives null until `main` has stored the context; afterwards it delegates to
    // `ApplicationContext.getBean`, which throws when no single bean of the requested type exists.
    public static <T> T getBean(Class<T> type) {
        return APPLICATION_CONTEXT != null ? APPLICATION_CONTEXT.getBean(type) : null;
    }

    public static void main(String[] args) {

        // Set before anything else, so formatting done later in startup by Spring and by the UI
        // already uses pt-BR.
        Locale.setDefault(new Locale("pt", "BR"));

        // Must be created before Spring starts: `SpringPortConfig` reads `EProp` while the web
        // server factory is being customised, and a null here would fail that step.
        EProp = new ErpProp();

        // Must be initialised before the theme preference is read from its state just below.
        EPrefs.init("info/valnodor/erp");
        // INICIA TEMA DO CODIGO
        FlatRobotoFont.install();
        // Registered before setup, so the custom defaults from the `tema` resource package are
        // applied when the look and feel is installed.
        FlatLaf.registerCustomDefaultsSource("tema");
        // A missing preference yields "claro". Any other stored value, compared ignoring case,
        // selects dark: "CLARO" gives light, "escuro" gives dark.
        String tema = EPrefs.getState().get(EPrefs.TEMA, "claro");
        if ("claro".equalsIgnoreCase(tema)) {
            FlatMacLightLaf.setup();
        } else {
            FlatMacDarkLaf.setup();
        }

        // Shown after the look and feel is installed, so it already uses it. It appears before the
        // slow steps below, DLL copying and Spring startup.
        Splashscreen.getInstance().setVisible(true);

        // Runs before Spring starts; its failures are only logged, so startup continues even when
        // the DLLs could not be written.
        verificarDlls();

        try {

            SpringApplicationBuilder builder = new SpringApplicationBuilder(ErpApplication.class);
            // Spring Boot sets `java.awt.headless` to true by default; turning it off keeps Swing
            // windows, including the error dialog below, from failing with `HeadlessException`.
            builder.headless(false);

            // Inicia SpringBoot
            APPLICATION_CONTEXT = builder.run(args);

        } catch (Exception ex) {

            // Startup exceptions usually arrive wrapped several levels deep, so the innermost
            // cause gives the message the user can act on.
            Throwable rootCause = getRootCause(ex);
            String message = rootCause.getMessage();

            // Only the root cause's type chooses the prefix. A `BeanCreationException` wrapping a
            // `FlywayException` gets the Flyway prefix, because `getRootCause` has already walked
            // past the bean exception.
            if (rootCause instanceof FlywayException) {
                message = "Flyway Exception: " + message;

            } else if (rootCause instanceof BeanCreationException) {
                message = "Bean Creation Exception: " + message;
            }

            // The shortened message is shown, but the full wrapped exception `ex` is still passed
            // along for detail.
            DialogException.open(null, message, ex).get();

            // Exits with status 0 once the dialog call returns. This also ends the process even
            // though the splash window would otherwise keep Swing's event thread alive.
            System.exit(0);
        }
    }

    // Follows `getCause` links until there is none or an exception names itself as its cause. A
    // caused by B caused by C returns C, and an exception with no cause returns itself.
    private static Throwable getRootCause(Throwable throwable) {

        Throwable cause = null;
        Throwable result = throwable;

        while ((cause = result.getCause()) != null
                && (result != cause)) {

            result = cause;
        }
        return result;
    }

    // Copies each required native library from the classpath into the working directory, but only
    // when no file of that name is already there. Existing files are left untouched.
    private static void verificarDlls() {

        try {

            log.info("Verificando se existe DLL's necessarias localmente");

            // Key is the target file name and value is the resource folder it is read from.
            // `HashMap` iteration order is unspecified, so the copy order is too.
            Map<String, String> dlls = new HashMap<>();
            dlls.put("ACBrBAL32.dll", "acbr");
            dlls.put("ACBrBAL64.dll", "acbr");

            for (Map.Entry<String, String> entry : dlls.entrySet()) {

                // The target sits directly in the JVM's working directory (`user.dir`), not in the
                // `lib` folder.
                Path localDll = Paths.get(System.getProperty("user.dir") + File.separator + entry.getKey());
                if (!Files.exists(localDll)) {
                    // The resource path is the folder joined to the file name with "/". For
                    // example, value "acbr" and key "ACBrBAL64.dll" read "acbr/ACBrBAL64.dll". The
                    // stream is closed after each copy.
                    try (InputStream resourceDll = ResourceUtil.get(entry.getValue() + "/" + entry.getKey()).arquivos().toInputStream()) {
                        Files.copy(resourceDll, localDll);
                    }
                }
            }

        } catch (IOException ex) {
            // The try wraps the whole loop, so the first `IOException` skips any DLLs not yet
            // copied. That includes a `FileAlreadyExistsException` if the file appeared after the
            // existence check. The error is logged, not rethrown.
            log.error("Não foi possível criar arquivos ACBr DLL's");
            log.error(ExceptionUtils.getStackTrace(ex));
        }

    }

    // Returns true when at least one expected jar name from `obterListaDeLibs` has no matching
    // regular file in the working directory's `lib` folder. Files in `lib` that are not on the
    // list are ignored. Any exception shows a dialog and returns false.
    public static boolean isBaixarAtualizaLibs() {

        try {

            List<String> libs = obterListaDeLibs();

            List<String> arquivos;
            // `Files.list` is not recursive, so jars in subfolders of `lib` do not count. The
            // try-with-resources closes the directory stream. A missing `lib` folder throws here
            // and ends in the catch below.
            try (Stream<Path> lista = Files.list(Paths.get(System.getProperty("user.dir") + File.separator + "lib"))) {
                arquivos = lista
                        .filter(path -> Files.isRegularFile(path))
                        .map(file -> file.getFileName().toString())
                        .collect(Collectors.toList());
            }

            // Leaves only the expected names with no matching file. Matching is exact and
            // case-sensitive: with all files present but one, one name remains and the method
            // returns true.
            libs.removeAll(arquivos);

            // Logs just the missing jar names, which is an empty list when everything is present.
            log.info(Arrays.toString(libs.toArray()));

            return !libs.isEmpty();

        } catch (Exception ex) {
            // Any failure, such as the `lib` folder not existing, is reported but answered as
            // "nothing to download".
            DialogException.open("Problemas ao verificar libs!", ex).get();
            return false;
        }
    }

    // Reads valnodor.secretKey from the classpath resource ".properties". Returns null when the
    // resource or the key is absent; the initial empty string is always overwritten.
    public static String getValnoDorSecretKey() {
        String token = "";
        Properties properties = new Properties();
        try {
            ClassLoader loader = ErpApplication.class.getClassLoader();
            // `getResourceAsStream` gives null when the resource is absent; `load` then throws,
            // and the catch turns that into the null result. Nothing is cached, so each call
            // rereads the resource.
            try (InputStream in = loader.getResourceAsStream(".properties")) {
                properties.load(in);
            }
            token = properties.getProperty("valnodor.secretKey");
        } catch (Exception ex) {
            token = null;
        }

        return token;
    }

    // Same lookup as getValnoDorSecretKey, for valnodor.otp. Returns null when the resource or the
    // key is absent.
    public static String getEvoluTIOTP() {
        String token;
        Properties properties = new Properties();
        try {
            ClassLoader loader = ErpApplication.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(".properties")) {
                properties.load(in);
            }
            // Reads the same resource afresh on every call, exactly like the secret-key reader,
            // only for another key.
            token = properties.getProperty("valnodor.otp");
        } catch (Exception ex) {
            token = null;
        }

        return token;
    }

    // Same lookup as getValnoDorSecretKey, for github.token. Returns null when the resource or the
    // key is absent.
    public static String getGithubToken() {
        String token;
        Properties properties = new Properties();
        try {
            ClassLoader loader = ErpApplication.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(".properties")) {
                properties.load(in);
            }
            // Same resource and failure handling as the two readers above; only the key differs.
            token = properties.getProperty("github.token");
        } catch (Exception ex) {
            token = null;
        }

        return token;
    }

    // Builds the fixed list of jar file names that `isBaixarAtualizaLibs` expects to find in
    // `lib`. Each entry must equal the file name exactly, version suffix included, or it counts as
    // missing.
    public static List<String> obterListaDeLibs() {

        List<String> libs = new ArrayList<>();

        libs.add("AbsoluteLayout-RELEASE120.jar");
        libs.add("ACBrLibBAL-1.0.jar");
        libs.add("ACBr_Common-1.0.jar");
        libs.add("activation-1.1.1.jar");
        libs.add("ant-1.7.1.jar");
        libs.add("ant-launcher-1.7.1.jar");
        libs.add("antlr-2.7.7.jar");
        libs.add("aopalliance-1.0.jar");
        libs.add("apache-log4j-extras-1.2.17.jar");
        libs.add("apache-mime4j-core-0.7.2.jar");
        libs.add("apiguardian-api-1.1.2.jar");
        libs.add("aspectjweaver-1.9.7.jar");
        libs.add("autocomplete-3.1.0.jar");
        libs.add("avalon-framework-impl-4.2.0.jar");
        libs.add("axiom-api-1.2.20.jar");
        libs.add("axiom-dom-1.2.20.jar");
        libs.add("axiom-impl-1.2.20.jar");
        libs.add("axis2-adb-1.7.5.jar");
        libs.add("axis2-jaxws-1.7.5.jar");
        libs.add("axis2-kernel-1.7.5.jar");
        libs.add("axis2-metadata-1.7.5.jar");
        libs.add("axis2-saaj-1.7.5.jar");
        libs.add("axis2-transport-http-1.7.5.jar");
        libs.add("axis2-transport-local-1.7.5.jar");
        libs.add("barbecue-1.5-beta1.jar");
        libs.add("barcode4j-2.1.jar");
        libs.add("batik-anim-1.11.jar");
        libs.add("batik-awt-util-1.11.jar");
        libs.add("batik-bridge-1.11.jar");
        libs.add("batik-constants-1.11.jar");
        libs.add("batik-css-1.11.jar");
        libs.add("batik-dom-1.11.jar");
        libs.add("batik-ext-1.11.jar");
        libs.add("batik-gvt-1.11.jar");
        libs.add("batik-i18n-1.11.jar");
        libs.add("batik-parser-1.11.jar");
        libs.add("batik-script-1.11.jar");
        libs.add("batik-svg-dom-1.11.jar");
        libs.add("batik-util-1.11.jar");
        libs.add("batik-xml-1.11.jar");
        // This name and the next differ only in how the version is written; they are separate
        // entries, so both files must be present for the check to pass.
        libs.add("bcmail-jdk14-1.38.jar");
        libs.add("bcmail-jdk14-138.jar");
        libs.add("bcpkix-jdk15on-1.68.jar");
        libs.add("bcprov-jdk14-1.38.jar");
        libs.add("bcprov-jdk14-138.jar");
        libs.add("bctsp-jdk14-1.38.jar");
        libs.add("byte-buddy-1.12.23.jar");
        libs.add("castor-core-1.4.1.jar");
        libs.add("castor-xml-1.4.1.jar");
        libs.add("checker-qual-3.8.0.jar");
        libs.add("classmate-1.5.1.jar");
        libs.add("CommonBase-1.0.8.jar");
        libs.add("commons-beanutils-1.9.4.jar");
        libs.add("commons-cli-1.0.jar");
        libs.add("commons-codec-1.16.0.jar");
        libs.add("commons-collections-3.2.2.jar");
        libs.add("commons-collections4-4.2.jar");
        libs.add("commons-configuration2-2.6.jar");
        libs.add("commons-digester-2.1.jar");
        libs.add("commons-fileupload-1.4.jar");
        libs.add("commons-httpclient-3.1.jar");
        libs.add("commons-io-2.16.1.jar");
        libs.add("commons-lang-1.0.jar");
        libs.add("commons-lang3-3.12.0.jar");
        libs.add("commons-logging-1.2.jar");
        libs.add("commons-net-3.6.jar");
        libs.add("commons-text-1.8.jar");
        libs.add("core-3.3.0.jar");
        libs.add("curvesapi-1.04.jar");
        libs.add("ecj-3.21.0.jar");
        libs.add("error_prone_annotations-2.5.1.jar");
        libs.add("failureaccess-1.0.1.jar");
        libs.add("fastexcel-0.18.1.jar");
        libs.add("feign-core-11.8.jar");
        libs.add("feign-form-3.8.0.jar");
        libs.add("feign-form-spring-3.8.0.jar");
        libs.add("feign-gson-11.8.jar");
        libs.add("feign-slf4j-11.8.jar");
        libs.add("filters-2.0.235.jar");
        libs.add("flatlaf-3.5-SNAPSHOT.jar");
        libs.add("flatlaf-extras-3.1.1.jar");
        libs.add("flatlaf-fonts-roboto-2.137.jar");
        libs.add("flyway-core-6.2.3.jar");
        libs.add("genson-1.6.jar");
        libs.add("geronimo-activation_1.1_spec-1.0.2.jar");
        libs.add("geronimo-annotation_1.0_spec-1.1.jar");
        libs.add("geronimo-javamail_1.4_spec-1.6.jar");
        libs.add("geronimo-jaxws_2.2_spec-1.0.jar");
        libs.add("geronimo-jta_1.1_spec-1.1.jar");
        libs.add("geronimo-saaj_1.3_spec-1.0.1.jar");
        libs.add("geronimo-stax-api_1.0_spec-1.0.1.jar");
        libs.add("geronimo-ws-metadata_2.0_spec-1.1.2.jar");
        libs.add("gson-2.8.9.jar");
        libs.add("guava-30.1.1-jre.jar");
        libs.add("guice-4.1.0.jar");
        libs.add("guice-assistedinject-4.1.0.jar");
        libs.add("hamcrest-2.2.jar");
        libs.add("hamcrest-core-2.2.jar");
        libs.add("hibernate-commons-annotations-5.1.2.Final.jar");
        libs.add("hibernate-core-5.6.15.Final.jar");
        libs.add("HikariCP-4.0.3.jar");
        libs.add("httpclient-4.5.13.jar");
        libs.add("httpcore-4.4.16.jar");
        libs.add("httpmime-4.3.1.jar");
        libs.add("ini4j-0.5.4.jar");
        libs.add("istack-commons-runtime-3.0.12.jar");
        libs.add("itext-2.1.7.jar");
        libs.add("j2objc-annotations-1.3.jar");
        libs.add("jackson-annotations-2.13.5.jar");
        libs.add("jackson-core-2.13.5.jar");
        libs.add("jackson-databind-2.13.5.jar");
        libs.add("jackson-dataformat-xml-2.13.5.jar");
        libs.add("jackson-datatype-jdk8-2.13.5.jar");
        libs.add("jackson-datatype-jsr310-2.13.5.jar");
        libs.add("jackson-module-parameter-names-2.13.5.jar");
        libs.add("jakarta.activation-1.2.2.jar");
        libs.add("jakarta.activation-api-1.2.2.jar");
        libs.add("jakarta.annotation-api-1.3.5.jar");
        libs.add("jakarta.persistence-api-2.2.3.jar");
        libs.add("jakarta.transaction-api-1.3.3.jar");
        libs.add("jakarta.xml.bind-api-2.3.3.jar");
        libs.add("jandex-2.4.2.Final.jar");
        libs.add("jasperreports-6.20.0.jar");
        libs.add("jasperreports-functions-6.20.0.jar");
        libs.add("java-boletos-1.0.15.jar");
        libs.add("java-cte-3.00.8.jar");
        libs.add("java-efd-icms-3.18.1.jar");
        libs.add("java-mdfe-3.00.15.jar");
        libs.add("java-nfe-4.00.46.jar");
        libs.add("java-otp-0.4.0.jar");
        libs.add("javase-3.2.1.jar");
        libs.add("javax.activation-api-1.2.0.jar");
        libs.add("javax.inject-1.jar");
        libs.add("javax.servlet-api-4.0.1.jar");
        libs.add("java_certificado-3.12.jar");
        libs.add("java_clisitef-2.5.jar");
        libs.add("jaxb-api-2.3.1.jar");
        libs.add("jaxb-core-2.3.0.1.jar");
        libs.add("jaxb-impl-2.3.1.jar");
        libs.add("jaxb-runtime-2.3.8.jar");
        libs.add("jaxb-xjc-2.3.1.jar");
        libs.add("jaxen-1.2.0.jar");
        libs.add("jaxws-tools-2.1.3.jar");
        libs.add("jboss-logging-3.4.3.Final.jar");
        libs.add("jclisitef-1.00.c.005.3.jar");
        libs.add("jcommander-1.48.jar");
        libs.add("jcommon-1.0.23.jar");
        libs.add("jetty-http-9.4.51.v20230217.jar");
        libs.add("jetty-io-9.4.51.v20230217.jar");
        libs.add("jetty-server-9.4.51.v20230217.jar");
        libs.add("jetty-util-9.4.51.v20230217.jar");
        libs.add("jfreechart-1.5.3.jar");
        libs.add("jna-5.9.0.jar");
        libs.add("jna-platform-5.9.0.jar");
        libs.add("jnafilechooser-1.1.2.jar");
        libs.add("jnafilechooser-api-1.1.2.jar");
        libs.add("jnafilechooser-demo-1.1.2.jar");
        libs.add("jnafilechooser-win32-1.1.2.jar");
        libs.add("jsr305-3.0.2.jar");
        libs.add("jsr311-api-1.1.1.jar");
        libs.add("jul-to-slf4j-1.7.36.jar");
        libs.add("junit-4.13.2.jar");
        libs.add("junit-jupiter-5.9.3.jar");
        libs.add("junit-jupiter-api-5.8.2.jar");
        libs.add("junit-jupiter-engine-5.8.2.jar");
        libs.add("junit-jupiter-params-5.8.2.jar");
        libs.add("junit-platform-commons-1.8.2.jar");
        libs.add("junit-platform-engine-1.8.2.jar");
        libs.add("LGoodDatePicker-11.2.1.jar");
        // Like every entry, this is compared as a plain string; the unusual version text is
        // matched character for character.
        libs.add("listenablefuture-9999.0-empty-to-avoid-conflict-with-guava.jar");
        libs.add("locality-uuid-1.0.0.jar");
        libs.add("log4j-1.2.17.jar");
        libs.add("log4j-api-2.17.2.jar");
        libs.add("log4j-core-2.17.2.jar");
        libs.add("log4j-jul-2.17.2.jar");
        libs.add("log4j-slf4j-impl-2.17.2.jar");
        libs.add("lombok-1.18.30.jar");
        libs.add("mail-1.4.3.jar");
        libs.add("mchange-commons-java-0.2.15.jar");
        libs.add("miglayout-core-5.2.jar");
        libs.add("miglayout-swing-5.2.jar");
        libs.add("modelmapper-3.1.1.jar");
        libs.add("mysql-connector-j-8.0.31.jar");
        libs.add("neethi-3.0.3.jar");
        libs.add("opczip-1.2.0.jar");
        libs.add("opentest4j-1.2.0.jar");
        libs.add("org-jdesktop-animation-timing-1.0-201002281504.jar");
        libs.add("poi-3.17.jar");
        libs.add("poi-ooxml-3.17.jar");
        libs.add("poi-ooxml-schemas-3.17.jar");
        libs.add("quartz-2.3.2.jar");
        libs.add("rsyntaxtextarea-3.1.0.jar");
        libs.add("slf4j-api-1.7.36.jar");
        libs.add("snakeyaml-1.30.jar");
        libs.add("spring-aop-5.3.28.jar");
        libs.add("spring-aspects-5.3.28.jar");
        libs.add("spring-beans-5.3.28.jar");
        libs.add("spring-boot-2.7.13.jar");
        libs.add("spring-boot-autoconfigure-2.7.13.jar");
        libs.add("spring-boot-starter-2.7.13.jar");
        libs.add("spring-boot-starter-aop-2.7.13.jar");
        libs.add("spring-boot-starter-data-jpa-2.7.13.jar");
        libs.add("spring-boot-starter-jdbc-2.7.13.jar");
        libs.add("spring-boot-starter-json-2.7.13.jar");
        libs.add("spring-boot-starter-log4j2-2.7.13.jar");
        libs.add("spring-boot-starter-tomcat-2.7.13.jar");
        libs.add("spring-boot-starter-web-2.7.13.jar");
        libs.add("spring-cloud-commons-3.1.3.jar");
        libs.add("spring-cloud-context-3.1.3.jar");
        libs.add("spring-cloud-openfeign-core-3.1.3.jar");
        libs.add("spring-cloud-starter-3.1.3.jar");
        libs.add("spring-cloud-starter-openfeign-3.1.3.jar");
        libs.add("spring-context-5.3.28.jar");
        libs.add("spring-core-5.3.28.jar");
        libs.add("spring-data-commons-2.7.13.jar");
        libs.add("spring-data-jpa-2.7.13.jar");
        libs.add("spring-expression-5.3.28.jar");
        libs.add("spring-jcl-5.3.28.jar");
        libs.add("spring-jdbc-5.3.28.jar");
        libs.add("spring-orm-5.3.28.jar");
        libs.add("spring-security-crypto-5.7.9.jar");
        libs.add("spring-security-rsa-1.0.10.RELEASE.jar");
        libs.add("spring-tx-5.3.28.jar");
        libs.add("spring-web-5.3.28.jar");
        libs.add("spring-webmvc-5.3.28.jar");
        libs.add("stax-api-1.0.1.jar");
        libs.add("stax2-api-4.2.1.jar");
        libs.add("svgSalamander-1.1.3.jar");
        libs.add("swagger-annotations-2.2.22.jar");
        libs.add("swing-worker-1.1.jar");
        libs.add("swingx-1.6.1.jar");
        libs.add("timingframework-1.0.jar");
        libs.add("tomcat-embed-core-9.0.76.jar");
        libs.add("tomcat-embed-el-9.0.76.jar");
        libs.add("tomcat-embed-websocket-9.0.76.jar");
        libs.add("towel-project-1.0.0.jar");
        libs.add("txw2-2.3.8.jar");
        libs.add("woden-core-1.0M10.jar");
        libs.add("woodstox-core-6.5.1.jar");
        libs.add("woodstox-core-asl-4.2.0.jar");
        libs.add("wsdl4j-1.6.3.jar");
        libs.add("xalan-2.7.0.jar");
        libs.add("xml-apis-1.3.04.jar");
        libs.add("xml-apis-ext-1.3.04.jar");
        libs.add("xml-resolver-1.2.jar");
        libs.add("xmlbeans-2.6.0.jar");
        libs.add("xmlgraphics-commons-2.3.jar");
        libs.add("xmlschema-core-2.2.1.jar");
        libs.add("xmlsec-3.0.4.jar");
        libs.add("zip4j-2.9.1.jar");

        // A new mutable `ArrayList` is returned on each call; `isBaixarAtualizaLibs` depends on
        // that, since it removes entries from it in place.
        return libs;
    }

    // Spring supplies `AppService` through this constructor, so it is set before `run` can be
    // called.
    public ErpApplication(final AppService appService) {
        this.appService = appService;
    }
}
