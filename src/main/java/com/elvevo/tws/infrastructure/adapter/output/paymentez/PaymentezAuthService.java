/*
 * Builds the Auth-Token for gateway requests from the configured app code and app key plus the
 * current Unix time in seconds, and passes its parts to the token store. Nothing is cached, so
 * each call makes a new token, and two calls in the same second give identical tokens.
 */
package com.elvevo.tws.infrastructure.adapter.output.paymentez;

import com.elvevo.tws.infrastructure.config.PaymentezConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class PaymentezAuthService {

    private final PaymentezConfig config;
    private final TokenStorageService tokenStorageService;

    public TokenDetails generateAuthToken() {
        try {
            // Seconds, not milliseconds: 12345 ms becomes 12.
            long unixTimestamp = System.currentTimeMillis() / 1000L;
            // The key and the decimal timestamp are joined with no separator before hashing.
            String uniqTokenString = this.config.getAppKey() + unixTimestamp;

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = digest.digest(uniqTokenString.getBytes(StandardCharsets.UTF_8));
            String uniqTokenHash = this.bytesToHex(hashBytes);

            // With timestamp 12, the encoded text is the app code, then ";12;", then the
            // 64-character hex digest, and all of it is Base64-encoded.
            String tokenString = this.config.getAppCode() + ";" + unixTimestamp + ";" + uniqTokenHash;
            String authToken = Base64.getEncoder()
                    .encodeToString(tokenString.getBytes(StandardCharsets.UTF_8));

            // The text records the app code, the timestamp and the hash, but not the key itself.
            String generationLogic = String.format("appCode=%s; timestamp=%d; sha256(appKey+%d)=%s", this.config.getAppCode(),
                    unixTimestamp, unixTimestamp, uniqTokenHash);

            // Persisting runs in its own transaction and swallows errors, so a storage failure
            // never blocks token generation. The app key is masked so the store never holds it.
            this.tokenStorageService.saveToken(authToken, this.config.getAppCode(), unixTimestamp,
                    "***" + unixTimestamp, uniqTokenHash, generationLogic);

            return TokenDetails.builder()
                    .token(authToken)
                    .timestamp(unixTimestamp)
                    .uniqTokenHash(uniqTokenHash)
                    .generationLogic(generationLogic)
                    .build();
        } catch (NoSuchAlgorithmException e) {
            log.error("Error al generar Auth-Token", e);
            // Every Java platform must provide SHA-256, so this branch only wraps the checked
            // exception as an unchecked one.
            throw new RuntimeException("Error al generar Auth-Token", e);
        }
    }

    /**
     * Lowercase hex with two characters per byte: 0x0A gives "a", which is padded to "0a", and -1
     * masked with 0xff gives 255, which becomes "ff".
     */
    private String bytesToHex(final byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(0xff & b);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
