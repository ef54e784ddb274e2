/*
 * Implements the gateway port by sending each operation as an HTTP request to the configured API
 * base URL and blocking until the body arrives. Every call first asks the auth service for a fresh
 * token, which is sent in the Auth-Token header, and that token generation also tries to store an
 * audit row. initReference builds a full order payload and looks for a reference in several
 * response shapes. refund, deleteCard, debitWithToken and verifyTransaction POST through the
 * shared callApi helper, which returns the parsed JSON or an error map.
 */
package com.elvevo.tws.infrastructure.adapter.output.paymentez;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvevo.tws.domain.model.Card;
import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.out.PaymentGatewayPort;
import com.elvevo.tws.infrastructure.config.PaymentezConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.reactive.function.client.WebClient;

@Slf4j
@Component
@RequiredArgsConstructor
public class PaymentezAdapter implements PaymentGatewayPort {

    private final PaymentezConfig config;
    private final PaymentezAuthService authService;
    /**
     * A new WebClient is built from this builder on every call.
     */
    private final WebClient.Builder webClientBuilder;
    private final ObjectMapper objectMapper;

    @Override
    public PaymentReference initReference(final User user, final Order order) {
        try {
            // The token is made before the payload so its details can go into auditData, both on
            // success and when no reference is found.
            TokenDetails tokenInfo = this.authService.generateAuthToken();
            Map<String, Object> payload = this.buildPayload(user, order);

            // block() makes the call synchronous, and retrieve() turns a 4xx or 5xx status into an
            // exception, which the catch below turns into a failed reference.
            String response = this.webClientBuilder.build()
                    .post()
                    .uri(this.config.getApiUrl() + "/v2/transaction/init_reference/")
                    .header("Content-Type", MediaType.APPLICATION_JSON_VALUE)
                    .header("Auth-Token", tokenInfo.getToken())
                    .bodyValue(payload)
                    .retrieve()
                    .bodyToMono(String.class)
                    .block();

            JsonNode jsonResponse = this.objectMapper.readTree(response);
            String reference = this.extractReference(jsonResponse);

            Map<String, Object> auditData = new HashMap<>();
            auditData.put("tokenGeneration", tokenInfo);

            // A reply with no reference still gives a failed result, but it keeps the token audit
            // data. The exception path does not.
            if (reference != null) {
                return PaymentReference.builder()
                        .success(true)
                        .reference(reference)
                        .rawData(jsonResponse)
                        .auditData(auditData)
                        .build();
            } else {
                return PaymentReference.builder().success(false).error("No reference found").auditData(auditData).build();
            }

        } catch (Exception e) {
            log.error("Error initReference", e);
            // The exception path carries only the message, with no audit data or raw response.
            return PaymentReference.builder().success(false).error(e.getMessage()).build();
        }
    }

    @Override
    public Map<String, Object> refund(final String transactionId, final String amount) {
        // Body shape: {"transaction":{"id":id},"order":{"amount":amount}}. Both arguments must be
        // non-null, because Map.of throws NullPointerException on null values, and this happens
        // here, before callApi's try block.
        return this.callApi("/v2/transaction/refund/", Map.of("transaction", Map.of("id", transactionId), "order",
                Map.of("amount", amount)));
    }

    @Override
    public List<Card> listCards(final String userId) {
        try {
            TokenDetails tokenInfo = this.authService.generateAuthToken();
            // The user id is passed as a URI variable so it gets encoded
            String response = this.webClientBuilder.build()
                    .get()
                    .uri(this.config.getApiUrl() + "/v2/card/list?uid={uid}", userId)
                    .header("Auth-Token", tokenInfo.getToken())
                    .retrieve()
                    .bodyToMono(String.class)
                    .block();

            JsonNode root = this.objectMapper.readTree(response);
            List<Card> cards = new ArrayList<>();
            // A body with no cards field gives an empty list.
            if (root.has("cards")) {
                for (JsonNode node : root.get("cards")) {
                    // token, status, bin, last_four and brand are read without a presence check,
                    // so if any is absent the NullPointerException is caught below and the whole
                    // list comes back empty. Optional fields fall back to "" for text and null for
                    // the expiry numbers.
                    cards.add(Card.builder()
                            .token(node.get("token").asText())
                            .status(node.get("status").asText())
                            .bin(node.get("bin").asText())
                            .lastFour(node.get("last_four").asText())
                            .brand(node.get("brand").asText())
                            .holderName(node.has("holder_name") ? node.get("holder_name").asText() : "")
                            .expiryMonth(node.has("expiry_month") ? node.get("expiry_month").asInt() : null)
                            .expiryYear(node.has("expiry_year") ? node.get("expiry_year").asInt() : null)
                            .type(node.has("type") ? node.get("type").asText() : "")
                            .build());
                }
            }
            return cards;
        } catch (Exception e) {
            log.error("Error listing cards", e);
            // Any failure, whether the token, an HTTP status or parsing, returns an empty list,
            // the same as a user with no cards.
            return new ArrayList<>();
        }
    }

