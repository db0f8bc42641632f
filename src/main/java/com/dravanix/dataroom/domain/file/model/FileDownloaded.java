/*
 * Immutable event recording that a user downloaded a file, with the time, the file information and
 * the parent the file had at that moment.
 */
package com.dravanix.dataroom.domain.file.model;

import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class FileDownloaded implements FileEvent {
	@NonNull
	UUID eventId = randomUUID();
	
	@NonNull
	UniformPreciseTime when;
	
	@NonNull
	UUID fileId;
	
	@NonNull
	FileInformation fileInformation;
	
	/** id of parent at the time of download operation*/
	@NonNull
	ParentId parentId;

	@NonNull
	SecutransferUserId secutransferUserId;

	public static FileDownloaded now(FileInformation fileInformation, SecutransferUserId secutransferUserId,
			ParentId fileParentId) {
		// The file id is taken from the file information, while the parent id is passed in
		// separately rather than read from that information.
		return new FileDownloaded(UniformPreciseTime.now(), fileInformation.getId().getId(), fileInformation, fileParentId,
				secutransferUserId);
	}

}
