/*
 * Immutable GraphQL view of whether a file is chunked; isChunked must be non-null, chunkSize may
 * be null.
 */
package com.dravanix.dataroom.domain.filecontent.graphql;

import lombok.NonNull;
import lombok.Value;

@Value
public class FileInformationGraphQlView {
    @NonNull
    Boolean isChunked;
    Long chunkSize;

    public static FileInformationGraphQlView from(Boolean isChunked, Long chunkSize) {
        return new FileInformationGraphQlView(isChunked, chunkSize);
    }
}
