/*
 * REST endpoints under /api/pay for starting a payment reference, refunding and verifying
 * transactions through the payment use case. Reference creation takes a validated typed request,
 * copies it into domain User and Order objects and maps the domain result back to a response DTO.
 * Refund and verify read nested maps from an untyped body and pass only the needed strings on.
 * Only initReference chooses the HTTP status, from the result's success flag; the other two always
 * answer 200 with the use case's map.
 */
package com.elvevo.tws.controller;

import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.in.PaymentUseCase;
import com.elvevo.tws.infrastructure.adapter.input.rest.dto.InitReferenceRequest;
import com.elvevo.tws.infrastructure.adapter.input.rest.dto.InitReferenceResponse;

import jakarta.validation.Valid;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pay")
@Slf4j
@RequiredArgsConstructor
public class PaymentController {

        private final PaymentUseCase paymentUseCase;

        @PostMapping("/init-order")
        public ResponseEntity<InitReferenceResponse> initReference(
                        @Valid @RequestBody InitReferenceRequest request) {

                log.info("Recibida solicitud de inicialización de pago: {}", request);

                // Mapear DTO de entrada a Modelos de Dominio
                User user = User.builder()
                                .id(request.getUser().getId())
                                .email(request.getUser().getEmail())
                                .build();

                // All seven order fields are copied here, including the tax and installments
                // values that the card debit endpoint leaves unset.
                Order order = Order.builder()
                                .amount(request.getOrder().getAmount())
                                .description(request.getOrder().getDescription())
                                .devReference(request.getOrder().getDevReference())
                                .vat(request.getOrder().getVat())
                                .taxableAmount(request.getOrder().getTaxableAmount())
                                .taxPercentage(request.getOrder().getTaxPercentage())
                                .installmentsType(request.getOrder().getInstallmentsType())
                                .build();

                // Llamar al caso de uso
                PaymentReference result = paymentUseCase.initReference(user, order);

                // Mapear resultado de dominio a DTO de salida
                if (result.isSuccess()) {
                        // A successful reference returns 200 with the reference and the gateway's
                        // raw data; otherwise a 400 carries only the error text.
                        return ResponseEntity.ok(InitReferenceResponse.success(
                                        result.getReference(),
                                        result.getRawData()));
                } else {
                        return ResponseEntity.badRequest()
                                        .body(InitReferenceResponse.error(result.getError()));
                }
        }

        @PostMapping("/refund")
        public ResponseEntity<Map<String, Object>> refund(@RequestBody Map<String, Object> payload) {
                // Both the transaction and order objects must be present in the body, because a
                // missing one makes the following get call throw; the casts are unchecked, so a
                // non-string id or amount throws only when assigned below.
                Map<String, String> transaction = (Map<String, String>) payload.get("transaction");
                Map<String, String> order = (Map<String, String>) payload.get("order");

                String transactionId = transaction.get("id");
                String amount = order.get("amount");

                log.info("Recibida solicitud de reembolso para TX: {}", transactionId);
                Map<String, Object> response = paymentUseCase.refund(transactionId, amount);
                return ResponseEntity.ok(response);
        }

        @PostMapping("/verify")
        public ResponseEntity<Map<String, Object>> verify(@RequestBody Map<String, Object> payload) {
                Map<String, String> transaction = (Map<String, String>) payload.get("transaction");

                String transactionId = transaction.get("id");
                // type is read from the top level of the body, not from inside transaction, and is
                // null when absent.
                String type = (String) payload.get("type");

                log.info("Recibida solicitud de verificación para TX: {}", transactionId);
                Map<String, Object> response = paymentUseCase.verifyTransaction(transactionId, type);
                return ResponseEntity.ok(response);
        }
}
