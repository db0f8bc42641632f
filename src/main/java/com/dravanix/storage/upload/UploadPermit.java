package com.dravanix.storage.upload;

/** The secret the uploader shows with every part, complete and abort call. */
public record UploadPermit(String token) {
}
