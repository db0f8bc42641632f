/*
 * Validates an upload request and registers a new file under a parent folder or dataroom for the
 * currently authenticated user. The checks run in a fixed order and stop at the first failure,
 * returning a Left: parent resolution, name validity, the name blacklist for this user, content
 * size, the user's roles for the parent, and whether the containing dataroom exists. Only after
 * all of them pass is the encryption algorithm resolved. Everything is then handed to the file
 * registrar, with the current time as the registration time.
 */
package com.dravanix.dataroom.domain.file.application;

import com.dravanix.dataroom.domain.assignedaccessrole.model.AssignedAccessRoles;
import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.dataroom.domain.commons.model.parentid.ValidatedParentIdResolver;
import com.dravanix.dataroom.domain.dataroom.model.Dataroom;
import com.dravanix.dataroom.domain.dataroom.model.Datarooms;
import com.dravanix.dataroom.domain.file.model.FileContentSize;
import com.dravanix.dataroom.domain.file.model.FileNameBlacklist;
import com.dravanix.dataroom.domain.file.model.FileRegistrationInformation;
import com.dravanix.dataroom.domain.file.model.FilesValidationError;
import com.dravanix.dataroom.domain.file.model.RegisterFile;
import com.dravanix.dataroom.domain.file.model.UploadProtocol;
import com.dravanix.dataroom.domain.file.model.UploadSource;
import com.dravanix.dataroom.domain.file.model.UploadStrategy;
import com.dravanix.dataroom.domain.file.model.errors.FileDomainError;
import com.dravanix.dataroom.domain.file.model.errors.FilesError;
import com.dravanix.dataroom.domain.file.model.errors.FilesErrorCode;
import com.dravanix.domain.commons.model.DefaultArgumentNameCode;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.Result;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.domain.commons.model.ValidationErrorCode;
import com.dravanix.e2ee.domain.files.application.FileEncryptionAlgorithmResolver;
import com.dravanix.e2ee.domain.files.model.FileEncryptionAlgorithmName;
import com.dravanix.user.domain.user.application.FindCurrentlyAuthenticatedService;
import com.dravanix.user.domain.user.model.SecutransferUser;

import io.vavr.control.Either;

import java.time.Instant;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class RegisterFileService {

	private final AssignedAccessRoles assignedAccessRoles;
	private final FindCurrentlyAuthenticatedService findCurrentlyAuthenticatedService;
	private final ValidatedParentIdResolver parentIdResolver;
	private final Datarooms datarooms;
	private final RegisterFile registerFile;
	private final FileEncryptionAlgorithmResolver fileEncryptionAlgorithmResolver;
	private final FileNameBlacklist fileNameBlacklist;

	public Either<FilesError, FileRegistrationInformation> register(
			String name,
			long contentSize,
			long fileSystemLastModified,
			UploadStrategy uploadStrategy,
			UploadSource uploadSource,
			UUID parentUUID,
			UploadProtocol uploadProtocol
	) {
		// This throws instead of returning a Left when no user is authenticated, before any
		// argument is checked.
		SecutransferUser user = findCurrentlyAuthenticatedService.findCurrentlyAuthenticatedOrThrowException();

		var parentIdAttempt = parentIdResolver.getParentIdEither(parentUUID);
		// The resolver's own validation errors are kept but wrapped under PARENT_DOES_NOT_EXIST.
		if(parentIdAttempt.isLeft()) {
			return Result.fail(
					FilesValidationError.from(
							FilesErrorCode.PARENT_DOES_NOT_EXIST,
							parentIdAttempt.getLeft()
					)
			);
		}
		ParentId parent = parentIdAttempt.get();

		var fileNameAttempt = FileSystemCompatibleName.from(name);
		if(Result.hasFailed(fileNameAttempt)) {
			// The detailed reasons from name validation are dropped; only FILE_NAME_IS_NOT_VALID
			// is reported.
			return Result.fail(FileDomainError.from(FilesErrorCode.FILE_NAME_IS_NOT_VALID));
		}

		// The blacklist check takes the user id, so whether a name is blocked can differ from user
		// to user.
		if(fileNameBlacklist.isBlacklisted(fileNameAttempt.get(), user.getId())) {
			return Result.fail(FileDomainError.from(FilesErrorCode.FILE_NAME_IS_BLACKLISTED));
		}

		// Which sizes are accepted is decided by FileContentSize; any rejection is reported as
		// COULD_NOT_REGISTER_FILE_WITH_THIS_SIZE.
		var fileContentSizeAttempt = FileContentSize.from(contentSize);
		if(Result.hasFailed(fileContentSizeAttempt)) {
			return Result.fail(FileDomainError.from(FilesErrorCode.COULD_NOT_REGISTER_FILE_WITH_THIS_SIZE));
		}

		// This only checks that the user has some assigned roles for the parent; no particular
		// action is authorized here.
		if(assignedAccessRoles.findForSecutransferUserForParentId(parent, user.getId()).isEmpty()) {
			return Result.fail(
					FilesValidationError.from(
							FilesErrorCode.USER_HAS_NO_ACCESS_TO_DATAROOM,
							DefaultArgumentNameCode.USER,
							ValidationErrorCode.IS_NOT_AUTHORIZED
					)
			);
		}

		// fileSystemLastModified is read as milliseconds since the Unix epoch, so 1500 becomes one
		// and a half seconds after the epoch.
		UniformPreciseTime lastModifiedTime = UniformPreciseTime.from(Instant.ofEpochMilli(fileSystemLastModified));

		// The dataroom is found through the parent's in-dataroom id and can be missing even though
		// the parent resolved.
		Optional<Dataroom> optionalDataroom = datarooms.findBy(parent.getInDataroomId());
		if(optionalDataroom.isEmpty()) {
			return Result.fail(
					FilesValidationError.from(
							FilesErrorCode.DATAROOM_DOES_NOT_EXIST,
							DefaultArgumentNameCode.DATAROOM,
							ValidationErrorCode.DOES_NOT_EXIST
					)
			);
		}
		Dataroom containingDataroom = optionalDataroom.get();

		// The algorithm comes from a resolver that takes no arguments, so it does not depend on
		// the dataroom or the file.
		FileEncryptionAlgorithmName algorithmName = fileEncryptionAlgorithmResolver.resolve();

		// Two times are passed: the file system's last-modified time, and now as the moment of
		// registration.
		return registerFile.register(
				user.getId(),
				containingDataroom,
				parent,
				fileNameAttempt.get(),
				fileContentSizeAttempt.get(),
				lastModifiedTime,
				UniformPreciseTime.now(),
				uploadStrategy,
				uploadSource,
				algorithmName,
				uploadProtocol);
	}
}
