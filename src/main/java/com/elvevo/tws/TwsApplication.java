/*
 * Starts the Spring Boot application; auto-configuration scans the components, entities and
 * properties under this package.
 */
package com.elvevo.tws;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class TwsApplication {

    public static void main(String[] args) {
        SpringApplication.run(TwsApplication.class, args);
    }
}
