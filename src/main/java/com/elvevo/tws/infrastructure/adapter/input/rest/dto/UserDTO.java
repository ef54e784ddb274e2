package com.elvevo.tws.infrastructure.adapter.input.rest.dto;

import lombok.Data;

/**
 * Request body for the paying user.
 */
@Data
public class UserDTO {
    private String id;
    private String email;
}
