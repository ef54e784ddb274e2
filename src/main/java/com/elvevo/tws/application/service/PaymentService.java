/*
 * Application service for payment references, refunds and transaction checks, all forwarded to the
 * payment gateway port. Only reference creation also writes to the transaction repository; refunds
 * and verifications pass through without storing anything.
 */
package com.elvevo.tws.application.service;

import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.in.PaymentUseCase;
import com.elvevo.tws.domain.port.out.PaymentGatewayPort;
import com.elvevo.tws.domain.port.out.TransactionRepositoryPort;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class PaymentService implements PaymentUseCase {

    private final PaymentGatewayPort paymentGatewayPort;
    private final TransactionRepositoryPort transactionRepository;

    @Override
    public PaymentReference initReference(User user, Order order) {
        log.info("UseCase: Iniciando referencia de pago para usuario: {}", user.getId());
        PaymentReference response = paymentGatewayPort.initReference(user, order);
        // The gateway call runs first and its response is saved whether it reports success or
        // failure; if the gateway throws, nothing is saved and the exception reaches the caller.
        transactionRepository.saveTransaction(user, order, response);
        return response;
    }

    @Override
    public Map<String, Object> refund(String transactionId, String amount) {
        log.info("UseCase: Procesando reembolso para transacción: {}", transactionId);
        return paymentGatewayPort.refund(transactionId, amount);
    }

    @Override
    public Map<String, Object> verifyTransaction(String id, String type) {
        log.info("UseCase: Verificando transacción: {}", id);
        return paymentGatewayPort.verifyTransaction(id, type);
    }
}
