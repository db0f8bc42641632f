/*
 * Removes the public link from a folder or dataroom on behalf of a user. delete resolves the
 * target and requires MANAGE_PUBLIC_LINK in the target's dataroom. It then lets the target produce
 * the deletion event, and only when an event comes back is the stored token removed and the event
 * published. The permission helpers are the same as in the create service, so both operations are
 * governed by one permission.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.ParentWithPublicLink;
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

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DeletePublicLinkTokenService {
	private final ValidatedParentWithPublicLinkResolver validatedParentWithPublicLinkResolver;
	private final AuthorizeActions authorizeActions;
	private final PublicLinkTokens publicLinkTokens;
	private final DomainEventPublisher domainEventPublisher;

	/**
	 * Deletes the public link for the target, if one exists. Idempotent: a target with no
	 * public link succeeds without emitting {@code PublicLinkDeleted}.
	 * The {@code targetId} may name a folder or a dataroom.
	 */
	public Either<PublicLinkDomainErrorCode, UUID> delete(UUID targetId, SecutransferUser deletedBy) {
		Optional<ParentWithPublicLink> maybeTarget = validatedParentWithPublicLinkResolver.findBy(targetId);
		if (maybeTarget.isEmpty()) {
			return Result.fail(PublicLinkDomainErrorCode.TARGET_NOT_FOUND);
		}

		ParentWithPublicLink target = maybeTarget.get();

		// Checked before deleteToken, so a caller without permission is refused even when the
		// target has no link, rather than getting the no-op success.
		if (!isAuthorizedToDeletePublicLink(target.getParent(), deletedBy)) {
			return Result.fail(PublicLinkDomainErrorCode.USER_IS_NOT_AUTHORIZED_TO_DELETE_PUBLIC_LINK);
		}

		// A Left from deleteToken is returned as is. On success the result is always the requested
		// targetId, whether or not a token was removed.
		return target.deleteToken(deletedBy).map(deletedToken -> {
			deletedToken.ifPresent(event -> {
				// The event supplies the id of the stored token to remove. Deleting before
				// publishing means an exception from delete leaves no PublicLinkDeleted event
				// published.
				publicLinkTokens.delete(event.publicLinkTokenId());
				domainEventPublisher.publish(event);
			});
			return targetId;
		});
	}

	/**
	 * Denied when the parent is neither a folder nor a dataroom, or when authorizeActions returns
	 * any entry.
	 */
	private boolean isAuthorizedToDeletePublicLink(Parent parent, SecutransferUser user) {
		return findDataroomAndAction(parent).map(dataroomAndAction -> authorizeActions
				.authorizeActions(dataroomAndAction.dataroomId(), user.getId(), dataroomAndAction.action())
				.isEmpty()
		).orElse(false);
	}

	/**
	 * Folders are authorized in their containing dataroom and a dataroom in itself; any other
	 * parent type gives empty and therefore denial.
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

	private record DataroomAndAction(DataroomId dataroomId, Action action) {
	}
}
