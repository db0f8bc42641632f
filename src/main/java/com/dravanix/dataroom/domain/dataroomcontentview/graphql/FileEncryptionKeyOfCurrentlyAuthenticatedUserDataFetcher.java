/*
 * Resolves userFileEncryptedKey for DataroomContentItem and FileVersion objects by handing each
 * parent's id to the same named DataLoader. Keys from both parent types are therefore collected
 * and loaded together in one batch per request. Each method returns the loader's future instead of
 * a value.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql;

import com.dravanix.dataroom.domain.file.graphql.fileversion.FileVersionGraphQlView;
import com.dravanix.e2ee.domain.files.graphql.UserFileEncryptedKeyGraphQlView;
import com.netflix.graphql.dgs.DgsComponent;
import com.netflix.graphql.dgs.DgsData;
import com.netflix.graphql.dgs.DgsDataFetchingEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import lombok.AllArgsConstructor;

import org.dataloader.DataLoader;

@DgsComponent
@AllArgsConstructor
public class FileEncryptionKeyOfCurrentlyAuthenticatedUserDataFetcher {

    @DgsData(parentType = "DataroomContentItem", field = "userFileEncryptedKey")
    public CompletableFuture<UserFileEncryptedKeyGraphQlView> userFileEncryptedKey(DgsDataFetchingEnvironment fetchingEnvironment) {
        final DataroomContentItemGraphQlView dataroomContentItemGraphQlView = fetchingEnvironment.getSource();
        final DataLoader<UUID, UserFileEncryptedKeyGraphQlView> dataLoader = fetchingEnvironment.getDataLoader("userFileEncryptedKeyOfCurrentlyAuthenticatedUserDataLoader");

        // The content item's id is already a string; a malformed one makes UUID.fromString throw
        // IllegalArgumentException.
        return dataLoader.load(UUID.fromString(dataroomContentItemGraphQlView.getId()));
    }

    @DgsData(parentType = "FileVersion", field = "userFileEncryptedKey")
    public CompletableFuture<UserFileEncryptedKeyGraphQlView> userFileEncryptedKeyForFileVersion(DgsDataFetchingEnvironment fetchingEnvironment) {
        final FileVersionGraphQlView source = fetchingEnvironment.getSource();
        final DataLoader<UUID, UserFileEncryptedKeyGraphQlView> dataLoader = fetchingEnvironment.getDataLoader("userFileEncryptedKeyOfCurrentlyAuthenticatedUserDataLoader");
        // The FileVersion id is turned into a string and parsed back, so it can serve as a UUID
        // key in the same loader as the content items.
        return dataLoader.load(UUID.fromString(source.getId().toString()));
    }

}
