/*
 * Resolves fileInformation on DataroomContentItem and FileVersion objects. Folders are answered
 * directly, and every other item's id goes to fileInformationDataLoader, which batches the keys
 * and fills in the chunking details. Both methods share that loader with the File fetcher, so all
 * their ids end up in the same batch.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroomcontentview.DataroomContentType;
import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionGraphQlView;
import com.dravanix.dataroom.domain.filecontent.graphql.FileInformationGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

import org.dataloader.DataLoader;

@AllArgsConstructor
@DgsComponent
public class FileInformationDataFetcherForDataroomContentItem {

    @DgsData(parentType = "DataroomContentItem", field = "fileInformation")
    public CompletableFuture<FileInformationGraphQlView> fileInformation(DgsDataFetchingEnvironment fetchingEnvironment) {
        DataroomContentItemGraphQlView file = fetchingEnvironment.getSource();

        // Any type other than FOLDER, including FILE, goes on to the loader.
        if (file.getType().equals(DataroomContentType.FOLDER)) {
            // Folders don't have chunked files
            return CompletableFuture.completedFuture(FileInformationGraphQlView.from(false, null));
        }

        // If the loader's batch has no entry for this id, the future completes with null.
        DataLoader<UUID, FileInformationGraphQlView> dataLoader = fetchingEnvironment.getDataLoader("fileInformationDataLoader");
        return dataLoader.load(UUID.fromString(file.getId()));
    }

    @DgsData(parentType = "FileVersion", field = "fileInformation")
    public CompletableFuture<FileInformationGraphQlView> fileInformationOfFileVersion(DgsDataFetchingEnvironment fetchingEnvironment) {
        final FileVersionGraphQlView source = fetchingEnvironment.getSource();

        DataLoader<UUID, FileInformationGraphQlView> dataLoader = fetchingEnvironment.getDataLoader("fileInformationDataLoader");
        // A FileVersion is never checked for its type; its id always goes to the loader.
        return dataLoader.load(UUID.fromString(source.getId().toString()));
    }
}
