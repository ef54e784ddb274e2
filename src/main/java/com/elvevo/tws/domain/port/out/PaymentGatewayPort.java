/*
 * Outbound port with the same six operations as the card and payment inbound ports, with identical
 * signatures, so one gateway adapter can serve both. Charge, refund and verify results come back
 * as untyped maps.
 */
package com.elvevo.tws.domain.port.out;

import com.elvevo.tws.domain.model.Card;
import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;

import java.util.List;
import java.util.Map;

public interface PaymentGatewayPort {
    PaymentReference initReference(User user, Order order);

    Map<String, Object> refund(String transactionId, String amount);

    List<Card> listCards(String userId);

    boolean deleteCard(String userId, String token);

    Map<String, Object> debitWithToken(User user, String cardToken, Order order);

    Map<String, Object> verifyTransaction(String transactionId, String type);
}
