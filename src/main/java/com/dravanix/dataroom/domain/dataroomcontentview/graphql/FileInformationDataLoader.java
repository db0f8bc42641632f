/*
 * Batch-loads chunking information for a set of file UUIDs on behalf of the fileInformation
 * fetchers. load reads the current user from the batch environment and then moves the work onto
 * the DGS executor. There the UUIDs become FileIds, DetermineChunkInformationService reports each
 * file's chunk state, and each state is mapped to a view keyed by the plain UUID.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.commons.graphql.CurrentlyAuthenticatedGraphQlUser;
import com.dravanix.dataroom.domain.filecontent.application.DetermineChunkInformationService;
import com.dravanix.dataroom.domain.filecontent.graphql.FileInformationGraphQlView;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkInformation;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.netflix.graphql.dgs.DgsDataLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.stream.Collectors;

import org.dataloader.BatchLoaderEnvironment;
import org.dataloader.MappedBatchLoaderWithContext;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.task.AsyncTaskExecutor;

@DgsDataLoader(name = "fileInformationDataLoader")
public class FileInformationDataLoader implements MappedBatchLoaderWithContext<UUID, FileInformationGraphQlView> {

    private final DetermineChunkInformationService determineChunkInformationService;
    private final AsyncTaskExecutor executor;

    public FileInformationDataLoader(DetermineChunkInformationService determineChunkInformationService,
                                     @Qualifier("dgsAsyncTaskExecutor") AsyncTaskExecutor executor) {
        this.determineChunkInformationService = determineChunkInformationService;
        this.executor = executor;
    }

    @Override
    public CompletionStage<Map<UUID, FileInformationGraphQlView>> load(Set<UUID> fileUuids, BatchLoaderEnvironment batchLoaderEnvironment) {
        // The user is resolved from the batch environment before the work leaves this thread.
        SecutransferUser currentlyLoggedInUser = CurrentlyAuthenticatedGraphQlUser.from(batchLoaderEnvironment);

        return CompletableFuture.supplyAsync(() -> loadFileInformationsForFileUuids(fileUuids, currentlyLoggedInUser), executor);
    }

    HashMap<UUID, FileInformationGraphQlView> loadFileInformationsForFileUuids(Set<UUID> fileUuids, SecutransferUser currentlyLoggedInUser) {
        final HashMap<UUID, FileInformationGraphQlView> result = new HashMap<>();
        final Set<FileId> fileIds = fileUuids.stream().map(FileId::from).collect(Collectors.toSet());
        final Map<FileId, FileContentChunkInformation> stringFileContentChunkInformationMap = determineChunkInformationService.determineChunkInformationForFiles(fileIds);
        // Only files present in the service's map get an entry; any UUID it omits is absent from
        // the result and resolves to null in the loader. The switch has no default, so it compiles
        // only while these three cases cover every kind of FileContentChunkInformation, and a new
        // kind needs a case here.
        stringFileContentChunkInformationMap.forEach((key, value) -> result.put(key.getId(), switch (value) {
            // A file that is not chunked is reported as false with no chunk size.
            case FileContentChunkInformation.NotChunked notChunkedFileContentInformation ->
                    FileInformationGraphQlView.from(false, null);
            // Both chunked layouts report true with the same chunk size in bytes, so a client
            // cannot tell segments from a single storage slot.
            case FileContentChunkInformation.ChunkedSegments(ChunkSize chunkSize) ->
                    FileInformationGraphQlView.from(true, chunkSize.getSizeInByte());
            case FileContentChunkInformation.ChunkedSingleStorageSlot(ChunkSize chunkSize) ->
                    FileInformationGraphQlView.from(true, chunkSize.getSizeInByte());
        }));
        return result;
    }
}
