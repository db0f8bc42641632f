/*
 * Batch loader behind the activities field. It takes the set of file version set ids gathered in
 * one dispatch and asks the authorization-aware activity service for each one's activities. It
 * then resolves the full names of all users involved in one repository call and turns every
 * activity into a view. The work runs on the named async executor, and user and paging are read
 * from the batch environment before the background task is submitted. Keys the service refuses are
 * absent from the returned map.
 */
package com.dravanix.dataroom.domain.activity.graphql;

import com.dravanix.dataroom.domain.activity.application.ViewFileActivitiesIfAuthorized;
import com.dravanix.dataroom.domain.activity.model.fileactivity.UnifiedFileActivityDTO;
import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroomcontentview.graphql.pagination.PageInputGraphQlPage;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;
import org.springframework.data.domain.Pageable;

@DgsDataLoader(name = FileActivitiesDataLoader.NAME)
@Log4j2
public class FileActivitiesDataLoader implements MappedBatchLoaderWithContext<UUID, List<FileActivityGraphQlView>> {

    /**
     * Registration name; the data fetcher looks the loader up by this same constant.
     */
    public static final String NAME = "fileActivitiesDataLoader";

    private final ViewFileActivitiesIfAuthorized viewFileActivitiesIfAuthorized;
    private final SecutransferUsers secutransferUsers;
    private final AsyncTaskExecutor executor;

    public FileActivitiesDataLoader(ViewFileActivitiesIfAuthorized viewFileActivitiesIfAuthorized,
                                    SecutransferUsers secutransferUsers,
                                    @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.viewFileActivitiesIfAuthorized = viewFileActivitiesIfAuthorized;
        this.secutransferUsers = secutransferUsers;
        this.executor = executor;
    }

    /**
     * Keys whose lookup is not a Right, for example when the user may not view that file, are
     * dropped here, so the loader resolves them to null rather than to an empty list. Names are
     * resolved once across all kept keys before the per-key views are built.
     */
    Map<UUID, List<FileActivityGraphQlView>> getFileActivitiesGraphQlViewHashMap(
            Set<UUID> fileVersionSetId,
            SecutransferUser currentlyLoggedInUser,
            Pageable pagination) {

        var activitiesByFile = fileVersionSetId.stream()
                .map(item -> Map.entry(item, viewFileActivitiesIfAuthorized.viewFileActivityIfAuthorized(FileVersionSetId.from(item), currentlyLoggedInUser.getId(), pagination)))
                .filter(entry -> entry.getValue().isRight())
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get()));

        var fullNamesByUserId = findFullNames(activitiesByFile.values());

        return activitiesByFile.entrySet().stream()
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        item -> toGraphQlViews(item.getValue(), fullNamesByUserId)
                ));
    }

    /**
     * Collects the distinct non-null user ids from every activity of every file, then loads those
     * users in one call and keys their full names by raw UUID. A user the repository does not
     * return has no entry, which later yields a null full name.
     */
    private Map<UUID, SecutransferUserFullName> findFullNames(Collection<Map<FileId, List<UnifiedFileActivityDTO>>> activitiesByFile) {
        var userIds = activitiesByFile.stream()
                .flatMap(entry -> entry.values().stream())
                .flatMap(Collection::stream)
                .map(UnifiedFileActivityDTO::getUserId)
                .filter(Objects::nonNull)
                .map(SecutransferUserId::from)
                .collect(Collectors.toSet());

        // Skips the repository call when no activity carries a user id.
        if (userIds.isEmpty()) {
            return Map.of();
        }

        return secutransferUsers.findAllById(userIds)
                .stream()
                .collect(Collectors.toMap(item -> item.getId().getId(), SecutransferUser::getFullName));
    }

    /**
     * Flattens the activities of all files in the map into one list, tagging each view with the
     * file id it came from; unknown activity types are removed after being logged.
     */
    private List<FileActivityGraphQlView> toGraphQlViews(Map<FileId, List<UnifiedFileActivityDTO>> activitiesByFileVersionSetId, Map<UUID, SecutransferUserFullName> fullNamesByUserId) {
        return activitiesByFileVersionSetId.entrySet()
                .stream()
                .flatMap(entry -> entry.getValue()
                        .stream()
                        .map(activity -> toGraphQlView(entry.getKey(), activity, fullNamesByUserId))
                ).filter(item -> item.getActivityType() != FileActivityGraphQlType.UNKNOWN_ACTIVITY)
                .toList();
    }

    private FileActivityGraphQlView toGraphQlView(FileId fileId, UnifiedFileActivityDTO it, Map<UUID, SecutransferUserFullName> fullNamesByUserId) {
        var graphQLView = FileActivityGraphQlView.from(fileId, it, it.getUserId() != null ? fullNamesByUserId.get(it.getUserId()) : null);
        // Logged here so the raw type string is still visible; the caller then drops this view.
        if (graphQLView.getActivityType() == FileActivityGraphQlType.UNKNOWN_ACTIVITY) {
            log.warn("Unknown activity type: {}", it.getType());
        }
        return graphQLView;
    }

    @Override
    public CompletionStage<Map<UUID, List<FileActivityGraphQlView>>> load(Set<UUID> fileUuids, BatchLoaderEnvironment batchLoaderEnvironment) {
        // Only the key context of the first key is read, so that key's page input applies to every
        // key in the batch. The context must be a PageInputGraphQlPage or null, and without one
        // the activities are not paged.
        var page = (PageInputGraphQlPage) batchLoaderEnvironment.getKeyContextsList().get(0);
        var pagination = page != null ? page.toPageable("happenedAt") : Pageable.unpaged();
        var currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);
        return CompletableFuture.supplyAsync(() -> getFileActivitiesGraphQlViewHashMap(fileUuids, currentlyLoggedInUser, pagination), executor);
    }
}
