/*
 * Gateway reply for a new payment reference; success decides whether callers read reference or
 * error.
 */
package com.elvevo.tws.domain.model;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class PaymentReference {
    private String reference;
    private boolean success;
    private String error;
    private Object rawData;
    private Map<String, Object> auditData;
}
