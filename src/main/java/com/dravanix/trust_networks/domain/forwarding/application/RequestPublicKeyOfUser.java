/*
 * Resolves a user's public key by asking the partner server that serves the domain of the user's
 * email address. The two entry points differ only in how they get the email. byUserId parses the
 * UUID and reads the stored temporary user's email, while byUserEmail validates the given address
 * directly. Both then derive the domain, pick a partner connector for it and pass the connector
 * and email to the remote key request. Each step returns an Either, so the first failure
 * short-circuits with a ForwardingError code and no remote request is made.
 */
package com.dravanix.trust_networks.domain.forwarding.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.connection.model.ForwardEmailDomainName;
import com.dravanix.trust_networks.domain.forwarding.application.dto.PublicKeyInformationDTO;
import com.dravanix.trust_networks.domain.forwarding.model.ForwardingTargetFactory;
import com.dravanix.trust_networks.domain.forwarding.model.PartnerServerConnector;
import com.dravanix.trust_networks.domain.forwarding.model.RequestPublicKeyOfUserViaConnector;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUser;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserReader;
import com.dravanix.trust_networks.domain.forwarding.model.TemporaryUserWriter;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingDomainError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingError;
import com.dravanix.trust_networks.domain.forwarding.model.error.ForwardingErrorCode;
import com.dravanix.trust_networks.domain.user.model.UserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Log4j2
public class RequestPublicKeyOfUser {

    private final PartnerServerConnectorLoader partnerServerConnectorLoader;
    /**
     * Performs the remote request; it is handed the factory, writer and reader below as call
     * arguments rather than holding them itself.
     */
    private final RequestPublicKeyOfUserViaConnector publicKeyRequestService;
    private final ForwardingTargetFactory forwardingTargetFactory;
    private final TemporaryUserWriter temporaryUserWriter;
    private final TemporaryUserReader temporaryUserReader;

    /**
     * Retrieve the public key information for a specific user by their UUID.
     *
     * @param userUuidString the user's UUID as a string
     * @return either a ForwardingError if the UUID is invalid or no temporary user is found,
     *         or PublicKeyInformationDTO containing the public key information
     */
    public Either<ForwardingError, PublicKeyInformationDTO> byUserId(String userUuidString) {
        // Data path: UUID string, then UserId, then TemporaryUser, then its email, then domain,
        // connector and key. The domain and request steps are nested inside the lambda over user
        // so the same user's email is still in scope for the final request.
        return parseUserId(userUuidString)
                .flatMap(this::findTemporaryUser)
                .flatMap(user -> convertToEmailDomain(user.getEmail())
                        .flatMap(this::findConnectorByEmailDomainName)
                        .flatMap(connector -> requestPublicKeyOfUser(connector, user.getEmail())));
    }

    private Either<ForwardingError, UserId> parseUserId(String userUuidString) {
        return UserId.fromString(userUuidString)
                .mapLeft(error -> {
                    // The parse error is only logged at debug; callers receive just the
                    // INVALID_USER_ID code.
                    log.debug("Failed to parse user UUID '{}': {}", userUuidString, error);
                    return ForwardingDomainError.from(ForwardingErrorCode.INVALID_USER_ID);
                });
    }

    private Either<ForwardingError, TemporaryUser> findTemporaryUser(UserId userId) {
        // Only users with a stored temporary record can be resolved by ID; an empty Optional
        // becomes NO_TEMPORARY_USER_FOUND. The explicit type witness makes the mapped Optional
        // hold the same Either type that orElseGet must return.
        return temporaryUserReader.findByUserId(userId)
                .map(Result::<ForwardingError, TemporaryUser>success)
                .orElseGet(() -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NO_TEMPORARY_USER_FOUND)));
    }

    /**
     * Retrieve the public key information for a specific user by their email address.
     *
     * @param email the user's email address
     * @return either a ForwardingError if the email is invalid or no matching connection/user is found,
     *         or PublicKeyInformationDTO containing the public key information
     */
    public Either<ForwardingError, PublicKeyInformationDTO> byUserEmail(String email) {
        // Same chain as byUserId without the temporary-user lookup, so an address with no
        // temporary user can still be resolved if a connector exists for its domain.
        return validateEmail(email)
                .flatMap(userEmail -> convertToEmailDomain(userEmail)
                        .flatMap(this::findConnectorByEmailDomainName)
                        .flatMap(connector -> requestPublicKeyOfUser(connector, userEmail)));
    }

    private Either<ForwardingError, UserEmail> validateEmail(String email) {
        // Validation details are discarded and every malformed address maps to INVALID_EMAIL.
        return UserEmail.from(email)
                .fold(e -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_EMAIL)),
                        Result::success);
    }

    private Either<ForwardingError, ForwardEmailDomainName> convertToEmailDomain(UserEmail address) {
        // A domain that cannot be built from the full address also reports INVALID_EMAIL, so
        // callers cannot tell this case apart from a bad address.
        return ForwardEmailDomainName.fromFullEmail(address.getValue())
                .fold(errors -> Result.fail(ForwardingDomainError.from(ForwardingErrorCode.INVALID_EMAIL)),
                        Result::success);
    }

    private Either<ForwardingError, PartnerServerConnector> findConnectorByEmailDomainName(
            ForwardEmailDomainName emailDomainName) {

        // A missing connector for the domain is logged at debug and becomes NO_CONNECTION_FOUND.
        return partnerServerConnectorLoader.findByEmailDomain(emailDomainName)
                .map(Result::<ForwardingError, PartnerServerConnector>success)
                .orElseGet(() -> {
                    log.debug("No established connector found for domain: {}", emailDomainName.getValue());
                    return Result.fail(ForwardingDomainError.from(ForwardingErrorCode.NO_CONNECTION_FOUND));
                });
    }

    private Either<ForwardingError, PublicKeyInformationDTO> requestPublicKeyOfUser(
            PartnerServerConnector connector,
            UserEmail userEmail) {

        // Failures from the remote request pass through unchanged. On success the user id comes
        // from the returned information and the email from the caller's input. An absent key or
        // hash becomes null in the DTO.
        return publicKeyRequestService.requestPublicKey(
                        connector,
                        userEmail,
                        forwardingTargetFactory,
                        temporaryUserWriter,
                        temporaryUserReader
                )
                .map(information ->
                        new PublicKeyInformationDTO(
                                information.getUserId().getId(),
                                userEmail.getValue(),
                                information.getPublicKey().orElse(null),
                                information.getPublicKeyHash().orElse(null)
                        ));
    }
}
