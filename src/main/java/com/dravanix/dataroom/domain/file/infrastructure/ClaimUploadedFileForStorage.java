/*
 * The data room's ClaimFile: the storage hands completed SECUROOMS uploads to ClaimUploadedFile,
 * with the stored file id taken as the data room file id.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.ClaimUploadedFile;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.storage.common.OwningContext;
import com.dravanix.storage.file.ClaimFile;
import com.dravanix.storage.file.StoredFileId;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
class ClaimUploadedFileForStorage implements ClaimFile {
    private final ClaimUploadedFile claimUploadedFile;

    @Override
    public OwningContext owner() {
        return OwningContext.SECUROOMS;
    }

    @Override
    public Result claim(StoredFileId fileId, long uploadedSizeInByte) {
        return claimUploadedFile.claim(FileId.from(fileId.id()), uploadedSizeInByte);
    }
}
