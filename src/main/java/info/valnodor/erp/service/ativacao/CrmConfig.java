package info.valnodor.erp.service.ativacao;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;

@Slf4j
@SuppressWarnings("unused")
public class CrmConfig {

    @Bean
    public CrmErrorDecoder errorDecoder() {
        return new CrmErrorDecoder();
    }

    @Bean
    public feign.Logger.Level feignLoggerLevel() {
        // BASIC logs method, URL, status and time, not the headers and bodies that carry the keys.
        return feign.Logger.Level.BASIC;
    }
}
