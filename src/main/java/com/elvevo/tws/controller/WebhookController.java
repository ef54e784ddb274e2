package com.elvevo.tws.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvevo.tws.infrastructure.adapter.input.rest.dto.WebhookPayload;
import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.WebhookLogEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaWebhookLogRepository;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/webhook")
@Slf4j
@RequiredArgsConstructor
public class WebhookController {

    private final JpaWebhookLogRepository webhookLogRepository;
    private final JpaTransactionRepository transactionRepository;
    private final ObjectMapper objectMapper;

    @PostMapping("/payhook")
    public ResponseEntity<String> handleWebhook(@RequestBody Map<String, Object> rawPayloadMap) {
        try {
            String rawJson = objectMapper.writeValueAsString(rawPayloadMap);
            log.info("Webhook RAW recibido de Paymentez: {}", rawJson);

            // Convertir el Map a nuestro DTO para facilitar el acceso a los campos
            WebhookPayload payload = objectMapper.convertValue(rawPayloadMap, WebhookPayload.class);

            // Guardar log del webhook
            WebhookLogEntity logEntity = WebhookLogEntity.builder()
                    .transactionId(payload.getTransaction() != null ? payload.getTransaction().getId() : "UNKNOWN")
                    .status(payload.getTransaction() != null ? payload.getTransaction().getStatus() : "UNKNOWN")
                    .rawPayload(rawJson)
                    .version("v1")
                    .build();

            webhookLogRepository.save(logEntity);
            log.info("Webhook guardado en DB con ID: {}", logEntity.getId());

            // PERSISTIR ESTADO EN TRANSACCIÓN EXISTENTE
            if (payload.getTransaction() != null && payload.getTransaction().getDevReference() != null) {
                String devReference = payload.getTransaction().getDevReference();
                transactionRepository.findByDevReference(devReference).ifPresent(transaction -> {
                    transaction.setStatus(payload.getTransaction().getStatus());
                    transaction.setAuthorizationCode(payload.getTransaction().getAuthorizationCode());
                    transaction.setCheckoutResponse(rawJson); // Guardamos la respuesta RAW final del webhook
                    transactionRepository.save(transaction);
                    log.info("Transacción {} actualizada con datos del webhook.", devReference);
                });
            }

            if (payload.getTransaction() != null) {
                String status = payload.getTransaction().getStatus();
                String id = payload.getTransaction().getId();
                log.info("Transacción {} estado: {}", id, status);
            }

        } catch (Exception e) {
            log.error("Error procesando webhook", e);
        }

        return ResponseEntity.ok("Webhook received");
    }
}
