/*
 * Tests the payhook endpoint: initiated first runs a successful init-order so that a transaction
 * exists for a dev reference, then a notification is posted and the webhook log and transaction
 * rows are read back.
 */
package com.elvevo.tws;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.TransactionEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.WebhookLogEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaWebhookLogRepository;

import java.util.Comparator;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

class WebhookJobTest extends GatewayTestSupport {

    @Autowired
    private JpaTransactionRepository transactions;

    @Autowired
    private JpaWebhookLogRepository webhookLogs;

    /**
     * Queues a checkout reply and starts an order for 8, leaving a transaction under the given dev
     * reference.
     */
    private void initiated(String devReference) throws Exception {
        gatewayReplies("{\"checkout\": {\"reference\": \"REF-W\"}}");
        initOrder("8", devReference).andExpect(status().isOk());
    }

    private ResultActions payhook(String json) throws Exception {
        return postJson("/api/webhook/payhook", json);
    }

    private void notify(String json) throws Exception {
        // An accepted notification answers 200 with the plain text "Webhook received".
        payhook(json).andExpect(status().isOk()).andExpect(content().string("Webhook received"));
    }

    private WebhookLogEntity lastLog() {
        // IDENTITY ids grow with each insert, so the highest id is the latest notification;
        // findAll promises no order.
        return webhookLogs.findAll().stream().max(Comparator.comparing(WebhookLogEntity::getId)).orElseThrow();
    }

    @Test
    void payhookLogsTheNotificationAndUpdatesTheInitiatedTransaction() throws Exception {
        initiated("dev-webhook");

        // The service accepts this stoken for this payload; the amount key has no mapped field and
        // does not cause a rejection.
        notify("""
                {"transaction": {"id": "TX-W", "status": "1", "dev_reference": "dev-webhook",
                                 "authorization_code": "AUTH-1", "amount": 8.0,
                                 "stoken": "d3fa1ba1a78ef99ffe696c6abe4b3646"},
                 "user": {"id": "u1"}}
                """);

        WebhookLogEntity log = lastLog();
        assertThat(log.getTransactionId()).isEqualTo("TX-W");
        assertThat(log.getStatus()).isEqualTo("1");
        assertThat(log.getVersion()).isEqualTo("v1");
        // The payload is stored re-serialised in compact form: the text sent has a space after the
        // colon, and the expected text has none.
        assertThat(log.getRawPayload()).contains("\"authorization_code\":\"AUTH-1\"");
        TransactionEntity updated = transactions.findByDevReference("dev-webhook").orElseThrow();
        // Status "1" from the notification replaces INIT_SUCCESS, and checkoutResponse receives
        // the same payload that was logged.
        assertThat(updated.getStatus()).isEqualTo("1");
        assertThat(updated.getAuthorizationCode()).isEqualTo("AUTH-1");
        assertThat(updated.getCheckoutResponse()).isEqualTo(log.getRawPayload());

        // A payload without a transaction is still accepted and logged, with UNKNOWN as its
        // transaction id and status.
        notify("{\"event\": \"ping\"}");
        assertThat(lastLog().getTransactionId()).isEqualTo("UNKNOWN");
        assertThat(lastLog().getStatus()).isEqualTo("UNKNOWN");
    }

    @Test
    void payhookRefusesAForgedStokenAndReportsAFailedUpdate() throws Exception {
        initiated("dev-forged");
        // A stoken that does not match gives 203 Non-Authoritative Information, and the
        // transaction keeps a null authorization code.
        payhook("""
                {"transaction": {"id": "TX-W", "status": "1", "dev_reference": "dev-forged",
                                 "authorization_code": "FORGED", "stoken": "0123456789abcdef0123456789abcdef"},
                 "user": {"id": "u1"}}
                """).andExpect(status().isNonAuthoritativeInformation());
        assertThat(transactions.findByDevReference("dev-forged").orElseThrow().getAuthorizationCode()).isNull();

        // Two init-orders leave two transactions under dev-twice, and a notification for it then
        // fails with 500, so dev references must be unique.
        initiated("dev-twice");
        initiated("dev-twice");
        payhook("""
                {"transaction": {"id": "TX-D", "status": "1", "dev_reference": "dev-twice",
                                 "stoken": "46159556b1ff001d3c3b2a0b58b2c31f"},
                 "user": {"id": "u1"}}
                """).andExpect(status().isInternalServerError());
    }
}
