package com.elvevo.tws.infrastructure.adapter.output.persistence.repository;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.AuthTokenEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositorio JPA para acceso a la tabla de tokens de autenticación.
 */
@Repository
public interface JpaAuthTokenRepository extends JpaRepository<AuthTokenEntity, Long> {
}
