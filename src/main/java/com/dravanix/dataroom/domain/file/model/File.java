/*
 * Defines the common contract for dataroom files. Every accessor is a default method derived from
 * getFileInformation, so an implementation only supplies that method plus the move and soft delete
 * behaviour. The default rename and delete do not change state; they only build domain events
 * stamped with the current time. Implementations may override rename to refuse it.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.dataroomcontent.model.ContentId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContent;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.stream.Stream;

/**A file whose common information is held in its file information.*/
public interface File extends DataroomContent {

	/** @return unique identifier of the sequence of the versions of this file */
	default FileVersionSetId getFileVersionSetId() {
		// Reads through the version information nested in the file information; getFileVersion
		// below takes the same path.
		return getFileInformation().getFileVersionInformation().fileVersionSetId();
	}
	
	/**@return version of this file version*/
	default FileVersion getFileVersion() {
		return getFileInformation().getFileVersionInformation().fileVersion();
	}
	
	/**@return unique identifier of this file.*/
	default FileId id() {
		return getFileInformation().getId();
	}


	/**@return id of parent of this file*/
	@Override
	default ParentId getParentId() {
		return getFileInformation().getParentId();
	}

	/**@return file name containing extension*/
	@Override
	default FileSystemCompatibleName getName() {
		return getFileInformation().getName();
	}
	
	/**@return id of this content*/
	@Override
	default ContentId getContentId() {
		// Reuses the raw UUID of the file id as the content id, so a file's content id and file id
		// always share the same value.
		return ContentId.from(getFileInformation().getId().getId());
	}
	
	/**@return dataroom id of the parent of this content*/
	@Override
	default DataroomId getContainingDataroomId() {
		// Resolved through the parent id, so the dataroom is the one of the parent that the file
		// information currently points at.
		return getParentId().getInDataroomId();
	}
	
	/**
	 * This is the single source that every default accessor reads. An implementation returning
	 * null makes those defaults throw a NullPointerException.
	 */
	FileInformation getFileInformation();

	/** Renames this file by {@code newFileName}.
	 * 
	 *  @return the corresponding domain event or reason of error as a value
	 */
	default Either<FilesError, FileRenamed> rename(FileSystemCompatibleName newFileName, SecutransferUserId secutransferUserId) {
		// The default rename never fails. It only builds a FileRenamed event stamped with the
		// current time and leaves the file information untouched.
		return Either.right(FileRenamed.now(UniformPreciseTime.now(), id(), newFileName, secutransferUserId));
	}
	
	/** Move this file to {@code newParentId}.
	 * 
	 * @param newParentId new parent id
	 * @param fileName new file name
	 * @param usersWithAccessBeforeMove stream of users that could reach this file before move request
	 * @param usersWithAccessAfterMove stream of users that can reach this file after move request
	 * @return {@link Optional} with an event representing the move or empty if the file is not moved
	 */
	Optional<FileMoved> move(ParentId newParentId, FileSystemCompatibleName fileName, Stream<SecutransferUserId> usersWithAccessBeforeMove, Stream<SecutransferUserId> usersWithAccessAfterMove);
	
	/**
	 * @param deletionTrigger a trigger for deletion of the given file
	 * @param dataroomFilePathOfTheDeletedFile path of the file in the dataroom
	 * @param dataroomUUIDPathOfTheDeletedFile uuid path of the file in the dataroom
	 * @return {@link Optional} with an event representing file soft delete or empty if the file is already soft deleted
	 */
	Optional<FileSoftDeleted> softDelete(DeletionTrigger deletionTrigger, DataroomContentPath dataroomFilePathOfTheDeletedFile, DataroomContentPath dataroomUUIDPathOfTheDeletedFile);
	
	
	/**
	 * @param deletedBy user who deleted the file, may be null
	 * @param latestFileVersion whether this is the latest version of the file
	 * @return file deleted event
	 */
	default FileDeleted delete(SecutransferUserId deletedBy, boolean latestFileVersion) {
		// A null deletedBy becomes an empty Optional, so the event always holds a non-null
		// Optional. The recorded parent id is the one in the current file information.
		return FileDeleted.now(getFileInformation(), Optional.ofNullable(deletedBy), getFileInformation().getParentId(), latestFileVersion);
	}

}
