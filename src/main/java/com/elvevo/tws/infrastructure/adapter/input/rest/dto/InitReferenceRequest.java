package com.elvevo.tws.infrastructure.adapter.input.rest.dto;

import jakarta.validation.Valid;

import lombok.Data;

/**
 * Request body of init-order; the nested DTOs are validated with it.
 */
@Data
public class InitReferenceRequest {
    @Valid
    private UserDTO user;

    @Valid
    private OrderDTO order;
}
