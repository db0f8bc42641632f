/*
 * Resolves parents for public link requests. A token value is mapped to its available target
 * parent, and a requested parent id is accepted only if it is that target or an available
 * descendant folder in the same dataroom, as checked by PublicLinkTargetScope. Loading by id or by
 * token also attaches the stored token and the encryption flag into a ParentWithPublicLink.
 */
package com.dravanix.dataroom.domain.access.publiclink.model;

import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parent.ValidatedParentResolver;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.Folders;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ValidatedParentWithPublicLinkResolver {

    private final ValidatedParentResolver validatedParentResolver;
    private final Datarooms datarooms;
    private final Folders folders;
    private final PublicLinkTokens publicLinkTokens;
    private final PublicLinkTargetScope publicLinkTargetScope;

    /**
     * Resolve an unauthenticated access request, identified by {@code token} and a requested {@code parentId}.
     */
    public Optional<Parent> findBy(PublicLinkTokenValue token, UUID parentId) {
        // An unknown token, an unavailable target or an out-of-scope parent all yield the same
        // empty result.
        return resolveTarget(token).flatMap(target -> resolveWithinScope(target, parentId));
    }

    /**
     * Resolve the parent behind {@code parentId} if it is the shared parent itself or an available parent
     * within the shared parent's scope.
     */
    private Optional<Parent> resolveWithinScope(Parent sharedParent, UUID parentId) {
        // A request for the shared parent itself returns it directly, without loading it again.
        if (sharedParent.asParentId().getRawParentId().getId().equals(parentId)) {
            return Optional.of(sharedParent);
        }

        // Any other id must resolve to an available parent before the scope check runs.
        return validatedParentResolver.getAvailableParentEither(parentId).toJavaOptional()
                .filter(parent -> isWithinScope(sharedParent.asParentId(), parent.asParentId()));
    }

    /**
     * Whether {@code candidateParentId} lies within the shared scope of {@code token}: a token shares its
     * target itself plus every descendant of that target within the same dataroom.
     */
    public boolean isWithinScope(PublicLinkTokenValue token, ParentId candidateParentId) {
        return resolveTarget(token)
                .filter(target -> isWithinScope(target.asParentId(), candidateParentId))
                .isPresent();
    }

    /**
     * Only available targets come back, because findBy filters on availability.
     */
    public Optional<Parent> resolveTarget(PublicLinkTokenValue token) {
        return findBy(token).map(ParentWithPublicLink::getParent);
    }

    private boolean isWithinScope(ParentId target, ParentId candidateParentId) {
        if (target.getRawParentId().getId().equals(candidateParentId.getRawParentId().getId())) {
            return true;
        }
        // A dataroom other than the target itself is never in scope, since a scope only spreads
        // downward through folders.
        if (!candidateParentId.isFolder()) {
            return false;
        }

        // The candidate folder must exist and be available. covers returns empty for other
        // datarooms or folders outside the subtree, and a present but empty list still counts as
        // in scope.
        return folders.findBy(candidateParentId.getFolder())
                .filter(Folder::isAvailable)
                .flatMap(folder -> publicLinkTargetScope.covers(target, folder))
                .isPresent();
    }

    /**
     * Resolve any available parent by id, regardless of encryption. Authorization decisions on the result
     * belong to the caller.
     */
    public Optional<ParentWithPublicLink> findBy(UUID parentId) {
        return validatedParentResolver.getParentEither(parentId).toJavaOptional()
                .filter(Parent::isAvailable)
                .map(p -> ParentWithPublicLink.of(p, isInEncryptedDataroom(p), publicLinkTokens.findFor(p.asParentId())));
    }

    /**
     * An available target yields a ParentWithPublicLink holding the token that was looked up; an
     * unknown token or an unavailable target yields empty.
     */
    public Optional<ParentWithPublicLink> findBy(PublicLinkTokenValue tokenValue) {
        return publicLinkTokens.findFor(tokenValue)
                .flatMap(token -> parentOf(token.target())
                        .toJavaOptional()
                        .filter(Parent::isAvailable)
                        .map(p -> ParentWithPublicLink.of(p, isInEncryptedDataroom(p), Optional.of(token)))
                );
    }

    private boolean isInEncryptedDataroom(Parent parent) {
        if (parent instanceof Dataroom dataroom) {
            return dataroom.isEncrypted();
        } else {
            // When the dataroom's encryption state cannot be found, it is treated as encrypted, so
            // createToken refuses such a parent.
            return datarooms.isEncrypted(parent.asParentId().getInDataroomId())
                    .orElse(true);
        }
    }

    private Either<?, Parent> parentOf(ParentId target) {
        // The target id is resolved as a folder or as a dataroom, depending on which kind it
        // holds.
        return target.isFolder()
                ? validatedParentResolver.getFolderParentEither(target.getFolder().getId())
                : validatedParentResolver.getParentDataroomEither(target.getDataroom().getId());
    }
}
