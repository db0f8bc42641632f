/*
 * Builds the list of public links a user can see, each marked with whether the user may also
 * manage it. listFor fetches the user's roles per dataroom unpaged and loads every token in those
 * datarooms. It keeps the tokens whose target the user may read, then loads the dataroom names in
 * one query and resolves each token's target for its name. Tokens whose dataroom name or target
 * cannot be resolved are dropped instead of failing the whole list. The two private action records
 * let one role check serve both folder and dataroom targets.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.access.publiclink.model.ValidatedParentWithPublicLinkResolver;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.ActionName;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomActionName;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.FolderActionName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ListPublicLinksForUserService {
	private final AssignedAccessRoles assignedAccessRoles;
	private final PublicLinkTokens publicLinkTokens;
	private final Datarooms datarooms;
	private final ValidatedParentWithPublicLinkResolver validatedParentWithPublicLinkResolver;

	/**
	 * Lists the public links the user may see across every dataroom in which the user holds assigned roles.
	 *
	 * <p>The user's assigned roles per dataroom are gathered once; a token is kept iff the user may read its target
	 * ({@link #isReadable}), and whether the user may manage it is decided by {@link #isManageable}.
	 */
	public List<PublicLinkDetails> listFor(SecutransferUserId userId) {
		// Pageable.unpaged() returns every dataroom the user holds roles in at once. An empty set
		// ends the call before any token query.
		Set<AssignedAccessRolesForUserInDataroom> rolesPerDataroom =
				this.assignedAccessRoles.findPageForSecutransferUser(userId, Pageable.unpaged());
		if (rolesPerDataroom.isEmpty()) {
			return List.of();
		}
		Set<DataroomId> dataroomIds = rolesPerDataroom.stream()
				.map(AssignedAccessRolesForUserInDataroom::getInDataroom)
				.collect(Collectors.toSet());
		List<PublicLinkToken> tokens = filterReadableTokens(
				rolesPerDataroom,
				this.publicLinkTokens.findAllInDatarooms(dataroomIds).values()
		);
		if (tokens.isEmpty()) {
			return List.of();
		}
		// Names are loaded only for datarooms that still hold at least one readable token.
		Map<UUID, String> dataroomNamesById = loadDataroomNames(tokens);
		return tokens.stream()
				.map(token -> toPublicLinkDetails(token, dataroomNamesById, isManageable(token, rolesPerDataroom)))
				.flatMap(Optional::stream)
				.toList();
	}

	/**
	 * Keeps only the tokens the user may read. Each token's dataroom is looked up in the user's per-dataroom roles;
	 * the token is readable iff reading its public link is authorized there. A token whose dataroom is absent from
	 * {@code rolesPerDataroom} is not readable.
	 */
	static List<PublicLinkToken> filterReadableTokens(
			Set<AssignedAccessRolesForUserInDataroom> rolesPerDataroom,
			Collection<PublicLinkToken> tokens
	) {
		// Keyed by the raw dataroom UUID. Collectors.toMap throws IllegalStateException when two
		// entries share a dataroom, so each dataroom must appear only once in rolesPerDataroom.
		Map<UUID, AssignedAccessRolesForUserInDataroom> rolesByDataroomId = rolesPerDataroom.stream()
				.collect(Collectors.toMap(role -> role.getInDataroom().getId(), Function.identity()));
		return tokens.stream()
				.filter(token -> isReadable(token, rolesByDataroomId))
				.toList();
	}

	private static boolean isReadable(
			PublicLinkToken token,
			Map<UUID, AssignedAccessRolesForUserInDataroom> rolesByDataroomId
	) {
		AssignedAccessRolesForUserInDataroom inDataroom =
				rolesByDataroomId.get(token.target().getInDataroomId().getId());
		// The action carries the token's own target, so ReadPublicLinkAction picks the folder or
		// dataroom READ_PUBLIC_LINK name to check.
		return inDataroom != null && inDataroom.isActionAuthorized(new ReadPublicLinkAction(token.target()));
	}

	/**
	 * {@code true} when the user may manage the public link on the token's target, judged by the roles in the
	 * token's dataroom. Absent roles become {@code false}.
	 */
	static boolean isManageable(
			PublicLinkToken token,
			Set<AssignedAccessRolesForUserInDataroom> rolesPerDataroom
	) {
		// Rebuilds the same dataroom-keyed map as filterReadableTokens, with the same rule that
		// each dataroom appears once.
		Map<UUID, AssignedAccessRolesForUserInDataroom> rolesByDataroomId = rolesPerDataroom.stream()
				.collect(Collectors.toMap(role -> role.getInDataroom().getId(), Function.identity()));
		AssignedAccessRolesForUserInDataroom inDataroom =
				rolesByDataroomId.get(token.target().getInDataroomId().getId());
		return inDataroom != null && inDataroom.isActionAuthorized(new ManagePublicLinkAction(token.target()));
	}

	/** One dataroom lookup per list call (not one per token). */
	private Map<UUID, String> loadDataroomNames(List<PublicLinkToken> tokens) {
		List<DataroomId> dataroomIds = tokens.stream()
				.map(token -> token.target().getInDataroomId())
				.distinct()
				.toList();
		// Keyed by the raw UUID so that lookups in toPublicLinkDetails match
		// token.target().getInDataroomId().getId(). A dataroom absent from the query result simply
		// has no entry, and its tokens are later dropped.
		return this.datarooms.findByIdList(dataroomIds).stream()
				.collect(Collectors.toMap(dr -> dr.getId().getId(), dr -> dr.getName().getName()));
	}

	/**
	 * Assembles the details for one token. Empty when the hosting dataroom's name is missing or the token's target
	 * cannot be resolved.
	 */
	private Optional<PublicLinkDetails> toPublicLinkDetails(
			PublicLinkToken token,
			Map<UUID, String> dataroomNamesById,
			boolean canManage
	) {
		DataroomId containingDataroomId = token.target().getInDataroomId();
		String containingDataroomName = dataroomNamesById.get(containingDataroomId.getId());
		if (containingDataroomName == null) {
			return Optional.empty();
		}
		// The target is resolved again from the token value rather than from token.target(), and
		// this supplies the displayed target id and name. An empty resolution drops the token.
		return this.validatedParentWithPublicLinkResolver
				.resolveTarget(token.token())
				.map(parentWithPublicLink -> new PublicLinkDetails(
						containingDataroomId,
						containingDataroomName,
						parentWithPublicLink.asParentId().getRawParentId().getId(),
						parentWithPublicLink.getName().getName(),
						token.token(),
						token.createdOn(),
						canManage
				));
	}

	/** Reading the public link on a folder or dataroom target. */
	private record ReadPublicLinkAction(ParentId target) implements Action {
		@Override
		public ActionName getName() {
			// Any target that is not a folder is treated as a dataroom.
			return this.target.isFolder() ? FolderActionName.READ_PUBLIC_LINK : DataroomActionName.READ_PUBLIC_LINK;
		}

		@Override
		public ParentId getTarget() {
			return this.target;
		}
	}

	/**
	 * Same shape as ReadPublicLinkAction but for MANAGE_PUBLIC_LINK; used by isManageable.
	 */
	private record ManagePublicLinkAction(ParentId target) implements Action {
		@Override
		public ActionName getName() {
			return this.target.isFolder() ? FolderActionName.MANAGE_PUBLIC_LINK : DataroomActionName.MANAGE_PUBLIC_LINK;
		}

		@Override
		public ParentId getTarget() {
			return this.target;
		}
	}
}
