/*
 * Holds an immutable dataroom that checks commands against its state and answers with domain
 * events or typed errors. It never changes itself; callers pass the events on, as CreateDataroom
 * does with Datarooms.trigger. Most commands require the AVAILABLE state. Restore is the reverse
 * and needs DELETED, while delete works in either state. The dataroom also acts as the root Parent
 * for folders and files, and it picks which of its two deletion periods applies.
 */
package com.dravanix.dataroom.domain.dataroom.model;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AccessRoleName;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoleId;
import com.dravanix.dataroom.domain.assignedaccessrole.model.CreatorAccessRoleAssigned;
import com.dravanix.dataroom.domain.commons.model.actor.UserActor;
import com.dravanix.dataroom.domain.commons.model.parent.Parent;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.RestoreTrigger;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodAdded;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodRemoved;
import com.dravanix.dataroom.domain.deletionperiod.model.DataroomDeletionPeriodUpdated;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriod;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainError;
import com.dravanix.dataroom.domain.deletionperiod.model.DeletionPeriodDomainErrorCode;
import com.dravanix.dataroom.domain.file.model.FileContentSize;
import com.dravanix.dataroom.domain.file.model.FileTransferSize;
import com.dravanix.dataroom.domain.file.model.FileWasIntendedForSharing;
import com.dravanix.dataroom.domain.file.model.UploadProtocol;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.dataroom.domain.folder.model.FolderCreated;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainError;
import com.dravanix.dataroom.domain.folder.model.error.FolderDomainErrorCode;
import com.dravanix.dataroom.domain.folder.model.error.FolderError;
import com.dravanix.domain.commons.model.ChunkSize;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Getter
@EqualsAndHashCode
@ToString
public final class Dataroom implements Parent {

  /**
   * The from(...).get() chain runs when the class loads, so this literal must be accepted by
   * FileSystemCompatibleName for Dataroom to initialise at all.
   */
  public static final FileSystemCompatibleName DELETED_NAME = FileSystemCompatibleName.from("UNKNOWN").get();

  @NonNull
  UniformPreciseTime createdAt;
  @NonNull
  DataroomId id;
  @NonNull
  FileSystemCompatibleName name;
  @NonNull
  SecutransferUserId createdBySecutransferUser;
  boolean encrypted;

  Optional<DeletionPeriod> possibleDeletionPeriod;
  Optional<DeletionPeriod> mandatoryDeletionPeriod;

  @NonNull
  DataroomState state;

  public static Dataroom from(UniformPreciseTime createdAt, DataroomId id, FileSystemCompatibleName name,
      SecutransferUserId createdBySecutransferUser, boolean encrypted,
      Optional<DeletionPeriod> possibleDeletionPeriod, Optional<DeletionPeriod> mandatoryDeletionPeriod, DataroomState state) {
    return new Dataroom(createdAt, id, name, createdBySecutransferUser, encrypted, possibleDeletionPeriod, mandatoryDeletionPeriod, state);
  }

  @Deprecated(since = "4.56.0")
  public static Dataroom withoutDeletionPeriod(UniformPreciseTime createdAt, DataroomId id, FileSystemCompatibleName name,
      SecutransferUserId createdBySecutransferUser, boolean encrypted) {
    return Dataroom.from(createdAt, id, name, createdBySecutransferUser, encrypted, Optional.empty(), Optional.empty(),
        DataroomState.AVAILABLE);
  }

  /**
   * Package-private and returns only the creation event, so a new dataroom comes into being
   * through whatever applies that event, such as Datarooms.trigger in CreateDataroom.
   */
  static DataroomCreated create(
      UniformPreciseTime createdAt,
      DataroomId newDataroomId,
      FileSystemCompatibleName fileSystemCompatibleName,
      SecutransferUserId createdBySecutransferUser,
      boolean encrypted,
      Optional<DeletionPeriod> possibleDeletionPeriod) {
    return DataroomCreated.now(
        createdAt,
        newDataroomId,
        fileSystemCompatibleName,
        createdBySecutransferUser,
        encrypted,
        possibleDeletionPeriod);
  }

