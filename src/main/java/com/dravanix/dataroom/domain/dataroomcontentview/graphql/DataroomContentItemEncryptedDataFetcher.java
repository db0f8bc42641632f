/*
 * Resolves the encrypted field of DataroomContentItem by loading the item's dataroom through the
 * data loader named "datarooms" and reading its encrypted flag.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.dataroom.graphql.DataroomGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.NoArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@NoArgsConstructor
public class DataroomContentItemEncryptedDataFetcher {

    @DgsData(parentType = "DataroomContentItem")
    public CompletableFuture<Boolean> encrypted(DgsDataFetchingEnvironment dataFetchingEnvironment) {
        final DataroomContentItemGraphQlView view = (DataroomContentItemGraphQlView) dataFetchingEnvironment.getSource();

        // Items without a dataroom id resolve to null rather than false.
        if (view.getDataroomId() == null) {
            return CompletableFuture.completedFuture(null);
        }

        final DataLoader<UUID, DataroomGraphQlView> loader = dataFetchingEnvironment.getDataLoader("datarooms");
        // The id string must be in UUID form; UUID.fromString throws IllegalArgumentException
        // otherwise.
        return loader.load(UUID.fromString(view.getDataroomId())).thenApply(DataroomGraphQlView::isEncrypted);
    }
}
