/*
 * For an encrypted dataroom, walks every file id in it page by page, in descending fileId order,
 * and publishes one DeletionOfUserFileEncryptedKeysForUserRequested event per page for the given
 * user. When the dataroom is missing or not encrypted, nothing is published.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForUserRequested;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Set;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;

@AllArgsConstructor
public class AllAccessesOfUserToDataroomRevokedHandler {

    private final int pageSize;
    private final Datarooms datarooms;
    private final Files files;
    private final DomainEventPublisher domainEventPublisher;

    public void handle(SecutransferUserId userId, DataroomId dataroomId) {
        datarooms.findBy(dataroomId)
            .filter(Dataroom::isEncrypted)
            .ifPresent(dataroom -> {
                // The page index stays 0 on every query; later pages are reached by passing the
                // previous page's last id as a cursor, not by advancing the page number.
                var pageable = PageRequest.of(0, pageSize, Sort.by("fileId").descending());
                FileId lastFileId;
                // null is passed as the after-id for the first page.
                Set<FileId> fileIds = files.findPageOfIdsInDataroomAfter(dataroomId, null, pageable);
                // Each further page starts after the last id of the previous one
                while (!fileIds.isEmpty()) {
                    domainEventPublisher.publish(DeletionOfUserFileEncryptedKeysForUserRequested.now(userId, fileIds));
                    // The cursor is the last element in the Set's iteration order, so it is the
                    // lowest id of the page only if the returned Set keeps the query's order.
                    lastFileId = lastFileId(fileIds);
                    fileIds = files.findPageOfIdsInDataroomAfter(dataroomId, lastFileId, pageable);
                }
            });
    }

    /**
     * The reduce keeps the final element seen. orElseThrow would throw NoSuchElementException on
     * an empty set, but the loop guard only calls this with a non-empty page.
     */
    private static FileId lastFileId(Set<FileId> fileIds) {
        return fileIds.stream()
            .reduce((previous, current) -> current)
            .orElseThrow();
    }

}
