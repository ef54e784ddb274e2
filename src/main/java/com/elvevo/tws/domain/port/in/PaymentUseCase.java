/*
 * Inbound port for order payments: get a checkout reference for a user's order, refund a
 * transaction by amount, or verify a transaction.
 */
package com.elvevo.tws.domain.port.in;

import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;

import java.util.Map;

public interface PaymentUseCase {
    PaymentReference initReference(User user, Order order);

    Map<String, Object> refund(String transactionId, String amount);

    Map<String, Object> verifyTransaction(String transactionId, String type);
}
