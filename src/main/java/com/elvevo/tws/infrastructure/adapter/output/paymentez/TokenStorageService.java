/*
 * Writes one audit row for each generated auth token through the JPA repository, in a transaction
 * of its own.
 */
package com.elvevo.tws.infrastructure.adapter.output.paymentez;

import com.elvevo.tws.infrastructure.adapter.output.persistence.entity.AuthTokenEntity;
import com.elvevo.tws.infrastructure.adapter.output.persistence.repository.JpaAuthTokenRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class TokenStorageService {

    private final JpaAuthTokenRepository authTokenRepository;

    /**
     * REQUIRES_NEW suspends any surrounding transaction, so this row commits or rolls back apart
     * from the caller's work. This applies only when the method is called through the Spring
     * proxy, as the injected call from the auth service is.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void saveToken(final String token, final String appCode, final long timestamp,
            final String uniqTokenString, final String uniqTokenHash, final String generationLogic) {
        // The entity stores exactly the values it is given, including the masked string passed as
        // uniqTokenString.
        try {
            AuthTokenEntity entity = AuthTokenEntity.builder()
                    .token(token)
                    .appCode(appCode)
                    .timestamp(timestamp)
                    .uniqTokenString(uniqTokenString)
                    .uniqTokenHash(uniqTokenHash)
                    .generationLogic(generationLogic)
                    .build();
            this.authTokenRepository.save(entity);
            log.info("Token persisted successfully in separate transaction. ID: {}", entity.getId());
        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the row was not saved.
            log.error("Failed to persist token isolate", e);
        }
    }
}
