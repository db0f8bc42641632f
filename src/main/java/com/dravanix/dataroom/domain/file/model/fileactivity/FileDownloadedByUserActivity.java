/*
 * Immutable record of one user deleting one version of a file, with the same fields and the same
 * construction path as the deleted-file activity. The static from factory is the only way in,
 * since the all-arguments constructor is private. Lombok's @Value gives final private fields,
 * getters and value-based equality. Two records with equal fields therefore compare equal.
 */
package com.dravanix.dataroom.domain.file.model.fileactivity;

import com.dravanix.dataroom.domain.dataroom.model.DataroomId;
import com.dravanix.dataroom.domain.file.model.FilePath;
import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.FileSystemCompatibleName;
import com.dravanix.domain.commons.model.FileVersion;
import com.dravanix.domain.commons.model.FileVersionSetId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserEmail;
import com.dravanix.user.domain.user.model.SecutransferUserFullName;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileDownloadedByUserActivity implements UserFileActivity {

	@NonNull
	FileVersionSetId fileVersionSetId;

	@NonNull
	FileId fileId;

	@NonNull
	FileVersion fileVersion;

	@NonNull
	FileSystemCompatibleName fileName;

	FilePath filePath;

	FileSystemCompatibleName dataroomName;

	@NonNull
	SecutransferUserId userId;

	@NonNull
	SecutransferUserFullName fullName;

	@NonNull
	SecutransferUserEmail email;

	@NonNull
	UniformPreciseTime happenedAt;

	DataroomId dataroomId;

	public static FileDownloadedByUserActivity from(
			FileVersionSetId fileVersionSetId,
			FileId fileId,
			FileVersion fileVersion,
			FileSystemCompatibleName fileName,
			FilePath filePath,
			FileSystemCompatibleName dataroomName,
			SecutransferUserId userId,
			SecutransferUserFullName fullName,
			SecutransferUserEmail email,
			UniformPreciseTime happenedAt,
			DataroomId dataroomId)
	{
		// Fields are filled in declaration order. Any @NonNull field passed null makes the
		// Lombok-generated check throw NullPointerException before the object exists.
		return new FileDownloadedByUserActivity(
				fileVersionSetId,
				fileId,
				fileVersion,
				fileName,
				filePath,
				dataroomName,
				userId,
				fullName,
				email,
				happenedAt,
				dataroomId);
	}
}
