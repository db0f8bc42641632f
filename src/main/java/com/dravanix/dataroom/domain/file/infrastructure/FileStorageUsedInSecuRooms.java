/*
 * Reports a user's data room storage use as the summed transfer size of the files that user
 * shared, counting every file whose state is anything but DELETED.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.file.model.FileState;
import com.dravanix.dataroom.domain.filecontent.model.StorageUsedInSecuRooms;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
class FileStorageUsedInSecuRooms implements StorageUsedInSecuRooms {
    private final FileEntityRepository fileEntityRepository;

    @Override
    public long byUser(SecutransferUserId user) {
        return fileEntityRepository.sumTransferSizeBySharerAndStateNot(user.getId(), FileState.DELETED);
    }
}
