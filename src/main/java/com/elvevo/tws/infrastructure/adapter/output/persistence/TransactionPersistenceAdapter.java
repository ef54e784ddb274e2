package com.elvevo.tws.infrastructure.adapter.output.persistence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.elvevo.tws.domain.model.Order;
import com.elvevo.tws.domain.model.PaymentReference;
import com.elvevo.tws.domain.model.User;
import com.elvevo.tws.domain.port.out.TransactionRepositoryPort;
import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.TransactionEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaTransactionRepository;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Adaptador de salida para persistencia de transacciones.
 *
 * <p>Responsabilidad: guardar el registro de una transacción (petición + respuesta)
 * en la base de datos.
 *
 * <p>Nota: Si falla el guardado en BD, únicamente se loguea el error
 * pero no afecta el flujo de la petición de pago (best-effort).
 */
@Component
public class TransactionPersistenceAdapter implements TransactionRepositoryPort {

    private static final Logger log = LoggerFactory.getLogger(TransactionPersistenceAdapter.class);

    private final JpaTransactionRepository repository;
    private final ObjectMapper objectMapper;

    public TransactionPersistenceAdapter(final JpaTransactionRepository repository,
            final ObjectMapper objectMapper) {
        this.repository = repository;
        this.objectMapper = objectMapper;
    }

    /**
     * Guarda los datos de una petición y respuesta de pago en la base de datos.
     * Si ocurre algún error durante el guardado, se atrapa y se loguea,
     * pero NO lanza excepción.
     */
    @Override
    public void saveTransaction(final User user, final Order order, final PaymentReference reference) {
        // Every failure, including serialization and database errors, is caught below so the
        // payment flow continues; callers cannot tell whether the row was written.
        try {
            // Null raw data is stored as the JSON text "{}" rather than null, so this column
            // always holds a JSON object string.
            String rawDataJson = reference.getRawData() != null 
                ? objectMapper.writeValueAsString(reference.getRawData()) : "{}";
            
            // Token details stay null unless the audit data has a "tokenGeneration" entry; an
            // entry present with a null value is still serialized.
            String tokenDetailsJson = null;
            if (reference.getAuditData() != null && reference.getAuditData().containsKey("tokenGeneration")) {
                tokenDetailsJson = objectMapper.writeValueAsString(reference.getAuditData().get("tokenGeneration"));
            }

            TransactionEntity entity = TransactionEntity.builder()
                    .userId(user.getId())
                    .userEmail(user.getEmail())
                    .amount(order.getAmount())
                    .description(order.getDescription())
                    .devReference(order.getDevReference())
                    .paymentReference(reference.getReference())
                    .status(reference.isSuccess() ? "INIT_SUCCESS" : "INIT_FAILURE")
                    .rawData(rawDataJson)
                    .tokenDetails(tokenDetailsJson)
                    .build();

            repository.save(entity);
            // The id is read from the built entity after save, so it shows a generated id only if
            // save populates this same instance.
            log.info("Transacción guardada en DB: {}", entity.getId());
        } catch (Exception e) {
            log.error("Error al guardar transacción en base de datos", e);
            // Best-effort: no lanzamos excepción, solo se registra el error.
        }
    }
}
