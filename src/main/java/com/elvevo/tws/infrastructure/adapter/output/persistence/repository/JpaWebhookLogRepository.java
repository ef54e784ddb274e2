package com.elvevo.tws.infrastructure.adapter.output.persistence.repository;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.WebhookLogEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositorio JPA para acceso a la tabla de logs de webhooks.
 */
@Repository
public interface JpaWebhookLogRepository extends JpaRepository<WebhookLogEntity, Long> {
}
