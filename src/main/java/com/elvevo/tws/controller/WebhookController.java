/*
 * Receives gateway payment notifications and records each parsed one in a webhook log table. For
 * notifications tied to a known order reference, it copies the reported status and authorization
 * code onto the stored transaction. The raw body is serialized and logged first, and the log row
 * is saved before the signature is checked; the stoken check gates only the transaction update.
 * Any exception becomes a 500, and everything else gets 200, including a notification whose
 * reference matches no stored transaction.
 */
package com.elvevo.tws.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvevo.tws.infrastructure.adapter.input.rest.dto.WebhookPayload;
import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.WebhookLogEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaWebhookLogRepository;
import com.elvevo.tws.infrastructure.config.PaymentezConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.HttpStatus;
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
    private final PaymentezConfig config;

    @PostMapping("/payhook")
    public ResponseEntity<String> handleWebhook(@RequestBody Map<String, Object> rawPayloadMap) {
        try {
            // The body is re-serialized from the parsed map, so the stored raw JSON is Jackson's
            // rendering of the map rather than the exact bytes received.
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
                // Only notifications carrying both a transaction and a dev reference are
                // signature-checked; by then the log row is already saved, even when the reply is
                // 203.
                if (!hasValidStoken(payload)) {
                    log.warn("Webhook con stoken inválido para transacción {}", payload.getTransaction().getId());
                    // La pasarela espera 203 cuando el stoken no coincide
                    return ResponseEntity.status(HttpStatus.NON_AUTHORITATIVE_INFORMATION).body("Invalid stoken");
                }
                String devReference = payload.getTransaction().getDevReference();
                // If no transaction matches, the database is left unchanged and the response is
                // still 200; a match has its earlier checkout response replaced by the webhook's
                // raw JSON.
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
            return ResponseEntity.internalServerError().body("Webhook error");
        }

        return ResponseEntity.ok("Webhook received");
    }

    /**
     * stoken is md5hex("transactionId_appCode_userId_appKey"), so only the gateway, which holds the
     * app key, can sign a notification.
     */
    private boolean hasValidStoken(final WebhookPayload payload) throws NoSuchAlgorithmException {
        // When the user object is absent, string concatenation writes the text null into the user
        // id slot, so the expected hash is computed over that text.
        String userId = payload.getUser() != null ? payload.getUser().getId() : null;
        String signed = payload.getTransaction().getId() + "_" + config.getAppCode() + "_" + userId + "_"
                + config.getAppKey();
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        // HexFormat.of() produces lowercase hex and the comparison ignores case, so an uppercase
        // stoken also matches; a null stoken never matches.
        return HexFormat.of().formatHex(md5).equalsIgnoreCase(payload.getTransaction().getStoken());
    }
}
