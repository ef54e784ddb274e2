package com.elvevo.tws.infrastructure.adapter.output.persistence.repository;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.TransactionEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositorio JPA para acceso a la tabla de transacciones de pago.
 */
@Repository
public interface JpaTransactionRepository extends JpaRepository<TransactionEntity, Long> {
    /**
     * Busca una transacción por su referencia de desarrollador.
     *
     * @param devReference referencia de desarrollador de la orden
     * @return transacción encontrada
     */
    Optional<TransactionEntity> findByDevReference(String devReference);
}
