/*
 * Domain-level sharing error codes, each carrying a dotted message key, plus converters that turn
 * file-content allocation and upload errors into these codes. The converters map the three storage
 * failures (locked, out of space, slot in use) to matching codes and everything else to
 * UPLOAD_FAILED. The exception is the allocation converter, which throws on anything it does not
 * recognise.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.filecontent.model.FileContentAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkAllocationError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentChunkUploadError;
import com.dravanix.dataroom.domain.filecontent.model.FileContentUploadError;

import lombok.Getter;

@Getter
public enum FileSharingDomainErrorCode implements FileSharingErrorCode {
  COULD_NOT_SHARE("could.not.share"),
  DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
  FILE_NOT_FOUND("file.not.found"),
  FOLDER_DOES_NOT_EXIST("folder.does.not.exist"),
  STORAGE_IS_LOCKED("storage.is.locked"),
  STORAGE_SLOT_ALREADY_IN_USE("storage.slot.already.in.use"),
  UPLOAD_FAILED("upload.failed"),
  USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
  USER_IS_NOT_AUTHORIZED_TO_SHARE_FILE("user.is.not.authorized.to.share.file"),
  FILE_WITH_NAME_ALREADY_EXISTS("file.with.name.already.exists"),
  PROPOSING_UNIQUE_FILE_NAME_FAILED("proposing.unique.file.name.failed"),
  PARENT_DOES_NOT_EXIST("parent.does.not.exist"),
  NOT_ENOUGH_SPACE_LEFT_IN_USER_STORAGE_QUOTA("not.enough.space.left.in.user.storage.quota"),
  NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA("not.enough.space.left.in.system.storage.quota"),
  FILE_WAS_NOT_UPLOADED_IN_A_TIMELY_MANNER("file.was.not.uploaded.in.a.timely.manner"),
  COULD_NOT_RENAME_FILE("could.not.rename.file"),
  FILE_NAME_IS_BLACKLISTED("file.name.is.blacklisted"),
  UPLOAD_WAS_ABORTED("upload.was.aborted");


  /**
   * Dotted key exposed through the Lombok getter as getErrorCode, which satisfies
   * FileSharingErrorCode.
   */
  String errorCode;

  FileSharingDomainErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  /**
   * Compares with equals rather than a switch, so a null error falls through every branch and then
   * fails with a NullPointerException when the message is built.
   */
  static FileSharingDomainErrorCode from(FileContentAllocationError error) {
    if (FileContentAllocationError.STORAGE_IS_LOCKED.equals(error)) {
      return FileSharingDomainErrorCode.STORAGE_IS_LOCKED;
    } else if (FileContentAllocationError.NOT_ENOUGH_SPACE_LEFT.equals(error)) {
      // Lack of space during content allocation is always reported as the system quota, never the
      // user quota.
      return FileSharingDomainErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA;
    } else if (FileContentAllocationError.STORAGE_SLOT_ALREADY_IN_USE.equals(error)) {
      return FileSharingDomainErrorCode.STORAGE_SLOT_ALREADY_IN_USE;
    } else {
      throw new IllegalArgumentException("Encountered unknown file content allocation error %s!".formatted(error.getErrorCode()));
    }
  }

  /**
   * Every upload error becomes UPLOAD_FAILED; a null error throws NullPointerException before the
   * default is reached.
   */
  static FileSharingDomainErrorCode from(FileContentUploadError error) {
    return switch (error) {
      default -> FileSharingDomainErrorCode.UPLOAD_FAILED;
    };
  }

  /**
   * Same mapping as the allocation converter for the three storage failures, but unknown values
   * fall back to UPLOAD_FAILED instead of throwing.
   */
  static FileSharingDomainErrorCode from(FileContentChunkAllocationError error) {
    return switch (error) {
      case STORAGE_IS_LOCKED -> FileSharingDomainErrorCode.STORAGE_IS_LOCKED;
      case NOT_ENOUGH_SPACE_LEFT -> FileSharingDomainErrorCode.NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA;
      case STORAGE_SLOT_ALREADY_IN_USE -> FileSharingDomainErrorCode.STORAGE_SLOT_ALREADY_IN_USE;
      default -> FileSharingDomainErrorCode.UPLOAD_FAILED;
    };
  }

  /**
   * The only public converter, typed to the FileSharingErrorCode interface; every chunk upload
   * error yields UPLOAD_FAILED.
   */
  public static FileSharingErrorCode from(FileContentChunkUploadError error) {
    return switch (error) {
      default -> FileSharingDomainErrorCode.UPLOAD_FAILED;
    };
  }

}
