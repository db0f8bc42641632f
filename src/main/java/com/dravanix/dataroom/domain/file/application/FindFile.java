/*
 * Looks up files for callers, either checking first that the calling user may access the file or
 * reporting whether the file's dataroom is encrypted. Both methods return failures as Left values
 * with file error codes instead of throwing.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRolesForUserInDataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.File;
import com.dravanix.dataroom.domain.file.model.Files;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import io.vavr.control.Either;

import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class FindFile {

	private final Files files;
	private final AssignedAccessRoles assignedAccessRoles;
	private final Datarooms datarooms;

	/**
	 * Access needs two checks to pass: the user must have assigned roles for the file's dataroom,
	 * and those roles must cover the file's parent. Failing either one gives the same
	 * USER_HAS_NO_ACCESS_TO_FILE error, so callers cannot tell which check failed.
	 */
	public Either<FilesError, File> findIfAuthorized(UUID fileId, SecutransferUserId callingUserId) {
		FileId fileIdent = FileId.from(fileId);
		
		var optionalFile = files.findById(fileIdent);
		if(optionalFile.isEmpty()) {
			// A missing file is reported here as SELECTED_FILES_DO_NOT_EXIST, while isEncrypted
			// reports it as FILE_DOES_NOT_EXIST.
			return Result.fail(FileDomainError.from(FilesErrorCode.SELECTED_FILES_DO_NOT_EXIST));
		}
		
		File file = optionalFile.get();
		
		var assignedRolesForUserInDataroomOptional = assignedAccessRoles.findForSecutransferUserForFile(file, callingUserId);
		
		if(assignedRolesForUserInDataroomOptional.isEmpty()) {
			return Result.fail(FileDomainError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE));
		}
		AssignedAccessRolesForUserInDataroom assignedRolesForUserInDataroom = assignedRolesForUserInDataroomOptional.get();
		
		if(! assignedRolesForUserInDataroom.covers(file.getParentId())) {
			return Result.fail(FileDomainError.from(FilesErrorCode.USER_HAS_NO_ACCESS_TO_FILE));
		}
		return Result.success(file);
	}

	public Either<FilesError, Boolean> isEncrypted(UUID fileId) {
		var optionalFile = files.findById(FileId.from(fileId));
		if(optionalFile.isEmpty()) {
			return Result.fail(FileDomainError.from(FilesErrorCode.FILE_DOES_NOT_EXIST));
		}

		File file = optionalFile.get();

		// The encryption flag comes from the containing dataroom; if that dataroom is gone the
		// result is DATAROOM_DOES_NOT_EXIST rather than false.
		return datarooms.findBy(file.getContainingDataroomId())
				.map(dataroom -> Result.<FilesError, Boolean>success(dataroom.isEncrypted()))
				.orElseGet(() -> Result.fail(FileDomainError.from(FilesErrorCode.DATAROOM_DOES_NOT_EXIST)));
	}
}
