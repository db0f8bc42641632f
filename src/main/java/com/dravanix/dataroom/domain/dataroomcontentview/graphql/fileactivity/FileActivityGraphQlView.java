/*
 * Immutable GraphQL projection of one file activity. The static factory flattens the domain
 * activity, copying out the file id, an epoch-millisecond timestamp, the file version number and
 * the optional dataroom id. The private helpers derive the author name, the email and the activity
 * type label from the activity's runtime class.
 */
package com.dravanix.dataroom.domain.dataroomcontentview.graphql.fileactivity;

import static io.vavr.API.$;
import static io.vavr.API.Case;

import com.dravanix.dataroom.domain.file.model.FileActivityType;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileDeletedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileUploadedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileViewedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.UserFileActivity;

import io.vavr.API;
import io.vavr.Predicates;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileActivityGraphQlView {
  /**
   * Lombok checks fields marked NonNull when the private constructor runs, so from throws if any
   * of them receives null.
   */
  @NonNull UUID fileId;
  @NonNull
  String fullName;
  @NonNull
  String email;
  long happenedAt;
  @NonNull
  String activityType;
  UUID dataroomId;
  long fileVersion;

  public static FileActivityGraphQlView from(FileActivity fileActivity) {
    String author = getAuthor(fileActivity);
    String email = getEmail(fileActivity);
    String fileActivityName = getFileActivityName(fileActivity);
    // happenedAt is stored as milliseconds since the epoch; for example, an instant one second
    // past the epoch becomes 1000.
    return new FileActivityGraphQlView(
        fileActivity.getFileId().getId(),
        author,
        email,
        fileActivity.getHappenedAt().getTime().toEpochMilli(),
        fileActivityName,
        getDataroomId(fileActivity),
        fileActivity.getFileVersion().getVersion());
  }

  private static String getFileActivityName(FileActivity fileActivity) {
    // Maps each of the four activity subclasses to the name of its FileActivityType constant; the
    // Vavr match throws for an activity of any other class.
    return API.Match(fileActivity).of(
        Case($(Predicates.instanceOf(FileViewedByUserActivity.class)),
            FileActivityType.VIEW.name()),
        Case($(Predicates.instanceOf(FileDownloadedByUserActivity.class)),
            FileActivityType.DOWNLOAD.name()),
        Case($(Predicates.instanceOf(FileUploadedByUserActivity.class)),
            FileActivityType.UPLOAD.name()),
        Case($(Predicates.instanceOf(FileDeletedByUserActivity.class)),
            FileActivityType.DELETE.name())
    );
  }

  private static UUID getDataroomId(FileActivity fileActivity) {
    // A missing dataroom id yields a null dataroomId, the one UUID field allowed to be null.
    return fileActivity.getDataroomId() != null
        ? fileActivity.getDataroomId().getId()
        : null;
  }

  private static String getAuthor(FileActivity fileActivity) {
    // Only UserFileActivity instances carry a full name; any other activity gives null here.
    if (fileActivity instanceof UserFileActivity) {
      return ((UserFileActivity) fileActivity).getFullName().getFullName();
    }

    return null;
  }

  private static String getEmail(FileActivity fileActivity) {
    if (fileActivity instanceof UserFileActivity) {
      return ((UserFileActivity) fileActivity).getEmail().getEmail();
    }

    return null;
  }

}
