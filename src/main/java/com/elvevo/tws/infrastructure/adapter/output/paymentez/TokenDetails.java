/*
 * Generated auth token plus the timestamp, hash and recipe text that produced it.
 */
package com.elvevo.tws.infrastructure.adapter.output.paymentez;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class TokenDetails {
    private String token;
    private String generationLogic;
    private long timestamp;
    private String uniqTokenHash;
}
