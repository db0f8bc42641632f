/*
 * Holds a parent, whether it sits in an encrypted dataroom, and at most one public link token, and
 * changes that token in place. Creating or deleting a link first requires the parent to be
 * available, then returns a domain event built from the token for the caller to persist and
 * publish. The of factory stores an empty optional as a null token.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import static lombok.AccessLevel.PRIVATE;

import com.dravanix.dataroom.domain.access.publiclink.model.errors.PublicLinkDomainErrorCode;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;
import lombok.experimental.NonFinal;

/**
 * Aggregate over a {@link Parent} and (optionally) its {@link PublicLinkToken}. All public-link lifecycle
 * calls flow through here.
 */
@AllArgsConstructor(access = PRIVATE)
@FieldDefaults(makeFinal = true, level = PRIVATE)
public final class ParentWithPublicLink {

    @Getter
    @NonNull Parent parent;
    boolean isInEncryptedDataroom;
    /**
     * Null means no link. It is reassigned by createToken and deleteToken, so an instance always
     * reflects the outcome of its latest call.
     */
    @NonFinal PublicLinkToken token;

    public static ParentWithPublicLink of(Parent parent, boolean isInEncryptedDataroom, Optional<PublicLinkToken> token) {
        return new ParentWithPublicLink(parent, isInEncryptedDataroom, token.orElse(null));
    }

    /**
     * The active public link token, if any. A token hidden behind an unavailable parent (a soft deleted
     * folder, for example) resolves to nothing: callers must not surface a link whose target is gone.
     */
    public Optional<PublicLinkToken> getToken() {
        return isAvailable() ? Optional.ofNullable(token) : Optional.empty();
    }

    /**
     * The checks run in a fixed order, so an unavailable parent reports TARGET_NOT_FOUND even when
     * it is also encrypted or already linked. A token is built and kept on this instance only when
     * all three checks pass.
     */
    public Either<PublicLinkDomainErrorCode, PublicLinkCreated> createToken(SecutransferUser createdBy) {
        if (!isAvailable()) {
            return Result.fail(PublicLinkDomainErrorCode.TARGET_NOT_FOUND);
        }
        if (isInEncryptedDataroom) {
            return Result.fail(PublicLinkDomainErrorCode.PUBLIC_LINK_NOT_SUPPORTED_FOR_ENCRYPTED_DATAROOM);
        }
        if (hasToken()) {
            return Result.fail(PublicLinkDomainErrorCode.TARGET_ALREADY_HAS_PUBLIC_LINK);
        }

        token = PublicLinkToken.newFor(parent.asParentId(), createdBy.getId());

        // The event reuses the token's creation time, so the event and the token carry the same
        // timestamp.
        return Result.success(new PublicLinkCreated(
                UUID.randomUUID(),
                token.createdOn(),
                token.id(),
                token.target(),
                UserActor.from(createdBy)
        ));
    }

    /**
     * Deleting when no token exists succeeds with an empty optional, so repeated deletes do not
     * fail; an unavailable parent still fails.
     */
    public Either<PublicLinkDomainErrorCode, Optional<PublicLinkDeleted>> deleteToken(SecutransferUser deletedBy) {
        if (!isAvailable()) {
            return Result.fail(PublicLinkDomainErrorCode.TARGET_NOT_FOUND);
        }
        if (!hasToken()) {
            return Result.success(Optional.empty());
        }

        // The event is built before the field is cleared because it reads the token's id and
        // target, and its time is taken now rather than from the token.
        final var deleted = new PublicLinkDeleted(
                UUID.randomUUID(),
                UniformPreciseTime.now(),
                token.id(),
                token.target(),
                UserActor.from(deletedBy)
        );
        token = null;

        return Result.success(Optional.of(deleted));
    }

    private boolean isAvailable() {
        return parent.isAvailable();
    }

    private boolean hasToken() {
        return token != null;
    }
}
