/*
 * Immutable event recording that a file was deleted. It captures the file information, its parent
 * and its review result as they are at the moment now is called.
 */
package com.dravanix.dataroom.domain.file.model;

import static java.util.UUID.randomUUID;

import com.dravanix.dataroom.domain.commons.model.parentid.ParentId;
import com.dravanix.domain.commons.model.UniformPreciseTime;
import com.dravanix.user.domain.user.model.SecutransferUserId;

import java.util.Optional;
import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
@Value
public class FileDeleted implements FileEvent {

	/**
	 * Initialised at declaration, so Lombok leaves it out of the constructor and every instance
	 * gets a fresh random id.
	 */
	@NonNull
	UUID eventId = randomUUID();
	/**
	 * the time when deletion has been done
	 */
	@NonNull
	UniformPreciseTime when;
	/**
	 * id of the file that has been deleted
	 */
	@NonNull
	UUID fileId;
	/**
	 * the File that has been deleted
	 */
	@NonNull
	FileInformation fileInformation;
	/**
	 * the parent id of the deleted File
	 */
	@NonNull
	ParentId parentId;
	
	/**
	 * Not marked NonNull; File.delete passes an empty Optional here when no user is known.
	 */
	Optional<SecutransferUserId> deletedBy;

	@NonNull
	ReviewResult reviewResult;
	
	boolean latestFileVersion;

	static FileDeleted now(FileInformation fileInformation, Optional<SecutransferUserId> deletedBy, ParentId fileParentId, boolean latestFileVersion) {
		return new FileDeleted(UniformPreciseTime.now(), fileInformation.getId().getId(), fileInformation, fileParentId, deletedBy, fileInformation.getReviewResult(), latestFileVersion);
	}

}
