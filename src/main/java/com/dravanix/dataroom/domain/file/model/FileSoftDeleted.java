/*
 * Event recording a soft deletion of a file, built by now from the deletion trigger and a file
 * snapshot. The ItemSoftDeleted and FileEvent accessors read through to those two objects. The
 * file supplies the deleted item, its id and its information, while the trigger supplies the
 * actor, whether that actor caused the deletion directly, and the deletion id.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.ItemDTO;
import com.dravanix.dataroom.domain.commons.model.ItemSoftDeleted;
import com.dravanix.dataroom.domain.commons.model.actor.Actor;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileSoftDeleted implements FileEvent, ItemSoftDeleted {
  @NonNull
  UUID eventId = UUID.randomUUID();
  @NonNull
  UniformPreciseTime when;
  @NonNull
  DeletionTrigger trigger;
  @NonNull
  FileDTO file;

  public static FileSoftDeleted now(DeletionTrigger trigger, FileDTO file) {
    return new FileSoftDeleted(
        UniformPreciseTime.now(),
        trigger,
        file
    );
  }

  /**
   * Returns the whole file snapshot, which is a FileDTO and so serves as the generic ItemDTO.
   */
  @Override
  public ItemDTO getDeletedItem() {
    return file;
  }

  @Override
  public UUID getFileId() {
    return file.fileId();
  }

  public FileInformation getFileInformation() {
    return file.fileInformation();
  }

  public boolean isDirectlyTriggeredByActor() {
    return trigger.isDirectlyTriggeredByActor();
  }

  public Actor getActor() {
    return trigger.getActor();
  }

  @Override
  public DeletionId getDeletionId() {
    return trigger.getDeletionId();
  }
}
