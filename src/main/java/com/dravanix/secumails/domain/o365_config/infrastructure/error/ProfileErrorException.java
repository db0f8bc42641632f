/*
 * Turns a ProfileError into an unchecked exception that keeps the error's reason code, readable
 * through the generated getter.
 */
package com.dravanix.secumails.domain.o365_config.infrastructure.error;

import com.dravanix.domain.commons.model.ErrorCode;
import com.dravanix.secumails.domain.profiles.model.error.ProfileError;

import lombok.Getter;

@Getter
public class ProfileErrorException extends RuntimeException {

    /**
     * Because the field is transient, it is left out if the exception is serialized and reads as
     * null after deserialization.
     */
    private final transient ErrorCode errorReason;

    public ProfileErrorException(ProfileError profileError) {
        super("Profile error: " + profileError.getReason().getErrorCode());
        this.errorReason = profileError.getReason();
    }
}
