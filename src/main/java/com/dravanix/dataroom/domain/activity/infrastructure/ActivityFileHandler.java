/*
 * Turns file events into stored activity records. Download, preview and upload or edit events each
 * look up the dataroom name, resolve the content path and the acting user, and then save one
 * activity through fileActivities. Soft deletions build an ActivityLogRequest for
 * activityLogService instead. Zipped downloads save activities that the event already carries.
 * Every lookup runs before the save, so a failing lookup leaves nothing stored for that event.
 */
package com.dravanix.dataroom.domain.activity.infrastructure;

import com.dravanix.dataroom.config.DataroomAsync;
import com.dravanix.dataroom.domain.activity.application.ActivityLogRequest;
import com.dravanix.dataroom.domain.activity.application.ActivityLogService;
import com.dravanix.dataroom.domain.activity.application.ContentApiType;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileEditByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileUploadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileVersionDownloadedByUserActivity;
import com.dravanix.dataroom.domain.activity.model.fileactivity.FileViewedByUserActivity;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPathResolver;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.FileAccessibleDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.FileDownloaded;
import com.dravanix.dataroom.domain.file.model.FileInformation;
import com.dravanix.dataroom.domain.file.model.FileMadeAccessible;
import com.dravanix.dataroom.domain.file.model.FilePreviewed;
import com.dravanix.dataroom.domain.file.model.FileSoftDeleted;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.ZippedFilesDownloaded;
import com.dravanix.dataroom.domain.file.model.fileversion.FileVersionInformationService;
import com.dravanix.domain.commons.application.DomainErrorException;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUser;
import com.dravanix.user.domain.user.model.SecutransferUserId;
import com.dravanix.user.domain.user.model.SecutransferUsers;

import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.context.event.EventListener;
import org.springframework.scheduling.annotation.Async;

/**
 * This class is about handling file-related activity logs from upload, editing,
 * downloading and viewing a previously uploaded file. It stores file activities in the DB related to direct actions performed by users,
 * and records file soft deletions in the activity log.
 */
@Log4j2
@RequiredArgsConstructor
public class ActivityFileHandler {

  /**
   * The collaborators are final and shared by all handlers; the class keeps no mutable state, so
   * each event is handled on its own.
   */
  private final DataroomContentPathResolver pathResolver;
  private final Datarooms datarooms;
  private final FileActivities fileActivities;
  private final FileVersionInformationService fileVersionInformationService;
  private final Files files;
  private final SecutransferUsers secutransferUsers;
  private final ActivityLogService activityLogService;

  /**
   * Save an activity of current file version download by a user (FileDownloadedByUserActivity), or of a specific
   * version of the file download (FileVersionDownloadedByUserActivity) from the dataroom.
   *
   * @param fileDownloaded event
   */
  @EventListener
  public void handleFileDownloaded(FileDownloaded fileDownloaded) {
    // Taken from the parent's dataroom id; a dataroom that no longer exists yields
    // Dataroom.DELETED_NAME instead of an error, so the download is still recorded.
    FileSystemCompatibleName dataroomName = getDataroomName(fileDownloaded.getFileInformation()
        .getParentId()
        .getInDataroomId());

    final DataroomContentPath path = pathResolver.resolvePathFor(fileDownloaded.getFileInformation()
        .getId());

    // Picks the activity type saved below: true gives a FileDownloadedByUserActivity, false a
    // FileVersionDownloadedByUserActivity, and both receive exactly the same arguments.
    boolean latestFileVersion = fileVersionInformationService.isLatestFileVersion(fileDownloaded.getFileInformation());

    // Throws IllegalArgumentException for an unknown user before anything is saved.
    SecutransferUser user = resolveSecutransferUser(fileDownloaded.getSecutransferUserId());

    if (latestFileVersion) {
      fileActivities.save(FileDownloadedByUserActivity.from(
          fileDownloaded.getFileInformation().getFileVersionInformation().fileVersionSetId(),
          fileDownloaded.getFileInformation().getId(),
          fileDownloaded.getFileInformation().getFileVersionInformation().fileVersion(),
          fileDownloaded.getFileInformation().getName(),
          path,
          dataroomName,
          user.getId(),
          user.getFullName(),
          user.getEmail(),
          fileDownloaded.getWhen(),
          fileDownloaded.getFileInformation().getParentId().getInDataroomId()
      ));
    } else {
      // Same argument list as the branch above, with only the activity type changed, so any change
      // to one list must be copied to the other.
      fileActivities.save(FileVersionDownloadedByUserActivity.from(
          fileDownloaded.getFileInformation().getFileVersionInformation().fileVersionSetId(),
          fileDownloaded.getFileInformation().getId(),
          fileDownloaded.getFileInformation().getFileVersionInformation().fileVersion(),
          fileDownloaded.getFileInformation().getName(),
          path,
          dataroomName,
          user.getId(),
          user.getFullName(),
          user.getEmail(),
          fileDownloaded.getWhen(),
          fileDownloaded.getFileInformation().getParentId().getInDataroomId()
      ));
    }
  }

