/*
 * Receives file-deleted events and passes the file id and the file's former parent id to the
 * deleted-file handler, with the listener method marked DataroomAsync.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.file.model.FileDeleted;

import lombok.AllArgsConstructor;

import org.springframework.context.event.EventListener;

@AllArgsConstructor
public class FileDeletedListener {

  private final FileDeletedHandler fileDeletedHandler;

  @DataroomAsync
  @EventListener
  public void listenFor(FileDeleted fileDeleted) {
    fileDeletedHandler.handle(fileDeleted.fileId(), fileDeleted.getParentId());
  }
}
