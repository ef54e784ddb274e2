/*
 * Inbound port for a user's stored cards: list them, delete one by token, or charge an order to a
 * card token.
 */
package com.elvevo.tws.domain.port.in;

import com.elvevo.tws.domain.model.Card;
import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.User;

import java.util.List;
import java.util.Map;

public interface CardUseCase {
    List<Card> listCards(String userId);

    boolean deleteCard(String userId, String token);

    Map<String, Object> debitWithToken(User user, String cardToken, Order order);
}
