/*
 * Creates a public link for a folder or dataroom on behalf of a user, or hands back the one the
 * target already has. createOrReturnExisting resolves the target and checks that the user may
 * manage public links in the target's dataroom. It then returns any token already on the target,
 * and only otherwise asks the target to mint one. Storing the minted token and publishing its
 * creation event happen together in persist, which falls back to re-reading the stored token when
 * the insert is refused.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.ParentWithPublicLink;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkCreated;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.access.publiclink.model.ValidatedParentWithPublicLinkResolver;
import com.dravanix.dataroom.domain.access.publiclink.model.errors.PublicLinkDomainErrorCode;
import com.dravanix.dataroom.domain.assignedaccessrole.model.authorization.AuthorizeActions;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomAction;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderAction;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CreatePublicLinkTokenService {
	private final ValidatedParentWithPublicLinkResolver validatedParentWithPublicLinkResolver;
	private final AuthorizeActions authorizeActions;
	private final PublicLinkTokens publicLinkTokens;
	private final DomainEventPublisher domainEventPublisher;

	/**
	 * Returns an existing public link for the target, or mints a new one. Both outcomes
	 * are {@code Success}: a successful call always returns a token, whether freshly
	 * minted or already present.
	 */
	public Either<PublicLinkDomainErrorCode, PublicLinkToken> createOrReturnExisting(
			UUID targetId,
			SecutransferUser createdBy
	) {
		Optional<ParentWithPublicLink> maybeTarget = validatedParentWithPublicLinkResolver.findBy(targetId);
		if (maybeTarget.isEmpty()) {
			return Result.fail(PublicLinkDomainErrorCode.TARGET_NOT_FOUND);
		}

		ParentWithPublicLink target = maybeTarget.get();

		// The permission check comes before the existing-token check, so a user without permission
		// never receives a token that already exists.
		if (!isAuthorizedToCreatePublicLink(target.getParent(), createdBy)) {
			return Result.fail(PublicLinkDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_CREATE_PUBLIC_LINK);
		}

		Optional<PublicLinkToken> existing = target.getToken();
		if (existing.isPresent()) {
			return Result.success(existing.get());
		}

		// createToken must leave the new token readable through target.getToken(), or orElseThrow
		// raises NoSuchElementException. A Left from createToken is passed through unchanged, and
		// persist runs only on a Right.
		return target.createToken(createdBy).map(created -> persist(target.getToken().orElseThrow(), created));
	}

	/**
	 * Persists the minted token and publishes its domain event. When the store refuses the
	 * insert with a {@link DataIntegrityViolationException}, the token already stored for the
	 * same target is re-read and returned instead, and no event is published.
	 */
	private PublicLinkToken persist(PublicLinkToken minted, PublicLinkCreated created) {
		try {
			// The event is published only after create returns, so a refused or failed insert
			// never emits PublicLinkCreated.
			var toBePublished = publicLinkTokens.create(minted);
			domainEventPublisher.publish(created);
			return toBePublished;
		} catch (DataIntegrityViolationException cause) {
			// Re-reading by target means a refused insert yields whatever token is stored for that
			// target, so both callers end up with the same token. An empty re-read is raised as
			// IllegalStateException carrying the original exception.
			return publicLinkTokens.findFor(minted.target()).orElseThrow(() -> new IllegalStateException(
					"A public link token was refused as a duplicate, but no token was found for the same target on re-read",
					cause
			));
		}
	}

	/**
	 * An empty result from authorizeActions counts as permission, and any returned entry denies. A
	 * parent that is neither a folder nor a dataroom is also denied through orElse(false).
	 */
	private boolean isAuthorizedToCreatePublicLink(Parent parent, SecutransferUser user) {
		return findDataroomAndAction(parent).map(dataroomAndAction -> authorizeActions
				.authorizeActions(dataroomAndAction.dataroomId(), user.getId(), dataroomAndAction.action())
				.isEmpty()
		).orElse(false);
	}

	/**
	 * A folder is checked within its containing dataroom and a dataroom within itself, both for
	 * MANAGE_PUBLIC_LINK. Other parent types yield empty.
	 */
	private Optional<DataroomAndAction> findDataroomAndAction(Parent parent) {
		if (parent instanceof Folder folder) {
			return Optional.of(new DataroomAndAction(
					folder.getContainingDataroomId(),
					FolderAction.of(FolderActionName.MANAGE_PUBLIC_LINK, folder)
			));
		}
		if (parent instanceof Dataroom dataroom) {
			return Optional.of(new DataroomAndAction(
					dataroom.getId(),
					DataroomAction.of(DataroomActionName.MANAGE_PUBLIC_LINK, dataroom.getId())
			));
		}
		return Optional.empty();
	}

	/**
	 * Pairs the dataroom whose roles decide with the action to authorize there.
	 */
	private record DataroomAndAction(DataroomId dataroomId, Action action) {
	}
}
