/*
 * Resolves user-related GraphQL fields of dataroom content items, datarooms and file versions into
 * display-name views. Single-user fields take a user UUID from the parent source object and pass
 * it to the shared "secutransferUserDetail" data loader through loadDisplayName, so lookups across
 * many parent objects in one query are batched. Owner sets are instead computed right away through
 * DetermineOwners and wrapped in already-completed futures. Fields that do not apply to an item's
 * content type resolve to null.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.application.DetermineOwners;
import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionGraphQlView;
import com.dravanix.dataroom.domain.folder.model.FolderId;
import com.dravanix.user.domain.user.graphql.SecutransferUserDisplayNameGraphQlView;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@RequiredArgsConstructor
public class SecutransferUserDisplayNameDataFetcher {

    /**
     * Supplies the owner lists for the two owners fields; it is called synchronously on the
     * fetching thread, unlike the display-name lookups, which go through the data loader.
     */
    private final DetermineOwners determineOwners;

    @DgsData(parentType = "DataroomContentItem", field = "sharerDisplayName")
    public CompletableFuture<SecutransferUserDisplayNameGraphQlView> sharerDisplayName(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        // The returned user is discarded; this call is made first in every fetcher here, before
        // the source object is read.
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var dataroomContentItemGraphQlView = (DataroomContentItemGraphQlView) dgsDataFetchingEnvironment.getSource();
        // Folders carry no sharer display name, so a folder item resolves to null without queuing
        // a loader key; every other content type goes on to the lookup.
        if (dataroomContentItemGraphQlView.getType().equals(DataroomContentType.FOLDER)) {
            return CompletableFuture.completedFuture(null);
        }
        // The sharer value is parsed into a SecutransferUserId and its UUID becomes the loader
        // key.
        return loadDisplayName(dgsDataFetchingEnvironment, SecutransferUserId.from(dataroomContentItemGraphQlView.getSharer()).get().getId());
    }

    @DgsData(parentType = "DataroomContentItem", field = "createdBy")
    public CompletableFuture<SecutransferUserDisplayNameGraphQlView> createdByForFolders(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var dataroomContentItemGraphQlView = (DataroomContentItemGraphQlView) dgsDataFetchingEnvironment.getSource();
        // Mirror of the check in sharerDisplayName: only non-file items resolve createdBy, and for
        // them the item's sharer is the user that is looked up.
        if (dataroomContentItemGraphQlView.getType().equals(DataroomContentType.FILE)) {
            return CompletableFuture.completedFuture(null);
        }
        return loadDisplayName(dgsDataFetchingEnvironment, SecutransferUserId.from(dataroomContentItemGraphQlView.getSharer()).get().getId());
    }

    @DgsData(parentType = "Dataroom", field = "createdBy")
    public CompletableFuture<SecutransferUserDisplayNameGraphQlView> createdByForDatarooms(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // For datarooms the creator UUID is held on the view directly, so it is used as the key
        // without parsing.
        return loadDisplayName(dgsDataFetchingEnvironment, ((DataroomGraphQlView) dgsDataFetchingEnvironment.getSource()).getCreatedBy());
    }

    @DgsData(parentType = "Dataroom", field = "owners")
    public CompletableFuture<Set<SecutransferUserDisplayNameGraphQlView>> ownersOfDatarooms(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        // The view id is parsed into a DataroomId; an id that does not parse gives an empty
        // result, and the field then resolves to null rather than to an empty set.
        final var dataroomId = DataroomId.from(((DataroomGraphQlView) dgsDataFetchingEnvironment.getSource()).getId());
        if (dataroomId.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        // Each owner becomes a display-name view; collecting into a set drops views that compare
        // equal.
        return CompletableFuture.completedFuture(determineOwners.determineOwnersOfDataroom(dataroomId.get()).stream().map(SecutransferUserDisplayNameGraphQlView::from).collect(Collectors.toSet()));
    }

    @DgsData(parentType = "DataroomContentItem", field = "owners")
    public CompletableFuture<Set<SecutransferUserDisplayNameGraphQlView>> ownersOfFolders(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        final var dataroomContentItemGraphQlView = (DataroomContentItemGraphQlView) dgsDataFetchingEnvironment.getSource();
        // Files have no owners value; only non-file items go on to the owner lookup.
        if (dataroomContentItemGraphQlView.getType().equals(DataroomContentType.FILE)) {
            return CompletableFuture.completedFuture(null);
        }
        // Same parse-then-null rule as for datarooms, here with the item id read as a FolderId.
        final var folderId = FolderId.from(dataroomContentItemGraphQlView.getId());
        if (folderId.isEmpty()) {
            return CompletableFuture.completedFuture(null);
        }
        return CompletableFuture.completedFuture(determineOwners.determineOwnersOfFolder(folderId.get()).stream().map(SecutransferUserDisplayNameGraphQlView::from).collect(Collectors.toSet()));
    }

    @DgsData(parentType = "FileVersion", field = "sharerDisplayName")
    public CompletableFuture<SecutransferUserDisplayNameGraphQlView> sharerName(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment) {
        CurrentlyAuthenticatedGraphQlUser.from(dgsDataFetchingEnvironment);
        return loadDisplayName(dgsDataFetchingEnvironment, ((FileVersionGraphQlView) dgsDataFetchingEnvironment.getSource()).getSharer());
    }

    private static CompletableFuture<SecutransferUserDisplayNameGraphQlView> loadDisplayName(final DgsDataFetchingEnvironment dgsDataFetchingEnvironment, final UUID userId) {
        // The loader is looked up by name on each call; the returned future completes only when
        // the loader dispatches its batch, and all keys queued in the same pass are fetched
        // together.
        final DataLoader<UUID, SecutransferUserDisplayNameGraphQlView> dataLoader = dgsDataFetchingEnvironment.getDataLoader("secutransferUserDetail");
        return dataLoader.load(userId);
    }
}
