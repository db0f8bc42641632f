/*
 * After a file is deleted, this asks for the file's per-user encrypted keys to be deleted by
 * publishing a request event. A file whose parent is orphaned always triggers the request;
 * otherwise the request goes out only when the containing dataroom still exists and is encrypted.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.e2ee.domain.files.model.DeletionOfUserFileEncryptedKeysForFileRequested;

import java.util.Optional;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FileDeletedHandler {

  private final Datarooms datarooms;
  private final DomainEventPublisher domainEventPublisher;

  public void handle(FileId fileId, ParentId parentId) {
    // With an orphaned parent the dataroom is never looked up, so no encryption check happens on
    // this path.
    if (parentId.getOrphanedId().isPresent()) {
      domainEventPublisher.publish(DeletionOfUserFileEncryptedKeysForFileRequested.now(fileId.getId()));
    } else {
      // If the dataroom can no longer be found, nothing is published and the keys are left alone.
      Optional<Dataroom> dataroom = datarooms.findBy(parentId.getInDataroomId());
      if (dataroom.isPresent() && dataroom.get().isEncrypted()) {
        domainEventPublisher.publish(DeletionOfUserFileEncryptedKeysForFileRequested.now(fileId.getId()));
      }
    }
  }
}
