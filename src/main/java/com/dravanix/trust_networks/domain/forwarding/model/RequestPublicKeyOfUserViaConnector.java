/*
 * Returns public key information for an email address. It prefers a stored temporary user whose
 * key has not expired, and otherwise fetches the key from the partner server and stores it.
 * requestPublicKey delegates to requestPublicKeyFromForwardingTarget, which turns the
 * PartnerServerConnector into a ConnectorToPartnerServer through the injected provider.
 * executeWithForwardingTarget then builds a ForwardingTarget with the caller's factory and runs
 * the request, and storeAndReturnPublicKeyInformation writes the temporary user. The reader,
 * writer and factory are passed in on each call, so the provider is the only state held by the
 * service.
 */
package com.dravanix.trust_networks.domain.forwarding.model;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServer;
import com.dravanix.trust_networks.domain.connection.model.ConnectorToPartnerServerProvider;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.util.LogMaskingUtil;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;

/**
 * Application service for requesting a public key using an existing partner server connection.
 */
@Service
@Log4j2
@AllArgsConstructor
public class RequestPublicKeyOfUserViaConnector {

    /**
     * Turns a PartnerServerConnector into a ConnectorToPartnerServer, or into an error when no
     * token can be created.
     */
    private final ConnectorToPartnerServerProvider connectorToPartnerServerProvider;

    /**
     * Requests a public key for a user using an existing partner server connection.
     * First checks if a valid cached public key exists. If not, or if the cached key has expired,
     * requests a new one from the partner server and stores it.
     *
     * @param connector             the existing partner server connection
     * @param address               the email address of the user whose public key is requested
     * @param forwardingTargetFactory factory for creating ForwardingTarget instances
     * @param temporaryUserWriter   the temporary user writer to store public key information
     * @param temporaryUserReader   the temporary user reader to check for existing public keys
     * @return an Either containing the ForwardingError or PublicKeyInformation
     */
    public Either<ForwardingError, PublicKeyInformation> requestPublicKey(
            PartnerServerConnector connector,
            UserEmail address,
            ForwardingTargetFactory forwardingTargetFactory,
            TemporaryUserWriter temporaryUserWriter,
            TemporaryUserReader temporaryUserReader
    ) {
        // Check if we already have a valid (non-expired) public key for this address
        Optional<TemporaryUser> existingUser = temporaryUserReader.findByEmail(address.getValue());

        // A stored user is reused only when it exists and its key has not expired. An expired
        // entry falls through to a fresh request.
        if (existingUser.isPresent() && !existingUser.get().isPublicKeyExpired()) {
            TemporaryUser user = existingUser.get();
            log.info("Using cached public key for address [{}] (not expired)",
                    LogMaskingUtil.anonymizeEmail(address.getValue()));

            // A missing key or hash is copied as null, so a stored user without a key still counts
            // as a hit and returns empty key Optionals. Nothing is written back on this path.
            return Result.success(PublicKeyInformation.builder()
                    .userId(user.getUserId())
                    .userEmail(user.getEmail())
                    .publicKey(user.getPublicKey().orElse(null))
                    .publicKeyHash(user.getPublicKeyHash().orElse(null))
                    .build());
        }

        // No cached key or expired key - request new one from forwarding target
        if (existingUser.isPresent()) {
            // On refresh, the existing user's UserId is passed on, so the new entry is stored
            // under the same id. UserId.random() supplies the id only when no user was found.
            log.info("Public key for address [{}] has expired, requesting new one",
                    LogMaskingUtil.anonymizeEmail(address.getValue()));
        } else {
            log.info("No temporary user found for address [{}], requesting public key",
                    LogMaskingUtil.anonymizeEmail(address.getValue()));
        }

        // Request public key from forwarding target and store it
        return requestPublicKeyFromForwardingTarget(
                connector,
                address,
                existingUser.map(TemporaryUser::getUserId).orElse(UserId.random()),
                forwardingTargetFactory,
                temporaryUserWriter
        );
    }

