package info.valnodor.erp.service.poscontrole;

import feign.Logger;
import feign.RequestInterceptor;

import info.valnodor.erp.view.FrmPrincipal;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PosControleFeignConfig {
    /**
     * Injeta no sistema a configuração do Logger para a definição do nível de log do OpenFeign.
     * Os níveis possíveis são: NONE, BASIC, HEADERS e FULL.
     * @return Nível de log para registro de chamadas
     */
    @Bean
    Logger.Level feignLoggerLevel() {
        // BASIC evita registrar cabeçalhos e corpos com credenciais
        return Logger.Level.BASIC;
    }

    @Bean
    public RequestInterceptor requestInterceptor() {
        // Reads the current company on every request, so a change of company or JWT applies to the
        // next call.
        return requestTemplate -> {
            requestTemplate.header("Ocp-Apim-Subscription-Key", FrmPrincipal.getEmpresaAtual().getPosControleApiSubscriptionKey());
            // The token endpoint is called before a JWT exists, so it gets only the subscription
            // key.
            if (!requestTemplate.url().contains("/v2/auth/token")) {
                requestTemplate.header("Authorization", "Bearer " + FrmPrincipal.getEmpresaAtual().getPosControleApiJwt());
            }
        };
    }
}
