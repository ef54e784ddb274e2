package com.elvevo.tws;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.TransactionEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class PaymentJobsTest extends GatewayTestSupport {

    @Autowired
    private JpaTransactionRepository transactions;

    private static String initOrderBody(String amount, String devReference) {
        return """
                {"user": {"id": "u1", "email": "u1@example.com"},
                 "order": {"amount": "%s", "description": "Plan", "dev_reference": "%s"}}
                """.formatted(amount, devReference);
    }

    @Test
    void initOrderReturnsTheGatewayReferenceAndSavesTheTransaction() throws Exception {
        gatewayReplies("{\"checkout\": {\"reference\": \"REF-1\"}}");

        mvc.perform(post("/api/pay/init-order").contentType(MediaType.APPLICATION_JSON)
                        .content(initOrderBody("10.50", "dev-ok")))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.reference").value("REF-1"));

        assertThat(gatewayRequest().getPath()).isEqualTo("/v2/transaction/init_reference/");
        TransactionEntity saved = transactions.findByDevReference("dev-ok").orElseThrow();
        assertThat(saved.getStatus()).isEqualTo("INIT_SUCCESS");
        assertThat(saved.getPaymentReference()).isEqualTo("REF-1");
        assertThat(saved.getAmount()).isEqualTo("10.50");
    }
}
