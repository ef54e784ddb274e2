/*
 * Exposes a reactive WebClient builder as a Spring bean, so other components can inject it and
 * build their own HTTP clients.
 */
package com.elvevo.tws.infrastructure.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.reactive.function.client.WebClient;

/**
 * Configuración del cliente HTTP reactivo WebClient.
 */
@Configuration
public class WebClientConfig {

    @Bean
    public WebClient.Builder webClientBuilder() {
        // No base URL, headers or timeouts are set here, so each component that injects the
        // builder must add its own.
        return WebClient.builder();
    }
}
