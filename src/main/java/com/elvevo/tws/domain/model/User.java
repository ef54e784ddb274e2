/*
 * Identifies the paying user by id and email, built through a Lombok builder.
 */
package com.elvevo.tws.domain.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class User {
    private String id;
    private String email;
}
