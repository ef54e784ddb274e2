/*
 * Holds one stored card as the card listing returns it, keyed by its gateway token and built
 * through a Lombok builder.
 */
package com.elvevo.tws.domain.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Card {
    private String token;
    private String status;
    private String bin;
    private String lastFour;
    private String brand;
    private String holderName;
    /**
     * Integer rather than int, so an expiry the gateway left out stays null instead of 0.
     */
    private Integer expiryMonth;
    private Integer expiryYear;
    private String type;
}
