/*
 * Binds the gateway's notification JSON, mapping the snake_case keys through the annotations;
 * other incoming keys have no field to land in.
 */
package com.elvevo.tws.infrastructure.adapter.input.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * Gateway notification; only the fields the service reads are mapped.
 */
@Data
public class WebhookPayload {
    private Transaction transaction;
    private UserDTO user;

    @Data
    public static class Transaction {
        private String id;
        private String status;
        private String stoken;

        /**
         * Key the webhook uses to find the transaction that init-order saved.
         */
        @JsonProperty("dev_reference")
        private String devReference;

        @JsonProperty("authorization_code")
        private String authorizationCode;
    }
}
