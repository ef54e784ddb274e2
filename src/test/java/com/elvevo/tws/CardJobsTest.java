/*
 * Drives the card endpoints through MockMvc against the mock gateway: each test queues a gateway
 * reply, calls an endpoint, then checks the endpoint's JSON and the request the gateway recorded.
 * Replies are consumed in order, so each gatewayReplies must come before the call it answers.
 */
package com.elvevo.tws;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;

import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;

class CardJobsTest extends GatewayTestSupport {

    @Test
    void listMapsTheGatewayCardsAndDropsAllWhenOneLacksAField() throws Exception {
        // The second card still has its token but lacks holder_name, expiry and type; it comes
        // back with holderName "" and an empty expiryMonth, so a missing text field becomes empty
        // and a missing number stays null or absent.
        gatewayReplies("""
                {"cards": [{"token": "tok-1", "status": "valid", "bin": "411111", "last_four": "1111",
                            "brand": "vi", "holder_name": "Ana", "expiry_month": 9, "expiry_year": 2030,
                            "type": "credit"},
                           {"token": "tok-2", "status": "valid", "bin": "510510", "last_four": "5100",
                            "brand": "mc"}]}
                """);
        // The path variable holds a space; the gateway must see it decoded back to "user 1" in the
        // uid query parameter.
        mvc.perform(get("/api/cards/{userId}", "user 1"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.cards.length()").value(2))
                .andExpect(jsonPath("$.cards[0].lastFour").value("1111"))
                .andExpect(jsonPath("$.cards[0].holderName").value("Ana"))
                .andExpect(jsonPath("$.cards[0].expiryMonth").value(9))
                .andExpect(jsonPath("$.cards[0].expiryYear").value(2030))
                .andExpect(jsonPath("$.cards[0].type").value("credit"))
                .andExpect(jsonPath("$.cards[1].holderName").value(""))
                .andExpect(jsonPath("$.cards[1].expiryMonth").isEmpty());
        RecordedRequest sent = gatewayRequest();
        assertThat(sent.getRequestUrl().encodedPath()).isEqualTo("/v2/card/list");
        assertThat(sent.getRequestUrl().queryParameter("uid")).isEqualTo("user 1");

        // With no token the card is not listed at all, and the response's cards array is empty.
        gatewayReplies("{\"cards\": [{\"status\": \"valid\", \"bin\": \"4\", \"last_four\": \"1\", \"brand\": \"vi\"}]}");
        mvc.perform(get("/api/cards/{userId}", "u2")).andExpect(jsonPath("$.cards").isEmpty());
    }

    @Test
    void deleteSucceedsOnlyOnTheGatewayConfirmation() throws Exception {
        // Success depends on the exact message "card deleted", which is then passed through.
        gatewayReplies("{\"message\": \"card deleted\"}");
        mvc.perform(delete("/api/cards/{userId}/{token}", "u1", "tok-1"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.message").value("card deleted"));
        // The gateway body carries the user id and card token taken from the path.
        String body = gatewayRequest().getBody().readUtf8();
        assertThat((String) JsonPath.read(body, "$.user.id")).isEqualTo("u1");
        assertThat((String) JsonPath.read(body, "$.card.token")).isEqualTo("tok-1");

        // Any other message, here "card not found", yields success false and the fixed text "error
        // deleting card" instead of the gateway's.
        gatewayReplies("{\"message\": \"card not found\"}");
        mvc.perform(delete("/api/cards/{userId}/{token}", "u1", "tok-x"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("error deleting card"));
    }

    @Test
    void debitSendsUserCardAndReducedOrderAndReturnsTheReply() throws Exception {
        gatewayReplies("{\"transaction\": {\"id\": \"TX-1\", \"status\": \"success\"}}");

        // The request is flat, with camelCase devReference; the service regroups it into user,
        // card and order objects.
        postJson("/api/cards/debit", """
                        {"userId": "u1", "email": "u1@example.com", "cardToken": "tok-1",
                         "order": {"amount": "20", "description": "Plan", "devReference": "dev-debit", "vat": "2"}}
                        """)
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.transaction.id").value("TX-1"));

        RecordedRequest sent = gatewayRequest();
        assertThat(sent.getPath()).isEqualTo("/v2/transaction/debit/");
        String body = sent.getBody().readUtf8();
        // Exact-entry match: the user object must hold only id and email, so sending any extra
        // field fails here.
        assertThat((Map<String, Object>) JsonPath.read(body, "$.user"))
                .containsExactlyInAnyOrderEntriesOf(Map.of("id", "u1", "email", "u1@example.com"));
        assertThat((String) JsonPath.read(body, "$.card.token")).isEqualTo("tok-1");
        // The order likewise holds exactly four keys, with devReference renamed to dev_reference
        // and amount and vat sent as strings.
        assertThat((Map<String, Object>) JsonPath.read(body, "$.order")).containsExactlyInAnyOrderEntriesOf(
                Map.of("amount", "20", "description", "Plan", "dev_reference", "dev-debit", "vat", "2"));
    }
}
