/*
 * Unchecked exception for a call to a feature whose release flag is off.
 */
package com.dravanix.domain.commons.application;

public class ReleaseFlagException extends RuntimeException {

    private ReleaseFlagException(String releaseFlag) {
        super("Release flag is not enabled: " + releaseFlag);
    }

    public static ReleaseFlagException from(String releaseFlag) {
        return new ReleaseFlagException(releaseFlag);
    }
}