    @Override
    public boolean deleteCard(final String userId, final String token) {
        Map<String, Object> result = this.callApi("/v2/card/delete/",
                Map.of("user", Map.of("id", userId), "card", Map.of("token", token)));
        // True only when the reply's message is exactly "card deleted". An error map from callApi
        // has no message key, so a failure returns false.
        return result != null && "card deleted".equals(result.get("message"));
    }

    @Override
    public Map<String, Object> debitWithToken(final User user, final String cardToken,
            final Order order) {
        // The user and card parts use Map.of, so a null user id, email or card token throws before
        // callApi runs. The order map sends only amount, description, dev_reference and vat, not
        // the tax fields that buildPayload adds.
        Map<String, Object> payload = new HashMap<>();
        payload.put("user", Map.of("id", user.getId(), "email", user.getEmail()));
        payload.put("card", Map.of("token", cardToken));

        Map<String, Object> orderMap = new HashMap<>();
        orderMap.put("amount", order.getAmount());
        orderMap.put("description", order.getDescription());
        orderMap.put("dev_reference", order.getDevReference());
        orderMap.put("vat", order.getVat());

        payload.put("order", orderMap);

        return this.callApi("/v2/transaction/debit/", payload);
    }

    @Override
    public Map<String, Object> verifyTransaction(final String transactionId, final String type) {
        // Body shape: {"transaction":{"id":id},"type":type}, and both values must be non-null for
        // Map.of.
        return this.callApi("/v2/transaction/verify/", Map.of("transaction", Map.of("id", transactionId), "type", type));
    }

    /**
     * Shared POST path for the map-returning operations: a new token, a JSON body, and a reply
     * parsed into a Map. Any exception is logged and replaced by {"success": false, "error":
     * message}, so callers must look for those keys rather than catch anything.
     */
    private Map<String, Object> callApi(final String endpoint, final Map<String, Object> payload) {
        try {
            TokenDetails tokenInfo = this.authService.generateAuthToken();
            String response = this.webClientBuilder.build()
                    .post()
                    .uri(this.config.getApiUrl() + endpoint)
                    .header("Content-Type", MediaType.APPLICATION_JSON_VALUE)
                    .header("Auth-Token", tokenInfo.getToken())
                    .bodyValue(payload)
                    .retrieve()
                    .bodyToMono(String.class)
                    .block();
            // Nested JSON objects come back as nested maps and arrays as lists, so callers cast
            // the values they read.
            return this.objectMapper.readValue(response, Map.class);
        } catch (Exception e) {
            log.error("Error calling API " + endpoint, e);
            Map<String, Object> err = new HashMap<>();
            err.put("success", false);
            err.put("error", e.getMessage());
            return err;
        }
    }

    /**
     * The user part uses Map.of and needs a non-null id and email. The order part is a HashMap, so
     * null order fields are accepted.
     */
    private Map<String, Object> buildPayload(final User user, final Order order) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("user", Map.of("id", user.getId(), "email", user.getEmail()));

        Map<String, Object> orderMap = new HashMap<>();
        orderMap.put("amount", order.getAmount());
        orderMap.put("description", order.getDescription());
        orderMap.put("dev_reference", order.getDevReference());
        orderMap.put("vat", order.getVat());
        orderMap.put("taxable_amount", order.getTaxableAmount());
        orderMap.put("tax_percentage", order.getTaxPercentage());
        // installments_type is left out of the payload when null, rather than sent as null.
        if (order.getInstallmentsType() != null) {
            orderMap.put("installments_type", order.getInstallmentsType());
        }

        payload.put("order", orderMap);
        return payload;
    }

    /**
     * Checks three places in a fixed order and the first match wins. For
     * {"reference":"r1","checkout":{"reference":"r2"}} it returns "r2", because checkout.reference
     * is checked first.
     */
    private String extractReference(final JsonNode response) {
        if (response.has("checkout") && response.get("checkout").has("reference")) {
            return response.get("checkout").get("reference").asText();
        }
        if (response.has("reference")) {
            return response.get("reference").asText();
        }
        if (response.has("data") && response.get("data").has("checkout")) {
            JsonNode checkout = response.get("data").get("checkout");
            if (checkout.has("reference")) {
                return checkout.get("reference").asText();
            }
        }
        // null tells initReference to return a failed reference with "No reference found".
        return null;
    }
}
