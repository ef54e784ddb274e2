/*
 * Outbound port that records a transaction from a user, its order and the payment reference
 * obtained for it.
 */
package com.elvevo.tws.domain.port.out;

import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;

public interface TransactionRepositoryPort {
    void saveTransaction(User user, Order order, PaymentReference reference);
}
