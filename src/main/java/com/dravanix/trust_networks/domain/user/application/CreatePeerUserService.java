/*
 * Returns the user linked to a peer, creating and linking one when none exists. A lookup outside
 * any transaction serves the common case. Otherwise a programmatic transaction re-checks under a
 * locking read, creates a system-managed user with sender roles and records the peer link. If
 * creation fails because the account already exists, the existing user with the peer's email is
 * linked instead; any other failure is returned unchanged.
 */
package com.dravanix.trust_networks.domain.user.application;

import com.dravanix.domain.commons.model.Result;
import com.dravanix.trust_networks.domain.peer.model.PeerId;
import com.dravanix.trust_networks.domain.peer.model.PeerUsers;
import com.dravanix.trust_networks.domain.user.model.PeerUser;
import com.dravanix.trust_networks.domain.user.model.PeerUserEmail;
import com.dravanix.trust_networks.domain.user.model.UserId;
import com.dravanix.user.domain.group.application.dto.CreateUserGroupServiceInput;
import com.dravanix.user.domain.user.application.CreateUserService;
import com.dravanix.user.domain.user.application.dto.CreateUserServiceInput;
import com.dravanix.user.domain.user.model.AccountCreationSource;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserDomainErrorCode;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserError;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import io.vavr.control.Either;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionTemplate;

@Service
@RequiredArgsConstructor
@Log4j2
public class CreatePeerUserService {

    private final CreateUserService createUserService;
    private final PeerUsers peerUsers;
    private final SecutransferUsers secutransferUsers;
    private final TransactionTemplate transactionTemplate;

    public Either<SecutransferUserError, PeerUser> getOrCreate(final PeerId peerId) {
        // This is the fast path, outside any transaction. A link that is absent here may still be
        // created by a concurrent call before the re-check inside the transaction.
        final var existing = peerUsers.findByPeerId(peerId);
        if (existing.isPresent()) {
            return Result.success(existing.get());
        }

        // TransactionTemplate.execute runs the callback inside a transaction and returns its
        // value. The re-check, the user creation and the link insert therefore share one
        // transaction.
        return transactionTemplate.execute(status -> createIfAbsent(peerId));
    }

    private Either<SecutransferUserError, PeerUser> createIfAbsent(final PeerId peerId) {
        // Re-check inside the transaction to handle concurrent requests
        final var concurrentlyCreated = peerUsers.findByPeerIdForUpdate(peerId);
        if (concurrentlyCreated.isPresent()) {
            return Result.success(concurrentlyCreated.get());
        }

        // The email is derived from the peer id. It names both the user and its group.
        final var peerEmail = PeerUserEmail.from(peerId);

        final var creationResult = createSecutransferUser(peerEmail);
        if (creationResult.isLeft()) {
            // A failed creation is not final: a USER_ALREADY_EXISTS error may be recovered by
            // linking the existing account.
            return linkExistingUserOrFail(peerId, peerEmail, creationResult.getLeft());
        }

        final var secutransferUserId = UserId.from(creationResult.get().getId().getId());
        return Result.success(peerUsers.create(peerId, secutransferUserId));
    }

    private Either<SecutransferUserError, PeerUser> linkExistingUserOrFail(final PeerId peerId,
                                                                           final PeerUserEmail peerEmail,
                                                                           final SecutransferUserError creationError) {
        // The pattern match guards the cast. A reason of another ErrorCode type, or any other
        // domain code, returns the original error.
        if (!(creationError.getReason() instanceof final SecutransferUserDomainErrorCode code)
                || code != SecutransferUserDomainErrorCode.USER_ALREADY_EXISTS) {
            return Result.fail(creationError);
        }

        // If re-parsing the email or finding the user fails, the original creation error is
        // returned, not the secondary cause.
        final var email = SecutransferUserEmail.from(peerEmail.getEmail());
        if (Result.hasFailed(email)) {
            return Result.fail(creationError);
        }

        // Covers an account with the peer's email that exists without a peer link. That account is
        // linked instead of a duplicate being created.
        final var existingUser = secutransferUsers.findBy(Result.getSuccess(email));
        if (existingUser.isEmpty()) {
            return Result.fail(creationError);
        }

        log.info("Linking existing user [{}] to peer [{}]",
                existingUser.get().getId().getId(),
                peerId.getId());

        final var secutransferUserId = UserId.from(existingUser.get().getId().getId());
        return Result.success(peerUsers.create(peerId, secutransferUserId));
    }

    /**
     * The settings match those for connection users: system-managed, automatically generated, and
     * in a fixed system-managed group named after the email with sender roles.
     */
    private Either<SecutransferUserError, SecutransferUser> createSecutransferUser(
            final PeerUserEmail peerEmail
    ) {
        return createUserService.create(CreateUserServiceInput
                .builder(peerEmail.getEmail(), AccountCreationSource.TRUST_NETWORK)
                .asSystemManagedUser()
                .asAutomaticallyGenerated()
                .group(CreateUserGroupServiceInput
                        .builder(peerEmail.getEmail())
                        .asFixed()
                        .asSystemManagedGroup()
                        .role("ROLE_SENDER")
                        .role("ROLE_SENDER_EXTERNAL")
                        .build()
                )
                .build()
        );
    }

}