  /**
   * The role is always OWNER and always goes to the dataroom's creator; its timestamp is taken at
   * call time, not from createdAt.
   */
  CreatorAccessRoleAssigned assignOwnerAccessRoleToCreator(AssignedAccessRoleId assignedAccessRoleId) {
    return CreatorAccessRoleAssigned.now(
        UniformPreciseTime.now(),
        assignedAccessRoleId,
        id,
        name,
        AccessRoleName.OWNER,
        createdBySecutransferUser
    );
  }

  DataroomAccessGranted notifyUserOnAccessGranted(SecutransferUserId userWhoGrantedAccess, SecutransferUserId userWhoGotAccess) {
    return DataroomAccessGranted.now(createdAt, id, name, userWhoGrantedAccess, userWhoGotAccess);
  }

  /**
   * Only DELETED is refused here. The event carries the new name together with the unchanged id,
   * creator and encryption flag.
   */
  Either<DataroomError, DataroomRenamed> rename(FileSystemCompatibleName newName) {
    if (this.state.equals(DataroomState.DELETED)) {
      return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.DATAROOM_DOES_NOT_EXIST));
    }

    return Result.success(
        DataroomRenamed.now(createdAt, id, newName, createdBySecutransferUser, encrypted)
    );
  }
  /**
   * This is the inverse of the other guards: it succeeds only when the dataroom is DELETED and
   * fails for an available one.
   */
  Either<DataroomDomainError, DataroomRestored> restore(DataroomContentPath dataroomPath, RestoreTrigger trigger) {
    if (isDeleted()) {
      return Result.success(DataroomRestored.now(id, name, dataroomPath, trigger));
    }
    return Result.fail(DataroomDomainError.from(DataroomDomainErrorCode.CANNOT_RESTORE_NON_DELETED_DATAROOM));
  }

  public Either<FolderError, FolderCreated> createSubFolder(FileSystemCompatibleName name,
      SecutransferUserId createdBy) {
    // Sub-folders are rooted at the dataroom itself: the parent id is built from the dataroom id
    // and its inner id value.
    if (isAvailable()) {
      return Either.right(FolderCreated.now(UniformPreciseTime.now(), id, ParentId.from(id, id.getId()), name, createdBy));
    }
    return Either.left(FolderDomainError.from(FolderDomainErrorCode.DATAROOM_IS_NOT_AVAILABLE));
  }

  @Override
  public boolean isAvailable() {
    return this.state == DataroomState.AVAILABLE;
  }

  public boolean isDeleted() {
    return this.state == DataroomState.DELETED;
  }

  /**
   * When only one period is set, that one is returned. When both are set, the mandatory one wins
   * if the possible one reports isGreater against it; otherwise the possible one is kept,
   * including when isGreater is false because they are equal. For example, a possible 30 days that
   * is greater than a mandatory 14 days yields the 14.
   */
  public Optional<DeletionPeriod> getRelevantDeletionPeriod() {
    if (mandatoryDeletionPeriod.isEmpty()) {
      return possibleDeletionPeriod;
    }
    if (possibleDeletionPeriod.isEmpty()) {
      return mandatoryDeletionPeriod;
    }
    return possibleDeletionPeriod.get().isGreater(mandatoryDeletionPeriod.get()) ?
        mandatoryDeletionPeriod :
        possibleDeletionPeriod;
  }

  /**
   * Only possibleDeletionPeriod decides between the two events; mandatoryDeletionPeriod is not
   * consulted. With no period set and a request for 30 days, the result is Added(30). If 14 days
   * were already set, it is Updated(14 → 30).
   */
  public Either<DeletionPeriodDomainError, DataroomEvent> addOrUpdateDeletionPeriod(
      DeletionPeriod deletionPeriod, SecutransferUserId secutransferUserId) {
    if (!isAvailable()) {
      return Result.fail(DeletionPeriodDomainError.from(DeletionPeriodDomainErrorCode.DATAROOM_NOT_FOUND));
    }
    if (getPossibleDeletionPeriod().isEmpty()) {
      return Result.success(
          DataroomDeletionPeriodAdded.now(getId().getId(), secutransferUserId, deletionPeriod.getDeletionPeriodInDays()));
    }
    return Result.success(DataroomDeletionPeriodUpdated.now(
        getId().getId(),
        secutransferUserId,
        getPossibleDeletionPeriod().get().getDeletionPeriodInDays(),
        deletionPeriod.getDeletionPeriodInDays())
    );
  }

  /**
   * The removed event records the days that were set, so it fails if there is nothing to remove.
   */
  public Either<DeletionPeriodDomainError, DataroomDeletionPeriodRemoved> removeDeletionPeriod(SecutransferUserId secutransferUserId) {
    if (!isAvailable()) {
      return Result.fail(DeletionPeriodDomainError.from(DeletionPeriodDomainErrorCode.DATAROOM_NOT_FOUND));
    }
    if (getPossibleDeletionPeriod().isEmpty()) {
      return Result.fail(DeletionPeriodDomainError.from(DeletionPeriodDomainErrorCode.DATAROOM_HAS_NO_DELETION_PERIOD_SET));
    }
    return Result.success(DataroomDeletionPeriodRemoved.now(
        getId().getId(),
        secutransferUserId,
        getPossibleDeletionPeriod().get().getDeletionPeriodInDays())
    );
  }
    
  /**
   * This switch expression and the one in delete have no default, so they compile only while
   * DataroomState has exactly AVAILABLE and DELETED. Adding a state forces both to be revisited.
   * The content path is derived from the name, and the .get() expects that conversion to succeed.
   */
  public Optional<DataroomSoftDeleted> softDelete(UserActor actor) {
    return switch(this.state) {
        case AVAILABLE -> Optional.of(DataroomSoftDeleted.triggeredByActor(
            this.id,
            this.name,
            DataroomContentPath.from(this.name.getName()).get(),
            DataroomContentPath.from(this.id),
            actor
        ));
        case DELETED -> Optional.empty();
    };
  }
  
  /**
   * Unlike softDelete, this emits an event in both states, so a dataroom that is already deleted
   * still produces a DataroomDeleted.
   */
  DataroomDeleted delete() {
    return switch (this.state) {
      case AVAILABLE, DELETED -> DataroomDeleted.now(
          this.createdAt,
          this.id,
          this.name,
          this.createdBySecutransferUser
      );
    };
  }

  public Either<FileDomainError, FileWasIntendedForSharing> intentFileForSharing(
      UniformPreciseTime registeredAt,
      FileId fileId,
      FileSystemCompatibleName fileSystemCompatibleName,
      FileContentSize decryptedFileSize,
      FileTransferSize encryptedFileSize,
      SecutransferUserId sharer,
      UniformPreciseTime now,
      boolean chunkedUpload,
      FileVersionSetId fileVersionSetId,
      FileVersion fileVersion,
      UploadSource uploadSource, ParentId dataroomAsParentId, UploadProtocol uploadProtocol,
      @Nullable ChunkSize singleStorageSlotChunkSize
  ) {
    // Any state other than AVAILABLE is reported as DATAROOM_DELETED.
    if (!isAvailable()) {
      return Result.fail(FileDomainError.from(FilesErrorCode.DATAROOM_DELETED));
    }
    // The sharer is passed twice into the event, and the parent id comes from the caller rather
    // than from asParentId.
    return Result.success(
        FileWasIntendedForSharing.now(registeredAt, this.id, fileId, fileSystemCompatibleName,
            decryptedFileSize, encryptedFileSize, sharer, now, sharer,
            dataroomAsParentId, chunkedUpload, fileVersionSetId, fileVersion, uploadSource,
            uploadProtocol, singleStorageSlotChunkSize));
  }

  /**
   * This builds the parent id from the DataroomId alone, unlike createSubFolder, which also passes
   * the inner id value.
   */
  @Override
  public ParentId asParentId() {
    return ParentId.from(getId());
  }
}
