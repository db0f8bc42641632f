/*
 * Saves file activity events as database rows and rebuilds domain activity objects from those
 * rows. trigger picks one of five private save helpers by the event's concrete type; each helper
 * wraps the event in a FileActivityDatabaseEntity and saves it. Only after the save does trigger
 * pass the same event to the DomainEventPublisher. Reads fetch rows by file id, or by version-set
 * id with paging, through FileActivityEntityRepository, and map turns each row into the
 * FileActivity subtype chosen by its stored type and actor.
 */
package com.dravanix.dataroom.domain.file.infrastructure;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FileActivityActor;
import com.dravanix.dataroom.domain.file.model.FileActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDeletedBySystemActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDeletedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileDownloadedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.dataroom.domain.file.model.FileUploadedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.FileViewedByUserActivityEvent;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivities;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileDeletedBySystemActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileDeletedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileDownloadedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileUploadedByUserActivity;
import com.dravanix.dataroom.domain.file.model.fileactivity.FileViewedByUserActivity;
import com.dravanix.domain.commons.infrastructure.DomainEventPublisher;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.extern.log4j.Log4j2;

import org.springframework.data.domain.Pageable;

@Log4j2
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class FileActivityDatabaseRepository implements FileActivities {
    /**
     * Spring Data repository that all saves and queries go through.
     */
    private final FileActivityEntityRepository fileActivityEntityRepository;
    private final DomainEventPublisher domainEventPublisher;

    /**
     * Each save helper builds the row straight from the event, so the entity constructor decides
     * which columns are filled for each event kind.
     */
    private void fileDownloaded(FileDownloadedByUserActivityEvent fileDownloadedByUserActivityEvent) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileDownloadedByUserActivityEvent));
    }

    private void fileViewed(FileViewedByUserActivityEvent fileViewedByUserActivityEvent) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileViewedByUserActivityEvent));
    }

    private void fileUploaded(FileUploadedByUserActivityEvent fileUploaded) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileUploaded));
    }

    private void fileDeleted(FileDeletedByUserActivityEvent fileDeleted) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileDeleted));
    }

    private void fileDeletedBySystem(FileDeletedBySystemActivityEvent fileDeletedBySystem) {
        fileActivityEntityRepository.save(new FileActivityDatabaseEntity(fileDeletedBySystem));
    }

    @Override
    public List<FileActivity> findActivitiesByFileId(final FileId fileId) {
        // The finder takes no Pageable, so every row for the file is loaded and mapped.
        return fileActivityEntityRepository.findByFileId(fileId.getId()).stream().map(this::map).toList();
    }

    @Override
    public List<FileActivity> findActivitiesByFileVersionSetId(final FileVersionSetId fileVersionSetId, final Pageable pageable) {
        // The Pageable is passed straight to the finder, so page size and sort come from the
        // caller.
        return fileActivityEntityRepository.findByFileVersionSetId(fileVersionSetId.getId(), pageable).stream().map(this::map).toList();
    }

    @Override
    public void trigger(final FileActivityEvent event) {
        // The checks match concrete classes, so a new event type needs its own branch here;
        // without one it falls to the else branch and throws.
        if (event instanceof FileDownloadedByUserActivityEvent downloadedEvent) {
            fileDownloaded(downloadedEvent);
        } else if (event instanceof FileViewedByUserActivityEvent viewedEvent) {
            fileViewed(viewedEvent);
        } else if (event instanceof FileUploadedByUserActivityEvent uploadedEvent) {
            fileUploaded(uploadedEvent);
        } else if (event instanceof FileDeletedByUserActivityEvent deletedEvent) {
            fileDeleted(deletedEvent);
        } else if (event instanceof FileDeletedBySystemActivityEvent deletedBySystemEvent) {
            fileDeletedBySystem(deletedBySystemEvent);
        } else {
            // The throw happens before any save or publish, so an unknown event leaves no row and
            // sends no notification.
            throw new IllegalArgumentException("Unknown event " + event);
        }
        // The event is published only after a save returns normally; if the save throws, nothing
        // is published.
        domainEventPublisher.publish(event);
    }

    /**
     * Reads the common fields once, then picks the subtype; the user fields are null for SYSTEM
     * rows because the helpers below return null for any non-USER actor.
     */
    private FileActivity map(final FileActivityDatabaseEntity entity) {
        Objects.requireNonNull(entity);

        final var secutransferUserId = getSecutransferUserId(entity);
        final var secutransferUserFullName = getSecutransferUserFullName(entity);
        final var secutransferUserEmail = getSecutransferUserEmail(entity);
        final var fileVersionSetId = FileVersionSetId.from(entity.getFileVersionSetId());
        final var fileId = FileId.from(entity.getFileId());
        // Version, file name and dataroom name are unwrapped with get() and no fallback, unlike
        // the path below, which falls back to FilePath.NA.
        final var version = FileVersion.from(entity.getFileVersion()).get();
        final var fileName = FileSystemCompatibleName.from(entity.getFileName()).get();
        final var filePath = FilePath.from(entity.getFilePath()).getOrElse(FilePath.NA);
        // A missing dataroom name is first replaced by the text "NA" in getDataroomName, so this
        // parse always gets a non-null string.
        final var dataroomName = FileSystemCompatibleName.from(getDataroomName(entity)).get();
        final var time = UniformPreciseTime.from(entity.getHappenedAt());
        // Null when the row has no dataroom id, so callers of the read methods can receive
        // activities without a dataroom id.
        final var dataroomId = getDataroomId(entity);
        return switch (entity.getType()) {
            case VIEW -> FileViewedByUserActivity.from(fileVersionSetId, fileId, version, fileName, filePath, dataroomName, secutransferUserId, secutransferUserFullName, secutransferUserEmail, time, dataroomId);
            case UPLOAD -> FileUploadedByUserActivity.from(fileVersionSetId, fileId, version, fileName, filePath, dataroomName, secutransferUserId, secutransferUserFullName, secutransferUserEmail, time, dataroomId);
            case DOWNLOAD -> FileDownloadedByUserActivity.from(fileVersionSetId, fileId, version, fileName, filePath, dataroomName, secutransferUserId, secutransferUserFullName, secutransferUserEmail, time, dataroomId);
            // A DELETE row becomes a user deletion only for actor USER; any other actor builds the
            // system variant, which takes no user id, name or email.
            case DELETE ->
                    entity.getActor() == FileActivityActor.USER ?
                            FileDeletedByUserActivity.from(fileVersionSetId, fileId, version, fileName, filePath, dataroomName, secutransferUserId, secutransferUserFullName, secutransferUserEmail, time, dataroomId) :
                            FileDeletedBySystemActivity.from(FileVersionSetId.from(entity.getFileVersionSetId()), fileId, version, fileName, filePath, dataroomName, time, dataroomId);
            // Reached by UNKNOWN and by any type without a case, so reading such a row fails the
            // whole list call.
            default -> throw new IllegalArgumentException("Unknown entity with type " + entity.getType());
        };

    }

    private static DataroomId getDataroomId(FileActivityDatabaseEntity entity) {
        return entity.getDataroomId() != null ? DataroomId.from(entity.getDataroomId()) : null;
    }

    private static String getDataroomName(FileActivityDatabaseEntity entity) {
        return entity.getDataroomName() != null ? entity.getDataroomName() : "NA";
    }

    private static SecutransferUserId getSecutransferUserId(FileActivityDatabaseEntity entity) {
        // Only USER rows carry a user id; SYSTEM rows give null.
        return entity.getActor() == FileActivityActor.USER ? SecutransferUserId.from(entity.getUserId()) : null;
    }

    private static SecutransferUserFullName getSecutransferUserFullName(FileActivityDatabaseEntity entity) {
        // The full name is built from the stored first and last name and unwrapped with get().
        return entity.getActor() == FileActivityActor.USER ? SecutransferUserFullName.from(entity.getFirstName(), entity.getLastName()).get() : null;
    }

    private static SecutransferUserEmail getSecutransferUserEmail(FileActivityDatabaseEntity entity) {
        return entity.getActor() == FileActivityActor.USER ? SecutransferUserEmail.from(entity.getUserEmail()).get() : null;
    }


}
