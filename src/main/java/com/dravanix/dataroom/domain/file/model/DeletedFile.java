/*
 * Represents a file that has been moved to the trash. It carries the file information plus the
 * deletion id. Every state-changing operation from File becomes a no-op or an error, so callers
 * get an empty Optional or a left error instead of a domain event.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.trashbin.DeletionId;
import com.dravanix.dataroom.domain.dataroomcontent.model.DataroomContentPath;
import com.dravanix.dataroom.domain.dataroomcontent.model.DeletionTrigger;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(staticName = "from")
@Value
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class DeletedFile implements File {

	@NonNull
	@EqualsAndHashCode.Include
	FileInformation fileInformation;
	@NonNull
	DeletionId deletionId;

	@Override
	public Optional<FileMoved> move(ParentId newParentId, FileSystemCompatibleName fileName,
			Stream<SecutransferUserId> usersWithAccessBeforeMove, Stream<SecutransferUserId> usersWithAccessAfterMove) {
		return Optional.empty();
	}

	@Override
	public Either<FilesError, FileRenamed> rename(FileSystemCompatibleName newFileName, SecutransferUserId secutransferUserId) {
		// Overrides the default rename, which always succeeds, and returns a FILE_DELETED error
		// instead.
		return Either.left(FileDomainError.from(FilesErrorCode.FILE_DELETED));
	}

	@Override
	public Optional<FileSoftDeleted> softDelete(DeletionTrigger trigger, DataroomContentPath filePath, DataroomContentPath uuidPath) {
		return Optional.empty();
	}

}
