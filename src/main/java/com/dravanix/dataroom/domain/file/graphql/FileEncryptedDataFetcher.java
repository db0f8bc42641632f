/*
 * Resolves the encrypted field of the GraphQL File type. It reads the dataroom id from the parent
 * FileGraphQlView and asks the datarooms data loader for that dataroom, answering with its
 * encryption flag.
 */
package com.dravanix.dataroom.domain.file.graphql;

import static lombok.AccessLevel.PUBLIC;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;

@DgsComponent
@NoArgsConstructor(access = PUBLIC)
public class FileEncryptedDataFetcher {

    @DgsData(parentType = "File")
    public CompletableFuture<Boolean> encrypted(final DgsDataFetchingEnvironment dfe) {
        final UUID dataroomId = dfe.<FileGraphQlView>getSource().getDataroomId();
        // A file with no dataroom id resolves to null rather than calling the loader.
        if (dataroomId == null) return CompletableFuture.completedFuture(null);
        // The loader is looked up by the name "datarooms", so it must be registered under exactly
        // that key.
        final var dataroomsDataLoader = dfe.<UUID, DataroomGraphQlView>getDataLoader("datarooms");
        return dataroomsDataLoader
                .load(dataroomId)
                .thenApply(DataroomGraphQlView::isEncrypted);
    }
}
