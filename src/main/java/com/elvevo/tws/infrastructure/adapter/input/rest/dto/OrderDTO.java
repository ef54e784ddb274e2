/*
 * Request body for an order, checked with Bean Validation, with snake_case JSON names bound to the
 * Java fields.
 */
package com.elvevo.tws.infrastructure.adapter.input.rest.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.Size;

import lombok.Data;

@Data
public class OrderDTO {
    /**
     * The amount is a string, so only blankness is checked here, not its numeric format.
     */
    @NotBlank(message = "Amount is required")
    private String amount;

    @NotBlank(message = "Description is required")
    @Size(max = 250, message = "Description must be max 250 characters")
    private String description;

    @NotBlank(message = "Dev reference is required")
    @Size(max = 100, message = "Dev reference must be max 100 characters")
    @JsonProperty("dev_reference")
    private String devReference;

    /**
     * The tax fields default to "0" and installmentsType to 0 when the client leaves them out; an
     * explicit JSON null still overwrites these defaults.
     */
    private String vat = "0";

    @JsonProperty("taxable_amount")
    private String taxableAmount = "0";

    @JsonProperty("tax_percentage")
    private String taxPercentage = "0";

    @JsonProperty("installments_type")
    private Integer installmentsType = 0;
}
