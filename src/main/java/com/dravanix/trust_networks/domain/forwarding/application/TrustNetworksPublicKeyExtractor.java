/*
 * Answers public key lookups by email or by user id through RequestPublicKeyOfUser. Both paths
 * convert the returned Either into an Optional: any ForwardingError becomes empty, and a
 * successful DTO has its user id, email, key and key hash copied into PublicKeyInformation.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.forwarding.application.dto.PublicKeyInformationDTO;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.user.domain.user.infrastructure.IPublicKeyExtractor;
import com.dravanix.user.domain.user.infrastructure.PublicKeyInformation;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Component
@Log4j2
@AllArgsConstructor
public class TrustNetworksPublicKeyExtractor implements IPublicKeyExtractor {

    private final RequestPublicKeyOfUser requestPublicKeyOfUser;

    @Override
    public int order() {
        // Fixed value reported through the IPublicKeyExtractor contract; this class does not use
        // it itself.
        return 1;
    }

    @Override
    public Optional<PublicKeyInformation> findPublicKeyByUserEmail(String address) {

        var possiblePublicKeyInformation = requestPublicKeyOfUser.byUserEmail(address);

        return getPublicKeyInformation(possiblePublicKeyInformation);
    }

    @Override
    public Optional<PublicKeyInformation> findPublicKeyByUserUuid(String userId) {

        var possiblePublicKeyInformation = requestPublicKeyOfUser.byUserId(userId);

        return getPublicKeyInformation(possiblePublicKeyInformation);
    }

    private static Optional<PublicKeyInformation> getPublicKeyInformation(Either<ForwardingError, PublicKeyInformationDTO> possiblePublicKeyInformation) {
        // The ForwardingError is dropped here, so callers cannot tell a failed request from an
        // absent key.
        if(Result.hasFailed(possiblePublicKeyInformation)) {
            return Optional.empty();
        }

        // Only reached when the Either is a Right, so each get() below returns the DTO.
        return Optional.of(
            PublicKeyInformation.from(
                possiblePublicKeyInformation.get().userId(),
                possiblePublicKeyInformation.get().userEmail(),
                possiblePublicKeyInformation.get().publicKey(),
                possiblePublicKeyInformation.get().publicKeyHash()
            )
        );
    }
}
