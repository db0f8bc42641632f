/*
 * The event raised when a file finishes uploading. It records the file, its review result, its
 * upload time and whether it is encrypted. The single factory stamps the event creation time at
 * the moment of the call.
 */
package com.dravanix.dataroom.domain.file.model;

import com.dravanix.domain.commons.model.FileId;
import com.dravanix.domain.commons.model.UniformPreciseTime;

import java.util.UUID;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;

@Value
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FileUploaded implements FileEvent {

    /**
     * Each instance gets a fresh random id. Because the field is initialized, it stays out of the
     * generated constructor.
     */
    @NonNull UUID eventId = UUID.randomUUID();

    @NonNull
    UniformPreciseTime when;

    @Override
    @NonNull
    public UUID getFileId() {
        return fileId;
    }

    @NonNull
    UUID fileId;

    @NonNull
    ReviewResult reviewResult;

    @NonNull
    UniformPreciseTime uploadedAt;

    boolean encrypted;

    /**
     * Sets when to the current time, which is separate from the given uploadedAt. The FileId
     * wrapper is unwrapped to its raw UUID.
     */
    public static FileUploaded now(FileId fileId, ReviewResult reviewResult, UniformPreciseTime uploadedAt, boolean encrypted) {
        return new FileUploaded(
                UniformPreciseTime.now(), fileId.getId(), reviewResult, uploadedAt, encrypted);
    }

}
