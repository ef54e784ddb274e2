/*
 * Stores each generated Auth-Token in auth_tokens together with the values kept beside it; the
 * database assigns the id on insert.
 */
package com.elvevo.tws.infrastructure.adapter.output.persistence.entity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Auth-Token generado para una llamada a la pasarela, con los datos que lo produjeron.
 */
@Entity
@Table(name = "auth_tokens")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthTokenEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * The full header value; the payment tests find the header they captured among these saved
     * tokens.
     */
    private String token;
    private String appCode;
    /**
     * Primitive, so a row built without it stores 0 rather than null.
     */
    private long timestamp;
    private String uniqTokenString;
    private String uniqTokenHash;

    /**
     * TEXT column, so the value is not cut to a default varchar length.
     */
    @Column(columnDefinition = "TEXT")
    private String generationLogic;
}