  /**
   * Save an activity of file viewed (FileViewedByUserActivity ) by a user in the dataroom.
   * <p>
   * It will save an entry for the current file version that was viewed.
   *
   * @param filePreviewed event
   */
  @EventListener
  public void handleFileViewed(FilePreviewed filePreviewed) {
    // Unlike downloads, previews are not checked against the latest version: every preview is
    // saved as a FileViewedByUserActivity with the version number the event carries.
    FileSystemCompatibleName dataroomName = getDataroomName(filePreviewed.getFileInformation()
        .getParentId()
        .getInDataroomId());

    final DataroomContentPath path = pathResolver.resolvePathFor(filePreviewed.getFileInformation()
        .getId());

    SecutransferUser user = resolveSecutransferUser(filePreviewed.getSecutransferUserId());

    fileActivities.save(FileViewedByUserActivity.from(
        filePreviewed.getFileInformation().getFileVersionInformation().fileVersionSetId(),
        filePreviewed.getFileInformation().getId(),
        filePreviewed.getFileInformation().getFileVersionInformation().fileVersion(),
        filePreviewed.getFileInformation().getName(),
        path,
        dataroomName,
        user.getId(),
        user.getFullName(),
        user.getEmail(),
        filePreviewed.getWhen(),
        filePreviewed.getFileInformation().getParentId().getInDataroomId()
    ));
  }

  /**
   * Saves an upload activity of a user into the DB, or an edit activity when the file
   * was uploaded from a preview edit.
   *
   * @param fileMadeAccessible event
   */
  @EventListener
  public void handleMadeFileAccessible(final FileMadeAccessible fileMadeAccessible) {
    // Resolved before the file lookup, so an unknown user throws IllegalArgumentException even
    // when the file is also missing.
    SecutransferUser user = resolveSecutransferUser(SecutransferUserId.from(fileMadeAccessible.getCreatedBySecutransferUser()));

    // The file is reloaded from the repository rather than taken from the event, and its stored
    // information supplies the dataroom, path and upload source below.
    Optional<File> maybeFile = files.findById(FileId.from(fileMadeAccessible.getFileId()));

    // A missing file is raised as a DomainErrorException with FILE_NOT_FOUND, not as the
    // IllegalArgumentException used for a missing user.
    if (maybeFile.isEmpty()) {
      throw DomainErrorException.from(FileAccessibleDomainErrorCode.FILE_NOT_FOUND);
    }

    File file = maybeFile.get();

    FileSystemCompatibleName dataroomName = getDataroomName(file.getFileInformation()
        .getParentId()
        .getInDataroomId());

    final DataroomContentPath path = pathResolver.resolvePathFor(file.getFileInformation()
        .getId());
    // Only PREVIEW_EDIT counts as an edit; every other upload source, null included, falls through
    // to the upload activity.
    if (file.getFileInformation().getUploadSource() == UploadSource.PREVIEW_EDIT) {
      fileActivities.save(FileEditByUserActivity.from(
          file,
          user,
          path,
          dataroomName,
          fileMadeAccessible.getWhen()));
    } else {
      fileActivities.save(FileUploadedByUserActivity.from(
          file,
          user,
          path,
          dataroomName,
          fileMadeAccessible.getWhen()));
    }
  }

  /**
   * Handle file soft deletion and record its deletion in the activity log.
   *
   * @param fileSoftDeleted event
   */
  @DataroomAsync
  @EventListener
  public void handleFileSoftDeleted(final FileSoftDeleted fileSoftDeleted) {

    FileInformation fileInformation = fileSoftDeleted.getFileInformation();
    DataroomId dataroomId = fileInformation.getParentId().getInDataroomId();

    // Looked up here rather than through getDataroomName so the log line can include the file id;
    // recording still goes on with Dataroom.DELETED_NAME when the dataroom is gone.
    Optional<Dataroom> maybeDataroom = datarooms.findBy(dataroomId);
    if (maybeDataroom.isEmpty()) {
      log.info("Recording soft deletion of file with id {} with a placeholder dataroom name, its dataroom with id {} is gone",
          fileInformation.getId().getId(),
          dataroomId.getId()
      );
    }

    // The path comes from the deleted file's originalPath() rather than from pathResolver, which
    // the other handlers use.
    DataroomContentPath path = fileSoftDeleted.getFile().originalPath();

    // The content id is the file's version set id, not the file id; the trigger and its trace are
    // passed as separate arguments.
    ActivityLogRequest request = ActivityLogRequest.softDeletion(
        dataroomId,
        maybeDataroom.map(Dataroom::getName).orElse(Dataroom.DELETED_NAME),
        fileSoftDeleted.getFileInformation().getFileVersionInformation().fileVersionSetId().getId(),
        fileInformation.getName(),
        path,
        ContentApiType.FILE,
        fileSoftDeleted.getWhen(),
        fileSoftDeleted.getTrigger(),
        fileSoftDeleted.getTrigger().getTrace(),
        null,
        null
    );

    activityLogService.storeActivity(request);
  }

  @Async
  @EventListener
  public void saveFileActivitiesForZippedDownload(ZippedFilesDownloaded event) {
    event.getFileDownloadedByUserEventActivityEvents().forEach(fileActivities::save);
  }

  /**
   * Shared by all user-based handlers; a missing user becomes an IllegalArgumentException naming
   * the id, so the calling handler saves no activity.
   */
  private SecutransferUser resolveSecutransferUser(SecutransferUserId userId) {
    return secutransferUsers.findBy(userId)
        .orElseThrow(() -> new IllegalArgumentException(
            "User with id %s was not found".formatted(
                userId.getId().toString()
            )));
  }

  /**
   * Never fails on a missing dataroom: it logs at info level and returns Dataroom.DELETED_NAME, so
   * activities can still be written after the dataroom is gone.
   */
  private FileSystemCompatibleName getDataroomName(DataroomId dataroomId) {
    return datarooms.findBy(dataroomId)
        .map(Dataroom::getName)
        .orElseGet(() -> {
          log.info("Recording activity with a placeholder dataroom name, dataroom with id {} is gone", dataroomId.getId());
          return Dataroom.DELETED_NAME;
        });
  }

}
