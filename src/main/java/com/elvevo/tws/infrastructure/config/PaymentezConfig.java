package com.elvevo.tws.infrastructure.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Datos de acceso a la pasarela, leídos de las propiedades paymentez.*.
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "paymentez")
public class PaymentezConfig {
    /**
     * Paths such as /v2/card/list are appended to this, so it must not end in a slash.
     */
    private String apiUrl;
    private String appCode;
    /**
     * Hashed into each Auth-Token; it must never appear in the saved token string.
     */
    private String appKey;
}
