/*
 * Builds a paged overview of public links, one page at a time: it reads a slice of tokens,
 * collects the dataroom ids, folder ids and creator ids that the page references, and resolves
 * each set with a single batch call. LoadedPage holds the three resulting maps, so turning a token
 * into an overview item needs no further lookups. Tokens whose dataroom or folder is missing from
 * the maps are dropped. The returned slice reuses the token slice's pageable and hasNext flag.
 */
package com.dravanix.dataroom.domain.access.publiclink.application;

import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkToken;
import com.dravanix.dataroom.domain.access.publiclink.model.PublicLinkTokens;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.folder.model.Folder;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.Folders;
import com.dravanix.user.domain.user.application.SecutransferUserDetailService;
import com.dravanix.user.domain.user.model.SecutransferUserDetail;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Slice;
import org.springframework.data.domain.SliceImpl;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Log4j2
public class ListPublicLinksOverviewService {

    private final PublicLinkTokens publicLinkTokens;
    private final Datarooms datarooms;
    private final Folders folders;
    private final SecutransferUserDetailService secutransferUserDetailService;

    /**
     * Pages the tokens first, then loads that page's datarooms, folders and creators in batch
     * lookups.
     */
    public Slice<PublicLinkOverviewItem> list(Pageable pageable) {
        Slice<PublicLinkToken> tokens = publicLinkTokens.findPage(pageable);
        // All three batch loads finish before mapping starts, because toItem only reads the maps;
        // an id absent from them is treated as a target that no longer exists.
        LoadedPage loaded = new LoadedPage(
                loadDatarooms(tokens), loadFolders(tokens), loadCreators(tokens));
        // flatMap over the Optional drops skipped tokens and keeps the remaining items in token
        // order.
        List<PublicLinkOverviewItem> items = tokens.stream()
                .flatMap(token -> loaded.toItem(token).stream())
                .toList();
        // The page is cut on tokens, not items, so a page can hold fewer items than the page size
        // when tokens were skipped, while hasNext still comes from the token query.
        return new SliceImpl<>(items, tokens.getPageable(), tokens.hasNext());
    }

    private Map<DataroomId, Dataroom> loadDatarooms(Slice<PublicLinkToken> tokens) {
        // Every token has a dataroom id, whether it targets the dataroom itself or a folder inside
        // it; distinct keeps repeated ids out of the batch query.
        List<DataroomId> ids = tokens.stream()
                .map(t -> t.target().getInDataroomId())
                .distinct()
                .toList();
        return datarooms.findByIdList(ids).stream()
                .collect(Collectors.toMap(Dataroom::getId, Function.identity()));
    }

    private Map<FolderId, Folder> loadFolders(Slice<PublicLinkToken> tokens) {
        // Only folder targets contribute ids, so a page made up only of dataroom links produces an
        // empty folder map.
        List<FolderId> ids = tokens.stream()
                .map(PublicLinkToken::target)
                .filter(ParentId::isFolder)
                .map(ParentId::getFolder)
                .distinct()
                .toList();
        return folders.findByIdList(ids).stream()
                .collect(Collectors.toMap(Folder::getId, Function.identity()));
    }

    private Map<SecutransferUserId, SecutransferUserDetail> loadCreators(Slice<PublicLinkToken> tokens) {
        // Collecting into a Set asks for each creator once, even when one user created many links
        // on the page.
        return secutransferUserDetailService.getUserDetails(
                tokens.stream().map(PublicLinkToken::createdBy).collect(Collectors.toSet()));
    }

    /**
     * The batch lookups of one page. Tokens whose target no longer exists are skipped instead
     * of failing the whole overview.
     */
    private record LoadedPage(Map<DataroomId, Dataroom> datarooms,
                              Map<FolderId, Folder> folders,
                              Map<SecutransferUserId, SecutransferUserDetail> creators) {

        Optional<PublicLinkOverviewItem> toItem(PublicLinkToken token) {
            ParentId target = token.target();
            Dataroom dataroom = datarooms.get(target.getInDataroomId());
            Folder folder = target.isFolder() ? folders.get(target.getFolder()) : null;
            // A folder target needs both its dataroom and its folder in the maps; a dataroom
            // target needs only the dataroom.
            if (dataroom == null || (target.isFolder() && folder == null)) {
                log.warn("Skipping public link {} whose target no longer exists", token.id().id());
                return Optional.empty();
            }
            // The target counts as in trash if either level is unavailable, e.g. an available
            // folder inside an unavailable dataroom is still flagged.
            boolean targetInTrash = !dataroom.isAvailable() || (folder != null && !folder.isAvailable());
            String dataroomName = dataroom.getName().getName();
            // For a dataroom link the target name is the dataroom name itself.
            String targetName = folder == null ? dataroomName : folder.getName().getName();
            // A missing creator does not skip the item; the creator column falls back to an empty
            // string instead.
            SecutransferUserDetail creator = creators.get(token.createdBy());
            return Optional.of(new PublicLinkOverviewItem(
                    token, dataroomName, targetName, targetInTrash, creator == null ? "" : creator.displayName()));
        }
    }

    /**
     * {@link #toString} leaves the token out, so the link value does not end up in logs.
     */
    public record PublicLinkOverviewItem(
            PublicLinkToken token,
            String dataroomName,
            String targetName,
            boolean targetInTrash,
            String createdBy
    ) {
        @Override
        public String toString() {
            return "PublicLinkOverviewItem(publicLinkId=" + token.id().id()
                    + ", targetInTrash=" + targetInTrash + ")";
        }
    }
}
