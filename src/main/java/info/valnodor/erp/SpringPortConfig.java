/*
 * Supplies a Spring bean that sets the embedded web server port from the shared
 * `ErpApplication.EProp` properties while the context starts, falling back to 9595 when the value
 * cannot be parsed.
 */
package info.valnodor.erp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.server.ConfigurableWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringPortConfig {

    private static final Logger log = LoggerFactory.getLogger(SpringPortConfig.class);

    @Bean
    public WebServerFactoryCustomizer<ConfigurableWebServerFactory> webServerFactoryCustomizer() {

        return factory -> {

            try {
                // `EProp` must already be set by `main`. The 9595 argument is passed as the
                // default for a missing key, and a non-numeric value is caught below and also
                // gives 9595.
                int port = ErpApplication.EProp.prop().getInt("spring.port", 9595);
                factory.setPort(port);
            } catch (NumberFormatException ex) {
                log.error("Erro ao converter a porta", ex);
                factory.setPort(9595);
            }
        };
    }
}
