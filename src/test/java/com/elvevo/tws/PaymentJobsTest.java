/*
 * Exercises init-order, refund and verify against the mock gateway, checking the HTTP reply, the
 * JSON forwarded to the gateway and the rows saved through the JPA repositories. Each test uses
 * its own dev reference so that findByDevReference finds exactly the transaction that test
 * created. One test also rebuilds the Auth-Token header that gateway calls carry and checks it
 * against the configured code and key.
 */
package com.elvevo.tws;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.AuthTokenEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.TransactionEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaAuthTokenRepository;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PaymentJobsTest extends GatewayTestSupport {

    @Autowired
    private JpaTransactionRepository transactions;

    @Autowired
    private JpaAuthTokenRepository authTokens;

    @Test
    void initOrderReturnsTheGatewayReferenceAndSavesTheTransaction() throws Exception {
        // The reference sits under checkout, one of three reply shapes the service reads.
        gatewayReplies("{\"checkout\": {\"reference\": \"REF-1\"}}");

        initOrder("10.50", "dev-ok")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.reference").value("REF-1"));

        RecordedRequest sent = gatewayRequest();
        assertThat(sent.getPath()).isEqualTo("/v2/transaction/init_reference/");
        assertThat((String) JsonPath.read(sent.getBody().readUtf8(), "$.order.dev_reference")).isEqualTo("dev-ok");
        // Saved with INIT_SUCCESS, the gateway reference, and the amount text unchanged: "10.50",
        // not "10.5".
        TransactionEntity saved = transactions.findByDevReference("dev-ok").orElseThrow();
        assertThat(saved.getStatus()).isEqualTo("INIT_SUCCESS");
        assertThat(saved.getPaymentReference()).isEqualTo("REF-1");
        assertThat(saved.getAmount()).isEqualTo("10.50");
    }

    @Test
    void initOrderFailsWithoutReferenceAndSavesTheFailure() throws Exception {
        // A reply with no reference in any known shape gives 400 with "No reference found", and
        // the transaction is still saved, as INIT_FAILURE.
        gatewayReplies("{\"status\": \"ok\"}");

        initOrder("5", "dev-no-ref")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error").value("No reference found"));

        assertThat(transactions.findByDevReference("dev-no-ref").orElseThrow().getStatus())
                .isEqualTo("INIT_FAILURE");
    }

    @Test
    void initOrderWithBlankAmountIsRejectedBeforeTheGateway() throws Exception {
        // Comparing request counts before and after shows the gateway was never called; no reply
        // is queued because none is needed.
        int before = GATEWAY.getRequestCount();

        initOrder("", "dev-blank").andExpect(status().isBadRequest());

        assertThat(GATEWAY.getRequestCount()).isEqualTo(before);
        // No transaction row either, so the rejection comes before anything is persisted.
        assertThat(transactions.findByDevReference("dev-blank")).isEmpty();
    }

    @Test
    void initOrderReadsTheReferenceFromTheOtherReplyShapes() throws Exception {
        // Two more shapes follow: reference at top level, then reference nested as
        // data.checkout.reference; each queued reply serves the next initOrder.
        gatewayReplies("{\"reference\": \"TOP\"}");
        initOrder("1", "dev-top").andExpect(jsonPath("$.reference").value("TOP"));

        gatewayReplies("{\"data\": {\"checkout\": {\"reference\": \"NESTED\"}}}");
        initOrder("1", "dev-nested").andExpect(jsonPath("$.reference").value("NESTED"));
    }

    @Test
    void gatewayCallsCarryTheConfiguredAuthTokenAndSaveIt() throws Exception {
        gatewayReplies("{\"reference\": \"R\"}");
        initOrder("1", "dev-token");

        // The header decodes from Base64 to three parts split by ";": with the app code TEST-CODE
        // it reads TEST-CODE;<middle>;<64 hex digits>.
        String token = gatewayRequest().getHeader("Auth-Token");
        String[] parts = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(";");
        assertThat(parts).hasSize(3);
        assertThat(parts[0]).isEqualTo("TEST-CODE");
        // The last part must be the lowercase hex SHA-256 of the app key immediately followed by
        // the middle part, with no separator.
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest(("TEST-KEY" + parts[1]).getBytes(StandardCharsets.UTF_8));
        assertThat(parts[2]).isEqualTo(HexFormat.of().formatHex(hash));
        // The header sent is stored as a token, while no saved uniqTokenString contains the app
        // key itself.
        assertThat(authTokens.findAll()).extracting(AuthTokenEntity::getToken).contains(token);
        assertThat(authTokens.findAll()).extracting(AuthTokenEntity::getUniqTokenString)
                .noneMatch(saved -> saved.contains("TEST-KEY"));
    }

    @Test
    void refundSendsTransactionAndAmountAndReportsGatewayErrors() throws Exception {
        // The gateway JSON comes back as the endpoint's body; detail shows it is passed through.
        gatewayReplies("{\"status\": \"success\", \"detail\": \"refunded\"}");
        postJson("/api/pay/refund", "{\"transaction\": {\"id\": \"TX-9\"}, \"order\": {\"amount\": \"3.25\"}}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.detail").value("refunded"));
        RecordedRequest sent = gatewayRequest();
        assertThat(sent.getPath()).isEqualTo("/v2/transaction/refund/");
        String body = sent.getBody().readUtf8();
        // The transaction id and amount go through unchanged, as strings.
        assertThat((String) JsonPath.read(body, "$.transaction.id")).isEqualTo("TX-9");
        assertThat((String) JsonPath.read(body, "$.order.amount")).isEqualTo("3.25");

        // A 500 from the gateway still gives HTTP 200 here, with success false and a non-empty
        // error, so a caller has to read success.
        GATEWAY.enqueue(new MockResponse().setResponseCode(500));
        postJson("/api/pay/refund", "{\"transaction\": {\"id\": \"TX-9\"}, \"order\": {\"amount\": \"3.25\"}}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.error").isNotEmpty());
    }

    @Test
    void verifySendsTransactionAndTypeAndReturnsTheReply() throws Exception {
        gatewayReplies("{\"status\": 1, \"message\": \"verified\"}");

        // The verification type is forwarded as sent, and the reply's message comes back
        // unchanged.
        postJson("/api/pay/verify", "{\"transaction\": {\"id\": \"TX-7\"}, \"type\": \"BY_OTP\"}")
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.message").value("verified"));

        RecordedRequest sent = gatewayRequest();
        assertThat(sent.getPath()).isEqualTo("/v2/transaction/verify/");
        String body = sent.getBody().readUtf8();
        assertThat((String) JsonPath.read(body, "$.transaction.id")).isEqualTo("TX-7");
        assertThat((String) JsonPath.read(body, "$.type")).isEqualTo("BY_OTP");
    }
}
