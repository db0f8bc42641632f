/*
 * The V1 content store's file contents: finalized contents are kept in FILECONTENT, failed ones are
 * removed, and every triggered event is published. Storage left is the usable space of the storage
 * folder; a user's usage is the quota setting against what the user's data room files take.
 */
package com.dravanix.dataroom.domain.filecontent.infrastructure;

import com.dravanix.dataroom.domain.filecontent.model.ByteSize;
import com.dravanix.dataroom.domain.filecontent.model.FileContent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContentEvent;
import com.dravanix.dataroom.domain.filecontent.model.FileContentFinalized;
import com.dravanix.dataroom.domain.filecontent.model.FileContentStorageSlotId;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadFailed;
import com.dravanix.dataroom.domain.filecontent.model.FileContents;
import com.dravanix.dataroom.domain.filecontent.model.StorageUsedInSecuRooms;
import com.dravanix.dataroom.domain.filecontent.model.UserFileContentStorageUsage;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository("fileContents")
@RequiredArgsConstructor
public class FileContentDatabaseRepository implements FileContents {

    private final FileContentEntityRepository fileContentEntityRepository;
    private final StorageUsedInSecuRooms storageUsedInSecuRooms;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Created on demand by hasSystemStorageLeftFor before its file store is queried.
     */
    @Value("${dravanix.storage.folder}")
    private Path storageFolder;

    /**
     * Reported as the maximum storage of every user, so all users share the same quota.
     */
    @Value("${dravanix.fileContent.userQuotaInByte}")
    private long userQuotaInByte;

    @Override
    public Optional<FileContent> findForFileInReview(FileId fileContentId) {
        // Same as the plain lookup: a file in review is found only if its FILECONTENT row exists.
        return findForFile(fileContentId);
    }

    @Override
    public Optional<FileContent> findForFile(FileId fileId) {
        // Empty when no FILECONTENT row has the file's id. Otherwise the stored slot id is paired
        // with the requested FileId.
        return fileContentEntityRepository.findById(fileId.getId())
                .map(entity -> new StoredFileContent(FileContentStorageSlotId.from(entity.getStorageSlotId()), fileId));
    }

    @Override
    @Transactional
    public FileContent trigger(FileContentEvent event) {
        // A finalized event saves a row keyed by the file id used for the name. Saving an id that
        // already exists replaces its storage slot.
        if (event instanceof FileContentFinalized finalized) {
            fileContentEntityRepository.save(new FileContentDatabaseEntity(
                    finalized.getFileIdUsedForName(), finalized.getAtStorageSlotId()));
        } else if (event instanceof FileContentAllocationFailed || event instanceof FileContentUploadFailed) {
            // A failed allocation or upload removes the row. Any other event type leaves
            // FILECONTENT unchanged.
            fileContentEntityRepository.deleteById(event.getFileIdUsedForName());
        }
        // Published for every event type after any row change, including events that touched no
        // row.
        domainEventPublisher.publish(event);
        // Built from the event alone, not from the row, so failed events also return a content
        // value.
        return new StoredFileContent(event.atStorageSlotId(), event.forFileId());
    }

    @Override
    public boolean hasSystemStorageLeftFor(ByteSize size) {
        try {
            // createDirectories creates a missing folder so getFileStore can resolve it. It does
            // nothing when the folder already exists.
            Files.createDirectories(storageFolder);
            // Equality counts as enough: with 100 bytes usable, a size of 100 passes and 101
            // fails.
            return Files.getFileStore(storageFolder).getUsableSpace() >= size.getSizeInByte();
        } catch (IOException e) {
            // I/O failures are rethrown unchecked instead of being reported as no space left.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public UserFileContentStorageUsage findStorageUsageByUser(SecutransferUserId userId) {
        // Usage in other products is always zero here. The used part is whatever
        // storageUsedInSecuRooms reports for this user.
        return new StorageUsage(userId, ByteSize.from(userQuotaInByte),
                ByteSize.from(storageUsedInSecuRooms.byUser(userId)), ByteSize.from(0));
    }

    /**
     * The component names match FileContent's getter names, so the record accessors serve as them.
     */
    private record StoredFileContent(FileContentStorageSlotId getAtStorageSlot, FileId getFileIdUsedForName)
            implements FileContent {
    }

    /**
     * Lombok getters supply the interface accessors, and all values are fixed at construction.
     */
    @Getter
    @RequiredArgsConstructor
    private static final class StorageUsage implements UserFileContentStorageUsage {
        private final SecutransferUserId byUser;
        private final ByteSize maxAvailableStorage;
        private final ByteSize storageUsedInSecuRooms;
        private final ByteSize storageUsedInOtherProducts;
    }
}
