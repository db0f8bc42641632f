/*
 * Creates EC key pairs of Crypto.KEY_SIZE bits from the first JCA provider that supports EC. An
 * unavailable algorithm is logged and reported as CSR_GENERATION_FAILED, which fits the error
 * chain of CertificateSignRequest.generate.
 */
package com.dravanix.trust_networks.domain.peer.model;

import static com.dravanix.trust_networks.domain.peer.model.CsrValidationError.CSR_GENERATION_FAILED;

import com.dravanix.domain.commons.model.Result;

import io.vavr.control.Either;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import lombok.extern.log4j.Log4j2;

@Log4j2
public class ECKeyPairGenerator {

    private ECKeyPairGenerator() {}

    public static Either<CsrValidationError, KeyPair> generate() {
        try {
            var generator = KeyPairGenerator.getInstance(Crypto.KEY_ALGORITHM);
            // A new generator is created on each call, so calls share no generator state.
            generator.initialize(Crypto.KEY_SIZE);
            return Result.success(generator.generateKeyPair());
        } catch (NoSuchAlgorithmException e) {
            log.error("Failed to generate key pair", e);
            return Result.fail(CSR_GENERATION_FAILED);
        }
    }

}
