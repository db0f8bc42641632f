/*
 * Computes, for one dataroom, which candidate folders lie under a public link, given the tokens
 * keyed by their target id. The map key decides the target kind: the dataroom's own id means a
 * link at the root, and every other key is taken as a folder id. The descendant test itself is
 * delegated to the Ancestors port.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/** Resolves which candidate folders are covered by a public link token. */
@Service
@RequiredArgsConstructor
public class FilterFoldersCoveredByPublicLink {
	private final Ancestors ancestors;

	/**
	 * Resolves which of {@code candidateFolderIds} are covered by a public link token.
	 *
	 * <p>Without tokens nothing is covered. When a public link sits directly at the dataroom root, every candidate is
	 * covered by it. Otherwise coverage is restricted to the candidates that {@link Ancestors#filterDescendantsOfAny}
	 * reports as descendants of the token targets.
	 */
	public Set<UUID> folderIdsCoveredByPublicLink(
			DataroomId dataroomId,
			Set<FolderId> candidateFolderIds,
			Map<UUID, PublicLinkToken> tokensByTargetId
	) {
		if (tokensByTargetId.isEmpty()) {
			return Set.of();
		}
		if (tokensByTargetId.containsKey(dataroomId.getId())) {
			return candidateFolderIds.stream().map(FolderId::getId).collect(Collectors.toSet());
		}
		// Reached only when no key equals the dataroom id, so every key is treated as a folder
		// target. Example: tokens on F1 and candidates {F2, F3}, with F2 below F1 and F3
		// elsewhere, give {F2}.
		Set<FolderId> folderTargetIds = tokensByTargetId.keySet().stream()
				.map(FolderId::from)
				.collect(Collectors.toSet());
		return ancestors
				.filterDescendantsOfAny(folderTargetIds, candidateFolderIds)
				.stream()
				.map(FolderId::getId)
				.collect(Collectors.toSet());
	}

}
