/*
 * Domain order passed to the gateway; amounts and tax values are kept as strings, not numbers.
 */
package com.elvevo.tws.domain.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class Order {
    private String amount;
    private String description;
    private String devReference;
    private String vat;
    private String taxableAmount;
    private String taxPercentage;
    private Integer installmentsType;
}
