/*
 * Resolves fileInformation on File objects by queuing the file's id in fileInformationDataLoader.
 * That loader is also used for content items and file versions, so all these lookups share one
 * batch and one per-request cache.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.file.graphql.FileGraphQlView;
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
public class FileInformationDataFetcherForFile {

    @DgsData(parentType = "File", field = "fileInformation")
    public CompletableFuture<FileInformationGraphQlView> fileInformation(DgsDataFetchingEnvironment fetchingEnvironment) {
        FileGraphQlView file = fetchingEnvironment.getSource();

        DataLoader<UUID, FileInformationGraphQlView> dataLoader = fetchingEnvironment.getDataLoader("fileInformationDataLoader");
        // The result is whatever the loader maps for this UUID, or null when the batch returned no
        // entry for it.
        return dataLoader.load(UUID.fromString(file.getId()));
    }
}
