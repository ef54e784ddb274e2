/*
 * REST endpoints under /api/cards that turn path variables or a loosely typed JSON map into
 * arguments for the card use case, and wrap its results in JSON objects. Listing and deleting use
 * only path segments, while debiting builds User and Order objects by hand from the request map.
 */
package com.elvevo.tws.controller;

import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.in.CardUseCase;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cards")
@Slf4j
@RequiredArgsConstructor
public class CardController {

    private final CardUseCase cardUseCase;

    @GetMapping("/{userId}")
    public ResponseEntity<Map<String, Object>> listCards(@PathVariable String userId) {
        log.info("Listando tarjetas para usuario: {}", userId);
        // Map.of rejects null values, so a null list from the use case would throw here instead of
        // producing an empty cards entry.
        return ResponseEntity.ok(Map.of("cards", cardUseCase.listCards(userId)));
    }

    @DeleteMapping("/{userId}/{token}")
    public ResponseEntity<Map<String, Object>> deleteCard(
            @PathVariable String userId,
            @PathVariable String token) {
        log.info("Eliminando tarjeta {} para usuario: {}", token, userId);
        boolean success = cardUseCase.deleteCard(userId, token);
        // The response is 200 even when deletion fails; callers must read the success flag, which
        // also selects the message text.
        return ResponseEntity.ok(Map.of(
                "message", success ? "card deleted" : "error deleting card",
                "success", success));
    }

    @PostMapping("/debit")
    public ResponseEntity<Map<String, Object>> debitWithToken(@RequestBody Map<String, Object> payload) {
        // Each field is cast straight from the map, so a non-string value throws
        // ClassCastException and a missing key yields null; the order object must be present
        // because its entries are read below.
        String userId = (String) payload.get("userId");
        String email = (String) payload.get("email");
        String cardToken = (String) payload.get("cardToken");
        Map<String, Object> orderMap = (Map<String, Object>) payload.get("order");

        User user = User.builder().id(userId).email(email).build();
        // Only four order fields are copied; taxable amount, tax percentage and installments type
        // stay null for token debits.
        Order order = Order.builder()
                .amount((String) orderMap.get("amount"))
                .description((String) orderMap.get("description"))
                .devReference((String) orderMap.get("devReference"))
                .vat((String) orderMap.get("vat"))
                .build();

        log.info("Procesando débito con token para usuario: {}", userId);
        Map<String, Object> response = cardUseCase.debitWithToken(user, cardToken, order);
        return ResponseEntity.ok(response);
    }
}
