/*
 * Pairs an action name with a file or folder so that the action can be authorized against a parent
 * target.
 */
package com.dravanix.dataroom.domain.dataroomcontent.model.actions;

import com.dravanix.dataroom.domain.commons.model.Action;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.folder.model.Folder;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DataroomContentAction implements Action {
  public static DataroomContentAction of(
      DataroomContentActionName name, DataroomContent dataroomContent) {
    return new DataroomContentAction(name, dataroomContent);
  }

  @NonNull DataroomContentActionName name;
  @NonNull DataroomContent content;

  /**
   * A file is authorized against the parent it sits in, and a folder against itself as a parent;
   * any other content type throws IllegalStateException, so a new kind of content needs its own
   * branch here.
   */
  @Override
  public ParentId getTarget() {
    if (content instanceof File file) {
      return file.getParentId();
    }
    if (content instanceof Folder folder) {
      return folder.asParentId();
    }

    throw new IllegalStateException(
        "Cannot authorize dataroom content of type %s".formatted(content.getClass().getName()));
  }
}
