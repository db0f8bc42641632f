/*
 * Answers the PublicLinkCoverage port for a single folder or dataroom, gated by a release flag. It
 * loads every token of the target's dataroom once. It then either checks the dataroom key directly
 * or passes the folder as the only candidate to FilterFoldersCoveredByPublicLink.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.config.resolver.ReleaseFlagResolver;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.PublicLinkCoverage;
import com.dravanix.dataroom.domain.folder.model.FolderId;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class IsTargetPubliclyShared implements PublicLinkCoverage {
	private final ReleaseFlagResolver releaseFlagResolver;
	private final PublicLinkTokens publicLinkTokens;
	private final FilterFoldersCoveredByPublicLink filterFoldersCoveredByPublicLink;

	/**
	 * Decides whether a single target is covered by a public link.
	 *
	 * <p>While the public link sharing release flag is off, this returns {@code false} before touching the store.
	 *
	 * <p>A dataroom target is covered when a token sits directly on the dataroom. A folder target is decided by
	 * {@link FilterFoldersCoveredByPublicLink} against all tokens of its dataroom.
	 */
	@Override
	public boolean isPubliclyShared(ParentId target) {
		if (!this.releaseFlagResolver.isReleaseFlagEnabled("dravanix.releaseFlags.dataroom.publicLinkSharing.enabled")) {
			return false;
		}
		DataroomId inDataroomId = target.getInDataroomId();
		// All tokens of the dataroom are needed even for a folder, because a link on any ancestor
		// covers it, not only a link on the folder itself.
		Map<UUID, PublicLinkToken> tokensByTargetId = publicLinkTokens.findAllInDataroom(inDataroomId);
		if (target.isDataroom()) {
			return tokensByTargetId.containsKey(inDataroomId.getId());
		}
		FolderId parentId = target.getFolder();
		// With a single candidate the covered set is either empty or that folder, so non-emptiness
		// is the answer.
		return !filterFoldersCoveredByPublicLink
				.folderIdsCoveredByPublicLink(inDataroomId, Set.of(parentId), tokensByTargetId)
				.isEmpty();
	}
}
