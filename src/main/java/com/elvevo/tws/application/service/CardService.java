/*
 * Application service for card operations: each method logs the call and hands it straight to the
 * payment gateway port, returning the port's result unchanged. It keeps no state beyond the
 * injected port and persists nothing, so listing, deleting and token debits behave exactly as the
 * gateway adapter does.
 */
package com.elvevo.tws.application.service;

import com.elvevo.tws.domain.model.Card;
import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.in.CardUseCase;
import com.elvevo.tws.domain.port.out.PaymentGatewayPort;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class CardService implements CardUseCase {

    private final PaymentGatewayPort paymentGatewayPort;

    @Override
    public List<Card> listCards(String uid) {
        log.info("UseCase: Listando tarjetas para usuario: {}", uid);
        return paymentGatewayPort.listCards(uid);
    }

    @Override
    public boolean deleteCard(String uid, String token) {
        log.info("UseCase: Eliminando tarjeta {} para usuario: {}", token, uid);
        return paymentGatewayPort.deleteCard(uid, token);
    }

    @Override
    public Map<String, Object> debitWithToken(User user, String cardToken, Order order) {
        // user must be non-null, since its id is read for the log before the gateway is called.
        log.info("UseCase: Procesando débito con token para usuario: {}", user.getId());
        return paymentGatewayPort.debitWithToken(user, cardToken, order);
    }
}
