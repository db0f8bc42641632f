/*
 * GraphQL input describing one file to share, which from() turns into the application-level
 * ShareFileInput carrying the same five values.
 */
package com.dravanix.dataroom.domain.file.graphql;

import com.dravanix.dataroom.domain.file.application.ShareFileInput;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;

import lombok.Getter;
import lombok.NonNull;

public class ShareFileGraphqlInput {

    @Getter @NonNull private String name;
    @Getter private long size;
    @Getter private long fileSystemLastModified;
    @Getter private UploadStrategy uploadStrategy;
    @Getter private UploadSource uploadSource;

    /**
     * Builds a new ShareFileInput on every call, copying the fields in declaration order, with
     * size passed as the second argument.
     */
    public ShareFileInput from() {
        return new ShareFileInput(name, size, fileSystemLastModified, uploadStrategy, uploadSource);
    }

}
