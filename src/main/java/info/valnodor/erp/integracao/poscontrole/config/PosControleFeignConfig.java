/*
 * Configures a Feign client with BASIC logging and an interceptor that adds the current company's
 * subscription key to each request, plus a bearer JWT on all but token requests.
 */
package info.valnodor.erp.integracao.poscontrole.config;

import feign.Logger;
import feign.RequestInterceptor;

import info.valnodor.erp.view.FrmPrincipal;

import org.springframework.context.annotation.Bean;

public class PosControleFeignConfig {

    @Bean
    Logger.Level feignLoggerLevel() {
        return Logger.Level.BASIC;
    }

    @Bean
    public RequestInterceptor requestInterceptor() {
        // Key and JWT are read from the current company on each request, not when the bean is
        // built.
        return template -> {
            template.header("Ocp-Apim-Subscription-Key", FrmPrincipal.getEmpresaAtual().getPosControleApiSubscriptionKey());
            if(!template.url().contains("/v2/auth/token")) {
                template.header("Authorization", "Bearer " + FrmPrincipal.getEmpresaAtual().getPosControleApiJwt());
            }
        };
    }
}
