/*
 * Logs a received notification with the fields read from it and the whole payload as text; the
 * database assigns the id.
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
 * Notificación recibida de la pasarela, guardada tal como llegó.
 */
@Entity
@Table(name = "webhook_logs")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WebhookLogEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Set to UNKNOWN when the payload has no transaction, and status likewise.
     */
    private String transactionId;
    private String status;
    /**
     * Holds v1 for notifications that arrive through the payhook endpoint.
     */
    private String version;

    @Column(columnDefinition = "TEXT")
    private String rawPayload;
}
