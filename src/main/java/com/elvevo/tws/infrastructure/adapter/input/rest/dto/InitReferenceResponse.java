/*
 * Carries the outcome of an order initialisation in one of two shapes, each made by one of the
 * factories below.
 */
package com.elvevo.tws.infrastructure.adapter.input.rest.dto;

import lombok.Builder;
import lombok.Data;

/**
 * Response of init-order: the gateway's reference and raw reply, or the error.
 */
@Data
@Builder
public class InitReferenceResponse {
    private boolean success;
    private String reference;
    private Object rawData;
    private String error;

    /**
     * Sets success, the gateway reference and its raw reply; error stays null.
     */
    public static InitReferenceResponse success(String reference, Object rawData) {
        return InitReferenceResponse.builder().success(true).reference(reference).rawData(rawData).build();
    }

    /**
     * Leaves reference and rawData null, so a caller reads only the message.
     */
    public static InitReferenceResponse error(String message) {
        return InitReferenceResponse.builder().success(false).error(message).build();
    }
}
