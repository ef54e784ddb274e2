/*
 * Maps the request_logs table, whose rows carry only a database-generated identity key.
 */
package com.elvevo.tws.infrastructure.adapter.output.persistence.entity;

import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.Data;

/**
 * Log de peticiones y respuestas del backend.
 */
@Entity
@Table(name = "request_logs")
@Data
public class RequestLogEntity {
    /**
     * IDENTITY generation lets the database assign the key on insert, so it stays null until the
     * row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
}
