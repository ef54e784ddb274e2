package com.elvevo.tws.infrastructure.adapter.output.persistence.repository;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.RequestLogEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositorio JPA para acceso a la tabla de logs de peticiones y respuestas del backend.
 */
@Repository
public interface JpaRequestLogRepository extends JpaRepository<RequestLogEntity, Long> {
}
