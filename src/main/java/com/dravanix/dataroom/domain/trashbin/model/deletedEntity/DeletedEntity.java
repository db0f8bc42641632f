/*
 * Describes an item moved to the trash bin: its id, whether it is a data room, folder or file, its
 * name, and both its readable and id-based original paths. Each factory fixes the type for its
 * kind. The data room that owns the item is read from the id-based path, not the readable one.
 */
package com.dravanix.dataroom.domain.trashbin.model.deletedEntity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.trashbin.model.DeletedEntityId;
import com.dravanix.dataroom.domain.trashbin.model.TrashBinEntityType;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;

import java.util.Optional;
import java.util.UUID;

public record DeletedEntity(DeletedEntityId deletedEntityId, TrashBinEntityType type, FileSystemCompatibleName entryName,
                            DataroomContentPath originalPath, DataroomContentPath originalUuidPath) {
  public static DeletedEntity folder(UUID folderUuid, FileSystemCompatibleName folderName, DataroomContentPath originalPath,
                                     DataroomContentPath originalUuidPath) {
    return new DeletedEntity(new DeletedEntityId(folderUuid), TrashBinEntityType.FOLDER, folderName, originalPath, originalUuidPath);
  }

  public static DeletedEntity dataroom(UUID dataRoomUuid, FileSystemCompatibleName dataroomName,
                                       DataroomContentPath originalPath,
                                       DataroomContentPath originalUuidPath) {
    return new DeletedEntity(new DeletedEntityId(dataRoomUuid), TrashBinEntityType.DATAROOM, dataroomName, originalPath, originalUuidPath);
  }

  /**
   * The parameter called folderName holds the file's name and fills entryName.
   */
  public static DeletedEntity file(UUID fileUuid, FileSystemCompatibleName folderName,
                                   DataroomContentPath originalPath, DataroomContentPath originalUuidPath) {
    return new DeletedEntity(new DeletedEntityId(fileUuid), TrashBinEntityType.FILE, folderName, originalPath, originalUuidPath);
  }

  /**
   * Empty when the id-based path yields no data room id.
   */
  public Optional<DataroomId> getDataroom() {
    return originalUuidPath.getDataroomId();
  }

  /**
   * For entities built by the factories, exactly one of these three checks is true.
   */
  public boolean isDataroom() {
    return type == TrashBinEntityType.DATAROOM;
  }

  public boolean isFolder() {
    return type == TrashBinEntityType.FOLDER;
  }

  public boolean isFile() {
    return type == TrashBinEntityType.FILE;
  }
}
