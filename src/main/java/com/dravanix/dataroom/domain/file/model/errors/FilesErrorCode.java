/*
 * Lists the file-domain failure reasons, each paired with a dotted lowercase string key that the
 * Lombok getter exposes as getErrorCode. FileDomainError wraps these values, and the loaders and
 * services here fail with them inside vavr Either results.
 */
package com.dravanix.dataroom.domain.file.model.errors;

import com.dravanix.domain.commons.model.ErrorCode;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public enum FilesErrorCode implements ErrorCode {
	DATAROOM_IS_EMPTY("dataroom.is.empty"),
	EXCEPTED_FILES_NOT_IN_DATAROOM("excepted.files.not.in.dataroom"),
	FILES_NOT_ORPHANED("files.not.orphaned"),
	NO_FILES_SELECTED_FOR_DELETION("no.files.selected.for.deletion"),
	/**
	 * LoadFileIfLatestVersion returns this when an id is not found, and also when fewer files come
	 * back than ids were requested.
	 */
	SELECTED_FILES_DO_NOT_EXIST("selected.files.do.not.exist"),
	USER_HAS_NO_ACCESS_TO_DATAROOM("user.has.no.access.to.dataroom"),
	/**
	 * FileDomainError maps the authorization code USER_HAS_NO_ACCESS to this constant.
	 */
	USER_HAS_NO_ACCESS_TO_FILE("user.has.no.access.to.file"),
	USER_IS_NOT_AUTHORIZED_TO_DELETE_FILE("user.is.not.authorized.to.delete.file"),
	FILE_NAME_ALREADY_EXISTS("file.name.already.exists"),
	USER_IS_NOT_AUTHORIZED_TO_MOVE_FILE("user.is.not.authorized.to.move.file"),
	MORE_THAN_ONE_PARENT_FOUND("more.than.one.parent.found"),
	PARENT_DOES_NOT_EXIST("parent.does.not.exist"),
	DATAROOM_DOES_NOT_EXIST("dataroom.does.not.exist"),
	PARENT_ID_ADDRESSES_DIFFERENT_DATAROOM_ID("parent.id.addresses.different.dataroom.id"),
	/**
	 * The key says "addressed" where the constant name says "addresses", so any code that matches
	 * on the key must use the string as written here.
	 */
	PARENT_ID_ADDRESSES_FOLDER_FROM_DIFFERENT_DATAROOM("parent.id.addressed.folder.from.different.dataroom"),
	USER_IS_NOT_AUTHORIZED_TO_RENAME_FILE("user.is.not.authorized.to.rename.file"),
	FILE_NAME_IS_NOT_VALID("file.name.is.not.valid"),
	FILE_NAME_IS_BLACKLISTED("file.name.is.blacklisted"),
	FILE_ID_IS_NOT_VALID("file.id.is.not.valid"),
	USER_IS_NOT_AUTHORIZED_TO_VIEW_FILE_ACTIVITY("user.is.not.authorized.to.view.file.activity"),
	DATAROOM_ID_IS_NOT_VALID("dataroom.id.is.not.valid"),
	USER_ID_IS_NOT_VALID("user.id.is.not.valid"),
	REQUESTED_COUNT_OF_MISSING_USER_FILE_ENCRYPTED_KEYS_INVALID("requested.count.of.missing.user.file.encrypted.keys.invalid"),
	FILE_DOES_NOT_EXIST("file.does.not.exist"),
	FILE_ACTION_NOT_ALLOWED("file.action.not.allowed"),
	/**
	 * Its key starts with a "file." prefix that the other keys lack. FileDomainError uses this
	 * constant as its fallback for unrecognised codes.
	 */
	UNKNOWN_ERROR("file.unknown.error"),
	/**
	 * LoadFileIfLatestVersion fails with this when a requested file is not the newest version in
	 * its version set.
	 */
	NOT_THE_LATEST_VERSION("not.the.latest.version"),
	COULD_NOT_REGISTER_FILE_WITH_THIS_SIZE("could.not.register.file.with.this.size"),
	FILE_VERSION_ERROR("file.version.error"),
	USER_IS_NOT_AUTHORIZED_TO_REGISTER_FILE("user.is.not.authorized.to.register.file"),
	NOT_ENOUGH_SPACE_LEFT_IN_USER_STORAGE_QUOTA("not.enough.space.left.in.user.storage.quota"),
	NOT_ENOUGH_SPACE_LEFT_IN_SYSTEM_STORAGE_QUOTA("not.enough.space.left.in.system.storage.quota"),
	COULD_NOT_REGISTER("could.not.register"),
	DATAROOM_DELETED("dataroom.deleted"),
	FOLDER_DELETED("folder.deleted"),
	FILE_DELETED("file.deleted"),
	PARENT_IS_NOT_VALID("parent.is.not.valid"),
	RESUMABLE_UPLOAD_NOT_SUPPORTED_FOR_ENCRYPTED_DATAROOMS("resumable.upload.not.supported.for.encrypted.datarooms"),
	FILE_IS_NOT_CLAIMABLE("file.is.not.claimable"),
	UPLOAD_IS_NOT_CLAIMABLE("upload.is.not.claimable");

	/**
	 * Keys are not always derived from the constant names, so read the key from here rather than
	 * building it from a name.
	 */
	final String errorCode;
}
