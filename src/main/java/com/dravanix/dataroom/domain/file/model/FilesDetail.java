/*
 * Running total of file count and byte size under one parent id. from starts both totals at zero,
 * and addFilesDetail folds another instance's totals into this one while keeping this parentId.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
@Getter
@Setter
public class FilesDetail {
    UUID parentId;
    long totalFileCount;
    long totalFileSize;

    public static FilesDetail from(UUID folderId) {
        return new FilesDetail(folderId, 0L, 0L);
    }

    /**
     * Only this instance changes and sub is only read. The long additions wrap silently on
     * overflow.
     */
    public void addFilesDetail(FilesDetail sub) {
        this.addToTotalFileCount(sub.getTotalFileCount());
        this.addToTotalFileSize(sub.getTotalFileSize());
    }

    private void addToTotalFileCount(long totalFileCount) {
        this.totalFileCount += totalFileCount;
    }

    private void addToTotalFileSize(long totalFileSize) {
        this.totalFileSize += totalFileSize;
    }
}