    /**
     * Requests a public key from the forwarding target and stores it as a temporary user.
     *
     * @param connector             the partner server connection
     * @param address               the email address of the user
     * @param userId                the user id to use for the temporary user
     * @param forwardingTargetFactory factory for creating ForwardingTarget instances
     * @param temporaryUserWriter   the temporary user writer to store the public key information
     * @return an Either containing the ForwardingError or PublicKeyInformation
     */
    private Either<ForwardingError, PublicKeyInformation> requestPublicKeyFromForwardingTarget(
            PartnerServerConnector connector,
            UserEmail address,
            UserId userId,
            ForwardingTargetFactory forwardingTargetFactory,
            TemporaryUserWriter temporaryUserWriter
    ) {
        var connectorToPartnerServerOrError = connectorToPartnerServerProvider.create(connector);
        if (connectorToPartnerServerOrError.isLeft()) {
            // This switch expression over the provider's error constants must be exhaustive. If
            // another constant is added, this line stops compiling until the new case is mapped.
            return switch (connectorToPartnerServerOrError.getLeft()) {
                case TOKEN_CREATION_FAILED -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.TOKEN_CREATION_FAILED));
            };
        }

        var connectorToPartnerServer = connectorToPartnerServerOrError.get();

        // Target errors are logged with a masked address and returned unchanged. Storing happens
        // inside map, so only a successful response writes a temporary user.
        return executeWithForwardingTarget(
                connectorToPartnerServer,
                forwardingTargetFactory,
                target -> target.requestPublicKeyForUser(address.getValue())
                        .peekLeft(error -> log.error("Error requesting public key for user with address [{}]: {}",
                                LogMaskingUtil.anonymizeEmail(address.getValue()), error.getReason()))
                        .map(builder -> storeAndReturnPublicKeyInformation(builder, userId, address, connector, temporaryUserWriter))
        );
    }

    /**
     * Stores the public key information as a temporary user and returns the PublicKeyInformation.
     *
     * @param builder             the builder with public key information from forwarding target
     * @param userId              the user id to use for the temporary user
     * @param address             the email address of the user
     * @param connector           the partner server connection used
     * @param temporaryUserWriter the temporary user writer to store the public key information
     * @return the built PublicKeyInformation
     */
    private PublicKeyInformation storeAndReturnPublicKeyInformation(
            PublicKeyInformation.PublicKeyInformationBuilder builder,
            UserId userId,
            UserEmail address,
            PartnerServerConnector connector,
            TemporaryUserWriter temporaryUserWriter
    ) {
        // userEmail and userId are set after the target has filled the builder, replacing any
        // values it supplied. The result therefore always carries the requested address and the
        // chosen id.
        var publicKeyInformation = builder
                .userEmail(address)
                .userId(userId)
                .build();

        // Store the public key information as a temporary user
        var temporaryUser = TemporaryUser.from(
                userId,
                address,
                connector,
                publicKeyInformation.getPublicKey().orElse(null),
                publicKeyInformation.getPublicKeyHash().orElse(null)
        );
        // The write happens inside the action, so an exception from the writer is caught by
        // executeWithForwardingTarget and the whole call becomes NOT_TRANSMITTED, even though the
        // key was fetched.
        temporaryUserWriter.storeTemporaryUser(temporaryUser);

        return publicKeyInformation;
    }

    /**
     * Executes a forwarding operation with a newly created forwarding target.
     *
     * @param connector               the connection to the partner server
     * @param forwardingTargetFactory factory for creating ForwardingTarget instances
     * @param action                  the forwarding operation to execute
     * @param <T>                     the return type of the operation
     * @return  the error or the result of the operation
     */
    private <T> Either<ForwardingError, T> executeWithForwardingTarget(
            ConnectorToPartnerServer connector,
            ForwardingTargetFactory forwardingTargetFactory,
            java.util.function.Function<ForwardingTarget, Either<ForwardingError, T>> action
    ) {
        // The try covers both target creation and the action, so any exception from building the
        // target, requesting the key or storing the user becomes a NOT_TRANSMITTED failure instead
        // of propagating.
        try {
            // Create the forwarding target using the factory
            var target =  forwardingTargetFactory.create(connector);
            return action.apply(target);
        } catch (Exception error) {
            log.error("Error closing forwarding target", error);
            return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NOT_TRANSMITTED));
        }
    }

}
