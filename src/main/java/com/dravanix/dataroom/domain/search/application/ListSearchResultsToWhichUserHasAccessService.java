/*
 * Runs a search limited to what the acting user may see and returns one page of hits, each mapped
 * to its path up to the dataroom, with a flag for further pages. It validates the raw term, loads
 * all of the user's access roles unpaged, and splits them into whole-dataroom grants and folder
 * grants. From these it derives the id sets the SearchResultReceiver filters by. The page is then
 * trimmed, enriched with folder child counts and dataroom sizes for covered items, and paired with
 * paths from DataroomContentReceiver. No state is kept between calls, since all fields are
 * collaborators.
 */
package com.dravanix.dataroom.domain.search.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForDataroomAssignedAccessRole;
import com.dravanix.dataroom.domain.assignedaccessrole.model.ForFolderAssignedAccessRole;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.application.ContentService;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentItemDirectChildCountBatchProcessor;
import com.dravanix.dataroom.domain.dataroomcontentview.application.DataroomContentReceiver;
import com.dravanix.dataroom.domain.file.model.FilesDetail;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.dataroom.domain.folder.model.repositoryPorts.Ancestors;
import com.dravanix.dataroom.domain.search.infrastructure.SearchResultEntity;
import com.dravanix.dataroom.domain.search.infrastructure.SearchResultItemEntity;
import com.dravanix.dataroom.domain.search.model.SearchError;
import com.dravanix.dataroom.domain.search.model.SearchTerm;
import com.dravanix.dataroom.domain.search.model.SearchValidationError;
import com.dravanix.dataroom.domain.search.model.SearchValidationErrorCode;
import com.dravanix.domain.commons.model.ArgumentRelatedValidationErrors;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class ListSearchResultsToWhichUserHasAccessService {

    private final SearchResultReceiver listSearchResults;
    private final DataroomContentReceiver dataroomContent;
    private final AssignedAccessRoles assignedAccessRoles;
    private final Ancestors ancestors;
    private final ContentService contentService;
    private final DataroomContentItemDirectChildCountBatchProcessor directChildCountBatchProcessor;

    /**
     * The only Left this method produces is for an invalid search term; the rest of the work runs
     * only after the term has been validated.
     */
    public Either<SearchError, SearchResultEntity> listSearchResultsToWhichUserHasAccess(
            String rawSearchTerm,
            SecutransferUserId actingUserId,
            Pageable pageable
    ) {
        final Either<ArgumentRelatedValidationErrors, SearchTerm> searchTermResult = SearchTerm.from(rawSearchTerm);

        // Any failure from SearchTerm.from is reported with the SEARCH_TERM_IS_TOO_LONG code, and
        // the factory's argument-level errors are passed along as details.
        if (Result.hasFailed(searchTermResult)) {
            return Result.fail(
                    SearchValidationError.from(
                            SearchValidationErrorCode.SEARCH_TERM_IS_TOO_LONG,
                            Result.getFailure(searchTermResult))
            );
        }

        // All roles are loaded with Pageable.unpaged() so no grant is missed, and roles that are
        // equal collapse in the resulting set.
        final var accessRoles = assignedAccessRoles.findPageForSecutransferUser(
                        actingUserId, Pageable.unpaged()
                ).stream()
                .map(AssignedAccessRolesForUserInDataroom::getAccessRolesAssignedToUserForDataroom)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        // Ids of datarooms granted as a whole; these also decide whether folders and dataroom hits
        // count as covered in the metrics step.
        final Set<DataroomId> dataroomIds = accessRoles.stream()
                .filter(ForDataroomAssignedAccessRole.class::isInstance)
                .map(ForDataroomAssignedAccessRole.class::cast)
                .map(ForDataroomAssignedAccessRole::getInDataroom)
                .collect(Collectors.toSet());

        // Folder grants are kept as role objects because both folderIds and the ancestor expansion
        // below need their folder, subfolders and dataroom.
        final List<ForFolderAssignedAccessRole> folderAccessRoles = accessRoles.stream()
                .filter(ForFolderAssignedAccessRole.class::isInstance)
                .map(ForFolderAssignedAccessRole.class::cast)
                .toList();
        // Each folder grant covers its own folder plus its listed subfolders; for example, a grant
        // on F with subfolders S1 and S2 yields {F, S1, S2}.
        final Set<FolderId> folderIds = folderAccessRoles.stream()
                .map(role -> {
                    final var roleFolderIds = new HashSet<>(role.getSubFolders());
                    roleFolderIds.add(role.getForFolder());
                    return roleFolderIds;
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());

        final SearchTerm searchTerm = Result.getSuccess(searchTermResult);

        // Unlike folderIds, this set also holds every ancestor of each granted folder, and it is
        // passed to the receiver as a separate filter.
        final Collection<FolderId> ancestorAndDescendantFolderIds = getAncestorAndDescendents(folderAccessRoles);
        // A copy is taken so that dataroomIds stays limited to whole-dataroom grants, because both
        // sets are passed to the receiver separately.
        final var allDataroomIds = new HashSet<>(dataroomIds);
        allDataroomIds.addAll(
                folderAccessRoles.stream()
                        .map(ForFolderAssignedAccessRole::getInDataroom)
                        .collect(
                                Collectors.toSet()
                        )
        );

        // Fetch one row extra to determine whether there are more pages; the returned list is
        // truncated to the requested page size.
        final List<SearchResultItemEntity> searchResults = listSearchResults.listSearchResults(
                searchTerm,
                dataroomIds,
                folderIds,
                ancestorAndDescendantFolderIds,
                allDataroomIds,
                new SearchResultReceiver.Pagination(pageable.getPageSize() + 1L, pageable.getOffset(), pageable.getSort())
        );

        // Only up to the requested page size is enriched and mapped, which drops the look-ahead
        // row. The LinkedHashMap keeps the receiver's order, and for two equal items the later
        // path wins.
        final var resultMap = withFolderAndDataroomMetrics(
                searchResults.stream()
                        .limit(pageable.getPageSize())
                        .toList(),
                dataroomIds,
                folderIds
        ).stream().collect(Collectors.toMap(
                Function.identity(),
                it -> dataroomContent.listPathToDataroom(retrieveParentId(it)),
                (existing, replacement) -> replacement,
                LinkedHashMap::new
        ));

        // For example, with page size 20 the receiver is asked for 21 rows; getting 21 back means
        // another page exists, while 20 or fewer means this is the last page.
        final boolean hasMore = searchResults.size() > pageable.getPageSize();

        return Result.success(new SearchResultEntity(resultMap, hasMore));
    }

    /**
     * Enriches search hits with display-only metrics that depend on the calling user's access rights:
     * direct child counts for folders and total file sizes for datarooms are computed only for items the user
     * may access. Each metric is fetched as one batch over the relevant ids on the current page.
     * Files are returned unchanged; inaccessible folders and datarooms get null metrics.
     */
    private List<SearchResultItemEntity> withFolderAndDataroomMetrics(
            List<SearchResultItemEntity> searchResults,
            Set<DataroomId> coveredDataroomIds,
            Set<FolderId> coveredFolderIds
    ) {
        // A folder is covered when its dataroom is granted whole or when it is itself a granted
        // folder or listed subfolder; ancestors that only lie on the path do not qualify.
        final Set<UUID> coveredFolderItemIds = searchResults.stream()
                .filter(it -> it.getType() == SearchResultItemType.FOLDER)
                .filter(it -> coveredDataroomIds.contains(DataroomId.from(it.getContainingDataroomId()))
                        || coveredFolderIds.contains(FolderId.from(it.getId())))
                .map(SearchResultItemEntity::getId)
                .collect(Collectors.toSet());
        // Only datarooms granted as a whole are covered, so a folder grant inside a dataroom
        // leaves that dataroom's size null.
        final Set<UUID> coveredDataroomItemIds = idsOfType(searchResults, SearchResultItemType.DATAROOM).stream()
                .filter(it -> coveredDataroomIds.contains(DataroomId.from(it)))
                .collect(Collectors.toSet());
        // Empty sets skip the batch call entirely. The processor is keyed by string ids, so UUIDs
        // are converted here and converted again for the lookup below.
        final Map<String, Integer> folderChildCountsById = coveredFolderItemIds.isEmpty()
                ? Map.of()
                : directChildCountBatchProcessor.countDirectChildrenByParentIds(
                coveredFolderItemIds.stream().map(UUID::toString).collect(Collectors.toSet())
        );
        // The map is keyed by FilesDetail parent id; two details with the same parent id would
        // make Collectors.toMap throw IllegalStateException.
        final Map<UUID, Long> dataroomSizesById = coveredDataroomItemIds.isEmpty()
                ? Map.of()
                : contentService.getFileDetailsForDatarooms(coveredDataroomItemIds.stream()
                                .map(DataroomId::from)
                                .toList())
                .stream()
                .collect(Collectors.toMap(FilesDetail::getParentId, FilesDetail::getTotalFileSize));

        return searchResults.stream()
                .map(it -> switch (it.getType()) {
                    // Folders never carry a size. A covered folder missing from the count map gets
                    // 0, and an uncovered folder gets null.
                    case FOLDER -> it.withSize(null)
                            .withDirectChildCount(
                                    coveredFolderItemIds.contains(it.getId()) ?
                                            folderChildCountsById.getOrDefault(it.getId().toString(), 0) :
                                            null);
                    // A covered dataroom missing from the size map gets 0L, and an uncovered
                    // dataroom gets null.
                    case DATAROOM -> it.withSize(
                            coveredDataroomItemIds.contains(it.getId()) ?
                                    dataroomSizesById.getOrDefault(it.getId(), 0L) :
                                    null);
                    // The switch expression has no default branch, so a new SearchResultItemType
                    // constant will not compile here until it is handled.
                    case FILE -> it;
                })
                .toList();
    }

    /**
     * Collects the ids of hits of the given type; duplicate ids collapse.
     */
    private static Set<UUID> idsOfType(List<SearchResultItemEntity> searchResults, SearchResultItemType type) {
        return searchResults.stream()
                .filter(it -> it.getType() == type)
                .map(SearchResultItemEntity::getId)
                .collect(Collectors.toSet());
    }

    /**
     * For each folder grant, gathers the granted folder, its listed subfolders and all its
     * ancestors, then flattens them into one set; for example, a grant on F under root R with
     * subfolder S yields {R, F, S}.
     */
    private Collection<FolderId> getAncestorAndDescendents(List<ForFolderAssignedAccessRole> folderAccessRoles) {
        return folderAccessRoles.stream()
                .map(it -> {
                    final var parents = parentFolders(it.getForFolder());
                    final var subFolders = it.getSubFolders();

                    final var folderIds = new HashSet<>(parents);
                    folderIds.add(it.getForFolder());
                    folderIds.addAll(subFolders);
                    return folderIds;
                })
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

    /**
     * Calls Ancestors.getAllAncestors once per folder grant, so cost grows with the number of
     * grants; each returned id is wrapped with FolderId.from.
     */
    private Set<FolderId> parentFolders(FolderId forFolderId) {
        return ancestors.getAllAncestors(forFolderId).stream()
                .map(FolderId::from)
                .collect(Collectors.toSet());
    }

    /**
     * The path lookup starts from the parent folder, and top-level items with no parent fall back
     * to their containing dataroom id.
     */
    private UUID retrieveParentId(SearchResultItemEntity searchResultItemEntity) {
        return searchResultItemEntity.getParent() == null ?
                searchResultItemEntity.getContainingDataroomId() :
                searchResultItemEntity.getParent();
    }

}
