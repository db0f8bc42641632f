/*
 * Reasons a file-content upload can fail. Each constant carries an errorCode string, read through
 * a Lombok-generated getter, written as a dotted lowercase form of the constant name.
 */
package com.dravanix.dataroom.domain.filecontent.model;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum FileContentUploadError {
    /**
     * ordinal() follows declaration order, so inserting a constant shifts the ordinals of those
     * after it, while appending at the end keeps existing ordinals.
     */
    NO_AUTHENTICATED_USER_FOUND("no.authenticated.user.found"),
    INVALID_FILE_ID("invalid.file.id"),
    ALLOCATED_FILE_CONTENT_NOT_FOUND("allocated.file.content.not.found"),
    USER_NOT_AUTHORIZED_TO_UPLOAD("user.not.authorized.to.upload"),
    FILE_CONTENT_COULD_NOT_BE_UPLOADED("file.content.could.not.be.uploaded"),
    FILE_CONTENT_COULD_NOT_BE_WRITTEN("file.content.could.not.be.written"),
    FILE_CONTENT_COULD_NOT_BE_FINALIZED("file.content.could.not.be.finalized"),
    FILE_CONTENT_COULD_NOT_BE_REVIEWED("file.content.could.not.be.reviewed"),
    FILE_CONTENT_VIRUS_WAS_DETECTED("file.content.virus.was.detected"),
    FILE_CONTENT_UPLOAD_COULD_NOT_BE_ABORTED("file.content.upload.could.not.be.aborted"),
    STORAGE_SLOT_NOT_FOUND("storage.slot.not.found"),
    FILE_CONTENT_NOT_UPLOADABLE("file.content.not.uploadable"),
    CALLING_WRONG_ENDPOINT_AS_FILE_IS_CHUNKED("calling.wrong.endpoint.as.file.is.chunked"),
    FILE_COULD_NOT_BE_FOUND("file.could.not.be.found"),
    DATAROOM_COULD_NOT_BE_FOUND("dataroom.could.not.be.found"),
    FILE_TOO_BIG_FOR_UNCHUNKED_E2EE_UPLOAD("file.too.big.for.unchuncked.e2ee.upload"),
    IMPROVED_UPLOAD_ENDPOINT_NOT_CALLABLE_YET("improved.upload.endpoint.not.callable.yet");

    final String errorCode;
}
