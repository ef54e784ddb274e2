/*
 * Records a payment from init-order onward; a later notification finds the row by devReference and
 * overwrites its status, authorizationCode and checkoutResponse.
 */
package com.elvevo.tws.infrastructure.adapter.output.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Transacción de pago iniciada en la pasarela y actualizada por el webhook.
 */
@Entity
@Table(name = "transactions")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransactionEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String userId;
    private String userEmail;
    /**
     * Kept as text, so "10.50" is stored exactly rather than as 10.5.
     */
    private String amount;
    private String description;
    private String devReference;
    private String paymentReference;
    /**
     * INIT_SUCCESS or INIT_FAILURE after initialisation, then the gateway's own status, such as
     * "1", once a notification arrives.
     */
    private String status;
    private String authorizationCode;

    @Column(columnDefinition = "TEXT")
    private String rawData;

    @Column(columnDefinition = "TEXT")
    private String tokenDetails;

    /**
     * Receives the notification's raw payload, the same text its WebhookLogEntity holds.
     */
    @Column(columnDefinition = "TEXT")
    private String checkoutResponse;
}
