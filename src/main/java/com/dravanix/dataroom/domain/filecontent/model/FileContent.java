/*
 * Minimal view of stored file content: the storage slot that holds it and the file id used for
 * naming.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import com.dravanix.domain.commons.model.FileId;

public interface FileContent {
    FileContentStorageSlotId getAtStorageSlot();

    FileId getFileIdUsedForName();
}
