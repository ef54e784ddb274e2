/*
 * Boots the whole application with a fixed app code and key and points its gateway URL at one
 * MockWebServer shared by every subclass. Tests queue replies with gatewayReplies, call an
 * endpoint through mvc, then read what was sent with gatewayRequest. The drain before each test
 * keeps those reads to the current test.
 */
package com.elvevo.tws;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The whole application on H2, with a MockWebServer standing for the gateway at paymentez.api-url.
 */
@SpringBootTest(properties = {"paymentez.app-code=TEST-CODE", "paymentez.app-key=TEST-KEY"})
@AutoConfigureMockMvc
@AutoConfigureTestDatabase
public abstract class GatewayTestSupport {

    // Static and started in the static block, so the server is listening before any context reads
    // its URL.
    protected static final MockWebServer GATEWAY = new MockWebServer();

    static {
        try {
            GATEWAY.start();
        } catch (IOException e) {
            // A start failure surfaces as an error initialising the class, before any test runs.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;

    @DynamicPropertySource
    static void gatewayUrl(DynamicPropertyRegistry registry) {
        registry.add("paymentez.api-url", () -> GATEWAY.url("").toString().replaceAll("/$", ""));
    }

    /** Drops requests a failed test left unread, so each test reads only its own. */
    @BeforeEach
    void forgetEarlierGatewayRequests() throws InterruptedException {
        // Each poll waits 10 ms and returns null once no request is left, which ends the loop;
        // queued replies are not touched.
        while (GATEWAY.takeRequest(10, TimeUnit.MILLISECONDS) != null) {
            // nada que hacer
        }
    }

    protected static void gatewayReplies(String json) {
        // Each call queues one reply, and the server hands them out in order, one per incoming
        // request.
        GATEWAY.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody(json));
    }

    protected static RecordedRequest gatewayRequest() throws InterruptedException {
        // Returns null if no request arrives within 5 seconds.
        return GATEWAY.takeRequest(5, TimeUnit.SECONDS);
    }

    protected ResultActions postJson(String path, String body) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    protected ResultActions initOrder(String amount, String devReference) throws Exception {
        // The values are pasted into the JSON unescaped, so they must not contain quotes; this
        // body spells dev_reference in snake_case.
        return postJson("/api/pay/init-order", """
                {"user": {"id": "u1", "email": "u1@example.com"},
                 "order": {"amount": "%s", "description": "Plan", "dev_reference": "%s"}}
                """.formatted(amount, devReference));
    }
}
