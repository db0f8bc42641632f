/*
 * Lists the outcomes a file review can reach, and parses them from text regardless of letter case.
 */
package com.dravanix.dataroom.domain.file.model;

import java.util.Locale;

import lombok.NonNull;

/**
 * The Enum ReviewResult.
 */
public enum ReviewResult {
    /** The NOT reviewed. */
    NOT_REVIEWED,
    /** The INTENDED for review. */
    INTENDED_FOR_REVIEW,
    /** The REVIEW skipped providers off. */
    REVIEW_SKIPPED_PROVIDERS_OFF,
    /** The REVIEW skipped max file size exceeded. */
    REVIEW_SKIPPED_MAX_FILE_SIZE_EXCEEDED,
    /** The NO virus detected. */
    NO_VIRUS_DETECTED,
    /** The REVIEW failed but accepted. */
    REVIEW_FAILED_BUT_ACCEPTED,
    /** The REVIEW failed to be deleted. */
    REVIEW_FAILED_TO_BE_DELETED,
    /**
     * The MIME type of a shared file is not allowed. 
     */
    MIME_TYPE_NOT_ALLOWED,
    /**
     * encrypted file not allowed
     */
    ENCRYPTED_FILE_NOT_ALLOWED,
    /** The VIRUS detected. */
    VIRUS_DETECTED,
    /** Hash live check is limited **/
    REVIEW_LIMITED_HASH_CHECK;

    /**
     * This marker is not one of the enum constants, so passing it to fromString throws
     * IllegalArgumentException.
     */
    public static final String REVIEW_IN_PROGRESS = "REVIEW_IN_PROGRESS";

    /**
     * Upper-cases with Locale.ENGLISH so that parsing does not depend on the default locale. For
     * example, "no_virus_detected" yields NO_VIRUS_DETECTED, while an unknown name throws
     * IllegalArgumentException.
     */
    public static ReviewResult fromString(@NonNull String reviewResult) {
        return ReviewResult.valueOf(reviewResult.toUpperCase(Locale.ENGLISH));
    }

}
